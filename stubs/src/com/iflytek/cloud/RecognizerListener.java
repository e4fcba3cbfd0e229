/*
 * Stand-in for com.iflytek.cloud.RecognizerListener of the iFlytek speech SDK, which is not served.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {

	void onVolumeChanged(int volume);

	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onResult(RecognizerResult result, boolean isLast);

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
