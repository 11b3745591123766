package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Server;

/** J26: Settings, change password: the server and user_info then hold the new password's hash. */
@RunWith(RobolectricTestRunner.class)
public class SettingsChangePasswordTest {

    @Test
    public void changedPasswordReachesServerAndPhone() throws Exception {
        Server.Account me = BonusPointConvertTest.signedIn("changepw@example.com", 0, 0);
        GBClientMoreSettingActivity settings = Robolectric.buildActivity(GBClientMoreSettingActivity.class).setup().get();
        ListView items = settings.findViewById(R.id.lv_setting_main);
        items.performItemClick(null, 1, 1);
        Intent opened = shadowOf(settings).getNextStartedActivity();

        GBClientMoreSettingChangePasswordActivity screen =
                Robolectric.buildActivity(GBClientMoreSettingChangePasswordActivity.class, opened).setup().get();
        ((EditText) screen.findViewById(R.id.et_setting_current_password)).setText(BonusPointConvertTest.PASSWORD);
        ((EditText) screen.findViewById(R.id.et_setting_new_password)).setText("new-Word7?");
        ((EditText) screen.findViewById(R.id.et_setting_confirm_password)).setText("new-Word7?");
        screen.findViewById(R.id.set_btn).performClick();
        BonusPointConvertTest.settle();
        BonusPointConvertTest.settle();

        String hash = BonusPointConvertTest.sha512("new-Word7?");
        assertEquals(hash, me.password);
        assertEquals(hash, SettingUtil.getUserPassword(screen));
        assertEquals(3, shadowOf(screen).getResultCode());
    }
}
