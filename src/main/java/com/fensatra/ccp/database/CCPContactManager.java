/*
 * Keeps a table of phone contacts in a separate content provider in step with the device's contact
 * store. setObserver must run first: it fills the static ContentResolver and registers
 * contactObserver, whose onChange calls contactSyncStatus, which in turn calls detectNewContacts.
 * That method launches mAsyncTask unless the static DETECTING_NEW_CONTACT flag shows a pass is
 * already running. The task reads both stores, sorts device rows into insert and update maps plus
 * a leftover set of stale ids, and writes them through DBManager one row at a time or through
 * applyBatchManager when a set has more than three entries. onPostExecute clears the flag so the
 * next change can start another pass.
 */
package com.fensatra.ccp.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import com.fensatra.zeus.util.ZCommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 기기의 연락처를 감지하는 class입니다.
 * CCP 연락처를 만들고 연락처 변동사항을 감지합니다.
 */
public class CCPContactManager {

    /**
     * Points at the ccp_contact_info table under the provider authority that applyBatch also
     * names. Every read and write in this file goes through this URI, so the two authority strings
     * must stay identical.
     */
    private Uri mCallHistoryURI = Uri
            .withAppendedPath(
                    Uri.parse("content://com.lgu.ccp.CCPProvider"),
                    "ccp_contact_info");
    public static final int SYNC_START = 0;
    public static final int SYNC_PROGRESS = 1;
    public static final int SYNC_END = 2;

    public static final int SYNC_CONTACT_START = 0;
    public static final int SYNC_LOAD_CONTACT = 1;
    public static final int SYNC_DETECT_NEW_CONTACT = 2;
    public static final int SYNC_CCP_DATABASE = 3;
    public static final int SYNC_CONTACT_END = 4;
    public static final int SYNC_OEMCONTACT_CHANGE = 5;

    private boolean mTimerState = false;
    Timer timer = new Timer();

    public static int onChangeCount = 0;
    public static int timerCount = 0;
    /**
     * Static guard shared by every instance. It is set before a detection task starts and cleared
     * in onPostExecute. A contact change arriving while it is set starts nothing and is not
     * queued, so that change is only picked up by a later pass.
     */
    private static boolean DETECTING_NEW_CONTACT = false;
    /**
     * Stays null until setObserver runs. The task and both writer classes dereference it without a
     * check, so setObserver must be called before any sync.
     */
    private static ContentResolver mContentResolver = null;
    private static Context mContext = null;

    public static String myPhoneNumber = null;

    public static CCPDatabaseManager mCCPDatabaseManager = null;
    static SQLiteDatabase FileDB = null;

    /* CCPContactManager constructor */
    public CCPContactManager(Context context, SQLiteDatabase DB) {
        // Both assignments go to static fields, so each new instance replaces the context and
        // database seen by every other instance.
        mContext = context;
        FileDB = DB;
    }

    /* 로컬폰의 연락처 DB를 참조하여 새로운 연락처를 감지하는 함수 */
    private void detectNewContacts() {
        // The flag is set before execute, so a second call before the task finishes returns
        // without doing any work.
        if (!CCPContactManager.DETECTING_NEW_CONTACT) {
            CCPContactManager.DETECTING_NEW_CONTACT = true;
            mAsyncTask onDetectContact = new mAsyncTask();
            onDetectContact.execute();
        }
    }

    /* CCPContactInfo class */
    private class CCPContactInfo {
        /**
         * One cached provider row, keyed in the task by rawContactId. isExistOEMContact carries
         * the row's isExistOem value, which the delete writers set to 0 and the insert and update
         * writers set to 1.
         */
        public long rawContactId;
        public String displayName;
        public int isExistOEMContact;
    }

    /**
     * One device phone row waiting to be written. phoneNumber holds the processed number, while
     * phoneNumberFromOEM keeps the raw text. isExistCCPDB selects the writer's branch: 0 inserts a
     * new row, and any other value updates the row matched by phoneNumber.
     */
    private class OemContactInfo {
        public String phoneNumber;
        public String displayName;
        public long contactId;
        public long rawContactId;
        public int starred;
        public String phoneNumberFromOEM;
        public int isExistCCPDB = 0;
    }

    /**
     * Performs the same three writes as DBManager, but each call wraps its single operation in a
     * list and sends it through ContentResolver.applyBatch. The task picks this class when a set
     * holds more than three entries.
     */
    public class applyBatchManager {

        /**
         * Does not remove the row. It blanks displayName and sets isExistOem to 0 for every row
         * with that rawContactId, so the phone number and ids stay in the table and a later pass
         * can revive the row.
         */
        public void delete(Long rawContactId) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ops.add(ContentProviderOperation.newUpdate((mCallHistoryURI))
                    .withSelection("rawContactId=?",
                            new String[]{rawContactId.toString()})
                    .withValue("displayName", "")
                    .withValue("isExistOem", "0").build());
            applyBatch(ops);
        }

        /**
         * Renames every row with that rawContactId and marks it present again with isExistOem 1.
         */
        public void update(Long rawContactId, String displayName) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ops.add(ContentProviderOperation.newUpdate((mCallHistoryURI))
                    .withSelection("rawContactId=?",
                            new String[]{rawContactId.toString()})
                    .withValue("displayName", displayName)
                    .withValue("isExistOem", "1").build());
            applyBatch(ops);
        }

        public void insert(long contactId, long rawContactId, int i,
                           String displayName, String phoneNumber, int favorite,
                           String phoneNumberFromOEM, int isExistCCPDB) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            if (isExistCCPDB == 0) {

                // Insert branch: the new row gets all seven columns, with isExistOem written as 1.
                ops.add(ContentProviderOperation
                        .newInsert(mCallHistoryURI)
                        .withValue("contactId", contactId)
                        .withValue("rawContactId", rawContactId)
                        .withValue("isExistOem", "1")
                        .withValue("displayName", displayName)
                        .withValue("phoneNumber", phoneNumber)
                        .withValue("starred", favorite)
                        .withValue("phoneNumberFromOEM", phoneNumberFromOEM)
                        .build());
            } else {
                // Update branch: this matches on phoneNumber rather than rawContactId, so a row
                // stored earlier under other ids is re-pointed at the current contactId and
                // rawContactId. phoneNumber itself is not rewritten because it is the key.
                ops.add(ContentProviderOperation
                        .newUpdate(mCallHistoryURI)
                        .withSelection("phoneNumber=?", new String[]{phoneNumber})
                        .withValue("contactId", contactId)
                        .withValue("rawContactId", rawContactId)
                        .withValue("isExistOem", "1")
                        .withValue("displayName", displayName)
                        .withValue("starred", favorite)
                        .withValue("phoneNumberFromOEM", phoneNumberFromOEM)
                        .build());
            }
            applyBatch(ops);
        }

        /**
         * Returns true when the provider applied the list. It returns false after printing a
         * RemoteException or OperationApplicationException. The callers in this file ignore the
         * result, so a failed write shows up only in the log.
         */
        public boolean applyBatch(
                ArrayList<ContentProviderOperation> operations) {
            try {
                mContentResolver.applyBatch("com.lgu.ccp.CCPProvider",
                        operations);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Writes one row per call through ContentResolver insert and update. The single ContentValues
     * field is cleared at the start of each write so columns from a previous call never leak into
     * the next one.
     */
    public class DBManager {
        ContentValues value = new ContentValues();

        /**
         * Same soft delete as the batch version: the name is blanked and isExistOem is set to 0,
         * and the row stays in the table.
         */
        public void delete(Long rawContactId) {
            value.clear();
            value.put("displayName", "");
            value.put("isExistOem", "0");
            mContentResolver.update(mCallHistoryURI, value, "rawContactId=?",
                    new String[]{rawContactId.toString()});
        }

        public void update(Long rawContactId, String displayName) {
            value.clear();
            value.put("displayName", displayName);
            value.put("isExistOem", "1");
            mContentResolver.update(mCallHistoryURI, value, "rawContactId=?",
                    new String[]{rawContactId.toString()});
        }

        /**
         * Unlike the batch version, isExistOem takes the value of i, which the task passes as 1 at
         * every call site.
         */
        public void insert(long contactId, long rawContactId, int i,
                           String displayName, String phoneNumber, int favorite,
                           String phoneNumberFromOEM, int isExistCCPDB) {

            if (isExistCCPDB == 0) {
                value.clear();
                value.put("contactId", contactId);
                value.put("rawContactId", rawContactId);
                value.put("isExistOem", i);
                value.put("displayName", displayName);
                value.put("phoneNumber", phoneNumber);
                value.put("starred", favorite);
                value.put("phoneNumberFromOEM", phoneNumberFromOEM);
                mContentResolver.insert(mCallHistoryURI, value);
            } else {
                value.clear();
                value.put("contactId", contactId);
                value.put("rawContactId", rawContactId);
                value.put("isExistOem", i);
                value.put("displayName", displayName);
                value.put("starred", favorite);
                value.put("phoneNumberFromOEM", phoneNumberFromOEM);
                mContentResolver.update(mCallHistoryURI, value,
                        "phoneNumber=?", new String[]{phoneNumber});
            }
        }
    }

    /**
     * Runs one full comparison of the device phone rows against the provider table off the main
     * thread and writes the differences. It returns null, and onPostExecute only resets the shared
     * flag.
     */
    public class mAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            // The Phone table has one row per phone number, so a contact with two numbers yields
            // two rows with the same rawContactId, sorted next to each other.
            Uri contacturi = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.STARRED};

            Cursor c_contact = mContentResolver.query(contacturi, projection,
                    null, null, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
                            + " ASC");

            int index_phoneNumber = c_contact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int index_contactId = c_contact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            int index_rawContactId = c_contact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
            int index_displayName = c_contact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int index_isFavorite = c_contact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED);

            // CacheContainer
            HashMap<Long, CCPContactInfo> ccpContactHashMap = new HashMap<Long, CCPContactInfo>();
            HashMap<Long, OemContactInfo> insertHashMap = new HashMap<Long, OemContactInfo>();
            HashMap<Long, OemContactInfo> updateHashMap = new HashMap<Long, OemContactInfo>();
            HashMap<Long, OemContactInfo> deleteHashMap = new HashMap<Long, OemContactInfo>();

            // Collects rawContactIds that appear on more than one provider row. Because put
            // overwrites, the map keeps only the last such row. For example, two rows with id 7
            // add 7 to same_id once and leave the second row in the map.
            ArrayList<Long> same_id = new ArrayList<Long>();

            Cursor adCursor = mContentResolver.query(mCallHistoryURI,
                    new String[]{"phoneNumber", "displayName",
                            "isExistOem", "rawContactId"}, null, null,
                    "contactId ASC");

            int phoneNumberIndex_DB = adCursor.getColumnIndex("phoneNumber");
            int displayNameIndex_DB = adCursor.getColumnIndex("displayName");
            int isExistOEMIndex_DB = adCursor.getColumnIndex("isExistOem");
            int rawContactIndex_DB = adCursor.getColumnIndex("rawContactId");
            // Caching to DBcache
            if (adCursor != null) {
                while (adCursor.moveToNext()) {
                    String ccpphoneNumber = adCursor.getString(phoneNumberIndex_DB);
                    String ccpdisplayName = adCursor.getString(displayNameIndex_DB);
                    int isExistOEMContact = adCursor.getInt(isExistOEMIndex_DB);
                    long ccprawContactId = adCursor.getInt(rawContactIndex_DB);

                    CCPContactInfo o1 = new CCPContactInfo();
                    o1.displayName = ccpdisplayName;
                    o1.isExistOEMContact = isExistOEMContact;
                    o1.rawContactId = ccprawContactId;
                    if (ccpContactHashMap.containsKey(ccprawContactId)) {
                        same_id
                                .add(ccpContactHashMap.get(ccprawContactId).rawContactId);
                    }
                    ccpContactHashMap.put(ccprawContactId, o1);
                    Log.e("<<CCP_CONTACT>>", "phoneNumber = " + ccpphoneNumber
                            + "|| displayName = " + ccpdisplayName);
                }

                adCursor.close();
            }

            // Despite its name, this list holds ids to keep. Its ids are removed from
            // ccpContactHashMap, and whatever is still in that map at the end gets soft-deleted.
            List<Long> deleteRawContactId = new ArrayList<Long>();
            if (c_contact != null) {
                while (c_contact.moveToNext()) {
                    // OEM연락처 DB에서 정보읽어옴
                    String phoneNumber = c_contact.getString(index_phoneNumber);
                    long contactId = c_contact.getLong(index_contactId);
                    long rawContactId = c_contact.getLong(index_rawContactId);
                    String displayName = c_contact.getString(index_displayName);
                    int starred = c_contact.getInt(index_isFavorite);
                    Log.e("<<OEM_CONTACT>>", "phoneNumber = " + phoneNumber
                            + "|| contactId = " + contactId
                            + "|| rawContactId = " + rawContactId
                            + "|| displayName = " + displayName
                            + "|| isFavorite = " + starred);

                    // processedNumber, not the raw number, is what gets stored in phoneNumber and
                    // later matched by the update-by-number branch of the writers.
                    String processedNumber = ZCommonUtil.deleteHyphen(phoneNumber);

                    if (ccpContactHashMap.containsKey(rawContactId)) {
                        // Same rawContactId and same name means nothing needs writing. The id is
                        // only marked as seen.
                        if (ccpContactHashMap.get(rawContactId).displayName
                                .equals(displayName)) {
                            deleteRawContactId.add(rawContactId);
                        } else {
                            // A rawContactId that occurs on several provider rows and has a
                            // changed name is queued as a rename. The rename covers all rows with
                            // that id.
                            if (same_id.contains(rawContactId)) {
                                deleteRawContactId.add(rawContactId);
                                OemContactInfo oc = new OemContactInfo();
                                oc.phoneNumber = processedNumber;
                                oc.displayName = displayName;
                                oc.contactId = contactId;
                                oc.rawContactId = rawContactId;

                                updateHashMap.put(rawContactId, oc);
                            } else {
                                if (ccpContactHashMap.get(rawContactId) == null) {
                                } else {

                                    deleteRawContactId.add(rawContactId);

                                    // The cached row had been soft-deleted. Setting isExistCCPDB
                                    // to 1 makes the writer update the existing row by phone
                                    // number instead of inserting a duplicate, restoring its ids,
                                    // name and starred value.
                                    if (ccpContactHashMap.get(rawContactId).isExistOEMContact == 0) {
                                        Log.e("[[isExistOEMContact가 0일때]]", "ㅇㅇ");
                                        OemContactInfo oc = new OemContactInfo();
                                        oc.phoneNumber = processedNumber;
                                        oc.displayName = displayName;
                                        oc.contactId = contactId;
                                        oc.rawContactId = rawContactId;
                                        oc.starred = starred;
                                        oc.phoneNumberFromOEM = phoneNumber;
                                        oc.isExistCCPDB = 1;

                                        insertHashMap.put(contactId, oc);
                                    } else {
                                        if (ccpContactHashMap.get(rawContactId).displayName
                                                .equals(displayName)) {
                                        } else {
                                            if (ccpContactHashMap.get(rawContactId).rawContactId == rawContactId) {
                                                // 같은 rawContactId에 다른 displayname
                                                OemContactInfo oc = new OemContactInfo();
                                                oc.phoneNumber = processedNumber;
                                                oc.displayName = displayName;
                                                oc.contactId = contactId;
                                                oc.rawContactId = rawContactId;

                                                // The row is present but the name changed, so it is
                                                // queued for a rename by rawContactId.
                                                updateHashMap.put(rawContactId, oc);
                                            } else {
                                                OemContactInfo oc = new OemContactInfo();
                                                oc.phoneNumber = processedNumber;
                                                oc.displayName = displayName;
                                                oc.contactId = contactId;
                                                oc.rawContactId = rawContactId;
                                                oc.starred = starred;
                                                oc.phoneNumberFromOEM = phoneNumber;

                                                insertHashMap.put(contactId, oc);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A rawContactId unknown to the table is queued as a fresh insert, with
                        // isExistCCPDB left at 0. Example: the table holds id 5 "Ann" and id 6
                        // "Bob", both present, and the device has 5 "Ann" and 9 "Cy". Id 5 is
                        // kept, 9 is inserted, and 6, never marked, stays in ccpContactHashMap and
                        // is soft-deleted.
                        deleteRawContactId.add(rawContactId);
                        OemContactInfo oc = new OemContactInfo();
                        oc.phoneNumber = processedNumber;
                        oc.displayName = displayName;
                        oc.contactId = contactId;
                        oc.rawContactId = rawContactId;
                        oc.starred = starred;
                        oc.phoneNumberFromOEM = phoneNumber;

                        insertHashMap.put(contactId, oc);
                    }
                }

                c_contact.close();
            }

            // Rows that are already soft-deleted are taken out of the leftover set, so they are
            // not blanked a second time.
            for (Map.Entry<Long, CCPContactInfo> ccpEntry : ccpContactHashMap
                    .entrySet()) {
                if (ccpEntry.getValue().isExistOEMContact == 0) {
                    deleteRawContactId.add(ccpEntry.getKey());
                }
            }

            for (Long index : deleteRawContactId) {
                ccpContactHashMap.remove(index);
            }

            // Three or fewer entries go through DBManager, one write each. Four or more go through
            // applyBatchManager, which still issues one applyBatch call per entry, since a new
            // manager and list are built for each one.
            int insertContactCount = insertHashMap.size();
            if (insertContactCount <= 3) {
                for (Map.Entry<Long, OemContactInfo> newEntry : insertHashMap
                        .entrySet()) {
                    OemContactInfo oc = newEntry.getValue();
                    DBManager addNewDBmanager = new DBManager();
                    addNewDBmanager.insert(oc.contactId, oc.rawContactId, 1,
                            oc.displayName, oc.phoneNumber, oc.starred,
                            oc.phoneNumberFromOEM, oc.isExistCCPDB);
                }
            } else {
                for (Map.Entry<Long, OemContactInfo> newEntry : insertHashMap
                        .entrySet()) {
                    OemContactInfo oc = newEntry.getValue();
                    applyBatchManager addNewApplyBatchmanager = new applyBatchManager();
                    addNewApplyBatchmanager.insert(oc.contactId, oc.rawContactId,
                            1, oc.displayName, oc.phoneNumber, oc.starred,
                            oc.phoneNumberFromOEM, oc.isExistCCPDB);
                }
            }

            // Updates use the same three-entry threshold, and the map key is the rawContactId
            // whose rows get renamed.
            int updateContactCount = updateHashMap.size();
            if (updateContactCount <= 3) {
                for (Map.Entry<Long, OemContactInfo> updateEntry : updateHashMap
                        .entrySet()) {
                    Long key = updateEntry.getKey();
                    OemContactInfo oc = updateEntry.getValue();
                    DBManager updatedb = new DBManager();
                    updatedb.update(key, oc.displayName);
                }
            } else {
                for (Map.Entry<Long, OemContactInfo> updateEntry : updateHashMap
                        .entrySet()) {
                    Long key = updateEntry.getKey();
                    OemContactInfo oc = updateEntry.getValue();
                    applyBatchManager updateApply = new applyBatchManager();
                    updateApply.update(key, oc.displayName);
                }
            }

            // What remains here are provider rows that no device phone row matched and that were
            // still marked present, and each one is soft-deleted.
            int deleteContactCount = ccpContactHashMap.size();
            if (deleteContactCount <= 3) {
                for (Map.Entry<Long, CCPContactInfo> deleteEntry : ccpContactHashMap
                        .entrySet()) {
                    Long key = deleteEntry.getKey();
                    DBManager deleteDBManager = new DBManager();
                    deleteDBManager.delete(key);
                }
            } else {
                for (Map.Entry<Long, CCPContactInfo> deleteEntry : ccpContactHashMap
                        .entrySet()) {
                    Long key = deleteEntry.getKey();
                    applyBatchManager deleteApplyBatchManager = new applyBatchManager();
                    deleteApplyBatchManager.delete(key);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clearing the flag here, after doInBackground has returned, lets the next contact
            // change start a new pass.
            CCPContactManager.DETECTING_NEW_CONTACT = false;
            super.onPostExecute(result);
        }
    }

    /**
     * A pass starts only for status SYNC_CONTACT_START or SYNC_OEMCONTACT_CHANGE paired with
     * progress SYNC_CONTACT_START. For example, (5, 0) from the observer starts one, while (5, 1)
     * does nothing. detectNewContacts checks the flag again itself.
     */
    public void contactSyncStatus(int status, int progress) {
        if ((status == SYNC_CONTACT_START && progress == SYNC_CONTACT_START) ||
                (status == SYNC_OEMCONTACT_CHANGE && progress == SYNC_CONTACT_START)) {
            if (!DETECTING_NEW_CONTACT) {
                detectNewContacts();
            }
        }
    }

    public void setObserver() {
        // Only a call that finds the resolver null registers the observer, so repeated calls never
        // register contactObserver twice. Passing true also reports changes under child URIs of
        // the phone table.
        if (mContentResolver == null) {
            mContentResolver = mContext.getContentResolver();
            mContentResolver.registerContentObserver(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true,
                    contactObserver);
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs this manager, which must
     * have one, and onChange runs on that thread. Each change notification goes through
     * contactSyncStatus, so bursts of changes collapse into one running pass at a time.
     */
    public ContentObserver contactObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            Log.e("**ONCHANGE", "selfChange = " + selfChange);
            contactSyncStatus(SYNC_OEMCONTACT_CHANGE, SYNC_CONTACT_START);
            super.onChange(selfChange);
        }
    };

}
