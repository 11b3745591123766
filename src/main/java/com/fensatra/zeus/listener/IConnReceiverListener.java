/*
 * Callback for receiving the current list of connection entries whenever network state changes.
 */
package com.fensatra.zeus.listener;

import com.fensatra.ccp.receiver.ConnReceiver;

import java.util.Vector;

public interface IConnReceiverListener
{
	void onNetworkStateChanged(Vector<ConnReceiver.ConnectionInfo> connInfos);
}
