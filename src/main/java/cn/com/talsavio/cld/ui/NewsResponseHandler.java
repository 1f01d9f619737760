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
      // Decoded with the platform default charset.
      String repsonse = new String(byteArr);
      // A non-200 code or a status other than "1" leaves the lists untouched, but the finally
      // block still runs.
      if (statusCode == 200) {
        JSONObject jsonObject = new JSONObject(repsonse);
        String status = jsonObject.getString("status");
        if ("1".equals(status)) {
          String articleList = jsonObject.getString("articleList");
          try {
            JSONArray articleJArr = new JSONArray(articleList);
            // An empty articleList keeps the current news and only shows a toast.
            if (articleJArr.length() >= 1) {
              Toast.makeText(fragment.getActivity(), "共加载" + articleJArr.length() + "条新闻", Toast.LENGTH_SHORT)
                  .show();
              // strList and webArrList stay index-aligned. updateTimeList gets one entry per
              // article, including ones skipped below.
              fragment.webArrList.clear();
              fragment.strList.clear();
              fragment.updateTimeList.clear();
              for (int i = 0; i < articleJArr.length(); i++) {
                JSONObject temp = (JSONObject) articleJArr.get(i);
                String title = temp.getString("title");
                String cid = temp.getString("cid");
                String aid = temp.getString("aid");
                String a_type = temp.getString("a_type");
                // A missing field throws and ends the loop, so the lists keep only the articles
                // read up to then.
                int updateTime = temp.getInt("update_time");
                fragment.updateTimeList.add(updateTime);
                String webAddr = "http://www.company.example/news/" + cid + "/" + aid + "/" + a_type;
                if (title != null && !"".equals(title)) {
                  String content = temp.getString("content");
                  if (content != null && !"".equals(content)) {
                    String html = "<h1>" + title + "</h1>" + content;
                    fragment.strList.add(html);
                    fragment.webArrList.add(webAddr);
                  }
                }
              }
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
      MainActivity.isNewsGet = true;
      if (!MainActivity.isSelGet) {
        fragment.getSelectData("0", 0);
      }
    }
  }

  @Override
  public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
  }
}
