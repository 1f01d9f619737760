package cn.com.talsavio.cld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A type of 0 posts the lock list to the fragment's dummyHandler. A type of 1 opens LockActivity
 * with the search key. Any other type does nothing after parsing.
 */
class LockListResponseHandler extends AsyncHttpResponseHandler {

	final MainActivity.DummySectionFragment fragment;
	private final int type;
	private final String keyString;

	LockListResponseHandler(MainActivity.DummySectionFragment fragment, int type,
			String keyString) {
		this.fragment = fragment;
		this.type = type;
		this.keyString = keyString;

	}

	@Override
	public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
		try {
			String repsonse = new String(byteArr);
			if (statusCode == 200) {
				// 此处为JSON数据格式

				JSONObject jsonObject = new JSONObject(repsonse);

				String lockList = jsonObject.getString("lockList");
				// Both fields are required for every type. If either is missing, the catch closes
				// the dialog and shows the failure toast.
				String count = jsonObject.getString("count");
				if (type == 0) {
					try {
						Bundle bundle = new Bundle();
						// The what 100 and arg1 101 must match what dummyHandler checks. The list
						// travels as its raw JSON string.
						Message message = fragment.dummyHandler
								.obtainMessage(100);
						message.arg1 = 101;
						bundle.putString("lockList", lockList);
						message.setData(bundle);
						fragment.dummyHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (type == 1) {// 点击进入锁客
					Intent intent = new Intent();
					intent.setClass(fragment.getActivity(), LockActivity.class);
					Bundle bundle = new Bundle();
					// The search key goes under "locStr", not "searchStr" as in
					// ContactSearchResponseHandler.
					bundle.putString("locStr",
							keyString);
					bundle.putString("lockList", lockList);
					bundle.putString("count", count);
					intent.putExtras(bundle);
					if (MainActivity.proDialog.isShowing()) {
						MainActivity.proDialog.dismiss();
					}
					fragment.startActivity(intent);
				}
			} else {
				if (MainActivity.proDialog.isShowing()) {
					MainActivity.proDialog.dismiss();
				}
				Toast.makeText(
						fragment.getActivity(),
						"搜索失败:\n1.请检查您网络连接.\n2.请联系我们!",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			if (MainActivity.proDialog.isShowing()) {
				MainActivity.proDialog.dismiss();
			}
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
	}
}
