package com.priralio.GCAClient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.facebook.SessionState;
import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login screen's Facebook button: the sign-in service never signs in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Test
    public void facebookButtonStaysOnTheLoginScreenNotSignedIn() {
        GBClientLoginActivity login = Robolectric.buildActivity(GBClientLoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(login).getNextStartedActivity() != null) {
        }

        login.findViewById(R.id.authButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
