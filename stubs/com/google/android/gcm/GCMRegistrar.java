// Stand-in for the GCM client library (com.google.android.gcm.GCMRegistrar). There is no GCM
// server here: register() assigns a new registration id itself and delivers it the way the
// platform does, as a REGISTRATION intent started on the app's <package>.GCMIntentService;
// unregister() delivers "unregistered" the same way. The id is kept in preferences.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private GCMRegistrar() {
    }

    /** Every device the stand-in runs on has the GCM service. */
    public static void checkDevice(Context context) {
    }

    /** The app must declare the service the registration and pushes are delivered to. */
    public static void checkManifest(Context context) {
        try {
            context.getPackageManager().getServiceInfo(serviceOf(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No service " + serviceOf(context).getClassName()
                    + " declared in the manifest");
        }
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static void register(Context context, String senderId) {
        deliver(context, new Intent(ACTION_REGISTRATION)
                .putExtra("registration_id", "APA91" + UUID.randomUUID().toString().replace("-", "")));
    }

    public static void unregister(Context context) {
        deliver(context, new Intent(ACTION_REGISTRATION)
                .putExtra("unregistered", context.getPackageName()));
    }

    /** The app never marks its registration as sent to its own server. */
    public static boolean isRegisteredOnServer(Context context) {
        return false;
    }

    /** Nothing to release: the stand-in holds no receiver or connection. */
    public static void onDestroy(Context context) {
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).commit();
    }

    private static void deliver(Context context, Intent intent) {
        context.startService(intent.setComponent(serviceOf(context)));
    }

    private static ComponentName serviceOf(Context context) {
        return new ComponentName(context.getPackageName(),
                context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
