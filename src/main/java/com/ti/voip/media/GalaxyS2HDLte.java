/*
 * Device profile whose only override selects MODE_IN_CALL, whatever AudioManager is passed.
 */
package com.ti.voip.media;

import android.media.AudioManager;

class GalaxyS2HDLte extends Device
{
    @Override
    public int getCallMode(AudioManager am)
    {
        return AudioManager.MODE_IN_CALL;
    }

}
