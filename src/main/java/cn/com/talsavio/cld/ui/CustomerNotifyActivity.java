/*
 * Shows the reminder list fetched from the server and lets a long press stop one reminder.
 * onCreate sets up the action bar and list, then calls getNotifyList, which posts to "/getRemind",
 * turns the remindList array into maps and hands them to mHandler, which sets the header count,
 * builds a fresh MyAdapter and closes the progress dialog. A long press asks for confirmation and
 * calls notNotifyHttp, which posts that row's rid to "/remindCL" and reloads the list on status
 * "1". Both requests share the static client and the static proDialog, so each request replaces
 * the dialog that closeProgressDialog later dismisses.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talsavio.cld.R;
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

@SuppressLint("NewApi") 
public class CustomerNotifyActivity extends Activity {
	private ListView customer_notity_lv;// 通知listview
	private TextView notify_amountTv;

	private MyAdapter adapter;
	private Properties properties;
	/**
	 * Static, so every instance shares one client; each request sets a cookie store on it before
	 * posting.
	 */
	private static AsyncHttpClient myClient = new AsyncHttpClient();

	/**
	 * Each map holds rid, isRemind, Ctime, Etime, classStr, remark, clientName, companyName and
	 * cid; MyAdapter and the long-press handler read it by list position.
	 */
	private List<Map<String, Object>> notifyList = new ArrayList<Map<String, Object>>();
	/**
	 * Rebuilt from the "serverUrl" property on every request, so each call appends its path suffix
	 * only once.
	 */
	private String SERVER_URL = "";
	/**
	 * Message codes handled by mHandler.
	 */
	private static final int EVENT_SET_LV = 96;
	private static final int EVENT_CLOSE_DIALOG = 97;
	/**
	 * Holds the dialog most recently shown by a request or a name click; it is replaced each time.
	 */
	private static ProgressDialog proDialog;
	/**
	 * Server-supplied count, shown after "条提醒," in the header text.
	 */
	private static String remindCount = "";

	public static AppData appData;

	/**
	 * Needs proDialog to have been set by an earlier show call.
	 */
	public static void closeProgressDialog() {
		proDialog.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_notify_activity);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// Loaded before getNotifyList, because both request methods read serverUrl from it.
		properties = MyProperUtil.getProperties(this);
		AppData.getInstance().addActivity(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		customer_notity_lv = (ListView) findViewById(R.id.customer_notity_lv);
		notify_amountTv = (TextView) findViewById(R.id.notify_amountTv);
		customer_notity_lv
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// Keeps the pressed position for the confirm callback, which runs later.
						final int weizhi = arg2;

						new AlertDialog.Builder(CustomerNotifyActivity.this)
								.setMessage("不再提醒?")
								.setNegativeButton("关闭",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										})
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												// The rid is read from notifyList by position when
												// the user confirms, not when the press happens.
												String rid = ""
														+ notifyList.get(weizhi)
																.get("rid");
												notNotifyHttp(rid);
											}
										}).show();

						// Returning false reports the long press as not consumed.
						return false;
					}
				});

		getNotifyList();

	}

	/**
	 * Posts the current time and the rid. Only a 200 response with status "1" closes the dialog
	 * and reloads the list; the other branches show a toast and nothing more.
	 */
	private void notNotifyHttp(String rid) {
		SERVER_URL = properties.getProperty("serverUrl");
		SERVER_URL = SERVER_URL + "/remindCL";
		RequestParams params = new RequestParams();
		// 当前时间
		params.put("time", new Date().getTime() + "");

		params.put("rid", rid);

		// Cookies that the library keeps in persistent storage are sent with this request.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);

		// No title, not indeterminate, and cancelable by the user.
		proDialog = ProgressDialog.show(CustomerNotifyActivity.this, null,
				"努力加载中...", false, true);

		myClient.post(SERVER_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header,
					byte[] byteArr) {
				try {
					String repsonse = new String(byteArr);
					// Only a 200 body is parsed, and it must be JSON with a "status" field.
					if (statusCode == 200) {
						JSONObject jsonObject = new JSONObject(repsonse);
						String status = jsonObject.getString("status");
						// 如果status是1
						if ("1".equals(status)) {

							Toast.makeText(CustomerNotifyActivity.this, "成功",
									Toast.LENGTH_LONG).show();
							closeProgressDialog();
							// The reload shows a new dialog of its own and redraws the list from
							// the server's state.
							getNotifyList();
						} else {
							Toast.makeText(CustomerNotifyActivity.this, "出现错误",
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(CustomerNotifyActivity.this, "很抱歉,失败,重新操作",
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {

					e.printStackTrace();
					Toast.makeText(CustomerNotifyActivity.this, "很抱歉,失败,重新操作",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(CustomerNotifyActivity.this, "很抱歉,失败,重新操作",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Posts only the time. On status "1" it replaces notifyList and leaves the UI update and the
	 * dialog close to mHandler. Every other outcome shows a toast and closes the dialog directly.
	 */
	private void getNotifyList() {
		SERVER_URL = properties.getProperty("serverUrl");
		RequestParams params = new RequestParams();
		// 当前时间
		params.put("time", new Date().getTime() + "");

		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);

		SERVER_URL = SERVER_URL + "/getRemind";

		proDialog = ProgressDialog.show(CustomerNotifyActivity.this, null,
				"努力加载中...", false, true);

		myClient.post(SERVER_URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] header,
					byte[] byteArr) {

				try {
					// Filled aside and put in place only with status 1, so a failed reload leaves
					// the shown list and its adapter as they were.
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					String repsonse = new String(byteArr);
					if (statusCode == 200) {
						JSONObject jsonObject = new JSONObject(repsonse);
						String status = jsonObject.getString("status");
						// 如果status是1
						if ("1".equals(status)) {
							String remindList = jsonObject
									.getString("remindList");
							// Stored before the array is parsed, so an exception below leaves the
							// new count in place with the old list.
							remindCount = jsonObject.getString("remindCount");
							JSONArray remindJArr = new JSONArray(remindList);
							for (int i = 0; i < remindJArr.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// getString throws on any missing key, which sends the whole load
								// to the catch branch.
								JSONObject temp = (JSONObject) remindJArr.get(i);
								map.put("rid", temp.getString("rid"));
								map.put("isRemind", temp.getString("isRemind"));
								map.put("Ctime", temp.getString("Ctime"));
								map.put("Etime", temp.getString("Etime"));
								// The JSON key "class" is stored as "classStr", which is the key
								// getView reads.
								map.put("classStr", temp.getString("class"));
								map.put("remark", temp.getString("remark"));
								map.put("clientName",
										temp.getString("clientName"));
								map.put("companyName",
										temp.getString("companyName"));
								// Kept with get rather than getString, so the raw value is stored;
								// it is turned into a string only when the Intent extra is built.
								map.put("cid", temp.get("clientID"));
								list.add(map);

							}

							notifyList = list;
							// The header, the adapter and the dialog close are all done in
							// mHandler.
							Message message = mHandler
									.obtainMessage(EVENT_SET_LV);
							mHandler.sendMessage(message);

						} else {
							Toast.makeText(CustomerNotifyActivity.this, "出现错误",
									Toast.LENGTH_LONG).show();
							closeProgressDialog();
						}

					} else {
						Toast.makeText(CustomerNotifyActivity.this,
								"很抱歉,获取信息失败,重新操作", Toast.LENGTH_LONG).show();
						closeProgressDialog();
					}

				} catch (Exception e) {

					e.printStackTrace();
					Toast.makeText(CustomerNotifyActivity.this,
							"很抱歉,获取信息失败,重新操作", Toast.LENGTH_LONG).show();
					closeProgressDialog();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(CustomerNotifyActivity.this, "很抱歉,获取信息失败,重新操作",
						Toast.LENGTH_LONG).show();
				closeProgressDialog();
			}
		});
	}

	/**
	 * Replaces notifyList with three fixed sample rows.
	 */
	private void setDataTest() {
		notifyList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 3; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("writeDate", "4-12");
			hashMap.put("notifyDate", "5-27");
			hashMap.put("customerName", "客户名称");
			hashMap.put("companyName", "客户所在单位名称");
			hashMap.put("customerNote", "备注信息");
			notifyList.add(hashMap);
		}
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView bellImg;
		public ImageView typeImg;
		public TextView customerNameTV;
		public TextView companyTV;
		public TextView writeDateTv;
		public TextView notifyDateTv;
		public View lineView;
		public TextView noteTv;// 备注信息
	}

	/**
	 * Reads notifyList directly rather than a copy, which is why each reload builds a new adapter.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return notifyList.size();

		}

		@Override
		public Object getItem(int position) {

			// Rows are looked up in notifyList by position, so getItem and getItemId are not
			// relied on.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("static-access")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int weizhi = position;
			ViewHolder holder = null;
			// Inflates and fills the holder only when there is no recycled view; otherwise it
			// reuses the holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.customer_notify_vitem,
						null);
				holder.bellImg = (ImageView) convertView
						.findViewById(R.id.bellImg);
				holder.writeDateTv = (TextView) convertView
						.findViewById(R.id.writeDateTv);
				holder.customerNameTV = (TextView) convertView
						.findViewById(R.id.customerNameTv);
				holder.notifyDateTv = (TextView) convertView
						.findViewById(R.id.notifyDateTv);
				holder.companyTV = (TextView) convertView
						.findViewById(R.id.companyTv);
				holder.typeImg = (ImageView) convertView
						.findViewById(R.id.typeImg);
				holder.noteTv = (TextView) convertView.findViewById(R.id.customer_noteTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 根据对应的位置,获取对应的MAP
			Map<String, Object> mapTemp = notifyList.get(position);
			Log.e("position", position + "~~~~");
			// 是否提醒
			String isRemind = mapTemp.get("isRemind") + "";
			// 是提醒
			if ("1".equals(isRemind)) {

				holder.bellImg.setVisibility(holder.bellImg.VISIBLE);
			} else {
				holder.bellImg.setVisibility(holder.bellImg.GONE);
			}

			holder.writeDateTv.setText(mapTemp.get("Ctime") + "");
			holder.notifyDateTv.setText(mapTemp.get("Etime") + "");
			holder.customerNameTV.setText(mapTemp.get("clientName") + "");
			holder.companyTV.setText(mapTemp.get("companyName") + "");
			holder.noteTv.setText(mapTemp.get("remark") + "");
			// 类型
			String classType = "" + mapTemp.get("classStr");
			// Maps the server's class string to an icon; any other value sets no image.
			if ("iconPhone".equals(classType)) {
				holder.typeImg.setImageResource(R.drawable.phone);
			} else if ("iconService".equals(classType)) {
				holder.typeImg.setImageResource(R.drawable.airplane);
			} else if ("iconOther".equals(classType)) {
				holder.typeImg.setImageResource(R.drawable.post2);
			}
			//点击潜客时,对该潜客进行单独操作
			holder.customerNameTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before startActivity in the same click.
					proDialog = ProgressDialog.show(
							CustomerNotifyActivity.this, null, "努力查找他的资料中...",
							false, true);
					Map<String, Object> map = notifyList.get(weizhi);
					Intent intent = new Intent();
					// DataActivity receives the client id as a string extra under "cid".
					intent.putExtra("cid", map.get("cid") + "");
					intent.setClass(CustomerNotifyActivity.this,
							DataActivity.class);
					if (proDialog.isShowing()) {
						proDialog.dismiss();
					}
					startActivity(intent);
				}
			});

			return convertView;

		}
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

		// Returns true for every menu item, including ones it does not handle.
		return true;
	}

	/**
	 * Created on the main thread during construction, so its messages run on the UI thread, where
	 * the views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_SET_LV:

				// For example, 5 rows and remindCount "2" give "5条提醒,2条到期".
				notify_amountTv.setText(notifyList.size() + "条提醒," + remindCount
						+ "条到期");
				adapter = new MyAdapter(CustomerNotifyActivity.this);
				customer_notity_lv.setAdapter(adapter);
				closeProgressDialog();
				break;
			// Closes the dialog without touching the list.
			case EVENT_CLOSE_DIALOG:
				closeProgressDialog();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is paired: resumed here and paused in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
