/*
 * Stand-in for com.iflytek.cloud.ErrorCode of the iFlytek speech SDK, which is not served.
 */
package com.iflytek.cloud;

public class ErrorCode {

	public static final int SUCCESS = 0;
}
