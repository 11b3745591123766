/*
 * Walks the find-id flow screen by screen. Each later activity is built from the intent the
 * previous one started, so real extras carry through. The select screen's radio chooses the route.
 * The phone route asks for a pin, waits for the server to record it, enters it, and expects the
 * login screen plus the found id as the second text. The customer-center route books a call and
 * waits for the screen to finish with a completion toast. pickCountry answers the country list's
 * result request directly.
 */
package com.priralio.GCAClient.login;

import static com.priralio.GCAClient.login.LoginTest.next;
import static com.priralio.GCAClient.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** J4: find an id by a pin texted to the phone (the id is texted then), or book a call from the customer center. */
@RunWith(RobolectricTestRunner.class)
public class FindIdTest {

    static void pickCountry(Activity screen, int button) {
        screen.findViewById(button).performClick(); // the country list answers as a pick would
        // The click must have started an activity for result. Its intent goes back to
        // receiveResult so the result is matched to that request.
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The result carries number "82" and name "Korea", the extras the screen reads from a
        // country pick.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("number", "82").putExtra("name", "Korea"));
        // Drains other started activities so the caller's later lookups are not stale.
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
    }

    @Test
    public void phonePinLeadsToLoginAndCustomerCenterBooksACall() throws Exception {
        LoginTest.startApp();
        // The account's country code and phone must match what the phone screen sends, since the
        // server keys the pin by that number.
        server.Server.addAccount("park@naver.com", LoginTest.hash("Park#2024x"), "82", "01055556666");
        Activity select = Robolectric.buildActivity(GBClientFindIdSelectActivity.class).setup().get();

        ((RadioButton) select.findViewById(R.id.phone_radio)).setChecked(true);
        select.findViewById(R.id.continue_btn).performClick();
        // Built from the intent the select screen started, so any extras it put there reach the
        // phone screen.
        Activity byPhone = Robolectric.buildActivity(GBClientFindIdCtnActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        pickCountry(byPhone, R.id.get_country_num_btn);
        ((EditText) byPhone.findViewById(R.id.ctn_phone_number_edittext)).setText("01055556666");
        byPhone.findViewById(R.id.get_certi_num_btn).performClick();
        // The pin request runs in the background, so the looper is driven until the server holds a
        // pin for the number.
        waitUntil(() -> server.Server.pinCode("01055556666") != null);
        ((EditText) byPhone.findViewById(R.id.ctn_certi_num_edittext)).setText(server.Server.pinCode("01055556666"));
        byPhone.findViewById(R.id.certi_btn).performClick();
        assertEquals(GBClientLoginActivity.class.getName(), next(byPhone).getComponent().getClassName());
        assertEquals("park@naver.com", server.Server.texts("01055556666").get(1)); // the found id, texted after the pin

        ((RadioButton) select.findViewById(R.id.customer_radio)).setChecked(true);
        select.findViewById(R.id.continue_btn).performClick();
        Activity counsel = Robolectric.buildActivity(GBClientFindPasswordCallReservationActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        pickCountry(counsel, R.id.national_flag_container);
        ((EditText) counsel.findViewById(R.id.et_number)).setText("01055556666");
        counsel.findViewById(R.id.reservation_btn).performClick();
        // The booking answers asynchronously; the toast is checked only once the screen has
        // finished.
        waitUntil(counsel::isFinishing);
        assertEquals(counsel.getString(R.string.request_password_reservations_complete), ShadowToast.getTextOfLatestToast());
    }
}
