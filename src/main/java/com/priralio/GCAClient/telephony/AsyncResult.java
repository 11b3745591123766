package com.priralio.GCAClient.telephony;

import android.os.Message;

public class AsyncResult extends ClientAsyncResult {
    public AsyncResult(Object uo, Object r, Throwable ex) {
        super(uo, r, ex);
    }

    /**
     * Puts an empty result into m.obj, keeping the old m.obj as the user object, and returns it so
     * the caller can fill in result or exception before sending.
     */
    public static AsyncResult forMessage(Message m) {
        return forwardResult(m, null, null);
    }
}
