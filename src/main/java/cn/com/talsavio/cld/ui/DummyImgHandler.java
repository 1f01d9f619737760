/*
 * Starts a new ImgThread4 of the fragment for every message it handles, whatever the message's
 * what code.
 */
package cn.com.talsavio.cld.ui;

import android.os.Handler;
import android.os.Message;

class DummyImgHandler extends Handler {
	
	final MainActivity.DummySectionFragment fragment;

	DummyImgHandler(MainActivity.DummySectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		fragment.new ImgThread4().start();
	}
}
