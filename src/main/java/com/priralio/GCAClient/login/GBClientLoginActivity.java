/*
 * Drives a login screen: initLayout builds the form and restores a saved ID, and a login click
 * posts LOGIN_PROCESS to mHandler about one second later. loginProcess sends a type "3" request on
 * a worker thread and then calls requestLogin, whose parsed reply reaches handler; a Facebook
 * session change instead runs checkFacebookSession, signupWithFaceBook and signup_handler. Either
 * success path stores the user row, then chains registerDeviceInfo, deviceInfoHandler and
 * fetchPushMessageList, which ends in the dialer, a pending direct call or GBClientCtnActivity.
 * Failures become message codes on mHandler, which shows a dialog or, while paused, keeps the code
 * in mMissedDialog for onResume.
 */
package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.PushMessageListData;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import java.util.ArrayList;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.SessionManager;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.CallLauncher;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.priralio.GCAClient.PushMessage;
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
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.priralio.GCAClient.setting.Sha512Hasher;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import android.Manifest;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import com.priralio.GCAClient.service.LogHelper;
import java.util.List;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Window;
import android.widget.Toast;
import com.facebook.LoggingBehavior;
import com.google.analytics.tracking.android.Fields;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * This class implements Activity UI for Login.
 *
 * Login screen: restores the last login ID and domain, handles the login, signup and lookup
 * buttons, and runs the delayed-password login request on a background thread.
 */
@SuppressWarnings("deprecation")
@SuppressLint("HandlerLeak")
public class GBClientLoginActivity extends Activity {

	/**
	 * Forwards Facebook session state changes to the activity.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		/**
		 * The session, state and exception arguments are all dropped, so checkFacebookSession
		 * gets none of them and cannot tell which change fired.
		 */
		@Override
		public void call(Session session, SessionState state, Exception e) {
			GBClientLoginActivity.this.checkFacebookSession();
		}
	}

	// 디버깅 로그 출력 (log Tag)
	private static final String TAG = GBClientLoginActivity.class
			.getSimpleName();

	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";

	public static final int LOGIN_RESULT = 2000;
	public static final int PS_START_GET_DOCUMENT = 2002;
	
	private static final byte FLAG_FINISH = 1;

	private static boolean sIsOKed = false;
	private static boolean sIsChecked = false;

	/**
	 * Its checked state is written to SettingUtil.setAutoLogin as 1 or 0, both by its own click
	 * listener and again by handler and signup_handler after a successful login.
	 */
	private CheckBox mAutoLogin;
	private TextView mDescriptionTextView;
	/**
	 * Set in onCreate only when the launch intent carries fromHome=true. When non-null,
	 * pushMessageListHandler and the error path of fetchPushMessageList place a call from its
	 * extras instead of opening DialtactsActivity.
	 */
	private Intent mDirectCallIntent;
	private Button mDomainBtn;
	/**
	 * Rebuilt by every showDomainDialog call, so the domain button always opens the most recently
	 * built dialog with its preselected index.
	 */
	AlertDialog mDomainDialog;
	//Domain
	private EditText mDomainEditText;
	/**
	 * Filled from R.array.domains by showDomainDialog. Index 0 stands for the free-text domain
	 * field, so the login ID takes mDomains[mDomainIndex] only for a nonzero index.
	 */
	private String[] mDomains;
	//페이스북Auth
	private LoginButton mFaceBookLoginBtn;
	private TextView mForgotIDTextView;
	private TextView mForgotPasswordTextView;
	//ID 
	private EditText mIdEditText;
	//로그인 버튼
	private Button mLoginBtn;
	//패스워드
	private EditText mPasswordEditText;
	/**
	 * Built in onCreate only after the rooting check passes, then shown by mHandler's
	 * CHECK_PERMISSION_POP case.
	 */
	private AlertDialog.Builder mPermissionDlg;
	// Progress Dialog.
	Dialog mProgressDialog = null;
	/**
	 * Disabled when the signup button opens a screen; validationhandler and the failure paths of
	 * searchIdCtn turn it back on.
	 */
	private Button mSignupBtn = null;

	/**
	 * The activity registers itself here in onCreate and removes itself in onDestroy.
	 */
	private AppActivityManager mActivityManager = AppActivityManager.getInstance();
	/**
	 * Attached to every Facebook open request, added to the active session in onStart and removed
	 * in onStop; each state change it reports runs checkFacebookSession.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * 0xFACE is 64206, well away from the other int constants here (3000 to 4099), so it cannot
	 * equal any of them.
	 */
	private static final int FACEBOOK_LOGIN = 0xFACE;
	/**
	 * Base context captured in onCreate before initLayout; SettingUtil calls, the content resolver
	 * and the worker threads all use it.
	 */
	private Context mContext;

	/**
	 * Used by the Graph user callback to record a Facebook email once, through insertFacebook when
	 * isFacebookItem is false.
	 */
	private ContactsDataManager mDataMgr = null;
	ProgressDialog mChargeRetryDialog = null;
	/**
	 * Index into mDomains, with 0 meaning the free-text domain. Set by the domain dialog and by
	 * initLayout when it restores a saved ID.
	 */
	private int mDomainIndex = 0;
	/**
	 * Full id@domain sent to the servers. The form-based senders rebuild it from the fields unless
	 * temp auto-login is set, in which case the value already here, such as a Facebook email, is
	 * kept.
	 */
	private String mLoginID = "";
	/**
	 * Sha512Hasher result of the password field, or for Facebook of the rotated email; it is what
	 * the servers receive and what the user row stores as user_password.
	 */
	private String mLoginPW = "";
	private String mSelectDomain = "";
	private String mvalidationCode = "";
	private String mAccessToken = "";
	/**
	 * Time of the last accepted signup click; a new click less than 1000 ms after it is ignored.
	 */
	private long mClickTime = 0L;

	/**
	 * Message codes handled by mHandler. onResume re-sends whatever code mMissedDialog holds, so
	 * each code must stay nonzero, because 0 means no dialog is waiting.
	 */
	private final int LOGIN_PROCESS = 4000;
	private final int LOGIN_FAILED_MESSAGE = 4001;
	private final int SERVER_TIME_OUT_MESSAGE = 4005;
	private final int LOGIN_FAILED_CODE1 = 4006;
	private final int LOGIN_FAILED_CODE2 = 4007;
	private final int LOGIN_FAILED_CODE3 = 4008;
	private final int LOGIN_FAILED_CODE4 = 4009;
	private final int LOGIN_FAILED_CODE5 = 4010;
	private final int LOGIN_FAILED_CODE6 = 4011;
	private final int LOGIN_FAILED_CODE7 = 4012;
	private final int LOGIN_FAILED_CODE9 = 4013;
	private final int LOGIN_SHORT_PW = 4014;
	private final int LOGIN_FAILED_CODE16 = 4015;
	private final int LOGIN_FAILED_CODE17 = 4016;
	private final int LOGIN_FAILED_CODE10 = 4017;
	private final int LOGIN_FAILED_CODE11 = 4018;
	private final int LOGIN_FAILED_CODE12 = 4019;
	private final int LOGIN_FAILED_CODE13 = 4020;
	private final int NO_FACEBOOK_EMAIL = 4021;
	private final int LOGIN_FAILED_CODE19 = 4023;
	private final int LOGIN_FAILED_CODE20 = 4024;
	private final int LOGIN_FAILED_CODE21 = 4025;
	private final int LOGIN_DELAY_CHG_PWD = 4030;
	/**
	 * Equal to the literal 3000 that the CODE7 dialog passes to startActivityForResult and that
	 * onActivityResult checks.
	 */
	private static final int START_SIGNUP_ACTIVITY = 3000;
	/**
	 * Equal to the literal 3001 that fetchPushMessageList passes when it starts
	 * GBClientCtnActivity; onActivityResult compares against this constant.
	 */
	private static final int START_CTN_ACTIVITY = 3001;
	private final int LOGIN_ROOTING_PROCESS = 4099;
	private final int CHECK_PERMISSION_POP = 4022;
	/**
	 * Equal to the result code 3123 that onActivityResult, as a literal, expects back from the
	 * signup screen before opening the dialer.
	 */
	private static final int SIGNUP_COMPLETE = 3123;
	private int mFocus = 0;
	private long mLocaleIndex = SettingUtil.LOCALE_INDEX;
	private long mTempLocaleIndex = SettingUtil.LOCALE_INDEX;
    /**
     * Holds the same list object as SettingUtil.mPushMessageListDataList, so the clear and the
     * adds in parsePushMessages are seen through SettingUtil as well.
     */
    ArrayList<PushMessageListData> mPushMessageListDataList = SettingUtil.mPushMessageListDataList;
	/**
	 * Code of a dialog that arrived while the screen was paused, re-sent by onResume. Showing a
	 * dialog resets it to 0, and a later missed code overwrites an earlier one, so only the latest
	 * survives.
	 */
	private int mMissedDialog = 0;
	/**
	 * True between onResume and onPause; every dialog case checks it before calling show.
	 */
	private boolean isForeground = false;
	/**
	 * Last nonnegative choice in the domain dialog, -1 until one is made. Position 0 makes the
	 * signup prefill read the free-text domain, any other the domain button's label.
	 */
	private int mSelectPosition = -1;

	/**
	 * Result of SettingUtil.checkRootingState. "Y" makes onCreate kill the process and makes
	 * requestLogin refuse to send.
	 */
	private String mIsRooting = "";

	/**
	 * Built in onCreate as mIsRooting followed by SettingUtil.randomLetters(5) and sent as the
	 * cdata parameter.
	 */
	private String mIsRootingRandomCode = "";

	/**
	 * initLayout copies it into the ID field only when it is nonempty; mPasswordValue works the
	 * same way for the password field.
	 */
	private String mIdValue = "";
	private String mPasswordValue = "";
	/**
	 * Columns read from the user-info provider: initLayout takes column 0 as the saved ID and
	 * onActivityResult takes column 1 as a float credit.
	 */
	final String[] infoProjection = { "user_id",
									  "credit",
									  "bonus_point",
	};
    final int USER_ID_INDEX = 0;
    final int CREDIT_INDEX = 1;
    final int BONUS_POINT_INDEX = 2;

	/**
	 * Counts permission requests issued by showPermissionDialog; it and mRequestPermissionCount
	 * are reset to 0 together when onRequestPermissionsResult finds permissions still incomplete.
	 */
	private int mCheckPermissionCount = 0;
	/**
	 * Counts permission results, one per onRequestPermissionsResult call with a request code from
	 * 0 to 3.
	 */
	private int mRequestPermissionCount = 0;
	/**
	 * True while mPermissionDlg is on screen. The CHECK_PERMISSION_POP case sets it and either
	 * dialog button clears it, so repeated messages do not stack copies.
	 */
	private boolean mIsPermissionDlgShow = false;
	/**
	 * Created during construction, so it runs on the main thread; worker threads post their UI
	 * work here. Each dialog case builds an alert and then either shows it or defers it through
	 * mMissedDialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
            AlertDialog.Builder alertSendMessage;
			switch (msg.what) {
			// Sent by the login button's timer task. loginProcess starts its own worker thread, so
			// this case returns at once.
			case LOGIN_PROCESS: {
				loginProcess();
				break;
			}
			// Dismisses the spinner and logs, without showing any dialog.
			case LOGIN_FAILED_MESSAGE: {
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				log(true, "LOGIN_FAILED");

				break;
			}
			case LOGIN_ROOTING_PROCESS:
				{
					// Rooting message; its OK button returns focus to the password field so the
					// form can be used again.
					alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
					alertSendMessage.setTitle(R.string.signup_title_of_error_dialog);
					alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
					alertSendMessage.setMessage(R.string.login_fail_rooting);
					alertSendMessage.setPositiveButton(R.string.string_popup_btn_ok,
		    						new DialogInterface.OnClickListener() {
		    							public void onClick(DialogInterface dialog, int which) {
		    								mPasswordEditText.requestFocus();
		    								dialog.dismiss();
		    							}
									}

							);
					// Pattern shared by every dialog case: show now and clear mMissedDialog when
					// in the foreground, otherwise store this code so onResume re-sends it.
					if (isForeground) {
				 		alertSendMessage.show();
				 		mMissedDialog = 0;
				 	} else {
				 		mMissedDialog = LOGIN_ROOTING_PROCESS;
				 	}
				
				}
				break;
			case CHECK_PERMISSION_POP: {
				log(false, "Show_CHECK_PERMISSION_POP");
				
				// mPermissionDlg is reused rather than rebuilt, and mIsPermissionDlgShow stays
				// true until one of its buttons is pressed, so messages arriving meanwhile are
				// dropped.
				if(isForeground) {
                    if(!mIsPermissionDlgShow) {
                        mIsPermissionDlgShow = true;
                        mPermissionDlg.show();
                        mMissedDialog = 0;
                    }
				}else {
					mMissedDialog = CHECK_PERMISSION_POP;
				}
				
				break;
			}
			case LOGIN_DELAY_CHG_PWD:
			{
				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.signup_title_of_error_dialog);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_fail_rooting);
				alertSendMessage.setPositiveButton(R.string.string_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mPasswordEditText.requestFocus();
								dialog.dismiss();
							}
						}

				);
				
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
			 		mMissedDialog = LOGIN_ROOTING_PROCESS;
			 	}
			
				break;
			}

			// Shown for any transport problem: a non-200 status, an exception in a worker thread,
			// a null detail code or a detail code the result handlers do not list. It cannot be
			// cancelled, so the user must press OK.
			case SERVER_TIME_OUT_MESSAGE: {
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "SERVER_TIME_OUT");
				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.launcher_network_error);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_no_response_summary);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
			 		mMissedDialog = SERVER_TIME_OUT_MESSAGE;
			 	}
			
				break;
			}
			
			// From here each case maps one server detail code to a message resource with the same
			// dismiss, build and show-or-defer steps; only CODE7, CODE9 and CODE19 add buttons or
			// message arguments.
			case LOGIN_FAILED_CODE1:{
		
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE1");
				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code1);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
			 		mMissedDialog = LOGIN_FAILED_CODE1;
			 	}
				break;
			}
			
			// Reached from handler and signup_handler for detail code 2, and from
			// delayPasswordProcess when its reply code is anything but success.
			case LOGIN_FAILED_CODE2:{
			
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE2");
				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_error_wrongidpwd);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
			 		mMissedDialog = LOGIN_FAILED_CODE2;
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE3:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE3");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code3);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE3;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE4:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE4");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code4);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE4;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE5:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE5");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code5);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE5;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE6:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE6");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code6);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE6;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE7:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE7");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_error_wrongidpwd);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);

				// The signup button rebuilds the prefill from the current form rather than from
				// mLoginID, so edits made after the failed attempt carry over to the signup
				// screen.
				alertSendMessage.setNegativeButton(R.string.login_signup,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = null;
								final String loginIdWithOutDomain = mIdEditText.getText()
										.toString();

								log(false, "Login_Id_WithOut_domain :"
										+ loginIdWithOutDomain);

								// Position 0 is the free-text domain, so its text is used; any
								// other position uses the label on the domain button.
								if (mSelectPosition == 0) {
									mSelectDomain = mDomainEditText.getText()
											.toString();
								} else {
									mSelectDomain = mDomainBtn.getText()
											.toString();
								}

								// An empty domain is replaced by the chooser's prompt text, so the
								// signup screen never receives an empty SelectDomain.
								if (mSelectDomain != null
										&& mSelectDomain.equals("")) {
									mSelectDomain = getResources().getString(
											R.string.login_choose_domain);
								}

								// Signup is started only when getIsCtnAuthYn is true; otherwise an
								// already-registered notice is shown instead.
								if (!SettingUtil.getIsCtnAuthYn(mContext)) {
									log(true, "NOT SIGNUP");

									AlertDialog.Builder alertSend = new AlertDialog.Builder(
											GBClientLoginActivity.this);
									alertSend.setTitle(R.string.setting_notify);
									alertSend
											.setIcon(R.drawable.ic_dialog_menu_generic);
									alertSend
											.setMessage(R.string.login_already_reg_member);
									alertSend.setCancelable(false);

									alertSend.setPositiveButton(
											R.string.launcher_popup_btn_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}

									);
												
									if (isForeground) {
					     				alertSend.show();
					     				mMissedDialog = 0;
					     			} else {
					     				mMissedDialog = SERVER_TIME_OUT_MESSAGE;
					     			}
									
									
								} else {

									// Request code 3000 routes the outcome to onActivityResult,
									// where result 3123 continues to the dialer and finishes this
									// screen.
									intent = new Intent(GBClientLoginActivity.this, GBClientSignupActivity.class);

									intent.putExtra("LoginID", loginIdWithOutDomain);
									intent.putExtra("SelectDomain",mSelectDomain);
									intent.putExtra("IsFail7", true);
									intent.putExtra("SelectPosition",mSelectPosition);
									startActivityForResult(intent, 3000);
								}
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE7;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE9:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE9");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				// arg1 carries the loginable value sent by signup_handler, which
				// parseFaceBookLoginResult defaults to "30" when the reply has no loginable tag;
				// an arg1 of 30 is inserted into the message as the text "30".
				alertSendMessage.setMessage(getResources().getString(R.string.signup_fail_code9, "" + msg.arg1));
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE9;	
			 	}
			 	break;
			}
			case LOGIN_SHORT_PW:{
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_SHORT_PW");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_short_password);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_SHORT_PW;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE16:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE16");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_error_16);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE16;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE17:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE17");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_error_17);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE17;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE10:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE10");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code10);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE10;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE11:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code11);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE11;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE12:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code12);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE12;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE13:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.signup_fail_code13);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE13;	
			 	}
			 	break;
			}
			case NO_FACEBOOK_EMAIL: {
					if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// Sent by the Graph user callback when reading the email throws; the Facebook
					// session is closed right after it is sent.
					log(true, "NO_FACEBOOK_EMAIL");

					alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
					alertSendMessage.setTitle(R.string.setting_notify);
					alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
					alertSendMessage.setMessage(R.string.login_no_facebook_email);
					alertSendMessage.setCancelable(false);

					alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}
					);

					if (isForeground) {
						alertSendMessage.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = SERVER_TIME_OUT_MESSAGE;
			 		}
					break;
			}
			
			case LOGIN_FAILED_CODE19:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE19");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_error_19);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								 // OK opens password finding prefilled with mLoginID, the full ID
								 // that the refused request carried.
								 Intent pwFindintent = new Intent(GBClientLoginActivity.this, GBClientFindPasswordActivity.class);
								 pwFindintent.putExtra("userid", mLoginID);
								 startActivity(pwFindintent);

							}
						}
				);
				
				// The later option calls delayPasswordProcess, which posts a postpone request and,
				// when its reply code is success, repeats the login through requestLogin.
				alertSendMessage.setNegativeButton(R.string.launcher_popup_change_later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						delayPasswordProcess();
					}
				});
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE19;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE20:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE19");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_error_20);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE20;	
			 	}
			 	break;
			}
			case LOGIN_FAILED_CODE21:{
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "LOGIN_FAILED_CODE21");

				alertSendMessage = new AlertDialog.Builder(GBClientLoginActivity.this);
				alertSendMessage.setTitle(R.string.setting_notify);
				alertSendMessage.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendMessage.setMessage(R.string.login_server_error_21);
				alertSendMessage.setCancelable(false);

				alertSendMessage.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}

				);
			 	if (isForeground) {
			 		alertSendMessage.show();
			 		mMissedDialog = 0;
			 	} else {
					mMissedDialog = LOGIN_FAILED_CODE21;	
			 	}
			 	break;
			}
			
			// Codes with no case here are ignored.
			default:
				break;
			}
		}
	};
	/**
	 * Runs on the main thread with the reply bundle built by requestLogin. Success starts the
	 * session, stores settings and the user row, then continues with registerDeviceInfo; failure
	 * becomes one mHandler message chosen from the detail code.
	 */
	private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	// Bundle values come from parseLoginResult, whose defaults make CODE "failure",
        	// FAILCNT "0" and LOGINABLE "30" when the reply lacks those tags.
        	String responseCode = msg.getData().getString("CODE");
        	String responseMac = msg.getData().getString("MAC");
        	String responseDetailCode = msg.getData().getString("DETAIL_CODE");
        	String responseCredit = msg.getData().getString("CREDIT");
        	String responsePoint = msg.getData().getString("POINT");
        	String responseAgentCode = msg.getData().getString("AGENT_CODE");
        	String responseVirNumber = msg.getData().getString("VIR_NUMBER");
        	String responseLang = msg.getData().getString("LANG");
        	String responseFailCnt = msg.getData().getString("FAILCNT");
        	String responseLoginable = msg.getData().getString("LOGINABLE");
        	String responseGnrtVal = msg.getData().getString("GNRT");
        	String responseSmtpNumber = msg.getData().getString("SMTP_NUMBER");
        	String responseSmtpMgNumber = msg.getData().getString("SMTP_MG_NUMBER");
        	String responseSmtpRegiYnNumber = msg.getData().getString("SMTP_REGI_YN");
        	String responseCuponChrgNumber = msg.getData().getString("CUPN_CHRG_YN");
        	
        	mIsRootingRandomCode = "";
        	mIsRooting = "";
    		
        	// Only the exact text "success" counts; parseLoginResult does not trim code, so
        	// surrounding whitespace sends the reply down the failure branch.
        	if (responseCode.equals("success"))
			{
				log(true, "loginProcess() end !!!!");
				// The session starts before anything is stored, and temp auto-login is reset so
				// the next form login rebuilds mLoginID from the fields.
				SessionManager.startSession();
				
				SettingUtil.setTempAutoLogin(mContext, false);
				
				// gnrt "1" marks the CTN as empty and "2" as present; any other value, including
				// the parser's default "", leaves the stored flag as it was.
				if(responseGnrtVal != null  && responseGnrtVal.equals("1"))
					SettingUtil.setCtnEmpty(mContext, true);
				else if(responseGnrtVal != null  && responseGnrtVal.equals("2"))
					SettingUtil.setCtnEmpty(mContext, false);
				
				 // Sends one analytics event with category CONV, action LIR and no label or value
				 // for each successful form login.
				 EasyTracker tracker = EasyTracker.getInstance(mContext);
	             tracker.send(MapBuilder
	                 .createEvent("CONV",
	                	 "LIR",
	                	 null,
	                	 null)
	                 .build()
	             );
				
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				SettingUtil.clearFirstLogin(mContext);

				
				// Stores the checkbox as 1 or 0, the same values its click listener writes.
				if (mAutoLogin.isChecked()) {
					SettingUtil.setAutoLogin(mContext, 1);
				} else {
					SettingUtil.setAutoLogin(mContext, 0);
				}

                // Encrypt the entered password with the provisioning key
                byte[] encData = null;
				// The typed password is encrypted with AES in ECB mode with PKCS5 padding, keyed
				// by the raw bytes of the provisioning key for "1". A key that is not 16, 24 or 32
				// bytes makes init throw; encData then stays null and pw_for_provision is stored
				// as null.
				try
				{
					
					String masterkey = GBContactsCountryProvider.getInstance().getProvisonKey("1");
		            Cipher encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		            
		            encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(masterkey.getBytes(), "AES"));
		            encData = encryptCipher.doFinal(mPasswordEditText.getText().toString().getBytes());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				// Saving mLoginID as the free-login ID and clearing the Facebook flag steers
				// initLayout's restore on the next start toward this ID.
				SettingUtil.setFreeLoginId(mContext, mLoginID);
				SettingUtil.setIsFacebookLogin(mContext, false);
				SettingUtil.setIsSetSmtpNumber(mContext, responseSmtpNumber);
				SettingUtil.setIsSetSmtpMgNumber(mContext, responseSmtpMgNumber);
				// Only exact "Y" or "N" change the SMTP registration flag; the parser does not
				// trim smtpRegiYn, and its default "" leaves the flag as it was.
				if(responseSmtpRegiYnNumber .equals("Y"))
					SettingUtil.setSmtpRegiEnable(mContext, true);
				else if(responseSmtpRegiYnNumber .equals("N"))
					SettingUtil.setSmtpRegiEnable(mContext, false);
				
				// One row goes into the user-info provider; user_password holds the Sha512Hasher
				// result, not the typed text, and the credit and point values are stored as
				// received.
				ContentValues values = new ContentValues();
				values.put("user_id", mLoginID);
				values.put("user_password", mLoginPW);
				values.put("mac", responseMac);
				values.put("credit", responseCredit);
				values.put("bonus_point", responsePoint);
				values.put("agent_code", responseAgentCode);
				values.put("vir_number", responseVirNumber);
				values.put("pw_for_provision", encData);
				
				mContext.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values);

				// initCcp runs before registerDeviceInfo starts the chain of worker threads and
				// handlers that ends by leaving this screen.
				CallServiceProxy.initCcp();
				
				registerDeviceInfo();
			}
			else
			{
				log(true, "code:" + responseCode + "\nmac:" + responseMac + "\ndetail_code:" + responseDetailCode
						      + "\ncredit: " + responseCredit + "\npoint: " + responsePoint + "\nagent code :" + responseAgentCode + "\nfailcnt :" + responseFailCnt + "\nloginable :" + responseLoginable);

				// Detail codes map to mHandler messages: "9" and "20" both show CODE20's dialog,
				// and null or any unlisted code shows the timeout dialog. Example: detail code
				// "17" sends LOGIN_FAILED_CODE17.
				if (responseDetailCode == null)
				{
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}
				else if(responseDetailCode.equals("1"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE1);
				}
				else if(responseDetailCode.equals("2"))
				{
					// arg1 gets failcnt parsed as an int; parseLoginResult supplies "0" when the
					// reply has no failcnt tag.
					Message alertMsg = mHandler.obtainMessage();
					alertMsg.what = LOGIN_FAILED_CODE2;
					alertMsg.arg1 = Integer.parseInt(responseFailCnt);
					mHandler.sendMessage(alertMsg);
				}
				else if(responseDetailCode.equals("3"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE3);
				}
				else if(responseDetailCode.equals("4"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE4);
				}
				else if(responseDetailCode.equals("5"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE5);
				}
				else if(responseDetailCode.equals("6"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE6);
				}
				else if(responseDetailCode.equals("7"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE7);
				}		
				else if(responseDetailCode.equals("9"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE20);
				}		
				else if(responseDetailCode.equals("16"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE16);				
				}		
				else if(responseDetailCode.equals("17"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE17);				
				}	
				else if(responseDetailCode.equals("19"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE19);				
				}	
				else if(responseDetailCode.equals("20"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE20);				
				}		
				else if(responseDetailCode.equals("21"))
				{
					
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE21);				
				}			
				else
				{
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}	
			}
        }
    };
	/**
	 * Same role as handler, for the Facebook reply built by signupWithFaceBook. Success marks the
	 * login as Facebook and stores a user row without provisioning password; failure closes the
	 * Facebook session and maps the detail code to an mHandler message.
	 */
	private final Handler signup_handler = new Handler() {

		public void handleMessage(Message msg) {
			String responseCode = msg.getData().getString("CODE");
			String responseMac = msg.getData().getString("MAC");
			String responseDetailCode = msg.getData().getString("DETAIL_CODE");
			String responseGnrtVal = msg.getData().getString("GNRT");
			String responseCredit = msg.getData().getString("CREDIT");
			String responsePoint = msg.getData().getString("POINT");
			String responseAgentCode = msg.getData().getString("AGENT_CODE");
			String responseVirNumber = msg.getData().getString("VIR_NUMBER");
			String responseLang = msg.getData().getString("LANG");
			String responseFailCnt = msg.getData().getString("FAILCNT");
			String responseLoginable = msg.getData().getString("LOGINABLE");

			// The rooting check runs again here, and its raw result, without the random letters
			// added in onCreate, replaces mIsRootingRandomCode.
			mIsRooting = SettingUtil.checkRootingState();
			log(false, "IsRooting : " + mIsRooting);
    		
        	mIsRootingRandomCode = mIsRooting;
    		
        	log(false, "IsRootingRandomCode : " + mIsRootingRandomCode);
			
			
			if (responseCode.equals("success"))
			{
				log(true, "FaceBookLoginProcess() end !!!!");
				// Marks the login as Facebook and stores the email under the Facebook ID setting,
				// where handler instead clears the Facebook flag.
				SettingUtil.setIsFacebookLogin(mContext, true);
				SettingUtil.setFacebookLoginId(mContext, mLoginID);
				if(responseGnrtVal != null  && responseGnrtVal.equals("1"))
					SettingUtil.setCtnEmpty(mContext, true);
				else if(responseGnrtVal != null  && responseGnrtVal.equals("2"))
					SettingUtil.setCtnEmpty(mContext, false);

				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				SettingUtil.clearFirstLogin(mContext);
				
				if (mAutoLogin.isChecked()) {
					SettingUtil.setAutoLogin(mContext, 1);
				} else {
					SettingUtil.setAutoLogin(mContext, 0);
				}

				ContentValues values = new ContentValues();
				values.put("user_id", mLoginID);
				values.put("user_password", mLoginPW);
				values.put("mac", responseMac);
				values.put("credit", responseCredit);
				values.put("bonus_point", responsePoint);
				values.put("agent_code", responseAgentCode);
				values.put("vir_number", responseVirNumber);
				// The cast selects the byte[] overload of put, so the column is stored as null for
				// Facebook logins.
				values.put("pw_for_provision", (byte[]) null);

				mContext.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values);

				CallServiceProxy.initCcp();

				registerDeviceInfo();
			}
			else
			{
				// The session is closed before any failure dialog, so the next tap on the Facebook
				// button opens a new session.
				logoutFacebookSession();

				// Mapping for the Facebook reply: detail codes 9 to 13 get their own dialogs here,
				// with 9 carrying loginable in arg1; null or unlisted codes, including 19 to 21,
				// show the timeout dialog.
				if (responseDetailCode == null)
				{
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}
				else if(responseDetailCode.equals("1"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE1);
				}
				else if(responseDetailCode.equals("2"))
				{
					Message alertMsg = mHandler.obtainMessage();
					alertMsg.what = LOGIN_FAILED_CODE2;
					alertMsg.arg1 = Integer.parseInt(responseFailCnt);
					mHandler.sendMessage(alertMsg);
				}
				else if(responseDetailCode.equals("3"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE3);
				}
				else if(responseDetailCode.equals("4"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE4);
				}
				else if(responseDetailCode.equals("5"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE5);
				}
				else if(responseDetailCode.equals("6"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE6);
				}
				else if(responseDetailCode.equals("7"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE7);
				}		
				else if(responseDetailCode.equals("9"))
				{
					
					Message alertMsg = mHandler.obtainMessage();
					alertMsg.what = LOGIN_FAILED_CODE9;
					alertMsg.arg1 = Integer.parseInt(responseLoginable);
					mHandler.sendMessage(alertMsg);
				}
				else if(responseDetailCode.equals("10"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE10);
				}
				else if(responseDetailCode.equals("11"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE11);
				}
				else if(responseDetailCode.equals("12"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE12);
				}
				else if(responseDetailCode.equals("13"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE13);
				}
				else if(responseDetailCode.equals("16"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE16);				
				}		
				else if(responseDetailCode.equals("17"))
				{
					mHandler.sendEmptyMessage(LOGIN_FAILED_CODE17);				
				}	
				else
				{
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}	
			}
		}
	};
	/**
	 * Last step after a login. It dismisses the spinner, builds a dialer intent whose needNoti
	 * extra is true only for CODE "success" with a nonempty message list, then opens the dialer or
	 * places the pending call and finishes.
	 */
	private final Handler pushMessageListHandler = new Handler() {
		public void handleMessage(Message msg) {

			String responseCode = msg.getData().getString("CODE");
			mProgressDialog.dismiss();
			Intent intent = new Intent(GBClientLoginActivity.this, DialtactsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			
			
			if (responseCode.equals("success"))
			{
				log(true, "get Push Message list success !! ");
				// The list was filled by parsePushMessages on the worker thread before this
				// message was sent; its size is also stored through SettingUtil.setDataSize.
				int list_size = mPushMessageListDataList.size();
				SettingUtil.setDataSize(mContext, list_size);
				
				if(list_size != 0) {
	        		log(true, "list size not 0");
	    			intent.putExtra("needNoti", true);
	        	}else{
	        		intent.putExtra("needNoti", false);
	        	}
			}
			else
			{
				intent.putExtra("needNoti", false);
			}
			
			SettingUtil.clearFirstLogin(mContext);
			// A pending direct call from onCreate replaces the dialer: the number and the
			// countryNumber, countryCode and calleeAccount extras of that intent are handed to
			// CallLauncher.placeCall.
			if (mDirectCallIntent == null)
			{
				startActivity(intent);				
			}
			else
			{
				String countryNumber = mDirectCallIntent.getStringExtra("countryNumber");
				String countryCode   = mDirectCallIntent.getStringExtra("countryCode");
				String calleeAccount = mDirectCallIntent.getStringExtra("calleeAccount");
				String phoneNumber = PhoneNumberUtils.getNumberFromIntent(mDirectCallIntent, getApplicationContext());
				CallLauncher.setDirectCall(false);
				CallLauncher.placeCall(GBClientLoginActivity.this, 0, countryNumber, countryCode, phoneNumber, calleeAccount);
			}
			finish();
		}
	};
	/**
	 * Logs the device-info result and moves on to fetchPushMessageList whether or not registration
	 * succeeded.
	 */
	private final Handler deviceInfoHandler = new Handler() {
		public void handleMessage(Message msg) {

			String responseCode = msg.getData().getString("CODE");
			

			if (responseCode.equals("success"))
			{
				log(true, "device Info code :" + responseCode);
				
			}
			else
			{
				log(true, "device Info code :" + responseCode);
				
			}
			fetchPushMessageList();
		}
	};
	/**
	 * Handles the ID search result from searchIdCtn. It re-enables the signup button and picks the
	 * target screen before reading the code; "success" opens it as is, "failure" opens it
	 * prefilled, and any other code opens nothing.
	 */
	private final Handler validationhandler = new Handler() {
		public void handleMessage(Message msg) {

			mSignupBtn.setEnabled(true);
			
			Intent intent = null;
			
			// User type "2" goes to GBClientCtnActivity with IsSignUp when ctn auth is set, else
			// to signup; other types go to GBClientCtnActivity only when the CTN is flagged empty.
			if (SettingUtil.getUserType(mContext).equals("2")){
				if(SettingUtil.getIsCtnAuthYn(mContext)){
					intent = new Intent(GBClientLoginActivity.this, GBClientCtnActivity.class);
					intent.putExtra("IsSignUp", true);
				}else{
					intent = new Intent(GBClientLoginActivity.this, GBClientSignupActivity.class);
				}
			}else{
				if(SettingUtil.getCtnEmpty(mContext)) {
					intent = new Intent(GBClientLoginActivity.this, GBClientCtnActivity.class);
				}else{
					intent = new Intent(GBClientLoginActivity.this, GBClientSignupActivity.class);
				}
			}
			
			String responseCode = msg.getData().getString("CODE");
			
			if (responseCode.equals("success"))
			{
				log(true, "validation code :" + responseCode);
				startActivity(intent);	
			}
			else if(responseCode.equals("failure")) {
				
				log(true, "validation code :" + responseCode);
				
				// The prefill takes the ID and domain from the current form the same way as the
				// CODE7 dialog does, including the prompt text for an empty domain.
				final String loginIdWithOutDomain = mIdEditText.getText()
						.toString();

				if (mSelectPosition == 0) {
					mSelectDomain = mDomainEditText.getText()
							.toString();
				} else {
					mSelectDomain = mDomainBtn.getText()
							.toString();
				}

				if (mSelectDomain != null
						&& mSelectDomain.equals("")) {
					mSelectDomain = getResources().getString(
							R.string.login_choose_domain);
				}
				
				intent.putExtra("LoginID", loginIdWithOutDomain);
				intent.putExtra("SelectDomain", mSelectDomain);
				intent.putExtra("IsFail7", true);
				intent.putExtra("SelectPosition", mSelectPosition);
				if(!SettingUtil.getUserType(mContext).equals("2")) { 
					if(SettingUtil.getCtnEmpty(mContext)){
						intent.putExtra("IsSignUp", true);
					}
				} 
				intent.putExtra("IsSignUp", true);
				startActivity(intent);				
			}
		}
	};

	/**
	 * Element names shared by the push-message, validation, device-info and delayed-password
	 * parsers.
	 */
	private static final String ATTR_MSG_CODE = "code";
	private static final String RESULT_INDATA = "data";
	private static final String RESULT_PUSHMESSAGE = "pushMessage";
	private static final String RESULT_COUNTRY = "country";

	/**
	 * Result of the delayed-password request; parseDelayChgPwdResult starts it at code "failure"
	 * and detail "1", which stand when tags are missing or parsing fails.
	 */
	private class DelayChgPwdResult {

		String code;
		String detailcode;

		public DelayChgPwdResult(String code, String detailcode) {
			super();
			this.code = code;
			this.detailcode = detailcode;
		}

	}

	/**
	 * Result of device registration; parseDeviceInfoResult starts it at "failure".
	 */
	private class DeviceInfoResult {
		String code;

		public DeviceInfoResult(String code) {
			super();
			this.code = code;
		}
	}

	/**
	 * Streams the XML reply with a pull parser. A code tag before the data element sets the
	 * overall result; each pushMessage element becomes a PushMessage filled by its child tags.
	 * Returns "failure" on any exception, but messages already added stay in the list.
	 */
	private String parsePushMessages(InputStream in) {
		String codeResult = "failure";
		String result = "failure";
		String PUSHMESSAGE_VERINFO = "11";

		// The shared list is cleared first, so each call replaces the previous result instead of
		// appending to it.
		mPushMessageListDataList.clear();
		int parserEvent;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new InputStreamReader(in));

			boolean inData = false;
			int nCalls = 0;
			PushMessage message = null;
			parserEvent = xpp.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String tag = null;

				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = xpp.getName();
					// inData is never reset, so once a data element has started, every later code
					// tag is stored on the current message instead of the overall result.
					if (tag != null && tag.equals(ATTR_MSG_CODE)) {
						if (!inData) {
							codeResult = xpp.nextText();
							log(true, "code :" + codeResult);
						} else {
							message.code = xpp.nextText();
							log(true, "code :" + message.code);
						}
					} else if (tag != null && tag.equals(RESULT_INDATA)) {
						inData = true;
						log(true, "inData !! ");
					} else if (tag != null && tag.equals(RESULT_PUSHMESSAGE)) {
						// A fresh PushMessage with every field set to "" is made per element, so a
						// tag missing from one message leaves "" rather than an earlier message's
						// value.
						message = new PushMessage("", "", "", "", "", "", "",
								"", "", "", "");
						nCalls++;
						log(true, "Pushmessage in !!");
					} else if (tag != null && tag.equals("seqNo")) {
						message.seqNo = xpp.nextText();
						log(true, "seqNo :" + message.seqNo);

					} else if (tag != null && tag.equals("senderId")) {
						message.senderId = xpp.nextText();
						log(true, "senderId :" + message.senderId);
					} else if (tag != null && tag.equals("senderCtn")) {
						message.senderCtn = xpp.nextText();
						log(true, "senderCtn :" + message.senderCtn);
					} else if (tag != null && tag.equals("receiverId")) {
						message.receiverId = xpp.nextText();

						log(true, "receiverId :" + message.receiverId);

					} else if (tag != null && tag.equals("receiverCtn")) {
						message.receiverCtn = xpp.nextText();
						log(true, "receiverCtn :" + message.receiverCtn);
					} else if (tag != null && tag.equals("message")) {
						message.message = xpp.nextText();
						log(true, "message :" + message.message);
					} else if (tag != null && tag.equals("pushType")) {
						message.pushType = xpp.nextText();
						log(true, "pushType :" + message.pushType);
					} else if (tag != null && tag.equals("credit")) {
						message.credit = xpp.nextText();
						log(true, "credit :" + message.credit);
					} else if (tag != null && tag.equals("sendDate")) {
						message.sendDate = xpp.nextText();
						log(true, "sendDate :" + message.sendDate);

					} else if (tag != null && tag.equals(RESULT_COUNTRY)) {
						message.country = xpp.nextText();
						log(true, "country :" + message.country);
					}

					break;

				case XmlPullParser.END_TAG:
					tag = xpp.getName();
					if (tag != null && tag.equals(RESULT_PUSHMESSAGE)) {
						// Messages whose pushType equals PUSHMESSAGE_VERINFO are parsed but not
						// added. A message with no pushType tag keeps "" and is added.
						if (!message.pushType.equals(PUSHMESSAGE_VERINFO)) {
							((ArrayList) mPushMessageListDataList).add(message);
							log(true, "Pushmessage out !!");
						}
					}
					break;
				}

				// nextText leaves the parser on the child's end tag, so this next call moves past
				// it; child end tags therefore never reach the END_TAG case, which only looks for
				// pushMessage.
				parserEvent = xpp.next();
			}

			// The parsed code is returned only when the loop reaches the end of the document; an
			// exception keeps "failure".
			result = codeResult;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reverses the character order, for example "abc" becomes "cba".
	 */
	private String reverseString(String strOrg) {
		return new StringBuffer(strOrg).reverse().toString();
	}

	/**
	 * Returns the text of the last code tag, or "failure" when there is none, and stores it in
	 * mvalidationCode. On an exception the field keeps its previous value, and that value is what
	 * is returned.
	 */
	private String parseValidationCode(InputStream input) {
		String codeResult = "failure";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(input));

			int parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String tag = null;

				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag != null && tag.equals(ATTR_MSG_CODE)) {
						codeResult = parser.nextText();
						log(true, "code :" + codeResult);
					}
				}
				parserEvent = parser.next();
			}

			mvalidationCode = codeResult;
			log(true, "validationCode :" + codeResult);

		} catch (Exception e) {
			e.printStackTrace();
			mSignupBtn.setEnabled(true);
		}
		return mvalidationCode;
	}

	/***
	 * Function Name Registered device information to server
	 ***/
	private void registerDeviceInfo() {
		// Posts id, decrypted CTN, OS release, model and app version name on a worker thread. A
		// 200 reply goes to deviceInfoHandler; any other status or an exception calls
		// fetchPushMessageList straight from this thread, so login continues whether or not
		// registration worked.
		new Thread() {
			@Override
			public void run() {
				try {
					// The default certificate is installed before the first connection;
					// installServerCertificate is used only after a handshake fails.
					SettingUtil.installDefaultCertificate(GBClientLoginActivity.this);
					String mDeviceInfoUrl = "https://server.example/gc/app/GCMDeviceInfo.pcms";
					HttpURLConnection conn = SettingUtil
							.openConnection(mDeviceInfoUrl);

					conn.setReadTimeout(15 * 1000); // milliseconds
					conn.setConnectTimeout(15 * 1000); // milliseconds
					conn.setRequestMethod("POST");
					conn.setDoInput(true); // Allow Inputs
					conn.setDoOutput(true);

					String strAppVersion;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", mLoginID);
					params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
					log(false, "getCtn_2 : " + SettingUtil.getDecryptedCtnNumber(mContext));
					params.put("os", "Android " + Build.VERSION.RELEASE);
					log(true, "device Info os ver :" + Build.VERSION.RELEASE);
					params.put("model", Build.MODEL);
					log(true, "device Info model :" + Build.MODEL);
					strAppVersion = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName;
					params.put("ver", strAppVersion);
					log(true,
							"app version : "
									+ getPackageManager().getPackageInfo(
											getPackageName(), 0).versionName);
					OutputStream os;

					// Same one-retry handshake recovery as in requestLogin.
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						SettingUtil.installServerCertificate(GBClientLoginActivity.this);
						conn = SettingUtil.openConnection(mDeviceInfoUrl);

						conn.setReadTimeout(15 * 1000); // milliseconds
						conn.setConnectTimeout(15 * 1000); // milliseconds
						conn.setRequestMethod("POST");
						conn.setDoInput(true); // Allow Inputs
						conn.setDoOutput(true);
						os = conn.getOutputStream();
					}

					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
					os.close();

					conn.connect();

					// getResponseCode waits for the server's answer to the body written above.
					int responseCode = conn.getResponseCode();// response code
					if (responseCode == HttpURLConnection.HTTP_OK) {

						// Check Device info update state.
						DeviceInfoResult deviceInfo = parseDeviceInfoResult(conn
								.getInputStream());
						Message msg = deviceInfoHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("CODE", deviceInfo.code);
						msg.setData(data);
						deviceInfoHandler.sendMessage(msg);
					} else {
						fetchPushMessageList();
					}

					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					fetchPushMessageList();
				}
			}
		}.start();
	}

	/**
	 * Starts with next, so the start-of-document event is skipped; getName is null for text
	 * events, so only elements named code count, and the last one wins. Any exception returns the
	 * "failure" result built first.
	 */
	private DeviceInfoResult parseDeviceInfoResult(InputStream input) {
		String codeResult = "failure";
		DeviceInfoResult result = new DeviceInfoResult(codeResult);

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(input));

			int parserEvent;
			while ((parserEvent = parser.next()) != XmlPullParser.END_DOCUMENT) {
				String tag;
				tag = parser.getName();
				if (tag != null && tag.equals(ATTR_MSG_CODE)) {
					codeResult = parser.nextText();
					log(true, "device Info code :" + codeResult);
				}
			}
			result = new DeviceInfoResult(codeResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Swaps the two halves, back half first, then applies ROT13 to ASCII letters and a shift of 5
	 * to digits, leaving other characters unchanged. Example: "ab12" splits into "ab" and "12",
	 * joins as "12ab", and becomes "67no". For odd lengths the back half gets the extra character:
	 * "abc" joins as "bca" and becomes "opn".
	 */
	private String rotateCharacters(String strOrg) {
		int nLength = strOrg.length();
		int nMiddle = nLength / 2;
		String strFront = strOrg.substring(0, nMiddle);
		String strBack = strOrg.substring(nMiddle, nLength);
		char chData;
		String strResult = "";

		strOrg = strBack + strFront;
		char[] strTemp = strOrg.toCharArray();

		for (int i = 0; i < nLength; i++) {
			chData = strTemp[i];

			if (chData >= 'A' && chData <= 'Z') {
				if (chData >= 'N') {
					chData -= 13;
				} else {
					chData += 13;
				}
			} else if (chData >= 'a' && chData <= 'z') {
				if (chData >= 'n') {
					chData -= 13;
				} else {
					chData += 13;
				}
			} else if (chData >= '0' && chData <= '9') {
				if (chData >= '5') {
					chData -= 5;
				} else {
					chData += 5;
				}
			}

			strResult = strResult + String.valueOf(chData);
		}

		return strResult;
	}

	/**
	 * Runs for every Facebook session state change. With an open session it stores the token, asks
	 * the Graph API for the current user and rebinds the button to logout; otherwise it rebinds
	 * the button to open a session.
	 */
	private void checkFacebookSession() {
		Session session = Session.getActiveSession();

		if (session != null && session.isOpened()) {
			// The token is also saved through SettingUtil.setToken; initLayout later checks that a
			// stored token exists when choosing which ID to restore.
			mAccessToken = session.getAccessToken();
			SettingUtil.setToken(mContext, mAccessToken);
			log(false, "AccessToken received");

			Request.executeMeRequestAsync(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							log(false, "onCompleted_user : " + user);

							// A null user is ignored. Any failure below, such as a missing email
							// property, sends NO_FACEBOOK_EMAIL and logs the session out.
							if (user != null) {
								try {
									mLoginID = user.getProperty("email")
											.toString();
									SettingUtil.setFreeLoginId(mContext, mLoginID);
									// Temp auto-login makes loginProcess, requestLogin and
									// delayPasswordProcess keep this email as mLoginID instead of
									// rebuilding it from the form, until handler resets the flag
									// after a successful form login.
									SettingUtil.setTempAutoLogin(mContext, true);

									mProgressDialog.show();
									signupWithFaceBook();
									log(false, "FaceBookLoginId : "
											+ mLoginID);
									// The email is recorded in the contacts data only the first
									// time it is seen.
									if (!mDataMgr.isFacebookItem(mLoginID)) {
										mDataMgr.insertFacebook(mLoginID, 0);
									}
								} catch (Exception e) {
									e.printStackTrace();
									mHandler.sendEmptyMessage(NO_FACEBOOK_EMAIL);
									logoutFacebookSession();
								}
							}
						}
					});

			mFaceBookLoginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logoutFacebookSession();
				}
			});
		} else {
			mFaceBookLoginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFacebookSession();
				}
			});
		}
	}

	/**
	 * Starts at code "failure" and detail "1"; the last code and detailcode tags in the reply win,
	 * and any exception returns the starting values.
	 */
	private DelayChgPwdResult parseDelayChgPwdResult(InputStream input) {
		String codeResult = "failure";
		String detailcode = "1";
		DelayChgPwdResult result = new DelayChgPwdResult(codeResult, detailcode);

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(input));

			int parserEvent;
			while ((parserEvent = parser.next()) != XmlPullParser.END_DOCUMENT) {
				String tag;
				tag = parser.getName();
				if (tag != null && tag.equals(ATTR_MSG_CODE)) {
					codeResult = parser.nextText();
					log(true, "parsingDataDelayChgPwd code :" + codeResult);

				} else if (tag != null && tag.equals("detailcode")) {

					detailcode = parser.nextText();
					log(true, "parsingDataDelayChgPwd detailcode :" + detailcode);
				}

			}
			result = new DelayChgPwdResult(codeResult, detailcode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Inflates the layout, wires every control and builds the spinner, then restores a saved ID
	 * into the form. onCreate reads mDomainEditText and mFaceBookLoginBtn after this returns, so
	 * it must run first.
	 */
	private void initLayout() {
		setContentView(R.layout.launch_login);

		// Background
		RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.bg);
		// Both background bitmaps repeat horizontally only; vertical tiling keeps the drawable's
		// default.
		Bitmap backgroundImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.calling_check_bg_2);
		BitmapDrawable backgroundImageDrawable = new BitmapDrawable(
				backgroundImage);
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
		// The three text watchers recompute whether the login button is enabled each time the ID,
		// password or free-text domain changes.
		mIdEditText.addTextChangedListener(new IdTextWatcher());
		if (!mIdValue.equals("")) {
			mIdEditText.setText(mIdValue);
		}

		// password edit Text
		mPasswordEditText = (EditText) findViewById(R.id.login_password_edittext);
		mPasswordEditText.addTextChangedListener(new PasswordTextWatcher());
		// Enter on the password field acts like a login click only while the button is enabled,
		// and missing permissions start the prompt chain instead; returning false lets the key
		// event continue to default handling.
		mPasswordEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& mLoginBtn.isEnabled()) {
					if (!checkPermissions()) {
						showPermissionDialog();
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
					showPermissionDialog();
					return;
				}
				SettingUtil.setIsFreeLoginSignUp(mContext, false);

				// The spinner is shown before the one-second delay; the result handlers and
				// mHandler's failure cases dismiss it.
				mProgressDialog.show();

				// The task cancels itself, so LOGIN_PROCESS is sent to mHandler once, about one
				// second after the click.
				TimerTask task = new TimerTask() {
					int eventCount = 0;

					@Override
					public void run() {
						cancel();
						mHandler.sendEmptyMessage(LOGIN_PROCESS);
					}
				};
				Timer timer = new Timer();
				timer.schedule(task, 1 * 1000);
			}
		});
		// Starts disabled; the text watchers and the domain dialog enable it once ID, password and
		// a usable domain are present.
		mLoginBtn.setEnabled(false);

		// signup button
		mSignupBtn = (Button) findViewById(R.id.signup_btn);
		mSignupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkPermissions()) {
					showPermissionDialog();
					return;
				}
				// Math.abs makes a backwards clock change count as elapsed time too. Example: last
				// accepted click at 10,000 ms and a new one at 10,400 ms gives 400, which is under
				// 1000, so the click is ignored.
				final long cTime = System.currentTimeMillis();
				final long intervalTime = Math.abs(cTime - mClickTime);
				log(false, "ClickTime : " + cTime);
				log(false, "ClickTime_intervalTime  : " + intervalTime);
				if (intervalTime < 1000) {
					log(false, "클릭 이벤트 강제 막음!!");
				} else {

					if (!SettingUtil.getIsCtnAuthYn(mContext)) {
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
						// If the screen is in the background, the dialog is not shown and SERVER_TIME_OUT_MESSAGE is
						// recorded in mMissedDialog instead.
						if (isForeground) {
							mBuildDialog.show();
							mMissedDialog = 0;
						} else {
							mMissedDialog = SERVER_TIME_OUT_MESSAGE;
						}
						return;
					}
					Intent showSignup;
					// mClickTime is updated only for a click that passes the ctn auth check, so a
					// refused click does not restart the 1000 ms window.
					mClickTime = cTime;
					mSignupBtn.setEnabled(false);
					// An empty CTN sends the user to GBClientCtnActivity first; otherwise signup
					// opens directly.
					if (SettingUtil.getCtnEmpty(mContext)) {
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
		// mDomainDialog already exists because showDomainDialog ran just above, and it is rebuilt
		// whenever a saved ID is restored below.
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
					SettingUtil.setAutoLogin(mContext, 1);
				} else {
					SettingUtil.setAutoLogin(mContext, 0);
				}
			}
		});

		// The checkbox starts checked only when the stored auto-login value is exactly 1.
		mAutoLogin.setChecked((SettingUtil.getAutoLogin(mContext) == 1) ? true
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

		// A bare, non-cancelable spinner shared by all network paths, so the back key cannot
		// dismiss it while a request runs.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);

		// detect search key event
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Consumes the first search-key press so it is not handled elsewhere; repeated
				// presses are passed on.
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				}
				return false;
			}
		});

		String dbId = "";
		// Reads the first user-info row's user_id; a SQLiteException resets the stored user info
		// and leaves dbId as "".
		try {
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

			SettingUtil.resetUserInfo(mContext);
		}
		String savedLoginId = "", sharedLoginId = "";
		sharedLoginId = SettingUtil.getFreeLoginId(mContext);
		String tempToken = SettingUtil.getToken(mContext);

		// Restore order: when a token is stored, the free-login ID from settings wins if it
		// differs from the database ID; without a token only the database ID is used. Any
		// candidate without "@" is skipped, and nothing is restored when getFromFreeLogin is true.
		if (dbId != null && !SettingUtil.getFromFreeLogin(mContext)) {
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

						// A domain missing from R.array.domains selects index 0 and shows it in
						// the free-text field; a listed one selects its index and labels the
						// domain button.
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
	 * Runs from the CODE19 dialog's later option. On a worker thread it hashes the password, posts
	 * type "2" with id and hash, and calls requestLogin from that thread when the reply code is
	 * success.
	 */
	private void delayPasswordProcess() {
		log(true, "delayPasswordProcess() start !!!!");
		new Thread() {
			@Override
			public void run() {
				try {
					Sha512Hasher hasher = new Sha512Hasher();
					hasher.GetSha512(mPasswordEditText.getText().toString());

					mLoginPW = hasher.getResult();

					HttpURLConnection conn;
					SettingUtil.installDefaultCertificate(GBClientLoginActivity.this);
					String url = "https://server.example/gc/app/GCMUserIdCall.pcms";
					conn = SettingUtil.openConnection(url);

					conn.setReadTimeout(15 * 1000);
					conn.setConnectTimeout(15 * 1000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();

					// ID building matches loginProcess: the form is used unless temp auto-login is
					// set, with index 0 taking the free-text domain.
					if (!SettingUtil.getTempAutoLogin(mContext)) {
						mLoginID = "";
						if (mDomainIndex != 0) {
							mLoginID = mIdEditText.getText().toString() + "@"
									+ mDomains[mDomainIndex];
						} else {
							mLoginID = mIdEditText.getText().toString() + "@"
									+ mDomainEditText.getText().toString();
						}
					}

					// The body holds only type, id and the hashed password; no CTN, locale or
					// rooting value is sent to this endpoint.
					params.put("type", "2");
					params.put("id", mLoginID);
					log(false, "Server_id : " + mLoginID);
					params.put("pw", mLoginPW);

					OutputStream output;
					try {
						output = conn.getOutputStream();
					} catch (SSLHandshakeException ssle) {
						SettingUtil.installServerCertificate(GBClientLoginActivity.this);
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
						// LOGIN_FAILED_CODE2. A non-200 status or any exception reports SERVER_TIME_OUT_MESSAGE.
						if (data.code.equals("success")) {
							requestLogin();
						} else {
							mHandler.sendEmptyMessage(LOGIN_FAILED_CODE2);
						}
					} else {
						Log.d("delayPasswordProcess", "delayPasswordProcess : Not HTTP OK!!!");
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}

			}
		}.start();
	}

    /**
     * Called from the worker threads of loginProcess and delayPasswordProcess, and starts one more
     * thread. It posts type "2" with the hashed password, CTN, ncode, language, cdata, roaming
     * flag and OS, and hands the parsed reply to handler.
     */
    private void requestLogin() {
        // mIsRooting must be set before this runs. A value of "Y" stops the login before any
        // network work and sends LOGIN_ROOTING_PROCESS.
        if (mIsRooting.equals("Y")) {
            mHandler.sendEmptyMessage(LOGIN_ROOTING_PROCESS);
            log(true, "루팅 사용자로 판된되어 로그인이 차단 되었습니다.");
            return;
        }
        log(true, "loginProcess() start !!!!");
        //백그라운드로 돌릴 스레드 구현객체
        final Thread thread = new Thread() {
            // Network I/O runs off the UI thread. Success is delivered through handler with a
            // result bundle, and every failure goes to mHandler as SERVER_TIME_OUT_MESSAGE.
            public void run() {
                try {
                    // The password text is read from the view on this worker thread and hashed
                    // with Sha512Hasher; the hash, not the text, is what is sent.
                    Sha512Hasher hasher = new Sha512Hasher();
                    hasher.GetSha512(mPasswordEditText.getText().toString());
                    mLoginPW = hasher.getResult();

                    SettingUtil.installDefaultCertificate(GBClientLoginActivity.this);

                    // 접속할 URL 설정
                    final String url = "https://login.example/gc/app/GCMLoginSignup.pcms";
                    // URL에 접속
                    HttpURLConnection http = SettingUtil.openConnection(url);
                    // 타임아웃 설정 (단위 ms)
                    http.setReadTimeout(15000);
                    http.setConnectTimeout(15000);
                    http.setRequestMethod("POST");
                    http.setDoInput(true);
                    http.setDoOutput(true);

                    HashMap<String, String> params = new HashMap<String, String>();
                    String lang ="";

                    // With temp auto-login set, mLoginID keeps the value set earlier, such as the
                    // Facebook email.
                    if (SettingUtil.getTempAutoLogin(mContext)) {
                        // NOP
                    } else {
                        // 로그인 Domain 구성
                        mLoginID = "";
                        if (mDomainIndex != 0)
                            mLoginID = mIdEditText.getText().toString() + "@" + mDomains[mDomainIndex];
                        else
                            mLoginID = mIdEditText.getText().toString() + "@" + mDomainEditText.getText().toString();
                    }

                    // Locale settings 0 to 5 each map to a language code for the server; any other
                    // value sends an empty lang.
                    switch (SettingUtil.getLocaleSet(mContext)) {
                        case 0 : lang = "kr"; break;
                        case 1 : lang = "un"; break;
                        case 2 : lang = "jp"; break;
                        case 3 : lang = "cn"; break;
                        case 4 : lang = "vt"; break;
                        case 5 : lang = "id"; break;
                        default: break;
                    }

                    params.put("id", mLoginID);
                    log(false, "Server_id : "+mLoginID);
                    params.put("password", mLoginPW);
                    log(false, "Server_pw : ****");
                    params.put("ctn", SettingUtil.getDecryptedCtnNumber(GBClientLoginActivity.this.mContext));
                    log(false, "getCtn_1 : "+SettingUtil.getDecryptedCtnNumber(GBClientLoginActivity.this.mContext));
                    // loginProcess sends type "3" and signupWithFaceBook sends type "1" with
                    // otherwise similar fields.
                    params.put("type", "2");
                    params.put("ncode", SettingUtil.getNcode(GBClientLoginActivity.this.mContext));
                    log(false, "getCtn_11 : "+SettingUtil.getNcode(GBClientLoginActivity.this.mContext));
                    params.put("lang", lang);
                    // cdata goes as plain text here; signupWithFaceBook encrypts the same field
                    // with SettingUtil.encryptAes first.
                    params.put("cdata", mIsRootingRandomCode);
                    // The roaming flag is "1" while the telephony manager reports network roaming
                    // and "0" otherwise.
                    TelephonyManager mTelManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    if(mTelManager.isNetworkRoaming()){
                        params.put("roaming", "1");  //로밍이면 1
                    }else{
                        params.put("roaming", "0");
                    }
                    params.put("deviceOs", "Android "+Build.VERSION.RELEASE);
                    log(false, "deviceOs : "+"Android "+Build.VERSION.RELEASE);

                    // 데이터를 전송함
                    OutputStream os;
                    // If the TLS handshake fails, SettingUtil.installServerCertificate runs and a fresh
                    // connection is opened, because the first one cannot be reused. Its setup must
                    // stay identical to the first one. A second handshake failure is not retried
                    // and falls through to the outer catch, which reports SERVER_TIME_OUT_MESSAGE.
                    try {
                        os = http.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.installServerCertificate(GBClientLoginActivity.this);
                        // Open the connection again after the SSL handshake failure
                        http = SettingUtil.openConnection(url);
                        http.setReadTimeout(15000);
                        http.setConnectTimeout(15000);
                        http.setRequestMethod("POST");
                        http.setDoInput(true);
                        http.setDoOutput(true);
                        os = http.getOutputStream();
                    }
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();

                    http.connect();

                    // 서버에서 응답
                    int resCode = http.getResponseCode();
                    // Only status 200 is parsed. Every other status is reported as SERVER_TIME_OUT_MESSAGE, the same
                    // as an exception.
                    if (resCode == HttpURLConnection.HTTP_OK) {   // OK(200)
                        // Every field of the parsed result, including defaults for missing tags,
                        // is copied into the bundle under the keys handler reads.
                        InputStream input = http.getInputStream();
                        LoginResult result = parseLoginResult(input);
                        Message m = handler.obtainMessage();
                        Bundle resultBundle = new Bundle();
                        resultBundle.putString("CODE", result.code);
                        resultBundle.putString("MAC", result.mac);
                        resultBundle.putString("DETAIL_CODE", result.detailcode);
                        resultBundle.putString("CREDIT", result.credit);
                        resultBundle.putString("POINT", result.point);
                        resultBundle.putString("AGENT_CODE", result.agentcode);
                        resultBundle.putString("VIR_NUMBER", result.virnumber);
                        resultBundle.putString("LANG", result.lang);
                        resultBundle.putString("FAILCNT", result.failcnt);
                        resultBundle.putString("LOGINABLE", result.loginable);
                        resultBundle.putString("GNRT", result.gnrt);
                        resultBundle.putString("SMTP_NUMBER", result.smtpNo);
                        resultBundle.putString("SMTP_MG_NUMBER", result.smtpMgmtNo);
                        resultBundle.putString("SMTP_REGI_YN", result.smtpRegiYn);
                        resultBundle.putString("CUPN_CHRG_YN", result.cupnChrgYn);
                        m.setData(resultBundle);
                        handler.sendMessage(m);
                    } else {
                        mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                }
            }
        };
        //스레드 시작
        thread.start();
    }

    /**
     * Defaults are code "failure", failcnt "0", loginable "30" and "" for the rest. Every element
     * is matched by name and the last occurrence wins; most values are trimmed, but code,
     * smtpRegiYn, AgentYn and GashRegYn are not. On an exception the defaults are returned.
     */
    private LoginResult parseLoginResult(InputStream xml) {
        String code = "failure", mac= "", detailcode= "", credit= "", point= "", agentcode= "",
                virnumber= "", lang= "", failcnt= "0", loginable= "30", gnrt= "";
        String smtpNo= "", smtpMgmtNo= "", smtpRegiYn= "", cupnChrgYn="", gashRegYn="";
        LoginResult result = new LoginResult(code, mac, detailcode, credit, point, agentcode,
                virnumber, lang, failcnt, loginable, gnrt,
                smtpNo, smtpMgmtNo, smtpRegiYn, cupnChrgYn, gashRegYn);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new InputStreamReader(xml));

            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                // getName is null for text events and the parser is left on each matched element's
                // end tag by nextText, so each element is read once.
                if (name != null && name.equals("code")) {
                    code = parser.nextText();
                    log(true, "code :"+code);
                } else if (name != null && name.equals("detailcode")) {
                    detailcode = parser.nextText().trim();
                    log(true, "detail_code :"+detailcode);
                } else if (name != null && name.equals("mac")) {
                    mac = parser.nextText().trim();
                    log(true, "mac :"+mac);
                } else if (name != null && name.equals("credit")) {
                    credit = parser.nextText().trim();
                    log(true, "credit :"+credit);
                } else if (name != null && name.equals("point")) {
                    point = parser.nextText().trim();
                    log(true, "point :"+point);
                } else if (name != null && name.equals("agentcode")) {
                    agentcode = parser.nextText().trim();
                    log(true, "agent_code :"+agentcode);
                } else if (name != null && name.equals("virnumber")) {
                    virnumber = parser.nextText().trim();
                    log(true, "vir_number :"+virnumber);
                } else if (name != null && name.equals("lang")) {
                    lang = parser.nextText().trim();
                    log(true, "lang :"+lang);
                } else if (name != null && name.equals("failcnt")) {
                    failcnt = parser.nextText().trim();
                    log(true, "failcnt :" + failcnt);
                } else if (name != null && name.equals("loginable")) {
                    loginable = parser.nextText().trim();
                    log(true, "loginable :" + loginable);
                } else if (name != null && name.equals("gnrt")) {
                    gnrt = parser.nextText().trim();
                    log(true, "gnrt :" + gnrt);
                } else if (name != null && name.equals("homeCallYn")) {
                    String homeCallYn = parser.nextText().trim();
                    log(false, "homeCallYn :" + homeCallYn);
                    SettingUtil.setIsSetSendHomeCallYn(mContext, homeCallYn);
                } else if (name != null && name.equals("oflnNcode")) {
                    String ofln_ncode = parser.nextText().trim();
                    log(false, "oflnNcode :" + ofln_ncode);
                    SettingUtil.setOflnNcode(mContext, ofln_ncode);
                } else if (name != null && name.equals("oflnCtn")) {
                    String ofln_ctn = parser.nextText().trim();
                    log(false, "oflnCtn :" + ofln_ctn);
                    SettingUtil.setOflnCtn(mContext, ofln_ctn);
                } else if (name != null && name.equals("smtpNo")) {
                    smtpNo = parser.nextText().trim();
                    log(true, "smtpNo :" + smtpNo);
                } else if (name != null && name.equals("smtpMgmtNo")) {
                    smtpMgmtNo = parser.nextText().trim();
                    log(true, "smtpMgmtNo :" + smtpMgmtNo);
                } else if (name != null && name.equals("smtpRegiYn")) {
                    smtpRegiYn = parser.nextText();
                    log(true, "smtpRegiYn :" + smtpRegiYn);
                } else if (name != null && name.equals("cupnChrgYn")) {
                    cupnChrgYn = parser.nextText().trim();
                    // Any cupnChrgYn other than exact "Y", including "", turns coupon charging
                    // off.
                    if (cupnChrgYn != null && cupnChrgYn.equals("Y")) {
                        SettingUtil.setIsCouponCharge(mContext, true);
                    } else {
                        SettingUtil.setIsCouponCharge(mContext, false);
                    }
                    log(false, "cupnChrgYn :" + cupnChrgYn);
                } else if (name != null && name.equals("AgentYn")) {
                    String AgentYn = parser.nextText();
                    log(false, "AgentYn :" + AgentYn);
                    // Only exact "Y" or "N" change the agent flag; other values leave it as it
                    // was.
                    if (AgentYn != null && AgentYn.equals("Y")) {
                        SettingUtil.setAgentYn(mContext, true);
                    } else if(AgentYn != null && AgentYn.equals("N")) {
                        SettingUtil.setAgentYn(mContext, false);
                    }
                } else if (name != null && name.equals("GashRegYn")) {
                    gashRegYn = parser.nextText();
                    log(false, "GashRegYn :" + gashRegYn);
                    // GashRegYn is compared ignoring case, so "y" and "Y" both set the flag; other
                    // values leave it unchanged.
                    if( gashRegYn != null && gashRegYn.equalsIgnoreCase("Y")){
                        SettingUtil.setTaiwanRegi(mContext, true);
                    }
                    else if(gashRegYn != null && gashRegYn.equalsIgnoreCase("N")){
                        SettingUtil.setTaiwanRegi(mContext, false);
                    }
                }
                eventType = parser.next();
            }

            // Rebuilt only after the document ends, so a parse failure returns the defaults, while
            // settings already written above stay written.
            result = new LoginResult(code, mac, detailcode, credit, point, agentcode, virnumber, lang,
                    failcnt, loginable, gnrt, smtpNo, smtpMgmtNo, smtpRegiYn, cupnChrgYn, gashRegYn);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Below API 23 permissions are granted at install, so it returns true; from 23 on it returns
     * true only when contacts, call, storage write and audio recording are all granted.
     */
    private boolean checkPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if ((checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) &&
                    (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) &&
                    (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                    (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
                return true;
            }
        } else {
            log(false, "isCheckPermission : 퍼미션 사용 허용!!");
            return true;
        }
        return false;
    }

    /**
     * Hides the soft keyboard for whichever of the three text fields has focus and does nothing
     * when none does.
     */
    private void hideKeyboard() {
        if (mIdEditText.isFocused()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mIdEditText.getWindowToken(), 0);
        } else if (mPasswordEditText.isFocused()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
        } else if (mDomainEditText.isFocused()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mDomainEditText.getWindowToken(), 0);
        }
    }


	/**
	 * Carries the fields read by parseFaceBookLoginResult back to signupWithFaceBook, which copies
	 * the login fields into the bundle for signup_handler.
	 */
	private class FaceBookLoginResult {

		String code;
		String mac;
		String detailcode;
		String credit;
		String point;
		String agentcode;
		String virnumber;
		String lang;
		String failcnt;
		String loginable;
		String gnrt;
		String fbPwYn;
		String GashRegYn;

		public FaceBookLoginResult(String code, String mac, String detailcode,
				String credit, String point, String agentcode,
				String virnumber, String lang, String failcnt,
				String loginable, String gnrt, String fbPwYn, String GashRegYn) {
			super();
			this.code = code;
			this.mac = mac;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
			this.agentcode = agentcode;
			this.virnumber = virnumber;
			this.lang = lang;
			this.failcnt = failcnt;
			this.loginable = loginable;
			this.gnrt = gnrt;
			this.fbPwYn = fbPwYn;
			this.GashRegYn = GashRegYn;
		}

	}

	
	/**
	 * Posts a type "1" login for the Facebook account on a worker thread. The reply goes to
	 * signup_handler, and a non-200 status shows the timeout dialog.
	 */
	private void signupWithFaceBook(){
		log(true ,"FaceBookLoginProcess() start !!!!");

		Thread thread1 = new Thread() {
			public void run() {

				try {


					SettingUtil.installDefaultCertificate(GBClientLoginActivity.this);

					String strUrl = "https://server.example/gc/app/GCMLoginSignup.pcms";
					HttpURLConnection con = SettingUtil.openConnection(strUrl);

					con.setReadTimeout(15000);
					con.setConnectTimeout(15000);
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);

					String strLang = "";
					// Same locale-to-language table as requestLogin; other locale values leave
					// strLang empty.
					switch(SettingUtil.getLocaleSet(mContext)) {
						case 0: strLang = "kr"; break;
						case 1: strLang = "un"; break;
						case 2: strLang = "jp"; break;
						case 3: strLang = "cn"; break;
						case 4: strLang = "vt"; break;
						case 5: strLang = "id"; break;
					}

					HashMap<String, String> params = new HashMap<String, String>();
					
					// The password is the Sha512Hasher result of the rotated email, so the same
					// email always yields the same value. Example: an ID "ab12" would be rotated
					// to "67no" before hashing.
					String strRotated = rotateCharacters(mLoginID);
					
					Sha512Hasher sm = new Sha512Hasher();
					sm.GetSha512(strRotated);
					mLoginPW = sm.getResult();
					

					params.put("id", mLoginID);
					log(false, "Server_FaceBookLoginId : " + mLoginID);
					params.put("password", mLoginPW);
					log(false, "Server_password : ***");
					params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
					params.put("type", "1");
					params.put("ncode", SettingUtil.getNcode(mContext));
					params.put("lang", strLang);
					TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					params.put("roaming", mTM.isNetworkRoaming() ? "1" : "0");
					// encoding "1" is sent on every Facebook request along with edata, the email.
					params.put("encoding", "1");
					
					params.put("edata", mLoginID);
					log(false, "Server_edata : " + SettingUtil.encryptAes(mLoginID, GBContactsCountryProvider.getInstance().getProvisonKey("2")));
					
					// os "1" and the pincode are added only when a pincode is stored.
					if(!SettingUtil.getPincode(mContext).equals(""))
					{
						params.put("os", "1");
						params.put("code", SettingUtil.getPincode(mContext));
					}


					// cdata here is mIsRootingRandomCode encrypted with SettingUtil.encryptAes and
					// the provisioning key for "2".
					params.put("cdata", SettingUtil.encryptAes(mIsRootingRandomCode, GBContactsCountryProvider.getInstance().getProvisonKey("2")));
					
				
					params.put("fdata", mAccessToken);
					log(false, "Server_AccessToken : ***");
				
					// Below SDK 10 adata is the telephony device ID; from 10 on it is the secure
					// ANDROID_ID setting.
					if(Build.VERSION.SDK_INT < 10){
						params.put("adata", mTM.getDeviceId());
					}else{
						params.put("adata", Settings.Secure.getString(getBaseContext().getContentResolver(),
								Settings.Secure.ANDROID_ID));
					}

					params.put("deviceOs", "Android " + android.os.Build.VERSION.RELEASE);
					log(false, "deviceOs : Android " + android.os.Build.VERSION.RELEASE);

					String strMac = "";
					// From SDK 23 the MAC comes from SettingUtil.getWlanMacAddress; earlier
					// versions read it from the Wi-Fi connection info.
					if(Build.VERSION.SDK_INT >= 23) {
						strMac = SettingUtil.getWlanMacAddress();
					} else {
						WifiManager mgr = (WifiManager) getSystemService(WIFI_SERVICE); 
						strMac = mgr.getConnectionInfo().getMacAddress();  
					}
					
					log(true ,"Signup !!!! bdata:"+strMac);
					params.put("bdata", strMac);

					OutputStream outs = null;
					try {
						outs = con.getOutputStream();
					} catch (javax.net.ssl.SSLHandshakeException eee) {
						SettingUtil.installServerCertificate(GBClientLoginActivity.this);
						
						strUrl = "https://server.example/gc/app/GCMLoginSignup.pcms";
						con = SettingUtil.openConnection(strUrl);
						con.setReadTimeout(15000);
						con.setConnectTimeout(15000);
						con.setRequestMethod("POST");
						con.setDoInput(true);
						con.setDoOutput(true);
						outs = con.getOutputStream();
					}

					


					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(outs, "UTF-8"));
					String strResult=SettingUtil.buildQueryString(params);
					writer.write(strResult);
					writer.flush();
					writer.close();
					outs.close();
					con.connect();
					
					// Only a 200 reply is parsed; its bundle uses the same keys as requestLogin's,
					// minus the SMTP and coupon fields.
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						FaceBookLoginResult mFaceBookLoginResult = parseFaceBookLoginResult(con.getInputStream());
						
						Message msg = signup_handler.obtainMessage();
		                Bundle bundle = new Bundle();
		                
		                bundle.putString("CODE", mFaceBookLoginResult.code);
		                bundle.putString("MAC", mFaceBookLoginResult.mac);
		                bundle.putString("DETAIL_CODE", mFaceBookLoginResult.detailcode);
		                bundle.putString("CREDIT", mFaceBookLoginResult.credit);
		                bundle.putString("POINT", mFaceBookLoginResult.point);
		                bundle.putString("AGENT_CODE", mFaceBookLoginResult.agentcode);
		                bundle.putString("VIR_NUMBER", mFaceBookLoginResult.virnumber);
		                bundle.putString("LANG", mFaceBookLoginResult.lang);
		                bundle.putString("FAILCNT", mFaceBookLoginResult.failcnt); 
		                bundle.putString("LOGINABLE", mFaceBookLoginResult.loginable);
		                bundle.putString("GNRT", mFaceBookLoginResult.gnrt);     
		                                                              
		                msg.setData(bundle);
		                signup_handler.sendMessage(msg);
						
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
				} catch (Exception e) {		
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}	
					
					e.printStackTrace();
				}
			}
		};
		thread1.start();
	}
	
	
	/**
	 * Looks up the typed id@domain on a worker thread, posting searchword, type "1" and the CTN. A
	 * 200 reply's code goes to validationhandler, which picks the signup or CTN screen.
	 */
	private void searchIdCtn() {
		
		Thread thread = new Thread() {
			public void run() {
				try {	
					
					String userName = "";
					// Always built from the form; temp auto-login and mLoginID are not consulted
					// here.
					if(mDomainIndex != 0) {
						userName = mIdEditText.getText().toString() + "@" + mDomains[mDomainIndex];		
						log(false, "UsrId : " + userName);
					}
					else {
						userName = mIdEditText.getText().toString() + "@" + mDomainEditText.getText().toString();
						log(false, "UsrId : " + userName);
					}

					SettingUtil.installDefaultCertificate(GBClientLoginActivity.this);

					String strUrl = "https://server.example/gc/app/GCMIdCtnSearch.pcms";
					HttpURLConnection con = SettingUtil.openConnection(strUrl);

					con.setReadTimeout(15000);
					con.setConnectTimeout(15000);
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("searchword", userName);
					params.put("type", "1");
					params.put("ctn", SettingUtil.getDecryptedCtnNumber(GBClientLoginActivity.this));
					
				
					OutputStream outs = null;
					try{
					 outs = con.getOutputStream();
					 }catch( javax.net.ssl.SSLHandshakeException ee){
						 SettingUtil.installServerCertificate(GBClientLoginActivity.this);
						 
						 strUrl = "https://server.example/gc/app/GCMIdCtnSearch.pcms";
							con = SettingUtil.openConnection(strUrl);
							con.setReadTimeout(15000);
							con.setConnectTimeout(15000);
							con.setRequestMethod("POST");
							con.setDoInput(true);
							con.setDoOutput(true);
							outs = con.getOutputStream();
					 }

					


					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(outs, "UTF-8"));
					
					String strResult=SettingUtil.buildQueryString(params);
					
					writer.write(strResult);
					writer.flush();
					writer.close();
					outs.close();
					con.connect();
				
					
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						String strValidationCode = parseValidationCode(con.getInputStream());
						
						Message msg = handler.obtainMessage();
		                Bundle bundle = new Bundle();
		                bundle.putString("CODE", strValidationCode);
		                msg.setData(bundle);
		                validationhandler.sendMessage(msg);
						
					} else {
						mSignupBtn.setEnabled(true);
					}
					 
					
					con.disconnect();
				} catch (Exception e) {		
					e.printStackTrace();
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					mSignupBtn.setEnabled(true);
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Runs on the main thread from mHandler's LOGIN_PROCESS case and starts a worker thread that
	 * posts a type "3" request with the same fields as requestLogin.
	 */
	private void loginProcess() {
		if(mIsRooting.equals("Y")){
			mHandler.sendEmptyMessage(LOGIN_ROOTING_PROCESS);
			log(true ,"루팅 사용자로 판된되어 로그인이 차단 되었습니다.");
		}
		
		log(true ,"loginProcess() start !!!!");

		Thread thread1 = new Thread() {
			public void run() {

				try {

					Sha512Hasher sm = new Sha512Hasher();						
					sm.GetSha512(mPasswordEditText.getText().toString());
					mLoginPW = sm.getResult();
					

					SettingUtil.installDefaultCertificate(GBClientLoginActivity.this);

					String strUrl = "https://server.example/gc/app/GCMLoginSignup.pcms";
					HttpURLConnection con = SettingUtil.openConnection(strUrl);

					con.setReadTimeout(15000);
					con.setConnectTimeout(15000);
					con.setRequestMethod("POST");
					con.setDoInput(true);
					con.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();
					// With temp auto-login unset, mLoginID is rebuilt from the form here, before
					// requestLogin builds it the same way again.
					if (!SettingUtil.getTempAutoLogin(mContext)) {
						mLoginID = "";
						if (mDomainIndex != 0) {
							mLoginID = mIdEditText.getText().toString() + "@" + mDomains[mDomainIndex];
						} else {
							mLoginID = mIdEditText.getText().toString() + "@" + mDomainEditText.getText().toString();
						}
					}

					String strLang = "";
					switch(SettingUtil.getLocaleSet(mContext)) {
						case 0: strLang = "kr"; break;
						case 1: strLang = "un"; break;
						case 2: strLang = "jp"; break;
						case 3: strLang = "cn"; break;
						case 4: strLang = "vt"; break;
						case 5: strLang = "id"; break;
					}

					params.put("id", mLoginID);
					log(false, "Server_id : " + mLoginID);
					params.put("password", mLoginPW);
					log(false, "Server_pw : ***");
					params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
					log(false, "getCtn_1 : " + SettingUtil.getDecryptedCtnNumber(mContext));
					params.put("type", "3");
					params.put("ncode", SettingUtil.getNcode(mContext));
					log(false, "getCtn_11 : " + SettingUtil.getNcode(mContext));
					params.put("lang", strLang);
					params.put("cdata", mIsRootingRandomCode);	
					SettingUtil.encryptAes(mIsRootingRandomCode, GBContactsCountryProvider.getInstance().getProvisonKey("2"));
					
					TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					params.put("roaming", mTM.isNetworkRoaming() ? "1" : "0");	

					params.put("deviceOs", "Android " + android.os.Build.VERSION.RELEASE);
					log(false, "deviceOs : Android " + android.os.Build.VERSION.RELEASE);
					

					OutputStream outs = null;
					try{
					 outs = con.getOutputStream();
					 }catch( javax.net.ssl.SSLHandshakeException ee){
						 SettingUtil.installServerCertificate(GBClientLoginActivity.this);
	
						 
						 strUrl = "https://server.example/gc/app/GCMLoginSignup.pcms";
							con = SettingUtil.openConnection(strUrl);
							con.setReadTimeout(15000);
							con.setConnectTimeout(15000);
							con.setRequestMethod("POST");
							con.setDoInput(true);
							con.setDoOutput(true);
							outs = con.getOutputStream();
					 }

					


					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(outs, "UTF-8"));
					
					String strResult=SettingUtil.buildQueryString(params);
					
					writer.write(strResult);
					writer.flush();
					writer.close();
					outs.close();
					con.connect();
					
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						LoginResult mLoginResult = parseLoginResult(con.getInputStream());
						Log.d("Logout", "Logout : " + "code - " + mLoginResult.code + ", detailcode - " + mLoginResult.detailcode);

						// requestLogin runs after the type "3" exchange whatever its outcome:
						// parsed reply, non-200 status or exception.
						requestLogin();			

					} else {
						Log.d("Logout", "Logout : " + "Not HTTP OK!!!");
						requestLogin();
					}
				} catch (Exception e) {		
					e.printStackTrace();
					requestLogin();
				}
			}
		};
		thread1.start();
	}

	/**
	 * Row adapter for the domain chooser: it inflates select_domain_radio_item when no view is
	 * recycled and puts the entry at the given position into its domain TextView.
	 */
	private class DomainAdapter extends ArrayAdapter<String> {

		private Context mContext;
		private List<String> domains;
		private String domain;

		public DomainAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
			domains = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.select_domain_radio_item, parent, false);
			}
			domain = domains.get(position);

			TextView selectDomain = (TextView) v.findViewById(R.id.domain);
			selectDomain.setText(domain);

			return v;
		}
	}

	/**
	 * Reuses the active session when it exists and is neither opened nor closed, asking for email;
	 * otherwise it makes a new active session asking for basic_info and email. statusCallback
	 * receives the resulting state changes.
	 */
	private void openFacebookSession() {
		Session session = Session.getActiveSession();
		if (session != null && (!session.isOpened() && !session.isClosed())) {
			session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("email")).setCallback(statusCallback));
		} else {
			session = new Session(this);
			Session.setActiveSession(session);
			Session.OpenRequest openRequest = new Session.OpenRequest(this);
			openRequest.setPermissions(Arrays.asList("basic_info", "email"));
			openRequest.setCallback(statusCallback);
			session.openForRead(openRequest);
		}
	}

	/**
	 * Forwards the flag and message to LogHelper.logMessage under this class's simple name as tag.
	 */
	private static void log(boolean b, String s) {
		LogHelper.logMessage(b, TAG, s);
	}

	/**
	 * Same defaults as parseLoginResult, but no value is trimmed. Tags fbPwYn, homeCallYn,
	 * oflnNcode, oflnCtn, AgentYn and GashRegYn are written to SettingUtil while parsing; on an
	 * exception the defaults are returned.
	 */
	private FaceBookLoginResult parseFaceBookLoginResult(InputStream in) {
		String code = "failure";
		String mac = "";
		String detailcode = "";
		String credit = "";
		String point = "";
		String agentcode = "";
		String virnumber = "";
		String lang = "";
		String failcnt = "0";
		String loginable = "30";
		String gnrt = "";
		String fbPwYn = "";
		String GashRegYn = "";

		FaceBookLoginResult loginResult = new FaceBookLoginResult(code, mac,
				detailcode, credit, point, agentcode, virnumber, lang, failcnt, loginable, gnrt, fbPwYn, GashRegYn);

		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();

		parser.setInput(new InputStreamReader(in));

		// Each matched tag ends its iteration with continue; GashRegYn is the last check, so it
		// needs none.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {

			String tagName = parser.getName();

			if (tagName != null && tagName.equals("code")) {
				code = parser.nextText();
				log(true, "code :" + code);
				continue;
			}
			if (tagName != null && tagName.equals("detailcode")) {
				detailcode = parser.nextText();
				log(true, "detail_code :" + detailcode);
				continue;
			}
			if (tagName != null && tagName.equals("mac")) {
				mac = parser.nextText();
				log(true, "mac :" + mac);
				continue;
			}
			if (tagName != null && tagName.equals("credit")) {
				credit = parser.nextText();
				log(true, "credit :" + credit);
				continue;
			}
			if (tagName != null && tagName.equals("point")) {
				point = parser.nextText();
				log(true, "point :" + point);
				continue;
			}
			if (tagName != null && tagName.equals("agentcode")) {
				agentcode = parser.nextText();
				log(true, "agent_code :" + agentcode);
				continue;
			}
			if (tagName != null && tagName.equals("virnumber")) {
				virnumber = parser.nextText();
				log(true, "vir_number :" + virnumber);
				continue;
			}
			if (tagName != null && tagName.equals("lang")) {
				lang = parser.nextText();
				log(true, "lang :" + lang);
				continue;
			}
			if (tagName != null && tagName.equals("failcnt")) {
				failcnt = parser.nextText();
				log(true, "failcnt :" + failcnt);
				continue;
			}
			if (tagName != null && tagName.equals("loginable")) {
				loginable = parser.nextText();
				log(true, "loginable :" + loginable);
				continue;
			}
			if(tagName != null && tagName.equals("gnrt")) {
				gnrt = parser.nextText();
				log(true, "gnrt :" + gnrt);
				continue;
			}
			if (tagName != null && tagName.equals("fbPwYn")) {
				fbPwYn = parser.nextText();
				log(false, "Is_set_sendout_pw :" + fbPwYn);
				SettingUtil.setIsSetSendOutPW(mContext, fbPwYn);
				continue;
			}
			if (tagName != null && tagName.equals("homeCallYn")) {
				String hCYn = parser.nextText();
				log(false, "homeCallYn :" + hCYn);
				SettingUtil.setIsSetSendHomeCallYn(mContext, hCYn);
				continue;
			}
			if (tagName != null && tagName.equals("oflnNcode")) {
				String oNCode = parser.nextText();
				log(false, "oflnNcode :" + oNCode);
				SettingUtil.setOflnNcode(mContext, oNCode);
				continue;
			}
			if(tagName != null && tagName.equals("oflnCtn")) {
				String oCTN = parser.nextText();
				log(false, "oflnCtn :" + oCTN);
				SettingUtil.setOflnCtn(mContext, oCTN);
				continue;
			}
			if(tagName != null && tagName.equals("AgentYn")) {
				String agentYn = parser.nextText();
				log(false, "AgentYn :" + agentYn);
				if(agentYn != null && agentYn.equals("Y")) {
					SettingUtil.setAgentYn(mContext, true);
				} else if(agentYn != null && agentYn.equals("N")) {
					SettingUtil.setAgentYn(mContext, false);
				}
				continue;
			}
			if (tagName != null && tagName.equals("GashRegYn")) {
				GashRegYn = parser.nextText();
				log(false, "GashRegYn :" + GashRegYn);
				if (GashRegYn != null && GashRegYn.equalsIgnoreCase("Y")) {
					SettingUtil.setTaiwanRegi(mContext, true);
				} else if (GashRegYn != null && GashRegYn.equalsIgnoreCase("N")) {
					SettingUtil.setTaiwanRegi(mContext, false);
				}
			}
		}

		loginResult = new FaceBookLoginResult(code, mac, detailcode, credit,
				point, agentcode, virnumber, lang, failcnt, loginable, gnrt, fbPwYn, GashRegYn);

		} catch (Exception e) {
			e.printStackTrace();
		}


		return loginResult;
	}

	/**
	 * Reloads mDomains and rebuilds mDomainDialog with defaultIndex preselected. A choice sets
	 * mSelectPosition, mDomainIndex, mSelectDomain and the button label, shows the free-text field
	 * only for index 0, and recomputes whether login is enabled.
	 */
	private void showDomainDialog(int defaultIndex) {

		mDomains = getResources().getStringArray(R.array.domains);

		List<String> planList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.domains)));
		DomainAdapter adapter = new DomainAdapter(this, R.layout.select_domain_radio_item, planList);

		mDomainDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.login_choose_domain)
		.setSingleChoiceItems(adapter, defaultIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {


						if(which != -1) {
							mSelectPosition = which;
							log(false, "SelectPosition : "+mSelectPosition);
						}

						// Index 0 shows the free-text field and asks for the keyboard 100 ms
						// later, after the field has become visible and taken focus.
						if (which == 0) {
							mDomainEditText.setVisibility(View.VISIBLE);
							mDomainEditText.requestFocus();

							Handler h = new Handler();
							h.postDelayed(new Runnable() {
								public void run() {
									InputMethodManager inputMgr =
											(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									inputMgr.showSoftInput(mDomainEditText,
											InputMethodManager.SHOW_IMPLICIT);
								}
							}, 100);

							// The domain pattern needs a run of at least two letters or digits
							// followed by one or two dot parts at the end. Example: "example.com"
							// enables login, while "example" or "a.b" disables it. When ID or
							// password is empty this branch leaves the button unchanged.
							if (mPasswordEditText.getText().toString().length() > 0 && mIdEditText.getText().toString().length() > 0) {
								if (mDomainEditText.getText().toString().matches(".*\\p{Alnum}{2,}(\\.\\p{Alnum}+){1,2}$.*")) {
									mLoginBtn.setEnabled(true);
								} else {
									mLoginBtn.setEnabled(false);
								}
							}
						} else {
							// A listed domain hides the free-text field and enables login as soon
							// as ID and password are both nonempty.
							mDomainEditText.setVisibility(View.GONE);

							if (mPasswordEditText.getText().toString().length() > 0 && mIdEditText.getText().toString().length() > 0) {
								mLoginBtn.setEnabled(true);
							} else {
								mLoginBtn.setEnabled(false);
							}
						}
						// The chosen entry labels the domain button and becomes mSelectDomain and
						// mDomainIndex before the dialog closes.
						mDomainBtn.setText(mDomains[which]);
						mSelectDomain = mDomains[which].toString();

						log(false, "SelectDomain_2 : "+mSelectDomain);
						mDomainIndex = which;
						mDomainBtn.setTextColor(getResources()
								.getColorStateList(R.color.combo_after_text_color));
						dialog.dismiss();
					}

				}).create();

		// From SDK 21 the title is replaced by a white-on-dark-gray TextView.
		if(android.os.Build.VERSION.SDK_INT>=21) {
			TextView tv = new TextView(this);
			tv.setText(R.string.login_choose_domain);
			tv.setBackgroundColor(Color.DKGRAY);
			tv.setPadding(40, 20, 20, 20);
			tv.setGravity(Gravity.LEFT);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(20);
			mDomainDialog.setCustomTitle(tv);
		}
	}

	/**
	 * Requests at most one missing permission per call, in the order contacts (code 1), phone (0),
	 * storage (2), audio (3), storing each result flag in SettingUtil. Example: contacts granted
	 * and phone missing requests CALL_PHONE with code 0 and stores the call flag as false.
	 */
	private void showPermissionDialog() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
				SettingUtil.setContactPermission(mContext, false);
				mCheckPermissionCount++;
			} else {
				SettingUtil.setContactPermission(mContext, true);
				if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
					SettingUtil.setCallPermission(mContext, false);
					mCheckPermissionCount++;
				} else {
					SettingUtil.setCallPermission(mContext, true);
					if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						SettingUtil.setExStoragePermission(mContext, false);
						mCheckPermissionCount++;
					} else {
						SettingUtil.setExStoragePermission(mContext, true);
						if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 3);
							SettingUtil.setAudioPermission(mContext, false);
							mCheckPermissionCount++;
						} else {
							SettingUtil.setAudioPermission(mContext, true);
						}
					}
				}
			}
		} else {
			log(false, "CheckPermission : 퍼미션 사용 허용!!");
		}
	}

	/**
	 * Called from registerDeviceInfo's thread and from deviceInfoHandler, and starts its own
	 * thread. It posts receiverId=mLoginID and, on 200, parses the list; an empty CTN then opens
	 * GBClientCtnActivity for result 3001 instead of notifying pushMessageListHandler.
	 */
	private void fetchPushMessageList () {
		log(true, "get Push Message list !! ");

		Thread mt = new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn;
					OutputStream os;
					BufferedWriter writer;
					final String urlStr = "https://pcms.carrier.example/gc/app/GCMPushMessageList.pcms";
					SettingUtil.installDefaultCertificate(GBClientLoginActivity.this);

					conn = SettingUtil.openConnection(urlStr);
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("receiverId", mLoginID);

					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e){
						SettingUtil.installServerCertificate(GBClientLoginActivity.this);
						conn = SettingUtil.openConnection(urlStr);
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						os = conn.getOutputStream();
					}
					writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
					os.close();
					// The stream has already been written by this point, so the connection is
					// open. A non-200 response reaches the list handler as a failure.
					conn.connect();

					int response = conn.getResponseCode();
					String ActivityName = "GBClientLoginActivity";

					// A non-200 status still reaches pushMessageListHandler, with CODE "failure",
					// so the screen is left either way.
					if (response == HttpURLConnection.HTTP_OK) {
						String CODE = parsePushMessages(conn.getInputStream());
						System.out.println("!!!!!!!!!!!!!!!!!!!!@@ : " + SettingUtil.getCtnEmpty(GBClientLoginActivity.this.mContext));
						if (SettingUtil.getCtnEmpty(GBClientLoginActivity.this.mContext)) {
							Intent ctnIntent = new Intent(GBClientLoginActivity.this, GBClientCtnActivity.class);
							ctnIntent.putExtra("putActivity", ActivityName);
							GBClientLoginActivity.this.startActivityForResult(ctnIntent, 3001);
						} else {
							Message msg = pushMessageListHandler.obtainMessage();
							Bundle listBundle = new Bundle();
							listBundle.putString("CODE", CODE);
							msg.setData(listBundle);
							pushMessageListHandler.sendMessage(msg);
						}
					} else {
						Message msg = pushMessageListHandler.obtainMessage();
						Bundle listBundle = new Bundle();
						listBundle.putString("CODE", "failure");
						msg.setData(listBundle);
						pushMessageListHandler.sendMessage(msg);
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					// On an exception the dialer is opened, or the pending call is placed,
					// straight from this worker thread with needNoti false, and the activity
					// finishes.
					if (mDirectCallIntent == null) {
						Intent dialerIntent = new Intent(GBClientLoginActivity.this,
								DialtactsActivity.class);
						dialerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						dialerIntent.putExtra("needNoti", false);
						startActivity(dialerIntent);
					} else {
						String countryNumber = mDirectCallIntent.getStringExtra("countryNumber");
						String countryCode = mDirectCallIntent.getStringExtra("countryCode");
						String calleeAcount = mDirectCallIntent.getStringExtra("calleeAccount");
						String phoneNumber = PhoneNumberUtils.getNumberFromIntent(
								mDirectCallIntent, getApplicationContext());
						CallLauncher.setDirectCallEnabled(false);
						CallLauncher.launchCall(GBClientLoginActivity.this, 0, countryNumber, countryCode, phoneNumber, calleeAcount);
					}
					finish();
				}
			}
		};
		mt.start();


	}

	/**
	 * Same value as CHECK_PERMISSION_POP, so sending it runs that case in mHandler.
	 */
	private static final int SHOW_PERMISSION_DIALOG = 4022;

	
	/**
	 * Enables login only when ID and password are nonempty and either a listed domain is chosen or
	 * the free-text domain matches the domain pattern. Example: ID "user", a password, index 0 and
	 * domain "example.com" enable it; domain "example" disables it.
	 */
	private class IdTextWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (s.toString().length() > 0
					&& mPasswordEditText.getText().toString().length() > 0) {
				if (mDomainIndex != 0) {
					mLoginBtn.setEnabled(true);
				} else {
					//정규표현식
					if(mDomainEditText.getText().toString().matches(".*\\p{Alnum}{2,}(\\.\\p{Alnum}+){1,2}$.*")) {
						mLoginBtn.setEnabled(true);
					}else {
						mLoginBtn.setEnabled(false);
					}
				}
			} else {
				mLoginBtn.setEnabled(false);
			}

		}

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	}

	/**
	 * Mirrors IdTextWatcher with the roles swapped: the new password text is checked against the
	 * current ID field.
	 */
	private class PasswordTextWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (s.toString().length() > 0
					&& mIdEditText.getText().toString().length() > 0) {
				if (mDomainIndex != 0) {
					mLoginBtn.setEnabled(true);
				} else {
					//정규표현식
					if(mDomainEditText.getText().toString().matches(".*\\p{Alnum}{2,}(\\.\\p{Alnum}+){1,2}$.*")) {
						mLoginBtn.setEnabled(true);
					}else {
						mLoginBtn.setEnabled(false);
					}
				}
			} else {
				mLoginBtn.setEnabled(false);
			}

		}

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	}

	/**
	 * Acts only while index 0 is chosen, so typing in the free-text field has no effect once a
	 * listed domain is selected.
	 */
	private class DomainTextWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (mDomainIndex == 0) {
				//정규표현식
				if(s.toString().matches(".*\\p{Alnum}{2,}(\\.\\p{Alnum}+){1,2}$.*")) {
					if (mPasswordEditText.getText().toString().length() > 0
							&& mIdEditText.getText().toString().length() > 0) {
						mLoginBtn.setEnabled(true);
					} else {
						mLoginBtn.setEnabled(false);
					}
				}else {
					mLoginBtn.setEnabled(false);
				}
			}

		}

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	}

	/**
	 * Carries parseLoginResult's fields to requestLogin, which copies them into the bundle that
	 * handler reads.
	 */
	private class LoginResult {

		String code;
		String mac;
		String detailcode;
		String credit;
		String point;
		String agentcode;
		String virnumber;
		String lang;
		String failcnt;
		String loginable;
		String gnrt;
		String smtpNo;
		String smtpMgmtNo;
		String smtpRegiYn;
		String GashRegYn;
		String cupnChrgYn;

		public LoginResult(String code, String mac, String detailcode,
				String credit, String point, String agentcode,
				String virnumber, String lang, String failcnt,
				String loginable, String gnrt, String smtpNo,
				String smtpMgmtNo, String smtpRegiYn, String cupnChrgYn,
				String GashRegYn) {
			super();
			this.code = code;
			this.mac = mac;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
			this.agentcode = agentcode;
			this.virnumber = virnumber;
			this.lang = lang;
			this.failcnt = failcnt;
			this.loginable = loginable;
			this.gnrt = gnrt;
			this.smtpNo = smtpNo;
			this.smtpMgmtNo = smtpMgmtNo;
			this.smtpRegiYn = smtpRegiYn;
			this.cupnChrgYn = cupnChrgYn;
		}

	}

	

	/**
	 * The fixed text is passed through reverseString, wrapped in fixed prefix and suffix markers,
	 * then hashed with Sha512Hasher. The input never changes, so the result differs between calls
	 * only if reverseString does.
	 */
	private String buildReservePassword() {

		String outData;
		String reverveData = reverseString("sample.user@mail.example");
		log(false, "ReverveData : " + reverveData);
		outData = "1a2b" + reverveData + "3c4d";
		log(false, "outData : " + outData);
		final Sha512Hasher rSaulHash = new Sha512Hasher();
		rSaulHash.GetSha512(outData);
		String reservePassWord = rSaulHash.getResult();
		log(false, "Reserve_PassWord created");
		return reservePassWord;

	}

	/**
	 * Closes an active session that is not yet closed, clears its token and unsets it as active;
	 * it does nothing when no session exists or it is already closed.
	 */
	private void logoutFacebookSession() {
		Session session = Session.getActiveSession();
		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();
			Session.getActiveSession().close();
			Session.setActiveSession(null);
			log(false, "Logout.......");
		}
	}

	/**
	 * Sets the locale and mContext before initLayout, and requestWindowFeature before
	 * setContentView as Android requires. A rooted device gets a toast, a finish and a process
	 * kill; otherwise it builds the cdata code, sets up and then closes the Facebook session, logs
	 * signature hashes and prepares the permission dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SettingUtil.applyLocale(this);

		mContext = getBaseContext();
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mDataMgr = new ContactsDataManager(mContext);

		// Registered with AppActivityManager here and removed in onDestroy.
		mActivityManager.addLoginActivity(this);
		initLayout();
		Intent intent = getIntent();
		// Only a launch intent with fromHome=true is kept as a pending direct call.
		if(intent != null && intent.getBooleanExtra("fromHome", false)) {
			mDirectCallIntent = intent;
		}
		mIsRooting = SettingUtil.checkRootingState();
		log(false,"IsRooting : " + mIsRooting);

		if(mIsRooting.equals("Y") == true) {
			Toast.makeText(mContext,""+ mContext.getString(R.string.login_fail_rooting),
					Toast.LENGTH_SHORT).show();

			finish();
			android.os.Process.killProcess(android.os.Process.myPid());

		}else {
			// The random suffix comes from SettingUtil.randomLetters(5), so the code is the
			// rooting result followed by five letters.
			mIsRootingRandomCode = mIsRooting + SettingUtil.randomLetters(5);
			log(false, "IsRootingRandomCode : " + mIsRootingRandomCode);

			mSelectDomain = mDomainEditText.getText().toString();
			log(false, "SelectDomain_1 : " + mSelectDomain);

			//페이스북
			com.facebook.Settings
					.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
			Session session = Session.getActiveSession();

			// Only when no session is active: restore from saved state, else create one; a session
			// that loaded a cached token is opened at once with basic_info and email.
			if (session == null) {
				if (savedInstanceState != null) {
					session = Session.restoreSession(this, null, statusCallback
							, savedInstanceState);
				}
				if (session == null) {
					session = new Session(this);
				}
				Session.setActiveSession(session);
				if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
					Session.OpenRequest openRequest = new Session.OpenRequest(this);
					openRequest.setPermissions(Arrays.asList("basic_info", "email"));
					openRequest.setCallback(statusCallback);
					session.openForRead(openRequest);
				}
			}
			// Runs whatever the session state above, so a Facebook session does not stay open past
			// onCreate.
			logoutFacebookSession();


			// Logs a Base64 SHA-1 digest of each signing certificate of the package; a missing
			// package or algorithm is only printed.
			try {
				PackageInfo info = getPackageManager().getPackageInfo("com.priralio.GCAClient", 
						PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					
					log(false, "KeyHash:" + Base64.encodeToString(md.digest(), 0));
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			
			// With no open session, the Facebook button opens one; checkFacebookSession rebinds it
			// on later state changes.
			Session session2 = Session.getActiveSession();
			if (session2 == null || session2.isOpened() == false) {
				mFaceBookLoginBtn.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
					
					openFacebookSession();
					
				}});
			}

			//Google Analytics 적용
			ClientPhoneApp.getGaTracker().set(Fields.SCREEN_NAME, TAG);
		
			
			// Both buttons move the task back, finish and kill the process; the positive one first
			// opens the app's settings page.
			mPermissionDlg  = new AlertDialog.Builder(this);
			mPermissionDlg.setTitle(R.string.setting_notify);
			mPermissionDlg.setMessage(R.string.permission_check);
			mPermissionDlg.setCancelable(false);
			mPermissionDlg.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mIsPermissionDlgShow = false;
					moveTaskToBack(true);												//태스크를 백그라운드로 이동
					finish();
					//설정버튼
					SettingUtil.openAppDetailsSettings(mContext);
					android.os.Process.killProcess(android.os.Process.myPid());			//APP 프로세스 종료

				}
			});
			mPermissionDlg.setNegativeButton(R.string.card_title_call_ended_voip,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mIsPermissionDlgShow = false;
						moveTaskToBack(true);												//태스크를 백그라운드로 이동
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());			//APP 프로세스 종료
					}
			});
		}


	}
	
	/**
	 * Called from onResume with the launch intent's data URI to build campaign fields for the
	 * app-view hit.
	 */
	Map<String, String> getReferrerMapFromUri(Uri uri) {
	    MapBuilder paramsMap = new MapBuilder();
	    // If no URI, return an empty Map.
	    if (uri == null) {
	      return paramsMap.build();
	    }

	    // Source is the only required campaign field. No need to continue if not
	    // present.
	    if (uri.getQueryParameter("utm_source") != null) {
	      //
	      // Construct a Campaign from the over-loaded "referrer" query parameter
	      // using the
	      // Google Analytics supported "Campaign Tracking" parameters.
	      //
	      paramsMap.setCampaignParamsFromUrl(uri.toString());
	    } else if (uri.getAuthority() != null) {
	      // Set campaign medium to "referral" and the source to the referring
	      // authority
	      // (web host) e.g. "www.example.com"
	      paramsMap.set("&cm", "referral");
	      paramsMap.set("&cs", uri.getAuthority());
	    }

	    return paramsMap.build();
	}

	/**
	 * Handles signup request 3000 with result 3123, CTN request 3001 with authyn "Y", and the
	 * Facebook authorize code, which is forwarded to the active session so statusCallback fires.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 3000 && resultCode == 3123)
		{
			SettingUtil.clearFirstSignUp(mContext);
			
			float credit = 0;
			Cursor cur = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
					infoProjection, null, null, null);
			if (cur != null) {
				if (cur.moveToFirst() && cur.getCount() > 0) {
					// Column 1 of infoProjection is credit. Example: 1.5 sets fromsignup true,
					// while 0 or a missing row sets it false.
					credit = cur.getFloat(1);
				}
				cur.close();
			}
			
			Intent intent = new Intent(GBClientLoginActivity.this,
					DialtactsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			//회원가입 크레딧 표시 및 삭제
			if (credit > 0)
				intent.putExtra("fromsignup", true);
			else
				intent.putExtra("fromsignup", false);

			startActivity(intent);
			finish();
		}
		// Only authyn "Y" sets ctn auth and opens the dialer; a null intent or any other value
		// leaves this screen open.
		if(requestCode == START_CTN_ACTIVITY) {
			String auth = "";
			System.out.println("onActivityResult :START_CTN_ACTIVITY @@@@@@@@@@@@@@@@!!!!! : " + data);
			if(data != null) {
				auth = data.getStringExtra("authyn");
			}
			
			System.out.println("onActivityResult :START_CTN_ACTIVITY @@@@@@@@@@@@@@@@!!!!! : " + auth);
			
			if("Y".equals(auth)) {
				
				SettingUtil.setIsCtnAuthYn(this, true);
				SettingUtil.clearFirstSignUp(mContext);
				
				Intent intent = new Intent(GBClientLoginActivity.this,
						DialtactsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}			
		}
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
		}

	}

	/**
	 * Unregisters from AppActivityManager and dismisses a showing spinner so no dialog window
	 * outlives the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mActivityManager.removeLoginActivity(this);

		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	

	/**
	 * From here until onResume every dialog case stores its code in mMissedDialog instead of
	 * showing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		log(true, "onPause()");
	}

	/**
	 * A grant for codes 0 to 2 calls showPermissionDialog for the next missing permission and
	 * returns. A denial, an audio result or an unknown code falls through to the final check.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		boolean isExec = false;



		// Request codes 0 to 3 are phone, contacts, storage and audio. A result array whose
		// length is not 1 leaves the stored flag unchanged, but still counts as a request.
		switch (requestCode) {
		// A result array whose length is not exactly 1 leaves both the stored flag and isExec
		// unchanged, so no next request is made.
		case 0:
			if(grantResults != null && grantResults.length == 1){
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
					SettingUtil.setCallPermission(mContext, true);
					isExec = true;
				}else
				{
					SettingUtil.setCallPermission(mContext, false);
					isExec = false;
				}
			}


			mRequestPermissionCount++;
			if(isExec)
			{
				showPermissionDialog();
				return;
			}

			break;
		case 1:
			if(grantResults != null && grantResults.length == 1){
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
					SettingUtil.setContactPermission(mContext, true);
					isExec = true;
				}else
				{
					SettingUtil.setContactPermission(mContext, false);
					isExec = false;
				}
			}

			mRequestPermissionCount++;
			if(isExec)
			{
				showPermissionDialog();
				return;
			}

			break;
		case 2:

			if(grantResults != null && grantResults.length == 1){
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
					SettingUtil.setExStoragePermission(mContext, true);
					isExec = true;
				}else
				{
					SettingUtil.setExStoragePermission(mContext, false);
					isExec = false;
				}
			}

			mRequestPermissionCount++;
			if(isExec)
			{
				showPermissionDialog();
				return;
			}

			break;
		// Audio never triggers another prompt, whether granted or not.
		case 3:

			if(grantResults != null && grantResults.length == 1){
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
					SettingUtil.setAudioPermission(mContext, true);
				}else
				{
					SettingUtil.setAudioPermission(mContext, false);
				}
			}

			mRequestPermissionCount++;
			break;
		default:
			break;
		}

		// When SettingUtil.getPermissionState reports false, the permission dialog is queued on
		// mHandler and both counters reset to 0.
		if(SettingUtil.getPermissionState(mContext)== false)
		{
			mHandler.sendEmptyMessage(SHOW_PERMISSION_DIALOG);
			mRequestPermissionCount = 0;
			mCheckPermissionCount = 0;
		}

	}

	/**
	 * Sends an analytics app view with campaign fields from the launch URI, then marks the screen
	 * foreground and replays any missed dialog.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		log(true, "onResume()");
		
		//Google Analytics: Campaign Tracking
	    Intent appLaunchIntent = getIntent();
	    Uri uri = appLaunchIntent.getData();
	    log(false,"Tracking_URL : " + uri);
		
		//Google Analytics: Campaign Tracking
	    ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(uri)).build());
		
		// mMissedDialog is not cleared here; the replayed case clears it when it shows its dialog.
		isForeground = true;
        if(mMissedDialog != 0)
        {
            mHandler.sendEmptyMessage(mMissedDialog);
        }
	}

	/**
	 * The saved session is what onCreate passes to Session.restoreSession when the activity is
	 * recreated.
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session.saveSession(Session.getActiveSession(), outState);
    }

	/**
	 * The callback is attached only while started; onStop removes it again from the active
	 * session.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		log(true, "onStart()...");
		//페이스북
		if (Session.getActiveSession() != null)
			Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		log(true, "onStop()");
		//페이스북
		if (Session.getActiveSession() != null)
			Session.getActiveSession().removeCallback(statusCallback);
	}
}
