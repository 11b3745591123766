/*
 * Delivers pushes to the push service while the home screen is reported as the top task, fires the
 * posted notification's content intent as a tap, and opens the activities that tap starts. Each
 * test first seeds a push row on the test server. The screens fetch it and show it, and on confirm
 * they mark it confirmed on the server and change local state, such as the stored credit or the
 * calling-over-data setting. A notice push is followed to its popup, whose image tap opens its
 * link; a second identical push must not show the popup again. Background work runs on real
 * threads, so settle interleaves short sleeps with main looper runs.
 */
package com.priralio.GCAClient.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.GCAClientCommonReceivedMessageActivity;
import com.priralio.GCAClient.GCAClientCommonReceivedNotiMessageActivity;
import com.priralio.GCAClient.GCAClientNoticeActivity;
import com.priralio.GCAClient.GCMIntentService;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import server.Server;

/** J32: tapping a push's notification while the app is in front opens the screen of its type. */
@RunWith(RobolectricTestRunner.class)
public class GcmPushScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started activities are read from the application's shadow, since the tap arrives through a
     * pending intent rather than from an activity.
     */
    private final ShadowApplication device = shadowOf(app);
    /**
     * Created afresh in setup and read by every test.
     */
    private Server.Account me;

    @Before
    public void signedInInFront() throws Exception {
        Server.start();
        // The nanosecond suffix gives each test its own account id, since accounts added earlier
        // stay on the server.
        me = Server.addAccount("pushed" + System.nanoTime() + "@example.com", "pw-hash", "82", "01055557777"); // the stand-in outlives a test
        ContentValues row = new ContentValues();
        row.put("user_id", me.id);
        row.put("user_password", me.password);
        // Credit starts at 0, so the refresh checked in the credit test shows up as a change to 5.
        row.put("credit", 0);
        app.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, row);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, DialtactsActivity.class);
        // Reporting DialtactsActivity as the top task makes the app count as being in front.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
    }

    /**
     * Runs 40 rounds of a 50 ms sleep and a main looper idle, about 2 seconds, so background
     * threads can post their results and those results can run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The push arrives, and the user taps its notification: the screen the app then starts. */
    private Intent tapPush(String message, int notificationId) throws Exception {
        // Builds the service with a receive intent and runs one start command with flags 0 and
        // start id 1, as a delivered push would.
        Robolectric.buildService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClassName(app, GCMIntentService.class.getName()).putExtra("message", message)).create().startCommand(0, 1);
        settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Throws a NullPointerException if no notification was posted under that id.
        shadowOf(notifications).getNotification(notificationId).contentIntent.send(); // the tap, to the app's receiver
        settle();
        // Only the first started activity is returned; any others stay queued for
        // getNextStartedActivity.
        return device.getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> screen, Intent started) {
        // Resolving the intent through the package manager checks that it reaches the expected
        // screen, not merely that some intent was started.
        assertEquals(screen.getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void creditPushIsShownConfirmedAndCreditRefreshed() throws Exception {
        // The server balance of 5 is what the stored credit must equal after confirming.
        Server.credit(me.id, 5);
        Server.addPush("2", me.id, "for the bus", "5");

        // NOTIFY_2 is the id under which this push's notification is expected.
        Intent list = tapPush("1|sender|01012345678|" + me.id + "|2|", GCMIntentService.NOTIFY_2);
        GCAClientCommonReceivedNotiMessageActivity loading = open(GCAClientCommonReceivedNotiMessageActivity.class, list);
        settle();
        // The loading screen fetches the push, starts the message screen and then finishes.
        GCAClientCommonReceivedMessageActivity shown = open(GCAClientCommonReceivedMessageActivity.class, device.getNextStartedActivity());
        assertTrue(loading.isFinishing());
        assertEquals("for the bus", ((TextView) shown.findViewById(R.id.research_ct_message)).getText().toString());
        // Only the credit panel is visible; the give-me and notice panels stay hidden for this
        // push.
        assertFalse(shown.findViewById(R.id.giveme_popup_message).isShown() || shown.findViewById(R.id.noti_popup_message).isShown());

        shown.findViewById(R.id.research_ct_confirm_btn).performClick();
        settle();

        Map<String, String> push = Server.pushes(me.id).get(0);
        // Confirming reaches the server, which marks the stored push with confirmed "Y".
        assertEquals("Y", push.get("confirmed"));
        assertTrue(shown.isFinishing());
        try (Cursor user = app.getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
                new String[] {"credit"}, null, null, null)) {
            user.moveToFirst();
            // The stored credit is read back as a double, and 5.0 shows it was refreshed from the
            // server's balance.
            assertEquals(5.0, user.getDouble(0), 0.001);
        }
    }

    @Test
    public void callingOverMobileDataIsTurnedOnWhenConfirmed() throws Exception {
        // This push has an empty message and a zero amount, so only its type drives the screen.
        Server.addPush("15", me.id, "", "0");

        open(GCAClientCommonReceivedNotiMessageActivity.class, tapPush("1|sender|01012345678|" + me.id + "|15|", GCMIntentService.NOTIFY_15));
        settle();
        GCAClientCommonReceivedMessageActivity shown = open(GCAClientCommonReceivedMessageActivity.class, device.getNextStartedActivity());
        shown.findViewById(R.id.noti_popup_confirm_btn).performClick();
        settle();

        // SettingUtil reads back the calling-over-data flag, which the confirm turned on.
        assertTrue(SettingUtil.get3GCallEnable(app));
        assertEquals("Y", Server.pushes(me.id).get(0).get("confirmed"));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aMessageWithoutATypeClosesTheScreen() throws Exception {
        // The push row has an empty type, and the message screen is expected to finish itself once
        // it has loaded the row.
        Server.addPush("", me.id, "no type", "0");

        open(GCAClientCommonReceivedNotiMessageActivity.class, tapPush("1|sender|01012345678|" + me.id + "|2|", GCMIntentService.NOTIFY_2));
        settle();
        GCAClientCommonReceivedMessageActivity shown = open(GCAClientCommonReceivedMessageActivity.class, device.getNextStartedActivity());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void noticePushOpensThePopupOnceVisited() throws Exception {
        Server.addNotice("/event.png", "www.example.com/event");

        Intent popup = null; // the receiver starts the popup and the common message screen, by its action
        // Keeps the last started intent that names a component and drains the rest, so the queue
        // is empty afterwards.
        for (Intent started = tapPush("1|sender|01012345678|" + me.id + "|11|New event", GCMIntentService.NOTIFY_11);
                started != null; started = device.getNextStartedActivity()) {
            popup = started.getComponent() != null ? started : popup;
        }
        // Only create runs; the image is expected to load without the popup being started or
        // resumed.
        GCAClientNoticeActivity notice = Robolectric.buildActivity(GCAClientNoticeActivity.class, popup).create().get();
        settle(); // its image, from the notice image host
        assertNotNull(((ImageView) notice.findViewById(R.id.notice_webview)).getDrawable());
        assertFalse(notice.isFinishing());
        notice.findViewById(R.id.notice_webview).performClick();
        settle();
        // The tap opens the notice link with an http scheme added to the stored www address.
        assertEquals("http://www.example.com/event", device.getNextStartedActivity().getDataString());

        // The same push arrives a second time, and since the queue was drained above, every intent
        // read here comes from it.
        for (Intent started = tapPush("1|sender|01012345678|" + me.id + "|11|New event", GCMIntentService.NOTIFY_11);
                started != null; started = device.getNextStartedActivity()) {
            assertNull(started.getComponent()); // the visited notice is not shown again
        }
    }
}
