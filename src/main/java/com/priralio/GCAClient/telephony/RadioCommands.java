/*
 * Asynchronous command interface to the call engine. A request takes a Message that is answered
 * with an AsyncResult in obj, and an event registration takes a handler, a what code and a user
 * object. ClientCallTrackerBase counts the replies it is still waiting on and sends
 * getCurrentCalls only when that count is zero. ClientPhoneBase forwards ringback registration
 * here.
 */
package com.priralio.GCAClient.telephony;

import android.os.Handler;
import android.os.Message;

/**
 * Requests the phone and call tracker send. Each answers its Message with an AsyncResult in obj.
 */
public interface RadioCommands {
    enum RadioState {
        RADIO_OFF, RADIO_UNAVAILABLE, SIM_LOCKED_OR_ABSENT, SIM_READY;

        /**
         * False only for RADIO_OFF and RADIO_UNAVAILABLE. Both SIM states count as on, so a locked
         * or absent SIM still reads on.
         */
        public boolean isOn() {
            return this != RADIO_OFF && this != RADIO_UNAVAILABLE;
        }

        /**
         * Only RADIO_UNAVAILABLE is unavailable, so RADIO_OFF is available but not on.
         */
        public boolean isAvailable() {
            return this != RADIO_UNAVAILABLE;
        }
    }

    RadioState getRadioState();

    void registerForCallStateChanged(Handler h, int what, Object obj);
    void unregisterForCallStateChanged(Handler h);
    void registerForOn(Handler h, int what, Object obj);
    void unregisterForOn(Handler h);
    void registerForNotAvailable(Handler h, int what, Object obj);
    void unregisterForNotAvailable(Handler h);
    void registerForRingbackTone(Handler h, int what, Object obj);
    void unregisterForRingbackTone(Handler h);

    /**
     * ClientCallTrackerBase sends this with a what of 1 and remembers the message as
     * lastRelevantPoll. An operation counted through obtainNoPollCompleteMessage clears that
     * message.
     */
    void getCurrentCalls(Message result);
    void getLastCallFailCause(Message result);
    void dial(String address, int clirMode, Message result);
    int dial(String address, CallInfo.CallType callType, int clirMode, Message result);
    int dial(String[] address, CallInfo.CallType callType, int clirMode, Message result);
    boolean setCodec();
    void acceptCall(Message result);
    void rejectCall(Message result);
    void addParticipant(String[] addr, Message result);
    void switchWaitingOrHoldingAndActive(Message result);
    void conference(Message result);
    void explicitCallTransfer(Message result);
    void separateConnection(int gsmIndex, Message result);
    /**
     * A connection is named both by its call id string and by its index. The overloads that take a
     * DisconnectCause let the caller give the reason.
     */
    void hangupConnection(String callId, int gsmIndex, Message result);
    void hangupConnection(String callId, int gsmIndex, ClientConnectionBase.DisconnectCause cause, Message result);
    void hangupSecondVoipDialCall(Message result);
    void hangupForegroundResumeBackground(Message result);
    void hangupForegroundResumeBackground(ClientConnectionBase.DisconnectCause cause, Message result);
    void hangupWaitingOrBackground(Message result);
    void hangupWaitingOrBackground(ClientConnectionBase.DisconnectCause cause, Message result);
    void setMute(boolean mute, CallInfo.CallType callType, Message result);
    void setVolume(int volume);
    void startDtmf(CallInfo.CallType callType, char c, Message result);
    void stopDtmf(Message result);
    void queryCallWaiting(int serviceClass, Message result);
    void setCallWaiting(boolean enable, int serviceClass, Message result);
    void getCLIR(Message result);
    void setCLIR(int clirMode, Message result);
    /**
     * ClientMmiCode passes a null Message here, so no reply comes through it. The answer reaches
     * ClientPhone.onIncomingUSSD instead.
     */
    void sendUSSD(String ussdString, Message result);
}
