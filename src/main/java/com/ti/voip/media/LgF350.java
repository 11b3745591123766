/*
 * Reports normal call mode, isHardwareAEC() false, and a fixed AEC delay of 200.
 */
package com.ti.voip.media;

import android.media.AudioManager;

class LgF350 extends Device
{
	public int getCallMode(AudioManager am)
	{
		return AudioManager.MODE_NORMAL;
	}		
	
	public boolean isHardwareAEC(){
		return false;
	}
	
	public int getAecDelay (){
		return 200;
	}		
}
