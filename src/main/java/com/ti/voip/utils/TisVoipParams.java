/*
 * Holds the audio tuning values as public mutable fields; each int starts at 0 and agc_on starts
 * as OFF.
 */
package com.ti.voip.utils;

import com.ti.voip.media.TisVoipAudio.Agc;

/**
 * Audio tuning handed to TisVoipMedia.setAudio.
 */
public class TisVoipParams {
	public AudioParams audio = new AudioParams();

	public static class AudioParams {
		public int echo_tail;
		public int echo_suppress;
		public int echo_suppress_active;
		public int noise_suppress;
		public int agc_level;
		public int agc_maxgain;
		public int agc_increase;
		public int agc_decrease;
		public Agc agc_on = Agc.OFF;
	}
}
