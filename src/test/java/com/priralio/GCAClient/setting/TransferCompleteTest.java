/*
 * Covers the last bank transfer screen against the test server's endpoint map. The transfer helper
 * signs a user in and builds the intent the transfer step would send. One test makes the deposit
 * request answer 404 and expects the network error with the screen still open. One wraps the
 * deposit endpoint to record the sender name it receives. The last makes the bank list answer
 * after the read timeout and expects no dialog once the user has left. Each test puts its endpoint
 * back in a finally block.
 */
package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.priralio.GCAClient.HomeTest;
import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** The last step of a bank transfer recharge: the set button sends the deposit request. */
@RunWith(RobolectricTestRunner.class)
public class TransferCompleteTest {

    /** The screen as the transfer step opens it, for a signed-in user. */
    private static Intent transfer(String id) throws Exception {
        // Signs the account in with zeros, so the screen has a user.
        BonusPointConvertTest.signedIn(id, 0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GBClientTransferCompleteActivity.class);
        // Extras and values pair by index, 12 of each. For example, dpstName gets "Lee", which the
        // popup test later changes to "Kim".
        String[] extras = { "SelectCredit", "SelectBank", "TransferAmount", "AccountNum", "SenderName", "AccountHold",
                "AccountHoldBank", "TransferYn", "AgentCode", "dpstSeq", "dpstName", "dpstBank" };
        String[] values = { "10", "Bank A", "11000", "123-456", "Lee", "Operator", "Bank B", "Y", "", "1", "Lee", "Bank A" };
        for (int i = 0; i < extras.length; i++) {
            intent.putExtra(extras[i], values[i]);
        }
        return intent;
    }

    @Test
    public void aFailedRequestShowsTheNetworkErrorOnTheOpenScreen() throws Exception {
        Intent intent = transfer("transfer@example.com");
        Map<String, Object> endpoints = HomeTest.endpoints();
        Object answer = endpoints.remove("GCMAccountTransfer"); // the request answers 404
        try {
            GBClientTransferCompleteActivity screen = Robolectric.buildActivity(GBClientTransferCompleteActivity.class, intent)
                    .setup().get();
            // Settled before the tap, so requests made while the screen opened have finished
            // first.
            BonusPointConvertTest.settle();
            screen.findViewById(R.id.set_btn).performClick();
            BonusPointConvertTest.settle();

            // The failed request must leave the screen open behind the alert.
            assertFalse(screen.isFinishing());
            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.launcher_network_error),
                    ((ShadowAlertDialog) shadowOf(error)).getTitle().toString());
        } finally {
            endpoints.put("GCMAccountTransfer", answer);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theConfirmPopupSendsTheSenderNameAsEdited() throws Exception {
        Intent intent = transfer("transfer3@example.com");
        Map<String, Object> endpoints = HomeTest.endpoints();
        // The stored answer is a function from the posted form to the response body. It is kept so
        // the wrapper can call it and the finally block can restore it.
        Function<Map<String, String>, String> answer = (Function<Map<String, String>, String>) endpoints.get("GCMAccountTransfer");
        // The endpoint runs on the HTTP server's threads while the test reads the list, so a
        // thread-safe list is used.
        List<String> names = new CopyOnWriteArrayList<>();
        endpoints.put("GCMAccountTransfer", (Function<Map<String, String>, String>) form -> {
            names.add(form.get("dpstName"));
            return answer.apply(form);
        });
        try {
            GBClientTransferCompleteActivity screen = Robolectric.buildActivity(GBClientTransferCompleteActivity.class, intent)
                    .setup().get();
            BonusPointConvertTest.settle();
            // The request button opens the popup, whose sender-name field is edited before the
            // popup's own button sends.
            screen.findViewById(R.id.transfer_requset_btn).performClick();
            ((EditText) screen.findViewById(R.id.et_sender_name)).setText("Kim");
            screen.findViewById(R.id.popup_transfer_reqeust_btn).performClick();
            BonusPointConvertTest.settle();

            // Exactly one request, carrying the edited "Kim" instead of the "Lee" from the intent.
            assertEquals(Collections.singletonList("Kim"), names);
        } finally {
            endpoints.put("GCMAccountTransfer", answer);
        }
    }

    @Test
    public void aBankListTimingOutAfterBackShowsNoDialog() throws Exception {
        Intent intent = transfer("transfer2@example.com");
        Map<String, Object> endpoints = HomeTest.endpoints();
        // put hands back the original answer for the finally block. The replacement sleeps past
        // the timeout, then returns an empty body.
        Object answer = endpoints.put("GCMBankList", (Function<Map<String, String>, String>) form -> {
            try {
                Thread.sleep(16000); // longer than the screen's 15 s read timeout
            } catch (InterruptedException e) {
                // The interrupt flag is set again, so the interrupt is not lost.
                Thread.currentThread().interrupt();
            }
            return "";
        });
        try {
            ActivityController<GBClientTransferCompleteActivity> controller =
                    Robolectric.buildActivity(GBClientTransferCompleteActivity.class, intent).setup();
            controller.get().findViewById(R.id.back_btn).performClick();
            // The screen is destroyed, so the late answer arrives after it is gone.
            controller.pause().stop().destroy();
            // The test waits 16 seconds too, so the read timeout has passed before settling.
            Thread.sleep(16000);
            BonusPointConvertTest.settle();

            // No dialog of any kind may appear for the abandoned screen.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            endpoints.put("GCMBankList", answer);
        }
    }
}
