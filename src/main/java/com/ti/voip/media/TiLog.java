/*
 * Process-wide log filter. Each method forwards to Android Log under one tag, with the caller's
 * tag in brackets, but only when the current DebugLevel's ordinal is at least the method's
 * threshold. d, i and v use INFO, w uses WARN and e uses ERROR, so the order of the DebugLevel
 * constants decides what prints. The level starts at ERROR and is shared by every caller.
 */
package com.ti.voip.media;

import android.util.Log;

public class TiLog {
	private static final String LOGTAG = "TiVoIP";
	private static TisVoipVideo.DebugLevel mDebugLevel = TisVoipVideo.DebugLevel.DEBUG_LEVEL_ERROR;

	public static void d(String TAG, String log) {
		if (getDebugLevel().ordinal() >= TisVoipVideo.DebugLevel.DEBUG_LEVEL_INFO.ordinal()) {
			Log.d(LOGTAG, "["+TAG+"] " + log);
		}
	}

	public static void e(String TAG, String log) {
		if (getDebugLevel().ordinal() >= TisVoipVideo.DebugLevel.DEBUG_LEVEL_ERROR.ordinal()) {
			Log.e(LOGTAG, "["+TAG+"] " + log);
		}
	}

	public static TisVoipVideo.DebugLevel getDebugLevel(){
		return mDebugLevel;
	}

	public static void i(String TAG, String log) {
		if (getDebugLevel().ordinal() >= TisVoipVideo.DebugLevel.DEBUG_LEVEL_INFO.ordinal()) {
			Log.i(LOGTAG, "["+TAG+"] " + log);
		}
	}

	public static void setDebugLevel(TisVoipVideo.DebugLevel level){
		mDebugLevel = level;
	}

	public static void v(String TAG, String log) {
		if (getDebugLevel().ordinal() >= TisVoipVideo.DebugLevel.DEBUG_LEVEL_INFO.ordinal()) {
			Log.v(LOGTAG, "["+TAG+"] " + log);
		}
	}

	public static void w(String TAG, String log) {
		if (getDebugLevel().ordinal() >= TisVoipVideo.DebugLevel.DEBUG_LEVEL_WARN.ordinal()) {
			Log.w(LOGTAG, "["+TAG+"] " + log);
		}
	}
}
