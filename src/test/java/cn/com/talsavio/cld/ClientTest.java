/*
 * Covers the client detail screen DataActivity, the edit, company-change and record screens it
 * opens, and the paged search results, all against the Backend data seeded for each test. A test
 * opens the detail through open, which sets AppData's client as a search row does. Edit screens go
 * through tap, which keeps the intent that opened them, and result, which feeds their result back,
 * because Robolectric does not pass results between activities it builds separately. Failures and
 * odd data are set up beforehand with backend.route, down and find, which change replies or stored
 * records.
 */
package cn.com.talsavio.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.loopj.android.http.PersistentCookieStore;

import cn.com.talsavio.cld.entity.ClientUser;
import cn.com.talsavio.cld.ui.AddClientRecordActivity;
import cn.com.talsavio.cld.ui.AppData;
import cn.com.talsavio.cld.ui.BmapActivity;
import cn.com.talsavio.cld.ui.ClientDataEditActivity;
import cn.com.talsavio.cld.ui.CompanyChangeActivity;
import cn.com.talsavio.cld.ui.CompanyDataEditActivity;
import cn.com.talsavio.cld.ui.ContactActivity2;
import cn.com.talsavio.cld.ui.DataActivity;
import cn.com.talsavio.cld.ui.WhatsNewActivity;
import cn.com.talsavio.cld.ui.LockDataActivity;
import cn.com.talsavio.cld.util.MyProperUtil;
import stub.Backend;

public class ClientTest extends AppTest {

	/**
	 * On a device a spinner calls onItemSelected once, after the layout that follows setSelection;
	 * Robolectric's spinner also calls it inside setSelection unless told to select as a device
	 * does, and the district forms would load each level twice and lose the preselected city.
	 */
	@BeforeClass
	public static void selectSpinnersAsADevice() {
		// The property holds for the whole class and is cleared after it, so other test classes
		// keep Robolectric's default spinner behaviour.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void selectSpinnersAsBefore() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Before
	public void logInFirst() throws Exception {
		// Every test starts logged in with the what's-new screen started; post sends whatever
		// cookies this login left in the app's PersistentCookieStore.
		next(logIn("zhangwei", "cld123"), WhatsNewActivity.class);
	}

	/** DataActivity for the client, as a search result row puts it into AppData. */
	private DataActivity open(String cid, String name) throws Exception {
		// Only the cid and the name are set; the test expects DataActivity to load everything else
		// from Backend by cid.
		ClientUser client = new ClientUser();
		client.setCid(cid);
		client.setClientname(name);
		AppData.getInstance().setClientUser(client);
		DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().get();
		// Page 0 fills in after the backend reply, so the test waits for the name rather than
		// reading it at once.
		waitFor(() -> name.equals(text(page(data, 0), R.id.clienName)));
		return data;
	}

	private View page(DataActivity data, int position) {
		// The tag follows the FragmentPagerAdapter form android:switcher:<pager id>:<position>.
		// getView is null for a page the pager has not created, and at first only the current page
		// and its neighbours exist, which is why tests move to page 2 or 4 before reading them.
		return data.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.data_page + ":" + position).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The intent that opened the last edit screen, to hand its result back with. */
	private Intent opened;

	/** Taps the button and builds the screen it opened. */
	private <T extends Activity> T tap(DataActivity data, View button, Class<T> type) throws Exception {
		button.performClick();
		// The intent is peeked, not taken, because next takes it with getNextStartedActivity;
		// result needs it later to hand the answer back.
		opened = shadowOf(data).peekNextStartedActivity();
		return next(data, type);
	}

	/** Waits for the edit screen to finish with the code, then hands its result to DataActivity. */
	private void result(DataActivity data, Activity edit, int code) throws Exception {
		// The edit screen may finish only after its own backend reply, so finishing is polled
		// before the code is read.
		waitFor(edit::isFinishing);
		assertEquals(code, shadowOf(edit).getResultCode());
		// receiveResult calls DataActivity's onActivityResult with the original intent, the code
		// and the edit screen's result data, as the system would.
		shadowOf(data).receiveResult(opened, code, shadowOf(edit).getResultIntent());
	}

	@Test
	public void detailShowsItsPagesAndOpensLockAndColleague() throws Exception {
		DataActivity data = open("1", "陈明");
		// The district is shown as its three names joined by commas.
		assertEquals("上海市,上海市,浦东新区", text(page(data, 0), R.id.clien_data_local));
		assertEquals("重要", text(page(data, 0), R.id.client_tag1));
		assertEquals(View.VISIBLE, page(data, 0).findViewById(R.id.client_teamtag3).getVisibility());
		assertEquals("上海华信科技有限公司", text(page(data, 1), R.id.companyname));
		assertEquals("2", text(page(data, 1), R.id.clientCount));
		ViewPager pages = (ViewPager) data.findViewById(R.id.data_page);
		// Pages 0 and 1 exist from the start; moving to 2 creates the records page.
		pages.setCurrentItem(2);
		ListView records = (ListView) page(data, 2).findViewById(R.id.record_listview);
		assertEquals("电话回访，使用正常", ((Map<?, ?>) records.getItemAtPosition(0)).get("info"));
		pages.setCurrentItem(4);
		ListView workmates = (ListView) page(data, 4).findViewById(R.id.workmate_listview);
		// A row view is made fresh from the adapter, and its name is tapped to open the
		// colleague's detail.
		workmates.getAdapter().getView(0, null, workmates).findViewById(R.id.workmate_name).performClick();
		next(data, DataActivity.class);
		assertEquals("刘芳", AppData.getInstance().getClientUser().getClientname());
		// Page 3 exists because the current item is 4 and neighbouring pages are kept.
		ListView locks = (ListView) page(data, 3).findViewById(R.id.soft_lock_listview);
		shadowOf(locks).performItemClick(0);
		Intent lock = shadowOf(data).peekNextStartedActivity();
		// The lock row passes its key number as the keyNum extra.
		assertEquals("K1001", lock.getStringExtra("keyNum"));
		next(data, LockDataActivity.class);
		// The detail was already finishing, since opening a colleague finishes it, as the next
		// test checks right after the tap.
		assertTrue(data.isFinishing());
	}

	@Test
	public void aColleagueOpensInPlaceOfTheClient() throws Exception {
		DataActivity data = open("1", "陈明");
		((ViewPager) data.findViewById(R.id.data_page)).setCurrentItem(4);
		ListView workmates = (ListView) page(data, 4).findViewById(R.id.workmate_listview);
		workmates.getAdapter().getView(0, null, workmates).findViewById(R.id.workmate_name).performClick();
		DataActivity colleague = next(data, DataActivity.class);
		assertTrue(data.isFinishing());
		waitFor(() -> "刘芳".equals(text(page(colleague, 0), R.id.clienName)));
	}

	@Test
	public void callWithTwoNumbersOffersAPicker() throws Exception {
		DataActivity data = open("1", "陈明");
		page(data, 0).findViewById(R.id.client_btn_call).performClick();
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The client has two numbers, so calling offers a list of two instead of dialling.
		assertEquals(2, picker.getListView().getAdapter().getCount());
		// Picking the second entry places an ACTION_CALL to the second number.
		shadowOf(picker.getListView()).performItemClick(1);
		Intent call = shadowOf(data).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02164001111", call.getDataString());
	}

	@Test
	public void mapLooksUpTheDistrictWhenTheClientHasNone() throws Exception {
		// Client 2 has no district of its own; the test expects the map text to come from a
		// looked-up district, as city, a newline, then the address.
		DataActivity data = open("2", "刘芳");
		page(data, 0).findViewById(R.id.viewMapBtn).performClick();
		BmapActivity map = next(data, BmapActivity.class);
		assertEquals("上海市\n漕溪北路88号A座", text(map.getWindow().getDecorView(), R.id.bmapsView));
	}

	@Test
	public void mapOpensForAPlaceWithoutACity() throws Exception {
		// The company's district is emptied and the client's is set to 1, so the two maps cover a
		// place without a city and one with a city.
		backend.find("companies", "id", "1").put("district", "");
		backend.find("clients", "cid", "1").put("district", "1");
		DataActivity data = open("1", "陈明");
		page(data, 1).findViewById(R.id.company_viewMapBtn).performClick();
		BmapActivity map = next(data, BmapActivity.class);
		// With no city the first line is empty, so the text starts with the newline.
		assertEquals("\n漕溪北路88号", text(map.getWindow().getDecorView(), R.id.bmapsView));
		page(data, 0).findViewById(R.id.viewMapBtn).performClick();
		map = next(data, BmapActivity.class);
		assertEquals("上海市\n浦东南路1000号", text(map.getWindow().getDecorView(), R.id.bmapsView));
	}

	@Test
	public void editClientPostsTheChangeAndTheDetailShowsIt() throws Exception {
		DataActivity data = open("1", "陈明");
		ClientDataEditActivity edit = tap(data, page(data, 0).findViewById(R.id.edit_client_btn), ClientDataEditActivity.class);
		// The form loads its district spinners level by level; the test waits for the lowest one
		// to show 4 so the form is confirmed only once it is fully set.
		waitFor(() -> selectedId(edit, R.id.miniSP).equals("4"));
		((EditText) edit.findViewById(R.id.edit_phone)).setText("021-64009999");
		((CheckBox) edit.findViewById(R.id.check1)).setChecked(false);
		((CheckBox) edit.findViewById(R.id.c2)).setChecked(true);
		// Confirming from the menu posts the change; the screen is expected to finish with code
		// 20.
		shadowOf(edit).clickMenuItem(R.id.client_edit_sure);
		result(data, edit, 20);
		waitFor(() -> "021-64009999".equals(text(page(data, 0), R.id.phone)));
		// The unchecked check1 should hide the first tag, and the checked c2 should show the
		// second team tag.
		assertEquals(View.GONE, page(data, 0).findViewById(R.id.client_tag1).getVisibility());
		assertEquals(View.VISIBLE, page(data, 0).findViewById(R.id.client_teamtag2).getVisibility());
	}

	@SuppressWarnings("unchecked")
	private static String selectedId(Activity activity, int spinner) {
		Object item = ((Spinner) activity.findViewById(spinner)).getSelectedItem();
		// Spinner items are maps with an id key; with nothing selected this gives an empty string,
		// so the polls above keep waiting.
		return item == null ? "" : String.valueOf(((Map<String, String>) item).get("id"));
	}

	@Test
	public void editCompanyPostsTheChangeAndTheDetailShowsIt() throws Exception {
		DataActivity data = open("1", "陈明");
		CompanyDataEditActivity edit = tap(data, page(data, 1).findViewById(R.id.company_edit_btn), CompanyDataEditActivity.class);
		// The company form finishes with code 22 once its lowest spinner shows 3.
		waitFor(() -> selectedId(edit, R.id.company_miniSP).equals("3"));
		((EditText) edit.findViewById(R.id.address_et)).setText("漕溪北路99号");
		shadowOf(edit).clickMenuItem(R.id.client_edit_sure);
		result(data, edit, 22);
		waitFor(() -> "漕溪北路99号".equals(text(page(data, 1), R.id.address)));
	}

	@Test
	public void companyEditTurnedAfterAFailedPostStillShowsTheCompany() throws Exception {
		// Every update post fails, so confirming leaves the form open with a failure toast.
		down("/updateCompany");
		DataActivity data = open("1", "陈明");
		page(data, 1).findViewById(R.id.company_edit_btn).performClick();
		ActivityController<CompanyDataEditActivity> controller = started(data, CompanyDataEditActivity.class);
		CompanyDataEditActivity edit = controller.get();
		waitFor(() -> selectedId(edit, R.id.company_miniSP).equals("3"));
		((EditText) edit.findViewById(R.id.address_et)).setText("漕溪北路99号");
		shadowOf(edit).clickMenuItem(R.id.client_edit_sure);
		waitFor(() -> "操作失败!".equals(ShadowToast.getTextOfLatestToast()));
		// recreate destroys and rebuilds the activity as a rotation does; the company name must
		// still be in the form afterwards.
		controller.recreate();
		assertEquals("上海华信科技有限公司",
				((EditText) controller.get().findViewById(R.id.companyname_et)).getText().toString());
	}

	@Test
	public void companyEditConfirmedBeforeTheProvincesLoadAsksForOne() throws Exception {
		// With the district route down no province loads, so confirming must be refused and the
		// screen must stay open.
		down("/district");
		DataActivity data = open("1", "陈明");
		CompanyDataEditActivity edit = tap(data, page(data, 1).findViewById(R.id.company_edit_btn), CompanyDataEditActivity.class);
		shadowOf(edit).clickMenuItem(R.id.client_edit_sure);
		assertEquals("请选择省份!", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void companyEditConfirmedWhenItsCitiesFailedAsksForOne() throws Exception {
		// Only the top level, did 0, answers, with one province; every city request fails, so a
		// province is set but no city can be.
		backend.route("/district", (form, staff) -> {
			if (!"0".equals(form.get("did"))) {
				throw new Exception("down");
			}
			return Backend.reply(1, "").put("districtList",
					new JSONArray().put(new JSONObject().put("id", "1").put("name", "上海市")));
		});
		DataActivity data = open("1", "陈明");
		CompanyDataEditActivity edit = tap(data, page(data, 1).findViewById(R.id.company_edit_btn), CompanyDataEditActivity.class);
		// Confirming after the province is selected must ask for a city.
		waitFor(() -> selectedId(edit, R.id.company_provinceSP).equals("1"));
		shadowOf(edit).clickMenuItem(R.id.client_edit_sure);
		assertEquals("请选择城市!", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	/** The company change screen from the company page, its search for name showing what it found. */
	private CompanyChangeActivity searched(DataActivity data, String name) throws Exception {
		// Searching by calling cSearchClick directly; the result list sits in an AlertDialog,
		// which is polled for until it appears.
		CompanyChangeActivity change = tap(data, page(data, 1).findViewById(R.id.company_change_btn), CompanyChangeActivity.class);
		((EditText) change.findViewById(R.id.companySearchET)).setText(name);
		change.cSearchClick(null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.float_company_lv) != null);
		return change;
	}

	@Test
	public void changeCompanyMovesTheClient() throws Exception {
		DataActivity data = open("2", "刘芳");
		CompanyChangeActivity change = tap(data, page(data, 1).findViewById(R.id.company_change_btn), CompanyChangeActivity.class);
		EditText search = (EditText) change.findViewById(R.id.companySearchET);
		search.setText("金陵");
		// The keyboard's search action is expected to start the same search as the button.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.float_company_lv) != null);
		ListView found = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.float_company_lv);
		assertEquals(1, found.getAdapter().getCount());
		shadowOf(found).performItemClick(0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Before the result is handed back the company page still shows the old company's tags.
		assertEquals("重要 老客户", companyTags(data));
		// Code 23 makes DataActivity reload, after which the page shows the new company and its
		// tag.
		result(data, change, 23);
		waitFor(() -> "南京金陵软件有限公司".equals(text(page(data, 1), R.id.companyname)));
		assertEquals("技术", companyTags(data));
	}

	@Test
	public void changeCompanyToANewOne() throws Exception {
		DataActivity data = open("2", "刘芳");
		// The name finds nothing here; the dialog is confirmed, and the new company's fields on
		// the same screen are filled in.
		CompanyChangeActivity change = searched(data, "苏州新锐科技");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((CheckBox) change.findViewById(R.id.cbzx9)).setChecked(true);
		((EditText) change.findViewById(R.id.companyAddressET)).setText("干将路1号");
		pick(change, R.id.provinceSP, "5");
		// Adding before the cities arrive is refused with the city prompt; each level is then
		// picked in turn until the add goes through.
		change.addCompanyClick(null); // before its cities load
		assertEquals("请选择城市!", ShadowToast.getTextOfLatestToast());
		pick(change, R.id.citySP, "8");
		change.addCompanyClick(null);
		assertEquals("请选择地区!", ShadowToast.getTextOfLatestToast());
		pick(change, R.id.miniSP, "9");
		change.addCompanyClick(null);
		result(data, change, 23);
		waitFor(() -> "苏州新锐科技".equals(text(page(data, 1), R.id.companyname)));
		// The place is the three picked levels joined by commas: province 5, city 8, area 9.
		assertEquals("江苏省,苏州市,姑苏区", text(page(data, 1), R.id.local));
		assertEquals("", companyTags(data));
	}

	@Test
	public void changeCompanyRefusedSaysSoAndClosesTheDialog() throws Exception {
		// The change is answered with code 0 and a message; the test expects the generic failure
		// toast, the progress dialog closed, and the screen left open.
		backend.route("/changeCompany", (form, staff) -> Backend.reply(0, "没有权限"));
		DataActivity data = open("2", "刘芳");
		CompanyChangeActivity change = searched(data, "金陵");
		ListView found = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.float_company_lv);
		shadowOf(found).performItemClick(0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The latest dialog shows while the change is pending and must be dismissed once the
		// refusal arrives.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(change.isFinishing());
	}

	@Test
	public void newCompanyAddedWhenTheProvincesFailedAsksForOne() throws Exception {
		// The provinces never load, so adding a company must ask for a province and keep the
		// screen open.
		down("/district");
		DataActivity data = open("2", "刘芳");
		CompanyChangeActivity change = tap(data, page(data, 1).findViewById(R.id.company_change_btn), CompanyChangeActivity.class);
		((EditText) change.findViewById(R.id.companySearchET)).setText("苏州新锐科技");
		change.addCompanyClick(null);
		assertEquals("请选择省份!", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
	}

	/** The company page's shown tags. */
	private String companyTags(DataActivity data) {
		// Visible tags are joined with single spaces and trimmed; with none visible the result is
		// an empty string, e.g. tags one and three give "A C".
		String tags = "";
		for (int id : new int[] { R.id.data_company_tag1Tv, R.id.data_company_tag2Tv, R.id.data_company_tag3Tv,
				R.id.data_company_tag4Tv, R.id.data_company_tag5Tv, R.id.data_company_tag6Tv, R.id.data_company_tag7Tv }) {
			TextView tag = (TextView) page(data, 1).findViewById(id);
			tags += tag.getVisibility() == View.VISIBLE ? " " + tag.getText() : "";
		}
		return tags.trim();
	}

	/** Waits for the district to be offered and picks it. */
	@SuppressWarnings("unchecked")
	private void pick(Activity activity, int spinner, String id) throws Exception {
		Spinner view = (Spinner) activity.findViewById(spinner);
		// Districts arrive through backend replies, so the spinner's items are polled until one
		// with the id appears; it is selected inside the same poll, and the loop ends on the first
		// match.
		waitFor(() -> {
			for (int i = 0; i < view.getCount(); i++) {
				if (id.equals(((Map<String, String>) view.getItemAtPosition(i)).get("id"))) {
					view.setSelection(i);
					return true;
				}
			}
			return false;
		});
	}

	/** CustomerNotifyActivity opens the detail with the extra cid alone; AppData may hold no client. */
	@Test
	public void detailOpenedWithTheCidExtraAlone() throws Exception {
		// AppData holds no client, so DataActivity must rely on the cid extra alone.
		AppData.getInstance().setClientUser(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataActivity.class).putExtra("cid", "3");
		DataActivity data = Robolectric.buildActivity(DataActivity.class, intent).setup().get();
		waitFor(() -> "赵磊".equals(text(page(data, 0), R.id.clienName)));
	}

	@Test
	public void addServiceRecordShowsItOnTop() throws Exception {
		DataActivity data = open("1", "陈明");
		((ViewPager) data.findViewById(R.id.data_page)).setCurrentItem(2);
		// The records page is created before its add button is read.
		AddClientRecordActivity add = tap(data, page(data, 2).findViewById(R.id.client_record_add_btn), AddClientRecordActivity.class);
		((RadioButton) add.findViewById(R.id.radio2)).setChecked(true);
		((EditText) add.findViewById(R.id.service_record_et)).setText("上门培训");
		((CheckBox) add.findViewById(R.id.addRecod_notifyCb)).setChecked(true);
		((EditText) add.findViewById(R.id.addRecord_markEt)).setText("下周回访");
		add.findViewById(R.id.sure_add_record_btn).performClick();
		// The add screen finishes with code 21; the new record must then head the list of three.
		result(data, add, 21);
		ListView records = (ListView) page(data, 2).findViewById(R.id.record_listview);
		assertEquals(3, records.getCount());
		assertEquals("上门培训", ((Map<?, ?>) records.getItemAtPosition(0)).get("info"));
		JSONArray events = backend.state.getJSONArray("events");
		// The second radio button is expected to be stored as status 3, and the checked reminder
		// keeps its remark, both read from Backend's own state.
		assertEquals(3, events.getJSONObject(events.length() - 1).getInt("status"));
		JSONArray reminders = backend.state.getJSONArray("reminders");
		assertEquals("下周回访", reminders.getJSONObject(reminders.length() - 1).getString("remark"));
	}

	/** Posts a form to the stand-in with the app's session cookie, as the search handlers do. */
	private JSONObject post(String path, String... form) throws Exception {
		// The server URL comes from config.properties, the same source the app reads.
		String serverUrl = MyProperUtil.getProperties(RuntimeEnvironment.getApplication()).getProperty("serverUrl");
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
		connection.setDoOutput(true);
		// Each stored cookie goes as its own Cookie header, as name=value.
		for (Cookie cookie : new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies()) {
			connection.addRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue());
		}
		StringBuilder body = new StringBuilder();
		// form lists key, value, key, value; only values are URL-encoded as UTF-8, so "search",
		// "测试", "page", "1" gives search=%E6%B5%8B%E8%AF%95&page=1.
		for (int i = 0; i < form.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes the whole response body a single token, which is parsed as one
		// JSON object.
		return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** The results of searching "测试" after adding that many such clients. */
	private ContactActivity2 results(int count) throws Exception {
		// Each added client copies the second seeded client, with cid 100+i, name 测试i and an empty
		// phone; 31 gives cids 100 to 130 and names 测试0 to 测试30.
		JSONArray clients = backend.state.getJSONArray("clients");
		for (int i = 0; i < count; i++) {
			clients.put(new JSONObject(clients.getJSONObject(1).toString()).put("cid", String.valueOf(100 + i))
					.put("clientname", "测试" + i).put("phone", ""));
		}
		// The first page of 30 is fetched directly and passed as the extras ContactActivity2
		// reads.
		JSONObject first = post("/search", "search", "测试", "page", "1", "size", "30");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactActivity2.class)
				.putExtra("searchStr", "测试").putExtra("clientListStr", first.getString("clientList"))
				.putExtra("count", first.getString("count"));
		return Robolectric.buildActivity(ContactActivity2.class, intent).setup().get();
	}

	@Test
	public void searchResultsLoadTheNextPageAndOpenTheClient() throws Exception {
		ContactActivity2 results = results(31);
		ListView list = (ListView) results.findViewById(R.id.xContactListView);
		// The list holds a header, the 30 rows and a footer, 32 in all; the footer is last, and
		// tapping it loads the next page.
		int footer = list.getCount() - 1;
		list.getAdapter().getView(footer, null, list).performClick();
		// The second page adds one row, giving 33, so position 31 is the 31st client, 测试30.
		waitFor(() -> list.getAdapter().getCount() == 33);
		shadowOf(list).performItemClick(31);
		next(results, DataActivity.class);
		assertEquals("测试30", AppData.getInstance().getClientUser().getClientname());
		// A long press on position 1, the first result, is expected to dial that client's single
		// number.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals("tel:13911110002", shadowOf(results).getNextStartedActivity().getDataString());
	}

	@Test
	public void aShortNextPageIsTheLast() throws Exception {
		// 35 clients give 30 and then 5; the short second page brings the count to 37 and should
		// be taken as the last.
		ListView list = (ListView) results(35).findViewById(R.id.xContactListView);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 37);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		// The request would run off the main thread, so real time passes before the looper is
		// idled; the count must stay at 37.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(37, list.getAdapter().getCount());
	}

	@Test
	public void pullingDownReloadsTheFirstPage() throws Exception {
		ListView list = (ListView) results(31).findViewById(R.id.xContactListView);
		backend.find("clients", "cid", "100").put("clientname", "测试甲");
		// Tapping the header at position 0 reloads the first page, so the count returns to 32 and
		// the renamed first row shows.
		list.getAdapter().getView(0, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 32
				&& "测试甲".equals(((Map<?, ?>) list.getItemAtPosition(1)).get("clienName")));
		// After the reload the next page still works from the first page and adds 测试30 at position
		// 31.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 33);
		assertEquals("测试30", ((Map<?, ?>) list.getItemAtPosition(31)).get("clienName"));
	}

	@Test
	public void longPressOnAResultWithOneNumberCallsIt() throws Exception {
		// A single hand-written result row and a count of 1, with only a name and a telephone.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactActivity2.class)
				.putExtra("searchStr", "王").putExtra("count", "1")
				.putExtra("clientListStr", "[{\"clientname\":\"王强\",\"telephone\":\"13911110009\"}]");
		ContactActivity2 results = Robolectric.buildActivity(ContactActivity2.class, intent).setup().get();
		ListView list = (ListView) results.findViewById(R.id.xContactListView);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals("tel:13911110009", shadowOf(results).getNextStartedActivity().getDataString());
	}

	@Test
	public void aNextPageThatFailsSaysSoAndCanBeAskedForAgain() throws Exception {
		ListView list = (ListView) results(31).findViewById(R.id.xContactListView);
		AtomicInteger asked = new AtomicInteger();
		// From here every search fails; asked counts the requests that reach Backend.
		backend.route("/search", (form, staff) -> {
			asked.incrementAndGet();
			throw new Exception("down");
		});
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor(() -> "搜索失败:\n1.请检查您网络连接.\n2.请联系我们!".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the footer must still work: a second tap sends a second request.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor(() -> asked.get() == 2);
	}

	@Test
	public void aNextPageRowWithoutAFieldIsStillListed() throws Exception {
		ListView list = (ListView) results(31).findViewById(R.id.xContactListView);
		// Client 130 is the one on the second page; removing its fax checks that a row lacking a
		// field is still listed.
		backend.find("clients", "cid", "130").remove("fax");
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 33);
		assertEquals("测试30", ((Map<?, ?>) list.getItemAtPosition(31)).get("clienName"));
	}
}
