package com.lanleno.im.cid;

/**
 * Message ID 및 DateTime을 저장할 구조체
 */
public class ImMessageInfo {
	/**
	 * Leaves messageId and dateTime null.
	 */
	public ImMessageInfo() {};
	
	public ImMessageInfo(String messageId, String dateTime) {
		this.messageId = messageId;
		this.dateTime = dateTime;
	}
	
	public String messageId;
	public String dateTime;
}
