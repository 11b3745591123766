package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.billing.util.IabResult;
import com.priralio.GCAClient.billing.util.Purchase;
import com.priralio.GCAClient.billing.util.IabHelper;
import com.priralio.GCAClient.billing.util.PurchaseInventory;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import java.util.ArrayList;

public class GBClientMoreRechargeActivity extends Activity implements View.OnClickListener {
    private ArrayList<String> mNames = new ArrayList<String>();
    /**
     * This index selects the same entry in both mNames and mProductListDataList, so the two lists
     * must stay in the same order.
     */
    private int mCreditIndex = 0;
    private String mSelectPayment = "";
    private String mUserId = "";
    private String m_creditVal = "";
    /**
     * This is the credit held before the recharge. It is subtracted from the server's new credit
     * to get the amount shown, and compared with it to detect a change.
     */
    private float mCreditVal = 0;
    private boolean mEnabledRecharge = true;
    private String mRechargeLimist = "";
    /**
     * Counts consecutive failed server recharges of one receipt. It is reset to 0 on success and
     * reaches 2 at most before the activity ends.
     */
    public int mRechargeFailCount = 0;
    final int USER_ID_INDEX = 0;
    final int USER_PASSWORD_INDEX = 1;
    final int CREDIT_INDEX = 2;
    final int BONUS_POINT_INDEX = 3;

    /**
     * These are message codes for mHandler's switch. They must stay distinct, because a duplicate
     * case label would not compile. 4100 and 9000 sit outside the 4000 to 4020 run.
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

    private Context mContext;

    Dialog mProgressDialog;
    Dialog mBankListProgressDialog;
    Dialog mTransInfoProgressDialog;

    private LinearLayout mTaiwanSmartpitArea;
    private RelativeLayout mTransferComfirmPopup;

    private boolean isForeground = false;
    /**
     * Holds the message code of the last alert that could not be shown because the activity was in
     * the background, and 0 when there is none.
     */
    private int mMissedDialog = 0;


    IabHelper mHelper;
    private boolean mPurchaseResponseStatus = false;
    private boolean mPurchaseStateChange = false;
    private String mSignedData = "";
    private String mSignature = "";
    private String m_SignedData = "";
    private String m_Signature = "";
    private String mLoginID = "";
    private String mLoginPW = "";
    private byte[] mProvisionPW = null;
    private long mClickTime = 0;

    ArrayList<ProductListData> mProductListDataList = new ArrayList<ProductListData>();
    ArrayList<TrensferProductListDataList> mTrensferProductListDataList = new ArrayList<TrensferProductListDataList>();


    /**
     * This is the central UI dispatcher. 4000, 4002, 4011 and 4013 start requests, 4019 and 4020
     * start requests behind a progress dialog, and the rest show the result of a request. Every
     * alert is built here so that it is created on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Dialog alert;
            AlertDialog.Builder ab = null;
            switch (msg.what) {
                case COUPON_RECHARGE:
                    requestCouponRecharge();
                    break;
                case WEB_RECHARGE:
                    requestLoginKey();
                    break;
                case RECHARGE_LIMIT_CHECK:
                    requestCheckLimit();
                    break;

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
                    // A dialog is shown only while the activity is in the foreground. Otherwise
                    // its message code is kept in mMissedDialog, and 0 means nothing is pending.
                    // Only the latest missed code is kept.
                    if (isForeground) {
                        alert.show();
                        mMissedDialog = 0;
                    } else {
                        mMissedDialog = COUPON_RECHARGE_FAIL_CODE1;
                    }
                    break;

                case GOOGLE_PAYMENT:
                    startGooglePayment();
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
                case SERVER_TIME_OUT_MESSAGE:
                    // A timeout can end the main, bank list or transfer info request, so all three
                    // progress dialogs are closed here.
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

                // A web payment notice closes the activity without setting a result.
                case WEB_RECHARGE_NOTI:
                    finish();
                    log(false, "Activity Finish3!!!");

                    break;
                case LIMIT_EXCEEDED:
                    ab = new AlertDialog.Builder(GBClientMoreRechargeActivity.this);
                    ab.setTitle(R.string.setting_notify);
                    ab.setIcon(R.drawable.ic_dialog_menu_generic);
                    // mRechargeLimist comes from the last limit check and fills the placeholder in
                    // the limit message.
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
                case SECOND_RECHARGE_FAIL:
                    // This runs after rechargeHandler has already cleared mSignedData/mSignature,
                    // so only the m_ copies still hold the receipt. Keys are built as
                    // "RechageInfo" + user id + user suffix + field, which keeps one saved receipt
                    // per user. A newer failure for the same user overwrites the older one.
                    // mCreditIndex must still point at the product that was bought.
                    SettingUtil.savePreference(mContext, "RechageInfo" + mUserId + SettingUtil.getUserSuffix(mContext) + "receipt_data", m_SignedData);
                    SettingUtil.savePreference(mContext, "RechageInfo" + mUserId + SettingUtil.getUserSuffix(mContext) + "receipt_encode_data", m_Signature);

                    SettingUtil.savePreference(mContext, "RechageInfo" + mUserId + SettingUtil.getUserSuffix(mContext) + "product_id", mProductListDataList.get(mCreditIndex).code);
                    SettingUtil.savePreference(mContext, "RechageInfo" + mUserId + SettingUtil.getUserSuffix(mContext) + "credit", m_creditVal);
                    SettingUtil.savePreference(mContext, "RechageInfo" + mUserId + SettingUtil.getUserSuffix(mContext) + "amount", mProductListDataList.get(mCreditIndex).payment);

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
                                    // Closing the dialog leads to CHARGE_FAIL_RELOGIN, so this
                                    // path always ends with result 1 and the activity finishing.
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
                case CHARGE_FAIL_RELOGIN:
                    // Result code 1 tells the calling activity that the charge failed twice and
                    // the user should log in again.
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

                case ACCONTREQESUT:
                    // mProgressDialog is used here without a null check, so it must already exist
                    // before this message is sent.
                    mProgressDialog.show();
                    requestAccountTransfer();
                    break;
                case GET_BANK_LIST:
                    // mBankListProgressDialog is likewise assumed to be created before
                    // GET_BANK_LIST is sent.
                    mBankListProgressDialog.show();
                    requestBankList();
                    break;
                case WEB_TAIWAN_RECHARGE_NOTI:
                    loadUserCreditInfo();
                    break;
            }
        }
    };


    private LinearLayout mCouponNumberArea;
    private LinearLayout mCouponEmailArea;
    private LinearLayout mCouponPaymentArea2;
    private TextView mCallTxt;
    private TextView mEamilTxt;
    private TextView mAgentDescription;
    private TextView mBuyCuponTxt;

    private String mcallnum = "";
    private String memail = "";
    private String mBarcodeNum = "";
    private String mBarcodeMgrNum = "";
    private TextView mSmartpit_text;
    private TextView mSmartpit_number;
    private TextView mSmartpit_mg_text;
    private ImageView mSmartpit_image;
    private ImageView mSmartpit_mg_image;

    /**
     * Handles the coupon recharge result. CODE must be present. On failure, DETAIL_CODE "1" to "4"
     * select an alert. Any other value only closes the progress dialog.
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
            if (code.equals("success")) {

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // A missing AGENTYN leaves the stored agent flag as it was. Any value other than
                // "Y" clears it.
                if (agentYn != null) {
                    if (agentYn.equals("Y")) {
                        SettingUtil.setAgentYn(mContext, true);
                    } else {
                        SettingUtil.setAgentYn(mContext, false);
                    }
                }

                ContentValues values = new ContentValues();
                values.put("credit", credit);
                values.put("bonus_point", point);
                values.put("agent_code", agentcode);
                mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values, "user_id = ?", new String[]{mUserId});

                Intent intent = new Intent(GBClientMoreRechargeActivity.this, GBClientMoreRechargeCompleteActivity.class);
                // The amount shown on the completion screen is the server's new credit minus the
                // credit held before recharging. For example, "1500" against a previous 1000.0
                // gives 500.0. CREDIT must parse as a float.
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
     * The server's DETAIL_CODE is decoded with provision key "2". The result is stored in
     * SettingUtil.Key and passed to IabHelper as its key, so billing setup can start only after
     * this request succeeds. On failure only the progress dialog is closed.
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
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {

                            log(true, "Setup finished.");

                            // A failed setup is only logged. No alert is shown, and no inventory
                            // query or purchase follows.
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
     * A successful product list opens the credit selection dialog. Any other answer, including a
     * missing CODE, shows the network timeout alert.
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
     * Handles the server's answer to a Google Play receipt. The order matters: the live receipt
     * fields and purchase flags are cleared first. A retry therefore has to use the
     * m_SignedData/m_Signature copies, which are not touched here. The failure count is bumped
     * next, and only then are its values tested. CODE must be present, because equals is called on
     * it.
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

            mSignedData = "";
            mSignature = "";

            mPurchaseResponseStatus = false;
            mPurchaseStateChange = false;
            if (code.equals("failure")) {
                mRechargeFailCount++;
            }
            log(false, "RechargeFailCount : " + mRechargeFailCount);
            // The second consecutive failure hands over to SECOND_RECHARGE_FAIL, which saves the
            // receipt and ends the activity. A third or later failure reaches neither this branch
            // nor the retry below.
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
                intent.putExtra("payment", (Float.parseFloat(credit) - mCreditVal));
                startActivity(intent);
                GBClientMoreRechargeActivity.this.finish();
                log(false, "Activity Finish7!!!");

            } else if (mRechargeFailCount == 1) {
                if (code.equals("failure")) {
                    log(false, "RechargeFailCount : " + mRechargeFailCount);
                    log(true, "recharge Fail :" + detail_code);
                    Toast.makeText(GBClientMoreRechargeActivity.this, R.string.recharge_1st_fail_toast, Toast.LENGTH_LONG).show();
                    requestRecharge(m_SignedData, m_Signature);
                }
            }
        }
    };

    /**
     * The purchase is consumed only when its SKU equals the product currently selected by
     * mCreditIndex. Any other SKU stays owned and is picked up by the next inventory query.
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
     * Consumption happens before the server is told about the purchase. After this point the item
     * no longer appears as owned in Play, so the receipt kept in the fields is what the recharge,
     * its retry and the saved preferences depend on.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            log(true, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // Only a successful consumption sends the receipt to the server. A failed one is
            // logged and leaves the item owned in Play.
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
     * Any product from mProductListDataList that Play still reports as owned is consumed first.
     * Each consumption goes on to a server recharge through mConsumeFinishedListener. A new
     * purchase is launched only when none of the listed products is owned, so a pending purchase
     * is credited before the user can buy again.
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

                    try {
                        // The request code given here must match the one passed to
                        // handleActivityResult, both here and in any onActivityResult forwarding.
                        // mCreditIndex must be a valid index into mProductListDataList.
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

                // Only a PayPal selection sets a charge channel. Every other payment method sends
                // an empty one.
                String paychannel = "";
                if (mSelectPayment.equals(getResources().getString(R.string.payment_paypal))) {
                    paychannel = "c_paypal";
                }

                // The amount is the selected mNames label with commas removed, parsed and
                // truncated to int. For example, "1,000.50" becomes 1000. mCreditIndex must be
                // valid for mNames.
                int amount_int = (int) Float.parseFloat(mNames.get(mCreditIndex).toString().replaceAll(",", ""));
                String langcode = "";
                // Only language indexes 0 to 5 have a code. Any other index sends an empty lang
                // parameter.
                switch (SettingUtil.getLanguageIndex(mContext)) {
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
                intent.putExtra("param", "lgnKey=" + lgnkey + "&method=app_login&charge=" + paychannel + "&lang=" + langcode + "&LGD_AMOUNT=" + amount_int);
                intent.putExtra("userid", mUserId);
                intent.putExtra("credit", mCreditVal);
                // Whether the Taiwan smartpit area is visible decides both the IsTaiwanPayment
                // flag and which request code the result comes back with.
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
                // The local user row is updated and the activity closed only when the server's
                // credit differs from the credit held before. An unchanged balance leaves the
                // screen open with nothing updated.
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
     * The result code does not change what follows. Both the payment method dialog and the credit
     * dialog are built on success and on failure.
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
     * The transfer confirmation popup is hidden whatever the result. Only success finishes the
     * activity. A failure shows the network alert and keeps the screen open.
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
     * Rows for an empty phone number or email are hidden. When both are empty, or the request
     * fails, the whole coupon purchase section is hidden. mcallnum and memail start as "" so that
     * equals can be called before they are set.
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
     * Any answer other than success disables recharging. The LIMIT value is stored in both cases,
     * because the LIMIT_EXCEEDED alert shows it.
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
     * The bank list result is only logged here. Closing the progress dialog is the only visible
     * effect.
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
     * msg.obj must be a Bitmap. A null obj leaves the image and both text views as they were. The
     * text is read from mBarcodeNum when the message is handled, not when the image was made.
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
     * Same as barcodeHandler, for the management-number barcode, with its text taken from
     * mBarcodeMgrNum.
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
}
