/*
 * Handles the death of the provisioning binder, which ProvisioningConnection registers with
 * ZBinderMonitorManager. It clears CCPClientManager's provisioning Messenger so later provisioning
 * requests find no channel. It then reports provisioning_service error -52 to each listener, a
 * code distinct from the -51 used for an ordinary disconnect.
 */
package com.fensatra.ccp.client;

import android.os.IBinder;

import com.fensatra.zeus.util.ZBinderMonitorManager;
import com.fensatra.zeus.util.ZImsLog;

import java.util.Vector;

class ProvisioningBinderMonitor implements ZBinderMonitorManager.BinderMonitorListener {

	final ProvisioningConnection connection;

	ProvisioningBinderMonitor(ProvisioningConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onBinderDied(IBinder who, ZBinderMonitorManager.BinderMonitorListener listener) {
		ZImsLog.LogError("CCPClientManager mProvisioningConn_onBinderDied ");
		CCPClientManager.mCCPProvisioningMessenger = null;
		for (CCPClientListener listener1 : (Vector<CCPClientListener>) CCPClientManager.mAppListenerList.clone()) {
			listener1.onServiceConnectedError("provisioning_service", -52);
		}

	}
}
