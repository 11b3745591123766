/*
 * Holds one public message id; the no-argument constructor leaves it null.
 */
package com.lanleno.im;

public class ImHttpFileTransferId {
	public String messageId;
	
	public ImHttpFileTransferId() {}
		
	public ImHttpFileTransferId(String messageId) {
		this.messageId = messageId;
	}
}
