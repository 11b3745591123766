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

/**
 * Implements View.OnClickListener, so the activity itself can be passed to setOnClickListener; one
 * onClick method then serves every view that registers it.
 */
public class GBClientMoreRechargeActivity extends Activity implements View.OnClickListener {
    private static final String TAG = GBClientMoreRechargeActivity.class.getSimpleName();
    private static final byte FLAG_FINISH = 1;
    private static final byte FLAG_COMPLETE = 1;
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
    /**
     * Package-private, unlike the other codes, so other classes in this package can read it.
     */
    static final int RC_REQUEST = 17982;
    private static final int START_WEB_RECHARGE_ACTIVITY = 3012;
    private static final int START_WEB_TAIWAN_RECHARGE = 3013;
    /**
     * Field initializers run in textual order before any constructor body. This reference is
     * therefore already set when the constructor starts.
     */
    private AppActivityManager mActivityManager = AppActivityManager.getInstance();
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

    private ArrayList<String> mNames = new ArrayList<String>();
    private ArrayList<String> mCredits = new ArrayList<String>();
    private ArrayList<String> mPayments = new ArrayList<String>();

    /**
     * These strings start empty rather than null, so they can be compared or concatenated before
     * anything assigns them.
     */
    private String mTransferYn = "";
    private String mTrensferCode = "";
    private String mSender = "";
    private ArrayList<String> mbanks = new ArrayList<String>();
    private ArrayList<String> mpopupbanks = new ArrayList<String>();
    private ArrayList<String> mTransferValue = new ArrayList<String>();
    private ArrayList<String> mTrensFerNames = new ArrayList<String>();
    private ArrayList<String> mTrensFerCredits = new ArrayList<String>();
    private ArrayList<String> mTrensFerPayments = new ArrayList<String>();
    private ArrayList<String> mBankItems = new ArrayList<String>();
    private ArrayList<String> mPopupBankItems = new ArrayList<String>();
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
    private String mSelectBank = "";
    private String mTransferAmount = "";

    AlertDialog mPaymentMethodDialog;
    AlertDialog mCreditDialog;
    AlertDialog mTrensferBankSelectDialog;
    AlertDialog mTrensferPopupBankSelectDialog;
    AlertDialog mTrensferCreditDialog;
    Dialog mBankListProgressDialog;
    Dialog mProgressDialog;
    Dialog mTransInfoProgressDialog;
    IabHelper mHelper;
    private CountryDataManager mCountryMgr;

    ArrayList<ProductListData> mProductListDataList;
    ArrayList<TrensferProductListDataList> mTrensferProductListDataList;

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

    private String mAccountNum = "";
    private String mAccountHold = "";
    private String mSenderName = "";
    private String mdpstName = "";
    private String mdpstBank = "";
    private String mholdBank = "";
    private String mAgentCode = "";
    private String mdpstSeq = "";
    private String mCouponCode = "";
    private String mcallnum = "";
    private String memail = "";
    private String mcountryCode = "";
    private String mAccountId = "";

    private String mBarcodeNum = "";

    private String mBarcodeMgrNum = "";

    private TextView mLinkCouponRetailerTextView;
    private TextView mMoreCouponInfo;

    private boolean mIsTaiwanPayment = false;

    private boolean mIsBankInputETOpened;
    private boolean mIsTransferComfirmPopupOPened;

    private boolean mIsKor;

    private int mCreditIndex = 0;
    private String mSelectPayment = "";
    private String mSelectCredit = "";
    private String mUserId = "";
    private String mUserPassword = "";
    private String m_creditVal = "";
    /**
     * Float values start at 0.0F. Float arithmetic on them can lose precision, for example 0.1F +
     * 0.2F is not exactly 0.3F.
     */
    private float mCreditVal = 0.0F;
    private float mBonusPointVal = 0.0F;
    private float mPaymentVal = 0.0F;
    private boolean mEnabledRecharge = true;
    private String mRechargeLimist = "";
    /**
     * Public and mutable, so code outside this class can change the count.
     */
    public int mRechargeFailCount = 0;
    private boolean IsSecondFail = false;

    /**
     * The order of the names is part of the array's meaning. Any code that reads a result by
     * position depends on it, so reordering shifts every position.
     */
    final String[] infoProjection = {"user_id", "user_password", "credit", "bonus_point"};
    /**
     * Blank finals with no initializer. Each constructor must assign them exactly once.
     */
    final int USER_ID_INDEX;
    final int USER_PASSWORD_INDEX;
    final int CREDIT_INDEX;
    final int BONUS_POINT_INDEX;

    /**
     * Blank finals: Java requires each of these, and each final Handler below, to be assigned
     * exactly once before construction finishes. Every constructor must set them all, and none can
     * be reassigned afterwards.
     */
    private final int COUPON_RECHARGE;
    private final int COUPON_RECHARGE_FAIL_CODE1;
    private final int GOOGLE_PAYMENT;
    private final int GOOGLE_PAYMENT_FAIL_CODE1;
    private final int GOOGLE_PAYMENT_FAIL_CODE2;
    private final int GOOGLE_PAYMENT_FAIL_CODE3;
    private final int GOOGLE_PAYMENT_FAIL_CODE4;
    private final int GOOGLE_PAYMENT_FAIL_CODE5;
    private final int SERVER_TIME_OUT_MESSAGE;
    private final int COUPON_RECHARGE_FAIL_CODE2;
    private final int COUPON_RECHARGE_FAIL_CODE3;
    private final int WEB_RECHARGE;
    private final int WEB_RECHARGE_NOTI;
    private final int WEB_TAIWAN_RECHARGE_NOTI;
    private final int RECHARGE_LIMIT_CHECK;
    private final int LIMIT_EXCEEDED;
    private final int SECOND_RECHARGE_FAIL;
    private final int LOGIN_PROCESS;
    private final int CHARGE_FAIL_RELOGIN;
    private final int TRANSFER_ERROR;
    private final int ACCONTREQESUT;
    private final int GET_BANK_LIST;
    private final int COUPON_RECHARGE_FAIL_CODE4;

    private boolean isForeground;
    private int mMissedDialog;
    private boolean mPurchaseResponseStatus;
    private boolean mPurchaseStateChange;
    private String mSignedData;
    private String mSignature;
    private String m_SignedData;
    private String m_Signature;
    private String mLoginID;
    private String mLoginPW;
    private byte[] mProvisionPW;
    private long mClickTime;

    /**
     * Not final, unlike the handlers below, so it can be replaced after construction.
     */
    private Handler mHandler;
    private final Handler handler;
    private final Handler publicKeyHandler;
    private final Handler productListHandler;
    private final Handler rechargeHandler;
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    private final Handler requestLoginKeyHandler;
    private final Handler sendHandler;
    private final Handler Transferhandler;
    private final Handler AccountTransferhandler;
    private final Handler CouponInfohandler;
    private final Handler checkLimit_handler;
    private final Handler GetBankhandler;
    private final Handler barcodeHandler;
    private final Handler barcode_mg_Handler;

    /**
     * A non-static inner class. Each instance keeps a reference to the enclosing activity for as
     * long as the instance is held, for example in mTrensferProductListDataList.
     */
    private class TrensferProductListDataList {
        String credit;
        String amount;

        public TrensferProductListDataList(String credit, String amount) {
            this.credit = credit;
            this.amount = amount;
        }
    }
    /**
     * A non-static inner class. Each instance held in mProductListDataList keeps the enclosing
     * activity reachable.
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
}
