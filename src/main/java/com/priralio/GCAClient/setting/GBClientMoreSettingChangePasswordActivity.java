/*
 * Lets a signed-in user change their password. initViews reads the stored user id and password
 * hash from the settings content provider and enables the set button only once all three fields
 * are long enough; onClick then checks the new password locally. A valid request shows a progress
 * wheel, waits one second on a Timer, then posts CHANGE_PROCESS to mHandler, which starts a worker
 * thread that POSTs SHA-512 results of the old and new passwords. The parsed XML reply goes to
 * change_handler, which on success writes the new hash back to the provider and finishes with
 * FLAG_CHG_PWD. Error dialogs requested while the activity is paused are held in mMissedDialog and
 * replayed from onResume.
 */
package com.priralio.GCAClient.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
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
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.service.CallServiceProxy;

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

public class GBClientMoreSettingChangePasswordActivity extends Activity implements View.OnClickListener {
	
	// result code reported to the caller after a successful change
	private static final byte FLAG_CHG_PWD = 3;
	private static final String TAG = GBClientMoreSettingChangePasswordActivity.class.getSimpleName();
	
	private ImageView mBackBtn;
	private Button mSetBtn;
	
	private EditText mCurrentPasswordEditText;
	private EditText mNewPasswordEditText;
	private EditText mConfirmPasswordEditText;
	
	/**
	 * Filled by initViews from the first user-info row, and left empty when the provider returns
	 * no row. mPrePassword is compared with a Sha512Hasher result in onClick, so the match only
	 * works if the provider stores the password in that same hashed form. mNewPassword is set on
	 * the worker thread and written to the provider by change_handler on success.
	 */
	private String mUserId = "";
	private String mPrePassword = "";
	private String mNewPassword = "";
	
	/**
	 * Message codes for mHandler. Each error code selects one alert dialog and is also the value
	 * kept in mMissedDialog, so none of them may be 0, which means no dialog is pending.
	 */
	private final int DLG_ERR_PASSWORD_EMPTY = 1001;
	private final int DLG_ERR_PASSWORD_RULE = 1002;
	private final int DLG_ERR_PASSWORD_MISMATCH1 = 1003;
	private final int DLG_ERR_PASSWORD_MISMATCH2 = 1004;
	private final int SERVER_TIME_OUT_MESSAGE = 1005;
	private final int DLG_ERR_PASSWORD_SAME = 1006;
	private final int DLG_ERR_PASSWORD_ID_SEQ = 1007;
	private final int DLG_ERR_EXIST_USED_PASSWORD = 1008;
	/**
	 * Not a dialog: mHandler runs changePassword on the main thread when it receives this code.
	 */
	private final int CHANGE_PROCESS = 2000;
	
	private Context mContext;
	Dialog mProgressDialog;
	
	/**
	 * The column order must match USER_ID_INDEX and USER_PASSWORD_INDEX, because initViews reads
	 * the cursor by position.
	 */
	final String[] infoProjection = {
			"user_id",
			"user_password"
			};
	
	final int USER_ID_INDEX = 0;
	final int USER_PASSWORD_INDEX = 1;
	
	private static void log(boolean debug, String msg) {

		LogHelper.logMessage(debug, TAG, msg);
	}
	/**
	 * isForeground is true between onResume and onPause. A dialog requested while it is false is
	 * not shown; its code is stored in mMissedDialog instead. Only the latest missed code
	 * survives, because each miss overwrites the one before.
	 */
	private boolean isForeground = false;
	private int mMissedDialog = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The locale is applied before setContentView, so the layout is inflated after this step.
		SettingUtil.applyLocale(this);
		// The base context is kept for change_handler, which uses it for the content resolver and
		// the login flags.
		mContext = getBaseContext();

		// requestWindowFeature has to be called before setContentView, or Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		System.out.println("GAKKUNG : GBClientMoreSettingChangePasswordActivity !!");
		
		setContentView(R.layout.more_setting_change_password);
		
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the wheel here keeps the dialog window from outliving the activity when it is
		// destroyed during a request.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void initViews(){

		//1. 이미지 배경 설정
		//1-1.  상단부분 설정
		LinearLayout layoutTitle = (LinearLayout)findViewById(R.id.title_bar);
		// The bitmap repeats horizontally, so one decoded image fills the full width of the title
		// bar.
		BitmapDrawable bg = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.top_bg));
		bg.setTileModeX(Shader.TileMode.REPEAT);
		layoutTitle.setBackgroundDrawable(bg);

		//1-1.  중간부분 설정
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);
		BitmapDrawable bg2 = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern));
		bg2.setTileModeX(Shader.TileMode.REPEAT);
		mainLayout.setBackgroundDrawable(bg2);
		
		//2. 타이틀 설정
		mBackBtn = (ImageView)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mSetBtn = (Button)findViewById(R.id.set_btn);
		mSetBtn.setOnClickListener(this);
		// The button starts disabled; only the three text watchers below turn it on.
		mSetBtn.setEnabled(false);
		
		//3. 아이템 정보 설정
		//3-1. 현재 비밀번호
		mCurrentPasswordEditText = (EditText)findViewById(R.id.et_setting_current_password);
        mCurrentPasswordEditText.addTextChangedListener(new CurrentPasswordTextWatcher());
        //3-2. 새 비밀번호
        mNewPasswordEditText = (EditText)findViewById(R.id.et_setting_new_password);
        mNewPasswordEditText.addTextChangedListener(new NewPasswordTextWatcher());
        //3-3. 비밀번호 확인
        mConfirmPasswordEditText = (EditText)findViewById(R.id.et_setting_confirm_password);
        mConfirmPasswordEditText.addTextChangedListener(new ConfirmPasswordTextWatcher());
        // Enter on the confirm field acts as a click on the set button, but only when the watchers
        // have enabled it. Returning false lets the key event continue to the field.
        mConfirmPasswordEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
				if((keyCode == KeyEvent.KEYCODE_ENTER)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
					if(mSetBtn.isEnabled()){
						mSetBtn.performClick();
					}
				}
				return false;
			}
		});
        // Only a gain of focus triggers the scroll, because isFocused is false when focus is lost.
        // The scroll view is scrolled fully down 200 ms later through a post on its own queue.
        mConfirmPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(mConfirmPasswordEditText.isFocused()){
					final ScrollView scrollView = (ScrollView)findViewById(R.id.main_scroll_view);
					scrollView.postDelayed(new Runnable() {
					    public void run() {
					        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					    }
					},200L);
				}

			}
		});
        
        // Every touch event, whether down, move or up, posts another delayed scroll to the bottom.
        // Returning false leaves the event to the EditText, so it still takes focus and places the
        // cursor.
        mConfirmPasswordEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final ScrollView scrollView = (ScrollView)findViewById(R.id.main_scroll_view);
				scrollView.postDelayed(new Runnable() {
				    public void run() {
				        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				    }
				},200L);
		       	
				return false;
			}
		});
        
        // The wheel cannot be cancelled by the user. It stays up until SERVER_TIME_OUT_MESSAGE or
        // change_handler dismisses it, or until onDestroy does.
        mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new Dialog.OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is reported as not consumed, but setCancelable(false) still keeps the
				// dialog open. The first Search press is consumed; repeats fall through and return
				// false.
				boolean ret = false;
				switch(keyCode){
				case KeyEvent.KEYCODE_BACK:
					ret=false;
					break;
				case KeyEvent.KEYCODE_SEARCH:
					if(event.getRepeatCount()==0){
						ret=true;
					}
					break;
				}
				return ret;
			}
        });
        
		// Only the first row is read. If the cursor is null or empty, mUserId and mPrePassword
		// keep their empty defaults.
		Cursor cursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, null, null, null);
		if (cursor != null) {
			if(cursor.moveToFirst() && cursor.getCount() > 0) {
				mUserId = cursor.getString(USER_ID_INDEX);
				mPrePassword = cursor.getString(USER_PASSWORD_INDEX);
			}
			cursor.close();
		}
	}

	/**
	 * The three watchers share one rule: the button is enabled only when the current password has
	 * at least 6 characters and both new fields have at least 9. Each watcher tests its own text
	 * through s and reads the other two from their EditTexts. For example, with current "abcdef"
	 * and new "abcdefgh1", typing an 8-character confirm keeps the button disabled, and the ninth
	 * character enables it. Only lengths are checked here; matching is left to onClick.
	 */
	private class ConfirmPasswordTextWatcher implements TextWatcher {
                        
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	if(s.toString().length() >= 9) {
        		if (mCurrentPasswordEditText.getText().toString().length() >= 6
        				&& mNewPasswordEditText.getText().toString().length() >= 9) {
            		mSetBtn.setEnabled(true);
        		} else {
            		mSetBtn.setEnabled(false);
        		}
        	} else {
        		mSetBtn.setEnabled(false);
        	}
        }
    }
	
	/**
	 * Same rule as ConfirmPasswordTextWatcher, driven by edits to the new-password field.
	 */
	private class NewPasswordTextWatcher implements TextWatcher {
                        
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	if(s.toString().length() >= 9) {
        		if (mCurrentPasswordEditText.getText().toString().length() >= 6
        				&& mConfirmPasswordEditText.getText().toString().length() >= 9) {
            		mSetBtn.setEnabled(true);
        		} else {
            		mSetBtn.setEnabled(false);
        		}
        	} else {
        		mSetBtn.setEnabled(false);
        	}
        }
    }
	
	/**
	 * Same rule, driven by the current-password field, whose minimum is 6 rather than 9.
	 */
	private class CurrentPasswordTextWatcher implements TextWatcher {
                        
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	if(s.toString().length() >= 6) {
        		if (mNewPasswordEditText.getText().toString().length() >= 9
        				&& mConfirmPasswordEditText.getText().toString().length() >= 9) {
            		mSetBtn.setEnabled(true);
        		} else {
            		mSetBtn.setEnabled(false);
        		}
        	} else {
        		mSetBtn.setEnabled(false);
        	}
        }
    }
	@Override
	public void onClick(View v) {
		
		// Back only finishes the activity. Nothing is sent to the server, and no result code is
		// set.
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		case R.id.set_btn:
			{
				// The checks run in a fixed order. The first failure posts one dialog code, moves
				// focus and breaks, so a click raises at most one dialog.
				String newPassword = mNewPasswordEditText.getText().toString();
				
				// The length is checked again here even though the button needs 9 characters to be
				// enabled.
				if(newPassword.length() < 9) {
					mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_RULE);
					mNewPasswordEditText.requestFocus();
					break;
				}
				
				// The comparison is exact and case-sensitive. Any difference raises the MISMATCH2
				// dialog, not the MISMATCH1 dialog that is used for a wrong current password.
				if(!newPassword.equals(mConfirmPasswordEditText.getText().toString())) {
					mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_MISMATCH2);
					mConfirmPasswordEditText.requestFocus();
					break;
				}
				
				// The id comes from SettingUtil, not from the mUserId that was read from the
				// provider.
				if (newPassword.contains(SettingUtil.getUserId(GBClientMoreSettingChangePasswordActivity.this))) {
					mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_ID_SEQ);
					mNewPasswordEditText.requestFocus();
					break;
				}

				// A sequence failure reuses the same dialog code as the user-id check, so the user
				// sees one shared message for both cases.
				if(SettingUtil.hasSequentialBytes(newPassword)) {
					mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_ID_SEQ);
					mNewPasswordEditText.requestFocus();
					break;
				}
				
				if(!SettingUtil.isValidPassword(newPassword)) {
					mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_RULE);
					mNewPasswordEditText.requestFocus();
					break;
				}
				
				 // The new password is hashed and compared with the stored hash, so reusing the
				 // current password is caught before any network call.
				 Sha512Hasher newPasswordHasher = new Sha512Hasher();
				 newPasswordHasher.GetSha512(newPassword);
				 if(newPasswordHasher.getResult().equals(mPrePassword)) {
					 mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_SAME);
					 mNewPasswordEditText.requestFocus();
					 break;
				 }
				 
				 mProgressDialog.show();
				//여기에 비번 변경하는 시나리오 넣도록 한다.
				 final Timer timer = new Timer();
				 // The task runs on the Timer's own thread. Sending CHANGE_PROCESS to mHandler
				 // moves the work back to the main thread, and changePassword starts the worker
				 // from there.
				 TimerTask task = new TimerTask() {
					
					@Override
					public void run() {
						// The task cancels itself and its timer so it runs once only.
						this.cancel();
						timer.cancel();
					
						mHandler.sendEmptyMessage(CHANGE_PROCESS);
					}
				};
				// The task runs once, 1000 ms after scheduling, and then cancels itself and its
				// timer.
				timer.schedule(task, 1000);
				break;
			}
		}
		
	}
	
	
	/**
	 * Each dialog case builds a fresh AlertDialog. If the activity is in the foreground, the case
	 * shows it and clears mMissedDialog; otherwise it stores its own code so that onResume can
	 * post it again.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			AlertDialog.Builder dialog;
			switch(msg.what){
			case DLG_ERR_PASSWORD_EMPTY:
			{
				dialog = new AlertDialog.Builder(GBClientMoreSettingChangePasswordActivity.this);
				dialog.setTitle(R.string.setting_notify);
				dialog.setIcon(R.drawable.ic_dialog_menu_generic);
				dialog.setMessage(R.string.setting_error_password_empty);
				dialog.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if(mCurrentPasswordEditText.getText().equals("")) {
							mCurrentPasswordEditText.requestFocus();
						} else if(mNewPasswordEditText.getText().equals("")) {
							mNewPasswordEditText.requestFocus();
						} else if(mConfirmPasswordEditText.getText().equals("")) {
							mConfirmPasswordEditText.requestFocus();
						}
						dialog.dismiss();
					}
				});
				if(isForeground) {
					dialog.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = DLG_ERR_PASSWORD_EMPTY;
				}
				break;
			}
			case DLG_ERR_PASSWORD_RULE:
			{
				dialog = new AlertDialog.Builder(GBClientMoreSettingChangePasswordActivity.this);
				dialog.setTitle(R.string.setting_notify);
				dialog.setIcon(R.drawable.ic_dialog_menu_generic);
				dialog.setMessage(R.string.setting_error_password_rule);
				dialog.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Pressing OK puts the cursor back in the field the message refers to.
						mNewPasswordEditText.requestFocus();
						dialog.dismiss();
					}
				});
				if(isForeground) {
					dialog.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = DLG_ERR_PASSWORD_RULE;
				}
				break;
			}
			case DLG_ERR_PASSWORD_MISMATCH1:
			{
				dialog = new AlertDialog.Builder(GBClientMoreSettingChangePasswordActivity.this);
				dialog.setTitle(R.string.setting_notify);
				dialog.setIcon(R.drawable.ic_dialog_menu_generic);
				dialog.setMessage(R.string.setting_error_password_mismatch1);
				dialog.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						mConfirmPasswordEditText.requestFocus();
						dialog.dismiss();
					}
				});
				if(isForeground) {
					dialog.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = DLG_ERR_PASSWORD_MISMATCH1;
				}
				break;
			}
			case DLG_ERR_PASSWORD_MISMATCH2:
			{
				dialog = new AlertDialog.Builder(GBClientMoreSettingChangePasswordActivity.this);
				dialog.setTitle(R.string.setting_notify);
				dialog.setIcon(R.drawable.ic_dialog_menu_generic);
				dialog.setMessage(R.string.setting_error_password_mismatch2);
				dialog.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						mConfirmPasswordEditText.requestFocus();
						dialog.dismiss();
					}
				});
				if(isForeground) {
					dialog.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = DLG_ERR_PASSWORD_MISMATCH2;
				}
				break;
			}
			
			// Sent only from the worker path, so the wheel is dismissed here first. The alert
			// cannot be cancelled, so the user has to press OK.
			case SERVER_TIME_OUT_MESSAGE:
			{
	        	// 팝업 작업
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				dialog = new AlertDialog.Builder(GBClientMoreSettingChangePasswordActivity.this);
				dialog.setTitle(R.string.launcher_network_error);
				dialog.setIcon(R.drawable.ic_dialog_menu_generic);
				dialog.setMessage(R.string.login_server_no_response_summary);
				dialog.setCancelable(false);

				dialog.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
				if(isForeground) {
					dialog.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = SERVER_TIME_OUT_MESSAGE;
				}

				break;
			}
			
			case DLG_ERR_PASSWORD_SAME:
			{
				dialog = new AlertDialog.Builder(GBClientMoreSettingChangePasswordActivity.this);
				dialog.setTitle(R.string.setting_notify);
				dialog.setIcon(R.drawable.ic_dialog_menu_generic);
				dialog.setMessage(R.string.setting_error_password_same);
				dialog.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						mConfirmPasswordEditText.requestFocus();
						dialog.dismiss();
					}
				});
				if(isForeground) {
					dialog.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = DLG_ERR_PASSWORD_SAME;
				}
				break;
			}
			
			case DLG_ERR_PASSWORD_ID_SEQ:
			{
				dialog = new AlertDialog.Builder(GBClientMoreSettingChangePasswordActivity.this);
				dialog.setTitle(R.string.setting_notify);
				dialog.setIcon(R.drawable.ic_dialog_menu_generic);
				dialog.setMessage(R.string.setting_error_password_id_seq);
				dialog.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						mNewPasswordEditText.requestFocus();
						dialog.dismiss();
					}
				});
				if(isForeground) {
					dialog.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = DLG_ERR_PASSWORD_ID_SEQ;
				}
				break;
			}
			
			// Posted by change_handler when the server's detail code is "3".
			case DLG_ERR_EXIST_USED_PASSWORD:
			{
				dialog = new AlertDialog.Builder(GBClientMoreSettingChangePasswordActivity.this);
				dialog.setTitle(R.string.setting_notify);
				dialog.setIcon(R.drawable.ic_dialog_menu_generic);
				dialog.setMessage(R.string.setting_error_password_exist_used);
				dialog.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						mConfirmPasswordEditText.requestFocus();
						dialog.dismiss();
					}
				});
				if(isForeground) {
					dialog.show();
					mMissedDialog = 0;
				} else {
					mMissedDialog = DLG_ERR_EXIST_USED_PASSWORD;
				}
				break;
			}
			
			// This case has no foreground check, so the request still starts if the activity was
			// paused during the one-second delay.
			case CHANGE_PROCESS:
			{
				changePassword();
				break;
			}
			}
		}
	};
	
	/**
	 * The work runs on a new thread because it does network I/O. Both passwords are read from the
	 * EditTexts when the thread starts. The new hash is kept in mNewPassword so that
	 * change_handler can store it later.
	 */
	private void changePassword() {
		Thread thread2 = new Thread(){
			@Override
			public void run() {
				HttpURLConnection con = null;
				try {
					Sha512Hasher oldPasswordHasher = new Sha512Hasher();
					oldPasswordHasher.GetSha512(mCurrentPasswordEditText.getText().toString());
					
					Sha512Hasher tempHasher = new Sha512Hasher();
					tempHasher.GetSha512(mNewPasswordEditText.getText().toString());
					mNewPassword = tempHasher.getResult();
		            
					// The default certificate is installed before the first connection is opened.
					SettingUtil.installDefaultCertificate(GBClientMoreSettingChangePasswordActivity.this);

					con = SettingUtil.openConnection("https://server.example/gc/app/GCMChangePw.pcms");
            		con.setRequestMethod("POST");
            		con.setDoInput(true);
            		con.setDoOutput(true);
            		// Parameter 전송
            		
            		HashMap<String,String> params = new HashMap<String,String>();
            	    params.put("id", mUserId);
            	    params.put("prepassword", oldPasswordHasher.getResult());
            	    params.put("password", tempHasher.getResult());
            	    
                    OutputStream os;
                    // The TLS handshake happens at getOutputStream. If it fails, the server
                    // certificate is installed and a fresh connection is tried once. A second
                    // handshake failure reaches the outer catch and shows the timeout dialog.
                    try {
                       os = con.getOutputStream();
                    } catch (SSLHandshakeException e) {
                       SettingUtil.installServerCertificate(GBClientMoreSettingChangePasswordActivity.this);
                       con = SettingUtil.openConnection("https://server.example/gc/app/GCMChangePw.pcms");
                       con.setRequestMethod("POST");
                       con.setDoInput(true);
                       con.setDoOutput(true);
                       os = con.getOutputStream();
                    }
                    BufferedWriter writer = new BufferedWriter(
                       new OutputStreamWriter(os, "UTF-8"));
                    // buildQueryString encodes the map into the request body, which is written as
                    // UTF-8. Closing the writer and the stream finishes the body before the
                    // response is read.
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();
                    
            		// getOutputStream has already connected, and HttpURLConnection ignores connect
            		// on an open connection, so this call has no further effect.
            		con.connect();
            		
            		int statusCode = con.getResponseCode();
            		// Any status other than 200 gets the same timeout dialog as a network failure.
            		if(statusCode == HttpURLConnection.HTTP_OK) {
            			InputStream is = con.getInputStream();
            			
            			// The parsed codes travel in a Bundle under the keys CODE and DETAIL_CODE,
            			// so change_handler reads them on the main thread.
            			ChangeResult result = parseChangeResult(is);
            			is.close();
            			Message msg = change_handler.obtainMessage();
            			Bundle b = new Bundle();
            			b.putString("CODE", result.code);
            			b.putString("DETAIL_CODE", result.detailcode);
            			msg.setData(b);
            			change_handler.sendMessage(msg);
            		} else {
            			mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
            		}
					
				} catch(Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		};
		thread2.start();
	}
	
	/**
	 * Runs on the main thread for every 200 response. The wheel is dismissed first, whatever the
	 * outcome.
	 */
	private final Handler change_handler = new Handler() {
		public void handleMessage(Message msg) {
			
			if(null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			String code = msg.getData().getString("CODE");
			String detailCode = msg.getData().getString("DETAIL_CODE");
			// code is "success" only when the server's reply holds that exact text. A reply that
			// fails to parse yields "failure".
			if(code.equals("success")) {
			
				ContentValues values = new ContentValues();
				// The new hash replaces the stored one in the row for mUserId, so a later change
				// compares against the current password.
				values.put("user_password", mNewPassword);
				mContext.getContentResolver().update(GBClientSettingDBProvider.CONTENT_URI_USERINFO, 
						values, "user_id = ?", new String[] { mUserId });
				
				Toast.makeText(GBClientMoreSettingChangePasswordActivity.this, R.string.setting_success_changing_password, Toast.LENGTH_LONG).show();
				
				// After a successful change, the call service is unbound and reset, temporary
				// auto-login is turned on and auto-login is turned off. The caller receives result
				// code FLAG_CHG_PWD, which is 3.
				CallServiceProxy.ccpUnbindAndInit();
				SettingUtil.setTempAutoLogin(mContext, true);
				SettingUtil.setAutoLogin(mContext, false);
				setResult(FLAG_CHG_PWD);
				finish();
			}else if (detailCode.equals("1")) {
				mHandler.sendEmptyMessage(DLG_ERR_PASSWORD_MISMATCH1);
				mCurrentPasswordEditText.requestFocus();

			} else if (detailCode.equals("3")) {
				mHandler.sendEmptyMessage(DLG_ERR_EXIST_USED_PASSWORD);
				mCurrentPasswordEditText.requestFocus();
			}
		}
	};

	
	/**
	 * Walks the whole document. getName is non-null on start and end tags, and on a "code" or
	 * "detailcode" start tag nextText reads the element text; a later occurrence overwrites an
	 * earlier one. For example, a reply of code "failure" and detailcode "1" gives ("failure",
	 * "1"). The reader uses the platform's default charset.
	 */
	private ChangeResult parseChangeResult(InputStream is) {
		String code = "failure";
		String detailcode = "";
		// falls back to a failure result if parsing throws
		ChangeResult result = new ChangeResult("failure", "");
		try{
			XmlPullParserFactory parserFactort = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserFactort.newPullParser();
			
			parser.setInput(new InputStreamReader(is));
			
			while(true){
				int event = parser.next();
				
				if(event == XmlPullParser.END_DOCUMENT)
					break;
				String token = parser.getName();
				if(token != null && token.equals("code")){
					code = parser.nextText();
					log(true, "code :" + code);
				} else if(token != null && token.equals("detailcode")) {
					detailcode = parser.nextText();
					log(true, "detailcode :" + detailcode);
				}
			}
			// The result is only built after the loop completes. A parse exception therefore
			// discards any values already read and returns ("failure", "").
			result = new ChangeResult(code, detailcode);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A plain holder that carries the two parsed strings from parseChangeResult to the worker
	 * thread, which copies them into the message Bundle.
	 */
	private class ChangeResult {
		String code;
		String detailcode;
		public ChangeResult(String code, String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// From here on, mHandler stores dialog codes instead of showing them.
		isForeground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		
		// Posting the stored code makes mHandler show the dialog after onResume returns, when
		// isForeground is true. The handler then resets mMissedDialog to 0.
		if(mMissedDialog != 0) {
			mHandler.sendEmptyMessage(mMissedDialog);
		}
	}
}
