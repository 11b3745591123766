package com.priralio.GCAClient.login;

import static com.priralio.GCAClient.login.LoginTest.hash;
import static com.priralio.GCAClient.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J7: the SmartPit setting screen gets a SmartPit number (GCMSmtpRegist), shows both barcodes, then starts (GCMAgentCode). */
@RunWith(RobolectricTestRunner.class)
public class SmartPitTest {

    @Test
    public void issuedNumberShowsTwoBarcodesAndStartCloses() throws Exception {
        LoginTest.startApp();
        server.Server.addAccount("ito@yahoo.com", hash("Ito#pass55"), "81", "09011112222").agentCode = "AG7";
        ContentValues user = new ContentValues(); // a logged-in user, as login stores it
        user.put("user_id", "ito@yahoo.com");
        user.put("agent_code", "");
        RuntimeEnvironment.getApplication().getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, user);
        Activity smartPit = Robolectric.buildActivity(GBClientSmartPitSettingActivity.class).setup().get();

        smartPit.findViewById(R.id.smartpit_receive_btn).performClick();
        TextView number = smartPit.findViewById(R.id.smartpit_text), mgmt = smartPit.findViewById(R.id.smartpit_mg_text);
        waitUntil(() -> number.getText().toString().matches("\\d+") && mgmt.getText().toString().matches("\\d+"));

        String issued = server.Server.account("ito@yahoo.com").smtpNo;
        assertEquals(issued, number.getText().toString());
        assertEquals(issued, SettingUtil.getIsSetSmtpNumber(smartPit));
        assertEquals(SettingUtil.getIsSetSmtpMgNumber(smartPit), mgmt.getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) smartPit.findViewById(R.id.smartpit_mg_image)).getDrawable()).getBitmap());

        smartPit.findViewById(R.id.start_btn).performClick();
        waitUntil(smartPit::isFinishing);
        Cursor row = smartPit.getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, new String[] { "agent_code" }, null, null, null);
        row.moveToFirst();
        assertEquals("AG7", row.getString(0)); // the agent code GCMAgentCode answered, stored
    }
}
