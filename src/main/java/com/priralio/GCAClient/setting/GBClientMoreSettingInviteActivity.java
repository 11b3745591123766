/*
 * Lets the user text an invitation to a phone number and, once the SMS is reported sent, registers
 * the invite with a server over HTTPS. The send button is enabled only while both fields hold
 * text. Pressing it shows a progress wheel and calls sendSms, whose sent receiver posts
 * INVITE_PROCESS to mHandler, which starts sendInvite on a worker thread. That thread posts either
 * a parsed reply to handler or SERVER_TIME_OUT_MESSAGE to mHandler; both handlers run on the main
 * thread and end in a toast or dialog. Dialogs raised while paused are kept in mMissedDialog and
 * replayed from onResume.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

public class GBClientMoreSettingInviteActivity extends Activity implements View.OnClickListener {
	private static final String TAG = GBClientMoreSettingInviteActivity.class.getSimpleName();
	private Context mContext;
	/**
	 * Progress wheel shown from pressing send until a reply, SMS failure or network error arrives;
	 * it is built in initViews, so it is null before that.
	 */
	Dialog mProgressDialog;
	private ImageView mBackBtn;
	private Button mSendBtn;
	private EditText mReceiverEditText;
	private EditText mMessageEditText;
	/**
	 * Message codes for mHandler; mMissedDialog stores one of these and uses 0 to mean nothing is
	 * pending.
	 */
	private final int INVITE_PROCESS = 2000;
	private final int INVITE_FAIL_CODE1 = 2001;
	private final int SERVER_TIME_OUT_MESSAGE = 2002;
	private final int SMS_SEND_FAIL = 2003;
	/**
	 * Projection for the user-info query in initViews; USER_ID_INDEX is the column's position in
	 * it.
	 */
	final String [] infoProjection = new String[] {"user_id"};
	final int USER_ID_INDEX = 0;
	/**
	 * Sent to the server as the id parameter; it stays empty if the user-info query returns no
	 * row.
	 */
	private String mUserId = "";
	
	/**
	 * Set in onResume and cleared in onPause; the dialog cases in mHandler show their dialog only
	 * while this is true.
	 */
	private boolean isForeground = false;
	/**
	 * The what of a dialog that could not be shown while paused, or 0; onResume re-posts it, and
	 * showing the dialog resets it to 0.
	 */
	private int mMissedDialog = 0;
	
	private static void log(boolean isError, String msg){
    	LogHelper.logMessage(isError, TAG, msg);
    }
	
	/**
	 * Holds the text of the reply's code and detailcode elements.
	 */
	private class InviteResult{
		String code;
		String detailcode;
		public InviteResult(String code, String detailcode)
		{
			this.code = code;
			this.detailcode = detailcode;
		}
	};
	
	/**
	 * Takes the text of each code and detailcode element from the XML body; if an element repeats,
	 * the last one wins. It starts from code failure and an empty detailcode, and ret is replaced
	 * only after the loop ends, so any exception returns those defaults even if some elements were
	 * read. For example, a body holding only <code>success</code> yields (success, empty).
	 */
	private InviteResult parseInviteResponse(InputStream inputStream) {
        XmlPullParser p = null;
        String code = "failure";
        String detailcode = "";
        
        InviteResult ret = new InviteResult(code, detailcode);
        
        try {
            p = XmlPullParserFactory.newInstance().newPullParser();
            p.setInput(new InputStreamReader(inputStream));

            // Events with no name, such as text, are skipped; nextText leaves the parser on the
            // element's end tag, which the next call steps past.
            while (p.next() != XmlPullParser.END_DOCUMENT) {
                String name = p.getName();
                if (name != null && name.equals("code")) {
                    code = p.nextText();
                    log(true, "code :" + code);
                } else if (name != null && name.equals("detailcode")) {
                	detailcode = p.nextText();
                    log(true, "detailcode :" + detailcode);
                }
            }
            
            ret = new InviteResult(code, detailcode);
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return ret;
	}
	
	/**
	 * Posts the user id and the entered number as a form body from a new thread, so the network
	 * call runs off the main thread; the outcome goes back through handler or mHandler so that
	 * dialogs are built on the main thread.
	 */
	private void sendInvite()
	{
		new Thread() {
			public void run() {
				OutputStream out = null;
				HttpURLConnection connection = null;
				
				try {					
					SettingUtil.installDefaultCertificate(GBClientMoreSettingInviteActivity.this);
					
					connection = SettingUtil.openConnection("https://invite.example/gc/app/GCMFriendInvite.pcms");
					// Both timeouts are 15 seconds; exceeding either throws into the outer catch,
					// which posts SERVER_TIME_OUT_MESSAGE.
					connection.setReadTimeout(15000);
					connection.setConnectTimeout(15000);
				    connection.setRequestMethod("POST");
				    connection.setDoInput(true);
				    connection.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();
					// buildQueryString turns these two entries into the request body.
					params.put("id", mUserId);
	            	params.put("ctn", mReceiverEditText.getText().toString());

					try 
					{
						out = connection.getOutputStream();
					} 
					catch (SSLHandshakeException handShakeEx) 
					{
						// The default certificate is tried first. Only when the handshake fails is
						// the server certificate installed and a new connection opened with the
						// same timeouts and method.
						SettingUtil.installServerCertificate(GBClientMoreSettingInviteActivity.this);
						
						connection = SettingUtil.openConnection("https://invite.example/gc/app/GCMFriendInvite.pcms");
						connection.setReadTimeout(15000);
						connection.setConnectTimeout(15000);
					    connection.setRequestMethod("POST");
					    connection.setDoInput(true);
					    connection.setDoOutput(true);
					    out = connection.getOutputStream();
					}
					// The body is written as UTF-8 and closed before the response code is
					// requested.
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
				    out.close();
				    connection.connect();
		    		
	        		// Only status 200 posts a result to handler; any other status shows the network-error dialog.
	        		if(connection.getResponseCode() == 200)
	        		{
	        			// A 200 reply is parsed and its two strings travel in a Bundle under CODE
	        			// and DETAIL_CODE; handler reads only the Bundle, not the message's what.
	        			InviteResult inviteResult = parseInviteResponse(connection.getInputStream());
	        			
	        			Message msg = handler.obtainMessage();
		        		Bundle bd = new Bundle();
		        	    bd.putString("CODE", inviteResult.code);
		        	    bd.putString("DETAIL_CODE", inviteResult.detailcode);
		        	    msg.setData(bd);
		        	    handler.sendMessage(msg);
	        		}
	        		else
	        		{
	        			mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
	        		}
	        		
	        		connection.disconnect();		        		
				} catch (Exception e) {
					// Any exception, including a failed retry handshake or a timeout, disconnects
					// an opened connection and shows the same network-error dialog as a non-200
					// reply.
					e.printStackTrace();
					
		        	if(connection != null) {
		        		connection.disconnect();
		        	}
		        	mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}
			};
		}.start();
	}
	
	/**
	 * Created on the main thread, so the worker thread and the SMS receiver send their UI work
	 * here.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			AlertDialog.Builder alert;
			
			switch(msg.what){
			// Posted by the sent receiver, so the server call happens only after the SMS went out.
			case INVITE_PROCESS : 
				sendInvite();
				break;
				
			// Raised by handler when the reply lacks success and detailcode is 1; OK only
			// dismisses the dialog and leaves the form open for another try.
			case INVITE_FAIL_CODE1:
				alert = new AlertDialog.Builder(GBClientMoreSettingInviteActivity.this);
	            alert.setTitle(R.string.setting_notify);
	            alert.setIcon(R.drawable.ic_dialog_menu_generic);
	            alert.setMessage(R.string.setting_invite_fail_code1);
	            
	            alert.setCancelable(false);
	            alert.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	            
	            if (isForeground) {
		            alert.show();	  
		            mMissedDialog = 0;
				}
				else {
					mMissedDialog = INVITE_FAIL_CODE1;
				}
				break;
				
			// Posted for a non-200 reply or any exception in sendInvite; unlike the fail dialog,
			// OK here also finishes the activity.
			case SERVER_TIME_OUT_MESSAGE:
				 if(mProgressDialog != null) {
			        	if(mProgressDialog.isShowing()) {
			        		mProgressDialog.dismiss();
			        	}                
			        }
				
				alert = new AlertDialog.Builder(GBClientMoreSettingInviteActivity.this);
	            alert.setTitle(R.string.launcher_network_error);
	            alert.setIcon(R.drawable.ic_dialog_menu_generic);
	            alert.setMessage(R.string.login_server_no_response_summary);
	            
	            alert.setCancelable(false);
	            alert.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
	            
	            if (isForeground) {
		            alert.show();
		            mMissedDialog = 0;
				}
				else {
					mMissedDialog = SERVER_TIME_OUT_MESSAGE;
				}
	            break;	
	            
			// Posted by the sent receiver for the listed SmsManager errors and shown as a toast,
			// without the foreground check the dialogs use.
			case SMS_SEND_FAIL :
				Toast toast = Toast.makeText(GBClientMoreSettingInviteActivity.this.getBaseContext(), "SMS Send Fail !!", Toast.LENGTH_SHORT);
				toast.show();
				
				break;
	            
			}
		}
	};
	
	/**
	 * Takes parsed server replies. Code success shows a toast and closes the screen, detailcode 1
	 * leads to the INVITE_FAIL_CODE1 dialog, and any other pair only dismisses the progress wheel.
	 * Both strings are non-null because parseInviteResponse starts from non-null defaults and
	 * nextText returns a string.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String code = (String) msg.getData().getString("CODE");
			String detailcode = (String) msg.getData().getString("DETAIL_CODE");
			
	        if(mProgressDialog != null) {
	        	if(mProgressDialog.isShowing()) {
	        		mProgressDialog.dismiss();
	        	}                
	        }
	        
	        if(code.equals("success")) {
				Toast.makeText(GBClientMoreSettingInviteActivity.this.getBaseContext(), R.string.setting_invite_success, Toast.LENGTH_SHORT).show();
				finish();
	        } else if(detailcode.equals("1")){
	        	mHandler.sendEmptyMessage(INVITE_FAIL_CODE1);
			}
		}
	};
	
	/**
	 * Sends message to phoneNumber as one or more SMS parts and reports the result through
	 * receivers registered for the SMS_SENT and SMS_DELIVERED actions.
	 */
	private void sendSms(String phoneNumber , String message)
	{
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

		//---when the SMS has been sent---
		registerReceiver(new BroadcastReceiver(){
		@Override public void onReceive(Context arg0, Intent arg1) {
			
		// Activity.RESULT_OK moves on to the server call, the four listed errors dismiss the wheel
		// and show the failure toast, and any other code leads only to unregistering.
		switch(getResultCode())
		{
			case Activity.RESULT_OK:
				mHandler.sendEmptyMessage(INVITE_PROCESS);
				break;
				
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				if(mProgressDialog != null) {
		        	if(mProgressDialog.isShowing()) {
		        		mProgressDialog.dismiss();
		        	}                
		        }
				mHandler.sendEmptyMessage(SMS_SEND_FAIL);
				break;
			}
		// The receiver removes itself after its first broadcast, so each registration handles one
		// send.
		unregisterReceiver(this);
		}
		}, new IntentFilter(SENT));

		//---when the SMS has been delivered---
		registerReceiver(new BroadcastReceiver(){
		@Override public void onReceive(Context arg0, Intent arg1) {
			// Delivery reports lead to no action; the receiver removes itself after the first
			// report.
			unregisterReceiver(this);
		}
		}, new IntentFilter(DELIVERED));

		SmsManager sms = SmsManager.getDefault();
		// divideMessage splits text longer than one SMS. If it yields three parts, parts 0 and 1
		// go out with no sent intent and part 2 with sentPI, so the sent receiver fires once per
		// invite.
		ArrayList<String> divideMessage = sms.divideMessage(message);

		// only the last part reports the sent result
		for(int i = 0; i < divideMessage.size();i++){
			String msg = (String)divideMessage.get(i);
			if(i == divideMessage.size()-1)
			sms.sendTextMessage(phoneNumber, null, msg, sentPI, deliveredPI);
			else
			sms.sendTextMessage(phoneNumber, null, msg, null, deliveredPI);
		}
	}
	
	/**
	 * Enables send only while this field and the message field each hold at least one character;
	 * MessageTextWatcher does the same with the roles swapped, so the field changed last decides.
	 */
	private class ReceiverTextWatcher implements TextWatcher {
 		@Override
 		public void afterTextChanged(Editable s) {
 										
 		}
 		@Override
 		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 			
 		}
 		@Override
 		public void onTextChanged(CharSequence s, int start, int before, int count) {
 			
 			if(s.toString().length() > 0){
 				if(mMessageEditText.getText().toString().length() > 0){
 					mSendBtn.setEnabled(true);
 				}else{
 					mSendBtn.setEnabled(false);
 				}
 			}else{
 				mSendBtn.setEnabled(false);
 			}
	 	}
 	};
 	
 	private class MessageTextWatcher implements TextWatcher {
 		@Override
 		public void afterTextChanged(Editable s) {
 										
 		}
 		@Override
 		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 			
 		}
 		@Override
 		public void onTextChanged(CharSequence s, int start, int before, int count) {
 			
 			if(s.toString().length() > 0){
 				if(mReceiverEditText.getText().toString().length() > 0){
 					mSendBtn.setEnabled(true);
 				}else{
 					mSendBtn.setEnabled(false);
 				}
 			}else{
 				mSendBtn.setEnabled(false);
 			}
	 	}
 	};

	/**
	 * Binds views and listeners, builds the progress wheel and loads the user id; it has to run
	 * after setContentView because every lookup uses findViewById.
	 */
	private void initViews(){
		LinearLayout mTitleLinearLayout =  (LinearLayout) findViewById(R.id.title_bar);
		Bitmap  bitmap;
		BitmapDrawable bitmapDrawable;
	    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
	    bitmapDrawable = new BitmapDrawable(bitmap);
	    // Only the X axis repeats, so the bitmap tiles across the bar's width.
	    bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
	    mTitleLinearLayout.setBackgroundDrawable(bitmapDrawable);
	    
	    RelativeLayout mBottomLayout =  (RelativeLayout) findViewById(R.id.button_area);
	    BitmapDrawable bitmapDrawable_bottom;
	    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_bottom_btn);
	    bitmapDrawable_bottom = new BitmapDrawable(bitmap);
	    bitmapDrawable_bottom.setTileModeX(Shader.TileMode.REPEAT);
	    mBottomLayout.setBackgroundDrawable(bitmapDrawable_bottom);
	    
	    mBackBtn = (ImageView) findViewById(R.id.back_btn);
	    mBackBtn.setOnClickListener(this);
	    mSendBtn = (Button) findViewById(R.id.send_btn);
	    mSendBtn.setOnClickListener(this);
	    // Starts disabled; the two text watchers enable it once both fields have text.
	    mSendBtn.setEnabled(false);
	    
	    mReceiverEditText = (EditText) findViewById(R.id.invite_number);
	    mReceiverEditText.addTextChangedListener(new ReceiverTextWatcher());
	    
	    mMessageEditText = (EditText) findViewById(R.id.invite_message);
	    mMessageEditText.addTextChangedListener(new MessageTextWatcher());
	    
	    // A dialog holding only a spinner; being non-cancelable, the back key does not close it
	    // during a send.
	    mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        ProgressBar pb = new ProgressBar(this);
        mProgressDialog.addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        	@Override
        	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        		// Consumes the first press of the search key; repeats and all other keys fall
        		// through.
        		if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
        			return true;
        		
        		return false;
        	}
        });
        
        // Reads user_id from the first row only: the loop breaks on its first pass, and
        // moveToFirst returns false on an empty cursor, which leaves mUserId empty.
        Cursor mCursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, null, null, null);
		if (mCursor != null) {
			while(mCursor.moveToFirst()) {
				if (mCursor.getCount() > 0) {
					mUserId = mCursor.getString(USER_ID_INDEX);
				}
				break;
			}
			mCursor.close();		
		}
		// place the cursor at the end of the message text
		int length = mMessageEditText.length();
		mMessageEditText.setSelection(length);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn : 
			finish();
			break;
			
		case R.id.send_btn : 
			// The wheel is shown before the SMS is sent and dismissed later by whichever result
			// path runs.
			mProgressDialog.show();
			sendSms(mReceiverEditText.getText().toString(), mMessageEditText.getText().toString());
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		SettingUtil.applyLocale(this);
		
		mContext = getBaseContext();
		// requestWindowFeature has to precede setContentView, and initViews has to follow it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_setting_invite);
		
		initViews();	
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Dismisses a still-showing wheel so its window is not left attached to the destroyed
		// activity.
		if(mProgressDialog != null)
		{
			if(mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		// From here on, mHandler stores dialogs in mMissedDialog instead of showing them.
		isForeground = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		isForeground = true;
		// Re-posts a dialog held back while paused; mHandler resets mMissedDialog once it shows.
		if(mMissedDialog != 0) {
			mHandler.sendEmptyMessage(mMissedDialog);
		}
	}
}
