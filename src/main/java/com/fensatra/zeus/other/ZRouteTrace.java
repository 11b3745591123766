/*
 * Runs a route trace toward an IMS address and reports one condensed hop result to registered
 * provisioning clients. startDiagnosis picks the target, creates the tracer on first use and
 * registers the shared instance as its listener. The tracer then calls onTraceResult once per hop,
 * and those codes build up in resultArray. When the finished code arrives, RouteTraceResult folds
 * the list into one integer, the list is cleared and the value is sent to every client messenger.
 * All runs share one list, so hop codes from two runs that overlap would be mixed.
 */
package com.fensatra.zeus.other;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lanleno.routetracer.RouteTracer;
import com.lanleno.routetracer.RouteTracerListener;
import com.fensatra.ccp.common.CCPMessage;
import com.fensatra.zeus.ZMessengerManager;
import com.fensatra.zeus.util.ZConfigService;
import com.fensatra.zeus.util.ZImsLog;
import com.fensatra.zeus.util.ZNetworkUtil;

import java.util.ArrayList;

public class ZRouteTrace implements RouteTracerListener
{
	public static ZRouteTrace _this = null;
	private static String TAG = "ZRouteTrace";

	private RouteTracer ZRouteTracer = null;
	/**
	 * Hop result codes of the current trace, in arrival order, emptied after each finished run.
	 */
	private ArrayList<Integer> resultArray = new ArrayList<Integer>();


	/**
	 * Creates the single instance on first call; the method is synchronized, so concurrent first
	 * calls share one object. The context is only logged.
	 */
	public synchronized static ZRouteTrace getSingleton(Context context)
  {
		ZImsLog.Log(TAG + " getSingleton Context : " + context );
    if(_this == null)
    	_this = new ZRouteTrace();
    return _this;
  }
	
	private String getWiFiCSCFIp(Context context)
	{
		String mCscfAddress = null;
		String mSbcWifiUdpAddress = ZConfigService.getSingleton(context).getPropertyWithBase64("AutoConfig/APPLICATION(ap2001)/SBC_Address/SBC_WIFI_UDP_Address", null);
		String mSbcWifiAddress[] = null;
		ZImsLog.Log(TAG + " sbcWifiAddress: " + mSbcWifiUdpAddress);
		if(mSbcWifiUdpAddress != null && !mSbcWifiUdpAddress.equals(""))
		{
			mSbcWifiAddress = mSbcWifiUdpAddress.split(":");
		}
		if(mSbcWifiUdpAddress != null && !mSbcWifiUdpAddress.equals("") && mSbcWifiAddress.length == 2)
		{
			ZImsLog.Log(TAG + " mSbcWifiAddress[0]: " + mSbcWifiAddress[0]);
			mCscfAddress = new StringBuilder().append(mSbcWifiAddress[0]).toString();
		}
		else
		{
			mCscfAddress = new StringBuilder().append("203.0.113.10").toString();
			ZImsLog.Log(TAG + " Address:" + mCscfAddress);
		}	
		return mCscfAddress;
	}
	
	// Scans the hop results from the last one back: 0 reached, -1 failed, hop count on success
	public int RouteTraceResult(ArrayList<Integer> array)
	{
		 // Example: codes [X, SUCCESS, X], where X matches none of the checks, return 3 (index 1
		 // plus 2). If no entry matches, index 0 returns 1, and an empty list falls through to 0.
		 for( int i = array.size() - 1; i >= 0; i--)
		 {
			 if(array.get(i) == RouteTracer.TraceResult.REACHED)
			 {
				 ZImsLog.Log(TAG + " RouteTraceResult  0");
				 return 0;
			 } 
			 else if(array.get(i) == RouteTracer.TraceResult.EXCUTE_FAIL)
			 {
				 ZImsLog.Log(TAG + " RouteTraceResult  -1");
				 return -1;
			 } 
			 else if(array.get(i) == RouteTracer.TraceResult.SUCCESS)
			 {
				 ZImsLog.Log(TAG + " RouteTraceResult  : " + (i+2));
				 return (i+2);
			 }
			 else if(i==0)
			 {
				 ZImsLog.Log(TAG + " RouteTraceResult  1");
				 return 1;
			 }
		 }
		 return 0;
		 
	}
	
	
	public void onTraceResult(int hopTtl, int result,String gateway)
	{
		ZImsLog.Log(TAG + " onTraceResult  order : " + hopTtl + " result: " + result + " geteway: " + gateway);
		// Every code except FINISHED is buffered; FINISHED triggers evaluation and broadcast.
		if(result == RouteTracer.TraceResult.FINISHED)
		{
			int returnValue = RouteTraceResult(resultArray);
			ZImsLog.Log(TAG + " onTraceResult  returnValue : " + returnValue);
			ZImsLog.Log(TAG + " onTraceResult  ZMessengerManager.getSingleton().getClientProvisioningMessenger().size() : " + ZMessengerManager.getSingleton().getClientProvisioningMessenger().size());
			// Cleared right after evaluation so the next trace starts from an empty list.
			resultArray.clear();
			// Walks the client list from the end, so removing a messenger whose process is gone
			// does not shift the entries still to be visited. The result travels in arg2 of the
			// message, with arg1 fixed at 0.
			for(int ii = ZMessengerManager.getSingleton().getClientProvisioningMessenger().size()-1; ii >= 0; ii--)
	    	{
				try {
					((Messenger) ZMessengerManager.getSingleton().getClientProvisioningMessenger().get(ii)).send(Message.obtain(null,CCPMessage.ID.onTraceRoute.id(), 0, returnValue));
				} catch (RemoteException e) {
							// A failed send drops that client from the shared list.
							ZMessengerManager.delClientProvisioningMessenger((Messenger) ZMessengerManager.getSingleton().getClientProvisioningMessenger().get(ii));	
				}
	    	}
		}
		else
		{
			
			ZImsLog.Log(TAG + " onTraceResult  Integer(result) : " + result);
			resultArray.add(new Integer(result));
		}
	}

	/**
	 * Returns the tracer's start code. A null or empty ipAddress falls back first to the
	 * configured Wi-Fi SBC host, then to a DNS lookup of a public host name.
	 */
	public int startDiagnosis(Context context, String ipAddress, int Cnt, int maxTTL, boolean lastPing)
	{
		
		ZImsLog.Log(TAG + " startDiagnosis mContext : " + context + " ipAddress : " + ipAddress + " Cnt: " + Cnt + " maxTTL : " + maxTTL + " lastPing : " + lastPing);
		String mIpAddress = ipAddress;
		if(ZRouteTracer == null)
		{
			ZImsLog.Log(TAG + " startDiagnosis  ZRouteTracer null ");
			ZRouteTracer = new RouteTracer();
			// Registers the instance held in _this, so hop results go to the getSingleton instance
			// even when this method runs on another one.
			ZRouteTracer.setListener(_this);			
		}
		
		if(ipAddress == null || ipAddress.equals(""))
		{
			mIpAddress = getWiFiCSCFIp(context);
			ZImsLog.Log(TAG + " startDiagnosis  mIpAddress : " + mIpAddress);
			
			// Reached only when the configured value starts with ':' and so has an empty host
			// part, since the default address is never empty.
			if(mIpAddress == null || mIpAddress.equals(""))
			{
				mIpAddress = ZNetworkUtil.getIPFromDNS("www.google.com");
				ZImsLog.Log(TAG + " startDiagnosis  www.google.com mIpAddress : " + mIpAddress);
			}
		}
		int result = ZRouteTracer.start(mIpAddress, Cnt, maxTTL, lastPing);
		ZImsLog.Log(TAG + " startDiagnosis  result : " + result);
		return result;
	}
	

}
