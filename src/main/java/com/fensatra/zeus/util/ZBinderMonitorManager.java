/*
 * Watches remote binders for process death and notifies a listener for each binder when it dies.
 * addBinder wraps each binder and its listener in a death recipient, keeps it in a vector and
 * links it to the binder. When the system reports death, the recipient calls its listener and then
 * removes itself from the manager's vector.
 */
package com.fensatra.zeus.util;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.Vector;

public class ZBinderMonitorManager
{
	private static final String LOG_TAG = "ZImsLayerBinderMonitorManager";
	
	public static ZBinderMonitorManager _this;
	
	Vector<BinderMonitor> _binderMonitors;

	public ZBinderMonitorManager()
	{
		if(_binderMonitors == null)
			_binderMonitors = new Vector<BinderMonitor>();
	}
	
    /**
     * Creates the shared instance on first call.
     */
    public static ZBinderMonitorManager getSingleton()
    {
        if(_this == null)
        	_this = new ZBinderMonitorManager();
        return _this;
    }

    public boolean addBinder(IBinder binder, BinderMonitorListener listener)
	{
    	ZImsLog.Log(LOG_TAG + " addBinder(), " + binder +  ", " + listener);
		boolean result = false;
		BinderMonitor monitor = new BinderMonitor(ZBinderMonitorManager.this, binder, listener);
		try
		{
			// Stored before linking, so the monitor is already tracked if death is reported at
			// once. It is removed again below if linking throws because the binder is already
			// dead.
			_binderMonitors.add(monitor);
			binder.linkToDeath(monitor, 0);
			result = true;
		}
		catch (RemoteException e)
		{
			_binderMonitors.remove(monitor);
			e.printStackTrace();
			ZImsLog.Log(LOG_TAG + " Create binder monitor fail, " + binder);			
		}
		return result;
	}

    private void deleteThis(BinderMonitor obj)
    {
    	_binderMonitors.remove(obj);
    }

    private class BinderMonitor implements IBinder.DeathRecipient
    {
        IBinder _binder;
        ZBinderMonitorManager _manager;
        BinderMonitorListener _listener;

        public BinderMonitor(ZBinderMonitorManager manager, IBinder binder, BinderMonitorListener listener)
        {
            _binder = binder;
            _manager = manager;
            _listener = listener;
        }

        public void binderDied()
        {
            ZImsLog.Log(LOG_TAG + " BinderMonitor.binderDied(), " + this);

            if (_listener != null)
            {
            	_listener.onBinderDied(_binder, _listener);
            }
            else
            {
                ZImsLog.LogWarning(LOG_TAG + " BinderMonitorListener _listener is null " + this);
            }

            if (_manager != null) {
            	// Removes this monitor after the listener runs, so no entry is left behind for a
            	// dead binder.
            	_manager.deleteThis(this);
            } else {
                ZImsLog.LogWarning(LOG_TAG + " BinderMonitorManager _manager is null " + this);
            }
        }
    }
    
    
    public interface BinderMonitorListener
    {
        void onBinderDied(IBinder binder, BinderMonitorListener listener);
    }
	
}
