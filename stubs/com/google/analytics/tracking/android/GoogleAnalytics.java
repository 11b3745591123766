// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.GoogleAnalytics): one
// instance per process handing out a Tracker per property id; opt-out and dry run govern whether
// the trackers' hits are recorded (GAServiceManager) or dropped.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();
    boolean mAppOptOut;
    boolean mDryRun;

    private final Logger mLogger = new Logger() {
        @Override
        public void setLogLevel(LogLevel level) {
            Log.sLevel = level;
        }
    };

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = mTrackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId, this);
            mTrackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    public void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }

    public Logger getLogger() {
        return mLogger;
    }
}
