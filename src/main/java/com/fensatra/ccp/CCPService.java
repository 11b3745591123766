/*
 * Runs the background service that sets up the database and messenger singletons and connectivity
 * handling, then hands clients a messenger binder. onCreate builds the shared singletons and
 * registers one receiver for connectivity changes, and onDestroy unregisters that same receiver.
 * onBind picks one of three ZMessengerManager messengers from the bind intent's action. A start
 * request whose extra is set to true begins first provisioning through ZProvisioning. Outside
 * release mode, onCreate also installs a process-wide uncaught-exception reporter.
 */
package com.fensatra.ccp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.fensatra.ccp.common.CCPCommonVariable;
import com.fensatra.ccp.database.CCPDatabaseManager;
import com.fensatra.ccp.receiver.ConnReceiver;
import com.fensatra.zeus.ZMessengerManager;
import com.fensatra.zeus.ZProvisioning;
import com.fensatra.zeus.util.ZExceptionReport;
import com.fensatra.zeus.util.ZImsLog;

public class CCPService extends Service{

	static final String TAG = "CCPService";
	public Context mContext = null;

	/**
	 * Registers for exactly one action; onDestroy unregisters the same singleton, so the two calls
	 * must stay paired.
	 */
	private void RegConnReceiver(ConnReceiver receiver, String mAction) {
		IntentFilter receiverFilter = new IntentFilter();
		receiverFilter.addAction(mAction);
		registerReceiver(receiver, receiverFilter);
	}

	@Override
	public IBinder onBind(Intent mIntent) {
		String mAction = mIntent.getAction();
		ZImsLog.Log(TAG + " onBind mAction: " + mAction);
		// A bind intent without an action gets no binder at all.
		if (mAction == null) return null;
		IBinder mIBinder = null;
		
		// Each known action maps to one messenger of the shared manager; any other action falls
		// through and null is returned.
		if (mAction.equals("com.lgu.CCP_Provisioning"))
		{
			mIBinder = ZMessengerManager.getSingleton().getMainProvisioningMessenger().getBinder();
		}
		else if (mAction.equals("com.lgu.CCP_Register"))
		{
			mIBinder =  ZMessengerManager.getSingleton().getMainRegisterMessenger().getBinder();
		}
		else if (mAction.equals("com.lgu.CCP_VoIP"))
		{
			mIBinder =  ZMessengerManager.getSingleton().getMainVoipMessenger().getBinder();
		}
		
		return mIBinder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		ZImsLog.Log(TAG + " onCreate");
		// The application context, not the service, is what the singletons below and the
		// provisioning call in onStart receive.
		mContext = getApplicationContext();
		// The exception reporter becomes the default handler for every thread, but only when
		// RELEASE_MODE is false.
		if (!CCPCommonVariable.RELEASE_MODE)
		{
			ZExceptionReport exCatch = new ZExceptionReport();
			exCatch.Init(mContext);
			Thread.setDefaultUncaughtExceptionHandler(exCatch);
		}
		
		// Database 관리 Singleton Class 생성
		new CCPDatabaseManager(mContext);
		// 메신저 관리 Singleton Class 생성
		ZMessengerManager.getSingleton(mContext);
		// 네트워크 변경의 경우 처리하기 위한 ConnReceiver 등록
		RegConnReceiver(ConnReceiver.getSingleton(), "android.net.conn.CONNECTIVITY_CHANGE");
	}

	@Override
	public void onDestroy() {
		ZImsLog.Log(TAG + " oonDestroy");
		unregisterReceiver(ConnReceiver.getSingleton());
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null)
		{
			// The key is matched exactly and defaults to false, so only an intent carrying this
			// extra set to true starts provisioning.
			Boolean bootComplte = intent.getBooleanExtra("BooTComplete", false);
			if (bootComplte)
			{
				ZProvisioning.getSingleton(mContext).doProvisioning("firstProvision");
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation calls onStart above, so the boot check still runs for each start
		// request.
		return super.onStartCommand(intent, flags, startId);
	}
}
