/*
 * Shows one client's details in five swipeable tabs: client data, company data, service records,
 * software locks and colleagues. onCreate picks the client from the "cid" extra or from AppData,
 * then getDataByAsyn posts to the server's "/clientDetail" endpoint and keeps each part of the
 * JSON reply as raw text in static fields. setDataHandler writes the client and company parts into
 * views that the tab fragments left in static fields, while the record, lock and colleague tabs
 * parse their strings when their fragment view is built. Screens started from the tabs report back
 * through result codes 20 to 23, which onActivityResult turns into a reload or a local list
 * change.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.entity.ClientUser;
import cn.com.talsavio.cld.entity.CompanyEntity;
import cn.com.talsavio.cld.entity.User;
import cn.com.talsavio.cld.util.ComparatorClient;
import cn.com.talsavio.cld.util.MyPhoneNumberUtil;
import cn.com.talsavio.cld.util.MyProperUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the tab bar and the pager and owns the network load. The many static view and data fields
 * are how the static fragment class and the handlers reach this screen's state. Because they are
 * static, only one DataActivity's data lives in them at a time, and a newly started instance
 * overwrites them when it builds its pages and gets its reply.
 */
@SuppressLint("NewApi")
public class DataActivity extends FragmentActivity implements ActionBar.TabListener {
	/**
	 * Value put under "flag" in the Bundle sent to setDataHandler; it is the only flag that
	 * handler acts on.
	 */
	private static final int COMPANYDATA = 0;
	/**
	 * Message what-code that mHandler answers by dismissing the shared progress dialog; other
	 * codes are ignored.
	 */
	private static final int EVENT_CLOSE_DIALOG = 97;
	/**
	 * Adapter over listLog for the records tab; onActivityResult adds to listLog and then notifies
	 * through this adapter so the new row shows.
	 */
	static SimpleAdapter adapterRecord;
	/**
	 * The AppData singleton fetched in onCreate; fragments and handlers use it to hand the current
	 * ClientUser to the screens they start.
	 */
	public static AppData appData;
	static TextView clienNameTv;
	/**
	 * Empty-state view of the records tab, shown when listLog is empty and hidden again when
	 * onActivityResult adds a record.
	 */
	static View clienRecordNo;
	/**
	 * Raw JSON object text of the client from the last reply; getDataByAsyn copies some fields
	 * from it and setDataHandler parses it again for the rest and for the views.
	 */
	private static String clientListStr;
	static TextView client_data_addressTv;
	static TextView client_data_landmarksTv;
	static TextView client_data_rideTv;
	static TextView client_data_statyTv;
	public static Button client_record_add_btn;
	static TextView client_tag1Tv;
	static TextView client_tag2Tv;
	static TextView client_tag3Tv;
	static TextView client_tag4Tv;
	static TextView client_tag5Tv;
	static TextView client_tag6Tv;
	static TextView client_tag7Tv;
	/**
	 * JSON array text of the client's colleagues, parsed by getWorkmateData when the fifth tab is
	 * built.
	 */
	private static String colleague;
	/**
	 * Company fields from the last reply, set by setDataHandler and handed field by field to the
	 * company edit screen.
	 */
	static CompanyEntity companyEntity;
	/**
	 * JSON object text of the company from the last reply; setDataHandler reads it after drawing
	 * the client part.
	 */
	private static String companyList;
	private static Button companyViewMapBtn;
	public static Button company_change_btn;
	public static Button company_edit_btn;
	static TextView companynameTv;
	static TextView data_company_tag1Tv;
	static TextView data_company_tag2Tv;
	static TextView data_company_tag3Tv;
	static TextView data_company_tag4Tv;
	static TextView data_company_tag5Tv;
	static TextView data_company_tag6Tv;
	static TextView data_company_tag7Tv;
	static TextView departmentTv;
	public static Button edit_client_btn;
	static TextView emailTv;
	static TextView faxTv;
	static TextView genderTv;
	static ImageView img1;
	static ImageView img2;
	static ImageView img3;
	static ImageView img4;
	static ImageView img5;
	static ImageView img6;
	static ImageView img7;
	/**
	 * Rows of the records tab. getData builds it and onActivityResult grows it in place, so it
	 * must stay the same list object adapterRecord was created with.
	 */
	static List<Map<String, Object>> listLog;
	/**
	 * JSON array text for the software lock tab, read by getLockData.
	 */
	private static String longleList;
	static ListView lvRecord;
	static LinearLayout mFloatLayout;
	static LinearLayout mFloatLayout2;
	static WindowManager mWindowManager;
	// 对话框
	static ProgressDialog mproDialog;
	/**
	 * Root view of the company tab, saved by the fragment so setDataHandler can find the company
	 * text views; it is null until that page has built its view.
	 */
	private static View myview;
	/**
	 * Root view of the client tab, saved for setDataHandler in the same way and null until that
	 * page exists.
	 */
	private static View myview_client;
	static TextView nicenameTv;
	static TextView officeTv;
	static TextView phoneTv;
	static TextView positionTv;
	static TextView qqTv;
	/**
	 * JSON array text of service records, read by getData for the third tab.
	 */
	private static String serviceLogList;
	/**
	 * JSON array of the user's tag definitions, taken from AppData or from saved state; onCreate
	 * copies each entry's "name" into tagNameArr.
	 */
	private static String tagList;
	static TextView telephoneTv;
	static TextView tooltipTv;
	static WindowManager.LayoutParams wmParams;
	/**
	 * Client being shown. onCreate replaces it with the saved one or AppData's, or with a fresh
	 * object when a "cid" extra is given, and the reply handlers then fill it in.
	 */
	public static ClientUser clientUser = new ClientUser();
	/**
	 * Base address read from the "serverUrl" property in onCreate; endpoint paths such as
	 * "/clientDetail" and "/districtDetail" are appended to it.
	 */
	private static String SERVER_URL = "";
	/**
	 * One HTTP client shared by the activity and its fragments; each request first gives it a
	 * PersistentCookieStore for the current context so stored cookies go out with the post.
	 */
	private static AsyncHttpClient myClient = new AsyncHttpClient();
	/**
	 * Company "local" and address from the last reply. The company map button reads these fields
	 * at click time, so it always uses the most recently loaded values.
	 */
	static String localStr = "";
	static String addressStr = "";
	private static int viewIndex = 0;
	/**
	 * Seven slots for user tag names, filled by entry index from tagList in onCreate.
	 */
	private static String[] tagNameArr = new String[7];
	ActionBar actionbar;
	/**
	 * Client id from the "cid" extra, or the current client's id when the extra is missing or
	 * empty; the company reload in onActivityResult prefers it.
	 */
	private String cid;
	/**
	 * Raw "companyTag" string of the last reply, copied into companyEntity by setDataHandler.
	 */
	String companyTag;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	private Properties properties;

	/**
	 * 关闭对话框
	 */
	public static void closeProgressDialog() {
		// Dismisses the shared dialog; mproDialog starts out null, so some load must have shown a
		// dialog before this runs.
		mproDialog.dismiss();
	}

	/**
	 * Signed-in user from AppData or saved state; its category and username make the title of
	 * records added in onActivityResult.
	 */
	private User user = new User();
	/**
	 * Result codes sent back by the started screens and compared with resultCode in
	 * onActivityResult: 20 reloads client data, 21 adds a record, 22 reloads company data and 23
	 * follows a company change.
	 */
	private final int clientDataCode = 20;
	private final int companyDataCode = 22;
	private final int clientRcordeCode = 21;
	/**
	 * Chooses the dialog text in getDataByAsyn: "-1" for a first load, "companyChange" for the
	 * reload after switching company. onCreate resets it to "-1", and onActivityResult sets it
	 * from the company change screen.
	 */
	private String getCDataProStr = "-1";
	private final int companyChangeCode = 23;

	/**
	 * 异步获取客户及公司资料
	 * 
	 * @param cid
	 */
	private void getDataByAsyn(String cid) {
		// Loads the client, company, records, locks and colleagues in one post. Nothing is
		// returned; success is handed to setDataHandler, failure to mHandler, and only the two
		// values of getCDataProStr checked below open a dialog.
		Log.e("getDataByAsyn", "getDataByAsyn");
		// 第一次从服务取出数据
		if ("-1".equals(getCDataProStr)) {
			// The dialog is indeterminate and cancelable; it stays up until mHandler or
			// setDataHandler dismisses it.
			mproDialog = ProgressDialog.show(DataActivity.this, null,
					"努力加载资料中...", false, true);
		} else if ("companyChange".equals(getCDataProStr)) {
			mproDialog = ProgressDialog.show(DataActivity.this, null,
					"资料更新中...", false, true);
		}
		RequestParams params = new RequestParams();
		params.put("cid", cid);
		// The current time goes with every request as "date", so two posts for the same cid never
		// carry identical parameters.
		params.put("date", new Date().toString());
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);
		myClient.post(SERVER_URL + "/clientDetail", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] header,
							byte[] byteArr, Throwable error) {
						// A transport failure only closes the dialog, so the views keep whatever
						// they showed before.
						Message message = mHandler.obtainMessage(EVENT_CLOSE_DIALOG);
						mHandler.sendMessage(message);

					}
					@Override
					public void onSuccess(int statusCode, Header[] header,
							byte[] byteArr) {
						// Only status 200 is parsed; any other success status closes the dialog
						// and shows the failure toast.
						if (statusCode == 200) {
							try {
								String repsonse = new String(byteArr);
								JSONObject jsonObject = new JSONObject(
										repsonse);
								// Each part is kept as raw JSON text in a static field. getString
								// throws when a key is missing, and the catch below then closes
								// the dialog with a toast, leaving the fields already read
								// updated.
								companyList = jsonObject
										.getString("companyList");
								serviceLogList = jsonObject
										.getString("serviceLogList");
								longleList = jsonObject
										.getString("longleList");
								colleague = jsonObject.getString("colleague");
								clientListStr = jsonObject
										.getString("clientList");
								companyTag = jsonObject
										.getString("companyTag");
								// Only part of the client is copied here; setDataHandler parses
								// clientListStr again to copy the rest and fill the views, so both
								// places must agree on the key names.
								JSONObject tempClient = new JSONObject(
										clientListStr);
								clientUser
										.setClientname(tempClient
												.getString("clientname"));
								clientUser.setNicename(tempClient
										.getString("nicename"));
								clientUser.setGender(tempClient
										.getString("gender"));
								clientUser
										.setMark(tempClient.getString("mark"));
								clientUser.setTelephone(tempClient
										.getString("telephone"));
								clientUser.setPhone(tempClient
										.getString("phone"));
								clientUser.setQq(tempClient.getString("qq"));
								clientUser.setEmail(tempClient
										.getString("email"));
								clientUser
										.setFax(tempClient.getString("fax"));
								clientUser.setCompanyname(tempClient
										.getString("companyname"));
								clientUser.setDepartment(tempClient
										.getString("department"));
								clientUser
										.setCid(tempClient.getString("cid"));
								clientUser
										.setTag(tempClient.getString("tag"));
								clientUser.setTagInfo(tempClient
										.getString("taginfo"));
								// A new Message is built because the flag travels in its data
								// Bundle, not in its what-code; setDataHandler reads it back with
								// getInt.
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putInt("flag", COMPANYDATA);
								message.setData(bundle);
								setDataHandler.sendMessage(message);
							} catch (Exception e) {
								Message message = mHandler
										.obtainMessage(EVENT_CLOSE_DIALOG);
								mHandler.sendMessage(message);
								e.printStackTrace();
								Toast.makeText(DataActivity.this, "信息获取失败",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Message message = mHandler
									.obtainMessage(EVENT_CLOSE_DIALOG);
							mHandler.sendMessage(message);
							Toast.makeText(DataActivity.this, "信息获取失败",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the user, the tag list and the client go into the saved state. The reply strings in
		// static fields are not saved, and onCreate fetches them again after a restore.
		super.onSaveInstanceState(outState);
		outState.putString("tagList", tagList);
		outState.putSerializable("clientUser", clientUser);
		outState.putSerializable("user", user);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up tabs and pager, restores or fetches the user, tags and client, then starts the
		// load. The load comes last because it reads the clientUser and cid chosen here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_main);
		// Resetting to "-1" makes this first load show the loading dialog.
		getCDataProStr = "-1";
		properties = MyProperUtil.getProperties(this);
		// SERVER_URL is static, so every open DataActivity and its fragments use the value read
		// last.
		SERVER_URL = properties.getProperty("serverUrl");
		companyEntity = new CompanyEntity();
		actionbar = getActionBar();
		actionbar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		// Registers this screen with AppData; the lock and colleague clicks later call
		// removeActivity for it before finishing.
		AppData.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();
		// getCount gives five pages, one per tab added in the loop below, so page i matches tab i.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.data_page);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Keeps the tab bar in step with a swipe; onTabSelected does the reverse,
						// so a tap and a swipe end on the same page.
						actionbar.setSelectedNavigationItem(position);
						if (position == 0) {// 客户数据
							// Returning to the client or company page shows its buttons again,
							// which the scroll touch listeners may have hidden, and redraws both
							// pages from the stored reply strings.
							edit_client_btn.setVisibility(View.VISIBLE);
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putInt("flag", COMPANYDATA);
							message.setData(bundle);
							setDataHandler.sendMessage(message);
						}
						if (position == 1) {
							company_change_btn.setVisibility(View.VISIBLE);
							company_edit_btn.setVisibility(View.VISIBLE);
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putInt("flag", COMPANYDATA);
							message.setData(bundle);
							setDataHandler.sendMessage(message);
						}
						// The records page only needs its add button back; its list is kept
						// current by onActivityResult.
						if (position == 2) {
							client_record_add_btn
									.setVisibility(View.VISIBLE);
						}
					}
				});
		// One tab per page, titled by the pager adapter; each tab reports to this activity's
		// TabListener methods.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionbar
					.addTab(actionbar.newTab()
							.setText(mSectionsPagerAdapter.getPageTitle(i))
							.setTabListener(this));
		}
		appData = AppData.getInstance();
		// A restore takes the saved user, tags and client instead of AppData's current values, so
		// the screen reloads the same client.
		if (savedInstanceState != null) {
			user = (User) savedInstanceState.getSerializable("user");
			tagList = savedInstanceState.getString("tagList");
			clientUser = (ClientUser) savedInstanceState
					.getSerializable("clientUser");
		} else {
			// 从APP上下文获得数据
			user = appData.getUser();
			tagList = appData.getTagList();
			clientUser = appData.getClientUser();
		}
		// 转换标签数据
		if (tagList != null && !"".equals(tagList)) {
			// Each entry's "name" goes into tagNameArr at the entry's index, so
			// [{"name":"A"},{"x":1},{"name":"C"}] fills slots 0 and 2 and leaves slot 1 as it was.
			// An eighth entry would index past the seven slots; the catch then shows the failure
			// toast, with the first seven names kept.
			try {
				JSONArray userJsonArray = new JSONArray(tagList);
				for (int i = 0; i < userJsonArray.length(); i++) {
					JSONObject temp = (JSONObject) userJsonArray.get(i);
					if (temp.has("name")) {
						String namet = temp.getString("name");
						tagNameArr[i] = namet;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(DataActivity.this, "设置个人标签失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
		// A "cid" extra takes precedence over the client in AppData.
		cid = getIntent().getStringExtra("cid");
		if (cid != null && !"".equals(cid)) {
			// AppData may hold another client, or none: this one is filled from the reply.
			clientUser = new ClientUser();
			getDataByAsyn(cid);
		} else {
			// Without the extra, the client from AppData or saved state gives the id; joining it
			// with "" turns a null id into the text "null" rather than passing null.
			cid = clientUser.getCid();
			getDataByAsyn(clientUser.getCid() + "");
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// Moves the pager to the tapped tab; onTabUnselected and onTabReselected do nothing, so
		// the pager position is the only state a tab change touches.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	/**
	 * Hands the current client over through AppData before starting AddClientRecordActivity;
	 * onActivityResult handles what it returns by result code.
	 */
	public void addClientRecorde(View view) {
		appData.setClientUser(clientUser);
		Intent intent = new Intent();
		intent.setClass(this, AddClientRecordActivity.class);
		startActivityForResult(intent, 100);
	}

	/**
	 * Gives the pager a new DummySectionFragment for each page it asks for; the fragment picks its
	 * layout from its section number alone.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new DummySectionFragment();
			Bundle args = new Bundle();
			// Section numbers are one-based: page 0 becomes section 1, the client tab, and page 4
			// becomes section 5, the colleagues.
			args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the cases in getPageTitle and the sections handled in onCreateView.
			return 5;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased in the device locale; characters without case are left as
			// they are.
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.client_data).toUpperCase(l);
			case 1:
				return getString(R.string.company_data).toUpperCase(l);
			case 2:
				return getString(R.string.cleint_record).toUpperCase(l);
			case 3:
				return getString(R.string.soft_lock).toUpperCase(l);
			case 4:
				return getString(R.string.workmate).toUpperCase(l);
			}
			// A position outside 0 to 4 gets no title.
			return null;
		}
	}

	/**
	 * One fragment class serves all five tabs. onCreateView picks the layout from
	 * ARG_SECTION_NUMBER and stores views in the activity's static fields, where setDataHandler
	 * and onActivityResult reach them.
	 */
	public static class DummySectionFragment extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";
		private Button btnPhone;
		private Button clientBtnCall;
		private Button viewMapBtn;

		/**
		 * 查找地区资料
		 * 
		 * @param dStr
		 */
		public void districtDetail(String dStr, String cid) {
			// Asks the server for the district behind dStr and opens the map with its city and the
			// client address. The dialog shown here replaces the shared one and is dismissed on
			// every outcome.
			mproDialog = ProgressDialog.show(getActivity(), null, "努力加载资料中...",
					false, true);
			RequestParams params = new RequestParams();
			params.put("dStr", dStr);
			params.put("cid", cid);
			params.put("date", new Date().toString());
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					getActivity());
			myClient.setCookieStore(myCookieStore);
			myClient.post(SERVER_URL + "/districtDetail", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] header,
								byte[] byteArr) {
							if (statusCode == 200) {
								try {
									String repsonse = new String(byteArr);
									JSONObject jsonObject = new JSONObject(
											repsonse);
									// districtList is comma-separated and its second part is taken
									// as the city: "x,y,z" gives "y". A value without a comma has
									// no second part, so the index throws and the catch shows the
									// failure toast instead of the map.
									String districtList = jsonObject
											.getString("districtList");
									String[] Darr = districtList.split(",");
									String cityTemp = Darr[1];
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											BmapActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("city", cityTemp);
									bundle.putString("address",
											clientUser.getAddress());
									intent.putExtras(bundle);
									startActivity(intent);
									// The dialog is dismissed only after startActivity, so it
									// stays up while the map screen is launched.
									if (mproDialog.isShowing())
										mproDialog.dismiss();
								} catch (Exception e) {
									if (mproDialog.isShowing())
										mproDialog.dismiss();
									e.printStackTrace();
									Toast.makeText(getActivity(), "信息获取失败",
											Toast.LENGTH_LONG).show();
								}
							} else {
								if (mproDialog.isShowing())
									mproDialog.dismiss();
								Toast.makeText(getActivity(), "信息获取失败",
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] header,
								byte[] byteArr, Throwable error) {
							if (mproDialog.isShowing())
								mproDialog.dismiss();
							Log.e("获取地区详情失败", error.getMessage());
						}
					});
		}

		ProgressDialog proDialog;
		boolean isFloat2Created = false;

		/**
		 * Only the "client_data" tag wires anything: the map and call buttons of the client tab.
		 * The company tab passes "company_data", which matches nothing here; its map button is
		 * wired later by setDataHandler.
		 */
		public void initialView(String tag, View view) {
			if ("client_data".equals(tag)) {
				viewMapBtn = (Button) view
						.findViewById(R.id.viewMapBtn);
				viewMapBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// With a "local" value, the city is its second comma-separated part (its
						// only part when it has no comma) and the map opens at once. Otherwise the
						// district is looked up on the server first.
						if (clientUser.getLocal() != null
								&& !"".equals(clientUser.getLocal())) {// 客户资料
																		// 直接查看地图
							mproDialog = ProgressDialog.show(getActivity(),
									null, "努力加载资料中...", false, true);
							String localTemp = clientUser.getLocal();
							String[] Darr = localTemp.split(",");
							String cityTemp = Darr.length > 1 ? Darr[1] : Darr[0];
							Intent intent = new Intent();
							intent.setClass(getActivity(), BmapActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("city", cityTemp);
							bundle.putString("address",
									clientUser.getAddress());
							intent.putExtras(bundle);
							if (mproDialog.isShowing())
								mproDialog.dismiss();
							startActivity(intent);
						} else {// 公司地区 然后在查找地图
							districtDetail(clientUser.getDistrict(),
									clientUser.getCid());
						}
					}
				});
				// The call button reads the client's numbers at click time, so it dials whatever
				// the last reply put into clientUser.
				clientBtnCall = (Button) view.findViewById(R.id.client_btn_call);
				clientBtnCall.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both numbers are joined with ";" plus a trailing ";": a telephone T and
						// a phone P give "T;P;". MyPhoneNumberUtil.parse returns the numbers it
						// accepts from that text.
						String phoenNumber = clientUser.getTelephone() + ";"
								+ clientUser.getPhone() + ";";
						List<String> phoneList = MyPhoneNumberUtil
								.parse(phoenNumber);
						// No usable number shows a toast, one number is dialled at once, and two
						// or more open a single-choice list.
						if (phoneList.size() == 0) {
							Toast.makeText(getActivity(), "没有有效电话",
									Toast.LENGTH_LONG).show();
						} else if (phoneList.size() == 1) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.CALL");
							intent.setData(Uri.parse("tel:" + phoneList.get(0)));
							startActivity(intent);
						} else {// 电话号码大于1
							List<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
							for (int i = 0; i < phoneList.size(); i++) {
								Map<String, String> mymap = new HashMap<String, String>();
								mymap.put("phone", phoneList.get(i));
								mylist.add(mymap);
							}
							SimpleAdapter simpleAdapter = new SimpleAdapter(
									getActivity(), mylist,
									R.layout.call_vlist, new String[] { "phone" },
									new int[] { R.id.phoneTV });
							// The array keeps phoneList's order, which is also the order of the
							// dialog rows, so the chosen row index picks its number; it is final
							// so the listener can capture it.
							final String[] phoneArr = new String[phoneList
									.size()];
							for (int i = 0; i < phoneArr.length; i++) {
								phoneArr[i] = phoneList.get(i);
							}
							final String[] phoneArrF = Arrays.copyOf(phoneArr,
									phoneArr.length);
							new AlertDialog.Builder(getActivity())
									.setSingleChoiceItems(simpleAdapter, -1,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													String phoneN = phoneArrF[which];
													// The chosen number goes through parseZhuan before
													// dialling; the single-number path above dials
													// without that step.
													phoneN = MyPhoneNumberUtil
															.parseZhuan(phoneN);
													Intent intent = new Intent();
													intent.setAction("android.intent.action.CALL");
													intent.setData(Uri
															.parse("tel:"
																	+ phoneN));
													startActivity(intent);
												}
											}).show();
						}
					}
				});
			}
		}

		/**
		 * Turns serviceLogList into rows for the records list. Status "1", "2" and "3" pick the
		 * airplane, phone and post icons; any other status puts no "img". The title is category
		 * and staffname run together, e.g. "A" and "B" give "AB". When the string is null or an
		 * entry lacks a key, the rows built up to that point are returned.
		 */
		private List<Map<String, Object>> getData() {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			try {
				JSONArray serviceLogJArr = new JSONArray(serviceLogList);
				for (int i = 0; i < serviceLogJArr.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject temp = (JSONObject) serviceLogJArr.get(i);
					String category = temp.getString("category");
					String status = temp.getString("status");
					if ("1".equals(status)) {
						map.put("img", R.drawable.airplane);
					} else if ("2".equals(status)) {
						map.put("img", R.drawable.phone);
					} else if ("3".equals(status)) {
						map.put("img", R.drawable.post2);
					}
					String mark = temp.getString("mark");
					map.put("info", mark);
					String staffname = temp.getString("staffname");
					map.put("title", category + staffname);
					String date = temp.getString("date");
					map.put("date", date);
					list.add(map);
				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		/**
		 * Turns longleList into rows for the lock tab, copying each entry's fields under the same
		 * keys. A non-empty alloted_time gets a fixed label put in front of it. As in getData, a
		 * parse error returns the rows made so far.
		 */
		private List<Map<String, Object>> getLockData() {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			try {
				JSONArray longleJArr = new JSONArray(longleList);
				for (int i = 0; i < longleJArr.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject temp = (JSONObject) longleJArr.get(i);
					String key_num = temp.getString("key_num");
					String product = temp.getString("product");
					String statusT = temp.getString("statusT");
					String alloted_time = temp.getString("alloted_time");
					String responsible = temp.getString("responsible");
					String client = temp.getString("client");
					String lid = temp.getString("lid");
					String clientid = temp.getString("clientid");
					if (!"".equals(alloted_time) && alloted_time != null) {
						alloted_time = "限期:" + alloted_time;
					}
					map.put("key_num", key_num);
					map.put("product", product);
					map.put("statusT", statusT);
					map.put("alloted_time", alloted_time);
					map.put("responsible", responsible);
					map.put("client", client);
					map.put("clientid", clientid);
					map.put("lid", lid);
					list.add(map);
				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		private final int SERVICELOGDATA = 1;
		/**
		 * Rows of the colleague tab; MyAdapter reads this field directly for its count and rows,
		 * so it must be set before the adapter is attached.
		 */
		List<Map<String, Object>> listWorkmate = new ArrayList<Map<String, Object>>();

		/**
		 * Turns colleague into one map per colleague with the keys MyAdapter and its name click
		 * need. departmentP joins department and position: "Sales" and "Lead" give "Sales(Lead)",
		 * and an empty position gives just "Sales". The entry's "tooltipList" is stored under
		 * "tag". Rows built before a parse error are kept and still sorted with ComparatorClient.
		 */
		private List<Map<String, Object>> getWorkmateData() {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			try {
				Log.e("colleague", colleague + "~");
				JSONArray colleagueJArr = new JSONArray(colleague);
				for (int i = 0; i < colleagueJArr.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject temp = (JSONObject) colleagueJArr.get(i);
					String clientName = temp.getString("clientname");
					String telephone = temp.getString("telephone");
					String phone = temp.getString("phone");
					String department = temp.getString("department");
					String position = temp.getString("position");
					String nicename = temp.getString("nicename");
					map.put("nicename", nicename);
					String gender = temp.getString("gender");
					map.put("gender", gender);
					String mark = temp.getString("mark");
					map.put("mark", mark);
					String qq = temp.getString("qq");
					map.put("qq", qq);
					String email = temp.getString("email");
					map.put("email", email);
					String fax = temp.getString("fax");
					map.put("fax", fax);
					String companyname = temp.getString("companyname");
					map.put("companyname", companyname);
					String priority = temp.getString("priority");
					map.put("priority", priority);
					map.put("department", department);
					map.put("position", position);
					String cid = temp.getString("cid");
					map.put("cid", cid);
					map.put("clientName", clientName);
					map.put("telephone", telephone);
					map.put("phone", phone);
					String taginfo = temp.getString("taginfo");
					map.put("taginfo", taginfo);
					String tag = temp.getString("tooltipList");
					map.put("tag", tag);
					if (!"".equals(position)) {
						map.put("departmentP", department + "(" + position
								+ ")");
					} else {
						map.put("departmentP", department + position);
					}
					list.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 排序
			ComparatorClient comparator = new ComparatorClient();
			Collections.sort(list, comparator);
			return list;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Builds one of five layouts by section number 1 to 5; any other number gets a
			// placeholder showing the number. Sections 1 and 2 only bind views that setDataHandler
			// fills later, while sections 3 to 5 parse their reply strings now, so a page built
			// before the reply arrives shows its empty message.
			View rootView;
			int tabNumber = getArguments().getInt(ARG_SECTION_NUMBER);
			if (tabNumber == 1) {
				Log.e("tabNumber", tabNumber + "");
				rootView = inflater.inflate(R.layout.client_data, container,
						false);
				// Saved in a static field so setDataHandler can find the client views; a rebuilt
				// page replaces it.
				myview_client = rootView;
				edit_client_btn = (Button) rootView
						.findViewById(R.id.edit_client_btn);
				client_tag1Tv = (TextView) rootView
						.findViewById(R.id.client_tag1);
				client_tag2Tv = (TextView) rootView
						.findViewById(R.id.client_tag2);
				client_tag3Tv = (TextView) rootView
						.findViewById(R.id.client_tag3);
				client_tag4Tv = (TextView) rootView
						.findViewById(R.id.client_tag4);
				client_tag5Tv = (TextView) rootView
						.findViewById(R.id.client_tag5);
				client_tag6Tv = (TextView) rootView
						.findViewById(R.id.client_tag6);
				client_tag7Tv = (TextView) rootView
						.findViewById(R.id.client_tag7);
				img1 = (ImageView) rootView.findViewById(R.id.client_teamtag1);
				img2 = (ImageView) rootView.findViewById(R.id.client_teamtag2);
				img3 = (ImageView) rootView.findViewById(R.id.client_teamtag3);
				img4 = (ImageView) rootView.findViewById(R.id.client_teamtag4);
				img5 = (ImageView) rootView.findViewById(R.id.client_teamtag5);
				img6 = (ImageView) rootView.findViewById(R.id.client_teamtag6);
				img7 = (ImageView) rootView.findViewById(R.id.client_teamtag7);
				View client_data_scroll = rootView
						.findViewById(R.id.client_data_scroll);
				edit_client_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						appData.setClientUser(clientUser);
						Log.e("clientUser.getDistrict", clientUser
								.getDistrict() + "~~");
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								ClientDataEditActivity.class);
						// Started from the fragment; DataActivity's onActivityResult still sees
						// the returned result code and handles it before calling super.
						startActivityForResult(intent, 100);
					}
				});
				// While a finger is down on the scroll view the edit button is hidden, and it
				// comes back on lift. Returning false leaves the touch to the view, so scrolling
				// works as usual.
				client_data_scroll
						.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View view,
									MotionEvent motionEvent) {
								switch (motionEvent.getAction()) {
								case MotionEvent.ACTION_DOWN:
									edit_client_btn.setVisibility(View.GONE);
									break;
								case MotionEvent.ACTION_UP:
									edit_client_btn.setVisibility(View.VISIBLE);
									break;
								}
								return false;
							}
						});
				initialView("client_data", rootView);
			} else if (tabNumber == 2) {// 公司数据
				Log.e("tabNumber", tabNumber + "");
				rootView = inflater.inflate(R.layout.company_data, container,
						false);
				company_change_btn = (Button) rootView
						.findViewById(R.id.company_change_btn);
				company_edit_btn = (Button) rootView
						.findViewById(R.id.company_edit_btn);
				data_company_tag1Tv = (TextView) rootView
						.findViewById(R.id.data_company_tag1Tv);
				data_company_tag2Tv = (TextView) rootView
						.findViewById(R.id.data_company_tag2Tv);
				data_company_tag3Tv = (TextView) rootView
						.findViewById(R.id.data_company_tag3Tv);
				data_company_tag4Tv = (TextView) rootView
						.findViewById(R.id.data_company_tag4Tv);
				data_company_tag5Tv = (TextView) rootView
						.findViewById(R.id.data_company_tag5Tv);
				data_company_tag6Tv = (TextView) rootView
						.findViewById(R.id.data_company_tag6Tv);
				data_company_tag7Tv = (TextView) rootView
						.findViewById(R.id.data_company_tag7Tv);
				View compamy_data_scroll = rootView
						.findViewById(R.id.compamy_data_scroll);
				// 切换公司按钮
				company_change_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// CompanyChangeActivity gets the client through AppData; its result code
						// 23 and "getClientDataStr" extra come back to onActivityResult.
						appData.setClientUser(clientUser);
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								CompanyChangeActivity.class);
						startActivityForResult(intent, 100);
					}
				});
				// 编辑公司按钮
				company_edit_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The edit screen receives every company field as extras from
						// companyEntity, as last set by setDataHandler; a null companyEntity sends
						// an empty Bundle.
						Bundle bundletemp = new Bundle();
						if (companyEntity != null) {
							bundletemp.putString("cid", companyEntity.getCid());
							bundletemp.putString("companyname",
									companyEntity.getCompanyname());
							bundletemp.putString("local",
									companyEntity.getLocal());
							bundletemp.putString("address",
									companyEntity.getAddress());
							bundletemp.putString("ride",
									companyEntity.getRide());
							bundletemp.putString("landmarks",
									companyEntity.getLandmarks());
							bundletemp.putString("stay",
									companyEntity.getStay());
							bundletemp.putString("clientCount",
									companyEntity.getClientCount());

							bundletemp.putString("district",
									companyEntity.getDistrict());
							bundletemp.putString("tagInfo",
									companyEntity.getTagInfo());
							bundletemp.putString("companyTag",
									companyEntity.getCompanyTag());
						}
						Intent intent = new Intent();
						intent.putExtras(bundletemp);
						intent.setClass(getActivity(),
								CompanyDataEditActivity.class);
						startActivityForResult(intent, 100);
					}
				});
				// Hides both company buttons while a finger is down on the scroll view and shows
				// them again on lift, leaving scrolling to the view.
				compamy_data_scroll
						.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View view,
									MotionEvent motionEvent) {
								switch (motionEvent.getAction()) {
								case MotionEvent.ACTION_DOWN:
									company_change_btn.setVisibility(View.GONE);
									company_edit_btn.setVisibility(View.GONE);
									break;
								case MotionEvent.ACTION_UP:
									company_change_btn
											.setVisibility(View.VISIBLE);
									company_edit_btn
											.setVisibility(View.VISIBLE);
									break;
								}
								return false;
							}
						});
				// Saved in a static field so setDataHandler can find the company views and the
				// company map button.
				myview = rootView;
				initialView("company_data", rootView);
			} else if (tabNumber == 3) {// 客户记录
				Log.e("tabNumber", tabNumber + "");
				rootView = inflater.inflate(R.layout.client_record, container,
						false);
				client_record_add_btn = (Button) rootView
						.findViewById(R.id.client_record_add_btn);
				lvRecord = (ListView) rootView
						.findViewById(R.id.record_listview);
				// Same hand-over as addClientRecorde, wired here to the button inside the records
				// page.
				client_record_add_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						appData.setClientUser(clientUser);
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								AddClientRecordActivity.class);
						startActivityForResult(intent, 100);
					}
				});
				// Hides the add button while the list is dragged or flinging and shows it when
				// scrolling stops.
				lvRecord.setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						case OnScrollListener.SCROLL_STATE_IDLE:
							client_record_add_btn.setVisibility(View.VISIBLE);
							break;
						case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							client_record_add_btn.setVisibility(View.GONE);
							break;
						case OnScrollListener.SCROLL_STATE_FLING:
							client_record_add_btn.setVisibility(View.GONE);
							break;
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});
				// listLog is static and is the list adapterRecord wraps, so onActivityResult can
				// add to it later; getData's list replaces the empty one made just above.
				listLog = new ArrayList<Map<String, Object>>();
				listLog = getData();
				clienRecordNo = rootView.findViewById(R.id.client_record_no);
				// An empty list hides the ListView and shows the empty message instead.
				if (listLog.size() < 1) {
					lvRecord.setVisibility(View.GONE);
					clienRecordNo.setVisibility(View.VISIBLE);
				}
				adapterRecord = new SimpleAdapter(getActivity(), listLog,
						R.layout.client_record_vlist, new String[] { "title",
								"info", "img", "date" }, new int[] {
								R.id.record_title, R.id.record_info,
								R.id.record_img, R.id.record_date });
				lvRecord.setAdapter(adapterRecord);
			} else if (tabNumber == 4) {// 软件借用
				Log.e("tabNumber", tabNumber + "");
				rootView = inflater
						.inflate(R.layout.soft_lock, container, false);
				ListView lv = (ListView) rootView
						.findViewById(R.id.soft_lock_listview);
				// Opens the lock's detail screen with the row's fields, sending "key_num" as
				// "keyNum". This screen is removed from AppData and finished before the new one
				// starts, so Back does not return here.
				lv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						proDialog = ProgressDialog.show(getActivity(), null,
								"努力查找他的资料中...", false, true);
						ListView lView = (ListView) parent;
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) lView
								.getItemAtPosition(position);
						Bundle bundle = new Bundle();
						bundle.putString("keyNum", map.get("key_num")
								.toString());
						bundle.putString("product", map.get("product")
								.toString());

						bundle.putString("responsible",
								map.get("responsible").toString());
						bundle.putString("statusT", map.get("statusT")
								.toString());
						bundle.putString("client", map.get("client")
								.toString());
						bundle.putString("lid", map.get("lid").toString());
						bundle.putString("clientid", map.get("clientid")
								.toString());
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(getActivity(), LockDataActivity.class);
						AppData.getInstance().removeActivity(getActivity());
						if (proDialog.isShowing())
							proDialog.dismiss();
						getActivity().finish();
						startActivity(intent);
					}
				});
				// Built from longleList now; an empty result hides the list and shows the empty
				// message.
				List<Map<String, Object>> listLock = new ArrayList<Map<String, Object>>();
				listLock = getLockData();
				View sofeLockNo = rootView.findViewById(R.id.sofe_lock_no);
				if (listLock.size() < 1) {
					lv.setVisibility(View.GONE);
					sofeLockNo.setVisibility(View.VISIBLE);
				}
				SimpleAdapter adapter = new SimpleAdapter(getActivity(),
						listLock, R.layout.soft_lock_vlist, new String[] {
								"key_num", "product", "statusT", "alloted_time" },
						new int[] { R.id.lock_numer, R.id.lock_name,
								R.id.lock_status, R.id.lock_date });
				lv.setAdapter(adapter);
			} else if (tabNumber == 5) {// 同事
				Log.e("tabNumber", tabNumber + "");
				rootView = inflater
						.inflate(R.layout.workmate, container, false);
				ListView lv = (ListView) rootView
						.findViewById(R.id.workmate_listview);

				// listWorkmate is set before MyAdapter is created, since the adapter reads this
				// field for its count and rows.
				listWorkmate = new ArrayList<Map<String, Object>>();
				listWorkmate = getWorkmateData();
				View workmateNo = rootView.findViewById(R.id.workmate_no);
				if (listWorkmate.size() < 1) {
					lv.setVisibility(View.GONE);
					workmateNo.setVisibility(View.VISIBLE);
				}
				MyAdapter adapter = new MyAdapter(getActivity());
				lv.setAdapter(adapter);
			} else {
				// Fallback for a section number outside 1 to 5: the placeholder layout shows that
				// number.
				rootView = inflater.inflate(R.layout.fragment_main_dummy,
						container, false);
				TextView dummyTextView = (TextView) rootView
						.findViewById(R.id.section_label);
				dummyTextView.setText(Integer.toString(getArguments().getInt(
						ARG_SECTION_NUMBER)));
			}
			return rootView;
		}

		/**
		 * Colleague list adapter over listWorkmate, reusing row views through ViewHolder. getItem
		 * returns null, so rows are read from listWorkmate by position rather than through the
		 * list view.
		 */
		public class MyAdapter extends BaseAdapter {
			private LayoutInflater mInflater;

			public MyAdapter(Context context) {
				this.mInflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				return listWorkmate.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// The position is copied into a final local so the listeners, attached anew on
				// each bind, act on the row now shown even when the view is reused.
				final int weizhi = position;
				// A new row view is inflated only when there is none to reuse; its views are found
				// once and kept in the tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.workmate_vlist,
							null);
					holder.workmate_nameTV = (TextView) convertView
							.findViewById(R.id.workmate_name);
					holder.workmate_telephoneTV = (TextView) convertView
							.findViewById(R.id.workmate_telephone);
					holder.workmate_departmentTV = (TextView) convertView
							.findViewById(R.id.workmate_department);
					holder.workmate_phoneTV = (TextView) convertView
							.findViewById(R.id.workmate_phone);
					holder.phoneBtn = (Button) convertView
							.findViewById(R.id.workmate_btn_phone);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.workmate_nameTV.setText((String) listWorkmate.get(
						position).get("clientName"));
				holder.workmate_telephoneTV.setText((String) listWorkmate.get(
						position).get("telephone"));
				holder.workmate_departmentTV.setText((String) listWorkmate.get(
						position).get("departmentP"));
				holder.workmate_phoneTV.setText((String) listWorkmate.get(
						position).get("phone"));
				// Makes a new ClientUser from the row, puts it into AppData and starts a new
				// DataActivity without a "cid" extra, so the new screen takes this client from
				// AppData and loads it by its cid.
				holder.workmate_nameTV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						proDialog = ProgressDialog.show(getActivity(), null,
								"努力查找他的资料中...", false, true);
						Map<String, Object> map = listWorkmate.get(weizhi);
						// 设置到AppData
						ClientUser clientUser = new ClientUser();
						clientUser.setClientname(map.get("clientName")
								.toString());
						clientUser
								.setNicename(map.get("nicename").toString());
						clientUser.setGender(map.get("gender").toString());
						clientUser.setMark(map.get("mark").toString());
						clientUser.setTelephone(map.get("telephone")
								.toString());
						clientUser.setPhone(map.get("phone").toString());
						clientUser.setQq(map.get("qq").toString());
						clientUser.setEmail(map.get("email").toString());
						clientUser.setFax(map.get("fax").toString());
						clientUser.setCompanyname(map.get("companyname")
								.toString());
						clientUser.setDepartment(map.get("department")
								.toString());
						clientUser.setCid(map.get("cid").toString());
						clientUser.setTag(map.get("tag").toString());
						clientUser
								.setTagInfo(map.get("taginfo").toString());

						appData.setClientUser(clientUser);
						Intent intent = new Intent();
						intent.setClass(getActivity(), DataActivity.class);
						// The colleague's screen takes over the static fields, so this screen is
						// taken out of AppData and finished, as for a lock, and Back does not
						// return to it.
						AppData.getInstance().removeActivity(getActivity());
						if (proDialog.isShowing())
							proDialog.dismiss();
						getActivity().finish();
						startActivity(intent);
					}
				});
				// Same dialling rules as the client tab: no number gives a toast, one is dialled,
				// several open a choice list whose pick passes through parseZhuan.
				holder.phoneBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Map<String, Object> map = listWorkmate.get(weizhi);
						String phoenNumber = map.get("telephone").toString()
								+ ";" + map.get("phone").toString() + ";";
						List<String> phoneList = MyPhoneNumberUtil
								.parse(phoenNumber);
						if (phoneList.size() == 0) {
							Toast.makeText(getActivity(), "没有有效电话",
									Toast.LENGTH_LONG).show();
						} else if (phoneList.size() == 1) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.CALL");
							intent.setData(Uri.parse("tel:" + phoneList.get(0)));
							startActivity(intent);
						} else {// 电话号码大于1
							List<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
							for (int i = 0; i < phoneList.size(); i++) {
								Map<String, String> mymap = new HashMap<String, String>();
								mymap.put("phone", phoneList.get(i));
								mylist.add(mymap);
							}
							SimpleAdapter simpleAdapter = new SimpleAdapter(
									getActivity(), mylist,
									R.layout.call_vlist, new String[] { "phone" },
									new int[] { R.id.phoneTV });
							final String[] phoneArr = new String[phoneList
									.size()];
							for (int i = 0; i < phoneArr.length; i++) {
								phoneArr[i] = phoneList.get(i);
							}
							final String[] phoneArrF = Arrays.copyOf(phoneArr,
									phoneArr.length);
							new AlertDialog.Builder(getActivity())
									.setSingleChoiceItems(simpleAdapter, -1,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													String phoneN = phoneArrF[which];
													phoneN = MyPhoneNumberUtil
															.parseZhuan(phoneN);
													Intent intent = new Intent();
													intent.setAction("android.intent.action.CALL");
													intent.setData(Uri
															.parse("tel:"
																	+ phoneN));
													startActivity(intent);
												}
											}).show();
						}
					}
				});
				return convertView;
			}
		}

		/**
		 * Row views found once per inflated row and kept in the row's tag, so later binds skip
		 * findViewById.
		 */
		public final class ViewHolder {
			public TextView workmate_nameTV;
			public TextView workmate_telephoneTV;
			public TextView workmate_departmentTV;
			public TextView workmate_phoneTV;
			public Button phoneBtn;
		}

	}

	/**
	 * Lets the network callbacks close the shared dialog by sending EVENT_CLOSE_DIALOG, the only
	 * code it handles.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {// 处理非UI主线程通过sendMessage或postMessage发送过来的消息
			switch (msg.what) {
			case EVENT_CLOSE_DIALOG:
				closeProgressDialog();
				break;
			}
		}
	};
	/**
	 * Draws the client and company tabs from clientListStr and companyList. It needs myview_client
	 * and myview, set when the first two pages build their views; if either is still null or a
	 * required key is missing, the outer catch dismisses the dialog and stops. The page listener
	 * sends it again when page 0 or 1 is selected, redrawing from the same strings.
	 */
	@SuppressLint("HandlerLeak")
	Handler setDataHandler = new Handler() {
		public void handleMessage(Message msg) {// 处理非UI主线程通过sendMessage或postMessage发送过来的消息
			// getInt gives 0 for a missing key, which equals COMPANYDATA, so a message without a
			// flag also redraws; any other flag does nothing.
			int flag = msg.getData().getInt("flag");
			try {
				if (flag == COMPANYDATA) {
					JSONObject tempClient = new JSONObject(clientListStr);
					String taginfo_client = "";
					// taginfo, tooltipList and tag may be JSON null; they are copied only when
					// present, otherwise staying "" locally and unchanged in clientUser. Every
					// other client key is required.
					if (!tempClient.isNull("taginfo")) {
						taginfo_client = tempClient.getString("taginfo");
						clientUser.setTagInfo(taginfo_client);
					}
					String clientname_client = tempClient
							.getString("clientname");
					clientUser.setClientname(clientname_client);
					String ride_client = tempClient.getString("ride");
					clientUser.setRide(ride_client);
					String position_client = tempClient.getString("position");
					clientUser.setPosition(position_client);
					String phone_client = tempClient.getString("phone");
					clientUser.setPhone(phone_client);
					String tooltipList_client = "";
					if (!tempClient.isNull("tooltipList")) {
						tooltipList_client = tempClient
								.getString("tooltipList");
						clientUser.setTooltipList(tooltipList_client);
					}
					String tag_client = "";
					if (!tempClient.isNull("tag")) {
						tag_client = tempClient.getString("tag");
						clientUser.setTag(tag_client);
					}
					String stay_client = tempClient.getString("stay");
					clientUser.setStay(stay_client);
					String district = tempClient.getString("district");
					clientUser.setDistrict(district);
					String fax_client = tempClient.getString("fax");
					clientUser.setFax(fax_client);
					String mark_client = tempClient.getString("mark");
					clientUser.setMark(mark_client);
					String nicename_client = tempClient.getString("nicename");
					clientUser.setNicename(nicename_client);
					String companyname_client = tempClient
							.getString("companyname");
					clientUser.setCompanyname(companyname_client);
					tempClient.getString("cid");
					String landmarks_client = tempClient
							.getString("landmarks");
					clientUser.setLandmarks(landmarks_client);
					String address_client = tempClient.getString("address");
					clientUser.setAddress(address_client);
					String email_client = tempClient.getString("email");
					clientUser.setEmail(email_client);
					String local_client = tempClient.getString("local");
					clientUser.setLocal(local_client);
					String gender_client = tempClient.getString("gender");
					clientUser.setGender(gender_client);
					String telephone_client = tempClient
							.getString("telephone");
					clientUser.setTelephone(telephone_client);
					String qq_client = tempClient.getString("qq");
					clientUser.setQq(qq_client);
					String department_client = tempClient
							.getString("department");
					clientUser.setDepartment(department_client);
					String office_client = tempClient.getString("office");
					clientUser.setOffice(office_client);
					// Views are looked up on every run so they belong to the client page built
					// most recently.
					clienNameTv = (TextView) myview_client
							.findViewById(R.id.clienName);
					clienNameTv.setText(clientname_client);
					nicenameTv = (TextView) myview_client
							.findViewById(R.id.nicename);
					nicenameTv.setText(nicename_client);
					genderTv = (TextView) myview_client
							.findViewById(R.id.gender);
					genderTv.setText(gender_client);
					tooltipTv = (TextView) myview_client
							.findViewById(R.id.tooltip);
					tooltipTv.setText(mark_client);
					telephoneTv = (TextView) myview_client
							.findViewById(R.id.telephone);
					telephoneTv.setText(telephone_client);
					phoneTv = (TextView) myview_client.findViewById(R.id.phone);
					phoneTv.setText(phone_client);
					qqTv = (TextView) myview_client.findViewById(R.id.qq);
					qqTv.setText(qq_client);
					emailTv = (TextView) myview_client.findViewById(R.id.email);
					emailTv.setText(email_client);
					faxTv = (TextView) myview_client.findViewById(R.id.fax);
					faxTv.setText(fax_client);
					companynameTv = (TextView) myview_client
							.findViewById(R.id.companyname);
					companynameTv.setText(companyname_client);
					departmentTv = (TextView) myview_client
							.findViewById(R.id.department);
					departmentTv.setText(department_client);
					positionTv = (TextView) myview_client
							.findViewById(R.id.client_position);
					positionTv.setText(position_client);
					officeTv = (TextView) myview_client
							.findViewById(R.id.client_office);
					officeTv.setText(office_client);

					client_data_addressTv = (TextView) myview_client
							.findViewById(R.id.client_data_address);
					client_data_addressTv.setText(address_client);
					client_data_rideTv = (TextView) myview_client
							.findViewById(R.id.client_data_ride);
					client_data_rideTv.setText(ride_client);
					client_data_landmarksTv = (TextView) myview_client
							.findViewById(R.id.client_data_landmarks);
					client_data_landmarksTv.setText(landmarks_client);
					client_data_statyTv = (TextView) myview_client
							.findViewById(R.id.client_data_stay);
					client_data_statyTv.setText(stay_client);
					TextView clien_data_localTv = (TextView) myview_client
							.findViewById(R.id.clien_data_local);
					View client_data_local_layoutL = myview_client
							.findViewById(R.id.client_data_local_layout);
					// An empty "local" hides its whole row; the else branch only sets the text and
					// does not change the row's visibility.
					if (local_client == null || "".equals(local_client)) {
						client_data_local_layoutL.setVisibility(View.GONE);
					} else {
						clien_data_localTv.setText(local_client);
					}
					// 客户标签
					try {
						// colorid 1 to 7 picks one of the seven tag views and other ids are
						// skipped. This only ever shows views, so onActivityResult hides them all
						// before a reload. An unparsable taginfo, such as "", jumps to this catch
						// and skips the team marks too, but the company part below still runs.
						String tagInfo = taginfo_client;
						Log.e("tagInfo", tagInfo + "~~~~");
						JSONArray tagArr = new JSONArray(tagInfo);
						for (int i = 0; i < tagArr.length(); i++) {
							JSONObject temp = (JSONObject) tagArr.get(i);
							String tagname = temp.getString("name");
							int colorId = temp.getInt("colorid");
							switch (colorId) {
							case 1:
								client_tag1Tv.setText(tagname);
								client_tag1Tv.setVisibility(View.VISIBLE);
								break;
							case 2:
								client_tag2Tv.setText(tagname);
								client_tag2Tv.setVisibility(View.VISIBLE);
								break;
							case 3:
								client_tag3Tv.setText(tagname);
								client_tag3Tv.setVisibility(View.VISIBLE);
								break;
							case 4:
								client_tag4Tv.setText(tagname);
								client_tag4Tv.setVisibility(View.VISIBLE);
								break;
							case 5:
								client_tag5Tv.setText(tagname);
								client_tag5Tv.setVisibility(View.VISIBLE);
								break;
							case 6:
								client_tag6Tv.setText(tagname);
								client_tag6Tv.setVisibility(View.VISIBLE);
								break;
							case 7:
								client_tag7Tv.setText(tagname);
								client_tag7Tv.setVisibility(View.VISIBLE);
								break;
							}
						}
						// 团队标记
						String teamtag = tooltipList_client;
						// tooltipList is a JSON array of letters, "L" through "R" mapping in order
						// to img1 through img7; ["M","R"] shows img2 and img7 and leaves the
						// others as they were.
						if (teamtag != null && !"".equals(teamtag)) {
							JSONArray ttagArr = new JSONArray(teamtag);
							for (int i = 0; i < ttagArr.length(); i++) {
								String tempStr = ttagArr.getString(i)
										.toString();
								if ("L".equals(tempStr)) {
									img1.setVisibility(View.VISIBLE);
								} else if ("M".equals(tempStr)) {
									img2.setVisibility(View.VISIBLE);
								} else if ("N".equals(tempStr)) {
									img3.setVisibility(View.VISIBLE);
								} else if ("O".equals(tempStr)) {
									img4.setVisibility(View.VISIBLE);
								} else if ("P".equals(tempStr)) {
									img5.setVisibility(View.VISIBLE);
								} else if ("Q".equals(tempStr)) {
									img6.setVisibility(View.VISIBLE);
								} else if ("R".equals(tempStr)) {
									img7.setVisibility(View.VISIBLE);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 公司信息
					JSONObject jsonObject = new JSONObject(companyList);
					// All company keys here are required; a missing one lands in the outer catch
					// after the client tab has already been drawn.
					String companynameStr = jsonObject.getString("companyname");
					localStr = jsonObject.getString("local");
					addressStr = jsonObject.getString("address");
					String cidStr = jsonObject.getString("cid");
					String rideStr = jsonObject.getString("ride");
					String landmarksStr = jsonObject.getString("landmarks");
					String stayStr = jsonObject.getString("stay");
					String clientCountStr = jsonObject
							.getString("clientCount");
					String districtStr = jsonObject.getString("district");
					String tagInfo_company = jsonObject.getString("taginfo");
					// Company tags are drawn first; setCompanyTag has its own catch, so bad tag
					// JSON does not stop the text fields.
					setCompanyTag(tagInfo_company);

					TextView companyname = (TextView) myview
							.findViewById(R.id.companyname);
					TextView local = (TextView) myview
							.findViewById(R.id.local);
					TextView address = (TextView) myview
							.findViewById(R.id.address);
					TextView ride = (TextView) myview.findViewById(R.id.ride);
					// Lets the ride text scroll inside its own view.
					ride.setMovementMethod(ScrollingMovementMethod
							.getInstance());
					TextView landmarks = (TextView) myview
							.findViewById(R.id.landmarks);
					TextView stay = (TextView) myview.findViewById(R.id.stay);
					TextView clientCount = (TextView) myview
							.findViewById(R.id.clientCount);
					companyname.setText(companynameStr);
					local.setText(localStr);
					address.setText(addressStr);
					ride.setText(rideStr);
					landmarks.setText(landmarksStr);
					stay.setText(stayStr);
					clientCount.setText(clientCountStr);

					// companyEntity is what the company edit button hands on, so it is refreshed
					// on each draw.
					companyEntity.setLocal(localStr);
					companyEntity.setCid(cidStr);
					companyEntity.setCompanyname(companynameStr);
					companyEntity.setAddress(addressStr);
					companyEntity.setRide(rideStr);
					companyEntity.setLandmarks(landmarksStr);
					companyEntity.setStay(stayStr);
					companyEntity.setClientCount(clientCountStr);
					companyEntity.setDistrict(districtStr);
					companyEntity.setTagInfo(tagInfo_company);
					companyEntity.setCompanyTag(companyTag);
					companyViewMapBtn = (Button) myview
							.findViewById(R.id.company_viewMapBtn);
					companyViewMapBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// This dialog is closed through mHandler; the message is handled after
							// this click returns, so the dialog stays up only while the map screen
							// is launched.
							mproDialog = ProgressDialog.show(
									DataActivity.this, null, "努力加载资料中...",
									false, true);
							// The city is the second comma-separated part of the company's
							// "local": "a,b,c" gives "b". A value with fewer than two parts gives
							// its only part, e.g. "" or "a".
							String[] Darr = localStr.split(",");
							String cityTemp = Darr.length > 1 ? Darr[1] : Darr[0];
							Intent intent = new Intent();
							intent.setClass(DataActivity.this,
									BmapActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("city", cityTemp);
							bundle.putString("address", addressStr);
							intent.putExtras(bundle);
							Message message = mHandler
									.obtainMessage(EVENT_CLOSE_DIALOG);
							mHandler.sendMessage(message);
							startActivity(intent);

						}
					});
					// Reached only when everything parsed; closes the dialog opened by
					// getDataByAsyn.
					if (mproDialog.isShowing())
						mproDialog.dismiss();
				}
			} catch (Exception e) {
				if (mproDialog.isShowing())
					mproDialog.dismiss();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Hides the seven company tag views so a reload shows only the tags in the new reply;
	 * setCompanyTag only ever makes views visible.
	 */
	private void setCompanyTagGone() {
		data_company_tag1Tv.setVisibility(View.GONE);
		data_company_tag2Tv.setVisibility(View.GONE);
		data_company_tag3Tv.setVisibility(View.GONE);
		data_company_tag4Tv.setVisibility(View.GONE);
		data_company_tag5Tv.setVisibility(View.GONE);
		data_company_tag6Tv.setVisibility(View.GONE);
		data_company_tag7Tv.setVisibility(View.GONE);
	}

	/**
	 * Hides the seven client tag texts and the seven team mark images for the same reason before a
	 * client reload.
	 */
	private void setTagGone() {
		client_tag1Tv.setVisibility(View.GONE);
		client_tag2Tv.setVisibility(View.GONE);
		client_tag3Tv.setVisibility(View.GONE);
		client_tag4Tv.setVisibility(View.GONE);
		client_tag5Tv.setVisibility(View.GONE);
		client_tag6Tv.setVisibility(View.GONE);
		client_tag7Tv.setVisibility(View.GONE);
		img1.setVisibility(View.GONE);
		img2.setVisibility(View.GONE);
		img3.setVisibility(View.GONE);
		img4.setVisibility(View.GONE);
		img5.setVisibility(View.GONE);
		img6.setVisibility(View.GONE);
		img7.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Screens are told apart only by resultCode; requestCode is never read, so the shared
		// request code 100 makes no difference. Each matching code runs its own branch, and super
		// is called last so fragments get the result too.
		Log.e("mViewPager.getCurrentItem", "onActivityResult");
		// Client edited: clear its tags and marks, then reload by the client's id.
		if (clientDataCode == resultCode) {
			setTagGone();
			getDataByAsyn(clientUser.getCid());
		}
		if (clientRcordeCode == resultCode) {// 客户记录编辑成功
			// The new record is built locally from the returned "status" and "mark" instead of
			// reloading; without extras the row has only a date and a title.
			Map<String, Object> mapT = new HashMap<String, Object>();
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String status = bundle.getString("status", "");
					String mark = bundle.getString("mark", "");
					if ("1".equals(status)) {
						mapT.put("img", R.drawable.airplane);
					} else if ("2".equals(status)) {
						mapT.put("img", R.drawable.phone);
					} else if ("3".equals(status)) {
						mapT.put("img", R.drawable.post2);
					}
					mapT.put("info", mark);
				}
			}
			// Today's date in year-month-day form with dashes, the same field the server rows put
			// under "date".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date now = new Date();
			String date = sdf.format(now);
			mapT.put("date", date);
			// The title follows getData's pattern of category and name run together; without a
			// user it is empty.
			if (user == null) {
				mapT.put("title", "");
			} else {
				mapT.put(
						"title",
						String.valueOf(user.getCategory())
								+ user.getUsername());
			}
			// Reverse, add, reverse puts the new row first: [A,B] becomes [B,A], then [B,A,N],
			// then [N,A,B].
			Collections.reverse(listLog);
			listLog.add(mapT);
			Collections.reverse(listLog);
			// adapterRecord wraps listLog, so notifying it shows the new row; the list and the
			// empty view are switched in case this is the first record.
			adapterRecord.notifyDataSetChanged();
			lvRecord.setVisibility(View.VISIBLE);
			clienRecordNo.setVisibility(View.GONE);
		}
		// Company edited: clear company tags, then reload by the "cid" extra when one was given,
		// else by the client's id.
		if (companyDataCode == resultCode) {
			setCompanyTagGone();
			if (cid != null && !"".equals(cid)) {
				getDataByAsyn(cid);
			} else {
				getDataByAsyn(clientUser.getCid());
			}
		}
		//切换公司
		if (companyChangeCode == resultCode) {
			// The returned "getClientDataStr" decides the dialog text of the next load.
			// "companyChange" shows the updating dialog. Any value other than "-1" or
			// "companyChange" shows no new dialog at all. This branch reads extras from data, so
			// the result must carry them. The old company's tags are cleared as above.
			String getClientDataStr = data.getExtras().getString(
					"getClientDataStr");
			getCDataProStr = getClientDataStr;
			setCompanyTagGone();
			getDataByAsyn(clientUser.getCid());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Shows company tags from a JSON array of objects with "name" and "colorid"; colorid 1 to 7
	 * picks data_company_tag1Tv to data_company_tag7Tv and other ids are skipped. A parse error
	 * stops at the entry reached, keeping the tags shown so far.
	 */
	public void setCompanyTag(String tagInfo) {
		try {
			JSONArray tagArr_company = new JSONArray(tagInfo);
			for (int j = 0; j < tagArr_company.length(); j++) {
				JSONObject temp = (JSONObject) tagArr_company.get(j);
				String tagname = temp.getString("name");
				int colorId = temp.getInt("colorid");
				switch (colorId) {
				case 1:
					data_company_tag1Tv.setText(tagname);
					data_company_tag1Tv.setVisibility(View.VISIBLE);
					break;
				case 2:
					data_company_tag2Tv.setText(tagname);
					data_company_tag2Tv.setVisibility(View.VISIBLE);
					break;
				case 3:
					data_company_tag3Tv.setText(tagname);
					data_company_tag3Tv.setVisibility(View.VISIBLE);
					break;
				case 4:
					data_company_tag4Tv.setText(tagname);
					data_company_tag4Tv.setVisibility(View.VISIBLE);
					break;
				case 5:
					data_company_tag5Tv.setText(tagname);
					data_company_tag5Tv.setVisibility(View.VISIBLE);
					break;
				case 6:
					data_company_tag6Tv.setText(tagname);
					data_company_tag6Tv.setVisibility(View.VISIBLE);
					break;
				case 7:
					data_company_tag7Tv.setText(tagname);
					data_company_tag7Tv.setVisibility(View.VISIBLE);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onResume call so the analytics agent can time how long the screen was in
		// front.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		Log.e("onDestroy", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.e("onStop", "onStop");
		super.onStop();
	}
}
