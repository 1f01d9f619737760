/*
 * The map screen. The map renderer it showed is not rebuilt here: the city and address it was
 * opened with are shown as text over a plain placeholder where the map would be.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import cn.com.talsavio.cld.R;

import com.umeng.analytics.MobclickAgent;

/**
 * Opened with the extras city and address by the client and company pages of DataActivity.
 */
@SuppressLint("NewApi")
public class BmapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmap);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		AppData.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		TextView mapView = (TextView) findViewById(R.id.bmapsView);
		mapView.setText(bundle.getString("city") + "\n" + bundle.getString("address"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bmap_menu, menu);
		return true;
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
