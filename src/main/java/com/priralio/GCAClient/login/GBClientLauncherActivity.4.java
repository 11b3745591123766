package com.priralio.GCAClient.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.SettingUtil;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Activity behind the launcher's server checks. Network calls run on their own threads and report
 * back through Handler messages, and the XML replies are parsed into the small result holders
 * below.
 */
public class GBClientLauncherActivity extends Activity {
    private static final String url_CheckUserExists = "https://server.example/gc/app/GCMUserExistInfo.pcms";
    private Context mContext = null;
    private Handler mHandler = null;

    private String mLoginID = null;
    private String mLoginPW = null;

    /**
     * Receives the reply from checkUserExist. The message data Bundle carries the "CODE" and
     * "DETAIL_CODE" keys.
     */
    private final Handler IsRegularMember_handler;

    /**
     * Holds the parsed reply fields. The parsers fill it with defaults such as "failure" when a
     * tag is absent or parsing fails.
     */
    private class IsRegularMemberResult {
        String code;
        String detailcode;

        public IsRegularMemberResult(String code, String detailcode) {
            this.code = code;
            this.detailcode = detailcode;
        }
    }
    private class DelayChgPwdResult {
        String code;
        String detailcode;

        public DelayChgPwdResult(String code, String detailcode) {
            this.code = code;
            this.detailcode = detailcode;
        }
    }
    private class VerRequestResult {
        String code;
        String version;
        String update;

        public VerRequestResult(String code, String version, String update) {
            this.code = code;
            this.version = version;
            this.update = update;
        }
    }

    // Swaps the two halves of the string, then applies ROT13 to letters and ROT5 to digits.
    private String descrambleString(String str) {
        // Example: "ab12" has half 2, is swapped to "12ab", and comes out as "67no".
        int length = str.length();
        // Integer division rounds down, so for odd lengths the back half is one character longer.
        // For example, "abc" swaps to "bca" and yields "opn".
        int half = length / 2;
        String front = str.substring(0, half);
        String swapped = str.substring(half, length) + front;
        String result = "";
        char[] chars = swapped.toCharArray();
        for (int index = 0; index < length; index++) {
            char c = chars[index];
            if (c >= 'A' && c <= 'Z') {
                if (c >= 'N') {
                    c -= 13;
                } else {
                    c += 13;
                }
            } else if (c >= 'a' && c <= 'z') {
                if (c >= 'n') {
                    c -= 13;
                } else {
                    c += 13;
                }
            } else if (c >= '0' && c <= '9') {
                if (c >= '5') {
                    c -= 5;
                } else {
                    c += 5;
                }
            }
            // Characters other than ASCII letters and digits pass through unchanged.
            result = result + String.valueOf(c);
        }
        return result;
    }

    /**
     * Returns ("failure", "1") if the stream cannot be parsed. Values read before an exception are
     * dropped, because the result is only replaced after the loop. If a tag repeats, the last one
     * wins.
     */
    private DelayChgPwdResult parseDelayChgPwdResult(InputStream is) {
        DelayChgPwdResult result = new DelayChgPwdResult("failure", "1");

        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            String code = "failure";
            String detailcode = "1";

            parser.setInput(new InputStreamReader(is));
            // nextText() leaves the parser on the matching end tag, so the next() that follows
            // steps past it. That end tag is never seen again with its name.
            int eventType = parser.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                // getName() is null for text and document events, hence the null checks.
                if (name != null && name.equals("code")) {
                    code = parser.nextText();
                    log(true, "parsingDataDelayChgPwd code :" + code);
                } else if (name != null && name.equals("detailcode")) {
                    detailcode = parser.nextText();
                    log(true, "parsingDataDelayChgPwd detailcode :" + detailcode);
                }
                eventType = parser.next();
            }
            result = new DelayChgPwdResult(code, detailcode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Runs on a new thread. A 200 reply is always parsed and posted to IsRegularMember_handler,
     * even when parsing fell back to defaults. Any other status or any exception sends 4003 to
     * mHandler.
     */
    private void checkUserExist(String pushcode, String phoneNumber) {
        final String Sever_ncode = pushcode;
        final String Sever_Ctn = phoneNumber;
        new Thread() {
            @Override
            public void run() {
                try {
                    SettingUtil.prepareNetwork(GBClientLauncherActivity.this);

                    HttpURLConnection conn = SettingUtil.openConnection(url_CheckUserExists);
                    // Both timeouts are 15000 ms, which is 15 seconds.
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("ncode", Sever_ncode);
                    log(false, "Sever_ncode : " + Sever_ncode);
                    params.put("ctn", Sever_Ctn);
                    log(false, "Sever_Ctn : " + Sever_Ctn);

                    OutputStream os;
                    try {
                        os = conn.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.resetSslContext(GBClientLauncherActivity.this);
                        conn = SettingUtil.openConnection(url_CheckUserExists);
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }
                    // The form body is UTF-8 and must be fully written and closed before the
                    // response code is read.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();
                    // getOutputStream() has already opened the connection, so this connect() adds
                    // nothing.
                    conn.connect();
                    int nResponseCode = conn.getResponseCode();
                    if (nResponseCode == HttpURLConnection.HTTP_OK) {
                        IsRegularMemberResult response = parseIsRegularMemberResult(conn.getInputStream());
                        Message msg = IsRegularMember_handler.obtainMessage();
                        Bundle bun = new Bundle();
                        bun.putString("CODE", response.code);
                        bun.putString("DETAIL_CODE", response.detailcode);
                        msg.setData(bun);
                        IsRegularMember_handler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(4003);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(4003);
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Defaults are "failure", "0.0.0" and "n". They are returned when the stream cannot be parsed
     * or a tag is missing.
     */
    private VerRequestResult parseVerRequestResult(InputStream is) {
        VerRequestResult result = new VerRequestResult("failure", "0.0.0", "n");

        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            String code = "failure";
            String version = "0.0.0";
            String update = "n";

            parser.setInput(new InputStreamReader(is));
            int eventType = parser.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                if (name != null && name.equals("code")) {
                    code = parser.nextText();
                    log(true, "code :" + code);
                } else if (name != null && name.equals("version")) {
                    version = parser.nextText();
                    log(true, "version :" + version);
                } else if (name != null && name.equals("update")) {
                    update = parser.nextText();
                    log(true, "update :" + update);
                }
                eventType = parser.next();
            }

            result = new VerRequestResult(code, version, update);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Defaults are "failure" and an empty detail code. They are returned when the stream cannot be
     * parsed or a tag is missing.
     */
    private IsRegularMemberResult parseIsRegularMemberResult(InputStream is) {
        IsRegularMemberResult result = new IsRegularMemberResult("failure", "");

        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            String code = "failure";
            String detailcode = "";

            parser.setInput(new InputStreamReader(is));
            int eventType = parser.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                if (name != null && name.equals("code")) {
                    code = parser.nextText();
                    log(true, "code :" + code);
                } else if (name != null && name.equals("detailcode")) {
                    detailcode = parser.nextText();
                    log(true, "detailcode :" + detailcode);
                }
                eventType = parser.next();
            }

            result = new IsRegularMemberResult(code, detailcode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends request type "2" with the stored login id and password on a new thread. A "success"
     * code continues with loginProcess2(). Any other code sends 4006. A non-200 reply or an
     * exception sends 4003.
     */
    private void delayPasswordProcess2() {
        log(true, "delayPasswordProcess() start !!!!");

        new Thread() {
            @Override
            public void run() {
                try {
                    String type = "2";

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("type", type);
                    params.put("id", mLoginID);
                    log(false, "Server_id : " + mLoginID);
                    params.put("pw", mLoginPW);

                    // No connection is opened here, so this always ends in the catch block.
                    HttpURLConnection conn = null;

                    OutputStream os;
                    os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();
                    conn.connect();

                    int nResponseCode = conn.getResponseCode();
                    if (nResponseCode == HttpURLConnection.HTTP_OK) {
                        DelayChgPwdResult response = parseDelayChgPwdResult( conn.getInputStream() );
                        Log.d("delayPasswordProcess", "delayPasswordProcess : code - " + response.code +
                                ", detailcode - " + response.detailcode );
                        // code is never null here, because the parser starts from "failure" and
                        // nextText() returns a string.
                        if (response.code.equals("success")) {
                            loginProcess2();
                        } else {
                            mHandler.sendEmptyMessage(4006);
                        }
                    } else {
                        Log.d("delayPasswordProcess", "delayPasswordProcess : Not HTTP OK!!!" );
                        mHandler.sendEmptyMessage(4003);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(4003);
                }
            }
        }.start();
    }

    /**
     * Some tags are written to settings the moment they are read: homeCallYn, oflnNcode, oflnCtn,
     * cupnChrgYn, AgentYn and GashRegYn. Those writes stay even if a later exception makes this
     * method return the all-default result.
     */
    private LoginResult parseLoginResult(InputStream is) {
        // The constructor takes mac before detail code, which is not the order of the locals
        // below. Keep this call and the one at the end of the try block in the same order.
        LoginResult result = new LoginResult("failure", "", "", "", "", "", "", "", "", "", "", "", "", "", "");

        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            String code = "failure";
            String detail_code = "";
            String mac = "";
            String credit = "";
            String point = "";
            String agent_code = "";
            String vir_number = "";
            String lang = "";
            String gnrt = "";

            String smtpNo = "";
            String smtpMgmtNo = "";
            String smtpRegiYn = "";

            String cupnChrgYn = "";

            String GashRegYn = "";

            String flag = "";

            parser.setInput(new InputStreamReader(is));
            int eventType = parser.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                if (name != null && name.equals("code")) {
                    code = parser.nextText();
                    log(true, "login code :" + code);
                } else if (name != null && name.equals("detailcode")) {
                    detail_code = parser.nextText();
                    log(true, "detail_code :" + detail_code);
                } else if (name != null && name.equals("mac")) {
                    mac = parser.nextText();
                    log(true, "mac :" + mac);
                } else if (name != null && name.equals("credit")) {
                    credit = parser.nextText();
                    log(true, "credit :" + credit);
                } else if (name != null && name.equals("point")) {
                    point = parser.nextText();
                    log(true, "point :" + point);
                } else if (name != null && name.equals("agentcode")) {
                    agent_code = parser.nextText();
                    log(true, "agent_code :" + agent_code);
                } else if (name != null && name.equals("virnumber")) {
                    vir_number = parser.nextText();
                    log(true, "vir_number :" + vir_number);
                } else if (name != null && name.equals("lang")) {
                    lang = parser.nextText();
                    log(true, "lang :" + lang);
                } else if (name != null && name.equals("gnrt")) {
                    gnrt = parser.nextText();
                    log(true, "gnrt :" + gnrt);
                } else if (name != null && name.equals("homeCallYn")) {
                    String data = parser.nextText();
                    log(true, "homeCallYn :" + data);
                    SettingUtil.saveHomeCallYn(mContext, data);
                } else if (name != null && name.equals("oflnNcode")) {
                    String data = parser.nextText();
                    log(true, "oflnNcode :" + data);
                    SettingUtil.saveOflnNcode(mContext, data);
                } else if (name != null && name.equals("oflnCtn")) {
                    String data = parser.nextText();
                    log(true, "oflnCtn :" + data);
                    SettingUtil.saveOflnCtn(mContext, data);
                } else if (name != null && name.equals("smtpNo")) {
                    // Only smtpNo and smtpMgmtNo are trimmed. The other values are kept exactly as
                    // sent.
                    smtpNo = parser.nextText().trim();
                    log(true, "smtpNo :" + smtpNo);
                } else if (name != null && name.equals("smtpMgmtNo")) {
                    smtpMgmtNo = parser.nextText().trim();
                    log(true, "smtpMgmtNo :" + smtpMgmtNo);
                } else if (name != null && name.equals("smtpRegiYn")) {
                    smtpRegiYn = parser.nextText();
                    log(true, "smtpRegiYn :" + smtpRegiYn);
                } else if (name != null && name.equals("cupnChrgYn")) {
                    cupnChrgYn = parser.nextText();
                    // The match is case-sensitive. Anything other than exactly "Y", including an
                    // empty element, stores false.
                    if (cupnChrgYn != null && cupnChrgYn.equals("Y")) {
                        SettingUtil.saveCupnChrgYn(mContext, true);
                    } else {
                        SettingUtil.saveCupnChrgYn(mContext, false);
                    }
                    log(false, "cupnChrgYn :" + cupnChrgYn);
                } else if (name != null && name.equals("AgentYn")) {
                    String data = parser.nextText();
                    log(false, "AgentYn :" + data);
                    // Only an exact "Y" or "N" is stored. Any other value leaves the saved AgentYn
                    // setting as it was.
                    if (data != null && data.equals("Y")) {
                        SettingUtil.saveAgentYn(mContext, true);
                    } else if (data != null && data.equals("N")) {
                        SettingUtil.saveAgentYn(mContext, false);
                    }
                } else if (name != null && name.equals("GashRegYn")) {
                    GashRegYn = parser.nextText();
                    log(false, "GashRegYn :" + GashRegYn);
                    // Unlike cupnChrgYn and AgentYn, this match ignores case. Values other than Y
                    // or N leave the saved setting untouched.
                    if (GashRegYn != null && GashRegYn.equalsIgnoreCase("Y")) {
                        SettingUtil.saveGashRegYn(mContext, true);
                    } else if (GashRegYn != null && GashRegYn.equalsIgnoreCase("N")) {
                        SettingUtil.saveGashRegYn(mContext, false);
                    }
                } else if (name != null && name.equals("flag")) {
                    flag = parser.nextText();
                    log(false, "flag :" + flag);
                }

                eventType = parser.next();
            }

            result = new LoginResult(code, mac, detail_code, credit, point, agent_code
                    , vir_number, lang, gnrt, smtpNo, smtpMgmtNo, smtpRegiYn, cupnChrgYn, GashRegYn, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Picks the first entry of R.array.locale_code that prefixes the current locale string, such
     * as "en" for "en_US". If nothing matches, index 1 is used. The result is written both to
     * saved settings and to the static SettingUtil.LOCALE_INDEX.
     */
    private void applyLocaleIndex() {
        Locale currentLocale = getResources().getConfiguration().locale;
        String[] arrLocale = getResources().getStringArray(R.array.locale_code);
        int localeIndex = 1;
        for (int index = 0; index < arrLocale.length; index++) {
            // Because this is a prefix match and the first hit wins, a shorter code placed earlier
            // in the array hides longer codes that start with it.
            if (currentLocale.toString().startsWith(arrLocale[index])) {
                localeIndex = index;
                break;
            }
        }
        SettingUtil.saveLocaleIndex(mContext, localeIndex);
        SettingUtil.LOCALE_INDEX = localeIndex;
    }
}
