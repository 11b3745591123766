/*
 * Saves a new contact through the new-contact screen against the test server and checks that the
 * friend row gets the server account matching its number. It then edits that row through the same
 * screen with an edit intent and checks that the new name is returned and listed. save fills in
 * name and number, presses save and waits for the screen to finish while the server call completes
 * off the main thread. signedIn must run first to seed the server accounts and the device's stored
 * user.
 */
package com.priralio.GCAClient.contacts;

import static com.priralio.GCAClient.contacts.ContactsListTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.Server;

/** J18: a new contact is looked up, saved on the server and listed; then renamed by an edit. */
@RunWith(RobolectricTestRunner.class)
public class NewContactTest {

    /**
     * Serves both new and edit intents, since both use the same activity and the same fields.
     */
    static Activity save(Intent intent, String name, String number) throws Exception {
        Activity screen = Robolectric.buildActivity(ContactsNewActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.contacts_new_name)).setText(name);
        ((EditText) screen.findViewById(R.id.contacts_new_number)).setText(number);
        screen.findViewById(R.id.save_btn).performClick();
        // Polls up to 100 times, each round sleeping 50 ms of real time and advancing the main
        // looper by 100 ms, so it gives up after about 5 seconds. The assertion after it fails if
        // the screen never finished.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(screen.isFinishing());
        return screen;
    }

    /** The server holds "me", signed in on the device, and "bob" on 01077778888. */
    static Context signedIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Server.start();
        Server.addAccount("me", "pw", "82", "01099990000");
        Server.addAccount("bob", "pw2", "82", "01077778888");
        ContentValues user = new ContentValues();
        user.put("user_id", "me");
        user.put("user_password", "pw");
        // Storing this userinfo row makes the device appear signed in as the first account.
        context.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, user);
        return context;
    }

    @Test
    public void aNewContactIsSavedWithItsAccountAndEdited() throws Exception {
        Context context = signedIn();
        ContactsDataManager contacts = new ContactsDataManager(context);

        save(new Intent("com.priralio.GCAClient.contacts.action.NEW").putExtra("nation_number", "82"),
                "Bob", "01077778888");
        String id;
        int seq;
        try (Cursor c = contacts.getFriendByNumber("01077778888")) {
            assertTrue(c.moveToFirst());
            assertEquals("Bob", c.getString(c.getColumnIndex("name")));
            // account_id holds the server account that owns 01077778888, which shows the save
            // looked the number up.
            assertEquals("bob", c.getString(c.getColumnIndex("account_id")));
            id = c.getString(c.getColumnIndex("_id"));
            seq = c.getInt(c.getColumnIndex("seq"));
        }

        // The edit intent carries the stored _id and seq together with the old values.
        Activity edit = save(new Intent("com.priralio.GCAClient.contacts.action.EDIT").putExtra("_id", id)
                .putExtra("seq", seq).putExtra("name", "Bob").putExtra("number", "01077778888")
                .putExtra("nation_number", "82").putExtra("account_id", "bob"), "Bobby", "01077778888");
        assertEquals("Bobby", shadowOf(edit).getResultIntent().getStringExtra("name"));
        // A single friend named Bobby is listed, so the edit replaced the row rather than adding a
        // second one.
        assertEquals("Bobby", names(contacts.getFrends()));
    }
}
