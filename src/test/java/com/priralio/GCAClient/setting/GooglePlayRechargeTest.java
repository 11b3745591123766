/*
 * Tests the recharge screen's payment choices. Each test builds the screen from the recharge
 * action, then uses choose to pick a method through the screen's own chooser dialog. Google Play
 * purchase ends with a "Not paid" log, and neither the credit nor the screen changes. With the
 * coupon flag set at login, the calling-card choice shows the store number added on the server.
 * Bank transfer lists one row for each server product. choose settles the request threads before
 * and after each pick, and it empties the started-intent queue so tests can assert on later
 * starts.
 */
package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.priralio.GCAClient.HomeTest;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.Server;

/** J30: recharge choices of a signed-in user: Google Play ends unpaid; the operator's coupon flag offers calling cards. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayRechargeTest {

    @Test
    public void unpaidGooglePlayPurchaseCreditsNothing() throws Exception {
        BonusPointConvertTest.signedIn("play@example.com", 2, 0);
        RuntimeEnvironment.getApplication().getContentResolver() // the country provider, up from the app's start
                .acquireContentProviderClient(GBContactsCountryProvider.CONTENT_URI_COUNTRY).close();
        GBClientMoreRechargeActivity recharge = Robolectric.buildActivity(GBClientMoreRechargeActivity.class,
                new Intent("com.priralio.GCAClient.setting.action.MORE_RECHARGE")).setup().get();
        choose(recharge, R.string.payment_google);
        recharge.findViewById(R.id.set_btn).performClick();
        BonusPointConvertTest.settle();

        // The outcome is read from the screen's log tag, because an unpaid purchase changes no
        // view or credit.
        assertTrue(ShadowLog.getLogsForTag("GBClientMoreRechargeActivity").stream()
                .anyMatch(l -> l.msg.startsWith("Purchase finished: ") && l.msg.contains("Not paid"))); // the billing helper's answer
        assertEquals(2, Server.account("play@example.com").credit, 0);
        // Null means the failed purchase opened no other screen.
        assertNull(shadowOf(recharge).getNextStartedActivity());
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void theCouponFlagOffersCallingCardsAndTheStoreSellingThem() throws Exception {
        HomeTest.account().cupnChrgYn = "Y"; // set by the operator, answered at login
        // A store for country code "82" with an empty last field. The number appears on the
        // calling-card view below.
        Server.addStore("82", "0215880000", "");
        // Logs in after the flag and store are set, so the login answer carries them.
        HomeTest.login();
        GBClientMoreRechargeActivity recharge = Robolectric.buildActivity(GBClientMoreRechargeActivity.class,
                new Intent("com.priralio.GCAClient.setting.action.MORE_RECHARGE")).setup().get();
        choose(recharge, R.string.payment_calling_card);
        assertEquals("0215880000", ((TextView) recharge.findViewById(R.id.call_num_txt)).getText().toString());
    }

    @Test
    public void bankTransferListsWhatEachAmountBuys() throws Exception {
        BonusPointConvertTest.signedIn("bank@example.com", 0, 0);
        // Sets the country code the transfer products are looked up by.
        SettingUtil.setNcode(RuntimeEnvironment.getApplication(), "82");
        Server.setTransferAccount("Stand-in Bank", "100-200-300", "GCA");
        GBClientMoreRechargeActivity recharge = Robolectric.buildActivity(GBClientMoreRechargeActivity.class,
                new Intent("com.priralio.GCAClient.setting.action.MORE_RECHARGE")).setup().get();
        choose(recharge, R.string.payment_transfer);
        ViewGroup amounts = recharge.findViewById(R.id.transer_amount_list);
        assertEquals(2, amounts.getChildCount()); // the server's two products
        // Only the prefix of the second row is checked, so the rest of the text can vary.
        assertTrue(((TextView) amounts.getChildAt(1).findViewById(R.id.transer_amount_value)).getText().toString().startsWith("21(20"));
    }

    /** Picks the payment method in the screen's chooser, as the user does. */
    static void choose(GBClientMoreRechargeActivity recharge, int method) throws InterruptedException {
        // Lets the screen's startup requests finish before the chooser is opened.
        BonusPointConvertTest.settle();
        Button payment = recharge.findViewById(R.id.choose_payment_btn);
        // Tries items 0 to 9 in turn until the button shows the wanted label. If the label is
        // already shown, nothing is clicked. If the method is item 2, rounds 0, 1 and 2 run.
        for (int i = 0; i < 10 && !recharge.getString(method).contentEquals(payment.getText()); i++) {
            payment.performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
            BonusPointConvertTest.settle();
        }
        // Fails if none of the ten picks produced the wanted label.
        assertEquals(recharge.getString(method), payment.getText().toString());
        // Empties the started-intent queue so tests see only starts made after the pick.
        while (shadowOf(recharge).getNextStartedActivity() != null) {
        }
    }
}
