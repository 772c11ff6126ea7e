// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.SendMessageToWX.
package com.tencent.mm.sdk.openapi;

/** Sending a message to WeChat. */
public class SendMessageToWX {

	/** A message to send, to a chat (session) or to the timeline (Moments). */
	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		/**
		 * The SDK's Req checks arguments; this doesn't.
		 */
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
