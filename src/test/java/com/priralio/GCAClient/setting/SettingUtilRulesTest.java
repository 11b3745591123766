package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules SettingUtil carries for its callers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingUtilRulesTest {

    @Test
    public void passwordNeedsLetterDigitSpecialAndNineToTwentyChars() {
        assertTrue(SettingUtil.isValidPassword("abcde123!"));
        assertFalse(SettingUtil.isValidPassword("abcdef1234"));
        assertFalse(SettingUtil.isValidPassword("abc12!"));
        assertFalse(SettingUtil.isValidPassword("abcdefghij1234567890!"));
    }

    @Test
    public void threeAscendingStepsMakeASequence() {
        assertTrue(SettingUtil.hasSequentialBytes("x1234"));
        assertFalse(SettingUtil.hasSequentialBytes("x123x"));
    }

    @Test
    public void localeIndexDefaultsToEnglishAndKeepsTheChoice() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(SettingUtil.LOCALE_ENGLISH, SettingUtil.getLocaleSet(context));
        SettingUtil.setLocaleSet(context, SettingUtil.LOCALE_JAPAN);
        assertEquals(SettingUtil.LOCALE_JAPAN, SettingUtil.getLocaleSet(context));
    }

    @Test
    public void formBodyEncodesValuesAndSendsNullAsEmpty() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", "a b&c");
        params.put("name", "\uAC00");
        params.put("version", null);
        assertEquals("id=a+b%26c&name=%EA%B0%80&version=", SettingUtil.buildQueryString(params));
    }

    @Test
    public void ctnEncryptionRoundTrips() {
        String key = "0123456789abcdef";
        String encrypted = SettingUtil.encryptAes("01012345678", key);
        assertNotEquals("01012345678", encrypted);
        assertEquals("01012345678", SettingUtil.decryptAes(encrypted, key));
    }
}
