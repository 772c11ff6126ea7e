// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (no statistics server here).
package com.umeng.analytics;

import android.content.Context;

/** Keeps the analytics settings the app makes; nothing is sent anywhere. */
public class MobclickAgent {

	public static boolean debugMode;
	/** Whether the app asked for its errors to be reported. */
	public static boolean errorReporting;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void onError(Context context) {
		errorReporting = true;
	}
}
