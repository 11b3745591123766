// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.EasyTracker): the
// tracker of the property named by the app's string resource ga_trackingId.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker sInstance;

    private EasyTracker(String trackingId, GoogleAnalytics analytics) {
        super(trackingId, analytics);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            int id = context.getResources().getIdentifier("ga_trackingId", "string",
                    context.getPackageName());
            sInstance = new EasyTracker(id == 0 ? null : context.getString(id),
                    GoogleAnalytics.getInstance(context));
        }
        return sInstance;
    }
}
