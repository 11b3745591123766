/*
 * Posts and cancels the call notifications through the system NotificationManager, each under a
 * fixed id, so reposting an id replaces the shown entry. The single instance exists only after
 * init and holds the missed-call counter, which grows with each missed call and returns to zero
 * only on cancel. A shared builder gives all posted notifications the same icon and tap intent
 * setup, and the StatusBarMgr flag decides whether a missed call also makes a sound.
 */
package com.priralio.GCAClient.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.telephony.ClientConnectionBase;
import com.priralio.GCAClient.telephony.ClientTelePhony;

/**
 * The ongoing-call notification that leads back to the call screen, and the missed-call
 * notification with its running count. ClientOperationReceiver clears the missed calls.
 */
public class CallNotificationManager {
    /**
     * Reposting under the same id updates the one entry, so there is at most one ongoing and one
     * missed-call notification at a time.
     */
    static final int VOIP_CALL_NOTIFICATION = 1;
    static final int MISSED_VOIP_CALL_NOTIFICATION = 2;
    /**
     * Nothing in this class posts under this id; it is only cancelled.
     */
    static final int MISSED_VT_CALL_NOTIFICATION = 3;

    /**
     * Null until init runs; calling init again replaces the instance, and the missed-call count
     * starts from zero again.
     */
    private static CallNotificationManager sInstance;

    private final Context mContext;
    private final NotificationManager mNotificationManager;
    private final StatusBarMgr mStatusBarMgr = new StatusBarMgr();
    /**
     * Missed calls since the last cancel; notifyMissedVoIPCall reads it to choose between the
     * single and plural text.
     */
    private int mNumberMissedVoIPCalls;

    /** While a call is up the missed-call notification is posted without sound. */
    public class StatusBarMgr {
        /**
         * Starts true, so missed calls make a sound until alerts are switched off.
         */
        private boolean mAlertsEnabled = true;

        /** An app cannot hold the status bar shut on current Android, so nothing is done. */
        public void enableExpandedView(boolean enable) {
        }

        public void enableNotificationAlerts(boolean enable) {
            mAlertsEnabled = enable;
        }
    }

    private CallNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Must run before getInstance, which otherwise returns null.
     */
    static void init(Context context) {
        sInstance = new CallNotificationManager(context);
    }

    public static CallNotificationManager getInstance() {
        return sInstance;
    }

    public StatusBarMgr getStatusBarMgr() {
        return mStatusBarMgr;
    }

    /**
     * Adds a flag to the caller's intent itself; starting an activity from a notification needs a
     * new task. Request code 0 with FLAG_UPDATE_CURRENT means an equal intent reuses one
     * PendingIntent with its extras refreshed.
     */
    private Notification.Builder builder(String title, String text, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.notification_icon_voice_call)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** Shows the ongoing-call notification while a call is up, and removes it once idle. */
    public void notifyServiceNotification() {
        ClientTelePhony phone = ClientPhoneApp.getInstance().phone;
        // A missing phone is handled like an idle one, so a stale ongoing notification is removed.
        if (phone == null || phone.getState() == ClientTelePhony.State.IDLE) {
            cancelVoIPNotification();
            return;
        }
        ClientConnectionBase c = CallLauncher.getActiveConnection(phone);
        // Without an active connection the number is formatted as an empty string, not null.
        String number = c == null ? "" : c.getAddress();
        Notification n = builder(mContext.getString(R.string.client_app_name),
                mContext.getString(R.string.notification_ongoing_call_format, number),
                ClientPhoneApp.createVoIPInCallIntent()).setOngoing(true).build();
        mNotificationManager.notify(VOIP_CALL_NOTIFICATION, n);
    }

    public void cancelVoIPNotification() {
        mNotificationManager.cancel(VOIP_CALL_NOTIFICATION);
    }

    /** One missed call names the caller; more show their count. The dialer opens on a tap. */
    public void notifyMissedVoIPCall(String name, String number, String label, long date) {
        // Incremented before the branch: the first missed call makes it 1 and names the caller,
        // the second makes it 2 and shows the plural title with 2.
        mNumberMissedVoIPCalls++;
        String title;
        String text;
        if (mNumberMissedVoIPCalls == 1) {
            title = mContext.getString(R.string.notification_missedCallTitleVoIP);
            // A null or empty name falls back to the number.
            text = TextUtils.isEmpty(name) ? number : name;
        } else {
            title = mContext.getString(R.string.notification_missedCallsTitleVoIP);
            text = mContext.getString(R.string.notification_missedCallsMsg, mNumberMissedVoIPCalls);
        }
        Intent intent = new Intent(mContext, com.priralio.GCAClient.DialtactsActivity.class);
        Notification.Builder b = builder(title, text, intent).setWhen(date).setAutoCancel(true)
                .setTicker(mContext.getString(R.string.notification_missedCallTickerVoIP));
        // With alerts off no defaults are set, so the notification is posted silently.
        if (mStatusBarMgr.mAlertsEnabled) {
            b.setDefaults(Notification.DEFAULT_SOUND);
        }
        mNotificationManager.notify(MISSED_VOIP_CALL_NOTIFICATION, b.build());
    }

    public void cancelMissedVoIPCallNotification() {
        // Reset together with the cancel, so the next missed call counts as the first again.
        mNumberMissedVoIPCalls = 0;
        mNotificationManager.cancel(MISSED_VOIP_CALL_NOTIFICATION);
    }

    public void cancelMissedVTCallNotification() {
        mNotificationManager.cancel(MISSED_VT_CALL_NOTIFICATION);
    }
}
