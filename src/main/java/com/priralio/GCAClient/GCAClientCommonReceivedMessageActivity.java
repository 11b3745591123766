/*
 * Shows queued server push messages one at a time in a popup and reports each one back to the
 * server as read. The messages live in an ArrayList shared with SettingUtil, which is either
 * refilled from the server (when launched from a notification) or used as already filled.
 * showCurrentMessage renders the entry at mCurrentIdx according to its push type; the confirm
 * buttons or the back key then post that entry's seqNo to the confirm endpoint and move on.
 * Network calls run on plain threads and pass their parsed XML results to main-thread Handlers,
 * which write a call-log row, show the next entry or finish. After the last entry, some paths
 * fetch the credit and point balances and store them in the local user table.
 */
package com.priralio.GCAClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.GCAClient.contacts.ContactsDataManager;
import com.priralio.GCAClient.login.GBClientLauncherActivity;
import com.priralio.GCAClient.login.GBClientLoginActivity;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.setting.GBClientCertifySendoutPWActivity;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.ClientCallLog;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GCAClientCommonReceivedMessageActivity extends Activity
        implements View.OnClickListener {
	/**
	 * Log tag passed to LogHelper by the static log helper at the end of the class.
	 */
	private static final String	TAG					= GCAClientCommonReceivedMessageActivity.class
																					.getSimpleName();
	/**
	 * Assigned in onCreate. Because it is static, it points at the most recently created instance
	 * until another onCreate replaces it.
	 */
	public static Activity		CommonReceivedMessageActivity;
	/**
	 * Base context captured in onCreate. The handlers and worker threads use it for settings, the
	 * content resolver and resource lookups.
	 */
	private Context				mContext;
	private DialtactsActivity mActivity;
	private RelativeLayout		mNotiPopupLayout;
	private LinearLayout 		mGivemeBtn;
	/**
	 * Process-wide activity registry. This activity adds itself in onCreate and removes itself in
	 * onDestroy, and the free-login dialog uses it to close every registered activity at once.
	 */
	private AppActivityManager	mActivityManager	= AppActivityManager.getInstance();

	private LinearLayout		mResearchCtBody, mNotiPopupBody, mGivemePopupBody;
	private LinearLayout		mNotiPopupCboxArea, mNotiPopupConfirmBtnArea,
			mNotiPopupSenderArea;
	private TextView			mNotiPopupTitle, mNotiPopupMessage;

	private Button				mNotiPopupChackConfirmBtn,
			mNotiPopupConfirmBtn;
	private CheckBox			mNotiPopupCbox;

	private TextView			mResearchCtSenderNameVal,
			mResearchCtSendTimeVal, mResearchCtCreditVal,
			mResearchCtMessage, mTTFailSendDate;

	private TextView			mGivemeSenderNameVal, mGivemeSenderIdVal,
			mGivemeStatement;
	private CheckBox			mGivemeCheckBox;
	private Button				mGivemeConfirmBtn, mReSearchCtConfirmBtn;
	/**
	 * Read once in onCreate by loadLoginPassword and sent only with the credit-info request. It
	 * stays empty when the user table has no row.
	 */
	private String			mLoginPW			= "";
	/**
	 * Loaded from the first row of the user table in initViews. Every server request sends it, so
	 * initViews must run before any request is posted.
	 */
	private String				mUserId				= "";
	final String[]				infoProjection		= { "user_id" };
	final String[]				LoginPassWordProjection	= { "user_password" };
	/**
	 * Zero because infoProjection holds a single column.
	 */
	final int					USER_ID_INDEX		= 0;
	/**
	 * mCurrentIdx walks mPushMessageListDataList. mMessageListSize is a snapshot of the list size
	 * taken each time the list is (re)loaded, and every advance compares against this snapshot
	 * rather than the live size.
	 */
	private int					mCurrentIdx			= 0, mMessageListSize = 0;

	/**
	 * seqNo of the entry last rendered by showCurrentMessage. requestPushMessageConfirm sends this
	 * value, so an entry must have been shown before it can be confirmed.
	 */
	private String				mCurrentSeqNo		= "";
	/**
	 * Numeric push type of the shown entry. showCurrentMessage sets it and dispatchKeyEvent
	 * switches on it.
	 */
	private int					mCurrentType		= 0;

	/**
	 * Same ArrayList object as the static SettingUtil list, not a copy. When parsePushMessageList
	 * clears and refills it, every holder of that static list sees the change.
	 */
	ArrayList<PushMessageListData> mPushMessageListDataList = SettingUtil.mPushMessageListDataList;

	/**
	 * Result buffer reused by parseFourGOnConfirmList, which clears it at the start of each parse
	 * and returns it.
	 */
	ArrayList<Four_G_On_ConfirmData> mConfirm = new ArrayList<Four_G_On_ConfirmData>();

	/**
	 * Push types arrive as decimal strings and are compared with equals. dispatchKeyEvent switches
	 * on the same values as int literals, so a change here must be mirrored there.
	 */
	private final String		NOTI_TYPE_GIVEME			= "1";
	private final String		NOTI_TYPE_CT				= "2";
	private final String		NOTI_TYPE_CUSTOMER_CENTER	= "3";
	private final String		NOTI_TYPE_TT_FAIL			= "4";
	private final String		NOTI_TYPE_EVENT_CREDIT		= "5";
	private final String		NOTI_TYPE_EVENT_POINT		= "6";
	private final String		NOTI_TYPE_REFUND			= "7";
	private final String		NOTI_TYPE_INVITE_POINT		= "9";
	private final String		NOTI_TYPE_INVITE_EVENT_POINT = "10";
	private final String		NOTI_TYPE_NOTICE			= "11";
	private final String		NOTI_TYPE_RESEARCH_CREDIT	= "13";
	private final String		NOTI_TYPE_RESEARCH_POINT	= "14";
	private final String		NOTI_TYPE_3G4G_ON			= "15";
	private final String		NOTI_TYPE_3G4G_OFF			= "16";
	private final String		NOTI_TYPE_TT_SEND_COMPLETE	= "17";
	private final String		NOTI_TYPE_SEND_FAIL			= "18";
	private final String		NOTI_TYPE_SMARTFIT_CHARGE_COMPLETE = "19";

	/**
	 * Message codes for mHandler. One shows the server error dialog; each of the others starts the
	 * matching background request.
	 */
	private final int	SERVER_TIME_OUT_MESSAGE		= 4002;
	private final int	GET_MESSAGE_LIST_PROCESS	= 4003;
	private final int	MESSAGE_CONFIRM_PROCESS		= 4004;
	private final int	GET_CREDIT_INFO				= 4005;
	private final int	fOUR_G_ON_PROCESS = 4006;

	/**
	 * True between onResume and onPause. While it is false, a server error dialog is not shown;
	 * its code is parked in mMissedDialog and re-posted from onResume.
	 */
	private boolean		isForeground				= false;
	private int			mMissedDialog				= 0;

	private NotificationManager	mNotificationManager;
	/**
	 * Read from the fromNoti extra in onCreate. When true, onNewIntent fetches a fresh list from
	 * the server instead of using the shared list.
	 */
	private boolean				mFromNoti		= false;
	/**
	 * When true, initViews requests credit info for an empty list instead of leaving the popup
	 * blank.
	 */
	private boolean				mIsResearch		= false;

	/**
	 * Borderless spinner built in initViews and rebuilt in onNewIntent. Network steps show it
	 * before posting, and the result handlers dismiss it.
	 */
	Dialog	mProgressDialog;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread. Worker threads post here to report a server error, and UI code posts here to
	 * start a request off the UI thread.
	 */
	private Handler				mHandler	= new Handler() {
												@Override
												public void handleMessage(
														Message msg) {
													switch ( msg.what ) {
													case SERVER_TIME_OUT_MESSAGE:

														// The spinner is not cancelable, so it has to be
														// dismissed here or it would stay over the error
														// dialog.
														if (mProgressDialog != null
																&& mProgressDialog
																		.isShowing()) {
															mProgressDialog
																	.dismiss();
														}

														AlertDialog.Builder alert = new AlertDialog.Builder(
																GCAClientCommonReceivedMessageActivity.this);
														alert.setTitle(R.string.launcher_network_error);
														alert.setIcon(R.drawable.ic_dialog_menu_generic);
														alert.setMessage(R.string.login_server_no_response_summary);
														// Not cancelable: the only way out is OK, which also
														// finishes the activity.
														alert.setCancelable(false);
														alert.setPositiveButton(
																R.string.launcher_popup_btn_ok,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																		finish();
																	}
																});

														// While paused, the error is stored instead of
														// shown. onResume posts the code again, and this
														// branch then shows the alert and clears
														// mMissedDialog.
														if ( isForeground ) {
															alert.show();
															mMissedDialog = 0;
														} else {
															mMissedDialog = SERVER_TIME_OUT_MESSAGE;
														}
														break;
													// The remaining codes each start a background
													// request on a new thread.
													case 	GET_MESSAGE_LIST_PROCESS:
														requestPushMessageList();
														break;
													case 	MESSAGE_CONFIRM_PROCESS:
														requestPushMessageConfirm();
														break;

													case 	GET_CREDIT_INFO:
														requestCreditInfo();
														break;
													case 	fOUR_G_ON_PROCESS:
														requestFourGOnConfirm();
														break;
													default:
														break;
													}
												}
											};

	/**
	 * Receives the top-level code from parsePushMessageList. On success it restarts at index 0,
	 * stores the new list size through SettingUtil.setDataSize and shows the first entry, or
	 * finishes if the list is empty. On failure it stores mMessageListSize as it stood before the
	 * fetch and finishes.
	 */
	private final Handler		pushMessageListHandler	= new Handler() {

															@Override
															public void handleMessage(
																	Message msg) {
																String code = msg
																		.getData()
																		.getString("CODE");

																if (mProgressDialog != null
																		&& mProgressDialog
																				.isShowing()) {
																	mProgressDialog
																			.dismiss();
																}

																// code is never null here. parsePushMessageList
																// starts from "failure" and replaces it only with
																// text read from a code element.
																if ( code.equals("success") ) {
																	mCurrentIdx = 0;
																	mMessageListSize = GCAClientCommonReceivedMessageActivity.this.mPushMessageListDataList.size();
																	SettingUtil
																			.setDataSize(
																					mContext,
																					mMessageListSize);

																	if ( mMessageListSize == 0 ) {
																		GCAClientCommonReceivedMessageActivity.this.finish();
																	} else {
																		showCurrentMessage();
																	}
																} else {
																	SettingUtil
																			.setDataSize(
																					mContext,
																					mMessageListSize);
																	GCAClientCommonReceivedMessageActivity.this.finish();
																}
															}

														};

	/**
	 * Runs after the confirm request for the entry at mCurrentIdx. On success it writes that entry
	 * to the local call log by type and then advances; on failure it advances without logging.
	 * After the last entry it requests credit info, and sendHandler then finishes the activity.
	 */
	private final Handler		confirm_handler			= new Handler() {
															@Override
															public void handleMessage(
																	Message msg) {
																if (mProgressDialog != null
																		&& mProgressDialog
																				.isShowing()) {
																	mProgressDialog
																			.dismiss();
																}

																String code = msg
																		.getData()
																		.getString("CODE");

																if (mProgressDialog != null
																		&& mProgressDialog
																				.isShowing()) {
																	mProgressDialog
																			.dismiss();
																}

																if ( code.equals("success") ) {
																	// The bound check keeps get() from throwing if the
																	// index has already reached the end of the list.
																	if ( mCurrentIdx < mMessageListSize ) {
																		PushMessage currentData = (PushMessage) GCAClientCommonReceivedMessageActivity.this.mPushMessageListDataList
																				.get(mCurrentIdx);

																		// SEND_FAIL logs the sender number and TT_FAIL logs
																		// the receiver number, each prefixed with the
																		// message's country field. Types with no branch
																		// here, such as giveme or refund, add no log row.
																		if ( currentData.pushType.equals(NOTI_TYPE_SEND_FAIL) ) {
																			ClientCallLog.Calls.insertTalkTimeLog(mContext, currentData.sendDate, currentData.country, currentData.country + currentData.senderCtn, currentData.credit);
																		} else if ( currentData.pushType.equals(NOTI_TYPE_TT_FAIL) ) {
																			ClientCallLog.Calls.insertTalkTimeLog(mContext, currentData.sendDate, currentData.country, currentData.country + currentData.receiverCtn, currentData.credit);
																		} else if ( currentData.pushType.equals(NOTI_TYPE_CT) ) {
																			ClientCallLog.Calls.insertCreditTransferLog(mContext, currentData.sendDate, currentData.country, currentData.country + currentData.senderCtn, currentData.senderId, currentData.credit);
																		} else if ( currentData.pushType.equals(NOTI_TYPE_TT_SEND_COMPLETE) ) {
																			ClientCallLog.Calls.insertTalkTimeOutgoingLog(mContext, currentData.sendDate, currentData.country, currentData.country + currentData.senderCtn, currentData.credit);
																		}

																		else if ( currentData.pushType.equals(NOTI_TYPE_EVENT_CREDIT) || currentData.pushType.equals(NOTI_TYPE_EVENT_POINT) ) {
																			// Event credit and event point rows use a normalised
																			// sender. Either of two fixed sender numbers becomes
																			// the second of them with country set to "82", a
																			// fixed sender id becomes a team label, and any
																			// other sender passes through unchanged.
																			String ctn = "";
																			String id = "";

																			if ( !currentData.senderCtn.equals("") && currentData.senderCtn.equals("0200000001") ) {
																				if (SettingUtil.getNcode(mContext).equals("82")) {
																					GCAClientCommonReceivedMessageActivity.log(false, "getCtn_5 : " + SettingUtil.getNcode(mContext));
																					ctn = "0200000002";
																				} else {
																					ctn = "0200000002";
																				}
																				// This writes country on the shared list entry
																				// itself, so anything that reads this entry later
																				// sees the new value.
																				currentData.country = "82";
																			} else if ( !currentData.senderCtn.equals("") && currentData.senderCtn.equals("0200000002") ) {
																				ctn = "0200000002";
																				currentData.country = "82";
																			} else {
																				ctn = currentData.senderCtn;
																			}

																			if ( !currentData.senderId.equals("") && currentData.senderId.equals("Global Call") ) {
																				id = "Global Call Team";
																			} else {
																				id = currentData.senderId;
																			}

																			ClientCallLog.Calls.insertCreditTransferLog(mContext, currentData.sendDate, currentData.country, currentData.country + ctn, id, currentData.credit);
																		}
																	}
																	// Advancing only after logging keeps the log row
																	// tied to the entry that was just confirmed.
																	mCurrentIdx++;

																	if ( mCurrentIdx < mMessageListSize ) {
																		showCurrentMessage();
																	} else {
																		// After the last entry the balances are refreshed.
																		// sendHandler finishes the activity whether or not
																		// that refresh succeeds.
																		mHandler.sendEmptyMessage(GET_CREDIT_INFO);
																	}
																} else {
																	// A failed confirm still moves on, so the same entry
																	// is not shown again in this run.
																	mCurrentIdx++;

																	if ( mCurrentIdx < mMessageListSize ) {
																		showCurrentMessage();
																	} else {
																		mHandler.sendEmptyMessage(GET_CREDIT_INFO);
																	}
																}
															}
														};

	/**
	 * Result of requestCreditInfo. On success it writes credit and bonus_point into the user row
	 * matching mUserId. On any outcome it dismisses the spinner and finishes the activity.
	 */
	private final Handler		sendHandler				= new Handler() {
															@Override
															public void handleMessage(
																	Message msg) {
																String code = msg
																		.getData()
																		.getString("CODE");
																String credit = msg
																		.getData()
																		.getString("CREDIT");

																String point = msg
																		.getData()
																		.getString("POINT");

																if ( code
																		.equals("success") ) {
																	if (mProgressDialog != null
																			&& mProgressDialog
																					.isShowing()) {
																		mProgressDialog
																				.dismiss();
																	}

																	ContentValues cv = new ContentValues();
																	cv.put("credit",
																			credit);

																	cv.put("bonus_point",
																			point);

																	// Values are stored as the raw strings from the XML.
																	// If the reply had no credit or point element, the
																	// empty-string defaults from parseInfoResult are
																	// written.
																	mContext.getContentResolver()
																			.update(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
																					cv,
																					"user_id = ?",
																					new String[] { String.valueOf(mUserId) });
																	GCAClientCommonReceivedMessageActivity.this.finish();
																} else {
																	if (mProgressDialog != null
																			&& mProgressDialog
																					.isShowing()) {
																		mProgressDialog
																				.dismiss();
																	}

																	GCAClientCommonReceivedMessageActivity.this.finish();
																}
															}
														};

	/**
	 * Result of requestFourGOnConfirm. Success enables 3G calling in settings, shows a toast and
	 * finishes. A failure with detail code "1" shows a different toast and finishes. Any other
	 * failure leaves the activity open with the spinner already dismissed.
	 */
	private final Handler		handler					= new Handler() {
															@Override
															public void handleMessage(
																	Message msg) {
																String code = msg
																		.getData()
																		.getString("CODE");
																String detailCode = msg
																		.getData()
																		.getString("DETAILCODE");

																if (mProgressDialog != null
																		&& mProgressDialog
																				.isShowing()) {
																	mProgressDialog
																			.dismiss();
																}

																// The read confirm for the same entry was posted
																// alongside this request and runs on its own thread.
																// confirm_handler may therefore advance or finish
																// independently, and the two replies can arrive in
																// either order.
																if ( code
																		.equals("success") ) {
																	SettingUtil
																			.set3GCallEnable(
																					mContext,
																					true);

																	Toast.makeText(
																			mContext,
																			R.string.specialchar_enable_3g_calling,
																			Toast.LENGTH_SHORT)
																			.show();

																	GCAClientCommonReceivedMessageActivity.this.finish();
																} else {

																	if (detailCode
																			.equals("1")) {
																		Toast.makeText(
																				mContext,
																				R.string.specialchar_enable_3g_calling_txt,
																				Toast.LENGTH_SHORT)
																				.show();

																		GCAClientCommonReceivedMessageActivity.this.finish();
																	}
																}
															}
														};

	/**
	 * Holds only the code element of a confirm reply.
	 */
	private class ConfirmResult {
		String	code;

		public ConfirmResult(
				String code) {
			this.code = code;
		}
	}

	/**
	 * Keeps the text of the last code element found anywhere in the reply. The result is replaced
	 * only after the whole stream has parsed, so any parse or IO exception returns the initial
	 * "failure" result.
	 */
	private ConfirmResult parseConfirmResult(
			InputStream is) {
		String code = "failure";
		ConfirmResult result = new ConfirmResult(code);

		try {
			final XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
					.newInstance();
			final XmlPullParser xmlParser = xmlFactoryObject.newPullParser();

			xmlParser.setInput(new InputStreamReader(is));

			// next() moves past START_DOCUMENT, so the first event examined is the root element.
			int event = xmlParser.next();

			while (event != XmlPullParser.END_DOCUMENT) {
				String name = xmlParser.getName();

				switch ( event ) {
				case XmlPullParser.START_TAG:
					if (name != null && name.equals("code")) {
						// nextText returns the element's text and leaves the parser on its
						// END_TAG, so the next() below moves past the element.
						code = xmlParser.nextText();
						log(true, "code :" + code);
					}
					break;
				}
				event = xmlParser.next();
			}

			result = new ConfirmResult(code);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * One snapshot of the code and detail code values read so far. parseFourGOnConfirmList creates
	 * one per start tag.
	 */
	public class Four_G_On_ConfirmData {
		private String code;
		private String detailcode;

		public Four_G_On_ConfirmData(String code, String detailcode) {
			this.code = code;
			this.detailcode = detailcode;
		}
	}

	/**
	 * Appends a snapshot on every start tag, carrying the latest code and detailcode seen, and
	 * returns the shared mConfirm list. For <r><code>success</code><detailcode>0</detailcode></r>
	 * it yields (failure,""), (success,""), (success,"0"), so the last entry holds both final
	 * values. Entries appended before an exception stay in the list.
	 */
	private ArrayList<Four_G_On_ConfirmData> parseFourGOnConfirmList(
			InputStream is) {
		String code = "failure";
		String detailcode = "";

		mConfirm.clear();

		try {
			final XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
					.newInstance();
			final XmlPullParser xmlParser = xmlFactoryObject.newPullParser();

			xmlParser.setInput(new InputStreamReader(is));

			// getEventType starts at START_DOCUMENT, which is not a START_TAG, so no snapshot is
			// added for it.
			int event = xmlParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				String name = xmlParser.getName();

				switch ( event ) {
				case XmlPullParser.START_TAG:

					if (name != null && name.equals("code")) {
						code = xmlParser.nextText();
						log(true, "code :" + code);
					}

					else if (name != null && name.equals("detailcode")) {
						detailcode = xmlParser.nextText();
						log(true, "detailcode :" + detailcode);
					}

                    // Runs for every start tag, whether or not the name matched.
                    mConfirm.add(new Four_G_On_ConfirmData(code, detailcode));

					break;
				}

				event = xmlParser.next();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return mConfirm;
	}

	/**
	 * On a new thread, posts the user id and decrypted phone number to the 3G/4G confirm endpoint
	 * and forwards the last parsed snapshot to handler. Any exception shows the server error
	 * dialog through mHandler; this includes a reply that yields no snapshot, where result stays
	 * null and reading its code throws.
	 */
	private void requestFourGOnConfirm() {
		new Thread() {
			public void run() {
				try {
				    // The default certificate is installed before connecting. If the handshake
				    // still fails, the catch below installs the server certificate and retries
				    // once on a new connection.
				    SettingUtil.installDefaultCertificate(GCAClientCommonReceivedMessageActivity.this);
					HttpURLConnection conn = SettingUtil.openConnection("https://push.gcaclient.example/gc/app/GCMGnrtCallConfirm.pcms");

					conn.setReadTimeout(15000 /* milliseconds */);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> prop = new HashMap<String, String>();

					prop.put("id", mUserId);
					GCAClientCommonReceivedMessageActivity.log(false, "server_id :" + mUserId);
					prop.put("ctn",	SettingUtil.getDecryptedCtnNumber(mContext));
					GCAClientCommonReceivedMessageActivity.log(false, "server_ctn :" + SettingUtil.getDecryptedCtnNumber(mContext));

					OutputStream os = null;

					try {
						// getOutputStream opens the connection, so a handshake failure surfaces
						// here rather than at connect(). A second failure on the retry propagates
						// to the outer catch.
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
                        SettingUtil.installServerCertificate(GCAClientCommonReceivedMessageActivity.this);
                        conn = SettingUtil.openConnection("https://push.gcaclient.example/gc/app/GCMGnrtCallConfirm.pcms");
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                   }
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));

					// The body is the form query built from prop. Closing the writer and the
					// stream completes the body before the response is read.
					writer.write(SettingUtil.buildQueryString(prop));
					writer.flush();
					writer.close();
					os.close();

					conn.connect();

					// getResponseCode waits for the reply, bounded by the 15-second read timeout
					// set on the first connection.
					int response = conn.getResponseCode();

					// Only a 200 status posts a result. Any other status posts nothing to any
					// handler.
					if (response == HttpURLConnection.HTTP_OK) {
						Four_G_On_ConfirmData result = null;

						ArrayList<Four_G_On_ConfirmData> list = parseFourGOnConfirmList(conn
								.getInputStream());

						// Leaves result on the last snapshot, which carries the final code and
						// detailcode values.
						for (int index = 0; index < list.size(); index++) {
							result = list.get(index);
						}

						Message msg = handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("CODE", result.code);
						bundle.putString("DETAILCODE", result.detailcode);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
					conn.disconnect();
				}
				catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}
			}
		}.start();
	}

	/**
	 * Renders the entry at mCurrentIdx, so callers must first check mCurrentIdx <
	 * mMessageListSize. It records seqNo and the numeric type for the confirm and back-key
	 * handling, then shows one of three bodies (giveme, research/credit, or plain notice) and sets
	 * a title with a position counter. An empty or missing type finishes the activity.
	 */
	private void showCurrentMessage() {
		PushMessage messgaeObject = (PushMessage) mPushMessageListDataList
				.get(mCurrentIdx);

		String date = messgaeObject.sendDate;

		// Set before the type check, so even an entry that finishes the activity leaves its seqNo
		// current.
		mCurrentSeqNo = messgaeObject.seqNo;

		log(false, "currentData.pushType : " + messgaeObject.pushType);
		if (messgaeObject.pushType == null
				|| messgaeObject.pushType.equals("")) {
			finish();
			return;
		}
		// Throws NumberFormatException for a non-numeric type. The parsed value feeds mCurrentType
		// for dispatchKeyEvent.
		int type = Integer.parseInt(messgaeObject.pushType);

		mCurrentType = type;

		// The views persist between messages, so each branch shows its own body and hides the
		// others.
		if ( messgaeObject.pushType.equals(NOTI_TYPE_GIVEME) ) {

			log(false, "PushType : " + messgaeObject.pushType);
			ContactsDataManager dataManager = new ContactsDataManager(
					GCAClientCommonReceivedMessageActivity.this.mContext);

			// getFriendName looks up a display name from the number and id. A null or empty result
			// falls back to the raw senderId.
			String friendName = dataManager.getFriendName(
					messgaeObject.senderCtn, messgaeObject.senderId);

			mGivemeSenderNameVal.setText(R.string.giveme_sender);
			if (friendName != null && !friendName.equals("")) {

				mGivemeSenderNameVal.append(" " + friendName);
			} else {

				mGivemeSenderNameVal.append(" " + messgaeObject.senderId);
			}
			// Shows characters 15 to 19 of sendDate. A sendDate shorter than 20 characters throws
			// StringIndexOutOfBoundsException here and in every branch that does the same.
			mGivemeSenderIdVal.setText(date.substring(15, 20));
			mGivemeStatement.setText(messgaeObject.message);

			// The counter is one-based: index 0 of a three-entry list reads "(1/3)".
			mNotiPopupTitle
					.setText(getResources().getString(R.string.giveme_receive)
							+ "("
							+ (mCurrentIdx + 1)
							+ "/"
							+ mMessageListSize
							+ ")");
			mNotiPopupLayout.setVisibility(View.VISIBLE);
			mResearchCtBody.setVisibility(View.GONE);
			mNotiPopupBody.setVisibility(View.GONE);
			mGivemePopupBody.setVisibility(View.VISIBLE);
			// The checkbox is cleared for each new message, so a tick on one message never carries
			// over to the next.
			mGivemeCheckBox.setChecked(false);
			mTTFailSendDate.setVisibility(View.GONE);
		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_CT) ) {
			log(false, "PushType : " + messgaeObject.pushType);
			ContactsDataManager dataManager = new ContactsDataManager(
					GCAClientCommonReceivedMessageActivity.this.mContext);

			String friendName = dataManager.getFriendName(
					messgaeObject.senderCtn, messgaeObject.senderId);
			mResearchCtSenderNameVal.setText(R.string.giveme_sender);
			if (friendName != null && !friendName.equals("")) {
				mResearchCtSenderNameVal.append(" " + friendName);
			} else {
				mResearchCtSenderNameVal.append(" " + messgaeObject.senderId);
			}

			mResearchCtSendTimeVal.setText(date.substring(15, 20));
			// formatCredit fixes two decimals, so a credit of "1500" shows as "1,500.00".
			mResearchCtCreditVal.setText(getResources().getString(
					R.string.ct_received_credit,
					"" + formatCredit(messgaeObject.credit)));
			mResearchCtMessage.setText(messgaeObject.message);

			// Linkify runs after setText because setText replaces any earlier spans.
			Linkify.addLinks(mResearchCtMessage, Linkify.WEB_URLS);

			mNotiPopupTitle.setText(getResources().getString(
					R.string.ct_received_title)
					+ "("
					+ (mCurrentIdx + 1)
					+ "/"
					+ mMessageListSize
					+ ")");
			mNotiPopupLayout.setVisibility(View.VISIBLE);
			mResearchCtBody.setVisibility(View.VISIBLE);
			mNotiPopupBody.setVisibility(View.GONE);
			mGivemePopupBody.setVisibility(View.GONE);
			mTTFailSendDate.setVisibility(View.GONE);
		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_CUSTOMER_CENTER) ) {
			log(false, "PushType : " + messgaeObject.pushType);

			mNotiPopupMessage.setText(messgaeObject.message);

			Linkify.addLinks(mNotiPopupMessage, Linkify.WEB_URLS);

			mNotiPopupTitle.setText(getResources().getString(
					R.string.push_noti_cc_title)
					+ "("
					+ (mCurrentIdx + 1)
					+ "/"
					+ mMessageListSize
					+ ")");
			mNotiPopupLayout.setVisibility(View.VISIBLE);
			mResearchCtBody.setVisibility(View.GONE);
			mGivemePopupBody.setVisibility(View.GONE);
			mNotiPopupBody.setVisibility(View.VISIBLE);
			// Customer-center messages show the checkbox row and hide the single confirm button.
			// They are answered through noti_popup_chack_confirm_btn, and only a ticked box
			// reports them to the server.
			mNotiPopupCboxArea.setVisibility(View.VISIBLE);
			mNotiPopupConfirmBtnArea.setVisibility(View.GONE);
			mNotiPopupCbox.setChecked(false);
			mTTFailSendDate.setVisibility(View.GONE);
		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_TT_FAIL) ) {
			log(false, "PushType : " + messgaeObject.pushType);
			log(true, "TT fail code :" + messgaeObject.message);

			// This branch makes the send-date line visible; the other rendering branches hide it.
			mTTFailSendDate.setVisibility(View.VISIBLE);
			String TT_FAIL_PREFIX = "push_noti_tt_fail_";

			// The message field holds a failure code that becomes part of a string resource name.
			// For a message "E1" the lookup is push_noti_tt_fail_E1.
			String currentDetailCode = TT_FAIL_PREFIX + messgaeObject.message;

			mTTFailSendDate.setText("[" + messgaeObject.sendDate + "]");

			mNotiPopupMessage.setText(getResources().getString(
					R.string.push_noti_tt_fail_content,
					messgaeObject.country + messgaeObject.receiverCtn));
			mNotiPopupMessage.append("\n\n:");

			int DetailCode = GCAClientCommonReceivedMessageActivity.this.mContext
					.getResources().getIdentifier(currentDetailCode, "string",
							mContext.getPackageName());
			// getIdentifier returns 0 when no such resource exists; in that case the generic
			// failure title is appended instead.
			if (DetailCode != 0) {
				mNotiPopupMessage.append(GCAClientCommonReceivedMessageActivity.this.mContext
						.getResources().getText(DetailCode));
			} else {
				mNotiPopupMessage
						.append(GCAClientCommonReceivedMessageActivity.this.mContext
								.getResources().getString(
										R.string.push_noti_tt_fail_title));
			}

			mNotiPopupTitle.setText(getResources().getString(
					R.string.push_noti_tt_fail_title)
					+ "("
					+ (mCurrentIdx + 1)
					+ "/"
					+ mMessageListSize
					+ ")");

			mNotiPopupLayout.setVisibility(View.VISIBLE);
			mResearchCtBody.setVisibility(View.GONE);
			mGivemePopupBody.setVisibility(View.GONE);
			mNotiPopupBody.setVisibility(View.VISIBLE);
			mNotiPopupCboxArea.setVisibility(View.GONE);
			mNotiPopupSenderArea.setVisibility(View.GONE);
			mNotiPopupConfirmBtnArea.setVisibility(View.VISIBLE);
		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_EVENT_CREDIT) ) {
			log(false, "PushType : " + messgaeObject.pushType);

			ContactsDataManager dataManager = new ContactsDataManager(
					GCAClientCommonReceivedMessageActivity.this.mContext);

			String friendName = dataManager.getFriendName(
					messgaeObject.senderCtn, messgaeObject.senderId);
			mResearchCtSenderNameVal.setText(R.string.giveme_sender);
			if (friendName != null && !friendName.equals("")) {
				mResearchCtSenderNameVal.append(" " + friendName);
			} else {
				mResearchCtSenderNameVal.append(" " + messgaeObject.senderId);
			}

			mResearchCtSendTimeVal.setText(date.substring(15, 20));
			mResearchCtCreditVal.setText(getResources().getString(
					R.string.ct_received_credit,
					"" + formatCredit(messgaeObject.credit)));
			mResearchCtMessage.setText(messgaeObject.message);

			Linkify.addLinks(mResearchCtMessage, Linkify.WEB_URLS);

			mNotiPopupTitle.setText(getResources().getString(
					R.string.ct_received_title)
					+ "("
					+ (mCurrentIdx + 1)
					+ "/"
					+ mMessageListSize
					+ ")");
			mNotiPopupLayout.setVisibility(View.VISIBLE);
			mResearchCtBody.setVisibility(View.VISIBLE);
			mNotiPopupBody.setVisibility(View.GONE);
			mGivemePopupBody.setVisibility(View.GONE);
			mTTFailSendDate.setVisibility(View.GONE);
		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_EVENT_POINT) ) {
			log(false, "PushType : " + messgaeObject.pushType);

			ContactsDataManager dataManager = new ContactsDataManager(
					GCAClientCommonReceivedMessageActivity.this.mContext);

			String friendName = dataManager.getFriendName(
					messgaeObject.senderCtn, messgaeObject.senderId);
			mResearchCtSenderNameVal.setText(R.string.giveme_sender);
			if (friendName != null && !friendName.equals("")) {
				mResearchCtSenderNameVal.append(" " + friendName);
			} else {
				mResearchCtSenderNameVal.append(" " + messgaeObject.senderId);
			}

			mResearchCtSendTimeVal.setText(date.substring(15, 20));
			// Point messages reuse the credit body with the point string; the amount still goes
			// through formatCredit.
			mResearchCtCreditVal.setText(getResources().getString(
					R.string.cp_received_point,
					"" + formatCredit(messgaeObject.credit)));
			mResearchCtMessage.setText(messgaeObject.message);
			Linkify.addLinks(mResearchCtMessage, Linkify.WEB_URLS);

			mNotiPopupTitle.setText(getResources().getString(
					R.string.ct_received_title)
					+ "("
					+ (mCurrentIdx + 1)
					+ "/"
					+ mMessageListSize
					+ ")");
			mNotiPopupLayout.setVisibility(View.VISIBLE);
			mResearchCtBody.setVisibility(View.VISIBLE);
			mNotiPopupBody.setVisibility(View.GONE);
			mGivemePopupBody.setVisibility(View.GONE);
			mTTFailSendDate.setVisibility(View.GONE);
		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_REFUND) ) {
			log(false, "PushType : " + messgaeObject.pushType);

			// Refund text is shown as sent, without Linkify, and is answered with the single
			// confirm button.
			mNotiPopupMessage.setText(messgaeObject.message);

			mNotiPopupTitle.setText(getResources().getString(
					R.string.push_noti_refund_title)
					+ "("
					+ (mCurrentIdx + 1)
					+ "/"
					+ mMessageListSize
					+ ")");
			mNotiPopupLayout.setVisibility(View.VISIBLE);
			mNotiPopupSenderArea.setVisibility(View.GONE);
			mResearchCtBody.setVisibility(View.GONE);
			mGivemePopupBody.setVisibility(View.GONE);
			mNotiPopupBody.setVisibility(View.VISIBLE);
			mNotiPopupCboxArea.setVisibility(View.GONE);
			mNotiPopupConfirmBtnArea.setVisibility(View.VISIBLE);
			mTTFailSendDate.setVisibility(View.GONE);
		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_INVITE_POINT) ) {
			log(false, "PushType : " + messgaeObject.pushType);

			ContactsDataManager dataManager = new ContactsDataManager(
					GCAClientCommonReceivedMessageActivity.this.mContext);

			String friendName = dataManager.getFriendName(
					messgaeObject.senderCtn, messgaeObject.senderId);
			mResearchCtSenderNameVal.setText(R.string.giveme_sender);
			if (friendName != null && !friendName.equals("")) {
				mResearchCtSenderNameVal.append(" " + friendName);
			} else {
				mResearchCtSenderNameVal.append(" " + messgaeObject.senderId);
			}

			mResearchCtSendTimeVal.setText(date.substring(15, 20));
			mResearchCtCreditVal.setText(getResources().getString(
					R.string.cp_received_point,
					"" + formatCredit(messgaeObject.credit)));
			mResearchCtMessage.setText(messgaeObject.message);
			Linkify.addLinks(mResearchCtMessage, Linkify.WEB_URLS);

			mNotiPopupTitle.setText(getResources().getString(
					R.string.ct_received_title)
					+ "("
					+ (mCurrentIdx + 1)
					+ "/"
					+ mMessageListSize
					+ ")");
			mNotiPopupLayout.setVisibility(View.VISIBLE);
			mResearchCtBody.setVisibility(View.VISIBLE);
			mNotiPopupBody.setVisibility(View.GONE);
			mGivemePopupBody.setVisibility(View.GONE);
			mTTFailSendDate.setVisibility(View.GONE);
		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_INVITE_EVENT_POINT) ) {
			log(false, "PushType : " + messgaeObject.pushType);

			// Invite-event messages use the plain notice body with the single confirm button and
			// no sender row.
			mNotiPopupMessage.setText(messgaeObject.message);
			Linkify.addLinks(mNotiPopupMessage, Linkify.WEB_URLS);

			mNotiPopupTitle.setText(getResources().getString(
					R.string.push_noti_event_point_title)
					+ "("
					+ (mCurrentIdx + 1)
					+ "/"
					+ mMessageListSize
					+ ")");
			mNotiPopupLayout.setVisibility(View.VISIBLE);
			mResearchCtBody.setVisibility(View.GONE);
			mGivemePopupBody.setVisibility(View.GONE);
			mNotiPopupSenderArea.setVisibility(View.GONE);
			mNotiPopupBody.setVisibility(View.VISIBLE);
			mNotiPopupCboxArea.setVisibility(View.GONE);
			mNotiPopupConfirmBtnArea.setVisibility(View.VISIBLE);
			mTTFailSendDate.setVisibility(View.GONE);
		} else if (messgaeObject.pushType.equals(NOTI_TYPE_NOTICE)) {
			// Notices are not shown here
		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_RESEARCH_CREDIT) ) {
			// Both research types share one renderer that fills the research body with a fixed
			// sender label.
			showGlobalCallPopup();
		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_RESEARCH_POINT) ) {
			showGlobalCallPopup();

		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_3G4G_ON) ) {
			mNotiPopupMessage.setText(messgaeObject.message);

			Linkify.addLinks(mNotiPopupMessage, Linkify.WEB_URLS);

			mNotiPopupTitle.setText(getResources().getString(
					R.string.push_noti_cc_title)
					+ "("
					+ (mCurrentIdx + 1)
					+ "/"
					+ mMessageListSize
					+ ")");

			// The server text set above is replaced by a fixed resource string, so the final body
			// is that string.
			mNotiPopupMessage.setText(getResources().getString(
					R.string.push_noti_3g4g_text));

			mNotiPopupLayout.setVisibility(View.VISIBLE);
			mResearchCtBody.setVisibility(View.GONE);
			mGivemePopupBody.setVisibility(View.GONE);
			mNotiPopupBody.setVisibility(View.VISIBLE);
			mNotiPopupCboxArea.setVisibility(View.GONE);
			mNotiPopupConfirmBtnArea.setVisibility(View.VISIBLE);
			mTTFailSendDate.setVisibility(View.GONE);
		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_3G4G_OFF) ) {

			mNotiPopupMessage.setText(messgaeObject.message);

			Linkify.addLinks(mNotiPopupMessage, Linkify.WEB_URLS);

			mNotiPopupTitle.setText(getResources().getString(
					R.string.push_noti_cc_title)
					+ "("
					+ (mCurrentIdx + 1)
					+ "/"
					+ mMessageListSize
					+ ")");

			// The off message also ends with fixed text, here a literal rather than a resource.
			mNotiPopupMessage.setText("3G Off");

			mNotiPopupLayout.setVisibility(View.VISIBLE);
			mResearchCtBody.setVisibility(View.GONE);
			mGivemePopupBody.setVisibility(View.GONE);
			mNotiPopupBody.setVisibility(View.VISIBLE);
			mNotiPopupCboxArea.setVisibility(View.GONE);
			mNotiPopupConfirmBtnArea.setVisibility(View.VISIBLE);
			mTTFailSendDate.setVisibility(View.GONE);
		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_TT_SEND_COMPLETE) ) {
			ContactsDataManager dataManager = new ContactsDataManager(
					GCAClientCommonReceivedMessageActivity.this.mContext);
			String receiverName = dataManager.getFriendName(
					messgaeObject.senderCtn, messgaeObject.senderId);

			// With no contact name found, the raw senderCtn is shown rather than the id.
			if (receiverName == null || receiverName.equals("")) {
				receiverName = messgaeObject.senderCtn;
			}

			mNotiPopupMessage.setText(getResources()
					.getString(R.string.free_login_tt_success_message,
							receiverName));
			Linkify.addLinks(mNotiPopupMessage, Linkify.WEB_URLS);

			mNotiPopupTitle.setText(getResources().getString(
					R.string.push_noti_cc_title)
					+ "("
					+ (mCurrentIdx + 1)
					+ "/"
					+ mMessageListSize
					+ ")");

			mNotiPopupLayout.setVisibility(View.VISIBLE);
			mResearchCtBody.setVisibility(View.GONE);
			mGivemePopupBody.setVisibility(View.GONE);
			mNotiPopupBody.setVisibility(View.VISIBLE);
			mNotiPopupCboxArea.setVisibility(View.GONE);
			mNotiPopupConfirmBtnArea.setVisibility(View.VISIBLE);
			mTTFailSendDate.setVisibility(View.GONE);
		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_SEND_FAIL) ) {
			String PUSH_TT_FAIL_PREFIX = "push_noti_tt_fail_";

			String currentDetailCode = PUSH_TT_FAIL_PREFIX + messgaeObject.message;

			mTTFailSendDate.setText("[" + messgaeObject.sendDate + "]");

			// Send failures name the sender number, while TT_FAIL names the receiver. This matches
			// the numbers confirm_handler logs for each type.
			mNotiPopupMessage.setText(getResources().getString(
					R.string.push_noti_tt_fail_content,
					messgaeObject.country + messgaeObject.senderCtn));
			mNotiPopupMessage.append("\n\n:");

			int DetailCode = GCAClientCommonReceivedMessageActivity.this.mContext
					.getResources().getIdentifier(currentDetailCode, "string",
							mContext.getPackageName());
			if (DetailCode != 0) {
				mNotiPopupMessage.append(GCAClientCommonReceivedMessageActivity.this.mContext
						.getResources().getText(DetailCode));
			} else {
				mNotiPopupMessage
						.append(GCAClientCommonReceivedMessageActivity.this.mContext
								.getResources().getString(
										R.string.push_noti_tt_fail_title));
			}

			Linkify.addLinks(mNotiPopupMessage, Linkify.WEB_URLS);

			mNotiPopupTitle.setText(getResources().getString(
					R.string.push_noti_cc_title)
					+ "("
					+ (mCurrentIdx + 1)
					+ "/"
					+ mMessageListSize
					+ ")");

			mNotiPopupLayout.setVisibility(View.VISIBLE);
			mResearchCtBody.setVisibility(View.GONE);
			mGivemePopupBody.setVisibility(View.GONE);
			mNotiPopupBody.setVisibility(View.VISIBLE);
			mNotiPopupCboxArea.setVisibility(View.GONE);
			mNotiPopupConfirmBtnArea.setVisibility(View.VISIBLE);
			mTTFailSendDate.setVisibility(View.GONE);
		} else if ( messgaeObject.pushType.equals(NOTI_TYPE_SMARTFIT_CHARGE_COMPLETE) ) {
			log(false, "PushType : " + messgaeObject.pushType);

			// Rendered like a credit transfer: research body, credit string, sender name and time.
			ContactsDataManager dataManager = new ContactsDataManager(
					GCAClientCommonReceivedMessageActivity.this.mContext);

			String friendName = dataManager.getFriendName(messgaeObject.senderCtn, messgaeObject.senderId);

			mResearchCtSenderNameVal.setText(R.string.giveme_sender);
			if (friendName != null && !friendName.equals("")) {
				mResearchCtSenderNameVal.append(" " + friendName);
			} else {
				mResearchCtSenderNameVal.append(" " + messgaeObject.senderId);
			}

			mResearchCtSendTimeVal.setText(date.substring(15, 20));
			mResearchCtCreditVal.setText(getResources().getString(R.string.ct_received_credit, "" + formatCredit(messgaeObject.credit)));
			mResearchCtMessage.setText(messgaeObject.message);
			Linkify.addLinks(mResearchCtMessage, Linkify.WEB_URLS);

			mNotiPopupTitle.setText(getResources().getString(R.string.ct_received_title)
					+ "("
					+ (mCurrentIdx + 1)
					+ "/"
					+ mMessageListSize
					+ ")");

			mNotiPopupLayout.setVisibility(View.VISIBLE);
			mResearchCtBody.setVisibility(View.VISIBLE);
			mNotiPopupBody.setVisibility(View.GONE);
			mGivemePopupBody.setVisibility(View.GONE);
			mTTFailSendDate.setVisibility(View.GONE);
		}
	}

	/**
	 * Code, credit and point from a credit-info reply. Credit and point default to empty strings.
	 */
	private class InfoResult {
		String	code;
		String	credit;
		String	point;

		public InfoResult(
				String code,
				String credit, String point) {
			this.code = code;
			this.credit = credit;
			this.point = point;
		}
	}

	/**
	 * Keeps the last value of each of code, credit and point found anywhere in the reply. As in
	 * parseConfirmResult, an exception returns the all-default result and discards anything
	 * already read.
	 */
	private InfoResult parseInfoResult(
			InputStream is) {
		String code = "failure";
		String credit = "";
		String point = "";

		InfoResult result = new InfoResult(code, credit, point);

		try {
			final XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
					.newInstance();
			final XmlPullParser xmlParser = xmlFactoryObject.newPullParser();

			xmlParser.setInput(new InputStreamReader(is));

			int event = xmlParser.next();

			while (event != XmlPullParser.END_DOCUMENT) {
				String name = xmlParser.getName();

				switch ( event ) {
				case XmlPullParser.START_TAG:
					if (name != null && name.equals("code")) {
						code = xmlParser.nextText();
						log(true, "code :" + code);
					} else if (name != null && name.equals("credit")) {
						credit = xmlParser.nextText();
						log(true, "credit :" + credit);
					} else if (name != null && name.equals("point")) {
						point = xmlParser.nextText();
						log(true, "point :" + point);
					}
					break;
				}
				event = xmlParser.next();
			}

			result = new InfoResult(code, credit, point);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * On a new thread, sends the user id and stored login password to the credit-info endpoint and
	 * hands the parsed values to sendHandler. A non-200 status posts nothing. An exception
	 * dismisses the spinner and finishes the activity.
	 */
	private void requestCreditInfo() {
		new Thread() {
			public void run() {
				try {
				    SettingUtil.installDefaultCertificate(GCAClientCommonReceivedMessageActivity.this);
					HttpURLConnection conn = SettingUtil.openConnection("https://push.gcaclient.example/gc/app/GCMCreditInfo.pcms");

					conn.setReadTimeout(15000 /* milliseconds */);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> prop = new HashMap<String, String>();

					prop.put("id", mUserId);
					// mLoginPW was loaded in onCreate; an empty value is sent as it is.
					prop.put("password", mLoginPW);
					log(false, "Server_PassWord_1 : ****");
					OutputStream os = null;

					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
					    // Same handshake fallback as the other requests: install the server
					    // certificate, then retry once on a new connection.
					    SettingUtil.installServerCertificate(GCAClientCommonReceivedMessageActivity.this);
                        conn = SettingUtil.openConnection("https://push.gcaclient.example/gc/app/GCMCreditInfo.pcms");
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }

					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));

					writer.write(SettingUtil.buildQueryString(prop));
					writer.flush();
					writer.close();
					os.close();

					conn.connect();

					int response = conn.getResponseCode();

					if (response == HttpURLConnection.HTTP_OK) {
						InfoResult result = parseInfoResult(conn
								.getInputStream());

						Message msg = sendHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("CODE", result.code);
						bundle.putString("CREDIT", result.credit);
						bundle.putString("POINT", result.point);
						msg.setData(bundle);
						sendHandler.sendMessage(msg);
					}
					conn.disconnect();
				}
				catch (Exception e) {
					e.printStackTrace();
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}

					GCAClientCommonReceivedMessageActivity.this.finish();
				}
			}
		}.start();
	}

	/**
	 * Each confirm-style button first lowers the shared badge count by one, clamped at zero, and
	 * broadcasts it. This happens before any server call, so the badge drops even if the confirm
	 * later fails.
	 */
	@Override
	public void onClick(View view) {

		switch ( view.getId() ) {
		case R.id.noti_popup_chack_confirm_btn:

			// Clamp: a count of 0 becomes -1 after the decrement and is reset to 0.
			GCAClientNotiReceiver.mBadgeCount--;
			if (GCAClientNotiReceiver.mBadgeCount < 0) {
				GCAClientNotiReceiver.mBadgeCount = 0;
			}

			sendBadgeCountBroadcast();

			// Ticked: the entry is reported and confirm_handler advances. Unticked: it advances
			// locally with no server call, and after the last entry the activity finishes without
			// refreshing balances.
			if (mNotiPopupCbox.isChecked()) {
				mProgressDialog.show();
				mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
			} else {
				mCurrentIdx++;

				if ( mCurrentIdx < mMessageListSize ) {
					showCurrentMessage();
				} else {
					finish();
				}
			}
			break;
		case R.id.noti_popup_confirm_btn:
			// The 3G/4G decision reads the type stored in settings, not the type of the entry on
			// screen.
			String cur_type = SettingUtil.getNotiType(mContext);

			GCAClientNotiReceiver.mBadgeCount--;
			if (GCAClientNotiReceiver.mBadgeCount < 0) {
				GCAClientNotiReceiver.mBadgeCount = 0;
			}

			sendBadgeCountBroadcast();

			if (!cur_type.equals("") && cur_type.equals(NOTI_TYPE_3G4G_ON)) {
				mProgressDialog.show();
				// Both requests are posted together. They run on separate threads, and their
				// handlers act independently of each other.
				mHandler.sendEmptyMessage(fOUR_G_ON_PROCESS);
				mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
			} else {
				mProgressDialog.show();
				mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
			}

			break;
		case R.id.giveme_btn:
			// Sending credit back requires a send-out password. "N" opens the screen that sets
			// one; otherwise a free-login user is asked to log in, and any other user goes to the
			// direct credit-transfer screen with the sender filled in.
			PushMessage messgaeObject = (PushMessage) mPushMessageListDataList.get(mCurrentIdx);
			String senderName = "";
			String senderCtn = messgaeObject.senderCtn;
			String senderId = messgaeObject.senderId;

			senderName =  new ContactsDataManager(GCAClientCommonReceivedMessageActivity.this.mContext).getFriendName(
					messgaeObject.senderCtn, messgaeObject.senderId);

			String cert = SettingUtil.getIsSetSendOutPW(getApplicationContext());

			if( cert.equals("N") ){
				Intent i = new Intent(GCAClientCommonReceivedMessageActivity.this,GBClientCertifySendoutPWActivity.class);
				startActivity(i);
			} else {
				if( SettingUtil.getIsFreeLogin(mContext) ){
					log(true, "NOT_ENOUGH_CREDIT_POPUP");

					AlertDialog.Builder alert = new AlertDialog.Builder(this);

					alert.setTitle(R.string.setting_notify);
					alert.setIcon(R.drawable.ic_dialog_menu_generic);
					alert.setMessage(R.string.free_login_not_enough_credit_popup);
					alert.setCancelable(false);
					// Log-in choice: unbinds the call service, sets the free-login flags, turns
					// off auto login, clears the stored password, opens the login screen with
					// CLEAR_TOP and closes every registered activity.
					alert.setPositiveButton(R.string.login_login,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

										Intent intent = new Intent(GCAClientCommonReceivedMessageActivity.this,GBClientLoginActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

										CallServiceProxy.unbindCcpService();
										SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
										SettingUtil.setAutoLogin(mContext, false);
										SettingUtil.setFromFreeLogin(mContext, true);
										SettingUtil.setIsFreeLoginYes(getBaseContext(), true);
										SettingUtil.setPassWord(mContext, "");

										startActivity(intent);

										mActivityManager.finishAllActivity();
									}
								});
					// Cancel only clears the sign-up flag; the popup stays on the current message.
					alert.setNegativeButton(R.string.setting_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

										SettingUtil.setIsFreeLoginSignUp(getBaseContext(), false);
									}
								});
					alert.show();
				} else if( SettingUtil.getIsFreeLogin(mContext) ){
					log(true, "NOT_ENOUGH_CREDIT_POPUP");

					AlertDialog.Builder alert = new AlertDialog.Builder(this);

					alert.setTitle(R.string.setting_notify);
					alert.setIcon(R.drawable.ic_dialog_menu_generic);
					alert.setMessage(R.string.free_login_not_enough_credit_popup);
					alert.setCancelable(false);
					alert.setPositiveButton(R.string.login_login,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

										Intent intent = new Intent(GCAClientCommonReceivedMessageActivity.this,GBClientLoginActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

										CallServiceProxy.unbindCcpService();
										SettingUtil.setIsFreeLoginSignUp(getBaseContext(), true);
										SettingUtil.setAutoLogin(mContext, false);
										SettingUtil.setFromFreeLogin(mContext, true);
										SettingUtil.setIsFreeLoginYes(getBaseContext(), true);
										SettingUtil.setPassWord(mContext, "");

										startActivity(intent);

										mActivityManager.finishAllActivity();
									}
								});
					alert.setNegativeButton(R.string.setting_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

										SettingUtil.setIsFreeLoginSignUp(getBaseContext(), false);
									}
								});
					alert.show();
				} else {
					// Implicit intent by action string. The ncode extra is always "82", whatever
					// the message's country field holds.
					Intent intent = new Intent("com.priralio.GCAClient.setting.action.MORE_CT_DIRECT");

					intent.putExtra("phonenum", senderCtn);
					intent.putExtra("ncode", "82");
					intent.putExtra("id", senderId);
					intent.putExtra("name", senderName);
					startActivity(intent);
				}
			}

			break;
		case R.id.giveme_confirm_btn:
			GCAClientNotiReceiver.mBadgeCount--;
			if (GCAClientNotiReceiver.mBadgeCount < 0) {
				GCAClientNotiReceiver.mBadgeCount = 0;
			}
			log(false, "badge_count_2 : " + GCAClientNotiReceiver.mBadgeCount);

			sendBadgeCountBroadcast();

			// Unlike the customer-center button, reaching the end here without a tick requests
			// credit info, so the activity closes through sendHandler.
			if ( mGivemeCheckBox.isChecked() ) {
				mProgressDialog.show();
				mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
			} else {
				mCurrentIdx++;

				if ( mCurrentIdx < mMessageListSize ) {
					showCurrentMessage();
				} else {
					mHandler.sendEmptyMessage(GET_CREDIT_INFO);
				}
			}
			break;
		case R.id.research_ct_confirm_btn:
			GCAClientNotiReceiver.mBadgeCount--;
			if (GCAClientNotiReceiver.mBadgeCount < 0) {
				GCAClientNotiReceiver.mBadgeCount = 0;
			}
			log(false, "badge_count_34 : " + GCAClientNotiReceiver.mBadgeCount);

			sendBadgeCountBroadcast();

			// Credit-style messages have no checkbox, so they are always reported.
			mProgressDialog.show();
			mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);

			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(
			Bundle savedInstanceState) {

		// Sets up the window and views, loads the user id and password, and registers the
		// activity. requestWindowFeature must come before setContentView or the framework throws,
		// and initViews must follow setContentView so that findViewById finds the layout.
		super.onCreate(savedInstanceState);
		CommonReceivedMessageActivity = this;

		SettingUtil.applyLocale(this);
		// Settings and database calls use this base context; dialogs use the activity itself.
		mContext = getBaseContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mFromNoti = getIntent().getBooleanExtra("fromNoti", false);

		log(false, "mNeedNoti : " + mFromNoti);
		setContentView(R.layout.common_received_message);

		initViews();

		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Loaded after initViews. Any credit request started from initViews is only posted to
		// mHandler and runs after onCreate returns, by which time the password is loaded.
		mLoginPW = loadLoginPassword();
		log(false, "LoginPW : ****");

		mActivityManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the activity and dismisses a still-showing spinner so its window does not
		// outlive the activity.
		mActivityManager.removeActivity(this);

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/*
	 * 푸시관련한 초기화
	 */

	@Override
	protected void onNewIntent(
			Intent intent) {
		// Runs when the existing activity receives a new intent. It rebuilds the spinner, then
		// either refetches the list or restarts at the first entry of the shared list; an empty
		// list goes straight to credit info.
		super.onNewIntent(intent);
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);

		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(
					DialogInterface dialog, int keyCode, KeyEvent event) {
				if ( keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0 ) {
					// Consumes a first search-key press. Other keys return false, and back does
					// nothing while the spinner shows because the dialog is not cancelable.
					return true;
				}
				return false;
			}
		});

		// mFromNoti still holds the value read from the onCreate intent; the extras of this new
		// intent are not read.
		if ( mFromNoti ) {
			mProgressDialog.show();
			mHandler.sendEmptyMessage(GET_MESSAGE_LIST_PROCESS);
		} else {
			mCurrentIdx = 0;

			mMessageListSize = mPushMessageListDataList.size();

			if ( mCurrentIdx < mMessageListSize ) {
				showCurrentMessage();
			} else {
				mHandler.sendEmptyMessage(GET_CREDIT_INFO);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so that server errors arriving while paused are deferred.
		isForeground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;

		// Re-posts a server error that arrived while paused. The handler resets mMissedDialog once
		// the alert is shown.
		if ( mMissedDialog != 0 ) {
			mHandler.sendEmptyMessage(mMissedDialog);
		}

		// Picks the notification to cancel: the type stored in settings, or, when that is null or
		// empty, the type of the entry at mCurrentIdx.
		String resumedType = SettingUtil.getNotiType(mContext);

		if (resumedType == null || resumedType.toString().equals("")) {
			if (mPushMessageListDataList.size() != 0) {
				resumedType = ((PushMessage) mPushMessageListDataList.get(mCurrentIdx)).pushType;
			}
		}

		// Cancel the notification belonging to the current push type
		if (mNotificationManager == null) {
			// Finishes when there is no notification service or no type can be found, for example
			// when settings hold an empty type and the list is empty.
			finish();
		} else if (resumedType.equals("")) {
			finish();
		} else if (resumedType.equals(NOTI_TYPE_GIVEME)) {
			// NotificationManager.cancel removes only a notification posted with the same id and
			// no tag. Each id here must therefore equal the one used when that type's notification
			// was posted.
			mNotificationManager
					.cancel(79985);
		} else if (resumedType.equals(NOTI_TYPE_CT)) {
			mNotificationManager
					.cancel(79986);
		} else if (resumedType.equals(NOTI_TYPE_CUSTOMER_CENTER)) {
			mNotificationManager
					.cancel(79987);
		} else if (resumedType.equals(NOTI_TYPE_TT_FAIL)) {
			mNotificationManager
					.cancel(79988);
		} else if (resumedType.equals(NOTI_TYPE_EVENT_CREDIT)) {
			mNotificationManager
					.cancel(79989);
		} else if (resumedType.equals(NOTI_TYPE_EVENT_POINT)) {
			mNotificationManager
					.cancel(79990);
		} else if (resumedType.equals(NOTI_TYPE_REFUND)) {
			mNotificationManager
					.cancel(79991);
		} else if (resumedType.equals(NOTI_TYPE_INVITE_POINT)) {
			mNotificationManager
					.cancel(79993);
		} else if (resumedType.equals(NOTI_TYPE_INVITE_EVENT_POINT)) {
			mNotificationManager
					.cancel(80000);
		} else if (resumedType.equals(NOTI_TYPE_NOTICE)) {
			mNotificationManager
					.cancel(80001);
		} else if (resumedType.equals(NOTI_TYPE_RESEARCH_CREDIT)) {
			mNotificationManager
					.cancel(80003);
		} else if (resumedType.equals(NOTI_TYPE_RESEARCH_POINT)) {
			mNotificationManager
					.cancel(80004);
		} else if ( resumedType.equals(NOTI_TYPE_3G4G_ON) ) {
			mNotificationManager
					.cancel(80005);
		} else if ( resumedType.equals(NOTI_TYPE_3G4G_OFF) ) {
			mNotificationManager
					.cancel(80006);
		} else if ( resumedType.equals(NOTI_TYPE_TT_SEND_COMPLETE) ) {
			mNotificationManager
					.cancel(80007);
		} else if ( resumedType.equals(NOTI_TYPE_SEND_FAIL) ) {
			mNotificationManager
					.cancel(80008);
		} else if ( resumedType.equals(NOTI_TYPE_SMARTFIT_CHARGE_COMPLETE) ) {
			mNotificationManager
					.cancel(80009);
		}
	}

	private void initViews() {
		// Binds views and click listeners, tiles the background, reads the user id, builds the
		// spinner and shows the first entry if the list is not empty. It runs from onCreate after
		// setContentView.
		mNotiPopupLayout = (RelativeLayout) findViewById(R.id.noti_popup_layout);

		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.ct_bg_pattern);
		BitmapDrawable bmp = new BitmapDrawable(bm);
		// Repeating the pattern horizontally fills any popup width without stretching the bitmap.
		bmp.setTileModeX(Shader.TileMode.REPEAT);
		mNotiPopupLayout.setBackgroundDrawable(bmp);

		mResearchCtBody = (LinearLayout) findViewById(R.id.research_ct_body);
		mNotiPopupBody = (LinearLayout) findViewById(R.id.noti_popup_body);
		mNotiPopupCboxArea = (LinearLayout) findViewById(R.id.noti_popup_cbox_area);
		mNotiPopupConfirmBtnArea = (LinearLayout) findViewById(R.id.noti_popup_confirm_btn_area);
		mNotiPopupSenderArea = (LinearLayout) findViewById(R.id.noti_popup_sender_area);
		mNotiPopupTitle = (TextView) findViewById(R.id.noti_popup_title);
		mNotiPopupMessage = (TextView) findViewById(R.id.noti_popup_message);
		mTTFailSendDate = (TextView) findViewById(R.id.tt_fail_send_date);

		mNotiPopupChackConfirmBtn = (Button) findViewById(R.id.noti_popup_chack_confirm_btn);
		mNotiPopupConfirmBtn = (Button) findViewById(R.id.noti_popup_confirm_btn);

		mNotiPopupChackConfirmBtn.setOnClickListener(this);
		mNotiPopupConfirmBtn.setOnClickListener(this);

		mNotiPopupCbox = (CheckBox) findViewById(R.id.noti_popup_cbox);

		mGivemePopupBody = (LinearLayout) findViewById(R.id.giveme_popup_body);

		mResearchCtSenderNameVal = (TextView) findViewById(R.id.research_ct_sender_lable);
		mResearchCtSendTimeVal = (TextView) findViewById(R.id.research_ct_send_time);
		mResearchCtCreditVal = (TextView) findViewById(R.id.research_ct_credit_value);
		mResearchCtMessage = (TextView) findViewById(R.id.research_ct_message);

		mGivemeSenderNameVal = (TextView) findViewById(R.id.giveme_lable);
		mGivemeSenderIdVal = (TextView) findViewById(R.id.giveme_time);
		mGivemeStatement = (TextView) findViewById(R.id.giveme_popup_message);
		mGivemeConfirmBtn = (Button) findViewById(R.id.giveme_confirm_btn);

		mGivemeConfirmBtn.setOnClickListener(this);
		mGivemeCheckBox = (CheckBox) findViewById(R.id.giveme_popup_cbox);
		mGivemeBtn = (LinearLayout) findViewById(R.id.giveme_btn);
		mGivemeBtn.setOnClickListener(this);

		mReSearchCtConfirmBtn = (Button) findViewById(R.id.research_ct_confirm_btn);

		mReSearchCtConfirmBtn.setOnClickListener(this);

		// Takes user_id from the first row. With no row, or a null cursor, mUserId stays empty and
		// requests send an empty id.
		Cursor returnCursor = getContentResolver().query(
				GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection,
				null, null, null);

		if (returnCursor != null) {
			if (returnCursor.moveToFirst()) {
				if (returnCursor.getCount() > 0) {
					mUserId = returnCursor.getString(USER_ID_INDEX);
				}
			}
			returnCursor.close();
		}

		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// The spinner cannot be dismissed by the user; only code paths dismiss it.
		mProgressDialog.setCancelable(false);

		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(
					DialogInterface dialog, int keyCode, KeyEvent event) {
				if ( keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0 ) {
					return true;
				}
				return false;
			}
		});

		mCurrentIdx = 0;

		mMessageListSize = mPushMessageListDataList.size();

		// With an empty list nothing is rendered and the activity waits, unless mIsResearch is
		// set; then the balances are fetched and sendHandler finishes the activity.
		if ( mCurrentIdx < mMessageListSize ) {
			showCurrentMessage();
		} else if ( mIsResearch ) {
			mHandler.sendEmptyMessage(GET_CREDIT_INFO);
		}

	}

	@Override
	public boolean dispatchKeyEvent(
			KeyEvent event) {

		// Intercepts back-key down events without passing them to super; for each known push type
		// it repeats what that type's confirm control does. Types with no case (11, 17, 18, 19)
		// make the back press do nothing. Every other key event, including the back key's up
		// event, goes to super.
		boolean useDispatch = false;

		if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN ) {

			// mCurrentType holds the numeric push type of the shown message
			switch ( mCurrentType ) {
			case 1:
				GCAClientNotiReceiver.mBadgeCount--;
				if (GCAClientNotiReceiver.mBadgeCount < 0) {
					GCAClientNotiReceiver.mBadgeCount = 0;
				}
				log(false, "badge_count_1 : " + GCAClientNotiReceiver.mBadgeCount);
				// Giveme: ticked confirms with the server; unticked advances locally, ending with
				// a credit-info request as giveme_confirm_btn does.
				if ( mGivemeCheckBox.isChecked() ) {
					if ( mCurrentIdx < mMessageListSize ) {
						mProgressDialog.show();
						mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
					}
					sendBadgeCountBroadcast();
				} else {
					mCurrentIdx++;

					if ( mCurrentIdx < mMessageListSize ) {
						showCurrentMessage();
					} else {
						mHandler.sendEmptyMessage(GET_CREDIT_INFO);
					}
				}
				break;
			case 2:
				GCAClientNotiReceiver.mBadgeCount--;
				if (GCAClientNotiReceiver.mBadgeCount < 0) {
					GCAClientNotiReceiver.mBadgeCount = 0;
				}
				sendBadgeCountBroadcast();

				// Credit-style types confirm with the server, provided the index is still inside
				// the list.
				if ( mCurrentIdx < mMessageListSize ) {
					mProgressDialog.show();
					mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
				}
				break;
			case 3:
				GCAClientNotiReceiver.mBadgeCount--;
				if (GCAClientNotiReceiver.mBadgeCount < 0) {
					GCAClientNotiReceiver.mBadgeCount = 0;
				}

				sendBadgeCountBroadcast();
				// Customer center mirrors noti_popup_chack_confirm_btn: ticked confirms, unticked
				// advances locally and finishes at the end.
				if ( mNotiPopupCbox.isChecked() ) {
					if ( mCurrentIdx < mMessageListSize ) {
						mProgressDialog.show();
						mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
					}
				} else {
					mCurrentIdx++;

					if ( mCurrentIdx < mMessageListSize ) {
						showCurrentMessage();
					} else {
						finish();
					}
				}
				break;
			case 4:
				GCAClientNotiReceiver.mBadgeCount--;
				if (GCAClientNotiReceiver.mBadgeCount < 0) {
					GCAClientNotiReceiver.mBadgeCount = 0;
				}
				sendBadgeCountBroadcast();
				if ( mCurrentIdx < mMessageListSize ) {
					mProgressDialog.show();
					mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
				}
				break;
			case 5:
				GCAClientNotiReceiver.mBadgeCount--;
				if (GCAClientNotiReceiver.mBadgeCount < 0) {
					GCAClientNotiReceiver.mBadgeCount = 0;
				}
				sendBadgeCountBroadcast();
				if ( mCurrentIdx < mMessageListSize ) {
					mProgressDialog.show();
					mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
				}
				break;
			case 6:
				GCAClientNotiReceiver.mBadgeCount--;
				if (GCAClientNotiReceiver.mBadgeCount < 0) {
					GCAClientNotiReceiver.mBadgeCount = 0;
				}
				sendBadgeCountBroadcast();
				if ( mCurrentIdx < mMessageListSize ) {
					mProgressDialog.show();
					mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
				}
				break;
			case 7:
				GCAClientNotiReceiver.mBadgeCount--;
				if (GCAClientNotiReceiver.mBadgeCount < 0) {
					GCAClientNotiReceiver.mBadgeCount = 0;
				}
				sendBadgeCountBroadcast();
				if ( mCurrentIdx < mMessageListSize ) {
					mProgressDialog.show();
					mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
				}
				break;
			case 9:
				GCAClientNotiReceiver.mBadgeCount--;
				if (GCAClientNotiReceiver.mBadgeCount < 0) {
					GCAClientNotiReceiver.mBadgeCount = 0;
				}
				sendBadgeCountBroadcast();
				if ( mCurrentIdx < mMessageListSize ) {
					mProgressDialog.show();
					mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
				}
				break;
			case 10:
				GCAClientNotiReceiver.mBadgeCount--;
				if (GCAClientNotiReceiver.mBadgeCount < 0) {
					GCAClientNotiReceiver.mBadgeCount = 0;
				}
				sendBadgeCountBroadcast();
				if ( mCurrentIdx < mMessageListSize ) {
					mProgressDialog.show();
					mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
				}
				break;
			case 13:
				GCAClientNotiReceiver.mBadgeCount--;
				if (GCAClientNotiReceiver.mBadgeCount < 0) {
					GCAClientNotiReceiver.mBadgeCount = 0;
				}
				sendBadgeCountBroadcast();
				if ( mCurrentIdx < mMessageListSize ) {
					mProgressDialog.show();
					mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
				}
				break;
			case 14:
				GCAClientNotiReceiver.mBadgeCount--;
				if (GCAClientNotiReceiver.mBadgeCount < 0) {
					GCAClientNotiReceiver.mBadgeCount = 0;
				}
				sendBadgeCountBroadcast();
				mProgressDialog.show();
				mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
				break;
			case 15:
				GCAClientNotiReceiver.mBadgeCount--;
				if (GCAClientNotiReceiver.mBadgeCount < 0) {
					GCAClientNotiReceiver.mBadgeCount = 0;
				}
				sendBadgeCountBroadcast();

				// Type 15 posts both the 3G/4G confirm and the read confirm. Here the shown
				// entry's type decides, whereas the button reads the type from settings.
				mProgressDialog.show();
				mHandler.sendEmptyMessage(fOUR_G_ON_PROCESS);
				mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
				break;
			case 16:
				GCAClientNotiReceiver.mBadgeCount--;
				if (GCAClientNotiReceiver.mBadgeCount < 0) {
					GCAClientNotiReceiver.mBadgeCount = 0;
				}
				sendBadgeCountBroadcast();

				mProgressDialog.show();
				mHandler.sendEmptyMessage(MESSAGE_CONFIRM_PROCESS);
				break;

			default:
				break;
			}

		} else {
			useDispatch = super.dispatchKeyEvent(event);
		}
		// An intercepted back press returns false; other events return whatever super reported.
		return useDispatch;
	}

	/**
	 * Fills the research body for the research credit and research point types with a fixed sender
	 * label and resource texts that embed the formatted amount. Unlike the other branches, its
	 * title carries no position counter.
	 */
	private void showGlobalCallPopup() {
		PushMessage currentData;
		currentData = (PushMessage) mPushMessageListDataList.get(mCurrentIdx);
		String date = currentData.sendDate;

		mTTFailSendDate.setVisibility(View.GONE);
		mResearchCtSenderNameVal.setText(R.string.giveme_sender);
		mResearchCtSenderNameVal.append(" Global Call Team");
		mResearchCtSendTimeVal.setText(date.substring(15, 20));
		if (currentData.pushType.equals(NOTI_TYPE_RESEARCH_CREDIT)) {

			mResearchCtCreditVal.setText(getResources().getString(
					R.string.ct_received_credit,
					"" + formatCredit(currentData.credit)));

			mResearchCtMessage.setText(getResources().getString(
					R.string.research_credit_txt,
					"" + formatCredit(currentData.credit)));
		} else if (currentData.pushType.equals(NOTI_TYPE_RESEARCH_POINT)) {

			mResearchCtCreditVal.setText(getResources().getString(
					R.string.cp_received_point,
					"" + formatCredit(currentData.credit)));

			mResearchCtMessage.setText(getResources().getString(
					R.string.research_point_txt,
					"" + formatCredit(currentData.credit)));
		}
		Linkify.addLinks(mResearchCtMessage, Linkify.WEB_URLS);
		mNotiPopupTitle.setText(getResources().getString(
				R.string.ct_received_title));
		mNotiPopupLayout.setVisibility(View.VISIBLE);
		mNotiPopupBody.setVisibility(View.GONE);
		mGivemePopupBody.setVisibility(View.GONE);
		mResearchCtBody.setVisibility(View.VISIBLE);
	}

	/**
	 * Broadcasts the static badge count together with this package name and the launcher
	 * activity's class name. The action string and extra keys must match what the receiving side
	 * reads.
	 */
	private void sendBadgeCountBroadcast() {
		Intent grabageIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE", null);
		grabageIntent.putExtra("badge_count", GCAClientNotiReceiver.mBadgeCount);
		log(false, "badge_count : " + GCAClientNotiReceiver.mBadgeCount);
		grabageIntent.putExtra("badge_count_package_name", getPackageName());
		grabageIntent.putExtra("badge_count_class_name", GBClientLauncherActivity.class.getName());
		sendBroadcast(grabageIntent);
	}

	/**
	 * Reformats a date string of pattern yyyyMMdd kk:mm:ss into a bracketed, dot-separated form;
	 * input that fails to parse is returned unchanged. Both formats use the default locale, and kk
	 * counts hours from 1 to 24.
	 */
	private String formatSendDate(
			String orginalDate) {

		DateFormat f1, f2;

		f1 = new SimpleDateFormat("yyyyMMdd kk:mm:ss");
		f2 = new SimpleDateFormat("[yyyy. MM. dd / kk:mm:ss]");

		String result = orginalDate;

		try {
			Date date = f1.parse(orginalDate);

			result = f2.format(date);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Parses the credit as a float and prints it with English grouping and exactly two decimals:
	 * "2.5" becomes "2.50" and "12345" becomes "12,345.00". An empty or non-numeric string throws
	 * NumberFormatException, and float precision limits very large values.
	 */
	private String formatCredit(
			String orginalCredit) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);

		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		String result = nf.format(Float.parseFloat(orginalCredit));

		return result;
	}

	/**
	 * On a new thread, reports mCurrentSeqNo for mUserId and passes the reply code to
	 * confirm_handler. A non-200 status or an exception only dismisses the spinner; nothing
	 * advances, so the same message stays on screen.
	 */
	private void requestPushMessageConfirm() {
		new Thread() {
			public void run() {
				try {
				    SettingUtil.installDefaultCertificate(GCAClientCommonReceivedMessageActivity.this);
					HttpURLConnection conn = SettingUtil.openConnection("https://push.gcaclient.example/gc/app/GCMPushMessageConfirm.pcms");

					conn.setReadTimeout(15000 /* milliseconds */);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> prop = new HashMap<String, String>();

					prop.put("receiverId", mUserId);
					prop.put("seqNo", mCurrentSeqNo);

					OutputStream os = null;

					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
					    // Same handshake fallback: install the server certificate, then retry once
					    // on a new connection.
					    SettingUtil.installServerCertificate(GCAClientCommonReceivedMessageActivity.this);
                        conn = SettingUtil.openConnection("https://push.gcaclient.example/gc/app/GCMPushMessageConfirm.pcms");
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }

					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));

					writer.write(SettingUtil.buildQueryString(prop));
					writer.flush();
					writer.close();
					os.close();

					conn.connect();

					int response = conn.getResponseCode();

					if (response == HttpURLConnection.HTTP_OK) {
						ConfirmResult result = parseConfirmResult(conn
								.getInputStream());

						Message msg = confirm_handler.obtainMessage();
						Bundle bundle = new Bundle();

						bundle.putString("CODE", result.code);
						msg.setData(bundle);
						confirm_handler.sendMessage(msg);
					} else if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					conn.disconnect();
				}
				catch (Exception e) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}

					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Reads user_password from the first row of the user table; returns an empty string when no
	 * row exists.
	 */
	private String loadLoginPassword() {
		String password = "";

		Cursor returnCursor = getContentResolver()
				.query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
						LoginPassWordProjection, null, null, null);

		int userPWIdx = returnCursor.getColumnIndex("user_password");

		if (returnCursor != null) {
			if (returnCursor.moveToFirst()) {
				if (returnCursor.getCount() > 0) {
					password = returnCursor.getString(userPWIdx);
					log(false, "UserPassword : ****");
				}
			}
			returnCursor.close();
		}

		return password;
	}

	/**
	 * Forwards to LogHelper under this class's tag; the debug flag is passed through unchanged.
	 */
	private static void log(
			boolean debug, String s) {
		LogHelper.logMessage(debug, TAG, s);
	}

	/**
	 * Fetches the queued messages for mUserId. Parsing refills the shared list before
	 * pushMessageListHandler reads its size, and exceptions outside the parser or a status other
	 * than 200 post the timeout dialog.
	 */
	private void requestPushMessageList() {
		new Thread() {
			public void run() {
				try {
				    SettingUtil.installDefaultCertificate(GCAClientCommonReceivedMessageActivity.this);
					HttpURLConnection conn = SettingUtil.openConnection("https://push.gcaclient.example/gc/app/GCMPushMessageList.pcms");

					conn.setReadTimeout(15000 /* milliseconds */);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> prop = new HashMap<String, String>();

					prop.put("receiverId", mUserId);

					OutputStream os = null;

					try {
						os = conn.getOutputStream();
					} catch (SSLHandshakeException e) {
                        // Same handshake fallback as the other requests.
                        SettingUtil.installServerCertificate(GCAClientCommonReceivedMessageActivity.this);
                        conn = SettingUtil.openConnection("https://push.gcaclient.example/gc/app/GCMPushMessageList.pcms");
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        os = conn.getOutputStream();
                    }

					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));

					writer.write(SettingUtil.buildQueryString(prop));
					writer.flush();
					writer.close();
					os.close();

					conn.connect();

					int response = conn.getResponseCode();

					if (response == HttpURLConnection.HTTP_OK) {

						// parsePushMessageList returns the top-level code, or "failure" if parsing
						// threw. pushMessageListHandler finishes the activity for anything other
						// than "success".
						String code = parsePushMessageList(conn.getInputStream());

						Message msg = pushMessageListHandler.obtainMessage();
						Bundle bundle = new Bundle();

						bundle.putString("CODE", code);
						msg.setData(bundle);
						pushMessageListHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
					}
					conn.disconnect();
				}
				catch (Exception e) {
					e.printStackTrace();

					mHandler.sendEmptyMessage(SERVER_TIME_OUT_MESSAGE);
				}
			}
		}.start();

	}

	/**
	 * Clears the shared list, then reads the reply as a stream. A code before <data> is the
	 * overall result and a code inside it belongs to the current message; each <pushMessage>
	 * starts a new entry, and its end tag appends it unless the type is a notice. A success reply
	 * with two messages of types 2 and 11 returns "success" and leaves one entry. A child tag
	 * before any <pushMessage> makes the method return "failure" with whatever was already
	 * appended.
	 */
	private String parsePushMessageList(
			InputStream is) {

		String code = "failure";
		String result = "failure";

		int pushMessageCount = 0;

		int inData = 0;

		// Cleared before parsing, so a failed fetch leaves the shared list empty or partly filled
		// rather than holding the old messages.
		mPushMessageListDataList.clear();

		try {
			final XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
					.newInstance();
			final XmlPullParser xmlParser = xmlFactoryObject.newPullParser();

			xmlParser.setInput(new InputStreamReader(is));

			int event = xmlParser.getEventType();

			PushMessage pushMessage = null;

			while (event != XmlPullParser.END_DOCUMENT) {
				String name = xmlParser.getName();

				switch ( event ) {
				case XmlPullParser.START_TAG:
					if (name != null && name.equals("code")) {
						// inData never returns to 0, so once <data> opens, every later code
						// element is assigned to the current message.
						if (inData == 0) {

							code = xmlParser.nextText();
							log(true, "code :" + code);
						} else {

							pushMessage.code = xmlParser.nextText();
							log(true, "code :" + pushMessage.code);
						}

					}

					else if (name != null && name.equals("data")) {
						inData = 1;
						log(true, "inData !! ");
					}

					else if (name != null && name.equals("pushMessage")) {
						// Starts a new entry from empty-string arguments; only tags present inside
						// this element overwrite its fields.
						pushMessage = new PushMessage("", "", "", "", "",
								"", "", "", "", "", "");
						// Counts every pushMessage element, notices included.
						pushMessageCount++;
						log(true, "Pushmessage in !!");
					} else if (name != null && name.equals("seqNo")) {
						pushMessage.seqNo = xmlParser.nextText();
						log(true, "seqNo :" + pushMessage.seqNo);
					} else if (name != null && name.equals("senderId")) {
						pushMessage.senderId = xmlParser.nextText();
						log(true, "senderId :" + pushMessage.senderId);
					} else if (name != null && name.equals("senderCtn")) {
						pushMessage.senderCtn = xmlParser.nextText();
						log(true, "senderCtn :" + pushMessage.senderCtn);
					} else if (name != null && name.equals("receiverId")) {
						pushMessage.receiverId = xmlParser.nextText();
						log(true, "receiverId :" + pushMessage.receiverId);
					} else if (name != null && name.equals("receiverCtn")) {
						pushMessage.receiverCtn = xmlParser.nextText();
						log(true, "receiverCtn :" + pushMessage.receiverCtn);
					} else if (name != null && name.equals("message")) {
						pushMessage.message = xmlParser.nextText();
						log(true, "message :" + pushMessage.message);
					} else if (name != null && name.equals("pushType")) {
						pushMessage.pushType = xmlParser.nextText();
						log(true, "pushType :" + pushMessage.pushType);
					} else if (name != null && name.equals("credit")) {
						pushMessage.credit = xmlParser.nextText();
						log(true, "credit :" + pushMessage.credit);
					} else if (name != null && name.equals("sendDate")) {
						pushMessage.sendDate = xmlParser.nextText();
						log(true, "sendDate :" + pushMessage.sendDate);
					} else if (name != null && name.equals("country")) {
						pushMessage.country = xmlParser.nextText();

						log(true, "country :" + pushMessage.country);
					}

					break;
				case XmlPullParser.END_TAG:
					// Notices (type 11) are dropped here, so a list built by this parse contains
					// none.
					if (name != null && name.equals("pushMessage")
							&& !pushMessage.pushType.equals(NOTI_TYPE_NOTICE)) {

						((ArrayList) mPushMessageListDataList).add(pushMessage);

						log(true, "Pushmessage out !!");
					}
					break;
				default:
					break;
				}
				event = xmlParser.next();
			}

			// The top-level code is returned only if the whole stream parsed without an exception.
			result = code;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
