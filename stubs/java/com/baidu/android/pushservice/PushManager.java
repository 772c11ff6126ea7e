// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (no push server here).
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;

/**
 * There is no push server to bind to: pushed messages reach the app only as the broadcasts its
 * PushMessageReceiver handles, so these calls do nothing.
 */
public class PushManager {

	/**
	 * Baidu's SDK starts its push service here; this does not.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
	}

	public static void activityStarted(Activity activity) {
	}

	public static void activityStoped(Activity activity) {
	}
}
