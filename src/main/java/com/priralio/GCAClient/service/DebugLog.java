/*
 * Sends a message to Android's log, at error level (Log.e) when debug is true and at info level
 * (Log.i) when it is false.
 */
package com.priralio.GCAClient.service;

import android.util.Log;

public class DebugLog {
    public static final boolean IDBG = true;
    public static final boolean DBG = true;

    public static void logMessage(boolean debug, String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        } else {
            if (!debug) {
                Log.i(tag, msg);
            }
        }
    }
}
