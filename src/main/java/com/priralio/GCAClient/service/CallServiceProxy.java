/*
 * Wraps one process-wide ClientManager behind static methods, so call, registration, audio and
 * service-binding requests can be made from anywhere without passing the manager around.
 * getInstance creates the manager on its first call and stores the settings, and every later call
 * reuses that same instance. Until then, the manager-backed methods return their fallback value
 * instead of reaching the engine, so callers cannot tell an absent manager from a request that
 * failed.
 */
package com.priralio.GCAClient.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.priralio.GCAClient.setting.SettingsCache;
import com.priralio.GCAClient.telephony.ClientCommands;
import com.priralio.GCAClient.telephony.ClientPhone;
import com.fensatra.ccp.client.CCPClientManager;

import java.util.ArrayList;

/**
 * Static facade over one shared ClientManager. Every method checks for a null manager and
 * then returns false, 0, -1 or null, or does nothing, so calls made before getInstance are silent
 * no-ops.
 */
public class CallServiceProxy {
    private static final String TAG = CallServiceProxy.class.getSimpleName();

    /**
     * Shared by every static method and set once by getInstance, never reset here, so the first
     * caller's context and flag decide how the manager is built.
     */
    private static ClientManager manager;
    /**
     * Kept from the first getInstance call only; settings passed to later calls are not stored.
     */
    private static SettingsCache settingsCache;

    /**
     * Built during class initialization, so the no-argument Handler constructor binds it to the
     * Looper of the thread that first loads this class, and throws if that thread has none.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;
        }
    };

    public static boolean isRegistered() {
        if (manager == null) {
            return false;
        }
        return manager.GetRegisterState();
    }

    public static ClientCommands getCommandsInterface() {
        if(manager == null) return null;
        return manager.getCommandsInterface();
    }

    public static void traceRoute() {
        if(manager != null) manager.traceRouteRequest();
    }

    public static void setInCallScreenActivity(Activity activity) {
        if(manager != null) manager.setInCallScreenActivity(activity);
    }

    public static void ccpUnbindAndInit() {
        if(manager != null) manager.ccpUnbindServiceAndCcpInit();
    }

    public static void resetTwelveKeypadHandler() {
        if(manager != null) {
            manager.resetTwelveKeypadHandler();
        }
    }
    public static void setVoipVolume(int volume) {
        if(manager != null) {
            manager.clientVoipSetVolume(volume);
        }
    }

    public static void setMute(boolean mute, int callId) {
        if(manager != null) {
         manager.clientSetMute(mute, callId);
        }
    }

    public static void unbindCcpService() {
        if(manager != null) manager.ccpUnbindService();
    }

    /**
     * Returns a fresh empty list on every call, whether or not a manager exists; nothing is read
     * from the manager.
     */
    public static ArrayList<String> getParticipantList() {
        return new ArrayList<String>();
    }

    public static CCPClientManager getCCPClientManager() {
        if(manager == null) return null;
        return manager.getCCPClientManager();
    }

    /**
     * Only the first call uses its arguments: once a manager exists, context, settings and
     * isInitCcp are ignored and the existing instance comes back.
     */
    public static ClientManager getInstance(Context context, SettingsCache settings, boolean isInitCcp) {
        if(manager != null) return manager;
        manager = new ClientManager(context, isInitCcp);
        settingsCache = settings;

        return manager;
    }

    /**
     * Passes an empty string as the manager's second argument; endConnection makes the identical
     * call, so the two give the same result.
     */
    public static boolean hangupConnection(String callId, int cause) {
        if(manager == null) return false;
        return manager.clientHangupConnection(callId, "", cause);
    }

    public static void unregisterPhoneAppCallback() {
        if(manager != null) manager.PhoneAppUnregisterCallback();
    }

    /**
     * 0 is the fallback without a manager, so it cannot be told apart from a manager that reports
     * a QoS of 0.
     */
    public static int getClientQos() {
        if(manager == null ) {
            return 0;
        }
        return manager.getClientQos();
    }

    public static void setWiredHeadsetPlugged(boolean plugged) {
        if(manager != null) manager.setWiredHeadsetPluged(plugged);
    }

    public static ClientPhone getPhone() {
        if(manager == null) return null;
        return manager.getPhone();
    }

    /** 1 while registered, 0 otherwise or before the manager exists. */
    public static int getRegisterState() {
        return isRegistered() ? 1 : 0;
    }

    /** A crashing process lets go of the CCP service first. */
    public static void onUncaughtException() {
        unbindCcpService();
    }

    /**
     * Same result as isRegistered, since both read GetRegisterState; isRegistrationComplete reads
     * GetIsRegisted instead.
     */
    public static boolean isRegisteredState() {
        if(manager == null ) return false;
        return manager.GetRegisterState();
    }

    public static int getCurrentNetworkType() {
        if(manager == null) return 0;
        return manager.getCurrentNetworkType();
    }

    public static boolean isRegistrationComplete() {
        if(manager == null) return false;
        return manager.GetIsRegisted();
    }

    public static boolean endConnection(String callId, int cause) {
        if(manager == null) return false;
        return manager.clientHangupConnection(callId, "", cause);
    }

    /**
     * Returns -1 without a manager, the same sentinel acceptCall uses; the array overload below
     * passes several destinations to the manager in one call.
     */
    public static int dial(String destination, int calledType) {
        if (manager == null) return -1;
        return manager.clientDial(destination, calledType);
    }

    /**
     * Answers the incoming session; returns the channel the engine answers on, or -1.
     */
    public static int acceptCall(String sessionId, int callType) {
        if(manager == null) return -1;
        return manager.clientAcceptCall(sessionId, callType);
    }

    /** Holds (true) or resumes (false) the call on its channel. */
    public static boolean holdCall(String callId, boolean hold) {
        if(manager == null) return false;
        return manager.clientHoldCall(callId, hold);
    }

    public static boolean rejectCall(String sessionId, int rejectType) {
        if(manager == null) return false;
        return manager.clientRejectCall(sessionId, rejectType);
    }

    public static int dial(String[] destination, int calledType) {
        if(manager == null) return -1;
        return manager.clientDial(destination, calledType);
    }

    private static void log(String message) {
        LogHelper.logMessage(false, TAG, message);
    }

    public static void initCcp() {
        if(manager != null) manager.ccpInit();
    }

    public static boolean setCodec() {
        if(manager == null) return false;

        return manager.setCodec();
    }

    public static void setTwelveKeypadHandler(Handler h) {
        if(manager != null) manager.setTwelveKeypadHandler(h);
    }

    public static void registerPhoneAppCallback(Handler h) {
        if(manager != null) manager.PhoneAppRegisterCallback(h);
    }

    public static void startDtmf(int callId, String srcAddress, char dtmfDigit) {
        if(manager != null) manager.clientStartDtmf(callId, srcAddress, dtmfDigit);
    }

    /**
     * Gives 0 both before a manager exists and while GetIsRegisted is false, so a 0 here may come
     * from either check and not only from getCurrentNetworkType.
     */
    public static int getNetworkTypeIfRegistered() {
        if(manager == null || !manager.GetIsRegisted()) {
            return 0;
        }

        return manager.getCurrentNetworkType();
    }
}
