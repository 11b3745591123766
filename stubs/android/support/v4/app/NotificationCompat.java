// Stand-in for the Android support library v4 (android.support.v4.app.NotificationCompat), which
// is served only as an AAR: its Builder builds through the platform's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Each setter passes its value straight to one platform Notification.Builder and returns this for
 * chaining, and build returns the Notification that builder makes.
 */
public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder mBuilder;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            mBuilder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setVibrate(long[] pattern) {
            mBuilder.setVibrate(pattern);
            return this;
        }

        public Builder setWhen(long when) {
            mBuilder.setWhen(when);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setDefaults(int defaults) {
            mBuilder.setDefaults(defaults);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Notification build() {
            return mBuilder.build();
        }
    }
}
