/*
 * Device profile that always reports MODE_IN_CALL as its call mode and asks for null writes.
 */
package com.ti.voip.media;

import android.media.AudioManager;

class PantechIMA840 extends Device {

	public PantechIMA840() {
	}

	@Override
	public int getCallMode(AudioManager audioManager) {
		return AudioManager.MODE_IN_CALL;
	}

	@Override
	public boolean isNeedNullWrite() {
		return true;
	}
}
