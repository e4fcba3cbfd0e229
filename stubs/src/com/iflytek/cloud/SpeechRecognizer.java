/*
 * Stand-in for com.iflytek.cloud.SpeechRecognizer of the iFlytek speech SDK, which is not served.
 * There is no microphone and no recognition service here: startListening keeps the listener of
 * the session, and whoever speaks (a test) hands that listener its RecognizerResult, reaching it
 * through getRecognizer().getListener().
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {

	private static SpeechRecognizer recognizer;

	private RecognizerListener listener;

	private SpeechRecognizer() {
	}

	/** Makes the recognizer and reports to the listener that it is ready. */
	public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		recognizer = new SpeechRecognizer();
		if (initListener != null) {
			initListener.onInit(ErrorCode.SUCCESS);
		}
		return recognizer;
	}

	/** The recognizer made last by createRecognizer, or null. */
	public static synchronized SpeechRecognizer getRecognizer() {
		return recognizer;
	}

	/** No recognition service here, so the session's parameters change nothing. */
	public boolean setParameter(String key, String value) {
		return true;
	}

	/** Starts a session: results of this session go to the given listener. */
	public int startListening(RecognizerListener listener) {
		this.listener = listener;
		return ErrorCode.SUCCESS;
	}

	/** Ends the session: its listener gets no more results. */
	public void cancel() {
		listener = null;
	}

	/** Frees the recognizer; its session ends. */
	public boolean destroy() {
		cancel();
		return true;
	}

	/** Stand-in only: the listener of the session that startListening started, or null. */
	public RecognizerListener getListener() {
		return listener;
	}
}
