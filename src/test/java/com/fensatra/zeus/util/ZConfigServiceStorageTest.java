/*
 * Checks how ZConfigService keeps values in SharedPreferences: single values stored
 * Base64-encoded, multi-valued keys built with addProperty, and propertyCommit writing them out.
 */
package com.fensatra.zeus.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZConfigServiceStorageTest {

    /** The service binds its preferences once per process; bind it to this test's application. */
    static ZConfigService freshService(Context context) throws Exception {
        // Clears the static binding by reflection so getSingleton rebinds to this context.
        Field preference = ZConfigService.class.getDeclaredField("mPreference");
        preference.setAccessible(true);
        preference.set(null, null);
        ZConfigService config = ZConfigService.getSingleton(context);
        // deleteAll removes keys left by any earlier use of the same preferences.
        config.deleteAll();
        return config;
    }

    @Test
    public void valuesAreStoredBase64AndCommittedToThePreferences() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZConfigService config = freshService(context);

        config.setPropertyWithBase64("id", "user01");
        config.addProperty("AutoConfig/VOIP/Port", "5060");
        config.addProperty("AutoConfig/VOIP/Port", "5062");
        // Commit comes before the preferences are read directly below.
        config.propertyCommit();

        SharedPreferences prefs = context.getSharedPreferences("Nable CCP", Context.MODE_PRIVATE);
        // The raw preference holds the encoded text, not the plain value.
        assertEquals("dXNlcjAx", prefs.getString("id", null));
        assertEquals("user01", config.getPropertyWithBase64("id", null));
        // Values come back in insertion order after a leading empty entry.
        assertArrayEquals(new String[] {"", "5060", "5062"}, config.getProperties("AutoConfig/VOIP/Port"));

        config.setPropertyWithBase64("id", "");
        // Storing an empty string makes the read return null instead of the empty string.
        assertNull(config.getPropertyWithBase64("id", null));
    }
}
