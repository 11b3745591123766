/*
 * Receives the result of binding the register action. On connect it publishes the Messenger used
 * by deregister, logOut and voipCall's register request, checks whether all channels are up, and
 * watches the binder through a RegisterBinderMonitor. On disconnect it clears the Messenger and
 * regiState and reports register_service error -51 to every listener.
 */
package com.fensatra.ccp.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.fensatra.zeus.util.ZBinderMonitorManager;
import com.fensatra.zeus.util.ZImsLog;

import java.util.Vector;

class RegisterConnection implements ServiceConnection
{
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		ZImsLog.Log("CCPClientManager mRegisterConn_onServiceConnected ComponentName =  " + name + "  || IBinder = " + service);
		CCPClientManager.mCCPRegisterMessenger = new Messenger(service);
		CCPClientManager.isAllBindConnected();
		ZBinderMonitorManager.getSingleton().addBinder(service, new RegisterBinderMonitor ( this ));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
		ZImsLog.LogError("CCPClientManager mRegisterConn_onServiceDisconnected ComponentName =  " + name);
		CCPClientManager.mCCPRegisterMessenger = null;
		// Registration cannot be trusted without the register channel, so operations that need it
		// refuse until it is reported again.
		CCPClientManager.regiState = false;
		
		for (CCPClientListener listener : (Vector<CCPClientListener>) CCPClientManager.mAppListenerList.clone())
		{
			listener.onServiceConnectedError("register_service", -51);
		}
	}
}
