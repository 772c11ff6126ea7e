// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.platformtools.Log.
package com.tencent.mm.sdk.platformtools;

/** Writes to the system log. */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
