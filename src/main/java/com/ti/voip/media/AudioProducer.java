/*
 * Captures outgoing call audio. prepare stores the engine's sample rate and frame size, start
 * launches a thread that runs record, and stop clears running and then joins that thread for up to
 * one second. The thread counts down audio.mDoneLatch once recording has begun. It reads the
 * volatile txMuted on every frame, so mute changes take effect on the next frame.
 */
package com.ti.voip.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ti.voip.ProxyAudioProducer;

import java.nio.ByteBuffer;

/**
 * Records the call's outgoing audio: a thread reads PCM from an AudioRecord at the rate and frame
 * size the engine prepared, and pushes it to the engine. While Tx is muted it pushes silence.
 */
public class AudioProducer extends ProxyAudioProducer {
	private static final String TAG = "AudioProducer";

	private final TisVoipAudio audio;
	private Context context = null;
	private volatile boolean running = false;
	private volatile boolean txMuted = false;
	private Thread thread = null;
	/**
	 * These defaults apply if start comes before prepare: 8000 Hz and 160 samples, which is 20 ms.
	 */
	private int sampleRate = 8000;
	private int frameSize = 160;

	public AudioProducer(TisVoipAudio audio) {
		super();
		this.audio = audio;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setActive() {
		setActivate(true);
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isTxMuted() {
		return txMuted;
	}

	/**
	 * Read by the recording thread on each frame, with no restart needed.
	 */
	public void setTxMute(boolean bMuted) {
		txMuted = bMuted;
	}

	/**
	 * Rx mute is applied by the consumer (PULL_SILENCE); the recorder keeps sending.
	 */
	public void setRxMute(boolean bMuted) {
	}

	@Override
	public int prepare(int nIchannels, int nIsamplingRate, int nIframeSize) {
		TiLog.d(TAG, "prepare(" + nIchannels + ", " + nIsamplingRate + ", " + nIframeSize + ")");
		sampleRate = nIsamplingRate;
		frameSize = nIframeSize;
		return 0;
	}

	@Override
	public int start() {
		startRecoder();
		return 0;
	}

	@Override
	public int pause() {
		return 0;
	}

	@Override
	public int stop() {
		stopThread();
		return 0;
	}

	public synchronized void startRecoder() {
		// A second start while running does nothing, so only one recording thread exists at a
		// time.
		if (running) return;
		running = true;
		thread = new Thread(new Runnable() {
			public void run() {
				record();
			}
		}, TAG);
		thread.start();
	}

	public void stopRecoder() {
		stopThread();
	}

	/**
	 * The thread is taken and cleared under the lock, but joined outside it, so a concurrent start
	 * is not blocked while waiting. A call from the recording thread itself skips the join, which
	 * would otherwise wait on itself.
	 */
	public void stopThread() {
		Thread t;
		synchronized (this) {
			running = false;
			t = thread;
			thread = null;
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				// The wait is capped at 1000 ms, and an interrupt just ends it early.
				t.join(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * frameSize is in samples of 16-bit mono PCM.
	 */
	private void record() {
		// Two bytes per 16-bit sample, so 160 samples make 320 bytes.
		int frameBytes = frameSize * 2;
		// The buffer holds at least two frames, for example 640 bytes when the platform minimum is
		// smaller.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), frameBytes * 2);
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		ByteBuffer buffer = ByteBuffer.allocateDirect(frameBytes);
		byte[] pcm = new byte[frameBytes];
		recorder.startRecording();
		// The latch is counted only after recording has started, so a waiter knows capture is
		// live.
		if (audio.mDoneLatch != null) audio.mDoneLatch.countDown();

		while (running) {
			int read = recorder.read(pcm, 0, frameBytes);
			// Errors and empty reads are skipped, and the loop tries again while running stays
			// true.
			if (read <= 0) continue;
			// Only the bytes actually read are zeroed, and exactly those are pushed.
			if (txMuted) java.util.Arrays.fill(pcm, 0, read, (byte) 0);
			buffer.clear();
			buffer.put(pcm, 0, read);
			// push is given the byte count explicitly, so the buffer's position after put does not
			// matter.
			push(buffer, read);
		}
		// Reached once running turns false; the recorder is stopped and released on its own
		// thread.
		recorder.stop();
		recorder.release();
	}
}
