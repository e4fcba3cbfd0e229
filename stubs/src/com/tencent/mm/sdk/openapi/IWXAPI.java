/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat SDK, which is not served.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
