package com.priralio.GCAClient;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.contacts.CountryDataManager;
import com.priralio.GCAClient.contacts.GBContactsProvider;
import com.priralio.GCAClient.login.GBClientLauncherActivity;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.telephony.RecentsManager;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DialtactsActivity extends ActivityGroup implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context mContext;

    private String mUserId;
    private ContactsDataManager mDataMgr;
    private CountryDataManager mCountryMgr;

    /**
     * Static, so the selected tab index is shared by all instances and survives recreation of the
     * activity within the same process.
     */
    private static int mCurrentIndex = 0;

    private LinearLayout mSpeedCallArea;
    private LinearLayout mSpeedEmptyArea;

    private TextView mSpeedcall_Name1;
    private TextView mSpeedcall_Name2;
    private TextView mSpeedcall_Name3;
    private TextView mSpeedcall_Name4;

    private LinearLayout mSpeedcalllayout1;
    private LinearLayout mSpeedcalllayout2;
    private LinearLayout mSpeedcalllayout3;
    private LinearLayout mSpeedcalllayout4;

    private String[] mSpeedCallNumber = null;
    private String[] mTempSpeedCallNumber = null;

    private String[] mSpeedCallCountryNumber = null;
    private String[] mSpeedCallCountryCode = null;
    private String[] mSpeedCallName = null;

    final String[] PWProjection;
    private String mLoginPW;

    private Handler mHandler ;
    private Handler PointHandler;

    private final Handler handler;

    private class ConvertResult {
        String code;
        String detailcode;
        String credit;
        String point;

        public ConvertResult(String code, String detailcode, String credit, String point) {
            this.code = code;
            this.detailcode = detailcode;
            this.credit = credit;
            this.point = point;
        }
    }
    
    private class GCMRegiResult {
        String code;

        public GCMRegiResult(String code) {
            this.code = code;
        }
    }
    
    private class EventPointResult {
        String code;
        String detailcode;

        public EventPointResult(String code, String detailcode) {
            this.code = code;
            this.detailcode = detailcode;
        }
    }

    /**
     * Runs on a worker thread because it does network I/O; the parsed result reaches the UI only
     * through PointHandler under the keys "CODE" and "DETAILCODE".
     */
    private void requestEventPoint() {
        new Thread () {
            @Override
            public void run() {
                try {
                    SettingUtil.prepareNetwork(DialtactsActivity.this);
                    HttpURLConnection conn = SettingUtil.openConnection("https://server.example/gc/app/GCMPointEvent.pcms");
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    HashMap<String, String> postMap = new HashMap<String, String>();
                    postMap.put("id", mUserId);
                    postMap.put("type", "1");

                    OutputStream os;
                    // Only the first write attempt is retried, and only for a handshake failure;
                    // any other exception, or a second handshake failure, goes to the outer catch
                    // and sends 4001 to mHandler.
                    try {
                        os = conn.getOutputStream();
                    }
                    catch (SSLHandshakeException e) {
                        // retry once on a fresh connection after the handshake failure
                        SettingUtil.handleSslError(DialtactsActivity.this);
                        conn = SettingUtil.openConnection("https://server.example/gc/app/GCMPointEvent.pcms");
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQuery(postMap));
                    writer.flush();
                    writer.close();
                    os.close();

                    conn.connect();
                    // A non-200 response sends no message at all, neither a result nor 4001.
                    if ( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                        EventPointResult result = parseEventPointResult(conn.getInputStream());
                        logMessage(false, "point_result : " + result);
                        Message msg = PointHandler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putString("CODE", result.code);
                        data.putString("DETAILCODE", result.detailcode);
                        msg.setData(data);
                        PointHandler.sendMessage(msg);
                    }
                    conn.disconnect();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(4001);
                }
            }
        }.start();
    }

    /**
     * Broadcasts the combined count, then resets both stored counters to 0 whether or not any
     * receiver handles the broadcast.
     */
    private void updateBadgeCount(int voiceCount, int missedCount) {
        int sum = voiceCount + missedCount;
        Intent badge_intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE", null);
        badge_intent.putExtra("badge_count", sum);
        logMessage(false,"badge_count : "+sum);
        badge_intent.putExtra("badge_count_package_name", getPackageName());
        badge_intent.putExtra("badge_count_class_name", GBClientLauncherActivity.class.getName());
        sendBroadcast(badge_intent);       
        SettingUtil.setUnreadCount(mContext, 0);
        SettingUtil.setMissedCount(mContext, 0);
    }

    /**
     * Same request flow as requestEventPoint, but results go to handler, and the detail key here
     * is "DETAIL_CODE", not "DETAILCODE"; the receiving code must use these exact keys.
     */
    private void requestPointConvert() {
        new Thread () {
            @Override
            public void run() {
                try {
                    SettingUtil.prepareNetwork(DialtactsActivity.this);
                    HttpURLConnection conn = SettingUtil.openConnection("https://server.example/gc/app/GCMPointConvert.pcms");
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    HashMap<String, String> postMap = new HashMap<String, String>();
                    postMap.put("id", mUserId);
                    postMap.put("point", "10.0");

                    OutputStream os;
                    try {
                        os = conn.getOutputStream();
                    }
                    catch (SSLHandshakeException e) {
                        // retry once on a fresh connection after the handshake failure
                        SettingUtil.handleSslError(DialtactsActivity.this);
                        conn = SettingUtil.openConnection("https://server.example/gc/app/GCMPointConvert.pcms");
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQuery(postMap));
                    writer.flush();
                    writer.close();
                    os.close();

                    conn.connect();
                    if ( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                        ConvertResult result = parseConvertResult(conn.getInputStream());
                        Message msg = handler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putString("CODE", result.code);
                        data.putString("DETAIL_CODE", result.detailcode);
                        data.putString("CREDIT", result.credit);
                        data.putString("POINT", result.point);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                    conn.disconnect();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(4001);
                }
            }
        }.start();
    }

    private void scrollToView(final ScrollView scrollView, View focusView, final int direction) {
        focusView.requestFocus();
        // Posting defers fullScroll until the current UI work, including the focus change, has
        // been processed.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(direction);
            }
        });
    }

    /**
     * Valid indices are 0 to 4; any other index gives an empty name.
     */
    private String getTabIndexName(int tabIndex) {

        String tabIndexName = "";

        switch (tabIndex) {
            case 0:
                tabIndexName = "TAB_INDEX_DIALER";
                break;

            case 1:
                tabIndexName = "TAB_INDEX_CONTACTS";
                break;

            case 2:
                tabIndexName = "TAB_INDEX_RECENT";
                break;

            case 3:
                tabIndexName = "TAB_INDEX_MORE";
                break;

            case 4:
                tabIndexName = "TAB_INDEX_GIFT";
                break;

            default:
                break;
        }

        return tabIndexName;
    }

    /**
     * Fire-and-forget: the response is only logged, and every failure is caught and printed, so
     * the caller never learns whether logout reached the server.
     */
    private void sendLogout() {
        logMessage(true, "logoutProcess() start !!!!");

        new Thread () {
            @Override
            public void run() {

                HttpURLConnection conn = null;
                OutputStream os = null;
                BufferedWriter writer = null;

                try {
                    SettingUtil.prepareNetwork(DialtactsActivity.this);
                    conn = SettingUtil.openConnection("https://server.example/gc/app/GCMLoginSignup.pcms");
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    String id = "";
                    HashMap<String, String> loginMap = new HashMap<String, String>();
                    // Maps the stored country setting 0 to 5 to the "lang" value; any other
                    // setting sends an empty "lang".
                    switch ( SettingUtil.getCountryCode(mContext) ) {
                        case 0:
                            id = "kr";
                            break;
                        case 1:
                            id = "un";
                            break;
                        case 2:
                            id = "jp";
                            break;
                        case 3:
                            id = "cn";
                            break;
                        case 4:
                            id = "vt";
                            break;
                        case 5:
                            id = "id";
                            break;
                        default:
                            break;
                    }

                    loginMap.put("id", mDataMgr.getAccountId());
                    logMessage(false, "Server_id : "+mDataMgr.getAccountId());
                    loginMap.put("password", mLoginPW);
                    logMessage(false, "Server_pw : ****");
                    loginMap.put("ctn", SettingUtil.getPhoneNumber(mContext));
                    logMessage(false, "getCtn_1 : "+SettingUtil.getPhoneNumber(mContext));
                    loginMap.put("type", "3");
                    loginMap.put("ncode", SettingUtil.getNetworkCode(mContext));
                    logMessage(false, "getCtn_11 : " + SettingUtil.getNetworkCode(mContext));
                    loginMap.put("lang", id);
                    // Sent as "1" while the device reports network roaming, otherwise "0".
                    loginMap.put("roaming", ((TelephonyManager) DialtactsActivity.this.getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming()?"1":"0");
                    loginMap.put("deviceOs", "Android "+Build.VERSION.RELEASE);
                    logMessage(false, "deviceOs : "+"Android "+Build.VERSION.RELEASE);

                    try {
                        os = conn.getOutputStream();
                    }
                    catch (SSLHandshakeException e) {
                        // retry once on a fresh connection after the handshake failure
                        SettingUtil.handleSslError(DialtactsActivity.this);
                        conn = SettingUtil.openConnection("https://server.example/gc/app/GCMLoginSignup.pcms");
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }
                    writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQuery(loginMap));
                    writer.flush();
                    writer.close();
                    os.close();

                    conn.connect();
                    if ( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                        Log.d("Logout", "Logout : HTTP OK");
                    }
                    else {
                        Log.d("Logout", "Logout : Not HTTP OK!!!");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Falls back to a result with code "failure" when no "code" element appears or parsing fails.
     * If several "code" elements appear, the last one wins; "detailcode" is only logged.
     */
    private GCMRegiResult parseGCMRegiResult(InputStream stream) {
        String code = "failure";
        GCMRegiResult result = new GCMRegiResult("failure");
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(stream));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                if (name != null && name.equals("code")) {
                    code = parser.nextText();
                    logMessage(true, "GCM Regi code :" + code);
                    continue;
                }
                if (name != null && name.equals("detailcode")) {
                    logMessage(true, "detail_code :" + parser.nextText());
                }
            }
            result = new GCMRegiResult(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The intent is not read; the tab stored in mCurrentIndex is selected again.
     */
    private void updateTabFromIntent(Intent intent) {
        setSelectTab(mCurrentIndex, false);
    }

    /**
     * Returns the password from the first user-info row, or an empty string when the query gives
     * no cursor or no rows.
     */
    private String getUserPassword() {
        String password = "";
        Cursor cursor = getContentResolver()
                .query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, PWProjection, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("user_password");
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                password = cursor.getString(columnIndex);
                logMessage(false, "UserPassword : ****");
            }
            cursor.close();
        }
        return password;
    }

    private void loadSpeedCallList() {

        String col[] = {"phone_number", "country_number", "country_code", "name"};
        String where = "recent_type ='" + RecentsManager.CallType.CALLTYPE_VOIP.ordinal()
                + "' AND login_account = '" + mUserId + "'";

        String orderBy = "date DESC ";

        int col_index;

        final Cursor cursor = getContentResolver()
                .query(GBContactsProvider.CONTENT_URI_RECENT_LOGS_VIEW, col, where, null, orderBy);

        if ( cursor != null ) {
            cursor.moveToFirst();
            col_index = 0;
            if ( cursor.getCount() > 0 ) {
                // Clears all four slots first so entries from an earlier load do not survive when
                // fewer than four distinct numbers are found now. All five arrays must already
                // hold at least four elements.
                for ( int index = 0; index < 4; index++ ) {
                    mSpeedCallNumber[index] = null;
                    mTempSpeedCallNumber[index] = null;
                    mSpeedCallCountryNumber[index] = null;
                    mSpeedCallCountryCode[index] = null;
                    mSpeedCallName[index] = null;
                }

                // Fills at most four slots from the newest VoIP calls of this account, skipping
                // repeated numbers, so slots stay contiguous from index 0. Example: rows A, B, A,
                // C, D, E give slots A, B, C, D, and E is never read.
                do {
                    boolean overlap = false;
                    String cloumeNumber = cursor.getString(0);

                    // skip numbers that are already in the list
                    for ( int index = 0; index < 4; index++ ) {
                        if (mTempSpeedCallNumber[index] != null && cloumeNumber != null && mTempSpeedCallNumber[index].equals(cloumeNumber)){
                            overlap = true;
                        }
                    }

                    if ( !overlap ) {
                        mSpeedCallNumber[col_index] = cursor.getString(0);
                        mTempSpeedCallNumber[col_index] = cursor.getString(0);
                        mSpeedCallCountryNumber[col_index] = cursor.getString(1);
                        mSpeedCallCountryCode[col_index] = cursor.getString(2);
                        mSpeedCallName[col_index] = cursor.getString(3);

                        if (mSpeedCallNumber[col_index] != null && mSpeedCallCountryNumber[col_index] != null) {
                            // Drops as many leading characters as the country number has, then
                            // formats the rest for that country. Example: number "821012345678"
                            // with country number "82" passes "1012345678" to getDisplayNumber,
                            // and any '-' in the result is removed.
                            String temp_Name_Substring = mSpeedCallNumber[col_index]
                                    .substring(mSpeedCallCountryNumber[col_index].startsWith("0")
                                    ? mSpeedCallCountryNumber[col_index].length() : mSpeedCallCountryNumber[col_index].length());
                            mSpeedCallNumber[col_index] = mCountryMgr.getDisplayNumber(mSpeedCallCountryNumber[col_index], temp_Name_Substring);
                            if (mSpeedCallNumber[col_index].contains("-")) {
                                mSpeedCallNumber[col_index] = mSpeedCallNumber[col_index].replace("-", "");
                            }
                        }

                        // A name equal to the raw number means the log row holds no real name, so
                        // the name is formatted the same way as the number. The comparison uses
                        // the raw copy because mSpeedCallNumber was already rewritten above.
                        if (mSpeedCallName[col_index] != null && mSpeedCallCountryNumber[col_index] != null
                                && mTempSpeedCallNumber[col_index].equals(mSpeedCallName[col_index])) {
                            String temp_Name_Substring = mSpeedCallName[col_index]
                                    .substring(mSpeedCallCountryNumber[col_index].startsWith("0")
                                    ? mSpeedCallCountryNumber[col_index].length() : mSpeedCallCountryNumber[col_index].length());
                            mSpeedCallName[col_index] = mCountryMgr.getDisplayNumber(mSpeedCallCountryNumber[col_index], temp_Name_Substring);
                            if (mSpeedCallName[col_index].contains("-")) {
                                mSpeedCallName[col_index] = mSpeedCallName[col_index].replace("-", "");
                            }
                        }

                        // Only advances on a new number, so a duplicate row does not consume a
                        // slot; the loop ends at four slots or at the last row.
                        col_index++;
                    }
                } while ( col_index < 4 && cursor.moveToNext() );
            }
            else {
                // No matching rows: every slot is cleared so the view shows the empty area.
                for ( int index = 0; index < 4; index++ ) {
                    mSpeedCallNumber[index] = null;
                    mTempSpeedCallNumber[index] = null;
                    mSpeedCallCountryNumber[index] = null;
                    mSpeedCallCountryCode[index] = null;
                    mSpeedCallName[index] = null;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private static void logMessage(String msg) {
        LogHelper.logMessage(false, "DialtactsActivity", msg);
    }

    private static void logMessage(boolean bConstantFile, String msg) {
        LogHelper.logMessage(bConstantFile, "DialtactsActivity", msg);
    }

    /**
     * Reloads the list from the database on every call, then shows either the speed-call area or
     * the empty area, never both.
     */
    private void updateSpeedCallView() {
        logMessage(false, "SpeedCallViewController");
        loadSpeedCallList(); //Connecting DB

        if (mSpeedCallNumber != null) {
            for (int i = 0; i < mSpeedCallNumber.length; i++) {
                logMessage(false, "SpeedCallNumber : " + mSpeedCallNumber[i]);
            }
        } else {
            logMessage(false, "SpeedCallNumber is null");
        }
        if (mSpeedCallNumber == null) {
            mSpeedCallArea.setVisibility(View.GONE);
            mSpeedEmptyArea.setVisibility(View.VISIBLE);
        } else if (mSpeedCallNumber[0] == null) {
            mSpeedCallArea.setVisibility(View.GONE);
            mSpeedEmptyArea.setVisibility(View.VISIBLE);
        } else {
            mSpeedCallArea.setVisibility(View.VISIBLE);
            mSpeedEmptyArea.setVisibility(View.GONE);

            if (mSpeedCallNumber[0] != null) {
                mSpeedcalllayout1.setVisibility(View.VISIBLE);
                // An empty name falls back to showing the number in that slot.
                if (!mSpeedCallName[0].toString().equals("")) {
                    mSpeedcall_Name1.setText(mSpeedCallName[0]);
                } else {
                    mSpeedcall_Name1.setText(mSpeedCallNumber[0]);
                }
            } else {
                mSpeedcalllayout1.setVisibility(View.GONE);
            }
            if (mSpeedCallNumber[1] != null) {
                mSpeedcalllayout2.setVisibility(View.VISIBLE);
                if (!mSpeedCallName[1].toString().equals("")) {
                    mSpeedcall_Name2.setText(mSpeedCallName[1]);
                } else {
                    mSpeedcall_Name2.setText(mSpeedCallNumber[1]);
                }
            } else {
                mSpeedcalllayout2.setVisibility(View.GONE);
            }
            if (mSpeedCallNumber[2] != null) {
                mSpeedcalllayout3.setVisibility(View.VISIBLE);
                if (!mSpeedCallName[2].toString().equals("")) {
                    mSpeedcall_Name3.setText(mSpeedCallName[2]);
                } else {
                    mSpeedcall_Name3.setText(mSpeedCallNumber[2]);
                }
            } else {
                mSpeedcalllayout3.setVisibility(View.GONE);
            }
            if (mSpeedCallNumber[3] != null) {
                mSpeedcalllayout4.setVisibility(View.VISIBLE);
                if (!mSpeedCallName[3].toString().equals("")) {
                    mSpeedcall_Name4.setText(mSpeedCallName[3]);
                } else {
                    mSpeedcall_Name4.setText(mSpeedCallNumber[3]);
                }
            } else {
                mSpeedcalllayout4.setVisibility(View.GONE);
            }
        }
    }

}
