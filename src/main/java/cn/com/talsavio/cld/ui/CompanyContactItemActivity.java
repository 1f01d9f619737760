/*
 * Shows one colleague's card, built from the sid and avatar name the screen is opened with.
 * onCreate starts two independent loads: ImgThread fetches the avatar on its own thread, and
 * getData posts to /getUser. Both results come back as messages to cc_item_handler, which alone
 * touches the views. The data message stores the numbers and department and only then calls
 * getWorkmates, because that request filters colleagues by the department it has just stored. The
 * two tabs only swap which of the data layout and the colleague list is visible.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.util.BitmapUtil;
import cn.com.talsavio.cld.util.MyProperUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同事名片: a colleague from the staff directory (CompanyContactActivity passes sid and avatar).
 * "TA的资料" shows the colleague's data from /getUser with buttons that call the mobile and the
 * office number; "TA的同事" lists the colleagues of the same department from /communication.
 */
@SuppressLint("NewApi")
public class CompanyContactItemActivity extends Activity {
	private String SERVER_URL = "";
	/**
	 * Example: a serverUrl of "a/b/api" gives "a/b", to which ImgThread appends the avatar name
	 * and "_1.jpg".
	 */
	private String imgURL = "";// 头像地址前缀
	private Properties properties;
	private AsyncHttpClient myClient = new AsyncHttpClient();
	private String sid = "";
	private String avatar = "";
	/**
	 * mobileStr, phoneStr and departmentStr stay empty until the EVENT_DATA message fills them;
	 * the call buttons dial whatever they hold at click time.
	 */
	private String mobileStr = "";
	private String phoneStr = "";
	private String departmentStr = "";
	/**
	 * Written by ImgThread and read by the handler only after its EVENT_AVATAR message; it may be
	 * null.
	 */
	private Bitmap bitmap;
	/**
	 * The /getUser fields by key, filled in the response callback and read by the handler on
	 * EVENT_DATA.
	 */
	private Map<String, String> userMap = new HashMap<String, String>();
	/**
	 * Colleagues of the same department, each map holding nameStr, positionStr and sexStr;
	 * WorkmateAdapter reads this list directly.
	 */
	private List<Map<String, String>> workmateList = new ArrayList<Map<String, String>>();

	private ImageView cc_item_avatar;
	private TextView cc_item_usernameTV, cc_item_positionTV, cc_departmentTV, cc_birthdayTV,
			cc_mobile, cc_phoneTV, cc_emailTv, cc_qq, cc_item_ta_dataTV, cc_item_ta_workmateTV;
	private View cc_all_layout;
	private ListView cc_lay_lv;

	private final int EVENT_DATA = 1;// 资料加载完成
	private final int EVENT_AVATAR = 2;// 头像下载完成
	private final int EVENT_WORKMATE = 3;// 同事加载完成

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_item_layout);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		AppData.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();

		properties = MyProperUtil.getProperties(getApplicationContext());
		SERVER_URL = properties.getProperty("serverUrl");
		imgURL = SERVER_URL.substring(0, SERVER_URL.indexOf("/api"));
		Bundle bundle = getIntent().getExtras();
		sid = bundle.getString("sid");
		avatar = bundle.getString("avatar");

		cc_item_avatar = (ImageView) findViewById(R.id.cc_item_avatar);
		cc_item_usernameTV = (TextView) findViewById(R.id.cc_item_usernameTV);
		cc_item_positionTV = (TextView) findViewById(R.id.cc_item_positionTV);
		cc_departmentTV = (TextView) findViewById(R.id.cc_departmentTV);
		cc_birthdayTV = (TextView) findViewById(R.id.cc_birthdayTV);
		cc_mobile = (TextView) findViewById(R.id.cc_mobile);
		cc_phoneTV = (TextView) findViewById(R.id.cc_phoneTV);
		cc_emailTv = (TextView) findViewById(R.id.cc_emailTv);
		cc_qq = (TextView) findViewById(R.id.cc_qq);
		cc_all_layout = findViewById(R.id.cc_all_layout);
		cc_lay_lv = (ListView) findViewById(R.id.cc_lay_lv);
		cc_item_ta_dataTV = (TextView) findViewById(R.id.cc_item_ta_dataTV);
		cc_item_ta_workmateTV = (TextView) findViewById(R.id.cc_item_ta_workmateTV);

		// TA的资料 / TA的同事
		cc_item_ta_dataTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(false);
			}
		});
		cc_item_ta_workmateTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(true);
			}
		});
		findViewById(R.id.cc_btn_mobile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(mobileStr);
			}
		});
		findViewById(R.id.cc_btn_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(phoneStr);
			}
		});

		// The avatar thread and the /getUser request run at the same time, so EVENT_AVATAR may
		// arrive before or after EVENT_DATA; each message updates only its own views.
		new ImgThread().start();
		getData();
	}

	/**
	 * workmate true shows the colleague list and hides the data layout. The chosen tab's text
	 * turns cld_pink and the other turns s666.
	 */
	private void showPage(boolean workmate) {
		cc_all_layout.setVisibility(workmate ? View.GONE : View.VISIBLE);
		cc_lay_lv.setVisibility(workmate ? View.VISIBLE : View.GONE);
		cc_item_ta_dataTV.setTextColor(getResources().getColor(workmate ? R.color.s666 : R.color.cld_pink));
		cc_item_ta_workmateTV.setTextColor(getResources().getColor(workmate ? R.color.cld_pink : R.color.s666));
	}

	/**
	 * ACTION_CALL places the call at once rather than opening the dialer.
	 */
	private void call(String number) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}

	/**
	 * 获取同事资料: /getUser with the colleague's sid.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		params.put("nowTime", Long.valueOf(new Date().getTime()));
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);
		myClient.post(SERVER_URL + "/getUser", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
				try {
					String response = new String(byteArr);
					if (statusCode == 200) {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getInt("status") == 1) {
							// list holds the user as a JSON object in string form.
							JSONObject userJObject = new JSONObject(jsonObject.getString("list"));
							String[] keys = { "username", "position", "category", "birthday", "telephone",
									"phone", "email", "qq" };
							// optString gives "" for a missing key, so all eight keys end up in
							// userMap.
							for (String key : keys) {
								userMap.put(key, userJObject.optString(key));
							}
							// The views are changed by the handler, not in this callback.
							Message message = new Message();
							message.what = EVENT_DATA;
							cc_item_handler.sendMessage(message);
						} else {
							// Any other status only logs, so the card stays blank and no colleague
							// list is requested.
							Log.e("CompanyContactItemActivity", "status状态不为1");
						}
					} else {
						Log.e("CompanyContactItemActivity", "statusCode不为200");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("CompanyContactItemActivity", "try块出现异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e("onFailure", "获取失败onFailure");
			}
		});
	}

	/**
	 * 获取同部门的同事: /communication, the staff of departmentStr but this colleague.
	 */
	private void getWorkmates() {
		RequestParams params = new RequestParams();
		params.put("nowTime", Long.valueOf(new Date().getTime()));
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);
		// The whole directory comes back with no sid sent; the department filtering happens below.
		myClient.post(SERVER_URL + "/communication", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
				try {
					String response = new String(byteArr);
					if (statusCode == 200) {
						JSONObject jsonObject = new JSONObject(response);
						if ("1".equals(jsonObject.getString("status"))) {
							JSONArray contactJArr = new JSONArray(jsonObject.getString("list"));
							// Cleared before refilling so that a repeated load does not double the
							// list.
							workmateList.clear();
							for (int i = 0; i < contactJArr.length(); i++) {
								JSONObject temp = (JSONObject) contactJArr.get(i);
								// Example: with departmentStr "Sales", every entry whose category
								// is "Sales" is kept except the colleague's own sid.
								if (!sid.equals(temp.getString("sid"))
										&& departmentStr.equals(temp.optString("category"))) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("nameStr", temp.optString("username"));
									map.put("positionStr", temp.optString("position"));
									map.put("sexStr", temp.optString("gender"));
									workmateList.add(map);
								}
							}
							// Sent even when no colleague matches, which leaves an empty list.
							Message message = new Message();
							message.what = EVENT_WORKMATE;
							cc_item_handler.sendMessage(message);
						} else {
							Log.e("CompanyContactItemActivity", "status状态不为1");
						}
					} else {
						Log.e("CompanyContactItemActivity", "statusCode不为200");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("CompanyContactItemActivity", "try块出现异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e("onFailure", "获取失败onFailure");
			}
		});
	}

	/**
	 * 后台下载同事头像 (avatar + "_1.jpg").
	 */
	public class ImgThread extends Thread {
		@Override
		public void run() {
			// Runs on its own thread; the handler skips a null result and leaves the default
			// image.
			bitmap = BitmapUtil.revitionImageSize(imgURL + avatar + "_1.jpg", 70, 70);
			Message message = new Message();
			message.what = EVENT_AVATAR;
			cc_item_handler.sendMessage(message);
		}
	}

	public class WorkmateAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public WorkmateAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return workmateList.size();
		}

		@Override
		public Object getItem(int position) {
			return workmateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cc_workmate_vlist, null);
			}
			Map<String, String> map = workmateList.get(position);
			((TextView) convertView.findViewById(R.id.cc_item_workemate_nameTV)).setText(map.get("nameStr"));
			((TextView) convertView.findViewById(R.id.cc_item_workemate_position)).setText(map.get("positionStr"));
			// Set to GONE as well as VISIBLE because a reused row may still show the icon from its
			// previous colleague.
			convertView.findViewById(R.id.cc_workemate_femaleIMG).setVisibility(
					"女".equals(map.get("sexStr")) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	/**
	 * Created with the activity on the main thread, so its messages run there and may touch the
	 * views.
	 */
	Handler cc_item_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_DATA:
				// Kept in fields for the call buttons and the department filter.
				mobileStr = userMap.get("telephone");
				phoneStr = userMap.get("phone");
				departmentStr = userMap.get("category");
				cc_item_usernameTV.setText(userMap.get("username"));
				cc_item_positionTV.setText(userMap.get("position"));
				cc_departmentTV.setText(departmentStr);
				cc_birthdayTV.setText(userMap.get("birthday"));
				cc_mobile.setText(mobileStr);
				cc_phoneTV.setText(phoneStr);
				cc_emailTv.setText(userMap.get("email"));
				cc_qq.setText(userMap.get("qq"));
				// Called only here, after departmentStr is set, since the colleague filter
				// compares against it.
				getWorkmates();
				break;
			case EVENT_AVATAR:
				if (bitmap != null) {
					cc_item_avatar.setImageBitmap(bitmap);
				}
				break;
			case EVENT_WORKMATE:
				// A new adapter each time over the shared workmateList.
				cc_lay_lv.setAdapter(new WorkmateAdapter(CompanyContactItemActivity.this));
				break;
			default:
				break;
			}
		}
	};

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

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
