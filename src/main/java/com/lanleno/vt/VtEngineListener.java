/*
 * Receives the call events VtEngine produces, each naming its call by the engine id as a decimal
 * string. Participant data arrives as VtEngine.ParticipantInfo snapshots.
 */
package com.lanleno.vt;

public interface VtEngineListener {

	void OnIncoming(String callId, int callType, String callerUserId,
			int service);

	void OnRinging(String callId);

	void OnProgress(String callId);

	void OnTrying(String callId);

	void OnConnected(String callId);

	/**
	 * reasonCode is a VtEngine.ReasonCode value; cancelCode receives the response code, which is 0
	 * unless the engine reported an error.
	 */
	void OnDisconnected(String callId, int reasonCode, int cancelCode);

	void OnErrorLog(int level, int errorCode);

	void OnCallforward(String request);

	void OnReceivedXhtml(int type, String xhtml);

	void OnSessionCleared(String callId);

	void OnMediaActivate(String callId, boolean audio, boolean video,
			boolean text);

	void OnConferenceStarted(String callId);

	void OnConferenceStartFailed(String callId);

	void OnAddParticipantSuccess(String callId);

	void OnAddParticipantFailed(String callId, int status);

	void OnParticipantListReceived(String callId,
			VtEngine.ParticipantInfo[] participantInfo);

	void OnParticipantInfoChanged(String callId, VtEngine.ParticipantInfo info);
}
