/*
 * Writes rows into the app's recent-log table through GBContactsProvider: finished calls, credit
 * transfers and talk-time transfers. Every insert method follows the same path. It queries the
 * friends table to resolve a raw_contact_id, falling back to NOT_EXITS_MEMBER_ID, and reads the
 * logged-in user id from the settings provider's user-info table. It then builds one ContentValues
 * row and inserts it at CONTENT_URI_RECENT_LOGS. The duration column holds text: hh:mm:ss for
 * calls, a two-decimal amount for credit, and a currency-prefixed amount for talk time. Only the
 * call insert trims the table afterward, keeping the newest 1000 rows by date.
 */
package com.priralio.GCAClient.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.priralio.GCAClient.contacts.GBContactsProvider;
import com.priralio.GCAClient.contacts.CountryDataManager;
import com.priralio.GCAClient.service.GroupCallInfo;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.telephony.ClientConnectionBase;
import com.priralio.GCAClient.telephony.CallInfo;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * Holds only static constants, nested classes and helpers, so no method here needs an instance or
 * keeps state between calls.
 */
public class ClientCallLog extends CallLog{

	private static final String tag = "CallLog";
	static final String AUTHORITY = "com.priralio.GCAClient.contacts.calls";
	static final String AUTHORITY_FOR_BIZ = "com.priralio.GCAClient.biz.contacts.calls";
	/**
	 * Formed from AUTHORITY with a trailing slash; the insert methods below write through
	 * GBContactsProvider URIs instead of this one.
	 */
	static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");
	
	/**
	 * Outer call-type codes, 0 and 1; the credit and talk-time inserts take their recent_type from
	 * CallInfo.CallType ordinals, not from these.
	 */
	public static final int CALLTYPE_VOICECALL = 0;
	public static final int CALLTYPE_CALL = 1;
	
	/**
	 * Every message goes out under the fixed tag "CallLog"; shouldForce is passed to LogHelper
	 * unchanged, and removeExpiredEntries passes false.
	 */
	private static void log(boolean shouldForce, String message)
	{
	    LogHelper.logMessage(shouldForce, "CallLog", message);
	}
	
	/**
	 * The log values share their numbers with the log_type column: the inserts below write 1 and 2
	 * directly and treat 3, the value of MISSED_TYPE, as new. VOIP_CALL_TYPE and VT_CALL_TYPE
	 * reuse 0 and 1, so a bare 1 does not show which group it came from.
	 */
	public static class CallLogs
	{
		public static final int VOIP_CALL_TYPE = 0;
        public static final int VT_CALL_TYPE = 1;
        public static final int INCOMING_TYPE = 1;
        public static final int OUTGOING_TYPE = 2;
        public static final int MISSED_TYPE = 3;
        public static final int CANCELED_TYPE = 5;
        public static final int REJECTED_TYPE = 4;
        public static final int ZRE415_TYPE = 6;
	    /**
	     * Stored as raw_contact_id when the friend lookup finds no row, or, in the call and credit
	     * inserts, more than one row.
	     */
	    public static final int NOT_EXITS_MEMBER_ID = -9;
	    /**
	     * Same count as the OFFSET in removeExpiredEntries, which writes 1000 as a literal instead
	     * of reading this constant, so both must change together.
	     */
	    public static final int LIMIT_LOG_COUNT = 1000;
	}
	
	/**
	 * Orders group calls by mCallNumber as plain strings, so "10" sorts before "9"; the left-hand
	 * mCallNumber must be non-null or compareTo throws NullPointerException.
	 */
	private static Comparator<GroupCallInfo> mGroupCallComparable = new Comparator<GroupCallInfo>() {
        @Override
        public int compare(GroupCallInfo groupCall1, GroupCallInfo groupCall2) {
           return groupCall1.mCallNumber.compareTo(groupCall2.mCallNumber);
        }
    };

	
	/**
	 * Inherits the platform CallLog.Calls column constants, but every insert here goes to
	 * GBContactsProvider's recent-logs URI, not the platform call log.
	 */
	public static class Calls extends CallLog.Calls {
		public static final String CALL_MODE_TYPE = "clientcalltype";
		private static final String TAG = null;
		
		// Deletes the file at the given path on a background thread
		private static void deleteFileAsync(final String path) {
			// The caller returns at once and does not wait for the delete. A null path or a
			// missing file simply ends the thread, and the boolean that delete() returns is
			// discarded.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (path != null) {
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}).start();
		}
		
		/**
		 * Writes one call row. callerInfo and its mCountryNumber must be non-null, and from must
		 * begin with the country digits, because both are dereferenced and cut by mCountryNumber's
		 * length before any check. presentation may replace the session id with a marker; logType
		 * goes into log_type and recentType into recent_type.
		 */
		public static void insertCallLog(CallerInfo callerInfo, final Context context,
				String from, int presentation, int logType, long callTime,
				int duration, int recentType) {
			ContentResolver resolver = context.getContentResolver();
			int id = CallLogs.NOT_EXITS_MEMBER_ID;
			// The stored date is the current time moved back by the call length: with duration 90,
			// the row is dated 90,000 ms before now.
			long callTimeMillis = System.currentTimeMillis() - duration * 1000;
			String loginAccount = null;

			// When the country number carries a '+', the leading country digits of from are
			// replaced by the '+' form. With mCountryNumber "+82" and from "821012345678",
			// substring(2) keeps "1012345678", giving "+821012345678"; the index is length - 1
			// because the '+' adds one character.
			if(callerInfo.mCountryNumber.contains("+")){
			    from = callerInfo.mCountryNumber + from.substring(callerInfo.mCountryNumber.length()-1);
			}
			// Starts as the normalized number; the friend's stored number or a presentation marker
			// below may replace it.
			String sessionId = from;
			
			String[] projection = new String[] { "raw_contact_id", "name", "number" };
			// Locale setting 0 sorts by sort_order_kor, any other value by sort_order. Here the
			// order cannot change the result, because a row is used only when exactly one matches.
			String order = SettingUtil.getLocaleSet(context) == 0 ? "sort_order_kor, name" : "sort_order, name";
			
			String where = null;
			String[] selectionArg = null;
			// A non-empty callee account is matched exactly against account_id; otherwise the
			// lookup falls back to the number.
			if(callerInfo.mCalleeAccount != null && !callerInfo.mCalleeAccount.equals("")) 
			{
                where = "account_id = ?";
                selectionArg = new String[] { callerInfo.mCalleeAccount };
                
            } else 
            {
                where = "number = ? OR SUBSTR(number, 2) = ? AND nation_number = ?";
                // Both number arguments are from without its country prefix: with mCountryNumber
                // "+82" (length 3) and from "+821012345678", each is "1012345678".
                selectionArg = new String[] { from.substring(callerInfo.mCountryNumber.length()),from.substring(callerInfo.mCountryNumber.length()),callerInfo.mCountryNumber}; 
                
            }
			// Reads raw_contact_id, name and number; only columns 0 and 2 are used below.
			Cursor friendCursor = resolver.query(GBContactsProvider.CONTENT_URI_FRIENDS,
					projection, where, selectionArg, order);

			if (friendCursor != null) {
                // Only a single match is used. Zero or several matches keep NOT_EXITS_MEMBER_ID
                // and leave the normalized number as the session id. The friend's number replaces
                // the session id only when it is non-empty.
                if (friendCursor.getCount() == 1) {
                    friendCursor.moveToFirst();
                    id = friendCursor.getInt(0);
                    if (friendCursor.getString(2).length() != 0) {
                        sessionId = friendCursor.getString(2);
                    }
                    friendCursor.close();
                } else {
                    friendCursor.close();
                }
            }

			// The logged-in user is the user_id of the first user-info row; if the query returns
			// null or no rows, login_account is written as null.
			Cursor meCursor = resolver.query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, new String[]{"user_id"},null, null, null);
			if(meCursor != null) {
			    if(meCursor.moveToFirst() && meCursor.getCount() >0 ) {
			        loginAccount = meCursor.getString(0);
			    }
			    meCursor.close();
			}
			
			
	         // These checks run after the friend lookup, so a restricted, payphone or unknown
	         // presentation overrides any matched number with "-2", "-3" or "-1" and blanks the
	         // caller's name. An empty session id also gets "-1" under a normal presentation.
	         if(presentation == ClientConnectionBase.PRESENTATION_RESTRICTED)
	         {
	             sessionId = "-2";
	             if ( callerInfo != null ) {
	                 callerInfo.name = "";
	             }
	         } else if(presentation == ClientConnectionBase.PRESENTATION_PAYPHONE){
	             sessionId = "-3";
                 if ( callerInfo != null ) {
                     callerInfo.name = "";
                 }
	         } else if (TextUtils.isEmpty(sessionId) || presentation == ClientConnectionBase.PRESENTATION_UNKNOWN) {
	             sessionId = "-1";
                 if ( callerInfo != null ) {
                     callerInfo.name = "";
                 }
	         }
			
			
			ContentValues values = new ContentValues();
			values.put("session_id", sessionId);
			values.put("country_number", callerInfo.mCountryNumber);
			values.put("country_code", callerInfo.mCountryCode);
			values.put("raw_contact_id", id);
			// phone_number always holds the normalized from, even when session_id holds a marker.
			values.put("phone_number", from);
			values.put("date", callTimeMillis);
			values.put("recent_type", recentType);
			values.put("log_type", logType);
			// Seconds become hh:mm:ss text, e.g. 3725 is written as "01:02:05".
			values.put("duration", ClientCallLog.formatDuration(duration));
			// Only log type 3, the value of MISSED_TYPE, marks the row as new; every other type is
			// stored as already seen.
			values.put("is_new", logType == 3 ? 1 : 0);
		    values.put("login_account", loginAccount);
            values.put("callee_account", callerInfo.mCalleeAccount);
            
			resolver.insert(GBContactsProvider.CONTENT_URI_RECENT_LOGS, values);

			// Runs after each call insert, so the table holds at most 1000 rows once this returns;
			// the credit and talk-time inserts do not trim.
			removeExpiredEntries(context);
		}
		
		/**
		 * Deletes every row past the newest 1000 by date. In SQLite, LIMIT -1 means no limit, so
		 * OFFSET 1000 selects all older rows. With 1003 rows the 3 oldest go; with 1000 or fewer
		 * nothing is deleted and the logged count is 0.
		 */
		private static void removeExpiredEntries(Context context) {
			ContentResolver resolver = context.getContentResolver();
			int delete = resolver
					.delete(GBContactsProvider.CONTENT_URI_RECENT_LOGS,
							"_id IN (SELECT _id FROM recent_logs ORDER BY date DESC LIMIT -1 OFFSET 1000)",
							null);
			log(false, "removeExpiredEntries - " + " call log delete count = " + delete);
		}
		
		
		
		public static Uri insertCallRecord(CallerInfo callerInfo, final Context context,
                ArrayList list, int presentation, int logType, long callTime,
                int duration, int recentType) {
            return null;
        }
		
		
		/**
		 * Records a credit transfer as a recent-log row dated now. value is parsed as a float and
		 * stored in the duration column with exactly two decimals, e.g. "1234.5" becomes
		 * "1,234.50". Text that fails to parse prints a stack trace and stores "0.00". log_type is
		 * fixed at 1, the value of INCOMING_TYPE.
		 */
		public static void insertCreditTransferLog(Context context, String name, String countryNumber, String number,
                String sessionId, String value) {
           ContentResolver resolver = context.getContentResolver();
           int id = CallLogs.NOT_EXITS_MEMBER_ID;
           SimpleDateFormat sdf = new SimpleDateFormat("yyyy. MM. dd / HH:mm:ss");
           CountryDataManager mManager = new CountryDataManager(context);
           // Locale.ENGLISH gives comma grouping and a dot decimal separator whatever the device
           // locale is.
           NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);
           formatter.setMaximumFractionDigits(2);
           formatter.setMinimumFractionDigits(2);
           float uiSetCredit = 0.0f;
           try {
               uiSetCredit = Float.parseFloat(value);
           } catch (Exception e) {
               e.printStackTrace();
           }
           
           long callTimeMillis = System.currentTimeMillis();
           
           String[] projection = new String[] { "raw_contact_id", "name", "number" };
           String[] selectionArg = null;
           // Order must match the placeholders: sessionId for account_id, number twice, then
           // countryNumber.
           selectionArg = new String[] { sessionId, number, number, countryNumber}; 
           String loginAccount = null;
           String order = SettingUtil.getLocaleSet(context) == 0 ? "sort_order_kor, name" : "sort_order, name";
           
           String where = null;
           where = "account_id = ? AND number = ? OR SUBSTR(number, 2) = ? AND nation_number = ?";
                
           // With AND before OR, this matches (account_id = sessionId AND number = number) OR
           // (stored number without its first character = number AND nation_number =
           // countryNumber). Only a single matching row sets raw_contact_id.
           Cursor friendCursor = resolver.query(GBContactsProvider.CONTENT_URI_FRIENDS,
                 projection, where, selectionArg, order);
            

           if (friendCursor != null) {
               if (friendCursor.getCount() == 1) {
                    friendCursor.moveToFirst();
                    id = friendCursor.getInt(0);
                    friendCursor.close();
               } else {
                    friendCursor.close();
               }
           }
          
           Cursor meCursor = resolver.query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, new String[]{"user_id"},null, null, null);
           if(meCursor != null) {
               if(meCursor.moveToFirst() && meCursor.getCount() >0 ) {
                   loginAccount = meCursor.getString(0);
               }
               meCursor.close();
           }
           
           // country_code is derived from the nation number through CountryDataManager rather than
           // passed in by the caller.
           String countryCode = mManager.getCountryCodeByNationNumber(countryNumber);
        
           ContentValues values = new ContentValues();
           values.put("session_id", sessionId);
           values.put("country_number", countryNumber);
           values.put("country_code", countryCode);
           values.put("raw_contact_id", id);
           values.put("phone_number", number);
           values.put("date", callTimeMillis);
           // Stores the enum ordinal, so reordering CallInfo.CallType changes the meaning of rows
           // already in the table.
           values.put("recent_type", CallInfo.CallType.CREDIT_TRANSFER.ordinal());
           values.put("log_type", 1);
           // The duration column carries the formatted amount here, not a time.
           values.put("duration", formatter.format(uiSetCredit));
           values.put("is_new", 0);
           values.put("login_account", loginAccount);
           // sessionId fills both session_id and callee_account.
           values.put("callee_account", sessionId);
           resolver.insert(GBContactsProvider.CONTENT_URI_RECENT_LOGS, values);
       }
		
		
		/**
		 * Builds the same query and row as insertCreditTransferLog, but the caller picks log_type.
		 * A value that fails to parse is dropped without a trace, so the row stores "0.00".
		 */
		public static void insertCreditLogWithType(Context context, String countryNumber, String number,
		        String sessionId, String value, int logType) {
		    ContentResolver resolver = context.getContentResolver();
            int id = CallLogs.NOT_EXITS_MEMBER_ID;
            long callTimeMillis = System.currentTimeMillis();
            CountryDataManager mManager = new CountryDataManager(context);
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);
            formatter.setMaximumFractionDigits(2);
            formatter.setMinimumFractionDigits(2);
            float uiSetCredit = 0.0f;
            try {
                 uiSetCredit = Float.parseFloat(value);
            } catch (Exception e) {
            }
            
            String[] projection = new String[] { "raw_contact_id", "name", "number" };
            String[] selectionArg = null;
            selectionArg = new String[] { sessionId, number, number, countryNumber}; 
            String loginAccount = null;
            String order = SettingUtil.getLocaleSet(context) == 0 ? "sort_order_kor, name" : "sort_order, name";
            
            String where = null;
            where = "account_id = ? AND number = ? OR SUBSTR(number, 2) = ? AND nation_number = ?";
                
            Cursor friendCursor = resolver.query(GBContactsProvider.CONTENT_URI_FRIENDS,
                  projection, where, selectionArg, order);
             

            if (friendCursor != null) {
                if (friendCursor.getCount() == 1) {
                     friendCursor.moveToFirst();
                     id = friendCursor.getInt(0);
                     friendCursor.close();
                } else {
                     friendCursor.close();
                }
            }
           
            Cursor meCursor = resolver.query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, new String[]{"user_id"},null, null, null);
            if(meCursor != null) {
                if(meCursor.moveToFirst() && meCursor.getCount() >0 ) {
                    loginAccount = meCursor.getString(0);
                }
                meCursor.close();
            }
            
            String countryCode = mManager.getCountryCodeByNationNumber(countryNumber);
         
            ContentValues values = new ContentValues();
            values.put("session_id", sessionId);
            values.put("country_number", countryNumber);
            values.put("country_code", countryCode);
            values.put("raw_contact_id", id);
            values.put("phone_number", number);
            values.put("date", callTimeMillis);
            values.put("recent_type", CallInfo.CallType.CREDIT_TRANSFER.ordinal());
            values.put("log_type", logType);
            values.put("duration", formatter.format(uiSetCredit));
            values.put("is_new", 0);
            values.put("login_account", loginAccount);
            values.put("callee_account", sessionId);
            resolver.insert(GBContactsProvider.CONTENT_URI_RECENT_LOGS, values);
		}
		
		/**
		 * Records a received talk-time transfer. Country number "1" keeps two decimals with a "USD
		 * " prefix. The other listed countries get their currency prefix and no decimals, and any
		 * other country gets the bare amount with no decimals; e.g. "63" with value "1500" stores
		 * "Php 1,500".
		 */
		public static void insertTalkTimeLog(Context context, String name, String countryNumber, String number,
                String value) {
           ContentResolver resolver = context.getContentResolver();
           int id = CallLogs.NOT_EXITS_MEMBER_ID;
           CountryDataManager mManager = new CountryDataManager(context);
           NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);
           
           SimpleDateFormat sdf = new SimpleDateFormat("yyyy. MM. dd / HH:mm:ss");
           
           // With zero fraction digits NumberFormat rounds half-even, so "12.5" is stored as "12"
           // outside country "1".
           if ( countryNumber.equals("1") == true ) {
               formatter.setMaximumFractionDigits(2);
               formatter.setMinimumFractionDigits(2);
           } else {
               formatter.setMaximumFractionDigits(0);
               formatter.setMinimumFractionDigits(0);
           }
           
           // Stays empty unless a matching friend has an account_id. It is written to
           // callee_account, while session_id always gets the number.
           String sessionId = "";
           float uiSetTalkTime = 0.0f;
           // A parse failure leaves 0, so the amount text formats as zero with the country's
           // prefix.
           try {
               uiSetTalkTime =  Float.parseFloat(value);
           } catch (Exception e ) {
           }
           
           try
           {
               uiSetTalkTime = Float.parseFloat(value);
           }catch(Exception e)
           {
               e.printStackTrace();
           }
           long llong = System.currentTimeMillis();
           
           String[] projection = new String[] { "raw_contact_id", "name", "number", "account_id" };
           String loginAccount = null;
           String order = SettingUtil.getLocaleSet(context) == 0 ? "sort_order_kor, name" : "sort_order, name";
           
           String where = null;
           String[] selectionArg = null;
           where = "number = ? AND nation_number = ?";
           selectionArg = new String[] { number, countryNumber, }; 
                
           // Exact match on number and nation_number. Unlike the call and credit inserts, the
           // first row is taken even when several match, so the locale-based sort order decides
           // which friend is used.
           Cursor friendCursor = resolver.query(GBContactsProvider.CONTENT_URI_FRIENDS,
                 projection, where, selectionArg, order);
            

           if (friendCursor != null) {
               if (friendCursor.moveToFirst()) {
                    id = friendCursor.getInt(0);
                    // Column 3 is account_id, which must be non-null for a matched row because
                    // length() is called on it.
                    if(friendCursor.getString(3).length() != 0 ) {
                        sessionId = friendCursor.getString(3);
                    }
               }
               friendCursor.close();
           }
          
           Cursor meCursor = resolver.query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, new String[]{"user_id"},null, null, null);
           if(meCursor != null) {
               if(meCursor.moveToFirst() && meCursor.getCount() >0 ) {
                   loginAccount = meCursor.getString(0);
               }
               meCursor.close();
           }
           
           String countryCode = mManager.getCountryCodeByNationNumber(countryNumber);
           
           String formatTalkTime = "";
           
           // Country numbers are compared as exact strings, so "+63" or "063" falls through to the
           // bare-amount branch.
           if ( countryNumber.equals("63") == true ) {
               // Philippines
               formatTalkTime = "Php "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("62") == true ) {
               // Indonesia
               formatTalkTime = "Rp "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("84") == true ) {
               // Vietnam
               formatTalkTime = "\u20AB "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("94") == true ) {
               // Sri Lanka
               formatTalkTime = "\u20A8 "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("880") == true ) {
               // Bangladesh
               formatTalkTime = "\u09F3 "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("92") == true ) {
               // Pakistan
               formatTalkTime = "\u20A8 "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("977") == true ) {
               // Nepal
               formatTalkTime = "\u20A8 "+ formatter.format(uiSetTalkTime);
           
           } else if ( countryNumber.equals("86") == true ) {
               // China
               formatTalkTime = "\u5143 "+ formatter.format(uiSetTalkTime);
               
           } else if ( countryNumber.equals("66") == true ) {
               // Thailand
               formatTalkTime = "\u0E3F "+ formatter.format(uiSetTalkTime);                

           } else if ( countryNumber.equals("1") == true ) {
               // North America (USD)
               formatTalkTime = "USD "+ formatter.format(uiSetTalkTime);                
           } else {
               // Bare amount with no decimals, e.g. "1500" becomes "1,500".
               formatTalkTime = formatter.format(uiSetTalkTime);
           }
           
           
           ContentValues values = new ContentValues();
           values.put("session_id", number);
           values.put("country_number", countryNumber);
           values.put("country_code", countryCode);
           values.put("raw_contact_id", id);
           values.put("phone_number", number);
           values.put("date", llong);
           values.put("recent_type", CallInfo.CallType.TALK_TIME_TRANSFER.ordinal());
           // Value of INCOMING_TYPE; the outgoing variants write 2 instead.
           values.put("log_type", 1);
           values.put("duration", formatTalkTime);
           values.put("is_new", 0);
           values.put("login_account", loginAccount);
           values.put("callee_account", sessionId);
           resolver.insert(GBContactsProvider.CONTENT_URI_RECENT_LOGS, values);
           
       }
		
		/**
		 * Outgoing counterpart of insertTalkTimeLog, with the same friend lookup, first-row rule
		 * and per-country formatting, but log_type is 2, the value of OUTGOING_TYPE.
		 */
		public static void insertTalkTimeOutgoingLog(Context context, String countryNumber, String number,
                String value) {
           ContentResolver resolver = context.getContentResolver();
           int id = CallLogs.NOT_EXITS_MEMBER_ID;
           long callTimeMillis = System.currentTimeMillis();
           CountryDataManager mManager = new CountryDataManager(context);
           NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);

           if ( countryNumber.equals("1") == true ) {
               formatter.setMaximumFractionDigits(2);
               formatter.setMinimumFractionDigits(2);
           } else {
               formatter.setMaximumFractionDigits(0);
               formatter.setMinimumFractionDigits(0);
           }
           
           
           String sessionId = "";
           float uiSetTalkTime = 0.0f;
           try {
                uiSetTalkTime = Float.parseFloat(value);
           } catch(Exception e) {
               
           }
           
           String[] projection = new String[] { "raw_contact_id", "name", "number", "account_id" };
           String loginAccount = null;
           String order = SettingUtil.getLocaleSet(context) == 0 ? "sort_order_kor, name" : "sort_order, name";
           
           String where = null;
           String[] selectionArg = null;
           where = "number = ? AND nation_number = ?";
           selectionArg = new String[] { number, countryNumber, }; 
                
           Cursor friendCursor = resolver.query(GBContactsProvider.CONTENT_URI_FRIENDS,
                 projection, where, selectionArg, order);
            

           if (friendCursor != null) {
               // First row wins, as in insertTalkTimeLog, and its account_id must be non-null.
               if (friendCursor.moveToFirst()) {
                    id = friendCursor.getInt(0);
                    if(friendCursor.getString(3).length() != 0 ) {
                        sessionId = friendCursor.getString(3);
                    }
               }
               friendCursor.close();
           }
          
           Cursor meCursor = resolver.query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, new String[]{"user_id"},null, null, null);
           if(meCursor != null) {
               if(meCursor.moveToFirst() && meCursor.getCount() >0 ) {
                   loginAccount = meCursor.getString(0);
               }
               meCursor.close();
           }
           
           String countryCode = mManager.getCountryCodeByNationNumber(countryNumber);
           
           String formatTalkTime ="";
           
           if ( countryNumber.equals("63") == true ) {
               // Philippines
               formatTalkTime = "Php "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("62") == true ) {
               // Indonesia
               formatTalkTime = "Rp "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("84") == true ) {
               // Vietnam
               formatTalkTime = "\u20AB "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("94") == true ) {
               // Sri Lanka
               formatTalkTime = "\u20A8 "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("880") == true ) {
               // Bangladesh
               formatTalkTime = "\u09F3 "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("92") == true ) {
               // Pakistan
               formatTalkTime = "\u20A8 "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("977") == true ) {
               // Nepal
               formatTalkTime = "\u20A8 "+ formatter.format(uiSetTalkTime);
           
           } else if ( countryNumber.equals("86") == true ) {
               // China
               formatTalkTime = "\u5143 "+ formatter.format(uiSetTalkTime);
               
           } else if ( countryNumber.equals("66") == true ) {
               // Thailand
               formatTalkTime = "\u0E3F "+ formatter.format(uiSetTalkTime);                

           } else if ( countryNumber.equals("1") == true ) {
               // North America (USD)
               formatTalkTime = "USD "+ formatter.format(uiSetTalkTime);                
           } else {
               // Unlisted countries store the amount alone, rounded half-even to a whole number.
               formatTalkTime = formatter.format(uiSetTalkTime);
           }

           
           ContentValues values = new ContentValues();
           values.put("session_id", number);
           values.put("country_number", countryNumber);
           values.put("country_code", countryCode);
           values.put("raw_contact_id", id);
           values.put("phone_number", number);
           values.put("date", callTimeMillis);
           values.put("recent_type", CallInfo.CallType.TALK_TIME_TRANSFER.ordinal());
           // Value of OUTGOING_TYPE.
           values.put("log_type", 2);
           values.put("duration", formatTalkTime);
           values.put("is_new", 0);
           values.put("login_account", loginAccount);
           values.put("callee_account", sessionId);
           resolver.insert(GBContactsProvider.CONTENT_URI_RECENT_LOGS, values);
        }
		
		/**
		 * Overload with a name parameter; it writes the same row as the four-argument version,
		 * with log_type 2 and the same per-country amount text.
		 */
		public static void insertTalkTimeOutgoingLog(Context context, String name, String countryNumber, String number,
                String value) {
           ContentResolver resolver = context.getContentResolver();
           int id = CallLogs.NOT_EXITS_MEMBER_ID;
           CountryDataManager mManager = new CountryDataManager(context);
           NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);
           
           SimpleDateFormat sdf = new SimpleDateFormat("yyyy. MM. dd / HH:mm:ss");
           if ( countryNumber.equals("1") == true ) {
               formatter.setMaximumFractionDigits(2);
               formatter.setMinimumFractionDigits(2);
           } else {
               formatter.setMaximumFractionDigits(0);
               formatter.setMinimumFractionDigits(0);
           }
           
           String sessionId = "";
           float uiSetTalkTime = 0.0f;
           try {
               uiSetTalkTime = Float.parseFloat(value);
        } catch(Exception e) {
            
        }
           
           try
           {
               uiSetTalkTime = Float.parseFloat(value);
           }catch(Exception e)
           {
               e.printStackTrace();
           }
           long llong = System.currentTimeMillis();
           
           String[] projection = new String[] { "raw_contact_id", "name", "number", "account_id" };
           String loginAccount = null;
           String order = SettingUtil.getLocaleSet(context) == 0 ? "sort_order_kor, name" : "sort_order, name";
           
           String where = null;
           String[] selectionArg = null;
           where = "number = ? AND nation_number = ?";
           selectionArg = new String[] { number, countryNumber, }; 
                
           Cursor friendCursor = resolver.query(GBContactsProvider.CONTENT_URI_FRIENDS,
                 projection, where, selectionArg, order);
            

           if (friendCursor != null) {
               // First row wins here too; its account_id becomes callee_account when non-empty.
               if (friendCursor.moveToFirst()) {
                    id = friendCursor.getInt(0);
                    if(friendCursor.getString(3).length() != 0 ) {
                        sessionId = friendCursor.getString(3);
                    }
               }
               friendCursor.close();
           }
          
           Cursor meCursor = resolver.query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, new String[]{"user_id"},null, null, null);
           if(meCursor != null) {
               if(meCursor.moveToFirst() && meCursor.getCount() >0 ) {
                   loginAccount = meCursor.getString(0);
               }
               meCursor.close();
           }
           
           String countryCode = mManager.getCountryCodeByNationNumber(countryNumber);
           
           String formatTalkTime="";

           if ( countryNumber.equals("63") == true ) {
               // Philippines
               formatTalkTime = "Php "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("62") == true ) {
               // Indonesia
               formatTalkTime = "Rp "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("84") == true ) {
               // Vietnam
               formatTalkTime = "\u20AB "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("94") == true ) {
               // Sri Lanka
               formatTalkTime = "\u20A8 "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("880") == true ) {
               // Bangladesh
               formatTalkTime = "\u09F3 "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("92") == true ) {
               // Pakistan
               formatTalkTime = "\u20A8 "+ formatter.format(uiSetTalkTime);
           } else if ( countryNumber.equals("977") == true ) {
               // Nepal
               formatTalkTime = "\u20A8 "+ formatter.format(uiSetTalkTime);
           
           } else if ( countryNumber.equals("86") == true ) {
               // China
               formatTalkTime = "\u5143 "+ formatter.format(uiSetTalkTime);
               
           } else if ( countryNumber.equals("66") == true ) {
               // Thailand
               formatTalkTime = "\u0E3F "+ formatter.format(uiSetTalkTime);                

           } else if ( countryNumber.equals("1") == true ) {
               // North America (USD)
               formatTalkTime = "USD "+ formatter.format(uiSetTalkTime);                
           } else {
               formatTalkTime = formatter.format(uiSetTalkTime);
           }
           
           ContentValues values = new ContentValues();
           values.put("session_id", number);
           values.put("country_number", countryNumber);
           values.put("country_code", countryCode);
           values.put("raw_contact_id", id);
           values.put("phone_number", number);
           values.put("date", llong);
           values.put("recent_type", CallInfo.CallType.TALK_TIME_TRANSFER.ordinal());
           values.put("log_type", 2);
           values.put("duration", formatTalkTime);
           values.put("is_new", 0);
           values.put("login_account", loginAccount);
           values.put("callee_account", sessionId);
           resolver.insert(GBContactsProvider.CONTENT_URI_RECENT_LOGS, values);
           
       }
	}
	
    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits. Hours are not
     * wrapped, so 360000 gives "100:00:00" and 59 gives "00:00:59".
     */
    public static String formatDuration(int duration) {
        int nHour = (duration)/3600;
        int nMin = (duration%3600)/60;
        int nSec = (duration%60);
        return String.format("%02d:%02d:%02d", nHour, nMin, nSec);
    }
    
}
