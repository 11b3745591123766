package com.priralio.GCAClient.telephony;

/**
 * An MMI or USSD code the phone is working on.
 */
public interface ClientMmiCodeBase {
}
