/*
 * Handles the news list reply. A 200 reply with JSON status "1" rebuilds the fragment's article
 * lists and passes the HTML to getImage, while an empty article list ends the refresh. On every
 * path, success or failure, it marks news as fetched and asks for top-level selection data if that
 * has not arrived yet, so the selection request follows the news request.
 */
package cn.com.talsavio.cld.ui;

import android.widget.Toast;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class NewsResponseHandler extends AsyncHttpResponseHandler {

  final DummySectionFragment fragment;

  NewsResponseHandler(DummySectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
    try {
      // A null body throws here and is caught below; the finally block still runs.
      String repsonse = new String(byteArr);
      if (statusCode == 200) {
        JSONObject jsonObject = new JSONObject(repsonse);
        String status = jsonObject.getString("status");
        // Any other status, or a non-200 code, leaves the lists untouched, and only the finally
        // block runs.
        if ("1".equals(status)) {
          String articleList = jsonObject.getString("articleList");
          try {
            JSONArray articleJArr = new JSONArray(articleList);
            // The lists are cleared only when at least one article arrived, so an empty reply
            // keeps the news already shown.
            if (articleJArr.length() >= 1) {
              Toast.makeText(fragment.getActivity(), "共加载" + articleJArr.length() + "条新闻", Toast.LENGTH_SHORT)
                  .show();
              // strList, webArrList and updateTimeList stay index-aligned: an article without
              // title or content is skipped in all three.
              fragment.webArrList.clear();
              fragment.strList.clear();
              fragment.updateTimeList.clear();
              for (int i = 0; i < articleJArr.length(); i++) {
                JSONObject temp = (JSONObject) articleJArr.get(i);
                String title = temp.optString("title");
                String cid = temp.optString("cid");
                String aid = temp.optString("aid");
                String a_type = temp.optString("a_type");
                // A missing field reads as empty (update_time as 0), so the other articles are
                // still read.
                int updateTime = temp.optInt("update_time");
                String webAddr = "http://www.company.example/news/" + cid + "/" + aid + "/" + a_type;
                if (title != null && !"".equals(title)) {
                  String content = temp.optString("content");
                  if (content != null && !"".equals(content)) {
                    // For example, title A with content <p>B</p> is stored as <h1>A</h1><p>B</p>.
                    String html = "<h1>" + title + "</h1>" + content;
                    fragment.strList.add(html);
                    fragment.webArrList.add(webAddr);
                    fragment.updateTimeList.add(updateTime);
                  }
                }
              }
              // getImage may receive an empty list if every article lacked a title or content.
              fragment.getImage(fragment.strList);
            } else {
              Toast.makeText(fragment.getActivity(), "已经是最新的新闻", Toast.LENGTH_SHORT).show();
              // nothing to load: the pull-down refresh ends here
              fragment.onLoad();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Setting isNewsGet here covers parse errors too, so a bad reply still lets the selection
      // request go out.
      MainActivity.isNewsGet = true;
      if (!MainActivity.isSelGet) {
        fragment.getSelectData("0", 0);
      }
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    Toast.makeText(fragment.getActivity(), "获取失败:\n1.请检查您网络连接.\n2.请联系我们!", Toast.LENGTH_SHORT).show();
    // the pull-down refresh ends, so it can be asked again
    fragment.onLoad();
    // Mirrors the finally steps of onSuccess.
    MainActivity.isNewsGet = true;
    if (!MainActivity.isSelGet) {
      fragment.getSelectData("0", 0);
    }
  }
}
