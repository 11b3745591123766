/*
 * Runs the full-screen in-call activity for VoIP calls. It turns the launching intent into an
 * answer, place-call, hang-up or dialpad action, then keeps the call card, touch controls, dialpad
 * and dialogs in step with the phone object. Phone events arrive as messages on mHandler,
 * registered in onCreate and unregistered in onDestroy, and nearly every event funnels into
 * updateScreen, which only acts while the activity is in the foreground. A disconnect either shows
 * an error dialog whose dismissal triggers cleanup, or schedules a delayed cleanup that sends the
 * task to the background instead of finishing. A nested worker gathers contact details for group
 * calls and copies them into the active connection's group info.
 */
package com.priralio.GCAClient.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.ContactsNewActivity;
import com.priralio.GCAClient.service.GroupCallInfo;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.telephony.ClientCallBase;
import com.priralio.GCAClient.telephony.ClientConnectionBase;
import com.priralio.GCAClient.telephony.ClientTelePhony;
import com.priralio.GCAClient.telephony.ClientTelePhony.State;
import com.priralio.GCAClient.telephony.CallInfo;
import com.priralio.GCAClient.telephony.AsyncResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Also serves as click listener for menu items and as touch listener for the touch-lock overlay
 * and icon. finish() is overridden, so the instance survives between calls and only its task moves
 * to the back.
 */
public class ClientInCallScreenVoIP extends Activity implements
        View.OnClickListener, View.OnTouchListener {
    /**
     * Callback pair through which ContactsLookupWorker hands results back on its handler's thread.
     * OnComplete carries per-number group info and OnLookupComplete carries lookup-key items.
     */
    public interface GroupCallerInfoCompleteListener {
        public void OnComplete(List<GroupCallInfo> list);
        public void OnLookupComplete(List<GroupCallInfo.LookupKeyItem> list);
    }

    private static final String LOG_TAG = ClientInCallScreenVoIP.class.getSimpleName();
	private static final boolean DBG = false;
	private static final boolean VDBG = false;
    
    public static final String ACTION_UNDEFINED = "com.android.phone.InCallScreen.UNDEFINED";
    public static final String ACTION_CALL_END = "android.intent.action.CALL_END";
    public static final String ACTION_SHOW_ACTIVATION = "com.android.phone.InCallScreen.SHOW_ACTIVATION";

    public static final String EXTRA_OTA_CALL = "android.phone.extra.OTA_CALL";
    public static final String OTA_NUMBER = "*228";
    private static final int MENU_DISMISS_DELAY = 1000;
    private static final int PROVIDER_OVERLAY_TIMEOUT = 5000;

    /**
     * Message codes for mHandler. Each must differ from all the others, since handleMessage
     * switches on msg.what alone; that includes POST_ON_DIAL_CHARS and WILD_PROMPT_CHAR_ENTERED
     * declared further down.
     */
    private static final int PHONE_STATE_CHANGED = 101;
    private static final int PHONE_DISCONNECT = 102;
    private static final int EVENT_HEADSET_PLUG_STATE_CHANGED = 103;
    private static final int DELAYED_CLEANUP_AFTER_DISCONNECT = 108;
    private static final int SUPP_SERVICE_FAILED = 110;
    private static final int DISMISS_MENU = 111;
    private static final int ALLOW_SCREEN_ON = 112;
    private static final int TOUCH_LOCK_TIMER = 113;
    private static final int REQUEST_UPDATE_BLUETOOTH_INDICATION = 114;
    private static final int PHONE_CDMA_CALL_WAITING = 115;
    private static final int THREEWAY_CALLERINFO_DISPLAY_DONE = 116;
    private static final int EVENT_HIDE_PROVIDER_OVERLAY = 121;
    private static final int EVENT_PAUSE_DIALOG_COMPLETE = 120;
    private static final int PAUSE_PROMPT_DIALOG_TIMEOUT = 2000;
    private static final int REQUEST_UPDATE_TOUCH_UI = 122;

    /**
     * Wait between a disconnect and delayedCleanupAfterDisconnect. onDisconnect uses the short
     * value, so the call-ended state stays visible for 3000 ms unless another disconnect restarts
     * the wait.
     */
    private static final int CALL_ENDED_LONG_DELAY = 3000; // msec
    private static final int CALL_ENDED_SHORT_DELAY = 3000; // msec
    private static final int THREEWAY_CALLERINFO_DISPLAY_TIME = 3000; // msec
    private static final int POST_ON_DIAL_CHARS = 104;
    private static final int WILD_PROMPT_CHAR_ENTERED = 105;
    static final String SHOW_DIALPAD_EXTRA = "com.android.phone.ShowDialpad";

    private static final int MENU_CHANGE_CALL_LINE = 0;

    static final String EXTRA_GATEWAY_PROVIDER_PACKAGE = "com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE";
    static final String EXTRA_GATEWAY_URI = "com.android.phone.extra.GATEWAY_URI";

    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";

    /**
     * How long the open dialpad may sit untouched before the touch-lock timer fires.
     * resetTouchLockTimer restarts this 6000 ms countdown on each user interaction.
     */
    private static final int TOUCH_LOCK_DELAY_DEFAULT = 6000;
    
    
    /**
     * Static, so the caller info set through setClientCallerInfo is shared by every instance of
     * this screen and survives recreation. internalResolveIntent clears it for each new outgoing
     * ACTION_CALL.
     */
    private static CallerInfo mClientCallerInfo;

    /**
     * Screen mode; it gates DTMF, the touch controls and updateScreen. It is set only through
     * setInCallScreenMode, so the panel and dialpad visibility are refreshed along with it.
     */
    private enum InCallScreenMode {
        NORMAL, MANAGE_CONFERENCE, CALL_ENDED, OTA_NORMAL, OTA_ENDED, UNDEFINED
    }

    private enum InCallInitStatus {
        SUCCESS, POWER_OFF, EMERGENCY_ONLY, PHONE_NOT_IN_USE, NO_PHONE_NUMBER_SUPPLIED, DIALED_MMI, CALL_FAILED
    }

    /**
     * Starts UNDEFINED; onResume moves it to NORMAL unless one of the OTA modes is set.
     */
    private InCallScreenMode mInCallScreenMode = InCallScreenMode.UNDEFINED;
    private boolean mProviderOverlayVisible = false;
    private Uri mProviderGatewayUri;
    private Drawable mProviderIcon;
    private String mProviderAddress;
    private CharSequence mProviderLabel;

    /**
     * Guards registerForPhoneStates so the handler is registered with the phone only once;
     * unregisterForPhoneStates resets it.
     */
    private boolean mRegisteredForPhoneStates;

    private ClientTelePhony mPhone;
    private AlertDialog mGenericErrorDialog;
    private AlertDialog mSuppServiceFailureDialog;
    private Dialog mMmiStartedDialog;

    private AlertDialog mMissingVoicemailDialog;

    private ClientVoIPCallCard mVoIPCallCard;
    private ViewGroup mMainFrame;
    private ViewGroup mInVoIPCallPanel;

    private ClientCallBase mForegroundCall;
    private ClientCallBase mBackgroundCall;
    private ClientCallBase mRingingCall;

    private InCallMenuController mInCallMenu;
    private InCallControlState mInCallControlState;

    private ClientInCallTouchUiVoIP mInCallTouchUi;

    private DialerController mDialer;

    private FrameLayout mScreenView;

    private ClientDTMFTwelveKeyDialerView mDialerView;

    /**
     * Result of resolving the launching intent. onResume shows its error once through
     * handleStartupError and then resets it to SUCCESS.
     */
    private InCallInitStatus mInCallInitialStatus;
    private boolean mIsDestroyed = false;
    private boolean mIsForegroundActivity = false;

    private AudioManager mAudioManager;
    private View mTouchLockOverlay;
    private View mTouchLockIcon;
    private Animation mTouchLockFadeIn;

    /**
     * Uptime of the last finger-up on the touch-lock icon, compared in onTouch to detect a double
     * tap.
     */
    private long mTouchLockLastTouchTime;
    /**
     * Set in onCreate to the opposite of the app's proximity-sensor mode. When false,
     * enableTouchLock, resetTouchLockTimer and initTouchLock do nothing.
     */
    private boolean mUseTouchLockOverlay;

    private boolean mShowCallLogAfterDisconnect;

    /**
     * Number of the call that just ended, or the comma-joined numbers of a group call.
     * okToShowInCallEndTouchUi fills it, and the end-screen message and chat buttons pass it to
     * CallLauncher.launchContact.
     */
    private String mDisconnecttingCallNumber = "";

    private AlertDialog mErrorDialog;
    
    private AlertDialog mCallLostDialog;
    private AlertDialog mPausePromptDialog;
    private boolean mPauseInProgress = false;
    private AlertDialog mWaitPromptDialog;
    private AlertDialog mWildPromptDialog;
    private AlertDialog mAudioVideoSourceDialog;
    private EditText mWildPromptText;
    private String mPostDialStrAfterPause;

    static final int PHONE_ENHANCED_VP_ON = 51;
    static final int PHONE_ENHANCED_VP_OFF = 52;
    private boolean mNeedShowCallLostDialog;

    static final String PHONE_UI_EVENT_ENTER = "enter";
    static final String PHONE_UI_EVENT_EXIT = "exit";
    static final String PHONE_UI_EVENT_BUTTON_CLICK = "button_click";
    static final boolean ENABLE_PHONE_UI_EVENT_LOGGING = false;
    /**
     * Column positions into PHONES_PROJECTION; each index must match the position of its column
     * name in the array below.
     */
    static final int COLUMN_INDEX_ID = 0;
    static final int COLUMN_INDEX_NAME = 1;
    static final int COLUMN_INDEX_TYPE = 2;
    static final int COLUMN_INDEX_LABEL = 3;
    static final int COLUMN_INDEX_NUMBER = 4;
    static final int COLUMN_INDEX_LOOKUP_KEY = 5;
    static final String[] PHONES_PROJECTION = new String[] {
            "_id", // 0
            "display_name", // 1
            "type", // 2
            "label", // 3
            "number", // 4
            "lookup", // 5
    };

    /**
     * Starts at -1. initInCallScreen sets it from the intent's "callType" extra (default 0), and
     * each updateScreen sets it from CallLauncher.getCallType.
     */
    private int mCurrentCallType = -1;

    private ContactsLookupWorker mGropInfoWorker;
    /**
     * Replaced wholesale by mGroupCompleteListener.OnLookupComplete. It is cleared first, so a
     * null or empty result leaves it empty.
     */
    private ArrayList<GroupCallInfo.LookupKeyItem> mLookupList = new ArrayList<GroupCallInfo.LookupKeyItem>();

    public enum AUDIO_PATH {
        PATH_SPEAK, PATH_WIRED_HEADSET, PATH_BT_HEADSET, PATH_NONE
    };
    
    /**
     * Static, so a pending dialog request outlives this instance. setNeedShowOEMCallDialog stores
     * the intent, onResume reopens the dialog from it while any call is live, and only the OK
     * button or a new ACTION_CALL clears both fields.
     */
    private static Intent sOemCallDialogIntent = null;
    private static Dialog sOemCallDialog = null;

    /**
     * Runs on the main thread; phone events, broadcast relays and the activity's own delayed
     * timers all arrive here. Messages after onDestroy are dropped because the views and dialer
     * they would touch have been released.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mIsDestroyed) {
                log(DBG ,"Handler: ignoring message " + msg + "; we're destroyed!");
                return;
            }
            if (!mIsForegroundActivity) {
                log(DBG ,"Handler: handling message " + msg + " while not in foreground");
            }
            ClientPhoneApp app = ClientPhoneApp.getInstance();
            switch (msg.what) {
                case PHONE_STATE_CHANGED:
                    onPhoneStateChanged((AsyncResult) msg.obj);
                    break;
                case PHONE_DISCONNECT:
                    onDisconnect((AsyncResult) msg.obj);
                    break;

                case EVENT_HIDE_PROVIDER_OVERLAY:
                    mProviderOverlayVisible = false;
                    updateProviderOverlay();
                    break;
                // arg1 carries the broadcast's "state" extra, where 1 means a headset was plugged
                // in. Plugging in turns the speaker off and restarts the touch-lock countdown if
                // the dialpad is up; any other value goes to setHeadsetSpeakerOff. Both branches
                // are skipped while Bluetooth audio is reported connected, but the screen is
                // redrawn either way.
                case EVENT_HEADSET_PLUG_STATE_CHANGED:
                    if (!isBluetoothAudioConnected()) {
                        if (msg.arg1 != 1) {
                            CallLauncher.setHeadsetSpeakerOff(ClientInCallScreenVoIP.this);
                        } else {
                            CallLauncher.setSpeaker(ClientInCallScreenVoIP.this, false, false);
                            if (mDialer.isOpened() && !isTouchLocked()) {
                                resetTouchLockTimer();
                            }
                        }
                    }
                    updateScreen();
                    break;
                case SUPP_SERVICE_FAILED:
                    onSuppServiceFailed((AsyncResult) msg.obj);
                    break;
                case POST_ON_DIAL_CHARS:
                    handlePostOnDialChars((AsyncResult) msg.obj, (char) msg.arg1);
                    break;
                case EVENT_PAUSE_DIALOG_COMPLETE:
                    if (mPausePromptDialog != null) {
                        log(DBG ,"- DISMISSING mPausePromptDialog.");
                        mPausePromptDialog.dismiss();
                        mPausePromptDialog = null;
                    }
                    break;
                case DISMISS_MENU:
                    dismissMenu(true); // dismissImmediate = true
                    break;
                case DELAYED_CLEANUP_AFTER_DISCONNECT:
                    delayedCleanupAfterDisconnect();
                    break;
                case ALLOW_SCREEN_ON:
                    log(DBG ,"ALLOW_SCREEN_ON message...");
                    app.preventScreenOn(false);
                    break;
                case TOUCH_LOCK_TIMER:
                    log(DBG ,"TOUCH_LOCK_TIMER...");
                    touchLockTimerExpired();
                    break;
                case REQUEST_UPDATE_TOUCH_UI:
                    updateInCallTouchUi();
                    break;
                case REQUEST_UPDATE_BLUETOOTH_INDICATION:
                    log(DBG ,"REQUEST_UPDATE_BLUETOOTH_INDICATION...");
                    updateScreen();
                    break;
                // Only redraws when the ringing call has a connection, so a waiting event that
                // arrives after the call went away changes nothing.
                case PHONE_CDMA_CALL_WAITING:
                    log(DBG , "Received PHONE_CDMA_CALL_WAITING event ...");
                    if (mRingingCall.getLatestConnection() != null) {
                        updateScreen();
                        app.updateWakeState();
                    }
                    break;
            }
        }
    };
    
    /**
     * Merges contact lookup results into the active group call. A result updates an entry's name
     * and sub info only when its mCallNumber is already a key in the connection's group info map;
     * other results are dropped. Nothing changes when there is no active group call or either
     * collection is empty.
     */
    private GroupCallerInfoCompleteListener mGroupCompleteListener = new GroupCallerInfoCompleteListener() {
        @Override
        public void OnComplete(List<GroupCallInfo> results) {
            log(DBG ,"ContactsLookupWorker - OnComplete"); 
            ClientConnectionBase activeConn = CallLauncher.getActiveConnection(mPhone);
            if ( activeConn != null && activeConn.isGroupCall() &&
                 results != null && results.size() > 0 && 
                 activeConn.getGroupCallInfo() != null && activeConn.getGroupCallInfo().size() > 0 ) {
                
                for(int i = 0; i < results.size(); ++i) {
                    GroupCallInfo src = results.get(i);
                    if (activeConn.getGroupCallInfo().containsKey(src.mCallNumber) ) {
                        GroupCallInfo tgt = activeConn.getGroupCallInfo().get(src.mCallNumber);
                        tgt.mName = src.mName;
                        tgt.mSubInfo = src.mSubInfo;
                    }
                }
            }
        }
        
        @Override
        public void OnLookupComplete(List<GroupCallInfo.LookupKeyItem> results){
            log(DBG ,"ContactsLookupWorker - OnLookupComplete");
            
            mLookupList.clear();
            if( results!=null && results.size()>0 ){
                mLookupList.addAll(results);
            }
            
        }

    };

    /**
     * Registered in onResume and unregistered in onPause, so headset and credit broadcasts reach
     * the screen only while it is in the foreground. Headset events are relayed through mHandler
     * rather than handled inline.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                Message msg = Message.obtain(mHandler, EVENT_HEADSET_PLUG_STATE_CHANGED,
                        intent.getIntExtra("state", 0), 0);
                mHandler.sendMessage(msg);
            } else if (action.equals("com.priralio.GCAClient.intent.action.CREDIT_INFO")) {
                // A missing "useCredit" extra reads as -1, so any value above -1, including 0, is
                // shown as the used credit. Otherwise the card works out the expected credit from
                // the foreground call.
                float credit = intent.getFloatExtra("useCredit", -1);
                if (credit > -1)
                    mVoIPCallCard.setTrueUseCredit(true, credit);
                else
                    mVoIPCallCard.getExpectancyCredit(mForegroundCall);
            }
        }
    };

    /**
     * The order here matters. setPhone must run before initInCallScreen, whose InCallControlState
     * takes mPhone. requestWindowFeature must come before setContentView. mDialer must exist
     * before internalResolveIntent, because the call and main actions close or open it.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        log(DBG ,"onCreate()...  this = " + this);
        CallScreenHelper.preCreate();
        super.onCreate(icicle);
        ClientPhoneApp app = ClientPhoneApp.getInstance();
        app.setInCallScreenInstance(this);
        int flags = 0;
        // While a call is off-hook the keyguard is also dismissed; otherwise the screen is only
        // shown above the lock screen, for example over a ringing call.
        if (app.getPhoneState() == State.OFFHOOK){
            flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        }else{
            flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        }
        getWindow().addFlags(flags);
        setPhone(app.phone);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        SettingUtil.applyLocale(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.incall_screen_voip);
        initInCallScreen(getIntent());

        SlidingDrawer dialerDrawer = null;
        if (isTouchUiEnabled()) {

            mDialerView = (ClientDTMFTwelveKeyDialerView) findViewById(R.id.non_drawer_dtmf_dialer);
            log(DBG , "- Full touch device!  Found dialerView: " + mDialerView);
        } else {
            mDialerView = (ClientDTMFTwelveKeyDialerView) findViewById(R.id.dtmf_dialer);
            log(DBG , "- Using SlidingDrawer-based dialpad.  Found dialerView: " + mDialerView);
            dialerDrawer = (SlidingDrawer) findViewById(R.id.dialer_container);
            log(DBG , "  ...and the SlidingDrawer: " + dialerDrawer);
        }
        if (mDialerView == null) {
            log(DBG , "onCreate: couldn't find dialerView" + new IllegalStateException());
        }
        mDialer = new DialerController(this, mDialerView, dialerDrawer);
        registerForPhoneStates();
        
        // Only a first launch resolves the intent. A recreated activity (non-null icicle) skips
        // it, so a call-placing intent is not acted on a second time.
        if (icicle == null) {
            log(DBG ,"onCreate(): this is our very first launch, checking intent...");
            
            mInCallInitialStatus = internalResolveIntent(getIntent());
            
            log(DBG ,"onCreate(): mInCallInitialStatus = " + mInCallInitialStatus);
            if (mInCallInitialStatus != InCallInitStatus.SUCCESS) {
                log(DBG ,"onCreate: status " + mInCallInitialStatus + " from internalResolveIntent()");
            }
        } else {
            mInCallInitialStatus = InCallInitStatus.SUCCESS;
        }
        mUseTouchLockOverlay = !app.proximitySensorModeEnabled();
        // The worker reports back through mGroupCompleteListener; updateScreen starts it on each
        // update while the active connection is a group call.
        mGropInfoWorker = new ContactsLookupWorker(this, mGroupCompleteListener);
        
        CallScreenHelper.postCreate();
        log(DBG ,"onCreate(): exit");
        
        ClientPhoneApp.getGaTracker().set(Fields.SCREEN_NAME, LOG_TAG);
    }

    @Override
    protected void onStart() {
        super.onStart();
        log(true, "onStart()...");
        // Sends one screen-view hit, for the screen name set in onCreate, each time the activity
        // starts.
        ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().build());
        MapBuilder builder = new MapBuilder();
        MapBuilder.createAppView().setAll(builder.build());
    }

    /**
     * Binds the call panel, call card and touch UI, gives the card and touch UI a back reference
     * to this screen, and builds the control-state helper. It runs from onCreate after
     * setContentView, so the views exist.
     */
    private void initInCallScreen(Intent intent) {
        log(DBG ,"initInCallScreen()...");

        mCurrentCallType = intent.getIntExtra("callType", 0);
        int flags = 0;

        // Keeps accidental face contact from registering as touches during a call.
        flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        getWindow().addFlags(flags);

        mMainFrame = (ViewGroup) findViewById(R.id.mainFrame);
        mInVoIPCallPanel = (ViewGroup) findViewById(R.id.inCallPanel);
        mInVoIPCallPanel.setVisibility(View.VISIBLE);

        mVoIPCallCard = (ClientVoIPCallCard) findViewById(R.id.callCard);
        log(DBG , "  - mCallCard = " + mVoIPCallCard);
        mVoIPCallCard.setInCallScreenInstance(this);

        initInCallTouchUi();

        mInCallControlState = new InCallControlState(this, mPhone);
    }

    private void initInCallTouchUi() {
        log(DBG , "initInCallTouchUi()...");
        mInCallTouchUi = (ClientInCallTouchUiVoIP) findViewById(R.id.inCallTouchUi);
        mInCallTouchUi.setInCallScreenInstance(this);
    }

    private void initOtaState() {

    }

    /**
     * Handles touches on the touch-lock overlay and its icon, but only while the lock is shown. A
     * finger-down on the icon unlocks if it comes within the double-tap timeout of the previous
     * finger-up. With the last up at 1000 ms and a 300 ms timeout, a down at 1200 unlocks and one
     * at 1400 does not. All touches on either view are consumed while locked.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        log(DBG , "onTouch(View " + v + ")...");
        if ((v == mTouchLockIcon) || (v == mTouchLockOverlay)) {
            if (isTouchLocked()) {
                if (v == mTouchLockIcon) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        long timeNow = SystemClock.uptimeMillis();
                        log(DBG , "- touch lock icon: handling a DOWN event, t = " + timeNow);
                        if (timeNow < mTouchLockLastTouchTime + ViewConfiguration.getDoubleTapTimeout()) {
                            log(DBG , "==> touch lock icon: DOUBLE-TAP!");
                            enableTouchLock(false);
                            resetTouchLockTimer();
                            ClientPhoneApp.getInstance().pokeUserActivity();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Only the finger-up time is stored, so the double-tap window is measured
                        // from the end of the first tap.
                        mTouchLockLastTouchTime = SystemClock.uptimeMillis();
                    }
                    return true; 
                } else {
                    // Touch on the overlay itself: consume it so it doesn't reach the views below.
                    return true;
                }
            }
        } else {
            log(DBG , "onTouch: event from unexpected View: " + v);
        }
        return false;
    }

    /**
     * DPAD keys are swallowed while the dialpad is open and touch-locked, so the locked screen
     * can't be driven through the keypad. All other keys go to the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean handled = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            if (mDialer.isOpened() && isTouchLocked()) {
                log(DBG , "- ignoring DPAD event while touch-locked...");
                handled = true;
            }
                break;
        }
        if (!handled) {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * The dialer gets the key-up first, which ends a DTMF key it began in onKeyDown. The call
     * key's up event is consumed because handleCallKey already acted on its down event.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((mDialer != null) && mDialer.onDialerKeyUp(event)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_CALL) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Call, volume, camera and mute keys are always consumed here; menu is consumed only when it
     * lifts the touch lock. Any other key, on its first press only (repeat count 0), is offered to
     * the dialer as a DTMF digit. If the dialer does not take it, the key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {            
            case KeyEvent.KEYCODE_CALL:
                boolean handledHere = handleCallKey();
                if (!handledHere) {
                    log(DBG , "InCallScreen should always handle KEYCODE_CALL in onKeyDown");
                }
                handled = true;
                break;        
            case KeyEvent.KEYCODE_VOLUME_UP:
                updateVolumeEvent(false);
                handled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                updateVolumeEvent(true);
                handled = true;
                break;
            case KeyEvent.KEYCODE_CAMERA:
                handled = true;
                break;
            case KeyEvent.KEYCODE_MENU:
                if (mDialer.isOpened() && isTouchLocked()) {
                    log(DBG , "- allowing MENU to dismiss touch lock overlay...");
                    enableTouchLock(false);
                    resetTouchLockTimer();
                    handled = true;
                }
                break;
            case KeyEvent.KEYCODE_MUTE:
                CallLauncher.setMuted(mPhone, !CallLauncher.isMuted(mPhone, CallInfo.CallType.CALLTYPE_VOIP));
                handled = true;
                break;
        }
        if (!handled) {
            if (event.getRepeatCount() == 0) {
                handled = handleDialerKeyDown(keyCode, event);
            }
            if (!handled) {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    /**
     * Steps the ring stream while ringing and the voice-call stream otherwise, one step per press,
     * clamped to 0..max; while ringing it never goes below 1. Example: voice volume 5 of 7 going
     * up becomes 6; ring volume 1 going down becomes 0 and is raised back to 1. The new level is
     * also pushed to the phone object. Nothing happens while idle.
     */
    private void updateVolumeEvent(boolean down) {
        if (mPhone.getState() != State.IDLE) {
            boolean ring = (mPhone.getState() == State.RINGING);
            int stream = (ring) ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL;
            int volume = mAudioManager.getStreamVolume(stream);
            int maxVolume = mAudioManager.getStreamMaxVolume(stream);
            int val = maxVolume;
            if (down) {
                val = (volume > 1) ? (volume -1) : 0;
            } else {
                val = (volume < maxVolume) ? (volume + 1) : maxVolume;
            }
            val = (ring && val == 0) ? 1 : val;
            mAudioManager.setStreamVolume(stream, val, AudioManager.FLAG_SHOW_UI);
            mPhone.setVolume(val);
        }
    }

    /**
     * DTMF digits reach the dialer only when okToDialDTMFTones allows; otherwise the key is left
     * unhandled for the default handling.
     */
    private boolean handleDialerKeyDown(int keyCode, KeyEvent event) {
        log(DBG , "handleDialerKeyDown: keyCode " + keyCode + ", event " + event + "...");
        if (okToDialDTMFTones()) {
            return mDialer.onDialerKeyDown(event);
        }
        return false;
    }

    /**
     * Picks one action by priority: answer a ringing call first; swap when both an active and a
     * held call exist; unhold when only a held call exists; ignore an active call alone. It always
     * reports the key as handled.
     */
    private boolean handleCallKey() {
        boolean hasRingingCall = !mRingingCall.isIdle();
        boolean hasActiveCall = !mForegroundCall.isIdle();
        boolean hasHoldingCall = !mBackgroundCall.isIdle();
        if (hasRingingCall) {
            log(DBG , "handleCallKey: incoming call is ringing!"
                    + " (PhoneWindowManager should have handled this key.)");
            internalAnswerCall();
        } else if (hasActiveCall && hasHoldingCall) {
            log(DBG , "handleCallKey: both lines in use ==> swap calls.");
            internalSwapCalls();
        } else if (hasHoldingCall) {
            log(DBG , "handleCallKey: call on hold ==> unhold.");            
            CallLauncher.swapCalls(mPhone);
        } else {
            log(DBG , "handleCallKey: call in foregound ==> ignoring.");
        }
        return true;
    }

    /**
     * Runs after the post-disconnect delay or when an error dialog closes. Disconnected calls are
     * cleared first, so the state check sees only live calls. The session ends, by moving the task
     * back, only when the phone is idle and this screen is in the foreground; otherwise the screen
     * stays as it is.
     */
    private void delayedCleanupAfterDisconnect() {
        log(DBG , "delayedCleanupAfterDisconnect()...  Phone state = " + mPhone.getState());
        mPhone.clearDisconnected(); // Clear out the Call objects for calls that
                                    // just got disconnected.
        if (!phoneIsInUse()) {
            log(DBG , "- delayedCleanupAfterDisconnect: phone is idle...");
            if (mIsForegroundActivity) {
                log(DBG , "- delayedCleanupAfterDisconnect: finishing InCallScreen...");
                ClientConnectionBase conn = mPhone.getForegroundCall().getLatestConnection();
                if (conn != null && !isPhoneStateRestricted() && !conn.isIncoming()) {
                    log(DBG , "- Show Call Log after disconnect...");
                }

                endInCallScreenSession();
            }
        } else {
            log(DBG , "- delayedCleanupAfterDisconnect: staying on the InCallScreen...");
        }
    }

    /**
     * Startup-error path: closes the generic error dialog, then ends the session even though no
     * call was set up.
     */
    private void bailOutAfterErrorDialog() {
        if (mGenericErrorDialog != null) {
            log(DBG ,"bailOutAfterErrorDialog: DISMISSING mGenericErrorDialog.");
            mGenericErrorDialog.dismiss();
            mGenericErrorDialog = null;
        }
        log(DBG ,"bailOutAfterErrorDialog(): end InCallScreen session...");
        endInCallScreenSession();
    }

    /**
     * Each resume re-registers the receiver, restarts the dialer session, shows any pending
     * startup error once and syncs with the phone. If no call of any kind is live, finish() sends
     * the task to the back; otherwise a pending custom dialog is reopened.
     */
    @Override
    protected void onResume() {
        log(DBG ,"onResume()...");
        super.onResume();
        mIsForegroundActivity = true;
        CallServiceProxy.setInCallScreenActivity(this);
        CallNotificationManager.getInstance().cancelVoIPNotification();
        ClientPhoneApp app = ClientPhoneApp.getInstance();
        app.setIsForegroundInCallScreen(true);
        app.setIgnoreTouchUserActivity(true);

        CallNotificationManager.getInstance().getStatusBarMgr().enableExpandedView(false);
        
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("com.priralio.GCAClient.intent.action.CREDIT_INFO");
     
        registerReceiver(mReceiver, filter);
        mDialer.startDialerSession();
        log(DBG , "- onResume: initial status = " + mInCallInitialStatus);
        if (mInCallInitialStatus != InCallInitStatus.SUCCESS) {
            // Something went wrong while initializing the in-call UI.
            log(DBG , "- onResume: failure during startup: " + mInCallInitialStatus);
            handleStartupError(mInCallInitialStatus);

            // Reset so that the next onResume() won't re-display the error dialog.
            mInCallInitialStatus = InCallInitStatus.SUCCESS;
        }
        // Volume keys adjust the voice-call stream while this screen has focus; onKeyDown also
        // handles them itself.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        takeKeyEvents(true);
        if (mInCallScreenMode != InCallScreenMode.OTA_NORMAL
                && mInCallScreenMode != InCallScreenMode.OTA_ENDED) {
            setInCallScreenMode(InCallScreenMode.NORMAL);
        }
        mPhone.clearDisconnected();
        final InCallInitStatus status = syncWithPhoneState();
        if (status != InCallInitStatus.SUCCESS) {
            log(DBG , "- syncWithPhoneState failed! status = " + status);
        } 
        // When ringing, the screen-on permission is granted through a queued message, so it
        // happens after the resume finishes. removeMessages first keeps only one such message
        // pending.
        if (mPhone.getState() == State.RINGING) {
            log(DBG , "- posting ALLOW_SCREEN_ON message...");
            mHandler.removeMessages(ALLOW_SCREEN_ON);
            mHandler.sendEmptyMessage(ALLOW_SCREEN_ON);
        } else {
            app.preventScreenOn(false);
        }
        app.updateWakeState();
        // The lock always starts off after a resume; the countdown restarts only when the dialpad
        // is showing.
        enableTouchLock(false);
        if (mDialer.isOpened()) {
            resetTouchLockTimer();
        }
        // The stored mute state is restored once, then the flag is cleared so later resumes don't
        // apply it again.
        if (app.getRestoreMuteOnInCallResume()) {
            CallLauncher.muteOnResume(mPhone, CallInfo.CallType.CALLTYPE_VOIP);
            app.setRestoreMuteOnInCallResume(false);
        }
        
        CallScreenHelper.registerWindow(getWindow(), ClientInCallScreenVoIP.class.getName());
        log(DBG , "onResume() done.");
        if (mForegroundCall.isIdle() && mBackgroundCall.isIdle() && mRingingCall.isIdle()) {
            finish();
        }
        else {
            
            if (sOemCallDialogIntent != null) {
                showReceiveOEMCallDialog(sOemCallDialogIntent);
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with the intent's "title" and "message" extras, first closing
     * any such dialog already showing. The intent stays in the static field until OK is pressed,
     * so onResume can show the dialog again if the screen goes away before then.
     */
    public void showReceiveOEMCallDialog(Intent intent) {
        
        if ( sOemCallDialog != null && sOemCallDialog.isShowing() ) {
            sOemCallDialog.dismiss();
            sOemCallDialog = null;
        }
        
        sOemCallDialogIntent = intent;
        
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setTitle(title); 
        builder.setMessage(message);
        builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    sOemCallDialogIntent = null;
                    sOemCallDialog = null;
                    dialog.dismiss();
                }
            });
        sOemCallDialog = builder.create();
        sOemCallDialog.setCancelable(false);
        sOemCallDialog.show();
        
    }
    
    /**
     * Closes every instance dialog this screen tracks and nulls its field. Closing mErrorDialog
     * this way also fires its dismiss listener, which runs delayedCleanupAfterDisconnect. The
     * static custom dialog is not touched.
     */
    private void dismissAllDialogs() {
        log(DBG ,"dismissAllDialogs()...");
        if (mMissingVoicemailDialog != null) {
            log(DBG ,"- DISMISSING mMissingVoicemailDialog.");
            mMissingVoicemailDialog.dismiss();
            mMissingVoicemailDialog = null;
        }
        if (mMmiStartedDialog != null) {
            log(DBG ,"- DISMISSING mMmiStartedDialog.");
            mMmiStartedDialog.dismiss();
            mMmiStartedDialog = null;
        }
        if (mGenericErrorDialog != null) {
            log(DBG ,"- DISMISSING mGenericErrorDialog.");
            mGenericErrorDialog.dismiss();
            mGenericErrorDialog = null;
        }
        if (mSuppServiceFailureDialog != null) {
            log(DBG ,"- DISMISSING mSuppServiceFailureDialog.");
            mSuppServiceFailureDialog.dismiss();
            mSuppServiceFailureDialog = null;
        }
        if (mWaitPromptDialog != null) {
            log(DBG ,"- DISMISSING mWaitPromptDialog.");
            mWaitPromptDialog.dismiss();
            mWaitPromptDialog = null;
        }
        if (mWildPromptDialog != null) {
            log(DBG ,"- DISMISSING mWildPromptDialog.");
            mWildPromptDialog.dismiss();
            mWildPromptDialog = null;
        }
         if (mCallLostDialog != null) {
             log(DBG ,"- DISMISSING mCallLostDialog.");
             mCallLostDialog.dismiss();
             mCallLostDialog = null;
         }
         
         if (mPausePromptDialog != null) {
             log(DBG ,"- DISMISSING mPausePromptDialog.");
             mPausePromptDialog.dismiss();
             mPausePromptDialog = null;
         }
         if (mErrorDialog != null) {
             log(DBG ,"- DISMISSING mClientErrorDialog.");
             mErrorDialog.dismiss();
             mErrorDialog = null;
         }
         if(mAudioVideoSourceDialog != null){
             log(DBG ,"- DISMISSING mAudioVideoSourceDialog.");
             mAudioVideoSourceDialog.dismiss();
             mAudioVideoSourceDialog = null;
         }
         if (mSimpleReplyDialog != null) {
             log(DBG ,"- DISMISSING mSimpleReplyDialog.");
             mSimpleReplyDialog.dismiss();
             mSimpleReplyDialog = null;
         }
    }

    /**
     * Ends the visible session without destroying the activity: the task goes to the back and the
     * mode becomes UNDEFINED. The call service is unbound only when isRootActivity finds no
     * running task whose base activity is the dialtacts activity.
     */
    public void endInCallScreenSession() {
        log(DBG ,"endInCallScreenSession()...");
        moveTaskToBack(true);
        setInCallScreenMode(InCallScreenMode.UNDEFINED);
        if(isRootActivity()) {
            CallServiceProxy.unbindCcpService();
        }
    }

    /**
     * super.finish() is never called. Every finish() here, including those in onResume and the
     * end-screen buttons, just moves the task back and keeps this instance alive.
     */
    @Override
    public void finish() {
        log(DBG ,"finish()...");
        // The screen is only moved to the background, never actually finished.
        moveTaskToBack(true);
    }

    /**
     * The call card's timer stops whenever the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        log(DBG ,"onStop()...");
        super.onStop();
        stopTimer();

        State state = mPhone.getState();
        log(DBG , "onStop: state = " + state);

        if (state == State.IDLE) {
            ClientPhoneApp.getInstance();
        }
    }

    /**
     * Drops the back references held by the menu, call card, touch UI and dialer, and unregisters
     * from phone events, so nothing left behind calls into this destroyed activity. mIsDestroyed
     * makes mHandler ignore any messages still queued.
     */
    @Override
    protected void onDestroy() {
        log(DBG ,"onDestroy()...");
        super.onDestroy();
        mIsDestroyed = true;
        ClientPhoneApp.getInstance().setIsForegroundInCallScreen(false);
        if (mInCallMenu != null) {
            mInCallMenu.clearInCallScreenReference();
        }
        if (mVoIPCallCard != null) {
            mVoIPCallCard.setInCallScreenInstance(null);
        }
        if (mInCallTouchUi != null) {
            mInCallTouchUi.setInCallScreenInstance(null);
        }
        mDialer.clearInCallScreenReference();
        mDialer = null;
        unregisterForPhoneStates();
        dismissAllDialogs();
        System.gc();
    }

    /**
     * On API level 11 and later the base class is not called, so no view state is saved for a
     * recreated instance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (Build.VERSION.SDK_INT < 11) {
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * Supplies the options-menu panel only on devices without the touch UI. A pending delayed
     * dismiss is cancelled so it can't close the menu being opened. When updateItems reports
     * nothing to show, returning null keeps the panel from appearing.
     */
    @Override
    public View onCreatePanelView(int featureId) {
        log(DBG ,"onCreatePanelView(featureId = " + featureId + ")...");
        if (featureId== Window.FEATURE_OPTIONS_PANEL && !isTouchUiEnabled()) {
            mHandler.removeMessages(DISMISS_MENU);
            if (mInCallMenu == null) {
                log(DBG ,"onCreatePanelView: creating mInCallMenu (first time)...");
                mInCallMenu = new InCallMenuController(this);
                mInCallMenu.initMenu();
            }
            if (mInCallMenu.updateItems(mPhone)) {
                return mInCallMenu.getView();
            }
            return null;
        }
        return null;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        log(DBG ,"onPanelClosed(featureId = " + featureId + ")...");
        super.onPanelClosed(featureId, menu);
    }

    /**
     * While visible, the overlay shows the provider label and address with its icon and schedules
     * its own hiding after PROVIDER_OVERLAY_TIMEOUT (5000 ms). The hide message clears the flag
     * and calls back here. Earlier hide messages are removed first, so each call restarts the full
     * 5 seconds.
     */
    private void updateProviderOverlay() {
        log(DBG ,"updateProviderOverlay: " + mProviderOverlayVisible);
        ViewGroup providerOverlay = (ViewGroup) findViewById(R.id.inCallProviderOverlay);
        if (mProviderOverlayVisible) {
            CharSequence text = TextUtils.expandTemplate(getText(R.string.calling_via_template),
                    mProviderLabel, mProviderAddress);
            TextView textView = (TextView) findViewById(R.id.callingVia);
            textView.setCompoundDrawablesWithIntrinsicBounds(mProviderIcon, null, null, null);
            textView.setText(text);
            providerOverlay.setVisibility(View.VISIBLE);
            // clear previously queued messages
            mHandler.removeMessages(EVENT_HIDE_PROVIDER_OVERLAY);
            Message msg = mHandler.obtainMessage(EVENT_HIDE_PROVIDER_OVERLAY);
            mHandler.sendMessageDelayed(msg, PROVIDER_OVERLAY_TIMEOUT);
        } else {
            providerOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Each listed disconnect cause shows an error dialog and stops there, because closing that
     * dialog runs delayedCleanupAfterDisconnect. Any other cause takes the normal path: keep a
     * conference alive if one leg is still active, then either clean up at once or show the
     * call-ended state and clean up after CALL_ENDED_SHORT_DELAY.
     */
    private void onDisconnect(AsyncResult r) {
        ClientConnectionBase conn = (ClientConnectionBase) r.result;
        ClientConnectionBase.DisconnectCause cause = conn.getDisconnectCause();
        log(DBG , "onDisconnect: " + conn + ", cause=" + cause);
        // Immediate bailout happens only for an incoming call that was missed or rejected while no
        // other call keeps the phone busy. A rejected call with another call still live takes the
        // delayed path.
        boolean bailOutImmediately = (cause == ClientConnectionBase.DisconnectCause.INCOMING_MISSED || cause == ClientConnectionBase.DisconnectCause.INCOMING_REJECTED)
                && !phoneIsInUse();
        boolean currentlyIdle = !phoneIsInUse();
        ClientPhoneApp app = ClientPhoneApp.getInstance();
        // Digits typed for the ended call are cleared whatever the cause.
        mDialer.clearDigits();        
        if (cause == ClientConnectionBase.DisconnectCause.CALL_BARRED) 
        { 
            showGenericErrorDialog(R.string.callFailed_cb_enabled, false); 
        } 
        else if (cause == ClientConnectionBase.DisconnectCause.FDN_BLOCKED) 
        { 
            showGenericErrorDialog(R.string.callFailed_fdn_only, false); 
        } 
        else if (cause == ClientConnectionBase.DisconnectCause.CS_RESTRICTED) 
        { 
            showGenericErrorDialog(R.string.callFailed_dsac_restricted, false); 
        }
        else if (cause == ClientConnectionBase.DisconnectCause.CS_RESTRICTED_EMERGENCY) 
        { 
            showGenericErrorDialog(R.string.callFailed_dsac_restricted_emergency, false); 
        } 
        else if (cause == ClientConnectionBase.DisconnectCause.CS_RESTRICTED_NORMAL) 
        { 
            showGenericErrorDialog(R.string.callFailed_dsac_restricted_normal, false); 
        } 
        else if (cause == ClientConnectionBase.DisconnectCause.BUSY) {
        	// Busy passes a null message, so the popup shows only its title.
        	showErrorPopup(getString(R.string.popup_msg_title_voip), null);
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_301) {
            showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_call_no_connection));
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_400) {
            showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_sr400));
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_403) {
            showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_sr403));
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_404) {
            showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_sr404));
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_408) {
            showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_sr408));
         } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_415) {
           showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_sr415)); 
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_480) {
            showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_sr480));
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_484) {
            showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_call_no_connection));
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_486) {
            showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_sr486));
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_487) {
            showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_sr487));
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_5xx) {
            showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_call_no_connection));
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_500) {
            showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_sr500));
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_503) {
            showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_sr503));
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_603) {
            showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_sr603));
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_606) {
            showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_sr606));
        } else if (cause == ClientConnectionBase.DisconnectCause.ZRE_NO_REGISTER) {
             showErrorPopup(getString(R.string.popup_msg_title_voip), getString(R.string.error_no_register)); 
        } else {
        
        // When another connection of the same call, such as another conference leg, is still
        // ACTIVE, the disconnected leg is cleared right away so the screen keeps showing the live
        // call.
        ClientCallBase call = conn.getCall();
        if (call != null) {
            List<ClientConnectionBase> connections = call.getConnections();
            if (connections != null && connections.size() > 1) {
                ClientCallBase.State state;
                for (ClientConnectionBase c : connections) {
                    state = c.getState();
                    if (state == ClientCallBase.State.ACTIVE) {
                        log(DBG , "- Still-active conf call; clearing DISCONNECTED...");
                        app.updateWakeState();
                        mPhone.clearDisconnected(); // This happens
                                                    // synchronously.
                        break;
                    }
                }
            }
        }
        mShowCallLogAfterDisconnect = !conn.isIncoming();
        if (bailOutImmediately) {
            log(DBG , "- onDisconnect: bailOutImmediately...");
            delayedCleanupAfterDisconnect();
        } else {
            log(DBG , "- onDisconnect: delayed bailout...");
            updateScreen();
            // The call-ended mode is entered only when the whole phone is idle and a call object
            // actually reached DISCONNECTED.
            if (currentlyIdle
                    && ((mForegroundCall.getState() == ClientCallBase.State.DISCONNECTED)
                        || (mBackgroundCall.getState() == ClientCallBase.State.DISCONNECTED))) {
                log(DBG , "- onDisconnect: switching to 'Call ended' state...");
                setInCallScreenMode(InCallScreenMode.CALL_ENDED);
            }
            // Post-dial prompts belong to the foreground connection, so they close once that call
            // is idle.
            if (mForegroundCall.isIdle()) {
                log(DBG , "- onDisconnect: cleaning up after FG call disconnect...");
                if (mWaitPromptDialog != null) {
                    log(DBG ,"- DISMISSING mWaitPromptDialog.");
                    mWaitPromptDialog.dismiss();
                    mWaitPromptDialog = null;
                }
                if (mWildPromptDialog != null) {
                    log(DBG ,"- DISMISSING mWildPromptDialog.");
                    mWildPromptDialog.dismiss();
                    mWildPromptDialog = null;
                }
                if (mPausePromptDialog != null) {
                    log(DBG ,"- DISMISSING mPausePromptDialog.");
                    mPausePromptDialog.dismiss();
                    mPausePromptDialog = null;
                }
            }
            if (cause == ClientConnectionBase.DisconnectCause.LOCAL) {
            }
            // Removing before sending means repeated disconnects restart the 3000 ms wait instead
            // of queuing several cleanups.
            mHandler.removeMessages(DELAYED_CLEANUP_AFTER_DISCONNECT);
            mHandler.sendEmptyMessageDelayed(DELAYED_CLEANUP_AFTER_DISCONNECT, CALL_ENDED_SHORT_DELAY);
        }
        mHandler.removeMessages(THREEWAY_CALLERINFO_DISPLAY_DONE);
        }
    }

    /**
     * State changes redraw only while the screen is in the foreground; onResume resyncs through
     * syncWithPhoneState when the screen returns.
     */
    private void onPhoneStateChanged(AsyncResult r) {
        log(DBG ,"onPhoneStateChanged()...");
        if (!mIsForegroundActivity) {
            log(DBG ,"onPhoneStateChanged: Activity not in foreground! Bailing out...");
            return;
        }
        updateScreen();
        ClientPhoneApp.getInstance().updateWakeState();
    }

    /**
     * The AsyncResult carries the connection in result and its post-dial state in userObj. WAIT
     * asks the user to confirm sending the remaining post-dial characters; WILD asks for
     * characters to replace the wild character. Other states and a null connection are ignored.
     */
    private void handlePostOnDialChars(AsyncResult r, char ch) {
        ClientConnectionBase c = (ClientConnectionBase) r.result;
        if (c != null) {
            ClientConnectionBase.PostDialState state = (ClientConnectionBase.PostDialState) r.userObj;
            log(DBG , "handlePostOnDialChar: state = " + state + ", ch = " + ch);
            switch (state) {
                case WAIT:
                    String postDialStr = c.getRemainingPostDialString();
                    showWaitPromptDialog(c, postDialStr);
                    break;
                case WILD:
                    showWildPromptDialog(c);
                    break;
            }
        }
    }

    /**
     * Builds a modal error dialog from a string resource. For startup errors, both OK and cancel
     * end the session through bailOutAfterErrorDialog. For call errors, both run
     * delayedCleanupAfterDisconnect, so the screen leaves only after the user has seen the
     * message.
     */
    private void showGenericErrorDialog(int resid, boolean isStartupError) {
        CharSequence msg = getResources().getText(resid);
        log(DBG ,"showGenericErrorDialog('" + msg + "')...");
        final DialogInterface.OnClickListener clickListener;
        final DialogInterface.OnCancelListener cancelListener;
        if (isStartupError) {
            clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bailOutAfterErrorDialog();
                }
            };
            cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    bailOutAfterErrorDialog();
                }
            };
        } else {
            clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    delayedCleanupAfterDisconnect();
                }
            };
            cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    delayedCleanupAfterDisconnect();
                }
            };
        }
        mGenericErrorDialog = new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(R.string.ok, clickListener).setOnCancelListener(cancelListener)
                .create();
        mGenericErrorDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        mGenericErrorDialog.show();

    }

    /**
     * Maps the failed service to a message, with a generic message for unlisted services. Any
     * failure dialog already open is replaced, so only one shows. Closing it triggers no cleanup.
     */
    void onSuppServiceFailed(AsyncResult r) {
        ClientTelePhony.SuppService service = (ClientTelePhony.SuppService) r.result;
        log(DBG ,"onSuppServiceFailed: " + service);
        int errorMessageResId;
        switch (service) {
            case SWITCH:
                errorMessageResId = R.string.incall_error_supp_service_switch;
                break;
            case SEPARATE:
                errorMessageResId = R.string.incall_error_supp_service_separate;
                break;
            case TRANSFER:
                errorMessageResId = R.string.incall_error_supp_service_transfer;
                break;
            case CONFERENCE:
                errorMessageResId = R.string.incall_error_supp_service_conference;
                break;
            case REJECT:
                errorMessageResId = R.string.incall_error_supp_service_reject;
                break;
            case HANGUP:
                errorMessageResId = R.string.incall_error_supp_service_hangup;
                break;
            default:
                errorMessageResId = R.string.incall_error_supp_service_unknown;
                break;
        }
        if (mSuppServiceFailureDialog != null) {
            log(DBG ,"- DISMISSING mSuppServiceFailureDialog.");
            mSuppServiceFailureDialog.dismiss();
            mSuppServiceFailureDialog = null;
        }
        mSuppServiceFailureDialog = new AlertDialog.Builder(this).setMessage(errorMessageResId)
                .setPositiveButton(R.string.ok, null).setCancelable(true).create();
        mSuppServiceFailureDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        mSuppServiceFailureDialog.show();
    }

    /**
     * Priority order. While ringing, back rejects the call only if the resource flag allows it and
     * is otherwise ignored. An open dialpad is closed and the app's dialpad flag cleared, so
     * updateDialpadVisibility won't reopen it. Manage-conference mode returns to normal. Only
     * otherwise does the default back handling run.
     */
    @Override
    public void onBackPressed() {
        log(DBG ,"onBackPressed()...");        
        if (!mRingingCall.isIdle()) {
            if (getResources().getBoolean(R.bool.allow_back_key_to_reject_incoming_call)) {
                log(DBG ,"BACK key while ringing: reject the call");
                internalHangupRingingCall();
                super.onBackPressed();
            } else {
                log(DBG ,"BACK key while ringing: ignored");
            }
        } else if (mDialer.isOpened()) {
            enableTouchLock(false);            
            ClientPhoneApp.getInstance().setDtmfDialpadeOpened(false);
            mDialer.closeDialer(true);
        } else if (mInCallScreenMode == InCallScreenMode.MANAGE_CONFERENCE) {
            setInCallScreenMode(InCallScreenMode.NORMAL);
        } else {            
            super.onBackPressed();
        }
    }

    /**
     * Starts the touch-lock countdown and refreshes the controls and dialpad layout for the opened
     * dialpad.
     */
    void onDialerOpen() {
        log(DBG ,"onDialerOpen()...");
        resetTouchLockTimer();
        updateInCallTouchUi();
        updateDialpadVisibility();
        ClientPhoneApp.getInstance().pokeUserActivity();
    }

    /**
     * The lock is lifted rather than left over a closed dialpad, since enableTouchLock only locks
     * while the dialpad is open.
     */
    void onDialerClose() {
        log(DBG ,"onDialerClose()...");
        ClientPhoneApp.getInstance();
        enableTouchLock(false);        
        updateInCallTouchUi();
        updateDialpadVisibility();
        ClientPhoneApp.getInstance().pokeUserActivity();
    }

    /**
     * Handles options-menu item clicks. The toggles (speaker, Bluetooth, mute, hold) refresh the
     * menu and keep it up for MENU_DISMISS_DELAY (1000 ms) so the new state can be seen, unless
     * updateItems says the menu must go. Every other item closes the menu at once.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        log(DBG , "onClick(View " + view + ", id " + id + ")...");
        boolean dismissMenuImmediate = true;
        switch (id) {
            case R.id.menuAnswer:
                log(DBG ,"onClick: Answer...");
                internalAnswerCall();
                break;

            case R.id.menuAnswerAndHold:
                log(DBG ,"onClick: AnswerAndHold...");
                internalAnswerCall();
                break;

            case R.id.menuAnswerAndEnd:
                log(DBG ,"onClick: AnswerAndEnd...");
                internalAnswerAndEnd();
                break;

            case R.id.menuIgnore:
                log(DBG ,"onClick: Ignore...");
                internalHangupRingingCall();
                break;

            case R.id.menuSwapCalls:
                log(DBG ,"onClick: SwapCalls...");
                internalSwapCalls();
                break;

            case R.id.menuMergeCalls:
                log(DBG ,"onClick: MergeCalls...");                
                CallLauncher.mergeCalls(mPhone);
                break;

            case R.id.menuEndCall:
                log(DBG ,"onClick: EndCall...");
                internalHangup();
                break;

            case R.id.menuShowDialpad:
                log(DBG ,"onClick: Show/hide dialpad...");
                onShowHideDialpad();
                break;

            case R.id.menuSpeaker:
                log(DBG ,"onClick: Speaker...");
                onSpeakerClick();
                dismissMenuImmediate = false;
                break;

            case R.id.menuBluetooth:
                log(DBG ,"onClick: Bluetooth...");
                onBluetoothClick();
                dismissMenuImmediate = false;
                break;

            case R.id.menuMute:
                log(DBG ,"onClick: Mute...");
                onMuteClick();
                dismissMenuImmediate = false;
                break;

            case R.id.manage_done:
                log(DBG ,"onClick: mButtonManageConferenceDone...");
                setInCallScreenMode(InCallScreenMode.NORMAL);
                break;

            case R.id.menuHold:
                log(DBG ,"onClick: Hold...");
                onHoldClick();
                dismissMenuImmediate = false;
                break;

            case R.id.menuAddCall:
                log(DBG ,"onClick: AddCall...");                
                CallLauncher.addCall(mPhone);
                break;

            default:
                log(DBG ,"Got click from unexpected View ID " + id + " (View = " + view + ")");
                break;
        }
        if (!dismissMenuImmediate && mInCallMenu != null) {
            log(DBG ,"- onClick: updating menu to show 'new' current state...");
            if (!mInCallMenu.updateItems(mPhone)) {
                log(DBG ,"onClick: Tried to update menu, but now need to take it down!");
                dismissMenuImmediate = true;
            }
        }
        ClientPhoneApp.getInstance().pokeUserActivity();

        dismissMenu(dismissMenuImmediate);
    }
    
    /**
     * Remove-then-send collapses a burst of requests into one pending message, so the screen is
     * redrawn once per burst, on the main thread.
     */
    void requestUpdateBluetoothIndication() {
        log(DBG ,"requestUpdateBluetoothIndication()...");
        mHandler.removeMessages(REQUEST_UPDATE_BLUETOOTH_INDICATION);
        mHandler.sendEmptyMessage(REQUEST_UPDATE_BLUETOOTH_INDICATION);
    }

    /**
     * Same coalescing as the Bluetooth request, applied to the touch controls.
     */
    void requestUpdateTouchUi() {
        log(DBG ,"requestUpdateTouchUi()...");
        mHandler.removeMessages(REQUEST_UPDATE_TOUCH_UI);
        mHandler.sendEmptyMessage(REQUEST_UPDATE_TOUCH_UI);
    }

    public void handleOtaCallEnd() {
        ClientPhoneApp.getInstance();
        log(DBG ,"handleOtaCallEnd entering");
    }

    /**
     * Shows at most one call-lost dialog, and only while in the foreground. It has no buttons, so
     * it goes away through back or dismissAllDialogs.
     */
    private void showCallLostDialog() {
        log(DBG ,"showCallLostDialog()...");
        if (!mIsForegroundActivity) {
            log(DBG ,"showCallLostDialog: not the foreground Activity!" + " Bailing out...");
            return;
        }
        if(mCallLostDialog != null) {
            log(DBG ,"showCallLostDialog: There is a mCallLostDialog already.");
            return;
        }
        mCallLostDialog = new AlertDialog.Builder(this).setMessage(R.string.call_lost)
                .setIcon(android.R.drawable.ic_dialog_alert).create();
        mCallLostDialog.show();
    }

    /**
     * createWildPromptView must run first because it creates mWildPromptText, which Send reads and
     * which gets focus after show. Send hands the typed text to the connection, or null when the
     * field is gone; cancel stops post-dial on that connection.
     */
    private void showWildPromptDialog(final ClientConnectionBase c) {
        View promptView = createWildPromptView();
        if (mWildPromptDialog != null) {
            log(DBG ,"- DISMISSING mWildPromptDialog.");
            mWildPromptDialog.dismiss();
            mWildPromptDialog = null;
        }
        mWildPromptDialog = new AlertDialog.Builder(this).setView(promptView)
                .setPositiveButton(R.string.send_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        log(DBG , "handle WILD_PROMPT_CHAR_ENTERED, proceed...");
                        String replacement = null;
                        if (mWildPromptText != null) {
                            replacement = mWildPromptText.getText().toString();
                            mWildPromptText = null;
                        }
                        c.proceedAfterWildChar(replacement);
                        ClientPhoneApp.getInstance().pokeUserActivity();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        log(DBG , "handle POST_DIAL_CANCELED!");
                        c.cancelPostDial();
                        ClientPhoneApp.getInstance().pokeUserActivity();
                    }
                }).create();
        mWildPromptDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        mWildPromptDialog.show();
        // Focus goes to the text field so the user can type the replacement at once.
        mWildPromptText.requestFocus();
    }

    /**
     * The message is the prompt text followed by the remaining post-dial string; for a remaining
     * "1234" the prompt ends in "1234". Send continues dialing and cancel drops the rest. Any
     * earlier wait dialog is replaced.
     */
    private void showWaitPromptDialog(final ClientConnectionBase c, String postDialStr) {
        Resources r = getResources();
        StringBuilder buf = new StringBuilder();
        buf.append(r.getText(R.string.wait_prompt_str));
        buf.append(postDialStr);   
        if (mWaitPromptDialog != null) {
            log(DBG ,"- DISMISSING mWaitPromptDialog.");
            mWaitPromptDialog.dismiss();
            mWaitPromptDialog = null;
        }

        mWaitPromptDialog = new AlertDialog.Builder(this).setMessage(buf.toString())
                .setPositiveButton(R.string.send_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        log(DBG , "handle WAIT_PROMPT_CONFIRMED, proceed...");
                        c.proceedAfterWaitChar();
                        ClientPhoneApp.getInstance().pokeUserActivity();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        log(DBG , "handle POST_DIAL_CANCELED!");
                        c.cancelPostDial();
                        ClientPhoneApp.getInstance().pokeUserActivity();
                    }
                }).create();
        mWaitPromptDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        mWaitPromptDialog.show();
    }

    /**
     * Shows the pause text followed by the characters after the pause. The dialog has no buttons
     * and closes itself after PAUSE_PROMPT_DIALOG_TIMEOUT (2000 ms) through
     * EVENT_PAUSE_DIALOG_COMPLETE.
     */
    private void showPausePromptDialogCDMA(ClientConnectionBase c, String postDialStrAfterPause) {
        Resources r = getResources();
        StringBuilder b = new StringBuilder();
        b.append(r.getText(R.string.pause_prompt_str));
        b.append(postDialStrAfterPause);   

        if (mPausePromptDialog != null) {
            log(DBG ,"- DISMISSING mPausePromptDialog.");
            mPausePromptDialog.dismiss();
            mPausePromptDialog = null;
        }

        mPausePromptDialog = new AlertDialog.Builder(this).setMessage(b.toString()).create();
        mPausePromptDialog.show();

        Message msg = Message.obtain(mHandler,
                EVENT_PAUSE_DIALOG_COMPLETE);
        mHandler.sendMessageDelayed(msg, PAUSE_PROMPT_DIALOG_TIMEOUT);
    }

    /**
     * Works like showWaitPromptDialog but with yes and no buttons: yes continues with the
     * remaining characters, no cancels post-dial. No cancel listener is set, so back only closes
     * the dialog.
     */
    private void showWaitPromptDialogCDMA(final ClientConnectionBase c, String postDialStrAfterPause) {
        Resources r = getResources();
        StringBuilder buf = new StringBuilder();
        buf.append(r.getText(R.string.wait_prompt_str));
        buf.append(postDialStrAfterPause);   
        if (mWaitPromptDialog != null) {
            log(DBG ,"- DISMISSING mWaitPromptDialog.");
            mWaitPromptDialog.dismiss();
            mWaitPromptDialog = null;
        }
        mWaitPromptDialog = new AlertDialog.Builder(this).setMessage(buf.toString())
                .setPositiveButton(R.string.pause_prompt_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                log(DBG , "handle WAIT_PROMPT_CONFIRMED, proceed...");
                                c.proceedAfterWaitChar();
                            }
                        })
                        .setNegativeButton(R.string.pause_prompt_no,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                log(DBG , "handle POST_DIAL_CANCELED!");
                                c.cancelPostDial();
                            }
                        }).create();

        mWaitPromptDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        mWaitPromptDialog.show();
    }

    /**
     * Builds a vertical layout with a bold prompt and a single-line field. DialerKeyListener
     * limits entry to dialable characters. The field is kept in mWildPromptText for the dialog's
     * Send handler.
     */
    private View createWildPromptView() {
        LinearLayout result = new LinearLayout(this);
        result.setOrientation(LinearLayout.VERTICAL);
        result.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView promptMsg = new TextView(this);
        promptMsg.setTextSize(14);
        promptMsg.setTypeface(Typeface.DEFAULT_BOLD);
        promptMsg.setText(getResources().getText(R.string.wild_prompt_str));
        result.addView(promptMsg, lp);
        mWildPromptText = new EditText(this);
        mWildPromptText.setKeyListener(DialerKeyListener.getInstance());
        mWildPromptText.setMovementMethod(null);
        mWildPromptText.setTextSize(14);
        mWildPromptText.setMaxLines(1);
        mWildPromptText.setHorizontallyScrolling(true);
        mWildPromptText.setBackgroundResource(android.R.drawable.editbox_background);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 3, 0, 0);
        result.addView(mWildPromptText, lp);
        return result;
    }

    /**
     * Ringing always closes and clears the dialpad and resets the app flag. Otherwise, if the app
     * flag says the dialpad should be open, it is reopened, for example after returning to the
     * screen. The handle shows only while DTMF is allowed. Without the sliding drawer, an open
     * dialpad refreshes the call card; a closed one shows the call panel in normal or call-ended
     * mode.
     */
    private void updateDialpadVisibility() {
        State phoneState = mPhone.getState();
        
        if (phoneState == State.RINGING) {
            mDialer.closeDialer(false);
            mDialer.clearDigits();
            ClientPhoneApp.getInstance().setDtmfDialpadeOpened(false);
            
        } else if (ClientPhoneApp.getInstance().IsDtmfDialpadOpend()) {
            log(DBG , "updateDialpadVisibility openDialer");
            if (!mDialer.isOpened()) {
                mDialer.openDialer(false);
            } 
        }
        
        mDialer.setHandleVisible(okToShowDialpad());
        if (!mDialer.usingSlidingDrawer()) {
            if (isDialerOpened()) {
                
                mVoIPCallCard.updateState(mPhone);
                
            } else {
                
                if (mInCallScreenMode == InCallScreenMode.NORMAL
                        || mInCallScreenMode == InCallScreenMode.CALL_ENDED) {
                    mInVoIPCallPanel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updateInCallTouchUi() {
        if (mInCallTouchUi != null) {
            mInCallTouchUi.setVisibility(View.VISIBLE);
            mInCallTouchUi.updateState(mPhone);

        }
    }

    /**
     * Does nothing unless a call is ringing. With both an active and a held call it answers and
     * holds; otherwise it answers normally.
     */
    void internalAnswerCall() {
        boolean hasRingingCall = !mRingingCall.isIdle();
        if (hasRingingCall) {
            boolean hasActiveCall = !mForegroundCall.isIdle();
            boolean hasHoldingCall = !mBackgroundCall.isIdle();
            if (hasActiveCall && hasHoldingCall) {
                log(DBG , "internalAnswerCall: answering (both lines in use!)...");
                CallLauncher.answerAndHold(mPhone);
            } else {
                log(DBG , "internalAnswerCall: answering...");
                CallLauncher.answerCall(mPhone);
            }
        }
    }

    /**
     * Swaps only when both lines are in use. The dialpad is closed and its digits cleared first,
     * so digits typed for one call aren't left showing for the other.
     */
    private void internalSwapCalls() {
        log(DBG , "internalSwapCalls()...");
        boolean hasActiveCall = !mForegroundCall.isIdle();
        boolean hasHoldingCall = !mBackgroundCall.isIdle();
        if (hasActiveCall && hasHoldingCall) {
            mDialer.closeDialer(true);
            mDialer.clearDigits();
            CallLauncher.swapCalls(mPhone);
        }
    }

    void internalHangup() {
        log(DBG , "internalHangup()...");        
        CallLauncher.hangup(mPhone);
    }

    void internalAnswerAndEnd() {
        log(DBG , "internalAnswerAndEnd()...");        
        CallLauncher.answerAndHold(mPhone); 
    }

    void internalHangupRingingCall() {
        log(DBG , "internalHangupRingingCall()...");
        CallLauncher.hangupRingingCall(mPhone);        
    }

    /**
     * Turns the intent's action into work and a status. A null intent or action succeeds with
     * nothing to do. ACTION_CALL resets per-call state and places the call; ACTION_MAIN may open
     * or close the dialpad; ACTION_CALL_END hangs up; answer answers. Every action except
     * ACTION_CALL returns SUCCESS, unexpected ones included.
     */
    InCallInitStatus internalResolveIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return InCallInitStatus.SUCCESS;
        }
        String action = intent.getAction();
        log(DBG , "internalResolveIntent: action=" + action);       

        ClientPhoneApp app = ClientPhoneApp.getInstance();

        if (action.equals(Intent.ACTION_ANSWER)) {
            internalAnswerCall();
            // Answering starts fresh, so mute is not restored on the next resume.
            app.setRestoreMuteOnInCallResume(false);
            return InCallInitStatus.SUCCESS;
        } else if (action.equals(Intent.ACTION_CALL)) {
            mVoIPCallCard.setCountryInfo(intent.getStringExtra("countryNumber"), intent.getStringExtra("countryCode"));
            mVoIPCallCard.setCalleeAccount(intent.getStringExtra("calleeAccount"));
            mClientCallerInfo = null;
            sOemCallDialogIntent = null;
            if (sOemCallDialog != null) {
                if ( sOemCallDialog.isShowing())
                    sOemCallDialog.dismiss();
                sOemCallDialog = null;
            }
            app.setRestoreMuteOnInCallResume(false);
            // The provider overlay is all-or-nothing. If the label, icon, gateway URI or address
            // is missing, every provider field is cleared and the overlay stays hidden.
            if (CallLauncher.isProviderIntent(intent)) {
                mProviderLabel = CallLauncher.getProviderLabel(this, intent);
                mProviderIcon = CallLauncher.getProviderIcon(this, intent);
                mProviderGatewayUri = CallLauncher.getProviderGatewayUri(intent);
                mProviderAddress = CallLauncher.getProviderAddress(mProviderGatewayUri);
                mProviderOverlayVisible = true;
                if (TextUtils.isEmpty(mProviderLabel) || mProviderIcon == null
                        || mProviderGatewayUri == null || TextUtils.isEmpty(mProviderAddress)) {
                    clearProvider();
                }
            } else {
                clearProvider();
            }
            InCallInitStatus status = placeCall(intent);
            // Set only after a successful placement; onPause turns it back off.
            if (status == InCallInitStatus.SUCCESS) {
                app.setBeginningCall(true);
            }
            return status;
        } else if (action.equals(Intent.ACTION_MAIN)) {
            // In OTA modes the main action only redraws and leaves the dialpad alone.
            if (mInCallScreenMode == InCallScreenMode.OTA_NORMAL
                    || mInCallScreenMode == InCallScreenMode.OTA_ENDED) {
                updateScreen();
                return InCallInitStatus.SUCCESS;
            }
            if (intent.hasExtra(SHOW_DIALPAD_EXTRA)) {
                boolean showDialpad = intent.getBooleanExtra(SHOW_DIALPAD_EXTRA, false);
                log(DBG , "- internalResolveIntent: SHOW_DIALPAD_EXTRA: " + showDialpad);
                if (showDialpad) {
                    app.setDtmfDialpadeOpened(true);
                    mDialer.openDialer(false);
                } else { 
                    app.setDtmfDialpadeOpened(false);
                    mDialer.closeDialer(false);
                }
                }

            return InCallInitStatus.SUCCESS;
        } else if (action.equals(ACTION_UNDEFINED)) {            
            return InCallInitStatus.SUCCESS;
        } else if (action.equals(ACTION_CALL_END)) { 
            internalHangup();
            return InCallInitStatus.SUCCESS;
        }else {
            log(DBG , "internalResolveIntent: unexpected intent action: " + action);            
            return InCallInitStatus.SUCCESS;
        }
    }

    public boolean isOtaCallInActiveState() {
        ClientPhoneApp.getInstance();
        return false;
    }

    public boolean isOtaCallInEndState() {
        boolean otaCallEnded = false;
        otaCallEnded = (mInCallScreenMode == InCallScreenMode.OTA_ENDED);
        return otaCallEnded;
    }

    /**
     * Registers mHandler for call-state, disconnect, MMI, post-dial and supplementary-service
     * events; the flag makes repeated calls harmless.
     */
    private void registerForPhoneStates() {
        if (!mRegisteredForPhoneStates) {
            mPhone.registerForPreciseCallStateChanged(mHandler, PHONE_STATE_CHANGED, null);
            mPhone.registerForDisconnect(mHandler, PHONE_DISCONNECT, null);
            mPhone.registerForMmiInitiate(mHandler, PHONE_ENHANCED_VP_ON, null);
            mPhone.registerForMmiComplete(mHandler, PHONE_ENHANCED_VP_OFF, null);
            mPhone.setOnPostDialCharacter(mHandler, POST_ON_DIAL_CHARS, null);            
            mPhone.registerForSuppServiceFailed(mHandler, SUPP_SERVICE_FAILED, null);
            mRegisteredForPhoneStates = true;
        }
    }

    /**
     * Removes every registration and clears the post-dial handler by passing null. Resetting the
     * flag lets registerForPhoneStates run again.
     */
    private void unregisterForPhoneStates() {
        mPhone.unregisterForPreciseCallStateChanged(mHandler);
        mPhone.unregisterForDisconnect(mHandler);
        mPhone.unregisterForMmiInitiate(mHandler);
        mPhone.unregisterForMmiComplete(mHandler);
        mPhone.unregisterForSuppServiceFailed(mHandler);
        mPhone.unregisterForCallWaiting(mHandler);
        mPhone.setOnPostDialCharacter(null, POST_ON_DIAL_CHARS, null);
        mPhone.unregisterForCdmaOtaStatusChange(mHandler);
        mRegisteredForPhoneStates = false;
    }

    boolean isDialerOpened() {
        return (mDialer != null && mDialer.isOpened());
    }

    boolean isKeyEventAcceptableDTMF(KeyEvent event) {
        return (mDialer != null && mDialer.isKeyEventAcceptable(event));
    }

    boolean okToShowDialpad() {
        return okToDialDTMFTones();
    }

    /**
     * True only in NORMAL mode, and then only when a held call exists or the foreground call is
     * neither DISCONNECTED nor DISCONNECTING.
     */
    boolean okToShowInCallTouchUi() {
        return ((!mBackgroundCall.isIdle()) || (mForegroundCall.getState() != ClientCallBase.State.DISCONNECTED && mForegroundCall.getState() != ClientCallBase.State.DISCONNECTING)) && 
                (mInCallScreenMode == InCallScreenMode.NORMAL);
    }

    /**
     * True when no call is held and the foreground call has DISCONNECTED. As a side effect it
     * records the ended call's number for the end-screen buttons. A group call's numbers are
     * joined with commas in the map's key order, so entries "111" and "222" give "111,222".
     * Entries without a number are skipped; with none at all the value is null.
     */
    boolean okToShowInCallEndTouchUi() {
        boolean ret = mBackgroundCall.isIdle() && (mForegroundCall.getState() == ClientCallBase.State.DISCONNECTED);
        
        if ( ret ) {
            ClientConnectionBase conn = mForegroundCall.getEarliestConnection();
            if (conn != null && conn.isGroupCall()) {
                String phoneNumber = null;
                boolean bFirst = true;
                for (String key : conn.getGroupCallInfo().keySet()) {
                    GroupCallInfo info = conn.getGroupCallInfo().get(key);
                    if( info != null && info.mCallNumber != null ){
                        
                        if( bFirst ){
                            bFirst = false;
                            phoneNumber = "";
                        }
                        else{
                            phoneNumber += ",";
                        }
                        
                        phoneNumber += info.mCallNumber;                        
                    }
                }               
                mDisconnecttingCallNumber = phoneNumber;
            } else {
                mDisconnecttingCallNumber = conn.getAddress();                
            }
        }
        
        return ret;
    }

    private boolean okToDialDTMFTones() {
        final boolean hasRingingCall = !mRingingCall.isIdle();
        final ClientCallBase.State fgCallState = mForegroundCall.getState();

        // DTMF tones may be sent while the foreground call is ACTIVE or
        // ALERTING, no call is ringing and the manage-conference mode is off.
        boolean canSendTones = (((fgCallState == ClientCallBase.State.ACTIVE) ||
                                (fgCallState == ClientCallBase.State.ALERTING)) &&
                !hasRingingCall &&
                (mInCallScreenMode != InCallScreenMode.MANAGE_CONFERENCE));

        log(DBG ,"[okToDialDTMFTones] foreground state: " + fgCallState +
                ", ringing state: " + hasRingingCall +
                ", call screen mode: " + mInCallScreenMode +
                ", result: " + canSendTones);
        return canSendTones;
    }

    /**
     * Caches the foreground, background and ringing call objects from the phone; the rest of the
     * screen reads these fields instead of asking the phone each time.
     */
    void setPhone(ClientTelePhony phone){
        mPhone = phone;        
        mForegroundCall = mPhone.getForegroundCall();
        mBackgroundCall = mPhone.getBackgroundCall();
        mRingingCall = mPhone.getRingingCall();
    }
    /**
     * Takes the number from the intent and normalises it against the "countryNumber" extra. Call
     * types 0 and 1 dial it as one number; other types dial it as a comma-separated list.
     * Placement code 0 closes and clears the dialpad and succeeds, code 2 gives CALL_FAILED, and
     * any other code counts as success.
     */
    private InCallInitStatus placeCall(Intent intent) {
        log(DBG ,"placeCall()...  intent = " + intent);
        
        InCallInitStatus status = checkIfOkToInitiateOutgoingCall();
        int callType = intent.getIntExtra("callType", -1);
        String number = "";
        // Any exception from the lookup leaves number as the empty string.
        try
        {
            number = getInitialNumber(intent);
        }
        catch(Exception e)
        {
        }
        String countryNumber = intent.getStringExtra("countryNumber");
        String international = countryNumber;
            
        // Normalisation needs a country prefix no longer than the number. For prefix "82", a "0"
        // is inserted after the prefix when the rest doesn't already start with one, so "8210555"
        // becomes "82010555". Prefix "39" is left as is. For any other prefix, a leading "0" after
        // it is dropped, so prefix "44" with "440755" becomes "44755".
        if(countryNumber == null || number == null || number.length() < countryNumber.length()){
        }else if(countryNumber.equals("82")){
            String remainedNumber = number.substring(countryNumber.length());
            if(!remainedNumber.startsWith("0")){
                number = international + "0" + remainedNumber;
            }
        }else if(countryNumber.equals("39")){
        }else{
            String remainedNumber = number.substring(countryNumber.length());
            if(remainedNumber.startsWith("0")){
                number = international + remainedNumber.substring(1);
            }            
        }
        String[] numberList = null;        
        // Call types 0 and 1 dial a single number; other types dial a comma-separated list.
        if (callType != 0 && callType != 1) {
            numberList = number.split(",");
            if (numberList == null || numberList.length <= 0) {                
                log(DBG ,"placeCall: couldn't get a phone number from Intent " + intent);
                return InCallInitStatus.NO_PHONE_NUMBER_SUPPLIED;
            }
            // Null entries are skipped when copying into the final array.
            int length = numberList.length;
            ArrayList<String> strings = new ArrayList<String>();
            for (int i = 0; i < length; i++) {
                if(numberList[i] != null)
                strings.add(numberList[i]);
            }
            numberList = new String[strings.size()];
            strings.toArray(numberList);
        } else if(number == null){
            log(DBG ,"placeCall: couldn't get a phone number from Intent " + intent);
            return InCallInitStatus.NO_PHONE_NUMBER_SUPPLIED;
        }   
        // Cleared for each new outgoing call.
        mNeedShowCallLostDialog = false;
        
        Uri contactRef = intent.getData();
        
        int callStatus;
        if (callType != 0 && callType != 1) {
            callStatus = CallLauncher.placeCall(mPhone, numberList, callType, contactRef);
        }else{
            callStatus = CallLauncher.placeCall(mPhone, number, callType, contactRef);
        }
        switch (callStatus) {
        case 0:            
            log(DBG ,"placeCall: PhoneUtils.placeCall() succeeded for regular call '"
                            + number + "'.");
            mDialer.closeDialer(false); // let the user see the status when
                                        // they return
            mDialer.clearDigits();
            status = InCallInitStatus.SUCCESS;
            break;
        case 2:            
            log(DBG ,"placeCall: PhoneUtils.placeCall() FAILED for number '" + number + "'.");
            status = InCallInitStatus.CALL_FAILED;
            break;
        default:
            log(DBG ,"placeCall: unknown callStatus " + callStatus
                    + " from PhoneUtils.placeCall() for number '" + number + "'.");
            status = InCallInitStatus.SUCCESS;
            break;
        }
        return status;
    }

    /**
     * An ACTION_CALL carrying an EXTRA_PHONE_NUMBER extra uses that extra directly. Every other
     * intent with an action is resolved through CallLauncher.resolveNumber, and an intent without
     * an action gives null.
     */
    private String getInitialNumber(Intent intent) {
        String action = intent.getAction();

        if (action == null) {
            return null;
        }
        if ((action != null) && action.equals(Intent.ACTION_CALL)
                && intent.hasExtra(Intent.EXTRA_PHONE_NUMBER)) {
            String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return number;
        } else 
            return CallLauncher.resolveNumber(this, mPhone, intent);
    }

    /**
     * Maps the service state to a status. In service succeeds, power off gives POWER_OFF, and both
     * emergency-only and out-of-service give EMERGENCY_ONLY. Any other state throws
     * IllegalStateException, which placeCall does not catch.
     */
    private InCallInitStatus checkIfOkToInitiateOutgoingCall() {
        int state = mPhone.getServiceState().getState();
        log(DBG ,"checkIfOkToInitiateOutgoingCall: ServiceState = " + state);
        InCallInitStatus status;
        switch (state) {
            case ServiceState.STATE_IN_SERVICE:
                status = InCallInitStatus.SUCCESS;
                break;
            case ServiceState.STATE_POWER_OFF:
                status = InCallInitStatus.POWER_OFF;
                break;

            case ServiceState.STATE_EMERGENCY_ONLY:

            case ServiceState.STATE_OUT_OF_SERVICE:
                status = InCallInitStatus.EMERGENCY_ONLY;
                break;

            default:                
                throw new IllegalStateException("Unexpected ServiceState: " + state);
        }
        return status;
    }

    /**
     * Hides the overlay and drops all provider details together.
     */
    private void clearProvider() {
        mProviderOverlayVisible = false;
        mProviderLabel = null;
        mProviderIcon = null;
        mProviderGatewayUri = null;
        mProviderAddress = null;
    }

    /**
     * Statuses that show an error dialog end the session when it closes. PHONE_NOT_IN_USE and
     * CALL_FAILED only log and show nothing.
     */
    private void handleStartupError(InCallInitStatus status) {
        log(DBG ,"handleStartupError(): status = " + status);
        switch (status) {
            case POWER_OFF:                
                showGenericErrorDialog(R.string.incall_error_power_off, true);
                break;
            case EMERGENCY_ONLY:                
                showGenericErrorDialog(R.string.incall_error_emergency_only, true);
                break;
            case PHONE_NOT_IN_USE:                
                log(DBG ,"handleStartupError: unexpected PHONE_NOT_IN_USE status");
                break;
            case NO_PHONE_NUMBER_SUPPLIED:                
                showGenericErrorDialog(R.string.incall_error_no_phone_number_supplied, true);
                break;
            case DIALED_MMI:
                showGenericErrorDialog(R.string.mmError, true);                
                break;
            case CALL_FAILED:
                break;
            default:                
                log(DBG ,"handleStartupError: unexpected status code " + status);
                break;
        }
    }

    /**
     * Returns PHONE_NOT_IN_USE when all three calls are idle and no MMI codes are pending;
     * otherwise it redraws and succeeds. onResume only logs a failure.
     */
    private InCallInitStatus syncWithPhoneState() {
        log(DBG ,"syncWithPhoneState()...");
        if (mForegroundCall.isIdle() && mBackgroundCall.isIdle() && mRingingCall.isIdle()
                && mPhone.getPendingMmiCodes().isEmpty()) {            
            log(DBG ,"syncWithPhoneState: phone is idle; we shouldn't be here!");
            return InCallInitStatus.PHONE_NOT_IN_USE;
        }        
        log(DBG ,"syncWithPhoneState: it's ok to be here; update the screen...");
        updateScreen();
        return InCallInitStatus.SUCCESS;
    }
    /**
     * Offers an audio route picker. Speaker is always listed; the earpiece entry appears only when
     * a wired headset is plugged in. With just the speaker entry, the speaker toggles directly and
     * no dialog opens. The preselected row follows getAudioPath: speaker is row 0, wired headset
     * row 1, Bluetooth the last row.
     */
    private void showClientVoiceResource() {

        /*
         * Select voice resource type to call through. (ex, speaker, earpiece,
         * bluetooth)
         */
        boolean earpieceVisible = true;
        ClientPhoneApp app = ClientPhoneApp.getInstance();
        if(mAudioVideoSourceDialog != null)
        {
            mAudioVideoSourceDialog.dismiss();
            mAudioVideoSourceDialog = null;
        }
        int countAudioVideoVisible = 0;
        List<String> listAudioVideoSource = new ArrayList<String>();
        listAudioVideoSource.add(getResources().getString(R.string.call_voice_resource_type_speaker)); // For Speaker
        countAudioVideoVisible++;
        // For WIRE item
        if(( earpieceVisible) && (app.isHeadsetPlugged()))
        {
            listAudioVideoSource.add(getResources().getString(R.string.call_voice_resource_type_earpeice)); // For Earpiece
            countAudioVideoVisible++;
        }
        if (!(countAudioVideoVisible > 1)) {
            onSpeakerClick();
            return;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_dialog_menu_generic);
            builder.setTitle(R.string.popup_msg_title_voip);            
            CharSequence[] stringList = new CharSequence[listAudioVideoSource.size()];
            int checkedItem = 0;
            listAudioVideoSource.toArray(stringList);

            AUDIO_PATH path = getAudioPath(this);
            switch (path) {
                case PATH_SPEAK:
                    checkedItem = 0;
                    break;
                case PATH_WIRED_HEADSET:
                    checkedItem = 1;
                    break;
                case PATH_BT_HEADSET:
                    checkedItem = stringList.length - 1;
                    break;
                default:
                    break;
            }

            builder.setSingleChoiceItems(stringList, checkedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        boolean bChangedAudioPath = false;
                        // The chosen row is matched by its label against the string resources, so
                        // the list labels and the resources must stay in sync.
                        String audioPath = (String) ((AlertDialog) mAudioVideoSourceDialog)
                                .getListView().getAdapter().getItem(which);
                        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        
                        if (audioPath.equals(getResources().getString(
                                    R.string.call_voice_resource_type_speaker))) {
                            if (!CallLauncher.isSpeakerOn(ClientInCallScreenVoIP.this)) {
                                onSpeakerClick();
                                bChangedAudioPath = true;
                            } else {
                                log(DBG ,"already this mode is speake"); 
                            }
                        } else if (audioPath.equals(getResources().getString(
                                    R.string.call_voice_resource_type_earpeice))) {
                            // Choosing the earpiece takes audio off Bluetooth first and then off
                            // the speaker, so the call falls back to the wired route.
                            if (ClientInCallScreenVoIP.this.isBluetoothAvailable()
                                    && ClientInCallScreenVoIP.this.isBluetoothAudioConnected()) {
                                    disconnectBluetoothAudio();
                                    bChangedAudioPath = true;
                            }
                            if (CallLauncher.isSpeakerOn(ClientInCallScreenVoIP.this)) {
                                
                                CallLauncher.setSpeaker(ClientInCallScreenVoIP.this, false, true);
                                bChangedAudioPath = true;
                            }                            
                        } else if (audioPath.startsWith(getResources().getString(
                                    R.string.call_voice_resource_type_bluetooth))) {
                            if (isBluetoothAvailable()) {
                                if (isBluetoothAudioConnected()) {
                                    log(DBG ,"already this mode is bluetooth!!");
                                } else {
                                    onBluetoothClick();
                                    bChangedAudioPath = true;
                                }
                            }
                        }
                        // Touch controls refresh only when the route actually changed; the dialog
                        // closes either way.
                        if (bChangedAudioPath == true) {
                            updateInCallTouchUi();
                        }
                        mAudioVideoSourceDialog.dismiss();
                   }
                });

            builder.setNegativeButton(R.string.string_popup_btn_cancel, 
                    new DialogInterface.OnClickListener() 
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) 
                        {
                            mAudioVideoSourceDialog.dismiss();
                        }
                    });
            mAudioVideoSourceDialog = builder.create();
            mAudioVideoSourceDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mAudioVideoSourceDialog.show();
        }
    }

    /**
     * Shows a titled popup with the message in a custom layout, replacing any earlier one; nothing
     * is shown unless the screen is in the foreground. OK and cancel do nothing themselves. The
     * dismiss listener runs delayedCleanupAfterDisconnect however the popup closes, including
     * through dismissAllDialogs.
     */
    private void showErrorPopup(String title, String message){
        if (mIsForegroundActivity==false)
            return ;
        if(mErrorDialog!=null)
        {
            mErrorDialog.dismiss();
            mErrorDialog = null;
        }        
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);    
    
    View content = getLayoutInflater().inflate(R.layout.uioutgoingcallpopup, null);
    TextView msg = (TextView)content.findViewById(R.id.client_popup_message_tv);    
    msg.setText(message);    
    builder.setView(content);
    builder.setInverseBackgroundForced(true);
    builder.setIcon(R.drawable.ic_dialog_menu_generic);    
    DialogInterface.OnClickListener okListener =new  DialogInterface.OnClickListener() {            
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {                        
                    }
                };
                
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                };

    DialogInterface.OnDismissListener dismissListener = new  DialogInterface.OnDismissListener() {            
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        delayedCleanupAfterDisconnect();                        
                    }
                };
    builder.setOnCancelListener(cancelListener);
    builder.setPositiveButton(R.string.string_popup_btn_ok, okListener);
    mErrorDialog = builder.create();
    mErrorDialog.setOnDismissListener(dismissListener);
    mErrorDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    mErrorDialog.show();       
    }
    boolean isBluetoothAudioConnected() {
        return false;
    }

    boolean isBluetoothAudioConnectedOrPending() {
        log(DBG ,"isBluetoothAudioConnectedOrPending: ==> FALSE");
        return false;
    }

    boolean isBluetoothAvailable() {
        log(DBG ,"isBluetoothAvailable()...");
        return false;
    }

    private void dumpBluetoothState() {
    }

    void disconnectBluetoothAudio() {
        log(DBG ,"disconnectBluetoothAudio()...");
    }

    void connectBluetoothAudio() {
        log(DBG ,"connectBluetoothAudio()...");
    }

    /**
     * Speaker wins over the other routes, Bluetooth comes next, then a plugged wired headset. With
     * none of these the result is PATH_NONE.
     */
    AUDIO_PATH getAudioPath(Context cx) {        
        AudioManager audioManager = (AudioManager) cx.getSystemService(AUDIO_SERVICE);
        if ( CallLauncher.isSpeakerOn(this)) {
            return AUDIO_PATH.PATH_SPEAK;
        } else if (isBluetoothAvailable() && isBluetoothAudioConnected()) {
            return AUDIO_PATH.PATH_BT_HEADSET;
        } else if (ClientPhoneApp.getInstance().isHeadsetPlugged() && !CallLauncher.isSpeakerOn(cx)
                && !isBluetoothAudioConnected()) {
            return AUDIO_PATH.PATH_WIRED_HEADSET;
        }
        return AUDIO_PATH.PATH_NONE;
    }

    /**
     * Swaps only when exactly one of an active and a held call exists, which holds the active call
     * or resumes the held one. With both or neither, only the dialpad closes.
     */
    private void onHoldClick() {
        log(DBG ,"onHoldClick()...");
        boolean hasActiveCall = !mForegroundCall.isIdle();
        boolean hasHoldingCall = !mBackgroundCall.isIdle();
        log(DBG , "- hasActiveCall = " + hasActiveCall + ", hasHoldingCall = " + hasHoldingCall);
        if (hasActiveCall && !hasHoldingCall) {
            CallLauncher.swapCalls(mPhone);
        } else if (!hasActiveCall && hasHoldingCall) {
            CallLauncher.swapCalls(mPhone);
        }
        mDialer.closeDialer(true);
}

    /**
     * Inverts the current VoIP mute state.
     */
    private void onMuteClick() {
        log(DBG ,"onMuteClick()...");
        boolean newMuteState = !CallLauncher.isMuted(mPhone, CallInfo.CallType.CALLTYPE_VOIP);
        CallLauncher.setMuted(mPhone, newMuteState);        
  }

    public void setCallPushsVisibility(int visiblity) {
    }

    /**
     * Turning the speaker on lifts the touch lock, since enableTouchLock won't lock with the
     * speaker on. Turning it off restarts the countdown when the dialpad is open and unlocked.
     */
    private void onSpeakerClick() {
        log(DBG ,"onSpeakerClick()...");
        boolean newSpeakerState = !CallLauncher.isSpeakerOn(this);
        ClientPhoneApp.getInstance();        
        CallLauncher.setSpeaker(this, newSpeakerState, true);                
        if (newSpeakerState) {
            enableTouchLock(false);
        } else {
            if (mDialer.isOpened() && !isTouchLocked()) {
                resetTouchLockTimer();
            }
        }
    }
    /**
     * The speaker is turned off before connecting Bluetooth, so both routes aren't on at once.
     */
    private void onBluetoothClick() {
        log(DBG ,"onBluetoothClick()...");
        if (isBluetoothAvailable()) {
            if (isBluetoothAudioConnected()) {
                disconnectBluetoothAudio();
            } else {
                 if (CallLauncher.isSpeakerOn(this)) {
                     CallLauncher.setSpeaker(this, false, true);
                 }
                connectBluetoothAudio();
            }
        } else {
            log(DBG ,"Got onBluetoothClick, but bluetooth is unavailable");
        }
    }

    /**
     * The app flag is set to the opposite of the dialpad's current state before it is toggled with
     * animation, so updateDialpadVisibility later keeps the chosen state.
     */
    private void onShowHideDialpad() {
        log(DBG ,"onShowHideDialpad()...");
        ClientPhoneApp app = ClientPhoneApp.getInstance();
        app.setDtmfDialpadeOpened(!mDialer.isOpened());
        if (mDialer.isOpened()) {
            mDialer.closeDialer(true); // do the "closing" animation
        } else {
            mDialer.openDialer(true); // do the "opening" animation
        }
        mDialer.setHandleVisible(true);
    }

    private void updateInCallMenuButton() {
    }

    /**
     * Immediate closes the options menu now. Otherwise a DISMISS_MENU message closes it after
     * MENU_DISMISS_DELAY (1000 ms), replacing any earlier pending one.
     */
    void dismissMenu(boolean immediate) {
        log(DBG , "dismissMenu(immediate = " + immediate + ")...");
        if (immediate) {
            closeOptionsMenu();
        } else {
            mHandler.removeMessages(DISMISS_MENU);
            mHandler.sendEmptyMessageDelayed(DISMISS_MENU, MENU_DISMISS_DELAY);
        }
    }

    /**
     * Refreshes the control state from the phone before returning it, so callers read current
     * values.
     */
    public InCallControlState getUpdatedInCallControlState() {
        mInCallControlState.update();
        return mInCallControlState;
    }

    /**
     * Dispatches on-screen button clicks by view id, then refreshes the touch controls for every
     * id.
     */
    void handleOnscreenButtonClick(int id) {
        log(DBG , "handleOnscreenButtonClick(id " + id + ")...");
        switch (id) {
            case R.id.addCall: {
                OnClickedAddCallButtion();
                break;
            }
            case R.id.endButton: {
                internalHangup();
                break;
            }
            case R.id.dialpadButton:
            case R.id.btn_hide_dtmf: {                
                // The dialpad toggles only when the refreshed control state enables it.
                InCallControlState inCallControlState = getUpdatedInCallControlState();
                if (inCallControlState.dialpadEnabled) {
                    onShowHideDialpad();
                }
                break;
            }
            case R.id.muteButton: {
                // Mute and speaker first clear the dialpad flag and close the dialpad.
                ClientPhoneApp app = ClientPhoneApp.getInstance();
                app.setDtmfDialpadeOpened(false);
                if (mDialer.isOpened()) {
                    mDialer.closeDialer(false);
                }
                onMuteClick();
                break;
            }
            case R.id.speakerButton: {
                ClientPhoneApp app = ClientPhoneApp.getInstance();
                app.setDtmfDialpadeOpened(false);
                if (mDialer.isOpened()) {
                    mDialer.closeDialer(false);
                }
                showClientVoiceResource();
                break;
            }
            case R.id.UnlockendButton:
            case R.id.rejectButton: {
                internalHangupRingingCall();
                break;
            }
            // Falls through to answerButton after disabling the unlock-answer control, so the call
            // is answered the same way.
            case R.id.UnlockanswerButton: {
                mInCallTouchUi.setUnLockAnswerEnable(false);
            }
            case R.id.answerButton: {                
                internalAnswerCall();
                break;
            }
            case R.id.UnlockSimpleReplyButton:
                break;
            case R.id.inCallEndVoiceCall:
	            break;
            case R.id.inCallEndVideoCall:{
            	break;
            }
            // finish() here only moves the task back. The number was stored by
            // okToShowInCallEndTouchUi, which must have run for the ended call first.
            case R.id.inCallEndMessage: {
                finish();  
                CallLauncher.launchContact(this, 2, mDisconnecttingCallNumber);                
            	break;
            }
            case R.id.inCallEndChat: {
                finish();
                CallLauncher.launchContact(this, 3, mDisconnecttingCallNumber);                
            	break;
            }
            // Opens the new-contact screen for the caller. The "+" is stripped from the country
            // number and that many characters are removed from the front of the address, so "+12"
            // with address "125550100" sends "5550100".
            case R.id.bottomButtonsGroups2:{
                ClientConnectionBase conn = mForegroundCall.getEarliestConnection();            
                String countrySign = ClientVoIPCallCard.mCountryNumber.replace("+", ""); 
                String caller = conn.getAddress().substring(countrySign.length());
                Intent intent = new Intent("com.priralio.GCAClient.contacts.action.NEW");
                intent.setClass(getApplicationContext(), ContactsNewActivity.class);
                intent.putExtra("number", caller);
                intent.putExtra("nation_number",ClientVoIPCallCard.mCountryNumber);
                startActivity(intent);
                break;
            }
            case R.id.contactsButton:
                break;
            default:                
                log(DBG ,"handleOnscreenButtonClick: unexpected ID " + id);
                break;
        }
        updateInCallTouchUi();
    }

    private void OnClickedAddCallButtion() {
    }

    /**
     * setIntent lets later getIntent() calls see this intent. A failure status is kept and shown
     * by the onResume that follows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        log(DBG ,"onNewIntent: intent=" + intent);
        setIntent(intent);
        mInCallInitialStatus = internalResolveIntent(intent);
        if (mInCallInitialStatus != InCallInitStatus.SUCCESS) {
            log(DBG ,"onNewIntent: status " + mInCallInitialStatus + " from internalResolveIntent()");
        }
    }

    /**
     * Stores the mode and shows the call panel in normal, call-ended and undefined modes.
     * UNDEFINED also closes the global popup and replaces the intent with ACTION_UNDEFINED, which
     * internalResolveIntent treats as nothing to do. The dialpad and touch controls are always
     * refreshed afterwards.
     */
    private void setInCallScreenMode(InCallScreenMode mode) {
        log(DBG ,"setInCallScreenMode: " + mode);
        mInCallScreenMode = mode;
        switch (mInCallScreenMode) {
            case NORMAL:                
                mInVoIPCallPanel.setVisibility(View.VISIBLE);
                break;
            case CALL_ENDED:
                updateCallModeHint();
                updateMenuButtonHint();
                mInVoIPCallPanel.setVisibility(View.VISIBLE);
                break;
            case UNDEFINED:
                ClientGlobalPopupActivity.dismissPopup();// close popup 
                setIntent(new Intent(ACTION_UNDEFINED));
                if (mPhone.getState() == State.OFFHOOK) {
                    log(DBG ,"WARNING: Setting mode to UNDEFINED but phone is OFFHOOK, skip cleanOtaScreen.");
                }
                mInVoIPCallPanel.setVisibility(View.VISIBLE);
                break;
            default:                
                break;
        }
        updateDialpadVisibility();
        updateInCallTouchUi();
    }

    public void resetInCallScreenMode() {
        log(DBG ,"resetInCallScreenMode - InCallScreenMode set to UNDEFINED");
        setInCallScreenMode(InCallScreenMode.UNDEFINED);
    }

    private void updateCallModeHint() {
        log(DBG ,"updateMenuButtonHint()...");
        boolean hasRingingCall = !mRingingCall.isIdle();
        boolean hasActiveCall = !mForegroundCall.isIdle();
        boolean hasHoldingCall = !mBackgroundCall.isIdle();
        if (mInCallScreenMode == InCallScreenMode.CALL_ENDED
                || hasRingingCall && (!hasActiveCall || hasHoldingCall) || phoneIsInUse()) {
        }

        if (mInCallTouchUi.getInCallControlsVisible()) {
        }
    }

    private void updateMenuButtonHint() {
        log(DBG ,"updateMenuButtonHint()...");
        boolean hasRingingCall = !mRingingCall.isIdle();
        boolean hasActiveCall = !mForegroundCall.isIdle();
        boolean hasHoldingCall = !mBackgroundCall.isIdle();
        if (mInCallScreenMode == InCallScreenMode.CALL_ENDED
                || hasRingingCall && (!hasActiveCall || hasHoldingCall) || phoneIsInUse()) {
        }

        if (isTouchUiEnabled()) {
        }
    }

    /**
     * Refreshes the options menu from the app's phone and closes it when updateItems says it must
     * go.
     */
    public void updateMenuItems() {
        if (mInCallMenu != null && !mInCallMenu.updateItems(ClientPhoneApp.getInstance().phone)) {
            dismissMenu(true);
        }
    }

    /**
     * Passes the hint to the call card and redraws it; nothing happens once the card is gone.
     */
    void updateSlidingTabHint(int left, int right) {
        log(DBG ,"updateRotarySelectorHint(" + left + ")...");
        if (mVoIPCallCard != null) {
            mVoIPCallCard.setRotarySelectorHint(left, right);
            mVoIPCallCard.updateState(mPhone);
        }
    }

    /**
     * Only stores the intent; the dialog appears at the next onResume while a call is live.
     */
    public static void setNeedShowOEMCallDialog(Intent intentOEMCallDialog) {
        sOemCallDialogIntent = intentOEMCallDialog;
    }

    /**
     * Restricted when service is emergency-only or out of service, or when the keyguard is in
     * restricted input mode.
     */
    public boolean isPhoneStateRestricted() {
        int serviceState = mPhone.getServiceState().getState();        
        return serviceState == ServiceState.STATE_EMERGENCY_ONLY
                || serviceState == ServiceState.STATE_OUT_OF_SERVICE
                || ClientPhoneApp.getInstance().getKeyguardManager().inKeyguardRestrictedInputMode();
    }

    boolean isForegroundActivity() {
        return mIsForegroundActivity;
    }

    private boolean phoneIsInUse() {
        return mPhone.getState() != State.IDLE;
    }

    /**
     * Central redraw, skipped unless in the foreground. The menu is refreshed first and closed if
     * it must go. OTA-normal mode stops there, and call-ended mode only updates the background.
     * Otherwise the group lookup starts and the card, dialpad, controls and overlay are redrawn. A
     * ringing call then closes all dialogs; with none ringing, each foreground connection waiting
     * on post-dial input gets a fresh wait prompt.
     */
    private void updateScreen() {
        log(DBG ,"updateScreen()...");
        if (!mIsForegroundActivity) {
            log(DBG ,"- updateScreen: not the foreground Activity! Bailing out...");
            return;
        }

        if (mInCallMenu != null) {
            log(DBG ,"- updateScreen: updating menu items...");
            if (!mInCallMenu.updateItems(mPhone)) {
                log(DBG ,"- updateScreen: Tried to update menu; now need to dismiss!");
                dismissMenu(true); // dismiss immediately
            }
        }
        ClientPhoneApp.getInstance();
        mCurrentCallType = CallLauncher.getCallType(mPhone);
        if (mInCallScreenMode == InCallScreenMode.OTA_NORMAL) {
            log(DBG ,"- updateScreen: OTA call state NORMAL...");
            return;
        } else if (mInCallScreenMode == InCallScreenMode.CALL_ENDED) {
            log(DBG ,"- updateScreen: call ended state (NOT updating in-call UI)...");
            updateInCallBackground();
            return;
        }

        log(DBG ,"- updateScreen: updating the in-call UI...");
        ClientConnectionBase activeConn = CallLauncher.getActiveConnection(mPhone);
        if( activeConn != null 
            && activeConn.isGroupCall() 
            ){
            mGropInfoWorker.startWorking(activeConn);
        }
        mVoIPCallCard.setVisibility(View.VISIBLE);
        mVoIPCallCard.updateState(mPhone);
        updateDialpadVisibility();

        updateInCallTouchUi();
        updateProviderOverlay();
        
        updateCallModeHint();
        updateMenuButtonHint();
        updateInCallBackground();
        updateInCallMenuButton();

        // Each redraw rebuilds the wait prompt for a connection in WAIT, replacing the previous
        // one.
        if (!mRingingCall.isIdle()) {
            dismissAllDialogs();
        }
        else {
            List<ClientConnectionBase> fgConnections = mForegroundCall.getConnections();
            for (ClientConnectionBase conn : fgConnections) {
                if (conn != null && conn.getPostDialState()
                        == ClientConnectionBase.PostDialState.WAIT) {
                    String postDialStr = conn.getRemainingPostDialString();
                    showWaitPromptDialog(conn, postDialStr);
                }
            }
        }
    }

    private void updateInCallBackground() {
        if (!mRingingCall.isIdle()) {
        }
        if (!mForegroundCall.isIdle()) {
        }
        if (!mPhone.getBackgroundCall().isIdle()) {
        }
        ClientPhoneApp.getInstance().showBluetoothIndication();
    }

    /**
     * Locking needs the overlay in use, the dialpad open and the speaker off; the overlay is then
     * created if needed, the menu closed and the overlay faded in. Unlocking just hides an
     * existing overlay.
     */
    private void enableTouchLock(boolean enable) {
        log(DBG , "enableTouchLock(" + enable + ")...");
        if (enable) {            
            if (!mUseTouchLockOverlay) {                
                log(DBG , "enableTouchLock: touch lock isn't used on this device!");
            } else if (!mDialer.isOpened()) {
                log(DBG , "enableTouchLock: dialpad isn't up, no need to lock screen.");
            } else if (CallLauncher.isSpeakerOn(this)) {
                log(DBG , "enableTouchLock: speaker is on, no need to lock screen.");                
            } else {
                if (mTouchLockOverlay == null) {                                
                    initTouchLock();
                }
                dismissMenu(true);
                mTouchLockOverlay.setVisibility(View.VISIBLE);
                mTouchLockOverlay.startAnimation(mTouchLockFadeIn);
            }
        } else {            
            if (mTouchLockOverlay != null) {
                mTouchLockOverlay.setVisibility(View.GONE);            
            } 
        }
    }
    /**
     * Removes any pending timer first, so only one is ever queued, then restarts the
     * TOUCH_LOCK_TIMER countdown (6000 ms) only while the dialpad is open and unlocked.
     */
    private void resetTouchLockTimer() {
        log(DBG , "resetTouchLockTimer()...");
        if (!mUseTouchLockOverlay) {            
            return;
        }
        mHandler.removeMessages(TOUCH_LOCK_TIMER);
        if (mDialer.isOpened() && !isTouchLocked()) {            
            int delay = TOUCH_LOCK_DELAY_DEFAULT;
            mHandler.sendEmptyMessageDelayed(TOUCH_LOCK_TIMER, delay);
        } 
    }

    /**
     * Binds the overlay and icon lazily, the first time a lock is needed, and routes their touches
     * to onTouch.
     */
    private void initTouchLock() {
        log(DBG , "initTouchLock()...");
        if (mTouchLockOverlay != null) {
            log(DBG , "initTouchLock: already initialized!");            
            return;
        } else if (!mUseTouchLockOverlay) {            
            log(DBG , "initTouchLock: touch lock isn't used on this device!");
            return;
        }        
        mTouchLockOverlay = findViewById(R.id.touchLockOverlay);
        mTouchLockIcon = findViewById(R.id.touchLockIcon);
        mTouchLockOverlay.setOnTouchListener(this);
        mTouchLockIcon.setOnTouchListener(this);
    }

    private void touchLockTimerExpired() {
    }
    
    /**
     * Looks through at most 20 running tasks. Returns false as soon as one has the dialtacts
     * activity as its base, otherwise true.
     */
    private boolean isRootActivity(){    
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> infos = am.getRunningTasks(20);
        for(ActivityManager.RunningTaskInfo info : infos){
            if(info.baseActivity.getClassName().equals("com.priralio.GCAClient.DialtactsActivity")){
                return false;
            }
        }
    return true;
    }    

	boolean isManageConferenceMode() {
        return (mInCallScreenMode == InCallScreenMode.MANAGE_CONFERENCE);
	}

	/**
	 * Locked only when the overlay is in use, has been created and is visible.
	 */
	private boolean isTouchLocked() {
        return mUseTouchLockOverlay && (mTouchLockOverlay != null)
                && (mTouchLockOverlay.getVisibility() == View.VISIBLE);
    }
    public boolean isTouchUiEnabled() {
        return (mInCallTouchUi != null) && mInCallTouchUi.isTouchUiEnabled();
    }

    /**
     * LogHelper decides from the flag whether the message is written.
     */
    private static void log(boolean conditionOrigin, String msg) {
        LogHelper.logMessage(conditionOrigin, LOG_TAG, msg);
    }
    
    /**
     * Adds the call card's content to accessibility events for this window and always reports them
     * as handled.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(
            AccessibilityEvent event) {
        super.dispatchPopulateAccessibilityEvent(event);
        mVoIPCallCard.dispatchPopulateAccessibilityEvent(event);
        return true;
    }

    /**
     * Any touch or key restarts the touch-lock countdown while the dialpad is open and unlocked.
     */
    @Override
    public void onUserInteraction() {        
        if (mDialer.isOpened() && !isTouchLocked()) {
            resetTouchLockTimer();
        }
    }

    protected void notificationNetworkState(int state) {
        mVoIPCallCard.setNetworkState(state);
    }

    /**
     * On losing focus, the dialer gets the same null key-up that onPause sends, so a focus change
     * ends a dialer key press just as a key release would.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        log(DBG , "onWindowFocusChanged(" + hasFocus + ")...");
        if (!hasFocus && (mDialer != null)) {
            log(DBG , "- onWindowFocusChanged: faking onDialerKeyUp()...");
            mDialer.onDialerKeyUp(null);
        }

    }

    static final int AUTO_RETRY_OFF = 0;
    static final int AUTO_RETRY_ON = 1;

    private AlertDialog mSimpleReplyDialog;
    private String mSimpleReplyMsg;

    /**
     * Writes the shared static field, so every instance sees the same caller info.
     */
    public void setClientCallerInfo(CallerInfo ci) {
        mClientCallerInfo = ci;
    }
    public CallerInfo getClientCallerInfo() {
        return mClientCallerInfo;
    } 

    private void stopTimer() {
        if (mVoIPCallCard != null) {
            mVoIPCallCard.stopTimer();
        }
    }

    /**
     * The foreground flag drops first, so updateScreen and showErrorPopup stop acting. A cleanup
     * still pending, outside ringing, ends the session now instead of after the delay. Dialogs are
     * closed, the receiver registered in onResume is unregistered, and touch user activity counts
     * again after 500 ms.
     */
    @Override
    protected void onPause() {
        log(DBG ,"onPause()...");
        super.onPause();
        mIsForegroundActivity = false;
        
        final ClientPhoneApp app = ClientPhoneApp.getInstance();
        app.setIsForegroundInCallScreen(false);
        
        mProviderOverlayVisible = false;
        updateProviderOverlay();
        
        app.setBeginningCall(false);
        
        // The dialer gets a key-up before its session stops.
        mDialer.onDialerKeyUp(null);
        mDialer.stopDialerSession();
        
        
        if (mHandler.hasMessages(DELAYED_CLEANUP_AFTER_DISCONNECT) &&
            (mPhone.getState() != State.RINGING)) {            
            log(DBG ,"DELAYED_CLEANUP_AFTER_DISCONNECT detected, moving UI to background.");
            endInCallScreenSession();
        }
        dismissMenu(true);
        dismissAllDialogs();
        
        CallNotificationManager.getInstance().getStatusBarMgr().enableExpandedView(true);
        unregisterReceiver(mReceiver);
              
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {                
                app.setIgnoreTouchUserActivity(false);
            }
        }, 500);
        app.updateWakeState();
        updateKeyguardPolicy(false);
        
        CallNotificationManager.getInstance().notifyServiceNotification();
    }

    /**
     * True adds the keyguard-dismiss flag to the window and false clears it; onPause clears it.
     */
    void updateKeyguardPolicy(boolean cleared) {
        if (cleared) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * Re-registers all phone event handlers. It must unregister first, because that resets the
     * flag that would otherwise block registration.
     */
    void updateAfterRadioTechnologyChange() {
        log(DBG ,"updateAfterRadioTechnologyChange()...");
        unregisterForPhoneStates();
        registerForPhoneStates();
    }
    
    /**
     * Immutable holder for a bitmap's width, height, size and byte buffer; the array is stored as
     * given.
     */
    public static class BitmapProcessInfo {
    	public final int width;
    	public final int height;
    	public final int size;
    	public final byte[] buffer;
    	
    	public BitmapProcessInfo(int w, int h, int s, byte[] buf) {
    		this.width = w;
    		this.height = h;
    		this.size = s;
    		this.buffer = buf;
    	}
    }

    /**
     * Gathers contact details for a group call's members on a Worker thread and reports them
     * through the listener. Its own handler runs on the thread that created it, so listener
     * callbacks arrive there. A start request made while a worker is busy is retried after 500 ms.
     */
    public class ContactsLookupWorker {
        // Message codes; see mHandler below.
        private static final int HMSG_QUERY_START = 0;
        private static final int HMSG_QUERY_COMPLETE = 1;
        private static final int HMSG_QUERY_LOOKUP_COMPLETE = 2;
    
        /**
         * HMSG_QUERY_START carries the connection of a request that startWorking deferred while a
         * worker was busy.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HMSG_QUERY_START:
                        startWorking((ClientConnectionBase) msg.obj);
                        break;
                    case HMSG_QUERY_COMPLETE:
                        OnWorkEnded((List<GroupCallInfo>) msg.obj);                    
                    case HMSG_QUERY_LOOKUP_COMPLETE:
                        OnLookupEnded((List<GroupCallInfo.LookupKeyItem>) msg.obj);
                        break;
                }
            }
        };
        
        private GroupCallerInfoCompleteListener mListener;
        private Context mContext;
        private Worker mWorker;
        
        /**
         * The context is passed on to each Worker. The listener may be null, in which case results
         * are dropped.
         */
        public ContactsLookupWorker(Context context, GroupCallerInfoCompleteListener listener){
            mContext = context;
            mListener = listener;
        }
        
        private void OnLookupEnded(List<GroupCallInfo.LookupKeyItem> results){
            if( mListener!=null )
                mListener.OnLookupComplete(results);    
        }
        
        /**
         * Clears the busy flag and drops the worker once its thread has ended, so the next
         * startWorking builds a new one.
         */
        private void OnWorkEnded(List<GroupCallInfo> results) {
            if( mListener!=null )
                mListener.OnComplete(results);
            
            mWorker.mIsWorking = false;            
            log(DBG ,"ContactsLookupWorker - OnWorkEnded - " + mWorker.isAlive());
            if( !mWorker.isAlive() ){
                log(DBG ,"ContactsLookupWorker - OnWorkEnded - null ");
                mWorker = null;
            }
        }

        /**
         * Returns false for a null connection or empty group info. A new Worker is made whenever
         * none exists or the current one isn't busy; when it is busy, the request is posted again
         * in 500 ms and false is returned. So start() only ever runs on a newly built Worker,
         * which matters because a Thread can be started only once. The worker's list is filled
         * with the group info values in key order.
         */
        public boolean startWorking(ClientConnectionBase conn){
            log(DBG ,"ContactsLookupWorker - startWorking");
            
            // Cancel any pending start request.
            mHandler.removeMessages(HMSG_QUERY_START);
            
            if( conn==null || conn.getGroupCallInfo()==null || conn.getGroupCallInfo().size()==0 ){                
                return false;
            }

            Set<String> keys = conn.getGroupCallInfo().keySet();            
            if( keys==null )
                return false;
            
            Iterator<String> it = keys.iterator();
            if( it == null )
                return false;
            
            if( mWorker==null || !mWorker.mIsWorking ){
                mWorker = new Worker(mContext);
            }
            else{
                if( mWorker.isAlive() || mWorker.mIsWorking ){
                    log(DBG ,"ContactsLookupWorker - startWorking - delayed");
                    Message msg = mHandler.obtainMessage(HMSG_QUERY_START, conn);
                    mHandler.sendMessageDelayed(msg, 500);
                    return false;
                }
            }
            
            mWorker.mList.clear();
            mWorker.mIsWorking = true;
            while(it.hasNext()){
                String key = it.next();
                mWorker.mList.add(conn.getGroupCallInfo().get(key));
            }            
            mWorker.start();
            return true;
        }
        
        /**
         * Holds the group entries to look up and the busy flag shared by startWorking and
         * OnWorkEnded; mIsWorking is set before start().
         */
        public class Worker extends Thread
        {
            private ArrayList<GroupCallInfo>    mList = new ArrayList<GroupCallInfo>();
            private ArrayList<GroupCallInfo.LookupKeyItem>    mLookupKey = new ArrayList<GroupCallInfo.LookupKeyItem>();
            
            private Context mContext = null;
            private boolean mIsWorking = false;
            private boolean mInterrupt = false;
            
            public Worker(Context context){
                mContext = context;
                mIsWorking = false;
            }
            public void Interrupt(){ mInterrupt = true; }
                        
            @Override
            public void run()
            {
            }
            
        }
    }

}
