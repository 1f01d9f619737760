package cn.com.talsavio.cld.ui;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Copies avatarUpdateTime from the user info response into fragment.user, stores that user in
 * AppData, then posts what = 1 to leftHandler, which checks the saved avatar against it.
 */
class UserInfoResponseHandler extends AsyncHttpResponseHandler {
	private final MainActivity.DummySectionFragment fragment;

	UserInfoResponseHandler(MainActivity.DummySectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			String response = new String(responseBody);
			if (statusCode == 200) {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 1) {
					MainActivity.appData = AppData.getInstance();
					String userStr = jsonObject.getString("list");
					JSONObject userJObject = new JSONObject(userStr);
					Iterator iterator = userJObject.keys();
					while (iterator.hasNext()) {
						String tempnext = iterator.next().toString();

						// Only this key is read, and only into a user that is set.
						if ("avatarUpdateTime".equals(tempnext) && fragment.user != null) {
							fragment.user.setAvatarUpdateTime(userJObject.getString("avatarUpdateTime"));
						}
					}

					if (fragment.user != null) {
						MainActivity.appData.setUser(fragment.user);
					}
					Message message = new Message();
					message.what = 1;
					fragment.leftHandler.sendMessage(message);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Log.e("LeftListFragment", "获取失败onFailure");
	}
}
