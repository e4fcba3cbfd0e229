/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage of the WeChat SDK, which is not served.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
