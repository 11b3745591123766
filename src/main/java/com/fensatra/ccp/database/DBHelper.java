/*
 * Holds the string constants that the provider and its clients share: the authority the URI
 * matcher registers, the base content URI, the three table names and their column names.
 */
package com.fensatra.ccp.database;

/**
 * Every member is a compile-time constant, and the class holds no state or behavior.
 */
public class DBHelper {

	// 1. Authority that identifies this provider.
	final public static String AUTHORITIES = "com.lgu.ccp.CCPProvider";

	// 2. Provider URI
	final public static String CONTENT_URI = "content://" + AUTHORITIES;

	// 3. Table names
	final public static String CCP_USER_INFO = "ccp_user_info";
	final public static String CCP_CALLHISTORY_INFO = "ccp_callhistory_info";
	/**
	 * Clients reach a table by appending its name to CONTENT_URI, and reach one row by appending a
	 * rowid after that.
	 */
	final public static String CCP_CONTACT_INFO = "ccp_contact_info";

	// 4. Row id column
	final public static String _ID = "_id";

	// 3. ccp_user_info
	final public static String USER_PHONENUMBER = "phoneNumber";
	final public static String DISPLAYNAME = "displayName";
	final public static String IS_EXIST_OEM = "isExistOem";
	final public static String CONTACT_ID = "contactId";
	final public static String RAWCONTACT_ID = "rawContactId";

	// 5. ccp_contact_info
	final public static String NUMBER = "number";
	final public static String DATE = "date";
	final public static String TYPE = "type";
	final public static String NUMBER_TYPE = "numberType";
	final public static String NUMBER_LABEL = "numberLabel";
	final public static String NAME = "name";
	/**
	 * Uses the same column name as USER_PHONENUMBER, so either constant addresses a phoneNumber
	 * column.
	 */
	final public static String PHONENUMBER = "phoneNumber";
	final public static String PACKAGENAME = "packageName";

	final public static String PHONENUMBER_FROM_OEM = "phoneNumberFromOEM";
	final public static String IS_READ = "isRead";
	final public static String DURATION = "duration";
	final public static String NEW = "new";
	final public static String STARRED = "starred";

}
