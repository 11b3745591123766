/*
 * Tests the login screen's Facebook auth button, with the device's account supplied through the
 * facebook.account system property. With the property set, a click must open home, create the
 * account on the server, and store the session token, the Facebook flag and the login id in
 * SettingUtil. Without it, the session ends CLOSED_LOGIN_FAILED and the screen stays open with
 * nothing started. The @After hook clears the property because system properties live for the
 * whole JVM, not one test.
 */
package com.priralio.GCAClient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.facebook.SessionState;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.SettingUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J6: the login screen's Facebook button signs in as the device's Facebook account (facebook.account). */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @After
    public void noFacebookAccount() {
        // Left set, the property would make a later test's Facebook sign-in succeed.
        System.clearProperty("facebook.account");
    }

    @Test
    public void facebookButtonSignsUpTheAccountAndOpensHome() throws Exception {
        LoginTest.startApp();
        System.setProperty("facebook.account", "lee@example.com");
        GBClientLoginActivity login = Robolectric.buildActivity(GBClientLoginActivity.class).setup().get();
        // Drains the activities the screen started during setup, so the next lookup sees only what
        // the click starts.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }

        login.findViewById(R.id.authButton).performClick();

        assertEquals(DialtactsActivity.class.getName(), LoginTest.next(login).getComponent().getClassName());
        assertNotNull(server.Server.account("lee@example.com")); // signupWithFaceBook made it
        // SettingUtil must hold the same access token as the active Facebook session.
        assertEquals(Session.getActiveSession().getAccessToken(), SettingUtil.getToken(login));
        assertTrue(SettingUtil.getIsFacebookLogin(login));
        assertEquals("lee@example.com", SettingUtil.getFacebookLoginId(login));
    }

    @Test
    public void withoutAnAccountTheSignInIsCancelled() {
        GBClientLoginActivity login = Robolectric.buildActivity(GBClientLoginActivity.class).setup().get();
        // Runs work posted during setup before the started activities are drained.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(login).getNextStartedActivity() != null) {
        }

        login.findViewById(R.id.authButton).performClick();
        // Lets the session's failure callback run on the main looper before its state is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
