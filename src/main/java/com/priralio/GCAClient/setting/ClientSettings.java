/*
 * Reads and writes the app's settings through a content provider, using three table URIs from
 * ClientSettingProvider: a general settings row, a configuration row and a profile row. Every
 * getter queries one URI with the selection in mWhere and a null projection, walks the returned
 * rows and keeps one column, picked by index, from the last row. Because of that, the column order
 * of each provider table must match the indices hard-coded here, and an empty result leaves the
 * getter's starting default. Every setter fills ContentValues by column name and calls update with
 * the same selection, so it can only change a row that already exists. Flags are stored as the
 * integers 0 and 1 and read back as true only for exactly 1.
 */
package com.priralio.GCAClient.setting;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;

public class ClientSettings {
	
	
	/**
	 * Selection passed to every query and update with no selection arguments, so all access
	 * targets rows whose seq column equals 1. The setters rely on that row already existing,
	 * because update never inserts one.
	 */
	final String mWhere = "seq=1";
	
	/**
	 * Directory prefix for files written by SaveDataToFile. It ends in a slash so that plain
	 * string concatenation with a file name, as SaveDataToFile and saveBitmap do, yields a path
	 * inside this directory.
	 */
	private final String path = "/sdcard/client/";
	
	/**
	 * Pairs of integer codes where 0 means off and 1 means on, the same 0/1 form in which the flag
	 * setters below store booleans.
	 */
	public static final int AUTO_OPEN_OFF = 0;
    public static final int AUTO_OPEN_ON = 1;
    
    public static final int RSSI_SOUND_OFF = 0;
    public static final int RSSI_SOUND_ON = 1;
    
    
    public static final int REGISTE_OFF = 0;
    public static final int REGISTE_ON = 1;
    
    // VoIP 연동.
    public static final int VOIP_OFF = 0;
    public static final int VOIP_ON = 1;
    
    /**
     * Two integer codes, 0 and 1, for choosing between the DTMF_INBAND and DTMF_SIG modes.
     */
    public static final int DTMF_INBAND = 0;
    public static final int DTMF_SIG = 1;
    
    // VoIP 연동.
    public static final int CALL_METHOD_VOIP = 0;
    /**
     * Unlike the on/off pairs, this set has three values, 0 to 2. It cannot go through a boolean
     * setter, since those only ever write 0 or 1.
     */
    public static final int CALL_METHOD_3G = 1;
    public static final int CALL_METHOD_SELECT = 2;
    
    /**
     * Context used to reach the ContentResolver in every method and, in setSettingInit, the
     * RingtoneManager.
     */
    Context mContext;

    /**
     * Only stores the context; no query or update runs until a getter or setter is called.
     */
    public ClientSettings ( Context aContext) {
    	mContext = aContext;
    }
    
    /**
     * Zeroes both call time counters in the general row in a single update and leaves
     * call_time_month as it was, so the counters and the month marker are written separately.
     */
    public void DeleteCallTime() {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
    
		cv.put("send_call_time", 0);
		cv.put("receive_call_time", 0);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
    }
    
    /**
     * Returns the integer at general column index 5, which must be the position of call_time_month
     * for this to return what SetCallTimeMonth wrote. It gives 0 when no row matches, which looks
     * the same as a stored January.
     */
    int GetCallTimeMonth() {
    	int aValues=0;
    	ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		// The do-while visits every row and overwrites aValues each time, so if several rows had
		// seq=1 the last one would win. An empty cursor skips the loop and keeps the default.
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getInt(5);
			} while (cur.moveToNext());
		}
		cur.close();
		
		return aValues;
    }
    
    /**
     * Reads the string at configuration column 2, the counterpart of SetOutboundProxy; null when
     * no configuration row matches.
     */
    String GetOutboundProxy() {
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(2);
			} while (cur.moveToNext());
		}
		cur.close();
		
		return aValues;
    }
    
    /**
     * Reads configuration column 4, where SePrivateUri's private_uri value must sit in the table's
     * column order. It starts at null, so a missing row returns null rather than an empty string.
     */
    String GetPrivateUri() {
		String aValues=null;
    	ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(4);
			} while (cur.moveToNext());
		}
		cur.close();
		
		return aValues;
    }
    
    /**
     * Same pattern at configuration column 3, paired with SetPublicUri.
     */
    String GetPublicUri() {
		String aValues=null;
    	ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(3);
			} while (cur.moveToNext());
		}
		cur.close();
		
		return aValues;
    }
    
    /**
     * Reads integer configuration column 6, paired with SetRSSI_1; 0 if nothing matches.
     */
    int GetRSSI_1() {
    	int aValues=0;
    	ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getInt(6);
			} while (cur.moveToNext());
		}
		cur.close();
		
		return aValues;
    }
    
    /**
     * Reads integer configuration column 7, paired with SetRSSI_2; 0 if nothing matches.
     */
    int GetRSSI_2() {
    	int aValues=0;
    	ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getInt(7);
			} while (cur.moveToNext());
		}
		cur.close();
		
		return aValues;
    }
    
    /**
     * Reads column 8, paired with SetRSSI_Sound. The int is returned as is rather than turned into
     * a boolean, so values other than RSSI_SOUND_OFF and RSSI_SOUND_ON pass through unchanged.
     */
    int GetRSSI_Sound() {
    	int aValues=0;
    	ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues= cur.getInt(8);
			} while (cur.moveToNext());
		}
		cur.close();
		
		return aValues;
    }
    
    /**
     * Reads general column 4 as a long, matching the long that SetReceiveCallTime stores. It
     * returns 0 both when no row matches and after DeleteCallTime.
     */
    long GetReceiveCallTime() {
    	long aValues=0;
    	ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getLong(4);
			} while (cur.moveToNext());
		}
		cur.close();
		
		return aValues;
    }
	
	/**
	 * Reads general column 1, paired with SetRingtonePath; setSettingInit seeds it with a fixed
	 * system settings URI string.
	 */
	String GetRingtonePath() {
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(1);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Reads general column 2, paired with SetRingtoneTitle; after setSettingInit it holds a fixed
	 * title literal rather than a looked-up ringtone title.
	 */
	String GetRingtoneTitle() {
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(2);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Reads configuration column 5, which SetSIPPasswd writes under the name password. The general
	 * row has its own password column, read by getPassword at index 25, and the two are separate
	 * values.
	 */
	String GetSIPPasswd(){
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(5);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Reads general column 3 as a long, paired with SetSendCallTime and zeroed by DeleteCallTime.
	 */
	long GetSendCallTime( ) {
		long aValues=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getLong(3);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Reads configuration column 1 as an integer and converts it so that only a stored 1 gives
	 * true. A 0, a missing row, or any other number such as 2 gives false.
	 */
	boolean GetUseTestRegiInfo(){
		int aValues = 0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getInt(1);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		if( aValues == 1 )
			aRet=true;
		return aRet;
	}
	
	/**
	 * Writes raw bytes to path plus aFileName and reports success as a boolean instead of
	 * throwing. Any byte array is written unchanged, whatever the parameter name suggests.
	 */
	boolean SaveDataToFile(byte[] aBitmap, String aFileName) {
    	boolean aRet = false;
    	try{
    		// mkdir creates only the last directory level and its result is ignored, so an
    		// existing directory is fine. A missing parent, or a subdirectory inside aFileName,
    		// makes the stream constructor throw; that lands in the catch and returns false.
    		File aFile = new File(path);
    		aFile.mkdir(); 
    		
    		aFile = new File(path+aFileName);
    		// FileOutputStream opened this way replaces any existing file of the same name rather
    		// than appending to it.
    		FileOutputStream fileout = new FileOutputStream(aFile);
    		
    		try {
    			fileout.write(aBitmap);
    			fileout.flush();
    		} finally {
    			fileout.close();
    		}

    		// Reached only after write, flush and close all returned without an exception.
    		aRet = true;
    		
    	} catch (Exception e1) {
    		// Any Exception, including one from close, becomes false. The cause is dropped, so the
    		// caller cannot tell a missing directory from a failed write.
    		aRet = false;
    	}
    	
    	return aRet;
    }
	
	/**
	 * Writes private_uri in the configuration row, which GetPrivateUri reads back.
	 */
	public void SePrivateUri( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("private_uri", aValue);
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
    }
	
	/**
	 * Stores the current month from a default Calendar, which numbers months from 0: a call in
	 * March stores 2 and one in December stores 11. GetCallTimeMonth returns that zero-based
	 * number unchanged.
	 */
	public void SetCallTimeMonth(  ) {
		Calendar calendar = Calendar.getInstance();
	    int aMonth = calendar.get(Calendar.MONTH);
		
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("call_time_month", aMonth);
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
	/**
	 * Writes outbound_proxy in the configuration row, the counterpart of GetOutboundProxy.
	 */
	public void SetOutboundProxy( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("outbound_proxy", aValue);
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
    }
	
	/**
	 * Stores the flag as 1 or 0 in ps_document_inite; no method in this class reads that column
	 * back.
	 */
	public void SetPsDocumentInit( boolean aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		int aNum = 0;
		if( aValue )
			aNum = 1;
		
		cv.put("ps_document_inite", aNum);
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
    }
	
	/**
	 * Writes public_uri in the configuration row, which GetPublicUri reads back.
	 */
	public void SetPublicUri( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("public_uri", aValue);
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
    }
	
	/**
	 * Stores the int unchanged in rssi_sound, so any value is kept, not just the two RSSI_SOUND
	 * codes.
	 */
	public void SetRSSI_Sound( int aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("rssi_sound", aValue);
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
    }
	
	/**
	 * Writes rssi_1 in the configuration row, which GetRSSI_1 reads back.
	 */
	public void SetRSSI_1( int aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("rssi_1", aValue);
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
    }
	
	/**
	 * Writes rssi_2 in the configuration row, which GetRSSI_2 reads back.
	 */
	public void SetRSSI_2( int aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("rssi_2", aValue);
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
    }
	
	/**
	 * Overwrites receive_call_time with aCount rather than adding to it. To accumulate, read
	 * GetReceiveCallTime, add, then write the sum.
	 */
	public void SetReceiveCallTime(long aCount) {
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("receive_call_time", aCount);
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
	
	/**
	 * Writes ringtone_path in the general row, read back by GetRingtonePath.
	 */
	public void SetRingtonePath( String aValue ) {
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("ringtone_path", aValue);
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
	
	/**
	 * Writes ringtone_title in the general row, read back by GetRingtoneTitle.
	 */
	public void SetRingtoneTitle( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("ringtone_title", aValue);
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
	
	/**
	 * Writes the configuration row's password column, not the general row's password that
	 * setPassword writes.
	 */
	public void SetSIPPasswd( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("password", aValue);
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
    
    /**
     * Like SetReceiveCallTime, this replaces send_call_time with the given total instead of adding
     * to it.
     */
    public void SetSendCallTime(long aCount) {
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("send_call_time", aCount);
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Stores true as 1 and false as 0 in use_test_regiinfo, which GetUseTestRegiInfo turns back
     * into a boolean.
     */
    public void SetUseTestRegiInfo( boolean aRegi ){
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		int aNum = 0;
		if( aRegi )
			aNum = 1;
		
		cv.put("use_test_regiinfo", aNum);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
    }
    
    /**
     * Encodes a bitmap as PNG, saves it under path with SaveDataToFile and, only when the save
     * returns true, records the full file path through setVideoSettings. A null bitmap does
     * nothing at all.
     */
    private void saveBitmap(Bitmap aImageBitmap, String aPsPath) {
    	if(aImageBitmap != null)
    	{
    		int aWidth = aImageBitmap.getWidth();
    	    int aHeight = aImageBitmap.getHeight();
    	    // The initial capacity assumes 4 bytes per pixel; for example, 320 by 240 gives 307200
    	    // bytes. It is only a starting size, because the stream grows as compress writes.
    	    ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream(aWidth*aHeight*4);
    	    try
    	    {
    	    	// PNG is lossless, so the quality argument of 100 does not change the output.
    	    	aImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);
    	  	
    	    	if(byteArrayOS != null)
    	    	{
	    	    	boolean aSave = false;
	    	    	aSave = SaveDataToFile(byteArrayOS.toByteArray(), aPsPath);
    	    		
					if( aSave == true )
					{
						// Builds the same full path that SaveDataToFile wrote to; for example,
						// aPsPath "me.png" gives "/sdcard/client/me.png", which becomes the
						// video_settings value.
						String aImagePsPath = path;
						aImagePsPath += aPsPath;
						setVideoSettings(aImagePsPath);
					}
				}
    	    } finally
    	    {
    	        try {
    	            // Closing a ByteArrayOutputStream does not discard its data. Any exception
    	            // here is swallowed so that it cannot replace one already thrown from the try
    	            // block.
    	            byteArrayOS.close();
    	        } catch (Exception e)
    	        {
    	            /* ignore */
    	        }
    	    }
    	}
	}
    
    /**
     * Reads general column 8 as a string, the position of video_settings, which setVideoSettings
     * and saveBitmap write; null if no row matches.
     */
    String getVideoSettings() {
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(8);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		try{
			 File aFile = new File(path+"default.jpg");
			 
			 if( aValues != null )
			 {
				 aFile.exists();
			 }
		}catch (Exception e) {
        }
		
		return aValues;
	}
    
    /**
     * Writes video_settings in the general row; saveBitmap passes a full file path here after a
     * successful save.
     */
    public void setVideoSettings( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("video_settings", aValue);
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Writes the integer video_settings_default in the general row; no getter in this class reads
     * it.
     */
    public void setAlternativePictureDefault( int aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("video_settings_default", aValue);
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Reads general column 6 as a flag, true only for 1. setSettingInit seeds auto_run with 1, so
     * after a reset this returns true.
     */
    boolean getAutoRun() {
		int aValue=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValue = cur.getInt(6);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValue == 1)
			aRet = true;
		
		return aRet;
	}
    
    /**
     * Stores 1 for true and 0 for false in auto_run, read back by getAutoRun.
     */
    public void setAutoRun( boolean aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		int aInt = 0;
		if( aValue == true )
			aInt= 1;
		
		cv.put("auto_run", aInt);
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Writes all three cert columns in one update so they change together. aComplete is stored as
     * given, unlike setCertSucessValues, which maps its input to 0 or 1.
     */
    public void setSmsCert( String aPhone, String aSms, int aComplete  ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("cert_phone_num", aPhone);
		cv.put("cert_sms_num", aSms);
		cv.put("cert_complete", aComplete);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Copies cert values from a string map. cert_complete becomes 1 only for the exact string "1",
     * so "true" or " 1" store 0. A missing cert_complete key makes get return null, and equals
     * then throws NullPointerException before any update. Missing phone or sms keys instead pass
     * null into the values.
     */
    public void setCertSucessValues(HashMap<String, String> aValues)
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("cert_phone_num", aValues.get("cert_phone_num"));
		cv.put("cert_sms_num", aValues.get("cert_sms_num"));
		int aCertInt = 0;
		if( aValues.get("cert_complete").equals("1"))
			aCertInt = 1;
		
		
		cv.put("cert_complete", aCertInt);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Writes login_id and login_password together from the map; a missing key puts null into that
     * column's value.
     */
    public void setLoginSipValues(HashMap<String, String> aValues)
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("login_id", aValues.get("login_id"));
		cv.put("login_password", aValues.get("login_password"));
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Writes the profile row on CONTENT_PROFILE_URI, not the general row. Both id_search keys must
     * be present, or equals on a null value throws before the update runs; only an exact "1"
     * stores 1. The other fields pass through unchanged, as null if absent.
     */
    public void setProfileCreateValues(HashMap<String, String> aValues)
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();

		cv.put("nick_name", aValues.get("nick_name"));
		cv.put("birth_day", aValues.get("birth_day"));
		
		int aIdInt = 0;
		if( aValues.get("id_search_allow").equals("1"))
			aIdInt = 1;
		
		cv.put("id_search_allow", aIdInt);
		
		int aConsent = 0;
		if( aValues.get("id_search_consent").equals("1"))
			aConsent = 1;
		
		cv.put("id_search_consent", aConsent);
		
		cv.put("image_ps_path", aValues.get("image_ps_path"));
		cv.put("image_ps_etag", aValues.get("image_ps_etag"));
		cv.put("thumbnail_image_ps_path", aValues.get("thumbnail_image_ps_path"));
		cv.put("thumbnail_image_ps_etag", aValues.get("thumbnail_image_ps_etag"));
		
		cr.update(ClientSettingProvider.CONTENT_PROFILE_URI, cv, mWhere, null);
	}
    
    /**
     * Unlike setProfileCreateValues, this leaves id_search_consent alone and also writes
     * today_state, etc_phone, email and homepage. id_search_allow must be present for the same
     * reason as there.
     */
    public void setProfileEditValues(HashMap<String, String> aValues)
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("nick_name", aValues.get("nick_name"));
		
		int aIdInt = 0;
		if( aValues.get("id_search_allow").equals("1"))
			aIdInt = 1;
		
		cv.put("id_search_allow", aIdInt);
		
		cv.put("today_state", aValues.get("today_state"));
		cv.put("etc_phone", aValues.get("etc_phone"));
		cv.put("email", aValues.get("email"));
		cv.put("homepage", aValues.get("homepage"));
		cv.put("birth_day", aValues.get("birth_day"));
		
		cv.put("image_ps_path", aValues.get("image_ps_path"));
		cv.put("image_ps_etag", aValues.get("image_ps_etag"));
		cv.put("thumbnail_image_ps_path", aValues.get("thumbnail_image_ps_path"));
		cv.put("thumbnail_image_ps_etag", aValues.get("thumbnail_image_ps_etag"));
		
		cr.update(ClientSettingProvider.CONTENT_PROFILE_URI, cv, mWhere, null);
	}
    
    /**
     * Resets the general row to defaults in a single update. The device's default notification
     * sound seeds the message ringtone fields; when that URI is null, the title falls back to a
     * fixed literal and the path to an empty string.
     */
    public void setSettingInit()
    {
    	ContentResolver cr = mContext.getContentResolver();
    	Uri notificationUri = RingtoneManager.getActualDefaultRingtoneUri(
    			mContext, RingtoneManager.TYPE_NOTIFICATION);
    	
    	String aTitle = "무음";
    	String aPath = "";
		if (notificationUri != null)
		{
			// Reached only with a non-null URI. The title comes from the ringtone itself, so it
			// matches the device's current default notification sound.
			Ringtone ringtone = RingtoneManager.getRingtone(
					mContext, notificationUri);
			aTitle = ringtone.getTitle(mContext);
			
			aPath = notificationUri.toString();
		}
    	
		ContentValues cv = new ContentValues();
		// The call ringtone, unlike the message ringtone, is reset to a fixed system settings URI
		// and a fixed title instead of the looked-up values.
		cv.put("ringtone_path", "content://settings/system/ringtone");
		cv.put("ringtone_title", "기본음");
		cv.put("send_call_time", 0);
		cv.put("receive_call_time", 0);
		// A call_time_month of 0 is the same value SetCallTimeMonth writes in January.
		cv.put("call_time_month", 0);
		// auto_run and, below, message_preview start at 1; every other flag and counter starts at
		// 0 and every text field at an empty string.
		cv.put("auto_run", 1);
		
		cv.put("login_id", "");
		cv.put("login_password", "");
		cv.put("cert_phone_num", "");
		cv.put("cert_sms_num", "");
		cv.put("cert_complete", 0);
		cv.put("sip_id", "");
    	
		cv.put("sip_password", "");
		cv.put("sip_telno", "");
		cv.put("sip_proxy_ip", "");

		cv.put("include_picture_info_update", 0);
		cv.put("auto_friend_recom", 0);
		cv.put("chatting_background", 0);
		cv.put("call_dial_skin", 0);
		cv.put("message_ringtone_path", aPath);
		cv.put("message_ringtone_title", aTitle);
		
		cv.put("password", "");
		cv.put("password_rock", 0);
		cv.put("vibration", 0);
		cv.put("message_preview", 1);
		cv.put("call_forward_number", "");
		
		cv.put("ubox_imory_id", "");
		cv.put("is_profile_created", 0);
		
		cv.put("no_provision_mode", 0);
		
		cv.put("first_fulloptionsed", 0);
		
		// Only the general row changes; the configuration and profile rows keep their values, and
		// setProfileInit resets the profile separately.
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Clears the profile row's text fields to empty strings but sets both id_search flags to 1, so
     * both read as set after a reset.
     */
    public void setProfileInit()
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("nick_name", "");
		cv.put("birth_day", "");
		
		cv.put("id_search_allow", 1);
		cv.put("id_search_consent", 1);
		
		cv.put("today_state", "");
		cv.put("etc_phone", "");
		cv.put("email", "");
		cv.put("homepage", "");
		
		cv.put("image_ps_path", "");
		cv.put("image_ps_etag", "");
		cv.put("thumbnail_image_ps_path", "");
		cv.put("thumbnail_image_ps_etag", "");
		
		cr.update(ClientSettingProvider.CONTENT_PROFILE_URI, cv, mWhere, null);
	}
    
    /**
     * Updates login_password alone and leaves login_id as setLoginSipValues last wrote it.
     */
    public void setLoginPassword( String aValue )
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("login_password", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Writes call_forward_number in the general row; setSettingInit resets it to an empty string.
     */
    public void setCallForwardNumber(String aValue)
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("call_forward_number", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Writes ubox_imory_id in the general row; setSettingInit resets it to an empty string.
     */
    public void setUboxImoryId(String aValue)
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("ubox_imory_id", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Reads general column 31 as a flag, true only for 1. setSettingInit resets it to 0 and
     * setProfileCreated changes it.
     */
    boolean getIsProfileCreated()
    {
    	
    	int aValue=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValue = cur.getInt(31);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValue == 1)
			aRet = true;
		
		return aRet;
	}
    
    /**
     * Stores 1 or 0 in is_profile_created, read back by getIsProfileCreated at index 31.
     */
    public void setProfileCreated( boolean aValue )
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		int aInt = 0;
		if( aValue == true )
			aInt = 1;
		
		cv.put("is_profile_created", aInt);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Stores 1 or 0 in no_provision_mode, read back by getIsNoProvisionMode.
     */
    public void setNoProvisionMode( boolean aValue )
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		int aInt = 0;
		if( aValue == true )
			aInt = 1;
		
		cv.put("no_provision_mode", aInt);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Reads general column 32, true only for a stored 1; false for a missing row.
     */
    public boolean getIsNoProvisionMode()
    {
    	int aValue=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValue = cur.getInt(32);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValue == 1)
			aRet = true;
		
		return aRet;
	}
    
    /**
     * Reads general column 33, paired with setFirstFullOptionChecked, which writes the column
     * named first_fulloptionsed.
     */
    public boolean getFirstFullOptionChecked()
    {
    	int aValue=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValue = cur.getInt(33);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValue == 1)
			aRet = true;
		
		return aRet;
	}
    
    /**
     * Stores 1 or 0 in first_fulloptionsed; setSettingInit resets it to 0.
     */
    public void setFirstFullOptionChecked(boolean aValue )
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		int aInt = 0;
		if( aValue == true )
			aInt = 1;
		
		cv.put("first_fulloptionsed", aInt);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Reads general column 25. Unlike most string getters its default is an empty string, so a
     * missing row returns "" rather than null.
     */
    String getPassword()
    {
		String aValues = "";
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(25);
			} while (cur.moveToNext());
		}
		cur.close();
		
		return aValues;
	}
    
    /**
     * Writes the general row's password, read back by getPassword; separate from the configuration
     * password set by SetSIPPasswd.
     */
    public void setPassword( String aValue )
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("password", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Reads general column 26, the position of password_rock, true only for 1.
     */
    boolean getPasswordRock() {
		int aValues=0;
    	ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getInt(26);
			} while (cur.moveToNext());
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValues == 1)
			aRet = true;
		
		return aRet;
	}
    
    /**
     * Stores 1 or 0 in password_rock.
     */
    public void setPasswordRock( boolean aValue )
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		int aInt = 0;
		
		if( aValue )
			aInt = 1;
		
		cv.put("password_rock", aInt);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Reads general column 27, the position of vibration, true only for 1.
     */
    boolean getVibration() {
		int aValue=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValue = cur.getInt(27);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValue == 1)
			aRet = true;
		
		return aRet;
	}
    
    /**
     * Stores 1 or 0 in vibration.
     */
    public void setVibration( boolean aValue )
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		int aInt = 0;
		
		if( aValue )
			aInt = 1;
		
		cv.put("vibration", aInt);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
    
    /**
     * Reads general column 28, true only for 1. setSettingInit seeds it with 1, so the default
     * after a reset is true.
     */
    boolean getMessagePreview() {
		int aValue=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValue = cur.getInt(28);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValue == 1)
			aRet = true;
		
		return aRet;
	}
    
    /**
     * Stores 1 or 0 in message_preview.
     */
    public void setMessagePreview( boolean aValue )
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		int aInt = 0;
		
		if( aValue )
			aInt = 1;
		
		cv.put("message_preview", aInt);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}

    
    ////////////////////////////////////////
    // quick setting
    ////////////////////////////////////////
	    
	boolean getAutoFriendRecom() {
		// Reads general column 19, the position of auto_friend_recom, true only for 1.
		int aValue=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValue = cur.getInt(19);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValue == 1)
			aRet = true;
		
		return aRet;
	}
	
	/**
	 * Stores 1 or 0 in auto_friend_recom.
	 */
	public void setAutoFriendRecom( boolean aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		int aInt = 0;
		
		if( aValue )
			aInt = 1;
		
		cv.put("auto_friend_recom", aInt);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads general column 18, which must hold include_picture_info_update for this to match the
	 * setter below.
	 */
	boolean getIncludePictureInfo() {
		int aValue=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValue = cur.getInt(18);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValue == 1)
			aRet = true;
		
		return aRet;
	}
	
	/**
	 * Stores 1 or 0 in include_picture_info_update, a column whose name differs from the method's.
	 */
	public void setIncludePictureInfo( boolean aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		int aInt = 0;
		
		if( aValue )
			aInt = 1;
		
		cv.put("include_picture_info_update", aInt);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
	
	/**
	 * Stores any int in chatting_background; getChattingBackground returns it unchanged.
	 */
	public void setChattingBackground( int aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("chatting_background", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
	
	/**
	 * Writes chatting_background_update, a separate column from chatting_background; no getter in
	 * this class reads it.
	 */
	public void setChattingBackgroundUpdate( int aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("chatting_background_update", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads general column 20 as a plain int; 0 for a missing row, the same value setSettingInit
	 * resets it to.
	 */
	int getChattingBackground() {
		int aValue=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValue = cur.getInt(20);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValue;
	}
	
	/**
	 * Stores any int in call_dial_skin, read back by getDialerSkin.
	 */
	public void setDialerSkin( int aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("call_dial_skin", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads general column 22 as a plain int; 0 for a missing row.
	 */
	int getDialerSkin() {
		int aValue=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValue = cur.getInt(22);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValue;
	}
	
	// 메시지 도착 알림음.
	public void setMessageRingtonePath( String aValue ) {
		// Writes message_ringtone_path, which setSettingInit seeds from the device's default
		// notification sound.
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("message_ringtone_path", aValue);
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
	
	/**
	 * Writes message_ringtone_title, set separately from the path, so the two can fall out of step
	 * if only one is updated.
	 */
	public void setMessageRingtoneTitle( String aValue ) {
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("message_ringtone_title", aValue);
		cr.update(ClientSettingProvider.CONTENT_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads general column 23, paired with setMessageRingtonePath; null if no row matches.
	 */
	String getMessagaeRingtonePath() {
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(23);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Reads general column 24, paired with setMessageRingtoneTitle; null if no row matches.
	 */
	String getMessageRingtoneTitle() {
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(24);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Reads configuration column 26 as a flag, true only for 1.
	 */
	boolean getDeviceLimitEnable() {
		int aValues=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getInt(26);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValues == 1 )
			aRet = true;
		
		return aRet;
	}
	
	/**
	 * Reads configuration column 27 as a flag, true only for 1.
	 */
	boolean getDummyVersionEnable() {
		int aValues=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getInt(27);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValues == 1 )
			aRet = true;
		
		return aRet;
	}
	
	/**
	 * Returns true only when update reports at least one row changed. A result of 0, for example
	 * when no configuration row has seq=1, gives false.
	 */
	public boolean setDeviceLimitEnable(boolean aValue ) {
		
		int aInt = 0;
		if( aValue )
			aInt = 1;
			
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("device_limit_enable", aInt);
		
		int aRet = 0;
		aRet = cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
		
		boolean aSuc = false;
		
		if( aRet > 0 )
			aSuc = true;
		
		return aSuc;
	}
	
	/**
	 * Same update-count check as setDeviceLimitEnable, applied to dummy_version_enable.
	 */
	public boolean setDummyVersionEnable(boolean aValue ) {
		
		int aInt = 0;
		if( aValue )
			aInt = 1;
			
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("dummy_version_enable", aInt);
		
		int aRet = 0;
		aRet = cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
		
		boolean aSuc = false;
		
		if( aRet > 0 )
			aSuc = true;
		
		return aSuc;
	}
	
	/**
	 * Reads configuration column 28 as a string, paired with setDummyVersion; null if no row
	 * matches.
	 */
	String getDummyVersion()
    {
		String aValues = null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(28);
			} while (cur.moveToNext());
		}
		cur.close();
		
		return aValues;
	}
    
    /**
     * Writes dummy_version; unlike the enable setters, it does not report whether a row was
     * updated.
     */
    public void setDummyVersion( String aValues )
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("dummy_version", aValues);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads configuration column 18 as a flag, true only for 1.
	 */
	boolean getMediaEngineLogEnabled() {
		int aValues=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getInt(18);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValues == 1 )
			aRet = true;
		
		return aRet;
	}
	
	/**
	 * Stores 1 or 0 in media_engine_log_enable and returns whether update touched any row.
	 */
	public boolean setMediaEngineLogEnabled(boolean aValue ) {
		
		int aInt = 0;
		if( aValue )
			aInt = 1;
			
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("media_engine_log_enable", aInt);
		
		int aRet = 0;
		aRet = cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
		
		boolean aSuc = false;
		
		if( aRet > 0 )
			aSuc = true;
		
		return aSuc;
	}
    
    /**
     * Reads configuration column 29 as a flag, true only for 1.
     */
    boolean getSpiritMinJitterEnable() {
		int aValues=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getInt(29);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValues == 1 )
			aRet = true;
		
		return aRet;
	}
	
	/**
	 * Reads configuration column 30 as a string; the jitter value is kept as text, so any parsing
	 * is up to the caller.
	 */
	String getSpiritMinJitterValue() {
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(30);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Stores 1 or 0 in spirit_min_jitter_enable and returns true only if update counted at least
	 * one row.
	 */
	public boolean setSpiritMinJitterEnable(boolean aValue ) {
		
		int aInt = 0;
		if( aValue )
			aInt = 1;
			
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("spirit_min_jitter_enable", aInt);
		
		int aRet = 0;
		aRet = cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
		
		boolean aSuc = false;
		
		if( aRet > 0 )
			aSuc = true;
		
		return aSuc;
	}
	
	/**
	 * Writes spirit_min_jitter as given text, without validation.
	 */
	public void setSpiritMinJitterValue( String aValues )
	{
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("spirit_min_jitter", aValues);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads configuration column 31 as a flag, true only for 1.
	 */
	boolean getSpiritMaxJitterEnable() {
		int aValues=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getInt(31);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValues == 1 )
			aRet = true;
		
		return aRet;
	}
	
	/**
	 * Reads configuration column 32 as a string, paired with setSpiritMaxJitterValue.
	 */
	String getSpiritMaxJitterValue() {
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(32);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Stores 1 or 0 in spirit_max_jitter_enable and returns true only if update counted at least
	 * one row.
	 */
	public boolean setSpiritMaxJitterEnable(boolean aValue ) {
		
		int aInt = 0;
		if( aValue )
			aInt = 1;
			
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("spirit_max_jitter_enable", aInt);
		
		int aRet = 0;
		aRet = cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
		
		boolean aSuc = false;
		
		if( aRet > 0 )
			aSuc = true;
		
		return aSuc;
	}
	
	/**
	 * Writes spirit_max_jitter as given text, without validation.
	 */
	public void setSpiritMaxJitterValue( String aValues )
	{
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("spirit_max_jitter", aValues);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
	
	/**
	 * Writes vt_video_codec_priority, which getVideoCodecPriority reads back despite the different
	 * name.
	 */
	public void setVTVideoCodecPriority( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("vt_video_codec_priority", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads configuration column 15, which must hold vt_video_codec_priority for this to pair with
	 * setVTVideoCodecPriority.
	 */
	String getVideoCodecPriority() {
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(15);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Writes voip_audio_codec_priority as a single string.
	 */
	public void setVoIPAudioCodecPriority( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("voip_audio_codec_priority", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads configuration column 12, paired with setVoIPAudioCodecPriority.
	 */
	String getVoIPAudioCodecPriority() {
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(12);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Writes vt_audio_codec_priority as a single string.
	 */
	public void setVTAudioCodecPriority( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("vt_audio_codec_priority", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads configuration column 13, paired with setVTAudioCodecPriority.
	 */
	String getVTAudioCodecPriority() {
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(13);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Writes vt_audio_codec_list, separate from the priority column.
	 */
	public void setVTAudioCodecList( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("vt_audio_codec_list", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads configuration column 14, paired with setVTAudioCodecList.
	 */
	String getVTAudioCodecList() {
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(14);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Writes vt_video_codec_list.
	 */
	public void setVTVideoCodecList( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("vt_video_codec_list", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads configuration column 16, paired with setVTVideoCodecList; index 15 belongs to the
	 * video priority instead.
	 */
	String getVTVideoCodecList() {
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(16);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Stores the wait time as a string, not a number, so callers must parse it.
	 */
	public void setIncomingWaitTime( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("incoming_wait_time", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads configuration column 10. The default is an empty string, so a missing row returns ""
	 * rather than null.
	 */
	String getIncomingWaitTime() {
		String aValues = "";
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(10);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues; 
	}
	
	/**
	 * Stores outgoing_wait_time as a string.
	 */
	public void setOutgoingWaitTime( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("outgoing_wait_time", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads configuration column 9, with an empty-string default like getIncomingWaitTime.
	 */
	String getOutgoingWaitTime() {
		String aValues = "";
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(9);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Writes session_expire_time; the method name keeps the spelling Epire.
	 */
	public void setSessionEpireTime( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("session_expire_time", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads configuration column 11, with an empty-string default.
	 */
	String getSessionEpireTime() {
		String aValues = "";
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(11);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Stores 1 or 0 in test_domain_mode.
	 */
	public void setTestUseDomainMode( boolean aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		int aInt = 0;
		if( aValue )
			aInt = 1;
		
		cv.put("test_domain_mode", aInt);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads configuration column 21 as a flag, true only for 1.
	 */
	boolean getTestUseDomainMode() {
		int aValues=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getInt(21);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValues == 1 )
			aRet = true;
		
		return aRet;
	}
	
	/**
	 * Writes test_domain_address as given text.
	 */
	public void setTestUseDomainAddress( String aValue ){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("test_domain_address", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
	
	/**
	 * Reads configuration column 22 as a string; null if no row matches.
	 */
	String getTestUseDomainAddress() {
		String aValues = null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(22);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
	
	/**
	 * Stores 1 or 0 in rtcp_check_ignore_enabled and returns true only if update counted at least
	 * one row.
	 */
	public boolean setRtcpCheckIgnore(boolean aValue ) {
			
		int aInt = 0;
		if( aValue )
			aInt = 1;
			
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("rtcp_check_ignore_enabled", aInt);
		
		int aRet = 0;
		aRet = cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
		
		boolean aSuc = false;
		
		if( aRet > 0 )
			aSuc = true;
		
		return aSuc;
	}
	
	/**
	 * Reads configuration column 19 as a flag, true only for 1.
	 */
	boolean getRtcpCheckIgnore() {
		int aValues=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getInt(19);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValues == 1 )
			aRet = true;
		
		return aRet;
	}
	
	/**
	 * Reads configuration column 23 as a flag, true only for 1.
	 */
	boolean getDTMFBypassMode() {
		int aValues=0;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getInt(23);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		boolean aRet = false;
		
		if( aValues == 1 )
			aRet = true;
		
		return aRet;
	}
	
	/**
	 * Stores 1 or 0 in dtmf_bypass_mode. Unlike most setters it is package-private and returns
	 * nothing.
	 */
	void setDTMFBypassMode( boolean aValue )
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		int aInt = 0;
		if( aValue )
			aInt = 1;
		
		cv.put("dtmf_bypass_mode", aInt);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
    
    /**
     * Stores configuration_port as a string, so no range check happens here.
     */
    void setConfigurationPort( String aValue )
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("configuration_port", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
    
    /**
     * Reads configuration column 25, paired with setConfigurationPort; null if no row matches.
     */
    String getConfigurationPort() {
    	String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(25);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
    
    /**
     * Writes configuration_ip_address as given text.
     */
    void setConfigurationIpAddress( String aValue )
    {
    	ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put("configuration_ip_address", aValue);
		
		cr.update(ClientSettingProvider.CONTENT_CONFIG_URI, cv, mWhere, null);
	}
    
    /**
     * Reads configuration column 24, paired with setConfigurationIpAddress; null if no row
     * matches.
     */
    String getConfigurationIpAddress() {
		String aValues=null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ClientSettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);
		if (cur.moveToFirst()) {
			do {
				aValues = cur.getString(24);
			} while ( cur.moveToNext() );
		}
		cur.close();
		
		return aValues;
	}
}
