/*
 * Reacts to a received broadcast. When NativeLoader's static flag is set, it calls the singleton's
 * alramIntentHandler in this process; otherwise it re-broadcasts an intent whose action is the
 * package name.
 */
package com.britedor.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NativeWalkReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if( NativeLoader.useWalkReceiverInParentProc)
		{
			NativeLoader.getSingleton().alramIntentHandler();
		}
		// otherwise forward as a broadcast named after this package
		else
		{
			Intent send = new Intent( context.getPackageName() );
			context.sendBroadcast( send );
		}
	}
}
