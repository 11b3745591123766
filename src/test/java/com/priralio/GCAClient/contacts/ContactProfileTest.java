/*
 * Tests of ContactsProfileActivity against Server, each first storing the user id "me" in the
 * settings provider. The first opens a profile for a friend with an empty account id and confirms
 * the invite. It polls until Server records the invite text to that number, then checks that the
 * edit button forwards the seq and that a friend with an account opens GivemeRequestActivity. The
 * second confirms an invite that Server refuses while holding the Server class lock and recreates
 * the activity. It then waits on AsyncTask's serial executor and checks that no result dialog is
 * left showing.
 */
package com.priralio.GCAClient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import server.Server;

/** J19: a friend's profile invites a friend without an account, and opens the edit and give-me screens. */
@RunWith(RobolectricTestRunner.class)
public class ContactProfileTest {

    @Test
    public void theProfileInvitesEditsAndAsks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Server.start();
        // The sending account that the invite request is made for.
        Server.addAccount("me", "pw", "82", "01099990000");
        ContentValues user = new ContentValues();
        user.put("user_id", "me");
        // The settings row that holds the sender's id, which the recorded invite text carries as
        // "me".
        context.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, user);
        // withFriends also creates the contacts provider the profile reads from.
        ContactsListTest.withFriends(context);

        // An empty account_id marks a friend who is not a member, which is the case that offers an
        // invite.
        Intent view = new Intent("com.priralio.GCAClient.contacts.action.VIEW").putExtra("_id", "2").putExtra("seq", 12)
                .putExtra("name", "김철수").putExtra("number", "01022223333").putExtra("nation_number", "82")
                .putExtra("account_id", "");
        Activity profile = Robolectric.buildActivity(ContactsProfileActivity.class, view).setup().get();
        profile.findViewById(R.id.invite_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        List<String> texts = Server.texts("01022223333");
        // Polls up to 100 rounds of a 50 ms sleep plus 100 ms of looper time, since the invite is
        // sent off the main thread.
        for (int i = 0; i < 100 && texts.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            texts = Server.texts("01022223333");
        }
        // Exactly one text reached that number, shown in List.toString form.
        assertEquals("[invite from me]", texts.toString());

        profile.findViewById(R.id.edit_btn).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.priralio.GCAClient.contacts.action.EDIT", edit.getAction());
        // The -1 default makes a missing seq extra fail.
        assertEquals(12, edit.getIntExtra("seq", -1));

        // A friend with an account can be asked for credit.
        Activity bob = Robolectric.buildActivity(ContactsProfileActivity.class, new Intent(view).putExtra("name", "Bob")
                .putExtra("number", "01077778888").putExtra("account_id", "bob")).setup().get();
        // Here the account id is "bob", which is the case where the give-me button opens a request
        // screen.
        bob.findViewById(R.id.contacts_profile_want_btn).performClick();
        Intent want = shadowOf(bob).getNextStartedActivity();
        assertEquals(GivemeRequestActivity.class.getName(), want.getComponent().getClassName());
        assertEquals("bob", want.getStringExtra("account_id"));
    }

    @Test
    public void rotatingWhileAnInviteIsOutShowsNoResultOnTheClosedScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Server.start();
        Server.addAccount("me", "pw", "82", "01099990000");
        Server.addAccount("bob", "pw", "82", "01077778888"); // already a member: the invite is refused with a dialog
        ContentValues user = new ContentValues();
        user.put("user_id", "me");
        context.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, user);
        Intent view = new Intent("com.priralio.GCAClient.contacts.action.VIEW").putExtra("_id", "2").putExtra("seq", 12)
                .putExtra("name", "Bob").putExtra("number", "01077778888").putExtra("nation_number", "82")
                .putExtra("account_id", "");
        // The controller is kept so the activity can be recreated mid-request.
        ActivityController<ContactsProfileActivity> profile = Robolectric.buildActivity(ContactsProfileActivity.class, view).setup();
        profile.get().findViewById(R.id.invite_btn).performClick();
        synchronized (Server.class) { // the answer waits until the screen is rotated
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            profile.recreate();
        }
        // A task with no work. Because SERIAL_EXECUTOR runs tasks one at a time in order, it
        // finishes only after the invite task queued before it.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after); // runs once the invite's request is done
        // Fails with a timeout if the invite never finishes within 30 s.
        after.get(30, TimeUnit.SECONDS);
        // Runs the callbacks the finished task posted to the main thread, where any result dialog
        // would be shown.
        shadowOf(Looper.getMainLooper()).idle();

        // The refusal must not appear on the destroyed screen, so the latest dialog is not
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
