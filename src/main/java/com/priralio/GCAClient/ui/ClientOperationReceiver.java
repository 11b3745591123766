/*
 * Routes incoming broadcasts by action string to small handlers. Depending on the action, it
 * clears missed-call notifications (at boot or on request), opens the in-call screen, replies to
 * call-state queries with a result broadcast, forwards dial requests to a privileged call
 * activity, hangs up, or reports Wi-Fi state on connectivity changes. Shared state is reached
 * through the ClientPhoneApp and CallNotificationManager singletons rather than held here. The
 * engineer-mode check runs as its own test before the main else-if chain, which picks at most one
 * handler per broadcast.
 */
package com.priralio.GCAClient.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.priralio.GCAClient.service.LogHelper;

public class ClientOperationReceiver extends BroadcastReceiver{
	/**
	 * Tag passed by logDebug to LogHelper for every routine trace from this receiver.
	 */
	private static final String tag = "OperationReceiver";
	
	//Action for UI
	public static final String ACTION__CLIENT_START = "android.intent.action.VT_CLIENT_START";
	public static final String ACTION__CANCEL_MISSEDCALL_NOTIFY = "com.priralio.GCAClient.action._CANCEL_MISSEDCALL_NOTIFY";
	
	public static final String ACTION__SERVICE_ON = "android.intent.action.VT_SERVICE_ON"; 
	public static final String ACTION__SERVICE_OFF = "android.intent.action.VT_SERVICE_OFF"; 
	
	private static final String _VIEW_INCALLSCREEN_ACTION =  "com.priralio.GCAClient.action.VIEW_INCALLSCREEN";
    private static final String _VIEW_INCALLSCREEN_KEY = "incall_flag";
    /**
     * Values read from the incall_flag extra; any other value, including the -1 default for a
     * missing extra, opens no screen.
     */
    private static final int INCALLSCREEN_FLAG_CALLSCREEN = 0;
    private static final int INCALLSCREEN_FLAG_DTMFDIALER = 1;
    
    private static final String Launcher2_AUTHORITY = "com.android.launcher2.settings";
    private static final String Launcher2_PARAMETER_NOTIFY = "notify";
    private static final String Launcher2_TABLE_FAVORITES = "favorites";
    private static final Uri Launcher2_FAVORITES_URI =
            Uri.parse("content://"+ Launcher2_AUTHORITY + "/"+ Launcher2_TABLE_FAVORITES + "?"+ Launcher2_PARAMETER_NOTIFY + "=false");
    private static final String LGE_AUTHORITY = "com.lge.launcher.settings";
    private static final String LGE_PARAMETER_NOTIFY = "notify";
    private static final String LGE_TABLE_FAVORITES = "favorites";
    private static final Uri LGE_FAVORITES_URI =
            Uri.parse("content://"+ LGE_AUTHORITY + "/"+ LGE_TABLE_FAVORITES + "?"+ LGE_PARAMETER_NOTIFY + "=false");
    
    private final int _DNS_QUERY_MODE = 1;
    private final int _DNS_QUERY_MODE_FROM_LOGIN = 2;
    
    public static final String ACTION_CLIENT_KEEPALIVE = "com.priralio.GCAClient.action.CLIENT_KEEPALIVE";
    
    private static final String 	ACTION_CALL_STATE = 		"com.priralio.GCAClient.action.CALL_GETSTATE";
    private static final String 	ACTION_CALL_STATE_RESULT = 	"com.priralio.GCAClient.action.CALL_GETSTATE_RESULT";
    private static final String 	CALL_GET_RESULT_KEY = "client_state";
    
    private static final String 	CALL_INCOMING_CALL_REQ_EXTRA_NUMBER = "extra_number";
    private static final String 	CALL_INCOMING_CALL_REQ_EXTRA_CALL_TYPE = "extra_call_type";
    
    private static final String CALL_SEND_REQ = "com.priralio.GCAClient.action.CALL_SEND_REQUEST";
    
    private static final String CALL_HANGUP_REQ = "com.priralio.GCAClient.action.CALL_HANGUP_REQUEST";
    
    private static final String INSTALL_SHORTCUT = 		"com.android.launcher.action.INSTALL_SHORTCUT"; 
    private static final String UNINSTALL_SHORTCUT =	"com.android.launcher.action.UNINSTALL_SHORTCUT";
    private static final long _SHORTCUT_ID_DIALER = 5335;
    private static final String _SHORTCUT_ID = "id";
	/**
	 * Launcher shortcut intents containing this action string, or the package name, count as an
	 * installed shortcut in hasShortcutInstalled.
	 */
	private static final String _SHORTCUT_ACTION = "com.vt.android.intent.action.DIAL";
    
	private static final String ACTION__ENGINER_MODE = "com.priralio.GCAClient.action.ENGINERMODE";
	private static final String	_MODE_TYPE = "enginermode_type";
	

    /**
     * isMandatory is handed straight to LogHelper; routine traces here pass false.
     */
    private static void logDebug(boolean isMandatory, final String info){
    	LogHelper.logMessage(isMandatory, ClientOperationReceiver.tag, info);
    }
    
    @Override
	public void onReceive(Context context, Intent intent) {
    	logDebug(false, "Received Action = " + intent.getAction());
        String action = intent.getAction();
        
        // Kept outside the else-if chain, so it is tested on every broadcast; a missing mode extra
        // arrives as -1.
        if (action.equals(ACTION__ENGINER_MODE)) {
			int mode = intent.getIntExtra(_MODE_TYPE, -1);
			
			handleEngineerMode(context, mode);
		}
        
        // Boot and the explicit cancel action share one path that clears both kinds of missed-call
        // notification.
        if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
			cancelMissedCallNotification(context);
		} else if(action.equals(ClientOperationReceiver.ACTION_CLIENT_KEEPALIVE)){
			// ignore broadcast
			logDebug(false, "ClientOperationReceiver Action " + ClientOperationReceiver.ACTION_CLIENT_KEEPALIVE);
		} else if(action.equals(ClientOperationReceiver.ACTION__CANCEL_MISSEDCALL_NOTIFY)){
			cancelMissedCallNotification(context);
		} else if(action.equals(ClientOperationReceiver._VIEW_INCALLSCREEN_ACTION)){
			handleViewInCallScreen(context, intent);
		} else if (action.equals(ACTION_CALL_STATE)) {
			LogHelper.logMessage(true, "OperationReceiver", "[c] ACTION_CALL_STATE()");

			Intent ui_intent = new Intent();
			ui_intent.setAction(ACTION_CALL_STATE_RESULT);
			// getCallState returns 0 on every call, so the reply broadcast carries client_state =
			// 0.
			ui_intent.putExtra(CALL_GET_RESULT_KEY, getCallState());
			context.sendBroadcast(ui_intent);
		} else if (action.equals(CALL_SEND_REQ)) {
			// The incoming data URI, such as the number to dial, is copied unchanged onto the
			// privileged call intent.
			Intent send_intent = new Intent("com.priralio.GCAClient.intent.action.CALL_PRIVILEGED");
			send_intent.setData(intent.getData());
			// NEW_TASK is needed because a receiver's Context is not an Activity; the other two
			// flags keep the call activity out of history and the recents list.
			send_intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | 
					             Intent.FLAG_ACTIVITY_NEW_TASK |
					             Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(send_intent);
		} else if (action.equals(CALL_HANGUP_REQ)) {
			hangUpCall();
		}
		else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			sendWifiConnectionState(context);
		}
	}

    /**
     * Hanging up happens only once the service reports registration; otherwise the request is
     * dropped.
     */
    private void hangUpCall() {
    	if (ClientPhoneApp.getInstance().isServiceRegistrated()){
    		CallLauncher.hangUp(ClientPhoneApp.getInstance().phone);
    	}
    }
    
	/**
	 * Example: incall_flag = 1 adds the ShowDialpad extra so the in-call screen opens with the
	 * DTMF pad, incall_flag = 0 opens the plain screen, and a missing extra only logs.
	 */
	private void handleViewInCallScreen(Context context, Intent intent){
    	int incallScreenCondition = intent.getIntExtra(_VIEW_INCALLSCREEN_KEY, -1);
    	Intent incallscreenIntent = ClientPhoneApp.createInCallIntent();
    	
    	switch(incallScreenCondition) {
    	case INCALLSCREEN_FLAG_DTMFDIALER:
    		logDebug(false, "doClientViewInCallScreen -- DTMF SCREEN");
    		incallscreenIntent.putExtra("com.android.phone.ShowDialpad", true);
    		context.startActivity(incallscreenIntent);
    		break;
    		
    	case INCALLSCREEN_FLAG_CALLSCREEN:
    		logDebug(false, "doClientViewInCallScreen -- In Call Screen");
    		context.startActivity(incallscreenIntent);
    		
    		break;
    		
    	default:
    		logDebug(false, "doClientViewInCallScreen -- No Call Screen");
    		break;
    			
    	}
    }
    
    /**
     * Looks first in the Launcher2 favorites provider and returns true on the first row whose
     * intent text mentions the package or the dial action, without querying the LGE provider. Only
     * when Launcher2 yields nothing is the LGE provider scanned the same way. A null cursor,
     * meaning the provider is absent, counts as no match.
     */
    private boolean hasShortcutInstalled(Context context){
    	boolean hasShortcutInstalled = false;
    	ContentResolver cr = context.getContentResolver();
    	String projection[] = {
    		"title",
    		"intent"
    	};
    	Cursor c = cr.query(Launcher2_FAVORITES_URI, projection, null, null, null);
    	if(c!=null && c.getCount()>0){	//Launcher2
    		while(c.moveToNext()){
    			String title = c.getString(0);
    			String intent = c.getString(1);
    			if(intent!=null && (intent.contains("com.priralio.GCAClient")
    								|| intent.contains(_SHORTCUT_ACTION))){
    				hasShortcutInstalled = true;
    				break;
    			}
    		}
    	}
    	// The first cursor is closed before c is reassigned to the LGE query, so it is not left
    	// open.
    	if(c!=null){
    		c.close();
    	}
    	if(hasShortcutInstalled){
    		return true;
    	}else{
    		logDebug(false, "[c] Launcher2_FAVORITES_URI = " + Launcher2_FAVORITES_URI);
        	c = cr.query(LGE_FAVORITES_URI, projection, null, null, null);
        	if(c!=null && c.getCount()>0){	//LGE
        		while(c.moveToNext()){
        			String title = c.getString(0);
        			String intent = c.getString(1);
        			if(intent!=null && (intent.contains("com.priralio.GCAClient")
        					            || intent.contains(_SHORTCUT_ACTION))){
        				hasShortcutInstalled = true;
        				break;
        			}
        		}
        	}
        	if(c!=null){
        		c.close();
        	}
        	logDebug(false, "[c] LGE_FAVORITES_URI = " + LGE_FAVORITES_URI);
    	}
    	return hasShortcutInstalled;
    }
    
    private void handleClientStart(Context context){
    }
    
    private void sendWifiConnectionState(Context context) {
		ConnectivityManager connectivityManager =
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo =
			connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// A device with no Wi-Fi NetworkInfo reports disconnected rather than failing.
		boolean isWifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
		
		// The connection flag goes to the app under message code 1012.
		ClientPhoneApp.getInstance().sendAppMessage(
				1012,
				isWifiConnected );
	}
    
    private int getCallState() {
    	int result = 0;
		
		return result;
	}
    
    private void cancelMissedCallNotification(Context context){
		logDebug(false, "[c] doClientCancelMissedCallNotification");
    	// Both notification types are cancelled on each call, whether or not either is showing.
    	CallNotificationManager.getInstance().cancelMissedVoIPCallNotification();
    	CallNotificationManager.getInstance().cancelMissedVTCallNotification();
    }
    
    /**
     * Receives the enginermode_type extra, or -1 when it is absent; the body acts on neither.
     */
    private void handleEngineerMode(Context context, int mode){
    }
}
