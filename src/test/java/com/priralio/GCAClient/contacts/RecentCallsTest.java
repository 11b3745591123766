/*
 * Robolectric tests that insert a user row, friends and call log rows through the content
 * providers, then open the recent calls list screen. They wait for its background query to fill
 * the list, check the text of the rows, and click a row to check that the detail screen is
 * started. voipCall builds the log rows both tests insert, and the logs carry login_account "me",
 * the same id as the stored user row.
 */
package com.priralio.GCAClient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.telephony.CallInfo;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J21: a logged call is listed under the friend's name for the account that made it, and opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class RecentCallsTest {

    /** A VoIP call that the account made just now, as the call screen logs it. */
    public static ContentValues voipCall(String number, String countryNumber, String countryCode, String loginAccount, String callee) {
        ContentValues log = new ContentValues();
        log.put("phone_number", number);
        log.put("country_number", countryNumber);
        log.put("country_code", countryCode);
        log.put("date", System.currentTimeMillis());
        // The enum's ordinal is stored as the type code, so reordering CallType would change what
        // this value means.
        log.put("recent_type", CallInfo.CallType.CALLTYPE_VOIP.ordinal());
        log.put("duration", "00:10");
        log.put("login_account", loginAccount);
        log.put("callee_account", callee);
        return log;
    }

    /**
     * The first row is the Korean call to alice, logged now. The second is a US call made one
     * minute earlier with an empty callee, and the assertions expect it in row 1.
     */
    @Test
    public void aLoggedCallIsListedUnderTheFriendsName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContactsListTest.withFriends(context);
        ContentValues user = new ContentValues();
        user.put("user_id", "me");
        context.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, user);
        context.getContentResolver().insert(GBContactsProvider.CONTENT_URI_RECENT_LOGS, voipCall("821055551111", "82", "kr", "me", "alice"));
        ContentValues log = voipCall("12125551234", "1", "usa", "me", ""); // an earlier US call to a number without a friend
        log.put("date", System.currentTimeMillis() - 60000);
        context.getContentResolver().insert(GBContactsProvider.CONTENT_URI_RECENT_LOGS, log);

        RecentCallsListActivity screen = Robolectric.buildActivity(RecentCallsListActivity.class).setup().get();
        ListView list = screen.getListView();
        // Each pass sleeps 50 ms of real time and advances the main looper by 100 ms. The loop
        // stops once two rows arrive or after 20 passes, about one second of real waiting.
        for (int i = 0; i < 20 && list.getCount() < 2; i++) {
            Thread.sleep(50); // the list query runs on the query handler's thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // This lays out the list's rows so that getChildAt returns views rather than nothing.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        assertEquals("Alice", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_name)).getText().toString());
        // The US call shows its whole number, and the list's rows have no checkbox.
        assertEquals("1-212-555-1234", ((TextView) list.getChildAt(1).findViewById(R.id.text_view_phone_number)).getText().toString());
        // A null result means the row layout has no checkbox view at all.
        assertNull(list.getChildAt(1).findViewById(R.id.cb_contacts_list_item));

        // Clicking the Alice row must start the detail screen with the log's callee account as the
        // calleeAccount extra.
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecentCallsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("alice", detail.getStringExtra("calleeAccount"));
    }

    @Test
    public void aCallToAFriendWithoutANameIsListedAndOpensItsDetail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Acquiring and then closing a client makes the resolver start the contacts provider
        // before the first insert.
        context.getContentResolver().acquireContentProviderClient(GBContactsProvider.AUTHORITY).close();
        // The friend has id 14 and a null name, and its number matches the logged 821044445555
        // once the country number 82 is dropped.
        context.getContentResolver().insert(GBContactsProvider.CONTENT_URI_FRIENDS,
                ContactsListTest.friend(14, null, "1044445555", ""));
        ContentValues user = new ContentValues();
        user.put("user_id", "me");
        context.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, user);
        context.getContentResolver().insert(GBContactsProvider.CONTENT_URI_RECENT_LOGS, voipCall("821044445555", "82", "kr", "me", ""));

        RecentCallsListActivity screen = Robolectric.buildActivity(RecentCallsListActivity.class).setup().get();
        ListView list = screen.getListView();
        for (int i = 0; i < 20 && list.getCount() < 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(list).populateItems();
        // The expected text is read from the app's own resource, so the test does not depend on
        // its wording.
        String unknown = screen.getString(R.string.contacts_unknown_name);
        assertEquals(unknown, ((TextView) list.getChildAt(0).findViewById(R.id.text_view_name)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        // The started intent is used to build the detail screen, which checks that the unknown
        // name label carries through to that screen.
        RecentCallsDetailActivity shown = Robolectric.buildActivity(RecentCallsDetailActivity.class, detail).setup().get();
        assertEquals(unknown, ((TextView) shown.findViewById(R.id.text_view_recent_name)).getText().toString());
    }
}
