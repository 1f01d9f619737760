/*
 * Fetches the company contact list from the server, puts the signed-in user's own entry first
 * under the label "我自己", sorts the other entries with ComparatorUser, and shows them in a
 * ListView. Each row shows a department header when the department changes, a marker for "女", and
 * a birthday icon for birthdays up to seven days ahead. The network callback fills listContact
 * and, only on Wi-Fi, imgUrlList. ImgThread then fills imgList with avatars in the same row order.
 * cc_handler builds the adapter on EVENT_SET_IMG and redraws it on EVENT_SET_IMG2. That message is
 * sent before the thread starts, so the adapter exists before any redraw is handled.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.entity.User;
import cn.com.talsavio.cld.util.ComparatorUser;
import cn.com.talsavio.cld.util.DateUtil;
import cn.com.talsavio.cld.util.MyProperUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are shared by the HTTP callback, the avatar thread and the adapter. Each listContact row
 * is a map keyed nameStr, sexStr, departmentStr, birthdayStr, sid and avatar, and a key is absent
 * when the server omitted it.
 */
@SuppressLint("NewApi")
public class CompanyContactActivity extends Activity
{
	/**
	 * Saved in onSaveInstanceState and read back in onCreate, so a recreated activity does not
	 * have to ask AppData for it.
	 */
	public User user;
	private ListView lv;
	private MyAdapter adapter;
	private List<Map<String, Object>> listContact;
	private String SERVER_URL = "";
	/**
	 * Department of the row above the one being bound. getView overwrites it for every position
	 * other than 0.
	 */
	private String preDepartMentStr = "";
	private AsyncHttpClient myClient = new AsyncHttpClient();
	/**
	 * Holds one URL per row in listContact order when on Wi-Fi, with "" for rows that have no
	 * avatar.
	 */
	private List<String> imgUrlList = new ArrayList<String>();
	/**
	 * Read once in onCreate. It decides both whether avatars are downloaded and whether getView
	 * uses imgList or the placeholder.
	 */
	private boolean isWifi = false;
	/**
	 * Synchronized because ImgThread appends to it while getView reads it on the UI thread.
	 */
	private List<Bitmap> imgList = Collections.synchronizedList(new ArrayList<Bitmap>());
	private final int EVENT_SET_IMG = 1;
	private final int EVENT_SET_IMG2 = 2;
	private Properties properties;
	/**
	 * SERVER_URL cut just before "/api", so "base/api/x" gives "base". The avatar path and
	 * "_3.jpg" are appended to it.
	 */
	private String imgURL = "";
	/**
	 * nowcal starts as today but getView reuses and overwrites it. nowDay and nowmMonth keep
	 * today's day and month so it can be reset for each row.
	 */
	private Calendar cal;
	private Calendar nowcal;
	private int nowDay;
	private int nowmMonth;
	private String sid = "";
	public ProgressBar cc_progress;

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Lets onCreate restore the same user after the activity is recreated.
		outState.putSerializable("user", user);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_contact_layout);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// Registers this activity with the app-wide AppData.
		AppData.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();
		lv = (ListView) findViewById(R.id.company_contacts_listview);
		// Positions map one-to-one onto listContact because getCount returns its size. The row's
		// sid and avatar are passed to CompanyContactItemActivity.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("sid", (String) (listContact.get(position).get("sid")));
				bundle.putString("avatar", (String) (listContact.get(position).get("avatar")));
				intent.putExtras(bundle);
				intent.setClass(CompanyContactActivity.this, CompanyContactItemActivity.class);
				startActivity(intent);
			}
		});
		cc_progress = (ProgressBar) findViewById(R.id.cc_progress);
		properties = MyProperUtil.getProperties(getApplicationContext());
		SERVER_URL = properties.getProperty("serverUrl");
		// A saved user takes precedence. On a fresh start the user comes from AppData, and it must
		// be non-null because getSid is called next.
		if (savedInstanceState != null)
		{
			user = (User) savedInstanceState.getSerializable("user");
		}
		else
		{
			user = AppData.getInstance().getUser();
		}
		// The row whose sid equals this one is moved to the top of the list.
		sid = user.getSid();
		// SERVER_URL must contain "/api". Otherwise indexOf returns -1 and substring throws.
		imgURL = SERVER_URL.substring(0, SERVER_URL.indexOf("/api"));
		isWifi = isWifiConnected();
		// Today's day and month are captured once. The birthday check in getView measures against
		// them.
		nowcal = Calendar.getInstance();
		nowDay = nowcal.get(Calendar.DATE);
		nowmMonth = nowcal.get(Calendar.MONTH);
		// Created empty before the request, so an adapter never sees a null list.
		listContact = new ArrayList<Map<String, Object>>();
		getListContact();
	}

	/**
	 * 
	 * @Title: isWifiConnected
	 * @Description:判断手机是否连接的wifi网络
	 * @return
	 */
	public boolean isWifiConnected()
	{
		// Asks the connectivity service for the Wi-Fi network's state only. Mobile data counts as
		// not on Wi-Fi.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return mWifi.isConnected();
	}

	/**
	 * 
	 * @Title: getListContact
	 * @Description:获取企业通讯录列表信息
	 */
	private void getListContact()
	{
		// Posts the current time as nowTime to SERVER_URL + "/communication". The response
		// callbacks run back on the thread that created the handler, so they can touch views
		// directly.
		RequestParams params = new RequestParams();
		params.put("nowTime", Long.valueOf(new Date().getTime()));
		// Attaches the cookies persisted on the device to this client's requests.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);
		myClient.post(SERVER_URL + "/communication", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] byteArr)
			{
				Log.e("onSuccess", "onSuccess");
				try
				{
					String repsonse = new String(byteArr);
					// A result is used only when the HTTP code is 200 and the JSON "status" is
					// "1". Every other outcome, and any parse exception, hides the progress bar
					// and shows the same failure toast.
					if (statusCode == 200)
					{
						JSONObject jsonObject = new JSONObject(repsonse);
						String status = jsonObject.getString("status");
						if ("1".equals(status))
						{
							String listStr = jsonObject.getString("list");
							JSONArray contactJArr = new JSONArray(listStr);
							// Both lists are cleared so that a repeated success rebuilds them
							// rather than appending duplicates.
							imgUrlList.clear();
							listContact.clear();
							List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
							// 当前用户排在列表第一位
							for (int x = 0; x < contactJArr.length(); x++)
							{
								// First pass: an entry matching the user's sid is added under the
								// fixed name "我自己", and its username is not copied. Every matching
								// entry is added.
								JSONObject temp = (JSONObject) contactJArr.get(x);
								if (sid.equals(temp.getString("sid")))
								{
									Map mapTemp = new HashMap<String, Object>();
									mapTemp.put("nameStr", "我自己");
									Iterator iterator = temp.keys();
									while (iterator.hasNext())
									{
										String tempnext = iterator.next().toString();
										if ("gender".equals(tempnext))
										{
											mapTemp.put("sexStr", temp.getString("gender"));
										}
										if ("category".equals(tempnext))
										{
											mapTemp.put("departmentStr", temp.getString("category"));
										}
										if ("birthday".equals(tempnext))
										{
											mapTemp.put("birthdayStr", temp.getString("birthday"));
										}
										if ("sid".equals(tempnext))
										{
											mapTemp.put("sid", temp.getString("sid"));
										}
										if ("avatar".equals(tempnext))
										{
											mapTemp.put("avatar", temp.getString("avatar"));
										}
									}
									listContact.add(mapTemp);
								}
							}
							// Second pass collects the remaining entries, copying only the six
							// known keys. These rows go into tempList so they can be sorted
							// without moving the own row out of index 0.
							for (int i = 0; i < contactJArr.length(); i++)
							{
								JSONObject temp = (JSONObject) contactJArr.get(i);
								if (!sid.equals(temp.getString("sid")))
								{
									Map<String, Object> mapTemp = new HashMap<String, Object>();
									Iterator iterator = temp.keys();
									while (iterator.hasNext())
									{
										String tempnext = iterator.next().toString();
										if ("username".equals(tempnext))
										{
											mapTemp.put("nameStr", temp.getString("username"));
										}
										if ("gender".equals(tempnext))
										{
											mapTemp.put("sexStr", temp.getString("gender"));
										}
										if ("category".equals(tempnext))
										{
											mapTemp.put("departmentStr", temp.getString("category"));
										}
										if ("birthday".equals(tempnext))
										{
											mapTemp.put("birthdayStr", temp.getString("birthday"));
										}
										if ("sid".equals(tempnext))
										{
											mapTemp.put("sid", temp.getString("sid"));
										}
										if ("avatar".equals(tempnext))
										{
											mapTemp.put("avatar", temp.getString("avatar"));
										}
									}
									tempList.add(mapTemp);
								}
							}
							// Only the other contacts are sorted. addAll then places them after
							// the own row.
							ComparatorUser comparator = new ComparatorUser();
							Collections.sort(tempList, comparator);
							listContact.addAll(tempList);
							if (isWifi)
							{
								for (int i = 0; i < listContact.size(); i++)
								{
									// One URL is built per row, in list order, so avatar URL i
									// belongs to row i; a row without an avatar gets "".
									String avatar = (String) (listContact.get(i).get("avatar"));
									imgUrlList.add(avatar == null || "".equals(avatar) ? "" : imgURL + avatar + "_3.jpg");
								}
							}
							// Both branches post EVENT_SET_IMG, so the list appears at once. On
							// Wi-Fi the thread is started after posting, and its redraw messages
							// queue behind it.
							if (isWifi)
							{
								Message message = new Message();
								message.what = EVENT_SET_IMG;
								cc_handler.sendMessage(message);
								ImgThread imgTtrhead = new ImgThread();
								imgTtrhead.start();
							}
							else
							{
								Message message = new Message();
								message.what = EVENT_SET_IMG;
								cc_handler.sendMessage(message);
							}
						}
						else
						{
							Log.e("CompanyContactActivity", "status状态不为1");
							cc_progress.setVisibility(View.GONE);
							Toast.makeText(CompanyContactActivity.this, "获取失败:\n1.请检查您网络连接.\n2.请联系我们!", Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Log.e("CompanyContactActivity", "statusCode不为200");
						cc_progress.setVisibility(View.GONE);
						Toast.makeText(CompanyContactActivity.this, "获取失败:\n1.请检查您网络连接.\n2.请联系我们!", Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
					Log.e("CompanyContactActivity", "try块出现异常");
					cc_progress.setVisibility(View.GONE);
					Toast.makeText(CompanyContactActivity.this, "获取失败:\n1.请检查您网络连接.\n2.请联系我们!", Toast.LENGTH_LONG).show();
				}
				Log.e("onSuccess2", "onSuccess2");
			}

			// Transport failures and non-2xx responses arrive here and get the same toast as a bad
			// status.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				Log.e("onFailure", "获取失败onFailure");
				cc_progress.setVisibility(View.GONE);
				Toast.makeText(CompanyContactActivity.this, "获取失败:\n1.请检查您网络连接.\n2.请联系我们!", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 
	 * @Title: getListContactTest
	 * @Description:测试方法
	 * @return
	 */
	private List<Map<String, Object>> getListContactTest()
	{
		// Replaces listContact with 20 fixed rows, the first 10 under one department and the rest
		// under another, and returns that same list object.
		listContact.clear();
		for (int i = 0; i < 20; i++)
		{
			Map<String, Object> mapTemp = new HashMap<String, Object>();
			mapTemp.put("photo", getResources().getDrawable(R.drawable.icon2));
			mapTemp.put("nameStr", "张三");
			if (i < 10)
			{
				mapTemp.put("departmentStr", "总部");
				mapTemp.put("sexStr", "男");
			}
			else
			{
				mapTemp.put("departmentStr", "上海");
				mapTemp.put("sexStr", "女");
			}
			mapTemp.put("birthdayStr", "9月25日");
			listContact.add(mapTemp);
		}
		return listContact;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home goes back, and every item is reported as handled by returning true.
		switch (item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * 后台加载联系人头像
	 */
	public class ImgThread extends Thread
	{
		@Override
		public void run()
		{
			// Runs off the UI thread. For each URL, in order, it appends one bitmap, so imgList
			// index i matches row i.
			imgList.clear();
			for (int i = 0; i < imgUrlList.size(); i++)
			{
				try
				{
					Bitmap myBitmap = null;
					// An empty URL or a failed download falls back to the bundled icon.
					if (!"".equals(imgUrlList.get(i)))
					{
						// Each avatar is decoded down to fit within 50 by 50 pixels.
						myBitmap = revitionImageSize(imgUrlList.get(i), 50, 50);
					}
					if (myBitmap == null)
					{
						myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
					}
					// A bitmap is added for every URL. This keeps imgList index i lined up with
					// list position i.
					imgList.add(myBitmap);
					// A redraw is requested only when row i is currently on screen. Rows further
					// down pick up their bitmap when they are next bound.
					if ((lv.getFirstVisiblePosition() <= i) && (lv.getLastVisiblePosition() >= i))
					{
						Message message = new Message();
						message.what = EVENT_SET_IMG2;
						cc_handler.sendMessage(message);
					}
				}
				catch (Exception e)
				{
					// The exception is printed and the loop moves on to the next URL.
					e.printStackTrace();
				}
			}
		}

		/**
		 * 
		 * @Title: revitionImageSize
		 * @Description: 根据地址将图片按指定大小读取成bitmap对象
		 * @param path
		 * @param width
		 * @param height
		 * @return
		 */
		private Bitmap revitionImageSize(String path, int width, int height)
		{
			// Opens the URL twice. The first pass decodes only the bounds, and the second decodes
			// with the chosen inSampleSize. Any exception is printed and null is returned, and run
			// then substitutes the bundled icon.
			Bitmap bitmap = null;// 保存图片的对象
			try
			{
				URL url = new URL(path);// 使用指定的地址进行网络的请求
				InputStream temp = url.openStream();// 使用网络地址请求来获取数据的流
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;// 只读取图片的边框数据
				BitmapFactory.decodeStream(temp, null, options);
				temp.close();// 关闭流
				// i is the smallest shift that brings both sides within the limits. For 400x300
				// with a limit of 50: 400 needs shifts to 200, 100 and 50, so i becomes 3, 300>>3
				// is 37, and the sample size is 8.
				int i = 0;// 缩放的指数
				// 用右移的方式计算缩放到指定大小以内所需的指数
				while (options.outWidth >> i > width || options.outHeight >> i > height)
				{
					i += 1;
				}
				temp = url.openStream();// 数据已经被读取并关闭了，所以要重新的请求
				options.inSampleSize = (int) Math.pow(2.0D, i);// 缩放因子为2的i次方
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(temp, null, options);
				temp.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * 
		 * @Title: drawableToBitmap
		 * @Description:Drawable转Bitmap
		 * @param drawable
		 * @return
		 */
		public Bitmap drawableToBitmap(Drawable drawable)
		{
			// Uses ARGB_8888 unless the drawable reports itself opaque, and RGB_565 then. The
			// bitmap is sized to the drawable's intrinsic size, which must be positive for
			// createBitmap.
			Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			return bitmap;
		}

		// 屏幕密度 dip 转 px PX = DIP * (densityDPI / 160)
		public int dip2px(Context context, float dipValue)
		{
			// Multiplies by density and rounds half up. For example, 10 dp at density 1.5 gives
			// (int)(15 + 0.5) = 15 px.
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			return (int) (dipValue * metrics.density + 0.5f);
		}
	}

	/**
	 * Binds listContact rows to company_contact_vlist views, taking avatars from imgList by
	 * position when on Wi-Fi.
	 */
	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ImageView im;
		/**
		 * Reused across getView calls to hold the gap to the next birthday, in days and in
		 * milliseconds.
		 */
		private long days;
		private long diff;

		public MyAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return listContact.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the photo view of the row bound most recently, whatever position is asked
			// for.
			return im;
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates a row and caches its child views in a ViewHolder tag only the first time.
			// Recycled views reuse the cached holder.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.company_contact_vlist, null);
				convertView.setBackgroundResource(R.drawable.eb_layout_selector);
				holder.photoIMG = (ImageView) convertView.findViewById(R.id.company_contact_photoIMG);
				holder.nameTV = (TextView) convertView.findViewById(R.id.company_contact_nameTV);
				holder.departmentTV = (TextView) convertView.findViewById(R.id.company_contact_departmentTV);
				holder.birthdayIMG = (ImageView) convertView.findViewById(R.id.company_contact_birthdayIMG);
				holder.sexIMG = (ImageView) convertView.findViewById(R.id.company_contact_sexIMG);
				holder.birthdayTV = (TextView) convertView.findViewById(R.id.company_contact_birthdayTV);
				holder.departmentLayout = (LinearLayout) convertView
						.findViewById(R.id.company_contact_departmentLayout);
				holder.topView = convertView.findViewById(R.id.company_contact_topView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			im = holder.photoIMG;
			holder.nameTV.setText((String) (listContact.get(position).get("nameStr")));
			holder.birthdayTV.setText((String) (listContact.get(position).get("birthdayStr")));
			// Row 0 never has a header. Row n shows its department only when it differs from row
			// n-1. For example, departments [A, A, B] put a header "B" on row 2 alone.
			String departmentTemp = "";
			if (position != 0)
			{
				preDepartMentStr = (String) (listContact.get(position - 1).get("departmentStr"));
				departmentTemp = (String) (listContact.get(position).get("departmentStr"));
			}
			if (preDepartMentStr.equals(departmentTemp) || position == 0)
			{
				holder.departmentLayout.setVisibility(View.GONE);
				holder.topView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.departmentTV.setText(departmentTemp);
				holder.departmentLayout.setVisibility(View.VISIBLE);
				holder.topView.setVisibility(View.GONE);
			}
			if ("女".equals((String) (listContact.get(position).get("sexStr"))))
			{
				holder.sexIMG.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.sexIMG.setVisibility(View.GONE);
			}
			if (isWifi)
			{
				// Until ImgThread has reached this position the image is left as it is. A later
				// EVENT_SET_IMG2 redraw fills it in.
				if (imgList.size() > position)
				{
					holder.photoIMG.setImageBitmap(imgList.get(position));
				}
			}
			else
			{
				holder.photoIMG.setImageResource(R.drawable.avtra);
			}
			// 距离生日7天以内显示礼物图标
			String birthdayStr = (String) (listContact.get(position).get("birthdayStr"));
			// The birthday icon and text are hidden whenever DateUtil cannot parse the birthday
			// string.
			cal = DateUtil.Str2Calendar(birthdayStr);
			if (cal != null)
			{
				/** 将生日的年份设置为当前年份 **/
				cal.set(Calendar.YEAR, nowcal.get(Calendar.YEAR));
				// nowcal takes the birthday's time of day and is then set to today's month and
				// day, so the difference is a whole number of days. Birthday June 10 and today
				// June 5 give 5, which is shown. Birthdays earlier this year are hidden.
				nowcal.setTimeInMillis(cal.getTimeInMillis());
				nowcal.set(Calendar.MONTH, nowmMonth);
				nowcal.set(Calendar.DATE, nowDay);
				if (cal.getTimeInMillis() >= nowcal.getTimeInMillis())
				{
					diff = cal.getTimeInMillis() - nowcal.getTimeInMillis();
					days = diff / (24 * 60 * 60 * 1000);
					// days runs from 0 on the birthday itself up to 7, so eight calendar days
					// qualify.
					if (days < 8)
					{
						birthdayStr = DateUtil.getMandD(birthdayStr);
						holder.birthdayTV.setText(birthdayStr);
						holder.birthdayTV.setVisibility(View.VISIBLE);
						holder.birthdayIMG.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.birthdayTV.setVisibility(View.GONE);
						holder.birthdayIMG.setVisibility(View.GONE);
					}
				}
				else
				{
					holder.birthdayTV.setVisibility(View.GONE);
					holder.birthdayIMG.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.birthdayTV.setVisibility(View.GONE);
				holder.birthdayIMG.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's child views, stored as the row view's tag.
	 */
	public final class ViewHolder
	{
		public ImageView photoIMG;
		public TextView nameTV;
		public TextView departmentTV;
		public ImageView birthdayIMG;
		public ImageView sexIMG;
		public TextView birthdayTV;
		public LinearLayout departmentLayout;
		public View topView;
	}

	/**
	 * Created when the activity is constructed on the UI thread, so both messages are handled
	 * there. EVENT_SET_IMG attaches a new adapter and swaps the progress bar for the list.
	 */
	Handler cc_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case EVENT_SET_IMG:
				adapter = new MyAdapter(CompanyContactActivity.this);
				lv.setAdapter(adapter);
				cc_progress.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				break;
			case EVENT_SET_IMG2:
				// Relies on EVENT_SET_IMG having been handled first, which is true because it is
				// queued before ImgThread starts.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		// Reports the page's resume to the analytics agent. onPause reports the matching pause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);

	}
}
