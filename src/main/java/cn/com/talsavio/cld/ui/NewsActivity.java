/*
 * Shows one news item's HTML in a text view and parses it off the main thread. onCreate reads
 * newsHtml and webAddr from saved state or from the launching intent. setText then starts a
 * WorkThread that runs Html.fromHtml with imgGetter and messages updateBarHandler, which shows the
 * result and hides the loading text. Images download only when isShowImg is set, which happens on
 * Wi-Fi or after the show-pictures menu item, which also reparses.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talsavio.cld.R;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 新闻详细界面
 * 
 */
@SuppressLint("NewApi")
public class NewsActivity extends Activity {

	/** 绑定的Bundle */
	private Bundle bundle;

	/** 新闻正文 */
	private TextView tv;
	/** 加载提示 */
	private TextView news_loadTv;

	/** 加载完成后显示的布局 */
	private View news_layout;

	/** 新闻HTML */
	public String newsHtml;

	/** HTML */
	public Spanned spanned;

	/** 是否显示图片 */
	private Boolean isShowImg = false;
	
	/** 新闻原地址 */
	private String webAddr;
	

	/** 图片ImageGetter，fromHtml中使用到的 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		// Runs on the worker thread for each img tag; without isShowImg it returns null and
		// nothing is downloaded.
		@Override
		public Drawable getDrawable(String source) {

			Drawable drawable = null;

			if (isShowImg) {
				try {

					URL url = new URL(source);

					BitmapFactory.Options opt = new BitmapFactory.Options();
					// RGB_565 uses two bytes per pixel instead of four, and purgeable bitmaps let
					// the system reclaim pixel memory.
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					InputStream in = url.openStream();
					Bitmap bm = BitmapFactory.decodeStream(in,
							null, opt);
					in.close();
					drawable = new BitmapDrawable(bm);

					WindowManager wm = (WindowManager) NewsActivity.this
							.getSystemService(Context.WINDOW_SERVICE);

					// Width becomes the screen width and height keeps the aspect ratio,
					// multiplying before the integer division: a 400 by 300 image on a 1080 pixel
					// screen gets height 300 * 1080 / 400 = 810.
					DisplayMetrics dm = new DisplayMetrics();
					wm.getDefaultDisplay().getMetrics(dm);
					String s = "手机屏幕分辨率为：" + dm.widthPixels + "*" + dm.heightPixels;

					// 图片按屏幕宽度等比缩放
					drawable.setBounds(0, 0, dm.widthPixels, drawable.getIntrinsicHeight() * dm.widthPixels / drawable.getIntrinsicWidth());

				} catch (Exception e) {
					// A bad URL, a network error or a zero intrinsic width all end here, which
					// leaves this image out.
					e.printStackTrace();
					drawable = null;
				}
			}
			return drawable;
		}
	};

	/**
	 * HTML解析完成后显示内容
	 */
	Handler updateBarHandler = new Handler() {
		// Runs on the main thread, where the handler was created along with the activity; the
		// empty message only signals that spanned is ready.
		public void handleMessage(Message msg) {
			tv.setText(spanned);
			news_loadTv.setVisibility(View.GONE);
			news_layout.setVisibility(View.VISIBLE);
		};
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.menu_showpic:
			// The flag must be set before setText so that the new parse downloads images.
			isShowImg = true;
			Toast.makeText(this, "图片显示中...", Toast.LENGTH_LONG).show();
			setText();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.news_menu, menu);

		// On Wi-Fi images load anyway, so the item is dropped.
		if (isWifiConnected()) {
			menu.removeItem(R.id.menu_showpic);
		}

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets a re-created activity read the same newsHtml and webAddr back from saved state.
		outState.putBundle("bundle", bundle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		getActionBar().setDisplayShowTitleEnabled(false);

		AppData.getInstance().addActivity(this);

		PushAgent.getInstance(this).onAppStart();

		// 如果是wifi环境，则直接显示图片；否则提示客户可以选择是否显示图片
		if (isWifiConnected()) {
			isShowImg = true;
		}

		tv = (TextView) findViewById(R.id.news_newsTv);
		news_loadTv = (TextView) findViewById(R.id.news_loadTv);
		news_layout = findViewById(R.id.news_layout);

		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// This replaces the scrolling method, but LinkMovementMethod extends
		// ScrollingMovementMethod, so the text still scrolls and links become clickable.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		// 得到新闻的Bundle
		Intent intent = getIntent();
		if (savedInstanceState != null)
			bundle = savedInstanceState.getBundle("bundle");
		else {
			bundle = intent.getExtras();
		}

		newsHtml = bundle.getString("newsHtml");
		webAddr = bundle.getString("webAddr");

		setText();
	}

	
	/**
	 * 点击事件，跳转到手机浏览器
	 * @param view
	 */
	public void viewClick(View view) {
		
		// Opens the original article in whatever app handles ACTION_VIEW for this address.
		Uri uri = Uri.parse(webAddr);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	

	/**
	 * 以最省内存的方式读取本地资源的图片
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Bitmap readBitMap(Context context, int resId) {

		// Uses the same low-memory options as imgGetter; a failed close is only logged, and the
		// bitmap, or null when decoding fails, is still returned.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	
	/**
	 * 获取Image的Scale，由于textView中的图片不能设置宽，所以先知道图片原始宽的大小，再乘以scale
	 * 
	 * @param drawable
	 * @return
	 */
	public float getScale(Drawable drawable) {

		// Screen width over intrinsic width, e.g. 1080 / 540 = 2.0; a null drawable gives 1.
		float scale = 1;
		if (drawable != null) {
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			String s = "手机屏幕分辨率为：" + dm.widthPixels + "*" + dm.heightPixels;
			System.out.println(s);

			int windowWidth = dm.widthPixels;

			int imageWidth = drawable.getIntrinsicWidth();

			scale = (float) windowWidth / (float) imageWidth;
		}

		return scale;
	}

	public void setText() {
		// A new thread is needed because fromHtml may download images, which Android forbids on
		// the main thread.
		new WorkThread().start();
	}

	public class WorkThread extends Thread {
		public void run() {
			spanned = Html.fromHtml(newsHtml, imgGetter, null);

			Message message = new Message();
			updateBarHandler.sendMessage(message);
		}
	}

	/**
	 * 设备是否位于WIFI网络下
	 * 
	 * @return flag
	 */
	public boolean isWifiConnected() {

		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return mWifi.isConnected();

	}

	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent sees when this screen is visible.
		MobclickAgent.onResume(this);
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

}
