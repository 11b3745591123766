package com.priralio.GCAClient.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.priralio.GCAClient.service.LogHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Android builds this provider and calls onCreate before any query, insert, update, delete or
 * bulkInsert arrives. Every data method depends on mDBHelper, which onCreate sets, and every path
 * that changes data reports the change with notifyChange on the URI it was given.
 */
public class GBContactsCountryProvider extends ContentProvider {
    private static final String TAG = GBContactsCountryProvider.class.getSimpleName();

    /**
     * Set in onCreate from checkDBUpgrade and read by ismDBUpgrade; it is true only when the
     * stored version string differed from DB_VERSION at this start, which is also the start on
     * which the asset file was copied over the old one.
     */
    private boolean mDBUpgrade = false;

    /**
     * Static reference to the most recently constructed provider, set in the constructor. It stays
     * null until Android constructs the provider, and it points at the instance whether or not
     * that instance's onCreate has finished.
     */
    private static GBContactsCountryProvider sMe;
    public GBContactsCountryProvider() {
        sMe = this;
    }
    /**
     * Callers get the constructed instance, so they can reach public helpers such as
     * getProvisonKey or ismDBUpgrade; those helpers use mDBHelper and need onCreate to have run
     * first.
     */
    public static GBContactsCountryProvider getInstance() {
        return sMe;
    }


    /**
     * Used twice: as the asset name under db/ that copyDB reads, and as the name that
     * getDatabasePath and OpenHelper resolve, so the copied file and the opened file are the same
     * file.
     */
    private static final String DATABASE_NAME   = "gbclient_country.db";
    /**
     * Compared as a plain string with the version stored by ContactsDataManager. Any difference,
     * not only a larger value, makes checkDBUpgrade return true and the asset file replace the
     * database on this start, so changing this constant forces a fresh copy on every installed
     * device.
     */
    private static final String DB_VERSION = "201711301421";

    /**
     * Written as the contacts version whenever checkDBUpgrade detects a new database version;
     * nothing in this class reads it back.
     */
    private static final String SERVER_VERSION = "20121231235959"; 

    /**
     * Schema version handed to SQLiteOpenHelper. It is separate from DB_VERSION: DB_VERSION
     * decides whether the asset file is copied, while this value decides whether
     * OpenHelper.onCreate or onUpgrade runs against the file that is opened.
     */
    private static final int  DATABASE_VERSION = 5;
    /**
     * Each table name is also the path segment of its content URI and the string registered with
     * the UriMatcher, so renaming a table changes the URI callers must use.
     */
    private static final String TABLE_COUNTRY       = "table_country";
    private static final String TABLE_CARRIER_INFO  = "table_carrier_info";
    private static final String TABLE_BAND_INFO_KR  = "table_band_info_kr";
    private static final String TABLE_BAND_INFO_UN  = "table_band_info_un";
    private static final String TABLE_BAND_INFO_JP  = "table_band_info_jp";
    private static final String TABLE_BAND_INFO_CN  = "table_band_info_cn";
    private static final String TABLE_BAND_INFO_VT  = "table_band_info_vt";
    private static final String TABLE_BAND_INFO_ID  = "table_band_info_id";
    /**
     * Holds rows of catg and value pairs; getProvisonKey reads it directly and query reaches it
     * through its URI.
     */
    private static final String TABLE_ETC_INFO  = "table_etc_invo";


    /**
     * One holiday table per region suffix; all six share the same columns and are filled only
     * through bulkInsert.
     */
    private static final String TABLE_HOLIDAY_KR  = "table_holiday_kr";
    private static final String TABLE_HOLIDAY_UN  = "table_holiday_un";
    private static final String TABLE_HOLIDAY_JP  = "table_holiday_jp";
    private static final String TABLE_HOLIDAY_CN  = "table_holiday_cn";
    private static final String TABLE_HOLIDAY_VT  = "table_holiday_vt";
    private static final String TABLE_HOLIDAY_ID  = "table_holiday_id";


    /**
     * Views defined in OpenHelper; each one reads the band table with the same suffix joined to
     * table_country. They are reached only through query.
     */
    private static final String VIEW_COUNTRY_FOR_KR = "view_country_for_kr";
    private static final String VIEW_COUNTRY_FOR_UN = "view_country_for_un";
    private static final String VIEW_COUNTRY_FOR_JP = "view_country_for_jp";
    private static final String VIEW_COUNTRY_FOR_CN = "view_country_for_cn";
    private static final String VIEW_COUNTRY_FOR_VT = "view_country_for_vt";
    private static final String VIEW_COUNTRY_FOR_ID = "view_country_for_id";

    /**
     * Must match the authority under which the provider is declared to the platform, since every
     * URI below and every matcher entry is built from it.
     */
    public static final String AUTHORITY = "com.priralio.GCAClient.contacts.country.Provider";

    /**
     * The bare root is not registered with the UriMatcher, so handing it to query, insert, update,
     * delete, getType or bulkInsert ends in the IllegalArgumentException of the default branch.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");

    /**
     * Accepted by every operation here; insert builds the returned row URI by appending the new
     * row id to this base.
     */
    public static final Uri CONTENT_URI_COUNTRY = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_COUNTRY );

    public static final Uri CONTENT_URI_CARRIER_INFO = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_CARRIER_INFO );

    /**
     * The etc table has no case in insert, update, delete or bulkInsert, so this URI works only
     * with query and getType.
     */
    public static final Uri CONTENT_URI_ETC_INFO = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_ETC_INFO );

    /**
     * Band URIs work with query, delete, getType and bulkInsert; insert and update reject them.
     */
    public static final Uri CONTENT_URI_BAND_INFO_KR = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_BAND_INFO_KR );

    public static final Uri CONTENT_URI_BAND_INFO_UN = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_BAND_INFO_UN );

    public static final Uri CONTENT_URI_BAND_INFO_JP = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_BAND_INFO_JP );

    public static final Uri CONTENT_URI_BAND_INFO_CN = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_BAND_INFO_CN );

    public static final Uri CONTENT_URI_BAND_INFO_VT = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_BAND_INFO_VT );

    public static final Uri CONTENT_URI_BAND_INFO_ID = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_BAND_INFO_ID );


    /**
     * Holiday URIs work with query, delete, getType and bulkInsert, the same set as the band URIs.
     */
    public static final Uri CONTENT_URI_HOLIDAY_KR = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_HOLIDAY_KR );

    public static final Uri CONTENT_URI_HOLIDAY_UN = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_HOLIDAY_UN );

    public static final Uri CONTENT_URI_HOLIDAY_JP = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_HOLIDAY_JP );

    public static final Uri CONTENT_URI_HOLIDAY_CN = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_HOLIDAY_CN );

    public static final Uri CONTENT_URI_HOLIDAY_VT = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_HOLIDAY_VT );

    public static final Uri CONTENT_URI_HOLIDAY_ID = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE_HOLIDAY_ID );


    /**
     * View URIs work only with query and getType, because the views are read-only and no write
     * method lists their codes.
     */
    public static final Uri CONTENT_URI_COUNTRY_VIEW_FOR_KR = Uri.parse(
            "content://" + AUTHORITY + "/" + VIEW_COUNTRY_FOR_KR );

    public static final Uri CONTENT_URI_COUNTRY_VIEW_FOR_UN = Uri.parse(
            "content://" + AUTHORITY + "/" + VIEW_COUNTRY_FOR_UN );

    public static final Uri CONTENT_URI_COUNTRY_VIEW_FOR_JP = Uri.parse(
            "content://" + AUTHORITY + "/" + VIEW_COUNTRY_FOR_JP );

    public static final Uri CONTENT_URI_COUNTRY_VIEW_FOR_CN = Uri.parse(
            "content://" + AUTHORITY + "/" + VIEW_COUNTRY_FOR_CN );

    public static final Uri CONTENT_URI_COUNTRY_VIEW_FOR_VT = Uri.parse(
            "content://" + AUTHORITY + "/" + VIEW_COUNTRY_FOR_VT );

    public static final Uri CONTENT_URI_COUNTRY_VIEW_FOR_ID = Uri.parse(
            "content://" + AUTHORITY + "/" + VIEW_COUNTRY_FOR_ID );


    /**
     * Matcher codes come in pairs: the even value matches the bare table or view path and the next
     * odd value matches that path followed by a numeric segment. Every pair must stay distinct
     * because each method switches on them.
     */
    private static final int CODE_TABLE_COUNTRY = 0;
    private static final int CODE_TABLE_COUNTRY_ID = 1;
    private static final int CODE_TABLE_CARRIER_INFO = 2;
    private static final int CODE_TABLE_CARRIER_INFO_ID = 3;


    private static final int CODE_TABLE_BAND_INFO_KR = 4;
    private static final int CODE_TABLE_BAND_INFO_KR_ID = 5;

    private static final int CODE_TABLE_BAND_INFO_UN = 6;
    private static final int CODE_TABLE_BAND_INFO_UN_ID = 7;

    private static final int CODE_TABLE_BAND_INFO_JP = 8;
    private static final int CODE_TABLE_BAND_INFO_JP_ID = 9;

    private static final int CODE_TABLE_BAND_INFO_CN = 10;
    private static final int CODE_TABLE_BAND_INFO_CN_ID = 11;

    private static final int CODE_TABLE_BAND_INFO_VT = 12;
    private static final int CODE_TABLE_BAND_INFO_VT_ID = 13;

    private static final int CODE_TABLE_BAND_INFO_ID = 14;
    private static final int CODE_TABLE_BAND_INFO_ID_ID = 15;




    private static final int CODE_TABLE_HOLIDAY_KR = 16;
    private static final int CODE_TABLE_HOLIDAY_KR_ID = 17;

    private static final int CODE_TABLE_HOLIDAY_UN = 18;
    private static final int CODE_TABLE_HOLIDAY_UN_ID = 19;

    private static final int CODE_TABLE_HOLIDAY_JP = 20;
    private static final int CODE_TABLE_HOLIDAY_JP_ID = 21;

    private static final int CODE_TABLE_HOLIDAY_CN = 22;
    private static final int CODE_TABLE_HOLIDAY_CN_ID = 23;

    private static final int CODE_TABLE_HOLIDAY_VT = 24;
    private static final int CODE_TABLE_HOLIDAY_VT_ID = 25;

    private static final int CODE_TABLE_HOLIDAY_ID = 26;
    private static final int CODE_TABLE_HOLIDAY_ID_ID = 27;



    private static final int CODE_VIEW_COUNTRY_FOR_KR = 28;
    private static final int CODE_VIEW_COUNTRY_FOR_KR_ID = 29;

    private static final int CODE_VIEW_COUNTRY_FOR_UN = 30;
    private static final int CODE_VIEW_COUNTRY_FOR_UN_ID = 31;

    private static final int CODE_VIEW_COUNTRY_FOR_JP = 32;
    private static final int CODE_VIEW_COUNTRY_FOR_JP_ID = 33;

    private static final int CODE_VIEW_COUNTRY_FOR_CN = 34;
    private static final int CODE_VIEW_COUNTRY_FOR_CN_ID = 35;

    private static final int CODE_VIEW_COUNTRY_FOR_VT = 36;
    private static final int CODE_VIEW_COUNTRY_FOR_VT_ID = 37;

    private static final int CODE_VIEW_COUNTRY_FOR_ID = 38;
    private static final int CODE_VIEW_COUNTRY_FOR_ID_ID = 39;

    private static final int CODE_TABLE_ETC = 40;
    private static final int CODE_TABLE_ETC_ID = 41;


    /**
     * Same values as the literal 1 and 2 that the country views put in their type column, so
     * callers can compare type against these constants.
     */
    public static final int COUNTRY_TYPE_FAVORITE   = 1;
    public static final int COUNTRY_TYPE_NORMAL     = 2;


    /**
     * Handle opened in onCreate and used there to run the CREATE statements; the other methods ask
     * mDBHelper for a handle instead.
     */
    private SQLiteDatabase  mDB;
    /**
     * Taken from getContext() in onCreate; the constructor cannot set it because the context is
     * attached later.
     */
    private Context         mContext;
    /**
     * Created in onCreate after the asset copy step, so the helper always opens the file that
     * copyDB may just have replaced.
     */
    private OpenHelper      mDBHelper;

    /**
     * Holds the stored database version and the contacts version that checkDBUpgrade reads and
     * writes; copyDB also clears the database version when the copy fails.
     */
    private ContactsDataManager mDataMgr;
    /**
     * Only its band info version is touched here: checkDBUpgrade clears it whenever a new database
     * version is detected.
     */
    private CountryDataManager mCountryDataMgr;


    /**
     * Built once in the static block and shared by all instances; match returns
     * UriMatcher.NO_MATCH for anything not registered, which lands in each method's default
     * branch.
     */
    private static final UriMatcher mUriMatcher;

    /**
     * Passes the class simple name as the tag to LogHelper; every call here sets outputForce to
     * true.
     */
    private static void log(boolean outputForce, String message) {
        LogHelper.logMessage(outputForce, TAG, message);
    }

    /**
     * Copies the db/ asset byte for byte over the database path, creating the parent folder when
     * needed. onCreate calls it before OpenHelper exists, so this provider does not yet hold the
     * file open while it is replaced.
     */
    public void copyDB(Context context) {

          AssetManager assetManager = context.getAssets();
          // getDatabasePath gives the full path of the database file; its parent is the folder
          // that must exist before the FileOutputStream can create the file.
          String file_full_path = context.getDatabasePath(DATABASE_NAME).getPath();
          String folder_path = new File(file_full_path).getParent();

          File folder = new File(folder_path);
          File file = new File(file_full_path);
          InputStream is = null;
          OutputStream os = null;

          try {
              is = assetManager.open("db/"+DATABASE_NAME);
              // The buffered stream wraps the asset stream, so the 1024-byte reads below come from
              // its buffer rather than from the asset stream one call at a time.
              BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
              BufferedOutputStream bufferedOutputStream = null;

              // mkdirs creates every missing folder on the path; an existing folder is only
              // logged.
              if(folder.exists()) {
                  log(true, "DB folder already exists!!!");
              }
              else {
                  folder.mkdirs();
              }

              // An existing database file is removed and created again empty so the copy below
              // starts from zero bytes and nothing of the old file is left at its end.
              if(file.exists()) {
                  file.delete();
                  file.createNewFile();
              }

              // Opening the stream creates the file if the steps above did not.
              os = new FileOutputStream(file);

              bufferedOutputStream = new BufferedOutputStream(os);
              int read = 0;
              byte[] bufferByte = new byte[1024];
              // Reads up to 1024 bytes at a time and writes exactly the count read. For a
              // 2500-byte asset the reads return 1024, 1024 and 452, then -1 ends the loop after
              // 2500 bytes have been written.
              while(true) {
                  read = bufferedInputStream.read(bufferByte, 0, 1024);
                  if(read == -1) {
                      break;
                  }
                  bufferedOutputStream.write(bufferByte, 0, read);
              }

              // flush pushes the last partial buffer to the file before the streams are closed;
              // without it the final bytes could stay in the buffer.
              bufferedOutputStream.flush();
              bufferedOutputStream.close();
              os.close();
              bufferedInputStream.close();
              is.close();
          } catch (IOException  e) {
              // An IOException is logged and the stored version is cleared so the copy runs again
              // on the next start. The caller continues and OpenHelper opens whatever file is then
              // at the path.
              log(true, e.getMessage());
              mDataMgr.setDBVersion("");
          } finally {
              // Runs on success and on failure; on success these streams were already closed in
              // the try block, and any error from closing them again is only logged.
              if (os != null) {
                  try { os.close(); } catch (IOException e) { log(true, e.getMessage()); }
              }
              if (is != null) {
                  try { is.close(); } catch (IOException e) { log(true, e.getMessage()); }
              }
          }
    }
    /**
     * Columns of table_etc_invo. ID names the same column as BaseColumns._ID, because SQLite
     * treats column names without regard to case.
     */
    public static class EtcInfoTableColumns implements BaseColumns {
        public static final String CATG = "catg";
        public static final String VALUE = "value";
        public static final String ID = "_ID";
    }

    /**
     * Columns of table_carrier_info; the provider only reads this table and never writes to it.
     */
    public static class CarrierInfoColumns implements BaseColumns {
        public static final String CODE     = "code";
        public static final String MCC      = "mcc";
        public static final String MNC      = "mnc";
    }

    /**
     * The holiday tables carry both the autoincrement _id from BaseColumns and this separate
     * integer id column, which bulkInsert fills from the caller's values.
     */
    public static class HolidayColumns implements BaseColumns {
        public static final String ID     = "id";
        public static final String COUNTRY     = "country";
        public static final String HOLYEAR      = "holyear";
        public static final String HOLMON      = "holmon";
        public static final String HOLDAY      = "holday";
        public static final String HOLNAME      = "holname";
        public static final String HOLDESC      = "holdesc";
    }

    /**
     * Shared by all six band tables. bulkInsert reads exactly these six keys from each
     * ContentValues, and the country views take name, band, hpband and initial from them.
     */
    public static class BandInfoColumns implements BaseColumns {
        public static final String CODE         = "code";
        public static final String NAME         = "name";
        public static final String BAND         = "band";
        public static final String HPBAND       = "hpband";
        public static final String CAPITAL      = "capital";
        public static final String INITIAL      = "initial";
    }

    // View가 테이블 역할을 하기 때문에 이런 구조가 될수밖에 없다, querybuilder.setTables( .. )로 설정 가능한 View들이 나뉘어 있다.
    public static class CountryViewColumns implements BaseColumns {
        // 아래 2개는 table_band_info 와 겹치는 것들 입니다.
        public static final String NAME     = "name";
        /**
         * Filled from the band table's code column, while the view's code column comes from
         * table_country.
         */
        public static final String NUMBER   = "number";

        // 나머지는 table_country 에 있는 것들입니다.
        public static final String CODE         = "code";
        /**
         * Null for band rows that have no matching table_country row, since the views use a LEFT
         * JOIN.
         */
        public static final String FAVORITE     = "favorite";
        /**
         * Favourite rows (type 1) always carry 0 here; the general rows (type 2) carry the country
         * row's value, or null when there is no match.
         */
        public static final String TT_AVAILABLE = "tt_available";
        /**
         * cipher, min and max are not among the columns any of the views select.
         */
        public static final String CIPHER       = "cipher";
        public static final String MIN          = "min";
        public static final String MAX          = "max";

        // 즐겨찾기 항목은 1, 일반 항목은 2 가 나옵니다.
        public static final String TYPE         = "type";

        /**
         * Taken from the band table's initial column.
         */
        public static final String INITIAL      = "initial";

        // 밴드를 알기 위함.
        public static final String BAND         = "band";
        /**
         * Together with band, copied straight from the band table row.
         */
        public static final String HPBAND       = "hpband";
    }

    /**
     * Columns of table_country. number is the join key: each view matches a band row's code to
     * this column with plain equality.
     */
    public static class CountryColumns implements BaseColumns {
        public static final String NUMBER       = "number";
        public static final String PREFIX       = "prefix";
        public static final String AREA_CODE    = "area_code";
        public static final String CODE         = "code";
        public static final String FAVORITE     = "favorite";
        public static final String TT_AVAILABLE = "tt_available";
        public static final String CIPHER       = "cipher";
        public static final String MIN          = "min";
        public static final String MAX          = "max";
    }


    static {
        // for table
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // for table country
        mUriMatcher.addURI(AUTHORITY, TABLE_COUNTRY , CODE_TABLE_COUNTRY);
        // In UriMatcher a # segment matches digits only, so table_country/12 gets the _ID code
        // while table_country/abc matches nothing.
        mUriMatcher.addURI(AUTHORITY, TABLE_COUNTRY + "/#", CODE_TABLE_COUNTRY_ID);

        // for table carrier
        mUriMatcher.addURI(AUTHORITY, TABLE_CARRIER_INFO, CODE_TABLE_CARRIER_INFO);
        // Carrier URIs are read through query and getType only.
        mUriMatcher.addURI(AUTHORITY, TABLE_CARRIER_INFO + "/#", CODE_TABLE_CARRIER_INFO_ID);

        // for table band info
        mUriMatcher.addURI(AUTHORITY, TABLE_BAND_INFO_KR, CODE_TABLE_BAND_INFO_KR);
        // Each band suffix gets a bare path and a numeric path, registered in the same order as
        // the code constants.
        mUriMatcher.addURI(AUTHORITY, TABLE_BAND_INFO_KR + "/#", CODE_TABLE_BAND_INFO_KR_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_BAND_INFO_UN, CODE_TABLE_BAND_INFO_UN);
        mUriMatcher.addURI(AUTHORITY, TABLE_BAND_INFO_UN + "/#", CODE_TABLE_BAND_INFO_UN_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_BAND_INFO_JP, CODE_TABLE_BAND_INFO_JP);
        mUriMatcher.addURI(AUTHORITY, TABLE_BAND_INFO_JP + "/#", CODE_TABLE_BAND_INFO_JP_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_BAND_INFO_CN, CODE_TABLE_BAND_INFO_CN);
        mUriMatcher.addURI(AUTHORITY, TABLE_BAND_INFO_CN + "/#", CODE_TABLE_BAND_INFO_CN_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_BAND_INFO_VT, CODE_TABLE_BAND_INFO_VT);
        mUriMatcher.addURI(AUTHORITY, TABLE_BAND_INFO_VT + "/#", CODE_TABLE_BAND_INFO_VT_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_BAND_INFO_ID, CODE_TABLE_BAND_INFO_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_BAND_INFO_ID + "/#", CODE_TABLE_BAND_INFO_ID_ID);

        // for table holiday
        mUriMatcher.addURI(AUTHORITY, TABLE_HOLIDAY_KR, CODE_TABLE_HOLIDAY_KR);
        // Holiday paths follow the same bare plus numeric pattern as the band paths.
        mUriMatcher.addURI(AUTHORITY, TABLE_HOLIDAY_KR + "/#", CODE_TABLE_HOLIDAY_KR_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_HOLIDAY_UN, CODE_TABLE_HOLIDAY_UN);
        mUriMatcher.addURI(AUTHORITY, TABLE_HOLIDAY_UN + "/#", CODE_TABLE_HOLIDAY_UN_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_HOLIDAY_JP, CODE_TABLE_HOLIDAY_JP);
        mUriMatcher.addURI(AUTHORITY, TABLE_HOLIDAY_JP + "/#", CODE_TABLE_HOLIDAY_JP_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_HOLIDAY_CN, CODE_TABLE_HOLIDAY_CN);
        mUriMatcher.addURI(AUTHORITY, TABLE_HOLIDAY_CN + "/#", CODE_TABLE_HOLIDAY_CN_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_HOLIDAY_VT, CODE_TABLE_HOLIDAY_VT);
        mUriMatcher.addURI(AUTHORITY, TABLE_HOLIDAY_VT + "/#", CODE_TABLE_HOLIDAY_VT_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_HOLIDAY_ID, CODE_TABLE_HOLIDAY_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_HOLIDAY_ID + "/#", CODE_TABLE_HOLIDAY_ID_ID);

        // for view country
        mUriMatcher.addURI(AUTHORITY, VIEW_COUNTRY_FOR_KR, CODE_VIEW_COUNTRY_FOR_KR);
        // View paths are registered the same way, though a numeric segment selects the same rows
        // as the bare path.
        mUriMatcher.addURI(AUTHORITY, VIEW_COUNTRY_FOR_KR + "/#", CODE_VIEW_COUNTRY_FOR_KR_ID);
        mUriMatcher.addURI(AUTHORITY, VIEW_COUNTRY_FOR_UN, CODE_VIEW_COUNTRY_FOR_UN);
        mUriMatcher.addURI(AUTHORITY, VIEW_COUNTRY_FOR_UN + "/#", CODE_VIEW_COUNTRY_FOR_UN_ID);
        mUriMatcher.addURI(AUTHORITY, VIEW_COUNTRY_FOR_JP, CODE_VIEW_COUNTRY_FOR_JP);
        mUriMatcher.addURI(AUTHORITY, VIEW_COUNTRY_FOR_JP + "/#", CODE_VIEW_COUNTRY_FOR_JP_ID);
        mUriMatcher.addURI(AUTHORITY, VIEW_COUNTRY_FOR_CN, CODE_VIEW_COUNTRY_FOR_CN);
        mUriMatcher.addURI(AUTHORITY, VIEW_COUNTRY_FOR_CN + "/#", CODE_VIEW_COUNTRY_FOR_CN_ID);
        mUriMatcher.addURI(AUTHORITY, VIEW_COUNTRY_FOR_VT, CODE_VIEW_COUNTRY_FOR_VT);
        mUriMatcher.addURI(AUTHORITY, VIEW_COUNTRY_FOR_VT + "/#", CODE_VIEW_COUNTRY_FOR_VT_ID);
        mUriMatcher.addURI(AUTHORITY, VIEW_COUNTRY_FOR_ID, CODE_VIEW_COUNTRY_FOR_ID);
        mUriMatcher.addURI(AUTHORITY, VIEW_COUNTRY_FOR_ID + "/#", CODE_VIEW_COUNTRY_FOR_ID_ID);


        // for table etc - gca config(provision key)
        mUriMatcher.addURI(AUTHORITY, TABLE_ETC_INFO, CODE_TABLE_ETC);
        // The numeric variant is recognised by query and getType only.
        mUriMatcher.addURI(AUTHORITY, TABLE_ETC_INFO + "/#", CODE_TABLE_ETC_ID);
    }

    /**
     * Writes many rows at once into one band or holiday table inside a single transaction and
     * returns the length of the input array. Any other URI, including the numeric variants, throws
     * IllegalArgumentException before anything is written. An empty array commits an empty
     * transaction, returns 0 and still sends a change notification.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String insertTable = "";
        long time_start = System.currentTimeMillis();
        int values_length;

        // The outer switch only decides which of the two column layouts to use; the inner switch
        // picks the table.
        switch (mUriMatcher.match(uri)) {
            case CODE_TABLE_BAND_INFO_KR:
            case CODE_TABLE_BAND_INFO_UN:
            case CODE_TABLE_BAND_INFO_JP:
            case CODE_TABLE_BAND_INFO_CN:
            case CODE_TABLE_BAND_INFO_VT:
            case CODE_TABLE_BAND_INFO_ID: {
                // The inner switch lists the same six codes as the outer cases, so insertTable is
                // always set to a real table before the InsertHelper is built.
                switch (mUriMatcher.match(uri)) {
                    case CODE_TABLE_BAND_INFO_KR: insertTable = TABLE_BAND_INFO_KR; break;
                    case CODE_TABLE_BAND_INFO_UN: insertTable = TABLE_BAND_INFO_UN; break;
                    case CODE_TABLE_BAND_INFO_JP: insertTable = TABLE_BAND_INFO_JP; break;
                    case CODE_TABLE_BAND_INFO_CN: insertTable = TABLE_BAND_INFO_CN; break;
                    case CODE_TABLE_BAND_INFO_VT: insertTable = TABLE_BAND_INFO_VT; break;
                    case CODE_TABLE_BAND_INFO_ID: insertTable = TABLE_BAND_INFO_ID; break;
                }

                // get the insert helper.
                DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, insertTable);

                // get the column indexes.
                int codeColIndex = iHelper.getColumnIndex(BandInfoColumns.CODE);
                // Column positions are looked up once per call and reused for every row, so the
                // loop binds by index without name lookups.
                int nameColIndex = iHelper.getColumnIndex(BandInfoColumns.NAME);
                int bandColIndex = iHelper.getColumnIndex(BandInfoColumns.BAND);
                int hpbandColIndex = iHelper.getColumnIndex(BandInfoColumns.HPBAND);
                int capitalColIndex = iHelper.getColumnIndex(BandInfoColumns.CAPITAL);
                int initialColIndex = iHelper.getColumnIndex(BandInfoColumns.INITIAL);

                // The whole batch commits or rolls back together: an exception on any row skips
                // setTransactionSuccessful, and endTransaction in the finally block then discards
                // every row written so far.
                db.beginTransaction();
                try {
                    values_length = valuesArray.length;
                    for (int i = 0, len = values_length; i< len; i++) {
                        // prepareForInsert resets the bindings for the next row, so a value bound
                        // for one row does not carry over to the next.
                        iHelper.prepareForInsert();

                        // Each value is cast to String, so a caller must store these six keys as
                        // strings; a value of another type throws ClassCastException and rolls
                        // back the batch.
                        String code = (String) valuesArray[i].get(BandInfoColumns.CODE);
                        String name = (String) valuesArray[i].get(BandInfoColumns.NAME);
                        String band = (String) valuesArray[i].get(BandInfoColumns.BAND);
                        String hpband = (String) valuesArray[i].get(BandInfoColumns.HPBAND);
                        String capital = (String) valuesArray[i].get(BandInfoColumns.CAPITAL);
                        String initial = (String) valuesArray[i].get(BandInfoColumns.INITIAL);

                        iHelper.bind(codeColIndex, code);
                        iHelper.bind(nameColIndex, name);
                        iHelper.bind(bandColIndex, band);
                        iHelper.bind(hpbandColIndex, hpband);
                        iHelper.bind(capitalColIndex, capital);
                        iHelper.bind(initialColIndex, initial);


                        // insert
                        iHelper.execute();
                    }
                    // Reached only after every row has run execute; endTransaction then commits.
                    db.setTransactionSuccessful();
                } finally {
                    // Runs on success and on failure, so the transaction is always ended, the
                    // helper closed and the timing logged, even when the batch is rolled back.
                    db.endTransaction();
                    // close the insert helper
                    iHelper.close();

                    // Elapsed milliseconds since the method began. The seconds figure uses integer
                    // division, so 2500 ms is logged as 2 seconds and anything under 1000 ms as 0.
                    long time_end = System.currentTimeMillis() - time_start;

                    log(true, "Time taken to insert " + valuesArray.length +
                            " records was " + time_end + " milliseconds  or "
                            + time_end / 1000 + "seconds"  );
                }
                break;
            }


            // Holiday rows mix integer and text columns, so this branch binds int values where the
            // band branch bound only strings.
            case CODE_TABLE_HOLIDAY_KR:
            case CODE_TABLE_HOLIDAY_UN:
            case CODE_TABLE_HOLIDAY_JP:
            case CODE_TABLE_HOLIDAY_CN:
            case CODE_TABLE_HOLIDAY_VT:
            case CODE_TABLE_HOLIDAY_ID: {
                switch (mUriMatcher.match(uri)) {
                    case CODE_TABLE_HOLIDAY_KR: insertTable = TABLE_HOLIDAY_KR; break;
                    case CODE_TABLE_HOLIDAY_UN: insertTable = TABLE_HOLIDAY_UN; break;
                    case CODE_TABLE_HOLIDAY_JP: insertTable = TABLE_HOLIDAY_JP; break;
                    case CODE_TABLE_HOLIDAY_CN: insertTable = TABLE_HOLIDAY_CN; break;
                    case CODE_TABLE_HOLIDAY_VT: insertTable = TABLE_HOLIDAY_VT; break;
                    case CODE_TABLE_HOLIDAY_ID: insertTable = TABLE_HOLIDAY_ID; break;
                }

                // get the insert helper.
                DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, insertTable);

                // get the column indexes.
                int idCodeColIndex = iHelper.getColumnIndex(HolidayColumns.ID);
                // Positions for the holiday id and the date and text columns; the autoincrement
                // _id is not bound and SQLite assigns it.
                int countryColIndex = iHelper.getColumnIndex(HolidayColumns.COUNTRY);
                int holyearColIndex = iHelper.getColumnIndex(HolidayColumns.HOLYEAR);
                int holmonColIndex = iHelper.getColumnIndex(HolidayColumns.HOLMON);
                int holdayColIndex = iHelper.getColumnIndex(HolidayColumns.HOLDAY);
                int holnameColIndex = iHelper.getColumnIndex(HolidayColumns.HOLNAME);
                int holdescColIndex = iHelper.getColumnIndex(HolidayColumns.HOLDESC);

                db.beginTransaction();
                try {
                    values_length = valuesArray.length;
                    for (int i = 0, len = values_length; i< len; i++) {
                        iHelper.prepareForInsert();

                        // Numeric values go through Number, so Integer and Long inputs both work.
                        // A missing key makes get return null, and intValue then throws
                        // NullPointerException, which rolls back the whole batch.
                        int id = ((Number)valuesArray[i].get(HolidayColumns.ID)).intValue();
                        String country = (String) valuesArray[i].get(HolidayColumns.COUNTRY);
                        int holyear = ((Number)valuesArray[i].get(HolidayColumns.HOLYEAR)).intValue();
                        int holmon = ((Number)valuesArray[i].get(HolidayColumns.HOLMON)).intValue();
                        int holday = ((Number)valuesArray[i].get(HolidayColumns.HOLDAY)).intValue();
                        String holname = (String) valuesArray[i].get(HolidayColumns.HOLNAME);
                        String holdesc = (String) valuesArray[i].get(HolidayColumns.HOLDESC);

                        // The int overload of bind stores these as integers, matching the integer
                        // columns in the holiday table definition.
                        iHelper.bind(idCodeColIndex, id);
                        iHelper.bind(countryColIndex, country);
                        iHelper.bind(holyearColIndex, holyear);
                        iHelper.bind(holmonColIndex, holmon);
                        iHelper.bind(holdayColIndex, holday);
                        iHelper.bind(holnameColIndex, holname);
                        iHelper.bind(holdescColIndex, holdesc);


                        // insert
                        iHelper.execute();
                    }
                    // Marks the batch for commit once every holiday row has been executed.
                    db.setTransactionSuccessful();
                } finally {
                    // Same cleanup as the band branch: end the transaction, close the helper and
                    // log the elapsed time.
                    db.endTransaction();
                    // close the insert helper
                    iHelper.close();

                    long time_end = System.currentTimeMillis() - time_start;

                    log(true, "Time taken to insert " + valuesArray.length +
                            " records was " + time_end + " milliseconds  or "
                            + time_end / 1000 + "seconds"  );
                }

                break;
            }

            // Covers every code not listed above, including NO_MATCH, the numeric variants and the
            // country, carrier, view and etc paths.
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }

        // Only reached when the batch finished without an exception, so observers are told about
        // changes only after a commit.
        getContext().getContentResolver().notifyChange(uri, null);

        // The count is the input array length, taken when the loop began, not a count of rows
        // confirmed by the database.
        return values_length;
    }

    // 날짜 비교하는거 필요 없이 버전이 다르면 Upgrade 되게 한다.
    // 그리고 Server Ver 을 결정된 Ver 로 채운다.
    public boolean checkDBUpgrade(String newDBVer) {
        // Compares the given version with the stored one and, on any difference, records the new
        // version, resets the contacts version to SERVER_VERSION and clears the band info version,
        // returning true. When they match, nothing is written and it returns false.
        boolean upgrade = false;
        // A stored value of null also counts as different, since String.equals returns false for
        // null; the argument itself must not be null.
        if(!newDBVer.equals(mDataMgr.getDBVersion()) ) {
            mDataMgr.setDBVersion(newDBVer);
            // The contacts version is reset together with the database version, so the two stored
            // values change as a pair.
            mDataMgr.setContactsVersion(SERVER_VERSION);
            // Clearing the band info version on every new database version keeps the stored band
            // version from describing a file that has just been replaced.
            mCountryDataMgr.clearBandInfoVersion();
            upgrade = true;
        }
        else
            upgrade = false;

        return upgrade;
    }

    /**
     * Only tests that a file exists at the database path; it does not check the file's size or
     * content.
     */
    public boolean isFileCheck(Context context) {
        File file = null;
        file = context.getDatabasePath(DATABASE_NAME);
        return file.exists();
    }

    /**
     * Reports whether this start copied the asset database because of a new version; it stays
     * false on a start where only a missing file caused the copy.
     */
    public boolean ismDBUpgrade() {
        return mDBUpgrade;
    }

    /**
     * Builds the schema when SQLiteOpenHelper finds a database with no version set, and runs
     * version steps in onUpgrade. Every statement uses IF NOT EXISTS, so the provider's own
     * onCreate can run the same constants again on a database that already has some of these
     * objects.
     */
    private class OpenHelper extends SQLiteOpenHelper {
        /**
         * _id is an autoincrement key; favorite, tt_available, cipher, min and max default to 0
         * when an insert leaves them out.
         */
        private static final String CREATE_TABLE_COUNTRY =
                "CREATE TABLE IF NOT EXISTS " + TABLE_COUNTRY +
                "(" +
                        CountryColumns._ID          + " integer" + " primary key" + " autoincrement, " +
                        CountryColumns.NUMBER       + " text,"    + // ex> 0082
                        CountryColumns.PREFIX       + " text,"    + // ex> (+)82
                        CountryColumns.AREA_CODE    + " text,"    + // ex> 2   3 10(11)
                        CountryColumns.CODE         + " text,"    + // ex> KR
                        CountryColumns.FAVORITE     + " integer default 0," +
                        CountryColumns.TT_AVAILABLE + " integer default 0," +
                        CountryColumns.CIPHER       + " integer default 0," +
                        CountryColumns.MIN          + " integer default 0," +
                        CountryColumns.MAX          + " integer default 0" +
                ");";

        /**
         * Carrier rows pair a code with mcc and mnc strings, kept as text.
         */
        private static final String CREATE_TABLE_CARRIER_INFO =
                "CREATE TABLE IF NOT EXISTS " + TABLE_CARRIER_INFO +
                        "(" +
                        CarrierInfoColumns._ID      + " integer"  + " primary key" + " autoincrement, " +
                        CarrierInfoColumns.CODE     + " text,"    + // ex> KR
                        CarrierInfoColumns.MCC      + " text,"    + // ex> 450
                        CarrierInfoColumns.MNC      + " text"     + // ex> 07
                        ");";

        /**
         * All six band tables share this layout and differ only in their names; a change to one
         * should be made to all of them and to BandInfoColumns.
         */
        private static final String CREATE_TABLE_BAND_INFO_KR =
                "CREATE TABLE IF NOT EXISTS " + TABLE_BAND_INFO_KR +
                        "(" +
                        BandInfoColumns._ID         + " integer"  + " primary key autoincrement, " +
                        BandInfoColumns.CODE        + " text,"    + // ex> 82
                        BandInfoColumns.NAME        + " text,"    + // ex> Korea(Republic of)
                        BandInfoColumns.BAND        + " text,"    + // ex> GSM900 / DCS1800 / WCDMA850 / WCDMA2100
                        BandInfoColumns.HPBAND      + " text,"    + // ex> HSDPA8.0 / HSUPA 5.76
                        BandInfoColumns.CAPITAL     + " text,"    +
                        BandInfoColumns.INITIAL     + " text"     + // ex> 대한민국, 한국, 한, ... , K, ..
                        ");";


        /**
         * Same layout as the KR band table.
         */
        private static final String CREATE_TABLE_BAND_INFO_UN =
                "CREATE TABLE IF NOT EXISTS " + TABLE_BAND_INFO_UN +
                        "(" +
                        BandInfoColumns._ID         + " integer"  + " primary key autoincrement, " +
                        BandInfoColumns.CODE        + " text,"    + // ex> 82
                        BandInfoColumns.NAME        + " text,"    + // ex> Korea(Republic of)
                        BandInfoColumns.BAND        + " text,"    + // ex> GSM900 / DCS1800 / WCDMA850 / WCDMA2100
                        BandInfoColumns.HPBAND      + " text,"    + // ex> HSDPA8.0 / HSUPA 5.76
                        BandInfoColumns.CAPITAL     + " text,"    +
                        BandInfoColumns.INITIAL     + " text"     + // ex> 대한민국, 한국, 한, ... , K, ..
                        ");";


        /**
         * Same layout as the KR band table.
         */
        private static final String CREATE_TABLE_BAND_INFO_JP =
                "CREATE TABLE IF NOT EXISTS " + TABLE_BAND_INFO_JP +
                        "(" +
                        BandInfoColumns._ID         + " integer"  + " primary key autoincrement, " +
                        BandInfoColumns.CODE        + " text,"    + // ex> 82
                        BandInfoColumns.NAME        + " text,"    + // ex> Korea(Republic of)
                        BandInfoColumns.BAND        + " text,"    + // ex> GSM900 / DCS1800 / WCDMA850 / WCDMA2100
                        BandInfoColumns.HPBAND      + " text,"    + // ex> HSDPA8.0 / HSUPA 5.76
                        BandInfoColumns.CAPITAL     + " text,"    +
                        BandInfoColumns.INITIAL     + " text"     + // ex> 대한민국, 한국, 한, ... , K, ..
                        ");";


        /**
         * Same layout as the KR band table.
         */
        private static final String CREATE_TABLE_BAND_INFO_CN =
                "CREATE TABLE IF NOT EXISTS " + TABLE_BAND_INFO_CN +
                        "(" +
                        BandInfoColumns._ID         + " integer"  + " primary key autoincrement, " +
                        BandInfoColumns.CODE        + " text,"    + // ex> 82
                        BandInfoColumns.NAME        + " text,"    + // ex> Korea(Republic of)
                        BandInfoColumns.BAND        + " text,"    + // ex> GSM900 / DCS1800 / WCDMA850 / WCDMA2100
                        BandInfoColumns.HPBAND      + " text,"    + // ex> HSDPA8.0 / HSUPA 5.76
                        BandInfoColumns.CAPITAL     + " text,"    +
                        BandInfoColumns.INITIAL     + " text"     + // ex> 대한민국, 한국, 한, ... , K, ..
                        ");";


        /**
         * Same layout as the KR band table.
         */
        private static final String CREATE_TABLE_BAND_INFO_VT =
                "CREATE TABLE IF NOT EXISTS " + TABLE_BAND_INFO_VT +
                        "(" +
                        BandInfoColumns._ID         + " integer"  + " primary key autoincrement, " +
                        BandInfoColumns.CODE        + " text,"    + // ex> 82
                        BandInfoColumns.NAME        + " text,"    + // ex> Korea(Republic of)
                        BandInfoColumns.BAND        + " text,"    + // ex> GSM900 / DCS1800 / WCDMA850 / WCDMA2100
                        BandInfoColumns.HPBAND      + " text,"    + // ex> HSDPA8.0 / HSUPA 5.76
                        BandInfoColumns.CAPITAL     + " text,"    +
                        BandInfoColumns.INITIAL     + " text"     + // ex> 대한민국, 한국, 한, ... , K, ..
                        ");";


        /**
         * Same layout as the KR band table.
         */
        private static final String CREATE_TABLE_BAND_INFO_ID =
                "CREATE TABLE IF NOT EXISTS " + TABLE_BAND_INFO_ID +
                        "(" +
                        BandInfoColumns._ID         + " integer"  + " primary key autoincrement, " +
                        BandInfoColumns.CODE        + " text,"    + // ex> 82
                        BandInfoColumns.NAME        + " text,"    + // ex> Korea(Republic of)
                        BandInfoColumns.BAND        + " text,"    + // ex> GSM900 / DCS1800 / WCDMA850 / WCDMA2100
                        BandInfoColumns.HPBAND      + " text,"    + // ex> HSDPA8.0 / HSUPA 5.76
                        BandInfoColumns.CAPITAL     + " text,"    +
                        BandInfoColumns.INITIAL     + " text"     + // ex> 대한민국, 한국, 한, ... , K, ..
                        ");";



        /**
         * All six holiday tables share this layout; the year, month and day are stored as separate
         * integers rather than as one date value.
         */
        private static final String CREATE_TABLE_HOLIDAY_KR =
                "CREATE TABLE IF NOT EXISTS " + TABLE_HOLIDAY_KR +
                        "(" +
                        HolidayColumns._ID         + " integer"  + " primary key autoincrement, " +
                        HolidayColumns.ID        + " integer,"    + // ex> 1
                        HolidayColumns.COUNTRY        + " text,"    + // ex> KR
                        HolidayColumns.HOLYEAR        + " integer,"    + // ex> 2018
                        HolidayColumns.HOLMON      + " integer,"    + // ex> 11
                        HolidayColumns.HOLDAY      + " integer,"    +
                        HolidayColumns.HOLNAME      + " text,"    + // ex> 설날
                        HolidayColumns.HOLDESC     + " text"     +
                        ");";


        /**
         * Same layout as the KR holiday table.
         */
        private static final String CREATE_TABLE_HOLIDAY_UN =
                "CREATE TABLE IF NOT EXISTS " + TABLE_HOLIDAY_UN +
                        "(" +
                        HolidayColumns._ID         + " integer"  + " primary key autoincrement, " +
                        HolidayColumns.ID        + " integer,"    + // ex> 1
                        HolidayColumns.COUNTRY        + " text,"    + // ex> KR
                        HolidayColumns.HOLYEAR        + " integer,"    + // ex> 2018
                        HolidayColumns.HOLMON      + " integer,"    + // ex> 11
                        HolidayColumns.HOLDAY      + " integer,"    +
                        HolidayColumns.HOLNAME      + " text,"    + // ex> 설날
                        HolidayColumns.HOLDESC     + " text"     +
                        ");";


        /**
         * Same layout as the KR holiday table.
         */
        private static final String CREATE_TABLE_HOLIDAY_JP =
                "CREATE TABLE IF NOT EXISTS " + TABLE_HOLIDAY_JP +
                        "(" +
                        HolidayColumns._ID         + " integer"  + " primary key autoincrement, " +
                        HolidayColumns.ID        + " integer,"    + // ex> 1
                        HolidayColumns.COUNTRY        + " text,"    + // ex> KR
                        HolidayColumns.HOLYEAR        + " integer,"    + // ex> 2018
                        HolidayColumns.HOLMON      + " integer,"    + // ex> 11
                        HolidayColumns.HOLDAY      + " integer,"    +
                        HolidayColumns.HOLNAME      + " text,"    + // ex> 설날
                        HolidayColumns.HOLDESC     + " text"     +
                        ");";


        /**
         * Same layout as the KR holiday table.
         */
        private static final String CREATE_TABLE_HOLIDAY_CN =
                "CREATE TABLE IF NOT EXISTS " + TABLE_HOLIDAY_CN +
                        "(" +
                        HolidayColumns._ID         + " integer"  + " primary key autoincrement, " +
                        HolidayColumns.ID        + " integer,"    + // ex> 1
                        HolidayColumns.COUNTRY        + " text,"    + // ex> KR
                        HolidayColumns.HOLYEAR        + " integer,"    + // ex> 2018
                        HolidayColumns.HOLMON      + " integer,"    + // ex> 11
                        HolidayColumns.HOLDAY      + " integer,"    +
                        HolidayColumns.HOLNAME      + " text,"    + // ex> 설날
                        HolidayColumns.HOLDESC     + " text"     +
                        ");";


        /**
         * Same layout as the KR holiday table.
         */
        private static final String CREATE_TABLE_HOLIDAY_VT =
                "CREATE TABLE IF NOT EXISTS " + TABLE_HOLIDAY_VT +
                        "(" +
                        HolidayColumns._ID         + " integer"  + " primary key autoincrement, " +
                        HolidayColumns.ID        + " integer,"    + // ex> 1
                        HolidayColumns.COUNTRY        + " text,"    + // ex> KR
                        HolidayColumns.HOLYEAR        + " integer,"    + // ex> 2018
                        HolidayColumns.HOLMON      + " integer,"    + // ex> 11
                        HolidayColumns.HOLDAY      + " integer,"    +
                        HolidayColumns.HOLNAME      + " text,"    + // ex> 설날
                        HolidayColumns.HOLDESC     + " text"     +
                        ");";


        /**
         * Same layout as the KR holiday table.
         */
        private static final String CREATE_TABLE_HOLIDAY_ID =
                "CREATE TABLE IF NOT EXISTS " + TABLE_HOLIDAY_ID +
                        "(" +
                        HolidayColumns._ID         + " integer"  + " primary key autoincrement, " +
                        HolidayColumns.ID        + " integer,"    + // ex> 1
                        HolidayColumns.COUNTRY        + " text,"    + // ex> KR
                        HolidayColumns.HOLYEAR        + " integer,"    + // ex> 2018
                        HolidayColumns.HOLMON      + " integer,"    + // ex> 11
                        HolidayColumns.HOLDAY      + " integer,"    +
                        HolidayColumns.HOLNAME      + " text,"    + // ex> 설날
                        HolidayColumns.HOLDESC     + " text"     +
                        ");";


        /**
         * A plain key and value store; catg is the lookup key used by getProvisonKey.
         */
        private static final String CREATE_TABLE_ETC_INFO =
                "CREATE TABLE IF NOT EXISTS " + TABLE_ETC_INFO +
                        "(" +
                        EtcInfoTableColumns._ID        + " integer"  + " primary key autoincrement, " +
                        EtcInfoTableColumns.CATG       + " text, "    +
                        EtcInfoTableColumns.VALUE       + " text "     +
                        ");";


        /**
         * Each band row is joined to table_country on band code equal to country number. The first
         * SELECT keeps only rows with favorite above 0 and tags them type 1 with tt_available 0;
         * the second keeps every band row as type 2. So a favourite appears twice with the same
         * _id. Rows without a country match have a null favorite, fail the favorite test and show
         * up only as type 2. Example: favourites with favorite 2 and 1 come first in the order 1,
         * 2, then every row follows sorted by name.
         */
        private static final String CREATE_COUNTRY_VIEW_KR =
                "CREATE VIEW IF NOT EXISTS " + VIEW_COUNTRY_FOR_KR +" AS " +
                "SELECT *" +
                " FROM (SELECT " +
                " bandInfo." + BandInfoColumns._ID + " AS " + CountryViewColumns._ID + ", " +
                " bandInfo." + BandInfoColumns.NAME + " AS " + CountryViewColumns.NAME + ", " +
                " bandInfo." + BandInfoColumns.CODE + " AS " + CountryViewColumns.NUMBER + ", " +
                " country." + CountryColumns.CODE + " AS " + CountryViewColumns.CODE + ", " +
                " 1 AS " + CountryViewColumns.TYPE + ", " +
                " bandInfo." + BandInfoColumns.INITIAL + " AS " + CountryViewColumns.INITIAL + ", " +
                " country." + CountryColumns.FAVORITE + " AS " + CountryViewColumns.FAVORITE + ", " +
                " 0" + " AS " + CountryViewColumns.TT_AVAILABLE + ", " +
                " bandInfo." + BandInfoColumns.BAND + " AS " + CountryViewColumns.BAND + ", " +
                " bandInfo." + BandInfoColumns.HPBAND + " AS " + CountryViewColumns.HPBAND +
                " FROM " + TABLE_BAND_INFO_KR + " AS bandInfo" +
                " LEFT JOIN " + TABLE_COUNTRY + " AS country" +
                " ON" + " bandInfo." + BandInfoColumns.CODE + " = " + "country." + CountryColumns.NUMBER +
                " WHERE " + CountryViewColumns.FAVORITE + " > " + 0 +

                " UNION ALL" +

                " SELECT " +
                " bandInfo." + BandInfoColumns._ID + " AS " + CountryViewColumns._ID + ", " +
                " bandInfo." + BandInfoColumns.NAME + " AS " + CountryViewColumns.NAME + ", " +
                " bandInfo." + BandInfoColumns.CODE + " AS " + CountryViewColumns.NUMBER + ", " +
                " country." + CountryColumns.CODE + " AS " + CountryViewColumns.CODE + ", " +
                " 2 AS " + CountryViewColumns.TYPE + ", " +
                " bandInfo." + BandInfoColumns.INITIAL + " AS " + CountryViewColumns.INITIAL + ", " +
                " country." + CountryColumns.FAVORITE + " AS " + CountryViewColumns.FAVORITE + ", " +
                " country." + CountryColumns.TT_AVAILABLE + " AS " + CountryViewColumns.TT_AVAILABLE + ", " +
                " bandInfo." + BandInfoColumns.BAND + " AS " + CountryViewColumns.BAND + ", " +
                " bandInfo." + BandInfoColumns.HPBAND + " AS " + CountryViewColumns.HPBAND +
                " FROM " + TABLE_BAND_INFO_KR + " AS bandInfo" +
                " LEFT JOIN " + TABLE_COUNTRY + " AS country" +
                " ON" + " bandInfo." + BandInfoColumns.CODE + " = " + "country." + CountryColumns.NUMBER +
                ") ORDER BY type, " + " CASE WHEN type = 1 THEN " + CountryViewColumns.FAVORITE +
                " ELSE " + CountryViewColumns.NAME + " END;";


        /**
         * Same shape as the KR view, reading the UN band table.
         */
        private static final String CREATE_COUNTRY_VIEW_UN=
                "CREATE VIEW IF NOT EXISTS " + VIEW_COUNTRY_FOR_UN +" AS " +
                "SELECT *" +
                " FROM (SELECT " +
                " bandInfo." + BandInfoColumns._ID + " AS " + CountryViewColumns._ID + ", " +
                " bandInfo." + BandInfoColumns.NAME + " AS " + CountryViewColumns.NAME + ", " +
                " bandInfo." + BandInfoColumns.CODE + " AS " + CountryViewColumns.NUMBER + ", " +
                " country." + CountryColumns.CODE + " AS " + CountryViewColumns.CODE + ", " +
                " 1 AS " + CountryViewColumns.TYPE + ", " +
                " bandInfo." + BandInfoColumns.INITIAL + " AS " + CountryViewColumns.INITIAL + ", " +
                " country." + CountryColumns.FAVORITE + " AS " + CountryViewColumns.FAVORITE + ", " +
                " 0" + " AS " + CountryViewColumns.TT_AVAILABLE + ", " +
                " bandInfo." + BandInfoColumns.BAND + " AS " + CountryViewColumns.BAND + ", " +
                " bandInfo." + BandInfoColumns.HPBAND + " AS " + CountryViewColumns.HPBAND +
                " FROM " + TABLE_BAND_INFO_UN + " AS bandInfo" +
                " LEFT JOIN " + TABLE_COUNTRY + " AS country" +
                " ON" + " bandInfo." + BandInfoColumns.CODE + " = " + "country." + CountryColumns.NUMBER +
                " WHERE " + CountryViewColumns.FAVORITE + " > " + 0 +

                " UNION ALL" +

                " SELECT " +
                " bandInfo." + BandInfoColumns._ID + " AS " + CountryViewColumns._ID + ", " +
                " bandInfo." + BandInfoColumns.NAME + " AS " + CountryViewColumns.NAME + ", " +
                " bandInfo." + BandInfoColumns.CODE + " AS " + CountryViewColumns.NUMBER + ", " +
                " country." + CountryColumns.CODE + " AS " + CountryViewColumns.CODE + ", " +
                " 2 AS " + CountryViewColumns.TYPE + ", " +
                " bandInfo." + BandInfoColumns.INITIAL + " AS " + CountryViewColumns.INITIAL + ", " +
                " country." + CountryColumns.FAVORITE + " AS " + CountryViewColumns.FAVORITE + ", " +
                " country." + CountryColumns.TT_AVAILABLE + " AS " + CountryViewColumns.TT_AVAILABLE + ", " +
                " bandInfo." + BandInfoColumns.BAND + " AS " + CountryViewColumns.BAND + ", " +
                " bandInfo." + BandInfoColumns.HPBAND + " AS " + CountryViewColumns.HPBAND +
                " FROM " + TABLE_BAND_INFO_UN + " AS bandInfo" +
                " LEFT JOIN " + TABLE_COUNTRY + " AS country" +
                " ON" + " bandInfo." + BandInfoColumns.CODE + " = " + "country." + CountryColumns.NUMBER +
                ") ORDER BY type, " + " CASE WHEN type = 1 THEN " + CountryViewColumns.FAVORITE +
                " ELSE " + CountryViewColumns.NAME + " END;";

        /**
         * Same shape as the KR view, reading the JP band table.
         */
        private static final String CREATE_COUNTRY_VIEW_JP=
                "CREATE VIEW IF NOT EXISTS " + VIEW_COUNTRY_FOR_JP +" AS " +
                "SELECT *" +
                " FROM (SELECT " +
                " bandInfo." + BandInfoColumns._ID + " AS " + CountryViewColumns._ID + ", " +
                " bandInfo." + BandInfoColumns.NAME + " AS " + CountryViewColumns.NAME + ", " +
                " bandInfo." + BandInfoColumns.CODE + " AS " + CountryViewColumns.NUMBER + ", " +
                " country." + CountryColumns.CODE + " AS " + CountryViewColumns.CODE + ", " +
                " 1 AS " + CountryViewColumns.TYPE + ", " +
                " bandInfo." + BandInfoColumns.INITIAL + " AS " + CountryViewColumns.INITIAL + ", " +
                " country." + CountryColumns.FAVORITE + " AS " + CountryViewColumns.FAVORITE + ", " +
                " 0" + " AS " + CountryViewColumns.TT_AVAILABLE + ", " +
                " bandInfo." + BandInfoColumns.BAND + " AS " + CountryViewColumns.BAND + ", " +
                " bandInfo." + BandInfoColumns.HPBAND + " AS " + CountryViewColumns.HPBAND +
                " FROM " + TABLE_BAND_INFO_JP + " AS bandInfo" +
                " LEFT JOIN " + TABLE_COUNTRY + " AS country" +
                " ON" + " bandInfo." + BandInfoColumns.CODE + " = " + "country." + CountryColumns.NUMBER +
                " WHERE " + CountryViewColumns.FAVORITE + " > " + 0 +

                " UNION ALL" +

                " SELECT " +
                " bandInfo." + BandInfoColumns._ID + " AS " + CountryViewColumns._ID + ", " +
                " bandInfo." + BandInfoColumns.NAME + " AS " + CountryViewColumns.NAME + ", " +
                " bandInfo." + BandInfoColumns.CODE + " AS " + CountryViewColumns.NUMBER + ", " +
                " country." + CountryColumns.CODE + " AS " + CountryViewColumns.CODE + ", " +
                " 2 AS " + CountryViewColumns.TYPE + ", " +
                " bandInfo." + BandInfoColumns.INITIAL + " AS " + CountryViewColumns.INITIAL + ", " +
                " country." + CountryColumns.FAVORITE + " AS " + CountryViewColumns.FAVORITE + ", " +
                " country." + CountryColumns.TT_AVAILABLE + " AS " + CountryViewColumns.TT_AVAILABLE + ", " +
                " bandInfo." + BandInfoColumns.BAND + " AS " + CountryViewColumns.BAND + ", " +
                " bandInfo." + BandInfoColumns.HPBAND + " AS " + CountryViewColumns.HPBAND +
                " FROM " + TABLE_BAND_INFO_JP + " AS bandInfo" +
                " LEFT JOIN " + TABLE_COUNTRY + " AS country" +
                " ON" + " bandInfo." + BandInfoColumns.CODE + " = " + "country." + CountryColumns.NUMBER +
                ") ORDER BY type, " + " CASE WHEN type = 1 THEN " + CountryViewColumns.FAVORITE +
                " ELSE " + CountryViewColumns.NAME + " END;";

        /**
         * Same shape as the KR view, reading the CN band table.
         */
        private static final String CREATE_COUNTRY_VIEW_CN=
                "CREATE VIEW IF NOT EXISTS " + VIEW_COUNTRY_FOR_CN +" AS " +
                "SELECT *" +
                " FROM (SELECT " +
                " bandInfo." + BandInfoColumns._ID + " AS " + CountryViewColumns._ID + ", " +
                " bandInfo." + BandInfoColumns.NAME + " AS " + CountryViewColumns.NAME + ", " +
                " bandInfo." + BandInfoColumns.CODE + " AS " + CountryViewColumns.NUMBER + ", " +
                " country." + CountryColumns.CODE + " AS " + CountryViewColumns.CODE + ", " +
                " 1 AS " + CountryViewColumns.TYPE + ", " +
                " bandInfo." + BandInfoColumns.INITIAL + " AS " + CountryViewColumns.INITIAL + ", " +
                " country." + CountryColumns.FAVORITE + " AS " + CountryViewColumns.FAVORITE + ", " +
                " 0" + " AS " + CountryViewColumns.TT_AVAILABLE + ", " +
                " bandInfo." + BandInfoColumns.BAND + " AS " + CountryViewColumns.BAND + ", " +
                " bandInfo." + BandInfoColumns.HPBAND + " AS " + CountryViewColumns.HPBAND +
                " FROM " + TABLE_BAND_INFO_CN + " AS bandInfo" +
                " LEFT JOIN " + TABLE_COUNTRY + " AS country" +
                " ON" + " bandInfo." + BandInfoColumns.CODE + " = " + "country." + CountryColumns.NUMBER +
                " WHERE " + CountryViewColumns.FAVORITE + " > " + 0 +

                " UNION ALL" +

                " SELECT " +
                " bandInfo." + BandInfoColumns._ID + " AS " + CountryViewColumns._ID + ", " +
                " bandInfo." + BandInfoColumns.NAME + " AS " + CountryViewColumns.NAME + ", " +
                " bandInfo." + BandInfoColumns.CODE + " AS " + CountryViewColumns.NUMBER + ", " +
                " country." + CountryColumns.CODE + " AS " + CountryViewColumns.CODE + ", " +
                " 2 AS " + CountryViewColumns.TYPE + ", " +
                " bandInfo." + BandInfoColumns.INITIAL + " AS " + CountryViewColumns.INITIAL + ", " +
                " country." + CountryColumns.FAVORITE + " AS " + CountryViewColumns.FAVORITE + ", " +
                " country." + CountryColumns.TT_AVAILABLE + " AS " + CountryViewColumns.TT_AVAILABLE + ", " +
                " bandInfo." + BandInfoColumns.BAND + " AS " + CountryViewColumns.BAND + ", " +
                " bandInfo." + BandInfoColumns.HPBAND + " AS " + CountryViewColumns.HPBAND +
                " FROM " + TABLE_BAND_INFO_CN + " AS bandInfo" +
                " LEFT JOIN " + TABLE_COUNTRY + " AS country" +
                " ON" + " bandInfo." + BandInfoColumns.CODE + " = " + "country." + CountryColumns.NUMBER +
                ") ORDER BY type, " + " CASE WHEN type = 1 THEN " + CountryViewColumns.FAVORITE +
                " ELSE " + CountryViewColumns.NAME + " END;";

        /**
         * Same shape as the KR view, reading the VT band table.
         */
        private static final String CREATE_COUNTRY_VIEW_VT =
                "CREATE VIEW IF NOT EXISTS " + VIEW_COUNTRY_FOR_VT +" AS " +
                "SELECT *" +
                " FROM (SELECT " +
                " bandInfo." + BandInfoColumns._ID + " AS " + CountryViewColumns._ID + ", " +
                " bandInfo." + BandInfoColumns.NAME + " AS " + CountryViewColumns.NAME + ", " +
                " bandInfo." + BandInfoColumns.CODE + " AS " + CountryViewColumns.NUMBER + ", " +
                " country." + CountryColumns.CODE + " AS " + CountryViewColumns.CODE + ", " +
                " 1 AS " + CountryViewColumns.TYPE + ", " +
                " bandInfo." + BandInfoColumns.INITIAL + " AS " + CountryViewColumns.INITIAL + ", " +
                " country." + CountryColumns.FAVORITE + " AS " + CountryViewColumns.FAVORITE + ", " +
                " 0" + " AS " + CountryViewColumns.TT_AVAILABLE + ", " +
                " bandInfo." + BandInfoColumns.BAND + " AS " + CountryViewColumns.BAND + ", " +
                " bandInfo." + BandInfoColumns.HPBAND + " AS " + CountryViewColumns.HPBAND +
                " FROM " + TABLE_BAND_INFO_VT + " AS bandInfo" +
                " LEFT JOIN " + TABLE_COUNTRY + " AS country" +
                " ON" + " bandInfo." + BandInfoColumns.CODE + " = " + "country." + CountryColumns.NUMBER +
                " WHERE " + CountryViewColumns.FAVORITE + " > " + 0 +

                " UNION ALL" +

                " SELECT " +
                " bandInfo." + BandInfoColumns._ID + " AS " + CountryViewColumns._ID + ", " +
                " bandInfo." + BandInfoColumns.NAME + " AS " + CountryViewColumns.NAME + ", " +
                " bandInfo." + BandInfoColumns.CODE + " AS " + CountryViewColumns.NUMBER + ", " +
                " country." + CountryColumns.CODE + " AS " + CountryViewColumns.CODE + ", " +
                " 2 AS " + CountryViewColumns.TYPE + ", " +
                " bandInfo." + BandInfoColumns.INITIAL + " AS " + CountryViewColumns.INITIAL + ", " +
                " country." + CountryColumns.FAVORITE + " AS " + CountryViewColumns.FAVORITE + ", " +
                " country." + CountryColumns.TT_AVAILABLE + " AS " + CountryViewColumns.TT_AVAILABLE + ", " +
                " bandInfo." + BandInfoColumns.BAND + " AS " + CountryViewColumns.BAND + ", " +
                " bandInfo." + BandInfoColumns.HPBAND + " AS " + CountryViewColumns.HPBAND +
                " FROM " + TABLE_BAND_INFO_VT + " AS bandInfo" +
                " LEFT JOIN " + TABLE_COUNTRY + " AS country" +
                " ON" + " bandInfo." + BandInfoColumns.CODE + " = " + "country." + CountryColumns.NUMBER +
                ") ORDER BY type, " + " CASE WHEN type = 1 THEN " + CountryViewColumns.FAVORITE +
                " ELSE " + CountryViewColumns.NAME + " END;";


        /**
         * Same shape as the KR view, reading the ID band table.
         */
        private static final String CREATE_COUNTRY_VIEW_ID =
                "CREATE VIEW IF NOT EXISTS " + VIEW_COUNTRY_FOR_ID +" AS " +
                "SELECT *" +
                " FROM (SELECT " +
                " bandInfo." + BandInfoColumns._ID + " AS " + CountryViewColumns._ID + ", " +
                " bandInfo." + BandInfoColumns.NAME + " AS " + CountryViewColumns.NAME + ", " +
                " bandInfo." + BandInfoColumns.CODE + " AS " + CountryViewColumns.NUMBER + ", " +
                " country." + CountryColumns.CODE + " AS " + CountryViewColumns.CODE + ", " +
                " 1 AS " + CountryViewColumns.TYPE + ", " +
                " bandInfo." + BandInfoColumns.INITIAL + " AS " + CountryViewColumns.INITIAL + ", " +
                " country." + CountryColumns.FAVORITE + " AS " + CountryViewColumns.FAVORITE + ", " +
                " 0" + " AS " + CountryViewColumns.TT_AVAILABLE + ", " +
                " bandInfo." + BandInfoColumns.BAND + " AS " + CountryViewColumns.BAND + ", " +
                " bandInfo." + BandInfoColumns.HPBAND + " AS " + CountryViewColumns.HPBAND +
                " FROM " + TABLE_BAND_INFO_ID + " AS bandInfo" +
                " LEFT JOIN " + TABLE_COUNTRY + " AS country" +
                " ON" + " bandInfo." + BandInfoColumns.CODE + " = " + "country." + CountryColumns.NUMBER +
                " WHERE " + CountryViewColumns.FAVORITE + " > " + 0 +

                " UNION ALL" +

                " SELECT " +
                " bandInfo." + BandInfoColumns._ID + " AS " + CountryViewColumns._ID + ", " +
                " bandInfo." + BandInfoColumns.NAME + " AS " + CountryViewColumns.NAME + ", " +
                " bandInfo." + BandInfoColumns.CODE + " AS " + CountryViewColumns.NUMBER + ", " +
                " country." + CountryColumns.CODE + " AS " + CountryViewColumns.CODE + ", " +
                " 2 AS " + CountryViewColumns.TYPE + ", " +
                " bandInfo." + BandInfoColumns.INITIAL + " AS " + CountryViewColumns.INITIAL + ", " +
                " country." + CountryColumns.FAVORITE + " AS " + CountryViewColumns.FAVORITE + ", " +
                " country." + CountryColumns.TT_AVAILABLE + " AS " + CountryViewColumns.TT_AVAILABLE + ", " +
                " bandInfo." + BandInfoColumns.BAND + " AS " + CountryViewColumns.BAND + ", " +
                " bandInfo." + BandInfoColumns.HPBAND + " AS " + CountryViewColumns.HPBAND +
                " FROM " + TABLE_BAND_INFO_ID + " AS bandInfo" +
                " LEFT JOIN " + TABLE_COUNTRY + " AS country" +
                " ON" + " bandInfo." + BandInfoColumns.CODE + " = " + "country." + CountryColumns.NUMBER +
                ") ORDER BY type, " + " CASE WHEN type = 1 THEN " + CountryViewColumns.FAVORITE +
                " ELSE " + CountryViewColumns.NAME + " END;";


        /**
         * The version passed here is what SQLiteOpenHelper compares against the version stored in
         * the file when it opens the database.
         */
        public OpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVer) {
            super(context, dbName, factory, dbVer);
        }

        /**
         * Called by SQLiteOpenHelper only for a database whose stored version is 0, then the
         * version is set to the helper's version.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_COUNTRY);
            db.execSQL(CREATE_TABLE_CARRIER_INFO);
            db.execSQL(CREATE_TABLE_BAND_INFO_KR);
            db.execSQL(CREATE_TABLE_BAND_INFO_UN);
            db.execSQL(CREATE_TABLE_BAND_INFO_JP);
            db.execSQL(CREATE_TABLE_BAND_INFO_CN);
            db.execSQL(CREATE_TABLE_BAND_INFO_VT);
            db.execSQL(CREATE_TABLE_BAND_INFO_ID);
            db.execSQL(CREATE_TABLE_HOLIDAY_KR);
            db.execSQL(CREATE_TABLE_HOLIDAY_UN);
            db.execSQL(CREATE_TABLE_HOLIDAY_JP);
            db.execSQL(CREATE_TABLE_HOLIDAY_CN);
            db.execSQL(CREATE_TABLE_HOLIDAY_VT);
            db.execSQL(CREATE_TABLE_HOLIDAY_ID);
            // The views come after the band tables and table_country that they select from.
            db.execSQL(CREATE_COUNTRY_VIEW_KR);
            db.execSQL(CREATE_COUNTRY_VIEW_UN);
            db.execSQL(CREATE_COUNTRY_VIEW_JP);
            db.execSQL(CREATE_COUNTRY_VIEW_CN);
            db.execSQL(CREATE_COUNTRY_VIEW_VT);
            db.execSQL(CREATE_COUNTRY_VIEW_ID);
            db.execSQL(CREATE_TABLE_ETC_INFO);
        }

        /**
         * Called when the file's stored version is lower than the helper's version.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The branch runs only when the target version is exactly 2; it sets max to 12 on
            // table_country rows whose number is the text '257'.
            if(oldVersion <= 1 && newVersion == 2) {
                String query = "";
                query = "UPDATE " + TABLE_COUNTRY + " SET " +
                        CountryColumns.MAX + "=" + 12 + " " +
                        "WHERE " + CountryColumns.NUMBER + "='" + 257 + "'";

                db.execSQL(query);
            }

        }
    }

    /**
     * Deletes rows from the country, band or holiday table chosen by the URI, using only the
     * caller's selection. The number at the end of a numeric URI is not added to the selection, so
     * it does not narrow which rows go. Returns how many rows were removed and notifies observers
     * of the URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = 0;

        // Carrier, etc and view URIs have no case here and fall through to the default exception.
        switch (mUriMatcher.match(uri)) {
            case CODE_TABLE_COUNTRY:
            case CODE_TABLE_COUNTRY_ID: {
                // A null selection makes SQLiteDatabase.delete remove every row in the table and
                // return that count.
                count = db.delete(TABLE_COUNTRY, selection, selectionArgs);
                break;
            }

            case CODE_TABLE_BAND_INFO_KR:
            case CODE_TABLE_BAND_INFO_KR_ID: {
                count = db.delete(TABLE_BAND_INFO_KR, selection, selectionArgs);
                break;
            }

            case CODE_TABLE_BAND_INFO_UN:
            case CODE_TABLE_BAND_INFO_UN_ID: {
                count = db.delete(TABLE_BAND_INFO_UN, selection, selectionArgs);
                break;
            }

            case CODE_TABLE_BAND_INFO_JP:
            case CODE_TABLE_BAND_INFO_JP_ID: {
                count = db.delete(TABLE_BAND_INFO_JP, selection, selectionArgs);
                break;
            }

            case CODE_TABLE_BAND_INFO_CN:
            case CODE_TABLE_BAND_INFO_CN_ID: {
                count = db.delete(TABLE_BAND_INFO_CN, selection, selectionArgs);
                break;
            }

            case CODE_TABLE_BAND_INFO_VT:
            case CODE_TABLE_BAND_INFO_VT_ID: {
                count = db.delete(TABLE_BAND_INFO_VT, selection, selectionArgs);
                break;
            }

            case CODE_TABLE_BAND_INFO_ID:
            case CODE_TABLE_BAND_INFO_ID_ID: {
                count = db.delete(TABLE_BAND_INFO_ID, selection, selectionArgs);
                break;
            }

            case CODE_TABLE_HOLIDAY_KR:
            case CODE_TABLE_HOLIDAY_KR_ID: {
                count = db.delete(TABLE_HOLIDAY_KR, selection, selectionArgs);
                break;
            }

            case CODE_TABLE_HOLIDAY_UN:
            case CODE_TABLE_HOLIDAY_UN_ID: {
                count = db.delete(TABLE_HOLIDAY_UN, selection, selectionArgs);
                break;
            }

            case CODE_TABLE_HOLIDAY_JP:
            case CODE_TABLE_HOLIDAY_JP_ID: {
                count = db.delete(TABLE_HOLIDAY_JP, selection, selectionArgs);
                break;
            }

            case CODE_TABLE_HOLIDAY_CN:
            case CODE_TABLE_HOLIDAY_CN_ID: {
                count = db.delete(TABLE_HOLIDAY_CN, selection, selectionArgs);
                break;
            }

            case CODE_TABLE_HOLIDAY_VT:
            case CODE_TABLE_HOLIDAY_VT_ID: {
                count = db.delete(TABLE_HOLIDAY_VT, selection, selectionArgs);
                break;
            }

            case CODE_TABLE_HOLIDAY_ID:
            case CODE_TABLE_HOLIDAY_ID_ID: {
                count = db.delete(TABLE_HOLIDAY_ID, selection, selectionArgs);
                break;
            }

            // Unlisted codes throw before any row is touched and before any notification is sent.
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }

        // Sent even when count is 0, so observers are woken by a delete that matched no rows.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    // table_etc_invo 에서 catg 가 key 인 행의 value 를 가져온다.
    public String getProvisonKey(final String key) {

        // Looks up the value column for the row whose catg equals key, straight on the database
        // rather than through query, so no URI match and no notification URI are involved.
        String result = "";
        String [] projection = new String[] {EtcInfoTableColumns.VALUE};
        Uri portUri = CONTENT_URI_ETC_INFO;
        // The key is passed as a bound argument, so its text is never spliced into the SQL.
        String    where = EtcInfoTableColumns.CATG + " = ?";
        String [] whereArgs = new String[] {key};


        // The database is opened through mDBHelper, so this method needs onCreate to have run;
        // before that mDBHelper is null.
        SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        querybuilder.setTables(TABLE_ETC_INFO);



        Cursor cursor = querybuilder.query(db, projection, where, whereArgs, null, null, null);

        // A key with no row in table_etc_invo yields an empty string. When several rows share the
        // key, the first row returned is used.
        try {
            if (cursor.moveToFirst()) {
                result = cursor.getString(0); // 커서는 0부터시작한다!!!!!!!!!!!!!!!!!
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Returns a directory MIME type for bare paths and an item MIME type for numeric paths, with
     * the same subtype for every table and view. Unknown URIs throw instead of returning null.
     */
    @Override
    public String getType(Uri uri) {
        String mime = "";

        switch (mUriMatcher.match(uri)) {
            case CODE_TABLE_COUNTRY: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_COUNTRY_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_CARRIER_INFO: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_CARRIER_INFO_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_BAND_INFO_KR: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_BAND_INFO_KR_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_BAND_INFO_UN: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_BAND_INFO_UN_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_BAND_INFO_JP: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_BAND_INFO_JP_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_BAND_INFO_CN: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_BAND_INFO_CN_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_BAND_INFO_VT: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_BAND_INFO_VT_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_BAND_INFO_ID: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_BAND_INFO_ID_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }


            case CODE_TABLE_HOLIDAY_KR: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_HOLIDAY_KR_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_HOLIDAY_UN: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_HOLIDAY_UN_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_HOLIDAY_JP: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_HOLIDAY_JP_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_HOLIDAY_CN: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_HOLIDAY_CN_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_HOLIDAY_VT: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_HOLIDAY_VT_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_HOLIDAY_ID: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_HOLIDAY_ID_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }


            case CODE_VIEW_COUNTRY_FOR_KR: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_KR_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_UN: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_UN_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_JP: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_JP_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_CN: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_CN_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_VT: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_VT_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_ID: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_ID_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_ETC: {
                mime = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }

            case CODE_TABLE_ETC_ID: {
                mime = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            // getType rejects an unknown URI with the same exception the data methods use.
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }

        return mime;
    }

    /**
     * Inserts one row into table_country and returns its content URI; every other URI throws
     * IllegalArgumentException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Uri result = null;
        long row = 0;

        switch (mUriMatcher.match(uri)) {
            case CODE_TABLE_COUNTRY:
            case CODE_TABLE_COUNTRY_ID: {
                // A numeric URI is accepted too, but its number plays no part: the row gets the
                // next autoincrement _id.
                row = db.insert(TABLE_COUNTRY, null, values);

                result = ContentUris.withAppendedId(CONTENT_URI_COUNTRY, row);

                // Check to see if the row inserted correctly.
                if (row <= 0) {
                    // SQLiteDatabase.insert returns -1 when the insert fails, so a failed insert
                    // surfaces here as SQLException rather than as a URI ending in -1.
                    throw new SQLException("Failed to insert row into " + uri);
                }

                // Observers of the URI that was passed in are notified, not of the new row URI.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }

            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }

        return result;
    }

    /**
     * Runs the version check and asset copy, opens the database and then creates any missing band,
     * holiday, view and etc objects. An error in the copy step is logged and startup goes on to
     * open whatever file is at the path; an error while opening or creating objects propagates out
     * of onCreate.
     */
    @Override
    public boolean onCreate() {
        // The context is only available from onCreate onward, so the data managers are built here
        // and not in the constructor.
        mContext = getContext();
        mDataMgr = new ContactsDataManager(mContext);
        mCountryDataMgr = new CountryDataManager(mContext);


        try {
            // Existence is checked before checkDBUpgrade writes the new version, so the two causes
            // for copying are judged from the state at startup.
            boolean isFileExists = isFileCheck(mContext);
            // checkDBUpgrade stores the new version before copyDB runs. If the copy then fails,
            // copyDB clears the stored version so the next start copies again.
            mDBUpgrade = checkDBUpgrade(DB_VERSION);;

            // Example: a first install has no file, so it copies; a later start with an unchanged
            // DB_VERSION and an existing file skips the copy; a start after DB_VERSION changes
            // copies over the old file.
            if(!isFileExists || mDBUpgrade) {
                log(true, "GBContactsCountryProvider : DB file Copy ");
                copyDB(mContext);
            }
            else {
                log(true, "DB file already exists!!!");
            }
        } catch (Exception e) {
            // Catching here keeps a failure in the version check or copy from stopping the
            // provider; the helper is still created below.
            log(true, e.getMessage());
        }

        // Built after the copy step so the helper opens the file as it stands once any copy is
        // done.
        mDBHelper = new OpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the database triggers OpenHelper.onCreate when the file's stored version is 0
        // and onUpgrade when it is lower than DATABASE_VERSION.
        mDB = mDBHelper.getWritableDatabase();

        // These IF NOT EXISTS statements run on every start, so a database file that lacks these
        // tables gets them and existing tables are left with their rows. table_country and
        // table_carrier_info are not in this list and must already be in the file or come from
        // OpenHelper.onCreate.
        mDB.execSQL(OpenHelper.CREATE_TABLE_BAND_INFO_KR);
        mDB.execSQL(OpenHelper.CREATE_TABLE_BAND_INFO_UN);
        mDB.execSQL(OpenHelper.CREATE_TABLE_BAND_INFO_JP);
        mDB.execSQL(OpenHelper.CREATE_TABLE_BAND_INFO_CN);
        mDB.execSQL(OpenHelper.CREATE_TABLE_BAND_INFO_VT);
        mDB.execSQL(OpenHelper.CREATE_TABLE_BAND_INFO_ID);


        mDB.execSQL(OpenHelper.CREATE_TABLE_HOLIDAY_KR);
        mDB.execSQL(OpenHelper.CREATE_TABLE_HOLIDAY_UN);
        mDB.execSQL(OpenHelper.CREATE_TABLE_HOLIDAY_JP);
        mDB.execSQL(OpenHelper.CREATE_TABLE_HOLIDAY_CN);
        mDB.execSQL(OpenHelper.CREATE_TABLE_HOLIDAY_VT);
        mDB.execSQL(OpenHelper.CREATE_TABLE_HOLIDAY_ID);

        // The views are created after the band tables they select from.
        mDB.execSQL(OpenHelper.CREATE_COUNTRY_VIEW_KR);
        mDB.execSQL(OpenHelper.CREATE_COUNTRY_VIEW_UN);
        mDB.execSQL(OpenHelper.CREATE_COUNTRY_VIEW_JP);
        mDB.execSQL(OpenHelper.CREATE_COUNTRY_VIEW_CN);
        mDB.execSQL(OpenHelper.CREATE_COUNTRY_VIEW_VT);
        mDB.execSQL(OpenHelper.CREATE_COUNTRY_VIEW_ID);

        // The etc table is created here as well, so getProvisonKey finds the table even in a file
        // copied without it.
        mDB.execSQL(OpenHelper.CREATE_TABLE_ETC_INFO);
        


        // mDBHelper was assigned a few lines above, so any run that reaches this line returns
        // true.
        return (mDBHelper == null) ? false : true;
    }

    /**
     * Picks the table or view from the URI and runs the caller's projection, selection, arguments
     * and sort order against it. As with delete, the number at the end of a numeric URI does not
     * narrow the rows; only the selection does. The cursor is registered for change notifications
     * on the requested URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        // Every registered code has a case here, so query is the one method that reaches carrier,
        // etc and view data.
        switch (mUriMatcher.match(uri)) {
            case CODE_TABLE_COUNTRY:
            case CODE_TABLE_COUNTRY_ID: {
                querybuilder.setTables(TABLE_COUNTRY);
                break;
            }

            case CODE_TABLE_CARRIER_INFO:
            case CODE_TABLE_CARRIER_INFO_ID: {
                querybuilder.setTables(TABLE_CARRIER_INFO);
                break;
            }

            case CODE_TABLE_BAND_INFO_KR:
            case CODE_TABLE_BAND_INFO_KR_ID: {
                querybuilder.setTables(TABLE_BAND_INFO_KR);
                break;
            }


            case CODE_TABLE_BAND_INFO_UN:
            case CODE_TABLE_BAND_INFO_UN_ID: {
                querybuilder.setTables(TABLE_BAND_INFO_UN);
                break;
            }


            case CODE_TABLE_BAND_INFO_JP:
            case CODE_TABLE_BAND_INFO_JP_ID: {
                querybuilder.setTables(TABLE_BAND_INFO_JP);
                break;
            }


            case CODE_TABLE_BAND_INFO_CN:
            case CODE_TABLE_BAND_INFO_CN_ID: {
                querybuilder.setTables(TABLE_BAND_INFO_CN);
                break;
            }


            case CODE_TABLE_BAND_INFO_VT:
            case CODE_TABLE_BAND_INFO_VT_ID: {
                querybuilder.setTables(TABLE_BAND_INFO_VT);
                break;
            }


            case CODE_TABLE_BAND_INFO_ID:
            case CODE_TABLE_BAND_INFO_ID_ID: {
                querybuilder.setTables(TABLE_BAND_INFO_ID);
                break;
            }


            case CODE_TABLE_HOLIDAY_KR:
            case CODE_TABLE_HOLIDAY_KR_ID: {
                querybuilder.setTables(TABLE_HOLIDAY_KR);
                break;
            }


            case CODE_TABLE_HOLIDAY_UN:
            case CODE_TABLE_HOLIDAY_UN_ID: {
                querybuilder.setTables(TABLE_HOLIDAY_UN);
                break;
            }


            case CODE_TABLE_HOLIDAY_JP:
            case CODE_TABLE_HOLIDAY_JP_ID: {
                querybuilder.setTables(TABLE_HOLIDAY_JP);
                break;
            }


            case CODE_TABLE_HOLIDAY_CN:
            case CODE_TABLE_HOLIDAY_CN_ID: {
                querybuilder.setTables(TABLE_HOLIDAY_CN);
                break;
            }


            case CODE_TABLE_HOLIDAY_VT:
            case CODE_TABLE_HOLIDAY_VT_ID: {
                querybuilder.setTables(TABLE_HOLIDAY_VT);
                break;
            }


            case CODE_TABLE_HOLIDAY_ID:
            case CODE_TABLE_HOLIDAY_ID_ID: {
                querybuilder.setTables(TABLE_HOLIDAY_ID);
                break;
            }


            case CODE_VIEW_COUNTRY_FOR_KR:
            case CODE_VIEW_COUNTRY_FOR_KR_ID: {
                querybuilder.setTables(VIEW_COUNTRY_FOR_KR);
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_UN:
            case CODE_VIEW_COUNTRY_FOR_UN_ID: {
                querybuilder.setTables(VIEW_COUNTRY_FOR_UN);
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_JP:
            case CODE_VIEW_COUNTRY_FOR_JP_ID: {
                querybuilder.setTables(VIEW_COUNTRY_FOR_JP);
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_CN :
            case CODE_VIEW_COUNTRY_FOR_CN_ID: {
                querybuilder.setTables(VIEW_COUNTRY_FOR_CN);
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_VT :
            case CODE_VIEW_COUNTRY_FOR_VT_ID: {
                querybuilder.setTables(VIEW_COUNTRY_FOR_VT);
                break;
            }

            case CODE_VIEW_COUNTRY_FOR_ID :
            case CODE_VIEW_COUNTRY_FOR_ID_ID: {
                querybuilder.setTables(VIEW_COUNTRY_FOR_ID);
                break;
            }

            case CODE_TABLE_ETC:
            case CODE_TABLE_ETC_ID: {
                querybuilder.setTables(TABLE_ETC_INFO);
                break;
            }

            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }

        // No grouping or having clause is used; sortOrder, when given, is added as the ORDER BY of
        // the outer query.
        Cursor cursor = querybuilder.query(
                db, projection, selection, selectionArgs, null, null, sortOrder );;

        // Observers of this cursor hear about notifyChange calls on the same URI, such as those
        // sent after insert, update, delete or bulkInsert on it.
        cursor.setNotificationUri( getContext().getContentResolver(), uri );
        return cursor;
    }

    /**
     * Updates table_country rows matching the caller's selection and returns how many changed; any
     * other URI throws IllegalArgumentException.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = 0;

        switch (mUriMatcher.match(uri)) {
            case CODE_TABLE_COUNTRY:
            case CODE_TABLE_COUNTRY_ID: {
                // A null selection updates every row in table_country; as elsewhere, a numeric URI
                // does not limit the update to one row.
                count = db.update(TABLE_COUNTRY, values, selection, selectionArgs);
                break;
            }

            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }

        // Sent even when no row matched, after the update has run.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
}
