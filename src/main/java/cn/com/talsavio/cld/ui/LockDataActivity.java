package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lock detail: the lock's data and its record on two pages under action bar tabs. The extras
 * (keyNum, product, responsible, statusT, client, lid) show at once; /lockLog then brings the
 * lock as it is now and its record, again after AddLockRecordActivity returns 50.
 */
@SuppressLint("NewApi")
public class LockDataActivity extends FragmentActivity implements ActionBar.TabListener {
	private static final int EVENT_SET_DATA = 96;
	private static final int EVENT_CLOSE_DIALOG = 97;
	private static String SERVER_URL = "";
	private static AsyncHttpClient myClient = new AsyncHttpClient();
	static ProgressDialog mproDialog;
	static String keyNum;
	static String product;
	static String responsible;
	static String statusT;
	static String client;
	static String lid;
	static List<Map<String, Object>> listRecord = new ArrayList<Map<String, Object>>();
	static View infoView;
	static SimpleAdapter adapterRecord;
	ActionBar actionbar;
	ViewPager mViewPager;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mproDialog != null && mproDialog.isShowing()) {
				mproDialog.dismiss();
			}
			if (msg.what == EVENT_SET_DATA) {
				setInfo();
				if (adapterRecord != null) {
					adapterRecord.notifyDataSetChanged();
				}
			}
		}
	};

	static void setInfo() {
		if (infoView == null) {
			return;
		}
		((TextView) infoView.findViewById(R.id.key_numTV)).setText(keyNum);
		((TextView) infoView.findViewById(R.id.lock_productTV)).setText(product);
		((TextView) infoView.findViewById(R.id.responsibleTV)).setText(responsible);
		((TextView) infoView.findViewById(R.id.statusTTV)).setText(statusT);
		((TextView) infoView.findViewById(R.id.lock_clientTV)).setText(client);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_data_main);
		SERVER_URL = MyProperUtil.getProperties(this).getProperty("serverUrl");
		Bundle bundle = getIntent().getExtras();
		keyNum = bundle.getString("keyNum");
		product = bundle.getString("product");
		responsible = bundle.getString("responsible");
		statusT = bundle.getString("statusT");
		client = bundle.getString("client");
		lid = bundle.getString("lid");
		listRecord.clear();
		actionbar = getActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		AppData.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();
		SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.data_page);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionbar.setSelectedNavigationItem(position);
			}
		});
		for (int i = 0; i < adapter.getCount(); i++) {
			actionbar.addTab(actionbar.newTab().setText(adapter.getPageTitle(i))
					.setTabListener(this));
		}
		getLockLog();
	}

	/**
	 * 异步获取锁资料及锁记录
	 */
	private void getLockLog() {
		mproDialog = ProgressDialog.show(this, null, "努力加载资料中...", false, true);
		RequestParams params = new RequestParams();
		params.put("lid", lid);
		params.put("time", String.valueOf(new Date().getTime()));
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);
		myClient.post(SERVER_URL + "/lockLog", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
				try {
					JSONObject json = new JSONObject(new String(byteArr));
					if (statusCode == 200 && "1".equals(json.getString("status"))) {
						JSONObject lock = json.getJSONObject("lock");
						keyNum = lock.getString("key_num");
						product = lock.getString("product");
						responsible = lock.getString("responsible");
						statusT = lock.getString("statusT");
						client = lock.getString("client");
						JSONArray logJArr = json.getJSONArray("lockLog");
						listRecord.clear();
						for (int i = 0; i < logJArr.length(); i++) {
							JSONObject temp = logJArr.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("date", temp.getString("date"));
							map.put("statusT", temp.getString("statusT"));
							map.put("category", temp.getString("category"));
							map.put("responsible", temp.getString("responsible"));
							map.put("product", temp.getString("product"));
							map.put("client", temp.getString("client"));
							listRecord.add(map);
						}
						mHandler.sendEmptyMessage(EVENT_SET_DATA);
					} else {
						mHandler.sendEmptyMessage(EVENT_CLOSE_DIALOG);
						Toast.makeText(LockDataActivity.this, "信息获取失败", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(EVENT_CLOSE_DIALOG);
					Toast.makeText(LockDataActivity.this, "信息获取失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, byte[] byteArr, Throwable error) {
				mHandler.sendEmptyMessage(EVENT_CLOSE_DIALOG);
				Toast.makeText(LockDataActivity.this, "信息获取失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 50: AddLockRecordActivity added a record
		if (resultCode == 50) {
			getLockLog();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		AppData.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new DummySectionFragment();
			Bundle args = new Bundle();
			args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.lock_lockinfo).toUpperCase(l);
			case 1:
				return getString(R.string.lock_record).toUpperCase(l);
			}
			return null;
		}
	}

	/** Page 1: the lock's data; page 2: its record with the add button. */
	public static class DummySectionFragment extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView;
			if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {// 锁资料
				rootView = inflater.inflate(R.layout.lock_info_data, container, false);
				infoView = rootView;
				setInfo();
			} else {// 锁记录
				rootView = inflater.inflate(R.layout.lock_record, container, false);
				ListView lv = (ListView) rootView.findViewById(R.id.lock_recordLV);
				adapterRecord = new SimpleAdapter(getActivity(), listRecord,
						R.layout.lock_record_vlist, new String[] { "date", "statusT",
								"category", "responsible", "product", "client" },
						new int[] { R.id.lock_record_dateLine, R.id.lock_recod_statusT,
								R.id.lock_record_category, R.id.lock_reord_responsible,
								R.id.lock_reord_product, R.id.lock_reord_client });
				lv.setAdapter(adapterRecord);
				rootView.findViewById(R.id.lock_record_add_btn).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								Bundle bundle = new Bundle();
								bundle.putString("keyNum", keyNum);
								bundle.putString("statusT", statusT);
								bundle.putString("lid", lid);
								Intent intent = new Intent();
								intent.putExtras(bundle);
								intent.setClass(getActivity(), AddLockRecordActivity.class);
								getActivity().startActivityForResult(intent, 100);
							}
						});
			}
			return rootView;
		}
	}
}
