package com.priralio.GCAClient.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.priralio.GCAClient.contacts.GBContactsProvider;
import com.priralio.GCAClient.telephony.ClientConnectionBase;

/**
 * What is known about the other party of a call. Every connection carries one as its user data
 * from the moment it is placed or starts ringing, and the call log and the missed-call
 * notification read it after the call has ended.
 */
public class CallerInfo {
    public String name;
    public String phoneNumber;
    public String phoneLabel;
    public int numberPresentation = ClientConnectionBase.PRESENTATION_ALLOWED;
    public Uri contactRingtoneUri;
    public boolean shouldSendToVoicemail;
    public boolean contactClientExists;
    /** Country digits, country code and account of the callee; empty for an incoming call. */
    public String mCountryNumber = "";
    public String mCountryCode = "";
    public String mCalleeAccount = "";

    /**
     * Fills name and account from the friend whose number, with or without its nation number,
     * matches. The number is kept as it is when no friend matches.
     */
    static CallerInfo getCallerInfo(Context context, String number) {
        CallerInfo ci = new CallerInfo();
        ci.phoneNumber = number;
        if (number == null) {
            return ci;
        }
        Cursor c = context.getContentResolver().query(GBContactsProvider.CONTENT_URI_FRIENDS,
                new String[] { "name", "account_id" },
                "number = ? OR nation_number || number = ? OR nation_number || SUBSTR(number, 2) = ?",
                new String[] { number, number, number }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                ci.name = c.getString(0);
                ci.mCalleeAccount = c.getString(1);
                ci.contactClientExists = true;
            }
            c.close();
        }
        return ci;
    }
}
