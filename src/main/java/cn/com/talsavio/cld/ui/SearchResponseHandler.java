/*
 * Turns an advanced contact search reply into ContactActivity2 or a toast, and closes
 * MainActivity.proDialog first in both callbacks. The body is parsed and clientList is read before
 * the status code is checked. So a body that is not JSON or lacks clientList ends in the generic
 * failure toast whatever the code.
 */
package cn.com.talsavio.cld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Opens ContactActivity2 in advanced mode when the reply's status is 1. Otherwise it shows the
 * reply's msg, or the failure toast when the code is not 200 or the request fails.
 */
class SearchResponseHandler extends AsyncHttpResponseHandler {

	final MainActivity.DummySectionFragment fragment;

	SearchResponseHandler(MainActivity.DummySectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
		// Every reply closes the shared progress dialog.
		if (MainActivity.proDialog.isShowing()) {
			MainActivity.proDialog.dismiss();
		}
		try {
			String repsonse = new String(byteArr);
			// 此处为JSON数据格式
			JSONObject jsonObject = new JSONObject(repsonse);
			String clientListStr = jsonObject.getString("clientList");
			if (statusCode == 200) {
				int status = jsonObject.getInt("status");
				// status and msg are both required even on success; a missing msg throws, and the
				// failure toast appears instead of the activity.
				String msg = jsonObject.getString("msg");
				if (1 == status) {
					// count is only read on status 1, so replies with other statuses may omit it.
					String count = jsonObject.getString("count");
					Intent intent = new Intent();
					intent.setClass(fragment.getActivity(), ContactActivity2.class);
					Bundle bundle = new Bundle();
					// ContactActivity2 gets isAdvaned set to true here, while
					// ContactSearchResponseHandler's intent never sets it.
					bundle.putBoolean("isAdvaned", true);
					bundle.putString("clientListStr", clientListStr);
					bundle.putString("count", count);
					intent.putExtras(bundle);

					fragment.startActivity(intent);
				} else {
					Toast.makeText(fragment.getActivity(), msg,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
						fragment.getActivity(),
						"搜索失败:\n1.请检查您网络连接.\n2.请联系我们!",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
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
		// A failed request closes the dialog too, then shows the same text as a non-200 reply.
		if (MainActivity.proDialog.isShowing()) {
			MainActivity.proDialog.dismiss();
		}
		Toast.makeText(
				fragment.getActivity(),
				"搜索失败:\n1.请检查您网络连接.\n2.请联系我们!",
				Toast.LENGTH_LONG).show();
	}
}
