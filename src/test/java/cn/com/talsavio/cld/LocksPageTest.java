/*
 * Robolectric tests of the locks page, the third page of MainActivity's pager. Each test logs in
 * through the helper inherited from AppTest and turns the pager to index 2. It then drives the
 * lock feed, its month bar and its keyword search by clicks. Feed rows are read through the list's
 * wrapped adapter, so the header and footer rows are skipped, and each row is compared as one
 * joined string. Asynchronous loads are awaited with waitFor on the row count or the latest toast,
 * and opened screens are checked through the shadow's record of started Intents.
 */
package cn.com.talsavio.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.talsavio.cld.ui.AppData;
import cn.com.talsavio.cld.ui.DataActivity;
import cn.com.talsavio.cld.ui.LockActivity;
import cn.com.talsavio.cld.ui.LockDataActivity;
import cn.com.talsavio.cld.ui.MainActivity;

/** MainActivity's locks page, from the app's start. */
public class LocksPageTest extends AppTest {

	/**
	 * Returns the controller rather than the activity so a test can drive MainActivity's lifecycle
	 * later, as the keyword search test does with pause, stop and restart.
	 */
	private ActivityController<MainActivity> locksPage() throws Exception {
		ActivityController<MainActivity> main = toMain("zhangwei", "cld123");
		((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(2);
		return main;
	}

	/** The feed's rows, each a row view. */
	private static List<View> rows(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.xlock_lv);
		// The list carries a header and a footer row, so its adapter is a HeaderViewListAdapter.
		// Unwrapping it makes index 0 the first lock event and getCount the number of events,
		// without the two extra rows.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is built fresh with no convertView. The tests click links on these fresh
			// views and expect a screen to open, so the adapter must set its click handlers while
			// building the row.
			views.add(rows.getView(i, null, list));
		}
		return views;
	}

	/** A row as "action1 click1 action2 click2". */
	private static String text(View row) {
		// Every field adds a leading space and trim removes only the outer ones. An empty field
		// between two filled ones therefore shows as a double space, which the expected strings
		// would have to match.
		String text = "";
		for (int id : new int[] { R.id.lock_action_1Tv, R.id.lock_action_click1Tv, R.id.lock_action_2Tv,
				R.id.lock_action_click2Tv }) {
			text += " " + ((TextView) row.findViewById(id)).getText();
		}
		return text.trim();
	}

	@Test
	public void feedShowsTheMonthsLockEvents() throws Exception {
		MainActivity main = locksPage().get();
		// The feed loads asynchronously, so rows are read only once the default month shows its
		// two events.
		waitFor(() -> rows(main).size() == 2);
		assertEquals("为 赵磊 升级为 K1002", text(rows(main).get(0)));
		assertEquals("借出 K1001 给 陈明", text(rows(main).get(1)));
		// the client's link opens the client
		rows(main).get(1).findViewById(R.id.lock_action_click2Tv).performClick();
		assertEquals(DataActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Opening the client also leaves that client, with cid "1", in the AppData singleton,
		// which the data screen reads.
		assertEquals("1", AppData.getInstance().getClientUser().getCid());

		// the month before, on a tap; pulling up (the footer row) pages on to its earlier days
		main.findViewById(R.id.wf_lock_month_layout).findViewById(R.id.wf_month_btn3).performClick();
		// Checking only the count would pass at once on the old month's two rows. The first row's
		// action must change as well before the new month counts as loaded.
		waitFor(() -> rows(main).size() == 2 && text(rows(main).get(0)).startsWith("收回"));
		assertEquals("生成 K1004 等3个锁", text(rows(main).get(1)));
		ListView list = (ListView) main.findViewById(R.id.xlock_lv);
		// The footer is the last position of the outer adapter, not the wrapped one. Clicking it
		// runs load-more, which appends the month's earlier days as a third row.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> rows(main).size() == 3);
		assertEquals("销售 K1002 给 赵磊", text(rows(main).get(2)));
	}

	@Test
	public void aMonthWithNothingShowsNoRowsAndKeepsTheMonthBar() throws Exception {
		MainActivity main = locksPage().get();
		// Waiting for the first load before the tap keeps that load from landing after the empty
		// month is chosen.
		waitFor(() -> rows(main).size() == 2);
		View months = main.findViewById(R.id.wf_lock_month_layout);
		months.findViewById(R.id.wf_month_btn1).performClick(); // three months back: nothing
		// The list is empty both before and after the empty month's reply, so only the closed
		// progress dialog shows that the load has finished.
		waitFor(() -> rows(main).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, months.getVisibility());
		months.findViewById(R.id.wf_month_btn6).performClick(); // then the month before this one
		// A month with events still loads after an empty one, so the empty result leaves the month
		// bar working.
		waitFor(() -> rows(main).size() == 2 && text(rows(main).get(0)).startsWith("收回"));
	}

	@Test
	public void lockNumberLinkOpensThatLocksDetail() throws Exception {
		MainActivity main = locksPage().get();
		waitFor(() -> rows(main).size() == 2);
		rows(main).get(1).findViewById(R.id.lock_action_click1Tv).performClick();
		// The detail screen starts after an asynchronous step. peek waits without consuming the
		// Intent, so getNextStartedActivity can still read it next.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(LockDataActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("K1001", detail.getStringExtra("keyNum"));
		assertEquals("陈明", detail.getStringExtra("client"));
	}

	@Test
	public void keywordSearchOpensResultsAndKeepsKeyword() throws Exception {
		ActivityController<MainActivity> controller = locksPage();
		MainActivity main = controller.get();
		((EditText) main.findViewById(R.id.lock_searchWordET)).setText("k100");
		main.findViewById(R.id.lock_searchBtn).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent results = shadowOf(main).getNextStartedActivity();
		assertEquals(LockActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("k100", results.getStringExtra("locStr"));
		// The results screen receives the hit count as a string extra, not an int.
		assertEquals("6", results.getStringExtra("count"));
		TextView kept = (TextView) main.findViewById(R.id.lock_tv0);
		assertEquals("k100", kept.getText().toString());
		// The keyword stays visible on the locks page after the results screen opens.
		assertEquals(View.VISIBLE, kept.getVisibility());

		// the results screen sets mainViewItem: back from it, MainActivity shows the locks page
		controller.pause().stop();
		// The results screen is built from the very Intent MainActivity sent, so it sees the same
		// extras.
		Robolectric.buildActivity(LockActivity.class, results).setup();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Moving the pager to page 0 first means the next assertion passes only if the restart
		// path moves it back to the locks page.
		pager.setCurrentItem(0);
		controller.restart().start().resume();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void emptyKeywordPrompts() throws Exception {
		MainActivity main = locksPage().get();
		main.findViewById(R.id.lock_searchBtn).performClick();
		// The empty keyword is rejected before any request, so the toast is checked at once
		// without waitFor, and no screen is started.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aFailedKeywordSearchClosesItsDialogAndSaysSo() throws Exception {
		MainActivity main = locksPage().get();
		// down is applied to /lockNo before the tap, and the test then expects the search's
		// failure path: its toast and its closed dialog.
		down("/lockNo");
		((EditText) main.findViewById(R.id.lock_searchWordET)).setText("k100");
		main.findViewById(R.id.lock_searchBtn).performClick();
		waitFor(() -> "搜索失败:\n1.请检查您网络连接.\n2.请联系我们!".equals(ShadowToast.getTextOfLatestToast()));
		// The search's progress dialog is the static MainActivity.proDialog, so the failure path
		// must dismiss that shared dialog.
		assertFalse(MainActivity.proDialog.isShowing());
	}
}
