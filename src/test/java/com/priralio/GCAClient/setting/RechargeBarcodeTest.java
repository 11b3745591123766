/*
 * Stores two SmartPit numbers through SettingUtil. It then opens the recharge screen with the
 * recharge action and the Smartpit_Recharge_Start extra. After idling the main looper, it checks
 * that the first SmartPit image holds a 300 by 80 bitmap and the first text shows the first stored
 * number.
 */
package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SmartPit recharge: the account's SmartPit number is drawn as an EAN-13 barcode. */
@RunWith(RobolectricTestRunner.class)
public class RechargeBarcodeTest {

    @Test
    public void smartPitRechargeDrawsTheBarcode() {
        SettingUtil.setIsSetSmtpNumber(RuntimeEnvironment.getApplication(), "490123456789");
        SettingUtil.setIsSetSmtpMgNumber(RuntimeEnvironment.getApplication(), "490987654321");
        GBClientMoreRechargeActivity recharge = Robolectric.buildActivity(GBClientMoreRechargeActivity.class,
                new Intent("com.priralio.GCAClient.setting.action.MORE_RECHARGE")
                        .putExtra("Smartpit_Recharge_Start", true)).setup().get();
        // Runs the work that setup posted to the main looper, so the image and text are filled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap barcode = ((BitmapDrawable) ((ImageView) recharge.findViewById(R.id.smartpit_image1)).getDrawable()).getBitmap();
        // Only the bitmap's size is checked, not its pixels.
        assertEquals(300, barcode.getWidth());
        assertEquals(80, barcode.getHeight());
        // The text carries the number stored with setIsSetSmtpNumber, not the one stored with
        // setIsSetSmtpMgNumber.
        assertEquals("490123456789", ((TextView) recharge.findViewById(R.id.smartpit_text1)).getText().toString());
    }
}
