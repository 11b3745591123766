/*
 * Creates the SQLite user_info table when the database is first made, and rebuilds it empty on
 * upgrade or on reset.
 */
package com.priralio.GCAClient.setting;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priralio.GCAClient.service.LogHelper;

public class GBClientSettingDBHelper extends SQLiteOpenHelper {
	private static final String TAG = GBClientSettingDBHelper.class.getSimpleName();
	private final boolean DEBUG = true;
	Context mContext;

	/**
	 * _id autoincrements, pw_for_provision is a blob and every other column is text; IF NOT EXISTS
	 * lets this run against a table that already exists.
	 */
	private final String USERINFO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS user_info (_id integer primary key autoincrement , user_id text , user_password text , mac text , credit text , bonus_point text , agent_code text , vir_number text , pw_for_provision blob );";

	private final String USERINFO_TABLE_DROP = "DROP TABLE IF EXISTS user_info;";
	
	private static void log(boolean isError, String msg) {
    	LogHelper.logMessage(isError, TAG, msg);
    }
	
	public GBClientSettingDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
		mContext = context;
	}


	@Override 
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(USERINFO_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS user_info");
		onCreate(db);
	}
	
	/**
	 * Empties user_info on the caller's database handle by dropping and recreating it.
	 */
	public void resetSettingDB(SQLiteDatabase db) {

		db.execSQL(USERINFO_TABLE_DROP);
		db.execSQL(USERINFO_TABLE_CREATE);
	}

}
