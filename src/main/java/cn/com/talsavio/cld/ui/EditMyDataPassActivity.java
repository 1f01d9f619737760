/*
 * Changes the user's password after checking it locally. sureClick decrypts the stored password,
 * then checks in order that it matches the old password typed, that the new password matches its
 * confirmation, and that the new password is not empty. Only after all three checks does it post
 * the three fields to "/editStaff". The response handler reports through edit_mydata_handler,
 * where EVENT_DATAOK closes the dialog and leaves the screen, and EVENT_FAIL closes it and shows a
 * toast.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.util.EncryptionDecryption;
import cn.com.talsavio.cld.util.MyProperUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.message.PushAgent;

import java.util.Calendar;
import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditMyDataPassActivity extends Activity {
	private EditText pass_oldET, pass_newET, pass_new_confirmET;
	private ProgressDialog mproDialog;
	private AsyncHttpClient myClient = new AsyncHttpClient();
	private String SERVER_URL = "";
	/**
	 * Name of the private preferences file whose "psw" entry holds the encrypted password.
	 */
	private final String SHARE_APP_TAG = "MAP_SHARE_APP_TAG";
	private final int EVENT_DATAOK = 1;
	private final int EVENT_FAIL = 2;
	private Properties properties;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_mydata_password);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		AppData.getInstance().addActivity(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		
		properties = MyProperUtil.getProperties(this);
		// Read once here; each submit appends "/editStaff" without reassigning the field.
		SERVER_URL = properties.getProperty("serverUrl");

		pass_new_confirmET = (EditText) findViewById(R.id.pass_new_confirmET);
		pass_newET = (EditText) findViewById(R.id.pass_newET);
		pass_oldET = (EditText) findViewById(R.id.pass_oldET);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}

		return true;
	}

	public void sureClick(View view) {
		String oldPass = pass_oldET.getText().toString().trim();
		String newPass = pass_newET.getText().toString().trim();
		String pass_new_confirm = pass_new_confirmET.getText().toString().trim();
		// Defaults to an empty string when no password has been stored.
		String localPass = getSharedPreferences(SHARE_APP_TAG, MODE_PRIVATE).getString("psw", "");
		// If decryption throws, localPass keeps the stored string exactly as it was read.
		try {
			EncryptionDecryption des = new EncryptionDecryption("wf");
			localPass = des.decrypt(localPass);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The typed fields are trimmed, so leading and trailing spaces are ignored in every
		// comparison.
		if (!localPass.equals(oldPass)) {
			Toast.makeText(getApplicationContext(), "原密码不正确!", Toast.LENGTH_SHORT)
					.show();
		} else if (!newPass.equals(pass_new_confirm)) {
			Toast.makeText(getApplicationContext(), "新密码与确认密码不一致",
					Toast.LENGTH_SHORT).show();
		} else {
			// The empty check comes after the match check, so two empty new-password fields pass
			// that step and are stopped here.
			if ("".equals(newPass) || newPass == null) {
				Toast.makeText(getApplicationContext(), "新密码为空",
						Toast.LENGTH_SHORT).show();
			} else {

				PersistentCookieStore myCookieStore = new PersistentCookieStore(
						this);
				myClient.setCookieStore(myCookieStore);
				RequestParams params = new RequestParams();
				// The current time in milliseconds is sent along with the three password fields.
				params.put("nowTime",
						Calendar.getInstance().getTimeInMillis() + "");
				params.put("oldpassword", oldPass);
				params.put("newpassword", newPass);
				params.put("rnewpassword", pass_new_confirm);
				// Cancelable; both handler cases dismiss it only if it is still showing.
				mproDialog = ProgressDialog.show(EditMyDataPassActivity.this, null,
						"提交中...", false, true);

				myClient.post(SERVER_URL + "/editStaff", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,Header[] header, byte[] byteArr) {
								try {
									String repsonse = new String(byteArr);
									// Only a 200 body is parsed, and it must be JSON with a
									// "status" field.
									if (statusCode == 200) {
										JSONObject jsonObject = new JSONObject(
												repsonse);
										String status = jsonObject
												.getString("status");
										if ("1".equals(status)) {

											// the next change checks the old password against this one
											getSharedPreferences(SHARE_APP_TAG, MODE_PRIVATE).edit().putString("psw",
													new EncryptionDecryption("wf").encrypt(newPass)).commit();
											Toast.makeText(getApplicationContext(), "密码已修改",
													Toast.LENGTH_SHORT).show();

											// Success goes through the handler, which dismisses
											// the dialog and closes the screen.
											Message message = new Message();
											message.what = EVENT_DATAOK;
											edit_mydata_handler
													.sendMessage(message);
										} else {
											Log.e("EditMyDataActivity",
													"status状态不为1");
											// A non-"1" status, a non-200 code, a parse exception
											// and onFailure all send EVENT_FAIL, so each failure
											// shows the same toast.
											edit_mydata_handler.sendEmptyMessage(EVENT_FAIL);
										}

									} else {
										Log.e("EditMyDataActivity",
												"statusCode不为200");
										edit_mydata_handler.sendEmptyMessage(EVENT_FAIL);
									}

								} catch (Exception e) {
									e.printStackTrace();
									Log.e("EditMyDataActivity", "try块出现异常");
									edit_mydata_handler.sendEmptyMessage(EVENT_FAIL);
								}
								// Logged after the try block, whatever its outcome.
								Log.e("onSuccess2", "onSuccess2");
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								Log.e("onFailure", "获取失败onFailure");
								edit_mydata_handler.sendEmptyMessage(EVENT_FAIL);
							}
						});

			}
		}
	}

	/**
	 * Created on the main thread, so the dialog, the toast and onBackPressed all run on the UI
	 * thread.
	 */
	Handler edit_mydata_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_DATAOK:
				if (mproDialog != null && mproDialog.isShowing()) {
					mproDialog.dismiss();
				}
				// Leaves the screen once the password has been saved.
				onBackPressed();
				break;
			case EVENT_FAIL:
				if (mproDialog != null && mproDialog.isShowing()) {
					mproDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "密码修改失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
