/*
 * Shows transfer details passed in as intent extras and sends them to the server in one of two
 * POST requests. onCreate reads the extras, fills the views and starts a worker thread that loads
 * the bank list. When that list arrives, GetBankhandler builds the bank selection dialog. The set
 * button sends a type 1 request built from the extras; when it is answered, the screen closes. The
 * transfer button opens an in-screen popup, but only when the TransferYn extra is "Y", and the
 * popup's own button sends a type 2 request with the chosen bank and sender name. Each request
 * runs on its own thread and reports back through a Handler created on the main thread, and every
 * exception a worker catches is routed to mHandler's network error dialog.
 */
package com.priralio.GCAClient.setting;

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

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.service.LogHelper;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientTransferCompleteActivity extends Activity implements View.OnClickListener{
	/**
	 * Tag passed to LogHelper by the static log helper below.
	 */
	private final static String TAG = GBClientMoreRechargeCompleteActivity.class.getSimpleName();
	/**
	 * Message codes understood by mHandler; each is sent as an empty message, so only msg.what
	 * carries meaning.
	 */
	private final int SERVER_TIME_OUT_MESSAGE = 1000;
	private final int TRANSFER_ERROR = 1001;
	private final int ACCOUNTTRANSFER = 1002;
	private final int ACCONTREQESUT = 1003;
	private AppActivityManager mActivityManager = AppActivityManager.getInstance();

	private TextView mSelectCreditTxt;
	private TextView mPaymentValueTxt;
	private TextView mBankTxt;
	private TextView mSenderTxt;
	private TextView mAccountNumTxt;
	private TextView mBankNameTxt;
	
	private TextView mHowPaymentTxt;
	
	private EditText mTransferConfirmPopSenderNameET;
	
	private Button mTransferRequsetbtn; // 가상계좌 입금 요청
	private Button mConfirmPopupTransferReqeustbtn;
	private Button mTransferPopBankBtn;
	
	private Button mSetBtn;
	private Button mSetbtn;
	private ImageView mBackBtn;
	private EditText mBankInputET;
	
	private Context mContext;
	private Dialog mProgressDialog = null;
	
	private RelativeLayout mTransferRequestPopup;
	/**
	 * Tracks whether the in-screen transfer popup is visible. onClick sets it and dispatchKeyEvent
	 * clears it, so back closes the popup before it closes the screen.
	 */
	private boolean mIsTransferComfirmPopupOPened = false;
	
	private AlertDialog mCreditDialog;
	/**
	 * Stays null until the bank list answer arrives, which is why onClick checks it before showing
	 * the dialog.
	 */
	AlertDialog mTrensferPopupBankSelectDialog;
	
	/**
	 * Created on the main thread, so every case runs there even when a worker thread sends the
	 * message; that is what makes the dialogs and view changes below legal.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Any exception in any worker thread, and an answer other than 200, ends up
			// here. The dialog cannot be cancelled, so the only way out is OK, which finishes the
			// activity.
			case SERVER_TIME_OUT_MESSAGE: {
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// A screen already closed, for example by back while the bank list is requested,
				// has no window left to show the dialog in.
				if (isFinishing()) {
					break;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(GBClientTransferCompleteActivity.this);
				builder.setTitle(R.string.launcher_network_error);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.login_server_no_response_summary);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				builder.show();
				break;
			}
			// 요청 오류
			case TRANSFER_ERROR: { 
				// Sent only from onClick when the TransferYn extra is not "Y".
				AlertDialog.Builder builder = new AlertDialog.Builder(GBClientTransferCompleteActivity.this);
				builder.setTitle(R.string.setting_notify);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.recharge_transfer_error);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the dialog closes here; unlike the network error case, the screen
						// stays open.
						dialog.dismiss();
					}
				});
				builder.show();
				break;
			}
			// Posting through the queue starts the network thread after the click handler has
			// returned, with the progress dialog already shown.
			case ACCOUNTTRANSFER: // 요청
				requestAccountTransfer(); // 입금 요청
				break;
			// Sent by the popup's request button; no progress dialog is shown for this request.
			case ACCONTREQESUT:
				requestConfirmTransfer();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Filled by parseBankList on the bank list worker thread, one entry per bankName element,
	 * before GetBankhandler reads it on the main thread.
	 */
	private ArrayList<String> mBankItems = new ArrayList<String>();
	/**
	 * Copy of mBankItems plus one trailing self-input entry. It is rebuilt on each
	 * showBankSelectDialog call and indexed by mCreditIndex.
	 */
	private ArrayList<String> mbanks = new ArrayList<String>();
	private String mSelectCredit = "";
	private String mSelectBank = "";
	private String mTransferAmount = ""; // 변환 금액
	private String mAccountNum = "";
	private String mSenderName = "";
	private String mAccountHold = "";
	private String mAccountHoldBank = "";
	private String mUserId = "";
	private String mTransferYn = "";
	private String mAgentCode = "";
	private String mdpstSeq = "";
	private String mdpstName = "";
	private String mdpstBank = "";
	private int mCreditIndex = 0;
	/**
	 * Column order here fixes USER_ID_INDEX and CREDIT_INDEX below; only the user id column is
	 * read.
	 */
	final  String[] infoProjection = {
			"user_id", 
			"credit" };
	
	final int USER_ID_INDEX = 0;
	final int CREDIT_INDEX = 1;
	
	/**
	 * Renders each string of the list in the select_credit_radio_item layout. A recycled
	 * convertView is reused and only its credit TextView is rewritten. The credit field is
	 * overwritten on every getView call, so it holds nothing beyond the last row drawn.
	 */
	private class CreditAdapter extends ArrayAdapter<String> {
		private List<String> credits;
		private String credit;
		private Context mContext;

		public CreditAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			
			mContext = context;
			credits = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.select_credit_radio_item, parent, false);
			}

			credit = credits.get(position);
			TextView creditText = (TextView) v.findViewById(R.id.credit);
			creditText.setText(credit);
			return v;
		}
	}
	
	/**
	 * Holds the code element parsed from a type 1 answer; it is "failure" when none was found or
	 * parsing threw.
	 */
	private class AccountTransferResult {
		String code;

		public AccountTransferResult(String code) {
			this.code = code;
		}
	}
	
	/**
	 * Holds the last code and last bankName parsed. The full list of names goes into mBankItems
	 * instead, so bankname alone is only the final entry.
	 */
	private class BankList {
		String code;
		String bankname;

		public BankList(String code, String bankname) {
			this.code = code;
			this.bankname = bankname;
		}
	}
	
	private class RequestConfirmTransferResult {
		String code;

		public RequestConfirmTransferResult(String code) {
			this.code = code;
		}
	}
	
	private static void log(boolean onlyDebug, String msg) {
		LogHelper.logMessage(onlyDebug, TAG, msg);
	}
	
	/**
	 * Builds, but does not show, the bank dialog from mBankItems. The preselected row is the index
	 * whose name equals the dpstBank extra; with duplicates the last match wins, and -1 leaves
	 * nothing checked. For example, with three banks, rows 0 to 2 are banks and row 3 is the
	 * self-input entry.
	 */
	private void showBankSelectDialog() {
		mbanks.clear();
		int position = -1;
		
		log(false, "TrensferPopUpBankSelectDialog!!!!!");
		
		for (int i = 0; i < mBankItems.size(); i++) {
			mbanks.add(mBankItems.get(i));
			String pickBank = mBankItems.get(i);
			if (mdpstBank.equals(pickBank)) {
				position = i;
			}
		}
		mbanks.add(GBClientTransferCompleteActivity.this.getResources()
				.getString(R.string.recharge_self_input));
		// The adapter gets its own copy, so later clears of mbanks do not change a dialog that was
		// already built.
		List<String> strBanks = new ArrayList<String>(mbanks);
		CreditAdapter bankAdapter = new CreditAdapter(
				GBClientTransferCompleteActivity.this,
				R.layout.select_credit_radio_item, strBanks);
		mTrensferPopupBankSelectDialog = new AlertDialog.Builder(GBClientTransferCompleteActivity.this)
				.setTitle(R.string.recharge_credit)
				.setSingleChoiceItems(bankAdapter, position, 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									final int which) {
								// the last entry lets the user type the bank name
								if (which == mBankItems.size()) {
									mBankInputET
											.setVisibility(View.VISIBLE);
									mBankInputET.requestFocus();
									Handler keyHandler = new Handler();
									// The keyboard request is posted to run 100 ms after focus is
									// requested, not in the same step.
									keyHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											((InputMethodManager) GBClientTransferCompleteActivity.this
													.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
															mBankInputET,
															InputMethodManager.SHOW_IMPLICIT);
										}
									}, 100);

								} else {
									// Choosing a listed bank hides the field but keeps any typed
									// text, and requestConfirmTransfer still prefers non-empty
									// typed text over the button label.
									mBankInputET
											.setVisibility(View.GONE);
								}

								mTransferPopBankBtn
										.setText(mbanks.get(which));

								// Remembers the chosen row so updateBankButtonText reads the same
								// entry from mbanks.
								mCreditIndex = which;
								updateBankButtonText();
								dialog.dismiss();

							}
						}
					).create();
		
		// mbanks always holds at least the self-input entry by this point, so the button always
		// starts out showing the dpstBank extra.
		if(mbanks.size()!=0)
			mTransferPopBankBtn.setText(mdpstBank);
		
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent ke) {
		// Only the key-down half of back is handled here; key-up and every other key go straight
		// to super.
		if (ke.getKeyCode() == KeyEvent.KEYCODE_BACK && ke.getAction() == KeyEvent.ACTION_DOWN) {
			log(false, "IsTransferComfirmPopupOPened : " + mIsTransferComfirmPopupOPened);
			if(mIsTransferComfirmPopupOPened) { // 입금 요청 팝업이 열려 있을 때
				mIsTransferComfirmPopupOPened = false; // 다시 false로 변환
				log(false, "IsTransferComfirmPopupOPened : " + mIsTransferComfirmPopupOPened);
				mTransferRequestPopup.setVisibility(View.GONE);
				// Returning without calling super keeps this back press from reaching the
				// activity, so only the popup closes.
				return false;
			}
			else{
				// Finishing here does not stop the event; it still passes to super below.
				finish();
				log(false, "Activity Finish5!!!");
			}
		}
		return super.dispatchKeyEvent(ke);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		case R.id.transfer_requset_btn:
			// The popup opens only when the TransferYn extra is exactly "Y". The sender field is
			// prefilled from the dpstName extra, and the user can edit it before sending.
			if(mTransferYn.equals("Y")){
				mIsTransferComfirmPopupOPened = true; // 거래 pop-up창이 OPEN!!
				mTransferRequestPopup.setVisibility(View.VISIBLE);
				log(false, "IsTransferComfirmPopupOPened : " + mIsTransferComfirmPopupOPened);
				mTransferConfirmPopSenderNameET.setText(mdpstName);	
			}else{
				mHandler.sendEmptyMessage(TRANSFER_ERROR);
			}
			break;
		case R.id.set_btn:
			// The screen stays open behind the progress dialog until the type 1 request is
			// answered; AccountTransferhandler then closes it.
			mProgressDialog.show();
			mHandler.sendEmptyMessage(ACCOUNTTRANSFER);
			break;
		case R.id.transfer_pop_bank_btn:
			if(mTrensferPopupBankSelectDialog != null){
			mTrensferPopupBankSelectDialog.show();
			}
			break;
			
		case R.id.popup_transfer_reqeust_btn:
			mHandler.sendEmptyMessage(ACCONTREQESUT);
			break;
		}
	}
	
	/**
	 * Sets the bank button from the row picked in the dialog. mCreditIndex must be a valid index
	 * into the current mbanks.
	 */
	private void updateBankButtonText() {
        String bank = mbanks.get(mCreditIndex);
        mTransferPopBankBtn.setText(bank);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before the layout is inflated below.
		SettingUtil.applyLocale(this);
		mContext = getBaseContext();
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_transfer_complete);
		
		// initViews needs the inflated layout, because it looks up views and starts the bank list
		// request that later updates them.
		initViews();
		// Registration lets finishAllActivity in AccountTransferhandler close this screen together
		// with the others; onDestroy removes it again.
		mActivityManager.addActivity(this);
		
	}
	
	private void initViews() {
		Intent intent = getIntent();
		
		// Only the first row of the user info table is read. If SettingUtil holds a user id, it
		// replaces this value just below.
		Cursor cursor = getContentResolver().query(
				GBClientSettingDBProvider.CONTENT_URI_USERINFO,
				infoProjection, null, null, null);
		
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				mUserId = cursor.getString(USER_ID_INDEX);
			}
			cursor.close();
		}
		
		if(SettingUtil.hasUserId(mContext)){
			mUserId = SettingUtil.getUserId(mContext);
			log(false, "UserId : " + mUserId);
		}
		
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		ProgressBar pb = new ProgressBar(this);

		mProgressDialog.addContentView(pb,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
		// The dialog cannot be cancelled. This listener also consumes the first search key press,
		// repeat count 0, and lets all other keys through.
		mProgressDialog.setOnKeyListener(new  DialogInterface.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0 ) {
		            return true;
		        } else {
		            return false;
		        }
		    }
		});

		LinearLayout titleBar = (LinearLayout)findViewById(R.id.title_bar);
		// Both backgrounds repeat their bitmap horizontally across the bar and the main layout.
		Bitmap titleBackground = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable titleBitmap = new BitmapDrawable(titleBackground);
		titleBitmap.setTileModeX(Shader.TileMode.REPEAT);	
		titleBar.setBackgroundDrawable(titleBitmap);

		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);
		Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
		BitmapDrawable bitmap = new  BitmapDrawable(background);
		bitmap.setTileModeX(Shader.TileMode.REPEAT);
		mainLayout.setBackgroundDrawable(bitmap);
		
		
		mTransferRequsetbtn = (Button)findViewById(R.id.transfer_requset_btn);
		mTransferRequsetbtn.setOnClickListener(this);
		mBackBtn = (ImageView)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mSetbtn = (Button)findViewById(R.id.set_btn);
		mSetbtn.setOnClickListener(this);
		mBankInputET = (EditText)findViewById(R.id.bank_select_edittext);
		mTransferRequestPopup = (RelativeLayout)findViewById(R.id.transfer_confirm_popup);
		mConfirmPopupTransferReqeustbtn = (Button)findViewById(R.id.popup_transfer_reqeust_btn);
		mConfirmPopupTransferReqeustbtn.setOnClickListener(this);
		mTransferPopBankBtn = (Button)findViewById(R.id.transfer_pop_bank_btn);
		mTransferPopBankBtn.setOnClickListener(this);
		
		
		// getString returns null for any missing extra, and these fields keep that null rather
		// than their initial empty strings.
		mSelectCredit = intent.getExtras().getString("SelectCredit");
		
		log(false, "Transfer_GetData_SelectCredit : " + mSelectCredit);

		mSelectBank = intent.getExtras().getString("SelectBank");
		log(false, "Transfer_GetData_SelectBank : " + mSelectBank);
		mTransferAmount = intent.getExtras().getString("TransferAmount");
		log(false, "Transfer_GetData_TransferAmount : " + mTransferAmount);
		mAccountNum = intent.getExtras().getString("AccountNum");
		log(false, "Transfer_GetData_AccountNum : " + mAccountNum);
		mSenderName = intent.getExtras().getString("SenderName");
		log(false, "Transfer_GetData_SenderName : " + mSenderName);
		mAccountHold = intent.getExtras().getString("AccountHold");
		log(false, "Transfer_GetData_AccountHold : " + mAccountHold);
		mAccountHoldBank = intent.getExtras().getString("AccountHoldBank");
		log(false, "Transfer_GetData_AccountHoldBank : " + mAccountHoldBank);
		mTransferYn = intent.getExtras().getString("TransferYn");
		
		log(false, "Transfer_GetData_AccountHoldBank : " + mAccountHoldBank);
		mAgentCode = intent.getExtras().getString("AgentCode");
		log(false, "Transfer_GetData_AgentCode : " + mAgentCode);
		mdpstSeq = intent.getExtras().getString("dpstSeq");
		log(false, "Transfer_GetData_dpstSeq : " + mdpstSeq);
		mdpstName = intent.getExtras().getString("dpstName");
		log(false, "Transfer_GetData_dpstName : " + mdpstName);
		mdpstBank = intent.getExtras().getString("dpstBank");
		log(false, "Transfer_GetData_dpstBank : " + mdpstBank);
		
		mSelectCreditTxt=(TextView)findViewById(R.id.select_credit_value);
		mPaymentValueTxt=(TextView)findViewById(R.id.credit_after_value);
		mAccountNumTxt=(TextView)findViewById(R.id.account_num_txt);
		mBankTxt=(TextView)findViewById(R.id.bank_value);
		mSenderTxt=(TextView)findViewById(R.id.sender_value);
		mBankNameTxt=(TextView)findViewById(R.id.bankname_value);
		mTransferConfirmPopSenderNameET = (EditText)findViewById(R.id.et_sender_name);
		
		mTransferPopBankBtn = (Button)findViewById(R.id.transfer_pop_bank_btn);
		mTransferPopBankBtn.setOnClickListener(this);
		
		
		mSelectCreditTxt.setText(mSelectCredit);
		mPaymentValueTxt.setText(mTransferAmount);
		mAccountNumTxt.setText(mAccountNum);
		mSenderTxt.setText(mSenderName);
		// mBankNameTxt shows the SelectBank extra while mBankTxt shows AccountHoldBank.
		mBankNameTxt.setText(mSelectBank);
		mBankTxt.setText(mAccountHoldBank);
		// Started last, after mUserId and all views are set: the worker reads mUserId, and
		// GetBankhandler later writes to mTransferPopBankBtn.
		requestBankList();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mActivityManager.removeActivity(this);
	}
	
	/**
	 * POSTs the user id and phone number to the bank list endpoint on a new thread. A 200 answer
	 * is parsed and its code is posted to GetBankhandler. Any other status posts nothing, so the
	 * bank dialog is never built and the bank button does nothing. Exceptions go to the network
	 * error dialog.
	 */
	private void requestBankList() {

		final String serverUrl = "https://pcms.example/gc/app/GCMBankList.pcms";
		Thread thread = new Thread() {
			public void run() {
				try {
					SettingUtil.installDefaultCertificate(GBClientTransferCompleteActivity.this);
					HttpURLConnection conn = SettingUtil.openConnection(serverUrl);
					// Both timeouts are 15 seconds; the retry connection below does not set them.
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", mUserId);
					log(false, "Server_UserId : " + mUserId);
					params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
					log(false, "Server_ctn : " + SettingUtil.getDecryptedCtnNumber(mContext));
					
					// on an SSL handshake failure, retry once with a new connection
					OutputStream os;
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						SettingUtil.installServerCertificate(GBClientTransferCompleteActivity.this);
						conn = SettingUtil.openConnection(serverUrl);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						os = conn.getOutputStream();
					}

					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					// The form body is written in UTF-8 and the stream is closed before connect
					// and getResponseCode send the request and read the status.
					String parameters = SettingUtil.buildQueryString(params);
					
					writer.write(parameters);
					writer.flush();
					writer.close();
					os.close();

					conn.connect();
					int response = conn.getResponseCode();

					if (response == 200) {
						InputStream is = conn.getInputStream();
						
						BankList result = parseBankList(is);
						
						Message message = GetBankhandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("CODE", result.code);
						message.setData(bundle);
						GetBankhandler.sendMessage(message);
					
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Runs on the main thread after parseBankList has filled mBankItems. The dialog is built
	 * whatever code came back, so a "failure" answer still yields a dialog with only the
	 * self-input entry plus any names parsed.
	 */
	private final Handler GetBankhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 받아서 처리 
			if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			showBankSelectDialog();
			
			if (msg.getData().getString("CODE").equals("success")) {
				
			}
		}
	};

	/**
	 * Walks the XML once. Every bankName element is appended to mBankItems in document order, and
	 * the last code element wins. For example, code "success" followed by bankName A and B gives
	 * mBankItems A, B and a result of ("success", "B"). On a parse error, the result stays
	 * ("failure", "") but names read so far remain in mBankItems.
	 */
	private BankList parseBankList(InputStream response) {

		String code = "failure";
		String bankname = "";
		BankList result = new BankList(code, bankname);

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(response));

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (name != null && name.equals("code")) {
					code = parser.nextText();
					log(true, "bank_bankname :" + bankname);
					
				} else if(name != null && name.equals("bankName")){
					bankname = parser.nextText();
					mBankItems.add(bankname);
					log(true, "bank_bankname :" + bankname);
				}
			}
			result = new BankList(code, bankname);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends the type 1 request built entirely from the intent extras. dpstBank, dpstName and
	 * amount pass through SettingUtil.urlEncode before buildQueryString, while id, agentCode and
	 * credit go in as they are. A 200 answer goes to AccountTransferhandler; any other status or
	 * an exception shows the network error dialog, whose OK closes the screen.
	 */
	private void requestAccountTransfer() { 

		final String serverUrl = "https://pcms.example/gc/app/GCMAccountTransfer.pcms";
		Thread thread = new Thread() {
			public void run() {
				try {
					SettingUtil.installDefaultCertificate(GBClientTransferCompleteActivity.this);
					HttpURLConnection conn = SettingUtil.openConnection(serverUrl);
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", mUserId);
					log(false, "server_UserId :"+mUserId);

					
					params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
					log(false, "server_ctn :"+SettingUtil.getDecryptedCtnNumber(mContext));

					params.put("type","1");
					params.put("agentCode",mAgentCode);
					log(false, "server_AgentCode :"+mAgentCode);

					params.put("dpstBank",SettingUtil.urlEncode(mSelectBank));
					log(false, "server_dpstBank :"+mSelectBank);

					params.put("dpstName", SettingUtil.urlEncode(mSenderName));
					log(false, "server_SenderName :"+mSenderName);

					params.put("credit",mSelectCredit);
					log(false, "server_credit :"+mSelectCredit);

					params.put("amount",SettingUtil.urlEncode(mTransferAmount));
					log(false, "server_Amount :"+mTransferAmount);
					
					
					OutputStream os;
					try {
						// A handshake failure installs the server certificate and retries once on
						// a fresh connection. A second failure falls to the outer catch.
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						SettingUtil.installServerCertificate(GBClientTransferCompleteActivity.this);
						conn = SettingUtil.openConnection(serverUrl);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						os = conn.getOutputStream();
					}

					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					String parameters = SettingUtil.buildQueryString(params);
					
					writer.write(parameters);
					writer.flush();
					writer.close();
					os.close();
					conn.connect();
						int response = conn.getResponseCode();

					if (response == 200) {
						InputStream is = conn.getInputStream();
						AccountTransferResult result = parseAccountTransferResult(is);
						
						Message message = AccountTransferhandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("CODE", result.code);
						message.setData(bundle);
						AccountTransferhandler.sendMessage(message);
						
					}else
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Only "success" shows the toast. Any other code just dismisses the progress dialog and
	 * closes the screen.
	 */
	private final Handler AccountTransferhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			if (msg.getData().getString("CODE").equals("success")) {
				
				Toast.makeText(GBClientTransferCompleteActivity.this,  R.string.recharge_transfer_complete_title, Toast.LENGTH_LONG).show();						
				// Closes every activity registered with the manager, this one included, as
				// registered in onCreate.
				mActivityManager.finishAllActivity();
				
			}
			finish();
		}
	};
	/**
	 * The last code element in the answer wins, so the result is "failure" only when none appears
	 * or parsing throws. For example, an answer holding code "success" yields "success".
	 */
	private AccountTransferResult parseAccountTransferResult(InputStream response) {

		String code = "failure";
		AccountTransferResult result = new AccountTransferResult(code);

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(response));

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (name != null && name.equals("code")) {
					code = parser.nextText();
					log(false, "Transfer_code : " + code);
				} 
			}
			result = new AccountTransferResult(code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends the type 2 request to the same endpoint as type 1, but reads the bank and sender name
	 * from the popup's views instead of the extras. It also adds the dpstSeq extra, which is not
	 * encoded. Results flow to RequestConfirmTransferhandler, with the same network error path as
	 * the type 1 request.
	 */
	private void requestConfirmTransfer() { // 입금 요청

		final String serverUrl = "https://pcms.example/gc/app/GCMAccountTransfer.pcms";
		Thread thread = new Thread() {
			public void run() {
				try {
					SettingUtil.installDefaultCertificate(GBClientTransferCompleteActivity.this);
					HttpURLConnection conn = SettingUtil.openConnection(serverUrl);
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", mUserId);
					log(false, "server_UserId :"+mUserId);
					
					params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
					log(false, "server_ctn :"+SettingUtil.getDecryptedCtnNumber(mContext));

					params.put("type","2");
					params.put("agentCode",mAgentCode);
					log(false, "server_AgentCode :"+mAgentCode);

					// Non-empty text in the self-input field takes precedence. Only when it is
					// empty is the bank button's label used, which is either the dpstBank extra or
					// the last row picked.
					if(mBankInputET.getText().length()>0){ 
						params.put("dpstBank",
								SettingUtil.urlEncode(mBankInputET.getText().toString()));
						log(false,"server_dpstBank :"
								+ mBankInputET.getText().toString());
					}
					else{
						params.put("dpstBank",SettingUtil.urlEncode(mTransferPopBankBtn.getText().toString()));
						log(false, "server_dpstBank :"+mTransferPopBankBtn.getText().toString());

					}
					
					params.put("dpstName",SettingUtil.urlEncode(mTransferConfirmPopSenderNameET.getText().toString()));
					log(false, "server_dpstName :"+mTransferConfirmPopSenderNameET.getText().toString());
					
					params.put("dpstSeq",mdpstSeq);
					log(false, "server_dpstSeq :"+mdpstSeq);

					
					OutputStream os;
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						SettingUtil.installServerCertificate(GBClientTransferCompleteActivity.this);
						conn = SettingUtil.openConnection(serverUrl);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						os = conn.getOutputStream();
					}

					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					String parameters = SettingUtil.buildQueryString(params);
					
					writer.write(parameters);
					writer.flush();
					writer.close();
					os.close();
					conn.connect();
						int response = conn.getResponseCode();

					if (response == 200) {
						InputStream is = conn.getInputStream();
						RequestConfirmTransferResult result = parseRequestConfirmTransferResult(is);
						
						Message message = RequestConfirmTransferhandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("CODE", result.code);
						message.setData(bundle);
						RequestConfirmTransferhandler.sendMessage(message);
						
					}else
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					
				}
			}
		};
		thread.start();
	}

	/**
	 * Only "success" gives feedback, a toast and a hidden popup. Any other code leaves the popup
	 * open with no message, so the user can change the fields and send again.
	 */
	private final Handler RequestConfirmTransferhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			if (msg.getData().getString("CODE").equals("success")) {
				Toast.makeText(GBClientTransferCompleteActivity.this,  R.string.recharge_requset_complete_msg,Toast.LENGTH_LONG).show();						
				
				// 팝업 창 닫기
				mTransferRequestPopup.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Same scan as parseAccountTransferResult: the last code element wins, and the result defaults
	 * to "failure" when none is found or parsing throws.
	 */
	private RequestConfirmTransferResult parseRequestConfirmTransferResult(InputStream response) {

		String code = "failure";
		RequestConfirmTransferResult result = new RequestConfirmTransferResult(code);

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(response));

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (name != null && name.equals("code")) {
					code = parser.nextText();
					log(false, "Transfer_code : " + code);
				} 
			}
			result = new RequestConfirmTransferResult(code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
