/*
 * Device profile with no hardware echo cancellation and a 200 AEC delay. Microphone and speaker
 * gains switch on API level 14: at 14 or above they are 1.2 and 6.0, and below it they are 2.4 and
 * 1.2. Call mode is MODE_IN_CALL.
 */
package com.ti.voip.media;

import android.media.AudioManager;
import android.os.Build;

class GalaxyS2 extends Device {

	@Override
	public boolean isHardwareAEC() 
	{
		return false;
	}

	@Override
	public int getAecDelay() 
	{
		return 200;
	}	

	@Override
	public float getVolumeMic() 
	{	
		if(Build.VERSION.SDK_INT >= 14)
			return 1.2f;
		return 2.4f;
	}

	@Override
	public float getVolumeSpk() 
	{
		if(Build.VERSION.SDK_INT >= 14)
			return 6.0f;
		return 1.2f;
	}
	
	
    @Override
    public int getCallMode(AudioManager am)
    {
        return AudioManager.MODE_IN_CALL;
    }

}
