/*
 * Exercises the invite screen. Pressing the add button must start the contacts picker with the add
 * action and item index "0", and a picker result carrying parallel name and number lists fills the
 * invite editor. The first test gives one contact an empty country code and expects one entry and
 * a shown alert dialog. The second gives both contacts a code and expects two entries on one
 * editor line after the main looper has run.
 */
package com.priralio.GCAClient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.priralio.GCAClient.InviteAddEditor;
import com.priralio.GCAClient.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The invite screen: contacts picked in the contacts picker are listed for inviting. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendTest {

    @Test
    public void pickedContactsWithACountryCodeAreListed() {
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        invite.findViewById(R.id.contacts_add_button).performClick();
        Intent pick = shadowOf(invite).getNextStartedActivity();
        assertEquals("com.priralio.GCAClient.contacts.action.ADD", pick.getAction());
        assertEquals(ContactsSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is opened on its first tab, passed as the string "0", not as an int.
        assertEquals("0", pick.getStringExtra("nCurrentItem"));

        // Feeding the result back against the started intent runs the screen's result handler as
        // if the picker had returned.
        shadowOf(invite).receiveResult(pick, Activity.RESULT_OK, picked(""));

        // Only one of the two picked contacts becomes an editor item, since the second was given
        // an empty country code; a dialog is shown as well.
        assertEquals(1, ((InviteAddEditor) invite.findViewById(R.id.invite_editor)).getItemCount());
        assertTrue(invite.findViewById(R.id.send_btn).isEnabled());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pickedContactsShareALineOfTheEditor() {
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        invite.findViewById(R.id.contacts_add_button).performClick();
        shadowOf(invite).receiveResult(shadowOf(invite).getNextStartedActivity(), Activity.RESULT_OK, picked("82"));
        // Running the main looper lets work posted to the main thread finish before the editor's
        // counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        InviteAddEditor editor = invite.findViewById(R.id.invite_editor);
        assertEquals(2, editor.getItemCount());
        // Both entries share a single line of the editor.
        assertEquals(1, editor.getLinecount());
    }

    /** The picker's answer: Kim's Korean number and Lee's, with leesCode as its country code. */
    private static Intent picked(String leesCode) {
        // The two lists are read by position, so the i-th name pairs with the i-th number. An
        // empty leesCode gives the second number no country code.
        return new Intent()
                .putParcelableArrayListExtra("InviteName", new ArrayList<>(Arrays.asList(
                        new ContactsSelectActivity.SelectNameList("Kim"),
                        new ContactsSelectActivity.SelectNameList("Lee"))))
                .putParcelableArrayListExtra("InvitePhoneNum", new ArrayList<>(Arrays.asList(
                        new ContactsSelectActivity.SelectNumberList("01011112222", "82"),
                        new ContactsSelectActivity.SelectNumberList("01033334444", leesCode))));
    }
}
