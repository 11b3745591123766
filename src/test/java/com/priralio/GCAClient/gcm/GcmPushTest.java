/*
 * Drives the GCM intent service under Robolectric. One test has the home activity start
 * registration and hands the started intent back to the service. The others build c2dm RECEIVE
 * intents whose "message" extra is a pipe-separated string, then check which notification id the
 * service posts. The service's work finishes off the test thread, so every check first polls with
 * settle, which also drains the main looper. The static GCMIntentService.mRegId is state shared
 * across tests, so it is reset before it is waited on.
 */
package com.priralio.GCAClient.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.GCMIntentService;
import com.priralio.GCAClient.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** GCM: the home screen's registration, and pushes the platform delivers to GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow keeps posted notifications by id, so a test can look one up directly instead of
     * reading a status bar.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Runs GCMIntentService on an intent as the system starts it. */
    private static void deliver(Intent intent) {
        // startCommand(0, 1) passes flags 0 and start id 1, as the system does for a service's
        // first start after create.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Polls at most 60 times with 50 ms sleeps, about 3 s. It stops early once done holds, and
     * each round idles the main looper so posted callbacks run. With a condition that never holds,
     * it always waits the full time.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void push(String message) {
        // setClassName makes the intent explicit for GCMIntentService, and the payload goes in the
        // "message" extra.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClassName(app, GCMIntentService.class.getName()).putExtra("message", message));
    }

    @Test
    public void registrationHandsTheNewIdToTheApp() throws Exception {
        // Cleared so the settle condition below waits for a newly stored id rather than one left
        // by an earlier test.
        GCMIntentService.mRegId = "";
        Robolectric.buildActivity(DialtactsActivity.class).get().doRegisterDevice();
        // doRegisterDevice starts a service, and the test takes that intent from the shadow
        // application and delivers it straight to GCMIntentService.
        Intent registration = shadowOf(app).getNextStartedService();
        deliver(registration);
        settle(() -> !GCMIntentService.mRegId.isEmpty());

        // The id must reach both the static field and the registrar's stored value, and both must
        // equal the delivered intent's "registration_id" extra.
        assertEquals(registration.getStringExtra("registration_id"), GCMIntentService.mRegId);
        assertEquals(GCMIntentService.mRegId, GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void pushBecomesTheNotificationOfItsType() throws Exception {
        // The fifth pipe field is 2 here. The test expects a notification under NOTIFY_2 whose
        // text is the fixed push_noti_ct string, not taken from the message.
        push("1|sender|01012345678|receiver|2|");
        settle(() -> notifications.getNotification(GCMIntentService.NOTIFY_2) != null);

        Notification shown = notifications.getNotification(GCMIntentService.NOTIFY_2);
        assertEquals(app.getString(R.string.push_noti_ct), shadowOf(shown).getContentText());
    }

    @Test
    public void noticeWithoutTextPostsNothing() throws Exception {
        push("1|sender|01012345678|receiver|11|");
        // The condition never holds, so the full ~3 s passes and a late notification would have
        // time to appear before the null check.
        settle(() -> false);
        assertNull(notifications.getNotification(GCMIntentService.NOTIFY_11));

        // The same type-11 message, now with text after the last pipe, must post under NOTIFY_11
        // with that text as its content.
        push("1|sender|01012345678|receiver|11|Hello");
        settle(() -> notifications.getNotification(GCMIntentService.NOTIFY_11) != null);
        assertEquals("Hello", shadowOf(notifications.getNotification(GCMIntentService.NOTIFY_11)).getContentText());
    }
}
