/*
 * Wraps a single lazily created MediaEngine in static methods for audio setup, call audio control
 * and teardown. The expected order is onCreateMedia, then StartAudio and StopAudio for each call,
 * then onDestroyMedia. StartAudio copies the negotiated addresses, ports, payload types and SRTP
 * values into the engine and starts transmit muted or not, according to the stored mute flag.
 * Network timeouts from the audio layer are posted to a Handler, which reports them to every
 * registered client listener. All methods share the static engine and the started and mute flags.
 */
package com.fensatra.ccp.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.britedor.ims.media.MediaEngine;
import com.ti.voip.media.NableMedia;
import com.ti.voip.media.TisVoipAudio;
import com.fensatra.ccp.common.CCPAudioNegoInfo;
import com.fensatra.zeus.util.ZImsLog;

public class CCPMediaManager {
	
	static final String TAG = "CCPMediaManager";

	/**
	 * Created on the first getMediaEngine call and shared by every method after that.
	 */
	static MediaEngine mediaEngine = null;
	static Context mContext = null;
	static MediaEngine.NegoResult nego = null;
	/**
	 * Read only when audio starts; changing it does not touch a stream that is already running.
	 */
	static boolean bTxMute = false;
	static final int MSG_AUDIO_NETWORK_TIMEOUT = 2;
	/**
	 * True from a StartAudio until the next StopAudio, so a restart can first stop the running
	 * stream.
	 */
	static boolean mStrartAudio = false;

	public static void PauseAudio(Context context, boolean mPause, boolean mRx)
	{
		ZImsLog.Log(TAG + " PauseAudio context: " + context + " pauseTx:" + mPause + " pauseRx:" + mRx);
		getMediaEngine(context).Audio.PauseAudio(mPause, mRx);
	}
	
	public static void SendDTMF(Context context, int mValue)
	{
		ZImsLog.Log(TAG + " SendDTMF context: " + context + " mValue:" + mValue);
		getMediaEngine(context).Audio.SendDTMF(mValue);
	}
	
	public static void SetMute(Context context, boolean mMute)
	{
		ZImsLog.Log(TAG + " SetMute context: " + context + " mute:" + mMute);
		getMediaEngine(context).Audio.SetMute(mMute);
	}
	
	public static void StartAudio(Context context, CCPAudioNegoInfo audioNegoInfo)
	{
		ZImsLog.Log(TAG + " StartAudio context: " + context);
		// A second StartAudio stops the current stream before it sets up the new one.
		if (mStrartAudio)
		{
			StopAudio(context);
		}
		// The inner NegoResult needs an existing engine instance, so getMediaEngine must already
		// have run, for example through onCreateMedia.
		nego = mediaEngine.new NegoResult();
		nego.AudioDstIP = audioNegoInfo.AudioDstIP;
		nego.AudioDTMFPT = audioNegoInfo.AudioDTMFPT;
		nego.AudioLocalPort = audioNegoInfo.AudioLocalPort;
		nego.AudioPT = audioNegoInfo.AudioPT;
		nego.AudioPTime = audioNegoInfo.AudioPTime;
		nego.AudioRemotePort = audioNegoInfo.AudioRemotePort;
		nego.AudioSrcIP = audioNegoInfo.AudioSrcIP;
		nego.AudioSrtpCrypto = audioNegoInfo.AudioSrtpCrypto;
		nego.AudioSrtpLocalKey = audioNegoInfo.AudioSrtpLocalKey;
		nego.AudioSrtpRemoteKey = audioNegoInfo.AudioSrtpRemoteKey;
		nego.AudioSrtpTag = audioNegoInfo.AudioSrtpTag;
		// 저장된 mute 설정값을 시작 시 Tx 상태에 반영
	    if (onGetbTxMute())
        {
            nego.StartAudioTx = 0;
        }
        else
        {
            nego.StartAudioTx = 1;
        }
		mediaEngine.SetMediaNegoInfo(nego); 
		getMediaEngine(context).Audio.SetAudioPath(5);
		getMediaEngine(context).Audio.StartAudio(true, true);
		mStrartAudio = true;
	}
	
	public static void StopAudio(Context context)
	{
		ZImsLog.Log(TAG + " StopAudio context: " + context);
		getMediaEngine(context).Audio.StopAudio();
		mStrartAudio = false;
	}
	
	public static void attachAudioListner() {
		ZImsLog.Log(TAG + " attachAudioListner()");
		TisVoipAudio audio = null;
		audio = NableMedia.getAudio();
		ZImsLog.Log(TAG + " attachAudioListner() audio:" + audio);
		if (audio != null) {
			ZImsLog.Log(TAG + " attachAudioListner() audio1:" + audio);
			// The callback only posts a message, so client listeners run on the handler's thread,
			// not on the audio thread.
			audio.setNetworkListener(new TisVoipAudio.NetworkListener() {

				@Override
				public void onNetworkTimeout() {
					Message m = audioHandler.obtainMessage(MSG_AUDIO_NETWORK_TIMEOUT);
					audioHandler.sendMessage(m);
					ZImsLog.Log(TAG + " attachAudioListner(): "
							+ MSG_AUDIO_NETWORK_TIMEOUT);
				}

			}, 10);
		}
	}
	
	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that
	 * initializes this class.
	 */
	private static final Handler audioHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case MSG_AUDIO_NETWORK_TIMEOUT: {
				
				// Each listener in the list gets -300; an empty list means the timeout is only
				// logged.
				for ( CCPClientListener mCCPClientListener : CCPClientManager.getmAppListenerList() )
				{
					ZImsLog.Log(TAG + " audioHandler : " + MSG_AUDIO_NETWORK_TIMEOUT);
					mCCPClientListener.onMediaNetworkTimeout(-300);
				}
			}
			break;
			}
		}
	};
	
	public static MediaEngine getMediaEngine(Context context)
	{
		ZImsLog.Log(TAG + " getMediaEngine context: " + context);
    	// Only the context from the first call is kept; later callers get the same engine whatever
    	// context they pass.
    	if( mediaEngine == null)
    	{
    		mediaEngine = new MediaEngine(context);
    		mContext = context;
    	}
    	return mediaEngine;
    }
	
	private static boolean isTxMuted(Context context)
	{
        ZImsLog.Log(TAG + " isTxMuted context: " + context + " getMediaEngine(context).isTxMuted():" + getMediaEngine(context).isTxMuted());
		return getMediaEngine(context).isTxMuted();
	}
	
	public static void onCreateMedia(Context context)
	{
        // CreateMediaEngine is called only inside this log message, so changing the log must keep
        // the call.
        ZImsLog.Log(TAG + " StartAudio createMedia: "+ getMediaEngine(context).CreateMediaEngine());
		boolean createAudio = getMediaEngine(context).Audio.CreateAudio();
        ZImsLog.Log(TAG + " StartAudio createAudio: "+createAudio);
        // Audio 생성에 성공한 경우에만 네트워크 타임아웃 리스너 등록
        if (createAudio) {
            attachAudioListner();
        }
	}
	
	public static void onDestroyMedia(Context context)
	{
		// Audio is destroyed before the engine, the reverse of the order in which onCreateMedia
		// creates them.
		getMediaEngine(context).Audio.DestroyAudio();
		getMediaEngine(context).DestroyMediaEngine();
	}
	
    public static boolean onGetbTxMute()
    {
        return bTxMute;
    }

    /**
     * Only stores the flag, which takes effect at the next StartAudio; SetMute is the call that
     * reaches the running engine.
     */
    public static void onSetbTxMute(boolean bTxMute)
    {
        CCPMediaManager.bTxMute = bTxMute;
    }
    
    /**
     * An instance method that reads only static state, so every instance returns the same engine's
     * QoS value.
     */
    public int getQos(Context context)
    {
    	ZImsLog.Log(TAG + " getQos context: " + context + " getMediaEngine(context).getQos():" + getMediaEngine(context).getQoS());
    	return getMediaEngine(context).getQoS();
    }
}
