/*
 * Exposes three SQLite tables through a content provider. Each URI is matched to a table, and a
 * trailing path segment narrows the call to the row whose rowid equals that segment. Every query,
 * insert, update and delete runs on the single writable database opened in onCreate, so onCreate
 * must run before any other method. Delete and update always post a change notification, while
 * insert posts one only when a row was written. applyBatch sends its operations back through these
 * same methods inside one transaction.
 */
package com.fensatra.ccp.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

public class CCPProvider extends ContentProvider {
	/**
	 * Writable connection shared by every method; it stays null until onCreate assigns it.
	 */
	SQLiteDatabase db = null;
	static final UriMatcher matcher;

	static final int USERINFO_ALL = 1;
	static final int USERINFO_ONE = 2;
	static final int CALLHISTORY_ALL = 3;
	static final int CALLHISTORY_ONE = 4;
	static final int CONTACT_ALL = 5;
	static final int CONTACT_ONE = 6;

	static {
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Each table is matched both as a whole and with a trailing path segment.
		
		matcher.addURI(DBHelper.AUTHORITIES, DBHelper.CCP_USER_INFO, USERINFO_ALL);
		// The '*' wildcard accepts any single segment text, not only digits, so rowSelection
		// escapes the segment before it reaches SQL.
		matcher.addURI(DBHelper.AUTHORITIES, DBHelper.CCP_USER_INFO + "/*", USERINFO_ONE);
		
		matcher.addURI(DBHelper.AUTHORITIES, DBHelper.CCP_CALLHISTORY_INFO, CALLHISTORY_ALL);
		matcher.addURI(DBHelper.AUTHORITIES, DBHelper.CCP_CALLHISTORY_INFO + "/*", CALLHISTORY_ONE);
		
		matcher.addURI(DBHelper.AUTHORITIES, DBHelper.CCP_CONTACT_INFO, CONTACT_ALL);
		matcher.addURI(DBHelper.AUTHORITIES, DBHelper.CCP_CONTACT_INFO + "/*", CONTACT_ONE);
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		// All operations run inside a single transaction.
		ContentProviderResult[] results = new ContentProviderResult[operations.size()];

		db.beginTransaction();
		try {
			for (int i = 0; i < operations.size(); i++) {
				// Each operation receives the results gathered so far, so it can refer back to ids
				// from earlier steps. It calls this provider's insert, update or delete, which use
				// the same db and so run inside this transaction.
				results[i] = operations.get(i).apply(this, results, i);
			}

			// Reached only if no operation threw; otherwise endTransaction rolls everything back
			// and the exception propagates to the caller.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return results;
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int cnt = 0;

		// A URI that matches no route leaves cnt at 0, and the notification below is still sent.
		switch (matcher.match(uri)) {

		case USERINFO_ALL:
			cnt = db.delete(DBHelper.CCP_USER_INFO, selection, selectionArgs);
			break;
		case USERINFO_ONE:
			cnt = db.delete(DBHelper.CCP_USER_INFO, rowSelection(uri, selection), selectionArgs);
			break;

		case CALLHISTORY_ALL:
			cnt = db.delete(DBHelper.CCP_CALLHISTORY_INFO, selection, selectionArgs);
			break;
		case CALLHISTORY_ONE:
			cnt = db.delete(DBHelper.CCP_CALLHISTORY_INFO, rowSelection(uri, selection), selectionArgs);
			break;

		case CONTACT_ALL:
			cnt = db.delete(DBHelper.CCP_CONTACT_INFO, selection, selectionArgs);
			break;
		case CONTACT_ONE:
			cnt = db.delete(DBHelper.CCP_CONTACT_INFO, rowSelection(uri, selection), selectionArgs);
			break;
		}
		getContext().getContentResolver().notifyChange(uri, null); // will be notified.
		return cnt;
	}

	/**
	 * Builds the WHERE clause for single-row URIs by quoting the last path segment as a literal
	 * and ANDing any caller selection inside parentheses, so an OR in that selection cannot widen
	 * the match. Example: .../ccp_contact_info/7 with selection "name = ?" gives "rowid = '7' AND
	 * (name = ?)", and with a null or empty selection it gives "rowid = '7'". selectionArgs still
	 * bind only to the caller's placeholders.
	 */
	private static String rowSelection(Uri uri, String selection) {
		String row = "rowid = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
		return selection != null && selection.length() > 0 ? row + " AND (" + selection + ")" : row;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long returnId = 0;
		// A row segment has no effect on insert, because both routes of a table insert into the
		// whole table.
		switch (matcher.match(uri)) {

		case USERINFO_ALL:
		case USERINFO_ONE:
			returnId = db.insert(DBHelper.CCP_USER_INFO, null, values);
			break;

		case CALLHISTORY_ALL:
		case CALLHISTORY_ONE:
			returnId = db.insert(DBHelper.CCP_CALLHISTORY_INFO, null, values);
			break;	

		case CONTACT_ALL:
		case CONTACT_ONE:
			returnId = db.insert(DBHelper.CCP_CONTACT_INFO, null, values);
			break;
		}
		
		// db.insert returns -1 on failure, and returnId stays 0 for an unmatched URI, so both
		// cases return null. The new id is appended to the URI as given: .../ccp_user_info plus id
		// 12 gives .../ccp_user_info/12.
		if (returnId > 0) { // excute success?
			Uri resultUri = ContentUris.withAppendedId(uri, returnId);
			getContext().getContentResolver().notifyChange(resultUri, null); // will notified.
			return resultUri;
		}

		return null;
	}

	@Override
	public boolean onCreate() {
		// The manager is built before the next line reads its static sqliteOpenHelper field.
		new CCPDatabaseManager(getContext());

		db = CCPDatabaseManager.sqliteOpenHelper.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cur = null;

		switch (matcher.match(uri)) {
		case USERINFO_ALL:
			cur = db.query(DBHelper.CCP_USER_INFO, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case USERINFO_ONE:
			cur = db.query(DBHelper.CCP_USER_INFO, projection, rowSelection(uri, selection), selectionArgs, null, null, sortOrder);
			break;

		case CALLHISTORY_ALL:
			cur = db.query(DBHelper.CCP_CALLHISTORY_INFO, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case CALLHISTORY_ONE:
			cur = db.query(DBHelper.CCP_CALLHISTORY_INFO, projection, rowSelection(uri, selection), selectionArgs, null, null, sortOrder);
			break;

		case CONTACT_ALL:
			cur = db.query(DBHelper.CCP_CONTACT_INFO, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case CONTACT_ONE:
			cur = db.query(DBHelper.CCP_CONTACT_INFO, projection, rowSelection(uri, selection), selectionArgs, null, null, sortOrder);
			break;
		}
		// Null when the URI matches no route.
		return cur;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rowsUpdated = 0;
		switch (matcher.match(uri)) {
		case USERINFO_ALL:
			rowsUpdated = db.update(DBHelper.CCP_USER_INFO, values, selection, selectionArgs);
			break;
		case USERINFO_ONE:
			rowsUpdated = db.update(DBHelper.CCP_USER_INFO, values, rowSelection(uri, selection), selectionArgs);
			break;

		case CALLHISTORY_ALL:
			rowsUpdated = db.update(DBHelper.CCP_CALLHISTORY_INFO, values, selection, selectionArgs);
			break;
		case CALLHISTORY_ONE:
			rowsUpdated = db.update(DBHelper.CCP_CALLHISTORY_INFO, values, rowSelection(uri, selection), selectionArgs);
			break;

		case CONTACT_ALL:
			rowsUpdated = db.update(DBHelper.CCP_CONTACT_INFO, values, selection, selectionArgs);
			break;
		case CONTACT_ONE:
			rowsUpdated = db.update(DBHelper.CCP_CONTACT_INFO, values, rowSelection(uri, selection), selectionArgs);
			break;

		}
		
		// Like delete, this notifies even when zero rows changed or the URI matched no route.
		getContext().getContentResolver().notifyChange(uri, null); // will be notified.
		return rowsUpdated;
	}
}
