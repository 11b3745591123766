// Stand-in for the Facebook SDK 3.x (com.facebook.AppEventsLogger): app-activation events go to
// Facebook's servers, which can't be had here; the event is written to the Android log instead.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + context.getPackageName() + " app " + applicationId);
    }
}
