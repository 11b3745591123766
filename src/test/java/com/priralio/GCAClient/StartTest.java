package com.priralio.GCAClient;

import static org.junit.Assert.assertEquals;

import com.priralio.GCAClient.login.GBClientCtnActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J1: the start, as the README runs it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @After
    public void clear() {
        System.clearProperty("start.steps");
        System.clearProperty("start.account");
    }

    static Class<?> lastScreen(String steps, String account) throws Exception {
        System.setProperty("start.steps", steps);
        System.setProperty("start.account", account);
        Start start = new Start();
        start.run();
        return start.stack.peek().controller.get().getClass();
    }

    @Test
    public void anAccountLogsInToTheHomeScreen() throws Exception {
        assertEquals(DialtactsActivity.class, lastScreen("Agree;Allow;login_account_edittext=starter;"
                + "login_domain_edittext=gca.example;login_password_edittext=pass1234;Login",
                "starter@gca.example,pass1234,kr,01055550000"));
    }

    @Test
    public void aPhoneWithoutNumberGoesToNumberCheck() throws Exception {
        assertEquals(GBClientCtnActivity.class, lastScreen("Agree;Allow", ""));
    }
}
