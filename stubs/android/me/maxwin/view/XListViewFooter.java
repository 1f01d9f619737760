/*
 * Small replacement for the third-party XListView widget (me.maxwin.view) the app carried,
 * written from its callers. It is not the original code: only what the app and XListView use.
 * The footer row of an XListView: a LinearLayout holding one TextView. The views are built in
 * code, no resources from R are used.
 */
package me.maxwin.view;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XListViewFooter extends LinearLayout {

	/** Text shown while no load is running, until setReadyStr gives another one. */
	static final String DEFAULT_READY_STR = "查看更多";
	/** Text shown while a load is running. */
	static final String LOADING_STR = "正在加载...";

	/** The ready text is shared by every footer (setReadyStr is static). */
	private static String sReadyStr = DEFAULT_READY_STR;
	/** Live footers, so setReadyStr can update those already shown. Main thread only. */
	private static final Map<XListViewFooter, Boolean> sFooters =
			new WeakHashMap<XListViewFooter, Boolean>();

	private final TextView mText;
	private boolean mLoading;

	public XListViewFooter(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mText = new TextView(context);
		mText.setGravity(Gravity.CENTER);
		mText.setTextColor(Color.GRAY);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density + 0.5f);
		mText.setPadding(pad, pad, pad, pad);
		mText.setText(sReadyStr);
		addView(mText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		sFooters.put(this, Boolean.TRUE);
	}

	/**
	 * Sets the text shown by every footer while it is not loading (for example "点击载入更多" or
	 * "松开载入更多"). A null text restores the default "查看更多". Call it on the main thread.
	 */
	public static void setReadyStr(String readyStr) {
		sReadyStr = readyStr != null ? readyStr : DEFAULT_READY_STR;
		for (XListViewFooter footer : new ArrayList<XListViewFooter>(sFooters.keySet())) {
			if (footer != null && !footer.mLoading) {
				footer.mText.setText(sReadyStr);
			}
		}
	}

	/** Shows the loading text, or the ready text again. */
	void setLoading(boolean loading) {
		mLoading = loading;
		mText.setText(loading ? LOADING_STR : sReadyStr);
	}

	/**
	 * Shows or hides the footer content. Hidden, the text is GONE, so this wrap-content layout
	 * measures to zero height and the list row takes no room.
	 */
	void setContentVisible(boolean visible) {
		mText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** The footer text, for tests and for XListView. */
	CharSequence getText() {
		return mText.getText();
	}
}
