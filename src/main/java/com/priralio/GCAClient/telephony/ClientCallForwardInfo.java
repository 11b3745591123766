package com.priralio.GCAClient.telephony;

/**
 * One call-forwarding rule as a query returns it.
 */
public class ClientCallForwardInfo {
}
