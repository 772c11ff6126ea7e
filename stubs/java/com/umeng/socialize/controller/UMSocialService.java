// Stand-in for the Umeng social share SDK's com.umeng.socialize.controller.UMSocialService (no share server here).
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

/**
 * Authorises the app on a platform and posts shares there, as a platform that accepts every
 * request would. Listeners hear onStart at once and the outcome on the main thread afterwards.
 */
public class UMSocialService {

	/** Result codes of a post, as the app reads them. */
	private static final int CODE_SUCCESS = 200;
	private static final int CODE_NOT_AUTHORISED = -101;

	/** The last post asked for, and the platform it was for. */
	public static UMShareMsg lastShareMsg;
	public static SHARE_MEDIA lastSharePlatform;

	private final SocializeEntity entity;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	UMSocialService(String descriptor, RequestType type) {
		entity = new SocializeEntity(descriptor, type);
	}

	public void doOauthVerify(final Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
		// The SDK shows the platform's sign-in page and reports what the user does; here
		// authorisation always succeeds, with no screen and no onError or onCancel.
		listener.onStart(platform);
		UMInfoAgent.setOauthed(context, platform);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new Bundle(), platform);
			}
		});
	}

	/** Posts the message if the user has authorised the app on the platform; answers -101 if not. */
	public void postShare(Context context, final SHARE_MEDIA platform, UMShareMsg msg, final SnsPostListener listener) {
		listener.onStart();
		lastShareMsg = msg;
		lastSharePlatform = platform;
		final int code = UMInfoAgent.isOauthed(context, platform) ? CODE_SUCCESS : CODE_NOT_AUTHORISED;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, code, entity);
			}
		});
	}
}
