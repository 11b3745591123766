/*
 * Lets the signed-in user transfer credit to another account, chosen by id, phone number or
 * phonebook pick. Choosing a receiver and an amount posts VALIDATION_PROCESS to mHandler. A worker
 * thread then searches the server and hands the parsed entries in mValidationInfo to handler,
 * which fills the mReceiver* fields and decides whether Send is enabled. Send first checks a
 * password dialog or a four-digit PIN popup; requestTransfer then posts the amount, and
 * sendHandler either saves the new balance and finishes or sends the server's detail code to a
 * dialog in mHandler. Dialogs raised while paused are replayed by onResume.
 */
package com.priralio.GCAClient.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.ContactNameUtil;
import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.contacts.GBContactsProvider;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.ui.ClientCallLog;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import com.priralio.GCAClient.ui.ContactsMain;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This is More menu UI
 * 
 */
public class GBClientMoreCTActivity extends Activity implements OnClickListener {
	/**
	 * Tag passed to LogHelper by the static log() helper, so every line this screen logs carries
	 * the class's simple name.
	 */
	private static final String TAG = GBClientMoreCTActivity.class
			.getSimpleName();
	private Context mContext;

	private RelativeLayout mPhonebookBtn;
	private TextView mValidId;
	private TextView mValidNum;
	private TextView mInvalid;
	private TextView mIosUser;
	private TextView mCTDescription;
	private ImageView mPhonebookImg;
	private ImageView mValidImg;
	private ImageView mInvalidImg;
	private ImageView mProgressImg;
	private Button mCreditBtn;
	/**
	 * Index of the chosen amount in both mCredits and the display list of the credit dialog; -1
	 * means nothing is chosen. updateRemainCredit, the Send-enabling checks and requestTransfer
	 * all read it, and the receiver watcher resets it to -1.
	 */
	private int mCreditIndex = -1;
	private Button mSendBtn;
	private ImageView mBackBtn;
	private EditText mReceiver;
	private EditText mMessage;
	/**
	 * The four PIN boxes never take typing themselves: they are disabled with no cursor, and
	 * PWEdDummy1Watcher copies one character of mEd_Dummy1 into each box.
	 */
	private EditText mSendOutPwET1;
	private EditText mSendOutPwET2;
	private EditText mSendOutPwET3;
	private EditText mSendOutPwET4;
	
	
	/**
	 * Hidden field that actually receives the PIN keystrokes; its watcher spreads the text over
	 * the four boxes, and every failure dialog clears it together with the boxes.
	 */
	private EditText mEd_Dummy1;
	
	private TextView mRemainCreditVal;
	private LinearLayout mDisableLayout;

	private Button mSendoutPopupOkBtn;
	private Button mSendoutPopupCloseBtn;
	private LinearLayout mSendoutPWArea;
	
	/**
	 * Rebuilt by initChooseDialog from the current mValidationInfo each time a search returns more
	 * than one match.
	 */
	AlertDialog mChooseDialog;
	AlertDialog mCreditDialog;
	/**
	 * Plain progress dialog built in initViews; callers show it before network work, and the
	 * result handlers dismiss it only if it is still showing.
	 */
	Dialog mProgressDialog;
	private Animation mSpinnerAnimation;
    private RelativeLayout mSendOutPWPopUp;
	private LinearLayout mRechargeBtn;
	/**
	 * Read from the first user-info row in initViews; replaced by SettingUtil.getFacebookLoginId
	 * when SettingUtil.getIsFacebookLogin is true. Sent as "id" in the transfer and used as the
	 * owner key when updating or deleting local data.
	 */
	private String mUserId = "";
	/**
	 * Compared with the Sha512Hasher result of the typed text in the CONFIRM_PW dialog, so a match
	 * needs it to hold that hashed form; it is also the transfer password outside the social-login
	 * path.
	 */
	private String mUserPassword;
	/**
	 * Holds the hashed PIN from the send-out popup; requestTransfer sends it instead of
	 * mUserPassword when SettingUtil.getIsFacebookLogin is true.
	 */
	private String mInputPassword = "";
	/**
	 * Written by parseSendResult from a <limit> element and formatted into the code 11 and 12
	 * messages; it keeps the last value seen until another response carries one.
	 */
	private String mlimit = "";
	/**
	 * Balance from the user-info row. It gates the credit dialog against 5, disables larger rows
	 * in CreditAdapter, and is the base of the remaining-credit figure.
	 */
	private float mCreditVal = (float) 0;
	/**
	 * Parseable amounts, parallel to the display array built in initCreditDialog; the same index
	 * selects the sent "amount" and the shown label.
	 */
	private String[] mCredits;

	/**
	 * True only after handler accepts a search result for a receiver that can take a transfer;
	 * every Send-enabling check requires it.
	 */
	private boolean mIsValid = false;
	/**
	 * Set as soon as a search is requested. The receiver watcher uses it to tell that an earlier
	 * result must be discarded when the text changes.
	 */
	private boolean mIsValidated = false;
	/**
	 * True when the receiver text holds any character other than a digit, comma or plus. It
	 * selects whether search values are read as phone numbers (id search) or as ids (number
	 * search).
	 */
	private boolean mIsEmail = false;

	final int ACTION_NORMAL = 0;
	final int ACTION_DIRECT = 1;

	/**
	 * ACTION_DIRECT marks a receiver supplied by the launching intent or the phonebook; handler
	 * then checks ctyn on single matches and uses findReceiverStatus on multiple ones instead of
	 * asking the user.
	 */
	int mAction = ACTION_NORMAL;
	/**
	 * Receiver details shared by the search handlers, the choose dialog, setDefaultMessage,
	 * requestTransfer and the call-log entry written on success.
	 */
	private String mReceiverPhoneNum = "";
	private String mReceiverNcode = "";
	private String mReceiverId = "";
	private String mReceiverName = "";

	/**
	 * Request code for the phonebook picker started from mSyncHandler; onActivityResult only
	 * reacts to this code.
	 */
	private static final int START_PHONEBOOK_ACTIVITY = 3000;
	/**
	 * Password posted by SyncContactsTask; loaded in onCreate and reloaded by the task if still
	 * empty.
	 */
	private String mLoginPW = "";

	/**
	 * Column order must match USER_ID_INDEX, USER_PASSWORD_INDEX and CREDIT_INDEX, because
	 * initViews reads the cursor by these positions.
	 */
	final String[] infoProjection = new String[] { "user_id", // 0
			"user_password", // 1
			"credit" // 2
			
	};

	final int USER_ID_INDEX = 0;
	final int USER_PASSWORD_INDEX = 1;
	final int CREDIT_INDEX = 2;
	
	final int FACEBOOK_SENDOUT_PW_INDEX = 0;

	/**
	 * Cleared and refilled by parseValidationResponse on the worker thread, then read on the main
	 * thread by handler, the choose dialog and findReceiverStatus once the result message arrives.
	 */
	ArrayList<ValidationData> mValidationInfo = new ArrayList<ValidationData>();

	/**
	 * Drives the phonebook flow: MSG_TYPE_START syncs contacts, MSG_TYPE_END opens the picker. It
	 * is assigned in the constructor.
	 */
	private Handler mSyncHandler;

	private ContactsDataManager mDataMgr;

	/**
	 * Set by onResume and cleared by onPause; mHandler checks it to decide between showing a
	 * dialog now and parking it in mMissedDialog.
	 */
	private boolean isForeground = false;

	/**
	 * What id of the last dialog that could not be shown while paused; 0 means none. Only one is
	 * kept, so a later one overwrites an earlier one, and onResume resends it to mHandler.
	 */
	private int mMissedDialog = 0x00;

	/**
	 * Query parameter whose presence makes getReferrerMapFromUri treat the launch URI as a
	 * campaign link.
	 */
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	/**
	 * mHandler message ids; they are offsets from a base, so VALIDATION_FAIL is 4001 and
	 * SERVER_TIME_OUT_MESSAGE is 4002.
	 */
	private final int VALIDATION_PROCESS = 4000;
	private final int VALIDATION_FAIL = VALIDATION_PROCESS + 1;
	private final int SERVER_TIME_OUT_MESSAGE = VALIDATION_PROCESS + 2;

	/**
	 * Transfer outcome ids for mHandler. sendHandler picks them by the number in their name, not
	 * by value: detail code "11" posts SEND_FAIL_CODE11, which is 4003 + 11 = 4014.
	 */
	private final int SEND_PROCESS = 4003;
	private final int SEND_FAIL = SEND_PROCESS + 1;
	private final int SEND_FAIL_CODE1 = SEND_PROCESS + 2;
	private final int SEND_FAIL_CODE2 = SEND_PROCESS + 3;
	private final int SEND_FAIL_CODE3 = SEND_PROCESS + 4;
	private final int SEND_FAIL_CODE4 = SEND_PROCESS + 5;
	private final int SEND_FAIL_CODE5 = SEND_PROCESS + 6;
	private final int SEND_FAIL_CODE6 = SEND_PROCESS + 7;
	private final int CHOOSE_RECEIVER = SEND_PROCESS + 8;
	private final int RECHARGE_CREDIT = SEND_PROCESS + 9;
	private final int SEND_FAIL_CODE10 = SEND_PROCESS + 10;
	private final int SEND_FAIL_CODE11 = SEND_PROCESS + 11;
	private final int SEND_FAIL_CODE12 = SEND_PROCESS + 12;
	private final int SEND_FAIL_CODE13 = SEND_PROCESS + 13;
	private final int SEND_FAIL_CODE14 = SEND_PROCESS + 14;
	private final int SEND_PW_NOT_ABLE = SEND_PROCESS + 15;

	/**
	 * Ids for mSyncHandler only; they go to a different handler, so they cannot be confused with
	 * the 4000-range ids.
	 */
	private final int MSG_TYPE_START = 100;
	private final int MSG_TYPE_END = MSG_TYPE_START + 1;

	/**
	 * Results of findReceiverStatus, used by handler when a direct number search returns several
	 * entries.
	 */
	private final int NOT_IOS_USER = 5000;
	private final int NOT_EXIST = 5001;
	private final int IOS_USER = 5002;

	/**
	 * This Handler object for Refresh UI Component
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Main-thread dispatcher for validation steps and transfer outcomes. Each failure case
		// dismisses the progress dialog, builds a dialog that cannot be cancelled, and shows it
		// only when isForeground is true; otherwise it stores its own id in mMissedDialog so
		// onResume can post it again.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// mIsValidated is set before the request starts, so an edit to the receiver made while
			// the search runs is treated as invalidating it.
			case VALIDATION_PROCESS:
				mIsValidated = true;
				showProgressState();
				requestValidation();
				break;

			case VALIDATION_FAIL:
				showInvalidState();
				break;
			// Network failure or a non-200 reply ends the screen: the dialog's OK button finishes
			// the activity instead of letting the user retry.
			case SERVER_TIME_OUT_MESSAGE: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				showDescriptionState();
				AlertDialog.Builder alertServerTimeOut = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alertServerTimeOut
						.setTitle(R.string.launcher_network_error);
				alertServerTimeOut
						.setIcon(R.drawable.ic_dialog_menu_generic);
				alertServerTimeOut
						.setMessage(R.string.login_server_no_response_summary);
				alertServerTimeOut.setCancelable(false);
				alertServerTimeOut.setPositiveButton(
						R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								GBClientMoreCTActivity.this.finish();
							}
						});

				if (isForeground) {
					alertServerTimeOut.show();
					mMissedDialog = 0x00;
				} else {
					mMissedDialog = SERVER_TIME_OUT_MESSAGE;

				}

				break;
			}
			// The progress dialog is already showing here; both the password dialog and the PIN
			// popup show it before posting this id.
			case SEND_PROCESS:
				requestTransfer();
				break;
			// Unrecognised failure: no dialog, only the progress dialog is dismissed and the event
			// is logged.
			case SEND_FAIL:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				log(true, "transfer_FAILED");
				break;
			case SEND_FAIL_CODE1: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				// English locale with exactly two decimals, so for example 5 is shown as "5.00"
				// and 12.5 as "12.50" whatever the device language.
				NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
				nf.setMaximumFractionDigits(2);
				nf.setMinimumFractionDigits(2);

				AlertDialog.Builder alertSendoutFailName = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alertSendoutFailName.setTitle(R.string.setting_notify);
				alertSendoutFailName
						.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendoutFailName.setMessage(getResources().getString(
						R.string.ct_transfer_fail_code1,
						nf.format(msg.getData().getFloat("credit"))));
				alertSendoutFailName.setCancelable(false);
				alertSendoutFailName.setPositiveButton(
						R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing the hidden field and all four boxes means a failed PIN
								// is never left in the popup for the next attempt.
								dialog.dismiss();
								mEd_Dummy1.setText("");
								mSendOutPwET1.setText("");
								mSendOutPwET2.setText("");
								mSendOutPwET3.setText("");
								mSendOutPwET4.setText("");
							}

						});

				if (isForeground) {
					alertSendoutFailName.show();
					mMissedDialog = 0x00;
				} else {
					mMissedDialog = SEND_FAIL_CODE1;

				}

				break;
			}
			case SEND_FAIL_CODE2: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				AlertDialog.Builder alertSendoutFailRecive = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alertSendoutFailRecive.setTitle(R.string.setting_notify);
				alertSendoutFailRecive.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendoutFailRecive.setMessage(R.string.ct_transfer_fail_code2);
				alertSendoutFailRecive.setCancelable(false);

				alertSendoutFailRecive.setPositiveButton(
						R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mEd_Dummy1.setText("");
								mSendOutPwET1.setText("");
								mSendOutPwET2.setText("");
								mSendOutPwET3.setText("");
								mSendOutPwET4.setText("");
							}

						});

				if (isForeground) {
					alertSendoutFailRecive.show();
					mMissedDialog = 0x00;
				} else {
					mMissedDialog = SEND_FAIL_CODE2;

				}

				break;
			}
			case SEND_FAIL_CODE3: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				AlertDialog.Builder alertSendoutFailMDN = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alertSendoutFailMDN.setTitle(R.string.setting_notify);
				alertSendoutFailMDN.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendoutFailMDN.setMessage(R.string.ct_transfer_fail_code3);
				alertSendoutFailMDN.setCancelable(false);

				alertSendoutFailMDN.setPositiveButton(
						R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mEd_Dummy1.setText("");
								mSendOutPwET1.setText("");
								mSendOutPwET2.setText("");
								mSendOutPwET3.setText("");
								mSendOutPwET4.setText("");
							}

						});

				if (isForeground) {
					alertSendoutFailMDN.show();
					mMissedDialog = 0x00;
				} else {
					mMissedDialog = SEND_FAIL_CODE3;

				}

				break;
			}
			// Code 4 is the one failure that sends the user straight back into PIN entry instead
			// of just closing.
			case SEND_FAIL_CODE4: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				AlertDialog.Builder alertSendoutFailPW = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alertSendoutFailPW.setTitle(R.string.setting_notify);
				alertSendoutFailPW.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendoutFailPW.setMessage(R.string.ct_transfer_fail_code4);
				alertSendoutFailPW.setCancelable(false);

				alertSendoutFailPW.setPositiveButton(
						R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mEd_Dummy1.setText("");
								mSendOutPwET1.setText("");
								mSendOutPwET2.setText("");
								mSendOutPwET3.setText("");
								mSendOutPwET4.setText("");
								// Reopens the PIN popup and moves focus to the hidden field so the
								// next keystrokes reach PWEdDummy1Watcher.
								mSendOutPWPopUp.setVisibility(View.VISIBLE);
								mEd_Dummy1.requestFocus();
								// The keyboard is requested after 100 ms instead of at once, so
								// the request runs after this click has been handled and focus has
								// settled on the hidden field.
								new Handler().postDelayed(new Runnable(){
									public void run(){
										InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
	                				    .showSoftInput((EditText)findViewById(R.id.et_dummy1), InputMethodManager.SHOW_IMPLICIT);
									}
								},100);
							}

						});

				if (isForeground) {
					alertSendoutFailPW.show();
					mMissedDialog = 0x00;
				} else {
					mMissedDialog = SEND_FAIL_CODE4;

				}

				break;
			}
			case SEND_FAIL_CODE5: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				AlertDialog.Builder alertSendoutFailCTYN = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alertSendoutFailCTYN.setTitle(R.string.setting_notify);
				alertSendoutFailCTYN
						.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendoutFailCTYN.setMessage(R.string.ct_transfer_fail_code5);
				alertSendoutFailCTYN.setCancelable(false);

				alertSendoutFailCTYN.setPositiveButton(
						R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mEd_Dummy1.setText("");
								mSendOutPwET1.setText("");
								mSendOutPwET2.setText("");
								mSendOutPwET3.setText("");
								mSendOutPwET4.setText("");
							}

						});

				if (isForeground) {
					alertSendoutFailCTYN.show();
					mMissedDialog = 0x00;
				} else {
					mMissedDialog = SEND_FAIL_CODE5;

				}

				break;
			}
			case SEND_FAIL_CODE6: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				AlertDialog.Builder alertSendoutFailCRYN = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alertSendoutFailCRYN.setTitle(R.string.setting_notify);
				alertSendoutFailCRYN
						.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendoutFailCRYN.setMessage(R.string.ct_transfer_fail_code6);
				alertSendoutFailCRYN.setCancelable(false);

				alertSendoutFailCRYN.setPositiveButton(
						R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mEd_Dummy1.setText("");
								mSendOutPwET1.setText("");
								mSendOutPwET2.setText("");
								mSendOutPwET3.setText("");
								mSendOutPwET4.setText("");
							}

						});

				if (isForeground) {
					alertSendoutFailCRYN.show();
					mMissedDialog = 0x00;
				} else {
					mMissedDialog = SEND_FAIL_CODE6;

				}

				break;
			}
			// Raised when the credit button is pressed with an empty receiver; no progress dialog
			// is involved.
			case CHOOSE_RECEIVER: {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alert.setTitle(R.string.setting_notify);
				alert.setIcon(R.drawable.ic_dialog_menu_generic);
				alert.setMessage(R.string.ct_choose_receiver);
				alert.setCancelable(false);

				alert.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						});

				if (isForeground) {
					alert.show();
					mMissedDialog = 0x00;
				} else {
					mMissedDialog = CHOOSE_RECEIVER;

				}

				break;
			}
			// Unlike the other cases this one is not deferred: it shows even when isForeground is
			// false and never sets mMissedDialog.
			case RECHARGE_CREDIT: {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alert.setTitle(R.string.setting_notify);
				alert.setIcon(R.drawable.ic_dialog_menu_generic);
				NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
				nf.setMaximumFractionDigits(2);
				nf.setMinimumFractionDigits(2);
				alert.setMessage(getResources()
						.getString(R.string.ct_shortage_noti, nf.format(5)));
				alert.setCancelable(false);

				alert.setNegativeButton(R.string.bonus_point_dialog_close,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						});

				alert.setPositiveButton(R.string.ct_recharge,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Opens the recharge screen by action string and closes this one,
								// so returning does not land on a stale transfer form.
								Intent i = new Intent(
										"com.priralio.GCAClient.setting.action.MORE_RECHARGE");
								startActivity(i);
								GBClientMoreCTActivity.this.finish();
							}
						});

				alert.show();

				break;
			}
			case SEND_FAIL_CODE10: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				AlertDialog.Builder alertSendoutFailiOSUser = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alertSendoutFailiOSUser.setTitle(R.string.setting_notify);
				alertSendoutFailiOSUser.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendoutFailiOSUser.setMessage(R.string.ct_invalid_iphone);
				alertSendoutFailiOSUser.setCancelable(false);

				alertSendoutFailiOSUser.setPositiveButton(
						R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mEd_Dummy1.setText("");
								mSendOutPwET1.setText("");
								mSendOutPwET2.setText("");
								mSendOutPwET3.setText("");
								mSendOutPwET4.setText("");
							}

						});

				if (isForeground) {
					alertSendoutFailiOSUser.show();
					mMissedDialog = 0x00;
				} else {
					mMissedDialog = SEND_FAIL_CODE10;

				}

				break;
			}
			case SEND_FAIL_CODE11: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				AlertDialog.Builder alertSendoutFailiOSUser = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alertSendoutFailiOSUser.setTitle(R.string.setting_notify);
				alertSendoutFailiOSUser.setIcon(R.drawable.ic_dialog_menu_generic);
				// mlimit was written by parseSendResult on the worker thread before sendHandler
				// got its message, so it holds the limit from the reply being reported.
				alertSendoutFailiOSUser.setMessage(getResources().getString(
						R.string.ct_transfer_fail_code11, mlimit));
				alertSendoutFailiOSUser.setCancelable(false);

				alertSendoutFailiOSUser.setPositiveButton(
						R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mEd_Dummy1.setText("");
								mSendOutPwET1.setText("");
								mSendOutPwET2.setText("");
								mSendOutPwET3.setText("");
								mSendOutPwET4.setText("");
							}

						});

				if (isForeground) {
					alertSendoutFailiOSUser.show();
					mMissedDialog = 0x00;
				} else {
					mMissedDialog = SEND_FAIL_CODE11;

				}

				break;
			}
			case SEND_FAIL_CODE12: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				AlertDialog.Builder alertSendoutFailiOSUser = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alertSendoutFailiOSUser.setTitle(R.string.setting_notify);
				alertSendoutFailiOSUser.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendoutFailiOSUser.setMessage(getResources().getString(
						R.string.ct_transfer_fail_code12, mlimit));
				alertSendoutFailiOSUser.setCancelable(false);

				alertSendoutFailiOSUser.setPositiveButton(
						R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mEd_Dummy1.setText("");
								mSendOutPwET1.setText("");
								mSendOutPwET2.setText("");
								mSendOutPwET3.setText("");
								mSendOutPwET4.setText("");
							}

						});

				if (isForeground) {
					alertSendoutFailiOSUser.show();
					mMissedDialog = 0x00;
				} else {
					mMissedDialog = SEND_FAIL_CODE12;

				}

				break;
			}
			// Code 13 offers a way out: recharge opens the recharge screen and finishes, close
			// just dismisses.
			case SEND_FAIL_CODE13: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				AlertDialog.Builder alertSendoutFailiOSUser = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alertSendoutFailiOSUser.setTitle(R.string.setting_notify);
				alertSendoutFailiOSUser.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendoutFailiOSUser.setMessage(R.string.ct_transfer_fail_code13);
				alertSendoutFailiOSUser.setCancelable(false);

				alertSendoutFailiOSUser.setPositiveButton(R.string.ct_recharge,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent i = new Intent("com.priralio.GCAClient.setting.action.MORE_RECHARGE");
								startActivity(i);
								GBClientMoreCTActivity.this.finish();
							}
						});

				alertSendoutFailiOSUser.setNegativeButton(R.string.bonus_point_dialog_close, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				if (isForeground) {
					alertSendoutFailiOSUser.show();
					mMissedDialog = 0x00;
				} else {
					mMissedDialog = SEND_FAIL_CODE13;

				}

				break;
			}
			case SEND_FAIL_CODE14: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				AlertDialog.Builder alertSendoutFailiOSUser = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alertSendoutFailiOSUser.setTitle(R.string.setting_notify);
				alertSendoutFailiOSUser.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendoutFailiOSUser.setMessage(R.string.sendout_pw_error);
				alertSendoutFailiOSUser.setCancelable(false);

				alertSendoutFailiOSUser.setPositiveButton(
						R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mEd_Dummy1.setText("");
								mSendOutPwET1.setText("");
								mSendOutPwET2.setText("");
								mSendOutPwET3.setText("");
								mSendOutPwET4.setText("");
							}

						});

				if (isForeground) {
					alertSendoutFailiOSUser.show();
					mMissedDialog = 0x00;
				} else {
					mMissedDialog = SEND_FAIL_CODE14;

				}

				break;
			}
			// Posted by onClick when SettingUtil.getIsSetSendOutPW returns "N", so no transfer
			// request is made.
			case SEND_PW_NOT_ABLE: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				AlertDialog.Builder alertSendoutFailiOSUser = new AlertDialog.Builder(
						GBClientMoreCTActivity.this);
				alertSendoutFailiOSUser.setTitle(R.string.setting_notify);
				alertSendoutFailiOSUser.setIcon(R.drawable.ic_dialog_menu_generic);
				alertSendoutFailiOSUser.setMessage(R.string.sendout_pw_txt2);
				alertSendoutFailiOSUser.setCancelable(false);
				alertSendoutFailiOSUser.setPositiveButton(
						R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}

						});

				if (isForeground) {
					alertSendoutFailiOSUser.show();
					mMissedDialog = 0x00;
				} else {
					mMissedDialog = SEND_PW_NOT_ABLE;

				}

				break;
			}
			}
		}
	};

    /**
     * Only message id of mPwDlgHandler, which shows the password check used outside the
     * social-login path.
     */
    private final int CONFIRM_PW = 4310;

	/**
	 * Shows the password confirmation dialog before a transfer
	 */
    @SuppressLint("HandlerLeak")
	private Handler mPwDlgHandler = new Handler() {
		// Builds a new password dialog for each CONFIRM_PW. A correct password shows the progress
		// dialog and posts SEND_PROCESS; a wrong one shows an error whose OK posts CONFIRM_PW
		// again, so the prompt repeats until a match or Cancel.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONFIRM_PW:
				AlertDialog.Builder alert = new AlertDialog.Builder(
                        GBClientMoreCTActivity.this);
            alert.setTitle(R.string.login_passwd);
            alert.setMessage(R.string.ct_confirm_passwd);

            // Password field built in code and placed in the dialog with setView, masked by both
            // input type and transformation method.
            final EditText inputPwd = new EditText(GBClientMoreCTActivity.this);
            inputPwd.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            inputPwd.setSingleLine();
            inputPwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            // The stored password is captured when the dialog is built; the OK handler compares
            // against this copy.
            final String currentPwd = mUserPassword;
            alert.setView(inputPwd);

            alert.setPositiveButton(R.string.string_popup_btn_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {

                            	// Hashes the typed text with Sha512Hasher; only the hash is
                            	// compared, so mUserPassword must hold the same hashed form.
                            	Sha512Hasher hasher = new Sha512Hasher();
                    			hasher.GetSha512(inputPwd.getText().toString());

                            
                            if (hasher.getResult().equals(currentPwd)) {
                                mProgressDialog.show();
                                mHandler.sendEmptyMessage(SEND_PROCESS);
                            } else {
                                AlertDialog.Builder alert = new AlertDialog.Builder(
                                        GBClientMoreCTActivity.this);
                                alert.setTitle(R.string.login_passwd);
                                alert.setIcon(R.drawable.ic_dialog_menu_generic);
                                alert.setMessage(R.string.signup_err_mismatch_password);
                                alert.setPositiveButton(
                                        R.string.string_popup_btn_ok,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                // Posting CONFIRM_PW again instead of reusing the
                                                // old dialog gives the user a fresh, empty password
                                                // field.
                                                mPwDlgHandler
                                                        .sendEmptyMessage(CONFIRM_PW);
                                            }

                                        });

                                alert.show();

                            }

                        }
                    });

            // Cancel only lets the dialog close itself; no transfer or state change follows.
            alert.setNegativeButton(R.string.string_popup_btn_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                        }
                    });

            // The dialog is created before being shown so an OnShowListener can ask for the
            // keyboard once the password field is on screen.
            AlertDialog alertDialog = alert.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(inputPwd, InputMethodManager.SHOW_IMPLICIT);

                }
            });

            alertDialog.show();
				break;
			}
		}
	};

	/**
	 * The constructor creates mSyncHandler. MSG_TYPE_START shows the progress dialog and starts a
	 * SyncContactsTask. That task's onPostExecute posts MSG_TYPE_END, which dismisses the dialog
	 * and opens the contacts picker for a result.
	 */
	@SuppressLint("HandlerLeak")
	public GBClientMoreCTActivity() {
		mSyncHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TYPE_START:
					mProgressDialog.show();

					SyncContactsTask task = new SyncContactsTask();
                    task.execute("https://api.service.example/gc/app/GCMAddressList.pcms");
					break;
				case MSG_TYPE_END:
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}

					// The picker returns phonenum, ncode, id and name extras, which
					// onActivityResult reads under START_PHONEBOOK_ACTIVITY.
					Intent intent = new Intent("com.priralio.GCAClient.contacts.action.CT");
					startActivityForResult(intent, START_PHONEBOOK_ACTIVITY);
					break;
				}
			}
		};
	}

	/**
	 * Reads the transfer reply with a pull parser, keeping the text of code, detailcode, credit,
	 * point and limit wherever they appear. For example, code "failure", detailcode "11" and limit
	 * "50" give a failure result with detailcode "11" and set mlimit to "50", which sendHandler
	 * turns into the code 11 dialog.
	 */
	private SendResult parseSendResult(InputStream is) {
		String code = "failure";
		String detailcode = "";
		String credit = "";
		String point = "";
		// The result is built before parsing with code "failure", so a parse exception returns a
		// failure with empty details instead of null.
		SendResult result = new SendResult(code, detailcode, credit, point,
				mlimit);
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new InputStreamReader(is));

			// Only tag events have a non-null name, so text and end events pass through the checks
			// unchanged.
			int eventType = xpp.next();
			String tag = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				tag = xpp.getName();

				if (tag != null && tag.equals("code")) {
					code = xpp.nextText();
					log(true, "code :" + code);
				} else if (tag != null && tag.equals("detailcode")) {
					detailcode = xpp.nextText();
					log(true, "detailcode :" + detailcode);
				} else if (tag != null && tag.equals("credit")) {
					credit = xpp.nextText();
					log(true, "credit :" + credit);
				} else if (tag != null && tag.equals("point")) {
					point = xpp.nextText();
					log(true, "point :" + point);
				} else if (tag != null && tag.equals("limit")) {
					// Writes the field directly, so the limit outlives this call and is read later
					// by the SEND_FAIL_CODE11 and 12 dialogs.
					mlimit = xpp.nextText();
					log(true, "limit :" + mlimit);
				}

				eventType = xpp.next();

			}
			result = new SendResult(code, detailcode, credit, point, mlimit);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Looks up mReceiverId among the search values. A match with ctyn "Y" in any case gives
	 * NOT_IOS_USER and fills mValidNum; a match with any other ctyn keeps the default IOS_USER; no
	 * match gives NOT_EXIST. For entries [a with ctyn "n", b with "Y"] and id b, the answer is
	 * NOT_IOS_USER.
	 */
	private int findReceiverStatus() {
		int ret = IOS_USER;
		boolean isFind = false;
		int arrayIndex = 0;
		for (int i = 0; i < mValidationInfo.size(); i++) {
			if (mValidationInfo.get(i).value.equals(mReceiverId)) {
				isFind = true;
				arrayIndex = i;
				break;
			}
		}

		if (isFind) {
			if (mValidationInfo.get(arrayIndex).ctyn.toUpperCase().equals("Y")) {
				mValidNum.setText(getResources().getString(
						R.string.ct_valid_num, mReceiverId));
				ret = NOT_IOS_USER;
			}
		} else {
			ret = NOT_EXIST;
		}

		return ret;
	}

	/**
	 * Builds the amount picker from two parallel arrays: parseable amounts into mCredits and
	 * labels for the rows. The chosen index is shared by both. Choosing an amount enables the
	 * message field, updates the remaining credit and default text, and starts validation if none
	 * has run yet.
	 */
	private void initCreditDialog() {
		mCredits = getResources().getStringArray(
				R.array.credit_items_real_float);
		final ArrayList<String> credits = new ArrayList<String>(Arrays.asList(getResources().getStringArray(
				R.array.credit_items_display_float)));

		CreditAdapter adapter = new CreditAdapter(this,
				R.layout.select_credit_radio_item, credits);

		mCreditDialog = new AlertDialog.Builder(this).setTitle(R.string.recharge_credit)
				.setSingleChoiceItems(adapter, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The button text must be set before setDefaultMessage, because
								// that method formats the message from the button's current label.
								mCreditBtn.setText(credits.get(which));
								mCreditIndex = which;
								mMessage.setEnabled(true);
								updateRemainCredit();
								setDefaultMessage();
								// If a search already ran, the Send button just follows its
								// verdict; otherwise picking an amount is what starts the receiver
								// search.
								if (mIsValidated) {
									if(mIsValid)
										mSendBtn.setEnabled(true);
									else
										mSendBtn.setEnabled(false);
								} else {
									mHandler.sendEmptyMessage(VALIDATION_PROCESS);
								}
								mCreditBtn
										.setTextColor(getResources()
												.getColorStateList(
														R.color.combo_after_text_color));
								dialog.dismiss();
							}
						}).create();
		
		// On API 21 and later the title is a custom TextView with fixed colours, padding and size
		// instead of the default dialog title.
		if(Build.VERSION.SDK_INT >= 21){
			TextView title = new TextView(this);
			title.setText(R.string.recharge_credit);
		title.setBackgroundColor(Color.DKGRAY);
		title.setPadding(40, 20, 20, 20);
		title.setGravity(Gravity.LEFT);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		mCreditDialog.setCustomTitle(title);
		}
	}

	/**
	 * Each show*State method sets the same group of views so exactly one status line is visible,
	 * and stops the spinner; this one pairs the id line with the valid icon.
	 */
	private void showValidIdState() {
		mPhonebookBtn.setEnabled(true);
		mCTDescription.setVisibility(View.GONE);
		mValidId.setVisibility(View.VISIBLE);
		mValidNum.setVisibility(View.GONE);
		mInvalid.setVisibility(View.GONE);
		mIosUser.setVisibility(View.GONE);
		mPhonebookImg.setVisibility(View.VISIBLE);
		mValidImg.setVisibility(View.VISIBLE);
		mInvalidImg.setVisibility(View.GONE);
		mProgressImg.setVisibility(View.GONE);
		mProgressImg.clearAnimation();
	}

	/**
	 * No-match state: the invalid line and icon, phonebook button enabled again so another
	 * receiver can be picked.
	 */
	private void showInvalidState() {
		mPhonebookBtn.setEnabled(true);
		mCTDescription.setVisibility(View.GONE);
		mValidId.setVisibility(View.GONE);
		mValidNum.setVisibility(View.GONE);
		mInvalid.setVisibility(View.VISIBLE);
		mIosUser.setVisibility(View.GONE);
		mPhonebookImg.setVisibility(View.VISIBLE);
		mValidImg.setVisibility(View.GONE);
		mInvalidImg.setVisibility(View.VISIBLE);
		mProgressImg.setVisibility(View.GONE);
		mProgressImg.clearAnimation();
	}

	/**
	 * Same as the id state but with the number line, used when the user typed a phone number or
	 * came from the phonebook.
	 */
	private void showValidNumState() {
		mPhonebookBtn.setEnabled(true);
		mCTDescription.setVisibility(View.GONE);
		mValidId.setVisibility(View.GONE);
		mValidNum.setVisibility(View.VISIBLE);
		mInvalid.setVisibility(View.GONE);
		mIosUser.setVisibility(View.GONE);
		mPhonebookImg.setVisibility(View.VISIBLE);
		mValidImg.setVisibility(View.VISIBLE);
		mInvalidImg.setVisibility(View.GONE);
		mProgressImg.setVisibility(View.GONE);
		mProgressImg.clearAnimation();
	}

	/**
	 * Parses the search reply into mValidationInfo. Each child tag of an <info> block updates a
	 * local, and the block's end tag adds an entry built from those locals. The locals are not
	 * reset between blocks, so a block without a ctyn tag takes the previous block's value. It
	 * returns the <code> text, or "failure" if parsing throws.
	 */
	private String parseValidationResponse(InputStream is) {
		String code = "failure";
		String result = "failure";

		String text = "";
		String type = "";
		String value = "";
		String ncode = "";
		// ctyn and cryn start as "Y", so a reply without these tags marks the receiver as
		// accepted.
		String ctyn = "Y";
		String cryn = "Y";

		// Clearing first means an earlier search's entries never mix with this one, even when this
		// parse fails part way.
		mValidationInfo.clear();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new InputStreamReader(is));

			int eventType = xpp.getEventType();
			String tag = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The beginning of the parsing
					break;
				case XmlPullParser.START_TAG:
					tag = xpp.getName();
					if (tag != null && tag.equals("code")) {
						code = xpp.nextText();
						log(true, "code :" + code);
					} else if (tag != null && tag.equals("type")) {
						type = xpp.nextText();
						log(true, "type :" + type);
					} else if (tag != null && tag.equals("value")) {
						value = xpp.nextText();
						log(true, "value :" + value);
					} else if (tag != null && tag.equals("ncode")) {
						ncode = xpp.nextText();
						log(true, "ncode :" + ncode);
					} else if (tag != null && tag.equals("ctyn")) {
						ctyn = xpp.nextText();
						log(true, "ctyn :" + ctyn);
					} else if (tag != null && tag.equals("cryn")) {
						cryn = xpp.nextText();
						log(true, "cryn :" + cryn);
					}
					break;
				case XmlPullParser.END_TAG:
					text = xpp.getName();
					if (text.equals("info")) {
						// skip entries that point back to the user's own account
						if (type.equals("1") && !value.equals(mUserId) //
								|| type.equals("2") && !mReceiver.getText().toString().equals(mUserId)) {
							ValidationData vd = new ValidationData(type, value,
									ncode, ctyn, cryn);
							mValidationInfo.add(vd);
						}
					}
					break;

				case XmlPullParser.TEXT:
					break;
				}
				eventType = xpp.next();
			}

			// The code is taken only after the loop ends; an exception keeps the "failure"
			// default, so handler treats the search as failed.
			result = code;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Remaining credit is the balance minus the chosen amount, or the whole balance when nothing
	 * is chosen; for example a balance of 12.5 with "5" chosen shows "7.50". It also resets the
	 * Send button from mIsValid and the choice.
	 */
	private void updateRemainCredit() {
		float tmp = 0;
		if (mCreditIndex > -1) {
			tmp = Float.parseFloat(mCredits[mCreditIndex]);
			
			if(mIsValid && mMessage.getText().toString().length()>=0 && mCreditIndex>-1){
				mSendBtn.requestFocus();
				mSendBtn.setEnabled(true);
			} else {
				mSendBtn.setEnabled(false);
			}
		} else {
			mSendBtn.setEnabled(false);
		}
		
		float remaining = mCreditVal - tmp;
		
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		
		mRemainCreditVal.setText(nf.format(remaining));
	}

	/**
	 * Idle state shown at start, after the receiver text changes and after a network error: the
	 * description line and phonebook icon only.
	 */
	private void showDescriptionState() {
		mCTDescription.setVisibility(View.VISIBLE);
		mValidId.setVisibility(View.GONE);
		mValidNum.setVisibility(View.GONE);
		mInvalid.setVisibility(View.GONE);
		mIosUser.setVisibility(View.GONE);
		mPhonebookImg.setVisibility(View.VISIBLE);
		mValidImg.setVisibility(View.GONE);
		mInvalidImg.setVisibility(View.GONE);
		mProgressImg.setVisibility(View.GONE);
		mProgressImg.clearAnimation();
	}

	/**
	 * Lists the values from mValidationInfo so the user can pick one when a search returned
	 * several. For an id search the picked value is the phone number and the typed text is the id;
	 * for a number search it is the reverse. A pick with ctyn "N" shows the showIosUserState view
	 * and clears mIsValid.
	 */
	private void initChooseDialog(final boolean isEmail) {
		final ArrayList<String> idOrNumList = new ArrayList<String>();

		for (int i = 0; i < mValidationInfo.size(); i++) {
			idOrNumList.add(mValidationInfo.get(i).value);
		}

		IdOrNumAdapter adapter = new IdOrNumAdapter(this,
				R.layout.select_credit_radio_item, idOrNumList);

		mChooseDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.ct_choose_credit)
				.setSingleChoiceItems(adapter, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (isEmail) {
									mValidId.setText(getResources().getString(
											R.string.ct_valid_id,
											idOrNumList.get(which)));
									// Position in the list equals position in mValidationInfo,
									// because the list was built from it in order.
									mReceiverNcode = mValidationInfo.get(which).ncode;
									mReceiverPhoneNum = idOrNumList.get(which);
									mReceiverId = mReceiver.getText()
											.toString();
									mReceiverName = new ContactsDataManager(mContext).getFriendName(
											mReceiverPhoneNum, mReceiverId);
									setDefaultMessage();
									// ctyn is compared in upper case, so "n" and "N" both block
									// the receiver.
									if (mValidationInfo.get(which).ctyn
											.toUpperCase().equals("N")) {
										showIosUserState();
										mIsValid = false;
									} else {
										showValidIdState();
									}
								} else {
									mValidNum.setText(getResources().getString(
											R.string.ct_valid_num,
											idOrNumList.get(which)));
									mReceiverNcode = mValidationInfo.get(which).ncode;
									mReceiverPhoneNum = mReceiver.getText()
											.toString();
									mReceiverId = idOrNumList.get(which);
									mReceiverName = new ContactsDataManager(mContext).getFriendName(
											mReceiverPhoneNum, mReceiverId);
									setDefaultMessage();
									if (mValidationInfo.get(which).ctyn
											.toUpperCase().equals("N")) {
										showIosUserState();
										mIsValid = false;
									} else {
										showValidNumState();
									}
								}
								// Same Send rule used everywhere: a valid receiver and a chosen
								// amount.
								if(mIsValid && mMessage.getText().toString().length()>=0 && mCreditIndex>-1){
									mSendBtn.requestFocus();
									mSendBtn.setEnabled(true);
								} else {
									mSendBtn.setEnabled(false);
								}
								dialog.dismiss();
							}
						}).create();
		
		if(Build.VERSION.SDK_INT >= 21){
			TextView title = new TextView(this);
			title.setText(R.string.ct_choose_credit);
		title.setBackgroundColor(Color.DKGRAY);
		title.setPadding(40, 20, 20, 20);
		title.setGravity(Gravity.LEFT);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		mChooseDialog.setCustomTitle(title);
		}

		// The dialog cannot be cancelled, so the user has to pick one entry before going on.
		mChooseDialog.setCancelable(false);

	}

	/**
	 * Prefers the contact name and falls back to the receiver id; the amount is the credit
	 * button's label, which is still its prompt text until an amount is picked.
	 */
	private void setDefaultMessage() {
		if (mReceiverName != null && !mReceiverName.equals("")) {
			mMessage.setText(getResources().getString(
					R.string.ct_default_message, mReceiverName, mCreditBtn
							.getText().toString()));
		} else {
			mMessage.setText(getResources().getString(
					R.string.ct_default_message, mReceiverId, mCreditBtn
							.getText().toString()));
		}

	}

	/**
	 * Binds every view, loads the user's id, password and balance, installs the watchers and
	 * dialogs, and for a direct launch starts validation. It runs once from onCreate after
	 * setContentView.
	 */
	private void initViews() {
		LinearLayout titleArea = (LinearLayout) findViewById(R.id.title_bar);
		// Both backgrounds are decoded bitmaps tiled horizontally so they repeat across the width.
		Bitmap bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(bg);
		bd.setTileModeX(Shader.TileMode.REPEAT);
		titleArea.setBackgroundDrawable(bd);

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		Bitmap mainbg = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_nation_3_pattern);
		BitmapDrawable mainbd = new BitmapDrawable(mainbg);
		mainbd.setTileModeX(Shader.TileMode.REPEAT);
		mainLayout.setBackgroundDrawable(mainbd);

		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mSendBtn = (Button) findViewById(R.id.send_btn);
		mSendBtn.setOnClickListener(this);
		mSendBtn.setEnabled(false);

		mRechargeBtn = (LinearLayout) findViewById(R.id.recharge_btn);
		mRechargeBtn.setOnClickListener(this);

		mCreditBtn = (Button) findViewById(R.id.ct_credit_btn);
		mCreditBtn.setOnClickListener(this);
		
		mSendOutPWPopUp = (RelativeLayout)findViewById(R.id.sendout_input_pw_area);
        
        mSendoutPopupOkBtn = (Button)findViewById(R.id.sendout_input_pw_ok_btn);
        mSendoutPopupOkBtn.setOnClickListener(this);
        mSendoutPopupOkBtn.setEnabled(false);
        
        mSendoutPWArea = (LinearLayout)findViewById(R.id.et_sendout_password_area);
        mSendoutPWArea.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			new Handler().postDelayed(new Runnable(){
					public void run() {
						String password = mEd_Dummy1.getText().toString();
						mEd_Dummy1.setSelection(password.length());

						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
						.showSoftInput((EditText)findViewById(R.id.et_dummy1), InputMethodManager.SHOW_IMPLICIT);
					}
				},100);
    		}
        });
        
        mSendoutPopupCloseBtn = (Button)findViewById(R.id.sendout_input_pw_close_btn);
        mSendoutPopupCloseBtn.setOnClickListener(this);

        mPhonebookBtn = (RelativeLayout) findViewById(R.id.ct_phonebook_btn);
		mPhonebookBtn.setOnClickListener(this);

		mSendOutPwET1 = (EditText) findViewById(R.id.et_sendout_password1);
        mSendOutPwET1.setCursorVisible(false);
        mSendOutPwET1.setEnabled(false);
        mSendOutPwET1.addTextChangedListener(new PWEdittext1Watcher());
        
        mSendOutPwET2 = (EditText) findViewById(R.id.et_sendout_password2);
        mSendOutPwET2.setCursorVisible(false);
        mSendOutPwET2.addTextChangedListener(new PWEdittext2Watcher());
        mSendOutPwET2.setEnabled(false);
        
        mSendOutPwET3 = (EditText) findViewById(R.id.et_sendout_password3);
        mSendOutPwET3.setCursorVisible(false);
        mSendOutPwET3.addTextChangedListener(new PWEdittext3Watcher());
        mSendOutPwET3.setEnabled(false);
        
        mSendOutPwET4 = (EditText) findViewById(R.id.et_sendout_password4);
        mSendOutPwET4.setCursorVisible(false);
        mSendOutPwET4.addTextChangedListener(new PWEdittext4Watcher());
        mSendOutPwET4.setEnabled(false);

        
        
		mRemainCreditVal = (TextView) findViewById(R.id.ct_remaining_credit_value);

		mDisableLayout = (LinearLayout) findViewById(R.id.ct_disable_area);

		// Only the first user-info row is read; with no rows the id stays "" and the balance stays
		// 0.
		Cursor infoCursor = getContentResolver().query(
				GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection,
				null, null, null);
		if (infoCursor != null) {
			if (infoCursor.moveToFirst() && infoCursor.getCount() > 0) {
				mUserId = infoCursor.getString(USER_ID_INDEX);
				mUserPassword = infoCursor.getString(USER_PASSWORD_INDEX);
				mCreditVal = infoCursor.getFloat(CREDIT_INDEX);
			}
			infoCursor.close();
		}
		
		// For the social-login path the id and password from SettingUtil replace what the database
		// row gave.
		if (SettingUtil.getIsFacebookLogin(mContext)) {
			mUserPassword = SettingUtil.getPassWord(mContext);
			mUserId = SettingUtil.getFacebookLoginId(mContext);
			log(false, "FaceBookUserId : " + mUserId);
		}


		NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		mRemainCreditVal.setText(nf.format(mCreditVal));
		
		if(mCreditVal >= 5)
			mDisableLayout.setVisibility(View.GONE);
		else
			mDisableLayout.setVisibility(View.GONE);

		mCTDescription = (TextView) findViewById(R.id.ct_ct_description);
		mValidId = (TextView) findViewById(R.id.ct_valid_id);
		mValidNum = (TextView) findViewById(R.id.ct_valid_num);
		mInvalid = (TextView) findViewById(R.id.ct_invalid);
		mIosUser = (TextView) findViewById(R.id.ct_invalid_iphone);

		mCTDescription.setVisibility(View.VISIBLE);
		mValidId.setVisibility(View.GONE);
		mValidNum.setVisibility(View.GONE);
		mInvalid.setVisibility(View.GONE);
		mIosUser.setVisibility(View.GONE);

		mPhonebookImg = (ImageView) findViewById(R.id.phonebook_img);
		mValidImg = (ImageView) findViewById(R.id.valid_img);
		mInvalidImg = (ImageView) findViewById(R.id.invalid_img);
		mProgressImg = (ImageView) findViewById(R.id.progress_img);

		// Spinner animation started by showProgressState and cleared by every other state method.
		mSpinnerAnimation = AnimationUtils.loadAnimation(
				GBClientMoreCTActivity.this,
				R.anim.launcher_spinner_animation);

		mMessage = (EditText) findViewById(R.id.ct_message);
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setEnabled(false);
		mMessage.setScrollbarFadingEnabled(false);

		// While the finger is down the enclosing ScrollView is told not to intercept, so the
		// message field can scroll its own text; ACTION_UP hands scrolling back. Returning false
		// lets the field handle the touch as usual.
		mMessage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final ScrollView sv = (ScrollView) findViewById(R.id.main_scroll_view);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					sv.requestDisallowInterceptTouchEvent(false);
				} else {
					sv.requestDisallowInterceptTouchEvent(true);
				}

				// Scrolls to the bottom after 200 ms so the message field stays visible once the
				// keyboard opens.
				sv.postDelayed(new Runnable() {
					public void run() {
						sv.fullScroll(View.FOCUS_DOWN);
					}
				}, 200);
				return false;
			}
		});

		mMessage.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mMessage.isFocused()) {
					final ScrollView sv = (ScrollView) findViewById(R.id.main_scroll_view);
					sv.postDelayed(new Runnable() {
						public void run() {
							sv.fullScroll(View.FOCUS_DOWN);
						}
					}, 200);
				}
			}
		});

		mReceiver = (EditText) findViewById(R.id.ct_id);
		// Watches the receiver text. After a search has run, any edit discards its result:
		// validity, amount and mode are reset and the credit dialog is rebuilt. It then
		// re-evaluates Send for text that looks like an id with a mail-style domain or a 10 to 14
		// character number.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

				// Resetting mAction to ACTION_NORMAL here is why callers that set a receiver
				// programmatically set ACTION_DIRECT only after calling setText.
				if (mIsValidated) {
					mIsValid = false;
					mIsValidated = false;
					showDescriptionState();
					mCreditBtn.setText(R.string.ct_choose_credit);
					mCreditIndex = -1;
					updateRemainCredit();
					mCreditDialog.dismiss();
					initCreditDialog();
					mAction = ACTION_NORMAL;
				}
				
				// With no amount chosen the message field stays visible but disabled.
				if (mCreditIndex < 0) {
					mMessage.setEnabled(false);
					mMessage.setVisibility(View.VISIBLE);
				}

				if (s.toString().matches(".*[^0-9,+].*")) {
					// Email
					if (s.toString().matches(
							".+@.*\\p{Alnum}{2,}(\\.\\p{Alnum}+){1,2}$.*")) {
						if(mIsValid && mMessage.getText().toString().length()>=0 && mCreditIndex>-1){
							mSendBtn.requestFocus();
							mSendBtn.setEnabled(true);
						} else {
							mSendBtn.setEnabled(false);
						}
					}
				} else if (s.toString().length() >= 10
						&& s.toString().length() <= 14) {
					// Number path: for example an 11-digit number lies in the 10 to 14 range and
					// gets the Send check.
					if(mIsValid && mMessage.getText().toString().length()>=0 && mCreditIndex>-1){
						mSendBtn.requestFocus();
						mSendBtn.setEnabled(true);
					} else {
						mSendBtn.setEnabled(false);
					}
				}
			}
		};
		mReceiver.addTextChangedListener(watcher);

		mReceiver.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		// Message edits only re-check Send; the message text itself never changes validity.
		TextWatcher messageWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

				// The length test passes for any text, including an empty message, so an empty
				// message does not block Send.
				if (mIsValid) {
					if(s.toString().length()>=0 && mCreditIndex>-1){
						mSendBtn.requestFocus();
						mSendBtn.setEnabled(true);
					} else {
						mSendBtn.setEnabled(false);
					}
				} else {
					mSendBtn.setEnabled(false);
				}

			}
		};
		mMessage.addTextChangedListener(messageWatcher);

		showDescriptionState();

		initCreditDialog();

		// Progress dialog made of a bare ProgressBar in a custom style; it cannot be cancelled, so
		// the user waits for a result handler to dismiss it.
		mProgressDialog = new Dialog(GBClientMoreCTActivity.this,
				R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(
				GBClientMoreCTActivity.this), new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);

		// Consumes the first press of the search key and passes every other key on.
		mProgressDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					if (event.getRepeatCount() == 0) {
						return true;
					}
				}
				return false;
			}
		});

		// Direct launch: the receiver field ends up holding the phone number, which is what
		// requestValidation searches for.
		if (mAction == ACTION_DIRECT) {
			mIsEmail = false;
			mReceiver.setText(mReceiverId);
			mValidId.setText(getResources().getString(R.string.ct_valid_id,
					mReceiverPhoneNum));
			mReceiver.setText(mReceiverPhoneNum);
			mHandler.sendEmptyMessage(VALIDATION_PROCESS);
			// ACTION_DIRECT is set again after setText, because the receiver watcher can reset
			// mAction to ACTION_NORMAL.
			mAction = ACTION_DIRECT;
		}

		// The hidden PIN field is bound last; its watcher fills the four boxes bound earlier.
		mEd_Dummy1 = (EditText) findViewById(R.id.et_dummy1);
		mEd_Dummy1.setCursorVisible(false);
		mEd_Dummy1.addTextChangedListener(new PWEdDummy1Watcher());
        
        // Tapping the PIN keyboard area opens the soft keyboard on the hidden field.
        LinearLayout editsend1= (LinearLayout)findViewById(R.id.et_send_keyboard_1);
        editsend1.setOnClickListener(passwordClickListener);


	}
	
	/**
	 * Moves the cursor to the end of the hidden field and then, 100 ms later, asks for the
	 * keyboard, so new digits are appended after those already typed.
	 */
	OnClickListener passwordClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	
        	new Handler().postDelayed(new Runnable(){
				public void run() {
					String password = mEd_Dummy1.getText().toString();
					mEd_Dummy1.setSelection(password.length());
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
					.showSoftInput((EditText)findViewById(R.id.et_dummy1), InputMethodManager.SHOW_IMPLICIT);
				}
			},100);
        }
    };

	/**
	 * Sends the receiver text to the search service on a worker thread, and the parsed code
	 * reaches handler. An id is sent as typed; a number first goes through
	 * SettingUtil.formatPhoneNumber. Any exception or status other than 200 shows the network
	 * error dialog.
	 */
	private void requestValidation() {
		// Same pattern as the receiver watcher, so the search type matches the way the field was
		// treated while typing.
		mIsEmail = mReceiver.getText().toString().matches(".*[^0-9,+].*");

		
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					// A default certificate is installed before connecting. If opening the output
					// stream fails the TLS handshake, SettingUtil.installServerCertificate runs
					// and the connection is rebuilt and tried once more; a second failure reaches
					// the outer catch.
					SettingUtil.installDefaultCertificate(GBClientMoreCTActivity.this);

                    HttpURLConnection conn = SettingUtil.openConnection("https://api.service.example/gc/app/GCMIdCtnSearch.pcms");
					// 15-second connect and read timeouts; a timeout throws into the outer catch
					// like any other network failure.
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					
					// Posted fields: searchword (the id as typed or the number formatted by
					// SettingUtil), type "2" and the user's decrypted ctn, form-encoded by
					// SettingUtil.buildQueryString and written as UTF-8.
					HashMap<String, String> postDataParams = new HashMap<String, String>();
					
					if (mIsEmail) {
						postDataParams.put("searchword", mReceiver.getText()
								.toString());
					} else {
						postDataParams.put("searchword", SettingUtil
								.formatPhoneNumber(mReceiver.getText()
										.toString(), mContext));
					}
					postDataParams.put("type", "2");
					postDataParams.put("ctn",
							SettingUtil.getDecryptedCtnNumber(GBClientMoreCTActivity.this));
					
					OutputStream os = null;
					
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						SettingUtil.installServerCertificate(GBClientMoreCTActivity.this);
						conn = SettingUtil.openConnection("https://api.service.example/gc/app/GCMIdCtnSearch.pcms");
						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);
						conn.setDoInput(true);
						conn.setDoOutput(true);
						os = conn.getOutputStream();
					}

					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os,
									"UTF-8"));
					writer.write(SettingUtil.buildQueryString(postDataParams));

					writer.flush();
					writer.close();
					os.close();

					conn.connect();

					// Only a 200 response posts a result to handler; any other status shows the
					// network error dialog.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						String validationResult = parseValidationResponse(conn
								.getInputStream());
						// The message carries only the code; the entries themselves go through
						// mValidationInfo, which parseValidationResponse has already filled.
						Message msg = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", validationResult);
						msg.setData(b);
						handler.sendMessage(msg);
					}else
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);

					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}

			}
		};
		t.start();
	}

	/**
	 * Posts the transfer on a worker thread and passes the parsed reply to sendHandler. It reads
	 * mCredits[mCreditIndex], so it must only run after an amount is chosen, which the
	 * Send-enabling checks require.
	 */
	private void requestTransfer() {

		Thread t = new Thread() {

			@Override
			public void run() {
				try {

					SettingUtil.installDefaultCertificate(GBClientMoreCTActivity.this);

                    HttpURLConnection conn = SettingUtil.openConnection("https://api.service.example/gc/app/GCMTransfer.pcms");
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> postDataParams = new HashMap<String, String>();

					// The sender is identified by id, decrypted ctn and ncode; the receiver by
					// sendid, a formatted sendctn and country, all taken from the mReceiver*
					// fields set during validation.
					postDataParams.put("id", mUserId);
					log(false, "server_UserId :" + mUserId);
					postDataParams.put("ctn",
							SettingUtil.getDecryptedCtnNumber(mContext));
					log(false,
							"getCtn_16 : "
									+ SettingUtil.getDecryptedCtnNumber(mContext));
					postDataParams.put("ncode",
							SettingUtil.getNcode(mContext));
					log(false,
							"getCtn_14 : "
									+ SettingUtil.getNcode(mContext));
					postDataParams.put("type", "2");
					postDataParams.put("sendid", mReceiverId);
					postDataParams.put("sendctn", SettingUtil
							.formatPhoneNumber(mReceiverPhoneNum, mContext));
					postDataParams.put("country", mReceiverNcode);
					postDataParams.put("amount", mCredits[mCreditIndex]);
					// The social-login path sends the hashed PIN from the popup; otherwise the
					// stored user password is sent.
					if(SettingUtil.getIsFacebookLogin(mContext)){
						postDataParams.put("password", mInputPassword);
					}else{
						postDataParams.put("password", mUserPassword);
					}
					// The message is passed through SettingUtil.urlEncode before being
					// form-encoded with the other parameters.
					postDataParams.put("message",
							SettingUtil.urlEncode(mMessage.getText().toString()));

					OutputStream os = null;

					
					// Same single retry after a handshake failure as in requestValidation.
					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
						SettingUtil.installServerCertificate(GBClientMoreCTActivity.this);
						
						conn = SettingUtil.openConnection("https://api.service.example/gc/app/GCMTransfer.pcms");
						conn.setRequestMethod("POST");
						conn.setReadTimeout(15000);
						conn.setConnectTimeout(15000);
						conn.setDoInput(true);
						conn.setDoOutput(true);
						os = conn.getOutputStream();
					}

					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os,
									"UTF-8"));

					writer.write(SettingUtil.buildQueryString(postDataParams));

					writer.flush();
					writer.close();
					os.close();

					conn.connect();

					// Only a 200 reply is parsed; the limit is not put in the bundle because
					// parseSendResult already stored it in mlimit.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						SendResult sendResult = parseSendResult(conn
								.getInputStream());

						// The message is taken from handler but sent through sendHandler;
						// sendMessage sets the message's target to sendHandler, so only
						// sendHandler receives it.
						Message msg = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("CODE", sendResult.code);
						b.putString("DETAIL_CODE", sendResult.detailcode);
						b.putString("CREDIT", sendResult.credit);
						b.putString("POINT", sendResult.point);
						msg.setData(b);
						sendHandler.sendMessage(msg);
					}else
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);

					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}

			}
		};
		t.start();
	}

	/**
	 * This Handler object for Refresh UI Component
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		// Applies a search result on the main thread. A non-success code fails at once. For
		// success the action depends on the input type and on how many entries survived the
		// own-account filter: one is accepted directly, none fails, several open the choose dialog
		// or, for a direct launch, go through findReceiverStatus.
		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().getString("CODE").equals("success")) {
				mIsValid = true;
				if (mIsEmail) {
					// For an id search the single entry's value is the phone number and the typed
					// text is the id; ctyn is not checked on this path.
					if (mValidationInfo.size() == 1) {
						mValidId.setText(getResources()
								.getString(R.string.ct_valid_id,
										mValidationInfo.get(0).value));
						mReceiverPhoneNum = mValidationInfo.get(0).value;
						mReceiverNcode = mValidationInfo.get(0).ncode;
						mReceiverId = mReceiver.getText().toString();
						mReceiverName = new ContactsDataManager(mContext).getFriendName(
								mReceiverPhoneNum, mReceiverId);
						setDefaultMessage();
						showValidIdState();
					} else if (mValidationInfo.size() == 0) {
						mIsValid = false;
						mSendBtn.setEnabled(false);
						mHandler.sendEmptyMessage(VALIDATION_FAIL);
					} else {
						// The choose dialog is shown only while in the foreground and is not
						// parked in mMissedDialog.
						initChooseDialog(mIsEmail);
						if (isForeground) {
							mChooseDialog.show();
						}
					}

				} else {
					// For a number search the typed text is the phone number and the entry's value
					// is the id.
					if (mValidationInfo.size() == 1) {
						mValidNum.setText(getResources()
								.getString(R.string.ct_valid_num,
										mValidationInfo.get(0).value));
						mReceiverPhoneNum = mReceiver.getText().toString();
						mReceiverId = mValidationInfo.get(0).value;
						mReceiverNcode = mValidationInfo.get(0).ncode;
						mReceiverName = new ContactsDataManager(mContext).getFriendName(
								mReceiverPhoneNum, mReceiverId);

						// Only direct launches check ctyn for a single match; typed numbers are
						// accepted whatever their ctyn.
						if (mAction == ACTION_DIRECT) {
							if (mValidationInfo.get(0).ctyn.toUpperCase()
									.equals("Y")) {
								setDefaultMessage();
								showValidNumState();
							} else {
								mIsValid = false;
								showIosUserState();
							}
						} else {
							setDefaultMessage();
							showValidNumState();
						}
					} else if (mValidationInfo.size() == 0) {
						mIsValid = false;
						mSendBtn.setEnabled(false);
						mHandler.sendEmptyMessage(VALIDATION_FAIL);
					} else {
						// A direct launch already names the receiver id, so instead of asking the
						// user the entry with that id is looked up and judged.
						if (mAction == ACTION_DIRECT) {
							switch (findReceiverStatus()) {
							case NOT_IOS_USER:
								setDefaultMessage();
								showValidNumState();
								break;
							case NOT_EXIST: {
								mIsValid = false;
								mSendBtn.setEnabled(false);
								mHandler.sendEmptyMessage(VALIDATION_FAIL);
								break;
							}
							case IOS_USER: {
								mSendBtn.setEnabled(false);
								mIsValid = false;
								showIosUserState();
								break;
							}
							}
						} else {
							initChooseDialog(mIsEmail);
							if (isForeground) {
								mChooseDialog.show();
							}
						}
					}

				}

				// Final Send decision, run after every success branch has updated mIsValid.
				if(mIsValid && mMessage.getText().toString().length()>=0 && mCreditIndex>-1){
					mSendBtn.requestFocus();
					mSendBtn.setEnabled(true);
				} else {
					mSendBtn.setEnabled(false);
				}

			} else {
				// Any code other than "success", including the "failure" default, ends in
				// VALIDATION_FAIL.
				mIsValid = false;
				mSendBtn.setEnabled(false);
				mHandler.sendEmptyMessage(VALIDATION_FAIL);
			}
		}
	};

	/**
	 * Handles the transfer reply on the main thread. On success it saves the server's credit and
	 * bonus point into the user-info row, logs the transfer, shows a toast and finishes. On
	 * failure it maps the detail code to an mHandler dialog.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String code = msg.getData().getString("CODE");
			String detailCode = msg.getData().getString("DETAIL_CODE");
			String credit = msg.getData().getString("CREDIT");
			String bonusPoint = msg.getData().getString("POINT");
			if (code.equals("success")) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				// The server's strings are stored as they arrive; the row is matched by user_id =
				// mUserId.
				ContentValues value = new ContentValues();

				value.put("credit", credit);
				value.put("bonus_point", bonusPoint);

				mContext.getContentResolver().update(
						GBClientSettingDBProvider.CONTENT_URI_USERINFO, value,
						"user_id = ?", new String[] { mUserId });

				// The log number is ncode followed by the phone number; for example ncode "82" and
				// number "1012345678" are stored as "821012345678", with the chosen amount and
				// type 2.
				ClientCallLog.Calls.insertCreditLogWithType(
						getApplicationContext(), mReceiverNcode, mReceiverNcode
								+ mReceiverPhoneNum, mReceiverId,
						mCredits[mCreditIndex],
						2);

				Toast.makeText(GBClientMoreCTActivity.this,
						R.string.ct_transfer_complete, Toast.LENGTH_SHORT)
						.show();
				GBClientMoreCTActivity.this.finish();

			} else {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Detail code "1" shows a toast with the minimum amount "5.00" instead of a
				// dialog.
				if (detailCode.equals("1")) {
					NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);
					Toast.makeText(
							GBClientMoreCTActivity.this,
							getResources().getString(
									R.string.ct_transfer_fail_code1,nf.format(5)),
							Toast.LENGTH_SHORT).show();
				} else if (detailCode.equals("2")) {
					mHandler.sendEmptyMessage(SEND_FAIL_CODE2);
				} else if (detailCode.equals("3")) {
					mHandler.sendEmptyMessage(SEND_FAIL_CODE3);
				} else if (detailCode.equals("4")) {
					mHandler.sendEmptyMessage(SEND_FAIL_CODE4);
				} else if (detailCode.equals("5")) {
					mHandler.sendEmptyMessage(SEND_FAIL_CODE5);
				} else if (detailCode.equals("6")) {
					mHandler.sendEmptyMessage(SEND_FAIL_CODE6);
				} else if (detailCode.equals("10")) {
					mHandler.sendEmptyMessage(SEND_FAIL_CODE10);
				} else if (detailCode.equals("11")) {
					mHandler.sendEmptyMessage(SEND_FAIL_CODE11);
				} else if (detailCode.equals("12")) {
					mHandler.sendEmptyMessage(SEND_FAIL_CODE12);
				} else if (detailCode.equals("13")) {
					mHandler.sendEmptyMessage(SEND_FAIL_CODE13);
				} else if (detailCode.equals("14")) {
					mHandler.sendEmptyMessage(SEND_FAIL_CODE14);
				} else {
					// Any detail code not listed, such as "" or "7", falls to SEND_FAIL: the
					// progress dialog closes and nothing else is shown.
					mHandler.sendEmptyMessage(SEND_FAIL);
				}
			}
		}
	};

	/**
	 * Shown when the matched receiver has ctyn "N" (or, for direct number searches, anything but
	 * "Y"): the mIosUser line with the invalid icon.
	 */
	private void showIosUserState() {
		mPhonebookBtn.setEnabled(true);
		mCTDescription.setVisibility(View.GONE);
		mValidId.setVisibility(View.GONE);
		mValidNum.setVisibility(View.GONE);
		mInvalid.setVisibility(View.GONE);
		mIosUser.setVisibility(View.VISIBLE);
		mPhonebookImg.setVisibility(View.VISIBLE);
		mValidImg.setVisibility(View.GONE);
		mInvalidImg.setVisibility(View.VISIBLE);
		mProgressImg.setVisibility(View.GONE);
		mProgressImg.clearAnimation();
	}

	/**
	 * Reads user_password by column name from the first user-info row, returning "" when no row is
	 * found.
	 */
	private String loadUserPassword() {
		String ret = "";
		Cursor infoCursor = getContentResolver().query(
				GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection,
				null, null, null);
		final int passwordIndex = infoCursor.getColumnIndex("user_password");
		if (infoCursor != null) {
			if (infoCursor.moveToFirst() && infoCursor.getCount() > 0) {
				ret = infoCursor.getString(passwordIndex);
			}
			infoCursor.close();
		}

		return ret;
	}

	/**
	 * Forwards to LogHelper with this class's tag; forceLog is passed through unchanged.
	 */
	private static void log(boolean forceLog, String log) {
		LogHelper.logMessage(forceLog, TAG, log);
	}

    /**
     * The only state that disables the phonebook button and starts the spinner; it lasts until
     * handler or an error picks another state.
     */
    private void showProgressState() {
        mPhonebookBtn.setEnabled(false);
        mCTDescription.setVisibility(View.VISIBLE);
        mValidId.setVisibility(View.GONE);
        mValidNum.setVisibility(View.GONE);
        mInvalid.setVisibility(View.GONE);
        mIosUser.setVisibility(View.GONE);
        mPhonebookImg.setVisibility(View.GONE);
        mValidImg.setVisibility(View.GONE);
        mInvalidImg.setVisibility(View.GONE);
        mProgressImg.setVisibility(View.VISIBLE);
        mProgressImg.startAnimation(mSpinnerAnimation);
    }

	/**
	 * Downloads the contact list and replaces the local friends table with it. doInBackground
	 * posts id, version and password and keeps the raw reply. onPostExecute parses it on the main
	 * thread, rebuilds friends and favourites, and always posts MSG_TYPE_END so the picker opens
	 * whatever happened.
	 */
	class SyncContactsTask extends AsyncTask<String, Integer, Boolean> {
		private String response;
		private String error = null;
		private HttpURLConnection conn = null;

		/**
		 * One <address> entry; seq -1 marks an entry whose seq tag never appeared.
		 */
		private class ContactInfo {
			int seq = 0;
			String name = "";
			String telno = "";
			String ncode = "";
			String gcid = "";

			ContactInfo(int seq, String name, String telno, String ncode,
					String gcid) {
				this.seq = seq;
				this.name = name;
				this.telno = telno;
				this.ncode = ncode;
				this.gcid = gcid;
			}
		}

		/**
		 * A new task is built for each MSG_TYPE_START, so this list starts empty on each sync.
		 */
		private ArrayList<ContactInfo> mServerContacts = new ArrayList<ContactInfo>();

		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				
				// The password is reloaded only if onCreate's load left it empty.
				if(mLoginPW.equals(""))
					mLoginPW = loadUserPassword();
				
				SettingUtil.installDefaultCertificate(GBClientMoreCTActivity.this);

				conn = SettingUtil.openConnection(urls[0]);
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				HashMap<String, String> postDataParams = new HashMap<String, String>();
				postDataParams.put("id", mDataMgr.getAccountId());
				postDataParams.put("version", mDataMgr.getContactsVerion());
				postDataParams.put("password", mLoginPW);
				
				
				OutputStream os = null;

				try {
					os = conn.getOutputStream();
				} catch (SSLHandshakeException e) {
					SettingUtil.installServerCertificate(GBClientMoreCTActivity.this);
					conn = SettingUtil.openConnection(urls[0]);
					conn.setRequestMethod("POST");
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					os = conn.getOutputStream();
				}

				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os,
								"UTF-8"));
				writer.write(SettingUtil.buildQueryString(postDataParams));

				writer.flush();
				writer.close();
				os.close();

				conn.connect();

				BufferedReader reader = null;
				String line;
				StringBuilder sb = new StringBuilder();
				// A non-200 reply leaves response as "" rather than null, and error stays null.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					reader = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));

					while ((line = reader.readLine()) != null) {
						// Append server response in string
						sb.append(line + "\n");
					}
					reader.close();
				}
				response = sb.toString();
				conn.disconnect();
			} catch (Exception e) {
				// Only the exception message is kept; onPostExecute logs it and skips parsing.
				error = e.getMessage();
			}
			// Always returns true; success or failure is signalled through error and response, not
			// the result.
			return true;

		}

		@SuppressLint("DefaultLocale")
		@Override
		protected void onPostExecute(Boolean result) {
			log(true, "SyncContactsTask onPostExecute()...");

			if (error != null) {
				log(true, error);
			} else {
				if (response != null) {
					log(true, response);

					String update = "";
					String code = "";
					String version = "";
					int seq = -1;
					String name = "";
					String telno = "";
					String ncode = "";
					String gcid = "";

					try {
						XmlPullParserFactory factory = XmlPullParserFactory
								.newInstance();

						XmlPullParser xpp = factory.newPullParser();
						xpp.setInput(new StringReader(response));

						int eventType = xpp.getEventType();
						String tag = "";
						String text = "";
						// Text is assigned to the field named by the last start tag. tag is
						// cleared at each end tag, so whitespace between elements is not stored as
						// a value.
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								// The beginning of the parsing
								break;

							case XmlPullParser.START_TAG:
								tag = xpp.getName();
								break;
							case XmlPullParser.END_TAG:
								text = xpp.getName();
								// Closing an <address> stores the collected fields and resets them
								// for the next entry.
								if (text.equals("address")) {
									mServerContacts.add(new ContactInfo(seq,
											name, telno, ncode, gcid));
									seq = -1;
									name = "";
									telno = "";
									ncode = "";
									gcid = "";
								}
								tag = "";
								break;

							case XmlPullParser.TEXT:
								if (tag != null && tag.equals("update")) {
									update = xpp.getText();
								} else if (tag != null && tag.equals("code")) {
									code = xpp.getText();
								} else if (tag != null && tag.equals("version")) {
									version = xpp.getText();
								} else if (tag != null && tag.equals("seq")) {
									// A non-numeric seq throws, which ends parsing in the catch
									// below; entries already collected are kept.
									seq = Integer.parseInt(xpp.getText());
								} else if (tag != null && tag.equals("name")) {
									name = xpp.getText();
								} else if (tag != null && tag.equals("telno")) {
									telno = xpp.getText();
								} else if (tag != null && tag.equals("ncode")) {
									ncode = xpp.getText();
								} else if (tag != null && tag.equals("id")) {
									gcid = xpp.getText();
								}
								break;

							}
							eventType = xpp.next();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// update "success" with entries replaces all friends; with no entries it
					// deletes friends and this owner's favourites. Only this branch saves the new
					// contacts version.
					if (update.equals("success")) {	// update success

						// delete friend contacts from Android
						if (mServerContacts.size() > 0) {
							mDataMgr.deleteFriend();

							// Favourite rows pair their own seq with the friend's f_seq; both
							// lists keep the same order so index j links them.
							Cursor favCursor = mDataMgr
									.getFavoritesOnlyFseq(mUserId);
							ArrayList<Integer> favSeqs = new ArrayList<Integer>();
							ArrayList<Integer> fSeqs = new ArrayList<Integer>();

							if (favCursor != null) {
								if (favCursor.getCount() > 0) {
									int seqIndex;
									int fseqIndex;
									favCursor.moveToFirst();
									do {
										seqIndex = favCursor
												.getColumnIndex("seq");
										fseqIndex = favCursor
												.getColumnIndex("f_seq");
										int favSeq = favCursor
												.getInt(seqIndex);
										favSeqs.add(favSeq);

										int fseq = favCursor.getInt(fseqIndex);
										fSeqs.add(fseq);
									} while (favCursor.moveToNext());
								}
								favCursor.close();
							}

							int matchedIndex;
							boolean isFavorite;
							boolean isMatched;
							boolean[] matched = new boolean[fSeqs.size()];
							ContentValues[] valuesArray = new ContentValues[mServerContacts
									.size()];
							// Each server contact becomes one row. It is marked favourite when its
							// seq equals a favourite's f_seq, and favor_index is that favourite's
							// seq. For example favourite (seq 3, f_seq 17) and contact seq 17 give
							// is_favorites 1 and favor_index 3. Unmatched contacts get 0 and -1.
							for (int i = 0; i < mServerContacts.size(); i++) {
								matchedIndex = -1;
								isFavorite = false;
								isMatched = false;

								valuesArray[i] = new ContentValues();
								ContactInfo cinfo = mServerContacts.get(i);

								for (int j = 0; j < fSeqs.size(); j++) {
									if (cinfo.seq == fSeqs.get(j)) {
										isFavorite = true;
										isMatched = true;
										matchedIndex = favSeqs.get(j);
										matched[j] = true;
										break;
									}
								}

								valuesArray[i].put("seq", cinfo.seq);
								valuesArray[i].put("name", cinfo.name);
								valuesArray[i].put("number", cinfo.telno);
								valuesArray[i]
										.put("nation_number",
												(cinfo.ncode != null ? cinfo.ncode
														: ""));
								valuesArray[i].put("account_id",
										(cinfo.gcid != null ? cinfo.gcid : ""));
								valuesArray[i].put("is_favorites",
										(isFavorite ? 1 : 0));
								valuesArray[i].put("favor_index", matchedIndex);
								// raw_contact_id -1 and the initial and sort-order columns are
								// filled by ContactNameUtil, with and without its Korean ordering
								// flag.
								valuesArray[i].put("raw_contact_id", -1);
								valuesArray[i].put("initial", ContactNameUtil
										.getInitialname(cinfo.name));
								valuesArray[i].put("sort_order",
										ContactNameUtil.getSearchSortOrder(cinfo.name,
												false));
								valuesArray[i].put("sort_order_kor",
										ContactNameUtil.getSearchSortOrder(cinfo.name,
												true));
							}
							// Favourites whose friend is no longer on the server are dropped.
							for (int j = 0; j < fSeqs.size(); j++) {
								if (!matched[j]) {
									// Called with the favourite's f_seq, not its own seq; for
									// favourite (seq 4, f_seq 20) with no contact 20 the call gets
									// "20".
									mDataMgr.deleteFavoriteBySeq(fSeqs.get(j) + "");
								}
							}

							mContext.getContentResolver().bulkInsert(
									GBContactsProvider.CONTENT_URI_FRIENDS,
									valuesArray);

						} else {
							log(true,
									"There is no data to insert to DB!!!");

							mDataMgr.deleteFriend();
							mDataMgr.deleteFavoriteByOwner(mUserId);
						}

						mDataMgr.setContactsVersion(version);

                        // Refreshes the dialer's contact list after the new rows are in.
                        ContactsMain.getInstance().updateContactListForDialer(null, "dialtacts");

					} else {
						// A non-empty update other than "success" clears local friends and
						// favourites unless the returned version equals the stored one; an empty
						// update turns the code, or "Unknown error!!!", into the logged error.
						if (!update.equals("")) {
							// update failed
							if (version.equals(mDataMgr.getContactsVerion())) {
								// contacts are up to date already. do nothing
								log(true,
										"Contacts version is same. Do nothing!!!");
							} else {
								// delete local contacts. because maybe there is
								// no
								// contacts in server
								log(true,
										"Maybe there is no contacts in server!!!");

								mDataMgr.deleteFriend();

								mDataMgr.deleteFavoriteByOwner(mUserId);
							}

						} else if (!code.equals("")) {
							error = code;
						} else {
							error = "Unknown error!!!";
						}

						if (error != null) {
							log(true, error);
						}

					}
				} else {
					log(true, "Server response is null!!!");

				}
			}

			log(true, "SyncContactsTask ended...");

			// Sent on every path, so the progress dialog is dismissed and the picker opens even
			// after an error.
			mSyncHandler.sendEmptyMessage(MSG_TYPE_END);

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			log(true, "SyncContactsTask started...");
			super.onPreExecute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// From here until onResume, mHandler parks dialogs in mMissedDialog instead of showing
		// them.
		isForeground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reports a screen view, adding referrer data when the launch intent carries a
		// URI.
		Uri referringUri = getIntent().getData();
		log(false, "Tracking_URL : " + referringUri);
		ClientPhoneApp.getGaTracker().send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(referringUri)).build());

		isForeground = true;
		// Replays the parked dialog. mHandler clears mMissedDialog when the dialog shows, so a
		// replay arriving after another pause is parked again.
		if (mMissedDialog != 0) {
			mHandler.sendEmptyMessage(mMissedDialog);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The key cases do nothing, so every key, including back, search and delete, goes on to
		// the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				break;
			case KeyEvent.KEYCODE_SEARCH:
				break;
			case KeyEvent.KEYCODE_DEL:
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}
	

	/**
	 * Builds analytics parameters from the launch URI. Null gives an empty map. A URI with
	 * utm_source has its campaign fields read from the whole URL. Otherwise one with authority H
	 * yields &cm=referral and &cs=H.
	 */
	Map<String, String> getReferrerMapFromUri(Uri uri) {
		MapBuilder paramsMap = new MapBuilder();

		if (uri == null) {
			return paramsMap.build();
		}

		// If this was a referral URI, set the referrer.
		if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
			paramsMap.setCampaignParamsFromUrl(uri.toString());
		} else if (uri.getAuthority() != null) {
			paramsMap.set("&cm", "referral");
			paramsMap.set("&cs", uri.getAuthority());
		}
		return paramsMap.build();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the phonebook picker is handled; a cancelled pick leaves the form
		// unchanged.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == START_PHONEBOOK_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				mReceiverPhoneNum = data.getStringExtra("phonenum");
				mReceiverNcode = data.getStringExtra("ncode");
				mReceiverId = data.getStringExtra("id");
				mReceiverName = data.getStringExtra("name");
				log(true,
						"Phonebook onActivityResult : phonenum "
								+ mReceiverPhoneNum);
				log(true, "Phonebook onActivityResult : ncode " + mReceiverNcode);
				log(true, "Phonebook onActivityResult : id " + mReceiverId);
				log(true, "Phonebook onActivityResult : name " + mReceiverName);

				// setText fires the receiver watcher, which can reset mAction, so ACTION_DIRECT is
				// set after it and before validation is requested.
				mReceiver.setText(mReceiverPhoneNum);

				mIsEmail = false;
				// mValidNum shows the picked id before the search returns, and findReceiverStatus
				// can later set it again.
				mValidNum.setText(getResources().getString(
						R.string.ct_valid_num, mReceiverId));
				mAction = ACTION_DIRECT;
				mHandler.sendEmptyMessage(VALIDATION_PROCESS);
			}
		}
	}

	/**
	 * Routes the screen's buttons. Send opens the PIN popup or the password dialog, the credit
	 * button checks receiver and balance before the amount picker, and the PIN OK button hashes
	 * the digits and starts the transfer before the popup is closed.
	 */
	@Override
	public void onClick(View v) {
        Calendar c = Calendar.getInstance();

		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.recharge_btn:
			Intent intentRecharge = new Intent(
					"com.priralio.GCAClient.setting.action.MORE_RECHARGE");
			startActivity(intentRecharge);
			finish();
			break;
		case R.id.send_btn:
			// In the social-login path the PIN popup is used only if SettingUtil.getIsSetSendOutPW
			// is not "N"; otherwise the SEND_PW_NOT_ABLE dialog explains why not.
			if (SettingUtil.getIsFacebookLogin(mContext)) {
				if (SettingUtil.getIsSetSendOutPW(mContext).equals("N")) {
					mHandler.sendEmptyMessage(SEND_PW_NOT_ABLE);
					
				} else {
					mSendOutPWPopUp.setVisibility(View.VISIBLE);
	                mEd_Dummy1.requestFocus();
	    			new Handler().postDelayed(new Runnable(){
    					public void run() {
    						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    						((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
    						.showSoftInput((EditText)findViewById(R.id.et_dummy1), InputMethodManager.SHOW_IMPLICIT);
    					}
    				},100);
				}

			} else {
				// Other logins confirm with the account password through mPwDlgHandler.
				mPwDlgHandler.sendEmptyMessage(CONFIRM_PW);
			}

			break;
		case R.id.ct_phonebook_btn:

			// Syncs contacts before opening the phonebook so the picker shows the server's current
			// friends.
			mSyncHandler.sendEmptyMessage(MSG_TYPE_START);
			break;

		case R.id.ct_credit_btn:
			// An empty receiver gets the choose-receiver dialog and no amount picker.
			if (mReceiver.getText().toString().equals("")) {
				mHandler.sendEmptyMessage(CHOOSE_RECEIVER);
			}
			if (!mReceiver.getText().toString().equals("") && mCreditVal >= 5) {
				mCreditDialog.show();
			}
			
			// With a balance under 5, for example 3.00, a shortage toast showing "5.00" appears
			// and the picker still opens; CreditAdapter disables the amounts above the balance.
			if (mCreditVal < 5  && !mReceiver.getText().toString().equals("")) {
				NumberFormat nf = NumberFormat.getNumberInstance(
                        Locale.ENGLISH);
                nf.setMaximumFractionDigits(2);
                nf.setMinimumFractionDigits(2);
                
				Toast.makeText(GBClientMoreCTActivity.this, getResources().getString(R.string.ct_shortage_noti, nf.format(5)), Toast.LENGTH_SHORT).show();
			    mCreditDialog.show();
			}
			break;
		case R.id.sendout_input_pw_ok_btn:
        	// The four boxes are joined in order, so digits 1, 2, 3, 4 give "1234", which is
        	// hashed and kept in mInputPassword for requestTransfer.
        	mInputPassword 
	        	= mSendOutPwET1.getText().toString() + mSendOutPwET2.getText().toString() 
	        	+ mSendOutPwET3.getText().toString() + mSendOutPwET4.getText().toString();  
	        
	        Sha512Hasher hasher = new Sha512Hasher();
			hasher.GetSha512(mInputPassword);
	        
	        mInputPassword = hasher.getResult();
	        
	        // The progress dialog is shown before SEND_PROCESS is posted; the transfer handlers
	        // are what dismiss it.
	        mProgressDialog.show();
	        mHandler.sendEmptyMessage(SEND_PROCESS);
	        // falls through to close the password popup
        		
        case R.id.sendout_input_pw_close_btn:
        	// Closing the popup clears the hidden field and every box and hides the keyboard,
        	// whether it was closed by OK or by close.
        	mSendOutPWPopUp.setVisibility(View.GONE);
            mEd_Dummy1.setText("");
        	mSendOutPwET1.setText("");
        	mSendOutPwET2.setText("");
        	mSendOutPwET3.setText("");
        	mSendOutPwET4.setText("");
			
			InputMethodManager inputmethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

            inputmethodManager.hideSoftInputFromWindow(mSendOutPwET4.getWindowToken(),
                        0);
        	
        	break;
		}
	}

	/**
	 * Picks the mode from the intent action: MORE_CT_DIRECT also copies phonenum, ncode, id and
	 * name from the extras, while any other action leaves ACTION_NORMAL. mContext must be set
	 * before initViews, which passes it to SettingUtil.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The locale is applied before any layout is inflated, so the screen's strings use it.
        SettingUtil.applyLocale(this);
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action.equals("com.priralio.GCAClient.setting.action.MORE_CT")) {
			mAction = ACTION_NORMAL;
		} else if (action.equals("com.priralio.GCAClient.setting.action.MORE_CT_DIRECT")) {
			mAction = ACTION_DIRECT;
			mReceiverPhoneNum = intent.getStringExtra("phonenum");
			mReceiverNcode = intent.getStringExtra("ncode");
			mReceiverId = intent.getStringExtra("id");
			mReceiverName = intent.getStringExtra("name");

		}
		mContext = getBaseContext();

		// requestWindowFeature has to come before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDataMgr = new ContactsDataManager(mContext);
		setContentView(R.layout.more_ct);

		initViews();

		// Loaded after initViews so SyncContactsTask normally finds the password ready.
		mLoginPW = loadUserPassword();

		ClientPhoneApp.getGaTracker().set("&cd", TAG);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		// The PIN boxes are emptied when the screen is destroyed.
		mSendOutPwET1.getText().clear();
		mSendOutPwET2.getText().clear();
		mSendOutPwET3.getText().clear();	
		mSendOutPwET4.getText().clear();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		log(true, "onStart()...");
	}
	
	/**
	 * The four box watchers use the same test: the PIN OK button is enabled only while each box
	 * holds exactly one character, whichever box changed.
	 */
	private class PWEdittext1Watcher implements TextWatcher { 
		public void afterTextChanged(Editable s) {
			if(mSendOutPwET1.getText().length() == 1 && mSendOutPwET2.getText().length() == 1 
            		&& mSendOutPwET3.getText().length() == 1 && mSendOutPwET4.getText().length() == 1){
            	mSendoutPopupOkBtn.setEnabled(true);
            	
            }else{
            	mSendoutPopupOkBtn.setEnabled(false);
            }
        }
    
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	    public void onTextChanged(CharSequence s, int start, int before, int count) { }
    }  
	
	private class PWEdittext2Watcher implements TextWatcher { 
       
	    public void afterTextChanged(Editable s) {
	    	if(mSendOutPwET1.getText().length() == 1 && mSendOutPwET2.getText().length() == 1 
            		&& mSendOutPwET3.getText().length() == 1 && mSendOutPwET4.getText().length() == 1){
            	mSendoutPopupOkBtn.setEnabled(true);
            }else{
            	mSendoutPopupOkBtn.setEnabled(false);
            }
           
         }
    
	     public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	     public void onTextChanged(CharSequence s, int start, int before, int count){ }
     }  
	
	private class PWEdittext3Watcher implements TextWatcher { 
        
	    public void afterTextChanged(Editable s) {
	    	if(mSendOutPwET1.getText().length() == 1 && mSendOutPwET2.getText().length() == 1 
            		&& mSendOutPwET3.getText().length() == 1 && mSendOutPwET4.getText().length() == 1){
            	mSendoutPopupOkBtn.setEnabled(true);
            }else{
            	mSendoutPopupOkBtn.setEnabled(false);
            }
         }
    
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	    public void onTextChanged(CharSequence s, int start, int before, int count){ }
    }  
	
	private class PWEdittext4Watcher implements TextWatcher { 
        
	    public void afterTextChanged(Editable s) {
	    	if(mSendOutPwET1.getText().length() == 1 && mSendOutPwET2.getText().length() == 1 
            		&& mSendOutPwET3.getText().length() == 1 && mSendOutPwET4.getText().length() == 1){
            	mSendoutPopupOkBtn.setEnabled(true);
            }else{
            	mSendoutPopupOkBtn.setEnabled(false);
            }
         }
    
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	    public void onTextChanged(CharSequence s, int start, int before, int count) { }
    }
	
	/**
	 * Spreads the hidden field's text over the four boxes, one character each. For example "12"
	 * gives "1" and "2" in the first two boxes and clears the other two. Text longer than four
	 * leaves the boxes unchanged. afterTextChanged runs after the boxes are filled and re-checks
	 * the OK button.
	 */
	private class PWEdDummy1Watcher implements TextWatcher { 
		public void afterTextChanged(Editable s) {
			log(true, "afterTextChanged :" + "1");
			
			if(mSendOutPwET1.getText().length() == 1 && mSendOutPwET2.getText().length() == 1 
            		&& mSendOutPwET3.getText().length() == 1 && mSendOutPwET4.getText().length() == 1){
            	mSendoutPopupOkBtn.setEnabled(true);
            }else{
            	mSendoutPopupOkBtn.setEnabled(false);
            }
        }
    
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	    public void onTextChanged(CharSequence s, int start, int before, int count){
	    	
	    	int length = s.length();
	    	
	    	// Empty text, such as after a full delete, clears every box, which disables the OK
	    	// button.
	    	if(length == 0){
		    		mSendOutPwET1.setText("");
		    		mSendOutPwET2.setText("");
		    		mSendOutPwET3.setText("");
		    		mSendOutPwET4.setText("");
	    			
	    	}else if(length==1){
	    		
	    		// With one character, substring(0) is the whole text.
	    		String zero = s.toString().substring(0);
	    		
	    		mSendOutPwET1.setText(zero);
	    		mSendOutPwET2.setText("");
	    		mSendOutPwET3.setText("");
	    		mSendOutPwET4.setText("");
	    		
	    		
	    	}else if(length==2){
	    		
	    		
	    		String zero = s.toString().substring(0, 1);
	    		String one = s.toString().substring(1, 2);
	    		mSendOutPwET1.setText(zero);
	    		mSendOutPwET2.setText(one);
	    		mSendOutPwET3.setText("");
	    		mSendOutPwET4.setText("");
	    		
	    	}else if(length==3){

	    		String zero = s.toString().substring(0, 1);
	    		String one = s.toString().substring(1, 2);
	    		String two = s.toString().substring(2, 3);
	    		mSendOutPwET1.setText(zero);
	    		mSendOutPwET2.setText(one);
	    		mSendOutPwET3.setText(two);
	    		mSendOutPwET4.setText("");
	    		
	    	}else if(length==4){
	    		
	    		String zero = s.toString().substring(0, 1);
	    		String one = s.toString().substring(1, 2);
	    		String two = s.toString().substring(2, 3);
	    		String three = s.toString().substring(3, 4);

	    		mSendOutPwET1.setText(zero);
	    		mSendOutPwET2.setText(one);
	    		mSendOutPwET3.setText(two);
	    		mSendOutPwET4.setText(three);
	    		
	    	}
	    }
    }
	
	/**
	 * One accepted <info> entry from a search. value is a phone number for id searches and an id
	 * for number searches, and ctyn is compared with "Y" or "N" in any case.
	 */
	private class ValidationData {
		String type = "";
		String value = "";
		String ncode = "";
		String ctyn = "";
		String cryn = "";

		public ValidationData(String type, String value, String ncode,
				String ctyn, String cryn) {
			this.type = type;
			this.value = value;
			this.ncode = ncode;
			this.ctyn = ctyn;
			this.cryn = cryn;
		}
	}

	/**
	 * Parsed transfer reply. code and detailcode decide the sendHandler branch; credit and point
	 * are saved on success.
	 */
	private class SendResult {
		String code = "";
		String detailcode = "";
		String credit = "";
		String point = "";
		String limit = "";

		public SendResult(String code, String detailcode, String credit,
				String point,String limit) {
			this.code = code;
			this.detailcode = detailcode;
			this.credit = credit;
			this.point = point;
			this.limit = limit;
		}
	}

	/**
	 * Amount rows for the credit dialog. Each row is enabled or disabled by comparing its amount
	 * with the current balance.
	 */
	private class CreditAdapter extends ArrayAdapter<String> {
		private Context mContext;
		private List<String> credits;
		private String credit;

		public CreditAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
			credits = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.select_credit_radio_item, parent, false);
			}

			credit = credits.get(position);
			// Commas are stripped before parsing, so a label such as "1,000.00" compares as
			// 1000.0.
			float creditFloat = Float.parseFloat(credit.replaceAll(",", ""));
			TextView creditTextVeiw = (TextView) convertView
					.findViewById(R.id.credit);
			creditTextVeiw.setText(credit);

			// amounts above the current balance are shown disabled
			if (mCreditVal < creditFloat) {
				convertView.setEnabled(false);
				convertView.findViewById(R.id.credit).setEnabled(false);
				// The radio is never clickable in either branch, so a tap on it reaches the
				// dialog's item listener, which records the choice. Both branches set every flag
				// because rows are reused.
				convertView.findViewById(R.id.radio).setClickable(false);
				convertView.findViewById(R.id.radio).setFocusable(true);
			} else {
				convertView.setEnabled(true);
				convertView.findViewById(R.id.credit).setEnabled(true);
				convertView.findViewById(R.id.radio).setClickable(false);
				convertView.findViewById(R.id.radio).setFocusable(false);
			}

			return convertView;
		}
	}

	/**
	 * Rows for the choose dialog, reusing the amount row layout; its credit text view shows each
	 * search value.
	 */
	private class IdOrNumAdapter extends ArrayAdapter<String> {
		private Context mContext;
		private List<String> values;
		private String value;

		public IdOrNumAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
			values = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.select_credit_radio_item, parent, false);
			}

			value = values.get(position);
			TextView valueTextVeiw = (TextView) convertView
					.findViewById(R.id.credit);
			valueTextVeiw.setText(value);

			return convertView;
		}
	}

}
