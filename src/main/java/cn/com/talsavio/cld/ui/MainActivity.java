package cn.com.talsavio.cld.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.talsavio.cld.R;

import com.umeng.message.PushAgent;

/**
 * The main screen: four pages (0 news, 1 clients, 2 locks, 3 my) in the pager, switched by the
 * bottom bar.
 */
public class MainActivity extends FragmentActivity {

	public static int fragment_position = 0;
	public static ImageView main_b_my_redImg;
	public static AppData appData;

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

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView;
			switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
			default:
				rootView = inflater.inflate(R.layout.fragment_main_dummy, container, false);
				((TextView) rootView.findViewById(R.id.section_label)).setText(String
						.valueOf(getArguments().getInt(ARG_SECTION_NUMBER)));
				break;
			}
			return rootView;
		}
	}
}
