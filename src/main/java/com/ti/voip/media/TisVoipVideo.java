/*
 * Runs the media side of a video call. It owns a VideoProducer, which handles the camera, preview
 * and outgoing frames, and a VideoConsumer, which handles the remote frames and their surface.
 * Encoder and transport settings such as resolution, bitrate, CRF, GOP, crop mode and SRTP go to
 * the MediaRTP object of the TisVoipMedia passed in. The constructor registers the proxy plugins,
 * builds both endpoints and picks a camera. A caller then configures settings, starts the session
 * with startVideo or startVideoTx/startVideoRx, opens the preview with showVideo and ends with
 * stopVideo. While isPlaying is set, setResolution and setCameraResolution do nothing, so they
 * must run first. View rectangles, frame styles and swap, drag and hide flags are stored here and
 * exposed through getters, and each change calls invalidateTopView so the top view is repositioned
 * and redrawn. Packet-loss and network-failure events arrive as Handler messages and are relayed
 * to an optional NetworkListener.
 */
package com.ti.voip.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ti.voip.MediaRTP;
import com.ti.voip.ProxyVideoConsumer;
import com.ti.voip.ProxyVideoProducer;
import com.ti.voip.tdav_codec_id_t;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.Set;

public class TisVoipVideo {

    private final static String TAG = "TisVoipVideo";

    /**
     * Chooses what captureScreen writes: the local preview alone, the remote stream alone, or both
     * composed picture-in-picture at the top view's size.
     */
    public static enum CaptureType
    {
        CAPTURE_LOCAL, CAPTURE_REMOTE, CAPTURE_PIP
    }

    /**
     * Used only by setRTPDirection. RECV_ONLY turns dummy packets on and draws remote video.
     * SEND_ONLY turns dummy packets off and skips drawing. SEND_RECV turns dummy packets off and
     * draws.
     */
    public static enum RTPDirection
    {
        SEND_ONLY, RECV_ONLY, SEND_RECV
    }

    /**
     * Passed unchanged to both the consumer and the producer by setPreviewMode. initVideo selects
     * MIN at construction.
     */
    public static enum CRITERIA
    {
        FIT, MIN, MAX
    }

    public static enum DebugLevel
    {
        DEBUG_LEVEL_NONE, DEBUG_LEVEL_FATAL, DEBUG_LEVEL_ERROR, DEBUG_LEVEL_WARN, DEBUG_LEVEL_INFO
    }

    /**
     * setVideoQuality maps every level to a GOP of 15 frames; the levels differ only in CRF: 22,
     * 30 or 35.
     */
    public static enum VideoQuality
    {
        QUALITY_HIGH, QUALITY_MIDIUM, QUALITY_LOW
    }

    /**
     * getWhiteBalanceName turns each constant into the lowercase camera-parameter string the
     * producer expects, for example WHITE_BALANCE_CLOUDY_DAYLIGHT becomes "cloudy-daylight".
     */
    public static enum WhiteBalance
    {
        WHITE_BALANCE_AUTO,
        WHITE_BALANCE_INCANDESCENT, // Incandescent light
        WHITE_BALANCE_FLUORESCENT, // Fluorescent light
        WHITE_BALANCE_WARM_FLUORESCENT, // Warm fluorescent light
        WHITE_BALANCE_DAYLIGHT, // Daylight
        WHITE_BALANCE_CLOUDY_DAYLIGHT, // Cloudy daylight
        WHITE_BALANCE_TWILIGHT, // Twilight
        WHITE_BALANCE_SHADE, // Shade
        ;
    }

    /**
     * getEffectName maps each constant to a lowercase name. For MONO, NEGATIVE and SEPIA,
     * setCameraColorEffect falls back to the producer's own effect when the camera reports no
     * support.
     */
    public static enum ColorEffect
    {
        EFFECT_NONE, EFFECT_MONO, EFFECT_NEGATIVE, EFFECT_SEPIA, EFFECT_AQUA, EFFECT_POSTERIZE, EFFECT_SOLARIZE, EFFECT_BLACKBOARD, EFFECT_WHITEBOARD
    }

    /**
     * setVideoCodec and setVideoCodecs map these to tdav_codec_id_t values through swigValue, and
     * getCurrentCodecString turns them into display text.
     */
    public static enum VideoCodec
    {
        CODEC_H264_BP30, CODEC_H264_BP20, CODEC_H264_BP10, CODEC_H263, CODEC_MPEG4, CODEC_VP8,
        CODEC_VP9
    }

    /**
     * Each camera keeps its own stored preview resolution, frontPreviewResolution or
     * rearPreviewResolution, which setCurrentCamera and showVideo apply before the camera opens.
     */
    public static enum CameraType
    {
        FRONT_CAMERA, REAR_CAMERA
    }

    /**
     * Each V-prefixed constant is its partner with width and height swapped for portrait use; for
     * example QVGA is 320x240 and VQVGA is 240x320. NONE (0x0) is the result when no size matches.
     */
    public static enum Resolution
    {
        NONE(0, 0),

        SQCIF(128, 96),
        VSQCIF(96, 128),
        QCIF(176, 144),
        VQCIF(144, 176),
        CIF(352, 288),
        VCIF(288, 352),
        WQVGA(400, 240),
        VWQVGA(240, 400),
        QVGA(320, 240),
        VQVGA(240, 320),
        VGA(640, 480),
        VVGA(480, 640),
        SVGA(800, 600),
        VSVGA(600, 800);

        public int width;
        public int height;

        private Resolution(int w, int h)
        {
            this.width = w;
            this.height = h;
        }

        /**
         * Scans the constants in declaration order and returns the first exact width-and-height
         * match. For example (320, 240) gives QVGA, (240, 320) gives VQVGA and (320, 200) gives
         * NONE. Both outcomes are logged at error level. A query of (0, 0) returns NONE through
         * the match itself, not through the fallback.
         */
        public static Resolution Conv2Resolution(int w, int h)
        {
            for (Resolution res : Resolution.values()) {
                if (res.width == w && res.height == h) {
                    TiLog.e(TAG, "Conv2Resolution: Resolution:"+res.toString()+" w:" + w + ", h:" + h);
                    return res;
                }
            }
            TiLog.e(TAG, "Conv2Resolution: Resolution Not found w:" + w + ", h:" + h);
            return Resolution.NONE;
        }
    }

    //----------------------------------------//
    //       NETWORK LISTENER START           //
    //----------------------------------------//
    public interface NetworkListener
    {
        /**
         * Called from mHandler when a MSG_VIDEO_PACKET_LOST message is delivered, so it runs on
         * the thread that constructed this object.
         */
        public abstract void onVideoPacketLost ();

        /**
         * Called from mHandler for MSG_NETWORK_FAIL, on the same thread as onVideoPacketLost.
         */
        public abstract void onNetworkError ();

    }

    //----------------------------------------//
    //       NETWORK LISTENER END             //
    //----------------------------------------//

    //----------------------------------------//
    //       MEMBER VARIABLES                 //
    //----------------------------------------//

    protected static final int MSG_VIDEO_PACKET_LOST = 98;

    /**
     * These are the message codes mHandler understands. Senders get the handler through
     * getMsgHandler. 98 leads to onVideoPacketLost and 99 to onNetworkError.
     */
    protected static final int MSG_NETWORK_FAIL = 99;

    /**
     * Created once in initVideo and never replaced. It supplies the remote surface view and
     * bitmap, and its skip-drawing flag follows the RX state.
     */
    private VideoConsumer videoConsumer = null;

    /**
     * Created once in initVideo. It owns camera selection, preview, the alternate and background
     * images and dummy-packet sending, and most camera setters here simply forward to it.
     */
    private VideoProducer videoProducer = null;

    /**
     * Source of the Context, the MediaRTP instance and the RTP start and stop calls. It must be
     * non-null before the constructor runs initVideo.
     */
    private TisVoipMedia media = null;

    /**
     * Set true by startVideo and startVideoRxTx and false by stopVideo. It is volatile so other
     * threads see the change at once. While true, setResolution and setCameraResolution are
     * skipped.
     */
    protected volatile boolean isPlaying = false;

    private String fpsString = "";

    private View videoScreen = null;

    /**
     * Local view rectangle as (left, top, right, bottom), written by setLocalViewPosition.
     * setDrag(true) copies it into prevPreviewRect.
     */
    private Rect previewRect = null;

    private Rect prevPreviewRect = null;

    /**
     * When true, the picture-in-picture capture draws the local frame into the remote rectangle
     * and the remote frame into the local one.
     */
    private boolean bSwapPosition = false;

    private boolean bDragging = false;

    /**
     * Remote view rectangle, written by setRemoteViewPosition, which also sends the same bounds to
     * the producer. captureScreen uses its size as the canvas for local and remote captures.
     */
    private Rect remoteRect = null;

    private Rect prevRemoteRect = null;

    private int localViewFrameWidth = 0;

    /**
     * ARGB color, so the default 0xffffffff is opaque white; the remote frame color below uses the
     * same default.
     */
    private int localViewFrameColor = 0xffffffff;

    private int remoteViewFrameWidth = 0;

    private int remoteViewFrameColor = 0xffffffff;

    /**
     * Both totals are reset to zero by the start methods. The values reported come from MediaRTP
     * counters through getNetworkSendUsage and getNetworkRecvUsage.
     */
    protected double networkTotalSendUsage = 0;

    protected double networkTotalRecvUsage = 0;

    protected double networkBitrateSend = 0;

    protected double networkBitrateRecv = 0;

    /**
     * Wall-clock milliseconds at the last startVideo or startVideoRxTx. getPlayTime subtracts it
     * from the current time.
     */
    protected long networkTotalTime = 0;

    private NetworkListener mNetworkListener = null;

    /**
     * Default limit of 12. setNetworkListener and setNetworkTimeout overwrite it; this class only
     * stores it.
     */
    protected int nNoPacketTimeLimit = 3 * 4;

    /**
     * Frame rates reported by getCurrentSendFPS and getCurrentRecvFPS, truncated to int. No method
     * in this class assigns them.
     */
    protected long producer_fps = 0;

    protected long consumer_fps = 0;

    private int tiFps = 0;

    private int tiWidth = 0;

    private int tiHeight = 0;

    /**
     * Kept so setAllIntra(false) can restore the GOP chosen by setIFrameInterval after all-intra
     * mode has forced a GOP of 1.
     */
    private int tiGop = 0;

    private int tiCrf = 0;

    private int tiBitrate = 0;

    private int tiPacketSegmentLimit = 0;

    /**
     * Real codec payload type. setDummyPacket(false) restores it after dummy mode has switched the
     * producer to 127. stopVideo sets it to -1.
     */
    private int tiPayloadType = 0;

    /**
     * Display size in pixels, read in initVideo and refreshed by recalcViewPosition on each
     * orientation change.
     */
    public int fullWidth = 0;

    public int fullHeight = 0;

    /**
     * Encode resolution. It stays null until setResolution runs while not playing.
     */
    private Resolution resolution;

    /**
     * Preview sizes per camera, both QVGA by default. The public setCameraResolution updates them
     * before applying, so the value is stored even when the camera rejects it.
     */
    private Resolution frontPreviewResolution = Resolution.QVGA;

    private Resolution rearPreviewResolution = Resolution.QVGA;

    /**
     * Null until setVideoCodec or setVideoCodecs runs. getCurrentCodecString iterates it, so one
     * of those must be called first.
     */
    private Set<VideoCodec> tiVideoCodecs;

    private String tiSprop;

    /**
     * True once showVideo has started the preview and consumer. captureScreen and resetVideo need
     * it, and showVideo refuses a second start while it is set. Both start methods clear it.
     */
    private boolean isVideoShowing = false;

    protected long cpu_usage = 0;

    private boolean bNeonSupported = false;

    private int nCoreCount = 0;

    /**
     * The default 0.5 matches the brightness the start methods reapply at each call start.
     */
    private float camera_brightness = 0.5f;

    private WhiteBalance camera_wb = WhiteBalance.WHITE_BALANCE_AUTO;

    private ColorEffect camera_ce = ColorEffect.EFFECT_NONE;

    /**
     * Stored by playAlterTransImage; 1000 is also the interval used by its no-argument overload.
     */
    private int tiAlterInterval = 1000;

    private int rtpBasePort = 0;
    private int rtpBasePortRetry = 0;
    private String rtpRemoteIP = "";
    private int rtpRemotePort = 0;

    /**
     * Stored and reported only; no method in this class branches on it.
     */
    private boolean bRenderManualMode = true;

    private int tiRemoteRotation = 0;

    /**
     * Holds the adjusted rotation that onOrientationChanged computes.
     */
    private int tiLocalRotation = 0;
    
    /**
     * Inverts the default mirroring that getLocalFlip reports for the current camera.
     */
    private boolean tiLocalFlip = false;

    private boolean bFullModeBackgound = false;

    /**
     * True after construction and after each stopVideo. The first setCurrentCamera after that also
     * calls setInitialCameraID, then clears the flag.
     */
    private boolean bCameraFirstOpen = true;

    public int nUseOmx = 1;

    /**
     * Result and time of the last CheckCameraCanOpened probe. If that probe failed less than 3000
     * ms ago, setCurrentCamera returns -2 without probing again.
     */
    private boolean chk_cam_last_result = true;

    private long chk_cam_last_ts = 0;

    /**
     * Report whether TX and RX are active. startVideo sets both, startVideoRxTx clears both, and
     * the matching start and stop methods set each one on its own.
     */
    private boolean bStartVideoTx = false;

    private boolean bStartVideoRx = false;

    public int tiCameraRotation = 0;

    private boolean hideLocalView = false;

    private boolean hideRemoteView = false;

    private boolean bDebug = false;

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the
     * constructing thread, which must have one. Listener callbacks run on that thread.
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage (Message msg)
        {
            // Codes other than 98 and 99 are ignored.
            int what = msg.what;
            switch (what) {
            case MSG_VIDEO_PACKET_LOST:
                TiLog.w(TAG, "NOTIFY : MSG_VIDEO_PACKET_LOST");
                // With no listener registered, the event is only logged.
                if (mNetworkListener != null)
                    mNetworkListener.onVideoPacketLost();
                break;

            case MSG_NETWORK_FAIL:
                TiLog.w(TAG, "NOTIFY : MSG_VIDEO_NETWORK_TIMEOUT");
                if (mNetworkListener != null)
                    mNetworkListener.onNetworkError();
                break;
            }
        }

    };

    //----------------------------------------//
    // Methods
    //----------------------------------------//

    public TisVoipVideo(TisVoipMedia mMedia)
    {
        // initVideo runs straight away and reads media.getContext(), so the media object must
        // already have its context.
        this.media = mMedia;
        initVideo();
    }

    /**
     * Each of the nine constants has a branch, so any non-null effect gets a name. The null
     * initial value is what isSupportedCameraColorEffect tests for.
     */
    private String getEffectName (ColorEffect effect)
    {
        String name = null;
        if (effect.equals(ColorEffect.EFFECT_NONE)) {
            name = "none";
        } else if (effect.equals(ColorEffect.EFFECT_MONO)) {
            name = "mono";
        } else if (effect.equals(ColorEffect.EFFECT_SEPIA)) {
            name = "sepia";
        } else if (effect.equals(ColorEffect.EFFECT_NEGATIVE)) {
            name = "negative"; // Photo negative
        } else if (effect.equals(ColorEffect.EFFECT_AQUA)) {
            name = "aqua";
        } else if (effect.equals(ColorEffect.EFFECT_POSTERIZE)) {
            name = "posterize";
        } else if (effect.equals(ColorEffect.EFFECT_SOLARIZE)) {
            name = "solarize";
        } else if (effect.equals(ColorEffect.EFFECT_WHITEBOARD)) {
            name = "whiteboard";
        } else if (effect.equals(ColorEffect.EFFECT_BLACKBOARD)) {
            name = "blackboard";
        }

        return name;
    }

    private static final char[] hex = "0123456789ABCDEF".toCharArray();

    /**
     * Writes each byte as two uppercase hex digits, high nibble first. For example the bytes 0x0A
     * and 0xF3 give "0AF3". Masking with 0xF0 before the shift drops sign extension, so negative
     * bytes still index 0 to 15. A null array returns null and an empty one returns "".
     */
    public static String getHex (byte [] raw)
    {
        if (raw == null) return null;
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            hex.append(TisVoipVideo.hex[(b & 0xF0) >> 4]).append(TisVoipVideo.hex[b & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * All eight constants have a branch, so any non-null value yields a mode string for the
     * producer's setWhiteBalance.
     */
    private String getWhiteBalanceName (WhiteBalance wi)
    {
        String name = null;
        if (wi.equals(WhiteBalance.WHITE_BALANCE_AUTO)) {
            name = "auto"; // Automatic white balance
        } else if (wi.equals(WhiteBalance.WHITE_BALANCE_CLOUDY_DAYLIGHT)) {
            name = "cloudy-daylight"; // Cloudy daylight white balance
        } else if (wi.equals(WhiteBalance.WHITE_BALANCE_DAYLIGHT)) {
            name = "daylight"; // Daylight white balance
        } else if (wi.equals(WhiteBalance.WHITE_BALANCE_FLUORESCENT)) {
            name = "fluorescent"; // Fluorescent white balance
        } else if (wi.equals(WhiteBalance.WHITE_BALANCE_INCANDESCENT)) {
            name = "incandescent"; // Incandescent white balance
        } else if (wi.equals(WhiteBalance.WHITE_BALANCE_SHADE)) {
            name = "shade"; // Shade white balance
        } else if (wi.equals(WhiteBalance.WHITE_BALANCE_TWILIGHT)) {
            name = "twilight"; // Twilight white balance
        } else if (wi.equals(WhiteBalance.WHITE_BALANCE_WARM_FLUORESCENT)) {
            name = "warm-fluorescent"; // Warm fluorescent white balance
        }

        return name;
    }

    //---------------------------------------------------//
    //              initVideo
    //
    // Initialize video related objects
    //---------------------------------------------------//
    private void initVideo ()
    {

        // Plugin registration comes before either endpoint is constructed. Both endpoints take the
        // media context and are activated before any view or camera call.
        TiLog.d(TAG, "initVideo()");

        TiLog.d(TAG, "android abi : " + Build.CPU_ABI);

        // NEON support and the core count are read once here and only returned later by isNeon and
        // getCoreCount.
        bNeonSupported = Device.isNeon();

        nCoreCount = Device.getCoreCount();

        ProxyVideoProducer.registerPlugin();
        ProxyVideoConsumer.registerPlugin();

        videoConsumer = new VideoConsumer(this);
        videoConsumer.setContext(media.getContext());
        videoConsumer.setActive();

        videoProducer = new VideoProducer(this);
        videoProducer.setContext(media.getContext());
        videoProducer.setActive();

        isPlaying = false;

        // All four rectangles start as empty 0-sized rects, so the position getters return a
        // usable object before any layout call.
        previewRect = new Rect(0, 0, 0, 0);
        prevPreviewRect = new Rect(0, 0, 0, 0);
        remoteRect = new Rect(0, 0, 0, 0);
        prevRemoteRect = new Rect(0, 0, 0, 0);

        WindowManager wm = (WindowManager) (media.getContext()
                .getSystemService(Context.WINDOW_SERVICE));
        
        Display display = wm.getDefaultDisplay();

        // Initial full-screen size in pixels. onOrientationChanged refreshes it through
        // recalcViewPosition.
        fullWidth = display.getWidth();
        fullHeight = display.getHeight();
        
        // The front camera is preferred when the device has one; otherwise the rear camera is
        // selected.
        if ( hasFrontCamera()==true ) {
            videoProducer.setCameraID(CameraType.FRONT_CAMERA);
        } else {
            videoProducer.setCameraID(CameraType.REAR_CAMERA);
        }
        
        TiLog.d(TAG, "=============================================================");
		TiLog.d(TAG, "TestVideoRTP:initVideo: w:"+fullWidth+", h:"+fullHeight);
		TiLog.d(TAG, "=============================================================");


        // Applies the MIN preview criterion to both endpoints so they start with the same sizing
        // rule.
        setPreviewMode(CRITERIA.MIN);
    }

    /**
     * Only refreshes fullWidth and fullHeight from the default display; it moves no view.
     * onOrientationChanged calls it first so later steps see the rotated dimensions.
     */
    private void recalcViewPosition ()
    {
        WindowManager wm = (WindowManager) (media.getContext()
                .getSystemService(Context.WINDOW_SERVICE));
        Display display =  wm.getDefaultDisplay();
        fullWidth = display.getWidth();
        fullHeight = display.getHeight();
    }

    /**
     * Set the CRF level of the video
     * <p>
     * This method sets the video quality Constant Rate Factor
     * </p>
     * 
     * @param crf
     */
    private void setCRF (int crf)
    {
        TiLog.d(TAG, "setCRF(crf=" + crf + ")");
        // The value is recorded and pushed to MediaRTP at once. setBitrate calls this with 0
        // whenever it gets a positive bitrate, and setVBRParam and setVideoQuality call it with
        // fixed levels.
        this.tiCrf = crf;
        getMediaRTP().setCRF(tiCrf);
    }

    /**
     * Returns 0 after the producer accepts w x h as a supported preview size for that camera.
     * Otherwise it logs and returns -1 without changing the camera. The public overload reports
     * this code.
     */
    private int setCameraResolution (CameraType camData, int w, int h)
    {
        int ret = 0;

        if (getProducer().isSupportedPreviewSize(camData, w, h)) {
            getProducer().setPreviewSize(camData, w, h);
        } else {
            TiLog.e("setCameraResolution", "Not support Camera support preview w = " + w
                    + " h = " + h);
            ret = -1;
        }
        return ret;

    }

    /**
     * Turning it on switches the producer to payload type 127 and enables dummy packets; a second
     * call while already on only logs. Turning it off restores tiPayloadType, which is why
     * stopVideo stops dummy mode before setting that field to -1.
     */
    private void setDummyPacket (boolean isOn)
    {
        TiLog.d(TAG, "setDummyPacket(isOn=" + isOn + "), useDummy:" + getProducer().useDummyPacket());
        if (isOn) {
            if (isPlayingDummy() == false) {
                getProducer().setPayloadType(127);
                getProducer().setUseDummyPacket(true);
            } else {
                TiLog.d(TAG, "Dummy - already done");
            }
        } else {
            getProducer().setPayloadType(this.tiPayloadType);
            getProducer().setUseDummyPacket(false);
        }
    }

    private void setFPSString (String fps)
    {
        this.fpsString = fps;
    }

    /**
     * RECV_ONLY starts dummy packets and enables drawing. SEND_ONLY stops dummy packets and skips
     * drawing. Any other direction stops dummy packets and enables drawing. Each dummy toggle is
     * guarded so an already matching state is left alone.
     */
    @Deprecated
    private void setRTPDirection (RTPDirection direction)
    {
        if (direction.equals(RTPDirection.RECV_ONLY)) {
            if (isPlayingDummy() == false) {
                startDummy();
            }
            getConsumer().setSkipDrawing(false);
        } else if (direction.equals(RTPDirection.SEND_ONLY)) {
            if (isPlayingDummy() == true) {
                stopDummy();
            }
            getConsumer().setSkipDrawing(true);
        } else {
            if (isPlayingDummy() == true) {
                stopDummy();
            }
            getConsumer().setSkipDrawing(false);
        }
    }

    /**
     * Stores the codec set and payload type that getVideoCodecs, getCurrentCodecString and
     * getPayloadType return; the producer's payload type is not changed here.
     */
    private void setVideoCodecs (Set<VideoCodec> codecs, int payload)
    {
        int codec = 0;
        this.tiVideoCodecs = codecs;
        this.tiPayloadType = payload;
        for (VideoCodec c : codecs) {
            if (c.equals(VideoCodec.CODEC_H263)) {
                codec = codec | tdav_codec_id_t.tdav_codec_id_h263.swigValue();
            } else if (c.equals(VideoCodec.CODEC_H264_BP10)) {
                codec = codec | tdav_codec_id_t.tdav_codec_id_h264_bp10.swigValue();
            } else if (c.equals(VideoCodec.CODEC_H264_BP20)) {
                codec = codec | tdav_codec_id_t.tdav_codec_id_h264_bp20.swigValue();
            } else if (c.equals(VideoCodec.CODEC_H264_BP30)) {
                codec = codec | tdav_codec_id_t.tdav_codec_id_h264_bp30.swigValue();
            } else if (c.equals(VideoCodec.CODEC_MPEG4)) {
                codec = codec | tdav_codec_id_t.tdav_codec_id_mp4ves_es.swigValue();
            } else if (c.equals(VideoCodec.CODEC_VP8)) {
            	codec = codec | tdav_codec_id_t.tdav_codec_id_vp8.swigValue();
            } else if (c.equals(VideoCodec.CODEC_VP9)) {
            	codec = codec | tdav_codec_id_t.tdav_codec_id_vp9.swigValue();
            }
        }
    }
    
    /**
     * Delegates to the producer, so it is valid only after initVideo has created videoProducer,
     * which happens before initVideo's own call here.
     */
    public boolean hasFrontCamera(){
        
        return videoProducer.hasFrontCamera();
    }

    //---------------------------------------------------//
    //              showAlterImage 
    //
    // @param bShow
    //              true for showing mute image
    //---------------------------------------------------//
    private void showAlterImage (boolean bShow)
    {
        TiLog.d(TAG, "showAlterImage(bShow=" + bShow + ")");
        // invalidateTopView recomputes the display position and redraws, so the change in the
        // alternate image shows at once.
        getProducer().setAlterImageShow(bShow);
        invalidateTopView();
    }

    //---------------------------------------------------//
    //              showAlterImageOfLocalView 
    //
    // @param bShow
    //              true for showing mute image in local view
    //---------------------------------------------------//
    private void showAlterImageOfLocalView (boolean bShow)
    {
        // Unlike the remote-view variant, this one does not call invalidateTopView.
        getProducer().setLocalImageLocalShow(bShow);
    }

    //---------------------------------------------------//
    //              showAlterImageOfRemoteView 
    //
    // @param bShow
    //              true for showing mute image in remote view
    //---------------------------------------------------//
    private void showAlterImageOfRemoteView (boolean bShow)
    {
        getProducer().setLocalImageRemoteShow(bShow);
        invalidateTopView();
    }

    /**
     * Starts a session in the same way as startVideo, with three differences. It reselects the
     * front camera when there is one. It begins with remote drawing and RTP receive skipped. It
     * clears both TX and RX flags. startVideoRx and startVideoTx then enable their own side.
     */
    private void startVideoRxTx ()
    {
        TiLog.d(TAG, "startVideoRxTx()");
        {
            isVideoShowing = false;
            // Starts the RTP session through the media object before either endpoint is activated.
            media.startRTP(4);
            videoConsumer.setContext(media.getContext());
            
            videoConsumer.setActivate(true);
            videoProducer.setContext(media.getContext());
            videoProducer.setActivate(true);

            showAlterImage(false);
            // Recomputes display size and local rotation for the current orientation before the
            // swap flag is reset and the view redrawn.
            onOrientationChanged();
            setSwapPosition(false);

            // Camera brightness, color effect and white balance go back to their defaults at each
            // session start.
            setCameraBrightness(0.5f);

            setCameraColorEffect(ColorEffect.EFFECT_NONE);

            setCameraWhiteBalance(WhiteBalance.WHITE_BALANCE_AUTO);

            if ( hasFrontCamera()==true ) 
            	getProducer().setCameraID(CameraType.FRONT_CAMERA);

            // Counters and the play-time origin are reset so getPlayTime measures from this start.
            networkTotalSendUsage = 0;
            networkTotalRecvUsage = 0;
            networkTotalTime = System.currentTimeMillis();

            // Remote frames are neither drawn nor taken from RTP until startVideoRx clears both
            // skips.
            getConsumer().setSkipDrawing(true);

	        media.getMediaRTP().setVideoRxSkip(true);
        	
            isPlaying = true;
            bStartVideoTx = false;
            bStartVideoRx = false;
            TiLog.d(TAG, "videoRxTx started!");
        }
    }
    
    /**
     * Checks whether the camera is free. When the hidden static Camera.isRunning can be called, a
     * result of 0 means openable and any other result except -1 means not openable. If the call
     * fails, or returns -1, it opens camera 0 and releases it at once, returning whether that open
     * succeeded.
     */
    public boolean CheckCameraCanOpened()
    {
        int isRunning = -1;
        boolean bCanOpend = false;
        
        try {
            // Camera.isRunning() is not public API, so it is called through reflection
            Method mIsRunning = Camera.class.getMethod("isRunning");
            if (mIsRunning != null) {
                // The method is static, so it is invoked with a null receiver. A non-Integer
                // result or any reflection failure throws, is caught, and leaves isRunning at -1,
                // which leads to the open check.
                isRunning = (Integer) mIsRunning.invoke(null);
            }
        } catch (Exception e) {
        }
        TiLog.d(TAG, "CheckCameraCanOpened isRunning=" + isRunning);
        if (isRunning == 0) {
            bCanOpend = true;
        } else if (isRunning == -1) {
            // try to open camera at last
            Camera c = null;
            try {
                // Camera.open throws RuntimeException when the camera is busy. The catch leaves c
                // null, which reports failure.
                c = Camera.open(0);
            } catch (RuntimeException e) {
            }
            if (c == null) {
                bCanOpend = false;
                TiLog.d(TAG, "CheckCameraCanOpened Camera.open failed");
            } else {
                bCanOpend = true;
                TiLog.d(TAG, "CheckCameraCanOpened Camera.open success");
                // The test handle is released straight away so the real open that follows can get
                // the camera.
                c.release();
            }
        }
        return bCanOpend;
    }

    //---------------------------------------------------//
    //              captureScreen
    //
    // Captures the local, remote or picture-in-picture
    // view into a JPEG file
    //---------------------------------------------------//
    public boolean captureScreen (CaptureType captureType, String filename)
    {
        TiLog.d(TAG, "captureScreen(type=" + captureType + ",path=" + filename + ")");
        if (isVideoShowing == false) {
            return false;
        }

        File videoScreenCapture = new File(filename);
        videoScreenCapture.getParentFile().mkdirs();
        FileOutputStream videoScreenStream = null;
        try {
            videoScreenStream = new FileOutputStream(videoScreenCapture);

            if (captureType.equals(CaptureType.CAPTURE_LOCAL)) {
                Bitmap preview = getPreviewBitmap();
                Bitmap b = null;
                Bitmap temp = null;
                Bitmap bitmapUse = null;

                int degree = 0;
                boolean bFlip = false;

                if (preview == null) {
                    videoScreenStream.flush();
                    videoScreenStream.close();
                    return false;
                }

                // Rotation and mirroring for the current camera are applied only when neither the
                // transmit alternate image nor the local-view alternate image is showing.
                // Otherwise degree stays 0 and no flip is applied.
                if (isPlayingAlterTransImage() == false && isPlayingAlterImageOfLocalView() == false) {
                    if (getCurrentCamera() == CameraType.FRONT_CAMERA) {
                        degree = getProducer().getDevice().getFrontPreviewDegree();
                        bFlip = getProducer().getDevice().getFrontPreviewFlip();
                    } else {
                        degree = getProducer().getDevice().getRearPreviewDegree();
                        bFlip = getProducer().getDevice().getRearPreviewFlip();
                    }
                }

                // The local capture canvas takes its size from the remote view rectangle, not the
                // local one.
                bitmapUse = Bitmap.createBitmap(getRemoteViewPosition().width(),
                        getRemoteViewPosition().height(), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(bitmapUse);

                Paint p = new Paint();
                p.setColor(Color.BLACK);

                // When a local-view alternate image is set and showing, it replaces the camera
                // frame as the source.
                if (isPlayingAlterImageOfLocalView() && getProducer().getLocalImageLocal() != null) {
                    temp = getProducer().getLocalImageLocal().copy(Bitmap.Config.RGB_565, true);
                    b = getProducer().rotate(temp, degree, bFlip);
                } else {
                    temp = preview.copy(Bitmap.Config.RGB_565, true);
                    b = getProducer().rotate(temp, degree, bFlip);
                }

                if (isPlayingAlterImageOfLocalView() && getProducer().getLocalImageLocal() != null) {
                    c.drawBitmap(getProducer().getLocalImageLocal(), null, new Rect(0, 0,
                            getLocalViewPosition().width(), getLocalViewPosition().height()), null);
                } else {
                    c.drawBitmap(b, null,
                            new Rect(0, 0, getRemoteViewPosition().width(), getRemoteViewPosition()
                                    .height()), null);
                }
                
                bitmapUse.compress(Bitmap.CompressFormat.JPEG, 100, videoScreenStream);
                // Only the rotated bitmap is recycled here.
                b.recycle();

            }
            else if (captureType.equals(CaptureType.CAPTURE_REMOTE)) {
                Bitmap remoteRtpBitmap = getRemoteBitmap();
                Bitmap bitmap = null;

                // We need raw data
                if (remoteRtpBitmap == null || getRemoteViewPosition() == null) {
                    videoScreenStream.flush();
                    videoScreenStream.close();
                    return false;
                }

                // The remote frame, or the remote-view alternate image when that is showing, is
                // scaled to the full remote rectangle size with its origin at 0,0.
                bitmap = Bitmap.createBitmap(getRemoteViewPosition().width(), getRemoteViewPosition().height(), Bitmap.Config.RGB_565);

                Canvas c = new Canvas(bitmap);

                Paint p = new Paint();
                p.setColor(Color.BLACK);

                if(isPlayingAlterImageOfRemoteView() && getProducer().getLocalImageRemote() != null) {
                    c.drawBitmap(getProducer().getLocalImageRemote(), null, new Rect(0, 0, getRemoteViewPosition().width(), getRemoteViewPosition().height()), null);   
                } else {
                    c.drawBitmap(remoteRtpBitmap, null, new Rect(0, 0, getRemoteViewPosition().width(), getRemoteViewPosition().height()), null);
                }

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, videoScreenStream);
            }
            else if (captureType.equals(CaptureType.CAPTURE_PIP)) {
                Bitmap preview = getPreviewBitmap();
                Bitmap remoteRtpBitmap = getRemoteBitmap();
                Bitmap b = null;
                Bitmap temp = null;
                Bitmap bitmapUse = null;
                int degree = 0;
                boolean bFlip = false;

                // We need raw data
                if (remoteRtpBitmap == null || preview == null || getRemoteViewPosition() == null
                        || getLocalViewPosition() == null) {
                    videoScreenStream.flush();
                    videoScreenStream.close();
                    return false;
                }
				
                // Unlike the local-only branch, rotation also applies when a local-view alternate
                // image is showing, and it is skipped only while the transmit alternate image
                // plays without one.
                if (isPlayingAlterTransImage()==false || isPlayingAlterImageOfLocalView()==true) {
            	    if (getCurrentCamera() == CameraType.FRONT_CAMERA) {
                        degree = getProducer().getDevice().getFrontPreviewDegree();
                        bFlip = getProducer().getDevice().getFrontPreviewFlip();
            	    } else {
                        degree = getProducer().getDevice().getRearPreviewDegree();
                        bFlip = getProducer().getDevice().getRearPreviewFlip();
                    }
                }
                
                // When swapped, the local frame fills the remote rectangle and the remote frame is
                // drawn after it into the local rectangle, so the remote picture is on top. The
                // canvas is the size of the whole top view.
                if (isSwapPosition()) {
                    bitmapUse = Bitmap.createBitmap(getTopView().getWidth(), getTopView()
                            .getHeight(), Bitmap.Config.RGB_565);

                    Canvas c = new Canvas(bitmapUse);

                    Paint p = new Paint();
                    p.setColor(Color.BLACK);

                    if (isPlayingAlterImageOfLocalView() && getProducer().getLocalImageLocal() != null) {
                        temp = getProducer().getLocalImageLocal().copy(Bitmap.Config.RGB_565, true);
                    	b = getProducer().rotate(temp,  degree, bFlip);
                    } else {         	
                        temp = preview.copy(Bitmap.Config.RGB_565, true);
                        b = getProducer().rotate(temp,  degree, bFlip);
                    }

                    c.drawBitmap(b, null, getRemoteViewPosition(), null);

                    if (isPlayingAlterImageOfRemoteView() && getProducer().getLocalImageRemote() != null) {
                        c.drawBitmap(getProducer().getLocalImageRemote(), null, getLocalViewPosition(), null);
                    } else {
                        c.drawBitmap(remoteRtpBitmap, null, getLocalViewPosition(), null);
                    }
                    

                    bitmapUse.compress(Bitmap.CompressFormat.JPEG, 100, videoScreenStream);
                    b.recycle();
                } else {
                    // Not swapped: the remote frame is drawn into the remote rectangle first and
                    // the rotated local frame after it into the local rectangle, so the local
                    // inset is on top.
                    bitmapUse = Bitmap.createBitmap(getTopView().getWidth(), getTopView()
                            .getHeight(), Bitmap.Config.RGB_565);

                    Canvas c = new Canvas(bitmapUse);

                    Paint p = new Paint();
                    p.setColor(Color.BLACK);
            	
                    if (isPlayingAlterImageOfLocalView() && getProducer().getLocalImageLocal() != null) {
                        temp = getProducer().getLocalImageLocal().copy(Bitmap.Config.RGB_565, true);
                    	b = getProducer().rotate(temp,  degree, bFlip);
                    } else {         	
                        temp = preview.copy(Bitmap.Config.RGB_565, true);
                        b = getProducer().rotate(temp,  degree, bFlip);
                    }

                    //TODO FIX REMOTE ROTATE 

                    if (isPlayingAlterImageOfRemoteView() && getProducer().getLocalImageRemote() != null) {
                        c.drawBitmap(getProducer().getLocalImageRemote(), null, getRemoteViewPosition(), null);   
                    } else {
                        c.drawBitmap(remoteRtpBitmap, null, getRemoteViewPosition(), null);
                    }

                    c.drawBitmap(b, null, getLocalViewPosition(), null);

                    bitmapUse.compress(Bitmap.CompressFormat.JPEG, 100, videoScreenStream);
                    b.recycle();
                }

            }

            // The finally block closes the stream a second time; an IOException from that close is
            // ignored.
            videoScreenStream.flush();
            videoScreenStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (videoScreenStream != null) {
                try {
                    videoScreenStream.close();
                } catch (IOException e) {
                }
            }
        }

        return true;
    }

    public int getAlterInterval ()
    {
        return tiAlterInterval;
    }

    public int getAndroidBuildVersion() 
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Picks a level-id table by matching Build.MODEL against one model pattern. Other devices get
     * an empty string and an error log.
     */
    public String getBase64PropLevelID (Resolution resolution)
    {
        TiLog.d(TAG, "getBase64PropLevelID(res=" + resolution + ")");

        String id = "";
        String model = Build.MODEL;

        if (model.matches("YP-GP1.*")) {
            id = getBase64PropLevelIDForGalaxyPlayer58(resolution);
        } else {
            TiLog.e(TAG, "[" + model + "]: unspported device!");
        }

        TiLog.d(TAG, " +" + resolution + "(id)={ " + id + " }");
        return id;
    }
    
    public String getBase64PropLevelIDForGalaxyPlayer58 (Resolution resolution) 
    {
        TiLog.d(TAG, "getBase64PropLevelIDForGalaxyPlayer58(res=" + resolution + ")");

        String id = "";
        // VGA and VVGA share one id, while QVGA, VQVGA, CIF and VCIF share another. Every other
        // resolution gives an empty string.
        if (resolution.equals(Resolution.VGA) || resolution.equals(Resolution.VVGA)) {
            id = "42C016";
        } else if (resolution.equals(Resolution.QVGA) || resolution.equals(Resolution.VQVGA)) {
            id = "42C00D";
        } else if (resolution.equals(Resolution.CIF) || resolution.equals(Resolution.VCIF)) {
            id = "42C00D";
        } else {
            TiLog.e(TAG, "[" + resolution + "]: unspported resolution!");
        }

        return id;
    }

    /**
     * Chooses a per-device SPS/PPS table by matching Build.MODEL. The first two patterns match any
     * model with that prefix; the third has no wildcard, so only that exact model string matches.
     * Unknown models get an empty string. The result has the form "sps,pps", the form
     * setBase64Sprop expects.
     */
    public String getBase64Sprop (Resolution resolution)
    {
        TiLog.d(TAG, "getBase64Sprop(res=" + resolution + ")");

        String sprop = "";
        String model = Build.MODEL;

        if (model.matches("YP-GP1.*")) {
            sprop = getBase64SpropForGalaxyPlayer58(resolution);
        } else if (model.matches("SHW-M485.*")) {
            sprop = getBase64SpropForGalaxyNote101(resolution);
        } else if (model.matches("YP-GI2")) {
            sprop = getBase64SpropForGalaxyPlayer40(resolution);
        } else {
            TiLog.e(TAG, "[" + model + "]: unspported device!");
        }

        TiLog.d(TAG, " +" + resolution + "(sps,pps)={ " + sprop + " }");
        return sprop;
    }

    public String getBase64SpropForGalaxyNote101 (Resolution resolution)
    {
        TiLog.d(TAG, "getBase64SpropForGalaxyNote101(res=" + resolution + ")");

        String sprop = "";

        // Seven resolutions have entries: VGA, VVGA, QVGA, VQVGA, QCIF, VQCIF and CIF. VCIF and
        // the rest give an empty string. Within this table the text after the comma is the same
        // for every entry.
        if (resolution.equals(Resolution.VGA)) {
            sprop = "Z0KAHukBQHsg,aM4G4g==";
        } else if (resolution.equals(Resolution.VVGA)) {
            sprop = "Z0KAHukDwKMg,aM4G4g==";
        } else if (resolution.equals(Resolution.QVGA)) {
            sprop = "Z0KADekCg/I=,aM4G4g==";
        } else if (resolution.equals(Resolution.VQVGA)) {
            sprop = "Z0KADekHhTI=,aM4G4g==";
        } else if (resolution.equals(Resolution.QCIF)) {
            sprop = "Z0KADOkFicg=,aM4G4g==";
        } else if (resolution.equals(Resolution.VQCIF)) {
            sprop = "Z0KADOkEi8g=,aM4G4g==";
        } else if (resolution.equals(Resolution.CIF)) {
            sprop = "Z0KADekCwSyA,aM4G4g==";
        } else {
            TiLog.e(TAG, "[" + resolution + "]: unspported resolution!");
        }

        return sprop;
    }

    public String getBase64SpropForGalaxyPlayer40 (Resolution resolution)
    {
        TiLog.d(TAG, "getBase64SpropForGalaxyPlayer40(res=" + resolution + ")");

        String sprop = "";

        // Covers the same seven resolutions as the other sprop tables. Each entry is base64 SPS
        // text, a comma, then base64 PPS text.
        if (resolution.equals(Resolution.VGA)) {
            sprop = "Z0IAFqaAoD2Q,aM48gA==";
        } else if (resolution.equals(Resolution.VVGA)) {
            sprop = "Z0IAFqaB4FGQ,aM48gA==";
        } else if (resolution.equals(Resolution.QVGA)) {
            sprop = "Z0IADKaBQfk=,aM48gA==";
        } else if (resolution.equals(Resolution.VQVGA)) {
            sprop = "Z0IADKaDwpk=,aM48gA==";
        } else if (resolution.equals(Resolution.QCIF)) {
            sprop = "Z0IACqaCxOQ=,aM48gA==";
        } else if (resolution.equals(Resolution.VQCIF)) {
            sprop = "Z0IACqaCReQ=,aM48gA==";
        } else if (resolution.equals(Resolution.CIF)) {
            sprop = "Z0IADKaBYJZA,aM48gA==";
        } else {
            TiLog.e(TAG, "[" + resolution + "]: unspported resolution!");
        }

        return sprop;
    }

    public String getBase64SpropForGalaxyPlayer58 (Resolution resolution)
    {
        TiLog.d(TAG, "getBase64SpropForGalaxyPlayer58(res=" + resolution + ")");

        String sprop = "";

        // Covers the same seven resolutions. Unlisted ones such as SVGA or VCIF return an empty
        // string after an error log.
        if (resolution.equals(Resolution.VGA)) {
            sprop = "J0JAHouVAUB7IA==,KN4JiA==";
        } else if (resolution.equals(Resolution.VVGA)) {
            sprop = "J0JAKYuVA8CjIA==,KN4JiA==";
        } else if (resolution.equals(Resolution.QVGA)) {
            sprop = "J0JADYuVAoPy,KN4JiA==";
        } else if (resolution.equals(Resolution.VQVGA)) {
            sprop = "J0JAKYuVB4Uy,KN4JiA==";
        } else if (resolution.equals(Resolution.QCIF)) {
            sprop = "J0JADIuVBYnI,KN4JiA==";
        } else if (resolution.equals(Resolution.VQCIF)) {
            sprop = "J0JAKYuVBIvI,KN4JiA==";
        } else if (resolution.equals(Resolution.CIF)) {
            sprop = "J0JAKYuVAsEsgA==,KN4JiA==";
        } else {
            TiLog.e(TAG, "[" + resolution + "]: unspported resolution!");
        }

        return sprop;
    }

    public float getCameraBrightness ()
    {
        return camera_brightness;
    }

    public ColorEffect getCameraColorEffect ()
    {
        return camera_ce;
    }

    public int getCameraRotation ()
    {
        return tiCameraRotation;
    }

    public WhiteBalance getCameraWhiteBalance ()
    {
        return camera_wb;
    }

    public int getCodecPayloadType ()
    {
        return tiPayloadType;
    }

    protected VideoConsumer getConsumer ()
    {
        return videoConsumer;
    }

    public int getCoreCount ()
    {
        return nCoreCount;
    }

    protected long getCpuUsage ()
    {
        return cpu_usage;
    }

    /**
     * Asks the producer, so the result follows any switch made by setCurrentCamera.
     */
    public CameraType getCurrentCamera ()
    {
        return getProducer().getCurrentCamera();
    }

    /**
     * Appends a name for each codec, with a trailing space after all but VP8 and VP9. For an
     * EnumSet the order is declaration order, so a set of VP8 and H263 yields "H263 VP8".
     */
    public String getCurrentCodecString ()
    {
        String ret = "";
        for (VideoCodec c : tiVideoCodecs) {
            if (c.equals(VideoCodec.CODEC_H263)) {
                ret = ret + "H263 ";
            }
            else if (c.equals(VideoCodec.CODEC_H264_BP10)) {
                ret = ret + "H264_BP10 ";
            }
            else if (c.equals(VideoCodec.CODEC_H264_BP20)) {
                ret = ret + "H264_BP20 ";
            }
            else if (c.equals(VideoCodec.CODEC_H264_BP30)) {
                ret = ret + "H264_BP30 ";
            }
            else if (c.equals(VideoCodec.CODEC_MPEG4)) {
                ret = ret + "MPEG4 ";
            }
            else if (c.equals(VideoCodec.CODEC_VP8)) {
                ret = ret + "VP8";
            }
            else if (c.equals(VideoCodec.CODEC_VP9)) {
                ret = ret + "VP9";
            }
        }
        return ret;
    }

    public int getCurrentRecvFPS ()
    {
        return (int) consumer_fps;
    }

    /**
     * Converts the display's Surface rotation constant to degrees, for example ROTATION_90 to 90.
     * Any other value leaves 0.
     */
    protected int getCurrentRotate ()
    {
        int degree = 0;
        int rotation = ((WindowManager) media.getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        switch (rotation) {
        case Surface.ROTATION_0:
            degree = 0;
            break;
        case Surface.ROTATION_90:
            degree = 90;
            break;
        case Surface.ROTATION_180:
            degree = 180;
            break;
        case Surface.ROTATION_270:
            degree = 270;
            break;
        }
        return degree;
    }

    public int getCurrentSendFPS ()
    {
        return (int) producer_fps;
    }

    public String getDeviceName ()
    {
        return Build.MODEL;
    }

    protected String getFPSString ()
    {
    	return fpsString;
    }

    /**
     * Returns 1 for mirrored and 0 for not mirrored. The front camera defaults to 1 and the rear
     * to 0, and tiLocalFlip inverts either. For example, the front camera with setLocalFlip(true)
     * reports 0.
     */
    public int getLocalFlip ()
    {
        int flip = 0;

        if (getProducer().getCurrentCamera() == CameraType.FRONT_CAMERA) {
            flip = !tiLocalFlip ? 1 : 0;
        } else {
            flip = !tiLocalFlip ? 0 : 1;
        }

        return flip;
    }

    public String getLocalIP ()
    {
        return media.getSavedLocalIP();
    }

    public int getLocalRotation ()
    {
        return tiLocalRotation;
    }

    public SurfaceView getLocalView ()
    {
        TiLog.d(TAG, "getLocalView()");
        return getProducer().getPreviewSurfaceView();
    }

    public int getLocalViewFrameColor ()
    {
        return localViewFrameColor;
    }

    public int getLocalViewFrameWidth ()
    {
        return localViewFrameWidth;
    }

    public Rect getLocalViewPosition ()
    {
        return previewRect;
    }

    /**
     * Divides the raw MediaRTP loss value by 1,000,000 and sorts it into three levels: up to 0.054
     * gives 0, up to 0.099 gives 1, and anything higher gives 2. For example, a raw 75000 becomes
     * 0.075 and gives level 1; a raw 120000 becomes 0.12 and gives level 2.
     */
    public int getLossrate ()
    {
        int lr = 0;
        float flr = (float) getMediaRTP().getVideoLossrate();
        flr = flr / (float) 1000000;

        if (flr <= 0.054) {
            lr = 0;
        } else if ((.054 <= flr) && (flr <= .099)) {
            lr = 1;
        } else {
            lr = 2;
        }

        return lr;
    }

    public String getMacAddress ()
    {
        return media.getSavedMacAddress();
    }

    public int getMaxFPS ()
    {
        return tiFps;
    }

    protected MediaRTP getMediaRTP ()
    {
        return media.getMediaRTP();
    }

    protected Handler getMsgHandler ()
    {
        return mHandler;
    }

    /**
     * Get the total bytes received
     * 
     * @return
     *         amount of bytes received
     */
    public double getNetworkRecvUsage ()
    {
        return getMediaRTP().getTotalRecvBytes();

    }

    /**
     * Get the total bytes sent
     * 
     * @return
     *         amount of bytes sent
     */
    public double getNetworkSendUsage ()
    {
        return getMediaRTP().getTotalSendBytes();
    }

    /**
     * Only a MediaRTP value of exactly 1 counts as enabled.
     */
    public boolean getOMXCodecEnable ()
    {
        if (media.getMediaRTP().getOMXCodecEnabled() == 1)
            return true;
        else
            return false;
    }

    public String getOSVersion ()
    {
        return Build.VERSION.RELEASE;
    }

    public Resolution getOptimalCameraResolution (CameraType cameraid, Resolution resolution)
    {
        Resolution res = getProducer().getOptimalCameraResolution(cameraid, resolution);

        return res;
    }

    public int getPayloadType ()
    {
        return tiPayloadType;
    }

    /**
     * Milliseconds since the last session start. Before any start, networkTotalTime is 0, so the
     * result is the current epoch time.
     */
    public long getPlayTime ()
    {
        return (System.currentTimeMillis() - networkTotalTime);
    }

    protected Bitmap getPreviewBitmap ()
    {
        return getProducer().getPreviewBitmap();
    }

    protected VideoProducer getProducer ()
    {
        return videoProducer;
    }

    /**
     * Reads a static counter on VideoConsumer, which is shared across instances;
     * getSendPacketCount reads VideoProducer's counterpart.
     */
    public long getRecvPacketCount ()
    {
        return VideoConsumer.consumer_frame;
    }

    protected Bitmap getRemoteBitmap ()
    {
        return getConsumer().getRemoteBitmap();
    }

    public int getRemoteRotation ()
    {
        return tiRemoteRotation;
    }

    public SurfaceView getRemoteView ()
    {
        TiLog.d(TAG,"getRemoteView()");
        return getConsumer().getSurfaceView();
    }

    public int getRemoteViewFrameColor ()
    {
        return remoteViewFrameColor;
    }

    public int getRemoteViewFrameWidth ()
    {
        return remoteViewFrameWidth;
    }

    public Rect getRemoteViewPosition ()
    {
        return remoteRect;
    }

    public Resolution getResolution ()
    {
        return resolution;
    }

    /**
     * Returns 1 when the display is taller than wide, 2 when wider than tall, and 3 when square.
     * For example, a 720x1280 display gives 1.
     */
    public int getScreenOrientation ()
    {
        int mode = 0;

        WindowManager wm = (WindowManager) (media.getContext()
                .getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();
        if (display.getWidth() == display.getHeight()) {
            mode = 3;
        } else if (display.getWidth() < display.getHeight()) {
            mode = 1;
        } else {
            mode = 2;
        }

        return mode;
    }

    public long getSendPacketCount ()
    {
        return VideoProducer.producer_frame;
    }

    public String getSupportedCameraResolution (CameraType cameraid)
    {
        return getProducer().getSupportedPreviewSizeString(cameraid);
    }

    protected int getTiBitrate ()
    {
        return tiBitrate;
    }

    protected int getTiFPS ()
    {
        return tiFps;
    }

    protected int getTiHeight ()
    {
        return tiHeight;
    }

    protected int getTiWidth ()
    {
        return tiWidth;
    }

    public View getTopView ()
    {
        TiLog.d(TAG, "getTopView()");
        return getProducer().getTopView();
    }

    public Set<VideoCodec> getVideoCodecs ()
    {
        return tiVideoCodecs;
    }

    /**
     * The consumer recomputes its display position first, so the invalidate that follows draws
     * with the new rectangles. Nothing is redrawn while the producer has no top view.
     */
    protected void invalidateTopView ()
    {
        getConsumer().calcDisplayPosition();
        if (getTopView() != null) {
            getTopView().invalidate();
        }
    }

    public boolean isDragging ()
    {
        return bDragging;
    }

    protected boolean isFullModeBackground ()
    {
        return bFullModeBackgound;
    }

    public boolean isHideLocalView ()
    {
        return hideLocalView;
    }

    public boolean isHideRemoteView ()
    {
        return hideRemoteView;
    }

    public boolean isNeon ()
    {
        return bNeonSupported;
    }

    public boolean isOMXAvailable ()
    {
        return false;
    }

    public boolean isPlayingAlterImageOfLocalView ()
    {
        return getProducer().isShowLocalImageLocal();
    }

    public boolean isPlayingAlterImageOfRemoteView ()
    {
        return getProducer().isShowLocalImageRemote();
    }

    public boolean isPlayingAlterTransImage ()
    {
        return getProducer().isPlayingAlter();
    }

    public boolean isPlayingDummy ()
    {
        return getProducer().useDummyPacket();
    }

    public boolean isPlayingVideoRx ()
    {
        return bStartVideoRx;
    }

    public boolean isPlayingVideoTx ()
    {
        return bStartVideoTx;
    }

    public boolean isRemoteFliped ()
    {
        return getProducer().getFlip();
    }

    public boolean isRenderManualMode ()
    {
        return bRenderManualMode;
    }

    public boolean isShowingBackgroundImage ()
    {
        return getProducer().isShowBackgroundImage();
    }
    
    public boolean isShowingDebugString ()
    {
        return bDebug;
    }

    /**
     * A constant with no name reports false without asking the producer. Otherwise the camera's
     * own support list decides.
     */
    public boolean isSupportedCameraColorEffect (ColorEffect effect)
    {
        String str = getEffectName(effect);
        return str == null ? false : getProducer().isSupportColorEffect(str);
    }

    public boolean isSupportedCameraWhiteBalace (WhiteBalance wb)
    {
        String str = getWhiteBalanceName(wb);
        return str == null ? false : getProducer().isSupportWhiteBalance(str);
    }

    public boolean isSwapPosition ()
    {
        return bSwapPosition;
    }

    /**
     * Get playing state of a video call
     */
    public boolean isVideoPlaying ()
    {
        return isPlaying;
    }

    public boolean isVideoShow ()
    {
        return isVideoShowing;
    }

    /**
     * Resets the jitter buffer, then clears the network queue for the video media type, passing
     * its ordinal as MediaRTP's index.
     */
    public void jitterClear ()
    {
        TiLog.d(TAG, "jitterClear()");
        getMediaRTP().resetJB();
        getMediaRTP().resetNetworkQueue(TisVoipMedia.MediaType.VIDEO.ordinal());
    }

    /**
     * Refreshes the display size, reads the device rotation, and corrects it by screen shape. In
     * landscape (mode 2), 0 becomes 90 and 180 becomes 270. In portrait (mode 1), 90 becomes 180
     * and 270 becomes 0. Other combinations and square screens keep the raw value. The result is
     * stored as the local rotation and the view is redrawn.
     */
    public void onOrientationChanged ()
    {
        int device_rotation = 0;
        int screen_mode = 0;

        recalcViewPosition();

        device_rotation = getCurrentRotate();

        screen_mode = getScreenOrientation();
        /////////////////////////////////////////////////////////
        if (screen_mode == 2) {
            if (device_rotation == 0) {
                device_rotation = 90;
            } else if (device_rotation == 180) {
                device_rotation = 270;
            }
        } else if (screen_mode == 1) {
            if (device_rotation == 90) {
                device_rotation = 180;
            } else if (device_rotation == 270) {
                device_rotation = 0;
            }
        }
        /////////////////////////////////////////////////////////

        // Change rotation value

        setLocalRotation(device_rotation);

        invalidateTopView();

        TiLog.d(TAG, "current device rotation = " + device_rotation + "  mode =  " + screen_mode);
    }

    public void playAlterImageOfLocalView ()
    {
        showAlterImageOfLocalView(true);
    }

    public void playAlterImageOfRemoteView ()
    {
        showAlterImageOfRemoteView(true);
    }

    /**
     * Uses an interval of 1000, the same as the field default.
     */
    public void playAlterTransImage ()
    {
        playAlterTransImage(1000);
    }

    /**
     * The interval is stored even when the alternate image is already playing; the image and its
     * dummy sending start only from the stopped state.
     */
    public void playAlterTransImage (int interval)
    {
        Log.d(TAG, "playAlterTransImage(" + interval + ")" + getProducer().isPlayingAlter());
        tiAlterInterval = interval;
        if (getProducer().isPlayingAlter() == false) {
            showAlterImage(true);
            getProducer().startAlterWithDummy();
        }
    }

    public void requestIFrame ()
    {
        TiLog.i(TAG, "requestIFrame()");
        getMediaRTP().requestIFrame();
    }

    /**
     * Returns -1 when the preview isn't showing. Otherwise it restarts the consumer and returns 0.
     */
    public int resetVideo ()
    {
        TiLog.d(TAG, "resetVideo() " + isVideoShowing);
        if (!isVideoShowing)
            return -1;

        getConsumer().startConsumer();

        TiLog.d(TAG, "reset video!");

        return 0;
    }

    /**
     * Enable/Disable All Intra Frame
     * 
     * @param bEnable
     *            true to enable, false to disable
     */
    public void setAllIntra (boolean bEnable)
    {
        // A GOP of 1 makes every frame an intra frame. Disabling restores tiGop, which is 0 if
        // setIFrameInterval was never called.
        TiLog.d(TAG, "setAllIntra(bEnable=" + bEnable + ")");
        if (bEnable) {
            getMediaRTP().setGOP(1);
        } else {
            getMediaRTP().setGOP(tiGop);
        }
    }

    /**
     * The first argument picks the producer's image slot. Across these setters, 0 is the transmit
     * alternate image, 1 the local view, 2 the remote view and 3 the background. The return value
     * is the producer's.
     */
    public int setAlterImageOfLocalView (int resId)
    {
        return getProducer().setImageFromResource(1, resId);
    }

    public int setAlterImageOfLocalView (Bitmap bitmap)
    {
        return getProducer().setImageFromBitmap(1, bitmap);
    }

    public int setAlterImageOfLocalView (String path)
    {
        return getProducer().setImageFromFile(1, path);
    }

    public int setAlterImageOfRemoteView (int resId)
    {
        return getProducer().setImageFromResource(2, resId);
    }

    public int setAlterImageOfRemoteView (Bitmap bitmap)
    {
        return getProducer().setImageFromBitmap(2, bitmap);
    }

    public int setAlterImageOfRemoteView (String path)
    {
        return getProducer().setImageFromFile(2, path);
    }

    public int setAlterTransImage (int resource)
    {
        return getProducer().setImageFromResource(0, resource);
    }

    public int setAlterTransImage (Bitmap bitmap)
    {
        return getProducer().setImageFromBitmap(0, bitmap);

    }

    public int setAlterTransImage (String fileName)
    {
        return getProducer().setImageFromFile(0, fileName);
    }

    public int setBackgroundImage (int resId, boolean isFullMode)
    {
        int ret = -1;
        // The full-mode flag is recorded before loading, so it changes even when loading the image
        // fails.
        bFullModeBackgound = isFullMode;
        ret = getProducer().setImageFromResource(3, resId);
        return ret;
    }

    public int setBackgroundImage (Bitmap bitmap, boolean isFullMode)
    {
        int ret = -1;
        bFullModeBackgound = isFullMode;
        ret = getProducer().setImageFromBitmap(3, bitmap);
        return ret;
    }

    public int setBackgroundImage (String fileName, boolean isFullMode)
    {
        int ret = -1;
        bFullModeBackgound = isFullMode;
        ret = getProducer().setImageFromFile(3, fileName);
        return ret;
    }

    /**
     * Splits "sps,pps" at the first comma; input without a comma throws
     * StringIndexOutOfBoundsException from substring. The base64 text itself is copied into direct
     * buffers and sent to MediaRTP with the buffer capacity as length. Decoding happens only for
     * the hex log lines.
     */
    public void setBase64Sprop (String sprop)
    {
        TiLog.d(TAG, "setBase64Sprop(sprop=" + sprop + ")");
        this.tiSprop = sprop;

        String sps = sprop.substring(0, sprop.indexOf(","));
        String pps = sprop.substring(sprop.indexOf(",") + 1);

        ByteBuffer spsBuf = null;
        ByteBuffer ppsBuf = null;
        try {
            // Buffer sizes come from the US-ASCII encoding. The put calls below use the platform
            // default charset, which yields the same byte count for base64 text.
            spsBuf = ByteBuffer.allocateDirect(sps.getBytes("US-ASCII").length);
            ppsBuf = ByteBuffer.allocateDirect(pps.getBytes("US-ASCII").length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        spsBuf.put(sps.getBytes());
        ppsBuf.put(pps.getBytes());

        media.getMediaRTP().setBase64Sps(spsBuf, spsBuf.capacity());
        media.getMediaRTP().setBase64Pps(ppsBuf, ppsBuf.capacity());

        Log.d("SPS : $$$$$$$$$$$$$$", "sps:" + sps + " result:" + getHex(Base64.decode(sps, 0)));
        Log.d("PPS : $$$$$$$$$$$$$$", "pps:" + pps + " result:" + getHex(Base64.decode(pps, 0)));

    }

    /**
     * Set the bit rate of the video
     * <p>
     * A positive bit rate turns the CRF mode off
     * </p>
     * 
     * @param bitrate
     *            in bps
     */
    public void setBitrate (int bitrate)
    {
        TiLog.d(TAG, "setBitrate(bitrate=" + bitrate + ")");

        // Adds 0.5 before truncating, so integer input comes out unchanged; for example 512000
        // stays 512000.
        tiBitrate = (int) ((float) bitrate + 0.5f);
        TiLog.d(TAG,
                String.format("Bitrate: [in=%d, weight=%f, out=%d]", bitrate, 1f, tiBitrate));

        // A positive bitrate switches CRF off by setting it to 0 before the bitrate reaches
        // MediaRTP. Zero or a negative value leaves CRF as it was.
        if (tiBitrate > 0) {
            setCRF(0);
        }

        getMediaRTP().setBitrate(tiBitrate);
    }

    //---------------------------------------------------//
    //              setCameraAutoFocus
    //
    // Set camera to auto focus mode.
    //---------------------------------------------------//
    public void setCameraAutoFocus ()
    {
        TiLog.d(TAG, "setCameraAutoFocus");
        getProducer().setAutoFocus();
    }

    public void setCameraBrightness (float f)
    {
        TiLog.d(TAG, "setCameraBrightness(value=" + f + ")");
        this.camera_brightness = f;
        getProducer().setBrightness(f);

    }

    //---------------------------------------------------//
    //              setCameraColorEffect
    //@param effect ColorEffect type
    //
    //---------------------------------------------------//
    public void setCameraColorEffect (ColorEffect effect)
    {
        TiLog.d(TAG, "setCameraColorEffect(effect=" + effect + ")");

        // MONO, NEGATIVE and SEPIA fall back to the producer's setEffect when the camera lacks
        // them. Every other case sets the camera's color-effect parameter by name and resets the
        // producer effect to NONE. The requested effect is recorded either way.
        if (isSupportedCameraColorEffect(effect) == false
                && (effect.equals(ColorEffect.EFFECT_MONO)
                        || effect.equals(ColorEffect.EFFECT_NEGATIVE) || effect
                            .equals(ColorEffect.EFFECT_SEPIA))) {
            getProducer().setEffect(effect);
        } else {
            String mode = getEffectName(effect);
            getProducer().setColorEffect(mode);
            getProducer().setEffect(ColorEffect.EFFECT_NONE);
        }
        this.camera_ce = effect;
    }

    public void setCameraFPS (int f)
    {
        TiLog.d(TAG, "setCameraFPS(fps=" + f + ")");
        getProducer().setCameraFPS(f);
    }

    //---------------------------------------------------//
    //              setCameraResolution
    //
    // Select preferred camera resolution.
    // Skipped while video is playing.
    // @param cameraid Camera to configure
    // @param resolution Resolution object. 
    //---------------------------------------------------//
    public int setCameraResolution (CameraType cameraid, Resolution resolution)
    {
        // Returns 0 without doing anything while playing or when resolution is null. Otherwise it
        // may swap in the producer's optimal size, stores the result for that camera, converts it
        // to pixels and returns the private overload's 0 or -1.
        TiLog.d(TAG, "setCameraResolution(cameraid=" + cameraid + ",res=" + resolution + ")");
        int ret = 0;

        if (isPlaying == false && resolution != null) {
            Resolution res = resolution;
            if (getProducer().useOptimalCameraResolution()) {
                res = getOptimalCameraResolution(cameraid, resolution);
            }
            if (cameraid.equals(CameraType.FRONT_CAMERA)) {
                frontPreviewResolution = res;
            } else {
                rearPreviewResolution = res;
            }

            Point p = Device.convertResolutionToPoint(res);
            ret = setCameraResolution(cameraid, p.x, p.y);

            if (ret == 0) {
                TiLog.d(TAG, cameraid + " - Succeed to set CameraResolution w:" + p.x + ", h:" + p.y);
            } else {
                TiLog.e(TAG, cameraid + " - Failed to set CameraResolution w:" + p.x + ", h:" + p.y);
            }
        } else {
            TiLog.w(TAG, "skip setCameraResolution. "
                    + "isPlaying:"
                    + isPlaying
                    + ", res:" + resolution);
        }

        return ret;
    }
    
    public void setCameraRotation (int degree)
    {
        TiLog.d(TAG, "setCameraRotation(degree=" + degree + ")");
        this.tiCameraRotation = degree;
        getProducer().setCameraRotation(degree);
    }

    /**
     * Set the camera white balance
     * 
     * @param white
     */
    public void setCameraWhiteBalance (WhiteBalance white)
    {
        TiLog.d(TAG, "setCameraWhiteBalance(balance=" + white + ")");
        // Every constant maps to a mode name, so the producer always receives a non-null string
        // for a non-null argument.
        this.camera_wb = white;
        String mode = getWhiteBalanceName(white);
        getProducer().setWhiteBalance(mode);
    }

    /**
     * Returns -2 when the camera can't be opened. Returns -1 when the producer rejects the preview
     * size; in that case, if the preview is showing, the previous camera is reopened with its
     * stored size. Returns 0 on success.
     */
    public int setCurrentCamera (CameraType camera)
    {
        TiLog.d(TAG, "setCurrentCamera(camera=" + camera + ")");
        if (bCameraFirstOpen) {
            setInitialCameraID(camera);
            bCameraFirstOpen = false;
        }

        int ret = 0;
        TiLog.i(TAG, "setCurrentCamera - model : " + Build.MODEL + ", camera:"
                + getProducer().getCamera());
        
        // Opening is probed only while the producer holds no camera. For example, if the last
        // probe failed 1200 ms ago, the gap is under 3000 ms and -2 is returned without probing;
        // at 3500 ms it probes again.
        if (getProducer().getCamera() == null)
        {
            long ts_curr = System.currentTimeMillis();
            long ts_gap = ts_curr - chk_cam_last_ts;
            
            if (chk_cam_last_result==false && ts_gap<3000) {
                TiLog.d(TAG, "setCurrentCamera test open force fail - ts:"+ts_gap);               
                ret = -2;
                return ret;
            }
            
            boolean cam_open_valid = CheckCameraCanOpened();
            chk_cam_last_result = cam_open_valid;
            chk_cam_last_ts = ts_curr;
            
            if (cam_open_valid==false) {
                TiLog.d(TAG, "setCurrentCamera test open failed");
                return -2;
            } else {
                TiLog.d(TAG, "setCurrentCamera test open success");
            }
        }
        
        // A playing transmit alternate image is stopped before the camera changes.
        if (isPlayingAlterTransImage()) {
            stopAlterTransImage();
        }
        if (camera.equals(CameraType.FRONT_CAMERA)) {
            setCameraResolution(camera, frontPreviewResolution);
        } else

        {
            setCameraResolution(camera, rearPreviewResolution);
        }
        // The second argument is false here and true in the recovery call below.
        ret = getProducer().setCamera(camera, false);
        if (ret == -1) {
            TiLog.e(TAG, "Not Supported preview resolution for this camearatype");
            if (isVideoShowing)
            {
                CameraType ca = getCurrentCamera();
                
                if (ca.equals(CameraType.FRONT_CAMERA)) {
                    setCameraResolution(ca, frontPreviewResolution);
                } else {
                    setCameraResolution(ca, rearPreviewResolution);
                }
                getProducer().setCamera(ca, true);
            } 
        } 
        else if ( ret != -2 ) {
            ret=0;
        }
        return ret;
    }

    public void setDrag (boolean flag)
    {
        // Starting a drag saves the current local rectangle into prevPreviewRect. Ending one keeps
        // the rectangle as it stands.
        if (flag == true) {
            prevPreviewRect.set(previewRect);
        }

        bDragging = flag;
        invalidateTopView();
    }

    public void setDummyInterval (int interval)
    {
        TiLog.d(TAG, "setDummyInterval(interval=" + interval + ")");
        getProducer().setDummyInterval(interval);
    }

    @Deprecated
    public void setEffect (int degree)
    {

    }

    public void setFPS (int fps)
    {
        TiLog.d(TAG, "setFPS(fps=" + fps + ")");
        // The stored value is also what getMaxFPS and getTiFPS return.
        tiFps = fps;
        getMediaRTP().setFPS(fps);
    }

    public void setHideLocalView (boolean isHide)
    {
        TiLog.d(TAG, "setHideLocalView(bHide=" + isHide + ")");
        this.hideLocalView = isHide;
        invalidateTopView();
    }

    public void setHideRemoteView (boolean isHide)
    {
        TiLog.d(TAG, "setHideRemoteView(bHide=" + isHide + ")");
        this.hideRemoteView = isHide;
        invalidateTopView();
    }

    /**
     * Set the I frame i.e. GOP of the vidoe stream in number of frames
     * <p>
     * This method set the GOP of the video
     * </p>
     * 
     * @param gop
     */
    public void setIFrameInterval (int gop)
    {
        TiLog.d(TAG, "setIFrameInterval(interval=" + gop + ")");
        // Sets the GOP, in frames, in MediaRTP and records it so setAllIntra(false) can restore
        // it.
        this.tiGop = gop;
        getMediaRTP().setGOP(gop);
    }

    protected void setInitialCameraID (CameraType num)
    {
        TiLog.d(TAG, "setInitialCameraID(camera_id=" + num + ")");
        getProducer().setCameraID(num);
    }

    public void setLocalFlip (boolean f)
    {
        tiLocalFlip = f;
    }

    public void setLocalRotation (int degree)
    {
        TiLog.d(TAG, "setLocalRotation(degree=" + degree + ")");
        tiLocalRotation = degree;
    }

    public void setLocalViewFrame (int width, int color)
    {
        TiLog.d(TAG,
                String.format("setLocalViewFrame(frame_width=%d,frame_color=%d)", width,
                        color));
        localViewFrameColor = color;
        localViewFrameWidth = width;
        invalidateTopView();

    }

    public void setLocalViewPosition (int x, int y, int width, int height)
    {
        TiLog.d(TAG, String.format("setLocalViewPosition(x=%d,y=%d,width=%d,height=%d)", x, y, width, height));
        
        // Only when the local surface's layout width is FILL_PARENT is it given fixed FrameLayout
        // params, sized width by height at margin (x, y) from the top-left. This assumes the
        // surface sits in a FrameLayout.
        if (getLocalView().getLayoutParams().width == ViewGroup.LayoutParams.FILL_PARENT){
            TiLog.d(TAG, "setLocalViewPosition 1w :"+getLocalView().getLayoutParams().width);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height,Gravity.TOP | Gravity.LEFT);
            lp.setMargins(x, y, 0, 0);                
            getLocalView().setLayoutParams(lp);
            TiLog.d(TAG, "setLocalViewPosition 2w :"+getLocalView().getLayoutParams().width);
        
        }
        
        
        // Stores right and bottom edges, not sizes. For example (10, 20, 160, 120) becomes the
        // rect 10, 20, 170, 140.
        previewRect.set(x, y, x + width, y + height);
        invalidateTopView();

    }

    public void setNetworkListener (NetworkListener listener, int nopackettime)
    {
        TiLog.d(TAG, "setNetworkListener(listener=" + listener + ",nopackettime=" + nopackettime
                + ")");
        // A null listener detaches notifications; the no-packet limit is replaced in either case.
        mNetworkListener = listener;
        nNoPacketTimeLimit = nopackettime;
    }

    public void setNetworkTimeout (int ntime)
    {
        TiLog.d(TAG, "setNetworkTimeout(ntime=" + ntime + ")");
        nNoPacketTimeLimit = ntime;
    }

    public void setPacketSegmentLimit (int plimit)
    {
        TiLog.d(TAG, "setPacketSegmentLimit(limit=" + plimit + ")");
        tiPacketSegmentLimit = plimit;
        // The limit goes to MediaRTP straight away; the stored copy is only logged.
        getMediaRTP().setPacketSegmentLimit(plimit);

        TiLog.d(TAG, "packet size = " + tiPacketSegmentLimit);
    }

    public void setPreviewMode (CRITERIA c)
    {
        TiLog.d(TAG, "setPreviewMode(c=" + c + ")");

        getConsumer().setPreviewMode(c);
        getProducer().setPreviewMode(c);

    }

    public void setRemoteFlip (boolean f)
    {
        TiLog.d(TAG, "setRemoteFlip(bFlip=" + f + ")");

        getProducer().setFlip(f);
    }

    public void setRemoteRotation (int degree)
    {
        TiLog.d(TAG, "setRemoteRotation(degree=" + degree + ")");

        // Only stored here and returned by getRemoteRotation.
        tiRemoteRotation = degree;
    }

    /**
     * Set the frame for remote video view
     * <p>
     * This method sets the rectangle thickness and color of the remote view
     * frame.
     * </p>
     * 
     * 
     * @param width
     *            thickness of the frame
     * @param color
     *            color of the frame
     */
    public void setRemoteViewFrame (int width, int color)
    {
        TiLog.d(TAG,
                String.format("setRemoteViewFrame(frame_width=%d,frame_color=%d)", width,
                        color));
        remoteViewFrameColor = color;
        remoteViewFrameWidth = width;

        invalidateTopView();
    }

    /**
     * Set the position for the remote video view
     * <p>
     * This method sets the rectangle position where the remote view will be
     * drawn positioned
     * </p>
     * 
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void setRemoteViewPosition (int x, int y, int width, int height)
    {
        TiLog.d(TAG, String.format("setRemoteViewPosition(x=%d,y=%d,width=%d,height=%d)", x, y, width, height));
        // The same bounds, as x, y, width and height, go to the producer so it can lay out the
        // remote area.
        remoteRect.set(x, y, x + width, y + height);
        getProducer().setRemoteBound(x, y, width, height);
        invalidateTopView();
    }

    public void setRenderManualMode (boolean bOn)
    {
        TiLog.d(TAG, "setRenderManualMode(bMode=" + bOn + ")");

        bRenderManualMode = bOn;
    }

    public void setResolution (Resolution res)
    {
        // Ignored while playing. Otherwise the size is converted to pixels, stored as both the
        // enum and width and height, and sent to MediaRTP.
        if (isPlaying) {
            TiLog.d(TAG, "setResolution - playing:" + isPlaying + ", res:" + res);
        } else {
            Point point = Device.convertResolutionToPoint(res);
    
            resolution = res;
            tiWidth = point.x;
            tiHeight = point.y;
            getMediaRTP().setResolution(point.x, point.y);
            TiLog.d(TAG, "setResolution - res:" + res + ", w:" + tiWidth + ", h:" + tiHeight);
        }
    }

    public void setSwapPosition (boolean isSwap)
    {
        TiLog.d(TAG, "setSwapPosition(bEnable=" + isSwap + ")");

        this.bSwapPosition = isSwap;

        invalidateTopView();
    }

    public void setUseOMX (int use)
    {
        TiLog.d(TAG, "setUseOMX(bUse=" + use + ")");
        this.nUseOmx = use;

        // The value also stays in the public nUseOmx field.
        getMediaRTP().setUseOMX(use);
    }

    /**
     * Enable/Disable the optimal camera resolution lookup
     * 
     * @param flag
     */
    public void setUseOptimalCameraResolution (boolean flag)
    {
        TiLog.d(TAG, "setUseOptimalCameraResolution(bEnable=" + flag + ")");
        videoProducer.setUseOptimalCameraResolution(flag);
    }

    /**
     * Set the CRF level of the video from a VBR level
     * <p>
     * Levels 1 - 5 map to CRF 20, 24, 28, 32 and 36; any other level
     * maps to CRF 22
     * </p>
     * 
     * @param level
     */
    public void setVBRParam (int level)
    {
        TiLog.d(TAG, "setVBRParam(level=" + level + ")");
        // Only CRF changes. A later positive setBitrate resets CRF to 0.
        switch (level) {
        case 1:
            setCRF(20);
            break;

        case 2:
            setCRF(24);
            break;
        case 3:
            setCRF(28);
            break;
        case 4:
            setCRF(32);
            break;
        case 5:
            setCRF(36);
            break;
        default:
            setCRF(22);
            break;
        }
    }

    public void setVideoCodec (VideoCodec codec, int payload)
    {
        TiLog.d(TAG, "setVideoCodec(codec=" + codec + ",payload=" + payload + ")");

        int mCodec = 0;

        // Replaces any earlier codec set with this single codec.
        tiVideoCodecs = EnumSet.of(codec);
        tiPayloadType = payload;

        // H.263 forces payload type 34 whatever payload was passed. The resulting payload type is
        // what the producer receives.
        if (codec.equals(VideoCodec.CODEC_H263)) {
            tiPayloadType = 34;
            mCodec = tdav_codec_id_t.tdav_codec_id_h263.swigValue();
        } else if (codec.equals(VideoCodec.CODEC_H264_BP10)) {
            mCodec = tdav_codec_id_t.tdav_codec_id_h264_bp10.swigValue();
        } else if (codec.equals(VideoCodec.CODEC_H264_BP20)) {
            mCodec = tdav_codec_id_t.tdav_codec_id_h264_bp20.swigValue();
        } else if (codec.equals(VideoCodec.CODEC_H264_BP30)) {
            mCodec = tdav_codec_id_t.tdav_codec_id_h264_bp30.swigValue();
        } else if (codec.equals(VideoCodec.CODEC_MPEG4)) {
            mCodec = tdav_codec_id_t.tdav_codec_id_mp4ves_es.swigValue();
        } else if (codec.equals(VideoCodec.CODEC_VP8)){
        	mCodec = tdav_codec_id_t.tdav_codec_id_vp8.swigValue();
        } else if ( codec.equals(VideoCodec.CODEC_VP9)) {
        	mCodec = tdav_codec_id_t.tdav_codec_id_vp9.swigValue();
        }
        
        videoProducer.setPayloadType(tiPayloadType);
    }

    /**
     * Remembers the crop mode the caller chose. setVideoCropModeTemp can override it in MediaRTP,
     * and setVideoCropModeRestore, which stopVideo also calls, reapplies the remembered value.
     */
    private boolean crop_mode = false;
    public void setVideoCropMode (boolean b)
    {
    	crop_mode = b;
    	media.getMediaRTP().setVideoCropMode(b);    	
    }
    
    public void setVideoCropModeRestore () 
    {
    	media.getMediaRTP().setVideoCropMode(crop_mode);
    }
    
    protected void setVideoCropModeTemp (boolean b) 
    {
    	media.getMediaRTP().setVideoCropMode(b);
    }
    
    /**
     * @param quality
     *            QUALITY_HIGH, QUALITY_MIDIUM or QUALITY_LOW
     */
    public void setVideoQuality (VideoQuality quality)
    {

        TiLog.d(TAG, "setVideoQuality(quality=" + quality + ")");
        // Each level uses a GOP of 15 and differs only in CRF. A null quality matches no branch
        // and changes nothing.
        if (quality == VideoQuality.QUALITY_HIGH) {
            setIFrameInterval(15);
            setCRF(22);
        } else if (quality == VideoQuality.QUALITY_MIDIUM) {
            setIFrameInterval(15);
            setCRF(30);
        } else if (quality == VideoQuality.QUALITY_LOW) {
            setIFrameInterval(15);
            setCRF(35);
        }

    }
    
    /**
     * The crypto type and, below, the SRTP mode are passed to MediaRTP as given.
     */
    public void setVideoSRTPCryptoType (int crypto_type)
    {
        media.getMediaRTP().setVideoSRTPCryptoType(crypto_type);
    }
    
    public void setVideoSRTPMode (int srtp_mode)
    {
        media.getMediaRTP().setVideoSRTPMode(srtp_mode);
    }

    public void showBackgroundImage (boolean bEnable)
    {

        // Only toggles the producer's display flag. The image is loaded by setBackgroundImage.
        getProducer().setBackgroundImageShow(bEnable);
    }

    public void showDebugString (boolean bDebug)
    {
        this.bDebug = bDebug;
    }

    //---------------------------------------------------//
    //              showVideo
    //
    // Opens camera and starts preview
    //---------------------------------------------------//

    public int showVideo ()
    {
        TiLog.d(TAG, "showVideo() " + isVideoShowing);
        // Returns -1 if the preview is already showing. Otherwise it applies the current camera's
        // stored preview size, starts the preview, then the consumer, and returns 0. After
        // startVideo, isPlaying is true, so the size step is skipped and the size already set on
        // the camera stays.
        if (isVideoShowing)
            return -1;

        if (getCurrentCamera().equals(CameraType.FRONT_CAMERA)) {
            setCameraResolution(getCurrentCamera(), frontPreviewResolution);
        } else

        {
            setCameraResolution(getCurrentCamera(), rearPreviewResolution);
        }
        getProducer().startPreview();
        getConsumer().startConsumer();

        isVideoShowing = true;
        TiLog.d(TAG, "video showing!");

        return 0;
    }

    public void startDummy ()
    {
        TiLog.d(TAG, "startDummy()");
        setDummyPacket(true);
    }

    //---------------------------------------------------//
    //              startVideo
    //
    // start video call
    //---------------------------------------------------//

    public void startVideo ()
    {
        // Starts a full two-way session with drawing and RTP receive enabled and both TX and RX
        // flags set. isVideoShowing is cleared, so showVideo must be called afterwards to open the
        // preview.
        TiLog.d(TAG, "======================= startVideo =====================");
        {
            isVideoShowing = false;
            media.startRTP(4);
            videoConsumer.setContext(media.getContext());
            
            videoConsumer.setActivate(true);
            videoProducer.setContext(media.getContext());
            videoProducer.setActivate(true);

            showAlterImage(false);
            onOrientationChanged();
            setSwapPosition(false);
            
            setCameraBrightness(0.5f);

            setCameraColorEffect(ColorEffect.EFFECT_NONE);

            setCameraWhiteBalance(WhiteBalance.WHITE_BALANCE_AUTO);
	        
            networkTotalSendUsage = 0;
            networkTotalRecvUsage = 0;
            networkTotalTime = System.currentTimeMillis();

            getConsumer().setSkipDrawing(false);
            media.getMediaRTP().setVideoRxSkip(false);
            
            isPlaying = true;
            bStartVideoTx = true;
            bStartVideoRx = true;
            TiLog.d(TAG, "==== startVideo started ====");
        }
    }
    
    public void startVideoRx ()
    {
        TiLog.d(TAG, "startVideoRx()");
        // Starts a receive-skipped session first if none is playing, then enables drawing and RTP
        // receive.
        if (isVideoPlaying() == false) {
            startVideoRxTx();
        }
        getConsumer().setSkipDrawing(false);
        media.getMediaRTP().setVideoRxSkip(false);
        bStartVideoRx = true;
    }

    public void startVideoTx ()
    {
        TiLog.d(TAG, "startVideoTx()");
        // Starts a session if none is playing, then only sets the TX flag; no transport setting
        // changes here.
        if (isVideoPlaying() == false) {
            startVideoRxTx();
        }
        bStartVideoTx = true;
    }

    public void stopAlterImageOfLocalView ()
    {
        showAlterImageOfLocalView(false);
    }

    public void stopAlterImageOfRemoteView ()
    {
        showAlterImageOfRemoteView(false);
    }

    public void stopAlterTransImage ()
    {
        // Does nothing unless the alternate image is playing; the producer stops its dummy sending
        // before the image is hidden.
        if (getProducer().isPlayingAlter()) {
            getProducer().stopAlterWithDummy();
            showAlterImage(false);
        }
    }

    public void stopDummy ()
    {
        TiLog.d(TAG, "stopDummy()");
        setDummyPacket(false);
    }

    //---------------------------------------------------//
    //              stopVideo
    // 
    // end video call
    //---------------------------------------------------//

    public void stopVideo ()
    {
        TiLog.d(TAG, "stopVideo() :"+isPlaying);
        // Runs only while playing. Dummy mode is stopped before tiPayloadType is set to -1, so the
        // producer gets the real payload type back first. The camera-first-open flag is reset, and
        // the caller's crop mode is restored in MediaRTP.
        if (isPlaying) {
            isVideoShowing = false;
            isPlaying = false;
            stopDummy();

            if (isPlayingAlterTransImage())
            {
                stopAlterTransImage();
            }    
            getProducer().setVideoStop();
            media.stopRTP();

            bCameraFirstOpen = true;
            tiPayloadType = -1;
            setVideoCropModeRestore();
            // Asks the runtime to collect garbage now that the session objects are released.
            System.gc();
            
            TiLog.d(TAG, "video stopped!");
        }
        
        
    }

    public void stopVideoRx ()
    {
        TiLog.d(TAG, "stopVideoRx()");
        bStartVideoRx = false;

        // The session stays up; only remote drawing and RTP receive processing are skipped until
        // startVideoRx.
        getConsumer().setSkipDrawing(true);
        media.getMediaRTP().setVideoRxSkip(true);       
    }

    public void stopVideoTx ()
    {
        TiLog.d(TAG, "stopVideoTx()");
        // Clears only the TX flag; capture and sending are not changed here.
        bStartVideoTx = false;
    }

}
