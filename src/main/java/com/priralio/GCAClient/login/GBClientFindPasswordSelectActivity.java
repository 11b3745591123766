/*
 * Lets a user who has forgotten a password either get a certification number for one of their
 * phone numbers or book a call with customer service. onCreate reads the user ID from the intent,
 * and initViews posts GET_USR_NUM, so mHandler starts requestPhoneNumbers on a worker thread. The
 * parsed rows come back to the main thread through phoneNumberHandler, which fills the adapter and
 * selects the first row. Selecting a row stores its key with SettingUtil.setPwKey. Continue then
 * either posts GET_CERTI_NUM, whose thread reports back through certiNumHandler, or opens the call
 * reservation screen. Failures end in mHandler's dialog cases, which also dismiss the progress
 * wheel.
 */
package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.SettingUtil;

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

/**
 * Serves as the click listener for the back and continue buttons and as the item listener for the
 * number list, all wired in initViews.
 */
public class GBClientFindPasswordSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final static String TAG = GBClientFindPasswordSelectActivity.class.getSimpleName();
	
	private ImageView 	mBackBtn;
	private Button 		mCountinueBtn;
	private ListView 	mListView;
	private LinearLayout mPhoneNumListLayout;
	/**
	 * Progress wheel with no text, built in initViews. onClick shows it; mHandler's dialog cases,
	 * certiNumHandler and onDestroy dismiss it.
	 */
	private Dialog		mProgressDialog;
	private String		mUserID;
	private RadioButton		mPhoneRadioButton;
	private RadioButton		mCustormerRadioButton;
	/**
	 * Holds the ctn of the row last clicked. certiNumHandler resets it to empty after a success.
	 */
	private String 			mPhoneNumber;
	private PhoneNumberListAdapter mPhoneNumberListAdapter;
	private LinearLayout 	mNumberSelectTxt;
	
	/**
	 * These are the what values for mHandler. The first two start network threads, and the rest
	 * only dismiss the wheel and show a dialog. certiNumHandler posts the three CERTINUMFAILCODE
	 * values for detail codes "0", "1" and "2".
	 */
	private final int 	GET_CERTI_NUM = 0;
	private final int 	GET_USR_NUM = 1;
	private final int 	SERVER_TIME_OUT_MESSAGE = 2;
	private final int CERTINUMFAILCODE0 = 3;
	private final int CERTINUMFAILCODE1 = 4;
	private final int CERTINUMFAILCODE2 = 5;

	/**
	 * Base context set in onCreate. It is used to read and write the stored password key,
	 * including from the worker thread.
	 */
	private Context mContext;

	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the activity, the
	 * main thread. Worker threads post here so that dialogs are built on that thread.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message message) {
			// A slow worker can post after finish(). Showing an AlertDialog for a finishing
			// activity is not possible, so such messages are dropped.
			if (isFinishing()) {
				return;
			}

			switch (message.what) {
			case GET_CERTI_NUM:
				requestCertificationNumber();
				break;

			case GET_USR_NUM:
				requestPhoneNumbers();
				break;
			// Posted for any non-200 answer or any exception in either request thread, not only
			// when a timeout expires.
			case SERVER_TIME_OUT_MESSAGE:
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(GBClientFindPasswordSelectActivity.this);
				builder.setTitle(R.string.launcher_network_error);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.login_server_no_response_summary);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				break;
			// Detail code "0" from the certification request. It keeps the network-error title but
			// uses a literal message.
			case CERTINUMFAILCODE0:
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				AlertDialog.Builder builder0 = new AlertDialog.Builder(GBClientFindPasswordSelectActivity.this);
				builder0.setTitle(R.string.launcher_network_error);
				builder0.setIcon(R.drawable.ic_dialog_menu_generic);
				builder0.setMessage("성공");
				builder0.setCancelable(false);
				builder0.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder0.show();
				break;
			// Detail code "1" shows the same dialog as SERVER_TIME_OUT_MESSAGE.
			case CERTINUMFAILCODE1:
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				AlertDialog.Builder builder1 = new AlertDialog.Builder(GBClientFindPasswordSelectActivity.this);
				builder1.setTitle(R.string.launcher_network_error);
				builder1.setIcon(R.drawable.ic_dialog_menu_generic);
				builder1.setMessage(R.string.login_server_no_response_summary);
				builder1.setCancelable(false);
				builder1.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder1.show();
				break;
			// Detail code "2" is the only case with the notify title. Its message is the
			// certification request limit text.
			case CERTINUMFAILCODE2:
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				AlertDialog.Builder builder2 = new AlertDialog.Builder(GBClientFindPasswordSelectActivity.this);
				builder2.setTitle(R.string.setting_notify);
				builder2.setIcon(R.drawable.ic_dialog_menu_generic);
				builder2.setMessage(R.string.request_password_certification_code_limit);
				builder2.setCancelable(false);
				builder2.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder2.show();
				break;
			}
		}
	};
	/**
	 * Shared registry: onCreate adds this activity and onDestroy removes it.
	 */
	private AppActivityManager mActivityManager = AppActivityManager.getInstance();

	/**
	 * Backing list of the adapter. It is only refilled in place, with clear and addAll on the main
	 * thread, so the adapter keeps the same reference.
	 */
	ArrayList<PhoneNumList> mPhoneNumList = new ArrayList<PhoneNumList>();

	/**
	 * Key of the selected row. It is also persisted with SettingUtil.setPwKey, because that stored
	 * copy is what requestCertificationNumber sends.
	 */
	private String mkey = "";


	/**
	 * Posts the user id to the number search endpoint on a new thread and hands the parsed rows to
	 * phoneNumberHandler. Each call starts its own thread; initViews triggers the single call.
	 */
	private void requestPhoneNumbers() {

		Thread thread = new Thread() {
			public void run() {
				try {
					// The default certificate is installed before the first connection. The server
					// certificate is only installed if the handshake fails.
					SettingUtil.installDefaultCertificate(GBClientFindPasswordSelectActivity.this);
					
					String baseUrl = "https://pcms.service.example/gc/app/GCMPwCtnSearch.pcms";
					HttpURLConnection conn = SettingUtil.openConnection(baseUrl);
					
					// Read timeout is 60 s and connect timeout is 30 s. If either expires, the
					// exception lands in the outer catch.
					conn.setReadTimeout(60 * 1000);
					conn.setConnectTimeout(30 * 1000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("id", mUserID);
					printLog(false, "id :" + mUserID);

					OutputStream os = null;
					
					try {
						// getOutputStream opens the connection, so a TLS handshake failure
						// surfaces at this call.
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						// install the server certificate and retry once
						SettingUtil.installServerCertificate(GBClientFindPasswordSelectActivity.this);
						
						// A fresh connection is opened for the retry. A second handshake failure
						// is not caught here and goes to the outer catch.
						conn = SettingUtil.openConnection(baseUrl);
						conn.setReadTimeout(60 * 1000);
						conn.setConnectTimeout(30 * 1000);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						
						os = conn.getOutputStream();
					}
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					// The body is the form-encoded map, here just the id, written as UTF-8. The
					// streams are closed before the response code is read.
					writer.write(SettingUtil.buildQueryString(hashMap));
					writer.flush();
					writer.close();
					os.close();

					conn.connect();

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						ArrayList<PhoneNumList> phoneNumbers = null;
						PhoneNumList phoneNumList = null;
						phoneNumbers = parsePhoneNumbers(is);
						// The loop leaves phoneNumList holding the last row, and that row's code
						// becomes CODE. With no rows, phoneNumList stays null, reading its code
						// throws, and the catch below shows the no-response dialog.
						for (int i = 0; i < phoneNumbers.size(); i++) {
							phoneNumList = phoneNumbers.get(i);
						}
						Message msg = phoneNumberHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("CODE", phoneNumList.code);
						msg.setData(bundle);
						// The whole list travels in msg.obj; phoneNumberHandler copies it into
						// mPhoneNumList.
						msg.obj = phoneNumbers;
						phoneNumberHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
					// A non-200 response sends nothing to phoneNumberHandler, so the list stays as
					// it is; the no-response dialog is shown instead.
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
	 * Keeps the last code and detailcode text found anywhere in the document. If parsing throws,
	 * the result built before the loop is returned, with code "failure" and an empty detail code.
	 */
	private PwReqcerResult parseRequestResult(InputStream is) {
	    	XmlPullParser	xpp;
	    	
	    	final String kCODE = "code";
	    	final String kDETAILCODE = "detailcode";
	    	String code = "failure";
	    	String dtailCode = "";
	    	String eName = "";
	    	
	    	PwReqcerResult result = new PwReqcerResult(code, dtailCode);
	    	
	    	try {
	    		xpp = XmlPullParserFactory.newInstance().newPullParser();
	    		xpp.setInput( new InputStreamReader( is ) );
	    		// getName is null for text events, which is why both checks test eName for null.
	    		int eventType = xpp.next();
	    		
				while (eventType != XmlPullParser.END_DOCUMENT) {
	                eName = xpp.getName();
	                if(eName != null && eName.equals(kCODE)){
	                	// nextText leaves the parser on the matching END_TAG, and the next() below
	                	// steps past it.
	                	code = xpp.nextText();
	    	        	printLog(true, kCODE + " :" + code);
	                }else if(eName != null && eName.equals(kDETAILCODE)){
	                	dtailCode = xpp.nextText();
	    	           	printLog(true, kDETAILCODE + " :" + dtailCode);
	                }
	                eventType = xpp.next();
	    		}
	    		result = new PwReqcerResult(code, dtailCode);
	    		printLog(false, "find_pw_PwReqcer : " + code);
	    		printLog(false, "find_pw_" + kDETAILCODE + " : " + dtailCode);
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
	    	return result ;
	    }

	/**
	 * Fills and returns a new list. The list the adapter holds is only changed on the main thread,
	 * in phoneNumberHandler.
	 */
	private ArrayList<PhoneNumList> parsePhoneNumbers(InputStream is) {
    	// code, ctn and key are not reset between rows. A row without a ctn element inherits the
    	// previous row's ctn, or "failure" for the first row.
    	PhoneNumList phoneNumList = null;
    	XmlPullParser	xpp = null;
    	
    	final String kCODE = "code";
    	final String kCTN = "ctn";
    	final String kKEY = "key";
    	
    	String tagName = "";
    	String code = "failure";
    	String ctn = "failure";
    	String key = "";
    	
    	// Filled here on the worker thread. phoneNumberHandler copies it into the adapter's list and
    	// notifies the adapter.
    	ArrayList<PhoneNumList> phoneNumbers = new ArrayList<PhoneNumList>();
    	
    	try {
    		xpp =  XmlPullParserFactory.newInstance().newPullParser();
    		xpp.setInput( new InputStreamReader( is ) );
    		
    		int eventType = xpp.getEventType();
        	
        	// The counter i is never read; only END_DOCUMENT ends the loop.
        	for(int i=0; eventType != XmlPullParser.END_DOCUMENT; i++) {
        		switch(eventType) {
        			case XmlPullParser.START_DOCUMENT:
        				break;
        			case XmlPullParser.START_TAG:
        				tagName = xpp.getName();
        				if (tagName != null && tagName.equals(kCODE)) {
            	        	code = xpp.nextText();
            	        	printLog(true, kCODE +" :" + code);
        				} else if (tagName != null && tagName.equals(kCTN)) {
                			ctn = xpp.nextText();
                			printLog(true, kCTN +" :" + ctn);
                		} else if (tagName != null && tagName.equals(kKEY)){
                			key = xpp.nextText();
                			printLog(true, "value :" + key);
                		}
        				break;
        			// Each closing info element emits one PhoneNumList from the values seen so
        			// far. For example, two info blocks give two rows in document order.
        			case XmlPullParser.END_TAG:
        				tagName = xpp.getName();
        				if(tagName.equals("info")){
        					phoneNumList = new PhoneNumList(code, ctn, key);
        					phoneNumbers.add(phoneNumList);
        					printLog(true, "PhoneNumList_code :" + code);
        					printLog(true, "PhoneNumList_ctn :" + ctn);
        					printLog(true, "PhoneNumList_key :" + key);
        				}
        				break;
        		}
        		eventType = xpp.next();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phoneNumbers;
	}
	
	/**
	 * Runs on the main thread. Only a CODE of "success" replaces the list; any other code keeps
	 * the old rows and shows nothing.
	 */
	private Handler phoneNumberHandler = new Handler(){
		
		public void handleMessage(Message message) {
			Bundle bundle = message.getData();
			String code = bundle.getString("CODE");		
			if(code.equals("success")){
				mPhoneNumList.clear();
				mPhoneNumList.addAll((ArrayList<PhoneNumList>) message.obj);
				mPhoneNumberListAdapter.notifyDataSetChanged();
				if(mPhoneNumList != null && mPhoneNumList.size() > 0){
					// Simulates a tap on row 0, so onItemClick stores that row's number and key
					// and enables Continue. getView builds a throwaway view only to satisfy the
					// call.
					mListView.performItemClick(mListView.getAdapter().getView(0, null, null), 0, mListView.getAdapter().getItemId(0));
					mListView.requestFocusFromTouch();
					mListView.setSelection(0);
				}
			}
			
		}
	};
		/**
		 * Receives the certification result on the main thread, dismisses the wheel and branches
		 * on RESULT, then on DETAILCODE.
		 */
		private Handler certiNumHandler = new Handler(){
		
		public void handleMessage(Message message) {
			
			// Disables Continue when the phone option is chosen but no number is held. This
			// happens after an earlier success has cleared mPhoneNumber and no row has been
			// clicked since.
			if(mPhoneNumber != null){
				if(mPhoneNumber.equals("") && mPhoneRadioButton.isChecked()){
					mCountinueBtn.setEnabled(false);
				}
			}
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			
			String code = message.getData().getString("RESULT");
			
			printLog(false, "find_pw_result : " + code);	// result code
 			String detailCode = message.getData().getString("DETAILCODE");
			printLog(false, "find_pw_detailcode : " + detailCode);
			
			if(code.equals("success")){
				// Clearing the number makes the check above disable Continue on a later result,
				// unless onItemClick sets a number first.
				mPhoneNumber = "";
				if (mPhoneRadioButton.isChecked())
				{
					Intent intent = new Intent(GBClientFindPasswordSelectActivity.this, GBClientSMSCertificationActivity.class);
					intent.putExtra("SMSUSERID", mUserID);
					startActivity(intent);
				}
				Toast.makeText(GBClientFindPasswordSelectActivity.this, R.string.ctn_noti_get_certi_number, Toast.LENGTH_LONG).show();
			}else{
				// Any detail code other than "0", "1" or "2" shows nothing beyond dismissing the
				// wheel.
				if (detailCode.equals("0"))
				{
					mHandler.sendEmptyMessage(CERTINUMFAILCODE0);
				}
				else if (detailCode.equals("1"))
				{
					mHandler.sendEmptyMessage(CERTINUMFAILCODE1);
				}
				else if (detailCode.equals("2"))
				{
					mHandler.sendEmptyMessage(CERTINUMFAILCODE2);
				}
			}
		}
	};

	/**
	 * Sends the key that onItemClick stored through SettingUtil.setPwKey, so a row must have been
	 * selected first. Failures and retries behave as in requestPhoneNumbers, and a non-200 answer
	 * is shown as SERVER_TIME_OUT_MESSAGE too, so the wheel does not stay up.
	 */
	private void requestCertificationNumber() {

		Thread thread = new Thread() {
			public void run() {
				try {
					SettingUtil.installDefaultCertificate(GBClientFindPasswordSelectActivity.this);
					
					String baseUrl = "https://pcms.service.example/gc/app/GCMPwReqcer.pcms";
					HttpURLConnection conn = SettingUtil.openConnection(baseUrl);

					conn.setReadTimeout(60 * 1000);
					conn.setConnectTimeout(30 * 1000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("id", mUserID);
					// The key comes from what onItemClick stored. It is read once for the request
					// and again for the log.
					hashMap.put("key", SettingUtil.getPwKey(mContext));
					printLog(false, "Serve_id : " + mUserID);
					printLog(false, "Serve_key : " + SettingUtil.getPwKey(mContext));
					
					OutputStream os = null;
					
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						// install the server certificate and retry once
						SettingUtil.installServerCertificate(GBClientFindPasswordSelectActivity.this);
						
						conn = SettingUtil.openConnection(baseUrl);
						conn.setReadTimeout(60 * 1000);
						conn.setConnectTimeout(30 * 1000);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						
						os = conn.getOutputStream();
					}
					
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(hashMap));
					writer.flush();
					writer.close();
					os.close();

					conn.connect();

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						PwReqcerResult presult = parseRequestResult(is);
						
						// The message is obtained from phoneNumberHandler, but sendMessage on
						// certiNumHandler retargets it, so certiNumHandler is the handler that
						// receives it.
						Message msg = phoneNumberHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("RESULT", presult.code);
						bundle.putString("DETAILCODE", presult.detailcode);
						msg.setData(bundle);
						certiNumHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
					conn.disconnect();

				} catch (Exception e) {
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	/**
	 * The GET_USR_NUM post is queued before the views exist. It is only handled after onCreate
	 * returns, so the request starts after mPhoneNumberListAdapter and mListView are set.
	 */
	private void initViews() {
		LinearLayout mTitleBar = null;

		mHandler.sendEmptyMessage(GET_USR_NUM);
		
		mTitleBar = (LinearLayout) findViewById(R.id.title_bar);
		// All three backgrounds tile horizontally only.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		mTitleBar.setBackgroundDrawable(bitmapDrawable);
		
		mTitleBar = (LinearLayout) findViewById(R.id.main_layout);
		Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
		BitmapDrawable bitmapDrawable2 = new BitmapDrawable(bitmap2);
		bitmapDrawable2.setTileModeX(Shader.TileMode.REPEAT);
		mTitleBar.setBackgroundDrawable(bitmapDrawable2);

		View v = findViewById(R.id.dummy_layout);
		Bitmap b3 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
		BitmapDrawable bg3 = new BitmapDrawable(b3);
		bg3.setTileModeX(Shader.TileMode.REPEAT);
		v.setBackgroundDrawable(bg3);
		
		mPhoneNumListLayout = (LinearLayout) findViewById(R.id.phone_num_list_layout);

		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mCountinueBtn = (Button) findViewById(R.id.continue_btn);
		mCountinueBtn.setOnClickListener(this);
		// Continue stays disabled until a row is clicked or the customer option is chosen.
		mCountinueBtn.setEnabled(false);
		mPhoneRadioButton = (RadioButton) findViewById(R.id.phone_radio);
		mCustormerRadioButton = (RadioButton) findViewById(R.id.customer_radio);
		mListView = (ListView) findViewById(R.id.phone_num_list);
		mListView.setOnItemClickListener(this);
		
		mNumberSelectTxt = (LinearLayout) findViewById(R.id.number_select_txt);
		
        mPhoneNumberListAdapter = new PhoneNumberListAdapter(this, mPhoneNumList);
        mListView.setAdapter(mPhoneNumberListAdapter);

		// The two radio buttons keep each other exclusive by hand: checking one unchecks the
		// other, and unchecking one checks the other. The nested setChecked sets a value the
		// partner already has, so no further change event fires and the chain stops.
		mPhoneRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mPhoneNumberListAdapter.notifyDataSetChanged();
				mCountinueBtn.setEnabled(false);
				// For example, picking the phone option makes the customer listener show the list,
				// and then row 0 is clicked again, which re-enables Continue. With an empty list,
				// Continue stays disabled.
				if (isChecked) {
					mCustormerRadioButton.setChecked(false);
					if(mPhoneNumList != null && mPhoneNumList.size() > 0){
						mListView.performItemClick(mListView.getAdapter().getView(0, null, null), 0, mListView.getAdapter().getItemId(0));
						mListView.requestFocusFromTouch();
						mListView.setSelection(0);
					}
				} else {
					// Reached while the customer option is being checked. This runs after the
					// customer listener's own setEnabled(false), so Continue ends enabled and the
					// list is hidden.
					mCustormerRadioButton.setChecked(true);
					mCountinueBtn.setEnabled(true);
					mPhoneNumListLayout.setVisibility(LinearLayout.GONE);
					mNumberSelectTxt.setVisibility(LinearLayout.GONE);
				}
			}
		});
		mCustormerRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mPhoneNumberListAdapter.notifyDataSetChanged();
				mCountinueBtn.setEnabled(false);
				if (isChecked) {
					mPhoneRadioButton.setChecked(false);
				} else {
					mPhoneRadioButton.setChecked(true);
					mPhoneNumListLayout.setVisibility(LinearLayout.VISIBLE);
					mNumberSelectTxt.setVisibility(LinearLayout.VISIBLE);
				}
			}
		});

		// The dialog is not cancelable, so it stays up until one of the result paths dismisses it.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH:
					// consume the first search key press
					return event.getRepeatCount() == 0;
				default:
				}
				// Other keys, back included, are not consumed. Because the dialog is not
				// cancelable, back does not close it.
				return false;
			}
		});
	}
	
	/**
	 * Forwards to LogHelper with this class's tag, passing the flag through unchanged.
	 */
	private static void printLog(boolean z, String log) {
		LogHelper.logMessage(z, TAG ,log);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.continue_btn:
			// The wheel is shown before the branch. The customer branch dismisses it again at
			// once; the phone branch leaves it for certiNumHandler or mHandler to dismiss.
			mProgressDialog.show();
			if (mPhoneRadioButton.isChecked()) {
				mHandler.sendEmptyMessage(GET_CERTI_NUM);
			} else if (mCustormerRadioButton.isChecked()) {
				Intent intent = new Intent(GBClientFindPasswordSelectActivity.this, GBClientFindPasswordCallReservationActivity.class);
				intent.putExtra("ReservationUserId", mUserID);
				intent.putExtra("FromPWSelect", true);
				mProgressDialog.dismiss();
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getBaseContext();
		
		setContentView(R.layout.launch_findpassword_select);
		mActivityManager.addActivity(this);

		Bundle bundle = this.getIntent().getExtras();
		// getExtras is used without a null check, so the screen must be started with a USERID
		// extra.
		mUserID = bundle.getString("USERID");
		Log.i(TAG,"UserID : "+ mUserID);
		initViews();
	}

	/**
	 * Holds one info element of the number search response: its result code, the ctn copied into
	 * mPhoneNumber on click, and the key sent with the certification request.
	 */
	public class PhoneNumList {
		public String code;
		public String ctn;
		public String key;

		public PhoneNumList(String _code, String _ctn, String _key) {
			code = _code;
			ctn = _ctn;
			key = _key;
		}
	}

	/**
	 * Holds the code and detailcode of the certification response. parseRequestResult fills it
	 * with "failure" and an empty string when nothing is parsed.
	 */
	private class PwReqcerResult{
		public String code;
		public String detailcode;
		public PwReqcerResult(String _code, String _detailcode){
			code = _code;
			detailcode = _detailcode;
		}
	}
	
	/**
	 * Dismisses the wheel when the activity is destroyed mid-request, so its window is not left
	 * attached to a destroyed activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		mActivityManager.removeActivity(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View parentView, int position, long id) {
		mCountinueBtn.setEnabled(true);
		// position indexes mPhoneNumList directly, which works because the adapter was built on
		// this same list.
		PhoneNumList item = mPhoneNumList.get(position);
		mPhoneNumber = item.ctn;
		mkey = item.key;
		// Persisting the key lets requestCertificationNumber read it through mContext from its
		// worker thread.
		SettingUtil.setPwKey(mContext, mkey);
		printLog(false, "click_number :" + mPhoneNumber);
		printLog(false, "click_key : " + mkey);
	}

	protected void onResume() {
		super.onResume();
	}
}
