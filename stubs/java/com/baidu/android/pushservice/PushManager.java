// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (no push server here).
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

/**
 * Keeps the push settings the app hands over. There is no push server to bind to: pushed messages
 * reach the app only as the broadcasts its PushMessageReceiver handles.
 */
public class PushManager {

	/** The login type and key of the last startWork, and whether work was started. */
	public static boolean started;
	public static int loginType;
	public static String apiKey;

	/** The notification builders set, by id. */
	public static final SparseArray<CustomPushNotificationBuilder> builders = new SparseArray<CustomPushNotificationBuilder>();

	/** The activity the app last reported as started, until it reports it stopped. */
	public static Activity startedActivity;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.loginType = loginType;
		PushManager.apiKey = apiKey;
		started = true;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	public static void activityStarted(Activity activity) {
		startedActivity = activity;
	}

	public static void activityStoped(Activity activity) {
		if (startedActivity == activity) {
			startedActivity = null;
		}
	}
}
