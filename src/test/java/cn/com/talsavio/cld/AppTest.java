package cn.com.talsavio.cld;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.talsavio.cld.ui.FirstScreenActivity;
import cn.com.talsavio.cld.ui.MainActivity;
import cn.com.talsavio.cld.ui.WhatsNewActivity;
import stub.Backend;

/** Starts the backend stand-in for each test and waits for the app's replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Makes the stand-in fail every request to path, as a server that is down. */
	protected void down(String path) {
		backend.route(path, (form, staff) -> {
			throw new Exception("down");
		});
	}

	/** Runs the main looper, its clock moving on, until done holds (ten seconds at most). */
	protected void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("the screen did not change in time", done.getAsBoolean());
	}

	/** The activity the given one starts, built and shown once it is started. */
	protected <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		return started(from, type).get();
	}

	/** As next, but the controller, to take the activity through its lifecycle. */
	protected <T extends Activity> ActivityController<T> started(Activity from, Class<T> type)
			throws InterruptedException {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no " + type.getSimpleName() + " started",
				intent != null && type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Logs in from the app's start and leaves the what's-new pages for MainActivity. */
	protected ActivityController<MainActivity> toMain(String user, String password) throws InterruptedException {
		WhatsNewActivity whatsNew = next(logIn(user, password), WhatsNewActivity.class);
		whatsNew.findViewById(R.id.startBtn).performClick();
		return started(whatsNew, MainActivity.class);
	}

	/** Logs in from the app's start with a seeded account; returns the login screen. */
	protected FirstScreenActivity logIn(String user, String password) throws InterruptedException {
		final FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		waitFor(() -> first.findViewById(R.id.loginXML).getVisibility() == View.VISIBLE);
		((EditText) first.findViewById(R.id.usernameET)).setText(user);
		((EditText) first.findViewById(R.id.passwordET)).setText(password);
		first.findViewById(R.id.loginBtn).performClick();
		return first;
	}
}
