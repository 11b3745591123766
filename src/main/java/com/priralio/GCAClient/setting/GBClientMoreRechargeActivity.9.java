package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientMoreRechargeActivity extends Activity implements View.OnClickListener {

    private static final String TAG = GBClientMoreRechargeActivity.class.getSimpleName();

	private EditText mTransferConfirmPopSenderNameET;

	private TextView mAccountNumText;
	private TextView mTransferBankText;

	private Context mContext;

	private String mTransferYn = "";
	
	private String mAccountNum  = "";
	private String mAccountHold  = "";
	private String mdpstName  = "";
	private String mdpstBank  = "";
	private String mholdBank  = "";
	private String mAgentCode = "";
	private String mdpstSeq = "";
	private String mCouponCode = "";
	private String mcallnum = "";
	
	private String memail = "";
	private String mcountryCode = "";
		
    private ArrayList<String> mTransferValue = new ArrayList<String>();
    private ArrayList<String> mTrensFerCredits = new ArrayList<String>();
    private ArrayList<String> mTrensFerPayments = new ArrayList<String>();

    private ArrayList<String> mBankItems = new ArrayList<String>();
    private ArrayList<String> mPopupBankItems = new ArrayList<String>();

    private String mUserId = "";
    private String mLoginPW;
  
    /**
     * Column order here is the projection used by queryUserPassword. That method looks up the
     * column by name, so the order does not matter there.
     */
    final String[] infoProjection = { "user_id",
    		  "user_password",
    		  "credit",
    		  "bonus_point",
    		  };
	
	Dialog mProgressDialog;

    // Handler
    private  Handler mHandler;
    private  final Handler sendHandler;
    private final Handler AccountTransferhandler;

    /**
     * Holds only the result code that is forwarded to AccountTransferhandler.
     */
    private class AccountTransferResult {
    	
    	String code;
    	
		public AccountTransferResult(String code) {
			
			this.code = code;
		}
    }

    private class BankList{
    	    	
    	String code;
    	String bankname;
		public BankList(String code, String bankname ) {

			this.code = code;
			this.bankname = bankname;
		}
    }

    private class GetCouponInfoResult{
    	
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

    /**
     * Snapshot of one transfer-information response. credit and amount hold only the last entries,
     * and the full lists live in mTrensFerCredits and mTrensFerPayments.
     */
    private class GetTransferInformationResult{
    	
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
		public GetTransferInformationResult(String code, String agentCode, String bankName, String acctNum, String acctHold, String acctYn,
				String dpstName, String dpstBank, String dpstSeq, String credit, String amount ) {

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

    private class InfoResult{
    	
    	String code;
    	String credit;
    	String point;
		public InfoResult(String code, String credit, String point) {

			this.code = code;
			this.credit = credit;
			this.point = point;
		}
    }

	/**
	 * Runs on a worker thread because the network call must not run on the UI thread. The result
	 * code reaches AccountTransferhandler only on HTTP 200. Any other status sends nothing, and
	 * any exception sends 4008 to mHandler.
	 */
	private void requestAccountTransfer() { 
		    	
		new Thread() {
			public void run() {
		        try {
		        	SettingUtil.prepareConnection(GBClientMoreRechargeActivity.this);
					
		            HttpURLConnection conn = SettingUtil.openConnection("https://server.example/gc/app/GCMAccountTransfer.pcms");
		        	
		            conn.setReadTimeout(15000);
		        	conn.setConnectTimeout(15000);
		        	conn.setRequestMethod("POST");
		        	conn.setDoInput(true);
		        	conn.setDoOutput(true);

		        	HashMap<String, String> requestParams = new HashMap<String, String>();
		        	requestParams.put("id", mUserId);
		        	log(false, "server_UserId :" + mUserId);
	            	requestParams.put("ctn", SettingUtil.getPhoneNumber(mContext));
	            	log(false, "server_ctn :" + SettingUtil.getPhoneNumber(mContext));
	            	requestParams.put("type", "2");
	            	requestParams.put("agentCode", mAgentCode);
	            	log(false, "server_AgentCode :" + mAgentCode);
	            	requestParams.put("dpstBank", "");
	            	log(false, "server_dpstBank :" );
	            	// The sender name is encoded here before buildQuery. The log line below prints
	            	// the unencoded text.
	            	requestParams.put("dpstName", SettingUtil.encodeParam(mTransferConfirmPopSenderNameET.getText().toString()));
	            	log(false, "server_dpstName :" + mTransferConfirmPopSenderNameET.getText().toString());
	            	requestParams.put("dpstSeq", mdpstSeq);
	            	log(false, "server_dpstSeq :" + mdpstSeq);
		        	
		        	 OutputStream os;
		        	
		                // If the handshake fails, handleSslFailure runs and the request is retried
		                // exactly once on a fresh connection. The same method, timeouts and flags
		                // must be set again because they do not carry over. A second failure falls
		                // through to the outer catch.
		                try {
							os = conn.getOutputStream();
		                } catch (SSLHandshakeException e) {
		                	 // handle the handshake failure, then retry once on a new connection
		                	 SettingUtil.handleSslFailure(GBClientMoreRechargeActivity.this);
		                	 
		                	conn = SettingUtil.openConnection("https://server.example/gc/app/GCMAccountTransfer.pcms");
		                	conn.setRequestMethod("POST");
		                	conn.setReadTimeout(15000);
		                	conn.setConnectTimeout(15000);
		                	conn.setDoInput(true);
		                	conn.setDoOutput(true);
		                	os = conn.getOutputStream();
		                } 
							
							// The form body must be fully written and its streams closed before
							// getResponseCode is read, or the POST is sent without its parameters.
							BufferedWriter writer = new BufferedWriter(
						            new OutputStreamWriter(os, "UTF-8"));
						        writer.write(SettingUtil.buildQuery(requestParams));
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
	 * The returned code is always "failure", and the parsed code is kept only in mCouponCode. The
	 * country code, call number and email fields are overwritten as tags are found, so the
	 * defaults come from the previous parse.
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
	 * Both bank lists are cleared before parsing, so a failed parse leaves them empty or partly
	 * filled. The result holds the last code and the last bank name seen.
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
					// Empty bank names are logged but not added to either list.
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
	 * Posts the stored id and password from a worker thread. Credit, point and code reach
	 * sendHandler only on HTTP 200. On an exception, only the progress dialog is dismissed and no
	 * message is sent.
	 */
	private void requestCreditInfo() {
		    new Thread() {
			public void run() {
		        try {
		        	SettingUtil.prepareConnection(GBClientMoreRechargeActivity.this);
		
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
		        	
		                // Same single retry as in requestAccountTransfer: a handshake failure gets
		                // one new connection with every setting reapplied, and a second failure
		                // ends in the catch.
		                try {
							os = conn.getOutputStream();
		                } catch (SSLHandshakeException e) {
		                	 // handle the handshake failure, then retry once on a new connection
		                	 SettingUtil.handleSslFailure(GBClientMoreRechargeActivity.this);
		                	 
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
						        writer.write(SettingUtil.buildQuery(requestParams));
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
     * Returns "" when the user-info table has no row. Otherwise it returns the user_password
     * column of the first row.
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
     * Any SIM state other than SIM_STATE_ABSENT counts as available, including unknown, locked and
     * not-ready states.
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
	 * The flag is passed straight through to LogHelper together with this class's tag.
	 */
	private static void log(boolean e, String msg){
		LogHelper.logMessage(e, TAG, msg);
	}

	/**
	 * Parses the transfer-information XML. Every tag found is also copied into the matching
	 * activity field, so a tag missing from the response keeps the value from the previous parse
	 * rather than becoming empty.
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
		
		// Start from the current field values so that a parse failure still returns the last known
		// account details, with code "failure".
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
					// Only a non-empty result code is stored; an empty code tag leaves the stored
					// code unchanged.
					if(!code.equals("")){
						SettingUtil.storeResultCode(mContext, code);
					}
				} else if (name != null && name.equals("agentCode")){
					agentCode = par.nextText();
					mAgentCode = agentCode;
					log(false, "Transfer_agentCode : " + agentCode);
				} else if (name != null && name.equals("bankName")){
					// The bank name goes only to mholdBank for display. The returned result always
					// carries "" as the bank name.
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
					// Each credit entry is appended, and later paired by position with the amount
					// entry of the same index.
					mTrensFerCredits.add(credit);
				} else if (name != null && name.equals("amount")){
					amount = par.nextText();
					mTrensFerPayments.add(amount);
					log(false, "Transfer_amount : " + amount);
				}
				eventType = par.next();
			}
			
            // This is built before the display loop, so an exception while pairing credits and
            // amounts is caught below and this parsed result is still returned.
            retResult = new GetTransferInformationResult(code, agentCode, "", acctNum, acctHold, acctYn,
            		 dpstName, dpstBank, dpstSeq, credit, amount);
            mTransferValue.clear();
            // Each credit is joined with the payment at the same index, for example payment
            // "10000" and credit "100" give "10000(100" + the bonus_point_mycredit string + ")".
            // If there are fewer payments than credits, get(i) throws, and the catch below ends
            // the loop.
            for(int i=0; i<mTrensFerCredits.size(); i++){
            	mTransferValue.add(mTrensFerPayments.get(i) + "(" + mTrensFerCredits.get(i) + getResources().getString(R.string.bonus_point_mycredit) + ")");
            	log(false, "TransferValue : " + mTrensFerPayments.get(i) + "(" + mTrensFerCredits.get(i) + ")");
            }

            mAccountNumText.setText(mAccountNum);
            mTransferBankText.setText(mholdBank);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retResult;
	}

}
