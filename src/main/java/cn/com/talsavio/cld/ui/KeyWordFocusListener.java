/*
 * Shows the static keyWordLL layout while the watched view has focus, and sets it to GONE, taking
 * no space, once focus leaves.
 */
package cn.com.talsavio.cld.ui;

import android.view.View;

class KeyWordFocusListener implements View.OnFocusChangeListener {
	private final MainActivity.DummySectionFragment fragment;

	KeyWordFocusListener(MainActivity.DummySectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// 键盘打开事件处理
			MainActivity.DummySectionFragment.keyWordLL.setVisibility(View.VISIBLE);

		} else {
			// 键盘关闭事件处理
			MainActivity.DummySectionFragment.keyWordLL.setVisibility(View.GONE);
		}
	}
}
