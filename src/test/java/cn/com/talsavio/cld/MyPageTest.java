/*
 * Robolectric tests of MainActivity's my page and the screens that it, its options menu and its
 * side menu open. These include profile and photo editing, password change, reminders, the staff
 * directory and log out. Each test logs in through toMain and keeps the controller in a field so
 * it can pause and resume MainActivity around the child screens. Screens are driven by calling
 * their click handlers with a null view or by clicking views. Server effects are checked and bent
 * through the inherited backend (find, route, down), and local effects through the app's shared
 * preferences.
 */
package cn.com.talsavio.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.PersistentCookieStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.talsavio.cld.ui.CallLogActivity;
import cn.com.talsavio.cld.ui.CompanyContactActivity;
import cn.com.talsavio.cld.ui.CompanyContactItemActivity;
import cn.com.talsavio.cld.ui.CustomerNotifyActivity;
import cn.com.talsavio.cld.ui.DataActivity;
import cn.com.talsavio.cld.ui.EditMyDataActivity;
import cn.com.talsavio.cld.ui.EditMyDataPassActivity;
import cn.com.talsavio.cld.ui.FirstScreenActivity;
import cn.com.talsavio.cld.ui.MainActivity;
import cn.com.talsavio.cld.ui.WhatsNewActivity;
import cn.com.talsavio.cld.util.BitmapUtil;
import cn.com.talsavio.cld.util.MyProperUtil;
import stub.Backend;

/** MainActivity's my page, its menu and side menu, and the screens they open. */
public class MyPageTest extends AppTest {

	/**
	 * Set only by main(). Tests that pause or resume MainActivity must call main() first.
	 */
	private ActivityController<MainActivity> controller;

	private MainActivity main() throws Exception {
		controller = toMain("zhangwei", "cld123");
		return controller.get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static SharedPreferences share(Context context) {
		// The preferences file where the app keeps the avatar time and the stored login. Tests
		// read and write it directly to check or force that state.
		return context.getSharedPreferences("MAP_SHARE_APP_TAG", Context.MODE_PRIVATE);
	}

	@Test
	public void myPageShowsNamePositionAvatarAndTheReminderBadge() throws Exception {
		MainActivity main = main();
		assertEquals("张伟", text(main, R.id.main_my_nameTv));
		assertEquals("销售经理", text(main, R.id.main_my_position));
		ImageView blurred = (ImageView) main.findViewById(R.id.main_my_editView);
		// The blurred avatar and the reminder badge come from separate asynchronous loads, so the
		// test waits for both.
		waitFor(() -> blurred.getDrawable() != null
				&& main.findViewById(R.id.isNotifyImg).getVisibility() == View.VISIBLE);
		// The avatar's update time from the server is kept only after the avatar is shown.
		assertEquals("2026-11-02 09:30:00", share(main).getString("myAvatarTime", ""));
	}

	@Test
	public void editProfileSendsTheChangesAndTheNewPhoto() throws Exception {
		MainActivity main = main();
		main.myDataClick(null);
		EditMyDataActivity edit = next(main, EditMyDataActivity.class);
		// Pausing MainActivity as the edit screen covers it makes the later resume replay the real
		// return to the my page.
		controller.pause();
		EditText position = (EditText) edit.findViewById(R.id.edit_my_positionET);
		// The form fills in from the server, so it is not changed until the loaded position
		// appears.
		waitFor(() -> "销售经理".equals(position.getText().toString()));
		position.setText("销售总监");
		edit.photoClick(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 相册
		waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
		// The first result answers the picker with an image Uri. The screen then starts a second
		// activity, the crop step, whose result carries the bitmap under "data".
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		// A 100-pixel bitmap lets the upload check below tell the cropped picture from anything
		// else.
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", cropped));
		edit.sureClick(null);
		waitFor(() -> "数据修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("销售总监", backend.find("staff", "sid", "1").getString("position"));
		// The server's avatar time must move on after a new photo is sent.
		assertTrue(!"2026-11-02 09:30:00".equals(backend.find("staff", "sid", "1").getString("avatarUpdateTime")));
		String serverUrl = MyProperUtil.getProperties(main).getProperty("serverUrl");
		// The uploaded file is fetched over HTTP at an address derived from serverUrl. Its width
		// of 100 shows the cropped bitmap is what was sent.
		assertEquals(100, ImageIO.read(new URL(serverUrl.replace("/api", "/upload/avatar/s1_1.jpg"))).getWidth());
		// Resuming runs MainActivity's return path, which must show the saved position.
		controller.resume(); // back on the my page
		assertEquals("销售总监", text(main, R.id.main_my_position));
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		MainActivity main = main();
		EditMyDataPassActivity pass = pass(main, "wrong", "cld999");
		pass.sureClick(null);
		// A wrong old password is refused on the device, so the toast is read at once and nothing
		// is sent.
		assertEquals("原密码不正确!", ShadowToast.getTextOfLatestToast());
		((EditText) pass.findViewById(R.id.pass_oldET)).setText("cld123");
		pass.sureClick(null);
		waitFor(() -> "密码已修改".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("cld999", backend.find("staff", "sid", "1").getString("password"));
		// A second change must use the new password as the old one, so the screen checks against
		// the changed password, not the login one.
		pass(main, "cld999", "cld888").sureClick(null); // the next change takes the new one as the old
		waitFor(() -> "cld888".equals(backend.find("staff", "sid", "1").optString("password")));
	}

	/** The password screen from the my page, filled in. */
	private EditMyDataPassActivity pass(MainActivity main, String old, String now) throws InterruptedException {
		// Each call opens a fresh password screen from the my page.
		main.myPassClick(null);
		EditMyDataPassActivity pass = next(main, EditMyDataPassActivity.class);
		((EditText) pass.findViewById(R.id.pass_oldET)).setText(old);
		((EditText) pass.findViewById(R.id.pass_newET)).setText(now);
		((EditText) pass.findViewById(R.id.pass_new_confirmET)).setText(now);
		return pass;
	}

	@Test
	public void aRefusedOrFailedPasswordChangeSaysSoAndClosesTheDialog() throws Exception {
		MainActivity main = main();
		EditMyDataPassActivity pass = pass(main, "cld123", "cld999");
		// A reply with status 0 is a refusal, which the screen must report as a failure.
		backend.route("/editStaff", (form, staff) -> Backend.reply(0, "修改失败"));
		pass.sureClick(null);
		waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Both failures show the same text, so clearing toasts keeps the second wait from passing
		// on the first toast.
		ShadowToast.reset();
		// down then exercises the request-failure path, which must show the same toast and close
		// the dialog too.
		down("/editStaff");
		pass.sureClick(null);
		waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After either failure the screen stays open so the user can try again.
		assertFalse(pass.isFinishing());
	}

	@Test
	public void aFailedProfileSaveSaysSoAndClosesTheDialog() throws Exception {
		MainActivity main = main();
		main.myDataClick(null);
		EditMyDataActivity edit = next(main, EditMyDataActivity.class);
		EditText position = (EditText) edit.findViewById(R.id.edit_my_positionET);
		waitFor(() -> "销售经理".equals(position.getText().toString()));
		position.setText("销售总监");
		down("/editStaff");
		edit.sureClick(null);
		waitFor(() -> "数据修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
		// The server still holds the old position after the failed save.
		assertEquals("销售经理", backend.find("staff", "sid", "1").getString("position"));
	}

	@Test
	public void aFailedProfileLoadShowsTheDataHeldSoASubmitChangesNothing() throws Exception {
		MainActivity main = main();
		// Taking /getUser down before the screen opens makes its load fail, so the form must fall
		// back to the data already held.
		down("/getUser");
		main.myDataClick(null);
		EditMyDataActivity edit = next(main, EditMyDataActivity.class);
		EditText phone = (EditText) edit.findViewById(R.id.edit_my_phoneET);
		// The phone shown is the held value, which proves the fallback filled the form.
		waitFor(() -> "021-62345678".equals(phone.getText().toString()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		edit.sureClick(null);
		// The held data is unchanged, so the submit stops locally with a toast and no wait is
		// needed.
		assertEquals("数据没有改变", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAvatarChangedBeforeItsTimeIsReadAgainIsDownloadedBeforeThatTimeIsKept() throws Exception {
		MainActivity main = main();
		// The side menu's list uses android.R.id.list. Its row 0 is the user row that holds the
		// avatar.
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		ImageView avatar = (ImageView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.myAvatar);
		ImageView blurred = (ImageView) main.findViewById(R.id.main_my_editView);
		// The test starts only when both avatar views and the stored time are in place, so the
		// later change is the only one in play.
		waitFor(() -> avatar.getDrawable() != null && blurred.getDrawable() != null
				&& "2026-11-02 09:30:00".equals(share(main).getString("myAvatarTime", "")));
		share(main).edit().putString("myAvatarTime", "").commit(); // as after a new photo is saved
		// The side menu and the my page each download the avatar on the return and then read its
		// time again; before the second read, the avatar changes (elsewhere) to a 40-pixel one.
		int[] reads = { 0 };
		backend.route("/getUser", (form, staff) -> {
			// On the second read the avatar becomes a 40-pixel JPEG with a later time. The time
			// kept must come from the picture actually downloaded, not from a later read.
			if (++reads[0] == 2) {
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
				backend.putPicture(staff.getString("avatar") + "_1.jpg", jpeg.toByteArray());
				staff.put("avatarUpdateTime", "2026-12-01 08:00:00");
			}
			// Status 1 with the staff record under "list" is the success shape the app reads.
			return Backend.reply(1, "").put("list", staff);
		});
		// Pause then resume triggers both the side menu's and the my page's avatar reloads.
		controller.pause().resume();
		waitFor(() -> {
			Bitmap saved = BitmapUtil.getBitmap("myAvatar.jpg");
			// The pass condition pairs the new time with a saved 40-pixel file, so keeping the new
			// time alongside the old picture fails the test.
			return "2026-12-01 08:00:00".equals(share(main).getString("myAvatarTime", ""))
					&& saved != null && saved.getWidth() == 40;
		});
	}

	@Test
	public void remindersListBellsTheDueOnesOpensAClientAndClearsOne() throws Exception {
		MainActivity main = main();
		main.myNotifyClick(null);
		CustomerNotifyActivity notify = next(main, CustomerNotifyActivity.class);
		// The count line gives the total number of reminders and the number already due, here 2
		// and 1.
		waitFor(() -> "2条提醒,1条到期".equals(text(notify, R.id.notify_amountTv)));
		ListView list = (ListView) notify.findViewById(R.id.customer_notity_lv);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("陈明", ((TextView) row.findViewById(R.id.customerNameTv)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.bellImg).getVisibility());
		// Passing row 0's view as convertView checks that the bell is hidden on a reused row, not
		// just left as inflated.
		View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list); // not due yet
		assertEquals(View.GONE, reused.findViewById(R.id.bellImg).getVisibility());
		row.findViewById(R.id.customerNameTv).performClick();
		Intent client = shadowOf(notify).getNextStartedActivity();
		assertEquals(DataActivity.class.getName(), client.getComponent().getClassName());
		assertEquals("1", client.getStringExtra("cid"));
		// The listener is called directly to long-press the first row. The positive button
		// confirms the deletion, and the list then reloads from the server.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1条提醒,0条到期".equals(text(notify, R.id.notify_amountTv)));
		// With /getRemind now failing, the reload after the second deletion shows the error toast,
		// and the list keeps its one row.
		backend.route("/getRemind", (form, me) -> Backend.reply(0, "服务器忙")); // a failed reload keeps the list
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "出现错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void staffDirectoryAndAColleaguesCard() throws Exception {
		MainActivity main = main();
		main.companyContactClick(null);
		CompanyContactActivity directory = next(main, CompanyContactActivity.class);
		ListView list = (ListView) directory.findViewById(R.id.company_contacts_listview);
		// The list is shown only once loaded, so both visibility and the four staff rows are
		// awaited.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 4);
		// The colleague is found by name rather than by a fixed position, since the row order
		// comes from the server.
		int zhoumin = -1;
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if ("周敏".equals(((TextView) row.findViewById(R.id.company_contact_nameTV)).getText().toString())) {
				zhoumin = i;
			}
		}
		// The item click runs with a null view, so the listener must work from the position alone.
		list.performItemClick(null, zhoumin, zhoumin);
		CompanyContactItemActivity card = next(directory, CompanyContactItemActivity.class);
		ListView workmates = (ListView) card.findViewById(R.id.cc_lay_lv);
		// The workmates list gets an adapter only once the card's data has loaded.
		waitFor(() -> workmates.getAdapter() != null);
		assertEquals("销售代表", text(card, R.id.cc_item_positionTV));
		assertEquals("销售部", text(card, R.id.cc_departmentTV));
		View mate = workmates.getAdapter().getView(0, null, workmates);
		assertEquals("张伟", ((TextView) mate.findViewById(R.id.cc_item_workemate_nameTV)).getText().toString());
		card.findViewById(R.id.cc_btn_mobile).performClick();
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The mobile button dials directly with ACTION_CALL and the colleague's number as a tel
		// Uri.
		assertEquals("tel:13800000004", call.getDataString());
	}

	@Test
	public void staffDirectoryThatFailsToLoadSaysSoAndStopsItsProgress() throws Exception {
		// The route is taken down before login, so the directory's first load fails.
		down("/communication");
		MainActivity main = main();
		main.companyContactClick(null);
		CompanyContactActivity directory = next(main, CompanyContactActivity.class);
		waitFor(() -> "获取失败:\n1.请检查您网络连接.\n2.请联系我们!".equals(ShadowToast.getTextOfLatestToast()));
		// The progress bar is hidden on failure as well as on success.
		assertEquals(View.GONE, directory.findViewById(R.id.cc_progress).getVisibility());
	}

	@Test
	public void optionsMenuAboutFunctionIntroAndLogOut() throws Exception {
		MainActivity main = main();
		shadowOf(main).clickMenuItem(R.id.about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) about.findViewById(R.id.aboutTV)).getText().toString().contains("Copyright"));
		shadowOf(main).clickMenuItem(R.id.function_intro);
		next(main, WhatsNewActivity.class);
		shadowOf(main).clickMenuItem(R.id.log_out);
		// The "?" default tells a key that was cleared to "" apart from one that is missing, so
		// log out must write both login keys empty.
		assertEquals("", share(main).getString("passwork", "?"));
		assertEquals("", share(main).getString("psw", "?"));
		// Log out also empties the HTTP client's persistent cookie store.
		assertTrue(new PersistentCookieStore(main).getCookies().isEmpty());
		assertTrue(main.isFinishing());
		FirstScreenActivity again = next(main, FirstScreenActivity.class);
		// After log out the next start shows the login form instead of logging in by itself.
		waitFor(() -> again.findViewById(R.id.loginXML).getVisibility() == View.VISIBLE);
	}

	@Test
	public void sideMenuShowsTheUserAndItsRowsOpenTheMyPagesScreens() throws Exception {
		MainActivity main = main();
		// The home item opens the side menu.
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_frame).getVisibility());
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		ListAdapter rows = menu.getAdapter();
		View user = rows.getView(0, null, menu);
		assertEquals("张伟", ((TextView) user.findViewById(R.id.userNameTv)).getText().toString());
		assertEquals("销售部", ((TextView) user.findViewById(R.id.categoryTv)).getText().toString());
		Class<?>[] screens = { EditMyDataActivity.class, EditMyDataPassActivity.class,
				CustomerNotifyActivity.class, CompanyContactActivity.class, CallLogActivity.class };
		// Row 0 is the user row, so rows 1 to 5 map in order to the five screens.
		for (int i = 0; i < screens.length; i++) {
			menu.performItemClick(rows.getView(i + 1, null, menu), i + 1, i + 1);
			// getNextStartedActivity consumes each Intent, so every pass of the loop sees only the
			// screen its own click opened.
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertNotNull(opened);
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
		}
	}
}
