/*
 * On a province choice, stores the row's id in the fragment as did and pid, resets the mini
 * spinner to the default rows, and requests level-1 selection data for that province; row 0 is
 * ignored.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

import java.util.Map;

class ProvinceItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final DummySectionFragment fragment;

    ProvinceItemSelectedListener(DummySectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (position != 0) {
            // Rows are read from the shared MainActivity.proset, the same list the advanced-mode
            // listener puts in the province spinner, so positions line up.
            Map<String, String> map = MainActivity.proset.get(position);
            fragment.did = map.get("id");
            fragment.pid = fragment.did;
            SimpleAdapter adapterDefault = new SimpleAdapter(fragment.getActivity(), fragment.getDefaultValue(),
                    R.layout.province_item, new String[]{"name"}, new int[]{R.id.proItemTV});
            // Resetting the mini spinner drops rows that belonged to the previous province.
            fragment.miniSP.setAdapter(adapterDefault);
            fragment.getSelectData(fragment.did, 1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
