/*
 * Captures camera preview frames in NV21 and hands them to the native producer through push,
 * either unchanged, color-filtered, or replaced by a still image, while a background thread sends
 * dummy frames every 100 ms until a camera is running. The usual order is prepare, which allocates
 * frame buffers sized to the preview, then start, which sets running and launches the dummy
 * thread, then startPreview, whose CameraPreview surface callbacks open and close the camera. The
 * preview callback throttles frames by nCameraCallbackInterval, routes them through push2 and
 * push1, and once per second refreshes fps, bitrate and no-packet statistics for the overlay drawn
 * by TopView. The atomics running, runningCamera and bUse_dummy_packet are shared between the
 * camera callback, the dummy thread and the public setters. Nested classes probe camera methods by
 * reflection once at class load so callers can branch on what the platform offers.
 */
package com.ti.voip.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ti.voip.ProxyVideoProducer;
import com.ti.voip.tmedia_chroma_t;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoProducer extends ProxyVideoProducer {

	/**
	 * Looks up Camera.Parameters.getSupportedPreviewSizes once at class initialization; isOK
	 * becomes true only if the lookup succeeds, and getSupportedPreviewSizesF invokes the cached
	 * Method.
	 */
	static class APILevel5 {
		static Method getSupportedPreviewSizesMethod = null;
		static boolean isOK = false;

		static {
			try {
				getSupportedPreviewSizesMethod = Camera.Parameters.class.getDeclaredMethod("getSupportedPreviewSizes");
				isOK = true;
			}
			catch (Exception e) {
				TiLog.e(TAG, e.toString());
			}
		}

		static boolean isAvailable() {
			return isOK;
		}

	}

	/**
	 * The initializer performs no lookup, so isOK is set to true as soon as the class loads;
	 * openCamera uses isAvailable to decide whether to set display orientation and queue callback
	 * buffers.
	 */
	static class APILevel7 {
		static boolean isOK = false;

		static {
			try {
				isOK = true;
			}
			catch (Exception e) {
				TiLog.e(TAG, e.toString());
			}
		}

		static boolean isAvailable() {
			return isOK;
		}

	}

	/**
	 * Resolves three Camera methods by reflection; isOK is set only after all three lookups
	 * succeed, so a partial failure can leave some Method fields non-null while isOK stays false.
	 * setDisplayOrientation checks its Method field directly rather than isOK.
	 */
	static class APILevel8 {

		static Method setDisplayOrientationMethod = null;
		static Method addCallbackBufferMethod = null;
		static Method setPreviewCallbackWithBufferMethod = null;
		static boolean isOK = false;

		static {
			try {
				setDisplayOrientationMethod = Camera.class.getMethod("setDisplayOrientation", new Class[] {
					Integer.TYPE
				});

				addCallbackBufferMethod = Camera.class.getMethod("addCallbackBuffer", new Class[] {
					byte[].class
				});

				setPreviewCallbackWithBufferMethod = Camera.class.getMethod("setPreviewCallbackWithBuffer", new Class[] {
					android.hardware.Camera.PreviewCallback.class
				});

				isOK = true;
			}
			catch (Exception e) {
				TiLog.e(TAG, e.toString());
			}
		}

		static boolean isAvailable() {
			return isOK;
		}

	}

	/**
	 * Probes for Camera.open(int); isOK decides whether cameras are opened by index through
	 * CameraInfo or through galaxyFroyoFacingCamera.
	 */
	static class APILevel9 {
		static boolean isOK = false;

		static {
			try {
				Camera.class.getMethod("open", new Class[] {
					Integer.TYPE
				});

				isOK = true;
			}
			catch (Exception e) {
				TiLog.e(TAG, e.toString());
			}
		}

		static boolean isAvailable() {
			return isOK;
		}

	}

	/**
	 * Holds a fixed list of class-name and method-name pairs for static no-argument factories that
	 * return a front Camera; the static initializer records which pair resolves first, and
	 * getCamera invokes that pair.
	 */
	static class FFC {

		private final java.lang.String className;
		private final java.lang.String methodName;
		/**
		 * Stays -1 when no pair in FFC_VALUES resolved; isAvailable reports exactly that.
		 */
		private static int ffc_index = -1;
		/**
		 * Non-null only if Camera declares a public DualCameraSwitch(int); switchToFFC falls back
		 * to a "camera-id" parameter when it is null.
		 */
		private static Method DualCameraSwitchMethod;
		/**
		 * Order matters: the first entry whose class and method both resolve wins.
		 */
		static FFC FFC_VALUES[] = {
			new FFC("android.hardware.HtcFrontFacingCamera", "getCamera"), new FFC("com.sprint.hardware.twinCamDevice.FrontFacingCamera", "getFrontFacingCamera"), new FFC("android.hardware.CameraSlave", "open"), new FFC("com.motorola.hardware.frontcamera.FrontCamera", "getFrontCamera")
		};

		private FFC(java.lang.String className, java.lang.String methodName) {
			this.className = className;
			this.methodName = methodName;
		}

		/**
		 * Resolves the chosen class and method again and invokes it statically with no arguments.
		 * Any failure, including ffc_index being -1 (the array access throws inside the try), is
		 * logged and null is returned.
		 */
		static Camera getCamera() {
			Camera camera = null;
			try {
				Class cls = Class.forName(FFC_VALUES[ffc_index].className);
				java.lang.reflect.Method method = cls.getDeclaredMethod(FFC_VALUES[ffc_index].methodName, (Class[]) null);
				camera = (Camera) method.invoke(null, (Object[]) null);
			}
			catch (Exception e) {
				TiLog.e(TAG, e.toString());
			}
			return camera;
		}

		static boolean isAvailable() {
			return ffc_index != -1;
		}

		static {
			// index advances only in the catch, and the loop breaks on the first success, so
			// ffc_index ends as the first resolvable position or stays -1.
			int index = 0;
			for (FFC ffc : FFC_VALUES) {
				try {
					Class cls = Class.forName(ffc.className);
					cls.getDeclaredMethod(ffc.methodName, (Class[]) null);
					ffc_index = index;
					break;
				}
				catch (Exception e) {
					TiLog.e(TAG, e.toString());
					index++;
				}

			}
			// Kept in its own try so a missing switch method does not affect the factory search
			// above.
			try {
				Class cls = Class.forName("android.hardware.Camera");
				DualCameraSwitchMethod = cls.getMethod("DualCameraSwitch", new Class[] {
					Integer.TYPE
				});
			}
			catch (Exception e) {
				TiLog.e(TAG, e.toString());
			}
		}

		/**
		 * Scans every camera index and opens each front-facing one; the loop does not stop on a
		 * match, so cam holds the last camera that opened, or null when the level 9 probe failed
		 * or no open succeeded.
		 */
		static Camera openFrontFacingCameraGingerbread() {

			Camera cam = null;
			if (APILevel9.isOK) {

				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				int cameraCount = Camera.getNumberOfCameras();
				for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
					Camera.getCameraInfo(camIdx, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						try {
							cam = Camera.open(camIdx);
						}
						catch (RuntimeException e) {
							TiLog.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
						}
					}
				}
			}

			return cam;
		}

		/**
		 * Switches an open camera to its front sensor, either through the reflected method with
		 * argument 1 or by writing "camera-id" into its parameters; failures are logged and
		 * swallowed.
		 */
		static void switchToFFC(Camera camera) {
			try {
				if (DualCameraSwitchMethod == null) {
					TiLog.d(TAG, "null");
					Camera.Parameters parameters = camera.getParameters();
					parameters.set("camera-id", 2);
					camera.setParameters(parameters);
				}
				else {
					TiLog.d(TAG, "not null");
					DualCameraSwitchMethod.invoke(camera, 1);
				}
			}
			catch (Exception e) {
				TiLog.e(TAG, e.toString());
			}
		}
	}

	/**
	 * When true, the preview callback re-queues each data array with addCallbackBuffer and
	 * openCamera allocates the rotating buffers.
	 */
	private static final boolean UseCameraBufferDirect = true;

	/**
	 * Number of preview buffers queued with the camera; cameraBuffer_cb_Idx cycles 0, 1, 2, 0.
	 */
	private static final int CALLBACK_BUFFERS_COUNT = 3;

	/**
	 * Its surface lifecycle drives the camera: creation opens the current camera and destruction
	 * closes it. The constructor uses the outer context, so setContext must be called before
	 * startPreview creates it.
	 */
	class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
		private SurfaceHolder holder;

		public CameraPreview() {
			super(context);

			holder = getHolder();
			holder.addCallback(this);
			holder.setFormat(-3);
			holder.setKeepScreenOn(true);
			holder.setType(3);
		}

		public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
			TiLog.d(TAG, "Change CameraPreview w = " + width + " h = " + height);

			// Shrinks the view to 1x1 pixel pinned at the bottom-right corner of the full video
			// area; for a 1280x720 area the margins become left 1279, top 719. The surface stays
			// in the layout as the camera's preview display while covering one pixel.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT);
			lp.setMargins(video.fullWidth - 1, video.fullHeight - 1, 0, 0);

			setLayoutParams(lp);

		}

		public void surfaceCreated(SurfaceHolder holder) {
			TiLog.d(TAG, "Create CameraPreview");
			openCamera(getCurrentCamera());
			// Restarts the throttle clock so the first callback's elapsed time is measured from
			// the moment the camera opened.
			nCameraCallbackTime = System.currentTimeMillis();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			TiLog.d(TAG, "Destroy CameraPreview");
			closeCamera(getCurrentCamera());
		}

	}

	/**
	 * Its callbacks only log; it does not open or close a camera.
	 */
	class Preview extends SurfaceView implements SurfaceHolder.Callback {
		private SurfaceHolder holder;

		public Preview() {
			super(context);
			holder = getHolder();
			holder.addCallback(this);
			holder.setFormat(-3);
			holder.setType(2);
			holder.setKeepScreenOn(true);
		}

		public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
			TiLog.d(TAG, "Change preview w = " + width + " h = " + height);

		}

		public void surfaceCreated(SurfaceHolder holder) {
			TiLog.d(TAG, "Create preview");

		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			TiLog.d(TAG, "Destroy Preview");
		}

	}

	/**
	 * Overlay that outlines the local and remote video rectangles and, when enabled, prints debug
	 * statistics; tailCameraCallback asks video to invalidate it about once per second.
	 */
	class TopView extends View {

		/**
		 * Indexed by video.nUseOmx, so that value must stay within 0..2.
		 */
		private String[] omxModes = {
			"s/w only", "omx first", "omx only"
		};

		TopView(Context context, int w, int h) {
			super(context);
		}

		@Override
		protected void onDraw(android.graphics.Canvas canvas) {

			// In swapped mode the local outline uses the remote position and the remote outline
			// uses the local position, following the swapped view placement.
			if (video.isSwapPosition()) {

				if (video.getRemoteViewPosition() != null && !video.isHideLocalView()) {
					android.graphics.Rect rec = null;
					if (video.getLocalViewFrameWidth() > 0) {
						// Insets by half the stroke width because a stroke is centered on the
						// rectangle edge; with width 4 and a 0,0,100,100 rectangle the rectangle
						// becomes 2,2,98,98 and the stroke covers 0..4 and 96..100, staying inside
						// the view.
						int inset = video.getLocalViewFrameWidth() / 2;

						rec = new android.graphics.Rect(
							video.getRemoteViewPosition().left + inset,
							video.getRemoteViewPosition().top + inset,
							video.getRemoteViewPosition().right - inset,
							video.getRemoteViewPosition().bottom - inset
						);
					}
					else {
						rec = deviceStrategy.getConsumerRect();
					}

					if (video.getLocalViewFrameWidth() > 0) {
						android.graphics.Paint paint = new android.graphics.Paint();
						paint.setColor(video.getLocalViewFrameColor());
						paint.setStyle(android.graphics.Paint.Style.STROKE);
						paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
						paint.setStrokeWidth(video.getLocalViewFrameWidth());
						paint.setAntiAlias(true);

						canvas.drawRect(rec, paint);
					}

				}

				// The second outline is suppressed while the user is dragging a view.
				if (!video.isHideRemoteView() && !video.isDragging()) {
					android.graphics.Rect rec = null;
					if (video.getRemoteViewFrameWidth() > 0) {
						int inset = video.getRemoteViewFrameWidth() / 2;

						rec = new android.graphics.Rect(
							video.getLocalViewPosition().left + inset,
							video.getLocalViewPosition().top + inset,
							video.getLocalViewPosition().right - inset,
							video.getLocalViewPosition().bottom - inset
						);
					}
					else {
						rec = video.getLocalViewPosition();
					}

					if (video.getRemoteViewFrameWidth() > 0) {
						android.graphics.Paint paint = new android.graphics.Paint();
						paint.setColor(video.getRemoteViewFrameColor());
						paint.setStyle(android.graphics.Paint.Style.STROKE);
						paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
						paint.setStrokeWidth(video.getRemoteViewFrameWidth());
						paint.setAntiAlias(true);

						canvas.drawRect(rec, paint);
					}
				}

			}
			else {
				if (video.getRemoteViewPosition() != null && !video.isHideRemoteView()) {
					android.graphics.Rect rec = null;
					if (video.getRemoteViewFrameWidth() > 0) {
						int inset = video.getRemoteViewFrameWidth() / 2;

						rec = new android.graphics.Rect(
							video.getRemoteViewPosition().left + inset,
							video.getRemoteViewPosition().top + inset,
							video.getRemoteViewPosition().right - inset,
							video.getRemoteViewPosition().bottom - inset
						);
					}
					else {
						rec = video.getRemoteViewPosition();
					}

					if (video.getRemoteViewFrameWidth() > 0) {
						android.graphics.Paint paint = new android.graphics.Paint();
						paint.setColor(video.getRemoteViewFrameColor());
						paint.setStyle(android.graphics.Paint.Style.STROKE);
						paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
						paint.setStrokeWidth(video.getRemoteViewFrameWidth());
						paint.setAntiAlias(true);

						canvas.drawRect(rec, paint);
					}
				}

				if (!video.isHideLocalView() && !video.isDragging()) {
					android.graphics.Rect rec = null;
					if (video.getLocalViewFrameWidth() > 0) {
						int inset = video.getLocalViewFrameWidth() / 2;

						rec = new android.graphics.Rect(
							video.getLocalViewPosition().left + inset,
							video.getLocalViewPosition().top + inset,
							video.getLocalViewPosition().right - inset,
							video.getLocalViewPosition().bottom - inset
						);
					}
					else {
						rec = video.getLocalViewPosition();
					}

					if (video.getLocalViewFrameWidth() > 0) {
						android.graphics.Paint paint = new android.graphics.Paint();
						paint.setColor(video.getLocalViewFrameColor());
						paint.setStyle(android.graphics.Paint.Style.STROKE);
						paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
						paint.setStrokeWidth(video.getLocalViewFrameWidth());
						paint.setAntiAlias(true);

						canvas.drawRect(rec, paint);
					}
				}

			}

			// Builds a fresh Paint on each draw and prints statistics at fixed vertical offsets;
			// text sizes switch between 26 and 14.
			if (video.isShowingDebugString()) {

				android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.LINEAR_TEXT_FLAG);
				paint.setColor(0xFFFF0000);
				paint.setTextSize(14.0f);
				paint.setAntiAlias(true);
				paint.setTextAlign(android.graphics.Paint.Align.LEFT);

				canvas.drawText(video.getFPSString(), 10, 20, paint);

				android.text.format.Time t = new android.text.format.Time();
				t.set(video.getPlayTime());

				paint.setTextSize(26.0f);

				// producer_fps and consumer_fps are frame-count deltas over the last stats second,
				// computed in tailCameraCallback.
				canvas.drawText(String.format(
					"FPS : %d / %d, CPU [ %d ]",
					video.producer_fps,
					video.consumer_fps,
					video.getCpuUsage()
				), 10, 30, paint);

				// rcv and snd are byte counts for the last stats second; multiplying by 8 and
				// dividing by 1000 gives kbps, so 25000 bytes prints as 200 kbps.
				canvas.drawText(String.format(
					"BTRATE s: %.0f kbps / r: %.0f kbps",
					snd * 8.0 / 1000.0,
					rcv * 8.0 / 1000.0
				), 10, 60, paint);

				paint.setTextSize(14.0f);

				canvas.drawText(String.format(
					"TT %d:%d TS (%d) %.0f kbyte TR ( %d ) %.0f kbyte",
					t.minute,
					t.second,
					video.getSendPacketCount(),
					video.getNetworkSendUsage() / 1024.0,
					video.getRecvPacketCount(),
					video.getNetworkRecvUsage() / 1024.0
				), 10, 80, paint);

				canvas.drawText(String.format(
					"FPS : %d BTRATE : %d kbps W: %d H: %d",
					video.getTiFPS(),
					video.getTiBitrate() / 1000,
					video.getTiWidth(),
					video.getTiHeight()
				), 10, 100, paint);

				canvas.drawText(String.format("Codec : %s CamW: %d CamH: %d",
					video.getCurrentCodecString(),
					getPreviewWidth(),
					getPreviewHeight()
				), 10, 120, paint);

				canvas.drawText(String.format(
					"Bright : %.1f White: %s Color: %s",
					video.getCameraBrightness(),
					video.getCameraWhiteBalance().name(),
					video.getCameraColorEffect().name()
				), 10, 140, paint);
				canvas.drawText(String.format(
					"SDK : %d Device: %s OS : %s",
					video.getAndroidBuildVersion(),
					video.getDeviceName(),
					video.getOSVersion()
				), 10, 160, paint);

				canvas.drawText(String.format(
					"MAC: %s IP %s",
					video.getMacAddress(),
					video.getLocalIP()
				), 10, 180, paint);

				canvas.drawText(String.format(
					"OMX H/W: %s",
					omxModes[video.nUseOmx]
				), 10, 200, paint);

				canvas.drawText(String.format(
					"OMX Use: %b",
					video.getOMXCodecEnable()
				), 10, 220, paint);

				canvas.drawText(String.format(
					"Loss Rate: audio:%f, video:%f",
					video.getMediaRTP().getAudioLossrate() / 1e6f,
					video.getMediaRTP().getVideoLossrate() / 1e6f
				), 10, 240, paint);
			}
		}

	}

	public static final int TYPE_ALTER = 0x00;

	public static final int TYPE_LOCAL = 0x01;

	public static final int TYPE_REMOTE = 0x02;

	public static final int TYPE_BACK = 0x03;

	private static String TAG = "VideoProducer";

	public static int DEFAULT_WIDTH = 320;

	public static int DEFAULT_HEIGHT = 240;

	private static int DEFAULT_FPS = 15;

	/**
	 * Static counter of real camera frames pushed; reset by the constructor and start, and read
	 * through video.getProducer() so per-second deltas become the producer fps.
	 */
	public static long producer_frame = 0;

	/**
	 * Which camera openCamera and the surface callbacks target; defaults to the front camera.
	 */
	private TisVoipVideo.CameraType cameraID;

	private boolean bUseOptimalCameraResolution;

	/**
	 * Device strategy that supplies rotation, preview-size checks and layout rectangles; obtained
	 * once from Device.getInstance.
	 */
	private Device deviceStrategy;


	Thread dummyThread = null;


	private int width;

	private int height;

	private int fps;


	private CameraPreview camPreview = null; //CameraPreview

	private TopView topView = null; //show statistics

	private Camera camera = null;

	private int cameraFPS;

	private int cameraFPSMax;

	private android.graphics.Bitmap alterBitmap = null;

	private android.graphics.Bitmap localImageRemote = null;

	private android.graphics.Bitmap localImageLocal = null;

	private android.graphics.Bitmap backBitmap = null;

	private Context context;

	private boolean bLocalImageLocalShow;

	private boolean bLocalImageRemoteShow;

	private boolean bBackgroundImageShow;

	private TisVoipVideo.ColorEffect typeEffect = TisVoipVideo.ColorEffect.EFFECT_NONE;


	private boolean useAlterFrame = false;

	/**
	 * Master switch set by start and cleared by stop, reset and setVideoStop; both the dummy loop
	 * and the preview callback stop pushing when it is false.
	 */
	private AtomicBoolean running;

	private TisVoipVideo video = null;

	/**
	 * Set by setUseDummyPacket; the dummy thread pushes only while it is true.
	 */
	private AtomicBoolean bUse_dummy_packet;


	private static final int YUV420P_BLANK_COLOR = 0xff008a00;

	/**
	 * True from start until openCamera succeeds, so push2 treats non-camera frames as dummies
	 * during that window.
	 */
	private boolean sendDummyUtilCameraOpened = true;

	/**
	 * Counts dummy frames sent; once it reaches 40, further dummies are throttled to one per
	 * n_dummy_interval ms. setAlterImageShow resets it.
	 */
	private int n_dummy_send_count = 0;

	/**
	 * Minimum gap in milliseconds between throttled dummy frames.
	 */
	private int n_dummy_interval = 1000;


	private int previewWidth;

	private int previewHeight;

	/**
	 * Last size passed to setSourceSize; the preview callback compares against it to announce a
	 * size change once.
	 */
	private int last_previewWidth;

	private int last_previewHeight;

	/**
	 * NV21 working buffer of width*height*1.5 bytes, so 115200 bytes at 320x240; it receives
	 * RGB-to-YUV conversions for filtered or still frames.
	 */
	private java.nio.ByteBuffer frame; // from yuv frame

	private java.nio.ByteBuffer resizeFrame;

	private java.nio.ByteBuffer resizeRGB565;

	private android.graphics.Bitmap previewBitmap;

	/**
	 * RGB565 staging buffer of width*height*2 bytes, so 153600 bytes at 320x240, used to move
	 * pixels between previewBitmap and the YUV converters.
	 */
	private java.nio.ByteBuffer previewRGB;


	/**
	 * True between a successful openCamera and closeCamera; the dummy loop pushes only while it is
	 * false.
	 */
	private AtomicBoolean runningCamera;

	private long last_dummy_sent_tm = 0;

	private int curScreenRotation = 0;

	private android.graphics.Paint ditherPaint;

	private boolean bDrawFullScreen;

	private boolean bAlterWithDummy = false;

	private int nCurrentPayload = 0;

	private boolean bReadyCameraData = false;

	private long nCameraCallbackTime;

	/**
	 * Minimum milliseconds between processed camera frames; frames that arrive sooner are skipped
	 * but their buffers still go back to the camera.
	 */
	private int nCameraCallbackInterval;

	private boolean bCameraCallbackStarted;

	/**
	 * Direct buffers whose arrays are queued with the camera; the callback expects data to match
	 * cameraBuffer[cameraBuffer_cb_Idx].
	 */
	private java.nio.ByteBuffer[] cameraBuffer;

	private int cameraBufferSize;

	/**
	 * Predicted index of the next returned buffer, assuming the camera returns buffers in queue
	 * order; the callback re-synchronizes it on a mismatch.
	 */
	private int cameraBuffer_cb_Idx = 0;

	private boolean bAlterReady = false;

	private int alter_start_count = 0;

	private static Method getSupportedPreviewSizes1 = null;

	public boolean useDummyPacket() {
		return bUse_dummy_packet.get();
	}

	// dummy frames are sent on request or while the camera is not open yet
	private boolean sendDummyPacket() {
		return bUse_dummy_packet.get() || sendDummyUtilCameraOpened;
	}

	/**
	 * Invokes the reflected setPreviewCallbackWithBuffer; exceptions are logged and swallowed, so
	 * callers cannot detect a failure.
	 */
	private void setPreviewCallbackWithBuffer(Camera camera, Camera.PreviewCallback callback) {
		try {
			APILevel8.setPreviewCallbackWithBufferMethod.invoke(camera, new Object[] {
				callback
			});
		}
		catch (Exception e) {
			TiLog.e(TAG, e.toString());
		}
	}


	private void addCallbackBuffer(Camera camera, byte[] buffer) {

		try {
			APILevel8.addCallbackBufferMethod.invoke(camera, new Object[] {
				buffer
			});
		}
		catch (Exception e) {
			TiLog.e(TAG, e.toString());
		}

	}

	/**
	 * Creates and starts a new thread that, every 100 ms while running is true, pushes the frame
	 * buffer as a non-real frame when buffers exist, no camera is running and dummy packets are
	 * requested. Each pass locks VideoProducer.this, the same monitor the synchronized stop,
	 * prepare and setPreviewSize hold while freeing or replacing buffers, so those buffers are not
	 * swapped out mid-push.
	 */
	private void startDummy() {
		dummyThread = new Thread(new Runnable() {

			@Override
			public void run() {

				TiLog.d(TAG, "readyDummy()");

				while (running.get()) {

					// An interrupt that lands during sleep is consumed by the catch below and
					// clears the flag, so the loop really ends through running; stopDummyThread
					// clears running before it interrupts.
					if (dummyThread.isInterrupted()) {
						running.set(false);
						continue;
					}
					else {
						synchronized (VideoProducer.this) {
						if (frame != null && !runningCamera.get() && bUse_dummy_packet.get()) {

							// With a still image active, previewBitmap holds that image, so it is
							// converted to NV21 into frame before each send.
							if (useAlterFrame) {
								previewBitmap.copyPixelsToBuffer(previewRGB);
								VideoProducer.this.convertRGB2YUV(previewRGB, frame, previewWidth, previewHeight, previewWidth, previewHeight);
								// copyPixelsToBuffer advances the buffer position, so rewinding
								// keeps the next copy starting at zero.
								previewRGB.rewind();
							}

							if (sendDummyUtilCameraOpened)
								TiLog.d(TAG, "sendDummyUtilCameraOpened:" + sendDummyUtilCameraOpened + ", usrDummy:" + bUse_dummy_packet.get());

							// Sent with bRealFrame false, so push2 applies the dummy payload and
							// rate limiting.
							push2(frame, frame.capacity(), false);

							frame.rewind();
						}
						}

					}

					try {
						Thread.sleep(100);
					}
					catch(InterruptedException ie) {
						ie.printStackTrace();
					}
				}

				TiLog.d(TAG, "Terminate dummy. running:" + running + ", bUse:" + bUse_dummy_packet);

			}

		});

		dummyThread.start();

	};


	/**
	 * Clears running first so both the dummy loop and the preview callback stop, then waits up to
	 * 3 s for the thread and interrupts it if it is still alive, without waiting again. The retry
	 * loop repeats only if the join itself is interrupted.
	 */
	private void stopDummyThread() {
		TiLog.d(TAG, "VideoProducer stopDummyThread() ENTER!!!");

		running.set(false);

		if (null != dummyThread) {

			TiLog.d(TAG, "dummyThread interrupt alive:" + dummyThread.isAlive() + ", state:" + dummyThread.getState());

			boolean retry = true;
			while (retry) {
				try {
					if (null != dummyThread && dummyThread.isAlive()) {
						dummyThread.join(3000);

						if (dummyThread.isAlive()) {

							TiLog.d(TAG, "VideoProducer try interrupt()");
							dummyThread.interrupt();
						}
						retry = false;
					}
					else {
						retry = false;
					}

				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			TiLog.d(TAG, "VideoProducer stopDummyThread() EXIT!!!");
			dummyThread = null;
		}
		else {
			TiLog.d(TAG, "VideoProducer stopDummyThread() EXIT - dummy is null");
		}

	};

	/**
	 * Handles each camera frame: keeps the buffer index in step, skips frames that arrive faster
	 * than nCameraCallbackInterval, pushes the frame either directly or after conversion, updates
	 * statistics and returns the buffer to the camera.
	 */
	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// While stopped only the index is advanced, keeping it aligned with the camera's
			// buffer order.
			if (!running.get()) {
				cameraBuffer_cb_Idx++;
				if (cameraBuffer_cb_Idx >= CALLBACK_BUFFERS_COUNT)
					cameraBuffer_cb_Idx = 0;
				return;
			}

			// If the camera returns a different buffer than predicted, a linear search finds its
			// slot; data that matches none of the three slots is dropped.
			if (cameraBuffer[cameraBuffer_cb_Idx].array() != data) {
				TiLog.e(TAG, "preview callback buffer mismatch");
				int i;
				for (i = 0; i < CALLBACK_BUFFERS_COUNT; i++) {
					if (data == cameraBuffer[i].array()) {
						cameraBuffer_cb_Idx = i;
						break;
					}
				}
				if (i >= CALLBACK_BUFFERS_COUNT) {
					TiLog.e(TAG, "FATAL error");
					return;
				}
			}

			// Throttle: with interval 50 and frames every 33 ms, a frame at 0 ms is processed, one
			// at 33 ms is skipped (33 < 50), and one at 66 ms is processed, giving about 15 of 30
			// fps.
			if ((System.currentTimeMillis() - nCameraCallbackTime) > nCameraCallbackInterval) {
				nCameraCallbackTime = System.currentTimeMillis();

				if (running.get()) {

					// Announces a new source size before the first frame of that size is pushed.
					if (previewWidth != last_previewWidth || previewHeight != last_previewHeight) {
						setSourceSize(previewWidth, previewHeight);
						last_previewWidth = previewWidth;
						last_previewHeight = previewHeight;
					}

					// Live frames with a color effect go YUV to RGB565 into previewBitmap and then
					// through a ColorMatrix filter; each filter returns a new bitmap that replaces
					// previewBitmap.
					if (!useAlterFrame) {
						if (!getCurrentEffect().equals(TisVoipVideo.ColorEffect.EFFECT_NONE)) {
							convertYUV2RGB(cameraBuffer[cameraBuffer_cb_Idx], previewRGB, previewWidth, previewHeight);
							previewBitmap.copyPixelsFromBuffer(previewRGB);
							previewRGB.rewind();

							if (getCurrentEffect().equals(TisVoipVideo.ColorEffect.EFFECT_SEPIA)) {
								previewBitmap = getSepiaEffect(previewBitmap);
							}
							else if (getCurrentEffect().equals(TisVoipVideo.ColorEffect.EFFECT_MONO)) {
								previewBitmap = getGrayscaleEffect(previewBitmap);
							}
							else if (getCurrentEffect().equals(TisVoipVideo.ColorEffect.EFFECT_NEGATIVE)) {
								previewBitmap = getReverseEffect(previewBitmap);
							}
						}

						video.setVideoCropModeRestore();
					}
					else {
						video.setVideoCropModeTemp(false);
					} // !useAlterFrame

				} // running.get()

				// The braceless outer if owns the whole inner if/else. Only unfiltered live frames
				// are pushed straight from the camera buffer; still-image and filtered frames are
				// converted from previewBitmap into frame first.
				if (running.get())
					if (!useAlterFrame && getCurrentEffect().equals(TisVoipVideo.ColorEffect.EFFECT_NONE)) {
						push2(cameraBuffer[cameraBuffer_cb_Idx], cameraBufferSize, true);
					}
					else {
						previewBitmap.copyPixelsToBuffer(previewRGB);
						convertRGB2YUV(previewRGB, frame, previewWidth, previewHeight, previewWidth, previewHeight);
						push2(frame, frame.capacity(), true);
					}

				// running is checked again because it can be cleared on another thread during the
				// push.
				if (!running.get()) {
					video.setVideoCropModeRestore();
				}
				else {
					frame.rewind();
					previewRGB.rewind();

					video.getConsumer().requestRender();
					// Statistics run before the buffer is re-queued, then the index advances to
					// predict the next buffer.
					tailCameraCallback(data, VideoProducer.this.camera);

					if (APILevel8.isAvailable() && UseCameraBufferDirect) {
						addCallbackBuffer(camera, data);
					}

					cameraBuffer_cb_Idx++;
					if (cameraBuffer_cb_Idx >= CALLBACK_BUFFERS_COUNT)
						cameraBuffer_cb_Idx = 0;
				}

			}
			else {
				// A skipped frame still drives statistics and is handed back so the camera keeps
				// three buffers to fill.
				tailCameraCallback(data, VideoProducer.this.camera);
				if (APILevel8.isAvailable() && UseCameraBufferDirect) {
					addCallbackBuffer(camera, data);
				}
				cameraBuffer_cb_Idx++;
				if (cameraBuffer_cb_Idx >= CALLBACK_BUFFERS_COUNT)
					cameraBuffer_cb_Idx = 0;
			}
		}

	};

	/**
	 * Runs its body at most once per 1000 ms: computes fps from frame-counter deltas, adapts the
	 * throttle interval, computes bitrates from RTP byte deltas, counts silent seconds and
	 * refreshes the overlay.
	 */
	private void tailCameraCallback(byte[] data, Camera camera) {
		if ((System.currentTimeMillis() - last_time) >= 1000) {
			video.producer_fps = video.getProducer().producer_frame - prev_producer_frame;
			video.consumer_fps = video.getConsumer().consumer_frame - prev_consumer_frame;

			prev_producer_frame = video.getProducer().producer_frame;
			prev_consumer_frame = video.getConsumer().consumer_frame;

			// Adaptive throttle: at 20 ms or less with consumer fps 10..16 the interval relaxes to
			// 50 ms; above 20 ms, when the requested fps exceeds 15 and consumer fps exceeds 20,
			// it tightens to 20 ms.
			if (nCameraCallbackInterval <= 20) {

				if (video.consumer_fps > 9 && video.consumer_fps < 17) {
					setSkipCameraFrameInterval(50);
				}

			}

			else {
				if (fps > 15 && video.consumer_fps > 20)
					setSkipCameraFrameInterval(20);
			}

			// On devices whose model string matches this pattern, an RTP buffer overflow forces a
			// 73 ms interval, overriding the choice above.
			if (android.os.Build.MODEL.matches("YP-GI2.*") && video.getMediaRTP().getBufferOverflow() > 0) {
				setSkipCameraFrameInterval(73);
			}

			rcv = video.getMediaRTP().getTotalRecvBytes() - startReceiveByte;
			snd = video.getMediaRTP().getTotalSendBytes() - startSendByte;

			video.networkBitrateRecv = (rcv * 8.0 / 1000.0);
			video.networkBitrateSend = (snd * 8.0 / 1000.0);

			// no_packet_count counts consecutive seconds with zero bytes received; any received
			// byte resets it.
			if (rcv == 0) {
				no_packet_count++;
			}
			else {
				no_packet_count = 0;
			}

			startReceiveByte = video.getMediaRTP().getTotalRecvBytes();
			startSendByte = video.getMediaRTP().getTotalSendBytes();

			video.networkTotalRecvUsage += rcv;
			video.networkTotalSendUsage += snd;
			video.networkTotalTime += 1;

			// With a limit of 10, the message is sent on the 11th consecutive silent second, and
			// the counter restarts so it can fire again.
			if (video.nNoPacketTimeLimit > 0 && no_packet_count > video.nNoPacketTimeLimit) {
				android.os.Message m = video.getMsgHandler().obtainMessage(99);
				video.getMsgHandler().sendMessage(m);
				no_packet_count = 0;
			}

			video.cpu_usage = (long) Device.cpuload.getUsage();
			last_time = System.currentTimeMillis();

			video.invalidateTopView();
		}
	}

	/**
	 * Draws debug text and, when more than 1000 ms have passed, updates the same per-second
	 * statistics as tailCameraCallback. Both share last_time and the prev_ and start baselines, so
	 * whichever runs first in a given second consumes that second's deltas.
	 */
	private void drawDebugString(Canvas canvas) {
		Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG);
		paint.setColor(0xFFFF0000);
		paint.setTextSize(14.0f);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);

		canvas.drawText(video.getFPSString(), 10, 20, paint);

		Time t = new Time();
		t.set(video.getPlayTime());

		if ((System.currentTimeMillis() - last_time) > 1000) {
			video.producer_fps = video.getProducer().producer_frame - prev_producer_frame;
			video.consumer_fps = video.getConsumer().consumer_frame - prev_consumer_frame;

			prev_producer_frame = video.getProducer().producer_frame;
			prev_consumer_frame = video.getConsumer().consumer_frame;

			// MAC and IP are cached once per stats second instead of being queried on every draw.
			macAddress = video.getMacAddress();
			ipAddress = video.getLocalIP();

			rcv = video.getMediaRTP().getTotalRecvBytes() - startReceiveByte;
			snd = video.getMediaRTP().getTotalSendBytes() - startSendByte;

			if (rcv == 0) {
				no_packet_count++;
			}
			else {
				no_packet_count = 0;
			}

			startReceiveByte = video.getMediaRTP().getTotalRecvBytes();
			startSendByte = video.getMediaRTP().getTotalSendBytes();

			video.networkTotalRecvUsage += rcv;
			video.networkTotalSendUsage += snd;
			video.networkTotalTime += 1;

			if (video.nNoPacketTimeLimit > 0 && no_packet_count > video.nNoPacketTimeLimit) {
				Message m = video.getMsgHandler().obtainMessage(99);
				video.getMsgHandler().sendMessage(m);
				no_packet_count = 0;
			}

			last_time = System.currentTimeMillis();
		}

		canvas.drawText(String.format(
			"FPS : %d / %d BTRATE s: %.0f kbps / r: %.0f kbps CPU [ %d ]",
			video.producer_fps,
			video.consumer_fps,
			video.networkBitrateSend,
			video.networkBitrateRecv,
			video.getCpuUsage()
		), 10, 20, paint);

		canvas.drawText(String.format(
			"TT %d:%d TS (%d) %.0f kbyte TR ( %d ) %.0f kbyte",
			t.minute,
			t.second,
			video.getSendPacketCount(),
			video.getNetworkSendUsage() / 1024.0,
			video.getRecvPacketCount(),
			video.getNetworkRecvUsage() / 1024.0
		), 10, 40, paint);

		canvas.drawText(String.format(
			"FPS : %d BTRATE : %d kbps W: %d H: %d",
			video.getTiFPS(),
			video.getTiBitrate() / 1000,
			video.getTiWidth(),
			video.getTiHeight()
		), 10, 60, paint);

		canvas.drawText(String.format("Codec : %s CamW: %d CamH: %d",
			video.getCurrentCodecString(),
			getPreviewWidth(),
			getPreviewHeight()
		), 10, 80, paint);

		canvas.drawText(String.format(
			"Bright : %.1f White: %s Color: %s",
			video.getCameraBrightness(),
			video.getCameraWhiteBalance().name(),
			video.getCameraColorEffect().name()
		), 10, 100, paint);

		canvas.drawText(String.format(
			"SDK : %d Device: %s OS : %s",
			video.getAndroidBuildVersion(),
			video.getDeviceName(),
			video.getOSVersion()
		), 10, 120, paint);

		canvas.drawText(String.format("MAC: %s IP %s", macAddress, ipAddress), 10, 140, paint);
	}


	/**
	 * Object.wait requires the caller to hold target's monitor, otherwise
	 * IllegalMonitorStateException is thrown; an interrupt is printed and ends the wait early.
	 */
	public void delayCameraCallback(Object target, int timeout) {

		try {
			target.wait(timeout);
		}
		catch(InterruptedException ie) {
			ie.printStackTrace();
		}
	}


	private long prev_time = 0;

	private int nSkip = 0;
	/**
	 * Counter values at the last stats tick; subtracting them from the current counters gives
	 * frames per second.
	 */
	private long prev_producer_frame = 0;
	private long prev_consumer_frame = 0;

	private int no_packet_count = 0;
	/**
	 * RTP byte totals at the last stats tick, used to form per-second byte deltas.
	 */
	private double startReceiveByte = 0;
	private double startSendByte = 0;

	private long last_time = 0;
	private double rcv = 0;
	private double snd = 0;

	private String macAddress = "";
	private String ipAddress = "";

	/**
	 * Declares NV21 as the chroma to the superclass and starts from front camera, 320x240 and 15
	 * fps; frame buffers are not allocated until prepare.
	 */
	public VideoProducer(TisVoipVideo video) {
		super(tmedia_chroma_t.tmedia_nv21);

		cameraID = TisVoipVideo.CameraType.FRONT_CAMERA;
		bUseOptimalCameraResolution = true;

		running = new AtomicBoolean(false);
		bUse_dummy_packet = new AtomicBoolean(false);
		runningCamera = new AtomicBoolean(false);
		this.video = video;
		bLocalImageLocalShow = bLocalImageRemoteShow = bBackgroundImageShow = false;
		bDrawFullScreen = true;

		deviceStrategy = Device.getInstance();

		cameraFPS = DEFAULT_FPS;

		cameraFPSMax = DEFAULT_FPS;

		previewWidth = DEFAULT_WIDTH;
		previewHeight = DEFAULT_HEIGHT;
		width = previewWidth;
		height = previewHeight;
		fps = DEFAULT_FPS;

		producer_frame = 0;

	}


	@Override
	public synchronized int stop() {
		TiLog.d(TAG, "*************************");
		TiLog.d(TAG, "** VideoProducer Stop Preview");
		TiLog.d(TAG, "*************************");

		running.set(false);

		camPreview = null;
		topView = null;

		if (deviceStrategy.hasFrontCamera())
			setCameraID(TisVoipVideo.CameraType.FRONT_CAMERA);

		if (frame != null) {
			frame.clear();
			frame = null;
		}

		if (previewRGB != null) {
			previewRGB.clear();
			previewRGB = null;
		}

		if (resizeFrame != null) {
			resizeFrame.clear();
			resizeFrame = null;
		}

		if (resizeRGB565 != null) {
			resizeRGB565.clear();
			resizeRGB565 = null;
		}

		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
		}

		System.gc();

		TiLog.d(TAG, "VideoProducer Stopped!");
		return 0;
	}

	@Override
	public synchronized int pause() {

		TiLog.d(TAG, "pause()");

		return 0;
	}

	/**
	 * Records the encode size and fps and picks the throttle interval: 60 ms on a single core,
	 * else 83 ms for fps up to 10, 50 ms up to 15, and 20 ms above. For example fps 15 on a
	 * multi-core device gives 50 ms, so at most about 20 frames per second are processed. Buffers
	 * are sized by the preview size, not the width and height passed in.
	 */
	@Override
	public synchronized int prepare(int width, int height, int fps) {

		TiLog.d(TAG, String.format("prepare(%d, %d, %d)", width, height, fps));

		TiLog.d(TAG, String.format("prepare preview(%d, %d, %d)", this.previewWidth, this.previewHeight, fps));

		deviceStrategy.setOriginBound(width, height);

		this.width = width;
		this.height = height;
		this.fps = fps;

		if (video.getCoreCount() < 2) {
			setSkipCameraFrameInterval(60);
		}
		else if (this.fps <= 10) {
			setSkipCameraFrameInterval(83);

		}
		else if (this.fps <= 15) {
			setSkipCameraFrameInterval(50);

		}
		else {
			setSkipCameraFrameInterval(20);

		}

		TiLog.d(TAG, "synchronized prepare fps " + this.fps);

		frame = java.nio.ByteBuffer.allocateDirect((int) (this.previewWidth * this.previewHeight * 1.5f));
		previewRGB = java.nio.ByteBuffer.allocateDirect((int) (this.previewWidth * this.previewHeight * 2));
		previewBitmap = android.graphics.Bitmap.createBitmap(this.previewWidth, this.previewHeight, android.graphics.Bitmap.Config.RGB_565);

		return 0;
	}


	@Override
	public synchronized int start() {

		TiLog.d(TAG, "start()");

		if (context == null) {
			TiLog.e(TAG, "Invalid context");
			return -1;
		}

		producer_frame = 0;

		running.set(true);

		{
			TiLog.e(TAG, "media engine start dummy util camera open.");
			sendDummyUtilCameraOpened = true;
			startDummy();
		}

		bCameraCallbackStarted = false;

		return 0;
	}


	/**
	 * Returns null if the strategy rejects the preview size. The camera opens only when the
	 * surface callback fires, so the preview view is returned only if camera is already non-null
	 * when this runs.
	 */
	public final View startPreview() {
		int w = previewWidth;
		int h = previewHeight;

		TiLog.d(TAG, "startPreview - w:" + previewWidth + ", h:" + previewHeight);

		if (!isSupportedPreviewSize(getCurrentCamera(), w, h)) {
			return null;
		}


		{
			setSourceSize(previewWidth, previewHeight);

			last_previewWidth = previewWidth;
			last_previewHeight = previewHeight;
		}

		if (this.topView == null) {
			this.topView = new TopView(context, width, height);
		}

		if (camPreview == null) {
			TiLog.d(TAG, "camPreview = new  CameraPreview()");
			camPreview = new CameraPreview();
		}
		else {
			TiLog.d(TAG, "camPreview not null");
		}

		return camera != null ? camPreview : null;
	}


	/**
	 * Routes a frame to the native side. When video transmission is not playing, everything is
	 * pushed with payload 100. Otherwise non-real frames pass the dummy gate: the first 40 go out
	 * on every call, after which one goes out per n_dummy_interval ms. With the dummy thread
	 * calling every 100 ms and a 1000 ms interval, that is roughly four seconds of dummies and
	 * then about one per second. Real frames increment producer_frame and use nCurrentPayload.
	 * Non-real frames outside the dummy window are dropped.
	 */
	public synchronized void push2(java.nio.ByteBuffer buffer, int size, boolean bRealFrame) {

		int payload = 0x7F;

		if (!video.isPlayingVideoTx()) {
			push(buffer, size, 100);
		}
		else {

			if (sendDummyPacket() && bRealFrame == false) // dummy frames until the camera is open or while requested
			{
				long cts = System.currentTimeMillis();

				// Inside a throttled window a frame is still pushed with payload 100 when the
				// camera is running.
				if ((cts - last_dummy_sent_tm) <= n_dummy_interval && n_dummy_send_count >= 40) {
					if (runningCamera.get())
						push1(buffer, size, 100);
				}
				else {

					TiLog.d(TAG, "dummy1 :" + n_dummy_send_count + ", payload:" + (useAlterFrame ? nCurrentPayload : 127));

					push1(buffer, size, useAlterFrame ? nCurrentPayload : payload);

					last_dummy_sent_tm = cts;
					n_dummy_send_count++;
				}
			}
			else {

				if (bRealFrame) {
					producer_frame++;
					push1(buffer, size, nCurrentPayload);
				}

			}
			bCameraCallbackStarted = true;

		}

	}


	/**
	 * Live frames from any camera other than the rear one are sent with the mirror flag set; still
	 * images and rear-camera frames are not mirrored. Rotation always comes from video.
	 */
	private void push1(java.nio.ByteBuffer buffer, int size, int payload) {
		if (!useAlterFrame && video.getCurrentCamera() != TisVoipVideo.CameraType.REAR_CAMERA) {
			push(buffer, size, payload, 1/*mirror*/, video.getLocalRotation());
		}
		else {
			push(buffer, size, payload, 0/*mirror*/, video.getLocalRotation());
		}

	}


	/**
	 * Returns -1 if the target camera does not support the current preview size. When the camera
	 * changes or bForced is set, an open camera is closed, rotation is applied for the target, and
	 * the target is reopened only if one had been open. A failed reopen returns its negative code
	 * before this.cameraID is updated, leaving the previous value with no camera open.
	 */
	public int setCamera(TisVoipVideo.CameraType cameraID, boolean bForced) {

		int ret = 0;
		TiLog.d(TAG, cameraID + "::setCamera - w:" + previewWidth + ", h:" + previewHeight);

		if (!isSupportedPreviewSize(cameraID, previewWidth, previewHeight))
			return -1;

		{
			if (this.cameraID != cameraID || bForced == true) {
				boolean bRestart = false;

				TiLog.d(TAG, "change camera device [" + this.cameraID.toString() + "] to [" + cameraID.toString() + "]");

				if (camera != null) {
					closeCamera(this.cameraID);
					bRestart = true;
				}

				if (cameraID == TisVoipVideo.CameraType.REAR_CAMERA)
					deviceStrategy.setRearRotate(this);
				else
					deviceStrategy.setRotate(this);

				if (bRestart && camera == null) {
					ret = openCamera(cameraID);
					if (ret < 0)
						return ret;
				};

			}

			this.cameraID = cameraID;
		};

		return ret;
	}


	private synchronized int reset() {

		TiLog.d(TAG, "reset()");

		running.set(false);

		return 0;
	}

	public void setCameraRotation(int rotation) {

	}


	public void setContext(Context context) {
		this.context = context;
	}


	/**
	 * Activates the producer and reapplies the strategy rotation that matches the current camera.
	 */
	public void setActive() {
		setActivate(true);

		if (this.getCurrentCamera() == TisVoipVideo.CameraType.FRONT_CAMERA) {
			deviceStrategy.setRotate(this);
		} else if (this.getCurrentCamera() == TisVoipVideo.CameraType.REAR_CAMERA) {
			deviceStrategy.setRearRotate(this);
		}
	}

	/**
	 * Builds a grayscale bitmap from the Y plane alone by copying each luma byte into R, G and B
	 * with opaque alpha, so luma 0x80 becomes 0xFF808080. nv21Data must hold at least w*h bytes.
	 */
	public static Bitmap getBitmapFromNV21( byte [] nv21Data, int w, int h)
	{
		int [] colorData = new int[w*h];
		int c;

		for(int i=0; i<w*h;i++){
			c = nv21Data[i] & 0xFF;

			c|=c<<8;
			c|=c<<16;
			c|=0xFF000000;

			colorData[i]=c;
		}

		Bitmap res = Bitmap.createBitmap(colorData, w, h, Bitmap.Config.ARGB_8888 );

		return res;
	}

	/**
	 * Needs an open camera; the focus result is only logged.
	 */
	public void setAutoFocus() {
		camera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if (success) {
					TiLog.d(TAG, "AutoFocus success");
				}
				else {
					TiLog.d(TAG, "AutoFocus failed");
				}
			}
		});
	}

	public boolean isPlayingAlter() {
		return useAlterFrame;
	}

	/**
	 * Compares the requested mode case-insensitively against the camera's supported list; false
	 * when no camera is open or the list is null.
	 */
	public boolean isSupportWhiteBalance(String type) {
		if (camera != null) {
			java.util.List<String> temp = camera.getParameters().getSupportedWhiteBalance();
			if (temp != null) {
				Iterator it = temp.iterator();
				while (it.hasNext()) {
					if (((String) it.next()).equalsIgnoreCase(type))
						return true;
				}
			}
		}
		return false;
	}

	public void setWhiteBalance(String type) {
		if (camera != null) {
			Camera.Parameters camParam = camera.getParameters();
			camParam.setWhiteBalance(type);

			try {
				camera.setParameters(camParam);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clearing last_dummy_sent_tm makes the next dummy pass push2's time check immediately, since
	 * the current time minus zero exceeds any interval.
	 */
	public void setUseDummyPacket(boolean bEnable) {
		TiLog.d(TAG, "setUseDummyPacket(bEnable=" + bEnable + ")");
		bUse_dummy_packet.set(bEnable);
		if (bEnable) {
			last_dummy_sent_tm = 0;
		}

	}

	/**
	 * Clears running first so the dummy loop and the camera callback stop producing, then disables
	 * dummies and joins the thread.
	 */
	public void setVideoStop() {
		running.set(false); // stop produce thread

		runningCamera.set(false);
		bUse_dummy_packet.set(false);
		stopDummyThread();

	}

	/**
	 * Applies the rear or front rotation strategy immediately without reopening the camera.
	 */
	public void setCameraID(TisVoipVideo.CameraType id) {
		cameraID = id;
		if (cameraID == TisVoipVideo.CameraType.REAR_CAMERA) {
			deviceStrategy.setRearRotate(this);
		} else {
			deviceStrategy.setRotate(this);
		}
	}

	public void setDummyInterval(int interval) {

		TiLog.d(TAG, "setDummyInterval(interval=" + interval + ")");

		n_dummy_interval = interval;
	}

	/**
	 * Recycles the bitmap in the chosen slot, then decodes the file subsampled by imageWidth /
	 * previewWidth with a minimum of 1. A 1280-wide file at a 320 preview gives 4; BitmapFactory
	 * rounds other values down to a power of two. Non-background images are then scaled to exactly
	 * the preview size; the background is kept at decoded size as a mutable ARGB_8888 copy. An
	 * unknown idx returns 0 without loading, and an undecodable file returns -1 with the slot left
	 * null.
	 */
	public int setImageFromFile(int idx, String filePath) {
		if (idx == TYPE_ALTER) {
			if (alterBitmap != null) {
				alterBitmap.recycle();
				alterBitmap = null;
			}
		}

		else if (idx == TYPE_LOCAL) {
			if (localImageLocal != null) {
				localImageLocal.recycle();
				localImageLocal = null;
			}
		}

		else if (idx == TYPE_REMOTE) {

			if (localImageRemote != null) {
				localImageRemote.recycle();
				localImageRemote = null;
			}
		}

		else if (idx == TYPE_BACK) {
			if (backBitmap != null) {
				backBitmap.recycle();
				backBitmap = null;
			}
		}

		int sizeBase = getImageWidth(filePath) / previewWidth;
		if (sizeBase < 1)
			sizeBase = 1;

		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		options.inSampleSize = sizeBase;

		if (idx == TYPE_ALTER) {
			alterBitmap = android.graphics.BitmapFactory.decodeFile(filePath, options);
			if (alterBitmap == null) {
				return -1;
			}
			alterBitmap = android.graphics.Bitmap.createScaledBitmap(alterBitmap, previewWidth, previewHeight, true);

		}

		else if (idx == TYPE_LOCAL) {
			localImageLocal = android.graphics.BitmapFactory.decodeFile(filePath, options);
			if (localImageLocal == null) {
				return -1;
			}
			localImageLocal = android.graphics.Bitmap.createScaledBitmap(localImageLocal, previewWidth, previewHeight, true);
		}

		else if (idx == TYPE_REMOTE) {
			localImageRemote = android.graphics.BitmapFactory.decodeFile(filePath, options);
			if (localImageRemote == null) {
				return -1;
			}
			localImageRemote = android.graphics.Bitmap.createScaledBitmap(localImageRemote, previewWidth, previewHeight, true);
		}

		else if (idx == TYPE_BACK) {
			backBitmap = android.graphics.BitmapFactory.decodeFile(filePath, options);

			if (backBitmap == null) {
				return -1;
			}
			backBitmap = backBitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, true);

		}
		return 0;
	}

	/**
	 * Works like setImageFromFile but reads a resource through context, which must be set. The
	 * background resource is decoded without the subsampling options.
	 */
	public int setImageFromResource(int idx, int id) {
		if (idx == TYPE_ALTER) {
			if (alterBitmap != null) {
				alterBitmap.recycle();
				alterBitmap = null;
			}
		}

		else if (idx == TYPE_LOCAL) {
			if (localImageLocal != null) {
				localImageLocal.recycle();
				localImageLocal = null;
			}
		}

		else if (idx == TYPE_REMOTE) {

			if (localImageRemote != null) {
				localImageRemote.recycle();
				localImageRemote = null;
			}
		}

		else if (idx == TYPE_BACK) {
			if (backBitmap != null) {
				backBitmap.recycle();
				backBitmap = null;
			}
		}

		int sizeBase = getImageWidth(id) / previewWidth;
		if (sizeBase < 1)
			sizeBase = 1;

		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		options.inSampleSize = sizeBase;

		if (idx == TYPE_ALTER) {
			alterBitmap = android.graphics.BitmapFactory.decodeResource(context.getResources(), id, options);
			if (alterBitmap == null) {
				TiLog.e(TAG, "fail to load alter trans bitmap");
				return -1;
			}
			alterBitmap = android.graphics.Bitmap.createScaledBitmap(alterBitmap, previewWidth, previewHeight, true);

		}

		else if (idx == TYPE_LOCAL) {
			localImageLocal = android.graphics.BitmapFactory.decodeResource(context.getResources(), id, options);
			if (localImageLocal == null) {
				TiLog.e(TAG, "fail to load alter local bitmap");
				return -1;
			}

			localImageLocal = android.graphics.Bitmap.createScaledBitmap(localImageLocal, previewWidth, previewHeight, true);

		}

		else if (idx == TYPE_REMOTE) {
			localImageRemote = android.graphics.BitmapFactory.decodeResource(context.getResources(), id, options);
			if (localImageRemote == null) {
				TiLog.e(TAG, "fail to load alter remote bitmap");
				return -1;
			}
			localImageRemote = android.graphics.Bitmap.createScaledBitmap(localImageRemote, previewWidth, previewHeight, true);
		}

		else if (idx == TYPE_BACK) {
			backBitmap = android.graphics.BitmapFactory.decodeResource(context.getResources(), id, null);

			if (backBitmap == null) {
				TiLog.e(TAG, "fail to load alter remote bitmap");
				return -1;
			}
			backBitmap = backBitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, true);

		}
		return 0;
	}

	/**
	 * Does nothing, flag included, when no local image is loaded. Showing copies the image to
	 * RGB565 (2 bytes per pixel) in a direct buffer and hands it to the producer-side display.
	 */
	public void setLocalImageLocalShow(boolean bShow) {
		if (localImageLocal != null) {
			bLocalImageLocalShow = bShow;

			if (bShow) {
				java.nio.ByteBuffer rgba = java.nio.ByteBuffer.allocateDirect(localImageLocal.getWidth() * localImageLocal.getHeight() * 2); //RGB 565
				android.graphics.Bitmap rgb565 = localImageLocal.copy(android.graphics.Bitmap.Config.RGB_565, false);
				rgb565.copyPixelsToBuffer(rgba);
				rgb565.recycle();
				setVideoDisplayBitmapON(rgba, localImageLocal.getWidth(), localImageLocal.getHeight());
				rgba.clear();
			}
			else
				setVideoDisplayBitmapOFF();
		}
	}

	/**
	 * Same RGB565 conversion as the local image, but the buffer goes to the consumer's display.
	 */
	public void setLocalImageRemoteShow(boolean bShow) {
		if (localImageRemote != null) {
			bLocalImageRemoteShow = bShow;
			if (bShow) {
				java.nio.ByteBuffer rgba = java.nio.ByteBuffer.allocateDirect(localImageRemote.getWidth() * localImageRemote.getHeight() * 2); //RGB 565
				android.graphics.Bitmap rgb565 = localImageRemote.copy(android.graphics.Bitmap.Config.RGB_565, false);
				rgb565.copyPixelsToBuffer(rgba);
				rgb565.recycle();
				video.getConsumer().setVideoDisplayBitmapON(rgba, localImageRemote.getWidth(), localImageRemote.getHeight());
				rgba.clear();
			}
			else
				video.getConsumer().setVideoDisplayBitmapOFF();
		}
	}

	/**
	 * Sends the background as ARGB_8888 (4 bytes per pixel) to the consumer; passing false only
	 * records the flag.
	 */
	public void setBackgroundImageShow(boolean bShow) {
		if (backBitmap != null) {
			bBackgroundImageShow = bShow;
			if (bShow) {
				java.nio.ByteBuffer rgba = java.nio.ByteBuffer.allocateDirect(backBitmap.getWidth() * backBitmap.getHeight() * 4); //RGB 8888
				backBitmap.copyPixelsToBuffer(rgba);
				video.getConsumer().setVideoDisplayBackground(rgba, backBitmap.getWidth(), backBitmap.getHeight());
				rgba.clear();
			}
		}
	}

	/**
	 * Replaces the still image with the last received remote bitmap scaled to the preview size, or
	 * leaves it null when none exists.
	 */
	public void setAlterImageFromLastRecieveImage() {
		if (alterBitmap != null) {
			alterBitmap.recycle();
			alterBitmap = null;
		}

		if (video.getRemoteBitmap() != null) {
			alterBitmap = android.graphics.Bitmap.createScaledBitmap(video.getRemoteBitmap(), previewWidth, previewHeight, true);
		}
	}

	public void startAlterWithDummy() {
		setUseDummyPacket(true);
		bAlterWithDummy = true;
	}

	public void stopAlterWithDummy() {
		setUseDummyPacket(false);
		bAlterWithDummy = false;
	}

	/**
	 * Milliseconds that must pass between processed camera frames; prepare and tailCameraCallback
	 * both overwrite it.
	 */
	public void setSkipCameraFrameInterval(int interval) {
		nCameraCallbackInterval = interval;
	}

	public void setPayloadType(int payload) {
		nCurrentPayload = payload;
	}

	public void setPreviewMode(TisVoipVideo.CRITERIA criteria) {
		deviceStrategy.setPreviewMode(criteria);
	}

	/**
	 * Showing copies the still image into previewBitmap, so both the camera callback and the dummy
	 * loop encode it, and sets rotation from the camera without flip. If no still image exists,
	 * previewBitmap is left as is while useAlterFrame still becomes true. Hiding restores the
	 * strategy rotation. Either way the dummy count resets so the next 40 dummies go out
	 * unthrottled.
	 */
	public void setAlterImageShow(boolean bShow) {
		if (bShow) {
			if (alterBitmap == null) {
				TiLog.e(TAG, "alter trans copy error");
			}
			else {
				previewBitmap = alterBitmap.copy(android.graphics.Bitmap.Config.RGB_565, true);

				setRotation(video.getCameraRotation());
				if(Device.isAvailableAPI())
				setFlip(false);
			}
			bReadyCameraData = false;
			bAlterReady = false;
		}
		else {
			if (this.getCurrentCamera() == TisVoipVideo.CameraType.FRONT_CAMERA) {
				deviceStrategy.setRotate(this);
			} else if (this.getCurrentCamera() == TisVoipVideo.CameraType.REAR_CAMERA) {
				deviceStrategy.setRearRotate(this);
			}

			bReadyCameraData = true;

		}

		useAlterFrame = bShow;
		n_dummy_send_count = 0;
	}

	public void setEffect(TisVoipVideo.ColorEffect type) {
		typeEffect = type;

	}

	public TisVoipVideo.ColorEffect getCurrentEffect() {
		return typeEffect;
	}


	/**
	 * Copies src to a mutable RGB565 bitmap and draws that bitmap onto itself through the color
	 * filter; src is not modified or recycled.
	 */
	public android.graphics.Bitmap getColorEffect(android.graphics.Bitmap src, android.graphics.ColorMatrix colorMatrix) {
		android.graphics.ColorMatrixColorFilter filter = new android.graphics.ColorMatrixColorFilter(colorMatrix);
		android.graphics.Bitmap res = src.copy(android.graphics.Bitmap.Config.RGB_565, true);

		android.graphics.Paint paint = new android.graphics.Paint();
		paint.setColorFilter(filter);
		android.graphics.Canvas canvas = new android.graphics.Canvas(res);
		canvas.drawBitmap(res, 0, 0, paint);

		return res;
	}

	public android.graphics.Bitmap getSepiaEffect(android.graphics.Bitmap src) {
		android.graphics.ColorMatrix sepiaMatrix = new android.graphics.ColorMatrix();
		// Row-major 4x5 matrix where R' = 0.393R + 0.769G + 0.189B and similarly for G and B; pure
		// white yields about 344 in red, which is clamped to 255.
		sepiaMatrix.set(new float[] {
			0.393f, 0.769f, 0.189f,
			0, 0,
			0.349f, 0.686f, 0.168f,
			0, 0,
			0.272f, 0.534f, 0.131f,
			0, 0,
			0, 0, 0, 1, 0,
			0, 0, 0, 0, 1
		});
		return getColorEffect(src, sepiaMatrix);
	}

	public android.graphics.Bitmap getGrayscaleEffect(android.graphics.Bitmap src) {
		// Each output channel gets the luma 0.299R + 0.587G + 0.114B, so pure red (255,0,0)
		// becomes gray 76.
		android.graphics.ColorMatrix grayscaleMatrix = new android.graphics.ColorMatrix(new float[] {
			0.299f, 0.587f, 0.114f, 0, 0,
			0.299f, 0.587f, 0.114f, 0, 0,
			0.299f, 0.587f, 0.114f, 0, 0,
			0, 0, 0, 1, 0
		});
		return getColorEffect(src, grayscaleMatrix);
	}

	public android.graphics.Bitmap getReverseEffect(android.graphics.Bitmap src) {
		android.graphics.ColorMatrix reverseMatrix = new android.graphics.ColorMatrix();
		// Each channel becomes 255 minus itself while alpha is kept, so 200 becomes 55.
		reverseMatrix.set(new float[] {
			-1.0f, 0, 0, 0, 255f,
			0, -1.0f, 0, 0, 255f,
			0, 0, -1.0f, 0, 255f,
			0, 0, 0, 1.0f, 0
		});
		return getColorEffect(src, reverseMatrix);
	}

	/**
	 * Formats the supported sizes as "w,h " pairs, for example "320,240 640,480 ";
	 * getSupportedPreviewSizes opens a camera briefly, and when that fails the result is an empty
	 * string.
	 */
	public String getSPSDebug(TisVoipVideo.CameraType cameraId) {
		String result = "";

		java.util.List <Camera.Size> prvsizes = getSupportedPreviewSizes( cameraId );
		if ( prvsizes != null ) {
			String sz ="";

			for ( Camera.Size s : prvsizes ) {
				sz = sz.concat( String.valueOf( s.width ) )
							.concat(",")
							.concat(String.valueOf(s.height))
							.concat(" ");
			}
			result = sz;
		}

		return result;
	}

	/**
	 * Decodes bounds only, so no pixel memory is allocated; BitmapFactory reports -1 when the file
	 * cannot be decoded.
	 */
	public int getImageWidth(String filepath) {
		android.graphics.BitmapFactory.Options option = new android.graphics.BitmapFactory.Options();
		option.inJustDecodeBounds = true;

		android.graphics.BitmapFactory.decodeFile(filepath, option);

		return option.outWidth;
	}

	public int getImageHeight(String filepath) {

		android.graphics.BitmapFactory.Options option = new android.graphics.BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(filepath, option);

		return option.outHeight;
	}

	public int getImageWidth(int id) {
		android.graphics.BitmapFactory.Options option = new android.graphics.BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeResource(context.getResources(), id, option);
		return option.outWidth;

	}

	public int getImageHeight(int id) {

		android.graphics.BitmapFactory.Options option = new android.graphics.BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeResource(context.getResources(), id, option);

		return option.outHeight;
	}

	public int getImageWidth(android.graphics.Bitmap bitmap) {
		if (bitmap == null) {
			return -1;
		}

		return bitmap.getWidth();
	}

	public int getImageHeight(android.graphics.Bitmap bitmap) {
		if (bitmap == null) {
			return -1;
		}

		return bitmap.getHeight();
	}

	public android.graphics.Bitmap getBackgroundImage() {
		return backBitmap;
	}

	/**
	 * Builds a matrix that flips vertically if requested, rotates about the origin, scales and
	 * then translates so the bitmap lands in rect. endP is the rect corner where the rotated
	 * origin ends up, and bResultWH tells whether the bitmap's sides map straight (0, 180, 360) or
	 * swapped (90, 270). For 90 degrees with a 320x240 bitmap and rect 0,0,240,320 the rotated
	 * image spans x -240..0, the scale is 1 by 1, and translating by 240 puts it at 0..240. Other
	 * angles use no offset and swapped scaling.
	 */
	private android.graphics.Matrix getMatrix(android.graphics.Bitmap bitmap, android.graphics.Rect rect, int rotate, boolean flip) {

		int left = rect.left;
		int top = rect.top;
		int width = rect.width();
		int height = rect.height();

		android.graphics.Point endP = new android.graphics.Point(left, top);
		boolean bResultWH = false;

		if (rotate == 0 && !flip) {
			endP.x = left;
			endP.y = top;
			bResultWH = true;
		}
		else if (rotate == 0 && flip) {
			endP.x = left;
			endP.y = top + height;
			bResultWH = true;
		}
		else if (rotate == 90 && !flip) {
			endP.x = left + width;
			endP.y = top;
			bResultWH = false;
		}
		else if (rotate == 90 && flip) {
			endP.x = left;
			endP.y = top;
			bResultWH = false;
		}
		else if (rotate == 180 && !flip) {
			endP.x = left + width;
			endP.y = top + height;
			bResultWH = true;
		}
		else if (rotate == 180 && flip) {
			endP.x = left + width;
			endP.y = top;
			bResultWH = true;
		}
		else if (rotate == 270 && !flip) {
			endP.x = left;
			endP.y = top + height;
			bResultWH = false;
		}
		else if (rotate == 270 && flip) {
			endP.x = left + width;
			endP.y = top + height;
			bResultWH = false;
		}
		else if (rotate == 360 && !flip) {
			endP.x = left;
			endP.y = top;
			bResultWH = true;
		}
		else if (rotate == 360 && flip) {
			endP.x = left;
			endP.y = top + height;
			bResultWH = true;
		}
		else {

			endP.x = left;
			endP.y = top;
			bResultWH = false;
		}

		android.graphics.Matrix matrix = new android.graphics.Matrix();

		if (flip) {
			matrix.preScale(1.0f, -1.0f);
		}

		matrix.postRotate(rotate);

		if (bResultWH) {
			matrix.postScale((float) width / (float) bitmap.getWidth(), (float) height / (float) bitmap.getHeight());
		}
		else {
			matrix.postScale((float) width / (float) bitmap.getHeight(), (float) height / (float) bitmap.getWidth());
		}

		matrix.postTranslate(endP.x, endP.y);

		return matrix;
	}

	/**
	 * Returns the input unchanged for 0 degrees or null. Otherwise it creates a copy rotated about
	 * the center, optionally flipped vertically first, and recycles the input when a new bitmap
	 * results, so callers must use only the returned bitmap. On failure the input is returned.
	 */
	public Bitmap rotate(Bitmap bitmap, int rotate, boolean flip) {
		if (rotate == 0 || bitmap == null)
			return bitmap;

		android.graphics.Matrix matrix = new android.graphics.Matrix();

		if (flip)
			matrix.preScale(1.0f, -1.0f);

		matrix.postRotate(rotate, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);

		try {
			android.graphics.Bitmap target = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			if (bitmap != target) {
				bitmap.recycle();
				bitmap = target;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}


	/**
	 * Applies the effect name through camera parameters when a camera is open; a rejected value is
	 * printed and ignored.
	 */
	public void setColorEffect(String effect) {
		if (camera != null) {
			Camera.Parameters camParam = camera.getParameters();
			camParam.setColorEffect(effect);

			try {
				camera.setParameters(camParam);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps step, expected in 0..1, linearly onto the exposure-compensation range and truncates
	 * toward zero; a range of -2..2 with step 0.5 gives -2 + 2 = 0.
	 */
	public void setBrightness(float step) {
		if (camera != null) {

			Camera.Parameters cameraParam = camera.getParameters();
			int startBrightness = cameraParam.getMinExposureCompensation();
			int endBrightness = cameraParam.getMaxExposureCompensation();
			int brightness = (int) ((endBrightness - startBrightness) * step);

			cameraParam.setExposureCompensation(startBrightness + brightness);

			try {
				camera.setParameters(cameraParam);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Case-insensitive match against the camera's supported effects; non-matching names are logged
	 * as they are scanned.
	 */
	public boolean isSupportColorEffect(String str_effect) {

		if (camera != null) {
			java.util.List <String> prvEffects = camera.getParameters().getSupportedColorEffects();
			if (prvEffects != null) {

				for (String effect : prvEffects) {
					if (effect.equalsIgnoreCase(str_effect)) {
						return true;
					}
					else
						TiLog.d(TAG, "effect = " + effect);
				}

			}
		}
		return false;
	}

	/**
	 * Converts the buffer at the current callback index into the shared previewBitmap and returns
	 * that same object, which later frames overwrite. It needs the camera buffers that openCamera
	 * allocates.
	 */
	public Bitmap getPreviewBitmap() {
		android.graphics.Bitmap bitmap = null;
		convertYUV2RGB(cameraBuffer[cameraBuffer_cb_Idx], previewRGB, previewWidth, previewHeight);
		previewBitmap.copyPixelsFromBuffer(previewRGB);
		previewRGB.rewind();
		bitmap = previewBitmap;
		return bitmap;
	}

	public boolean isSupportedPreviewSize(TisVoipVideo.CameraType cameraID, int width, int height) {

		return deviceStrategy.isSupportedPreviewSize(cameraID, width, height);
	}

	public boolean useOptimalCameraResolution() {
		return bUseOptimalCameraResolution;
	}

	public void setUseOptimalCameraResolution(boolean bNewVal) {

		bUseOptimalCameraResolution = bNewVal;

	}

	public TisVoipVideo.Resolution getOptimalCameraResolution(TisVoipVideo.CameraType cameraType, TisVoipVideo.Resolution resolution) {
		return deviceStrategy.getOptimalCameraResolution(cameraType, resolution);
	}

	public TisVoipVideo.CameraType getCurrentCamera() {
		return cameraID;
	}

	public Device getDevice() {
		return deviceStrategy;
	}

	/**
	 * Appends the front sizes (if a front camera is known) and the rear sizes to the strategy
	 * lists without clearing them, so repeated calls add duplicates. Each size query opens and
	 * releases a camera.
	 */
	private void addResolution() {

		TiLog.d(TAG, "addResolution");

		java.util.List <Camera.Size> camsizes;
		if (hasFrontCamera()) {
			camsizes = getSupportedPreviewSizes(TisVoipVideo.CameraType.FRONT_CAMERA);
			if (camsizes != null) {

				for (Camera.Size camera : camsizes) {
					deviceStrategy.listFrontPreviewSizes.add(new android.graphics.Point(camera.width, camera.height));
					TiLog.e("ljs", "f camera.size w : " + camera.width + " camera.size h : " + camera.height);
				}
			}
		}

		camsizes = getSupportedPreviewSizes(TisVoipVideo.CameraType.REAR_CAMERA);
		if (camsizes != null) {

			for (Camera.Size camera : camsizes) {
				deviceStrategy.listRearPreviewSizes.add(new android.graphics.Point(camera.width, camera.height));
				TiLog.e("ljs", "r camera.size w : " + camera.width + " camera.size h : " + camera.height);
			}
		}
	}

	public void setCamera(Camera c) {

		camera = c;
	}


	public Camera getCamera() {
		return camera;
	}

	public String getSupportedPreviewSizeString(TisVoipVideo.CameraType cameraID) {

		deviceStrategy.getSupportedPreviewSizeString(cameraID);
		return null;
	}

	public void setRemoteBound(int left, int top, int right, int bottom) {

		deviceStrategy.setBound(left, top, right, bottom);
	}


	/**
	 * Opens the default camera and, for a front request, selects the other sensor through
	 * parameters.
	 */
	private android.hardware.Camera galaxyFroyoFacingCamera(TisVoipVideo.CameraType cameraType) {

		Camera ret = Camera.open();

		if (TisVoipVideo.CameraType.FRONT_CAMERA == cameraType) {
			Camera.Parameters parameters = ret.getParameters();
			parameters.set("camera-id", 2);
			parameters.set("camera-sensor", 1);
			ret.setParameters(parameters);
		}

		return ret;

	}

	/**
	 * Invokes the reflected getSupportedPreviewSizes; if the lookup failed the Method is null, the
	 * resulting exception is caught, and null is returned.
	 */
	private java.util.List <android.hardware.Camera.Size> getSupportedPreviewSizesF(Camera.Parameters parameters) {
		java.util.List <android.hardware.Camera.Size> sizes = null;

		try {
			sizes = (java.util.List <android.hardware.Camera.Size>) APILevel5.getSupportedPreviewSizesMethod.invoke(parameters, new Object[] {});
		}
		catch (Exception e) {
			TiLog.e(TAG, e.toString());
		}

		return sizes;

	}

	/**
	 * Opens every camera whose facing matches the request, releasing the previously opened match
	 * each time, so it ends holding the last one; null when none opened. It relies on level 9
	 * calls, so callers check APILevel9 first.
	 */
	private android.hardware.Camera openFrontFacingCameraGingerbread(TisVoipVideo.CameraType cameraType) {

		android.hardware.Camera cam = null;

		android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
		int cameraCount = android.hardware.Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			android.hardware.Camera.getCameraInfo(camIdx, cameraInfo);

			if (cameraType == TisVoipVideo.CameraType.FRONT_CAMERA) {
				if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
					try {
						android.hardware.Camera opened = android.hardware.Camera.open(camIdx);
						if (cam != null)
							cam.release();
						cam = opened;
					}
					catch (RuntimeException e) {
						TiLog.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
					}
				}
			}
			else {
				if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
					try {
						android.hardware.Camera opened = android.hardware.Camera.open(camIdx);
						if (cam != null)
							cam.release();
						cam = opened;
					}
					catch (RuntimeException e) {
						TiLog.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
					}
				}
			}

		}

		return cam;

	}

	/**
	 * Opens the requested camera briefly only to read its parameters and then releases it. On
	 * level 9 a front request that finds no front camera also tells the strategy there is none.
	 * Returns null when no camera opened.
	 */
	public java.util.List <android.hardware.Camera.Size> getSupportedPreviewSizes(TisVoipVideo.CameraType cameraType) {
		java.util.List <android.hardware.Camera.Size> ret = null;
		Camera camera = null;

		if (APILevel9.isOK) {
			camera = openFrontFacingCameraGingerbread(cameraType);

			if (TisVoipVideo.CameraType.FRONT_CAMERA == cameraType && null == camera) {
				deviceStrategy.setHasFrontCamera(false);
			}
		}
		else
			camera = galaxyFroyoFacingCamera(cameraType);

		if (camera == null) {
			return ret;
		}
		// Parameters are fetched before release because the camera cannot be queried afterwards;
		// the sizes are read from that detached object.
		android.hardware.Camera.Parameters parameters = camera.getParameters();

		if (camera != null) {
			camera.release();
		}

		ret = getSupportedPreviewSizesF(parameters);

		return ret;
	}

	public android.graphics.Bitmap getLocalImageRemote() {
		return localImageRemote;
	}


	public android.graphics.Bitmap getLocalImageLocal() {
		return localImageLocal;
	}

	public boolean isShowLocalImageLocal() {
		return bLocalImageLocalShow;
	}

	public boolean isShowBackgroundImage() {
		return bBackgroundImageShow;
	}

	public boolean isShowLocalImageRemote() {
		return bLocalImageRemoteShow;
	}

	public void setDrawFullScreen(boolean v) {
		bDrawFullScreen = v;
	}

	public boolean hasFrontCamera() {
		return deviceStrategy.hasFrontCamera();
	}

	/**
	 * Returns -2 when no camera opens and -1 when configuration fails. It sets NV21 format, an fps
	 * range or rate, the preview display and the callback, then the preview size, orientation and
	 * queued buffers, and finally starts the preview. camPreview must already exist because its
	 * holder becomes the preview display. A failure inside the first try releases the camera;
	 * later failures return -1 with camera still assigned.
	 */
	public int openCamera(TisVoipVideo.CameraType cameraType) {
		try {

			TiLog.d(TAG, "open camera : " + cameraType.toString());

			if (APILevel9.isOK) {
				camera = openFrontFacingCameraGingerbread(cameraType);
			}
			else {
				camera = galaxyFroyoFacingCamera(cameraType);
			}

			if (camera == null) {
				TiLog.e(TAG, "error camera not opened");
				return -2;
			}

			Camera.Parameters camParam = camera.getParameters();

			TiLog.d(TAG, "orientation:" + camParam.get("orientation"));
			TiLog.d(TAG, "-rotation:" + camParam.get("rotation"));
			TiLog.d(TAG, "preview format:" + camParam.getPreviewFormat());

			List<String> tempAntibanding = camParam.getSupportedAntibanding();
			if (tempAntibanding != null) {
				Iterator<String> it = tempAntibanding.iterator();
				while (it.hasNext()) {
					TiLog.d(TAG, "Antibanding List : " + it.next());
				}
			} else {
				TiLog.d(TAG, "Antibanding is not supported");
			}

			TiLog.d(TAG, "selected Antibanding : " + camParam.getAntibanding());

			camParam.setPreviewFormat(ImageFormat.NV21);

			TiLog.d(TAG, "Camera parameter Preview Producer fps : " + cameraFPS);

			try {
				int cameraFpsMax = 0;
				if (Device.isAvailableAPI())
				{
					// Fps ranges are expressed in frames per second times 1000, so 15 fps is
					// searched as 15000 and the chosen maximum is divided back by 1000.
					int[] complyRange = findClosestEnclosingFpsRange(cameraFPS * 1000, camParam.getSupportedPreviewFpsRange()); //find out a suitable FPS range
					camParam.setPreviewFpsRange(complyRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], complyRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
					cameraFpsMax = complyRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];

					cameraFPSMax = cameraFpsMax / 1000;
				}
				else {
					cameraFpsMax = camParam.getPreviewFrameRate();
					camParam.setPreviewFrameRate(cameraFPS);

					cameraFPSMax = cameraFpsMax;
				}

				TiLog.d(TAG, "cameraFPS : " + cameraFPS + "cameraFPSMax : " + cameraFPSMax);

			}
			catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

			try {
				camera.setParameters(camParam);
			}
			catch (Exception e) {
				TiLog.e(TAG, e.toString());
				return -1;
			}

			camera.setPreviewDisplay(camPreview.holder);

			if (APILevel8.isAvailable()) {
				setPreviewCallbackWithBuffer(camera, previewCallback);
			}
			else {
				camera.setPreviewCallback(previewCallback);
			}

		}
		catch (Exception e) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
			TiLog.e(TAG, e.toString());
			return -1;

		}

		try {
			Camera.Parameters camParam = camera.getParameters();
			camParam.setPreviewSize(previewWidth, previewHeight);
			camera.setParameters(camParam);
		}
		catch (Exception e) {
			TiLog.e(TAG, e.toString());
			return -1;
		}

		if (APILevel7.isAvailable()) {
			camera.getParameters();
			// Adds 90 degrees modulo 360 to the current screen rotation (0 to 90, 90 to 180, 180
			// to 270, 270 to 0) before the strategy applies it to the camera.
			int rotate = video.getCurrentRotate();
			if (rotate == 0)
				rotate = 90;
			else if (rotate == 90)
				rotate = 180;
			else if (rotate == 180)
				rotate = 270;
			else if (rotate == 270)
				rotate = 0;

			if (cameraType.equals(TisVoipVideo.CameraType.FRONT_CAMERA)) {
				deviceStrategy.setDisplayOrientation(this, camera, rotate);

			}
			else if (cameraType.equals(TisVoipVideo.CameraType.REAR_CAMERA)) {
				deviceStrategy.setDisplayOrientationRear(this, camera, rotate);

			}

			TiLog.d(TAG, "Orientation=portrait");
			// Allocates three NV21-sized buffers, 115200 bytes each at 320x240, and queues their
			// arrays so the callback receives them in turn.
			if (UseCameraBufferDirect) {
				cameraBuffer = new java.nio.ByteBuffer[CALLBACK_BUFFERS_COUNT];
				cameraBufferSize = previewWidth * previewHeight * 3 / 2;
				for (int i = 0; i < CALLBACK_BUFFERS_COUNT; i++) {
					cameraBuffer[i] = java.nio.ByteBuffer.allocateDirect(cameraBufferSize);
					camera.addCallbackBuffer(cameraBuffer[i].array());
				}
			}
		}

		try {
			camera.startPreview();
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// Once the preview runs, dummies stop being forced by startup and the dummy loop stops
		// pushing because runningCamera is true.
		sendDummyUtilCameraOpened = false;
		runningCamera.set(true);

		return 0;
	}

	/**
	 * Clears runningCamera first so the dummy loop may resume pushing, then stops the preview and
	 * detaches the callback before release. Exceptions are printed, and camera stays non-null if
	 * one is thrown before release.
	 */
	public void closeCamera(TisVoipVideo.CameraType cameraType) {

		TiLog.d(TAG, "close camera : " + cameraType.toString());

		try {
			if (null != camera) {
				runningCamera.set(false);

				TiLog.d(TAG, "Close Camera");
				camera.stopPreview();

				if (APILevel8.isAvailable()) {
					setPreviewCallbackWithBuffer(camera, null);
				}
				else {
					camera.setPreviewCallback(null);
				}
				camera.release();
				camera = null;

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scores each range by |min - fps| + |max - fps|; only ranges that enclose fps can replace the
	 * starting candidate, the first range, even if that one does not enclose fps. For 15000 with
	 * [7500,30000], [15000,15000] and [15000,30000], the first scores 22500 and the second
	 * encloses with score 0 and wins. An empty list throws, which openCamera turns into -1.
	 */
	private static int[] findClosestEnclosingFpsRange(int fps, java.util.List <int[]> fpsRanges) {

		TiLog.d(TAG, "Searching for closest fps range from " + fps);

		int[] bestRange = fpsRanges.get(0);
		int bestRangeCriteria = Math.abs(bestRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] - fps) + Math.abs(bestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - fps);

		for (int[] range : fpsRanges) {
			if (range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] <= fps && range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] >= fps) {
				final int rangeCriteria = Math.abs(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] - fps) + Math.abs(range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - fps);
				if (rangeCriteria < bestRangeCriteria) {
					bestRange = range;
					bestRangeCriteria = rangeCriteria;
					TiLog.d(TAG, "a better range has been found: w=" + bestRange[0] + ",h=" + bestRange[1]);
				}
			}
		}

		TiLog.d(TAG, "The closest fps range is w=" + bestRange[0] + ",h=" + bestRange[1]);
		return bestRange;
	}

	/**
	 * Invokes the reflected setDisplayOrientation when it was found; otherwise does nothing.
	 * Errors are logged.
	 */
	public void setDisplayOrientation(Camera camera, int degrees) {
		try {
			if (APILevel8.setDisplayOrientationMethod != null)

			{
				APILevel8.setDisplayOrientationMethod.invoke(camera, new Object[] {
					degrees
				});
			}
		}
		catch (Exception e) {
			TiLog.e(TAG, e.toString());
		}
	}

	/**
	 * Returns -1 for null input. Otherwise it replaces the chosen slot with a copy: scaled to the
	 * preview size for still, local and remote images, or a mutable ARGB_8888 copy for the
	 * background; b itself is neither kept nor recycled.
	 */
	public int setImageFromBitmap(int type, android.graphics.Bitmap b) {
		if (b == null) {
			return -1;
		}

		if (type == TYPE_ALTER) {
			if (alterBitmap != null) {
				alterBitmap.recycle();
				alterBitmap = null;
			}
			alterBitmap = android.graphics.Bitmap.createScaledBitmap(b, previewWidth, previewHeight, true);
		}
		else if (type == TYPE_LOCAL) {
			if (localImageLocal != null) {
				localImageLocal.recycle();
				localImageLocal = null;
			}

			localImageLocal = android.graphics.Bitmap.createScaledBitmap(b, previewWidth, previewHeight, true);
		}
		else if (type == TYPE_REMOTE) {
			if (localImageRemote != null) {
				localImageRemote.recycle();
				localImageRemote = null;
			}
			localImageRemote = android.graphics.Bitmap.createScaledBitmap(b, previewWidth, previewHeight, true);
		}
		else if (type == TYPE_BACK) {
			if (backBitmap != null) {
				backBitmap.recycle();
				backBitmap = null;
			}

			backBitmap = b.copy(android.graphics.Bitmap.Config.ARGB_8888, true);

		}
		return 0;
	}

	public android.view.View getTopView() {
		return this.topView;
	}

	public ProxyVideoProducer getProxyVideoProducer() {
		return this;
	}

	public int getPreviewWidth() {
		return previewWidth;
	}

	public int getPreviewHeight() {
		return previewHeight;
	}

	/**
	 * Takes effect at the next openCamera, which derives the camera's fps range from it.
	 */
	public void setCameraFPS(int FramesPerSecond) {
		cameraFPS = FramesPerSecond;
	}

	/**
	 * Records the new preview size and reallocates the frame, RGB and bitmap buffers only if
	 * prepare already created them; otherwise prepare sizes them later. Camera callback buffers
	 * are resized only by the next openCamera.
	 */
	protected synchronized void setPreviewSize(TisVoipVideo.CameraType cameraType, int width, int height) {

		TiLog.d(TAG, "setPreviewSize - w:" + width + ", h:" + height);

		previewWidth = width;
		previewHeight = height;

		if (null != frame) {

			if (frame != null) {
				frame.clear();
				frame = null;
			}

			if (previewRGB != null) {
				previewRGB.clear();
				previewRGB = null;
			}

			if (previewBitmap != null) {
				previewBitmap.recycle();
				previewBitmap = null;
			}

			{
				frame = java.nio.ByteBuffer.allocateDirect((int) (previewWidth * previewHeight * 1.5f));
				previewRGB = java.nio.ByteBuffer.allocateDirect((int) (previewWidth * previewHeight * 2));
				previewBitmap = android.graphics.Bitmap.createBitmap(previewWidth, previewHeight, android.graphics.Bitmap.Config.RGB_565);

			}
		}


	}

	public SurfaceView getPreviewSurfaceView() {
		return camPreview;
	}

}
