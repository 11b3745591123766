/*
 * Runs Settings flows end to end against the test server. The password test opens the second list
 * entry and fills current, new and confirmation fields on the change screen. It then expects the
 * SHA-512 of the new password both on the server account and through SettingUtil, plus a fixed
 * result code. The agent test picks the fourth entry, types a code into the dialog and confirms.
 * It checks that code on the server account and in the user_info row. The service info test lowers
 * the server's app version and expects that version shown with the update button disabled.
 */
package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/** J26: Settings: a changed password and a registered agent code reach the server and user_info. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {

    @Test
    public void changedPasswordReachesServerAndPhone() throws Exception {
        Server.Account me = BonusPointConvertTest.signedIn("changepw@example.com", 0, 0);
        GBClientMoreSettingActivity settings = Robolectric.buildActivity(GBClientMoreSettingActivity.class).setup().get();
        ListView items = settings.findViewById(R.id.lv_setting_main);
        // Position and id 1 pick the second entry, and the intent it starts is used to build the
        // change screen. No row view is passed.
        items.performItemClick(null, 1, 1);
        Intent opened = shadowOf(settings).getNextStartedActivity();

        GBClientMoreSettingChangePasswordActivity screen =
                Robolectric.buildActivity(GBClientMoreSettingChangePasswordActivity.class, opened).setup().get();
        ((EditText) screen.findViewById(R.id.et_setting_current_password)).setText(BonusPointConvertTest.PASSWORD);
        ((EditText) screen.findViewById(R.id.et_setting_new_password)).setText("new-Word7?");
        ((EditText) screen.findViewById(R.id.et_setting_confirm_password)).setText("new-Word7?");
        // One tap on the set button sends current, new and confirmation together.
        screen.findViewById(R.id.set_btn).performClick();
        BonusPointConvertTest.settle();
        // Settled a second time, so work posted while the first pass ran also completes before the
        // checks.
        BonusPointConvertTest.settle();

        // Both the server account and the phone are expected to hold this hash, not the plain
        // text.
        String hash = BonusPointConvertTest.sha512("new-Word7?");
        assertEquals(hash, me.password);
        assertEquals(hash, SettingUtil.getUserPassword(screen));
        // Checks the exact result code the screen hands back to its caller.
        assertEquals(3, shadowOf(screen).getResultCode());
    }

    @Test
    public void agentCodeIsRegisteredOnServerAndPhone() throws Exception {
        Server.Account me = BonusPointConvertTest.signedIn("agent@example.com", 3, 0);
        GBClientMoreSettingActivity settings = Robolectric.buildActivity(GBClientMoreSettingActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.lv_setting_main)).performItemClick(null, 3, 3);
        // The agent code dialog is the one the list click just showed, so the latest dialog is
        // taken.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.agent_id)).setText("AG77");
        // The positive button is the one that sends the typed code.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BonusPointConvertTest.settle();

        assertEquals("AG77", me.agentCode);
        // try-with-resources closes the cursor even if an assertion inside fails.
        try (Cursor row = settings.getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
                new String[] { "agent_code" }, null, null, null)) {
            // Only the first row's agent_code is read.
            row.moveToFirst();
            assertEquals("AG77", row.getString(0));
        }
    }

    @Test
    public void serviceInfoOffersNoUpdateWhenTheServersVersionIsOlder() throws Exception {
        // No account is signed in here, so the server is started directly.
        Server.start();
        // The installed version is newer than this one, so the screen should offer no update.
        Server.setAppVersion("0.9.11", false);
        try {
            GBClientMoreServiceInfoActivity info = Robolectric.buildActivity(GBClientMoreServiceInfoActivity.class).setup().get();
            BonusPointConvertTest.settle();
            assertEquals("0.9.11", ((TextView) info.findViewById(R.id.new_version_value)).getText().toString());
            assertFalse(info.findViewById(R.id.update_btn).isEnabled());
        } finally {
            // 1.0.0 is put back even on failure, so later tests do not see the older version.
            Server.setAppVersion("1.0.0", false);
        }
    }
}
