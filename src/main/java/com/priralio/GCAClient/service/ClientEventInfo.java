/*
 * Groups small value objects that carry call and network event data: participant lists and
 * changes, disconnect reasons, media activity, network state and incoming-call details, plus
 * media-type codes. Each holder takes all its values in its constructor and exposes them through
 * getters only, with no setters, so its field references do not change after construction.
 */
package com.priralio.GCAClient.service;

public class ClientEventInfo {
    public static class ParticipantListInfo {
        private GroupCallInfo[] mInfos;
        private String mCallID;

        /**
         * An int call ID is turned into its decimal string, so both constructors store the ID as a
         * String; 7 becomes "7".
         */
        public ParticipantListInfo(int callId, GroupCallInfo[] infos) {
            mCallID = Integer.toString(callId);
            // The caller's array is stored as given, not copied, so getParticipantInfo returns
            // that same array and changes to its elements are seen by both sides.
            mInfos = infos;
        }

        public ParticipantListInfo(String callId, GroupCallInfo[] infos) {
            mCallID = callId;
            mInfos = infos;
        }

        public String getCallID() {
            return mCallID;
        }

        public GroupCallInfo[] getParticipantInfo() {
            return mInfos;
        }
    }

    public static class ParticipantChangedInfo {
        private GroupCallInfo mInfo;
        private String mCallID;

        /**
         * As in ParticipantListInfo, an int ID is stored as its decimal string.
         */
        public ParticipantChangedInfo(int callId, GroupCallInfo info) {
            mCallID = Integer.toString(callId);
            mInfo = info;
        }

        public ParticipantChangedInfo(String callId, GroupCallInfo info) {
            mCallID = callId;
            mInfo = info;
        }

        public String getCallID() {
            return mCallID;
        }

        public GroupCallInfo getParticipantInfo() {
            return mInfo;
        }
    }

    public static class DisconnectedInfo {
        private String mCallID;
        private int mResson;
        private int mResponseCode;

        /**
         * Stores reason and response code as given; neither is checked against any range here.
         */
        public DisconnectedInfo(String callID, int reason, int responseCode) {
            mCallID = callID;
            mResson = reason;
            mResponseCode = responseCode;
        }

        public String getCallID() {
            return mCallID;
        }

        public int getReason() {
            return mResson;
        }

        public int getResponseCode() {
            return mResponseCode;
        }
    }

    public static class MediaActivedInfo {
        private boolean mAudioActive;
        private boolean mVideoActive;
        private boolean mChanged;

        public MediaActivedInfo(boolean audioAvtive, boolean videoActive, boolean changed) {
            mAudioActive = audioAvtive;
            mVideoActive = videoActive;
            mChanged = changed;
        }

        public boolean IsAudioActive() {
            return mAudioActive;
        }

        public boolean IsChanged() {
            return mChanged;
        }

        public boolean IsVideoActive() {
            return mVideoActive;
        }
    }

    /**
     * The state and type constants share the values 0 and 1, so a 0 means CONNECTED from getState
     * but 3G from getNetworkType; read each through its own getter.
     */
    public static class NetworkStateInfo {
        public static final int STATE_CONNECTED = 0;
        public static final int STATE_DISCONNECTED = 1;
        public static final int TYPE_3G = 0;
        public static final int TYPE_WIFI = 1;

        private int mType;
        private int mState;
        private int mReason;

        /**
         * Any int is accepted; values outside the constants above are stored unchanged.
         */
        public NetworkStateInfo(int type, int state, int reason) {
            mType = type;
            mState = state;
            mReason = reason;
        }

        public int getNetworkType() {
            return mType;
        }

        public int getReason() {
            return mReason;
        }

        public int getState() {
            return mState;
        }
    }

    public static class IncommingInfo {
        private String mCallID;
        private int mMediaType;
        private String mCaller;
        private int mCallType;
        private boolean isGroup;

        /**
         * Short form: call type is set to 0 and isGroup to false, the same as passing those values
         * to the full constructor.
         */
        public IncommingInfo(String callId, int mediaType, String caller) {
            mCallID = callId;
            mMediaType = mediaType;
            mCaller = caller;
            mCallType = 0;
            isGroup = false;
        }

        public IncommingInfo(String callId, int mediaType, String caller, int callType, boolean isGroup) {
            mCallID = callId;
            mMediaType = mediaType;
            mCaller = caller;
            mCallType = callType;
            this.isGroup = isGroup;
        }

        public String getCallID() {
            return mCallID;
        }

        public int getCallType() {
            return mCallType;
        }

        public String getCaller() {
            return mCaller;
        }

        public boolean getIsGroup() {
            return isGroup;
        }

        public int getMediaType() {
            return mMediaType;
        }
    }

    /**
     * Int codes 0 to 3 for media kinds; IncommingInfo stores its media type as a plain int and
     * does not check it against these.
     */
    public static class MediaType {
        public static final int Audio = 0;
        public static final int Video = 1;
        public static final int AudioVideo = 2;
        public static final int TextMenu = 3;
    }
}
