// Billing stand-in (the app's Play billing helper package, com.priralio.GCAClient.billing.util):
// decodes the Base64 text the server sends encrypted values in.
package com.priralio.GCAClient.billing.util;

import android.util.Base64;

public class ByteUtil {
    public static byte[] decodeToBytes(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
