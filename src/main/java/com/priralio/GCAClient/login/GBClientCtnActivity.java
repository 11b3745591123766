/*
 * Verifies the user's phone number with an SMS code, then routes the user onward. The user picks a
 * country code in CountryCodeActivity, enters a number and ticks the agreement box, which enables
 * the request button. onClick checks the number and, after a one-second delay, mHandler runs
 * requestCertiNumber on a worker thread. Its reply reaches handler, which starts a 120-second
 * timer, while the SMS receiver registered in onResume fills the code field with digits. The
 * confirm button runs confirmCertiNumber, whose reply in certi_handler either returns a result to
 * the caller or calls checkRegularMember, whose IsRegularMember_handler opens the signup or login
 * screen. Worker threads never touch views; they post to the handlers, created with the activity
 * on its main thread, and failures become SERVER_TIME_OUT_MESSAGE on mHandler.
 */
package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.CountryCodeActivity;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.SettingUtil;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The single onClick below dispatches on the view id for the three buttons that initViews
 * registers with this listener.
 */
public class GBClientCtnActivity extends Activity implements View.OnClickListener {

	private static final String TAG = GBClientCtnActivity.class.getSimpleName();

	private EditText mPhoneNumberEditText;
	private EditText mCertiNumberEditText;

	private Button mGetCertiNumBtn;
	private Button mCertiBtn;
	private Button mGetCountryNumBtn;

	private TextView mCertiNumNoti;

	/**
	 * Time of the last accepted confirm click. It starts at 0, so the first click is always far
	 * more than 1000 ms after it and passes.
	 */
	private long mClickTime = 0;
	
	/**
	 * Rebuilt on every onResume and unregistered in onPause, so it only receives while the
	 * activity is in the foreground.
	 */
	private BroadcastReceiver rcvIncoming;
	/**
	 * Counts back presses inside a three-second window. Typing in either field, tapping the
	 * request button or the window's timer resets it to 0.
	 */
	private int mBackPressedCount = 0;
	/**
	 * Set false when a code is sent and set true by mTimer 120000 ms later, on the timer's thread.
	 */
	private boolean mTimeOver = false;
	/**
	 * Becomes true only when the country picker returns RESULT_OK. Both buttons stay disabled
	 * until it is true.
	 */
	private boolean mSetCountrycode = false;
	/**
	 * Sent as ncode, stored after success and stripped from the front of the typed number. It
	 * stays empty until a country is picked.
	 */
	private String mCountryNumber = "";
	private String mCountryName = "";
	/**
	 * One spinner dialog shared by all flows. Each result handler and the error branches of
	 * mHandler dismiss it only if it is showing.
	 */
	Dialog mProgressDialog;
	/**
	 * Code-validity timer. It is cancelled and replaced each time a new code is sent successfully.
	 */
	private Timer mTimer = null;
	/**
	 * Timer that clears mBackPressedCount three seconds after the first back press.
	 */
	private Timer backKeyTimer = null;
	/**
	 * Read from the starting intent. When true, the back key is not intercepted and a successful
	 * membership check opens the signup screen.
	 */
	private boolean mIsSignUp = false;
	private CheckBox mAgreementCheckBox;
	private TextView mAgreementTextView;

	private static final int START_SIGNUP_ACTIVITY = 3000;
	/**
	 * Request code checked first in onActivityResult. The agreement screen's answer sets the
	 * checkbox.
	 */
	private static final int START_AGREEMENT_ACTIVITY = 3000;

	private final String TAIWAN_N_CODE = "886";

	private final int PROGRESS_DIALOG = 1000;
	private final int REQUEST_COUNTRY_CODE = 2000;

	/**
	 * Message codes handled by mHandler. The last two are also kept in mMissedDialog when the
	 * activity is in the background.
	 */
	private final int GET_CERTINUM_PROCESS = 4000;
	private final int SERVER_TIME_OUT_MESSAGE = 4001;
	private final int SERVER_ERR_OVER_CERTI = 4002;

	private Context mContext;
	/**
	 * True between onResume and onPause. The error dialogs are shown only while it is true.
	 */
	private boolean isForeground = false;
	/**
	 * 0 means no dialog is pending. Otherwise it holds the mHandler message code whose dialog was
	 * suppressed in the background, and onResume posts it again.
	 */
	private int mMissedDialog = 0;
	
	/**
	 * Taken from the "putActivity" extra, possibly null. A value of "GBClientLoginActivity" makes
	 * a confirmed code finish with a result instead of checking membership.
	 */
	private String putActivity = "";

	final String[] infoProjection = { "user_id", "credit", "bonus_point" };

	/**
	 * Applies the saved locale before the layout is inflated, so the inflated strings follow it.
	 * The SMS receiver is only built here; onResume registers it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SettingUtil.applyLocale(this);
		// Base context used by the handlers for every SettingUtil read and write.
		mContext = getBaseContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.launch_ctn);
		initViews();
		initSmsReceiver();
	}

	/**
	 * Wires the views and sets their starting state. Both action buttons start disabled and are
	 * enabled only by the text watchers, the checkbox listener and the country result.
	 */
	private void initViews() {

		// Both backgrounds decode a bitmap and repeat it horizontally so it fills the layout's
		// width.
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_bar);
		Bitmap titleLayout_img = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable textImage = new BitmapDrawable(titleLayout_img);
		textImage.setTileModeX(Shader.TileMode.REPEAT);
		titleLayout.setBackgroundDrawable(textImage);

		TextView ctnDescriptionTxt = (TextView) findViewById(R.id.ctn_description_txt);

		LinearLayout name = (LinearLayout) findViewById(R.id.main_layout);
		Bitmap name_img = BitmapFactory.decodeResource(getResources(), R.drawable.pattern_h864);
		BitmapDrawable bgnameImg = new BitmapDrawable(name_img);
		bgnameImg.setTileModeX(Shader.TileMode.REPEAT);
		name.setBackgroundDrawable(bgnameImg);

		mGetCertiNumBtn = (Button) findViewById(R.id.get_certi_num_btn);
		mGetCertiNumBtn.setOnClickListener(this);
		mGetCertiNumBtn.setEnabled(false);

		mCertiBtn = (Button) findViewById(R.id.certi_btn);
		mCertiBtn.setOnClickListener(this);
		mCertiBtn.setEnabled(false);

		mGetCountryNumBtn = (Button) findViewById(R.id.get_country_num_btn);
		mGetCountryNumBtn.setOnClickListener(this);

		mCertiNumNoti = (TextView) findViewById(R.id.ctn_certi_number_noti);

		mPhoneNumberEditText = (EditText) findViewById(R.id.ctn_phone_number_edittext);
		mPhoneNumberEditText.addTextChangedListener(new PhoneNumTextWatcher());

		mCertiNumberEditText = (EditText) findViewById(R.id.ctn_certi_num_edittext);
		mCertiNumberEditText.addTextChangedListener(new CertiNumTextWatcher());
		// Enter pressed in the code field acts like the confirm button, but only when it is
		// enabled. Returning false lets the key event go on being handled normally.
		mCertiNumberEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (mCertiBtn.isEnabled()) {

						mCertiBtn.performClick();
					}
				}
				return false;
			}
		});

		// A previously confirmed number is filled in and locked, so the user only picks a country
		// and enters the code.
		String mSavedCtn = SettingUtil.getDecryptedCtnNumber(this);
		if (mSavedCtn != null && !("").equals(mSavedCtn)) {

			mPhoneNumberEditText.setText(SettingUtil.getDecryptedCtnNumber(this));
			mPhoneNumberEditText.setEnabled(false);
		}

		// A spinner-only dialog that Back cannot dismiss. Its key listener consumes the first
		// search key press (repeat count 0) and lets repeats through.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH:
					return event.getRepeatCount() == 0;
				}
				return false;
			}
		});

		// Extras from the caller. The same intent is read again in IsRegularMember_handler for the
		// values passed on to signup.
		Intent intent = getIntent();
		mIsSignUp = intent.getBooleanExtra("IsSignUp", false);
		putActivity = intent.getStringExtra("putActivity");

		mAgreementCheckBox = (CheckBox) findViewById(R.id.signup_agreement_checkBox);
		// Checking the box enables the request button only if a number is typed and a country is
		// set. Unchecking always disables it, and the confirm button is left as it is.
		mAgreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				System.out.println("@@@@@@@@@@@ 1 : " + isChecked);

				if (isChecked) {

					System.out.println("@@@@@@@@@@@ 2 : " + mPhoneNumberEditText.getText().toString().length());
					System.out.println("@@@@@@@@@@@ 3 : " + mSetCountrycode);
					if (mPhoneNumberEditText.getText().toString().length() > 0 && mSetCountrycode) {

						mGetCertiNumBtn.setEnabled(true);
					} else {

						mGetCertiNumBtn.setEnabled(false);
					}
				} else {

					mGetCertiNumBtn.setEnabled(false);
				}
			}
		});

		mAgreementTextView = (TextView) findViewById(R.id.signup_checkBox_txt);
		// Tapping the agreement text opens the agreement screen with the current checkbox state.
		// The box is set from its answer in onActivityResult, which fires the listener above.
		mAgreementTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent goToAgreement = new Intent();
				goToAgreement.putExtra("CHECKED_STATE_OF_AGREEMENT", mAgreementCheckBox.isChecked());
				goToAgreement.setClass(GBClientCtnActivity.this, GBClientAgreementActivity.class);
				startActivityForResult(goToAgreement, START_AGREEMENT_ACTIVITY);
			}
		});
	}

	/**
	 * Enables the confirm button when a code, a number and a country are all present. Unlike the
	 * phone watcher, it does not look at the agreement box.
	 */
	private class CertiNumTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

			mBackPressedCount = 0;

			if (s.toString().length() > 0) {

				if (mPhoneNumberEditText.getText().toString().length() > 0 && mSetCountrycode) {

					mCertiBtn.requestFocus();
					mCertiBtn.setEnabled(true);
				} else {

					mCertiBtn.setEnabled(false);
				}
			} else {

				mCertiBtn.setEnabled(false);
			}
		}

	}

	/**
	 * Re-evaluates both buttons on every change to the number. This also runs when onClick
	 * rewrites the number after stripping the country code.
	 */
	private class PhoneNumTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

			mBackPressedCount = 0;

			// The request button needs a number, a country and agreement. The confirm button
			// additionally needs a typed code; otherwise both are disabled.
			if (s.toString().length() > 0 && mSetCountrycode && mAgreementCheckBox.isChecked()) {

				mGetCertiNumBtn.setEnabled(true);

				if (mCertiNumberEditText.getText().toString().length() > 0 && mAgreementCheckBox.isChecked()) {

					mCertiBtn.requestFocus();
					mCertiBtn.setEnabled(true);
				} else {

					mCertiBtn.setEnabled(false);
				}
			} else {

				mGetCertiNumBtn.setEnabled(false);
				mCertiBtn.setEnabled(false);
			}
		}

	}

	/**
	 * On a worker thread, POSTs the country code and number as a UTF-8 form body. HTTP 200 sends
	 * the parsed code and detail code to IsRegularMember_handler. Any other status or any
	 * exception posts SERVER_TIME_OUT_MESSAGE to mHandler.
	 */
	private void checkRegularMember(final String severPushNCode, final String severPushCtn) {

		Thread thread = new Thread() {
			public void run() {

				HttpURLConnection connection = null;
				try {

					SettingUtil.installDefaultCertificate(GBClientCtnActivity.this);
					String targetUrl = "https://api.service.example/gc/app/GCMUserExistInfo.pcms";
					connection = SettingUtil.openConnection(targetUrl);
					connection.setReadTimeout(60000);
					connection.setConnectTimeout(30000);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);

					HashMap<String, String> postBodyMap = new HashMap<String, String>();
					postBodyMap.put("ncode", severPushNCode);

					log(false, "Sever_ncode : " + severPushNCode);
					postBodyMap.put("ctn", severPushCtn);
					log(false, "Sever_Ctn : " + severPushCtn);

					OutputStream outStream;
					BufferedWriter buffWriter;

					// If the TLS handshake fails, the server certificate is installed and the
					// connection is rebuilt with the same settings. A second handshake failure is
					// not caught here and lands in the outer catch as a network error.
					try {
						outStream = connection.getOutputStream();
					} catch (SSLHandshakeException sslErr) {
						SettingUtil.installServerCertificate(GBClientCtnActivity.this);

						connection = SettingUtil.openConnection(targetUrl);
						connection.setReadTimeout(60000);
						connection.setConnectTimeout(30000);
						connection.setRequestMethod("POST");
						connection.setDoInput(true);
						connection.setDoOutput(true);
						outStream = connection.getOutputStream();
					}

					buffWriter = new BufferedWriter(new OutputStreamWriter(outStream, "UTF-8"));
					buffWriter.write(SettingUtil.buildQueryString(postBodyMap));
					buffWriter.flush();
					buffWriter.close();
					outStream.close();

					connection.connect();
					int resCode = connection.getResponseCode();
					if (resCode == HttpURLConnection.HTTP_OK) {

						InputStream inStream = connection.getInputStream();

						IsRegularMemberResult result = parseIsRegularMemberResult(inStream);

						Message msg = IsRegularMember_handler.obtainMessage();
						Bundle resultBundle = new Bundle();
						resultBundle.putString("CODE", result.code);
						resultBundle.putString("DETAIL_CODE", result.detailcode);
						msg.setData(resultBundle);
						IsRegularMember_handler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}

					connection.disconnect();
				} catch (Exception e) {

					if (connection != null) {
						connection.disconnect();
					}
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Returns ("failure", "") unless the whole stream parses. It walks every event and keeps the
	 * text of the last code and detailcode elements found at any depth. A mid-stream exception
	 * discards values already read, because nResult is rebuilt only after the loop.
	 */
	private IsRegularMemberResult parseIsRegularMemberResult(InputStream xmlStream) {

		String code = "failure";
		String detailcode = "";
		IsRegularMemberResult nResult = new IsRegularMemberResult(code, detailcode);

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(xmlStream));
			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				String tag_name = parser.getName();

				if (tag_name != null && tag_name.equals("code")) {

					code = parser.nextText();
					log(true, "code :" + code);
				} else if (tag_name != null && tag_name.equals("detailcode")) {

					detailcode = parser.nextText();
					log(true, "detailcode :" + detailcode);
				}
				eventType = parser.next();
			}

			nResult = new IsRegularMemberResult(code, detailcode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nResult;
	}

	/**
	 * Builds, without registering, the receiver that autofills the code. The bodies of all PDUs
	 * are joined after a digit-free prefix, and every digit is kept. A body "Code 123456, valid 3
	 * min" becomes "1234563". The sender address is only logged.
	 */
	private void initSmsReceiver() {

		rcvIncoming = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				Log.d(GBClientCtnActivity.this.getLocalClassName(), "SMS received");
				Bundle bundle = intent.getExtras();

				if (bundle != null) {

					Object[] pdus = (Object[]) bundle.get("pdus");
					String msg = "New message:\n";
					String fromAddr = null;

					for (Object pdu : pdus) {

						SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
						msg += sms.getDisplayMessageBody();

						if (fromAddr == null) {

							fromAddr = sms.getDisplayOriginatingAddress();
						}
					}

					Log.d(GBClientCtnActivity.this.getLocalClassName(), "From: " + fromAddr);
					// Setting the text fires CertiNumTextWatcher, which may enable the confirm
					// button.
					mCertiNumberEditText.setText(getOnlyNumberString(msg));
				}
			}
		};
	}

	/**
	 * Holds the code and detail code parsed from the request and confirm replies.
	 */
	private class CertiResult {

		String code;
		String detailcode;

		public CertiResult(String code, String detailcode) {

			this.code = code;
			this.detailcode = detailcode;
		}
	}

	/**
	 * Same pair as CertiResult, filled from the membership reply.
	 */
	private class IsRegularMemberResult {

		String code;
		String detailcode;

		public IsRegularMemberResult(String code, String detailcode) {

			this.code = code;
			this.detailcode = detailcode;
		}
	}

	/**
	 * Parses the confirm reply by the same rules as parseIsRegularMemberResult. Any exception
	 * yields ("failure", "") even if some values were read.
	 */
	private CertiResult parseCertiResult(InputStream xmlStream) {

		String code = "failure";
		String detailcode = "";
		CertiResult nResult = new CertiResult(code, detailcode);
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(xmlStream));
			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag_name = parser.getName();
				if ((tag_name != null) && tag_name.equals("code")) {
					code = parser.nextText();
					log(true, "code :" + code);
				} else if ((tag_name != null) && tag_name.equals("detailcode")) {
					detailcode = parser.nextText();
					log(true, "detailcode :" + detailcode);
				}
				eventType = parser.next();
			}
			nResult = new CertiResult(code, detailcode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nResult;
	}

	/**
	 * Parses the request reply without logging. Because the result is built after the try, values
	 * read before an exception are kept, with "failure" and "" for any field not yet read.
	 */
	private CertiResult parseCertiNumberResult(InputStream xmlStream) {

		String code = "failure";
		String detailcode = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(xmlStream));
			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag_name = parser.getName();

				if ((tag_name != null) && tag_name.equals("code")) {
					code = parser.nextText();
				} else if ((tag_name != null) && tag_name.equals("detailcode")) {
					detailcode = parser.nextText();
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CertiResult(code, detailcode);
	}

	/**
	 * Relabels the button as a retry at once; it runs on the UI thread via mHandler. The worker
	 * sends the typed number as ctn and the selected country code as ncode. A 200 reply goes to
	 * handler under RESULT and DETAILCODE; anything else becomes a network error.
	 */
	private void requestCertiNumber() {
		mGetCertiNumBtn.setText(getResources().getString(R.string.ctn_get_certi_number_retry));
		Thread thread = new Thread() {
			public void run() {
				try {
					SettingUtil.installDefaultCertificate(GBClientCtnActivity.this);
					String targetUrl = "https://api.service.example/gc/app/GCMReqcer.pcms";
					HttpURLConnection connection = SettingUtil.openConnection(targetUrl);
					connection.setReadTimeout(60000);
					connection.setConnectTimeout(30000);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);

					HashMap<String, String> postBodyMap = new HashMap<String, String>();

					String phoneNumber = mPhoneNumberEditText.getText().toString();
					postBodyMap.put("ctn", phoneNumber);
					/**
					 * 國碼
					 */
					postBodyMap.put("ncode", mCountryNumber);

					
					OutputStream outStream;
					BufferedWriter buffWriter;

					try {
						outStream = connection.getOutputStream();
					} catch (SSLHandshakeException sslErr) {
						SettingUtil.installServerCertificate(GBClientCtnActivity.this);

						connection = SettingUtil.openConnection(targetUrl);
						connection.setReadTimeout(60000);
						connection.setConnectTimeout(30000);
						connection.setRequestMethod("POST");
						connection.setDoInput(true);
						connection.setDoOutput(true);
						outStream = connection.getOutputStream();
					}

					buffWriter = new BufferedWriter(new OutputStreamWriter(outStream, "UTF-8"));
					buffWriter.write(SettingUtil.buildQueryString(postBodyMap));
					buffWriter.flush();
					buffWriter.close();
					outStream.close();

					connection.connect();
					int resCode = connection.getResponseCode();

					if (resCode == HttpURLConnection.HTTP_OK) {

						InputStream inStream = connection.getInputStream();

						CertiResult result = parseCertiNumberResult(inStream);

						Message msg = handler.obtainMessage();
						Bundle resultBundle = new Bundle();
						resultBundle.putString("RESULT", result.code);
						resultBundle.putString("DETAILCODE", result.detailcode);
						msg.setData(resultBundle);
						handler.sendMessage(msg);

					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
					connection.disconnect();
				} catch (Exception e) {
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Routes messages through LogHelper under this class's tag. The flag is passed through to it
	 * unchanged.
	 */
	private static void log(boolean toastEnable, String tagMessage) {
		LogHelper.logMessage(toastEnable, TAG, tagMessage);
	}

	/**
	 * Handles the code-request reply on the UI thread. On success it shows the notice and restarts
	 * the 120-second validity timer. Detail code "1" shows the over-limit dialog, and every other
	 * failure, including a parse failure, shows the network error.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			String resultString = msg.getData().getString("RESULT");
			String detailcode = msg.getData().getString("DETAILCODE");

			if (resultString.equals("success")) {

				mCertiNumNoti.setVisibility(View.VISIBLE);
				mTimeOver = false;
				if (mTimer != null) {

					// Cancelling the previous timer keeps an old countdown from setting mTimeOver
					// after a newer code was sent.
					mTimer.cancel();
				}
				// Runs once on the Timer's thread. It cancels itself and then marks the code as
				// expired.
				final TimerTask time_task = new TimerTask() {
					@Override
					public void run() {
						cancel();
						mTimeOver = true;

					}
				};

				mTimer = new Timer();
				mTimer.schedule(time_task, 120000);
				Toast.makeText(GBClientCtnActivity.this, R.string.ctn_noti_get_certi_number, Toast.LENGTH_LONG).show();
			} else if (detailcode.equals("1")) {

				mHandler.sendEmptyMessage(SERVER_ERR_OVER_CERTI);
			} else {
				mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
			}
		}
	};

	/**
	 * Like requestCertiNumber, but sends the number with the typed code as pincode and no country
	 * code. Its reply goes to certi_handler under CODE and DETAIL_CODE.
	 */
	private void confirmCertiNumber() {
		Thread thread = new Thread() {
			public void run() {
				try {
					SettingUtil.installDefaultCertificate(GBClientCtnActivity.this);
					String targetUrl = "https://api.service.example/gc/app/GCMConfirm.pcms";
					HttpURLConnection connection = SettingUtil.openConnection(targetUrl);
					connection.setReadTimeout(60000);
					connection.setConnectTimeout(30000);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);

					HashMap<String, String> postBodyMap = new HashMap<String, String>();

					postBodyMap.put("ctn", mPhoneNumberEditText.getText().toString());
					postBodyMap.put("pincode", mCertiNumberEditText.getText().toString());

					
					OutputStream outStream;
					BufferedWriter buffWriter;

					try {
						outStream = connection.getOutputStream();
					} catch (SSLHandshakeException sslErr) {
						SettingUtil.installServerCertificate(GBClientCtnActivity.this);

						connection = SettingUtil.openConnection(targetUrl);
						connection.setReadTimeout(60000);
						connection.setConnectTimeout(30000);
						connection.setRequestMethod("POST");
						connection.setDoInput(true);
						connection.setDoOutput(true);
						outStream = connection.getOutputStream();
					}

					buffWriter = new BufferedWriter(new OutputStreamWriter(outStream, "UTF-8"));
					buffWriter.write(SettingUtil.buildQueryString(postBodyMap));
					buffWriter.flush();
					buffWriter.close();
					outStream.close();

					connection.connect();
					int resCode = connection.getResponseCode();

					if (resCode == HttpURLConnection.HTTP_OK) {

						InputStream inStream = connection.getInputStream();

						CertiResult result = parseCertiResult(inStream);

						Message msg = certi_handler.obtainMessage();
						Bundle resultBundle = new Bundle();
						resultBundle.putString("CODE", result.code);
						resultBundle.putString("DETAIL_CODE", result.detailcode);
						msg.setData(resultBundle);
						certi_handler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
					connection.disconnect();
				} catch (Exception e) {
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * On success it persists the confirmed state, including the number, country code and PIN,
	 * before navigating. Detail code "1" reports an invalid code and "2" an expired one. Any other
	 * failure only dismisses the spinner.
	 */
	private final Handler certi_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {

				mProgressDialog.dismiss();
			}
			String resultString = msg.getData().getString("CODE");
			String detailcode = msg.getData().getString("DETAIL_CODE");
			if (resultString.equals("success")) {

				SettingUtil.clearFirstSignUp(mContext);
				Toast.makeText(GBClientCtnActivity.this, R.string.ctn_certi_complete, Toast.LENGTH_SHORT).show();
				SettingUtil.setIsCtnAuthYn(mContext, true);
				SettingUtil.setCtnNumber(mContext, mPhoneNumberEditText.getText().toString());
				SettingUtil.setNcode(mContext, mCountryNumber);
				log(false, "putNcode_2: " + mCountryNumber);
				SettingUtil.setPinCode(mContext, mCertiNumberEditText.getText().toString());

				// A caller that passed "GBClientLoginActivity" gets authyn "Y" and this screen
				// closes. Otherwise the number is checked against the membership service.
				if ("GBClientLoginActivity".equals(putActivity)) {
					
					Intent mReturnIntent = new Intent();
					mReturnIntent.putExtra("authyn", "Y");
					
					setResult(RESULT_OK , mReturnIntent);
					
					finish();
				} else {
					checkRegularMember(mCountryNumber, mPhoneNumberEditText.getText().toString());
				}
				
			} else if (detailcode.equals("1")) {

				AlertDialog.Builder builder = new AlertDialog.Builder(GBClientCtnActivity.this);
				builder.setTitle(R.string.setting_notify);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.ctn_certi_number_invalid);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				builder.show();
			} else if (detailcode.equals("2")) {

				AlertDialog.Builder builder = new AlertDialog.Builder(GBClientCtnActivity.this);
				builder.setTitle(R.string.setting_notify);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.ctn_certi_timeover);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		}
	};

	/**
	 * Stores the detail code as the user type before looking at the result code, so a failed check
	 * still overwrites it. On success it opens signup or login. On failure it restarts this screen
	 * if no number is saved, otherwise it opens login.
	 */
	private final Handler IsRegularMember_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {

				mProgressDialog.dismiss();
			}

			String resultString = msg.getData().getString("CODE");
			String detailcode = msg.getData().getString("DETAIL_CODE");
			SettingUtil.setUserType(mContext, detailcode);

			if (resultString.equals("success")) {

				Intent i;
				Intent data;

				SettingUtil.setCtnEmpty(mContext, false);

				data = getIntent();

				// The starting intent is read again so the signup screen gets the caller's login
				// id, domain, fail flag and position.
				mIsSignUp = data.getBooleanExtra("IsSignUp", false);
				String loginID = data.getStringExtra("LoginID");
				int selectDomain = data.getIntExtra("SelectDomain", -1);
				boolean Isfail7 = data.getBooleanExtra("IsFail7", false);
				int selectPosition = data.getIntExtra("SelectPosition", -1);

				if (mIsSignUp) {

					i = new Intent(GBClientCtnActivity.this, GBClientSignupActivity.class);
					i.putExtra("LoginID", loginID);
					i.putExtra("SelectDomain", selectDomain);
					i.putExtra("IsFail7", Isfail7);
					i.putExtra("SelectPosition", selectPosition);
					startActivity(i);
					finish();
				} else {

					// User types "0", "1" and "2" all lead to the login screen, and "2" also
					// brings an existing instance to the top. Any other type starts nothing and
					// leaves this screen open.
					if (SettingUtil.getUserType(mContext).equals("0")) {

						if (!SettingUtil.getIsFreeLoginYes(mContext)) {

							i = new Intent(GBClientCtnActivity.this, GBClientLoginActivity.class);
							log(false, "GBClientLoginActivity");
							startActivity(i);
							finish();
						} else {

							i = new Intent(GBClientCtnActivity.this, GBClientLoginActivity.class);
							startActivity(i);
							finish();
						}
					} else if (SettingUtil.getUserType(mContext).equals("1")) {

						if (!SettingUtil.getIsFreeLoginYes(mContext)) {

							i = new Intent(GBClientCtnActivity.this, GBClientLoginActivity.class);
							startActivity(i);
							finish();
						} else {

							i = new Intent(GBClientCtnActivity.this, GBClientLoginActivity.class);
							startActivity(i);
							finish();
						}
					} else if (SettingUtil.getUserType(mContext).equals("2")) {

						i = new Intent(GBClientCtnActivity.this, GBClientLoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(i);
						finish();
					}
				}
			} else {
				// An empty saved number sends the user back to a fresh copy of this screen.
				// Otherwise the number is marked as present and login opens.
				if (SettingUtil.getDecryptedCtnNumber(mContext).equals("")) {

					Intent mIntent = new Intent(GBClientCtnActivity.this, GBClientCtnActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
					finish();

				} else {

					SettingUtil.setCtnEmpty(mContext, false);

					Intent mIntent = new Intent(GBClientCtnActivity.this, GBClientLoginActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
					finish();
				}
			}
		}
	};

	/**
	 * The search key is always consumed. Outside signup, the first back press shows a toast and
	 * returns without calling super, so the screen stays open. A second press within three seconds
	 * returns authyn "N" and finishes. In signup mode Back goes to super as usual.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			if (!mIsSignUp) {

				mBackPressedCount++;

				if (mBackPressedCount == 1) {

					if (backKeyTimer != null) {

						backKeyTimer.cancel();
					}
					Toast.makeText(GBClientCtnActivity.this, R.string.ctn_app_exit_message, Toast.LENGTH_SHORT).show();

					TimerTask backKeyTimerTask = new TimerTask() {

						@Override
						public void run() {
							// Runs on the timer thread. Once three seconds pass, the next back
							// press counts as a first press again.
							cancel();
							mBackPressedCount = 0;

						}
					};

					backKeyTimer = new Timer();
					backKeyTimer.schedule(backKeyTimerTask, 3000);

					return false;
				} else if (mBackPressedCount == 2) {

					Intent mReturnIntent = new Intent();
					mReturnIntent.putExtra("authyn", "N");
					
					setResult(RESULT_OK, mReturnIntent);
					
					System.out.println("##################### : " + mReturnIntent);
					
					GBClientCtnActivity.this.finish();
				}
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Keeps only the characters Character.isDigit accepts, which includes non-ASCII digits.
	 * "A1-2b3" gives "123", "" gives "", and null comes back as null.
	 */
	public String getOnlyNumberString(String onNumberString) {
		
		if (onNumberString != null) {
			StringBuffer strBuff = new StringBuffer();
			int strLen = onNumberString.length();
			for (int i = 0; i < strLen; i++) {
				char letter = onNumberString.charAt(i);
				if (Character.isDigit(letter)) {
					strBuff.append(letter);
				}
			}
			return strBuff.toString();
		}
		return onNumberString;
	}

	/**
	 * Returns null for every id, so no managed dialog is created here; the spinner and alerts are
	 * built directly.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog result = null;

		return result;
	}

	/**
	 * Country button: opens the picker for a result. Request button: normalises and validates the
	 * number. Confirm button: sends the code, with a debounce.
	 */
	@Override
	public void onClick(View v) {

		Intent i;
		int phoneNumberSize = 0;

		switch (v.getId()) {

		case R.id.get_country_num_btn:

			i = new Intent("com.priralio.GCAClient.contacts.action.SELECT_NATION");
			i.setClass(GBClientCtnActivity.this, CountryCodeActivity.class);
			i.putExtra("fromCtn", true);
			startActivityForResult(i, REQUEST_COUNTRY_CODE);

			break;

		case R.id.get_certi_num_btn:

			mBackPressedCount = 0;

			String mNCode = mCountryNumber;
			String mCtn = mPhoneNumberEditText.getText().toString();

			// Strips a leading country code that was typed into the number. With code "82",
			// "821012345678" becomes "1012345678" and then "01012345678". With "886",
			// "886912345678" becomes "912345678". An empty code matches every number and leaves it
			// unchanged.
			if (mCtn.startsWith(mNCode)) {
				
				if (mNCode.equals("82")) {

					mCtn = mCtn.substring(2);
 
					if (!mCtn.startsWith("0")) {

						mCtn = "0" + mCtn; 
					} 
				} else {
					
					mCtn = mCtn.substring(mNCode.length());
				}
				
				// Rewriting the field re-runs PhoneNumTextWatcher, which re-checks both buttons.
				mPhoneNumberEditText.setText(mCtn);
			}
			
			phoneNumberSize = mPhoneNumberEditText.getText().toString().length();
			boolean phoneNumberMacher = false;
			// Accepts 8 to 14 characters after stripping. The 11-character example above passes; 7
			// or 15 characters show the invalid-number dialog.
			if (phoneNumberSize >= 8 && phoneNumberSize <= 14) {
				
				phoneNumberMacher = true;
			}

			if (phoneNumberMacher) {
				mProgressDialog.show();

				// Shows the spinner, then after 1000 ms posts GET_CERTINUM_PROCESS. The request
				// itself is started by mHandler on the UI thread. The one-shot timer cancels
				// itself when it fires.
				final Timer timer = new Timer();
				TimerTask Delay_send = new TimerTask() {
					int count = 0;

					@Override
					public void run() {
						cancel();
						timer.cancel();
						mHandler.sendEmptyMessage(GET_CERTINUM_PROCESS);
					}
				};

				timer.schedule(Delay_send, 1000);
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(GBClientCtnActivity.this);
				builder.setTitle(R.string.setting_notify);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.ctn_phone_number_invalid);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
			break;

		case R.id.certi_btn:

			long currentClickTime = System.currentTimeMillis();
			// The absolute difference also covers a clock set backwards. Clicks less than 1000 ms
			// after the last accepted one are dropped, and only accepted clicks move mClickTime.
			long intervalTime = Math.abs(currentClickTime - mClickTime);

			log(false, "ClickTime : " + currentClickTime);
			log(false, "ClickTime_intervalTime  : " + intervalTime);

			if (intervalTime < 1000) {
				log(false, "클릭 이벤트 강제 막음!!");
			} else {
				mClickTime = currentClickTime;

				confirmCertiNumber();
			}

			break;
		}
	}

	/**
	 * The agreement answer sets the checkbox, which fires its listener to re-check the request
	 * button. A chosen country sets the code, the label and the colour, and then re-checks the
	 * request button; the confirm button is not re-checked here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case START_AGREEMENT_ACTIVITY:
			if (resultCode == RESULT_OK) {

				boolean isTrue = data.getBooleanExtra("checkbox_status", false);
				mAgreementCheckBox.setChecked(isTrue);
			}
			break;

		case REQUEST_COUNTRY_CODE:
			if (resultCode == RESULT_OK) {

				mSetCountrycode = true;
				mCountryNumber = data.getStringExtra("number");
				mCountryName = data.getStringExtra("name");

				mGetCountryNumBtn.setText(getResources().getString(R.string.ctn_country_number_set, mCountryName, mCountryNumber));
				mGetCountryNumBtn.setTextColor(getResources().getColorStateList(R.color.combo_after_text_color));

				if (mPhoneNumberEditText.getText().toString().length() > 0 && mAgreementCheckBox.isChecked()) {

					mGetCertiNumBtn.setEnabled(true);
				} else {

					
					mGetCertiNumBtn.setEnabled(false);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created with the activity on the main thread, so its messages run on the UI thread. It
	 * starts the code request and shows the two error dialogs. Each error dialog is deferred
	 * through mMissedDialog while the activity is in the background.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case GET_CERTINUM_PROCESS:
				requestCertiNumber();
				break;
			case SERVER_TIME_OUT_MESSAGE:

				if (mProgressDialog != null && mProgressDialog.isShowing()) {

					mProgressDialog.dismiss();
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(GBClientCtnActivity.this);
				builder.setTitle(R.string.launcher_network_error);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.login_server_no_response_summary);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

				if (isForeground) {

					builder.show();
					mMissedDialog = 0;
				} else {

					// Only the most recent missed error is kept; a later one overwrites an earlier
					// one.
					mMissedDialog = SERVER_TIME_OUT_MESSAGE;
				}
				break;

			case SERVER_ERR_OVER_CERTI:

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				AlertDialog.Builder overCertiErrorBuilder = new AlertDialog.Builder(GBClientCtnActivity.this);
				overCertiErrorBuilder.setTitle(R.string.setting_notify);
				overCertiErrorBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
				overCertiErrorBuilder.setMessage(R.string.ctn_certi_over_limit);
				overCertiErrorBuilder.setCancelable(false);
				overCertiErrorBuilder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

				if (isForeground) {

					overCertiErrorBuilder.show();
					mMissedDialog = 0;
				} else {

					mMissedDialog = SERVER_ERR_OVER_CERTI;
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {

		super.onPause();
		isForeground = false;
		// Unregisters the receiver that onResume registered, keeping the two calls paired.
		unregisterReceiver(rcvIncoming);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// A fresh receiver is built each time before registering. The BROADCAST_SMS permission
		// argument limits delivery to senders that hold it.
		initSmsReceiver();

		isForeground = true;
		registerReceiver(rcvIncoming, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"), android.Manifest.permission.BROADCAST_SMS, null);

		// Replays an error dialog that arrived while the activity was in the background. mHandler
		// then shows it, since isForeground is now true, and resets mMissedDialog to 0.
		if (mMissedDialog != 0) {

			mHandler.sendEmptyMessage(mMissedDialog);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Dismisses the spinner if a reply was still pending when the activity was destroyed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {

			mProgressDialog.dismiss();
		}
	}
}
