/*
 * Process-wide registry that routes a Bundle to listeners by a target name string. addListener
 * stores name and listener pairs, allowing several, even duplicate, entries per name. sendNotify
 * calls every matching listener synchronously on the caller's thread, in registration order.
 * removeListener drops all pairs with that name. Only getSingleton is synchronized; the list
 * operations rely on Vector's per-call locking.
 */
package com.britedor.isp;

import android.os.Bundle;

import java.util.Vector;

public class SubscribeManager {
	
	private static final String LOG_TAG = "SubscribeManager";
	
	protected static SubscribeManager g_this = null;
	protected Vector<KeySubscribeListener> m_listeners = new Vector<SubscribeManager.KeySubscribeListener>();

	protected class KeySubscribeListener{
		public String className;
		public SubscribeListener listener;
	}
	
	public static synchronized SubscribeManager getSingleton() {
		if (g_this == null) {
			g_this = new SubscribeManager();
		}
		return g_this;
	}
	
	public boolean addListener(String targetName,SubscribeListener listener){
		NableLog.e(LOG_TAG," ### AddListener(target: "+targetName+")");
		
		// Rejecting null names here is what lets removeListener and sendNotify call equals on
		// every stored className.
		if(targetName == null || listener == null){
			NableLog.w(LOG_TAG,"argument is null:addListener:SubscribeManager");
			return false;
		}
		
		KeySubscribeListener keylistener = new KeySubscribeListener();
		keylistener.className = targetName;
		keylistener.listener = listener;
		
		m_listeners.add(keylistener);
		return true;
	}

	public boolean removeListener(String targetName){
		int count = m_listeners.size();
		
		if(targetName == null){
			NableLog.w(LOG_TAG,"argument is null:removeListener:SubscribeManager");
			return false;
		}
		
		// Walks backwards, so removing index i does not shift the entries still to be checked.
		for(int i = count - 1; i >= 0 ; i--){
			if(m_listeners.get(i).className.equals(targetName) == true){
				m_listeners.remove(i);	
			}
		}
		
		NableLog.d(LOG_TAG,"argument is null:removeListener:SubscribeManager");
		return true;
	}
	
	
	public boolean sendNotify(String targetName, Bundle bundle){
		if(targetName == null){
			NableLog.w(LOG_TAG,"argument is null:removeListener:SubscribeManager");
			return false;
		}
		
		// The size is read again on each pass, so a matching listener added during a notification
		// is reached in the same loop.
		for(int i = 0 ; i < m_listeners.size(); i++){
			if(m_listeners.get(i).className.equals(targetName) == true){
				m_listeners.get(i).listener.onNotify(bundle);
			}
		}
		
		// Returns true even when no listener matched the name.
		return true;
	}
}
