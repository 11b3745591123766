package com.priralio.GCAClient.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.priralio.GCAClient.service.LogHelper;

public class GBContactsProvider extends ContentProvider {
    private static final String TAG = GBContactsProvider.class.getSimpleName();

    /**
     * Routes every log line of this provider through LogHelper under the class's simple name, so
     * the provider's messages can be filtered by that tag.
     */
    private static void logMessage(boolean isError, String msg) {
        LogHelper.logMessage(isError, TAG, msg);
    }

    public static final String AUTHORITY = "com.priralio.GCAClient.contacts.Provider";
    /**
     * Root URI with an empty path; no pattern is registered for it, so passing it to query,
     * insert, update, delete or getType ends in the IllegalArgumentException branch.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");

    // //////////////////////////////////////////////////////////////////////
    // Setting for local database
    private static final String DATABASE_NAME = "gbclient_contact.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file; a stored
     * version below it runs OpenHelper.onUpgrade, so raising it needs a matching step there.
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * Table and view names serve both as SQL identifiers and as the URI path segments registered
     * below, so renaming one changes the schema and the public URIs together.
     */
    private static final String TABLE_FRIENDS = "friends";
    private static final String TABLE_FAVORITES = "favorites";
    private static final String TABLE_RECENT_LOGS = "recent_logs";
    private static final String TABLE_GIVEME_INFO = "giveme_info";
    private static final String TABLE_NOTICES = "notices";       //공지사항
    private static final String TABLE_FACEBOOK = "facebook";     //facebook
    /**
     * Match example for this view: with nation_number '12' and number '0345', a log phone_number
     * matches if it equals '120345', '12345' (SUBSTR from position 2 drops the number's first
     * character), '20345' (drops nation_number's first character) or '1200345'.
     */
    private static final String VIEW_RECENT_LOGS = "recent_logs_view";
    /**
     * No database object carries this name; it exists only as a URI path, which query maps onto
     * VIEW_RECENT_LOGS with an extra grouping.
     */
    private static final String VIEW_RECENT_HOME = "recent_logs_home";

    /**
     * Column names of the friends table; _ID from BaseColumns is its autoincrement key, and
     * bulkInsert reads every other key listed here from each ContentValues.
     */
    public static class FriendsColumns implements BaseColumns {
        public static final String SEQ = "seq";
        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String N_NUMBER = "nation_number";
        public static final String ACCOUNT_ID = "account_id";
        public static final String IS_FAVORITES = "is_favorites";
        public static final String FAVOR_INDEX = "favor_index";
        public static final String RAW_CONTACT_ID = "raw_contact_id";
        public static final String INITIAL = "initial";
        public static final String SORT_ORDER = "sort_order";
        public static final String SORT_ORDER_KOR = "sort_order_kor";
    }

    /**
     * Matches GB_FRIENDS; with a numeric segment appended it matches GB_FRIENDS_ID, which every
     * handler treats the same as the plain form.
     */
    public static final Uri CONTENT_URI_FRIENDS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_FRIENDS);

    /**
     * Column names of the favorites table; the table is dropped and recreated by upgrade step 4,
     * so its rows do not survive that step.
     */
    public static class FavoritesColumns implements BaseColumns {
        public static final String SEQ = "seq";
        public static final String F_SEQ = "f_seq";
        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String N_NUMBER = "nation_number";
        public static final String GCID = "gcid";
        public static final String OWNER_ID = "ownerid";
    }

    public static final Uri CONTENT_URI_FAVORITES = Uri.parse("content://" + AUTHORITY + "/" + TABLE_FAVORITES);
    public static final Uri CONTENT_URI_FAVORITES_JOIN_FRIENDS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_FAVORITES + " join " + TABLE_FRIENDS);

    /**
     * Column names shared by the recent_logs table and the recent logs view; in the view
     * RAW_CONTACT_ID and CALLEE_ACCOUNT are taken from the matched friend rather than from the log
     * row.
     */
    public static class RecentLogsColumns implements BaseColumns {
        public static final String SESSION_ID = "session_id";
        public static final String COUNTRY_NUMBER = "country_number";
        public static final String COUNTRY_CODE = "country_code";
        public static final String RAW_CONTACT_ID = "raw_contact_id";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String DATE = "date";
        public static final String RECENT_TYPE = "recent_type";
        public static final String LOG_TYPE = "log_type";
        public static final String DURATION = "duration";
        public static final String IS_NEW = "is_new";
        public static final String LOGIN_ACCOUNT = "login_account";
        public static final String CALLEE_ACCOUNT = "callee_account";
    }

    public static final Uri CONTENT_URI_RECENT_LOGS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_RECENT_LOGS);

    /**
     * Adds the NAME column that only the view computes: the friend's name when a friend matched,
     * otherwise the log's phone number.
     */
    public static class RecentLogsViewColumns extends RecentLogsColumns {
        public static final String NAME = "name";
    }

    public static final Uri CONTENT_URI_RECENT_LOGS_VIEW = Uri.parse("content://" + AUTHORITY + "/" + VIEW_RECENT_LOGS);
    /**
     * Matches GB_RECENT_LOGS_VIEW_FA, which query answers from the same view grouped by phone
     * number.
     */
    public static final Uri CONTENT_URI_RECENT_LOGS_VIEW_FA = Uri.parse("content://" + AUTHORITY + "/" + VIEW_RECENT_HOME);

    /**
     * Column names of the giveme_info table; DATE defaults to 0 when an insert omits it.
     */
    public static class GivemeInfoColumns implements BaseColumns {
        public static final String DATE = "date";
        public static final String TELNO = "telno";
        public static final String NCODE = "ncode";
        public static final String GCID = "gcid";
        public static final String MSG = "msg";
    }

    public static final Uri CONTENT_URI_GIVEME_INFO = Uri.parse("content://" + AUTHORITY + "/" + TABLE_GIVEME_INFO);

    public static class NoticesColumns implements BaseColumns {
        public static final String SEQ = "seq";
        public static final String IMAGE_URL = "imageurl";
        public static final String LINK_URL = "linkurl";
        public static final String ISAGAIN = "isagain";     //새창 표시 유무
        public static final String ISCHECK = "ischeck";     //확인 했는지 유무
    }

    public static final Uri CONTENT_URI_NOTICES = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NOTICES);


    /**
     * Extended FACEBOOK Column
     */
    public static class FacebookColumns implements BaseColumns {
        public static final String FACEBOOK_ID = "facebook_id";         //해당 유저의 facebook id
        public static final String FACEBOOK_PASSWORD = "facebook_password";         //해당 유저의 facekook pw
        public static final String IS_SET_SNENDOUT_PW = "is_set_sendout_pw";         //문자발송을 설정 했는지 유무
        public static final String SENDOUT_PASSWORD = "sendout_password";         // 문자발송 비밀번호
    }

    public static final Uri CONTENT_URI_FACEBOOK = Uri.parse("content://" + AUTHORITY + "/" + TABLE_FACEBOOK);


    /**
     * Match codes only need to be distinct; their values never leave this class, and their order
     * (10 for the join, 15 for the home view) carries no meaning.
     */
    private static final int GB_FRIENDS = 0;
    private static final int GB_FRIENDS_ID = 1;

    private static final int GB_FAVORITES = 2;
    private static final int GB_FAVORITES_ID = 3;

    private static final int GB_RECENT_LOGS = 4;
    private static final int GB_RECENT_LOGS_ID = 5;

    private static final int GB_RECENT_LOGS_VIEW = 6;
    private static final int GB_RECENT_LOGS_VIEW_ID = 7;
    private static final int GB_RECENT_LOGS_VIEW_FA = 15;

    private static final int GB_GIVEME_INFO = 8;
    private static final int GB_GIVEME_INFO_ID = 9;

    private static final int GB_NOTICES = 11;
    private static final int GB_NOTICES_ID = 12;

    private static final int GB_FACEBOOK = 13;
    private static final int GB_FACEBOOK_ID = 14;


    private static final int GB_FAVORITES_JOIN_FRIENDS = 10;

    /**
     * match returns NO_MATCH (-1) for unregistered URIs, which falls into each method's default
     * branch; "#" accepts only a numeric segment, so friends/abc does not match GB_FRIENDS_ID.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        mUriMatcher.addURI(AUTHORITY, TABLE_FRIENDS, GB_FRIENDS);
        mUriMatcher.addURI(AUTHORITY, TABLE_FRIENDS + "/#", GB_FRIENDS_ID);

        mUriMatcher.addURI(AUTHORITY, TABLE_FAVORITES, GB_FAVORITES);
        mUriMatcher.addURI(AUTHORITY, TABLE_FAVORITES + "/#", GB_FAVORITES_ID);

        mUriMatcher.addURI(AUTHORITY, TABLE_RECENT_LOGS, GB_RECENT_LOGS);
        mUriMatcher.addURI(AUTHORITY, TABLE_RECENT_LOGS + "/#", GB_RECENT_LOGS_ID);

        mUriMatcher.addURI(AUTHORITY, VIEW_RECENT_LOGS, GB_RECENT_LOGS_VIEW);
        mUriMatcher.addURI(AUTHORITY, VIEW_RECENT_LOGS + "/#", GB_RECENT_LOGS_VIEW_ID);
        // Registered without a "/#" variant, so only the bare path reaches GB_RECENT_LOGS_VIEW_FA.
        mUriMatcher.addURI(AUTHORITY, VIEW_RECENT_HOME , GB_RECENT_LOGS_VIEW_FA);

        mUriMatcher.addURI(AUTHORITY, TABLE_GIVEME_INFO, GB_GIVEME_INFO);
        mUriMatcher.addURI(AUTHORITY, TABLE_GIVEME_INFO + "/#", GB_GIVEME_INFO_ID);

        // The path contains literal spaces; it matches only when the caller builds the URI from
        // the same string, as CONTENT_URI_FAVORITES_JOIN_FRIENDS does. The code is handled by
        // query and getType only.
        mUriMatcher.addURI(AUTHORITY, TABLE_FAVORITES + " join " + TABLE_FRIENDS, GB_FAVORITES_JOIN_FRIENDS);

        mUriMatcher.addURI(AUTHORITY, TABLE_NOTICES, GB_NOTICES);
        mUriMatcher.addURI(AUTHORITY, TABLE_NOTICES + "/#", GB_NOTICES_ID);

        mUriMatcher.addURI(AUTHORITY, TABLE_FACEBOOK, GB_FACEBOOK);
        mUriMatcher.addURI(AUTHORITY, TABLE_FACEBOOK + "/#", GB_FACEBOOK_ID);
    }

    /**
     * Both are set in onCreate; the CRUD methods fetch their database from mDBHelper on every
     * call.
     */
    private SQLiteDatabase mDB;
    private OpenHelper mDBHelper;

    private class OpenHelper extends SQLiteOpenHelper {
        /**
         * Numeric friend columns default to -1 and is_favorites to 0 when an insert omits them;
         * bulkInsert always binds every column, so the defaults apply only to single inserts.
         */
        private static final String CREATE_TABLE_FRIENDS = "create table " + TABLE_FRIENDS + "(" + FriendsColumns._ID + " integer primary key autoincrement, "
                + FriendsColumns.SEQ + " integer default -1, "
                + FriendsColumns.NAME + " text, " + FriendsColumns.NUMBER + " text, " + FriendsColumns.N_NUMBER + " text, " + FriendsColumns.ACCOUNT_ID + " text, "
                + FriendsColumns.IS_FAVORITES + " integer default 0, " + FriendsColumns.FAVOR_INDEX + " integer default -1, " + FriendsColumns.RAW_CONTACT_ID
                + " integer default -1" + ", " + FriendsColumns.INITIAL + " text, " + FriendsColumns.SORT_ORDER + " integer default -1, "
                + FriendsColumns.SORT_ORDER_KOR + " integer default -1" + ");";

        private static final String CREATE_TABLE_FAVORITES = "create table " + TABLE_FAVORITES + "(" + FavoritesColumns._ID + " integer primary key autoincrement, "
                + FavoritesColumns.SEQ + " integer default -1, " + FavoritesColumns.F_SEQ + " integer default -1, " + FavoritesColumns.NAME + " text, "
                + FavoritesColumns.NUMBER + " text, " + FavoritesColumns.N_NUMBER + " text, " + FavoritesColumns.GCID + " text, " + FavoritesColumns.OWNER_ID + " text);";

        /**
         * is_new is declared boolean, which SQLite stores with numeric affinity, so values read
         * back as 0 or 1 integers.
         */
        private static final String CREATE_TABLE_RECENT_LOGS = "create table " + TABLE_RECENT_LOGS + "(" + RecentLogsColumns._ID + " integer primary key autoincrement, "
                + RecentLogsColumns.SESSION_ID + " text, " + RecentLogsColumns.COUNTRY_NUMBER + " text, " + RecentLogsColumns.COUNTRY_CODE + " text, "
                + RecentLogsColumns.RAW_CONTACT_ID + " integer, " + RecentLogsColumns.PHONE_NUMBER + " text, " + RecentLogsColumns.DATE + " integer, "
                + RecentLogsColumns.RECENT_TYPE + " integer, " + RecentLogsColumns.LOG_TYPE + " integer, " + RecentLogsColumns.DURATION + " text, "
                + RecentLogsColumns.IS_NEW + " boolean, " + RecentLogsColumns.LOGIN_ACCOUNT + " text, " + RecentLogsColumns.CALLEE_ACCOUNT + " text);";

        /**
         * Left-joins each log to a friends set made of every friend with a non-empty account_id
         * plus, for friends whose account_id is '', one row per number. When a log has a
         * callee_account, the friend's account_id must equal it; the phone number must also match
         * one of four concatenations of nation_number and number. Unmatched logs get
         * raw_contact_id -9, the phone number as name and '' as callee_account. The outer GROUP BY
         * date leaves one row per timestamp when several friends match, and only the newest 1000
         * dates are kept.
         */
        private final static String CREATE_VIEW_RECENT_LOGS =
                "CREATE VIEW IF NOT EXISTS " + VIEW_RECENT_LOGS + " AS " +
                        "SELECT * FROM ( " +
                        "SELECT " +
                        "log." + RecentLogsColumns._ID + " AS " + RecentLogsColumns._ID + ", " +
                        "log." + RecentLogsColumns.SESSION_ID + " AS " + RecentLogsColumns.SESSION_ID + ", " +
                        "log." + RecentLogsColumns.COUNTRY_NUMBER + " AS " + RecentLogsColumns.COUNTRY_NUMBER + ", " +
                        "log." + RecentLogsColumns.COUNTRY_CODE + " AS " + RecentLogsColumns.COUNTRY_CODE + ", " +
                        "CASE WHEN friend." + FriendsColumns.RAW_CONTACT_ID + " IS NULL THEN -9 ELSE friend." + FriendsColumns.RAW_CONTACT_ID + " END AS " + RecentLogsColumns.RAW_CONTACT_ID + ", " +
                        "log." + RecentLogsColumns.PHONE_NUMBER + " AS " + RecentLogsColumns.PHONE_NUMBER + ", " +
                        "log." + RecentLogsColumns.DATE + " AS " + RecentLogsColumns.DATE + ", " +
                        "log." + RecentLogsColumns.RECENT_TYPE + " AS " + RecentLogsColumns.RECENT_TYPE + ", " +
                        "log." + RecentLogsColumns.LOG_TYPE + " AS " + RecentLogsColumns.LOG_TYPE + ", " +
                        "log." + RecentLogsColumns.DURATION + " AS " + RecentLogsColumns.DURATION + ", " +
                        "log." + RecentLogsColumns.IS_NEW + " AS " + RecentLogsColumns.IS_NEW + ", " +
                        "CASE WHEN friend." + FriendsColumns.RAW_CONTACT_ID + " IS NULL THEN log." + RecentLogsColumns.PHONE_NUMBER + " ELSE friend." + FriendsColumns.NAME + " END AS " + RecentLogsViewColumns.NAME + ", " +
                        "CASE WHEN friend." + FriendsColumns.ACCOUNT_ID + " IS NULL THEN '' ELSE friend." + FriendsColumns.ACCOUNT_ID + " END AS " + RecentLogsColumns.CALLEE_ACCOUNT + ", " +
                        "log." + RecentLogsColumns.LOGIN_ACCOUNT + " AS " + RecentLogsColumns.LOGIN_ACCOUNT + " " +
                        "FROM " + TABLE_RECENT_LOGS + " AS log " +
                        "LEFT JOIN " +
                        "(SELECT * FROM " + TABLE_FRIENDS + " WHERE " + FriendsColumns.ACCOUNT_ID + " != '' " +
                        "UNION ALL " +
                        "SELECT * FROM (SELECT * FROM " + TABLE_FRIENDS + " WHERE " + FriendsColumns.ACCOUNT_ID + " = '' ORDER BY " + FriendsColumns.NAME + " DESC) GROUP BY " + FriendsColumns.NUMBER +
                        ") AS friend " +
                        "ON CASE WHEN log." + RecentLogsColumns.CALLEE_ACCOUNT + " IS NOT NULL AND log." + RecentLogsColumns.CALLEE_ACCOUNT + " != '' THEN "
                        +    "log." + RecentLogsColumns.CALLEE_ACCOUNT + " = friend." + FriendsColumns.ACCOUNT_ID + " ELSE 1 = 1 END AND " +
                        "(" +
                        "(log." + RecentLogsColumns.PHONE_NUMBER + " = friend." + FriendsColumns.N_NUMBER + " || friend." + FriendsColumns.NUMBER + ") OR " +
                        "(log." + RecentLogsColumns.PHONE_NUMBER + " = friend." + FriendsColumns.N_NUMBER + " || SUBSTR(friend." + FriendsColumns.NUMBER + ", 2) OR " +
                        "(log." + RecentLogsColumns.PHONE_NUMBER + " = SUBSTR(friend." + FriendsColumns.N_NUMBER + ", 2) || friend." + FriendsColumns.NUMBER + ") OR " +
                        "(log." + RecentLogsColumns.PHONE_NUMBER + " = friend." + FriendsColumns.N_NUMBER + " || '0' || friend." + FriendsColumns.NUMBER + ")" +
                        ")" +
                        ")" +
                        ")" +
                        " GROUP BY " + RecentLogsColumns.DATE + " " +
                        "ORDER BY " + RecentLogsColumns.DATE + " DESC LIMIT 1000;";

        private static final String CREATE_TABLE_GIVEME_INFO = "create table " + TABLE_GIVEME_INFO + "(" + GivemeInfoColumns._ID + " integer primary key autoincrement, "
                + GivemeInfoColumns.DATE + " integer default 0, " + GivemeInfoColumns.TELNO + " text, " + GivemeInfoColumns.NCODE + " text, "
                + GivemeInfoColumns.GCID + " text, " + GivemeInfoColumns.MSG + " text);";

        //공지사항
        private static final String CREATE_TABLE_NOTICES = "create table " + TABLE_NOTICES + "(" + NoticesColumns._ID + " integer primary key autoincrement, "
                + NoticesColumns.SEQ + " integer default -1, " + NoticesColumns.IMAGE_URL + " text, " + NoticesColumns.LINK_URL + " text, "
                + NoticesColumns.ISAGAIN + " integer default 0, " + NoticesColumns.ISCHECK + " integer default 0" + " );";

        //facebook
        private static final String CREATE_TABLE_FACEBOOK = "create table " + TABLE_FACEBOOK + "(" + FacebookColumns._ID + " integer primary key autoincrement, "
                + FacebookColumns.FACEBOOK_ID + " text, " + FacebookColumns.FACEBOOK_PASSWORD + " text, "
                + FacebookColumns.IS_SET_SNENDOUT_PW + " integer default 0, " + FacebookColumns.SENDOUT_PASSWORD + " text" + " );";

        /**
         * Only stores the arguments; the file is opened, created or upgraded later, when
         * getWritableDatabase or getReadableDatabase is first called.
         */
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs only when the database file does not exist yet and builds the whole current schema
         * at once. The view is created after friends and recent_logs, the two tables it reads.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_FRIENDS);
            db.execSQL(CREATE_TABLE_FAVORITES);
            db.execSQL(CREATE_TABLE_RECENT_LOGS);
            db.execSQL(CREATE_VIEW_RECENT_LOGS);
            db.execSQL(CREATE_TABLE_GIVEME_INFO);
            db.execSQL(CREATE_TABLE_NOTICES);
            db.execSQL(CREATE_TABLE_FACEBOOK);
        }

        /**
         * Each step runs when the stored version is below its number, so a database at version 3
         * upgraded to 6 runs steps 4, 5 and 6 in that order. Steps 4 to 6 drop and recreate
         * favorites, notices and facebook, so rows in those tables are lost; friends, recent_logs
         * and giveme_info keep their rows through every step.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if(oldVersion < 2 && newVersion >= 2) {
                db.execSQL("DROP VIEW IF EXISTS " + VIEW_RECENT_LOGS);
                db.execSQL(CREATE_VIEW_RECENT_LOGS);
                // Setting oldVersion to 2 still satisfies the next test (2 < 3), so starting from
                // version 1 the view is dropped and rebuilt twice.
                oldVersion = 2;
            }
            if(oldVersion < 3 && newVersion >= 3) {
                db.execSQL("DROP VIEW IF EXISTS " + VIEW_RECENT_LOGS);
                db.execSQL(CREATE_VIEW_RECENT_LOGS);
            }

            if(oldVersion < 4 && newVersion >= 4) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
                db.execSQL(CREATE_TABLE_FAVORITES);
            }

            if(oldVersion < 5 && newVersion >= 5) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTICES);
                db.execSQL(CREATE_TABLE_NOTICES);
            }

            if(oldVersion < 6 && newVersion >= 6) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_FACEBOOK);
                db.execSQL(CREATE_TABLE_FACEBOOK);
            }

        }
    }

    /**
     * Accepts only the friends URI. One compiled insert statement is reused for every row inside a
     * single transaction, so the rows commit together or not at all.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();


        long started = System.currentTimeMillis();

        switch (mUriMatcher.match(uri)) {
            case GB_FRIENDS: {
                DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, TABLE_FRIENDS);

                // Column indexes are resolved once, before the loop, and reused for every row.
                final int indexSeq = iHelper.getColumnIndex(FriendsColumns.SEQ);
                final int indexName = iHelper.getColumnIndex(FriendsColumns.NAME);
                final int indexNumber = iHelper.getColumnIndex(FriendsColumns.NUMBER);
                final int indexNNumber = iHelper.getColumnIndex(FriendsColumns.N_NUMBER);
                final int indexAccountId = iHelper.getColumnIndex(FriendsColumns.ACCOUNT_ID);
                final int indexIsFavorites = iHelper.getColumnIndex(FriendsColumns.IS_FAVORITES);
                final int indexFavorIndex = iHelper.getColumnIndex(FriendsColumns.FAVOR_INDEX);
                final int indexRawContactId = iHelper.getColumnIndex(FriendsColumns.RAW_CONTACT_ID);
                final int indexInitial = iHelper.getColumnIndex(FriendsColumns.INITIAL);
                final int indexSortOrder = iHelper.getColumnIndex(FriendsColumns.SORT_ORDER);
                final int indexSortOrderKor = iHelper.getColumnIndex(FriendsColumns.SORT_ORDER_KOR);

                db.beginTransaction();
                try {
                    // count is set before any row is written; if a row throws, the exception
                    // leaves the method, so count is never returned and notifyChange is skipped.
                    final int N = values.length;
                    count = N;
                    int seq;
                    String name;
                    String number;
                    String nation_number;
                    String account_id;
                    int is_favorites;
                    int favor_index;
                    int raw_contact_id;
                    String initial;
                    int sort_order;
                    int sort_order_kor;

                    for (int i = 0; i < N; ++i) {
                        // Resets the reused statement before the next row's values are bound.
                        iHelper.prepareForInsert();

                        // Every numeric key must be present as a Number: a missing key unboxes
                        // null and throws NullPointerException, a String value throws
                        // ClassCastException, and either one rolls back the whole batch. intValue
                        // truncates longs, so 2147483648L is stored as -2147483648.
                        seq = ((Number) values[i].get(FriendsColumns.SEQ)).intValue();
                        name = (String) values[i].get(FriendsColumns.NAME);
                        number = (String) values[i].get(FriendsColumns.NUMBER);
                        nation_number = (String) values[i].get(FriendsColumns.N_NUMBER);
                        account_id = (String) values[i].get(FriendsColumns.ACCOUNT_ID);
                        is_favorites = ((Number) values[i].get(FriendsColumns.IS_FAVORITES)).intValue();
                        favor_index = ((Number) values[i].get(FriendsColumns.FAVOR_INDEX)).intValue();
                        raw_contact_id = ((Number) values[i].get(FriendsColumns.RAW_CONTACT_ID)).intValue();
                        initial = (String) values[i].get(FriendsColumns.INITIAL);
                        sort_order = ((Number) values[i].get(FriendsColumns.SORT_ORDER)).intValue();
                        sort_order_kor = ((Number) values[i].get(FriendsColumns.SORT_ORDER_KOR)).intValue();

                        iHelper.bind(indexSeq, seq);

                        iHelper.bind(indexName, name);
                        iHelper.bind(indexNumber, number);
                        iHelper.bind(indexNNumber, nation_number);
                        iHelper.bind(indexAccountId, account_id);
                        iHelper.bind(indexIsFavorites, is_favorites);
                        iHelper.bind(indexFavorIndex, favor_index);
                        iHelper.bind(indexRawContactId, raw_contact_id);

                        iHelper.bind(indexInitial, initial);
                        iHelper.bind(indexSortOrder, sort_order);
                        iHelper.bind(indexSortOrderKor, sort_order_kor);

                        iHelper.execute();
                    }
                    // Reached only after every row has executed; endTransaction in the finally
                    // block then commits, and on any earlier exception it rolls back instead.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    // Closing the helper in finally releases its compiled statement on both the
                    // success and failure paths.
                    iHelper.close();

                    long ended = System.currentTimeMillis(); // Time is in
                                                             // milliseconds
                    long elapsed = ended - started; // Time taken is in
                                                    // milliseconds
                    logMessage(true, "Time taken to insert " + values.length + " records was " + elapsed + " milliseconds  or " + (elapsed / 1000) + "seconds");
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }

        // Observers registered on the friends URI are notified once for the whole batch rather
        // than once per row.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Deletes from the table chosen by the match code, using the caller's selection unchanged. An
     * ID URI does not add its id to the selection, so friends/5 with a null selection deletes
     * every friend. The views and the join URI have no case here and throw.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        switch (mUriMatcher.match(uri)) {
            case GB_FRIENDS:
            case GB_FRIENDS_ID: {
                count = db.delete(TABLE_FRIENDS, selection, selectionArgs);
                break;
            }

            case GB_FAVORITES:
            case GB_FAVORITES_ID: {
                count = db.delete(TABLE_FAVORITES, selection, selectionArgs);
                break;
            }

            case GB_RECENT_LOGS:
            case GB_RECENT_LOGS_ID: {
                count = db.delete(TABLE_RECENT_LOGS, selection, selectionArgs);
                break;
            }

            case GB_GIVEME_INFO:
            case GB_GIVEME_INFO_ID: {
                count = db.delete(TABLE_GIVEME_INFO, selection, selectionArgs);
                break;
            }

            case GB_NOTICES:
            case GB_NOTICES_ID: {
                count = db.delete(TABLE_NOTICES, selection, selectionArgs);
                break;
            }

            case GB_FACEBOOK:
            case GB_FACEBOOK_ID: {
                count = db.delete(TABLE_FACEBOOK, selection, selectionArgs);
                break;
            }

            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns a dir type for collection codes and an item type for ID codes. The same few MIME
     * strings are shared across tables, so the type alone does not identify the table; the join
     * and home-view codes report item types.
     */
    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (mUriMatcher.match(uri)) {
            case GB_FRIENDS: {
                type = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }
            case GB_FRIENDS_ID: {
                type = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }
            case GB_FAVORITES: {
                type = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }
            case GB_FAVORITES_ID: {
                type = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }
            case GB_RECENT_LOGS: {
                type = "vnd.android.cursor.dir/vnd.gb.recent";
                break;
            }
            case GB_RECENT_LOGS_ID: {
                type = "vnd.android.cursor.item/vnd.gb.recent";
                break;
            }
            case GB_RECENT_LOGS_VIEW: {
                type = "vnd.android.cursor.dir/vnd.gb.recent";
                break;
            }
            case GB_RECENT_LOGS_VIEW_ID: {
                type = "vnd.android.cursor.item/vnd.gb.recent";
                break;
            }
            case GB_GIVEME_INFO: {
                type = "vnd.android.cursor.dir/vnd.gb.recent";
                break;
            }
            case GB_GIVEME_INFO_ID: {
                type = "vnd.android.cursor.item/vnd.gb.recent";
                break;
            }
            case GB_FAVORITES_JOIN_FRIENDS: {
                type = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }
            case GB_NOTICES: {
                type = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }
            case GB_NOTICES_ID: {
                type = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }
            case GB_FACEBOOK: {
                type = "vnd.android.cursor.dir/vnd.gb.contact";
                break;
            }
            case GB_FACEBOOK_ID: {
                type = "vnd.android.cursor.item/vnd.gb.contact";
                break;
            }

            case GB_RECENT_LOGS_VIEW_FA: {
                type = "vnd.android.cursor.item/vnd.gb.recent";
                break;
            }

            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }
        return type;
    }

    /**
     * Inserts into the table chosen by the match code; an ID URI behaves like its collection URI,
     * and the views and the join URI throw.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret_uri = null;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        long rowId = 0;

        switch (mUriMatcher.match(uri)) {
            case GB_FRIENDS:
            case GB_FRIENDS_ID: {
                rowId = db.insert(TABLE_FRIENDS, null, values);
                ret_uri = ContentUris.withAppendedId(CONTENT_URI_FRIENDS, rowId);
                break;
            }
            case GB_FAVORITES:
            case GB_FAVORITES_ID: {
                rowId = db.insert(TABLE_FAVORITES, null, values);
                ret_uri = ContentUris.withAppendedId(CONTENT_URI_FAVORITES, rowId);
                break;
            }
            case GB_RECENT_LOGS:
            case GB_RECENT_LOGS_ID: {
                rowId = db.insert(TABLE_RECENT_LOGS, null, values);
                ret_uri = ContentUris.withAppendedId(CONTENT_URI_RECENT_LOGS, rowId);
                break;
            }
            case GB_GIVEME_INFO:
            case GB_GIVEME_INFO_ID: {
                rowId = db.insert(TABLE_GIVEME_INFO, null, values);
                ret_uri = ContentUris.withAppendedId(CONTENT_URI_GIVEME_INFO, rowId);
                break;
            }
            case GB_NOTICES:
            case GB_NOTICES_ID: {
                rowId = db.insert(TABLE_NOTICES, null, values);
                ret_uri = ContentUris.withAppendedId(CONTENT_URI_NOTICES, rowId);
                break;
            }
            case GB_FACEBOOK:
            case GB_FACEBOOK_ID: {
                rowId = db.insert(TABLE_FACEBOOK, null, values);
                ret_uri = ContentUris.withAppendedId(CONTENT_URI_FACEBOOK, rowId);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }

        // SQLiteDatabase.insert returns -1 when the insert fails; that value is turned into an
        // SQLException here, so callers never receive a URI ending in -1.
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }

        return ret_uri;
    }

    /**
     * Opening the writable database here runs OpenHelper.onCreate or onUpgrade when the provider
     * is created, not on its first query. ret is true whenever the constructor returns, because
     * mDBHelper was assigned just before the test.
     */
    @Override
    public boolean onCreate() {
        boolean ret = false;
        mDBHelper = new OpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        mDB = mDBHelper.getWritableDatabase();
        ret = (mDBHelper != null);
        return ret;
    }

    /**
     * Picks the source table or view from the match code and runs the caller's projection,
     * selection and sort order through SQLiteQueryBuilder. There is no case for GB_RECENT_LOGS, so
     * recent logs are read only through the two view URIs; the raw table URI throws here.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String groupby = null;

        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        switch (mUriMatcher.match(uri)) {
            case GB_FRIENDS:
            case GB_FRIENDS_ID: {
                qb.setTables(TABLE_FRIENDS);
                break;
            }
            case GB_FAVORITES:
            case GB_FAVORITES_ID: {
                qb.setTables(TABLE_FAVORITES);
                break;
            }
            case GB_RECENT_LOGS_VIEW:
            case GB_RECENT_LOGS_VIEW_ID: {
                qb.setTables(VIEW_RECENT_LOGS);
                break;
            }
            case GB_GIVEME_INFO:
            case GB_GIVEME_INFO_ID: {
                qb.setTables(TABLE_GIVEME_INFO);
                break;
            }
            case GB_NOTICES:
            case GB_NOTICES_ID: {
                qb.setTables(TABLE_NOTICES);
                break;
            }
            case GB_FACEBOOK:
            case GB_FACEBOOK_ID: {
                qb.setTables(TABLE_FACEBOOK);
                break;
            }

            case GB_FAVORITES_JOIN_FRIENDS: {
                // A comma join pairs every favorites row with every friends row, so the caller's
                // selection must carry the join condition. Names that exist in both tables, such
                // as name, number and seq, need a table prefix in the projection and selection.
                qb.setTables(TABLE_FAVORITES + " , " + TABLE_FRIENDS);
                break;
            }
            case GB_RECENT_LOGS_VIEW_FA: {
                // one row per phone number
                qb.setTables(VIEW_RECENT_LOGS);
                // This grouping applies on top of the view's own GROUP BY date and LIMIT, so the
                // result holds distinct numbers taken from the newest 1000 timestamps only.
                groupby = RecentLogsColumns.PHONE_NUMBER;
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }

        // groupby stays null for every code except the home view; having is always null.
        Cursor c = qb.query(db, projection, selection, selectionArgs, groupby, null, sortOrder);
        // The cursor is told to reload when notifyChange is later fired for this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Updates the table chosen by the match code with the caller's selection unchanged; a null
     * selection updates every row, and an ID URI does not narrow it to one row. The views and the
     * join URI throw.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        switch (mUriMatcher.match(uri)) {
            case GB_FRIENDS:
            case GB_FRIENDS_ID: {
                count = db.update(TABLE_FRIENDS, values, selection, selectionArgs);
                break;
            }
            case GB_FAVORITES:
            case GB_FAVORITES_ID: {
                count = db.update(TABLE_FAVORITES, values, selection, selectionArgs);
                break;
            }
            case GB_RECENT_LOGS:
            case GB_RECENT_LOGS_ID: {
                count = db.update(TABLE_RECENT_LOGS, values, selection, selectionArgs);
                break;
            }
            case GB_GIVEME_INFO:
            case GB_GIVEME_INFO_ID: {
                count = db.update(TABLE_GIVEME_INFO, values, selection, selectionArgs);
                break;
            }
            case GB_NOTICES:
            case GB_NOTICES_ID: {
                count = db.update(TABLE_NOTICES, values, selection, selectionArgs);
                break;
            }
            case GB_FACEBOOK:
            case GB_FACEBOOK_ID: {
                count = db.update(TABLE_FACEBOOK, values, selection, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }
        // Observers are notified even when no row matched the selection.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
