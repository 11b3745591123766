/*
 * Serializable value holding a contact's name and email, fixed at construction, plus a country
 * code and number set later through setSendData and read back by getNCode and getSendNumber;
 * toString returns only the name.
 */
package com.priralio.GCAClient;

import java.io.Serializable;

public class ContactInfo implements Serializable {
	private String name;
	private String email;
	
	private String contryCode;
	private String mSendNumber;
	
	public ContactInfo(String name, String email){
		this.name = name;
		this.email = email;
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getEmail(){
		return this.email;
	}
	
	public String toString(){
		return this.name;
	}
	
	public void setSendData(String contryCode, String selectNumber) {
		this.contryCode = contryCode;
		this.mSendNumber= selectNumber;
	}
	
	public String getNCode() {
		return this.contryCode;
	}
	
	public String getSendNumber() {
		return this.mSendNumber;
	}
	
}
