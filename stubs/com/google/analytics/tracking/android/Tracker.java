// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.Tracker): keeps the
// fields set on it and, on send, builds the hit from them and the given parameters and hands it
// to GAServiceManager, unless the app opted out.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> mFields = new HashMap<String, String>();
    private final GoogleAnalytics mAnalytics;

    Tracker(String trackingId, GoogleAnalytics analytics) {
        mAnalytics = analytics;
        if (trackingId != null) {
            mFields.put("&tid", trackingId);
        }
    }

    public void set(String key, String value) {
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    public void send(Map<String, String> params) {
        if (mAnalytics.mAppOptOut) {
            return;
        }
        Map<String, String> hit = new HashMap<String, String>(mFields);
        if (params != null) {
            hit.putAll(params);
        }
        GAServiceManager.getInstance().record(hit, mAnalytics.mDryRun);
    }
}
