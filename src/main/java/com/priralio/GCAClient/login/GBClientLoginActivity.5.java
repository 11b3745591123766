package com.priralio.GCAClient.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.setting.Sha512Hasher;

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

public class GBClientLoginActivity extends Activity {
    private Handler mHandler;
    private final Handler handler;
    private String mIsRooting;
    private String mIsRootingRandomCode;
    private Context mContext;

    private EditText mIdEditText;
    private EditText mPasswordEditText;
    private EditText mDomainEditText;

    private String[] mDomains;
    private int mDomainIndex = 0;

    private String mLoginID = "";
    private String mLoginPW = "";

    private void requestLogin() {
        // mIsRooting must be set before this runs. A value of "Y" stops the login before any
        // network work and sends message 4099.
        if (mIsRooting.equals("Y")) {
            mHandler.sendEmptyMessage(4099);
            log(true, "루팅 사용자로 판된되어 로그인이 차단 되었습니다.");
            return;
        }
        log(true, "loginProcess() start !!!!");
        //백그라운드로 돌릴 스레드 구현객체
        final Thread thread = new Thread() {
            // Network I/O runs off the UI thread. Success is delivered through handler with a
            // result bundle, and every failure goes to mHandler as 4005.
            public void run() {
                try {
                    // The server receives the SHA-512 result from Sha512Hasher, and mLoginPW holds
                    // that hashed value.
                    Sha512Hasher hasher = new Sha512Hasher();
                    hasher.GetSha512(mPasswordEditText.getText().toString());
                    mLoginPW = hasher.getResult();

                    SettingUtil.prepareSession(GBClientLoginActivity.this);

                    // 접속할 URL 설정
                    final String url = "https://login.example/gc/app/GCMLoginSignup.pcms";
                    // URL에 접속
                    HttpURLConnection http = SettingUtil.openConnection(url);
                    // 타임아웃 설정 (단위 ms)
                    http.setReadTimeout(15000);
                    http.setConnectTimeout(15000);
                    http.setRequestMethod("POST");
                    http.setDoInput(true);
                    http.setDoOutput(true);

                    HashMap<String, String> params = new HashMap<String, String>();
                    String lang ="";

                    // When a login ID is saved, mLoginID keeps its current value and the edit
                    // fields are not read.
                    if (SettingUtil.isLoginIdSaved(mContext)) {
                        // NOP
                    } else {
                        // 로그인 Domain 구성
                        mLoginID = "";
                        // Index 0 means the user typed the domain into mDomainEditText. Any other
                        // index picks from mDomains. For example, "user" with index 2 becomes
                        // "user@" + mDomains[2].
                        if (mDomainIndex != 0)
                            mLoginID = mIdEditText.getText().toString() + "@" + mDomains[mDomainIndex];
                        else
                            mLoginID = mIdEditText.getText().toString() + "@" + mDomainEditText.getText().toString();
                    }

                    // Indexes 0 to 5 map to a language code. Any other index sends an empty
                    // "lang".
                    switch (SettingUtil.getLanguageIndex(mContext)) {
                        case 0 : lang = "kr"; break;
                        case 1 : lang = "un"; break;
                        case 2 : lang = "jp"; break;
                        case 3 : lang = "cn"; break;
                        case 4 : lang = "vt"; break;
                        case 5 : lang = "id"; break;
                        default: break;
                    }

                    params.put("id", mLoginID);
                    log(false, "Server_id : "+mLoginID);
                    params.put("password", mLoginPW);
                    log(false, "Server_pw : ****");
                    params.put("ctn", SettingUtil.getCtn(GBClientLoginActivity.this.mContext));
                    log(false, "getCtn_1 : "+SettingUtil.getCtn(GBClientLoginActivity.this.mContext));
                    params.put("type", "2");
                    params.put("ncode", SettingUtil.getNcode(GBClientLoginActivity.this.mContext));
                    log(false, "getCtn_11 : "+SettingUtil.getNcode(GBClientLoginActivity.this.mContext));
                    params.put("lang", lang);
                    params.put("cdata", mIsRootingRandomCode);
                    TelephonyManager mTelManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    // The server receives "1" while the device is roaming and "0" otherwise.
                    if(mTelManager.isNetworkRoaming()){
                        params.put("roaming", "1");  //로밍이면 1
                    }else{
                        params.put("roaming", "0");
                    }
                    params.put("deviceOs", "Android "+Build.VERSION.RELEASE);
                    log(false, "deviceOs : "+"Android "+Build.VERSION.RELEASE);

                    // 데이터를 전송함
                    OutputStream os;
                    // If the TLS handshake fails, SettingUtil.handleSslError runs and a fresh
                    // connection is opened, because the first one cannot be reused. Its setup must
                    // stay identical to the first one. A second handshake failure is not retried
                    // and falls through to the outer catch, which reports message 4005.
                    try {
                        os = http.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.handleSslError(GBClientLoginActivity.this);
                        // Open the connection again after the SSL handshake failure
                        http = SettingUtil.openConnection(url);
                        http.setReadTimeout(15000);
                        http.setConnectTimeout(15000);
                        http.setRequestMethod("POST");
                        http.setDoInput(true);
                        http.setDoOutput(true);
                        os = http.getOutputStream();
                    }
                    // The request body is the query built from params and encoded as UTF-8.
                    // Closing the writer also closes the underlying stream.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQuery(params));
                    writer.flush();
                    writer.close();
                    os.close();

                    // getOutputStream() has already opened the connection, so this call has no
                    // further effect.
                    http.connect();

                    // 서버에서 응답
                    int resCode = http.getResponseCode();
                    // Only status 200 is parsed. Every other status is reported as 4005, the same
                    // as an exception.
                    if (resCode == 200) {   // OK(200)
                        InputStream input = http.getInputStream();
                        LoginResult result = parseLoginResult(input);
                        Message m = handler.obtainMessage();
                        Bundle resultBundle = new Bundle();
                        // These bundle keys are what the receiving handler reads, so they must
                        // change together with it.
                        resultBundle.putString("CODE", result.code);
                        resultBundle.putString("MAC", result.mac);
                        resultBundle.putString("DETAIL_CODE", result.detailcode);
                        resultBundle.putString("CREDIT", result.credit);
                        resultBundle.putString("POINT", result.point);
                        resultBundle.putString("AGENT_CODE", result.agentcode);
                        resultBundle.putString("VIR_NUMBER", result.virnumber);
                        resultBundle.putString("LANG", result.lang);
                        resultBundle.putString("FAILCNT", result.failcnt);
                        resultBundle.putString("LOGINABLE", result.loginable);
                        resultBundle.putString("GNRT", result.gnrt);
                        resultBundle.putString("SMTP_NUMBER", result.smtpNo);
                        resultBundle.putString("SMTP_MG_NUMBER", result.smtpMgmtNo);
                        resultBundle.putString("SMTP_REGI_YN", result.smtpRegiYn);
                        resultBundle.putString("CUPN_CHRG_YN", result.cupnChrgYn);
                        m.setData(resultBundle);
                        handler.sendMessage(m);
                    } else {
                        mHandler.sendEmptyMessage(4005);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(4005);
                }
            }
        };
        //스레드 시작
        thread.start();
    }

    /**
     * Starts from defaults (code "failure", failcnt "0", loginable "30", others empty). If parsing
     * throws, these defaults are returned and every value read so far is dropped.
     */
    private LoginResult parseLoginResult(InputStream xml) {
        String code = "failure", mac= "", detailcode= "", credit= "", point= "", agentcode= "",
                virnumber= "", lang= "", failcnt= "0", loginable= "30", gnrt= "";
        String smtpNo= "", smtpMgmtNo= "", smtpRegiYn= "", cupnChrgYn="", gashRegYn="";
        LoginResult result = new LoginResult(code, mac, detailcode, credit, point, agentcode,
                virnumber, lang, failcnt, loginable, gnrt,
                smtpNo, smtpMgmtNo, smtpRegiYn, cupnChrgYn, gashRegYn);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new InputStreamReader(xml));

            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName() is null for text events, hence the null check on every branch.
                // nextText() reads an element's text and leaves the parser on its end tag.
                String name = parser.getName();
                if (name != null && name.equals("code")) {
                    code = parser.nextText();
                    log(true, "code :"+code);
                } else if (name != null && name.equals("detailcode")) {
                    detailcode = parser.nextText().trim();
                    log(true, "detail_code :"+detailcode);
                } else if (name != null && name.equals("mac")) {
                    mac = parser.nextText().trim();
                    log(true, "mac :"+mac);
                } else if (name != null && name.equals("credit")) {
                    credit = parser.nextText().trim();
                    log(true, "credit :"+credit);
                } else if (name != null && name.equals("point")) {
                    point = parser.nextText().trim();
                    log(true, "point :"+point);
                } else if (name != null && name.equals("agentcode")) {
                    agentcode = parser.nextText().trim();
                    log(true, "agent_code :"+agentcode);
                } else if (name != null && name.equals("virnumber")) {
                    virnumber = parser.nextText().trim();
                    log(true, "vir_number :"+virnumber);
                } else if (name != null && name.equals("lang")) {
                    lang = parser.nextText().trim();
                    log(true, "lang :"+lang);
                } else if (name != null && name.equals("failcnt")) {
                    failcnt = parser.nextText().trim();
                    log(true, "failcnt :" + failcnt);
                } else if (name != null && name.equals("loginable")) {
                    loginable = parser.nextText().trim();
                    log(true, "loginable :" + loginable);
                } else if (name != null && name.equals("gnrt")) {
                    gnrt = parser.nextText().trim();
                    log(true, "gnrt :" + gnrt);
                } else if (name != null && name.equals("homeCallYn")) {
                    String homeCallYn = parser.nextText().trim();
                    log(false, "homeCallYn :" + homeCallYn);
                    // homeCallYn, oflnNcode and oflnCtn go straight into settings during parsing,
                    // not into the result. They stay stored even if a later parse error discards
                    // the result.
                    SettingUtil.setHomeCallYn(mContext, homeCallYn);
                } else if (name != null && name.equals("oflnNcode")) {
                    String ofln_ncode = parser.nextText().trim();
                    log(false, "oflnNcode :" + ofln_ncode);
                    SettingUtil.setOflnNcode(mContext, ofln_ncode);
                } else if (name != null && name.equals("oflnCtn")) {
                    String ofln_ctn = parser.nextText().trim();
                    log(false, "oflnCtn :" + ofln_ctn);
                    SettingUtil.setOflnCtn(mContext, ofln_ctn);
                } else if (name != null && name.equals("smtpNo")) {
                    smtpNo = parser.nextText().trim();
                    log(true, "smtpNo :" + smtpNo);
                } else if (name != null && name.equals("smtpMgmtNo")) {
                    smtpMgmtNo = parser.nextText().trim();
                    log(true, "smtpMgmtNo :" + smtpMgmtNo);
                } else if (name != null && name.equals("smtpRegiYn")) {
                    smtpRegiYn = parser.nextText();
                    log(true, "smtpRegiYn :" + smtpRegiYn);
                } else if (name != null && name.equals("cupnChrgYn")) {
                    cupnChrgYn = parser.nextText().trim();
                    // Any value other than exactly "Y", including an empty tag, stores false.
                    if (cupnChrgYn != null && cupnChrgYn.equals("Y")) {
                        SettingUtil.setCupnChrgYn(mContext, true);
                    } else {
                        SettingUtil.setCupnChrgYn(mContext, false);
                    }
                    log(false, "cupnChrgYn :" + cupnChrgYn);
                } else if (name != null && name.equals("AgentYn")) {
                    String AgentYn = parser.nextText();
                    log(false, "AgentYn :" + AgentYn);
                    // Only "Y" or "N" change the stored AgentYn. Any other value leaves the
                    // previous setting untouched.
                    if (AgentYn != null && AgentYn.equals("Y")) {
                        SettingUtil.setAgentYn(mContext, true);
                    } else if(AgentYn != null && AgentYn.equals("N")) {
                        SettingUtil.setAgentYn(mContext, false);
                    }
                } else if (name != null && name.equals("GashRegYn")) {
                    gashRegYn = parser.nextText();
                    log(false, "GashRegYn :" + gashRegYn);
                    // Unlike AgentYn, the comparison ignores case, so "y" and "n" also count.
                    // Other values leave the setting untouched.
                    if( gashRegYn != null && gashRegYn.equalsIgnoreCase("Y")){
                        SettingUtil.setGashRegYn(mContext, true);
                    }
                    else if(gashRegYn != null && gashRegYn.equalsIgnoreCase("N")){
                        SettingUtil.setGashRegYn(mContext, false);
                    }
                }
                eventType = parser.next();
            }

            // The result is built only after END_DOCUMENT is reached, so a truncated or malformed
            // response yields the defaults.
            result = new LoginResult(code, mac, detailcode, credit, point, agentcode, virnumber, lang,
                    failcnt, loginable, gnrt, smtpNo, smtpMgmtNo, smtpRegiYn, cupnChrgYn, gashRegYn);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * From API 23, permissions are granted at runtime, and login needs all four at once. Below 23
     * they are granted at install, so this always returns true.
     */
    private boolean checkPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if ((checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) &&
                    (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) &&
                    (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                    (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
                return true;
            }
        } else {
            log(false, "isCheckPermission : 퍼미션 사용 허용!!");
            return true;
        }
        return false;
    }

    /**
     * Hides the soft keyboard for whichever field has focus. If none of the three has focus,
     * nothing happens.
     */
    private void hideKeyboard() {
        if (mIdEditText.isFocused()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mIdEditText.getWindowToken(), 0);
        } else if (mPasswordEditText.isFocused()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
        } else if (mDomainEditText.isFocused()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mDomainEditText.getWindowToken(), 0);
        }
    }
}
