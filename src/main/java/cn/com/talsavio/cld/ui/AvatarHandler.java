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
      // Case 1 checks the saved avatar again when the avatar update time just read is not the one
      // stored, so a newer avatar is downloaded (ImgThread3) before its time is stored.
      fragment.share = fragment.getActivity().getSharedPreferences("MAP_SHARE_APP_TAG", Context.MODE_PRIVATE);
      String time = MainActivity.appData.getUser().getAvatarUpdateTime();
      if (time != null && !time.equals(fragment.share.getString("myAvatarTime", ""))) fragment.new ImgThread3().start();
      break;
    case 2:
      Bitmap myBit = BitmapUtil.getBitmap("myAvatar.jpg");
      // A null bitmap is still set, which clears the image. Only the blur is skipped, since doBlur
      // needs a real bitmap.
      fragment.img.setImageBitmap(myBit);
      if (myBit != null) {
        fragment.main_my_editView.setImageBitmap(FastBlur.doBlur(myBit, 2, false));
      }
      break;
    default:
      break;
    }
  }
}
