package com.priralio.GCAClient.ui;

import com.priralio.GCAClient.telephony.ClientCallBase;
import com.priralio.GCAClient.telephony.ClientConnectionBase;

/** Call duration as the call card and the credit check read it. */
public class ClientCallTime {

    /** Duration of the call's first connection in milliseconds, 0 without one. */
    static long getCallDuration(ClientCallBase call) {
        ClientConnectionBase c = call.getEarliestConnection();
        return c == null ? 0 : c.getDurationMillis();
    }
}
