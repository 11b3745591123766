package com.priralio.GCAClient.telephony;

/**
 * Supplementary service notification delivered to the SSN registrant.
 */
public class SuppServiceNotification {
    /** Type of notification: 0 = MO, 1 = MT */
    public int notificationType;
    /** Code of the notification */
    public int code;
}
