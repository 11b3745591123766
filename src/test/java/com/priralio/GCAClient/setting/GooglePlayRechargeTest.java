package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Recharge through Google Play: the billing stand-in answers unpaid, so nothing is credited. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayRechargeTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void unpaidGooglePlayPurchaseCreditsNothing() throws Exception {
        GBClientMoreRechargeActivity recharge = Robolectric.buildActivity(GBClientMoreRechargeActivity.class,
                new Intent("com.priralio.GCAClient.setting.action.MORE_RECHARGE")).setup().get();
        settle();
        Button payment = recharge.findViewById(R.id.choose_payment_btn);
        String google = recharge.getString(R.string.payment_google);
        for (int i = 0; i < 10 && !google.contentEquals(payment.getText()); i++) {
            payment.performClick();
            AlertDialog methods = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(methods).clickOnItem(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (shadowOf(recharge).getNextStartedActivity() != null) {
        }

        recharge.findViewById(R.id.set_btn).performClick();
        settle();

        assertNull(shadowOf(recharge).getNextStartedActivity());
        assertFalse(recharge.isFinishing());
        assertEquals(google, payment.getText().toString());
    }
}
