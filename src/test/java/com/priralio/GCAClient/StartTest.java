/*
 * Drives the app from its first screen through a scripted run of screen steps and checks where
 * each run ends. Each test puts a semicolon-separated step list and a comma-separated account (id,
 * password, country, number) into system properties, runs Start, and inspects the activity on top
 * of Start's stack or the server's and the log's state afterwards. Steps like
 * login_account_edittext=caller pair a field with its text. The properties are global, so they are
 * cleared after every test.
 */
package com.priralio.GCAClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.TextView;
import com.priralio.GCAClient.login.GBClientCtnActivity;
import com.priralio.GCAClient.login.GBClientLoginActivity;
import com.priralio.GCAClient.ui.ClientInCallScreenVoIP;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** J1: the start, as the README runs it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @After
    public void clear() {
        // Start reads its input from these properties, so leaving them set would feed one test's
        // steps into the next test's run.
        System.clearProperty("start.steps");
        System.clearProperty("start.account");
    }

    /**
     * Sets both properties, runs Start to the end of its steps and returns the activity on top of
     * its stack, the screen the run stopped on.
     */
    static Activity lastScreen(String steps, String account) throws Exception {
        System.setProperty("start.steps", steps);
        System.setProperty("start.account", account);
        Start start = new Start();
        start.run();
        return start.stack.peek().controller.get();
    }

    @Test
    public void aCallFromTheDialerConnectsAndAgainAfterEnd() throws Exception {
        System.setProperty("start.steps", "Agree;Allow;login_account_edittext=caller;login_domain_edittext=gca.example;"
                + "login_password_edittext=pass1234;Login;Dialer;edit_text_country_code=44;7;7;0;0;9;0;0;1;2;3;Call;"
                + "Menu end call;Call;Call");
        System.setProperty("start.account", "caller@gca.example,pass1234,kr,01055550001");
        // The override credits the account with 10 on the server just before the Login step runs,
        // so the account already has credit when the calls are placed later in the steps.
        Start start = new Start() {
            @Override
            void act(Activity activity, String step) {
                if (step.equals("Login")) {
                    server.Server.credit("caller@gca.example", 10); // the test's own purchase
                }
                super.act(activity, step);
            }
        };
        start.run();
        assertEquals(ClientInCallScreenVoIP.class, start.stack.peek().controller.get().getClass());
        // Exactly two log lines ending with the ACTIVE state are expected, one for the call before
        // the end and one after it.
        assertEquals(2, ShadowLog.getLogs().stream() // both calls connected through the engine stand-in
                .filter(log -> log.msg.endsWith("SetVoIPCallState : ACTIVE : null")).count());
    }

    @Test
    public void logoutFromTheMoreTabsSettingsReachesTheLoginScreen() throws Exception {
        assertEquals(GBClientLoginActivity.class, lastScreen("Agree;Allow;login_account_edittext=leaver;login_domain_edittext=gca.example;"
                + "login_password_edittext=pass1234;Login;More;More title settings;Setting logout;Setting yes",
                "leaver@gca.example,pass1234,kr,01055550002").getClass());
        // A non-empty push id on the server shows the device's push registration was sent during
        // the run.
        assertFalse(server.Server.account("leaver@gca.example").pushId.isEmpty()); // GCM's registration reached the server
    }

    @Test
    public void aPhoneWithoutNumberGoesToNumberCheck() throws Exception {
        // With an empty account string the run gets no number, and after the first two steps it
        // lands on the number check screen.
        assertEquals(GBClientCtnActivity.class, lastScreen("Agree;Allow", "").getClass());
    }

    @Test
    public void aCountryPickedAtTheDialersFlagShowsItsCapital() throws Exception {
        // The dialer runs as a child inside an ActivityGroup, so the capital's text view is looked
        // up in the group's current child activity, not the group itself.
        TextView capital = ((ActivityGroup) lastScreen("Agree;Allow;login_account_edittext=picker;login_domain_edittext=gca.example;"
                + "login_password_edittext=pass1234;Login;Dialer;Image view national flag;search_et=Japan;Japan",
                "picker@gca.example,pass1234,kr,01055550003")).getLocalActivityManager().getCurrentActivity()
                .findViewById(R.id.text_view_national_capital);
        assertEquals("Japan / Tokyo", capital.getText().toString()); // the dialer's onResume after the result
    }
}
