/*
 * A click runs the lock search for the keyword captured when this listener was made, with 1 as the
 * second argument like the other tags; null or empty text skips it.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

class LockTag4ClickListener implements View.OnClickListener {

  final DummySectionFragment fragment;

  private final String lockTv4Text;

  LockTag4ClickListener(DummySectionFragment fragment, String lockTv4Text) {
    this.fragment = fragment;
    this.lockTv4Text = lockTv4Text;
  }

  @Override
  public void onClick(View view) {
    if (lockTv4Text != null && !"".equals(lockTv4Text)) {
      fragment.searchLockStr(lockTv4Text, 1);
    }
  }
}
