package com.britedor.ims.voip;

/**
 * VoIP session listener
 * <b>OnChangeStatus</b> is called when the state of a session changes.
 */
public interface SessionListener
{
	/**
	 * this callback funtion provides state of voip call.
	 * @param s - the instance that produces this listener
	 * @param state - state of the session
	 */
	public void OnChangeStatus(Session s, int state);
}
