package cn.com.talsavio.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.talsavio.cld.ui.AddLockRecordActivity;
import cn.com.talsavio.cld.ui.WhatsNewActivity;
import cn.com.talsavio.cld.ui.LockActivity;
import cn.com.talsavio.cld.ui.LockDataActivity;
import stub.Locks;

public class LockTest extends AppTest {

	@Before
	public void logInFirst() throws Exception {
		next(logIn("zhangwei", "cld123"), WhatsNewActivity.class);
	}

	/** What LockActivity sends for a tapped lock: K1001, lent to 陈明. */
	private LockDataActivity detail() {
		Intent intent = new Intent().putExtra("keyNum", "K1001").putExtra("product", "CLD标准版")
				.putExtra("responsible", "张伟").putExtra("statusT", "借出").putExtra("client", "陈明")
				.putExtra("lid", "1").putExtra("clientid", "1");
		return Robolectric.buildActivity(LockDataActivity.class, intent).setup().get();
	}

	private String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void searchResultsListAndLoadTheNextPage() throws Exception {
		JSONArray locks = backend.state.getJSONArray("locks");
		for (int i = 0; i < 31; i++) {
			locks.put(new JSONObject(locks.getJSONObject(3).toString()).put("lid", String.valueOf(100 + i))
					.put("key_num", "K2" + (100 + i)));
		}
		JSONObject page1 = Locks.lockNo(backend, "K2", 1, 30);
		Intent intent = new Intent().putExtra("locStr", "K2")
				.putExtra("lockList", page1.getJSONArray("lockList").toString())
				.putExtra("count", page1.get("count").toString());
		LockActivity results = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
		ListView list = (ListView) results.findViewById(R.id.xLockListView);
		assertEquals(30 + 2, list.getAdapter().getCount());
		results.onLoadMore();
		waitFor(() -> list.getAdapter().getCount() == 31 + 2);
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
		IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		AddLockRecordActivity add = Robolectric.buildActivity(AddLockRecordActivity.class, started.intent)
				.setup().get();
		add.findViewById(R.id.radio2).performClick();
		((EditText) add.findViewById(R.id.lockSearchET)).setText("赵磊");
		add.findViewById(R.id.searchWordBtn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.float_company_lv) != null);
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.float_company_lv))
				.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(add::isFinishing);
		assertEquals(50, shadowOf(add).getResultCode());
		shadowOf(detail).receiveResult(started.intent, 50, shadowOf(add).getResultIntent());
		waitFor(() -> "销售".equals(text(detail, R.id.statusTTV)));
		assertEquals("赵磊", text(detail, R.id.lock_clientTV));
		assertEquals(4, ((ListView) detail.findViewById(R.id.lock_recordLV)).getAdapter().getCount());
	}

	@Test
	public void aFailedPostSaysSoAndStays() throws Exception {
		backend.route("/addLockLog", (form, staff) -> {
			throw new Exception("down");
		});
		Intent intent = new Intent().putExtra("keyNum", "K1001").putExtra("statusT", "借出").putExtra("lid", "1");
		AddLockRecordActivity add = Robolectric.buildActivity(AddLockRecordActivity.class, intent).setup().get();
		add.findViewById(R.id.radio6).performClick();
		add.findViewById(R.id.sureBtn).performClick();
		waitFor(() -> "操作失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}
}
