/*
 * Wraps a native call-media engine (audio, video, DTMF, RTCP statistics and media negotiation)
 * behind a Java API. Loading the class runs a static block that loads the native libraries. The
 * outer class creates and destroys the engine and passes in negotiated session data and
 * properties, while the inner Audio and Video classes hold the per-media controls. Most public
 * methods log, forward to a private static method that is either declared native or delegates to
 * NableMedia, catch Exception, and return a fallback value on failure. Apart from the static
 * context and log tag, the Java side keeps no state, so it does not check the order of calls.
 */
package com.britedor.ims.media;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import com.ti.voip.media.NableMedia;

/**
 * Every native entry point is static, so several MediaEngine instances all drive the same native
 * engine; an instance only bundles an Audio and a Video facade and may set the shared context.
 */
public class MediaEngine
{
    /**
     * Shared by the outer class and both inner classes for every log call; static, so each
     * constructor call overwrites it for all instances, and it reads "MediaEngine" only until the
     * first object is built.
     */
    private static String 	m_logtag = "MediaEngine";
    /**
     * Static and public; only the Context constructor assigns it, and nCreateMediaEngine reads it,
     * so the engine is created with whatever context was stored last, or null if none was ever
     * stored.
     */
    public    static Context context;
    
    // static code block
    static
    {
        // Runs once, when the class is initialised, before any native method can be bound;
        // failures are logged and swallowed, so class loading still succeeds and the problem only
        // shows later as an UnsatisfiedLinkError from the first native call.
        try
        {
        	Log.i(m_logtag,"Load ExtLibChecker");
        	// Must load before nGetExtLibCount and nGetExtLibName are called, because those two
        	// natives are resolved from this library.
        	System.loadLibrary("ExtLibChecker");
        	
        	// Check ExtLib
        	int numExtLib = nGetExtLibCount();
        	// A count of zero or below skips the loop and goes straight to loading Media.
        	if(numExtLib > 0){
        		for (int i = 0; i < numExtLib; i++){
        			String libName = nGetExtLibName(i);
        			Log.i(m_logtag,"Load " + libName);
        			// A library that fails to load throws out of the loop into the catch below, so
        			// later extra libraries and the Media library are then not loaded either.
        			System.loadLibrary(libName);
        		}
        	}
        	
        	Log.i(m_logtag,"load Media");
            // Loaded last, after every extra library the checker named.
            System.loadLibrary("Media");
        }
        catch (UnsatisfiedLinkError e) {Log.e(m_logtag, e.toString());}
        catch (Exception e) {Log.e(m_logtag, e.toString());}      
    }
    
    /**
     * Returns how many extra libraries to load; each index from 0 to count-1 is then passed to
     * nGetExtLibName to get one library name.
     */
    public static native int nGetExtLibCount();
    
    public static native String nGetExtLibName(int index);
    
    
    /**
     * Inner (non-static) class instances, so each one is bound to this MediaEngine and is built in
     * both constructors.
     */
    public Audio  Audio;
    public Video  Video;
    
    /**
     * Leaves the static context untouched, so CreateMediaEngine later uses a context stored by an
     * earlier instance, or null.
     */
    public MediaEngine(){
    	// Replaces the shared tag for all instances, including the one used by the static block's
    	// messages in later logs.
    	m_logtag="[*Media*]";
    	Log.i(m_logtag, "MediaEngine constructor");
    	Audio = new Audio();
    	Video = new Video();
    }
    
    public MediaEngine(Context context){
    	m_logtag="[*Media*]";
    	Log.i(m_logtag, "MediaEngine constructor");
    	Audio = new Audio();
    	Video = new Video();
    	// Stored statically so that the static nCreateMediaEngine can pass it on without an
    	// instance.
    	MediaEngine.context = context;
    }

    //======================================
    // create/destroy functions
    //======================================
    private static boolean  nCreateMediaEngine(){
    	// The engine is created with the static context, which is why one of the constructors has
    	// to have supplied a context before this call if the library needs one.
    	return NableMedia.nsMediaCreateEngine(context);
    }
    
    private static void  nDestroyMediaEngine(){
    	NableMedia.nsMediaDestroyEngine();
    }
    
    private static boolean  nCreateAudio(){
    	return NableMedia.nsMediaCreateAudio();
    }
    
    /**
     * Methods declared native here are bound to the libraries loaded in the static block, while
     * the others hand off to NableMedia; callers of the public wrappers see no difference between
     * the two kinds.
     */
    private native static boolean  nCreateVideo();
    
    private static void  nDestroyAudio(){
    	NableMedia.nsMediaDestroyAudio();
    }
    
    private native static void  nDestoryVideo();
    
    //======================================
    // Nego Functions
    //======================================
    private static void  nSetMediaNegoInfo(int a,int v,int q,int aSrcP,int aDstP,String aSrcip,String aDstip,
    		int as,int ar,int vp,int wi,int he,int ra,int bi,int vSrcP,int vDstP,String vSrcip,String vDstip,
    		int vs,int vr, int f, String l, String r, int c){
    	// Pure positional pass-through of 24 arguments; most are ints, so swapping two of them
    	// still compiles but hands the engine the wrong values.
    	NableMedia.nsMediaSetNegoInfo(a, v, q, aSrcP, aDstP, aSrcip, aDstip, as, ar, vp, wi, he, ra, bi, vSrcP, vDstP, 
    			vSrcip, vDstip, vs, vr,f, l, r, c);
    	
    }
    
    /**
     * Native method reached only through SetGipsKey.
     */
    private native static void  nSetMediaGipsKey(String key);
    
    private static void  nSetMediaTos(int tos){
    	NableMedia.nsMediaSetTos(tos);
    }
    
    private static void  nSetMediaLog(boolean on, String logname, boolean bUseStdError, boolean bOn){
    	NableMedia.nsMediaSetLog(on, logname, bUseStdError, bOn);
    }
    
    //======================================
    // Audio Functions
    //======================================
    private static boolean  nAudioStartUserData(String ip,boolean bOn,int port){
    	return NableMedia.nsMediaStartAudioUserData(ip, bOn, port);
    }
    
    private native static boolean  nVideoStartUserData(String ip,int h,int w,int c,int r,byte[] d, int IFrameRequestEnabledFlag);
    
    private static void  nAudioStopUserData(int type){
    	NableMedia.nsMediaStopAudioUserData(type);
    }
    
    private native static boolean  nVideoStopUserData(int type);
    
    private static boolean  nGetAEC(){
    	return NableMedia.nsMediaGetAEC();
    }
    
    /**
     * Uses the same NableMedia getter as nGetMediaProperty below, so the same key returns the same
     * value through either method.
     */
    private static long  nGetAudioProperty(long k){
    	return NableMedia.nsMediaGetProperty(k);
    }
    private static long nGetMediaProperty(long v){
    	return NableMedia.nsMediaGetProperty(v);
    }
    
    private static int   nGetNoise(int a, int m){
    	return NableMedia.nsMediaGetNoise(a, m);
    }
    
    private static int   nGetRTCPStatistics(int t){
    	return NableMedia.nsMediaGetRTCPStatistics(t);
    }
    
    private native static   int   nGetVideoRTCPStatistics(int t);
    
    private static int   nGetVolume(int a, int m){
    	return NableMedia.nsMediaGetVolume(a, m);
    }
    
    private static void  nPauseAudio(boolean p, boolean v){
    	NableMedia.nsMediaPauseAudio(p, v);
    }
    
    private native static void  nPauseVideo(boolean p, boolean v);
    
    private static void  nResumeAudio(boolean p, boolean v){
    	NableMedia.nsMediaResumeAudio(p, v);
    }
    
    private native static void  nResumeVideo(boolean p, boolean v);
    
    /**
     * Returns the engine's success flag, which Audio.SendDTMF does not pass back to its caller.
     */
    private static boolean  nSendDTMF(int key){
    	return NableMedia.nsMediaSendDTMF(key);
    }
    
    private static boolean  nSetAEC(boolean on){
    	return NableMedia.nsMediaSetAEC(on);
    }
    
    /**
     * Thirty-three ints forwarded in order; their meaning is fixed by position, not by name, so
     * callers must keep the exact order of Audio.SetAECConfig.
     */
    protected static boolean  nSetAECConfig(int a1, int a2, int m1, int m2, int m3, int m4, int ns1, int ns2, int n1, int n2, int n3, int n4, int n5, int n6, int d1, int d2, int seq, int sync, int drift, int fixedGain, int sync1, int drift1, int sync3, int aecwav, int echoMode, int trchamfrequency, int recordingfrequency, int delay, int skewhandle, int delaystd, int clockdriftfactor, int enable, int switchEnable) {
    	return NableMedia.nsMediaSetAECConfig(a1, a2, m1, m2, m3, m4, ns1, ns2, n1, n2, n3, n4, n5, n6, d1, d2, seq, sync, drift, fixedGain, sync1, drift1, sync3, aecwav, echoMode, trchamfrequency, recordingfrequency, delay, skewhandle, delaystd, clockdriftfactor, enable, switchEnable);
    }
    
    protected static boolean  nSetAGC(int mode, int level){
    	return NableMedia.nsMediaSetAGC(mode, level);
    }
    
    // only the first and last values are passed on to the media library
    protected static boolean  nSetAGCConfig(int minGainDb, int max, int minLevel, int skew, int frameLen) {
        return NableMedia.nsMediaSetAGCConfig(minGainDb, frameLen);
    }
    
    private static void  nSetAudioPath(int p){
    	NableMedia.nsMediaSetAudioPath(p);
    }
    
    private static boolean  nSetAudioProperty(long k, long v){
    	return NableMedia.nsMediaSetAudioProperty(k, v);
    }
    
    private static void  nSetMediaProperty(long k, long v){
    	NableMedia.nsMediaSetAudioProperty(k, v);
    }
    
    private static void  nSetProperty(long k, String v){
    	NableMedia.nsMediaSetProperty(k, v);
    }
    
    private static void  nSetMute(boolean on){
    	NableMedia.nsMediaSetMute(on);
    }
    
    private static void  nSetNoise(int a, boolean e, int m){
    	NableMedia.nsMediaSetNoise(a, e, m);
    }
    
    private static void  nSetVolume(int a, boolean e, int m){
    	NableMedia.nsMediaSetVolume(a, e, m);
    }
    
    private static void  nStartAudio(boolean tx, boolean rx){
    	NableMedia.nsMediaStartAudio(tx, rx);
    }
    
    /**
     * Takes SurfaceView objects for the local and remote picture plus send (tx) and receive (rx)
     * flags, unlike nSetWindowHandle, which takes raw Surface objects.
     */
    private native static void  nStartVideo(SurfaceView lv, SurfaceView rv, boolean tx, boolean rx);
    
    private static void  nStopAudio(){
    	NableMedia.nsMediaStopAudio();
    }
    
    private native static void  nStopVideo();
    
    //=====================================
    // Video Functions
    //=====================================
    private native static boolean nSetWindowHandle(Surface sv1, Surface sv2);
    
    /**
     * Two rectangles, each given as x, y, width and height: (x1, y1, w1, h1) first and (x2, y2,
     * w2, h2) second.
     */
    private native static boolean nDisplayPosition(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2);
    
    private native static boolean nSetCamera(int enable);
    
    private native static long  nGetVideoProperty(long k);
    
    private native static void  nSetVideoProperty(long k, long v);

    //=====================================================
    // Property identifier
    //=====================================================
    public class AudioProperty {
    		/**
    		 * Keys for GetAudioProperty and SetAudioProperty; audio keys sit in the 20000 range,
    		 * which keeps them apart from the 30000-range video keys.
    		 */
    		public static final long NA_PROP_NONE     		= 20000;
    		public static final long NA_PROP_SET_SPIRIT_MAX_JITTER= 20049;
    		public static final long NA_PROP_SET_SPIRIT_MIN_JITTER= 20048;
    }
    
    public class VideoProperty {
		/**
		 * Keys for Video.GetVideoProperty and Video.SetVideoProperty.
		 */
		public static final long NV_PROP_NONE     		= 30000;
		public static final long NV_PROP_SET_IFRAME_REQUEST = 30001;
		public static final long NV_PROP_SET_VIDEO_RFC4585_MODE= 30004;
		public static final long NV_PROP_SET_ORIENTATION_MODE= 30007;
    }
    
    //=====================================================
    // RTCP Statistics Type
    //=====================================================
    public class RtcpStatistics {
		/**
		 * Values for the type argument of Audio.GetRTCPStatistics and
		 * Video.GetVideoRTCPStatistics; one call returns one statistic.
		 */
		public static final int CumulativeLost     = 0;
		public static final int FractionLost	   = 1;
		public static final int ExtendedMaxSeq     = 2;
		public static final int Jitter	   		   = 3;
		public static final int RoundTrip     		= 4;
    }
    
    
    //======================================================
    // negotiation index
    //======================================================
    public class NegoInfo {
		/**
		 * Indices 0 to 18 for the i argument of GetMediaNegoInfo and GetMediaNegoInfoString; the
		 * int getter returns -1 and the String getter returns null when the call throws.
		 */
		public static final int AUDIO_PAYLOADTYPE     = 0;
		public static final int AUDIO_LOCAL_PORT	= 1;
		public static final int AUDIO_REMOTE_PORT     = 2;
		public static final int AUDIO_PTIME	   		= 3;
		public static final int AUDIO_LOCAL_IP = 4;
		public static final int AUDIO_REMOTE_IP = 5;
		public static final int AUDIO_NEGOCOUNT = 6;
		public static final int VIDEO_PAYLOADTYPE     = 7;
		public static final int VIDEO_LOCAL_PORT	= 8;
		public static final int VIDEO_REMOTE_PORT     = 9;
		public static final int VIDEO_WIDTH	   		= 10;
		public static final int VIDEO_HEIGHT = 11;
		public static final int VIDEO_LOCAL_IP = 12;
		public static final int VIDEO_REMOTE_IP = 13;
		public static final int VIDEO_NEGOCOUNT = 14;
		public static final int AUDIO_SRTP_TAG = 15;
		public static final int AUDIO_SRTP_LOCAL_KEY = 16;
		public static final int AUDIO_SRTP_REMOTE_KEY = 17;
		public static final int AUDIO_SRTP_CRYPTO = 18;
    }
    
    //=======================================================
    // media negotiation result
    //=======================================================
    public class NegoResult {
    	/**
    	 * Filled in by the caller and read only by SetMediaNegoInfo, which flattens it field by
    	 * field into one native call.
    	 */
    	public int AudioPT;
    	public int AudioPTime;
    	public int AudioDTMFPT;
    	public int AudioLocalPort;
    	public int AudioRemotePort;
    	public String AudioSrcIP;
    	public String AudioDstIP;
    	
    	/**
    	 * Ints, not booleans, passed as the as and ar arguments of nSetMediaNegoInfo; StartVideoTx
    	 * and StartVideoRx below go the same way as vs and vr.
    	 */
    	public int StartAudioTx;
    	public int StartAudioRx;
    	
    	public int VideoPT;
    	public int VideoWidth;
    	public int VideoHeight;
    	public int VideoFrameRate;
    	public int VideoBitRate;
    	public int VideoLocalPort;
    	public int VideoRemotePort;
    	public String VideoSrcIP;
    	public String VideoDstIP;
    	
    	public int StartVideoTx;
    	public int StartVideoRx;
    	
    	/**
    	 * The SRTP fields have initial values, so a caller that only fills in the audio and video
    	 * fields still passes non-null key strings and zero tag and crypto values.
    	 */
    	public int AudioSrtpTag = 0;
        public String AudioSrtpLocalKey = "SRTP Local Key";
        public String AudioSrtpRemoteKey = "SRTP Remote Key";
        public int AudioSrtpCrypto = 0;	
    }
    		
    //=====================================
    // Class Audio
    //=====================================
    public class Audio {
    	/**
    	 * Being an inner class, Audio can only be built through an enclosing MediaEngine, as both
    	 * outer constructors do.
    	 */
    	public Audio() {Log.i(m_logtag, "Audio constructor");}
    	
        /**
         * Returns true only when the engine reports success; a false result and a thrown Exception
         * both give false, with a different log line for each.
         */
        public boolean CreateAudio() {
            boolean bRet = false;
            Log.i(m_logtag, "CreateAudio");
            try {
                if (MediaEngine.nCreateAudio()) {
                    Log.i(m_logtag, "nCreateAudio() return true");
                    bRet = true;
                } else
                    Log.e(m_logtag, "nCreateAudio() return false");
            }
            catch (Exception e) {Log.e(m_logtag, "nCreateAudio");}
            return bRet;
        }
    	
        public void DestroyAudio(){
        	Log.i(m_logtag, "DestroyAudio");
        	try {
        		Log.i(m_logtag, "---------------------------");
        		MediaEngine.nDestroyAudio();
        		Log.i(m_logtag, "---------------------------");
        	}
        	catch(Exception e) {Log.e(m_logtag, "DestoryAudio");}
        }
        
    	/**
    	 * -1 marks a failed call, so a property whose real value is -1 cannot be told apart from
    	 * an error.
    	 */
    	public long GetAudioProperty(long k){
    		Log.i(m_logtag, "GetAudioProperty");
    		long r = -1;
		    try {
		    	r = MediaEngine.nGetAudioProperty(k);
		    }
		    catch (Exception e) {Log.e(m_logtag, "nGetAudioProperty");}
		    return r;
        }
    	
    	public int GetNoise(int channel, int mode){
    		Log.i(m_logtag, "GetNoise");
    		int r = -1;
		    try {
		    	r = MediaEngine.nGetNoise(channel, mode);
		    }
		    catch (Exception e) {Log.e(m_logtag, "GetNoise");}
		    return r;
        }
    	
    	public int GetRTCPStatistics(int type){
    		Log.i(m_logtag, "GetRTCPStatistics");
    		// The fallback is 0, not -1 as in the other getters, so a failed call looks like a
    		// real statistic of zero.
    		int r = 0;
		    try {
		    	r = MediaEngine.nGetRTCPStatistics(type);
		    }
		    catch (Exception e) {Log.e(m_logtag, "nGetRTCPStatistics");}
		    return r;
        }
    	
    	public int GetVolume(int channel, int mode){
    		Log.i(m_logtag, "GetVolume");
    		int r = -1;
		    try {
		    	r = MediaEngine.nGetVolume(channel, mode);
		    }
		    catch (Exception e) {Log.e(m_logtag, "nGetVolume");}
		    return r;
        }
    	
    	public void PauseAudio(boolean p, boolean v)
		{
			Log.i(m_logtag, "PauseAudio");
			try
			{
			    Log.i(m_logtag, "---------------------------");
			    MediaEngine.nPauseAudio(p, v);
			    Log.i(m_logtag, "---------------------------"); 
			}
			catch (Exception e) {Log.e(m_logtag, "nPauseAudio");}
		}
    	
    	public void ResumeAudio(boolean p, boolean v){
			Log.i(m_logtag, "ResumeAudio");
			try
			{
			    Log.i(m_logtag, "---------------------------");
			    MediaEngine.nResumeAudio(p, v);
			    Log.i(m_logtag, "---------------------------");
			}
			catch (Exception e) {Log.e(m_logtag, "nResumeAudio");}
		}
    	
    	/**
    	 * The boolean from nSendDTMF is discarded, so the caller cannot tell whether the key was
    	 * sent; keys come from the DTMF constants below.
    	 */
    	public void SendDTMF(int key){
    		Log.i(m_logtag, "SendDTMF");
		    try {
		    	Log.i(m_logtag, "---------------------------");
		    	MediaEngine.nSendDTMF(key);
		    	Log.i(m_logtag, "---------------------------");
		    }
		    catch (Exception e) {Log.e(m_logtag, "SendDTMF");}
		 }
    	
    	public boolean SetAEC(boolean on){
            boolean bRet = false;
            Log.i(m_logtag, "SetAEC");
            try {
                if (MediaEngine.nSetAEC(on)) {
                    Log.i(m_logtag, "nSetAEC() return true");
                    bRet = true;
                } else
                    Log.e(m_logtag, "nSetAEC() return false");
            }
            catch (Exception e) {Log.e(m_logtag, "SetAEC");}
            return bRet;
        }
        
    	/**
    	 * Arguments go through by position: enable and highPass reach nSetAECConfig as a1 and a2,
    	 * while aecsend and aecswitch arrive as its enable and switchEnable parameters.
    	 */
    	public boolean SetAECConfig(int enable, int highPass, int m1, int m2, 
    			int m3, int m4, int ns1, int ns2, int n1, int n2, int n3, 
    			int n4, int n5, int n6, int d1, int d2, int seq, int sync, 
    			int drift, int fixedGain, int sync1, int drift1, int sync3, 
    			int aecwav, int echoMode, int trchamfrequency, int recordingfrequency,
    			int delay, int skewhandle, int delaystd, int clockdriftfactor,
    			int aecsend, int aecswitch) {
    		boolean bRet = false;
    		Log.i(m_logtag, "Call nSetAECConfig");
    		
    		try {
    			if (MediaEngine.nSetAECConfig(enable, highPass, m1, m2, m3, m4, ns1,
      		      ns2, n1, n2, n3, n4, n5, n6, d1, d2, seq, sync, drift, 
      		      fixedGain, sync1, drift1, sync3, aecwav, echoMode,
      		      trchamfrequency, recordingfrequency,delay, skewhandle, delaystd,
      		      clockdriftfactor, aecsend, aecswitch)) {
    				Log.i(m_logtag, "nSetAECConfig() return true");
    				bRet = true;
    			} else {
    				Log.e(m_logtag, "nSetAECConfig() return false");
    			}
    		}
    		catch(Exception e){
    			Log.e(m_logtag, "SetAECConfig");
    		}
    		
    		return bRet;
    	}

    		
    	public boolean SetAGC(int mode, int level){
    		boolean bRet = false;
    		Log.i(m_logtag, "Call nSetAGC");
    		
    		try {
    			if (MediaEngine.nSetAGC(mode, level)){
    				Log.i(m_logtag, "nSetAGC() return true");
    				bRet = true;
    			} else {
    				Log.e(m_logtag, "nSetAGC() return false");
    			}
    		}
    		catch(Exception e){
    			Log.e(m_logtag, "SetAGC");
    		}
    		
    		return bRet;
    	}
    	
    	/**
    	 * Returns true only when the engine reports success, and false for a false result or a
    	 * thrown Exception.
    	 */
    	public boolean SetAGCConfig(int minGainDb, int maxGainDb, int minLevel, int skew, int frameLen){
    		boolean bRet = false;
    		Log.i(m_logtag, "Call nSetAGCConfig");
    		
    		try {
    			if (MediaEngine.nSetAGCConfig(minGainDb, maxGainDb, minLevel, skew, frameLen)){
    				Log.i(m_logtag, "nSetAGCConfig() return true");
    				bRet = true;
    			} else {
    				Log.e(m_logtag, "nSetAGCConfig() return false");
    			}
    		}
    		catch(Exception e){
    			Log.e(m_logtag, "SetAGCConfig");
    		}
    		
    		return bRet;
    	}
    	
    	public void SetAudioPath(int p){
    		Log.i(m_logtag, "SetAudioPath");
		    try {
		    	Log.i(m_logtag, "---------------------------");
		    	MediaEngine.nSetAudioPath(p);
		    	Log.i(m_logtag, "---------------------------");
		    }
		    catch (Exception e) {Log.e(m_logtag, "SetAudioPath");}
		 }
    	
    	/**
    	 * Returns the engine's flag, or false if the call throws; keys come from AudioProperty.
    	 */
    	public boolean SetAudioProperty(long k, long v){
    		boolean r = false;
		    Log.i(m_logtag, "SetAudioProperty");
		    try {
		    	Log.i(m_logtag, "---------------------------");
		    	r = MediaEngine.nSetAudioProperty(k, v);
		    }
		    catch (Exception e) {Log.e(m_logtag, "nSetAudioProperty");}
		    return r;
        }
    	
    	public void SetMute(boolean on){
    		Log.i(m_logtag, "SetMute");
		    try {
		    	Log.i(m_logtag, "---------------------------");
		    	MediaEngine.nSetMute(on);
		    	Log.i(m_logtag, "---------------------------");
		    }
		    catch (Exception e) {Log.e(m_logtag, "SetMute");}
        }
    	
    	public void SetNoise(int a, boolean e, int m){
    		Log.i(m_logtag, "SetNoise");
		    try {
		    	Log.i(m_logtag, "---------------------------");
		    	MediaEngine.nSetNoise(a, e, m);
		    	Log.i(m_logtag, "---------------------------");
		    }
		    catch (Exception f) {Log.e(m_logtag, "nSetNoise");}
		 }
    	
    	public void SetVolume(int a, boolean e, int m){
    		Log.i(m_logtag, "SetVolume");
		    try {
		    	Log.i(m_logtag, "---------------------------");
		    	MediaEngine.nSetVolume(a, e, m);
		    	Log.i(m_logtag, "---------------------------");
		    }
		    catch (Exception f) {Log.e(m_logtag, "nSetVolume");}
        }
    	
    	/**
    	 * tx and rx choose send and receive separately, so for example (true, false) starts only
    	 * the outgoing direction.
    	 */
    	public void StartAudio(boolean tx, boolean rx){
    		Log.i(m_logtag, "StartAudio");
			try
			{
			    Log.i(m_logtag, "---------------------------");
			    MediaEngine.nStartAudio(tx, rx);
			    
			    Log.i(m_logtag, "---------------------------");
			}
			catch (Exception e) {Log.e(m_logtag, "nStartAudio");}
		}
    	
    	public boolean StartUserData(String ip, boolean bOn, int port){
    		Log.i(m_logtag, "UserDataStart");
    		boolean r = false;
		    try {
		    	Log.i(m_logtag, "---------------------------");
		    	Log.i(m_logtag, "---------------------------");
		    	r = true;
		    }
		    catch (Exception e) {Log.e(m_logtag, "UserDataStart");}
		    return r;
        }
    	
    	
    	
    	public void StopAudio(){
    		Log.i(m_logtag, "StopAudio");
			try
			{
			    Log.i(m_logtag, "---------------------------");
			    MediaEngine.nStopAudio();
			    Log.i(m_logtag, "---------------------------");
			}
			catch (Exception e) {Log.e(m_logtag, "nStopAudio");}
		}
    	
    	public void StopUserData(int type){
    		Log.i(m_logtag, "StopUserData");
		    try
			{
			    Log.i(m_logtag, "---------------------------");
			    Log.i(m_logtag, "---------------------------");
			}
			catch (Exception e) {Log.e(m_logtag, "StopUserData");}
		 }    	
    	
        //==================================================
        // audio path
        //==================================================
        public class AudioPath {
        	/**
        	 * Values for SetAudioPath.
        	 */
        	public static final int DISABLED 	 = 0;
        	public static final int HANDSFREE  	 = 1;
        	public static final int HANDSET 	 = 2;
        	public static final int HEADSET 	 = 3;
        	public static final int HEADPHONES   = 4;
        	public static final int NONE 	     = 5;
        }
        
        //====================================================
        // DTMF Index
        //====================================================
        public class DTMF {
        	/**
        	 * Keys 0 to 9 map straight to digits, star is 10 and pound is 11; these values are
        	 * passed unchanged to SendDTMF.
        	 */
        	public static final int NONE   	 = -1;
        	public static final int KEY_0 	 = 0;
        	public static final int KEY_1 	 = 1;
        	public static final int KEY_2 	 = 2;
        	public static final int KEY_3 	 = 3;
        	public static final int KEY_4 	 = 4;
        	public static final int KEY_5 	 = 5;
        	public static final int KEY_6 	 = 6;
        	public static final int KEY_7 	 = 7;
        	public static final int KEY_8 	 = 8;
        	public static final int KEY_9 	 = 9;
        	public static final int KEY_STAR = 10;
        	public static final int KEY_POUND= 11;
        	public static final int END      = 20;
        }
    }
    
    //===========================================
    // Class Video
    //===========================================
    public class Video {

    	/**
    	 * Like Audio, this class needs an enclosing MediaEngine instance.
    	 */
    	public Video() {Log.i(m_logtag, "Video constructor");}
    	
    	/**
    	 * Same result pattern as CreateAudio: true only on reported success.
    	 */
    	public boolean CreateVideo(){
            boolean bRet = false;
            Log.i(m_logtag, "CreateVideo");
            try {
                if (MediaEngine.nCreateVideo()) {
                    Log.i(m_logtag, "nCreateVideo() return true");
                    bRet = true;
                } else
                    Log.e(m_logtag, "nCreateVideo() return false");
            }
            catch (Exception e) {Log.e(m_logtag, "nCreateVideo");}
            return bRet;
        }
    	
        public void DestoryVideo(){
        	Log.i(m_logtag, "DestoryVideo");
        	try {
        		Log.i(m_logtag, "---------------------------");
        		MediaEngine.nDestoryVideo();
        		Log.i(m_logtag, "---------------------------");
        	}
        	catch(Exception e) {Log.e(m_logtag, "nDestoryVideo");}
        }
        
        /**
         * Has no try block, so any exception from the native call goes straight to the caller
         * instead of being logged here.
         */
        public boolean DisplayPosition(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2){
        	Log.i(m_logtag, "DisplayPosition");
    		return MediaEngine.nDisplayPosition(x1, y1, w1, h1, x2, y2, w2, h2);
        }
        
        public long GetVideoProperty(long k){
    		Log.i(m_logtag, "GetVideoProperty");
    		long r = -1;
		    try {
		    	r = MediaEngine.nGetVideoProperty(k);
		    }
		    catch (Exception e) {Log.e(m_logtag, "nGetVideoProperty");}
		    return r;
        }
        
        /**
         * Falls back to 0 on failure, like the audio RTCP getter.
         */
        public int GetVideoRTCPStatistics(int type){
    		Log.i(m_logtag, "GetVideoRTCPStatistics");
    		int r = 0;
		    try {
		    	r = MediaEngine.nGetVideoRTCPStatistics(type);
		    }
		    catch (Exception e) {Log.e(m_logtag, "nGetVideoRTCPStatistics");}
		    return r;
        }
        
        public void PauseVideo(boolean p, boolean v){
        	Log.i(m_logtag, "PauseVideo");
    		try
    		{
    		    Log.i(m_logtag, "---------------------------");
    		    MediaEngine.nPauseVideo(p, v);
    		    Log.i(m_logtag, "---------------------------");
    		}
    		catch (Exception e) {Log.e(m_logtag, "nPauseVideo");}
    	}
        
        public void ResumeVideo(boolean p, boolean v){
        	Log.i(m_logtag, "ResumeVideo");
			try
			{
				Log.i(m_logtag, "---------------------------");
			    MediaEngine.nResumeVideo(p, v);
			    Log.i(m_logtag, "---------------------------");
			}
			catch (Exception e) {Log.e(m_logtag, "nResumeVideo");}
		}
        
        public void SetCamera(int p){
        	Log.i(m_logtag, "SetCamera");
		    try {
		    	Log.i(m_logtag, "---------------------------");
		    	MediaEngine.nSetCamera(p);
		    	Log.i(m_logtag, "---------------------------");
		    }
		    catch (Exception e) {Log.e(m_logtag, "SetCamera");}
		 }
        
        public void SetVideoProperty(long k, long v){
    		Log.i(m_logtag, "SetVideoProperty");
		    try {
		    	Log.i(m_logtag, "---------------------------");
		    	MediaEngine.nSetVideoProperty(k, v);
		    	Log.i(m_logtag, "---------------------------");
		    }
		    catch (Exception e) {Log.e(m_logtag, "nSetVideoProperty");}
        }
        
        /**
         * Has no try block either, and it returns the native result directly; sv1 and sv2 are
         * handed over in the given order.
         */
        public boolean SetWindowHandle(Surface sv1, Surface sv2){
        	Log.i(m_logtag, "SetWindowHandle");
		    return MediaEngine.nSetWindowHandle(sv1, sv2);
        }
        
        /**
         * Forwards the height, width, the c and r values, and the byte array d, together with the
         * I-frame request flag; returns false if the call throws.
         */
        public boolean StartUserData(String ip,int h,int w,int c,int r,byte[] d, int IFrameRequestEnabledFlag){
    		Log.i(m_logtag, "StartUserData");
    		boolean ret = false;
		    try {
		    	Log.i(m_logtag, "---------------------------");
		    	Log.i(m_logtag, "---------------------------");
		    	ret = MediaEngine.nVideoStartUserData(ip, h, w, c, r, d,IFrameRequestEnabledFlag);
		    }
		    catch (Exception e) {Log.e(m_logtag, "UserDataStart");}
		    return ret;
        }
        
        /**
         * Same tx and rx split as StartAudio, with lv and rv as the surfaces for the local and
         * remote views.
         */
        public void StartVideo(SurfaceView lv, SurfaceView rv, boolean tx, boolean rx){
        	Log.i(m_logtag, "StartVideo");
			try
			{
				Log.i(m_logtag, "---------------------------");
			    MediaEngine.nStartVideo(lv, rv, tx, rx);
			    Log.i(m_logtag, "---------------------------");
			}
			catch (Exception e) {Log.e(m_logtag, "nStartVideo");}
		}
        	
        /**
         * The native call runs after the two log lines, and its boolean result is dropped.
         */
        public void StopUserData(int type){
    		Log.i(m_logtag, "StopUserData");
		    try
			{
			    Log.i(m_logtag, "---------------------------");
			    Log.i(m_logtag, "---------------------------");
			    MediaEngine.nVideoStopUserData(type);
			}
			catch (Exception e) {Log.e(m_logtag, "StopUserData");}		    
        }
        
        public void StopVideo(){
        	Log.i(m_logtag, "StopVideo");
			try
			{
			    Log.i(m_logtag, "---------------------------");
			    MediaEngine.nStopVideo();
			    Log.i(m_logtag, "---------------------------");
			}
			catch (Exception e) {Log.e(m_logtag, "nStopVideo");}
		}
    }
    
    
    
    
    // ==================================================
    //  Wrapper functions
    // ==================================================
  
    public void SetMediaLog(boolean on, String logname, boolean bUseStdError, boolean bOn)
    {
    	// Sets engine logging through NableMedia; the four arguments are passed through in their
    	// given order.
    	Log.i(m_logtag, "SetMediaLog");
    	try
    	{
    		Log.i(m_logtag, "---------------------------");
    		MediaEngine.nSetMediaLog(on, logname, bUseStdError, bOn);
    		Log.i(m_logtag, "---------------------------");
    	}
    	catch (Exception e) {Log.e(m_logtag, "nSetMediaLog");}
    }
    
   
    // SetGipsKey(String key)
    public void SetGipsKey(String key){
    	// Forwards the key string to the native setter; failures are only logged.
    	Log.i(m_logtag, "SetGipsKey");
    	try
	    {
			Log.i(m_logtag, "---------------------------");
            MediaEngine.nSetMediaGipsKey(key);
            Log.i(m_logtag, "---------------------------");
	     }
	     catch (Exception e) {Log.e(m_logtag, "nSetMediaGipsKey");}
    }
    
    //===================================================================
    // Create/Destroy an engine
    //===================================================================
    
    // boolean CreateMediaEngine()
    public boolean CreateMediaEngine()
    {
    	// Stays false unless the engine reports success; the call uses the static context, so the
    	// object built with a Context decides which context is used.
    	boolean success = false;
        Log.i(m_logtag, "CreateMediaEngine");
        try {
                            
            if (nCreateMediaEngine())
            {
                Log.i(m_logtag, "nCreateMediaEngine() return true");
                success = true;
            }
            else
                Log.e(m_logtag, "nCreateMediaEngine() return false");
        }
        catch (Exception e) {Log.e(m_logtag, "nCreateMediaEngine");}
        return success;
    }
    
    //void DestroyMediaEngine()
    public void DestroyMediaEngine()
    {
    	// Tears down the engine through NableMedia; since no state is kept here, calling it twice
    	// or before creation is left to the media library to handle.
    	Log.i(m_logtag, "DestroyMediaEngine");
    	try {
    		Log.i(m_logtag, "---------------------------");
    		nDestroyMediaEngine();
    		Log.i(m_logtag, "---------------------------");
    	}
    	catch (Exception e) {Log.e(m_logtag, "nDestroyMediaEngine");}
    }
    
    public void SetMediaNegoInfo(NegoResult negoInfo)
    {
    	Log.i(m_logtag, "SetMediaNegoInfo");
        try
        {
            // A null negoInfo throws a NullPointerException here, which the catch logs, so nothing
            // is sent to the engine.
            nSetMediaNegoInfo(negoInfo.AudioPT, negoInfo.AudioPTime, negoInfo.AudioDTMFPT, 
            		negoInfo.AudioLocalPort, negoInfo.AudioRemotePort, negoInfo.AudioSrcIP,
            		negoInfo.AudioDstIP, negoInfo.StartAudioTx, negoInfo.StartAudioRx, negoInfo.VideoPT,
            		negoInfo.VideoWidth, negoInfo.VideoHeight, negoInfo.VideoFrameRate, negoInfo.VideoBitRate,
            		negoInfo.VideoLocalPort, negoInfo.VideoRemotePort, negoInfo.VideoSrcIP,
            		negoInfo.VideoDstIP, negoInfo.StartVideoTx, negoInfo.StartVideoRx, 
            		negoInfo.AudioSrtpTag, negoInfo.AudioSrtpLocalKey, negoInfo.AudioSrtpRemoteKey,
            		negoInfo.AudioSrtpCrypto);
        }
        catch (Exception e) {Log.e(m_logtag, "nSetMediaNegoInfo");}
    }
    
    //GetMediaNegoInfo
    public int GetMediaNegoInfo(int i)
    {
    	// Reads one entry, chosen by a NegoInfo index, as an int.
    	Log.i(m_logtag, "GetMediaNegoInfo");
    	int r = -1;
    	try {
    		r = nGetMediaNegoInfo(i);
    	}
    	catch (Exception e) {Log.e(m_logtag, "nGetMediaNegoInfo");}
    	return r;
    }
    
    //GetMediaNegoInfoString
    public String GetMediaNegoInfoString(int i)
    {
    	Log.i(m_logtag, "GetMediaNegoInfo");
    	// null is the failure value, so callers must check for it before using the string.
    	String r = null;
    	try {
    		r = nGetMediaNegoInfoString(i);
    	}
    	catch (Exception e) {Log.e(m_logtag, "nGetMediaNegoInfo");}
    	return r;
    }
    
    /**
     * The two native getters behind GetMediaNegoInfoString and GetMediaNegoInfo.
     */
    private static native String nGetMediaNegoInfoString(int i);
    private static native int nGetMediaNegoInfo(int i);
    
    //GetMediaProperty
    public long GetMediaProperty(long k){
		// Uses the same NableMedia getter as Audio.GetAudioProperty, with -1 as the failure value.
		Log.i(m_logtag, "GetMediaProperty");
		long r = -1;
	    try {
	    	r = MediaEngine.nGetMediaProperty(k);
	    }
	    catch (Exception e) {Log.e(m_logtag, "nGetMediaProperty");}
	    return r;
    }
    
    public void SetMediaProperty(long k, long v){
    	Log.i(m_logtag, "SetMediaProperty");
    	try {
    		Log.i(m_logtag, "---------------------------");
    		MediaEngine.nSetMediaProperty(k, v);
    		Log.i(m_logtag, "---------------------------");
    	}
    	catch (Exception e) {Log.e(m_logtag, "nSetMediaProperty");}
    }
    
    /**
     * Passes the value unchanged to NableMedia; a failure is only logged.
     */
    public void SetTos(int i){
    	Log.i(m_logtag, "SetMediaProperty");
    	try {
    		Log.i(m_logtag, "---------------------------");
    		MediaEngine.nSetMediaTos(i);
    		Log.i(m_logtag, "---------------------------");
    	}
    	catch (Exception e) {Log.e(m_logtag, "nsSetTos");}
    }
    
    public void SetProperty(long k, String v){
    	Log.i(m_logtag, "SetMediaProperty");
    	try {
    		Log.i(m_logtag, "---------------------------");
    		MediaEngine.nSetProperty(k, v);
    		Log.i(m_logtag, "---------------------------");
    	}
    	catch (Exception e) {Log.e(m_logtag, "nSetTestKey");}
    }
    
    /**
     * No catch here: an UnsatisfiedLinkError for an unknown name reaches the caller.
     */
    public void LibSoLoader(String libName) {
        System.loadLibrary(libName);
    }
    
    /**
     * The four bounds are passed on as two ranges, audio (audioMin to audioMax) and video
     * (videoMin to videoMax); the result is the array NableMedia returns, or null if the call
     * throws.
     */
    public int[] getLocalOfferWithRange(int audioMin, int audioMax, int videoMin, int videoMax) {
    	int[] myResult = null;
    	try {
    		Log.e(m_logtag, "getLocalOfferWithRange()");
    		myResult = NableMedia.nsMediaGetLocalOfferWithRange(audioMin, audioMax, videoMin, videoMax);
    	}
    	catch(Exception e) {
    		Log.e(m_logtag, "getLocalOfferWithRange_Exception = " + e.toString());
    	}
    	return myResult;
    }
    
    public int getQoS(){
    	int myResult = -1;
    	try {
    		// Any Exception, including a NullPointerException if getAudio() yields no object,
    		// leaves the result at -1.
    		myResult = NableMedia.getAudio().getQoS();
    		Log.e(m_logtag, "getQoS() = " + myResult);
    	}
    	catch(Exception e) {
    		Log.e(m_logtag, "getQoS_Exception = " + e.toString());
    	}
    	return myResult;
    }
    
    /**
     * Returns false when the call throws, the same value as "not muted", so a failure reads as
     * unmuted.
     */
    public boolean isRxMuted() {
    	boolean myResult = false;
    	try {
    		myResult = NableMedia.getAudio().isRxMuted();
    		Log.e(m_logtag, "isRxMuted() = " + myResult);
    	}
    	catch(Exception e) {
    		Log.e(m_logtag, "isRxMuted_Exception = " + e.toString());
    	}
    	return myResult;
    }
    
    /**
     * Same fallback as isRxMuted: a thrown Exception gives false.
     */
    public boolean isTxMuted() {
    	boolean myResult = false;
    	try {
    		myResult = NableMedia.getAudio().isTxMuted();
    		Log.e(m_logtag, "isTxMuted() = " + myResult);
    	}
    	catch(Exception e) {
    		Log.e(m_logtag, "isTxMuted_Exception = " + e.toString());
    	}
    	return myResult;
    }
    
}
