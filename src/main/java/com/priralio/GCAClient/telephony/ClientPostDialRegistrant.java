package com.priralio.GCAClient.telephony;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler with the what and user object it registered with. The handler is held weakly, so a
 * registration does not keep a finished screen alive.
 */
public class ClientPostDialRegistrant {
    WeakReference<Handler> refH;
    int what;
    Object userObj;

    public ClientPostDialRegistrant(Handler h, int what, Object obj) {
        refH = new WeakReference<Handler>(h);
        this.what = what;
        userObj = obj;
    }

    public void notifyRegistrant() {
        internalNotifyRegistrant(null, null);
    }

    public void notifyResult(Object result) {
        internalNotifyRegistrant(result, null);
    }

    public void notifyRegistrant(ClientAsyncResult ar) {
        internalNotifyRegistrant(ar.result, ar.exception);
    }

    void internalNotifyRegistrant(Object result, Throwable exception) {
        Handler h = getHandler();
        if (h != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = new AsyncResult(userObj, result, exception);
            h.sendMessage(msg);
        }
    }

    /**
     * Returns a message for the handler with the user object as its obj, or null once the handler
     * is gone.
     */
    public Message messageForRegistrant() {
        Handler h = getHandler();
        if (h != null) {
            Message msg = h.obtainMessage();
            msg.what = what;
            msg.obj = userObj;
            return msg;
        }
        return null;
    }

    public Handler getHandler() {
        return refH == null ? null : refH.get();
    }
}
