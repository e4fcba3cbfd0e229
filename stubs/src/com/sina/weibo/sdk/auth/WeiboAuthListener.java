/*
 * Stand-in for com.sina.weibo.sdk.auth.WeiboAuthListener of the Weibo SDK, which is not served.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
