/*
 * Robolectric tests of MainActivity's news page and NewsActivity. The first load shows three
 * articles and stores them with their pictures through NewsService and BitmapUtil. A pull with
 * nothing newer keeps them, and a tap opens an article. A newer article appears on a pull and is
 * stored on the next start. The helpers keep the current MainActivity and its XListView in fields,
 * and news() unwraps the header and footer adapter so indices count only articles.
 */
package cn.com.talsavio.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.talsavio.cld.entity.News;
import cn.com.talsavio.cld.service.NewsService;
import cn.com.talsavio.cld.ui.FirstScreenActivity;
import cn.com.talsavio.cld.ui.MainActivity;
import cn.com.talsavio.cld.ui.NewsActivity;
import cn.com.talsavio.cld.util.BitmapUtil;

/** MainActivity's news page and the news article. */
public class NewsPageTest extends AppTest {

	private MainActivity main;
	/**
	 * Reassigned when a test starts the app again, so news() always reads the current screen's
	 * list.
	 */
	private XListView list;

	/** Logs in from the start and waits for the news page's first load. */
	private ListAdapter loaded() throws Exception {
		main = toMain("zhangwei", "cld123").get();
		list = (XListView) main.findViewById(R.id.company_news_lv);
		// The toast alone could come before the adapter is filled, so the three rows are awaited
		// as well.
		waitFor(() -> "共加载3条新闻".equals(ShadowToast.getTextOfLatestToast())
				&& news().getCount() == 3);
		return news();
	}

	/** The company publishes a fourth article, newer than the seeded ones. */
	private void publish() throws Exception {
		// The article is written straight into the backend's state, so the next request for news
		// sees it.
		backend.state.getJSONArray("articles").put(new JSONObject().put("aid", "104").put("cid", "4")
				.put("a_type", "news").put("title", "春节值班安排").put("text", "春节期间客服热线照常服务。")
				.put("picture", "/upload/news/a104").put("update_time", 1766000000));
	}

	private ListAdapter news() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void firstLoadShowsAndStoresTheArticlesWithTheirPictures() throws Exception {
		ListAdapter news = loaded();
		Map<?, ?> newest = (Map<?, ?>) news.getItem(0);
		assertEquals("客服热线服务时间调整", newest.get("title"));
		assertTrue(newest.get("img") instanceof Bitmap);
		// The stored list puts the newest article first, like the screen.
		List<News> stored = new NewsService(main).getListNews();
		assertEquals(3, stored.size());
		assertEquals("客服热线服务时间调整", stored.get(0).getTitle());
		assertEquals("a103.jpg", stored.get(0).getImgName());
		// The picture is saved as a file under the stored image name.
		assertTrue(BitmapUtil.getFile("a103.jpg").isFile());
	}

	@Test
	public void askingAgainWithNothingNewerSaysSoAndKeepsThem() throws Exception {
		loaded();
		for (int pull = 0; pull < 2; pull++) { // the refresh ends, so a second pull asks again
			ShadowToast.reset();
			// Position 0 of the outer adapter is the header row, and clicking it starts a refresh.
			list.getAdapter().getView(0, null, list).performClick(); // the pull-down header
			waitFor(() -> "已经是最新的新闻".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(3, news().getCount());
		assertEquals(3, new NewsService(main).getListNews().size());
	}

	@Test
	public void aTapOpensTheArticle() throws Exception {
		loaded();
		// Position 2 of the outer adapter is the second article, because the header takes position
		// 0.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		NewsActivity article = next(main, NewsActivity.class);
		waitFor(() -> article.findViewById(R.id.news_layout).getVisibility() == View.VISIBLE);
		String text = ((TextView) article.findViewById(R.id.news_newsTv)).getText().toString();
		assertTrue(text, text.startsWith("年终客户答谢会通知") && text.contains("答谢会将于本月底在上海举行。"));
		article.findViewById(R.id.view_web).performClick();
		Intent web = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The web button opens the article's page with ACTION_VIEW.
		assertEquals("http://www.company.example/news/3/102/news", web.getDataString());
	}

	@Test
	public void aNewerArticleIsShownOnAPullAndStoredOnTheNextStartWithThePicturesOfTheOthers() throws Exception {
		loaded();
		// the next start shows the stored news, and nothing newer comes
		main = next(Robolectric.buildActivity(FirstScreenActivity.class).setup().get(), MainActivity.class);
		list = (XListView) main.findViewById(R.id.company_news_lv);
		waitFor(() -> "已经是最新的新闻".equals(ShadowToast.getTextOfLatestToast()));
		publish();
		list.getAdapter().getView(0, null, list).performClick(); // the pull-down header
		waitFor(() -> news().getCount() == 4);
		assertEquals("春节值班安排", ((Map<?, ?>) news().getItem(0)).get("title"));
		// After the pull the screen shows four articles while the store still holds three, so a
		// pulled article is not stored at once.
		assertEquals(3, new NewsService(main).getListNews().size());

		main = next(Robolectric.buildActivity(FirstScreenActivity.class).setup().get(), MainActivity.class);
		// Only the next start stores the fourth article, so the test waits for the store to reach
		// four.
		waitFor(() -> new NewsService(main).getListNews().size() == 4);
		for (News stored : new NewsService(main).getListNews()) {
			// Every stored article, old and new, must have its picture file.
			assertTrue(stored.getImgName(), BitmapUtil.getFile(stored.getImgName()).isFile());
		}
	}
}
