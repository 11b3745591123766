/*
 * Abstract view of one party of a call. Subclasses supply the address, times, disconnect cause,
 * media type and call control. The base class takes its state and ringing status from the call
 * that owns the connection, and it holds one opaque user object. A connection with no call reads
 * as IDLE instead of failing on the missing call.
 */
package com.priralio.GCAClient.telephony;

import com.priralio.GCAClient.service.GroupCallInfo;

import java.util.HashMap;

/**
 * One party of a call. Its state is that of the call it belongs to.
 */
public abstract class ClientConnectionBase {
    /**
     * Values returned by getNumberPresentation. CallLauncher.getDisplayNumber shows the number
     * only for PRESENTATION_ALLOWED, the private label for PRESENTATION_RESTRICTED and the unknown
     * label for any other value, payphone included.
     */
    public static final int PRESENTATION_ALLOWED = 1;
    public static final int PRESENTATION_RESTRICTED = 2;
    public static final int PRESENTATION_UNKNOWN = 3;
    public static final int PRESENTATION_PAYPHONE = 4;

    public enum DisconnectCause {
        NOT_DISCONNECTED, INCOMING_MISSED, NORMAL, LOCAL, BUSY, CONGESTION, INVALID_NUMBER,
        LIMIT_EXCEEDED, INCOMING_REJECTED, POWER_OFF, OUT_OF_SERVICE, CALL_BARRED, FDN_BLOCKED,
        CS_RESTRICTED, CS_RESTRICTED_NORMAL, CS_RESTRICTED_EMERGENCY, CDMA_DROP, CDMA_INTERCEPT,
        CDMA_REORDER, ERROR_UNSPECIFIED,
        ZRE_301, ZRE_400, ZRE_403, ZRE_404, ZRE_406, ZRE_408, ZRE_415, ZRE_480, ZRE_484, ZRE_486,
        ZRE_487, ZRE_500, ZRE_5xx, ZRE_503, ZRE_603, ZRE_606, ZRE_NO_REGISTER
    }

    public enum PostDialState {
        NOT_STARTED, STARTED, WAIT, WILD, COMPLETE, CANCELLED
    }

    /**
     * Opaque slot for each connection. CallLauncher stores a CallerInfo here and tests for
     * instanceof CallerInfo to decide whether a caller-info query is still needed.
     */
    Object userData;

    public abstract String getAddress();
    public abstract ClientCallBase getCall();
    public abstract long getCreateTime();
    public abstract long getConnectTime();
    public abstract long getDisconnectTime();
    public abstract long getDurationMillis();
    public abstract long getHoldDurationMillis();
    public abstract int getNumberPresentation();
    public abstract DisconnectCause getDisconnectCause();
    public abstract boolean isIncoming();
    public abstract boolean isGroupCall();
    public abstract CallInfo.CallType getCallType();
    public abstract PostDialState getPostDialState();
    public abstract HashMap<String, GroupCallInfo> getGroupCallInfo();
    public abstract String getRemainingPostDialString();
    public abstract void proceedAfterWaitChar();
    public abstract void proceedAfterWildChar(String str);
    public abstract void cancelPostDial();
    public abstract void separate() throws ClientCallStateException;
    public abstract void hangup() throws ClientCallStateException;
    public abstract boolean IsCancledCall();

    /**
     * All connections of one call share that call's state because this reads the call rather than
     * any field of its own.
     */
    public ClientCallBase.State getState() {
        ClientCallBase c = getCall();
        return c == null ? ClientCallBase.State.IDLE : c.getState();
    }

    public boolean isRinging() {
        return getState().isRinging();
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userdata) {
        userData = userdata;
    }
}
