// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (no statistics server here).
package com.umeng.analytics;

import android.content.Context;

/** Nothing is sent anywhere. */
public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void onError(Context context) {
	}
}
