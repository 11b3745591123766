/*
 * Drives call audio through a MediaRTP engine obtained from a TisVoipMedia. The constructor
 * registers the proxy audio plugins, builds the AudioConsumer and AudioProducer, and pushes
 * default FEC, PLC, volume and enhancement settings. startAudio then picks the AudioManager mode
 * and echo settings, starts RTP and waits briefly on a latch, unmutes both directions and
 * registers a headset/noisy broadcast receiver; stopAudio reverses these steps while isPlaying is
 * true. setSoundPath moves output between speaker, receiver, wired earphone and Bluetooth SCO, and
 * a Bluetooth state listener calls it again when SCO drops. setAudioCodec must run before
 * startRecord, or before startAudio when both static NXP flags are true, because both iterate
 * tiAudioCodecs, which starts null.
 */
package com.ti.voip.media;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ti.voip.MediaRTP;
import com.ti.voip.ProxyAudioConsumer;
import com.ti.voip.ProxyAudioProducer;
import com.ti.voip.tdav_codec_id_t;
import com.ti.voip.utils.BluetoothWrapper;

import java.io.File;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Owns one call's audio setup; every engine setting is forwarded to the MediaRTP returned by
 * media, so media must hold a live engine before construction.
 */
public class TisVoipAudio {
	private static final String TAG = "TisVoipAudio";

	// ステータス
	private int headsetState = 0;
	/**
	 * Created on the first BLUETOOTH route request and dropped in stopAudio, so each call
	 * registers its own listener.
	 */
	private BluetoothWrapper bluetoothWrapper = null;
	private Device device;
	private boolean l_isTxMuted = false;
	private boolean l_isRxMuted = false;
	/**
	 * Message codes dispatched by mHandler; only MSG_NETWORK_FAIL triggers a callback, the other
	 * two are only logged.
	 */
	protected static final int MSG_DTMF_RECEIVED = 0x60;
	protected static final int MSG_AUDIO_PACKET_LOST = 0x61;
	protected static final int MSG_NETWORK_FAIL = 0x63;
	private NetworkListener mNetworkListener = null;
	/**
	 * Stored by setNetworkListener alongside the listener; starts at 11.
	 */
	protected int nNoPacketTimeLimit = 11;
	/**
	 * Created with a count of 2 in startAudio; code holding this public latch counts it down, and
	 * startAudio stops waiting at zero or after 1000 ms.
	 */
	public CountDownLatch mDoneLatch = null;
	
	private AudioConsumer audioConsumer = null;
	private AudioProducer audioProducer = null;
	private Set<AudioCodec> tiAudioCodecs;
	private AudioManager audioManager = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private AudioReceiver audioReceiver = null;
	private TisVoipMedia media = null;
	private int tiAudioPayload = -1;
	/**
	 * Static, so the first instance's probe fills these for every later instance; 0 means not yet
	 * known.
	 */
	public static int mNativeSampleRate = 0;
	public static int mNativeFrameCount = 0;
	
	protected static final int AEC_TYPE_NONE = 0;
	protected static final int AEC_TYPE_WEBRTC = 1;
	protected static final int AEC_TYPE_SPEEX = 2;
	private boolean isPlaying = false;
	
	/**
	 * SoundPath
	 * 	  0 : Speaker
	 *    1 : Reciever
	 *    2 : WiredHeadSet(EarPhone)
	 *    3 : BTHeadSet
	 *    
	 */
	public static enum SoundPath {
		/**
		 * Ordinals match the javadoc numbering: SPEAKER 0, RECIEVER 1, EARPHONE 2, BLUETOOTH 3,
		 * and NONE 4, which setSoundPath rejects as unavailable.
		 */
		SPEAKER, RECIEVER, EARPHONE, BLUETOOTH, NONE
	};
	
	public static enum AudioCodec {
		CODEC_AMR_NB_OA,
		CODEC_AMR_NB_BE,
		CODEC_AMR_WB_OA,
		CODEC_AMR_WB_BE,
		CODEC_GSM,
		CODEC_PCMA,
		CODEC_PCMU,
		CODEC_ILBC,
		CODEC_SPEEX_NB,
		CODEC_SPEEX_WB,
		CODEC_SPEEX_UWB,
		CODEC_BV16,
		CODEC_BV32,
		CODEC_EVRC,
		CODEC_G729AB,
		CODEC_G722,
		CODEC_SILK_NB,
		CODEC_SILK_WB,
		CODEC_OPUS_NB,
		CODEC_OPUS_WB,
		CODEC_OPUS_FB
	}

	public enum Agc {
		OFF,
		ON,
		INVERSE
	}

	public enum Cng {
		OFF,
		ON
	}

	/**
	 * getLoopBackMode returns the ordinal, so NONE 0, IP 1 and RTP 2 match the integers
	 * setLoopBackMode accepts.
	 */
	public enum LoopBackMode {
		NONE,
		IP,
		RTP
	}
	
	/**
	 * When true, startAudio sends "kt_app=true", forces MODE_IN_CALL and may apply the NXP
	 * parameter; stopAudio sends "kt_app=false".
	 */
	public static boolean IS_KT_AUDIO_FIRMWARE_PARAMS = false;
	/**
	 * Set through setEnableNXP, and consulted only when IS_KT_AUDIO_FIRMWARE_PARAMS is also true.
	 */
	public static boolean IS_KT_NXP_ENABLE = false;
	protected LoopBackMode loopbackMode = LoopBackMode.NONE;
	/**
	 * Starts at RECIEVER and is changed only by setSoundPath and the Bluetooth listener, so it
	 * reflects the last route that was applied.
	 */
	private SoundPath curSoundPath = SoundPath.RECIEVER;
	private boolean isBluetoothMode = false;
	private boolean isBluetoothScoOn = false;
	private boolean canBluetoothSco = false;
	/**
	 * Default mode; startAudio replaces it with the device's call mode unless the
	 * firmware-parameter flag is set.
	 */
	int CALL_MODE = AudioManager.MODE_IN_COMMUNICATION;
	private boolean isAudioRoute = false;
	
	private int getHeadsetState() {
		return headsetState;
	}
	
	private void setHeadsetState(int state) {
		this.headsetState = state;
	}

	public boolean getBluetoothMode() {
		return this.isBluetoothMode;
	}

	public SoundPath getCurrentSoundPath() {
		return curSoundPath;
	}

	public int getLoopBackMode() {
		return loopbackMode.ordinal();
	}

	public Set<AudioCodec> getAudioCodecs() {
		return tiAudioCodecs;
	}

	protected MediaRTP getMediaRTP() {
		return media.getMediaRTP();
	}

	public AudioProducer getAudioProducer() {
		return audioProducer;
	}

	public AudioConsumer getAudioConsumer() {
		return audioConsumer;
	}

	protected Handler getMsgHandler() {
		return mHandler;
	}

	public int getPayloadType() {
		return tiAudioPayload;
	}

	/**
	 * Built without an explicit Looper, so it binds to the thread that constructs this object, and
	 * the network listener runs on that thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The only message that reaches the listener; it is skipped if no listener has been
			// set.
			case MSG_NETWORK_FAIL:
				TiLog.w(TAG, "NOTIFY : MSG_AUDIO_NETWORK_TIMEOUT");
				if (mNetworkListener != null) mNetworkListener.onNetworkTimeout();
				break;
			case MSG_DTMF_RECEIVED:
				TiLog.w(TAG, "NOTIFY : MSG_DTMF_RECEIVED:"
						+ String.valueOf(msg.arg1));
				break;
			case MSG_AUDIO_PACKET_LOST:
				TiLog.w(TAG, "NOTIFY : MSG_VIDEO_PACKET_LOST");
				break;
			}
		}
	};

	/**
	 * initAudio needs media and device, so both are assigned before it runs.
	 */
	public TisVoipAudio(TisVoipMedia avMedia) {
		TiLog.d(TAG, "initAudio()");
		media = avMedia;
		device = Device.getInstance();
		initAudio();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void getNativeAudioProperty() {
		// Only the first query per process reaches the AudioManager; later instances reuse the
		// static values.
		if(mNativeSampleRate == 0) {
			AudioManager myAudioMgr = (AudioManager) media.getContext().getSystemService(Context.AUDIO_SERVICE);
			// These output properties exist from API 17 on, which is why initAudio calls this only
			// on JELLY_BEAN_MR1 or later.
			String nativeParameter = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			String nativeFrameCount	= myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			TiLog.d(TAG, "native samplerate:"+nativeParameter + ", framecount:"+nativeFrameCount);
			mNativeSampleRate = Integer.parseInt(nativeParameter);
			mNativeFrameCount = Integer.parseInt(nativeFrameCount);
		}
	}
	
	private void initAudio() {
		TiLog.d(TAG, "initAudio()");
		// Both plugins are registered before the consumer and producer that use them are created.
		ProxyAudioConsumer.registerPlugin();
		ProxyAudioProducer.registerPlugin();
		audioConsumer = new AudioConsumer(this);
		audioConsumer.setContext(media.getContext());
		audioConsumer.setActive();
		audioProducer = new AudioProducer(this);
		audioProducer.setContext(media.getContext());
		audioProducer.setActive();
		// Audio Manager
		audioManager = (AudioManager) media.getContext().getSystemService(
				Context.AUDIO_SERVICE);
		// Bluetooth Adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// FEC
		media.getMediaRTP().setAudioFEC(false);
		// FEC starts disabled with level 10 ready; setFECOn and setFECLevel change these later.
		media.getMediaRTP().setAudioFECLevel(10);

		// PLC
		media.getMediaRTP().setAudioPLC(true);
		media.getMediaRTP().setAudioPLCType(0);

		// level
		media.getMediaRTP().setVolumeMic(device.getVolumeMic());
		media.getMediaRTP().setVolumeSpk(device.getVolumeSpk());

		// enhancement
		media.getMediaRTP().setEchoTail(0);

		// Echo tail 0, AGC off and noise suppression -30 are the starting values; startAudio later
		// resets the echo settings according to hardware or software AEC.
		media.getMediaRTP().setAgcOn(0);

		media.getMediaRTP().setNoiseSuppress(-30);
		
		isPlaying = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getNativeAudioProperty();
		} else {
            // Before API 17 the output properties can't be queried, so fixed values of 16000 Hz
            // and 512 frames are used instead.
            mNativeSampleRate = 16000;
            mNativeFrameCount = 512;
			TiLog.d(TAG, "not support. native samplerate:"+mNativeSampleRate + ", framecount:"+mNativeFrameCount);
		}
	}

	// bluetooth 사용 가능한 버전이면 설정에 따라 register
	private void registerBluetoothListener(Context context) {
		// The null check keeps repeated BLUETOOTH requests from registering a second listener
		// within one call.
		if (Device.isBluetoothAvailable() && bluetoothWrapper == null) {
			bluetoothWrapper = BluetoothWrapper.getInstance(context);
			if (bluetoothWrapper == null) {
				TiLog.e(TAG, "ERROR : Cannot create BluetoothWrapper");
			} else {
				bluetoothWrapper
						.setBluetoothChangeListener(new BluetoothWrapper.BluetoothChangeListener() {
							@Override
							public void onBluetoothStateChanged(int state) {
								// Reads the wrapper's own SCO state rather than trusting the
								// callback's state argument.
								isBluetoothScoOn = bluetoothWrapper.isBluetoothOn();
								if (!isBluetoothScoOn) {

									// 블루투스 연결이 끊긴 경우
									TiLog.d(TAG,
											"onBluetoothStateChanged : path - "
													+ curSoundPath);
									// Re-applies the last route. If that route was BLUETOOTH and
									// no headset can take SCO, the BLUETOOTH branch changes
									// nothing and curSoundPath stays BLUETOOTH.
									setSoundPath(curSoundPath);

								} else {

									// 블루투스 연결이 된 경우

									curSoundPath = SoundPath.BLUETOOTH;
									bluetoothWrapper.setBluetoothOn(true);
								}

							}
						});
				bluetoothWrapper.register();
			}
		}
	}

	public void setAecType(int aecType) {
		TiLog.w(TAG, "setAecType : " + aecType);
		media.getMediaRTP().setAecType(aecType);
	}

	/**
	 * 유선 이어폰(헤드셋)일 시 True
	 */
	@SuppressWarnings("deprecation")
	public boolean isHeadsetMode() {
		// Calls audioManager without a null check and relies on initAudio having set it.
		return audioManager.isWiredHeadsetOn();
	}

	public boolean isSpeakerMode() {
		if (audioManager == null) {
			return false;
		} else {
			return audioManager.isSpeakerphoneOn();
		}
	}
	
	public boolean isAudioPlaying() {
		return isPlaying;
	}

	public boolean isTxMuted() {
		return audioProducer.isTxMuted();
	}

	public boolean isRxMuted() {
		// Reads the static flag that setRxMute writes, so the value is shared by all instances.
		return AudioConsumer.PULL_SILENCE;
	}

	public boolean isRecording() {
		return audioConsumer.isRecording();
	}
	
	public void setAudioRoute(boolean enable) {
		TiLog.i(TAG, "setAudioRoute"+"(bEnable="+enable+")");
		isAudioRoute = enable;
	}

	private void setAudioCodecs(Set<AudioCodec> codecs, int payload) {
		this.tiAudioCodecs = codecs;
		this.tiAudioPayload = payload;
		int mCodec = 0;

		Iterator<AudioCodec> i = codecs.iterator();

		while (i.hasNext()) {
			AudioCodec codec = i.next();

			if (codec.equals(AudioCodec.CODEC_AMR_NB_OA)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_amr_nb_oa
						.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_AMR_NB_BE)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_amr_nb_be
						.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_AMR_WB_OA)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_amr_wb_oa
						.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_AMR_WB_BE)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_amr_wb_be
						.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_GSM)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_gsm.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_PCMA)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_pcma
						.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_PCMU)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_pcmu.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_ILBC)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_ilbc.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_SPEEX_NB)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_speex_nb
						.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_SPEEX_WB)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_speex_wb
						.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_SPEEX_UWB)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_speex_uwb
						.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_BV16)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_bv16.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_BV32)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_bv32.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_EVRC)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_evrc.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_G729AB)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_g729ab
						.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_G722)) {
				mCodec |= tdav_codec_id_t.tdav_codec_id_g722.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_SILK_NB)) {
				mCodec = tdav_codec_id_t.tdav_codec_id_silk_nb
						.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_SILK_WB)) {
				mCodec = tdav_codec_id_t.tdav_codec_id_silk_wb
						.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_OPUS_NB)) {
				mCodec = tdav_codec_id_t.tdav_codec_id_opus_nb
						.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_OPUS_WB)) {
				mCodec = tdav_codec_id_t.tdav_codec_id_opus_wb
						.swigValue();
			} else if (codec.equals(AudioCodec.CODEC_OPUS_FB)) {
				mCodec = tdav_codec_id_t.tdav_codec_id_opus_fb
						.swigValue();
			}
		}
	}

	private void setNXPbyCodec() {
		TiLog.i(TAG, "setNXPbyCodec()");
		// Defaults to narrow band; a single AMR-WB or G722 codec in the set switches it to
		// "NXP=WB". For example, {PCMU} sends "NXP=NB" and {G722} sends "NXP=WB".
		String strCodecMode = "NXP=NB";
		Iterator<AudioCodec> i = tiAudioCodecs.iterator();
		while (i.hasNext()) {
			AudioCodec codec = i.next();
			if (codec.equals(AudioCodec.CODEC_AMR_WB_OA)
					|| codec.equals(AudioCodec.CODEC_AMR_WB_BE)
					|| codec.equals(AudioCodec.CODEC_G722)) {
				TiLog.i(TAG, " +codec=" + codec);
				strCodecMode = "NXP=WB";
				break;
			}
		}
		TiLog.i(TAG, " +audioManager.setParameters("+strCodecMode+")");
		audioManager.setParameters(strCodecMode);
	}

	
	public void SetKTFirmParams(boolean bEnable) {
		TiLog.i(TAG, "SetKTFirmParams(bEnable="+bEnable+")");
		media.getMediaRTP().setNXPenable(bEnable);
	}

	public synchronized void setAudioPlay(boolean a) {
		isPlaying = a;
	}

	public void setAudioSRTPCryptoType(int type) {
		media.getMediaRTP().setAudioSRTPCryptoType(type);
	}

	public void setAudioSRTPMode(int mode) {
		media.getMediaRTP().setAudioSRTPMode(mode);
	}

	public void setGenPacketLoss(int percent) {
		media.getMediaRTP().setAudioGenPacketloss(percent);
	}

	public void setFECOn(boolean flag) {
		media.getMediaRTP().setAudioFEC(flag);
	}

	public void setFECLevel(int ebn) {
		media.getMediaRTP().setAudioFECLevel(ebn);
	}

	public void setPLCOn(boolean flag) {
		media.getMediaRTP().setAudioPLC(flag);
	}

	public void setPLCType(int plcType) {
		media.getMediaRTP().setAudioPLCType(plcType);
	}
	
	public void setRxMute(boolean bEnable) {
		TiLog.d(TAG, "setRxMute(bEnable="+bEnable+")");
		// Receive mute is applied twice, as the static consumer flag that isRxMuted reports and
		// through the producer.
		AudioConsumer.PULL_SILENCE = bEnable;
		audioProducer.setRxMute(bEnable);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void setSoundPath(SoundPath path) {
		TiLog.d(TAG, "setSoundPath"+"(path="+path+")");
		if (audioManager != null) TiLog.d(TAG, "A2DP : " + audioManager.isBluetoothA2dpOn()
				+ ", ScoAvailOffCall : "
				+ audioManager.isBluetoothScoAvailableOffCall() + ", BTSco : "
				+ audioManager.isBluetoothScoOn() + ", mode : "
				+ audioManager.getMode());
		// The Bluetooth listener is registered on the first BLUETOOTH request, so the
		// BLUETOOTH branch below has a wrapper to work with.
		if (path.equals(SoundPath.BLUETOOTH)) {
			// Registered before the route is chosen, so the BLUETOOTH branch below has a wrapper
			// to query.
			registerBluetoothListener(media.getContext());
		}
		SoundPath prvPath = curSoundPath;
		if (path.equals(SoundPath.SPEAKER)) {
			curSoundPath = path;
			// SCO is turned off before the speakerphone is turned on, so output doesn't stay on
			// the headset.
			if (Device.isBluetoothAvailable() && bluetoothWrapper != null
					&& bluetoothWrapper.isBluetoothOn()) {
				bluetoothWrapper.setBluetoothOn(false);
			}

			if (!isSpeakerMode()) {

				audioManager.setSpeakerphoneOn(true);
			}
		} else if ((path.equals(SoundPath.EARPHONE) && isHeadsetMode())
				|| path.equals(SoundPath.RECIEVER)) {
			// A RECIEVER request with a wired headset plugged in is recorded as EARPHONE. An
			// EARPHONE request without a headset skips this branch and ends in the error log with
			// the route unchanged.
			if (path.equals(SoundPath.RECIEVER) && isHeadsetMode()) {

				// 헤드셋이 연결이 되어 있는 상태에서, 원래 path가 receiver일 경우에는 earphone으로
				curSoundPath = SoundPath.EARPHONE;
			} else {
				curSoundPath = path;
			}
			if (Device.isBluetoothAvailable() && bluetoothWrapper != null
					&& bluetoothWrapper.isBluetoothOn()) {
				bluetoothWrapper.setBluetoothOn(false);
			}

			if (isSpeakerMode()) {

				audioManager.setSpeakerphoneOn(false);
			}
		} else if (path.equals(SoundPath.BLUETOOTH)) {
			if (Device.isBluetoothAvailable() && bluetoothWrapper != null) {
				TiLog.d(TAG, "path can BT : " + bluetoothWrapper.canBluetooth() +
						", state :" + bluetoothWrapper.isBTHeadsetConnected() + 
						", sco on : "+bluetoothWrapper.isBluetoothOn());
				// Acts only when SCO isn't already fully up on both the wrapper and AudioManager;
				// otherwise the route and curSoundPath are left as they are.
				if (!bluetoothWrapper.isBluetoothOn()
						|| !audioManager.isBluetoothScoOn()) {
					// Without a usable connected headset, curSoundPath keeps its earlier value
					// even though BLUETOOTH was requested.
					if (bluetoothWrapper.canBluetooth()
							&& bluetoothWrapper.isBTHeadsetConnected()) {

						if (isSpeakerMode()) {
							audioManager.setSpeakerphoneOn(false);
						}
						bluetoothWrapper.setBluetoothOn(true);
						curSoundPath = path;
					}
				}
			}
		} else {
			TiLog.e(TAG, "Unavailable soundpath! : " + path);
		}
		TiLog.d(TAG, "SoundPath: curpath="+curSoundPath + ", prvpath="+prvPath);
	}

	public void sendDTMF(int digit) {
		TiLog.d(TAG, "sendDTMF(dtmf="+digit+", isTxMuted:"+isTxMuted()+")");
		// Sends whether or not transmit is muted, unlike sendDtmfTone.
		media.getMediaRTP().sendDTMF(digit);
	}
	
	public int sendDtmfEvent(int event) {
		int tid = 0;
		sendDTMF(event);
		return tid;
	}
	
	public int sendDtmfTone( char number ) {
		TiLog.d(TAG, "sendDtmfTone(number="+number+", isTxMuted: "+isTxMuted()+")");
		// Tones are dropped while transmit is muted; the return value is 0 in both cases.
		if (isTxMuted() == false) {
			media.getMediaRTP().sendDtmfTone(number);
		}
		return 0;
	}

	public void setPayloadForDTMF(int payload) {
		TiLog.d(TAG, "setPayloadForDTMF(payload="+payload+")");
		media.getMediaRTP().setPayloadTypeForDTMF(payload);
	}

	public void setEnableNXP(boolean enable) {
		TiLog.i(TAG, "setEnableNXP(bEnable="+enable+")");
		IS_KT_NXP_ENABLE = enable;
	}

	public String setLoopBackMode(int mode) {
		TiLog.i(TAG, "setLoopBackMode:"+mode);
		// The engine receives the raw mode before it is interpreted, so values other than 1 or 2
		// reach it too.
		media.getMediaRTP().setLoopBack(mode);
		
		String loopBackCfg = null;
		switch (mode) {
		case 1: // ip loop
			loopbackMode = LoopBackMode.IP;
			loopBackCfg = "loopback:ip-pkt-loopback jitterbuffer-fixed-60-120";
			break;
		case 2: // rtp loop
			loopbackMode = LoopBackMode.RTP;
			loopBackCfg = "loopback:rtp-media-loopback jitterbuffer-adaptive-60-120-200";
			break;
		// Any mode other than 1 or 2, including the 0 that stopAudio passes, clears loopback and
		// returns null.
		default:
			loopbackMode = LoopBackMode.NONE;
			loopBackCfg = null;
		}
		return loopBackCfg;
	}

	public void setAudioCodec(AudioCodec mCodec, int payload) {
		
		TiLog.d(TAG, "setAudioCodec"+"(codec="+mCodec+",payload="+payload+")");
		int codec_id = 0;
		// Replaces any previous codec set with a one-element EnumSet; getCurrentCodecString,
		// startRecord and setNXPbyCodec read this set.
		EnumSet<AudioCodec> codecs = EnumSet.of(mCodec);
		tiAudioCodecs = codecs;
		this.tiAudioPayload = payload;
		if (mCodec.equals(AudioCodec.CODEC_AMR_NB_OA)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_amr_nb_oa.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_AMR_NB_BE)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_amr_nb_be.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_AMR_WB_OA)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_amr_wb_oa.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_AMR_WB_BE)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_amr_wb_be.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_GSM)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_gsm.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_PCMA)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_pcma.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_PCMU)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_pcmu.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_ILBC)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_ilbc.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_SPEEX_NB)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_speex_nb.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_SPEEX_WB)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_speex_wb.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_SPEEX_UWB)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_speex_uwb.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_BV16)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_bv16.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_BV32)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_bv32.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_EVRC)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_evrc.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_G729AB)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_g729ab.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_G722)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_g722.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_SILK_NB)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_silk_nb.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_SILK_WB)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_silk_wb.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_OPUS_NB)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_opus_nb.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_OPUS_WB)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_opus_wb.swigValue();
		} else if (mCodec.equals(AudioCodec.CODEC_OPUS_FB)) {
			codec_id = tdav_codec_id_t.tdav_codec_id_opus_fb.swigValue();
		}
	}

	public String getCurrentCodecString() {
		String codec_str = "";

		// Appends each name followed by a space in set iteration order, so {PCMU} gives "PCMU "
		// and an empty set gives "".
		Iterator<AudioCodec> i = tiAudioCodecs.iterator();

		while (i.hasNext()) {
			AudioCodec codec = i.next();

			if (codec.equals(AudioCodec.CODEC_AMR_NB_OA)) {
				codec_str = codec_str + "AMR_NB_OA ";
			} else if (codec.equals(AudioCodec.CODEC_AMR_NB_BE)) {
				codec_str = codec_str + "AMR_NB_BE ";
			} else if (codec.equals(AudioCodec.CODEC_AMR_WB_BE)) {
				codec_str = codec_str + "AMR_WB_BE ";
			} else if (codec.equals(AudioCodec.CODEC_AMR_WB_OA)) {
				codec_str = codec_str + "AMR_WB_OA ";
			} else if (codec.equals(AudioCodec.CODEC_BV16)) {
				codec_str = codec_str + "BV16 ";
			} else if (codec.equals(AudioCodec.CODEC_BV32)) {
				codec_str = codec_str + "BV32 ";
			} else if (codec.equals(AudioCodec.CODEC_EVRC)) {
				codec_str = codec_str + "EVRC ";
			} else if (codec.equals(AudioCodec.CODEC_G729AB)) {
				codec_str = codec_str + "G729AB ";
			} else if (codec.equals(AudioCodec.CODEC_GSM)) {
				codec_str = codec_str + "GSM ";
			} else if (codec.equals(AudioCodec.CODEC_ILBC)) {
				codec_str = codec_str + "ILBC ";
			} else if (codec.equals(AudioCodec.CODEC_PCMA)) {
				codec_str = codec_str + "PCMA ";
			} else if (codec.equals(AudioCodec.CODEC_PCMU)) {
				codec_str = codec_str + "PCMU ";
			} else if (codec.equals(AudioCodec.CODEC_SPEEX_NB)) {
				codec_str = codec_str + "SPEEX_NB ";
			} else if (codec.equals(AudioCodec.CODEC_SPEEX_UWB)) {
				codec_str = codec_str + "SPEEX_UWB ";
			} else if (codec.equals(AudioCodec.CODEC_SPEEX_WB)) {
				codec_str = codec_str + "SPEEX_WB ";
			} else if (codec.equals(AudioCodec.CODEC_G722)) {
				codec_str = codec_str + "G722 ";
			} else if (codec.equals(AudioCodec.CODEC_SILK_NB)) {
				codec_str = codec_str + "SILK_NB ";
			} else if (codec.equals(AudioCodec.CODEC_SILK_WB)) {
				codec_str = codec_str + "SILK_WB ";
			} else if (codec.equals(AudioCodec.CODEC_OPUS_NB)) {
				codec_str = codec_str + "OPUS_NB ";
			} else if (codec.equals(AudioCodec.CODEC_OPUS_WB)) {
				codec_str = codec_str + "OPUS_WB ";
			} else if (codec.equals(AudioCodec.CODEC_OPUS_FB)) {
				codec_str = codec_str + "OPUS_FB ";
			}
		}
		return codec_str;
	}

	public void startAudio() {
		TiLog.d(TAG, "startAudio()");
		
		if( IS_KT_AUDIO_FIRMWARE_PARAMS ) {
			audioManager.setParameters("kt_app=true");

			if (IS_KT_NXP_ENABLE) {
				setNXPbyCodec();
			}
			setAudioMode(AudioManager.MODE_IN_CALL);
		} else {
			// The device chooses the mode from the AudioManager; it is kept in CALL_MODE.
			CALL_MODE = Device.getInstance().getCallMode(audioManager);
			setAudioMode(CALL_MODE);
		}
		
		// With hardware AEC the software echo tail and suppression are zeroed; otherwise the tail
		// comes from the device's AEC delay, with -50 active and -80 suppression.
		if (Device.getInstance().isHardwareAEC()) {
			TiLog.i(TAG, "HardwareAEC");
			setEchoTail(0);
			setEchoSuppressActive(0);
		} else {
			TiLog.i(TAG, "SoftwareAEC");
			setEchoTail(Device.getInstance().getAecDelay());
			setEchoSuppressActive(-50);
			setEchoSuppress(-80);
		}
		
		mDoneLatch = new CountDownLatch(2);
		// Clears the stop flag that a previous stopAudio set, so the restarted RTP threads are not
		// stopped immediately.
		media.getMediaRTP().stopRtpFlag(false);
		
		media.startRTP(2);
		try {
			// The boolean result is ignored, so startup continues after 1000 ms even if the latch
			// never reaches zero.
			mDoneLatch.await(1000L, TimeUnit.MILLISECONDS);
			TiLog.i(TAG, "> exit latch.");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Both directions are unmuted at every start, whatever mute state the previous call left.
		setTxMute(false);
		setRxMute(false);

		// One receiver instance is registered under two filters; stopAudio unregisters it once and
		// nulls it so the next start registers it again.
		if (audioReceiver == null) {
			audioReceiver = new AudioReceiver();
			IntentFilter itF = new IntentFilter("android.intent.action.HEADSET_PLUG");
			media.getContext().registerReceiver(audioReceiver, itF);
			IntentFilter audioBecomeNoisyfilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
			media.getContext().registerReceiver(audioReceiver, audioBecomeNoisyfilter);
		}
        
        // Set last, so stopAudio does nothing until startup has finished.
        isPlaying = true;
	}
	
	public void stopAudio() {
		TiLog.d(TAG, "stopAudio() :"+isPlaying);
		// The guard makes repeated or early stopAudio calls no-ops.
		if (isPlaying) {
			setLoopBackMode(0);
			isPlaying = false;
			// The engine stop flag is raised before the producer and consumer threads are stopped.
			media.getMediaRTP().stopRtpFlag(true);
			audioManager.setSpeakerphoneOn(false);
			if (audioReceiver != null) {
				media.getContext().unregisterReceiver(audioReceiver);
				audioReceiver = null;
			}

			if(audioProducer != null) {
				audioProducer.stopThread();
			}
			
			// Under OpenSL playback the consumer's thread is not stopped here.
			if (!AudioConsumer.Use_OpenSL) {
				audioConsumer.stopThread();
			}
			
			// Recording is stopped before RTP shuts down.
			if (isRecording()) {
				stopRecord();
			}
			TiLog.i(TAG, "MediaRTP.stop");
			media.stopRTP();

			// The listener is removed and the wrapper dropped, so the next BLUETOOTH request
			// registers afresh.
			if (Device.isBluetoothAvailable() && bluetoothWrapper != null) {
				bluetoothWrapper.unregister();
				SystemClock.sleep(1L);
				bluetoothWrapper.setBluetoothChangeListener(null);
				bluetoothWrapper = null;
				SystemClock.sleep(1L);
			}
			if (IS_KT_AUDIO_FIRMWARE_PARAMS) {
				setAudioMode(AudioManager.MODE_NORMAL);
				audioManager.setParameters("kt_app=false");
			}

			setAudioMode(AudioManager.MODE_NORMAL);
			// -1 marks that no payload is set until setAudioCodec runs again.
			tiAudioPayload = -1;
			
			TiLog.d(TAG, "audio stopped!");
		}
	}
	
	/**
	 * Handles headset plug events and AUDIO_BECOMING_NOISY while audio runs.
	 */
	class AudioReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Mute states are captured on entry so only the directions this call muted are unmuted
			// at the end.
			boolean bTxMuted = isTxMuted();
			boolean bRxMuted = isRxMuted();
			boolean bMuteALL = false;
			
			if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				bMuteALL = true;
				TiLog.d(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!! ACTION_AUDIO_BECOMING_NOISY ");
				if (!bTxMuted) {
					setTxMute(true);
				}
				
				if (!bRxMuted) {
					setRxMute(true);
				}
			}
			
			if (intent.getAction().equalsIgnoreCase("android.intent.action.HEADSET_PLUG")) {
				// Stores the broadcast's "state" extra, or -1 when it is missing.
				int intExtra = intent.getIntExtra("state", -1);
				setHeadsetState(intExtra);
				TiLog.d(TAG, "HeadSet State : " + getHeadsetState());
				
			}
			if (bMuteALL) {
				if (!bTxMuted) {
					setTxMute(false);
				}
				
				if (!bRxMuted) {
					setRxMute(false);
				}
			}
		}
	}
	
	public void startRecord(String recFilePath, String fileName) {
		TiLog.i(TAG, "startRecord , isRecording:"+isRecording()+" path:"+recFilePath + ", file:"+fileName);
		if (isRecording()) {
			TiLog.i(TAG, "startRecord , already recording started.");
		} else {
			// Make record directory if not exist
			File directory = new File(recFilePath);
			// The directory is created only when missing.
			if (!directory.exists()) {
				try {
					TiLog.i(TAG, "Not found recording directory. make directory.");
					directory.mkdirs();
				} catch (Exception e) {
					TiLog.e(TisVoipAudio.class.getCanonicalName(), "Record directory creation failed.\n" + e.getMessage());
				}
			}

			String path = recFilePath + "/" + fileName;
			audioConsumer.setRecord(true);

			// startRecord is called once per codec in the set: AMR-WB and G722 record at 16000 Hz,
			// every other codec at 8000. For example, {G722} records at 16000 and {PCMA} at 8000.
			Iterator<AudioCodec> i = tiAudioCodecs.iterator();
			while (i.hasNext()) {
				AudioCodec codec = i.next();
				if ((codec.equals(AudioCodec.CODEC_AMR_WB_OA))||(codec.equals(AudioCodec.CODEC_AMR_WB_BE))||(codec.equals(AudioCodec.CODEC_G722))) {
					media.getMediaRTP().startRecord(16000, path);
				} else {
					media.getMediaRTP().startRecord(8000, path);
				}
			}
		}
	}
	
	public void stopRecord() {
		TiLog.i(TAG, "stopRecord , isRecording:"+isRecording());

		// The engine is told to stop even when no recording is active; only the consumer flag
		// depends on isRecording.
		media.getMediaRTP().stopRecord();
		if (isRecording()) {
			audioConsumer.setRecord(false);
		}
	}
	
	/**
	 * 음성 패킷 미수신 시 이 리스너를 통해 해당함수가 호출된다.
	 *
	 */
	public interface NetworkListener {
		/**
		 * NetworkListener의 실제 구현함수
		 * 
		 * Audio packet이 일정 시간동안 수신되지 않을 경우 호출된다.
		 */
		abstract public void onNetworkTimeout();
	}
	
	/**
	 * 기본값은 11초로 설정되어 있다.
	 * 
	 * @param listener your implementer
	 * @param timeLimit select UI
	 */
	public void setNetworkListener(NetworkListener listener, int timeLimit) {
		// The listener is called from mHandler when MSG_NETWORK_FAIL arrives.
		mNetworkListener = listener;
		nNoPacketTimeLimit = timeLimit;
	}

	public int getQoS() {
		return media.getMediaRTP().getQoS();
	}

	public void resetNetworkQueue() {
		TiLog.d(TAG, "resetNetworkQueue()");
		// The consumer's buffers are reset before the engine's queue, which is given the same 2
		// that startAudio passes to startRTP.
		audioConsumer.reset();
		media.getMediaRTP().resetNetworkQueue(2);
	}

	public void setAudioMode(int mode) {
		TiLog.d(TAG, "setAudioMode(newmode="+mode+")");
		if (audioManager != null) {
			int old_mode = audioManager.getMode();
			// setMode is skipped when the mode already matches, and the whole call does nothing if
			// audioManager is null.
			if( mode != old_mode ) {
				audioManager.setMode(mode);
				TiLog.d(TAG, " +audioManager.setMode(newmode="+mode+",oldmode="+old_mode+")");
			}
		}
	}

	public void setVolumeMic(float volume) {
		media.getMediaRTP().setVolumeMic(volume);
	}
	
	public void setVolumeSpk(float volume) {
		media.getMediaRTP().setVolumeSpk(volume);
	}
	
	public void setAgcOn(int value) {
		media.getMediaRTP().setAgcOn(value);
	}

	public void setAgcLevel(int value) {
		media.getMediaRTP().setAgcLevel(value);
	}

	public void setAgcIncrement( int value ) {
		media.getMediaRTP().setAgcIncrement(value);
	}

	public void setAgcDecrement( int value ) {
		media.getMediaRTP().setAgcDecrement(value);
	}

	public void setAgcMaxGain( int db ) {
		media.getMediaRTP().setAgcMaxGain(db);
	}

	public void setCngOn(int value) {
		media.getMediaRTP().setCngOn(value);
	}

	public void setCngLevel(int value) {
		media.getMediaRTP().setCngLevel(value);
	}

	public void setEchoSuppress(int value) {
		media.getMediaRTP().setEchoSuppress(value);
	}

	public void setEchoSuppressActive(int value) {
		media.getMediaRTP().setEchoSuppressActive(value);
	}
	
	public void setEchoTail(int value) {
		TiLog.w(TAG, "setEchoTail : " + value);
		media.getMediaRTP().setEchoTail(value);
	}
	
	public void setNoiseSuppress(int value) {
		media.getMediaRTP().setNoiseSuppress(value);
	}
	
	public void setPtime(int value) {
		TiLog.i(TAG, "setPtime(ptime="+value+")");
		media.getMediaRTP().setPtime(value);
	}
	
	public void setFrequencyForDTMF(int value) {
		media.getMediaRTP().setFrequencyForDTMF(value);
	}

	public void setTxGain(int value) {
	}

	public void setTxMute(boolean bMuted) {
		TiLog.d(TAG, "setTxMute(bEnable="+bMuted+")");
		// The producer holds the transmit mute that isTxMuted reports and sendDtmfTone checks.
		audioProducer.setTxMute(bMuted);
	}
	
}
