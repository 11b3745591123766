/*
 * Full-screen activity that holds the display while ClientPhoneApp reports a proximity reading of
 * zero, and leaves as soon as the reading is positive or the activity is paused. It registers
 * itself with ClientPhoneApp on resume and clears that registration on each exit path. Back
 * presses are swallowed, while volume keys stay live: they silence a ringing call or step the
 * voice-call volume.
 */
package com.priralio.GCAClient.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.telephony.ClientTelePhony;

public class LockScreen extends Activity {
	private static final String LOG_TAG = "LockScreen";

    private ClientTelePhony mPhone;
    private AudioManager mAudioManager;

	/** 키 동작을 제한하기 위해서 */
	@Override
	public void onBackPressed() {
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.lockscreen_layout);
        
        mPhone = ClientPhoneApp.getInstance().phone;
        mAudioManager = (AudioManager) ClientPhoneApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

	@Override
    protected void onResume() {
        super.onResume();
        
        ClientPhoneApp instance = ClientPhoneApp.getInstance();
        // A positive proximity reading means no blocking is needed, so the activity unregisters
        // and closes right after resuming.
        if(instance.getCurrentProximityValue() > 0.0)
        {
            instance.setLockScreenActivity(null);
            finish();
        }
        else
        {
        	instance.setLockScreenActivity(this);
        }        
    }
    
    /**
     * Finishing on every pause means this screen never stays in the background; a fresh instance
     * is needed each time it is shown again.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	ClientPhoneApp.getInstance().setLockScreenActivity(null);
    	finish();
    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean handled = true;
        
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            adjustVolume(true);
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:
            adjustVolume(false);
            break;
        // Returning true consumes the home key instead of passing it to the default handling.
        case KeyEvent.KEYCODE_HOME:
            break;
        default: {
        	handled = super.onKeyDown(keyCode, event);
        }; break;
        }
        
        return handled;
    }
    
    /**
     * While ringing, a volume key only silences the ringer. Otherwise it moves the voice-call
     * volume one step, with true lowering it and false raising it. For example, lowering from 1
     * gives 0, and raising at max stays at max.
     */
    private void adjustVolume(boolean isInDailerTap) {
        if (mPhone.getState() == ClientTelePhony.State.RINGING)
        {
            // The Ringer Volume should be set to silent for this one volume tap
            log(false, "VOLUME key: incoming call is ringing!" + " (PhoneWindowManager should have handled this key.)");
            ClientCallNotifier instance = ClientPhoneApp.getInstance().notifier;
            if (instance.isRinging()) {
                CallLauncher.setRingerVolume(AudioManager.RINGER_MODE_SILENT);
                log(false, "VOLUME key: silence ringer");
                instance.silenceRinger();
            }
        } else {
            int activeStreamType = AudioManager.STREAM_VOICE_CALL;
            
            int currVal = mAudioManager.getStreamVolume(activeStreamType);
            int max = mAudioManager.getStreamMaxVolume(activeStreamType);
            
            if(isInDailerTap) {
              if( currVal > 1) {
                currVal--;
              } else {
                currVal = 0;
              }
            } else {
              if( currVal < max) {
                currVal++;
              } else {
                currVal = max;
              }
            }
            // The new level goes both to the phone layer and to the system stream so the two
            // agree.
            mPhone.setVolume(currVal);
            mAudioManager.setStreamVolume(activeStreamType, currVal, 0);
        }
    }

	private void log(boolean bDebug, String msg) {
		LogHelper.logMessage(bDebug, LOG_TAG, msg);
	}
}
