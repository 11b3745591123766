/*
 * Checks the rules SettingUtil exposes, under a plain Application. Valid passwords need a letter,
 * a digit and a special character within 9 to 20 characters. Three ascending steps count as a
 * sequence. An AES round trip with a 16-character key must restore the number.
 */
package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules SettingUtil carries for its callers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingUtilRulesTest {

    @Test
    public void passwordNeedsLetterDigitSpecialAndNineToTwentyChars() {
        // Nine characters with letters, digits and "!": the shortest length that passes.
        assertTrue(SettingUtil.isValidPassword("abcde123!"));
        // Letters and digits only, with no special character, so it fails.
        assertFalse(SettingUtil.isValidPassword("abcdef1234"));
        // Six characters is below the nine-character minimum.
        assertFalse(SettingUtil.isValidPassword("abc12!"));
        // 10 letters, 10 digits and "!" make 21 characters, one over the limit.
        assertFalse(SettingUtil.isValidPassword("abcdefghij1234567890!"));
    }

    @Test
    public void threeAscendingStepsMakeASequence() {
        // 1→2, 2→3 and 3→4 are three ascending steps.
        assertTrue(SettingUtil.hasSequentialBytes("x1234"));
        // 1→2 and 2→3 are only two steps before the x breaks the run.
        assertFalse(SettingUtil.hasSequentialBytes("x123x"));
    }

    @Test
    public void ctnEncryptionRoundTrips() {
        String key = "0123456789abcdef";
        // The key is 16 characters, and the ciphertext must differ from the plain number.
        String encrypted = SettingUtil.encryptAes("01012345678", key);
        assertNotEquals("01012345678", encrypted);
        assertEquals("01012345678", SettingUtil.decryptAes(encrypted, key));
    }
}
