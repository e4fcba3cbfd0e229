/*
 * Stand-in for com.iflytek.cloud.RecognizerResult of the iFlytek speech SDK, which is not served.
 * Holds one recognition result as the service's JSON text, e.g. {"ws":[{"cw":[{"w":"..."}]}]}.
 */
package com.iflytek.cloud;

public class RecognizerResult {

	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
