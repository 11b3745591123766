/*
 * Audio settings for one Device subclass: the call mode, record source 7, a speaker and mic gain
 * of 1.7, and null writes turned on.
 */
package com.ti.voip.media;

import android.media.AudioManager;
import android.os.Build;

class LgF180 extends Device
{
	/**
	 * On SDK 16 or 17 it also switches the AudioManager to MODE_IN_CALL, yet the value it returns
	 * is always MODE_IN_COMMUNICATION.
	 */
	public int getCallMode(AudioManager am) 
	{
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN /* JB 	 */
			|| Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) /*4.2*/
		{
			TiLog.i(TAG, "LgF180 MODE_IN_CALL");		
			am.setMode(AudioManager.MODE_IN_CALL);
		}
		return AudioManager.MODE_IN_COMMUNICATION; 						 /* 3 	 */
	}
	
	public int getRecordTypeForHeadset()
	{
		/*
		 * Refer to the MediaRecorder.AudioSource API.
		 *								 1     - Mic
		 * 								 6                 - Voice Recognition
		 * 								 7                 - Voice Communication
		 */
		return 7;		 				 /* 7 	 */
	}
	
	public float getVolumeSpk() {
		return 1.7f;
	}
	
	public float getVolumeMic() {
		return 1.7f;
	}
	
	public boolean isNeedNullWrite()
	{
		return true;
	}
}
