/*
 * Tests the login screen and holds the helpers the other login tests import statically. startApp
 * prepares the server, the Android id, permissions and the country provider. waitUntil drives the
 * main looper while background threads work, and next and dialogMessage read what a screen
 * produced. hash gives the SHA-512 form the server's accounts hold. The login test tries a wrong
 * password first, then logs in with auto-login cleared. The second test checks that a granted
 * audio permission is stored.
 */
package com.priralio.GCAClient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.setting.SettingUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J2: log in with id, domain and password on the login screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Granted by startApp. A test can deny one afterwards, as the audio test does before building
     * the screen.
     */
    static final String[] PERMISSIONS = { Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO };

    /** The server stand-in, the device's Android id, the app's permissions, and its providers as at process start. */
    static void startApp() throws Exception {
        server.Server.start();
        // A fixed Android id keeps device-derived values the same in every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07b58e6");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Acquiring and closing a client for the authority brings the country provider up before
        // any screen queries it.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(GBContactsCountryProvider.AUTHORITY).close();
    }

    /** Runs the main looper while the app's background threads work, until cond holds (or 30 s). */
    static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        // At most 300 rounds of 100 ms looper time plus a 20 ms real sleep, stopping once cond
        // holds. A timeout returns silently, so the caller's assertion reports the failure.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The next activity the screen starts, waiting for its background work. */
    static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Each check consumes one started activity. The array lets the lambda keep the one that
        // ends the wait.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String dialogMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no alert or it was dismissed, so an old alert cannot satisfy
        // a wait.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    static String hash(String password) {
        com.priralio.GCAClient.setting.Sha512Hasher h = new com.priralio.GCAClient.setting.Sha512Hasher();
        // Hashes with the app's Sha512Hasher, giving the value addAccount stores and the password
        // assertions compare against.
        h.GetSha512(password);
        return h.getResult();
    }

    @Test
    public void loginWithIdDomainAndPasswordOpensHome() throws Exception {
        startApp();
        server.Server.addAccount("kim@gmail.com", hash("secret12"), "82", "01012345678");
        GBClientLoginActivity login = Robolectric.buildActivity(GBClientLoginActivity.class).setup().get();
        // Drains activities started during setup, so next later returns the home intent.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }

        ((EditText) login.findViewById(R.id.login_account_edittext)).setText("kim");
        login.findViewById(R.id.domain_btn).performClick();
        // Item 1 of the domain list must give the domain of the account added above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(login.findViewById(R.id.login_btn).isEnabled()); // empty password
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("wrongpw1");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> dialogMessage() != null);
        assertEquals(login.getString(R.string.login_server_error_wrongidpwd), dialogMessage());
        assertEquals(1, server.Server.account("kim@gmail.com").failCnt); // the logout sent before the login counts none
        // Dismissed so dialogMessage returns null again and the next wait is not satisfied by this
        // alert.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("secret12");
        ((android.widget.CheckBox) login.findViewById(R.id.login_auto_checkBox)).performClick();
        login.findViewById(R.id.login_btn).performClick();
        Intent home = next(login);

        assertEquals(DialtactsActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, SettingUtil.getAutoLogin(login)); // the box, checked by default, was cleared
        assertEquals("kim@gmail.com", SettingUtil.getUserId(login));
        assertTrue(server.Server.account("kim@gmail.com").device.startsWith("Android")); // GCMDeviceInfo
    }

    @Test
    public void grantingTheAudioPermissionAtLoginIsStored() throws Exception {
        startApp();
        // Audio is denied so the login click has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        GBClientLoginActivity login = Robolectric.buildActivity(GBClientLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account_edittext)).setText("kim");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("secret12");
        login.findViewById(R.id.login_btn).performClick(); // asks for the audio permission

        // The request code comes from the recorded request, so the result is matched to it.
        int requestCode = shadowOf(login).getLastRequestedPermission().requestCode;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric shows no permission dialog, so the result is delivered by hand. The shadow
        // grant comes first so any permission check agrees with it.
        login.onRequestPermissionsResult(requestCode, new String[] { Manifest.permission.RECORD_AUDIO },
                new int[] { android.content.pm.PackageManager.PERMISSION_GRANTED });

        assertTrue(SettingUtil.getAudioPermission(login));
    }
}
