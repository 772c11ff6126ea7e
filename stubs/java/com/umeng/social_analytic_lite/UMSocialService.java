// Stand-in for the Umeng social analytics SDK's com.umeng.social_analytic_lite.UMSocialService (no statistics server here).
package com.umeng.social_analytic_lite;

import android.content.Context;

/** Takes the report of a share the app made elsewhere (e.g. through WeChat) and keeps the last one. */
public class UMSocialService {

	/** The last share reported. */
	public static UMPlatformData lastShared;

	public static void share(Context context, UMPlatformData data) {
		lastShared = data;
	}
}
