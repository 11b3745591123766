/*
 * Holds one contact's list type plus presence and profile data as public mutable fields, with
 * every string starting empty rather than null.
 */
package com.lanleno.ps;

public class Buddy {
	public enum PS_LIST_TYPE
	{
		NS_LIST_INIT,		// invalid
		NS_LIST_RCS,		// RCS 사용자 리스트
		NS_LIST_NONE_RCS,	// 연락처 전화번호 동기화, Non RCS 사용자 리스트
	}

	/**
	 * Stays NS_LIST_INIT, the invalid marker, until something assigns RCS or non-RCS.
	 */
	public PS_LIST_TYPE listType  	  = PS_LIST_TYPE.NS_LIST_INIT;	// 사용자 타입(RCS, None RCS)

	public String uri     = "";
	public String displayName  = "";
	public String availability = "";
	public String statusIcon = "";
	public String statusIconEtag = "";
	public String statusIconThumbNail = "";
	public String statusIconThumbNailEtag = "";
	public String homePage = "";
	public String note  = "";
	public String eMail = "";
	public String birth = "";
	public String capability = "";
	public String phoneNumber = "";
	public boolean allowSearch = false;
	public String fileTransferStatus = "";
	public String extNumber = "";
	/**
	 * Matches the 17 instance fields above, listType included; update it by hand when fields
	 * change.
	 */
	public static final int variableCount = 17;	
}
