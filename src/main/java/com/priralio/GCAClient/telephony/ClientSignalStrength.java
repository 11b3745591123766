package com.priralio.GCAClient.telephony;

/**
 * Signal strength reported by ClientPhone. A VoIP phone has no radio signal, so it carries no value.
 */
public class ClientSignalStrength {
}
