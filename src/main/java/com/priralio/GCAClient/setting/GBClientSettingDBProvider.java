/*
 * Exposes a SQLite settings database to other components as an Android ContentProvider, routing
 * content URIs under one authority to the user_info and push_info tables. A static UriMatcher
 * turns each path into an int code, and every CRUD method switches on that code and delegates to
 * the one writable SQLiteDatabase opened in onCreate. Writes call notifyChange on the request URI,
 * and query cursors register that same URI, so observers of a table see edits. A query on the
 * USER_INFO_RESET path runs the helper's reset instead of reading rows.
 */
package com.priralio.GCAClient.setting;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.priralio.GCAClient.service.LogHelper;

public class GBClientSettingDBProvider extends ContentProvider {

    private final boolean DEBUG = true;
    
    /** The Constant TAG. */
    private static final String TAG = GBClientSettingDBProvider.class.getSimpleName();

    private final String DATABASE_NAME = "setting.db";

    private final int DATABASE_VERSION = 2;

    /** The Constant AUTHORITY. */
    public static final String AUTHORITY = "com.priralio.GCAClient.setting.provider";

    /**
     * Base URI with a trailing slash; each column class appends its table name to it, so
     * UserInfoColumns.CONTENT_URI has the same path as CONTENT_URI_USERINFO.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");

    public static final Uri CONTENT_URI_USERINFO = Uri.parse("content://" + AUTHORITY + "/user_info");

    public static final Uri USER_INFO_RESET_URI = Uri.parse("content://" + AUTHORITY + "/USER_INFO_RESET");
    
    public static final Uri CENTENT_URI_PUSHINFO = Uri.parse("content://" + AUTHORITY + "/push_info");

    private static final int USER_INFO = 0x00;
    
    private static final int PUSH_INFO = 0x18;

    private static final int USER_INFO_RESET = 0x17;

    /**
     * A path not registered below matches as NO_MATCH (-1), which falls to the default branch and
     * throws IllegalArgumentException in every method.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Paths are matched exactly and have no # wildcard, so a row URI such as .../user_info/5
        // returned by insert does not match any code here.
        mUriMatcher.addURI(AUTHORITY, UserInfoColumns.TABLE, USER_INFO);
        mUriMatcher.addURI(AUTHORITY, "USER_INFO_RESET", USER_INFO_RESET);
        mUriMatcher.addURI(AUTHORITY, PushInfoColumns.TABLE, PUSH_INFO);
    }

    public static class CurrentUserInfoColumns implements BaseColumns {
        public static final String TABLE = "current_user_info";

        public static final String ID = "_id";

        public static final String USER_ID = "user_id";

        public static final String USER_PASSWORD = "user_password";

        public static final String VIR_NUMBER = "vir_number";

        public static final String AGENT_CODE = "agent_code";

        public static final String MAC = "mac";

        public static final String CREDIT = "credit";

        public static final String BONUS_POINT = "bonus_point";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(GBClientSettingDBProvider.CONTENT_URI, TABLE);

    }

    public static class UserInfoColumns implements BaseColumns {
        public static final String TABLE = "user_info";

        public static final String ID = "_id";

        public static final String USER_ID = "user_id";

        public static final String USER_PASSWORD = "user_password";

        public static final String PROVISION_PASSWORD = "pw_for_provision";

        public static final String VIR_NUMBER = "vir_number";

        public static final String AGENT_CODE = "agent_code";

        public static final String MAC = "mac";

        public static final String CREDIT = "credit";

        public static final String BONUS_POINT = "bonus_point";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(GBClientSettingDBProvider.CONTENT_URI, TABLE);
    }

    public static class PushInfoColumns implements BaseColumns {
        public static final String TABLE = "push_info";
        public static final String ID = "_id";
        public static final String SEND_DATE = "send_date";
        public static final String SENDER_ID = "sender_id";
        public static final String SENDER_CTN = "sender_ctn";
        public static final String RECEIVER_ID = "receiver_id";
        public static final String RECEIVER_CTN = "receiver_ctn";
        public static final String PUSH_TYPE = "push_type";
        public static final String MESSAGE = "message";
        public static final String CREDIT = "credit";
        public static final String SEQ_NO = "seq_no";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(GBClientSettingDBProvider.CONTENT_URI, TABLE);

    }

    private GBClientSettingDBHelper mDBHelper;

    /**
     * Opened once in onCreate and shared by every CRUD method, each of which assumes onCreate has
     * already run.
     */
    private SQLiteDatabase SettingDB;

    private static void logMessage(boolean debug, String message) {
        LogHelper.logMessage(debug, TAG, message);
    }

    /**
     * Deletes from the table chosen by the URI code and returns the number of rows removed; a null
     * where clause removes every row. Observers are notified even when the count is 0.
     */
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int count = 0;
        switch (mUriMatcher.match(uri)) {
            case USER_INFO:
                count = SettingDB.delete(UserInfoColumns.TABLE, where, selectionArgs);
                break;
            case PUSH_INFO:
                count = SettingDB.delete(PushInfoColumns.TABLE, where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Reports a directory MIME type for each table; the reset path, though query accepts it, has
     * no type here and throws.
     */
    @Override
    public String getType(Uri uri) {
        String contentMime;
        switch (mUriMatcher.match(uri)) {
            case USER_INFO:
                contentMime = "vnd.android.cursor.dir/vnd.gbclient.userinfo";
                break;
            case PUSH_INFO:
                contentMime = "vnd.android.cursor.dir/vnd.gbclient.pushinfo";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return contentMime;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        long id = 0;
        Uri rowUri = null;

        switch (mUriMatcher.match(uri)) {
            case USER_INFO:
                id = SettingDB.insert(UserInfoColumns.TABLE, null, initialValues);
                rowUri = ContentUris.withAppendedId(UserInfoColumns.CONTENT_URI, id);
                break;
            case PUSH_INFO:
                id = SettingDB.insert(PushInfoColumns.TABLE, null, initialValues);
                rowUri = ContentUris.withAppendedId(PushInfoColumns.CONTENT_URI, id);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // SQLiteDatabase.insert returns -1 on failure, so that case throws SQLException rather
        // than returning a URI ending in -1, and observers are notified only after a successful
        // insert.
        if (id > -1) {
            getContext().getContentResolver().notifyChange(uri, null);
            return rowUri;
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // The helper is built with version 2; getWritableDatabase opens the file here, so the
        // helper can create or upgrade it before any request arrives.
        mDBHelper = new GBClientSettingDBHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        SettingDB = mDBHelper.getWritableDatabase();
        return (mDBHelper == null) ? false : true;
    }

    /**
     * Runs a plain SELECT on the matched table with no grouping or having clause, passing
     * projection, selection and sort order straight through.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c = null;
        switch (mUriMatcher.match(uri)) {
            case USER_INFO:
                qb.setTables(UserInfoColumns.TABLE);
                c = qb.query(SettingDB, projection, selection, selectionArgs, null, null, sortOrder);
                // Registering the request URI lets the notifyChange calls in insert, update and
                // delete reach this cursor's observers.
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case PUSH_INFO:
            	qb.setTables(PushInfoColumns.TABLE);
            	c = qb.query(SettingDB, projection, selection, selectionArgs, null, null, sortOrder);
            	c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            // The reset path runs resetSettingDB on the shared database and leaves c null, so
            // callers get a null cursor back.
            case USER_INFO_RESET:
                mDBHelper.resetSettingDB(SettingDB);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return c;
    }
    
    /**
     * Applies values to matching rows in the matched table and returns how many changed; a null
     * selection updates every row, and observers are notified whatever the count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int count = 0;

        switch(mUriMatcher.match(uri)) {
        case USER_INFO:
            count = SettingDB.update(UserInfoColumns.TABLE, values, selection,selectionArgs);
            break;
        case PUSH_INFO:
        	count = SettingDB.update(PushInfoColumns.TABLE, values, selection,selectionArgs);
        	break;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
