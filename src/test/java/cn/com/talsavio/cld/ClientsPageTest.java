/*
 * Drives MainActivity from a logged-in start to its second pager page, then checks the client
 * feed, keyword search, advanced search and their failure paths. Each test gets the activity from
 * clientsPage and reads the feed through rows, which renders every feed row as a
 * "client|action1|action2" string. Backend answers arrive asynchronously, so checks go through
 * waitFor from AppTest. Failure cases call down from AppTest for one backend path. They then check
 * toasts, the shared MainActivity.proDialog and the shadow's queue of started activities.
 */
package cn.com.talsavio.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.talsavio.cld.ui.AppData;
import cn.com.talsavio.cld.ui.ContactActivity2;
import cn.com.talsavio.cld.ui.DataActivity;
import cn.com.talsavio.cld.ui.MainActivity;

/** MainActivity's clients page, from the app's start. */
public class ClientsPageTest extends AppTest {

	private MainActivity clientsPage() throws Exception {
		// toMain logs in and returns a controller whose get() gives the running MainActivity;
		// setCurrentItem(1) moves the pager to the second page, which holds the clients views used
		// below.
		MainActivity main = toMain("zhangwei", "cld123").get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		return main;
	}

	/** Each feed row as "client|action1|action2". */
	private static List<String> rows(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.xcontacts_lv);
		// The list's own adapter is a HeaderViewListAdapter because of its header and footer rows;
		// unwrapping it makes index 0 the first feed row and keeps header and footer out of the
		// count.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Passing null as convertView makes the adapter build a new row view for index i, so
			// rows can be read without the list being laid out.
			View row = rows.getView(i, null, list);
			// An empty second action still leaves its separator, so such a row reads like
			// "name|action|".
			texts.add(text(row, R.id.contacts_action_clientTv) + "|" + text(row, R.id.contacts_action_1Tv)
					+ "|" + text(row, R.id.contacts_action_2Tv));
		}
		return texts;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Sends an Enter key down and then an Enter key up, as a real key press would; the keyword
	 * test counts dialogs to prove this pair runs only one search.
	 */
	private static void enter(EditText field, String text) {
		field.setText(text);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void feedShowsThisMonthThenAnotherOnTap() throws Exception {
		MainActivity main = clientsPage();
		// The first load is this month's feed, which holds exactly two rows.
		waitFor(() -> rows(main).size() == 2);
		assertEquals("[赵磊|为|添加新客户记录, 陈明|编辑了|]", rows(main).toString());
		// after the feed, the reminders: one of zhangwei's is due
		waitFor(() -> main.findViewById(R.id.main_b_my_redImg).getVisibility() == View.VISIBLE);
		// the client's name opens the client
		ListView list = (ListView) main.findViewById(R.id.xcontacts_lv);
		ListAdapter feed = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Position 1 in the unwrapped adapter is the second feed row; tapping its client name
		// starts DataActivity and stores that client in the AppData singleton, checked below as
		// cid "1".
		feed.getView(1, null, list).findViewById(R.id.contacts_action_clientTv).performClick();
		assertEquals(DataActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", AppData.getInstance().getClientUser().getCid());

		// Calendar.add rolls the year back as needed, so in January month index 0 becomes 11 and
		// the expected label is "12".
		Calendar before = Calendar.getInstance();
		before.add(Calendar.MONTH, -1);
		main.findViewById(R.id.wf_month_layout).findViewById(R.id.wf_month_btn3).performClick();
		waitFor(() -> rows(main).contains("孙丽|添加了|"));
		assertEquals("[刘芳|为|添加新客户记录, 孙丽|添加了|]", rows(main).toString());
		// Calendar.MONTH is zero-based, hence the +1: in March get returns 2 and the label must
		// read "3".
		assertEquals(String.valueOf(before.get(Calendar.MONTH) + 1),
				((TextView) main.findViewById(R.id.wf_month_layout).findViewById(R.id.wf_month_tv_4))
						.getText().toString());

		// pulling up (the footer row) loads the next day
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// Clicking the footer appends the next day's rows to the two already shown, giving three.
		waitFor(() -> rows(main).size() == 3);
		assertEquals("赵磊|编辑了|", rows(main).get(2));
	}

	@Test
	public void keywordSearchOpensResultsAndKeepsKeyword() throws Exception {
		MainActivity main = clientsPage();
		// ShadowDialog keeps every dialog shown so far, so the count is taken first and only the
		// dialog of this search is measured.
		int dialogs = ShadowDialog.getShownDialogs().size();
		enter((EditText) main.findViewById(R.id.searchWordET), " 陈明 ");
		// one Enter press (key down and up) searches once
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		// peekNextStartedActivity does not consume the intent, so the getNextStartedActivity call
		// after it still returns the same one.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent results = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactActivity2.class.getName(), results.getComponent().getClassName());
		// The keyword was entered with surrounding spaces; the extra and the kept keyword view
		// both carry it trimmed.
		assertEquals("陈明", results.getStringExtra("searchStr"));
		assertEquals("1", results.getStringExtra("count"));
		assertTrue(results.getStringExtra("clientListStr").contains("陈明"));
		TextView kept = (TextView) main.findViewById(R.id.keyWordLL).findViewById(R.id.tv0);
		assertEquals("陈明", kept.getText().toString());
		assertEquals(View.VISIBLE, kept.getVisibility());
	}

	@Test
	public void emptyKeywordPrompts() throws Exception {
		MainActivity main = clientsPage();
		// A keyword of only spaces counts as empty, so a toast appears and no activity starts.
		enter((EditText) main.findViewById(R.id.searchWordET), "  ");
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void advancedSearchByProvinceOpensItsClients() throws Exception {
		MainActivity main = clientsPage();
		// proset is static and fills asynchronously; the test waits until it holds more than one
		// entry before using the province spinner.
		waitFor(() -> MainActivity.proset.size() > 1);
		main.findViewById(R.id.contact_advanced_btn).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.contacts_advanced).getVisibility());
		Spinner province = (Spinner) main.findViewById(R.id.provinceSP);
		// Each item is a Map, and the one whose "name" matches is selected. There is no break, so
		// a later match would win. With no match the selection stays as it was.
		for (int i = 0; i < province.getCount(); i++) {
			if ("江苏省".equals(((Map<?, ?>) province.getItemAtPosition(i)).get("name"))) {
				province.setSelection(i);
			}
		}
		// Choosing a province loads its cities; waiting for more than one city keeps the search
		// from running before that load ends.
		waitFor(() -> ((Spinner) main.findViewById(R.id.citySP)).getCount() > 1);
		main.findViewById(R.id.advcanceSearchBtn).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent results = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactActivity2.class.getName(), results.getComponent().getClassName());
		assertTrue(results.getBooleanExtra("isAdvaned", false));
		assertEquals("1", results.getStringExtra("count"));
		assertTrue(results.getStringExtra("clientListStr").contains("赵磊"));
		// Checks the value the advanced search left in AppData's getAsp.
		assertEquals("5", AppData.getInstance().getAsp().getLv1());
	}

	@Test
	public void advancedSearchFindingNobodyShowsItsMsgAndClosesTheDialog() throws Exception {
		MainActivity main = clientsPage();
		main.findViewById(R.id.contact_advanced_btn).performClick();
		((RadioButton) main.findViewById(R.id.teamTagRadioG).findViewById(R.id.radio7)).setChecked(true);
		main.findViewById(R.id.advcanceSearchBtn).performClick();
		// proDialog is shown at once on the click, before any backend answer.
		assertTrue(MainActivity.proDialog.isShowing());
		waitFor(() -> "没有找到相关客户".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MainActivity.proDialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aMonthWithNothingShowsNoRowsAndKeepsTheMonthBar() throws Exception {
		MainActivity main = clientsPage();
		waitFor(() -> rows(main).size() == 2);
		View months = main.findViewById(R.id.wf_month_layout);
		months.findViewById(R.id.wf_month_btn1).performClick(); // three months back: nothing
		// Waiting also for the latest dialog to close checks the empty list after loading has
		// finished, not while it is still under way.
		waitFor(() -> rows(main).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, months.getVisibility());
		months.findViewById(R.id.wf_month_btn6).performClick(); // then the month before this one
		waitFor(() -> rows(main).contains("孙丽|添加了|"));
	}

	@Test
	public void citiesThatFailToLoadSaySo() throws Exception {
		MainActivity main = clientsPage();
		waitFor(() -> MainActivity.proset.size() > 1);
		// down comes after the provinces have loaded, so only the later /district request for
		// cities fails.
		down("/district");
		main.findViewById(R.id.contact_advanced_btn).performClick();
		Spinner province = (Spinner) main.findViewById(R.id.provinceSP);
		for (int i = 0; i < province.getCount(); i++) {
			if ("江苏省".equals(((Map<?, ?>) province.getItemAtPosition(i)).get("name"))) {
				province.setSelection(i);
			}
		}
		waitFor(() -> "获取失败:\n1.请检查您网络连接.\n2.请联系我们!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void advancedSearchThatFailsSaysSoAndClosesTheDialog() throws Exception {
		// Taken down before clientsPage, so login and the feed still work and only the search
		// request fails.
		down("/advancedSearch");
		MainActivity main = clientsPage();
		main.findViewById(R.id.contact_advanced_btn).performClick();
		main.findViewById(R.id.advcanceSearchBtn).performClick();
		assertTrue(MainActivity.proDialog.isShowing());
		waitFor(() -> "搜索失败:\n1.请检查您网络连接.\n2.请联系我们!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MainActivity.proDialog.isShowing());
	}
}
