/*
 * Serves country records, read-only, from a prebuilt SQLite file that is shipped in the app's
 * assets and copied into the app's database folder. onCreate sets the folder path first, then
 * builds the helper, whose constructor copies the asset if no readable database is there yet.
 * Opening the database may run onUpgrade, which only raises a flag; onCreate then closes the
 * helper, overwrites the file from the assets and reopens it. Both registered URIs run the same
 * table query with the caller's selection, and insert, delete and update change nothing.
 */
package com.priralio.GCAClient.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.priralio.GCAClient.service.LogHelper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CountryInfomatinProvider extends ContentProvider {

	private static final String TAG = "GBContactsProvider";
	private static final boolean DBG = true;
	
	private DatabaseHelper mDBHelper;
	private SQLiteDatabase mDB;
	/**
	 * Replaced in onCreate by the folder that getDatabasePath returns, with a trailing slash
	 * added. It must be set before the helper is built, because the helper's constructor copies to
	 * this path.
	 */
	public String DB_PATH = "/data/data/com.priralio.GCAClient/databases/";

	private final String DATABASE_NAME = "ccodes.db3";
	private final int DATABASE_VERSION = 1;

	public static final String TABLE_NAME = "CCodes";
	public static final String AUTHORITY = "com.priralio.GCAClient.country.Provider";

	public static final Uri CONTENT_URI_COUNTRY = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME);

	private static final int COUNTRY = 0;
	private static final int COUNTRY_ID = 1;

	private static final UriMatcher mUriMatcher;

	/**
	 * Names the table's columns; _ID comes from BaseColumns.
	 */
	public static class CountryInfomationColumns implements BaseColumns {
		public static final String ISO2 = "ISO2";
		public static final String ISO3 = "ISO3";
		public static final String ITU = "ITU";
		public static final String IOC = "IOC";
		public static final String UN = "UN";
		public static final String COUNTRY_NAME = "CountryName";
		public static final String UNISO = "UNISO";
		public static final String IANA = "IANA";
		public static final String TIME_ZONE = "TimeZone";
	}

	@Override
	public boolean onCreate() {
		DB_PATH = getContext().getDatabasePath(DATABASE_NAME).getParent() + "/";
		mDBHelper = new DatabaseHelper(getContext(), DATABASE_NAME, null,
				DATABASE_VERSION);
		// Opening the database runs the helper's onCreate or onUpgrade, so mCopyPending is only
		// known after this call.
		mDB = mDBHelper.getWritableDatabase();
		if (mDBHelper.mCopyPending) {
			// Closed first so the file is not held open while it is overwritten.
			mDBHelper.close();
			mDBHelper.copyDatabaseFile(true);
			mDB = mDBHelper.getWritableDatabase();
			mDBHelper.mCopyPending = false;
		}
		// mDBHelper was assigned above, so this returns true.
		return (mDBHelper == null) ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor c;

		// COUNTRY_ID is handled like COUNTRY, so the caller's selection is the only row filter.
		switch (mUriMatcher.match(uri)) {
		case COUNTRY:
		case COUNTRY_ID:
			qb.setTables(TABLE_NAME);
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		// Lets this cursor be told about changes that are notified on the same URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (mUriMatcher.match(uri)) {
		case COUNTRY:
			return "vnd.android.cursor.dir/vnd.gb.country";

		case COUNTRY_ID:
			return "vnd.android.cursor.item/vnd.gb.country";

		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	/**
	 * Data is read-only: insert returns null, and delete and update report 0 rows.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		return null;
	}

	@Override
	public int delete(Uri uri, String whereClause, String[] whereArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String whereClause,
			String[] whereArgs) {
		return 0;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		private final Context myCntx;
		/**
		 * Set by onUpgrade, and cleared by the provider's onCreate after it has copied the file
		 * again.
		 */
		private boolean mCopyPending;
		public DatabaseHelper(Context myCntx, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(myCntx, name, factory, version);
			this.myCntx = myCntx;
			copyDatabaseFile(false);
		}

		/**
		 * Opening read-only throws SQLiteException when the file is missing or is not a database.
		 * The exception is swallowed and false is returned, and a successful open is closed again
		 * at once.
		 */
		private boolean checkDataBaseExistence() {
			SQLiteDatabase sqlDB = null;
			try {
				sqlDB = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME,
						null, SQLiteDatabase.NO_LOCALIZED_COLLATORS
								| SQLiteDatabase.OPEN_READONLY);
			} catch (SQLiteException e) {
			}
			if (sqlDB != null) {
				sqlDB.close();
			}
			return sqlDB != null;
		}

		// Copies the bundled database from the assets into the app's database folder
		public void copyDatabaseFile(boolean forceCopy) {
			boolean dbExist = checkDataBaseExistence();
			if (!dbExist || forceCopy) {
				SQLiteDatabase db = null;
				// Opening through the helper creates the database folder and an empty file, so the
				// FileOutputStream below has somewhere to write; this handle is closed in the
				// finally block.
				if (!checkDataBaseExistence()) {
					db = getReadableDatabase();
				}

				InputStream myInput = null;
				OutputStream myOutput = null;
				try {
					myInput = myCntx.getAssets().open(DATABASE_NAME);
					String outFileName = DB_PATH + DATABASE_NAME;
					myOutput = new FileOutputStream(outFileName);
					// Copies in 1 KB chunks until read reports no more bytes.
					byte[] buffer = new byte[1024];
					int length;
					while ((length = myInput.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
					}

				} catch (FileNotFoundException e) {
					// Failures are only logged, and the provider goes on with whatever file is in
					// place.
					logMessage(true, "Source file not found in ASSETS folder...");
					logMessage(true, e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					logMessage(true, "Input/Output Error");
					logMessage(true, e.getMessage());
					e.printStackTrace();
				} finally {
					// Streams are closed even after a failed copy, and errors while closing are
					// logged as well.
					try {
						if (myOutput != null) {
							myOutput.flush();
							myOutput.close();
						}
						if (myInput != null) {
							myInput.close();
						}
						if (db != null && db.isOpen()) {
							db.close();
						}
					} catch (Exception e) {
						logMessage(true, "Unknown Exception");
						logMessage(true, e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Left empty because the tables come from the copied asset file.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Raising DATABASE_VERSION replaces the existing file with a fresh copy from the
			// assets once the helper's connection is closed.
			if (oldVersion < newVersion) {
				mCopyPending = true;
			}
		}
	}

	private static void logMessage(boolean isOpen, String message) {
		LogHelper.logMessage(isOpen, TAG, message);
	}

	static {
		// The table path maps to COUNTRY, and the table path followed by a number maps to
		// COUNTRY_ID. Anything else gives NO_MATCH, which query and getType reject with
		// IllegalArgumentException.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, TABLE_NAME, COUNTRY);
		mUriMatcher.addURI(AUTHORITY, TABLE_NAME + "/#", COUNTRY_ID);
	}
}
