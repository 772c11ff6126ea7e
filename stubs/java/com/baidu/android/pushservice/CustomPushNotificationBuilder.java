// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.CustomPushNotificationBuilder.
package com.baidu.android.pushservice;

/**
 * The look of a push notification: a custom layout with icon, title and text views, plus flags,
 * defaults, status bar icon and the drawable shown in the layout's icon view.
 */
public class CustomPushNotificationBuilder {

	public final int layoutId;
	public final int iconViewId;
	public final int titleViewId;
	public final int textViewId;
	public int notificationFlags;
	public int notificationDefaults;
	public int statusbarIcon;
	public int layoutDrawable;

	public CustomPushNotificationBuilder(int layoutId, int iconViewId, int titleViewId, int textViewId) {
		this.layoutId = layoutId;
		this.iconViewId = iconViewId;
		this.titleViewId = titleViewId;
		this.textViewId = textViewId;
	}

	public void setNotificationFlags(int flags) {
		notificationFlags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		notificationDefaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		layoutDrawable = drawable;
	}
}
