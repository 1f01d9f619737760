/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which is not rebuilt
 * here. It has only the members the app calls, and they do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	/** Does nothing. */
	public static void onResume(Context context) {
	}

	/** Does nothing. */
	public static void onPause(Context context) {
	}

	/** Does nothing. */
	public static void updateOnlineConfig(Context context) {
	}

	/** Does nothing. */
	public static void setAutoLocation(boolean enabled) {
	}
}
