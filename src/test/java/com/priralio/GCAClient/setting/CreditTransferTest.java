/*
 * Tests credit transfer from the send-out screen against the in-process server. The giver signs in
 * with 30 credit, and the friend exists only on the server. The transfer screen is built from the
 * intent send-out started. The friend is searched by id, an amount is picked from the dialog list,
 * and the password is typed into the confirm dialog. The first test checks both balances and the
 * stored credit. The second test removes the search endpoint from the shared map, checks that the
 * network-error dialog appears and the progress image hides, and puts the endpoint back in finally
 * so later tests still have it.
 */
package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.priralio.GCAClient.HomeTest;
import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.Server;

/** J28: send out, credit transfer: $5 moves from the user's account to a friend's, found by id. */
@RunWith(RobolectricTestRunner.class)
public class CreditTransferTest {

    @Test
    public void fiveDollarsMoveToTheFriendsAccount() throws Exception {
        Server.Account me = BonusPointConvertTest.signedIn("giver@example.com", 30, 0);
        // The friend's password is never typed, so any value works here.
        Server.Account friend = Server.addAccount("taker@example.com", "x", "82", "01099998888");
        GBClientMoreSendoutActivity sendout = Robolectric.buildActivity(GBClientMoreSendoutActivity.class).setup().get();
        sendout.findViewById(R.id.ct_btn).performClick();

        GBClientMoreCTActivity ct = Robolectric.buildActivity(GBClientMoreCTActivity.class,
                shadowOf(sendout).getNextStartedActivity()).setup().get();
        ((EditText) ct.findViewById(R.id.ct_id)).setText(friend.id);
        ct.findViewById(R.id.ct_credit_btn).performClick();
        // The amount list is the latest dialog's ListView. Item 2 is the $5 that takes the giver
        // from 30 to 25 below.
        ListView amounts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        amounts.performItemClick(amounts.getAdapter().getView(2, null, amounts), 2, 2); // the row as drawn
        // Gives the search request time to reach the server and its answer to reach the main
        // looper.
        BonusPointConvertTest.settle();
        ct.findViewById(R.id.send_btn).performClick();
        // Runs the queued main-thread work so the password dialog exists before it is fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(password).getView()).setText(BonusPointConvertTest.PASSWORD);
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BonusPointConvertTest.settle();

        assertEquals(25.0, me.credit, 0.001);
        assertEquals(5.0, friend.credit, 0.001);
        // The phone's stored credit must follow the server's new balance: 30 minus 5 gives 25.
        assertEquals(25, SettingUtil.getUserCredit(ct), 0.001);
    }

    @Test
    public void aSearchAnsweredWithAnErrorStatusShowsTheNetworkError() throws Exception {
        BonusPointConvertTest.signedIn("giver2@example.com", 30, 0);
        Server.Account friend = Server.addAccount("taker2@example.com", "x", "82", "01099997777");
        // The map is shared with the server, so the endpoint removed from it stays missing until
        // it is put back.
        Map<String, Object> endpoints = HomeTest.endpoints();
        Object search = endpoints.remove("GCMIdCtnSearch"); // the search service answers 404
        try {
            GBClientMoreSendoutActivity sendout = Robolectric.buildActivity(GBClientMoreSendoutActivity.class).setup().get();
            sendout.findViewById(R.id.ct_btn).performClick();
            GBClientMoreCTActivity ct = Robolectric.buildActivity(GBClientMoreCTActivity.class,
                    shadowOf(sendout).getNextStartedActivity()).setup().get();
            ((EditText) ct.findViewById(R.id.ct_id)).setText(friend.id);
            ct.findViewById(R.id.ct_credit_btn).performClick();
            ListView amounts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            amounts.performItemClick(amounts.getAdapter().getView(2, null, amounts), 2, 2);
            BonusPointConvertTest.settle();

            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(error.isShowing());
            assertEquals(ct.getString(R.string.launcher_network_error), ((ShadowAlertDialog) shadowOf(error)).getTitle().toString());
            // A GONE progress image shows that the screen stopped waiting after the error.
            assertEquals(View.GONE, ct.findViewById(R.id.progress_img).getVisibility());
        } finally {
            // Putting the search back even when an assertion fails keeps other tests from seeing a
            // 404.
            endpoints.put("GCMIdCtnSearch", search);
        }
    }
}
