/*
 * Holds the Messengers that link the CCP handlers with their clients. Three client lists
 * (provisioning, register, VoIP) are added to, removed from and iterated by callers to broadcast,
 * and three main Messengers wrap the CCP handlers. The first getSingleton(Context) call creates
 * the main Messengers on a new thread running its own Looper, then sleeps 100 ms. The getMain
 * getters build any Messenger still null on the calling thread instead. The main Messengers, the
 * provisioning list and mContext are static; the register and VoIP lists belong to the single
 * instance.
 */
package com.fensatra.zeus;

import android.content.Context;
import android.os.Looper;
import android.os.Messenger;

import com.fensatra.ccp.handler.CCPProvisioningHandler;
import com.fensatra.ccp.handler.CCPRegisterHandler;
import com.fensatra.ccp.handler.CCPVoipHandler;
import com.fensatra.zeus.util.ZImsLog;

import java.util.ArrayList;

public class ZMessengerManager {
	
	/**
	 * Static, unlike the other two lists, so the static delClientProvisioningMessenger can reach
	 * it without an instance.
	 */
	public static ArrayList<Messenger> clientProvisioningMessenger = new ArrayList<Messenger>();
	public ArrayList<Messenger> clientRegisterMessenger = new ArrayList<Messenger>();
	public ArrayList<Messenger> clientVoipMessenger = new ArrayList<Messenger>();
	
	public static Messenger mainProvisioningMessenger = null;
	public static Messenger mainRegisterMessenger = null;
	public static Messenger mainVoipMessenger = null;
	
	public static void delClientProvisioningMessenger(Messenger client) {
		if (clientProvisioningMessenger.contains(client)) {
			clientProvisioningMessenger.remove(client);
		}
	}
	private static ZMessengerManager _this = null;
	public static Context mContext = null;

	/**
	 * Creates the instance without a context and without starting the handler thread. If this runs
	 * before getSingleton(Context), that thread is never started and the main Messengers come only
	 * from the lazy getters.
	 */
	static synchronized public ZMessengerManager getSingleton(){
		if (_this==null) { 
			_this = new ZMessengerManager(); 
		}
		
		return _this;	
	}
	
	/**
	 * Every call replaces mContext, which the getters later use when they build a handler.
	 */
	static synchronized public ZMessengerManager getSingleton(Context context){
		mContext = context;
		
		if (_this==null) { 
			_this = new ZMessengerManager();
			
			new Thread(
	                new Runnable() {
	                    public void run() { // the handlers are bound to this thread's looper
	                    	Looper.prepare();
	                    	if (mainProvisioningMessenger == null) {
	                        	mainProvisioningMessenger = new Messenger( new CCPProvisioningHandler(mContext));	
	                        }
	                    	
	                    	if (mainRegisterMessenger == null) {
	                    		mainRegisterMessenger = new Messenger( new CCPRegisterHandler(mContext));
	                    	}
	                    	
	                    	if (mainVoipMessenger == null) {
	                    		mainVoipMessenger = new Messenger( new CCPVoipHandler(mContext));
	                        }
	                    	Looper.loop();
	                    }
	            	}).start();
        	
        	// This pause is the only wait for the thread; if the Messengers are not set by the
        	// time a getter runs, the getter creates them itself.
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();;
			}
		}
		
		ZImsLog.Log("ZMessengerManager.getSingleton context: " + mContext);

		
		return _this;
	}
	
	
	/**
	 * Checking contains before add keeps each list free of duplicates; deleting an absent client
	 * is a no-op.
	 */
	public void addClientProvisioningMessenger(Messenger client) {
		if ( !clientProvisioningMessenger.contains(client)) {
			clientProvisioningMessenger.add(client);
		}
	}
	
	public void addClientRegisterMessenger(Messenger client) {
		if ( !clientRegisterMessenger.contains(client)) {
			clientRegisterMessenger.add(client);
		}
	}
	
	public void addClientVoipMessenger(Messenger client) {
		if ( !clientVoipMessenger.contains(client)) {
			clientVoipMessenger.add(client);
		}
	}
	
	public void delClientRegisterMessenger(Messenger client) {
		if (clientRegisterMessenger.contains(client)) {
			clientRegisterMessenger.remove(client);
		}
	}
	
	
	public void delClientVoipMessenger(Messenger client) {
		if (clientVoipMessenger.contains(client)) {
			clientVoipMessenger.remove(client);
		}
	}
	

	/**
	 * Returns the live list; ZProvisioning indexes it and removes failed clients from it while
	 * broadcasting, walking from the end.
	 */
	public ArrayList<Messenger> getClientProvisioningMessenger() {
		return clientProvisioningMessenger;
	}
	
	public ArrayList<Messenger> getClientRegisterMessenger() {
		return clientRegisterMessenger;
	}
	
	
	
	public ArrayList<Messenger> getClientVoipMessenger() {
		return clientVoipMessenger; 
	}
	
	
	/**
	 * Fallback when the background thread has not set it yet: the handler is built here with the
	 * stored mContext on the calling thread.
	 */
	public Messenger getMainProvisioningMessenger() {
		ZImsLog.Log("ZMessengerManager.getMainProvisioningMessenger");

		if (mainProvisioningMessenger == null) {
			mainProvisioningMessenger = new Messenger( new CCPProvisioningHandler(mContext));	
        }
    	return mainProvisioningMessenger;
    }
	
	
	
	public Messenger getMainRegisterMessenger() {
		if (mainRegisterMessenger == null) {
			mainRegisterMessenger = new Messenger( new CCPRegisterHandler(mContext));
    	}
    	return mainRegisterMessenger;
    }
	
	 
	public Messenger getMainVoipMessenger() {
		if (mainVoipMessenger == null) {
			mainVoipMessenger = new Messenger( new CCPVoipHandler(mContext));
        }
    	return mainVoipMessenger;
    }
}
