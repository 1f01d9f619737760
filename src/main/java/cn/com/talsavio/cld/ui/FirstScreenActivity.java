/*
 * Runs a splash-and-login screen: two seconds after start it checks the persistent cookie store
 * and a saved server token to choose between an automatic re-login and showing the login form.
 * login() posts the user name and either that token or the typed password to serverUrl + "/login"
 * through the shared AsyncHttpClient. On status 1 it saves the credentials, fills the AppData
 * singleton with the tag list and User objects, and opens WhatsNewActivity when the stored version
 * differs from the appVersion property, otherwise MainActivity. Failures return to the login form
 * through loginDisplayHandler. The fields secondIn, userName, password and passwork carry the
 * state between these steps, and LoginAsy is a second, blocking login path that sends a hand-built
 * Cookie header.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.entity.User;
import cn.com.talsavio.cld.service.NewsService;
import cn.com.talsavio.cld.util.EncryptionDecryption;
import cn.com.talsavio.cld.util.MyHttpClient;
import cn.com.talsavio.cld.util.MyProperUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FirstScreenActivity extends Activity {
	/**
	 * Filled from the serverUrl property in onCreate, so it holds the same value as SERVER_URL.
	 */
	protected String url;// 获取的服务器的地址

	/**
	 * Stays empty until onCreate reads serverUrl, so a request built before then would post to the
	 * relative path "/login" alone.
	 */
	private static String SERVER_URL = "";
	private String cookie;
	/**
	 * The three panels are switched only by setting their visibility; the handlers below hide the
	 * first and progress panels and reveal loginXML.
	 */
	private View progressXML, loginXML, firstXML;
	private Properties properties;

	/**
	 * Preference file name; besides the keys in these fields it also stores "psw" (encrypted
	 * password), "passwork" (server token) and "version".
	 */
	private final String SHARE_APP_TAG = "MAP_SHARE_APP_TAG";
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_COOKIE = "cookie";

	private EditText usernameET;
	private EditText passwordET;
	private String userName = "";
	private String password = "";
	/**
	 * Token taken from the last accepted login's user entry; onCreate attempts an automatic login
	 * only when it is non-empty.
	 */
	private String passwork;
	private long mExitTime;
	/**
	 * Replaced on every onCreate; login() uses it to delete all stored news when the app version
	 * changes.
	 */
	private static NewsService newsService;

	/**
	 * Set to true only by LoginAsy, on a thrown request or a non-200 reply; loginFialHandler reads
	 * it to pick the network message over the server message.
	 */
	private boolean isNetError = false;
	private JSONObject jsonObject;
	/**
	 * True during an automatic login; it decides whether passwork or the typed password is sent,
	 * whether the progress panel is shown and whether expiring cookies are pruned, and it is reset
	 * when the server rejects the login.
	 */
	private Boolean secondIn = false;
	/**
	 * Becomes true once the user list holds at least one entry; LoginAsy's onPostExecute reports a
	 * failure only while it is still false.
	 */
	private boolean loginState = false;
	

	private LinearLayout first_layout;
	private List<Cookie> listCookie;
	/**
	 * Static, so one client is shared by every instance of this screen; login() replaces its
	 * cookie store on each call.
	 */
	private static AsyncHttpClient myClient = new AsyncHttpClient();

	
	/**
	 * Builds a JSON string with "mac" and "device_id", where device_id falls back to the MAC and
	 * then to ANDROID_ID when empty, and returns null if any step throws, for example when a
	 * system service is missing.
	 */
	@SuppressLint("NewApi")
	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			// If getDeviceId returns null and the MAC is "02:00:…", device_id becomes that MAC;
			// only when both are empty does the secure-settings id get used.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Created in onCreate; if its construction throws it stays null, so the encrypt call in
	 * saveSharePreferences lands in that method's catch and only the user name gets saved.
	 */
	private EncryptionDecryption des;


	/**
	 * Assigned the AppData singleton when a login is accepted.
	 */
	public AppData appData;

	
	/**
	 * initView must run before the saved values are read, because setText needs the EditText
	 * fields it finds.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_screen);
		//introduce umeng message push
		first_layout=(LinearLayout)findViewById(R.id.first_layout);
		// Push is enabled on the application context before onAppStart is reported for this
		// activity.
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.enable();

		PushAgent.getInstance(this).onAppStart();
		
		//umeng
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setAutoLocation(true);

		newsService = new NewsService(this);
		// Registers this activity with the AppData singleton, whose exit() the back-key dialog
		// calls.
		AppData.getInstance().addActivity(this);

		initView();

		properties=MyProperUtil.getProperties(getApplicationContext());
		url=properties.getProperty("serverUrl");
		SERVER_URL= properties.getProperty("serverUrl");
		Log.i("WSDL_URL===", SERVER_URL);
		SharedPreferences share = getSharedPreferences(SHARE_APP_TAG,
				Activity.MODE_PRIVATE);
		
		
		
		passwork = share.getString("passwork", "");
		userName = share.getString(SHARE_LOGIN_USERNAME, "");
		password = share.getString("psw", "");
		// If decryption throws, password keeps the raw string read from preferences and that is
		// what the field shows.
		try {
			des = new EncryptionDecryption("wf");
			password = des.decrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		usernameET.setText(userName);
		passwordET.setText(password);
		// Waits 2000 ms on the main thread so the first panel stays visible before deciding how to
		// log in.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				PersistentCookieStore myCookieStore = new PersistentCookieStore(
						FirstScreenActivity.this);
				listCookie=myCookieStore.getCookies();
				String userCookie=null;

				// Only the last cookie's value is kept; userCookie stays null only when the store
				// is empty. With two stored cookies and passwork "abc", the check below passes and
				// login() runs with secondIn true.
				for (int i = 0; i < listCookie.size(); i++) {
					userCookie=listCookie.get(i).getValue();

				}
				if(userCookie!=null&&!"".equals(passwork)){
					Log.e("第二次","第二次");
					secondIn = true;
					login();
				}else{
					Log.e("第一次","第一次");
					// An empty message carries no "msg", so the handler shows the form without a
					// toast.
					Message message = new Message();
					loginDisplayHandler.sendMessage(message);
				}
			}
		}, 2000);
	}

	private void initView() {
		loginXML = this.findViewById(R.id.loginXML);
		firstXML = this.findViewById(R.id.firstXML);
		progressXML = this.findViewById(R.id.progressXML);
		usernameET = (EditText) findViewById(R.id.usernameET);
		passwordET = (EditText) findViewById(R.id.passwordET);
	}

	/**
	 * Shows a toast only when the bundle has a non-empty "msg", then hides the first and progress
	 * panels and reveals the login form; onCreate and both login callbacks route here.
	 */
	Handler loginDisplayHandler = new Handler() {
		public void handleMessage(Message msg) {
			String str = msg.getData().getString("msg");
			if (str != null && !"".equals(str)) {
				Toast.makeText(FirstScreenActivity.this, str, Toast.LENGTH_LONG)
						.show();
			}
			firstXML.setVisibility(View.GONE);
			progressXML.setVisibility(View.GONE);
			loginXML.setVisibility(View.VISIBLE);
			first_layout.setBackgroundColor(getResources().getColor(R.color.first));
			Log.e("loginDisplayHandler", "loginDisplayHandler");
		}
	};

	// 用Post方式连接服务器验证信息，取得返回的结果
	private void login() {
		// During an automatic login the first panel stays on screen, so the panels are switched
		// only for a manual login.
		if (!secondIn) {
			loginXML.setVisibility(View.GONE);
			progressXML.setVisibility(View.VISIBLE);
		}

		RequestParams params = new RequestParams();
		params.put("user", userName);
	
		// 二次登陆的话，直接进去,取的是passwork
		if (secondIn) {
			params.put("pw", passwork);
			Log.e("userName+passwork", userName);
		} else {
			// 每次只要登录，就更新cookie
			params.put("pw", password);
			Log.e("userName+password", userName);
		}
		// The current time in milliseconds is sent as "nowTime" with every request.
		params.put("nowTime", Calendar.getInstance().getTimeInMillis());
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				FirstScreenActivity.this);
				// For a manual login, clearExpired with a date seven days ahead removes every
				// cookie that expires before it; a cookie due in three days is dropped, one due in
				// ten days is kept.
				if(!secondIn){
					// 清除七天内将失效的cookie
					Calendar expiredDate = Calendar.getInstance();
					expiredDate.add(Calendar.DATE, 7);
					myCookieStore.clearExpired(expiredDate.getTime());
				}
				// Cookies from the response go into the persistent store, and onCreate treats
				// their presence as the sign that an automatic login may follow on the next
				// launch.
				myClient.setCookieStore(myCookieStore);

		myClient.post(SERVER_URL + "/login", params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] header,
							byte[] byteArr) {
						try {
							String strResult = new String(byteArr);
							// onSuccess also fires for other 2xx codes, and those take the
							// network-failure branch below.
							if (statusCode == 200) {
								jsonObject = new JSONObject(strResult);
								String str = jsonObject.getString("msg");
								// A missing "userList", "tagList" or "status" key throws a
								// JSONException, which the catch turns into a failure toast on the
								// login form.
								if (jsonObject.getInt("status") == 1) {
									appData = AppData.getInstance();
									String userStr = jsonObject
											.getString("userList");
									String tagStr = jsonObject
											.getString("tagList");
									appData.setTagList(tagStr);
									JSONArray userJsonArray = null;
									JSONObject userJObject = null;
									userJsonArray = new JSONArray(userStr);
									// Each entry saves preferences and replaces the AppData user,
									// so with several entries the last one wins; an empty array
									// leaves loginState false but navigation still goes ahead.
									for (int i = 0; i < userJsonArray.length(); i++) {
										loginState = true;
										userJObject = (JSONObject) userJsonArray
												.get(i);
										saveSharePreferences(userJObject
												.getString("passwork"));

										User user = new User();
										// Only keys present in the entry are copied, so an absent
										// field leaves that User property unset instead of
										// throwing.
										Iterator<String> iterator = userJObject
												.keys();
										while (iterator.hasNext()) {
											String tempnext = iterator.next()
													.toString();
											if ("phone".equals(tempnext))
												user.setPhone(userJObject
														.getString("phone"));
											if ("telephone".equals(tempnext))
												user.setMobilePhone(userJObject
														.getString("telephone"));
											if ("cid".equals(tempnext))
												user.setCid(userJObject
														.getString("cid"));
											if ("sid".equals(tempnext))
												user.setSid(userJObject
														.getString("sid"));
											if ("username".equals(tempnext))
												user.setUsername(userJObject
														.getString("username"));
											if ("email".equals(tempnext))
												user.setEmail(userJObject
														.getString("email"));
											if ("category".equals(tempnext))
												user.setCategory(userJObject
														.getString("category"));
											if ("avatar".equals(tempnext))
												user.setAvatar(userJObject
														.getString("avatar"));
											if ("birthday".equals(tempnext))
												user.setBirthday(userJObject
														.getString("birthday"));
											if ("gender".equals(tempnext))
												user.setGender(userJObject
														.getString("gender"));
											if ("avatarUpdateTime"
													.equals(tempnext))
												user.setAvatarUpdateTime(userJObject
														.getString("avatarUpdateTime"));
											if ("qq".equals(tempnext))
												user.setQq(userJObject
														.getString("qq"));
											if ("position".equals(tempnext))
												user.setPosition(userJObject
														.getString("position"));
										}
										appData.setUser(user);
									}
									
									
									//获取版本号，比较版本号，若不同打开版本新特性说明引导页面
									
									properties=MyProperUtil.getProperties(getApplicationContext());
									// The defaults differ ("0" against "no"), so a fresh install
									// always counts as new. With appVersion "2.1" and stored
									// "2.0", the news is deleted, "2.1" is written and
									// WhatsNewActivity opens.
									String app_version=properties.getProperty("appVersion","0");
									SharedPreferences setting = getSharedPreferences(SHARE_APP_TAG, Activity.MODE_PRIVATE);
									String user_version = setting.getString("version", "no");
									Log.e("version", "version=="+user_version);
									Boolean user_first = false;
									if (!app_version.equals(user_version)) {
										user_first = true;
										newsService.deleteAll();
										Log.e("引导", "引导");
									}
									
									
									if (user_first) {
										// 为true说明是第一次进入
										setting.edit()
												.putString("version", app_version).commit();
										Intent intent = new Intent();
										intent.setClass(FirstScreenActivity.this,
												WhatsNewActivity.class);
										startActivity(intent);
									} else {
										Intent intent = new Intent();
										intent.setClass(FirstScreenActivity.this,
												MainActivity.class);
										startActivity(intent);
									}
								} else {
									// On rejection all cookies are cleared and secondIn is reset,
									// so the next launch shows the form instead of retrying the
									// token, and the server's message is shown here.
									PersistentCookieStore myCookieStore = new PersistentCookieStore(
											FirstScreenActivity.this);
									myCookieStore.clear();
									secondIn = false;
									Toast.makeText(FirstScreenActivity.this, str, Toast.LENGTH_LONG).show();
									progressXML.setVisibility(View.GONE);
									loginXML.setVisibility(View.VISIBLE);
									first_layout.setBackgroundColor(getResources().getColor(R.color.first));
								}
							} else {
								Toast.makeText(
										FirstScreenActivity.this,
										"网络连接失败:\n1.请检查您网络连接.\n"
												+ "2.请联系我们!",
										Toast.LENGTH_LONG).show();
								progressXML.setVisibility(View.GONE);
								loginXML.setVisibility(View.VISIBLE);
								first_layout.setBackgroundColor(getResources().getColor(R.color.first));

							}
						} catch (Exception e) {
							// Parse errors are reported through the handler with a fixed message,
							// which also reveals the login form.
							e.printStackTrace();
							Message message = new Message();
							Bundle b=new Bundle();
							b.putString("msg", "登录失败:\n1.请检查您网络连接.\n"
									+ "2.请联系我们!");

							message.setData(b);
							
							loginDisplayHandler.sendMessage(message);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Transport failures reach the same handler with the same fixed message as
						// parse errors.
						Log.e("登录onfailure", "登录onfailure " +error.getMessage());
						Message message = new Message();
						Bundle b=new Bundle();
						b.putString("msg", "登录失败:\n1.请检查您网络连接.\n"
								+ "2.请联系我们!");

						message.setData(b);
						
						loginDisplayHandler.sendMessage(message);
						
					}
				});
	}

	
	/**
	 * Joins cookies as name=value; pairs and skips any cookie with an empty name or value, so
	 * cookies a=1 and b="" give "a=1;". The result is stored under "cookie", and LoginAsy sends it
	 * as the Cookie header on a second login.
	 */
	private void getCookie(DefaultHttpClient httpClient) {

		List<Cookie> cookies = httpClient.getCookieStore().getCookies();

		Log.i("=cookies", String.valueOf(cookies.size()));

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName)
					&& !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}

		Log.e("cookie", "cookie saved");
		SharedPreferences share = getSharedPreferences(SHARE_APP_TAG,
				Activity.MODE_PRIVATE);
		share.edit().putString(SHARE_COOKIE, sb.toString()).commit();
	}

	// 保存用户名和密码
	private void saveSharePreferences(String authidn) {

		/** 保存用户名和密码 */
		SharedPreferences share = getSharedPreferences(SHARE_APP_TAG,
				Activity.MODE_PRIVATE);
		// The user name is committed first and unconditionally; if encryption fails, neither "psw"
		// nor "passwork" is updated and the old token stays in place.
		share.edit().putString(SHARE_LOGIN_USERNAME, userName).commit();
		String psw = null;
		try {
			psw = des.encrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(FirstScreenActivity.this, "存放密码失败",
					Toast.LENGTH_SHORT).show();
			return;
		}
		share.edit().putString("psw", psw).commit();
		share.edit().putString("passwork", authidn).commit();
	}

	/**
	 * Blanks only the saved password and leaves the passwork token untouched; loginFialHandler
	 * calls it after a server rejection.
	 */
	private void clearSharePassword() {
		SharedPreferences share = getSharedPreferences(SHARE_APP_TAG,
				Activity.MODE_PRIVATE);
		share.edit().putString("psw", "").commit();
	}

	/**
	 * Blanks only the serialized cookie string in preferences, not the persistent cookie store.
	 */
	private void clearCookie() {
		SharedPreferences share = getSharedPreferences(SHARE_APP_TAG,
				Activity.MODE_PRIVATE);
		share.edit().putString(SHARE_COOKIE, "").commit();
	}

	// LOGIN按钮事件
	public void loginClick(View view) {
		// Both fields are trimmed and must be non-empty before any request is made.
		String uname = usernameET.getText().toString().trim();
		if (TextUtils.isEmpty(uname)) {
			Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String upassword = passwordET.getText().toString().trim();
		if (TextUtils.isEmpty(upassword)) {
			Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		// login() reads these fields, so they must be assigned before it is called.
		userName = uname;
		password = upassword;

		Log.e("隐藏", "隐藏");
		loginXML.setVisibility(View.GONE);
		progressXML.setVisibility(View.VISIBLE);
		login();

	}

	/**
	 * Blocking alternative to login(); doInBackground returns "" after success or a network error
	 * and the server's "msg" after a rejection, and onPostExecute passes that text on.
	 */
	class LoginAsy extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			Log.i("FirestScreen", "onPreExecute() called");
			if (!secondIn) {
				loginXML.setVisibility(View.GONE);
				progressXML.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... urlVer) {
			final SharedPreferences share = getSharedPreferences(SHARE_APP_TAG,
					Activity.MODE_PRIVATE);

			HttpPost httpRequest = new HttpPost(SERVER_URL + "/login");

			Log.i("server-url", SERVER_URL + "/login");

			// A second login sends the stored serialized cookies by hand, because this client has
			// no persistent cookie store.
			if (secondIn == true) {
				httpRequest.setHeader("Cookie",
						share.getString(SHARE_COOKIE, ""));
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user", userName));
			if (secondIn) {
				params.add(new BasicNameValuePair("pw", passwork));
			} else {
				params.add(new BasicNameValuePair("pw", password));
			}

			String str = "";
			try {
				// 设置请求参数
				httpRequest
						.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				DefaultHttpClient dhc = new MyHttpClient().getHttpClient(
						7000, 7000);
				// 获得响应信息

				HttpResponse httpResponse;
				// A thrown request marks a network error and returns "", so onPostExecute shows
				// the connection message instead of a server message.
				try {
					httpResponse = dhc.execute(httpRequest);
				} catch (Exception ex) {
					isNetError = true;
					System.out.println("netError");
					return str;
				}

				System.out.println("response");

				System.out.println(httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Log.i("strResult===", strResult);
					jsonObject = new JSONObject(strResult);
					str = jsonObject.getString("msg");

					if (jsonObject.getInt("status") == 1) {
						// 登陆之后取用户相关信息，放在AppData中
						appData = AppData.getInstance();
						String userStr = jsonObject.getString("userList");

						Log.i("userStr========", userStr);

						JSONArray userJsonArray = null;
						JSONObject userJObject = null;

						userJsonArray = new JSONArray(userStr);

						for (int i = 0; i < userJsonArray.length(); i++) {
							// Saves the client's current cookies for each user entry before the
							// token is stored.
							getCookie(dhc);
							loginState = true;
							userJObject = (JSONObject) userJsonArray.get(i);
							saveSharePreferences(userJObject
									.getString("passwork"));

							User user = new User();
							user.setSid(userJObject.getString("sid"));
							user.setCid(userJObject.getString("cid"));
							user.setUsername(userJObject.getString("username"));
							user.setEmail(userJObject.getString("email"));

							appData.setUser(user);
						}

						Intent intent = new Intent();
						intent.setClass(FirstScreenActivity.this,
								MainActivity.class);
						startActivity(intent);
						return "";
					}
				} else {
					isNetError = true;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				str = "";
			}
			return str;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		// 维护界面ui
		@Override
		protected void onPostExecute(String result) {
			// 每次连接后，如果出现结果为空则是出现了错误，需要判断是否应该清空配置
			if (!loginState) {
				Log.i("onPostExecute===", result);
				Message message = new Message();
				Bundle b=new Bundle();
				b.putString("msg",result);
				message.setData(b);
				
				loginFialHandler.handleMessage(message);
			}
		}
	}

	/**
	 * A network error shows the connection message; otherwise the server text is shown and the
	 * saved password is cleared. Either way the login form is revealed.
	 */
	Handler loginFialHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isNetError) {
				Toast.makeText(FirstScreenActivity.this,
						"网络连接失败:\n1.请检查您网络连接.\n"
								+ "2.请联系我们!",
						Toast.LENGTH_LONG).show();
			} else {
				String str=msg.getData().getString("msg");
				Toast.makeText(FirstScreenActivity.this, str, Toast.LENGTH_LONG)
						.show();
				clearSharePassword();
			}
			progressXML.setVisibility(View.GONE);
			loginXML.setVisibility(View.VISIBLE);
			first_layout.setBackgroundColor(getResources().getColor(R.color.first));

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, opens the exit dialog, and returning
		// true keeps the default back handling from closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
					.setMessage("是否退出CLD?")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AppData.getInstance().exit();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onResume() {
		super.onResume();
	
		// Resume and pause are reported in pairs so the analytics library can time each session of
		// this screen.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		

		// Matches the onResume call so the session opened there is closed.
		MobclickAgent.onPause(this);
	}

}
