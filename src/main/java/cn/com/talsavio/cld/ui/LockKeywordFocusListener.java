/*
 * Shows the lock keyword panel while the watched view has focus and hides it when focus leaves,
 * using the fragment's static panel so the listener keeps no state.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

class LockKeywordFocusListener implements View.OnFocusChangeListener {

  final DummySectionFragment fragment;

  LockKeywordFocusListener(DummySectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      DummySectionFragment.lock_keyWordLL.setVisibility(View.VISIBLE);
    } else {
      DummySectionFragment.lock_keyWordLL.setVisibility(View.GONE);
    }
  }
}
