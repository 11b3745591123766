package com.priralio.GCAClient.ui;

import com.priralio.GCAClient.service.LogHelper;

/** Logs each time the call screen is brought up, with the screen last registered. */
class CallScreenMonitor {

    static void onCallScreenShown() {
        LogHelper.logMessage(false, "CallScreenMonitor", "call screen shown, last: " + CallScreenHelper.describe());
    }
}
