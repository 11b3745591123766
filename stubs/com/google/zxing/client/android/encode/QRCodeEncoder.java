// Stand-in for ZXing's Android client (com.google.zxing.client.android.encode.QRCodeEncoder), not
// served by Maven: encodes through com.google.zxing:core and posts the result to the caller's
// Handler, what = R.bool.config_allow_export_to_sdcard with the Bitmap in obj, or
// what = R.bool.auto_retry_enabled (obj null) when the contents can't be encoded in that format;
// these are the codes the app's handlers (BarcodeMakerActivity) switch on.
package com.google.zxing.client.android.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.priralio.GCAClient.R;

public final class QRCodeEncoder {

    public QRCodeEncoder(Context context) {
    }

    /** A missing format is refused at once with IllegalArgumentException. */
    public void requestBarcode(Handler handler, int width, int height, BarcodeFormat format,
            String contents) {
        if (format == null) {
            throw new IllegalArgumentException("No barcode format");
        }
        Message message;
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            message = Message.obtain(handler, R.bool.config_allow_export_to_sdcard, bitmap);
        } catch (WriterException | IllegalArgumentException e) {
            message = Message.obtain(handler, R.bool.auto_retry_enabled);
        }
        message.sendToTarget();
    }
}
