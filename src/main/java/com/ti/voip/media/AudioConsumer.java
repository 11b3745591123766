package com.ti.voip.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ti.voip.ProxyAudioConsumer;

import java.nio.ByteBuffer;

/**
 * Plays the call's received audio: a thread pulls PCM from the engine and writes it to an
 * AudioTrack at the device's native rate. The same thread watches the received byte count and
 * posts MSG_NETWORK_FAIL when nothing arrives for nNoPacketTimeLimit seconds.
 */
public class AudioConsumer extends ProxyAudioConsumer {
	private static final String TAG = "AudioConsumer";

	/**
	 * Rx mute: while set, silence is played instead of the pulled audio.
	 */
	public static boolean PULL_SILENCE = false;
	/**
	 * When set, the engine's own player is used and no Java thread runs.
	 */
	public static boolean Use_OpenSL = false;

	private final TisVoipAudio audio;
	private Context context = null;
	private volatile boolean running = false;
	private Thread thread = null;

	public AudioConsumer(TisVoipAudio audio) {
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

	/**
	 * The engine is asked to deliver at the native output rate, which the AudioTrack plays at.
	 */
	@Override
	public int prepare(int nOchannels, int nOsamplingRate, int nOframeSize) {
		TiLog.d(TAG, "prepare(" + nOchannels + ", " + nOsamplingRate + ", " + nOframeSize + ")");
		setOutSampleRate(TisVoipAudio.mNativeSampleRate);
		return 0;
	}

	@Override
	public int start() {
		return startPlayer();
	}

	@Override
	public int pause() {
		return 0;
	}

	@Override
	public int stop() {
		return stopPlayer();
	}

	@Override
	public synchronized int startPlayer() {
		if (Use_OpenSL) return super.startPlayer();
		if (running) return 0;
		running = true;
		thread = new Thread(new Runnable() {
			public void run() {
				play();
			}
		}, TAG);
		thread.start();
		return 0;
	}

	@Override
	public int stopPlayer() {
		if (Use_OpenSL) return super.stopPlayer();
		stopThread();
		return 0;
	}

	public void stopThread() {
		Thread t;
		synchronized (this) {
			running = false;
			t = thread;
			thread = null;
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	private void play() {
		int rate = TisVoipAudio.mNativeSampleRate;
		int frameBytes = TisVoipAudio.mNativeFrameCount * 2;
		int bufferSize = Math.max(AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT), frameBytes * 2);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, rate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		ByteBuffer buffer = ByteBuffer.allocateDirect(frameBytes);
		byte[] pcm = new byte[frameBytes];
		track.play();
		if (audio.mDoneLatch != null) audio.mDoneLatch.countDown();

		double lastRecvBytes = audio.getMediaRTP().getTotalRecvBytes();
		long lastCheck = System.currentTimeMillis();
		int noPacketSeconds = 0;
		while (running) {
			buffer.clear();
			int size = (int) Math.min(pull(buffer, frameBytes), frameBytes);
			if (PULL_SILENCE || size <= 0) {
				java.util.Arrays.fill(pcm, (byte) 0);
			} else {
				buffer.get(pcm, 0, size);
			}
			track.write(pcm, 0, frameBytes);

			if (System.currentTimeMillis() - lastCheck >= 1000) {
				lastCheck = System.currentTimeMillis();
				double recvBytes = audio.getMediaRTP().getTotalRecvBytes();
				noPacketSeconds = (recvBytes == lastRecvBytes) ? noPacketSeconds + 1 : 0;
				lastRecvBytes = recvBytes;
				// A limit of 0 or less disables the check; after a report the count starts again.
				if (audio.nNoPacketTimeLimit > 0 && noPacketSeconds >= audio.nNoPacketTimeLimit) {
					audio.getMsgHandler().sendEmptyMessage(TisVoipAudio.MSG_NETWORK_FAIL);
					noPacketSeconds = 0;
				}
			}
		}
		track.stop();
		track.release();
	}
}
