/*
 * Exercises the find-password screens against server.Server. The tests cover the full reset path
 * from the login link through address, number pick, SMS pin and new password; address forms the id
 * check must accept; error statuses made by removing an endpoint from HomeTest.endpoints(); and
 * answers that arrive after the user leaves. requests() finds a screen's background threads, so a
 * test can join them and then idle the main looper to run their answers at a chosen moment.
 * Removed endpoints are put back in finally because the map is shared by later tests.
 */
package com.priralio.GCAClient.login;

import static com.priralio.GCAClient.login.LoginTest.hash;
import static com.priralio.GCAClient.login.LoginTest.next;
import static com.priralio.GCAClient.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.priralio.GCAClient.HomeTest;
import com.priralio.GCAClient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J5: from the login screen's "forgot" link, a pin texted to the account's phone lets a new password be set. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    @Test
    public void pinOnTheAccountsPhoneResetsThePassword() throws Exception {
        LoginTest.startApp();
        server.Server.addAccount("choi@gmail.com", hash("Old#pass99"), "82", "01077778888");
        GBClientLoginActivity login = Robolectric.buildActivity(GBClientLoginActivity.class).setup().get();
        // Drains activities started during setup, so the forgot link's intent is the next one
        // found.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        login.findViewById(R.id.login_forget_link).performClick();

        // Built from the intent the login link started, so its extras reach the find screen.
        Activity find = Robolectric.buildActivity(GBClientFindPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) find.findViewById(R.id.et_email_address)).setText("choi@gmail.com");
        find.findViewById(R.id.continue_btn).performClick();

        // next waits for the account check to finish and start the number-select screen.
        Activity select = Robolectric.buildActivity(GBClientFindPasswordSelectActivity.class, next(find)).setup().get();
        waitUntil(() -> select.findViewById(R.id.continue_btn).isEnabled()); // the account's number, listed and picked
        ((RadioButton) select.findViewById(R.id.phone_radio)).setChecked(true);
        select.findViewById(R.id.continue_btn).performClick();

        Intent smsIntent = next(select);
        Activity sms = Robolectric.buildActivity(GBClientSMSCertificationActivity.class, smsIntent).setup().get();
        ((EditText) sms.findViewById(R.id.et_email_address)).setText(server.Server.pinCode("01077778888"));
        sms.findViewById(R.id.continue_btn).performClick();

        Activity change = Robolectric.buildActivity(GBClientChangePasswordActivity.class, next(sms)).setup().get();
        ((EditText) change.findViewById(R.id.et_setting_new_password)).setText("New#pass77");
        ((EditText) change.findViewById(R.id.et_setting_confirm_password)).setText("New#pass77");
        change.findViewById(R.id.set_btn).performClick();
        waitUntil(change::isFinishing); // done: every find-password screen closes

        // The server stores hashes, so the new password is compared in its hashed form.
        assertEquals(hash("New#pass77"), server.Server.account("choi@gmail.com").password);
        assertEquals(change.getString(R.string.request_password_change_pw_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownIdIsToldThereIsNoSuchId() throws Exception {
        LoginTest.startApp();
        Activity find = Robolectric.buildActivity(GBClientFindPasswordActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.et_email_address)).setText("nobody@gmail.com");
        find.findViewById(R.id.continue_btn).performClick();
        // The id check answers in the background; the wait ends once an alert is showing.
        waitUntil(() -> LoginTest.dialogMessage() != null);
        assertEquals(find.getString(R.string.request_password_re_id), LoginTest.dialogMessage());
    }

    @Test
    public void anAddressWithAOneLetterNameAndAHyphenatedDomainGoesOn() throws Exception {
        LoginTest.startApp();
        server.Server.addAccount("j@my-mail.co.kr", hash("Jay#pass12"), "82", "01044445555");
        Activity find = Robolectric.buildActivity(GBClientFindPasswordActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.et_email_address)).setText("j@my-mail.co.kr");
        find.findViewById(R.id.continue_btn).performClick();
        // A one-element array lets the lambda keep the started intent. The loop ends on either
        // outcome, so a wrong-id alert stops the wait at once instead of running the full 30 s.
        Intent[] select = new Intent[1];
        waitUntil(() -> (select[0] = shadowOf(find).getNextStartedActivity()) != null || LoginTest.dialogMessage() != null);

        assertNull(LoginTest.dialogMessage()); // no wrong-id alert
        // The address must reach the select screen unchanged in the USERID extra.
        assertEquals("j@my-mail.co.kr", select[0].getStringExtra("USERID"));
    }

    @Test
    public void aPasswordRequestForAnAddressWithMoreDomainLabelsIsSent() throws Exception {
        LoginTest.startApp();
        Activity request = Robolectric.buildActivity(GBClientRequestPasswordActivity.class).setup().get();
        ((EditText) request.findViewById(R.id.et_email_address)).setText("kim@mail.sub.gca.example");
        request.findViewById(R.id.send_btn).performClick();
        // Read right after the click, the latest dialog is the progress wheel. It is kept so the
        // wait can watch it close.
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertTrue(wheel != null && wheel.isShowing()); // sending
        waitUntil(() -> !wheel.isShowing()); // answered

        assertNull(LoginTest.dialogMessage()); // no wrong-id alert
    }

    /** The screen's request threads now running; their answers wait in the main looper's queue once they end. */
    public static List<Thread> requests(Class<?> screen) {
        // Keeps threads whose class name starts with the screen's name plus "$", that is, classes
        // nested in the screen. Threads of other classes are not matched. The list is a snapshot:
        // a request that has already ended is absent, and joining an empty list does nothing.
        List<Thread> threads = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(screen.getName() + "$")) {
                threads.add(t);
            }
        }
        return threads;
    }

    @Test
    public void backWhileTheRequestIsOutLeavesTheClosedScreenAlone() throws Exception {
        LoginTest.startApp();
        server.Server.addAccount("han@gmail.com", hash("Han#pass01"), "82", "01033334444");
        Activity find = Robolectric.buildActivity(GBClientFindPasswordActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.et_email_address)).setText("han@gmail.com");
        find.findViewById(R.id.continue_btn).performClick();
        // Back is pressed right after continue, before the request is expected to have answered.
        find.findViewById(R.id.back_btn).performClick();
        // Joining each thread (up to 30 s) lets its answer be posted before idle runs it on the
        // main looper.
        for (Thread request : requests(GBClientFindPasswordActivity.class)) {
            request.join(30000);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // A non-empty pwKey shows the server handled the request even though the screen had
        // closed.
        assertFalse(server.Server.account("han@gmail.com").pwKey.isEmpty()); // answered
        assertTrue(find.isFinishing());
        assertNull(ShadowDialog.getLatestDialog()); // no wheel or alert on the closed screen
    }

    @Test
    public void aSearchAnsweredWithAnErrorStatusShowsTheNetworkError() throws Exception {
        LoginTest.startApp();
        Map<String, Object> endpoints = HomeTest.endpoints();
        // remove returns the handler so finally can put it back. Leaving it out would make later
        // tests get 404 too.
        Object search = endpoints.remove("GCMPwCtnSearch"); // the search answers 404
        try {
            Activity find = Robolectric.buildActivity(GBClientFindPasswordActivity.class).setup().get();
            ((EditText) find.findViewById(R.id.et_email_address)).setText("nobody@gmail.com");
            find.findViewById(R.id.continue_btn).performClick();
            for (Thread request : requests(GBClientFindPasswordActivity.class)) {
                request.join(30000);
            }
            shadowOf(Looper.getMainLooper()).idle();

            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(error != null && error.isShowing());
            // The network error is expected in the alert's title, not its message.
            assertEquals(find.getString(R.string.launcher_network_error), shadowOf(error).getTitle().toString());
        } finally {
            endpoints.put("GCMPwCtnSearch", search);
        }
    }

    @Test
    public void backOnTheNumberScreenBeforeItsAnswerShowsNoAlert() throws Exception {
        LoginTest.startApp();
        Activity select;
        List<Thread> requests;
        synchronized (server.Server.class) { // the server answers once the user has left
            select = Robolectric.buildActivity(GBClientFindPasswordSelectActivity.class,
                    new Intent().putExtra("USERID", "nobody@gmail.com")).setup().get();
            select.findViewById(R.id.back_btn).performClick();
            // Collected inside the block, while the answer is held back, so the request thread is
            // still alive to be found.
            requests = requests(GBClientFindPasswordSelectActivity.class);
        }
        for (Thread request : requests) {
            request.join(30000);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one request thread must have been started by the screen.
        assertEquals(1, requests.size());
        assertTrue(select.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNumberListAnsweredWithAnErrorStatusShowsTheNetworkError() throws Exception {
        LoginTest.startApp();
        Map<String, Object> endpoints = HomeTest.endpoints();
        Object search = endpoints.remove("GCMPwCtnSearch"); // the number list answers 404
        try {
            // USERID is supplied directly, as the find screen would pass it.
            Activity select = Robolectric.buildActivity(GBClientFindPasswordSelectActivity.class,
                    new Intent().putExtra("USERID", "nobody@gmail.com")).setup().get();
            for (Thread request : requests(GBClientFindPasswordSelectActivity.class)) {
                request.join(30000);
            }
            shadowOf(Looper.getMainLooper()).idle();

            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(error != null && error.isShowing());
            assertEquals(select.getString(R.string.launcher_network_error), shadowOf(error).getTitle().toString());
        } finally {
            endpoints.put("GCMPwCtnSearch", search);
        }
    }

    @Test
    public void theNumberListChangesOnlyWithItsAdapterNotified() throws Exception {
        LoginTest.startApp();
        server.Server.addAccount("yoon@gmail.com", hash("Yoon#pass1"), "82", "01066667777");
        Activity select;
        List<Thread> requests;
        synchronized (server.Server.class) { // the server answers once the screen is up
            select = Robolectric.buildActivity(GBClientFindPasswordSelectActivity.class,
                    new Intent().putExtra("USERID", "yoon@gmail.com")).setup().get();
            requests = requests(GBClientFindPasswordSelectActivity.class);
        }
        // The list is looked up before the answer is applied.
        ListView list = (ListView) select.findViewById(R.id.phone_num_list);
        for (Thread request : requests) {
            request.join(30000);
        }
        assertEquals(1, requests.size());
        // After the join, the answer has arrived but not yet run on the main thread. The list's
        // count must still equal its adapter's, so the data has not changed without the adapter
        // being notified.
        assertEquals(list.getCount(), list.getAdapter().getCount()); // the answer, not yet on the main thread

        // Idling applies the answer: one number listed for the account, seen by both the list and
        // the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theInquiryScreensBackButtonClosesIt() throws Exception {
        // No startApp here, since closing the inquiry screen needs no server.
        Activity inquiry = Robolectric.buildActivity(GBClientFindPasswordInquirySelectActivity.class).setup().get();
        inquiry.findViewById(R.id.back_btn).performClick();
        assertTrue(inquiry.isFinishing());
    }
}
