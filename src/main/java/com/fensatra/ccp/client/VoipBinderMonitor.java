/*
 * Handles the death of the VoIP binder, which VoipConnection registers. It clears the VoIP
 * Messenger and Once_Called_Voip_Init, so sendCallVoipInit sends callVoipInit again after a
 * reconnect, and reports voip_service error -52 to each listener.
 */
package com.fensatra.ccp.client;

import android.os.IBinder;

import com.fensatra.zeus.util.ZBinderMonitorManager;
import com.fensatra.zeus.util.ZImsLog;

import java.util.Vector;

class VoipBinderMonitor implements ZBinderMonitorManager.BinderMonitorListener {

	final VoipConnection connection;

	VoipBinderMonitor(VoipConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onBinderDied(IBinder who, ZBinderMonitorManager.BinderMonitorListener listener) {
		ZImsLog.LogError("CCPClientManager mVoipConn_onBinderDied");
		CCPClientManager.mCCPVoipMessenger = null;
		CCPClientManager.Once_Called_Voip_Init = false;

		for (CCPClientListener listener1 : (Vector<CCPClientListener>) CCPClientManager.mAppListenerList.clone()) {
			listener1.onServiceConnectedError("voip_service", -52);
		}

	}
}
