/*
 * Rings and stops for incoming calls, with mRinging pairing ring and stopRing so repeats are
 * harmless. The Context comes from the phone and is read again when the phone's radio technology
 * changes. A custom ringtone Uri, when one is set, replaces the default one.
 */
package com.priralio.GCAClient.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.priralio.GCAClient.telephony.ClientTelePhony;

/**
 * Plays the ringtone for an incoming call: the contact's or the settings' tone when one is set,
 * else the default. It vibrates as well unless the ringer is silent.
 */
public class Ringer {
    /**
     * No delay, then 1000 ms on and 1000 ms off. The repeat index of 1 passed to vibrate loops
     * from the on step.
     */
    private static final long[] VIBRATE_PATTERN = { 0, 1000, 1000 };

    private Context mContext;
    private Uri mCustomRingtoneUri;
    private Ringtone mRingtone;
    private boolean mRinging;

    Ringer(ClientTelePhony phone) {
        mContext = phone.getContext();
    }

    void updateRingerContextAfterRadioTechnologyChange(ClientTelePhony phone) {
        mContext = phone.getContext();
    }

    void setCustomRingtoneUri(Uri uri) {
        mCustomRingtoneUri = uri;
    }

    boolean isRinging() {
        return mRinging;
    }

    /** A second ring while ringing changes nothing. */
    void ring() {
        if (mRinging) {
            return;
        }
        mRinging = true;
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Vibration runs in both normal and vibrate modes and is skipped only in silent mode.
        if (audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_PATTERN, 1);
        }
        Uri uri = mCustomRingtoneUri != null ? mCustomRingtoneUri
                : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        mRingtone = RingtoneManager.getRingtone(mContext, uri);
        // The tone is looked up either way, but it plays only when the ring stream's volume is
        // above 0.
        if (mRingtone != null && audio.getStreamVolume(AudioManager.STREAM_RING) > 0) {
            mRingtone.play();
        }
    }

    void stopRing() {
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
        // The vibrator is cancelled only when a ring was started.
        if (mRinging) {
            ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        }
        mRinging = false;
    }
}
