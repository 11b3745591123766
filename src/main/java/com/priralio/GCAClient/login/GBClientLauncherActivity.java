/*
 * Runs the app's startup sequence. After rooting and auth-info checks it tests network and
 * data-charge state, asks the server for the latest version, requests runtime permissions,
 * normalizes the line number and asks whether the user exists. Each server call runs on its own
 * Thread, parses an XML reply into a small result holder and posts a Bundle to a Handler. That
 * Handler posts numbered codes to mHandler to show dialogs or start the next step. A successful
 * login stores the account, then chains device-info and push-list requests before opening
 * DialtactsActivity or a pending direct call. Dialogs raised while paused are kept in
 * mMissedDialog and replayed from onResume.
 */
package com.priralio.GCAClient.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.ImageView;
import com.priralio.GCAClient.PushMessageListData;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import java.util.ArrayList;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.GCAClientNotiReceiver;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.SessionManager;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.CallLauncher;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import com.priralio.GCAClient.PushMessage;
import com.priralio.GCAClient.setting.Sha512Hasher;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.SSLHandshakeException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import android.util.Log;
import java.util.Locale;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import java.io.Reader;
import android.Manifest;
import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.facebook.Session;
import android.content.ComponentName;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import java.lang.reflect.Method;
import android.view.Window;
import android.widget.Toast;
import com.facebook.AppEventsLogger;
import com.priralio.GCAClient.ui.ContactsMain;
import com.priralio.GCAClient.ui.ErrorReporter;

/**
 * Holds startup state: stored credentials, permission-dialog tracking and several message
 * handlers.
 *
 * Activity behind the launcher's server checks. Network calls run on their own threads and report
 * back through Handler messages, and the XML replies are parsed into the small result holders
 * below.
 *
 * Launcher activity that checks network state, reads and normalizes the line number, and picks
 * auto-login or the login screen. Steps are handed on through mHandler message codes.
 */
public class GBClientLauncherActivity extends Activity {

    /**
     * Request code for the GBClientAuthInfoActivity started from onCreate. onActivityResult
     * matches it and either continues into setupLauncher or ends the process, so startup cannot go
     * past the splash screen until that screen returns.
     */
    private static final int REQUEST_AUTH_NOTI = 9797;

    /**
     * Tag handed to LogHelper by the static log helper, so every message from this activity
     * carries the simple class name.
     */
    private final static String TAG = GBClientLauncherActivity.class
            .getSimpleName();
    private static final String SCREEN_LABEL = "GBClientLauncherActivity";

    /**
     * Set to getBaseContext() at the start of onCreate. Every SettingUtil call, content-resolver
     * query and system-service lookup in the handlers and worker threads reads it, so no code path
     * may run before onCreate has assigned it.
     */
    private Context mContext = null;
    private ImageView mLauncherBackground;
    /**
     * Spinner image that setupLauncher animates with launcher_spinner_animation while the server
     * checks run. It keeps spinning until another activity replaces this one or finish is called.
     */
    private ImageView mLauncherSpinnerBlack;
    private Animation mSpinnerAnimation;
    /**
     * Builder for the permission prompt, configured once in setupLauncher. CHECK_PERMISSION_POP
     * calls create() on it each time, so button handlers and texts are shared by every dialog it
     * produces. Both buttons end the process.
     */
    private AlertDialog.Builder mPermissionDlg;

    private int mSettingsUmcPasswordRock;

	/**
	 * Account id sent with each login request. loginProcess reads it from the user-info table,
	 * faceBookLoginProcess from the stored Facebook id and requestFreeLogin from the stored
	 * free-login id. The result handlers write it back to the table, so it must be set on the
	 * worker thread before the reply arrives.
	 */
	private String mLoginID = "";
	/**
	 * Password sent alongside mLoginID. For a normal login it is the stored column value. For free
	 * and Facebook login it is a SHA-512 result computed from the rotated id on the worker thread,
	 * and the handlers store that value in the user-info row.
	 */
	private String mLoginPW = "";
	/**
	 * Blob read from the pw_for_provision column in loginProcess and written back unchanged by the
	 * normal login success handler. The free-login and Facebook handlers compute their own value
	 * instead of using this field.
	 */
	private byte[] mProvisionPW = null;
    /**
     * versionName of the installed package, read in setupLauncher. checkAppVersion sends it and
     * ver_handler splits it on dots to compare with the server version. It stays null if the
     * package lookup throws NameNotFoundException.
     */
    private String mCurrentVerVal;
    /**
     * Country ISO used by checkCtnProcess. It is first filled from the network ISO and then
     * replaced by the SIM ISO, which is the value that selects the calling code.
     */
    private String mDeviceCountryIso;
    /**
     * Device line number after checkCtnProcess strips the country prefix. That method turns null
     * into an empty string, and an empty value sends the user to GBClientCtnActivity instead of
     * the user-exists check.
     */
    private String mDevicePhoneNumber;
    private ContactsDataManager mDataMgr = null;
    /**
     * Rooting state from SettingUtil.checkRootingState. onCreate compares it with "Y" to stop
     * startup, and it is recomputed in setupLauncher and signup_handler.
     */
    private String mIsRooting = "";
    /**
     * Value the login requests send as cdata. setupLauncher sets it to the plain rooting state,
     * signup_handler appends five random letters and freeLogin_handler clears it to an empty
     * string. A request therefore sends whichever value the last of these left.
     */
    private String mIsRootingRandomCode = "";
    /**
     * Country calling code looked up from the SIM country ISO in checkCtnProcess. It is stored
     * through SettingUtil.setNcode and sent as ncode to checkUserExist.
     */
    private String m_nCode = "";
    /**
     * Guards against stacking permission dialogs when CHECK_PERMISSION_POP arrives more than once.
     * Both dialog buttons reset it before the process is killed.
     */
    private boolean mIsPermissionDlgShow = false;

    // Message and request codes
	private final int CHECK_NETWORK_STATUS = 4000;
	/**
	 * Posted by ver_handler when no update is needed, when the reply is not a success and when the
	 * user postpones an optional update. Its handler only calls checkPermissions, so permissions
	 * are asked for after the version check, never before.
	 */
	private final int CHECK_FIRST_TIME_PROCESS = 4001;
	/**
	 * Handled by calling sendLogout, which posts a type "3" request and then always continues with
	 * loginProcess, whatever the server answers.
	 */
	private final int LOGIN_PROCESS = 4002;
	/**
	 * Shared fallback code. It is posted for a missing or unknown detail code, a non-200 reply and
	 * exceptions, and MESSAGE_LOGIN_FAIL has the same value 4003, so loginProcess failures land
	 * here as well. Its dialog leads to GBClientLoginActivity.
	 */
	private final int SERVER_TIME_OUT_MESSAGE = 4003;
	/**
	 * Handled only by logging; no dialog or navigation follows from this code in mHandler.
	 */
	private final int LOGIN_FAILED_MESSAGE = 4004;
	private final int LOGIN_FAILED_CODE1 = 4005;
	private final int LOGIN_FAILED_CODE2 = 4006;
	private final int LOGIN_FAILED_CODE3 = 4007;
	private final int LOGIN_FAILED_CODE4 = 4008;
	private final int LOGIN_FAILED_CODE5 = 4009;
	private final int LOGIN_FAILED_CODE6 = 4010;
	private final int LOGIN_FAILED_CODE7 = 4011;
	/**
	 * Codes 19, 20 and 21 hold 4026, 4024 and 4025, out of the order of their names. Detail code
	 * "9" from the normal login is mapped to LOGIN_FAILED_CODE20, while the free-login path maps
	 * its "9" to LOGIN_FAILED_CODE9.
	 */
	private final int LOGIN_FAILED_CODE19 = 4026;
	private final int LOGIN_FAILED_CODE20 = 4024;
	private final int LOGIN_FAILED_CODE21 = 4025;
	/**
	 * Opens GBClientLoginActivity and finishes. checkAutoLoginProcess posts it with a 1500 ms
	 * delay, so the splash screen stays up for that time before the login screen appears.
	 */
	private final int START_LOGIN_ACTIVITY = 4012;
	
	//version up check block
	private final int CHECK_UPDATE = 4013;
	/**
	 * Version request failure. MESSAGE_REQUEST_VERSION_FAIL has the same value 4014, so
	 * checkAppVersion's non-200 and exception paths show this dialog, whose OK only finishes the
	 * activity.
	 */
	private final int VER_REQUEST_FAILED_MESSAGE = 4014;
	/**
	 * Posted by ver_handler when the server marks the newer version mandatory with "Y". Its dialog
	 * offers only the store page.
	 */
	private final int MANDATORY_UPDATE = 4015;
	/**
	 * Posted when an update exists but is optional and has not yet been offered for that version
	 * string.
	 */
	private final int OPTIONAL_UPDATE = 4016;
	/**
	 * Handled by faceBookLoginProcess. checkAutoLoginProcess chooses it over LOGIN_PROCESS when
	 * the Facebook-login flag is set.
	 */
	private final int FACEBOOK_LOGIN_PROCESS = 4017;
	private final int LOGIN_FAILED_CODE9 = 4018;
	private final int LOGIN_FAILED_CODE16 = 4019;
	private final int LOGIN_FAILED_CODE17 = 4020;
	/**
	 * Posted from onRequestPermissionsResult when SettingUtil still reports missing permissions. A
	 * missed occurrence is stored in mMissedDialog and replayed like the login dialogs.
	 */
	private final int CHECK_PERMISSION_POP = 4021;
	private final int REQUEST_APP_SETTINGS = 4022;
    /**
     * Campaign parameter name; getReferrerMapFromUri checks the same key as a string literal.
     */
    private final static String CAMPAIGN_SOURCE_PARAM = "utm_source";

	/**
	 * Incremented each time checkPermissions issues a request. onRequestPermissionsResult
	 * increments mRequestPermissionCount for each answer and zeroes both counters at the end of
	 * every call.
	 */
	private int mCheckPermissionCount = 0;
	private int mRequestPermissionCount = 0;

    /**
     * Member-type strings. They match the detail codes "1", "2" and "0" that
     * IsRegularMember_handler stores through setUserType and branches on.
     */
    public static final String sFREE_MEMBER = "1";
    public static final String sREGULAR_MEMBER = "2";
    public static final String sNON_REGULAR_MEMBER = "0";
    //NotificationManager
    NotificationManager mNotificationMgr;
    /**
     * Set in onPause and cleared in onResume; isForeground, not this field, is what the handlers
     * check before showing a dialog.
     */
    private boolean mIsPause;

    /**
     * The launching intent when it carried fromHome=true, else null. The push-list step reads
     * countryNumber, countryCode, calleeAccount and the dialed number from it to place a call
     * instead of opening the dial screen. checkAutoLoginProcess reuses it to open the login
     * screen.
     */
    private Intent mDirectCallIntent;
    /**
     * Read from the fromnotice extra in setupLauncher; when true, DialtactsActivity is opened with
     * neednotice while startup continues behind it.
     */
    private boolean mfromnotice;

    /**
     * Wheel-only dialog built in setupLauncher. Handlers and onDestroy dismiss it only after
     * checking that it exists and is showing, so a dismiss before setupLauncher has run does
     * nothing.
     */
    Dialog mProgressDialog;
	private final boolean DEBUG = false;
	/**
	 * True between onResume and onPause. Every dialog case in mHandler shows its dialog only while
	 * this is true, because a builder shown with no visible window cannot be seen by the user.
	 */
	private boolean isForeground = false;
	/**
	 * Code of the last dialog that arrived while the activity was not in the foreground, or 0 for
	 * none. onResume re-sends it to mHandler as an empty message. Only one code is kept, so a
	 * second missed dialog replaces the first.
	 */
	private int mMissedDialog = 0;
	/**
	 * Refers to the shared list in SettingUtil rather than a copy. parsePushMessageList clears and
	 * refills it on a worker thread, and other screens reading that static list see the new
	 * contents.
	 */
	ArrayList<PushMessageListData> mPushMessageListDataList = SettingUtil.mPushMessageListDataList;

	/**
	 * Created by the no-argument Handler constructor, which binds to the Looper of the thread
	 * building the activity, the main thread. Worker threads post codes here so that dialogs and
	 * activity starts happen on that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			System.out.println("##### mHandler : " + msg);
			// Each case either runs the next startup step or builds a dialog. Dialog cases follow
			// one pattern: build, show if in the foreground, else remember the code for onResume.
			switch (msg.what) {
				case CHECK_NETWORK_STATUS:
				{
					// First step queued by setupLauncher; checkNetworkStatus decides whether
					// CHECK_UPDATE is posted or an error dialog ends startup.
					checkNetworkStatus();
					break;
				}
				case CHECK_FIRST_TIME_PROCESS:
				{
					checkFirstTimeProcess();
					break;
				}
				case LOGIN_PROCESS:
				{
					sendLogout();
					break;
				}
				case SERVER_TIME_OUT_MESSAGE:
				{
					// Shown for any server failure without a known detail code. Cancelable is
					// false, so only the button can leave it, and that button always leads to the
					// login screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.launcher_network_error);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_no_response_summary);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									// CLEAR_TOP with SINGLE_TOP reuses an existing
									// GBClientLoginActivity on the back stack instead of stacking
									// another one. finish then removes the launcher so Back does
									// not return to the splash screen.
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					// Showing requires a visible window. When paused, the code is saved instead,
					// and onResume posts it again, which rebuilds and shows the same dialog.
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = SERVER_TIME_OUT_MESSAGE;
					}
					break;
				}
				case LOGIN_FAILED_MESSAGE:
				{
					// Writes the failure to the debug log only; the user sees no dialog for this
					// code.
					log(true,"LOGIN_FAILED");
					break;
				}
				case LOGIN_FAILED_CODE1:
				{
					// Detail code "1" from any login reply. The dialogs for codes 1 to 7 differ
					// only in their message resource, and all of them return to
					// GBClientLoginActivity.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.signup_fail_code1);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE1;
					}
					break;
				}
				case LOGIN_FAILED_CODE2:
				{
					// Posted for detail code "2" and when delayPasswordProcess gets a non-success
					// code. The free-login and Facebook paths send it as an obtained message
					// carrying the fail count in arg1.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.signup_fail_code2);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );				
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE2;
					} 
					break;
				}
				case LOGIN_FAILED_CODE3:
				{
					// Detail code "3" from the normal, free or Facebook login reply; the user goes
					// back to the login screen after OK.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.signup_fail_code3);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE3;
					}
					break;
				}
				case LOGIN_FAILED_CODE4:
				{
					// Detail code "4"; same dialog pattern and the same return to
					// GBClientLoginActivity.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.signup_fail_code4);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE4;
					}
					break;
				}
				case LOGIN_FAILED_CODE5:
				{
					// Detail code "5"; same dialog pattern with the signup_fail_code5 message.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.signup_fail_code5);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE5;
					}
					break;
				}
				case LOGIN_FAILED_CODE6:
				{
					// Detail code "6"; same dialog pattern with the signup_fail_code6 message.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.signup_fail_code6);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE6;
					}
					break;
				}
				case LOGIN_FAILED_CODE7:
				{
					// Detail code "7"; the last of the numbered codes that every login handler
					// maps to its own dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.signup_fail_code7);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE7;
					}
					break;
				}
				case LOGIN_FAILED_CODE9:
				{
					// Posted only by freeLogin_handler for detail code "9". arg1 is parsed from
					// the loginable field, which defaults to "30" when the tag is absent.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					// The number is formatted into the message text. A replay from onResume is an
					// empty message, so in that case arg1 is 0.
					builder.setMessage(getResources().getString(R.string.signup_fail_code9, "" + msg.arg1));
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE9;
					}
					break;
				}
				case START_LOGIN_ACTIVITY:
				{
					// Reached when no auto-login applies and there is no direct-call intent; this
					// step needs no dialog and no foreground check.
					Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
					k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
					startActivity(k);
					finish();
					break;
				}
				case CHECK_UPDATE :
				{
					// Queued by checkNetworkStatus once a usable connection is confirmed; it runs
					// checkAppVersion on a new thread.
					checkUpdate();
					break;
				}
				case VER_REQUEST_FAILED_MESSAGE:
				{
					// Unlike the login failures, OK here only finishes. A failed version check
					// therefore ends startup instead of reaching the login screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.launcher_network_error);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_no_response_summary);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									// finish without starting another activity closes the app if
									// the launcher is the only activity in the task.
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = VER_REQUEST_FAILED_MESSAGE;
					}
					break;
				}
				case MANDATORY_UPDATE:
				{
					// No "later" choice is offered: OK opens the store page and finishes, so a
					// mandatory update blocks startup.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.update_title);
					builder.setMessage(R.string.update_mandatory_message);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									// Store details page for this package, opened through the
									// market URI scheme with ACTION_VIEW.
									intent.setData(Uri.parse("market://details?id=com.priralio.GCAClient"));
									startActivity(intent); 
									dialog.dismiss();
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = MANDATORY_UPDATE;
					}
					break;
				}
				case OPTIONAL_UPDATE:
				{
					// The positive button is "later" and continues startup; the negative button is
					// "now" and opens the store. ver_handler saves the version before posting this
					// code, so the same version is offered once.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					builder.setTitle(R.string.update_title);
					builder.setMessage(R.string.update_optional_message);
					builder.setCancelable(false);

					// Later: continue to the permission step exactly as if no update existed.
					builder.setPositiveButton(R.string.update_optional_later, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mHandler.sendEmptyMessageDelayed(CHECK_FIRST_TIME_PROCESS, 0);
							dialog.dismiss();
						}
					});

					// Now: open the store page and finish, which stops startup.
					builder.setNegativeButton(R.string.update_optional_now, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.setData(Uri.parse("market://details?id=com.priralio.GCAClient"));
							startActivity(intent); 
							dialog.dismiss();
							finish();
						}
					});

					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = OPTIONAL_UPDATE;
					}
					break;
				}
				case FACEBOOK_LOGIN_PROCESS :
				{
					// Runs the Facebook login request on a new thread; the reply arrives in
					// signup_handler.
					faceBookLoginProcess();
					break;
				}
				
				case LOGIN_FAILED_CODE16:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					// Detail code "16", posted only by freeLogin_handler; the other login handlers
					// map "16" to SERVER_TIME_OUT_MESSAGE.
					builder.setTitle(R.string.launcher_network_error);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_error_16);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent (GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE16;
					}
					break;
				}
					
				case LOGIN_FAILED_CODE17:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBClientLauncherActivity.this);
					// Detail code "17", also posted only by freeLogin_handler, with the same
					// return to the login screen.
					builder.setTitle(R.string.launcher_network_error);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_error_17);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
									startActivity(k);
									finish();
								}
							});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE17;
					}
					break;
				}
				
				case CHECK_PERMISSION_POP:
				{
					// Logged even when the dialog cannot be shown, so the log records every
					// request for the prompt.
					log (false, "Show_CHECK_PERMISSION_POP");
					
					if(isForeground){
						
						// The flag keeps repeated CHECK_PERMISSION_POP messages from stacking
						// dialogs; it is cleared only by the dialog's buttons.
						if(mIsPermissionDlgShow == false) {
							mIsPermissionDlgShow = true;
							mPermissionDlg.create().show();
							
							if(SettingUtil.getPermissionState(mContext))
								mPermissionDlg.create().dismiss();
							
							mMissedDialog = 0;
						}
					} else {
						mMissedDialog = CHECK_PERMISSION_POP;
					}
					
					break;
				}
				
				
				case LOGIN_FAILED_CODE20: { //9 error code
					// Posted for normal-login detail code "9". The progress dialog is dismissed
					// first so the alert is not hidden behind it.
					if(mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
					log(true,"LOGIN_FAILED_CODE20");
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_error_20);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent k = new Intent(GBClientLauncherActivity.this, GBClientLoginActivity.class);
								k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
								startActivity(k);
								finish();
							}
						});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE20;
					}
					break;
				}

				// Detail code "21" from the normal login; OK returns to the login screen.
				case LOGIN_FAILED_CODE21: { //21 error code
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_error_21);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							Intent k = new Intent(GBClientLauncherActivity.this, GBClientLoginActivity.class);
							k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
							startActivity(k);
							finish();
						}	
					});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE21;
					}
					break;
				}

				case LOGIN_FAILED_CODE19: { //19 error code
					// Normal-login detail code "19". The progress dialog is dismissed before the
					// alert is built.
					if(mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
					log(true,"LOGIN_FAILED_CODE19");
					AlertDialog.Builder builder = new AlertDialog.Builder(GBClientLauncherActivity.this);
					builder.setTitle(R.string.setting_notify);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.login_server_error_19);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Opens GBClientFindPasswordActivity with the current id. The
								// launcher is not finished here, so it stays below that screen.
								Intent k = new Intent(GBClientLauncherActivity.this, GBClientFindPasswordActivity.class);
								k.putExtra("userid", mLoginID);
								startActivity(k);
							}
						});

					// "Change later" calls delayPasswordProcess, which resends the credentials
					// with type "2" and logs in again on success.
					builder.setNegativeButton(R.string.launcher_popup_change_later, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								delayPasswordProcess();
							}
						});
					if(isForeground) {
						builder.show();
						mMissedDialog = 0;
					} else {
						mMissedDialog = LOGIN_FAILED_CODE19;
					}
					break;
				}
			}
		}
	};

    // Projection and column indexes for the stored user info
	final String[] infoProjection = new String[]
	{
				"user_id",
				"user_password",
				"pw_for_provision"
	};
	/**
	 * Positions inside infoProjection. loginProcess reads the cursor with the literal indexes 0, 1
	 * and 2, which match these.
	 */
	final int USER_ID_INDEX = 0;
	final int USER_PASSWORD_INDEX = 1;
	final int PROVISION_PASSWORD_INDEX = 2;

    /**
     * Each of these handlers must be assigned exactly once in every constructor, unlike mHandler,
     * which can be replaced later.
     */
	//version up check block
	private final Handler ver_handler = new Handler() {

		// Receives the version reply from checkAppVersion. CODE is "failure" when the reply could
		// not be parsed, and every non-success code still continues startup, so a broken version
		// answer never blocks login.
		public void handleMessage(Message msg) {
			String code = msg.getData().getString("CODE");
			String lastVersion = msg.getData().getString("VERSION");
			String mandatoryUpdate = msg.getData().getString("UPDATE");

			// code is never null here: parseVerRequestResult starts from "failure" and only
			// replaces it with parsed text.
			if(code.equals("success")) {
				String currentVersion[] = mCurrentVerVal.split("\\."); 
				String lastVersions[] = lastVersion.split("\\."); 
				int current = 0, last = 0;
				// Compares dot-separated parts from the left and stops at the first difference,
				// with missing parts counted as 0. Example: current "1.2.10" and last "1.3": part
				// 0 is 1 against 1, part 1 is 2 against 3, so the loop stops with 2 < 3 and an
				// update is reported. "1.2" against "1.2.0" ends equal, so no update. A
				// non-numeric part throws NumberFormatException on the main thread.
				for(int i = 0; current == last && i < Math.max(currentVersion.length, lastVersions.length); i++) {
					current = i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0;
					last = i < lastVersions.length ? Integer.parseInt(lastVersions[i]) : 0;
				}
				
				boolean isUpdate;
				// Only a strictly newer server version counts; a server version older than the
				// installed one is treated as up to date.
				if(current  < last ) isUpdate = true;
				else isUpdate = false;
			
				if(!isUpdate) {
					mHandler.sendEmptyMessageDelayed(CHECK_FIRST_TIME_PROCESS, 0);
				} else {
					// toUpperCase makes "y" and "Y" both mandatory; any other value, including the
					// parser default "n", is optional.
					if(mandatoryUpdate.toUpperCase().equals("Y")) {
						mHandler.sendEmptyMessage(MANDATORY_UPDATE);
					} else {
						// SettingUtil keeps the last optional version that was offered. A null or
						// different stored value means this version is new, so it is saved before
						// OPTIONAL_UPDATE is posted. The same version returning later skips the
						// dialog.
						String optionalVersion = SettingUtil.getOptionalVersion(mContext);
						if(optionalVersion == null) {
							SettingUtil.setOptionalVersion(mContext, lastVersion);
							mHandler.sendEmptyMessage(OPTIONAL_UPDATE);
						} else if(optionalVersion.equals(lastVersion)) {
							//이미 알린 버전이면 다시 알림창을 띄우지 않는다.
							mHandler.sendEmptyMessageDelayed(CHECK_FIRST_TIME_PROCESS, 0);
						} else {
							SettingUtil.setOptionalVersion(mContext, lastVersion);
							mHandler.sendEmptyMessage(OPTIONAL_UPDATE);
						}
					}
				}
			} else {
				// A failed or unparsed version reply is treated like "no update" and startup goes
				// on to permissions.
				mHandler.sendEmptyMessageDelayed(CHECK_FIRST_TIME_PROCESS, 0);
			}
		}
	};
	
	//login block
	private final Handler handler = new Handler() {
		
		// Result of loginProcess. LoginResult fields default to empty strings and the code to
		// "failure", so every key read here is non-null on the 200 path.
		public void handleMessage(Message msg) {
			String code = msg.getData().getString("CODE");
			String mac = msg.getData().getString("MAC");
			String message_code = msg.getData().getString("DETAIL_CODE");	
			String credit = msg.getData().getString("CREDIT");
			String point = msg.getData().getString("POINT");
			String agentCode = msg.getData().getString("AGENT_CODE");
			String virNumber = msg.getData().getString("VIR_NUMBER");
			String lang = msg.getData().getString("LANG");
			String gnrt = msg.getData().getString("GNRT");
			String smtp_number = msg.getData().getString("SMTP_NUMBER");			/* SMTP 번호 신규 */
			String smtp_mgnumber = msg.getData().getString("SMTP_MG_NUMBER");	/* SMTP 번호 변경 */
			String smtp_regi_yn = msg.getData().getString("SMTP_REGI_YN");		/* SMTP 여부 */
			String cupn_chrg_yn = msg.getData().getString("CUPN_CHRG_YN");		/* 쿠폰 충전 여부 */
			
			String flag = msg.getData().getString("FLAG");
			// Success starts a session and clears the temporary auto-login flag. gnrt "1" marks
			// the line as empty and "2" clears that mark; any other value leaves it unchanged.
			if(code.equals("success")) {
				SessionManager.startSession();

				SettingUtil.setTempAutoLogin(mContext, false);
				
				// Both checks test gnrt for null first, so a missing value changes nothing.
				if(gnrt != null && gnrt.equals("1")) {
					SettingUtil.setCtnEmpty(mContext, true);
				} else if(gnrt != null && gnrt.equals("2")) {
					SettingUtil.setCtnEmpty(mContext, false);
				}

				SettingUtil.resetUserInfo(mContext);	//설정값 리셋
				SettingUtil.resetUserInfo(mContext);			//캐쉬 삭제
				/* SMTP 번호 설정(신규) */
				SettingUtil.setIsSetSmtpNumber(mContext, smtp_number);
				/* SMTP 번호 설정(변경) */
				SettingUtil.setIsSetSmtpMgNumber(mContext, smtp_mgnumber);
				/* SMTP 여부 설정  */
				if(smtp_regi_yn.equals("Y"))	SettingUtil.setSmtpRegiEnable(mContext, true);
				else if(smtp_regi_yn.equals("N"))	SettingUtil.setSmtpRegiEnable(mContext, false);
				
				// The new user-info row combines the credentials used for the request with the
				// mac, credit, point, agent code and virtual number from the reply.
				ContentValues values = new ContentValues();
				values.put( "user_id", mLoginID);
				values.put( "user_password", mLoginPW);

				values.put( "mac", mac);
				values.put( "credit", credit);
				values.put( "bonus_point", point);
				values.put( "agent_code", agentCode);
				values.put( "vir_number", virNumber);
				
				// The provision blob read in loginProcess is written back unchanged.
				values.put( "pw_for_provision", mProvisionPW);
				
				mContext.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO
						, values);

				// Called after the row is inserted, so the call proxy can read the new account
				// data.
				CallServiceProxy.initCcp();

				// Starts the device-info then push-list chain, which ends by leaving this
				// activity. Nothing after this call waits for that chain.
				requestDeviceInfo();
				
				// Saving the id as the free-login id lets a later launch use requestFreeLogin when
				// no user id is stored.
				SettingUtil.setFreeLoginId(mContext, mLoginID);

				
			} else {
				log(true,"code:" + code +"\nmac:" +mac + "\ndetail_code:" +  message_code
						+ "\ncredit: " +credit
						+ "\npoint: " +point
						+ "\nagent code :" +agentCode);
				// A failure with no detail code is handled like no server response.
				if(message_code == null) {
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				} else {
					if(message_code.equals("1")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE1);
					} else if(message_code.equals("2")) {			
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE2);
					} else if(message_code.equals("3")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE3);
					} else if(message_code.equals("4")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE4);
					} else if(message_code.equals("5")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE5);
					} else if(message_code.equals("6")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE6);
					} else if(message_code.equals("7")) {			
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE7);

					} else if(message_code.equals("9")) {
						// Detail code "9" shows the login_server_error_20 dialog through
						// LOGIN_FAILED_CODE20.
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE20);
					} else if(message_code.equals("19")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE19);
					} else if(message_code.equals("21")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE21);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
				}
			}
		}	
	};
	/**
	 * Final step of the login chain. On success the list size is saved and needNoti tells
	 * DialtactsActivity whether there are messages to show. On failure the badge count from
	 * GCAClientNotiReceiver is saved and needNoti is false.
	 */
	private final Handler pushMessageListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String code = msg.getData().getString("CODE");
			
			Intent i = new Intent(GBClientLauncherActivity.this, DialtactsActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			// code comes from parsePushMessageList or the literal "failure" posted for a non-200
			// reply, so it is never null.
			if(code.equals("success")) {
				log(true,"get Push Message list success !! ");
				int size = mPushMessageListDataList.size();
				
				SettingUtil.setDataSize(mContext, size);
				if(size != 0){
					log(true,"list size not 0");
					i.putExtra("needNoti", true);
				} else {
					i.putExtra("needNoti", false);
				}
				
			} else {
				//failed
				SettingUtil.setDataSize(mContext, GCAClientNotiReceiver.mBadgeCount);
				i.putExtra("needNoti", false);
			}
			// With no pending direct call the dial screen opens; otherwise the call is placed with
			// the stored extras and the dial screen is not opened here.
			if(mDirectCallIntent  == null) {
				startActivity(i);
			} else {
				String country_hex_name = mDirectCallIntent.getStringExtra("countryNumber");
				String country_code = mDirectCallIntent.getStringExtra("countryCode");
				String Account = mDirectCallIntent.getStringExtra("calleeAccount");
				// Extracts the dialed number from the intent's data through the platform helper.
				String input_number = PhoneNumberUtils.getNumberFromIntent(mDirectCallIntent, getApplicationContext());
				CallLauncher.setDirectCall(false);
				CallLauncher.launchCall(GBClientLauncherActivity.this, 0, country_hex_name, country_code, input_number, Account);
			}
			// Both branches end here, so the launcher never stays after this message.
			finish();
		}
	};
	private final Handler deviceInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The device-info code is only logged; success and failure take the same next step.
			String code = msg.getData().getString("CODE");
			
			if(code.equals("success")) {
				log(true,"device Info code :" + code);
			} else {
				log(true,"device Info code :" + code);
			}
			
			// The push list is requested whatever the device-info result was, so a device-info
			// failure never stops startup.
			requestPushMessageList();
			
		}
	};
	

	//faceBookLogin add 
	private final Handler signup_handler = new Handler() {

		// Result of faceBookLoginProcess, delivered on the main thread. It recomputes the rooting
		// code before looking at the reply.
		public void handleMessage(Message msg) {
			String code = msg.getData().getString("CODE");
			String mac = msg.getData().getString("MAC");
			String message_code = msg.getData().getString("DETAIL_CODE");	
			String gnrt = msg.getData().getString("GNRT");	
			String credit = msg.getData().getString("CREDIT");
			String point = msg.getData().getString("POINT");
			String agentCode = msg.getData().getString("AGENT_CODE");
			String virNumber = msg.getData().getString("VIR_NUMBER");
			String lang = msg.getData().getString("LANG");
			String failCount = msg.getData().getString("FAILCNT");
			String loginable = msg.getData().getString("LOGINABLE");
			// Runs after the request was sent, so the new value, the rooting state plus five
			// random letters, affects only requests sent later.
			mIsRooting = SettingUtil.checkRootingState();
			
			log(false, "IsRooting : " + mIsRooting);
			
			mIsRootingRandomCode = mIsRooting + SettingUtil.randomLetters(5);
			
			log(false, "IsRootingRandomCode : " + mIsRootingRandomCode);

			if(code.equals("success")) {
				log(true, "FaceBookLoginProcess() end !!!!");

				if(gnrt != null && gnrt.equals("1")) {
					SettingUtil.setCtnEmpty(mContext, true);
				} else if(gnrt != null && gnrt.equals("2")) {
					SettingUtil.setCtnEmpty(mContext, false);
				}
				
				// The progress dialog is dismissed only on success here; the failure path below
				// leaves it to the dialog cases.
				if(mProgressDialog != null && mProgressDialog.isShowing())	mProgressDialog.dismiss();

				byte[] pwProvision = null;
				
				try {
					// The descrambled id becomes the provision bytes using the platform default
					// charset. An exception leaves pwProvision null, and the row then stores null
					// for that column.
					pwProvision = descrambleString(mLoginID).toString().getBytes();
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The old user info is reset before the new row is inserted.
				SettingUtil.resetUserInfo(mContext);
				ContentValues values = new ContentValues();
				values.put( "user_id", mLoginID);
				values.put( "user_password", mLoginPW);

				values.put( "mac", mac);
				values.put( "credit", credit);
				values.put( "bonus_point", point);
				
				values.put( "agent_code", agentCode);
				values.put( "vir_number", virNumber);
				
				values.put( "pw_for_provision", pwProvision);
				
				mContext.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO
						, values);

				CallServiceProxy.initCcp();
				
				requestDeviceInfo();

			} else {
				// The Facebook session is closed before the failure is reported.
				logoutFacebookSession();				
				
				// Only codes 1 to 7 have their own dialogs on this path; any other detail code
				// shows the no-response dialog.
				if(message_code == null) {
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				} else {
					if(message_code.equals("1")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE1);
					} else if(message_code.equals("2")) {	
						Message msgData = mHandler.obtainMessage();
						msgData.what = LOGIN_FAILED_CODE2;
						// failCount defaults to "0" in the parser, so parseInt succeeds unless the
						// server sends a non-numeric value, which throws on the main thread.
						msgData.arg1 = Integer.parseInt(failCount);
						mHandler.sendMessage(msgData);
					} else if(message_code.equals("3")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE3);
					} else if(message_code.equals("4")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE4);
					} else if(message_code.equals("5")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE5);
					} else if(message_code.equals("6")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE6);
					} else if(message_code.equals("7")) {			
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE7);
					}  else {
						// Unmapped detail codes fall back to the generic server dialog.
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
				}
				
			}
		}	
	};
	
	
    /**
     * Receives the reply from checkUserExist. The message data Bundle carries the "CODE" and
     * "DETAIL_CODE" keys.
     */
	//faceBookLogin add
	private final Handler IsRegularMember_handler  = new Handler() {

		public void handleMessage(Message msg) {

			// Dismissed before any branch, so every outcome below starts with the wheel hidden.
			if(mProgressDialog != null && mProgressDialog.isShowing())	mProgressDialog.dismiss();

			String code = msg.getData().getString("CODE");
			String detail_code = msg.getData().getString("DETAIL_CODE");
			
			// The detail code is stored as the user type before the code is checked, so a failed
			// reply also overwrites it, with "" when absent.
			SettingUtil.setUserType(mContext, detail_code);
			
			System.out.println("@@@@@@@@@@@@@@@@@@@ code : " + code);
			
			// Decides where startup goes after the user-exists check. An empty stored line number
			// always leads to GBClientCtnActivity. Detail codes "0" and "1" set the
			// home-first-time flag and open the CTN screen, the login screen or a free login, and
			// "2" runs checkAutoLoginProcess. Any other detail code starts nothing.
			if(code.equals("success")) {
				System.out.println("#######################" + " getCtn : " + SettingUtil.getDecryptedCtnNumber(mContext));
				// getDecryptedCtnNumber is compared with "", so it must not return null here.
				if(SettingUtil.getDecryptedCtnNumber(mContext).equals("")) {
					Intent k = new Intent(GBClientLauncherActivity.this, GBClientCtnActivity.class);
					k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(k);
					finish();
				} else {
					System.out.println("#######################" + " detail_code : " + detail_code);
					System.out.println("#######################" + " getFirstTimeStatus : " + SettingUtil.getFirstTime(mContext));
					System.out.println("#######################" + " getHomeFirstTimeStatus : " + SettingUtil.getHomeFirstTime(mContext));
					
					// The first-time flag is cleared before the detail-code branches read it back
					// through getFirstTime.
					SettingUtil.setFirstTime(mContext, false);
					
					// Detail code "0": open the CTN screen on a first launch, otherwise the login
					// screen.
					if(detail_code.equals("0")) {
						SettingUtil.setHomeFirstTime(mContext, true);
						
						if(SettingUtil.getFirstTime(mContext)) {
							Intent k = new Intent(GBClientLauncherActivity.this, GBClientCtnActivity.class);
							k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(k);
							finish();
						} else {		//자동로그인 설정여부 확인
							if( !SettingUtil.hasUserId(mContext) ){
								Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
								startActivity(k);
								finish();
							} else {
								Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
								startActivity(k);
								finish();
							}
						}
					} else if(detail_code.equals("1")) {
						SettingUtil.setHomeFirstTime(mContext, true);
						if(SettingUtil.getFirstTime(mContext)) {
							Intent k = new Intent(GBClientLauncherActivity.this, GBClientCtnActivity.class);
							k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(k);
							finish();
						} else {		//자동로그인 설정여부 확인
							if( !SettingUtil.hasUserId(mContext) ){
								
								SettingUtil.setAutoLogin(mContext, false);
								// With no stored user id, a free-login id left from an earlier
								// login triggers requestFreeLogin; an empty one sends the user to
								// the login screen.
								if(SettingUtil.getFreeLoginId(mContext).equals("")){
									Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
									startActivity(k);
									finish();
								} else {
									requestFreeLogin();
								}
							} else {
								SettingUtil.setAutoLogin(mContext, false);								
								
								Intent k = new Intent	(GBClientLauncherActivity.this, GBClientLoginActivity.class);
								startActivity(k);
								finish();
							}
						}
					} else if(detail_code.equals("2")) {
						System.out.println("@@@@@@@@@@@@@@@" + " : " + SettingUtil.getFirstTime(mContext));
						SettingUtil.setHomeFirstTime(mContext, false);
						// Auto-login is switched off before checkAutoLoginProcess reads the
						// settings.
						SettingUtil.setAutoLogin(mContext, false);
						
						// Detail code "2" continues into the auto-login decision instead of
						// opening a screen directly.
						checkAutoLoginProcess();				
					}
				}
			} else {
				
				System.out.println("@@@@@@@@@@@@@@@@@@@" + " getCtn : " + SettingUtil.getDecryptedCtnNumber(mContext));
				// A failed check falls back to the CTN screen when no line number is stored,
				// otherwise to the login screen with auto-login turned off.
				if(SettingUtil.getDecryptedCtnNumber(mContext).equals("")) {
					Intent k = new Intent(GBClientLauncherActivity.this, GBClientCtnActivity.class);
					k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(k);
					finish();
				} else {
					// Turning off auto-login here means the next launch does not try to log in
					// automatically.
					SettingUtil.setAutoLogin(mContext, false);
					
					log(false, "DevicePhoneNumber : " + mDevicePhoneNumber);
					
					SettingUtil.setFirstTime(mContext, false);
					
					log(false, "DevicePhoneNumber_NCode : " + m_nCode);
					
					Intent k = new Intent(GBClientLauncherActivity.this, GBClientLoginActivity.class);
					k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(k);
					finish();			
				}
			}
		}
	}; 	
	
	//faceBookLogin add
	private final Handler freeLogin_handler = new Handler() {

		// Result of requestFreeLogin. Unlike the other login handlers, it sets the temporary
		// auto-login flag on success and maps detail codes "9", "16" and "17" to their own
		// dialogs.
		public void handleMessage(Message msg) {
			
			if(mProgressDialog != null && mProgressDialog.isShowing())	mProgressDialog.dismiss();
			
			String code = msg.getData().getString("CODE");
			String mac = msg.getData().getString("MAC");
			String message_code = msg.getData().getString("DETAIL_CODE");	
			String gnrt = msg.getData().getString("GNRT");	
			String credit = msg.getData().getString("CREDIT");
			String point = msg.getData().getString("POINT");
			String agentCode = msg.getData().getString("AGENT_CODE");
			String virNumber = msg.getData().getString("VIR_NUMBER");
			String lang = msg.getData().getString("LANG");
			String failCount = msg.getData().getString("FAILCNT");
			String mLoginable = msg.getData().getString("LOGINABLE");

			// Both rooting fields are cleared, so later requests send an empty cdata until
			// setupLauncher or signup_handler sets them again.
			mIsRootingRandomCode = "";
			mIsRooting = "";
			
			if(code.equals("success")) {
				// On success the temporary auto-login flag is set, which checkAutoLoginProcess
				// reads as a reason to log in without the saved auto-login setting.
				log(true, "FreeloginProcess() end !!!!");
				//Local Auto Login 값 Setting
				SettingUtil.setTempAutoLogin(mContext, true);

				if(gnrt != null && gnrt.equals("1")) {
					SettingUtil.setCtnEmpty(mContext, true);
				} else if(gnrt != null && gnrt.equals("2")) {
					SettingUtil.setCtnEmpty(mContext, false);
				}
				
				// Sends a CONV/LIR analytics event once per successful free login.
				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
				easyTracker.send(MapBuilder.createEvent("CONV", "LIR", null, null).build());
				
				if(mProgressDialog != null && mProgressDialog.isShowing())	mProgressDialog.dismiss();
				
				SettingUtil.resetUserInfo(mContext);
				
				byte[] pwProvision = null;
				
				try {
					// pw_for_provision for free login is the rotated id encrypted with
					// AES/ECB/PKCS5Padding. SecretKeySpec uses the key string's bytes directly, so
					// their length must be 16, 24 or 32, or init throws and pwProvision stays
					// null.
					Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
					
					// The provision key is selected by the string "1", unlike the request
					// parameters, which use "2".
					String randomNum = GBContactsCountryProvider.getInstance().getProvisonKey("1");
					SecretKeySpec skeySpec = new SecretKeySpec(randomNum.getBytes(), "AES");
					
					cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
					
					// decodeRotatedText reverses the same half-swap and rotation that
					// descrambleString applies.
					pwProvision = cipher.doFinal(decodeRotatedText(mLoginID).getBytes());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				log(false, "freeLogin_handler login : " + mLoginID);
				log(false, "freeLogin_handler pw : ****");

				// Saving the id keeps requestFreeLogin usable on later launches.
				SettingUtil.setFreeLoginId(mContext, mLoginID);

				ContentValues values = new ContentValues();
				values.put( "user_id", mLoginID);
				values.put( "user_password", mLoginPW);

				values.put( "mac", mac);
				values.put( "credit", credit);
				values.put( "bonus_point", point);
				
				values.put( "agent_code", agentCode);
				values.put( "vir_number", virNumber);
				
				values.put( "pw_for_provision", pwProvision);
				
				mContext.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO
						, values);
				
				CallServiceProxy.initCcp();
				
				requestDeviceInfo();
			} else {

				log(true,"code:" + code +"\nmac:" +mac + "\ndetail_code:" +  message_code
						+ "\ncredit: " +credit
						+ "\npoint: " +point
						+ "\nagent code :" +agentCode
						+ "\nfailcnt :" +failCount
						+ "\nloginable :" +mLoginable);
				// A failure without a detail code is treated as no response.
				if(message_code == null) {
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				} else {
					if(message_code.equals("1")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE1);
					} else if(message_code.equals("2")) {	
						Message msgData = mHandler.obtainMessage();
						msgData.what = LOGIN_FAILED_CODE2;
						// failcnt defaults to "0" when absent, so parseInt succeeds unless the
						// server sends text.
						msgData.arg1 = Integer.parseInt(failCount);
						mHandler.sendMessage(msgData);
					} else if(message_code.equals("3")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE3);
					} else if(message_code.equals("4")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE4);
					} else if(message_code.equals("5")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE5);
					} else if(message_code.equals("6")) {
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE6);
					} else if(message_code.equals("7")) {			
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE7);
								
					} else if(message_code.equals("9")) {
						Message msgData = mHandler.obtainMessage();
						msgData.what = LOGIN_FAILED_CODE9;
						// loginable defaults to "30" when absent; the dialog shows this number.
						msgData.arg1 = Integer.parseInt(mLoginable);
						mHandler.sendMessage(msgData);
					} else if(message_code.equals("16")) {	
						// "16" and "17" have dialogs only on this path.
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE16);
						
					} else if(message_code.equals("17")) {	
						mHandler.sendEmptyMessage(LOGIN_FAILED_CODE17);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
				}

			}
		}	
	};

	/**
	 * Both values are milliseconds, 15 seconds each. requestDeviceInfo and requestFreeLogin use
	 * these constants; the other requests repeat the literal 15000.
	 */
	private static final int CONNECTION_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 15000;

	/**
	 * Holds the free-login reply as strings. parseFreeLoginResult defaults failcnt to "0" and
	 * loginable to "30", and the handler parses both as integers.
	 */
	private class FreeLoginResult {
		String code;				//결과코드(일반)
		String mac;					//mac 주소
		String detailcode;		//결과코드(상세)
		String credit;				//크레딧
		String point;				//포인트
		String agentcode;			//에이전트 코드
		String virnumber;			//가상번호
		String lang;				//언어
		String failcnt;				//버튼 인증 실패횟수
		String loginable;		//api 호출 제한
		String gnrt;				//에이전트 회선인지 여부
		String fbPwYn;			//비밀번호 여부
		String GashRegYn;	//게시판 등록여부

		public FreeLoginResult(String code, String mac, String detailcode,
				String credit, String point, String agentcode, String virnumber,
				String lang, String failcnt, String loginable, String gnrt, String fbPwYn, String gashRegYn) {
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
			this.GashRegYn = gashRegYn;

		}
	}

	/**
	 * Holds only the result code; parseDeviceInfoResult returns "failure" when the tag is missing
	 * or parsing throws.
	 */
	private class DeviceInfoResult {
		String code;

		public DeviceInfoResult(String code) {
			this.code = code;
		}
	}

	/**
	 * Fills mPushMessageListDataList from the push-list XML and returns the top-level code. A
	 * <code> before <data> is the reply status; after <data>, each <code> belongs to the current
	 * pushMessage. Each pushMessage is added at its end tag unless its pushType is "11". A parse
	 * exception returns "failure", even if some messages were already added.
	 */
	private String parsePushMessageList(InputStream is) {
		int inData = 0;
		String code = "failure";
		String result = "failure";
		int pushIndex = 0;
		PushMessage pushmessgae = null;

		// Cleared first so messages from an earlier run do not remain. A failed parse can
		// therefore leave the list partly filled.
		mPushMessageListDataList.clear();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new InputStreamReader(is));
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();

					if ((tag != null) && (tag.equals("code"))) {
						// inData switches once, at the <data> start tag, and never switches back,
						// so later top-level codes are treated as message codes.
						if(inData == 0)
						{
							code = xpp.nextText();
							log(true, "code :" + code);
						}
						else
						{
							// A <code> after <data> but before any <pushMessage> finds pushmessgae
							// null; the exception ends parsing with "failure".
							pushmessgae.code = xpp.nextText();
							log(true, "code :" + pushmessgae.code);
						}

					} else if ((tag != null) && (tag.equals("data"))) {
						inData = 1;
						log(true, "inData !! ");
					} else if ((tag != null) && (tag.equals("pushMessage"))) {
						// Every field starts as an empty string, so a message missing a tag still
						// has a non-null value for the pushType check at its end tag.
						pushmessgae = new PushMessage("", "", "", "", "", "" ,"",  "" ,"", "", "");
						pushIndex++;
						log(true, "Pushmessage in !!");
					} else if ((tag != null) && (tag.equals("seqNo"))) {
						pushmessgae.seqNo = xpp.nextText();
						log(true, "seqNo :" + pushmessgae.seqNo);
					}else if ((tag != null) && (tag.equals("senderId"))) {
						pushmessgae.senderId = xpp.nextText();
						log(true, "senderId :" + pushmessgae.senderId);
					}else if ((tag != null) && (tag.equals("senderCtn"))) {
						pushmessgae.senderCtn = xpp.nextText();
						log(true, "senderCtn :" + pushmessgae.senderCtn);
					}else if ((tag != null) && (tag.equals("receiverId"))) {
						pushmessgae.receiverId = xpp.nextText();
						log(true, "receiverId :" + pushmessgae.receiverId);
					}else if ((tag != null) && (tag.equals("receiverCtn"))) {
						pushmessgae.receiverCtn = xpp.nextText();
						log(true, "receiverCtn :" + pushmessgae.receiverCtn);
					}else if ((tag != null) && (tag.equals("message"))) {
						pushmessgae.message = xpp.nextText();
						log(true, "message :" + pushmessgae.message);
					}else if ((tag != null) && (tag.equals("pushType"))) {
						pushmessgae.pushType = xpp.nextText();
						log(true, "pushType :" + pushmessgae.pushType);
					}else if ((tag != null) && (tag.equals("credit"))) {
						pushmessgae.credit = xpp.nextText();
						log(true, "credit :" + pushmessgae.credit);
					}else if ((tag != null) && (tag.equals("sendDate"))) {
						pushmessgae.sendDate = xpp.nextText();
						log(true, "sendDate :" + pushmessgae.sendDate);
					}else if ((tag != null) && (tag.equals("country"))) {
						pushmessgae.country = xpp.nextText();
						log(true, "country :" + pushmessgae.country);
					}

					break;

				case XmlPullParser.END_TAG:
					String end_tag = xpp.getName();
					if ((end_tag != null) && end_tag.equals("pushMessage")) {
						// Messages whose pushType is "11" are dropped; all others go into the
						// shared list.
						if(!pushmessgae.pushType.equals("11"))
						{
							((ArrayList) mPushMessageListDataList).add(pushmessgae);
							log(true, "Pushmessage out !!");
						}
					}
					break;
				}
				eventType = xpp.next();
			}
			// Reached only when the whole document parsed; any exception leaves result at
			// "failure".
			result = code;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The returned code is what pushMessageListHandler compares with "success".
		return result;
	}

	/**
	 * Posts id, line number, OS release, model and app version to the device-info endpoint on a
	 * new thread. A 200 reply goes through deviceInfoHandler, which calls requestPushMessageList.
	 * A non-200 reply or any exception calls requestPushMessageList directly from this worker
	 * thread, so the push list is requested in every case.
	 */
	private void requestDeviceInfo() {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;

				try {
					// Tries the default certificate first. If opening the output stream fails the
					// TLS handshake, the server certificate is installed and one fresh connection
					// is opened with the same settings; a second failure reaches the outer catch.
					SettingUtil.installDefaultCertificate(GBClientLauncherActivity.this);
					conn = SettingUtil.openConnection("https://server.example/gc/app/GCMDeviceInfo.pcms");

					conn.setReadTimeout(READ_TIMEOUT);
					conn.setConnectTimeout(CONNECTION_TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					Map<String, String> params = new HashMap<String, String>();

					params.put("id", mLoginID);
					params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
					log(false, "getCtn_12 : " + SettingUtil.getDecryptedCtnNumber(mContext));
					params.put("os", "Android " + android.os.Build.VERSION.RELEASE);
					log(true, "device Info os ver :"
							+ android.os.Build.VERSION.RELEASE);
					params.put("model", android.os.Build.MODEL);
					log(true, "device Info model :" + android.os.Build.MODEL);

					PackageInfo pInfo = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					params.put("ver", pInfo.versionName);
					log(true,
							"app version : "
									+ getPackageManager().getPackageInfo(
											getPackageName(), 0).versionName);

					OutputStream os;
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						// The first connection is abandoned; a new one must be opened because its
						// request properties cannot be changed once a connection attempt was made.
						SettingUtil.installServerCertificate(GBClientLauncherActivity.this);
						
						conn = SettingUtil.openConnection("https://server.example/gc/app/GCMDeviceInfo.pcms");
						
						conn.setReadTimeout(READ_TIMEOUT);
						conn.setConnectTimeout(CONNECTION_TIMEOUT);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						
						os = conn.getOutputStream();
					}
					
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
					os.close();

					// getOutputStream has already connected, and HttpURLConnection ignores a
					// connect call on an open connection; getResponseCode sends the request and
					// reads the reply.
					conn.connect();

					int code = conn.getResponseCode();
					// Only a 200 reply is parsed; any other status skips the handler but still
					// continues the chain.
					if (code == HttpURLConnection.HTTP_OK) {
						DeviceInfoResult result = parseDeviceInfoResult(conn
								.getInputStream());

						Message msg = deviceInfoHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", result.code);
						msg.setData(b);
						deviceInfoHandler.sendMessage(msg);
					} else {
						// Called on this worker thread, which starts yet another thread for the
						// push list.
						requestPushMessageList();
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including the certificate retry, still requests the push list,
					// so the chain cannot stall here.
					requestPushMessageList();
				}
			}
		}.start();
	}

	/**
	 * Returns the text of the last <code> element seen. The result stays "failure" when the tag is
	 * absent or the parser throws.
	 */
	private DeviceInfoResult parseDeviceInfoResult(InputStream is) {
		String code = "failure";
		DeviceInfoResult result = new DeviceInfoResult(code);
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new InputStreamReader(is));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
				case XmlPullParser.END_TAG:
					String tag = xpp.getName();
					// START_TAG and END_TAG share this branch; after nextText the parser stands on
					// the end tag, and the loop's next() moves past it.
					if ((tag != null) && (tag.equals("code"))) {
						code = xpp.nextText();
						log(true, "device Info code :" + code);
					}
					break;
				}
				eventType = xpp.next();
			}
			result = new DeviceInfoResult(code);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends a type "2" login on a new thread with the stored free-login id. The password is the
	 * SHA-512 of decodeRotatedText(id). edata, cdata, adata and bdata are AES-encrypted with the
	 * provision key for "2". A 200 reply goes to freeLogin_handler; anything else posts
	 * SERVER_TIME_OUT_MESSAGE.
	 */
	private void requestFreeLogin() {
		log(true, "getFreeLogin!! ");
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;

				try {
					SettingUtil.installDefaultCertificate(GBClientLauncherActivity.this);

					conn = SettingUtil.openConnection("https://server.example/gc/app/GCMLoginSignup.pcms");

					conn.setReadTimeout(READ_TIMEOUT);
					conn.setConnectTimeout(CONNECTION_TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					String lang = "";

					// Maps the locale index saved by applyLocaleIndex to the server language code;
					// indexes outside 0 to 5 send an empty lang.
					switch (SettingUtil.getLocaleSet(mContext)) {
					case 0:
						lang = "kr";
						break;
					case 1:
						lang = "un";
						break;
					case 2:
						lang = "jp";
						break;
					case 3:
						lang = "cn";
						break;
					case 4:
						lang = "vt";
						break;
					case 5:
						lang = "id";
						break;
					}

					// mLoginID is replaced only when a non-empty free-login id is stored;
					// otherwise the current value is used as it is.
					if (SettingUtil.getFreeLoginId(mContext) != null
							&& !SettingUtil.getFreeLoginId(mContext).equals("")) {
						mLoginID = SettingUtil.getFreeLoginId(mContext);
					}

					// The password is derived from the id on this thread and kept in mLoginPW,
					// which freeLogin_handler later stores in the user-info row.
					String target = decodeRotatedText(mLoginID);
					Sha512Hasher sha512 = new Sha512Hasher();
					sha512.GetSha512(target);
					mLoginPW = sha512.getResult();

					Map<String, String> params = new HashMap<String, String>();

					params.put("id", mLoginID);
					log(false, "Server_FreeLoginId : "
							+ SettingUtil.getFreeLoginId(mContext));
					// The hashed value is sent; the log line deliberately masks it.
					params.put("password", mLoginPW);
					log(false, "Server_password : ****");
					params.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
					// Type "2" is the same type loginProcess sends as UPLUS_AUTHTYPE.
					params.put("type", "2");
					params.put("ncode",
							SettingUtil.getNcode(mContext));
					params.put("lang", lang);
					// Roaming is sent as "1" or "0" from the telephony state at request time.
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					boolean isnetworkRoaming = tm.isNetworkRoaming();
					String roaming = isnetworkRoaming ? "1" : "0";
					params.put("roaming", roaming);
					params.put("encoding", "1");

					params.put(
							"edata",
							SettingUtil
									.encryptAes(
											mLoginID,
											GBContactsCountryProvider
													.getInstance().getProvisonKey("2")));
					log(false, "Server_edata : " + SettingUtil
							.encryptAes(
									mLoginID,
									GBContactsCountryProvider
											.getInstance().getProvisonKey("2")));

					// A device that already has a pin code also sends os=1 and that code; without
					// one, neither key is sent.
					if (!SettingUtil.getPincode(mContext).equals("")) {
						// getDeviceCode 있으면 추가 필요
						params.put("os", "1");
						params.put("code",
								SettingUtil.getPincode(mContext));
					}

					params.put("deviceOs", "Android "
							+ android.os.Build.VERSION.RELEASE);

					log(false, "deviceOs : Android "
							+ android.os.Build.VERSION.RELEASE);

					// 루팅 확인
					params.put(
							"cdata",
							SettingUtil.encryptAes(
									mIsRootingRandomCode,
									GBContactsCountryProvider
											.getInstance().getProvisonKey("2")));

					// adata : device ID or androidID
					if (Build.VERSION.SDK_INT < 10) {
						// Below API 10 the telephony device id is encrypted into adata; from API
						// 10 on, the ANDROID_ID secure setting is used.
						TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						String device_id = mTelephonyMgr.getDeviceId();
						params.put(
								"adata",
								SettingUtil.encryptAes(
										device_id,
										GBContactsCountryProvider
												.getInstance()
												.getProvisonKey("2")));
					} else { // api level 10 이상은 ANDROID_ID 사용
						// ANDROID_ID is read through the base context's content resolver.
						String android_id = Settings.Secure.getString(
								getBaseContext().getContentResolver(),
								Settings.Secure.ANDROID_ID);
						params.put(
								"adata",
								SettingUtil.encryptAes(
										android_id,
										GBContactsCountryProvider
												.getInstance()
												.getProvisonKey("2")));
					}

					// bdata : mac address
					String macAddress;
					// MAC 주소 가져오기
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			        	// From Android 6.0, WifiInfo no longer reports the real hardware address,
			        	// so SettingUtil.getWlanMacAddress supplies it on those versions.
			        	macAddress = SettingUtil.getWlanMacAddress();
			        } else {
			        	WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInf = wifiMan.getConnectionInfo(); 
						// Older versions read the address from the current Wi-Fi connection info.
						macAddress = wifiInf.getMacAddress();
			        }

					log(true, "Signup !!!!" + " bdata:" + macAddress);
					params.put(
							"bdata",
							SettingUtil.encryptAes(
									macAddress,
									GBContactsCountryProvider
											.getInstance().getProvisonKey("2")));

					OutputStream os;

					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						SettingUtil.installServerCertificate(GBClientLauncherActivity.this);
						
						conn = SettingUtil.openConnection("https://server.example/gc/app/GCMLoginSignup.pcms");
						
						conn.setReadTimeout(READ_TIMEOUT);
						conn.setConnectTimeout(CONNECTION_TIMEOUT);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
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

					int code = conn.getResponseCode();
					// Only a 200 reply is parsed and forwarded; the handler then decides success
					// from the parsed code.
					if (code == HttpURLConnection.HTTP_OK) {
						FreeLoginResult result = parseFreeLoginResult(conn
								.getInputStream());

						Message msg = freeLogin_handler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", result.code);
						b.putString("MAC", result.mac);
						b.putString("DETAIL_CODE", result.detailcode);
						b.putString("CREDIT", result.credit);
						b.putString("POINT", result.point);
						b.putString("AGENT_CODE", result.agentcode);
						b.putString("VIR_NUMBER", result.virnumber);
						b.putString("LANG", result.lang);
						b.putString("FAILCNT", result.failcnt);
						b.putString("LOGINABLE", result.loginable);
						b.putString("GNRT", result.gnrt);
						msg.setData(b);
						freeLogin_handler.sendMessage(msg);
					} else {
						// Handler 전송 (freeLogin Failed)
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Handler 전송 (freeLogin Exception)
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}
			}
		}.start();
	}
    /**
     * The same address is used for the first attempt and for the retry after a handshake failure.
     */
    private static final String url_CheckUserExists = "https://server.example/gc/app/GCMUserExistInfo.pcms";

    /**
     * detailcode defaults to "", which matches none of the branches in IsRegularMember_handler.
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
     * The defaults "failure" and "1" make an unreadable reply count as a failed password delay.
     */
    private class DelayChgPwdResult {
        String code;
        String detailcode;

        public DelayChgPwdResult(String code, String detailcode) {
            this.code = code;
            this.detailcode = detailcode;
        }
    }
 	/**
 	 * The defaults "failure", "0.0.0" and "n" make an unreadable reply count as not successful, so
 	 * ver_handler simply continues startup.
 	 */
 	private class VerRequestResult{
 		String code;
 		String version;
 		String update;
 		
 		public VerRequestResult(String code, String version, String update) {
 			super();
 			
 			this.code = code;
 			this.version = version;
 			this.update = update;
 		}
 	}

    // Swaps the two halves of the string, then applies ROT13 to letters and ROT5 to digits.
    private String descrambleString(String str) {
        // For odd lengths the back half is the longer one: "abc" has half 1, becomes "bc"+"a" =
        // "bca", and ROT13 gives "opn". "ab12" becomes "12ab", then "67no". Characters outside A
        // to Z, a to z and 0 to 9 pass through unchanged.
        int length = str.length();
        int half = length / 2;
        String front = str.substring(0, half);
        String swapped = str.substring(half, length) + front;
        String result = "";
        char[] chars = swapped.toCharArray();
        for (int index = 0; index < length; index++) {
            char c = chars[index];
            if (c >= 'A' && c <= 'Z') {
                if (c >= 'N') {
                    c -= 13;
                } else {
                    c += 13;
                }
            } else if (c >= 'a' && c <= 'z') {
                if (c >= 'n') {
                    c -= 13;
                } else {
                    c += 13;
                }
            } else if (c >= '0' && c <= '9') {
                if (c >= '5') {
                    c -= 5;
                } else {
                    c += 5;
                }
            }
            // Builds the result by concatenation, one character per pass; its length always equals
            // the input length.
            result = result + String.valueOf(c);
        }
        return result;
    }

    /**
     * Reads <code> and <detailcode> anywhere in the reply. Missing tags keep "failure" and "1",
     * and a parse error returns those defaults, which delayPasswordProcess treats as a failure.
     */
    private DelayChgPwdResult parseDelayChgPwdResult(InputStream is) {
        DelayChgPwdResult result = new DelayChgPwdResult("failure", "1");

        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            String code = "failure";
            String detailcode = "1";

            parser.setInput(new InputStreamReader(is));
            // Starting with next() moves past the start-of-document event, so the loop sees the
            // first tag right away.
            int eventType = parser.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                if (name != null && name.equals("code")) {
                    code = parser.nextText();
                    log(true, "parsingDataDelayChgPwd code :" + code);
                } else if (name != null && name.equals("detailcode")) {
                    detailcode = parser.nextText();
                    log(true, "parsingDataDelayChgPwd detailcode :" + detailcode);
                }
                eventType = parser.next();
            }
            // Built only after the whole document was read; an exception keeps the default object.
            result = new DelayChgPwdResult(code, detailcode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Runs on a new thread. A 200 reply is always parsed and posted to IsRegularMember_handler,
     * even when parsing fell back to defaults. Any other status or any exception sends SERVER_TIME_OUT_MESSAGE to
     * mHandler.
     */
    private void checkUserExist(String pushcode, String phoneNumber) {
        // The arguments are copied into finals so the anonymous Thread can read them. On later
        // launches the caller passes the stored offline ncode and ctn; on the first launch it
        // passes the values just derived from the SIM.
        final String Sever_ncode = pushcode;
        final String Sever_Ctn = phoneNumber;
        new Thread() {
            @Override
            public void run() {
                try {
                    SettingUtil.installDefaultCertificate(GBClientLauncherActivity.this);

                    HttpURLConnection conn = SettingUtil.openConnection(url_CheckUserExists);
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("ncode", Sever_ncode);
                    log(false, "Sever_ncode : " + Sever_ncode);
                    params.put("ctn", Sever_Ctn);
                    log(false, "Sever_Ctn : " + Sever_Ctn);

                    OutputStream os;
                    try {
                        os = conn.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.installServerCertificate(GBClientLauncherActivity.this);
                        conn = SettingUtil.openConnection(url_CheckUserExists);
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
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
                    conn.connect();
                    int nResponseCode = conn.getResponseCode();
                    // A 200 reply is always parsed and forwarded, even if parsing fell back to
                    // "failure".
                    if (nResponseCode == HttpURLConnection.HTTP_OK) {
                        IsRegularMemberResult response = parseIsRegularMemberResult(conn.getInputStream());
                        Message msg = IsRegularMember_handler.obtainMessage();
                        Bundle bun = new Bundle();
                        bun.putString("CODE", response.code);
                        bun.putString("DETAIL_CODE", response.detailcode);
                        msg.setData(bun);
                        IsRegularMember_handler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Reads <code>, <version> and <update>; the parsed version string is what ver_handler splits
     * on dots.
     */
    private VerRequestResult parseVerRequestResult(InputStream is) {
        VerRequestResult result = new VerRequestResult("failure", "0.0.0", "n");

        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            String code = "failure";
            String version = "0.0.0";
            String update = "n";

            parser.setInput(new InputStreamReader(is));
            int eventType = parser.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                if (name != null && name.equals("code")) {
                    code = parser.nextText();
                    log(true, "code :" + code);
                } else if (name != null && name.equals("version")) {
                    version = parser.nextText();
                    log(true, "version :" + version);
                } else if (name != null && name.equals("update")) {
                    update = parser.nextText();
                    log(true, "update :" + update);
                }
                eventType = parser.next();
            }

            result = new VerRequestResult(code, version, update);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * The code defaults to "failure" and the detail code to "", so an unreadable reply takes the
     * failure branch in IsRegularMember_handler.
     */
    private IsRegularMemberResult parseIsRegularMemberResult(InputStream is) {
        IsRegularMemberResult result = new IsRegularMemberResult("failure", "");

        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            String code = "failure";
            String detailcode = "";

            parser.setInput(new InputStreamReader(is));
            int eventType = parser.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                if (name != null && name.equals("code")) {
                    code = parser.nextText();
                    log(true, "code :" + code);
                } else if (name != null && name.equals("detailcode")) {
                    detailcode = parser.nextText();
                    log(true, "detailcode :" + detailcode);
                }
                eventType = parser.next();
            }

            result = new IsRegularMemberResult(code, detailcode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends request type "2" with the stored login id and password on a new thread. A "success"
     * code continues with loginProcess(). Any other code sends LOGIN_FAILED_CODE2. A non-200 reply or an
     * exception sends SERVER_TIME_OUT_MESSAGE.
     */
    private void delayPasswordProcess() {
        // This request makes no handshake retry, so a TLS failure lands in the catch and shows the
        // no-response dialog. On success loginProcess runs on this worker thread, reading the
        // user-info table here before starting its own request thread.
        log(true, "delayPasswordProcess() start !!!!");

        new Thread() {
            @Override
            public void run() {
                try {
                    String type = "2";

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("type", type);
                    params.put("id", mLoginID);
                    log(false, "Server_id : " + mLoginID);
                    params.put("pw", mLoginPW);

                    SettingUtil.installDefaultCertificate(GBClientLauncherActivity.this);
                    HttpURLConnection conn = SettingUtil.openConnection("https://server.example/gc/app/GCMUserIdCall.pcms");
                    conn.setReadTimeout(15 * 1000);
                    conn.setConnectTimeout(15 * 1000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    OutputStream os;
                    // The output stream is opened directly; any exception goes to the outer catch.
                    os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(SettingUtil.buildQueryString(params));
                    writer.flush();
                    writer.close();
                    os.close();
                    conn.connect();

                    int nResponseCode = conn.getResponseCode();
                    if (nResponseCode == HttpURLConnection.HTTP_OK) {
                        DelayChgPwdResult response = parseDelayChgPwdResult( conn.getInputStream() );
                        Log.d("delayPasswordProcess", "delayPasswordProcess : code - " + response.code +
                                ", detailcode - " + response.detailcode );
                        // Any code other than "success", including the parser default, shows the
                        // LOGIN_FAILED_CODE2 dialog.
                        if (response.code.equals("success")) {
                            loginProcess();
                        } else {
                            mHandler.sendEmptyMessage(LOGIN_FAILED_CODE2);
                        }
                    } else {
                        Log.d("delayPasswordProcess", "delayPasswordProcess : Not HTTP OK!!!" );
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
     * Several tags are written to SettingUtil while parsing, namely homeCallYn, the offline ncode
     * and ctn, the coupon flag, AgentYn and GashRegYn, instead of being returned. They take effect
     * even when the login code is a failure, and settings already written stay if a later parse
     * error returns the default result.
     */
    private LoginResult parseLoginResult(InputStream is) {
        LoginResult result = new LoginResult("failure", "", "", "", "", "", "", "", "", "", "", "", "", "", "");

        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            String code = "failure";
            String detail_code = "";
            String mac = "";
            String credit = "";
            String point = "";
            String agent_code = "";
            String vir_number = "";
            String lang = "";
            String gnrt = "";

            String smtpNo = "";
            String smtpMgmtNo = "";
            String smtpRegiYn = "";

            String cupnChrgYn = "";

            String GashRegYn = "";

            String flag = "";

            parser.setInput(new InputStreamReader(is));
            // The first next() skips the start-of-document event.
            int eventType = parser.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                if (name != null && name.equals("code")) {
                    code = parser.nextText();
                    log(true, "login code :" + code);
                } else if (name != null && name.equals("detailcode")) {
                    detail_code = parser.nextText();
                    log(true, "detail_code :" + detail_code);
                } else if (name != null && name.equals("mac")) {
                    mac = parser.nextText();
                    log(true, "mac :" + mac);
                } else if (name != null && name.equals("credit")) {
                    credit = parser.nextText();
                    log(true, "credit :" + credit);
                } else if (name != null && name.equals("point")) {
                    point = parser.nextText();
                    log(true, "point :" + point);
                } else if (name != null && name.equals("agentcode")) {
                    agent_code = parser.nextText();
                    log(true, "agent_code :" + agent_code);
                } else if (name != null && name.equals("virnumber")) {
                    vir_number = parser.nextText();
                    log(true, "vir_number :" + vir_number);
                } else if (name != null && name.equals("lang")) {
                    lang = parser.nextText();
                    log(true, "lang :" + lang);
                } else if (name != null && name.equals("gnrt")) {
                    gnrt = parser.nextText();
                    log(true, "gnrt :" + gnrt);
                } else if (name != null && name.equals("homeCallYn")) {
                    String data = parser.nextText();
                    log(true, "homeCallYn :" + data);
                    // Stored as soon as the tag is read, before the login code is known.
                    SettingUtil.setIsSetSendHomeCallYn(mContext, data);
                } else if (name != null && name.equals("oflnNcode")) {
                    String data = parser.nextText();
                    log(true, "oflnNcode :" + data);
                    SettingUtil.setOflnNcode(mContext, data);
                } else if (name != null && name.equals("oflnCtn")) {
                    String data = parser.nextText();
                    log(true, "oflnCtn :" + data);
                    SettingUtil.setOflnCtn(mContext, data);
                } else if (name != null && name.equals("smtpNo")) {
                    // The SMTP numbers are trimmed so surrounding whitespace in the XML text is
                    // not stored.
                    smtpNo = parser.nextText().trim();
                    log(true, "smtpNo :" + smtpNo);
                } else if (name != null && name.equals("smtpMgmtNo")) {
                    smtpMgmtNo = parser.nextText().trim();
                    log(true, "smtpMgmtNo :" + smtpMgmtNo);
                } else if (name != null && name.equals("smtpRegiYn")) {
                    smtpRegiYn = parser.nextText();
                    log(true, "smtpRegiYn :" + smtpRegiYn);
                } else if (name != null && name.equals("cupnChrgYn")) {
                    cupnChrgYn = parser.nextText();
                    // Anything other than "Y", including an empty tag, turns coupon charging off.
                    if (cupnChrgYn != null && cupnChrgYn.equals("Y")) {
                        SettingUtil.setIsCouponCharge(mContext, true);
                    } else {
                        SettingUtil.setIsCouponCharge(mContext, false);
                    }
                    log(false, "cupnChrgYn :" + cupnChrgYn);
                } else if (name != null && name.equals("AgentYn")) {
                    String data = parser.nextText();
                    log(false, "AgentYn :" + data);
                    // Only "Y" and "N" change the setting; any other value leaves the earlier one
                    // in place.
                    if (data != null && data.equals("Y")) {
                        SettingUtil.setAgentYn(mContext, true);
                    } else if (data != null && data.equals("N")) {
                        SettingUtil.setAgentYn(mContext, false);
                    }
                } else if (name != null && name.equals("GashRegYn")) {
                    GashRegYn = parser.nextText();
                    log(false, "GashRegYn :" + GashRegYn);
                    // equalsIgnoreCase accepts "y" and "n" as well as the upper-case forms.
                    if (GashRegYn != null && GashRegYn.equalsIgnoreCase("Y")) {
                        SettingUtil.setTaiwanRegi(mContext, true);
                    } else if (GashRegYn != null && GashRegYn.equalsIgnoreCase("N")) {
                        SettingUtil.setTaiwanRegi(mContext, false);
                    }
                } else if (name != null && name.equals("flag")) {
                    // The flag is carried into the Bundle, but the login handler does not branch
                    // on it.
                    flag = parser.nextText();
                    log(false, "flag :" + flag);
                }

                eventType = parser.next();
            }

            // The constructor order must match LoginResult's parameters: gnrt comes before the
            // SMTP fields, and flag comes last.
            result = new LoginResult(code, mac, detail_code, credit, point, agent_code
                    , vir_number, lang, gnrt, smtpNo, smtpMgmtNo, smtpRegiYn, cupnChrgYn, GashRegYn, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Takes the first entry of R.array.locale_code that is a prefix of the current locale string.
     * For example, an entry "ko" would match "ko_KR". With no match the index stays 1. The index
     * is saved and copied into SettingUtil.LOCALE_INDEX, and the login requests map it to their
     * lang parameter.
     */
    private void applyLocaleIndex() {
        Locale currentLocale = getResources().getConfiguration().locale;
        String[] arrLocale = getResources().getStringArray(R.array.locale_code);
        // 1 is the fallback index, which the request code maps to "un".
        int localeIndex = 1;
        for (int index = 0; index < arrLocale.length; index++) {
            if (currentLocale.toString().startsWith(arrLocale[index])) {
                localeIndex = index;
                break;
            }
        }
        // Saved so later launches reapply the same index through SettingUtil.applyLocale instead
        // of detecting it again.
        SettingUtil.setLocaleSet(mContext, localeIndex);
        SettingUtil.LOCALE_INDEX = localeIndex;
    }
	/**
	 * These hold the same values as SERVER_TIME_OUT_MESSAGE and VER_REQUEST_FAILED_MESSAGE, so
	 * posting them shows those dialogs.
	 */
	private static final int MESSAGE_LOGIN_FAIL = 4003;
	private static final int MESSAGE_REQUEST_VERSION_FAIL = 4014;
	
	/**
	 * Values sent as the login type. UPLUS_AUTHTYPE also selects the provision key for "2" in
	 * faceBookLoginProcess.
	 */
	public static final String FACEBOOK_AUTHTYPE = "1";
	public static final String UPLUS_AUTHTYPE = "2";
 	
 	/**
 	 * Reads the stored id, password and provision blob, then sends a type "2" login on a new
 	 * thread and posts the parsed reply to handler. It is called from worker threads in sendLogout
 	 * and delayPasswordProcess, so the table read also runs off the main thread there.
 	 */
 	private void loginProcess() {
 		log(true, "loginProcess() start !!!!");
 		
    	// Get User ID, PW, Provision
 		try
        {
            // Only the first row is read. With no row, mLoginID, mLoginPW and mProvisionPW keep
            // their earlier values, and those are what get sent.
            Cursor c = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, null, null, null);
            if(c != null) {
                if (c.moveToFirst()) {
                    if(c.getCount() > 0) {
                        mLoginID = c.getString(0);
                        mLoginPW = c.getString(1);
                        mProvisionPW = c.getBlob(2);
                    }
                }
                c.close();
            }
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            // A database error resets user info and still continues to the request below with
            // whatever values the fields hold.
            SettingUtil.resetUserInfo(mContext);
        }

 		// 로그인 패킷 만들기
 		Thread sTreamThread = new Thread(){
 			@Override
 			public void run(){
 				try{
 					SettingUtil.installDefaultCertificate(GBClientLauncherActivity.this);
 		    		// The request thread reads the fields just loaded, so the table read must
 		    		// finish before start.
 		    		HttpURLConnection c =  SettingUtil.openConnection("https://login.service.example/gc/app/GCMLoginSignup.pcms");
 		    		c.setReadTimeout(15000);
 		    		c.setConnectTimeout(15000);
 		    		c.setRequestMethod("POST");
 		    		c.setDoInput(true);
 		    		c.setDoOutput(true);
 					BufferedWriter writer;

					// 현재 설정된 언어 값을 취득한다.
 					String langDesc = "";
 					// Same index-to-language mapping as the other login requests; an unknown index
 					// sends an empty lang.
 					switch(SettingUtil.getLocaleSet(mContext)){
 						case 0:
 							langDesc = "kr";
 							break;
 						case 1:
 							langDesc = "un";
 							break;
 						case 2:
 							langDesc = "jp";
 							break;
 						case 3:
 							langDesc = "cn";
 							break;
 						case 4:
 							langDesc = "vt";
 							break;
 						case 5:
 							langDesc = "id";
 							break;
 						}
 					
 					HashMap<String, String> paramsMap = new HashMap<String, String>();
 					paramsMap.put("id", mLoginID);
 		    		paramsMap.put("password", mLoginPW);
 		    		paramsMap.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
 		    		log(false, "getCtn_11 : "+SettingUtil.getDecryptedCtnNumber(mContext));
 		    		// Type "2" identifies a normal account login to the server.
 		    		paramsMap.put("type", UPLUS_AUTHTYPE);
 		    		paramsMap.put("ncode", SettingUtil.getNcode(mContext));
 		    		log(false, "getCtn_10 : "+SettingUtil.getNcode(mContext));
 		    		paramsMap.put("lang", langDesc);
 		    		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
 		    		// Roaming is read at request time and sent as "1" or "0".
 		    		paramsMap.put("roaming", telephonyManager.isNetworkRoaming()?"1":"0");
 		    		paramsMap.put("cdata", mIsRootingRandomCode);
 		    		paramsMap.put("deviceOs", "Android "+Build.VERSION.RELEASE);	
 		    		log(false, "deviceOs : Android "+Build.VERSION.RELEASE);
 		    		
 		    		OutputStream os = null;
 		    		
 		    		try{
 		    			// On a handshake failure the server certificate is installed and one fresh
 		    			// connection is opened before writing.
 		    			os = c.getOutputStream();
 		    		}catch(SSLHandshakeException e)
 		    		{
 		    			// SSL 핸드셰이크 실패 시 재설정 후 다시 연결한다.
 		    			SettingUtil.installServerCertificate(GBClientLauncherActivity.this);
 		    			
 		    			c =  SettingUtil.openConnection("https://login.service.example/gc/app/GCMLoginSignup.pcms");
 		    			c.setReadTimeout(15000);
 		    			c.setConnectTimeout(15000);
 		    			c.setRequestMethod("POST");
 		    			c.setDoInput(true);
 		    			c.setDoOutput(true);
 		    			
 		    			os = c.getOutputStream();
 		    		}
 		    		
 					writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
 					writer.write(SettingUtil.buildQueryString(paramsMap));
 					
 					writer.flush();
 					writer.close();
 					os.close();

 		    		c.connect();
 		    		
 		    		// A 200 reply is parsed and forwarded to handler; any other status becomes
 		    		// MESSAGE_LOGIN_FAIL.
 		    		if(c.getResponseCode() == HttpURLConnection.HTTP_OK) {
 		    			InputStream is = c.getInputStream();

 						LoginResult result = parseLoginResult(is);
 						Message msg = handler.obtainMessage();
 		    			Bundle b = new Bundle();
 		    			b.putString("CODE",result.code);
 						b.putString("MAC",result.mac);
 		    			b.putString("DETAIL_CODE",result.detailcode);
 						b.putString("CREDIT",result.credit);
 						b.putString("POINT",result.point);
 		    			b.putString("AGENT_CODE",result.agentcode);
 						b.putString("VIR_NUMBER",result.virnumber);
 						b.putString("LANG",result.lang);
 		    			b.putString("GNRT",result.gnrt);
 						System.out.println("##### Login Result : code("+result.code+"), detail("+result.detailcode+")");
 						
 						b.putString("SMTP_NUMBER",result.smtpNo);
 				    	b.putString("SMTP_MG_NUMBER",result.smtpMgmtNo);
 				    	b.putString("SMTP_REGI_YN",result.smtpRegiYn);
 				    	b.putString("CUPN_CHRG_YN",result.cupnChrgYn);
 				    	b.putString("FLAG", result.flag);
 		    			
 		    			msg.setData(b);
 		    			handler.sendMessage(msg);				
 		    		} else {
 		    			// MESSAGE_LOGIN_FAIL equals SERVER_TIME_OUT_MESSAGE, so the no-response
 		    			// dialog appears.
 		    			mHandler.sendEmptyMessage(MESSAGE_LOGIN_FAIL);
 		    		} //if-else
 				}catch(Exception e){
 					e.printStackTrace();
 					mHandler.sendEmptyMessage(MESSAGE_LOGIN_FAIL);
 				} //try-catch

 			}
 		};
 		
 		sTreamThread.start();
 	}
 	
 	/**
 	 * Logs in with the Facebook id on a new thread. The password is the SHA-512 of
 	 * descrambleString(id), the token goes as fdata, and the id, rooting code, device id and MAC
 	 * go AES-encrypted with the provision key for "2". A 200 reply goes to signup_handler;
 	 * otherwise only the progress dialog is dismissed and no message is posted.
 	 */
 	private void faceBookLoginProcess() {
 		log(true, "FaceBookLoginProcess() start !!!!");
 		
 		Thread sTreamThread = new Thread()
 		{
            @Override
            public void run()
            {
                try
                {
   					SettingUtil.installDefaultCertificate(GBClientLauncherActivity.this);
                    HttpURLConnection c =  SettingUtil.openConnection("https://login.service.example/gc/app/GCMLoginSignup.pcms");
                    c.setReadTimeout(15000);
                    c.setConnectTimeout(15000);
                    c.setRequestMethod("POST");
                    c.setDoInput(true);
                    c.setDoOutput(true);
					BufferedWriter writer;
					
					// 현재 설정된 언어 값을 취득한다.
					String langDesc = "";
					switch(SettingUtil.getLocaleSet(mContext)){
						case 0: langDesc = "kr"; break;
						case 1: langDesc = "un"; break;
						case 2: langDesc = "jp"; break;
						case 3: langDesc = "cn"; break;
						case 4: langDesc = "vt"; break;
						case 5: langDesc = "id"; break;
						}
					
					HashMap<String, String> paramsMap = new HashMap<String, String>();

					{
						// mLoginID is taken from the Facebook id here so that signup_handler
						// stores that id in the user-info row.
						mLoginID = SettingUtil.getFacebookLoginId(mContext);
						// The password is computed from the descrambled id, not typed by the user,
						// so the same id always produces the same password.
						String replyBack = descrambleString(mLoginID);
						Sha512Hasher hasher = new Sha512Hasher();
						hasher.GetSha512(replyBack);
						mLoginPW = hasher.getResult();
						paramsMap.put("id", SettingUtil.getFacebookLoginId(mContext));
						log(false, "Server_FaceBookLoginId : "+SettingUtil.getFacebookLoginId(mContext));
						paramsMap.put("password", mLoginPW);
						log(false, "Server_password : (hidden)");
					}
					paramsMap.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
		    		// Type "1" marks this request as a Facebook login.
		    		paramsMap.put("type", FACEBOOK_AUTHTYPE);
		    		paramsMap.put("ncode", SettingUtil.getNcode(mContext));
		    		paramsMap.put("lang", langDesc);
		    		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		    		paramsMap.put("roaming", telephonyManager.isNetworkRoaming()?"1":"0");
		    		paramsMap.put("encoding", "1");
		    		// edata carries the encrypted Facebook id along with the plain id sent above.
		    		paramsMap.put("edata",   SettingUtil.encryptAes(SettingUtil.getFacebookLoginId(mContext), GBContactsCountryProvider.getInstance().getProvisonKey(UPLUS_AUTHTYPE)));
		    		log(false, "Server_edata : "+SettingUtil.encryptAes(SettingUtil.getFacebookLoginId(mContext), GBContactsCountryProvider.getInstance().getProvisonKey(UPLUS_AUTHTYPE)));
		    		{	// 이미 가입한 단말이면 등록정보 패킷값을 보낸다.
		    			// Only devices with a stored pin code send os=1 and that code.
		    			if(!SettingUtil.getPincode(mContext).equals("")) {
		    				paramsMap.put("os", "1");
		    				paramsMap.put("code", SettingUtil.getPincode(mContext));
		    			} //if
		    		}
		    		paramsMap.put("deviceOs", "Android "+Build.VERSION.RELEASE);
		    		log(false, "deviceOs : Android "+Build.VERSION.RELEASE);
		    		paramsMap.put("cdata",   SettingUtil.encryptAes(mIsRootingRandomCode, GBContactsCountryProvider.getInstance().getProvisonKey(UPLUS_AUTHTYPE)));
		    		// The Facebook token goes unencrypted as fdata, and the log line hides it.
		    		paramsMap.put("fdata", SettingUtil.getToken(mContext));
		    		log(false, "Server_AccessToken : (hidden)");

		    		// SDK 10 미만은 DeviceId, 그 이후는 android_id 를 사용한다.
		    		if (Build.VERSION.SDK_INT < 10) {
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						paramsMap.put("adata",   SettingUtil.encryptAes(tm.getDeviceId(), GBContactsCountryProvider.getInstance().getProvisonKey(UPLUS_AUTHTYPE)));
		    		} else {
						paramsMap.put("adata",   SettingUtil.encryptAes(Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID), GBContactsCountryProvider.getInstance().getProvisonKey(UPLUS_AUTHTYPE)));
		    		} //if-else

        			String udid = null;

		    		// Android 6.0(API 23) 이상에서는 별도의 방법으로 WiFi MAC 주소를 얻는다.
        			if(Build.VERSION.SDK_INT >= 23){
            			// API 23 and later read the MAC through SettingUtil, as in
            			// requestFreeLogin.
            			udid = SettingUtil.getWlanMacAddress();
        			}else{
                        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        udid = wifiInfo.getMacAddress();
        			}
	    		    log(true, "Signup !!!! bdata:"+udid);
	    		    log(false, "Server_bdata : "+SettingUtil.encryptAes(udid, GBContactsCountryProvider.getInstance().getProvisonKey(UPLUS_AUTHTYPE)));
		    		paramsMap.put("bdata",   SettingUtil.encryptAes(udid, GBContactsCountryProvider.getInstance().getProvisonKey(UPLUS_AUTHTYPE)));
		    		
		    		OutputStream os = null;
		    		
		    		try{
		    			os = c.getOutputStream();
		    		}catch(SSLHandshakeException e)
		    		{
		    			// SSL 핸드셰이크 실패 시 재설정 후 다시 연결한다.
		    			SettingUtil.installServerCertificate(GBClientLauncherActivity.this);
		    			
		    			c =  SettingUtil.openConnection("https://login.service.example/gc/app/GCMLoginSignup.pcms");
		    			c.setReadTimeout(15000);
		    			c.setConnectTimeout(15000);
		    			c.setRequestMethod("POST");
		    			c.setDoInput(true);
		    			c.setDoOutput(true);
		    			
		    			os = c.getOutputStream();
		    		}
		    		
					writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(paramsMap));
					
					writer.flush();
					writer.close();
					os.close();
					
					c.connect();
			    		
					// The Facebook id is recorded in ContactsDataManager once, before the response
					// code is read, so this also happens when the reply is not 200.
					if(!mDataMgr.isFacebookItem(mLoginID))
					{
				    	mDataMgr.insertFacebook(mLoginID, 0);
					}
				
			    	// A 200 reply is parsed and sent to signup_handler, which decides success from
			    	// the parsed code.
			    	if(c.getResponseCode() == HttpURLConnection.HTTP_OK) {
			    		InputStream is = c.getInputStream();

						FaceBookLoginResult result = parseFaceBookLoginResult(is);
						Message msg = signup_handler.obtainMessage();
		    			Bundle b = new Bundle();
		    			b.putString("CODE",result.code);
						b.putString("MAC",result.mac);
		    			b.putString("DETAIL_CODE",result.detailcode);
						b.putString("CREDIT",result.credit);
						b.putString("POINT",result.point);
		    			b.putString("AGENT_CODE",result.agentcode);
						b.putString("VIR_NUMBER",result.virnumber);
						b.putString("LANG",result.lang);
		    			b.putString("FAILCNT",result.failcnt);
		    			b.putString("LOGINABLE",result.loginable);
		    			b.putString("GNRT",result.gnrt);
		    			msg.setData(b);
		    			
		    			signup_handler.sendMessage(msg);				
					} 
			    	else
			    	{
						// A non-200 reply only dismisses the progress dialog; no handler message
						// is posted.
						if(mProgressDialog!=null && mProgressDialog.isShowing())
			    			mProgressDialog.dismiss();
			    	} //if-else
                }
                catch(Exception e)
                {
    				// Exceptions are handled like a non-200 reply: the wheel is dismissed and
    				// nothing else is posted.
    				if(mProgressDialog!=null && mProgressDialog.isShowing())
    					mProgressDialog.dismiss();
                	e.printStackTrace();
                }
            }
        };
        sTreamThread.start();
 	}
 	
 	/**
 	 * Posts the current versionName with os=1 on a new thread. A 200 reply goes to ver_handler;
 	 * anything else posts MESSAGE_REQUEST_VERSION_FAIL, which is the VER_REQUEST_FAILED_MESSAGE
 	 * dialog.
 	 */
 	private void checkAppVersion() {
 		log(true, "version check !!!!");
 		
 		Thread versionThread = new Thread(){
            @Override
            public void run(){
                try{
                	SettingUtil.installDefaultCertificate(GBClientLauncherActivity.this);
                    HttpURLConnection c =  SettingUtil.openConnection("https://login.service.example/gc/app/GCMAppVersion.pcms");
                    c.setReadTimeout(15000);
                    c.setConnectTimeout(15000);
                    c.setRequestMethod("POST");
                    c.setDoInput(true);
                    c.setDoOutput(true);
					
					HashMap<String, String> paramsMap = new HashMap<String, String>();
		    		// Sends null as the version if setupLauncher could not read the package info.
		    		paramsMap.put("version", mCurrentVerVal);
		    		paramsMap.put("os", "1");
		    		
		    		OutputStream os = null;
		    		
		    		try{
		    			os = c.getOutputStream();
		    		}catch(SSLHandshakeException e)
		    		{
		    			// SSL 핸드셰이크 실패 시 재설정 후 다시 연결한다.
		    			SettingUtil.installServerCertificate(GBClientLauncherActivity.this);
		    			
		    			c =  SettingUtil.openConnection("https://login.service.example/gc/app/GCMAppVersion.pcms");
		    			c.setReadTimeout(15000);
		    			c.setConnectTimeout(15000);
		    			c.setRequestMethod("POST");
		    			c.setDoInput(true);
		    			c.setDoOutput(true);
		    			
		    			os = c.getOutputStream();
		    		}
					
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

					writer.write(SettingUtil.buildQueryString(paramsMap));
		    		
					writer.flush();
					writer.close();
					os.close();

		    		c.connect();

		    		// The parsed code, version and update flag travel to ver_handler in a Bundle.
		    		if(c.getResponseCode() == HttpURLConnection.HTTP_OK) {
		    			InputStream is = c.getInputStream();

						VerRequestResult result = parseVerRequestResult(is);
						Message msg = ver_handler.obtainMessage();
		    			Bundle b = new Bundle();
		    			b.putString("CODE", result.code);
						b.putString("VERSION", result.version);
						b.putString("UPDATE", result.update);
						msg.setData(b);
						ver_handler.sendMessage(msg);			
		    		} else {
		    			// A non-200 status shows the version-failure dialog, which ends startup.
		    			mHandler.sendEmptyMessage(MESSAGE_REQUEST_VERSION_FAIL);
		    		}

		    		c.disconnect();
		    		
			    }catch(Exception e){
			    	e.printStackTrace();
			    	mHandler.sendEmptyMessage(MESSAGE_REQUEST_VERSION_FAIL);
			   	}
	    	}
		};
    	
		versionThread.start();
 	}
 	
 	/**
 	 * Holds the Facebook login reply. parseFaceBookLoginResult uses the same defaults as the
 	 * free-login parser: failcnt "0" and loginable "30".
 	 */
 	private class FaceBookLoginResult{
 		String code;
 		String mac;
 		String detailcode;
 		String credit;
 		String point;
 		String agentcode;
 		String virnumber;
 		String lang;
 		String loginable;
 		String failcnt;
 		String gnrt;
 		String fbPwYn;
 		String GashRegYn;
 		
 		public FaceBookLoginResult(String code, String mac, String detailcode, String credit, String point, String agentcode, String virnumber, String lang, String failcnt, String loginable, String gnrt, String fbPwYn, String gashRegYn) {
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
 			this.GashRegYn = gashRegYn;
 		}
 	}

    /**
     * Posts the stored ID and password with type "3" on a new thread so the network call stays off
     * the UI thread, then always moves on to loginProcess.
     */
    private void sendLogout() {
        if (mIsRooting.equals("Y")) {
        }
        // Runs the type "3" request on a worker thread; the empty rooting check above has no
        // effect on it.
        log(true, "logoutProcess() start !!!!");
        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    SettingUtil.installDefaultCertificate(GBClientLauncherActivity.this);
                    String strServerURL = "https://login.example/gc/app/GCMLoginSignup.pcms";

                    HttpURLConnection con = SettingUtil.openConnection(strServerURL);
                    con.setReadTimeout(15000);
                    con.setConnectTimeout(15000);
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);

                    OutputStream os = null;

                    HashMap<String, String> mapParamUri = new HashMap<String, String>();
                    String language = "";
                    // The same locale-index mapping as the login requests, with a default case
                    // that leaves the language empty.
                    int language_index = SettingUtil.getLocaleSet(mContext);
                    switch (language_index) {
                        case 0:
                            language = "kr";
                            break;
                        case 1:
                            language = "un";
                            break;
                        case 2:
                            language = "jp";
                            break;
                        case 3:
                            language = "cn";
                            break;
                        case 4:
                            language = "vt";
                            break;
                        case 5:
                            language = "id";
                            break;
                        default:
                            break;
                    }

                    mapParamUri.put("id", mLoginID);
                    log(false, "Server_id : " + mLoginID);
                    mapParamUri.put("password", mLoginPW);
                    log(false, "Server_pw : ****");
                    mapParamUri.put("ctn", SettingUtil.getDecryptedCtnNumber(mContext));
                    log(false, "getCtn_1 : " + SettingUtil.getDecryptedCtnNumber(mContext));
                    // Type "3" distinguishes this request from the type "2" login that follows.
                    mapParamUri.put("type", "3");

                    mapParamUri.put("ncode", SettingUtil.getNcode(mContext));
                    log(false, "getCtn_11 : " + SettingUtil.getNcode(mContext));
                    mapParamUri.put("lang", language);

                    // cdata is whatever mIsRootingRandomCode currently holds, normally the plain
                    // state set in setupLauncher.
                    mapParamUri.put("cdata", mIsRootingRandomCode);

                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    boolean isRoaming = telephonyManager.isNetworkRoaming();

                    if (isRoaming) mapParamUri.put("roaming", "1");
                    else mapParamUri.put("roaming", "0");

                    String deviceOs = "Android " + Build.VERSION.RELEASE;
                    mapParamUri.put("deviceOs", deviceOs);
                    log(false, "deviceOs : " + deviceOs);
                    // On a handshake failure, refresh the certificates and retry once with a new connection
                    try {
                        // On a handshake failure the certificates are refreshed and one retry is
                        // made with a fresh connection.
                        os = con.getOutputStream();
                    } catch (SSLHandshakeException e) {
                        SettingUtil.installServerCertificate(GBClientLauncherActivity.this);

                        con = SettingUtil.openConnection(strServerURL);
                        con.setReadTimeout(15000);
                        con.setConnectTimeout(15000);
                        con.setRequestMethod("POST");
                        con.setDoInput(true);
                        con.setDoOutput(true);
                        os = con.getOutputStream();
                    }

                    BufferedWriter writer = new BufferedWriter (new OutputStreamWriter(os,"UTF-8"));
                    writer.write(SettingUtil.buildQueryString(mapParamUri));

                    writer.flush();
                    writer.close();
                    os.close();

                    con.connect();

                    int resCode = con.getResponseCode(); // 연결할 뿐 아니라 전송한다.
                    // Login continues through loginProcess whether the server answers 200 or not,
                    // so the logout result never blocks the launcher.
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        Log.d("Logout", "Logout : HTTP OK");
                        loginProcess();
                    } else {
                        Log.d("Logout","Logout : Not HTTP OK!!!");
                        loginProcess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in this thread (connection, retry, write or response) still ends
                    // in loginProcess, so every path reaches it, and always on this background
                    // thread, not the UI thread.
                    loginProcess();
                }
            }
        };
        th.start();
    }

    /**
     * Runs once auth info is confirmed, from onCreate or onActivityResult. It prepares the
     * permission and progress dialogs, starts the spinner, keeps a fromHome intent for a direct
     * call, reads the app version, queues CHECK_NETWORK_STATUS and records the rooting state.
     * Because the network check is only queued, the rest of this method, including mDataMgr
     * creation, finishes before that check starts.
     */
    private void setupLauncher() {

        // When notifications are disabled, the notification with id 201 is cancelled at launch.
        if (!SettingUtil.isNotificationEnabled(mContext)) {
            mNotificationMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationMgr.cancel(201);
        }

        // The permission builder must exist before any CHECK_PERMISSION_POP can arrive, which is
        // why it is set up here, ahead of the network check.
        mPermissionDlg = new AlertDialog.Builder(this);
        mPermissionDlg.setTitle(R.string.setting_notify);
        mPermissionDlg.setMessage(R.string.permission_check);
        mPermissionDlg.setCancelable(false);

        // "Settings" opens the app details screen and then ends the process, so the user restarts
        // the app after changing permissions.
        mPermissionDlg.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mIsPermissionDlgShow = false;
                SettingUtil.openAppDetailsSettings(mContext);
                moveTaskToBack(true);
                finish();
                // finish alone would leave the process running; killProcess ends it at once,
                // dropping any queued handler messages.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        // The negative button leaves without opening settings and also ends the process.
        mPermissionDlg.setNegativeButton(R.string.card_title_call_ended_voip, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mIsPermissionDlgShow = false;
                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        mLauncherSpinnerBlack = (ImageView) findViewById(R.id.launcher_spinner_black);
        mSpinnerAnimation = AnimationUtils.loadAnimation(this, R.anim.launcher_spinner_animation);
        mLauncherSpinnerBlack.startAnimation(mSpinnerAnimation);

        // The progress dialog holds only a ProgressBar. It is not cancelable, so Back cannot
        // dismiss it.
        mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
        mProgressDialog.addContentView(new ProgressBar(this),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);

        // Consumes the first press of the search key so it cannot interrupt the wheel; repeats and
        // other keys pass through.
        mProgressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_SEARCH) {
                    if(event.getRepeatCount() == 0) {
                        return true;
                    }
                }
                return false;
            }
        });

        final Intent intent = getIntent();
        // Only an intent with fromHome=true is kept for a direct call; other launches leave
        // mDirectCallIntent null.
        if(intent != null && intent.getBooleanExtra("fromHome", false)) {
            mDirectCallIntent = intent;
        }

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(),0);
            // Needed by checkAppVersion; a lookup failure leaves it null.
            mCurrentVerVal = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        log(true, "Launcher Start !!!!!!");
        // CHECK_NETWORK_STATUS is posted with no delay, so it runs after this method returns on the
        // handler's thread.
        mHandler.sendEmptyMessageDelayed(CHECK_NETWORK_STATUS, 0);

        // getIntent is read again here; an intent flagged fromnotice opens DialtactsActivity with
        // neednotice at once, while the launcher keeps running its checks.
        mfromnotice = intent.getBooleanExtra("fromnotice", false);

        if (mfromnotice){
            Intent intent1 = new Intent(GBClientLauncherActivity.this, DialtactsActivity.class);
            intent1.putExtra("neednotice",true);
            intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent1);
        }

        // Recomputed here even though onCreate already checked it, so the value used for cdata is
        // current.
        mIsRooting = SettingUtil.checkRootingState();
        log(false, "IsRooting : " + mIsRooting);

        // Starts as the plain state; only signup_handler appends random letters.
        mIsRootingRandomCode = mIsRooting;

        log(false, "IsRootingRandomCode : " + mIsRootingRandomCode);

        // Sets the analytics screen-name field to this activity before onResume sends the app-view
        // hit.
        ClientPhoneApp.getGaTracker().set("&cd", "GBClientLauncherActivity");

        // Needed by faceBookLoginProcess, which records the Facebook id through it.
        mDataMgr = new ContactsDataManager(mContext);
    }

    /**
     * Static, so the handlers and worker threads can call it without a reference to the activity.
     */
    private static void log(boolean isDebug, String string) {
        LogHelper.logMessage(isDebug, TAG, string);
    }

    /**
     * Loops on xpp.next() from the start and checks the tag name on every event. fbPwYn,
     * homeCallYn, the offline ncode and ctn, AgentYn and GashRegYn are stored in SettingUtil
     * during the parse; smtpNo and smtpMgmtNo are only logged.
     */
    private FreeLoginResult parseFreeLoginResult(InputStream strInputStream) {
        String resultCode = "failure";
        String mac = "";
        String detail_code = "";
        String credit = "";
        String point = "";
        String agent_code = "";
        String vir_number = "";
        String lang = "";
        String failcnt = "0";
        // The default "30" is what the LOGIN_FAILED_CODE9 dialog shows when the tag is missing.
        String loginable = "30";
        String gnrt = "";
        String Is_set_sendout_pw = "";
        String Is_GashReged = "";

        FreeLoginResult result = new FreeLoginResult(resultCode, mac, detail_code, credit, point, agent_code, vir_number, lang, failcnt, loginable, gnrt, Is_set_sendout_pw, Is_GashReged);
        try {

            XmlPullParserFactory facotry = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = facotry.newPullParser();

            Reader reader = null;
            reader = new InputStreamReader(strInputStream);
            xpp.setInput(reader);

            // getName is null for text events, which is why each branch checks it before
            // comparing.
            while (xpp.next() != XmlPullParser.END_DOCUMENT) {
                if (xpp.getName() != null && xpp.getName().equals("code")) {
                    resultCode = xpp.nextText();
                    log(true, "code :" + resultCode);
                } else if (xpp.getName() != null && xpp.getName().equals("detailcode")) {
                    detail_code = xpp.nextText();
                    log(true, "detail_code :" + detail_code);
                } else if (xpp.getName() != null && xpp.getName().equals("mac")) {
                    mac = xpp.nextText();
                    log(true, "mac :" + mac);
                } else if (xpp.getName() != null && xpp.getName().equals("credit")) {
                    credit = xpp.nextText();
                    log(true, "credit :" + credit);
                } else if (xpp.getName() != null && xpp.getName().equals("point")) {
                    point = xpp.nextText();
                    log(true, "point :" + point);
                } else if (xpp.getName() != null && xpp.getName().equals("agentcode")) {
                    agent_code = xpp.nextText();
                    log(true, "agent_code :" + agent_code);
                } else if (xpp.getName() != null && xpp.getName().equals("virnumber")) {
                    vir_number = xpp.nextText();
                    log(true, "vir_number :" + vir_number);
                } else if (xpp.getName() != null && xpp.getName().equals("lang")) {
                    lang = xpp.nextText();
                    log(true, "lang :" + lang);

                } else if (xpp.getName() != null && xpp.getName().equals("failcnt")) {
                    failcnt = xpp.nextText();
                    log(true, "failcnt :" + failcnt);
                } else if (xpp.getName() != null && xpp.getName().equals("loginable")) {
                    loginable = xpp.nextText();
                    log(true, "loginable :" + loginable);
                } else if(xpp.getName() != null && xpp.getName().equals("gnrt")) {
                    gnrt = xpp.nextText();
                    log(true, "gnrt :" + gnrt);
                } else if(xpp.getName() != null && xpp.getName().equals("fbPwYn")) {
                    // Stored as soon as it is read, so a later parse error does not undo it.
                    Is_set_sendout_pw = xpp.nextText();
                    log(false, "Is_set_sendout_pw :" + Is_set_sendout_pw);
                    SettingUtil.setIsSetSendOutPW(mContext, Is_set_sendout_pw);
                } else if (xpp.getName() != null && xpp.getName().equals("homeCallYn")) {
                    String home_call_yn = xpp.nextText();
                    log(false, "homeCallYn :" + home_call_yn);
                    SettingUtil.setIsSetSendHomeCallYn(mContext, home_call_yn);
                } else if (xpp.getName() != null && xpp.getName().equals("oflnNcode")) {
                    String offline_ncode = xpp.nextText();
                    log(false, "oflnNcode :" + offline_ncode);
                    SettingUtil.setOflnNcode(mContext, offline_ncode);
                } else if (xpp.getName() != null && xpp.getName().equals("oflnCtn")) {
                    String offline_ctn = xpp.nextText();
                    log(false, "oflnCtn :" + offline_ctn);
                    SettingUtil.setOflnCtn(mContext, offline_ctn);
                } else if (xpp.getName() != null && xpp.getName().equals("smtpNo")) {
                    // Read to advance the parser and logged only; nothing is stored for these SMTP
                    // values on this path.
                    String smtp_no = xpp.nextText();
                    log(false, "smtpNo :" + smtp_no);
                } else if (xpp.getName() != null && xpp.getName().equals("smtpMgmtNo")) {
                    String smtp_mgmt_no = xpp.nextText();
                    log(false, "smtpMgmtNo :" + smtp_mgmt_no);
                } else if (xpp.getName() != null && xpp.getName().equals("AgentYn")) {
                    String AgentYn = xpp.nextText();
                    log(false, "AgentYn :" + AgentYn);
                    if ( AgentYn != null && AgentYn.equals("Y")) {
                        SettingUtil.setAgentYn(mContext, true);
                    } else if ( AgentYn != null && AgentYn.equals("N")) {
                        SettingUtil.setAgentYn(mContext, false);
                    }
                } else if (xpp.getName() != null && xpp.getName().equals("GashRegYn")) {
                    Is_GashReged = xpp.nextText();
                    log(false, "GashRegYn :" + Is_GashReged);
                    if ( Is_GashReged != null && Is_GashReged.equalsIgnoreCase("Y")) {
                        SettingUtil.setTaiwanRegi(mContext, true);
                    } else if ( Is_GashReged != null && Is_GashReged.equalsIgnoreCase("N")) {
                        SettingUtil.setTaiwanRegi(mContext, false);
                    }
                }
            }

            // Rebuilt only after a complete parse; an exception returns the defaults created
            // above.
            result = new FreeLoginResult(resultCode, mac, detail_code, credit, point, agent_code, vir_number, lang, failcnt, loginable, gnrt, Is_set_sendout_pw, Is_GashReged);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
	
	/**
	 * Same parsing approach as parseLoginResult. Side-effect settings are written while reading,
	 * and a parse exception returns the default object with code "failure".
	 */
	private FaceBookLoginResult parseFaceBookLoginResult(InputStream inputStream) {

		// These defaults match the local variables below, so an early exception and a missing tag
		// give the same values.
		FaceBookLoginResult resultdata =  new FaceBookLoginResult("failure", "", "", "" , "", "", "", "", "0", "30", "", "","");
		
		String code = "failure";
		String mac = "";
		String detail_code = "";
		String credit = "";
		String point = "";
		String agent_code = "";
		String vir_number = "";
		String lang = "";
		String failcnt = "0";
		String loginable = "30";
		String gnrt = "";
		String fbPwYn = ""; // facebook 비밀번호 유무
		String GashRegYn ="";
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new InputStreamReader(inputStream));

			// next() moves past the start-of-document event before the loop begins.
			int event = parser.next();

			while (event != XmlPullParser.END_DOCUMENT) {

				String tag = parser.getName();
				if (tag != null && tag.equals("code")) {
					code = parser.nextText();
					log(true,"code :" + code);
				}else if (tag != null && tag.equals("detailcode")) {
					detail_code = parser.nextText();
					log(true,"detail_code :" + detail_code);
				}else if (tag != null && tag.equals("mac")) {
					mac = parser.nextText();
					log(true,"mac :" + mac);
				}else if (tag != null && tag.equals("credit")) {
					credit = parser.nextText();
					log(true,"credit :" + credit);				
				}else if (tag != null && tag.equals("point")) {
					point = parser.nextText();
					log(true,"point :" + point);
				}else if (tag != null && tag.equals("agentcode")) {
					agent_code = parser.nextText();
					log(true, "agent_code :" + agent_code);
				}else if (tag != null && tag.equals("virnumber")) {
					vir_number = parser.nextText();
					log(true,"vir_number :" + vir_number);
				}else if (tag != null && tag.equals("lang")) {
					lang = parser.nextText();
					log(true,"lang :" + lang);
				}else if (tag != null && tag.equals("failcnt")) {
					failcnt = parser.nextText();
					log(true,"failcnt :" + failcnt);
				}else if (tag != null && tag.equals("loginable")) {
					loginable = parser.nextText();
					log(true,"loginable :" + loginable);
				}else if (tag != null && tag.equals("gnrt")) {	
					gnrt = parser.nextText();
					log(true,"gnrt :" + gnrt);
				}
				else if (tag != null && tag.equals("fbPwYn")) {
					fbPwYn = parser.nextText();
					// Stored immediately, like the other side-effect tags, whatever the login code
					// turns out to be.
					SettingUtil.setIsSetSendOutPW(mContext, fbPwYn);
					log(true,"fbPwYn :" + fbPwYn);
				}
				else if (tag != null && tag.equals("homeCallYn")) {
					//In-call 연동 요청값
					String homeCallYn = parser.nextText();
					log(true,"homeCallYn :" + homeCallYn);
					SettingUtil.setIsSetSendHomeCallYn(mContext, homeCallYn);
				}
				else if (tag != null && tag.equals("oflnNcode")) {
					//In-call 국가코드
					String oflnNcode = parser.nextText();
					log(true,"oflnNcode :" + oflnNcode);
					SettingUtil.setOflnNcode(mContext, oflnNcode);
				}
				else if (tag != null && tag.equals("oflnCtn")) {
					//In-call 국가전화번호
					String oflnCtn = parser.nextText();
					log(true,"oflnCtn :" + oflnCtn);
					SettingUtil.setOflnCtn(mContext, oflnCtn);
				}
				else if (tag != null && tag.equals("cupnChrgYn")) {
					//GASH 쿠폰잔액 Y(증표수신 x)|N(증표수신 o)
					String CupnChrgYn = parser.nextText();

					// Anything other than "Y" turns coupon charging off.
					if(CupnChrgYn != null && CupnChrgYn.equals("Y"))
						SettingUtil.setIsCouponCharge(mContext, true);
					else
						SettingUtil.setIsCouponCharge(mContext, false);

					log(false,"cupnChrgYn :" + CupnChrgYn);

				}
				else if (tag != null && tag.equals("AgentYn")) {
					//대리점 조회 Y(ON) | N(OFF)
					String AgentYn = parser.nextText();
					
					log(false,"AgentYn :" + AgentYn);
	
					if(AgentYn != null && AgentYn.equals("Y")){
						SettingUtil.setAgentYn(mContext, true);
					}
					else if(AgentYn != null && AgentYn.equals("N")){
						SettingUtil.setAgentYn(mContext, false);
					}

				}
				else if (tag != null && tag.equals("GashRegYn")) {
					GashRegYn = parser.nextText();
					log(false,"GashRegYn :" + GashRegYn);
					
					if(GashRegYn != null && GashRegYn.equalsIgnoreCase("Y")){
						SettingUtil.setTaiwanRegi(mContext, true);
					}
					else if(GashRegYn != null && GashRegYn.equalsIgnoreCase("N")){
						SettingUtil.setTaiwanRegi(mContext, false);
					}
				}
				
				event = parser.next();
			}
			
			// Argument order matches the constructor: failcnt before loginable, then gnrt, fbPwYn
			// and GashRegYn.
			resultdata =  new FaceBookLoginResult(code, mac, detail_code, credit, point, agent_code, vir_number, lang, failcnt, loginable, gnrt, fbPwYn, GashRegYn);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultdata;
	}
	
	/**
	 * Same transform as descrambleString: the back half moves to the front, then letters rotate by
	 * 13 and digits by 5. For "7x" the swap gives "x7", and the result is "k2".
	 */
	private String decodeRotatedText(String encStr) {
		  String str = "", decStr = "", RotatedStr = "";
		  char decchar = 0;
		  int i = 0;
		  int pos = encStr.length()/2;
		  int length = encStr.length();

		  // pos is length/2, so for odd lengths the second part, which moves to the front, has one
		  // more character.
		  RotatedStr = encStr.substring(0,pos);
		  encStr = encStr.substring(pos,length)+RotatedStr;

		  char[] ch = encStr.toCharArray();
		  for(i = 0; i < length; i++) {

		    decchar = ch[i];

		    if((decchar >= 'A') && (decchar <= 'Z'))
		    {
		      if(decchar >= 'N') decchar -= 13;
		      else decchar +=13;

		    } else if((decchar >= 'a') && (decchar <= 'z')) {

		      if(decchar >= 'n') decchar -= 13;
		      else decchar+=13;

		    } else if((decchar >= '0') && (decchar <= '9') ){

		      if(decchar >= '5') decchar -= 5;
		      else decchar+=5;

		    }
		    // Characters outside the three ranges are copied unchanged.
		    str = String.valueOf(decchar);
		    decStr += str;
		  }
		  return decStr;

	}
	
	/**
	 * On API 23 and later it checks eight permissions in a fixed order and requests only the first
	 * missing one, records each state in SettingUtil, and returns. onRequestPermissionsResult
	 * calls back in after a grant to reach the next one. When all are granted, or below API 23,
	 * startup continues with checkCtnProcess on the first launch or with checkUserExist otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void checkPermissions(){		
		//동적 권한 체크/요청 기능은 M(23) 버전 이상에서만 동작한다.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				//valid check for contact permission
				if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
						!= PackageManager.PERMISSION_GRANTED) {
					
					// Contacts use request code 1 and call phone code 0; the rest use 2 to 7 in
					// order. onRequestPermissionsResult switches on these codes.
					requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
					SettingUtil.setContactPermission(mContext,false);
					mCheckPermissionCount++;		    	
			    	return;		    	
					
				}else
				{
					SettingUtil.setContactPermission(mContext, true);
					//check for CALL permission
					if ( checkSelfPermission ( Manifest.permission.CALL_PHONE )
							!= PackageManager.PERMISSION_GRANTED ){
						
						// Reached only once contacts are granted, so the system prompts appear one
						// at a time.
						requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
						SettingUtil.setCallPermission(mContext,false);
						mCheckPermissionCount++;
				    	return;
					}else
					{
						SettingUtil.setCallPermission(mContext,true);	
						//check for WRITE_EXTERNAL_STORAGE permission
						if( checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE )
								!= PackageManager.PERMISSION_GRANTED ){
						
							requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							SettingUtil.setExStoragePermission(mContext,false);
							mCheckPermissionCount++;
					    	return;
						}else
						{
							SettingUtil.setExStoragePermission(mContext,true);
							//check for RECORD_AUDIO permission
							if( checkSelfPermission( Manifest.permission.RECORD_AUDIO )
									!= PackageManager.PERMISSION_GRANTED ){
							
								requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 3);
								SettingUtil.setAudioPermission(mContext,false);
								mCheckPermissionCount++;
						    	return;
							}else
							{
								SettingUtil.setAudioPermission(mContext,true);
								//check for READ_SMS permission
								if( checkSelfPermission( Manifest.permission.READ_SMS )
										!= PackageManager.PERMISSION_GRANTED ){
								
									requestPermissions(new String[]{Manifest.permission.READ_SMS}, 4);
									SettingUtil.setReadSmsPermission(mContext,false);
									mCheckPermissionCount++;
							    	return;
								}else
								{
									SettingUtil.setReadSmsPermission(mContext, true);
									//check for RECEIVE_SMS permission
									if( checkSelfPermission( Manifest.permission.RECEIVE_SMS )
											!= PackageManager.PERMISSION_GRANTED ){
									
										requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, 5);
										SettingUtil.setReceiveSmsPermission(mContext,false);
										mCheckPermissionCount++;
								    	return;
									}else
									{
										SettingUtil.setReceiveSmsPermission(mContext, true);
										//check for WAKE_LOCK permission
										if( checkSelfPermission( Manifest.permission.WAKE_LOCK )
												!= PackageManager.PERMISSION_GRANTED ){
										
											// WAKE_LOCK is a normal permission, granted at install
											// when declared, so this branch normally passes.
											requestPermissions(new String[]{Manifest.permission.WAKE_LOCK}, 6);
											SettingUtil.setAccessWifiStatePermission(mContext,false);
											mCheckPermissionCount++;
											return;
										}else
										{
											SettingUtil.setAccessWifiStatePermission(mContext,true);	
											//check for INTERNET permission
											if( checkSelfPermission( Manifest.permission.INTERNET )
													!= PackageManager.PERMISSION_GRANTED ){
												
												// INTERNET is also a normal permission; once it
												// passes, the chain falls through to the startup
												// step below.
												requestPermissions(new String[]{Manifest.permission.INTERNET}, 7);
												SettingUtil.setAccessNetworkStatePermission(mContext,false);
												mCheckPermissionCount++;
												return;
											}else
											{
												SettingUtil.setAccessNetworkStatePermission(mContext,true);
											}
											
										}
										
									}
									
								}
								
							}
							
						}
						
					}				
		    	
				}
						
		}else{
			
			log(false,"CheckPermission : 퍼미션 사용 허용!!");
			
		}

		if (1 != 0) {
			// Reached only when nothing had to be requested: every missing permission returned
			// early above.
			boolean isFirstTime = SettingUtil.getFirstTime(mContext);
			log(false, "get_isfirstTime_1 : " + isFirstTime);

			//동적권한이 모두 획득된 후 최초 실행여부에 따라 로그인 및 푸시서비스등록 로직을 수행한다.
			if( isFirstTime ){				
				this.checkCtnProcess();
			}
			else if( !isFirstTime ){
				checkUserExist(SettingUtil.getOflnNcode(mContext),SettingUtil.getOflnCtn(mContext));
			}
		}
	}
	
	/**
	 * Posts the login id as receiverId on a new thread. Any 200 or non-200 reply goes to
	 * pushMessageListHandler, which leaves the activity. An exception runs the same exit here on
	 * the worker thread: save the badge count, open DialtactsActivity or place the direct call,
	 * then finish.
	 */
	private void requestPushMessageList() {
		log(true,"get Push Message list !! ");
		Thread nThread = new Thread() {
			@Override
			public void run() {

				try {
					SettingUtil.installDefaultCertificate(GBClientLauncherActivity.this);
					String urlPath = "https://pcms.example/gc/app/GCMPushMessageList.pcms";
					HttpURLConnection conn;
					
					conn = SettingUtil.openConnection(urlPath);
					
					conn.setReadTimeout(1000*15); // milliseconds
					conn.setConnectTimeout(1000*15); // milliseconds
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					
					HashMap<String, String> params = new HashMap<>();

					// mLoginID must already hold the logged-in id; the login handlers set it
					// before starting this chain.
					params.put("receiverId", mLoginID);

					OutputStream outputstream;
					try {
						outputstream = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						// Retry once with a fresh connection after the SSL handshake failure
						SettingUtil.installServerCertificate(GBClientLauncherActivity.this);
						conn = SettingUtil.openConnection(urlPath);
						conn.setReadTimeout(1000*15); // milliseconds
						conn.setConnectTimeout(1000*15); // milliseconds
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						outputstream = conn.getOutputStream();
					}
					
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
					writer.write(SettingUtil.buildQueryString(params));
					writer.flush();
					writer.close();
					outputstream.close();

					conn.connect();

					int responseCode=conn.getResponseCode();  // To Check for 200
					// A non-200 response reaches the handler as a failure.
					if (responseCode == 200) {
						// parsePushMessageList fills the shared list before the handler reads its
						// size.
						String code = parsePushMessageList(conn.getInputStream());

						Message msg = pushMessageListHandler.obtainMessage();

						Bundle b = new Bundle();
						b.putString("CODE", code);
						msg.setData(b);

						pushMessageListHandler.sendMessage(msg);
					} else {
						// A non-200 status is reported as "failure", so the handler saves the
						// badge count and opens the dial screen without notices.
						Message msg = pushMessageListHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", "failure");
						msg.setData(b);
						pushMessageListHandler.sendMessage(msg);
					}

					conn.disconnect();

				} catch (Exception e) {

					e.printStackTrace();
			    	
					// The exception path mirrors the handler's failure branch, so the user still
					// leaves the launcher.
					SettingUtil.setDataSize(mContext, GCAClientNotiReceiver.mBadgeCount);
			    	if(mDirectCallIntent == null){
			    		Intent intent = new Intent(GBClientLauncherActivity.this,DialtactsActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    		intent.putExtra("needNoti", false);
			    		startActivity(intent);
			    	}else{

		    			String strCountryNumber = mDirectCallIntent.getStringExtra("countryNumber");
		    			String strCountryCode = mDirectCallIntent.getStringExtra("countryCode");
		    			String strCalleeAccount = mDirectCallIntent.getStringExtra("calleeAccount");
		    			String strCalleeGB = PhoneNumberUtils.getNumberFromIntent(mDirectCallIntent,getApplicationContext());
		    			
		    			// Mirrors pushMessageListHandler's direct-call branch, using the same four
		    			// extras.
		    			CallLauncher.setDirectCallFlag(false);
		    			CallLauncher.startDirectCall(GBClientLauncherActivity.this, 0, 
		    					strCountryNumber,
		    					strCountryCode,
		    					strCalleeGB,
		    					strCalleeAccount);
		    			
			    	}
			    	
			    	// Ends the launcher on the exception path as well.
			    	finish();			
				}
			}   	
		};		
		nThread.start();
	}
	  


	/**
	 * Closes an open Facebook session, clears its token and removes it as the active session; a
	 * null or closed session is left alone.
	 */
	private void logoutFacebookSession(){
		Session session = Session.getActiveSession();

		if (session != null && !session.isClosed()) {


			// Clears the cached token so the next Facebook login cannot reuse it.
			session.closeAndClearTokenInformation();

			Session.getActiveSession().close();
			Session.setActiveSession(null);

			log(false,"Logout.......");

		}
	}
	
	/**
	 * Returns true if the mobile network info, or failing that the WiMAX info, reports connected.
	 * getNetworkInfo returns null for a missing network type, and the resulting exception is
	 * swallowed, so a missing type gives false.
	 */
	boolean ChkConnectMobile(){
		boolean isMobileConnected = false;
		
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(cm != null){
			try{
				// A null NetworkInfo here jumps to the catch with the result still false.
				NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            isMobileConnected = ni.isConnected();

	            if(!isMobileConnected){ 
	                // WiMAX is checked only when mobile is not connected.
	                ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
	                isMobileConnected = ni.isConnected();
	            }
			} catch(Exception e){	
			}			
		}		
		return isMobileConnected;
	}

    
    
    /**
     * Chooses how to log in. A saved auto-login (value 1, not a first login, not logged out, line
     * authenticated) or the temporary flag set by a free login starts a login, as Facebook or
     * normal depending on the Facebook flag. Otherwise the user goes to GBClientLoginActivity.
     */
    protected void checkAutoLoginProcess() {
	int autoLogin = SettingUtil.getAutoLogin(mContext);
	log(false, "autoLogin : " + autoLogin);
	boolean tempAutoLogin = SettingUtil.getTempAutoLogin(mContext);
	log(false, "tempAutoLogin : " + tempAutoLogin);

	boolean firstLogin = SettingUtil.getFirstLogin(mContext);

	boolean isLogOut = SettingUtil.getIsLogOut(mContext);
	boolean isFacebookLogOut = SettingUtil.getIsFaceBookLogOut(mContext);
	boolean isFacebookLogin = SettingUtil.getIsFacebookLogin(mContext);
	System.out.println("##### autoLogin : " + autoLogin);
	System.out.println("##### firstLogin: " + firstLogin);
	System.out.println("##### IsFacebookLogOut: " + isFacebookLogOut);
	System.out.println("##### IsLogOut: " + isLogOut);
	System.out.println("##### getCtnAuth: " + SettingUtil.getIsCtnAuthYn(this));
	// All five conditions must hold for the saved auto-login path; any one failing moves on to the
	// temporary flag.
	if (autoLogin == 1 && !firstLogin && !isFacebookLogOut && !isLogOut &&  SettingUtil.getIsCtnAuthYn(this)) {
	    System.out.println("########## : 1");
	    log(false, "Login ****");
	    // Facebook sessions post FACEBOOK_LOGIN_PROCESS and others post LOGIN_PROCESS. In both cases the login flag is reset
	    // after the message is posted.
	    if(SettingUtil.getIsFacebookLogin(mContext)) {
		mHandler.sendEmptyMessage(FACEBOOK_LOGIN_PROCESS);
		SettingUtil.setTempAutoLogin(mContext, false);
	    } else {
		mHandler.sendEmptyMessage(LOGIN_PROCESS);
		SettingUtil.setTempAutoLogin(mContext, false);
	    }
	    
	} else if (tempAutoLogin) {
	    System.out.println("########## : 2");
	    log(false, "Login 3 ****");
	    log(false, "tempAutoLogin :" + tempAutoLogin);

	    // The Facebook flag is read once at the top for this branch; the first branch asks
	    // SettingUtil again.
	    if (isFacebookLogin) {
		System.out.println("########## : 2-1");
		log(false, "Login 4 ****");
		log(false, "IsFaceBookLogin :" + isFacebookLogin);
		mHandler.sendEmptyMessage(FACEBOOK_LOGIN_PROCESS);
		SettingUtil.setTempAutoLogin(mContext, false);
	    } else {
		System.out.println("########## : 2-2");
		log(false, "Login 5 ****");
		mHandler.sendEmptyMessage(LOGIN_PROCESS);
		SettingUtil.setTempAutoLogin(mContext, false);
	    }

	} else {
	    log(false, "Login 6 ****");
	    System.out.println("########## : 3");
	    
	    // A pending direct-call intent is reused as the login launch, so its extras reach
	    // GBClientLoginActivity. Without one, START_LOGIN_ACTIVITY is posted after 1500 ms.
	    if (mDirectCallIntent != null) {
		System.out.println("########## : 3-1");
		// The pending direct-call intent becomes the login launch, so its extras reach
		// GBClientLoginActivity.
		mDirectCallIntent.setClass(this, GBClientLoginActivity.class);
		mDirectCallIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mDirectCallIntent);
		finish();
	    } else {
		System.out.println("########## : 3-2");
		// The 1500 ms delay keeps the splash visible before the login screen opens.
		mHandler.sendEmptyMessageDelayed(START_LOGIN_ACTIVITY, 1500);
	    }
	}
    }

    /**
     * Reads the SIM's line number and country, strips the calling-code prefix and saves both. An
     * empty number opens GBClientCtnActivity; otherwise checkUserExist runs with the code and
     * number.
     */
    protected void checkCtnProcess() {
	// GetCtn
	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

	if (tm != null) {
	    log(false, "[ocube] tm data not null");
	} else {
	    log(false, "[ocube] tm data null");
	}

	if (tm.getNetworkCountryIso() != null) {
	    log(false, "[ocube] tm.getNetworkCountryIso() data not null[" + tm.getNetworkCountryIso() + "]");
	} else {
	    log(false, "[ocube] tm.getNetworkCountryIso() data null");
	}

	// The network ISO is read here but replaced below by the SIM ISO, which is the one used for
	// the calling code.
	mDeviceCountryIso = tm.getNetworkCountryIso().toUpperCase();

	if (mDeviceCountryIso != null) {
	    log(false, "[ocube] mDeviceCountryIso data not null[" + mDeviceCountryIso + "]");
	} else {
	    log(false, "[ocube] mDeviceCountryIso data null");
	}

	try {
	    // A missing phone-state permission makes getLine1Number throw; the catch leaves the number
	    // null, and it becomes "" below.
	    mDevicePhoneNumber = tm.getLine1Number();
	} catch (Exception e1) {
	    e1.printStackTrace();
	}

	log(false, "[ocube] mDevicePhoneNumber_debug 1 = [" + mDevicePhoneNumber + "]");
	// From here on the number is never null, so the startsWith and equals calls below are safe.
	if (mDevicePhoneNumber == null)
	    mDevicePhoneNumber = "";

	log(false, "[ocube] mDevicePhoneNumber_debug 2 = [" + mDevicePhoneNumber + "]");

	// The SIM country ISO selects the calling code through SettingUtil.getCountryCallCode.
	mDeviceCountryIso = tm.getSimCountryIso();
	log(false, "[ocube] mDeviceCountryIso_debug 3 = [" + mDeviceCountryIso + "]");

	// m_nCode is stored as the ncode and sent to checkUserExist.
	m_nCode = SettingUtil.getCountryCallCode(mDeviceCountryIso);
	log(false, "[ocube] nCode_debug 4 = [" + m_nCode + "]");

	// Example with code "82": "+821012345678" loses "+82" to give "1012345678", and a leading "0"
	// is added to give "01012345678". With code "1", "+15551234567" loses two characters to give
	// "5551234567".
	if (mDevicePhoneNumber.startsWith("+" + m_nCode)) {
	    log(false, "[ocube] nCode_debug 5 = [" + mDevicePhoneNumber + "] [" + m_nCode + "]");

	    if (m_nCode.equals("82")) {
		// Only code "82" gets the leading zero added back; other countries keep the bare national
		// number.
		mDevicePhoneNumber = mDevicePhoneNumber.substring("+82".length());

		if (mDevicePhoneNumber.startsWith("0") == false) {
		    mDevicePhoneNumber = "0" + mDevicePhoneNumber;
		}
	    } else {
		// Removes the plus sign and the code digits: length plus one characters.
		mDevicePhoneNumber = mDevicePhoneNumber.substring(m_nCode.length() + 1);
	    }
	} else {
	    log(false, "[ocube] nCode_debug 6 = [" + mDevicePhoneNumber + "] [" + m_nCode + "]");

	    // A number without "+" loses the code only if it starts with those digits. For example,
	    // "821012345678" becomes "1012345678", and here no zero is added.
	    if (mDevicePhoneNumber.startsWith(m_nCode)) {
		if (m_nCode != null && m_nCode.length() > 0) {
		    mDevicePhoneNumber = mDevicePhoneNumber.substring(m_nCode.length());
		}
	    }
	}

	log(false, "[ocube] nCode_debug 7 = [" + mDevicePhoneNumber + "] [" + m_nCode + "]");

	// The number and code are saved before the branch, so GBClientCtnActivity sees the empty value
	// in that case.
	SettingUtil.setCtnNumber(mContext, mDevicePhoneNumber);
	SettingUtil.setNcode(mContext, m_nCode);
	log(false, "putNcode_3: " + m_nCode);
	
	// An empty number resets user info and hands over to GBClientCtnActivity for entering it.
	if (mDevicePhoneNumber.equals("")) {
		SettingUtil.resetUserInfo(mContext);
	    Intent intent = new Intent(this, GBClientCtnActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();
	} else {
		// Called on the main thread; checkUserExist starts its own thread for the request.
		checkUserExist(m_nCode, mDevicePhoneNumber);
	}
    }

    /**
     * Runs the permission check, which also continues startup once everything is granted.
     */
    protected void checkFirstTimeProcess() {
	checkPermissions();
    }

    /**
     * Wi-Fi connected goes straight to CHECK_UPDATE. Otherwise roaming and the mobile-data state
     * choose a dialog. Data off shows an error that only finishes, or offers network settings when
     * not roaming. Data on shows a charge warning unless skipped before, and continues only if the
     * mobile network is connected.
     */
    protected void checkNetworkStatus() {
	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	// Roaming picks between the roaming and local versions of the charge and error dialogs.
	boolean roaming = tm.isNetworkRoaming();
	ConnectivityManager connm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo mobile = connm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	NetworkInfo wifi = connm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	boolean isData = false;

	// From API 21 the connection state decides isData; older versions ask whether mobile data is
	// switched on.
	if (android.os.Build.VERSION.SDK_INT >= 21) {
	    isData = ChkConnectMobile();
	} else {
	    // Older platforms expose the mobile data switch only through a hidden method
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    Method method;
	    try {
		// Any reflection failure is swallowed and leaves isData false, which shows the
		// data-disabled dialog.
		method = Class.forName(cm.getClass().getName())
			.getDeclaredMethod("getMobileDataEnabled");

		method.setAccessible(true);
		isData = (Boolean) method.invoke(cm);
	    } catch (Exception e) {
	    }

	}

	// Wi-Fi skips every charge warning.
	if (wifi.isConnected()) {
	    mHandler.sendEmptyMessage(CHECK_UPDATE);
	} else {
	    // Roaming data uses its own don't-show-again flag, separate from the local data alert.
	    if (roaming) {
		if (isData) {
		    // The warning is skipped once the user ticked the box on an earlier run.
		    if (!SettingUtil.getRoamingDataAlert(mContext)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			View checkbox_layout = inflater.inflate(R.layout.checkbox, null);
			final CheckBox roamingDontShowAgain = (CheckBox) checkbox_layout.findViewById(R.id.skip);
			builder.setView(checkbox_layout);
			builder.setTitle(R.string.launcher_roaming_charge_alert_title);
			builder.setIcon(R.drawable.ic_dialog_menu_generic);
			builder.setMessage(R.string.launcher_roaming_charge_alert);
			builder.setCancelable(false);
			
			builder.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				// The box choice is saved before the network check, so it holds even if the
				// connection check then fails.
				if (roamingDontShowAgain.isChecked()) {
				    SettingUtil.setRoamingDataAlert(mContext, true);
				}
				dialog.dismiss();
				// Accepting the charge warning is not enough. The mobile network must also be
				// connected before CHECK_UPDATE is posted.
				if (mobile != null && mobile.isConnected()) {
				    mHandler.sendEmptyMessage(CHECK_UPDATE);
				} else {
				    AlertDialog.Builder builder = new AlertDialog.Builder(GBClientLauncherActivity.this);
				    builder.setTitle(R.string.launcher_network_error);
				    builder.setIcon(R.drawable.ic_dialog_menu_generic);
				    builder.setMessage(R.string.launcher_network_disconnected);
				    builder.setCancelable(false);
				    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				        	dialog.dismiss();
				        	finish();
				            }
				    });
				    
				    builder.show();
				}
			    }

			});
			builder.setNegativeButton(R.string.string_popup_btn_cancel, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();			
				finish();
			    }
			});
			builder.show();
		    } else {
			// With the warning already dismissed for good, only the connection state decides.
			if (mobile != null && mobile.isConnected()) {
			    mHandler.sendEmptyMessage(CHECK_UPDATE);
			} else {
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(R.string.launcher_network_error);
			    builder.setIcon(R.drawable.ic_dialog_menu_generic);
			    builder.setMessage(R.string.launcher_network_disconnected);
			    builder.setCancelable(false);
			    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
			        	finish();
			            }
			    });
			    
			    builder.show();
			}
		    }
		} else {
		    // Mobile data off while roaming offers no settings shortcut; OK only finishes.
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(R.string.launcher_network_error);
		    builder.setIcon(R.drawable.ic_dialog_menu_generic);
		    builder.setMessage(R.string.launcher_data_network_disable_roaming);
		    builder.setCancelable(false);
		    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    	finish();
		        }
		    });
		    
		    builder.show();
		}
	    } else {
		// Not roaming: the same pattern with the local charge warning and the data alert flag.
		if (isData) {
		    // The local data alert has its own don't-show-again flag.
		    if (!SettingUtil.getDataAlert(mContext)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			View checkbox_layout = inflater.inflate(R.layout.checkbox, null);
			final CheckBox dontShowAgain = (CheckBox) checkbox_layout.findViewById(R.id.skip);
			builder.setView(checkbox_layout);
			builder.setTitle(R.string.launcher_charge_alert_title);
			builder.setIcon(R.drawable.ic_dialog_menu_generic);
			builder.setMessage(R.string.launcher_charge_alert);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				if (dontShowAgain.isChecked()) {
				    SettingUtil.setDataAlert(mContext, true);
				}
				dialog.dismiss();
				if (mobile != null && mobile.isConnected()) {
				    mHandler.sendEmptyMessage(CHECK_UPDATE);
				} else {
				    AlertDialog.Builder builder = new AlertDialog.Builder(GBClientLauncherActivity.this);
				    builder.setTitle(R.string.launcher_network_error);
				    builder.setIcon(R.drawable.ic_dialog_menu_generic);
				    builder.setMessage(R.string.launcher_network_disconnected);
				    builder.setCancelable(false);
				    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				        	dialog.dismiss();
				        	finish();
				            }
				    });
				    
				    builder.show();
				}
			    }

			});
			builder.setNegativeButton(R.string.launcher_popup_btn_cancel, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();			
				finish();
			    }
			});
			builder.show();
		    } else {
			if (mobile != null && mobile.isConnected()) {
			    mHandler.sendEmptyMessage(CHECK_UPDATE);
			} else {
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(R.string.launcher_network_error);
			    builder.setIcon(R.drawable.ic_dialog_menu_generic);
			    builder.setMessage(R.string.launcher_network_disconnected);
			    builder.setCancelable(false);
			    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
			        	finish();
			            }
			    });
			    
			    builder.show();
			}
		    }
		} else {
		    // Mobile data off locally: OK finishes, and the second button opens the network
		    // settings.
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(R.string.launcher_network_error);
		    builder.setIcon(R.drawable.ic_dialog_menu_generic);
		    builder.setMessage(R.string.launcher_data_network_disable_local);
		    builder.setCancelable(false);
		    builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    	finish();
		        }
		    });
		    // Opens the phone app's network settings screen and finishes, so the user restarts the
		    // app after turning data on.
		    builder.setNegativeButton(R.string.launcher_network_setting, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	int version = android.os.Build.VERSION.SDK_INT;
			    	// Below API 16 the phone settings screen is addressed directly; from 16 on,
			    	// the mobile network settings screen.
			    	if(version< 16){			    		 
			    	        Intent dialIntent = new Intent("android.settings.NETWORK_OPERATOR_SETTINGS");
			    	        ComponentName cn = new ComponentName("com.android.phone", "com.android.phone.Settings");	    		 
			    	        dialIntent.setComponent(cn);
			    	        startActivity(dialIntent);  
							dialog.dismiss();
							finish();
			             }else{
			    	    Intent intent;
			    	    ComponentName comp = null;
			    	    // The component is named explicitly; if it is missing on the device,
			    	    // startActivity throws from this click handler.
			    	    comp = new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings");
			    	    intent = new Intent("android.settings.NETWORK_OPERATOR_SETTINGS");
			    	    intent.addCategory(Intent.ACTION_MAIN);
			    	    intent.setComponent(comp);
			    	    startActivity(intent);
			    	    dialog.dismiss();	
			    	    finish();
			    	}
			    }
			});
		    
		    builder.show();
		}
	    }
	}	
    }
    
    /**
     * Indirection used by CHECK_UPDATE; the version request runs on its own thread.
     */
    protected void checkUpdate() {
	checkAppVersion();
    }

    
    /**
     * Builds the campaign fields for the app-view hit sent from onResume. For example, a URI with
     * authority "host" and no utm_source records medium "referral" with source "host".
     */
    Map<String, String> getReferrerMapFromUri(Uri uri) {
	MapBuilder referrerBuilder = new MapBuilder();
	// If no URI, return an empty packet.
	if (uri == null) {
	    return referrerBuilder.build();
	}

	// If the utm_source parameter is present, take the campaign parameters
	// from the URL.
	if (uri.getQueryParameter("utm_source") != null) {
	    referrerBuilder.setCampaignParamsFromUrl(uri.toString());
	    return referrerBuilder.build();
	}

	// Otherwise record a referral with the URI authority as its source.
	if (uri.getAuthority() != null) {
	    referrerBuilder.set("&cm", "referral");
	    referrerBuilder.set("&cs", uri.getAuthority());
	}

	return referrerBuilder.build();
    }


    /**
     * Only REQUEST_AUTH_NOTI with RESULT_OK is acted on. An auth_result of "OK" saves the flag and
     * starts setupLauncher; any other value saves false and ends the process. A cancelled result
     * does neither and leaves the splash screen showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch(requestCode){
	case REQUEST_AUTH_NOTI:
	    if (resultCode == RESULT_OK) {
		System.out.println("@@@@@@@@@@@@@@@@@ : " + data.getExtras().get("auth_result"));
		// Comparing from the literal avoids an exception when auth_result is missing.
		if("OK".equals((String) data.getExtras().get("auth_result"))){
		    SettingUtil.setAuthInfo(mContext, true);
		    setupLauncher();
		}else{
		    // A refusal is saved, so the next launch shows the auth screen again.
		    SettingUtil.setAuthInfo(mContext, false);
		    moveTaskToBack(true);
		    finish();
		    android.os.Process.killProcess(android.os.Process.myPid());
		}
		
	    }
	    break;
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Applies the locale before setContentView so the layout inflates with it. A first launch
	 * detects the index from the system locale, and later launches reapply the saved one. A rooted
	 * device gets a toast and finishes; otherwise the auth-info screen runs first unless it was
	 * already accepted.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log(true, "onCreate()...");
		
		// Must come before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Assigned before anything else uses SettingUtil, since every setting call needs it.
		mContext = getBaseContext();

		// On the first launch the locale index is detected and saved; after that the saved index
		// is applied.
		if(SettingUtil.getFirstTime(mContext)) {
			applyLocaleIndex();
		} else {
			SettingUtil.LOCALE_INDEX = SettingUtil.getLocaleSet(mContext);
			SettingUtil.applyLocale(GBClientLauncherActivity.this);
		}

		setContentView(R.layout.launch_splash);
		
		// Checked before any network work; "Y" stops startup here.
		mIsRooting = SettingUtil.checkRootingState();	
		log(false, "IsRooting : "+mIsRooting);
		if(mIsRooting.equals("Y")){
			Toast.makeText(getApplicationContext(), R.string.login_fail_rooting, Toast.LENGTH_SHORT).show();
			finish();	
			return;
		}		
		// Until the auth-info screen has been accepted, setupLauncher waits for onActivityResult.
		if (!SettingUtil.getAuthInfo(mContext)) {			
			Intent intent = new Intent();
			intent.setClass(GBClientLauncherActivity.this, GBClientAuthInfoActivity.class);
			// request code for the auth info setup screen
			startActivityForResult(intent, REQUEST_AUTH_NOTI);
		} else {
			setupLauncher();
		}
	}
	
	/**
	 * Dismisses a showing progress dialog so its window does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The null check covers destruction before setupLauncher created the dialog.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * The new intent is not stored with setIntent, so getIntent in onResume still returns the
	 * original launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * Clearing isForeground makes every later dialog wait in mMissedDialog until onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mIsPause = true;
		isForeground = false;
	}

	/**
	 * A grant for request codes 0 to 6 calls checkPermissions again, which asks for the next
	 * missing permission and returns. Code 7 and any denial fall through to the overall state: all
	 * granted continues startup, otherwise CHECK_PERMISSION_POP is posted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 0:
				boolean isGrantedPhone = false;
				// An empty result array, which a cancelled request produces, leaves the granted
				// flag false.
				if(grantResults != null && grantResults.length == 1) {
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
						SettingUtil.setCallPermission(mContext, true);
						isGrantedPhone = true;
					} else {
						SettingUtil.setCallPermission(mContext, false);
						isGrantedPhone = false;
					}
				}
				// Counted for every answer, granted or not; the counter is reset at the end of
				// this method.
				mRequestPermissionCount++;
				if(isGrantedPhone) {
					checkPermissions();
					return;
				}
				break;
			case 1:
				boolean isGrantedContacts = false;
				if(grantResults != null && grantResults.length == 1) {
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
						SettingUtil.setContactPermission(mContext, true);
						isGrantedContacts = true;
					} else {
						SettingUtil.setContactPermission(mContext, false);
						isGrantedContacts = false;
					}
				}
				mRequestPermissionCount++;
				if(isGrantedContacts) {
					checkPermissions();
					return;
				}
				break;
			case 2:
				boolean isGrantedStorage = false;
				if(grantResults != null && grantResults.length == 1) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						SettingUtil.setExStoragePermission(mContext, true);
						isGrantedStorage = true;
					} else {
						SettingUtil.setExStoragePermission(mContext, false);
						isGrantedStorage = false;
					}
				}
				mRequestPermissionCount++;
				if(isGrantedStorage) {
					checkPermissions();
					return;
				}
				break;
			case 3:
				boolean isGrantedLocation = false;
				if(grantResults != null && grantResults.length == 1) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						SettingUtil.setLocationPermission(mContext, true);
						isGrantedLocation = true;
					} else {
						SettingUtil.setLocationPermission(mContext, false);
						isGrantedLocation = false;
					}
				}
				mRequestPermissionCount++;
				if(isGrantedLocation) {
					checkPermissions();
					return;
				}
				break;
			case 4:
				boolean isGrantedCamera = false;
				if(grantResults != null && grantResults.length == 1) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						SettingUtil.setCameraPermission(mContext, true);
						isGrantedCamera = true;
					} else {
						SettingUtil.setCameraPermission(mContext, false);
						isGrantedCamera = false;
					}
				}
				mRequestPermissionCount++;
				if(isGrantedCamera) {
					checkPermissions();
					return;
				}
				break;
			case 5:
				boolean isGrantedSMS = false;
				if(grantResults != null && grantResults.length == 1) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						SettingUtil.setReadSmsPermission(mContext, true);
						isGrantedSMS = true;
					} else {
						SettingUtil.setReadSmsPermission(mContext, false);
						isGrantedSMS = false;
					}
				}
				mRequestPermissionCount++;
				if(isGrantedSMS) {
					checkPermissions();
					return;
				}
				break;
			case 6:
				boolean isGrantedAccounts = false;
				if(grantResults != null && grantResults.length == 1) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						SettingUtil.setAccountPermission(mContext, true);
						isGrantedAccounts = true;
					} else {
						SettingUtil.setAccountPermission(mContext, false);
						isGrantedAccounts = false;
					}
				}
				mRequestPermissionCount++;
				if(isGrantedAccounts) {
					checkPermissions();
					return;
				}
				break;
			case 7:
				if(grantResults != null && grantResults.length == 1) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						SettingUtil.setOverlayPermission(mContext, true);
					} else {
						SettingUtil.setOverlayPermission(mContext, false);
					}
				}
				mRequestPermissionCount++;
				break;
		}
		// Reached on denial or after the last request. getPermissionState decides whether to
		// continue startup or show the permission prompt.
		if(SettingUtil.getPermissionState(mContext)) {
			boolean getisfirstTime = SettingUtil.getFirstTime(mContext);
			log(false, "get_isfirstTime_1 : " + getisfirstTime);

			if(getisfirstTime) {
				checkCtnProcess();
			} else {
				if(!getisfirstTime) {
					checkUserExist(SettingUtil.getOflnNcode(mContext), SettingUtil.getOflnCtn(mContext));
				}
			}
		} else {
			// not all permissions granted
			mHandler.sendEmptyMessage(CHECK_PERMISSION_POP);
		}
		// Both counters return to 0 after each answer, so they count within a single callback
		// only.
		mRequestPermissionCount = 0;
		mCheckPermissionCount = 0;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Sends an app-view hit with referral data, marks the activity as foreground and replays a
	 * dialog missed while paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();

		// getIntent still returns the launch intent, so its data URI is the same on every resume.
		Uri intentUri = intent.getData();
		log(false, "Tracking_URL : " + intentUri);
		MapBuilder appView = MapBuilder.createAppView();
		// tel: URIs carry no campaign data, so only other URIs, or none, are passed to
		// getReferrerMapFromUri.
		if( intentUri == null || !intentUri.toString().startsWith("tel:")) {
			appView.setAll(getReferrerMapFromUri(intentUri));
		}
		ClientPhoneApp.getGaTracker().send(appView.build());
		
		mIsPause = false;
		isForeground = true;
		// The replay is an empty message, so the dialog is rebuilt from its code without
		// arguments.
		if (mMissedDialog != 0) {
			mHandler.sendEmptyMessage(mMissedDialog);
		}
		
		// On debug builds below API 21, stale error logs are deleted each time the activity
		// resumes.
		if ((Build.VERSION.SDK_INT < 21) && ContactsMain.DEBUG) {
			ErrorReporter.deleteStaleLogs();
		}
		// Reports an app activation event to the Facebook SDK on every resume.
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}

	/**
	 * Only logs; no startup step depends on onStart.
	 */
	@Override
	protected void onStart() {
		log(false, "onStart......");
		super.onStart();
	}

	@Override
	protected void onStop() {
		log(false, "onStop......");
		super.onStop();
	}

	/**
	 * Holds the normal login reply. parseLoginResult fills every field, with "" as the default, so
	 * the Bundle in loginProcess never gets null values from it.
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
		String gnrt;
		String smtpNo;
		String smtpMgmtNo;
		String smtpRegiYn;
		String cupnChrgYn;
		String GashRegYn;
		String flag;

		public LoginResult(String code, String mac, String detailcode,
						   String credit, String point, String agentcode,
						   String virnumber, String lang, String gnrt,
						   String smtpNo, String smtpMgmtNo, String smtpRegiYn,String cupnChrgYn,String GashRegYn,String flag) {
			this.code = code;
			this.mac = mac;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
			this.agentcode = agentcode;
			this.virnumber = virnumber;
			this.lang = lang;
			this.gnrt = gnrt;
			this.smtpNo = smtpNo;
			this.smtpMgmtNo = smtpMgmtNo;
			this.smtpRegiYn = smtpRegiYn;
			this.cupnChrgYn = cupnChrgYn;
			this.GashRegYn = GashRegYn;
			this.flag = flag;
		}
	}
}
