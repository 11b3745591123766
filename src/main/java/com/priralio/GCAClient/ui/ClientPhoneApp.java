/*
 * Central application object of a VoIP calling client, holding the process-wide call state and
 * routing events to the screens. In the main process, onCreate builds the telephony object,
 * ringer, notifier, wake locks, Wi-Fi lock, keyguard lock and broadcast receivers; other code
 * reaches them through the static getInstance. Service callbacks and system broadcasts are
 * funneled into mHandler, which runs on the main thread and dispatches on message codes. Its
 * targets include hangup dialogs, register-error popups, listener fan-out and the Wi-Fi country
 * lookup. The proximity listener shows and hides a lock-screen activity during an off-hook call.
 * Wi-Fi RSSI, data signal or VoIP QoS readings are mapped to four quality levels and pushed to the
 * foreground in-call screen.
 */
package com.priralio.GCAClient.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.IPowerManager;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Log;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.fensatra.ccp.common.CCPVoIPDefines;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.ClientManager;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.service.ClientNetworkEvents;
import com.priralio.GCAClient.setting.ClientLogViewActivity;
import com.priralio.GCAClient.setting.ClientSettings;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.setting.SettingsCache;
import com.priralio.GCAClient.telephony.ClientCallBase;
import com.priralio.GCAClient.telephony.ClientTelePhony;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ClientPhoneApp  extends Application
{
    /**
     * Because this is a compile-time true constant, the process-name log lines guarded by it in
     * isProcess are always emitted.
     */
    public static final boolean DEVELOPER_MODE = true;
    public static final boolean DBG = false;
    public static final boolean VDBG = false;

    static final String LOG_TAG = ClientPhoneApp.class.getSimpleName();
    static final int DBG_LEVEL = 1;
    /**
     * Built once when the class loads, from whatever external storage directory the platform
     * reports at that moment.
     */
    public static final String _BASE_FOLDER = Environment.getExternalStorageDirectory() + "/GCA";

    public static final String EXTRA__CALL_TYPE = "callType";

    /**The External Executable Mode List in GC Application */
    public static enum    _EXECUTE_MODE{
        EXE_MODE_EMULATOR,
        EXE_MODE_TEST,
        EXE_MODE_NORMAL,
    }

    /**
     * Final, so the execution mode cannot be switched while the app runs.
     */
    public static final _EXECUTE_MODE    _CLIENT_EMULATOR_MODE = _EXECUTE_MODE.EXE_MODE_EMULATOR;
    public static boolean	NO_REGI_STATE_CALL	= false;
    private static 	String			mIMORYID 	= null;
    public static final String   PHONE_APP_PACKAGE = "com.android.phone";
    public static final String   PHONE_CALL_ACTIVITY_CLASS = "com.android.phone.OutgoingCallBroadcaster";
    AsyncTask<Void, Void, Void> mRegisterTask;
    AsyncTask<Void, Void, Void> mUnregisterTask;
    /**
     * Operator codes compared by exact string equality in isKoreanPlmn and isKoreanDataNetwork; a
     * match needs the full operator string to equal one entry.
     */
    private final String[] KOREA_PLMN = {"45008","45005","45006"};
    private PowerManager.WakeLock mWakeLock;
    private PowerManager.WakeLock mPartialWakeLock;
    private static GoogleAnalytics mGa;
    private static Tracker mTracker;
    private ClientInCallScreenVoIP mInCallScreenVoIP;
    public SettingsCache mSettingObserve;
    public ClientSettings mSettingResolver;
    private boolean mBeginningCall;
    private boolean mIsHardKeyboardOpen;
    boolean mShowBluetoothIndication = false;
    private boolean mIsForegroundInCallScreen = false;
    private boolean mIsDtmfDialPadOpened = false;
    private boolean mShouldRestoreMuteOnInCallResume;
    /**
     * Records which of mWakeLock and mPartialWakeLock requestWakeState last left held; SLEEP at
     * start matches neither lock having been acquired.
     */
    private WakeState mWakeState = WakeState.SLEEP;
    private ScreenTimeoutDuration mScreenTimeoutDuration = ScreenTimeoutDuration.DEFAULT;
    private boolean mIgnoreTouchUserActivity = false;
    private IBinder mPokeLockToken = new Binder();
    /**
     * Set while disableKeyguard is in effect, so repeated disable or reenable calls reach the
     * KeyguardLock only once per transition.
     */
    private boolean mKeyguardDisable = false;
    private SensorManager mSensorManager;
    private PowerManager.WakeLock mProximityWakeLock;
    private KeyguardManager mKeyguardManager;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private IPowerManager mPowerManagerService;
    /**
     * The activity covering the display while the proximity sensor reads near during a call;
     * setLockScreenActivity fills it, and the sensor listener finishes and clears it.
     */
    private Activity mLockScreen;
    private ClientLogViewActivity mLogViewActivity;
    private static ContactsMain mContacts;

    ClientManager clientManager;
    ClientTelePhony phone;
    Ringer ringer;
    ClientCallNotifier notifier;
    ErrorReporter  errorReporter;
    private int mStatusBarDisableCount;

    ClientTelePhony.State mLastPhoneState = ClientTelePhony.State.IDLE;
    private TelephonyManager mTM;
    private BluetoothDevice mBTConnectedAudioHeadset;
    private BluetoothDevice mBTConnectedHeadset;
    private WifiManager mWifiManager;
    private WifiManager.WifiLock mClientWiFiLock;
    private PowerManager.WakeLock mClientProcessLock;

    /**
     * Starts at STATE_OUT_OF_SERVICE, so is3GServiceInState returns false until the field changes.
     */
    private int m3GPhoneServiceState = ServiceState.STATE_OUT_OF_SERVICE;
    private float mCurrentProximityValue;
    /**
     * Last CDMA dBm value from mPhoneStateListener; onNewDataNetworkChanged buckets it into
     * mWIFI_Low_Level_State.
     */
    private int mDataSignalStrength;
    private static final String GA_PROPERTY_ID = "UA-XXXXXXXX-X";
    /**
     * Seconds between local dispatches, handed to GAServiceManager in initializeGa.
     */
    private static final int GA_DISPATCH_PERIOD = 30;
    private static final boolean GA_IS_DRY_RUN = false;
    /**
     * Default shared-preference key whose boolean value is copied into the GoogleAnalytics app
     * opt-out by the listener in initializeGa.
     */
    private static final String TRACKING_PREF_KEY = "trackingPreference";
    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

    /**
     * Held as fields so the same receiver instances registered in onCreate can be referred to
     * later.
     */
    private final BroadcastReceiver mReceiver = new PhoneAppBroadcastReceiver();
    private final BroadcastReceiver mMediaButtonReceiver = new MediaButtonBroadcastReceiver();
    private final BroadcastReceiver mWifiReceiver = new WifiBroadcastReceiver();

    private boolean mWiFiState = false;
    private int mWiFiSignal = -200;
    /**
     * Holds one of the WIFI_LEVEL_* values; onNewDataNetworkChanged, onNewVoipQos and
     * onNewRssiChanged all write it, so the last caller wins.
     */
    private int mWIFI_Low_Level_State = 1;  // 0 : HIGH_LEVEL , 1 : NORMAL , 2 : 1STEP  3 : 2STEP

    /**
     * Set by message 1010: arg1 of 0 means connected, any other value disconnected.
     */
    private boolean mServiceConnected = false;

    /**
     * Assigned in the constructor, so getInstance returns this object even before onCreate has
     * filled in its fields.
     */
    private static ClientPhoneApp sMe;
    private Handler progressHandler;

    private static final String _CONTACTS_ACTION_CALLS_VIEW     = "com.vt.android.intent.action.VIEW";

    /**
     * Upper-cased country code from the background lookup in getWifiCountry; null until a lookup
     * finds a country field, and reset to null when a response has none.
     */
    public static String sWifiCountry;      // Wifi Country Code
    /**
     * Ordered from best to worst; getWiFiRssiLevel, onNewRssiChanged and the in-call screen
     * notification all use these numbers.
     */
    public static final int WIFI_LEVEL_GOOD 	  = 0;
    public static final int WIFI_LEVEL_NORMAL 	  = 1;
    public static final int WIFI_LEVEL_1STEP_LOW  = 2;
    public static final int WIFI_LEVEL_2STEP_LOW  = 3;

    /**
     * createInCallIntent compares CallLauncher.getCallType against these; only the two VoIP kinds,
     * 0 and 2, get the VoIP call screen as component.
     */
    public static final int _CALL_VOIP_TYPE 	  = 0;
    public static final int _CALL_VT_TYPE   	  = 1;
    public static final int _CALL_GROUP_VOIP_TYPE = 2;
    public static final int _CALL_GROUP_VT_TYPE	  = 3;

    /**
     * The only values setMyScreenType accepts.
     */
    public static final int MYSCREEN_TYPE_CAMERA = 0;
    public static final int MYSCREEN_TYPE_IMAGE = 1;
    public static final int MYSCREEN_TYPE_NONE = 2;

    public static final long LIB_MEDIA_PROPERTY_HEADSET_VALUE = 100;
    public static final long LIB_MEDIA_PROPERTY_NORMAL_VALUE = 130;

    /**
     * Codes chosen apart from the service event codes (1000 to 3100) and EVENT_WIRED_HEADSET_PLUG,
     * so all of them can share mHandler's switch.
     */
    private final int MSG_RSSI_TOASTPOPUP_DISPLAYED = 6000;
    /**
     * Milliseconds before MSG_RSSI_TOASTPOPUP_DISPLAYED re-enables the low-signal toast, so it
     * appears at most once every five seconds.
     */
    private final int RSSI_TOASTPOPUP_DISPLAY_TERM  = 5000;
    private final int MSG_SCREEN_ON_ACTION  = 8000;
    private final int MSG_WIFI_STATE_CHANGE = 9000;
    /**
     * Cleared when the low-signal toast is shown and set again by the delayed message.
     */
    private boolean mIsRssiToastPopupEnable = true;
    /**
     * Remembers whether the VoIP call screen was in front when the sensor last read near, so the
     * far reading can reopen it.
     */
    private boolean mIsPreCallScreen = false;

    int mSetting_CallMethod;
    int mSetting_VoipState;
    int mSetting_DTMFMode;
    /**
     * Cached setting value; the settings listener compares against it to notice changes, and
     * isRssiLowSoundEnabled treats only 1 as on.
     */
    int mSetting_RSSI_Sound;
    /**
     * Set from the state extra of ACTION_HEADSET_PLUG; feeds the speaker and proximity decisions.
     */
    private boolean mIsHeadsetPlugged;

    private int mMyScreen_Type = 0;

    /**
     * The framework creates the Application once per process, so sMe points at that single
     * instance.
     */
    public ClientPhoneApp() {
        sMe = this;
    }

    /**
     * Created during construction, so it is bound to the main thread's Looper. MSG_LOGCAT_SAVE
     * carries the file name in obj and a fast-log flag in arg1.
     */
    private Handler mLogcatHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_START_LOG_SAVE:{
                    startSaveLog();
                    break;
                }
                case MSG_LOGCAT_SAVE:{
                    String fileName = (String)msg.obj;
                    // Only arg1 equal to 1 selects fast logging; 0, the default for an unset arg,
                    // means normal.
                    boolean isFastLog = (msg.arg1 == 1) ? true: false;

                    // progressHandler stays null unless setProgressHandler was called, and is
                    // passed through as it is.
                    currentSaveLog(fileName, progressHandler, isFastLog);
                    break;
                }
                case MSG_LOGCAT_RESTART:{
                    if (errorReporter != null)
                    {
                        // Same ContactsMain.DEBUG condition setErrorReport used when it created
                        // errorReporter.
                        if( ContactsMain.DEBUG)
                            errorReporter.startLogcat(getBaseContext(), mLogcatHandler);
                    }
                    break;
                }
                default:{
                    break;
                }
            }
        }
    };

    /**
     * Registered only by setErrorReport. It posts to mLogcatHandler rather than saving inside
     * onReceive, so the save runs as an ordinary main-thread message.
     */
    BroadcastReceiver mLogcatBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.priralio.GCAClient.log.LOG_SAVE")) {
                mLogcatHandler.sendEmptyMessage(MSG_START_LOG_SAVE);
            }
        }
    };

    /**
     * Registered in onCreate for every proximity sensor. While off-hook, a positive reading counts
     * as far and closes the lock screen; a reading of 0 with the speaker off opens LockScreen. In
     * any other phone state, a leftover lock screen is closed.
     */
    private SensorEventListener mPrixmitSensor = new SensorEventListener(){

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY)
            {
                float[] values = null;
                if(phone.getState() == ClientTelePhony.State.OFFHOOK)
                {
                    log("mPrixmitSensor Sensor Name   = " + event.sensor.getName());
                    log("mPrixmitSensor Sensor Vendor = " + event.sensor.getVendor());

                    values = event.values;
                    if (values != null && values.length > 0) {
                        // Only the first value, the distance, is kept; getCurrentProximityValue
                        // exposes it.
                        mCurrentProximityValue = values[0];

                        // Any positive reading, say 5.0, takes this branch; only exactly 0.0
                        // counts as near.
                        if (mCurrentProximityValue > 0) { // Gone.
                            if (mIsPreCallScreen) {
                                // createInCallIntent picks the screen class from the current call
                                // type, bringing the call screen that was showing at near time
                                // back to the front.
                                Intent newIntent = ClientPhoneApp.createInCallIntent();
                                startActivity(newIntent);
                            }

                            if (mLockScreen != null) {
                                mLockScreen.finish();
                                mLockScreen = null;
                            }
                        } else {    // near
                            // With the speaker on, a near reading opens nothing and
                            // mIsPreCallScreen keeps its earlier value.
                            if (!CallLauncher.isSpeakerOn(ClientPhoneApp.this)) {
                                if (isShowingVoIPCallScreen()) {
                                    mIsPreCallScreen = true;
                                } else {
                                    mIsPreCallScreen = false;
                                }
                                // Started only when no lock-screen activity has been registered
                                // through setLockScreenActivity.
                                if (mLockScreen == null) {
                                    Intent intent = new Intent();
                                    intent.setClass(ClientPhoneApp.this, LockScreen.class);
                                    // NEW_TASK is required because this is started from the
                                    // Application context rather than from an Activity; the other
                                    // flags keep it out of recents and skip the transition
                                    // animation.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                            | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
                else
                {
                    // When the call is no longer off-hook, any lock screen left from the call is
                    // finished and forgotten.
                    if (mLockScreen != null) {
                        mLockScreen.finish();
                        mLockScreen = null;
                    }
                }
            }
        }
    };

    /**
     * Registered in onCreate with LISTEN_SIGNAL_STRENGTHS; it keeps only the CDMA dBm figure.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener(){
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            mDataSignalStrength = signalStrength.getCdmaDbm();

        }
    };

    /**
     * Reacts only to the RSSI-sound setting. Switching it to 0 stops a low-RSSI sound through the
     * notifier; switching it on only updates the cached value here.
     */
    private SettingsCache.SettingTableChangedListener mSettingChangedListener = new SettingsCache.SettingTableChangedListener(){

        @Override
        public void OnChanged() {
            log("mSettingProviderObserver - onChange");
            if (mSettingObserve == null)
            {
                log("mSettingObserve - onChange - mSettingObserve == null");
                throw new NullPointerException("mSettingResolver is NULL !!:at PhoneApp::mSettingProviderObserver::onChange");
            }

            // Comparing with the cache makes repeated OnChanged calls with an unchanged value do
            // nothing.
            if (mSetting_RSSI_Sound != mSettingObserve.GetRSSI_Sound())
            {
                log("mSettingProviderObserver - onChange - RSSI_Sound");
                mSetting_RSSI_Sound = mSettingObserve.GetRSSI_Sound();

                if (notifier != null)
                {
                    if (mSetting_RSSI_Sound == 0)
                    {
                        log("mSettingProviderObserver - onChange - RSSI_Sound OFF");
                        notifier.stopWiFiRssiLowLevelSound();
                    }else
                    {
                        log("mSettingProviderObserver - onChange - RSSI_Sound ON");
                    }
                }
            }
        }
    };

    /**
     * Central dispatcher on the main thread. CallServiceProxy receives it through
     * registerPhoneAppCallback and sends service events with codes 1000 to 3100; this class's
     * receivers post their own codes here too.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // The speaker is changed only during an off-hook call without the VoIP call screen
                // in front. Unplugging restores the saved speaker mode; plugging calls
                // turnOnSpeaker with false, false.
                case EVENT_WIRED_HEADSET_PLUG:
                {
                    ClientTelePhony.State state = phone.getState();
                    if (state == ClientTelePhony.State.OFFHOOK && !isShowingVoIPCallScreen())
                    {
                        if (!isHeadsetPlugged()){
                            CallLauncher.restoreSpeakerMode(getApplicationContext());
                        }
                        else{
                            CallLauncher.turnOnSpeaker(getApplicationContext(), false, false);
                        }
                    }

                    // Proximity mode is re-evaluated in every phone state, because a plugged
                    // headset is one of the conditions that releases the proximity lock.
                    updateProximitySensorMode(state);
                }
                break;
                // Codes 1000 and 1001 both end the current call through onInputTestHangup.
                case 1000:
                {
                    log("handleMessage - INPUT_TEST_HANGUP");
                    onInputTestHangup();
                }
                break;

                case 1001:
                {
                    log("handleMessage - INPUT_TEST_HANGUP");
                    onInputTestHangup();
                }
                break;

                case 1010:
                    log("handleMessage - Client_SERVICE_CONNECTION");
                    // The service notification is refreshed for both connected and disconnected.
                    mServiceConnected = (msg.arg1 == 0)? true : false;
                    CallNotificationManager.getInstance().notifyServiceNotification();
                    break;

                case 1003:
                {
                    // obj must be a missedCallInfo; any other type throws ClassCastException on
                    // the main thread.
                    ClientManager.missedCallInfo info = (ClientManager.missedCallInfo) msg.obj;
                    OnCallHangupEvent(info);
                }
                break;

                case 1005:
                {
                    com.priralio.GCAClient.telephony.CallInfo  call = (com.priralio.GCAClient.telephony.CallInfo) msg.obj;
                    On3GCallHangupEvent(call);
                }
                break;

                case 1012:
                    log("handleMessage - Client_WIFI_STATE_CHANGED");
                    // obj is the Boolean Wi-Fi connected flag sent through sendAppMessage by
                    // handleWiFiNetWorkStateChange.
                    onWiFiStateChange((Boolean) msg.obj);
                    break;

                case 1014:
                    log("handleMessage - Client_NEW_RSSI_CHANGED");
                    break;

                case 2000:
                    OnRegisterStateChanged((ClientManager.RegisterInfo)msg.obj);
                    break;

                case 3000:
                    OnClientNetworkStateChanged((ClientNetworkEvents.NetworkStateInfo)msg.obj);
                    break;

                // All three error codes refresh an open log view, then pass msg.what as the event
                // type so OnRegisterErrorFromService can choose the popup.
                case 3001:
                case 3002:
                case 3003:
                    if(mLogViewActivity != null) {
                        mLogViewActivity.update();
                    }
                    log("handleMessage - EVENT_SOIP_ERROR");
                    OnRegisterErrorFromService(msg.what, msg.arg1, msg.arg2);
                    break;

                case 3100:
                    if(mLogViewActivity != null) {
                        mLogViewActivity.update();
                    }
                    OnReceivedErrorLogFromVTEngine(msg.arg1, msg.arg2);
                    break;

                // Sent with a delay by onNewRssiChanged; arriving here allows the next low-signal
                // toast.
                case MSG_RSSI_TOASTPOPUP_DISPLAYED:{
                    mIsRssiToastPopupEnable = true;
                    break;
                }

                case MSG_SCREEN_ON_ACTION:{
                    startPasswordActivity();
                    break;
                }

                // Reached 500 ms after the last Wi-Fi network change thanks to the debounce in
                // WifiBroadcastReceiver.
                case MSG_WIFI_STATE_CHANGE:{
                    getWifiCountry();
                    break;
                }
            }
        }
    };

    /**
     * Plays the busy tone first, then resolves the caller's display name. A null name ends here
     * without a dialog. For VoIP, hangupType 7 returns early, 8 names the blocked friend and any
     * other type shows the number followed by the add-call alert. For non-VoIP, title and message
     * stay empty strings.
     */
    private void OnCallHangupEvent(ClientManager.missedCallInfo info) {
        notifier.startOtherCallBusyTone();
        log("handleMessage - Client_INCOMINGCALL_HANGUP" + info.number);

        String	title ="";
        String	msg = "";
        String	number = "";

        // The last argument true is the only difference from the 3G path, which passes false.
        number 	= CallLauncher.getCallerDisplayName(getBaseContext(), info.number,info.isVoip, true);

        if(number != null)
        {
            if(info.isVoip)
            {
                if(7 == info.hangupType)
                    return ;
                title 	= (String)getString(R.string.call_voip_add_alert_title);
                switch(info.hangupType)
                {
                    case 7:
                    {
                        msg = (String)getString(R.string.regi_3g_missed_call) + "\n" + number;
                    }
                    break;

                    case 8:
                    {
                        String name = getBlockFriendName(info.block_id);
                        msg = (String)getString(R.string.regi_block_friend_voip_call) + "\n" + name;
                    }
                    break;

                    default:
                    {
                        msg = number + (String)getString(R.string.call_add_alert);
                    }
                    break;
                }
            }

            // Shown at once when the VoIP call screen is in front; otherwise the intent is handed
            // to the static setNeedShowOEMCallDialog instead.
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("message",msg);
            if(isShowingVoIPCallScreen()){
                mInCallScreenVoIP.showReceiveOEMCallDialog(intent);
            }else {
                ClientInCallScreenVoIP.setNeedShowOEMCallDialog(intent);
            }
        }
    }

    /**
     * A cellular call ended while the VoIP side was busy. An incoming (isMT) call puts the
     * caller's display name into the alert; an outgoing one uses a fixed dial alert with no
     * number. Delivery to the call screen follows the same two paths as OnCallHangupEvent.
     */
    private void On3GCallHangupEvent(com.priralio.GCAClient.telephony.CallInfo call){
        log("handleMessage - Client_3GCALL_HANGUP"+call.number+ "isMT::"+call.isMT);
        notifier.startOtherCallBusyTone();
        String	title ="";
        String	msg = "";
        String	number = "";
        if(call.isMT){
            number 	= CallLauncher.getCallerDisplayName(getBaseContext(), call.number,false,false);
            title = (String)getString(R.string.call_3g_add_alert_title);
            msg = number + (String)getString(R.string.call_add_alert);
        }else {
            title = (String)getString(R.string.popup_msg_title_voip);
            msg = (String)getString(R.string.call_dial_alert);
        }

        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("message",msg);
        if(isShowingVoIPCallScreen()){
            mInCallScreenVoIP.showReceiveOEMCallDialog(intent);
        }else {
            ClientInCallScreenVoIP.setNeedShowOEMCallDialog(intent);
        }
    }

    /**
     * Only logs the engine's error and reason codes; the log view was already refreshed by
     * mHandler.
     */
    protected void OnReceivedErrorLogFromVTEngine(int errCode, int reason){
        log(String.format("onEventSoipError errcdoe=%d,reason=%d",errCode,reason));
    }

    /**
     * All three event types map codes the same way: 403 gives error_sr403, 404 and 500 give
     * error_sr404, and any other code returns with no popup. The detail line reads, for example,
     * type=3001,errcdoe=403,reason=2.
     */
    protected void OnRegisterErrorFromService(int eventType,int errCode, int reason) {
        log(String.format("onEventSoipError type=%d,errcdoe=%d,reason=%d",eventType,errCode,reason));

        switch (eventType) {
            case 3001:{
                String errorMessage = null;
                switch(errCode){
                    case 403:
                        errorMessage = getResources().getString(R.string.error_sr403);
                        break;
                    case 404:
                    case 500:
                        errorMessage = getResources().getString(R.string.error_sr404);
                        break;

                    default:
                        return;
                }

                // Opened only when no global popup is up, so a burst of register errors produces
                // one popup.
                if (ClientGlobalPopupActivity.getPopup() == null) {
                    ClientGlobalPopupActivity.startErrorPopup(this, R.string.popup_msg_title, errorMessage,
                            String.format("type=%d,errcdoe=%d,reason=%d",eventType,errCode,reason));
                }
            }
            break;

            case 3002:{
                String errorMessage = null;
                switch(errCode){
                    case 403:

                        errorMessage = getResources().getString(R.string.error_sr403);
                        break;
                    case 404:
                    case 500:
                        errorMessage = getResources().getString(R.string.error_sr404);
                        break;

                    default:
                        String.format("onEventSoipError type=%d,errcdoe=%d,reason=%d",eventType,errCode,reason);
                        return;
                }

                if (ClientGlobalPopupActivity.getPopup() == null) {
                    ClientGlobalPopupActivity.startErrorPopup(this, R.string.popup_msg_title, errorMessage,
                            String.format("type=%d,errcdoe=%d,reason=%d",eventType,errCode,reason));
                }
            }
            break;

            case 3003:{
                String errorMessage = null;
                switch(errCode){
                    case 403:
                        errorMessage = getResources().getString(R.string.error_sr403);
                        break;
                    case 404:
                    case 500:
                        errorMessage = getResources().getString(R.string.error_sr404);
                        break;

                    default:
                        String.format("onEventSoipError type=%d,errcdoe=%d,reason=%d",eventType,errCode,reason);
                        return;
                }
                if (ClientGlobalPopupActivity.getPopup() == null) {
                    ClientGlobalPopupActivity.startErrorPopup(this, R.string.popup_msg_title, errorMessage,
                            String.format("type=%d,errcdoe=%d,reason=%d",eventType,errCode,reason));
                }

            }
            break;

            default:
                break;
        }
        return;
    }

    private String getBlockFriendName(long block_id) {
        String		name = null;
        return name;
    }

    /**
     * Does nothing when no call screen is registered.
     */
    public void clearInCallScreenMode() {
        log("- clearInCallScreenMode ...");
        if (mInCallScreenVoIP != null) {
            mInCallScreenVoIP.resetInCallScreenMode();
        }
    }

    /**
     * errorReporter exists only when setErrorReport created it, so on other builds log saving does
     * nothing.
     */
    private void startSaveLog() {
        if (errorReporter != null) {
            errorReporter.startSaveLog();
        }
    }

    private void currentSaveLog(String filePath, Handler handler, boolean isFastLog) {
        if (errorReporter != null) {
            errorReporter.currentSaveLog(filePath, handler, isFastLog);
        }
    }

    /**
     * Buckets mDataSignalStrength: above -70 gives 0, above -90 gives 1, above -100 gives 2. At
     * -100 or below, the previous level is kept. Example: -85 fails the first test and passes the
     * second, giving NORMAL (1); exactly -70 also gives 1.
     */
    public void onNewDataNetworkChanged() {

        if (mDataSignalStrength > -70) {
            mWIFI_Low_Level_State = 0;
        } else if (mDataSignalStrength > -90) {
            mWIFI_Low_Level_State = 1;
        } else if (mDataSignalStrength > -100) {
            mWIFI_Low_Level_State = 2;
        }

        // Pushed only to a foreground call screen; otherwise the level just waits in the field for
        // getWiFiRssiLevelState.
        if (mInCallScreenVoIP != null && mIsForegroundInCallScreen) {
            mInCallScreenVoIP.notificationNetworkState(mWIFI_Low_Level_State);
        }
    }

    /**
     * QoS values 0, 1 and 2 map to levels of the same number; any other value leaves the previous
     * level in place.
     */
    public void onNewVoipQos() {
        int qos = CallServiceProxy.getClientQos();
        switch (qos) {
            case 0:
                mWIFI_Low_Level_State = 0;
                break;
            case 1:
                mWIFI_Low_Level_State = 1;
                break;
            case 2:
                mWIFI_Low_Level_State = 2;
                break;
        }

        if (mInCallScreenVoIP != null && mIsForegroundInCallScreen) {
            mInCallScreenVoIP.notificationNetworkState(mWIFI_Low_Level_State);
        }
    }

    /**
     * Runs each lookup on a new thread, so the main thread never waits on the network. Connect and
     * read timeouts are ten seconds each. Only a 200 response is parsed; any exception is printed
     * and leaves sWifiCountry as it was. The finally block disconnects whether or not the request
     * succeeded.
     */
    private void getWifiCountry() {
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = SettingUtil.openConnection("http://www.geoplugin.net/json.gp");
                    conn.setReadTimeout(10000); //milliseconds
                    conn.setConnectTimeout(10000); // milliseconds
                    conn.setRequestMethod("GET");
                    conn.connect();

                    if( conn.getResponseCode() == 200) {
                        InputStream inputStream = conn.getInputStream();
                        // sWifiCountry is also written inside parsingData; this assignment stores
                        // the same value again.
                        sWifiCountry = parsingData(inputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            };
        }.start();
    }

    /**
     * Reads the body as UTF-8 lines, splits each on ':' and stops at the first line whose first
     * field contains geoplugin_countryCode. Its second field has quotes and commas removed and is
     * upper-cased. Example: "geoplugin_countryCode":"us", splits into "geoplugin_countryCode" and
     * "us", and yields US.
     */
    private String parsingData(InputStream inputStream) {
        String countryCode = null;
        try {
            try{
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                String str;
                while(true) {
                    str = in.readLine();
                    if ( str == null ) {
                        break;
                    }
                    String[] strCutData = str.split(":");

                    if (strCutData[0].contains("geoplugin_countryCode")) {
                        countryCode = strCutData[1].replace("\"", "").replace(",", "").toUpperCase();
                        break;
                    }
                }
                // Assigned even when no line matched, which clears a previous country to null.
                sWifiCountry = countryCode;
                log("- WifiCountry " + sWifiCountry);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                    e.printStackTrace();
            }

            // The stream is closed after reading whether or not reading threw an IOException.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryCode;
    }

    /**
     * Recomputes the RSSI level from the current Wi-Fi reading against the thresholds held by
     * SettingsCache. A second threshold of 0 means single-threshold mode, where only NORMAL or
     * 1STEP_LOW can result. In two-threshold mode, the level from getWiFiRssiLevel is kept as
     * computed.
     */
    public void onNewRssiChanged() {
        SettingsCache settingObserve = mSettingObserve;
        int firstlevelrssi = settingObserve.GetRSSI_1();
        int secondlevelrssi = settingObserve.GetRSSI_2();
        int rss_sound = settingObserve.GetRSSI_Sound();
        log("- onClientWiFiRssiLevelChange  firstlevelrssi = " + firstlevelrssi);
        log("- onClientWiFiRssiLevelChange  secondlevelrssi = " + secondlevelrssi);
        log("- onClientWiFiRssiLevelChange  rss_sound = " + rss_sound);

        {
            mWIFI_Low_Level_State = getWiFiRssiLevel();
            if (secondlevelrssi == 0) {
                if (mWIFI_Low_Level_State == WIFI_LEVEL_1STEP_LOW) {
                    // The low-signal toast is shown only while a call is ringing or in progress,
                    // never when idle.
                    if (phone.getState() != ClientTelePhony.State.IDLE) {
                        if (mIsRssiToastPopupEnable) {
                            mIsRssiToastPopupEnable = false;
                            Toast.makeText(ClientPhoneApp.this, R.string.popup_msg_service_low_signal_strength, Toast.LENGTH_SHORT).show();
                            // Schedules the re-enable 5000 ms later, so further readings in that
                            // window show no toast.
                            mHandler.sendEmptyMessageDelayed(MSG_RSSI_TOASTPOPUP_DISPLAYED, RSSI_TOASTPOPUP_DISPLAY_TERM);
                        }
                    }
                } else {
                    mWIFI_Low_Level_State = WIFI_LEVEL_NORMAL;
                }
            } else {
                if (mWIFI_Low_Level_State == WIFI_LEVEL_2STEP_LOW) {
                } else if (mWIFI_Low_Level_State == WIFI_LEVEL_1STEP_LOW) {
                } else if (mWIFI_Low_Level_State == WIFI_LEVEL_NORMAL) {
                    mWIFI_Low_Level_State = WIFI_LEVEL_NORMAL;
                } else {
                    mWIFI_Low_Level_State = WIFI_LEVEL_GOOD;
                }
            }

            // Like the other level updates, pushed only while the call screen is in the
            // foreground.
            if (mInCallScreenVoIP != null && mIsForegroundInCallScreen) {
                mInCallScreenVoIP.notificationNetworkState(mWIFI_Low_Level_State);
            }
        }
    }

    /**
     * Stores the Wi-Fi connected flag delivered by message 1012; getWiFiNetworkState returns it.
     */
    public void onWiFiStateChange(boolean on){
        if(mWiFiState != on){
            mWiFiState = on;
        }
    }

    private void log(String msg)
    {
        LogHelper.logMessage(false,LOG_TAG,msg);
    }

    static String getVoIPCallScreenClassName() {
        return ClientInCallScreenVoIP.class.getName();
    }

    /**
     * Needs onCreate to have set up phone, because the call type is read through
     * getInstance().phone. For VoIP call types the component is this package's VoIP call screen;
     * for other types the intent carries no component.
     */
    public static Intent createInCallIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        final int type = CallLauncher.getCallType(getInstance().phone);
        if (type == _CALL_VOIP_TYPE || type == _CALL_GROUP_VOIP_TYPE) {
            intent.setClassName("com.priralio.GCAClient", getVoIPCallScreenClassName());
        }

        return intent;
    }

    /**
     * An explicit component in this package, so the launch does not depend on intent resolution.
     */
    public static Intent createVoIPInCallIntent(){
        Intent    intent = new Intent(Intent.ACTION_MAIN, null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClassName("com.priralio.GCAClient", getVoIPCallScreenClassName());
        return intent;
    }

    /**
     * Adds the boolean extra com.android.phone.ShowDialpad, which sets whether the dial pad opens
     * with the screen.
     */
    public static Intent createVoIPInCallIntent(boolean showDialpad){
        Intent    intent = createVoIPInCallIntent();
        intent.putExtra("com.android.phone.ShowDialpad",	showDialpad);
        return intent;
    }

    /**
     * Same target activity as createVoIPInCallIntent, but the CALL_END action lets that activity
     * tell an end-of-call launch apart from a normal one.
     */
    public static Intent createVoIPInCallEndIntent(){
        Intent    intent = new Intent("android.intent.action.CALL_END", null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClassName("com.priralio.GCAClient", getVoIPCallScreenClassName());
        return intent;
    }

    public static Intent createVoIPInCallEndIntent(boolean showDialpad){
        Intent    intent = createVoIPInCallEndIntent();
        intent.putExtra("com.android.phone.ShowDialpad",	showDialpad);
        return intent;
    }

    public static Intent createCallLogIntent() {
        return null;
    }

    /**
     * An ACTION_CALL intent aimed explicitly at the system phone app's OutgoingCallBroadcaster;
     * starting it needs the CALL_PHONE permission.
     */
    public static Intent Create3GCallIntent(Uri uri){
        Intent intent = new Intent(Intent.ACTION_CALL, null);
        intent.setClassName(PHONE_APP_PACKAGE, PHONE_CALL_ACTIVITY_CLASS);
        intent.setData(uri);
        return intent;
    }

    public static Intent Create3GCallIntent(String phoneNumber){
        Intent intent = new Intent(Intent.ACTION_CALL, null);
        intent.setClassName(PHONE_APP_PACKAGE, PHONE_CALL_ACTIVITY_CLASS);
        // Uri.fromParts encodes the number as the scheme-specific part, so characters such as '#'
        // are escaped rather than read as a fragment.
        Uri uri = Uri.fromParts("tel", phoneNumber, null);

        intent.setData(uri);
        return intent;
    }

    /**
     * Both static getters return null until initializeGa has run, and stay null in a process where
     * onCreate returned early.
     */
    public static GoogleAnalytics getGaInstance() {
        Log.i("Ga : " + mGa);
        return mGa;
    }

    public static Tracker getGaTracker() {
        Log.i("Tracker : " + mTracker);
        return mTracker;
    }

    /**
     * Accepts only the three MYSCREEN_TYPE_* values; anything else returns false and keeps the
     * previous type.
     */
    public boolean setMyScreenType(int myScreen) {
        switch( myScreen ) {
            case MYSCREEN_TYPE_CAMERA : {
                mMyScreen_Type = MYSCREEN_TYPE_CAMERA ;
                break ;
            }
            case MYSCREEN_TYPE_IMAGE : {
                mMyScreen_Type = MYSCREEN_TYPE_IMAGE ;
                break ;
            }
            case MYSCREEN_TYPE_NONE : {
                mMyScreen_Type = MYSCREEN_TYPE_NONE ;
                break ;
            }
            default :
                return false ;
        }
        return true ;
    }

    public int getMyScreenType() {
        return mMyScreen_Type ;
    }

    /**
     * An open hardware keyboard is one of the conditions that releases the proximity lock, so
     * proximity mode is re-evaluated here. When phone is still null, before setup or in a process
     * where onCreate returned early, the state is treated as IDLE.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            mIsHardKeyboardOpen = true;

        } else {
            mIsHardKeyboardOpen = false;
        }

        if(phone == null)
            updateProximitySensorMode(ClientTelePhony.State.IDLE);
        else
            updateProximitySensorMode(phone.getState());

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Setup order matters here. The settings cache comes first because the service proxy and the
     * RSSI code read it. The proxy comes next because phone, ringer, notifier and CallLauncher all
     * hang off the phone object it returns. Receivers are registered only after the objects their
     * handlers use exist.
     */
    @Override
    public void onCreate(){
        super.onCreate();

        // The package name is the default name of the app's main process. Any other process of the
        // app returns here with every field left null.
        boolean	isProcess = isProcess(getBaseContext().getPackageName());
        if(isProcess == false)
        {
            return;
        }

        log("onCreate()...");

        // The listener is attached at once, so setting changes are seen from the start.
        mSettingObserve = new SettingsCache(this);
        mSettingObserve.setOnSettingTableListener(mSettingChangedListener);

        setErrorReport();

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            getWifiCountry();
        }

        mSettingResolver = new ClientSettings(this);
        // Seeds the cache that mSettingChangedListener compares against.
        mSetting_RSSI_Sound = mSettingObserve.GetRSSI_Sound();

        mTM = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        mTM.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        mContacts = new ContactsMain(this);

        if (phone == null) {
            if(clientManager == null)
            {
                clientManager = CallServiceProxy.getInstance(this,mSettingObserve,
                        mSettingObserve.getMediaEngineLogEnabled());
                // Routes service events into mHandler's switch.
                CallServiceProxy.registerPhoneAppCallback(mHandler);
            }
            phone = CallServiceProxy.getPhone();

            CallNotificationManager.init(this);

            ringer = new Ringer(phone);

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when requestWakeState
            // asks for FULL. ON_AFTER_RELEASE lets the screen stay on briefly after the lock is
            // released.
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, LOG_TAG);
            mPartialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, LOG_TAG);

            // The Wi-Fi lock and process wake lock are taken and dropped together by
            // acquireRegisterLock and releaseRegisterLock.
            mClientWiFiLock = mWifiManager.createWifiLock("com.priralio.GCAClient.ui.register.wifilock");
            mClientProcessLock	= pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "com.priralio.GCAClient.ui.register.processlock");

            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            // Each proximity sensor found is registered at UI rate; with none, the sensor listener
            // never runs.
            List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_PROXIMITY);
            if (sensors != null && sensors.size() > 0) {
                for (int i = 0; i < sensors.size(); i++) {
                    Sensor	sensor = sensors.get(i);
                    log("Sensor Name   = " + sensor.getName());
                    log("Sensor Vendor = " + sensor.getVendor());
                    mSensorManager.registerListener(mPrixmitSensor, sensor, SensorManager.SENSOR_DELAY_UI);
                }
            }

            log("mProximityWakeLock: " + mProximityWakeLock);

            mKeyguardManager	= (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            mKeyguardLock		= mKeyguardManager.newKeyguardLock(LOG_TAG);

            mPowerManagerService = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));

            notifier = new ClientCallNotifier(this, phone, ringer);

            phone.registerForMmiComplete(mHandler, MMI_COMPLETE, null);

            CallLauncher.initialize(phone);

            // One filter for the system events handled by PhoneAppBroadcastReceiver, plus the
            // engine's incoming-call actions.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); //<< network state change
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SHUTDOWN); //<< Shut down the phone process
            // The engine announces an incoming call and its cancelling by broadcast. Only senders
            // holding the app's signature permission are heard: the app itself and the system.
            intentFilter.addAction(CCPVoIPDefines.ACTION_VOIP_INCOMING);
            intentFilter.addAction(CCPVoIPDefines.ACTION_VOIP_INCOMING_CANCELLED);
            registerReceiver(mReceiver, intentFilter, "com.priralio.GCAClient.permission.VOIP_INCOMING", null);

            // Priority 1 places this receiver ahead of default-priority ones in the ordered
            // media-button broadcast, so abortBroadcast can keep the hook key from them.
            IntentFilter mediaButtonIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntentFilter.setPriority(1);
            registerReceiver(mMediaButtonReceiver, mediaButtonIntentFilter);

            // Three Wi-Fi actions are registered, but WifiBroadcastReceiver acts only on
            // NETWORK_STATE_CHANGED_ACTION.
            IntentFilter wifiIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            wifiIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(mWifiReceiver, wifiIntentFilter);

            // Brings audio in line with the phone state at startup: IDLE sets control state 0 and
            // MODE_NORMAL, RINGING sets 1 and MODE_RINGTONE, OFFHOOK sets 2 and MODE_IN_CALL.
            switch (phone.getState())
            {
                case IDLE:
                    log("Resetting audio state/mode: IDLE");
                    CallLauncher.setAudioControlState(0);
                    CallLauncher.setAudioMode(this, AudioManager.MODE_NORMAL);
                    break;

                case RINGING:
                    log("Resetting audio state/mode: RINGING");
                    CallLauncher.setAudioControlState(1);
                    CallLauncher.setAudioMode(this, AudioManager.MODE_RINGTONE);
                    break;

                case OFFHOOK:
                    log("Resetting audio state/mode: OFFHOOK");
                    CallLauncher.setAudioControlState(2);
                    CallLauncher.setAudioMode(this, AudioManager.MODE_IN_CALL);

                    break;

                default:
                    break ;
            }
        }

        mShouldRestoreMuteOnInCallResume = false;

        setUncaughtException();

        // Runs after the early return, so only the main process sets up analytics.
        initializeGa();
    }

    /**
     * Releases the GCM registrar and the settings cache.
     */
    @Override
    public void onTerminate(){
        super.onTerminate();
        log("onTerminate()...");

        // gcm
        GCMRegistrar.onDestroy(this);

        mSettingObserve.recycle();
    }

    public void onInputTestHangup()
    {
        CallLauncher.hangup(phone);
    }

    /**
     * Only logs the network type, state and reason.
     */
    private void OnClientNetworkStateChanged(ClientNetworkEvents.NetworkStateInfo info) {
        int type	= info.getNetworkType();
        int state	= info.getState();
        int reason	= info.getReason();
        log("OnClientNetworkStateChanged - type = " + type);
        log("OnClientNetworkStateChanged - state = " + state);
        log("OnClientNetworkStateChanged - reason = " + reason);
    }

    /**
     * A lost registration ends any call in progress, ringing or off-hook. Listeners are notified
     * with the response code in every case.
     */
    private void OnRegisterStateChanged(ClientManager.RegisterInfo info){
        if(info != null)
        {
            if(info.IsRegistered() == false)
            {
                if (phone.getState() != ClientTelePhony.State.IDLE) {
                    CallLauncher.hangup(phone);
                }
            }
            if(mSettingObserve.getP2PModeTest())
            {
                log("OnRegisterStateChanged - PS Service No Register");
                log("OnRegisterStateChanged - IM Service No Register");
            }
            OnRegisterStateChangedCall(info.getResponseCode());
        }
    }

    /**
     * The register state is read once, so every listener sees the same value together with cmd.
     */
    private void OnRegisterStateChangedCall(int cmd)
    {
        if(mRegisterSateListenerList.size() > 0)
        {
            int regiState = CallServiceProxy.getRegisterState();
            for(int i = 0; i< mRegisterSateListenerList.size();i++)
            {
                mRegisterSateListenerList.get(i).OnStateChanged(regiState,cmd );
            }
        }
    }

    /**
     * Each lock is acquired only when not already held, so a second call adds no hold. The Wi-Fi
     * lock is taken only while Wi-Fi is connected.
     */
    private void acquireRegisterLock() {
        if (mClientProcessLock != null) {
            if (!mClientProcessLock.isHeld()) {
                mClientProcessLock.acquire();
                log("acquireRegisterLock process locked OK " + mClientProcessLock.toString());
            } else {
                log("acquireRegisterLock process already is locked " + mClientProcessLock.toString());
            }
        }
        if (mClientWiFiLock != null) {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            log("isNetworkState() -" + wifiNetworkInfo.isConnected());
            if (wifiNetworkInfo.isConnected()) {
                if (!mClientWiFiLock.isHeld()) {
                    mClientWiFiLock.acquire();
                    log("acquireRegisterLock wifi locked OK " + mClientWiFiLock.toString());
                } else {
                    log("acquireRegisterLock wifi already is locked " + mClientWiFiLock.toString());
                }
            }
        }
    }

    /**
     * Releases in reverse order of acquireRegisterLock; the isHeld checks keep a second call from
     * releasing a lock that is not held.
     */
    private void releaseRegisterLock() {
        if (mClientWiFiLock != null) {
            if (mClientWiFiLock.isHeld()) {
                mClientWiFiLock.release();
                log("acquireRegisterLock wifi unlocked OK " + mClientWiFiLock.toString());
            } else {
                log("acquireRegisterLock wifi already is unlocked " + mClientWiFiLock.toString());
            }
        }
        if (mClientProcessLock != null) {
            if (mClientProcessLock.isHeld()) {
                mClientProcessLock.release();
                log("acquireRegisterLock process unlocked OK " + mClientProcessLock.toString());
            } else {
                log("acquireRegisterLock process already is unlocked " + mClientProcessLock.toString());
            }
        }
    }

    /**
     * Lets the ringer, the notifier and any open call screen rebind to the phone after a radio
     * technology change.
     */
    private void initForNewRadioTechnology(){
        log("initForNewRadioTechnology...");

        ringer.updateRingerContextAfterRadioTechnologyChange(this.phone);
        notifier.updateCallNotifierRegistrationsAfterRadioTechnologyChange();
        if (mInCallScreenVoIP != null)  mInCallScreenVoIP.updateAfterRadioTechnologyChange();
    }

    /**
     * Both OTA queries return false when no call screen is registered.
     */
    public boolean isOtaCallInActiveState() {
        boolean retval = false;
        if (mInCallScreenVoIP != null) {
            retval = mInCallScreenVoIP.isOtaCallInActiveState();
        }
        log("- isOtaCallInActiveState " + retval);
        return retval;
    }

    public boolean isOtaCallInEndState() {
        boolean retval = false;
        if (mInCallScreenVoIP != null) {
            retval = mInCallScreenVoIP.isOtaCallInEndState();
        }
        log("- isOtaCallInEndState " + retval);
        return retval;
    }

    /**
     * Sets up the tracker, the dispatch period, the log level and dry-run off, so hits are sent.
     */
    private void initializeGa() {
        mGa = GoogleAnalytics.getInstance(this);
        mTracker = mGa.getTracker(GA_PROPERTY_ID);
        GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
        mGa.setDryRun(GA_IS_DRY_RUN);
        mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // The opt-out follows changes to the preference only; the stored value is not read
                // at startup here.
                if (key.equals(TRACKING_PREF_KEY)) {
                    GoogleAnalytics ga = GoogleAnalytics.getInstance(getApplicationContext());
                    ga.setAppOptOut(sharedPreferences.getBoolean(key, false));
                }
            }
        });
    }

    /**
     * Only below Lollipop and with ContactsMain.DEBUG does ErrorReporter become the default
     * uncaught-exception handler, start logcat capture and listen for LOG_SAVE broadcasts. On
     * every other build errorReporter stays null.
     */
    private void setErrorReport() {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            if( ContactsMain.DEBUG){
                errorReporter = new ErrorReporter();
                errorReporter.Init(getBaseContext());
                Thread.setDefaultUncaughtExceptionHandler( errorReporter ) ;
                errorReporter.startLogcat(getBaseContext(), mLogcatHandler);
                IntentFilter filter = new IntentFilter( "com.priralio.GCAClient.log.LOG_SAVE" );
                registerReceiver(mLogcatBroadcastReceiver, filter);
            }
        }
    }

    private void setUncaughtException() {
    }

    /**
     * Forwards any uncaught exception to CallServiceProxy.onUncaughtException.
     */
    class UncaughtException implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            CallServiceProxy.onUncaughtException();
        }
    }

    /**
     * Finds this process by pid among the running processes and compares its name with
     * processName. If the pid is not listed, the result is false.
     */
    private boolean isProcess(String processName) {
        ActivityManager mngr = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = mngr.getRunningAppProcesses();
        boolean	isProcess	= false;
        for(int i=0; i<procList.size() ; i++)
        {
            ActivityManager.RunningAppProcessInfo rpi = procList.get(i);
            if(rpi.pid == android.os.Process.myPid())
            {
                if(DEVELOPER_MODE) log("isProcess : processName : " + rpi.processName);
                if(processName.equals( rpi.processName ))
                {
                    if(DEVELOPER_MODE) log("isProcess: True!!!!!");
                    isProcess = true;
                    break;
                }
            }
        }
        if(isProcess == false)
        {
            if(DEVELOPER_MODE) log("isProcess: False!!!!!");
        }
        return isProcess;
    }

    /**
     * Compares this package with the package of the top activity in the most recent task.
     */
    private boolean isRuningThisApp() {
        ActivityManager mngr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String runningPackage = mngr.getRunningTasks(1).get(0).topActivity.getPackageName();
        String thisPackage = getPackageName();
        LogHelper.logMessage(false, LOG_TAG, "YYY Running PKG = " + runningPackage);
        LogHelper.logMessage(false, LOG_TAG, "YYY thisAPP PKG = " + thisPackage);
        return thisPackage.equals(runningPackage);
    }

    // 3GPP Service is in State ?
    public boolean is3GServiceInState(){
        return (m3GPhoneServiceState == ServiceState.STATE_IN_SERVICE)? true : false;
    }

    public boolean isServiceRegistrated(){
        return CallServiceProxy.isRegistered();
    }

    public Bitmap getDefaultReplaceImage(boolean isSetBound) {
        return null;
    }

    public float getCurrentProximityValue(){
        return mCurrentProximityValue;
    }

    /**
     * A missing AIRPLANE_MODE_ON setting defaults to 0, which counts as off.
     */
    public boolean isAirplanMode() {
        return Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Wi-Fi must be both available and connected. A null ConnectivityManager or any exception,
     * including a null NetworkInfo, yields false.
     */
    public boolean isWifiAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connMgr == null)
        {
            return false;
        }

        try {
            NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()){
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The same test as isWifiAvailable, but for the mobile network.
     */
    public boolean isDataNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connMgr == null)
        {
            return false;
        }
        try {
            NetworkInfo mobileNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(mobileNetworkInfo.isAvailable() && mobileNetworkInfo.isConnected()){
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reports whether the current network type is LTE, not whether the device can use LTE.
     */
    public boolean IsMobileLteSupported() {
        final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE ? true : false;
    }

    void reenableStatusBar() {
        log("re-enable status bar");
    }

    void disableStatusBar() {
        log("disable status bar");
    }

    /**
     * getSimOperator gives the SIM's MCC+MNC; an empty or null value matches no entry.
     */
    public boolean isKoreanPlmn() {
        boolean isKorean = false;
        final String simOperator = mTM.getSimOperator();
        for(String plmn : KOREA_PLMN) {
            if(plmn.equals(simOperator)) {
                isKorean = true;
                break;
            }
        }

        return isKorean;
    }

    /**
     * Same check as isKoreanPlmn, but against the network the device is registered on, so it can
     * differ while roaming.
     */
    public boolean isKoreanDataNetwork() {
        boolean isKorean = false;
        String data_network_operator = mTM.getNetworkOperator();
        for(String plmn : KOREA_PLMN) {
            if (plmn.equals(data_network_operator)) {
                isKorean = true;
                break;
            }
        }

        return isKorean;
    }

    public boolean isNetworkState() {
        return true;
    }

    private void updatePokeLock() {
        int pokeLockMode = 0;

        switch (mScreenTimeoutDuration) {
            case SHORT:
                pokeLockMode |= 2;   // short timeout
                break;
            case MEDIUM:
                pokeLockMode |= 4;   // medium timeout
                break;
            default:
                break;
        }

        if (mIgnoreTouchUserActivity) {
            pokeLockMode |= 1;   // ignore touch events
        }
    }

    public boolean IsForegroundInCallScreen() {
        return mIsForegroundInCallScreen;
    }

    public boolean getWiFiNetworkState(){
        return mWiFiState;
    }

    public int getWiFiRssiLevelState(){
        return mWIFI_Low_Level_State;
    }

    public int getSimState(){
        return mTM.getSimState();
    }

    public boolean isRoaming() {
        return mTM.isNetworkRoaming();
    }

    /**
     * With no second threshold (0), a reading above the first gives NORMAL and anything else
     * 1STEP_LOW. With two thresholds the bands are above first+10 GOOD, above first NORMAL, above
     * second 1STEP_LOW, else 2STEP_LOW. Example: first -70, second -80 and a reading of -75 fail
     * the first two tests, pass the third and give 1STEP_LOW. A reading equal to a bound falls
     * into the lower band.
     */
    public int getWiFiRssiLevel() {
        int nowRssiLevel = 0 ;
        int firstlevelrssi = 0 ;
        int secondlevelrssi = 0 ;
        SettingsCache settingObserve = mSettingObserve;

        nowRssiLevel = mWifiManager.getConnectionInfo().getRssi();
        log("- getWiFiRssiLevel  nowRssiLevel = " + nowRssiLevel);
        firstlevelrssi = settingObserve.GetRSSI_1();
        secondlevelrssi = settingObserve.GetRSSI_2();

        if (secondlevelrssi == 0) {
            if (firstlevelrssi < nowRssiLevel) {
                return WIFI_LEVEL_NORMAL ;// normal level
            } else {
                return WIFI_LEVEL_1STEP_LOW; // 1 step low level
            }

        } else {

            if (firstlevelrssi + 10 < nowRssiLevel) {
                return WIFI_LEVEL_GOOD; // high level
            } else if (firstlevelrssi < nowRssiLevel) {
                return WIFI_LEVEL_NORMAL; // normal level
            } else if (secondlevelrssi < nowRssiLevel) {
                return WIFI_LEVEL_1STEP_LOW; // 1 step low level
            }else {
                return WIFI_LEVEL_2STEP_LOW; // 2 step low level
            }
        }
    }

    /**
     * Either low step counts; GOOD and NORMAL do not.
     */
    public boolean isWiFiRssiLowState() {
        boolean isLowState = false;
        int nowLevel = getWiFiRssiLevel();
        if (nowLevel == WIFI_LEVEL_2STEP_LOW || nowLevel == WIFI_LEVEL_1STEP_LOW) {
            isLowState = true;	// rssi 2step or 1step low state
        }
        return isLowState ;
    }

    /**
     * Only a cached setting of exactly 1 enables the sound.
     */
    public boolean isRssiLowSoundEnabled() {
        boolean isRssiLowSound = true;
        if(mSetting_RSSI_Sound != 1)isRssiLowSound = false;
        return isRssiLowSound ;
    }

    /**
     * Gates the level pushes in onNewDataNetworkChanged, onNewVoipQos and onNewRssiChanged.
     */
    public void setIsForegroundInCallScreen(boolean bForeground) {
        mIsForegroundInCallScreen = bForeground;
    }

    public void setDtmfDialpadeOpened(boolean isOpened) {
        log("setDtmfDialpadeOpened isOpened =" + isOpened);
        mIsDtmfDialPadOpened = isOpened;
    }

    public boolean IsDtmfDialpadOpend() {
        return mIsDtmfDialPadOpened;
    }

    /**
     * Synchronizes on the KeyguardLock, and the flag keeps disable and reenable strictly
     * alternating even when called from several threads.
     */
    void disableKeyguard() {
        log("disableKeyguard start");

        synchronized (mKeyguardLock) {
            if (!mKeyguardDisable) {
                log("disableKeyguard ON");
                mKeyguardDisable = true;
                mKeyguardLock.disableKeyguard();
            } else {
                log("disableKeyguard already ON");
            }
        }
        log("disableKeyguard end");
    }

    void reenableKeyguard() {
        log("reenableKeyguard start");

        synchronized (mKeyguardLock) {
            if (mKeyguardDisable) {
                log("reenableKeyguard OFF");
                mKeyguardDisable = false;
                mKeyguardLock.reenableKeyguard();
            } else {
                log("reenableKeyguard already OFF");
            }
        }
        log("reenableKeyguard end");
    }

    void dismissVoIPCallScreen() {
        if (mInCallScreenVoIP != null) {
            mInCallScreenVoIP.finish();
        }
    }

    /**
     * The keyguard is disabled first so the call screen can appear over it. Only a VoIP call type
     * launches the screen, without the dial pad, but CallScreenMonitor is told the screen was
     * shown in every case.
     */
    void displayCallScreen(com.priralio.GCAClient.telephony.CallInfo.CallType type, boolean showDialpad) {
        disableKeyguard();
        log("displayCallScreen()...");
        if (type == com.priralio.GCAClient.telephony.CallInfo.CallType.CALLTYPE_VOIP) {
            startActivity(createVoIPInCallIntent(false));
        }
        CallScreenMonitor.onCallScreenShown();
    }

    public String getAppUpgradUrl() {
        return "http://app-update.example/download";
    }

    public SensorManager getSensorManager() {
        return mSensorManager;
    }

    void preventScreenOn(boolean prevent) {
        log("- preventScreenOn(" + prevent + ")...");
    }

    /**
     * Repeats every 5000 ms on the elapsed-realtime clock, starting five seconds from now;
     * ELAPSED_REALTIME alarms do not wake a sleeping device. Calling again with the same action
     * and request code 0 updates the same alarm.
     */
    void setClientApplicationKeepAliveAlarm() {
        log("setClientApplicationKeepAliveAlarm start");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.priralio.GCAClient.action.CLIENT_KEEPALIVE");
        PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, intent, 0);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 5000L, 5000L, broadcast);
        log("setClientApplicationKeepAliveAlarm end");
    }

    /**
     * Acquiring the new lock before releasing the other leaves no gap in which the device could
     * sleep. Because the locks are reference counted by default, the equality check skips repeated
     * requests for the current state, which would otherwise stack acquisitions.
     */
    void requestWakeState(WakeState wakeState) {
        log("requestWakeState(" + wakeState + ")...");
        synchronized (this) {
            if (mWakeState != wakeState) {
                switch (wakeState) {
                    case PARTIAL:
                        mPartialWakeLock.acquire();
                        if (mWakeLock.isHeld()) {
                            mWakeLock.release();
                        }
                        break;
                    case FULL:
                        mWakeLock.acquire();
                        if (mPartialWakeLock.isHeld()) {
                            mPartialWakeLock.release();
                        }
                        break;
                    case SLEEP:
                    default:
                        if (mWakeLock.isHeld()) {
                            mWakeLock.release();
                        }
                        if (mPartialWakeLock.isHeld()) {
                            mPartialWakeLock.release();
                        }
                        break;
                }
                mWakeState = wakeState;
            }
        }
    }

    /**
     * The screen timeout is MEDIUM while the VoIP call screen is in front with the speaker off and
     * the dialer closed; otherwise it is DEFAULT. The screen is held fully on while ringing, while
     * the foreground call is dialing, or while the call screen shows disconnected connections;
     * otherwise all wake locks are dropped.
     */
    void updateWakeState() {
        ClientTelePhony.State state = phone.getState();

        boolean isVoipCallScreen = isShowingVoIPCallScreen();
        boolean isDialer = isVoipCallScreen ? mInCallScreenVoIP.isDialerOpened() : false;

        boolean speakerOn = (state == ClientTelePhony.State.OFFHOOK) ? CallLauncher.isSpeakerOn(this) : false;
        log("updateWakeState: callscreen voip = " + isVoipCallScreen + ", dialer " + isDialer + ", speaker " + speakerOn + "...");
        if (isVoipCallScreen && !speakerOn) {
            if (isDialer) {
                setScreenTimeout(ScreenTimeoutDuration.DEFAULT);
            } else {
                setScreenTimeout(ScreenTimeoutDuration.MEDIUM);
            }
        } else {
            setScreenTimeout(ScreenTimeoutDuration.DEFAULT);
        }

        boolean isRinging = (state == ClientTelePhony.State.RINGING);
        boolean isDialing = (phone.getForegroundCall().getState() == ClientCallBase.State.DIALING);
        boolean showingDisc = CallLauncher.hasDisconnectedConnections(phone) && isVoipCallScreen;
        boolean keepScreenOn = isRinging || isDialing || showingDisc;
        log("updateWakeState: keepScreenOn = " + keepScreenOn + " (isRinging " + isRinging + ", isDialing " + isDialing + ", showingDisc " + showingDisc + ")");
        requestWakeState(keepScreenOn ? WakeState.FULL : WakeState.SLEEP);
    }

    /**
     * The new duration is stored only when it differs and proximity mode is off.
     */
    void setScreenTimeout(ScreenTimeoutDuration duration) {
        log("setScreenTimeout(" + duration + ")...");

        if (duration != mScreenTimeoutDuration && !proximitySensorModeEnabled()) {
            mScreenTimeoutDuration = duration;
            updatePokeLock();
        }
    }

    public boolean isHeadsetPlugged() {
        return mIsHeadsetPlugged;
    }

    boolean showBluetoothIndication() {
        return mShowBluetoothIndication;
    }

    boolean getRestoreMuteOnInCallResume() {
        return mShouldRestoreMuteOnInCallResume;
    }

    void setRestoreMuteOnInCallResume (boolean mode) {
        mShouldRestoreMuteOnInCallResume = mode;
    }

    Ringer getRinger() {
        return ringer;
    }

    public ClientManager getClientManager() {
        return clientManager;
    }

    void wakeUpScreen() {
        synchronized (this) {
            if (mWakeState == WakeState.SLEEP)
            {
                log("pulse screen lock");
                PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            }
        }
    }

    void pokeUserActivity() {
        log("pokeUserActivity()...");

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
    }

    void setIgnoreTouchUserActivity(boolean ignore) {
        log("setIgnoreTouchUserActivity(" + ignore + ")...");
        mIgnoreTouchUserActivity = ignore;
        updatePokeLock();
    }

    /**
     * Lets the proximity lock engage during call setup, before the phone reports OFFHOOK.
     */
    void setBeginningCall(boolean beginning) {
        mBeginningCall = beginning;
        updateProximitySensorMode(phone.getState());
    }

    /**
     * Proximity mode counts as enabled only when mProximityWakeLock exists.
     */
    boolean proximitySensorModeEnabled() {
        return mProximityWakeLock != null;
    }

    KeyguardManager getKeyguardManager() {
        return mKeyguardManager;
    }

    public Activity getLockScreenActivity() {
        return mLockScreen;
    }

    public void setLockScreenActivity(Activity activity) {
        mLockScreen = activity;
    }

    public void setLogViewActivity(ClientLogViewActivity activity) {
        mLogViewActivity = activity;
    }

    public ClientTelePhony.State getPhoneState() {
        return phone.getState();
    }

    public ClientCallNotifier getCallNotifier() {
        return notifier;
    }

    /**
     * False when no call screen is registered.
     */
    boolean isShowingVoIPCallScreen() {
        return mInCallScreenVoIP == null ? false : mInCallScreenVoIP.isForegroundActivity();
    }

    /**
     * Acts only on a real state change. The proximity update still sees mBeginningCall before it
     * is cleared. The keyguard policy for the call screen then follows whether the new state is
     * OFFHOOK.
     */
    void updatePhoneState(ClientTelePhony.State state) {
        if (state != mLastPhoneState) {
            mLastPhoneState = state;
            updateProximitySensorMode(state);
            mBeginningCall = false;

            if (mInCallScreenVoIP != null) {
                mInCallScreenVoIP.updateKeyguardPolicy(state == ClientTelePhony.State.OFFHOOK ? true : false);
            }
        }
    }

    /**
     * During an off-hook call or call setup, the proximity lock is held unless a headset is
     * plugged, the speaker is on or a hardware keyboard is open. In every other state it is
     * released. The isHeld checks keep acquire and release balanced.
     */
    void updateProximitySensorMode(ClientTelePhony.State state) {
        log("updateProximitySensorMode: state = " + state);
        if (proximitySensorModeEnabled())
        {
            synchronized (mProximityWakeLock)
            {
                boolean holdRequestWake = isHeadsetPlugged()
                        || CallLauncher.isSpeakerOn(this) || mIsHardKeyboardOpen;
                if (state == ClientTelePhony.State.OFFHOOK || mBeginningCall) {
                    if (!holdRequestWake) {
                        if (!mProximityWakeLock.isHeld()) {
                            log("updateProximitySensorMode: acquiring...");
                            mProximityWakeLock.acquire();
                        } else {
                            log("updateProximitySensorMode: lock already held.");
                        }
                    } else {
                        if (mProximityWakeLock.isHeld()) {
                            log("updateProximitySensorMode: releasing...");
                            mProximityWakeLock.release();
                        } else {
                            log("updateProximitySensorMode: lock already released.");
                        }
                    }
                } else {
                    if (mProximityWakeLock.isHeld()) {
                        log("updateProximitySensorMode: releasing...");
                        mProximityWakeLock.release();
                    } else {
                        log("updateProximitySensorMode: lock already released.");
                    }
                }
            }
        }
    }

    /**
     * contains prevents duplicate registration, so each listener is called at most once per event.
     */
    public void registerOnProvisionCompleteListener(OnProvisionCompleteListener listener) {
        if (!mProvisionListener.contains(listener)) {
            mProvisionListener.add(listener);
        }
    }

    public void unRegisterOnProvisionCompleteListener(OnProvisionCompleteListener listener)
    {
        mProvisionListener.remove(listener);
    }

    public void registerOnPasswordChangeListener(OnPasswordChangeListener listener)
    {
        if (!mPasswordChangeListener.contains(listener)) {
            mPasswordChangeListener.add(listener);
        }
    }

    public void unRegisterOnPasswordChangeListener(OnPasswordChangeListener listener)
    {
        mPasswordChangeListener.remove(listener);
    }

    public void registerOnRegisterStateChangedListener(OnRegisterStateChangedListener listener) {
        if (!mRegisterSateListenerList.contains(listener)) {
            mRegisterSateListenerList.add(listener);
        }
    }

    /**
     * Removing a listener that was never registered is a no-op.
     */
    public void unRegisterOnRegisterStateChangedListener(OnRegisterStateChangedListener listener) {
        if (mRegisterSateListenerList.contains(listener)) {
            mRegisterSateListenerList.remove(listener);
        }
    }

    /**
     * Many methods consult this instance; null means no call screen is registered.
     */
    void setInCallScreenInstance(ClientInCallScreenVoIP inCallScreen) {
        mInCallScreenVoIP = inCallScreen;
    }

    public void setProgressHandler(Handler progressHandler) {
        this.progressHandler = progressHandler;
    }

    public ClientSettings getSettingResolver() {
        return mSettingResolver;
    }

    /**
     * SLEEP holds no lock, PARTIAL the partial (CPU) lock, FULL the screen wake lock.
     */
    public enum WakeState { SLEEP, PARTIAL, FULL }
    public enum ScreenTimeoutDuration { SHORT, MEDIUM, DEFAULT }

    public interface OnProvisionCompleteListener {
        void OnComplete(ClientManager.ProvisionResponse response);
    }

    public interface OnPasswordChangeListener {
        void OnChange(ClientManager.ChangePasswdResult response);
    }

    /**
     * status comes from CallServiceProxy.getRegisterState and cmd is the register response code.
     */
    public interface OnRegisterStateChangedListener {
        void OnStateChanged(int status, int cmd);
    }

    /**
     * Codes for mLogcatHandler; they are public so other classes can post save and restart
     * requests.
     */
    public static final int MSG_START_LOG_SAVE = 1;
    public static final int MSG_LOGCAT_SAVE  = 2;
    public static final int MSG_LOGCAT_RESTART  = 3;
    private static final int EVENT_WIRED_HEADSET_PLUG = 7;
    private static final int EVENT_UPDATE_INCALL_NOTIFICATION = 9;

    public static final int MMI_INITIATE = 51;
    public static final int MMI_COMPLETE = 52;
    public static final int MMI_CANCEL   = 53;

    /**
     * Kept in plain ArrayLists, so registration and dispatch are expected on the main thread.
     */
    private ArrayList<OnProvisionCompleteListener> mProvisionListener = new ArrayList<OnProvisionCompleteListener> ();
    private ArrayList<OnPasswordChangeListener> mPasswordChangeListener = new ArrayList<OnPasswordChangeListener> ();
    private ArrayList<OnRegisterStateChangedListener> mRegisterSateListenerList = new ArrayList<OnRegisterStateChangedListener>();

    public void updateInCallScreenTouchUi() {
        log("- updateInCallScreenTouchUi ...");
        if (mInCallScreenVoIP != null) {
            mInCallScreenVoIP.requestUpdateTouchUi();
        }
    }

    /**
     * Dispatches on the action of the registered broadcasts; heavier work is posted to mHandler or
     * passed to the service proxy.
     */
    private class PhoneAppBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isAirplanOff = false;
            boolean isSoipNetService = false;
            if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                log("PhoneAppBroadcastReceiver Action android.intent.action.AIRPLANE_MODE");
                // The airplane flag is only computed and logged here.
                isAirplanOff = (Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0) ? false : true;
                log("PhoneAppBroadcastReceiver Action android.intent.action.AIRPLANE_MODE " + isAirplanOff);

            } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
                log("PhoneAppBroadcastReceiver Action android.intent.action.ACTION_SHUTDOWN");

                isSoipNetService = CallServiceProxy.isRegistered();
                if(isSoipNetService)
                {
                }
            } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                log("mReceiver: ACTION_HEADSET_PLUG");
                log("    state: " + intent.getIntExtra("state", 0));
                log("    name: " + intent.getStringExtra("name"));

                // A state extra of 1 means plugged. A missing extra defaults to 0, unplugged. The
                // service is told first, then mHandler updates the speaker and proximity mode on
                // the main thread.
                mIsHeadsetPlugged = (intent.getIntExtra("state", 0) == 1) ? true : false;
                CallServiceProxy.setWiredHeadsetPlugged(mIsHeadsetPlugged);

                mHandler.sendMessage(mHandler.obtainMessage(EVENT_WIRED_HEADSET_PLUG, Integer.valueOf(0)));
            } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
                log("mReceiver: ACTION_BATTERY_LOW");
                notifier.sendBatteryLow();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                log("mReceiver: CONNECTIVITY_ACTION");
                // Converted into message 1012 carrying the Wi-Fi connected flag.
                handleWiFiNetWorkStateChange(context);
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                mHandler.sendEmptyMessage(MSG_SCREEN_ON_ACTION);
            } else if (action.equals(CCPVoIPDefines.ACTION_VOIP_INCOMING)) {
                // The engine's session id is the call id answer and reject are sent with.
                CallServiceProxy.getCommandsInterface().triggerRing(
                        String.valueOf(intent.getIntExtra(CCPVoIPDefines.EXTRA_VOIP_INCOMING_SESSION_ID, -1)), 0,
                        com.priralio.GCAClient.telephony.CallInfo.CallType.CALLTYPE_VOIP,
                        intent.getStringExtra(CCPVoIPDefines.EXTRA_VOIP_INCOMING_CALL_NUMBER));
            } else if (action.equals(CCPVoIPDefines.ACTION_VOIP_INCOMING_CANCELLED)) {
                // The cancelled call is identified by the same session id used when it rang; a
                // missing extra gives the id "-1".
                CallServiceProxy.getCommandsInterface().triggerHangupDisconnect(
                        String.valueOf(intent.getIntExtra(CCPVoIPDefines.EXTRA_VOIP_INCOMING_SESSION_ID, -1)));
            }
        } // onReceive()
    }

    private void startPasswordActivity() {
    }

    /**
     * Debounces Wi-Fi network changes: each change while Wi-Fi is enabled drops the pending
     * message and posts a new one 500 ms later. A burst of changes therefore runs one country
     * lookup, 500 ms after the last.
     */
    private class WifiBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                if(mWifiManager.isWifiEnabled()) {
                    if(mHandler.hasMessages(MSG_WIFI_STATE_CHANGE)) {
                        mHandler.removeMessages(MSG_WIFI_STATE_CHANGE);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_WIFI_STATE_CHANGE, 500);
                }
            }
        }
    }

    /**
     * Reads the Wi-Fi NetworkInfo at the moment of the connectivity broadcast and sends its
     * connected flag as message 1012.
     */
    private void handleWiFiNetWorkStateChange(Context context) {
        ConnectivityManager currentConn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetworkInfo = currentConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        getInstance().sendAppMessage(1012, currentNetworkInfo.isConnected());
    }

    /**
     * Returns false when mHandler's looper is exiting and the message could not be queued.
     */
    boolean sendAppMessage(int message, Object aobject){
        final Message msg = mHandler.obtainMessage(message, aobject);
        return mHandler.sendMessage(msg);
    }

    /**
     * Reacts only to HEADSETHOOK key-down events. A first press goes to
     * CallLauncher.handleHeadsetHook, and if consumed the touch UI is refreshed and the broadcast
     * stops there. Repeat events, from holding the key down, are aborted whenever a call is active
     * so other receivers do not react.
     */
    private class MediaButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            log("MediaButtonBroadcastReceiver.onReceive()...  event = " + event);
            if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                if (event.getRepeatCount() == 0) {
                    log("MediaButtonBroadcastReceiver: HEADSETHOOK down!");

                    final boolean consumed = CallLauncher.handleHeadsetHook(phone);
                    log("==> handleHeadsetHook(): consumed = " + consumed);

                    if (consumed) {
                        if (isShowingVoIPCallScreen()) updateInCallScreenTouchUi();
                        abortBroadcast();
                    }
                } else if (phone.getState() != ClientTelePhony.State.IDLE) {
                    abortBroadcast();
                }
            }
        }
    }

    /**
     * Returns the instance stored by the constructor; fields set in onCreate may still be null if
     * it has not run or returned early.
     */
    public static ClientPhoneApp getInstance() {
        return sMe;
    }

    /**
     * The flag is written as an int, then number, then lookup key; readToParcel must read in
     * exactly this order or the fields come back swapped.
     */
    public static class AddCallItem implements Parcelable {
        private boolean mExist = false;
        private String 	mLookupKey = null;
        private String	mNumber	= null;

        public static final Parcelable.Creator CREATOR = new Creator() {
            public AddCallItem createFromParcel(Parcel aParcel) {
                return new AddCallItem(aParcel);
            }
            public AddCallItem[] newArray(int aSize) {
                return new AddCallItem[aSize];
            }
        };
        public AddCallItem(Parcel aParcel) {
            readToParcel(aParcel);
        }

        public AddCallItem(){}

        public void readToParcel(Parcel aParcel) {
            // 1 restores true; any other int restores false.
            mExist = aParcel.readInt() == 1 ? true : false;
            mNumber = aParcel.readString();
            mLookupKey = aParcel.readString();

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mExist ? 1:0);
            dest.writeString(mNumber);
            dest.writeString(mLookupKey);
        }

        public void setLookupKey(boolean aExist, String aLookupKey) {
            mExist = aExist;
            mLookupKey = aLookupKey;
        }
        public boolean isExistClient() {
            return mExist ;
        }

        public String getLookuuKey() {
            return mLookupKey;
        }

        public void setNumber(String aNumber) {
            mNumber = aNumber;
        }
        public String getNumber() {
            return mNumber;
        }
    }

    /**
     * Shares its simple name with com.priralio.GCAClient.telephony.CallInfo, which is why that
     * type is written fully qualified throughout this file. As a non-static inner class, each
     * instance holds a reference to the app.
     */
    public class CallInfo {
        public String numbers;
        public int callType;
    }
}
