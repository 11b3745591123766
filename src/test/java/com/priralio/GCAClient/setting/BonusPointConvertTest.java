package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Server;

/** J25: ten bonus points become credit on the server and in user_info. */
@RunWith(RobolectricTestRunner.class)
public class BonusPointConvertTest {

    /** Runs the main looper while the screens' request threads talk to the server stand-in. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The users' password as typed; the phone and the server keep its SHA-512 hex. */
    static final String PASSWORD = "old-Pass9!";

    static String sha512(String text) {
        Sha512Hasher hasher = new Sha512Hasher();
        hasher.GetSha512(text);
        return hasher.getResult();
    }

    /** A signed-in user: the account on the server and the user_info row login stores on the phone. */
    static Server.Account signedIn(String id, double credit, double point) throws Exception {
        Server.start();
        Server.Account account = Server.addAccount(id, sha512(PASSWORD), "82", "010" + (10000000 + Math.abs(id.hashCode() % 90000000)));
        Server.credit(id, credit);
        account.point = point;
        Context context = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put("user_id", id);
        row.put("user_password", account.password);
        row.put("credit", account.credit);
        row.put("bonus_point", point);
        row.put("agent_code", account.agentCode);
        row.put("vir_number", account.virNumber);
        context.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, row);
        return account;
    }

    @Test
    public void tenPointsBecomeCredit() throws Exception {
        Server.Account me = signedIn("bp@example.com", 5, 12);
        GBClientMoreBonusPointActivity screen = Robolectric.buildActivity(GBClientMoreBonusPointActivity.class).setup().get();
        assertFalse(screen.findViewById(R.id.bp_help_title1).isShown()); // help shows only when opened

        screen.findViewById(R.id.bonus_point_change_btn).performClick();
        settle();

        assertEquals(15.0, me.credit, 0.001);
        assertEquals(2.0, me.point, 0.001);
        assertEquals("15.00", ((TextView) screen.findViewById(R.id.credit_val)).getText().toString());
        assertEquals(15, SettingUtil.getUserCredit(screen), 0.001);
    }
}
