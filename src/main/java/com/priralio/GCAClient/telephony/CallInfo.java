package com.priralio.GCAClient.telephony;

import android.telephony.PhoneNumberUtils;

import com.priralio.GCAClient.service.GroupCallInfo;

import java.util.HashMap;

/**
 * One call as ClientCallState keeps it: engine call id, type, direction, number and state. The
 * same class carries a cellular call's number and direction to the phone app (message 1005).
 */
public class CallInfo {
    /**
     * The one call type enum. The ordinal is stored as recent_type in the call log, so the order
     * must not change: CALLTYPE_VOIP is 0.
     */
    public enum CallType {
        CALLTYPE_VOIP, CALLTYPE_VT, CREDIT_TRANSFER, TALK_TIME_TRANSFER
    }

    enum State {
        ACTIVE, HOLDING, DIALING, ALERTING, INCOMING, WAITING;
    }

    public String callid;
    public CallType callType = CallType.CALLTYPE_VOIP;
    public boolean isMT;
    public String number;
    State state;
    boolean isMpty;
    int TOA;
    HashMap<String, GroupCallInfo> mGroupList;

    public static CallInfo create(String number) {
        CallInfo info = new CallInfo();
        info.number = number;
        return info;
    }

    static CallInfo createCall(String callid, String number, CallType callType, boolean isMT, State state) {
        CallInfo info = create(number);
        info.callid = callid;
        info.callType = callType;
        info.isMT = isMT;
        info.state = state;
        // International numbers carry TOA 145, all others 129.
        info.TOA = (number != null && number.length() > 0 && number.charAt(0) == '+') ? 145 : 129;
        return info;
    }

    /**
     * Members of a group call, keyed by their network portion as ClientConnection keys them.
     */
    void setGroup(String[] numbers) {
        mGroupList = new HashMap<String, GroupCallInfo>();
        for (String n : numbers) {
            GroupCallInfo g = new GroupCallInfo();
            g.mAddress = n;
            g.mCallNumber = PhoneNumberUtils.extractNetworkPortion(n);
            g.mCallState = GroupCallInfo.State.CONNECTTING;
            mGroupList.put(g.mCallNumber, g);
        }
    }

    boolean isActiveOrHeld() {
        return state == State.ACTIVE || state == State.HOLDING;
    }

    boolean isConnecting() {
        return state == State.DIALING || state == State.ALERTING;
    }

    boolean isRinging() {
        return state == State.INCOMING || state == State.WAITING;
    }

    ClientDriverCall toDriverCall(int index) {
        ClientDriverCall dc = new ClientDriverCall();
        dc.index = index;
        dc.isMT = isMT;
        dc.number = number;
        dc.TOA = TOA;
        dc.isMpty = isMpty;
        dc.callid = callid;
        dc.callType = callType;
        dc.useMedia = 2;
        dc.numberPresentation = ClientConnectionBase.PRESENTATION_ALLOWED;
        dc.isGroup = mGroupList != null;
        dc.mGroupList = mGroupList;
        dc.state = ClientDriverCall.State.valueOf(state.name());
        return dc;
    }

    @Override
    public String toString() {
        return "id=" + callid + "," + state + "," + (isMT ? "mt" : "mo") + "," + callType
                + (isMpty ? ",mpty" : "");
    }
}
