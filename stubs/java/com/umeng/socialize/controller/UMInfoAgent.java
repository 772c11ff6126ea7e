// Stand-in for the Umeng social share SDK's com.umeng.socialize.controller.UMInfoAgent.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Whether the user has authorised the app on a platform, kept in the app's preferences. */
public class UMInfoAgent {

	private static final String PREFS = "umeng_socialize_oauth";

	public static boolean isOauthed(Context context, SHARE_MEDIA platform) {
		return prefs(context).getBoolean(platform.name(), false);
	}

	public static void removeOauth(Context context, SHARE_MEDIA platform) {
		prefs(context).edit().remove(platform.name()).commit();
	}

	static void setOauthed(Context context, SHARE_MEDIA platform) {
		prefs(context).edit().putBoolean(platform.name(), true).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
