/*
 * Handles messages delivered to this Android Handler on its looper thread, choosing by the
 * CCPMessage ID decoded from msg.what. For onStartEngine, arg1 is the outcome. It becomes a
 * registration flag for the ProvisioningListener, and then selects a follow-up on
 * CCPClientManager. After that, every app listener gets onServiceConnected with the raw
 * what/arg1/arg2. For onTraceRoute, arg2 goes to each app listener.
 */
package com.fensatra.ccp.client.handler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.fensatra.ccp.client.CCPClientListener;
import com.fensatra.ccp.client.CCPClientManager;
import com.fensatra.ccp.common.CCPMessage;
import com.fensatra.zeus.util.ZImsLog;

public class CCPClientProvisioningHandler extends Handler {
    static final String TAG = "CCPClientProvisioningHandler";

    private ProvisioningListener mProvisioningListener;
    private CCPClientVoipHandler.VoipListener mVoipListener;


    @SuppressLint({"HandlerLeak", "LongLogTag"})
    public CCPClientProvisioningHandler(ProvisioningListener l, CCPClientVoipHandler.VoipListener p) {
        mProvisioningListener = l;
        mVoipListener = p;
    }

    public interface ProvisioningListener {
        void setRegiState(boolean state);
    }

    @Override
    public void handleMessage(Message msg) {
        ZImsLog.LogInfo(TAG + " handleMessage msg: " + msg);
        switch (CCPMessage.ID(msg.what)) {
            case onStartEngine :
                // The provisioning callback, the follow-up and the app callbacks all run only when
                // the app listener list is non-null.
                if (CCPClientManager.getmAppListenerList() != null) {
                    boolean regiResult = false;
                    // Only a positive arg1 counts as registered, so 0 and -3 both report false.
                    if (msg.arg1 > 0) {
                        regiResult = true;
                    } else {
                        regiResult = false;
                    }
                    mProvisioningListener.setRegiState(regiResult);
                    if (msg.arg1 > 0) {
                        if (CCPClientManager.getVoipMessenger() != null) {
                            int arg2 = msg.arg2;
                            ZImsLog.LogInfo(TAG + " responseCode = " + msg);
                            CCPClientManager.voipCallAfterRegister();
                        }
                    } else if (msg.arg1 == 0) {
                        // With arg1 == 0, arg2 is passed to registerError.
                        CCPClientManager.registerError(msg.arg2);
                    } else if (msg.arg1 == -3) {
                        // Any other negative arg1 runs no follow-up but still reaches the app
                        // listeners.
                        CCPClientManager.sendCallVoipInit();
                    }

                    // Application Client Class event callback
                    for (CCPClientListener l : CCPClientManager.getmAppListenerList()) {
                        l.onServiceConnected(msg.what, msg.arg1, msg.arg2);
                    }
                }
                break;
            case onTraceRoute :
                for (CCPClientListener l : CCPClientManager.getmAppListenerList()) {
                    l.onTraceRouter(msg.arg2);
                }
                break;
            default:
                // IDs other than these two go to the base Handler.
                super.handleMessage(msg);
        }
    }

}
