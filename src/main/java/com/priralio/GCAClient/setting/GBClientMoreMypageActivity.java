/*
 * Shows the signed-in user's account page: a masked id, a credit and bonus point balance, and
 * three month tabs of usage history, all refreshed from a billing server each time the screen
 * resumes. onResume reads the cached first user row from the settings provider, shows it under a
 * progress wheel, and asks mHandler to start a credit request on a worker thread. That thread
 * posts its parsed reply to sendHandler. On success, sendHandler writes the new balances back to
 * the provider; in every case it then asks mHandler to start the history request. The history
 * thread fills the shared mHistoryData slots in place and posts a result code to handler, which
 * closes the wheel and shows the first slot, or queues a failure dialog. Error dialogs raised
 * while the screen is paused are remembered in mMissedDialog and replayed on the next resume.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.ui.ClientPhoneApp;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The activity is itself the click listener for the three month tabs, the back button and the
 * bonus detail button, so every setOnClickListener(this) in initViews and loadUserInfo routes to
 * onClick.
 */
public class GBClientMoreMypageActivity extends Activity implements View.OnClickListener {
    private static final String TAG = GBClientMoreMypageActivity.class.getSimpleName();
    /**
     * The presence of this query key decides, in getReferrerMapFromUri, whether the launch URI is
     * parsed as campaign parameters or treated as a plain referral.
     */
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";

    /**
     * These balances are shown in the header. They are seeded from the provider in loadUserInfo
     * and replaced when a successful credit reply reaches sendHandler.
     */
    private float mCreditVal = 0;
    private float mBonusPointVal = 0;
    /**
     * Holds the id from the first provider row. It is sent as the request id in both server calls
     * and used as the where-argument when sendHandler writes balances back. It stays empty if the
     * provider has no row.
     */
    private String mUserId = "";
    /**
     * Read once in onCreate and sent with both requests; it is not reread on later resumes.
     */
    private String mLoginPW = "";

    private TextView mFirstTab, mSecondTab, mThirdTab;
    private ImageView mBonusPointBtn, mBackBtn;
    private TextView mRechargeValTxt, mSendInValTxt, mPointConvertedValTxt;
    private TextView mCallValTxt, mSendOutValTxt, mTTValTxt;
    private TextView mMyIdValTxt, mMyCreditValTxt, mMyBonusPointValTxt;
    /**
     * A single progress wheel built in initViews and shown by loadUserInfo. It is closed by the
     * history success path, by the timeout and failure dialogs, by a credit thread exception, or
     * in onDestroy.
     */
    Dialog mProgressDialog;
    /**
     * Month names from resources, indexed by Calendar.MONTH (0 for January), so the array needs
     * twelve entries in calendar order.
     */
    private String[] mMonth;
    private Context mContext = null;

    /**
     * The column order here must match USER_ID_INDEX, CREDIT_INDEX and BONUS_POINT_INDEX, because
     * loadUserInfo reads the columns by position.
     */
    final String[] infoProjection = new String[] { "user_id", "credit", "bonus_point" };

    final int USER_ID_INDEX = 0;
    final int CREDIT_INDEX = 1;
    final int BONUS_POINT_INDEX = 2;

    final String[] PWProjection = new String[] { "user_password" };

    /**
     * Holds one month of history as the raw strings from the server. Each value is parsed with
     * Float.parseFloat only when it is displayed, so the initial "0" shows as 0.00.
     */
    private class HistoryData {
        String month, recharge, sendin, pointconvert, calls, sendout, tt;

        public HistoryData(String _month, String _recharge, String _sendin,
                String _pointconvert, String _calls, String _sendout, String _tt) {
            month = _month;
            recharge = _recharge;
            sendin = _sendin;
            pointconvert = _pointconvert;
            calls = _calls;
            sendout = _sendout;
            tt = _tt;
        }
    }

    /**
     * Carries the credit reply from parseCreditInfo back to the worker thread, which copies its
     * three strings into a Bundle for sendHandler.
     */
    private class InfoResult {
        String code, credit, point;

        public InfoResult(String resultCode, String creditVal, String pointVal) {
            code = resultCode;
            credit = creditVal;
            point = pointVal;
        }
    }

    /**
     * Three reusable slots, filled in place by parseHistoryResponse in the order the history
     * elements appear. Slot 0 feeds the first tab, labelled with the current month; slot 1 feeds
     * the second tab and slot 2 the third. A field missing from a later reply keeps its earlier
     * value.
     */
    HistoryData[] mHistoryData = new HistoryData[] {
            new HistoryData("0", "0", "0", "0", "0", "0", "0"),
            new HistoryData("0", "0", "0", "0", "0", "0", "0"),
            new HistoryData("0", "0", "0", "0", "0", "0", "0") };

    /**
     * These are the what codes for mHandler. They must stay nonzero, because mMissedDialog uses 0
     * to mean that no dialog is pending.
     */
    private final int GET_HISTORY = 4000;
    private final int SERVER_TIME_OUT_MESSAGE = 4001;
    private final int GET_HISTORY_FAIL = 4002;
    private final int GET_CREDIT_INFO = 4005;

    /**
     * True between onResume and onPause. The error dialogs are shown only while this is set.
     */
    private boolean isForeground = false;
    /**
     * Stores the what code of the last error dialog that arrived while the screen was paused. A
     * later error overwrites an earlier one, so at most one dialog is replayed on resume.
     */
    private int mMissedDialog = 0;

    /**
     * Created on the main thread along with the activity, so its messages run there. Both request
     * threads send messages here to start the next step or to raise an error dialog, instead of
     * building dialogs themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_HISTORY:
                    fetchHistory();
                    break;

                case SERVER_TIME_OUT_MESSAGE: {
                    // The wheel is not cancelable, so it is closed first; otherwise it would stay
                    // on screen with the alert.
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            GBClientMoreMypageActivity.this);
                    builder.setTitle(R.string.launcher_network_error);
                    builder.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder.setMessage(R.string.login_server_no_response_summary);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    // While paused, the dialog is not shown. Its code is saved instead, and
                    // onResume resends that code, which rebuilds the same dialog here.
                    if (isForeground) {
                        builder.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SERVER_TIME_OUT_MESSAGE;
                    }
                    break;
                }

                case GET_HISTORY_FAIL: {
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            GBClientMoreMypageActivity.this);
                    builder.setTitle(R.string.setting_notify);
                    builder.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder.setMessage("실패");
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    if (isForeground) {
                        builder.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = GET_HISTORY_FAIL;
                    }

                    break;
                }
                case GET_CREDIT_INFO:
                    fetchCreditInfo();
                    break;
            }
        }
    };

    /**
     * Receives the result code of the history request. Both branches show slot 0. Only the success
     * branch closes the wheel here; on failure, the GET_HISTORY_FAIL dialog closes it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Uses the English locale with exactly two fraction digits, so 1234.5 shows as
            // 1,234.50 with comma grouping whatever the device locale. The same format is built in
            // sendHandler, onClick and loadUserInfo.
            NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
            format.setMaximumFractionDigits(2);
            format.setMinimumFractionDigits(2);
            if (msg.getData().getString("CODE").equals("success")) {
                // Progress Dialog Stop
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                // Slot 0 is written regardless of which tab is selected, so after a refresh the
                // figures match the first tab only.
                mRechargeValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].recharge)));
                mSendInValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].sendin)));
                mPointConvertedValTxt.setText(format.format(Float
                        .parseFloat(mHistoryData[0].pointconvert)));
                mCallValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].calls)));
                mSendOutValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].sendout)));
                mTTValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].tt)));
            } else {
                // The failure message is queued before the views are set but runs after this
                // message finishes. The dialog therefore appears over whatever values the parser
                // left in slot 0.
                mHandler.sendEmptyMessage(GET_HISTORY_FAIL);
                mRechargeValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].recharge)));
                mSendInValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].sendin)));
                mPointConvertedValTxt.setText(format.format(Float
                        .parseFloat(mHistoryData[0].pointconvert)));
                mCallValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].calls)));
                mSendOutValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].sendout)));
                mTTValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].tt)));
            }
        }
    };

    /**
     * Receives the credit reply. A success code stores the new credit and bonus point in the
     * provider row for mUserId and updates the header; any other code leaves the cached values on
     * screen. Both branches then start the history request, so history is loaded even when the
     * credit step fails.
     */
    private final Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String code = msg.getData().getString("CODE");
            String creditVal = msg.getData().getString("CREDIT");
            String pointVal = msg.getData().getString("POINT");

            if (code.equals("success")) {
                ContentValues cv = new ContentValues();
                cv.put("credit", creditVal);
                cv.put("bonus_point", pointVal);

                // The values are stored as the server's strings, and loadUserInfo later reads them
                // back with getFloat.
                mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
                        cv, "user_id = ?", new String[] { mUserId });
                // These fields are parsed again here so that the header and the fields agree with
                // what was just written to the provider.
                mCreditVal = Float.parseFloat(creditVal);
                mBonusPointVal = Float.parseFloat(pointVal);

                NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
                format.setMaximumFractionDigits(2);
                format.setMinimumFractionDigits(2);

                String mMyCreditValStr = format.format(mCreditVal);
                mMyCreditValTxt.setText(mMyCreditValStr);

                String mMyBonusPointValStr = format.format(mBonusPointVal);
                mMyBonusPointValTxt.setText(mMyBonusPointValStr);

                mHandler.sendEmptyMessage(GET_HISTORY);
            } else {
                mHandler.sendEmptyMessage(GET_HISTORY);
            }
        }
    };

    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        return super.checkCallingOrSelfUriPermission(uri, modeFlags);
    }

    /**
     * Builds analytics campaign fields from the launch URI. A null URI gives an empty map, so
     * setAll in onResume adds nothing.
     */
    Map<String, String> getReferrerMapFromUri(Uri uri) {
        // This is called from onResume().
        MapBuilder paramsBuilder = new MapBuilder();

        // If no URI, return an empty Map.
        if (uri == null) {
            return paramsBuilder.build();
        }

        // Source is the only required campaign field. No need to continue if not
        // present.
        if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
            /*
             * MapBuilder.setCampaignParamsFromUrl parses campaign
             * parameters from a referrer URL's query string, and sets
             * the resulting campaign data on the builder.
             */
            paramsBuilder.setCampaignParamsFromUrl(uri.toString());
        } else {
            // Without a source parameter, the URI's authority becomes the referral source: an
            // authority of a.b yields medium referral and source a.b. A URI with no authority adds
            // no fields.
            String host = uri.getAuthority();
            if (host != null) {
                paramsBuilder
                    .set("&cm", "referral")
                    .set("&cs", uri.getAuthority());
            }
        }

        // Convert the Map of URI parameters into a Map of Google Analytics
        // parameters.
        return paramsBuilder.build();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        SettingUtil.applyLocale(this);
        // The base context is kept for the content resolver update in sendHandler.
        mContext = getBaseContext();
        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_mypage);

        initViews();
        // The password is read once here, and the requests started on each resume reuse it.
        mLoginPW = loadLoginPassword();
        logDebug(false, "LoginPW : ****");
        // Sets the screen name on the shared tracker before onResume sends the app view hit.
        ClientPhoneApp.getGaTracker().set(Fields.SCREEN_NAME, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that error messages arriving while paused are stored in mMissedDialog instead
        // of being shown.
        isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        /** Send Referrer information to Google Analytics Campaign Tracking */
        Intent intent = getIntent();
        Uri uri = intent.getData();
        logDebug(false, "Tracking_URL : " + uri);
        // Sends an app view hit for this screen on every resume, not only the first, with any
        // campaign fields taken from the launch URI.
        ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(uri)).build());
        isForeground = true;
        // Replays an error dialog queued while paused. mHandler rebuilds it now that isForeground
        // is true, and showing it resets mMissedDialog to 0.
        if (mMissedDialog != 0)
            mHandler.sendEmptyMessage(mMissedDialog);
        // Each resume starts a fresh round trip: credit first, then history.
        loadUserInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        logDebug(true, "onStart()...");
    }

    @Override
    public void onClick(View view) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        // Each tab selects itself, deselects the other two and shows its own slot of mHistoryData.
        // The values shown are whatever the last history parse left in that slot.
        int id = view.getId();
        switch (id) {
            case R.id.first_tab:
                mFirstTab.setSelected(true);
                mSecondTab.setSelected(false);
                mThirdTab.setSelected(false);
                mRechargeValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].recharge)));
                mSendInValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].sendin)));
                mPointConvertedValTxt.setText(format
                        .format(Float.parseFloat(mHistoryData[0].pointconvert)));
                mCallValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].calls)));
                mSendOutValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].sendout)));
                mTTValTxt.setText(format.format(Float.parseFloat(mHistoryData[0].tt)));
                break;

            case R.id.second_tab:
                mFirstTab.setSelected(false);
                mSecondTab.setSelected(true);
                mThirdTab.setSelected(false);
                mRechargeValTxt.setText(format.format(Float.parseFloat(mHistoryData[1].recharge)));
                mSendInValTxt.setText(format.format(Float.parseFloat(mHistoryData[1].sendin)));
                mPointConvertedValTxt.setText(format
                        .format(Float.parseFloat(mHistoryData[1].pointconvert)));
                mCallValTxt.setText(format.format(Float.parseFloat(mHistoryData[1].calls)));
                mSendOutValTxt.setText(format.format(Float.parseFloat(mHistoryData[1].sendout)));
                mTTValTxt.setText(format.format(Float.parseFloat(mHistoryData[1].tt)));
                break;

            case R.id.third_tab:
                mFirstTab.setSelected(false);
                mSecondTab.setSelected(false);
                mThirdTab.setSelected(true);
                mRechargeValTxt.setText(format.format(Float.parseFloat(mHistoryData[2].recharge)));
                mSendInValTxt.setText(format.format(Float.parseFloat(mHistoryData[2].sendin)));
                mPointConvertedValTxt.setText(format
                        .format(Float.parseFloat(mHistoryData[2].pointconvert)));
                mCallValTxt.setText(format.format(Float.parseFloat(mHistoryData[2].calls)));
                mSendOutValTxt.setText(format.format(Float.parseFloat(mHistoryData[2].sendout)));
                mTTValTxt.setText(format.format(Float.parseFloat(mHistoryData[2].tt)));
                break;

            case R.id.bonus_detail_btn:
                Intent bonusPointIntent = new Intent(GBClientMoreMypageActivity.this,
                        GBClientMoreBonusPointActivity.class);
                startActivity(bonusPointIntent);
                break;

            case R.id.back_btn:
                finish();
                break;
        }

    }

    /**
     * Binds the views and builds the progress dialog. It is called once from onCreate, before any
     * resume, and loadUserInfo depends on mProgressDialog and the text views set here.
     */
    private void initViews() {
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_bar);
        Bitmap bm = android.graphics.BitmapFactory.decodeResource(getResources(),
                R.drawable.top_bg);
        BitmapDrawable btmpDrawable = new BitmapDrawable(bm);
        // Repeats the bitmap horizontally across the layout instead of stretching it.
        btmpDrawable.setTileModeX(android.graphics.Shader.TileMode.REPEAT);
        titleLayout.setBackgroundDrawable(btmpDrawable);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        bm = android.graphics.BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_nation_3_pattern);
        btmpDrawable = new BitmapDrawable(bm);
        btmpDrawable.setTileModeX(android.graphics.Shader.TileMode.REPEAT);
        mainLayout.setBackgroundDrawable(btmpDrawable);

        mFirstTab = (TextView) findViewById(R.id.first_tab);
        mFirstTab.setOnClickListener(this);

        mSecondTab = (TextView) findViewById(R.id.second_tab);
        mSecondTab.setOnClickListener(this);

        mThirdTab = (TextView) findViewById(R.id.third_tab);
        mThirdTab.setOnClickListener(this);

        mRechargeValTxt = (TextView) findViewById(R.id.recharge_value);
        mSendInValTxt = (TextView) findViewById(R.id.send_in_value);
        mPointConvertedValTxt = (TextView) findViewById(R.id.point_converted_value);
        mCallValTxt = (TextView) findViewById(R.id.calls_value);
        mSendOutValTxt = (TextView) findViewById(R.id.send_out_value);
        mTTValTxt = (TextView) findViewById(R.id.talktime_transfer_value);

        // Tab labels count back from the current month and wrap below zero. In January (MONTH 0),
        // the tabs read mMonth[0], mMonth[11] and mMonth[10]. The labels are set only here, so
        // they stay the same if the month changes while the activity lives.
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        mMonth = getResources().getStringArray(R.array.month);
        mFirstTab.setText(mMonth[month]);
        mSecondTab.setText(mMonth[(month - 1) >= 0 ? (month - 1) : ((month - 1) + 12)]);
        mThirdTab.setText(mMonth[(month - 2) >= 0 ? (month - 2) : ((month - 2) + 12)]);
        mFirstTab.setSelected(true);

        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mMyIdValTxt = (TextView) findViewById(R.id.email_address);
        mMyCreditValTxt = (TextView) findViewById(R.id.my_credit_value);
        mMyBonusPointValTxt = (TextView) findViewById(R.id.bonus_point_value);

        // A bare spinner in a styled dialog. It is not cancelable, so the back key does not
        // dismiss it.
        mProgressDialog = new Dialog(GBClientMoreMypageActivity.this, R.style.OnlyProgressWheel);
        mProgressDialog.addContentView(new ProgressBar(GBClientMoreMypageActivity.this),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);
        // Consumes the first press of the search key so that it has no effect while the wheel is
        // up. Repeated presses and all other keys are passed on.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    if (event.getRepeatCount() == 0)
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Reads the password column from the first provider row. It returns an empty string when the
     * cursor has no rows.
     */
    private String loadLoginPassword() {
        String password = "";
        Cursor cursor = this.getContentResolver().query(
                GBClientSettingDBProvider.CONTENT_URI_USERINFO, PWProjection, null, null, null);
        int columnIndex = cursor.getColumnIndex("user_password");

        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                password = cursor.getString(columnIndex);
                logDebug(false, "UserPassword : ****");
            }
            cursor.close();
        }
        return password;
    }

    /**
     * Shows the cached account from the first provider row, then starts the refresh. With no row,
     * the fields keep their previous values, which on first launch are an empty id and 0.00
     * balances.
     */
    private void loadUserInfo() {
        // User Info
        Cursor cursor = this.getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection,
                        null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                mUserId = cursor.getString(USER_ID_INDEX);
                // Only a masked form of the id is displayed; the raw id is kept in mUserId for the
                // requests.
                mMyIdValTxt.setText(SettingUtil.maskEmail(mUserId));
                mCreditVal = cursor.getFloat(CREDIT_INDEX);
                mBonusPointVal = cursor.getFloat(BONUS_POINT_INDEX);
            }
            cursor.close();
        }

        NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);

        String mMyCreditValStr = format.format(mCreditVal);
        mMyCreditValTxt.setText(mMyCreditValStr);

        String mMyBonusPointValStr = format.format(mBonusPointVal);
        mMyBonusPointValTxt.setText(mMyBonusPointValStr);

        // The bonus button listener is attached here, so it is set again on every resume.
        mBonusPointBtn = (ImageView) findViewById(R.id.bonus_detail_btn);
        mBonusPointBtn.setOnClickListener(this);

        // The wheel stays up until the history step or one of the error paths closes it.
        mProgressDialog.show();
        // This is sent as a message rather than called directly, so the thread starts only after
        // the current main-thread work, including this resume, has returned.
        mHandler.sendEmptyMessage(GET_CREDIT_INFO);
    }

    /**
     * Starts a new thread on every call, so repeated resumes can have several credit requests in
     * flight at once.
     */
    private void fetchCreditInfo() {
        logDebug(true, "getCreditInfoProcess() start !!");
        new GetCreditInfoProcessThread().start();
    }

    /**
     * Posts the id and password to the credit endpoint and hands the parsed reply to sendHandler.
     */
    class GetCreditInfoProcessThread extends Thread {
        @Override
        public void run() {
            try {
                SettingUtil.installDefaultCertificate(GBClientMoreMypageActivity.this);
                HttpURLConnection conn = SettingUtil.openConnection("https://billing.example/gc/app/GCMCreditInfo.pcms");
                // Sets fifteen seconds each for connect and read. A timeout throws, and the
                // exception lands in the outer catch.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("id", mUserId);
                postData.put("password", mLoginPW);
                logDebug(false, "Server_PassWord_2 : ****");

                OutputStream os;
                // If the handshake fails when the body stream opens, the server certificate is
                // installed and the request is rebuilt once. A second handshake failure reaches
                // the outer catch.
                try {
                    os = conn.getOutputStream();
                } catch (SSLHandshakeException e) {
                    SettingUtil.installServerCertificate(GBClientMoreMypageActivity.this);
                    // Re-open the connection and retry
                    conn = SettingUtil.openConnection("https://billing.example/gc/app/GCMCreditInfo.pcms");
                    conn.setRequestMethod("POST");
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    os = conn.getOutputStream();
                }
                // The body is the string SettingUtil.buildQueryString makes from the map, written
                // as UTF-8. The stream is closed before the response code is read.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(SettingUtil.buildQueryString(postData));
                writer.flush();
                writer.close();
                os.close();

                conn.connect();
                int response = conn.getResponseCode();
                // A non-200 reply shows the network error dialog, which closes the progress
                // dialog; history is not requested.
                if (response == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    InfoResult result = parseCreditInfo(is);
                    // The keys CODE, CREDIT and POINT are the ones sendHandler reads back from the
                    // Bundle.
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("CODE", result.code);
                    bundle.putString("CREDIT", result.credit);
                    bundle.putString("POINT", result.point);
                    msg.setData(bundle);
                    sendHandler.sendMessage(msg);
                } else
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                conn.disconnect();
            } catch (Exception e) {
                // Any exception, including a timeout, closes the wheel and finishes the activity.
                // In that case no error dialog is shown and the history step does not run.
                e.printStackTrace();
                // Progress Dialog Stop
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                finish();
            }
        }
    }

    /**
     * Takes the text of code, credit and point elements at any depth; a later element with the
     * same name overwrites an earlier one. If an exception occurs, it returns code failure with
     * empty values, because result is replaced only after the whole document has been parsed.
     */
    private InfoResult parseCreditInfo(InputStream is) {
        String code = "failure";
        String credit = "";
        String point = "";
        InfoResult result = new InfoResult("failure", "", "");

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = parserFactory.newPullParser();

            xpp.setInput(new InputStreamReader(is));
            // Parsing starts with next(), so the first event examined is the one after the
            // document start.
            int eventType = xpp.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                String str = xpp.getName();
                if (str != null && str.equals("code")) {
                    code = xpp.nextText();
                    logDebug(true, "code :" + code);
                } else if (str != null && str.equals("credit")) {
                    credit = xpp.nextText();
                    logDebug(true, "credit :" + credit);
                } else if (str != null && str.equals("point")) {
                    point = xpp.nextText();
                    logDebug(true, "point :" + point);
                }
                eventType = xpp.next();
            }
            result = new InfoResult(code, credit, point);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Like fetchCreditInfo, this starts a new thread on every call. It is reached only through
     * GET_HISTORY sent by sendHandler.
     */
    private void fetchHistory() {
        logDebug(true, "getHistory() start !!");
        new GetHistoryThread().start();
    }

    /**
     * Posts the id, the password and a date range to the history endpoint, and sends the parsed
     * code to handler. Unlike the credit thread, an exception here raises the timeout dialog
     * instead of finishing the activity.
     */
    class GetHistoryThread extends Thread {
        @Override
        public void run() {
            try {
                SettingUtil.installDefaultCertificate(GBClientMoreMypageActivity.this);
                HttpURLConnection conn = SettingUtil.openConnection(
                        "https://billing.example/gc/app/GCMCreditHistory.pcms");
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("id", mUserId);
                postData.put("password", mLoginPW);
                logDebug(false, "Server_PassWord_7 : ****");

                Date date = new Date();
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

                Calendar cld = Calendar.getInstance();
                // Calendar.MONTH is zero-based, so one is added to get a month from 1 to 12.
                int curMonth = cld.get(Calendar.MONTH) + 1;

                // Start of the period: first day of the month two months back
                int firstMonth = (curMonth - 2 >= 1) ? (curMonth - 2) : (curMonth - 2 + 12);
                // If subtracting two wrapped into the previous year, the year is decremented. In
                // January, month 1 gives firstMonth 11 and year Y-1, so start is (Y-1)1101; in
                // May, start is Y0301.
                int firstYear = cld.get(Calendar.YEAR);
                if (firstMonth > curMonth)
                    firstYear = firstYear - 1;
                // Pads the month to two digits so that start matches the yyyyMMdd form used for
                // end.
                DecimalFormat form = new DecimalFormat("00");
                postData.put("start", "" + firstYear + form.format(firstMonth) + "01");
                // The end of the period is the current date, formatted as yyyyMMdd.
                postData.put("end", df.format(date));

                OutputStream os;
                try {
                    os = conn.getOutputStream();
                } catch (SSLHandshakeException e) {
                    SettingUtil.installServerCertificate(GBClientMoreMypageActivity.this);
                    // Re-open the connection and retry
                    conn = SettingUtil.openConnection("https://billing.example/gc/app/GCMCreditHistory.pcms");
                    conn.setRequestMethod("POST");
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    os = conn.getOutputStream();
                }
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(SettingUtil.buildQueryString(postData));

                writer.flush();
                writer.close();
                os.close();

                conn.connect();
                int response = conn.getResponseCode();
                // A non-200 reply shows the network error dialog, which closes the progress
                // dialog.
                if (response == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    String code = parseHistoryResponse(is);
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("CODE", code);
                    msg.setData(bundle);
                    // This code goes to handler, which updates the history views, not to
                    // sendHandler.
                    handler.sendMessage(msg);
                } else
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
            }
        }
    }

    /**
     * Walks the start tags. Each history element moves data to the next mHistoryData slot, and the
     * field elements after it write into that slot. It returns the code text, or failure if any
     * exception occurs. A field before the first history element, or a fourth history element,
     * ends in failure, and slots already filled keep their new values.
     */
    private String parseHistoryResponse(InputStream is) {
        String code = "failure";
        String result = "failure";
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = parserFactory.newPullParser();

            xpp.setInput(new InputStreamReader(is));
            // Starts at getEventType, the document start, and advances with next() at the end of
            // each pass.
            int eventType = xpp.getEventType();
            HistoryData data = null;
            int count = 0;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String str = xpp.getName();

                        if (str != null && str.equals("code")) {
                            code = xpp.nextText();
                            logDebug(true, "code :" + code);
                        } else if (str != null && str.equals("history")) {
                            // count is incremented inside the log call, so the next history
                            // element takes the following slot.
                            data = mHistoryData[count];
                            logDebug(true, "Count :" + count++);
                        } else if (str != null && str.equals("month")) {
                            data.month = xpp.nextText();
                            logDebug(true, "Month :" + data.month);
                        } else if (str != null && str.equals("recharge")) {
                            data.recharge = xpp.nextText();
                            logDebug(true, "recharge :" + data.recharge);
                        } else if (str != null && str.equals("sendin")) {
                            data.sendin = xpp.nextText();
                            logDebug(true, "sendin :" + data.sendin);
                        } else if (str != null && str.equals("pointconvert")) {
                            data.pointconvert = xpp.nextText();
                            logDebug(true, "pointconvert :" + data.pointconvert);
                        } else if (str != null && str.equals("calls")) {
                            data.calls = xpp.nextText();
                            logDebug(true, "calls :" + data.calls);
                        } else if (str != null && str.equals("sendout")) {
                            data.sendout = xpp.nextText();
                            logDebug(true, "sendout :" + data.sendout);
                        } else if (str != null && str.equals("tt")) {
                            data.tt = xpp.nextText();
                            logDebug(true, "tt :" + data.tt);
                        }
                        break;

                    default:
                        break;
                }
                eventType = xpp.next();
            }
            result = code;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Forwards to LogHelper with this class's name as the tag, passing the flag through unchanged.
     */
    private static void logDebug(boolean b, String msg) {
        LogHelper.logMessage(b, TAG, msg);
    }
}
