// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.Logger): the level of
// the messages Log writes.
package com.google.analytics.tracking.android;

public interface Logger {
    enum LogLevel { INFO }

    void setLogLevel(LogLevel level);
}
