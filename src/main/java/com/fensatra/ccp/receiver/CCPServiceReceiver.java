/*
 * Broadcast receiver that only logs the action of each intent it receives; it keeps no state and
 * does nothing else for any action.
 */
package com.fensatra.ccp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fensatra.zeus.util.ZImsLog;

public class CCPServiceReceiver extends BroadcastReceiver {

	static final String TAG = "CCPServiceReceiver";

	static final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		ZImsLog.Log("CCPServiceReceiver onReceive mAction: " + intent.getAction());
	}
}
