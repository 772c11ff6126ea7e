// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.CustomPushNotificationBuilder.
package com.baidu.android.pushservice;

/** The look of a push notification; with no push server, nothing uses it. */
public class CustomPushNotificationBuilder {

	public CustomPushNotificationBuilder(int layoutId, int iconViewId, int titleViewId, int textViewId) {
	}

	/**
	 * These setters keep nothing here, while the Baidu SDK's builder applies its settings to the
	 * notifications it builds.
	 */
	public void setNotificationFlags(int flags) {
	}

	public void setNotificationDefaults(int defaults) {
	}

	public void setStatusbarIcon(int icon) {
	}

	public void setLayoutDrawable(int drawable) {
	}
}
