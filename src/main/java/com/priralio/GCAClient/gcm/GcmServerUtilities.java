/*
 * Static GCM registration helpers: register logs the id as a non-request entry under the
 * ServerUtilities tag, hands it to storeRegistrationId and returns false, while unregister only
 * logs.
 */
package com.priralio.GCAClient.gcm;

import android.content.Context;

import com.priralio.GCAClient.service.LogHelper;

public final class GcmServerUtilities {

    private static final String TAG = "ServerUtilities";

    private static void logMessage(boolean isRequest, String strLog) {
        LogHelper.logMessage(isRequest, TAG, strLog);
    }

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Logs the registration and stores the registration id; always returns false.
     */
    public static boolean register(final Context context, final String regId) {
        logMessage(false, "registering device (regId = " + regId + ")");

        storeRegistrationId(regId);
        return false;
    }

    public static void storeRegistrationId(String regId) {
    }

    /**
     * Logs the unregistration.
     */
    public static void unregister(final Context context, final String regId) {
        logMessage(false, "unregistering device (regId = " + regId + ")");

    }
}
