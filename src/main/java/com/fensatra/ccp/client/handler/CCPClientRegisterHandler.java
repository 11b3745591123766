/*
 * Logs each received message and passes it to the base Handler, so no message ID leads to any
 * other action here.
 */
package com.fensatra.ccp.client.handler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.fensatra.zeus.util.ZImsLog;

public class CCPClientRegisterHandler extends Handler {
    static final String TAG = "CCPClientRegisterHandler";

    @SuppressLint({"HandlerLeak", "LongLogTag"})
    public CCPClientRegisterHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
        ZImsLog.LogInfo(TAG + " handleMessage msg: " + msg);

        super.handleMessage(msg);
    }
}
