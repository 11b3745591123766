/*
 * Drives the barcode maker screen under Robolectric with native graphics, so the drawn bitmap
 * holds real pixels. One case picks spinner entry 3, types a code and taps make, then reads the
 * image back and counts its bars. The other taps make with no code and expects a toast and no
 * image.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J33: the barcode maker draws the barcode of a typed code in the chosen format. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeMakerTest {

    @Test
    public void typedCodeBecomesAnEan13Barcode() {
        BarcodeMakerActivity maker = Robolectric.buildActivity(BarcodeMakerActivity.class).setup().get();
        ((Spinner) maker.findViewById(R.id.spnSelBarcode)).setSelection(3);
        // Runs what the selection posted, so the spinner's listener has acted before the code is
        // typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) maker.findViewById(R.id.edtInputBarcode)).setText("4006381333931");

        maker.findViewById(R.id.btnMakeBarcode).performClick();
        // Lets the work the click posted finish before the image view is read.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap barcode = ((BitmapDrawable) ((ImageView) maker.findViewById(R.bool.barcode_image)).getDrawable()).getBitmap();
        assertNotNull(barcode);
        int bars = 0;
        // Scans the middle row from x = 1 so that x - 1 is always a valid column.
        for (int x = 1, y = barcode.getHeight() / 2; x < barcode.getWidth(); x++) {
            // A bar is counted where a pixel is exactly black and differs from its left neighbour,
            // so each run of black counts once.
            if (barcode.getPixel(x, y) != barcode.getPixel(x - 1, y) && barcode.getPixel(x, y) == Color.BLACK) {
                bars++;
            }
        }
        assertEquals(30, bars); // EAN-13: 3 guards of 2 + 3 bars, 12 digits of 2 bars each
        assertEquals("4006381333931", ((TextView) maker.findViewById(R.id.txtViewCode)).getText().toString());
        // Ties spinner index 3 to the EAN-13 format through its label rather than through the
        // index alone.
        assertTrue(((Spinner) maker.findViewById(R.id.spnSelBarcode)).getSelectedItem().toString().contains("13"));
    }

    @Test
    public void emptyCodeIsRefusedWithAToast() {
        BarcodeMakerActivity maker = Robolectric.buildActivity(BarcodeMakerActivity.class).setup().get();
        ((Spinner) maker.findViewById(R.id.spnSelBarcode)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();

        maker.findViewById(R.id.btnMakeBarcode).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(ShadowToast.getLatestToast());
        // A refused code leaves the image view without a drawable.
        assertNull(((ImageView) maker.findViewById(R.bool.barcode_image)).getDrawable());
    }
}
