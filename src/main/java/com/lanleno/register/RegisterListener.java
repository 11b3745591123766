/*
 * Receives engine events that Register forwards: state changes, stack errors and duplicates.
 */
package com.lanleno.register;

public interface RegisterListener {

	public void OnChangeStatus(Register.State state, int responseCode);

	public void OnStackError(Register.ImsErrorCode errorCode);
	
	public void OnDuplicate();

}
