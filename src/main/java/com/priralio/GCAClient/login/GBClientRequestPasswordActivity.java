/*
 * Lets a user request a new password by sending an email-style ID to a remote service over HTTPS.
 * Tapping send checks the ID with a regular expression and shows a progress wheel. A one-second
 * timer then posts REQUEST_PROCESS to mHandler, which starts a background thread for the POST. The
 * XML reply is parsed into a code and a detail code and posted to handler on the main thread.
 * Success ends the activity with a toast, and detail code 1 raises a failure alert. Alerts
 * requested while paused are kept in mMissedDialog and replayed in onResume.
 */
package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.priralio.GCAClient.R;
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

public class GBClientRequestPasswordActivity extends Activity implements View.OnClickListener {

	private final static String		TAG						= GBClientRequestPasswordActivity.class.getSimpleName();
	private ImageView				mBackBtn;
	private Button					mSendBtn;
	private EditText				mEmailAddressEditText;
	private String					mEmailAddress;
	private Dialog					mProgressDialog;

	/**
	 * Dialog id for onCreateDialog. The 4000-series values below are the what codes that mHandler
	 * dispatches on.
	 */
	private final int				ERR_INVALID_ADDR		= 1000;

	private final int				REQUEST_FAILED_MESSAGE	= 4000;
	private final int				REQUEST_PROCESS			= 4001;
	private final int				WRONG_TYPE_ID			= 4002;
	private final int				REQUEST_FAILED_CODE1	= 4003;

	/**
	 * Set in onResume and cleared in onPause. mHandler reads it to decide whether an alert can be
	 * shown now or must wait.
	 */
	private boolean					isForeground			= false;
	// dialog to show once the activity is back in the foreground
	private int						mMissedDialog			= 0;

	private void initViews() {
		// top
		{
			LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_bar);
			Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
			BitmapDrawable bitmapdrawble = new BitmapDrawable(bitmapOrg);
			bitmapdrawble.setTileModeX(Shader.TileMode.REPEAT);
			titleLayout.setBackgroundDrawable(bitmapdrawble);
		}

		// bg
		{
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
			Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
			BitmapDrawable bitmapdrawble = new BitmapDrawable(bitmapOrg);
			bitmapdrawble.setTileModeX(Shader.TileMode.REPEAT);
			mainLayout.setBackgroundDrawable(bitmapdrawble);
		}

		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mSendBtn = (Button) findViewById(R.id.send_btn);
		mSendBtn.setOnClickListener(this);
		// Send starts disabled, and IdTextWatcher enables it only while the field holds at least
		// one character.
		mSendBtn.setEnabled(false);

		mEmailAddressEditText = (EditText) findViewById(R.id.et_email_address);
		mEmailAddressEditText.addTextChangedListener(new IdTextWatcher());

		// One progress dialog is shared by all requests: it is shown on send and dismissed by
		// whichever handler path ends the request. It is not cancellable, so back does not hide it
		// mid-request.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);

		ProgressBar pg = new ProgressBar(this);
		mProgressDialog.addContentView(pg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// consume the search key press
				if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 00)) {
					// Only the first press (repeat count 0) is consumed. Repeats and every other
					// key return false and get default handling.
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Holds the two texts read from the reply: code decides success, and detailcode picks which
	 * failure alert, if any, appears.
	 */
	private class RequestResult {
		String	code;
		String	detailcode;

		public RequestResult(String code, String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}

	/**
	 * Visits every parse event and takes the text of each element named code or detailcode, so a
	 * repeated element keeps its last value. Any exception returns the default ("failure" with an
	 * empty detail code), even if code was already read, because ret is replaced only after the
	 * whole document parses. Example: <r><code>success</code></r> yields (success, "").
	 */
	private RequestResult parseResult(InputStream in) {
		String resultCode = "failure";
		String resultCode1 = "";

		RequestResult ret = new RequestResult(resultCode, "");
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new InputStreamReader(in));

			int parserEvent = parser.next();
			String eName;

			while (parserEvent != XmlPullParser.END_DOCUMENT) {

				eName = parser.getName();

				// getName is null for text events, hence the null checks. nextText leaves the
				// parser on the closing tag, which the following next call steps past.
				if ((eName != null) && eName.equals("code")) {
					resultCode = parser.nextText();
					log(true, "code :" + resultCode);
				} else if ((eName != null) && eName.equals("detailcode")) {
					resultCode1 = parser.nextText();
					log(true, "detailcode :" + resultCode1);
				}

				parserEvent = parser.next();
			}

			ret = new RequestResult(resultCode, resultCode1);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Does the network exchange off the main thread and reports back only through messages, so no
	 * view is touched here. Any exception, including a second handshake failure, ends in
	 * REQUEST_FAILED_MESSAGE, which only dismisses the progress wheel.
	 */
	private void sendPasswordRequest() {
		new Thread() {
			@Override
			public void run() {
				try {
					SettingUtil.installDefaultCertificate(GBClientRequestPasswordActivity.this);
					HttpURLConnection conn = SettingUtil.openConnection("https://pcms.service.example/gc/app/GCMNewPw.pcms");
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> param = new HashMap<String, String>();
					param.put("id", mEmailAddress);

					OutputStream os;
					// If opening the output stream throws SSLHandshakeException, the catch
					// installs the server certificate and rebuilds the connection with the same
					// method and flags. It then retries once.
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException ex) {
						SettingUtil.installServerCertificate(GBClientRequestPasswordActivity.this);
						conn = SettingUtil.openConnection("https://pcms.service.example/gc/app/GCMNewPw.pcms");
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						os = conn.getOutputStream();
					}

					// The body is the query string built from the single id parameter, written as
					// UTF-8. The writer and stream are closed before the response is read.
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(param));
					writer.flush();
					writer.close();
					os.close();

					conn.connect();
					// Any status other than 200 counts as a plain failure and shows no alert.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						RequestResult rs;
						try {
							rs = parseResult(is);
						} finally {
							is.close();
							conn.disconnect();
						}

						// The result travels as CODE and DETAIL_CODE bundle entries to handler,
						// which was created with the activity on the main thread and so runs
						// there.
						Message msg = handler.obtainMessage();
						Bundle bundle = new Bundle();

						bundle.putString("CODE", rs.code);
						bundle.putString("DETAIL_CODE", rs.detailcode);
						msg.setData(bundle);
						handler.sendMessage(msg);

					} else {
						mHandler.sendEmptyMessage(REQUEST_FAILED_MESSAGE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(REQUEST_FAILED_MESSAGE);
				}
			}
		}.start();
	}

	private static void log(boolean debug, String message) {
		LogHelper.logMessage(debug, TAG, message);
	}

	/**
	 * Both branches dismiss the progress wheel. Only code "success" finishes the activity. Among
	 * failures, only detail code "1" produces an alert, so other failures, including a parse
	 * error, end silently.
	 */
	final private Handler	handler	= new Handler() {
										public void handleMessage(Message msg) {
											Bundle b = msg.getData();
											String sCode = b.getString("CODE");
											String detailCode = b.getString("DETAIL_CODE");

											if (sCode.equals("success")) {
												if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
													mProgressDialog.dismiss();
												}
												Toast.makeText(GBClientRequestPasswordActivity.this, R.string.request_password_complete, Toast.LENGTH_SHORT).show();
												finish();
											} else {
												if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
													mProgressDialog.dismiss();
												}
												if (detailCode.equals("1")) {
													mHandler.sendEmptyMessage(REQUEST_FAILED_CODE1);
												}
											}
										}
									};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.send_btn:
			mEmailAddress = mEmailAddressEditText.getText().toString();

			if (mEmailAddress.matches(".+@.*\\p{Alnum}{2,}(\\.\\p{Alnum}+){1,2}$.*")) {
				// To Server
				mProgressDialog.show();

				// The task cancels itself and its timer so it runs once, one second later. It runs
				// on the timer thread, so it posts REQUEST_PROCESS for mHandler to start the
				// request on the main thread.
				final Timer timer = new Timer();
				TimerTask myTask = new TimerTask() {
					int		count	= 0;

					@Override
					public void run() {
						cancel();
						timer.cancel();

						mHandler.sendEmptyMessage(REQUEST_PROCESS);
					}
				};

				timer.schedule(myTask, 1000);
			} else {
				// An invalid ID raises the wrong-ID alert through mHandler, which holds it back
				// while the activity is in the background.
				mHandler.sendEmptyMessage(WRONG_TYPE_ID);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SettingUtil.applyLocale(this);

		// requestWindowFeature must come before setContentView, and both must come before
		// initViews looks up views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.launch_request_password);
		initViews();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The alert is shown straight from the builder, and null is returned for every id.
		case ERR_INVALID_ADDR:
			AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);
			errorDialogBuilder.setTitle(R.string.request_password_title_of_err_dialog);
			errorDialogBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
			errorDialogBuilder.setMessage(R.string.request_password_err_invalid_address);

			errorDialogBuilder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// OK returns focus to the address field so the user can correct it.
					mEmailAddressEditText.requestFocus();
					dialog.dismiss();
				}
			});
			errorDialogBuilder.show();
			break;
		default:
			;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the progress window from outliving the activity.
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;

		// show a dialog that was requested while in the background
		if (mMissedDialog != 0) {
			mHandler.sendEmptyMessage(mMissedDialog);
		}
	}

	private class IdTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any non-empty text enables send. The format is checked only on click.
			if (s.toString().length() > 0) {
				mSendBtn.setEnabled(true);
			} else {
				mSendBtn.setEnabled(false);
			}
		}
	}

	/**
	 * Runs on the main thread and, by what, ends a failed request, starts the network thread, or
	 * shows one of two alerts.
	 */
	private Handler	mHandler	= new Handler() {
									@Override
									public void handleMessage(Message msg) {
										AlertDialog.Builder dialogBuilder;

										switch (msg.what) {
										case REQUEST_FAILED_MESSAGE:
											if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
												mProgressDialog.dismiss();
											}
											break;

										case REQUEST_PROCESS:
											sendPasswordRequest();
											break;

										case WRONG_TYPE_ID:
											dialogBuilder = new AlertDialog.Builder(GBClientRequestPasswordActivity.this);
											dialogBuilder.setTitle(R.string.setting_notify);
											dialogBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
											dialogBuilder.setMessage(R.string.request_password_wrong_id);
											dialogBuilder.setCancelable(false);
											dialogBuilder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
												}
											});

											// only show the dialog while in the foreground
											if (isForeground) {
												dialogBuilder.show();
												mMissedDialog = 0;
											} else {
												// Only one pending alert is kept, so a later
												// deferred request overwrites an earlier one.
												// onResume resends the stored id, which is reset to
												// 0 once the alert is shown.
												mMissedDialog = WRONG_TYPE_ID;
											}
											break;
										// Same foreground check and deferral as WRONG_TYPE_ID, for
										// a reply whose detail code is 1.
										case REQUEST_FAILED_CODE1:
											dialogBuilder = new AlertDialog.Builder(GBClientRequestPasswordActivity.this);
											dialogBuilder.setTitle(R.string.setting_notify);
											dialogBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
											dialogBuilder.setMessage(R.string.request_password_fail);
											dialogBuilder.setCancelable(false);
											dialogBuilder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
												}
											});

											// only show the dialog while in the foreground
											if (isForeground) {
												dialogBuilder.show();
												mMissedDialog = 0;
											} else {
												mMissedDialog = REQUEST_FAILED_CODE1;
											}
											break;
										}
									}
								};
}
