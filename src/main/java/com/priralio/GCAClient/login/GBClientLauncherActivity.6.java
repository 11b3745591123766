package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.ClientPhoneApp;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientLauncherActivity extends Activity {
    private static final String TAG = GBClientLauncherActivity.class.getSimpleName();

    private Context mContext;
    private Handler mHandler;
    private ImageView mLauncherSpinnerBlack;
    private Animation mSpinnerAnimation;
    private String mLoginID;
    private String mLoginPW;
    private String mIsRooting = "";
    private ContactsDataManager mDataMgr = null;
    private Intent mDirectCallIntent;
    private AlertDialog.Builder mPermissionDlg;
    private boolean mIsPermissionDlgShow = false;
    Dialog mProgressDialog;
    private String mCurrentVerVal;
    NotificationManager mNotificationMgr;
    private boolean mfromnotice;
    private String mIsRootingRandomCode = "";

    /**
     * Posts the stored ID and password with type "3" on a new thread so the network call stays off
     * the UI thread, then always moves on to loginProcess2.
     */
    private void sendLogout() {
        if (mIsRooting.equals("Y")) {
        }
        log(true, "logoutProcess() start !!!!");
        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    SettingUtil.trustServerCertificates(GBClientLauncherActivity.this);
                    String strServerURL = "https://login.example/gc/app/GCMLoginSignup.pcms";

                    HttpURLConnection con = SettingUtil.openConnection(strServerURL);
                    // 15 seconds each for connecting and for reading. The retry below sets the
                    // same values.
                    con.setReadTimeout(15000);
                    con.setConnectTimeout(15000);
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);

                    OutputStream os = null;

                    HashMap<String, String> mapParamUri = new HashMap<String, String>();
                    String language = "";
                    int language_index = SettingUtil.getCountryIndex(mContext);
                    // Indexes 0 to 5 map to the language codes below. Any other index leaves lang
                    // empty, and it is still sent as an empty parameter.
                    switch (language_index) {
                        case 0:
                            language = "kr";
                            break;
                        case 1:
                            language = "un";
                            break;
                        case 2:
                            language = "jp";
                            break;
                        case 3:
                            language = "cn";
                            break;
                        case 4:
                            language = "vt";
                            break;
                        case 5:
                            language = "id";
                            break;
                        default:
                            break;
                    }

                    mapParamUri.put("id", mLoginID);
                    log(false, "Server_id : " + mLoginID);
                    mapParamUri.put("password", mLoginPW);
                    log(false, "Server_pw : ****");
                    mapParamUri.put("ctn", SettingUtil.getPhoneNumber(mContext));
                    log(false, "getCtn_1 : " + SettingUtil.getPhoneNumber(mContext));
                    mapParamUri.put("type", "3");

                    mapParamUri.put("ncode", SettingUtil.getNationCode(mContext));
                    log(false, "getCtn_11 : " + SettingUtil.getNationCode(mContext));
                    mapParamUri.put("lang", language);

                    // Holds the rooting check result copied in setupLauncher. It stays an empty
                    // string if setupLauncher has not run.
                    mapParamUri.put("cdata", mIsRootingRandomCode);

                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    boolean isRoaming = telephonyManager.isNetworkRoaming();

                    if (isRoaming) mapParamUri.put("roaming", "1");
                    else mapParamUri.put("roaming", "0");

                    String deviceOs = "Android " + Build.VERSION.RELEASE;
                    mapParamUri.put("deviceOs", deviceOs);
                    log(false, "deviceOs : " + deviceOs);
                    // On a handshake failure, refresh the certificates and retry once with a new connection
                    try {
                        os = con.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.refreshCertificates(GBClientLauncherActivity.this);

                        // A connection whose output stream failed is not reused. The new one must
                        // get the same timeouts, method and flags again. A second failure goes to
                        // the outer catch.
                        con = SettingUtil.openConnection(strServerURL);
                        con.setReadTimeout(15000);
                        con.setConnectTimeout(15000);
                        con.setRequestMethod("POST");
                        con.setDoInput(true);
                        con.setDoOutput(true);
                        os = con.getOutputStream();
                    }

                    // The form body is written as UTF-8. Closing the writer before reading the
                    // response finishes the request body.
                    BufferedWriter writer = new BufferedWriter (new OutputStreamWriter(os,"UTF-8"));
                    writer.write(SettingUtil.buildQueryString(mapParamUri));

                    writer.flush();
                    writer.close();
                    os.close();

                    // getOutputStream has already opened the connection, so this call has no
                    // further effect. The request is completed by getResponseCode below.
                    con.connect();

                    int resCode = con.getResponseCode(); // 연결할 뿐 아니라 전송한다.
                    // Login continues through loginProcess2 whether the server answers 200 or not,
                    // so the logout result never blocks the launcher.
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        Log.d("Logout", "Logout : HTTP OK");
                        loginProcess2();
                    } else {
                        Log.d("Logout","Logout : Not HTTP OK!!!");
                        loginProcess2();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in this thread (connection, retry, write or response) still ends
                    // in loginProcess2, so every path reaches it, and always on this background
                    // thread, not the UI thread.
                    loginProcess2();
                }
            }
        };
        th.start();
    }

    /**
     * mHandler and mContext must already be set before this runs. Both are used here without a
     * null check.
     */
    private void setupLauncher() {

        // Notification 201 is cancelled only when notifications are turned off for the app.
        if (!SettingUtil.isNotificationEnabled(mContext)) {
            mNotificationMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationMgr.cancel(201);
        }

        mPermissionDlg = new AlertDialog.Builder(this);
        mPermissionDlg.setTitle(R.string.setting_notify);
        mPermissionDlg.setMessage(R.string.permission_check);
        // The dialog cannot be dismissed, so the user must press one of the two buttons. Both
        // buttons end the process.
        mPermissionDlg.setCancelable(false);

        mPermissionDlg.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mIsPermissionDlgShow = false;
                SettingUtil.openAppSettings(mContext);
                // The flag is cleared and the task moved back before the process is killed, so
                // nothing after killProcess runs.
                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        mPermissionDlg.setNegativeButton(R.string.card_title_call_ended_voip, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mIsPermissionDlgShow = false;
                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        mLauncherSpinnerBlack = (ImageView) findViewById(R.id.launcher_spinner_black);
        mSpinnerAnimation = AnimationUtils.loadAnimation(this, R.anim.launcher_spinner_animation);
        mLauncherSpinnerBlack.startAnimation(mSpinnerAnimation);

        mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        mProgressDialog.addContentView(new ProgressBar(this),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);

        mProgressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first SEARCH key press is consumed, so it cannot act on the progress
                // dialog. Back is already blocked by setCancelable(false).
                if(keyCode == KeyEvent.KEYCODE_SEARCH) {
                    if(event.getRepeatCount() == 0) {
                        return true;
                    }
                }
                return false;
            }
        });

        final Intent intent = getIntent();
        // The launch intent is kept only when it was started with fromHome set to true.
        if(intent != null && intent.getBooleanExtra("fromHome", false)) {
            mDirectCallIntent = intent;
        }

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(),0);
            // If the package lookup fails, mCurrentVerVal stays null.
            mCurrentVerVal = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        log(true, "Launcher Start !!!!!!");
        // Message 4000 is posted with no delay, so it runs after this method returns on the
        // handler's thread.
        mHandler.sendEmptyMessageDelayed(4000, 0);

        mfromnotice = intent.getBooleanExtra("fromnotice", false);

        if (mfromnotice){
            Intent intent1 = new Intent(GBClientLauncherActivity.this, DialtactsActivity.class);
            intent1.putExtra("neednotice",true);
            // With SINGLE_TOP, an existing DialtactsActivity already at the top receives this
            // intent instead of a new instance being started.
            intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent1);
        }

        mIsRooting = SettingUtil.checkRooting();
        log(false, "IsRooting : " + mIsRooting);

        mIsRootingRandomCode = mIsRooting;

        log(false, "IsRootingRandomCode : " + mIsRootingRandomCode);

        ClientPhoneApp.getGaTracker().set("&cd", "GBClientLauncherActivity");

        mDataMgr = new ContactsDataManager(mContext);
    }

    private static void log(boolean isDebug, String string) {
        LogHelper.logMessage(isDebug, TAG, string);
    }

    /**
     * Parses the login response XML into a FreeLoginResult. If parsing throws at any point, the
     * returned result holds only the defaults and any values already read are dropped. Settings
     * already saved through SettingUtil during the loop are kept.
     */
    private FreeLoginResult parseFreeLoginResult(InputStream strInputStream) {
        String resultCode = "failure";
        String mac = "";
        String detail_code = "";
        String credit = "";
        String point = "";
        String agent_code = "";
        String vir_number = "";
        String lang = "";
        String failcnt = "0";
        String loginable = "30";
        String gnrt = "";
        String Is_set_sendout_pw = "";
        String Is_GashReged = "";

        // These defaults are returned when the stream cannot be parsed: code "failure", failcnt
        // "0", loginable "30", and everything else empty.
        FreeLoginResult result = new FreeLoginResult(resultCode, mac, detail_code, credit, point, agent_code, vir_number, lang, failcnt, loginable, gnrt, Is_set_sendout_pw, Is_GashReged);
        try {

            XmlPullParserFactory facotry = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = facotry.newPullParser();

            Reader reader = null;
            reader = new InputStreamReader(strInputStream);
            xpp.setInput(reader);

            // Tags are matched by name at any depth, and text events have a null name, so they are
            // skipped. If a tag appears twice, the later value wins.
            while (xpp.next() != XmlPullParser.END_DOCUMENT) {
                if (xpp.getName() != null && xpp.getName().equals("code")) {
                    resultCode = xpp.nextText();
                    log(true, "code :" + resultCode);
                } else if (xpp.getName() != null && xpp.getName().equals("detailcode")) {
                    detail_code = xpp.nextText();
                    log(true, "detail_code :" + detail_code);
                } else if (xpp.getName() != null && xpp.getName().equals("mac")) {
                    mac = xpp.nextText();
                    log(true, "mac :" + mac);
                } else if (xpp.getName() != null && xpp.getName().equals("credit")) {
                    credit = xpp.nextText();
                    log(true, "credit :" + credit);
                } else if (xpp.getName() != null && xpp.getName().equals("point")) {
                    point = xpp.nextText();
                    log(true, "point :" + point);
                } else if (xpp.getName() != null && xpp.getName().equals("agentcode")) {
                    agent_code = xpp.nextText();
                    log(true, "agent_code :" + agent_code);
                } else if (xpp.getName() != null && xpp.getName().equals("virnumber")) {
                    vir_number = xpp.nextText();
                    log(true, "vir_number :" + vir_number);
                } else if (xpp.getName() != null && xpp.getName().equals("lang")) {
                    lang = xpp.nextText();
                    log(true, "lang :" + lang);

                } else if (xpp.getName() != null && xpp.getName().equals("failcnt")) {
                    failcnt = xpp.nextText();
                    log(true, "failcnt :" + failcnt);
                } else if (xpp.getName() != null && xpp.getName().equals("loginable")) {
                    loginable = xpp.nextText();
                    log(true, "loginable :" + loginable);
                } else if(xpp.getName() != null && xpp.getName().equals("gnrt")) {
                    gnrt = xpp.nextText();
                    log(true, "gnrt :" + gnrt);
                } else if(xpp.getName() != null && xpp.getName().equals("fbPwYn")) {
                    Is_set_sendout_pw = xpp.nextText();
                    log(false, "Is_set_sendout_pw :" + Is_set_sendout_pw);
                    SettingUtil.saveSendOutPwYn(mContext, Is_set_sendout_pw);
                } else if (xpp.getName() != null && xpp.getName().equals("homeCallYn")) {
                    String home_call_yn = xpp.nextText();
                    log(false, "homeCallYn :" + home_call_yn);
                    SettingUtil.saveHomeCallYn(mContext, home_call_yn);
                } else if (xpp.getName() != null && xpp.getName().equals("oflnNcode")) {
                    String offline_ncode = xpp.nextText();
                    log(false, "oflnNcode :" + offline_ncode);
                    SettingUtil.saveOflnNcode(mContext, offline_ncode);
                } else if (xpp.getName() != null && xpp.getName().equals("oflnCtn")) {
                    String offline_ctn = xpp.nextText();
                    log(false, "oflnCtn :" + offline_ctn);
                    SettingUtil.saveOflnCtn(mContext, offline_ctn);
                } else if (xpp.getName() != null && xpp.getName().equals("smtpNo")) {
                    String smtp_no = xpp.nextText();
                    log(false, "smtpNo :" + smtp_no);
                } else if (xpp.getName() != null && xpp.getName().equals("smtpMgmtNo")) {
                    String smtp_mgmt_no = xpp.nextText();
                    log(false, "smtpMgmtNo :" + smtp_mgmt_no);
                } else if (xpp.getName() != null && xpp.getName().equals("AgentYn")) {
                    String AgentYn = xpp.nextText();
                    log(false, "AgentYn :" + AgentYn);
                    // Only exact "Y" or "N" changes the saved flag, and the match is
                    // case-sensitive. Any other value leaves the stored setting as it was.
                    // GashRegYn below ignores case.
                    if ( AgentYn != null && AgentYn.equals("Y")) {
                        SettingUtil.saveAgentYn(mContext, true);
                    } else if ( AgentYn != null && AgentYn.equals("N")) {
                        SettingUtil.saveAgentYn(mContext, false);
                    }
                } else if (xpp.getName() != null && xpp.getName().equals("GashRegYn")) {
                    Is_GashReged = xpp.nextText();
                    log(false, "GashRegYn :" + Is_GashReged);
                    if ( Is_GashReged != null && Is_GashReged.equalsIgnoreCase("Y")) {
                        SettingUtil.saveGashRegYn(mContext, true);
                    } else if ( Is_GashReged != null && Is_GashReged.equalsIgnoreCase("N")) {
                        SettingUtil.saveGashRegYn(mContext, false);
                    }
                }
            }

            result = new FreeLoginResult(resultCode, mac, detail_code, credit, point, agent_code, vir_number, lang, failcnt, loginable, gnrt, Is_set_sendout_pw, Is_GashReged);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Holds the raw response strings. No value is converted to a number or boolean here.
     */
    private class FreeLoginResult {

        String code;
        String mac;
        String detailcode;
        String credit;
        String point;
        String agentcode;
        String virnumber;
        String lang;
        String failcnt;
        String loginable;
        String gnrt;
        String fbPwYn;
        String GashRegYn;

        public FreeLoginResult(String code, String mac, String detailcode, String credit, String point, String agentcode, String virnumber, String lang, String failcnt, String loginable, String gnrt, String fbPwYn, String Gash_reg_yn) {
            this.code = code;
            this.mac = mac;
            this.detailcode = detailcode;
            this.credit = credit;
            this.point = point;
            this.agentcode = agentcode;
            this.virnumber = virnumber;
            this.lang = lang;
            this.failcnt = failcnt;
            this.loginable = loginable;
            this.gnrt = gnrt;
            this.fbPwYn = fbPwYn;
            this.GashRegYn = Gash_reg_yn;
        }
    }
}
