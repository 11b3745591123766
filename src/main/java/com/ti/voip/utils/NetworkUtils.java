package com.ti.voip.utils;

import android.content.Context;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Local address lookups for the media engine.
 */
public class NetworkUtils {

	/**
	 * First IPv4 address that is not loopback, or "" if there is none.
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * The local address the system routes to dst:port from. A UDP connect only picks the route and
	 * sends nothing. type is the caller's network type and does not change the lookup.
	 */
	public static String getLocalIpFromRemoteHost(int type, String dst, int port) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.connect(new InetSocketAddress(dst, port));
			return socket.getLocalAddress().getHostAddress();
		} catch (Exception e) {
			return getLocalIpAddress(null);
		} finally {
			if (socket != null) socket.close();
		}
	}
}
