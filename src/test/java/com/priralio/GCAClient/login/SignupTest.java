/*
 * Covers sign-up and the terms screen under Robolectric. The first test walks one new number
 * through the whole flow: terms, country, pin code and certification open the login screen, and
 * sign-up opens the home screen. Each screen is built from the intent the previous one started,
 * and results are fed back with receiveResult. The pin is read from the in-process server once the
 * request has reached it, and the new account is checked there at the end. The second test puts
 * two pages in the terms WebView history and checks that Back steps back a page instead of closing
 * the screen.
 */
package com.priralio.GCAClient.login;

import static com.priralio.GCAClient.login.LoginTest.next;
import static com.priralio.GCAClient.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** J3: certify a new phone number (terms, country, pin code), then sign up with an id and password. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @Test
    public void newNumberIsCertifiedThenSignsUpAndOpensHome() throws Exception {
        LoginTest.startApp();
        GBClientCtnActivity ctn = Robolectric.buildActivity(GBClientCtnActivity.class).setup().get();

        ctn.findViewById(R.id.signup_checkBox_txt).performClick(); // terms: tick the box there
        // The terms screen is started for a result. The agreement activity is built from that same
        // intent so that receiveResult below matches the request.
        IntentForResult terms = shadowOf(ctn).getNextStartedActivityForResult();
        Activity agreement = Robolectric.buildActivity(GBClientAgreementActivity.class, terms.intent).setup().get();
        agreement.findViewById(R.id.agreement_checkBox).performClick();
        shadowOf(ctn).receiveResult(terms.intent, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        ctn.findViewById(R.id.get_country_num_btn).performClick(); // the country list answers as a pick would
        IntentForResult country = shadowOf(ctn).getNextStartedActivityForResult();
        // The extras stand in for the country list's answer. "82" is the code asserted as the
        // stored Ncode after certification.
        shadowOf(ctn).receiveResult(country.intent, Activity.RESULT_OK, new Intent().putExtra("number", "82").putExtra("name", "Korea"));

        // Empties the queue of started intents so that next(ctn) after certification sees only the
        // screen opened by certifying.
        while (shadowOf(ctn).getNextStartedActivity() != null) {
        }
        ((EditText) ctn.findViewById(R.id.ctn_phone_number_edittext)).setText("01099998888");
        ctn.findViewById(R.id.get_certi_num_btn).performClick();
        // The pin exists on the server only after the certification request has arrived, so the
        // test waits for it before typing it.
        waitUntil(() -> server.Server.pinCode("01099998888") != null);
        ((EditText) ctn.findViewById(R.id.ctn_certi_num_edittext)).setText(server.Server.pinCode("01099998888"));
        ctn.findViewById(R.id.certi_btn).performClick();
        Intent loginIntent = next(ctn); // a new number (GCMUserExistInfo 0) goes on to the login screen
        assertEquals(GBClientLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The code stored here comes from the country extra given above.
        assertEquals("82", SettingUtil.getNcode(ctn));

        GBClientLoginActivity login = Robolectric.buildActivity(GBClientLoginActivity.class, loginIntent).setup().get();
        // Drops whatever the login screen started during setup, so the intent read after the
        // sign-up click belongs to that click.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        login.findViewById(R.id.signup_btn).performClick();
        Intent signupIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(GBClientSignupActivity.class.getName(), signupIntent.getComponent().getClassName());

        GBClientSignupActivity signup = Robolectric.buildActivity(GBClientSignupActivity.class, signupIntent).setup().get();
        ((EditText) signup.findViewById(R.id.signup_account_edittext)).setText("lee");
        signup.findViewById(R.id.domain_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((EditText) signup.findViewById(R.id.signup_password_edittext)).setText("Rain#7x2Pq");
        ((EditText) signup.findViewById(R.id.signup_confirm_password_edittext)).setText("Rain#7x2Pq");
        signup.findViewById(R.id.signup_btn).performClick();
        Intent home = next(signup);

        assertEquals(DialtactsActivity.class.getName(), home.getComponent().getClassName());
        assertNotNull(server.Server.account("lee@yahoo.com"));
        // The new account carries the number certified earlier, which shows that certification and
        // sign-up are linked on the server.
        assertEquals("01099998888", server.Server.account("lee@yahoo.com").ctn);
        assertEquals("lee@yahoo.com", SettingUtil.getUserId(signup));
    }

    @Test
    public void backOnALinkedTermsPageGoesBackThereAndTheTermsStayOpen() throws Exception {
        LoginTest.startApp();
        Activity agreement = Robolectric.buildActivity(GBClientAgreementActivity.class, new Intent()).setup().get();
        WebView terms = agreement.findViewById(R.id.agreementWebView);
        // Two history entries let the WebView go back, so Back has a page to return to.
        shadowOf(terms).pushEntryToHistory("https://www.agreement.example/wb/cmmn/terms.html");
        shadowOf(terms).pushEntryToHistory("https://www.agreement.example/wb/cmmn/privacy.html"); // a link followed in the terms

        // Both the down and the up events are sent, as a real key press would send them.
        agreement.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        agreement.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // Exactly one goBack call, and the activity still open, means Back went to the page
        // history and did not close the screen.
        assertEquals(1, shadowOf(terms).getGoBackInvocations());
        assertFalse(agreement.isFinishing());
    }
}
