package cn.com.talsavio.cld.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.entity.AdvancedSearchParam;
import cn.com.talsavio.cld.entity.News;
import cn.com.talsavio.cld.entity.User;
import cn.com.talsavio.cld.service.NewsService;
import cn.com.talsavio.cld.util.BitmapUtil;
import cn.com.talsavio.cld.util.MyProperUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: four pages (0 news, 1 clients, 2 locks, 3 my) in the pager, switched by the
 * bottom bar.
 */
public class MainActivity extends FragmentActivity {

	public static int fragment_position = 0;
	public static ImageView main_b_my_redImg;
	public static AppData appData;
	private static String SERVER_URL = "";
	private static AsyncHttpClient myClient = new AsyncHttpClient();
	/** The dialog of the searches; mHandler's 97 closes it. */
	public static ProgressDialog proDialog;
	public static Handler mHandler;
	/** Set once the province list (proset) has been asked for. */
	public static boolean isSelGet = false;
	public static boolean isAdvanced = false;
	public static View contactsSimpleXML;
	public static View contactsAdvancedXML;
	public static List<Map<String, String>> proset = new ArrayList<Map<String, String>>();
	/** The stored news: the news page shows them at once, NewsLoadHandler replaces them. */
	public static NewsService newsService;
	/** false for the news page's first load, which replaces the stored news; true once pulled down. */
	public static boolean isNotFirst = false;
	/** Set once the news reply has come (NewsResponseHandler). */
	public static boolean isNewsGet = false;
	private static final String SHARE_APP_TAG = "MAP_SHARE_APP_TAG";
	/** The side menu (LeftListFragment), shown and hidden by the home button. */
	private View menu_frame;
	/** The rows of the client feed and of the lock feed. */
	public static List<Map<String, String>> contactsData = new ArrayList<Map<String, String>>();
	public static List<Map<String, String>> locksData = new ArrayList<Map<String, String>>();

	private static final int[] TAB_IMG = { R.id.main_dn_img, R.id.main_client_img,
			R.id.main_lock_img, R.id.main_my_img };
	private static final int[] TAB_TV = { R.id.main_dn_tv, R.id.main_client_tv,
			R.id.main_lock_tv, R.id.main_my_tv };
	private static final int[] TAB_ICON = { R.drawable.btabs_home, R.drawable.btabs_client,
			R.drawable.btabs_lock, R.drawable.btabs_my };
	private static final int[] TAB_ICON_FOCUS = { R.drawable.btabs_home_focus,
			R.drawable.btabs_client_focus, R.drawable.btabs_lock_focus, R.drawable.btabs_my_focus };

	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppData.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();
		appData = AppData.getInstance();
		SERVER_URL = MyProperUtil.getProperties(this).getProperty("serverUrl");
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 97 && proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
			}
		};
		main_b_my_redImg = (ImageView) findViewById(R.id.main_b_my_redImg);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);
		newsService = new NewsService(this);
		getActionBar().setHomeButtonEnabled(true);
		menu_frame = findViewById(R.id.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new LeftListFragment())
				.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case android.R.id.home:// 侧边菜单
			menu_frame.setVisibility(menu_frame.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			break;
		case R.id.about:// 关于
			View aboutView = getLayoutInflater().inflate(R.layout.about, null);
			((TextView) aboutView.findViewById(R.id.aboutTV)).setText(getString(R.string.app_name)
					+ " " + MyProperUtil.getProperties(this).getProperty("appVersion") + "\n"
					+ getString(R.string.copy_right));
			new AlertDialog.Builder(this).setTitle(R.string.about).setView(aboutView)
					.setPositiveButton("确定", null).show();
			break;
		case R.id.function_intro:// 功能介绍
			intent.setClass(this, WhatsNewActivity.class);
			startActivity(intent);
			break;
		case R.id.log_out:// 退出登录: forgets the token, the password and the cookies
			getSharedPreferences(SHARE_APP_TAG, MODE_PRIVATE).edit().putString("passwork", "")
					.putString("psw", "").commit();
			new PersistentCookieStore(this).clear();
			intent.setClass(this, FirstScreenActivity.class);
			startActivity(intent);
			AppData.getInstance().exit();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/** 我的页面: the rows of main_my, which the side menu's rows (LeftListFragment) repeat. */
	public void myDataClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, EditMyDataActivity.class);
		startActivity(intent);
	}

	public void myPassClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, EditMyDataPassActivity.class);
		startActivity(intent);
	}

	public void myNotifyClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, CustomerNotifyActivity.class);
		startActivity(intent);
	}

	public void companyContactClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, CompanyContactActivity.class);
		startActivity(intent);
	}

	public void callLogClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, CallLogActivity.class);
		startActivity(intent);
	}

	/** Back from the lock results (LockActivity set mainViewItem 1): the locks page again. */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (appData.getMainViewItem() == 1) {
			appData.setMainViewItem(0);
			mViewPager.setCurrentItem(2);
		}
	}

	/** The bottom bar's items carry their page number as their tag. */
	public void bottomClick(View view) {
		mViewPager.setCurrentItem(Integer.parseInt(view.getTag().toString()));
	}

	private void selectTab(int position) {
		fragment_position = position;
		for (int i = 0; i < TAB_IMG.length; i++) {
			((ImageView) findViewById(TAB_IMG[i]))
					.setImageResource(i == position ? TAB_ICON_FOCUS[i] : TAB_ICON[i]);
			((TextView) findViewById(TAB_TV[i])).setTextColor(getResources().getColor(
					i == position ? R.color.cld_pink : R.color.s666));
		}
	}

	@Override
	protected void onDestroy() {
		AppData.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new DummySectionFragment();
			Bundle args = new Bundle();
			args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}

	/** One page of the main screen, built by its section number. */
	public static class DummySectionFragment extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";
		Spinner provinceSP;
		Spinner citySP;
		Spinner miniSP;
		List<Map<String, String>> cityList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> miniList = new ArrayList<Map<String, String>>();
		/** The district picked last, and the province, city and area picked. */
		String did;
		String pid;
		String cid;
		String mid;

		/**
		 * 获取省市区数据: flag 0 fills MainActivity.proset with the provinces (did "0"), 1 the
		 * cities of province did into citySP, 2 the areas of city did into miniSP.
		 */
		public void getSelectData(String did, int flag) {
			RequestParams params = new RequestParams();
			params.put("did", did);
			params.put("time", new Date().getTime());
			PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
			myClient.setCookieStore(myCookieStore);
			myClient.post(SERVER_URL + "/district", params,
					new DistrictResponseHandler(this, flag));
		}

		/** The one row the city and area spinners show until a province or city is picked. */
		List<Map<String, String>> getDefaultValue() {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "-请选择-");
			map.put("id", "-1");
			list.add(map);
			return list;
		}

		// 客户页 (page 1) and 锁页 (page 2)
		static XListView contacts_lv;
		static View contact_search_layout;
		static View keyWordLL;
		static XListView xlock_lv;
		static View lock_search_layout;
		static View lock_keyWordLL;
		/** The feeds' loading dialog, closed by ListHandler. */
		static ProgressDialog dummyProDialog;
		/** The last touch heights of a drag on either feed. */
		static float yPre;
		static float yMove;
		/** 98: client feed rows are in; 99: lock feed rows; 100: a lock found, open it. */
		Handler dummyHandler = new ListHandler(this);
		AppData localappData;
		ContactsAdapter contactsAdapter;
		LocksAdapter locksAdapter;
		View wFMonthLayout;
		View wfLockMonthLayout;
		TextView btn1, btn2, btn3, monthTv4, btn5, btn6, btn7;
		TextView yearTv1, yearTv2, yearTv3, yearTv4, yearTv5, yearTv6, yearTv7;
		TextView lock_btn1, lock_btn2, lock_btn3, lock_monthTv4, lock_btn5, lock_btn6, lock_btn7;
		TextView lock_yearTv1, lock_yearTv2, lock_yearTv3, lock_yearTv4, lock_yearTv5,
				lock_yearTv6, lock_yearTv7;
		/** A feed's padding with the bars shown (lv...) and hidden (the bars sit above it). */
		int lvPaddingTop, lvpaddingBottom, paddingTop, paddingBottom;
		int lock_lvPaddingTop, lock_lvpaddingBottom, lock_paddingTop, lock_paddingBottom;
		EditText searchWordET2;
		EditText lockSearchET;
		/** The last day key the lock feed read; the next days asked are before it. */
		String lastDayStr;
		private TextView[] keyWordTvs;
		private TextView[] lockWordTvs;
		private CheckBox[] tagCbs;
		private RadioGroup teamTagRadioG;
		/** The months the two feeds show. */
		private Date contactsDate;
		private Date lockDate;

		/** 资讯: the news list, and the pictures of the articles in strList with their addresses. */
		static XListView company_news_lv;
		static List<Bitmap> imgList = new ArrayList<Bitmap>();
		static List<String> imgUrlList = new ArrayList<String>();
		/** The fetched articles: HTML (title in h1), web address and update time, index-aligned. */
		List<String> strList = new ArrayList<String>();
		List<String> webArrList = new ArrayList<String>();
		List<Integer> updateTimeList = new ArrayList<Integer>();
		/** The stored news as the page opened, and the rows shown. */
		List<News> newsList = new ArrayList<News>();
		List<HashMap<String, Object>> listItemNews = new ArrayList<HashMap<String, Object>>();
		NewsAdapter newsAdapter;
		Handler newsLoadHandler;

		/** 我的: the avatar and its blurred copy, the reminder badge, the user. */
		ImageView img;
		ImageView main_my_editView;
		ImageView isNotifyImg;
		SharedPreferences share;
		Bitmap bitmap;
		User user;
		/**
		 * isInitial: the my page is built. isTwo: on a return to it the name and position are
		 * shown again from AppData's user and the avatar is checked again, and after a download
		 * there the user's avatarUpdateTime is read again (getUserData).
		 */
		boolean isInitial = false, isTwo = false;
		/** 1: check the avatar again for a new update time; 2: show the saved avatar. */
		Handler leftHandler = new AvatarHandler(this);
		/** After ImgThread4: show the downloaded avatar. */
		Handler avatarUpdateHandler = new AvatarUpdateHandler(this);
		/** Starts ImgThread4. */
		Handler dummyImgHandler = new DummyImgHandler(this);

		/** 获取资讯: the articles newer than the newest one held; NewsResponseHandler reads them. */
		void getNewsData() {
			int updateTime = 0;
			for (News news : newsService.getListNews()) {
				updateTime = Math.max(updateTime, news.getUpdateTime());
			}
			for (int time : updateTimeList) {
				updateTime = Math.max(updateTime, time);
			}
			RequestParams params = new RequestParams();
			params.put("updateTime", updateTime + "");
			params.put("time", new Date().getTime());
			PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
			myClient.setCookieStore(myCookieStore);
			myClient.post(SERVER_URL + "/getNews", params, new NewsResponseHandler(this));
		}

		/**
		 * 下载资讯图片: on a worker thread, each article's first picture address into imgUrlList
		 * ("" where it has none) and the picture into imgList; then NewsLoadHandler shows them.
		 */
		void getImage(final List<String> htmlList) {
			new Thread() {
				@Override
				public void run() {
					imgUrlList.clear();
					imgList.clear();
					Pattern imgPattern = Pattern.compile("<img[^>]+src=\"([^\"]+)\"");
					for (String html : htmlList) {
						Matcher matcher = imgPattern.matcher(html);
						String url = matcher.find() ? matcher.group(1) : "";
						imgUrlList.add(url);
						imgList.add("".equals(url) ? null : BitmapUtil.revitionImageSize(url, 480, 320));
					}
					newsLoadHandler.sendMessage(new Message());
				}
			}.start();
		}

		/** 获取用户资料: /getUser; UserInfoResponseHandler takes the avatar's update time. */
		public void getUserData() {
			RequestParams params = new RequestParams();
			params.put("sid", user.getSid());
			params.put("nowTime", Calendar.getInstance().getTimeInMillis());
			PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
			myClient.setCookieStore(myCookieStore);
			myClient.post(SERVER_URL + "/getUser", params, new UserInfoResponseHandler(this));
		}

		/** 提醒数: /getRemind; RemindCountResponseHandler shows isNotifyImg when some are due. */
		void getRemindCount() {
			RequestParams params = new RequestParams();
			params.put("time", new Date().getTime());
			PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
			myClient.setCookieStore(myCookieStore);
			myClient.post(SERVER_URL + "/getRemind", params, new RemindCountResponseHandler(this));
		}

		/**
		 * The saved avatar (myAvatar.jpg) is shown when it was saved for the user's
		 * avatarUpdateTime; otherwise it is downloaded again (ImgThread4).
		 */
		public class ImgThread3 extends Thread {
			@Override
			public void run() {
				String myAvatarTime = share.getString("myAvatarTime", "");
				String avatarUpdateTime = appData.getUser().getAvatarUpdateTime();
				if (!"".equals(myAvatarTime) && myAvatarTime.equals(avatarUpdateTime)) {
					Message message = new Message();
					message.what = 2;
					leftHandler.sendMessage(message);
				} else {
					dummyImgHandler.sendMessage(new Message());
				}
			}
		}

		/** 下载头像: the user's avatar (_1.jpg), saved as myAvatar.jpg, then AvatarUpdateHandler. */
		public class ImgThread4 extends Thread {
			@Override
			public void run() {
				String avatarUrl = SERVER_URL.substring(0, SERVER_URL.indexOf("/api"))
						+ appData.getUser().getAvatar() + "_1.jpg";
				bitmap = BitmapUtil.revitionImageSize(avatarUrl, 70, 70);
				BitmapUtil.saveBitmap(bitmap, "myAvatar.jpg");
				avatarUpdateHandler.sendMessage(new Message());
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			// the screens the my page opens may change the avatar
			isTwo = isInitial;
		}

		@Override
		public void onResume() {
			super.onResume();
			if (isTwo) {
				user = appData.getUser();
				((TextView) getView().findViewById(R.id.main_my_nameTv)).setText(user.getUsername());
				((TextView) getView().findViewById(R.id.main_my_position)).setText(user.getPosition());
				new ImgThread3().start();
			}
		}

		/** Ends the pull gestures of this page's list. */
		void onLoad() {
			switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
			case 0:
				company_news_lv.stopRefresh();
				break;
			case 1:
				contacts_lv.stopRefresh();
				contacts_lv.stopLoadMore();
				break;
			case 2:
				xlock_lv.stopRefresh();
				xlock_lv.stopLoadMore();
				break;
			}
		}

		/**
		 * 获取某月的客户动态: isFirst asks the month of date anew, else the days before the last
		 * one shown. ContactListResponseHandler fills MainActivity.contactsData.
		 */
		public void getContatctstData(Date date, boolean isFirst) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			RequestParams params = new RequestParams();
			if (isFirst) {
				contactsDate = date;
				MainActivity.contactsData.clear();
				contactsAdapter.notifyDataSetChanged();
			} else if (MainActivity.contactsData.size() > 0) {
				Map<String, String> lastRow = MainActivity.contactsData.get(MainActivity.contactsData
						.size() - 1);
				params.put("lastDay", format.format(contactsDate).substring(0, 8) + lastRow.get("day"));
			}
			params.put("date", format.format(contactsDate));
			params.put("time", new Date().getTime());
			PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
			myClient.setCookieStore(myCookieStore);
			myClient.post(SERVER_URL + "/clientActionList", params,
					new ContactListResponseHandler(this, isFirst));
		}

		/**
		 * 获取某月的锁动态: isFirst asks the month of date anew, else the days before lastDayStr.
		 * LockListResponseHandler fills MainActivity.locksData.
		 */
		public void getLockData(Date date, boolean isFirst) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			RequestParams params = new RequestParams();
			if (isFirst) {
				lockDate = date;
				lastDayStr = null;
				MainActivity.locksData.clear();
				locksAdapter.notifyDataSetChanged();
			} else if (lastDayStr != null) {
				params.put("lastDay", lastDayStr);
			}
			params.put("date", format.format(lockDate));
			params.put("time", new Date().getTime());
			PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
			myClient.setCookieStore(myCookieStore);
			myClient.post(SERVER_URL + "/lockActionList", params, new LockListResponseHandler(this,
					isFirst));
		}

		/** Fills the month bar: the chosen month in the middle, three before and three after. */
		public void setMonthAndYear(int month, int year) {
			fillMonths(new TextView[] { btn1, btn2, btn3, monthTv4, btn5, btn6, btn7 },
					new TextView[] { yearTv1, yearTv2, yearTv3, yearTv4, yearTv5, yearTv6,
							yearTv7 }, month, year);
		}

		public void setLockMonthAndYear(int month, int year) {
			fillMonths(new TextView[] { lock_btn1, lock_btn2, lock_btn3, lock_monthTv4, lock_btn5,
					lock_btn6, lock_btn7 }, new TextView[] { lock_yearTv1, lock_yearTv2,
					lock_yearTv3, lock_yearTv4, lock_yearTv5, lock_yearTv6, lock_yearTv7 }, month,
					year);
		}

		private void fillMonths(TextView[] months, TextView[] years, int month, int year) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month - 1, 1);
			cal.add(Calendar.MONTH, -3);
			for (int i = 0; i < months.length; i++) {
				months[i].setText(String.valueOf(cal.get(Calendar.MONTH) + 1));
				years[i].setText(String.valueOf(cal.get(Calendar.YEAR)));
				cal.add(Calendar.MONTH, 1);
			}
		}

		/** The seven cells of a month bar, each loading its month when tapped. */
		private TextView monthCell(View monthLayout, int id) {
			TextView cell = (TextView) monthLayout.findViewById(id);
			cell.setOnClickListener(new MonthButtonClickListener(this));
			return cell;
		}

		/** 简单搜索: /search, and ContactSearchResponseHandler opens ContactActivity2. */
		public void searchContact2(String keyString) {
			MainActivity.proDialog = ProgressDialog.show(getActivity(), null, "努力搜索中...", false,
					true);
			RequestParams params = new RequestParams();
			params.put("search", keyString);
			params.put("size", "30");
			params.put("page", "1");
			params.put("time", new Date().getTime());
			PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
			myClient.setCookieStore(myCookieStore);
			myClient.post(SERVER_URL + "/search", params, new ContactSearchResponseHandler(this,
					keyString));
		}

		/**
		 * 高级搜索: the checked tags, the team tag and the picked districts go into AppData (where
		 * ContactActivity2 pages on with them) and to /advancedSearch.
		 */
		public void advcancedSearch() {
			String tag = "";
			for (CheckBox cb : tagCbs) {
				if (cb.isChecked()) {
					tag += ("".equals(tag) ? "" : ",") + cb.getTag();
				}
			}
			AdvancedSearchParam asp = new AdvancedSearchParam();
			asp.setTag(tag);
			asp.setTeamTag(teamTagRadioG.findViewById(teamTagRadioG.getCheckedRadioButtonId())
					.getTag().toString());
			asp.setLv1(provinceSP.getSelectedItemPosition() > 0 ? pid : null);
			asp.setLv2(citySP.getSelectedItemPosition() > 0 ? cid : null);
			asp.setLv3(miniSP.getSelectedItemPosition() > 0 ? mid : null);
			localappData.setAsp(asp);
			MainActivity.proDialog = ProgressDialog.show(getActivity(), null, "努力搜索中...", false,
					true);
			RequestParams params = new RequestParams();
			params.put("size", "30");
			params.put("page", "1");
			if (!"".equals(asp.getTag())) {
				params.put("tag", asp.getTag());
			}
			if (!"".equals(asp.getTeamTag())) {
				params.put("teamTag", asp.getTeamTag());
			}
			if (asp.getLv1() != null) {
				params.put("lv1", asp.getLv1());
			}
			if (asp.getLv2() != null) {
				params.put("lv2", asp.getLv2());
			}
			if (asp.getLv3() != null) {
				params.put("lv3", asp.getLv3());
			}
			params.put("time", new Date().getTime());
			PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
			myClient.setCookieStore(myCookieStore);
			myClient.post(SERVER_URL + "/advancedSearch", params, new SearchResponseHandler(this));
		}

		/** 提醒: /getRemind; RemindResponseHandler shows the badge when reminders are due. */
		public void mainGetNotifyList() {
			RequestParams params = new RequestParams();
			params.put("time", new Date().getTime());
			PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
			myClient.setCookieStore(myCookieStore);
			myClient.post(SERVER_URL + "/getRemind", params, new RemindResponseHandler(this));
		}

		/**
		 * 搜索锁: /lockNo. type 1 opens LockActivity with the results; type 0 opens the first
		 * lock's detail (ListHandler's 100).
		 */
		public void searchLockStr(String keyString, int type) {
			if (type == 1) {
				MainActivity.proDialog = ProgressDialog.show(getActivity(), null, "努力搜索中...",
						false, true);
			}
			RequestParams params = new RequestParams();
			params.put("lockNo", keyString);
			params.put("size", "30");
			params.put("page", "1");
			params.put("time", new Date().getTime());
			PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
			myClient.setCookieStore(myCookieStore);
			myClient.post(SERVER_URL + "/lockNo", params, new LockListResponseHandler(this, type,
					keyString));
		}

		/** Keeps the keyword first among the last five client keywords, shown on tv0..tv4. */
		void saveKeyWords2(String keyWord) {
			saveWords("keyWord", keyWord);
			showKeyWords2();
		}

		private void showKeyWords2() {
			String[] words = readWords("keyWord");
			for (int i = 0; i < keyWordTvs.length; i++) {
				keyWordTvs[i].setText(words[i]);
				keyWordTvs[i].setVisibility("".equals(words[i]) ? View.GONE : View.VISIBLE);
			}
		}

		/** Keeps the keyword first among the last five lock keywords, shown on lock_tv0..4. */
		void saveLockWords(String lockWord) {
			saveWords("lockWord", lockWord);
			showLockWords();
		}

		private void showLockWords() {
			String[] words = readWords("lockWord");
			for (int i = 0; i < lockWordTvs.length; i++) {
				lockWordTvs[i].setText(words[i]);
				lockWordTvs[i].setVisibility("".equals(words[i]) ? View.GONE : View.VISIBLE);
			}
			lockWordTvs[0].setOnClickListener(new LockTag0ClickListener(this, words[0]));
			lockWordTvs[1].setOnClickListener(new LockTag1ClickListener(this, words[1]));
			lockWordTvs[2].setOnClickListener(new LockTag2ClickListener(this, words[2]));
			lockWordTvs[3].setOnClickListener(new LockTag3ClickListener(this, words[3]));
			lockWordTvs[4].setOnClickListener(new LockTag4ClickListener(this, words[4]));
		}

		/** The five keywords kept under prefix0..prefix4, newest first ("" where none). */
		private String[] readWords(String prefix) {
			SharedPreferences share = getActivity().getSharedPreferences("MAP_SHARE_APP_TAG", Context.MODE_PRIVATE);
			String[] words = new String[5];
			for (int i = 0; i < words.length; i++) {
				words[i] = share.getString(prefix + i, "");
			}
			return words;
		}

		private void saveWords(String prefix, String word) {
			List<String> words = new ArrayList<String>();
			words.add(word);
			for (String old : readWords(prefix)) {
				if (!"".equals(old) && !old.equals(word) && words.size() < 5) {
					words.add(old);
				}
			}
			SharedPreferences.Editor editor = getActivity().getSharedPreferences(
					"MAP_SHARE_APP_TAG", Context.MODE_PRIVATE).edit();
			for (int i = 0; i < 5; i++) {
				editor.putString(prefix + i, i < words.size() ? words.get(i) : "");
			}
			editor.commit();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView;
			switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
			case 0:// 资讯: the stored news at once, then the newer ones
				rootView = inflater.inflate(R.layout.company_news, container, false);
				company_news_lv = (XListView) rootView.findViewById(R.id.company_news_lv);
				company_news_lv.setXListViewListener(new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						isNotFirst = true;
						getNewsData();
					}

					@Override
					public void onLoadMore() {
					}
				});
				company_news_lv.setOnItemClickListener(new NewsItemClickListener(this));
				newsLoadHandler = new NewsLoadHandler(this);
				newsList = newsService.getListNews();
				listItemNews.clear();
				for (News news : newsList) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("title", news.getTitle());
					map.put("html", news.getHtml());
					map.put("webAddr", news.getWebAddr());
					map.put("img", BitmapUtil.getBitmap(news.getImgName()));
					listItemNews.add(map);
				}
				newsAdapter = new NewsAdapter(getActivity(), listItemNews);
				company_news_lv.setAdapter(newsAdapter);
				isNotFirst = false;
				getNewsData();
				break;
			case 1:
				rootView = inflater.inflate(R.layout.contacts, container, false);
				localappData = AppData.getInstance();
				contact_search_layout = rootView.findViewById(R.id.search_layout);
				MainActivity.contactsSimpleXML = rootView.findViewById(R.id.contacts_simple);
				MainActivity.contactsAdvancedXML = rootView.findViewById(R.id.contacts_advanced);
				// 简单搜索
				keyWordLL = rootView.findViewById(R.id.keyWordLL);
				searchWordET2 = (EditText) rootView.findViewById(R.id.searchWordET);
				searchWordET2.setOnFocusChangeListener(new KeyWordFocusListener(this));
				searchWordET2.setOnKeyListener(new ContactSearchKeyListener(this));
				keyWordTvs = new TextView[] { (TextView) rootView.findViewById(R.id.tv0),
						(TextView) rootView.findViewById(R.id.tv1),
						(TextView) rootView.findViewById(R.id.tv2),
						(TextView) rootView.findViewById(R.id.tv3),
						(TextView) rootView.findViewById(R.id.tv4) };
				for (TextView tv : keyWordTvs) {
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String keyWord = ((TextView) v).getText().toString();
							searchWordET2.setText(keyWord);
							saveKeyWords2(keyWord);
							searchContact2(keyWord);
						}
					});
				}
				showKeyWords2();
				// 高级搜索
				rootView.findViewById(R.id.contact_advanced_btn).setOnClickListener(
						new AdvancedModeClickListener(this));
				rootView.findViewById(R.id.backToSimple).setOnClickListener(
						new SimpleModeClickListener(this));
				provinceSP = (Spinner) rootView.findViewById(R.id.provinceSP);
				citySP = (Spinner) rootView.findViewById(R.id.citySP);
				miniSP = (Spinner) rootView.findViewById(R.id.miniSP);
				provinceSP.setOnItemSelectedListener(new ProvinceItemSelectedListener(this));
				citySP.setOnItemSelectedListener(new CityItemSelectedListener(this));
				miniSP.setOnItemSelectedListener(new MiniListSelectedListener(this));
				tagCbs = new CheckBox[] { (CheckBox) rootView.findViewById(R.id.check1),
						(CheckBox) rootView.findViewById(R.id.check2),
						(CheckBox) rootView.findViewById(R.id.check3),
						(CheckBox) rootView.findViewById(R.id.check4),
						(CheckBox) rootView.findViewById(R.id.check5),
						(CheckBox) rootView.findViewById(R.id.check6),
						(CheckBox) rootView.findViewById(R.id.check7) };
				// The tag list of the login reply: entry i labels box i, which carries its id.
				try {
					JSONArray tagJArr = new JSONArray(localappData.getTagList());
					for (int i = 0; i < tagCbs.length; i++) {
						if (i < tagJArr.length()) {
							JSONObject temp = tagJArr.getJSONObject(i);
							tagCbs[i].setText(temp.getString("name"));
							tagCbs[i].setTag(temp.getString("id"));
						} else {
							tagCbs[i].setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				teamTagRadioG = (RadioGroup) rootView.findViewById(R.id.teamTagRadioG);
				teamTagRadioG.setOnCheckedChangeListener(new RadioCheckedChangeListener(this));
				rootView.findViewById(R.id.advcanceSearchBtn).setOnClickListener(
						new AdvancedSearchClickListener(this));
				// 月份
				wFMonthLayout = rootView.findViewById(R.id.wf_month_layout);
				btn1 = monthCell(wFMonthLayout, R.id.wf_month_btn1);
				btn2 = monthCell(wFMonthLayout, R.id.wf_month_btn2);
				btn3 = monthCell(wFMonthLayout, R.id.wf_month_btn3);
				monthTv4 = monthCell(wFMonthLayout, R.id.wf_month_tv_4);
				btn5 = monthCell(wFMonthLayout, R.id.wf_month_btn5);
				btn6 = monthCell(wFMonthLayout, R.id.wf_month_btn6);
				btn7 = monthCell(wFMonthLayout, R.id.wf_month_btn7);
				yearTv1 = (TextView) wFMonthLayout.findViewById(R.id.wf_year_tv1);
				yearTv2 = (TextView) wFMonthLayout.findViewById(R.id.wf_year_tv2);
				yearTv3 = (TextView) wFMonthLayout.findViewById(R.id.wf_year_tv3);
				yearTv4 = (TextView) wFMonthLayout.findViewById(R.id.wf_year_tv4);
				yearTv5 = (TextView) wFMonthLayout.findViewById(R.id.wf_year_tv5);
				yearTv6 = (TextView) wFMonthLayout.findViewById(R.id.wf_year_tv6);
				yearTv7 = (TextView) wFMonthLayout.findViewById(R.id.wf_year_tv7);
				// 客户动态
				contacts_lv = (XListView) rootView.findViewById(R.id.xcontacts_lv);
				contactsAdapter = new ContactsAdapter(this);
				contacts_lv.setAdapter(contactsAdapter);
				contacts_lv.setPullLoadEnable(true);
				contacts_lv.setXListViewListener(new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						getContatctstData(contactsDate, true);
					}

					@Override
					public void onLoadMore() {
						getContatctstData(contactsDate, false);
					}
				});
				contacts_lv.setOnTouchListener(new SearchLayoutTouchListener(this));
				lvPaddingTop = paddingTop = contacts_lv.getPaddingTop();
				lvpaddingBottom = paddingBottom = contacts_lv.getPaddingBottom();
				Calendar today = Calendar.getInstance();
				setMonthAndYear(today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
				getContatctstData(today.getTime(), true);
				break;
			case 2:
				rootView = inflater.inflate(R.layout.lock, container, false);
				localappData = AppData.getInstance();
				lock_search_layout = rootView.findViewById(R.id.lock_search_layout);
				// 锁搜索
				lock_keyWordLL = rootView.findViewById(R.id.lock_keyWordLL);
				lockSearchET = (EditText) rootView.findViewById(R.id.lock_searchWordET);
				lockSearchET.setOnFocusChangeListener(new LockKeywordFocusListener(this));
				lockSearchET.setOnKeyListener(new LockSearchKeyListener(this));
				rootView.findViewById(R.id.lock_searchBtn).setOnClickListener(
						new SearchClickListener(this));
				lockWordTvs = new TextView[] { (TextView) rootView.findViewById(R.id.lock_tv0),
						(TextView) rootView.findViewById(R.id.lock_tv1),
						(TextView) rootView.findViewById(R.id.lock_tv2),
						(TextView) rootView.findViewById(R.id.lock_tv3),
						(TextView) rootView.findViewById(R.id.lock_tv4) };
				showLockWords();
				// 月份
				wfLockMonthLayout = rootView.findViewById(R.id.wf_lock_month_layout);
				lock_btn1 = monthCell(wfLockMonthLayout, R.id.wf_month_btn1);
				lock_btn2 = monthCell(wfLockMonthLayout, R.id.wf_month_btn2);
				lock_btn3 = monthCell(wfLockMonthLayout, R.id.wf_month_btn3);
				lock_monthTv4 = monthCell(wfLockMonthLayout, R.id.wf_month_tv_4);
				lock_btn5 = monthCell(wfLockMonthLayout, R.id.wf_month_btn5);
				lock_btn6 = monthCell(wfLockMonthLayout, R.id.wf_month_btn6);
				lock_btn7 = monthCell(wfLockMonthLayout, R.id.wf_month_btn7);
				lock_yearTv1 = (TextView) wfLockMonthLayout.findViewById(R.id.wf_year_tv1);
				lock_yearTv2 = (TextView) wfLockMonthLayout.findViewById(R.id.wf_year_tv2);
				lock_yearTv3 = (TextView) wfLockMonthLayout.findViewById(R.id.wf_year_tv3);
				lock_yearTv4 = (TextView) wfLockMonthLayout.findViewById(R.id.wf_year_tv4);
				lock_yearTv5 = (TextView) wfLockMonthLayout.findViewById(R.id.wf_year_tv5);
				lock_yearTv6 = (TextView) wfLockMonthLayout.findViewById(R.id.wf_year_tv6);
				lock_yearTv7 = (TextView) wfLockMonthLayout.findViewById(R.id.wf_year_tv7);
				// 锁动态
				xlock_lv = (XListView) rootView.findViewById(R.id.xlock_lv);
				locksAdapter = new LocksAdapter(this);
				xlock_lv.setAdapter(locksAdapter);
				xlock_lv.setPullLoadEnable(true);
				xlock_lv.setXListViewListener(new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						getLockData(lockDate, true);
					}

					@Override
					public void onLoadMore() {
						getLockData(lockDate, false);
					}
				});
				xlock_lv.setOnTouchListener(new LockListTouchListener(this));
				lock_lvPaddingTop = lock_paddingTop = xlock_lv.getPaddingTop();
				lock_lvpaddingBottom = lock_paddingBottom = xlock_lv.getPaddingBottom();
				Calendar lockToday = Calendar.getInstance();
				setLockMonthAndYear(lockToday.get(Calendar.MONTH) + 1,
						lockToday.get(Calendar.YEAR));
				getLockData(lockToday.getTime(), true);
				break;
			case 3:// 我的
				rootView = inflater.inflate(R.layout.main_my, container, false);
				user = appData.getUser();
				((TextView) rootView.findViewById(R.id.main_my_nameTv)).setText(user.getUsername());
				((TextView) rootView.findViewById(R.id.main_my_position)).setText(user.getPosition());
				img = (ImageView) rootView.findViewById(R.id.main_my_avtra);
				main_my_editView = (ImageView) rootView.findViewById(R.id.main_my_editView);
				isNotifyImg = (ImageView) rootView.findViewById(R.id.isNotifyImg);
				share = getActivity().getSharedPreferences(SHARE_APP_TAG, Context.MODE_PRIVATE);
				isInitial = true;
				new ImgThread3().start();
				getRemindCount();
				break;
			default:
				rootView = inflater.inflate(R.layout.fragment_main_dummy, container, false);
				((TextView) rootView.findViewById(R.id.section_label)).setText(String
						.valueOf(getArguments().getInt(ARG_SECTION_NUMBER)));
				break;
			}
			return rootView;
		}

		/** The client feed's rows (MainActivity.contactsData); a day shows on its first row. */
		static class ContactsAdapter extends BaseAdapter {
			final DummySectionFragment fragment;

			ContactsAdapter(DummySectionFragment fragment) {
				this.fragment = fragment;
			}

			@Override
			public int getCount() {
				return MainActivity.contactsData.size();
			}

			@Override
			public Object getItem(int position) {
				return MainActivity.contactsData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.contacts_action_vlist, parent, false);
				}
				Map<String, String> map = MainActivity.contactsData.get(position);
				setDay((TextView) convertView.findViewById(R.id.contacts_action_dayTv),
						MainActivity.contactsData, position);
				((TextView) convertView.findViewById(R.id.contacts_action_timeTv)).setText(map
						.get("time"));
				((TextView) convertView.findViewById(R.id.contacts_action_1Tv)).setText(map
						.get("action1"));
				TextView clientTv = (TextView) convertView
						.findViewById(R.id.contacts_action_clientTv);
				clientTv.setText(map.get("clientName"));
				clientTv.setOnClickListener(new ContactClickListener(this, position));
				((TextView) convertView.findViewById(R.id.contacts_action_2Tv)).setText(map
						.get("action2"));
				((TextView) convertView.findViewById(R.id.contacts_action_companyTv)).setText(map
						.get("companyName"));
				return convertView;
			}
		}

		/** The lock feed's rows (MainActivity.locksData); a day shows on its first row. */
		static class LocksAdapter extends BaseAdapter {
			final DummySectionFragment fragment;

			LocksAdapter(DummySectionFragment fragment) {
				this.fragment = fragment;
			}

			@Override
			public int getCount() {
				return MainActivity.locksData.size();
			}

			@Override
			public Object getItem(int position) {
				return MainActivity.locksData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.lock_action_vlist, parent, false);
				}
				Map<String, String> map = MainActivity.locksData.get(position);
				setDay((TextView) convertView.findViewById(R.id.lock_action_dayTv),
						MainActivity.locksData, position);
				((TextView) convertView.findViewById(R.id.lock_action_timeTv)).setText(map
						.get("time"));
				((TextView) convertView.findViewById(R.id.lock_action_1Tv)).setText(map
						.get("action1"));
				TextView click1Tv = (TextView) convertView.findViewById(R.id.lock_action_click1Tv);
				click1Tv.setText(map.get("click1Str"));
				click1Tv.setOnClickListener(new LockClickListener1(this, position));
				((TextView) convertView.findViewById(R.id.lock_action_2Tv)).setText(map
						.get("action2"));
				TextView click2Tv = (TextView) convertView.findViewById(R.id.lock_action_click2Tv);
				click2Tv.setText(map.get("click2Str"));
				click2Tv.setOnClickListener(new LockClickListener2(this, position));
				((TextView) convertView.findViewById(R.id.lock_action_3Tv)).setText(map
						.get("action3"));
				((TextView) convertView.findViewById(R.id.lock_action_companyTv)).setText(map
						.get("companyName"));
				return convertView;
			}
		}

		/** Shows the row's day unless the row before is of the same day. */
		static void setDay(TextView dayTv, List<Map<String, String>> data, int position) {
			String day = data.get(position).get("day");
			dayTv.setText(day);
			dayTv.setVisibility(position > 0 && day.equals(data.get(position - 1).get("day"))
					? View.INVISIBLE : View.VISIBLE);
		}
	}
}
