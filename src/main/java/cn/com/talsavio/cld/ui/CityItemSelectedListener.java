/*
 * Reacts to a city spinner choice by storing the row's id in the fragment as both did and cid,
 * then asks for the next level of selection data for that id.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

import java.util.Map;

class CityItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final DummySectionFragment fragment;

    CityItemSelectedListener(DummySectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Row 0 is ignored, so choosing it changes no id and loads nothing; this listener passes
        // level 2 where the province listener passes 1.
        if (position != 0) {
            Map<String, String> map = fragment.cityList.get(position);
            fragment.did = map.get("id");
            fragment.cid = fragment.did;
            fragment.getSelectData(fragment.did, 2);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
