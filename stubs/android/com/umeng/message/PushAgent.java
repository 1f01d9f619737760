/*
 * Stand-in for the Umeng push SDK (com.umeng.message.PushAgent), which is not rebuilt here.
 * It has only the members the app calls, and they do nothing.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent INSTANCE = new PushAgent();

	private PushAgent() {
	}

	/** Returns the shared instance; the context is not used. */
	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	/** Does nothing. */
	public void onAppStart() {
	}

	/** Does nothing. */
	public void enable() {
	}
}
