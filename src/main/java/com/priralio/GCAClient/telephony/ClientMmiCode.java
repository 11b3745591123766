package com.priralio.GCAClient.telephony;

/**
 * A PIN or USSD code. This phone has no SIM, so a PIN command always fails; USSD goes to the
 * commands and its answer arrives through ClientPhone.onIncomingUSSD.
 */
public class ClientMmiCode implements ClientMmiCodeBase {
    enum State {
        PENDING, CANCELLED, COMPLETE, FAILED
    }

    ClientPhone phone;
    State state = State.PENDING;
    String message;
    boolean isPendingUSSD;
    boolean isUssdRequest;
    boolean isPinCommand;

    ClientMmiCode(ClientPhone phone) {
        this.phone = phone;
    }

    /**
     * Returns a code for the SIM PIN and PUK strings (**04, **042, **05, **052 ending in #), or
     * null for any other string.
     */
    static ClientMmiCode createPinMmi(String dialString, ClientPhone phone) {
        if (dialString == null || !dialString.endsWith("#")) {
            return null;
        }
        if (dialString.startsWith("**04") || dialString.startsWith("**05")) {
            ClientMmiCode mmi = new ClientMmiCode(phone);
            mmi.isPinCommand = true;
            return mmi;
        }
        return null;
    }

    static ClientMmiCode createUssdResponse(String ussdMessage, ClientPhone phone) {
        ClientMmiCode mmi = new ClientMmiCode(phone);
        mmi.message = ussdMessage;
        return mmi;
    }

    static ClientMmiCode newNetworkInitiatedUssd(String ussdMessage, boolean isUssdRequest,
            ClientPhone phone) {
        ClientMmiCode mmi = new ClientMmiCode(phone);
        mmi.message = ussdMessage;
        mmi.isUssdRequest = isUssdRequest;
        if (isUssdRequest) {
            mmi.isPendingUSSD = true;
        } else {
            mmi.state = State.COMPLETE;
        }
        return mmi;
    }

    boolean isPinCommand() {
        return isPinCommand;
    }

    boolean isPendingUSSD() {
        return isPendingUSSD;
    }

    boolean isUssdRequest() {
        return isUssdRequest;
    }

    /** There is no SIM to change a PIN on. */
    void processCode() {
        state = State.FAILED;
        phone.onMMIDone(this);
    }

    void sendUssd(String ussdMessage) {
        isPendingUSSD = true;
        phone.mCM.sendUSSD(ussdMessage, null);
    }

    void onUssdFinished(String ussdMessage, boolean isUssdRequest) {
        message = ussdMessage;
        this.isUssdRequest = isUssdRequest;
        if (!isUssdRequest) {
            isPendingUSSD = false;
            state = State.COMPLETE;
        }
        phone.onMMIDone(this);
    }

    void onUssdFinishedError() {
        isPendingUSSD = false;
        state = State.FAILED;
        phone.onMMIDone(this);
    }
}
