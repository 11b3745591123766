/*
 * Keeps one RegistrantList for each phone event and exposes matching register and unregister pairs
 * that add or remove a handler with its what code and user object. Subclasses raise events through
 * the notify...P methods. Only the result and exception are passed on, and each registrant
 * delivers them in a new AsyncResult that carries its own user object. Ringback registration is
 * forwarded to the commands object, and the CDMA unregister methods do nothing. Any message this
 * Handler receives is only logged unless a subclass overrides handleMessage.
 */
package com.priralio.GCAClient.telephony;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.ServiceState;

import com.priralio.GCAClient.service.LogHelper;

/**
 * The registrant lists of a phone and the notifications sent to them. Every notification carries
 * an AsyncResult in Message.obj.
 */
public abstract class ClientPhoneBase extends Handler implements ClientTelePhony {
    private static final String LOG_TAG = "PhoneBase";

    /**
     * Command channel shared with subclasses. Ringback handlers are kept by this object, not by
     * any list here.
     */
    RadioCommands mCM;
    ClientPhoneNotifierBase mNotifier;
    Context mContext;
    boolean mUnitTestMode;

    /**
     * Each list serializes its own add, remove and notify, so registration and notification may
     * happen on different threads.
     */
    protected final RegistrantList mPreciseCallStateRegistrants = new RegistrantList();
    protected final RegistrantList mNewRingingConnectionRegistrants = new RegistrantList();
    protected final RegistrantList mIncomingRingRegistrants = new RegistrantList();
    protected final RegistrantList mDisconnectRegistrants = new RegistrantList();
    protected final RegistrantList mUnknownConnectionRegistrants = new RegistrantList();
    protected final RegistrantList mSuppServiceFailedRegistrants = new RegistrantList();
    protected final RegistrantList mMmiRegistrants = new RegistrantList();
    protected final RegistrantList mMmiCompleteRegistrants = new RegistrantList();

    protected ClientPhoneBase(ClientPhoneNotifierBase notifier, Context context, RadioCommands ci,
            boolean unitTestMode) {
        mNotifier = notifier;
        mContext = context;
        mCM = ci;
        mUnitTestMode = unitTestMode;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Clears pending messages and callbacks only. The registrant lists keep their entries until
     * handlers unregister or are garbage collected.
     */
    public void dispose() {
        removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        // The base phone expects no messages of its own, so anything a subclass does not consume
        // is logged and dropped.
        log(false, "unexpected event not handled: " + msg.what);
    }

    public void registerForPreciseCallStateChanged(Handler h, int what, Object obj) {
        mPreciseCallStateRegistrants.add(h, what, obj);
    }

    /**
     * Removal matches by handler identity and drops every entry for that handler, whatever what
     * code it used. It also drops entries whose handler was collected.
     */
    public void unregisterForPreciseCallStateChanged(Handler h) {
        mPreciseCallStateRegistrants.remove(h);
    }

    public void registerForNewRingingConnection(Handler h, int what, Object obj) {
        mNewRingingConnectionRegistrants.add(h, what, obj);
    }

    public void unregisterForNewRingingConnection(Handler h) {
        mNewRingingConnectionRegistrants.remove(h);
    }

    public void registerForIncomingRing(Handler h, int what, Object obj) {
        mIncomingRingRegistrants.add(h, what, obj);
    }

    public void unregisterForIncomingRing(Handler h) {
        mIncomingRingRegistrants.remove(h);
    }

    public void registerForDisconnect(Handler h, int what, Object obj) {
        mDisconnectRegistrants.add(h, what, obj);
    }

    public void unregisterForDisconnect(Handler h) {
        mDisconnectRegistrants.remove(h);
    }

    public void registerForUnknownConnection(Handler h, int what, Object obj) {
        mUnknownConnectionRegistrants.add(h, what, obj);
    }

    public void unregisterForUnknownConnection(Handler h) {
        mUnknownConnectionRegistrants.remove(h);
    }

    public void registerForSuppServiceFailed(Handler h, int what, Object obj) {
        mSuppServiceFailedRegistrants.add(h, what, obj);
    }

    public void unregisterForSuppServiceFailed(Handler h) {
        mSuppServiceFailedRegistrants.remove(h);
    }

    public void registerForMmiInitiate(Handler h, int what, Object obj) {
        mMmiRegistrants.add(h, what, obj);
    }

    public void unregisterForMmiInitiate(Handler h) {
        mMmiRegistrants.remove(h);
    }

    public void registerForMmiComplete(Handler h, int what, Object obj) {
        mMmiCompleteRegistrants.add(h, what, obj);
    }

    public void unregisterForMmiComplete(Handler h) {
        mMmiCompleteRegistrants.remove(h);
    }

    /** The ringback tone is reported by the commands, so registration goes there. */
    public void registerForRingbackTone(Handler h, int what, Object obj) {
        mCM.registerForRingbackTone(h, what, obj);
    }

    public void unregisterForRingbackTone(Handler h) {
        mCM.unregisterForRingbackTone(h);
    }

    // Call waiting, display and signal info, OTA status and voice privacy are CDMA events this
    // phone never registers anyone for, so there is nothing to remove.
    public void unregisterForCallWaiting(Handler h) {
    }

    public void unregisterForDisplayInfo(Handler h) {
    }

    public void unregisterForSignalInfo(Handler h) {
    }

    public void unregisterForCdmaOtaStatusChange(Handler h) {
    }

    public void unregisterForInCallVoicePrivacyOn(Handler h) {
    }

    public void unregisterForInCallVoicePrivacyOff(Handler h) {
    }

    protected void notifyPreciseCallStateChangedP() {
        // The phone itself is the result, so handlers read the new call state from the phone
        // rather than from a payload.
        mPreciseCallStateRegistrants.notifyRegistrants(new AsyncResult(null, this, null));
    }

    protected void notifyNewRingingConnectionP(ClientConnectionBase cn) {
        // The ringing connection is the result, and each handler receives it alongside the user
        // object it registered with.
        mNewRingingConnectionRegistrants.notifyRegistrants(new AsyncResult(null, cn, null));
    }

    protected void notifyServiceStateChangedP(ServiceState ss) {
        // Only logs the numeric state. No registrant list is notified of service-state changes.
        log(false, "service state " + ss.getState());
    }

    protected void log(boolean verbose, String msg) {
        LogHelper.logMessage(verbose, LOG_TAG, msg);
    }
}
