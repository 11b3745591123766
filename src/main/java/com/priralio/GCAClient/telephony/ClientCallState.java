package com.priralio.GCAClient.telephony;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;

import com.priralio.GCAClient.service.GroupCallInfo;
import com.priralio.GCAClient.service.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's own list of calls, changed by the commands (dial, chld, hangup) and by engine
 * events (progress, ring, trigger). Slot i is reported to the call tracker as index i + 1.
 * Call-hold codes follow 3GPP 22.030: 0 releases the waiting or held calls, 1 releases the
 * active calls (or call X), 2 swaps (or keeps only call X active), 3 joins all, 4 transfers.
 */
class ClientCallState extends Handler {
    private static final String LOG_TAG = "ClientCallState";
    static final int MAX_CALLS = 7;
    static final int CONNECTING_PAUSE_MSEC = 500;
    private static final int EVENT_PROGRESS_CALL_STATE = 1;

    private final CallInfo[] calls = new CallInfo[MAX_CALLS];
    private boolean autoProgressConnecting = false;
    private boolean nextDialFailImmediately;

    ClientCallState(Looper looper) {
        super(looper);
    }

    @Override
    public synchronized void handleMessage(Message msg) {
        if (msg.what == EVENT_PROGRESS_CALL_STATE) {
            progressConnectingCallState();
        }
    }

    private static void log(String msg) {
        LogHelper.logMessage(false, LOG_TAG, msg);
    }

    // ***** engine events

    /**
     * Adds an incoming call: INCOMING when there is no other call, WAITING otherwise. Fails when a
     * call is already ringing or no slot is free.
     */
    synchronized boolean triggerRing(String callId, int reason, CallInfo.CallType callType, String number) {
        int empty = -1;
        boolean isCallWaiting = false;
        for (int i = 0; i < calls.length; i++) {
            CallInfo call = calls[i];
            if (call == null) {
                if (empty < 0) empty = i;
            } else if (call.isRinging()) {
                log("triggerRing failed; phone already ringing");
                return false;
            } else {
                isCallWaiting = true;
            }
        }
        if (empty < 0) {
            log("triggerRing failed; all full");
            return false;
        }
        calls[empty] = CallInfo.createCall(callId, number, callType, true, isCallWaiting ? CallInfo.State.WAITING : CallInfo.State.INCOMING);
        return true;
    }

    synchronized boolean triggerRing(String callId, int reason, CallInfo.CallType callType, String[] numbers) {
        if (!triggerRing(callId, reason, callType, numbers[0])) {
            return false;
        }
        findByCallId(callId).setGroup(numbers);
        return true;
    }

    boolean triggerRing(String callId, int reason, String number) {
        return triggerRing(callId, reason, CallInfo.CallType.CALLTYPE_VOIP, number);
    }

    /** A ring with no number shown. */
    boolean triggerRing(String callId) {
        return triggerRing(callId, 0, CallInfo.CallType.CALLTYPE_VOIP, "anonymous");
    }

    /**
     * The engine tried the dialled call: a dialling call that has no call id yet takes this one.
     */
    synchronized void triggerTrying(String callId) {
        for (CallInfo call : calls) {
            if (call != null && call.state == CallInfo.State.DIALING && call.callid == null) {
                call.callid = callId;
                return;
            }
        }
    }

    /**
     * DIALING becomes ALERTING and ALERTING becomes ACTIVE.
     */
    synchronized void progressConnectingCallState() {
        for (CallInfo call : calls) {
            if (call != null && call.state == CallInfo.State.DIALING) {
                call.state = CallInfo.State.ALERTING;
                if (autoProgressConnecting) {
                    sendMessageDelayed(obtainMessage(EVENT_PROGRESS_CALL_STATE, call), CONNECTING_PAUSE_MSEC);
                }
                break;
            } else if (call != null && call.state == CallInfo.State.ALERTING) {
                call.state = CallInfo.State.ACTIVE;
                break;
            }
        }
    }

    /**
     * The dialling, alerting or answered incoming call becomes ACTIVE.
     */
    synchronized void progressConnectingToActive() {
        for (CallInfo call : calls) {
            if (call != null && (call.isConnecting() || call.state == CallInfo.State.INCOMING)) {
                call.state = CallInfo.State.ACTIVE;
                break;
            }
        }
    }

    /**
     * The dialling, alerting or answered incoming call with this id becomes ACTIVE.
     */
    synchronized void progressConnectingToActive(String callId) {
        for (CallInfo call : calls) {
            if (call != null && (call.isConnecting() || call.state == CallInfo.State.INCOMING)
                    && callId != null && callId.equals(call.callid)) {
                call.state = CallInfo.State.ACTIVE;
                break;
            }
        }
    }

    void setAutoProgressConnectingCall(boolean b) {
        autoProgressConnecting = b;
    }

    void setNextDialFailImmediately(boolean b) {
        nextDialFailImmediately = b;
    }

    synchronized boolean triggerHangupForeground() {
        return removeWhere(CallInfo.State.ACTIVE, CallInfo.State.DIALING, CallInfo.State.ALERTING);
    }

    synchronized boolean triggerHangupBackground() {
        return removeWhere(CallInfo.State.HOLDING);
    }

    synchronized boolean triggerHangupAll() {
        return removeWhere(CallInfo.State.values());
    }

    synchronized boolean triggerHangupWaiting() {
        return removeWhere(CallInfo.State.INCOMING, CallInfo.State.WAITING);
    }

    /**
     * The ringing call is released when there is one, otherwise the held calls.
     */
    synchronized boolean triggerHangupWaitingOrBackground() {
        return triggerHangupWaiting() || triggerHangupBackground();
    }

    synchronized boolean triggerHangupByCallId(String callId) {
        boolean found = false;
        for (int i = 0; i < calls.length; i++) {
            if (calls[i] != null && callId != null && callId.equals(calls[i].callid)) {
                calls[i] = null;
                found = true;
            }
        }
        return found;
    }

    /**
     * Releases the call with this id and resumes the held calls.
     */
    synchronized boolean triggerHangupAndHoldCallActiveByCallId(String callId) {
        if (!triggerHangupByCallId(callId)) {
            return false;
        }
        for (CallInfo call : calls) {
            if (call != null && call.state == CallInfo.State.HOLDING) {
                call.state = CallInfo.State.ACTIVE;
            }
        }
        return true;
    }

    /**
     * The members of the group call with this id that were still being connected failed to join.
     */
    synchronized void triggerParticipantFailed(String callId) {
        CallInfo call = findByCallId(callId);
        if (call != null && call.mGroupList != null) {
            for (String key : new ArrayList<String>(call.mGroupList.keySet())) {
                if (call.mGroupList.get(key).mCallState == GroupCallInfo.State.CONNECTTING) {
                    call.mGroupList.remove(key);
                }
            }
        }
    }

    synchronized void triggerParticipantList(String callId, GroupCallInfo[] groupCallInfos) {
        CallInfo call = findByCallId(callId);
        if (call != null) {
            call.mGroupList = new java.util.HashMap<String, GroupCallInfo>();
            for (GroupCallInfo info : groupCallInfos) {
                call.mGroupList.put(info.mCallNumber, info);
            }
        }
    }

    synchronized void triggerParticipantStateChanged(String callId, GroupCallInfo groupCallInfo) {
        CallInfo call = findByCallId(callId);
        if (call != null && call.mGroupList != null) {
            call.mGroupList.put(groupCallInfo.mCallNumber, groupCallInfo);
        }
    }

    // ***** commands

    boolean onDial(String address) {
        return onDial(null, address, CallInfo.CallType.CALLTYPE_VOIP);
    }

    boolean onDial(int callId, String address, CallInfo.CallType callType) {
        return onDial(String.valueOf(callId), address, callType);
    }

    synchronized boolean onDial(int callId, String[] address, CallInfo.CallType callType) {
        if (address == null || address.length == 0 || !onDial(String.valueOf(callId), address[0], callType)) {
            return false;
        }
        findByCallId(String.valueOf(callId)).setGroup(address);
        return true;
    }

    /**
     * Adds a DIALING call and puts the active calls on hold. Fails while another call is ringing or
     * connecting, for an empty number, when all slots are used, or once after
     * setNextDialFailImmediately(true).
     */
    private synchronized boolean onDial(String callId, String address, CallInfo.CallType callType) {
        if (nextDialFailImmediately) {
            nextDialFailImmediately = false;
            log("Simulated dial failure");
            return false;
        }
        String phNum = PhoneNumberUtils.extractNetworkPortion(address);
        if (phNum == null || phNum.length() == 0) {
            log("onDial: invalid number '" + address + "'");
            return false;
        }
        int freeSlot = -1;
        for (int i = 0; i < calls.length; i++) {
            if (calls[i] == null) {
                if (freeSlot < 0) freeSlot = i;
            } else if (!calls[i].isActiveOrHeld()) {
                log("onDial: a call is ringing or connecting");
                return false;
            }
        }
        if (freeSlot < 0) {
            log("onDial: no free slot");
            return false;
        }
        for (CallInfo call : calls) {
            if (call != null && call.state == CallInfo.State.ACTIVE) {
                call.state = CallInfo.State.HOLDING;
            }
        }
        calls[freeSlot] = CallInfo.createCall(callId, phNum, callType, false, CallInfo.State.DIALING);
        if (autoProgressConnecting) {
            sendMessageDelayed(obtainMessage(EVENT_PROGRESS_CALL_STATE, calls[freeSlot]), CONNECTING_PAUSE_MSEC);
        }
        return true;
    }

    /**
     * Releases every call; false when there was none.
     */
    synchronized boolean onHangup() {
        return triggerHangupAll();
    }

    /**
     * c0 is the call-hold code and c1 an optional call number '1' to '7' ('\0' for none).
     */
    synchronized boolean onChld(char c0, char c1) {
        int callIndex = 0;
        if (c1 != 0) {
            callIndex = c1 - '1';
            if (callIndex < 0 || callIndex >= calls.length) {
                return false;
            }
        }
        switch (c0) {
            case '0':
                // a ringing call is rejected, otherwise the held calls are released
                triggerHangupWaitingOrBackground();
                return true;
            case '1':
                if (c1 != 0) {
                    if (calls[callIndex] == null) {
                        return false;
                    }
                    calls[callIndex] = null;
                    clearSingleMpty();
                    return true;
                }
                removeWhere(CallInfo.State.ACTIVE);
                acceptOther();
                return true;
            case '2':
                if (c1 != 0) {
                    return separateCall(callIndex);
                }
                switchActiveAndHeldOrWaiting();
                return true;
            case '3':
                return conference();
            case '4':
                return explicitCallTransfer();
            default:
                return false;
        }
    }

    /** The ringing call is answered, otherwise the held calls are resumed. */
    private void acceptOther() {
        for (CallInfo call : calls) {
            if (call != null && call.isRinging()) {
                call.state = CallInfo.State.ACTIVE;
                return;
            }
        }
        for (CallInfo call : calls) {
            if (call != null && call.state == CallInfo.State.HOLDING) {
                call.state = CallInfo.State.ACTIVE;
            }
        }
    }

    /**
     * Active calls go on hold, and the ringing call, or else the held calls, become active.
     */
    private void switchActiveAndHeldOrWaiting() {
        boolean hasRinging = false;
        for (CallInfo call : calls) {
            if (call != null && call.isRinging()) {
                hasRinging = true;
            }
        }
        for (CallInfo call : calls) {
            if (call == null) {
                continue;
            }
            if (call.state == CallInfo.State.ACTIVE) {
                call.state = CallInfo.State.HOLDING;
            } else if (hasRinging ? call.isRinging() : call.state == CallInfo.State.HOLDING) {
                call.state = CallInfo.State.ACTIVE;
            }
        }
    }

    /** Call X leaves the conference and stays active; the others go on hold. */
    private boolean separateCall(int callIndex) {
        CallInfo call = calls[callIndex];
        if (call == null || call.state != CallInfo.State.ACTIVE || !call.isMpty) {
            return false;
        }
        for (CallInfo c : calls) {
            if (c != null && c != call && c.state == CallInfo.State.ACTIVE) {
                c.state = CallInfo.State.HOLDING;
            }
        }
        call.isMpty = false;
        clearSingleMpty();
        return true;
    }

    /** Joins the active and held calls into one active conference. */
    private boolean conference() {
        int active = 0, held = 0;
        for (CallInfo call : calls) {
            if (call != null && call.state == CallInfo.State.ACTIVE) active++;
            if (call != null && call.state == CallInfo.State.HOLDING) held++;
        }
        if (active == 0 || held == 0) {
            return false;
        }
        for (CallInfo call : calls) {
            if (call != null && call.isActiveOrHeld()) {
                call.state = CallInfo.State.ACTIVE;
                call.isMpty = true;
            }
        }
        return true;
    }

    /** Connects the held call to the active or alerting one and leaves both. */
    private boolean explicitCallTransfer() {
        boolean hasHeld = false, hasOther = false;
        for (CallInfo call : calls) {
            if (call != null && call.state == CallInfo.State.HOLDING) hasHeld = true;
            if (call != null && (call.state == CallInfo.State.ACTIVE || call.state == CallInfo.State.ALERTING)) hasOther = true;
        }
        if (!hasHeld || !hasOther) {
            return false;
        }
        return removeWhere(CallInfo.State.HOLDING, CallInfo.State.ACTIVE, CallInfo.State.ALERTING);
    }

    /** A conference left with one member is an ordinary call again. */
    private void clearSingleMpty() {
        CallInfo last = null;
        int count = 0;
        for (CallInfo call : calls) {
            if (call != null && call.isMpty) {
                last = call;
                count++;
            }
        }
        if (count == 1) {
            last.isMpty = false;
        }
    }

    private boolean removeWhere(CallInfo.State... states) {
        boolean found = false;
        for (int i = 0; i < calls.length; i++) {
            if (calls[i] == null) continue;
            for (CallInfo.State s : states) {
                if (calls[i].state == s) {
                    calls[i] = null;
                    found = true;
                    break;
                }
            }
        }
        if (found) clearSingleMpty();
        return found;
    }

    private CallInfo findByCallId(String callId) {
        for (CallInfo call : calls) {
            if (call != null && callId != null && callId.equals(call.callid)) {
                return call;
            }
        }
        return null;
    }

    // ***** queries

    synchronized List<ClientDriverCall> getDriverCalls() {
        ArrayList<ClientDriverCall> ret = new ArrayList<ClientDriverCall>(calls.length);
        for (int i = 0; i < calls.length; i++) {
            if (calls[i] != null) {
                ret.add(calls[i].toDriverCall(i + 1));
            }
        }
        log("getDriverCalls: " + ret);
        return ret;
    }

    /**
     * More than one ringing or more than one connecting call cannot happen; the queries below
     * throw when they find it.
     */
    private CallInfo first(CallInfo.State... states) throws InvalidStateEx {
        int ringing = 0, connecting = 0;
        CallInfo found = null;
        for (CallInfo call : calls) {
            if (call == null) continue;
            if (call.isRinging()) ringing++;
            if (call.isConnecting()) connecting++;
            for (CallInfo.State s : states) {
                if (found == null && call.state == s) found = call;
            }
        }
        if (ringing > 1 || connecting > 1) {
            throw new InvalidStateEx();
        }
        return found;
    }

    /** Number of calls in the ACTIVE state (the members of a conference count one each). */
    synchronized int countActiveLines() throws InvalidStateEx {
        first();
        int count = 0;
        for (CallInfo call : calls) {
            if (call != null && call.state == CallInfo.State.ACTIVE) count++;
        }
        return count;
    }

    /** The foreground call: active, dialling or alerting. */
    synchronized CallInfo getCallIdActivedInfo() throws InvalidStateEx {
        return first(CallInfo.State.ACTIVE, CallInfo.State.DIALING, CallInfo.State.ALERTING);
    }

    synchronized String getCallIdActived() throws InvalidStateEx {
        CallInfo call = getCallIdActivedInfo();
        return call == null ? null : call.callid;
    }

    synchronized CallInfo getCallIdOnlyActivedInfo() throws InvalidStateEx {
        return first(CallInfo.State.ACTIVE);
    }

    /** The call ringing here (incoming or waiting). */
    synchronized CallInfo getCallIdAlertingInfo() throws InvalidStateEx {
        return first(CallInfo.State.INCOMING, CallInfo.State.WAITING);
    }

    /** The call a swap makes active: the ringing call, or else the held one. */
    synchronized CallInfo getCallIdAlertingOrHoldInfo() throws InvalidStateEx {
        CallInfo call = getCallIdAlertingInfo();
        return call != null ? call : first(CallInfo.State.HOLDING);
    }

    /** The call a waiting-or-background hangup releases: the ringing call, or else the held one. */
    synchronized CallInfo getCallIdWaitingOrBackgroundInfo() throws InvalidStateEx {
        return getCallIdAlertingOrHoldInfo();
    }
}
