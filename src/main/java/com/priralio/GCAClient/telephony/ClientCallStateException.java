package com.priralio.GCAClient.telephony;

/**
 * Thrown when a call operation is not allowed in the current call state.
 */
public class ClientCallStateException extends Exception {
    public ClientCallStateException() {
    }

    public ClientCallStateException(String string) {
        super(string);
    }
}
