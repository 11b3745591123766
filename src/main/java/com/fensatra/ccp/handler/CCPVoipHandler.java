/*
 * Receives VoIP control requests from client processes as Android Messages and passes each one on
 * to the ZVoipManager singleton, keyed by the client's package name from the message Bundle. The
 * callVoipInit request registers the sender's reply Messenger with ZMessengerManager and
 * ZVoipManager. The other requests pass Bundle values straight through and send nothing back from
 * here.
 */
package com.fensatra.ccp.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.fensatra.ccp.common.CCPMessage;
import com.fensatra.zeus.ZMessengerManager;
import com.fensatra.zeus.ZVoipManager;
import com.fensatra.zeus.util.ZImsLog;

public class CCPVoipHandler extends Handler {
	
	static final String TAG = "CCPVoipHandler";
	Context mContext;
	
	public CCPVoipHandler(Context mContext) {
		// Keeps the application context rather than the caller's context, so the handler does not
		// hold on to a shorter-lived context.
		this.mContext = mContext.getApplicationContext();
	}

	@Override
	public void handleMessage(Message msg) {
		
		ZImsLog.Log(TAG + " handleMessage msg: " + msg);
		
		// Only callVoipInit uses the reply Messenger.
		Messenger messenger = msg.replyTo;
        
		Bundle dataBundle = msg.getData();
		// Every manager call is keyed by this name, so each client's settings and calls stay
		// separate; a missing key yields null.
		String packageName = dataBundle.getString("packageName");
		
		// Message IDs not listed below reach the default case and do nothing.
		switch (CCPMessage.ID(msg.what)) {
	
		// callVoipInit
		case callVoipInit:			
			// no send results
			ZMessengerManager.getSingleton().addClientVoipMessenger(messenger);
			
			ZVoipManager.getSingleton().addClientHandler(messenger, packageName);
			
			break;
		// callVoipSetChannelCount
		case callVoipSetChannelCount:
			// no send results
			int chnCount = msg.getData().getInt("ChannelCount");
			
			ZVoipManager.getSingleton().setChannelCount(packageName, chnCount);
			
			break;
		// callVoipSetCodec
		case callVoipSetCodec:
			// no send results
			int[] codecList = dataBundle.getIntArray("Codec");
			
			ZVoipManager.getSingleton().setCodec(packageName, codecList);
			
			break;
		// callVoipSetDtmfType
		case callVoipSetDtmfType:
			// no send results
			int dtmfType = msg.getData().getInt("DtmfType");
			
			ZVoipManager.getSingleton().setDtmfType(packageName, dtmfType);
			
			break;
		// callVoipCall
		case callVoipCall:
			// no send results
			String[] participants = dataBundle.getStringArray("Participants");
			// Bundle.getInt returns 0 for a missing key, so a request without ChannelIndex targets
			// channel 0.
			int chnidx = msg.getData().getInt("ChannelIndex");
			
			ZVoipManager.getSingleton().dialCall(packageName, chnidx, participants);
			
			break;		
		// callVoipAccept
		case callVoipAccept:
			// no send results
			int sessionID = msg.getData().getInt("SessionID");
			int chnidx_accept = msg.getData().getInt("ChannelIndex");
			
			ZVoipManager.getSingleton().acceptCall(packageName, sessionID, chnidx_accept);
			
			break;
			
		// callVoipReject
		case callVoipReject:
			// no send results
			int sessionID_reject = msg.getData().getInt("SessionID");
			// RejectType is passed on without being checked against any set of values.
			int rejectType = msg.getData().getInt("RejectType");
			
			ZVoipManager.getSingleton().rejectCall(packageName, sessionID_reject, rejectType);
			
			break;
		// callVoipEnd
		case callVoipEnd:
			// no send results
			int chnidx_end = msg.getData().getInt("ChannelIndex");
			
			ZVoipManager.getSingleton().endCall(packageName, chnidx_end);
			
			break;	
			
		// callVoipSendHold
		case callVoipSendHold:
			// no send results
			int chnidx_bspStatus = msg.getData().getInt("ChannelIndex");
			
			ZVoipManager.getSingleton().holdOnCall(packageName, chnidx_bspStatus);
			
			break;	
		// callVoipSendHoldoff
		case callVoipSendHoldoff:
			// no send results
			int chnidx_bspStatusOff = msg.getData().getInt("ChannelIndex");
			
			ZVoipManager.getSingleton().holdOffCall(packageName, chnidx_bspStatusOff);
			
			break;	
			
		// callVoipSetRtpPortRange
		case callVoipSetRtpPortRange:
			// no send results
			int minPort = msg.getData().getInt("MinPort");
			// The two ports are passed as given; nothing here checks that MinPort is at most
			// MaxPort.
			int maxPort = msg.getData().getInt("MaxPort");
			
			ZVoipManager.getSingleton().setRtpPortRange(packageName, minPort, maxPort);
			
			break;
		
		default:
			break;
		}
		
		// Runs for every message after the switch, including ones that were handled above.
		super.handleMessage(msg);
	}

}
