/*
 * Lists the results of a lock search in a pull-to-refresh XListView. The first page comes in the
 * Intent extras as a JSON string (lockList), together with the search text (locStr) and a result
 * count; it is parsed into row maps for a SimpleAdapter, and a toast shows the count. Pulling up
 * calls searchLock for the next page from serverUrl plus "/lockNo". Pulling down clears the rows
 * after a delay and asks for the first page again. Each reply appends rows to the shared items
 * list, decides whether load-more stays on and stops the indicators. Tapping a row opens
 * LockDataActivity with that row's fields.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.util.MyProperUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import me.maxwin.view.XListView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LockActivity extends Activity implements
		XListView.IXListViewListener {
	private XListView mListView;
	/**
	 * One list backs every adapter. searchLock appends to it and computes the next page from its
	 * size, so its length must stay a whole number of pages until the last one.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private SimpleAdapter mAdapter;
	private Handler mHandler;
	private Toast toast;
	private TextView tv;
	private View toastRoot;
	private String searchStr;
	private Intent intent;
	private Bundle bundle;
	/**
	 * Holds the JSON array text of the first page taken from the extras.
	 */
	private static String lockList;
	private Properties properties;
	private static String SERVER_URL = "";
	private static AsyncHttpClient myClient = new AsyncHttpClient();
	private int position = 0;
	private static int refreshCnt = 0;
	/**
	 * Sent as the size parameter and used both for the page arithmetic and for deciding whether
	 * load-more stays enabled.
	 */
	private final int pageSize = 30;
	private static AppData appData;
	
	private int start = 0;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the original extras so that a recreated activity parses the same first page again.
		outState.putBundle("bundle", bundle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_lock);
		ActionBar acb = getActionBar();
		acb.setDisplayHomeAsUpEnabled(true);
		acb.setDisplayShowTitleEnabled(false);
		AppData.getInstance().addActivity(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// 通过Intent获取参数信息
		intent = getIntent();
		if (savedInstanceState != null) {
			bundle = savedInstanceState.getBundle("bundle");
		} else {
			bundle = intent.getExtras();
		}
		searchStr = bundle.getString("locStr");
		// If lockList is missing or is not a JSON array, the constructor below throws, the catch
		// logs it and the list starts empty.
		lockList = bundle.getString("lockList");
		String count = bundle.getString("count");
		
		JSONArray lockJArr;
		try {
			lockJArr = new JSONArray(lockList);
			JSONObject temp;
			Log.e("lockJArr.length", String.valueOf(lockJArr.length()));
			// Every element must have all fourteen keys. getString throws on a missing key, which
			// stops the loop at that element while keeping the rows added before it.
			for (int i = 0; i < lockJArr.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				temp = (JSONObject) lockJArr.get(i);

				String clientid = temp.getString("clientid");
				map.put("clientid", clientid);
				String make_day = temp.getString("make_day");
				map.put("makeDay", make_day);
				String client = temp.getString("client");
				map.put("client", client);
				String responsible = temp.getString("responsible");
				map.put("responsible", responsible);
				String product_id = temp.getString("product_id");
				map.put("productId", product_id);
				String product = temp.getString("product");
				map.put("product", product);
				String lid = temp.getString("lid");
				map.put("lid", lid);
				String category = temp.getString("category");
				map.put("category", category);
				String alloted_time = temp.getString("alloted_time");
				map.put("allotedTime", alloted_time);
				String statusT = temp.getString("statusT");
				map.put("statusT", statusT);
				// The displayed status is wrapped in parentheses; for example, a status of X is
				// shown as (X).
				map.put("statusT2", "(" + statusT + ")");
				String year = temp.getString("year");
				map.put("year", year);
				String key_num = temp.getString("key_num");
				map.put("keyNum", key_num);
				String statuslog = temp.getString("statuslog");
				map.put("statuslog", statuslog);

				items.add(map);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		toastRoot = getLayoutInflater().inflate(R.layout.my_toast, null);
		tv = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
		// The count is shown exactly as the extras give it.
		tv.setText("搜索\"" + searchStr + "\"," + count + "结果");// 初始化
		toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastRoot);
		toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 7, 8);
		toast.show();

		mListView = (XListView) findViewById(R.id.xLockListView);
		mListView.setPullLoadEnable(true);// 启动上拉加载
		// The four keys fill the four row views in the same order.
		mAdapter = new SimpleAdapter(
				this,
				items,
				R.layout.vlock_item,
				new String[] { "keyNum", "statusT2", "responsible", "product" },
				new int[] { R.id.lock_key_num, R.id.lock_status_t,
						R.id.lock_responsible, R.id.lock_product });
		// For example, a first page of 12 rows turns load-more off, while 30 rows leave it on.
		if (items.size() < pageSize) {
			mListView.setPullLoadEnable(false);// 结果不足一页时关闭上拉加载
		}
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("position", "position: " + position);
				// The row's map is read through the list view, not by indexing items with
				// position.
				ListView lView = (ListView) parent;
				Map<String, Object> map = (Map<String, Object>) lView
						.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putString("keyNum", map.get("keyNum").toString());
				bundle.putString("product", map.get("product").toString());
				bundle.putString("responsible", map.get("responsible")
						.toString());
				bundle.putString("statusT", map.get("statusT").toString());
				bundle.putString("client", map.get("client").toString());
				bundle.putString("lid", map.get("lid").toString());
				bundle.putString("clientid", map.get("clientid").toString());
				intent = new Intent();
				intent.putExtras(bundle);// 添加bundle到intent
				intent.setClass(LockActivity.this, LockDataActivity.class);
				startActivity(intent);// 跳转
			}
		});
		appData = AppData.getInstance();
		// Stores 1 as AppData's main view item.
		appData.setMainViewItem(1);
	}

	/**
	 * Stops both pull indicators, whichever one started the request.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs after a 2-second delay. refreshCnt is static, so the count is shared by
				// every instance. The emptied list gets a new adapter with the rows' own layout and
				// keys, and searchLock asks for the first page again; its reply stops the indicator.
				start = ++refreshCnt;
				items.clear();
				mAdapter = new SimpleAdapter(
						LockActivity.this,
						items,
						R.layout.vlock_item,
						new String[] { "keyNum", "statusT2", "responsible", "product" },
						new int[] { R.id.lock_key_num, R.id.lock_status_t,
								R.id.lock_responsible, R.id.lock_product });
				mListView.setAdapter(mAdapter);
				searchLock(searchStr);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Requests the next page; searchLock works out the page number from the rows already held.
		getItemsByAsyn();
	}

	private void getItemsByAsyn() {
		searchLock(searchStr);
	}

	public void searchLock(String keyString) {
		// The properties are read again on each search, and the request goes to serverUrl plus
		// "/lockNo".
		properties = MyProperUtil.getProperties(this);
		SERVER_URL = properties.getProperty("serverUrl");
		String askURL = SERVER_URL + "/lockNo";
		RequestParams params = new RequestParams();
		// Page 1 came with the Intent, so the page number is below 2 only when a pull-down has
		// emptied the list. For example, 30 rows give page 2 and 60 rows give page 3; a short
		// page turns load-more off below, so 45 rows never ask again.
		int pageInt = (items.size() / pageSize) + 1;
		if (pageInt == 1 && !items.isEmpty()) {
			pageInt = 2;
		}
		String pageStr = String.valueOf(pageInt);
		params.put("size", String.valueOf(pageSize));
		params.put("page", pageStr);
		params.put("lockNo", keyString);
		Log.e("searchStr+page", keyString + "====" + pageStr);
		// The current time in milliseconds goes with each request.
		params.put("time", new Date().getTime());
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);
		myClient.post(askURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
				try {
					Log.e("statusCode=", statusCode + "");
					String repsonse = new String(byteArr);
					Log.e("repsonse", repsonse);
					if (statusCode == 200) {
						JSONObject jsonObject = new JSONObject(repsonse);
						String lockList = jsonObject.getString("lockList");
						Log.e("lockList", lockList + "//");
						String count = jsonObject.getString("count");
						Log.e("count", count);
						JSONArray lockJArr;
						try {
							lockJArr = new JSONArray(lockList);
							Log.e("lockJArr",
									String.valueOf(lockJArr.length()));
							JSONObject temp;
							// For an empty page, the first-page toast is shown again with new
							// text. Load-more is then turned off below, because 0 is less than 30.
							if (lockJArr.length() < 1) {
								tv.setText("没有更多的搜索结果");
								toast.show();
							}
							// The same fields as in onCreate are parsed and appended after the
							// rows already held, so the list grows page by page.
							for (int i = 0; i < lockJArr.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								temp = (JSONObject) lockJArr.get(i);
								
								String make_day = temp.getString("make_day");
								map.put("makeDay", make_day);
								String client = temp.getString("client");
								map.put("client", client);
								String clientid = temp.getString("clientid");
								map.put("clientid", clientid);
								String responsible = temp
										.getString("responsible");
								map.put("responsible", responsible);
								String product_id = temp
										.getString("product_id");
								map.put("productId", product_id);
								String product = temp.getString("product");
								map.put("product", product);
								String lid = temp.getString("lid");
								map.put("lid", lid);
								String category = temp.getString("category");
								map.put("category", category);
								String alloted_time = temp
										.getString("alloted_time");
								map.put("allotedTime", alloted_time);
								String statusT = temp.getString("statusT");
								map.put("statusT", statusT);
								map.put("statusT2", "(" + statusT + ")");
								String year = temp.getString("year");
								map.put("year", year);
								String key_num = temp.getString("key_num");
								map.put("keyNum", key_num);
								String statuslog = temp.getString("statuslog");
								map.put("statuslog", statuslog);

								items.add(map);
							}
							// A short page was the last one, so load-more is turned off as for the
							// first page; a full one (a reloaded first page too) keeps it on.
							mListView.setPullLoadEnable(lockJArr.length() >= pageSize);
							// Notifies whichever adapter is current. onLoad stops the refresh and
							// load-more indicators, here and after a failed search.
							mAdapter.notifyDataSetChanged();
							onLoad();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(
								LockActivity.this,
								"搜索失败:\n1.请检查您网络连接.\n2.请联系我们!",
								Toast.LENGTH_LONG).show();
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LockActivity.this,
							"搜索失败:\n1.请检查您网络连接.\n2.请联系我们!", Toast.LENGTH_LONG)
							.show();
					onLoad();
				}
			}

			// Transport failures show the same toast and stop the indicators too.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Toast.makeText(LockActivity.this,
						"搜索失败:\n1.请检查您网络连接.\n2.请联系我们!", Toast.LENGTH_LONG)
						.show();
				onLoad();
			}

		});
	}
}
