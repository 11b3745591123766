package com.priralio.GCAClient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.contacts.GBContactsProvider;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.telephony.CallInfo;
import com.priralio.GCAClient.telephony.ClientCallBase;
import com.priralio.GCAClient.telephony.ClientConnectionBase;
import com.priralio.GCAClient.telephony.ClientTelePhony;

import com.fensatra.ccp.client.CCPClientManager;
import com.fensatra.ccp.common.CCPVoIPDefines;

import engine.ShadowNativeLoader;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Calls through the in-call screen on the app's phone, the CCP service and the engine stand-in.
 * The client registers for its own call and deregisters when a call ends, so a call comes in
 * while one is up. The engine layers keep their state in statics: each job has its own sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallCallsTest {
    private ClientPhoneApp app;
    private int engineCallId;

    /**
     * What the login leaves behind (user row with the provisioning password), then its initCcp;
     * the user is on the home screen, whose task stays under the call screen.
     */
    public static void logIn(Context app) throws Exception {
        // A faked running task whose base and top activity are the dialer, so code asking
        // ActivityManager for the current task finds the home screen.
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.baseActivity = home.topActivity = new ComponentName(app, DialtactsActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(home));
        Settings.Secure.putInt(app.getContentResolver(), "device_provisioned", 1);
        // Android creates the manifest's providers at start; the host creates them on first use.
        app.getContentResolver().acquireContentProviderClient(GBContactsCountryProvider.AUTHORITY).close();
        // The provisioning password is encrypted with the key the country provider returns for
        // "1", so that provider has to exist first, which the acquire and close above force.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
                GBContactsCountryProvider.getInstance().getProvisonKey("1").getBytes(), "AES"));
        ContentValues user = new ContentValues();
        user.put("user_id", "tester");
        user.put("user_password", "secret");
        user.put("credit", "100");
        user.put("mac", "aa:bb:cc:dd:ee:ff");
        user.put("vir_number", "07012345678");
        // The stored provisioning password is the ciphertext of the same plaintext as
        // user_password, kept as bytes.
        user.put("pw_for_provision", cipher.doFinal("secret".getBytes()));
        app.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, user);
        // initCcp starts the client without waiting, so logIn returns only once
        // CCPClientManager.isVoipServiceState is true; a call placed right after finds the service
        // up.
        CallServiceProxy.initCcp();
        until(CCPClientManager::isVoipServiceState);
    }

    /** Runs the main looper while the engine works, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // Polls at most 300 times. Each round advances the main looper's clock by 100 ms and runs
        // what falls due, then sleeps 10 ms so work on other threads can move on. The wait is
        // capped at 30 s of looper time and about 3 s of real sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test when the condition still doesn't hold after the last round; an interrupt
        // during the sleep fails it as well.
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        app = (ClientPhoneApp) RuntimeEnvironment.getApplication();
        logIn(app);
    }

    /**
     * Builds the in-call screen for the given intent and takes it through create, start and
     * resume.
     */
    private ClientInCallScreenVoIP show(Intent intent) {
        return Robolectric.buildActivity(ClientInCallScreenVoIP.class, intent).setup().get();
    }

    /**
     * Waits for the phone to ring and, using peek so the wait does not consume the intent, for the
     * app to start an activity. It then takes that intent off the started-activity queue and
     * checks that it targets the in-call screen.
     */
    private Intent ring() {
        engineCallId = ShadowNativeLoader.incomingCall("821098765432");
        until(() -> app.phone.getState() == ClientTelePhony.State.RINGING);
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ClientInCallScreenVoIP.class.getName(), shown.getComponent().getClassName());
        return shown;
    }

    /**
     * Credit of the first user-info row, or null when the table is empty; it is stored as text, so
     * tests compare strings such as "97.50".
     */
    private String credit() {
        Cursor c = app.getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
                new String[] { "credit" }, null, null, null);
        String credit = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return credit;
    }

    /**
     * log_type of the newest entry by date, or -1 when the view has no rows.
     */
    private int lastLogType() {
        Cursor c = app.getContentResolver().query(GBContactsProvider.CONTENT_URI_RECENT_LOGS_VIEW,
                new String[] { "log_type" }, null, null, "date DESC");
        int type = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return type;
    }

    /** A call from the dialer's CALL_PRIVILEGED intent, through the credit check, until connected. */
    public static ClientInCallScreenVoIP call(ClientPhoneApp app) {
        // Type 0 makes the launcher start a CALL_PREV_ACTION intent. The broadcaster activity then
        // starts an ACTION_CALL intent, which is handed to the in-call screen. Each
        // getNextStartedActivity takes the intent started by the step before it, so the steps must
        // stay in this order.
        CallLauncher.launch(app, 0, "82", "KR", "821012345678", "");
        Intent privileged = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactsMain.CALL_PREV_ACTION, privileged.getAction());
        Robolectric.buildActivity(ClientOutgoingCallBroadcaster.class, privileged).setup();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        ClientInCallScreenVoIP screen = Robolectric.buildActivity(ClientInCallScreenVoIP.class, call).setup().get();
        until(() -> app.phone.getForegroundCall().getState() == ClientCallBase.State.ACTIVE);
        return screen;
    }

    @Test
    @Config(instrumentedPackages = "j11.outgoing")
    public void outgoingCallFromDialerIsControlledLoggedAndCharged() throws Exception {
        server.Server.start();
        server.Server.addAccount("tester", "secret", "82", "01012345678").credit = 97.5;
        ClientInCallScreenVoIP screen = call(app);
        ClientTelePhony phone = app.phone;
        // Mute, one dialpad digit and speaker are each checked right after their tap, while the
        // call is still up.
        screen.findViewById(R.id.muteButton).performClick();
        assertTrue(CallLauncher.isMuted(phone, CallInfo.CallType.CALLTYPE_VOIP));
        screen.findViewById(R.id.dialpadButton).performClick();
        screen.findViewById(R.id.five).performClick();
        assertEquals("5", ((TextView) screen.findViewById(R.id.digits)).getText().toString());
        screen.findViewById(R.id.speakerButton).performClick();
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // Ending is checked in three waits: the phone goes idle, an outgoing entry reaches the
        // recent log, and the credit is rewritten from the server.
        screen.findViewById(R.id.endButton).performClick();
        until(() -> phone.getState() == ClientTelePhony.State.IDLE);
        until(() -> lastLogType() == ClientCallLog.CallLogs.OUTGOING_TYPE);
        until(() -> "97.50".equals(credit()));
    }

    @Test
    @Config(instrumentedPackages = "j11.cellular")
    public void callOfAnotherTypeIsHandedToThePhone() {
        // Type 1 rather than 0: the ACTION_CALL intent the broadcaster starts has no component, or
        // one outside this app's package.
        CallLauncher.launch(app, 1, "82", "KR", "821012345678", "");
        Robolectric.buildActivity(ClientOutgoingCallBroadcaster.class, shadowOf(app).getNextStartedActivity()).setup();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getComponent() == null || !app.getPackageName().equals(call.getComponent().getPackageName()));
    }

    @Test
    @Config(instrumentedPackages = "j12.hangup")
    public void hangUpRequestBroadcastEndsTheCall() {
        call(app); // the media's network timeout, or another app, asks through the manifest's receiver
        app.sendBroadcast(new Intent("com.priralio.GCAClient.action.CALL_HANGUP_REQUEST"));
        until(() -> app.phone.getState() == ClientTelePhony.State.IDLE);
    }

    @Test
    @Config(instrumentedPackages = "j13.foreign")
    public void incomingCallBroadcastFromAnotherAppDoesNotRing() throws Exception {
        // Installs a fake second package and sends the incoming-call broadcast from its context,
        // so the sender is not this app. After a second of looper time the phone must still be
        // idle.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(CCPVoIPDefines.ACTION_VOIP_INCOMING)
                .putExtra(CCPVoIPDefines.EXTRA_VOIP_INCOMING_SESSION_ID, 7)
                .putExtra(CCPVoIPDefines.EXTRA_VOIP_INCOMING_CALL_NUMBER, "821011112222"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ClientTelePhony.State.IDLE, app.phone.getState());
    }

    /** The screen's control is on show; it is tapped. */
    private static void tap(ClientInCallScreenVoIP screen, int id) {
        // Fails when the control is hidden, so a tap never reaches a view that is not on show.
        assertTrue(screen.findViewById(id).isShown());
        screen.findViewById(id).performClick();
    }

    /** The CCP client logs the engine's answer to a command. */
    private static void engineDid(String answer) {
        // For "onVoipSendHold  channelIndex = 0" the wait ends on a log message ending in that
        // text followed by the success fields, with result = true and both error values 0.
        String ok = answer + "  result = true  errorType = 0  errorCode = 0";
        until(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith(ok)));
    }

    @Test
    @Config(instrumentedPackages = "j13.incoming")
    public void incomingCallIsRejectedOrAnsweredOverAHeldOneAndSwapped() {
        ClientInCallScreenVoIP screen = call(app);
        ClientConnectionBase first = app.phone.getForegroundCall().getEarliestConnection();
        // The first ring is rejected from its own screen: the ringing call goes idle, a rejected
        // entry is logged, and the first call stays active.
        show(ring()).findViewById(R.id.rejectButton).performClick();
        until(() -> app.phone.getRingingCall().isIdle());
        until(() -> lastLogType() == ClientCallLog.CallLogs.REJECTED_TYPE);
        assertEquals(ClientCallBase.State.ACTIVE, first.getState());

        // With the first call held (engine channel 0), the second ring arrives as WAITING and is
        // answered on channel 1.
        tap(screen, R.id.menuHold);
        until(() -> first.getState() == ClientCallBase.State.HOLDING);
        engineDid("onVoipSendHold  channelIndex = 0");
        screen = show(ring());
        assertEquals(ClientCallBase.State.WAITING, app.phone.getRingingCall().getState());
        screen.findViewById(R.id.answerButton).performClick();
        until(() -> app.phone.getForegroundCall().getState() == ClientCallBase.State.ACTIVE);
        engineDid("onVoipAccept  channelIndex = 1");
        // The first swap resumes channel 0 and holds the second call. The second swap resumes
        // channel 1 and puts the first call back on hold.
        tap(screen, R.id.menuSwapCalls);
        until(() -> first.getState() == ClientCallBase.State.ACTIVE);
        engineDid("onVoipSendHoldoff  channelIndex = 0");
        tap(screen, R.id.menuSwapCalls);
        until(() -> first.getState() == ClientCallBase.State.HOLDING);
        engineDid("onVoipSendHoldoff  channelIndex = 1");
    }

    @Test
    @Config(instrumentedPackages = "j15.missed")
    public void callerHangingUpLeavesMissedCallNotification() {
        // call connects one call; ring stores the id of a second one, which the caller then hangs
        // up before it is answered, and that leaves a missed-call notification.
        call(app);
        ring();
        ShadowNativeLoader.remoteHangUp(engineCallId);
        until(() -> app.phone.getRingingCall().isIdle());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(nm).getNotification(CallNotificationManager.MISSED_VOIP_CALL_NOTIFICATION) != null);
    }
}
