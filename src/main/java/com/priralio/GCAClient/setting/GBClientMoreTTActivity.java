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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.contacts.CountryCodeActivity;
import com.priralio.GCAClient.contacts.CountryDataManager;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.contacts.RecentCallsChooseListActivity;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.ui.ClientCallLog;
import com.priralio.GCAClient.ui.ClientPhoneApp;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Serves as the single click listener for every button it registers and tells them apart by view
 * id in onClick; the tab-paused callback it implements does nothing.
 */
public class GBClientMoreTTActivity extends Activity
        implements View.OnClickListener, DialtactsActivity.OnTabPausedListener {

    /**
     * Read from the "Tab_Chang" intent extra in initViews. When true, the title bar is hidden and
     * a successful transfer leaves the activity open instead of finishing it.
     */
    private boolean mTabChang = false;
    /**
     * Set to the base context in onCreate before initViews runs, because initViews and the
     * SettingUtil calls it makes read this field.
     */
    private Context mContext;
    private ContactsDataManager mDataMgr;

    /**
     * Preview area and delay text are shown only for non-free users; setPaymentMode hides both in
     * free-login mode.
     */
    private LinearLayout mPreviewArea;
    private TextView mDelayTxt;
    /**
     * The amount and payment rows are free-login only. The amount row becomes visible once a
     * receiver and ncode are set, either from a picker result or from a payment choice.
     */
    private LinearLayout mFreeUserAmountLayout;
    private LinearLayout mFreeUserPaymentLayout;
    private LinearLayout mReceiverlayout;
    /**
     * Up to four amount rows for free-login users. refreshCreditState shows as many as mAmounts
     * has entries, from 0 to 4, and hides the rest.
     */
    private LinearLayout mFreeUserTTamountlayout1;
    private LinearLayout mFreeUserTTamountlayout2;
    private LinearLayout mFreeUserTTamountlayout3;
    private LinearLayout mFreeUserTTamountlayout4;
    /**
     * Clicking one of these sets mCreditIndex to 0, 1, 2 or 3 and marks only that button as
     * selected.
     */
    private Button mFreeUserTTamountBtn1;
    private Button mFreeUserTTamountBtn2;
    private Button mFreeUserTTamountBtn3;
    private Button mFreeUserTTamountBtn4;
    /**
     * Each of these shows the mCredits entry at the same position as its amount button.
     */
    private TextView mFreeUserTTCreditValue1;
    private TextView mFreeUserTTCreditValue2;
    private TextView mFreeUserTTCreditValue3;
    private TextView mFreeUserTTCreditValue4;
    private ImageView mBackBtn;
    private ImageView mCountryFlag;
    /**
     * Its text watcher, added in initViews, enables the payment and send buttons from the typed
     * number, mReceiverNcode and mCreditIndex.
     */
    private EditText mReceiverEditText;
    private Button mCountryCodeBtn;
    private Button mGiftAmountBtn;
    private Button mPaymentMethodBtn;
    private Button mSendBtn;
    private LinearLayout mRechargeBtn;
    /**
     * mDeductCreditVal shows the credit of the selected amount ("0" when nothing is selected);
     * mRemainCreditVal shows the balance with two decimals.
     */
    private TextView mDeductCreditVal;
    private TextView mRemainCreditVal;
    private LinearLayout mDisableLayout;
    private RelativeLayout mPhonebookBtn;
    private RelativeLayout mHistoryBtn;
    /**
     * Overlay for the four-digit send-out password used on the getIsFacebookLogin path. It is
     * shown by the send button and by the detailcode 4 failure dialog, and hidden by its close
     * button or by the fall-through from OK.
     */
    private RelativeLayout mSendOutPWPopUp;
    private Button mSendoutPopupOkBtn;
    private Button mSendoutPopupCloseBtn;
    private LinearLayout mSendoutPWArea;
    /**
     * The four boxes are disabled and only display digits; PWEdDummy1Watcher copies each character
     * typed into the hidden mEd_Dummy1 field into them.
     */
    private EditText mSendOutPwET1;
    private EditText mSendOutPwET2;
    private EditText mSendOutPwET3;
    private EditText mSendOutPwET4;
    private TextView mTTDescription;
    private ImageView mTTImage;

    /**
     * Created in initViews. It is shown before every network request started from a click and
     * dismissed by whichever handler receives the result.
     */
    Dialog mProgressDialog;
    /**
     * Rebuilt by showGiftAmountDialog each time the amount lists change, so it always wraps the
     * current mAmountsDisplay.
     */
    AlertDialog mGiftAmountDialog;
    /**
     * Built only by showPaymentMethodDialog, which setPaymentMode calls in free-login mode; the
     * choose_payment_btn click shows it.
     */
    AlertDialog mPaymentMethodDialog;

    /**
     * Parallel lists filled by updateCreditList: index i in each refers to the same rate entry
     * (credit to deduct, raw payment amount, formatted payment with unit).
     */
    private ArrayList<String> mCredits = new ArrayList<String>();
    private ArrayList<String> mAmountsDisplay = new ArrayList<String>();
    private ArrayList<String> mAmounts = new ArrayList<String>();
    /**
     * Unit labels loaded from a resource array in initViews. updateCreditList reads positions 0 to
     * 9, one per ncode it knows.
     */
    private ArrayList<String> mUnits = null;

    /**
     * Index into the parallel lists for the chosen amount; -1 means none is chosen, and the send
     * button stays disabled while it is -1.
     */
    private int mCreditIndex = -1;
    /**
     * Written by parseSendResult from a "limit" element and formatted into the detailcode 11 and
     * 12 failure messages, so those messages show the limit from the latest transfer reply.
     */
    private String mlimit = "";

    /**
     * Loaded from the user-info provider in onResume. mUserPassword is compared with the
     * Sha512Hasher result of a typed password, and mCreditVal is the balance that CreditAdapter
     * and the gift-amount check compare against.
     */
    private String mUserId = "";
    private String mUserPassword;
    /**
     * Holds the Sha512Hasher result of the four popup digits; requestTransfer sends it as the
     * password on the getIsFacebookLogin path.
     */
    private String mInputPassword = "";
    private float mCreditVal = 0.0f;

    /**
     * onCreate picks the mode from the intent action. ACTION_DIRECT starts with a receiver number
     * and ncode taken from intent extras.
     */
    final int ACTION_NORMAL = 0;
    final int ACTION_DIRECT = 1;
    int mAction = ACTION_NORMAL;

    private String mReceiverPhoneNum = "";
    private String mReceiverNcode = "";

    /**
     * Codes for mHandler: WEB_RECHARGE_NOTI finishes after the web activity returns result 1, and
     * WEB_RECHARGE starts the login-key request. The send button posts the literal 5001, which
     * equals WEB_RECHARGE.
     */
    private final int WEB_RECHARGE_NOTI = 5000;
    private final int WEB_RECHARGE = 5001;

    /**
     * Column order for the user-info query in onResume; the three index constants below must match
     * positions in this array.
     */
    final String[] infoProjection = new String[] {
            "user_id",
            "user_password",
            "credit"
    };
    final int USER_ID_INDEX = 0;
    final int USER_PASSWORD_INDEX = 1;
    final int CREDIT_INDEX = 2;

    private static final String TAG = GBClientMoreTTActivity.class.getSimpleName();

    /**
     * mHandler message codes. SEND_FAIL_CODE1 to SEND_FAIL_CODE14 are chosen by sendHandler from
     * the server detailcode: detailcode "n" maps to SEND_FAIL_CODEn, even though the numeric
     * values of the constants differ from n.
     */
    private final int SERVER_TIME_OUT_MESSAGE = 4002;

    private final int SEND_PROCESS = 4003;
    private final int SEND_FAIL = 4004;
    private final int SEND_FAIL_CODE1 = 4005;
    private final int SEND_FAIL_CODE2 = 4006;
    private final int SEND_FAIL_CODE3 = 4007;
    private final int SEND_FAIL_CODE4 = 4008;
    private final int SEND_FAIL_CODE5 = 4009;
    private final int SEND_FAIL_CODE6 = 4010;
    private final int SEND_FAIL_CODE11 = 4011;
    private final int SEND_FAIL_CODE12 = 4012;
    private final int CHOOSE_RECEIVER = 4013;
    private final int CHOOSE_NCODE = 4014;
    private final int RECHARGE_CREDIT = 4015;
    private final int SEND_FAIL_CODE13 = 4016;
    private final int SEND_FAIL_CODE14 = 4017;
    private final int SEND_PW_NOT_ABLE = 4018;

    /**
     * isForeground is true between onResume and onPause. While it is false, a handler case stores
     * its own message code in mMissedDialog, and only the detailcode 1 case also stores its bundle
     * in mMissedDialogData.
     */
    private boolean isForeground = false;
    private int mMissedDialog = 0;
    private Bundle mMissedDialogData;

    /**
     * Query parameter whose presence makes getReferrerMapFromUri parse the whole URI for campaign
     * fields.
     */
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";

    static final int DATE_DIALOG_ID = 1000;
    static final int TIME_DIALOG_ID = 1001;
    private static final byte FLAG_COMPLETE = 1;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int START_RECENT_CALL_ACTIVITY = 3000;
    private static final int START_PHONEBOOK_ACTIVITY = 3001;
    private static final int START_COUNTRY_ACTIVITY = 3002;
    private static final int START_WEB_RECHARGE_ACTIVITY = 3012;

    /**
     * Filled by parseCreditList on the fetch thread and read by updateCreditList on the main
     * thread. Each rate entry goes into the list whose ncode branch matches it.
     */
    ArrayList<CreditListData> mCreditListDataList_PHL = new ArrayList<CreditListData>();
    ArrayList<CreditListData> mCreditListDataList_IDN = new ArrayList<CreditListData>();
    ArrayList<CreditListData> mCreditListDataList_VNM = new ArrayList<CreditListData>();
    ArrayList<CreditListData> mCreditListDataList_LKA = new ArrayList<CreditListData>();
    ArrayList<CreditListData> mCreditListDataList_BGD = new ArrayList<CreditListData>();
    ArrayList<CreditListData> mCreditListDataList_PAK = new ArrayList<CreditListData>();
    ArrayList<CreditListData> mCreditListDataList_NPL = new ArrayList<CreditListData>();
    ArrayList<CreditListData> mCreditListDataList_CHN = new ArrayList<CreditListData>();
    ArrayList<CreditListData> mCreditListDataList_THA = new ArrayList<CreditListData>();
    ArrayList<CreditListData> mCreditListDataList_USA = new ArrayList<CreditListData>();

    /**
     * Created on the main thread during construction, so every case runs on the UI thread even
     * when a worker thread sends the message. Most cases dismiss the progress dialog, build a
     * non-cancelable alert, and either show it or defer it by message code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Network failure or non-200 reply: the OK button finishes the activity, so the
                // user leaves the screen after any request times out.
                case SERVER_TIME_OUT_MESSAGE:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                    builder.setTitle(R.string.launcher_network_error);
                    builder.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder.setMessage(R.string.login_server_no_response_summary);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    // This show-or-defer step is repeated in most cases. Showing clears
                    // mMissedDialog; deferring overwrites it, so only the latest missed dialog
                    // survives until onResume.
                    if (isForeground) {
                        builder.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SERVER_TIME_OUT_MESSAGE;
                    }
                    break;

                // Starting the transfer through a message means it begins after the current click
                // or dialog callback returns; requestTransfer then runs its own thread.
                case SEND_PROCESS:
                    requestTransfer();
                    break;

                // A generic failure only closes the progress wheel and logs; no message reaches
                // the user.
                case SEND_FAIL:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    logDebug(true, "transfer_FAILED");
                    break;

                case SEND_FAIL_CODE1:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();

                    // The bundle holds the selected credit put in by sendHandler. With two fixed
                    // decimals and English grouping, 12.5 becomes "12.50" and 1234 becomes
                    // "1,234.00" in the message.
                    Float mCredit = msg.getData().getFloat("credit");
                    String mCreditString = "";
                    NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
                    nf.setMaximumFractionDigits(2);
                    nf.setMinimumFractionDigits(2);
                    mCreditString = nf.format(mCredit);

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                    builder1.setTitle(R.string.setting_notify);
                    builder1.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder1.setMessage(getResources().getString(R.string.ct_transfer_fail_code1, mCreditString));
                    builder1.setCancelable(false);
                    builder1.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    mEd_Dummy1.setText("");
                                    mSendOutPwET1.setText("");
                                    mSendOutPwET2.setText("");
                                    mSendOutPwET3.setText("");
                                    mSendOutPwET4.setText("");
                                }
                            });
                    if (isForeground) {
                        builder1.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SEND_FAIL_CODE1;
                        // The bundle is copied because only this case reads message data when
                        // onResume replays it.
                        mMissedDialogData = new Bundle(msg.getData());
                    }
                    break;

                case SEND_FAIL_CODE2:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                    builder2.setTitle(R.string.setting_notify);
                    builder2.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder2.setMessage(R.string.ct_transfer_fail_code2);
                    builder2.setCancelable(false);
                    builder2.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    mEd_Dummy1.setText("");
                                    mSendOutPwET1.setText("");
                                    mSendOutPwET2.setText("");
                                    mSendOutPwET3.setText("");
                                    mSendOutPwET4.setText("");
                                }
                            });
                    if (isForeground) {
                        builder2.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SEND_FAIL_CODE2;
                    }
                    break;

                case SEND_FAIL_CODE3:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                    builder3.setTitle(R.string.setting_notify);
                    builder3.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder3.setMessage(R.string.ct_transfer_fail_code3);
                    builder3.setCancelable(false);
                    builder3.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    mEd_Dummy1.setText("");
                                    mSendOutPwET1.setText("");
                                    mSendOutPwET2.setText("");
                                    mSendOutPwET3.setText("");
                                    mSendOutPwET4.setText("");
                                }
                            });
                    if (isForeground) {
                        builder3.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SEND_FAIL_CODE3;
                    }
                    break;
                // Detailcode 4 reopens the password popup after the alert, so the user can type
                // the four digits again without pressing send.
                case SEND_FAIL_CODE4:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    AlertDialog.Builder builder4 = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                    builder4.setTitle(R.string.setting_notify);
                    builder4.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder4.setMessage(R.string.ct_transfer_fail_code4);
                    builder4.setCancelable(false);
                    builder4.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    mEd_Dummy1.setText("");
                                    mSendOutPwET1.setText("");
                                    mSendOutPwET2.setText("");
                                    mSendOutPwET3.setText("");
                                    mSendOutPwET4.setText("");
                                    mSendOutPWPopUp.setVisibility(View.VISIBLE);
                                    mEd_Dummy1.requestFocus();
                                    // The keyboard is requested 100 ms later, after the OK click
                                    // has moved focus to the hidden field, and is shown for that
                                    // field rather than for a visible box.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.showSoftInput((EditText) findViewById(R.id.et_dummy1), InputMethodManager.SHOW_IMPLICIT);
                                        }
                                    }, 100);
                                }
                            });
                    if (isForeground) {
                        builder4.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SEND_FAIL_CODE4;
                    }
                    break;
                case SEND_FAIL_CODE5:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    AlertDialog.Builder builder5 = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                    builder5.setTitle(R.string.setting_notify);
                    builder5.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder5.setMessage(R.string.ct_transfer_fail_code5);
                    builder5.setCancelable(false);
                    builder5.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    mEd_Dummy1.setText("");
                                    mSendOutPwET1.setText("");
                                    mSendOutPwET2.setText("");
                                    mSendOutPwET3.setText("");
                                    mSendOutPwET4.setText("");
                                }
                            });
                    if (isForeground) {
                        builder5.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SEND_FAIL_CODE5;
                    }
                    break;
                case SEND_FAIL_CODE6:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    AlertDialog.Builder builder6 = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                    builder6.setTitle(R.string.setting_notify);
                    builder6.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder6.setMessage(R.string.ct_transfer_fail_code6);
                    builder6.setCancelable(false);
                    builder6.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    mEd_Dummy1.setText("");
                                    mSendOutPwET1.setText("");
                                    mSendOutPwET2.setText("");
                                    mSendOutPwET3.setText("");
                                    mSendOutPwET4.setText("");
                                }
                            });
                    if (isForeground) {
                        builder6.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SEND_FAIL_CODE6;
                    }
                    break;

                case SEND_FAIL_CODE11:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();

                    AlertDialog.Builder builderNotTT = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                    builderNotTT.setTitle(R.string.setting_notify);
                    builderNotTT.setIcon(R.drawable.ic_dialog_menu_generic);
                    // mlimit was set while parsing the reply that produced this failure, so the
                    // message reports that reply's limit value.
                    builderNotTT.setMessage(getResources().getString(R.string.tt_transfer_fail_code11, mlimit));
                    builderNotTT.setCancelable(false);
                    builderNotTT.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    mEd_Dummy1.setText("");
                                    mSendOutPwET1.setText("");
                                    mSendOutPwET2.setText("");
                                    mSendOutPwET3.setText("");
                                    mSendOutPwET4.setText("");
                                }
                            });
                    if (isForeground) {
                        builderNotTT.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SEND_FAIL_CODE11;
                    }
                    break;

                case SEND_FAIL_CODE12:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();

                    AlertDialog.Builder builderNotTT1 = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                    builderNotTT1.setTitle(R.string.setting_notify);
                    builderNotTT1.setIcon(R.drawable.ic_dialog_menu_generic);
                    builderNotTT1.setMessage(getResources().getString(R.string.tt_transfer_fail_code12, mlimit));
                    builderNotTT1.setCancelable(false);
                    builderNotTT1.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    mEd_Dummy1.setText("");
                                    mSendOutPwET1.setText("");
                                    mSendOutPwET2.setText("");
                                    mSendOutPwET3.setText("");
                                    mSendOutPwET4.setText("");
                                }
                            });
                    if (isForeground) {
                        builderNotTT1.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SEND_FAIL_CODE12;
                    }
                    break;
                // Detailcode 13 offers a recharge: the positive button opens the recharge action
                // and finishes this screen, and the negative button only closes the alert.
                case SEND_FAIL_CODE13:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();

                    AlertDialog.Builder builderNotEnoughTT = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                    builderNotEnoughTT.setTitle(R.string.setting_notify);
                    builderNotEnoughTT.setIcon(R.drawable.ic_dialog_menu_generic);
                    builderNotEnoughTT.setMessage(R.string.tt_transfer_fail_code13);
                    builderNotEnoughTT.setCancelable(false);
                    builderNotEnoughTT.setPositiveButton(R.string.ct_recharge,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(
                                            "com.priralio.GCAClient.setting.action.MORE_RECHARGE");
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    builderNotEnoughTT.setNegativeButton(R.string.bonus_point_dialog_close,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    if (isForeground) {
                        builderNotEnoughTT.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SEND_FAIL_CODE13;
                    }
                    break;
                case SEND_FAIL_CODE14:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();

                    AlertDialog.Builder builderPWNotCorrect = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                    builderPWNotCorrect.setTitle(R.string.setting_notify);
                    builderPWNotCorrect.setIcon(R.drawable.ic_dialog_menu_generic);
                    builderPWNotCorrect.setMessage(R.string.sendout_pw_error);
                    builderPWNotCorrect.setCancelable(false);
                    builderPWNotCorrect.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    mEd_Dummy1.setText("");
                                    mSendOutPwET1.setText("");
                                    mSendOutPwET2.setText("");
                                    mSendOutPwET3.setText("");
                                    mSendOutPwET4.setText("");
                                }
                            });
                    if (isForeground) {
                        builderPWNotCorrect.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SEND_FAIL_CODE14;
                    }
                    break;

                // Sent by the send button when SettingUtil reports the send-out password flag as
                // "N"; the user only gets an explanation.
                case SEND_PW_NOT_ABLE:
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();

                    AlertDialog.Builder builderPWNotEnable = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                    builderPWNotEnable.setTitle(R.string.setting_notify);
                    builderPWNotEnable.setIcon(R.drawable.ic_dialog_menu_generic);
                    builderPWNotEnable.setMessage(R.string.sendout_pw_txt2);
                    builderPWNotEnable.setCancelable(false);
                    builderPWNotEnable.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    if (isForeground) {
                        builderPWNotEnable.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SEND_PW_NOT_ABLE;
                    }
                    break;

                // Sent by the gift-amount button when the receiver number is empty.
                case CHOOSE_RECEIVER:
                    AlertDialog.Builder builder13 = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                    builder13.setTitle(R.string.setting_notify);
                    builder13.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder13.setMessage(R.string.ct_choose_receiver);
                    builder13.setCancelable(false);
                    builder13.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    if (isForeground) {
                        builder13.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = CHOOSE_RECEIVER;
                    }
                    break;

                // Unlike the other cases, this alert is shown at once whether or not the activity
                // is in the foreground, and it is never recorded in mMissedDialog.
                case CHOOSE_NCODE:
                    AlertDialog.Builder builder14 = new AlertDialog.Builder(GBClientMoreTTActivity.this)
                            .setTitle(R.string.tt_notselect_counturycood_title)
                            .setIcon(R.drawable.ic_dialog_menu_generic)
                            .setMessage(R.string.dialer_select_country_number_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.launcher_popup_btn_ok,
                                    new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    builder14.create().show();
                    break;

                // Offers a recharge for low balance: the positive button opens the recharge action
                // and finishes, the negative button closes the alert.
                case RECHARGE_CREDIT:
                    AlertDialog.Builder builder15 = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                    builder15.setTitle(R.string.setting_notify);
                    builder15.setIcon(R.drawable.ic_dialog_menu_generic);
                    builder15.setMessage(R.string.tt_shortage_noti);
                    builder15.setCancelable(false);
                    builder15.setNegativeButton(R.string.bonus_point_dialog_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder15.setPositiveButton(R.string.ct_recharge,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(
                                            "com.priralio.GCAClient.setting.action.MORE_RECHARGE");
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    builder15.show();
                    break;

                // The web recharge activity returned result 1, so this screen closes.
                case WEB_RECHARGE_NOTI:
                    finish();
                    logDebug(false, "Activity Finish3!!!");
                    break;

                // Free-login send path: a login key is requested first, and requestLoginKeyHandler
                // opens the web page once it arrives.
                case WEB_RECHARGE:
                    requestLoginKey();
                    break;
            }
        }
    };

    /**
     * Forwards to LogHelper with this class's simple name as the tag; the flag is passed through
     * unchanged.
     */
    private static void logDebug(boolean isDebug, String msg) {
        LogHelper.logMessage(isDebug, TAG, msg);
    }

    /**
     * Plain holder for the strings parsed from a transfer reply; every field is a string,
     * including credit and point.
     */
    private class SendResult {
        String code, detailcode, credit, point, limit;

        public SendResult(String getcode, String getCodedetailcode, String getCredit, String getPoint, String getLimit) {
            code = getcode;
            detailcode = getCodedetailcode;

            credit = getCredit;
            point = getPoint;
            limit = getLimit;
        }
    }

    /**
     * Holder for the login-key reply. requestLoginKeyHandler treats code "success" as the only
     * success value.
     */
    private class LoginKeyResult {
        String code, detailcode, lgnkey;

        public LoginKeyResult(String getcode, String getCodedetailcode, String getLgnkey) {
            code = getcode;
            detailcode = getCodedetailcode;

            lgnkey = getLgnkey;
        }
    }

    /**
     * Walks every parser event and reads the element text for code, detailcode, credit, point and
     * limit wherever they appear in the tree. Text and end events have a null or unmatched name
     * and are skipped. If parsing throws, the initial result with code "failure" is returned, so a
     * malformed reply is handled as a failed transfer.
     */
    private SendResult parseSendResult(InputStream inputStream) {

        String code = "failure", detailcode = "", credit = "", point = "";

        SendResult result = new SendResult(code, detailcode, credit, point, mlimit);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new InputStreamReader(inputStream));

            // next() is used instead of getEventType(), which skips the START_DOCUMENT event
            // before the loop starts.
            int eventType = xpp.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();

                if (name != null && name.equals("code")) {
                    code = xpp.nextText();
                    logDebug(true, "code :" + code);
                } else if (name != null && name.equals("detailcode")) {
                    detailcode = xpp.nextText();
                    logDebug(true, "detailcode :" + detailcode);
                } else if (name != null && name.equals("credit")) {
                    credit = xpp.nextText();
                    logDebug(true, "credit :" + credit);
                } else if (name != null && name.equals("point")) {
                    point = xpp.nextText();
                    logDebug(true, "point :" + point);
                } else if (name != null && name.equals("limit")) {
                    // Writes the shared field directly rather than a local, so the limit is kept
                    // even if a later element makes parsing throw.
                    mlimit = xpp.nextText();
                    logDebug(true, "TT_Limit :" + mlimit);
                }
                eventType = xpp.next();
            }

            // Rebuilt only after END_DOCUMENT is reached; the values seen so far are lost if an
            // exception interrupts the loop, except mlimit.
            result = new SendResult(code, detailcode, credit, point, mlimit);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same event walk as parseSendResult. The key element is matched as "lgnKey" with that exact
     * case, and any exception leaves code as "failure", which sends requestLoginKeyHandler to the
     * timeout dialog.
     */
    private LoginKeyResult parseLoginKeyResult(InputStream inputStream) {

        String code = "failure", detailcode = "", lgnkey = "";

        LoginKeyResult result = new LoginKeyResult(code, detailcode, lgnkey);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new InputStreamReader(inputStream));

            int eventType = xpp.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();

                if (name != null && name.equals("code")) {
                    code = xpp.nextText();
                    logDebug(true, "code :" + code);
                } else if (name != null && name.equals("detailcode")) {
                    detailcode = xpp.nextText();
                    logDebug(true, "detailcode :" + detailcode);
                } else if (name != null && name.equals("lgnKey")) {
                    lgnkey = xpp.nextText();
                    logDebug(true, "lgnkey :" + lgnkey);
                }
                eventType = xpp.next();
            }

            result = new LoginKeyResult(code, detailcode, lgnkey);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * One rate entry. The constructor takes credit first and payment second; parseCreditList
     * creates entries empty and fills both fields from child elements.
     */
    private class CreditListData {
        String payment, credit;

        public CreditListData(String getCredit, String getPayment) {
            payment = getPayment;
            credit = getCredit;
        }
    }

    /**
     * Fetches the rate list on a new thread. The POST body is empty: the writer is flushed and
     * closed with nothing written. On a 200 reply the parse result goes to creditListHandler; an
     * exception posts the timeout dialog.
     */
    private void fetchExchangeRate() {
        new Thread() {
            @Override
            public void run() {
                String code = "failure";

                try {
                    // A default certificate is installed before each connection;
                    // installServerCertificate is tried only if the handshake fails.
                    SettingUtil.installDefaultCertificate(GBClientMoreTTActivity.this);
                    String requestUrl = "https://pcms.carrier.example/gc/app/GCMExchangeRate.pcms";

                    HttpURLConnection conn = SettingUtil.openConnection(requestUrl);
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("version", null);

                    OutputStream os = null;
                    try {
                        // On an SSL handshake failure the connection is rebuilt once after
                        // installing the server certificate. If the second attempt also throws,
                        // the outer catch posts the timeout dialog.
                        os = conn.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.installServerCertificate(GBClientMoreTTActivity.this);
                        conn = SettingUtil.openConnection(requestUrl);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.flush();

                    writer.close();
                    os.close();

                    conn.connect();

                    int responseCode = conn.getResponseCode();

                    // Any other response code sends nothing to either handler, so the amount lists
                    // stay as they were and no dialog appears.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        code = parseCreditList(is);

                        Message msg = creditListHandler.obtainMessage();
                        Bundle bd = new Bundle();
                        bd.putString("CODE", code);
                        msg.setData(bd);
                        creditListHandler.sendMessage(msg);

                    }

                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                }
            }
        }.start();

    }

    /**
     * Runs on the main thread after a fetch. Only ACTION_DIRECT rebuilds the amount list here,
     * because in that mode the receiver ncode is already known from the intent. In ACTION_NORMAL
     * the list is built later, when a picker returns. The value checked is the text of the
     * "update" element, so any other value does nothing.
     */
    private final Handler creditListHandler = new Handler() {
        public void handleMessage(Message msg) {
            String code = msg.getData().getString("CODE");

            if (code.equals("success")) {
                if (mAction == ACTION_DIRECT) {
                    updateCreditList();
                }
            } else if (code.equals("failure")) {
                if (mAction == ACTION_DIRECT) {
                    updateCreditList();
                }
            }
        }
    };

    /**
     * Syncs the deduct text and send button with mCreditIndex, then in free-login mode fills the
     * four amount rows. For example, with index 1 and mCredits ["5","10"] the deduct text becomes
     * "10.0", and send is enabled only if a number is typed and mReceiverNcode is set.
     */
    private void refreshCreditState() {
        if (mCreditIndex > -1) {
            float transferVal = Float.parseFloat(mCredits.get(mCreditIndex));
            mDeductCreditVal.setText(String.valueOf(transferVal));

            if (mReceiverEditText.getText().toString().length() > 0
                    && !mReceiverNcode.equals("")) {
                mSendBtn.requestFocus();
                mSendBtn.setEnabled(true);
            } else {
                mSendBtn.setEnabled(false);
            }
        } else {
            mSendBtn.setEnabled(false);
        }

        // This runs after the send button has been set, so the enable decision above uses the
        // index from before it is forced to 0 here.
        if (SettingUtil.getIsFreeLogin(mContext)) {
            int amountCount = mAmounts.size();
            if (amountCount > 0) {
                mCreditIndex = 0;
                mFreeUserTTamountlayout1.setSelected(true);
            }
            // Exactly 0 to 4 entries are handled. With more than four, no branch matches and the
            // rows keep their earlier visibility and text.
            if (amountCount == 0) {
                mFreeUserTTamountlayout1.setVisibility(View.GONE);
                mFreeUserTTamountlayout2.setVisibility(View.GONE);
                mFreeUserTTamountlayout3.setVisibility(View.GONE);
                mFreeUserTTamountlayout4.setVisibility(View.GONE);
            } else if (amountCount == 1) {
                mFreeUserTTamountlayout1.setVisibility(View.VISIBLE);
                mFreeUserTTamountlayout2.setVisibility(View.GONE);
                mFreeUserTTamountlayout3.setVisibility(View.GONE);
                mFreeUserTTamountlayout4.setVisibility(View.GONE);

                mFreeUserTTamountBtn1.setText(mAmountsDisplay.get(0));
                mFreeUserTTCreditValue1.setText(mCredits.get(0));
            } else if (amountCount == 2) {
                mFreeUserTTamountlayout1.setVisibility(View.VISIBLE);
                mFreeUserTTamountlayout2.setVisibility(View.VISIBLE);
                mFreeUserTTamountlayout3.setVisibility(View.GONE);
                mFreeUserTTamountlayout4.setVisibility(View.GONE);

                mFreeUserTTamountBtn1.setText(mAmountsDisplay.get(0));
                mFreeUserTTCreditValue1.setText(mCredits.get(0));
                mFreeUserTTamountBtn2.setText(mAmountsDisplay.get(1));
                mFreeUserTTCreditValue2.setText(mCredits.get(1));
            } else if (amountCount == 3) {
                mFreeUserTTamountlayout1.setVisibility(View.VISIBLE);
                mFreeUserTTamountlayout2.setVisibility(View.VISIBLE);
                mFreeUserTTamountlayout3.setVisibility(View.VISIBLE);
                mFreeUserTTamountlayout4.setVisibility(View.GONE);

                mFreeUserTTamountBtn1.setText(mAmountsDisplay.get(0));
                mFreeUserTTCreditValue1.setText(mCredits.get(0));
                mFreeUserTTamountBtn2.setText(mAmountsDisplay.get(1));
                mFreeUserTTCreditValue2.setText(mCredits.get(1));
                mFreeUserTTamountBtn3.setText(mAmountsDisplay.get(2));
                mFreeUserTTCreditValue3.setText(mCredits.get(2));
            } else if (amountCount == 4) {
                mFreeUserTTamountlayout1.setVisibility(View.VISIBLE);
                mFreeUserTTamountlayout2.setVisibility(View.VISIBLE);
                mFreeUserTTamountlayout3.setVisibility(View.VISIBLE);
                mFreeUserTTamountlayout4.setVisibility(View.VISIBLE);

                mFreeUserTTamountBtn1.setText(mAmountsDisplay.get(0));
                mFreeUserTTCreditValue1.setText(mCredits.get(0));
                mFreeUserTTamountBtn2.setText(mAmountsDisplay.get(1));
                mFreeUserTTCreditValue2.setText(mCredits.get(1));
                mFreeUserTTamountBtn3.setText(mAmountsDisplay.get(2));
                mFreeUserTTCreditValue3.setText(mCredits.get(2));
                mFreeUserTTamountBtn4.setText(mAmountsDisplay.get(3));
                mFreeUserTTCreditValue4.setText(mCredits.get(3));
            }
        }
    }

    /**
     * Sets the flag image and country name on the country button from CountryDataManager lookups
     * by ncode, as used for picker results and the direct-mode receiver.
     */
    private void showCountryFlag(String nationNumber) {
        CountryDataManager cdM = new CountryDataManager(mContext);
        int resId = cdM.getResourceIdByNationNumber(nationNumber);
        mCountryFlag.setImageResource(resId);
        mCountryCodeBtn.setText(cdM.getCountryNameByNationNumber(nationNumber));
        mCountryCodeBtn.setTextColor(getResources().getColorStateList(R.color.combo_after_text_color));
    }

    /**
     * Looks up one country row in the country provider by number, and also by code when validity
     * is "1". Columns 0, 1 and 2 are read as image code and two names. Validity "1" always uses
     * the "big_usa" drawable. Locale setting 0 shows the second column's name, any other setting
     * shows the first.
     */
    private void showCountryInfo(String validity, String code) {
        String imgCode = null;
        String cNameEn = "";
        String cNameKr = "";
        String selection = validity.equals("1") ? "number = ? AND code = ?" : "number = ? ";
        String[] selectionArgs = validity.equals("1") ? new String[]{validity, code}
                : new String[]{validity};

        Cursor cursor = getContentResolver().query(
                GBContactsCountryProvider.CONTENT_URI_COUNTRY, null, selection,
                selectionArgs, "_id DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The drawable name is "big_" plus the lower-cased code, resolved by name at
                // runtime below; if no such drawable exists, getIdentifier returns 0.
                imgCode = "big_" + cursor.getString(0).toLowerCase();
                cNameEn = cursor.getString(1);
                cNameKr = cursor.getString(2);
            }
            cursor.close();
        }

        if (validity.equals("1")) {
            imgCode = "big_usa";
        }

        if (imgCode != null) {
            int resId = getResources().getIdentifier(imgCode, "drawable",
                    getPackageName());
            mCountryFlag.setImageResource(resId);
        }

        if (SettingUtil.getLocaleSet(mContext) == 0) {
            mCountryCodeBtn.setText(cNameKr);
        } else {
            mCountryCodeBtn.setText(cNameEn);
        }

        mCountryCodeBtn.setTextColor(getResources().getColorStateList(R.color.combo_after_text_color));
    }

    /**
     * Called at the start of each parse so that a new rate list replaces the old entries instead
     * of appending to them.
     */
    private void clearCreditLists() {
        mCreditListDataList_PHL.clear();
        mCreditListDataList_IDN.clear();
        mCreditListDataList_VNM.clear();
        mCreditListDataList_LKA.clear();
        mCreditListDataList_BGD.clear();
        mCreditListDataList_PAK.clear();
        mCreditListDataList_NPL.clear();
        mCreditListDataList_CHN.clear();
        mCreditListDataList_THA.clear();
        mCreditListDataList_USA.clear();
    }

    /**
     * Streams the rate XML: "rate" opens a new entry, "usd" and "amount" fill payment and credit,
     * "ncode" sets the current code, and the end of "rate" files the entry by that code. For
     * example, a rate with usd 10, amount 5 and ncode 84 adds credit "5", payment "10" to the VNM
     * list. Returns the "update" element text, or "failure" on an exception, in which case the
     * lists keep what was parsed so far.
     */
    private String parseCreditList(InputStream inputStream) {
        String update = "";
        String version = "";
        String code = "failure", ncode = "";
        int creditcount = 0;
        boolean inData = false;

        clearCreditLists();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new InputStreamReader(inputStream));
            int eventType = xpp.getEventType();

            CreditListData creditListData = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xpp.getName();
                        if (name != null && name.equals("code")) {
                            // A top-level code is only logged; once inside "data", the tag is not
                            // consumed here.
                            if (!inData)
                                logDebug(true, "code :" + xpp.nextText());
                        } else if (name != null && name.equals("update")) {
                            update = xpp.nextText();
                            logDebug(true, "update : " + update);
                        } else if (name != null && name.equals("version")) {
                            version = xpp.nextText();
                            // The version from the reply is saved through SettingUtil as soon as
                            // it is read.
                            SettingUtil.setTtVersion(mContext, version);
                            logDebug(true, "version : " + version);
                        } else if (name != null && name.equals("data")) {
                            inData = true;
                            logDebug(true, "inData !! ");
                        } else if (name != null && name.equals("rate")) {
                            creditListData = new CreditListData("", "");
                            creditcount++;
                            logDebug(true, "rate in !!");
                        } else if (name != null && name.equals("usd")) {
                            // A "usd" or "amount" element before any "rate" finds creditListData
                            // still null, which throws and ends the parse through the catch below.
                            creditListData.payment = xpp.nextText();
                            logDebug(true, "usd :" + creditListData.payment);
                        } else if (name != null && name.equals("amount")) {
                            creditListData.credit = xpp.nextText();
                            logDebug(true, "amount :" + creditListData.credit);
                        } else if (name != null && name.equals("ncode")) {
                            // ncode is not reset per rate, so a rate without its own ncode is
                            // filed under the previous rate's code.
                            ncode = xpp.nextText();
                            logDebug(true, "ncode :" + ncode);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        name = xpp.getName();
                        if (name != null && name.equals("rate")) {
                            // Codes with no branch here drop the entry, and updateCreditList then
                            // finds no list for such a receiver.
                            if (ncode.equals("63")) {
                                mCreditListDataList_PHL.add(creditListData);
                            } else if (ncode.equals("62")) {
                                mCreditListDataList_IDN.add(creditListData);
                            } else if (ncode.equals("84")) {
                                mCreditListDataList_VNM.add(creditListData);
                            } else if (ncode.equals("94")) {
                                mCreditListDataList_LKA.add(creditListData);
                            } else if (ncode.equals("880")) {
                                mCreditListDataList_BGD.add(creditListData);
                            } else if (ncode.equals("92")) {
                                mCreditListDataList_PAK.add(creditListData);
                            } else if (ncode.equals("977")) {
                                mCreditListDataList_NPL.add(creditListData);
                            } else if (ncode.equals("86")) {
                                mCreditListDataList_CHN.add(creditListData);
                            } else if (ncode.equals("66")) {
                                mCreditListDataList_THA.add(creditListData);
                            } else if (ncode.equals("1")) {
                                mCreditListDataList_USA.add(creditListData);
                            }
                            logDebug(true, "rate out !!");
                        }
                        break;
                }
                eventType = xpp.next();
            }
            // The method reports the update text rather than the top-level code element;
            // creditListHandler compares this value with "success" and "failure".
            code = update;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * Posts the user id and stored password as a query string on a new thread and passes the
     * parsed key to requestLoginKeyHandler. A non-200 reply or any exception shows the timeout
     * dialog. Unlike the other two requests, there is no SSL handshake retry here.
     */
    private void requestLoginKey() {
        new Thread() {
            @Override
            public void run() {
                try {
                    SettingUtil.installDefaultCertificate(GBClientMoreTTActivity.this);
                    String requestUrl = "https://www.callservice.example/wb/cmmn/crKey.do";

                    HttpURLConnection conn = SettingUtil.openConnection(requestUrl);
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", mUserId);
                    logDebug(false, "Sever_UserId : [" + mUserId + "]");
                    params.put("userPswd", mUserPassword);
                    logDebug(false, "Sever_userPswd : [****]");

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();

                    writer.close();
                    os.close();

                    conn.connect();

                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        LoginKeyResult result = parseLoginKeyResult(is);

                        Message msg = requestLoginKeyHandler.obtainMessage();
                        Bundle bd = new Bundle();
                        bd.putString("CODE", result.code);
                        bd.putString("DETAIL_CODE", result.detailcode);
                        bd.putString("LGNKEY", result.lgnkey);
                        msg.setData(bd);
                        requestLoginKeyHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                    }

                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                }
            }
        }.start();
    }

    /**
     * Posts the transfer on a new thread using the receiver number, receiver ncode and mCredits
     * entry at mCreditIndex. A 200 reply is parsed and handed to sendHandler, other codes post
     * SEND_FAIL, and an exception (including a bad index) posts the timeout dialog.
     */
    private void requestTransfer() {
        new Thread() {
            @Override
            public void run() {
                try {
                    SettingUtil.installDefaultCertificate(GBClientMoreTTActivity.this);
                    String requestUrl = "https://pcms.carrier.example/gc/app/GCMTransfer.pcms";
                    HttpURLConnection conn = SettingUtil.openConnection(requestUrl);
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", mUserId);
                    // The sender's own number and ncode come from SettingUtil; the receiver goes
                    // in sendctn and country.
                    params.put("ctn", SettingUtil.getDecryptedCtnNumber(GBClientMoreTTActivity.this.mContext));
                    logDebug(false, "getCtn_20 : " + SettingUtil.getDecryptedCtnNumber(GBClientMoreTTActivity.this.mContext));
                    params.put("ncode", SettingUtil.getNcode(GBClientMoreTTActivity.this.mContext));
                    logDebug(false, "getCtn_16 : " + SettingUtil.getNcode(GBClientMoreTTActivity.this.mContext));
                    params.put("type", "1");
                    params.put("sendid", "");
                    params.put("sendctn", mReceiverPhoneNum);
                    params.put("country", mReceiverNcode);
                    // Sends the credit value, not the payment amount, at the selected index.
                    // Callers must have set mCreditIndex to 0 or more, or get() throws inside the
                    // try.
                    params.put("amount", mCredits.get(mCreditIndex));

                    // On the getIsFacebookLogin path the hashed popup digits are sent; otherwise
                    // the password loaded from the user-info row is sent.
                    if (SettingUtil.getIsFacebookLogin(GBClientMoreTTActivity.this.mContext)) {
                        params.put("password", mInputPassword);
                    } else {
                        params.put("password", mUserPassword);
                    }
                    params.put("message", " ");

                    // Same single retry after an SSL handshake failure as in fetchExchangeRate.
                    OutputStream os = null;
                    try {
                        os = conn.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.installServerCertificate(GBClientMoreTTActivity.this);
                        conn = SettingUtil.openConnection(requestUrl);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();

                    writer.close();
                    os.close();

                    conn.connect();

                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        SendResult result = parseSendResult(is);

                        Message msg = sendHandler.obtainMessage();
                        Bundle bd = new Bundle();
                        bd.putString("CODE", result.code);
                        bd.putString("DETAIL_CODE", result.detailcode);
                        bd.putString("CREDIT", result.credit);
                        bd.putString("POINT", result.point);
                        msg.setData(bd);
                        sendHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(SEND_FAIL);
                    }

                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                }
            }
        }.start();
    }

    /**
     * On success, opens the web recharge activity with the login key, the selected payment amount
     * as a whole number, a language code and the receiver. Its result comes back to
     * onActivityResult under START_WEB_RECHARGE_ACTIVITY. Any other code shows the timeout dialog,
     * whose OK finishes the activity.
     */
    private final Handler requestLoginKeyHandler = new Handler() {
        public void handleMessage(Message msg) {

            String code = msg.getData().getString("CODE");
            String detailcode = msg.getData().getString("DETAIL_CODE");
            String lgnkey = msg.getData().getString("LGNKEY");

            if (code.equals("success")) {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                // These two return values are not kept; the receiver, not the sender, is what goes
                // into the page parameters.
                SettingUtil.getDecryptedCtnNumber(mContext);
                SettingUtil.getNcode(mContext);

                // Commas are removed before parsing and the cast truncates, so "1,234.56" becomes
                // 1234. The index must be 0 or more, which free-login mode keeps once the list is
                // non-empty.
                int mGetUSD = (int) Float.parseFloat(mAmounts.get(mCreditIndex).toString().replaceAll(",", ""));     //without point, string format float.
                String mLoginLang = "";
                // Locale settings 0 to 5 map to two-letter codes; any other value leaves the
                // language parameter empty.
                switch (SettingUtil.getLocaleSet(mContext)) {
                    case 0:
                        mLoginLang = "kr";
                        break;
                    case 1:
                        mLoginLang = "en";
                        break;
                    case 2:
                        mLoginLang = "jp";
                        break;
                    case 3:
                        mLoginLang = "cn";
                        break;
                    case 4:
                        mLoginLang = "vn";
                        break;
                    case 5:
                        mLoginLang = "id";
                        break;
                }
                Intent webRecharge = new Intent(GBClientMoreTTActivity.this, GBClientMoreRechargeWebActivity.class);
                // The values are concatenated as they are, for example
                // lgnKey=K&...&LGD_AMOUNT=10&countryCode=84&sendctn=123. The same receiver data is
                // also passed as separate extras with the user id and balance.
                webRecharge.putExtra("param", "lgnKey=" + lgnkey + "&method=app_login&charge=tt_paypal&lang=" + mLoginLang + "&LGD_AMOUNT=" + mGetUSD + "&countryCode=" + mReceiverNcode + "&sendctn=" + mReceiverPhoneNum);
                webRecharge.putExtra("userid", mUserId);
                webRecharge.putExtra("credit", mCreditVal);
                webRecharge.putExtra("countryCode", mReceiverNcode);
                webRecharge.putExtra("sendctn", mReceiverPhoneNum);
                startActivityForResult(webRecharge, START_WEB_RECHARGE_ACTIVITY);

            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
            }

        }
    };

    /**
     * On success, writes the returned credit and bonus point into the user-info row for mUserId,
     * logs an outgoing talk-time call with the selected payment amount, shows a toast and finishes
     * unless in tab mode. On failure, turns the detailcode into an mHandler message, and unknown
     * detailcodes fall back to SEND_FAIL.
     */
    private final Handler sendHandler = new Handler() {
        public void handleMessage(Message msg) {

            String code = msg.getData().getString("CODE");
            String detailcode = msg.getData().getString("DETAIL_CODE");
            String credit = msg.getData().getString("CREDIT");
            String point = msg.getData().getString("POINT");

            if (code.equals("success")) {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                ContentValues values = new ContentValues();
                values.put("credit", credit);
                values.put("bonus_point", point);
                // Updates the stored balance from the server reply; mCreditVal in this activity is
                // refreshed only on the next onResume.
                mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values, "user_id = ?", new String[]{mUserId});

                // load_TalkTimeCalllog
                ClientCallLog.Calls.insertTalkTimeOutgoingLog(getApplicationContext(), mReceiverNcode, mReceiverNcode + mReceiverPhoneNum, mAmounts.get(mCreditIndex));

                String notice2 = "";
                notice2 = getResources().getString(R.string.tt_transfer_complete);
                Toast.makeText(GBClientMoreTTActivity.this, notice2, Toast.LENGTH_SHORT).show();

                if (!mTabChang)
                    finish();
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                // Only detailcode 1 sends a value with its message: the selected credit, which the
                // dialog formats to two decimals.
                if (detailcode.equals("1")) {
                    Message msg1 = new Message();
                    msg1.what = SEND_FAIL_CODE1;
                    Bundle bd = new Bundle();
                    bd.putFloat("credit", Float.parseFloat(mCredits.get(mCreditIndex)));
                    msg1.setData(bd);
                    mHandler.sendMessage(msg1);
                } else if (detailcode.equals("2")) {
                    mHandler.sendEmptyMessage(SEND_FAIL_CODE2);
                } else if (detailcode.equals("3")) {
                    mHandler.sendEmptyMessage(SEND_FAIL_CODE3);
                } else if (detailcode.equals("4")) {
                    mHandler.sendEmptyMessage(SEND_FAIL_CODE4);
                } else if (detailcode.equals("5")) {
                    mHandler.sendEmptyMessage(SEND_FAIL_CODE5);
                } else if (detailcode.equals("6")) {
                    mHandler.sendEmptyMessage(SEND_FAIL_CODE6);
                } else if (detailcode.equals("11")) {
                    mHandler.sendEmptyMessage(SEND_FAIL_CODE11);
                } else if (detailcode.equals("12")) {
                    mHandler.sendEmptyMessage(SEND_FAIL_CODE12);
                } else if (detailcode.equals("13")) {
                    mHandler.sendEmptyMessage(SEND_FAIL_CODE13);
                } else if (detailcode.equals("14")) {
                    mHandler.sendEmptyMessage(SEND_FAIL_CODE14);
                } else {
                    mHandler.sendEmptyMessage(SEND_FAIL);
                }
            }
        }
    };

    @Override
    public void OnTabPaused() {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int key = event.getKeyCode();
            if (key == KeyEvent.KEYCODE_DEL) {
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Builds the analytics campaign map for the incoming URI. A null URI gives an empty map, a URI
     * with utm_source has its campaign fields parsed from the full string, and otherwise a URI
     * with an authority is recorded as a referral from that authority (for example host "h" gives
     * &cs=h).
     */
    Map<String, String> getReferrerMapFromUri(Uri uri) {

        MapBuilder parameters = new MapBuilder();

        // If no URI, return empty Map.
        if (uri == null) {
            return parameters.build();
        }

        if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
            parameters.setCampaignParamsFromUrl(uri.toString());
        } else if (uri.getAuthority() != null) {
            // Set campaign data based on the Authority of the URI.
            parameters.set("&cm", "referral");
            parameters.set("&cs", uri.getAuthority());
        }

        return parameters.build();
    }

    /**
     * Handles the three pickers and the web recharge result. Each picker branch stores the
     * receiver, updates the flag and rebuilds the amount list, which resets mCreditIndex. The
     * final block then recomputes the send button for every result, including cancelled ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == START_RECENT_CALL_ACTIVITY && resultCode == RESULT_OK) {
            // Only digits are kept, so "010-12 34" becomes "0101234". A null extra leaves the
            // previous receiver number in place.
            String phoneNum = data.getStringExtra("phoneNumber");
            String phoneNumber = "";

            if (phoneNum != null) {
                int len = phoneNum.length();
                for (int i = 0; i < len; i++) {
                    String aChar = phoneNum.substring(i, i + 1);
                    char c = aChar.charAt(0);
                    if ((c >= '0') && (c <= '9')) {
                        phoneNumber += aChar;
                    }
                }
                mReceiverPhoneNum = phoneNumber;
            }

            // Unlike the number, the ncode is taken as it is, so a missing extra sets
            // mReceiverNcode to null.
            mReceiverNcode = data.getStringExtra("countryNumber");
            showCountryFlag(mReceiverNcode);
            mReceiverEditText.setText(mReceiverPhoneNum);
            logDebug(true, "Recent Call onActivityResult : phoneNumber " + mReceiverPhoneNum);
            logDebug(true, "Recent Call onActivityResult : countryNumber " + mReceiverNcode);

            updateCreditList();

        } else if (requestCode == START_PHONEBOOK_ACTIVITY && resultCode == RESULT_OK) {
            // The deduct text is reset because updateCreditList below clears the selection.
            mDeductCreditVal.setText("0");
            String phoneNum = data.getStringExtra("phonenum");
            String phoneNumber = "";

            if (phoneNum != null) {
                int len = phoneNum.length();
                for (int i = 0; i < len; i++) {
                    String aChar = phoneNum.substring(i, i + 1);
                    char c = aChar.charAt(0);
                    if ((c >= '0') && (c <= '9')) {
                        phoneNumber += aChar;
                    }
                }
                mReceiverPhoneNum = phoneNumber;
            }

            mReceiverNcode = data.getStringExtra("ncode");
            showCountryFlag(mReceiverNcode);
            mReceiverEditText.setText(mReceiverPhoneNum);
            logDebug(true, "Phonebook onActivityResult : phonenum " + mReceiverPhoneNum);
            logDebug(true, "Phonebook onActivityResult : ncode " + mReceiverNcode);

            updateCreditList();

            // In free-login mode the first amount is preselected. updateCreditList above has
            // already rebuilt the lists, so the size check sees the new receiver's entries.
            if (SettingUtil.getIsFreeLogin(mContext)) {
                mFreeUserAmountLayout.setVisibility(View.VISIBLE);
                if (mAmounts.size() > 0) {
                    mCreditIndex = 0;
                    mFreeUserTTamountBtn1.setSelected(true);
                    mFreeUserTTamountBtn2.setSelected(false);
                    mFreeUserTTamountBtn3.setSelected(false);
                    mFreeUserTTamountBtn4.setSelected(false);
                }
            }

        } else if (requestCode == START_COUNTRY_ACTIVITY && resultCode == RESULT_OK) {
            mDeductCreditVal.setText("0");
            String countryNum = data.getStringExtra("number");
            String countryName = data.getStringExtra("name");
            String countryImgCode = data.getStringExtra("code");

            // A missing number keeps the previous ncode, while the name and image code are applied
            // either way.
            if (countryNum != null) {
                mReceiverNcode = countryNum;
            }

            CountryDataManager cdM = new CountryDataManager(mContext);
            int resId = cdM.getResourceIdByImgCode(countryImgCode);
            mCountryFlag.setImageResource(resId);

            mCountryCodeBtn.setText(countryName);
            mCountryCodeBtn.setTextColor(getResources().getColorStateList(R.color.combo_after_text_color));
            logDebug(true, "Country code onActivityResult : countryNumber " + mReceiverNcode);

            // Here the preselection comes before updateCreditList, which resets the index to -1;
            // in free-login mode refreshCreditState inside it sets the index back to 0 when the
            // new list is non-empty.
            if (SettingUtil.getIsFreeLogin(mContext)) {
                mFreeUserAmountLayout.setVisibility(View.VISIBLE);
                if (mAmounts.size() > 0) {
                    mCreditIndex = 0;
                    mFreeUserTTamountBtn1.setSelected(true);
                    mFreeUserTTamountBtn2.setSelected(false);
                    mFreeUserTTamountBtn3.setSelected(false);
                    mFreeUserTTamountBtn4.setSelected(false);
                }
            }

            updateCreditList();

        } else if (requestCode == START_WEB_RECHARGE_ACTIVITY && resultCode == 1) {
            mHandler.sendEmptyMessage(WEB_RECHARGE_NOTI);
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Same rule as the receiver text watcher: send is enabled only with a number, an ncode and
        // a chosen amount. For example, after a country pick with no number typed, it stays
        // disabled.
        if (mReceiverEditText.getText().toString().length() > 0
                && !mReceiverNcode.equals("")
                && mCreditIndex > -1) {
            mSendBtn.requestFocus();
            mSendBtn.setEnabled(true);
        } else {
            mSendBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; every listener registered in initViews arrives here
        // except the password area and keypad listeners.
        Calendar calendar = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.recharge_btn: {
                Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_RECHARGE");
                startActivity(intent);
                finish();
            }
            break;
            case R.id.send_btn:

                // Free-login path: the receiver is read from the text field at send time and the
                // login-key flow starts through the WEB_RECHARGE message.
                if (mUserId != null && SettingUtil.getIsFreeLogin(mContext)) {
                    mProgressDialog.show();
                    mReceiverPhoneNum = mReceiverEditText.getText().toString();
                    mHandler.sendEmptyMessage(5001);
                } else {
                    if (SettingUtil.getIsFacebookLogin(mContext)) {
                        // A flag of "N" means no send-out password is set, so an explanation is
                        // shown instead of the popup.
                        if (SettingUtil.getIsSetSendOutPW(mContext).equals("N")) {
                            mHandler.sendEmptyMessage(SEND_PW_NOT_ABLE);
                        } else {
                            mSendOutPWPopUp.setVisibility(View.VISIBLE);
                            // Focus moves to the hidden field that collects the digits, and the
                            // keyboard is requested 100 ms later for that field.
                            mEd_Dummy1.requestFocus();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput((EditText) findViewById(R.id.et_dummy1), InputMethodManager.SHOW_IMPLICIT);
                                }
                            }, 100);
                        }
                    } else {
                        // Other users confirm their account password in a dialog before the
                        // transfer is posted.
                        mPwDlgHandler.sendEmptyMessage(CONFIRM_PW);
                    }
                }
                break;

            case R.id.sendout_input_pw_ok_btn: {
                // The four one-character boxes are joined in order, so "1","2","3","4" give
                // "1234", and only the Sha512Hasher result is kept for requestTransfer.
                mInputPassword = mSendOutPwET1.getText().toString() + mSendOutPwET2.getText().toString() +
                        mSendOutPwET3.getText().toString() + mSendOutPwET4.getText().toString();
                logDebug(false, "InputPassword : ****");
                Sha512Hasher sha512Hasher = new Sha512Hasher();
                sha512Hasher.GetSha512(mInputPassword);
                mInputPassword = sha512Hasher.getResult();

                mProgressDialog.show();
                // The receiver is read from the text field here, so a number edited after a picker
                // result is what gets sent.
                mReceiverPhoneNum = mReceiverEditText.getText().toString();
                mHandler.sendEmptyMessage(SEND_PROCESS);
            }
            // falls through to close the password popup
            case R.id.sendout_input_pw_close_btn: {
                // Clearing the boxes and hidden field keeps no digits on screen, and the keyboard
                // is hidden using the last box's window token.
                mSendOutPWPopUp.setVisibility(View.GONE);
                mEd_Dummy1.setText("");
                mSendOutPwET1.setText("");
                mSendOutPwET2.setText("");
                mSendOutPwET3.setText("");
                mSendOutPwET4.setText("");
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSendOutPwET4.getWindowToken(), 0);
            }
            break;
            case R.id.choose_payment_btn:
                // This dialog is built only in free-login mode, where setPaymentMode calls
                // showPaymentMethodDialog.
                mPaymentMethodDialog.show();
                break;

            case R.id.tt_country_btn:
                Intent CountryIntent = new Intent("com.priralio.GCAClient.contacts.action.SELECT_NATION");
                CountryIntent.setClass(this, CountryCodeActivity.class);
                // The country picker is asked to list only countries that support talk time.
                CountryIntent.putExtra("onlyTTAvailable", true);
                startActivityForResult(CountryIntent, START_COUNTRY_ACTIVITY);
                break;

            case R.id.tt_phonebook_btn:
                Intent PhonebookIntent = new Intent("com.priralio.GCAClient.contacts.action.TT");
                startActivityForResult(PhonebookIntent, START_PHONEBOOK_ACTIVITY);
                break;

            case R.id.tt_history_btn:
                Intent RecentcallIntent = new Intent(this, RecentCallsChooseListActivity.class);
                startActivityForResult(RecentcallIntent, START_RECENT_CALL_ACTIVITY);
                break;

            case R.id.tt_gift_amount_btn:
                // An amount picked with no ncode but with a typed number prompts for a country
                // first.
                if (mCreditIndex < 0 && mReceiverNcode.equals("") && mReceiverEditText.getText().toString().length() > 0) {
                    mHandler.sendEmptyMessage(CHOOSE_NCODE);
                }
                if (!mReceiverEditText.getText().toString().equals("") && !mReceiverNcode.equals("")) {
                    // hasCredit is true if the balance is strictly greater than at least one
                    // credit. With balance 3.0 and credits "5","10" it stays false, so the
                    // shortage toast appears and the dialog still opens, with CreditAdapter
                    // disabling rows above the balance.
                    boolean hasCredit = false;
                    if (mAmountsDisplay.size() > 0) {
                        for (Iterator<String> iter = mCredits.iterator(); iter.hasNext(); ) {
                            Float c = Float.parseFloat(iter.next().replaceAll(",", ""));
                            if (mCreditVal > c) {
                                hasCredit = true;
                                break;
                            }
                        }
                    }
                    if (hasCredit) {
                        mGiftAmountDialog.show();
                    } else {
                        Toast.makeText(this, R.string.tt_shortage_noti, Toast.LENGTH_SHORT).show();
                        mGiftAmountDialog.show();
                    }
                }

                // An empty receiver number gets a prompt instead of the dialog.
                if (mReceiverEditText.getText().toString().equals("")) {
                    mHandler.sendEmptyMessage(CHOOSE_RECEIVER);
                }
                break;

            case R.id.tt_amount_btn_1:
                // Only one of the four buttons is selected at a time. Send is enabled as soon as a
                // number and ncode exist, since an index is now chosen.
                mFreeUserTTamountBtn1.setSelected(true);
                mFreeUserTTamountBtn2.setSelected(false);
                mFreeUserTTamountBtn3.setSelected(false);
                mFreeUserTTamountBtn4.setSelected(false);
                mCreditIndex = 0;
                if (!mReceiverNcode.equals("") && !mReceiverEditText.getText().toString().equals("")) {
                    mSendBtn.setEnabled(true);
                } else {
                    mSendBtn.setEnabled(false);
                }
                break;
            case R.id.tt_amount_btn_2:
                mFreeUserTTamountBtn1.setSelected(false);
                mFreeUserTTamountBtn2.setSelected(true);
                mFreeUserTTamountBtn3.setSelected(false);
                mFreeUserTTamountBtn4.setSelected(false);
                mCreditIndex = 1;
                if (!mReceiverNcode.equals("") && !mReceiverEditText.getText().toString().equals("")) {
                    mSendBtn.setEnabled(true);
                } else {
                    mSendBtn.setEnabled(false);
                }
                break;
            case R.id.tt_amount_btn_3:
                mFreeUserTTamountBtn1.setSelected(false);
                mFreeUserTTamountBtn2.setSelected(false);
                mFreeUserTTamountBtn3.setSelected(true);
                mFreeUserTTamountBtn4.setSelected(false);
                mCreditIndex = 2;
                if (!mReceiverNcode.equals("") && !mReceiverEditText.getText().toString().equals("")) {
                    mSendBtn.setEnabled(true);
                } else {
                    mSendBtn.setEnabled(false);
                }
                break;
            case R.id.tt_amount_btn_4:
                mFreeUserTTamountBtn1.setSelected(false);
                mFreeUserTTamountBtn2.setSelected(false);
                mFreeUserTTamountBtn3.setSelected(false);
                mFreeUserTTamountBtn4.setSelected(true);
                mCreditIndex = 3;
                if (!mReceiverNcode.equals("") && !mReceiverEditText.getText().toString().equals("")) {
                    mSendBtn.setEnabled(true);
                } else {
                    mSendBtn.setEnabled(false);
                }
                break;
        }
    }


    /**
     * Binds views and listeners, sets the starting values, creates the progress dialog, loads
     * units, starts the rate fetch and applies the payment mode. It runs from onCreate, so it
     * comes before onResume loads the user row.
     */
    private void initViews() {
        LinearLayout barLayout = (LinearLayout) findViewById(R.id.title_bar);
        // The title bar and main layout get bitmap backgrounds tiled horizontally.
        Bitmap barBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
        BitmapDrawable res = new BitmapDrawable(barBitmap);
        res.setTileModeX(Shader.TileMode.REPEAT);
        barLayout.setBackgroundDrawable(res);

        final Intent intent = getIntent();
        if (intent != null) {
            // Tab mode hides this screen's own title bar.
            mTabChang = intent.getBooleanExtra("Tab_Chang", false);
            if (mTabChang) {
                barLayout.setVisibility(View.GONE);
            }
        }

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        Bitmap mainBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
        final BitmapDrawable bg1Res = new BitmapDrawable(mainBitmap);
        bg1Res.setTileModeX(Shader.TileMode.REPEAT);
        mainLayout.setBackgroundDrawable(bg1Res);

        mPreviewArea = (LinearLayout) findViewById(R.id.preview_area);
        mDelayTxt = (TextView) findViewById(R.id.delay_txt);

        mFreeUserAmountLayout = (LinearLayout) findViewById(R.id.amount_layout);
        mFreeUserPaymentLayout = (LinearLayout) findViewById(R.id.payment_layout);
        mReceiverlayout = (LinearLayout) findViewById(R.id.receiver_layout);
        mFreeUserTTamountlayout1 = (LinearLayout) findViewById(R.id.tt_amount_layout_1);
        mFreeUserTTamountlayout2 = (LinearLayout) findViewById(R.id.tt_amount_layout_2);
        mFreeUserTTamountlayout3 = (LinearLayout) findViewById(R.id.tt_amount_layout_3);
        mFreeUserTTamountlayout4 = (LinearLayout) findViewById(R.id.tt_amount_layout_4);
        mFreeUserTTamountBtn1 = (Button) findViewById(R.id.tt_amount_btn_1);
        mFreeUserTTamountBtn1.setOnClickListener(this);
        mFreeUserTTamountBtn2 = (Button) findViewById(R.id.tt_amount_btn_2);
        mFreeUserTTamountBtn2.setOnClickListener(this);
        mFreeUserTTamountBtn3 = (Button) findViewById(R.id.tt_amount_btn_3);
        mFreeUserTTamountBtn3.setOnClickListener(this);
        mFreeUserTTamountBtn4 = (Button) findViewById(R.id.tt_amount_btn_4);
        mFreeUserTTamountBtn4.setOnClickListener(this);
        mFreeUserTTCreditValue1 = (TextView) findViewById(R.id.tt_credit_value_1);
        mFreeUserTTCreditValue2 = (TextView) findViewById(R.id.tt_credit_value_2);
        mFreeUserTTCreditValue3 = (TextView) findViewById(R.id.tt_credit_value_3);
        mFreeUserTTCreditValue4 = (TextView) findViewById(R.id.tt_credit_value_4);
        mPaymentMethodBtn = (Button) findViewById(R.id.choose_payment_btn);
        mPaymentMethodBtn.setOnClickListener(this);
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        mSendBtn = (Button) findViewById(R.id.send_btn);
        mSendBtn.setOnClickListener(this);
        mSendBtn.setEnabled(false);
        mRechargeBtn = (LinearLayout) findViewById(R.id.recharge_btn);
        mRechargeBtn.setOnClickListener(this);
        mGiftAmountBtn = (Button) findViewById(R.id.tt_gift_amount_btn);
        mGiftAmountBtn.setOnClickListener(this);

        mDeductCreditVal = (TextView) findViewById(R.id.credit_deduct_value);
        mRemainCreditVal = (TextView) findViewById(R.id.tt_remaining_credit_value);
        mDisableLayout = (LinearLayout) findViewById(R.id.tt_disable_area);

        mCountryCodeBtn = (Button) findViewById(R.id.tt_country_btn);
        mCountryCodeBtn.setOnClickListener(this);
        mPhonebookBtn = (RelativeLayout) findViewById(R.id.tt_phonebook_btn);
        mPhonebookBtn.setOnClickListener(this);
        mHistoryBtn = (RelativeLayout) findViewById(R.id.tt_history_btn);
        mHistoryBtn.setOnClickListener(this);

        mSendOutPWPopUp = (RelativeLayout) findViewById(R.id.sendout_input_pw_area);
        mSendoutPopupOkBtn = (Button) findViewById(R.id.sendout_input_pw_ok_btn);
        mSendoutPopupOkBtn.setOnClickListener(this);
        mSendoutPopupOkBtn.setEnabled(false);
        mSendoutPopupCloseBtn = (Button) findViewById(R.id.sendout_input_pw_close_btn);
        mSendoutPopupCloseBtn.setOnClickListener(this);
        mSendoutPWArea = (LinearLayout) findViewById(R.id.et_sendout_password_area);

        // Tapping the password area re-shows the keyboard for the hidden field after 100 ms, with
        // the cursor at the end so new digits are appended.
        mSendoutPWArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String getStr = mEd_Dummy1.getText().toString();
                        mEd_Dummy1.setSelection(getStr.length());
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput((EditText) findViewById(R.id.et_dummy1), InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 100);
            }
        });

        // The boxes are disabled with hidden cursors so input only comes through mEd_Dummy1; each
        // watcher enables OK only when all four hold one character.
        mSendOutPwET1 = (EditText) findViewById(R.id.et_sendout_password1);
        mSendOutPwET1.setCursorVisible(false);
        mSendOutPwET1.setEnabled(false);
        mSendOutPwET1.addTextChangedListener(new PWEdittext1Watcher());
        mSendOutPwET2 = (EditText) findViewById(R.id.et_sendout_password2);
        mSendOutPwET2.setCursorVisible(false);
        mSendOutPwET2.addTextChangedListener(new PWEdittext2Watcher());
        mSendOutPwET2.setEnabled(false);
        mSendOutPwET3 = (EditText) findViewById(R.id.et_sendout_password3);
        mSendOutPwET3.setCursorVisible(false);
        mSendOutPwET3.addTextChangedListener(new PWEdittext3Watcher());
        mSendOutPwET3.setEnabled(false);
        mSendOutPwET4 = (EditText) findViewById(R.id.et_sendout_password4);
        mSendOutPwET4.setCursorVisible(false);
        mSendOutPwET4.addTextChangedListener(new PWEdittext4Watcher());
        mSendOutPwET4.setEnabled(false);
        mCountryFlag = (ImageView) findViewById(R.id.country_flag_img);
        mReceiverEditText = (EditText) findViewById(R.id.tt_phonenum);
        // Re-evaluates both buttons on every edit: payment needs a number and an ncode, and send
        // also needs mCreditIndex of 0 or more.
        mReceiverEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0 && !mReceiverNcode.equals("")) {
                    mPaymentMethodBtn.setEnabled(true);
                } else {
                    mPaymentMethodBtn.setEnabled(false);
                }
                if (s.toString().length() > 0 && !mReceiverNcode.equals("")
                        && mCreditIndex > -1) {
                    mSendBtn.requestFocus();
                    mSendBtn.setEnabled(true);
                } else {
                    mSendBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // On first creation mCreditVal still holds its initial 0.0f here, because onResume reads
        // the balance later, so the remaining text starts as "0.00".
        mDeductCreditVal.setText("0");
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        mRemainCreditVal.setText(nf.format(mCreditVal));

        if (mCreditVal >= 2.0f) {
            mDisableLayout.setVisibility(View.GONE);
        }
        if (mCreditVal <= 2.0f) {
            mDisableLayout.setVisibility(View.GONE);
        }

        // Direct mode shows the receiver from the intent at once; the amounts follow when
        // creditListHandler receives the rate list.
        if (mAction == ACTION_DIRECT) {
            showCountryFlag(mReceiverNcode);
            mReceiverEditText.setText(mReceiverPhoneNum);
        }

        // Built now with whatever the lists hold (empty on first creation), so the gift-amount
        // click has a dialog before any rates arrive.
        showGiftAmountDialog();

        // The progress dialog cannot be cancelled, and its key listener consumes the first press
        // of the search key.
        mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Units must be loaded before the fetch starts, because in direct mode creditListHandler
        // calls updateCreditList, which reads mUnits by position.
        mUnits = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.talk_time_available_country_unit)));
        fetchExchangeRate();

        // The hidden input field is bound after the password boxes because its watcher writes into
        // them.
        mEd_Dummy1 = (EditText) findViewById(R.id.et_dummy1);
        mEd_Dummy1.setCursorVisible(false);
        mEd_Dummy1.addTextChangedListener(new PWEdDummy1Watcher());

        LinearLayout keyboard1 = (LinearLayout) findViewById(R.id.et_send_keyboard_1);
        keyboard1.setOnClickListener(passwordClickListener);

        // Called last because it changes views and the send button text bound above.
        setPaymentMode(SettingUtil.getIsFreeLogin(mContext));
    }

    /**
     * Builds the payment dialog, preselecting the first item in free-login mode (-1, no selection,
     * otherwise). Choosing an item sets the button text from a second copy of the same resource
     * list and, when receiver number and ncode are both set, reveals the amount rows through
     * refreshCreditState. On API 21 and up a dark custom title replaces the default one.
     */
    private void showPaymentMethodDialog() {
        int selection = SettingUtil.getIsFreeLogin(mContext) ? 0 : -1;

        final ArrayList<String> paymentList = new ArrayList<String>(Arrays.asList(getResources()
                .getStringArray(R.array.free_user_payment_list)));
        final ArrayList<String> tempPaymentList = new ArrayList<String>(Arrays.asList(getResources()
                .getStringArray(R.array.free_user_payment_list)));

        PaymentMethodAdapter paymentMethodAdapter = new PaymentMethodAdapter(this,
                R.layout.select_credit_radio_item, paymentList);

        mPaymentMethodDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.recharge_payment_choose)
                .setSingleChoiceItems(paymentMethodAdapter, selection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        String payment = tempPaymentList.get(position);
                        logDebug(false, "selectpayment : " + payment);
                        mPaymentMethodBtn.setText(payment);
                        if (!mReceiverNcode.equals("")
                                && !mReceiverEditText.getText().toString().equals("")) {
                            mFreeUserAmountLayout.setVisibility(View.VISIBLE);
                            refreshCreditState();
                        }
                        mPaymentMethodBtn.setTextColor(getResources().getColorStateList(
                                R.color.combo_after_text_color));
                        dialog.dismiss();
                    }
                })
                .create();
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            TextView mTitle = new TextView(GBClientMoreTTActivity.this);
            mTitle.setText(R.string.recharge_payment_choose);
            mTitle.setBackgroundColor(Color.DKGRAY);
            mTitle.setPadding(40, 20, 20, 20);
            mTitle.setGravity(Gravity.LEFT);
            mTitle.setTextColor(Color.WHITE);
            mTitle.setTextSize(20);
            mPaymentMethodDialog.setCustomTitle(mTitle);
        }
    }

    /**
     * Fills each row's label from the list; recycled views are reused and only their text changes.
     */
    private class PaymentMethodAdapter extends ArrayAdapter<String> {
        private List<String> methods;
        private Context mContext;
        private String method;

        public PaymentMethodAdapter(Context context, int textViewResourceId, List<String> amounts) {
            super(context, textViewResourceId, amounts);
            mContext = context;
            methods = amounts;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.select_credit_radio_item, parent, false);
            }

            method = methods.get(position);

            ((TextView) v.findViewById(R.id.credit)).setText(method);

            return v;
        }
    }

    /**
     * Switches the layout between free-login and paid mode. Free mode hides the preview, shows the
     * payment row, labels send as "next", uses a 14-pixel top margin and builds the payment
     * dialog; paid mode uses a 24-pixel margin and the send label.
     */
    private void setPaymentMode(Boolean freeUser) {
        if (freeUser) {
            mPreviewArea.setVisibility(View.GONE);
            mDelayTxt.setVisibility(View.GONE);
            mFreeUserPaymentLayout.setVisibility(View.VISIBLE);
            mSendBtn.setText(getResources().getString(R.string.recharge_next_btn));

            LinearLayout.LayoutParams layoutparm = (LinearLayout.LayoutParams) mReceiverlayout
                    .getLayoutParams();
            layoutparm.topMargin = 14;
            mReceiverlayout.setLayoutParams(layoutparm);
            mPaymentMethodBtn.setText(getResources().getString(R.string.payment_paypal));
            showPaymentMethodDialog();
        } else {
            mPreviewArea.setVisibility(View.VISIBLE);
            mDelayTxt.setVisibility(View.VISIBLE);
            mFreeUserAmountLayout.setVisibility(View.GONE);
            mFreeUserPaymentLayout.setVisibility(View.GONE);
            mSendBtn.setText(getResources().getString(R.string.contacts_send));

            LinearLayout.LayoutParams layoutparm = (LinearLayout.LayoutParams) mReceiverlayout
                    .getLayoutParams();
            layoutparm.topMargin = 24;
            mReceiverlayout.setLayoutParams(layoutparm);
        }
    }

    /**
     * Picks the per-ncode list and unit for mReceiverNcode and refills the three parallel lists
     * from it. Payments are formatted with English grouping and up to five decimals, so "1500.25"
     * with unit U becomes "1,500.25 U", or "1,500.25\nU" for the free-login buttons. Ends by
     * clearing the selection and rebuilding the amount dialog.
     */
    private void updateCreditList() {
        ArrayList<CreditListData> mCreditListDataList = new ArrayList<CreditListData>();
        String unit = "";

        mCredits.clear();
        mAmountsDisplay.clear();
        mAmounts.clear();

        // An ncode with no branch leaves an empty local list and an empty unit, so all three
        // parallel lists end up empty.
        if (mReceiverNcode.equals("63")) {
            // The per-ncode list is only read here, so the lists filled by parseCreditList stay
            // unchanged.
            mCreditListDataList = mCreditListDataList_PHL;
            unit = mUnits.get(0);
        } else if (mReceiverNcode.equals("62")) {
            mCreditListDataList = mCreditListDataList_IDN;
            unit = mUnits.get(1);
        } else if (mReceiverNcode.equals("84")) {
            mCreditListDataList = mCreditListDataList_VNM;
            unit = mUnits.get(2);
        } else if (mReceiverNcode.equals("94")) {
            mCreditListDataList = mCreditListDataList_LKA;
            unit = mUnits.get(3);
        } else if (mReceiverNcode.equals("880")) {
            mCreditListDataList = mCreditListDataList_BGD;
            unit = mUnits.get(4);
        } else if (mReceiverNcode.equals("92")) {
            mCreditListDataList = mCreditListDataList_PAK;
            unit = mUnits.get(5);
        } else if (mReceiverNcode.equals("977")) {
            mCreditListDataList = mCreditListDataList_NPL;
            unit = mUnits.get(6);
        } else if (mReceiverNcode.equals("86")) {
            mCreditListDataList = mCreditListDataList_CHN;
            unit = mUnits.get(7);
        } else if (mReceiverNcode.equals("66")) {
            mCreditListDataList = mCreditListDataList_THA;
            unit = mUnits.get(8);
        } else if (mReceiverNcode.equals("1")) {
            mCreditListDataList = mCreditListDataList_USA;
            unit = mUnits.get(9);
        }

        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(5);

        for (int i = 0; i < mCreditListDataList.size(); i++) {
            mCredits.add(mCreditListDataList.get(i).credit);
            if (SettingUtil.getIsFreeLogin(mContext)) {
                mAmountsDisplay.add(nf.format(Double.parseDouble(mCreditListDataList.get(i).payment)) + "\n" + unit);
            } else {
                mAmountsDisplay.add(nf.format(Double.parseDouble(mCreditListDataList.get(i).payment)) + " " + unit);
            }
            mAmounts.add(mCreditListDataList.get(i).payment);
        }

        // Any earlier choice is dropped because the index would point into the old lists.
        mCreditIndex = -1;
        mGiftAmountBtn.setText(R.string.ct_choose_credit);

        showGiftAmountDialog();
    }

    /**
     * Resets the selection, syncs the views through refreshCreditState (which in free-login mode
     * may set the index back to 0), then builds a new dialog over mAmountsDisplay with nothing
     * checked. Picking an item stores its position as mCreditIndex, updates the label and deduct
     * text, and re-evaluates the send button.
     */
    private void showGiftAmountDialog() {
        mCreditIndex = -1;
        refreshCreditState();

        CreditAdapter creditAdapter = new CreditAdapter(this, R.layout.select_credit_radio_item,
                mAmountsDisplay);

        mGiftAmountDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tt_amount_title)
                .setSingleChoiceItems(creditAdapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {

                        mGiftAmountBtn.setText(mAmountsDisplay.get(position));
                        mCreditIndex = position;
                        refreshCreditState();

                        mGiftAmountBtn.setTextColor(getResources().getColorStateList(R.color.combo_after_text_color));
                        dialog.dismiss();
                        if (mReceiverEditText.getText().toString().length() > 0
                                && !mReceiverNcode.equals("")
                                && mCreditIndex > -1) {
                            mSendBtn.requestFocus();
                            mSendBtn.setEnabled(true);
                        } else {
                            mSendBtn.setEnabled(false);
                        }
                    }
                })
                .create();
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            TextView mTitle = new TextView(GBClientMoreTTActivity.this);
            mTitle.setText(R.string.tt_amount_title);
            mTitle.setBackgroundColor(Color.DKGRAY);
            mTitle.setPadding(40, 20, 20, 20);
            mTitle.setGravity(Gravity.LEFT);
            mTitle.setTextColor(Color.WHITE);
            mTitle.setTextSize(20);
            mGiftAmountDialog.setCustomTitle(mTitle);
        }
    }

    /**
     * Shows each amount and greys out rows whose credit exceeds the balance. Commas are removed
     * before comparing, so with mCreditVal 4.5 a credit of "5" is disabled and "1,000" is read as
     * 1000. The radio button is never clickable itself; the row click goes to the dialog's
     * listener.
     */
    private class CreditAdapter extends ArrayAdapter<String> {
        private List<String> amounts;
        private Context mContext;
        private String amount;
        private String credit;

        public CreditAdapter(Context context, int textViewResourceId, List<String> amounts) {
            super(context, textViewResourceId, amounts);
            mContext = context;
            this.amounts = amounts;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.select_credit_radio_item, parent, false);
            }

            amount = amounts.get(position);
            // mCredits is read by the same position as the displayed amount, which relies on the
            // parallel lists having equal length.
            credit = mCredits.get(position);

            ((TextView) v.findViewById(R.id.credit)).setText(amount);

            boolean disabled;
            Float c = Float.parseFloat(credit.replaceAll(",", ""));

            disabled = (mCreditVal < c);

            if (disabled) {
                v.setEnabled(false);
                v.findViewById(R.id.credit).setEnabled(false);
                v.findViewById(R.id.radio).setClickable(false);
                v.findViewById(R.id.radio).setFocusable(true);
            } else {
                v.setEnabled(true);
                v.findViewById(R.id.credit).setEnabled(true);
                v.findViewById(R.id.radio).setClickable(false);
                v.findViewById(R.id.radio).setFocusable(false);
            }

            return v;
        }
    }

    /**
     * Chooses the mode from the intent action, reads the direct-mode receiver, then lays out the
     * screen. The locale is applied before the layout is inflated so resources load in the chosen
     * language. requestWindowFeature must come before setContentView, and mContext must be set
     * before initViews reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logDebug(false, "onCreate!!");
        super.onCreate(savedInstanceState);
        SettingUtil.applyLocale(this);

        Intent intent = getIntent();
        String action = intent.getAction();

        if (action.equals("com.priralio.GCAClient.setting.action.MORE_TT")) {
            mAction = ACTION_NORMAL;
        } else if (action.equals("com.priralio.GCAClient.setting.action.MORE_TT_DIRECT")) {
            mAction = ACTION_DIRECT;

            // Same digit-only filter as the picker results, so only 0 to 9 reach
            // mReceiverPhoneNum.
            String phoneNum = intent.getStringExtra("phonenum");
            String phoneNumber = "";

            if (phoneNum != null) {
                int len = phoneNum.length();
                for (int i = 0; i < len; i++) {
                    String aChar = phoneNum.substring(i, i + 1);
                    char c = aChar.charAt(0);
                    if ((c >= '0') && (c <= '9')) {
                        phoneNumber += aChar;
                    }
                }
                mReceiverPhoneNum = phoneNumber;
            }

            mReceiverNcode = intent.getStringExtra("ncode");
        }

        mContext = getBaseContext();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_tt);
        initViews();

        mDataMgr = new ContactsDataManager(mContext);

        // Sets the analytics screen name; the app-view hit itself is sent in onResume.
        ClientPhoneApp.getGaTracker().set("&cd", TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The progress dialog is dismissed here, and the password boxes are cleared so no digits
        // remain in the views.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        mSendOutPwET1.getText().clear();
        mSendOutPwET2.getText().clear();
        mSendOutPwET3.getText().clear();
        mSendOutPwET4.getText().clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until onResume, mHandler defers its dialogs into mMissedDialog instead of
        // showing them.
        isForeground = false;
    }

    /**
     * Reloads the user id, password and balance on every resume, because a transfer or recharge
     * may have changed the stored row. Then it sends an analytics app view with the referrer map,
     * marks the activity as foreground and replays any deferred dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (SettingUtil.getIsFacebookLogin(mContext)) {
            // On this path the password comes from SettingUtil instead of the user-info row, and
            // only id and credit are read from the query.
            mUserPassword = SettingUtil.getPassWord(mContext);

            Cursor cursor = getContentResolver().query(
                    GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, null, null,
                    null);
            if (cursor != null) {
                // Only the first row returned is used; an empty table leaves the earlier values in
                // place.
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    mUserId = cursor.getString(USER_ID_INDEX);
                    mCreditVal = cursor.getFloat(CREDIT_INDEX);
                }
                cursor.close();
            }
        } else {

            Cursor cursor = getContentResolver().query(
                    GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    mUserId = cursor.getString(USER_ID_INDEX);
                    mUserPassword = cursor.getString(USER_PASSWORD_INDEX);
                    mCreditVal = cursor.getFloat(CREDIT_INDEX);
                }
                cursor.close();
            }
        }

        Uri incomingIntentUri = getIntent().getData();
        logDebug(false, "Tracking_URL : " + incomingIntentUri);
        ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(incomingIntentUri)).build());
        // isForeground must be true before the replayed message runs, or the handler would defer
        // the dialog again.
        isForeground = true;

        if (mMissedDialog != 0) {
            // The message is queued, so the dialog appears after onResume returns.
            // mMissedDialogData is attached for every replayed code but read only by the
            // detailcode 1 case.
            Message missed = mHandler.obtainMessage(mMissedDialog);
            missed.setData(mMissedDialogData);
            mHandler.sendMessage(missed);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        logDebug(true, "onStart()...");
    }

    /**
     * CONFIRM_PW builds a password dialog whose input is run through Sha512Hasher and compared
     * with mUserPassword as it was when the dialog was built. A match shows the progress wheel and
     * posts SEND_PROCESS; a mismatch shows an error whose OK posts CONFIRM_PW again, so the prompt
     * repeats until it matches or is cancelled.
     */
    private final int CONFIRM_PW = 4310;
    private Handler mPwDlgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONFIRM_PW:
                    AlertDialog.Builder builder = new AlertDialog.Builder(GBClientMoreTTActivity.this);

                    builder.setTitle(R.string.login_passwd);
                    builder.setMessage(R.string.ct_confirm_passwd);
                    final EditText inputPwd = new EditText(GBClientMoreTTActivity.this);
                    inputPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    inputPwd.setSingleLine();
                    inputPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    final String origPwd = mUserPassword;
                    builder.setView(inputPwd);

                    builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Sha512Hasher sha512Hasher = new Sha512Hasher();
                            sha512Hasher.GetSha512(inputPwd.getText().toString());

                            if (sha512Hasher.getResult().equals(origPwd)) {
                                mProgressDialog.show();
                                mReceiverPhoneNum = mReceiverEditText.getText().toString();
                                mHandler.sendEmptyMessage(SEND_PROCESS);
                            } else {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(GBClientMoreTTActivity.this);
                                builder1.setTitle(R.string.login_passwd);
                                builder1.setIcon(R.drawable.ic_dialog_menu_generic);
                                builder1.setMessage(R.string.signup_err_mismatch_password);
                                builder1.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mPwDlgHandler.sendEmptyMessage(CONFIRM_PW);
                                    }
                                });
                                builder1.show();
                            }
                        }
                    });

                    builder.setNegativeButton(R.string.string_popup_btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog dialog = builder.create();
                    // The keyboard is requested once the dialog is showing, because the input view
                    // has to be attached before it can take focus.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(inputPwd, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });

                    dialog.show();
                    break;
            }
        }
    };

    /**
     * All four box watchers apply the same rule: OK is enabled only while every box holds exactly
     * one character, whichever box changed.
     */
    private class PWEdittext1Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if ((mSendOutPwET1.getText().length() == 1)
                    && (mSendOutPwET2.getText().length() == 1)
                    && (mSendOutPwET3.getText().length() == 1)
                    && (mSendOutPwET4.getText().length() == 1)) {
                mSendoutPopupOkBtn.setEnabled(true);
            } else {
                mSendoutPopupOkBtn.setEnabled(false);
            }
        }
    }

    private class PWEdittext2Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if ((mSendOutPwET1.getText().length() == 1)
                    && (mSendOutPwET2.getText().length() == 1)
                    && (mSendOutPwET3.getText().length() == 1)
                    && (mSendOutPwET4.getText().length() == 1)) {
                mSendoutPopupOkBtn.setEnabled(true);
            } else {
                mSendoutPopupOkBtn.setEnabled(false);
            }
        }
    }

    private class PWEdittext3Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if ((mSendOutPwET1.getText().length() == 1)
                    && (mSendOutPwET2.getText().length() == 1)
                    && (mSendOutPwET3.getText().length() == 1)
                    && (mSendOutPwET4.getText().length() == 1)) {
                mSendoutPopupOkBtn.setEnabled(true);
            } else {
                mSendoutPopupOkBtn.setEnabled(false);
            }
        }
    }

    private class PWEdittext4Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if ((mSendOutPwET1.getText().length() == 1)
                    && (mSendOutPwET2.getText().length() == 1)
                    && (mSendOutPwET3.getText().length() == 1)
                    && (mSendOutPwET4.getText().length() == 1)) {
                mSendoutPopupOkBtn.setEnabled(true);
            } else {
                mSendoutPopupOkBtn.setEnabled(false);
            }
        }
    }

    /**
     * Copies the hidden field's text into the boxes one character each; for example "12" gives
     * "1","2","","". Lengths above four match no branch and leave the boxes as they were.
     * afterTextChanged then enables OK only when all four boxes are filled.
     */
    private class PWEdDummy1Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int len = s.length();

            if (len == 0) {
                mSendOutPwET1.setText("");
                mSendOutPwET2.setText("");
                mSendOutPwET3.setText("");
                mSendOutPwET4.setText("");
            } else if (len == 1) {
                String pw1 = s.toString().substring(0, 1);
                mSendOutPwET1.setText(pw1);
                mSendOutPwET2.setText("");
                mSendOutPwET3.setText("");
                mSendOutPwET4.setText("");
            } else if (len == 2) {
                String pw1 = s.toString().substring(0, 1);
                String pw2 = s.toString().substring(1, 2);
                mSendOutPwET1.setText(pw1);
                mSendOutPwET2.setText(pw2);
                mSendOutPwET3.setText("");
                mSendOutPwET4.setText("");
            } else if (len == 3) {
                String pw1 = s.toString().substring(0, 1);
                String pw2 = s.toString().substring(1, 2);
                String pw3 = s.toString().substring(2, 3);
                mSendOutPwET1.setText(pw1);
                mSendOutPwET2.setText(pw2);
                mSendOutPwET3.setText(pw3);
                mSendOutPwET4.setText("");
            } else if (len == 4) {
                String pw1 = s.toString().substring(0, 1);
                String pw2 = s.toString().substring(1, 2);
                String pw3 = s.toString().substring(2, 3);
                String pw4 = s.toString().substring(3, 4);
                mSendOutPwET1.setText(pw1);
                mSendOutPwET2.setText(pw2);
                mSendOutPwET3.setText(pw3);
                mSendOutPwET4.setText(pw4);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            logDebug(true, "afterTextChanged :" + "1");
            if ((mSendOutPwET1.getText().length() == 1)
                    && (mSendOutPwET2.getText().length() == 1)
                    && (mSendOutPwET3.getText().length() == 1)
                    && (mSendOutPwET4.getText().length() == 1)) {
                mSendoutPopupOkBtn.setEnabled(true);
            } else {
                mSendoutPopupOkBtn.setEnabled(false);
            }
        }
    }

    /**
     * Set on the keypad area in initViews; like the password-area listener, it re-shows the
     * keyboard for the hidden field after 100 ms with the cursor at the end.
     */
    View.OnClickListener passwordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String getStr = mEd_Dummy1.getText().toString();
                    mEd_Dummy1.setSelection(getStr.length());
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput((EditText) findViewById(R.id.et_dummy1), InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    };

    /**
     * Hidden field that receives the typed digits. It is assigned in initViews and read by the
     * handler dialogs, the click handler and the password listeners, which all run on the main
     * thread after initViews.
     */
    private EditText mEd_Dummy1;
}
