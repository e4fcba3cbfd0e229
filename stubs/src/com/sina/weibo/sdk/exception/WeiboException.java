/*
 * Stand-in for com.sina.weibo.sdk.exception.WeiboException of the Weibo SDK, which is not served.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
