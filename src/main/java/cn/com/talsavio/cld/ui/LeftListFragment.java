/*
 * Shows a six-row side menu: the first row shows the signed-in user's name, category and avatar,
 * and the other five open other screens when tapped. The avatar is cached in the file
 * myAvatar.jpg, and the time of that copy is kept as myAvatarTime in shared preferences.
 * ImgThread2 compares that saved time with the user's avatarUpdateTime, then either asks
 * GetImgHandler to start a download through ImgThread or asks leftHandler to load the cached file.
 * AvatarHandler shows a downloaded bitmap and saves its time; after a resume it also calls
 * getData, whose reply can start the check again. onCreateView must run before any of these
 * threads, because it sets share and SERVER_URL.
 */
package cn.com.talsavio.cld.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.entity.User;
import cn.com.talsavio.cld.util.BitmapUtil;
import cn.com.talsavio.cld.util.MyProperUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONObject;

public class LeftListFragment extends ListFragment{
	/**
	 * Written by ImgThread on its background thread and read by AvatarHandler on the main thread
	 * only after ImgThread has posted its message.
	 */
	private Bitmap bitmap;
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private AppData appData = AppData.getInstance();
		
		/**
		 * If onCreateView left the fragment's user null, the user is taken from AppData.
		 */
		public MyAdapter(Context context){
			if( user == null && appData != null ){
				user = appData.getUser();
				user.getAvatar();
			}else{
				user.getAvatar();
			}
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count is fixed at six, matching the six cases in getView and switchFragment.
			return 6;
		}

		@Override
		public Object getItem(int arg0) {
			// Rows carry no data object, so clicks are handled by position alone.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new layout is inflated on every call and convertView is never reused, so each
			// position always gets its own layout.
			switch(position){
			case 0:
				convertView = mInflater.inflate(R.layout.left_item1, null);
				TextView nameTv = (TextView) convertView.findViewById(R.id.userNameTv);
				nameTv.setText(appData.getUser().getUsername());
				TextView cateTv = (TextView) convertView.findViewById(R.id.categoryTv);
				cateTv.setText(appData.getUser().getCategory());
				// Row 0 keeps its avatar view in img for the handlers and sets isInitial so that
				// onResume repeats the check. Each time row 0 is bound, a new ImgThread2 starts.
				img = (ImageView)convertView.findViewById(R.id.myAvatar);
				isInitial = true;
				myAppData = AppData.getInstance();
				user = myAppData.getUser();
				new ImgThread2().start();
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.left_item5, null);
				break;
			case 2:
				convertView = mInflater.inflate(R.layout.left_item6, null);
				break;
			case 3:
				convertView = mInflater.inflate(R.layout.left_item_notify, null);
				break;
			case 4:
				convertView = mInflater.inflate(R.layout.left_item3, null);
				break;
			case 5:
				convertView = mInflater.inflate(R.layout.left_item4, null);
				break;
			}
			return convertView;
		}
	}
	private ImageView img;
	private SharedPreferences share;
	private static AppData myAppData;
	private User user;
	/**
	 * After onCreateView this holds the server root (serverUrl cut before "/api") plus the avatar
	 * path plus "_1.jpg". ImgThread downloads from this value.
	 */
	private String SERVER_URL = "";
	/**
	 * Keeps the full serverUrl, which getData uses to build the /getUser request.
	 */
	private String SERVER_URL2 = "";
	/**
	 * isInitial becomes true once row 0 has been bound. isTwo becomes true on a later resume and
	 * lets AvatarHandler call getData after a download.
	 */
	private boolean isInitial = false,isTwo = false;;
	private AsyncHttpClient myClient = new AsyncHttpClient();
	private static final String SHARE_APP_TAG = "MAP_SHARE_APP_TAG";
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("user", user);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Properties  properties = MyProperUtil.getProperties(getActivity().getApplicationContext());
		share = getActivity().getSharedPreferences(SHARE_APP_TAG, Context.MODE_PRIVATE);
		SERVER_URL = properties.getProperty("serverUrl");
		SERVER_URL2 = SERVER_URL;
		// serverUrl must contain "/api", because indexOf returns -1 without it and substring(0,
		// -1) throws.
		SERVER_URL = SERVER_URL.substring(0, SERVER_URL.indexOf("/api"));
		// A recreated fragment takes its user back from the state saved by onSaveInstanceState.
		if(savedInstanceState != null)
			user = (User) savedInstanceState.getSerializable("user");
		else
			user = AppData.getInstance().getUser();
		// The avatar path and suffix are appended only when a user with an avatar is known.
		if( user != null && user.getAvatar() != null ){
			SERVER_URL += user.getAvatar()+"_1.jpg";
		}
		return inflater.inflate(R.layout.list, null);
	}
	
	/**
	 * Posts sid and the current time to /getUser. On status 1 only avatarUpdateTime is copied into
	 * user, user is stored in AppData, and message 1 checks the cached avatar again when that time
	 * is not the saved myAvatarTime, so a newer avatar is downloaded before its time is saved.
	 */
	public void getData(){
		// A persistent cookie store lets the request carry the cookies saved for this app.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
		myClient.setCookieStore(myCookieStore);
		RequestParams  params = new RequestParams();
		params.put("sid", user.getSid());
		params.put("nowTime", Calendar.getInstance().getTimeInMillis());
		myClient.post( SERVER_URL2+"/getUser", params, new AsyncHttpResponseHandler(){
			@Override
			   public void onSuccess(int statusCode,Header[] header,byte[] byteArr) {
				try {
					String response = new String( byteArr );
					if( statusCode == 200 ){
						JSONObject jsonObject = new JSONObject(response);
						if( jsonObject.getInt("status")==1 ){
							myAppData = AppData.getInstance();
							String userStr = jsonObject.getString("list");
							JSONObject userJObject = new JSONObject(userStr);
							@SuppressWarnings("unchecked")
							Iterator<String> iterator = userJObject.keys();
							String tempnext;
							// Only the avatarUpdateTime key is copied into user, and every other
							// key in list is ignored.
							while (iterator.hasNext()) {
								tempnext = iterator.next().toString();
								if( "avatarUpdateTime".equals(tempnext)){
									user.setAvatarUpdateTime(userJObject.getString("avatarUpdateTime"));
								}
							}    
							if( user != null ){
								myAppData.setUser(user);
							}
						
							// leftHandler handles this on the main thread and starts a new check
							// only if the new time differs from the saved one.
							Message message2 = new Message();
							message2.what = EVENT_INT;
							leftHandler.sendMessage(message2);
						}
					}
				} catch (Exception e) {
					// Parse errors and missing keys are printed and the reply is dropped.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,final byte[] responseBody, final Throwable error) {
				Log.e("LeftListFragment", "获取失败onFailure");
			}
		});
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built once the activity exists, so getActivity can supply its Context,
		// and after onCreateView has set user.
		MyAdapter myAdapter = new MyAdapter(getActivity());
		setListAdapter(myAdapter);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The first resume comes before row 0 is bound, so it does nothing. Later resumes check
		// the avatar again and set isTwo so that a download is followed by getData.
		if( isInitial ){
			isTwo = true;
			new ImgThread2().start();
		}
	}
	
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Lets the list take focus before its child views on the click that opens a screen.
		lv.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
		switchFragment(position);
	}
	
	private void switchFragment(int position){
		// The rows open the same screens as the my page's rows (MainActivity's click methods).
		Intent intent = new Intent();
		switch(position){
		case 0:
			// Row 0 is the profile header and opens nothing.
			break;
		case 1:// 编辑资料
			intent.setClass(getActivity(), EditMyDataActivity.class);
			startActivity(intent);
			break;
		case 2:// 修改密码
			intent.setClass(getActivity(), EditMyDataPassActivity.class);
			startActivity(intent);
			break;
		case 3:// 客户提醒
			intent.setClass(getActivity(), CustomerNotifyActivity.class);
			startActivity(intent);
			break;
		case 4:// 企业通讯录
			intent.setClass(getActivity(), CompanyContactActivity.class);
			startActivity(intent);
			break;
		case 5:// 通话记录
			intent.setClass(getActivity(), CallLogActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Downloads the avatar from SERVER_URL with the size arguments 70 and 70, saves it as
	 * myAvatar.jpg, then posts an empty message so that AvatarHandler shows it on the main thread.
	 */
	public class ImgThread extends Thread{

		@Override
		public void run() {
			bitmap = BitmapUtil.revitionImageSize(SERVER_URL, 70, 70);
			BitmapUtil.saveBitmap(bitmap,"myAvatar.jpg");
			Message message = new Message();
			AvatarHandler.sendMessage(message);
		}
	}
	/**
	 * Chooses between the cache and a download. An empty saved time always leads to a download.
	 * For example, if the saved time is "A" and the user's time is "A", the cached file is used;
	 * if the user's time is "B", empty or null, the avatar is downloaded again.
	 */
	public class ImgThread2 extends Thread{

		@Override
		public void run() {
			String myAvatarTime = share.getString("myAvatarTime", "");
			myAppData = AppData.getInstance();
			if( "".equals(myAvatarTime) ){
				Message message = new Message();
				GetImgHandler.sendMessage(message);
			}else{
				String avatarUpdateTime = myAppData.getUser().getAvatarUpdateTime();
				if( avatarUpdateTime != null && !"".equals(avatarUpdateTime) && avatarUpdateTime.equals(myAvatarTime) ){// 头像没有更新，直接从本地获取保存的头像
					Message message2 = new Message();
					message2.what = EVENT_SETIMG;
					leftHandler.sendMessage(message2);
				}else{// 头像存在更新，需要重新获取头像到本地保存
					Message message = new Message();
					GetImgHandler.sendMessage(message);
				}
			}
		}
	}
	
	
	
	/**
	 * Message codes for leftHandler: 1 re-checks after getData has run, and 2 loads the cached
	 * avatar.
	 */
	final private int EVENT_INT = 1;
	final private int EVENT_SETIMG = 2;
	Handler AvatarHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			img.setImageBitmap(bitmap);
			// The time is saved only after a download has finished, so the next check finds it
			// matching and reads the cache. commit writes it synchronously.
			share.edit().putString("myAvatarTime", myAppData.getUser().getAvatarUpdateTime()).commit();
			// Happens only after a later resume. getData's reply ends the chain when the server
			// time equals the time just saved.
			if( isTwo ){
				getData();
			}
		}
	};
	
	/**
	 * Moves control to the main thread before the download thread starts.
	 */
	Handler GetImgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			new ImgThread().start();
		}
	};
	Handler leftHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case EVENT_INT:
				String time = myAppData.getUser().getAvatarUpdateTime();
				// For example, a saved "A" with a server time "B" starts a new check, which
				// downloads because "B" is not "A". A null time does nothing.
				if( time != null && !time.equals(share.getString("myAvatarTime", "")) ) new ImgThread2().start();
				break;
			case EVENT_SETIMG:// 获取用户头像
				// Reads the file that ImgThread saved earlier.
				Bitmap myBit = BitmapUtil.getBitmap("myAvatar.jpg");
				img.setImageBitmap(myBit);
				break;
			}
		}
	};
}
