package cn.com.talsavio.cld.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Runs on Enter (on its key down) in the lock search box. It saves the trimmed
 * keyword and calls searchLockStr with 1; a blank entry only shows a prompt. Returns false, so the
 * event is not consumed.
 */
class LockSearchKeyListener implements View.OnKeyListener {
    final MainActivity.DummySectionFragment fragment;

    LockSearchKeyListener(MainActivity.DummySectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            String searchStr = fragment.lockSearchET.getText().toString().trim();
            if (searchStr == null || "".equals(searchStr)) {
                Toast.makeText(fragment.getActivity(), "请输入搜索关键字", Toast.LENGTH_SHORT).show();
            } else {
                fragment.saveLockWords(searchStr);
                fragment.searchLockStr(searchStr, 1);
            }
        }
        return false;
    }

}
