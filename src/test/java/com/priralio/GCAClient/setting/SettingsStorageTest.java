/*
 * The first test hangs a listener on a SettingsCache, writes two values through ClientSettings and
 * idles the main looper. It then checks that the listener fired and that the cache reads both
 * values. It then signs a user in, queries the reset URI and expects the user id gone. The second
 * test strips two touch-lock columns from GCA.db and marks it as version 1. It then opens the
 * settings provider and expects the columns back with their values on the first row.
 */
package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J31: settings written through ClientSettings reach SettingsCache; a user_info reset signs the user out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest {

    @Test
    public void storedSettingsReachTheCacheAndResetWipesTheUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsCache cache = new SettingsCache(context);
        // An array, so the lambda can set the flag.
        final boolean[] told = { false };
        cache.setOnSettingTableListener(() -> told[0] = true);

        ClientSettings settings = new ClientSettings(context);
        settings.setLoginPassword("sip-secret");
        settings.SetRingtoneTitle("Bell");
        // Runs what the writes posted to the main looper, so the listener and the cache are
        // updated before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(told[0]);
        assertEquals("sip-secret", cache.getLoginPassword());
        assertEquals("Bell", cache.GetRingtoneTitle());

        BonusPointConvertTest.signedIn("reset@example.com", 1, 0);
        assertEquals("reset@example.com", SettingUtil.getUserId(context));
        // A plain query on this URI performs the reset. The returned cursor is not used.
        context.getContentResolver().query(GBClientSettingDBProvider.USER_INFO_RESET_URI, null, null, null, null);
        assertFalse(SettingUtil.hasUserId(context));
        // The cache is recycled only after every check has read from it.
        cache.recycle();
    }

    @Test
    public void olderDatabaseGainsTheTouchLockColumnsOnUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase("GCA.db", 0, null); // the app made it at start: as version 1 left it
        old.execSQL("ALTER TABLE setting DROP COLUMN touch_lock_disable_always");
        old.execSQL("ALTER TABLE setting DROP COLUMN touch_lock_disable_in_docking");
        // With the version set back to 1, the provider's newer version makes it run its upgrade on
        // open.
        old.setVersion(1);
        // The database is closed, so the provider opens it fresh.
        old.close();

        Cursor c = Robolectric.setupContentProvider(ClientSettingProvider.class).query(ClientSettingProvider.CONTENT_URI,
                new String[] {ClientSettingProvider.TableSetting.COLUMN_TOUCH_LOCK_DISABLE_ALWAYS,
                    ClientSettingProvider.TableSetting.COLUMN_TOUCH_LOCK_DISABLE_IN_DOCKING}, "seq=1", null, null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
        // The upgrade is expected to fill 0 for always and 1 for in-docking.
        assertEquals(1, c.getInt(1));
        c.close();
    }
}
