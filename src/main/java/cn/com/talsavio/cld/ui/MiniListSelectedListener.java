/*
 * Copies the id of the selected miniList row into the fragment's did and mid fields.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class MiniListSelectedListener implements AdapterView.OnItemSelectedListener{
	private final MainActivity.DummySectionFragment fragment;

	MiniListSelectedListener(MainActivity.DummySectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is skipped, leaving did and mid unchanged. The adapter position is used directly
		// as the miniList index.
		if (position!=0) {
			//获取mid
			Map<String, String> map = fragment.miniList.get(position);
			fragment.did = map.get("id");
			fragment.mid = fragment.did;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
