/*
 * Covers the send-out password screens against the test server. The first test marks the user as a
 * Facebook login without a send-out password and follows the second settings entry into the
 * certify screen. It asks for a pin, types the one the server issued for the account's number and
 * continues to the set screen. There it enters 2580 twice and checks the hash on the server and
 * the Y flag on the phone. The other two tests use the change screen: one keeps the server from
 * answering until after the back button, the other makes the change request answer 404.
 */
package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.priralio.GCAClient.HomeTest;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.login.FindPasswordTest;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/** J27: a Facebook user certifies the phone with the texted pin, then sets a send-out password. */
@RunWith(RobolectricTestRunner.class)
public class SendoutPasswordTest {

    @Test
    public void certifiedPinSetsTheSendoutPassword() throws Exception {
        Server.Account me = BonusPointConvertTest.signedIn("sendoutpw@example.com", 0, 0);
        SettingUtil.setIsFacebookLogin(RuntimeEnvironment.getApplication(), true);
        // With these two flags set, the intent started from the second list entry is used to build
        // the certify screen.
        SettingUtil.setIsSetSendOutPW(RuntimeEnvironment.getApplication(), "N");
        GBClientMoreSettingActivity settings = Robolectric.buildActivity(GBClientMoreSettingActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.lv_setting_main)).performItemClick(null, 1, 1);

        GBClientCertifySendoutPWActivity certify = Robolectric.buildActivity(GBClientCertifySendoutPWActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        certify.findViewById(R.id.send_code_btn).performClick();
        BonusPointConvertTest.settle();
        // Settled twice after the send tap, so work posted while the first pass ran also completes
        // before the pin is typed.
        BonusPointConvertTest.settle();
        ((EditText) certify.findViewById(R.id.et_code)).setText(Server.pinCode(me.ctn));
        certify.findViewById(R.id.continue_btn).performClick();
        BonusPointConvertTest.settle();
        Intent opened = shadowOf(certify).getNextStartedActivity();

        GBClientSetSendoutPWActivity set = Robolectric.buildActivity(GBClientSetSendoutPWActivity.class, opened).setup().get();
        int[] boxes = { R.id.et_sendout_password1, R.id.et_sendout_password2, R.id.et_sendout_password3,
                R.id.et_sendout_password4, R.id.et_sendout_confirm_pw1, R.id.et_sendout_confirm_pw2,
                R.id.et_sendout_confirm_pw3, R.id.et_sendout_confirm_pw4 };
        // Boxes 0 to 3 are the password and 4 to 7 its confirmation, so box i gets digit i % 4 of
        // "2580". Box 5, for example, gets "5".
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) set.findViewById(boxes[i])).setText("2580".substring(i % 4, i % 4 + 1));
        }
        set.findViewById(R.id.set_btn).performClick();
        BonusPointConvertTest.settle();

        // The server holds the SHA-512 of the four digits, not the digits.
        assertEquals(BonusPointConvertTest.sha512("2580"), me.sendoutPw);
        // The phone's flag moves from N to Y once the server accepts.
        assertEquals("Y", SettingUtil.getIsSetSendOutPW(set));
    }

    @Test
    public void aChangeTimingOutAfterBackShowsNoAlert() throws Exception {
        BonusPointConvertTest.signedIn("sendoutpw2@example.com", 0, 0);
        GBClientChangeSendOutPwActivity change = Robolectric.buildActivity(GBClientChangeSendOutPwActivity.class).setup().get();
        synchronized (Server.class) { // the server answers only after the screen's 15 s read timeout
            ((EditText) change.findViewById(R.id.et_dummy1)).setText("111122222222");
            change.findViewById(R.id.set_btn).performClick();
            // Back is pressed while the change request is still waiting on the server.
            change.findViewById(R.id.back_btn).performClick();
            // The lock is held while joining each request thread the screen started, for up to 30
            // seconds, which is longer than the 15 s timeout.
            for (Thread t : FindPasswordTest.requests(GBClientChangeSendOutPwActivity.class)) {
                t.join(30000);
            }
        }
        // Settled only after the lock is released and the threads are done, so the late answer's
        // follow-up runs now.
        BonusPointConvertTest.settle();

        assertTrue(change.isFinishing());
        // No dialog of any kind is expected after the screen has gone.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aChangeAnsweredWithAnErrorStatusShowsTheNetworkError() throws Exception {
        BonusPointConvertTest.signedIn("sendoutpw3@example.com", 0, 0);
        Map<String, Object> endpoints = HomeTest.endpoints();
        Object answer = endpoints.remove("GCMFbPwSet"); // the change answers 404
        try {
            GBClientChangeSendOutPwActivity change = Robolectric.buildActivity(GBClientChangeSendOutPwActivity.class).setup().get();
            ((EditText) change.findViewById(R.id.et_dummy1)).setText("111122222222");
            change.findViewById(R.id.set_btn).performClick();
            // Each request thread from the change screen is joined, for up to 30 seconds, before
            // settling.
            for (Thread t : FindPasswordTest.requests(GBClientChangeSendOutPwActivity.class)) {
                t.join(30000);
            }
            BonusPointConvertTest.settle();

            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            // The null check comes first, so a missing alert fails the assertion instead of
            // throwing.
            assertTrue(error != null && error.isShowing());
            assertEquals(change.getString(R.string.launcher_network_error), shadowOf(error).getTitle().toString());
        } finally {
            // The endpoint is put back even on failure, so other tests still find it.
            endpoints.put("GCMFbPwSet", answer);
        }
    }
}
