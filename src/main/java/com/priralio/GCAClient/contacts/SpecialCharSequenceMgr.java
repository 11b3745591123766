/*
 * Recognises a few fixed dial-pad codes and acts on them instead of treating them as a number to
 * dial. The handleDialedText overloads strip separators from the typed text and pass it to
 * dispatchSpecialCode, which compares it with each code. One code sends a broadcast with a mode
 * extra, one sends a log-save broadcast, and two toggle a 3G calling setting and show a toast, but
 * only when the stored country code is "82". The boolean result tells the caller whether the text
 * was taken as a code.
 */
package com.priralio.GCAClient.contacts;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.SettingUtil;

public class SpecialCharSequenceMgr {
    private static final String TAG = "SpecialCharSequenceMgr";
    private static final boolean DBG = false;

    public static final String MMI_3G_CALL_ENABLE = "1234#";
    public static final String MMI_3G_CALL_DISALBE = "4321#";

    private static final String MMI_DMS_QUERY_MODE_KEY = "*14789*";
    private static final int DNS_QUERY_MODE = 1;
    private static final int DNS_QUERY_MODE_FROM_LOGIN = 2;

    private static final String MMI_MAAII_ERROR_REPORT_SEND_MODE_KEY = "*2030203#";

    private static final String MMI_DB_SETTINGS_MODE_KEY = "*1478922*";

    private static final String ACTION_ENGINER_MODE = "com.priralio.GCAClient.action.ENGINERMODE";
    private static final String MODE_TYPE = "enginermode_type";

    /** This class is never instantiated. */
    private SpecialCharSequenceMgr() {
    }

    static boolean handleDialedText(Context context, String input) {
        return handleDialedText(context, input, false, null);
    }

    static boolean handleDialedText(Context context, String input, EditText editTextHolder) {
        return handleDialedText(context, input, false, editTextHolder);
    }

    static boolean handleDialedText(Context context, String input , boolean query, EditText editTextHolder) {
    // Separators are removed before matching, so text typed as "1234-#" is compared as "1234#".
    final String finalInput = PhoneNumberUtils.stripSeparators(input);


    return  dispatchSpecialCode(context, finalInput);
    }

    /* package */static boolean dispatchSpecialCode(Context context, String input) {
        boolean bSpecialCode = false;
        int length = input.length();

        // Comparing lengths first is only a cheap pre-check; the outcome is the same as equals
        // alone.
        if(MMI_DMS_QUERY_MODE_KEY.length() == length && input.equals(MMI_DMS_QUERY_MODE_KEY)) {
            Intent dmsIntent = new Intent();
            dmsIntent.setAction(ACTION_ENGINER_MODE);
            // Receivers of this action tell the requested mode apart by the MODE_TYPE extra; here
            // it carries DNS_QUERY_MODE, which is 1.
            dmsIntent.putExtra(MODE_TYPE, DNS_QUERY_MODE);
            bSpecialCode = true;
            context.sendBroadcast(dmsIntent);
        } else if (MMI_MAAII_ERROR_REPORT_SEND_MODE_KEY.length() == length && input.equals(MMI_MAAII_ERROR_REPORT_SEND_MODE_KEY)) {
            bSpecialCode = true;
            Intent savelog = new Intent("com.priralio.GCAClient.log.LOG_SAVE");
            context.sendBroadcast(savelog);
        } else if ((MMI_3G_CALL_ENABLE.length() == length || MMI_3G_CALL_DISALBE.length() == length)
                && "82".equalsIgnoreCase(SettingUtil.getNcode(context))) {
            // 국가 번호가 82가 아닌경우 Toast을 노출 하지 않는다.
            log(false, "getCtn : "+SettingUtil.getNcode(context));
            // Both 3G codes are five characters, so any five-character input reaches this point
            // when the country code is "82". An input such as "5555#" matches neither branch and
            // leaves the result false. When the country code is not "82", neither code is
            // recognised and nothing is shown.
            if (input.equals(MMI_3G_CALL_ENABLE)) {
                bSpecialCode = true;
                SettingUtil.set3GCallEnable(context, true);
                Toast.makeText(context, R.string.specialchar_enable_3g_calling, Toast.LENGTH_SHORT).show();
            } else if (input.equals(MMI_3G_CALL_DISALBE)) {
                bSpecialCode = true;
                SettingUtil.set3GCallEnable(context, false);
                Toast.makeText(context, R.string.specialchar_disable_3g_calling, Toast.LENGTH_SHORT).show();
            }
        }

        // This is true only when one of the branches above acted; false means the input was left
        // untouched.
        return bSpecialCode;
    }

    /**
     * The error flag and this class's TAG are passed on to LogHelper unchanged.
     */
    static void log(boolean error, String msg) {
        LogHelper.logMessage(error, TAG, msg);
    }

}
