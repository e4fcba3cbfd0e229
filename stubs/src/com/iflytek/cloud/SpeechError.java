/*
 * Stand-in for com.iflytek.cloud.SpeechError of the iFlytek speech SDK, which is not served.
 * The app only receives it in RecognizerListener.onError.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
