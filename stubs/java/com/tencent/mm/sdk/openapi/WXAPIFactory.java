// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (no WeChat app here).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes the app's handle on a WeChat that takes every request from a registered app and supports
 * sharing to the timeline. The last request taken is kept in lastReq.
 */
public class WXAPIFactory {

	/** The API level the WeChat here reports: the first level that shares to the timeline. */
	private static final int SUPPORT_API = 0x21020001;

	/** The last request WeChat took. */
	public static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp(String id) {
				registered = id != null && id.equals(appId);
				return registered;
			}

			@Override
			public int getWXAppSupportAPI() {
				// A fixed level; the SDK reads the installed WeChat's, 0 if absent.
				return SUPPORT_API;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (!registered) {
					return false;
				}
				lastReq = req;
				return true;
			}
		};
	}
}
