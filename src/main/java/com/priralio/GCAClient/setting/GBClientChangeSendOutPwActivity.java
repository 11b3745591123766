/*
 * Runs a screen for changing a four-character password. One hidden EditText receives every typed
 * character, and its watcher spreads them over twelve single-character boxes: four for the current
 * password, four for the new one and four for its confirmation. Each box has a watcher that
 * enables the set button only when all twelve boxes hold exactly one character. On set, each group
 * is joined and passed through Sha512Hasher, and local checks either post an error dialog to
 * mHandler or start a background POST of the current and new results. The XML reply is reduced to
 * a code and a detail code, and certi_handler turns them into a success toast or one of mHandler's
 * dialogs on the UI thread.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.contacts.ContactsDataManager;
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

public class GBClientChangeSendOutPwActivity extends Activity implements View.OnClickListener {

	/**
	 * Log tag handed to LogHelper by logDebug. It is taken from GBClientSetSendoutPWActivity's
	 * simple name, not from this class.
	 */
	private static final String TAG = GBClientSetSendoutPWActivity.class.getSimpleName();
	
	/**
	 * Base context, set in onCreate. It is used for ContactsDataManager and for the SettingUtil
	 * user id and ctn lookups on the worker thread.
	 */
	private Context mContext;
	
	private ImageView mBackBtn;
	private Button mSetBtn;

	/**
	 * Display boxes for the current password. PWEdDummy1Watcher fills them from positions 1 to 4
	 * of the hidden input, and onClick joins them in this order.
	 */
	private EditText mPWEdittext1;
	private EditText mPWEdittext2;
	private EditText mPWEdittext3;
	private EditText mPWEdittext4;

	/**
	 * Display boxes for the new password, filled from positions 5 to 8 of the hidden input.
	 */
	private EditText mNewPWEditText1;
	private EditText mNewPWEditText2;
	private EditText mNewPWEditText3;
	private EditText mNewPWEditText4;

	/**
	 * Display boxes for the confirmation, filled from positions 9 to 12 of the hidden input.
	 */
	private EditText mConfirmPWEditText1;
	private EditText mConfirmPWEditText2;
	private EditText mConfirmPWEditText3;
	private EditText mConfirmPWEditText4;
	
	/**
	 * The only input that takes focus and keyboard text. Every box value above is derived from its
	 * content.
	 */
	private EditText mEd_Dummy1;

	/**
	 * These are the what codes handled by mHandler. Code 2 has an empty case there, so posting it
	 * shows nothing.
	 */
	private final int DLG_ERR_PASSWORD_MISMATCH = 1;
	private final int DLG_ERR_PASSWORD_MISMATCH2 = 2;
	private final int SERVER_TIME_OUT_MESSAGE = 3;
	private final int SET_PW_ERROR_CODE_CLOSED_PW = 4;
	private final int SET_PW_ERROR_CODE_NOT_FACEBOOK_USER = 5;
	private final int DLG_ERR_PASSWORD_SAME	= 6;
	private final int DLG_ERR_PREPASSWORD	= 7;

	/**
	 * Shared activity registry. This screen is added in onCreate and removed in onDestroy, and
	 * certi_handler calls finishAllActivity on it after a successful change.
	 */
	private AppActivityManager mActivityManager = AppActivityManager.getInstance();
	private ContactsDataManager mDataMgr = null;
	/**
	 * Built in initViews. The timeout case and certi_handler dismiss it only if it is showing.
	 */
	private Dialog mProgressDialog = null;

	/**
	 * These hold the joined box text only briefly; onClick then replaces each with hasher output.
	 * The writes happen on the UI thread before Thread.start, so the worker sees the hashed
	 * mInputPassword and mNewPassWord.
	 */
	private String mNewPassWord = "";
	private String mConfirmPassWord = "";
	private String mInputPassword = "";
	
	/**
	 * Forwards the enabled flag and the message to LogHelper under TAG.
	 */
	private static void logDebug(boolean enabled, String msg) {
		LogHelper.logMessage(enabled, TAG, msg);
	}
	
    /**
     * Every key event, the delete key included, goes on to the default dispatch unchanged.
     */
    @Override 
    public boolean dispatchKeyEvent(KeyEvent event) { 
    	if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL){
			
		}
    	return super.dispatchKeyEvent( event ); 
    }
	
	/**
	 * Back closes the screen. Set reads, hashes and checks all three groups, then either posts a
	 * dialog code or starts the request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.set_btn:
			String password = "";
			String password0 = mPWEdittext1.getText().toString();
			String password1 = mPWEdittext2.getText().toString();
			String password2 = mPWEdittext3.getText().toString();
			String password3 = mPWEdittext4.getText().toString();
			// The boxes are joined in display order, so boxes holding 1, 2, 3 and 4 give 1234.
			password = password0 + password1 + password2 + password3;
			mInputPassword = password; // 이전 패스워드.

			logDebug(false, "InputPassword : ****");

			String newPassWord = "";
			password0 = mNewPWEditText1.getText().toString();
			password1 = mNewPWEditText2.getText().toString();
			password2 = mNewPWEditText3.getText().toString();
			password3 = mNewPWEditText4.getText().toString();
			newPassWord = password0 + password1 + password2 + password3;
			mNewPassWord = newPassWord;

			logDebug(false, "NewPassWord : ****");

			// password hashing
			Sha512Hasher prehasher = new Sha512Hasher();
			// The current and new values are hashed before the confirm boxes are read. From here
			// on, the fields hold hasher output rather than typed text.
			prehasher.GetSha512(mInputPassword); 
			mInputPassword = prehasher.getResult();
			
			Sha512Hasher hasher = new Sha512Hasher();
			hasher.GetSha512(mNewPassWord); 
			mNewPassWord = hasher.getResult();

			String confirmPassWord = "";
			password0 = mConfirmPWEditText1.getText().toString();
			password1 = mConfirmPWEditText2.getText().toString();
			password2 = mConfirmPWEditText3.getText().toString();
			password3 = mConfirmPWEditText4.getText().toString();
			// The confirm group is joined the same way as the other two, for example 5, 6, 7 and 8
			// give 5678.
			confirmPassWord = password0 + password1 + password2 + password3;
			mConfirmPassWord = confirmPassWord;

			logDebug(false, "ConfirmPassWord : ****");

			// The confirm value is hashed so that it can be compared with the already hashed new
			// value.
			Sha512Hasher hasher1 = new Sha512Hasher();
			hasher1.GetSha512(mConfirmPassWord); // password hashing
			mConfirmPassWord = hasher1.getResult();

			// 현재비밀번호와 새 비밀번호가 일치하는지 확인.
			if(mInputPassword.equals(mNewPassWord))
			{
				// This is checked first, so identical current and new entries report the
				// same-password dialog even when the confirmation also differs.
				mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_SAME);
				// This break leaves the switch, so no request is sent and the mismatch check below
				// is skipped.
				break;
			}

			// Only the two hasher results are compared, and the confirm value is never sent to the
			// server.
			if (mNewPassWord.equals(mConfirmPassWord)) {
				// The request runs on its own thread and reports back through certi_handler or
				// mHandler.
				sendPasswordChangeRequest();
			} else {
				mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_MISMATCH);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingUtil.applyLocale(this);
		// The base context, not the activity, is what the data manager and the worker thread's
		// SettingUtil calls receive.
		mContext = getBaseContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// initViews must follow setContentView because every view it configures is found with
		// findViewById.
		setContentView(R.layout.change_sendout_pw);
		initViews();
		mDataMgr = new ContactsDataManager(mContext);
		// Registration here is what lets finishAllActivity in certi_handler close this screen
		// after success.
		mActivityManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removal pairs with the addActivity call in onCreate, so the registry does not keep a
		// destroyed screen.
		mActivityManager.removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * This handler is created as a field on the main thread, so it is bound to the main looper.
	 * The request thread posts SERVER_TIME_OUT_MESSAGE here, and the dialogs are shown on the UI
	 * thread, unless the screen is already finishing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			AlertDialog.Builder builder;

			switch (msg.what) {
			case DLG_ERR_PASSWORD_MISMATCH:
				// 보내기 번호 일치하지 않음.
				builder = new AlertDialog.Builder(GBClientChangeSendOutPwActivity.this);
				builder.setTitle(R.string.setting_notify);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.setting_error_password_mismatch2);
				builder.setPositiveButton(R.string.string_popup_btn_ok, new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On mismatch the current password is kept and the rest is dropped. For
						// example 123456789012 becomes 1234.
						String mPassword_dummy = mEd_Dummy1.getText().toString();
						
						if(mPassword_dummy.length()>=4){
							mPassword_dummy = mPassword_dummy.substring(0, 4);
							// This setText fires PWEdDummy1Watcher with four characters, which
							// refills boxes 1 to 4 and empties boxes 5 to 12.
							mEd_Dummy1.setText(mPassword_dummy);
							mPassword_dummy = mEd_Dummy1.getText().toString();
							// Moving the cursor to the end makes the next typed character land at
							// position 5, the first new-password box.
							mEd_Dummy1.setSelection(mPassword_dummy.length());
						}
						// The keyboard request is posted with a 100 ms delay, so it runs after
						// this click and the dialog dismissal have been processed.
						new Handler().postDelayed(new Runnable() {
				            public void run() {
				            	InputMethodManager inputMethodManager = 
				            			(InputMethodManager)getSystemService( Activity.INPUT_METHOD_SERVICE);
				            	inputMethodManager = (InputMethodManager)getSystemService( Activity.INPUT_METHOD_SERVICE);
				            	inputMethodManager.showSoftInput(findViewById(R.id.et_dummy1), InputMethodManager.SHOW_IMPLICIT);
				            }
				        }, 100);
						dialog.dismiss();

						// Emptying these boxes also runs their watchers, which disable the set
						// button until all twelve are filled again.
						mNewPWEditText1.setText("");
						mNewPWEditText2.setText("");
						mNewPWEditText3.setText("");
						mNewPWEditText4.setText("");
						mConfirmPWEditText1.setText("");
						mConfirmPWEditText2.setText("");
						mConfirmPWEditText3.setText("");
						mConfirmPWEditText4.setText("");
					}
				});
				builder.show();
				break;

			case DLG_ERR_PASSWORD_MISMATCH2:
				break;
			// The worker posts this for a non-200 reply or for any exception. The dialog cannot be
			// cancelled, so only its OK button closes it.
			case SERVER_TIME_OUT_MESSAGE:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				builder = new AlertDialog.Builder(GBClientChangeSendOutPwActivity.this);
				builder.setTitle(R.string.launcher_network_error);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.login_server_no_response_summary);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				builder.show();
				break;
			// Posted by certi_handler for detail code 4. Focus returns to the hidden input, and
			// the typed boxes are left as they are.
			case SET_PW_ERROR_CODE_CLOSED_PW:
				AlertDialog.Builder builder4 = new AlertDialog.Builder(GBClientChangeSendOutPwActivity.this);
				builder4.setTitle(R.string.setting_notify);
				builder4.setIcon(R.drawable.ic_dialog_menu_generic);
				builder4.setMessage(R.string.set_sendout_pw_closed);
				builder4.setPositiveButton(R.string.string_popup_btn_ok, new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEd_Dummy1.requestFocus();
						dialog.dismiss();
					}
				});
				builder4.show();
				break;
			// Posted by certi_handler for detail code 5. It shows the same message string as the
			// code 4 case.
			case SET_PW_ERROR_CODE_NOT_FACEBOOK_USER:
				AlertDialog.Builder builder5 = new AlertDialog.Builder(GBClientChangeSendOutPwActivity.this);
				builder5.setTitle(R.string.setting_notify);
				builder5.setIcon(R.drawable.ic_dialog_menu_generic);
				builder5.setMessage(R.string.set_sendout_pw_closed);
				builder5.setPositiveButton(R.string.string_popup_btn_ok, new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEd_Dummy1.requestFocus();

						dialog.dismiss();
					}
				});
				builder5.show();
				break;
			// Same-password case. Clearing the hidden input runs its watcher with length 0, which
			// empties all twelve boxes, and each box is then set to empty again explicitly.
			case DLG_ERR_PASSWORD_SAME:
				AlertDialog.Builder builder6 = new AlertDialog.Builder(GBClientChangeSendOutPwActivity.this);
				builder6.setTitle(R.string.setting_notify);
				builder6.setIcon(R.drawable.ic_dialog_menu_generic);
				builder6.setMessage(R.string.setting_error_password_same);
				builder6.setPositiveButton(R.string.string_popup_btn_ok, new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEd_Dummy1.setText("");
						mEd_Dummy1.requestFocus();
						new Handler().postDelayed(new Runnable() {
				            public void run() {
				            	InputMethodManager inputMethodManager = 
				            			(InputMethodManager)getSystemService( Activity.INPUT_METHOD_SERVICE);
				            	inputMethodManager = (InputMethodManager)getSystemService( Activity.INPUT_METHOD_SERVICE);
				            	inputMethodManager.showSoftInput(findViewById(R.id.et_dummy1), InputMethodManager.SHOW_IMPLICIT);
				            }
				        }, 100);
						dialog.dismiss();
						mPWEdittext1.setText("");
						mPWEdittext2.setText("");
						mPWEdittext3.setText("");
						mPWEdittext4.setText("");
						mNewPWEditText1.setText("");
						mNewPWEditText2.setText("");
						mNewPWEditText3.setText("");
						mNewPWEditText4.setText("");
						mConfirmPWEditText1.setText("");
						mConfirmPWEditText2.setText("");
						mConfirmPWEditText3.setText("");
						mConfirmPWEditText4.setText("");
					}
				});
				builder6.show();
				break;
			// Posted by certi_handler for detail code 2. It resets the hidden input and all twelve
			// boxes the same way as the same-password case.
			case DLG_ERR_PREPASSWORD:
				AlertDialog.Builder builder7 = new AlertDialog.Builder(GBClientChangeSendOutPwActivity.this);
				builder7.setTitle(R.string.setting_notify);
				builder7.setIcon(R.drawable.ic_dialog_menu_generic);
				builder7.setMessage(R.string.setting_error_password_mismatch1);
				builder7.setPositiveButton(R.string.string_popup_btn_ok, new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEd_Dummy1.setText("");
						mEd_Dummy1.requestFocus();
						new Handler().postDelayed(new Runnable() {
				            public void run() {
				            	InputMethodManager inputMethodManager = 
				            			(InputMethodManager)getSystemService( Activity.INPUT_METHOD_SERVICE);
				            	inputMethodManager = (InputMethodManager)getSystemService( Activity.INPUT_METHOD_SERVICE);
				            	inputMethodManager.showSoftInput(findViewById(R.id.et_dummy1), InputMethodManager.SHOW_IMPLICIT);
				            }
				        }, 100);
						dialog.dismiss();
						mPWEdittext1.setText("");
						mPWEdittext2.setText("");
						mPWEdittext3.setText("");
						mPWEdittext4.setText("");
						mNewPWEditText1.setText("");
						mNewPWEditText2.setText("");
						mNewPWEditText3.setText("");
						mNewPWEditText4.setText("");
						mConfirmPWEditText1.setText("");
						mConfirmPWEditText2.setText("");
						mConfirmPWEditText3.setText("");
						mConfirmPWEditText4.setText("");
					}
				});
				builder7.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts a worker thread that sends one form-encoded POST and routes the reply either to
	 * certi_handler or to mHandler's timeout dialog. No dialog or view is touched from this
	 * thread.
	 */
	private void sendPasswordChangeRequest() {
		new Thread() {
			
			@Override
			public void run() {
				try {
					// The default certificate is installed before the first connection is opened.
					// The server certificate is installed only after a handshake failure.
					SettingUtil.installDefaultCertificate(GBClientChangeSendOutPwActivity.this);
					HttpURLConnection conn = SettingUtil.openConnection("https://pwset.example/gc/app/GCMFbPwSet.pcms");
					// Connection and read waits are each capped at 15000 ms. A timeout throws into
					// the outer catch and shows the no-response dialog.
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();

					// getUserId is called twice, once for the parameter and once for the log line.
					params.put("id", SettingUtil.getUserId(mContext));
					logDebug(false, "Server_Id : " + SettingUtil.getUserId(mContext));
					
					params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
					logDebug(false, "server_ctn: " + SettingUtil.getDecryptedCtnNumber(mContext));
					
					// The type parameter is always the fixed string 3 for this screen.
					params.put("type", "3");

					// prepassword and password carry the hasher outputs computed in onClick, not
					// the typed characters.
					params.put("prepassword",mInputPassword);
					logDebug(false, "Server_pre_password : ****");

					params.put("password",mNewPassWord);
					logDebug(false, "Server_new_password : ****");

					OutputStream os = null;
					try {
						// getOutputStream opens the connection, so a TLS handshake failure
						// surfaces here rather than at connect.
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						// retry once with a renewed certificate
						SettingUtil.installServerCertificate(GBClientChangeSendOutPwActivity.this);
						// The replacement connection repeats the same settings. Its
						// getOutputStream is outside any inner catch, so a second
						// SSLHandshakeException reaches the outer handler and shows
						// SERVER_TIME_OUT_MESSAGE.
						conn = SettingUtil.openConnection("https://pwset.example/gc/app/GCMFbPwSet.pcms");
						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);
						conn.setDoInput(true);
						conn.setDoOutput(true);
						os = conn.getOutputStream();
					}
					// The parameters are written as one UTF-8 body built by
					// SettingUtil.buildQueryString.
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
					os.close();

					conn.connect();

					// Only an HTTP 200 reply is parsed and forwarded to certi_handler; any other
					// answer shows the no-response dialog.
					int resCode = conn.getResponseCode();
					if (resCode == HttpURLConnection.HTTP_OK) {
						// parseChangePWResult never returns null. A malformed body yields code
						// failure with an empty detail code.
						ChangePWResult result = parseChangePWResult(conn.getInputStream());

						// The message is obtained from certi_handler, so it is delivered to that
						// handler on the UI thread. The CODE and DETAIL_CODE keys must match the
						// ones read there.
						Message msg = certi_handler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", result.code);
						b.putString("DETAIL_CODE", result.detailcode);
						msg.setData(b);
						certi_handler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
					conn.disconnect();
				} catch (Exception e) {
					// The catch covers certificate setup, connection, writing, the response code
					// and parsing. Each of these ends in the same no-response dialog.
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Created as a field, like mHandler, so it runs on the UI thread. It reads the CODE and
	 * DETAIL_CODE bundle built by the worker and decides between success and the error dialogs.
	 */
	private final Handler certi_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			Bundle b = msg.getData();
			String code = b.getString("CODE");
			String detailCode = b.getString("DETAIL_CODE");
			// Only the exact text success counts as success. The parser's default of failure, or
			// any other text, takes the else branch.
			if (code.equals("success")) {
				Toast.makeText(GBClientChangeSendOutPwActivity.this,
						R.string.set_sendout_pw_complete, Toast.LENGTH_SHORT)
						.show();
				// The toast is shown first, then every activity registered with mActivityManager
				// is finished, this screen included.
				mActivityManager.finishAllActivity();
			} else {// failure

				// Detail codes 2, 4 and 5 post a dialog through mHandler, which skips it if the
				// screen is finishing. Codes 1 and 3, an empty string or any other value show
				// nothing and leave the boxes and the button as they are.
				if (detailCode.equals("1")) {
				} else if (detailCode.equals("2")){
					mHandler.sendEmptyMessage(DLG_ERR_PREPASSWORD);
				} else if (detailCode.equals("3")) {
				} else if (detailCode.equals("4")){
					mHandler.sendEmptyMessage(SET_PW_ERROR_CODE_CLOSED_PW);
				} else if (detailCode.equals("5")){
					mHandler.sendEmptyMessage(SET_PW_ERROR_CODE_NOT_FACEBOOK_USER);
				}
			}
		};
	};

	/**
	 * Holds the two strings read from the reply. The fields are read directly by the worker thread
	 * when it fills the message bundle.
	 */
	private class ChangePWResult {
		String code;
		String detailcode;
		public ChangePWResult(String code, String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}

	/**
	 * Pulls the text of elements named code and detailcode from an XML stream. Missing elements
	 * keep the defaults failure and the empty string.
	 */
	private ChangePWResult parseChangePWResult(InputStream in) {
		String result = "failure";
		String detailCode = "";

		// This default is what gets returned on any exception, even when code or detailcode had
		// already been read before the error.
		ChangePWResult mResult = new ChangePWResult(result, "");

		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(new InputStreamReader(in));

			// The first next() moves past START_DOCUMENT to the first real event.
			int eventType = parser.next();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is non-null only on start and end tags. nextText leaves the parser on
				// the matching end tag, and the next() below steps past it, so that end tag is
				// never matched again.
				String name = parser.getName();

				if (name != null) {
					// Names are matched at any depth, and a later element with the same name
					// overwrites the earlier value.
					if (name.equals("code")) {
						result = parser.nextText();
						logDebug(true, "code :" + result);
					} else if (name.equals("detailcode")) {
						detailCode = parser.nextText();
						logDebug(true, "detailcode :" + detailCode);
					}
				}

				eventType = parser.next();
			}
			// The result is replaced only when the loop reaches END_DOCUMENT without throwing.
			mResult = new ChangePWResult(result, detailCode);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mResult;
	}

	/**
	 * Attached to the three keyboard layouts. Tapping any of them moves the cursor to the end of
	 * the hidden input and asks for the soft keyboard 100 ms later.
	 */
	private View.OnClickListener passwordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new Handler().postDelayed(new Runnable() {
	            public void run() {
	            	String tempText=mEd_Dummy1.getText().toString();
	            	// Placing the cursor at the end makes new characters append to the next empty
	            	// box instead of being inserted in the middle.
	            	mEd_Dummy1.setSelection(tempText.length());
	            	
	            	InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	                inputMethodManager = (InputMethodManager)getSystemService( Activity.INPUT_METHOD_SERVICE);
	                inputMethodManager.showSoftInput(findViewById(R.id.et_dummy1), InputMethodManager.SHOW_IMPLICIT);
	            }
	        }, 100);
			
			return;
		}
	};

	private void initViews() {
		LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar);
		// The title bar background is the top_bg bitmap, repeated horizontally across the bar's
		// width.
		Bitmap stretch_image = BitmapFactory.decodeResource(this.getResources(), 
				R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(stretch_image);
		bd.setTileModeX(Shader.TileMode.REPEAT);
		titleBar.setBackgroundDrawable(bd);
		
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mSetBtn = (Button) findViewById(R.id.set_btn);
		mSetBtn.setOnClickListener(this);
		// The set button starts disabled. Only the box watchers enable it, once all twelve boxes
		// hold a character.
		mSetBtn.setEnabled(false);

		mPWEdittext1 = (EditText) findViewById(R.id.et_sendout_password1);
		mPWEdittext1.setCursorVisible(false);
		mPWEdittext1.addTextChangedListener(new PWEdittext1Watcher());
		// Each box is disabled and shows no cursor, so it serves only as a display. All typing
		// goes to mEd_Dummy1.
		mPWEdittext1.setEnabled(false);
		
		mEd_Dummy1 = (EditText) findViewById(R.id.et_dummy1);
		mEd_Dummy1.setCursorVisible(false);
		mEd_Dummy1.addTextChangedListener(new PWEdDummy1Watcher());
		// The hidden input takes focus here, and the keyboard is requested after 100 ms on the UI
		// thread's handler.
		mEd_Dummy1.requestFocus();
        
        new Handler().postDelayed(new Runnable() {
            public void run() {
            	InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager = (InputMethodManager)getSystemService( Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(findViewById(R.id.et_dummy1), InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
        
		mPWEdittext2 = (EditText) findViewById(R.id.et_sendout_password2);
		mPWEdittext2.setCursorVisible(false);
		mPWEdittext2.addTextChangedListener(new PWEdittext2Watcher());
		mPWEdittext2.setEnabled(false);

		mPWEdittext3 = (EditText) findViewById(R.id.et_sendout_password3);
		mPWEdittext3.setCursorVisible(false);
		mPWEdittext3.addTextChangedListener(new PWEdittext3Watcher());
		mPWEdittext3.setEnabled(false);

		mPWEdittext4 = (EditText) findViewById(R.id.et_sendout_password4);
		mPWEdittext4.setCursorVisible(false);
		mPWEdittext4.addTextChangedListener(new PWEdittext4Watcher());
		mPWEdittext4.setEnabled(false);

		mNewPWEditText1 = (EditText) findViewById(R.id.et_sendout_new_pw1);
		mNewPWEditText1.setCursorVisible(false);
		mNewPWEditText1.addTextChangedListener(new PWNewEdittext1Watcher());
		mNewPWEditText1.setEnabled(false);

		mNewPWEditText2 = (EditText) findViewById(R.id.et_sendout_new_pw2);
		mNewPWEditText2.setCursorVisible(false);
		mNewPWEditText2.addTextChangedListener(new PWNewEdittext2Watcher());
		mNewPWEditText2.setEnabled(false);

		mNewPWEditText3 = (EditText) findViewById(R.id.et_sendout_new_pw3);
		mNewPWEditText3.setCursorVisible(false);
		mNewPWEditText3.addTextChangedListener(new PWNewEdittext3Watcher());
		mNewPWEditText3.setEnabled(false);

		mNewPWEditText4 = (EditText) findViewById(R.id.et_sendout_new_pw4);
		mNewPWEditText4.setCursorVisible(false);
		mNewPWEditText4.addTextChangedListener(new PWNewEdittext4Watcher());
		mNewPWEditText4.setEnabled(false);

		mConfirmPWEditText1 = (EditText) findViewById(R.id.et_sendout_confirm_pw1);
		mConfirmPWEditText1.setCursorVisible(false);
		mConfirmPWEditText1.addTextChangedListener(new PWConfirmEdittext1Watcher());
		mConfirmPWEditText1.setEnabled(false);

		mConfirmPWEditText2 = (EditText) findViewById(R.id.et_sendout_confirm_pw2);
		mConfirmPWEditText2.setCursorVisible(false);
		mConfirmPWEditText2.addTextChangedListener(new PWConfirmEdittext2Watcher());
		mConfirmPWEditText2.setEnabled(false);

		mConfirmPWEditText3 = (EditText) findViewById(R.id.et_sendout_confirm_pw3);
		mConfirmPWEditText3.setCursorVisible(false);
		mConfirmPWEditText3.addTextChangedListener(new PWConfirmEdittext3Watcher());
		mConfirmPWEditText3.setEnabled(false);

		mConfirmPWEditText4 = (EditText) findViewById(R.id.et_sendout_confirm_pw4);
		mConfirmPWEditText4.setCursorVisible(false);
		mConfirmPWEditText4.addTextChangedListener(new PWConfirmEdittext4Watcher());
		mConfirmPWEditText4.setEnabled(false);

		// This progress dialog holds only a ProgressBar in the OnlyProgressWheel style, and
		// setCancelable(false) keeps back presses from closing it.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this),
				new ViewGroup.LayoutParams(
				// 레이아웃 설정정보값
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);

		mProgressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returns true only for the first SEARCH key press, consuming it. Repeats and all
				// other keys go to the default handling.
				return (keyCode == KeyEvent.KEYCODE_SEARCH && event
						.getRepeatCount() == 0);
			}
		});

		// All three layouts share passwordClickListener, so any tap on them brings back the
		// keyboard for the hidden input.
		LinearLayout keyBoard01 = (LinearLayout) findViewById(R.id.et_send_keyboard_1);
		keyBoard01.setOnClickListener(passwordClickListener);
		
		LinearLayout keyBoard02 = (LinearLayout) findViewById(R.id.et_send_keyboard_2);
		keyBoard02.setOnClickListener(passwordClickListener);
		
		LinearLayout keyBoard03 = (LinearLayout) findViewById(R.id.et_send_keyboard_3);
		keyBoard03.setOnClickListener(passwordClickListener);
	}

	/**
	 * Each box watcher runs the same twelve-box test after its own box changes. The button is
	 * enabled only if every box holds exactly one character.
	 */
	private class PWConfirmEdittext1Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (arg0.length() == 1) {}
			// A box with zero or more than one character fails the test. For example, eleven
			// filled boxes and one empty box leave the button disabled.
			if (mConfirmPWEditText1.getText().length() == 1
					&& mConfirmPWEditText2.getText().length() == 1
					&& mConfirmPWEditText3.getText().length() == 1
					&& mConfirmPWEditText4.getText().length() == 1

					&& mPWEdittext1.getText().length() == 1
					&& mPWEdittext2.getText().length() == 1
					&& mPWEdittext3.getText().length() == 1
					&& mPWEdittext4.getText().length() == 1

					&& mNewPWEditText1.getText().length() == 1
					&& mNewPWEditText2.getText().length() == 1
					&& mNewPWEditText3.getText().length() == 1
					&& mNewPWEditText4.getText().length() == 1)

				mSetBtn.setEnabled(true);
			else
				mSetBtn.setEnabled(false);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * Applies the same twelve-box rule after the second confirm box changes.
	 */
	private class PWConfirmEdittext2Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (arg0.length() == 1) {}
			if (mConfirmPWEditText1.getText().length() == 1
					&& mConfirmPWEditText2.getText().length() == 1
					&& mConfirmPWEditText3.getText().length() == 1
					&& mConfirmPWEditText4.getText().length() == 1

					&& mPWEdittext1.getText().length() == 1
					&& mPWEdittext2.getText().length() == 1
					&& mPWEdittext3.getText().length() == 1
					&& mPWEdittext4.getText().length() == 1

					&& mNewPWEditText1.getText().length() == 1
					&& mNewPWEditText2.getText().length() == 1
					&& mNewPWEditText3.getText().length() == 1
					&& mNewPWEditText4.getText().length() == 1)

				mSetBtn.setEnabled(true);
			else
				mSetBtn.setEnabled(false);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * Applies the same twelve-box rule after the third confirm box changes.
	 */
	private class PWConfirmEdittext3Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (arg0.length() == 1) {}
			if (mConfirmPWEditText1.getText().length() == 1
					&& mConfirmPWEditText2.getText().length() == 1
					&& mConfirmPWEditText3.getText().length() == 1
					&& mConfirmPWEditText4.getText().length() == 1

					&& mPWEdittext1.getText().length() == 1
					&& mPWEdittext2.getText().length() == 1
					&& mPWEdittext3.getText().length() == 1
					&& mPWEdittext4.getText().length() == 1

					&& mNewPWEditText1.getText().length() == 1
					&& mNewPWEditText2.getText().length() == 1
					&& mNewPWEditText3.getText().length() == 1
					&& mNewPWEditText4.getText().length() == 1)

				mSetBtn.setEnabled(true);
			else
				mSetBtn.setEnabled(false);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * Applies the same twelve-box rule after the last confirm box changes. This is the last box
	 * PWEdDummy1Watcher sets.
	 */
	private class PWConfirmEdittext4Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (mConfirmPWEditText1.getText().length() == 1
					&& mConfirmPWEditText2.getText().length() == 1
					&& mConfirmPWEditText3.getText().length() == 1
					&& mConfirmPWEditText4.getText().length() == 1

					&& mPWEdittext1.getText().length() == 1
					&& mPWEdittext2.getText().length() == 1
					&& mPWEdittext3.getText().length() == 1
					&& mPWEdittext4.getText().length() == 1

					&& mNewPWEditText1.getText().length() == 1
					&& mNewPWEditText2.getText().length() == 1
					&& mNewPWEditText3.getText().length() == 1
					&& mNewPWEditText4.getText().length() == 1)
				mSetBtn.setEnabled(true);
			else
				mSetBtn.setEnabled(false);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		/**
		 * Makes all twelve boxes focusable, including in touch mode, then moves focus to the last
		 * confirm box.
		 */
		public void setData() {
			mConfirmPWEditText1.setFocusable(true);
			mConfirmPWEditText2.setFocusable(true);
			mConfirmPWEditText3.setFocusable(true);
			mConfirmPWEditText4.setFocusable(true);

			mPWEdittext1.setFocusable(true);
			mPWEdittext2.setFocusable(true);
			mPWEdittext3.setFocusable(true);
			mPWEdittext4.setFocusable(true);

			mNewPWEditText1.setFocusable(true);
			mNewPWEditText2.setFocusable(true);
			mNewPWEditText3.setFocusable(true);
			mNewPWEditText4.setFocusable(true);

			mConfirmPWEditText1.setFocusableInTouchMode(true);
			mConfirmPWEditText2.setFocusableInTouchMode(true);
			mConfirmPWEditText3.setFocusableInTouchMode(true);
			mConfirmPWEditText4.setFocusableInTouchMode(true);

			mPWEdittext1.setFocusableInTouchMode(true);
			mPWEdittext2.setFocusableInTouchMode(true);
			mPWEdittext3.setFocusableInTouchMode(true);
			mPWEdittext4.setFocusableInTouchMode(true);

			mNewPWEditText1.setFocusableInTouchMode(true);
			mNewPWEditText2.setFocusableInTouchMode(true);
			mNewPWEditText3.setFocusableInTouchMode(true);
			mNewPWEditText4.setFocusableInTouchMode(true);

			mConfirmPWEditText4.requestFocus();
		}
	}

	/**
	 * Applies the same twelve-box rule after the first new-password box changes.
	 */
	private class PWNewEdittext1Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (arg0.length() == 1) {}
			if (mConfirmPWEditText1.getText().length() == 1
					&& mConfirmPWEditText2.getText().length() == 1
					&& mConfirmPWEditText3.getText().length() == 1
					&& mConfirmPWEditText4.getText().length() == 1

					&& mPWEdittext1.getText().length() == 1
					&& mPWEdittext2.getText().length() == 1
					&& mPWEdittext3.getText().length() == 1
					&& mPWEdittext4.getText().length() == 1

					&& mNewPWEditText1.getText().length() == 1
					&& mNewPWEditText2.getText().length() == 1
					&& mNewPWEditText3.getText().length() == 1
					&& mNewPWEditText4.getText().length() == 1)
				mSetBtn.setEnabled(true);
			else
				mSetBtn.setEnabled(false);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * Applies the same twelve-box rule after the second new-password box changes.
	 */
	private class PWNewEdittext2Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (arg0.length() == 1) {}
			if (mConfirmPWEditText1.getText().length() == 1
					&& mConfirmPWEditText2.getText().length() == 1
					&& mConfirmPWEditText3.getText().length() == 1
					&& mConfirmPWEditText4.getText().length() == 1

					&& mPWEdittext1.getText().length() == 1
					&& mPWEdittext2.getText().length() == 1
					&& mPWEdittext3.getText().length() == 1
					&& mPWEdittext4.getText().length() == 1

					&& mNewPWEditText1.getText().length() == 1
					&& mNewPWEditText2.getText().length() == 1
					&& mNewPWEditText3.getText().length() == 1
					&& mNewPWEditText4.getText().length() == 1)
				mSetBtn.setEnabled(true);
			else
				mSetBtn.setEnabled(false);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * Applies the same twelve-box rule after the third new-password box changes.
	 */
	private class PWNewEdittext3Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (arg0.length() == 1) {}
			if (mConfirmPWEditText1.getText().length() == 1
					&& mConfirmPWEditText2.getText().length() == 1
					&& mConfirmPWEditText3.getText().length() == 1
					&& mConfirmPWEditText4.getText().length() == 1

					&& mPWEdittext1.getText().length() == 1
					&& mPWEdittext2.getText().length() == 1
					&& mPWEdittext3.getText().length() == 1
					&& mPWEdittext4.getText().length() == 1

					&& mNewPWEditText1.getText().length() == 1
					&& mNewPWEditText2.getText().length() == 1
					&& mNewPWEditText3.getText().length() == 1
					&& mNewPWEditText4.getText().length() == 1)
				mSetBtn.setEnabled(true);
			else
				mSetBtn.setEnabled(false);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * Applies the same twelve-box rule after the fourth new-password box changes.
	 */
	private class PWNewEdittext4Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (arg0.length() == 1) {}
			if (mConfirmPWEditText1.getText().length() == 1
					&& mConfirmPWEditText2.getText().length() == 1
					&& mConfirmPWEditText3.getText().length() == 1
					&& mConfirmPWEditText4.getText().length() == 1

					&& mPWEdittext1.getText().length() == 1
					&& mPWEdittext2.getText().length() == 1
					&& mPWEdittext3.getText().length() == 1
					&& mPWEdittext4.getText().length() == 1

					&& mNewPWEditText1.getText().length() == 1
					&& mNewPWEditText2.getText().length() == 1
					&& mNewPWEditText3.getText().length() == 1
					&& mNewPWEditText4.getText().length() == 1)
				mSetBtn.setEnabled(true);
			else
				mSetBtn.setEnabled(false);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * Applies the same twelve-box rule as the other watchers, and logs with the enabled flag true
	 * before and after the check.
	 */
	private class PWEdittext1Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			logDebug(true, "afterTextChanged :1");
			if (arg0.length() == 1) {}
			if (mConfirmPWEditText1.getText().length() == 1
					&& mConfirmPWEditText2.getText().length() == 1
					&& mConfirmPWEditText3.getText().length() == 1
					&& mConfirmPWEditText4.getText().length() == 1

					&& mPWEdittext1.getText().length() == 1
					&& mPWEdittext2.getText().length() == 1
					&& mPWEdittext3.getText().length() == 1
					&& mPWEdittext4.getText().length() == 1

					&& mNewPWEditText1.getText().length() == 1
					&& mNewPWEditText2.getText().length() == 1
					&& mNewPWEditText3.getText().length() == 1
					&& mNewPWEditText4.getText().length() == 1)
				mSetBtn.setEnabled(true);
			else
				mSetBtn.setEnabled(false);
			logDebug(true, "afterTextChanged :2");
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * Applies the same twelve-box rule with the same two log lines as the first-box watcher.
	 */
	private class PWEdittext2Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			logDebug(true, "afterTextChanged :1");
			if (arg0.length() == 1) {}
			if (mConfirmPWEditText1.getText().length() == 1
					&& mConfirmPWEditText2.getText().length() == 1
					&& mConfirmPWEditText3.getText().length() == 1
					&& mConfirmPWEditText4.getText().length() == 1

					&& mPWEdittext1.getText().length() == 1
					&& mPWEdittext2.getText().length() == 1
					&& mPWEdittext3.getText().length() == 1
					&& mPWEdittext4.getText().length() == 1

					&& mNewPWEditText1.getText().length() == 1
					&& mNewPWEditText2.getText().length() == 1
					&& mNewPWEditText3.getText().length() == 1
					&& mNewPWEditText4.getText().length() == 1)
				mSetBtn.setEnabled(true);
			else
				mSetBtn.setEnabled(false);
			logDebug(true, "afterTextChanged :2");
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * Applies the same twelve-box rule after the third current-password box changes.
	 */
	private class PWEdittext3Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (arg0.length() == 1) {}
			if (mConfirmPWEditText1.getText().length() == 1
					&& mConfirmPWEditText2.getText().length() == 1
					&& mConfirmPWEditText3.getText().length() == 1
					&& mConfirmPWEditText4.getText().length() == 1

					&& mPWEdittext1.getText().length() == 1
					&& mPWEdittext2.getText().length() == 1
					&& mPWEdittext3.getText().length() == 1
					&& mPWEdittext4.getText().length() == 1

					&& mNewPWEditText1.getText().length() == 1
					&& mNewPWEditText2.getText().length() == 1
					&& mNewPWEditText3.getText().length() == 1
					&& mNewPWEditText4.getText().length() == 1)
				mSetBtn.setEnabled(true);
			else
				mSetBtn.setEnabled(false);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * Applies the same twelve-box rule after the fourth current-password box changes.
	 */
	private class PWEdittext4Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (arg0.length() == 1) {}
			if (mConfirmPWEditText1.getText().length() == 1
					&& mConfirmPWEditText2.getText().length() == 1
					&& mConfirmPWEditText3.getText().length() == 1
					&& mConfirmPWEditText4.getText().length() == 1

					&& mPWEdittext1.getText().length() == 1
					&& mPWEdittext2.getText().length() == 1
					&& mPWEdittext3.getText().length() == 1
					&& mPWEdittext4.getText().length() == 1

					&& mNewPWEditText1.getText().length() == 1
					&& mNewPWEditText2.getText().length() == 1
					&& mNewPWEditText3.getText().length() == 1
					&& mNewPWEditText4.getText().length() == 1)
				mSetBtn.setEnabled(true);
			else
				mSetBtn.setEnabled(false);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * Watches the hidden input. onTextChanged copies its characters into the boxes, then
	 * afterTextChanged runs the same twelve-box test.
	 */
	private class PWEdDummy1Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			logDebug(true, "afterTextChanged :1");
			if (arg0.length() == 1) {}

			// This runs after onTextChanged has refilled every box, so it sees the final state of
			// the whole input.
			if (mConfirmPWEditText1.getText().length() == 1
					&& mConfirmPWEditText2.getText().length() == 1
					&& mConfirmPWEditText3.getText().length() == 1
					&& mConfirmPWEditText4.getText().length() == 1

					&& mPWEdittext1.getText().length() == 1
					&& mPWEdittext2.getText().length() == 1
					&& mPWEdittext3.getText().length() == 1
					&& mPWEdittext4.getText().length() == 1

					&& mNewPWEditText1.getText().length() == 1
					&& mNewPWEditText2.getText().length() == 1
					&& mNewPWEditText3.getText().length() == 1
					&& mNewPWEditText4.getText().length() == 1)
				mSetBtn.setEnabled(true);
			else
				mSetBtn.setEnabled(false);
			logDebug(true, "afterTextChanged :2");
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		// Spreads the hidden input's characters over the twelve digit boxes.
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			// Each slot starts empty, so a box past the input's length is cleared rather than left
			// with an older character.
			String mPassword1 = "";
			String mPassword2 = "";
			String mPassword3 = "";
			String mPassword4 = "";
			String mPassword5 = "";
			String mPassword6 = "";
			String mPassword7 = "";
			String mPassword8 = "";
			String mPassword9 = "";
			String mPassword10 = "";
			String mPassword11 = "";
			String mPassword12 = "";
			
			// The length picks how many leading slots are filled. For example 123456 sets boxes 1
			// to 4 to 1, 2, 3 and 4, the first two new boxes to 5 and 6, and empties the rest; a
			// length above twelve matches no branch, so every box is cleared.
			int textView = arg0.length();
			if(textView==0){
				
			} else if(textView==1){
				mPassword1=arg0.toString().substring(0, 1);
				
			} else if(textView==2){
				mPassword1=arg0.toString().substring(0, 1);
				mPassword2=arg0.toString().substring(1, 2);
				
			} else if(textView==3){
				mPassword1=arg0.toString().substring(0, 1);
				mPassword2=arg0.toString().substring(1, 2);
				mPassword3=arg0.toString().substring(2, 3);
				
			} else if(textView==4){
				mPassword1=arg0.toString().substring(0, 1);
				mPassword2=arg0.toString().substring(1, 2);
				mPassword3=arg0.toString().substring(2, 3);
				mPassword4=arg0.toString().substring(3, 4);
				
			} else if(textView==5){
				mPassword1=arg0.toString().substring(0, 1);
				mPassword2=arg0.toString().substring(1, 2);
				mPassword3=arg0.toString().substring(2, 3);
				mPassword4=arg0.toString().substring(3, 4);
				mPassword5=arg0.toString().substring(4, 5);
				
			} else if(textView==6){
				mPassword1=arg0.toString().substring(0, 1);
				mPassword2=arg0.toString().substring(1, 2);
				mPassword3=arg0.toString().substring(2, 3);
				mPassword4=arg0.toString().substring(3, 4);
				mPassword5=arg0.toString().substring(4, 5);
				mPassword6=arg0.toString().substring(5, 6);
				
			} else if(textView==7){
				mPassword1=arg0.toString().substring(0, 1);
				mPassword2=arg0.toString().substring(1, 2);
				mPassword3=arg0.toString().substring(2, 3);
				mPassword4=arg0.toString().substring(3, 4);
				mPassword5=arg0.toString().substring(4, 5);
				mPassword6=arg0.toString().substring(5, 6);
				mPassword7=arg0.toString().substring(6, 7);
				
			} else if(textView==8){
				mPassword1=arg0.toString().substring(0, 1);
				mPassword2=arg0.toString().substring(1, 2);
				mPassword3=arg0.toString().substring(2, 3);
				mPassword4=arg0.toString().substring(3, 4);
				mPassword5=arg0.toString().substring(4, 5);
				mPassword6=arg0.toString().substring(5, 6);
				mPassword7=arg0.toString().substring(6, 7);
				mPassword8=arg0.toString().substring(7, 8);
				
			} else if(textView==9){
				mPassword1=arg0.toString().substring(0, 1);
				mPassword2=arg0.toString().substring(1, 2);
				mPassword3=arg0.toString().substring(2, 3);
				mPassword4=arg0.toString().substring(3, 4);
				mPassword5=arg0.toString().substring(4, 5);
				mPassword6=arg0.toString().substring(5, 6);
				mPassword7=arg0.toString().substring(6, 7);
				mPassword8=arg0.toString().substring(7, 8);
				mPassword9=arg0.toString().substring(8, 9);
				
			} else if(textView==10){
				mPassword1=arg0.toString().substring(0, 1);
				mPassword2=arg0.toString().substring(1, 2);
				mPassword3=arg0.toString().substring(2, 3);
				mPassword4=arg0.toString().substring(3, 4);
				mPassword5=arg0.toString().substring(4, 5);
				mPassword6=arg0.toString().substring(5, 6);
				mPassword7=arg0.toString().substring(6, 7);
				mPassword8=arg0.toString().substring(7, 8);
				mPassword9=arg0.toString().substring(8, 9);
				mPassword10=arg0.toString().substring(9, 10);
			} else if(textView==11){
				mPassword1=arg0.toString().substring(0, 1);
				mPassword2=arg0.toString().substring(1, 2);
				mPassword3=arg0.toString().substring(2, 3);
				mPassword4=arg0.toString().substring(3, 4);
				mPassword5=arg0.toString().substring(4, 5);
				mPassword6=arg0.toString().substring(5, 6);
				mPassword7=arg0.toString().substring(6, 7);
				mPassword8=arg0.toString().substring(7, 8);
				mPassword9=arg0.toString().substring(8, 9);
				mPassword10=arg0.toString().substring(9, 10);
				mPassword11=arg0.toString().substring(10, 11);
				
			} else if(textView==12){
				mPassword1=arg0.toString().substring(0, 1);
				mPassword2=arg0.toString().substring(1, 2);
				mPassword3=arg0.toString().substring(2, 3);
				mPassword4=arg0.toString().substring(3, 4);
				mPassword5=arg0.toString().substring(4, 5);
				mPassword6=arg0.toString().substring(5, 6);
				mPassword7=arg0.toString().substring(6, 7);
				mPassword8=arg0.toString().substring(7, 8);
				mPassword9=arg0.toString().substring(8, 9);
				mPassword10=arg0.toString().substring(9, 10);
				mPassword11=arg0.toString().substring(10, 11);
				mPassword12=arg0.toString().substring(11, 12);
			} 
			
			// Each setText fires that box's watcher. Earlier watchers see partly updated boxes,
			// and only the last box's watcher and this class's afterTextChanged see all twelve.
			mPWEdittext1.setText(mPassword1);
			mPWEdittext2.setText(mPassword2);
			mPWEdittext3.setText(mPassword3);
			mPWEdittext4.setText(mPassword4);
			
			// Positions 5 to 8 go to the new-password boxes that onClick joins as the new
			// password.
			mNewPWEditText1.setText(mPassword5);
			mNewPWEditText2.setText(mPassword6);
			mNewPWEditText3.setText(mPassword7);
			mNewPWEditText4.setText(mPassword8);
			
			// Positions 9 to 12 go to the confirm boxes that onClick compares with the new
			// password.
			mConfirmPWEditText1.setText(mPassword9);
			mConfirmPWEditText2.setText(mPassword10);
			mConfirmPWEditText3.setText(mPassword11);
			mConfirmPWEditText4.setText(mPassword12);
		}
		
	}

}
