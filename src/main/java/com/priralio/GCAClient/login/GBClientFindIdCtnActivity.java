/*
 * Drives a phone-number verification screen in the login flow. The user picks a country code,
 * enters a number and asks the server to send a verification code by SMS, then submits that code
 * with the number to a password-change endpoint. Each server call runs on its own thread, posts to
 * an HTTPS endpoint, parses an XML reply and hands the outcome to a main-thread Handler by
 * Message. That handler dismisses the shared progress dialog and either shows a dialog or opens
 * the login screen. Button enabling depends on the country-code flag and both text fields, which
 * two text watchers keep in step. An SMS receiver, registered in onResume and removed in onPause,
 * copies the digits of incoming messages into the code field, and a second back press within three
 * seconds closes the screen with a result.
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
 * Implements View.OnClickListener itself, so one onClick switch handles the country, request-code
 * and confirm buttons by view id.
 */
public class GBClientFindIdCtnActivity extends Activity implements View.OnClickListener {

	private static final String TAG = GBClientFindIdCtnActivity.class.getSimpleName();

	private Context mContext;
	private TextView mCertiNumNoti;
	private EditText mPhoneNumberEditText;
	private EditText mCertiNumberEditText;
	private Button mGetCertiNumBtn;
	private Button mCertiBtn;
	private Button mGetCountryNumBtn;
	/**
	 * Time in milliseconds of the last accepted confirm-button click; starting at 0 makes the
	 * first click always pass the one-second check.
	 */
	private long mClickTime = 0;
	/**
	 * Counts back-key presses; it is reset to 0 by any text edit, by a request-code click and by
	 * the three-second timer, so only two presses close together finish the screen.
	 */
	private int mBackPressedCount = 0;
	/**
	 * Set false when a code is sent and set true by a timer two minutes later.
	 */
	private boolean mTimeOver = false;
	/**
	 * Becomes true only after a country is picked in onActivityResult; both text watchers require
	 * it before enabling any action button.
	 */
	private boolean mSetCountrycode = false;

	/**
	 * Country calling code from the picker; it is sent as the ncode parameter and stripped from
	 * the start of the typed number before a code request.
	 */
	private String mCountryNumber = "";
	private String mCountryName = "";

	/**
	 * Two-minute validity timer, replaced on each successful code request.
	 */
	private Timer mTimer = null;
	/**
	 * Three-second timer that clears the back-press count.
	 */
	private Timer backKeyTimer = null;

	// N국가 코드
	private final String TAIWAN_N_CODE = "886";

	private final int PROGRESS_DIALOG = 1000;
	Dialog mProgressDialog;
	private final int REQUEST_COUNTRY_CODE = 2000;

	private final int GET_CERTINUM_PROCESS = 4000;

	private final int SERVER_TIME_OUT_MESSAGE = 4001;

	/**
	 * True between onResume and onPause; decides whether the timeout dialog can be shown right
	 * away.
	 */
	private boolean isForeground = false;
	/**
	 * Holds the message id of a dialog that arrived while in the background, or 0; onResume
	 * resends it to mHandler.
	 */
	private int mMissedDialog = 0;

	/**
	 * Main-thread handler for two message ids. GET_CERTINUM_PROCESS starts the code request, and
	 * SERVER_TIME_OUT_MESSAGE replaces the progress dialog with a network-error dialog. Every
	 * request path uses the latter for non-200 replies and exceptions.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CERTINUM_PROCESS:
				requestCertiNumber();
				break;
			case SERVER_TIME_OUT_MESSAGE:
				// Dismissed first so the spinner does not stay over the error dialog.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(GBClientFindIdCtnActivity.this);
				builder.setTitle(R.string.launcher_network_error);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.login_server_no_response_summary);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// 백그라운드일 때는 다음 onResume에서 다시 표시
				if (isForeground) {
					// Shown now and the pending marker cleared, so a later onResume does not show
					// it a second time.
					builder.show();
					mMissedDialog = 0;
				} else {
					// Remembered instead; onResume sends this id back to this handler, which shows
					// the dialog once the screen is visible.
					mMissedDialog = SERVER_TIME_OUT_MESSAGE;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the code-request outcome from requestCertiNumber under the key RESULT; any value
	 * other than success is shown as the network-error dialog.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (msg.getData().getString("RESULT").equals("success")) {
				mCertiNumNoti.setVisibility(View.VISIBLE);
				mTimeOver = false;
				// Cancelling the previous timer makes a repeated request restart the two-minute
				// window, instead of letting an older timer end it early.
				if (mTimer != null) {
					mTimer.cancel();
				}
				// 인증번호 유효시간(2분) 경과 표시
				TimerTask timeOverTask = new TimerTask() {
					@Override
					public void run() {
						cancel();
						mTimeOver = true;
					}
				};
				mTimer = new Timer();
				mTimer.schedule(timeOverTask, 120000);
				Toast.makeText(GBClientFindIdCtnActivity.this, R.string.ctn_noti_get_certi_number, Toast.LENGTH_LONG).show();
			} else {
				mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
			}
		}
	};

	private void initViews() {
		LinearLayout top_title_bar = (LinearLayout) findViewById(R.id.title_bar);
		// The title bar and main layout backgrounds are bitmaps repeated along the x axis only.
		Bitmap bm_top = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable top_img = new BitmapDrawable(bm_top);
		top_img.setTileModeX(Shader.TileMode.REPEAT);
		top_title_bar.setBackgroundDrawable(top_img);

		TextView ctn_description_txt = (TextView) findViewById(R.id.ctn_description_txt);
		LinearLayout main_layout = (LinearLayout) findViewById(R.id.main_layout);

		Bitmap bm_main_layout_bg = BitmapFactory.decodeResource(getResources(), R.drawable.pattern_h864);
		BitmapDrawable bbm_main_layout_bg = new BitmapDrawable(bm_main_layout_bg);
		bbm_main_layout_bg.setTileModeX(Shader.TileMode.REPEAT);
		main_layout.setBackgroundDrawable(bbm_main_layout_bg);

		mGetCertiNumBtn = (Button) findViewById(R.id.get_certi_num_btn);
		mGetCertiNumBtn.setOnClickListener(this);
		// Both action buttons start disabled; the text watchers and onActivityResult enable them
		// once a country is chosen and the fields have text.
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
		// Enter in the code field clicks the confirm button when it is enabled; returning false
		// lets the key event continue to the field.
		mCertiNumberEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mCertiBtn.isEnabled())
						mCertiBtn.performClick();
				}

				return false;
			}
		});
		// ctn값이 있을시 보여줌.
		String ctn = SettingUtil.getDecryptedCtnNumber(this);
		// A stored number is filled in and locked. setText fires PhoneNumTextWatcher, but
		// mSetCountrycode is still false here, so the buttons stay disabled.
		if (ctn != null && !"".equals(ctn)) {
			mPhoneNumberEditText.setText(SettingUtil.getDecryptedCtnNumber(this));
			mPhoneNumberEditText.setEnabled(false);
		}

		// One progress dialog is built here and reused by every request; the user cannot cancel
		// it, and the result handlers or the timeout message dismiss it.
		mProgressDialog = new Dialog(GBClientFindIdCtnActivity.this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(GBClientFindIdCtnActivity.this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// A first search-key press is consumed, so it does nothing while the dialog is up.
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * Enables the request-code button when the phone field is non-empty and a country is set.
	 * Confirm is enabled only when the code field also has text; otherwise both buttons are
	 * disabled.
	 */
	private class PhoneNumTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit cancels a pending first back press.
			mBackPressedCount = 0;
			if (s.toString().length() > 0 && mSetCountrycode) {
				mGetCertiNumBtn.setEnabled(true);
				// 인증번호 칸에 값이 있을시 확인 버튼 활성화 시킴.
				String certitext = mCertiNumberEditText.getText().toString();
				if (certitext.length() > 0) {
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

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Mirrors PhoneNumTextWatcher for the code field: confirm is enabled only when the code, the
	 * phone number and the country are all present.
	 */
	private class CertiNumTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mBackPressedCount = 0;
			if (s.toString().length() > 0) {
				String phoneText = mPhoneNumberEditText.getText().toString();
				if (phoneText.length() > 0 && mSetCountrycode) {
					mCertiBtn.requestFocus();
					mCertiBtn.setEnabled(true);
				} else
					mCertiBtn.setEnabled(false);
			} else
				mCertiBtn.setEnabled(false);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Posts ncode and ctn to the user-exist endpoint on a worker thread and passes the parsed code
	 * and detailcode to IsRegularMember_handler; a non-200 status or any exception posts the
	 * timeout message instead.
	 */
	private void requestUserExistInfo(final String severPushNCode, final String severPushCtn) {
		new Thread() {
			public void run() {

				try {
					// The default certificate is installed before the first connection attempt.
					SettingUtil.installDefaultCertificate(GBClientFindIdCtnActivity.this);

					HttpURLConnection urlConnection = SettingUtil.openConnection("https://auth.service.example/gc/app/GCMUserExistInfo.pcms");
					urlConnection.setReadTimeout(60000);
					urlConnection.setConnectTimeout(30000);
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);

					HashMap<String, String> param = new HashMap<String, String>();
					param.put("ncode", severPushNCode);
					log(false, "Sever_ncode : " + severPushNCode);
					param.put("ctn", severPushCtn);
					log(false, "Sever_Ctn : " + severPushCtn);

					OutputStream os = null;
					// If the TLS handshake fails when the output stream is opened, the server
					// certificate is installed and a new connection is opened with the same
					// timeouts and method; a second failure reaches the outer catch.
					try {
						os = urlConnection.getOutputStream();
					} catch (SSLHandshakeException ssle) {
						// 인증서 설치 후 다시 연결
						SettingUtil.installServerCertificate(GBClientFindIdCtnActivity.this);
						urlConnection = SettingUtil.openConnection("https://auth.service.example/gc/app/GCMUserExistInfo.pcms");

						urlConnection.setReadTimeout(60000);
						urlConnection.setConnectTimeout(30000);
						urlConnection.setRequestMethod("POST");
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);
						os = urlConnection.getOutputStream();
					}
					// The body is the form-encoded parameter map in UTF-8; the writer is closed
					// before connect and before the status is read.
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(param));
					writer.flush();
					writer.close();
					os.close();

					urlConnection.connect();
					// Only status 200 is parsed; any other status is shown as the network-error
					// dialog.
					if (urlConnection.getResponseCode() == 200) {

						IsRegularMemberResult certiresult;
						InputStream resultstream = urlConnection.getInputStream();
						certiresult = parseIsRegularMemberResult(resultstream);

						Message certi_MsgObj = IsRegularMember_handler.obtainMessage();
						Bundle certi_Bundle = new Bundle();
						certi_Bundle.putString("CODE", certiresult.code);
						certi_Bundle.putString("DETAIL_CODE", certiresult.detailcode);
						certi_MsgObj.setData(certi_Bundle);
						IsRegularMember_handler.sendMessage(certi_MsgObj);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
					urlConnection.disconnect();

				} catch (Exception e) {
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Walks the XML reply with a pull parser and keeps the text of the last code and detailcode
	 * elements seen, whatever their nesting. Defaults are failure and an empty detail code. The
	 * result object is built only after the loop, so an exception anywhere during parsing returns
	 * those defaults even if some tags were already read. Example: a reply with code success and
	 * detailcode 2 yields (success, 2).
	 */
	private IsRegularMemberResult parseIsRegularMemberResult(InputStream is) {
		String tag_name, onlyresultCode = "failure";
		String ondetailresultCode = "";
		IsRegularMemberResult result = new IsRegularMemberResult("failure", "");

		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new InputStreamReader(is));
			int state = xpp.next();
			while (state != XmlPullParser.END_DOCUMENT) {
				switch (state) {
				case XmlPullParser.START_TAG:
					tag_name = xpp.getName();
					if (null != tag_name) {
						if (tag_name.equals("code")) {
							// nextText leaves the parser on the element's end tag, so the
							// following next() continues after that element.
							onlyresultCode = xpp.nextText();
							log(true, "code :" + onlyresultCode);
						} else if (tag_name.equals("detailcode")) {
							ondetailresultCode = xpp.nextText();
							log(true, "detailcode :" + ondetailresultCode);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				state = xpp.next();
			}

			result = new IsRegularMemberResult(onlyresultCode, ondetailresultCode);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Builds a new receiver on each call; onResume calls it right before registering, so the
	 * instance that onPause unregisters is the one last registered.
	 */
	private void initSmsReceiver() {
		rcvIncoming = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				Log.d(getLocalClassName(), "SMS received");
				Bundle bundle = intent.getExtras();
				if (null != bundle) {
					Object[] pdusObj = (Object[]) bundle.get("pdus");
					String strFullMessage = "New message:\n";
					String strAddress = null;
					// A long SMS arrives as several PDUs; their bodies are joined in order and the
					// sender is taken from the first.
					for (Object pdu : pdusObj) {
						SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
						strFullMessage += message.getDisplayMessageBody();
						if (strAddress == null) {
							strAddress = message.getDisplayOriginatingAddress();
						}
					}
					Log.d(getLocalClassName(), "New message\nFrom: " + strAddress);

					String recCertiNumber = strFullMessage;

					// 수신 문자에서 숫자만 추려 인증번호 칸에 입력
					recCertiNumber = getOnlyNumberString(recCertiNumber);
					mCertiNumberEditText.setText(recCertiNumber);

				}
			}
		};
	}

	/**
	 * Code and detail code from the user-exist reply, filled by parseIsRegularMemberResult.
	 */
	private class IsRegularMemberResult {
		String code;
		String detailcode;

		public IsRegularMemberResult(String code, String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}

	private BroadcastReceiver rcvIncoming;

	/**
	 * Code and detail code from the password-change reply, filled by parseCertiResult.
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
	 * Returns the text of the last code element, or failure if there is none. Unlike the two
	 * parsers that build result objects, this one stores the value as soon as it is read, so an
	 * exception after the code tag still returns that code.
	 */
	private String parseResultCode(InputStream is) {
		String tag_name, resultCode = "failure";

		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new InputStreamReader(is));
			int state = xpp.next();
			while (state != XmlPullParser.END_DOCUMENT) {
				switch (state) {
				case XmlPullParser.START_TAG:
					tag_name = xpp.getName();
					if (null != tag_name) {
						if (tag_name.equals("code"))
							resultCode = xpp.nextText();
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				}
				state = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultCode;

	}

	/**
	 * Runs on the main thread, reached through mHandler, so the button label can change before the
	 * worker thread starts; the worker posts ctn, ncode and type 1 and sends the parsed code to
	 * handler.
	 */
	private void requestCertiNumber() {
		mGetCertiNumBtn.setText(getResources().getString(R.string.ctn_get_certi_number_retry));
		new Thread() {
			public void run() {

				try {
					SettingUtil.installDefaultCertificate(GBClientFindIdCtnActivity.this);

					HttpURLConnection urlConnection = SettingUtil.openConnection("https://auth.service.example/gc/app/GCMPwReqcer.pcms");

					urlConnection.setReadTimeout(60000);
					urlConnection.setConnectTimeout(30000);
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);

					OutputStream os = null;

					HashMap<String, String> param = new HashMap<String, String>();
					// The phone field holds the number already stripped of its country prefix by
					// onClick.
					param.put("ctn", mPhoneNumberEditText.getText().toString());
					param.put("ncode", mCountryNumber);
					param.put("type", "1");
					try {

						os = urlConnection.getOutputStream();
					} catch (SSLHandshakeException ssle) {
						// 인증서 설치 후 다시 연결
						SettingUtil.installServerCertificate(GBClientFindIdCtnActivity.this);

						urlConnection = SettingUtil.openConnection("https://auth.service.example/gc/app/GCMPwReqcer.pcms");

						urlConnection.setReadTimeout(60000);
						urlConnection.setConnectTimeout(30000);
						urlConnection.setRequestMethod("POST");
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);
						os = urlConnection.getOutputStream();
					}

					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(param));
					writer.flush();
					writer.close();
					os.close();
					urlConnection.connect();
					if (urlConnection.getResponseCode() == 200) {

						String certiresult;
						InputStream resultstream = urlConnection.getInputStream();
						certiresult = parseResultCode(resultstream);

						Message certi_MsgObj = handler.obtainMessage();
						Bundle certi_Bundle = new Bundle();
						certi_Bundle.putString("RESULT", certiresult);
						certi_MsgObj.setData(certi_Bundle);
						handler.sendMessage(certi_MsgObj);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
					urlConnection.disconnect();

				} catch (Exception e) {
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends the message through LogHelper under this class's tag, passing the flag on as
	 * showMethodName.
	 */
	private static void log(boolean showMethodName, String message) {
		LogHelper.logMessage(showMethodName, TAG, message);
	}

	/**
	 * Submits the number, country code, type 1 and the typed code as pincode on a worker thread.
	 * The parsed code and detailcode go to certi_handler, and a non-200 status or an exception
	 * goes to the timeout dialog.
	 */
	private void requestChangePassword() {
		new Thread() {
			public void run() {

				try {
					SettingUtil.installDefaultCertificate(GBClientFindIdCtnActivity.this);

					HttpURLConnection urlConnection = SettingUtil.openConnection("https://auth.service.example/gc/app/GCMChangePw.pcms");

					urlConnection.setReadTimeout(60000);
					urlConnection.setConnectTimeout(30000);
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);

					HashMap<String, String> param = new HashMap<String, String>();
					param.put("ctn", mPhoneNumberEditText.getText().toString());
					param.put("type", "1");
					param.put("ncode", mCountryNumber);
					param.put("pincode", mCertiNumberEditText.getText().toString());

					OutputStream os = null;
					try {
						os = urlConnection.getOutputStream();
					} catch (SSLHandshakeException ssle) {
						// 인증서 설치 후 다시 연결
						SettingUtil.installServerCertificate(GBClientFindIdCtnActivity.this);
						urlConnection = SettingUtil.openConnection("https://auth.service.example/gc/app/GCMChangePw.pcms");

						urlConnection.setReadTimeout(60000);
						urlConnection.setConnectTimeout(30000);
						urlConnection.setRequestMethod("POST");
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);

						os = urlConnection.getOutputStream();
					}
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(param));
					writer.flush();
					writer.close();
					os.close();

					// The code itself is written as asterisks in this log line.
					Log.d("FIND_ID", "Request PCMS : ctn(" + mPhoneNumberEditText.getText().toString() + ") , type(1), ncode(" + mCountryNumber + "), pincode(****)");

					urlConnection.connect();
					if (urlConnection.getResponseCode() == 200) {

						CertiResult certiresult;
						InputStream resultstream = urlConnection.getInputStream();
						certiresult = parseCertiResult(resultstream);

						Message certi_MsgObj = certi_handler.obtainMessage();
						Bundle certi_Bundle = new Bundle();
						certi_Bundle.putString("CODE", certiresult.code);
						certi_Bundle.putString("DETAIL_CODE", certiresult.detailcode);
						certi_MsgObj.setData(certi_Bundle);
						certi_handler.sendMessage(certi_MsgObj);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
					urlConnection.disconnect();

				} catch (Exception e) {
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Same parsing as parseIsRegularMemberResult, but it builds a CertiResult; on any exception it
	 * returns (failure, empty).
	 */
	private CertiResult parseCertiResult(InputStream is) {
		String tag_name, onlyresultCode = "failure";
		String ondetailresultCode = "";
		CertiResult result = new CertiResult("failure", "");

		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new InputStreamReader(is));
			int state = xpp.next();
			while (state != XmlPullParser.END_DOCUMENT) {
				switch (state) {
				case XmlPullParser.START_TAG:
					tag_name = xpp.getName();
					if (null != tag_name) {
						if (tag_name.equals("code")) {
							onlyresultCode = xpp.nextText();
							log(true, "code :" + onlyresultCode);
						} else if (tag_name.equals("detailcode")) {
							ondetailresultCode = xpp.nextText();
							log(true, "detailcode :" + ondetailresultCode);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				state = xpp.next();
			}
			result = new CertiResult(onlyresultCode, ondetailresultCode);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Handles the password-change reply on the main thread. Success clears the first-sign-up
	 * setting, opens the login screen with CLEAR_TOP and SINGLE_TOP, then finishes. On failure,
	 * detail code 1 shows the invalid-code dialog and 2 the expired-code dialog; any other detail
	 * code, including the empty default, shows nothing beyond dismissing the spinner.
	 */
	private Handler certi_handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			String resultCode = msg.getData().getString("CODE");
			String detailCode = msg.getData().getString("DETAIL_CODE");
			if (resultCode.equals("success")) {
				SettingUtil.clearFirstSignUp(mContext);
				Toast.makeText(GBClientFindIdCtnActivity.this, R.string.sendout_complete_authentication_code, Toast.LENGTH_SHORT).show();
				log(false, "mCountryNumber: " + mCountryNumber);

				// 비밀번호 변경시 로그인 화면으로 이동.
				Intent intent = new Intent(GBClientFindIdCtnActivity.this, GBClientLoginActivity.class);
				// 로그인 화면이 여러개 사라지게 changedPassword가 성공일때는 로그인 화면만 남기고 다 사라지게 하기
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else {
				if (detailCode.equals("1")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientFindIdCtnActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.ctn_certi_number_invalid);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				} else if (detailCode.equals("2")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientFindIdCtnActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.ctn_certi_timeover);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}
		}
	};

	/**
	 * Stores the detail code as the user type before branching, so getUserType below returns that
	 * same value. On success, types 0 and 1 both open the login screen and finish, type 2 does so
	 * with CLEAR_TOP and SINGLE_TOP, and any other type leaves this screen open. On failure, an
	 * empty stored number restarts this screen with CLEAR_TOP; otherwise the login screen opens
	 * with CLEAR_TOP.
	 */
	private Handler IsRegularMember_handler = new Handler() {

		public void handleMessage(Message msg) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			String resultCode = msg.getData().getString("CODE");
			String detailCode = msg.getData().getString("DETAIL_CODE");

			SettingUtil.setUserType(mContext, detailCode);

			if (resultCode.equals("success")) {

				SettingUtil.setCtnEmpty(mContext, false);

				if (SettingUtil.getUserType(mContext).equals("0")) {
					if (!SettingUtil.getIsFreeLoginYes(mContext)) {
						Intent intent = new Intent(GBClientFindIdCtnActivity.this, GBClientLoginActivity.class);
						log(false, "GBClientLoginActivity");

						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(GBClientFindIdCtnActivity.this, GBClientLoginActivity.class);
						startActivity(intent);
						finish();
					}
				} else if (SettingUtil.getUserType(mContext).equals("1")) {
					if (!SettingUtil.getIsFreeLoginYes(mContext)) {
						Intent intent = new Intent(GBClientFindIdCtnActivity.this, GBClientLoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(GBClientFindIdCtnActivity.this, GBClientLoginActivity.class);
						startActivity(intent);
						finish();
					}
				} else if (SettingUtil.getUserType(mContext).equals("2")) {
					Intent intent = new Intent(GBClientFindIdCtnActivity.this, GBClientLoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
			} else if (SettingUtil.getDecryptedCtnNumber(mContext).equals("")) {

				Intent intent = new Intent(GBClientFindIdCtnActivity.this, GBClientFindIdCtnActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				SettingUtil.setCtnEmpty(mContext, false);
				Intent intent = new Intent(GBClientFindIdCtnActivity.this, GBClientLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * Back is handled on ACTION_DOWN. The first press shows a toast, starts a three-second timer
	 * that resets the count, and returns false without passing the event on, so the screen stays
	 * open. A second press before the reset sets RESULT_OK with authyn N, finishes, and then falls
	 * through to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			// 검색 키 입력은 소비함
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mBackPressedCount++;
			if (mBackPressedCount == 1) {
				if (backKeyTimer != null)
					backKeyTimer.cancel();
				Toast.makeText(this, R.string.ctn_app_exit_message, Toast.LENGTH_SHORT).show();
				TimerTask mBackKeyTask = new TimerTask() {

					@Override
					public void run() {
						cancel();
						mBackPressedCount = 0;
					}
				};
				backKeyTimer = new Timer();
				backKeyTimer.schedule(mBackKeyTask, 3000);

				return false;
			} else if (mBackPressedCount == 2) {

				Intent appfinishFlag = new Intent();
				appfinishFlag.putExtra("authyn", "N");
				setResult(RESULT_OK, appfinishFlag);

				System.out.println("##################### : " + appfinishFlag);

				finish();
			}

		}

		return super.dispatchKeyEvent(event);
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	/**
	 * Keeps only the characters for which Character.isDigit is true, in order. Null is returned
	 * unchanged and a string without digits becomes empty. Example: +82 10-1234 gives 82101234.
	 */
	public String getOnlyNumberString(String str) {
		if (str != null) {
			StringBuffer strBuf = new StringBuffer();
			int len = str.length();
			for (int i = 0; i < len; i++) {
				char c = str.charAt(i);
				if (Character.isDigit(c)) {
					strBuf.append(c);
				}
			}
			str = strBuf.toString();
		}

		return str;
	}

	/**
	 * A successful country pick sets the flag, stores the number and name from the extras and
	 * shows them on the country button. It also enables the request button if a phone number is
	 * already typed; any other result leaves the state unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_COUNTRY_CODE:
			if (resultCode == RESULT_OK) {
				mSetCountrycode = true;
				mCountryNumber = data.getStringExtra("number");
				mCountryName = data.getStringExtra("name");
				mGetCountryNumBtn.setText(getResources().getString(R.string.ctn_country_number_set, mCountryName, mCountryNumber));
				mGetCountryNumBtn.setTextColor(getResources().getColorStateList(R.color.combo_after_text_color));
				if (mPhoneNumberEditText.getText().toString().length() > 0)
					mGetCertiNumBtn.setEnabled(true);
				else
					mGetCertiNumBtn.setEnabled(false);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_country_num_btn:
			// The fromCtn extra is sent as false; the pick comes back through onActivityResult
			// under REQUEST_COUNTRY_CODE.
			Intent i = new Intent("com.priralio.GCAClient.contacts.action.SELECT_NATION");
			i.setClass(GBClientFindIdCtnActivity.this, CountryCodeActivity.class);
			i.putExtra("fromCtn", false);
			startActivityForResult(i, REQUEST_COUNTRY_CODE);
			break;

		case R.id.get_certi_num_btn:
			mBackPressedCount = 0;
			String countryNum = mCountryNumber;

			String ctnNumber;

			// 입력된 번호에서 국가번호를 제거
			String text = mPhoneNumberEditText.getText().toString();
			// When the typed number begins with the chosen country code, the code is removed, and
			// for 82 a leading 0 is restored. Example: 821012345678 becomes 1012345678 and then
			// 01012345678, while with 886 the text 886912345678 becomes 912345678.
			if (text.startsWith(countryNum)) {
				if (countryNum.equals("82")) {
					ctnNumber = text.substring(2);
					if (!ctnNumber.startsWith("0"))
						ctnNumber = "0" + ctnNumber;
				} else {
					ctnNumber = text.substring(countryNum.length());
				}
				// setText fires PhoneNumTextWatcher, which re-checks the buttons for the shortened
				// number.
				mPhoneNumberEditText.setText(ctnNumber);
			}

			int ctnLen = mPhoneNumberEditText.getText().toString().length();
			// Numbers shorter than 8 or longer than 14 characters get an error dialog and no
			// request; 01012345678 has 11 characters and passes.
			if (ctnLen < 8 || ctnLen > 14) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GBClientFindIdCtnActivity.this);
				builder.setTitle(R.string.setting_notify);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.ctn_phone_number_invalid);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			} else {
				// The spinner shows at once and the request starts one second later; the timer
				// thread posts to mHandler, so requestCertiNumber runs on the main thread.
				mProgressDialog.show();
				final Timer timer = new Timer();
				TimerTask mTimerTask = new TimerTask() {

					int count = 0;

					@Override
					public void run() {
						// Cancelling both the task and the timer ends the timer thread after this
						// single run.
						cancel();
						timer.cancel();

						mHandler.sendEmptyMessage(GET_CERTINUM_PROCESS);
					}
				};

				timer.schedule(mTimerTask, 1000);
			}
			break;

		case R.id.certi_btn:
			long currentTime = System.currentTimeMillis();
			// Math.abs keeps the interval positive if the clock moved backwards. Example: clicks
			// at 5000 and 5600 ms give 600, so the second click is ignored and mClickTime stays
			// 5000.
			long intervalTime = Math.abs(currentTime - mClickTime);
			log(false, "ClickTime : " + currentTime);
			log(false, "ClickTime_intervalTime  : " + intervalTime);

			// 1초 이내 중복 클릭 방지
			if (intervalTime < 1000) {

				log(false, "클릭 이벤트 강제 막음!!");

				return;
			}
			mClickTime = currentTime;
			requestChangePassword();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locale is applied and the no-title feature requested before setContentView, as
		// window features must be set before content is added; initViews then binds to the
		// inflated layout.
		super.onCreate(savedInstanceState);
		SettingUtil.applyLocale(this);
		// This base context is the one the result handlers pass to SettingUtil.
		mContext = getBaseContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.launch_findid_ctn);

		initViews();
		initSmsReceiver();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed here.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		// Pairs with the registration in onResume, so SMS messages are read only while the screen
		// is in the foreground.
		unregisterReceiver(rcvIncoming);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh receiver is built before each registration.
		initSmsReceiver();
		isForeground = true;
		registerReceiver(rcvIncoming, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

		// Replays a timeout dialog that arrived while paused; the handler clears mMissedDialog
		// when it shows the dialog.
		if (mMissedDialog != 0)
			mHandler.sendEmptyMessage(mMissedDialog);
	}

}
