package cn.com.talsavio.cld.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;
import cn.com.talsavio.cld.util.BitmapUtil;
import cn.com.talsavio.cld.util.FastBlur;

class AvatarHandler extends Handler {

  final DummySectionFragment fragment;

  AvatarHandler(DummySectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 1:
      // Case 1 stores the user's avatar update time. commit() writes before this handler returns.
      fragment.share = fragment.getActivity().getSharedPreferences("MAP_SHARE_APP_TAG", Context.MODE_PRIVATE);
      fragment.share.edit().putString("myAvatarTime", MainActivity.appData.getUser_2().getAvatarUpdateTime()).commit();
      break;
    case 2:
      Bitmap myBit = BitmapUtil.getBitmap("myAvatar.jpg");
      // A null bitmap is still set, which clears the image. Only the blur is skipped, since doBlur
      // needs a real bitmap.
      fragment.img.setImageBitmap(myBit);
      if (myBit != null) {
        Bitmap bitmap2 = FastBlur.doBlur(myBit, 2, false);
        fragment.main_my_editView.setImageBitmap(bitmap2);
      }
      break;
    default:
      break;
    }
  }
}
