package com.priralio.GCAClient.telephony;

/**
 * Engine-side events that drive the call state: the engine reports progress, ringing and hangup
 * through these.
 */
public interface VoipCommands {
    void progressConnectingCallState();
    void progressConnectingToActive(String callId);
    void triggerRing(String callId, int reason, CallInfo.CallType callType, String number);
    void triggerHangupDisconnect(String callId);
}
