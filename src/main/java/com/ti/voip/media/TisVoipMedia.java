/*
 * Runs the media side of a call on top of a native MediaRTP session. Class loading picks and loads
 * one of two native library builds. Each instance lazily creates one audio and one video helper,
 * turns the chosen media type and the helpers' codec lists into the integers MediaRTP takes, and
 * sends native callbacks on to the helpers' message handlers. Call setMediaType and
 * createAudio/createVideo before getLocalOffer, because getLocalOffer calls setCodecs, which reads
 * all three. setRemoteOffer and startRTP/stopRTP follow. The isRTPPlaying flag is static, so every
 * instance shares it.
 */
package com.ti.voip.media;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.ti.voip.MediaRTP;
import com.ti.voip.MediaRTPListener;
import com.ti.voip.tdav_codec_id_t;
import com.ti.voip.media.TisVoipAudio.AudioCodec;
import com.ti.voip.media.TisVoipVideo.DebugLevel;
import com.ti.voip.media.TisVoipVideo.VideoCodec;
import com.ti.voip.utils.NetworkUtils;
import com.ti.voip.utils.TisVoipParams;
import com.ti.voip.utils.TisVoipParser;

public class TisVoipMedia {
	private static final String TAG = "TisVoipMedia";
	/**
	 * prtVersion joins these four parts as COMPANY.PROJECT_NAME(ENGINE_TYPE).ENGINE_VER, and
	 * getVersionName returns only the last one.
	 */
	private final String COMPANY = "TI";
	private final String PROJECT_NAME = "GC";
	private final String ENGINE_TYPE = "A";
	private final String ENGINE_VER = "201512210";
	
	private Context context = null;
    private TisVoipVideo video = null;
    private TisVoipAudio audio = null;
    private MediaRTP mediaRTP = null;
    /**
     * Stays NONE until setMediaType is called; convertMediaType turns NONE into 0.
     */
    private MediaType mediaType = MediaType.NONE;
    private TisVoipParams params = null;
    /**
     * Both ports stay 0 until getLocalOffer decodes them from the MediaRTP result.
     */
    private int tiAudioPort = 0;
    private int tiVideoPort = 0;
    private String tiLocalIP = "";
    private String tiMACAddress = "";
    /**
     * Static and volatile, so one value is shared by every instance and across threads; startRTP
     * sets it and stopRTP clears it.
     */
    private static volatile boolean isRTPPlaying = false;
    
	public enum MediaType {
		NONE, AUDIO, VIDEO, AUDIOVIDEO
	}
	
	static {
		
		// Device.isNeon selects which native library build is loaded. Load errors are only logged
		// and not rethrown, so class initialization still completes.
		try {
			if (!Device.isNeon()) {
				System.loadLibrary("tiVoIP");
				TiLog.i(TAG, "neon not supported");
			} else {
				System.loadLibrary("tiVoIP_neon");
				TiLog.i(TAG, "neon supported");
			}
			// Device supported API levels
			Log.d("TiVoIP", " API Ver = " + android.os.Build.VERSION.SDK_INT);
			Log.d("TiVoIP", " Build.BOARD = " + android.os.Build.BOARD);
			Log.d("TiVoIP", " Build.HARDWARE = " + android.os.Build.HARDWARE);
		
		} catch (UnsatisfiedLinkError e){
			TiLog.e(TAG, "Native code library failed to load.\n" + e.getMessage());
		} catch (Exception e) {
			TiLog.e(TAG, "Native code library failed to load.\n" + e.getMessage());
		}
	}
	
    /**
     * A null context is not stored, so the field stays null, and the parser and getMacAddress then
     * run without a context.
     */
    public TisVoipMedia(Context p_context) {
    	prtVersion();
    	
    	if(p_context != null) {
    		context = p_context;
    	}
    	
		//create a mediaRTP.
		if(mediaRTP == null) mediaRTP = new MediaRTP();
		
		Log.d(TAG, "media type : " + mediaType.ordinal());
		
		//Set MediaRTP listener		
		mediaRTPcallback = new TisVoipMediaCallback();
		mediaRTPcallback.setActivate( true );
		
	    //Load the audio/video parameters for this Android version and model
	    TisVoipParser parser = new TisVoipParser(context);
		// Audio tuning values are chosen by OS release and device model; setAudio later reads
		// params.audio.
		params = parser.getAVParams(android.os.Build.VERSION.RELEASE, android.os.Build.MODEL);		
    }
    
    /**
     * Reads the mediaType field and returns the number MediaRTP expects: AUDIO 2, VIDEO 4,
     * AUDIOVIDEO 6 (2 plus 4), NONE 0. The same 2 and 4 are the type values that startRTP tests.
     */
    private int convertMediaType( MediaType _type ) 
    {
        int media = 0;
        if (mediaType.equals(MediaType.AUDIO)) {
            media = 2;
        } else if (mediaType.equals(MediaType.VIDEO)) {
            media = 4;
        } else if (mediaType.equals(MediaType.AUDIOVIDEO)) {
            media = 6;
        }
        return media;
    }
    
    /**
	 * @return TisVoipAudio object.
	 */
    public TisVoipAudio createAudio() {
		TiLog.d(TAG, "createAudio()");		
		// Created once and reused afterwards. Passing this instance gives the helper access to the
		// engine.
		if(audio == null) {
			audio = new TisVoipAudio(this);
		}
		
		return audio;
	}
    
    /**
	 * @return TisVoipVideo object.
	 */
    public TisVoipVideo createVideo() {
    	TiLog.d(TAG, "createVideo()");
    	// Created once and reused afterwards, like the audio helper; until then the rate and fps
    	// getters below return 0.
    	if(video == null) { 
    		video = new TisVoipVideo(this);
    	}
    	
    	return video;
	}
    
    /*
     * return network received rate
     */
    public double getBitrateRecv() {
    	return video == null ? 0 : video.networkBitrateRecv;
    }

    /*
     * return network send rate
     */
    public double getBitrateSend() {
    	return video == null ? 0 : video.networkBitrateSend;
    }

    protected Context getContext() {
        return context;
    }
    
    public long getCpuUsage() {
        // Unlike its neighbours this has no null check, so createVideo must have been called
        // first.
        return video.getCpuUsage();
    }

    /*
     * return video decode fps
     */
    public long getFpsRecv() {
    	return video == null ? 0 : video.consumer_fps;
    }
    
    /*
     * return video encode fps
     */   
    public long getFpsSend() {
    	return video == null ? 0 : video.producer_fps;
    }
 
    protected int getLocalAudioPort() {
        return tiAudioPort;
    }

    public String getLocalIP() {
        TiLog.i(TAG,"getLocalIP()");      
        // Refreshes both cached values, which getSavedLocalIP and getSavedMacAddress return later
        // without querying again.
        tiLocalIP = NetworkUtils.getLocalIpAddress(context);
        tiMACAddress = getMacAddress();
        TiLog.i(TAG," IP="+tiLocalIP+", MAC="+tiMACAddress);
        return tiLocalIP;
    }    
    
    public String getLocalIpFromRemoteHost(int type, String dst, int port) {
    	TiLog.i(TAG, "getLocalIpFromRemoteHost-type:" + type + ", dst:"+dst+", port:"+port);
        // Works like getLocalIP but asks NetworkUtils for the local address used toward dst:port;
        // type is passed through unchanged.
        tiLocalIP = NetworkUtils.getLocalIpFromRemoteHost(type, dst, port);
        tiMACAddress = getMacAddress();
        TiLog.i(TAG," IP="+tiLocalIP+", MAC="+tiMACAddress);
        return tiLocalIP;
    }
    
    public  int[] getLocalOffer() {
    	// Ports 0,0 make getLocalOffer use the MediaRTP overload that takes no ports.
    	return getLocalOffer(0,0);
    }
    
    public int[] getLocalOffer(int aport, int vport) {
    	return getLocalOffer("0.0.0.0", aport, vport);
    }

    public int[] getLocalOffer(String ip, int aport, int vport) {
        TiLog.i(TAG,"getLocalOffer ip:"+ip+", aport:"+aport+", vport:"+vport);
        
        double result = 0;
        int[] ports = new int[2];		
		//setCodecs() should be called before MediaRTP getLocalOffer().
        setCodecs();
        
        TiLog.d(TAG, "LO media type : " + mediaType.ordinal());
        
        // The overload without ports is used only when both ports are 0; if just one is 0, both
        // values are still passed explicitly.
        if(aport == 0 && vport == 0) {
            result = mediaRTP.getLocalOffer(convertMediaType(mediaType), ip);
        }
        else {
            result = mediaRTP.getLocalOffer(convertMediaType(mediaType), ip, aport, vport);
        }

        // The result packs both ports as aport * 100000 + vport
        ports[0] = (int) (result / 100000.0);
        // Example: a result of 1000020002 gives 1000020002 / 100000 = 10000.20002, truncated to
        // audio port 10000, and 1000020002 % 100000 = 20002 for the video port. This works because
        // a port never reaches 100000.
        ports[1] = (int) (result % 100000.0);
        
        // These cached copies are what getLocalAudioPort and getLocalVideoPort return.
        tiAudioPort = ports[0];
        tiVideoPort = ports[1];
        
        TiLog.i(TAG, "getLocalOffer result: aport=" + ports[0] + " vport=" + ports[1] );        
        return ports;
    }


    protected int getLocalVideoPort() {
        return tiVideoPort;
    }  

    public String getMacAddress() {
        // Needs a non-null context. Returns null when WifiManager reports no connection info.
        WifiInfo wifiInfo = ((WifiManager) getContext().getSystemService(
				Context.WIFI_SERVICE)).getConnectionInfo();
        return wifiInfo == null? null : wifiInfo.getMacAddress();
    }

    protected MediaRTP getMediaRTP() {
        return this.mediaRTP;
    }
        
	/**
	 * @return the mediaType
	 */
	public MediaType getMediaType() {
		return mediaType;
	}
    
    /**
     * Set in the constructor.
     */
    public TisVoipMediaCallback mediaRTPcallback = null;
    
    /**
     * Callback type 1 posts message 98 and type 2 posts message 99 to the video handler; type 10
     * posts message 96 with i1 in arg1 to the audio handler. i2 is not used, and any other type is
     * ignored. The video or audio helper must already exist for its types. Being synchronized, two
     * callbacks never run at once on the same listener.
     */
    class TisVoipMediaCallback extends MediaRTPListener {
        @Override
        synchronized public void OnCallback(int type, int i1, int i2) {

            if (type == 1) {
            	Message msg = video.getMsgHandler().obtainMessage(98);
            	video.getMsgHandler().sendMessage(msg);
            } else if (type == 2) {
            	Message msg = video.getMsgHandler().obtainMessage(99);
            	video.getMsgHandler().sendMessage(msg);
            } else if (type == 10) {
            	Message msg = audio.getMsgHandler().obtainMessage(96);
            	msg.arg1 = i1;
            	audio.getMsgHandler().sendMessage(msg);
            }
        }
    }
        
    protected String getSavedLocalIP() {
        return tiLocalIP;
    }

    protected String getSavedMacAddress() {
        return tiMACAddress;
    }

    public String getVersionName(){
    	return ENGINE_VER;
    }
    
    protected boolean isRTPPlaying() {
        return isRTPPlaying;
    }
    
    public void prtVersion() {
    	Log.i(TAG, "****** TisMediaEngineApi Version: " + COMPANY + "." + PROJECT_NAME + "("+ ENGINE_TYPE +")." + getVersionName() + " ******");
    }
    
    /**
     * Needs createAudio to have run. Logs, then applies the device-specific params.audio values
     * one by one; agc_on is passed as its enum ordinal.
     */
    public void setAudio() {
    	TiLog.i(TAG, "******************* setAudio() ********************");
    	TiLog.i(TAG, "echo_tail            : " + params.audio.echo_tail);
    	TiLog.i(TAG, "echo_suppress        : " + params.audio.echo_suppress);
    	TiLog.i(TAG, "echo_suppress_active : " + params.audio.echo_suppress_active);
    	TiLog.i(TAG, "noise_suppress       : " + params.audio.noise_suppress);
    	TiLog.i(TAG, "agc_level            : " + params.audio.agc_level);
    	TiLog.i(TAG, "agc_maxgain          : " + params.audio.agc_maxgain);
    	TiLog.i(TAG, "agc_increase         : " + params.audio.agc_increase);
    	TiLog.i(TAG, "agc_decrease         : " + params.audio.agc_decrease);
    	TiLog.i(TAG, "agc_on               : " + params.audio.agc_on);
    	
    	audio.setEchoTail(params.audio.echo_tail);
    	audio.setEchoSuppress(params.audio.echo_suppress);
    	audio.setEchoSuppressActive(params.audio.echo_suppress_active);
    	audio.setNoiseSuppress(params.audio.noise_suppress);
    	audio.setAgcLevel(params.audio.agc_level);
    	audio.setAgcMaxGain(params.audio.agc_maxgain);
    	audio.setAgcIncrement(params.audio.agc_increase);
    	audio.setAgcDecrement(params.audio.agc_decrease);
    	audio.setAgcOn(params.audio.agc_on.ordinal());
    }
    
    /**
	 * Enable or disable one or many codecs between H263, H264, MPEG4,...
	 */
    protected void setCodecs() {
    	// Masks start empty. A payload stays -1 when its side is excluded by the media type or its
    	// helper has not been created.
    	int a_codecs = 0;
    	int v_codecs = 0;
    	int a_payload = -1;
    	int v_payload = -1;

    	TiLog.d(TAG, "setCodecs() : media type -> " + getMediaType() + ", audio : " + audio + ", video : " + video);
    	
    	// Video codecs are gathered for VIDEO, AUDIOVIDEO and also NONE; only AUDIO excludes them.
    	// Each known codec ORs in its id, so a repeated codec changes nothing, and an unknown one
    	// is only logged.
    	if (video != null && getMediaType() != MediaType.AUDIO) {
			for (VideoCodec videoCodec : video.getVideoCodecs()) {
				if (videoCodec.equals(VideoCodec.CODEC_H263)) {
					v_codecs |= tdav_codec_id_t.tdav_codec_id_h263
							.swigValue();
					TiLog.d(TAG, "video codec : CODEC_H263");
				} else if (videoCodec.equals(VideoCodec.CODEC_H264_BP10)) {
					v_codecs |= tdav_codec_id_t.tdav_codec_id_h264_bp10
							.swigValue();
					TiLog.d(TAG, "video codec : CODEC_H264_BP10");
				} else if (videoCodec.equals(VideoCodec.CODEC_H264_BP20)) {
					v_codecs |= tdav_codec_id_t.tdav_codec_id_h264_bp20
							.swigValue();
					TiLog.d(TAG, "video codec : CODEC_H264_BP20");
				} else if (videoCodec.equals(VideoCodec.CODEC_H264_BP30)) {
					v_codecs |= tdav_codec_id_t.tdav_codec_id_h264_bp30
							.swigValue();
					TiLog.d(TAG, "video codec : CODEC_H264_BP30");
				} else if (videoCodec.equals(VideoCodec.CODEC_MPEG4)) {
					v_codecs |= tdav_codec_id_t.tdav_codec_id_mp4ves_es
							.swigValue();
					TiLog.d(TAG, "video codec : CODEC_MPEG4");
				} else {
					TiLog.d(TAG, "video : unsupported codec " + videoCodec);
				}
			}
			v_payload = video.getPayloadType();
		}
		
		// Mirrors the video block: only VIDEO excludes audio, and unknown codecs are logged and
		// skipped.
		if (audio != null && getMediaType() != MediaType.VIDEO) {
			for(AudioCodec audioCodec : audio.getAudioCodecs()){
				if (audioCodec.equals(AudioCodec.CODEC_AMR_NB_OA)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_amr_nb_oa.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_AMR_NB_OA");
				} else if (audioCodec.equals(AudioCodec.CODEC_AMR_NB_BE)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_amr_nb_be.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_AMR_NB_BE");
				} else if (audioCodec.equals(AudioCodec.CODEC_AMR_WB_OA)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_amr_wb_oa.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_AMR_WB_OA");
				} else if (audioCodec.equals(AudioCodec.CODEC_AMR_WB_BE)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_amr_wb_be.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_AMR_WB_BE");
				} else if (audioCodec.equals(AudioCodec.CODEC_GSM)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_gsm.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_GSM");
				} else if (audioCodec.equals(AudioCodec.CODEC_PCMA)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_pcma.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_PCMA");
				} else if (audioCodec.equals(AudioCodec.CODEC_PCMU)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_pcmu.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_PCMU");
				} else if (audioCodec.equals(AudioCodec.CODEC_ILBC)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_ilbc.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_ILBC");
				} else if (audioCodec.equals(AudioCodec.CODEC_SPEEX_NB)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_speex_nb.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_SPEEX_NB");
				} else if (audioCodec.equals(AudioCodec.CODEC_SPEEX_WB)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_speex_wb.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_SPEEX_WB");
				} else if (audioCodec.equals(AudioCodec.CODEC_SPEEX_UWB)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_speex_uwb.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_SPEEX_UWB");
				} else if (audioCodec.equals(AudioCodec.CODEC_BV16)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_bv16.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_BV16");
				} else if (audioCodec.equals(AudioCodec.CODEC_BV32)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_bv32.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_BV32");
				} else if (audioCodec.equals(AudioCodec.CODEC_EVRC)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_evrc.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_EVRC");
				} else if (audioCodec.equals(AudioCodec.CODEC_G729AB)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_g729ab.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_G729AB");
				} else if (audioCodec.equals(AudioCodec.CODEC_G722)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_g722.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_G722");
				} else if (audioCodec.equals(AudioCodec.CODEC_SILK_NB)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_silk_nb.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_SILK_NB");
				} else if (audioCodec.equals(AudioCodec.CODEC_SILK_WB)) {
					a_codecs |= tdav_codec_id_t.tdav_codec_id_silk_wb.swigValue();
					TiLog.d(TAG, "audio codec : CODEC_SILK_WB");
				} else {
	                TiLog.d(TAG, "audio : unsupported codec " + audioCodec);
				}
			}
            a_payload = audio.getPayloadType();
		}

        TiLog.d(TAG, "!!! a_payload : " + a_payload + ", v_payload : " + v_payload);
        TiLog.d(TAG, "!!! getMediaRTP() : " + getMediaRTP());
        // Audio and video masks are joined with OR into one value, and the two payload types are
        // sent next to it.
        getMediaRTP().setCodecs(a_codecs | v_codecs, a_payload, v_payload);
	}
    
    /**
	 * Set the MediaEngine debug level.
	 * 
	 * @param level
	 *            : debug level to apply
	 */
    public void setDebugLevel(DebugLevel level) {
    	// The level goes to the Java logger directly and to the native side as its ordinal.
    	TiLog.setDebugLevel(level);
    	getMediaRTP().setDebugLevel(level.ordinal());
	}
    
    /**
	 * Enable/Disable audio
	 * @param _active : true to turn on or false to turn off (mic, speakers) 
	 */
    public void setDeviceActive(boolean _active) {
        TiLog.d(TAG,"setDeviceActive:" + _active);
		// Does nothing unless audio is playing. It starts or stops only the player or recorder
		// whose state differs from the request, so repeating a call has no effect.
		if (audio != null && audio.isAudioPlaying()) {
			TiLog.d(TAG,"consumer:"+audio.getAudioConsumer().isRunning()+", producer:"+audio.getAudioProducer().isRunning());          
			if (_active) {
				if (!audio.getAudioConsumer().isRunning()) {
					audio.getAudioConsumer().startPlayer();
				}
				if (!audio.getAudioProducer().isRunning()) {
					audio.getAudioProducer().startRecoder();
				}
			} 
			else {		
				if (audio.getAudioConsumer().isRunning()) {
					audio.getAudioConsumer().stopPlayer();
				}
				if (audio.getAudioProducer().isRunning()) {
					audio.getAudioProducer().stopRecoder();
				}
			}
		}
	}

    /**
     * Set the media type
     * @param _mediaType type of media  (NONE ,AUDIO, VIDEO, AUDIOVIDEO)
     */
    public void setMediaType(MediaType _mediaType) {        
        TiLog.d(TAG, "setMediaType(mediaType=" + _mediaType + ",ordinal=" + _mediaType.ordinal() +")");
        // Must be set before getLocalOffer, since setCodecs and convertMediaType read it. A null
        // argument throws at the log line above, before assignment.
        mediaType = _mediaType;
    }
    
    public int setRemoteOffer(String ip, int aport, int vport) {
    	TiLog.d("TisVoipMedia", "setRemoteOffer(ip=" + ip + ",oport=" + aport +",vport="+vport+")");
        // Passes straight through to MediaRTP and returns its result unchanged.
        return mediaRTP.setRemoteOffer(ip, aport, vport);
    }
    
    /**
     * type 2 starts audio and type 4 starts video, matching convertMediaType. Native start happens
     * only if that helper is not already playing, and the helper must exist. The shared flag is
     * set to true for any type, even when nothing was started.
     */
    protected synchronized void startRTP(int type) {
    	TiLog.d(TAG, "startRTP()");
        if (type == 2 && !audio.isAudioPlaying()) {
            mediaRTP.startMediaRTP(type);
        }

        if (type == 4 && !video.isVideoPlaying() ) {
            mediaRTP.startMediaRTP(type);
        }
        
        isRTPPlaying = true;
    }

    protected synchronized void stopRTP() {
    	TiLog.d(TAG, "stopRTP()");
    	// With AUDIOVIDEO the shared session stops only once neither audio nor video is playing,
    	// so stopping one side keeps the other running. Any other media type stops it at once.
    	// Synchronization keeps this from interleaving with startRTP.
    	if(getMediaType() == MediaType.AUDIOVIDEO) {
    		 if (!audio.isAudioPlaying() && !video.isVideoPlaying() ) {
    		       isRTPPlaying = false;
    		        mediaRTP.stopMediaRTP();
    		    }
    	}
    	else {
    	    isRTPPlaying = false;
    	    mediaRTP.stopMediaRTP();
    	}
    }
}
