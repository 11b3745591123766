// Stand-in for the Facebook SDK 3.x (com.facebook.Settings): SDK-wide settings.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class Settings {
    private static final Set<LoggingBehavior> sLoggingBehaviors = new HashSet<LoggingBehavior>();

    private Settings() {
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        sLoggingBehaviors.add(behavior);
    }
}
