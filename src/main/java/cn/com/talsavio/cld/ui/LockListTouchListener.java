/*
 * Hides the lock search bar and month bar while a finger drags up the lock list, and shows them
 * again on a drag down, switching the list padding to match. The last Y position lives in static
 * fields of the fragment class, not in this listener.
 */
package cn.com.talsavio.cld.ui;

import android.view.MotionEvent;
import android.view.View;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

class LockListTouchListener implements View.OnTouchListener {

  final DummySectionFragment fragment;

  LockListTouchListener(DummySectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      DummySectionFragment.yPre = event.getRawY();
      break;
    case MotionEvent.ACTION_MOVE:
      DummySectionFragment.yMove = event.getRawY();
      // A smaller raw Y means an upward drag, for example 500 then 480. Each branch acts only when
      // the bar is in the other state, so repeated moves do not reset the padding.
      if (DummySectionFragment.yMove < DummySectionFragment.yPre) {
        if(DummySectionFragment.lock_search_layout.getVisibility() == View.VISIBLE) {
          DummySectionFragment.lock_search_layout.setVisibility(View.GONE);
          fragment.wfLockMonthLayout.setVisibility(View.GONE);
          DummySectionFragment.xlock_lv.setPadding(DummySectionFragment.xlock_lv.getPaddingLeft(), fragment.lock_paddingTop,
              DummySectionFragment.xlock_lv.getPaddingRight(), fragment.lock_paddingBottom);
        }
      } else {
        if(DummySectionFragment.lock_search_layout.getVisibility() == View.GONE) {
          DummySectionFragment.xlock_lv.setPadding(DummySectionFragment.xlock_lv.getPaddingLeft(), fragment.lock_lvPaddingTop,
              DummySectionFragment.xlock_lv.getPaddingRight(), fragment.lock_lvpaddingBottom);
          fragment.wfLockMonthLayout.setVisibility(View.VISIBLE);
          DummySectionFragment.lock_search_layout.setVisibility(View.VISIBLE);
        }
      }
      DummySectionFragment.yPre = DummySectionFragment.yMove;
      break;
    default:
      break;
    }
    // Returning false leaves the event to the list, so it still scrolls.
    return false;
  }
}
