/*
 * Writes a message to Android's log at error level when debug is true and at info level otherwise;
 * DebugLog's logMessage behaves identically.
 */
package com.priralio.GCAClient.service;

import android.util.Log;

public class LogHelper {
    public static final boolean LOG_ENABLE = true;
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
