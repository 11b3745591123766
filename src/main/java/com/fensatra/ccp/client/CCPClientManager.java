/*
 * Client-side front end that binds to CCPService on three Messenger channels (provisioning,
 * register and VoIP) and turns public calls into Messages for the service. Each request carries
 * the package name that logIn saved to shared preferences. Each request also sets replyTo to one
 * of three local Messengers, whose handlers report results back through the listener objects held
 * here. Connection state lives in static fields, which the connection and binder-monitor classes
 * in this package clear when a channel goes away; listeners added with addListener are told of
 * bind completion and errors. The usual order is getCCPClientManager(context), addListener,
 * allBindService, logIn once provisioning is connected, then call and media operations, and
 * finally logOut. voipCall can defer a call behind a register request, and voipCallAfterRegister
 * or registerError then sends or cancels it.
 */
package com.fensatra.ccp.client;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.fensatra.ccp.CCPService;
import com.fensatra.ccp.client.handler.CCPClientProvisioningHandler;
import com.fensatra.ccp.client.handler.CCPClientRegisterHandler;
import com.fensatra.ccp.client.handler.CCPClientVoipHandler;
import com.fensatra.ccp.common.CCPCommonVariable;
import com.fensatra.ccp.common.CCPMessage;
import com.fensatra.zeus.util.ZExceptionReport;
import com.fensatra.zeus.util.ZImsLog;

import java.util.Vector;

public class CCPClientManager {
		
		/**
		 * Intent actions used to bind the three channels of CCPService; each action is bound with
		 * its own ServiceConnection, so each channel gets its own Messenger.
		 */
		public static final String CCP_PROVISIONING_ACTION = "com.lgu.CCP_Provisioning";
		public static final String CCP_REGISTER_ACTION = "com.lgu.CCP_Register";
		public static final String CCP_VOIP_ACTION = "com.lgu.CCP_VoIP";
		
		private static final String TAG = "CCPClientManager";
		
		/**
		 * Local reply Messengers built in the constructor; outgoing messages put one of them in
		 * replyTo so the service's answers reach the matching client handler.
		 */
		static Messenger mCCPClientProvisioningMessenger = null;
		static Messenger mCCPClientRegisterMessenger = null;
		static Messenger mCCPClientVoipMessenger = null;
		/**
		 * Messengers to the service's three channels; non-null means the channel is connected. The
		 * connection classes set them on connect and clear them on disconnect or binder death, and
		 * a failed send in this class clears the one it used.
		 */
		static Messenger mCCPProvisioningMessenger = null;
		static Messenger mCCPRegisterMessenger = null;
		static Messenger mCCPVoipMessenger = null;
		/**
		 * Callees held back by voipCall while registration is pending; voipCallAfterRegister sends
		 * them and then resets this field to null.
		 */
		private static String[] mCallee = null;
		/**
		 * Set by the constructor to the application context; logIn later replaces it with the
		 * caller's context, and getPackageName reads preferences through it.
		 */
		private static Context mContext = null;
		/**
		 * Listeners for bind and error events; most notification loops walk a clone so a listener
		 * can add or remove itself during its callback.
		 */
		static Vector<CCPClientListener> mAppListenerList = null;
		
		/**
		 * Single instance, created on demand by getCCPClientManager(Context).
		 */
		private static CCPClientManager ccpClientManager = null;
		
		/**
		 * Written by the provisioning handler through mProvisioningListener and cleared when the
		 * register channel disconnects or dies; most call operations refuse to act while it is
		 * false.
		 */
		static boolean regiState = false; // true: registered , false: not_registered
		/**
		 * Written by the VoIP handler through mVoipListener; getQos uses it as its last
		 * precondition.
		 */
		private static boolean voipConnectState = false; // true: connecting , false: not_connecting
		/**
		 * Also written through mVoipListener; most VoIP and media operations require it to be
		 * true.
		 */
		private static boolean voipServiceState = false; // true: start service , false: unstart service
		
		
		/**
		 * Makes sendCallVoipInit send callVoipInit only once per VoIP connection; logOut and loss
		 * of the VoIP channel reset it so the next connection sends it again.
		 */
		static boolean Once_Called_Voip_Init = false;
		/**
		 * True while a call waits for registration. voipCallAfterRegister, registerError, voipEnd
		 * and a failed register request in voipCall clear it.
		 */
		public static boolean mIsWillSendCall = false;
		/**
		 * Channel chosen for the deferred call; voipCallAfterRegister resets it to -1 after it
		 * sends the call.
		 */
		private static int mChannel = -1;
		
		private static boolean mIsEndCall = false;
		
		
		
		/**
		 * Credentials kept by logIn and copied into the callStartEngine message.
		 */
		private String provisioning_id = null;
		private String provisioning_password = null;
		private String provisioning_mac = null;
		
		// Channel
		private boolean[] mVoIPEnableChannels = new boolean[1];
		
		/**
		 * One shared connection object per channel; because the same instances are passed to
		 * bindService and unbindService, allUnbindService releases exactly what was bound.
		 */
		private static ServiceConnection mProvisioningConn = new ProvisioningConnection();
		private static ServiceConnection mRegisterConn = new RegisterConnection();
		private static ServiceConnection mVoipConn = new VoipConnection();
		/**
		 * Set when a bind is requested, before any connection completes, and cleared only by
		 * allUnbindService, so that method unbinds only connections that were requested.
		 */
		private static boolean mProvisioningBound = false;
		private static boolean mRegisterBound = false;
		private static boolean mVoipBound = false;
		
		
		/**
		 * Callbacks from CCPClientVoipHandler that keep the channel table and the VoIP state flags
		 * in step with what the service reports.
		 */
		private CCPClientVoipHandler.VoipListener mVoipListener = new CCPClientVoipHandler.VoipListener()
		{
			public void onChangeChannelCount(int count)
			{
				ZImsLog.Log("CCPClientManager onChangeChannelCount count = " + count);
				// A new count marks every channel as free; count 2 gives {true, true}. A count of
				// 0 leaves an empty table, so voipCall returns -3 and voipAccept returns -1.
				mVoIPEnableChannels = new boolean[count];

				for ( int i = 0 ; i < mVoIPEnableChannels.length ; i++ )
				{
					mVoIPEnableChannels[i] = true;
				}
			}

			public void onRefreshChannelInfo(boolean[] channel) 
			{
				ZImsLog.LogDebug("CCPClientManager CHANNEL INFO ==============");
				ZImsLog.LogDebug("CCPClientManager CHANNEL COUNT : " + channel.length);
				for ( int i = 0 ; i < channel.length ; i++ )
				{
					ZImsLog.LogDebug("CCPClientManager CHANNEL [" + i + "] :" + channel[i]);
				}
				ZImsLog.LogDebug("CCPClientManager CHANNEL INFO END ==========");

				// Stores the handler's array reference as the table; true at index i means channel
				// i is free, and voipCall and voipAccept pick the lowest such index.
				mVoIPEnableChannels = channel;
			}

			public void setVoipConnectState(boolean voipConnectState) 
			{
				ZImsLog.Log("CCPClientManager setVoipConnectState voipConnectState = " + voipConnectState);
				CCPClientManager.voipConnectState = voipConnectState;
			}

			public void setVoipServiceState(boolean voipServiceState) 
			{
				ZImsLog.Log("CCPClientManager setVoipServiceState voipServiceState = " + voipServiceState);
				CCPClientManager.voipServiceState = voipServiceState;
			}

			public void voipBind() 
			{
				ZImsLog.Log("CCPClientManager voipBind ");
				// Binds VoIP only once provisioning is bound and VoIP is not. Like
				// allBindService, this targets CCPService explicitly.
				if(!(mCCPProvisioningMessenger == null) && mCCPVoipMessenger == null)
				{
					Intent voipIntent = new Intent(mContext, CCPService.class);
					voipIntent.setAction(CCP_VOIP_ACTION);
					mContext.bindService(voipIntent, mVoipConn, Context.BIND_AUTO_CREATE);
					// Recorded as bound right after the request, so allUnbindService will also
					// release this connection if it has not connected yet.
					mVoipBound = true;
				}
			}
			
			
		};
		
		/**
		 * Lets the provisioning handler push the registration result into regiState.
		 */
		private CCPClientProvisioningHandler.ProvisioningListener mProvisioningListener = new CCPClientProvisioningHandler.ProvisioningListener() 
		{
			public void setRegiState(boolean regiState) 
			{
				ZImsLog.Log("CCPClientManager setRegiState regiState = " + regiState);
				CCPClientManager.regiState = regiState;
			}

		};
		
		/**
		 * Wraps each handler in a reply Messenger. The provisioning and VoIP handlers share
		 * mVoipListener, so both can update the channel table and VoIP flags. Because those fields
		 * are static, building a second instance replaces them; getCCPClientManager(Context)
		 * builds one only while none exists.
		 */
		public CCPClientManager(Context context)
		{
			ZImsLog.Log("CCPClientManagerCCPClientManager() ");
			mCCPClientProvisioningMessenger = new Messenger(new CCPClientProvisioningHandler(mProvisioningListener, mVoipListener));
			mCCPClientRegisterMessenger = new Messenger(new CCPClientRegisterHandler());
			mCCPClientVoipMessenger = new Messenger(new CCPClientVoipHandler(context, mVoipListener));
			mAppListenerList = new Vector<CCPClientListener>();
			// The stored reference is the application context, so this static field does not keep
			// a shorter-lived caller context alive.
			mContext = context.getApplicationContext();

			
			// Outside release mode, uncaught exceptions on threads without their own handler go to
			// ZExceptionReport, which is initialised with the application context.
			if( ! CCPCommonVariable.RELEASE_MODE ) {
				ZExceptionReport mExceptionHandler = new ZExceptionReport();
				mExceptionHandler.Init(mContext);
				Thread.setDefaultUncaughtExceptionHandler(mExceptionHandler);
			}
			
			// Starts with a single free channel until the VoIP handler reports the real count.
			for ( int i = 0 ; i < mVoIPEnableChannels.length ; i++ )
			{
				mVoIPEnableChannels[i] = true;
			}
		}
		
		/**
		 * Sends deregisterRequest on the register channel with the saved package name. Any
		 * failure, including a null register Messenger, drops that Messenger; the caller gets no
		 * result.
		 */
		public static void deregister()
		{
			ZImsLog.Log("CCPClientManager deregister()");
			
			Message msg = Message.obtain(null, CCPMessage.ID.deregisterRequest.id());
			msg.replyTo = mCCPClientRegisterMessenger;
			msg.getData().putString("packageName", getPackageName());
			try {
				mCCPRegisterMessenger.send(msg);
			} catch (Exception e) {
				mCCPRegisterMessenger = null;
			}
			
		}
		
		/**
		 * Returns the existing instance, or null if none has been built; unlike the Context
		 * overload, it never creates one.
		 */
		public static CCPClientManager getCCPClientManager()
		{	
			ZImsLog.Log("CCPClientManager getCCPClientManager ");
			if (ccpClientManager == null)
				return null;
			else
				return ccpClientManager;

		}
		
		/**
		 * Creates the instance on the first call; later calls return that first instance and
		 * ignore their context argument.
		 */
		public static CCPClientManager getCCPClientManager(Context context)
		{	
			ZImsLog.Log("CCPClientManager getCCPClientManager context: " + context);
			if(ccpClientManager == null)
			{
				ccpClientManager = new CCPClientManager(context);
			}
			
			return ccpClientManager;
		}
		
		public static Context getCCPClientManagerContext()
		{
			return mContext;
		}
		
		public static Messenger getClientVoipMessenger()
		{
			return mCCPClientVoipMessenger;
		}

		/**
		 * Reads the name that logIn saved under packageName in the PACKAGENAME preferences,
		 * returning the default "" if none was saved; mContext must be set, so an instance must
		 * exist first.
		 */
		public static String getPackageName()
		{
			SharedPreferences pref = mContext.getSharedPreferences("PACKAGENAME", Context.MODE_PRIVATE);
			return pref.getString("packageName", "");
		}
		
		public static Messenger getVoipMessenger()
		{
			return mCCPVoipMessenger;
		}
		
		public static Vector<CCPClientListener> getmAppListenerList() {
			return mAppListenerList;
		}
		
		/**
		 * Called by each connection's onServiceConnected. Listeners get
		 * onServiceBindConnected(true) only when all three service Messengers are set, so the last
		 * channel to connect triggers it; a channel that reconnects while the other two are up
		 * triggers it again.
		 */
		public static void isAllBindConnected() 
		{
			if( (!(mCCPProvisioningMessenger == null)) && (!(mCCPRegisterMessenger == null)) && (!(mCCPVoipMessenger == null)))
			{
				// Walking a clone lets a listener change the list from inside its callback without
				// breaking this loop.
				for (CCPClientListener listener : (Vector<CCPClientListener>) mAppListenerList.clone())
				{
					listener.onServiceBindConnected(true);
				}
			}
		}
		
		public static boolean isVoipServiceState() {
			return voipServiceState;
		}
		/**
		 * Cancels a call that voipCall deferred behind registration: it clears the flag and
		 * reports onVoipErrorInfo to every listener with the held channel, -1 and the given code.
		 * With no deferred call it only logs.
		 */
		public static void registerError(int errorCode)
		{		
			ZImsLog.Log("CCPClientManager registerError() mIsWillSendCall = " + mIsWillSendCall
					+ " errorCode = " + errorCode);
			if ( mIsWillSendCall)
			{
				mIsWillSendCall = false;
				for (CCPClientListener listener : (Vector<CCPClientListener>) getmAppListenerList().clone())
				{
					listener.onVoipErrorInfo(mChannel, -1, errorCode);
				}
			}
		}
		/**
		 * The guard is set only after the send succeeds, so a failed attempt can be retried. On
		 * failure the VoIP Messenger is dropped and listeners get voip_service error -50, the code
		 * logIn uses for a failed provisioning send.
		 */
		public static void sendCallVoipInit()
		{
			ZImsLog.Log("CCPClientManager sendCallVoipInit() Once_Called_Voip_Init = "
					+ Once_Called_Voip_Init);
			if( ! Once_Called_Voip_Init )
			{			
				try
				{	
					Message msg = Message.obtain(null, CCPMessage.ID.callVoipInit.id());
					msg.replyTo = getClientVoipMessenger();
					msg.getData().putString("packageName", getPackageName());
					getVoipMessenger().send(msg);
					Once_Called_Voip_Init = true;
					
				}catch(Exception e)
				{
					setVoipMessenger(null);
					for (CCPClientListener listener : getmAppListenerList())
					{
						listener.onServiceConnectedError("voip_service", -50);
					}
				}
			}
		}
		public static void setVoipMessenger(Messenger mVoipMessenger)
		{
			mCCPVoipMessenger = mVoipMessenger;
		}
		
		/**
		 * Sends a trace-route request on the provisioning channel, with summary under the key
		 * lastPing. True only means the message was handed to the Messenger; results come back to
		 * the provisioning reply handler. Any failure, including a null Messenger, clears the
		 * provisioning Messenger and returns false.
		 */
		public static boolean traceRouteRequest(String ipAddress, int count, int maxTTL, boolean summary)
		{
			boolean response = false;
			
			Message msg = Message.obtain(null, CCPMessage.ID.callTraceRouteRequest.id());
			msg.replyTo = mCCPClientProvisioningMessenger;
			msg.getData().putString("packageName", getPackageName());
			msg.getData().putString("ipAddress", ipAddress);
			msg.getData().putInt("Cnt", count);
			msg.getData().putInt("maxTTL", maxTTL);
			msg.getData().putBoolean("lastPing", summary);
			
			try
			{
				mCCPProvisioningMessenger.send(msg);
				response = true;
			}catch(Exception e)
			{
				response = false;
				mCCPProvisioningMessenger = null;
			}

			return response;
		}
		/**
		 * Second half of a deferred call, and a no-op unless voipCall set the flag. Clearing the
		 * flag first prevents a second call from sending twice. Example: voipCall({"a"}) while
		 * unregistered, with channel 0 free, stores channel 0, and this method then sends
		 * ChannelIndex 0 with Participants {"a"}.
		 */
		public static void voipCallAfterRegister()
		{		
			ZImsLog.Log("CCPClientManager voipCallAfterRegister() mIsWillSendCall = " + mIsWillSendCall);
			
			if ( mIsWillSendCall)
			{
				mIsWillSendCall = false;
				
				// An empty or null callee list drops the call without notifying listeners.
				if ((mCallee == null) || mCallee.length == 0) {
					ZImsLog.LogError("CCPClientManager Empty the mCallee.");
					return;
				}
				
				ZImsLog.Log("CCPClientManager voipCallAfterRegister() mChannel = " + mChannel);
				
				Message msg = Message.obtain(null, CCPMessage.callVoipCall._id);
				msg.replyTo = mCCPClientVoipMessenger;
				msg.getData().putString("packageName", getPackageName());
				msg.getData().putInt("ChannelIndex", mChannel);
				msg.getData().putStringArray("Participants", mCallee);
				
				try
				{
					mCCPVoipMessenger.send(msg);
				}catch(Exception e)
				{
					// Any send failure, including a null VoIP Messenger, reports error -5 on the
					// held channel; the VoIP Messenger itself is kept.
					e.printStackTrace();
					ZImsLog.LogError("CCPClientManager  voipCallAfterRegister() fail");
					for (CCPClientListener listener : getmAppListenerList())
					{
						listener.onVoipErrorInfo(mChannel, -1, -5);
					}
				}
				// Reset whether or not the send succeeded, so the next deferred call starts clean.
				mCallee = null;
				mChannel = -1;
				
			}
			
		}
			
		/**
		 * Adds the listener only if an equal one is not already present; returns false for a
		 * duplicate.
		 */
		public boolean addListener(CCPClientListener mAppListener)
		{
			ZImsLog.Log("CCPClientManager addListener  mAppListener =  " + mAppListener);
			boolean bRet = false;

			if (!mAppListenerList.contains(mAppListener))
			{
				mAppListenerList.add(mAppListener);
				bRet = true;
			}
			
			return bRet;
		}

		/**
		 * Starts CCPService so it keeps running independently of the bindings, then requests a
		 * bind for each channel whose Messenger is still null. Results arrive later in the
		 * connection classes, and listeners learn of completion through onServiceBindConnected. An
		 * exception from any step is only printed, and binds already requested stay in place.
		 */
		public void allBindService(Context context) 
		{
			
			ZImsLog.Log("CCPClientManager allBindService ()");
			
			try
			{
			context.getApplicationContext().startService(new Intent(mContext, CCPService.class));
			// Channels that are already connected are skipped, so calling this again does not bind
			// them twice.
			if (mCCPProvisioningMessenger == null) 
			{
				Intent bindingIntent = new Intent(mContext, CCPService.class);
				bindingIntent.setAction(CCP_PROVISIONING_ACTION);
				context.getApplicationContext().bindService(bindingIntent, mProvisioningConn, Context.BIND_AUTO_CREATE);
				mProvisioningBound = true;
			} 
			
			if (mCCPRegisterMessenger == null)
			{
				Intent bindingIntent2 = new Intent(mContext, CCPService.class);
				bindingIntent2.setAction(CCP_REGISTER_ACTION);
				context.getApplicationContext().bindService(bindingIntent2, mRegisterConn, Context.BIND_AUTO_CREATE);
				mRegisterBound = true;
			}

			if (mCCPVoipMessenger == null)
			{
				Intent bindingIntent3 = new Intent(mContext, CCPService.class);
				bindingIntent3.setAction(CCP_VOIP_ACTION);
				context.getApplicationContext().bindService(bindingIntent3, mVoipConn, Context.BIND_AUTO_CREATE);
				mVoipBound = true;
			}
			}catch(Exception e)
			{
				e.printStackTrace();
			}

		}

		/**
		 * Unbinds only connections that are bound, and clears each messenger. Unbinding does not
		 * call onServiceDisconnected, so listeners get no error for it. Returns false if any step
		 * throws; connections unbound before the throw stay cleared.
		 */
		public boolean allUnbindService()
		{
			ZImsLog.Log("CCPClientManager allUnbindService ()");
			boolean bRet = true;
			try {
				if (mProvisioningBound) 
				{
					mContext.getApplicationContext().unbindService(mProvisioningConn);
					mProvisioningBound = false;
					mCCPProvisioningMessenger = null;
					ZImsLog.Log("CCPClientManager Provisioning_Unbind");
				} 
				
				if (mRegisterBound)
				{
					mContext.getApplicationContext().unbindService(mRegisterConn);
					mRegisterBound = false;
					mCCPRegisterMessenger = null;
					ZImsLog.Log("CCPClientManager Register_Unbind");
				}

				if (mVoipBound)
				{
					mContext.getApplicationContext().unbindService(mVoipConn);
					mVoipBound = false;
					mCCPVoipMessenger = null;
					ZImsLog.Log("CCPClientManager Voip_Unbind");
				}
				
				// The started service is stopped only after the unbinds; Android destroys it once
				// no client remains bound.
				mContext.getApplicationContext().stopService(new Intent(mContext, CCPService.class));
				bRet = true;
			}catch (Exception e)
			{
				e.printStackTrace();
				bRet = false;
			}

			return bRet;
		}
		
		/**
		 * Passes the request straight to the media engine, with no binding or state checks, and
		 * returns its array or null.
		 */
		public int[] getLocalOfferWithRange(int mediaType, int audio_port, int video_port, int range)
		{
			ZImsLog.Log("CCPClientManager getLocalOfferWithRange mediaType =  " + mediaType + " , audio_port = " + audio_port + " , video_port = " + video_port + " , range = " + range);			
			int[] localOfferWithRange = CCPMediaManager.getMediaEngine(mContext).getLocalOfferWithRange(mediaType, audio_port, video_port, range);

			if(localOfferWithRange == null)
			{
				ZImsLog.LogError("CCPClientManager getLocalOfferWithRange localOfferWithRange is null.");
				return null;
			}
			
			return localOfferWithRange;
		}
		
		/**
		 * Returns a negative status instead of a QoS value, checking in this order: -2 if the VoIP
		 * service is not started, -3 if not registered, -4 if not connecting. Otherwise it returns
		 * the engine's value. Example: registered but service not started gives -2, because the
		 * service check comes first.
		 */
		public int getQos()
		{
			ZImsLog.Log("CCPClientManagergetQos()");
			int ret = 0;
			if(!isVoipServiceState())
			{
				ZImsLog.LogError("CCPClientManager getQos_isVoipServiceState is false.");
				return -2;
			}else if(!regiState)
			{
				ZImsLog.LogError("CCPClientManager getQos_regiState is false.");
				return -3;
			}else if(!voipConnectState)
			{
				ZImsLog.LogError("CCPClientManager getQos_voipConnectState is not connecting.");
				return -4;
			}else
			{
				ret = CCPMediaManager.getMediaEngine(mContext).getQoS();
			}
			return ret;
		}
		
		public boolean getRegiState()
		{
			return regiState;
		}
		
		public boolean getVoipConnectState()
		{
			return voipConnectState;
		}
		
		/**
		 * Saves the caller's package name for every later request, keeps the credentials and sends
		 * callStartEngine on the provisioning channel. It returns false, notifying no one, when
		 * the provisioning channel has not connected yet; only a failed send notifies listeners.
		 */
		public boolean logIn(Context context, String id, String password, String macAddr)
		{
			ZImsLog.Log("CCPClientManager logIn id =  " + id + " mac = " + macAddr);
			ZImsLog.Log("CCPClientManager mCCPClientProvisioningMessenger = " + mCCPClientProvisioningMessenger);
			
			boolean bRet = false;			
			if(mCCPClientProvisioningMessenger == null)
			{
				ZImsLog.LogError("CCPClientManager mCCPClientProvisioningMessenger is null ");
				return bRet;
			}
			
			// From here on, preference and media calls use the caller's context instead of the
			// application context.
			mContext = context;
			
			String packageName = mContext.getApplicationInfo().packageName;
			SharedPreferences pref = mContext.getSharedPreferences("PACKAGENAME", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEdit = pref.edit();
			prefEdit.putString("packageName", packageName);
			// The name is saved before the request is built, so getPackageName below returns this
			// caller's name.
			prefEdit.commit();
			
			this.provisioning_id = id;
			this.provisioning_password = password;
			this.provisioning_mac = macAddr;
			
			ZImsLog.Log("CCPClientManager mCCPProvisioningMessenger = " + mCCPProvisioningMessenger);
			
			if(mCCPProvisioningMessenger != null)
			{
				try
				{
					Message msg = Message.obtain(null, CCPMessage.ID.callStartEngine.id());
					msg.replyTo = mCCPClientProvisioningMessenger;
					msg.getData().putString("packageName", getPackageName());
					msg.getData().putString("id",this.provisioning_id);
					msg.getData().putString("password",this.provisioning_password);
					
					
					msg.getData().putString("mac",this.provisioning_mac);
					
					
					
					mCCPProvisioningMessenger.send(msg);
					bRet = true;
				}catch(Exception e)
				{
					// A failed send drops the provisioning Messenger and reports
					// provisioning_service error -50 to every listener.
					mCCPProvisioningMessenger = null;
					for (CCPClientListener listener : (Vector<CCPClientListener>) mAppListenerList.clone())
					{
						listener.onServiceConnectedError("provisioning_service", -50);
					}
					ZImsLog.LogError("CCPClientManager logIn_Exception ");
					return false;
				}
			}
			return bRet;
		}
		
		/**
		 * Stops audio if the VoIP service is running and resets the init guard, so the next
		 * connection sends callVoipInit again. It then requests deregistration and unbinds. If the
		 * deregister send fails, it returns false before unbinding, and the bindings and started
		 * service stay up.
		 */
		public boolean logOut()
		{
			boolean bRet = true;
			ZImsLog.Log("CCPClientManager logOut ()");
			
			if(isVoipServiceState())
			{
				ZImsLog.LogError("CCPClientManager logOut_isVoipServiceState is false");
				CCPMediaManager.StopAudio(mContext);
			}
			Once_Called_Voip_Init = false;
			
			
			Message msg = Message.obtain(null, CCPMessage.ID.callDeregisterRequest.id());
			
			msg.replyTo = mCCPClientRegisterMessenger;
			msg.getData().putString("packageName", getPackageName());
			
			try {
				mCCPRegisterMessenger.send(msg);
			} catch (Exception e) {
				mCCPRegisterMessenger = null;
				return false;
			}
			
			bRet = allUnbindService();
			
			return bRet;
		}
		
		/**
		 * Returns true only if the listener was present and has been removed.
		 */
		public boolean removeListener(CCPClientListener mAppListener) {
			
			ZImsLog.Log("CCPClientManager removeListener  mAppListener =  " + mAppListener);
			boolean bRet = false;
			
			if (mAppListenerList.contains(mAppListener)) {
				mAppListenerList.remove(mAppListener);
				bRet = true;
			}
			
			return bRet;
		}
		
		/**
		 * Requires a started VoIP service and registration; otherwise it returns false and leaves
		 * mute unchanged.
		 */
		public boolean setMute(boolean mute)
		{

			ZImsLog.Log("CCPClientManager setMute mute =  " + mute);
			boolean bRet = false;
			if(!isVoipServiceState())
			{
				ZImsLog.LogError("CCPClientManager setMute_isVoipServiceState is false.");
			}else if(!regiState)
			{
				ZImsLog.LogError("CCPClientManager setMute_regiState is false.");
			}else
			{
				CCPMediaManager.SetMute(mContext, mute);
				bRet = true;
			}
			return bRet;
		}
		
		/**
		 * Accepts an incoming session on the lowest free channel and returns that index. It
		 * returns -1 if the VoIP channel is unbound, the service is not started, the client is not
		 * registered, or no channel is free. Example: a table of {false, true} accepts on channel
		 * 1 and returns 1.
		 */
		public int voipAccept(int incomingSessionID) {
			
			ZImsLog.Log("CCPClientManager voipAccept incomingSessionID =  " + incomingSessionID);
			int ret = -1;
			if(mCCPVoipMessenger == null)
			{
				ZImsLog.LogError("CCPClientManager voipAccept_mCCPVoipMessenger is null.");
			}else if(!isVoipServiceState())
			{
				ZImsLog.LogError("CCPClientManager voipAccept_isVoipServiceState is false.");
			}else if(!regiState)
			{
				ZImsLog.LogError("CCPClientManager voipAccept_regiState is false.");
			}else
			{
				int channelIndex = -1;

				for ( int i = 0 ; i < mVoIPEnableChannels.length ; i++ )
				{
					if ( mVoIPEnableChannels[i] )
					{
						channelIndex = i;
						break;
					}
				}
				
				if(channelIndex == -1)
				{
					ZImsLog.LogError("CCPClientManager voipAccept_channelIndex = -1");
					return -1;
				}

				Message msg = Message.obtain(null, CCPMessage.callVoipAccept._id);
				msg.replyTo = mCCPClientVoipMessenger;
				msg.getData().putString("packageName", getPackageName());
				msg.getData().putInt("SessionID", incomingSessionID);
				msg.getData().putInt("ChannelIndex", channelIndex);
				// The index is set before sending, so it is returned even when the send throws;
				// that failure is only printed.
				ret = channelIndex;
				try
				{
					mCCPVoipMessenger.send(msg);
				}catch(RemoteException e)
				{
					e.printStackTrace();
				}
			}
			return ret;
		}

		/**
		 * Starts an outgoing call on the lowest free channel and returns its index, or -1 (no VoIP
		 * Messenger), -3 (no free channel), -4 (register send failed) or -5 (call send failed).
		 * When not registered it returns the index at once but only sends callRegisterRequest. The
		 * callees and channel then wait until voipCallAfterRegister sends them or registerError
		 * cancels them.
		 */
		public int voipCall(String[] callee){
			
			StringBuilder value = new StringBuilder();
			if (callee != null) {
				for (int i = 0; i < callee.length; i++) {
					value.append(callee[i] + " ;");
				}
				ZImsLog.Log("CCPClientManager voipCall value =  " + value);
			}
			
			
			int nRet = -1;
			if (mCCPVoipMessenger != null) 
			{
				boolean have_AvailChannel = false;
				int availChannelindex = -3;
				
				for ( int i = 0 ; i < mVoIPEnableChannels.length ; i++ )
				{
					if ( mVoIPEnableChannels[i] )
					{
						have_AvailChannel = true;
						availChannelindex = i;
						break;
					}
				}

				ZImsLog.LogDebug("CCPClientManagermVoIPEnableChannels.length = " + mVoIPEnableChannels.length);
				
				if(!have_AvailChannel)
				{
					ZImsLog.LogError("CCPClientManager voipCall_availChannelIndex is null(-3).");
					nRet = -3;
				}
				
				
				else
				{
					nRet = availChannelindex;
					ZImsLog.Log("CCPClientManager voipCall() channelIndex = " + availChannelindex);
					Message msg = null;

					// not registered yet: register first, the call is sent afterwards
					if ( !regiState )
					{
						// Only one deferred call is held; a second voipCall before registration
						// finishes overwrites the callees and channel.
						mIsWillSendCall = true;
						mCallee = callee;
						mChannel = availChannelindex;
						
						msg = Message.obtain(null, CCPMessage.ID.callRegisterRequest.id());
						msg.replyTo = mCCPClientRegisterMessenger;
						msg.getData().putString("packageName", getPackageName());
						try {
							mCCPRegisterMessenger.send(msg);
						} catch (Exception e) {
							// With the flag cleared, a later voipCallAfterRegister ignores the
							// stored callees.
							mCCPRegisterMessenger = null;
							mIsWillSendCall = false;
							return -4;
						}
					}else
					{
						msg = Message.obtain(null, CCPMessage.callVoipCall._id);
						msg.replyTo = mCCPClientVoipMessenger;
						msg.getData().putString("packageName", getPackageName());
						msg.getData().putInt("ChannelIndex", availChannelindex);
						msg.getData().putStringArray("Participants", callee);
						try
						{
							mCCPVoipMessenger.send(msg);
						}catch(RemoteException e)
						{
							e.printStackTrace();
							nRet = -5;
						}
					}
				}
			}else
			{
				ZImsLog.LogError("CCPClientManager voipCall_mCCPVoipMessenger is null(-1).");
				nRet = -1;
			}
			return nRet;
		}

		/**
		 * Clears any deferred call first, so ending during registration stops
		 * voipCallAfterRegister from sending it, even if the end request cannot be sent. Unlike
		 * hold, it does not require registration.
		 */
		public boolean voipEnd(int ChannelIndex) {
			
			ZImsLog.Log("CCPClientManager voipEnd channelIndex =  " + ChannelIndex + " mIsWillSendCall = "
					+ mIsWillSendCall);
			
			mIsWillSendCall = false;
			boolean bRet = false;
			if(mCCPVoipMessenger == null)
			{
				ZImsLog.LogError("CCPClientManager voipEnd_mCCPVoipMessenger is null.");
			}else if(!isVoipServiceState())
			{
				ZImsLog.LogError("CCPClientManager voipEnd_isVoipServiceState is false.");
			}else
			{
				
				Message msg = Message.obtain(null, CCPMessage.callVoipEnd._id);
				msg.replyTo = mCCPClientVoipMessenger;
				msg.getData().putString("packageName", getPackageName());
				msg.getData().putInt("ChannelIndex", ChannelIndex);
				
				try
				{
					mCCPVoipMessenger.send(msg);
					bRet = true;
				}catch (RemoteException e)
				{
					// A RemoteException drops the VoIP Messenger and returns false; the same
					// pattern recurs in the hold and setter methods below.
					mCCPVoipMessenger = null;
				}
			}
			return bRet;
		}

		/**
		 * Needs a VoIP Messenger, a started service and registration; otherwise returns false
		 * without sending.
		 */
		public boolean voipHold(int channelIndex) {
			
			
			ZImsLog.Log("CCPClientManager voipHold channelIndex =  " + channelIndex);

			boolean bRet = false;
			if(mCCPVoipMessenger == null)
			{
				ZImsLog.LogError("CCPClientManager voipHold_mCCPVoipMessenger is null.");
			}else if(!isVoipServiceState())
			{
				ZImsLog.LogError("CCPClientManager voipHold_isVoipServiceState is false.");
			}else if(!regiState)
			{
				ZImsLog.LogError("CCPClientManager voipHold_regiState is false.");
			}else
			{
				Message msg = Message.obtain(null, CCPMessage.callVoipSendHold._id);
				msg.replyTo = mCCPClientVoipMessenger;
				msg.getData().putString("packageName", getPackageName());
				msg.getData().putInt("ChannelIndex", channelIndex);
				try
				{
					mCCPVoipMessenger.send(msg);
					bRet = true;
				}catch (RemoteException e)
				{
					mCCPVoipMessenger = null;
				}
			}
			
			return bRet;
		}

		/**
		 * Same preconditions and failure handling as voipHold, sending callVoipSendHoldoff
		 * instead.
		 */
		public boolean voipHoldOff(int channelIndex) {

			ZImsLog.Log("CCPClientManager voipHoldOff channelIndex =  " + channelIndex);

			boolean bRet = false;
			if(mCCPVoipMessenger == null)
			{
				ZImsLog.LogError("CCPClientManager voipHoldOff_mCCPVoipMessenger is null.");
			}else if(!isVoipServiceState())
			{
				ZImsLog.LogError("CCPClientManager voipHoldOff_isVoipServiceState is false.");
			}else if(!regiState)
			{
				ZImsLog.LogError("CCPClientManager voipHoldOff_regiState is false.");
			}else
			{
				Message msg = Message.obtain(null, CCPMessage.callVoipSendHoldoff._id);
				msg.replyTo = mCCPClientVoipMessenger;
				msg.getData().putString("packageName", getPackageName());
				msg.getData().putInt("ChannelIndex", channelIndex);
				try
				{
					mCCPVoipMessenger.send(msg);
					bRet = true;
				}catch (RemoteException e)
				{
					mCCPVoipMessenger = null;
				}
			}
			
			return bRet;
		}

		/**
		 * Checks service state and registration before sending callVoipReject. Any exception from
		 * the send, including one from a null Messenger, is printed and gives false.
		 */
		public boolean voipReject(int incomingSessionID, int rejectType) {

			ZImsLog.Log("CCPClientManager voipReject incomingSessionID =  " + incomingSessionID
					+ "   ||rejectType = " + rejectType);

			boolean bRet = false; 
			if(!isVoipServiceState())
			{
				ZImsLog.LogError("CCPClientManager voipReject_isVoipServiceState is false");
			}else if(!regiState)
			{
				ZImsLog.LogError("CCPClientManager voipReject_regiState is false");
			}else
			{
				Message msg = Message.obtain(null, CCPMessage.callVoipReject._id);
				msg.replyTo = mCCPClientVoipMessenger;
				msg.getData().putString("packageName", getPackageName());
				msg.getData().putInt("SessionID", incomingSessionID);
				msg.getData().putInt("RejectType", rejectType);
				try
				{
					mCCPVoipMessenger.send(msg);
					bRet = true;
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			return bRet;
		}
		
		/**
		 * Hands dtmfType to CCPMediaManager.SendDTMF directly instead of messaging the service, so
		 * only service state and registration are checked.
		 */
		public boolean voipSendDtmf(int channelIndex, int dtmfType) {
			
			ZImsLog.Log("CCPClientManager voipSendDtmf channelIndex =  " + channelIndex
					+ "   dtmfType = " + dtmfType);
			boolean ret = false;
			if(!isVoipServiceState())
			{
				ZImsLog.LogError("CCPClientManager voipSendDtmf_isVoipServiceState is false.");
			}
			else if(!regiState)
			{
				ZImsLog.LogError("CCPClientManager voipSendDtmf_regiState is false.");
			}else
			{
				CCPMediaManager.SendDTMF(mContext, dtmfType);
				ret = true;
			}
			return ret;
		}

		/**
		 * Only asks the service for a new count; the local channel table is resized later, in
		 * onChangeChannelCount.
		 */
		public boolean voipSetChannelCount(int channelCount) {

			ZImsLog.Log("CCPClientManager voipSetChannelCount channelCount = " +channelCount);
			boolean bRet = false;
			if(mCCPVoipMessenger == null)
			{
				ZImsLog.LogError("CCPClientManager voipSetChannelCount_mCCPVoipMessenger is null.");
			}else if(!isVoipServiceState())
			{
				ZImsLog.LogError("CCPClientManager voipSetChannelCount_isVoipServiceState is false.");
			}else
			{
				try
				{
					Message msg = Message.obtain(null, CCPMessage.callVoipSetChannelCount._id);
					msg.replyTo = mCCPClientVoipMessenger;
					msg.getData().putString("packageName", getPackageName());
					msg.getData().putInt("ChannelCount", channelCount);
					mCCPVoipMessenger.send(msg);
					bRet = true;
				}catch(RemoteException e)
				{
					mCCPVoipMessenger = null;
				}
			}
			
			return bRet;
		}

		/**
		 * The codec array is forwarded as given, null included; only the logging skips a null
		 * array.
		 */
		public boolean voipSetCodec(int[] codec) {
			
			
			boolean bRet = false;
			if(mCCPVoipMessenger == null)
			{
				ZImsLog.LogError("CCPClientManager voipSetCodec_mCCPVoipMessenger is null.");
			}else if(!isVoipServiceState())
			{
				ZImsLog.LogError("CCPClientManager voipSetCodec_isVoipServiceState is false.");
			}else
			{
				StringBuilder value = new StringBuilder();

				if (codec != null)
				{
					for (int i = 0; i < codec.length; i++) {
						value.append(codec[i] + " ;");
					}
					ZImsLog.Log("CCPClientManager voipSetCodec codec = " + value);
				}
				
					try
					{
						Message msg = Message.obtain(null, CCPMessage.callVoipSetCodec._id);
						msg.replyTo = mCCPClientVoipMessenger;
						msg.getData().putString("packageName", getPackageName());
						msg.getData().putIntArray("Codec", codec);
						mCCPVoipMessenger.send(msg);
						bRet = true;
					}catch(RemoteException e)
					{
						mCCPVoipMessenger = null;
					}
				}
			return bRet;
		}

		/**
		 * Sets the DTMF type on the service side; returns false if the channel is missing, the
		 * service is not started, or the send fails.
		 */
		public boolean voipSetDtmfType(int dtmfType) {

			ZImsLog.Log("CCPClientManager voipSetDtmfType dtmfType = " + dtmfType);
			boolean bRet = false;
			if(mCCPVoipMessenger == null)
			{
				ZImsLog.LogError("CCPClientManager voipSetDtmfType_mCCPVoipMessenger is null.");
			}else if(!isVoipServiceState())
			{
				ZImsLog.LogError("CCPClientManager voipSetDtmfType_isVoipServiceState is false.");
			}else
			{
				try
				{
					Message msg = Message.obtain(null, CCPMessage.callVoipSetDtmfType._id);
					msg.replyTo = mCCPClientVoipMessenger;
					msg.getData().putString("packageName", getPackageName());
					msg.getData().putInt("DtmfType", dtmfType);
					mCCPVoipMessenger.send(msg);
					bRet = true;
				}catch(RemoteException e)
				{
					mCCPVoipMessenger = null;
				}
			}
			
			return bRet;
		}
		
		/**
		 * Forwards both bounds unchanged under MinPort and MaxPort; the result only reports
		 * whether the message was sent.
		 */
		public boolean voipSetRtpPortRange(int minPort, int maxPort) {

			ZImsLog.Log("CCPClientManager voipSetRtpPortRange minPort = " + minPort
					+ " maxPort = " + maxPort);
			boolean bRet = false;
			if(mCCPVoipMessenger == null)
			{
				ZImsLog.LogError("CCPClientManager voipSetRtpPortRange_mCCPVoipMessenger is null.");
			}else if(!isVoipServiceState())
			{
				ZImsLog.LogError("CCPClientManager voipSetRtpPortRange_isVoipServiceState is false.");
			}else
			{
				try
				{
					Message msg = Message.obtain(null, CCPMessage.callVoipSetRtpPortRange._id);
					msg.replyTo = mCCPClientVoipMessenger;
					msg.getData().putString("packageName", getPackageName());
					msg.getData().putInt("MinPort", minPort);
					msg.getData().putInt("MaxPort", maxPort);
					mCCPVoipMessenger.send(msg);
					bRet = true;
				}catch(RemoteException e)
				{
					mCCPVoipMessenger = null;
				}
			}
			return bRet;
		}
}
