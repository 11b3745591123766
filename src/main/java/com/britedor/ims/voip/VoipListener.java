package com.britedor.ims.voip;

/**
 * listen incoming call. 
 * incoming call is anounced with {@link #OnIncomingCall(Session)}.
 * application should call {@link Session.Command#ACCEPT} to accept incoming call, otherwise it should call {@link Session.Command#REJECT}. 
 *
 */
public interface VoipListener
{
	/**
	 * Called when VoIP is started.
	 */
	public void OnStarted();

	
	/**
	 * let you know the incoming call.
	 * @param s  - the session containing incoming call
	 */
	public void OnIncomingCall(Session s);
	
	/**
	 * Notify status changes of session.
	 * @param s - corresponding session
	 * @param audio - audio flag
	 * @param video - video flag
	 * @param hold  - hold flag
	 */
	public void OnMediaActivate(Session s, boolean audio, boolean video, boolean hold);
}
