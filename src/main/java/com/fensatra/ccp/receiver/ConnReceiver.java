/*
 * Turns network broadcasts into listener callbacks. onReceive accepts only the connectivity-change
 * and Wi-Fi state-change actions and takes the NetworkInfo carried in the intent. It logs that
 * info, then builds a ConnectionInfo for every network the ConnectivityManager reports and passes
 * the whole list to each registered IConnReceiverListener. Listeners are held per instance, and
 * getSingleton hands out one shared instance to register them on.
 */
package com.fensatra.ccp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fensatra.zeus.listener.IConnReceiverListener;
import com.fensatra.zeus.util.ZImsLog;
import com.fensatra.zeus.util.ZNetworkUtil;

import java.util.Vector;

public class ConnReceiver extends BroadcastReceiver {

	static final String TAG = "ConnReceiver";
	
	/**
	 * Shared instance, created lazily by getSingleton.
	 */
	private static ConnReceiver _this = null;
	/**
	 * Vector, so add, remove and contains are synchronized; the contains checks below keep each
	 * listener in the list only once.
	 */
	private Vector<IConnReceiverListener> _listeners = new Vector<IConnReceiverListener>();

	// class for saving the network information into CCP
	public class ConnectionInfo {
		public NetworkInfo netInfo;
		public boolean isWifi;
		public boolean isConnected;
		public boolean isRoaming;
		/**
		 * Stays empty unless the network is connected.
		 */
		public String ip="";
	}

	/**
	 * Builds one entry per network from getAllNetworkInfo, in that order, whichever network
	 * triggered the broadcast. An IP is looked up only for connected networks: the Wi-Fi address
	 * for Wi-Fi, and the mobile address for any other type.
	 */
	private Vector<ConnectionInfo> createConnectionInfos(Context context, ConnectivityManager connectionManager, NetworkInfo activeNetworkInfo)
	{
		Vector<ConnectionInfo> result_infos = new Vector<ConnectionInfo>();

		for (NetworkInfo ni : connectionManager.getAllNetworkInfo())
		{
			ConnectionInfo conn_info = new ConnectionInfo();
			conn_info.netInfo = ni;
			conn_info.isWifi = ni.getType() == ConnectivityManager.TYPE_WIFI;
			conn_info.isConnected = ni.isConnected();
			conn_info.isRoaming = ni.isRoaming();
			if(conn_info.isConnected){
				if(conn_info.isWifi){
					conn_info.ip = ZNetworkUtil.getWifiIp(context);
				}else{
					conn_info.ip = ZNetworkUtil.get3GIpAddress(context);
				}
			}
			result_infos.add(conn_info);
		}
		
		return result_infos;
	}

	/**
	 * Logging only: returns early when no NetworkInfo is given, otherwise logs roaming, the info
	 * itself and one line per known network.
	 */
	private void PrintDebugMessage(ConnectivityManager connectionManager, NetworkInfo activeNetworkInfo)
	{
		if (activeNetworkInfo == null)
		{
			ZImsLog.Log("ConnReceiver NetworkInfo is null!");
			return;
		}
		if (activeNetworkInfo.isRoaming())
		{
			ZImsLog.Log("ConnReceiver network is roaming");
		}
		ZImsLog.Log("ConnReceiver onReceive(): mNetworkInfo=" + activeNetworkInfo);

		for (NetworkInfo ni : connectionManager.getAllNetworkInfo())
		{
			ZImsLog.Log(
					"ConnReceiver Type:" + ni.getType() + ", "
							+ "typeName: " + "+ " + ni.getTypeName() + ", "
							+ "SubType:" + ni.getSubtype() + ", "
							+ "subTypeName: " + ni.getSubtypeName() + ", "
							+ "connected:" + ni.isConnected() + ", "
							+ "detailState:" + ni.getDetailedState());
		}
	}

	/**
	 * synchronized so concurrent first calls still create a single instance.
	 */
	static synchronized public ConnReceiver getSingleton()
	{
		if (_this==null) {	
			_this = new ConnReceiver();
		}
		return _this;
	}
	
	// Register the IConnReceiverListener
	public void addConnReceiverListener(IConnReceiverListener l)
	{
		// Adding an already registered listener does nothing, so each listener is notified once
		// per broadcast.
		if (!_listeners.contains(l))
		{
			_listeners.add(l);
		}
	}
	
	// Unregister the IConnReceiverListener
	public void delConnReceiverListener(IConnReceiverListener l)
	{
		if (_listeners.contains(l))
		{
			_listeners.remove(l);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String mAction = intent.getAction();
		ZImsLog.Log("ConnReceiver onReceive mAction: " + mAction);

		ConnectivityManager mETraceCM = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo;

		try {
			// get the network info carried by the broadcast
			if( mAction.equals( ConnectivityManager.CONNECTIVITY_ACTION )){
				mNetworkInfo = (NetworkInfo) intent.getParcelableExtra( ConnectivityManager.EXTRA_NETWORK_INFO );
			}else if( mAction.equals( "android.net.wifi.STATE_CHANGE" )){
				mNetworkInfo = (NetworkInfo)intent.getParcelableExtra( ConnectivityManager.EXTRA_NETWORK_INFO );
			}else{
				ZImsLog.Log("ConnReceiver onReceive action is not match, action: " + mAction);
				return;	
			}
		} catch( Exception e ){
			ZImsLog.Log("ConnReceiver onReceive Exception : " + e);
			return;
		}

		// A broadcast without NetworkInfo is dropped before any listener is called.
		if (mNetworkInfo == null) {
			ZImsLog.Log("ConnReceiver onReceive netInfo is null ");
			return;
		}
		ZImsLog.Log("ConnReceiver NetInfo ======================= : onReceive : ConnectivityControl");
		ZImsLog.Log("ConnReceiver Type  : " + mNetworkInfo.getType());
		ZImsLog.Log("ConnReceiver Conn  : " + mNetworkInfo.isConnected());
		ZImsLog.Log("ConnReceiver Reason: " + mNetworkInfo.getReason());
		ZImsLog.Log("ConnReceiver=============================== : onReceive : ConnectivityControl");

		// detail debug
		ZImsLog.Log("ConnReceiver NetInfo Detail ================ : onReceive : ConnectivityControl");
		ZImsLog.Log("ConnReceiver getType          : " + mNetworkInfo.getType());
		ZImsLog.Log("ConnReceiver getTypeName      : " + mNetworkInfo.getTypeName());
		ZImsLog.Log("ConnReceiver isConnected      : " + mNetworkInfo.isConnected());
		ZImsLog.Log("ConnReceiver getSubtype       : " + mNetworkInfo.getSubtype());
		ZImsLog.Log("ConnReceiver getSubtypeName   : " + mNetworkInfo.getSubtypeName());
		ZImsLog.Log("ConnReceiver getExtraInfo     : " + mNetworkInfo.getExtraInfo());
		ZImsLog.Log("ConnReceiver getReason        : " + mNetworkInfo.getReason());
		ZImsLog.Log("ConnReceiver getDetailedState : " + mNetworkInfo.getDetailedState());
		ZImsLog.Log("ConnReceiver toString         : " + mNetworkInfo.toString());
		ZImsLog.Log("ConnReceiver=============================== : onReceive : ConnectivityControl");
		// Passes the NetworkInfo from the intent, not one queried from the manager, so the roaming
		// line describes the network in the broadcast.
		PrintDebugMessage(mETraceCM, mNetworkInfo);

		// create the connection info and store its information
		Vector<ConnectionInfo> conn_infos = createConnectionInfos(context, mETraceCM, mNetworkInfo);

		// notify to all of IConnReceiverListeners
		for (IConnReceiverListener l : _listeners)
		{
			l.onNetworkStateChanged(conn_infos);
		}
	}
}
