/*
 * Keeps an in-memory copy of three tables exposed by ClientSettingProvider: settings, config and
 * profile. The constructor reads one row from each table into plain fields and then registers one
 * ContentObserver per table URI. When a table changes, its observer re-reads that table and only
 * then calls the matching listener, so listeners see the fresh values. The getters return the
 * cached fields without querying, and many of them map a stored int to a boolean. Call recycle
 * when the cache is no longer needed so the resolver stops delivering change notifications.
 */
package com.priralio.GCAClient.setting;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

public class SettingsCache {
    private ContentResolver mResolver;
    private Context         mContext;
    /**
     * The observers are registered on exactly these URIs with notifyForDescendants set to false,
     * so a change must be notified on the same URI to refresh the cache.
     */
    private Uri             CONTENT_URI = ClientSettingProvider.CONTENT_URI;
    private Uri             CONTENT_CONFIG_URI = ClientSettingProvider.CONTENT_CONFIG_URI;
    private Uri             CONTENT_PROFILE_URI = ClientSettingProvider.CONTENT_PROFILE_URI;

    /**
     * Each table has a single listener slot. It may be null, and each observer checks for null
     * before calling it.
     */
    private ConfigTableChangedListener    mConfigChangedListener;
    private SettingTableChangedListener   mSettingChangedListener;
    private ProfileTableChangedListener   mProfileChangedListener;

    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so the
     * cache must be created on a thread that has a Looper. Every onChange below, with its refresh
     * and listener call, then runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * The settings table is reloaded before the listener runs, so a listener that calls the
     * setting getters reads the new row.
     */
    private ContentObserver mSettingObserver = new ContentObserver(mHandler){
        public void onChange(boolean selfChange) {
            updateSetting();
            if(mSettingChangedListener != null) mSettingChangedListener.OnChanged();
        }
    };

    /**
     * Reloads the config table, which also holds the dock state and the NXP flag, and then
     * notifies the config listener.
     */
    private ContentObserver mConfigObserver = new ContentObserver(mHandler){
        public void onChange(boolean selfChange) {
            updateConfig();
            if(mConfigChangedListener != null) mConfigChangedListener.OnChanged();
        }
    };

    /**
     * The profile cache is refreshed before the listener is called, so a listener that reads
     * profile getters sees the new values.
     */
    private ContentObserver mProfileObserver = new ContentObserver(mHandler){
        public void onChange(boolean selfChange) {
            updateProfile();
            
            if(mProfileChangedListener != null) mProfileChangedListener.OnChanged();
        }
    };
    
    /**
     * All three tables are loaded before the observers are registered, so the getters have values
     * as soon as the constructor returns. A change that lands between a load and its registration
     * is only picked up at the next notification for that URI.
     */
    public SettingsCache(Context context){
        mContext = context;  
        mResolver = mContext.getContentResolver();
        updateSetting();
        updateConfig();
        updateProfile();

        registerObservers();
    }

    /**
     * With notifyForDescendants set to false, a change notified on a child URI such as
     * CONTENT_URI/5 does not trigger these observers.
     */
    private void registerObservers(){
        mResolver.registerContentObserver(CONTENT_URI, false, mSettingObserver);
        mResolver.registerContentObserver(CONTENT_CONFIG_URI, false, mConfigObserver);
        mResolver.registerContentObserver(CONTENT_PROFILE_URI, false, mProfileObserver);
    }

    private void unregisterObservers(){
        mResolver.unregisterContentObserver(mProfileObserver);
        mResolver.unregisterContentObserver(mConfigObserver);
        mResolver.unregisterContentObserver(mSettingObserver);
    }

    /**
     * Releases the three observers. Until this is called, the resolver keeps a reference to them
     * and, through them, to this cache, and it keeps refreshing the fields on change.
     */
    public void recycle() {
        unregisterObservers();
    }

    /**
     * Callback for changes to the settings table. OnChanged runs on the handler thread after
     * updateSetting has finished.
     */
    public interface SettingTableChangedListener{
        public void OnChanged();
    }

    /**
     * Callback for changes to the config table. OnChanged is called after updateConfig has
     * refreshed the config-backed getters.
     */
    public interface ConfigTableChangedListener {
        public void OnChanged();
    }

    /**
     * Callback for changes to the profile table. OnChanged is called after updateProfile has
     * refreshed the profile getters.
     */
    public interface ProfileTableChangedListener{
        public void OnChanged();
    }

    /**
     * Replaces any earlier settings listener. Passing null stops notifications, while the cache
     * itself still refreshes.
     */
    public void setOnSettingTableListener(SettingTableChangedListener listener){
        mSettingChangedListener = listener;
    }

    public void setOnConfigTableListener(ConfigTableChangedListener listener){
        mConfigChangedListener = listener;
    }

    public void setProfileTableListener(ProfileTableChangedListener listener){
        mProfileChangedListener = listener;
    }
    
    private String mSpeakerMode;    // ON, OFF
    /**
     * The int flags in this group hold raw column values. Their getters treat exactly 1 as true
     * and any other value, including 0, 2 or -1, as false.
     */
    private int mConfigSpiritMaxJitterEnable;   // 1:enable, 0:disable
    private String mConfigSpiritMaxJitterValue;
    private int mConfigSpiritMinJitterEnable;   // 1:enable, 0:disable
    private String mConfigSpiritMinJitterValue;
    private int mConfigDeviceLimitEnable;
    private int mConfigDummyVersionEnable;
    private String mConfigDummyVersion;
    private String mConfig_ConfigurationIpAddress;
    private String mConfig_ConfigurationPort;
    private int mConfig_Dtmf_Bypass_mode;
    private String mConfig_Public_Uri;
    private String mConfig_Private_Uri;
    private String mConfig_Password;
    private String mConfig_voip_audio_codec_priority;
    private String mConfig_vt_audio_codec_priority;
    private String mConfig_vt_audio_codec_list;
    private String mConfig_vt_video_codec_priority;
    private String mConfig_vt_video_codec_list;
    private String mConfig_incoming_wait_time;
    private String mConfig_outgoing_wait_time;
    private String mConfig_session_expire_time;
    private int mConfig_ps_document_init;
    
    private String mConfig_Outbound_Proxy;
    
    private int mConfig_p2p_mode_test;
    private int mConfig_media_engine_log_enable;
    private int mConfig_rtcp_check_ignore_enabled;
    private int mConfig_device_auth_ignore_enabled;
    private int mConfig_test_user_domain_mode;
    private String mConfig_test_user_domain_address;
    private int mConfig_Use_Text_RegiInfo;
    private int mConfig_rssi_1;
    private int mConfig_rssi_2;
    private int mConfig_rssi_sound;
    
    private int mExitAfterVTCallEnable;
    private String mHomemonitoring_Mode;
    private String mVoiceset_Mode;
    private int mWifi_Mode;
    private int mRestart_Mode;
    private String mVPCallAcceptMode;
    
    public int GetCallTimeMonth() {
        return mSettings_call_time_month;
    }
    public String GetHomemonitoring_Mode(){
        return mHomemonitoring_Mode;
    }
    public int GetRSSI_1() {
        return mConfig_rssi_1;
    }
    public int GetRSSI_2() {
        return mConfig_rssi_2;
    }
    public int GetRSSI_Sound() {
        return mConfig_rssi_sound;
    }
    /**
     * Unboxes the Long field, so updateSetting must have read a row before this getter is called.
     */
    public long GetReceiveCallTime() {
        return mSettings_receive_call_time;
    }
    public String GetRingtonePath() {
        return mSettings_ringtone_path;
    }
    public String GetRingtoneTitle() {
        return mSettings_ringtone_title;
    }
    /**
     * Like GetReceiveCallTime, this unboxes a Long that only exists after a settings row has been
     * read.
     */
    public long GetSendCallTime() {
        return mSettings_send_call_time;
    }
    public String GetVoicenotiset_Mode(){
        return mVoiceset_Mode;
    }
    /**
     * Returns true only for a stored 1. A stored 0 or 2 gives false.
     */
    public boolean IsPsDocumentInit(){
        return (mConfig_ps_document_init == 1)?true:false;
    }
    public boolean IsTestUseDomainMode(){
        return (mConfig_test_user_domain_mode == 1)?true:false;
    }
    
    public int getAutoFriendRecom(){
        return mSettings_auto_friend_recom;
    }

    public boolean getAutoRun(){
        return (mSettings_auto_run == 1)?true:false;
    }

    public String getCallForwardNumber(){
        return mSettings_call_forward_number;
    }

    public String getCertPhoneNumber(){
        return mSettings_cert_phone_number;
    }

    public String getCertSmsNumber(){
        return mSettings_cert_sms_number;
    }

    public int getChattingBackground(){
        return mSettings_chatting_background;
    }

    public int getChattingBackgroundUpdate(){
        return mSettings_chatting_background_update;
    }

    public String getConfigurationIpAddress(){
        return mConfig_ConfigurationIpAddress;
    }

    public String getConfigurationPort(){
        return mConfig_ConfigurationPort;
    }

    /**
     * Device limit is on only when config column 26 holds 1.
     */
    public boolean getDeviceLimitEnable(){
        return mConfigDeviceLimitEnable == 1;
    }
    
    public int getDialerSkin(){
        return mSettings_call_dial_skin;
    }
    
    public int getDockState(){
        return mDockState;
    }

    public boolean getDtmfBypassMode(){
        return (mConfig_Dtmf_Bypass_mode == 1)?true:false;
    }

    public String getDummyVersion(){
        return mConfigDummyVersion;
    }

    public boolean getDummyVersionEnable(){
        return mConfigDummyVersionEnable == 1;
    }

    public boolean getExitAfterVTCallEnable(){
        return (mExitAfterVTCallEnable == 1)?true:false;
    }

    public boolean getFirstFullOptionChecked(){
        return (mSettings_FirstFullOptionChecked == 1) ? true : false;
    }

    public int getIncludePictureInfo(){
        return mSettings_include_picture_info;
    }

    public String getIncomingWaitTime(){
        return mConfig_incoming_wait_time;
    }

    public boolean getIsNoProvisionMode(){
        return (mSettings_NoProvision_Mode == 1)?true:false;
    }

    public boolean getIsProfileCreated(){
        return (mSettings_Profile_created == 1)?true:false;
    }
    
    /**
     * The sense is inverted. The stored column marks touch lock as always disabled, so a stored 1
     * returns false and any other value, for example 0, returns true.
     */
    public boolean getIsTouchLock(){
        return mSettings_touch_lock_disable_always != 1;
    }
    
    /**
     * Unlike getIsTouchLock, this returns the stored flag directly: a stored 1 means touch lock is
     * disabled while docked.
     */
    public boolean getIsTouchLockDisableInDocking(){
        return mSettings_touch_lock_disable_in_docking == 1;
    }
    
    public String getLoginId(){
        return mSettings_login_id;
    }

    public String getLoginPassword(){
        return mSettings_login_password;
    }

    public boolean getMediaEngineLogEnabled(){
        return (mConfig_media_engine_log_enable == 1)?true:false;
    }

    public int getMessagePreview(){
        return mSettings_message_preview;
    }

    public String getMsgRingtonePath(){
        return mSettings_msg_ring_path;
    }

    public String getMsgRingtoneTitle(){
        return mSettings_msg_ring_title;
    }

    public String getOutboundProxy(){
        return mConfig_Outbound_Proxy;
    }

    public String getOutgoingWaitTime(){
        return mConfig_outgoing_wait_time;
    }

    public boolean getP2PModeTest(){
        return (mConfig_p2p_mode_test == 1)?true:false;
    }

    public String getPassword(){
        return mSettings_password;
    }

    /**
     * Returns the raw int from settings column 26 with no mapping to a boolean.
     */
    public int getPasswordRock(){
        return mSettings_password_rock;
    }

    public String getPrivateUri(){
        return mConfig_Private_Uri;
    }
    public String getProfile_avatar(){
        return mProfile_avatar;
    }

    public String getProfile_birth_day(){
        return mProfile_birth_day;
    }

    public String getProfile_email(){
        return mProfile_email;
    }

    public String getProfile_ext_phone(){
        return mProfile_ext_phone;
    }

    public String getProfile_homepage(){
        return mProfile_homepage;
    }

    public String getProfile_image_ps_etag(){
        return mProfile_image_ps_etag;
    }

    public String getProfile_image_ps_path(){
        return mProfile_image_ps_path;
    }

    public String getProfile_nick_name(){
        return mProfile_nick_name;
    }

    public int getProfile_search_allow(){
        return mProfile_search_allow;
    }

    public int getProfile_search_consent(){
        return mProfile_search_consent;
    }

    public String getProfile_thumbnail_image_ps_etag(){
        return mProfile_thumbnail_image_ps_etag;
    }

    public String getProfile_thumbnail_image_ps_path(){
        return mProfile_thumbnail_image_ps_path;
    }

    public String getProfile_today_state(){
        return mProfile_today_state;
    }

    public String getPublicUri(){
        return mConfig_Public_Uri;
    }

    public boolean getRestartMode(){
        return (mRestart_Mode == 1)?true:false;
    }

    public boolean getRtcpCheckIgnore(){
        return (mConfig_rtcp_check_ignore_enabled == 1)?true:false;
    }

    public String getSIPPassword(){
        return mConfig_Password;
    }

    public String getSessionEpireTime(){
        return mConfig_session_expire_time;
    }

    public String getSettingSipId(){
        return mSettings_sip_id;
    }

    public String getSettingSipPassword(){
        return mSettings_sip_password;
    }

    public String getSettingSipProxyIp(){
        return mSettings_sip_proxy_ip;
    }

    public String getSettingSipTelno(){
        return mSettings_sip_telno;
    }

    /**
     * Compares with "ON" case-sensitively, so "on" or "OFF" both give false. It needs updateConfig
     * to have loaded a non-null string from config column 38.
     */
    public boolean getSpeakerMode(){
        return mSpeakerMode.equals("ON");
    }

    public boolean getSpiritMaxJitterEnable(){
        return mConfigSpiritMaxJitterEnable == 1;
    }

    public String getSpiritMaxJitterValue(){
        return mConfigSpiritMaxJitterValue;
    }

    public boolean getSpiritMinJitterEnable(){
        return mConfigSpiritMinJitterEnable == 1;
    }

    public String getSpiritMinJitterValue(){
        return mConfigSpiritMinJitterValue;
    }

    public String getTestUseDomainAddreass(){
        return mConfig_test_user_domain_address;
    }

    public String getUboxImoryId(){
        return mSettings_ubox_imory_id;
    }

    /**
     * Reads the value loaded from config column 41, so it changes only when the config table
     * changes.
     */
    public boolean getUseSamsungNXPEnabel(){
        return mUseSamsungNXPEnalbe == 1;
    }

    public boolean getUseTestRegiInfo(){
        return (mConfig_Use_Text_RegiInfo == 1)?true:false;
    }

    public String getVPCallAcceptMode(){
        return mVPCallAcceptMode;
    }

    public String getVTAudioCodecList(){
        return mConfig_vt_audio_codec_list;
    }

    public String getVTAudioCodecPriority(){
        return mConfig_vt_audio_codec_priority;
    }

    public String getVTVideoCodecList(){
        return mConfig_vt_video_codec_list;
    }

    public String getVTVideoCodecPriority(){
        return mConfig_vt_video_codec_priority;
    }

    public int getVibration(){
        return mSettings_vibration;
    }
    public String getVideoSettings(){
        return mSettings_video_settings;
    }
    
    public int getVideoSettingsDefault(){
        return mSettings_video_settings_default;
    }

    public String getVoIPAudioCodecPriority(){
        return mConfig_voip_audio_codec_priority;
    }

    public boolean getWifiMode(){
        return (mWifi_Mode == 1)?true:false;
    }
    
    /**
     * True only when the stored mode is exactly "VCON". getVPCallAcceptMode returns the same
     * string unchanged.
     */
    public boolean isVPCallAcceptMode(){
        return mVPCallAcceptMode.equals("VCON");
    }


    /**
     * The fields below mirror settings columns 1 to 35 in declaration order. Column 0 of each
     * table is never read.
     */
    private String mSettings_ringtone_path;
    private String mSettings_ringtone_title;
    /**
     * Boxed Long rather than long. Before a settings row has been read these fields are null, not
     * 0.
     */
    private Long mSettings_send_call_time;
    private Long mSettings_receive_call_time;
    private int mSettings_call_time_month;
    private int mSettings_auto_run;
    private int mSettings_video_settings_default;
    private String mSettings_video_settings;
    private String mSettings_login_id;
    private String mSettings_login_password;
    private String mSettings_cert_phone_number;
    private String mSettings_cert_sms_number;
    private int mSettings_cert_complete;
    private String mSettings_sip_id;
    private String mSettings_sip_password;
    private String mSettings_sip_telno;
    private String mSettings_sip_proxy_ip;
    private int mSettings_include_picture_info;
    private int mSettings_auto_friend_recom;
    private int mSettings_chatting_background;
    private int mSettings_chatting_background_update;
    private int mSettings_call_dial_skin;
    private String mSettings_msg_ring_path;
    private String mSettings_msg_ring_title;
    private String mSettings_password;
    private int mSettings_password_rock;
    private int mSettings_vibration;
    private int mSettings_message_preview;
    private String mSettings_call_forward_number;
    private String mSettings_ubox_imory_id;
    private int mSettings_Profile_created;
    private int mSettings_NoProvision_Mode;
    private int mSettings_FirstFullOptionChecked;
    private int mSettings_touch_lock_disable_always;
    private int mSettings_touch_lock_disable_in_docking;
    /**
     * Although it is declared among the settings fields, this is filled by updateConfig from
     * config column 40, so only config changes refresh it.
     */
    private int mDockState;
    /**
     * Filled by updateConfig from config column 41.
     */
    private int mUseSamsungNXPEnalbe;
    /**
     * The profile fields below map to profile table columns 1 to 13 in the same order, and they
     * are written only by updateProfile.
     */
    private String mProfile_avatar;
    private String mProfile_nick_name;
    private String mProfile_birth_day;       
    private int mProfile_search_allow;        
    private int mProfile_search_consent;      
    private String mProfile_today_state;      
    private String mProfile_ext_phone;        
    private String mProfile_email;            
    private String mProfile_homepage;        
    private String mProfile_image_ps_path; 
    private String mProfile_image_ps_etag; 
    private String mProfile_thumbnail_image_ps_path; 
    private String mProfile_thumbnail_image_ps_etag; 

    
    /**
     * Queries the whole settings table with no projection, selection or sort. It reads only the
     * first row and takes each value by fixed column index. Each index must match the provider's
     * column order: inserting a column before index 35 shifts every later field. If the query
     * returns a null cursor, the fields keep their previous values. This method is public, so
     * callers can force a reload; the observer calls it on every settings change.
     */
    public void updateSetting(){
        Cursor cursor = mResolver.query(CONTENT_URI, null, null, null, null);
        if (cursor != null){
            // Positions the cursor on the first row. Every getString, getLong and getInt below
            // reads from that row.
            cursor.moveToFirst(); 
            mSettings_ringtone_path = cursor.getString(1); 
            mSettings_ringtone_title = cursor.getString(2);
            // cursor.getLong returns a primitive that is autoboxed into the Long field.
            mSettings_send_call_time = cursor.getLong(3);
            mSettings_receive_call_time = cursor.getLong(4);
            mSettings_call_time_month = cursor.getInt(5);
            mSettings_auto_run = cursor.getInt(6);
            mSettings_video_settings_default = cursor.getInt(7);
            mSettings_video_settings = cursor.getString(8);
            mSettings_login_id = cursor.getString(9);
            mSettings_login_password = cursor.getString(10);
            mSettings_cert_phone_number = cursor.getString(11);
            mSettings_cert_sms_number = cursor.getString(12);
            mSettings_cert_complete = cursor.getInt(13);
            mSettings_sip_id = cursor.getString(14);
            mSettings_sip_password = cursor.getString(15);
            mSettings_sip_telno = cursor.getString(16);
            mSettings_sip_proxy_ip = cursor.getString(17);
            mSettings_include_picture_info = cursor.getInt(18);
            mSettings_auto_friend_recom = cursor.getInt(19);
            mSettings_chatting_background = cursor.getInt(20);
            mSettings_chatting_background_update = cursor.getInt(21);
            mSettings_call_dial_skin = cursor.getInt(22);
            mSettings_msg_ring_path = cursor.getString(23);
            mSettings_msg_ring_title = cursor.getString(24);
            mSettings_password = cursor.getString(25);
            mSettings_password_rock = cursor.getInt(26);
            mSettings_vibration = cursor.getInt(27);
            mSettings_message_preview = cursor.getInt(28);
            mSettings_call_forward_number = cursor.getString(29);
            mSettings_ubox_imory_id = cursor.getString(30);
            mSettings_Profile_created = cursor.getInt(31);
            mSettings_NoProvision_Mode = cursor.getInt(32);
            mSettings_FirstFullOptionChecked = cursor.getInt(33);
            mSettings_touch_lock_disable_always = cursor.getInt(34);
            mSettings_touch_lock_disable_in_docking = cursor.getInt(35);
    
            // Closes the cursor after all columns have been copied. The copied Strings stay valid
            // after the close.
            cursor.close();
        }
    }
    
    /**
     * Uses the same single-row, fixed-index pattern as updateSetting on the profile table. Here
     * index 1 is the avatar and index 13 the thumbnail etag.
     */
    public void updateProfile(){
        Cursor cursor = mResolver.query(CONTENT_PROFILE_URI, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst(); 
            mProfile_avatar = cursor.getString(1);
            mProfile_nick_name = cursor.getString(2);
            mProfile_birth_day = cursor.getString(3);
            mProfile_search_allow = cursor.getInt(4);
            mProfile_search_consent = cursor.getInt(5);
            mProfile_today_state = cursor.getString(6);
            mProfile_ext_phone = cursor.getString(7);
            mProfile_email = cursor.getString(8);
            mProfile_homepage = cursor.getString(9);
            // The image path and its etag come from adjacent columns 10 and 11, and the thumbnail
            // pair from 12 and 13, so each path is read in the same pass as its etag.
            mProfile_image_ps_path = cursor.getString(10);
            mProfile_image_ps_etag = cursor.getString(11);
            mProfile_thumbnail_image_ps_path = cursor.getString(12);
            mProfile_thumbnail_image_ps_etag = cursor.getString(13);
    
            cursor.close();
        }
    }
    
    /**
     * Reads config columns 1 to 41 from the first row by fixed index. Besides the config values,
     * it also fills the speaker mode, call accept mode, dock state and NXP flag, so all of these
     * change together on a config notification.
     */
    public void updateConfig(){
        Cursor cursor = mResolver.query(CONTENT_CONFIG_URI, null, null, null, null);
        if (cursor != null){
            cursor.moveToFirst(); 
            mConfig_Use_Text_RegiInfo = cursor.getInt(1);
            mConfig_Outbound_Proxy = cursor.getString(2);
            mConfig_Public_Uri = cursor.getString(3);
            mConfig_Private_Uri = cursor.getString(4);
            mConfig_Password = cursor.getString(5);
            mConfig_rssi_1 = cursor.getInt(6);
            mConfig_rssi_2 = cursor.getInt(7);
            mConfig_rssi_sound= cursor.getInt(8);
            // The wait and expire times are kept as strings exactly as stored. No numeric parsing
            // happens here, and their getters return them unchanged.
            mConfig_outgoing_wait_time= cursor.getString(9);
            mConfig_incoming_wait_time= cursor.getString(10);
            mConfig_session_expire_time= cursor.getString(11);
            mConfig_voip_audio_codec_priority= cursor.getString(12);
            mConfig_vt_audio_codec_priority= cursor.getString(13);
            mConfig_vt_audio_codec_list= cursor.getString(14);
            mConfig_vt_video_codec_priority= cursor.getString(15);
            mConfig_vt_video_codec_list= cursor.getString(16);
            mConfig_p2p_mode_test= cursor.getInt(17);
            mConfig_media_engine_log_enable = cursor.getInt(18);
            mConfig_rtcp_check_ignore_enabled = cursor.getInt(19);
            mConfig_ps_document_init = cursor.getInt(20);
            mConfig_test_user_domain_mode = cursor.getInt(21);
            mConfig_test_user_domain_address = cursor.getString(22);
            mConfig_Dtmf_Bypass_mode = cursor.getInt(23);
            // The configuration port is read with getString, so a value such as 5060 is returned
            // as the text "5060".
            mConfig_ConfigurationIpAddress = cursor.getString(24);
            mConfig_ConfigurationPort = cursor.getString(25);
            mConfigDeviceLimitEnable = cursor.getInt(26);
            mConfigDummyVersionEnable = cursor.getInt(27);
            mConfigDummyVersion = cursor.getString(28);
            // The min and max jitter values each come as an int enable flag in one column and a
            // string value in the next, for example columns 29 and 30.
            mConfigSpiritMinJitterEnable = cursor.getInt(29);
            mConfigSpiritMinJitterValue = cursor.getString(30);
            mConfigSpiritMaxJitterEnable = cursor.getInt(31);
            mConfigSpiritMaxJitterValue = cursor.getString(32);
            mWifi_Mode = cursor.getInt(33);
            mRestart_Mode = cursor.getInt(34);
            mVoiceset_Mode = cursor.getString(35);
            mHomemonitoring_Mode = cursor.getString(36);
            mExitAfterVTCallEnable = cursor.getInt(37);
            // getSpeakerMode compares this string with "ON".
            mSpeakerMode = cursor.getString(38);
            mVPCallAcceptMode = cursor.getString(39);
            
            // Dock state is read raw with no mapping, and getDockState returns the int unchanged.
            mDockState = cursor.getInt(40);
            
            mUseSamsungNXPEnalbe = cursor.getInt(41);
            cursor.close();
        }
    }
};
