/*
 * Public holder for a participant's URI, int status and service type, which default to null and
 * zero.
 */
package com.lanleno.im.cid;

public class ImParticipantInfo {
	public ImParticipantInfo() {}
	
	public ImParticipantInfo(String uri, int status, String svcType) {
		this.uri = uri;
		this.status = status;
		this.svcType = svcType;
	}
	
	public String uri;
	public int status;
	public String svcType;
	
}
