/*
 * Callback contract for a call's media state changes and call state transitions, each keyed by a
 * call id.
 */
package com.britedor.ims.voip_new;

public interface VoipListener_new {

	public void MediaCallback(int cid, int video_direction, boolean bLocalAudioMute, boolean bLocalVideoMute, boolean bRemoteAudioHeld);
	public void CallStateCallback(int callState,int cid , int statusCode);

}
