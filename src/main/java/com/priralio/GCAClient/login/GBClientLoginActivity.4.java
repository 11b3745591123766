package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.widget.LoginButton;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.setting.Sha512Hasher;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import javax.net.ssl.SSLHandshakeException;

/**
 * Login screen: restores the last login ID and domain, handles the login, signup and lookup
 * buttons, and runs the delayed-password login request on a background thread.
 */
public class GBClientLoginActivity extends Activity {
	private Context mContext;
	private int mDomainIndex = 0;

	private EditText mIdEditText;
	private CheckBox mAutoLogin;
	private EditText mPasswordEditText;
	private Button mDomainBtn;
	private Button mLoginBtn;
	private Button mSignupBtn;
	private LoginButton mFaceBookLoginBtn;
	private TextView mForgotIDTextView;
	private TextView mForgotPasswordTextView;
	private TextView mDescriptionTextView;
	private EditText mDomainEditText;

	Dialog mProgressDialog;

	private String mLoginID = "";
	private String mLoginPW = "";
	private long mClickTime = 0;
	private String mIdValue;
	private String mPasswordValue;
	private String[] mDomains;
	private boolean isForeground;

	AlertDialog mDomainDialog;
	private int mMissedDialog;

	final String[] infoProjection;

	private Handler mHandler;

	private void initLayout() {
		setContentView(R.layout.launch_login);

		// Background
		RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.bg);
		Bitmap backgroundImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.calling_check_bg_2);
		BitmapDrawable backgroundImageDrawable = new BitmapDrawable(
				backgroundImage);
		// Tiles the background horizontally only.
		backgroundImageDrawable.setTileModeX(Shader.TileMode.REPEAT);
		bgLayout.setBackgroundDrawable(backgroundImageDrawable);

		// Cover pattern
		LinearLayout coverLayout = (LinearLayout) findViewById(R.id.cover_view);
		Bitmap coverImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_nation_3_pattern);
		BitmapDrawable coverDrawable = new BitmapDrawable(coverImg);
		coverDrawable.setTileModeX(Shader.TileMode.REPEAT);
		coverLayout.setBackgroundDrawable(coverDrawable);

		// 설명
		mFaceBookLoginBtn = (LoginButton) findViewById(R.id.authButton);
		mDescriptionTextView = (TextView) findViewById(R.id.login_description);
		mDescriptionTextView.setText(getString(R.string.login_description));

		// ID edit Text
		mIdEditText = (EditText) findViewById(R.id.login_account_edittext);
		// mark the development server build
		if ("https://server.example".equals("http://dev.server.example")) {
			mIdEditText.setHint("개발기");
		}
		mIdEditText.addTextChangedListener(new IdTextWatcher());
		// mIdValue and mPasswordValue must be non-null before this runs, since equals() is called
		// on them.
		if (!mIdValue.equals("")) {
			mIdEditText.setText(mIdValue);
		}

		// password edit Text
		mPasswordEditText = (EditText) findViewById(R.id.login_password_edittext);
		mPasswordEditText.addTextChangedListener(new PasswordTextWatcher());
		mPasswordEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on the password field acts like the login button, but only while that
				// button is enabled. Returning false leaves the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& mLoginBtn.isEnabled()) {
					if (!checkPermissions()) {
						handlePermissionDenied();
						return false;
					}
					mLoginBtn.performClick();
				}
				return false;
			}
		});
		if (!mPasswordValue.equals("")) {
			mPasswordEditText.setText(mPasswordValue);
		}

		// login button
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkPermissions()) {
					handlePermissionDenied();
					return;
				}
				// Clears the pending-login flag before the progress wheel appears.
				SettingUtil.setLoginPending(mContext, false);

				mProgressDialog.show();

				// The task cancels itself, so message 4000 is sent to mHandler once, about one
				// second after the click.
				TimerTask task = new TimerTask() {
					int eventCount = 0;

					@Override
					public void run() {
						cancel();
						mHandler.sendEmptyMessage(4000);
					}
				};
				Timer timer = new Timer();
				timer.schedule(task, 1 * 1000);
			}
		});
		// Login starts disabled.
		mLoginBtn.setEnabled(false);

		// signup button
		mSignupBtn = (Button) findViewById(R.id.signup_btn);
		mSignupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkPermissions()) {
					handlePermissionDenied();
					return;
				}
				final long cTime = System.currentTimeMillis();
				final long intervalTime = Math.abs(cTime - mClickTime);
				log(false, "ClickTime : " + cTime);
				log(false, "ClickTime_intervalTime  : " + intervalTime);
				// Clicks less than 1000 ms after the last accepted one are ignored. Math.abs keeps
				// a clock moved backwards from blocking the button. mClickTime is updated only
				// when signup actually starts.
				if (intervalTime < 1000) {
					log(false, "클릭 이벤트 강제 막음!!");
				} else {

					if (!SettingUtil.isSignedUp(mContext)) {
						log(true, "NOT SIGNUP");
						AlertDialog.Builder mBuildDialog = new AlertDialog.Builder(
								GBClientLoginActivity.this);
						mBuildDialog.setTitle(R.string.setting_notify);
						mBuildDialog
								.setIcon(R.drawable.ic_dialog_menu_generic);
						mBuildDialog
								.setMessage(R.string.login_already_reg_member);
						mBuildDialog.setCancelable(false);
						mBuildDialog.setPositiveButton(
								R.string.launcher_popup_btn_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								});
						// If the screen is in the background, the dialog is not shown and 4005 is
						// recorded in mMissedDialog instead.
						if (isForeground) {
							mBuildDialog.show();
							mMissedDialog = 0;
						} else {
							mMissedDialog = 4005;
						}
						return;
					}
					Intent showSignup;
					mClickTime = cTime;
					mSignupBtn.setEnabled(false);
					if (SettingUtil.hasCtn(mContext)) {
						showSignup = new Intent(GBClientLoginActivity.this,
								GBClientCtnActivity.class);
					} else {
						showSignup = new Intent(GBClientLoginActivity.this,
								GBClientSignupActivity.class);
					}
					startActivity(showSignup);
				}

			}
		});

		/** url domain dialog **/
		showDomainDialog(mDomainIndex);

		/** url Domain button **/
		mDomainBtn = (Button) findViewById(R.id.domain_btn);
		mDomainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDomainDialog.show();

			}
		});

		mDomainEditText = (EditText) findViewById(R.id.login_domain_edittext);
		mDomainEditText.addTextChangedListener(new DomainTextWatcher());

		mAutoLogin = (CheckBox) findViewById(R.id.login_auto_checkBox);
		mAutoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mAutoLogin.isChecked()) {
					SettingUtil.setAutoLoginFlag(mContext, 1);
				} else {
					SettingUtil.setAutoLoginFlag(mContext, 0);
				}
			}
		});

		// Flag value 1 means auto-login is on; any other value leaves it unchecked.
		mAutoLogin.setChecked((SettingUtil.getAutoLoginFlag(mContext) == 1) ? true
				: false);

		// find id button

		mForgotIDTextView = (TextView) findViewById(R.id.login_forget_id);
		mForgotIDTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent showFindId = new Intent(GBClientLoginActivity.this,
						GBClientFindIdSelectActivity.class);
				startActivity(showFindId);

			}
		});

		// find password button
		mForgotPasswordTextView = (TextView) findViewById(R.id.login_forget_link);
		mForgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent showFindPassword = new Intent(GBClientLoginActivity.this,
						GBClientFindPasswordActivity.class);
				startActivity(showFindPassword);

			}
		});

		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// Not cancelable, so back does not close the wheel.
		mProgressDialog.setCancelable(false);

		// detect search key event
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Consumes only the first press of the search key while the progress wheel is up;
				// repeats pass through.
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				}
				return false;
			}
		});

		String dbId = "";
		try {
			// Reads column 0 of the first user-info row as the stored login ID. dbId stays "" when
			// there is no row.
			Cursor c = getContentResolver().query(
					GBClientSettingDBProvider.CONTENT_URI_USERINFO,
					infoProjection, null, null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					if (c.getCount() > 0) {
						dbId = c.getString(0);
					}
				}

				c.close();
			}

		} catch (SQLiteException e) {
			e.printStackTrace();

			SettingUtil.clearUserInfo(mContext);
		}
		String savedLoginId = "", sharedLoginId = "";
		sharedLoginId = SettingUtil.getSavedLoginId(mContext);
		String tempToken = SettingUtil.getSavedToken(mContext);

		// Picks which stored ID to restore, and only when no password-change delay is set. With a
		// saved token, the DB ID is used if it matches the shared ID, otherwise the shared ID.
		// Without a token, the DB ID is used.
		if (dbId != null && !SettingUtil.isPasswordChangeDelayed(mContext)) {
			if (tempToken != null && tempToken.length() > 0) {
				if (dbId.equals(sharedLoginId)) {
					if (!dbId.equals("") && dbId.contains("@")) {
						savedLoginId = dbId;
						String id = savedLoginId.split("@")[0];
						mIdEditText.setText(id);

						String domain = savedLoginId.split("@")[1];
						ArrayList<String> tempList = new ArrayList<String>();
						tempList.addAll(Arrays.asList(getResources()
								.getStringArray(R.array.domains)));

						int index = tempList.indexOf(domain);

						// A domain not in R.array.domains is treated as custom: index 0 is
						// selected and the domain goes into the free-text field, which is made
						// visible.
						if (index == -1) {
							mDomainIndex = 0;
							showDomainDialog(mDomainIndex);
							mDomainEditText.setText(domain);
							mDomainEditText.setVisibility(View.VISIBLE);
						} else {
							mDomainIndex = index;
							showDomainDialog(mDomainIndex);
							mDomainBtn.setText(domain);
						}
					}
				} else {
					if (!sharedLoginId.equals("")
							&& sharedLoginId.contains("@")) {
						savedLoginId = sharedLoginId;
						String id = savedLoginId.split("@")[0];
						mIdEditText.setText(id);

						String domain = savedLoginId.split("@")[1];
						ArrayList<String> tempList = new ArrayList<String>();
						tempList.addAll(Arrays.asList(getResources()
								.getStringArray(R.array.domains)));

						int index = tempList.indexOf(domain);

						if (index == -1) {
							mDomainIndex = 0;
							showDomainDialog(mDomainIndex);
							mDomainEditText.setText(domain);
							mDomainEditText.setVisibility(View.VISIBLE);
						} else {
							mDomainIndex = index;
							showDomainDialog(mDomainIndex);
							mDomainBtn.setText(domain);
						}
					}
				}
			} else if (!dbId.equals("") && dbId.contains("@")) {
				savedLoginId = dbId;
				String id = savedLoginId.split("@")[0];
				mIdEditText.setText(id);

				String domain = savedLoginId.split("@")[1];
				ArrayList<String> tempList = new ArrayList<String>();
				tempList.addAll(Arrays.asList(getResources()
						.getStringArray(R.array.domains)));

				int index = tempList.indexOf(domain);

				if (index == -1) {
					mDomainIndex = 0;
					showDomainDialog(mDomainIndex);
					mDomainEditText.setText(domain);
					mDomainEditText.setVisibility(View.VISIBLE);
				} else {
					mDomainIndex = index;
					showDomainDialog(mDomainIndex);
					mDomainBtn.setText(domain);
				}
			}
		}
	}

	/**
	 * Runs on a new thread, so results reach the UI only through mHandler messages.
	 */
	private void delayPasswordProcess3() {
		log(true, "delayPasswordProcess() start !!!!");
		new Thread() {
			@Override
			public void run() {
				try {
					// The hasher's result, not the typed password, is what is sent as "pw".
					Sha512Hasher hasher = new Sha512Hasher();
					hasher.GetSha512(mPasswordEditText.getText().toString());

					mLoginPW = hasher.getResult();

					HttpURLConnection conn;
					SettingUtil.prepareLogin(GBClientLoginActivity.this);
					String url = "https://server.example/gc/app/GCMUserIdCall.pcms";
					conn = SettingUtil.openConnection(url);

					// Connect and read each time out after 15 seconds.
					conn.setReadTimeout(15 * 1000);
					conn.setConnectTimeout(15 * 1000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();

					// The ID is rebuilt from the screen only when it did not come from the DB;
					// otherwise the existing mLoginID is sent.
					if (!SettingUtil.isLoginIdFromDb(mContext)) {
						mLoginID = "";
						// Index 0 means the custom domain typed into mDomainEditText; any other
						// index takes the listed domain.
						if (mDomainIndex != 0) {
							mLoginID = mIdEditText.getText().toString() + "@"
									+ mDomains[mDomainIndex];
						} else {
							mLoginID = mIdEditText.getText().toString() + "@"
									+ mDomainEditText.getText().toString();
						}
					}

					params.put("type", "2");
					params.put("id", mLoginID);
					log(false, "Server_id : " + mLoginID);
					params.put("pw", mLoginPW);

					OutputStream output;
					try {
						output = conn.getOutputStream();
					} catch (SSLHandshakeException ssle) {
						SettingUtil.handleSslError(GBClientLoginActivity.this);
						conn = SettingUtil.openConnection(url);
						conn.setReadTimeout(15 * 1000);
						conn.setConnectTimeout(15 * 1000);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);

						output = conn.getOutputStream();
					}
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(output, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
					output.close();
					conn.connect();

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

						DelayChgPwdResult data = parseDelayChgPwdResult(conn
								.getInputStream());
						Log.d("delayPasswordProcess", "delayPasswordProcess : code - " 
								+ data.code + ", detailcode - " + data.detailcode);
						// Only "success" proceeds to requestLogin(); any other server code reports
						// 4007. A non-200 status or any exception reports 4005.
						if (data.code.equals("success")) {
							requestLogin();
						} else {
							mHandler.sendEmptyMessage(4007);
						}
					} else {
						Log.d("delayPasswordProcess", "delayPasswordProcess : Not HTTP OK!!!");
						mHandler.sendEmptyMessage(4005);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4005);
				}

			}
		}.start();
	}

	/**
	 * Holds the server's reply; code is compared with "success" and must be non-null.
	 */
	private class DelayChgPwdResult {
		String code;
		String detailcode;

		public DelayChgPwdResult(String cd, String detailcd) {
			code = cd;
			detailcode = detailcd;
		}
	}

}
