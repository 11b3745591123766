/*
 * Contract that screens and services use to drive and watch calls. It covers three call slots,
 * dial and call-control operations that throw ClientCallStateException when the state forbids
 * them, PIN and USSD codes, event registration, and subscriber, network and data queries. An event
 * registration takes a Handler, a what code and a user object. In ClientPhoneBase the handler
 * later gets a Message with that what code and an AsyncResult carrying the user object.
 */
package com.priralio.GCAClient.telephony;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.ServiceState;

import java.util.List;

/**
 * The phone as screens and services see it.
 */
public interface ClientTelePhony {
    /**
     * CallLauncher.handleHeadsetHook answers the call on RINGING, hangs up on OFFHOOK, and leaves
     * the hook unconsumed on IDLE.
     */
    enum State {
        IDLE, RINGING, OFFHOOK;
    }

    enum SuppService {
        UNKNOWN, SWITCH, SEPARATE, TRANSFER, CONFERENCE, REJECT, HANGUP;
    }

    enum DataState {
        CONNECTED, CONNECTING, DISCONNECTED, SUSPENDED;
    }

    enum DataActivityState {
        NONE, DATAIN, DATAOUT, DATAINANDOUT, DORMANT;
    }

    Context getContext();
    State getState();
    ServiceState getServiceState();
    ClientSignalStrength getSignalStrength();
    CellLocation getCellLocation();
    void dispose();

    /**
     * CallLauncher checks these slots in the order ringing, foreground, background, both when
     * hanging up and when picking the active connection.
     */
    ClientCallBase getRingingCall();
    ClientCallBase getForegroundCall();
    ClientCallBase getBackgroundCall();

    /**
     * The dial forms differ by destination and media: one number with the default type, one number
     * with an explicit call type, or several numbers. CallLauncher treats a null return as a
     * failed dial.
     */
    ClientConnectionBase dial(String dialString) throws ClientCallStateException;
    ClientConnectionBase dial(String dialString, CallInfo.CallType callType) throws ClientCallStateException;
    ClientConnectionBase dial(String[] dialString, CallInfo.CallType callType) throws ClientCallStateException;
    /**
     * CallLauncher.answerAndHold calls only acceptCall, so an implementation must hold the active
     * call when it accepts a waiting one.
     */
    void acceptCall() throws ClientCallStateException;
    void rejectCall() throws ClientCallStateException;
    void switchHoldingAndActive() throws ClientCallStateException;
    boolean canConference();
    void conference() throws ClientCallStateException;
    void addParticipant(String[] participants) throws ClientCallStateException;
    boolean canTransfer();
    void explicitCallTransfer() throws ClientCallStateException;
    void clearDisconnected();
    void setMute(boolean muted);
    /**
     * Mute is read per call type but set without one. CallLauncher.muteOnResume reads the
     * remembered state for one type and sets it again.
     */
    boolean getMute(CallInfo.CallType callType);
    void setVolume(int volume);
    void startDtmf(CallInfo.CallType callType, char c);
    void stopDtmf();

    /**
     * ClientMmiCode.createPinMmi recognises only strings that start with **04 or **05 and end in
     * #, and processing such a code always fails.
     */
    boolean handlePinMmi(String dialString);
    boolean handleInCallMmiCommands(String command) throws ClientCallStateException;
    void sendUssdResponse(String ussdMessge);
    List<? extends ClientMmiCodeBase> getPendingMmiCodes();

    /**
     * In ClientPhoneBase each register call holds its handler weakly. A live handler keeps
     * receiving messages until unregister removes every entry for it, whereas a handler that is
     * garbage collected drops out by itself.
     */
    void registerForPreciseCallStateChanged(Handler h, int what, Object obj);
    void unregisterForPreciseCallStateChanged(Handler h);
    void registerForNewRingingConnection(Handler h, int what, Object obj);
    void unregisterForNewRingingConnection(Handler h);
    void registerForIncomingRing(Handler h, int what, Object obj);
    void unregisterForIncomingRing(Handler h);
    void registerForDisconnect(Handler h, int what, Object obj);
    void unregisterForDisconnect(Handler h);
    void registerForUnknownConnection(Handler h, int what, Object obj);
    void unregisterForUnknownConnection(Handler h);
    void registerForRingbackTone(Handler h, int what, Object obj);
    void unregisterForRingbackTone(Handler h);
    void registerForMmiInitiate(Handler h, int what, Object obj);
    void unregisterForMmiInitiate(Handler h);
    void registerForMmiComplete(Handler h, int what, Object obj);
    void unregisterForMmiComplete(Handler h);
    void registerForSuppServiceFailed(Handler h, int what, Object obj);
    void unregisterForSuppServiceFailed(Handler h);
    void registerForSuppServiceNotification(Handler h, int what, Object obj);
    void unregisterForSuppServiceNotification(Handler h);
    void registerForNotiVPAlive(Handler h);
    void setOnPostDialCharacter(Handler h, int what, Object obj);
    /**
     * These unregister methods have no register counterpart in this interface, and ClientPhoneBase
     * implements them as no-ops.
     */
    void unregisterForCallWaiting(Handler h);
    void unregisterForDisplayInfo(Handler h);
    void unregisterForSignalInfo(Handler h);
    void unregisterForCdmaOtaStatusChange(Handler h);
    void unregisterForInCallVoicePrivacyOn(Handler h);
    void unregisterForInCallVoicePrivacyOff(Handler h);

    String getDeviceId();
    String getDeviceSvn();
    String getSubscriberId();
    String getIccSerialNumber();
    String getLine1Number();
    String getLine1AlphaTag();
    void setLine1Number(String alphaTag, String number, Message onComplete);
    String getVoiceMailNumber();
    String getVoiceMailAlphaTag();
    void setVoiceMailNumber(String alphaTag, String voiceMailNumber, Message onComplete);
    String getEsn();
    String getMeid();
    String getPhoneName();
    int getPhoneType();
    boolean getCallForwardingIndicator();
    boolean getMessageWaitingIndicator();
    void getCallForwardingOption(int commandInterfaceCFReason, Message onComplete);
    void setCallForwardingOption(int commandInterfaceCFReason, int commandInterfaceCFAction,
            String dialingNumber, int timerSeconds, Message onComplete);
    void getCallWaiting(Message onComplete);
    void setCallWaiting(boolean enable, Message onComplete);
    void getOutgoingCallerIdDisplay(Message onComplete);
    void setOutgoingCallerIdDisplay(int commandInterfaceCLIRMode, Message onComplete);
    void setRadioPower(boolean power);
    void updateServiceLocation();
    void enableLocationUpdates();
    void disableLocationUpdates();
    void getAvailableNetworks(Message response);
    void getNeighboringCids(Message response);
    boolean isDataConnectivityPossible();
    boolean enableDataConnectivity();
    boolean disableDataConnectivity();
    DataState getDataConnectionState();
    DataActivityState getDataActivityState();
    boolean getDataRoamingEnabled();
    void setDataRoamingEnabled(boolean enable);
    void getDataCallList(Message response);
    @Deprecated
    void getPdpContextList(Message response);
    void activateCellBroadcastSms(int activate, Message response);
    void getCellBroadcastSmsConfig(Message response);
    void setCellBroadcastSmsConfig(int[] configValuesArray, Message response);
}
