/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat SDK, which is not served.
 * There is no WeChat app here to hand a request to: the API it makes writes each request it is
 * handed to the Android log (tag "WXAPI"), one line per request:
 *   sendReq app=<app id> transaction=<id> scene=<0 chat|1 Moments> link=<url> thumb=<bytes> title=<title>
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	private static final String TAG = "WXAPI";

	/**
	 * The context is ignored.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new LogWXAPI(appId);
	}

	private static class LogWXAPI implements IWXAPI {

		private String appId;

		LogWXAPI(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			Log.i(TAG, "registerApp app=" + appId);
			return true;
		}

		/**
		 * Always returns true, while the WeChat SDK returns false when WeChat is missing or the
		 * request fails its checks.
		 */
		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			WXMediaMessage msg = req.message;
			String link = msg != null && msg.mediaObject != null ? msg.mediaObject.webpageUrl : null;
			int thumb = msg != null && msg.thumbData != null ? msg.thumbData.length : 0;
			String title = msg != null ? msg.title : null;
			Log.i(TAG, "sendReq app=" + appId + " transaction=" + req.transaction + " scene=" + req.scene
					+ " link=" + link + " thumb=" + thumb + " title=" + title);
			return true;
		}
	}
}
