/*
 * Tests of ContactsListActivity and ContactsDataManager over friend rows inserted straight through
 * GBContactsProvider. friend() shapes a row as the list writes it, withFriends() seeds three rows,
 * and names() joins a cursor's name column and closes the cursor. The delete tests first seed
 * Server's address book with a form POST, so the server's reply to a delete is the list that
 * should remain. They then poll the main looper until the local rows match. Other tests cover
 * search by Hangul initial consonant, by digits and with punctuation, and the index bar that
 * scrolls the list.
 */
package com.priralio.GCAClient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import server.Server;

/** J16: the friends list, searched, scrolled by its index bar, and a delete whose server reply rebuilds the list. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {

    /** One friends row as ContactsListActivity writes it after the server's address list. */
    public static ContentValues friend(int seq, String name, String number, String gcid) {
        // Every row gets the same defaults: nation code 82, not a favourite, and -1 for
        // favor_index and raw_contact_id.
        ContentValues v = new ContentValues();
        v.put("seq", seq);
        v.put("name", name);
        v.put("number", number);
        v.put("nation_number", "82");
        v.put("account_id", gcid);
        v.put("is_favorites", 0);
        v.put("favor_index", -1);
        v.put("raw_contact_id", -1);
        // The initial and both sort columns are derived from the name by ContactNameUtil, so
        // search and ordering behave as for rows the app writes.
        v.put("initial", ContactNameUtil.getInitialname(name));
        v.put("sort_order", ContactNameUtil.getSearchSortOrder(name, false));
        v.put("sort_order_kor", ContactNameUtil.getSearchSortOrder(name, true));
        return v;
    }

    static ContactsDataManager withFriends(Context context) {
        context.getContentResolver().acquireContentProviderClient(GBContactsProvider.AUTHORITY).close(); // the app's one provider
        // Seeds seqs 11 to 13. Only the Hangul-named row has an empty account id.
        context.getContentResolver().bulkInsert(GBContactsProvider.CONTENT_URI_FRIENDS, new ContentValues[] {
                friend(11, "Alice", "01055551111", "alice"),
                friend(12, "김철수", "01022223333", ""),
                friend(13, "Bob", "01077778888", "bob")});
        return new ContactsDataManager(context);
    }

    /**
     * Consumes and closes the cursor, so callers pass a fresh query each time.
     */
    static String names(Cursor c) {
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            // A comma goes only between names, giving for example "Alice,Bob".
            sb.append(sb.length() == 0 ? "" : ",").append(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void theListIsSearchedAndFollowsTheServerAfterADelete() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Server.start();
        Server.addAccount("me", "pw", "82", "01099990000");
        ContentValues user = new ContentValues();
        user.put("user_id", "me");
        user.put("user_password", "pw");
        context.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, user);
        // The server's address book holds Bob only.
        Map<String, String> form = new HashMap<>();
        form.put("id", "me");
        form.put("password", "pw");
        form.put("type", "1");
        form.put("name", "Bob");
        form.put("telno", "01077778888");
        form.put("ncode", "82");
        form.put("gcid", "bob");
        SettingUtil.installDefaultCertificate(context);
        HttpURLConnection post = SettingUtil.openConnection("https://api.example/gc/app/GCMAddressEdit.pcms");
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(SettingUtil.buildQueryString(form).getBytes(StandardCharsets.UTF_8));
        // A 200 answer means Server's book holds the one entry before the screen opens.
        assertEquals(200, post.getResponseCode());

        ContactsDataManager contacts = withFriends(context);
        ContactsListActivity screen = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.contacts_list_view);
        // Makes the ListView create its item views so getCount and clicks see the adapter's rows.
        shadowOf(list).populateItems();
        // English is the default language: letters sort before Hangul.
        assertEquals(3, list.getCount());
        assertEquals("Alice,Bob,김철수", names(contacts.getFrends()));
        // A Korean initial consonant finds the name that starts with it; digits search the number.
        ((EditText) screen.findViewById(R.id.title_search_edittext)).setText("ㄱ");
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        // A digit-only word is matched against the number, and "7777" is found only in
        // 01077778888.
        assertEquals("Bob", names(contacts.getFrendsBySearchWord("7777")));
        ((EditText) screen.findViewById(R.id.title_search_edittext)).setText("");

        // Long press Alice and confirm: the server's reply is the new list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls up to 100 rounds, because the delete request and the rebuild run asynchronously.
        for (int i = 0; i < 100 && !names(contacts.getFrends()).equals("Bob"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The Hangul-named row, never on the server, is gone too. This shows the list was replaced
        // by the reply, not just had one row removed.
        assertEquals("Bob", names(contacts.getFrends()));
    }

    @Test
    public void aSearchWordWithAnUnderscoreOrApostropheKeepsItsInitialConsonant() {
        Context context = RuntimeEnvironment.getApplication();
        ContactsDataManager contacts = withFriends(context);
        context.getContentResolver().insert(GBContactsProvider.CONTENT_URI_FRIENDS, friend(14, "회사_김철수", "01044445555", ""));
        context.getContentResolver().insert(GBContactsProvider.CONTENT_URI_FRIENDS, friend(15, "O'Brien", "01066667777", ""));
        // Typed as far as the consonant of the syllable after the underscore.
        assertEquals("회사_김철수", names(contacts.getFrendsBySearchWord("회사_ㄱ")));
        // The apostrophe is kept as part of the word rather than breaking the search.
        assertEquals("O'Brien", names(contacts.getFrendsBySearchWord("O'B")));
        assertEquals("Alice", names(contacts.getFrendsBySearchWord("Ali")));
    }

    /**
     * Sends one ACTION_DOWN at the view's last pixel column and height y, then advances the looper
     * 100 ms so posted UI changes run.
     */
    static void touch(View view, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() - 1, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void theIndexBarScrollsTheListToATouchedLetter() {
        Context context = RuntimeEnvironment.getApplication();
        withFriends(context);
        // Eight more rows make the list long enough to scroll.
        for (int i = 0; i < 8; i++) {
            context.getContentResolver().insert(GBContactsProvider.CONTENT_URI_FRIENDS, friend(20 + i, "Zed" + i, "0109999000" + i, ""));
        }
        ContactsListActivity screen = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        assertFalse(screen.findViewById(R.id.contacts_empty_add_btn).isShown()); // the rows, not the empty state
        ListView list = screen.findViewById(R.id.contacts_list_view);
        touch(list, 0); // a touch on the list's right edge shows the index bar
        TextView letters = screen.findViewById(R.id.initial_txt);
        // Top of the letter column plus 1.5 line heights lands mid-way down its second line. With
        // a 20 px line that is top + 30.
        touch(list, letters.getTop() + letters.getLineHeight() * 3 / 2); // its B
        assertEquals("B", ((TextView) screen.findViewById(R.id.index_popup_text)).getText().toString());
        // The touched letter scrolls the list so its first row is on top, here position 1 after
        // the single A row.
        assertEquals(1, list.getFirstVisiblePosition());
    }

    @Test
    public void aDeletedFriendLeavesTheFavourites() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Server.start();
        Server.addAccount("fav", "pw", "82", "01099991111");
        ContentValues user = new ContentValues();
        user.put("user_id", "fav");
        user.put("user_password", "pw");
        context.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, user);
        // The server's address book holds Alice and Bob; the device lists them, both favourites.
        Map<String, String> form = new HashMap<>();
        form.put("id", "fav");
        form.put("password", "pw");
        form.put("type", "1");
        // The fields hold "|"-separated parallel values, so one request adds two entries.
        form.put("name", "Alice|Bob");
        form.put("telno", "01055551111|01077778888");
        form.put("ncode", "82|82");
        form.put("gcid", "alice|bob");
        SettingUtil.installDefaultCertificate(context);
        HttpURLConnection post = SettingUtil.openConnection("https://api.example/gc/app/GCMAddressEdit.pcms");
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(SettingUtil.buildQueryString(form).getBytes(StandardCharsets.UTF_8));
        // Reads the reply body and takes the <seq> numbers in order, assuming the first belongs to
        // the first name sent.
        Matcher seq = Pattern.compile("<seq>(\\d+)</seq>").matcher(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(seq.find());
        int alice = Integer.parseInt(seq.group(1));
        assertTrue(seq.find());
        int bob = Integer.parseInt(seq.group(1));
        // Creates the contacts provider before inserting rows through it.
        context.getContentResolver().acquireContentProviderClient(GBContactsProvider.AUTHORITY).close();
        context.getContentResolver().bulkInsert(GBContactsProvider.CONTENT_URI_FRIENDS, new ContentValues[] {
                friend(alice, "Alice", "01055551111", "alice"), friend(bob, "Bob", "01077778888", "bob")});
        ContactsDataManager contacts = new ContactsDataManager(context);
        // Both friends become favourites of the user "fav", stored under the seqs the server
        // assigned.
        contacts.insertFavorite(0, alice, "Alice", "01055551111", "82", "alice", "fav");
        contacts.insertFavorite(1, bob, "Bob", "01077778888", "82", "bob", "fav");

        ContactsListActivity screen = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.contacts_list_view);
        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0); // Alice
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !names(contacts.getFrends()).equals("Bob"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Bob", names(contacts.getFrends()));
        // The deleted friend also leaves the favourites of the user "fav".
        assertEquals("Bob", names(contacts.getFavorites("fav")));
    }
}
