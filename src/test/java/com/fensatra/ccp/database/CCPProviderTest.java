/*
 * Runs CCPProvider through a ContentResolver against the call-history table: insert, update,
 * query, delete all, and delete through one row's own URI. Each test clears
 * CCPDatabaseManager.sqliteOpenHelper before registering the provider, so the provider opens a
 * database for the current Robolectric application.
 */
package com.fensatra.ccp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CCPProviderTest {

    @Test
    public void callHistoryRowsAreInsertedQueriedUpdatedAndDeleted() {
        // Clearing the static helper keeps the provider from using a database opened for an
        // earlier test's application.
        CCPDatabaseManager.sqliteOpenHelper = null;
        Robolectric.setupContentProvider(CCPProvider.class, DBHelper.AUTHORITIES);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The table URI is the content URI plus "/" and the table name.
        Uri history = Uri.parse(DBHelper.CONTENT_URI + "/" + DBHelper.CCP_CALLHISTORY_INFO);

        ContentValues values = new ContentValues();
        values.put(DBHelper.NUMBER, "01012345678");
        values.put(DBHelper.DURATION, 42);
        Uri row = resolver.insert(history, values);
        // An inserted row's URI is the table URI followed by "/" and the new row's id.
        assertTrue(row.toString().startsWith(history + "/"));

        ContentValues read = new ContentValues();
        read.put(DBHelper.IS_READ, 1);
        // Update returns the number of rows changed; exactly one matches the number.
        assertEquals(1, resolver.update(history, read, DBHelper.NUMBER + " = ?", new String[] {"01012345678"}));
        try (Cursor cursor = resolver.query(history, new String[] {DBHelper.DURATION, DBHelper.IS_READ},
                DBHelper.NUMBER + " = ?", new String[] {"01012345678"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(42, cursor.getInt(0));
            assertEquals(1, cursor.getInt(1));
        }

        // A row without the required number is refused.
        assertNull(resolver.insert(history, new ContentValues()));
        // A null selection deletes every row. The count is 1 because the refused insert added
        // nothing.
        assertEquals(1, resolver.delete(history, null, null));
    }

    @Test
    public void aRowsUriDeletesOnlyThatRow() {
        CCPDatabaseManager.sqliteOpenHelper = null;
        Robolectric.setupContentProvider(CCPProvider.class, DBHelper.AUTHORITIES);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri history = Uri.parse(DBHelper.CONTENT_URI + "/" + DBHelper.CCP_CALLHISTORY_INFO);
        ContentValues values = new ContentValues();
        values.put(DBHelper.NUMBER, "01012345678");
        Uri first = resolver.insert(history, values);
        values.put(DBHelper.NUMBER, "01099998888");
        resolver.insert(history, values);

        // A row URI limits the delete to that one row, even with a null selection.
        assertEquals(1, resolver.delete(first, null, null));
        try (Cursor cursor = resolver.query(history, new String[] {DBHelper.NUMBER}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("01099998888", cursor.getString(0));
            // Only the second number is left.
            assertEquals(1, cursor.getCount());
        }
    }
}
