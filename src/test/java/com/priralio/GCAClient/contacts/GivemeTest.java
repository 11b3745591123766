/*
 * Opens the give-me screen with a receive intent and checks that the sender is named from the
 * friend table. It then checks that confirming stores the request under the sender's id, and that
 * a view intent by that id shows the stored message. Confirming with never-see-again checked must
 * remove the stored request. A direct send request missing the receiver's id is expected to finish
 * during create.
 */
package com.priralio.GCAClient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.TextView;
import com.priralio.GCAClient.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23: a received give-me request names its sender from the friends, is kept, viewed again and dropped. */
@RunWith(RobolectricTestRunner.class)
public class GivemeTest {

    /**
     * Builds the give-me activity through its full setup lifecycle, so its views are in place
     * before they are read.
     */
    static Activity open(Intent intent) {
        return Robolectric.buildActivity(GivemeActivity.class, intent).setup().get();
    }

    @Test
    public void aReceivedRequestIsKeptViewedAndDropped() {
        ContactsDataManager contacts = ContactsListTest.withFriends(RuntimeEnvironment.getApplication());
        Activity received = open(new Intent("com.priralio.GCAClient.contacts.action.GIVEME_RECEIVE")
                .putExtra("telno", "01077778888").putExtra("ncode", "82").putExtra("gcid", "bob")
                .putExtra("message", "please"));
        // The shown name is looked up from the friends seeded by withFriends, using the intent's
        // number and gcid; the intent itself carries no name.
        assertEquals("Bob", ((TextView) received.findViewById(R.id.sender_id)).getText().toString());
        received.findViewById(R.id.confirm_btn).performClick();
        // Exactly one row under gcid bob shows that confirming stored the request once.
        try (Cursor c = contacts.getGivemeInfoByGCID("bob")) {
            assertEquals(1, c.getCount());
        }

        // Opened again from the list by the sender's id; "never see again" drops it.
        Activity viewed = open(new Intent("com.priralio.GCAClient.contacts.action.VIEW").putExtra("gcid", "bob"));
        assertEquals("please", ((TextView) viewed.findViewById(R.id.giveme_statement)).getText().toString());
        ((CheckBox) viewed.findViewById(R.id.never_see_again_cbox)).setChecked(true);
        viewed.findViewById(R.id.confirm_btn).performClick();
        // With the box checked, confirming finishes the screen and deletes the row, so the same
        // query then counts zero.
        assertTrue(viewed.isFinishing());
        try (Cursor c = contacts.getGivemeInfoByGCID("bob")) {
            assertEquals(0, c.getCount());
        }
        // An unknown sender has no name.
        assertEquals("", contacts.getFriendName("0100000000", "nobody"));
    }

    @Test
    public void aDirectRequestWithoutTheReceiversIdCloses() {
        Activity request = Robolectric.buildActivity(GivemeRequestActivity.class,
                new Intent("com.priralio.GCAClient.contacts.action.GIVEME_SEND_DIRECT")
                        .putExtra("number", "01077778888").putExtra("nation_number", "82")).create().get();
        // Only create is run, and that is enough for the screen to finish when the intent lacks a
        // receiver id.
        assertTrue(request.isFinishing());
    }
}
