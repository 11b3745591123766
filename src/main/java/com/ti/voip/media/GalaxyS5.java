/*
 * Device profile with no hardware echo cancellation, a 450 AEC delay, a microphone gain of 1.5 and
 * MODE_IN_COMMUNICATION.
 */
package com.ti.voip.media;

import android.media.AudioManager;

class GalaxyS5 extends Device {

	@Override
	public float getVolumeMic() 
	{
		return 1.5f;
	}

	@Override
	public boolean isHardwareAEC() 
	{
		return false;
	}

	@Override
	public int getAecDelay() 
	{
		return 450;
	}

	@Override
	public float getVolumeSpk() 
	{
		// A nonzero spk_vol takes precedence; 0 falls back to 4.0.
		return (spk_vol != 0 ? spk_vol : 4.0f);
	}

	
    @Override
    public int getCallMode(AudioManager am)
    {
        return AudioManager.MODE_IN_COMMUNICATION;
    }

}
