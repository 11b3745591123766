/*
 * Lets the user set a new password, checking it on the device before sending it to the server and
 * storing the result locally. On Set, the text is checked in turn: the two fields must match, it
 * must not contain the user ID, it must not have sequential bytes, it must pass the password rule,
 * and its hash must differ from the stored one. After a one-second timer, a worker thread posts
 * the SHA-512 hash and reads an XML reply, which change_handler acts on from the main thread.
 * Error popups go through mHandler, which saves any popup raised while paused and shows it again
 * in onResume.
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
import android.widget.ScrollView;
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.setting.Sha512Hasher;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Registers itself with the shared AppActivityManager in onCreate and removes itself in onDestroy,
 * so finishAllActivity after a successful change also closes this screen.
 */
public class GBClientChangePasswordActivity extends Activity implements View.OnClickListener {

	private static final String TAG = GBClientChangePasswordActivity.class.getSimpleName();
	
	/**
	 * Base context set in onCreate; the worker thread and change_handler use it for SettingUtil
	 * lookups and the content resolver update.
	 */
	private Context mContext;
	private ImageView mBackBtn;
	private Button mSetBtn;
	private EditText mNewPasswordEditText;
	private EditText mConfirmPasswordEditText;
	private AppActivityManager mActivityManager = AppActivityManager
			.getInstance();
	/**
	 * Account ID from the intent extra "ChangePwID"; it selects the provider row and is sent as
	 * the "id" parameter. When SettingUtil has no local ID, its text before the first '@' is used
	 * for the contains-ID check.
	 */
	private String mUserId = "";
	/**
	 * Stored password hash read in onCreate; onClick compares the new hash with it to reject an
	 * unchanged password.
	 */
	private String mPrePassword = "";
	/**
	 * Spinner-only dialog built in initViews and shown by onClick; the timeout popup,
	 * change_handler and onDestroy each dismiss it.
	 */
	Dialog mProgressDialog;
	/**
	 * Set by the worker thread before the request goes out, so change_handler can write the hash
	 * into the user_password column on success.
	 */
	private String mNewPassword = "";
	

	/**
	 * What codes for mHandler; each DLG_ value selects one popup. All are nonzero, so 0 in
	 * mMissedDialog can mean no pending popup.
	 */
	private final int DLG_ERR_PASSWORD_EMPTY = 1001;
	private final int DLG_ERR_PASSWORD_RULE = 1002;
	private final int DLG_ERR_PASSWORD_MISMATCH1 = 1003;
	private final int DLG_ERR_PASSWORD_MISMATCH2 = 1004;
	private final int SERVER_TIME_OUT_MESSAGE = 1005;
	private final int DLG_ERR_PASSWORD_SAME = 1006;
	private final int DLG_ERR_PASSWORD_ID_SEQ = 1007;

	/**
	 * Posted by the one-second timer in onClick so that sendChangeRequest is started from the main
	 * thread.
	 */
	private final int CHANGE_PROCESS = 2000;

	// DB Query 정보
	final String[] infoProjection = new String[] { "user_id", "user_password" };
	/**
	 * Column positions within infoProjection; only the password index is read.
	 */
	final int USER_ID_INDEX = 0;
	final int USER_PASSWORD_INDEX = 1;

	/**
	 * 해당 액티비티는 PAUSE상태에도 서버로부터 응답이 수신될수있는 경우이다 즉, 팝업생성을 바로해주게되면 message queue에 남아
	 * 에러가 발생하기 때문에 액티비티가 ACTIVITY상태일때만 팝업을 수행할수있도록 처리한다
	 */
	private boolean isForeground = false; // Activity가 실행중인지 상태 저장
	/**
	 * Holds a single code, so when two popups are missed while paused, only the later one is shown
	 * on resume.
	 */
	private int mMissedDialog = 0; // 팝업 실행 요청이 왔지만 실행하지 못한 경우 실행할수 없는 팝업 정보 저장

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so
	 * messages run on the main thread. Popups can therefore be built here even when the worker
	 * thread or the timer sends the message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder;
			switch (msg.what) {
			case DLG_ERR_PASSWORD_EMPTY:
				builder = new AlertDialog.Builder(GBClientChangePasswordActivity.this);
				builder.setTitle(R.string.setting_notify);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.setting_error_password_empty);
				builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(mNewPasswordEditText.getText().equals("")){
							mNewPasswordEditText.requestFocus();
						}
						else if(mConfirmPasswordEditText.getText().equals("")){
							mConfirmPasswordEditText.requestFocus();
						}
						dialog.dismiss();
					}
				});
				// Every popup case follows this pattern: show it and clear the pending code when
				// in the foreground, or else record the code for onResume to send again.
				if ( isForeground ) {
					builder.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = DLG_ERR_PASSWORD_EMPTY;
				}
				break;
			case DLG_ERR_PASSWORD_RULE:
				builder = new AlertDialog.Builder(GBClientChangePasswordActivity.this);
				builder.setTitle(R.string.setting_notify);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.setting_error_password_rule);
				builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mNewPasswordEditText.requestFocus();
						dialog.dismiss();
					}
				});
				if ( isForeground ) {
					builder.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = DLG_ERR_PASSWORD_RULE;
				}
				break;

			case DLG_ERR_PASSWORD_MISMATCH1:
				builder = new AlertDialog.Builder(GBClientChangePasswordActivity.this);
				builder.setTitle(R.string.setting_notify);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.setting_error_password_mismatch1);
				builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mConfirmPasswordEditText.requestFocus();
						dialog.dismiss();
					}
				});
				if ( isForeground ) {
					builder.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = DLG_ERR_PASSWORD_MISMATCH1;
				}
				break;

			case DLG_ERR_PASSWORD_MISMATCH2:
				builder = new AlertDialog.Builder(GBClientChangePasswordActivity.this);
				builder.setTitle(R.string.setting_notify);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.setting_error_password_mismatch2);
				builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mConfirmPasswordEditText.requestFocus();
						dialog.dismiss();
					}
				});
				if ( isForeground ) {
					builder.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = DLG_ERR_PASSWORD_MISMATCH2;
				}
				break;

				
			case DLG_ERR_PASSWORD_SAME:
				builder = new AlertDialog.Builder(GBClientChangePasswordActivity.this);
				builder.setTitle(R.string.setting_notify);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.setting_error_password_same);
				builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mConfirmPasswordEditText.requestFocus();
						dialog.dismiss();
					}
				});
				if ( isForeground ) {
					builder.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = DLG_ERR_PASSWORD_SAME;
				}
				break;
				
			case DLG_ERR_PASSWORD_ID_SEQ:
				builder = new AlertDialog.Builder(GBClientChangePasswordActivity.this);
				builder.setTitle(R.string.setting_notify);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.setting_error_password_id_seq);
				builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mNewPasswordEditText.requestFocus();
						dialog.dismiss();
					}
				});
				if ( isForeground ) {
					builder.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = DLG_ERR_PASSWORD_ID_SEQ;
				}
				break;
				
			// Used for a non-200 response and for any exception in the worker thread; the spinner
			// is dismissed first so the popup is not left behind it.
			case SERVER_TIME_OUT_MESSAGE:
				if(mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				builder = new AlertDialog.Builder(GBClientChangePasswordActivity.this);
				builder.setTitle(R.string.launcher_network_error);
				builder.setIcon(R.drawable.ic_dialog_menu_generic);
				builder.setMessage(R.string.login_server_no_response_summary);
				// Not cancelable, so only the OK button closes this popup.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
				if(isForeground) {
					builder.show();
					mMissedDialog = 0;
				}
				else {
					mMissedDialog = SERVER_TIME_OUT_MESSAGE;
				}
				
				break;
			// sendChangeRequest starts its own thread, so the main thread is not blocked by the
			// network call.
			case CHANGE_PROCESS:
				sendChangeRequest();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Must run after setContentView, since every view here is looked up in the inflated layout.
	 */
	private void initViews() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.title_bar);
		Bitmap titleBackground = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_bg);
		BitmapDrawable localBitmapDrawable = new BitmapDrawable(
				titleBackground);
		// Only the horizontal tile mode is set on both backgrounds, so the bitmaps repeat across
		// the width only.
		localBitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		linearLayout.setBackgroundDrawable(localBitmapDrawable);
		
		linearLayout = (LinearLayout) findViewById(R.id.main_layout);
		Bitmap background = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_nation_3_pattern);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(
				background);
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		linearLayout.setBackgroundDrawable(bitmapDrawable);
		
		
		
		mBackBtn = (ImageView)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mSetBtn = (Button)findViewById(R.id.set_btn);
		mSetBtn.setOnClickListener(this);
		// Stays disabled until both text watchers see at least 9 characters in each field.
		mSetBtn.setEnabled(false);
		mNewPasswordEditText = (EditText)findViewById(R.id.et_setting_new_password);
		mNewPasswordEditText.addTextChangedListener(new NewPasswordTextWatcher());
		mConfirmPasswordEditText = (EditText)findViewById(R.id.et_setting_confirm_password);
		mConfirmPasswordEditText.addTextChangedListener(new ConfirmPasswordTextWatcher());
		
		// Enter acts as a Set click only on key down and only while the button is enabled;
		// returning false lets the field handle the key as usual.
		mConfirmPasswordEditText.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        
		    	switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					if (event.getAction() == KeyEvent.ACTION_DOWN && mSetBtn.isEnabled()) {
						mSetBtn.performClick();
					}
					break;
				default:
					break;
				}
		    	return false;
		   }
		});
		
		// Whenever the confirm field gains focus, the scroll view is scrolled to its bottom after
		// a 200 ms delay; the touch listener below does the same.
		mConfirmPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean isFocus) {
				if(mConfirmPasswordEditText.isFocused()) {
					final ScrollView sv = (ScrollView)findViewById(R.id.main_scroll_view);
					sv.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							sv.fullScroll(ScrollView.FOCUS_DOWN);
							
						}
					}, 200);
				}
				
			}
		});
		
		mConfirmPasswordEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				final ScrollView sv = (ScrollView)findViewById(R.id.main_scroll_view);
				sv.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						sv.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}, 200);
				// Returning false lets the touch reach the EditText, so it still takes focus and
				// places the cursor.
				return false;
			}
		});
		
		
		// A spinner with no buttons; being non-cancelable, the back key cannot close it while a
		// request is pending.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		ProgressBar newView = new ProgressBar(this);
		mProgressDialog.addContentView(newView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes only the first Search key press (repeat count 0); every other key is
				// passed on.
				return (keyCode ==  KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
			}
		});
		
		
	}
	
	/**
	 * Passes this class's TAG to LogHelper; onlyVerbose is forwarded unchanged.
	 */
	private static void log(boolean onlyVerbose, String message) {
		LogHelper.logMessage(onlyVerbose, TAG, message);
	}
	
	/**
	 * Runs the whole exchange on a new thread. It hashes the new text, installs the default
	 * certificate, POSTs id, key, hashed password and pincode as a UTF-8 query string, and on HTTP
	 * 200 parses the reply and hands it to change_handler. Any other status, and any exception,
	 * sends SERVER_TIME_OUT_MESSAGE to mHandler.
	 */
	private void sendChangeRequest() {

		new Thread() {
			public void run() {
				try {
					Sha512Hasher sha512 = new Sha512Hasher();
					sha512.GetSha512(mNewPasswordEditText.getText().toString());
					mNewPassword = sha512.getResult();
					SettingUtil.installDefaultCertificate(GBClientChangePasswordActivity.this);
					String requestUrl = "https://server.example/gc/app/GCMChangePw.pcms";
					
					HttpURLConnection conn = SettingUtil.openConnection(requestUrl);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", mUserId);
					params.put("key", SettingUtil.getPwKey(mContext));
					params.put("password", sha512.getResult());
					params.put("pincode", SettingUtil.getPincode(mContext));
					
					OutputStream os = null;
					System.out.println("SEND ChangePassword : " + mUserId);
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						SettingUtil.installServerCertificate(GBClientChangePasswordActivity.this);
						conn = SettingUtil.openConnection(requestUrl);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						os = conn.getOutputStream();
					}
					
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
					
					os.close();
					
					// getOutputStream has already opened the connection, and HttpURLConnection
					// ignores connect on an open connection, so this call adds nothing after the
					// write.
					conn.connect();
					try {
					
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						
						InputStream is = conn.getInputStream();
						ChangeResult result = parseChangeResult(is);
						// Copies the parsed values under the "CODE" and "DETAIL_CODE" keys, which
						// are the keys change_handler reads.
						Message msg = change_handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("CODE", result.code);
						bundle.putString("DETAIL_CODE", result.detailcode);
						msg.setData(bundle);
						System.out.println("RECV ChangePassword : code(" + result.code + "), detail_code(" + result.detailcode + ")");
						change_handler.sendMessage(msg);
						is.close();
					
					}
					else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
					} finally {
						conn.disconnect();
					}
					
					
				} catch(Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}

			}
		}.start();
	}

	/**
	 * Plain holder for the two text values taken from the server's XML reply.
	 */
	private class ChangeResult {
		String code;
		String detailcode;
		
		public ChangeResult(String code, String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}
	
	/**
	 * Starts from defaults of code "failure" and an empty detailcode. It walks every parser event
	 * and takes the text of any element named code or detailcode, so a later element with the same
	 * name overwrites an earlier one. For example, a reply with code "success" and detailcode "0"
	 * yields ("success", "0"). If parsing throws, the defaults are returned, even when some values
	 * were read before the error.
	 */
	private ChangeResult parseChangeResult(InputStream stream) {
			String code = "failure";
			String detailcode = "";
			
		ChangeResult changeReuslt = new ChangeResult(code, detailcode);
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(stream));
			
			// nextText leaves the parser on the element's end tag, so the following next() moves
			// past it and the loop never meets that end tag by name.
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (name != null && name.equals("code")) {
					code = parser.nextText();
					log(true, "code :" + code);
				} else if (name != null && name.equals("detailcode")) {
					detailcode = parser.nextText();
					log(true, "detailcode :" + detailcode);
				}
			}
			// Reached only when the whole document parsed without an exception.
			changeReuslt = new ChangeResult(code, detailcode);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return changeReuslt;
	}
	
	/**
	 * Runs on the main thread with the parsed result; it always dismisses the spinner first. On
	 * "success" it stores the new hash and an AES-encrypted copy of the plain new text, shows a
	 * toast, unbinds the call service and finishes the registered activities. On any other code,
	 * only detailcodes "3" and "1" get extra handling.
	 */
	private final Handler change_handler = new Handler() {
		public void handleMessage(Message msg) {
			if(mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			String returnString = msg.getData().getString("CODE");
			String detailcode =msg.getData().getString("DETAIL_CODE");
			
			if(returnString.equals("success")) {
				ContentValues values = new ContentValues();
				values.put("user_password", mNewPassword);
				
				// A crypto exception is only printed, so the update then runs without
				// pw_for_provision and still writes user_password.
				try {
					Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
					String userId = "1";
					
					String key = GBContactsCountryProvider.getInstance().getProvisonKey(userId);
					SecretKeySpec secKey = new SecretKeySpec(key.getBytes(),  "AES");
					
					cipher.init(Cipher.ENCRYPT_MODE, secKey);
					values.put("pw_for_provision", cipher.doFinal(mNewPasswordEditText.getText().toString().getBytes()));
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				}

				// Updates only the row whose user_id equals mUserId, the same row onCreate read
				// the old hash from.
				mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO, 
						values,	"user_id = ?", new String[] { mUserId });
				
				Toast.makeText(GBClientChangePasswordActivity.this, R.string.request_password_change_pw_complete,
						Toast.LENGTH_LONG).show();
				
				CallServiceProxy.ccpUnbindAndInit();
				mActivityManager.finishAllActivity();
			}
			else {
				// Detailcode "3" gets a toast with the same-password message; any other failure
				// code shows nothing beyond dismissing the spinner.
				if(detailcode.equals("3")) {
					Toast.makeText(GBClientChangePasswordActivity.this, R.string.setting_error_password_same,
							Toast.LENGTH_LONG).show();
				}
				
				if(detailcode.equals("1")) { //비밀번호 규칙이 다른경우
					mNewPasswordEditText.requestFocus();
				}
			}
		}
	};
	
	/**
	 * Enables Set only when the new field and the confirm field each hold at least 9 characters.
	 * For example, 9 characters here with 8 in the confirm field leaves Set disabled; typing one
	 * more confirm character lets the other watcher enable it.
	 */
	private class NewPasswordTextWatcher implements TextWatcher {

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
			int length = s.toString().length();
			if(length >= 9) {
				if(mConfirmPasswordEditText.getText().toString().length() >=9) {
					mSetBtn.setEnabled(true);
				}
				else{
					mSetBtn.setEnabled(false);
				}
			}
			else {
				mSetBtn.setEnabled(false);
			}
			
		}
		
	}

	/**
	 * s is the confirm field's text, so this check repeats the confirm length and also checks the
	 * new field, mirroring NewPasswordTextWatcher so either edit can toggle Set.
	 */
	private class ConfirmPasswordTextWatcher implements TextWatcher {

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
			int length = s.toString().length();
			if(length >= 9) {
				if(mConfirmPasswordEditText.getText().toString().length() >=9
						&& mNewPasswordEditText.getText().toString().length() >=9) {
					mSetBtn.setEnabled(true);
				}
				else{
					mSetBtn.setEnabled(false);
				}
			}
			else {
				mSetBtn.setEnabled(false);
			}
			
		}
	}

	/**
	 * The checks run in a fixed order, and the first one that fails sends its popup code, focuses
	 * a field and returns without any network call.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.set_btn:
			String newPw = mNewPasswordEditText.getText().toString();
			String confirmPw = mConfirmPasswordEditText.getText().toString();
			
			if(!newPw.equals(confirmPw)) {
				//새 비밀번호와 재입력 비밀번호가 다릅니다.
				mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_MISMATCH2);
				mConfirmPasswordEditText.requestFocus();
				return;
			}
			
			// Falls back to the part of mUserId before the first '@'; for example, "abc@host"
			// gives "abc", and an ID without '@' is used whole.
			String localId = SettingUtil.getUserId(this);
			if(localId == null || "".equals(localId)) {
				String[] splitToken = mUserId.split("@");
				if(splitToken != null && splitToken.length > 0) {
					localId = splitToken[0];
				}
			}
			// Containing the ID and having sequential bytes share one popup code,
			// DLG_ERR_PASSWORD_ID_SEQ.
			if(newPw.contains(localId)) { //비밀번호에 아이디 포함
				mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_ID_SEQ);
				mNewPasswordEditText.requestFocus();
				return;
			}
			if(SettingUtil.hasSequentialBytes(newPw)) {
				mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_ID_SEQ);
				mNewPasswordEditText.requestFocus();
				return;
			}
			
			if(!SettingUtil.isValidPassword(newPw)) {
				mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_RULE);
				mNewPasswordEditText.requestFocus();
				return;
			}
			
			// The same hasher runs again in sendChangeRequest; here the hash is only compared with
			// the stored one to catch an unchanged password.
			Sha512Hasher sha512 = new Sha512Hasher();
			sha512.GetSha512(newPw);
			String encryption_pw = sha512.getResult();

			if(encryption_pw.equals(mPrePassword)) {
				mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_SAME);
				mNewPasswordEditText.requestFocus();
				return;
			}
			
			// The spinner appears at once; the timer task fires once after 1000 ms on the Timer's
			// own thread, cancels itself and its timer, and posts CHANGE_PROCESS so the request
			// starts from the main looper.
			mProgressDialog.show();
			final Timer timer = new Timer();
			TimerTask checkPermissionTimerTask = new TimerTask() {

				@Override
				public void run() {
					this.cancel();
					timer.cancel();
					mHandler.sendEmptyMessage(CHANGE_PROCESS);
				}
			   };
			timer.schedule(checkPermissionTimerTask, 1000);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingUtil.applyLocale(this);
		
		// Reads the account ID before the provider query, because the query's selection argument
		// is that ID.
		Bundle bundle = getIntent().getExtras();
		String id = bundle.getString("ChangePwID"); 
		mUserId = id;
		log(false, "Change_pw_UserId : " + mUserId);
		
		mContext = getBaseContext();
		// If no row matches, mPrePassword keeps its initial value; the cursor is closed whether or
		// not a row was found.
		Cursor cursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
				infoProjection, "user_id = ?", new String[] { mUserId }, null);
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				mPrePassword = cursor.getString(USER_PASSWORD_INDEX);
			}
			cursor.close();
		}
		// Android requires window features to be requested before setContentView, hence this
		// order; initViews comes last because it looks up views in that layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findpassword_password_change); 
		
		mActivityManager.addActivity(this);
		
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismisses a still-visible spinner so its window does not outlive the activity.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		mActivityManager.removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// From here until onResume, mHandler records popups in mMissedDialog instead of showing
		// them.
		isForeground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		// Sends the saved code again; the handler clears mMissedDialog once the popup is actually
		// shown.
		if ( mMissedDialog != 0 ) {
			mHandler.sendEmptyMessage(mMissedDialog);
		}
	}

}
