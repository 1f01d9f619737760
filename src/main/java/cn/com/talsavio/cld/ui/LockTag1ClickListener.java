/*
 * Starts a lock search with the keyword captured at construction, passing 1 as the second argument
 * as the other tag listeners do; null or empty text is ignored.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

class LockTag1ClickListener implements View.OnClickListener {

  final DummySectionFragment fragment;

  private final String lockTv1Text;

  LockTag1ClickListener(DummySectionFragment fragment, String lockTv1Text) {
    this.fragment = fragment;
    this.lockTv1Text = lockTv1Text;
  }

  @Override
  public void onClick(View view) {
    if (lockTv1Text != null && !"".equals(lockTv1Text)) {
      fragment.searchLockStr(lockTv1Text, 1);
    }
  }
}
