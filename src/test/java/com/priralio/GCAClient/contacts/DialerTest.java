/*
 * Drives the home screen's keypad tab, TwelveKeyDialer, after HomeTest.account() and
 * HomeTest.login(). press() clicks the button for each character, and gifts() returns the latest
 * dialog's list only when it holds GiftItem rows. The first test covers a home-country call that
 * is refused, the credit offer for a number Server knows, an international call intent, redial
 * from the recent log, and a code that turns 3G calling on. The second removes the GCMIdCtnSearch
 * entry from Server's live endpoint map and restores it in finally, expecting the no-gift dialog.
 */
package com.priralio.GCAClient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.HomeTest;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.SettingUtil;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import server.Server;

/** J10: the home screen's keypad tab: country code, digits, the CT/TT check, a special code, redial and the call intent. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    static void press(TwelveKeyDialer dialer, String keys) {
        for (char k : keys.toCharArray()) {
            // '#' and '*' have their own buttons. Digits index the array by k - '0', so '0' to '9'
            // give 0 to 9. Any other character falls outside it, for example '+' gives -5 and
            // throws.
            int id = k == '#' ? R.id.pound : k == '*' ? R.id.star
                    : new int[] {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
                        R.id.seven, R.id.eight, R.id.nine}[k - '0'];
            dialer.findViewById(id).performClick();
        }
    }

    /** The CT/TT choice the dialer shows, once shown. */
    static ListAdapter gifts() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when there is no dialog or the dialog has no list.
        ListAdapter a = d == null || d.getListView() == null ? null : d.getListView().getAdapter();
        // Checking the first item's type tells the CT/TT choice apart from any other list dialog.
        return a != null && a.getItem(0) instanceof TwelveKeyDialer.GiftItem ? a : null;
    }

    @Test
    public void dialsChecksGiftTargetsRedialsAndTakesSpecialCodes() throws Exception {
        HomeTest.account();
        // A second account on the number dialed below, so the server search finds a member.
        Server.addAccount("lee@gmail.com", "pw", "82", "01077778888");
        DialtactsActivity home = HomeTest.login();
        home.findViewById(R.id.tab_menu_0).performClick();
        TwelveKeyDialer dialer = (TwelveKeyDialer) home.getLocalActivityManager().getCurrentActivity();
        EditText digits = dialer.findViewById(R.id.digits);
        EditText country = dialer.findViewById(R.id.edit_text_country_code);

        // Home-country calls are off for this account (homeCallYn N): a Korean number is refused.
        country.setText("+82");
        press(dialer, "1077778888");
        dialer.findViewById(R.id.dial_send_button).performClick();
        // started() returns null here because no call intent was started.
        assertNull(HomeTest.started("com.priralio.GCAClient.intent.action.CALL_PRIVILEGED"));
        assertEquals(dialer.getString(R.string.phone_number_homecall_is_not_valid), ShadowToast.getTextOfLatestToast());

        // Sending talk or credit to it: the server finds lee on that number, so credit (CT) is offered.
        dialer.onOptionsItemSelected(new RoboMenuItem(R.id.send_gift));
        HomeTest.waitUntil(() -> gifts() != null);
        // The first gift item is enabled, since a member was found on the number.
        assertTrue(((TwelveKeyDialer.GiftItem) gifts().getItem(0)).enable);

        // A long press on delete clears every digit.
        dialer.findViewById(R.id.dial_del_button).performLongClick();
        country.setText("+1");
        press(dialer, "2125550100");
        assertEquals("2125550100", digits.getText().toString());
        dialer.findViewById(R.id.dial_send_button).performClick();
        Intent call = HomeTest.started("com.priralio.GCAClient.intent.action.CALL_PRIVILEGED");
        // The dialed number joins the country code and the digits: "1" + "2125550100" =
        // "12125550100".
        assertEquals(Uri.fromParts("tel", "12125550100", null), call.getData());
        assertEquals("1", call.getStringExtra("countryNumber"));
        assertEquals("", call.getStringExtra("calleeAccount"));
        assertTrue(call.getBooleanExtra("fromdialer", false));
        // The digits are cleared once the call is placed.
        assertEquals("", digits.getText().toString());

        // With no digits, a long press on send redials the last VoIP call; a press fills it in.
        dialer.getContentResolver().insert(GBContactsProvider.CONTENT_URI_RECENT_LOGS,
                RecentCallsTest.voipCall("442079460000", "44", "gbr", HomeTest.ID, ""));
        dialer.findViewById(R.id.dial_send_button).performLongClick(); // calls it again at once
        // The redial uses the same call action with the logged number.
        assertEquals(Uri.fromParts("tel", "442079460000", null), HomeTest.started(call.getAction()).getData());
        dialer.findViewById(R.id.dial_send_button).performClick();
        // A plain press with no digits splits the last call into the country field "+44" and the
        // rest.
        assertEquals("+44", country.getText().toString());
        assertEquals("2079460000", digits.getText().toString());

        // In Korea "1234#" turns 3G calling on instead of being dialed.
        dialer.findViewById(R.id.dial_del_button).performLongClick();
        press(dialer, "1234#");
        // The code enables the 3G setting and is cleared instead of dialed.
        assertTrue(SettingUtil.get3GCallEnable(dialer));
        assertEquals("", digits.getText().toString());
    }

    @Test
    public void aGiftSearchTheServerFailsEndsOnTheNoGiftDialog() throws Exception {
        HomeTest.account();
        DialtactsActivity home = HomeTest.login();
        home.findViewById(R.id.tab_menu_0).performClick();
        TwelveKeyDialer dialer = (TwelveKeyDialer) home.getLocalActivityManager().getCurrentActivity();
        ((EditText) dialer.findViewById(R.id.edit_text_country_code)).setText("+82");
        press(dialer, "1077778888");

        // The search service is down: its path answers 404.
        Map<String, Object> endpoints = HomeTest.endpoints();
        Object search;
        // Both the removal and the restore below hold the Server class lock.
        synchronized (Server.class) {
            search = endpoints.remove("GCMIdCtnSearch");
        }
        String noItem = dialer.getString(R.string.dialer_send_gift_no_item_dialog_message);
        try {
            dialer.onOptionsItemSelected(new RoboMenuItem(R.id.send_gift));
            // waitUntil does not fail by itself, so the assertions after it report a missed
            // dialog.
            HomeTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && noItem.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        } finally {
            synchronized (Server.class) {
                // Restored in finally so later requests in this run find the service again.
                endpoints.put("GCMIdCtnSearch", search);
            }
        }
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        assertEquals(noItem, shadowOf(shown).getMessage().toString());
    }
}
