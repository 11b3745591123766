/*
 * Turns telephony events into ringing, tones, wake-lock changes, call-log records and credit
 * lookups for the client's calls. The phone object delivers its events as Handler messages
 * registered in the constructor. handleMessage dispatches those events and the class's own delayed
 * messages (ringtone delays, timeouts, repeating signal checks, credit searches) on this handler's
 * thread. An incoming call runs a caller-info query guarded by a shared state flag, then rings
 * when the query completes or when its timeout fires, whichever comes first. A disconnect picks a
 * follow-up tone, writes the call log and monthly talk-time totals on helper threads, and starts a
 * server credit lookup whose result is broadcast.
 */
package com.priralio.GCAClient.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.GroupCallInfo;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.setting.SettingsCache;
import com.priralio.GCAClient.telephony.ClientCallBase;
import com.priralio.GCAClient.telephony.ClientConnectionBase;
import com.priralio.GCAClient.telephony.ClientPhoneBase;
import com.priralio.GCAClient.telephony.ClientTelePhony;
import com.priralio.GCAClient.telephony.CallInfo;
import com.priralio.GCAClient.telephony.AsyncResult;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Runs as a Handler, so every registered phone event and every self-posted delay arrives through
 * handleMessage. It also receives settings-table changes through OnChanged and caller-info results
 * through onQueryComplete.
 */
public class ClientCallNotifier extends Handler
        implements SettingsCache.ConfigTableChangedListener, CallerInfoAsyncQuery.OnQueryCompleteListener {
    /**
     * Caller-info query state: QUERYING while a ring is waiting on a lookup, READY otherwise. The
     * int field starts at 0, so a new notifier is READY.
     */
    private static final int CALLERINFO_QUERYING = -1;
    private static final int CALLERINFO_QUERY_READY = 0;
    private static final int CALLWAITING_ADDCALL_DISABLE_TIME = 30000;
    private static final int CALLWAITING_ADDCALL_DISABLE_TIMEOUT = 14;
    private static final int CALLWAITING_CALLERINFO_DISPLAY_DONE = 13;
    private static final int CALLWAITING_CALLERINFO_DISPLAY_TIME = 20000;
    private static final boolean DBG = false;
    private static final int DISPLAYINFO_NOTIFICATION_TIME = 2000;
    private static final String LOG_TAG = "CallNotifier";
    /**
     * Message 1501 sets the shared VP-alive flag and cancels a pending VP ringtone; 1502 clears
     * that flag. Codes 20 and 30 drive the once-per-second signal checks.
     */
    public static final int NOTI_VP_ALIVE_MSG = 1501;
    private static final int PHONE_BATTERY_LOW = 12;
    public static final int PHONE_DATA_NETWORK_LEVEL_CHECK = 30;
    private static final int PHONE_DISCONNECT = 3;
    private static final int PHONE_INCOMING_RING = 5;
    private static final int PHONE_NEW_RINGING_CONNECTION = 2;
    public static final int PHONE_OTHERCALL_BUSYTONE = 19;
    private static final int PHONE_RINGBACK_TONE = 17;
    public static final int PHONE_RSSI_LEVEL_CHECK = 20;
    public static final int PHONE_SIGNAL_LEVEL_LOW = 18;
    private static final int PHONE_STATE_CHANGED = 1;
    private static final int PHONE_STATE_SIGNALINFO = 7;
    private static final String PHONE_UI_EVENT_MULTIPLE_QUERY = "multiple incoming call queries attempted";
    private static final String PHONE_UI_EVENT_RINGER_QUERY_ELAPSED = "using default incoming call behavior";
    private static final int PHONE_UNKNOWN_CONNECTION_APPEARED = 4;
    public static final int RESET_VP_ALIVE_STATE_MSG = 1502;
    private static final int RINGBACK_TONE_OFF = 2;
    private static final int RINGBACK_TONE_ON = 1;
    /**
     * Timeout message for the caller-info query. It is posted RINGTONE_QUERY_WAIT_TIME (500 ms)
     * after a query starts, and it rings with whatever ringtone is already set if the query has
     * not answered by then.
     */
    private static final int RINGER_CUSTOM_RINGTONE_QUERY_TIMEOUT = 100;
    /**
     * RINGTONE_DELAYED_PLAY (500) and VP_ON_RINGTONE_DELAYED_PLAY (1500) are message codes, not
     * delays. The waits actually posted with them are 500 ms and 3000 ms.
     */
    public static final int RINGTONE_DELAYED_PLAY = 500;
    private static final int RINGTONE_QUERY_WAIT_TIME = 500;
    /**
     * Credit-search message codes. 600 is the 2-second failure timeout that broadcasts an unknown
     * credit, and 700 triggers a single repeat search.
     */
    public static final int SECOND_CREDIT_SEARCH = 700;
    public static final int SNED_CREDIT_SEARCH_FAIL = 600;
    private static final int TONE_RELATIVE_VOLUME_SIGNALINFO = 80;
    private static final boolean VDBG = false;
    public static final int VP_ON_RINGTONE_DELAYED_PLAY = 1500;
    /**
     * The same 3500 ms period appears as a literal in the low-signal beep loop and in the repeat
     * of the other-call busy tone.
     */
    private static final int _BEEP_SOUND_PLAY_TERM = 3500;
    /**
     * Static, so it is shared by every notifier instance. While it is true, playDelayedRingTone
     * schedules nothing.
     */
    private static boolean mVPAliveState = false;
    private ClientPhoneApp mApplication;
    /**
     * Set by message 13 just before onCdmaCallWaitingReject, so the waiting call is logged as
     * missed (type 3) instead of type 1. That method clears it again.
     */
    private boolean mCallWaitingTimeOut = false;
    private int mCallerInfoQueryState;
    /**
     * Guards mCallerInfoQueryState, because a query can be finished from both onQueryComplete and
     * the timeout path. Each path acts only if it is the one that flips QUERYING back to READY.
     */
    private Object mCallerInfoQueryStateGuard = new Object();
    /**
     * Connection whose caller info is being looked up. onQueryComplete uses it to restart the
     * lookup when no contact matched.
     */
    private ClientConnectionBase mCurrentQueryConnection;
    /**
     * Only a flag. startRingbackTone and stopRingbackTone change it without producing sound, and
     * onRingbackToneChanged reads it so it does not restart an ON state.
     */
    private int mCurrentRingbackToneState = RINGBACK_TONE_OFF;
    private boolean mCdmaVoicePrivacyState = false;
    private boolean mExitAfterVTCallEnable = false;
    private InCallRingbackTonePlayer mInCallRingbackTonePlayer;
    private boolean mIsCdmaRedialCall = false;
    private int mIsEmergencyToneOn;
    /**
     * mIsFailSearchCredit is set when the 2-second failure message fires, and mIsSecondSearch
     * marks the repeat search. Either one suppresses the success broadcast.
     */
    private boolean mIsFailSearchCredit;
    private boolean mIsSecondSearch;
    /**
     * These keep a single once-per-second check loop running for each kind. Each flag is cleared
     * when its loop sees the phone idle.
     */
    private boolean mIsStartDataNetworkCheck;
    private boolean mIsStartRssiCheck;
    /**
     * True while the low-signal beep loop is active. playWiFiRssiLowSound reschedules itself only
     * while this is set.
     */
    private boolean mIsWiFiLowLevelTonePlaying = false;
    /**
     * Listeners are called in list order on every precise state change and on each disconnect,
     * with the phone's current state.
     */
    private ArrayList<OnPhoneStateListener> mPhoneStateListener = new ArrayList<>();
    private ClientCallBase.State mPreviousCdmaCallState;
    private ClientTelePhony mPhone;
    private Ringer mRinger;
    private SettingsCache mSettingObserve = null;
    private ToneGenerator mSignalInfoToneGenerator;
    /**
     * Set by silenceRinger so that later ring events for the same call are ignored. It is cleared
     * after each new ringing connection has been handled.
     */
    private boolean mSilentRingerRequested;
    /**
     * Held from the first RINGING or OFFHOOK state until a disconnect leaves the phone idle. Null
     * means no lock is held.
     */
    private PowerManager.WakeLock mWhenCallTimeWakeLock;

    /**
     * Plays a continuous ringback tone on the voice-call stream until stop is called. start leaves
     * the state OFF if the generator cannot be created.
     */
    private class InCallRingbackTonePlayer {
        private ToneGenerator mToneGenerator = null;

        InCallRingbackTonePlayer() {
        }

        private void start() {
            ClientCallNotifier.log(false, "InCallRingbackTonePlayer.start()");
            AudioManager audioManager = (AudioManager) ClientCallNotifier.this.mPhone.getContext().getSystemService(Context.AUDIO_SERVICE);
            try {
                // Relative volume 80 on the voice-call stream. ToneGenerator throws a
                // RuntimeException when the audio system cannot supply a generator; that exception
                // is caught, so the caller carries on without a tone.
                this.mToneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
            } catch (RuntimeException e) {
                ClientCallNotifier.log(false, "InCallRingbackTonePlayer: Exception caught while creating ToneGenerator: " + e);
                this.mToneGenerator = null;
            }
            if (this.mToneGenerator != null) {
                this.mToneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK);
                ClientCallNotifier.this.mCurrentRingbackToneState = RINGBACK_TONE_ON;
            }
        }

        private void stop() {
            ClientCallNotifier.log(false, "InCallRingbackTonePlayer.stop()");
            // Releasing frees the native tone resources. The field is then nulled, so a second
            // stop does no harm and a later start builds a new generator.
            if (this.mToneGenerator != null) {
                this.mToneGenerator.stopTone();
                this.mToneGenerator.release();
                this.mToneGenerator = null;
            }
            ClientCallNotifier.this.mCurrentRingbackToneState = RINGBACK_TONE_OFF;
        }
    }

    /**
     * Plays one short tone on its own thread, so sleeping for the tone's length never blocks the
     * handler. Each instance plays at most once.
     */
    private class InCallTonePlayer extends Thread {
        public static final int TONE_BATTERY_LOW = 4;
        public static final int TONE_BUSY = 2;
        public static final int TONE_CALL_ENDED = 5;
        public static final int TONE_CALL_WAITING = 1;
        public static final int TONE_CDMA_DROP = 9;
        public static final int TONE_CONGESTION = 3;
        public static final int TONE_INTERCEPT = 8;
        public static final int TONE_NONE = 0;
        public static final int TONE_OTA_CALL_END = 12;
        public static final int TONE_OUT_OF_SERVICE = 10;
        public static final int TONE_REDIAL = 11;
        private static final int TONE_RELATIVE_VOLUME_HIPRI = 80;
        private static final int TONE_RELATIVE_VOLUME_LOPRI = 50;
        public static final int TONE_REORDER = 7;
        /**
         * Added to each tone length before stopTone so the tone is not cut short. For example, a
         * busy tone waits 1800 + 20 = 1820 ms.
         */
        private static final int TONE_TIMEOUT_BUFFER = 20;
        public static final int TONE_VOICE_PRIVACY = 6;
        private int mToneId;

        InCallTonePlayer(int toneId) {
            this.mToneId = toneId;
        }

        @Override
        public void run() {
            int toneType;
            int toneVolume;
            int toneLengthMillis;
            ClientCallNotifier.log(false, "InCallTonePlayer.run(toneId = " + this.mToneId + ")...");
            AudioManager audioManager = (AudioManager) ClientCallNotifier.this.mPhone.getContext().getSystemService(Context.AUDIO_SERVICE);
            // Maps the tone id to a tone type, a relative volume and a length. CDMA_DROP and
            // OUT_OF_SERVICE share the 375 ms call-drop tone. Any other id, including TONE_NONE,
            // throws here and ends the thread.
            switch (this.mToneId) {
                case TONE_CALL_WAITING:
                    toneType = ToneGenerator.TONE_SUP_CALL_WAITING;
                    toneVolume = TONE_RELATIVE_VOLUME_HIPRI;
                    toneLengthMillis = 5000;
                    break;
                case TONE_BUSY:
                    toneType = ToneGenerator.TONE_CDMA_NETWORK_BUSY;
                    toneVolume = TONE_RELATIVE_VOLUME_HIPRI;
                    toneLengthMillis = 1800;
                    break;
                case TONE_CONGESTION:
                    toneType = ToneGenerator.TONE_SUP_CONGESTION;
                    toneVolume = TONE_RELATIVE_VOLUME_HIPRI;
                    toneLengthMillis = 4000;
                    break;
                case TONE_BATTERY_LOW:
                    toneType = ToneGenerator.TONE_PROP_ACK;
                    toneVolume = TONE_RELATIVE_VOLUME_HIPRI;
                    toneLengthMillis = 1000;
                    break;
                case TONE_CALL_ENDED:
                    toneType = ToneGenerator.TONE_PROP_PROMPT;
                    toneVolume = TONE_RELATIVE_VOLUME_HIPRI;
                    toneLengthMillis = 200;
                    break;
                case TONE_VOICE_PRIVACY:
                    toneType = ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE;
                    toneVolume = TONE_RELATIVE_VOLUME_HIPRI;
                    toneLengthMillis = 5000;
                    break;
                case TONE_REORDER:
                    toneType = ToneGenerator.TONE_CDMA_ABBR_REORDER;
                    toneVolume = TONE_RELATIVE_VOLUME_LOPRI;
                    toneLengthMillis = 4000;
                    break;
                case TONE_INTERCEPT:
                    toneType = ToneGenerator.TONE_CDMA_ABBR_INTERCEPT;
                    toneVolume = TONE_RELATIVE_VOLUME_LOPRI;
                    toneLengthMillis = 500;
                    break;
                case TONE_CDMA_DROP:
                case TONE_OUT_OF_SERVICE:
                    toneType = ToneGenerator.TONE_CDMA_CALLDROP_LITE;
                    toneVolume = TONE_RELATIVE_VOLUME_LOPRI;
                    toneLengthMillis = 375;
                    break;
                case TONE_REDIAL:
                    toneType = ToneGenerator.TONE_CDMA_ALERT_AUTOREDIAL_LITE;
                    toneVolume = TONE_RELATIVE_VOLUME_LOPRI;
                    toneLengthMillis = 5000;
                    break;
                case TONE_OTA_CALL_END:
                    toneType = ToneGenerator.TONE_PROP_PROMPT;
                    toneVolume = TONE_RELATIVE_VOLUME_HIPRI;
                    toneLengthMillis = 200;
                    break;
                default:
                    throw new IllegalArgumentException("Bad toneId: " + this.mToneId);
            }
            ToneGenerator toneGenerator = null;
            try {
                // Only the call-waiting tone goes to the music stream; every other tone uses the
                // voice-call stream.
                toneGenerator = new ToneGenerator(this.mToneId == TONE_CALL_WAITING ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL, toneVolume);
            } catch (RuntimeException e) {
                ClientCallNotifier.log(false, "InCallTonePlayer: Exception caught while creating ToneGenerator: " + e);
                toneGenerator = null;
            }
            if (toneGenerator != null) {
                // The ringer mode is read but the tone is always played
                audioManager.getRingerMode();
                toneGenerator.startTone(toneType);
                SystemClock.sleep((long) (TONE_TIMEOUT_BUFFER + toneLengthMillis));
                toneGenerator.stopTone();
                toneGenerator.release();
            }
            // If the phone is idle once the tone ends, audio is reset here. onDisconnect skips its
            // own reset whenever it starts a tone, so this is where that reset happens for those
            // calls.
            if (ClientCallNotifier.this.mPhone.getState() == ClientTelePhony.State.IDLE) {
                ClientCallNotifier.this.resetAudioStateAfterDisconnect();
            }
        }
    }

    /**
     * Receives the phone's overall state after each precise state change and after each
     * disconnect.
     */
    public interface OnPhoneStateListener {
        void OnStateChange(ClientTelePhony.State state);
    }

    /**
     * Reuses the shared mSignalInfoToneGenerator, stopping any current tone before starting the
     * new one. It does nothing while that generator is null.
     */
    private class SignalInfoTonePlayer extends Thread {
        private int mToneId;

        SignalInfoTonePlayer(int toneId) {
            this.mToneId = toneId;
        }

        @Override
        public void run() {
            ClientCallNotifier.log(false, "SignalInfoTonePlayer.run(toneId = " + this.mToneId + ")...");
            if (ClientCallNotifier.this.mSignalInfoToneGenerator != null) {
                ClientCallNotifier.this.mSignalInfoToneGenerator.stopTone();
                ClientCallNotifier.this.mSignalInfoToneGenerator.startTone(this.mToneId);
            }
        }
    }

    /**
     * Registers this handler for six phone events, each mapped to its message code, plus the
     * VP-alive notification. It then loads the exit-after-call setting and listens for changes to
     * it.
     */
    public ClientCallNotifier(ClientPhoneApp app, ClientTelePhony phone, Ringer ringer) {
        this.mApplication = app;
        this.mPhone = phone;
        this.mPhone.registerForNewRingingConnection(this, PHONE_NEW_RINGING_CONNECTION, null);
        this.mPhone.registerForPreciseCallStateChanged(this, PHONE_STATE_CHANGED, null);
        this.mPhone.registerForDisconnect(this, PHONE_DISCONNECT, null);
        this.mPhone.registerForUnknownConnection(this, PHONE_UNKNOWN_CONNECTION_APPEARED, null);
        this.mPhone.registerForIncomingRing(this, PHONE_INCOMING_RING, null);
        this.mPhone.registerForRingbackTone(this, PHONE_RINGBACK_TONE, null);
        this.mPhone.registerForNotiVPAlive(this);
        this.mRinger = ringer;
        this.mIsStartRssiCheck = false;
        this.mIsStartDataNetworkCheck = false;
        // The notifier keeps its own SettingsCache for the exit flag. This is separate from the
        // application's mSettingObserve, which the rest of the class reads.
        this.mSettingObserve = new SettingsCache(this.mApplication);
        this.mSettingObserve.setOnConfigTableListener(this);
        this.mExitAfterVTCallEnable = this.mSettingObserve.getExitAfterVTCallEnable();
    }

    /**
     * Second half of the incoming-call flow, reached from onQueryComplete or from the 500 ms
     * timeout. The guard block resets the state to READY; if it was still QUERYING here, the
     * timeout came first, and only a log line differs. Ringing happens only while the phone is
     * still RINGING, and then ringing-started is reported.
     */
    private void ringAfterCallerInfoQuery() {
        boolean vpCallAcceptMode = this.mApplication.mSettingObserve.isVPCallAcceptMode();
        boolean runQuery = false;
        synchronized (this.mCallerInfoQueryStateGuard) {
            if (this.mCallerInfoQueryState == CALLERINFO_QUERYING) {
                runQuery = true;
                this.mCallerInfoQueryState = CALLERINFO_QUERY_READY;
            }
        }
        if (runQuery) {
            log(false, "CallerInfo query took too long; falling back to default ringtone");
        }
        if (this.mPhone.getState() != ClientTelePhony.State.RINGING) {
            log(false, "onCustomRingQueryComplete: No incoming call! Bailing out...");
            return;
        }
        log(false, "RINGING... (onCustomRingQueryComplete)");
        // VP accept mode waits 3000 ms for a VP-alive notice, shouldPlayRingerNow rings at once,
        // and otherwise the ring is delayed 500 ms.
        if (vpCallAcceptMode) {
            playDelayedRingTone();
        } else if (CallLauncher.shouldPlayRingerNow(this.mPhone)) {
            this.mRinger.ring();
        } else {
            scheduleDelayedRingTone();
        }
        CallLauncher.notifyRingingStarted(CallLauncher.getRingingCallType(this.mPhone), CallLauncher.isRingingGroupCall(this.mPhone));
    }


    /**
     * One step of the data-network loop. It reports QoS, then reposts itself every 1000 ms until a
     * pass sees the phone idle. That pass clears the running flag so startDataNetworkLevelCheck
     * can start the loop again.
     */
    private void handleDataNetworkLevelCheck() {
        this.mApplication.onNewVoipQos();
        if (this.mPhone.getState() != ClientTelePhony.State.IDLE) {
            sendEmptyMessageDelayed(PHONE_DATA_NETWORK_LEVEL_CHECK, 1000);
        } else {
            this.mIsStartDataNetworkCheck = false;
        }
    }

    /**
     * Incoming calls are logged by the connection address; outgoing ones prefer the caller-info
     * number when it is non-empty. The chosen number is formatted for display and stripped of
     * separators, so "(12) 345-678" becomes "12345678". Returns null when no number is known.
     */
    private String getLogNumber(ClientConnectionBase c, CallerInfo ci) {
        String number;
        if (c.isIncoming()) {
            number = c.getAddress();
        } else if (ci == null || TextUtils.isEmpty(ci.phoneNumber)) {
            number = c.getAddress();
        } else {
            number = ci.phoneNumber;
        }
        if (number == null) {
            return null;
        }
        String str = PhoneNumberUtils.stripSeparators(CallLauncher
                .getDisplayNumber(this.mPhone.getContext(), ci, number, c.getNumberPresentation()));
        log(false, "getLogNumber: " + str);
        return str;
    }

    /**
     * Starts a caller-info lookup keyed by the call date. If the token is already final, a VoIP
     * missed-call notification is posted now. Otherwise the Long date cookie makes onQueryComplete
     * post it when the lookup finishes. A null token only logs.
     */
    private void showMissedCallNotification(ClientConnectionBase c, long date) {
        CallLauncher.CallerInfoToken info = CallLauncher.startMissedCallQuery(this.mApplication, c, this, Long.valueOf(date));
        String phoneNumber;
        if (info == null) {
            log(false, "showMissedCallNotification: got null CallerInfo for ClientConnectionBase " + c);
        } else {
            log(false, "showMissedCallNotification: Querying for CallerInfo on missed call...");
            if (info.isFinal) {
                CallerInfo ci = info.currentInfo;
                String name = ci.name;
                phoneNumber = ci.phoneNumber;
                // Restricted numbers show the private-number label, and any other non-allowed
                // presentation shows the unknown label. Only allowed numbers are formatted; in the
                // other two cases phoneNumber stays raw.
                if (ci.numberPresentation == ClientConnectionBase.PRESENTATION_RESTRICTED) {
                    name = this.mPhone.getContext().getString(R.string.private_num);
                } else if (ci.numberPresentation != ClientConnectionBase.PRESENTATION_ALLOWED) {
                    name = this.mPhone.getContext().getString(R.string.unknown);
                } else {
                    phoneNumber = CallLauncher.getDisplayNumber(this.mPhone.getContext(), ci, phoneNumber, ci.numberPresentation);
                }
                if (c.getCallType() == CallInfo.CallType.CALLTYPE_VOIP) {
                    CallNotificationManager.getInstance().notifyMissedVoIPCall(name, phoneNumber, ci.phoneLabel, date);
                }
            }
        }
    }

    /**
     * Schedules the VP-mode ring 3000 ms out unless the shared VP-alive flag is already set. An
     * alive notice arriving within that window cancels it.
     */
    private void playDelayedRingTone() {
        log(false, "DelayedRingTonePlay go ahead Delayed Ring tone");
        if (this.mPhone.getState() != ClientTelePhony.State.RINGING) {
            log(false, "DelayedRingTonePlay : No incoming call! Bailing out...");
        } else if (!mVPAliveState) {
            sendEmptyMessageDelayed(VP_ON_RINGTONE_DELAYED_PLAY, 3000);
        }
    }

    /**
     * Handles a dropped connection in a fixed order: idle clean-up, listeners, stop ringing,
     * choose a tone, reset audio or leave that to the tone, close the call screen. It then writes
     * the log, updates totals, starts the credit search and plays the tone. When the result is
     * null, only the steps before logging run.
     */
    private void onDisconnect(AsyncResult r) {
        log(false, "onDisconnect()...  phone state: " + this.mPhone.getState());
        this.mCdmaVoicePrivacyState = false;
        // Idle means no call remains. Only then are the low-signal beep, the call wake lock, the
        // dial pad and the keyguard state reset.
        if (this.mPhone.getState() == ClientTelePhony.State.IDLE) {
            stopWiFiRssiLowLevelSound();
            releaseCallTimeWakeLock();
            CallLauncher.setToneState(0);
            ClientPhoneApp.getInstance().setDtmfDialpadeOpened(false);
            ClientPhoneApp.getInstance().reenableKeyguard();
            ClientPhoneApp.getInstance().setMyScreenType(0);
        }
        if (this.mPhoneStateListener != null && this.mPhoneStateListener.size() > 0) {
            int su = this.mPhoneStateListener.size();
            for (int i = 0; i < su; i++) {
                OnPhoneStateListener listener = (OnPhoneStateListener) this.mPhoneStateListener.get(i);
                if (listener != null) {
                    listener.OnStateChange(this.mPhone.getState());
                }
            }
        }
        // The disconnected connection comes from the event result and may be null; every use below
        // checks for that.
        ClientConnectionBase c = (ClientConnectionBase) r.result;
        if (c != null) {
            log(false, "- onDisconnect: cause = " + c.getDisconnectCause() + ", incoming = " + c.isIncoming() + ", date = " + c.getCreateTime());
        }
        int toneToPlay = InCallTonePlayer.TONE_NONE;
        log(false, "stopRing()... (onDisconnect)");
        this.mRinger.stopRing();

        // Cause-specific tones are tried first. NORMAL or LOCAL causes yield the OTA end tone only
        // while an OTA call is active.
        if (c != null) {
            ClientConnectionBase.DisconnectCause cause = c.getDisconnectCause();
            if (cause == ClientConnectionBase.DisconnectCause.BUSY) {
                log(false, "- need to play BUSY tone!");
                toneToPlay = InCallTonePlayer.TONE_BUSY;
            } else if (cause == ClientConnectionBase.DisconnectCause.CONGESTION) {
                log(false, "- need to play CONGESTION tone!");
                toneToPlay = InCallTonePlayer.TONE_CONGESTION;
            } else if ((cause == ClientConnectionBase.DisconnectCause.NORMAL || cause == ClientConnectionBase.DisconnectCause.LOCAL) && this.mApplication.isOtaCallInActiveState()) {
                log(false, "- need to play OTA_CALL_END tone!");
                toneToPlay = InCallTonePlayer.TONE_OTA_CALL_END;
            } else if (cause == ClientConnectionBase.DisconnectCause.CDMA_REORDER) {
                log(false, "- need to play CDMA_REORDER tone!");
                toneToPlay = InCallTonePlayer.TONE_REORDER;
            } else if (cause == ClientConnectionBase.DisconnectCause.CDMA_INTERCEPT) {
                log(false, "- need to play CDMA_INTERCEPT tone!");
                toneToPlay = InCallTonePlayer.TONE_INTERCEPT;
            } else if (cause == ClientConnectionBase.DisconnectCause.CDMA_DROP) {
                log(false, "- need to play CDMA_DROP tone!");
                toneToPlay = InCallTonePlayer.TONE_CDMA_DROP;
            } else if (cause == ClientConnectionBase.DisconnectCause.OUT_OF_SERVICE) {
                log(false, "- need to play OUT OF SERVICE tone!");
                toneToPlay = InCallTonePlayer.TONE_OUT_OF_SERVICE;
            } else if (cause == ClientConnectionBase.DisconnectCause.ERROR_UNSPECIFIED) {
                log(false, "- DisconnectCause is ERROR_UNSPECIFIED: play TONE_CALL_ENDED!");
                toneToPlay = InCallTonePlayer.TONE_CALL_ENDED;
            }
        }

        // A normal or local hang-up with nothing else chosen plays the short call-ended prompt,
        // but only once no call is left.
        if (toneToPlay == InCallTonePlayer.TONE_NONE && this.mPhone.getState() == ClientTelePhony.State.IDLE && c != null) {
            ClientConnectionBase.DisconnectCause cause = c.getDisconnectCause();
            if (cause == ClientConnectionBase.DisconnectCause.NORMAL || cause == ClientConnectionBase.DisconnectCause.LOCAL) {
                log(false, "- need to play CALL_ENDED tone!");
                toneToPlay = InCallTonePlayer.TONE_CALL_ENDED;
                this.mIsCdmaRedialCall = false;
            }
        }

        if (this.mPhone.getState() == ClientTelePhony.State.IDLE) {
            // When a tone is coming, the audio reset is left to InCallTonePlayer. That thread
            // resets audio after the tone finishes if the phone is still idle, so the reset
            // follows the tone instead of preceding it.
            if (toneToPlay == InCallTonePlayer.TONE_NONE) {
                resetAudioStateAfterDisconnect();
            }
            CallNotificationManager.getInstance().notifyServiceNotification();
            if (!this.mApplication.isShowingVoIPCallScreen()) {
                log(false, "onDisconnect: force InCallScreen to finish()");
                this.mApplication.dismissVoIPCallScreen();
            }
        }
        if (c != null) {
            c.getAddress();
            final long date = c.getCreateTime();
            final long duration = c.getDurationMillis();
            ClientConnectionBase.DisconnectCause cause = c.getDisconnectCause();
            int callLogType;
            final int call_type = c.getCallType().ordinal();
            // Log types: incoming missed is 3, rejected is 4 and other incoming is 1. Outgoing
            // cancelled is 5, the ZRE_415 cause is 6 and other outgoing is 2.
            if (c.isIncoming()) {
                if (cause == ClientConnectionBase.DisconnectCause.INCOMING_MISSED) {
                    callLogType = 3;
                } else if (cause == ClientConnectionBase.DisconnectCause.INCOMING_REJECTED) {
                    callLogType = 4;
                } else {
                    callLogType = 1;
                }
            } else {
                if (c.IsCancledCall()) {
                    callLogType = 5;
                } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_415) {
                    callLogType = 6;
                } else {
                    callLogType = 2;
                }
            }
            log(false, "- callLogType: " + callLogType + ", UserData: " + c.getUserData());
            // Group calls are stored with one entry per group member. The member list is copied
            // out of the map before the helper thread starts.
            if (c.isGroupCall()) {
                final CallerInfo ci = getCallerInfo(c);
                final ArrayList<GroupCallInfo> mGroupCallList = new ArrayList();
                mGroupCallList.clear();
                for (String strKey : c.getGroupCallInfo().keySet()) {
                    mGroupCallList.add(c.getGroupCallInfo().get(strKey));
                }
                final int presentation = getPresentation(c, ci);
                final int callLogType2 = callLogType;
                // Database writes run on a helper thread. The duration is cut to whole seconds, so
                // 125400 ms gives 125 s. If exit-after-call is enabled, the call type ordinal is 1
                // and the log type is 1 or 2, the process exits after logging.
                new Thread() {
                    @Override
                    public void run() {
                        ClientCallLog.Calls.insertCallRecord(ci, ClientCallNotifier.this.mApplication, mGroupCallList, presentation, callLogType2, date, ((int) duration) / 1000, call_type);
                        ClientCallNotifier.log(false, "onDisconnect helper thread: Calls.addCall() done.");
                        if (ClientCallNotifier.this.mExitAfterVTCallEnable && call_type == 1) {
                            if (callLogType2 == 1 || callLogType2 == 2) {
                                System.exit(0);
                            }
                        }
                    }
                }.start();
            } else {
                final CallerInfo ci = getCallerInfo(c);
                final String logNumber = getLogNumber(c, ci);
                log(false, "- onDisconnect(): logNumber set to: " + logNumber);
                if (ci.name == null) {
                    ci.name = lookupCallerName(logNumber);
                }
                final int presentation = getPresentation(c, ci);
                // Each disconnect starts a fresh credit search, so the repeat-search flag is
                // cleared first; otherwise the success broadcast would stay suppressed.
                this.mIsSecondSearch = false;
                searchCredit();
                final int callLogType2 = callLogType;
                new Thread() {
                    @Override
                    public void run() {
                        ClientCallLog.Calls.insertCallLog(ci, ClientCallNotifier.this.mApplication, logNumber, presentation, callLogType2, date, ((int) duration) / 1000, call_type);
                        // A missed call (type 3) also gets a missed-call notification. It is
                        // posted from this helper thread after the log entry is written.
                        if (callLogType2 == 3) {
                            ClientCallNotifier.this.showMissedCallNotification(c, date);
                        }
                        ClientCallNotifier.log(false, "onDisconnect helper thread: Calls.addCall() done.");
                        if (ClientCallNotifier.this.mExitAfterVTCallEnable && call_type == 1) {
                            if (callLogType2 == 1 || callLogType2 == 2) {
                                System.exit(0);
                            }
                        }
                    }
                }.start();
            }
            // Talk-time totals are updated on a separate thread for every logged call.
            // updateCallTime ignores log types other than 1 and 2.
            final int callLogType3 = callLogType;
            new Thread() {
                @Override
                public void run() {
                    ClientCallNotifier.this.updateCallTime(callLogType3, duration);
                }
            }.start();
            if (toneToPlay != InCallTonePlayer.TONE_NONE) {
                log(false, "- starting post-disconnect tone (" + toneToPlay + ")...");
                new InCallTonePlayer(toneToPlay).start();
            }
            // The wake state is lowered only when no call remains and the call screen is gone.
            // While the screen is still shown, the current wake state is kept.
            if (this.mPhone.getState() == ClientTelePhony.State.IDLE) {
                if (this.mApplication.isShowingVoIPCallScreen()) {
                    log(false, "- still showing in-call screen; not releasing wake locks.");
                } else {
                    log(false, "- NOT showing in-call screen; releasing wake locks!");
                    this.mApplication.setScreenTimeout(ClientPhoneApp.ScreenTimeoutDuration.DEFAULT);
                    this.mApplication.requestWakeState(ClientPhoneApp.WakeState.SLEEP);
                }
            } else {
                log(false, "- phone still in use; not releasing wake locks.");
            }
        }
    }

    private String lookupCallerName(String number) {
        return null;
    }

    /**
     * Plain delayed ring: posts the 500 message 500 ms out if the phone is still RINGING.
     * onDelayedRingTone checks RINGING again when the message fires.
     */
    private void scheduleDelayedRingTone() {
        log(false, "DelayedRingTonePlay go ahead Delayed Ring tone");
        if (this.mPhone.getState() != ClientTelePhony.State.RINGING) {
            log(false, "DelayedRingTonePlay : No incoming call! Bailing out...");
        } else {
            sendEmptyMessageDelayed(RINGTONE_DELAYED_PLAY, 500);
        }
    }

    /**
     * An unknown connection matters only when it leaves the phone OFFHOOK. It is then handled as a
     * state change and reported as ringing started.
     */
    private void onUnknownConnection(AsyncResult r) {
        if (this.mPhone.getState() == ClientTelePhony.State.OFFHOOK) {
            onPhoneStateChanged(r);
            CallLauncher.notifyRingingStarted(CallLauncher.getRingingCallType(this.mPhone), CallLauncher.isRingingGroupCall(this.mPhone));
        }
    }

    /**
     * A signal-info event during an INCOMING ringing call turns the signal-info tone off.
     */
    private void onSignalInfo(AsyncResult r) {
        if (this.mPhone.getRingingCall().getState() == ClientCallBase.State.INCOMING) {
            stopSignalInfoTone();
        }
    }

    /**
     * Fires 500 ms after scheduleDelayedRingTone. Any other queued copies are removed so that one
     * ring request starts the ringer once, and nothing rings if the call ended in the meantime.
     */
    private void onDelayedRingTone() {
        this.mApplication.mSettingObserve.isVPCallAcceptMode();
        log(false, "OnDelayedRingTonePlay go ahead Delayed Ring tone Ring Ring !!");
        removeMessages(RINGTONE_DELAYED_PLAY);
        if (this.mPhone.getState() != ClientTelePhony.State.RINGING) {
            log(false, "OnDelayedRingTonePlay : No incoming call! Bailing out...");
        } else {
            this.mRinger.ring();
        }
    }

    /**
     * Entry point for a new ringing connection. On a device whose device_provisioned setting is 0
     * or absent, the call is rejected. Otherwise a partial wake lock is requested. An INCOMING
     * connection goes through the caller-info query before ringing; any other ringing state, such
     * as WAITING, gets the 5000 ms call-waiting tone instead.
     */
    private void onNewRingingConnection(AsyncResult r) {
        ClientConnectionBase c = (ClientConnectionBase) r.result;
        log(false, "onNewRingingConnection(): " + c);
        if (Settings.Secure.getInt(this.mPhone.getContext().getContentResolver(), "device_provisioned", 0) != 0) {
            if (c != null && c.isRinging()) {
                ClientCallBase.State state = c.getState();
                log(false, "- connection is ringing!  state = " + state);
                log(false, "Holding wake lock on new incoming connection.");
                this.mApplication.requestWakeState(ClientPhoneApp.WakeState.PARTIAL);
                if (state == ClientCallBase.State.INCOMING) {
                    CallLauncher.setToneState(1);
                    ringWithCallerInfoQuery(c);
                } else {
                    log(false, "- starting call waiting tone...");
                    new InCallTonePlayer(InCallTonePlayer.TONE_CALL_WAITING).start();
                    CallLauncher.notifyRingingStarted(c.getCallType(), c.isGroupCall());
                }
            }
            log(false, "- onNewRingingConnection() done.");
            return;
        }
        log(false, "CallNotifier: rejecting incoming call: device isn't provisioned");
        CallLauncher.rejectIncomingCall(this.mPhone);
    }

    /**
     * One beat of the low-signal loop. While the beep flag, the setting and the low-RSSI state all
     * hold during a call, it plays the 375 ms call-drop tone and reposts itself 3500 ms later.
     * Once any condition fails it stops rescheduling, but the flag stays set until
     * stopWiFiRssiLowLevelSound.
     */
    private void playWiFiRssiLowSound() {
        if (this.mApplication.isRssiLowSoundEnabled() && this.mIsWiFiLowLevelTonePlaying && this.mApplication.isWiFiRssiLowState() && this.mPhone.getState() != ClientTelePhony.State.IDLE) {
            new InCallTonePlayer(InCallTonePlayer.TONE_OUT_OF_SERVICE).start();
            sendEmptyMessageDelayed(PHONE_SIGNAL_LEVEL_LOW, 3500);
        }
    }

    /**
     * Looks up the account's remaining credit after a call. The lookup runnable is queued on this
     * handler, and a failure message (600) is posted for 2000 ms later. postAtTime takes an
     * absolute uptime, and on a device up for more than a second 1000 ms is already past, so the
     * runnable runs at the next turn of this handler's queue.
     */
    private void searchCredit() {
        final ContentResolver cr = this.mPhone.getContext().getContentResolver();
        this.mIsFailSearchCredit = false;
        postAtTime(new Runnable() {
            @Override
            public void run() {
                String id = null;
                String loginPw = "";
                // Reads the stored user id and password from the settings provider. With no row,
                // id stays null and the password stays empty, and the request is still sent. If
                // the cursor itself is null, no request is made.
                Cursor c = cr.query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, new String[]{"user_id", "user_password"}, null, null, null);
                if (c != null) {
                    int pwd_column = c.getColumnIndex("user_password");
                    if (c.moveToFirst() && c.getCount() > 0) {
                        id = c.getString(0);
                        loginPw = c.getString(pwd_column);
                        log(false, "loginPw : ****");
                    }
                    c.close();
                    HttpURLConnection httpset = null;
                    try {
                        SettingUtil.installDefaultCertificate(mPhone.getContext());
                        httpset = SettingUtil.openConnection("https://credit.example/gc/app/GCMCreditInfo.pcms");
                        // Connect and read timeouts are 15 seconds each. Any exception is printed
                        // and dropped, leaving the pending 600 message to report an unknown
                        // credit.
                        httpset.setReadTimeout(15000);
                        httpset.setConnectTimeout(15000);
                        httpset.setRequestMethod("POST");
                        httpset.setDoInput(true);
                        httpset.setDoOutput(true);
                        HashMap<String, String> params = new HashMap();
                        params.put("id", id);
                        params.put("password", loginPw);
                        log(false, "Server_PassWord_6 : ****");
                        // Sends the id and password as a UTF-8 query-string body.
                        OutputStream os = httpset.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(SettingUtil.buildQueryString(params));
                        writer.flush();
                        writer.close();
                        os.close();
                        httpset.connect();
                        // A 200 reply cancels the pending failure message. The old stored credit
                        // is read for comparison, and then the server value replaces it.
                        if (httpset.getResponseCode() == 200) {
                            if (ClientCallNotifier.this.hasMessages(600)) {
                                ClientCallNotifier.this.removeMessages(600);
                            }
                            long durationMillis = ClientCallTime.getCallDuration(ClientCallNotifier.this.mPhone.getForegroundCall());
                            String server_credit = ClientCallNotifier.this.parseCredit(httpset.getInputStream());
                            String client_credit = null;
                            Cursor c2 = cr.query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, new String[]{"credit"}, null, null, null);
                            if (c2 != null) {
                                if (c2.moveToNext()) {
                                    client_credit = c2.getString(0);
                                }
                                c2.close();
                            }
                            ContentValues cv = new ContentValues();
                            cv.put("credit", server_credit);
                            cr.update(GBClientSettingDBProvider.CONTENT_URI_USERINFO, cv, null, null);
                            // Broadcasts the credit used, computed as stored credit minus server
                            // credit; stored 10.5 and server 9.0 give 1.5. A null value, a value
                            // that does not parse, or a call longer than 6000 ms that shows no
                            // change reports -1.
                            if (!(ClientCallNotifier.this.mIsFailSearchCredit || ClientCallNotifier.this.mIsSecondSearch)) {
                                Intent i = new Intent("com.priralio.GCAClient.intent.action.CREDIT_INFO");
                                if (server_credit != null && client_credit != null) {
                                    float userCredit = -1.0f;
                                    try {
                                        userCredit = Float.parseFloat(client_credit) - Float.parseFloat(server_credit);
                                        if (durationMillis > 6000 && userCredit == 0.0f) {
                                            userCredit = -1.0f;
                                        }
                                    } catch (Exception e) {
                                    }
                                    i.putExtra("useCredit", userCredit);
                                } else {
                                    i.putExtra("useCredit", -1.0f);
                                }
                                ClientCallNotifier.this.mPhone.getContext().sendBroadcast(i);
                            }
                            log(true, "duration = " + durationMillis);
                            // An unchanged credit after more than 6000 ms of talk triggers one
                            // repeat search (700). The repeat sets mIsSecondSearch, so it neither
                            // broadcasts nor repeats again.
                            if (durationMillis > 6000 && server_credit != null && server_credit.equals(client_credit) && !ClientCallNotifier.this.mIsSecondSearch) {
                                log(true, "second creadit search start");
                                ClientCallNotifier.this.sendEmptyMessage(ClientCallNotifier.SECOND_CREDIT_SEARCH);
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    } finally {
                        if (httpset != null) {
                            httpset.disconnect();
                        }
                    }
                }
            }
        }, 1000);
        // Restarts the 2000 ms failure timer, cancelling any timer left from an earlier search.
        if (hasMessages(600)) {
            removeMessages(600);
        }
        sendEmptyMessageDelayed(600, 2000);
    }

    /**
     * The event result is a Boolean. True turns the ringback state ON only while the foreground
     * call is dialing and the state is OFF; false always turns it OFF. A null result would throw
     * on unboxing.
     */
    private void onRingbackToneChanged(AsyncResult r) {
        Boolean tone = (Boolean) r.result;
        if (tone.booleanValue()) {
            if (this.mPhone.getForegroundCall().getState().isDialing() && this.mCurrentRingbackToneState == RINGBACK_TONE_OFF) {
                startRingbackTone();
                return;
            }
            return;
        }
        stopRingbackTone();
    }

    /**
     * Releases and forgets the call wake lock; it does nothing when no lock is held.
     */
    private void releaseCallTimeWakeLock() {
        if (this.mWhenCallTimeWakeLock != null) {
            this.mWhenCallTimeWakeLock.release();
            this.mWhenCallTimeWakeLock = null;
        }
    }

    /**
     * Walks the XML reply until END_DOCUMENT (event 1) and keeps the text of the last credit
     * element, so "<r><credit>12.5</credit></r>" yields "12.5". Returns null when there is no such
     * element or parsing fails. The reader uses the platform default charset.
     */
    private String parseCredit(InputStream is) {
        String credit = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(is));
            while (parser.next() != 1) {
                String tagName = parser.getName();
                if (tagName != null && tagName.equals("credit")) {
                    credit = parser.nextText();
                    log(true, "credit :" + credit);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return credit;
    }

    private void onBatteryLow() {
        log(false, "onBatteryLow()...");
    }

    /**
     * Fires 3000 ms after playDelayedRingTone unless a VP-alive notice removed it first. It rings
     * only if the call is still RINGING.
     */
    private void onDelayedRingToneVP() {
        log(false, "OnDelayedRingTonePlay_VPON go ahead Delayed Ring tone Ring Ring !!");
        removeMessages(VP_ON_RINGTONE_DELAYED_PLAY);
        if (this.mPhone.getState() != ClientTelePhony.State.RINGING) {
            log(false, "OnDelayedRingTonePlay : No incoming call! Bailing out...");
        } else {
            this.mRinger.ring();
        }
    }

    /**
     * One step of the Wi-Fi signal loop, with the same shape as the data-network loop. It reports
     * QoS and reposts itself in 1000 ms while a call exists; otherwise it clears
     * mIsStartRssiCheck.
     */
    private void checkRssiLevel() {
        this.mApplication.onNewVoipQos();
        if (this.mPhone.getState() != ClientTelePhony.State.IDLE) {
            sendEmptyMessageDelayed(PHONE_RSSI_LEVEL_CHECK, 1000);
        } else {
            this.mIsStartRssiCheck = false;
        }
    }

    /**
     * Plays the 375 ms call-drop tone once. Repeats come only from messages posted by
     * startOtherCallBusyTone.
     */
    private void playOtherCallBusyTone() {

        log(false, "onOtherCallReceivedTonePlay()...");

        new InCallTonePlayer(InCallTonePlayer.TONE_OUT_OF_SERVICE).start();
    }

    /**
     * Adds a call's duration, in whole seconds, to the monthly received or sent total. If the
     * stored month (Calendar.MONTH, with January as 0) differs from today's, the stored call times
     * are deleted and the month is updated first. For example, a received total of 300 s plus a
     * 65400 ms type-1 call gives 365 s.
     */
    private void updateCallTime(int calltype, long duration) {
        Calendar rightNow = Calendar.getInstance();
        int now_month = rightNow.get(Calendar.MONTH);
        int calltime_month = this.mApplication.mSettingObserve.GetCallTimeMonth();
        log(false, "nowMonth = " + now_month);
        log(false, "calltimeMonth = " + calltime_month);
        log(false, "calltype = " + calltype);
        log(false, "duration = " + duration);
        if (now_month != calltime_month) {
            this.mApplication.getSettingResolver().DeleteCallTime();
            this.mApplication.getSettingResolver().SetCallTimeMonth();
        }
        long prev_total_duration = 0;
        long now_total_duration = 0;
        switch (calltype) {
            case 1:
                prev_total_duration = this.mApplication.mSettingObserve.GetReceiveCallTime();
                // The int cast wraps for durations beyond Integer.MAX_VALUE ms, about 24.8 days.
                now_total_duration = prev_total_duration + (((long) ((int) duration)) / 1000);
                this.mApplication.getSettingResolver().SetReceiveCallTime(now_total_duration);
                break;
            case 2:
                prev_total_duration = this.mApplication.mSettingObserve.GetSendCallTime();
                now_total_duration = prev_total_duration + (((long) ((int) duration)) / 1000);
                this.mApplication.getSettingResolver().SetSendCallTime(now_total_duration);
                break;
        }
        log(false, "prev_total_duration = " + prev_total_duration);
        log(false, "now_total_duration = " + now_total_duration);
    }

    /**
     * First half of the incoming-call flow. Only the caller that moves the state from READY to
     * QUERYING starts a lookup. It loads the configured ringtone (an empty path means the
     * default), remembers the connection, and either completes at once with final data or posts
     * the 500 ms timeout. A ring request that arrives while a query is running rings directly
     * instead.
     */
    private void ringWithCallerInfoQuery(ClientConnectionBase c) {
        boolean vpCallAcceptMode = this.mApplication.mSettingObserve.isVPCallAcceptMode();
        boolean runQuery = false;
        synchronized (this.mCallerInfoQueryStateGuard) {
            if (this.mCallerInfoQueryState == CALLERINFO_QUERY_READY) {
                runQuery = true;
                this.mCallerInfoQueryState = CALLERINFO_QUERYING;
            }
        }
        if (runQuery) {
            String customRingtone = this.mApplication.mSettingObserve.GetRingtonePath();
            if (customRingtone == null || customRingtone.length() == 0) {
                this.mRinger.setCustomRingtoneUri(null);
            } else {
                this.mRinger.setCustomRingtoneUri(Uri.parse(customRingtone));
            }
            this.mCurrentQueryConnection = c;
            CallLauncher.CallerInfoToken info = CallLauncher.startCallerInfoQuery(this.mPhone.getContext(), c, this, this);
            // A final token calls onQueryComplete synchronously with token 0 and this notifier as
            // cookie, so the token-100 restart branch is skipped.
            if (info.isFinal) {
                log(false, "- CallerInfo already up to date, using available data");
                onQueryComplete(0, this, info.currentInfo);
            } else {
                log(false, "- Starting query, posting timeout message.");
                sendEmptyMessageDelayed(RINGER_CUSTOM_RINGTONE_QUERY_TIMEOUT, RINGTONE_QUERY_WAIT_TIME);
            }
        } else {
            log(false, "RINGING... (request to ring arrived while query is running)");
            // VP mode waits 3000 ms, VoIP calls ring now, and other calls ring after 500 ms.
            if (vpCallAcceptMode) {
                playDelayedRingTone();
            } else if (c.getCallType() == CallInfo.CallType.CALLTYPE_VOIP) {
                this.mRinger.ring();
            } else {
                scheduleDelayedRingTone();
            }
            CallLauncher.notifyRingingStarted(c.getCallType(), c.isGroupCall());
        }
    }

    /**
     * Finds caller info for logging. With no user data, one is built from the connection's address
     * and presentation. A CallerInfo is used as it is, and anything else is treated as a query
     * token whose current info is taken.
     */
    private CallerInfo getCallerInfo(ClientConnectionBase c) {
        CallerInfo info;
        Object userData = c.getUserData();
        if (userData == null) {
            // A connection that never went through a caller-info query (a phantom call) is
            // logged by its own address.
            info = new CallerInfo();
            info.phoneNumber = c.getAddress();
            info.numberPresentation = c.getNumberPresentation();
        } else if (userData instanceof CallerInfo) {
            info = (CallerInfo) userData;
        } else {
            info = ((CallLauncher.CallerInfoToken) userData).currentInfo;
        }
        return info;
    }

    /**
     * The caller-info presentation takes priority over the connection's whenever caller info
     * exists.
     */
    private int getPresentation(ClientConnectionBase c, CallerInfo ci) {
        int presentation;
        if (ci == null) {
            presentation = c.getNumberPresentation();
        } else {
            presentation = ci.numberPresentation;
            log(false, "- getPresentation(): ignoring connection's presentation: " + c.getNumberPresentation());
        }
        log(false, "- getPresentation: presentation: " + presentation);
        return presentation;
    }

    /**
     * All logging goes through LogHelper under the CallNotifier tag. The force flag is passed
     * through; the credit messages set it to true.
     */
    private static void log(boolean force, String msg) {
        LogHelper.logMessage(force, LOG_TAG, msg);
    }

    /**
     * Creates and acquires one full wake lock per call period. Later calls leave the existing lock
     * alone, so a single release in releaseCallTimeWakeLock balances it.
     */
    private void acquireCallTimeWakeLock() {
        if (this.mWhenCallTimeWakeLock == null) {
            this.mWhenCallTimeWakeLock = ((PowerManager) ClientPhoneApp.getInstance().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "client_video_call_screen");
            this.mWhenCallTimeWakeLock.acquire();
        }
    }

    /**
     * Runs on each precise call-state change. Status-bar alerts are enabled only while idle, and
     * the call wake lock is taken when ringing or off hook. The application and the listeners get
     * the new state. Going off hook stops the ringer and starts one signal-quality loop: Wi-Fi
     * when available, otherwise mobile data.
     */
    private void onPhoneStateChanged(AsyncResult r) {
        ClientTelePhony.State state = this.mPhone.getState();
        log(false, "onPhoneStateChanged: state = " + state);
        CallNotificationManager.getInstance().getStatusBarMgr().enableNotificationAlerts(state == ClientTelePhony.State.IDLE);
        if (state == ClientTelePhony.State.RINGING || state == ClientTelePhony.State.OFFHOOK) {
            acquireCallTimeWakeLock();
        }
        this.mApplication.updatePhoneState(state);
        if (this.mPhoneStateListener != null && this.mPhoneStateListener.size() > 0) {
            int su = this.mPhoneStateListener.size();
            for (int i = 0; i < su; i++) {
                OnPhoneStateListener listener = (OnPhoneStateListener) this.mPhoneStateListener.get(i);
                if (listener != null) {
                    listener.OnStateChange(state);
                }
            }
        }
        if (state == ClientTelePhony.State.OFFHOOK) {
            CallLauncher.setToneState(2);
            log(false, "onPhoneStateChanged: OFF HOOK");
            if (!this.mApplication.isShowingVoIPCallScreen()) {
                this.mApplication.setScreenTimeout(ClientPhoneApp.ScreenTimeoutDuration.DEFAULT);
                this.mApplication.requestWakeState(ClientPhoneApp.WakeState.SLEEP);
            }
            log(false, "stopRing()... (OFFHOOK state)");
            this.mRinger.stopRing();
        }
        if (state == ClientTelePhony.State.OFFHOOK) {
            if (this.mApplication.isWifiAvailable()) {
                startRssiLevelCheck();
            } else if (this.mApplication.isDataNetworkAvailable()) {
                startDataNetworkLevelCheck();
            }
        }
        // The ringback state is cleared once the foreground call is no longer dialing.
        if (!this.mPhone.getForegroundCall().getState().isDialing()) {
            stopRingbackTone();
        }
    }

    /**
     * Returns audio to normal mode after the last call. It is called directly by onDisconnect, or
     * by the tone thread once its tone ends.
     */
    private void resetAudioStateAfterDisconnect() {
        log(false, "resetAudioStateAfterDisconnect()...");
        CallLauncher.resetAudioState(this.mPhone.getContext());
        CallLauncher.setAudioMode(this.mPhone.getContext(), AudioManager.MODE_NORMAL);
    }

    /**
     * Settings-table callback that refreshes the exit-after-call flag read by onDisconnect's
     * logging threads.
     */
    @Override
    public void OnChanged() {
        this.mExitAfterVTCallEnable = this.mSettingObserve.getExitAfterVTCallEnable();
    }

    /**
     * Sets the shared VP-alive flag and cancels any pending VP ringtone, so a ring scheduled by
     * playDelayedRingTone does not play.
     */
    public void OnReceivedVPAliveMsg() {
        log(false, "OnReceivedVPAliveMsg called...");
        mVPAliveState = true;
        removeMessages(VP_ON_RINGTONE_DELAYED_PLAY);
    }

    /**
     * Adds a listener unless an equal one is already present, so each listener is called once per
     * event.
     */
    public void RegistratiOnPhoneStateListener(OnPhoneStateListener listener) {
        if (!this.mPhoneStateListener.contains(listener)) {
            this.mPhoneStateListener.add(listener);
        }
    }

    /**
     * Returns whether the listener had been registered.
     */
    public boolean UnRegistratiOnPhoneStateListener(OnPhoneStateListener listener) {
        return this.mPhoneStateListener.remove(listener);
    }

    boolean getCdmaVoicePrivacyState() {
        return this.mCdmaVoicePrivacyState;
    }

    boolean getIsCdmaRedialCall() {
        return this.mIsCdmaRedialCall;
    }

    ClientCallBase.State getPreviousCdmaCallState() {
        return this.mPreviousCdmaCallState;
    }

    /**
     * Dispatches phone events and this class's own delayed messages. The VP accept mode is read on
     * every message, but only the incoming-ring case uses it.
     */
    @Override
    public void handleMessage(Message msg) {
        boolean vpCallAcceptMode = this.mApplication.mSettingObserve.isVPCallAcceptMode();
        switch (msg.what) {
            case PHONE_STATE_CHANGED /*1*/:
                onPhoneStateChanged((AsyncResult) msg.obj);
                return;
            case PHONE_NEW_RINGING_CONNECTION /*2*/:
                log(false, "RINGING... (new)");
                onNewRingingConnection((AsyncResult) msg.obj);
                this.mSilentRingerRequested = false;
                return;
            case PHONE_DISCONNECT /*3*/:
                log(false, "DISCONNECT");
                onDisconnect((AsyncResult) msg.obj);
                return;
            case PHONE_UNKNOWN_CONNECTION_APPEARED /*4*/:
                onUnknownConnection((AsyncResult) msg.obj);
                return;
            // A ring event is honored only when it carries the phone, that phone is RINGING and
            // the user has not silenced the ringer. A ring that arrives before the new-connection
            // event is skipped.
            case PHONE_INCOMING_RING /*5*/:
                if (msg.obj != null) {
                    AsyncResult ar = (AsyncResult) msg.obj;
                    if (ar.result != null) {
                        ClientPhoneBase phone = (ClientPhoneBase) ar.result;
                        if (phone.getState() == ClientTelePhony.State.RINGING && !this.mSilentRingerRequested) {
                            log(false, "RINGING... (PHONE_INCOMING_RING event)");
                            if (vpCallAcceptMode) {
                                playDelayedRingTone();
                                return;
                            } else if (CallLauncher.shouldPlayRingerNow(phone)) {
                                this.mRinger.ring();
                                return;
                            } else {
                                scheduleDelayedRingTone();
                                return;
                            }
                        }
                        log(false, "RING before NEW_RING, skipping");
                        return;
                    }
                }
                return;
            case PHONE_STATE_SIGNALINFO /*7*/:
                log(false, "Received PHONE_STATE_SIGNALINFO event");
                onSignalInfo((AsyncResult) msg.obj);
                return;
            case PHONE_BATTERY_LOW /*12*/:
                onBatteryLow();
                return;
            // Marks the waiting call as timed out before rejecting it, so it is logged and
            // notified as missed.
            case CALLWAITING_CALLERINFO_DISPLAY_DONE /*13*/:
                log(false, "Received CALLWAITING_CALLERINFO_DISPLAY_DONE event ...");
                this.mCallWaitingTimeOut = true;
                onCdmaCallWaitingReject();
                return;
            case CALLWAITING_ADDCALL_DISABLE_TIMEOUT /*14*/:
                log(false, "Received CALLWAITING_ADDCALL_DISABLE_TIMEOUT event ...");
                this.mApplication.updateInCallScreenTouchUi();
                return;
            case PHONE_RINGBACK_TONE /*17*/:
                onRingbackToneChanged((AsyncResult) msg.obj);
                return;
            case PHONE_SIGNAL_LEVEL_LOW /*18*/:
                playWiFiRssiLowSound();
                return;
            case PHONE_OTHERCALL_BUSYTONE /*19*/:
                playOtherCallBusyTone();
                return;
            case PHONE_RSSI_LEVEL_CHECK /*20*/:
                checkRssiLevel();
                return;
            case PHONE_DATA_NETWORK_LEVEL_CHECK /*30*/:
                handleDataNetworkLevelCheck();
                return;
            case RINGER_CUSTOM_RINGTONE_QUERY_TIMEOUT /*100*/:
                log(false, "CallerInfo query took too long; manually starting ringer");
                ringAfterCallerInfoQuery();
                return;
            case RINGTONE_DELAYED_PLAY /*500*/:
                onDelayedRingTone();
                return;
            // Credit search timed out: broadcast an unknown credit (-1) and flag the failure, so a
            // late success does not broadcast again.
            case SNED_CREDIT_SEARCH_FAIL /*600*/:
                this.mIsFailSearchCredit = true;
                Intent i = new Intent("com.priralio.GCAClient.intent.action.CREDIT_INFO");
                i.putExtra("useCredit", -1.0f);
                this.mPhone.getContext().sendBroadcast(i);
                return;
            // One repeat search; the flag keeps it from broadcasting or repeating.
            case SECOND_CREDIT_SEARCH /*700*/:
                this.mIsSecondSearch = true;
                searchCredit();
                return;
            case VP_ON_RINGTONE_DELAYED_PLAY /*1500*/:
                onDelayedRingToneVP();
                return;
            case NOTI_VP_ALIVE_MSG /*1501*/:
                OnReceivedVPAliveMsg();
                return;
            case RESET_VP_ALIVE_STATE_MSG /*1502*/:
                mVPAliveState = false;
                return;
            default:
                return;
        }
    }

    boolean isRinging() {
        return this.mRinger.isRinging();
    }

    public boolean isRingingRBT() {
        return false;
    }

    /**
     * Closes out a waiting call, but only when the ringing call is WAITING and has a latest
     * connection. A timeout makes it a missed call (type 3) with a notification; otherwise it is
     * type 1 and the pending display-done message (13) is cancelled. The call-waiting state is
     * then cleared and the timeout flag reset.
     */
    void onCdmaCallWaitingReject() {
        ClientCallBase ringingCall = this.mPhone.getRingingCall();
        if (ringingCall.getState() == ClientCallBase.State.WAITING) {
            ClientConnectionBase c = ringingCall.getLatestConnection();
            if (c != null) {
                String logNumber;
                String number = c.getAddress();
                int presentation = c.getNumberPresentation();
                long date = c.getCreateTime();
                long duration = c.getDurationMillis();
                int callLogType = 1;
                if (this.mCallWaitingTimeOut) {
                    callLogType = 3;
                }
                Object userDataObject = c.getUserData();
                CallerInfo ci = null;
                // Null user data gives a null CallerInfo here, and the number is then formatted
                // using the connection's own presentation.
                if (userDataObject == null || (userDataObject instanceof CallerInfo)) {
                    ci = (CallerInfo) userDataObject;
                } else {
                    ci = ((CallLauncher.CallerInfoToken) userDataObject).currentInfo;
                }
                logNumber = CallLauncher.getDisplayNumber(this.mPhone.getContext(), ci, number, presentation);
                if (ci != null) {
                    presentation = ci.numberPresentation;
                }
                log(false, "- onCdmaCallWaitingReject(): logNumber set to: " + logNumber + ", newPresentation value is: " + presentation);
                if (callLogType == 3) {
                    showMissedCallNotification(c, date);
                } else {
                    removeMessages(CALLWAITING_CALLERINFO_DISPLAY_DONE);
                }
                CallLauncher.clearCallWaitingState(c);
            }
            this.mCallWaitingTimeOut = false;
        }
    }

    /**
     * Caller-info results arrive with one of two cookies. A Long call date posts a VoIP
     * missed-call notification; this notifier as cookie finishes the incoming-call query. Only the
     * path that moves the state from QUERYING to READY goes on, so a result that arrives after the
     * timeout has already rung is dropped. Voicemail-flagged callers are rejected, and a contact
     * ringtone replaces the configured one before ringing.
     */
    @Override
    public void onQueryComplete(int token, Object cookie, CallerInfo ci) {
        if (cookie instanceof Long) {
            log(false, "CallerInfo query complete, posting missed call notification");
            CallNotificationManager.getInstance().notifyMissedVoIPCall(ci.name, ci.phoneNumber, ci.phoneLabel, ((Long) cookie).longValue());
            return;
        } else if (cookie instanceof ClientCallNotifier) {
            log(false, "CallerInfo query complete, updating data");
            // With token 100 and no matching contact, the connection's user data is cleared and a
            // new lookup is started for it.
            if (token == 100 && !(ci.contactClientExists || ((ClientCallNotifier) cookie).mCurrentQueryConnection == null)) {
                this.mCurrentQueryConnection.setUserData(null);
                CallLauncher.startMissedCallQuery(this.mPhone.getContext(), this.mCurrentQueryConnection, this, this);
            }
            // The answer has arrived, so the pending timeout is cancelled before the state check.
            removeMessages(RINGER_CUSTOM_RINGTONE_QUERY_TIMEOUT);
            boolean runQuery = false;
            synchronized (this.mCallerInfoQueryStateGuard) {
                if (this.mCallerInfoQueryState == CALLERINFO_QUERYING) {
                    runQuery = true;
                    this.mCallerInfoQueryState = CALLERINFO_QUERY_READY;
                }
            }
            if (!runQuery) {
                return;
            }
            if (ci.shouldSendToVoicemail) {
                log(false, "send to voicemail flag detected. hanging up.");
                CallLauncher.rejectIncomingCall(this.mPhone);
                return;
            }
            if (ci.contactRingtoneUri != null) {
                log(false, "custom ringtone found, setting up ringer.");
                ((ClientCallNotifier) cookie).mRinger.setCustomRingtoneUri(ci.contactRingtoneUri);
            }
            ringAfterCallerInfoQuery();
        }
    }

    /**
     * Queues the battery-low message for this handler's thread, where it is only logged.
     */
    void sendBatteryLow() {
        sendMessage(Message.obtain(this, PHONE_BATTERY_LOW));
    }

    /**
     * Stops the ringer now and keeps later incoming-ring events for the same call silent until the
     * next ringing connection.
     */
    void silenceRinger() {
        this.mSilentRingerRequested = true;
        log(false, "stopRing()... (silenceRinger)");
        this.mRinger.stopRing();
    }

    /**
     * Starts the 1-second data loop only if none is running.
     */
    public void startDataNetworkLevelCheck() {
        if (!this.mIsStartDataNetworkCheck) {
            this.mIsStartDataNetworkCheck = true;
            handleDataNetworkLevelCheck();
        }
    }

    /**
     * Plays the busy tone now and once more 3500 ms later through message 19.
     */
    public void startOtherCallBusyTone() {
        playOtherCallBusyTone();
        sendEmptyMessageDelayed(PHONE_OTHERCALL_BUSYTONE, 3500);
    }

    public void startRingbackTone() {
        log(false, "startRingbackTone mRingbackTone.play()...");
        this.mCurrentRingbackToneState = RINGBACK_TONE_ON;
    }

    public void startRssiLevelCheck() {
        if (!this.mIsStartRssiCheck) {
            this.mIsStartRssiCheck = true;
            checkRssiLevel();
        }
    }

    /**
     * Starts the low-signal beep loop. It requires the setting, an active call, a low RSSI state
     * and no loop already running.
     */
    public void startWiFiRssiLowLevelSound() {
        if (this.mApplication.isRssiLowSoundEnabled() && !this.mIsWiFiLowLevelTonePlaying && this.mPhone.getState() != ClientTelePhony.State.IDLE && this.mApplication.isWiFiRssiLowState()) {
            this.mIsWiFiLowLevelTonePlaying = true;
            sendEmptyMessage(PHONE_SIGNAL_LEVEL_LOW);
        }
    }

    public void stopRingbackTone() {
        log(false, "stopRingbackTone mRingbackTone.stop() ");
        this.mCurrentRingbackToneState = RINGBACK_TONE_OFF;
    }

    void stopSignalInfoTone() {
        log(false, "stopSignalInfoTone: Stopping SignalInfo tone player");
        new SignalInfoTonePlayer(ToneGenerator.TONE_CDMA_SIGNAL_OFF).start();
    }

    /**
     * Ends the beep loop by clearing the flag and removing the queued next beat. A beat that is
     * already playing runs to its end.
     */
    public void stopWiFiRssiLowLevelSound() {
        if (this.mIsWiFiLowLevelTonePlaying) {
            this.mIsWiFiLowLevelTonePlaying = false;
            removeMessages(PHONE_SIGNAL_LEVEL_LOW);
        }
    }

    /**
     * Drops every event registration, including call waiting, display info, signal info, OTA
     * status and voice privacy, and releases the signal-info generator. It then restores only the
     * six registrations the constructor makes; the VP-alive registration is left as it was.
     */
    void updateCallNotifierRegistrationsAfterRadioTechnologyChange() {
        log(false, "updateCallNotifierRegistrationsAfterRadioTechnologyChange...");
        this.mPhone.unregisterForNewRingingConnection(this);
        this.mPhone.unregisterForPreciseCallStateChanged(this);
        this.mPhone.unregisterForDisconnect(this);
        this.mPhone.unregisterForUnknownConnection(this);
        this.mPhone.unregisterForIncomingRing(this);
        this.mPhone.unregisterForCallWaiting(this);
        this.mPhone.unregisterForDisplayInfo(this);
        this.mPhone.unregisterForSignalInfo(this);
        this.mPhone.unregisterForCdmaOtaStatusChange(this);
        this.mPhone.unregisterForRingbackTone(this);
        if (this.mSignalInfoToneGenerator != null) {
            this.mSignalInfoToneGenerator.release();
        }
        this.mInCallRingbackTonePlayer = null;
        this.mPhone.unregisterForInCallVoicePrivacyOn(this);
        this.mPhone.unregisterForInCallVoicePrivacyOff(this);
        this.mPhone.registerForNewRingingConnection(this, PHONE_NEW_RINGING_CONNECTION, null);
        this.mPhone.registerForPreciseCallStateChanged(this, PHONE_STATE_CHANGED, null);
        this.mPhone.registerForDisconnect(this, PHONE_DISCONNECT, null);
        this.mPhone.registerForUnknownConnection(this, PHONE_UNKNOWN_CONNECTION_APPEARED, null);
        this.mPhone.registerForIncomingRing(this, PHONE_INCOMING_RING, null);
        this.mPhone.registerForRingbackTone(this, PHONE_RINGBACK_TONE, null);
    }
}
