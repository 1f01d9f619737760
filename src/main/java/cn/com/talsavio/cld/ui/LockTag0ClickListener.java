/*
 * Runs a lock search for the keyword text fixed when the listener was built, each time its tag is
 * clicked; a null or empty keyword makes the click do nothing.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

/**
 * 第一个关键字
 */
class LockTag0ClickListener implements View.OnClickListener {

  final DummySectionFragment fragment;

  private final String lockTv0Text;

  LockTag0ClickListener(DummySectionFragment fragment, String lockTv0Text) {
    this.fragment = fragment;
    this.lockTv0Text = lockTv0Text;
  }

  @Override
  public void onClick(View view) {
    if (lockTv0Text != null && !"".equals(lockTv0Text)) {
      fragment.searchLockStr(lockTv0Text, 1);
    }
  }
}
