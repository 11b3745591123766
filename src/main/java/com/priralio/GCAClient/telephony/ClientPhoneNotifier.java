package com.priralio.GCAClient.telephony;

import com.priralio.GCAClient.service.LogHelper;

/**
 * Phone state notifier of the VoIP phone. There is no system registry to publish to, so the
 * state is logged; screens follow the phone through its own registrants.
 */
public class ClientPhoneNotifier implements ClientPhoneNotifierBase {
    public void notifyPhoneState(ClientTelePhony sender) {
        LogHelper.logMessage(false, "PhoneNotifier", "notifyPhoneState: " + sender.getState());
    }
}
