/*
 * Tests the SmartPit screen that the home opens after login when the server account has smtpRegiYn
 * set to "Y". Each test changes fields on the server's account object directly and expects later
 * server answers to reflect them. The home is paused while SmartPit is built from the intent the
 * home started. Both tests press start, wait for SmartPit to finish, and read agent_code from
 * user_info. The first test also requests a number first, checks the displayed and stored numbers
 * and the barcode image, then resumes the home and waits for it to show the issued barcode.
 */
package com.priralio.GCAClient.login;

import static com.priralio.GCAClient.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.HomeTest;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J7: SmartPit, offered by the operator, opens from the home after login; its number is issued (GCMSmtpRegist), both
 * barcodes show, it starts (GCMAgentCode), and the home shows the barcodes. */
@RunWith(RobolectricTestRunner.class)
public class SmartPitTest {

    @Test
    public void offeredSmartPitOpensFromHomeAndTheIssuedBarcodesShowThere() throws Exception {
        server.Server.Account kim = HomeTest.account();
        kim.smtpRegiYn = "Y"; // the operator offers SmartPit; kim has no number yet
        ActivityController<DialtactsActivity> home = HomeTest.loginController();
        // The intent the home started for the SmartPit screen during login. The first test asserts
        // it is present before building from it.
        Intent opened = HomeTest.started(GBClientSmartPitSettingActivity.class.getName());
        assertNotNull(opened);
        // Pausing now lets home.resume() later make the home show the barcode stored meanwhile.
        home.pause();
        kim.agentCode = "AG7"; // given by the operator since login
        Activity smartPit = Robolectric.buildActivity(GBClientSmartPitSettingActivity.class, opened).setup().get();

        smartPit.findViewById(R.id.smartpit_receive_btn).performClick();
        TextView number = smartPit.findViewById(R.id.smartpit_text), mgmt = smartPit.findViewById(R.id.smartpit_mg_text);
        // Both numbers are filled in by the request thread. The digit-only patterns reject empty
        // or non-numeric text until the answer arrives.
        waitUntil(() -> number.getText().toString().matches("\\d+") && mgmt.getText().toString().matches("\\d+"));

        // The number is read from the server account after issuance, so the comparisons below need
        // no fixed value.
        String issued = kim.smtpNo;
        assertEquals(issued, number.getText().toString());
        assertEquals(issued, SettingUtil.getIsSetSmtpNumber(smartPit));
        assertEquals(SettingUtil.getIsSetSmtpMgNumber(smartPit), mgmt.getText().toString());
        // The cast fails with ClassCastException if the image holds anything other than a bitmap
        // drawable.
        assertNotNull(((BitmapDrawable) ((ImageView) smartPit.findViewById(R.id.smartpit_mg_image)).getDrawable()).getBitmap());

        smartPit.findViewById(R.id.start_btn).performClick();
        waitUntil(smartPit::isFinishing);
        Cursor row = smartPit.getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, new String[] { "agent_code" }, null, null, null);
        // Reads the first user_info row, the one login created for kim.
        row.moveToFirst();
        assertEquals("AG7", row.getString(0)); // the agent code GCMAgentCode answered, stored

        home.resume();
        TextView barcode = home.get().findViewById(R.id.barcode_text);
        // The home fills the barcode text asynchronously after resume, so the test waits for the
        // issued number before asserting.
        waitUntil(() -> issued.equals(barcode.getText().toString()));
        assertEquals(issued, barcode.getText().toString());
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.barcodeRelativeLayout).getVisibility());
    }

    /**
     * Pressing start with no number requested must still fetch and store the agent code set on the
     * server after login.
     */
    @Test
    public void startWithoutReceivingStoresTheAgentCode() throws Exception {
        server.Server.Account kim = HomeTest.account();
        kim.smtpRegiYn = "Y";
        ActivityController<DialtactsActivity> home = HomeTest.loginController();
        Intent opened = HomeTest.started(GBClientSmartPitSettingActivity.class.getName());
        home.pause();
        kim.agentCode = "AG8"; // given by the operator since login
        Activity smartPit = Robolectric.buildActivity(GBClientSmartPitSettingActivity.class, opened).setup().get();

        smartPit.findViewById(R.id.start_btn).performClick(); // no number asked for first
        waitUntil(smartPit::isFinishing);
        Cursor row = smartPit.getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, new String[] { "agent_code" }, null, null, null);
        row.moveToFirst();
        assertEquals("AG8", row.getString(0));
    }
}
