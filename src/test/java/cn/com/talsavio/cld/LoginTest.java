/*
 * Robolectric tests of signing in from FirstScreenActivity. A first login goes through
 * WhatsNewActivity to MainActivity, while blank or wrong credentials keep the login form shown. A
 * later start logs in with what the first session stored and shows its stored news.
 */
package cn.com.talsavio.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.com.talsavio.cld.ui.AppData;
import cn.com.talsavio.cld.ui.FirstScreenActivity;
import cn.com.talsavio.cld.ui.MainActivity;
import cn.com.talsavio.cld.ui.WhatsNewActivity;

public class LoginTest extends AppTest {

	@Test
	public void firstLoginShowsWhatsNewThenMain() throws Exception {
		FirstScreenActivity first = logIn("zhangwei", "cld123");
		// Login is asynchronous, so the test waits for the next screen to be started before
		// checking the user AppData holds.
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals("张伟", AppData.getInstance().getUser().getUsername());
		WhatsNewActivity whatsNew = next(first, WhatsNewActivity.class);
		ViewPager pages = (ViewPager) whatsNew.findViewById(R.id.ScrollLayout);
		// Jumping to the last page is what the flow needs before the start button leads on to
		// MainActivity.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		whatsNew.findViewById(R.id.startBtn).performClick();
		MainActivity main = next(whatsNew, MainActivity.class);
		assertTrue(main.findViewById(R.id.pager) != null);
	}

	@Test
	public void emptyFieldOrWrongPasswordKeepsTheForm() throws Exception {
		FirstScreenActivity first = logIn("zhangwei", "");
		// The blank field is rejected locally, so the toast is read without waiting.
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, first.findViewById(R.id.loginXML).getVisibility());

		FirstScreenActivity wrong = logIn("zhangwei", "nope");
		// A wrong password is refused by the server, so the toast comes later and must be awaited.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, wrong.findViewById(R.id.loginXML).getVisibility());
		assertNull(shadowOf(wrong).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures decoded as on a device
	public void nextStartLogsInByItself() throws Exception {
		toMain("lina", "cld456");
		// Waiting for the news toast makes sure the three articles are stored before the second
		// start reads them.
		waitFor(() -> "共加载3条新闻".equals(ShadowToast.getTextOfLatestToast()));
		// the stored version is this one's now: straight to MainActivity, the stored news shown
		FirstScreenActivity second = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		MainActivity main = next(second, MainActivity.class);
		assertEquals(View.GONE, second.findViewById(R.id.loginXML).getVisibility());
		ListAdapter news = ((HeaderViewListAdapter) ((ListView) main.findViewById(R.id.company_news_lv))
				.getAdapter()).getWrappedAdapter();
		assertEquals(3, news.getCount());
		// The stored picture comes back as a decoded Bitmap, which the native graphics mode makes
		// possible.
		assertTrue(((Map<?, ?>) news.getItem(0)).get("img") instanceof Bitmap);
	}
}
