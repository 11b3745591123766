/*
 * Implements a GSM-style phone on top of ClientPhoneBase that hands call control (dial, accept,
 * reject, hold switching, conference, transfer, mute, volume) to a ClientCallTracker built in the
 * constructor. Many identity, data and location queries only log and return fixed values such as
 * null, "0" or false. Radio results arrive as Messages in handleMessage, which unwraps
 * ClientAsyncResult objects, writes default SharedPreferences (voice mail SIM IMSI, CLIR mode,
 * network selection) and forwards results to the caller's own Message. MMI and USSD codes share
 * the mPendingMMIs list: handlePinMmi and sendUssdResponse add to it, incoming USSD completes the
 * first pending USSD entry, and onMMIDone removes entries and notifies completion registrants.
 * In-call supplementary-service strings are routed on their first digit to handlers acting on the
 * tracker's foreground, background and ringing calls.
 */
package com.priralio.GCAClient.telephony;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.CellLocation;
import android.telephony.PhoneNumberUtils;
import android.telephony.ServiceState;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientPhone extends ClientPhoneBase {
    private static final boolean LOCAL_DEBUG = true;

    // Key used to read/write the voice mail number
    public static final String VM_NUMBER = "vm_number_key";
    // Key used to read/write the SIM IMSI used for storing the voice mail
    public static final String VM_SIM_IMSI = "vm_sim_imsi_key";
    public static final String CIPHERING_KEY = "ciphering_key";

    static final String LOG_TAG = "Phone";

    /**
     * Call tracker that owns the foreground, background and ringing calls and does the real call
     * work; created in the constructor and set to null by removeReferences, after which every
     * delegating method here throws NullPointerException.
     */
    ClientCallTracker mCT;
    /**
     * The one ServiceState instance returned by every getServiceState call; it is set to
     * STATE_IN_SERVICE once in the constructor and not updated anywhere in this class.
     */
    ServiceState mDummySS;
    /**
     * Signal strength object returned unchanged by every getSignalStrength call.
     */
    ClientSignalStrength mDummySST;
    /**
     * Post-dial registrant; each setOnPostDialCharacter call replaces the previous one rather than
     * adding a second.
     */
    ClientPostDialRegistrant mPostDialHandler;


    /**
     * MMI codes still awaiting completion, kept in insertion order; onIncomingUSSD completes the
     * first entry whose isPendingUSSD is true, and getPendingMmiCodes returns this same list
     * object to callers.
     */
    ArrayList<ClientMmiCode> mPendingMMIs = new ArrayList<ClientMmiCode>();

    public ClientPhone(Context context, RadioCommands legacyCommands,
            ClientPhoneNotifierBase notifier) {
        // Convenience form that always builds the phone with unitTestMode set to false.
        this(context, legacyCommands, notifier, false);
    }

    public ClientPhone(Context context, RadioCommands legacyCommands,
                    ClientPhoneNotifierBase notifier, boolean unitTestMode) {
        // The base class is set up first so that getContext and the registrant lists exist before
        // the tracker, which receives this phone, is created.
        super(notifier, context, legacyCommands, unitTestMode);
        mCT = new ClientCallTracker(this);
        // Dummy service state
        mDummySS = new ServiceState();
        mDummySS.setState(ServiceState.STATE_IN_SERVICE);
        // Dummy signal strength
        mDummySST = new ClientSignalStrength();
    }

    /**
     * Returns null when no IMSI has ever been stored, which the SIM-changed check in handleMessage
     * treats as "nothing to compare".
     */
    private String getVmSimImsi() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(VM_SIM_IMSI, null);
    }

    private void setVmSimImsi(String imsi) {
        SharedPreferences.Editor editor =
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString(VM_SIM_IMSI, imsi);
        editor.commit();
    }

    /**
     * Writes the voice mail number and then records which subscriber it belongs to; because
     * getSubscriberId returns null in this class, the recorded IMSI is always null here.
     */
    private void storeVoiceMailNumber(String number) {
        SharedPreferences.Editor editor =
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString(VM_NUMBER, number);
        editor.commit();
        setVmSimImsi(getSubscriberId());
    }

    /**
     * Base teardown runs first, then pending MMI codes are dropped and the tracker is disposed;
     * the tracker reference itself stays set until removeReferences.
     */
    @Override
    public void dispose() {
            super.dispose();
            mPendingMMIs.clear();
            mCT.dispose();
    }

    @Override
    protected void finalize() {
        log(false, "Phone finalized");
    }

    @Override
    public void handleMessage(Message msg) {
        ClientAsyncResult ar;
        Message onComplete;
        // Message codes are the raw what values; the log text in each branch names the event, and
        // any value not listed falls through to the base class.
        switch(msg.what){

        case 1:
            log(false, "[c] handleMessage - EVENT_RADIO_AVAILABLE: Nothing Error!");
            break;

        case 2:
            log(false, "[c] handleMessage - EVENT_SSN: Nothing Error!");
            break;

        case 3:
            // SIM-change check: with a stored IMSI "A" and a current subscriber of null or "B",
            // the voice mail number and its IMSI are both cleared; with no stored IMSI nothing
            // happens.
            updateCurrentCarrierInProvider();

            String imsi = getVmSimImsi();
            if (imsi != null) {
                String currentImsi = getSubscriberId();
                if (currentImsi == null || !currentImsi.equals(imsi)) {
                    // Sim changed
                    storeVoiceMailNumber(null);
                    // storeVoiceMailNumber has just written the subscriber ID, so this second
                    // write forces the stored IMSI to null regardless of what getSubscriberId
                    // returned.
                    setVmSimImsi(null);
                }
            }
            break;

        case 5:
            break;

        case 6:
            ar = (ClientAsyncResult) msg.obj;

            // A failed baseband query is ignored without logging.
            if (ar.exception != null) break;

            log(false, "Baseband version: " + ar.result + " Nothing Error!");
            break;

        case 7:
            ar = (ClientAsyncResult)msg.obj;
            String[] ussdResult = (String[]) ar.result;

            // The result array carries the USSD mode in entry 0 and the message text in entry 1;
            // arrays with fewer than two entries are dropped.
            if (ussdResult.length > 1) {
                try {
                    // For example {"1", "Reply?"} calls onIncomingUSSD(1, "Reply?"); a non-numeric
                    // mode is logged and the message discarded.
                    onIncomingUSSD(Integer.parseInt(ussdResult[0]), ussdResult[1]);
                } catch (NumberFormatException e) {
                    log(false, "error parsing USSD");
                }
            }
            break;

        case 8:
            // Fail every pending USSD request
            int numPendingUssd = mPendingMMIs.size();
            for (int i = 0; i < numPendingUssd; i++) {
                if (mPendingMMIs.get(i).isPendingUSSD()) {
                    mPendingMMIs.get(i).onUssdFinishedError();
                }
            }
            break;

        case 9:
            log(false, "[c] handleMessage - EVENT_GET_IMEI_DONE: Nothing Error!");
            break;

        case 10:
            log(false, "[c] handleMessage - EVENT_GET_IMEISV_DONE: Nothing Error!");
            break;

        case 12:
            log(false, "[c] handleMessage - EVENT_SET_CALL_FORWARD_DONE: Nothing Error!");
            break;

        case 13:
            ar = (ClientAsyncResult) msg.obj;
            // Call forwarding results are only processed on success, but the caller's Message in
            // userObj receives the result and exception either way.
            if (ar.exception == null) {
                handleCfuQueryResult((ClientCallForwardInfo[])ar.result);
            }
            onComplete = (Message) ar.userObj;
            if (onComplete != null) {
                ClientAsyncResult.forwardResult(onComplete, ar.result, ar.exception);
                onComplete.sendToTarget();
            }
            break;

        case 16:
        case 17:
            // Both network selection events share one handler, which expects a
            // NetworkSelectMessage in userObj.
            handleSetSelectNetwork((ClientAsyncResult) msg.obj);
            break;

        case 18:
            ar = (ClientAsyncResult)msg.obj;
            if (ar.exception == null) {
                // The CLIR mode travels in arg1 of the message built by
                // setOutgoingCallerIdDisplay, and it is saved only when the radio reports no
                // exception.
                saveClirSetting(msg.arg1);
            }
            onComplete = (Message) ar.userObj;
            if (onComplete != null) {
                ClientAsyncResult.forwardResult(onComplete, ar.result, ar.exception);
                onComplete.sendToTarget();
            }
            break;

        case 19:
            syncClirSetting();
            break;

        case 20:
            log(false, "[c] handleMessage - EVENT_SET_VM_NUMBER_DONE: Nothing Error!");
            break;

        default:
            super.handleMessage(msg);
        }
    }

    @Override
    public ServiceState getServiceState() {
        log(false, "[c] getServiceState Dummy~~~~~~~~~~~!");

        return mDummySS;
    }

    @Override
    public ClientSignalStrength getSignalStrength() {
        log(false, "[c] getSignalStrength Dummy~~~~~~~~~~~!");

        return mDummySST;
    }

    @Override
    public ClientCall getRingingCall() {
        return mCT.ringingCall;
    }

    /**
     * Handles the single-character "0" string: a ringing call is rejected, otherwise a non-idle
     * background call is hung up; longer strings return false so the caller can treat them another
     * way.
     */
    private boolean handleCallDeflectionIncallSupplementaryService(
            String dialString) throws ClientCallStateException {
        if (dialString.length() > 1) {
            return false;
        }

        // The ringing call takes priority; when both ringing and background calls are idle nothing
        // is done but true is still returned.
        if (getRingingCall().getState() != ClientCallBase.State.IDLE) {
            log(false, "MmiCode 0: rejectCall");
            try {
                mCT.rejectCall();
            } catch (ClientCallStateException e) {
                log(false, "reject failed" + e);
                notifySuppServiceFailed(ClientTelePhony.SuppService.REJECT);
            }
        } else if (getBackgroundCall().getState() != ClientCallBase.State.IDLE) {
            log(false, "MmiCode 0: hangupWaitingOrBackground");
            mCT.hangupWaitingOrBackground();
        }

        return true;
    }

    /**
     * Handles "1" and "1X": "1" hangs up an active foreground call or, if it is idle, switches
     * waiting or held calls with the active one; "1X" hangs up connection X of the foreground
     * call.
     */
    private boolean handleCallWaitingIncallSupplementaryService(
            String dialString) throws ClientCallStateException {
        int len = dialString.length();

        if (len > 2) {
            return false;
        }

        ClientCall call = getForegroundCall();

        try {
            if (len > 1) {
                char ch = dialString.charAt(1);
                // The index is the character's distance from '0', so "13" gives 3 and "19" gives
                // 9, which is outside 1..7 and is ignored while true is still returned.
                int callIndex = ch - '0';

                if (callIndex >= 1 && callIndex <= 7) {
                    log(false, "MmiCode 1: hangupConnectionByIndex " +
                            callIndex);
                    mCT.hangupConnectionByIndex(call, callIndex);
                }
            } else {
                if (call.getState() != ClientCallBase.State.IDLE) {
                    log(false, "MmiCode 1: hangup foreground");
                    mCT.hangup(call);
                } else {
                    log(false, "MmiCode 1: switchWaitingOrHoldingAndActive");
                    mCT.switchWaitingOrHoldingAndActive();
                }
            }
        } catch (ClientCallStateException e) {
            log(false, "hangup failed" + e);
            notifySuppServiceFailed(ClientTelePhony.SuppService.HANGUP);
        }

        return true;
    }

    /**
     * Handles "2" and "2X": "2" answers a ringing call or otherwise swaps held and active calls;
     * "2X" separates connection X from the foreground call.
     */
    private boolean handleCallHoldIncallSupplementaryService(String dialString) throws ClientCallStateException {
        int len = dialString.length();

        if (len > 2) {
            return false;
        }

        ClientCall call = getForegroundCall();

        if (len > 1) {
            try {
                char ch = dialString.charAt(1);
                int callIndex = ch - '0';
                // The tracker lookup runs before the range check; a missing connection or an index
                // outside 1..7 reports a SEPARATE failure to registrants.
                ClientConnection conn = mCT.getConnectionByIndex(call, callIndex);

                // call index runs from 1 to 7
                if (conn != null && callIndex >= 1 && callIndex <= 7) {
                    log(false, "MmiCode 2: separate call "+ callIndex);
                    mCT.separate(conn);
                } else {
                    log(false, "separate: invalid call index "+ callIndex);
                    notifySuppServiceFailed(ClientTelePhony.SuppService.SEPARATE);
                }
            } catch (ClientCallStateException e) {
                log(false, "separate failed" + e);
                notifySuppServiceFailed(ClientTelePhony.SuppService.SEPARATE);
            }
        } else {
            try {
                if (getRingingCall().getState() != ClientCallBase.State.IDLE) {
                    log(false, "MmiCode 2: accept ringing call");
                    mCT.acceptCall();
                } else {
                    log(false, "MmiCode 2: switchWaitingOrHoldingAndActive");
                    mCT.switchWaitingOrHoldingAndActive();
                }
            } catch (ClientCallStateException e) {
                log(false, "switch failed" + e);
                notifySuppServiceFailed(ClientTelePhony.SuppService.SWITCH);
            }
        }

        return true;
    }

    /**
     * Handles the single-character "3" string by merging calls through conference; a call state
     * error is reported as a CONFERENCE failure instead of being thrown.
     */
    private boolean handleMultipartyIncallSupplementaryService(
            String dialString) throws ClientCallStateException {
        if (dialString.length() > 1) {
            return false;
        }
        log(false, "MmiCode 3: merge calls");
        try {
            conference();
        } catch (ClientCallStateException e) {
            log(false, "conference failed" + e);
            notifySuppServiceFailed(ClientTelePhony.SuppService.CONFERENCE);
        }
        return true;
    }

    /**
     * Accepts exactly "4"; the dispatcher never passes an empty string, so only longer strings
     * return false.
     */
    private boolean handleEctIncallSupplementaryService(String dialString) throws ClientCallStateException {
        int len = dialString.length();

        if (len != 1) {
            return false;
        }

        log(false, "MmiCode 4: explicit call transfer");
        try {
            explicitCallTransfer();
        } catch (ClientCallStateException e) {
            log(false, "transfer failed" + e);
            notifySuppServiceFailed(ClientTelePhony.SuppService.TRANSFER);
        }

        return true;
    }

    /**
     * "5" is always answered with an UNKNOWN supplementary-service failure and never reaches the
     * tracker.
     */
    private boolean handleCcbsIncallSupplementaryService(
            String dialString) throws ClientCallStateException {
        if (dialString.length() > 1) {
            return false;
        }
        log(false, "MmiCode 5: CCBS not supported!");
        notifySuppServiceFailed(ClientTelePhony.SuppService.UNKNOWN);
        return true;
    }

    /**
     * Wrapper carried in a ClientAsyncResult's userObj: the caller's reply Message plus the
     * operator numeric code and long name that handleSetSelectNetwork saves.
     */
    private static class NetworkSelectMessage {
        public Message message;
        public String operatorNumeric;
        public String operatorAlphaLong;
    }

    private void handleCfuQueryResult(ClientCallForwardInfo[] infos) {
    }


    /**
     * Forwards the radio result to the caller's Message and then stores the operator in
     * preferences; the store happens even when ar.exception is set.
     */
    private void handleSetSelectNetwork(ClientAsyncResult ar) {
        // look for our wrapper within the asyncresult, skip the rest if it
        // is not there.
        if (!(ar.userObj instanceof NetworkSelectMessage)) {
            log(false, "unexpected result from user object.");
            return;
        }

        NetworkSelectMessage nsm = (NetworkSelectMessage) ar.userObj;

        // found the object, now we send off the message we had originally
        // attached to the request.
        if (nsm.message != null) {
            log(false, "sending original message to recipient");
            ClientAsyncResult.forwardResult(nsm.message, ar.result, ar.exception);
            nsm.message.sendToTarget();
        }

        // open the shared preferences editor, and write the value.
        SharedPreferences.Editor editor =
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        // Both keys are written in one editor so a single commit stores them together; a null
        // operator value is stored as null.
        editor.putString("network_selection_key", nsm.operatorNumeric);
        editor.putString("network_selection_name_key", nsm.operatorAlphaLong);

        // commit and log a failure.
        if (! editor.commit()) {
            log(false, "failed to commit network selection preference");
        }
    }

    @Override
    public ClientCall getBackgroundCall() {
        return mCT.backgroundCall;
    }

    /**
     * Mode 0 is treated as a notification, 1 as a request expecting a reply, and every other value
     * as an error.
     */
    private void onIncomingUSSD (int ussdMode, String ussdMessage) {
        boolean isUssdRequest;
        boolean isUssdError;

        isUssdRequest
            = (ussdMode == 1);

        isUssdError
            = (ussdMode != 0
                && ussdMode != 1);

        ClientMmiCode found = null;
        // Only the first pending USSD code is completed; for example an error mode on an incoming
        // message fails that code rather than delivering text.
        for (int i = 0, s = mPendingMMIs.size() ; i < s; i++) {
            if(mPendingMMIs.get(i).isPendingUSSD()) {
                found = mPendingMMIs.get(i);
                break;
            }
        }

        if (found != null) {
            // Complete pending USSD

            if (isUssdError) {
                found.onUssdFinishedError();
            } else {
                found.onUssdFinished(ussdMessage, isUssdRequest);
            }
        } else { // pending USSD not found
            // The network may initiate its own USSD request

            // ignore everything that isnt a Notify or a Request
            // also, discard if there is no message to present

            if (!isUssdError && ussdMessage != null) {
                ClientMmiCode mmi;
                mmi = ClientMmiCode
                    .newNetworkInitiatedUssd(ussdMessage,
                                       isUssdRequest,
                                       this);
                onNetworkInitiatedUssd(mmi);
            }
        }
    }

    /**
     * Notify any interested party of a Phone state change
     */
    void notifyPhoneStateChanged() {
        // Delegates to the notifier supplied at construction, passing this phone.
        log(false, "[c] Phone notifyPhoneStateChanged");
        mNotifier.notifyPhoneState(this);
    }

    /**
     * Notify registrants of a change in the call state.
     */
    void notifyPreciseCallStateChanged() {
        log(false, "[c] Phone notifyPreciseCallStateChanged");
        super.notifyPreciseCallStateChangedP();
    }

    void notifyNewRingingConnection(ClientConnection c) {
        super.notifyNewRingingConnectionP(c);
    }

    /**
     * Each of these three methods pushes its value to the matching base-class registrant list.
     */
    void notifyDisconnect(ClientConnection cn) {
        mDisconnectRegistrants.notifyResult(cn);
    }

    void notifyUnknownConnection() {
        mUnknownConnectionRegistrants.notifyResult(this);
    }

    void notifySuppServiceFailed(ClientTelePhony.SuppService code) {
        mSuppServiceFailedRegistrants.notifyResult(code);
    }

    void notifyServiceStateChanged(ServiceState ss) {
        super.notifyServiceStateChangedP(ss);
    }

    /**
     * This and the next three notifications only log; no registrant or notifier is called.
     */
    void notifyLocationChanged() {
        log(false, "[c] notifyLocationChanged - Nothing Error!");
    }

    void notifySignalStrength() {
        log(false, "[c] notifySignalStrength - Nothing Error!");
    }

    public void notifyCallForwardingIndicator() {
        log(false, "[c] notifyCallForwardingIndicator - Nothing Error!");
    }

    void notifyDataConnectionFailed(String reason) {
        log(false, "[c] notifyDataConnectionFailed - Nothing Error!");
    }

    @Override
    public boolean canTransfer() {
        // The call control methods below pass straight through to the tracker, so its exceptions
        // reach the caller.
        return mCT.canTransfer();
    }

    @Override
    public void explicitCallTransfer() throws ClientCallStateException {
        mCT.explicitCallTransfer();
    }

    @Override
    public ClientCall getForegroundCall() {
        return mCT.foregroundCall;
    }

    @Override
    public void clearDisconnected() {
        mCT.clearDisconnected();
    }

    @Override
    public boolean canConference() {
        return mCT.canConference();
    }

    @Override
    public void conference() throws ClientCallStateException {
        mCT.conference();
    }

    public boolean canDial() {
        return mCT.canDial();
    }

    @Override
    public void addParticipant(String[] participants) throws ClientCallStateException {
        mCT.addParticipant(participants);
    }

    /**
     * Registers the handler that receives the VP alive/resumed notifications
     */
    @Override
    public void registerForNotiVPAlive(Handler h) {
        // Only one handler is kept; a later registration replaces it and a null argument disables
        // both notifications.
        mNotifierHandler = h;
    }

    private Handler mNotifierHandler = null;

    public void resetVPAliveState() {
        if ( mNotifierHandler != null ) {
            // Sent as a fresh Message with what 1502; sendNotiVPAlive differs only in sending
            // 1501, and both are skipped silently when no handler is registered.
            Message msg = new Message();
            msg.what = 1502;
            log(false, "sendNotiVPAlive mNotifierHandler != null.");
            mNotifierHandler.sendMessage(msg);
        }
    }

    public void sendNotiVPAlive() {
        log(false, "sendNotiVPAlive called.");
        if ( mNotifierHandler != null ) {
            Message msg = new Message();
            msg.what = 1501;

            mNotifierHandler.sendMessage(msg);
        }

    }

    /**
     * After this call getServiceState returns null and every method that reads mCT throws
     * NullPointerException, so it must come after the last use of the phone.
     */
    public void removeReferences() {
        mCT = null;
        mDummySS = null;
    }

    @Override
    public boolean isDataConnectivityPossible(){
        return false;
    }

    @Override
    public void setVoiceMailNumber(  String voiceMailTag, String voiceMailNumber,
            Message onComplete) {

        // Only logs; the onComplete Message is never sent, so callers must not wait for a reply.
        log(false, "[c] setVoiceMailNumber - Nothing Error!");
    }

    protected void syncClirSetting() {
    }

    /**
     * Stores the raw mode under "clir_key"; commit writes synchronously and returns false on
     * failure, which is only logged.
     */
    public void saveClirSetting(int commandInterfaceCLIRMode) {
        // open the shared preferences editor, and write the value.
        SharedPreferences.Editor editor =
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putInt("clir_key", commandInterfaceCLIRMode);

        // commit and log a failure.
        if (! editor.commit()) {
            log(false, "failed to commit CLIR preference");
        }
    }

    /**
     * True when any of the three calls reports isAlive, so a ringing call alone counts as being in
     * a call.
     */
    boolean isInCall() {
        ClientCallBase.State foregroundCallState = getForegroundCall().getState();
        ClientCallBase.State backgroundCallState = getBackgroundCall().getState();
        ClientCallBase.State ringingCallState = getRingingCall().getState();

       return (foregroundCallState.isAlive() ||
                backgroundCallState.isAlive() ||
                ringingCallState.isAlive());
    }

    @Override
    public void acceptCall() throws ClientCallStateException {
        mCT.acceptCall();
    }

    @Override
    public void rejectCall() throws ClientCallStateException {
        mCT.rejectCall();
    }

    @Override
    public void switchHoldingAndActive() throws ClientCallStateException {
        mCT.switchWaitingOrHoldingAndActive();
    }

    @Override
    public boolean handlePinMmi(String dialString) {
        // createPinMmi may return null or a non-PIN code, in which case false tells the caller to
        // handle the string some other way.
        ClientMmiCode mmi = ClientMmiCode.createPinMmi(dialString, this);

        if (mmi != null && mmi.isPinCommand()) {
            // The code is added to the pending list before processCode runs, so onMMIDone can find
            // and remove it if processing finishes at once.
            mPendingMMIs.add(mmi);
            mMmiRegistrants.notifyRegistrants(new ClientAsyncResult(null, mmi, null));
            mmi.processCode();
            return true;
        }

        return false;
    }

    @Override
    public boolean handleInCallMmiCommands(String dialString) throws ClientCallStateException {
        // Not being in a call and an empty or null string are both rejected before the first
        // character is read.
        if (!isInCall()) {
            return false;
        }

        if (TextUtils.isEmpty(dialString)) {
            return false;
        }

        boolean result = false;
        // Only '0' to '5' are handled; any other leading character, such as '6' or '*', leaves
        // result false.
        char ch = dialString.charAt(0);
        switch (ch) {
            case '0':
                result = handleCallDeflectionIncallSupplementaryService(
                        dialString);
                break;
            case '1':
                result = handleCallWaitingIncallSupplementaryService(
                        dialString);
                break;
            case '2':
                result = handleCallHoldIncallSupplementaryService(dialString);
                break;
            case '3':
                result = handleMultipartyIncallSupplementaryService(dialString);
                break;
            case '4':
                result = handleEctIncallSupplementaryService(dialString);
                break;
            case '5':
                result = handleCcbsIncallSupplementaryService(dialString);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Sends user response to a USSD REQUEST message.  An MmiCode instance
     * representing this response is sent to the registered MMI handlers.
     *
     * @param ussdMessage    Message to send in the response.
     */
    @Override
    public void sendUssdResponse(String ussdMessage) {
        // Like handlePinMmi, the code is queued and announced to MMI registrants before the
        // response is sent, so completion can find it in the list.
        ClientMmiCode mmi = ClientMmiCode.createUssdResponse(ussdMessage, this);
        mPendingMMIs.add(mmi);
        mMmiRegistrants.notifyRegistrants(new ClientAsyncResult(null, mmi, null));
        mmi.sendUssd(ussdMessage);
    }

    private void onNetworkInitiatedUssd(ClientMmiCode mmi) {
        // Network-initiated codes skip the pending list and go straight to completion registrants.
        mMmiCompleteRegistrants.notifyRegistrants(
            new ClientAsyncResult(null, mmi, null));
    }

    void onMMIDone(ClientMmiCode mmi) {
        /*
         * Only notify complete if it's on the pending list.
         * Otherwise, it's already been handled (eg, previously canceled).
         * The exception is cancellation of an incoming USSD-REQUEST, which is
         * not on the list.
         */
        if (mPendingMMIs.remove(mmi) || mmi.isUssdRequest()) {
            mMmiCompleteRegistrants.notifyRegistrants(
                    new ClientAsyncResult(null, mmi, null));
        }
    }
    @Override
    public List<? extends ClientMmiCodeBase> getPendingMmiCodes() {
        // Callers receive the live list, so later additions and removals are visible to them.
        return mPendingMMIs;
    }

    public void sendBurstDtmf(String dtmfString) {
        log(false, "[Phone] sendBurstDtmf() is a CDMA method");
    }

    @Override
    public String getDeviceId() {
        log(false, "[c] getDeviceId - Nothing Error!");
        return "0";
    }

    @Override
    public String getDeviceSvn() {
        log(false, "[c] getDeviceSvn - Nothing Error!");
        return "0";
    }

    @Override
    public String getSubscriberId() {
        log(false, "[c] getSubscriberId - Nothing Error!");
        // Returning null here makes every stored voice mail IMSI look changed in the SIM check of
        // handleMessage.
        return null;
    }

    @Override
    public String getIccSerialNumber() {
        log(false, "[c] getIccSerialNumber - Nothing Error!");
        return null;
    }

    @Override
    public String getLine1Number() {
        log(false, "[c] getLine1Number - Nothing Error!");
        return null;
    }

    @Override
    public String getLine1AlphaTag() {
        log(false, "[c] getLine1AlphaTag - Nothing Error!");
        return null;
    }

    @Override
    public String getVoiceMailNumber() {
        log(false, "[c] getVoiceMailNumber - Nothing Error!");
        return null;
    }

    @Override
    public String getVoiceMailAlphaTag() {
        log(false, "[c] getVoiceMailAlphaTag - Nothing Error!");
        return null;
    }

    @Override
    public String getEsn() {
        log(false, "[Phone] getEsn() is a CDMA method");
        return "0";
    }

    @Override
    public String getMeid() {
        log(false, "[Phone] getMeid() is a CDMA method");
        return "0";
    }

    @Override
    public String getPhoneName() {
        return "GSM";
    }

    @Override
    public int getPhoneType() {
        return 1;
    }

    @Override
    public void setCallForwardingOption( int commandInterfaceCFReason,int commandInterfaceCFAction,
            String dialingNumber,int timerSeconds, Message onComplete){
        log(false, "[c] setCallForwardingOption - Nothing Error!");
    }

    @Override
    public void setLine1Number(String alphaTag, String number, Message onComplete){
        log(false, "[c] setLine1Number - Nothing Error!");
    }

    /**
     * True only for action values 1 and 3; for example 2 returns false.
     */
    protected boolean isCfEnable(int action) {
        return (action == 1) ||
               (action == 3);
    }

    @Override
    public boolean getCallForwardingIndicator(){
        log(false, "[c] getCallForwardingIndicator - false Error!");
        return false;
    }

    @Override
    public boolean getMessageWaitingIndicator() {
        log(false, "[c] getMessageWaitingIndicator - false Error!");
        return false;
    }

    @Override
    public void setRadioPower( boolean power ){
        log(false, "[c] setRadioPower - Nothing Error!");
    }

    @Override
    public void updateServiceLocation(){
        log(false, "[c] updateServiceLocation - Nothing Error!");
    }

    @Override
    public void enableLocationUpdates(){
        log(false, "[c] enableLocationUpdates - Nothing Error!");
    }

    @Override
    public void disableLocationUpdates(){
        log(false, "[c] disableLocationUpdates - Nothing Error!");
    }

    @Override
    public boolean enableDataConnectivity() {
        log(false, "[c] enableDataConnectivity - false Error!");
        return false;
    }

    @Override
    public boolean disableDataConnectivity() {
        log(false, "[c] disableDataConnectivity - false Error!");
        return false;
    }

    @Override
    public ClientTelePhony.DataState getDataConnectionState() {
        log(false, "[c] getDataConnectionState - Nothing Error!");
        return null;
    }

    @Override
    public boolean getDataRoamingEnabled() {
        log(false, "[c] getDataRoamingEnabled - false Error!");
        return false;
    }

    @Override
    public void setDataRoamingEnabled(boolean enable) {
        log(false, "[c] setDataRoamingEnabled - Nothing Error!");
    }

    boolean updateCurrentCarrierInProvider() {
        log(false, "[c] updateCurrentCarrierInProvider - false Error!");
        return false;
    }

    void updateMessageWaitingIndicator(boolean mwi) {
        log(false, "[c] updateMessageWaitingIndicator - Nothing Error!");
    }

    @Override
    public void getDataCallList(Message response) {
        log(false, "[c] getDataCallList - Nothing Error!");
    }

    @Override
    @Deprecated
    public void getPdpContextList(Message response) {
        // Forwards to getDataCallList, which only logs, so the response Message is never sent.
        getDataCallList(response);
    }

    @Override
    public ClientTelePhony.DataActivityState getDataActivityState() {
        log(false, "[c] getDataActivityState - Nothing Error!");
        return null;
    }

    @Override
    public void activateCellBroadcastSms(int activate, Message response) {
        log(false, "Error! This functionality is not implemented for GSM.");
    }

    @Override
    public void getCellBroadcastSmsConfig(Message response) {
        log(false, "Error! This functionality is not implemented for GSM.");
    }

    @Override
    public void setCellBroadcastSmsConfig(int[] configValuesArray, Message response) {
        log(false, "Error! This functionality is not implemented for GSM.");
    }

    @Override
	public CellLocation getCellLocation() {
		return null;
	}

    @Override
	public ClientTelePhony.State getState() {
		// Reads the tracker's current overall state rather than deriving it from the three calls.
		return mCT.state;
	}

    @Override
	public void setVolume(int i) {
		mCT.setVolume(i);
	}

    @Override
	public void getAvailableNetworks(Message msg) {
        log(false, "[c] getAvailableNetworks - Nothing Error!");
    }

    @Override
	public boolean getMute(CallInfo.CallType callType) {
	    return mCT.getMute(callType);
	}

    @Override
	public void setMute(boolean recording) {
		// Mute applies to the call type of the foreground call's earliest connection; with no
		// connection it falls back to CALLTYPE_VOIP.
		ClientConnectionBase firstParticipant = mCT.foregroundCall.getEarliestConnection();

		if (firstParticipant != null) {
		    mCT.setMute(recording, firstParticipant.getCallType());
		} else {
		    mCT.setMute(recording, CallInfo.CallType.CALLTYPE_VOIP);
		}
	}

    @Override
	public void getNeighboringCids(Message onComplete) {
        log(false, "[c] getNeighboringCids - Nothing Error!");
    }

    @Override
    public void getCallForwardingOption(
            int commandInterfaceCFReason, Message onComplete) {
        log(false, "[c] getCallForwardingOption - Nothing Error!");
    }

    @Override
    public void getCallWaiting(Message onComplete) {
        // Both call waiting methods pass the fixed service class argument 1 to the command
        // interface, and the caller's Message receives the reply.
        mCM.queryCallWaiting(1, onComplete);
    }

    @Override
	public void setCallWaiting(boolean enable, Message onComplete) {
        mCM.setCallWaiting(enable, 1, onComplete);
    }

    @Override
    public void getOutgoingCallerIdDisplay(Message onComplete) {
        mCM.getCLIR(onComplete);
    }

    @Override
    public void setOutgoingCallerIdDisplay(int commandInterfaceCLIRMode,
            Message onComplete) {
        // The completion comes back to handleMessage as event 18 with the mode in arg1 and the
        // caller's Message as the object, so the mode can be saved before the caller is answered.
        mCM.setCLIR(commandInterfaceCLIRMode,  obtainMessage(18, commandInterfaceCLIRMode, 0, onComplete));
    }

    @Override
    public void registerForSuppServiceNotification(Handler h, int what, Object obj) {
    }

    @Override
    public void unregisterForSuppServiceNotification(Handler h) {
    }

    @Override
    public void setOnPostDialCharacter(Handler h, int what, Object obj) {
        mPostDialHandler = new ClientPostDialRegistrant(h, what, obj);
    }

    @Override
    public void startDtmf(CallInfo.CallType callType, char c) {
        // is12Key accepts only digits, '*' and '#'; any other character is logged and no tone is
        // started.
        if (!PhoneNumberUtils.is12Key(c)) {
            log(false, "startDtmf called with invalid character '" + c + "'");
        } else {
            mCM.startDtmf(callType, c, null);
        }
    }

    @Override
    public void stopDtmf() {
        mCM.stopDtmf(null);
    }

    @Override
    public ClientConnection dial(String dialString, CallInfo.CallType callType) throws ClientCallStateException {
        // stripSeparators removes formatting characters, so "12-34" is dialed as "1234" with the
        // given call type.
        String newDialString = PhoneNumberUtils.stripSeparators(dialString);
        ClientConnection cn = mCT.dial(newDialString, callType);
        return cn;
    }

    @Override
    public ClientConnection dial (String dialString) throws ClientCallStateException {
        String newDialString = PhoneNumberUtils.stripSeparators(dialString);

        // The extracted network portion is discarded; only the stripped string is dialed.
        PhoneNumberUtils.extractNetworkPortion(newDialString);
        log(false, "dialing w/ mmi 'null'...");

        return mCT.dial(newDialString);
    }

    // when attempting outgoing cs call(s)
    @Override
    public ClientConnection dial (String[] dialString, CallInfo.CallType callType) throws ClientCallStateException {

        ClientConnection cn = null;
        // A null or empty array dials nothing and returns null; otherwise each number is stripped
        // into a new array so the caller's array is left unchanged.
        if(dialString!=null && dialString.length > 0){
            String[] newDialString = new String[dialString.length];
            for(int i=0; i<dialString.length; i++){
                newDialString[i] = PhoneNumberUtils.stripSeparators(dialString[i]);
            }
            cn = mCT.dial(newDialString, callType);
        }
        return cn;
    }

}
