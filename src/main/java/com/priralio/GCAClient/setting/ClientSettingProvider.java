/*
 * Serves three SQLite tables (setting, config and profile) through a content provider, so other
 * components read and write app settings with a ContentResolver. onCreate stores the context in a
 * static field and opens the database through the nested DatabaseHelper. The helper creates and
 * seeds one row per table on a fresh file, or adds two setting columns when upgrading from version
 * 1. Until a preference flag is set, onCreate also tries to make a named notification sound the
 * system default and copies it into setting row 1. query, insert, update, delete and getType route
 * each URI through one UriMatcher, and the "/#" forms target the row whose seq equals the last
 * path segment.
 */
package com.priralio.GCAClient.setting;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.priralio.GCAClient.service.LogUtil;
import com.priralio.GCAClient.ui.ClientPhoneApp;

/**
 * Every entry point other than onCreate reads mDB, so all of them depend on onCreate having opened
 * the database first.
 */
public class ClientSettingProvider extends ContentProvider
{
	private static final String	TAG								= ClientSettingProvider.class.getSimpleName();
	
	/**
	 * Single writable handle opened in onCreate and shared by query, insert, update, delete and
	 * setDefaultRingtoneByTitle.
	 */
	private SQLiteDatabase		mDB;
	
	/**
	 * Static so the nested DatabaseHelper's static field initializers and its onUpgrade can reach
	 * a context. It stays null until onCreate assigns it, and the helper's ringtone fields read it
	 * once when that class loads, so DatabaseHelper must not be touched before the assignment.
	 */
	public static Context	mContext							= null;
	// DB
	private static final String DATABASE_NAME					= "GCA.db";
	/**
	 * Raising this makes SQLiteOpenHelper call DatabaseHelper.onUpgrade with the stored version on
	 * the next open, while a new file goes straight to DatabaseHelper.onCreate.
	 */
	private static final int	DATABASE_VERSION				= 2;
	/**
	 * The helper's CREATE and INSERT strings spell the table name literally rather than using this
	 * constant, so renaming the table means changing both.
	 */
	private static final String	SETTING_TABLE					= "setting";

	/**
	 * The authority here must equal the one registered in mUriMatcher; insert appends the new row
	 * id to this URI, so the first setting row comes back as this URI followed by /1.
	 */
	public static final Uri		CONTENT_URI						= Uri.parse("content://com.priralio.GCAClient.Provider/setting");

	// setting table 별 URI Cosnt value
	private static final int	SETTING							= 1;
	/**
	 * Match codes returned by mUriMatcher: each plain code selects a whole table and each _ID code
	 * a single row by seq. The six codes across the three tables (1 to 6) must stay distinct for
	 * the switch statements to route correctly.
	 */
	private static final int	SETTING_ID						= 2;

	/*******************************************************************************
	 * @brief Config Table 별 DB 세팅.
	 ******************************************************************************/
	public static class TableConfig
	{
		// Column Index
		public static final int	COLUMN_IDX_SEQ										= 0;
		/**
		 * Each index is the position of the matching column in CONFIG_TABLE_CREATE (seq at 0
		 * through the last flag at 41), so reading a cursor by these numbers is only right when
		 * the query used a null projection and got every column in table order.
		 */
		public static final int	COLUMN_IDX_USE_TEST_REGIINFO						= 1;
		public static final int	COLUMN_IDX_OUTBOUND_PROXY							= 2;
		public static final int	COLUMN_IDX_PUBLIC_URI								= 3;
		public static final int	COLUMN_IDX_PRIVATE_URI								= 4;
		public static final int	COLUMN_IDX_PASSWORD									= 5;
		public static final int	COLUMN_IDX_RSSI_1									= 6;
		public static final int	COLUMN_IDX_RSSI_2									= 7;
		public static final int	COLUMN_IDX_RSSI_SOUND								= 8;
		public static final int	COLUMN_IDX_OUTGOIN_WAIT_TIME						= 9;
		public static final int	COLUMN_IDX_INCOMING_WAIT_TIME						= 10;
		public static final int	COLUMN_IDX_SESSION_EXPIRE_TIME						= 11;
		public static final int	COLUMN_IDX_VOIP_AUDIO_CODEC_PRIORITY				= 12;
		public static final int	COLUMN_IDX_VT_AUDIO_CODEC_PRIORITY					= 13;
		public static final int	COLUMN_IDX_VT_AUDIO_CODEC_LIST						= 14;
		public static final int	COLUMN_IDX_VT_VIDEO_CODEC_PRIORITY					= 15;
		public static final int	COLUMN_IDX_VT_VIDEO_CODEC_LIST						= 16;
		public static final int	COLUMN_IDX_P2P_MODE_TEST							= 17;
		/**
		 * Pairs with COLUMN_MEDIA_ENGINE_LOG_ENABLE below, whose name differs from this index
		 * name.
		 */
		public static final int COLUMN_IDX_MEDIA_LOG_ENABLE							= 18;
		/**
		 * CONFIG_TABLE_INIT does not list this column, so on a freshly created database the seeded
		 * row holds NULL here until someone writes it.
		 */
		public static final int COLUMN_IDX_RTCP_CHECK_IGNORE						= 19;
		public static final int COLUMN_IDX_PSDOCUMENT_INIT							= 20;
		public static final int COLUMN_IDX_TEST_DOMAIN_MODE							= 21;
		public static final int COLUMN_IDX_TEST_DOMAIN_ADDRESS						= 22;
		public static final int COLUMN_IDX_DTMF_BYPASS_MODE                         = 23;
        public static final int COLUMN_IDX_CONFIGURATION_IP_ADDRESS                 = 24;
		public static final int COLUMN_IDX_CONFIGURATION_PORT                       = 25;
        public static final int COLUMN_IDX_DEVICE_LIMIT_ENABLE                      = 26;
		public static final int COLUMN_IDX_DUMMY_VERSION_ENABLE                     = 27;
		public static final int COLUMN_IDX_DUMMY_VERSION                            = 28;
		public static final int COLUMN_IDX_SPIRIT_MIN_JITTER_ENABLE					= 29;
		public static final int COLUMN_IDX_SPIRIT_MIN_JITTER						= 30;
		public static final int COLUMN_IDX_SPIRIT_MAX_JITTER_ENABLE					= 31;
		public static final int COLUMN_IDX_SPIRIT_MAX_JITTER						= 32;
		public static final int COLUMN_IDX_WIFI_MODE								= 33;
		public static final int COLUMN_IDX_RESTART_MODE								= 34;
		public static final int COLUMN_IDX_VOICESET_MODE							= 35;
		public static final int COLUMN_IDX_HOMEMONITORING							= 36;
		public static final int COLUMN_IDX_EXIT_AFTER_VT_CALL_ENABLE				= 37;
		public static final int COLUMN_IDX_SPEAKER_MODE								= 38;
		public static final int COLUMN_IDX_VP_CALL_ACCEPT_MODE						= 39;
        public static final int COLUMN_IDX_DOCK_STATE                              = 40;
        public static final int COLUMN_IDX_USE_SAMSUNG_NXP_ENABLE                   = 41;

        // Column String
		public static final String	COLUMN_SEQ										= "seq";
		/**
		 * These strings are the real column names used by CONFIG_TABLE_CREATE, CONFIG_TABLE_INIT
		 * and callers' ContentValues. Because the create statement uses IF NOT EXISTS, changing a
		 * name here only affects newly created databases; existing ones keep the old column.
		 */
		public static final String	COLUMN_USE_TEST_REGIINFO						= "use_test_regiinfo";
		public static final String	COLUMN_OUTBOUND_PROXY							= "outbound_proxy";
		public static final String	COLUMN_PUBLIC_URI								= "public_uri";
		public static final String	COLUMN_PRIVATE_URI								= "private_uri";
		public static final String	COLUMN_PASSWORD									= "password";
		public static final String	COLUMN_RSSI_1									= "rssi_1";
		public static final String	COLUMN_RSSI_2									= "rssi_2";
		public static final String	COLUMN_RSSI_SOUND								= "rssi_sound";
		public static final String	COLUMN_OUTGOIN_WAIT_TIME						= "outgoing_wait_time";
		public static final String	COLUMN_INCOMING_WAIT_TIME						= "incoming_wait_time";
		public static final String	COLUMN_SESSION_EXPIRE_TIME						= "session_expire_time";
		public static final String	COLUMN_VOIP_AUDIO_CODEC_PRIORITY				= "voip_audio_codec_priority";
		public static final String	COLUMN_VT_AUDIO_CODEC_PRIORITY					= "vt_audio_codec_priority";
		public static final String	COLUMN_VT_AUDIO_CODEC_LIST						= "vt_audio_codec_list";
		public static final String	COLUMN_VT_VIDEO_CODEC_PRIORITY					= "vt_video_codec_priority";
		public static final String	COLUMN_VT_VIDEO_CODEC_LIST						= "vt_video_codec_list";
		public static final String	COLUMN_P2P_MODE_TEST							= "p2p_mode_test";
		public static final String	COLUMN_MEDIA_ENGINE_LOG_ENABLE					= "media_engine_log_enable";
		public static final String	COLUMN_RTCP_CHECK_IGNORE						= "rtcp_check_ignore_enabled";
		public static final String	COLUMN_PSDOCUMENT_INIT							= "ps_document_inite";
		public static final String	COLUMN_TEST_DOMAIN_MODE							= "test_domain_mode";
		public static final String	COLUMN_TEST_DOMAIN_ADDRESS						= "test_domain_address";
		public static final String  COLUMN_DTMF_BYPASS_MODE                         = "dtmf_bypass_mode";
		public static final String  COLUMN_CONFIGURATION_IP_ADDRESS                 = "configuration_ip_address";
		public static final String  COLUMN_CONFIGURATION_PORT                       = "configuration_port";
        public static final String  COLUMN_DEVICE_LIMIT_ENABLE                      = "device_limit_enable";
		public static final String  COLUMN_DUMMY_VERSION_ENABLE                     = "dummy_version_enable";
		public static final String  COLUMN_DUMMY_VERSION                            = "dummy_version";
		public static final String  COLUMN_SPIRIT_MIN_JITTER_ENABLE					= "spirit_min_jitter_enable";
		public static final String	COLUMN_SPIRIT_MIN_JITTER							= "spirit_min_jitter";
		public static final String	COLUMN_SPIRIT_MAX_JITTER_ENABLE					= "spirit_max_jitter_enable";
		public static final String	COLUMN_SPIRIT_MAX_JITTER							= "spirit_max_jitter";
		public static final String	COLUMN_WIFI_MODE								= "wifi_mode";
		public static final String	COLUMN_RESTART_MODE								= "restart_mode";
		public static final String	COLUMN_VOICESET_MODE							= "voiceset_mode";
		public static final String	COLUMN_HOMEMONITORING_MODE						= "homemonitoring_mode";
		public static final String	COLUMN_EXIT_AFTER_VT_CALL_ENABLE				= "exit_after_vt_call_enable";
		public static final String	COLUMN_SPEAKER_MODE								= "speaker_mode";
		public static final String	COLUMN_VP_CALL_ACCEPT_MODE						= "vp_call_accept_mode";
        /**
         * Declared integer in the table but seeded with the quoted '0'; SQLite's integer column
         * affinity stores such a numeric string as the integer 0.
         */
        public static final String  COLUMN_DOCK_STATE                               = "dock_state";
        public static final String  COLUMN_USE_SAMSUNG_NXP_ENABLE                   = "use_samsung_nxp";
    }

	/*******************************************************************************
	 * @brief Profile Table 별 DB 세팅.
	 ******************************************************************************/
	public static class TableProfile
	{
		// Column Index
		public static final int		COLUMN_IDX_SEQ										= 0;
		/**
		 * Positions follow PROFILE_TABLE_CREATE order, from seq at 0 to the thumbnail etag at 13,
		 * and are valid only for cursors that return the full row.
		 */
		public static final int		COLUMN_IDX_AVATAR									= 1;
		public static final int		COLUMN_IDX_NICH_NAME								= 2;
		public static final int		COLUMN_IDX_BIRTH_DAY								= 3;
		public static final int		COLUMN_IDX_ID_SEARCH_ALLOW							= 4;
		public static final int		COLUMN_IDX_ID_USE_CONSENT							= 5;
		public static final int		COLUMN_IDX_TODAY_STATE								= 6;
		public static final int		COLUMN_IDX_EXT_PHONE								= 7;
		public static final int		COLUMN_IDX_EMAIL									= 8;
		public static final int		COLUMN_IDX_HOMEPAGE									= 9;
		public static final int		COLUMN_IDX_IMAGE_PS_PATH							= 10;
		public static final int		COLUMN_IDX_IMAGE_PS_ETAG							= 11;
		public static final int		COLUMN_IDX_THUMBNAIL_IMAGE_PS_PATH					= 12;
		public static final int		COLUMN_IDX_THUMBNAIL_IMAGE_PS_ETAG					= 13;

		// Column String
		public static final String	COLUMN_SEQ											= "seq";
		public static final String	COLUMN_AVATAR										= "avatar";
		public static final String	COLUMN_NICH_NAME									= "nick_name";
		public static final String	COLUMN_BIRTH_DAY									= "birth_day";
		public static final String	COLUMN_ID_SEARCH_ALLOW								= "id_search_allow";
		public static final String	COLUMN_ID_USE_CONSENT								= "id_search_consent";
		public static final String	COLUMN_TODAY_STATE									= "today_state";
		public static final String	COLUMN_EXT_PHONE									= "etc_phone";
		public static final String	COLUMN_EMAIL										= "email";
		public static final String	COLUMN_HOMEPAGE										= "homepage";
		public static final String	COLUMN_IMAGE_PS_PATH								= "image_ps_path";
		public static final String	COLUMN_IMAGE_PS_ETAG								= "image_ps_etag";
		public static final String	COLUMN_THUMBNAIL_IMAGE_PS_PATH						= "thumbnail_image_ps_path";
		public static final String	COLUMN_THUMBNAIL_IMAGE_PS_ETAG						= "thumbnail_image_ps_etag";
	}

	/*******************************************************************************
	 * @brief Setting Table 별 DB 세팅.
	 ******************************************************************************/
	public static class TableSetting
	{
		// Column Index
		public static final int		COLUMN_IDX_SEQ										= 0;
		/**
		 * Positions follow SETTING_TABLE_CREATE order, from seq at 0 to the docking touch-lock
		 * flag at 35. SETTING_TABLE_INIT lists its columns in a different order, which does not
		 * change these positions because reads follow the table definition.
		 */
		public static final int		COLUMN_IDX_RINGTONE_PATH							= 1;
		public static final int		COLUMN_IDX_RINGTONE_TITLE							= 2;
		public static final int		COLUMN_IDX_SEND_CALL_TIME							= 3;
		public static final int		COLUMN_IDX_RECEIVE_CALL_TIME						= 4;
		public static final int		COLUMN_IDX_CALL_TIME_MONTH							= 5;
		public static final int		COLUMN_IDX_AUTO_RUN									= 6;
		public static final int		COLUMN_IDX_VIDEO_SETTINGS_DEFAULT					= 7;
		public static final int		COLUMN_IDX_VIDEO_SETTINGS							= 8;
		public static final int		COLUMN_IDX_LOGIN_ID									= 9;
		public static final int		COLUMN_IDX_LOGIN_PASSWORD							= 10;
		public static final int		COLUMN_IDX_CERT_PHONE_NUM							= 11;
		public static final int		COLUMN_IDX_CERT_SMS_NUM								= 12;
		public static final int		COLUMN_IDX_CERT_COMPLETE							= 13;
		public static final int		COLUMN_IDX_SIP_ID									= 14;
		public static final int		COLUMN_IDX_SIP_PASSWORD								= 15;
		public static final int		COLUMN_IDX_SIP_TELNO								= 16;
		public static final int		COLUMN_IDX_SIP_PROXY_IP								= 17;
		public static final int		COLUMN_IDX_INCLUDE_PICTURE_INFO_UPDATE				= 18;
		public static final int		COLUMN_IDX_AUTO_FRIEND_RECOM						= 19;
		public static final int		COLUMN_IDX_CHATTING_BACKGROUND						= 20;
		public static final int		COLUMN_IDX_CHATTING_BACKGROUND_UPDATE				= 21;
		public static final int		COLUMN_IDX_CALL_DIAL_SKIN							= 22;
		public static final int		COLUMN_IDX_MESSAGE_RINGTONE_PATH					= 23;
		public static final int		COLUMN_IDX_MESSAGE_RINGTONE_TITLE					= 24;
		public static final int		COLUMN_IDX_PASSWORD									= 25;
		public static final int		COLUMN_IDX_PASSWORD_ROCK							= 26;
		public static final int		COLUMN_IDX_VIBRATION								= 27;
		public static final int		COLUMN_IDX_MESSAGE_PREVIEW							= 28;
		public static final int		COLUMN_IDX_CALL_FORWARD_NUMBER						= 29;
		public static final int		COLUMN_IDX_UBOX_IMORY_ID							= 30;
		public static final int		COLUMN_IDX_PROFILE_CREATED							= 31;
		public static final int		COLUMN_IDX_NO_PROVISION_MODE						= 32;
		public static final int		COLUMN_IDX_FULL_OPTION_CHECKED						= 33;
		/**
		 * Columns 34 and 35 are also the two that onUpgrade adds to a version-1 table with ALTER
		 * TABLE, which appends them at the end, matching these positions.
		 */
		public static final int		COLUMN_IDX_TOUCH_LOCK_DISABLE_ALWAYS				= 34;
		public static final int		COLUMN_IDX_TOUCH_LOCK_DISABLE_IN_DOCKING			= 35;
		


		// Column String
		public static final String	COLUMN_SEQ											= "seq";
		public static final String	COLUMN_RINGTONE_PATH								= "ringtone_path";
		public static final String	COLUMN_RINGTONE_TITLE								= "ringtone_title";
		public static final String	COLUMN_SEND_CALL_TIME								= "send_call_time";
		public static final String	COLUMN_RECEIVE_CALL_TIME							= "receive_call_time";
		public static final String	COLUMN_CALL_TIME_MONTH								= "call_time_month";
		public static final String	COLUMN_AUTO_RUN										= "auto_run";
		public static final String	COLUMN_VIDEO_SETTINGS_DEFAULT						= "video_settings_default";
		public static final String	COLUMN_VIDEO_SETTINGS								= "video_settings";
		public static final String	COLUMN_LOGIN_ID										= "login_id";
		public static final String	COLUMN_LOGIN_PASSWORD								= "login_password";
		public static final String	COLUMN_CERT_PHONE_NUM								= "cert_phone_num";
		public static final String	COLUMN_CERT_SMS_NUM									= "cert_sms_num";
		public static final String	COLUMN_CERT_COMPLETE								= "cert_complete";
		public static final String	COLUMN_SIP_ID										= "sip_id";
		public static final String	COLUMN_SIP_PASSWORD									= "sip_password";
		public static final String	COLUMN_SIP_TELNO									= "sip_telno";
		public static final String	COLUMN_SIP_PROXY_IP									= "sip_proxy_ip";
		public static final String	COLUMN_INCLUDE_PICTURE_INFO_UPDATE					= "include_picture_info_update";
		public static final String	COLUMN_AUTO_FRIEND_RECOM							= "auto_friend_recom";
		public static final String	COLUMN_CHATTING_BACKGROUND							= "chatting_background";
		public static final String	COLUMN_CHATTING_BACKGROUND_UPDATE					= "chatting_background_update";
		public static final String	COLUMN_CALL_DIAL_SKIN								= "call_dial_skin";
		/**
		 * Seeded from the system's default notification sound when the helper class loads, and
		 * overwritten by setDefaultRingtoneByTitle when a sound with the wanted title is found.
		 */
		public static final String	COLUMN_MESSAGE_RINGTONE_PATH						= "message_ringtone_path";
		public static final String	COLUMN_MESSAGE_RINGTONE_TITLE						= "message_ringtone_title";
		public static final String	COLUMN_PASSWORD										= "password";
		public static final String	COLUMN_PASSWORD_ROCK								= "password_rock";
		public static final String	COLUMN_VIBRATION									= "vibration";
		public static final String	COLUMN_MESSAGE_PREVIEW								= "message_preview";
		public static final String	COLUMN_CALL_FORWARD_NUMBER							= "call_forward_number";
		public static final String	COLUMN_UBOX_IMORY_ID								= "ubox_imory_id";
		public static final String	COLUMN_PROFILE_CREATED								= "is_profile_created";
		public static final String	COLUMN_NO_PROVISION_MODE							= "no_provision_mode";
		public static final String	COLUMN_FULL_OPTION_CHECKED							= "first_fulloptionsed";
		public static final String	COLUMN_TOUCH_LOCK_DISABLE_ALWAYS					= "touch_lock_disable_always";
		public static final String	COLUMN_TOUCH_LOCK_DISABLE_IN_DOCKING				= "touch_lock_disable_in_docking";
	}

	private static final String		CONFIG_TABLE									= "config";
	/**
	 * Match codes 3 and 4 follow the setting codes; the plain and "/#" config paths map to them in
	 * mUriMatcher.
	 */
	private static final int		CONFIG											= 3;
	private static final int		CONFIG_ID										= 4;
	/**
	 * Base URI to which insert appends new config row ids; its path must match the "config"
	 * pattern registered in mUriMatcher.
	 */
	public static final Uri			CONTENT_CONFIG_URI								= Uri.parse("content://com.priralio.GCAClient.Provider/config");

	private static final String		PROFILE_TABLE									= "profile";
	/**
	 * Match codes 5 and 6 route the plain and "/#" profile paths in every switch below.
	 */
	private static final int		PROFILE											= 5;
	private static final int		PROFILE_ID										= 6;
	public static final Uri			CONTENT_PROFILE_URI								= Uri
																							.parse("content://com.priralio.GCAClient.Provider/profile");

	// To access Shared preferences
	private static final String		DEFAULT_NOTIFICATION_RINGTONE_TITLE				= "Ta da";
	/**
	 * Preference key recording that onCreate has already run setDefaultRingtoneByTitle. It is set
	 * after the first attempt whether or not a matching sound was found, so the lookup is not
	 * repeated on later starts.
	 */
	private static final String		KEY_DEFAULT_NOTIFICATION_RINGTONE				= "default_notification_ringtone_set";


	/**
	 * Scans the notification sounds that RingtoneManager lists for the first one whose title
	 * equals the given title ignoring case, and builds its URI from the media id. It then makes
	 * that sound the system default notification sound and stores the resulting default URI and
	 * the given title in setting row seq=1. Nothing changes when no title matches. mContext and
	 * mDB must already be set, which onCreate does before calling it.
	 */
	private void setDefaultRingtoneByTitle(String title)
	{
		RingtoneManager manager = new RingtoneManager(mContext);

		// The matched row's _ID is appended to this collection path, so an id of 42 yields this
		// path followed by /42.
		Uri externalUri = Uri.parse("content://media/internal/audio/media");

		// 2 는 RingtoneManager.TYPE_NOTIFICATION 의 값임.
		manager.setType(2);
		Cursor ringtoneCursor;
		ringtoneCursor = manager.getCursor();
		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop below does not run
		// and nothing is changed.
		ringtoneCursor.moveToFirst();

		Uri finalSuccessfulUri = null;
		while (!ringtoneCursor.isAfterLast())
		{
			String ringtoneTitle = ringtoneCursor.getString(ringtoneCursor
					.getColumnIndex(MediaStore.MediaColumns.TITLE));
			LogUtil.logMessage(true, TAG, "[Ringtone] title : " + ringtoneTitle);
			// compareToIgnoreCase returns 0 only for titles that are equal apart from letter case,
			// so "ta da" would match "Ta da". The break keeps the first match.
			if (title.compareToIgnoreCase(ringtoneTitle) == 0)
			{
				// The integer _ID is turned into a String by concatenating an empty string,
				// because withAppendedPath takes a path segment.
				String id = ringtoneCursor.getInt(ringtoneCursor
						.getColumnIndex(MediaStore.MediaColumns._ID))
						+ "";

				finalSuccessfulUri = Uri.withAppendedPath(externalUri, id);
				LogUtil.logMessage(false, TAG, "[Ringtone] finalSuccessfulUri : " + finalSuccessfulUri.toString());
				break;
			}
			ringtoneCursor.moveToNext();
		}
		if (finalSuccessfulUri != null)
		{
			// The default is read back rather than reusing finalSuccessfulUri, so the stored path
			// is whatever URI the system reports after the change.
			RingtoneManager.setActualDefaultRingtoneUri(mContext,
					RingtoneManager.TYPE_NOTIFICATION, finalSuccessfulUri);

			Uri defalutMessageRingtoneUri = RingtoneManager
					.getActualDefaultRingtoneUri(mContext,
							RingtoneManager.TYPE_NOTIFICATION);
			ContentValues initialValues = new ContentValues();
			initialValues.put(TableSetting.COLUMN_MESSAGE_RINGTONE_PATH, defalutMessageRingtoneUri.toString());
			initialValues.put(TableSetting.COLUMN_MESSAGE_RINGTONE_TITLE, title.toString());
			// Targets the single seeded row (seq 1). It calls mDB.update directly instead of this
			// provider's update(), so no change notification is sent to observers.
			mDB.update(SETTING_TABLE, initialValues, TableSetting.COLUMN_SEQ + "=1", null);
		}
	}

	/**
	 * Creates the three tables and inserts one default row into each on first open, and migrates
	 * version-1 databases. Its static strings are built once when the class loads, including the
	 * current default notification sound, which is why the class must first be used only after
	 * ClientSettingProvider.mContext is set.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		// @formatter:off
		private static final String SETTING_TABLE_CREATE	= "create table IF NOT EXISTS setting(" + TableSetting.COLUMN_SEQ + " integer primary key autoincrement,"
															+ TableSetting.COLUMN_RINGTONE_PATH + " text,"
															+ TableSetting.COLUMN_RINGTONE_TITLE + " text,"
															+ TableSetting.COLUMN_SEND_CALL_TIME + " integer,"
															+ TableSetting.COLUMN_RECEIVE_CALL_TIME + " integer,"
															+ TableSetting.COLUMN_CALL_TIME_MONTH + " integer,"
															+ TableSetting.COLUMN_AUTO_RUN + " integer,"
															+ TableSetting.COLUMN_VIDEO_SETTINGS_DEFAULT + " integer,"
															+ TableSetting.COLUMN_VIDEO_SETTINGS + " text,"
															+ TableSetting.COLUMN_LOGIN_ID + " text,"
															+ TableSetting.COLUMN_LOGIN_PASSWORD + " text,"
															+ TableSetting.COLUMN_CERT_PHONE_NUM + " text,"
															+ TableSetting.COLUMN_CERT_SMS_NUM + " text,"
															+ TableSetting.COLUMN_CERT_COMPLETE + " integer,"
															+ TableSetting.COLUMN_SIP_ID + " text,"
															+ TableSetting.COLUMN_SIP_PASSWORD + " text,"
															+ TableSetting.COLUMN_SIP_TELNO + " text,"
															+ TableSetting.COLUMN_SIP_PROXY_IP + " text,"
															+ TableSetting.COLUMN_INCLUDE_PICTURE_INFO_UPDATE + " integer,"
															+ TableSetting.COLUMN_AUTO_FRIEND_RECOM + " integer,"
															+ TableSetting.COLUMN_CHATTING_BACKGROUND + " integer,"
															+ TableSetting.COLUMN_CHATTING_BACKGROUND_UPDATE + " integer,"
															+ TableSetting.COLUMN_CALL_DIAL_SKIN + " integer,"
															+ TableSetting.COLUMN_MESSAGE_RINGTONE_PATH + " text,"
															+ TableSetting.COLUMN_MESSAGE_RINGTONE_TITLE + " text,"
															+ TableSetting.COLUMN_PASSWORD + " text,"
															+ TableSetting.COLUMN_PASSWORD_ROCK + " integer,"
															+ TableSetting.COLUMN_VIBRATION + " integer,"
															+ TableSetting.COLUMN_MESSAGE_PREVIEW + " integer,"
															+ TableSetting.COLUMN_CALL_FORWARD_NUMBER + " text,"
															+ TableSetting.COLUMN_UBOX_IMORY_ID + " text,"
															+ TableSetting.COLUMN_PROFILE_CREATED + " integer,"
															+ TableSetting.COLUMN_NO_PROVISION_MODE + " integer,"
															+ TableSetting.COLUMN_FULL_OPTION_CHECKED + " integer,"
															+ TableSetting.COLUMN_TOUCH_LOCK_DISABLE_ALWAYS + " integer,"
															+ TableSetting.COLUMN_TOUCH_LOCK_DISABLE_IN_DOCKING + " integer"
															+ ");";

		/**
		 * IF NOT EXISTS makes the statement a no-op when the table is already there. seq is an
		 * autoincrement primary key, so the seed row gets seq 1. Several values that look numeric,
		 * such as wait times, jitter values and the port, are declared text and hold strings.
		 */
		private static final String CONFIG_TABLE_CREATE		= "create table IF NOT EXISTS config(" + TableConfig.COLUMN_SEQ + " integer primary key autoincrement,"
	                                                        + TableConfig.COLUMN_USE_TEST_REGIINFO + " integer,"
	                                                        + TableConfig.COLUMN_OUTBOUND_PROXY + " text,"
	                                                        + TableConfig.COLUMN_PUBLIC_URI + " text,"
	                                                        + TableConfig.COLUMN_PRIVATE_URI + " text,"
	                                                        + TableConfig.COLUMN_PASSWORD + " text,"
	                                                        + TableConfig.COLUMN_RSSI_1 + " integer,"
	                                                        + TableConfig.COLUMN_RSSI_2 + " integer,"
	                                                        + TableConfig.COLUMN_RSSI_SOUND + " integer,"
	                                                        + TableConfig.COLUMN_OUTGOIN_WAIT_TIME + " text,"
	                                                        + TableConfig.COLUMN_INCOMING_WAIT_TIME + " text,"
	                                                        + TableConfig.COLUMN_SESSION_EXPIRE_TIME + " text,"
	                                                        + TableConfig.COLUMN_VOIP_AUDIO_CODEC_PRIORITY + " text,"
	                                                        + TableConfig.COLUMN_VT_AUDIO_CODEC_PRIORITY + " text,"
	                                                        + TableConfig.COLUMN_VT_AUDIO_CODEC_LIST + " text,"
	                                                        + TableConfig.COLUMN_VT_VIDEO_CODEC_PRIORITY + " text,"
	                                                        + TableConfig.COLUMN_VT_VIDEO_CODEC_LIST + " text,"
	                                                        + TableConfig.COLUMN_P2P_MODE_TEST + " integer,"
	                                                        + TableConfig.COLUMN_MEDIA_ENGINE_LOG_ENABLE + " integer,"
	                                                        + TableConfig.COLUMN_RTCP_CHECK_IGNORE + " integer,"
	                                                        + TableConfig.COLUMN_PSDOCUMENT_INIT + " integer,"
	                                                        + TableConfig.COLUMN_TEST_DOMAIN_MODE + " integer,"
	                                                        + TableConfig.COLUMN_TEST_DOMAIN_ADDRESS + " text,"
															+ TableConfig.COLUMN_DTMF_BYPASS_MODE + " integer,"
															+ TableConfig.COLUMN_CONFIGURATION_IP_ADDRESS + " text," + TableConfig.COLUMN_CONFIGURATION_PORT + " text,"
															+ TableConfig.COLUMN_DEVICE_LIMIT_ENABLE + " integer,"
			                                                + TableConfig.COLUMN_DUMMY_VERSION_ENABLE + " integer,"
	                                                        + TableConfig.COLUMN_DUMMY_VERSION + " text,"
															+ TableConfig.COLUMN_SPIRIT_MIN_JITTER_ENABLE + " integer,"
															+ TableConfig.COLUMN_SPIRIT_MIN_JITTER + " text,"
															+ TableConfig.COLUMN_SPIRIT_MAX_JITTER_ENABLE + " integer,"
															+ TableConfig.COLUMN_SPIRIT_MAX_JITTER + " text,"
															+ TableConfig.COLUMN_WIFI_MODE + " integer,"
															+ TableConfig.COLUMN_RESTART_MODE + " integer,"
															+ TableConfig.COLUMN_VOICESET_MODE + " text,"
															+ TableConfig.COLUMN_HOMEMONITORING_MODE + " text,"
															+ TableConfig.COLUMN_EXIT_AFTER_VT_CALL_ENABLE + " integer,"
                                                            + TableConfig.COLUMN_SPEAKER_MODE + " text,"
                                                            + TableConfig.COLUMN_VP_CALL_ACCEPT_MODE + " text,"
                                                            + TableConfig.COLUMN_DOCK_STATE + " integer,"
                                                            + TableConfig.COLUMN_USE_SAMSUNG_NXP_ENABLE + " integer"
                                                            + ");";

		/**
		 * Same pattern as the other tables; the single seed row inserted by PROFILE_TABLE_INIT
		 * receives seq 1.
		 */
		private static final String PROFILE_TABLE_CREATE	= "create table IF NOT EXISTS profile(" + TableProfile.COLUMN_SEQ + " integer primary key autoincrement,"
	                                                        + TableProfile.COLUMN_AVATAR + " text,"
															+ TableProfile.COLUMN_NICH_NAME + " text,"
															+ TableProfile.COLUMN_BIRTH_DAY + " text,"
															+ TableProfile.COLUMN_ID_SEARCH_ALLOW + " integer,"
															+ TableProfile.COLUMN_ID_USE_CONSENT + " integer,"
															+ TableProfile.COLUMN_TODAY_STATE + " text,"
															+ TableProfile.COLUMN_EXT_PHONE + " text,"
															+ TableProfile.COLUMN_EMAIL + " text,"
															+ TableProfile.COLUMN_HOMEPAGE + " text,"
															+ TableProfile.COLUMN_IMAGE_PS_PATH + " text,"
															+ TableProfile.COLUMN_IMAGE_PS_ETAG + " text,"
															+ TableProfile.COLUMN_THUMBNAIL_IMAGE_PS_PATH + " text,"
															+ TableProfile.COLUMN_THUMBNAIL_IMAGE_PS_ETAG + " text);";
		// @formatter:on

		private static final String					SETTING_TABLE_INIT;
		/**
		 * Assigned in the static block below, which runs after the ringtone fields above because
		 * static initializers execute in source order; that ordering lets SETTING_TABLE_INIT use
		 * their values.
		 */
		private static final String					CONFIG_TABLE_INIT;
		private static final String					PROFILE_TABLE_INIT;
		
		/**
		 * Looks up the system default notification sound once, at class load, through the static
		 * context; the result is null when no default is set.
		 */
		private static Uri							defalutMessageRingtoneUri			= RingtoneManager
																								.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
		/**
		 * Empty string when no Ringtone can be resolved for that URI; otherwise getRingtone is
		 * called a second time to read the title.
		 */
		private static String						tempTitle							= RingtoneManager.getRingtone(mContext, defalutMessageRingtoneUri) == null ? "" : RingtoneManager
																								.getRingtone(mContext, defalutMessageRingtoneUri).getTitle(
																										mContext);
		/**
		 * A null default URI uses the fixed literal as the title instead of tempTitle; otherwise
		 * tempTitle is used, even when it is empty.
		 */
		private static String						defalutMessageRingtoneTitle			= defalutMessageRingtoneUri == null ? "무음"
						                                                                        : tempTitle;
		  																						
	    /**
	     * Empty when there is no default, so the seeded message ringtone path becomes '' rather
	     * than the text "null".
	     */
	    private static String                       defalutMessageRingtoneUriString     = defalutMessageRingtoneUri == null ? "" : defalutMessageRingtoneUri.toString();
	    
		/**
		 * Builds the three seed INSERT statements by string concatenation, so each column list
		 * must line up one-to-one with its values, with text values in single quotes.
		 * CONFIG_TABLE_INIT names 40 of the 41 non-seq config columns and leaves
		 * rtcp_check_ignore_enabled out. PROFILE_TABLE_INIT sets both consent flags to 1 and
		 * points the avatar at a file under ClientPhoneApp._BASE_FOLDER, leaving every other text
		 * column as ''.
		 */
		static
		{
			// Supplies 35 values, one for every setting column except seq. The column order
			// differs from the create statement because chatting_background_update comes after
			// is_profile_created, so the trailing values map to: ubox id '', profile created 0,
			// background update 1, no-provision 0, full option 0, touch lock always 0, touch lock
			// in docking 1. Each single quote in the ringtone title is doubled so the title stays
			// one SQL literal; for example, It's becomes It''s.
			SETTING_TABLE_INIT = "insert into setting(" + TableSetting.COLUMN_RINGTONE_PATH + "," + TableSetting.COLUMN_RINGTONE_TITLE
					+ "," + TableSetting.COLUMN_SEND_CALL_TIME + "," + TableSetting.COLUMN_RECEIVE_CALL_TIME + ","
					+ TableSetting.COLUMN_CALL_TIME_MONTH + "," + TableSetting.COLUMN_AUTO_RUN + ","
					+ TableSetting.COLUMN_VIDEO_SETTINGS_DEFAULT + "," + TableSetting.COLUMN_VIDEO_SETTINGS + ","
					+ TableSetting.COLUMN_LOGIN_ID + "," + TableSetting.COLUMN_LOGIN_PASSWORD + ","
					+ TableSetting.COLUMN_CERT_PHONE_NUM + "," + TableSetting.COLUMN_CERT_SMS_NUM + ","
					+ TableSetting.COLUMN_CERT_COMPLETE + "," + TableSetting.COLUMN_SIP_ID + ","
					+ TableSetting.COLUMN_SIP_PASSWORD + "," + TableSetting.COLUMN_SIP_TELNO + ","
					+ TableSetting.COLUMN_SIP_PROXY_IP + "," + TableSetting.COLUMN_INCLUDE_PICTURE_INFO_UPDATE + ","
					+ TableSetting.COLUMN_AUTO_FRIEND_RECOM + "," + TableSetting.COLUMN_CHATTING_BACKGROUND + ","
					+ TableSetting.COLUMN_CALL_DIAL_SKIN + "," + TableSetting.COLUMN_MESSAGE_RINGTONE_PATH + ","
					+ TableSetting.COLUMN_MESSAGE_RINGTONE_TITLE + "," + TableSetting.COLUMN_PASSWORD + ","
					+ TableSetting.COLUMN_PASSWORD_ROCK + "," + TableSetting.COLUMN_VIBRATION + ","
					+ TableSetting.COLUMN_MESSAGE_PREVIEW + "," + TableSetting.COLUMN_CALL_FORWARD_NUMBER + ","
					+ TableSetting.COLUMN_UBOX_IMORY_ID + "," + TableSetting.COLUMN_PROFILE_CREATED + ","
					+ TableSetting.COLUMN_CHATTING_BACKGROUND_UPDATE + "," + TableSetting.COLUMN_NO_PROVISION_MODE + "," 
					+ TableSetting.COLUMN_FULL_OPTION_CHECKED + ","
					+ TableSetting.COLUMN_TOUCH_LOCK_DISABLE_ALWAYS + "," + TableSetting.COLUMN_TOUCH_LOCK_DISABLE_IN_DOCKING + ")"
					+ " values" + "(" + "'content://settings/system/ringtone'," + "'기본음'," + "0," + "0,"
					+ "0," + "1," + "0," + "'" + ClientPhoneApp._BASE_FOLDER + "/.vt/videoimage.jpg',"
					+ "'','','','',0,'','','','',0," + "0," + "0," + "0," + "'" + defalutMessageRingtoneUriString + "',"
					+ "'" + defalutMessageRingtoneTitle.replace("'", "''") + "'," + "''," + "0," + "0," + "1," + "'',"
					+ "'',0,1,0,0,0,1);";
			// @formatter:off
			CONFIG_TABLE_INIT = "insert into config(" + TableConfig.COLUMN_USE_TEST_REGIINFO
					+ "," + TableConfig.COLUMN_OUTBOUND_PROXY
					+ "," + TableConfig.COLUMN_PUBLIC_URI
					+ "," + TableConfig.COLUMN_PRIVATE_URI
					+ "," + TableConfig.COLUMN_PASSWORD
					+ "," + TableConfig.COLUMN_RSSI_1
					+ "," + TableConfig.COLUMN_RSSI_2
					+ "," + TableConfig.COLUMN_RSSI_SOUND
					+ "," + TableConfig.COLUMN_OUTGOIN_WAIT_TIME
					+ "," + TableConfig.COLUMN_INCOMING_WAIT_TIME
					+ "," + TableConfig.COLUMN_SESSION_EXPIRE_TIME
					+ "," + TableConfig.COLUMN_VOIP_AUDIO_CODEC_PRIORITY
					+ "," + TableConfig.COLUMN_VT_AUDIO_CODEC_PRIORITY
					+ "," + TableConfig.COLUMN_VT_AUDIO_CODEC_LIST
					+ "," + TableConfig.COLUMN_VT_VIDEO_CODEC_PRIORITY
					+ "," + TableConfig.COLUMN_VT_VIDEO_CODEC_LIST
					+ "," + TableConfig.COLUMN_P2P_MODE_TEST
					+ "," + TableConfig.COLUMN_MEDIA_ENGINE_LOG_ENABLE
					+ "," + TableConfig.COLUMN_PSDOCUMENT_INIT
					+ "," + TableConfig.COLUMN_TEST_DOMAIN_MODE
					+ "," + TableConfig.COLUMN_TEST_DOMAIN_ADDRESS
					+ "," + TableConfig.COLUMN_DTMF_BYPASS_MODE
					+ "," + TableConfig.COLUMN_CONFIGURATION_IP_ADDRESS
					+ "," + TableConfig.COLUMN_CONFIGURATION_PORT
					+ "," + TableConfig.COLUMN_DEVICE_LIMIT_ENABLE
					+ "," + TableConfig.COLUMN_DUMMY_VERSION_ENABLE
					+ "," + TableConfig.COLUMN_DUMMY_VERSION
					+ "," + TableConfig.COLUMN_SPIRIT_MIN_JITTER_ENABLE
					+ "," + TableConfig.COLUMN_SPIRIT_MIN_JITTER
					+ "," + TableConfig.COLUMN_SPIRIT_MAX_JITTER_ENABLE
					+ "," + TableConfig.COLUMN_SPIRIT_MAX_JITTER
					+ "," + TableConfig.COLUMN_WIFI_MODE
					+ "," + TableConfig.COLUMN_RESTART_MODE
					+ "," + TableConfig.COLUMN_VOICESET_MODE
					+ "," + TableConfig.COLUMN_HOMEMONITORING_MODE
					+ "," + TableConfig.COLUMN_EXIT_AFTER_VT_CALL_ENABLE
                    + "," + TableConfig.COLUMN_SPEAKER_MODE
                    + "," + TableConfig.COLUMN_VP_CALL_ACCEPT_MODE
                    + "," + TableConfig.COLUMN_DOCK_STATE
                    + "," + TableConfig.COLUMN_USE_SAMSUNG_NXP_ENABLE
					+ ")" + " values"
					+ "("
					+ 0         // TestRegiInfo
					+ "," + "'sip:203.0.113.10:5060;lr'"        // Outbound Proxy
					+ "," + "'07000000000'"                     // Public URI
					+ "," + "'07000000000_0'"                   // Private URI
					+ "," + "'000000000'"                       // Password
					+ "," + (-79)                               // RSSI 1
					+ "," + (-90)                               // RSSI 2
					+ "," + 1                                   // RSSI Sound
					+ "," + "'185'"                             // Outgoing Wait Time
					+ "," + "'60'"                              // Incoming Wait Time
					+ "," + "'240'"                             // Session Expire Time
					+ "," + "'ARM-WB,IPMR,G711a,G711u,ARM-NB'"  // VoIP audio codec priority.
					+ "," + "'ARM-NB,ARM-WB,G711a'"             // VT audio codec priority.
					+ "," + "'ARM-NB,G711a,ARM-WB'"             // VT audio code list.
					+ "," + "'H.264-QVGA-PORTRAIT,H.264-QVGA,H.263'"    // VT video codec priority.
					+ "," + "'H.263,H.264-QVGA-PORTRAIT,H.264-QVGA'"    // VT video code list.
					+ "," + 0     			    				// P2P mode test
					+ "," + 0     			    				// Media log enabled
					+ "," + 0     			    				// ps_document_initialized
					+ "," + 0    			    				// TestDomainMode
					+ "," + "'192.168.0.15:5060'"               // TestDomainAddress
					+ "," + 0    			    				// DTMFBypassMode
					+ "," + "'rpcs.provider.example'"           // ConfigurationIPAddress
					+ "," + "'443'"                             // ConfigurationPort
					+ "," + 0                                   // DeviceLimitEnable
					+ "," + 0                                   // DummyVersionEnable
					+ "," + "''"                       			// DummyVersion(Default Empty)
					+ "," + 1                                   // SpiritMinJitterEnable
					+ "," + "'60'"                              // SpiritMinJitter
					+ "," + 0                                   // SpiritMaxJitterEnable
					+ "," + "'160'"                             // SpiritMaxJitter
					+ "," + 0                                   // WiFi Mode
					+ "," + 1                                   // Restart Mode(Default ON)
					+ "," + "'OFF'"                             // VoiceSet Mode
					+ "," + "'OFF'"                             // HomeMonitoring Mode
					+ "," + 0                                   // Exit After VT Call enabled
					+ "," + "'OFF'"                             // SpeakerMode
					+ "," + "'VCOFF'"                           // VP Call Accept Mode
					+ "," + "'0'"                               // Dock State
					+ "," + "'1'"                               // USE_SAMSUNG_NXP_ENABLE
					+ ");";
			// @formatter:on
			PROFILE_TABLE_INIT = "insert into profile("
					   + TableProfile.COLUMN_AVATAR 							+ "," 
					   + TableProfile.COLUMN_NICH_NAME 							+ "," 
					   + TableProfile.COLUMN_BIRTH_DAY 							+ "," 
					   + TableProfile.COLUMN_ID_SEARCH_ALLOW 					+ "," 
					   + TableProfile.COLUMN_ID_USE_CONSENT 					+ "," 
					   + TableProfile.COLUMN_TODAY_STATE 						+ "," 
					   + TableProfile.COLUMN_EXT_PHONE 							+ "," 
					   + TableProfile.COLUMN_EMAIL 								+ "," 
					   + TableProfile.COLUMN_HOMEPAGE 							+ "," 
					   + TableProfile.COLUMN_IMAGE_PS_PATH 						+ "," 
					   + TableProfile.COLUMN_IMAGE_PS_ETAG 						+ "," 
					   + TableProfile.COLUMN_THUMBNAIL_IMAGE_PS_PATH 	+ "," 
					   + TableProfile.COLUMN_THUMBNAIL_IMAGE_PS_ETAG 	+ ")"
					   + " values(" 
					   + "'" + ClientPhoneApp._BASE_FOLDER + "/.profile/profileimage.jpg',"
					   + "'',"
					   + "'',"
					   + "1," 		// Default 공개
					   + "1," 		// Default 동의
					   + "'',"
					   + "'',"
					   + "'',"
					   + "'',"
					   + "'',"
					   + "'',"
					   + "''," 
					   + "''" 
					   + ");";
		}

		/**
		 * Stores the name and version only; the database file is opened or created when
		 * getWritableDatabase is called.
		 */
		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// SQLiteOpenHelper runs this once for a new file inside a transaction, so if any
			// statement throws, nothing is kept and the next open tries again. The tables are
			// created before the seed inserts because each INSERT needs its table.
			db.execSQL(SETTING_TABLE_CREATE);
			db.execSQL(CONFIG_TABLE_CREATE);
			db.execSQL(PROFILE_TABLE_CREATE);
			// Seeding happens only here, so an existing database never receives new default rows,
			// and each table starts with exactly one row whose seq is 1.
			db.execSQL(SETTING_TABLE_INIT);
			db.execSQL(CONFIG_TABLE_INIT);
			db.execSQL(PROFILE_TABLE_INIT);
		}

		/**
		 * Called when the stored version is below DATABASE_VERSION. Both blocks run only for a
		 * step from version 1 or lower to version 2 or higher, so a later step from 2 upward does
		 * nothing here. Tables are altered in place rather than dropped, so existing rows keep
		 * their data.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			LogUtil.logMessage(false, "ClientSettingProvider", "Upgrading databse from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

			// oldVersion 1 이하에서 업데이트 되고, newVersion 이 1 초과하게 된 경우에만 로직 실행.
			// Version 2 creates the setting table with both columns, so only version 1 lacks them.
			if ((oldVersion <= 1) && (newVersion > 1))
			{
				// ALTER TABLE leaves the new columns NULL in existing rows, so the UPDATE that
				// follows fills every row with the same 0 and 1 that SETTING_TABLE_INIT gives a
				// fresh database.
				db.execSQL("ALTER TABLE "+SETTING_TABLE+" ADD COLUMN "+TableSetting.COLUMN_TOUCH_LOCK_DISABLE_ALWAYS+" integer;");
				db.execSQL("ALTER TABLE "+SETTING_TABLE+" ADD COLUMN "+TableSetting.COLUMN_TOUCH_LOCK_DISABLE_IN_DOCKING+" integer;");
				db.execSQL("UPDATE "+SETTING_TABLE+" SET "+TableSetting.COLUMN_TOUCH_LOCK_DISABLE_ALWAYS+"=0, "+TableSetting.COLUMN_TOUCH_LOCK_DISABLE_IN_DOCKING+"=1;");
			}

			// oldVersion 이 1 이하이고, newVersion 이 1보다 큰경우 로직 실행.
		    if ((oldVersion <= 1) && (newVersion > 1))
			{
		        // The value returned by readLegacySetting is passed unchanged to
		        // writeLegacySetting. Both use the provider's static context, which onCreate has
		        // already set because the upgrade runs inside getWritableDatabase.
		        String imageFile = SettingUtil.readLegacySetting(ClientSettingProvider.mContext);
		        SettingUtil.writeLegacySetting(ClientSettingProvider.mContext, imageFile);
			}
		}
	}

	/**
	 * Deletes from the table chosen by the URI and returns the number of rows removed. For a row
	 * URI, seq from the last path segment is ANDed with the caller's clause: deleting config row 1
	 * with where "wifi_mode=0" runs "seq=1 AND (wifi_mode=0)". The parentheses stop an OR in the
	 * caller's clause from widening the match, and observers of the exact URI are notified even
	 * when no row was deleted.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
	{
		int count = 0;

		switch (mUriMatcher.match(uri))
		{
			case SETTING:
				count = mDB.delete(SETTING_TABLE, where, whereArgs);
				break;
			case SETTING_ID:
				// Path segment 0 is the table name and segment 1 is the id; the "/#" pattern
				// admits only digits, so the concatenated value is a number.
				String segment = uri.getPathSegments().get(1);
				count = mDB.delete(SETTING_TABLE, TableSetting.COLUMN_SEQ + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
				break;
			case CONFIG:
				count = mDB.delete(CONFIG_TABLE, where, whereArgs);
				break;
			case CONFIG_ID:
				// segment was declared in the SETTING_ID case, and all cases share one switch
				// scope, so it is reassigned here rather than declared again.
				segment = uri.getPathSegments().get(1);
				count = mDB.delete(CONFIG_TABLE, TableConfig.COLUMN_SEQ + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
				break;

			case PROFILE :
				count = mDB.delete(PROFILE_TABLE, where, whereArgs);
				break;
			case PROFILE_ID :
				segment = uri.getPathSegments().get(1);
				count = mDB.delete(PROFILE_TABLE, TableProfile.COLUMN_SEQ + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
				break;
			// Unmatched URIs throw before notifyChange, so no notification is sent for them.
			default :
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Maps each match code to a MIME type: cursor.dir for a whole table and cursor.item for one
	 * row, with the table name as the subtype suffix. Unmatched URIs throw
	 * IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri)
	{
		switch (mUriMatcher.match(uri))
		{
			case SETTING:
				return "vnd.android.cursor.dir/vnd.vt.setting";
			case SETTING_ID:
				return "vnd.android.cursor.item/vnd.vt.setting";
			case CONFIG:
				return "vnd.android.cursor.dir/vnd.vt.config";
			case CONFIG_ID:
				return "vnd.android.cursor.item/vnd.vt.config";

			case PROFILE :
				return "vnd.android.cursor.dir/vnd.vt.profile";
			case PROFILE_ID :
				return "vnd.android.cursor.item/vnd.vt.profile";

			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	/**
	 * Inserts into the table named by the URI, treating a row URI like its table URI so the id in
	 * the path is ignored. It returns the table URI with the new row id appended, so a new config
	 * row with id 2 yields the config URI followed by /2. SQLiteDatabase.insert returns -1 on
	 * failure, so rowId > 0 is the success test; failed inserts and unmatched URIs both end at the
	 * SQLException.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		long rowId = 0;

		switch (mUriMatcher.match(uri))
		{
			case SETTING:
			case SETTING_ID:
				// Naming seq as the null-column hack lets an empty ContentValues still form a
				// valid INSERT, and SQLite then assigns the seq itself.
				rowId = mDB.insert(SETTING_TABLE, TableSetting.COLUMN_SEQ, values);
				if (rowId > 0)
				{
					Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
					// Notifies the new row's URI; cursors registered on the table URI also hear it
					// because setNotificationUri watches descendant URIs.
					getContext().getContentResolver().notifyChange(_uri, null);
					return _uri;
				}
				break;
			case CONFIG:
			case CONFIG_ID:
				rowId = mDB.insert(CONFIG_TABLE, TableConfig.COLUMN_SEQ, values);
				if (rowId > 0)
				{
					Uri _uri = ContentUris.withAppendedId(CONTENT_CONFIG_URI, rowId);
					getContext().getContentResolver().notifyChange(_uri, null);
					return _uri;
				}
				break;

			case PROFILE :
			case PROFILE_ID :
				rowId = mDB.insert(PROFILE_TABLE, TableProfile.COLUMN_SEQ, values);
				if (rowId > 0)
				{
					Uri _uri = ContentUris.withAppendedId(CONTENT_PROFILE_URI, rowId);
					getContext().getContentResolver().notifyChange(_uri, null);
					return _uri;
				}
				break;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Built once in the static block below. NO_MATCH makes unregistered URIs return -1, which each
	 * switch sends to its default branch.
	 */
	private static final UriMatcher	mUriMatcher;
	static
	{
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI("com.priralio.GCAClient.Provider", "setting", SETTING);
		// "#" matches a single all-digit segment, so a path such as setting/abc matches nothing.
		mUriMatcher.addURI("com.priralio.GCAClient.Provider", "setting/#", SETTING_ID);
		mUriMatcher.addURI("com.priralio.GCAClient.Provider", "config", CONFIG);
		mUriMatcher.addURI("com.priralio.GCAClient.Provider", "config/#", CONFIG_ID);

		mUriMatcher.addURI("com.priralio.GCAClient.Provider", "profile", PROFILE);
		mUriMatcher.addURI("com.priralio.GCAClient.Provider", "profile/#", PROFILE_ID);
	}

	/**
	 * Order matters here: mContext must be set before DatabaseHelper is first used, and mDB must
	 * be open before setDefaultRingtoneByTitle writes to it. getWritableDatabase also runs the
	 * helper's onCreate or onUpgrade, so the seed row with seq 1 exists by the time the ringtone
	 * update targets it.
	 */
	@Override
	public boolean onCreate()
	{
		mContext = getContext();

		DatabaseHelper dbHelper = new DatabaseHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
		mDB = dbHelper.getWritableDatabase();

		// The flag read below makes the ringtone step run on each start only until the flag is
		// committed as true.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		// Set custom notification ringtone
		if (!prefs.getBoolean(KEY_DEFAULT_NOTIFICATION_RINGTONE, false))
		{
			setDefaultRingtoneByTitle(DEFAULT_NOTIFICATION_RINGTONE_TITLE);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(KEY_DEFAULT_NOTIFICATION_RINGTONE, true);
			// commit writes synchronously, so the flag is stored before onCreate returns.
			editor.commit();
		}
		// getWritableDatabase throws instead of returning null when it cannot open the file, so
		// reaching this line normally yields true.
		return mDB == null ? false : true;
	}

	/**
	 * Picks the table from the URI and, for row URIs, adds seq = id as a WHERE clause, which
	 * SQLiteQueryBuilder ANDs with the caller's selection. sortOrder defaults to seq only for row
	 * URIs. With a null projection the cursor's columns follow the create statement, which is the
	 * order the Table* COLUMN_IDX constants assume.
	 */
	@Override
	public Cursor query(Uri uri,
		String[] projection,
		String selection,
		String[] selectionArgs,
		String sortOrder)
	{

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (mUriMatcher.match(uri))
		{
			case SETTING:
				qb.setTables(SETTING_TABLE);
				break;

			case SETTING_ID:
				qb.setTables(SETTING_TABLE);
				// For setting row 1 with selection "auto_run=1", the builder produces roughly
				// WHERE (seq=1) AND (auto_run=1).
				qb.appendWhere(TableSetting.COLUMN_SEQ + "=" + uri.getPathSegments().get(1));

				if (TextUtils.isEmpty(sortOrder))
				{
					sortOrder = TableSetting.COLUMN_SEQ;
				}
				break;

			case CONFIG:
				qb.setTables(CONFIG_TABLE);
				break;

			case CONFIG_ID:
				qb.setTables(CONFIG_TABLE);
				qb.appendWhere(TableConfig.COLUMN_SEQ + "=" + uri.getPathSegments().get(1));

				if (TextUtils.isEmpty(sortOrder))
				{
					sortOrder = TableConfig.COLUMN_SEQ;
				}
				break;

			case PROFILE :
				qb.setTables(PROFILE_TABLE);
				break;
			case PROFILE_ID :
				qb.setTables(PROFILE_TABLE);
				qb.appendWhere(TableProfile.COLUMN_SEQ + "=" + uri.getPathSegments().get(1));

				if (TextUtils.isEmpty(sortOrder))
				{
					sortOrder = TableProfile.COLUMN_SEQ;
				}
				break;

			default:
				break;
		}

		Cursor c = qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);

		// Registers the cursor for change notifications on the requested URI; the notifyChange
		// calls in delete, update and insert trigger it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Uses the same URI routing as delete: table URIs pass the caller's where through, and row
	 * URIs put seq = id in front of it, joined with AND. Returns the number of rows changed and
	 * notifies the URI as given; unmatched URIs throw IllegalArgumentException before any write.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
	{
		int count = 0;
		switch (mUriMatcher.match(uri))
		{
			case SETTING:
				count = mDB.update(SETTING_TABLE, values, where, whereArgs);
				break;
			case SETTING_ID:
				// For setting row 1 with a null where, the clause is just seq=1, because
				// TextUtils.isEmpty treats null and "" alike.
				String segment = uri.getPathSegments().get(1);
				count = mDB.update(SETTING_TABLE, values, TableSetting.COLUMN_SEQ + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
				break;
			case CONFIG:
				count = mDB.update(CONFIG_TABLE, values, where, whereArgs);
				break;
			case CONFIG_ID:
				segment = uri.getPathSegments().get(1);
				count = mDB.update(CONFIG_TABLE, values, TableConfig.COLUMN_SEQ + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
				break;

			case PROFILE :
				count = mDB.update(PROFILE_TABLE, values, where, whereArgs);
				break;
			case PROFILE_ID :
				segment = uri.getPathSegments().get(1);
				count = mDB.update(PROFILE_TABLE, values, TableProfile.COLUMN_SEQ + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
				break;

			default :
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
