/*
 * Opens the contact picker in its favourite mode and its talk-time mode. In favourite mode,
 * choosing a friend must return OK and drop that friend from the friends not yet favourites.
 * arrangeFavorites then renumbers the slots, and deleting a favourite returns that friend to the
 * offer. In talk-time mode a friend without an account is offered and the friend's number is
 * returned. A last test taps the search field's clear icon.
 */
package com.priralio.GCAClient.contacts;

import static com.priralio.GCAClient.contacts.ContactsListTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J20: choosing a favourite from the friends, as the home screen's empty slot asks; and a talk-time target. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactsTest {

    @Test
    public void aChosenFavouriteFillsItsSlotAndLeavesTheChoice() {
        Context context = RuntimeEnvironment.getApplication();
        ContactsDataManager contacts = ContactsListTest.withFriends(context);
        ContentValues user = new ContentValues();
        user.put("user_id", "me");
        // Favourites are stored per login account; this row makes "me" the stored user, matching
        // the account passed below.
        context.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, user);
        contacts.insertFavorite(0, 11, "Alice", "01055551111", "82", "alice", "me");
        // Slots 0 and 2 are taken and slot 1 is empty, while the picker is asked to fill slot 3.
        contacts.insertFavorite(2, 12, "김철수", "01022223333", "82", "", "me");

        Intent intent = new Intent("com.priralio.GCAClient.contacts.action.FAVORITE").putExtra("favor_index", 3);
        Activity screen = Robolectric.buildActivity(ContactsSelectActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.contacts_list_view);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1); // Alice, Bob, 김철수: Bob
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // After the pick only Bob is missing from getFrendsWithoutFavorites, so he was stored as a
        // favourite.
        assertEquals("Alice,김철수", names(contacts.getFrendsWithoutFavorites()));

        // The home screen closes the gaps: Bob moves from slot 3 to 2; deleting him offers him again.
        contacts.arrangeFavorites("me");
        try (Cursor c = contacts.getFavorites("me")) {
            c.moveToLast();
            assertEquals("Bob", c.getString(c.getColumnIndex("name")));
            assertEquals(2, c.getInt(c.getColumnIndex("seq")));
            contacts.deleteFavorite(c.getString(c.getColumnIndex("_id")));
        }
        assertEquals("Alice,Bob,김철수", names(contacts.getFrendsWithoutFavorites()));
        // The two remaining favourites keep their order.
        assertEquals("Alice,김철수", names(contacts.getFavorites("me")));

        // Talk time needs no account: its picker offers a friend without one, and no account shows on the row.
        ContentValues chen = ContactsListTest.friend(14, "Chen", "13912345678", "");
        // The friend row is built with an empty account, and its nation number is set to 86.
        chen.put("nation_number", "86");
        context.getContentResolver().insert(GBContactsProvider.CONTENT_URI_FRIENDS, chen);
        Activity tt = Robolectric.buildActivity(ContactsSelectActivity.class, new Intent("com.priralio.GCAClient.contacts.action.TT")).setup().get();
        ListView ttList = tt.findViewById(R.id.contacts_list_view);
        shadowOf(ttList).populateItems();
        // isShown is false when the view or any parent is hidden, so this checks that the row
        // hides the account field for a friend without one.
        assertFalse(ttList.getChildAt(0).findViewById(R.id.contacts_list_item_account_name).isShown());
        shadowOf(ttList).performItemClick(0);
        // The picked number is returned under the extra phonenum, without its country number.
        assertEquals("13912345678", shadowOf(tt).getResultIntent().getStringExtra("phonenum"));
    }

    @Test
    public void theSearchFieldsClearIconEmptiesIt() {
        ContactsListTest.withFriends(RuntimeEnvironment.getApplication());
        Intent intent = new Intent("com.priralio.GCAClient.contacts.action.FAVORITE").putExtra("favor_index", 0);
        Activity screen = Robolectric.buildActivity(ContactsSelectActivity.class, intent).setup().get();
        EditText search = screen.findViewById(R.id.search_etxt);
        search.setText("Bo");
        // A tap on the clear icon at the field's right end.
        long t = SystemClock.uptimeMillis();
        // x is the field's right coordinate minus its right padding, and y is half its height.
        int x = search.getRight() - search.getPaddingRight(), y = search.getHeight() / 2;
        // The down and up events share down time t, and the up comes 50 ms later, forming one tap.
        search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("", search.getText().toString());
    }
}
