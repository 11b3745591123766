/*
 * Creates or opens the local SQLite file and defines three tables: user info, call history, and
 * ccp_contact_info. The column names of ccp_contact_info match those the contact manager writes
 * through its provider URI. The open helper and the database handle are static, so the first
 * constructor call builds the helper and each later call reuses it. Every call still reassigns
 * mFileDB from getWritableDatabase.
 */
package com.fensatra.ccp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Provider의 CCP 테이블을 초기화합니다.
 * CCP 테이블은 CALL LOG, CONTACT로 구성되어 있습니다.
 */
public class CCPDatabaseManager {

    private static final String DB_NAME = "ccp_database";
    private static final int DB_VERSION = 2;
    static SQLiteOpenHelper sqliteOpenHelper = null;
    static SQLiteDatabase mFileDB = null;
    private final boolean contactSync = false;
    private Context mContext = null;

    public CCPDatabaseManager(Context context) {
        mContext = context;
        // The null check keeps one helper per process, and that helper holds the context passed to
        // the first instance.
        if (sqliteOpenHelper == null) {
            sqliteOpenHelper = new SQLiteOpenHelper(mContext, DB_NAME, null,
                    DB_VERSION) {
                // The helper calls onCreate only when the file does not exist yet, during the
                // first getWritableDatabase call. IF NOT EXISTS makes each statement harmless if a
                // table is already there.
                @Override
                public void onCreate(SQLiteDatabase db) {
                    StringBuilder sb = new StringBuilder();

                    sb.append("CREATE TABLE IF NOT EXISTS ccp_user_info (");
                    sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
                    sb.append("packageName CHAR NOT NULL, ");
                    sb.append("phoneNumber CHAR );");
                    db.execSQL(sb.toString());
                    // Clearing the builder lets the next CREATE statement reuse it without
                    // carrying over the previous SQL text.
                    sb.delete(0, sb.length());

                    sb.append("CREATE TABLE IF NOT EXISTS ccp_callhistory_info (");
                    sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
                    sb.append("number CHAR NOT NULL, ");
                    sb.append("numberType CHAR, ");
                    sb.append("numberLabel CHAR, ");
                    sb.append("name CHAR, ");
                    sb.append("date CHAR, ");
                    sb.append("type CHAR, ");
                    sb.append("duration INTEGER, ");
                    sb.append("isRead BOOLEAN DEFAULT (0), ");
                    sb.append("new BOOLEAN DEFAULT (0));");
                    db.execSQL(sb.toString());
                    sb.delete(0, sb.length());

                    // This table has no primary key or unique constraint. Rows are found only by
                    // the selections the contact manager uses, which are rawContactId or
                    // phoneNumber.
                    sb.append("CREATE TABLE IF NOT EXISTS ccp_contact_info (");
                    sb.append("contactId INTEGER, ");
                    sb.append("rawContactId INTEGER, ");
                    sb.append("isExistOem BOOLEAN, ");
                    sb.append("displayName CHAR, ");
                    sb.append("phoneNumber CHAR NOT NULL, ");
                    sb.append("phoneNumberFromOEM CHAR, ");
                    sb.append("starred INTEGER );");
                    db.execSQL(sb.toString());

                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion,
                                      int newVersion) {

                }
            };
        }

        // getWritableDatabase opens the file and runs onCreate if it is new. If the database
        // cannot be opened, the resulting exception propagates out of this constructor.
        mFileDB = sqliteOpenHelper.getWritableDatabase();
    }

}
