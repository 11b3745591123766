/*
 * Shows remote video. prepare sizes an NV21 input buffer, an RGB_565 buffer and a bitmap for the
 * frame size. consume copies each frame in, converts it, fills the bitmap and draws it unless
 * drawing is skipped. stop drops all three, after which consume returns -1. prepare, stop and
 * consume share this object's lock, so buffers are not replaced or cleared while a frame is being
 * handled. startConsumer resets the frame counter, enables drawing and reads the display
 * rectangle.
 */
package com.ti.voip.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ti.voip.ProxyVideoConsumer;
import com.ti.voip.ProxyVideoFrame;
import com.ti.voip.tmedia_chroma_t;

import java.nio.ByteBuffer;

/**
 * Shows the remote video: each decoded frame from the engine is converted to RGB_565 into the
 * remote bitmap and drawn on the remote SurfaceView at the Device's consumer rectangle.
 */
public class VideoConsumer extends ProxyVideoConsumer {
	private static final String TAG = "VideoConsumer";

	/**
	 * Frames received since the last startConsumer.
	 */
	public static long consumer_frame = 0;

	private final TisVoipVideo video;
	private Context context = null;
	private SurfaceView surfaceView = null;
	private Bitmap remoteBitmap = null;
	private ByteBuffer frameBuffer = null;
	private ByteBuffer rgbBuffer = null;
	private Rect displayRect = null;
	/**
	 * Drawing stays off until startConsumer and is turned off again by stop.
	 */
	private volatile boolean skipDrawing = true;

	public VideoConsumer(TisVoipVideo video) {
		super(tmedia_chroma_t.tmedia_nv21);
		this.video = video;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setActive() {
		setActivate(true);
	}

	public void setSkipDrawing(boolean skip) {
		skipDrawing = skip;
	}

	public void setPreviewMode(TisVoipVideo.CRITERIA criteria) {
		Device.getInstance().setPreviewMode(criteria);
	}

	public Bitmap getRemoteBitmap() {
		return remoteBitmap;
	}

	public SurfaceView getSurfaceView() {
		// Created lazily, once, after setContext. Before that, null is returned.
		if (surfaceView == null && context != null) {
			surfaceView = new SurfaceView(context);
		}
		return surfaceView;
	}

	public void calcDisplayPosition() {
		// A null rectangle makes requestRender draw over the whole canvas.
		displayRect = Device.getInstance().getConsumerRect();
	}

	public void startConsumer() {
		TiLog.d(TAG, "startConsumer()");
		consumer_frame = 0;
		skipDrawing = false;
		calcDisplayPosition();
	}

	@Override
	public synchronized int prepare(int width, int height, int fps) {
		TiLog.d(TAG, String.format("prepare(%d, %d, %d)", width, height, fps));
		// NV21 uses 1.5 bytes per pixel and RGB_565 uses 2. For 320x240 that is 115200 and 153600
		// bytes.
		frameBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
		rgbBuffer = ByteBuffer.allocateDirect(width * height * 2);
		remoteBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		return 0;
	}

	@Override
	public int start() {
		return 0;
	}

	@Override
	public int pause() {
		return 0;
	}

	@Override
	public synchronized int stop() {
		skipDrawing = true;
		remoteBitmap = null;
		frameBuffer = null;
		rgbBuffer = null;
		return 0;
	}

	@Override
	public synchronized int consume(ProxyVideoFrame frame) {
		// No frame is handled before prepare or after stop.
		if (remoteBitmap == null) return -1;
		frameBuffer.clear();
		// Returns how many bytes of the frame were copied into frameBuffer.
		long size = frame.getContent(frameBuffer, frameBuffer.capacity());
		rgbBuffer.clear();
		convertYUV2RGB(frameBuffer, rgbBuffer, (int) size, rgbBuffer.capacity());
		// Rewinding lets copyPixelsFromBuffer read from the start of the converted pixels.
		rgbBuffer.rewind();
		remoteBitmap.copyPixelsFromBuffer(rgbBuffer);
		consumer_frame++;
		// Drawing runs on the thread that delivered the frame, while the lock is still held.
		if (!skipDrawing) requestRender();
		return 0;
	}

	public void requestRender() {
		if (surfaceView == null || remoteBitmap == null) return;
		SurfaceHolder holder = surfaceView.getHolder();
		Canvas canvas = holder.lockCanvas();
		// lockCanvas gives null when the surface is not ready, and the frame is then simply not
		// drawn.
		if (canvas == null) return;
		Rect dst = (displayRect != null) ? displayRect : new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
		// The whole bitmap is scaled into the target rectangle.
		canvas.drawBitmap(remoteBitmap, null, dst, null);
		holder.unlockCanvasAndPost(canvas);
	}
}
