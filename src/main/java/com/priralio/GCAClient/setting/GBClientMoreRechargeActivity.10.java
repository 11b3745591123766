package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.billing.util.ByteUtil;
import com.priralio.GCAClient.billing.util.IabHelper;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.contacts.CountryDataManager;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import com.priralio.GCAClient.ui.CallLauncher;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GBClientMoreRechargeActivity extends Activity implements View.OnClickListener {

	private static final String TAG = GBClientMoreRechargeActivity.class.getSimpleName();

	/* Last click time in milliseconds */
	private long mClickTime;
	private Handler mHandler;

	private Context mContext;

	/* Caller Phone Number */
	private String mcallnum = "";
	/* Caller Country Number */
	private String mcountryCode = "";
	private String mAccountId = "";
	private CountryDataManager mCountryMgr;
	private String mLoginPW;

	private String mBarcodeNum = "";
	private String mBarcodeMgrNum = "";

	/*billing*/
	IabHelper mHelper;

	private boolean isForeground;

	private int mMissedDialog;

	/* recharge */
	AlertDialog mCreditDialog;
	AlertDialog mPaymentMethodDialog;
	Dialog mProgressDialog;
	private String mSelectPayment = "";

	private boolean mEnabledRecharge = true;

	Dialog mTransInfoProgressDialog;

	/* Trensfer */
	AlertDialog mTrensferCreditDialog;
	AlertDialog mTrensferBankSelectDialog;	
	AlertDialog mTrensferPopupBankSelectDialog;	

	private boolean mIsTransferComfirmPopupOPened = false;
	private RelativeLayout mTransferComfirmPopup;
	/* --Trensfer */

	private AppActivityManager mActivityManager = AppActivityManager.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingUtil.init(this);

		mContext = this.getBaseContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_recharge);		

		mBarcodeNum = SettingUtil.getBarcodeNum(mContext);
		mBarcodeMgrNum = SettingUtil.getBarcodeMgrNum(mContext);

		initViews();		

		mActivityManager.addActivity(this);

		mLoginPW = queryUserPassword();	

		mCountryMgr = new CountryDataManager(mContext);

		ClientPhoneApp.getGaTracker().set(Fields.SCREEN_NAME, TAG);
	}

	@Override
	public void onDestroy() {		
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
		hideCouponKeyboard();
	}

	@Override
	protected void onPause() {
		super.onPause();		
		isForeground = false;		
	}

	@Override
	protected void onResume() {
		super.onResume();
		//Google Analytics
		ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().build());

		Uri    tracking_url = getIntent().getData();
		log(false, "Tracking_URL : " + tracking_url );
		MapBuilder.createAppView().setAll(getReferrerMapFromUri(tracking_url));

		isForeground = true;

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

			long now = System.currentTimeMillis();
			long intervalTime = Math.abs(now - mClickTime);
			log(false, "ClickTime : " + now );
			log(false, "ClickTime_intervalTime  : " + intervalTime);
			if(intervalTime < 1000L ) {
				log(false, "클릭 이벤트 강제 막음!!");
				return;    		
			}
			mClickTime = now;

			String login_state = SettingUtil.getLoginState(mContext);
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

			switch(SettingUtil.getCvsRegion(mContext))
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

	/* Recharge */
	private class CouponRechargeResult {
		String credit;
		String code;
		String detailcode;
		String point;
		String agentcode;
		String AgentYn;

		public CouponRechargeResult(String code, String detailcode, String credit, String point, String agentcode, String AgentYn) {
			this.code = code;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
			this.agentcode = agentcode;
			this.AgentYn = AgentYn;
		}
	}

	private class RechargeResult {
		String credit;
		String point;
		String code;
		String detailcode;

		public RechargeResult(String code, String detailcode, String credit, String point) {
			this.code = code;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
		}
	}

	private class InfoResult {
		String credit;
		String point;
		String code;

		public InfoResult(String code, String credit, String point) {
			this.code = code;
			this.credit = credit;
			this.point = point;
		}
	}

	private class PublicKeyResult {
		String code;
		String detailcode;

		public PublicKeyResult(String code, String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}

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

	private class ProductListData {
		String payment;
		String credit;
		String code;
		String name;

		public ProductListData(String code, String productName, String credit, String payment) {
			this.code = code;
			this.name = code;
			this.credit = credit;
			this.payment = payment;
		}
	}

	private class CreditAdapter extends ArrayAdapter<String> {

		private Context mContext;
		private List<String> credits;
		private String credit;

		public CreditAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
			this.mContext = context;
			this.credits = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.select_credit_radio_item, parent, false);
			}

			credit = credits.get(position);

			TextView tx = (TextView) convertView.findViewById(R.id.credit);
			tx.setText(credit);

			return convertView;
		}
	}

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
	/* recharge --*/

	/* Transfer info */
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

		public GetTransferInformationResult(String code, String agentCode, String bankName, String acctNum,
				String acctHold, String acctYn, String dpstName, String dpstBank, String dpstSeq, String credit, String amount) {
			this.code = code;
			this.agentCode = agentCode;
			this.bankName = bankName;
			this.acctNum = acctNum;
			this.acctHold = acctHold;
			this.acctYn = acctYn;
			this.dpstName = dpstName;
			this.dpstBank = dpstBank;
			this.dpstSeq = dpstSeq;
			this.credit = credit;
			this.amount = amount;
		}
	}

	/* ProductList */    
	private class TrensferProductListDataList {
		String credit;
		String amount;

		public TrensferProductListDataList(String credit, String amount) {
			this.credit = credit;
			this.amount = amount;
		}
	}

	private class AccountTransferResult {
		String code;

		public AccountTransferResult(String code) {
			this.code = code;
		}
	}



	private class CheckLimitResult {
		String code;
		String limit;

		public CheckLimitResult(String code, String limit) {
			this.code = code;
			this.limit = limit;
		}
	}

	private class GetCouponInfoResult {
		String code;
		String detailcode;
		String countryCode;
		String callnum;
		String email;

		public GetCouponInfoResult(String code, String detailcode, String countryCode, String callnum, String email) {
			this.code = code;
			this.detailcode = detailcode;
			this.countryCode = countryCode;
			this.callnum = callnum;
			this.email = email;
		}   	
	}

	Dialog mBankListProgressDialog;

	/* BankList */    
	private class BankList {
		String code;
		String bankname;

		public BankList(String code, String bankname) {
			this.code = code;
			this.bankname = bankname;
		}
	}
}
