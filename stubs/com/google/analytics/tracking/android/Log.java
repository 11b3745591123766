// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.Log): writes the
// library's messages to the Android log under the tag "GAV3" once the app has set a log level
// (quiet until then).
package com.google.analytics.tracking.android;

public class Log {
    static Logger.LogLevel sLevel;

    public static void i(String msg) {
        if (sLevel != null) {
            android.util.Log.i("GAV3", msg);
        }
    }
}
