/*
 * Checks whether a host answers a ping over either the Wi-Fi or the mobile interface and reports
 * the outcome through a listener. startPingCheck creates a fresh PingCheckHandler for each call.
 * Its start method validates the arguments, pings on a background thread and hands the result back
 * through an Android Handler to the thread that called start.
 */
package com.britedor.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.britedor.isp.NableLog;
import com.fensatra.zeus.util.ZNetworkUtil;

import java.net.NetworkInterface;

public class ISPPingChecker {
	/**
	 * Any non-negative value other than NETWORK_WIFI selects the mobile interface.
	 */
	public static final int NETWORK_MOBILE = 0;
	public static final int NETWORK_WIFI = 1;
	private static ISPPingChecker _this = null;
	private final static String LOG_TAG = "NsISPPingChecker";	
	
	public static ISPPingChecker getSingleton() {
		if (_this == null) {
			_this = new ISPPingChecker();
		}
		
		return _this;
	}
	
	private ISPPingChecker() {
		
	}
	
	/**
	 * Holds one check's arguments, so parallel checks do not share state.
	 */
	private class PingCheckHandler {
		private Context m_context;
		private String m_host;
		private int m_network;
		private IISPPingResultListener m_listener;
		
		/**
		 * Returns false and starts nothing for a null context, an empty host, a negative network
		 * or a null listener; otherwise it returns true, though the listener hears nothing if no
		 * matching interface is found.
		 */
		public boolean start (Context context, String host, int network, IISPPingResultListener listener) {
			boolean isSuccess = false;
			
			if (context == null) {
				NableLog.e(LOG_TAG, "[ISPPingChecker] context is null!");
			}
			else if (host == null || host.length() == 0) {
				NableLog.e(LOG_TAG, "[ISPPingChecker] host is null!");
			}
			else if (network < 0) {
				NableLog.e(LOG_TAG, "[ISPPingChecker] interfaceName is null!");
			}
			else if (listener == null) {
				NableLog.e(LOG_TAG, "[ISPPingChecker] listener is null!");
			}
			else {
				isSuccess = true;
				m_context = context;
				m_host = host;
				m_network = network;
				m_listener = listener;
				
				// A Handler built without a Looper binds to the calling thread's looper, so start
				// must run on a thread that has one, and the listener callbacks arrive on that
				// thread.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						boolean isSuccess = (Boolean)msg.obj;
						if (m_listener != null) {
							if (isSuccess) {
								m_listener.onPingSuccess(m_host, m_network);
							}
							else {
								m_listener.onPingFailed(m_host, m_network);
							}
						}
					}
				};

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						String ifName = null;
						if (m_network == ISPPingChecker.NETWORK_WIFI) {
							NetworkInterface ni = ZNetworkUtil.getWifiNetworkInterface(m_context);
							if (ni != null)
								ifName = ni.getName();
						}
						else {
							NetworkInterface ni = ZNetworkUtil.get3GNetworkInterface(m_context);
							if (ni != null)
								ifName = ni.getName();
						}

						if (ifName != null) {
							// Three attempts are made; only a return value of 1 counts as success,
							// and every other value is reported as failure.
							int res = ZNetworkUtil.pingHostname(m_host, ifName, 3);
							Message message = handler.obtainMessage();
							message.obj = new Boolean((res == 1));
							handler.sendMessage(message);
						}
					}
				});
				thread.start();
			}
			
			return isSuccess;
		}
	}
	
	public boolean startPingCheck (final Context context, final String host, final int network, final IISPPingResultListener listener) {
		PingCheckHandler handler = new PingCheckHandler();
		return handler.start(context, host, network, listener);
	}
	
	public interface IISPPingResultListener {
		public void onPingSuccess(String host, int network);
		public void onPingFailed(String host, int network);
	}
}
