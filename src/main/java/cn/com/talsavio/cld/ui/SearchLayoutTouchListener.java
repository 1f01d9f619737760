/*
 * Collapses and restores the contact search area while the user drags. Moving up hides
 * contact_search_layout and wFMonthLayout and applies paddingTop and paddingBottom to contacts_lv.
 * Moving down restores lvPaddingTop and lvpaddingBottom and shows both views again.
 */
package cn.com.talsavio.cld.ui;

import android.view.MotionEvent;
import android.view.View;

class SearchLayoutTouchListener implements View.OnTouchListener {
	private final MainActivity.DummySectionFragment fragment;

	SearchLayoutTouchListener(MainActivity.DummySectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each press sets a fresh baseline in the static yPre, so the first move is measured
			// from the touch point.
			MainActivity.DummySectionFragment.yPre = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:

			// 上滑
			MainActivity.DummySectionFragment.yMove = event.getRawY();

			if (MainActivity.DummySectionFragment.yMove < MainActivity.DummySectionFragment.yPre) {
				// The visibility check makes the change happen once per direction rather than on
				// every move event.
				if (MainActivity.DummySectionFragment.contact_search_layout.getVisibility() == View.VISIBLE) {
					MainActivity.DummySectionFragment.contact_search_layout.setVisibility(View.GONE);

					fragment.wFMonthLayout.setVisibility(View.GONE);

					MainActivity.DummySectionFragment.contacts_lv.setPadding(MainActivity.DummySectionFragment.contacts_lv.getPaddingLeft(),
							fragment.paddingTop, MainActivity.DummySectionFragment.contacts_lv.getPaddingRight(),
							fragment.paddingBottom);
				}

			}
			// 下滑
			else {

				// An unchanged Y also lands in this branch, the same as a downward move.
				if (MainActivity.DummySectionFragment.contact_search_layout.getVisibility() == View.GONE) {

					MainActivity.DummySectionFragment.contacts_lv.setPadding(MainActivity.DummySectionFragment.contacts_lv.getPaddingLeft(),
							fragment.lvPaddingTop, MainActivity.DummySectionFragment.contacts_lv.getPaddingRight(),
							fragment.lvpaddingBottom);
					fragment.wFMonthLayout.setVisibility(View.VISIBLE);
					MainActivity.DummySectionFragment.contact_search_layout.setVisibility(View.VISIBLE);

				}

			}

			// Moving the baseline forward means each move is compared with the previous event, not
			// with the original press.
			MainActivity.DummySectionFragment.yPre = MainActivity.DummySectionFragment.yMove;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
