/*
 * Lets a user book a call-back reservation by picking a country calling code and entering a phone
 * number, then posting them with a user id to a server. onCreate takes the user id from intent
 * extras, from saved settings, or from the user-info provider. The flag container opens a country
 * picker, whose result sets mCountryNumber, mCountryCode and the flag image. The button checks
 * mCountryCode, shows a progress wheel and starts a background thread that reports through two
 * Handlers. Dialogs raised while paused are kept in mMissedDialog and replayed in onResume.
 */
package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.contacts.CountryCodeActivity;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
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

/**
 * One onClick method serves every clickable view here and dispatches on view id: back, flag
 * container and reservation button.
 */
public class GBClientFindPasswordCallReservationActivity  extends Activity implements View.OnClickListener {
    
    private static final String TAG = "GBClientFindPasswordCallReservationActivity";

    private Context mContext;
    
    private ImageView mBackBtn;
    private LinearLayout mNationalflagcontainer;
    private ImageView mNationalFlag;
    private EditText mNumberEditText;
    private Button mReservationBtn;
    private LinearLayout mReservationTxt;
    
    /**
     * Process-wide manager: this activity registers in onCreate, removes itself in onDestroy, and
     * asks it to finish the QnA activities after a successful reservation.
     */
    private AppActivityManager mActivityManager = AppActivityManager.getInstance();

    /**
     * Letter code resolved from the chosen calling number, such as "kor" for "82". It stays null
     * until a picker result resolves, and the reservation button refuses to send while it is null
     * or empty.
     */
    private String mCountryCode;
    /**
     * Calling number from the picker, sent as the "ncode" body field.
     */
    private String mCountryNumber;
    /**
     * Sent as "id". It stays null if none of the three sources in onCreate yields a value.
     */
    private String mUserID;
    /**
     * Selects both the user id source in onCreate and the request "type": "1" when true, "2"
     * otherwise.
     */
    private boolean mIsFromFindPW = false;
    
    /**
     * Request codes and Handler what-codes are separate namespaces, so REQUEST_CODE_COUNTRY_CHOOSE
     * and NO_SELECT_COUNTRY_CODE may both be 1. Message codes must stay non-zero because
     * mMissedDialog uses 0 for "nothing pending".
     */
    private final int REQUEST_CODE_COUNTRY_CHOOSE = 1;
    private final int SERVER_TIME_OUT_MESSAGE = 3;
    private final int NO_SELECT_COUNTRY_CODE = 1;   
    private final int RESERVATION_COMPLETE = 2;
    /**
     * Single column, so the user id is read at index 0.
     */
    final String[] infoProjection =
        {
                "user_id",
        };
    
    /**
     * Built in initViews, shown when a request starts, and dismissed by every mHandler case and by
     * onDestroy.
     */
    private Dialog mProgressDialog = null;

    /**
     * What-code of a dialog that arrived while the activity was paused. Only the latest one is
     * kept.
     */
    private int mMissedDialog =0;
    /**
     * True between onResume and onPause, and every mHandler case shows its alert only while it is
     * true.
     */
    private boolean mIsForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getBaseContext();
        SettingUtil.applyLocale(this);
        Intent intent = getIntent();
        log(false, "getIntent :" + intent);
        // getExtras() is dereferenced directly, so the launching intent is expected to carry an
        // extras bundle.
        mIsFromFindPW = intent.getExtras().getBoolean("FromPWSelect", false);
        log(false, "IsFromFindPW : " + mIsFromFindPW);
        
        if(mIsFromFindPW) {
            mUserID = intent.getExtras().getString("ReservationUserId");
            log(false, "UserID: " + mUserID);
        } else {
            // Saved settings take priority. Otherwise the first row of the user-info provider
            // supplies the id.
            if(SettingUtil.hasUserId(mContext)) {
                mUserID = SettingUtil.getUserId(mContext);
            }else {
                Cursor cursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
                        infoProjection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if(cursor.getCount() > 0) {
                            mUserID = cursor.getString(0);
                            log(false, "UserID: " + mUserID);
                        }
                    }
                    cursor.close();
                }
            }
        }
        // The layout must be set before initViews, because initViews looks up views with
        // findViewById.
        setContentView(R.layout.launch_findpassword_reservations);
        mActivityManager.add_QnA_Activity(this);  

        initViews();
    }
    
    /*
     * 응답 XML의 "code" 값을 반환, 없으면 "failure"
     * 실질적으로는 성공("success") 여부만 Handling 해주면 됨
     */
    private String parseResultCode(InputStream is) { 
        // Returned unchanged when no "code" tag is found or parsing throws before one is read.
        String code = "failure";
        
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(is));
            // Every tag named "code" overwrites the result, so the last one wins. For example,
            // <r><code>success</code></r> yields "success". nextText leaves the parser on the
            // END_TAG, and the next call steps past it.
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                if(tagName != null && tagName.equals("code")) {
                    code = parser.nextText();
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
    
    /**
     * Does the network work on a new thread and hands results to the UI thread through handler and
     * mHandler.
     */
    private void requestReservation() {
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String targetUrl = "https://pcms.service.example/gc/app/GCMReserveCounsel.pcms";
                    // A default certificate is installed first. If the handshake fails when
                    // opening the output stream, the server certificate is installed and the
                    // connection is rebuilt once with identical settings. A second failure falls
                    // through to the outer catch.
                    SettingUtil.installDefaultCertificate(GBClientFindPasswordCallReservationActivity.this);
                    conn = SettingUtil.openConnection(targetUrl);
                    // 15 s limits for both connecting and reading. A timeout raises an exception
                    // and ends in the network error dialog.
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    // Form fields id, ncode, ctn and type. The phone number is sent exactly as
                    // typed.
                    HashMap<String,String> bodyParams = new HashMap<String,String>();
                    bodyParams.put("id", mUserID);
                    bodyParams.put("ncode", mCountryNumber);
                    bodyParams.put("ctn", mNumberEditText.getText().toString());
                    if(mIsFromFindPW) {
                        bodyParams.put("type", "1");
                    } else {
                        bodyParams.put("type", "2");
                    }
                    
                    log(false, "Server_id : " + mUserID);
                    log(false, "Server_ncode : " + mCountryNumber);
                    log(false, "Server_ctn : " + mNumberEditText.getText().toString());
                    
                    OutputStream os;
                    try {
                        os = conn.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.installServerCertificate(GBClientFindPasswordCallReservationActivity.this);
                        conn = SettingUtil.openConnection(targetUrl);
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }
                    // The map is encoded by buildQueryString and written as the UTF-8 request
                    // body. The stream is closed before the response is read.
                    BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, "UTF-8"));
                    String encodeText = SettingUtil.buildQueryString(bodyParams);
                    writer .write(encodeText);
                    writer .flush();
                    writer .close();
                    os.close();
                    
                    conn.connect(); 
                    // Only a 200 response posts a result to handler. Any other status shows the
                    // network error dialog.
                    if(conn.getResponseCode() == 200) {
                        InputStream is = conn.getInputStream();
                        String code;
                        try {
                            // The stream is closed in finally, so a parse call that throws still
                            // releases it.
                            code = parseResultCode(is);
                        } finally {
                            is.close();
                        }
                        // Carries the parsed code under the key "CODE", which handler reads back.
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("CODE", code);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                    }
                    conn.disconnect();

                } catch(Exception e) {
                    e.printStackTrace();
                    // Any exception, including a failed certificate retry, shows the same network
                    // error dialog as a non-200 status.
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                } finally {
                    if (conn != null) {
                        // The connection is released here as well, so an exception thrown before
                        // the disconnect above still closes it.
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }
    
    /**
     * Created when the activity is constructed on the main thread, so it runs there. "success"
     * with a country code shows a toast and finishes the QnA activities. "success" without a
     * country code asks for a country. Any other code, including the default "failure", shows the
     * network error.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String code = msg.getData().getString("CODE");
            
            if(code.equals("success")) {
                if(mCountryCode != null && !mCountryCode.equals("")) {
                    Toast.makeText(GBClientFindPasswordCallReservationActivity.this, R.string.request_password_reservations_complete, Toast.LENGTH_LONG).show();
                    AppActivityManager.getInstance().finish_QnA_Activity();
                } else {
                    mHandler.sendEmptyMessage(NO_SELECT_COUNTRY_CODE);
                }
            } else {
                mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
            }
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the country picker result is handled. A cancelled pick or a missing "number" extra
        // leaves the previous selection in place.
        switch (requestCode) {
            case REQUEST_CODE_COUNTRY_CHOOSE:
                if (resultCode == Activity.RESULT_OK) {
                    String number = data.getStringExtra("number");
                    if (number != null) {
                        updateCountryNumber(number);
                    }
                }
                break;
        }
    }
    
    /**
     * Maps a calling number to a drawable name and sets mCountryCode as a side effect. "1" and
     * "82" are resolved directly. Other numbers query the country provider for the newest matching
     * row. For example, a stored code "JPN" gives "big_jpn" and mCountryCode "JPN". If no row
     * matches, it returns "" and mCountryCode keeps its earlier value.
     */
    private String resolveFlagResourceName(String number) {
        String flagResName = "";
        final String[] projection = { "code", };
        String[] args = { number };

        if (number.equals("1")) {
            flagResName = "big_usa";
            mCountryCode = "usa";
        } else if (number.equals("82")) {
            flagResName = "big_kor";
            mCountryCode = "kor";
        } else {
            Cursor c = getContentResolver().query(GBContactsCountryProvider.CONTENT_URI_COUNTRY, projection, "number = ?", args, "_id DESC LIMIT 1");
            if (c != null) {
                if (c.moveToFirst()) {
                    flagResName = "big_" + c.getString(0).toLowerCase();
                    mCountryCode = c.getString(0);
                }
                c.close();
            }
        }

        return flagResName;
    }
    
    private void updateCountryNumber(String number) {
    	mCountryNumber = number;
        log(false, "Reservation_CountryNumber : " + mCountryNumber);
    	// Moves the cursor to the end of any text already typed.
    	int endIndex = mNumberEditText.getText().length();
		mNumberEditText.setSelection(endIndex, endIndex);
        String flagResName = resolveFlagResourceName(number);
        // The resolver returns "" rather than null. An empty name finds no drawable, so the
        // default flag is shown.
        if (flagResName != null) {
            showNationalFlag(flagResName);
        }
    }

    private void initViews() {
        LinearLayout mTitleLayout = (LinearLayout)findViewById(R.id.title_bar);
        // Both backgrounds tile their bitmap horizontally only.
        Bitmap codeBgTop = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(codeBgTop);
        bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        mTitleLayout.setBackgroundDrawable(bitmapDrawable);    
        
        LinearLayout mMainLayout = (LinearLayout)findViewById(R.id.main_layout);
        Bitmap dialpadPattern = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
        BitmapDrawable bitmapDrawableMain = new BitmapDrawable(dialpadPattern);
        bitmapDrawableMain.setTileModeX(Shader.TileMode.REPEAT);
        mMainLayout.setBackgroundDrawable(bitmapDrawableMain);    
        
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        
        mNationalflagcontainer = (LinearLayout) findViewById(R.id.national_flag_container);
        mNationalflagcontainer.setOnClickListener(this);
 
        mNationalFlag = (ImageView) findViewById(R.id.image_view_national_flag);

        mNumberEditText = (EditText) findViewById(R.id.et_number);
        mNumberEditText.addTextChangedListener(new NumTextWatcher());

        mReservationBtn = (Button) findViewById(R.id.reservation_btn);
        mReservationBtn.setEnabled(false);
        mReservationBtn.setOnClickListener(this);
        
        mReservationTxt = (LinearLayout) findViewById(R.id.request_password_customer_center_txt2);
        
        // 예약 상태값에 따라 고객센터 안내 문구 표시 여부 결정
        switch (SettingUtil.getLocaleSet(mContext)) {
            case 0:
                mReservationTxt.setVisibility(View.GONE);
                break;
            case 1:
                mReservationTxt.setVisibility(View.VISIBLE);
                break;
    
            case 2:
                mReservationTxt.setVisibility(View.GONE);
                break;
                
            case 3:
                mReservationTxt.setVisibility(View.GONE);
                break;
    
            case 4:
                mReservationTxt.setVisibility(View.GONE);
                break;

            case 5:
                mReservationTxt.setVisibility(View.VISIBLE);
                break;
        }
        
        // The dialog shows only a spinner and can't be cancelled, so it stays up until an mHandler
        // case or onDestroy dismisses it.
        mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel); 
        ProgressBar progressBar = new ProgressBar(this);  
        mProgressDialog.addContentView(progressBar, new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);

        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first press of the search key (repeat count 0) and passes every
                // other key on.
                if(keyCode == KeyEvent.KEYCODE_SEARCH) {
                    if(event.getRepeatCount() == 0) {
                        return true;
                    }
                }
                return false;
            }
        });
    }    
    
    private void showNationalFlag(String flagResName) {
        // getIdentifier returns 0 when no drawable has that name, and then the default flag is
        // shown.
        int flagResId = getResources().getIdentifier(flagResName, "drawable", getPackageName());
        if (flagResId != 0) {
            mNationalFlag.setImageResource(flagResId);
        } else {
            mNationalFlag.setImageResource(R.drawable.big_country_default);
        }
    }

    /**
     * Enables the reservation button whenever the field holds at least one character. The content
     * itself isn't checked.
     */
    private class NumTextWatcher implements TextWatcher {
        public NumTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (charSequence.length() > 0) {
                mReservationBtn.setEnabled(true);
            } else {
                mReservationBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
    
    private static void log(boolean isErrorLevel, String msg) { 
        LogHelper.logMessage(isErrorLevel, TAG, msg);
    }
    
    /**
     * The three cases follow the same pattern: dismiss the progress wheel, build a non-cancelable
     * alert, then show it if in the foreground or else record its what-code for onResume.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case SERVER_TIME_OUT_MESSAGE: {
                    if(mProgressDialog != null) {
                        if(mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(GBClientFindPasswordCallReservationActivity.this);
                    builder.setTitle(R.string.launcher_network_error);
                    builder.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder.setMessage(R.string.login_server_no_response_summary);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    if(mIsForeground) {
                        builder.show();
                        // Cleared after showing so that onResume won't replay a dialog already
                        // seen.
                        mMissedDialog = 0;
                    } else {
                        // Overwrites any earlier missed dialog, so only the most recent one is
                        // replayed.
                        mMissedDialog = SERVER_TIME_OUT_MESSAGE;
                    }
                    break;
                }
                
                case NO_SELECT_COUNTRY_CODE: {
                    if(mProgressDialog != null) {
                        if(mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(GBClientFindPasswordCallReservationActivity.this);
                    builder.setTitle(R.string.setting_notify);
                    builder.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder.setMessage(R.string.dialer_select_country_number_message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    if(mIsForeground) {
                        builder.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = NO_SELECT_COUNTRY_CODE;
                    }
                    break;
                }
                
                case RESERVATION_COMPLETE: {
                    if(mProgressDialog != null) {
                        if(mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(GBClientFindPasswordCallReservationActivity.this);
                    builder.setTitle(R.string.setting_notify);
                    builder.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder.setMessage(R.string.request_password_reservations_complete);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // OK on the completion dialog closes every activity tracked by the
                            // manager, not just this one.
                            AppActivityManager.getInstance().finishAllActivity();
                        }
                    });
                    if(mIsForeground) {
                        builder.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = RESERVATION_COMPLETE;
                    }
                    break;
                }
            }
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn :
                finish();
                break;
            
            case R.id.national_flag_container :
                // The picker returns its result to onActivityResult under
                // REQUEST_CODE_COUNTRY_CHOOSE.
                Intent countryCodeIntent = new Intent("com.priralio.GCAClient.contacts.action.SELECT_NATION");
                countryCodeIntent.setClass(this, CountryCodeActivity.class);
                countryCodeIntent.putExtra("fromCtn", true);
                startActivityForResult(countryCodeIntent, REQUEST_CODE_COUNTRY_CHOOSE);
                break;
                
            case R.id.reservation_btn :
                /**
                 * 국가번호를 선택하지 않았을 경우,
                 * 예약API서버 호출 전에 Client Side에서 체크
                 */
                if(mCountryCode  == null || mCountryCode.equals("")) {
                    mHandler.sendEmptyMessage(NO_SELECT_COUNTRY_CODE);
                } else {
                    // Guards against showing the wheel twice.
                    if(mProgressDialog != null && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    requestReservation();
                }
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if(mProgressDialog != null) {
            if(mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        if (mActivityManager != null) {
            mActivityManager.remove_QnA_Activity(this);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();      
        // From here on, mHandler records dialogs instead of showing them.
        mIsForeground = false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        mIsForeground = true;
        
        // Zero means no dialog is pending. Any dialog missed while paused is replayed here.
        if(mMissedDialog != 0) {
            mHandler.sendEmptyMessage(mMissedDialog);
        }
    }
}
