/*
 * Opens NewsActivity for a tapped news row, passing the row's html and webAddr values as the
 * newsHtml and webAddr string extras.
 */
package cn.com.talsavio.cld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class NewsItemClickListener implements AdapterView.OnItemClickListener {
	private final MainActivity.DummySectionFragment fragment;

	NewsItemClickListener(MainActivity.DummySectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each adapter item must be a map holding html and webAddr, since a missing entry makes
		// toString throw.
		Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(), NewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("newsHtml", map.get("html").toString());
		bundle.putString("webAddr", map.get("webAddr").toString());
		intent.putExtras(bundle);
		fragment.startActivity(intent);
	}

}
