/*
 * Runs a password-recovery screen: it takes an account ID, posts it to a server on a worker
 * thread, and turns the reply into an alert or a move to the next screen. The worker parses the
 * reply's XML into a CheckIDList and hands its code and detailcode to `handler` on the main
 * thread. `handler` checks the stored ID against an e-mail pattern and picks an outcome.
 * `mHandler` then shows the matching alert or, after a one-second progress wheel, opens
 * GBClientFindPasswordSelectActivity with the ID. mEmailAddress is set in onClick before the
 * thread starts and is read later by the worker and both handlers.
 */
package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientFindPasswordActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "GBClientFindPasswordActivity";
    /**
     * These are the message codes for mHandler's switch: REQUEST_PROCESS opens the next screen and
     * each of the other codes shows one alert.
     */
    private final int REQUEST_PROCESS = 0;
    private final int WRONG_TYPE_ID = 1;
    private final int NOT_EXIST_ID = 2;
    private final int SERVER_TIME_OUT_MESSAGE = 3;
    private final int FACEBOOK_ID_ERROR = 4;

    private ImageView mBackBtn;
    private Button mCountinueBtn;

    /**
     * This is a shared singleton list of open activities; this screen adds itself in onCreate and
     * removes itself in onDestroy.
     */
    private AppActivityManager mActivityManager = AppActivityManager.getInstance();

    private EditText mEmailAddressEditText;
    /**
     * Holds the field text copied on each Continue tap; it must be set before
     * sendFindPasswordRequest runs, because the worker sends it and the handlers later validate
     * and forward it.
     */
    private String mEmailAddress;

    /**
     * Built once in initViews and shown by `handler` only after a "success" reply. It is not
     * cancelable, so it stays up until mHandler dismisses it.
     */
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Called before setContentView, so any locale change it makes is already in effect when
    	// the layout is inflated.
    	SettingUtil.applyLocale(this);
        setContentView(R.layout.launch_find_password);
        mActivityManager.addActivity(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The wheel may still be showing if the activity is destroyed during the one-second delay;
        // it is dismissed here so its window is not left attached to a dead activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (mActivityManager != null) {
            mActivityManager.removeActivity(this);
        }
    }

    private void initViews() {
        mCountinueBtn = (Button) findViewById(R.id.continue_btn);
        mCountinueBtn.setOnClickListener(this);

        mEmailAddressEditText = (EditText) findViewById(R.id.et_email_address);
        mEmailAddressEditText.addTextChangedListener(new IdTextWatcher());

        // With a "userid" extra the field starts filled and Continue starts enabled. Without one
        // the field is empty, so Continue stays disabled until IdTextWatcher sees text.
        String str = getIntent().getStringExtra("userid");
        if(str!=null)
        {
        	mEmailAddressEditText.setText(str);
        	mCountinueBtn.setEnabled(true);
        }
        else
        {
        	mCountinueBtn.setEnabled(false);
        }


        LinearLayout layoutTitleBar = (LinearLayout) findViewById(R.id.title_bar);
        // The title bar and the body each get a bitmap that repeats only along X, so the image
        // tiles across the width of the view.
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.top_bg);
        BitmapDrawable bmdr = new BitmapDrawable(bm);
        bmdr.setTileModeX(Shader.TileMode.REPEAT);
        layoutTitleBar.setBackgroundDrawable(bmdr);

        LinearLayout layoutContents = (LinearLayout) findViewById(R.id.main_layout);
        bm = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.bg_nation_3_pattern);
        bmdr = new BitmapDrawable(bm);
        bmdr.setTileModeX(Shader.TileMode.REPEAT);
        layoutContents.setBackgroundDrawable(bmdr);

        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mCountinueBtn = (Button) findViewById(R.id.continue_btn);
        mCountinueBtn.setOnClickListener(this);

        // A dialog in the OnlyProgressWheel style that holds nothing but a wrap-content
        // ProgressBar.
        mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        ProgressBar pb = new ProgressBar(this);
        mProgressDialog.addContentView(pb, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);
        // Consumes the first press of the search key (repeat count 0) while the wheel is up and
        // lets every other key through. Together with setCancelable(false), this means back does
        // not close the wheel either.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_btn:
            finish();
            break;
        case R.id.continue_btn:
            // Copies the text at tap time, so the request carries what the field held when
            // Continue was pressed.
            mEmailAddress = mEmailAddressEditText.getText().toString();
            sendFindPasswordRequest();
            break;
        }
    }

    /**
     * Keeps Continue enabled only while the field holds at least one character; deleting the last
     * character gives length 0 and disables it.
     */
    private class IdTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (s.toString().length() > 0) {
                mCountinueBtn.setEnabled(true);
            } else {
                mCountinueBtn.setEnabled(false);
            }
        }
    }

    private void sendFindPasswordRequest() {
        // Network I/O cannot run on the main thread, so the request runs on a worker thread. Every
        // exception, including the network-readiness check, and every answer other than 200 is
        // reported as SERVER_TIME_OUT_MESSAGE.
        Thread t = new Thread() {
            public void run() {
                try {
                	// Network 체크
                	SettingUtil.installDefaultCertificate(GBClientFindPasswordActivity.this);

                    // Url 설정.
                    String url_str = "https://pcms.service.example/gc/app/GCMPwCtnSearch.pcms";
                    // Both timeouts are 15000 ms, so a stalled connect or read throws and ends in
                    // the network-error alert.
                    HttpURLConnection conn = SettingUtil.openConnection(url_str);
                	conn.setReadTimeout(15000);
                	conn.setConnectTimeout(15000);
                	conn.setRequestMethod("POST");
                	conn.setDoInput(true);
                	conn.setDoOutput(true);
                	
                    // The ID is sent as the single form field "id", encoded by
                    // SettingUtil.buildQueryString and written as UTF-8 in the POST body.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", mEmailAddress);
                    log(false, "user_id :" + mEmailAddress);
                	OutputStream os;
                	// If the first getOutputStream fails the SSL handshake, a server certificate
                	// is installed and a new connection is opened with the same settings. A second
                	// failure goes to the outer catch.
                	try {
                        os = conn.getOutputStream();
                	} catch(SSLHandshakeException ex) {
                		SettingUtil.installServerCertificate(GBClientFindPasswordActivity.this);
                		conn = SettingUtil.openConnection(url_str);
                		conn.setReadTimeout(15000);
                		conn.setConnectTimeout(15000);
                		conn.setRequestMethod("POST");
                		conn.setDoInput(true);
                		conn.setDoOutput(true);
                        os = conn.getOutputStream();
                	}
                	
                    // BufferedWriter를 이용하여 보낼 데이터를 적어줍니다.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    // 버퍼에 있는 내용을 전송하고 버퍼를 비워줍니다.
                    writer.flush();
                    // 사용한 객체를 닫아줍니다.
                    writer.close();
                    os.close();
                    // getOutputStream has already connected, so this call adds nothing;
                    // getResponseCode below completes the request and reads the status.
                    conn.connect();

                    // 응답 Code 가져오기.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();

                        // Xml 파일 얻기..
                        CheckIDList list = parseCheckResponse(is);
                        // Only code and detailcode cross to the main thread, in a Bundle under
                        // "CODE" and "DETAILCODE". A reply that fails to parse still sends a
                        // message, because parseCheckResponse then returns code "failure".
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("CODE", list.code);
                        b.putString("DETAILCODE", list.detailcode);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                	e.printStackTrace();
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                }
            }
        };
        t.start();
    }

    /**
     * Holds the four text values read from the reply XML.
     */
    private class CheckIDList {
        String code;
        String detailcode;
        String ctn;
        String key;

        public CheckIDList(String code, String detailcode, String ctn, String key) {
            this.code = code;
            this.detailcode = detailcode;
            this.ctn = ctn;
            this.key = key;
        }
    }

    /**
     * Walks every parser event and takes the text of any element named code, detailcode, ctn or
     * key. If a name appears twice, the later element overwrites the earlier value.
     */
    private CheckIDList parseCheckResponse(InputStream is) {
        XmlPullParser parser;

        // Defaults are code "failure" and empty strings. A reply missing an element therefore
        // keeps that element's default, and the rest of the reply is still read.
        String code = "failure";
        String detailcode = "";
        String ctn = "";
        String key = "";

        // This object is returned if parsing throws at any point, so values already read are
        // discarded and the caller sees code "failure" with an empty detailcode.
        CheckIDList qalist = new CheckIDList(code, detailcode, ctn, key);
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(is));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                // Text events carry no name, so getName returns null for them and they are
                // skipped.
                if (name == null) {
                    continue;
                } else if (name.equals("code")) {
                    code = parser.nextText();
                    log(true, "code :" + code);
                } else if (name.equals("detailcode")) {
                    detailcode = parser.nextText();
                    log(true, "detailcode :" + detailcode);
                } else if (name.equals("ctn")) {
                    ctn = parser.nextText();
                    log(true, "ctn :" + ctn);
                } else if (name.equals("key")) {
                    key = parser.nextText();
                    log(true, "key :" + key);
                }
            }
            qalist = new CheckIDList(code, detailcode, ctn, key);
            log(false, "find_pw_code : " + code);
            log(false, "find_pw_ctn : " + ctn);
            log(false, "find_pw_key : " + key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qalist;
    }

    /**
     * Created during construction on the main thread, so it handles the worker's message there and
     * may touch views.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Replies that arrive after the activity has started finishing are dropped, so no
            // dialog opens on a closing window.
            if (isFinishing()) {
                return;
            }
            String code   = msg.getData().getString("CODE");
            String detailcode = msg.getData().getString("DETAILCODE");

            if (mEmailAddress.matches(".+@.*\\p{Alnum}{2,}(\\.\\p{Alnum}+){1,2}$.*")) {
            	// A code other than "success" or "failure" sends no message, so nothing is shown
            	// for it.
            	if(code.equals("success")) {
        		    mProgressDialog.show();
            		// The TimerTask runs on the Timer's own thread, so it posts REQUEST_PROCESS to
            		// mHandler rather than touching views; the result is a one-second wheel before
            		// the next screen opens.
            		TimerTask taskShowProgressDialog = new TimerTask() {
        				public void run() {
        					cancel();
        					mHandler.sendEmptyMessage(REQUEST_PROCESS);
        				}
            		};

            		new Timer().schedule(taskShowProgressDialog, 1000);

            	} else if(code.equals("failure")) {
            		// A detailcode of "1" selects the FACEBOOK_ID_ERROR alert; any other value,
            		// including the empty default, selects the NOT_EXIST_ID alert.
            		if(detailcode.equals("1")) {
                		mHandler.sendEmptyMessage(FACEBOOK_ID_ERROR);
            		} else {
                		mHandler.sendEmptyMessage(NOT_EXIST_ID);
            		}
            	}
            } else {
                mHandler.sendEmptyMessage(WRONG_TYPE_ID);
            }
        };
    };

    /**
     * Runs on the main thread and maps each message code to one UI action; it is fed by `handler`,
     * by the timer task and by the worker's error path.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
            case REQUEST_PROCESS:
            {
                // Dismisses the wheel shown by `handler` before leaving, so it is not still up
                // when the user comes back.
                mProgressDialog.dismiss();
            	Intent intent=new Intent(GBClientFindPasswordActivity.this,GBClientFindPasswordSelectActivity.class);
            	intent.putExtra("USERID", mEmailAddress);
            	// This activity is not finished here, so it stays in AppActivityManager's list and
            	// remains behind the next screen.
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	startActivity(intent);
            	break;
            }

            // This alert and the NOT_EXIST_ID alert follow non-success replies, for which
            // `handler` never shows the wheel, so neither dismisses it.
            case WRONG_TYPE_ID: {
                AlertDialog.Builder builder = new AlertDialog.Builder(GBClientFindPasswordActivity.this);
                builder.setTitle(R.string.setting_notify);
                builder.setIcon(R.drawable.ic_dialog_menu_generic);
                builder.setMessage(R.string.request_password_wrong_id);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.launcher_popup_btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichDialog) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                break;
            }
            case NOT_EXIST_ID: {
                AlertDialog.Builder builder = new AlertDialog.Builder(GBClientFindPasswordActivity.this);
                builder.setTitle(R.string.setting_notify);
                builder.setIcon(R.drawable.ic_dialog_menu_generic);
                builder.setMessage(R.string.request_password_re_id);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.launcher_popup_btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichDialog) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                break;
            }
            // Reached from the worker on any exception or non-200 status. The wheel is dismissed
            // first in case it is still up.
            case SERVER_TIME_OUT_MESSAGE: {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(GBClientFindPasswordActivity.this);
                builder.setTitle(R.string.launcher_network_error);
                builder.setIcon(R.drawable.ic_dialog_menu_generic);
                builder.setMessage(R.string.login_server_no_response_summary);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.launcher_popup_btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichDialog) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                break;
            }
            // The title reuses the network-error string, and the message is the text shown for
            // detailcode "1".
            case FACEBOOK_ID_ERROR: {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(GBClientFindPasswordActivity.this);
                builder.setTitle(R.string.launcher_network_error);
                builder.setIcon(R.drawable.ic_dialog_menu_generic);
                builder.setMessage(R.string.login_findpw_facebook_error);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.launcher_popup_btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichDialog) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                break;
            }
            }
        }
    };

    /**
     * Sends the message to LogHelper under this class's tag. In the shown calls, true marks the
     * per-element values in parseCheckResponse, and false marks the user ID line and the summary
     * lines.
     */
    private static void log(boolean bDebugOnly, String message) {
    	LogHelper.logMessage(bDebugOnly, TAG, message);
    }

}
