/*
 * Drives call handling through the system's own signals: a phone-state or outgoing-call broadcast,
 * the service that broadcast makes the app start, and the call state that ends it. Robolectric
 * only records services being started and stopped, so started builds FxService from the recorded
 * intent and hangUp destroys it by hand; each call needs ring, then started, then hangUp, in that
 * order. The card is read through the static FxService.mFloatLayout, and the call screens read
 * FakeCallLog, which is registered for the call log authority before the login.
 */
package cn.com.talsavio.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import cn.com.talsavio.cld.service.FxService;
import cn.com.talsavio.cld.ui.AppData;
import cn.com.talsavio.cld.ui.CallLogActivity;
import cn.com.talsavio.cld.ui.CallLogItemActivity;
import cn.com.talsavio.cld.ui.DataActivity;
import cn.com.talsavio.cld.ui.WhatsNewActivity;

public class CallTest extends AppTest {

	/** The phone's own call log, test data: one row per call the test makes, newest last. */
	public static class FakeCallLog extends ContentProvider {
		/**
		 * Each row follows the cursor's columns: number, type, date, cached name and duration in
		 * seconds.
		 */
		final List<Object[]> calls = new ArrayList<Object[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and order are ignored and at most the newest row is returned,
			// so after two hang-ups a query sees only the second; with no calls the cursor is
			// empty.
			MatrixCursor cursor = new MatrixCursor(new String[] { CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
					CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION });
			if (!calls.isEmpty()) {
				cursor.addRow(calls.get(calls.size() - 1));
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; the write methods below change
			// nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Application app;
	private TelephonyManager phone;
	private FakeCallLog systemLog;

	@Before
	public void logInFirst() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Both permissions are granted so that the app's checks for phone state and the call log
		// pass.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
		phone = app.getSystemService(TelephonyManager.class);
		// Registers the provider under CallLog.AUTHORITY, so the app's CallLog.Calls queries reach
		// systemLog.
		systemLog = Robolectric.setupContentProvider(FakeCallLog.class, CallLog.AUTHORITY);
		next(logIn("zhangwei", "cld123"), WhatsNewActivity.class);
	}

	/** A call rings from the number: the receiver's FxService, started. */
	private ServiceController<FxService> ring(String number) {
		// The shadow's state and the broadcast's extras carry the same number, so the listeners
		// and the receiver agree.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		return started();
	}

	private ServiceController<FxService> started() {
		// Idling delivers the broadcast, so the receiver's service start gets recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(FxService.class.getName(), service.getComponent().getClassName());
		// Robolectric records a started service without running it; the service is built from the
		// recorded intent and run through onCreate, then onStartCommand with flags 0 and start id
		// 1.
		return Robolectric.buildService(FxService.class, service).create().startCommand(0, 1);
	}

	/** The call ends after the given seconds: the system logs it, the receiver stops the service. */
	private void hangUp(ServiceController<FxService> service, String number, int type, int seconds)
			throws Exception {
		// The row is added before the state goes idle, so it is already there when the app reads
		// the log for the ended call. Its date is now, which is why the list later shows today.
		systemLog.calls.add(new Object[] { number, type, System.currentTimeMillis(), null, seconds });
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Going idle must make the app stop the service. Robolectric only records the stop, so
		// destroy runs onDestroy, and three seconds of looper time let work queued by the hang-up
		// run.
		assertNotNull(shadowOf(app).getNextStoppedService());
		service.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** How many call-state listeners the phone holds. */
	private int callStateListeners() throws Exception {
		// getListenersForFlags is not public, so it is reached by reflection; its result is
		// treated only as an Iterable, and each element counts as one listener.
		Method registered = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
		registered.setAccessible(true);
		int count = 0;
		for (Object listener : (Iterable<?>) registered.invoke(shadowOf(phone), PhoneStateListener.LISTEN_CALL_STATE)) {
			count++;
		}
		return count;
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void ringingClientShowsTheCard() throws Exception {
		ring("13911110001");
		// The card appears only after later looper work, so the static field is polled.
		waitFor(() -> FxService.mFloatLayout != null);
		View card = FxService.mFloatLayout;
		assertEquals("陈明", text(card, R.id.floatClinetName));
		assertEquals("13911110001", text(card, R.id.floatPhone));
		assertEquals("部长", text(card, R.id.floatPosition));
		assertEquals("上海华信科技有限公司", text(card, R.id.floatCompany));
		assertEquals("上海市 上海市 浦东新区 ", text(card, R.id.floatLocal));
		assertTrue(card.isAttachedToWindow());

		card.findViewById(R.id.float_close_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Closing clears the static field and detaches the card within 200 ms of looper time.
		assertNull(FxService.mFloatLayout);
		assertFalse(card.isAttachedToWindow());
	}

	@Test
	public void unknownNumberShowsNoCard() throws Exception {
		ring("13000000000");
		// An unmatched number leaves no card, so the test waits for the first info log message and
		// expects it to be false~.
		waitFor(() -> ShadowLog.getLogsForTag("info").size() > 0);
		assertEquals("false~", ShadowLog.getLogsForTag("info").get(0).msg);
		assertNull(FxService.mFloatLayout);
	}

	@Test
	public void endedCallsGoIntoTheLog() throws Exception {
		ServiceController<FxService> service = ring("02164001111");
		waitFor(() -> FxService.mFloatLayout != null);
		hangUp(service, "02164001111", CallLog.Calls.INCOMING_TYPE, 65);

		// The second call is outgoing: the new-outgoing-call broadcast starts the service, and the
		// state goes off-hook before the hang-up.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "02164001111"));
		service = started();
		waitFor(() -> FxService.mFloatLayout != null);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		hangUp(service, "02164001111", CallLog.Calls.OUTGOING_TYPE, 3725);

		CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		ListView calls = (ListView) log.findViewById(R.id.call_log_listview);
		// Both calls are with the same number, so they make one row whose count reads (2).
		assertEquals(1, calls.getAdapter().getCount());
		View row = calls.getAdapter().getView(0, null, calls);
		assertEquals("陈明", text(row, R.id.callLog_nameTv));
		assertEquals("上海华信科技有限公司", text(row, R.id.callLog_companyTv));
		assertEquals("(2)", text(row, R.id.callLog_amountTv));
		assertEquals("今天", text(row, R.id.callLog_dateTv));
		row.performClick();
		assertEquals("tel:02164001111", shadowOf(log).getNextStartedActivity().getDataString());

		row.findViewById(R.id.callLog_detailBtn).performClick();
		CallLogItemActivity detail = next(log, CallLogItemActivity.class);
		assertEquals("拨打 陈明", text(detail.getWindow().getDecorView(), R.id.item_nameTv));
		ListView items = (ListView) detail.findViewById(R.id.call_logItem_listview);
		assertEquals(2, items.getAdapter().getCount());
		View newest = items.getAdapter().getView(0, null, items);
		// Newest first: 3725 s is 1 h 2 min 5 s (3600 + 120 + 5), and the earlier call's 65 s is 1
		// min 5 s.
		assertEquals("1小时2分5秒", text(newest, R.id.itemv_durationTv));
		assertEquals("1分5秒", text(items.getAdapter().getView(1, null, items), R.id.itemv_durationTv));

		detail.findViewById(R.id.call_layout).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:02164001111", dial.getDataString());
		detail.findViewById(R.id.view_client_layout).performClick();
		// Viewing the client puts cid 1 into AppData before DataActivity is started.
		assertEquals("1", AppData.getInstance().getClientUser().getCid());
		assertEquals(DataActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSecondCallReplacesTheCardAndTheListenerOfTheFirst() throws Exception {
		ServiceController<FxService> service = ring("13911110001");
		waitFor(() -> FxService.mFloatLayout != null);
		View first = FxService.mFloatLayout;
		// the next call rings while the first card still shows: the running service starts again
		service.withIntent(new Intent(app, FxService.class).putExtra("phoneNumber", "13911110002")).startCommand(0, 2);
		waitFor(() -> FxService.mFloatLayout != first);
		assertEquals("刘芳", text(FxService.mFloatLayout, R.id.floatClinetName));
		assertFalse(first.isAttachedToWindow());
		View second = FxService.mFloatLayout;
		hangUp(service, "13911110002", CallLog.Calls.INCOMING_TYPE, 30);
		assertFalse(second.isAttachedToWindow());

		service = ring("13911110003");
		// After the third ring only one call-state listener may remain, so the listeners of
		// earlier calls must be gone.
		assertEquals(1, callStateListeners());
		// A missed call of 0 s ends the third call, so its service is stopped and destroyed as
		// well.
		hangUp(service, "13911110003", CallLog.Calls.MISSED_TYPE, 0);
	}
}
