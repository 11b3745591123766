/*
 * Keeps the radio state and the registrant lists that a RadioCommands implementation notifies.
 * Each register or unregister pair adds a handler to, or removes it from, one list. setRadioState
 * is the only method here that notifies anyone, and it notifies only the on and not-available
 * lists on an edge between two states. The call-state and ringback lists are filled here but never
 * notified by this class.
 */
package com.priralio.GCAClient.telephony;

import android.content.Context;
import android.os.Handler;

/**
 * Radio state and the registrants a RadioCommands implementation notifies.
 */
public abstract class ClientBaseCommands implements RadioCommands {
    protected Context mContext;
    /**
     * Starting as unavailable means the first setRadioState call is compared against
     * RADIO_UNAVAILABLE.
     */
    protected RadioCommands.RadioState mState = RadioCommands.RadioState.RADIO_UNAVAILABLE;

    protected RegistrantList mOnRegistrants = new RegistrantList();
    protected RegistrantList mNotAvailRegistrants = new RegistrantList();
    protected RegistrantList mCallStateRegistrants = new RegistrantList();
    protected RegistrantList mRingbackToneRegistrants = new RegistrantList();
    protected ClientPostDialRegistrant mSsnRegistrant;
    protected ClientPostDialRegistrant mUSSDRegistrant;

    public ClientBaseCommands(Context context) {
        mContext = context;
    }

    public RadioCommands.RadioState getRadioState() {
        return mState;
    }

    public void registerForCallStateChanged(Handler h, int what, Object obj) {
        mCallStateRegistrants.add(h, what, obj);
    }

    public void unregisterForCallStateChanged(Handler h) {
        mCallStateRegistrants.remove(h);
    }

    public void registerForOn(Handler h, int what, Object obj) {
        mOnRegistrants.add(h, what, obj);
    }

    public void unregisterForOn(Handler h) {
        mOnRegistrants.remove(h);
    }

    public void registerForNotAvailable(Handler h, int what, Object obj) {
        mNotAvailRegistrants.add(h, what, obj);
    }

    public void unregisterForNotAvailable(Handler h) {
        mNotAvailRegistrants.remove(h);
    }

    public void registerForRingbackTone(Handler h, int what, Object obj) {
        mRingbackToneRegistrants.add(h, what, obj);
    }

    public void unregisterForRingbackTone(Handler h) {
        mRingbackToneRegistrants.remove(h);
    }

    /**
     * Stores the new state and tells the registrants of turning on or becoming unavailable.
     */
    protected void setRadioState(RadioCommands.RadioState newState) {
        // The old value is kept so the transition can be tested after the field is overwritten.
        RadioCommands.RadioState oldState = mState;
        mState = newState;
        // Setting the same state again returns early, so repeated calls with one value never
        // notify twice.
        if (oldState == newState) {
            return;
        }
        // Only the edge from not-on to on notifies; moving from one on-state to another notifies
        // nobody.
        if (newState.isOn() && !oldState.isOn()) {
            mOnRegistrants.notifyRegistrants();
        }
        // Likewise, only the edge from available to unavailable notifies mNotAvailRegistrants.
        if (!newState.isAvailable() && oldState.isAvailable()) {
            mNotAvailRegistrants.notifyRegistrants();
        }
    }
}
