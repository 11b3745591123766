package com.priralio.GCAClient.telephony;

/**
 * Receives the phone's state changes.
 */
public interface ClientPhoneNotifierBase {
    void notifyPhoneState(ClientTelePhony sender);
}
