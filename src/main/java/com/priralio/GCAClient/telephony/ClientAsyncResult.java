package com.priralio.GCAClient.telephony;

import android.os.Message;

/**
 * Result of an asynchronous request, carried as Message.obj. Every result placed in a message is
 * created as an AsyncResult, so a receiver may cast to either type.
 */
public class ClientAsyncResult {
    public Object userObj;
    public Throwable exception;
    public Object result;

    public ClientAsyncResult(Object uo, Object r, Throwable ex) {
        userObj = uo;
        result = r;
        exception = ex;
    }

    /**
     * Replaces m.obj with a result that keeps the old m.obj as its user object.
     */
    public static AsyncResult forwardResult(Message m, Object r, Throwable ex) {
        AsyncResult ret = new AsyncResult(m.obj, r, ex);
        m.obj = ret;
        return ret;
    }
}
