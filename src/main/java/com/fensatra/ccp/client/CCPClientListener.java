/*
 * Declares the callbacks a client implements to hear about call results, call state changes,
 * service connection, media events and settings results. CCPMediaManager reaches these listeners
 * through CCPClientManager's list and calls onMediaNetworkTimeout on each. The other callbacks
 * carry the call type, session flags, state values and result codes that the caller passes.
 */
package com.fensatra.ccp.client;

public interface CCPClientListener {
	/**
	 * The accept, call, end, reject and hold callbacks share one parameter shape: call type,
	 * whether the event was a session update, the session state and a result code.
	 */
	public abstract void onVoipAccept(int callType, boolean sessionUpdate,
			int sessionState, int result);

	public abstract void onVoipCall(int callType, boolean sessionUpdate,
			int sessionState, int ret);

	public abstract void onVoipEnd(int CallType, boolean SessionUpdate,
			int SessionState, int ret);

	public abstract void onTraceRouter(int ret);

	public abstract void onVoipReject(int callType, boolean sessionUpdate,
			int sessionState, int ret);

	public abstract void onVoipSendHold(int callType, boolean sessionUpdate,
			int sessionState, int ret);

	public abstract void onVoipSendHoldoff(int callType, boolean sessionUpdate,
			int sessionState, int ret);

	public abstract void onServiceConnected(
			int ret, int msgID, int NetworkType);

	public abstract void onServiceConnectedError(String strErrorCode, int errorCode);

	public abstract void onVoipAvailable();

	public abstract void onVoipUnavailable();

	public abstract void onVoipStateAccepting(int callState);

	public abstract void onVoipStateConnected(int callState);

	public abstract void onVoipStateDialing(int callState);

	public abstract void onVoipStateDisconnected(int callState);

	public abstract void onVoipStateHold(int callState, boolean sessionUpdate);

	public abstract void onVoipErrorInfo(int callState, int ret,
			int retSub);

	/**
	 * CCPMediaManager's audio handler calls this with -300 when the audio layer reports a network
	 * timeout.
	 */
	public abstract void onMediaNetworkTimeout(int ret);

	public abstract void onVoipRingback(int ret,
			boolean ringbackState);

	public abstract void onVoipDebugLog(String log);
	
	public abstract void onVoipSetDtmfType(boolean ret);

	public abstract void onVoipSetCodec(boolean ret);

	public abstract void onVoipSetChannelCount(boolean ret, int disableCh);

	public abstract void onVoipSetRtpPortRange(boolean ret);
	
	public abstract void onServiceBindConnected(boolean ret);
}
