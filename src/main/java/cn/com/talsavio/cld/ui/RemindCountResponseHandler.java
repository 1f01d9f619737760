/*
 * Handles the reply to a remind-count request. A 200 reply whose JSON has status "1" and a
 * remindCount above 0 makes the fragment's isNotifyImg visible. Any other status shows an error
 * toast. A non-200 code, a parse error or a failed request shows a long toast with empty text.
 * This handler only ever shows the image; it never hides it.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class RemindCountResponseHandler extends AsyncHttpResponseHandler {
    final MainActivity.DummySectionFragment fragment;

    RemindCountResponseHandler(MainActivity.DummySectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
        try {
            // The bytes are decoded with the platform default charset.
            String repsonse = new String(byteArr);
            if (statusCode == 200) {
                JSONObject jsonObject = new JSONObject(repsonse);
                // getString and getInt throw JSONException when their key is missing, and the
                // catch below turns that into the empty toast.
                String status = jsonObject.getString("status");
                if ("1".equals(status)) {
                    int remindCount = jsonObject.getInt("remindCount");
                    if (remindCount > 0) {
                        fragment.isNotifyImg.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(fragment.getActivity(), "出现错误",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(fragment.getActivity(), "",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(fragment.getActivity(), "",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // This toast is the same empty long one shown for a non-200 code, so a failed request
        // looks the same to the user.
        Toast.makeText(fragment.getActivity(), "",
                Toast.LENGTH_LONG).show();
    }
}
