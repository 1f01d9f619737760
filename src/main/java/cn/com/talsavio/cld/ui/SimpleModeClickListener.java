/*
 * Leaves advanced mode: clears the shared isAdvanced flag and shows the simple contacts layout in
 * place of the advanced one, leaving the spinner adapters as they were.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

class SimpleModeClickListener implements View.OnClickListener {

  final DummySectionFragment fragment;

  SimpleModeClickListener(DummySectionFragment fragment) {
    this.fragment = fragment;
  }

  public void onClick(View v) {
    MainActivity.isAdvanced = false;
    MainActivity.contactsAdvancedXML.setVisibility(View.GONE);
    MainActivity.contactsSimpleXML.setVisibility(View.VISIBLE);
  }
}
