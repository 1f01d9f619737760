/*
 * Shows a swipeable row of full-screen pictures with one dot per picture beneath it, and a start
 * button that opens MainActivity. onCreate builds the dots, the pager and the listeners, and
 * OnViewChange keeps the dots and the button in step with the current page. The activity adds
 * itself to AppData when created and removes itself when destroyed.
 */
package cn.com.talsavio.cld.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.talsavio.cld.R;

/**
 * The what's-new pages shown once after a new version is installed; the start button on the
 * last page opens MainActivity.
 */
public class WhatsNewActivity extends Activity implements OnViewChangeListener {

	/**
	 * Its length sets the page count, the number of dots and which index counts as last.
	 */
	private static final int[] PAGES = { R.drawable.sc1, R.drawable.sc2, R.drawable.sc3,
			R.drawable.sc4 };

	private LinearLayout pointLLayout;
	private Button startBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.whats_new);
		AppData.getInstance().addActivity(this);
		pointLLayout = (LinearLayout) findViewById(R.id.lLayout);
		startBtn = (Button) findViewById(R.id.startBtn);
		// The dots get no image here; OnViewChange fills them in. Dot i stands for page i.
		for (int i = 0; i < PAGES.length; i++) {
			ImageView point = new ImageView(this);
			point.setPadding(6, 0, 6, 0);
			pointLLayout.addView(point);
		}
		ViewPager scrollLayout = (ViewPager) findViewById(R.id.ScrollLayout);
		scrollLayout.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the ImageView itself, so a plain identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(WhatsNewActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		scrollLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				OnViewChange(position);
			}
		});
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WhatsNewActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// The listener fires only when the page changes, so the first page's state is set by hand.
		OnViewChange(0);
	}

	@Override
	public void OnViewChange(int page) {
		for (int i = 0; i < pointLLayout.getChildCount(); i++) {
			((ImageView) pointLLayout.getChildAt(i))
					.setImageResource(i == page ? R.drawable.dotfocus : R.drawable.dotnormal);
		}
		// With four pages, only position 3 shows the button.
		startBtn.setVisibility(page == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		AppData.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
