/*
 * Screen for adding a service record to the current client. The user picks one of three service
 * types, types the record, and may tick a reminder box that reveals a date picker and a note
 * field. addClick validates the input and calls postRecord, which posts the fields to the server's
 * serviceLog endpoint. When the JSON reply has status "1", the screen returns the type and text to
 * its caller with result code 21 and finishes. The isDoing flag, shared by addClick and the
 * response handler, stops a second submission from starting while one is in flight.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.util.MyProperUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddClientRecordActivity extends Activity
{

	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;
	private EditText service_record_et; // 内容
	private CheckBox addRecod_notifyCb;
	private View addRecord_eDateLayout;
	private DatePicker addRecord_eDatePicker;
	private EditText addRecord_markEt;
	private View addRecord_markyout;
	private Button btn;
	private boolean isDoing = false; // 作用于同一时间内只能发起一次请求。

	/**
	 * Static, and filled from the serverUrl property in onCreate. postRecord appends /serviceLog
	 * to it.
	 */
	private static String SERVER_URL = "";
	private AsyncHttpClient myClient = new AsyncHttpClient();
	private Properties properties;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_recorde_add);
		isDoing = false;
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		AppData.getInstance().addActivity(this);

		// Umeng通知
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		properties = MyProperUtil.getProperties(this);
		SERVER_URL = properties.getProperty("serverUrl");

		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio3 = (RadioButton) findViewById(R.id.radio3);
		service_record_et = (EditText) findViewById(R.id.service_record_et);
		btn = (Button) findViewById(R.id.sure_add_record_btn);
		addRecod_notifyCb = (CheckBox) findViewById(R.id.addRecod_notifyCb);

		addRecord_eDateLayout = findViewById(R.id.addRecord_eDateLayout);
		addRecord_markyout = findViewById(R.id.addRecord_markyout);
		addRecord_eDatePicker = (DatePicker) findViewById(R.id.addRecord_eDatePicker);
		addRecord_markEt = (EditText) findViewById(R.id.addRecord_markEt);

		// The reminder date and note views are visible only while the box is ticked. postRecord
		// also reads them only in that case.
		addRecod_notifyCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					addRecord_eDateLayout.setVisibility(View.VISIBLE);
					addRecord_markyout.setVisibility(View.VISIBLE);
				}
				else
				{
					addRecord_eDateLayout.setVisibility(View.GONE);
					addRecord_markyout.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Maps the checked radio button to the status code sent to the server: radio1 gives "2",
	 * radio2 gives "1" and radio3 gives "3". It returns "-1" when none is checked, which addClick
	 * rejects.
	 */
	public String getType()
	{
		if (radio1.isChecked())
		{
			return "2";
		}
		if (radio2.isChecked())
		{
			return "1";
		}
		if (radio3.isChecked())
		{
			return "3";
		}
		return "-1";
	}

	/**
	 * Sets isDoing before validating and clears it on each early return, so a rejected form does
	 * not lock the button. Once postRecord starts, only the response handler clears it.
	 */
	public void addClick(View v)
	{
		if (isDoing == true)
		{
			Toast.makeText(this, "正在提交中,请稍候再试...", Toast.LENGTH_SHORT).show();
			return;
		}
		isDoing = true;
		String status = getType();
		if ("-1".equals(status))
		{
			isDoing = false;
			Toast.makeText(this, "请选择服务类型!", Toast.LENGTH_SHORT).show();
			return;
		}
		else
		{
			// Relies on AppData already holding the selected client user, whose cid is sent as the
			// record's client id.
			String clientid = AppData.getInstance().getClientUser().getCid();
			String mark = service_record_et.getText().toString();
			if (TextUtils.isEmpty(mark))
			{
				isDoing = false;
				Toast.makeText(this, "客户记录不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			else
			{
				postRecord(status, clientid, mark);
			}
		}
	}

	public void postRecord(final String statusType, String clientid, final String mark)
	{
		// 隐藏输入法键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}

		RequestParams params = new RequestParams();
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero based, hence the +1. Day and year are sent as they are, and all
		// three are strings.
		params.put("m", (cal.get(Calendar.MONTH) + 1) + "");
		params.put("d", cal.get(Calendar.DAY_OF_MONTH) + "");
		params.put("y", cal.get(Calendar.YEAR) + "");
		params.put("status", statusType);
		params.put("cid", clientid);
		String tempM = mark;
		tempM.replace("/n", "<br/>");
		params.put("mark", tempM);
		// posttime is the current time in milliseconds since the epoch, as a decimal string.
		params.put("posttime", new Date().getTime() + "");

		if (addRecod_notifyCb.isChecked())
		{
			// Reminder fields are added only when the box is ticked. The picker's month is zero
			// based too, so a picker month index of 2 gives year-3-day with no zero padding.
			params.put("Remind", "1");

			String eDateStr = addRecord_eDatePicker.getYear() + "-"
					+ (addRecord_eDatePicker.getMonth() + 1) + "-"
					+ addRecord_eDatePicker.getDayOfMonth();
			params.put("time", eDateStr);
			String notifyMark = addRecord_markEt.getText().toString();
			params.put("remark", notifyMark);
			Log.e("eDateStr", eDateStr + "~~");
		}

		// Cookies come from a PersistentCookieStore, so the request carries the cookies that store
		// holds on the device.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);
		
		Toast.makeText(getApplicationContext(), "操作中...", Toast.LENGTH_SHORT).show();
		myClient.post(SERVER_URL + "/serviceLog", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error)
			{
				// A network failure only clears isDoing so the user can submit again, and no
				// message is shown.
				isDoing = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] byteArr)
			{
				String repsonse;
				try
				{
					repsonse = new String(byteArr);
					System.out.println("" + repsonse);
					// Success needs both HTTP 200 and a JSON status of "1". Any other status, a
					// non-200 code, or a reply that fails to parse shows the failure toast and
					// clears isDoing.
					if (statusCode == 200)
					{

						JSONObject jsonObject = new JSONObject(repsonse);
						String status = jsonObject.getString("status");
						if ("1".equals(status))
						{
							Toast.makeText(AddClientRecordActivity.this, "提交成功", Toast.LENGTH_SHORT)
									.show();
							// Returns the submitted type and text to the calling screen under the
							// keys status and mark, with result code 21. It then removes this
							// activity from AppData before finishing.
							Bundle bundle = new Bundle();
							bundle.putString("status", statusType);
							bundle.putString("mark", mark);
							Intent newIntent = new Intent();
							newIntent.putExtras(bundle);
							setResult(21, newIntent);
							isDoing = false;
							AppData.getInstance().removeActivity(AddClientRecordActivity.this);
							finish();
						}
						else
						{
							isDoing = false;
							Toast.makeText(AddClientRecordActivity.this, "提交失败", Toast.LENGTH_LONG)
									.show();
						}
					}
					else
					{
						isDoing = false;
						Toast.makeText(AddClientRecordActivity.this, "提交失败", Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e)
				{
					isDoing = false;
					e.printStackTrace();
					Toast.makeText(AddClientRecordActivity.this, "提交失败", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns true for every item. Only the home arrow does anything, and it acts as the back
		// button.
		switch (item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can track this screen's
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
