/*
 * Receives registration messages on an Android Handler and turns each known message id into calls
 * on the shared register, VoIP and provisioning singletons; any other id goes to the base handler.
 */
package com.fensatra.ccp.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fensatra.ccp.common.CCPMessage;
import com.fensatra.zeus.ZProvisioning;
import com.fensatra.zeus.ZRegister;
import com.fensatra.zeus.ZVoipManager;
import com.fensatra.zeus.util.ZImsLog;

public class CCPRegisterHandler extends Handler {
    final static String TAG = "CCPRegisterHandler";

    Context mContext;

    public CCPRegisterHandler(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived handler does
        // not hold a shorter-lived context.
        mContext = context.getApplicationContext();
    }
    @Override
    public void handleMessage(Message msg) {
        ZImsLog.Log("CCPRegisterHandler handleMessage msg: " + msg);

        Bundle data = msg.getData();
        // Null when the key is absent; only the call-deregister case uses it.
        String packageName = data.getString("packageName");
        switch (CCPMessage.ID(msg.what)) {

            // Removes the calling client and stops VoIP before deregistering, then stops
            // provisioning and clears its error flag.
            case callDeregisterRequest:
                ZVoipManager.getSingleton().removeClientByName(packageName);
                ZVoipManager.getSingleton().stop(true);
                ZRegister.getSingleton(mContext).doDeregister();
                ZProvisioning.getSingleton(mContext).onProvisionStop();
                ZProvisioning.getSingleton(mContext).onSetProvisionError(false);
                break;
                
            case deregisterRequest:
                ZRegister.getSingleton(mContext).doDeregister();
                break;

            case callRegisterRequest:
                ZRegister.getSingleton(mContext).doRegister();
                break;

            default:
                // Unknown ids reach the base Handler, which does nothing with them.
                super.handleMessage(msg);
                break;
        }
    }

}
