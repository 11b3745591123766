/*
 * Keeps a process-wide list of death watchers for remote binders, so that a registered listener
 * hears when the process behind a binder dies. addBinder wraps each binder and listener in an
 * inner monitor, stores it and links it to the binder's death. removeBinder unlinks and drops the
 * first monitor whose binder is equal to the one given. When a binder dies, its monitor calls the
 * listener first and then removes itself from the manager's list through deleteThis. getSingleton
 * lazily creates one shared instance, but the public constructor also allows separate managers.
 */
package com.britedor.isp;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.Vector;

public class BinderMonitorManager {
	private static final String LOG_TAG = "NsBinderMonitorManager";
	
	
	
	Vector<BinderMonitor> _binderMonitors;
	public static BinderMonitorManager _this = null;

	/**
	 * Called only from a monitor's binderDied, and it matches the monitor object itself, not its
	 * binder.
	 */
	private void deleteThis(BinderMonitor thisMonitor) {
		_binderMonitors.remove(thisMonitor);
	}

	
	public BinderMonitorManager() {
		if (null == _binderMonitors) {
			_binderMonitors = new Vector<BinderMonitorManager.BinderMonitor>();
		}
	}
	
	public static BinderMonitorManager getSingleton() {
		if (null == _this) {
			_this = new BinderMonitorManager();
		}
		return _this;
	}
	
	/**
	 * The same binder may be added more than once: each call makes a separate monitor, and
	 * removeBinder drops only one per call. Returns false when linkToDeath throws RemoteException,
	 * which Android does if the binder's process has already died.
	 */
	public boolean addBinder(IBinder binder, BinderMonitorListener listener) {
		NableLog.i(LOG_TAG, "addBinder(), "+binder + ", " + listener);
		boolean ret = true;
		try {
			BinderMonitor binderMonitor = new BinderMonitor(this, binder, listener);
			_binderMonitors.add(binderMonitor);
			binder.linkToDeath(binderMonitor, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
			NableLog.w(LOG_TAG, "Create binder monitor fail, " + binder);
			ret = false;
		}
		return ret;
	}
		 
		
	public boolean removeBinder(IBinder binder) {
		boolean ret = true;
		NableLog.i(LOG_TAG, "removeBinder(), "+binder);

		try {
			boolean wasRemoved = false;
			int count = _binderMonitors.size();
			// The loop breaks right after remove(index), so the shift of later elements never
			// affects iteration.
			for (int index = 0; index < count; index++) {
				BinderMonitor binderMonitor = _binderMonitors.get(index);
				if (null == binderMonitor) {
					continue;
				}
				
				IBinder curBinder = binderMonitor._binder;
				if (null == curBinder) {
					continue;
				}
				
				// Unlinks before removing, so the death callback can no longer reach a monitor
				// that the list has dropped.
				if (curBinder.equals(binder)) {
					curBinder.unlinkToDeath(binderMonitor, 0);
					_binderMonitors.remove(index);
					wasRemoved = true;
					NableLog.i(LOG_TAG, "binder was removed.");
					break;
				}
			}
			if (false == wasRemoved) {
				NableLog.w(LOG_TAG, "binder has not been added.");
			}
		} catch (Exception e) {
			NableLog.PrintException(e);
			
			NableLog.w(LOG_TAG, "Remove binder monitor fail, " + binder);
			ret = false;
		}
		return ret;
	}
	
	
	
	private class BinderMonitor implements IBinder.DeathRecipient {
		public BinderMonitor(BinderMonitorManager manager, IBinder binder, BinderMonitorListener listener) {
			_binder = binder;
			_manager = manager;
			_listener = listener;
		}

		@Override
		public void binderDied() {
			NableLog.w(LOG_TAG, "BinderMonitor.binderDied(), "+BinderMonitor.this);

			if (null != _listener) {
				// The listener is notified before the monitor leaves the list, so during
				// onBinderDied the binder is still registered with the manager.
				_listener.onBinderDied(_binder, _listener);
			} else {
				NableLog.w(LOG_TAG, "BinderMonitorListener _listener is null "+BinderMonitor.this);
			}
			
			if (null != _manager) {
				_manager.deleteThis(this);
			} else {
				NableLog.w(LOG_TAG, "BinderMonitorManager _manager is null "+BinderMonitor.this);
			}
			
		}

		IBinder _binder;
		BinderMonitorManager _manager;
		BinderMonitorListener _listener; 
	}

	
	public static interface BinderMonitorListener {
		public void onBinderDied(IBinder binder, BinderMonitorListener caller);
	}


}
