/*
 * Switches the contacts screen to advanced mode: it sets the shared isAdvanced flag, shows the
 * advanced layout in place of the simple one, and fills the province spinner from
 * MainActivity.proset.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;
import android.widget.SimpleAdapter;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

class AdvancedModeClickListener implements View.OnClickListener {

  final DummySectionFragment fragment;

  AdvancedModeClickListener(DummySectionFragment fragment) {
    this.fragment = fragment;
  }

  public void onClick(View v) {
    MainActivity.isAdvanced = true;
    MainActivity.contactsSimpleXML.setVisibility(View.GONE);
    MainActivity.contactsAdvancedXML.setVisibility(View.VISIBLE);
    SimpleAdapter adapter = new SimpleAdapter(fragment.getActivity(), MainActivity.proset,
        R.layout.province_item, new String[]{"name"}, new int[]{R.id.proItemTV});
    fragment.provinceSP.setAdapter(adapter);
    // One default adapter is given to both the city and mini spinners, so both show the same
    // default rows until a province is chosen.
    SimpleAdapter adapterDefault = new SimpleAdapter(fragment.getActivity(), fragment
        .getDefaultValue(), R.layout.province_item, new String[]{"name"}, new int[]{R.id.proItemTV});
    fragment.citySP.setAdapter(adapterDefault);
    fragment.miniSP.setAdapter(adapterDefault);
  }
}
