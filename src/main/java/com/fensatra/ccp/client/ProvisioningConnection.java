/*
 * Receives the result of binding the provisioning action. On connect it wraps the binder in the
 * Messenger that logIn and traceRouteRequest send through, lets isAllBindConnected check whether
 * all three channels are up, and registers a ProvisioningBinderMonitor for binder death. On
 * disconnect it clears that Messenger and reports provisioning_service error -51 to every
 * listener.
 */
package com.fensatra.ccp.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.fensatra.zeus.util.ZBinderMonitorManager;
import com.fensatra.zeus.util.ZImsLog;

import java.util.Vector;

class ProvisioningConnection implements ServiceConnection
{
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		ZImsLog.Log("CCPClientManager mProvisioningConn_onServiceConnected ComponentName =  " + name + "  || IBinder = " + service);
		
		CCPClientManager.mCCPProvisioningMessenger = new Messenger(service);
		CCPClientManager.isAllBindConnected();
		ZBinderMonitorManager.getSingleton().addBinder(service, new ProvisioningBinderMonitor ( this ));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
		ZImsLog.LogError("CCPClientManager mProvisioningConn_onServiceDisconnected ComponentName =  " + name);
		CCPClientManager.mCCPProvisioningMessenger = null;

		// Walking a clone lets a listener change the listener list during its callback.
		for (CCPClientListener listener : (Vector<CCPClientListener>) CCPClientManager.mAppListenerList.clone())
		{
			listener.onServiceConnectedError("provisioning_service", -51);
		}
	}

}
