/*
 * Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX of the WeChat SDK, which is not served.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {

		/** Send to a chat (the default). */
		public static final int WXSceneSession = 0;
		/** Post to Moments. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene = WXSceneSession;
	}
}
