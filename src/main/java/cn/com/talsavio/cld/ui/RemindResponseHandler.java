/*
 * Checks a reminder count: a 200 reply with status "1" and a remindCount above 0 makes
 * MainActivity's red indicator image visible. A count of 0 or less never hides it again. Any other
 * status shows an error toast, while non-200 replies, parse errors and failed requests show a
 * toast with empty text.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class RemindResponseHandler extends AsyncHttpResponseHandler {

	final MainActivity.DummySectionFragment fragment;

	RemindResponseHandler(MainActivity.DummySectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
		try {

			String repsonse = new String(byteArr);
			// 此处为JSON数据格式
			if (statusCode == 200) {
				JSONObject jsonObject = new JSONObject(repsonse);
				String status = jsonObject.getString("status");
				if ("1".equals(status)) {// 获取信息成功
					// getInt throws if remindCount is missing or not a number, which ends in the
					// catch's empty toast.
					int remindCount = jsonObject.getInt("remindCount");
					if (remindCount > 0) {
						MainActivity.main_b_my_redImg.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(
							fragment.getActivity(),
							"出现错误", Toast.LENGTH_LONG).show();
				}
			} else {
				//弹出提示窗口

				Toast.makeText(
						fragment.getActivity(),
						"", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					fragment.getActivity(),
					"", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		Toast.makeText(
				fragment.getActivity(),
				"", Toast.LENGTH_LONG).show();
	}
}
