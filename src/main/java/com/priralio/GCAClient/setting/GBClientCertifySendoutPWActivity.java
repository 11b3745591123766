/*
 * Runs a two-step phone check before opening GBClientSetSendoutPWActivity: first it asks the
 * server to send a code, then it posts the code the user typed. Each request runs on its own
 * worker thread, parses the XML reply and posts the outcome to a main-thread Handler, handler for
 * the send step and certi_handler for the check step. Non-200 responses, exceptions and failed
 * send replies go to mHandler as SERVER_TIME_OUT_MESSAGE. That shows an error dialog, or, while
 * the activity is in the background, stores the message code in mMissedDialog so that onResume can
 * replay it.
 */
package com.priralio.GCAClient.setting;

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
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientCertifySendoutPWActivity extends Activity implements View.OnClickListener{
	private final static String TAG = GBClientCertifySendoutPWActivity.class.getSimpleName();
	/**
	 * These are the message codes for mHandler. SERVER_TIME_OUT_MESSAGE is also the value stored
	 * in mMissedDialog, so the stored value can be resent unchanged.
	 */
	private final int SERVER_TIME_OUT_MESSAGE = 7000;
	private final int GET_CERTINUM_PROCESS = 7001;
	
	private AppActivityManager mActivityManager = AppActivityManager.getInstance();
	private Context mContext;

	private Dialog mProgressDialog = null;
	/**
	 * Zero means no dialog is pending. Any other value is the message code that onResume will
	 * resend.
	 */
	private int mMissedDialog = 0;
	/**
	 * Set in onResume and cleared in onPause; it decides whether the error dialog is shown now or
	 * deferred.
	 */
	private boolean isForeground;

	private Button mSendCodeBtn;
	private ImageView mBackBtn;
	private TextView mRetryBtn;
	private EditText mCodeEditText;
	private Button mOkBtn;
	/**
	 * Filled on the worker thread in requestPinCodeCheck just before the request is posted, and
	 * passed to the next screen once the check succeeds.
	 */
	private String mPinCode = "";

	/**
	 * Set to true by the Timer thread 120 seconds after a successful send.
	 */
	private boolean mTimeOver;
	private Timer mTimer = null;

	/**
	 * Created while the activity is constructed on the main thread, so messages from worker and
	 * Timer threads are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// The progress wheel is dismissed first so the error dialog is not left behind it.
			case SERVER_TIME_OUT_MESSAGE:
				if(mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(GBClientCertifySendoutPWActivity.this);
				builder.setTitle(R.string.launcher_network_error).setIcon(R.drawable.ic_dialog_menu_generic).setMessage(R.string.login_server_no_response_summary).setCancelable(false);
				builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				// While the activity is in the background the dialog is not shown. Its code is
				// kept instead, so onResume resends this same message and the dialog appears then.
				if(isForeground) {
					builder.show();
					mMissedDialog = 0;
				}else {
					mMissedDialog = SERVER_TIME_OUT_MESSAGE;
				}
				
				break;
				
			// Posted by the one-second timers in onClick. Calling requestCertiNumber from here
			// means its worker thread is always started from the UI thread.
			case GET_CERTINUM_PROCESS:
				requestCertiNumber();
				break;
			}
		}
	};

	/**
	 * Receives the outcome of requestCertiNumber, whose worker always puts "RESULT" as either
	 * "success" or "failed".
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			Bundle bundle = msg.getData();
			String result = bundle.getString("RESULT");

			if(result.equals("success")) {
				// Each successful send starts a fresh 120000 ms (two-minute) window. Any earlier
				// timer is cancelled first, so only one window runs at a time.
				mTimeOver = false;
				if(mTimer != null){
					mTimer.cancel();
				}
				
				TimerTask timeoutTask = new TimerTask() 
				{
				    public void run() {
				    	this.cancel();
				    	mTimeOver = true;
				    }
				};

				mTimer = new Timer();
				mTimer.schedule(timeoutTask, 120000);
				
				Toast.makeText(GBClientCertifySendoutPWActivity.this, R.string.ctn_noti_get_certi_number, Toast.LENGTH_LONG).show();
				mSendCodeBtn.setText(getResources().getString(R.string.sendout_complete_authentication_code));
				// The send button stays disabled after a successful send. The retry text is then
				// the remaining way to ask for another code.
				mSendCodeBtn.setEnabled(false);
			}else {
				// A failed reply shows the same network error dialog as a timeout.
				mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
			}
		}
	};

	/**
	 * Receives the outcome of requestPinCodeCheck. CODE and DETAIL_CODE come from
	 * parseCertiResult, so they are never null; they default to "failure" and "".
	 */
	private final Handler certi_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			Bundle b = msg.getData();

			String code = b.getString("CODE");
			String detail_code = b.getString("DETAIL_CODE");

			// For example, a reply whose code is "success" opens the next screen with the typed
			// code as the PinCode extra, and this activity stays open.
			if(code.equals("success")) {
				//인증 될 경우
				Intent intent_pnoneSettingScreen = new Intent(GBClientCertifySendoutPWActivity.this, GBClientSetSendoutPWActivity.class);
				intent_pnoneSettingScreen.putExtra("PinCode", mPinCode);
				startActivity(intent_pnoneSettingScreen);
			}else {
				// Only detail codes 3, 1 and 5 produce a dialog. Any other value, including the
				// empty default, just dismisses the progress wheel and leaves the screen
				// unchanged.
				if(detail_code.equals("3")) {
					//인증 시간이 초과되었습니다.
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientCertifySendoutPWActivity.this);
					builder.setTitle(R.string.setting_notify).setIcon(R.drawable.ic_dialog_menu_generic).setMessage(R.string.ctn_certi_timeover).setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}else if(detail_code.equals("1")) {
					//잘못 된 인증번호
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientCertifySendoutPWActivity.this);
					builder.setTitle(R.string.setting_notify).setIcon(R.drawable.ic_dialog_menu_generic).setMessage(R.string.ctn_certi_number_invalid).setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}else if(detail_code.equals("3")) {
					//인증 시간이 초과되었습니다.
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientCertifySendoutPWActivity.this);
					builder.setTitle(R.string.setting_notify).setIcon(R.drawable.ic_dialog_menu_generic).setMessage(R.string.ctn_certi_timeover).setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}else if(detail_code.equals("5")) {
					//해당 고객은 페이스북 가입자가 아닙니다
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientCertifySendoutPWActivity.this);
					builder.setTitle(R.string.setting_notify).setIcon(R.drawable.ic_dialog_menu_generic).setMessage(R.string.set_sendout_pw_not_facebook_user).setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingUtil.applyLocale(this);

		// Kept so the worker threads can read user settings through SettingUtil.
		mContext = getBaseContext();

		// Android requires requestWindowFeature to be called before setContentView, and throws
		// otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendout_pw_phone_certification);

		initViews();
		
		// Registered here and removed in onDestroy, so finishAllActivity can close this screen
		// along with the others.
		mActivityManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityManager.removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		// Replays a dialog that arrived while paused. Because isForeground is now true, mHandler
		// shows it and resets mMissedDialog to 0.
		if(mMissedDialog != 0) {
			mHandler.sendEmptyMessage(mMissedDialog);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling finishes this activity, and then every other activity tracked
		// by the manager is closed as well.
		mActivityManager.finishAllActivity();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_btn : {
			mActivityManager.finishAllActivity();
			break;
		}

		// The send button and the retry text both wait one second behind the progress wheel and
		// then post GET_CERTINUM_PROCESS. Each press creates its own Timer, which cancels itself
		// once it fires.
		case R.id.send_code_btn : {
			//번호 전송시 시간 대기
			mProgressDialog.show();

			final Timer timer = new Timer();
			TimerTask timeoutTask = new TimerTask()
			{
				public void run()
				{
					this.cancel();
					timer.cancel();
					mHandler.sendEmptyMessage(GET_CERTINUM_PROCESS);
				}
			};

			timer.schedule(timeoutTask, 1000);
			break;
		}

		// The continue button is enabled only while the code field holds text, so this path has
		// text to send.
		case R.id.continue_btn : {
			mProgressDialog.show();
			requestPinCodeCheck();
			break;
		}
		case R.id.retry_txt: 
		 {	
			mProgressDialog.show();

			final Timer timer = new Timer();
			TimerTask timeoutTask = new TimerTask()
			{
				public void run()
				{
					this.cancel();
					timer.cancel();
					mHandler.sendEmptyMessage(GET_CERTINUM_PROCESS);
				}
			};

			timer.schedule(timeoutTask, 1000);
			
			break;
		 }
		}
	}

	/**
	 * Runs the send-code request on a new thread. A 200 reply reaches the UI through handler; a
	 * non-200 status or any exception goes to mHandler.
	 */
	private void requestCertiNumber() {
		Thread timeout = new Thread() {
			public void run() {
				try {
					SettingUtil.installDefaultCertificate(GBClientCertifySendoutPWActivity.this);

					// Sends a POST of id, ctn and ncode, written to the request body as a UTF-8
					// query string.
					HttpURLConnection urlConnection = SettingUtil.openConnection("https://pcms.service.example/gc/app/GCMFbReqcer.pcms");

					// Sets 15-second limits for connecting and for reading. If either runs out,
					// the exception is caught below and reported as a server timeout.
					urlConnection.setReadTimeout( 15000 );
					urlConnection.setConnectTimeout( 15000 );
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);

					HashMap<String, String> request_mapValue = new HashMap<String, String>();
					request_mapValue.put("id", SettingUtil.getUserId(mContext));
					request_mapValue.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
					request_mapValue.put("ncode", SettingUtil.getNcode(mContext));
					
					log(false, "Sever_id : " + SettingUtil.getUserId(mContext));
					log(false, "Sever_ncode : " + SettingUtil.getNcode(mContext));
					log(false, "Sever_ctn : " + SettingUtil.getDecryptedCtnNumber(mContext));
					

					OutputStream os = urlConnection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(request_mapValue));
					writer.flush();
					writer.close();
					os.close();

					urlConnection.connect();

					int response = urlConnection.getResponseCode();

					if (response == HttpURLConnection.HTTP_OK) {
						String resultCode = parseResultCode(urlConnection.getInputStream());

						Message msg = handler.obtainMessage();
						Bundle b = new Bundle();

						// Anything other than exactly "success", including the parser's "failure"
						// default, is reported as "failed".
						if(resultCode.equals("success")) {
							b.putString("RESULT", "success");
						}else {
							b.putString("RESULT", "failed");
						}

						msg.setData(b);
						handler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}

					urlConnection.disconnect();					
				} catch (Exception e) {
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					e.printStackTrace();
				}
			}
		};

		timeout.start();
	}

	/**
	 * Walks the whole reply and returns the text of the last code element. It returns "failure" if
	 * no such element appears, and keeps whatever was read so far if parsing throws. For example,
	 * <result><code>success</code></result> gives "success".
	 */
	private String parseResultCode(InputStream inputStream) {
		String resultCode = "failure";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(inputStream));
			int eventType = parser.next();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();

				if (tag != null && tag.equals("code")) {
					resultCode = parser.nextText();
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultCode;
	}

	/**
	 * Does the same walk as parseResultCode but collects both code and detailcode. The result is
	 * built only after the document ends, so a parse error returns ("failure", "") even if some
	 * fields were already read. For example, <code>fail</code><detailcode>1</detailcode> gives
	 * ("fail", "1"), which certi_handler shows as an invalid number.
	 */
	private CertiResult parseCertiResult(InputStream inputStream) {
		CertiResult result = new CertiResult("failure", "");

		String code = "failure";
		String detailcode = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(inputStream));
			int eventType = parser.next();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();

				if (tag != null && tag.equals("code")) {
					code = parser.nextText();
					log(true, "code :" + code);
				}else if(tag != null && tag.equals("detailcode")) {
					detailcode = parser.nextText();
					log(true, "detailcode :" + detailcode);
				}

				eventType = parser.next();
			}

			result = new CertiResult(code, detailcode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Holds the two reply fields as they pass from parseCertiResult to the worker thread.
	 */
	private class CertiResult {
		String code;
		String detailcode;

		public CertiResult(String code, String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}

	private void initViews() {
		LinearLayout title_Layout = (LinearLayout) findViewById(R.id.title_bar);
		// The header image is tiled horizontally so that it fills the bar at any width.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeX(Shader.TileMode.REPEAT);
		title_Layout.setBackgroundDrawable(drawable);

		mSendCodeBtn = (Button) findViewById(R.id.send_code_btn);
		mSendCodeBtn.setOnClickListener(this);
		mSendCodeBtn.setText(getResources().getString(R.string.sendout_send_authentication_code));
		mSendCodeBtn.setEnabled(true);

		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mRetryBtn = (TextView) findViewById(R.id.retry_txt);
		mRetryBtn.setOnClickListener(this);

		mCodeEditText = (EditText) findViewById(R.id.et_code);
		// Keeps the continue button enabled only while the field holds text. mOkBtn is assigned
		// below; the watcher reads it only on later edits, after setup has finished.
		mCodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					mOkBtn.setEnabled(true);
				}else{
					mOkBtn.setEnabled(false);
				}
			}
		});

		mOkBtn = (Button) findViewById(R.id.continue_btn);
		mOkBtn.setOnClickListener(this);
		mOkBtn.setEnabled(false);

		// One progress wheel is shared by all three requests, and each response handler dismisses
		// it before showing its result.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The wheel is not cancelable, and the key listener consumes the first press of the search
		// key. It therefore stays up until a handler dismisses it.
		mProgressDialog.setCancelable(false);
		
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		@Override
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
    				return true;
    			}
    			
    			return false;
    		}
		});
	}
	
	/**
	 * All logging goes through LogHelper under this class's tag, with the boolean passed on as
	 * LogHelper's debug flag.
	 */
	private static void log(boolean debug, String message) {
		LogHelper.logMessage(debug, TAG, message);
	}
		
	/**
	 * Sends the typed code for checking on a new thread. A 200 reply goes to certi_handler; a
	 * non-200 status or any exception goes to mHandler as a server timeout.
	 */
	private void requestPinCodeCheck() {

		Thread timeout = new Thread() {
			public void run() {
				try {
					SettingUtil.installDefaultCertificate(GBClientCertifySendoutPWActivity.this);

					HttpURLConnection urlConnection = SettingUtil.openConnection("https://pcms.service.example/gc/app/GCMFbPwSet.pcms");

					urlConnection.setReadTimeout( 15000 );
					urlConnection.setConnectTimeout( 15000 );
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);

					// The code is read here, on the worker thread, so the value that is sent is
					// the same one later passed on as the PinCode extra.
					mPinCode = mCodeEditText.getText().toString();
					// Posts id, ctn, a fixed type of "1" and the code. The code is masked in the
					// log.
					HashMap<String, String> request_mapValue = new HashMap<String, String>();
					request_mapValue.put("id", SettingUtil.getUserId(mContext));
					log(false, "server_id: " + SettingUtil.getUserId(mContext));
					request_mapValue.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
					log(false, "server_ctn: " + SettingUtil.getDecryptedCtnNumber(mContext));
					request_mapValue.put("type", "1");
					request_mapValue.put("pincode", mPinCode);
					log(false, "server_PinCode : ****");

					OutputStream os = urlConnection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(request_mapValue));
					writer.flush();
					writer.close();
					os.close();
					urlConnection.connect();

					int response = urlConnection.getResponseCode();
					if (response == HttpURLConnection.HTTP_OK) {
						CertiResult result = parseCertiResult(urlConnection.getInputStream());
						Message msg = certi_handler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", result.code);
						b.putString("DETAIL_CODE", result.detailcode);

						msg.setData(b);
						certi_handler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}

					urlConnection.disconnect();					
				} catch (Exception e) {
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					e.printStackTrace();
				}
			}
		};

		timeout.start();
	}
}
