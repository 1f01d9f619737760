/*
 * On click, searches locks for the keyword given at construction, with 1 as the second argument
 * like the other tag listeners; a null or empty keyword does nothing.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

class LockTag2ClickListener implements View.OnClickListener {

  final DummySectionFragment fragment;

  private final String lockTv2Text;

  LockTag2ClickListener(DummySectionFragment fragment, String lockTv2Text) {
    this.fragment = fragment;
    this.lockTv2Text = lockTv2Text;
  }

  @Override
  public void onClick(View view) {
    if (lockTv2Text != null && !"".equals(lockTv2Text)) {
      fragment.searchLockStr(lockTv2Text, 1);
    }
  }
}
