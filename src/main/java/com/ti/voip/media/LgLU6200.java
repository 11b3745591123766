/*
 * Audio settings for one Device subclass: normal call mode, isHardwareAEC() false with an
 * SDK-dependent delay, AGC on, and fixed gains.
 */
package com.ti.voip.media;

import android.media.AudioManager;
import android.os.Build;

class LgLU6200 extends Device
{
	public int getCallMode(AudioManager am)
	{
		return AudioManager.MODE_NORMAL;
	}		
	
	public boolean isHardwareAEC(){
		return false;
	}
	
	public int getAecDelay (){
		return echo_tail;
	}	
	
	/**
	 * echo_tail is what getAecDelay() returns: 230 on SDK 10 or lower, and 225 otherwise.
	 */
	public LgLU6200 (){
		if (Build.VERSION.SDK_INT <= 10) {
			echo_tail = 230;
		} else {
			echo_tail = 225;
		}
	}
	
	public boolean needAGC(){
		return true;
	}
	
	public float getVolumeSpk(){
		return 4.0f;
	}
	
	public float getVolumeMic(){
		return 0.3f;
	}
	
	public float getVolumeLevel(){
		return 0.8f;
	}
	
	public boolean isNeedNullWrite()
	{
		return false;
	}
}
