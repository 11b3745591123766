package com.priralio.GCAClient;

/**
 * Type of the entries of SettingUtil.mPushMessageListDataList. The parsers add PushMessage objects
 * and the readers cast them back, so PushMessage is the one implementation.
 */
public interface PushMessageListData {
}
