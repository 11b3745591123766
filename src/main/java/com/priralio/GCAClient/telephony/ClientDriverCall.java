/*
 * Plain holder for one entry of the reported call list. index and callid identify the call, the
 * flags mark direction, multiparty and group, and toString gives a compact log form.
 */
package com.priralio.GCAClient.telephony;

import com.priralio.GCAClient.service.GroupCallInfo;

import java.util.HashMap;

/**
 * One entry of the current-calls list the commands report to the call tracker.
 */
public class ClientDriverCall {
    public enum State {
        ACTIVE, HOLDING, DIALING, ALERTING, INCOMING, WAITING;
    }

    public int index;
    public boolean isMT;
    public boolean isMpty;
    public String number;
    public int TOA;
    public int numberPresentation;
    public String callid;
    public CallInfo.CallType callType;
    public int useMedia;
    public boolean isGroup;
    public HashMap<String, GroupCallInfo> mGroupList;
    public State state;

    @Override
    public String toString() {
        // For an outgoing call that is dialing, has no call id and is not multiparty or group,
        // this gives "id=1,cid=null,DIALING,mo,CALLTYPE_VOIP". The mpty and group suffixes appear
        // only when set.
        return "id=" + index + ",cid=" + callid + "," + state + "," + (isMT ? "mt" : "mo")
                + "," + callType + (isMpty ? ",mpty" : "") + (isGroup ? ",group" : "");
    }
}
