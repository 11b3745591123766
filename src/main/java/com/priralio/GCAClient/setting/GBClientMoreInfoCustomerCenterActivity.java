/*
 * Collects a customer-center inquiry from the signed-in user and posts it to a server over HTTPS,
 * closing the screen when the server reports success. initViews reads the user id from the
 * settings content provider, shows it as the sender, and keeps the send button enabled only while
 * the message box holds text. Pressing send shows a non-cancelable progress dialog and posts
 * REQUEST_PROCESS to mHandler, which starts sendInquiry on a new thread. That thread writes the
 * form, parses the code element of the XML reply and passes it to a second main-thread handler.
 * Failures go back through mHandler and only dismiss the dialog.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientMoreInfoCustomerCenterActivity extends Activity implements View.OnClickListener{
	private static final String TAG = GBClientMoreInfoCustomerCenterActivity.class.getSimpleName();
	private AppActivityManager mActivityManager = AppActivityManager.getInstance();
	private ImageView mBackBtn;
	private Context mContext;
	private Button mMyCSHistoryBtn;
	private TextView mSenderId;
	private EditText mMessageEditText;
	private String mUserId = "";
	/**
	 * The projection and index must stay in step: USER_ID_INDEX 0 refers to "user_id", the only
	 * column requested.
	 */
	final String[] infoProjection={"user_id"};
	final int USER_ID_INDEX = 0;
	private Button mSendBtn;
	private Dialog mProgressDialog;
	
	/**
	 * These are the what-codes for mHandler. REQUEST_FAILED_MESSAGE only dismisses the progress
	 * dialog, and REQUEST_PROCESS starts the network send.
	 */
	private final int REQUEST_FAILED_MESSAGE = 4000;
	private final int REQUEST_PROCESS = 4001;
	
	/**
	 * Walks every event of the XML reply and keeps the text of the last element named code. With
	 * no such element the result is "failure". Any read or parse exception also yields "failure",
	 * even if a code was already read, because result is rebuilt only after the loop ends.
	 * Example: a body containing code "success" returns a result whose code is "success".
	 */
	private RequestResult parseResultCode(InputStream inputStream) {
		String code = "failure";
		RequestResult result = new RequestResult("failure");
		try {
			// create XmlPullParserFactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			// Creates a new pull parser instance
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new InputStreamReader(inputStream));

			while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
				String tag = xmlPullParser.getName();
				if (tag != null && tag.equals("code")) {
					code = xmlPullParser.nextText();
					logDebug(true, "code :" + code);
				}
			}
			result = new RequestResult(code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void sendInquiry() {
        new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                	// The default certificate is installed before the first attempt. If the
                	// handshake still fails when the output stream is opened, the catch below
                	// installs the server certificate and retries once on a fresh connection with
                	// the same settings. A second failure falls through to the outer catch.
                	SettingUtil.installDefaultCertificate(GBClientMoreInfoCustomerCenterActivity.this);
                    String pcmsUrl = "https://pcms.example/gc/app/GCMCustQuestion.pcms";
                    connection = SettingUtil.openConnection(pcmsUrl);
                    connection.setReadTimeout(15000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    
                    OutputStream os = null;
                    // The form carries the user id from the content provider and the ctn and ncode
                    // values from SettingUtil. The message text passes through SettingUtil.escape
                    // before buildQueryString joins the fields.
                    HashMap<String, String> para = new HashMap<String, String>();
    	            para.put("id", mUserId);
    	            para.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
    	            para.put("content", SettingUtil.escape(mMessageEditText.getText().toString()));
    	            para.put("ncode", SettingUtil.getNcode(mContext));
    	            
	            	try {
	            		os = connection.getOutputStream();
	            	} catch(SSLHandshakeException sexe) {
                		SettingUtil.installServerCertificate(GBClientMoreInfoCustomerCenterActivity.this);
    	                connection = SettingUtil.openConnection(pcmsUrl);
    	                connection.setRequestMethod("POST");
    	                connection.setReadTimeout(15000);
    	                connection.setConnectTimeout(15000);
    	                connection.setDoInput(true);
    	                connection.setDoOutput(true);
    	                os = connection.getOutputStream();
    	            }
                    
	            	// UTF-8 처리
                    BufferedWriter writer = new BufferedWriter(
                    		new OutputStreamWriter(os, "UTF-8"));
                    
                    String queryString = SettingUtil.buildQueryString(para);
                    writer.write(queryString);
                    writer.flush();
                    writer.close();
                    os.close();

                    // The body is fully written and its streams closed before the status is read.
                    // getResponseCode waits for the reply, bounded by the 15000 ms timeouts set
                    // above.
                    connection.connect();
                    int status = connection.getResponseCode();
                    // Only HTTP 200 delivers a parsed code to handler. Any other status is treated
                    // like a network failure: the dialog is dismissed and the screen stays open
                    // with the message still typed.
                    if (status == 200) {
                    	InputStream is = connection.getInputStream();
                        RequestResult rcode = parseResultCode(is);
                        try {
                        	is.close();
                        } catch (Exception ce) {
                        	ce.printStackTrace();
                        }
                        
                        Message msg = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("CODE", rcode.code);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(REQUEST_FAILED_MESSAGE);
                    }
                    connection.disconnect();
                } catch (Exception e) {
        			e.printStackTrace();
        			mHandler.sendEmptyMessage(REQUEST_FAILED_MESSAGE);
        		} finally {
        			if (connection != null) connection.disconnect();
        		}
            }
        }.start();
    }
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there.
	 * That lets it dismiss the dialog safely after a failure on the worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_FAILED_MESSAGE: 
				if(mProgressDialog != null && mProgressDialog.isShowing()) 
					mProgressDialog.dismiss();
				break;
			case REQUEST_PROCESS:
				sendInquiry();
				
				break;
			
			}
		}
	};
	
	/**
	 * Receives the parsed code from sendInquiry. "success" dismisses the dialog, shows a toast,
	 * asks the activity manager to close the QnA screen and finishes this one. Any other code,
	 * such as the default "failure", dismisses the dialog and finishes without a toast.
	 */
	private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String sendStatus = msg.getData().getString("CODE");
            
            if (sendStatus.equals("success")) {
            	if(mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
            	Toast.makeText(GBClientMoreInfoCustomerCenterActivity.this, R.string.cs_transfer_complete, Toast.LENGTH_SHORT).show();
            	
            	// QnA 페이지 종료
            	mActivityManager.finish_QnA_Activity();
            	finish();
            	
            } else {
            	if(mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
            	finish();
            }
            

        }
    };
	
	private void initViews() {
		RelativeLayout mTitleBar = (RelativeLayout) findViewById(R.id.cc_title_bar);
		Bitmap bg;
		bg = BitmapFactory.decodeResource(this.getResources(), R.drawable.top_bg);
		BitmapDrawable bgDrawable = new BitmapDrawable(bg);
		bgDrawable.setTileModeX(Shader.TileMode.REPEAT);
		mTitleBar.setBackgroundDrawable(bgDrawable);
		
		LinearLayout mMainLayout = (LinearLayout) findViewById(R.id.main_layout);
		bg = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_nation_3_pattern);
		bgDrawable = new BitmapDrawable(bg);
		bgDrawable.setTileModeX(Shader.TileMode.REPEAT);
		mMainLayout.setBackgroundDrawable(bgDrawable);
		
		mMyCSHistoryBtn = (Button) findViewById(R.id.cs_my_history_btn);
		mMyCSHistoryBtn.setOnClickListener(this);
		
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		

		// Takes user_id from the first row of the user-info table. With a null cursor or no rows,
		// mUserId stays "" and an empty sender is both shown and sent.
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(
				GBClientSettingDBProvider.CONTENT_URI_USERINFO, 
				infoProjection, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				mUserId = cursor.getString(USER_ID_INDEX);
				
			}
			cursor.close();
		}
		
		mSenderId = (TextView) findViewById(R.id.sender_email);
		mSenderId.setText(mUserId);
		
		mMessageEditText = (EditText) findViewById(R.id.cs_message);
		mMessageEditText.setScrollbarFadingEnabled(false);
		// While a finger is down, the outer ScrollView is told not to steal the gesture, so the
		// text box can scroll its own content. ACTION_UP hands scrolling back to the ScrollView.
		mMessageEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final ScrollView sv = (ScrollView) findViewById(R.id.main_scroll_view);

				if(event.getAction() == MotionEvent.ACTION_UP) {
					 sv.requestDisallowInterceptTouchEvent(false);
				}else {
				    
					sv.requestDisallowInterceptTouchEvent(true);
					
				}
				// After each touch event the outer ScrollView scrolls to its bottom 200 ms later.
				// Returning false still lets the EditText handle the touch itself, for focus and
				// cursor placement.
				sv.postDelayed(new Runnable() {
					public void run() {
						sv.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}, 200L); // postDelayed
					return false;
				}
		});
		
		TextWatcher messageWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Send is enabled only while the message has at least one character. Example:
				// deleting the last character disables it again.
				if(s.toString().length() > 0) {
					mSendBtn.setEnabled(true);
				} else {
					mSendBtn.setEnabled(false);
				}
			}
		};

		mMessageEditText.addTextChangedListener(messageWatcher);
		mMessageEditText.requestFocus();
		
		// 전송 요청중 다이얼로그 생성
		mSendBtn = (Button) findViewById(R.id.send_btn);
		mSendBtn.setOnClickListener(this);
		// Starts disabled because the box is empty until the watcher sees text.
		mSendBtn.setEnabled(false);
		
		mProgressDialog = new Dialog(GBClientMoreInfoCustomerCenterActivity.this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(GBClientMoreInfoCustomerCenterActivity.this), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& keyEvent.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}			
			}
		});
		
	}
	
	/**
	 * Holds only the code string read from the server reply, or "failure" when none could be read.
	 */
	private class RequestResult {
		String code;
		public RequestResult(String code) {
			this.code = code;
		}
	}
	
	/**
	 * Forwards the message to LogHelper under this class's TAG; the flag controls whether it is
	 * logged.
	 */
	private static void logDebug(boolean isDebuggable, String message) {
		LogHelper.logMessage(isDebuggable, TAG, message);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.cs_my_history_btn:
			Intent intent = new Intent(this, GBClientMoreInfoInquiryWebActivity.class);
			startActivity(intent);
			break;
		case R.id.send_btn:
			// The dialog is shown first so it covers the whole round trip. The request is then
			// routed through mHandler, which spawns the worker thread.
			mProgressDialog.show();
			mHandler.sendEmptyMessage(REQUEST_PROCESS);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* 여기서 locale 세팅을 해 주어야, 아래 setContentView() 에서 적용할 layout 이 locale 에 맞춰서 올라가게 된다. */
		SettingUtil.applyLocale(this);

		mContext = getBaseContext();
		// Window features must be requested before setContentView, or Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_info_customer_center);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 다이얼로그 쓰는 경우에 dismiss 방어 코드가 필수임
		if(mProgressDialog != null && mProgressDialog.isShowing()) 
			mProgressDialog.dismiss();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
    }
	


}
