// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.GAServiceManager): the
// hit store. Each hit is written to the Android log (tag "GAV3", "Hit: ..." or "Dry run hit: ...");
// there is no collection server to dispatch to, so the local dispatch period is only kept.
package com.google.analytics.tracking.android;

import java.util.Map;

public class GAServiceManager {
    private static final GAServiceManager sInstance = new GAServiceManager();

    private int mDispatchPeriod = 1800;

    public static GAServiceManager getInstance() {
        return sInstance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        mDispatchPeriod = seconds;
    }

    void record(Map<String, String> hit, boolean dryRun) {
        android.util.Log.i("GAV3", (dryRun ? "Dry run hit: " : "Hit: ") + hit);
    }
}
