/*
 * Drives a logout end to end. It puts an account on the in-process server and a matching user_info
 * row in the settings provider, so the More screen starts with a logged-in user. It then clicks
 * through More, Settings and the logout confirmation. Settings is built from the intent More
 * started for a result, and its result code is handed back to More by hand because the two
 * activities are built separately. It asserts that More next opens the login screen and that the
 * stored logout flag is set.
 */
package com.priralio.GCAClient.login;

import static com.priralio.GCAClient.login.LoginTest.hash;
import static com.priralio.GCAClient.login.LoginTest.next;
import static com.priralio.GCAClient.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.GBClientMoreMainActivity;
import com.priralio.GCAClient.setting.GBClientMoreSettingActivity;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** J6: log out from More > Settings: GCMLoginSignup type 3, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void settingsLogoutReturnsToTheLoginScreen() throws Exception {
        LoginTest.startApp();
        // The id and hashed password match the user_info row inserted below, so the phone and the
        // server agree on who is logged in.
        server.Server.addAccount("han@gmail.com", hash("Han#pass88"), "82", "01022223333");
        ContentValues user = new ContentValues(); // a logged-in user, as login stores it
        user.put("user_id", "han@gmail.com");
        user.put("user_password", hash("Han#pass88"));
        user.put("agent_code", "");
        RuntimeEnvironment.getApplication().getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, user);
        // Built only after the row is inserted, so the screen's setup already sees the logged-in
        // user.
        Activity more = Robolectric.buildActivity(GBClientMoreMainActivity.class).setup().get();

        GridView tiles = more.findViewById(R.id.more_main_grid_view);
        // getView builds a fresh tile for position 3 outside the grid, and the click goes to its
        // image view. If the tile order changes, this index must change with it.
        tiles.getAdapter().getView(3, null, tiles).findViewById(R.id.more_main_image_view).performClick(); // Settings
        // Null here means Settings was not started for a result, and the next line would then
        // throw.
        IntentForResult settingsIntent = shadowOf(more).getNextStartedActivityForResult();
        Activity settings = Robolectric.buildActivity(GBClientMoreSettingActivity.class, new Intent(settingsIntent.intent)).setup().get();
        ListView items = settings.findViewById(R.id.lv_setting_main);
        // Position and id are both 4. The row view comes straight from the adapter, as the list
        // would draw it.
        items.performItemClick(items.getAdapter().getView(4, null, items), 4, 4); // Log out
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(settings::isFinishing);
        // The result intent is null because only the result code matters to More here.
        shadowOf(more).receiveResult(settingsIntent.intent, shadowOf(settings).getResultCode(), null);
        // Each call removes one queued start, so this loop empties the queue and next(more) below
        // sees only what More opens after the result.
        while (shadowOf(more).getNextStartedActivity() != null) {
        }

        assertEquals(GBClientLoginActivity.class.getName(), next(more).getComponent().getClassName());
        assertTrue(SettingUtil.getIsLogOut(more));
    }
}
