/*
 * Rebuilds the company news list when a message arrives. It reads the fragment's parallel lists
 * strList (HTML), webArrList and updateTimeList, plus the static imgList and imgUrlList. Each HTML
 * string becomes a map holding its <h1> title, the markup, the address and, when an image exists
 * at that index, the bitmap. While MainActivity.isNotFirst is false, it also clears the news
 * store, writes each image file and saves up to 10 News records. Otherwise it only refreshes the
 * list and calls onLoad.
 */
package cn.com.talsavio.cld.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.com.talsavio.cld.entity.News;
import cn.com.talsavio.cld.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;

class NewsLoadHandler extends Handler {
    final MainActivity.DummySectionFragment fragment;

    NewsLoadHandler(MainActivity.DummySectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // deleteAll runs before the new records are built, and the save loop further down refills
        // the store on this first load.
        if (!MainActivity.isNotFirst) {
            MainActivity.newsService.deleteAll();
        }
        ArrayList<String> imgNameList = new ArrayList<String>();
        ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
        ArrayList<News> tempNewsList = new ArrayList<News>();
        int i = 0;
        for (i = 0; i < fragment.strList.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            String tempHtml = fragment.strList.get(i);
            // A missing </h1> makes substring throw. For example, "<h1>Hi</h1>" gives a start of 0
            // + 4 = 4 and an end of 6, so the title is "Hi".
            String title = tempHtml.substring(tempHtml.indexOf("<h1>") + 4, tempHtml.indexOf("</h1>"));
            map.put("title", title);
            map.put("html", tempHtml);
            map.put("webAddr", fragment.webArrList.get(i));
            // Images are matched by index. Items past the end of imgList get no image and no file
            // name, and on the first load they get no News record either.
            if (MainActivity.DummySectionFragment.imgList.size() > i) {
                map.put("img", MainActivity.DummySectionFragment.imgList.get(i));
                // The file name is the URL's last path segment in lower case, so ".../A/Pic.JPG"
                // gives "pic.jpg".
                String tempImgN = MainActivity.DummySectionFragment.imgUrlList.get(i).substring(MainActivity.DummySectionFragment.imgUrlList.get(i).lastIndexOf("/") + 1).toLowerCase();
                imgNameList.add(tempImgN);
                if (!MainActivity.isNotFirst) {
                    // 删除已存在资讯的旧图片
                    int old = i + 10 - fragment.strList.size();
                    if (old >= 0 && fragment.newsList.size() > old) {
                        // Only the stored news pushed past the 10 kept below lose their image file:
                        // with n new ones, those from index 10 - n on, one per new one.
                        BitmapUtil.deleteFile(null, fragment.newsList.get(old).getImgName());
                        // Both branches build the same News record; they differ only in the delete
                        // above.
                        News tempNews = new News(tempHtml, title, tempImgN, fragment.webArrList.get(i), fragment.updateTimeList.get(i));
                        tempNewsList.add(tempNews);
                    } else {
                        News tempNews = new News(tempHtml, title, tempImgN, fragment.webArrList.get(i), fragment.updateTimeList.get(i));
                        tempNewsList.add(tempNews);
                    }
                    BitmapUtil.saveBitmap(MainActivity.DummySectionFragment.imgList.get(i), tempImgN);
                }
            }

            tempList.add(map);
        }
        if (tempList.size() > 0) {
            // 用已有资讯补足到10条
            int fillCount = 10 - tempList.size();
            for (int j = 0; j < fillCount; j++) {
                if (fragment.listItemNews.size() > j) {
                    tempList.add(fragment.listItemNews.get(j));
                }
            }
        }
        // The clear comes after tempList has copied the old maps it needs, so those maps are kept.
        fragment.listItemNews.clear();
        for (int j = 0; j < tempList.size(); j++) {
            fragment.listItemNews.add(tempList.get(j));
        }
        // On the first load new records come first, then the old newsList. Only the first 10 are
        // saved, from index 9 down to 0. A later refresh saves nothing.
        if (!MainActivity.isNotFirst) {
            tempNewsList.addAll(fragment.newsList);
        }
        i = 10;
        if (tempNewsList.size() < i) {
            i = tempNewsList.size();
        }
        for (; i > 0; i--) {
            if (tempNewsList.size() > i - 1) {
                MainActivity.newsService.save(tempNewsList.get(i - 1));
            }
        }
        // A new adapter is built on every message, and it is attached only when the static list
        // view is not null.
        fragment.newsAdapter = new NewsAdapter(fragment.getActivity(), fragment.listItemNews);
        if (MainActivity.DummySectionFragment.company_news_lv != null) {
            MainActivity.DummySectionFragment.company_news_lv.setAdapter(fragment.newsAdapter);
        }
        if (MainActivity.isNotFirst) {
            fragment.onLoad();
        }
    }
}
