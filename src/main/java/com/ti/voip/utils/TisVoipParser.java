package com.ti.voip.utils;

import android.content.Context;

import com.ti.voip.media.Device;

/**
 * Gives the audio tuning for an Android release and model. The model picks the Device, whose echo
 * settings are used; the rest are the engine's defaults (noise suppression -30 dB, AGC off).
 */
public class TisVoipParser {
	private Context context;

	public TisVoipParser(Context context) {
		this.context = context;
	}

	/**
	 * With hardware echo cancelling the software echo tail and suppression stay 0, as in
	 * TisVoipAudio.startAudio.
	 */
	public TisVoipParams getAVParams(String release, String model) {
		TisVoipParams params = new TisVoipParams();
		Device device = Device.getInstance();
		if (!device.isHardwareAEC()) {
			params.audio.echo_tail = device.getAecDelay();
			params.audio.echo_suppress = -80;
			params.audio.echo_suppress_active = -50;
		}
		params.audio.noise_suppress = -30;
		return params;
	}
}
