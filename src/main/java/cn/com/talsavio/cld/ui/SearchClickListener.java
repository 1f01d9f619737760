/*
 * Reads the search box text; non-empty text goes to saveLockWords and then to searchLockStr with
 * 1, and empty text gets a prompt toast.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;
import android.widget.Toast;

import cn.com.talsavio.cld.ui.MainActivity.DummySectionFragment;

/**
 * 点击搜索按钮：保存输入的关键字并搜索
 */
class SearchClickListener implements View.OnClickListener {

  final DummySectionFragment fragment;

  SearchClickListener(DummySectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // Trimming means input of only spaces counts as empty and shows the prompt.
    String searchStr = fragment.lockSearchET.getText().toString().trim();
    if (searchStr != null && !"".equals(searchStr)) {
      fragment.saveLockWords(searchStr);
      fragment.searchLockStr(searchStr, 1);
    } else {
      Toast.makeText(fragment.getActivity(), "请输入搜索关键字", Toast.LENGTH_SHORT).show();
    }
  }
}
