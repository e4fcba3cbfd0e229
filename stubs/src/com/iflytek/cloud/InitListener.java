/*
 * Stand-in for com.iflytek.cloud.InitListener of the iFlytek speech SDK, which is not served.
 */
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}
