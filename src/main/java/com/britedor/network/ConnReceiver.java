/*
 * Tracks the device's local IP address and tells registered listeners when it appears, changes or
 * disappears. Connectivity broadcasts reach onReceive, which recomputes the address through
 * getLocalIp and passes it to processOnConnectionEvent. That method compares it with the last
 * reported address and, when it differs, posts the result to every listener on the main thread.
 * getLocalIp also records IMS or MMS network addresses in a shared list. setMobileNetworkFirst
 * switches the lookup order and requests a cellular network whose availability triggers the same
 * processing.
 */
package com.britedor.network;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.britedor.isp.NableLog;
import com.fensatra.zeus.util.ZNetworkUtil;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Vector;

/**
 * _this, _prevLocalIpAddress and _imsPdnLocalIpList are static and so shared by all instances,
 * while the listener list, the callback and the mobile-first flag belong to each instance.
 */
public class ConnReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "NsConnReceiver";

	/**
	 * Callbacks run on the main thread; localIp is null exactly when isConnected is false, and it
	 * may hold several addresses joined by ", " when they come from link properties.
	 */
	public interface IConnReceiverListener {
		public void onNetworkStateChanged(boolean isConnected, String localIp);
	}

	/**
	 * Created lazily by the first supported setMobileNetworkFirst call and reused afterwards, so
	 * the same callback object is both requested and unregistered.
	 */
	ConnectivityManager.NetworkCallback networkCallback;

	private Vector<IConnReceiverListener> _listeners = new Vector<ConnReceiver.IConnReceiverListener>();
	private static ConnReceiver _this = null;
	/**
	 * Last address reported as connected; processOnConnectionEvent uses it to suppress repeats and
	 * resets it to null on disconnect.
	 */
	private static String _prevLocalIpAddress;
	/**
	 * Grows as getLocalIp finds connected IMS or MMS networks; an entry is added only if absent,
	 * and nothing in this class removes entries.
	 */
	private static Vector<String> _imsPdnLocalIpList = new Vector<String>();
	/**
	 * When true, getLocalIp tries non-Wi-Fi networks before Wi-Fi; it changes only through
	 * setMobileNetworkFirst on API 21 and above.
	 */
	private boolean _isMobileNetworkFirst = false;

	private void fireOnNetworkStateChanged(final boolean isConnected, final String localIp) {
		// Posting to the main looper makes delivery asynchronous and puts it on the UI thread,
		// whichever thread detected the change.
		Handler mainLooperHandler = new Handler(Looper.getMainLooper());
		mainLooperHandler.post(new Runnable() {
			@Override
			public void run() {
				logV("Fire onNetworkStateChanged, isConnected: " + isConnected + ", localIp: " + localIp);
				// Iterating a copy lets a listener add or remove listeners during its callback
				// without disturbing this loop.
				for (IConnReceiverListener listener : new Vector<IConnReceiverListener>(_listeners)) {
					listener.onNetworkStateChanged(isConnected, localIp);
				}
			}
		});
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ConnReceiver getSingleton() {
		if (_this == null) {
			_this = new ConnReceiver();
		}

		return _this;
	}

	/**
	 * A listener already present is ignored, so each listener is notified once per change.
	 */
	public void addConnReceiverListener(IConnReceiverListener listener) {
		if (!_listeners.contains(listener)) {
			logV("addConnReceiverListener listener count: " + _listeners.size());
			_listeners.add(listener);
		}
	}

	public void removeConnReceiverListener(IConnReceiverListener listener) {
		if (_listeners.contains(listener)) {
			_listeners.remove(listener);
			logV("removeConnReceiverListener listener count: " + _listeners.size());
		}
	}

	public void clearConnReceiverListener() {
		logV("clearConnReceiverListener");
		_listeners.clear();
	}

	/**
	 * Returns the address string of the first connected network that is neither Wi-Fi nor IMS/MMS
	 * and has a non-empty address, or null if there is none. From API 23 it walks Network handles
	 * and formats their link properties; below that it walks NetworkInfo entries and asks
	 * ZNetworkUtil by type.
	 */
	@SuppressLint("NewApi")
	private synchronized String getMobileNetworkLocalIp (Context context) {
		logV("getMobileNetworkLocalIp");
		String ip = null;
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network activeNetwork = null;
			Network[] networks = conMgr.getAllNetworks();
			for (Network each : networks) {
				NetworkInfo networkInfo = conMgr.getNetworkInfo(each);
				if (networkInfo == null) {
					continue;
				}
				logV("getMobileNetworkLocalIp Type:" + networkInfo.getType() + ", typeName: + " + networkInfo.getTypeName() + ", SubType:"
						+ networkInfo.getSubtype() + ", subTypeName: " + networkInfo.getSubtypeName() + ", connected:" + networkInfo.isConnected()
						+ ", detailState:" + networkInfo.getDetailedState());

				// A network is skipped as Wi-Fi if either its type constant or its type name says
				// so.
				if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
						&& !networkInfo.getTypeName().toLowerCase().contains("wifi")
						&& !isImsOrMms(networkInfo)) {
					logV("getMobileNetworkLocalIp1 " + networkInfo + ", " + networkInfo.getType());
					if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
						activeNetwork = each;
						LinkProperties prop = conMgr.getLinkProperties(activeNetwork);
						ip = formatIpAddresses(prop);
						logV("getMobileNetworkLocalIp ip " + ip);
						// A connected network without link addresses yields null here, so the loop
						// moves on to the next candidate.
						if (ip != null && ip.length() > 0) {
							return ip;
						}
					}
				}
			}
		} else {
			NetworkInfo[] allNetworkInfo = conMgr.getAllNetworkInfo();
			for (NetworkInfo each : allNetworkInfo) {
				if (each.getType() != ConnectivityManager.TYPE_WIFI && !isImsOrMms(each)) {
					// check mobile network
					logV("getMobileNetworkLocalIp " + each + ", " + each.getType());
					if (each.isConnected()) {
						ip = ZNetworkUtil.get3GIpAddressUsingLinkPropertiesByType(context, each.getType());
						if (ip != null && ip.length() > 0) {
							return ip;
						}
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Returns the ZNetworkUtil Wi-Fi address only while the Wi-Fi NetworkInfo reports connected;
	 * an empty string becomes null.
	 */
	private synchronized String getWifiLocalIp (Context context) {
		logV("getWifiLocalIp");
		String ip = null;
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			if (networkInfo.isConnected()) {
				ip = ZNetworkUtil.getWifiIp(context);
				if (ip != null && ip.length() > 0) {
					return ip;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the preferred kind's address and falls back to the other kind when the first gives
	 * null; with the flag false and Wi-Fi down, for example, the mobile address is returned.
	 */
	public String getLocalIp (Context context) {
		String ip = null;

		// Runs first so the IMS/MMS list is refreshed on every lookup, including each connectivity
		// event.
		saveImsPdnLocalIp(context);

		if (_isMobileNetworkFirst) {
			ip = getMobileNetworkLocalIp(context);
			if (ip == null) {
				ip = getWifiLocalIp(context);
			}
		} else {
			ip = getWifiLocalIp(context);
			if (ip == null) {
				ip = getMobileNetworkLocalIp(context);
			}
		}

		logV("getLocalIp ret: " + ip);
		return ip;
	}

	/**
	 * Returns the shared Vector itself, not a copy, so callers see later additions.
	 */
	public Vector<String> getImsPdnLocalIpList() {
		return _imsPdnLocalIpList;
	}

	private boolean isImsOrMms(NetworkInfo info) {
		// type 11 is the hidden mobile IMS network type
		return info.getTypeName().contains("ims")
				|| info.getType() == 11
				|| (info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().contains("ims"))
				|| info.getTypeName().contains("mms")
				|| info.getType() == ConnectivityManager.TYPE_MOBILE_MMS;
	}

	/**
	 * Logging only: it reads connectivity state but changes nothing.
	 */
	private void PrintDebugMessage(ConnectivityManager conMgr, NetworkInfo networkInfo)
	{
		if (networkInfo == null) {
			logV("NetworkInfo is null!");
		} else {
			if (networkInfo.isRoaming()) {
				logV("network is roaming");
			}

			logV("onReceive(): mNetworkInfo=" + networkInfo);

			NetworkInfo[] infos = conMgr.getAllNetworkInfo();
			for(NetworkInfo eachInfo : infos) {
				logV("Type:" + eachInfo.getType() + ", typeName: + " +eachInfo.getTypeName() + ", SubType:"
						+ eachInfo.getSubtype() + ", subTypeName: " + eachInfo.getSubtypeName() + ", connected:" + eachInfo.isConnected()
						+ ", detailState:" + eachInfo.getDetailedState());
			}
		}
	}

	/**
	 * Joins every link address of the properties with ", ", so a link with two addresses gives
	 * "first, second"; missing properties or an empty address list give null.
	 */
	@SuppressLint("NewApi")
	private synchronized String formatIpAddresses(LinkProperties prop) {
		StringBuffer buffer = null;
		if (prop == null)
			return null;
		Iterator<LinkAddress> iter = prop.getLinkAddresses().iterator();
		if (iter.hasNext()) {
			buffer = new StringBuffer();
			// A separator is appended only when another address follows, so the result has no
			// trailing comma.
			for (;;) {
				InetAddress addr = iter.next().getAddress();
				buffer.append(addr.getHostAddress());
				if (iter.hasNext())
					buffer.append(", ");
				else
					break;
			}
		}
		return (buffer == null) ? null : buffer.toString();
	}
	
	/**
	 * Example: lookups of A, A again, no address, then A notify true/A, nothing, false/null, then
	 * true/A again, because a null lookup clears the remembered address.
	 */
	private synchronized void processOnConnectionEvent (Context context) {
		logV("processOnConnectionEvent isMobileNetworkFirst: " + _isMobileNetworkFirst);
		String localIp = getLocalIp(context);
		
		if (localIp == null) {
			_prevLocalIpAddress = null;
			fireOnNetworkStateChanged(false, null);
		}
		else {
			if (_prevLocalIpAddress != null &&
					_prevLocalIpAddress.length() > 0 &&
					_prevLocalIpAddress.equals(localIp)) {
				logV("Local IP has NOT changed. ignored");
			}
			else {
				_prevLocalIpAddress = localIp;

				fireOnNetworkStateChanged(true, localIp);
			}
		}
	}
	 
	/**
	 * The NetworkInfo extra serves only the debug log, since the address is always recomputed from
	 * ConnectivityManager. Any other action returns before listeners are notified.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		logV("onReceive(intent.getAction() = " + intent.getAction() + ")");
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = null;
		
		if ( intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) ) {
			mNetworkInfo = (NetworkInfo) intent
			.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		}
		else if ( intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ) {
			mNetworkInfo = (NetworkInfo) intent
			.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		}
		else {
			logV("action is not match, action:" + intent.getAction());
			return;
		}
		
		PrintDebugMessage(conMgr, mNetworkInfo);
		processOnConnectionEvent(context);
	}	

	/**
	 * Collects the addresses of connected IMS or MMS networks into the shared list, using the same
	 * API 23 split as the mobile lookup.
	 */
	@SuppressLint("NewApi")
	private void saveImsPdnLocalIp(Context context) {
		logV("saveImsPdnLocalIp");
		ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network[] networks = cm.getAllNetworks();
			for (Network each : networks) {
				NetworkInfo networkInfo = cm.getNetworkInfo(each);
				if (networkInfo == null) {
					continue;
				}
				if (isImsOrMms(networkInfo)) {
					logV("saveImsPdnLocalIp, each: " + networkInfo + ", type: " + networkInfo.getType());
					if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
						LinkProperties prop = cm.getLinkProperties(each);
						String imsPdnLocalIp = formatIpAddresses(prop);
						// The contains check keeps each address string, a null result included, in
						// the list at most once.
						if (!_imsPdnLocalIpList.contains(imsPdnLocalIp)) {
							_imsPdnLocalIpList.add(imsPdnLocalIp);
							logV("saveImsPdnLocalIp, size: " + _imsPdnLocalIpList.size() + ", _imsPdnLocalIpList: " + _imsPdnLocalIpList.toString());
						}
					}
				}
			}
		} else {
			NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
			for (NetworkInfo each : allNetworkInfo) {
				if (isImsOrMms(each)) {
					logV("saveImsPdnLocalIp, each: " + each + ", type: " + each.getType());
					if (each.isConnected()) {
						String imsPdnLocalIp = ZNetworkUtil.get3GIpAddressUsingLinkPropertiesByType(context, each.getType());
						if (!_imsPdnLocalIpList.contains(imsPdnLocalIp)) {
							_imsPdnLocalIpList.add(imsPdnLocalIp);
							logV("saveImsPdnLocalIp, size: " + _imsPdnLocalIpList.size() + ", _imsPdnLocalIpList: " + _imsPdnLocalIpList.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false and changes nothing below API 21. Otherwise it records the preference and, on
	 * a false-to-true change, requests a cellular internet network. On false it unregisters the
	 * callback and clears the process binding, so traffic follows the system default again.
	 */
	@SuppressLint("NewApi")
	public boolean setMobileNetworkFirst(final Context context, boolean set) {
		boolean isSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		if (isSupport) {
			logV("setMobileNetworkFirst " + set);
			final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The old value decides whether a new network request is needed.
			boolean wasMobileNetworkFirst = _isMobileNetworkFirst;
			_isMobileNetworkFirst = set;

			if (networkCallback == null) {
				networkCallback = new ConnectivityManager.NetworkCallback() {
					@Override
					public void onAvailable(Network network) {
						logV("requestNetwork onAvailable " + network);
						// Only the API 23 path reruns processOnConnectionEvent, so listeners hear
						// of the cellular network at once there; on API 21 and 22 the process
						// default changes without a notification.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							conMgr.bindProcessToNetwork(network);
							processOnConnectionEvent(context);
						} else {
							ConnectivityManager.setProcessDefaultNetwork(network);
						}
					}

					@Override
					public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
						logV("requestNetwork onCapabilitiesChanged " + network + ", " + networkCapabilities);
					}

					@Override
					public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
						logV("requestNetwork onLinkPropertiesChanged " + network + ", " + linkProperties);
					}

					@Override
					public void onLosing(Network network, int maxMsToLive) {
						logV("requestNetwork onLosing " + network + ", " + maxMsToLive);
					}

					@Override
					public void onLost(Network network) {
						logV("requestNetwork onLost " + network);
					}
				};
			}

			// A second true call without a false one in between keeps the request already made:
			// requestNetwork throws for a callback that is already registered.
			if (set && !wasMobileNetworkFirst) {
				NetworkRequest.Builder request = new NetworkRequest.Builder();
				request.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
				request.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
				conMgr.requestNetwork(request.build(), networkCallback);
			} else if (!set) {
				// A false call with no registered callback makes unregisterNetworkCallback throw
				// IllegalArgumentException, which is caught and ignored; the binding reset after
				// it is then skipped as well.
				try {
					conMgr.unregisterNetworkCallback(networkCallback);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						conMgr.bindProcessToNetwork(null);
					} else {
						ConnectivityManager.setProcessDefaultNetwork(null);
					}
				} catch (IllegalArgumentException e) {
				}
			}
		} else {
			logV("setMobileNetworkFirst requires API level 21. current: " + Build.VERSION.SDK_INT);
		}

		return isSupport;
	}
	
	protected void logV(String msg) {
		NableLog.d(LOG_TAG, msg);
	}
}
