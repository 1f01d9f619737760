/*
 * Part of the stand-in for the company's backend: the company news articles (state list
 * "articles": aid, cid, a_type, title, text, picture, update_time). Each article's content carries
 * its picture, addressed on this server, where the frame serves a placeholder for it.
 */
package stub;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

class News {

	static void register(final Backend backend) throws Exception {
		Properties config = new Properties();
		InputStream in = new FileInputStream("src/main/assets/config.properties");
		config.load(in);
		in.close();
		String serverUrl = config.getProperty("serverUrl");
		final String base = serverUrl.substring(0, serverUrl.indexOf("/api"));
		// updateTime: the newest update_time the app holds; the newer articles come back, newest
		// first, ten at most
		backend.route("/getNews", (form, me) -> {
			String since = form.get("updateTime");
			int updateTime = since == null || since.isEmpty() ? 0 : Integer.parseInt(since);
			JSONArray articles = backend.state.getJSONArray("articles");
			List<JSONObject> newer = new ArrayList<JSONObject>();
			for (int i = 0; i < articles.length(); i++) {
				if (articles.getJSONObject(i).getInt("update_time") > updateTime) {
					newer.add(articles.getJSONObject(i));
				}
			}
			newer.sort((a, b) -> b.optInt("update_time") - a.optInt("update_time"));
			JSONArray list = new JSONArray();
			for (JSONObject article : newer.subList(0, Math.min(10, newer.size()))) {
				list.put(new JSONObject(article, new String[] { "aid", "cid", "a_type", "title", "update_time" })
						.put("content", "<p><img src=\"" + base + article.getString("picture") + ".jpg\"/></p><p>"
								+ article.getString("text") + "</p>"));
			}
			return Backend.reply(1, "").put("articleList", list);
		});
	}
}
