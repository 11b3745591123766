/*
 * Checks two paths of the contacts store: matching the phone's own contacts against server
 * accounts, and upgrading an older database. The first registers a content provider under the
 * contacts authority that serves one fixed contact, opens the search screen and waits for it to
 * finish, then reads the saved friend. The second builds a version 4 database by hand and lets the
 * app's provider reopen it.
 */
package com.priralio.GCAClient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: the phone's contacts are matched to accounts on the server and saved as friends. */
@RunWith(RobolectricTestRunner.class)
public class BringContactsTest {

    /** The phone's contacts provider (the host has none): one contact, Bob. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Rows are positional, so each row's values line up with whatever projection the app asks
         * for. The phone-number URI gets one value, the number; any other contacts URI gets three
         * values (7, Bob, 1).
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                c.addRow(new Object[] {"+82-10-7777-8888"});
            } else {
                c.addRow(new Object[] {"7", "Bob", "1"});
            }
            return c;
        }

        /**
         * The remaining provider methods do nothing because the search only reads contacts.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPhoneContactWithAnAccountBecomesAFriend() throws Exception {
        Context context = NewContactTest.signedIn();
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to
        // PhoneContacts instead of the host.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);

        Activity screen = Robolectric.buildActivity(ContactsSearchActivity.class,
                new Intent("com.priralio.GCAClient.contacts.action.SEARCH")).setup().get();
        // Polls at most 200 times, about 10 seconds of sleeping. Each pass sleeps so work on other
        // threads can progress, then runs 100 ms of main-looper tasks, until the search screen
        // finishes.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // 1077778888 is the contact's +82-10-7777-8888 with the country code and dashes gone. The
        // friend must be found under that form.
        try (Cursor c = new ContactsDataManager(context).getFriendByNumber("1077778888")) {
            assertTrue(c.moveToFirst());
            assertEquals("Bob", c.getString(c.getColumnIndex("name")));
            // The account id bob comes from the server's match, not from the phone contact, which
            // carries none.
            assertEquals("bob", c.getString(c.getColumnIndex("account_id")));
        }
    }

    @Test
    public void anUpdateFromAnOlderVersionAddsTheNoticesTable() {
        Context context = RuntimeEnvironment.getApplication();
        // Acquiring and closing a client makes the provider create its database at the current
        // version before the test alters it.
        context.getContentResolver().acquireContentProviderClient(GBContactsProvider.AUTHORITY).close(); // the database as installed
        // An older install's contacts database, at version 4: notices and facebook came later.
        SQLiteDatabase old = context.openOrCreateDatabase("gbclient_contact.db", Context.MODE_PRIVATE, null);
        old.execSQL("DROP TABLE notices");
        old.execSQL("DROP TABLE facebook");
        // Version 4 with both tables dropped makes the next open run the upgrade path from 4.
        old.setVersion(4);
        old.close();
        // A fresh provider instance reopens the database, which is what triggers the upgrade.
        Robolectric.buildContentProvider(GBContactsProvider.class).create(GBContactsProvider.AUTHORITY);

        ContactsDataManager contacts = new ContactsDataManager(context);
        contacts.insertNotices(7, "http://127.0.0.1/notice.png", "http://127.0.0.1/");
        // Storing and finding notice 7 works only if the upgrade recreated the notices table.
        assertTrue(contacts.isNoticesItem(7));
    }
}
