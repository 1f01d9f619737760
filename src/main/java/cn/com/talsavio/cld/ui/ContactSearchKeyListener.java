package cn.com.talsavio.cld.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Runs on Enter in the second contact search box, once per press
 * (on its key down). It saves the trimmed keyword and then searches; a blank entry only shows a
 * prompt.
 */
class ContactSearchKeyListener implements View.OnKeyListener {
    final MainActivity.DummySectionFragment fragment;

    ContactSearchKeyListener(MainActivity.DummySectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            String searchStr = fragment.searchWordET2.getText().toString().trim();
            if (searchStr == null || "".equals(searchStr)) {
                Toast.makeText(fragment.getActivity(), "请输入搜索关键字", Toast.LENGTH_SHORT).show();
            } else {
                fragment.saveKeyWords2(fragment.searchWordET2.getText().toString().trim());
                fragment.searchContact2(fragment.searchWordET2.getText().toString().trim());
            }
        }
        // Returning false leaves the key event unconsumed.
        return false;
    }

}
