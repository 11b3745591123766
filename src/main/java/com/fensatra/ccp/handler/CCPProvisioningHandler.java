/*
 * Handles messages for the engine's provisioning and diagnostics, choosing a branch from msg.what.
 * A start request stores the sender's reply messenger and its id, password, mac and package name
 * in config, then sends a provisioning request to the main provisioning messenger. A trace route
 * request runs a route diagnosis and only logs the result. A provisioning request starts
 * provisioning from the stored user data.
 */
package com.fensatra.ccp.handler;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.fensatra.ccp.common.CCPMessage;
import com.fensatra.zeus.ZMessengerManager;
import com.fensatra.zeus.ZProvisioning;
import com.fensatra.zeus.other.ZRouteTrace;
import com.fensatra.zeus.util.ZConfigService;
import com.fensatra.zeus.util.ZImsLog;

public class CCPProvisioningHandler extends Handler {
	static final String TAG = "CCPProvisioningHandler";
	Context mContext;
	
	public CCPProvisioningHandler(Context context) {
		mContext = context;
		ZImsLog.Log(TAG + " " + "CCPProvisioningHandler context: " + context);
	}
	
	/**
	 * Runs handleMessage on the given thread's looper, so the thread must already be started; the
	 * one-argument constructor uses the calling thread's looper.
	 */
	public CCPProvisioningHandler(HandlerThread handlerThread, Context context) {
		super(handlerThread.getLooper());
		mContext = context;
		ZImsLog.Log(TAG + " " + "CCPProvisioningHandler context: " + context);
	}
	
	@Override
	public void handleMessage(Message msg) {
		ZImsLog.Log(TAG + " " + "handleMessage msg: " + msg);
		
		 // Read for every message but used only by callStartEngine.
		 String packageName = msg.getData().getString("packageName");
		switch(CCPMessage.ID(msg.what)) {
		case callStartEngine:
			/**
			 * id,password,mac address를 get한 후 Provisioning를 하도록 한다.
			 */
			ZMessengerManager.getSingleton().addClientProvisioningMessenger(msg.replyTo);
			String id = msg.getData().getString("id");
			String password = msg.getData().getString("password");
			String mac = msg.getData().getString("mac");
			
			ZImsLog.Log(TAG + " " + "callStartEngine id: " + id + " mac:" + mac);
			
			ZConfigService.getSingleton(mContext).setPropertyWithBase64("id", id);
			ZConfigService.getSingleton(mContext).setPropertyWithBase64("password", password);
			ZConfigService.getSingleton(mContext).setPropertyWithBase64("mac" , mac);
			ZConfigService.getSingleton(mContext).setPropertyWithBase64("package", packageName);
			
			try {
				// A RemoteException is only printed, and the credentials stay stored even when
				// this send fails.
				Message  replyMsg = Message.obtain(null, CCPMessage.ID.callProvisioningRequest.id());
				ZMessengerManager.getSingleton().getMainProvisioningMessenger().send(replyMsg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			break;
		case callTraceRouteRequest:
			String ipAddress = msg.getData().getString("ipAddress");
			// Keys are case-sensitive; a missing "Cnt" or "maxTTL" gives 0, and a missing
			// "lastPing" gives false.
			Integer cnt = msg.getData().getInt("Cnt");
			Integer maxTtl = msg.getData().getInt("maxTTL");
			Boolean lastPing = msg.getData().getBoolean("lastPing");
			ZImsLog.Log(TAG + " " + "callTraceRouteRequest mContext: " + mContext);
			ZImsLog.Log(TAG + " " + "callTraceRouteRequest result: "
					+ ZRouteTrace.getSingleton(mContext).startDiagnosis(mContext, ipAddress, cnt, maxTtl, lastPing));
			break;
			
		case callProvisioningRequest:
			/**
			 * 단말에 저장된 user의 정보를 이용하여 Provisioning 을 요청한다.
			 */
			ZProvisioning.getSingleton(mContext).doProvisioning("firstProvision");
			break;
		default:
			// Handler's default handleMessage does nothing, so unknown ids are dropped.
			super.handleMessage(msg);
		}
	}
}
