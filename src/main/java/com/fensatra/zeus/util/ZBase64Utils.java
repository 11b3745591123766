package com.fensatra.zeus.util;

import android.util.Base64;

/**
 * Base64 text for values ZConfigService stores encoded.
 */
public class ZBase64Utils {

  public static String base64Encode(byte[] data) {
    return Base64.encodeToString(data, Base64.NO_WRAP);
  }

  public static byte[] base64Decode(String data) {
    return Base64.decode(data, Base64.DEFAULT);
  }
}
