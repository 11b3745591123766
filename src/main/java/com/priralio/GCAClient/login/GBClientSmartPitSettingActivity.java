/*
 * Shows a setup screen where the user gets two EAN-13 barcodes from a server, either by typing a
 * number into an add popup or by asking the server to issue one, and then sends an agent-code
 * request before the screen closes. Each click starts a background thread that reads the user id
 * from the first userinfo row and posts it as a form body with the decrypted ctn. The thread
 * parses the XML reply with a pull parser into a small result holder and passes the values to a
 * main-thread Handler in a Message bundle. Those handlers store the results through SettingUtil or
 * the userinfo provider, update the views and re-enable buttons. mUserId, mBarcodeNum and
 * mBarcodeMgrNum are shared between the request threads and the handlers, and the barcode numbers
 * must be set before showBarcodes runs, because the bitmap handlers read them when the images
 * arrive.
 */
package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Listens for clicks on all five buttons itself, and onClick dispatches on the view id.
 */
public class GBClientSmartPitSettingActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "GBClientSmartPitSettingActivity";

	private ImageView mSmartpit_Image, mSmartpit_Mg_image;

	private TextView mSmartpit_text, mSmartpit_Mg_text, mSmartpit_title_text, mSmartpit_title_text2;
	
	/**
	 * Sent to mHandler by requestSmtpRegist when the reply is not HTTP 200 or any exception is
	 * thrown, so a failed request and a timeout lead to the same error dialog.
	 */
	private final int SERVER_TIME_OUT_MESSAGE = 4001;

	/**
	 * Static, so it keeps its value after this instance is gone; it is set to true when the start
	 * button is clicked.
	 */
	public static boolean sBarcodeLayoutFocused = false;

	private EditText mSmartpit_add_editetext;

	private RelativeLayout mSmartpit_add_popup;

	private RelativeLayout mSmartpit_receive_popup;

	private LinearLayout mSmartpit_receive_btn;

	private Context mContext;

	/**
	 * The digits drawn as barcodes; the bitmap handlers read these when the encoder delivers an
	 * image, not when the request is made.
	 */
	private String mBarcodeNum = "";
	private String mBarcodeMgrNum = "";
	/**
	 * Filled from column 0 of the first userinfo row by the request threads, then used by
	 * change_handler to pick the row to update.
	 */
	private String mUserId = "";
	private String mSmtpNumber = "";

	private Button mAddBtn;

	private long mReceiveClickTime = 0;

	Dialog mProgressDialog;

	private long mAddBtnClickTime;
	
	/**
	 * Only column 0 (user_id) is read from the cursor; the other two columns are fetched but not
	 * used.
	 */
	final String[] infoProjection = {"user_id",
			"credit",
			"bonus_point"};


	/**
	 * Holds the four text values from a registration reply; code is compared with "success" and
	 * detail_code picks the error toast.
	 */
	private class SmtpResult{
		String code;
		String smtpNo;
		String smtpMgmtNo;
		String detail_code;

		public SmtpResult(String result, String rNo, String rMgr, String rCode){
			code = result;
			smtpNo = rNo;
			smtpMgmtNo = rMgr;
			detail_code = rCode;
		}
	}

	/**
	 * Visits every parse event and reads the text of any element named code, smtpNo, smtpMgmtNo or
	 * detailcode, wherever it is nested; if a name repeats, the last one wins. For example,
	 * <r><code>success</code><smtpNo>123</smtpNo></r> gives code "success", smtpNo "123" and two
	 * empty strings. If parsing throws, the defaults set here are returned, with code "failure",
	 * even when some tags had already been read.
	 */
	private com.priralio.GCAClient.login.GBClientSmartPitSettingActivity.SmtpResult parseSmtpResult(InputStream is) {

		XmlPullParser parser = null;
		String resultCode = "failure";
		String smtpNo = "";
		String smtpMgmtNo = "";
		String detail_code = "";
		com.priralio.GCAClient.login.GBClientSmartPitSettingActivity.SmtpResult results = new com.priralio.GCAClient.login.GBClientSmartPitSettingActivity.SmtpResult(resultCode, smtpNo, smtpMgmtNo, detail_code);

		try{
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new InputStreamReader(is));

			int eventType = -1;

			while((eventType = parser.next()) != XmlPullParser.END_DOCUMENT){

				String tagName = parser.getName();

				if(tagName != null && tagName.equals("code")){

					// nextText leaves the parser on the matching end tag, so the next loop step
					// moves past it and the end tag's name is never matched a second time.
					resultCode = parser.nextText();

					log(true, "code :" + resultCode);
				}else if(tagName != null && tagName.equals("smtpNo")){

					smtpNo = parser.nextText();

					log(true, "smtpNo :"+smtpNo);
				}else if(tagName != null && tagName.equals("smtpMgmtNo")){

					smtpMgmtNo = parser.nextText();

					log(true, "smtpMgmtNo :"+smtpMgmtNo);
				}else if(tagName != null && tagName.equals("detailcode")){

					detail_code = parser.nextText();

					log(true, "detail_code :"+detail_code);
				}
			}

			// Only reached when the whole document parsed without error; otherwise the defaults
			// built above are returned.
			results = new com.priralio.GCAClient.login.GBClientSmartPitSettingActivity.SmtpResult(resultCode, smtpNo, smtpMgmtNo, detail_code);

		}catch(Exception e){
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * Holds the code, agent code and detail code from the agent reply; only agent_code is read by
	 * change_handler.
	 */
	private class AgentResult{
		String code;
		String agent_code;
		String detail_code;

		public AgentResult(String result, String ac, String rmsg){
			code = result;
			agent_code = ac;
			detail_code = rmsg;
		}
	}

	/**
	 * Works like parseSmtpResult, with one difference: an AgentYn element is written to settings
	 * as soon as it is read, so its value is saved even if the rest of the reply fails to parse.
	 * Values other than "Y" or "N" leave the setting unchanged. On a parse error it also closes
	 * the progress dialog and finishes the activity, and it still returns the "failure" defaults
	 * to the caller.
	 */
	private AgentResult parseAgentResult(InputStream is){
		XmlPullParser parser = null;
		String resultCode = "failure";
		String resultAgeCode = "";
		String rmsg = "";
		AgentResult result = new AgentResult(resultCode, resultAgeCode, rmsg);

		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new InputStreamReader(is));

			int eventType = -1;

			while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {

				String tagName = parser.getName();

				if (tagName != null && tagName.equals("code")) {

					resultCode = parser.nextText();

					GBClientSmartPitSettingActivity.log(true, "code :" + resultCode);
				} else if (tagName != null && tagName.equals("agentcode")) {

					resultAgeCode = parser.nextText();

					GBClientSmartPitSettingActivity.log(true, "agent_code :" + resultAgeCode);
				} else if (tagName != null && tagName.equals("detailcode")) {

					rmsg = parser.nextText();

					GBClientSmartPitSettingActivity.log(true, "detail_code :" + rmsg);
				} else if(tagName != null && tagName.equals("AgentYn")){

				    String reAgentYN = parser.nextText();

				    GBClientSmartPitSettingActivity.log(true, "AgentYn :"+reAgentYN);

					if(reAgentYN != null && reAgentYN.equals("Y")){
					    SettingUtil.setAgentYn(mContext, true);
					}else if(reAgentYN != null && reAgentYN.equals("N")){
					    SettingUtil.setAgentYn(mContext, false);
					}
				}
			}

			result = new AgentResult(resultCode, resultAgeCode, rmsg);

		} catch (Exception e) {
			e.printStackTrace();

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			finish();
		}

		return result;

	}
	
	/**
	 * Receives the bitmap for the main number from QRCodeEncoder; a message with no bitmap leaves
	 * both the image and the text unchanged.
	 */
	private final Handler barcodeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.obj !=null) {

				Bitmap bitmap = (Bitmap)msg.obj;

				mSmartpit_Image.setImageBitmap(bitmap);

				String number = mBarcodeNum;

				mSmartpit_text.setText(number);
			}

		}
	};

	/**
	 * Same as barcodeHandler, but for the management-number image and text.
	 */
	private final Handler barcode_mg_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj !=null) {
				
				Bitmap bitmap = (Bitmap)msg.obj;
				
				mSmartpit_Mg_image.setImageBitmap(bitmap);
				
				String mg_number = mBarcodeMgrNum;

				mSmartpit_Mg_text.setText(mg_number);
				
			}
			
		}
	};
	
	/**
	 * Handles only SERVER_TIME_OUT_MESSAGE. It re-enables both buttons that onClick disabled
	 * before starting requestSmtpRegist, so the user can try again after closing the dialog.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case SERVER_TIME_OUT_MESSAGE :

				mAddBtn.setEnabled(true);
				mSmartpit_receive_btn.setEnabled(true);

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				AlertDialog.Builder alert = new AlertDialog.Builder(GBClientSmartPitSettingActivity.this);
				alert.setTitle(R.string.launcher_network_error);
				alert.setIcon(R.drawable.ic_dialog_menu_generic);
				alert.setMessage(R.string.login_server_no_response_summary);
				alert.setCancelable(false);
				alert.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.show();
				break;

			}
			
		}
	};

	/**
	 * Runs on the main thread after a 200 reply to the agent request. It closes the progress
	 * dialog, stores a non-empty agent code in the userinfo row whose user_id equals mUserId, and
	 * always finishes the activity, even when no code came back.
	 */
	private final Handler change_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if(mProgressDialog!= null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}

			Bundle data = msg.getData();
			String agent_code = data.getString("AGENT_CODE");

			// mUserId is read from the first userinfo row before the agent request. If there is
			// no row, it keeps its earlier value.
			if(agent_code!= null && !(agent_code.equals(""))){
				ContentValues value = new ContentValues();
				value.put("agent_code", agent_code);
				mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO, value,
						"user_id = ?", new String[]{String.valueOf(mUserId)});
			}
			finish();

		}
	};

	/**
	 * Runs on the main thread after a 200 reply to the registration request. It closes the
	 * progress dialog and re-enables the add and receive buttons before looking at the result.
	 */
	private final Handler smtp_change_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			Bundle data = msg.getData();
			String resultCode = data.getString("CODE");
			String detail_code = data.getString("DETAIL_CODE");
			String smtpNo = data.getString("SMTP_NUMBER");
			String smtpMgmtNo = data.getString("SMTP_MG_NUMBER");

			if(mProgressDialog!= null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}

			if(!mAddBtn.isEnabled()) mAddBtn.setEnabled(true);
			if(!mSmartpit_receive_btn.isEnabled()) mSmartpit_receive_btn.setEnabled(true);

			// On success both branches store the two numbers and then read them back through
			// SettingUtil, so the barcodes show the stored values; the first branch also hides the
			// add popup.
			if(resultCode.equals("success")){
				//팝업화면이면
				if(mSmartpit_add_popup.getVisibility() == View.VISIBLE){

					SettingUtil.setIsSetSmtpNumber(mContext, smtpNo);
					SettingUtil.setIsSetSmtpMgNumber(mContext, smtpMgmtNo);
					
					mBarcodeNum = SettingUtil.getIsSetSmtpNumber(mContext);
					mBarcodeMgrNum = SettingUtil.getIsSetSmtpMgNumber(mContext);
					
					mSmartpit_add_popup.setVisibility(View.GONE);
					mSmartpit_receive_popup.setVisibility(View.VISIBLE);
					showBarcodes();

//				생성화면이면
				}else{
				
					SettingUtil.setIsSetSmtpNumber(mContext, smtpNo);
					SettingUtil.setIsSetSmtpMgNumber(mContext, smtpMgmtNo);
					
					mBarcodeNum = SettingUtil.getIsSetSmtpNumber(mContext);
					mBarcodeMgrNum = SettingUtil.getIsSetSmtpMgNumber(mContext);
					
					mSmartpit_receive_popup.setVisibility(View.VISIBLE);
					showBarcodes();
				}
			}else{
				// Detail codes "1" to "4" each map to a hint toast; any other failure code shows
				// nothing.
				if(detail_code.equals("1")){
					Toast.makeText(GBClientSmartPitSettingActivity.this, R.string.smartpit_error_hint1, Toast.LENGTH_SHORT).show();
				}else if(detail_code.equals("2")){
					Toast.makeText(GBClientSmartPitSettingActivity.this, R.string.smartpit_error_hint2, Toast.LENGTH_SHORT).show();
				}else if(detail_code.equals("3")){
					Toast.makeText(GBClientSmartPitSettingActivity.this, R.string.smartpit_error_hint3, Toast.LENGTH_SHORT).show();
				}else if(detail_code.equals("4")){
					Toast.makeText(GBClientSmartPitSettingActivity.this, R.string.smartpit_error_hint4, Toast.LENGTH_SHORT).show();
				}
			}

		}
	};
	
	/**
	 * Starts two asynchronous 300x80 EAN-13 renders, one per number; each bitmap comes back to its
	 * own handler, which also sets the matching text.
	 */
	private void showBarcodes(){
		
		QRCodeEncoder encoder = new QRCodeEncoder(this);
		encoder.requestBarcode(barcodeHandler, 300, 80, BarcodeFormat.EAN_13, mBarcodeNum);
		encoder.requestBarcode(barcode_mg_Handler, 300, 80, BarcodeFormat.EAN_13, mBarcodeMgrNum);
	}

	/**
	 * Posts the user id and ctn on a new thread with 15-second connect and read timeouts. A 200
	 * reply is parsed and handed to change_handler; any other status or exception closes the
	 * progress dialog and finishes the activity, so every outcome ends the screen.
	 */
	private void requestAgentCode(){

		Thread agent_thread = new Thread(){
			public void run(){
				try {

					HttpURLConnection con = SettingUtil.openConnection("https://service.example/gc/app/GCMAgentCode.pcms");
					con.setReadTimeout(15000);
					con.setConnectTimeout(15000);
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);
					HashMap<String, String> paramMap = new HashMap<String, String>();

					Cursor c = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
							infoProjection, null, null, null);
					// With no userinfo row, mUserId keeps the value from an earlier request, or ""
					// when none has run.
					if(c != null){
						if(c.moveToFirst()){
							mUserId = c.getString(0);
						}
						c.close();
					}

					// add id
					paramMap.put("id", mUserId);

					// add ctn
					paramMap.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));

					// send request
					
					log(false, "getCtn_19 : "+ SettingUtil.getDecryptedCtnNumber(mContext));

					OutputStream os = con.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					// SettingUtil.buildQueryString turns the map into the form body, which is
					// written as UTF-8 before the response code is read.
					writer.write(SettingUtil.buildQueryString(paramMap));
					writer.flush();
					writer.close();
					os.close();
					con.connect();
					// get response
					if(con.getResponseCode() == 200) {
						com.priralio.GCAClient.login.GBClientSmartPitSettingActivity.AgentResult results = parseAgentResult(con.getInputStream());

						Message msg = change_handler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("CODE", results.code);
						data.putString("AGENT_CODE", results.agent_code);
						data.putString("DETAIL_CODE", results.detail_code);
						msg.setData(data);
						change_handler.sendMessage(msg);
					} else {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						finish();
					}
					con.disconnect();
				}catch(Exception e){
					e.printStackTrace();

					if(mProgressDialog!= null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					finish();
				}
			}
		};

		agent_thread.start();

	}

	/**
	 * Posts id, ctn and smtpNo on a new thread. smtpNo is the typed number when the add popup is
	 * visible, so the add button sends the typed text, while the receive button, with the popup
	 * hidden, sends an empty string. The reply goes to smtp_change_handler on 200, and any other
	 * result goes to mHandler.
	 */
	private void requestSmtpRegist(){

		Thread smtp_thread = new Thread(){

			public void run(){

				try {
					HttpURLConnection con = SettingUtil.openConnection("https://service.example/gc/app/GCMSmtpRegist.pcms");
					con.setReadTimeout(15000);
					con.setConnectTimeout(15000);
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);
					HashMap<String, String> paramMap = new HashMap<String, String>();

					Cursor c = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
							infoProjection, null, null, null);

					if(c != null){
						if(c.moveToFirst()){
							if(c.getCount() > 0){
								mUserId = c.getString(0);
							}
						}
						c.close();
					}

					// add id
					paramMap.put("id", mUserId);
					// add ctn
					paramMap.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
					// add smtpNo
					if(mSmartpit_add_popup.getVisibility() == View.VISIBLE){
						// The text is read when the thread runs, not when the button was clicked.
						mSmtpNumber = mSmartpit_add_editetext.getText().toString();
					}else{
						mSmtpNumber = "";
					}

					log(true, "mUserId :"+mUserId+"SettingUtil.getDecryptedCtnNumber(mContext)) :["+SettingUtil.getDecryptedCtnNumber(mContext)+"] mSmtpNumber : ["+mSmtpNumber+"]");

					paramMap.put("smtpNo", mSmtpNumber);

					// send request
					OutputStream os = con.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(paramMap));
					writer.flush();
					writer.close();
					os.close();
					con.connect();
					// get response
					if(con.getResponseCode() == 200) {

						com.priralio.GCAClient.login.GBClientSmartPitSettingActivity.SmtpResult results = parseSmtpResult(con.getInputStream());

						Message msg = smtp_change_handler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("CODE", results.code);
						data.putString("DETAIL_CODE", results.detail_code);
						data.putString("SMTP_NUMBER", results.smtpNo);
						data.putString("SMTP_MG_NUMBER", results.smtpMgmtNo);
						msg.setData(data);
						smtp_change_handler.sendMessage(msg);
					} else {
						// A non-200 status is shown as the same no-response error as an exception.
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
					con.disconnect();
				}catch(Exception e){
					e.printStackTrace();
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}
			}

		};

		smtp_thread.start();

	}

	/**
	 * Passes the boolean level and the class tag straight to LogHelper.
	 */
	private static void log(boolean level, String string) {
		LogHelper.logMessage(level, TAG, string);
	}

	/**
	 * The back key is ignored, so this screen ends through the finish() calls in the agent-code
	 * path.
	 */
	@Override
    public void onBackPressed() {

    }

	@Override
	public void onClick(View v) {
		
		// Clicking smartpit_add_btn opens the popup with an empty field and forces the keyboard
		// open; back_btn hides the popup and the keyboard again.
		switch (v.getId()) {
		
		case R.id.smartpit_add_btn:
			mSmartpit_add_popup.setVisibility(View.VISIBLE);
			mSmartpit_add_editetext.requestFocus();
			mSmartpit_add_editetext.setText("");
			InputMethodManager imm2 =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.showSoftInput(mSmartpit_add_editetext, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.smartpit_receive_btn:

			// Stays disabled until smtp_change_handler or mHandler runs, which blocks a second
			// registration request while one is in flight.
			mSmartpit_receive_btn.setEnabled(false);

			requestSmtpRegist();
			
			break;
		case R.id.add_btn:
			
				// Empty input shows the same hint3 text as server detail code "3", and no request
				// is sent.
				if(mSmartpit_add_editetext.getText().toString().equals("")){

					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(R.string.setting_notify);
					alert.setIcon(R.drawable.ic_dialog_menu_generic);
					alert.setMessage(R.string.smartpit_error_hint3);
					alert.setCancelable(false);
					alert.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show();

				}else{

					mAddBtn.setEnabled(false);

					requestSmtpRegist();
				}

			break;

		case R.id.back_btn:
			mSmartpit_add_popup.setVisibility(View.GONE);
			InputMethodManager imm3 =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm3.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.start_btn:
			// Set before the request starts, so it is true even if the agent request later fails.
			sBarcodeLayoutFocused = true;

			// The dialog is created in onCreate, so the null check only matters if a click arrives
			// before that.
			if(mProgressDialog!= null && !mProgressDialog.isShowing()){
				mProgressDialog.show();
			}

			requestAgentCode();

			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The base context is what SettingUtil, the content resolver and parseAgentResult use;
		// dialogs and toasts use the activity itself.
		mContext = getBaseContext();
		
		setContentView(R.layout.smartpit_setting_main);
	
		mSmartpit_add_popup = (RelativeLayout) findViewById(R.id.smartpit_add_popup);
		mSmartpit_receive_popup = (RelativeLayout) findViewById(R.id.smartpit_receive_popup);
		mSmartpit_Image = (ImageView) findViewById(R.id.smartpit_image);
		mSmartpit_Mg_image = (ImageView) findViewById(R.id.smartpit_mg_image);
		mSmartpit_text = (TextView) findViewById(R.id.smartpit_text);
		mSmartpit_Mg_text = (TextView) findViewById(R.id.smartpit_mg_text);
		mSmartpit_title_text = (TextView) findViewById(R.id.smartpit_title_text);
		mSmartpit_title_text2 = (TextView) findViewById(R.id.smartpit_title_text2);
		mSmartpit_add_editetext = (EditText) findViewById(R.id.smartpit_add_editetext);

		String text = (String) getResources().getString(R.string.smartpit_title1);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);

		// Locale values 0, 1, 4 and 5 show the second title line and a plain 24sp first line.
		// Values 2 and 3 hide the second line and set the text to 14sp, with part of the first
		// line enlarged. Any other value keeps the layout's defaults.
		switch (SettingUtil.getLocaleSet(mContext)) {

			case 0:
				mSmartpit_title_text2.setVisibility(View.VISIBLE);
				mSmartpit_title_text.setText("");
				mSmartpit_title_text.setText(getResources().getString(R.string.smartpit_title1));
				mSmartpit_title_text.setTextSize(24);
				break;

			case 1:
				mSmartpit_title_text2.setVisibility(View.VISIBLE);
				mSmartpit_title_text.setText("");
				mSmartpit_title_text.setText(getResources().getString(R.string.smartpit_title1));
				mSmartpit_title_text.setTextSize(24);
				break;

			case 2:
				mSmartpit_title_text2.setVisibility(View.GONE);
				mSmartpit_title_text.setTextSize(14);
				mSmartpit_title_text.setText("");

				// AbsoluteSizeSpan(85) sets a size of 85 pixels on characters 0 to 3. For a title
				// "ABCDEFG" that enlarges "ABCD", while case 3 enlarges only "BCD". The title must
				// have at least four characters, or setSpan throws.
				builder.setSpan(new AbsoluteSizeSpan(85), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				mSmartpit_title_text.append(builder);
				break;

			case 3:
				mSmartpit_title_text2.setVisibility(View.GONE);
				mSmartpit_title_text.setTextSize(14);
				mSmartpit_title_text.setText("");

				builder.setSpan(new AbsoluteSizeSpan(85), 1, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				mSmartpit_title_text.append(builder);
				break;

			case 4:
				mSmartpit_title_text2.setVisibility(View.VISIBLE);
				mSmartpit_title_text.setText("");
				mSmartpit_title_text.setText(getResources().getString(R.string.smartpit_title1));
				mSmartpit_title_text.setTextSize(24);
				break;

			case 5:
				mSmartpit_title_text2.setVisibility(View.VISIBLE);
				mSmartpit_title_text.setText("");
				mSmartpit_title_text.setText(getResources().getString(R.string.smartpit_title1));
				mSmartpit_title_text.setTextSize(24);
				break;

			default:
				break;
		}
		
		View mSmartpit_add_btn = findViewById(R.id.smartpit_add_btn);
		mSmartpit_add_btn.setOnClickListener(this);
		
		mSmartpit_receive_btn = (LinearLayout) findViewById(R.id.smartpit_receive_btn);
		mSmartpit_receive_btn.setOnClickListener(this);
		
		View mBack_Btn = findViewById(R.id.back_btn);
		mBack_Btn.setOnClickListener(this);
		
		mAddBtn = (Button)findViewById(R.id.add_btn);
		mAddBtn.setOnClickListener(this);
		
		View mStartBtn = findViewById(R.id.start_btn);
		mStartBtn.setOnClickListener(this);

		// A borderless dialog holding only a spinner. Because it is not cancelable, it goes away
		// only through the dismiss calls in the handlers and failure paths.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			// swallow the first press of the search key while the progress wheel is showing
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if( keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0 ){
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * These lifecycle overrides only call through to Activity; nothing here stops a running
	 * request thread, so its Message can still reach a handler after the activity finishes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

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
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
