/*
 * Each click searches locks for the fixed keyword passed in at construction, using 1 as the second
 * argument like the sibling tag listeners; empty or null text is ignored.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

class LockTag3ClickListener implements View.OnClickListener {

  final DummySectionFragment fragment;

  private final String lockTv3Text;

  LockTag3ClickListener(DummySectionFragment fragment, String lockTv3Text) {
    this.fragment = fragment;
    this.lockTv3Text = lockTv3Text;
  }

  @Override
  public void onClick(View view) {
    if (lockTv3Text != null && !"".equals(lockTv3Text)) {
      fragment.searchLockStr(lockTv3Text, 1);
    }
  }
}
