/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXWebpageObject of the WeChat SDK, which is not served.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;

	public WXWebpageObject() {
	}
}
