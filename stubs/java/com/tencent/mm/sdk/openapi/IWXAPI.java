// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.IWXAPI (no WeChat app here).
package com.tencent.mm.sdk.openapi;

/** The app's handle on WeChat. */
public interface IWXAPI {

	/** Registers the app id with WeChat; true once registered. */
	boolean registerApp(String appId);

	/** The API level of the WeChat on the device. */
	int getWXAppSupportAPI();

	/** Hands a request to WeChat; true if WeChat took it. */
	boolean sendReq(SendMessageToWX.Req req);
}
