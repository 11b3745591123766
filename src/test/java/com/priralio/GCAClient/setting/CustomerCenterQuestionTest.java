/*
 * Sends a customer-centre question through three screens: information, the Q&A selector and the
 * message form. Each screen is built from the intent the previous one started. After the request
 * settles, the test expects the completion toast and both the form and the selector to be
 * finishing.
 */
package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J29: information, customer centre: a written question is accepted and the Q&A screens close. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCenterQuestionTest {

    @Test
    public void sentQuestionIsAcceptedAndClosesTheQuestionScreens() throws Exception {
        BonusPointConvertTest.signedIn("asks@example.com", 0, 0);
        GBClientMoreInformationActivity info = Robolectric.buildActivity(GBClientMoreInformationActivity.class).setup().get();
        info.findViewById(R.id.info_cs_btn).performClick();
        GBClientMoreInfoCustomerCenterSelectActivity select = Robolectric.buildActivity(
                GBClientMoreInfoCustomerCenterSelectActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // Picks the written-message option before send, so the selector opens the message form.
        select.findViewById(R.id.message_txt).performClick();
        select.findViewById(R.id.send_btn).performClick();

        GBClientMoreInfoCustomerCenterActivity center = Robolectric.buildActivity(
                GBClientMoreInfoCustomerCenterActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        ((EditText) center.findViewById(R.id.cs_message)).setText("How do I call abroad?");
        center.findViewById(R.id.send_btn).performClick();
        // About three seconds of sleeping and idling, which lets the request thread answer and the
        // toast appear.
        BonusPointConvertTest.settle();

        assertEquals(center.getString(R.string.cs_transfer_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(center.isFinishing());
        // The selector finishing too shows that a sent question closes the whole Q&A path.
        assertTrue(select.isFinishing());
    }
}
