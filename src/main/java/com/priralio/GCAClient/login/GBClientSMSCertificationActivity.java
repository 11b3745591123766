/*
 * Screen where a user types the code received by SMS before changing a password. onCreate reads
 * the user id from the launching intent, and initViews wires the back, continue and retry
 * controls. Continue either raises an empty-code alert through mHandler or starts
 * verifyCertificationCode on a background thread. That thread posts the form, parses the XML reply
 * with parseCertiResult and passes the code and detail code to certi_handler; on success it stores
 * the entered code as the pin code and opens the change-password screen. Request exceptions and
 * non-200 replies come back to mHandler as SERVER_TIME_OUT_MESSAGE, so every dialog and toast is
 * shown from a handler rather than from the worker thread.
 */
package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.SettingUtil;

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

public class GBClientSMSCertificationActivity extends Activity implements
        View.OnClickListener {

    /**
     * Tag that log() passes to LogHelper with every message from this screen.
     */
    private static final String TAG = "GBClientSMSCertificationActivity";

    private ImageView mBackBtn;
    private Button mCountinueBtn;
    private TextView mReTryTextView;

    /**
     * Message ids for mHandler. SERVER_TIME_OUT_MESSAGE is sent for a non-200 status and for any
     * exception in the request thread, not only for timeouts.
     */
    private final int SERVER_TIME_OUT_MESSAGE = 0;
    private final int CERTIFICATION_CODE_EMPTY = 1;
    /**
     * Only used as the format argument of the input hint in initViews, so with 6 the hint text
     * gets the number 6 filled in.
     */
    private final int CERTIFICATION_NUM = 6;

    private EditText mAuthenticationCodeEditeText;
    /**
     * Account id taken from the SMSUSERID extra; sent as the id form field and forwarded as
     * ChangePwID on success.
     */
    private String mUserID;

    /**
     * Both handlers dismiss this only when it is non-null and showing, so they work whether or not
     * a progress dialog was ever shown.
     */
    private Dialog mProgressDialog;

    /**
     * Shared activity registry: this screen is added in onCreate and removed in onDestroy.
     */
    private AppActivityManager mActivityManager = AppActivityManager
            .getInstance();

    /**
     * Base context set in onCreate; used when reading the password key and saving the pin code
     * through SettingUtil.
     */
    private Context mContext;

    /**
     * Built with the no-argument constructor while the activity is being created, so it is bound
     * to the main looper; messages sent from the worker thread are therefore handled on the UI
     * thread, where dialogs can be shown.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SERVER_TIME_OUT_MESSAGE:
                    // Clears any progress indicator first, so the alert is not stacked on top of
                    // it.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    AlertDialog.Builder serverFailddialog = new AlertDialog.Builder(
                            GBClientSMSCertificationActivity.this);
                    serverFailddialog.setTitle(R.string.launcher_network_error);
                    serverFailddialog
                            .setIcon(R.drawable.ic_dialog_menu_generic);
                    serverFailddialog
                            .setMessage(R.string.login_server_no_response_summary);
                    // Not cancelable, so the back key cannot close the alert; only the OK button
                    // dismisses it.
                    serverFailddialog.setCancelable(false);
                    serverFailddialog.setPositiveButton(
                            R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    serverFailddialog.show();

                    break;
                // Sent directly from onClick on the UI thread when the field is empty, so no
                // request is made in this case.
                case CERTIFICATION_CODE_EMPTY:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    AlertDialog.Builder pwCertiCodeEmptyDialog = new AlertDialog.Builder(
                            GBClientSMSCertificationActivity.this);
                    pwCertiCodeEmptyDialog.setTitle(R.string.setting_notify);
                    pwCertiCodeEmptyDialog
                            .setIcon(R.drawable.ic_dialog_menu_generic);
                    pwCertiCodeEmptyDialog
                            .setMessage(R.string.request_password_certification_code_empty);
                    pwCertiCodeEmptyDialog.setCancelable(false);
                    pwCertiCodeEmptyDialog.setPositiveButton(
                            R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    pwCertiCodeEmptyDialog.show();

                default:
                    break;
            }
        }
    };

    /**
     * Plain holder for the two text values read from the server's XML reply.
     */
    private class CertiResult {
        CertiResult(String code, String detailcode) {
            this.code = code;
            this.detailcode = detailcode;
        }

        String code;
        String detailcode;
    }

    /**
     * Reads the reply with a pull parser and keeps the text of every element named code or
     * detailcode. If either element appears more than once, the last one wins. Example: a reply
     * whose code element holds failure and whose detailcode element holds 2 gives code failure and
     * detailcode 2. If parsing throws, the caught exception leaves the initial result, whose code
     * is failure.
     */
    private CertiResult parseCertiResult(InputStream in) {
        String _code = "failure";
        String _detailcode = "";
        CertiResult _result = new CertiResult(_code, _detailcode);

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory
                    .newInstance();
            XmlPullParser parser;
            parser = parserFactory.newPullParser();
            parser.setInput(new InputStreamReader(in));

            // The first next() moves past the start of the document, so the loop begins at the
            // first real event.
            int eventType = parser.next();

            String tag;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tag = parser.getName();
                // nextText() returns the element's text and leaves the parser on its end tag, so
                // the next() at the bottom of the loop continues after the element.
                if (tag != null && tag.equals("code")) {
                    _code = parser.nextText();
                    log(true, "code :" + _code);
                } else if (tag != null && tag.equals("detailcode")) {
                    _detailcode = parser.nextText();
                    log(true, "detailcode :" + _detailcode);
                }
                eventType = parser.next();
            }
            // Built only after the whole document has been read, so an exception partway through
            // returns the initial failure result rather than the values parsed so far.
            _result = new CertiResult(_code, _detailcode);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return _result;
    }

    /**
     * Receives the parsed reply from the request thread in a Bundle under CODE and DETAIL_CODE.
     * Only the exact string success counts as a pass. Otherwise a detail code of 1 shows the
     * wrong-code dialog and 2 shows the time-over dialog; any other detail code only dismisses the
     * progress dialog.
     */
    private final Handler certi_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            String code = msg.getData().getString("CODE");
            String detailcode = msg.getData().getString("DETAIL_CODE");

            if (code.equals("success")) {
                Toast.makeText(GBClientSMSCertificationActivity.this,
                        R.string.ctn_certi_complete, Toast.LENGTH_SHORT).show();

                final Intent intent = new Intent(
                        GBClientSMSCertificationActivity.this,
                        GBClientChangePasswordActivity.class);

                // The field is read again here, when the reply arrives, so the stored pin code is
                // the text the field holds at that moment.
                SettingUtil.setPinCode(mContext, mAuthenticationCodeEditeText.getText()
                        .toString());
                // The change-password screen gets the same account id that was sent in the
                // request.
                intent.putExtra("ChangePwID", mUserID);
                startActivity(intent);

            } else {
                if (detailcode.equals("1")) {
                    AlertDialog.Builder pwCertiFailDialog = new AlertDialog.Builder(
                            GBClientSMSCertificationActivity.this);
                    pwCertiFailDialog.setTitle(R.string.setting_notify);
                    pwCertiFailDialog.setIcon(R.drawable.ic_dialog_menu_generic);
                    pwCertiFailDialog
                            .setMessage(R.string.request_password_certification_code_fail);
                    pwCertiFailDialog.setCancelable(false);
                    pwCertiFailDialog.setPositiveButton(
                            R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    pwCertiFailDialog.show();

                } else if (detailcode.equals("2")) {
                    AlertDialog.Builder pwCertiTimeOverDialog = new AlertDialog.Builder(
                            GBClientSMSCertificationActivity.this);
                    pwCertiTimeOverDialog.setTitle(R.string.setting_notify);
                    pwCertiTimeOverDialog
                            .setIcon(R.drawable.ic_dialog_menu_generic);
                    pwCertiTimeOverDialog.setMessage(R.string.ctn_certi_timeover);
                    pwCertiTimeOverDialog.setCancelable(false);
                    pwCertiTimeOverDialog.setPositiveButton(
                            R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    pwCertiTimeOverDialog.show();
                }
            }
        }
    };

    /**
     * Sets up the tiled backgrounds, the click listeners and the code field. It must run after
     * setContentView, because every findViewById here needs the inflated layout.
     */
    private void initViews() {
        LinearLayout titl_bar = (LinearLayout) findViewById(R.id.title_bar);
        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                R.drawable.top_bg);
        BitmapDrawable bd = null;
        bd = new BitmapDrawable(bm);
        // Repeats the bitmap only along the X axis, across the bar's width; the Y axis keeps its
        // default mode.
        bd.setTileModeX(Shader.TileMode.REPEAT);

        titl_bar.setBackgroundDrawable(bd);

        LinearLayout main_layout = (LinearLayout) findViewById(R.id.main_layout);
        Bitmap bm2 = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_nation_3_pattern);
        BitmapDrawable bd2 = null;
        bd2 = new BitmapDrawable(bm2);
        bd2.setTileModeX(Shader.TileMode.REPEAT);
        main_layout.setBackgroundDrawable(bd2);

        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mCountinueBtn = (Button) findViewById(R.id.continue_btn);
        mCountinueBtn.setOnClickListener(this);

        // The code entry field is the view with id et_email_address in this layout.
        mAuthenticationCodeEditeText = (EditText) findViewById(R.id.et_email_address);
        mAuthenticationCodeEditeText.setHint(getResources().getString(
                R.string.request_password_authentication_code,
                CERTIFICATION_NUM));

        // The watcher's callbacks are empty, so typing triggers nothing; the field is read only on
        // continue and in certi_handler.
        mAuthenticationCodeEditeText
                .addTextChangedListener((TextWatcher) new CodeTextWatcher());

        // The retry text closes this screen in the same way as the back button.
        mReTryTextView = (TextView) findViewById(R.id.retry_txt);
        mReTryTextView.setOnClickListener(this);

    }

    /**
     * Passes the isServer flag through to LogHelper unchanged. Values parsed from the reply are
     * logged with true, and request values are logged with false.
     */
    private static void log(boolean isServer, String message) {
        LogHelper.logMessage(isServer, TAG, message);
    }

    /**
     * All three TextWatcher callbacks have empty bodies.
     */
    private class CodeTextWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }
    }

    /**
     * Runs on a new thread and posts id, server key and pincode as UTF-8 form data. An HTTP 200
     * reply goes to certi_handler, and any exception goes to mHandler. Any other status also goes
     * to mHandler.
     */
    private void verifyCertificationCode() {

        // Network I/O runs off the UI thread, and results come back only through the two handlers.
        new Thread() {

            @Override
            public void run() {
                String spec_url = "https://pcms.server.example/gc/app/GCMPwConfirm.pcms";

                try {
                    // A default certificate is installed before the first connection is opened.
                    SettingUtil.installDefaultCertificate(GBClientSMSCertificationActivity.this);

                    HttpURLConnection connection = null;
                    connection = SettingUtil.openConnection(spec_url);
                    // Read and connect timeouts of 15000 ms (15 s). A timeout throws into the
                    // outer catch, which shows the no-response dialog.
                    connection.setReadTimeout(15000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    HashMap<String, String> param = new HashMap<String, String>();

                    param.put("id", mUserID);
                    param.put("key", SettingUtil.getPwKey(mContext));
                    param.put("pincode", mAuthenticationCodeEditeText.getText()
                            .toString());

                    log(false, "Server_id : "
                            + mUserID);
                    log(false, "Server_key : "
                            + SettingUtil.getPwKey(mContext));

                    // getOutputStream opens the connection, so a TLS handshake failure shows up
                    // here. On SSLHandshakeException the server certificate is installed and the
                    // request is rebuilt once on a new connection with the same settings. A second
                    // handshake failure is not caught here and reaches the outer catch.
                    OutputStream os = null;
                    try {
                        os = connection.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil
                                .installServerCertificate(GBClientSMSCertificationActivity.this);
                        connection = SettingUtil.openConnection(spec_url);
                        connection.setRequestMethod("POST");
                        connection.setReadTimeout(15000);
                        connection.setConnectTimeout(15000);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        os = connection.getOutputStream();
                    }
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    // buildQueryString turns the map into the form body. Because the map is a
                    // HashMap, the order of id, key and pincode in the body is not fixed.
                    String postParam = SettingUtil.buildQueryString(param);
                    writer.write(postParam);
                    writer.flush();
                    writer.close();
                    os.close();

                    // The connection is already open from getOutputStream, and connect() has no
                    // effect on an open connection.
                    connection.connect();

                    try {
                        int response = connection.getResponseCode();
                        // Only a 200 reply is parsed; any other status is reported as a server
                        // failure.
                        if (response == HttpURLConnection.HTTP_OK) {
                            InputStream in = connection.getInputStream();
                            CertiResult result;
                            // The finally block closes the stream even if parsing throws.
                            try {
                                result = parseCertiResult(in);
                            } finally {
                                in.close();
                            }

                            Message msg = certi_handler.obtainMessage();
                            Bundle data = new Bundle();
                            data.putString("CODE", result.code);
                            data.putString("DETAIL_CODE", result.detailcode);
                            msg.setData(data);
                            certi_handler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                        }
                    } finally {
                        // Runs on every path once a response has been read, including the non-200
                        // path.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.continue_btn:
                // Only an empty field is rejected here; a code of any other length, for example a
                // two-digit code, is still sent.
                if (mAuthenticationCodeEditeText.getText().toString().length() == 0) {
                    mHandler.sendEmptyMessage(CERTIFICATION_CODE_EMPTY);
                } else {
                    verifyCertificationCode();
                }
                break;

            case R.id.retry_txt:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getBaseContext();
        final Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The launching intent must carry extras. Without them, bundle is null and this line
        // throws.
        mUserID = bundle.getString("SMSUSERID");

        // The layout must be inflated before initViews looks up its views.
        setContentView(R.layout.launch_findpassword_phone_certification);

        mActivityManager.addActivity(this);

        initViews();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Unregisters this screen from the activity registry it joined in onCreate.
        mActivityManager.removeActivity(this);
    }
}
