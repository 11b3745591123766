/*
 * Registers a new account from an id, a domain and a password, then logs in with the same
 * credentials and opens the dialer screen. The sign-up button runs local checks, then
 * checkRootingAndProceed, which posts SIGNUP_PROCESS to mHandler after one second. signupProcess
 * posts a type "1" form on a worker thread, and its parsed reply reaches signup_handler; on
 * success that handler posts LOGIN_PROCESS, and loginProcess sends a type "2" form whose reply
 * goes to handler. handler stores the account row, starts the user-exist and device-info requests,
 * and deviceInfoHandler then launches the dialer and finishes. Failures map server detail codes to
 * mHandler message ids, each of which shows a dialog; mMissedDialog holds back a dialog that comes
 * in while the activity is paused.
 */
package com.priralio.GCAClient.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.AppActivityManager;
import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.service.LogHelper;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GBClientSignupActivity
  extends Activity
  implements View.OnClickListener
{
  /**
   * Shared activity manager; its finishLoginActivity is called by deviceInfoHandler just before
   * this activity finishes.
   */
  private AppActivityManager mActivityManager = AppActivityManager.getInstance();
  private Context mContext;
  /**
   * Spinner-only dialog created in initViews. It cannot be cancelled and is shown just before the
   * sign-up timer starts. The failure cases of mHandler, deviceInfoHandler,
   * IsRegularMember_handler and onDestroy dismiss it.
   */
  Dialog mProgressDialog;
  /**
   * Columns read from the user-info provider in deviceInfoHandler, which reads index 1 ("credit")
   * of the first row.
   */
  final String[] infoProjection = { "user_id", "credit", "bonus_point" };
  /**
   * Single-choice domain picker built by showDomainSelectDialog and shown by the domain button.
   */
  AlertDialog mDomainDialog;
  /**
   * Free-text domain field. Choosing position 0 in the picker makes it visible; any other choice
   * sets it to GONE.
   */
  private EditText mDomainEditText;
  private Button mDomainBtn;
  /**
   * Copy of R.array.domains, indexed by the picker position. Entry 0 is the choice that switches
   * to typed input, so mDomains[0] is never appended to an id.
   */
  private String[] mDomains;
  private EditText mIdEditText;
  private EditText mPasswordEditText;
  private EditText mConfirmPasswordEditText;
  private TextView mAgreementTextView;
  private Button mSignupBtn;
  private ImageView mBackBtn;
  /**
   * Request code passed to startActivityForResult when the agreement text is tapped;
   * onActivityResult only forwards to super.
   */
  private static final int START_AGREEMENT_ACTIVITY = 3000;
  private static final int SIGNUP_COMPLETE = 3123;
  /**
   * Message ids for local validation errors; every one is handled by mHandler with an error dialog
   * and none of them dismisses the spinner.
   */
  private final int ERR_MISMATCH_PW = 1003;
  private final int ERR_DIDNT_AGREE = 1004;
  private final int ERR_PASSWORD = 1005;
  private final int ERR_ID_PW_PATTERN = 1006;
  private final int ERR_PASSWORD_ID_SEQ = 1007;
  /**
   * Message ids that start the sign-up and login worker threads from the main thread.
   */
  private final int SIGNUP_PROCESS = 4000;
  private final int LOGIN_PROCESS = 4001;
  /**
   * Server-failure message ids. The result handlers map detail codes "1" to "7" onto 4007 to 4013,
   * and signup_handler also maps "10", "11", "12" and "13" onto 4015, 4016, 4017 and 4021.
   */
  private final int LOGIN_FAILED_MESSAGE = 4002;
  private final int SERVER_TIME_OUT_MESSAGE = 4006;
  private final int LOGIN_FAILED_CODE1 = 4007;
  private final int LOGIN_FAILED_CODE2 = 4008;
  private final int LOGIN_FAILED_CODE3 = 4009;
  private final int LOGIN_FAILED_CODE4 = 4010;
  private final int LOGIN_FAILED_CODE5 = 4011;
  private final int LOGIN_FAILED_CODE6 = 4012;
  private final int LOGIN_FAILED_CODE7 = 4013;
  private final int WRONG_TYPE_ID = 4014;
  private final int LOGIN_FAILED_CODE10 = 4015;
  private final int LOGIN_FAILED_CODE11 = 4016;
  private final int LOGIN_FAILED_CODE12 = 4017;
  private final int SIGNUP_ROOTING_PROCESS = 4018;
  private final int LOGIN_FAILED_CODE16 = 4019;
  private final int LOGIN_FAILED_CODE17 = 4020;
  private final int LOGIN_FAILED_CODE13 = 4021;
  private final int CHECK_PERMISSION_POP = 4022;
  private static final String TAG = GBClientSignupActivity.class.getSimpleName();
  /**
   * Picker position last chosen. 0 means the domain comes from the typed field; any other value
   * means it comes from mDomains or the button text.
   */
  private int mDomainIndex = 0;
  /**
   * Full id in the form id@domain. signupProcess and loginProcess rebuild it on every attempt, and
   * sendDeviceInfo and the stored user row reuse it.
   */
  private String mLoginID = "";
  /**
   * Hex result of SHA-512 over the password text, set on the worker threads; the stored user row
   * holds this hash, not the typed password.
   */
  private String mLoginPW = "";
  /**
   * Result of SettingUtil.checkRootingState; the value "Y" makes checkRootingAndProceed refuse to
   * sign up.
   */
  private String mIsRooting = "";
  /**
   * Sent as "cdata". onCreate sets it equal to mIsRooting. signup_handler replaces it with
   * mIsRooting plus five random letters, so the login request that follows a sign-up carries the
   * longer value.
   */
  private String mIsRootingRandomCode = "";
  /**
   * The four fields below come from the launching intent extras "LoginID", "SelectDomain",
   * "IsFail7" and "SelectPosition", read in onCreate before initViews uses them.
   */
  private String mFail7_LoginId;
  private String mFail7_SelectDomain = "";
  private int mSelectPosition = 0;
  /**
   * True only between onResume and onPause. mHandler shows a dialog only while this is true and
   * otherwise records the message id in mMissedDialog.
   */
  private boolean isForeground = false;
  private boolean mIsLoginFail7 = false;
  /**
   * True while the domain is typed rather than picked. Picker choice 0 sets it, and so does every
   * change to the domain field, even clearing it. The sign-up click uses it to choose which domain
   * check to apply.
   */
  private boolean mIsTextinput = false;
  /**
   * Id of the one dialog that could not be shown while paused, where 0 means none; a later missed
   * dialog overwrites an earlier one. onResume posts it again.
   */
  private int mMissedDialog = 0;
  /**
   * Counts permission requests made and results received; onRequestPermissionsResult resets both
   * to 0 when the stored permission state is not fully granted.
   */
  private int mCheckPermissionCount = 0;
  private int mRequestPermissionCount = 0;
  /**
   * Main-thread dispatcher on msg.what. Dialog cases share one shape: build the dialog, then show
   * it and clear mMissedDialog if the activity is in the foreground, or else store the id so
   * onResume can post it again.
   */
  private Handler mHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      AlertDialog.Builder popup;
      switch (msg.what)
      {
      case ERR_MISMATCH_PW: 
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.signup_title_of_error_dialog);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_err_mismatch_password);
        // OK returns focus to the confirm field so the user can retype it.
        popup.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            GBClientSignupActivity.this.mConfirmPasswordEditText.requestFocus();
            dialog.dismiss();
          }
        });
        // Showing a dialog from a paused activity is deferred through mMissedDialog rather than
        // attempted.
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = ERR_MISMATCH_PW;
        }
        break;
      case ERR_DIDNT_AGREE: 
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.signup_title_of_error_dialog);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_err_agreement);
        popup.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = ERR_DIDNT_AGREE;
        }
        break;
      // Raised when SettingUtil.isValidPassword rejects the password; OK moves focus back to the
      // password field.
      case ERR_PASSWORD: 
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.signup_title_of_error_dialog);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_err_password_format);
        popup.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            GBClientSignupActivity.this.mPasswordEditText.requestFocus();
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = ERR_PASSWORD;
        }
        break;
      // Format error dialog; no code in this class sends ERR_ID_PW_PATTERN.
      case ERR_ID_PW_PATTERN: 
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.signup_title_of_error_dialog);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_err_format);
        popup.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = ERR_ID_PW_PATTERN;
        }
        break;
      // Shared by two checks: the password containing the id, and SettingUtil.hasSequentialBytes
      // finding a sequence.
      case ERR_PASSWORD_ID_SEQ: 
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.signup_title_of_error_dialog);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_err_password_id_seq);
        popup.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = ERR_PASSWORD_ID_SEQ;
        }
        break;
      // Reached from the Timer thread in checkRootingAndProceed, so the worker thread is started
      // from the main thread with the spinner already showing.
      case SIGNUP_PROCESS: 
        GBClientSignupActivity.this.signupProcess();
        break;
      // Posted by signup_handler after a successful sign-up, so the login reuses the password and
      // the domain state entered for the sign-up.
      case LOGIN_PROCESS: 
        GBClientSignupActivity.this.loginProcess();
        break;
      // Only hides the spinner; no dialog is shown.
      case LOGIN_FAILED_MESSAGE: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        break;
      // Catch-all for a non-200 reply, a thrown exception, or a missing or unmapped detail code.
      // The dialog cannot be cancelled, and OK finishes the activity, so the user must start
      // again.
      case SERVER_TIME_OUT_MESSAGE: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.launcher_network_error);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.login_server_no_response_summary);
        popup.setCancelable(false);
        popup.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
            GBClientSignupActivity.this.finish();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = SERVER_TIME_OUT_MESSAGE;
        }
        break;
      // Detail code "1" reuses the sign-up error title and moves focus to the password field on
      // OK; the later codes use the setting_notify title and a dialog that cannot be cancelled.
      case LOGIN_FAILED_CODE1: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.signup_title_of_error_dialog);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_fail_code1);
        popup.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            GBClientSignupActivity.this.mPasswordEditText.requestFocus();
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = LOGIN_FAILED_CODE1;
        }
        break;
      // Codes 2 to 13 differ only in their message string; OK just dismisses, leaving the form in
      // place for another attempt.
      case LOGIN_FAILED_CODE2: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.setting_notify);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_fail_code2);
        popup.setCancelable(false);
        popup.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = LOGIN_FAILED_CODE2;
        }
        break;
      case LOGIN_FAILED_CODE3: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.setting_notify);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_fail_code3);
        popup.setCancelable(false);
        popup.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = LOGIN_FAILED_CODE3;
        }
        break;
      case LOGIN_FAILED_CODE4: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.setting_notify);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_fail_code4);
        popup.setCancelable(false);
        popup.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = LOGIN_FAILED_CODE4;
        }
        break;
      case LOGIN_FAILED_CODE5: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.setting_notify);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_fail_code5);
        popup.setCancelable(false);
        popup.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = LOGIN_FAILED_CODE5;
        }
        break;
      case LOGIN_FAILED_CODE6: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.setting_notify);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_fail_code6);
        popup.setCancelable(false);
        popup.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = LOGIN_FAILED_CODE6;
        }
        break;
      case LOGIN_FAILED_CODE7: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.setting_notify);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_fail_code7);
        popup.setCancelable(false);
        popup.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = LOGIN_FAILED_CODE7;
        }
        break;
      // Raised by the sign-up click before the spinner is ever shown, so this case does not
      // dismiss the spinner.
      case WRONG_TYPE_ID: 
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.setting_notify);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.request_password_wrong_id);
        popup.setCancelable(false);
        popup.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = WRONG_TYPE_ID;
        }
        break;
      case LOGIN_FAILED_CODE10: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.setting_notify);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_fail_code10);
        popup.setCancelable(false);
        popup.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = LOGIN_FAILED_CODE10;
        }
        break;
      case LOGIN_FAILED_CODE11: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.setting_notify);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_fail_code11);
        popup.setCancelable(false);
        popup.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = LOGIN_FAILED_CODE11;
        }
        break;
      case LOGIN_FAILED_CODE12: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.setting_notify);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_fail_code12);
        popup.setCancelable(false);
        popup.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = LOGIN_FAILED_CODE12;
        }
        break;
      // Raised by checkRootingAndProceed instead of starting the timer, so there is no spinner to
      // dismiss.
      case SIGNUP_ROOTING_PROCESS: 
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.signup_title_of_error_dialog);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_fail_rooting);
        popup.setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            GBClientSignupActivity.this.mPasswordEditText.requestFocus();
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = SIGNUP_ROOTING_PROCESS;
        }
        break;
      case LOGIN_FAILED_CODE16: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.setting_notify);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.login_server_error_16);
        popup.setCancelable(false);
        popup.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = LOGIN_FAILED_CODE16;
        }
        break;
      case LOGIN_FAILED_CODE17: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.setting_notify);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.login_server_error_17);
        popup.setCancelable(false);
        popup.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = LOGIN_FAILED_CODE17;
        }
        break;
      case LOGIN_FAILED_CODE13: 
        if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
          GBClientSignupActivity.this.mProgressDialog.dismiss();
        }
        popup = new AlertDialog.Builder(GBClientSignupActivity.this);
        popup.setTitle(R.string.setting_notify);
        popup.setIcon(R.drawable.ic_dialog_menu_generic);
        popup.setMessage(R.string.signup_fail_code13);
        popup.setCancelable(false);
        popup.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        if (GBClientSignupActivity.this.isForeground)
        {
          popup.show();
          GBClientSignupActivity.this.mMissedDialog = 0;
        }
        else
        {
          GBClientSignupActivity.this.mMissedDialog = LOGIN_FAILED_CODE13;
        }
        break;
      // mPermissionDlg is a Builder, and each show() creates a new dialog. The
      // mIsPermissionDlgShow guard keeps a repeated message, or a replay from onResume, from
      // stacking a second copy. Both of its buttons clear the flag before killing the process.
      case CHECK_PERMISSION_POP: 
        GBClientSignupActivity.log(false, "Show_CHECK_PERMISSION_POP");
        if (GBClientSignupActivity.this.isForeground)
        {
          if (!GBClientSignupActivity.this.mIsPermissionDlgShow)
          {
            GBClientSignupActivity.this.mIsPermissionDlgShow = true;
            GBClientSignupActivity.this.mPermissionDlg.show();
            GBClientSignupActivity.this.mMissedDialog = 0;
          }
        }
        else {
          GBClientSignupActivity.this.mMissedDialog = CHECK_PERMISSION_POP;
        }
        break;
      }
    }
  };
  /**
   * Receives the parsed sign-up reply on the main thread from signupProcess. It refreshes the
   * rooting code, then either chains into the login or turns the detail code into a dialog
   * message.
   */
  private final Handler signup_handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      String code = msg.getData().getString("CODE");
      String mac = msg.getData().getString("MAC");
      String detail_code = msg.getData().getString("DETAIL_CODE");
      String gnrt = msg.getData().getString("GNRT");
      
      // Rooting state is checked again on every reply. The new random suffix means the following
      // loginProcess sends a cdata different from the one used for the sign-up, for example "N"
      // plus five letters.
      GBClientSignupActivity.this.mIsRooting = SettingUtil.checkRootingState();
      GBClientSignupActivity.log(false, "IsRooting : " + GBClientSignupActivity.this.mIsRooting);
      
      GBClientSignupActivity.this.mIsRootingRandomCode = (GBClientSignupActivity.this.mIsRooting + SettingUtil.randomLetters(5));
      GBClientSignupActivity.log(false, "IsRootingRandomCode : " + GBClientSignupActivity.this.mIsRootingRandomCode);
      // code cannot be null on this path, because parseSignUpResult starts from "failure" and only
      // replaces it with parsed element text.
      if (code.equals("success"))
      {
        GBClientSignupActivity.log(true, "signupProcess() end !!!!");
        SettingUtil.setIsFreeLoginSignUp(GBClientSignupActivity.this.mContext, false);
        // Only "1" or "2" change the stored flag; a null or any other GNRT value leaves it as it
        // was.
        if ((gnrt != null) && (gnrt.equals("1"))) {
          SettingUtil.setCtnEmpty(GBClientSignupActivity.this.mContext, true);
        } else if ((gnrt != null) && (gnrt.equals("2"))) {
          SettingUtil.setCtnEmpty(GBClientSignupActivity.this.mContext, false);
        }
        Toast.makeText(GBClientSignupActivity.this, R.string.signup_complete, Toast.LENGTH_SHORT).show();
        
        // Sends a single analytics event with category "CONV" and action "RGR" for each successful
        // sign-up.
        EasyTracker.getInstance(GBClientSignupActivity.this.mContext).send(MapBuilder.createEvent("CONV", "RGR", null, null).build());
        GBClientSignupActivity.log(true, "code:" + code + " mac:" + mac + " detail_code:" + detail_code);
        // The account now exists, so the same form values are sent again as a login through
        // LOGIN_PROCESS.
        GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_PROCESS);
      }
      else
      {
        GBClientSignupActivity.log(true, "code:" + code + " mac:" + mac + " detail_code:" + detail_code);
        // String codes map to dialog ids. For example "5" goes to LOGIN_FAILED_CODE5, while "8",
        // "9", any other code, or a null code fall through to the timeout dialog.
        if (detail_code != null)
        {
          if (detail_code.equals("1"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE1);
          }
          else if (detail_code.equals("2"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE2);
          }
          else if (detail_code.equals("3"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE3);
          }
          else if (detail_code.equals("4"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE4);
          }
          else if (detail_code.equals("5"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE5);
          }
          else if (detail_code.equals("6"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE6);
          }
          else if (detail_code.equals("7"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE7);
          }
          else if (detail_code.equals("10"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE10);
          }
          else if (detail_code.equals("11"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE11);
          }
          else if (detail_code.equals("12"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE12);
          }
          else if (detail_code.equals("13"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE13);
          }
          else
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
          }
        }
        else {
          GBClientSignupActivity.this.mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
        }
      }
    }
  };
  /**
   * Receives the parsed login reply on the main thread. On success it records the server values in
   * settings and the user-info provider, then starts the device-info request whose handler leaves
   * this screen. On failure it maps the detail code to a dialog.
   */
  private final Handler handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      String code = msg.getData().getString("CODE");
      String mac = msg.getData().getString("MAC");
      String detail_code = msg.getData().getString("DETAIL_CODE");
      String credit = msg.getData().getString("CREDIT");
      String point = msg.getData().getString("POINT");
      String agentcode = msg.getData().getString("AGENT_CODE");
      String virnumber = msg.getData().getString("VIR_NUMBER");
      String gnrt = msg.getData().getString("GNRT");
      String smtpNo = msg.getData().getString("SMTP_NUMBER");
      String smtpMgmtNo = msg.getData().getString("SMTP_MG_NUMBER");
      String smtpRegiYn = msg.getData().getString("SMTP_REGI_YN");
      // The coupon flag is already written to settings while the reply is parsed, so its value is
      // not used here.
      msg.getData().getString("CUPN_CHRG_YN");
      if (code.equals("success"))
      {
        GBClientSignupActivity.log(true, "loginProcess() end !!!!");
        
        // Runs on its own worker thread alongside the steps below, using the stored country code
        // and decrypted phone number. Its reply only sets the user type in
        // IsRegularMember_handler, or shows the timeout dialog on failure.
        GBClientSignupActivity.this.sendUserExistCheck(SettingUtil.getNcode(GBClientSignupActivity.this.mContext), SettingUtil.getDecryptedCtnNumber(GBClientSignupActivity.this.mContext));
        
        SettingUtil.setIsFreeLoginSignUp(GBClientSignupActivity.this.mContext, false);
        if ((gnrt != null) && (gnrt.equals("1"))) {
          SettingUtil.setCtnEmpty(GBClientSignupActivity.this.mContext, true);
        } else if ((gnrt != null) && (gnrt.equals("2"))) {
          SettingUtil.setCtnEmpty(GBClientSignupActivity.this.mContext, false);
        }
        // Both SettingUtil calls run before the new user row is inserted below.
        SettingUtil.installDefaultCertificate(GBClientSignupActivity.this.mContext);
        SettingUtil.resetUserInfo(GBClientSignupActivity.this.mContext);
        
        // Encrypts the raw password text with AES, using provision key "1" as the key bytes. With
        // PKCS5 padding the output is always a multiple of 16 bytes: a 9-character ASCII password
        // gives 16 bytes, and a 16-character one gives 32. If any listed exception is caught,
        // encrypted stays null and that null is what the row stores.
        Cipher c = null;
        byte[] encrypted = null;
        try
        {
          c = Cipher.getInstance("AES/ECB/PKCS5Padding");
          SecretKeySpec k = new SecretKeySpec(GBContactsCountryProvider.getInstance().getProvisonKey("1").getBytes(), "AES");
          c.init(Cipher.ENCRYPT_MODE, k);
          encrypted = c.doFinal(GBClientSignupActivity.this.mPasswordEditText.getText().toString().getBytes());
        }
        catch (InvalidKeyException e)
        {
          e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
          e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
          e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
          e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
          e.printStackTrace();
        }
        // Both values arrive already trimmed by parseLoginResult.
        SettingUtil.setIsSetSmtpNumber(GBClientSignupActivity.this.mContext, smtpNo);
        SettingUtil.setIsSetSmtpMgNumber(GBClientSignupActivity.this.mContext, smtpMgmtNo);
        // Only "Y" or "N" change the stored flag; any other value leaves the earlier setting in
        // place.
        if (smtpRegiYn.equals("Y")) {
          SettingUtil.setSmtpRegiEnable(GBClientSignupActivity.this.mContext, true);
        } else if (smtpRegiYn.equals("N")) {
          SettingUtil.setSmtpRegiEnable(GBClientSignupActivity.this.mContext, false);
        }
        // One row holds the id, the SHA-512 password, the MAC and credit values returned by the
        // server, and the AES-encrypted password.
        ContentValues values = new ContentValues();
        values.put("user_id", GBClientSignupActivity.this.mLoginID);
        values.put("user_password", GBClientSignupActivity.this.mLoginPW);
        values.put("mac", mac);
        values.put("credit", credit);
        values.put("bonus_point", point);
        values.put("agent_code", agentcode);
        values.put("vir_number", virnumber);
        values.put("pw_for_provision", encrypted);
        
        GBClientSignupActivity.this.mContext.getContentResolver().insert(GBClientSettingDBProvider.CONTENT_URI_USERINFO, values);
        
        // Runs after the row insert on the line above.
        CallServiceProxy.initCcp();
        
        // Last step. deviceInfoHandler proceeds on success and failure alike, so this call always
        // leads to the dialer screen unless an exception stops the flow first.
        GBClientSignupActivity.this.sendDeviceInfo();
      }
      else
      {
        GBClientSignupActivity.log(true, "code:" + code + "\nmac:" + mac + "\ndetail_code:" + detail_code + "\ncredit: " + credit + "\npoint: " + point + "\nagent code :" + agentcode);
        // Unlike signup_handler, only codes "1" to "7" have their own dialogs here; "10" to "13",
        // any other code, or a null code show the timeout dialog.
        if (detail_code != null)
        {
          if (detail_code.equals("1"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE1);
          }
          else if (detail_code.equals("2"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE2);
          }
          else if (detail_code.equals("3"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE3);
          }
          else if (detail_code.equals("4"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE4);
          }
          else if (detail_code.equals("5"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE5);
          }
          else if (detail_code.equals("6"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE6);
          }
          else if (detail_code.equals("7"))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(LOGIN_FAILED_CODE7);
          }
          else
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
          }
        }
        else {
          GBClientSignupActivity.this.mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
        }
      }
    }
  };
  /**
   * Final step of the flow. The device-info result is only logged, and in both cases the handler
   * hides the spinner, reads the stored credit, opens the dialer and closes the login screens.
   */
  private final Handler deviceInfoHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      String code = msg.getData().getString("CODE");
      if (code.equals("success")) {
        GBClientSignupActivity.log(true, "device Info code :" + code);
      } else {
        GBClientSignupActivity.log(true, "device Info code :" + code);
      }
      if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
        GBClientSignupActivity.this.mProgressDialog.dismiss();
      }
      float credit = 0.0F;
      
      // Reads the row inserted by handler. If the query returns null or an empty cursor, credit
      // stays 0.0.
      Cursor cursor = GBClientSignupActivity.this.getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, GBClientSignupActivity.this.infoProjection, null, null, null);
      if (cursor != null)
      {
        if ((cursor.moveToFirst()) && (cursor.getCount() > 0)) {
          // Column 1 of infoProjection is "credit". A stored "2.5" reads as 2.5 and sets
          // "fromsignup" to true; "0" or no row sets it to false.
          credit = cursor.getFloat(1);
        }
        cursor.close();
      }
      Intent intent = new Intent(GBClientSignupActivity.this, DialtactsActivity.class);
      // With CLEAR_TOP and SINGLE_TOP, an existing dialer instance in the task is brought forward
      // and the activities above it are cleared, rather than a new copy being stacked.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      if (credit > 0.0F) {
        intent.putExtra("fromsignup", true);
      } else {
        intent.putExtra("fromsignup", false);
      }
      GBClientSignupActivity.this.startActivity(intent);
      
      // Closes the login screen through the shared manager before this activity finishes itself.
      GBClientSignupActivity.this.mActivityManager.finishLoginActivity();
      
      GBClientSignupActivity.this.finish();
    }
  };
  /**
   * Handles the user-exist reply. The detail code is stored as the user type whatever the code, so
   * a failed reply stores its detail code, or "" if the reply had none.
   */
  private final Handler IsRegularMember_handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
        GBClientSignupActivity.this.mProgressDialog.dismiss();
      }
      String code = msg.getData().getString("CODE");
      String detailcode = msg.getData().getString("DETAIL_CODE");
      
      SettingUtil.setUserType(GBClientSignupActivity.this.mContext, detailcode);
      if (code.equals("success")) {}
    }
  };
  /**
   * Accepts an inserted chunk only if every character is an ASCII letter or digit, a Hangul
   * compatibility jamo (U+3131 to U+314E), a character in U+AC00 to U+D750, "_", "/", "." or ",".
   * Returning null keeps the input as typed; returning "" drops the whole chunk and shows a format
   * toast. For example, pasting "ab!c" rejects all four characters.
   */
  private InputFilter filterInputCheck = new InputFilter()
  {
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
      boolean ps = Pattern.compile("^[a-zA-Z0-9\u3131-\u314e\uac00-\ud750_/.,]+$").matcher(source).matches();CharSequence tmp = null;
      if (!ps)
      {
        Toast.makeText(GBClientSignupActivity.this.mContext, GBClientSignupActivity.this.getString(R.string.signup_err_format), Toast.LENGTH_SHORT).show();
        tmp = "";
      }
      return tmp;
    }
  };
  /**
   * Permission dialog builder set up in onCreate and shown by the CHECK_PERMISSION_POP case;
   * mIsPermissionDlgShow is true while a dialog built from it is on screen.
   */
  private AlertDialog.Builder mPermissionDlg;
  private boolean mIsPermissionDlgShow = false;
  
  /**
   * Sends the id, phone number, OS release, model and app version to the device-info endpoint on a
   * worker thread. Every outcome posts a code to deviceInfoHandler: the parsed code on HTTP 200,
   * or "failure" on another status or any exception. That handler always continues to the dialer.
   */
  private void sendDeviceInfo()
  {
    Thread thread = new Thread()
    {
      public void run()
      {
        try
        {
          SettingUtil.installDefaultCertificate(GBClientSignupActivity.this);
          
          HttpURLConnection urlConn = SettingUtil.openConnection("https://gateway.example/gc/app/GCMDeviceInfo.pcms");
          urlConn.setReadTimeout(15000);
          urlConn.setConnectTimeout(15000);
          urlConn.setRequestMethod("POST");
          urlConn.setDoInput(true);
          urlConn.setDoOutput(true);
          
          HashMap<String, String> contextParams = new HashMap();
          contextParams.put("id", GBClientSignupActivity.this.mLoginID);
          contextParams.put("ctn", SettingUtil.getDecryptedCtnNumber(GBClientSignupActivity.this.mContext));
          GBClientSignupActivity.log(false, "getCtn_15 : " + SettingUtil.getDecryptedCtnNumber(GBClientSignupActivity.this.mContext));
          contextParams.put("os", "Android " + Build.VERSION.RELEASE);
          GBClientSignupActivity.log(true, "device Info os ver :" + Build.VERSION.RELEASE);
          contextParams.put("model", Build.MODEL);
          GBClientSignupActivity.log(true, "device Info model :" + Build.MODEL);
          // getPackageInfo can throw a checked NameNotFoundException; like every other error in
          // this thread, it is caught by the outer catch and reported as a failure.
          contextParams.put("ver", GBClientSignupActivity.this.getPackageManager().getPackageInfo(GBClientSignupActivity.this.getPackageName(), 0).versionName);
          GBClientSignupActivity.log(true, "app version : " + GBClientSignupActivity.this.getPackageManager().getPackageInfo(GBClientSignupActivity.this.getPackageName(), 0).versionName);
          OutputStream os;
          // The first write attempt uses the default certificate. On an SSL handshake failure, the
          // server certificate is installed and one new connection is opened with the same
          // settings. A second failure goes to the outer catch.
          try
          {
            os = urlConn.getOutputStream();
          }
          catch (SSLHandshakeException e)
          {
            SettingUtil.installServerCertificate(GBClientSignupActivity.this);
            urlConn = SettingUtil.openConnection("https://gateway.example/gc/app/GCMDeviceInfo.pcms");
            
            urlConn.setRequestMethod("POST");
            urlConn.setReadTimeout(15000);
            urlConn.setConnectTimeout(15000);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            os = urlConn.getOutputStream();
          }
          // Writes the parameters as a UTF-8 form-encoded body and closes the stream before
          // reading the response. getOutputStream has already connected, so the connect() call
          // after it has no effect.
          BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
          writer.write(SettingUtil.buildQueryString(contextParams));
          
          writer.flush();
          writer.close();
          os.close();
          
          urlConn.connect();
          if (urlConn.getResponseCode() == 200)
          {
            GBClientSignupActivity.DeviceInfoResult result = GBClientSignupActivity.this.parseDeviceInfoResult(urlConn.getInputStream());
            Message message = GBClientSignupActivity.this.deviceInfoHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("CODE", result.code);
            message.setData(bundle);
            GBClientSignupActivity.this.deviceInfoHandler.sendMessage(message);
          }
          else
          {
            GBClientSignupActivity.this.sendDeviceInfoFailure();
          }
          urlConn.disconnect();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          GBClientSignupActivity.this.sendDeviceInfoFailure();
        }
      }
    };
    thread.start();
  }
  
  /**
   * Walks every parser event and reads the text of each recognised element. nextText leaves the
   * parser on the element's end tag, so the loop's next() moves past it and the end tag is not
   * read as a second match. Six elements (homeCallYn, oflnNcode, oflnCtn, cupnChrgYn, AgentYn,
   * GashRegYn) are written straight to settings as they are found, even when the code is a
   * failure. If parsing throws, the default "failure" result is returned, but settings written
   * before the error remain.
   */
  private GBClientSignupActivity.SignUpResult parseSignUpResult(InputStream sin)
  {
    String code = "failure";
    String mac = "";
    String detailcode = "";
    String str_lang = "";
    String str_gnrt = "";
    String str_GashRegYn = "";
    
    // Default result for a reply that cannot be parsed. For example, a body holding only
    // <code>success</code> yields ("success", "", "", "", "", "").
    GBClientSignupActivity.SignUpResult result = new SignUpResult("failure", "", "", "", "", "");
    try
    {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      XmlPullParser parser = factory.newPullParser();
      parser.setInput(new InputStreamReader(sin));
      for (int parserEvent = parser.next(); parserEvent != XmlPullParser.END_DOCUMENT; parserEvent = parser.next())
      {
        String startTag = parser.getName();
        if ((startTag != null) && (startTag.equals("code")))
        {
          code = parser.nextText();
          log(true, "code :" + code);
        }
        else if ((startTag != null) && (startTag.equals("mac")))
        {
          mac = parser.nextText();
          log(true, "mac :" + mac);
        }
        else if ((startTag != null) && (startTag.equals("detailcode")))
        {
          detailcode = parser.nextText();
          log(true, "detailcode :" + detailcode);
        }
        else if ((startTag != null) && (startTag.equals("lang")))
        {
          str_lang = parser.nextText();
          log(true, "lang :" + str_lang);
        }
        else if ((startTag != null) && (startTag.equals("gnrt")))
        {
          str_gnrt = parser.nextText();
          log(true, "gnrt :" + str_gnrt);
        }
        else if ((startTag != null) && (startTag.equals("homeCallYn")))
        {
          String str_homeCallYn = parser.nextText();
          log(true, "homeCallYn :" + str_homeCallYn);
          SettingUtil.setIsSetSendHomeCallYn(GBClientSignupActivity.this.mContext, str_homeCallYn);
        }
        else if ((startTag != null) && (startTag.equals("oflnNcode"))) {
          String str_oflnNcode = parser.nextText();
          log(true, "oflnNcode :" + str_oflnNcode);
          SettingUtil.setOflnNcode(GBClientSignupActivity.this.mContext, str_oflnNcode);
        } else if ((startTag != null) && (startTag.equals("oflnCtn"))) {
          String str_oflnCtn = parser.nextText();
          log(true, "oflnCtn :" + str_oflnCtn);
          SettingUtil.setOflnCtn(GBClientSignupActivity.this.mContext, str_oflnCtn);
        } else if ((startTag != null) && (startTag.equals("cupnChrgYn")))
        {
          // Any value other than "Y", including an empty element, clears the coupon flag.
          String str_cupn = parser.nextText();
          if ((str_cupn != null) && (str_cupn.equals("Y"))) {
            SettingUtil.setIsCouponCharge(GBClientSignupActivity.this.mContext, true);
          } else {
            SettingUtil.setIsCouponCharge(GBClientSignupActivity.this.mContext, false);
          }
          log(false, "cupnChrgYn :" + str_cupn);
        }
        else if ((startTag != null) && (startTag.equals("AgentYn")))
        {
          String str_AgentYn = parser.nextText();
          log(false, "AgentYn :" + str_AgentYn);
          // Only "Y" or "N" change the agent flag; any other value leaves it unchanged.
          if ((str_AgentYn != null) && (str_AgentYn.equals("Y"))) {
            SettingUtil.setAgentYn(GBClientSignupActivity.this.mContext, true);
          } else if ((str_AgentYn != null) && (str_AgentYn.equals("N"))) {
            SettingUtil.setAgentYn(GBClientSignupActivity.this.mContext, false);
          }
        }
        else if ((startTag != null) && (startTag.equals("GashRegYn")))
        {
          str_GashRegYn = parser.nextText();
          log(false, "GashRegYn :" + str_GashRegYn);
          // Matched ignoring case, so "y" also sets the flag; any value other than Y or N leaves
          // it unchanged.
          if ((str_GashRegYn != null) && (str_GashRegYn.equalsIgnoreCase("Y"))) {
            SettingUtil.setTaiwanRegi(GBClientSignupActivity.this.mContext, true);
          } else if ((str_GashRegYn != null) && (str_GashRegYn.equalsIgnoreCase("N"))) {
            SettingUtil.setTaiwanRegi(GBClientSignupActivity.this.mContext, false);
          }
        }
      }
      result = new SignUpResult(code, mac, detailcode, str_lang, str_gnrt, str_GashRegYn);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Posts a "failure" code so deviceInfoHandler still finishes the flow when the device-info
   * request fails.
   */
  private void sendDeviceInfoFailure()
  {
    Message message = this.deviceInfoHandler.obtainMessage();
    Bundle bundle = new Bundle();
    bundle.putString("CODE", "failure");
    message.setData(bundle);
    this.deviceInfoHandler.sendMessage(message);
  }
  
  /**
   * Reads only the <code> element; a reply without one, or one that fails to parse, yields
   * "failure".
   */
  private GBClientSignupActivity.DeviceInfoResult parseDeviceInfoResult(InputStream sin)
  {
    String code = "failure";
    
    GBClientSignupActivity.DeviceInfoResult result = new DeviceInfoResult("failure");
    try
    {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      XmlPullParser parser = factory.newPullParser();
      parser.setInput(new InputStreamReader(sin));
      for (int parserEvent = parser.next(); parserEvent != XmlPullParser.END_DOCUMENT; parserEvent = parser.next())
      {
        String startTag = parser.getName();
        if ((startTag != null) && (startTag.equals("code")))
        {
          code = parser.nextText();
          log(true, "device Info code :" + code);
        }
      }
      result = new DeviceInfoResult(code);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Reads <code> and <detailcode>. Missing elements keep "failure" and "", and a parse error
   * returns those same defaults.
   */
  private GBClientSignupActivity.IsRegularMemberResult parseIsRegularMemberResult(InputStream sin)
  {
    String code = "failure";
    String detailcode = "";
    
    GBClientSignupActivity.IsRegularMemberResult result = new IsRegularMemberResult("failure", "");
    try
    {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      XmlPullParser parser = factory.newPullParser();
      parser.setInput(new InputStreamReader(sin));
      for (int parserEvent = parser.next(); parserEvent != XmlPullParser.END_DOCUMENT; parserEvent = parser.next())
      {
        String startTag = parser.getName();
        if ((startTag != null) && (startTag.equals("code")))
        {
          code = parser.nextText();
          log(true, "code :" + code);
        }
        else if ((startTag != null) && (startTag.equals("detailcode")))
        {
          detailcode = parser.nextText();
          log(true, "detailcode :" + detailcode);
        }
      }
      result = new IsRegularMemberResult(code, detailcode);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Same walk as parseSignUpResult, over more elements. Only smtpNo and smtpMgmtNo are trimmed.
   * The coupon, agent and GashRegYn flags and the three offline and home-call values go to
   * settings during parsing.
   */
  private GBClientSignupActivity.LoginResult parseLoginResult(InputStream sin)
  {
    String code = "failure";
    String mac = "";
    String detailcode = "";
    String credit = "";
    String point = "";
    String agentcode = "";
    String virnumber = "";
    String lang = "";
    String gnrt = "";
    String smtpNo = "";
    String smtpMgmtNo = "";
    String smtpRegiYn = "";
    String cupnChrgYn = "";
    String GashRegYn = "";
    
    // Default result: code "failure" and an empty string in each of the thirteen other fields.
    GBClientSignupActivity.LoginResult result = new LoginResult("failure", "", "", "", "", "", "", "", "", "", "", "", "", "");
    try
    {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      XmlPullParser parser = factory.newPullParser();
      parser.setInput(new InputStreamReader(sin));
      for (int parserEvent = parser.next(); parserEvent != XmlPullParser.END_DOCUMENT; parserEvent = parser.next())
      {
        String startTag = parser.getName();
        if ((startTag != null) && (startTag.equals("code")))
        {
          code = parser.nextText();
          log(true, "code :" + code);
        }
        else if ((startTag != null) && (startTag.equals("detailcode")))
        {
          detailcode = parser.nextText();
          log(true, "detail_code :" + detailcode);
        }
        else if ((startTag != null) && (startTag.equals("mac")))
        {
          mac = parser.nextText();
          log(true, "mac :" + mac);
        }
        else if ((startTag != null) && (startTag.equals("credit")))
        {
          credit = parser.nextText();
          log(true, "credit :" + credit);
        }
        else if ((startTag != null) && (startTag.equals("point")))
        {
          point = parser.nextText();
          log(true, "point :" + point);
        }
        else if ((startTag != null) && (startTag.equals("agentcode")))
        {
          agentcode = parser.nextText();
          log(true, "agent_code :" + agentcode);
        }
        else if ((startTag != null) && (startTag.equals("virnumber")))
        {
          virnumber = parser.nextText();
          log(true, "virnumber :" + virnumber);
        }
        else if ((startTag != null) && (startTag.equals("lang")))
        {
          lang = parser.nextText();
          log(true, "lang :" + lang);
        }
        else if ((startTag != null) && (startTag.equals("gnrt")))
        {
          gnrt = parser.nextText();
          log(true, "gnrt :" + gnrt);
        }
        else if ((startTag != null) && (startTag.equals("homeCallYn")))
        {
          String str_homeCallYn = parser.nextText();
          log(true, "homeCallYn :" + str_homeCallYn);
          SettingUtil.setIsSetSendHomeCallYn(GBClientSignupActivity.this.mContext, str_homeCallYn);
        } else if ((startTag != null) && (startTag.equals("oflnNcode"))) {
          String str_oflnNcode = parser.nextText();
          log(true, "oflnNcode :" + str_oflnNcode);
          SettingUtil.setOflnNcode(GBClientSignupActivity.this.mContext, str_oflnNcode);
        } else if ((startTag != null) && (startTag.equals("oflnCtn"))) {
          String str_oflnCtn = parser.nextText();
          log(true, "oflnCtn :" + str_oflnCtn);
          SettingUtil.setOflnCtn(GBClientSignupActivity.this.mContext, str_oflnCtn);
        } else if ((startTag != null) && (startTag.equals("smtpNo")))
        {
          // Trimmed so that surrounding whitespace in the element text is not stored as part of
          // the number.
          smtpNo = parser.nextText().trim();
          log(true, "smtpNo :" + smtpNo);
        }
        else if ((startTag != null) && (startTag.equals("smtpMgmtNo")))
        {
          smtpMgmtNo = parser.nextText().trim();
          log(true, "smtpMgmtNo :" + smtpMgmtNo);
        }
        else if ((startTag != null) && (startTag.equals("smtpRegiYn")))
        {
          smtpRegiYn = parser.nextText();
          log(true, "smtpRegiYn :" + smtpRegiYn);
        }
        else if ((startTag != null) && (startTag.equals("cupnChrgYn")))
        {
          cupnChrgYn = parser.nextText();
          if ((cupnChrgYn != null) && (cupnChrgYn.equals("Y"))) {
            SettingUtil.setIsCouponCharge(GBClientSignupActivity.this.mContext, true);
          } else {
            SettingUtil.setIsCouponCharge(GBClientSignupActivity.this.mContext, false);
          }
          log(false, "cupnChrgYn :" + cupnChrgYn);
        }
        else if ((startTag != null) && (startTag.equals("AgentYn")))
        {
          String str_AgentYn = parser.nextText();
          log(false, "AgentYn :" + str_AgentYn);
          if ((str_AgentYn != null) && (str_AgentYn.equals("Y"))) {
            SettingUtil.setAgentYn(GBClientSignupActivity.this.mContext, true);
          } else if ((str_AgentYn != null) && (str_AgentYn.equals("N"))) {
            SettingUtil.setAgentYn(GBClientSignupActivity.this.mContext, false);
          }
        }
        else if ((startTag != null) && (startTag.equals("GashRegYn")))
        {
          GashRegYn = parser.nextText();
          log(false, "GashRegYn :" + GashRegYn);
          if ((GashRegYn != null) && (GashRegYn.equalsIgnoreCase("Y"))) {
            SettingUtil.setTaiwanRegi(GBClientSignupActivity.this.mContext, true);
          } else if ((GashRegYn != null) && (GashRegYn.equalsIgnoreCase("N"))) {
            SettingUtil.setTaiwanRegi(GBClientSignupActivity.this.mContext, false);
          }
        }
      }
      result = new LoginResult(code, mac, detailcode, credit, point, agentcode, virnumber, lang, gnrt, smtpNo, smtpMgmtNo, smtpRegiYn, cupnChrgYn, GashRegYn);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Wires up views, listeners and dialogs. It depends on the intent-derived fields that onCreate
   * sets before calling it: mSelectPosition preselects the picker, and mIsLoginFail7 and
   * mFail7_SelectDomain set the initial button label.
   */
  private void initViews()
  {
    LinearLayout title_bar_layout = (LinearLayout)findViewById(R.id.title_bar);
    // Each background bitmap repeats horizontally only, so wide screens are filled without
    // stretching the image.
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
    BitmapDrawable bmpDrawableBG = new BitmapDrawable(bitmap);
    bmpDrawableBG.setTileModeX(Shader.TileMode.REPEAT);
    title_bar_layout.setBackgroundDrawable(bmpDrawableBG);
    
    TextView mSignupInformationTv = (TextView)findViewById(R.id.signup_description_txt);
    Bitmap bitmap_b = BitmapFactory.decodeResource(getResources(), R.drawable.login_pattern_check_bg_2);
    BitmapDrawable bmpDrawable_b = new BitmapDrawable(bitmap_b);
    bmpDrawable_b.setTileModeX(Shader.TileMode.REPEAT);
    mSignupInformationTv.setBackgroundDrawable(bmpDrawable_b);
    
    LinearLayout main_layout = (LinearLayout)findViewById(R.id.main_layout);
    Bitmap bitmap_p = BitmapFactory.decodeResource(getResources(), R.drawable.pattern_h864);
    BitmapDrawable bmpDrawable_p = new BitmapDrawable(bitmap_p);
    bmpDrawable_p.setTileModeX(Shader.TileMode.REPEAT);
    main_layout.setBackgroundDrawable(bmpDrawable_p);
    
    mBackBtn = ((ImageView)findViewById(R.id.back_btn));
    mBackBtn.setOnClickListener(this);
    
    mIdEditText = ((EditText)findViewById(R.id.signup_account_edittext));
    mIdEditText.addTextChangedListener(new IdTextWatcher());
    
    mPasswordEditText = ((EditText)findViewById(R.id.signup_password_edittext));
    mPasswordEditText.addTextChangedListener(new PasswordTextWatcher());
    
    mConfirmPasswordEditText = ((EditText)findViewById(R.id.signup_confirm_password_edittext));
    mConfirmPasswordEditText.addTextChangedListener(new ConfirmPasswordTextWatcher());
    
    // Enter on the confirm field acts like the sign-up button, but only while that button is
    // enabled. When permissions are missing it starts the permission chain instead. Returning
    // false lets the key event continue to the default handling.
    mConfirmPasswordEditText.setOnKeyListener(new View.OnKeyListener()
    {
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && 
          (event.getAction() == KeyEvent.ACTION_DOWN) && 
          (GBClientSignupActivity.this.mSignupBtn.isEnabled())) {
          if (!GBClientSignupActivity.this.hasRequiredPermissions()) {
            GBClientSignupActivity.this.requestRequiredPermissions();
          } else {
            GBClientSignupActivity.this.mSignupBtn.performClick();
          }
        }
        return false;
      }
    });
    mDomainEditText = ((EditText)findViewById(R.id.signup_domain_edittext));
    mDomainEditText.addTextChangedListener(new DomainTextWatcher());
    
    mDomainBtn = ((Button)findViewById(R.id.domain_btn));
    // Must run before the domain button's click listener is used, because that listener shows
    // mDomainDialog, which this call creates.
    showDomainSelectDialog(mSelectPosition);
    // When the intent extras are absent, mIsLoginFail7 is false and the button keeps its layout
    // text. An empty domain extra shows the choose-domain prompt.
    if ((mIsLoginFail7) && (mFail7_SelectDomain != null))
    {
      if (mFail7_SelectDomain.equals("")) {
        mDomainBtn.setText(getResources().getString(R.string.login_choose_domain));
      } else {
        mDomainBtn.setText(mFail7_SelectDomain);
      }
    }
    mDomainBtn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        GBClientSignupActivity.this.mDomainDialog.show();
      }
    });
    // When no country calling code is stored yet, one is derived from the SIM country ISO,
    // upper-cased first. For example, "kr" becomes "KR" before SettingUtil.getCountryCallCode
    // looks it up.
    String tempcode = SettingUtil.getNcode(this.mContext);
    log(false, "getCtn_6 : " + tempcode);
    if (tempcode.equals(""))
    {
      TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      String iso = tManager.getSimCountryIso().toUpperCase();
      String countryCode = SettingUtil.getCountryCallCode(iso);
      SettingUtil.setNcode(this.mContext, countryCode);
      if ((countryCode != null) && (countryCode.equals("82"))) {}
    }
    else if (tempcode.equals("82")) {}
    mAgreementTextView = ((TextView)findViewById(R.id.signup_checkBox_txt));
    
    mAgreementTextView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Intent intent = new Intent();
        intent.setClass(GBClientSignupActivity.this, GBClientAgreementActivity.class);
        GBClientSignupActivity.this.startActivityForResult(intent, START_AGREEMENT_ACTIVITY);
      }
    });
    mSignupBtn = ((Button)findViewById(R.id.signup_btn));
    // Checks run in order and stop at the first failure: missing permissions, confirm mismatch,
    // password containing the id, sequential bytes, invalid format, then the domain. Since any
    // string contains "", an empty id always fails the second check. Only input that passes every
    // check reaches checkRootingAndProceed.
    mSignupBtn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (!GBClientSignupActivity.this.hasRequiredPermissions())
        {
          GBClientSignupActivity.this.requestRequiredPermissions();
        }
        else
        {
          // Cleared on every permitted click before validation, whether or not the sign-up goes
          // ahead.
          SettingUtil.setIsFreeLoginSignUp(GBClientSignupActivity.this.mContext, false);
          
          String password = GBClientSignupActivity.this.mPasswordEditText.getText().toString();
          String id = GBClientSignupActivity.this.mIdEditText.getText().toString();
          if (!password.equals(GBClientSignupActivity.this.mConfirmPasswordEditText.getText().toString()))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(ERR_MISMATCH_PW);
          }
          else if (password.contains(id))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(ERR_PASSWORD_ID_SEQ);
            
            GBClientSignupActivity.this.mPasswordEditText.requestFocus();
          }
          else if (SettingUtil.hasSequentialBytes(password))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(ERR_PASSWORD_ID_SEQ);
            
            GBClientSignupActivity.this.mPasswordEditText.requestFocus();
          }
          else if (!SettingUtil.isValidPassword(password))
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(ERR_PASSWORD);
            
            GBClientSignupActivity.this.mPasswordEditText.requestFocus();
          }
          else
          {
            // Entry 0 of R.array.domains is the same text the picker puts on the button when the
            // typed-domain choice is made.
            String TempDomainEditText = GBClientSignupActivity.this.mDomainEditText.getText().toString();
            String TempmDomainBtnText = GBClientSignupActivity.this.mDomainBtn.getText().toString();
            String defaultDomainText = GBClientSignupActivity.this.getResources().getStringArray(R.array.domains)[0];
            // Typed mode: an empty field is rejected. With picker index 0 the field must also end
            // in a word of two or more letters or digits followed by one or two dotted parts:
            // "mail.com" and "mail.co.kr" pass, "a.com" and "mail" fail. With another index, any
            // non-empty text passes.
            if (GBClientSignupActivity.this.mIsTextinput)
            {
              GBClientSignupActivity.log(false, "IsTextinput : " + GBClientSignupActivity.this.mIsTextinput);
              GBClientSignupActivity.log(false, "TempDomainEditText : " + TempDomainEditText);
              GBClientSignupActivity.log(false, "TempmDomainBtnText : " + TempmDomainBtnText);
              if ((TempDomainEditText.equals("")) || ((GBClientSignupActivity.this.mDomainIndex == 0) && (!TempDomainEditText.matches(".*\\p{Alnum}{2,}(\\.\\p{Alnum}+){1,2}$.*"))))
              {
                GBClientSignupActivity.this.mHandler.sendEmptyMessage(WRONG_TYPE_ID);
              }
              else
              {
                GBClientSignupActivity.this.checkRootingAndProceed();
              }
              
            }
            else
            {
              GBClientSignupActivity.log(false, "IsTextinput : " + GBClientSignupActivity.this.mIsTextinput);
              GBClientSignupActivity.log(false, "TempDomainEditText : " + TempDomainEditText);
              GBClientSignupActivity.log(false, "TempmDomainBtnText : " + TempmDomainBtnText);
              // Picked mode: the button label must pass the same domain pattern or equal the first
              // array entry. A label that still shows the choose-domain prompt is rejected unless
              // it happens to match.
              if ((TempmDomainBtnText.matches(".*\\p{Alnum}{2,}(\\.\\p{Alnum}+){1,2}$.*")) || (TempmDomainBtnText.equals(defaultDomainText)))
              {
                GBClientSignupActivity.this.checkRootingAndProceed();
              }
              else
              {
                GBClientSignupActivity.this.mHandler.sendEmptyMessage(WRONG_TYPE_ID);
              }
            }
          }
        }
      }
    });
    // Starts disabled; only the four TextWatchers turn it on, as fields are edited.
    this.mSignupBtn.setEnabled(false);
    this.mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
    this.mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    this.mProgressDialog.setCancelable(false);
    // Swallows the first press of the search key, leaving the spinner on screen; other keys get
    // default dialog handling, and back cannot close it because it cannot be cancelled.
    this.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
    {
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
      {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
          return true;
        }
        return false;
      }
    });
  }
  
  /**
   * Posts the country code and phone number to the user-exist endpoint on a worker thread, with
   * the same single retry after an SSL handshake failure as sendDeviceInfo. A 200 reply goes to
   * IsRegularMember_handler. A non-200 reply or any exception shows the timeout dialog, which
   * finishes the activity on OK.
   */
  private void sendUserExistCheck(final String severPushNCode, final String severPushCtn)
  {
    Thread thread = new Thread()
    {
      public void run()
      {
        try
        {
          SettingUtil.installDefaultCertificate(GBClientSignupActivity.this);
          
          HttpURLConnection urlConn = SettingUtil.openConnection("https://gateway.example/gc/app/GCMUserExistInfo.pcms");
          urlConn.setReadTimeout(15000);
          urlConn.setConnectTimeout(15000);
          urlConn.setRequestMethod("POST");
          urlConn.setDoInput(true);
          urlConn.setDoOutput(true);
          
          HashMap<String, String> contextParams = new HashMap();
          contextParams.put("ncode", severPushNCode);
          GBClientSignupActivity.log(false, "Sever_ncode : " + severPushNCode);
          contextParams.put("ctn", severPushCtn);
          GBClientSignupActivity.log(false, "Sever_Ctn : " + severPushCtn);
          OutputStream os;
          try
          {
            os = urlConn.getOutputStream();
          }
          catch (SSLHandshakeException e)
          {
            SettingUtil.installServerCertificate(GBClientSignupActivity.this);
            urlConn = SettingUtil.openConnection("https://gateway.example/gc/app/GCMUserExistInfo.pcms");
            
            urlConn.setRequestMethod("POST");
            urlConn.setReadTimeout(15000);
            urlConn.setConnectTimeout(15000);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            os = urlConn.getOutputStream();
          }
          BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
          writer.write(SettingUtil.buildQueryString(contextParams));
          
          writer.flush();
          writer.close();
          os.close();
          
          urlConn.connect();
          if (urlConn.getResponseCode() == 200)
          {
            GBClientSignupActivity.IsRegularMemberResult result = GBClientSignupActivity.this.parseIsRegularMemberResult(urlConn.getInputStream());
            Message message = GBClientSignupActivity.this.IsRegularMember_handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("CODE", result.code);
            bundle.putString("DETAIL_CODE", result.detailcode);
            message.setData(bundle);
            GBClientSignupActivity.this.IsRegularMember_handler.sendMessage(message);
          }
          else
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
          }
          urlConn.disconnect();
        }
        catch (Exception e)
        {
          GBClientSignupActivity.this.mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
          e.printStackTrace();
        }
      }
    };
    thread.start();
  }
  
  /**
   * On API 23 and above, true only if contacts, call, external storage and audio recording are all
   * granted; below API 23 it is always true, because permissions are granted at install time.
   */
  private boolean hasRequiredPermissions()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
      if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
      if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    else
    {
      log(false, "isCheckPermission : 퍼미션 사용 허용!!");
    }
    return true;
  }
  
  /**
   * Requests at most one permission per call, in the order contacts (code 1), call (code 0),
   * storage (code 2), audio (code 3), storing each granted state it passes on the way.
   * onRequestPermissionsResult calls this again after each grant, so the chain continues. For
   * example, with contacts and call granted but storage missing, this stores contacts true and
   * call true, then requests storage with code 2.
   */
  private void requestRequiredPermissions()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
      {
        requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
        SettingUtil.setContactPermission(this.mContext, false);
        this.mCheckPermissionCount += 1;
      }
      else
      {
        SettingUtil.setContactPermission(this.mContext, true);
        if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
        {
          requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 0);
          SettingUtil.setCallPermission(this.mContext, false);
          this.mCheckPermissionCount += 1;
        }
        else
        {
          SettingUtil.setCallPermission(this.mContext, true);
          if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
          {
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            SettingUtil.setExStoragePermission(this.mContext, false);
            this.mCheckPermissionCount += 1;
          }
          else
          {
            SettingUtil.setExStoragePermission(this.mContext, true);
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            {
              requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 3);
              SettingUtil.setAudioPermission(this.mContext, false);
              this.mCheckPermissionCount += 1;
            }
            else
            {
              SettingUtil.setAudioPermission(this.mContext, true);
            }
          }
        }
      }
    } else {
      log(false, "CheckPermission : 퍼미션 사용 허용!!");
    }
  }
  
  // A non-numeric CTN or a rooted device blocks the signup; otherwise the signup starts after a short delay
  private void checkRootingAndProceed()
  {
    // An empty number also matches, since the pattern allows zero digits; a "+" or any other
    // non-digit character marks the number as rooted.
    String ctn = SettingUtil.getDecryptedCtnNumber(this.mContext);
    int rootedCtn;
    if (Pattern.compile("^[0-9]*$").matcher(ctn).matches())
    {
      rootedCtn = 0;
      log(true, "\ub8e8\ud305 \uc0ac\uc6a9\uc790\uac00 \uc544\ub2c8\ubbc0\ub85c \uac00\uc785\uc744 \uc9c4\ud589 \ud569\ub2c8\ub2e4.");
    }
    else
    {
      rootedCtn = 1;
      log(true, "\ub8e8\ud305 \uc0ac\uc6a9\uc790\ub85c \ud310\ub41c\ub418\uc5b4 \uac00\uc785\uc774 \ucc28\ub2e8 \ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
    }
    // Proceeds only when mIsRooting is not "Y" and the number is all digits. The spinner is shown
    // first, so it covers the one-second wait before SIGNUP_PROCESS is posted.
    if ((!this.mIsRooting.equals("Y")) && (rootedCtn != 1))
    {
      log(true, "\ub8e8\ud305 \uc0ac\uc6a9\uc790\uac00 \uc544\ub2c8\ubbc0\ub85c \uac00\uc785\uc744 \uc9c4\ud589 \ud569\ub2c8\ub2e4.");
      this.mProgressDialog.show();
      final Timer timer = new Timer();
      // Runs once. It cancels the task and the Timer so the Timer's thread ends, then posts the
      // sign-up to the main thread, where mHandler starts the worker.
      TimerTask task = new TimerTask()
      {
        int count = 0;
        
        public void run()
        {
          cancel();
          timer.cancel();
          GBClientSignupActivity.this.mHandler.sendEmptyMessage(SIGNUP_PROCESS);
        }
      };
      timer.schedule(task, 1000L);
    }
    else
    {
      this.mHandler.sendEmptyMessage(SIGNUP_ROOTING_PROCESS);
      log(true, "\ub8e8\ud305 \uc0ac\uc6a9\uc790\ub85c \ud310\ub41c\ub418\uc5b4 \uac00\uc785\uc774 \ucc28\ub2e8 \ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
    }
  }
  
  /**
   * Builds and posts the sign-up form (type "1") on a worker thread and sends the parsed reply to
   * signup_handler. A non-200 reply or any exception shows the timeout dialog; the catch also
   * hides the spinner.
   */
  private void signupProcess()
  {
    log(true, "signupProcess() start !!!!");
    Thread thread = new Thread()
    {
      public void run()
      {
        try
        {
          // The password is hashed here, on every attempt, so mLoginPW always matches the text
          // sent in this request.
          Sha512Hasher sha512 = new Sha512Hasher();
          sha512.GetSha512(GBClientSignupActivity.this.mPasswordEditText.getText().toString());
          GBClientSignupActivity.this.mLoginPW = sha512.getResult();
          SettingUtil.installDefaultCertificate(GBClientSignupActivity.this);
          
          HttpURLConnection urlConn = SettingUtil.openConnection("https://gateway.example/gc/app/GCMLoginSignup.pcms");
          urlConn.setReadTimeout(15000);
          urlConn.setConnectTimeout(15000);
          urlConn.setRequestMethod("POST");
          urlConn.setDoInput(true);
          urlConn.setDoOutput(true);
          
          String postfix = "";
          // Locale index to language suffix: 0 kr, 1 un, 2 jp, 3 cn, 4 vt, 5 id. Any other index
          // sends an empty "lang".
          switch (SettingUtil.getLocaleSet(GBClientSignupActivity.this.mContext))
          {
          case 0: 
            postfix = "kr";
            break;
          case 1: 
            postfix = "un";
            break;
          case 2: 
            postfix = "jp";
            break;
          case 3: 
            postfix = "cn";
            break;
          case 4: 
            postfix = "vt";
            break;
          case 5: 
            postfix = "id";
          }
          HashMap<String, String> contextParams = new HashMap();
          
          GBClientSignupActivity.this.mLoginID = "";
          if ((GBClientSignupActivity.this.mFail7_SelectDomain != null) && (GBClientSignupActivity.this.mFail7_SelectDomain.equals(GBClientSignupActivity.this.getResources().getString(R.string.login_choose_domain)))) {
            GBClientSignupActivity.this.mFail7_SelectDomain = GBClientSignupActivity.this.mDomainBtn.getText().toString();
          }
          if (!GBClientSignupActivity.this.mIsLoginFail7)
          {
            if (GBClientSignupActivity.this.mDomainIndex != 0)
            {
              GBClientSignupActivity.this.mLoginID = (GBClientSignupActivity.this.mIdEditText.getText().toString() + "@" + GBClientSignupActivity.this.mDomains[GBClientSignupActivity.this.mDomainIndex]);
              GBClientSignupActivity.log(false, "Server_Login_Id_2 : " + GBClientSignupActivity.this.mLoginID);
            }
            else
            {
              GBClientSignupActivity.this.mLoginID = (GBClientSignupActivity.this.mIdEditText.getText().toString() + "@" + GBClientSignupActivity.this.mDomainEditText.getText().toString());
              GBClientSignupActivity.log(false, "Server_Login_Id_3 : " + GBClientSignupActivity.this.mLoginID);
            }
          }
          else
          {
            if (GBClientSignupActivity.this.mDomainIndex == 0)
            {
              if (GBClientSignupActivity.this.mDomainEditText.getText().toString().equals(""))
              {
                String DomainName = GBClientSignupActivity.this.mDomainBtn.getText().toString();
                GBClientSignupActivity.this.mLoginID = (GBClientSignupActivity.this.mIdEditText.getText().toString() + "@" + DomainName);
              }
              else
              {
                GBClientSignupActivity.this.mLoginID = (GBClientSignupActivity.this.mIdEditText.getText().toString() + "@" + GBClientSignupActivity.this.mDomainEditText.getText().toString());
              }
            }
            else {
              GBClientSignupActivity.this.mLoginID = (GBClientSignupActivity.this.mIdEditText.getText().toString() + "@" + GBClientSignupActivity.this.mDomainBtn.getText().toString());
            }
            GBClientSignupActivity.log(false, "Server_Login_Id_1 : " + GBClientSignupActivity.this.mLoginID);
          }
          
          contextParams.put("id", GBClientSignupActivity.this.mLoginID);
          contextParams.put("password", GBClientSignupActivity.this.mLoginPW);
          contextParams.put("ctn", SettingUtil.getDecryptedCtnNumber(GBClientSignupActivity.this.mContext));
          GBClientSignupActivity.log(false, "getCtn_14 : " + SettingUtil.getDecryptedCtnNumber(GBClientSignupActivity.this.mContext));
          // Type "1" marks this request as a sign-up; loginProcess sends "2" to the same endpoint.
          contextParams.put("type", "1");
          contextParams.put("ncode", SettingUtil.getNcode(GBClientSignupActivity.this.mContext));
          GBClientSignupActivity.log(false, "getNcode_13 : " + SettingUtil.getNcode(GBClientSignupActivity.this.mContext));
          contextParams.put("lang", postfix);
          TelephonyManager tm = (TelephonyManager)GBClientSignupActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
          if (tm.isNetworkRoaming()) {
            contextParams.put("roaming", "1");
          } else {
            contextParams.put("roaming", "0");
          }
          contextParams.put("encoding", "1");
          contextParams.put("edata", GBClientSignupActivity.this.mLoginID);
          // The "os" and "code" pair is added only when a pincode is stored.
          if (!SettingUtil.getPincode(GBClientSignupActivity.this.mContext).equals(""))
          {
            contextParams.put("os", "1");
            contextParams.put("code", SettingUtil.getPincode(GBClientSignupActivity.this.mContext));
            GBClientSignupActivity.log(true, "Signup !!!! code:" + SettingUtil.getPincode(GBClientSignupActivity.this.mContext));
          }
          // The request carries the plain cdata value; the AES-encrypted form with provision key
          // "2" is computed only for the log line.
          contextParams.put("cdata", GBClientSignupActivity.this.mIsRootingRandomCode);
          GBClientSignupActivity.log(false, "IsRootingRandomCode, Type1 : " + GBClientSignupActivity.this.mIsRootingRandomCode);
          String signupIsRootingRandomCodeEnc = SettingUtil.encryptAes(GBClientSignupActivity.this.mIsRootingRandomCode, GBContactsCountryProvider.getInstance().getProvisonKey("2"));
          
          GBClientSignupActivity.log(false, "Server_IsRootingRandomCode, type:1 : " + signupIsRootingRandomCodeEnc);
          // Below API 10 the telephony device id is sent as "adata"; from API 10 on, the
          // Settings.Secure ANDROID_ID is sent instead.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)
          {
            String deviceId = ((TelephonyManager)GBClientSignupActivity.this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            contextParams.put("adata", deviceId);
            GBClientSignupActivity.log(true, "Signup !!!! adata:" + deviceId);
          }
          else
          {
            String deviceId = Settings.Secure.getString(GBClientSignupActivity.this.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            contextParams.put("adata", deviceId);
            GBClientSignupActivity.log(true, "Signup !!!! adata:" + deviceId);
          }
          contextParams.put("deviceOs", "Android " + Build.VERSION.RELEASE);
          GBClientSignupActivity.log(false, "deviceOs : Android " + Build.VERSION.RELEASE);
          
          String mac = null;
          // From API 23 the Wi-Fi MAC comes from SettingUtil.getWlanMacAddress; earlier versions
          // read it from the WifiManager connection info.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mac = SettingUtil.getWlanMacAddress();
          } else {
            mac = ((WifiManager)GBClientSignupActivity.this.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
          }
          GBClientSignupActivity.log(true, "Signup !!!! bdata:" + mac);
          contextParams.put("bdata", mac);
          OutputStream os;
          try
          {
            os = urlConn.getOutputStream();
          }
          catch (SSLHandshakeException e)
          {
            SettingUtil.installServerCertificate(GBClientSignupActivity.this);
            urlConn = SettingUtil.openConnection("https://gateway.example/gc/app/GCMLoginSignup.pcms");
            
            urlConn.setRequestMethod("POST");
            urlConn.setReadTimeout(15000);
            urlConn.setConnectTimeout(15000);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            os = urlConn.getOutputStream();
          }
          BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
          writer.write(SettingUtil.buildQueryString(contextParams));
          
          writer.flush();
          writer.close();
          os.close();
          
          urlConn.connect();
          if (urlConn.getResponseCode() == 200)
          {
            // Only code, mac, detail code and lang go into the bundle, so signup_handler reads a
            // null GNRT.
            InputStream in = urlConn.getInputStream();
            GBClientSignupActivity.SignUpResult result = GBClientSignupActivity.this.parseSignUpResult(in);
            in.close();
            Message message = GBClientSignupActivity.this.signup_handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("CODE", result.code);
            bundle.putString("MAC", result.mac);
            bundle.putString("DETAIL_CODE", result.detailcode);
            bundle.putString("LANG", result.lang);
            message.setData(bundle);
            GBClientSignupActivity.this.signup_handler.sendMessage(message);
          }
          else
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
          }
          urlConn.disconnect();
        }
        catch (Exception e)
        {
          if ((GBClientSignupActivity.this.mProgressDialog != null) && (GBClientSignupActivity.this.mProgressDialog.isShowing())) {
            GBClientSignupActivity.this.mProgressDialog.dismiss();
          }
          GBClientSignupActivity.this.mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
          e.printStackTrace();
        }
      }
    };
    thread.start();
  }
  
  /**
   * Same request path as signupProcess, with type "2". It leaves out edata, the pincode pair,
   * adata and bdata. A 200 reply is parsed into a LoginResult and sent to handler; any other
   * outcome shows the timeout dialog.
   */
  private void loginProcess()
  {
    log(true, "loginProcess() start !!!!");
    Thread thread = new Thread()
    {
      public void run()
      {
        try
        {
          Sha512Hasher sha512 = new Sha512Hasher();
          sha512.GetSha512(GBClientSignupActivity.this.mPasswordEditText.getText().toString());
          GBClientSignupActivity.this.mLoginPW = sha512.getResult();
          SettingUtil.installDefaultCertificate(GBClientSignupActivity.this);
          
          HttpURLConnection urlConn = SettingUtil.openConnection("https://gateway.example/gc/app/GCMLoginSignup.pcms");
          urlConn.setReadTimeout(15000);
          urlConn.setConnectTimeout(15000);
          urlConn.setRequestMethod("POST");
          urlConn.setDoInput(true);
          urlConn.setDoOutput(true);
          
          String postfix = "";
          switch (SettingUtil.getLocaleSet(GBClientSignupActivity.this.mContext))
          {
          case 0: 
            postfix = "kr";
            break;
          case 1: 
            postfix = "un";
            break;
          case 2: 
            postfix = "jp";
            break;
          case 3: 
            postfix = "cn";
            break;
          case 4: 
            postfix = "vt";
            break;
          case 5: 
            postfix = "id";
          }
          HashMap<String, String> contextParams = new HashMap();
          
          // The id is rebuilt with the same rules as in signupProcess, so it matches the account
          // just created, provided the form has not changed in between.
          GBClientSignupActivity.this.mLoginID = "";
          if ((GBClientSignupActivity.this.mFail7_SelectDomain != null) && (GBClientSignupActivity.this.mFail7_SelectDomain.equals(GBClientSignupActivity.this.getResources().getString(R.string.login_choose_domain)))) {
            GBClientSignupActivity.this.mFail7_SelectDomain = GBClientSignupActivity.this.mDomainBtn.getText().toString();
          }
          if (!GBClientSignupActivity.this.mIsLoginFail7)
          {
            if (GBClientSignupActivity.this.mDomainIndex != 0)
            {
              GBClientSignupActivity.this.mLoginID = (GBClientSignupActivity.this.mIdEditText.getText().toString() + "@" + GBClientSignupActivity.this.mDomains[GBClientSignupActivity.this.mDomainIndex]);
              GBClientSignupActivity.log(false, "Server_Login_Id_5 : " + GBClientSignupActivity.this.mLoginID);
            }
            else
            {
              GBClientSignupActivity.this.mLoginID = (GBClientSignupActivity.this.mIdEditText.getText().toString() + "@" + GBClientSignupActivity.this.mDomainEditText.getText().toString());
              GBClientSignupActivity.log(false, "Server_Login_Id_6 : " + GBClientSignupActivity.this.mLoginID);
            }
          }
          else
          {
            if (GBClientSignupActivity.this.mDomainIndex == 0)
            {
              if (GBClientSignupActivity.this.mDomainEditText.getText().toString().equals(""))
              {
                String DomainName = GBClientSignupActivity.this.mDomainBtn.getText().toString();
                GBClientSignupActivity.this.mLoginID = (GBClientSignupActivity.this.mIdEditText.getText().toString() + "@" + DomainName);
              }
              else
              {
                GBClientSignupActivity.this.mLoginID = (GBClientSignupActivity.this.mIdEditText.getText().toString() + "@" + GBClientSignupActivity.this.mDomainEditText.getText().toString());
              }
            }
            else {
              GBClientSignupActivity.this.mLoginID = (GBClientSignupActivity.this.mIdEditText.getText().toString() + "@" + GBClientSignupActivity.this.mDomainBtn.getText().toString());
            }
            GBClientSignupActivity.log(false, "Server_Login_Id_4 : " + GBClientSignupActivity.this.mLoginID);
          }
          
          contextParams.put("id", GBClientSignupActivity.this.mLoginID);
          contextParams.put("password", GBClientSignupActivity.this.mLoginPW);
          contextParams.put("ctn", SettingUtil.getDecryptedCtnNumber(GBClientSignupActivity.this.mContext));
          GBClientSignupActivity.log(false, "getCtn_13 : " + SettingUtil.getDecryptedCtnNumber(GBClientSignupActivity.this.mContext));
          contextParams.put("type", "2");
          contextParams.put("ncode", SettingUtil.getNcode(GBClientSignupActivity.this.mContext));
          GBClientSignupActivity.log(false, "getCtn_12 : " + SettingUtil.getNcode(GBClientSignupActivity.this.mContext));
          contextParams.put("lang", postfix);
          contextParams.put("cdata", GBClientSignupActivity.this.mIsRootingRandomCode);
          GBClientSignupActivity.log(false, "IsRootingRandomCode, Type2 : " + GBClientSignupActivity.this.mIsRootingRandomCode);
          String loginIsRootingRandomCodeEnc = SettingUtil.encryptAes(GBClientSignupActivity.this.mIsRootingRandomCode, GBContactsCountryProvider.getInstance().getProvisonKey("2"));
          
          GBClientSignupActivity.log(false, "Sever_IsRootingRandomCode, Type:2 : " + loginIsRootingRandomCodeEnc);
          TelephonyManager tm = (TelephonyManager)GBClientSignupActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
          if (tm.isNetworkRoaming()) {
            contextParams.put("roaming", "1");
          } else {
            contextParams.put("roaming", "0");
          }
          contextParams.put("deviceOs", "Android " + Build.VERSION.RELEASE);
          GBClientSignupActivity.log(false, "deviceOs : Android " + Build.VERSION.RELEASE);
          OutputStream os;
          try
          {
            os = urlConn.getOutputStream();
          }
          catch (SSLHandshakeException e)
          {
            SettingUtil.installServerCertificate(GBClientSignupActivity.this);
            urlConn = SettingUtil.openConnection("https://gateway.example/gc/app/GCMLoginSignup.pcms");
            
            urlConn.setRequestMethod("POST");
            urlConn.setReadTimeout(15000);
            urlConn.setConnectTimeout(15000);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            os = urlConn.getOutputStream();
          }
          BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
          writer.write(SettingUtil.buildQueryString(contextParams));
          
          writer.flush();
          writer.close();
          os.close();
          
          urlConn.connect();
          if (urlConn.getResponseCode() == 200)
          {
            InputStream in = urlConn.getInputStream();
            GBClientSignupActivity.LoginResult result = GBClientSignupActivity.this.parseLoginResult(in);
            in.close();
            
            // Every LoginResult field except GashRegYn is copied into the bundle, keyed by the
            // names handler reads.
            Message message = GBClientSignupActivity.this.handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("CODE", result.code);
            bundle.putString("MAC", result.mac);
            bundle.putString("DETAIL_CODE", result.detailcode);
            bundle.putString("CREDIT", result.credit);
            bundle.putString("POINT", result.point);
            bundle.putString("AGENT_CODE", result.agentcode);
            bundle.putString("VIR_NUMBER", result.virnumber);
            bundle.putString("LANG", result.lang);
            bundle.putString("GNRT", result.gnrt);
            bundle.putString("SMTP_NUMBER", result.smtpNo);
            bundle.putString("SMTP_MG_NUMBER", result.smtpMgmtNo);
            bundle.putString("SMTP_REGI_YN", result.smtpRegiYn);
            bundle.putString("CUPN_CHRG_YN", result.cupnChrgYn);
            message.setData(bundle);
            GBClientSignupActivity.this.handler.sendMessage(message);
          }
          else
          {
            GBClientSignupActivity.this.mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
          }
          urlConn.disconnect();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          GBClientSignupActivity.this.mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
        }
      }
    };
    thread.start();
  }
  
  /**
   * Passes the force flag and this class's simple name as the tag to LogHelper; true is used for
   * flow milestones and server replies.
   */
  private static void log(boolean force, String str)
  {
    LogHelper.logMessage(force, TAG, str);
  }
  
  /**
   * Builds the domain picker from R.array.domains with defaultPosition preselected. Choice 0
   * switches to typed input and shows the domain field; any other choice hides the field. In both
   * cases the button shows mDomains[which] and mDomainIndex records the choice.
   */
  private void showDomainSelectDialog(int defaultPosition)
  {
    List<String> domains = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.domains)));
    
    DomainAdapter adapter = new DomainAdapter(this, R.layout.select_domain_radio_item, domains);
    mDomainDialog = new AlertDialog.Builder(this).setTitle(R.string.login_choose_domain).setSingleChoiceItems(adapter, defaultPosition, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        if (which == 0)
        {
          GBClientSignupActivity.this.mIsTextinput = true;
          GBClientSignupActivity.log(false, "IsTextinput : " + GBClientSignupActivity.this.mIsTextinput);
          GBClientSignupActivity.this.mDomainEditText.setVisibility(View.VISIBLE);
          GBClientSignupActivity.this.mDomainEditText.requestFocus();
          
          // The keyboard request is posted 100 ms later, after the field has been made visible and
          // given focus.
          new Handler().postDelayed(new Runnable()
          {
            public void run()
            {
              InputMethodManager imm = (InputMethodManager)GBClientSignupActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.showSoftInput(GBClientSignupActivity.this.mDomainEditText, InputMethodManager.SHOW_IMPLICIT);
            }
          }, 100L);
        }
        else
        {
          GBClientSignupActivity.this.mIsTextinput = false;
          GBClientSignupActivity.log(false, "IsTextinput : " + GBClientSignupActivity.this.mIsTextinput);
          GBClientSignupActivity.this.mDomainEditText.setVisibility(View.GONE);
        }
        GBClientSignupActivity.this.mDomainBtn.setText(GBClientSignupActivity.this.mDomains[which]);
        GBClientSignupActivity.this.mDomainIndex = which;
        GBClientSignupActivity.this.mDomainBtn.setTextColor(GBClientSignupActivity.this.getResources().getColorStateList(R.color.combo_after_text_color));
        dialog.dismiss();
      }
    }).create();
    // Assigned after create() but before the dialog can be shown, so the click callback above
    // always finds mDomains filled.
    this.mDomains = getResources().getStringArray(R.array.domains);
    // From Lollipop on, the title is a dark-grey custom TextView with white text in place of the
    // default title.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      TextView title = new TextView(this);
      title.setText(R.string.login_choose_domain);
      title.setBackgroundColor(Color.DKGRAY);
      title.setPadding(40, 20, 20, 20);
      title.setGravity(Gravity.LEFT);
      title.setTextColor(Color.WHITE);
      title.setTextSize(20.0F);
      this.mDomainDialog.setCustomTitle(title);
    }
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Only the back image is registered with this listener; tapping it finishes the activity.
   */
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.back_btn: 
      finish();
    }
  }
  
  /**
   * The locale is applied before setContentView so the inflated layout uses it. The intent extras
   * are read before initViews because initViews relies on them. The permission dialog builder is
   * set up last, and both of its buttons end the process.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    
    SettingUtil.applyLocale(this);
    this.mContext = getBaseContext();
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.launch_signup);
    
    this.mIsRooting = SettingUtil.checkRootingState();
    log(false, "IsRooting : " + this.mIsRooting);
    
    // Before any server reply, cdata is just the rooting state; signup_handler later adds the
    // random suffix.
    this.mIsRootingRandomCode = this.mIsRooting;
    log(false, "IsRootingRandomCode : " + this.mIsRootingRandomCode);
    
    this.mFail7_LoginId = intent.getStringExtra("LoginID");
    log(false, "Fail7_LoginId : " + this.mFail7_LoginId);
    
    this.mFail7_SelectDomain = intent.getStringExtra("SelectDomain");
    log(false, "Fail7_SelectDomain : " + this.mFail7_SelectDomain);
    
    this.mIsLoginFail7 = intent.getBooleanExtra("IsFail7", false);
    log(false, "IsLoginFail7 : " + this.mIsLoginFail7);
    
    this.mSelectPosition = intent.getIntExtra("SelectPosition", 0);
    log(false, "IsFail7_SelectPosition : " + this.mSelectPosition);
    
    initViews();
    
    this.mPermissionDlg = new AlertDialog.Builder(this);
    this.mPermissionDlg.setTitle(R.string.setting_notify);
    this.mPermissionDlg.setMessage(R.string.permission_check);
    this.mPermissionDlg.setCancelable(false);
    // Opens the app's details screen in system settings, then kills the process so it restarts
    // fresh after the user changes permissions.
    this.mPermissionDlg.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        GBClientSignupActivity.this.mIsPermissionDlgShow = false;
        GBClientSignupActivity.this.moveTaskToBack(true);
        GBClientSignupActivity.this.finish();
        SettingUtil.openAppDetailsSettings(GBClientSignupActivity.this.mContext);
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    });
    // Declining also closes the activity and kills the process, so the sign-up cannot go on
    // without the permissions.
    this.mPermissionDlg.setNegativeButton(R.string.card_title_call_ended_voip, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        GBClientSignupActivity.this.mIsPermissionDlgShow = false;
        GBClientSignupActivity.this.moveTaskToBack(true);
        GBClientSignupActivity.this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    });
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    // Dismissing here stops the spinner window from outliving the activity when it is destroyed
    // mid-request.
    if ((this.mProgressDialog != null) && (this.mProgressDialog.isShowing())) {
      this.mProgressDialog.dismiss();
    }
  }
  
  protected void onPause()
  {
    super.onPause();
    // From here on, mHandler stores dialog ids in mMissedDialog instead of showing them.
    this.isForeground = false;
  }
  
  /**
   * Codes 0, 1 and 2 store the result. After a grant they call requestRequiredPermissions again
   * and return, skipping the final check. Code 3 and any denial fall through to the stored
   * permission state, and if that is not fully granted the blocking permission dialog is posted. A
   * grantResults array that is not of length 1, such as an empty array, counts as not granted and
   * leaves the stored flag unchanged.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    
    boolean isPermitted = false;
    
    switch (requestCode)
    {
    case 0: 
      if ((grantResults != null) && (grantResults.length == 1)) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          SettingUtil.setCallPermission(this.mContext, true);
          isPermitted = true;
        }
        else
        {
          SettingUtil.setCallPermission(this.mContext, false);
          isPermitted = false;
        }
      }
      this.mRequestPermissionCount += 1;
      if (isPermitted) {
        requestRequiredPermissions();
        return;
      }
      break;
    case 1: 
      if ((grantResults != null) && (grantResults.length == 1)) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          SettingUtil.setContactPermission(this.mContext, true);
          isPermitted = true;
        }
        else
        {
          SettingUtil.setContactPermission(this.mContext, false);
          isPermitted = false;
        }
      }
      this.mRequestPermissionCount += 1;
      if (isPermitted) {
        requestRequiredPermissions();
        return;
      }
      break;
    case 2: 
      if ((grantResults != null) && (grantResults.length == 1)) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          SettingUtil.setExStoragePermission(this.mContext, true);
          isPermitted = true;
        }
        else
        {
          SettingUtil.setExStoragePermission(this.mContext, false);
          isPermitted = false;
        }
      }
      this.mRequestPermissionCount += 1;
      if (isPermitted) {
        requestRequiredPermissions();
        return;
      }
      break;
    // Audio is last in the chain, so even when it is granted control goes on to the stored-state
    // check below.
    case 3: 
      if ((grantResults != null) && (grantResults.length == 1)) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          SettingUtil.setAudioPermission(this.mContext, true);
        }
        else
        {
          SettingUtil.setAudioPermission(this.mContext, false);
        }
      }
      this.mRequestPermissionCount += 1;
    }
    if (!SettingUtil.getPermissionState(this.mContext))
    {
      this.mHandler.sendEmptyMessage(CHECK_PERMISSION_POP);
      this.mRequestPermissionCount = 0;
      this.mCheckPermissionCount = 0;
    }
  }
  
  protected void onResume()
  {
    super.onResume();
    this.isForeground = true;
    // Posts the deferred id; isForeground is already true, so mHandler shows the dialog this time
    // and clears mMissedDialog.
    if (this.mMissedDialog != 0) {
      this.mHandler.sendEmptyMessage(this.mMissedDialog);
    }
  }
  
  /**
   * Value holder built by parseSignUpResult; in the default result, code is "failure" and every
   * other field is "".
   */
  private class SignUpResult
  {
    String code;
    String mac;
    String detailcode;
    String lang;
    String gnrt;
    String GashRegYn;
    
    public SignUpResult(String code, String mac, String detailcode, String lang, String gnrt, String GashRegYn)
    {
      this.code = code;
      this.mac = mac;
      this.detailcode = detailcode;
      this.lang = lang;
      this.gnrt = gnrt;
      this.GashRegYn = GashRegYn;
    }
  }
  
  /**
   * Value holder built by parseLoginResult. The constructor's "creadit" argument is stored as
   * credit.
   */
  private class LoginResult
  {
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
    
    public LoginResult(String code, String mac, String detailcode, String creadit, String point, String agentcode, String virnumber, String lang, String gnrt, String smtpNo, String smtpMgmtNo, String smtpRegiYn, String cupnChrgYn, String GashRegYn)
    {
      this.code = code;
      this.mac = mac;
      this.detailcode = detailcode;
      this.credit = creadit;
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
    }
  }
  
  /**
   * Holds only the code parsed from the device-info reply.
   */
  private class DeviceInfoResult
  {
    String code;
    
    public DeviceInfoResult(String code)
    {
      this.code = code;
    }
  }
  
  /**
   * Holds the code and detail code of the user-exist reply; IsRegularMember_handler stores
   * detailcode as the user type.
   */
  private class IsRegularMemberResult
  {
    String code;
    String detailcode;
    
    public IsRegularMemberResult(String code, String detailcode)
    {
      this.code = code;
      this.detailcode = detailcode;
    }
  }
  
  /**
   * Enables the sign-up button only when the password has at least 9 characters. In that case the
   * button is enabled if the domain text, the id and a confirm of 9 or more are all present.
   * Otherwise it is disabled only when both mSelectPosition and mDomainIndex are 0; for example,
   * with a domain picked at index 2 it is enabled even while the id is empty.
   */
  private class PasswordTextWatcher
    implements TextWatcher
  {
    private PasswordTextWatcher() {}
    
    public void afterTextChanged(Editable s) {}
    
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
      if (s.toString().length() >= 9)
      {
        if ((GBClientSignupActivity.this.mDomainEditText.getText().toString().length() > 0) && (GBClientSignupActivity.this.mIdEditText.getText().toString().length() > 0) && (GBClientSignupActivity.this.mConfirmPasswordEditText.getText().toString().length() >= 9)) {
          GBClientSignupActivity.this.mSignupBtn.setEnabled(true);
        } else if ((GBClientSignupActivity.this.mSelectPosition == 0) && (GBClientSignupActivity.this.mDomainIndex == 0)) {
          GBClientSignupActivity.this.mSignupBtn.setEnabled(false);
        } else {
          GBClientSignupActivity.this.mSignupBtn.setEnabled(true);
        }
      }
      else {
        GBClientSignupActivity.this.mSignupBtn.setEnabled(false);
      }
    }
  }
  
  /**
   * Every change, including clearing the field, marks the domain as typed. The same three-way rule
   * as the other watchers then applies, triggered by a non-empty domain.
   */
  private class DomainTextWatcher
    implements TextWatcher
  {
    private DomainTextWatcher() {}
    
    public void afterTextChanged(Editable s) {}
    
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
      GBClientSignupActivity.this.mIsTextinput = true;
      if (s.toString().length() > 0)
      {
        if ((GBClientSignupActivity.this.mDomainEditText.getText().toString().length() > 0) && (GBClientSignupActivity.this.mIdEditText.getText().toString().length() > 0) && (GBClientSignupActivity.this.mConfirmPasswordEditText.getText().toString().length() >= 9)) {
          GBClientSignupActivity.this.mSignupBtn.setEnabled(true);
        } else if ((GBClientSignupActivity.this.mSelectPosition == 0) && (GBClientSignupActivity.this.mDomainIndex == 0)) {
          GBClientSignupActivity.this.mSignupBtn.setEnabled(false);
        } else {
          GBClientSignupActivity.this.mSignupBtn.setEnabled(true);
        }
      }
      else {
        GBClientSignupActivity.this.mSignupBtn.setEnabled(false);
      }
    }
  }
  
  /**
   * Same rule, gated on a non-empty id, and requiring both password fields to have 9 or more
   * characters for the first branch.
   */
  private class IdTextWatcher
    implements TextWatcher
  {
    private IdTextWatcher() {}
    
    public void afterTextChanged(Editable s) {}
    
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
      if (s.toString().length() > 0)
      {
        if ((GBClientSignupActivity.this.mDomainEditText.getText().toString().length() > 0) && (GBClientSignupActivity.this.mPasswordEditText.getText().toString().length() >= 9) && (GBClientSignupActivity.this.mConfirmPasswordEditText.getText().toString().length() >= 9)) {
          GBClientSignupActivity.this.mSignupBtn.setEnabled(true);
        } else if ((GBClientSignupActivity.this.mSelectPosition == 0) && (GBClientSignupActivity.this.mDomainIndex == 0)) {
          GBClientSignupActivity.this.mSignupBtn.setEnabled(false);
        } else {
          GBClientSignupActivity.this.mSignupBtn.setEnabled(true);
        }
      }
      else {
        GBClientSignupActivity.this.mSignupBtn.setEnabled(false);
      }
    }
  }
  
  /**
   * Unlike the other watchers, this one ignores the domain. A confirm of 9 or more characters
   * enables the button when the id is non-empty and the password has 9 or more characters, and
   * disables it otherwise. Each watcher sees only the state at its own field's change, so the
   * field edited last decides the button state.
   */
  private class ConfirmPasswordTextWatcher
    implements TextWatcher
  {
    private ConfirmPasswordTextWatcher() {}
    
    public void afterTextChanged(Editable s) {}
    
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
      if (s.toString().length() >= 9)
      {
        if ((GBClientSignupActivity.this.mIdEditText.getText().toString().length() > 0) && (GBClientSignupActivity.this.mPasswordEditText.getText().toString().length() >= 9)) {
          GBClientSignupActivity.this.mSignupBtn.setEnabled(true);
        } else {
          GBClientSignupActivity.this.mSignupBtn.setEnabled(false);
        }
      }
      else {
        GBClientSignupActivity.this.mSignupBtn.setEnabled(false);
      }
    }
  }
  
  /**
   * Renders each domain string into the radio-item layout's R.id.domain TextView.
   */
  private class DomainAdapter
    extends ArrayAdapter<String>
  {
    private Context mContext;
    private List<String> domains;
    private String domain;
    
    public DomainAdapter(Context context, int resource, List<String> domains)
    {
      super(context, resource, domains);
      this.mContext = context;
      this.domains = domains;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // Inflates a row only when there is no recycled view to reuse; a recycled row just gets its
      // text replaced.
      if (convertView == null)
      {
        LayoutInflater vi = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = vi.inflate(R.layout.select_domain_radio_item, parent, false);
      }
      // domain holds whichever string was bound most recently.
      this.domain = this.domains.get(position);
      TextView tv = (TextView)convertView.findViewById(R.id.domain);
      tv.setText(this.domain);
      return convertView;
    }
  }
}
