/*
 * Refreshes the fragment's avatar views on any message. The bitmap, even a null one, goes to img,
 * and a FastBlur copy goes to main_my_editView when it exists. The user's avatar update time is
 * then committed under myAvatarTime, and user data is reloaded when isTwo is set.
 */
package cn.com.talsavio.cld.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.com.talsavio.cld.util.FastBlur;

class AvatarUpdateHandler extends Handler {
	private final MainActivity.DummySectionFragment fragment;

	AvatarUpdateHandler(MainActivity.DummySectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		fragment.img.setImageBitmap(fragment.bitmap);

		if (fragment.bitmap != null) {
			Bitmap blurredBitmap = FastBlur.doBlur(fragment.bitmap, 2, false);
			fragment.main_my_editView.setImageBitmap(blurredBitmap);
		}

		fragment.share.edit()
				.putString("myAvatarTime",
						MainActivity.appData.getUser().getAvatarUpdateTime()).commit();

		if (fragment.isTwo) {
			fragment.getUserData();
		}
	}

}
