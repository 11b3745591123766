/*
 * Receives the result of binding the VoIP action. On connect it publishes the Messenger used by
 * every call operation, checks whether all channels are up, and watches the binder through a
 * VoipBinderMonitor. On disconnect it clears the Messenger and the init guard and reports
 * voip_service error -51 to every listener.
 */
package com.fensatra.ccp.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.fensatra.zeus.util.ZBinderMonitorManager;
import com.fensatra.zeus.util.ZImsLog;

import java.util.Vector;

class VoipConnection implements ServiceConnection
{
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		
		ZImsLog.Log("CCPClientManager mVoipConn_onServiceConnected ComponentName =  " + name + "  || IBinder = " + service);
		CCPClientManager.mCCPVoipMessenger = new Messenger(service);
		CCPClientManager.isAllBindConnected();
		ZBinderMonitorManager.getSingleton().addBinder(service, new VoipBinderMonitor ( this ));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
		ZImsLog.LogError("CCPClientManager mVoipConn_onServiceDisconnected ComponentName =  " + name);
		CCPClientManager.mCCPVoipMessenger = null;
		// Reset so the first sendCallVoipInit after reconnecting sends callVoipInit again.
		CCPClientManager.Once_Called_Voip_Init = false;
		
		
		for (CCPClientListener listener : (Vector<CCPClientListener>) CCPClientManager.mAppListenerList.clone())
		{
			listener.onServiceConnectedError("voip_service", -51);
		}
	}
}
