package com.priralio.GCAClient.service;

/**
 * Network events the service reports to the phone app.
 */
public class ClientNetworkEvents {
    /**
     * A network change: the network type (ClientManager.NETWORK_TYPE_*), its state and the reason.
     */
    public static class NetworkStateInfo {
        private final int mNetworkType;
        private final int mState;
        private final int mReason;

        public NetworkStateInfo(int networkType, int state, int reason) {
            mNetworkType = networkType;
            mState = state;
            mReason = reason;
        }

        public int getNetworkType() {
            return mNetworkType;
        }

        public int getState() {
            return mState;
        }

        public int getReason() {
            return mReason;
        }
    }
}
