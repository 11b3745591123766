/*
 * Handles the death of the register binder, which RegisterConnection registers. It clears the
 * register Messenger and resets regiState, so registration-gated operations refuse until
 * registration is reported again. It then tells each listener register_service failed with -52,
 * the binder-death code.
 */
package com.fensatra.ccp.client;

import android.os.IBinder;

import com.fensatra.zeus.util.ZBinderMonitorManager;
import com.fensatra.zeus.util.ZImsLog;

import java.util.Vector;

class RegisterBinderMonitor implements ZBinderMonitorManager.BinderMonitorListener {

	final RegisterConnection connection;

	RegisterBinderMonitor(RegisterConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onBinderDied(IBinder who, ZBinderMonitorManager.BinderMonitorListener listener) {
		ZImsLog.LogError("CCPClientManager mRegisterConn_onBinderDied");
		CCPClientManager.mCCPRegisterMessenger = null;
		CCPClientManager.regiState = false;

		for (CCPClientListener listener1 : (Vector<CCPClientListener>) CCPClientManager.mAppListenerList.clone()) {
			listener1.onServiceConnectedError("register_service", -52);
		}

	}
}
