package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.priralio.GCAClient.R;

/**
 * 설정화면 - MORE - 충전 화면
 */
public class GBClientMoreRechargeActivity extends Activity implements View.OnClickListener {
    private Context mContext;

    private ImageView mBackBtn;
    private ImageView mCallBtn;
    private ImageView mEmailBtn;
    private ImageView mBonusPointBtn;

    private TextView mBuyCuponTxt;
    private TextView mAccountNumText;
    private TextView mCallTxt;
    private TextView mEamilTxt;

    private TextView mRechargeCouponTxt;

    private TextView mCreditPreviewValTxt;
    private TextView mCreditValTxt,mBonusPointValTxt;
    private TextView mRechargeHelpBtn;
    private TextView mNonPaymentTxt;
    private TextView mIntCreditcardTxt;
    private RelativeLayout mTansferRequestBtn;
    private TextView mTransferCreditValue;
    private TextView mTransferBankText;
    private RelativeLayout mSendBtnArea;
    private RelativeLayout mNextBtnArea;
    private RelativeLayout mTransferComfirmPopup;
    private EditText mTransferConfirmPopSenderNameET;

    private LinearLayout mSenderInfoArea;
    private LinearLayout mCouponEmailArea;
    private LinearLayout mCouponPaymentArea;
    private LinearLayout mCouponPaymentArea2;
    private LinearLayout mCouponNumArea;
    private LinearLayout mCouponNumberArea;
    private LinearLayout mGooglePaymentArea;
    private LinearLayout mTransferArea;
    private LinearLayout mPayMentInfoArea;
    private LinearLayout mTaiwanSmartpitArea;
    private LinearLayout mTransferList;

    private String memail = "";
    private String mAccountId = "";
    private String mSelectPayment = "";
    private String mUserId = "";

    private TextView mMoreCouponInfo;
    private Button mCreditBtn;
    private Button mPaymentMethodBtn;
    private Button mNextBtn;
    private Button mSetBtn;
    private EditText mCouponNum1;
    private EditText mCouponNum2;
    private EditText mCouponNum3;
    private TextView mAgentDescription;
    private TextView mLinkCouponRetailerTextView;
    private LinearLayout mSmartpit_barcode;
    private ImageView mSmartpit_image;
    private ImageView mSmartpit_mg_image;
    private TextView mSmartpit_text;
    private TextView mSmartpit_number;
    private TextView mSmartpit_mg_text;

    private ImageView mBarcode_cvs_image;
    private TextView mBarcode_cvs_text;

    Dialog mProgressDialog;
    Dialog mBankListProgressDialog;
    Dialog mTransInfoProgressDialog;


    /**
     * 화면 구성 요소 초기화
     */
    private void initViews() {

        Intent i = getIntent();
        mBuyCuponTxt = (TextView)findViewById(R.id.buy_coupon);
        mRechargeCouponTxt = (TextView)findViewById(R.id.recharge_coupon_txt);

        // 타이틀 바 배경 적용
        LinearLayout titleLayout = (LinearLayout)findViewById(R.id.title_bar);
        // Only the X tile mode is set, so the title bar image repeats across the width and uses
        // the default tile mode vertically.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        bd.setTileModeX(Shader.TileMode.REPEAT);
        titleLayout.setBackgroundDrawable(bd);

        //Bank transfer 입금 정보
        mAccountNumText = (TextView)findViewById(R.id.transer_acount_number_value);
        mTransferBankText = (TextView)findViewById(R.id.transfer_bank_value);

        //Taiwan Smartpit
        mTaiwanSmartpitArea = (LinearLayout)findViewById(R.id.taiwan_smartpit_area);
        LayoutInflater Li_TaiwanSmartPit = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_* attributes on the inflated layout's root are ignored, and
        // addView gives it default parameters.
        View  TaiwanSmartpit_area = Li_TaiwanSmartPit.inflate(R.layout.taiwan_smartpit_area_layout, null);
        mTaiwanSmartpitArea.addView(TaiwanSmartpit_area);
        // The Smartpit area is built now but stays hidden until something makes it visible.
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


        // The three progress dialogs are set up the same way: a bare wheel that cannot be
        // cancelled with Back and that ignores the search key. Each one stays up until code
        // dismisses it.
        mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mProgressDialog.setCancelable( false );

        // 검색 키 입력 무시
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consuming the first search key press keeps the system search from opening over
                // the wheel. Returning false passes every other key on.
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
        // The text is set with its HTML markup applied, but the view starts hidden.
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
        // The watcher reads mTansferRequestBtn when the text changes, not now, so the button must
        // be looked up (line 256) before any code puts text into this field.
        mTransferConfirmPopSenderNameET.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable arg0) {
                // The request button is enabled only while the sender name has at least one
                // character; a name of only spaces still counts.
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
        // The request button starts disabled to match the empty sender name, and the watcher above
        // keeps it in step after that.
        mTansferRequestBtn.setEnabled(false);

        mTransferComfirmPopup = (RelativeLayout)findViewById(R.id.transfer_confirm_popup);

        mNextBtn = (Button)findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);

        // getStringExtra returns null when the extra is missing, so mAccountId can be null here
        // rather than the "" it starts with.
        if (i != null) {
            mAccountId = i.getStringExtra("account_id");
        }

        mCallBtn = (ImageView)findViewById(R.id.call_btn);
        mCallBtn.setOnClickListener(this);

        mEmailBtn = (ImageView)findViewById(R.id.email_btn);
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

        // The wheel is shown before the product list request, so it covers the screen while that
        // request is pending.
        mProgressDialog.show();

        /* 상품정보 리스트 획득*/
        requestProductList();


        //충전 버튼 설정. 초기 상태는 disable.
        mSetBtn = (Button)findViewById(R.id.set_btn);
        mSetBtn.setOnClickListener(this);
        // The charge button starts disabled. In the code shown, only the coupon watchers enable
        // it, and only for calling card payment.
        mSetBtn.setEnabled(false);

        mCouponNum1 = (EditText)findViewById(R.id.coupon_num_1);

        // This watcher also uses mCouponNum2 and mCouponNum3, which are looked up further down.
        // Setting text on mCouponNum1 before line 355 would reach null fields.
        TextWatcher EditTextWatcher1 = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // The coupon rules apply only when the selected payment equals the calling card
                // string. For any other payment, typing here leaves mSetBtn and focus unchanged.
                if(mSelectPayment.equals(getResources().getString(R.string.payment_calling_card))){
                    if(mCouponNum1.getText().length() == 4){
                        mCouponNum2.requestFocus();
                    }

                    // A complete coupon number is 4 + 3 + 4 digits, e.g. "1234", "567", "8901".
                    // The same check is repeated in all three watchers, so the lengths must be
                    // changed together.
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

        // This is the same view as mMoreCouponInfo (both use R.id.more_info), so both fields point
        // to one TextView.
        mLinkCouponRetailerTextView = (TextView)findViewById(R.id.more_info);
        mLinkCouponRetailerTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                // Language 0 opens the Korean page; every other value opens the English page.
                if(SettingUtil.getCurrentLanguage(mContext) == 0) {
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

        // The Smartpit barcode section and its barcodes are produced only when the starting intent
        // carries Smartpit_Recharge_Start set to true. The default is false.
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
     * Opens a mail app addressed to memail. The body is filled with the user id and the phone
     * number; the subject is empty.
     */
    private void sendCouponEmail(Context context)
    {
        String msg = getResources().getString(R.string.recharge_coupon_email_body, mUserId, SettingUtil.getPhoneNumber(mContext));
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { memail });
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the given context is not an
        // Activity.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The message/rfc822 type limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");

        context.startActivity(emailIntent);
    }
}
