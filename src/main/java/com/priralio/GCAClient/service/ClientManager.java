/*
 * ClientManager connects the platform's cellular call handling to the CCP VoIP engine and keeps
 * one cellular call state and one VoIP call state in static fields. A PhoneStateListener reads
 * cellular state changes. If a cellular call rings or goes off-hook while the VoIP state is not
 * IDLE, the listener ends the cellular call and posts a delayed hangup notice to the phone app's
 * handler. Engine callbacks are turned into messages on mManagerHandler, which updates the VoIP
 * state and passes progress to the shared ClientCommands. The engine is brought up as bind, then
 * login from stored credentials, then availability; a dial that is still pending is placed only
 * once availability arrives.
 */
package com.priralio.GCAClient.service;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.telephony.ClientCommands;
import com.priralio.GCAClient.telephony.ClientPhone;
import com.priralio.GCAClient.telephony.ClientPhoneNotifier;
import com.priralio.GCAClient.telephony.CallInfo;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import com.ti.voip.media.NableMedia;
import com.fensatra.ccp.client.CCPClientListener;
import com.fensatra.ccp.client.CCPClientManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Must be constructed before any static accessor is used, because the constructor sets the static
 * context, commands, notifier and phone objects.
 */
public class ClientManager implements ClientService {

    private static final String TAG = "ClientManager";

    public static final String _SYSTEM_PROPERTY = "sys.ucm.lgu";

    public static final String ACTION_END_KEY = "com.intent.action.ACTION_END_KEY";
    public static final String ACTION_REREGISTER = "com.priralio.GCAClient.action.REREGISTER";
    public static final String ACTION_WIFIDISCON = "com.priralio.GCAClient.action.WIFIDISCON";

    /**
     * Binder proxy taken from the "phone" service in the constructor. Its getCallState() decides
     * whether a cellular call exists, and that overrides the state argument the listener receives.
     */
    private ITelephony mTelephony;
    private TelephonyManager mTM;

    /**
     * Static, so each new ClientManager replaces it for every instance and for the static helpers.
     * The listener, engine binding and login all read it.
     */
    private static Context mContext;

    public static final int CALLTYPE_VOIP = 0;

    /**
     * Values for mCurrentNetworkState, which starts at NONE and is what getCurrentNetworkType()
     * returns.
     */
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_3G = 2;
    public static final int NETWORK_TYPE_LTE = 3;

    /**
     * "what" codes for messages to the phone app handler; this class sends _3GCALL_HANGUP through
     * the HMSG__DELAYED_3GHANGUP path.
     */
    public static final int _ENDKEY_HANGUP = 1000;
    public static final int _HANGUP_BY_NOT_RESPONSE = 1001;
    public static final int _INCOMINGCALL_HANGUP = 1003;
    public static final int _3GCALL_HANGUP = 1005;
    public static final int _VOICEMEASURE_INCOMING = 1004;

    public static final int _SERVICE_CONNECTION = 1010;
    public static final int _SERVICE_DISCONNECTION = 1011;
    public static final int _WIFI_STATE_CHANGED = 1012;
    public static final int _WIFI_IP_CHANGED = 1013;
    public static final int _NEW_RSSI_CHANGED = 1014;
    public static final int _NETWORK_STATE_CHANGED = 1015;
    public static final int _PROVISION_INFO_CHANGED = 1019;

    public static final int _REGISTER_STARTING = 0;
    public static final int _REGISTER_REGISTERED = 1;
    public static final int _REGISTER_DEREGISTERED = 2;

    public static final int HMSG_UI_REGISTER_STATE_CHANGED = 2000;

    public static final int HMSG_NETWORKSTATE_CHANGED = 3000;
    public static final int HMSG_REGISTER_ERROR = 3001;
    public static final int HMSG_UNREGISTER_ERROR = 3002;
    public static final int HMSG_REFRESH_ERROR = 3003;
    public static final int HMSG_REGISTER_STATE_CHANGED = 3004;
    public static final int HMSG_ENGINE_ERROR = 3100;

    /**
     * Posted to mManagerHandler after each cellular state change with the VoIP state code as the
     * message object. The handler passes arg1 and arg2, which obtainMessage(what, obj) leaves at
     * 0.
     */
    public static final int HMSG_CALL_STATE_CHANGED = 4001;
    /**
     * Shares mManagerHandler's switch with the private codes 109 to 120, so its value must not
     * match any of them.
     */
    private static final int HMSG__DELAYED_3GHANGUP = 106;

    public static final int INCOMING_HANGUP_TYPE_NONE = 0;
    public static final int INCOMING_HANGUP_TYPE__BUSY = 1;
    public static final int INCOMING_HANGUP_TYPE_OTHER_BUSY = 2;
    public static final int INCOMING_HANGUP_TYPE_SAME_NUMBER = 3;
    public static final int INCOMING_HANGUP_TYPE_GROUP_CALL_INVALID_FORMAT = 4;
    public static final int INCOMING_HANGUP_TYPE_VOIP_BUSY = 5;
    public static final int INCOMING_HANGUP_TYPE_VT_BUSY = 6;
    public static final int INCOMING_HANGUP_TYPE_3G_REGISTER = 7;
    public static final int INCOMING_HANGUP_TYPE_BLOCK_FRIEND = 8;

    /**
     * Created by the constructor with this manager. Being static, a later ClientManager replaces
     * the instance every caller sees.
     */
    private static ClientCommands sCommandsInterface = null;

    private static ClientPhone sPhone = null;

    private static ClientPhoneNotifier sPhoneNotifier;

    private static Activity mCallScreenActivity;

    /**
     * Dial request held until the engine reports VoIP available: obj carries the number String and
     * arg1 the delivery key. onVoipAvailable clears it after dialing, and the forced-disconnect
     * message or a hangup clears it without dialing.
     */
    private Message mPendingDialMessage ;

    /**
     * The VoIP state and the cellular state use separate enums with the same constants, so the two
     * are never confused in assignments.
     */
    public enum VoIPCALL_STATE
    {
        IDLE, ACTIVE, HOLDING, DIALING, ALERTING, INCOMING, WAITING, CONNECTING,
    }
    public enum CALL_STATE
    {
        IDLE, ACTIVE, HOLDING, DIALING, ALERTING, INCOMING, WAITING, CONNECTING,
    }
    
    /**
     * Written through SetVoIPCallState; getCallStateCode and both cellular-state handlers read it
     * to decide whether a VoIP call is in progress.
     */
    public static VoIPCALL_STATE mVoIPCallState = VoIPCALL_STATE.IDLE;

    private static CALL_STATE m3GCallState = CALL_STATE.IDLE;
    
    private boolean mIsWiredHeadsetPluged = false;
    
    /**
     * Set by PhoneAppRegisterCallback. While it is null, sendToPhoneApp drops messages and returns
     * false.
     */
    private Handler mPhoneAppHandler;
    
    private Handler mTwelveKeypadHandler = null;
  
    public class ScreenSize
    {
        public int width;
        public int height;
    }
    
    public class ProvisionResponse
    {
        public String mVersion;
        public String mValidity;
        public int mCode;
        public String mMessage;        
    }

    public class CSwitchCallInfo
    {
        String mActiveCallID;
        int mActiveCallType;
        String mRingCallID;
        int mRingCallType;
    }

    /**
     * True from onVoipAvailable until onVoipUnavailable, ccpInit or the init task resets it.
     */
    private boolean mIsVoipAvailable = false;    

    /**
     * Engine codec identifiers, sent in array order to voipSetCodec; setCodec sends
     * CODEC_LIST_FOR_NOT_KOREA.
     */
    private final int[] DEFAULT_CODEC_LIST= {256, 128, 1, 2};
    private final int[] CODEC_LIST_FOR_NOT_KOREA = {16, 1, 2, 256, 128};
    private final int[] CODEC_LIST_FOR_KOREA = {1, 2, 16, 256, 128};

    /**
     * Registered in the constructor for LISTEN_CALL_STATE. It posts every outcome to
     * mManagerHandler, so the follow-up work runs on that handler's thread.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            try
            {        
            	// Stays false only when the platform reports no cellular call; that case is the
            	// one that can trigger the delayed recheck below.
            	boolean isOemCancelBehaviour = false;
            	LogHelper.logMessage(LOG_BOOL, "ClientManager", "+mTelephony.getCallState(): " + mTelephony.getCallState());
    			LogHelper.logMessage(LOG_BOOL, "ClientManager", "+VoIP   Call State : " + getVoIPCallState());
    			LogHelper.logMessage(LOG_BOOL, "ClientManager", "+VoIP3G Call State : " + get3GCallState());
    				
            	// Normalised so CallInfo.create and the recheck Bundle always receive a non-null
            	// number.
            	if(incomingNumber ==null) 
    			{
    				incomingNumber = "";
    			}
            	
            	// The platform's current state wins. When it reports idle, the cellular state
            	// becomes IDLE whatever the state argument says, and the switch is skipped.
            	if(mTelephony == null || mTelephony.getCallState() == TelephonyManager.CALL_STATE_IDLE)
        		{
        			LogHelper.logMessage(LOG_BOOL, "ClientManager", "mTelephony.getCallState(): null or IDLE!");
        			set3GCallState(CALL_STATE.IDLE, incomingNumber);
        		}
            	else
            	{                    	    
                    switch (state)
                    {
                    case TelephonyManager.CALL_STATE_IDLE:
                    	set3GCallState(CALL_STATE.IDLE, incomingNumber);
    					break;
    				case TelephonyManager.CALL_STATE_RINGING:
    					// A ringing cellular call during a VoIP call is ended at once and reported
    					// as incoming (isMT true) after 1 s; the cellular state is left as it was.
    					// Example: VoIP ACTIVE plus cellular RINGING leads to endCall and then
    					// _3GCALL_HANGUP with isMT true.
    					if(getVoIPCallState() == ClientManager.VoIPCALL_STATE.IDLE)
    					{
    						set3GCallState(CALL_STATE.ALERTING, incomingNumber);
    					}
    					else if(getVoIPCallState() != ClientManager.VoIPCALL_STATE.IDLE)
    					{
    						((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).endCall();
    						sendCallHangupMessage(true, incomingNumber, CallInfo.CallType.CALLTYPE_VOIP);
    					}				
    					break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    	// Same rule for off-hook, but the hangup is reported with isMT false.
                    	if(getVoIPCallState() == ClientManager.VoIPCALL_STATE.IDLE)
    					{
                    		set3GCallState(CALL_STATE.ACTIVE, incomingNumber);
    					}
    					else if(getVoIPCallState() != ClientManager.VoIPCALL_STATE.IDLE)
    					{
    						((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).endCall();
    						sendCallHangupMessage(false, incomingNumber, CallInfo.CallType.CALLTYPE_VOIP);
    					}                    	                    	
                        break;
                    }
                	isOemCancelBehaviour = true;
            	}
            	
            	LogHelper.logMessage(LOG_BOOL, "ClientManager", "-mTelephony.getCallState(): " + mTelephony.getCallState());
				LogHelper.logMessage(LOG_BOOL, "ClientManager", "-VoIP   Call State : " + getVoIPCallState());
				LogHelper.logMessage(LOG_BOOL, "ClientManager", "-VoIP3G Call State : " + get3GCallState());
				
            	// Broadcasts the VoIP state code (0, 1 or 2) after every cellular event so the
            	// handler sees the combined picture.
            	Message mesg = mManagerHandler.obtainMessage(HMSG_CALL_STATE_CHANGED, getCallStateCode());
            	mManagerHandler.sendMessage(mesg);
            	
            	if(isOemCancelBehaviour == false)
            	{
            		String model = getDeviceModel();
        			LogHelper.logMessage(LOG_BOOL, "ClientManager", "-model : " + model);
        			// Used only when the platform reported idle. On a device whose model starts
        			// with this prefix, the same state and number are re-run 100 ms later through
        			// onCallStateExceptionChanged, which does not schedule another recheck.
        			if(model.startsWith("LG-F400"))
        			{
        				Message message = mManagerHandler.obtainMessage(HMSG_OEM_CALL_DELAY_CHECK, getCallStateCode());
            			Bundle bundle = new Bundle();
            			bundle.putInt("state", state);
            			bundle.putString("incomingnumber", incomingNumber);
            			message.setData(bundle);
            			mManagerHandler.sendMessageDelayed(message, 100);
        			}
            	}

            }
            catch (RemoteException e)
            {
            	// Catches the RemoteException that the ITelephony getCallState() calls may throw;
            	// the event is then dropped after logging.
            	LogHelper.logMessage(true, "ClientManager", "[c] error Telephony.endCall():" + e.toString());
            }
        }
    };

    private int mCurrentNetworkState = NETWORK_TYPE_NONE;

    private boolean mIsRegisterStarted = false;

    private String mCurrentLocalIpAddress = null;

    private static final boolean LOG_BOOL = false;

    private Handler mHandler1 = new Handler();

    private ContentResolver mCResolver;
    
    public class ChangePasswdResult
    {
        public int transationId;
        public int responseCode;
        public String newPassword;
    }        
    
    public class missedCallInfo
    {
        public String number ;
        public boolean isVoip;
        public long block_id;
        public int hangupType;
    }
    private final int EVENT_FS_PROGRESS_CALL_STATE_CONNECTING = 109;
    private final int HMSG_VOIPSESSION_DISCONNECTED = 110;
    private final int HMSG_VOIPSESSION_CONNECTED = 111;
    private final int HMSG_DIRECT_CALL_FORCE_DISCONNECTED = 112;
    private final int HMSG_LOGIN_AFTER_UNBIND_SERVICE = 113;
    private final int HMSG_OEM_CALL_DELAY_CHECK = 120;
    
    public static final int EVENT_SOIP_ERROR = 1020; 
    public static final int EVENT_SOIP_INFO = 1021; 
    public static final int EVENT_SOIP_DEBUG = 1022; 
    
    /**
     * Field initialisers run in the constructor, so this handler binds to the constructing
     * thread's looper and handles every engine and telephony event in order on that thread.
     * Constructing on a thread without a Looper throws.
     */
    private Handler mManagerHandler = new Handler() {
    	
        public void handleMessage(android.os.Message msg) 
        {
            switch (msg.what) 
            {
            case EVENT_FS_PROGRESS_CALL_STATE_CONNECTING:
            	progressConnectingCallState();
            	break;
            case HMSG_VOIPSESSION_DISCONNECTED:
            	{
            		// Layout set by scheduleVoipDisconnect: arg1 is the channel, arg2 the error
            		// type, and obj the error code boxed as an Integer.
            		int channelIndex = msg.arg1;
            		int errorType =  msg.arg2;
            		int errorCode = (Integer)msg.obj;
            		handleVoipDisconnected(channelIndex, errorType, errorCode);
            	}
            	break;
            case HMSG_VOIPSESSION_CONNECTED:
            	{
	            	int channelIndex = (Integer)msg.obj;
	            	progressConnectingToActive(channelIndex);
            	}
            	break;
            case HMSG_DIRECT_CALL_FORCE_DISCONNECTED:
            	{
            		// Matters only while a dial is still waiting for availability. It drops that
            		// dial and reports failure through an immediate disconnect on channel 0 with
            		// error -1/-1.
            		if (mPendingDialMessage != null) 
            		{
            			mPendingDialMessage = null;
            			notifyDialFailed(0);
            		}
            	}
            	break;
            case HMSG_LOGIN_AFTER_UNBIND_SERVICE:
            	// Second half of ccpUnbindServiceAndCcpInit, run 1 s after the logout.
            	ccpInit();
            	break;
            	
            case HMSG_OEM_CALL_DELAY_CHECK:
            	// The keys must match those the listener puts in the Bundle.
            	int state = msg.getData().getInt("state");
        		String incomingNumber = msg.getData().getString("incomingnumber");
        		onCallStateExceptionChanged(state, incomingNumber);
        		break;
            	
            case HMSG__DELAYED_3GHANGUP:
				// Forwards the CallInfo built by sendCallHangupMessage; it is lost if no phone app
				// handler is registered.
				sendToPhoneApp(_3GCALL_HANGUP, msg.obj);
				break;
				
			case HMSG_CALL_STATE_CHANGED:
                onCallStateChangedMessage(msg.arg1, msg.arg2);
                break;
            }
        }
    };
    
    /**
     * Null before the first init and after ccpUnbindService. Several methods check for null, but
     * clientDial, setRtpPortRange and the non-pending hangup path call it directly.
     */
    private CCPClientManager mCCPManager = null;
    
    /**
     * Immutable result of a registration; every field is set once by the constructor.
     */
    public static class RegisterInfo 
    {
        
        public RegisterInfo(boolean isRegistered, int responseCode, String outboundProxy, String publicUri, String privateUri, String userAgent, String domainAddress, String phoneNumber)
        {
            mIsRegistered = isRegistered;
            mResponseCode = responseCode;
            mOutboundProxy = outboundProxy;
            mPublicUri = publicUri;
            mPrivateUri = privateUri;
            mUserAgent = userAgent;
            mDomainAddress = domainAddress;
            mPhoneNumber = phoneNumber;
        }
        
        public int getResponseCode()
        {
            return mResponseCode;
        }
        
        public String getOutboundProxy()
        {
            return mOutboundProxy;
        }
        
        public String getPublicUri()
        {
            return mPublicUri;
        }
        
        public String getPrivateUri()
        {
            return mPrivateUri;
        }
        
        public String getUserAgent()
        {
            return mUserAgent;
        }
        
        public String getDomainAddress()
        {
            return mDomainAddress;
        }
        
        public String getPhoneNumber()
        {
            return mPhoneNumber;
        }
        
        public boolean IsRegistered()
        {
            return mIsRegistered;
        }
        
        private int mResponseCode;
        private String mOutboundProxy;
        private String mPublicUri;
        private String mPrivateUri;
        private String mUserAgent;
        private String mDomainAddress;
        private String mPhoneNumber;
        private boolean mIsRegistered;
    }    

    private CCPClientListener mCCPClientListener = new CCPClientListener() 
    {
		@Override
		public void onMediaNetworkTimeout(int errorType) 
		{
			log(LOG_BOOL, "onMediaNetworkTimeout()++");
			log(LOG_BOOL, "onMediaNetworkTimeout() errorType = " + errorType);
			
			// Does not end the call itself; it broadcasts the hangup request action for whatever
			// receiver handles it.
			Intent callHangupIntent = new Intent("com.priralio.GCAClient.action.CALL_HANGUP_REQUEST");
			mContext.sendBroadcast(callHangupIntent);
		}
		
		@Override
		public void onServiceBindConnected(boolean state) 
		{
			log(LOG_BOOL, "onServiceBindConnected()++");
			log(LOG_BOOL, "onServiceBindConnected() connected = " + state);
			// Login is attempted only after a successful bind; a failed bind is just logged.
			if(state)
			{
				ccpLogin();
			}
		}
		
		@Override
		public void onServiceConnected(int state, int regiState, int errorCode) 
		{
			log(LOG_BOOL, "onServiceConnected()++");
			log(LOG_BOOL, "onServiceConnected() state = " + state);
			log(LOG_BOOL, "onServiceConnected() regiState = " + regiState);
			log(LOG_BOOL, "onServiceConnected() errorCode = " + errorCode);
			
		}
			
		@Override
		public void onServiceConnectedError(String serviceName, int errorType) 
		{
			log(LOG_BOOL, "onServiceConnectedError()++");
			log(LOG_BOOL, "onServiceConnectedError() serviceName = " + serviceName);
			log(LOG_BOOL, "onServiceConnectedError() errorType = " + errorType);
			
			// Only error type -52 rebinds the engine through ccpInit; every other error type is
			// only logged.
			switch(errorType) 
			{
				case -52:
					ccpInit();
				break;
			}
		}
		
		@Override
		public void onTraceRouter(int state) 
		{
			log(LOG_BOOL, "onTraceRouter()++");
			log(LOG_BOOL, "onTraceRouter()++ result = " + state);
			
		}
		
		@Override
		public void onVoipAccept(int state, boolean flag, int type, int cause) 
		{
			log(LOG_BOOL, "onVoipAccept()++");
		}
		
		@Override
		public void onVoipAvailable() 
		{
			log(LOG_BOOL, "onVoipAvailable()++");
			mIsVoipAvailable = true;
			// a second channel, so that a call can wait or be held while another is up
			mCCPManager.voipSetChannelCount(2);
			
			// The forced-disconnect message is removed first so it cannot cancel the dial being
			// placed. Because mPendingDialMessage is cleared only after clientDial returns,
			// clientDial sees it set and does not post the CONNECTING progress for this dial.
			if(mPendingDialMessage != null) 
			{
				if (mManagerHandler.hasMessages(HMSG_DIRECT_CALL_FORCE_DISCONNECTED)) 
				{
					mManagerHandler.removeMessages(HMSG_DIRECT_CALL_FORCE_DISCONNECTED);
				}

				clientDial((String)mPendingDialMessage.obj, mPendingDialMessage.arg1);
				
				mPendingDialMessage = null;
			}
		}
		
		@Override
		public void onVoipCall(int channelIndex, boolean result, int errorType, int errorCode) 
		{
			log(LOG_BOOL, "onVoipCall()++");
			log(LOG_BOOL, "onVoipCall() channelIndex = " + channelIndex);
			log(LOG_BOOL, "onVoipCall() result = " + result);
			log(LOG_BOOL, "onVoipCall() errorType = " + errorType);
			log(LOG_BOOL, "onVoipCall() errorCode = " + errorCode);

			// A result with errorType 0 takes no action; any other error type schedules an
			// immediate disconnect of the channel.
			handleSessionStateError(channelIndex, result,  errorType,  errorCode);
		}
		
		@Override
		public void onVoipDebugLog(String state) 
		{
			log(LOG_BOOL, "onVoipDebugLog()++");
			
		}
		
		@Override
		public void onVoipEnd(int state, boolean flag, int type, int cause) 
		{
			log(LOG_BOOL, "onVoipEnd()++");
			
		}
		
		@Override
		public void onVoipErrorInfo(int type, int detailedErrorType, int cause) 
		{
			log(LOG_BOOL, "onVoipErrorInfo()++");
			// The engine's type value fills the channel slot, the detailed type becomes errorType
			// and cause becomes errorCode, with no delay.
			scheduleVoipDisconnect(type,detailedErrorType,cause,  0);
		}
		
		@Override
		public void onVoipReject(int state, boolean flag, int type, int cause) 
		{
			log(LOG_BOOL, "onVoipReject()++");
			
		}
		
		@Override
		public void onVoipRingback(int state, boolean flag) 
		{
			log(LOG_BOOL, "onVoipRingback()++");
			
		}
		
		@Override
		public void onVoipSendHold(int state, boolean flag, int type, int cause) 
		{
			log(LOG_BOOL, "onVoipSendHold()++");
			
		}
		
		@Override
		public void onVoipSendHoldoff(int state, boolean flag, int type, int cause) 
		{
			log(LOG_BOOL, "onVoipSendHoldoff()++");
			
		}
		
		@Override
		public void onVoipSetChannelCount(boolean state, int result) 
		{
			log(LOG_BOOL, "onVoipSetChannelCount()++");
			
		}
		
		@Override
		public void onVoipSetCodec(boolean state) 
		{
			log(LOG_BOOL, "onVoipSetCodec()++ = " + state);
			
		}
		
		@Override
		public void onVoipSetDtmfType(boolean state) 
		{
			log(LOG_BOOL, "onVoipSetDtmfType()++");
			
		}
		
		@Override
		public void onVoipSetRtpPortRange(boolean state) 
		{
			log(LOG_BOOL, "onVoipSetRtpPortRange()++");
			log(LOG_BOOL, "onVoipSetRtpPortRange()++ result = " + state);
			
		}
		
		@Override
		public void onVoipStateAccepting(int state) 
		{
			log(LOG_BOOL, "onVoipStateAccepting()++");
			
		}
		
		@Override
		public void onVoipStateConnected(int channelIndex) 
		{
			log(LOG_BOOL, "onVoipStateConnected()++");
			log(LOG_BOOL, "onVoipStateConnected() channelIndex = " + channelIndex);
			// Handed to the handler so the state change to ACTIVE runs on the handler thread.
			sendVoipConnected(channelIndex);
		}
		
		@Override
		public void onVoipStateDialing(int state) 
		{
			log(LOG_BOOL, "onVoipStateDialing()++");
			
		}
		
		@Override
		public void onVoipStateDisconnected(int channelIndex) 
		{
			log(LOG_BOOL, "onVoipStateDisconnected()++");
			log(LOG_BOOL, "onVoipStateDisconnected() channelIndex = " + channelIndex);
			// Delayed 300 ms and sent with error 0/0, so handleVoipDisconnected takes its default
			// branch and sets fail cause 16.
			scheduleVoipDisconnect(channelIndex,0, 0, 300);
		}
		
		@Override
		public void onVoipStateHold(int state, boolean flag) 
		{
			log(LOG_BOOL, "onVoipStateHold()++");
			
		}
		
		@Override
		public void onVoipUnavailable() 
		{
			log(LOG_BOOL, "onVoipUnavailable()++");
			// A pending dial is not dropped here; it stays until the forced-disconnect message or
			// a hangup clears it.
			mIsVoipAvailable = false;			
		}
	};
	
	/**
	 * Splits ccpInit across threads: teardown runs in the background, and rebinding runs in
	 * onPostExecute on the UI thread so the listener is attached there.
	 */
	public class CCPInitAsyncTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            log(LOG_BOOL, "ccpInit()");
            mIsVoipAvailable = false;

            if (mCCPManager != null)
            {
                mCCPManager.removeListener(mCCPClientListener);
                mCCPManager.allUnbindService();
                mCCPManager = null;
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            mCCPManager = CCPClientManager.getCCPClientManager(ClientManager.mContext);
            mCCPManager.addListener(mCCPClientListener);
            mCCPManager.allBindService(mContext);
        }
    }
	
	/**
	 * Decrypts the stored password with AES/ECB/PKCS5 using the bytes of provision key "1" in the
	 * platform default charset. The key must be 16, 24 or 32 bytes long. Returns null when any of
	 * the caught crypto exceptions occurs, for example a bad key length or bad padding.
	 */
	private String decryptPassword(byte[] encryptedPassword) 
	{
		String decryptedPassword = null;

		try 
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			
			String password = GBContactsCountryProvider.getInstance().getProvisonKey("1");

			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes(), "AES"));

			byte[] decrypted = cipher.doFinal(encryptedPassword);
			decryptedPassword = new String(decrypted);
		} 
		catch (InvalidKeyException e) 
		{
			e.printStackTrace();
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		} 
		catch (NoSuchPaddingException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalBlockSizeException e) 
		{
			e.printStackTrace();
		}
		catch (BadPaddingException e) 
		{
			e.printStackTrace();
		}

		return decryptedPassword;
	}
	
	/**
	 * The listener is detached before unbinding so callbacks from the old manager no longer reach
	 * this object. A successful bind then leads to onServiceBindConnected and ccpLogin.
	 */
	public void ccpInit()
	{
		mIsVoipAvailable = false;
		if (mCCPManager != null)
		{
			mCCPManager.removeListener(mCCPClientListener);
			mCCPManager.allUnbindService();
			mCCPManager = null;
		}
		mCCPManager = CCPClientManager.getCCPClientManager(mContext);
		mCCPManager.addListener(mCCPClientListener);
		mCCPManager.allBindService(mContext);
	}
	
	private void ccpLogin()
	{	
		log(LOG_BOOL, "ccpLogin()");
		
		String virtureNumber = null;
		byte[] encryptedPassword = null;
		String macAddress = null;
		
		// Columns are read by position, so this projection order (number, encrypted password, MAC)
		// must match the getString/getBlob indexes below.
		Cursor cursor = mCResolver.query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
                new String[]{ "vir_number",  "pw_for_provision",  "mac"}
                , null,null,null);
		
		if(cursor != null)
		{
			// Only the first row is used; an empty table leaves all three values null.
			if (cursor.moveToNext()) {
				virtureNumber = cursor.getString(0);
				encryptedPassword = cursor.getBlob(1);
				macAddress = cursor.getString(2);
			}

			cursor.close();
		}
		
		// If any credential is missing, no login is attempted and the engine stays bound but
		// logged out.
		if(virtureNumber == null || encryptedPassword == null || macAddress == null)
			log(LOG_BOOL, "ccpLogin() argument in null");
		else
		{
			String password = decryptPassword(encryptedPassword);
			if(password == null)
				log(true, "ccpLogin() password unavailable");
			else
				log(LOG_BOOL, "ccpLogin() " + mCCPManager.logIn(mContext, virtureNumber, password, macAddress));
		}
	}
	
	/**
	 * Logs out and detaches the listener, then drops the reference; allUnbindService is not called
	 * on this path.
	 */
	public void ccpUnbindService()
	{
		log(LOG_BOOL, "ccpUnbindService()");
		if (mCCPManager != null)
		{
			mCCPManager.logOut();
			mCCPManager.removeListener(mCCPClientListener);
			mCCPManager = null;
		}
	}
	
	public void ccpUnbindServiceAndCcpInit()
	{
		log(LOG_BOOL, "ccpUnbindServiceAndCcpInit()");
		ccpUnbindService();
		// The 1000 ms delay separates the logout from the fresh bind done by ccpInit through
		// HMSG_LOGIN_AFTER_UNBIND_SERVICE.
		mManagerHandler.sendEmptyMessageDelayed(HMSG_LOGIN_AFTER_UNBIND_SERVICE, 1000);
	}
	
	public static boolean is3GCallIdle()
	{
		return (m3GCallState == ClientManager.CALL_STATE.IDLE);
	}
	
	/**
	 * Maps the VoIP state to 0 for idle, 1 for ringing (INCOMING, ALERTING) and 2 for an ongoing
	 * or setting-up call; for example, HOLDING gives 2. All eight constants are listed, so default
	 * runs only for a value added to the enum later.
	 */
	public static int getCallStateCode()
	{		
		switch (mVoIPCallState)
        {
            case IDLE:
                return 0;
            case DIALING:
            case ACTIVE:
            case WAITING:
            case CONNECTING:
            case HOLDING:                       
                return 2;
            case INCOMING:
            case ALERTING:
                return 1;
            default:
            	log(true, "[c] SetFMCCallState default");
                return 0;
        }
	}
	
    
	private void onCallStateChangedMessage(int blockId, int blockingType)
    {
    	
    }
    
    private String getDeviceModel() 
    {
    	return Build.MODEL;
    }
	
	/**
	 * Repeats the listener's decision for the delayed recheck but never schedules another recheck,
	 * so it cannot loop.
	 */
	public void onCallStateExceptionChanged(int state, String incomingNumber)
	{
		LogHelper.logMessage(LOG_BOOL, "ClientManager", "onCallStateExceptionChanged:[" + state + "][" + incomingNumber + "]");
		
		try
		{
			LogHelper.logMessage(LOG_BOOL, "ClientManager", "+mTelephony.getCallState(): " + mTelephony.getCallState());
			LogHelper.logMessage(LOG_BOOL, "ClientManager", "+VoIP   Call State : " + getVoIPCallState());
			LogHelper.logMessage(LOG_BOOL, "ClientManager", "+VoIP3G Call State : " + get3GCallState());
				
			if(incomingNumber ==null) 
			{
				incomingNumber = "";
			}
			
			if(mTelephony == null || mTelephony.getCallState() == TelephonyManager.CALL_STATE_IDLE)
    		{
    			LogHelper.logMessage(LOG_BOOL, "ClientManager", "mTelephony.getCallState(): null or IDLE!");
    			set3GCallState(CALL_STATE.IDLE, incomingNumber);
    		}
			else
        	{                    	    
                switch (state)
                {
                case TelephonyManager.CALL_STATE_IDLE:
                	set3GCallState(CALL_STATE.IDLE, incomingNumber);
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if(getVoIPCallState() == ClientManager.VoIPCALL_STATE.IDLE)
					{
						set3GCallState(CALL_STATE.ALERTING, incomingNumber);
					}
					else if(getVoIPCallState() != ClientManager.VoIPCALL_STATE.IDLE)
					{
						((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).endCall();
						sendCallHangupMessage(true, incomingNumber, CallInfo.CallType.CALLTYPE_VOIP);
					}				
					break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                	if(getVoIPCallState() == ClientManager.VoIPCALL_STATE.IDLE)
					{
                		set3GCallState(CALL_STATE.ACTIVE, incomingNumber);
					}
					else if(getVoIPCallState() != ClientManager.VoIPCALL_STATE.IDLE)
					{
						((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).endCall();
						sendCallHangupMessage(false, incomingNumber, CallInfo.CallType.CALLTYPE_VOIP);
					}                    	                    	
                    break;
                }
        	}
			
			LogHelper.logMessage(LOG_BOOL, "ClientManager", "-mTelephony.getCallState(): " + mTelephony.getCallState());
			LogHelper.logMessage(LOG_BOOL, "ClientManager", "-VoIP   Call State : " + getVoIPCallState());
			LogHelper.logMessage(LOG_BOOL, "ClientManager", "-VoIP3G Call State : " + get3GCallState());
			
			Message mesg = mManagerHandler.obtainMessage(HMSG_CALL_STATE_CHANGED, getCallStateCode());
        	mManagerHandler.sendMessage(mesg);
			
		} 
		catch (RemoteException e)
		{
			LogHelper.logMessage(true, "ClientManager", "[c] error Telephony.endCall():" + e.toString());
		}
	}
    
    /**
     * The CallInfo reaches the phone app 1000 ms later as _3GCALL_HANGUP through
     * HMSG__DELAYED_3GHANGUP.
     */
    private void sendCallHangupMessage(boolean incoming, String incomingNumber, CallInfo.CallType callType)
    {
    	LogHelper.logMessage(LOG_BOOL, "ClientManager", "== SendMSG3GCallHangup number:" + incomingNumber + ", " + incoming);
    	CallInfo callInfo = CallInfo.create(incomingNumber);	// FMC CallInfo 생성
    	callInfo.isMT = incoming;
    	callInfo.callType = callType;
    	Message msg = mManagerHandler.obtainMessage(HMSG__DELAYED_3GHANGUP, callInfo);
    	mManagerHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Only errorType decides; result is logged by the caller and not consulted here.
     */
    private void handleSessionStateError(int channelIndex, boolean result, int errorType, int errorCode)
    {
    	log(true, "YYY SessionStateError() - ErrorType: " + errorType);
    	log(true, "[c] SessionStateError() - ErrorCode: " + errorCode);
    	if (errorType != 0)
    	{
    		scheduleVoipDisconnect(channelIndex, errorType, errorCode, 0);
    	}
    }
    
    private void progressConnectingCallState()
    {
    	log(LOG_BOOL, "[c] DoProgressConnectingCallStateToFM");
    	// The local VoIP state is set before ClientCommands is told, so code reacting to the
    	// progress sees CONNECTING.
    	SetVoIPCallState(VoIPCALL_STATE.CONNECTING, null);
        sCommandsInterface.progressConnectingCallState();
    }
    
    private void handleVoipDisconnected(int channelIndex, int errorType, int errorCode)
    {
    	log(LOG_BOOL, "[c] DoProgressConnectedToDisconnectedToFM");
    	log(LOG_BOOL, "channelIndex = " + channelIndex);
    	log(LOG_BOOL, "errorType = " + errorType);
    	log(LOG_BOOL, "errorCode = " + errorCode);
        // The VoIP state goes to IDLE before the fail cause is chosen, in every branch.
        SetVoIPCallState(VoIPCALL_STATE.IDLE, null);
        // Fail cause choice: (-1, 403) and any errorCode -1 give EVENT_SOIP_ERROR, and anything
        // else gives 16. For example, notifyDialFailed sends (-1, -1), which gives
        // EVENT_SOIP_ERROR, while a plain engine disconnect (0, 0) gives 16.
        if(errorType == -1 && errorCode == 403)
        {
		    ClientCommands.setStaticNextCallFailCause(EVENT_SOIP_ERROR);
		    sCommandsInterface.triggerHangupDisconnect(String.valueOf(channelIndex));
	    } 
        else 
        {
		    switch(errorCode) 
		    {
		        case -1:		
    			    ClientCommands.setStaticNextCallFailCause(EVENT_SOIP_ERROR);
    			    break;
    			    
    			default:
    			    log(LOG_BOOL, "[c] DoProgressConnectedToDisconnectedToFM cause null");
    			    ClientCommands.setStaticNextCallFailCause(16);
    			    break;
		    }
    		sCommandsInterface.triggerHangupDisconnect(String.valueOf(channelIndex));
    	}
    }
    
    private void progressConnectingToActive(int channelIndex)
    {
    	log(LOG_BOOL, "[c] DoProgressConnectingToActiveToFM");
        SetVoIPCallState(VoIPCALL_STATE.ACTIVE, null);        
        // The engine channel index is the call id, as a decimal string, that hangup and hold later
        // parse back.
        String callID = Integer.toString(channelIndex);
        sCommandsInterface.progressConnectingToActive(callID);
    }

    private void sendVoipConnected(int channelIndex)
    {
    	Message msg = Message.obtain(mManagerHandler, HMSG_VOIPSESSION_CONNECTED, channelIndex);
    	mManagerHandler.sendMessage(msg);
    }
    
    /**
     * Posts to mManagerHandler after delay ms. The channel and error type travel in arg1 and arg2,
     * and the error code as a boxed Integer.
     */
    private void scheduleVoipDisconnect(int channelIndex, int errorType, int errorCode, long delay)
    {
    	if (mHandler1.hasMessages(HMSG_VOIPSESSION_DISCONNECTED)) 
    		mHandler1.removeMessages(HMSG_VOIPSESSION_DISCONNECTED);
    	
    	Message msg = Message.obtain(mManagerHandler, HMSG_VOIPSESSION_DISCONNECTED, channelIndex, errorType, errorCode);
		mManagerHandler.sendMessageDelayed(msg, delay);
    }
    
    private void setRtpPortRange()
    {
    	// The first two returned values become the low and high RTP ports, so the array must have
    	// at least two entries.
    	int[] ports = mCCPManager.getLocalOfferWithRange(1, 40000, 0, 7);
    	log(LOG_BOOL, "ports0 = " + ports[0]);
    	log(LOG_BOOL, "ports0 = " + ports[1]);
    	
    	mCCPManager.voipSetRtpPortRange(ports[0], ports[1]);
    }
    
    ClientManager(Context context, boolean flag)
    {
        log(LOG_BOOL, "ClientManager()  ++");
        // The context is stored first because the telephony lookups and ClientPhone need it. After
        // listen() is called, call-state events can arrive while the rest of the constructor is
        // still running.
        mContext = context;
        mTelephony = ITelephony.Stub.asInterface(ServiceManager.getService("phone"));
        mTM = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mTM.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        sCommandsInterface = new ClientCommands(this);
        sPhoneNotifier = new ClientPhoneNotifier();
        sPhone = new ClientPhone(mContext, sCommandsInterface, sPhoneNotifier);
        
        mCResolver = context.getContentResolver();
        log(LOG_BOOL, "ClientManager()  --");
    }

    /**
     * Records only the state; call_id is not stored.
     */
    public static void set3GCallState(CALL_STATE state, String call_id)
    {
    	m3GCallState = state;
    }

    public static VoIPCALL_STATE getVoIPCallState()
    {
    	return mVoIPCallState;
    }

    public static CALL_STATE get3GCallState()
    {
    	return m3GCallState;
    }

    public static void log(boolean debug, String message)
    {
        LogHelper.logMessage(debug, TAG, message);
    }


    void PhoneAppRegisterCallback(Handler phoneAppHandler)
    {
    	mPhoneAppHandler = phoneAppHandler;
    }
    
    
    void PhoneAppUnregisterCallback()
    {
    	mPhoneAppHandler = null;
    }
    
    /**
     * Returns false when no phone app handler is registered, and the message is then lost.
     */
    private boolean sendToPhoneApp(int val, Object obj)
    {
    	if (mPhoneAppHandler == null)
    	{
    		return false;
    	}
    	
    	Message msg = mPhoneAppHandler.obtainMessage(val, obj);
    	
		return mPhoneAppHandler.sendMessage(msg);
    }
    
    
    /**
     * Reports not registered when no engine manager exists.
     */
    boolean GetRegisterState() 
    {
    	if(mCCPManager != null)
    	{
    		return mCCPManager.getRegiState();
    	}
    	else
    		return false;
    }
    
    boolean GetIsRegisted()
    {
        return GetRegisterState();
    }

    /**
     * The static state is written before the switch, and the switch only logs. HOLDING, WAITING
     * and CONNECTING reach the default branch and log its message.
     */
    public void SetVoIPCallState(VoIPCALL_STATE state, String call_id)
    {
        log(false, "[c] SetVoIPCallState : " + state + " : " + call_id);

        mVoIPCallState = state;

        switch(state)
        {
            case IDLE:
            case DIALING:
            case ALERTING:
            	break;
            case INCOMING:
            	break;
            case ACTIVE:                         
                break;
	        default:
	    	log(true, "[c] SetFMCCallState default");
    		break;
        }
    }
	
	ClientCommands getCommandsInterface()
	{
		log(false, "getCommandsInterface: " + sCommandsInterface);
		return sCommandsInterface;
	}
	
	ClientPhone getPhone()
	{
		log(false, "getPhone: " + sPhone);
		return sPhone;
	}
	
	ClientPhoneNotifier getPhoneNotifier()
	{
		log(false, "getPhoneNotifier: " + sPhoneNotifier);
		return sPhoneNotifier;
	}
   
    int getCurrentNetworkType()
    {
        return mCurrentNetworkState;
    }
    
    public CCPClientManager getCCPClientManager() 
    {
    	return mCCPManager;
    }
  
    
	/**
	 * Returns the first non-loopback address in interface enumeration order, which may be IPv6 or
	 * link-local. Returns null when there is none or when enumeration throws SocketException.
	 */
	public String getLocalIpAddress() 
	{
		try 
		{
			for (Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) 
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr=intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) 
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) 
					{
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) 
		{

		}
		return null;
	}
    
	public void traceRouteRequest()
	{
		log(false, "traceRouteRequest()");
		
		CCPClientManager.traceRouteRequest("", 3, 3, false);
	}	
    
    /**
     * Returns false without an engine manager; otherwise returns the engine's answer for the codec
     * list.
     */
    public boolean setCodec()
    {
    	log(false, "setCodec()");
    	
    	ClientPhoneApp.getInstance();
    	
    	boolean result = false;
		
    	if (mCCPManager != null) 
    	{
    		result = mCCPManager.voipSetCodec(CODEC_LIST_FOR_NOT_KOREA);
			log(false, "setCodec() not korea");
		}
    	
    	return result;
    }
    
    void setWiredHeadsetPluged(boolean isPluged)
    {
    	mIsWiredHeadsetPluged = isPluged;
    }
    
    /**
     * Returns 0 when no engine manager exists.
     */
    int getClientQos()
    {
		log(false, "clientGetQos");
		int val = 0;
		if(mCCPManager != null) 
		{
			val = mCCPManager.getQos();
		}
		
		return val;
    }
    
    /**
     * A null argument keeps the previously stored activity.
     */
    void setInCallScreenActivity(final Activity inCallActivity)
    {
    	if(inCallActivity != null)
    	{
    		mCallScreenActivity = inCallActivity;
    	}
    	
    	return;
    }

    private void notifyDialFailed(int callId) 
    {
    	// The id fills the channel slot, and error -1/-1 makes handleVoipDisconnected set
    	// EVENT_SOIP_ERROR.
    	scheduleVoipDisconnect(callId,-1,-1,0 );
    }

    int clientDial(String[] dialNums, int deliveryKey) 
    {
    	// Returns -1 for any input; only the single-number overload dials.
    	return -1;
    }
	
    int clientDial(String dialNum, int deliveryKey) {	
	log(false, "clientDial!");
	
	int callId = -1;
	
	NableMedia.nsMediaSetLog(true, null, false, false);
	
	// Both prefix checks look at the number as passed in
	String number = dialNum;
	
	// For example, "8201012345678" becomes "01012345678"; the "01"/"07" check then fails because
	// it tests the original string. "01012345678" becomes "1012345678", and "0712" becomes "712".
	if(dialNum.startsWith("82")) 
	{
		number = dialNum.substring(2, dialNum.length());
	}
	
	if(dialNum.startsWith("01") || dialNum.startsWith("07")) 
	{
		number = dialNum.substring(1, dialNum.length());
	}
	
	try 
	{
		setRtpPortRange();
		
		log(false, "clientDial!+[" + number + "]");
		// The fixed prefix is prepended to the trimmed number and sent as a one-element array.
		callId = mCCPManager.voipCall(new String[]{"00306" + number});
		
		// A non-negative return is the engine channel index used as the call id. A negative one is
		// passed as the channel to notifyDialFailed.
		if(callId > -1){

			if(mPendingDialMessage == null)
	    		mManagerHandler.sendEmptyMessage(EVENT_FS_PROGRESS_CALL_STATE_CONNECTING);
			
		}
		else
		{
			notifyDialFailed(callId);
		}
		
		log(false, "clientDial channelIndex = " + callId);
		
		
	} 
	catch (Exception e) 
	{
		// If setRtpPortRange or voipCall throws, callId stays -1, and no disconnect is scheduled
		// for it.
		e.printStackTrace();
	}
	
	return callId;

    }
    

	boolean clientHangupConnection(String callId, String number, int callType) 
	{
		log(false, "clientHangupConnection!");
		boolean result = false;
		
		// A dial still waiting for availability is cancelled by dropping it and disconnecting
		// channel 0 immediately; the engine is not called.
		if(mPendingDialMessage != null)
		{
			mPendingDialMessage = null;
			scheduleVoipDisconnect(0, 0, 0, 0);
			
			result = true;
		}
		else
		{
			SetVoIPCallState(VoIPCALL_STATE.IDLE, null);
			// callId must be a decimal channel index; a NumberFormatException propagates. The
			// disconnect is scheduled whatever voipEnd returns, so the hangup always completes
			// locally.
			result = mCCPManager.voipEnd(Integer.parseInt(callId));
			
			 scheduleVoipDisconnect(Integer.parseInt(callId),0, 0, 0);
			
			if(!result)
			{
				// cannot end the call in ccp
				result = true;
			}
		}
		
		
		// True on every path that finishes without an exception.
		return result;
	}
	
	/**
	 * Accepts the incoming session; returns the channel the engine took for it, or -1.
	 */
	int clientAcceptCall(String sessionId, int callType)
	{
		log(false, "clientAcceptCall! " + sessionId);
		if(mCCPManager == null)
			return -1;
		// sessionId must be decimal; a NumberFormatException propagates to the caller.
		return mCCPManager.voipAccept(Integer.parseInt(sessionId));
	}

	/**
	 * Rejects the incoming session; rejectType 408, 480 or 486 is sent as is, any other as 603.
	 */
	boolean clientRejectCall(String sessionId, int rejectType)
	{
		log(false, "clientRejectCall! " + sessionId);
		if(mCCPManager == null)
			return false;
		return mCCPManager.voipReject(Integer.parseInt(sessionId), rejectType);
	}

	boolean clientHoldCall(String callId, boolean hold)
	{
		log(false, "clientHoldCall! " + callId + " " + hold);
		if(mCCPManager == null)
			return false;
		// Hold and resume use different engine calls on the same parsed channel index.
		return hold ? mCCPManager.voipHold(Integer.parseInt(callId)) : mCCPManager.voipHoldOff(Integer.parseInt(callId));
	}

	void clientSetMute(boolean val, int chIdx) {
		log(false, "clientVoipSetMute - " + val);
        if(mCCPManager != null) 
        {
            // setMute takes no channel, so chIdx does not select a call.
            mCCPManager.setMute(val);
        }
        
	}

	boolean clientVoipSetVolume(int val) {
		log(false, "clientVoipSetVolume");
		
		// Returns false for every value; the volume is not passed to the engine.
		return false;
	}
	

	boolean clientStartDtmf(int callID, String number, char digit) 
	{
		int dtmf = 0;
		
		log(false, "clientStartDtmf! " + callID + " " + number + " " + digit);
		
		boolean result = false;
		
		if(mCCPManager != null) 
		{			
    		// Digits map to the engine codes 0 to 9, '*' to 10 and '#' to 11. Any other character
    		// keeps 0 and sends the same tone as '0'.
    		switch(digit)
            {
            case '0':
                dtmf = 0;
                break;
            case '1':
                dtmf = 1;
                break;
            case '2':
                dtmf = 2;
                break;
            case '3':
                dtmf = 3;
                break;
            case '4':
                dtmf = 4;
                break;
            case '5':
                dtmf = 5;
                break;
            case '6':
                dtmf = 6;
                break;
            case '7':
                dtmf = 7;
                break;
            case '8':
                dtmf = 8;
                break;
            case '9':
                dtmf = 9;
                break;
            case '*':
                dtmf = 10;
                break;
            case '#':
                dtmf = 11;
                break;
            }
    		
			// number, not callID, is parsed as the channel index for the tone.
			result = mCCPManager.voipSendDtmf(Integer.parseInt(number), dtmf);
		}
		else
		{
			log(false, "clientStartDtmf mCCPManager null!");
		}
		
		return result;
	}
	
	void resetTwelveKeypadHandler()
	{
		mTwelveKeypadHandler = null;
	}
	
	void setTwelveKeypadHandler(Handler twelveKeypadHandler)
	{
		mTwelveKeypadHandler = twelveKeypadHandler;
	}

}
