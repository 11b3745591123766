package com.lanleno.sms;

/**
 * Receives engine events; the MessageInfo passed in is reused for every new message.
 */
public interface SmsListener {
	/**
	 *  SMS 메시지 Callback
	 *  @param message 수신한 메시지
	 */
	public void OnReceiveMessage(Sms.MessageInfo message);
	
	/**
	 *  SMS 전송 성공 Callback
	 */
	public void OnSendSuccess(int id);
	
	/**
	 *  SMS 전송 실패 Callback
	 */
	public void OnSendFailed(int nErrorCode, int id);
}
