/*
 * Runs the credit recharge screen: it reads the stored user row, shows the current credit and
 * bonus points, and lets the user pick a payment method and an amount before recharging. Each
 * server call runs on its own thread, posts form fields over HttpURLConnection, parses the XML
 * reply with XmlPullParser and hands a Bundle to a Handler created on the main thread, which
 * updates views or forwards a what code to mHandler. The payment-method dialog decides which input
 * areas are visible and rebuilds the amount picker. The set button then starts one of three paths:
 * a coupon recharge, the in-app billing chain (public key, helper setup, inventory query,
 * purchase, consumption, server recharge), or a login-key request that opens a web recharge
 * screen. mCreditIndex, the product lists and mSelectPayment are shared by the pickers and the
 * requests, and alerts raised while the activity is paused are parked in mMissedDialog and resent
 * from onResume.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.priralio.GCAClient.billing.util.IabHelper;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.contacts.CountryDataManager;
import java.util.ArrayList;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.widget.Toast;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.billing.util.IabResult;
import com.priralio.GCAClient.billing.util.Purchase;
import com.priralio.GCAClient.billing.util.PurchaseInventory;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import javax.net.ssl.SSLHandshakeException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import android.database.Cursor;
import android.view.inputmethod.InputMethodManager;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.content.ContentResolver;
import android.telephony.TelephonyManager;
import java.util.Arrays;
import com.priralio.GCAClient.service.LogHelper;
import android.view.Window;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.billing.util.ByteUtil;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import com.priralio.GCAClient.ui.CallLauncher;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements View.OnClickListener, so the activity itself can be passed to setOnClickListener; one
 * onClick method then serves every view that registers it.
 *
 * Recharge screen that fills the credit and transfer-amount pickers, fetches bank and coupon data
 * on worker threads and reports back through handlers. Network failures arrive on mHandler as
 * 4008, and a rebuilt picker sends 4013.
 *
 * 설정화면 - MORE - 충전 화면
 *
 * Recharge screen. The payment method chosen in the dialog decides which input areas are visible
 * and whether the set button is enabled.
 */
public class GBClientMoreRechargeActivity extends Activity implements View.OnClickListener {
    /**
     * Used both as the log tag and, in onCreate, as the screen name given to the analytics
     * tracker.
     */
    private static final String TAG = GBClientMoreRechargeActivity.class.getSimpleName();
    private static final byte FLAG_FINISH = 1;
    private static final byte FLAG_COMPLETE = 1;
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
    /**
     * Matches the literal 17982 that mGotInventoryListener passes to launchPurchaseFlow.
     * onActivityResult hands every request code other than 3012 and 3013 to the billing helper,
     * which recognises its own code.
     */
    static final int RC_REQUEST = 17982;
    /**
     * requestLoginKeyHandler starts the web recharge screen with the literal 3012 or 3013.
     * onActivityResult reacts to either only when the result code is 1, sending 4012 to close this
     * screen or 9000 to reload the stored credit.
     */
    private static final int START_WEB_RECHARGE_ACTIVITY = 3012;
    private static final int START_WEB_TAIWAN_RECHARGE = 3013;
    /**
     * Registered in onCreate and removed in onDestroy, so the shared manager lists this screen
     * only while it exists.
     */
    private AppActivityManager mActivityManager = AppActivityManager.getInstance();
    /**
     * Set to the base context at the start of onCreate, before initViews, because loadUserInfo and
     * the SettingUtil calls made during view setup read it. It is not an Activity, which is why
     * sendCouponEmail adds FLAG_ACTIVITY_NEW_TASK before starting an activity through it.
     */
    private Context mContext;

    private ImageView mBackBtn;
    private Button mPaymentMethodBtn;
    private TextView mNonPaymentTxt;
    private ImageView mBonusPointBtn;
    private TextView mBuyCuponTxt;

    private TextView mCreditValTxt;
    private TextView mCreditPreviewValTxt;
    private TextView mBonusPointValTxt;

    private RelativeLayout mCouponArea;
    private LinearLayout mCouponNumArea;
    private LinearLayout mCouponEmailArea;
    private TextView mAccountNumText;
    private TextView mAgentDescription;
    private TextView mEamilTxt;
    private TextView mRechargeHelpBtn;
    private Button mNextBtn;
    private RelativeLayout mNextBtnArea;

    private ImageView mEmailBtn;
    private ImageView mCallBtn;
    private TextView mCallTxt;
    private RelativeLayout mTansferRequestBtn;
    private TextView mRechargeCouponTxt;
    private ImageView mSmartpit_image;
    private TextView mSmartpit_text;
    private ImageView mSmartpit_mg_image;
    private TextView mSmartpit_mg_text;
    private ImageView mBarcode_cvs_image;
    private TextView mBarcode_cvs_text;
    private RelativeLayout mGoogleArea;
    private RelativeLayout mSendBtnArea;

    private Button mSetBtn;

    LinearLayout mAmountItem;
    TextView mAmounttxt;

    /**
     * Parallel lists built by makeCreditDialog from mProductListDataList, each value formatted
     * with comma grouping and two to five decimals; index i of every list describes product i.
     * makeTransferCreditDialog refills mCredits and mPayments from the transfer lists instead, and
     * updateCreditPreview reads whichever set was built last.
     */
    private ArrayList<String> mNames = new ArrayList<String>();
    private ArrayList<String> mCredits = new ArrayList<String>();
    private ArrayList<String> mPayments = new ArrayList<String>();

    /**
     * Copied from the acctYn element of the transfer-information reply.
     */
    private String mTransferYn = "";
    private String mTrensferCode = "";
    private String mSender = "";
    /**
     * Rebuilt by showTransferBankSelectDialog as the server bank names plus one self-input entry
     * at the end; selectBank reads it at mCreditIndex.
     */
    private ArrayList<String> mbanks = new ArrayList<String>();
    private ArrayList<String> mpopupbanks = new ArrayList<String>();
    /**
     * One display line per transfer amount, built by parseTransferInformation as the payment
     * followed by the credit and a suffix string in parentheses. For payment 10000 and credit 10
     * the line is 10000(10, then the bonus_point_mycredit text, then a closing parenthesis.
     */
    private ArrayList<String> mTransferValue = new ArrayList<String>();
    /**
     * Filled while the transfer-information reply is parsed: each credit element appends to
     * mTrensFerCredits and each amount element to mTrensFerPayments, so entry i of one matches
     * entry i of the other only when the reply lists them in the same order.
     */
    private ArrayList<String> mTrensFerNames = new ArrayList<String>();
    private ArrayList<String> mTrensFerCredits = new ArrayList<String>();
    private ArrayList<String> mTrensFerPayments = new ArrayList<String>();
    /**
     * Cleared and refilled by parseBankList on a worker thread. Empty bank names are skipped, so
     * both lists hold only non-empty names in reply order.
     */
    private ArrayList<String> mBankItems = new ArrayList<String>();
    private ArrayList<String> mPopupBankItems = new ArrayList<String>();
    /**
     * Parallel lists behind the payment-method dialog: the adapter draws mpaymentMethod, while a
     * click reads mpaymentMethodDisplay at the same index, so both must have the same length and
     * order. addSmartfitPaymentMethod appends to both to keep that alignment.
     */
    private ArrayList<String> mpaymentMethod = new ArrayList<String>();
    private ArrayList<String> mpaymentMethodDisplay = new ArrayList<String>();
    private TextView mTransferCreditValue;
    private LinearLayout mTransferList;
    private TextView mIntCreditcardTxt;
    private TextView mTransferBankText;
    private Button mCreditBtn;
    private Button mTransferPopBankBtn;
    private LinearLayout mTransferArea;
    private RelativeLayout mTransferComfirmPopup;
    private RelativeLayout mTransferPopupBtn;
    private EditText mTransferConfirmPopSenderNameET;
    /**
     * Bank name chosen in the transfer bank dialog, taken from mbanks at the shared mCreditIndex.
     */
    private String mSelectBank = "";
    /**
     * Payment string of the transfer amount chosen last; updateSelectedCredit shows it in
     * mTransferCreditValue.
     */
    private String mTransferAmount = "";

    AlertDialog mPaymentMethodDialog;
    AlertDialog mCreditDialog;
    AlertDialog mTrensferBankSelectDialog;
    AlertDialog mTrensferPopupBankSelectDialog;
    AlertDialog mTrensferCreditDialog;
    Dialog mBankListProgressDialog;
    /**
     * Shared spinner for the product list, coupon, billing, web and account-transfer requests. The
     * reply handlers dismiss it, and the 4008 case dismisses it together with the bank-list and
     * transfer-info spinners.
     */
    Dialog mProgressDialog;
    Dialog mTransInfoProgressDialog;
	/*billing*/
    IabHelper mHelper;
    private CountryDataManager mCountryMgr;

    /**
     * Cleared and refilled by parseProductList on the request thread, then read on the main thread
     * by makeCreditDialog, the purchase listeners and requestRecharge; mCreditIndex indexes into
     * it.
     */
    ArrayList<ProductListData> mProductListDataList = new ArrayList<ProductListData>();
    ArrayList<TrensferProductListDataList> mTrensferProductListDataList = new ArrayList<TrensferProductListDataList>();

    /**
     * The coupon number is split over three fields of 4, 3 and 4 characters. The watchers in
     * initViews move focus between them and enable the set button only when all three are full,
     * and requestCouponRecharge joins them into one 11-character string.
     */
    private EditText mCouponNum1;
    private EditText mCouponNum2;
    private EditText mCouponNum3;

    private RadioButton mCouponRadio;
    private RadioButton mGoogleRadio;

    private LinearLayout mPayMentInfoArea;
    private LinearLayout mCouponNumberArea;
    private LinearLayout mCouponPaymentArea;
    private LinearLayout mCouponPaymentArea2;
    private LinearLayout mGooglePaymentArea;
    private LinearLayout mSmartpit_barcode;
    private LinearLayout mTaiwanSmartpitArea;
    private LinearLayout mSenderInfoArea;
    private TextView mSmartpit_number;

    /**
     * Transfer details copied from the transfer-information reply. parseTransferInformation also
     * seeds its defaults from these fields, so an element missing from a later reply keeps the
     * earlier value.
     */
    private String mAccountNum = "";
    private String mAccountHold = "";
    private String mSenderName = "";
    private String mdpstName = "";
    private String mdpstBank = "";
    private String mholdBank = "";
    /**
     * Sent with the account transfer request together with mdpstSeq; both come from the last
     * transfer-information reply.
     */
    private String mAgentCode = "";
    private String mdpstSeq = "";
    /**
     * Code element of the coupon-info reply as parsed. The payment-method click shows the coupon
     * purchase area only when it equals success.
     */
    private String mCouponCode = "";
	/* Caller Phone Number */
    private String mcallnum = "";
    /**
     * Filled by parseCouponInfo from email. sendCouponEmail uses it as the only recipient, and an
     * empty value hides the email row.
     */
    private String memail = "";
	/* Caller Country Number */
    private String mcountryCode = "";
    /**
     * Taken from the account_id intent extra in initViews and passed to CallLauncher when no SIM
     * is present.
     */
    private String mAccountId = "";

    /**
     * Read from settings in onCreate before initViews, because initViews already generates the
     * barcodes when the activity was started with the Smartpit_Recharge_Start extra.
     */
    private String mBarcodeNum = "";

    private String mBarcodeMgrNum = "";

    private TextView mLinkCouponRetailerTextView;
    private TextView mMoreCouponInfo;

    private boolean mIsTaiwanPayment = false;

    private boolean mIsBankInputETOpened;
	/**
	 * Set true by the next button when the transfer confirm popup opens. dispatchKeyEvent uses it
	 * to let the back key close the popup instead of the screen.
	 */
	private boolean mIsTransferComfirmPopupOPened = false;

    /**
     * True when the stored or SIM-derived country call code is 82. loadUserInfo sets it before
     * showPaymentMethodDialog chooses between the Korean and non-Korean method lists.
     */
    private boolean mIsKor;

    /**
     * This index selects the same entry in both mNames and mProductListDataList, so the two lists
     * must stay in the same order.
     *
     * Reset to 0 on every selection, before the preview is refreshed.
     */
    private int mCreditIndex = 0;
    /**
     * Display string of the chosen payment method, empty until the first choice. The coupon
     * watchers, the set button and requestLoginKeyHandler compare it with string resources, so it
     * must hold the display text and not the adapter text.
     */
    private String mSelectPayment = "";
    /**
     * Transfer credit reformatted by updateSelectedCredit with exactly two decimals.
     */
    private String mSelectCredit = "";
    /**
     * Read from the user table in loadUserInfo and replaced there by the id from settings when one
     * is stored. Every request that sends an id uses this value.
     */
    private String mUserId = "";
    private String mUserPassword = "";
    /**
     * Credit string with commas removed. requestRecharge records it, and the SECOND_RECHARGE_FAIL
     * case saves it with the receipt.
     */
    private String m_creditVal = "";
    /**
     * Float values start at 0.0F. Float arithmetic on them can lose precision, for example 0.1F +
     * 0.2F is not exactly 0.3F.
     *
     * This is the credit held before the recharge. It is subtracted from the server's new credit
     * to get the amount shown, and compared with it to detect a change.
     */
    private float mCreditVal = 0.0F;
    /**
     * Bonus points read from the user table, shown with two decimals.
     */
    private float mBonusPointVal = 0.0F;
    private float mPaymentVal = 0.0F;
    /**
     * Starts true so the set button works before the limit check answers. checkLimit_handler sets
     * it from each reply, and a false value turns the payment_google and web paths into the
     * limit-exceeded alert.
     */
    private boolean mEnabledRecharge = true;
    /**
     * Limit text from the last limit check, inserted into the limit-exceeded message.
     */
    private String mRechargeLimist = "";
    /**
     * Public and mutable, so code outside this class can change the count.
     *
     * Counts consecutive failed server recharges of one receipt. It is reset to 0 on success and
     * reaches 2 at most before the activity ends.
     *
     * Counts exceptions in requestRecharge. The first one triggers a single retry, and the second
     * sends 4015.
     */
    public int mRechargeFailCount = 0;
    private boolean IsSecondFail = false;

    /**
     * The order of the names is part of the array's meaning. Any code that reads a result by
     * position depends on it, so reordering shifts every position.
     *
     * Order matters, because loadUserCreditInfo reads columns by these indexes.
     *
	 * loadUserInfo reads these columns by position 0 to 3, so their order must stay as it is.
     *
     * Column order here is the projection used by queryUserPassword. That method looks up the
     * column by name, so the order does not matter there.
     */
    final String[] infoProjection = {"user_id", "user_password", "credit", "bonus_point"};
    final int USER_ID_INDEX = 0;
    final int USER_PASSWORD_INDEX = 1;
    final int CREDIT_INDEX = 2;
    final int BONUS_POINT_INDEX = 3;

    /**
     * what codes for mHandler. Several callers send the raw numbers, such as 4000, 4008, 4013,
     * 4015 and 4020, instead of these names, so changing a value means changing those literals as
     * well.
     */
    private final int COUPON_RECHARGE = 4000;
    private final int COUPON_RECHARGE_FAIL_CODE1 = 4001;
    private final int GOOGLE_PAYMENT = 4002;
    private final int GOOGLE_PAYMENT_FAIL_CODE1 = 4003;
    private final int GOOGLE_PAYMENT_FAIL_CODE2 = 4004;
    private final int GOOGLE_PAYMENT_FAIL_CODE3 = 4005;
    private final int GOOGLE_PAYMENT_FAIL_CODE4 = 4006;
    private final int GOOGLE_PAYMENT_FAIL_CODE5 = 4007;
    private final int SERVER_TIME_OUT_MESSAGE = 4008;
    private final int COUPON_RECHARGE_FAIL_CODE2 = 4009;
    private final int COUPON_RECHARGE_FAIL_CODE3 = 4010;
    private final int WEB_RECHARGE = 4011;
    private final int WEB_RECHARGE_NOTI = 4012;
    /**
     * Sent from onActivityResult after the Taiwan web recharge screen returns 1. mHandler then
     * reloads the stored credit instead of closing the screen.
     */
    private final int WEB_TAIWAN_RECHARGE_NOTI = 9000;
    private final int RECHARGE_LIMIT_CHECK = 4013;
    private final int LIMIT_EXCEEDED = 4014;
    private final int SECOND_RECHARGE_FAIL = 4015;
    private final int LOGIN_PROCESS = 4016;
    private final int CHARGE_FAIL_RELOGIN = 4017;
    private final int TRANSFER_ERROR = 4018;
    private final int ACCONTREQESUT = 4019;
    private final int GET_BANK_LIST = 4020;
    private final int COUPON_RECHARGE_FAIL_CODE4 = 4100;

    /**
     * True between onResume and onPause; the alert cases show a dialog only while it is true.
     */
    private boolean isForeground = false;
    /**
     * what code of the one alert that arrived while paused, or 0. A later deferred alert
     * overwrites an earlier one, and onResume resends the stored code so the alert is rebuilt and
     * shown.
     */
    private int mMissedDialog = 0;
    private boolean mPurchaseResponseStatus = false;
    private boolean mPurchaseStateChange = false;
    /**
     * Receipt JSON and signature of the purchase being provisioned. mConsumeFinishedListener sets
     * them, and rechargeHandler clears them after every reply.
     */
    private String mSignedData = "";
    private String mSignature = "";
    /**
     * Copies of the last receipt sent by requestRecharge. rechargeHandler clears mSignedData and
     * mSignature, so the retry and the SECOND_RECHARGE_FAIL save read these instead.
     */
    private String m_SignedData = "";
    private String m_Signature = "";
    private String mLoginID = "";
    /**
     * Password read from the user table by queryUserPassword in onCreate and sent by
     * requestCreditInfo.
     */
    private String mLoginPW = "";
    private byte[] mProvisionPW = null;
	/* Last click time in milliseconds */
    private long mClickTime = 0;

    // Handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Dialog alert;
            AlertDialog.Builder ab = null;
            switch (msg.what) {
                // Sent by the set button after it shows the spinner; the coupon request thread
                // reports to handler.
                case COUPON_RECHARGE:
                    requestCouponRecharge();
                    break;
                case WEB_RECHARGE:
                    requestLoginKey();
                    break;
                case RECHARGE_LIMIT_CHECK:
                    requestCheckLimit();
                    break;

                // These alerts are not cancellable, so only the OK button closes them.
                case COUPON_RECHARGE_FAIL_CODE1:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ab = new AlertDialog.Builder(GBClientMoreRechargeActivity.this);
                    ab.setTitle(R.string.setting_notify);
                    ab.setIcon(R.drawable.ic_dialog_menu_generic);
                    ab.setMessage(R.string.recharge_coupon_fail_code1);
                    ab.setCancelable(false);
                    ab.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alert = ab.create();
                    // A paused activity does not show the dialog; the code is kept so onResume can
                    // resend it and rebuild the alert.
                    if (isForeground) {
                        alert.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = COUPON_RECHARGE_FAIL_CODE1;
                    }
                    break;

                // First step of the billing chain. publicKeyHandler sets up the helper with the
                // fetched key and then queries the inventory.
                case GOOGLE_PAYMENT:
                    requestPublicKey();
                    break;
                case GOOGLE_PAYMENT_FAIL_CODE1:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ab = new AlertDialog.Builder(GBClientMoreRechargeActivity.this);
                    ab.setTitle(R.string.setting_notify);
                    ab.setIcon(R.drawable.ic_dialog_menu_generic);
                    ab.setMessage(R.string.recharge_google_payment_fail_code1);
                    ab.setCancelable(false);
                    ab.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alert = ab.create();
                    if (isForeground) {
                        alert.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = GOOGLE_PAYMENT_FAIL_CODE1;
                    }
                    break;
                case GOOGLE_PAYMENT_FAIL_CODE2:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ab = new AlertDialog.Builder(GBClientMoreRechargeActivity.this);
                    ab.setTitle(R.string.setting_notify);
                    ab.setIcon(R.drawable.ic_dialog_menu_generic);
                    ab.setMessage(R.string.recharge_google_payment_fail_code2);
                    ab.setCancelable(false);
                    ab.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alert = ab.create();
                    if (isForeground) {
                        alert.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = GOOGLE_PAYMENT_FAIL_CODE2;
                    }
                    break;
                case GOOGLE_PAYMENT_FAIL_CODE3:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ab = new AlertDialog.Builder(GBClientMoreRechargeActivity.this);
                    ab.setTitle(R.string.setting_notify);
                    ab.setIcon(R.drawable.ic_dialog_menu_generic);
                    ab.setMessage(R.string.recharge_google_payment_fail_code3);
                    ab.setCancelable(false);
                    ab.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alert = ab.create();
                    if (isForeground) {
                        alert.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = GOOGLE_PAYMENT_FAIL_CODE3;
                    }
                    break;
                case GOOGLE_PAYMENT_FAIL_CODE4:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ab = new AlertDialog.Builder(GBClientMoreRechargeActivity.this);
                    ab.setTitle(R.string.setting_notify);
                    ab.setIcon(R.drawable.ic_dialog_menu_generic);
                    ab.setMessage(R.string.recharge_google_payment_fail_code4);
                    ab.setCancelable(false);
                    ab.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alert = ab.create();
                    if (isForeground) {
                        alert.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = GOOGLE_PAYMENT_FAIL_CODE4;
                    }
                    break;
                case GOOGLE_PAYMENT_FAIL_CODE5:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ab = new AlertDialog.Builder(GBClientMoreRechargeActivity.this);
                    ab.setTitle(R.string.setting_notify);
                    ab.setIcon(R.drawable.ic_dialog_menu_generic);
                    ab.setMessage(R.string.recharge_google_payment_fail_code5);
                    ab.setCancelable(false);
                    ab.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alert = ab.create();
                    if (isForeground) {
                        alert.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = GOOGLE_PAYMENT_FAIL_CODE5;
                    }
                    break;
                case COUPON_RECHARGE_FAIL_CODE4:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ab = new AlertDialog.Builder(GBClientMoreRechargeActivity.this);
                    ab.setTitle(R.string.setting_notify);
                    ab.setIcon(R.drawable.ic_dialog_menu_generic);
                    ab.setMessage(R.string.recharge_coupon_fail_code4);
                    ab.setCancelable(false);
                    ab.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alert = ab.create();
                    if (isForeground) {
                        alert.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = COUPON_RECHARGE_FAIL_CODE4;
                    }
                    break;
                // Any worker thread may send this, including the bank-list and transfer-info
                // requests that run under their own spinners, so all three spinners are dismissed.
                case SERVER_TIME_OUT_MESSAGE:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (mBankListProgressDialog != null && mBankListProgressDialog.isShowing()) {
                        mBankListProgressDialog.dismiss();
                    }
                    if (mTransInfoProgressDialog != null && mTransInfoProgressDialog.isShowing()) {
                        mTransInfoProgressDialog.dismiss();
                    }

                    ab = new AlertDialog.Builder(GBClientMoreRechargeActivity.this);
                    ab.setTitle(R.string.launcher_network_error);
                    ab.setIcon(R.drawable.ic_dialog_menu_generic);
                    ab.setMessage(R.string.login_server_no_response_summary);
                    ab.setCancelable(false);
                    ab.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alert = ab.create();
                    if (isForeground) {
                        alert.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SERVER_TIME_OUT_MESSAGE;
                    }
                    break;
                case COUPON_RECHARGE_FAIL_CODE2:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ab = new AlertDialog.Builder(GBClientMoreRechargeActivity.this);
                    ab.setTitle(R.string.setting_notify);
                    ab.setIcon(R.drawable.ic_dialog_menu_generic);
                    ab.setMessage(R.string.recharge_coupon_fail_code2);
                    ab.setCancelable(false);
                    ab.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alert = ab.create();
                    if (isForeground) {
                        alert.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = COUPON_RECHARGE_FAIL_CODE2;
                    }
                    break;
                case COUPON_RECHARGE_FAIL_CODE3:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ab = new AlertDialog.Builder(GBClientMoreRechargeActivity.this);
                    ab.setTitle(R.string.setting_notify);
                    ab.setIcon(R.drawable.ic_dialog_menu_generic);
                    ab.setMessage(R.string.recharge_coupon_fail_code3);
                    ab.setCancelable(false);
                    ab.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alert = ab.create();
                    if (isForeground) {
                        alert.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = COUPON_RECHARGE_FAIL_CODE3;
                    }
                    break;

                // Sent after the web recharge screen returns 1; this screen just closes.
                case WEB_RECHARGE_NOTI:
                    finish();
                    log(false, "Activity Finish3!!!");

                    break;
                // The set button sends this without showing the spinner, so there is nothing to
                // dismiss. The limit from the last check fills the message.
                case LIMIT_EXCEEDED:
                    ab = new AlertDialog.Builder(GBClientMoreRechargeActivity.this);
                    ab.setTitle(R.string.setting_notify);
                    ab.setIcon(R.drawable.ic_dialog_menu_generic);
                    ab.setMessage(getResources().getString(R.string.recharge_limit_exceeded, mRechargeLimist));
                    ab.setCancelable(false);
                    ab.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alert = ab.create();
                    if (isForeground) {
                        alert.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = LIMIT_EXCEEDED;
                    }
                    break;
                // Reached from rechargeHandler on the second failed server recharge, or from
                // requestRecharge on the second exception. Five values are saved under keys built
                // from RechageInfo, the user id, the ctn and a field name, for example RechageInfo
                // + id + ctn + receipt_data. If this alert is parked and resent, the saves run
                // again with the values current at that time.
                case SECOND_RECHARGE_FAIL:
                    SettingUtil.putChargeInfo(mContext, "RechageInfo" + mUserId + SettingUtil.getDecryptedCtnNumber(mContext) + "receipt_data", m_SignedData);
                    SettingUtil.putChargeInfo(mContext, "RechageInfo" + mUserId + SettingUtil.getDecryptedCtnNumber(mContext) + "receipt_encode_data", m_Signature);

                    // The product code and amount come from the product at the current
                    // mCreditIndex, so the index must not move between the purchase and this
                    // point.
                    SettingUtil.putChargeInfo(mContext, "RechageInfo" + mUserId + SettingUtil.getDecryptedCtnNumber(mContext) + "product_id", mProductListDataList.get(mCreditIndex).code);
                    SettingUtil.putChargeInfo(mContext, "RechageInfo" + mUserId + SettingUtil.getDecryptedCtnNumber(mContext) + "credit", m_creditVal);
                    SettingUtil.putChargeInfo(mContext, "RechageInfo" + mUserId + SettingUtil.getDecryptedCtnNumber(mContext) + "amount", mProductListDataList.get(mCreditIndex).payment);

                    ab = new AlertDialog.Builder(GBClientMoreRechargeActivity.this);
                    ab.setTitle(R.string.setting_notify);
                    ab.setIcon(R.drawable.ic_dialog_menu_generic);
                    ab.setMessage(R.string.recharge_2nd_fail_popup);
                    ab.setCancelable(false);
                    ab.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Closing the alert sends CHARGE_FAIL_RELOGIN, which ends the
                                    // screen with result 1.
                                    mHandler.sendEmptyMessage(CHARGE_FAIL_RELOGIN);
                                }
                            }
                    );
                    alert = ab.create();
                    if (isForeground) {
                        alert.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = SECOND_RECHARGE_FAIL;
                    }

                    break;
                // Result 1 tells the calling screen that the recharge failed twice before this
                // screen closes.
                case CHARGE_FAIL_RELOGIN:
                    GBClientMoreRechargeActivity.this.setResult(1);
                    GBClientMoreRechargeActivity.this.finish();
                    log(false, "Activity Finish2!!!");

                    break;
                case TRANSFER_ERROR:
                    ab = new AlertDialog.Builder(GBClientMoreRechargeActivity.this);
                    ab.setTitle(R.string.setting_notify);
                    ab.setIcon(R.drawable.ic_dialog_menu_generic);
                    ab.setMessage(R.string.recharge_transfer_error);
                    ab.setCancelable(false);
                    ab.setPositiveButton(R.string.launcher_popup_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alert = ab.create();
                    if (isForeground) {
                        alert.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = LIMIT_EXCEEDED;
                    }
                    break;

                // Sent by the transfer request button. The spinner stays until
                // AccountTransferhandler handles the reply or the 4008 case runs.
                case ACCONTREQESUT:
                    mProgressDialog.show();
                    requestAccountTransfer();
                    break;
                // Sent from loadUserInfo; GetBankhandler or the 4008 case dismisses this spinner.
                case GET_BANK_LIST:
                    mBankListProgressDialog.show();
                    requestBankList();
                    break;
                // Reloads credit and bonus points from the user table after the Taiwan web
                // recharge, which leaves this screen open.
                case WEB_TAIWAN_RECHARGE_NOTI:
                    loadUserCreditInfo();
                    break;
            }
        }
    };

    /**
     * Receives the coupon recharge reply. The bundle strings come from parseCouponRechargeResult,
     * which defaults code to failure and every other field to the empty string.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String code = msg.getData().getString("CODE");
            String detail_code = msg.getData().getString("DETAIL_CODE");
            String credit = msg.getData().getString("CREDIT");
            String point = msg.getData().getString("POINT");

            String agentcode = msg.getData().getString("AGENTCODE");
            String agentYn = msg.getData().getString("AGENTYN");
            // On failure only detail codes 1 to 4 raise an alert; any other detail code just
            // dismisses the spinner.
            if (code.equals("success")) {

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // A missing AGENTYN key leaves the stored agent flag unchanged, while an empty
                // value, the parser default, stores false.
                if (agentYn != null) {
                    if (agentYn.equals("Y")) {
                        SettingUtil.setAgentYn(mContext, true);
                    } else {
                        SettingUtil.setAgentYn(mContext, false);
                    }
                }

                // Writes the server totals into the row of the current user id, so later screens
                // read the new balance.
                ContentValues values = new ContentValues();
                values.put("credit", credit);
                values.put("bonus_point", point);
                values.put("agent_code", agentcode);
                mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values, "user_id = ?", new String[]{mUserId});

                Intent intent = new Intent(GBClientMoreRechargeActivity.this, GBClientMoreRechargeCompleteActivity.class);
                // credit must parse as a number. The extra is the server total minus the balance
                // read at load time, so a total of 15.50 over a loaded 10.0 passes 5.5.
                intent.putExtra("payment", (Float.parseFloat(credit) - mCreditVal));
                startActivity(intent);

                GBClientMoreRechargeActivity.this.finish();
                log(false, "Activity Finish6!!!");
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (detail_code.equals("1")) {
                    mHandler.sendEmptyMessage(COUPON_RECHARGE_FAIL_CODE1);
                } else if (detail_code.equals("2")) {
                    mHandler.sendEmptyMessage(COUPON_RECHARGE_FAIL_CODE2);
                } else if (detail_code.equals("3")) {
                    mHandler.sendEmptyMessage(COUPON_RECHARGE_FAIL_CODE3);
                } else if (detail_code.equals("4")) {
                    mHandler.sendEmptyMessage(COUPON_RECHARGE_FAIL_CODE4);
                }

            }
        }
    };


    /**
     * Receives the key reply and starts billing. The key returned by the server is decoded with
     * AES_Decode and a provisioning key, stored in SettingUtil.Key and given to a new IabHelper.
     * The spinner is dismissed before setup, and a failed reply only dismisses it, with no alert.
     */
    private final Handler publicKeyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String code = msg.getData().getString("CODE");
            String detail_code = msg.getData().getString("DETAIL_CODE");

            if (code != null && code.equals("success")) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                SettingUtil.Key = AES_Decode(detail_code, GBContactsCountryProvider.getInstance().getProvisonKey("2"));
                log(true, "Creating IAB helper.");

                mHelper = new IabHelper(mContext, SettingUtil.Key);
                mHelper.enableDebugLogging(false);

                log(true, "Starting setup.");
                try {
                    // startSetup answers asynchronously. Only a successful setup continues to
                    // queryInventoryAsync, whose result goes to mGotInventoryListener; a failed
                    // setup is logged and ends the chain.
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {

                            log(true, "Setup finished.");

                            if (!result.isSuccess()) {
                                log(true, "Problem setting up in-app billing: " + result);
                                return;
                            } else {
                                // Billing is set up; query the inventory next.
                                log(true, "Setup successful. Querying inventory.");
                                mHelper.queryInventoryAsync(mGotInventoryListener);

                            }

                        }
                    });
                } catch (IllegalStateException e) {
                    // Raised when the helper refuses setup in its current state. It is only
                    // logged, so no purchase starts and no alert appears.
                    log(true, "Billing  : IllegalStateException " + e.getMessage());
                }
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    };


    /**
     * Receives the product list code. Success builds the credit picker from the freshly parsed
     * list; anything else shows the network alert.
     */
    private final Handler productListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String code = msg.getData().getString("CODE");

            if (code != null && code.equals("success")) {
                makeCreditDialog();
            } else {
                mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
            }
        }
    };

    /**
     * Receives the server recharge reply for a billing receipt. Trace: the first failure moves the
     * count from 0 to 1, shows a toast and resends the saved receipt; a second failure moves it to
     * 2 and sends SECOND_RECHARGE_FAIL; success resets it to 0. A code that is neither success nor
     * failure changes nothing beyond the cleanup above it.
     */
    private final Handler rechargeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String code = msg.getData().getString("CODE");
            String detail_code = msg.getData().getString("DETAIL_CODE");
            String credit = msg.getData().getString("CREDIT");
            String point = msg.getData().getString("POINT");

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // The current receipt fields are cleared on every reply, so the retry below reads the
            // m_ copies kept by requestRecharge.
            mSignedData = "";
            mSignature = "";

            mPurchaseResponseStatus = false;
            mPurchaseStateChange = false;
            if (code.equals("failure")) {
                mRechargeFailCount++;
            }
            log(false, "RechargeFailCount : " + mRechargeFailCount);
            if (mRechargeFailCount == 2) {
                if (code.equals("failure")) {
                    log(false, "RechargeFailCount(2가 정상) : " + mRechargeFailCount);
                    mHandler.sendEmptyMessage(SECOND_RECHARGE_FAIL);
                }
            }
            if (code.equals("success")) {
                log(false, "recharge code :" + code);
                mRechargeFailCount = 0;

                log(true, "recharge Success");
                log(false, "RechargeFailCount(0이 정상) : " + mRechargeFailCount);

                ContentValues values = new ContentValues();
                values.put("credit", credit);
                values.put("bonus_point", point);

                mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values, "user_id = ?", new String[]{mUserId});

                Intent intent = new Intent(GBClientMoreRechargeActivity.this, GBClientMoreRechargeCompleteActivity.class);
                // Same difference as the coupon path: server total minus the balance read at load
                // time.
                intent.putExtra("payment", (Float.parseFloat(credit) - mCreditVal));
                startActivity(intent);
                GBClientMoreRechargeActivity.this.finish();
                log(false, "Activity Finish7!!!");

            } else if (mRechargeFailCount == 1) {
                if (code.equals("failure")) {
                    log(false, "RechargeFailCount : " + mRechargeFailCount);
                    log(true, "recharge Fail :" + detail_code);
                    Toast.makeText(GBClientMoreRechargeActivity.this, R.string.recharge_1st_fail_toast, Toast.LENGTH_LONG).show();
                    // Retries once with the same receipt; that reply comes back here with the
                    // count already at 1.
                    requestRecharge(m_SignedData, m_Signature);
                }
            }
        }
    };

    /**
     * Called when the purchase flow ends. A failed result returns silently. A success is consumed
     * only when its SKU matches the product at mCreditIndex, the one the flow was launched for.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase, String sku, String itemcnt) {
            log(true, "Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                return;
            }
            log(true, "Purchase successful.");
            if (purchase.getSku().equals(mProductListDataList.get(mCreditIndex).code)) {
                log(true, "Starting consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    /**
     * Called after a purchase is consumed, whether it came from a new purchase or from an owned
     * item found in the inventory. Success shows the spinner and sends the receipt JSON and
     * signature to the server; an error is only logged.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            log(true, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                log(true, "Consumption successful. Provisioning.");
                mSignedData = purchase.getOriginalJson();
                mSignature = purchase.getSignature();

                mProgressDialog.show();
                requestRecharge(mSignedData, mSignature);
            } else {
                log(true, "Error while consuming: " + result);
            }
            log(true, "End consumption flow.");
        }
    };

    /**
     * Runs after billing setup. Each product that has an owned purchase is consumed, and each
     * consumption starts its own server recharge. A new purchase of the product at mCreditIndex
     * starts only when no product is owned.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, PurchaseInventory inventory) {
            log(true, "Query inventory finished.");

            if (result.isFailure()) {
                log(true, "Failed to query inventory: " + result);
                return;
            } else {
                log(true, "Query inventory was successful.");
                int haspurchase = 0;
                for (int i = 0; i < mProductListDataList.size(); i++) {
                    if (inventory.hasPurchase(mProductListDataList.get(i).code)) {
                        // execute consumption
                        haspurchase = 1;
                        log(true, "We have item. Consuming it. :" + mProductListDataList.get(i).code);
                        mHelper.consumeAsync(inventory.getPurchase(mProductListDataList.get(i).code), mConsumeFinishedListener);
                    }
                }
                if (haspurchase == 0) {
                    log(true, "Initial inventory query finished; enabling main UI.");

                    // launchPurchaseFlow reports through mPurchaseFinishedListener once the
                    // billing screen returns through onActivityResult.
                    try {
                        mHelper.launchPurchaseFlow(GBClientMoreRechargeActivity.this, mProductListDataList.get(mCreditIndex).code, 17982, mPurchaseFinishedListener);
                    } catch (NullPointerException e) {
                        log(true, "Billing  : NullPointerException " + e.getMessage());
                    } catch (IllegalStateException e) {
                        log(true, "Billing  : IllegalStateException " + e.getMessage());
                        mHelper.handleActivityResult(17982, Activity.RESULT_OK, null);
                    }
                }
            }
        }
    };
    /**
     * Receives the login key and opens the web recharge screen with a query string of key,
     * channel, language and amount.
     */
    private final Handler requestLoginKeyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String code = msg.getData().getString("CODE");
            String detail_code = msg.getData().getString("DETAIL_CODE");
            String lgnkey = msg.getData().getString("LGNKEY");

            if (code.equals("success")) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // Only the payment_paypal choice sets a channel; other methods send an empty
                // charge value.
                String paychannel = "";
                if (mSelectPayment.equals(getResources().getString(R.string.payment_paypal))) {
                    paychannel = "c_paypal";
                }

                // The amount is the selected product name without commas, truncated to int:
                // 1,000.00 becomes 1000.00 and then 1000.
                int amount_int = (int) Float.parseFloat(mNames.get(mCreditIndex).toString().replaceAll(",", ""));
                String langcode = "";
                // Locale indexes 0 to 5 map to language codes; any other index sends an empty
                // lang.
                switch (SettingUtil.getLocaleSet(mContext)) {
                    case 0:
                        langcode = "kr";
                        break;
                    case 1:
                        langcode = "en";
                        break;
                    case 2:
                        langcode = "jp";
                        break;
                    case 3:
                        langcode = "cn";
                        break;
                    case 4:
                        langcode = "vn";
                        break;
                    case 5:
                        langcode = "id";
                        break;
                }

                Intent intent = new Intent(GBClientMoreRechargeActivity.this, GBClientMoreRechargeWebActivity.class);
                // Example for locale 1 and a choice other than payment_paypal, with key K and
                // amount 1000: lgnKey=K&method=app_login&charge=&lang=en&LGD_AMOUNT=1000.
                intent.putExtra("param", "lgnKey=" + lgnkey + "&method=app_login&charge=" + paychannel + "&lang=" + langcode + "&LGD_AMOUNT=" + amount_int);
                intent.putExtra("userid", mUserId);
                intent.putExtra("credit", mCreditVal);
                // The Taiwan area is visible only after the smartfit choice with Taiwan
                // registration, so that choice uses request code 3013 and every other choice uses
                // 3012.
                if (mTaiwanSmartpitArea.getVisibility() == View.VISIBLE) {
                    intent.putExtra("IsTaiwanPayment", true);
                    startActivityForResult(intent, 3013);
                } else {
                    intent.putExtra("IsTaiwanPayment", false);
                    startActivityForResult(intent, 3012);
                }
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
            }
        }
    };
    /**
     * Receives the credit-info reply. The row is written only when the server total differs from
     * the loaded balance, compared as floats; loadUserInfo then reloads the row, which also
     * restarts the info requests, before the screen closes. An equal total leaves the screen as it
     * is.
     */
    private final Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String code = msg.getData().getString("CODE");
            String credit = msg.getData().getString("CREDIT");
            String point = msg.getData().getString("POINT");

            if (code.equals("success")) {

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                float after_credit = Float.parseFloat(credit);
                if (mCreditVal != after_credit) {
                    ContentValues values = new ContentValues();
                    values.put("credit", credit);
                    values.put("bonus_point", point);
                    mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values, "user_id = ?", new String[]{mUserId});

                    loadUserInfo();
                    GBClientMoreRechargeActivity.this.finish();
                    log(false, "Activity Finish8!!!");
                }
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

        }
    };

    /**
     * Receives the transfer-information reply. Whatever the code, it rebuilds the payment-method
     * dialog, which picks up the transfer flag that parsing just stored, and then rebuilds the
     * credit picker.
     */
    private final Handler Transferhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mTransInfoProgressDialog != null && mTransInfoProgressDialog.isShowing()) {
                mTransInfoProgressDialog.dismiss();
            }

            String code = msg.getData().getString("CODE");
            if (code.equals("success")) {
            }
            showPaymentMethodDialog();
            makeCreditDialog();
        }
    };

    /**
     * Receives the account transfer reply. Either way the confirm popup is hidden; success also
     * shows a toast and closes the screen, and failure shows the network alert.
     */
    private final Handler AccountTransferhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            String code = msg.getData().getString("CODE");
            if (code.equals("success")) {
                Toast.makeText(GBClientMoreRechargeActivity.this, R.string.recharge_requset_complete_msg, Toast.LENGTH_LONG).show();
                mTransferComfirmPopup.setVisibility(View.GONE);
                finish();
            } else {
                mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                mTransferComfirmPopup.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Receives the coupon-info result and hides the coupon purchase rows that have no contact
     * data. It also dismisses the shared spinner that initViews shows.
     */
    private final Handler CouponInfohandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            String code = msg.getData().getString("CODE");
            if (code.equals("success")) {

                if (mcallnum.equals("")) {
                    mCouponNumberArea.setVisibility(View.GONE);
                }

                if (memail.equals("")) {
                    mCouponEmailArea.setVisibility(View.GONE);
                }

                mCallTxt.setText(mcallnum);
                mEamilTxt.setText(memail);

                if (mcallnum.equals("") && memail.equals("")) {
                    mCouponPaymentArea2.setVisibility(View.GONE);
                    mBuyCuponTxt.setVisibility(View.GONE);
                    mAgentDescription.setVisibility(View.GONE);
                }

            } else {
                mCouponPaymentArea2.setVisibility(View.GONE);
                mBuyCuponTxt.setVisibility(View.GONE);
                mAgentDescription.setVisibility(View.GONE);
            }

        }
    };


    /**
     * Stores the limit check result. Both branches keep the server limit text for the
     * limit-exceeded message. A non-200 reply sends nothing, so the previous state stays.
     */
    private final Handler checkLimit_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            String code = msg.getData().getString("CODE");
            String limit = msg.getData().getString("LIMIT");

            if (code.equals("success")) {
                mEnabledRecharge = true;
                mRechargeLimist = limit;
            } else {
                mEnabledRecharge = false;
                mRechargeLimist = limit;
            }
        }

    };


    /**
     * The bank lists were already filled on the worker thread by parseBankList, so this handler
     * only dismisses the spinner and logs the code.
     */
    private final Handler GetBankhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (mBankListProgressDialog != null && mBankListProgressDialog.isShowing()) {
                mBankListProgressDialog.dismiss();
            }

            String code = msg.getData().getString("CODE");
            if (code.equals("success")) {
                log(false, "GetBankhandler : success!");
            } else {
                log(false, "GetBankhandler : fail!");
            }

        }
    };

    /**
     * Receives the first encoded barcode bitmap in msg.obj and shows it with its number in two
     * text views. A null obj leaves the views unchanged.
     */
    private final Handler barcodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.obj != null) {

                Bitmap resultBitmap = (Bitmap) msg.obj;
                mSmartpit_image.setImageBitmap(resultBitmap);

                String barcode_text = mBarcodeNum;
                mSmartpit_text.setText(barcode_text);
                mSmartpit_number.setText(barcode_text);
            }

        }
    };

    /**
     * Same as barcodeHandler for the second barcode, built from mBarcodeMgrNum.
     */
    private final Handler barcode_mg_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.obj != null) {

                Bitmap resultBitmap = (Bitmap) msg.obj;
                mSmartpit_mg_image.setImageBitmap(resultBitmap);

                String barcode_text = mBarcodeMgrNum;
                mSmartpit_mg_text.setText(barcode_text);
            }
        }
    };

	/* ProductList */    
    private class TrensferProductListDataList {
        String credit;
        String amount;

        public TrensferProductListDataList(String credit, String amount) {
            this.credit = credit;
            this.amount = amount;
        }
    }
    /**
     * One product from the product list. code is sent as product_id and compared with the purchase
     * SKU. name, credit and payment are strings that makeCreditDialog parses as floats, so each
     * must be numeric.
     */
    private class ProductListData {
        String code;
        String name;
        String credit;
        String payment;

        public ProductListData(String code, String name, String credit, String payment) {
            this.code = code;
            this.name = code;
            this.credit = credit;
            this.payment = payment;
        }
    }

	/**
	 * Reuses convertView when one is given. The list passed in is held by reference.
	 *
     * Renders each bank string in a select_credit_radio_item row for the single-choice dialog.
	 */
	private class CreditAdapter extends ArrayAdapter<String> {
		private Context mContext;
		private String credit;
		private List<String> credits;

		public CreditAdapter(Context context, int resource,
				List<String> objects) {
			super(context, resource, objects);
			mContext = context;
			credits = objects;
		}

		/**
		 * Row view for the credit and bank pickers: inflates a radio row when no recycled view is
		 * given and writes the item text into its credit view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.select_credit_radio_item, parent,
								false);
			}
			// The credit field is overwritten on every call and is used only within it.
			credit = credits.get(position);

			((TextView) convertView.findViewById(R.id.credit)).setText(credit);
			return convertView;
		}
	}

	/**
	 * Starts two encoder requests of 300 by 80 pixels in EAN-13, a format that carries 12 or 13
	 * digits. Each result arrives on its own handler, which ignores a null result.
	 */
	private void generateBarcodes() {
		QRCodeEncoder barcodeEncoder = new QRCodeEncoder(this);

		barcodeEncoder.requestBarcode(barcodeHandler, 300, 80,
				BarcodeFormat.EAN_13, mBarcodeNum);
		barcodeEncoder.requestBarcode(barcode_mg_Handler, 300, 80,
				BarcodeFormat.EAN_13, mBarcodeMgrNum);
	}

	/**
	 * Posts id and ctn to the offline store service and forwards the parsed code to
	 * CouponInfohandler. parseCouponInfo also fills mCouponCode, mcountryCode, mcallnum and memail
	 * on this thread. A non-200 reply sends no message, and an exception sends 4008.
	 */
	private void requestCouponInfo() {
		Thread thread = new Thread() {
			public void run() {
				try {
					// Installs the default certificate setup before the first connection; the
					// handshake fallback below installs the server setup instead.
					SettingUtil.installDefaultCertificate(GBClientMoreRechargeActivity.this);
					HttpURLConnection conn = SettingUtil
							.openConnection("https://pcms.service.example/gc/app/GCMOfflineStore.pcms");
					// Read and connect timeouts of 15 seconds. A slow server raises a timeout
					// exception, which the catch below turns into 4008.
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> pmap = new HashMap<String, String>();
					pmap.put("id", mUserId);
					log(false, "server_UserId :" + mUserId);
					pmap.put("ctn", SettingUtil
							.getDecryptedCtnNumber(GBClientMoreRechargeActivity.this.mContext));
					log(false, "server_ctn :" + SettingUtil
							.getDecryptedCtnNumber(GBClientMoreRechargeActivity.this.mContext));
					OutputStream os = null;
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						// Retry once with a fresh connection after the TLS setup is reset
						SettingUtil.installServerCertificate(GBClientMoreRechargeActivity.this);
						conn = SettingUtil
								.openConnection("https://pcms.service.example/gc/app/GCMOfflineStore.pcms");
						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);
						conn.setDoInput(true);
						conn.setDoOutput(true);

						os = conn.getOutputStream();

					}

					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					// buildQueryString turns the map into the form body. HashMap gives no fixed
					// order to the parameters.
					writer.write(SettingUtil.buildQueryString(pmap));

					writer.flush();
					writer.close();
					os.close();
					// The output stream has already opened the connection, so this connect adds
					// nothing. getResponseCode then waits for the status line.
					conn.connect();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						GetCouponInfoResult result = parseCouponInfo(conn
								.getInputStream());
						Message msg = CouponInfohandler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("CODE", result.code);
						msg.setData(data);
						CouponInfohandler.sendMessage(msg);
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4008);
				}
			}
		};
		thread.start();
	}

	/**
	 * Posts an empty form to the key service and forwards code and detail code to
	 * publicKeyHandler. Unlike the other requests it installs no certificate and has no handshake
	 * retry, so an SSL error goes straight to the 4008 alert.
	 */
	private void requestPublicKey() {
		Thread thread = new Thread() {
			public void run() {

				try {
					HttpURLConnection conn = SettingUtil
							.openConnection("https://pcms.service.example/gc/app/GCMPublicKeyRequest.pcms");
					conn.setReadTimeout(15000); // milliseconds
					conn.setConnectTimeout(15000); // milliseconds
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> pmap = new HashMap<String, String>();
					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(pmap));

					writer.flush();
					writer.close();
					os.close();
					conn.connect();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						PublicKeyResult result = parsePublicKeyResult(conn
								.getInputStream());
						Message msg = publicKeyHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("CODE", result.code);
						data.putString("DETAIL_CODE", result.detailcode);
						msg.setData(data);
						publicKeyHandler.sendMessage(msg);
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4008);
				}
			}
		};
		thread.start();
	}

	/**
	 * Reads code, detailcode and lgnKey elements in document order; a later element of the same
	 * name overwrites an earlier one. The result is rebuilt only after the whole document is read,
	 * so any exception returns the initial failure result with empty fields.
	 */
	private LoginKeyResult parseLoginKeyResult(InputStream stream) {

		String code = "failure";
		String detailcode = "";
		String lgnkey = "";

		LoginKeyResult result = new LoginKeyResult(code, detailcode, lgnkey);
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// InputStreamReader without a charset uses the platform default, which is UTF-8 on
			// Android.
			parser.setInput(new InputStreamReader(stream));
			int eventType = parser.next();
			String tag = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();

				if (tag != null && tag.equals("code")) {
					code = parser.nextText();
					log(true, "code :" + code);
				} else if (tag != null && tag.equals("detailcode")) {
					detailcode = parser.nextText();
					log(true, "detailcode :" + detailcode);
				}

				else if (tag != null && tag.equals("lgnKey")) {
					lgnkey = parser.nextText();
					log(true, "lgnkey :" + lgnkey);
				}

				eventType = parser.next();
			}

			result = new LoginKeyResult(code, detailcode, lgnkey);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Picks the bank at mCreditIndex. When the last entry was chosen, this is the self-input label
	 * text rather than a bank name.
	 */
	private void selectBank() {
		mSelectBank = mbanks.get(mCreditIndex);

		log(false, "transfer_data_SelectBank : " + mSelectBank);

	}

	/**
	 * Same scheme as parseLoginKeyResult for the code and detailcode elements; an exception
	 * returns code failure with an empty detail code.
	 */
	private PublicKeyResult parsePublicKeyResult(InputStream stream) {
		String code = "failure";
		String detailcode = "";

		PublicKeyResult result = new PublicKeyResult(code, detailcode);
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(stream));
			int eventType = parser.next();
			String tag = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();

				if (tag != null && tag.equals("code")) {
					code = parser.nextText();
					log(true, "code :" + code);
				} else if (tag != null && tag.equals("detailcode")) {
					detailcode = new String(parser.nextText());
					log(true, "detailcode :" + detailcode);
				}
				eventType = parser.next();
			}
			result = new PublicKeyResult(code, detailcode);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the transfer amount picker from mTrensFerCredits and mTrensFerPayments, shows the
	 * first payment and then triggers a limit check.
	 */
	private void makeTransferCreditDialog() {

		log(false, "makeTransFerCreditDialog!!!!!");

		mCredits.clear();
		mPayments.clear();

		NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);

		// The three calls leave a minimum of two and a maximum of five fraction digits: 1234.5
		// becomes 1,234.50 and 0.123456 becomes 0.12346.
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2); // point 이하 두자리 이후는 0으로 채움
		nf.setMaximumFractionDigits(5); // point 이하 최대 다섯자리까지 표시

		for (int i = 0; i < mTrensFerCredits.size(); i++) {

			// Entries are copied only when a list has more than one element. With exactly one,
			// mCredits and mPayments stay empty and the picker has no rows.
			if (mTrensFerCredits.size() > 1) {
				mCredits.add(nf.format(Float.parseFloat(mTrensFerCredits.get(i))));
			}

			if (mTrensFerPayments.size() > 1) {
				mPayments.add(mTrensFerPayments.get(i));
			}
		}

		final ArrayList<String> names = new ArrayList<String>(mCredits);
		final CreditAdapter adapter = new CreditAdapter(this,
				R.layout.select_credit_radio_item, names);

		mTrensferCreditDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.recharge_credit)
				.setSingleChoiceItems(adapter, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The click stores the payment of the chosen row, moves the shared
								// index and shows the amount.
								mTransferAmount = mPayments.get(whichButton);

								log(false, "transfer_data_TransferAmount : "
										+ mTransferAmount);
								mCreditIndex = whichButton;
								updateSelectedCredit();
								dialog.dismiss();
							}
						}).create();
		// From API 21 the built-in title is replaced with a dark gray bar carrying white 20 sp
		// text.
		if (Build.VERSION.SDK_INT >= 21) {
			TextView textTv = new TextView(this);
			textTv.setText(R.string.recharge_credit);
			textTv.setBackgroundColor(Color.DKGRAY);
			textTv.setPadding(40, 20, 20, 20);
			textTv.setGravity(Gravity.LEFT);
			textTv.setTextColor(Color.WHITE);
			textTv.setTextSize(20);
			mTrensferCreditDialog.setCustomTitle(textTv);
		}
		if (mCredits.size() != 0) {
		}
		// Shows the first payment before any choice, matching the preselected row 0.
		if (mPayments.size() != 0) {
			mTransferCreditValue.setText(mPayments.get(0));
		}

		// 4013 makes mHandler start requestCheckLimit.
		mHandler.sendEmptyMessage(4013);

	}

	/**
	 * Rebuilds the credit picker from mProductListDataList. It runs when the product list arrives,
	 * after each payment-method choice and after the transfer reply, so each call replaces the
	 * dialog and its three lists.
	 */
	private void makeCreditDialog() {
		mCredits.clear();
		mPayments.clear();
		mNames.clear();

		NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2); // point 이하 두자리 이후는 0으로 채움
		nf.setMaximumFractionDigits(5); // point 이하 최대 다섯자리까지 표시

		for (int i = 0; i < mProductListDataList.size(); i++) {
			// name, credit and payment are parsed as floats and formatted with comma grouping; a
			// non-numeric value throws NumberFormatException.
			mNames.add(nf.format(Float.parseFloat(mProductListDataList.get(i).name)));
			mCredits.add(nf.format(Float.parseFloat(mProductListDataList.get(i).credit)));
			mPayments.add(nf.format(Float.parseFloat(mProductListDataList.get(i).payment)));
		}

		final ArrayList<String> names = new ArrayList<String>(mNames);
		final CreditAdapter adapter = new CreditAdapter(this,
				R.layout.select_credit_radio_item, names);

		mCreditDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.recharge_credit)
				.setSingleChoiceItems(adapter, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// names is a copy, so the button text comes from the list the
								// adapter shows even if mNames is rebuilt later.
								mCreditBtn.setText(names.get(whichButton));
								mCreditIndex = whichButton;
								updateCreditPreview();
								dialog.dismiss();
							}
						}).create();
		if (Build.VERSION.SDK_INT >= 21) {
			TextView textTv = new TextView(this);
			textTv.setText(R.string.recharge_credit);
			textTv.setBackgroundColor(Color.DKGRAY);
			textTv.setPadding(40, 20, 20, 20);
			textTv.setGravity(Gravity.LEFT);
			textTv.setTextColor(Color.WHITE);
			textTv.setTextSize(20);
			mCreditDialog.setCustomTitle(textTv);
		}
		// The button shows the first name to match the preselected row 0.
		if (mNames.size() != 0) {
			mCreditBtn.setText(mNames.get(0).toString());
		}

		// Triggers a limit check, then refreshes the preview with the current mCreditIndex.
		mHandler.sendEmptyMessage(4013);
		updateCreditPreview();
	}

	private void readSelectedBank() {
		String choice = mbanks.get(mCreditIndex);
	}

	/**
	 * Posts id and ctn to the bank-list service. parseBankList fills mBankItems and
	 * mPopupBankItems on this thread, and only the code reaches GetBankhandler. An exception sends
	 * 4008, whose case also dismisses the bank-list spinner.
	 */
	private void requestBankList() {
		Thread thread = new Thread() {
			public void run() {
				try {
					SettingUtil.installDefaultCertificate(GBClientMoreRechargeActivity.this);
					HttpURLConnection conn = SettingUtil
							.openConnection("https://pcms.service.example/gc/app/GCMBankList.pcms");
					conn.setReadTimeout(15000); // milliseconds
					conn.setConnectTimeout(15000); // milliseconds
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> pmap = new HashMap<String, String>();
					pmap.put("id", mUserId);
					log(false, "Server_UserId : " + mUserId);
					pmap.put("ctn", SettingUtil.getDecryptedCtnNumber(GBClientMoreRechargeActivity.this.mContext));
					log(false, "Server_ctn : "
							+ SettingUtil.getDecryptedCtnNumber(GBClientMoreRechargeActivity.this.mContext));

					OutputStream os = null;
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						// Retry once with a fresh connection after the TLS setup is reset
						SettingUtil.installServerCertificate(GBClientMoreRechargeActivity.this);
						conn = SettingUtil
								.openConnection("https://pcms.service.example/gc/app/GCMBankList.pcms");
						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);
						conn.setDoInput(true);
						conn.setDoOutput(true);

						os = conn.getOutputStream();

					}

					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(pmap));

					writer.flush();
					writer.close();
					os.close();
					conn.connect();

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BankList result = parseBankList(conn.getInputStream());
						Message msg = GetBankhandler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("CODE", result.code);
						msg.setData(data);
						GetBankhandler.sendMessage(msg);
					}
					conn.disconnect();

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4008);

				}
			}
		};
		thread.start();
	}

	/**
	 * Login key reply fields, forwarded to requestLoginKeyHandler.
	 */
	private class LoginKeyResult {
		String lgnkey;
		String code;
		String detailcode;

		public LoginKeyResult(String code, String detailcode, String lgnkey) {
			this.code = code;
			this.detailcode = detailcode;
			this.lgnkey = lgnkey;
		}
	}

	/**
	 * detailcode carries the encoded key that publicKeyHandler passes to AES_Decode.
	 */
	private class PublicKeyResult {
		String code;
		String detailcode;

		public PublicKeyResult(String code, String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}

	/**
	 * Fields of the coupon-info reply; callnum takes the constructor argument named URL.
	 */
	private class GetCouponInfoResult {
		String code;
		String detailcode;
		String countryCode;
		String callnum;
		String email;

		public GetCouponInfoResult(String code, String detailcode, String cc,
				String URL, String email) {
			this.code = code;
			this.detailcode = detailcode;
			this.countryCode = cc;
			this.callnum = URL;
			this.email = email;
		}
	}

	/* BankList */    
	private class BankList {
		/**
		 * bankname holds only the last name parsed; the full list is kept in mBankItems.
		 */
		String code;
		String bankname;

		public BankList(String code, String banklist) {
			this.code = code;
			this.bankname = banklist;
		}
	}

    private class CheckLimitResult {
        /**
         * limit defaults to 0 when the reply has no limit element.
         */
        String code;
        String limit;

        public CheckLimitResult(String _code, String _limit) {
            code = _code;
            limit = _limit;
        }
    }

    private class AccountTransferResult {
        String code;

        public AccountTransferResult(String _code) {
            code = _code;
        }
    }

	/* recharge --*/

	/* Transfer info */
    /**
     * Only code is forwarded by requestTransferInfo. The other fields are filled only when
     * parseTransferInformation sets them.
     *
     * Snapshot of one transfer-information response. credit and amount hold only the last entries,
     * and the full lists live in mTrensFerCredits and mTrensFerPayments.
     */
    private class GetTransferInformationResult {
        String code;
        String agentCode;
        String bankName;
        String acctNum;
        String acctHold;
        String acctYn;
        String dpstName;
        String dpstBank;
        String dpstSeq;
        String credit;
        String amount;

        public GetTransferInformationResult(String _code, String _agentCode, String _bankName,
                                            String _acctNum, String _acctHold, String _acctYn, String _dpstName,
                                            String _dpstBank, String _dpstSeq, String _credit, String _amount) {
            code = _code;
            agentCode = _agentCode;
            bankName = _bankName;
            acctNum = _acctNum;
            acctHold = _acctHold;
            acctYn = _acctYn;
            dpstName = _dpstName;
            dpstBank = _dpstBank;
            dpstSeq = _dpstSeq;
            credit = _credit;
            amount = _amount;
        }
    }

    /**
     * Credit-info reply fields, forwarded to sendHandler.
     */
    private class InfoResult {
        String code;
        String credit;
        String point;

        public InfoResult(String _code, String _credit, String _point) {
            code = _code;
            credit = _credit;
            point = _point;
        }
    }

    /**
     * Parsed recharge reply, copied into the bundle for rechargeHandler under CODE, DETAIL_CODE,
     * CREDIT and POINT.
     *
	 * Holds the fields read by parseRechargeResult. Unset fields stay as the empty string.
     */
    private class RechargeResult {
        String code;
        String detailcode;
        String credit;
        String point;

        public RechargeResult(String _code, String _detailcode, String _credit,
                              String _point) {
            code = _code;
            detailcode = _detailcode;
            credit = _credit;
            point = _point;
        }
    }

	/* Recharge */
    private class CouponRechargeResult {
        /**
         * Coupon recharge reply fields. handler stores credit, point and agentcode in the user row
         * and AgentYn as the agent flag.
         */
        String code;
        String detailcode;
        String credit;
        String point;
        String agentcode;
        String AgentYn;

        public CouponRechargeResult(String _code, String _detailcode, String _credit, String _point, String _agentcode, String _AgentYn) {
            code = _code;
            detailcode = _detailcode;
            credit = _credit;
            point = _point;
            agentcode = _agentcode;
            AgentYn = _AgentYn;
        }
    }

    /**
     * Reloads credit and bonus points from the first row of the user table, queried with no where
     * clause, and shows each with two decimals, so 1234.5 appears as 1,234.50. An empty table or a
     * null cursor leaves both values as they were.
     */
    private void loadUserCreditInfo() {

        Cursor userInfo = getContentResolver().query(
                GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, // Which columns to return.
                null, // WHERE clause.
                null, // WHERE clause value substitution
                null); // Sort order.

        if (userInfo != null) {
            if (userInfo.moveToFirst()) {
                if (userInfo.getCount() > 0) {
                    mCreditVal = userInfo.getFloat(2);
                    mBonusPointVal = userInfo.getFloat(3);
                }
            }
            userInfo.close();
        }

        NumberFormat Num_Format = NumberFormat.getNumberInstance(Locale.ENGLISH);
        Num_Format.setMaximumFractionDigits(2);
        Num_Format.setMinimumFractionDigits(2);

        String credit = Num_Format.format(mCreditVal);
        mCreditValTxt.setText(credit);

        String bonus = Num_Format.format(mBonusPointVal);
        mBonusPointValTxt.setText(bonus);
    }

    /**
     * Reads only the code element; an exception returns failure.
     */
    private AccountTransferResult parseAccountTransferResult(
            InputStream inputstream) {
        String code = "failure";

        AccountTransferResult resultset = new AccountTransferResult(code);

        XmlPullParser parser;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(inputstream));

            int eventType = parser.next();
            String nodeName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                nodeName = parser.getName();
                if ((nodeName != null) && (nodeName.equals("code"))) {
                    code = parser.nextText();
                    log(false, "Transfer_code : " + code);
                }
                eventType = parser.next();
            }
            resultset = new AccountTransferResult(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultset;
    }

    /**
     * Sends a billing receipt to the charge service on a new thread and forwards code, detail
     * code, credit and point to rechargeHandler. The product code, amount and credit come from the
     * product at mCreditIndex. A non-200 reply sends 4008 without counting a failure.
     */
    private void requestRecharge(final String signedData, final String signature) {
        Thread VASRequestThread = new Thread() {
            @Override
            public void run() {
                try {
                    SettingUtil.installDefaultCertificate(GBClientMoreRechargeActivity.this);
                    HttpURLConnection connection = SettingUtil.openConnection("https://billing.example/gc/app/GCMCharge.pcms");

                    connection.setReadTimeout(15000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", mUserId);
                    params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
                    log(false, "getCtn_18 : "+SettingUtil.getDecryptedCtnNumber(mContext));
                    String OSTYPE = "1";
                    params.put("os_type", OSTYPE);
                    params.put("receipt_data", signedData);
                    params.put("receipt_encode_data", signature);
                    params.put("product_id", mProductListDataList.get(mCreditIndex).code);
                    // The credit is the product name with commas removed, so 1,000.00 becomes
                    // 1000.00. It is kept in m_creditVal for the failure save.
                    String strCredit = mNames.get(mCreditIndex).toString().replaceAll(",", "");
                    m_creditVal = strCredit;
                    params.put("credit",strCredit);
                    params.put("amount", mProductListDataList.get(mCreditIndex).payment);

                    OutputStream os;
                    // On a handshake failure the server certificate setup is installed and one
                    // fresh connection opens with the same settings; a second failure falls into
                    // the catch below.
                    try {
                        os = connection.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.installServerCertificate(GBClientMoreRechargeActivity.this);
                        connection = SettingUtil.openConnection("https://billing.example/gc/app/GCMCharge.pcms");
                        connection.setRequestMethod("POST");
                        connection.setReadTimeout(15000);
                        connection.setConnectTimeout(15000);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        os = connection.getOutputStream();
                    }
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();

                    connection.connect();

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        RechargeResult resultset = parseRechargeResult(connection.getInputStream());
                        Message msg = rechargeHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("CODE", resultset.code);
                        bundle.putString("DETAIL_CODE", resultset.detailcode);
                        bundle.putString("CREDIT", resultset.credit);
                        bundle.putString("POINT", resultset.point);

                        msg.setData(bundle);
                        rechargeHandler.sendMessage(msg);

                    } else {
                        mHandler.sendEmptyMessage(4008);
                    }
                    connection.disconnect();
                }catch (Exception e) {
                    // Retry once, then report the failure
                    mRechargeFailCount++;
                    // Once the count is past 2, neither check matches and nothing more is sent.
                    if (mRechargeFailCount == 1) {
                        requestRecharge(m_SignedData,m_Signature);
                    }

                    if (mRechargeFailCount == 2) {
                        mHandler.sendEmptyMessage(4015);
                    }
                    e.printStackTrace();
                }
            }
        };
        VASRequestThread.start();

        // These copies are written on the calling thread after the request thread starts, and the
        // retry paths read them.
        m_SignedData = signedData;
        m_Signature = signature;
    }

    /**
     * Reads code and limit. A missing limit stays 0, and an exception returns failure with limit
     * 0.
     */
    private CheckLimitResult parseCheckLimitResult(InputStream inputstream) {
        String code = "failure";
        String limit = "0";

        CheckLimitResult resultset = new CheckLimitResult(code, limit);
        XmlPullParser parser;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(inputstream));

            int eventType = parser.next();
            String nodeName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                nodeName = parser.getName();
                if ((nodeName != null) && (nodeName.equals("code"))) {
                    code = parser.nextText();
                    log(true, "GCM_CHARGE_LIMIT code :" + code);
                } else if ((nodeName != null) && (nodeName.equals("limit"))) {
                    limit = parser.nextText();
                    log(true, "limit :" + limit);
                }
                eventType = parser.next();
            }
            resultset = new CheckLimitResult(code, limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultset;
    }

    /**
     * Reads code, detailcode, credit, point, agentcode and AgentYn, matching element names
     * exactly, so AgentYn is case-sensitive. An exception returns failure with every other field
     * empty.
     */
    private CouponRechargeResult parseCouponRechargeResult(InputStream inputstream) {
        String code = "failure";
        String detailcode = "";
        String credit = "";
        String point = "";
        String agentcode = "";
        String AgentYn = "";
        CouponRechargeResult resultset = new CouponRechargeResult(code, "", "", "", "", "");
        XmlPullParser parser;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(inputstream));

            int eventType = parser.next();
            String nodeName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                nodeName = parser.getName();
                if ((nodeName != null) && (nodeName.equals("code"))) {
                    code = parser.nextText();
                    log(true, "code :" + code);
                } else if ((nodeName != null) && (nodeName.equals("detailcode"))) {
                    detailcode = parser.nextText();
                    log(true, "detailcode :" + detailcode);
                } else if ((nodeName != null) && (nodeName.equals("credit"))) {
                    credit = parser.nextText();
                    log(true, "credit :" + credit);
                } else if ((nodeName != null) && (nodeName.equals("point"))) {
                    point = parser.nextText();
                    log(true, "point :" + point);
                } else if ((nodeName != null) && (nodeName.equals("agentcode"))) {
                    agentcode = parser.nextText();
                    log(true, "agentcode :" + agentcode);
                } else if ((nodeName != null) && (nodeName.equals("AgentYn"))) {
                    AgentYn = parser.nextText();
                    log(true, "AgentYn :" + AgentYn);
                }
                eventType = parser.next();
            }
            resultset = new CouponRechargeResult(code, detailcode, credit, point, agentcode, AgentYn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultset;
    }

    /**
     * Posts id and ctn to the transfer-information service. parseTransferInformation updates the
     * transfer fields, the transfer lists and the stored transfer flag on this thread before the
     * code is sent on.
     */
    private void requestTransferInfo() {
        Thread TransferRequestThread = new Thread() {
            @Override
            public void run() {
                try {

                    SettingUtil.installDefaultCertificate(GBClientMoreRechargeActivity.this);

                    HttpURLConnection connection = SettingUtil.openConnection("https://billing.example/gc/app/GCMAccountTransferInfo.pcms");

                    connection.setReadTimeout(15000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", mUserId);
                    log(false,"server_UserId :" +mUserId);
                    params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
                    log(false,"server_ctn :" + SettingUtil.getDecryptedCtnNumber(mContext));

                    OutputStream os = null;
                    try {
                        os = connection.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.installServerCertificate(GBClientMoreRechargeActivity.this);
                        connection = SettingUtil.openConnection("https://billing.example/gc/app/GCMAccountTransferInfo.pcms");
                        connection.setRequestMethod("POST");
                        connection.setReadTimeout(15000);
                        connection.setConnectTimeout(15000);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        os = connection.getOutputStream();
                    }

                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();

                    connection.connect();

                    // A non-200 reply, like an exception, reports 4008. Only the code reaches
                    // Transferhandler, and the other parsed fields are dropped.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        GetTransferInformationResult resultset = parseTransferInformation(connection
                                .getInputStream());

                        Message msg = Transferhandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("CODE", resultset.code);
                        msg.setData(bundle);

                        Transferhandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(4008);
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(4008);
                }
            }
        };
        TransferRequestThread.start();
    }

    /**
     * Builds the bank picker from mBankItems plus a self-input entry at index mBankItems.size().
     * The choice is written into the shared mCreditIndex before selectBank reads it, so choosing a
     * bank also moves the index the credit pickers use.
     */
    private void showTransferBankSelectDialog() {
        log(false, "TrensferBankSelectDialog!!!!!");

        mbanks.clear();
        for (int i = 0; i < mBankItems.size(); i++) {
            mbanks.add(mBankItems.get(i));
        }
        // The self-input label is appended last, after every server bank name.
        mbanks.add(getResources().getString(R.string.recharge_self_input));

        List<String> selectedBanks = new ArrayList<String>(mbanks);

        CreditAdapter possibleCredits = new CreditAdapter(this,
                R.layout.select_credit_radio_item, selectedBanks);

        mTrensferBankSelectDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.payment_bank)
                .setSingleChoiceItems(possibleCredits, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == mBankItems.size()) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 100);
                        }
                        mCreditIndex = which;
                        selectBank();
                        dialog.dismiss();
                    }
                }).create();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TextView textView = new TextView(this);
            textView.setText(R.string.payment_bank);
            textView.setBackgroundColor(Color.DKGRAY);
            textView.setPadding(40, 20, 20, 20);
            textView.setGravity(Gravity.LEFT);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(20);
            mTrensferBankSelectDialog.setCustomTitle(textView);
        }
        if (mbanks.size() != 0) {
        }
    }

    /**
     * Reads code, credit and point; an exception returns failure with empty credit and point.
     */
    private InfoResult parseInfoResult(InputStream inputstream) {
        String code = "failure";
        String credit = "";
        String point = "";

        InfoResult resultset = new InfoResult(code, credit, point);
        XmlPullParser parser;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(inputstream));

            int eventType = parser.next();
            String nodeName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                nodeName = parser.getName();
                if ((nodeName != null) && (nodeName.equals("code"))) {
                    code = parser.nextText();
                    log(true, "GCM_CREDITINFO_URL code :" + code);
                } else if ((nodeName != null) && (nodeName.equals("credit"))) {
                    credit = parser.nextText();
                    log(true, "credit :" + credit);
                } else if ((nodeName != null) && (nodeName.equals("point"))) {
                    point = parser.nextText();
                    log(true, "point :" + point);
                }
                eventType = parser.next();
            }
            resultset = new InfoResult(code, credit, point);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultset;
    }
    
    /**
     * Hides the soft keyboard through the window token of whichever coupon field has focus. With
     * no coupon field focused, nothing happens.
     */
    private void hideCouponKeyboard(){
        
        if(mCouponNum1.isFocused()) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCouponNum1.getWindowToken(), 0);
        }else if(mCouponNum2.isFocused()){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCouponNum2.getWindowToken(), 0);
        }else if(mCouponNum3.isFocused()){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCouponNum3.getWindowToken(), 0);
        }
    }
    
    /**
     * Adds the selected credit to the displayed balance and shows the sum with two decimals. The
     * balance is parsed back from mCreditValTxt, so that text must stay a plain number with comma
     * grouping: 1,234.50 plus 10.00 gives 1,244.50. With mCredits empty, the sum is only the
     * balance.
     */
    private void updateCreditPreview() {
    
        float creditSum = 	Float.parseFloat(mCreditValTxt.getText().toString().replaceAll(",", "")) +
			        		(mCredits != null && mCredits.size() > 0 ? 
			        				Float.parseFloat(mCredits.get(mCreditIndex).toString().replaceAll(",", "")) : 
			        					0);
	
        NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);

        String creditStr = format.format(creditSum);

        mCreditPreviewValTxt.setText(creditStr);

    }
    
    /**
     * Posts the user id to the limit service and forwards code and limit to checkLimit_handler. A
     * non-200 reply sends nothing, and an exception sends 4008.
     */
    private void requestCheckLimit(){
		
		new Thread() {
	        @Override
	        public void run() {
	            HttpURLConnection conn = null;
	            try {
	                SettingUtil.installDefaultCertificate(GBClientMoreRechargeActivity.this);

	                String url = "https://pcms.carrier.example/gc/app/GCMChargeLimit.pcms";

	                conn = SettingUtil.openConnection(url);
	                conn.setReadTimeout(15000);
	                conn.setConnectTimeout(15000);
	                conn.setRequestMethod("POST");
	                conn.setDoInput(true);
	                conn.setDoOutput(true);

	                HashMap<String, String> params= new HashMap<String, String>();
	                params.put("id", mUserId);
					OutputStream os;
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException ssl) {
						SettingUtil.installServerCertificate(GBClientMoreRechargeActivity.this);
						conn = SettingUtil.openConnection(url);
						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);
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
	                int rc =conn.getResponseCode();
	                if(rc == 200){
	                	CheckLimitResult result =parseCheckLimitResult(conn.getInputStream());
	                	Message msg = checkLimit_handler
								.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", result.code);
						b.putString("LIMIT", result.limit);
						msg.setData(b);
						checkLimit_handler.sendMessage(msg);
	                }
	                
	                conn.disconnect();
	            } catch (Exception e) {
	                e.printStackTrace();
	                
	                mHandler.sendEmptyMessage(4008);
	            }
	        }
	    }.start();
	}
    
    /**
     * Parses the chosen transfer credit with an English number format, so 1,000.00 reads as 1000,
     * and stores it with two decimals in mSelectCredit. The field then shows mTransferAmount, the
     * payment of the same row.
     */
    private void updateSelectedCredit() {

        float creditSum =NumberFormat.getNumberInstance(Locale.ENGLISH).parse(mCredits.get(mCreditIndex), new ParsePosition(0)).floatValue();

        NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);

        mSelectCredit = format.format(creditSum);

        log(false,"transfer_data_SelectCredit : " + mSelectCredit);
        mTransferCreditValue.setText(mTransferAmount);

    }
    
    /**
     * Joins the three coupon fields and posts them with the id and the stored password to the
     * coupon service. The parsed result goes to handler. A non-200 reply sends nothing, and an
     * exception sends 4008.
     */
    private void requestCouponRecharge(){
    	
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    SettingUtil.installDefaultCertificate(GBClientMoreRechargeActivity.this);

                    String url = "https://pcms.carrier.example/gc/app/GCMCoupon.pcms";

                    conn = SettingUtil.openConnection(url);
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    HashMap<String, String> params= new HashMap<String, String>();
                    
                    // The fields are read on this worker thread; the set button sends 4000 for a
                    // coupon only after the watchers saw 4, 3 and 4 characters.
                    String couponNum = mCouponNum1.getText().toString() +
    						       	   mCouponNum2.getText().toString() +
    						       	   mCouponNum3.getText().toString();
					
					params.put("id", mUserId);
					// The password comes from SettingUtil, not from the user-table value in
					// mUserPassword.
					params.put("password", SettingUtil.getPassWord(GBClientMoreRechargeActivity.this));
					params.put("num", couponNum);
				

                  OutputStream os;
  				try {
  					os = conn.getOutputStream();
  				} catch (SSLHandshakeException ssl) {
  					SettingUtil.installServerCertificate(GBClientMoreRechargeActivity.this);
  					conn = SettingUtil.openConnection(url);
  					conn.setRequestMethod("POST");
  					conn.setReadTimeout(15000);
  					conn.setConnectTimeout(15000);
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
                  int rc =conn.getResponseCode();
                  if(rc == 200){
                  	CouponRechargeResult result =parseCouponRechargeResult(conn.getInputStream());
                  	Message msg = handler
								.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", result.code);
						b.putString("DETAIL_CODE", result.detailcode);
						b.putString("CREDIT", result.credit);
						b.putString("POINT", result.point);
						b.putString("AGENTCODE", result.agentcode);
						b.putString("AGENTYN", result.AgentYn);
						msg.setData(b);
						handler.sendMessage(msg);
                  }
                
                 conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    
                    mHandler.sendEmptyMessage(4008);
                }
            }
        }.start();
    }

    // Adds the SmartFit payment method unless the given list already contains it
    private void addSmartfitPaymentMethod(ArrayList<String> paymentList) {
        // The check reads the list passed in, but the append goes to both member lists so the
        // adapter and display lists keep the same length. Callers pass mpaymentMethod, so the
        // check and the append refer to the same list. A null list adds nothing.
        if (paymentList != null) {
            boolean found = false;
            for (int i = 0; i < paymentList.size(); i++) {
                if (paymentList.get(i).equals(getString(R.string.payment_smartfit))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                mpaymentMethod.add(getString(R.string.payment_smartfit));
                mpaymentMethodDisplay.add(getString(R.string.payment_smartfit));
            }
        }
    }

    /**
     * Posts os_type 1 to the product service. parseProductList refills mProductListDataList on
     * this thread and returns the reply code, which productListHandler turns into the credit
     * picker or the network alert.
     */
    private void requestProductList() {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    SettingUtil.installDefaultCertificate(GBClientMoreRechargeActivity.this);

                    String url = "https://pcms.carrier.example/gc/app/GCMProductList.pcms";

                    conn = SettingUtil.openConnection(url);
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    HashMap<String, String> params= new HashMap<String, String>();
                    // Same os_type value that requestRecharge sends with a receipt.
                    params.put("os_type", "1");

                    OutputStream os;
                    try {
                        os = conn.getOutputStream();
                    } catch (SSLHandshakeException ssl) {
                        SettingUtil.installServerCertificate(GBClientMoreRechargeActivity.this);
                        conn = SettingUtil.openConnection(url);
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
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
                    int rc =conn.getResponseCode();
                    if(rc == 200){
                        String code = parseProductList(conn.getInputStream());
                        Message msg = productListHandler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("CODE", code);
                        msg.setData(b);
                        productListHandler.sendMessage(msg);
                    }

                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();

                    mHandler.sendEmptyMessage(4008);
                }
            }
        }.start();
    }
    
    /**
     * Posts the id and the stored password to the login-key service. It has no handshake retry, so
     * an SSL error sends 4008.
     */
    private void requestLoginKey() {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection urlConn = null;
                try {
                	SettingUtil.installDefaultCertificate(GBClientMoreRechargeActivity.this);
                	String url = "https://www.callservice.example/wb/cmmn/CrKey.global";


                    urlConn = SettingUtil.openConnection(url);
                    urlConn.setReadTimeout(15000);
                    urlConn.setConnectTimeout(15000);
                    urlConn.setRequestMethod("POST");
                    urlConn.setDoInput(true);
                    urlConn.setDoOutput(true);

                    HashMap<String, String> params= new HashMap<String, String>();

                    params.put("id", mUserId);
                    log(false,"Sever_UserId : " + mUserId);
                    // mUserPassword is the value read from the user table row in loadUserInfo.
                    params.put("userPswd", mUserPassword);
                    log(false,"Sever_userPswd : ****");

                    OutputStream os = urlConn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));

                    writer.flush();
                    writer.close();
                    os.close();

                   urlConn.connect();
                   int rc = urlConn.getResponseCode();

                   if(rc == HttpURLConnection.HTTP_OK){
                	   LoginKeyResult result = parseLoginKeyResult(urlConn.getInputStream());
                	   // The Message comes from the pool through handler, but sendMessage on
                	   // requestLoginKeyHandler sets the target, so requestLoginKeyHandler handles
                	   // the reply.
                	   Message msg = handler.obtainMessage();
                	   	
                	   Bundle b = new Bundle();
                	   b.putString("CODE", result.code);
                	   b.putString("DETAIL_CODE", result.detailcode);
                	   b.putString("LGNKEY", result.lgnkey);
                       msg.setData(b);
                       requestLoginKeyHandler.sendMessage(msg);
                   }
                   urlConn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(4008);
                }
            }
        }.start();
    }

	/**
	 * Reads code, detailcode, credit and point. The result is built only after the full document,
	 * so an exception returns failure with empty fields.
	 */
	private RechargeResult parseRechargeResult(InputStream is) {
		String code ="failure";
		String detailcode="";
		String credit ="";
		String point = "";

		RechargeResult result = new RechargeResult("failure", "", "", "");
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(is));

			int eventType = parser.next();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();

				if (name != null && name.equals("code")) {
					code = parser.nextText();
					log(true,"recharge code :" + code);
				}else if(name != null && name.equals("detailcode")) {
					detailcode = parser.nextText();
					log(true,"recharge detailcode :" + detailcode);
				}else if (name != null && name.equals("credit")) {
					credit = parser.nextText();
					log(true,"recharge credit :" + credit);
				}else if (name != null && name.equals("point")) {
					point = parser.nextText();
					log(true,"recharge point :" + point);
				}

				eventType = parser.next();
			}
			result = new RechargeResult(code, detailcode, credit, point);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


    /**
     * 화면 구성 요소 초기화
     */
    private void initViews() {

        // Order matters here. loadUserInfo runs after the progress dialogs and balance views
        // exist, because it shows one spinner and sets those texts. Views that the handlers reach
        // are assigned later in this method; this works because handler messages run on the main
        // thread only after onCreate returns.
        Intent i = getIntent();
        mBuyCuponTxt = (TextView)findViewById(R.id.buy_coupon);
        mRechargeCouponTxt = (TextView)findViewById(R.id.recharge_coupon_txt);

        // 타이틀 바 배경 적용
        LinearLayout titleLayout = (LinearLayout)findViewById(R.id.title_bar);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
        // A horizontal repeat tile mode lets the small image fill the title bar width.
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        bd.setTileModeX(Shader.TileMode.REPEAT);
        titleLayout.setBackgroundDrawable(bd);

        //Bank transfer 입금 정보
        mAccountNumText = (TextView)findViewById(R.id.transer_acount_number_value);
        mTransferBankText = (TextView)findViewById(R.id.transfer_bank_value);

        //Taiwan Smartpit
        mTaiwanSmartpitArea = (LinearLayout)findViewById(R.id.taiwan_smartpit_area);
        LayoutInflater Li_TaiwanSmartPit = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View  TaiwanSmartpit_area = Li_TaiwanSmartPit.inflate(R.layout.taiwan_smartpit_area_layout, null);
        mTaiwanSmartpitArea.addView(TaiwanSmartpit_area);
        mTaiwanSmartpitArea.setVisibility(View.GONE);

        //배경이미지 적용.
        LinearLayout bg = (LinearLayout)findViewById(R.id.main_layout);
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
        BitmapDrawable db = new BitmapDrawable(b);
        db.setTileModeX(Shader.TileMode.REPEAT);
        bg.setBackgroundDrawable(db);

        mGooglePaymentArea = (LinearLayout)findViewById(R.id.google_payment_area);
        mGooglePaymentArea.setVisibility(View.GONE);
        mCouponPaymentArea = (LinearLayout)findViewById(R.id.coupon_payment_area);
        mCouponNumArea = (LinearLayout)findViewById(R.id.coupon_num_area);


        // Spinner dialog that cannot be cancelled. The key listener below swallows the first press
        // of the search key, so it does nothing while a request runs.
        mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mProgressDialog.setCancelable( false );

        // 검색 키 입력 무시
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_SEARCH)
                        && (event.getRepeatCount() == 0)) {

                    return true;
                }
                return false;
            };

        });

        //은행 목록 조회 시 Progress dialog..
        mBankListProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        mBankListProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mBankListProgressDialog.setCancelable( false );

        mBankListProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_SEARCH)
                        && (event.getRepeatCount() == 0)) {

                    return true;
                }
                return false;
            };

        });

        mTransInfoProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        mTransInfoProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTransInfoProgressDialog.setCancelable( false );

        mTransInfoProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_SEARCH)
                        && (event.getRepeatCount() == 0)) {

                    return true;
                }
                return false;
            };

        });


        mBackBtn = (ImageView)findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mCreditValTxt = (TextView)findViewById(R.id.my_credit_value);

        mCreditPreviewValTxt = (TextView)findViewById(R.id.credit_preview_value);
        mBonusPointValTxt = (TextView)findViewById(R.id.bonus_point_value);

        mNonPaymentTxt = (TextView)findViewById(R.id.nonpayment_description);
        mIntCreditcardTxt = (TextView)findViewById(R.id.int_creditcard_description);

        /** Int'l를 표시해야 하는 텍스트에 대한 변경 */
        mIntCreditcardTxt.setText(Html.fromHtml(getString(R.string.recharge_int_creditcard_description)));
        mIntCreditcardTxt.setVisibility(View.GONE);


        /* 로그인 사용자 정보 설정*/
        loadUserInfo();

        mBonusPointBtn = (ImageView)findViewById(R.id.bonus_detail_btn);
        mBonusPointBtn.setOnClickListener(this);

        mRechargeHelpBtn  = (TextView)findViewById(R.id.recharge_help_btn );
        mRechargeHelpBtn.setOnClickListener(this);


        mCallTxt = (TextView)findViewById(R.id.call_num_txt);
        mEamilTxt = (TextView)findViewById(R.id.email_txt);

        mTransferArea= (LinearLayout)findViewById(R.id.transter_area);
        mPayMentInfoArea = (LinearLayout)findViewById(R.id.payment_information_area);
        mSenderInfoArea = (LinearLayout)findViewById(R.id.sender_information_area);
        mSendBtnArea = (RelativeLayout)findViewById(R.id.button_area);
        mNextBtnArea = (RelativeLayout)findViewById(R.id.next_button_area);

        mTransferCreditValue = (TextView)findViewById(R.id.transfer_credit_value);

        mTransferConfirmPopSenderNameET = (EditText)findViewById(R.id.et_sender_name);
        // The transfer request button is enabled only while the sender name is non-empty.
        mTransferConfirmPopSenderNameET.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable arg0) {
                String senderNameStr = mTransferConfirmPopSenderNameET.getText().toString();
                if(senderNameStr.length() > 0)
                    mTansferRequestBtn.setEnabled(true);
                else
                    mTansferRequestBtn.setEnabled(false);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,  int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        mTansferRequestBtn = (RelativeLayout)findViewById(R.id.transfer_reqeust_btn);
        mTansferRequestBtn.setOnClickListener(this);
        mTansferRequestBtn.setEnabled(false);

        mTransferComfirmPopup = (RelativeLayout)findViewById(R.id.transfer_confirm_popup);

        mNextBtn = (Button)findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);

        if (i != null) {
            mAccountId = i.getStringExtra("account_id");
        }

        mCallBtn = (ImageView)findViewById(R.id.call_btn);
        mCallBtn.setOnClickListener(this);

        mEmailBtn = (ImageView)findViewById(R.id.email_btn);
        // The email button passes mContext, the base context, so sendCouponEmail adds the new-task
        // flag.
        mEmailBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                sendCouponEmail(mContext);
            }
        });

        mCouponPaymentArea2 = (LinearLayout)findViewById(R.id.coupon_payment_area2);
        mCouponNumberArea = (LinearLayout)findViewById(R.id.number_txt_area);
        mCouponEmailArea = (LinearLayout)findViewById(R.id.email_txt_area);
        mAgentDescription = (TextView)findViewById(R.id.agent_description);
        mMoreCouponInfo = (TextView)findViewById(R.id.more_info);

        mCreditBtn = (Button)findViewById(R.id.credit_btn);
        mCreditBtn.setOnClickListener(this);

        mPaymentMethodBtn = (Button)findViewById(R.id.choose_payment_btn);
        mPaymentMethodBtn.setOnClickListener(this);

        // Spinner shown while the first replies load; requestProductList's reply builds the credit
        // picker.
        mProgressDialog.show();

        /* 상품정보 리스트 획득*/
        requestProductList();


        //충전 버튼 설정. 초기 상태는 disable.
        mSetBtn = (Button)findViewById(R.id.set_btn);
        mSetBtn.setOnClickListener(this);
        // Disabled until a payment method enables it. For the coupon method, the watchers enable
        // it once all three fields are full.
        mSetBtn.setEnabled(false);

        mCouponNum1 = (EditText)findViewById(R.id.coupon_num_1);

        TextWatcher EditTextWatcher1 = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // The watchers act only while the coupon method is selected, so clearing the
                // fields after another choice leaves the set button alone.
                if(mSelectPayment.equals(getResources().getString(R.string.payment_calling_card))){
                    // Four characters in the first field move focus to the second.
                    if(mCouponNum1.getText().length() == 4){
                        mCouponNum2.requestFocus();
                    }

                    // The set button is enabled only for 4, 3 and 4 characters, an 11-character
                    // coupon number.
                    if (mCouponNum1.getText().length() == 4 && mCouponNum2.getText().length() == 3 && mCouponNum3.getText().length() == 4 ) {
                        mSetBtn.setEnabled(true);
                    } else mSetBtn.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,  int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
        mCouponNum1.addTextChangedListener(EditTextWatcher1);

        mCouponNum2 = (EditText)findViewById(R.id.coupon_num_2);

        TextWatcher EditTextWatcher2 = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Three characters move focus on to the third field; clearing this field moves
                // focus back to the first.
                if(mSelectPayment.equals(getResources().getString(R.string.payment_calling_card))){
                    // 3자리만 입력 가능하므로 3자리 입력처리가 되면 바로 3번째 입력란으로 이동
                    if(mCouponNum2.getText().length() == 3){
                        mCouponNum3.requestFocus();
                    }
                    // 모두 지운 경우 이전 입력란으로 이동
                    else if(mCouponNum2.getText().length() == 0){
                        mCouponNum1.requestFocus();
                    }

                    if (mCouponNum1.getText().length() == 4 && mCouponNum2.getText().length() == 3 && mCouponNum3.getText().length() == 4 ) {
                        mSetBtn.setEnabled(true);
                    } else mSetBtn.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,  int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
        mCouponNum2.addTextChangedListener(EditTextWatcher2);

        mCouponNum3 = (EditText)findViewById(R.id.coupon_num_3);

        TextWatcher EditTextWatcher3 = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // When all fields are full the keyboard closes; clearing the last field returns
                // focus to the second.
                if(mSelectPayment.equals(getResources().getString(R.string.payment_calling_card))){
                    // 입력 완료 시 키패드 숨김
                    if (mCouponNum1.getText().length() == 4 && mCouponNum2.getText().length() == 3 && mCouponNum3.getText().length() == 4 ) {
                        hideCouponKeyboard();
                    }
                    // 3번째 입력란을 모두 지운 경우 이전 입력란으로 focus 이동
                    else if(mCouponNum3.getText().length() == 0){
                        mCouponNum2.requestFocus();
                    }

                    if (mCouponNum1.getText().length() == 4 && mCouponNum2.getText().length() == 3 && mCouponNum3.getText().length() == 4 ) {
                        mSetBtn.setEnabled(true);
                    } else mSetBtn.setEnabled(false);
                }

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int count, int after) {}
        };
        mCouponNum3.addTextChangedListener(EditTextWatcher3);

        // Same view as mMoreCouponInfo. Locale index 0 opens one info page and any other index
        // opens the other.
        mLinkCouponRetailerTextView = (TextView)findViewById(R.id.more_info);
        mLinkCouponRetailerTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                if(SettingUtil.getLocaleSet(mContext) == 0) {
                    intent.setData(Uri.parse("http://www.callservice.example/wb/cmmn/info_depth?method=select&seqNo=26&lang=kor"));
                }else {
                    intent.setData(Uri.parse("http://www.callservice.example/wb/cmmn/info_depth?method=select&seqNo=27&lang=eng"));
                }
                startActivity(intent);
            }
        });

        mSmartpit_barcode = (LinearLayout)findViewById(R.id.smartpit_barcode);
        mSmartpit_image = (ImageView)findViewById(R.id.smartpit_image1);
        mSmartpit_mg_image = (ImageView)findViewById(R.id.smartpit_mg_image2);
        mSmartpit_text = (TextView)findViewById(R.id.smartpit_text1);
        mSmartpit_number = (TextView)findViewById(R.id.smartfit_number);
        mSmartpit_mg_text = (TextView)findViewById(R.id.smartpit_mg_text2);

        mBarcode_cvs_image = (ImageView)findViewById(R.id.barcode_cvs_image);
        mBarcode_cvs_text = (TextView)findViewById(R.id.barcode_cvs_text);

        mBarcode_cvs_image.setOnClickListener(this);
        mBarcode_cvs_text.setOnClickListener(this);

        // With the Smartpit_Recharge_Start extra, the screen opens with the barcode area visible
        // and the barcodes generated at once, without waiting for a payment choice.
        if(i != null){
            if( i.getBooleanExtra("Smartpit_Recharge_Start", false) == true ){
                mSmartpit_barcode.setVisibility(View.VISIBLE);
                mPaymentMethodBtn.setText(R.string.payment_smartfit);
                mNonPaymentTxt.setVisibility(View.GONE);

                /* barcode 생성 */
                generateBarcodes();
            }
        }

        mTransferList = (LinearLayout)findViewById(R.id.transer_amount_list);
    }

    /**
     * Builds a send intent to memail with a body made from the user id and ctn and an empty
     * subject; the message/rfc822 type asks for an email handler.
     */
    private void sendCouponEmail(Context context)
    {
        String msg = getResources().getString(R.string.recharge_coupon_email_body, mUserId, SettingUtil.getDecryptedCtnNumber(mContext));
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { memail });
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        // FLAG_ACTIVITY_NEW_TASK is required because the context passed in is not an Activity.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("message/rfc822");

        context.startActivity(emailIntent);
    }

	/**
	 * Parses the product list with START_TAG and END_TAG events. A code outside data is the reply
	 * result, while inside data each code is a product code. A product starts a new entry on its
	 * opening tag and is added on its closing tag. Any exception returns failure, including a name
	 * or code tag inside data before the first product, though products already added stay in the
	 * list.
	 */
	private String parseProductList(InputStream response) {
		boolean inData = false;
		int index = 0;
		String resultStr = "failure";
		String code = "failure";
		
		ProductListData entry = null;
		mProductListDataList.clear();
		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new InputStreamReader(response));

			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()){
				switch (e) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if (tag != null && tag.equals("code")) {
						// the first "code" outside <data> is the response result code
						if (inData == false) {
							code = parser.nextText();
							log(true, "code :" + code);
						} else {
							entry.code = parser.nextText();
							log(true, "code :" + entry.code);
						}
					}else if (tag != null && tag.equals("data")) {
						inData = true;
						log(true, "inData !! ");
					}else if (tag != null && tag.equals("product")) {
						// Defaults before the product's own elements arrive: credit is the index
						// and payment is 0.1 followed by the index, so product 3 starts as credit
						// 3 and payment 0.13.
						entry = new ProductListData("", "", "" + index, "0.1" + index);
						index++;
						log(true, "Product in !!");
					}else if (tag != null && tag.equals("name")) {
						entry.name = parser.nextText();
						log(true, "name :" + entry.name);
					}else if (tag != null && tag.equals("chargeAmount")) {
						entry.credit = parser.nextText();
						log(true, "chargeAmount :" + entry.credit);
					}else if (tag != null && tag.equals("productAmount")) {
						entry.payment = parser.nextText();
						log(true, "productAmount :" + entry.payment);
					}
					break;

				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if (tag != null && tag.equals("product")) {
						mProductListDataList.add(entry);
						log(true, "Product out !!");
					}
					break;
				}
				
			}
			// The code is returned only after the whole document parsed.
			resultStr = code;
		} catch (Exception e) {			
			e.printStackTrace();
		}

		return resultStr;
	}

	
	/**
	 * Loads id, password, credit and bonus points from the first user row. It then starts the
	 * transfer-info, coupon-info and bank-list requests, decides mIsKor, builds the payment-method
	 * dialog and shows both balances.
	 */
	private void loadUserInfo() {
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(
				GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, null,
				null, null);
		if (c != null) {
			if ((c.moveToFirst() == true) && (c.getCount() > 0)) {
				mUserId = c.getString(0);
				mUserPassword = c.getString(1);
				mCreditVal = c.getFloat(2);
				mBonusPointVal = c.getFloat(3);
			}
			c.close();
		}

		mTransInfoProgressDialog.show();
		requestTransferInfo();
		requestCouponInfo();
		mHandler.sendEmptyMessage(4020);

		String ctn ="";
		// A user id stored in settings replaces the one read from the table.
		if(SettingUtil.hasUserId(mContext)) {
			mUserId = SettingUtil.getUserId(mContext);
			log(false, "UserId : " + mUserId);
		}
		ctn = SettingUtil.getNcode(mContext);
		log(false, "getCtn_ : " + ctn);
		if( ctn.equals("")){   // no stored country code: derive it from the SIM
			// getSimCountryIso gives a lowercase ISO code, or an empty string without a SIM. It is
			// uppercased before the lookup, and the call code is saved with setNcode, which
			// getNcode reads on later loads.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String Country = tm.getSimCountryIso();
			Country = Country.toUpperCase(); 
			Country = SettingUtil.getCountryCallCode(Country);
			
			SettingUtil.setNcode(mContext, Country);
			if (Country != null) {
				if (Country.equals("82")){
					mIsKor = true;
				}
				else{
					mIsKor = false;
				}
			} else{
				mIsKor = false;
			}
		}else	{
			if(ctn.equals("82")){
				mIsKor = true;
			}else{
				mIsKor = false;
			}
		}
		// Runs before the transfer-info reply arrives, so it uses the stored transfer flag;
		// Transferhandler rebuilds the dialog once the reply updates that flag.
		showPaymentMethodDialog();
		
		// credit value with thousand separators and two decimals
		NumberFormat numf = NumberFormat.getNumberInstance(Locale.ENGLISH);
		numf.setMaximumFractionDigits(2);
		numf.setMinimumFractionDigits(2);
		String sCharge = numf.format(mCreditVal);
		mCreditValTxt.setText(sCharge);
		
		// bonus point value with thousand separators and two decimals
		NumberFormat numf2 = NumberFormat.getNumberInstance(Locale.ENGLISH);
		numf2.setMaximumFractionDigits(2);
		numf2.setMinimumFractionDigits(2);
		String sBonusPoint = numf2.format(mBonusPointVal);
		mBonusPointValTxt.setText(sBonusPoint);
	
	}

    /**
     * Chooses the method list with four yes/no checks: the stored transfer flag equals success,
     * the country code is Korean, smart pit registration is on, and coupon charging is on. Each
     * combination loads one pair of string arrays, and Taiwan registration appends the smartfit
     * entry. Each pair must line up by index, since the adapter draws mpaymentMethod and a click
     * reads mpaymentMethodDisplay.
     */
    private void showPaymentMethodDialog() {

        mpaymentMethod.clear();
        mpaymentMethodDisplay.clear();
        String CouponCheckResult = SettingUtil.getIsTrensferAble(mContext);

        if (CouponCheckResult.equals("success")) {
            if (mIsKor) {
                if ( SettingUtil.getSmtpRegiEnable( mContext ) ) {
                    if ( SettingUtil.getIsCouponCharge(mContext) ) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.payment_list_kr_smart)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.payment_list_kr_smart_display)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_smart)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_smart_display)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }
                }else {
                    if (SettingUtil.getIsCouponCharge(mContext)) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.payment_list_kr)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.payment_list_kr_display)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_display)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }
                }
            }else {
                if ( SettingUtil.getSmtpRegiEnable( mContext ) ) {    // Smart Pit enabled
                    if ( SettingUtil.getIsCouponCharge(mContext) ) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.smart_pit_list)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.smart_pit_list_display)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_2)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_display_2)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }
                } else {                                                // Smart Pit Disabled
                    if (SettingUtil.getIsCouponCharge(mContext)) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.payment_list)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.payment_list_display)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_3)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_display_3)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }
                }

            }
        } else {			// Coupon check did not succeed: transfer is not offered
            // Without a successful transfer flag, the lists come from a second set of arrays; the
            // smartfit append works the same way.
            if (mIsKor) {
                if ( SettingUtil.getSmtpRegiEnable( mContext ) ) {
                    if (SettingUtil.getIsCouponCharge(mContext)) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_transfer_payment_list_kr_smart)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_transfer_payment_list_kr_smart_display)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_smart_4)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_smart_display_4)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }
                }else {
                    if (SettingUtil.getIsCouponCharge(mContext)) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_transfer_payment_list_kr)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_transfer_payment_list_kr_display)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_4)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_display_4)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }
                }
            } else {
                if ( SettingUtil.getSmtpRegiEnable( mContext ) ) {    // Smart Pit enabled
                    if (SettingUtil.getIsCouponCharge(mContext)) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.smart_pit_number_yes_list)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.smart_pit_number_yes_list_display)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_5)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_display_5)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }

                }else {
                    if (SettingUtil.getIsCouponCharge(mContext)) {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_transfer_payment_list)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_transfer_payment_list_display)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    } else {
                        mpaymentMethod = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_4)));
                        mpaymentMethodDisplay = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.not_able_coupon_payment_list_kr_display_4)));

                        if( SettingUtil.getTaiwanRegi(mContext) ) {
                            addSmartfitPaymentMethod(mpaymentMethod);
                        }

                    }
                }


            }
        }
        // The dialog starts with no row checked (-1), so the user must choose before the areas
        // change.
        PaymentMethodAdapter adb = new PaymentMethodAdapter(this, R.layout.select_payment_credit_radio_item, mpaymentMethod);

        mPaymentMethodDialog = new AlertDialog.Builder(this).setTitle(R.string.recharge_payment_choose)
                .setSingleChoiceItems(adb, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the display text at the clicked index and sets the visible areas
                        // for that method.
                        String selectpayment = mpaymentMethodDisplay.get(which);

                        log(false, "selectpayment : " + selectpayment);

                        mPaymentMethodBtn.setText(selectpayment);

                        // Coupon: the set button starts disabled and the watchers enable it. The
                        // purchase rows show only when the coupon-info code was success and at
                        // least one contact value exists.
                        if (selectpayment.equals(getResources().getString(R.string.payment_calling_card))) {
                            mSetBtn.setEnabled(false);

                            if( SettingUtil.getTaiwanRegi(mContext) ) {
                                mTaiwanSmartpitArea.setVisibility(View.GONE);
                            }

                            mTransferArea.setVisibility(View.GONE);
                            mPayMentInfoArea.setVisibility(View.GONE);
                            mSenderInfoArea.setVisibility(View.GONE);
                            mGooglePaymentArea.setVisibility(View.GONE);
                            mPayMentInfoArea.setVisibility(View.GONE);
                            mNonPaymentTxt.setVisibility(View.GONE);
                            mNextBtnArea.setVisibility(View.GONE);
                            mSmartpit_barcode.setVisibility(View.GONE);

                            if (mCouponCode.equals("success")) {
                                mCouponPaymentArea2.setVisibility(View.VISIBLE);
                                mBuyCuponTxt.setVisibility(View.VISIBLE);
                                mAgentDescription.setVisibility(View.VISIBLE);
                            } else {
                                mCouponPaymentArea2.setVisibility(View.GONE);
                                mBuyCuponTxt.setVisibility(View.GONE);
                                mAgentDescription.setVisibility(View.GONE);
                            }

                            if (mcallnum.equals("")) {
                                mCouponNumberArea.setVisibility(View.GONE);
                            }

                            if (memail.equals("")) {
                                mCouponEmailArea.setVisibility(View.GONE);
                            }

                            mCallTxt.setText(mcallnum);
                            mEamilTxt.setText(memail);

                            mRechargeCouponTxt.setVisibility(View.VISIBLE);
                            mCouponPaymentArea.setVisibility(View.VISIBLE);
                            mSendBtnArea.setVisibility(View.VISIBLE);

                            if (mcallnum.equals("") && memail.equals("")) {
                                mCouponPaymentArea2.setVisibility(View.GONE);
                                mBuyCuponTxt.setVisibility(View.GONE);
                                mAgentDescription.setVisibility(View.GONE);
                            }

                            mCouponNum1.requestFocus();

                        } else if (selectpayment.equals(getResources().getString(R.string.payment_transfer))) {
                            // Transfer: the amount rows are rebuilt from mTransferValue on each
                            // choice, so old rows are removed first. The set button is enabled,
                            // and the next button opens the confirm popup.
                            mTransferList.removeAllViews();

                            mSetBtn.setEnabled(true);

                            if( SettingUtil.getTaiwanRegi(mContext) ) {
                                mTaiwanSmartpitArea.setVisibility(View.GONE);
                            }

                            mGooglePaymentArea.setVisibility(View.GONE);
                            mCouponPaymentArea.setVisibility(View.GONE);
                            mNonPaymentTxt.setVisibility(View.GONE);
                            mSendBtnArea.setVisibility(View.GONE);
                            mCouponPaymentArea2.setVisibility(View.GONE);
                            mBuyCuponTxt.setVisibility(View.GONE);
                            mRechargeCouponTxt.setVisibility(View.GONE);
                            mAgentDescription.setVisibility(View.GONE);
                            mSmartpit_barcode.setVisibility(View.GONE);

                            mTransferArea.setVisibility(View.VISIBLE);
                            mNextBtnArea.setVisibility(View.VISIBLE);

                            // Each row is inflated without a parent, added to mTransferList, and
                            // then given its text.
                            for (int i = 0; i < mTransferValue.size(); i++) {
                                LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.recharge_transfer_amount_item, null);
                                TextView amount = (TextView) ll.findViewById(R.id.transer_amount_value);

                                mTransferList.addView(ll);
                                amount.setText(mTransferValue.get(i));
                            }
                            mNextBtnArea.requestFocus();
                        } else if (selectpayment.equals(getResources().getString(R.string.payment_paypal))) {
                            // payment_paypal and payment_google show the same areas. The set
                            // button later sends the payment_google choice into the billing chain
                            // and the payment_paypal choice into the web recharge path.
                            mSetBtn.setEnabled(true);

                            if( SettingUtil.getTaiwanRegi(mContext) ) {
                                mTaiwanSmartpitArea.setVisibility(View.GONE);
                            }

                            mTransferArea.setVisibility(View.GONE);
                            mSenderInfoArea.setVisibility(View.GONE);
                            mPayMentInfoArea.setVisibility(View.GONE);
                            mCouponPaymentArea.setVisibility(View.GONE);
                            mNonPaymentTxt.setVisibility(View.GONE);
                            mNextBtnArea.setVisibility(View.GONE);
                            mPayMentInfoArea.setVisibility(View.GONE);
                            mCouponPaymentArea2.setVisibility(View.GONE);
                            mBuyCuponTxt.setVisibility(View.GONE);
                            mRechargeCouponTxt.setVisibility(View.GONE);
                            mAgentDescription.setVisibility(View.GONE);
                            mSmartpit_barcode.setVisibility(View.GONE);

                            mGooglePaymentArea.setVisibility(View.VISIBLE);
                            mSendBtnArea.setVisibility(View.VISIBLE);

                        } else if (selectpayment.equals(getResources().getString(R.string.payment_google))) {
                            mSetBtn.setEnabled(true);

                            if( SettingUtil.getTaiwanRegi(mContext) ) {
                                mTaiwanSmartpitArea.setVisibility(View.GONE);
                            }

                            mTransferArea.setVisibility(View.GONE);
                            mSenderInfoArea.setVisibility(View.GONE);
                            mPayMentInfoArea.setVisibility(View.GONE);
                            mCouponPaymentArea.setVisibility(View.GONE);
                            mNonPaymentTxt.setVisibility(View.GONE);
                            mNextBtnArea.setVisibility(View.GONE);
                            mPayMentInfoArea.setVisibility(View.GONE);
                            mCouponPaymentArea2.setVisibility(View.GONE);
                            mBuyCuponTxt.setVisibility(View.GONE);
                            mRechargeCouponTxt.setVisibility(View.GONE);
                            mAgentDescription.setVisibility(View.GONE);
                            mSmartpit_barcode.setVisibility(View.GONE);

                            mGooglePaymentArea.setVisibility(View.VISIBLE);
                            mSendBtnArea.setVisibility(View.VISIBLE);
                         } else if (selectpayment.equals(getResources().getString(R.string.payment_smartfit))) {

                             // Smartfit: with Taiwan registration, the Taiwan area shows and the
                             // set button is enabled, leading to the web recharge with request
                             // code 3013. Without it, the barcode area shows, the barcodes are
                             // regenerated and the set button stays disabled.
                             mSetBtn.setEnabled(false);

                            if ( SettingUtil.getTaiwanRegi( mContext ) ) {

                                mTaiwanSmartpitArea.setVisibility(View.VISIBLE);

                                mSenderInfoArea.setVisibility(View.GONE);
                                mPayMentInfoArea.setVisibility(View.GONE);
                                mCouponPaymentArea.setVisibility(View.GONE);
                                mNonPaymentTxt.setVisibility(View.GONE);
                                mNextBtnArea.setVisibility(View.GONE);
                                mCouponPaymentArea2.setVisibility(View.GONE);
                                mBuyCuponTxt.setVisibility(View.GONE);
                                mRechargeCouponTxt.setVisibility(View.GONE);
                                mAgentDescription.setVisibility(View.GONE);
                                mGooglePaymentArea.setVisibility(View.GONE);
                                mSmartpit_barcode.setVisibility(View.GONE);


                                mSendBtnArea.setVisibility(View.VISIBLE);
                                mSetBtn.setEnabled(true);

                            }
                            else {
                                mTransferArea.setVisibility(View.GONE);
                                mSenderInfoArea.setVisibility(View.GONE);
                                mPayMentInfoArea.setVisibility(View.GONE);
                                mCouponPaymentArea.setVisibility(View.GONE);
                                mNonPaymentTxt.setVisibility(View.GONE);
                                mNextBtnArea.setVisibility(View.GONE);
                                mCouponPaymentArea2.setVisibility(View.GONE);
                                mBuyCuponTxt.setVisibility(View.GONE);
                                mRechargeCouponTxt.setVisibility(View.GONE);
                                mAgentDescription.setVisibility(View.GONE);
                                mGooglePaymentArea.setVisibility(View.GONE);
                                mSmartpit_barcode.setVisibility(View.VISIBLE);

                                mSendBtnArea.setVisibility(View.VISIBLE);

                                generateBarcodes();

                            }
                        }

                        // Stored before the coupon fields are cleared below, so the coupon
                        // watchers no longer see the coupon method and leave the set button as set
                        // above.
                        mSelectPayment = selectpayment;

                        // The transfer choice builds the transfer picker; every other choice
                        // rebuilds the product picker.
                        if (mSelectPayment.equals(getResources().getString(R.string.payment_transfer))) {
                            makeTransferCreditDialog();
                        } else {
                            makeCreditDialog();
                        }

                        if (!mSelectPayment.equals(getResources().getString(R.string.payment_calling_card))) {
                            mCouponNum1.setText("");
                            mCouponNum2.setText("");
                            mCouponNum3.setText("");
                        }

                        // The index returns to 0 to match the preselected first row of the new
                        // picker, then the preview uses it.
                        mCreditIndex = 0;
                        mNonPaymentTxt.setVisibility(View.GONE);
                        mIntCreditcardTxt.setVisibility(View.GONE);
                        updateCreditPreview();

                        mPaymentMethodBtn.setTextColor(getResources().getColorStateList(R.color.combo_after_text_color));

                        dialog.dismiss();
                    }
                }).create();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TextView title = new TextView(this);
                title.setText(R.string.recharge_payment_choose);
                title.setBackgroundColor(Color.DKGRAY);
                title.setPadding(40, 20, 20, 20);
                title.setGravity(Gravity.LEFT);
                title.setTextColor(Color.WHITE);
                title.setTextSize(20);

                mPaymentMethodDialog.setCustomTitle(title);
            }
    }

	/**
	 * Posts the transfer request: id, ctn, type 2, the agent code and deposit sequence from the
	 * transfer-info reply, an empty deposit bank, and the URL-encoded sender name read from the
	 * popup field on this thread. The code goes to AccountTransferhandler, and an exception sends
	 * 4008.
	 */
	private void requestAccountTransfer() { 
		    	
		new Thread() {
			public void run() {
		        try {
		        	SettingUtil.installDefaultCertificate(GBClientMoreRechargeActivity.this);
					
		            HttpURLConnection conn = SettingUtil.openConnection("https://server.example/gc/app/GCMAccountTransfer.pcms");
		        	
		            conn.setReadTimeout(15000);
		        	conn.setConnectTimeout(15000);
		        	conn.setRequestMethod("POST");
		        	conn.setDoInput(true);
		        	conn.setDoOutput(true);

		        	HashMap<String, String> requestParams = new HashMap<String, String>();
		        	requestParams.put("id", mUserId);
		        	log(false, "server_UserId :" + mUserId);
	            	requestParams.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
	            	log(false, "server_ctn :" + SettingUtil.getDecryptedCtnNumber(mContext));
	            	requestParams.put("type", "2");
	            	requestParams.put("agentCode", mAgentCode);
	            	log(false, "server_AgentCode :" + mAgentCode);
	            	requestParams.put("dpstBank", "");
	            	log(false, "server_dpstBank :" );
	            	// urlEncode is applied here, before buildQueryString builds the body.
	            	requestParams.put("dpstName", SettingUtil.urlEncode(mTransferConfirmPopSenderNameET.getText().toString()));
	            	log(false, "server_dpstName :" + mTransferConfirmPopSenderNameET.getText().toString());
	            	requestParams.put("dpstSeq", mdpstSeq);
	            	log(false, "server_dpstSeq :" + mdpstSeq);
		        	
		        	 OutputStream os;
		        	
		                try {
							os = conn.getOutputStream();
		                } catch (SSLHandshakeException e) {
		                	 // handle the handshake failure, then retry once on a new connection
		                	 SettingUtil.installServerCertificate(GBClientMoreRechargeActivity.this);
		                	 
		                	conn = SettingUtil.openConnection("https://server.example/gc/app/GCMAccountTransfer.pcms");
		                	conn.setRequestMethod("POST");
		                	conn.setReadTimeout(15000);
		                	conn.setConnectTimeout(15000);
		                	conn.setDoInput(true);
		                	conn.setDoOutput(true);
		                	os = conn.getOutputStream();
		                } 
							
							BufferedWriter writer = new BufferedWriter(
						            new OutputStreamWriter(os, "UTF-8"));
						        writer.write(SettingUtil.buildQueryString(requestParams));
						        writer.flush();
						        writer.close();
						        os.close();
				        
				        conn.connect();   
		            int responsecode = conn.getResponseCode();
		            if(responsecode == HttpURLConnection.HTTP_OK) 
		            {
		            	AccountTransferResult mData = parseAccountTransferResult(conn.getInputStream());
		            	
		            	Message msg = AccountTransferhandler.obtainMessage();
		      		   	Bundle bundle = new Bundle();
		      		   	bundle.putString("CODE", mData.code);
		      		   	msg.setData(bundle);
		      		   	AccountTransferhandler.sendMessage(msg);
		            }
		            conn.disconnect();
		        } catch (Exception e) {
		        	e.printStackTrace();
		            mHandler.sendEmptyMessage(4008);
		        } 
			}
		}.start();
    }
	
	/**
	 * Reads code, detailcode, countryCode, callNum and email. Each value is written straight into
	 * its member field, so an exception partway through keeps the values already read.
	 */
	private GetCouponInfoResult parseCouponInfo(InputStream responseXml) {
		String detailcode = "";
		GetCouponInfoResult retResult = new GetCouponInfoResult("failure", "", mcountryCode, mcallnum, memail);
		
		try {
			XmlPullParser par = XmlPullParserFactory.newInstance().newPullParser();
			par.setInput(new InputStreamReader(responseXml));
			
			int eventType = par.next();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				String name = par.getName();
				
				if (name != null && name.equals("code")) {
					mCouponCode = par.nextText();
					log(false, "coupon_info_code : " + mCouponCode);
				} else if (name != null && name.equals("detailcode")){
					detailcode = par.nextText();
					log(false, "coupon_info_detailcode : " + detailcode);
				} else if (name != null && name.equals("countryCode")){
					mcountryCode = par.nextText();
					log(false, "coupon_info_countryCode : " + mcountryCode);
				} else if (name != null && name.equals("callNum")){
					mcallnum = par.nextText();
					log(false, "coupon_info_callnum : " + mcallnum);
				} else if (name != null && name.equals("email")){
					memail = par.nextText();
					log(false, "coupon_info_email : " + memail);
				}
				eventType = par.next();
			}
			// the code stays "failure"; the parsed code is kept in mCouponCode
			retResult = new GetCouponInfoResult("failure", detailcode, mcountryCode, mcallnum, memail);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retResult;
	}
	
	
	/**
	 * Clears both bank lists, then appends each non-empty bankName in document order. The returned
	 * BankList carries the code and the last name read.
	 */
	private BankList parseBankList(InputStream responseXml) {
		String code = "failure";
		String bankname = "";
		mBankItems.clear();
		mPopupBankItems.clear();
		BankList retResult = new BankList("failure", "");
		
		try {
			XmlPullParser par = XmlPullParserFactory.newInstance().newPullParser();
			par.setInput(new InputStreamReader(responseXml));
			
			int eventType = par.next();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				String name = par.getName();
				
				if (name != null && name.equals("code")) {
					code = par.nextText();
					log(true, "bank_code :" + code);				
				} else if (name != null && name.equals("bankName")){
					bankname = par.nextText();
					if (bankname != null && !bankname.equals("")){
					mBankItems.add(bankname);
					mPopupBankItems.add(bankname);
					}
					log(true, "bank_bankname :" + bankname);
				}

				eventType = par.next();
			}
			
            retResult = new BankList(code, bankname);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retResult;
	}

	/**
	 * Posts id and mLoginPW to the credit-info service and forwards code, credit and point to
	 * sendHandler. An exception only dismisses the spinner, with no alert.
	 */
	private void requestCreditInfo() {
		    new Thread() {
			public void run() {
		        try {
		        	SettingUtil.installDefaultCertificate(GBClientMoreRechargeActivity.this);
		
		            HttpURLConnection conn = SettingUtil.openConnection("https://server.example/gc/app/GCMCreditInfo.pcms");
		        	
		            conn.setReadTimeout(15000);
		        	conn.setConnectTimeout(15000);
		        	conn.setRequestMethod("POST");
		        	conn.setDoInput(true);
		        	conn.setDoOutput(true);
		        	
		        	HashMap<String, String> requestParams = new HashMap<String, String>();
		        	requestParams.put("id", mUserId);
		        	requestParams.put("password", mLoginPW);
		        	log(false, "Server_PassWord_3");
		        	
		        	OutputStream os;
		        	
		                try {
							os = conn.getOutputStream();
		                } catch (SSLHandshakeException e) {
		                	 // handle the handshake failure, then retry once on a new connection
		                	 SettingUtil.installServerCertificate(GBClientMoreRechargeActivity.this);
		                	 
		                	conn = SettingUtil.openConnection("https://server.example/gc/app/GCMCreditInfo.pcms");
		                	conn.setRequestMethod("POST");
		                	conn.setReadTimeout(15000);
		                	conn.setConnectTimeout(15000);
		                	conn.setDoInput(true);
		                	conn.setDoOutput(true);
		                	os = conn.getOutputStream();
		                } 
							
							BufferedWriter writer = new BufferedWriter(
						            new OutputStreamWriter(os, "UTF-8"));
						        writer.write(SettingUtil.buildQueryString(requestParams));
						        writer.flush();
						        writer.close();
						        os.close();
				        
				        conn.connect();   
		            int responsecode = conn.getResponseCode();
		            if(responsecode == HttpURLConnection.HTTP_OK) 
		            {
		            	InfoResult mData = parseInfoResult(conn.getInputStream());
		            	
		            	Message msg = sendHandler.obtainMessage();
		      		   	Bundle bundle = new Bundle();
		      		   	bundle.putString("CODE", mData.code);
		      		  	bundle.putString("CREDIT", mData.credit);
		      		   	bundle.putString("POINT", mData.point);
		      		   	msg.setData(bundle);
		      		   	sendHandler.sendMessage(msg);
		            }
		            conn.disconnect();
		        } catch (Exception e) {
		        	e.printStackTrace();
		        	if(mProgressDialog != null){
		                if ( mProgressDialog.isShowing() ) {
		                    mProgressDialog.dismiss(); 
		                }
		           }
		        } 
			}
		}.start();
    }
	
    /**
     * Returns the user_password of the first user row, found by column name, or the empty string
     * when the table has no rows.
     */
    private String queryUserPassword() {
        Cursor cursor = getContentResolver().query(
        		GBClientSettingDBProvider.CONTENT_URI_USERINFO,
                infoProjection, null, null, null);
        String userPassword = "";
        
        int index = cursor.getColumnIndex("user_password");
        
        if (cursor != null) {
            if((cursor.moveToFirst()) && (cursor.getCount()>0)){
            	userPassword = cursor.getString(index);
                log(false, "UserPassword");
            }
            cursor.close();
        }
        return userPassword;
    }
    
    /**
     * Any SIM state other than ABSENT counts as available, including states such as UNKNOWN or
     * PIN_REQUIRED.
     */
    private boolean isSimAvailable() {
    	TelephonyManager manager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
    	final int sim = manager.getSimState();
    	if (sim != TelephonyManager.SIM_STATE_ABSENT) {
    		return true;
    	}
    	return false;
    }
    
	/**
	 * Passes the flag and the message to LogHelper with this class's tag.
	 */
	private static void log(boolean e, String msg){
		LogHelper.logMessage(e, TAG, msg);
	}

	/**
	 * Seeds every field from the current member values, so an element missing from the reply keeps
	 * its earlier value, then overwrites fields and members element by element. A non-empty code
	 * is persisted with setIsTrensferAble, which showPaymentMethodDialog and the set button read.
	 */
	private GetTransferInformationResult parseTransferInformation(InputStream responseXml) {
		GetTransferInformationResult retResult = null;
		
		String code = "failure";
		String agentCode = "";
		String bankName = "";
		String acctNum = "";
		String acctHold = "";
		String acctYn = "";
		String dpstName = "";
		String dpstBank = "";
		String dpstSeq = "";
		String credit = "";
		String amount = "";
		
		agentCode = mAgentCode;
		bankName = "";
		acctNum = mAccountNum;
		acctHold = mAccountHold;
		dpstName = mdpstName;
		dpstBank = mdpstBank;
		dpstSeq = mdpstSeq;
		retResult = new GetTransferInformationResult(code, agentCode, bankName, acctNum, acctHold, acctYn,
				 dpstName, dpstBank, dpstSeq, credit, amount);
		try {
			XmlPullParser par = XmlPullParserFactory.newInstance().newPullParser();
			par.setInput(new InputStreamReader(responseXml));
			
			int eventType = par.next();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				String name = par.getName();
				
				if (name != null && name.equals("code")) {
					code = par.nextText();
					log(false, "Transfer_code : " + code);
					if(!code.equals("")){
						SettingUtil.setIsTrensferAble(mContext, code);
					}
				} else if (name != null && name.equals("agentCode")){
					agentCode = par.nextText();
					mAgentCode = agentCode;
					log(false, "Transfer_agentCode : " + agentCode);
				} else if (name != null && name.equals("bankName")){
					bankName = par.nextText();
					mholdBank = bankName;
					log(false, "Transfer_bankName : " + bankName);
				} else if (name != null && name.equals("acctNum")){
					acctNum = par.nextText();
					mAccountNum = acctNum;
					log(false, "transfer_data_AccountNum : " + acctNum);
				} else if (name != null && name.equals("acctHold")){
					acctHold = par.nextText();
					mAccountHold = acctHold;
					log(false, "Transfer_acctHold : " + acctHold);
				} else if (name != null && name.equals("acctYn")){
					acctYn = par.nextText();
					mTransferYn = acctYn;
					log(false, "Transfer_acctYn : " + acctYn);
				} else if (name != null && name.equals("dpstName")){
					dpstName = par.nextText();
					mdpstName = dpstName;
					log(false, "Transfer_dpstName : " + dpstName);
				} else if (name != null && name.equals("dpstBank")){
					dpstBank = par.nextText();
					mdpstBank = dpstBank;
					log(false, "Transfer_dpstBank : " + dpstBank);
				} else if (name != null && name.equals("dpstSeq")){
					dpstSeq = par.nextText();	
					mdpstSeq = dpstSeq;
					log(false, "Transfer_dpstSeq : " + dpstSeq);
				} else if (name != null && name.equals("credit")){
					credit = par.nextText();	
					log(false, "Transfer_credit : " + credit);
					mTrensFerCredits.add(credit);
				} else if (name != null && name.equals("amount")){
					amount = par.nextText();
					mTrensFerPayments.add(amount);
					log(false, "Transfer_amount : " + amount);
				}
				eventType = par.next();
			}
			
            retResult = new GetTransferInformationResult(code, agentCode, "", acctNum, acctHold, acctYn,
            		 dpstName, dpstBank, dpstSeq, credit, amount);
            // mTransferValue pairs entry i of both transfer lists, so the payments list must be at
            // least as long as the credits list.
            mTransferValue.clear();
            for(int i=0; i<mTrensFerCredits.size(); i++){
            	mTransferValue.add(mTrensFerPayments.get(i) + "(" + mTrensFerCredits.get(i) + getResources().getString(R.string.bonus_point_mycredit) + ")");
            	log(false, "TransferValue : " + mTrensFerPayments.get(i) + "(" + mTrensFerCredits.get(i) + ")");
            }

            // This runs on the request thread, so the view updates are posted to the main thread
            // through mHandler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAccountNumText.setText(mAccountNum);
                    mTransferBankText.setText(mholdBank);
                }
            });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retResult;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the screen in a fixed order: locale, base context, layout, barcode numbers,
		// views with their first requests, registration, stored password, country data and
		// analytics screen name.
		super.onCreate(savedInstanceState);
		// The locale is applied before setContentView, so the layout inflates in the chosen
		// language.
		SettingUtil.applyLocale(this);

		mContext = this.getBaseContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_recharge);		

		// The barcode numbers must be read before initViews, which may encode them at once.
		mBarcodeNum = SettingUtil.getIsSetSmtpNumber(mContext);
		mBarcodeMgrNum = SettingUtil.getIsSetSmtpMgNumber(mContext);

		initViews();		

		mActivityManager.addActivity(this);

		// The password is read separately by column name for requestCreditInfo.
		mLoginPW = queryUserPassword();	

		mCountryMgr = new CountryDataManager(mContext);

		ClientPhoneApp.getGaTracker().set(Fields.SCREEN_NAME, TAG);
	}

	@Override
	public void onDestroy() {		
		// Dismissing each spinner that is still showing avoids leaking its window once the
		// activity is destroyed.
		super.onDestroy();
		mActivityManager.removeActivity(this);		

		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}	

		if(mBankListProgressDialog != null)
		{
			if(mBankListProgressDialog.isShowing()) 
			{
				mBankListProgressDialog.dismiss();				
			}
		}

		if(mTransInfoProgressDialog != null)
		{
			if(mTransInfoProgressDialog.isShowing()) 
			{
				mTransInfoProgressDialog.dismiss();				
			}
		}
		// Closes the soft keyboard if a coupon field still has focus as the screen goes away.
		hideCouponKeyboard();
	}

	@Override
	protected void onPause() {
		super.onPause();		
		// From here on, alerts are parked in mMissedDialog instead of shown.
		isForeground = false;		
	}

	@Override
	protected void onResume() {
		super.onResume();
		//Google Analytics
		Uri    tracking_url = getIntent().getData();
		log(false, "Tracking_URL : " + tracking_url );
		ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(tracking_url)).build());

		isForeground = true;

		// Resends the parked alert code; its case shows the dialog now that isForeground is true
		// and resets mMissedDialog to 0.
		if(mMissedDialog != 0) {
			mHandler.sendEmptyMessage(mMissedDialog);
		}
	}

	/**
	 * Get referrer campaign parameters with Uri.
	 * @return campaign MAP
	 */
	Map<String, String> getReferrerMapFromUri(Uri data) {
		Map<String, String> paramsMap;
		MapBuilder paramsBuilder = new MapBuilder();

		// No data URI gives an empty map. A utm_source parameter lets the builder read the
		// campaign fields from the full URI; otherwise the authority, when present, is recorded as
		// a referral source.
		if (data == null) {
			paramsMap = paramsBuilder.build();
		} else {
			// Get utm_source and check if it is present in the query.
			String source = data.getQueryParameter("utm_source");
			if (source != null) {
				paramsBuilder.setCampaignParamsFromUrl(data.toString());
			} else {
				// Try to set referrer source to authority value.
				String authority = data.getAuthority();
				if (authority != null) {
					paramsBuilder.set("&cm", "referral");
					paramsBuilder.set("&cs", authority);
				}
			}
			paramsMap = paramsBuilder.build();
		}
		return paramsMap;
	}

	@Override
	protected void onStart() {
		super.onStart();
		log(true, "onStart()...");
	}

	@Override
	public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
		return super.checkCallingOrSelfUriPermission(uri, modeFlags);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log(true, "onActivityResult(" + requestCode + "," + resultCode + "," + data);    	 

		// Web recharge results: only result code 1 acts, sending 4012 to close the screen or 9000
		// to reload the balance. Other results leave the screen unchanged.
		if(requestCode == 3012) {
			if (resultCode == 1) {
				mHandler.sendEmptyMessage(4012);
				super.onActivityResult(requestCode, resultCode, data);
			}
			return;
		}

		if(requestCode == 3013) {	    
			if (resultCode == 1) {
				mHandler.sendEmptyMessage(9000);
				super.onActivityResult(requestCode, resultCode, data);
			}
			return;
		}

		// Any other request code goes to the billing helper, which must exist by then; results it
		// does not handle go to the superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			log(true, "onActivityResult handled by IABUtil.");
		}
	}

	/* Ignores repeated clicks on the set button within one second */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()) {

		case R.id.recharge_help_btn:
			startActivity(new Intent(this, GBClientMoreRechargeHelpActivity.class));
			break;

		case R.id.bonus_detail_btn:
			startActivity(new Intent(this, GBClientMoreBonusPointActivity.class));		
			break;

		case R.id.call_btn:
			// For a call without a SIM, one leading 0 is dropped from the country number, the
			// number is appended and dashes are removed: country 082 with number 1-234 gives
			// 821234. With a SIM, the plain number is dialled with ACTION_CALL.
			String strPrefix = mCountryMgr.getCountryCodeByNationNumber(mcountryCode);
			String strNationLocal = mcountryCode.startsWith("0") ? mcountryCode.substring(1) : mcountryCode;       	
			String strGlobalCall = strNationLocal + mcallnum;    	
			strGlobalCall = strGlobalCall.replace("-", "");

			if(isSimAvailable()) { /* sim */
				intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + mcallnum));
				startActivity(intent);				
			}else{
				CallLauncher.setDialing(true);
				CallLauncher.launch(this, 0,    
						                    mcountryCode,
											strPrefix, strGlobalCall,
											mAccountId);    	
			}
			break;

		case R.id.next_btn:
			mIsTransferComfirmPopupOPened = true;
			mTransferComfirmPopup.setVisibility(View.VISIBLE);  			
			log(false, "IsTransferComfirmPopupOPened : " + mIsTransferComfirmPopupOPened);
			break;
		case R.id.back_btn:
			finish();
			log(false, "Activity Finish4!!!");
			break;
			/* recharge */
		case R.id.credit_btn:
			mCreditDialog.show();
			break;
		case R.id.choose_payment_btn:
			mPaymentMethodDialog.show();
			break;
		case R.id.set_btn:

			// A click within one second of the last accepted click is ignored. With clicks at
			// 5000, 5600 and 6100 ms, the second comes 600 ms after the first and is ignored, and
			// the third comes 1100 ms after the first and is accepted, because only accepted
			// clicks update mClickTime. abs treats a clock that moved backward like forward time.
			long now = System.currentTimeMillis();
			long intervalTime = Math.abs(now - mClickTime);
			log(false, "ClickTime : " + now );
			log(false, "ClickTime_intervalTime  : " + intervalTime);
			if(intervalTime < 1000L ) {
				log(false, "클릭 이벤트 강제 막음!!");
				return;    		
			}
			mClickTime = now;

			String login_state = SettingUtil.getIsTrensferAble(mContext);
			// A coupon goes to 4000, payment_google to 4002, and every other method to 4011, the
			// web recharge. The last two first check mEnabledRecharge and send 4014 instead when
			// the limit check refused.
			if (login_state.equals("success")) {
				if(mSelectPayment.equals(getResources().getString(R.string.payment_calling_card)))
				{
					mProgressDialog.show();
					mHandler.sendEmptyMessage(4000);
				}
				else if(mSelectPayment.equals(getResources().getString(R.string.payment_google)))
				{
					if(mEnabledRecharge) {
						mProgressDialog.show();
						mHandler.sendEmptyMessage(4002);
					}else {
						mHandler.sendEmptyMessage(4014);
					}
				}
				else
				{
					if(mEnabledRecharge) {
						mProgressDialog.show();
						mHandler.sendEmptyMessage(4011);
					}else {
						mHandler.sendEmptyMessage(4014);
					}
				}
			} else { 
				if(mSelectPayment.equals(getResources().getString(R.string.payment_calling_card)))
				{
					mProgressDialog.show();
					mHandler.sendEmptyMessage(4000);
				}
				else if(mSelectPayment.equals(getResources().getString(R.string.payment_google)))
				{
					if(mEnabledRecharge) {
						mProgressDialog.show();
						mHandler.sendEmptyMessage(4002);
					}else {
						mHandler.sendEmptyMessage(4014);
					}
				}
				else
				{
					if(mEnabledRecharge) {
						mProgressDialog.show();
						mHandler.sendEmptyMessage(4011);
					}else {
						mHandler.sendEmptyMessage(4014);
					}
				}
			}
			break;
			/* Trensfer */
		case R.id.payment_information_credit_btn:
			mTrensferCreditDialog.show();
			break;		
		case R.id.bank_btn:
			mTrensferBankSelectDialog.show();
			break;
		case R.id.transfer_pop_bank_btn:
			mTrensferPopupBankSelectDialog.show();
			break;			
		case R.id.transfer_reqeust_btn:
			mHandler.sendEmptyMessage(4019);
			break;
			/* --Trensfer */
		case R.id.barcode_cvs_image:
		case R.id.barcode_cvs_text:

			Uri uri = null;

			// Locales 0 to 3 share one page, while 4 and 5 each open their own.
			switch(SettingUtil.getLocaleSet(mContext))
			{

			case 0:

				uri = Uri.parse("http://uglobalcallblog.com/cvs_eng");
				intent = new Intent(Intent.ACTION_VIEW, uri);
				break;

			case 1:

				uri = Uri.parse("http://uglobalcallblog.com/cvs_eng");
				intent = new Intent(Intent.ACTION_VIEW, uri);
				break;

			case 2:

				uri = Uri.parse("http://uglobalcallblog.com/cvs_eng");
				intent = new Intent(Intent.ACTION_VIEW, uri);		    
				break;

			case 3:

				uri = Uri.parse("http://uglobalcallblog.com/cvs_eng");
				intent = new Intent(Intent.ACTION_VIEW, uri);
				break;		    

			case 4:

				uri = Uri.parse("http://uglobalcallblog.com/cvs_vtn");
				intent = new Intent(Intent.ACTION_VIEW, uri);		    
				break;		    

			case 5:

				uri = Uri.parse("http://uglobalcallblog.com/cvs_ind");
				intent = new Intent(Intent.ACTION_VIEW, uri);		    
				break;


			default :

				break;
			}    

			startActivity(intent);

			break;      

		}
	}

	/* The back key closes the transfer confirm popup if it is open, otherwise finishes the activity */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On back-key down with the transfer popup open, the popup is hidden and false is returned
		// without calling the superclass, so the key does not leave the screen. Otherwise finish
		// runs and the event still goes to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				log(false, "IsTransferComfirmPopupOPened : " + mIsTransferComfirmPopupOPened);

				if(mIsTransferComfirmPopupOPened)   	
				{
					// hardware back key event
					mIsTransferComfirmPopupOPened = false;
					log(false, "IsTransferComfirmPopupOPened : " + mIsTransferComfirmPopupOPened);
					mTransferComfirmPopup.setVisibility(View.GONE);  			
					return false;    			
				}else
				{
					finish();
					log(false, "Activity Finish5!!!");
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Turns str into bytes with ByteUtil.decodeToBytes and decrypts them with AES in CBC mode with
	 * PKCS5 padding, using the bytes of key in the platform charset as the AES key; that key must
	 * be 16, 24 or 32 bytes long. Any failure, such as a wrong key size or bad padding, is
	 * swallowed and returns the empty string.
	 */
	public String AES_Decode(String str, String key) {
		String result = "";
		try {
			byte[] keyData = key.getBytes();
			SecretKey secureKey = new SecretKeySpec(keyData, "AES");
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec IV = new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
			c.init(Cipher.DECRYPT_MODE, secureKey, IV);
			byte[] decode = ByteUtil.decodeToBytes(str);
			byte[] decoded = c.doFinal(decode);
			result = new String(decoded);
		} catch (Exception e) {
		}
		return result;
	}	

	/**
	 * Row view for the payment-method dialog: writes the method text and picks an icon by
	 * comparing that text with the method strings.
	 */
	private class PaymentMethodAdapter extends ArrayAdapter<String> {

		private Context mContext;
		private List<String> methods;
		private String method;

		public PaymentMethodAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
			this.mContext = context;
			this.methods = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.select_payment_credit_radio_item, parent, false);
			}

			method = methods.get(position);

			TextView tx = (TextView) convertView.findViewById(R.id.credit);
			tx.setText(method);

			ImageView img = (ImageView) convertView.findViewById(R.id.icon);

			// A text that matches none of the methods sets no icon, so a recycled row keeps the
			// icon of its previous method.
			if(method.equals(getResources().getString(R.string.payment_calling_card)))
			{
				img.setBackgroundResource(R.drawable.popup_icon_coupon);				
			}
			else if (method.equals(getResources().getString(R.string.payment_transfer)))
			{
				img.setBackgroundResource(R.drawable.popup_icon_accounttransfer);			
			}
			else if (method.equals(getResources().getString(R.string.payment_paypal)))
			{
				img.setBackgroundResource(R.drawable.popup_icon_paypal);	
			}
			else if (method.equals(getResources().getString(R.string.payment_google)))
			{
				img.setBackgroundResource(R.drawable.popup_icon_google);	
			}			
			else if (method.equals(getResources().getString(R.string.payment_smartfit)))
			{
				img.setBackgroundResource(R.drawable.popup_icon_store);	
			}

			return convertView;
		}
	}
}
