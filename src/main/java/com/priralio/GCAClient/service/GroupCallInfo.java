/*
 * Describes one participant of a group call through public fields, and turns an engine state given
 * either as an int code or as a string into a State value.
 */
package com.priralio.GCAClient.service;

public class GroupCallInfo {
    public static  enum State {
        READY(0),
        ACTIVED(1),
        RETRYING(2),
        DISCONNECTED(3),
        CONNECTTING(4);

        private final int value;
        private State(int value) {
            this.value = value;
        }
        public int value() {return value;}
    }

    public static final int STATE_CONNECTED = 1;
    public static final int STATE_DISCONNECTED = 2;
    public static final int STATE_ALERTING = 3;

    public static final String alerting = "alerting";
    public static final String connected = "connected";
    public static final String disconnected = "disconnected";

    public static class LookupKeyItem {
        public State mCallState;
        public String mLookupKey;
        public String mNumber;
        public boolean isClient;
    }

    public int TOA;
    public String mAddress;
    public String mCallNumber;
    public String mName;
    public int mNumberPresentation;
    public String mLookupKey;
    /**
     * Stays null until one of the setState methods runs.
     */
    public State mCallState;
    public String mSubInfo;
    public boolean mIsData = false;

    /**
     * The int codes are not State values: 1 maps to ACTIVED (value 1), but 2 maps to DISCONNECTED
     * (value 3) and 3 to CONNECTTING (value 4); any other code, such as 0, gives READY.
     */
    public void setState(int state) {
        if(STATE_ALERTING == state) {
            mCallState = State.CONNECTTING;
        } else if(STATE_CONNECTED == state){
            mCallState = State.ACTIVED;
        } else if(STATE_DISCONNECTED == state) {
            mCallState = State.DISCONNECTED;
        } else {
            mCallState = State.READY;
        }
    }

    /**
     * equals is called on the constant, so a null state falls through to READY instead of
     * throwing; matching is case-sensitive, so "Connected" also gives READY.
     */
    public void setState(String state) {
        if(alerting.equals(state)) {
            mCallState = State.CONNECTTING;
        }  else if(connected.equals(state)) {
            mCallState = State.ACTIVED;
        } else if(disconnected.equals(state)) {
            mCallState = State.DISCONNECTED;
        } else {
            mCallState = State.READY;
        }
    }
}
