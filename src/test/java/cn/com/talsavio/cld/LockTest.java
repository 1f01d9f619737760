/*
 * Exercises the lock screens after a login: LockActivity paging through search results,
 * LockDataActivity showing one lock and its record list, and AddLockRecordActivity posting a new
 * record. The backend object from AppTest holds JSON state and a handler for each path. Tests add
 * locks to that state, swap handlers with route or take paths down with down. They then drive
 * views and wait for toasts or adapter counts. Each activity is built straight from the intent its
 * caller would send, so no test walks the app to reach a screen.
 */
package cn.com.talsavio.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.talsavio.cld.ui.AddLockRecordActivity;
import cn.com.talsavio.cld.ui.WhatsNewActivity;
import cn.com.talsavio.cld.ui.LockActivity;
import cn.com.talsavio.cld.ui.LockDataActivity;
import stub.Backend;
import stub.Locks;

public class LockTest extends AppTest {

	@Before
	public void logInFirst() throws Exception {
		// Runs before every test: logs in and waits through next until WhatsNewActivity is
		// reached.
		next(logIn("zhangwei", "cld123"), WhatsNewActivity.class);
	}

	/** What LockActivity sends for a tapped lock: K1001, lent to 陈明. */
	private LockDataActivity detail() {
		Intent intent = new Intent().putExtra("keyNum", "K1001").putExtra("product", "CLD标准版")
				.putExtra("responsible", "张伟").putExtra("statusT", "借出").putExtra("client", "陈明")
				.putExtra("lid", "1").putExtra("clientid", "1");
		// setup() takes the activity through create, start and resume, so loading begun there is
		// already under way when detail returns.
		return Robolectric.buildActivity(LockDataActivity.class, intent).setup().get();
	}

	private String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** LockActivity on the first page of n locks numbered K2100 on, as a lock search opens it. */
	private LockActivity results(int n) throws Exception {
		// Copies the lock at index 3 as a template, so state must hold at least four locks; i = 0
		// gives lid "100" and key "K2100", i = 30 gives "K2130".
		JSONArray locks = backend.state.getJSONArray("locks");
		for (int i = 0; i < n; i++) {
			locks.put(new JSONObject(locks.getJSONObject(3).toString()).put("lid", String.valueOf(100 + i))
					.put("key_num", "K2" + (100 + i)));
		}
		// Computes page 1 with size 30 through Locks.lockNo, the same call the /lockNo handler
		// uses, so the intent matches what a search would hand over.
		JSONObject page1 = Locks.lockNo(backend, "K2", 1, 30);
		Intent intent = new Intent().putExtra("locStr", "K2")
				.putExtra("lockList", page1.getJSONArray("lockList").toString())
				.putExtra("count", page1.get("count").toString());
		return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
	}

	/** Answers /lockNo as the stand-in does, noting each page asked. */
	private void lockNo(List<String> pages) {
		backend.route("/lockNo", (form, staff) -> {
			// Records each requested page in order; callers pass a CopyOnWriteArrayList so the
			// handler can add while the test thread reads.
			pages.add(form.get("page"));
			return Locks.lockNo(backend, form.get("lockNo"), Integer.parseInt(form.get("page")),
					Integer.parseInt(form.get("size")));
		});
	}

	@Test
	public void searchResultsListAndLoadTheNextPage() throws Exception {
		LockActivity results = results(31);
		ListView list = (ListView) results.findViewById(R.id.xLockListView);
		// The first page shows 30 locks plus header and footer, 32 in all; the 31st lock waits for
		// page 2.
		assertEquals(30 + 2, list.getAdapter().getCount());
		results.onLoadMore();
		waitFor(() -> list.getAdapter().getCount() == 31 + 2);
		// Adapter position 0 is the header, so position 31 is the 31st lock, built with i = 30:
		// key K2130, lid 130.
		list.performItemClick(null, 31, 0);
		Intent tapped = shadowOf(results).getNextStartedActivity();
		assertEquals(LockDataActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals("K2130", tapped.getStringExtra("keyNum"));
		assertEquals("130", tapped.getStringExtra("lid"));
	}

	@Test
	public void detailShowsTheLockAndItsRecord() throws Exception {
		LockDataActivity detail = detail();
		ListView record = (ListView) detail.findViewById(R.id.lock_recordLV);
		// Three record entries for lid 1 come from the backend state; entry 0 is checked by its
		// statusT.
		waitFor(() -> record.getAdapter().getCount() == 3);
		assertEquals("K1001", text(detail, R.id.key_numTV));
		assertEquals("陈明", text(detail, R.id.lock_clientTV));
		assertEquals("备注", ((java.util.Map<?, ?>) record.getAdapter().getItem(0)).get("statusT"));
	}

	@Test
	public void sellingTheLockToAClientShowsInTheDetail() throws Exception {
		LockDataActivity detail = detail();
		waitFor(() -> ((ListView) detail.findViewById(R.id.lock_recordLV)).getAdapter().getCount() == 3);
		detail.findViewById(R.id.lock_record_add_btn).performClick();
		// The add button starts AddLockRecordActivity for a result, and that same intent builds
		// it.
		IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		AddLockRecordActivity add = Robolectric.buildActivity(AddLockRecordActivity.class, started.intent)
				.setup().get();
		// Chooses radio2, searches the client name, picks the first company in the floating dialog
		// and confirms with its positive button.
		add.findViewById(R.id.radio2).performClick();
		((EditText) add.findViewById(R.id.lockSearchET)).setText("赵磊");
		add.findViewById(R.id.searchWordBtn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.float_company_lv) != null);
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.float_company_lv))
				.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(add::isFinishing);
		// Result code 50 passed back through receiveResult makes the detail refresh: status,
		// client, and records growing from 3 to 4.
		assertEquals(50, shadowOf(add).getResultCode());
		shadowOf(detail).receiveResult(started.intent, 50, shadowOf(add).getResultIntent());
		waitFor(() -> "销售".equals(text(detail, R.id.statusTTV)));
		assertEquals("赵磊", text(detail, R.id.lock_clientTV));
		assertEquals(4, ((ListView) detail.findViewById(R.id.lock_recordLV)).getAdapter().getCount());
	}

	@Test
	public void aFailedPostSaysSoAndStays() throws Exception {
		// With /addLockLog down, posting radio6 fails; the activity must stay open so the user can
		// retry.
		down("/addLockLog");
		Intent intent = new Intent().putExtra("keyNum", "K1001").putExtra("statusT", "借出").putExtra("lid", "1");
		AddLockRecordActivity add = Robolectric.buildActivity(AddLockRecordActivity.class, intent).setup().get();
		add.findViewById(R.id.radio6).performClick();
		add.findViewById(R.id.sureBtn).performClick();
		waitFor(() -> "操作失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}

	@Test
	public void pullingDownReloadsTheFirstPageAndAShortLastPageEndsLoadingMore() throws Exception {
		LockActivity results = results(45);
		List<String> pages = new CopyOnWriteArrayList<String>();
		lockNo(pages);
		ListView list = (ListView) results.findViewById(R.id.xLockListView);
		// With 45 locks, page 2 holds 15; that short page ends loading more, so the second footer
		// click sends no request.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // footer
		waitFor(() -> list.getAdapter().getCount() == 45 + 2);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // again
		list.getAdapter().getView(0, null, list).performClick(); // header: pull down
		waitFor(() -> pages.size() >= 2 && list.getAdapter().getCount() == 30 + 2);
		// Only page 2 (first footer click) and page 1 (pull down) were requested, proving the
		// second footer click was ignored.
		assertEquals(Arrays.asList("2", "1"), pages);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("K2100", ((TextView) row.findViewById(R.id.lock_key_num)).getText().toString());
	}

	@Test
	public void aFailedLoadMoreSaysSoAndCanBeTriedAgain() throws Exception {
		LockActivity results = results(31);
		// Down only after the first page came through the intent; the footer request fails, then
		// the route is restored and a retry loads page 2: 31 + 2.
		down("/lockNo");
		ListView list = (ListView) results.findViewById(R.id.xLockListView);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> "搜索失败:\n1.请检查您网络连接.\n2.请联系我们!".equals(ShadowToast.getTextOfLatestToast()));
		lockNo(new CopyOnWriteArrayList<String>());
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 31 + 2);
	}

	@Test
	public void aRejectedRecordSaysSoAndStays() throws Exception {
		// Replies with code 0 and a message; the toast checked is the app's own text, not the
		// reply's message.
		backend.route("/addLockLog", (form, staff) -> Backend.reply(0, "无权操作"));
		Intent intent = new Intent().putExtra("keyNum", "K1001").putExtra("statusT", "借出").putExtra("lid", "1");
		AddLockRecordActivity add = Robolectric.buildActivity(AddLockRecordActivity.class, intent).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the products are in
		add.findViewById(R.id.radio6).performClick();
		add.findViewById(R.id.sureBtn).performClick();
		waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
	}

	@Test
	public void aNewProductWithNoProductsLoadedSaysSoAndSendsNothing() throws Exception {
		// /getProudct answers with an empty product array; choosing radio4 then needs a product,
		// so the toast comes at once, with no waiting, and nothing is posted.
		backend.route("/getProudct", (form, staff) -> Backend.reply(1, "").put("product", new JSONArray()));
		Intent intent = new Intent().putExtra("keyNum", "K1001").putExtra("statusT", "借出").putExtra("lid", "1");
		AddLockRecordActivity add = Robolectric.buildActivity(AddLockRecordActivity.class, intent).setup().get();
		add.findViewById(R.id.radio4).performClick();
		add.findViewById(R.id.sureBtn).performClick();
		assertEquals("请选择产品", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}
}
