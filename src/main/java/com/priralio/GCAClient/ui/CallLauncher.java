package com.priralio.GCAClient.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;

import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.telephony.CallInfo;
import com.priralio.GCAClient.telephony.ClientCallBase;
import com.priralio.GCAClient.telephony.ClientCallStateException;
import com.priralio.GCAClient.telephony.ClientConnectionBase;
import com.priralio.GCAClient.telephony.ClientTelePhony;

/**
 * Call operations on the phone, audio routing and the calls a screen starts through the
 * CALL_PRIVILEGED intent. Everything is static and runs on the caller's thread.
 */
public class CallLauncher {
    private static final String LOG_TAG = "CallLauncher";

    /** placeCall results, as ClientInCallScreenVoIP reads them. */
    static final int CALL_STATUS_DIALED = 0;
    static final int CALL_STATUS_FAILED = 2;

    private static final int QUERY_TOKEN = 0;

    private static ClientTelePhony sPhone;
    /** Audio control state: 0 idle, 1 ringing, 2 off hook. */
    private static int sAudioState;
    /** The speaker state last stored by a caller, put back by restoreSpeakerMode. */
    private static boolean sSpeakerStored;
    private static boolean sCallFlag;

    /** What is known of a caller, and whether a query may still change it. */
    public static class CallerInfoToken {
        public boolean isFinal;
        public CallerInfo currentInfo;
    }

    static void initialize(ClientTelePhony phone) {
        sPhone = phone;
    }

    private static CallInfo.CallType toCallType(int callType) {
        return (callType == 1 || callType == 3) ? CallInfo.CallType.CALLTYPE_VT
                : CallInfo.CallType.CALLTYPE_VOIP;
    }

    /**
     * Dials and gives the new connection a CallerInfo with the destination the call screen
     * received, so the call log can name the callee after the call.
     */
    static int placeCall(ClientTelePhony phone, String number, int callType, Uri contactRef) {
        try {
            return attachCallerInfo(phone.dial(number, toCallType(callType)), number);
        } catch (ClientCallStateException e) {
            log("placeCall: " + e);
            return CALL_STATUS_FAILED;
        }
    }

    static int placeCall(ClientTelePhony phone, String[] numbers, int callType, Uri contactRef) {
        try {
            return attachCallerInfo(phone.dial(numbers, toCallType(callType)), numbers[0]);
        } catch (ClientCallStateException e) {
            log("placeCall: " + e);
            return CALL_STATUS_FAILED;
        }
    }

    private static int attachCallerInfo(ClientConnectionBase c, String number) {
        if (c == null) {
            return CALL_STATUS_FAILED;
        }
        CallerInfo ci = new CallerInfo();
        ci.phoneNumber = number;
        ci.mCountryNumber = ClientVoIPCallCard.mCountryNumber;
        ci.mCountryCode = ClientVoIPCallCard.mCountryCode;
        ci.mCalleeAccount = ClientVoIPCallCard.mCalleeAccount;
        c.setUserData(ci);
        return CALL_STATUS_DIALED;
    }

    /** Ends the ringing call first, then the foreground call, then the held one. */
    static boolean hangup(ClientTelePhony phone) {
        try {
            if (!phone.getRingingCall().isIdle()) {
                return hangupRingingCall(phone);
            } else if (!phone.getForegroundCall().isIdle()) {
                phone.getForegroundCall().hangup();
            } else if (!phone.getBackgroundCall().isIdle()) {
                phone.getBackgroundCall().hangup();
            } else {
                return false;
            }
            return true;
        } catch (ClientCallStateException e) {
            log("hangup: " + e);
            return false;
        }
    }

    static boolean hangUp(ClientTelePhony phone) {
        return hangup(phone);
    }

    static boolean hangupRingingCall(ClientTelePhony phone) {
        try {
            phone.getRingingCall().hangup();
            return true;
        } catch (ClientCallStateException e) {
            log("hangupRingingCall: " + e);
            return false;
        }
    }

    /** The rejected connection gets its CallerInfo first, for the log row. */
    static void rejectIncomingCall(ClientTelePhony phone) {
        ClientConnectionBase c = phone.getRingingCall().getLatestConnection();
        if (c != null) {
            callerInfoOf(c);
        }
        try {
            phone.rejectCall();
        } catch (ClientCallStateException e) {
            log("rejectIncomingCall: " + e);
        }
    }

    static boolean answerCall(ClientTelePhony phone) {
        try {
            phone.acceptCall();
            return true;
        } catch (ClientCallStateException e) {
            log("answerCall: " + e);
            return false;
        }
    }

    /** Accepting a waiting call puts the active one on hold. */
    static boolean answerAndHold(ClientTelePhony phone) {
        return answerCall(phone);
    }

    static void swapCalls(ClientTelePhony phone) {
        try {
            phone.switchHoldingAndActive();
        } catch (ClientCallStateException e) {
            log("swapCalls: " + e);
        }
    }

    static void mergeCalls(ClientTelePhony phone) {
        try {
            phone.conference();
        } catch (ClientCallStateException e) {
            log("mergeCalls: " + e);
        }
    }

    /** Opens the dialer over the call so a further number can be dialled. */
    static void addCall(ClientTelePhony phone) {
        Intent intent = new Intent(phone.getContext(), DialtactsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        phone.getContext().startActivity(intent);
    }

    static void setMuted(ClientTelePhony phone, boolean muted) {
        phone.setMute(muted);
    }

    static boolean isMuted(ClientTelePhony phone, CallInfo.CallType callType) {
        return phone.getMute(callType);
    }

    /** Sends the remembered mute state to the engine again. */
    static void muteOnResume(ClientTelePhony phone, CallInfo.CallType callType) {
        phone.setMute(phone.getMute(callType));
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    static boolean isSpeakerOn(Context context) {
        return audio(context).isSpeakerphoneOn();
    }

    /** store keeps the new state for restoreSpeakerMode. */
    static void setSpeaker(Context context, boolean on, boolean store) {
        audio(context).setSpeakerphoneOn(on);
        if (store) {
            sSpeakerStored = on;
        }
    }

    static void turnOnSpeaker(Context context, boolean on, boolean store) {
        setSpeaker(context, on, store);
    }

    static void restoreSpeakerMode(Context context) {
        if (isSpeakerOn(context) != sSpeakerStored) {
            setSpeaker(context, sSpeakerStored, false);
        }
    }

    /** A headset was pulled out: the speaker goes off and stays off. */
    static void setHeadsetSpeakerOff(Context context) {
        setSpeaker(context, false, true);
    }

    static void resetAudioState(Context context) {
        setSpeaker(context, false, true);
        sAudioState = 0;
    }

    static void setAudioMode(Context context, int mode) {
        audio(context).setMode(mode);
    }

    static void setAudioControlState(int state) {
        sAudioState = state;
    }

    static void setToneState(int state) {
        sAudioState = state;
    }

    static void setRingerVolume(int ringerMode) {
        audio(ClientPhoneApp.getInstance()).setRingerMode(ringerMode);
    }

    /** A VoIP call rings at once; any other type waits for the delayed ring. */
    static boolean shouldPlayRingerNow(ClientTelePhony phone) {
        return sAudioState == 1 && getRingingCallType(phone) == CallInfo.CallType.CALLTYPE_VOIP;
    }

    static CallInfo.CallType getRingingCallType(ClientTelePhony phone) {
        ClientConnectionBase c = phone.getRingingCall().getLatestConnection();
        return c == null ? CallInfo.CallType.CALLTYPE_VOIP : c.getCallType();
    }

    static boolean isRingingGroupCall(ClientTelePhony phone) {
        ClientConnectionBase c = phone.getRingingCall().getLatestConnection();
        return c != null && c.isGroupCall();
    }

    /**
     * Brings the call screen up for the ringing call. A ringing connection that went past the
     * caller-info query (a waiting call) gets its CallerInfo here.
     */
    static void notifyRingingStarted(CallInfo.CallType callType, boolean isGroupCall) {
        ClientConnectionBase c = sPhone.getRingingCall().getLatestConnection();
        if (c != null) {
            callerInfoOf(c);
        }
        ClientPhoneApp.getInstance().displayCallScreen(callType, false);
    }

    /** The connection's CallerInfo, attached first if it has none. */
    private static CallerInfo callerInfoOf(ClientConnectionBase c) {
        if (!(c.getUserData() instanceof CallerInfo)) {
            CallerInfo ci = new CallerInfo();
            ci.phoneNumber = c.getAddress();
            ci.numberPresentation = c.getNumberPresentation();
            c.setUserData(ci);
        }
        return (CallerInfo) c.getUserData();
    }

    /**
     * A connection that already carries a CallerInfo gives it as final. Otherwise a new one is
     * attached and the friends list is queried; the listener hears the result with the cookie.
     */
    static CallerInfoToken startCallerInfoQuery(Context context, ClientConnectionBase c,
            CallerInfoAsyncQuery.OnQueryCompleteListener listener, Object cookie) {
        CallerInfoToken token = new CallerInfoToken();
        token.isFinal = c.getUserData() instanceof CallerInfo;
        token.currentInfo = callerInfoOf(c);
        if (!token.isFinal) {
            CallerInfoAsyncQuery.startQuery(QUERY_TOKEN, context, token.currentInfo, listener, cookie);
        }
        return token;
    }

    static CallerInfoToken startMissedCallQuery(Context context, ClientConnectionBase c,
            CallerInfoAsyncQuery.OnQueryCompleteListener listener, Object cookie) {
        return startCallerInfoQuery(context, c, listener, cookie);
    }

    /** A number that is not allowed to be shown gives the private or unknown label. */
    static String getDisplayNumber(Context context, CallerInfo ci, String number, int presentation) {
        if (presentation == ClientConnectionBase.PRESENTATION_RESTRICTED) {
            return context.getString(R.string.private_num);
        } else if (presentation != ClientConnectionBase.PRESENTATION_ALLOWED) {
            return context.getString(R.string.unknown);
        }
        return number;
    }

    /** The friend's name for the number, else the number itself. */
    static String getCallerDisplayName(Context context, String number, boolean isVoip, boolean useName) {
        CallerInfo ci = CallerInfo.getCallerInfo(context, number);
        return ci.contactClientExists ? ci.name : number;
    }

    /** The waiting call that timed out is rejected. */
    static void clearCallWaitingState(ClientConnectionBase c) {
        try {
            c.hangup();
        } catch (ClientCallStateException e) {
            log("clearCallWaitingState: " + e);
        }
    }

    /** The connection of the ringing call, else of the foreground call, else of the held call. */
    static ClientConnectionBase getActiveConnection(ClientTelePhony phone) {
        if (!phone.getRingingCall().isIdle()) {
            return phone.getRingingCall().getLatestConnection();
        } else if (!phone.getForegroundCall().isIdle()) {
            return phone.getForegroundCall().getEarliestConnection();
        }
        return phone.getBackgroundCall().getEarliestConnection();
    }

    /** One of the ClientPhoneApp._CALL_* types; VoIP when there is no call. */
    static int getCallType(ClientTelePhony phone) {
        ClientConnectionBase c = getActiveConnection(phone);
        if (c == null) {
            return ClientPhoneApp._CALL_VOIP_TYPE;
        }
        boolean vt = c.getCallType() == CallInfo.CallType.CALLTYPE_VT;
        if (c.isGroupCall()) {
            return vt ? ClientPhoneApp._CALL_GROUP_VT_TYPE : ClientPhoneApp._CALL_GROUP_VOIP_TYPE;
        }
        return vt ? ClientPhoneApp._CALL_VT_TYPE : ClientPhoneApp._CALL_VOIP_TYPE;
    }

    static boolean hasDisconnectedConnections(ClientTelePhony phone) {
        return phone.getForegroundCall().getState() == ClientCallBase.State.DISCONNECTED
                || phone.getBackgroundCall().getState() == ClientCallBase.State.DISCONNECTED
                || phone.getRingingCall().getState() == ClientCallBase.State.DISCONNECTED;
    }

    /** The hook answers a ringing call and ends a call in progress; idle it is not consumed. */
    static boolean handleHeadsetHook(ClientTelePhony phone) {
        if (phone.getState() == ClientTelePhony.State.RINGING) {
            answerCall(phone);
        } else if (phone.getState() == ClientTelePhony.State.OFFHOOK) {
            hangup(phone);
        } else {
            return false;
        }
        return true;
    }

    private static final String[] CALL_EXTRAS = { "countryNumber", "countryCode", "calleeAccount",
            ClientInCallScreenVoIP.EXTRA_GATEWAY_PROVIDER_PACKAGE, ClientInCallScreenVoIP.EXTRA_GATEWAY_URI };

    static void copyCallExtras(Intent src, Intent dst) {
        for (String key : CALL_EXTRAS) {
            if (src.hasExtra(key)) {
                dst.putExtra(key, src.getStringExtra(key));
            }
        }
    }

    static boolean isProviderIntent(Intent intent) {
        return intent.hasExtra(ClientInCallScreenVoIP.EXTRA_GATEWAY_PROVIDER_PACKAGE)
                && intent.hasExtra(ClientInCallScreenVoIP.EXTRA_GATEWAY_URI);
    }

    private static ApplicationInfo providerInfo(Context context, Intent intent) {
        try {
            return context.getPackageManager().getApplicationInfo(
                    intent.getStringExtra(ClientInCallScreenVoIP.EXTRA_GATEWAY_PROVIDER_PACKAGE), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static CharSequence getProviderLabel(Context context, Intent intent) {
        ApplicationInfo info = providerInfo(context, intent);
        return info == null ? null : context.getPackageManager().getApplicationLabel(info);
    }

    static Drawable getProviderIcon(Context context, Intent intent) {
        ApplicationInfo info = providerInfo(context, intent);
        return info == null ? null : context.getPackageManager().getApplicationIcon(info);
    }

    static Uri getProviderGatewayUri(Intent intent) {
        String uri = intent.getStringExtra(ClientInCallScreenVoIP.EXTRA_GATEWAY_URI);
        return uri == null ? null : Uri.parse(uri);
    }

    static String getProviderAddress(Uri gatewayUri) {
        return gatewayUri == null ? null : gatewayUri.getSchemeSpecificPart();
    }

    static String resolveNumber(Context context, ClientTelePhony phone, Intent intent) {
        return PhoneNumberUtils.getNumberFromIntent(intent, context);
    }

    /** After a call the message button (type 2) opens a message to the number. */
    static void launchContact(Context context, int type, String number) {
        if (type == 2) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The same CALL_PRIVILEGED intent the dialer builds, handed to ClientOutgoingCallBroadcaster:
     * the number with its country digits in the tel: data, and the callee's country and account
     * as extras.
     */
    public static void launch(Context context, int callType, String countryNumber,
            String countryCode, String number, String account) {
        Intent intent = new Intent(ContactsMain.CALL_PREV_ACTION, Uri.fromParts("tel", number, null));
        intent.setClass(context, ClientOutgoingCallBroadcaster.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("callType", callType);
        intent.putExtra("countryNumber", countryNumber);
        intent.putExtra("countryCode", countryCode);
        intent.putExtra("calleeAccount", account);
        context.startActivity(intent);
    }

    public static void launchCall(Context context, int callType, String countryNumber,
            String countryCode, String number, String account) {
        launch(context, callType, countryNumber, countryCode, number, account);
    }

    public static void placeCall(Context context, int callType, String countryNumber,
            String countryCode, String number, String account) {
        launch(context, callType, countryNumber, countryCode, number, account);
    }

    public static void makeCall(Context context, int callType, String countryNumber,
            String countryCode, String number, String account) {
        launch(context, callType, countryNumber, countryCode, number, account);
    }

    public static void startCall(Context context, int callType, String countryNumber,
            String countryCode, String number, String account) {
        launch(context, callType, countryNumber, countryCode, number, account);
    }

    public static void startDirectCall(Context context, int callType, String countryNumber,
            String countryCode, String number, String account) {
        launch(context, callType, countryNumber, countryCode, number, account);
    }

    public static void placeSpeedCall(Context context, int callType, String countryNumber,
            String countryCode, String number, String account) {
        launch(context, callType, countryNumber, countryCode, number, account);
    }

    public static void launchCallFromLog(Context context, int callType, String countryNumber,
            String countryCode, String number, String account) {
        launch(context, callType, countryNumber, countryCode, number, account);
    }

    public static void setCallFlag(boolean flag) {
        sCallFlag = flag;
    }

    public static void setDirectCall(boolean flag) {
        sCallFlag = flag;
    }

    public static void setDirectCallFlag(boolean flag) {
        sCallFlag = flag;
    }

    public static void setDirectCallEnabled(boolean flag) {
        sCallFlag = flag;
    }

    public static void setDialing(boolean flag) {
        sCallFlag = flag;
    }

    public static void setFromRecent(boolean flag) {
        sCallFlag = flag;
    }

    public static void setCallAllowed(boolean flag) {
        sCallFlag = flag;
    }

    public static void setCallInProgress(boolean flag) {
        sCallFlag = flag;
    }

    /** Calls over mobile data are refused while roaming. */
    public static boolean isRoamingBlocked() {
        ClientPhoneApp app = ClientPhoneApp.getInstance();
        return app.isRoaming() && !app.isWifiAvailable();
    }

    public static boolean isOfflineMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static void showRoamingDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.launcher_network_error)
                .setIcon(R.drawable.ic_dialog_menu_generic)
                .setMessage(R.string.launcher_data_network_disable_roaming)
                .setPositiveButton(R.string.launcher_popup_btn_ok, null)
                .show();
    }

    private static void log(String msg) {
        LogHelper.logMessage(false, LOG_TAG, msg);
    }
}
