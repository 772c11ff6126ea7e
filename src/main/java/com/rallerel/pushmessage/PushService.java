/*
 * Provides two static helpers and an otherwise empty service: actionStart starts the service, and
 * getDeviceId derives an id from ANDROID_ID.
 */
package com.rallerel.pushmessage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

/**
 * The app's push service. Messages arrive through the push SDK's broadcasts
 * (PushMessageReceiver), so the service itself only has to be started; it holds no connection.
 */
public class PushService extends Service {

	private static final String ACTION_START = "com.rallerel.pushmessage.START";

	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_START);
		// A second start does not create a new instance; the running service just receives another
		// start intent.
		ctx.startService(i);
	}

	/**
	 * The device id sent to the servers: "1" + ANDROID_ID, or "" when there is none.
	 */
	public static String getDeviceId(Context ctx) {
		String deviceID = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (deviceID == null || deviceID.equals("")) {
			return "";
		}
		// The prefix is prepended as is: ANDROID_ID "abc" gives "1abc".
		return "1" + deviceID;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it can only be started.
		return null;
	}
}
