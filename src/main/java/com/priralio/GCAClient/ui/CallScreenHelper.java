package com.priralio.GCAClient.ui;

import android.view.Window;
import android.view.WindowManager;

/** Keeps track of the call screen around its creation and lights its window for the call. */
class CallScreenHelper {
    private static boolean sCreating;
    private static String sScreenName;

    static void preCreate() {
        sCreating = true;
    }

    static void postCreate() {
        sCreating = false;
    }

    static void registerWindow(Window window, String screenName) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        sScreenName = screenName;
    }

    static String describe() {
        return sScreenName + (sCreating ? " (creating)" : "");
    }
}
