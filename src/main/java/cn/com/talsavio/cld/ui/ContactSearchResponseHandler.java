/*
 * Handles the reply to a contact search for keyString. A 200 reply whose JSON has clientList and
 * count opens ContactActivity2 with both values and the search key. Every path, onFailure
 * included, sends message 97 to MainActivity.mHandler. Non-200 replies and parse errors also show
 * a failure toast.
 */
package cn.com.talsavio.cld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ContactSearchResponseHandler extends AsyncHttpResponseHandler {

	final MainActivity.DummySectionFragment fragment;
	private final String keyString;

	ContactSearchResponseHandler(MainActivity.DummySectionFragment fragment,
			String keyString) {
		this.fragment = fragment;
		this.keyString = keyString;
	}

	@Override
	public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {

		try {

			String repsonse = new String(byteArr);
			if (statusCode == 200) {
				// 此处为JSON数据格式

				JSONObject jsonObject = new JSONObject(repsonse);

				// A missing clientList or count throws JSONException before any message is sent,
				// so the catch sends 97 and shows the toast.
				String clientListStr = jsonObject.getString("clientList");
				String count = jsonObject.getString("count");
				Intent intent = new Intent();
				intent.setClass(fragment.getActivity(),
						ContactActivity2.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchStr", keyString);
				bundle.putString("clientListStr", clientListStr);
				bundle.putString("count", count);
				intent.putExtras(bundle);
				// Sent before startActivity, so message 97 is already queued when the new activity
				// starts.
				Message message = MainActivity.mHandler.obtainMessage(97);
				MainActivity.mHandler.sendMessage(message);

				fragment.startActivity(intent);
			} else {
				Message message = MainActivity.mHandler.obtainMessage(97);
				MainActivity.mHandler.sendMessage(message);
				Toast.makeText(
						fragment.getActivity(),
						"搜索失败:\n1.请检查您网络连接.\n2.请联系我们!",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			Message message = MainActivity.mHandler.obtainMessage(97);
			MainActivity.mHandler.sendMessage(message);
			e.printStackTrace();
			Toast.makeText(
					fragment.getActivity(),
					"搜索失败:\n1.请检查您网络连接.\n2.请联系我们!",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		// A failed request sends 97 but, unlike a non-200 reply, shows no toast.
		Message message = MainActivity.mHandler.obtainMessage(97);
		MainActivity.mHandler.sendMessage(message);
	}
}
