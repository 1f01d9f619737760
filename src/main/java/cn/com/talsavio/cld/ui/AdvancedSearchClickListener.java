/*
 * Forwards a click on the advanced-search control to the fragment's advcancedSearch, keeping no
 * state of its own.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

class AdvancedSearchClickListener implements View.OnClickListener {

  final DummySectionFragment fragment;

  AdvancedSearchClickListener(DummySectionFragment fragment) {
    this.fragment = fragment;
  }

  public void onClick(View v) {
    fragment.advcancedSearch();
  }
}
