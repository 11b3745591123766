/*
 * Base Android service for subclasses to extend: it supplies helpers that register broadcast
 * receivers by action and optional data scheme, logs lifecycle events and the package version, and
 * leaves binding to subclasses. RegReceivers and UnregReceivers are empty hooks. onDestroy calls
 * UnregReceivers, so a subclass that registers receivers should override that hook to undo them.
 */
package com.britedor.isp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

public class ISPBase extends Service {
	private static final String LOG_TAG = "NsISPBase";
	private static int _cnt = 0;
	
	protected void RegReceiver(BroadcastReceiver receiver, String intent) {
		IntentFilter filter = new IntentFilter();
 		filter.addAction(intent);
 		registerReceiver(receiver, filter);
	}
	
	protected void RegReceiver(BroadcastReceiver receiver, String[] intentAction,
			 String dataScheme) {
 		IntentFilter filter = new IntentFilter();
 		for(int i=0;i<intentAction.length;i++)
 			filter.addAction(intentAction[i]);
 		// An empty scheme adds no data scheme, so the filter matches by action alone; a null
 		// scheme throws NullPointerException here.
 		if(dataScheme.length()>0){
 			filter.addDataScheme(dataScheme);
 		}
 		registerReceiver(receiver, filter);
	}
 	//define each app
 	protected void RegReceivers(){}
 	protected void UnregReceivers(){}
 	
	protected void printVersion() {
		try {
			PackageInfo  piInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			NableLog.i(LOG_TAG, "VersionCode: "+piInfo.versionCode+", VersionName: "+piInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		//default api MUST be overrided
		NableLog.e(LOG_TAG, "ISPBase onBind. ERROR. This api MUST be overrided");
		// A null binder means clients cannot bind, so a subclass must override this to return its
		// interface.
		return null;
	}
	
	@Override
	public void onRebind(Intent intent) {
		NableLog.i(LOG_TAG, "ISPBase > onRebind:"+intent);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		NableLog.i(LOG_TAG, "ISPBase > onUnbind:"+intent);
		// Returning false tells Android not to call onRebind when clients bind again later.
		return false;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NableLog.d(LOG_TAG, String.format("onStartCommand() intent:%s, flags:%d, startId:%d", (intent==null?"null":intent.toString()), flags, startId));
		// START_STICKY asks the system to recreate the service after it is killed, and such a
		// restart may pass a null intent, which the log line above handles.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		NableLog.i(LOG_TAG, "ISPBase onCreate. cnt: "+(_cnt++));
	}

	@Override
	public void onDestroy() {
		NableLog.e(LOG_TAG, "ISPBase onDestroy");
		UnregReceivers();
	}
	
}
