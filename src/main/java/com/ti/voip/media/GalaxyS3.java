/*
 * Device profile whose only override selects MODE_IN_COMMUNICATION, whatever AudioManager is
 * passed.
 */
package com.ti.voip.media;

import android.media.AudioManager;

// device specific settings
class GalaxyS3 extends Device
{
    @Override
    public int getCallMode(AudioManager am)
    {
        return AudioManager.MODE_IN_COMMUNICATION;
    }
}
