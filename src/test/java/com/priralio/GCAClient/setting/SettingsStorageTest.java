package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J31: settings written through ClientSettings reach SettingsCache; a user_info reset signs the user out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest {

    @Test
    public void storedSettingsReachTheCacheAndResetWipesTheUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsCache cache = new SettingsCache(context);
        final boolean[] told = { false };
        cache.setOnSettingTableListener(() -> told[0] = true);

        ClientSettings settings = new ClientSettings(context);
        settings.setLoginPassword("sip-secret");
        settings.SetRingtoneTitle("Bell");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(told[0]);
        assertEquals("sip-secret", cache.getLoginPassword());
        assertEquals("Bell", cache.GetRingtoneTitle());

        BonusPointConvertTest.signedIn("reset@example.com", 1, 0);
        assertEquals("reset@example.com", SettingUtil.getUserId(context));
        context.getContentResolver().query(GBClientSettingDBProvider.USER_INFO_RESET_URI, null, null, null, null);
        assertFalse(SettingUtil.hasUserId(context));
        cache.recycle();
    }
}
