/*
 * Lets the user pick a receiver, check them against the server and post a request message to them.
 * Typing an ID or number, hiding the keyboard or returning from the phone book sends
 * MSG_TYPE_START to mSearchHandler, which runs SearchTask. SearchTask parses the XML reply into
 * searchInfo, fills mReceiverId and mReceiverPhoneNum, switches the status views and reports back
 * with MSG_TYPE_END or MSG_TYPE_ERROR. The phone book button goes through mSyncHandler and
 * SyncContactsTask, which rewrites the local friend table from the server list before the phone
 * book screen opens. Send runs RequestTask, which posts the receiver and message and closes the
 * screen on success; mIsValidated, mAction and mGotoPB decide when a new search may start.
 */
package com.priralio.GCAClient.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import com.priralio.GCAClient.ui.ContactsMain;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The TextWatcher callbacks serve only the receiver field, where they are registered in
 * setupViews. The click callback serves the back button, the send button and the phone book
 * button.
 */
public class GivemeRequestActivity extends Activity implements TextWatcher, View.OnClickListener {
	
	private final static String TAG = GivemeRequestActivity.class.getSimpleName();
	/**
	 * Request code used both to open the phone book screen from mSyncHandler and to pick out its
	 * answer in onActivityResult.
	 */
	private static final int START_PHONEBOOK_ACTIVITY = 3000;
	
	private LinearLayout mIsValidLinearLayout;
	private ScrollView mEntiretyScrollView;
	private ScrollView mMessageScrollView;

	private ImageView mBackBtnImg;
	private Button mSendBtn;
	private RelativeLayout mPhonebookBtnRelativeLayout;
	private EditText mReceiverEdt; // ID or Phone No.
	private EditText mMessageEdt; // Message for receiver
	private TextView mCTDescriptionTxt; // Description for CT ID.
	private TextView mValidIdTxt; // Valid ID.
	private TextView mValidNumTxt; // Valid Phone No.
	private TextView mInvalidTxt; // Invalid ID or Phone No.
	private TextView mIosUserTxt; // iPhone User Invalid ID or Phone No.
	private ImageView mPhonebookImg; // Phone Book Image.
	private ImageView mValidImg; // Valid Image.
	private ImageView mInvalidImg; // Invalid Image.
	private ImageView mProgressImg; // Progress Image.
	
	/**
	 * mHeight holds the display height. The message-area listeners use it as the scroll distance,
	 * so the outer scroll view moves down by a whole screen height.
	 */
	private Display mDisplay;
	private int mHeight;
	
	private Dialog mProgressDialog;
	private Context mContext;
	/**
	 * Receiver fields start as empty strings so equals checks and log lines work before any search
	 * or intent has filled them.
	 */
	private String mReceiverPhoneNum = "";
	private String mReceiverNcode = "";
	private String mReceiverId = "";
	private String mReceiverName = "";
	/**
	 * Loaded in onCreate and loaded again by SyncContactsTask if it is still empty; only masked
	 * text is ever logged for it.
	 */
	private String mLoginPW = "";
	
	private Animation mSpinnerAnimation;
	private AlertDialog mGivemeDialog;
	
	private SearchTask mSearchTask;
	private SyncContactsTask mSyncContactsTask;
	private ContactsDataManager mDataMgr;

	/* Message constants */
	private final int MSG_TYPE_START = 1000;
	/**
	 * Shared by both handlers: START begins the work, END reports completion, and ERROR is sent
	 * only by SearchTask.
	 */
	private final int MSG_TYPE_ERROR = 1001;
	private final int MSG_TYPE_END   = 1002;
	
	
	/* Action constants */
	private final int ACTION_NORMAL = 0;
	private final int ACTION_DIRECT	= 1;
	private final int ACTION_HOME	= 2;
	private final int ACTION_PBBTN	= 3;
	/**
	 * ACTION_DIRECT marks a receiver already chosen by the launching intent or by the phone book.
	 * With several search hits, SearchTask then checks that receiver's status instead of offering
	 * a choice dialog. Any edit of the receiver field puts the value back to ACTION_NORMAL.
	 */
	private int mAction = ACTION_NORMAL;
	
	
	/* Error code constants */
	private final int ERROR_NONE =					 0;
	/**
	 * Connection and socket time-outs both lead to the network error dialog. Codes 3 to 6 lead to
	 * the server error dialog.
	 */
	private final int ERROR_CONNECTION_TIME_OUT =    1;
	private final int ERROR_SOCKET_TIME_OUT =   	 2;
	private final int ERROR_INVALID_RESPONSE = 		 3;
	private final int ERROR_PARSING_ERROR = 		 4;
	private final int ERROR_SERVER_ERROR = 			 5;
	private final int ERROR_UNKNOWN_ERROR = 		 6;
	
	/**
	 * Kept apart from the 0–6 error codes so the switch in RequestTask.onPostExecute can show its
	 * own dialog. RequestTask sets it when the server answers "failure" with detailcode "10".
	 */
	private final int SEND_FAIL_CODE10 = 4013;
	
	/* Search Type */
	private final int SEARCH_TYPE_NONE =      10000;
	/**
	 * Outcome of a search, carried to mSearchHandler under the bundle key "valid".
	 */
	private final int SEARCH_TYPE_SUCCESS = 	10001;
	private final int SEARCH_TYPE_FAILURE = 	10002;
	private final int SEARCH_TYPE_IPHONE = 	10003;
	
	/* Credit Y/N Type */
	private final int NOT_IOS_USER = 5000;
	private final int NOT_EXIST = 5001;
	private final int IOS_USER = 5002;
	
	/**
	 * mIsValidated is true once a search has started for the current receiver text, which stops
	 * the keyboard and touch listeners from starting another. mGotoPB is true from the phone book
	 * tap until its result arrives.
	 */
	private boolean mIsValidated = false;
	private boolean mIsEmail = true;
	private boolean mGotoPB = false;
	/**
	 * Name shown in the prefilled message for a direct launch: the friend name if known, otherwise
	 * the account ID.
	 */
	private String mReceiverNameId;
	
	/**
	 * Rebuilt on every SearchTask parse; findCreditStatus and the choice dialog read the latest
	 * list.
	 */
	private ArrayList<SearchInfo> searchInfo;
	/**
	 * Account of the signed-in user, read in onCreate. SyncContactsTask uses it as the owner when
	 * reading or deleting favorites.
	 */
	private String mUserId = "";
	
	final String [] infoProjection = new String[] {
		"user_id",
		"credit",
		"bonus_point",
	};

	final String [] PWProjection = new String[] {
		"user_password"
	};
	
	/**
	 * Positions within infoProjection; only USER_ID_INDEX is read here.
	 */
	final int USER_ID_INDEX = 0;
	final int CREDIT_INDEX = 1;
	final int BONUS_POINT_INDEX = 2;
	
	/* Handler for synchronization contacts */
	private Handler mSyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_TYPE_START:
				// The progress wheel is shown before the task starts and is dismissed by the END
				// message the task sends from onPostExecute.
				mProgressDialog.show();
				new SyncContactsTask().execute("https://api.service.example/gc/app/GCMAddressList.pcms");
				break;
				
			// SyncContactsTask sends END whatever the sync outcome, so the phone book opens even
			// when the sync failed.
			case MSG_TYPE_END:
				if((mProgressDialog != null) && (mProgressDialog.isShowing())) {
					mProgressDialog.dismiss();
				}
				// The phone book is opened through this implicit action. Its answer comes back to
				// onActivityResult under START_PHONEBOOK_ACTIVITY.
				Intent intent = new Intent("com.priralio.GCAClient.contacts.action.CT");
				startActivityForResult(intent, START_PHONEBOOK_ACTIVITY);
				break;
			}
		}
	};
	
	/* Handler for search other user */
	private Handler mSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_TYPE_START:
				// Set before the task starts so the keyboard-hide and touch listeners do not start
				// a second search. An edit of the receiver field clears it again in
				// onReceiverInputChanged.
				mIsValidated = true;
				showSearchingState();
				
				mSearchTask = new SearchTask();
				// True if the text holds any character other than a digit, comma or plus. For
				// example, "abc@x" and "010-1234" count as IDs, while "+821012345" counts as a
				// number. SearchTask then sends the text either as typed or formatted as a phone
				// number, and updateReceiverInfo picks its label from this flag.
				mIsEmail = mReceiverEdt.getText().toString().matches(".*[^0-9,+].*");
				mSearchTask.execute("https://api.service.example/gc/app/GCMIdCtnSearch.pcms");
				break;
			
			case MSG_TYPE_ERROR:
				// Drops the reference to the finished task and closes any wheel that is still
				// shown, before the error dialog appears.
				if (mSearchTask != null) {
					mSearchTask.cancel(true);
					mSearchTask = null;
				}
				
				if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
					mProgressDialog.dismiss();
				}
				
				// Written by SearchTask.onPostExecute under this key.
				int errCode = msg.getData().getInt("errorCode");
				
				switch(errCode) {
				case ERROR_CONNECTION_TIME_OUT:
				case ERROR_SOCKET_TIME_OUT:
					AlertDialog.Builder networkErrDialogBuilder = new AlertDialog.Builder(GivemeRequestActivity.this);
					networkErrDialogBuilder.setTitle(R.string.contacts_network_error);
					networkErrDialogBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
					networkErrDialogBuilder.setMessage(R.string.contacts_network_no_response);
					networkErrDialogBuilder.setCancelable(false);
					networkErrDialogBuilder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming the dialog returns the status area to its initial look so
							// the user can try again.
							showInitialState();
							dialog.dismiss();
						}
					});
					networkErrDialogBuilder.show();
					break;
					
				case ERROR_INVALID_RESPONSE:	
				case ERROR_PARSING_ERROR:	
				case ERROR_SERVER_ERROR:	
				case ERROR_UNKNOWN_ERROR:
					AlertDialog.Builder serverErrDialogBuilder = new AlertDialog.Builder(GivemeRequestActivity.this);
					serverErrDialogBuilder.setTitle(R.string.contacts_server_error);
					serverErrDialogBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
					serverErrDialogBuilder.setMessage(R.string.contacts_server_invalid_response);
					serverErrDialogBuilder.setCancelable(false);
					serverErrDialogBuilder.setPositiveButton(R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							showInitialState();
							dialog.dismiss();
						}
					});
					serverErrDialogBuilder.show();
					break;
				}
				
				break;
				
			case MSG_TYPE_END:
				// Reads 0 when the message carries no data. 0 matches no case below, so such a
				// message only runs the clean-up steps.
				int value = msg.getData().getInt("valid");
				
				if (mSearchTask != null) {
					mSearchTask.cancel(true);
					mSearchTask = null;
				}
				
				if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
					mProgressDialog.dismiss();
				}
				
				switch(value) {
				// SearchTask has already set the views and the Send button for a success,
				// including the case where it opened the choice dialog.
				case SEARCH_TYPE_SUCCESS:
					break;
					
				case SEARCH_TYPE_FAILURE:
					showInvalidState();
					setSendButtonEnabled(false);
					break;
					
				case SEARCH_TYPE_IPHONE:
					showIosUserState();
					setSendButtonEnabled(false);
					break;
				}
				break;
			}
		}
	};
	
	/**
	 * The function to show default state
	 */
	private void showDefaultState() {
		// Same layout as showInitialState, except that the valid image stays visible.
		mPhonebookBtnRelativeLayout.setEnabled(true);
		mCTDescriptionTxt.setVisibility(View.VISIBLE);
		mValidIdTxt.setVisibility(View.GONE);
		mValidNumTxt.setVisibility(View.GONE);
		mInvalidTxt.setVisibility(View.GONE);
		mIosUserTxt.setVisibility(View.GONE);
		
		mPhonebookImg.setVisibility(View.VISIBLE);
		mValidImg.setVisibility(View.VISIBLE);
		mInvalidImg.setVisibility(View.GONE);
		mProgressImg.setVisibility(View.GONE);
		mProgressImg.clearAnimation();
	}
	
	/**
	 * Scans searchInfo for the first entry whose value equals mReceiverId. A cryn of "Y" in any
	 * case gives NOT_IOS_USER, any other text gives IOS_USER, and no match gives NOT_EXIST.
	 * Example: for entries {value "a1", cryn "n"} and {value "b2", cryn "Y"} with mReceiverId
	 * "b2", the result is NOT_IOS_USER.
	 */
	private int findCreditStatus() {
		for (int i = 0; i < searchInfo.size(); i++) {
			if (searchInfo.get(i).value.equals(mReceiverId)) {
				if (searchInfo.get(i).cryn.toUpperCase().equals("Y"))
					return NOT_IOS_USER;
				else
					return IOS_USER;
			}
		}
		
		return NOT_EXIST;
	}
	
	/**
	 * Shows the confirmed-receiver text with the valid image and stops the spinner.
	 */
	private void showValidIdState() {
		mPhonebookBtnRelativeLayout.setEnabled(true);
		mCTDescriptionTxt.setVisibility(View.GONE);
		mValidIdTxt.setVisibility(View.VISIBLE);
		mValidNumTxt.setVisibility(View.GONE);
		mInvalidTxt.setVisibility(View.GONE);
		mIosUserTxt.setVisibility(View.GONE);
		
		mPhonebookImg.setVisibility(View.VISIBLE);
		mValidImg.setVisibility(View.VISIBLE);
		mInvalidImg.setVisibility(View.GONE);
		mProgressImg.setVisibility(View.GONE);
		mProgressImg.clearAnimation();
	}
	
	/**
	 * Only builds the dialog into mGivemeDialog; the caller shows it. One row per search hit,
	 * drawn by GivemeAdapter, with nothing checked at first.
	 */
	private void showChooseCreditDialog(final ArrayList<SearchInfo> list)
	{
		GivemeAdapter adapter = new GivemeAdapter(GivemeRequestActivity.this, R.layout.select_credit_radio_item, list);
		mGivemeDialog = new AlertDialog.Builder(GivemeRequestActivity.this)
			.setTitle(R.string.ct_choose_credit)
			.setSingleChoiceItems(adapter, -1 /* no item checked initially */, 
				new DialogInterface.OnClickListener(){
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For type "1", value is the ID and searchword is the number; any other
						// type swaps them. Example: type "1", value "kim77", searchword
						// "01012345678" gives mReceiverId "kim77" and mReceiverPhoneNum
						// "01012345678".
						if (list.get(which).type.equals("1")) {
							mReceiverId = list.get(which).value;
							mReceiverPhoneNum = list.get(which).searchword;
							
							writeLog(true, "chooseGivemeDialog()-if()=>type=" + list.get(which).type);
							writeLog(true, "chooseGivemeDialog()-if()=>value=" + list.get(which).value);
							writeLog(true, "chooseGivemeDialog()-if()=>searchword=" + list.get(which).searchword);
						}
						else {
							mReceiverId = list.get(which).searchword;
							mReceiverPhoneNum = list.get(which).value;
							
							writeLog(true, "chooseGivemeDialog()-else()=>type=" + list.get(which).type);
							writeLog(true, "chooseGivemeDialog()-else()=>value=" + list.get(which).value);
							writeLog(true, "chooseGivemeDialog()-else()=>searchword=" + list.get(which).searchword);
						}
						ContactsDataManager myDataMgr = new ContactsDataManager(mContext);					
						// Looks the pair up in the local friend data. If no name is found, the ID
						// stands in so the prefilled message still names someone.
						mReceiverName = myDataMgr.getFriendName(mReceiverPhoneNum, mReceiverId);
						
						if (mReceiverName == null || mReceiverName.equals("")) {
							mReceiverName = mReceiverId;
						}
						
						// Runs before the state change so the label text and message are already
						// in place when the valid view shows.
						updateReceiverInfo(true, mReceiverName, mReceiverPhoneNum);
						dialog.dismiss();
						
						// A ctyn of "N" in any case disables Send and shows the iOS-user notice.
						// Any other value marks the receiver valid and enables Send.
						if (list.get(which).ctyn.toUpperCase().equals("N")) {
							showIosUserState();
							mSendBtn.requestFocus();
							setSendButtonEnabled(false);
						} else {
							showValidIdState();
							mSendBtn.requestFocus();
							setSendButtonEnabled(true);
						}
					}
			}).create();
		
			// Back cannot close the dialog, so the user has to pick one of the hits.
			mGivemeDialog.setCancelable(false);
	}
	
	/**
	 * The function to show invalid state
	 */
	private void showInvalidState() {
		mPhonebookBtnRelativeLayout.setEnabled(true);
		mCTDescriptionTxt.setVisibility(View.GONE);
		mValidIdTxt.setVisibility(View.GONE);
		mValidNumTxt.setVisibility(View.GONE);
		mInvalidTxt.setVisibility(View.VISIBLE);
		mIosUserTxt.setVisibility(View.GONE);
		
		mPhonebookImg.setVisibility(View.VISIBLE);
		mValidImg.setVisibility(View.GONE);
		mInvalidImg.setVisibility(View.VISIBLE);
		mProgressImg.setVisibility(View.GONE);
		mProgressImg.clearAnimation();
	}
	
	/**
	 * The function to update receiver info
	 * @param isShow set show or hide
	 * @param name the name of receiver
	 * @param phoneNum the phone number of receiver
	 */
	private void updateReceiverInfo(boolean isShow, String name, String phoneNum) {
		// For ID input the label shows the phone number, and for number input it shows
		// mReceiverId, so the label gives the other identifier. The phoneNum argument feeds only
		// the first of these.
		if (isShow) {
			if (mIsEmail) {
				// Email
				mValidIdTxt.setText(getResources().getString(R.string.ct_valid_id, phoneNum));
			} else {
				// Phone Num
				mValidIdTxt.setText(getResources().getString(R.string.ct_valid_num, mReceiverId));
			}
			// Prefills the message only while it is empty, so text the user has typed is kept.
			// With an empty name both format arguments become empty strings.
			if (mMessageEdt.getText().toString().length() == 0) {
				if (name.length() > 0)
					mMessageEdt.setText(getResources().getString(R.string.giveme_message, name, getResources().getString(R.string.giveme_message_to)));
				else
					mMessageEdt.setText(getResources().getString(R.string.giveme_message, "", ""));
			}
		} else {
			// The hide path clears the message, which in turn disables Send through
			// messageWatcher.
			mMessageEdt.setText("");
		}
	}
	
	private void setSendButtonEnabled(boolean enable) {
		mSendBtn.setEnabled(enable);
	}
	
	
	/**
	 * The function to show initial state
	 */
	private void showInitialState() {
		// Neither the valid nor the invalid image shows; this is used at start-up, after error
		// dialogs and after receiver edits.
		mPhonebookBtnRelativeLayout.setEnabled(true);
		mCTDescriptionTxt.setVisibility(View.VISIBLE);
		mValidIdTxt.setVisibility(View.GONE);
		mValidNumTxt.setVisibility(View.GONE);
		mInvalidTxt.setVisibility(View.GONE);
		mIosUserTxt.setVisibility(View.GONE);
		
		mPhonebookImg.setVisibility(View.VISIBLE);
		mValidImg.setVisibility(View.GONE);
		mInvalidImg.setVisibility(View.GONE);
		mProgressImg.setVisibility(View.GONE);
		mProgressImg.clearAnimation();
	}
	
	/**
	 * The function to setup views
	 */
	private void setupViews(){
		
		// The decoded bitmaps are tiled horizontally so the title bar and page background stretch
		// across any width.
		LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
		Bitmap title_bg = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		final BitmapDrawable drawable_title_bg = new BitmapDrawable(title_bg);
		drawable_title_bg.setTileModeX(Shader.TileMode.REPEAT);
		title_bar.setBackgroundDrawable(null);
		title_bar.setBackgroundDrawable(drawable_title_bg);
		
		LinearLayout bg_layout = (LinearLayout) findViewById(R.id.bg_layout);
		Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_3_pattern);
		final BitmapDrawable drawable_bg = new BitmapDrawable(bg);
		drawable_bg.setTileModeX(Shader.TileMode.REPEAT);
		bg_layout.setBackgroundDrawable(null);
		bg_layout.setBackgroundDrawable(drawable_bg);
		
		
		// Invisible full-size view added on top of the layout that reports when the soft keyboard
		// appears or disappears.
		final SoftKeyboardDectectorView softKeyboardDecector = new SoftKeyboardDectectorView(this);
		addContentView(softKeyboardDecector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		

		softKeyboardDecector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
			@Override
			public void onShowSoftKeyboard() {

			}
		});
		softKeyboardDecector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
			@Override
			public void onHiddenSoftKeyboard() {
				
				// Hiding the keyboard is the main trigger for checking typed input. The search
				// starts only if this text has not been checked, the phone book flow is not under
				// way and the field is not empty.
				if ((!mIsValidated) && (!mGotoPB) && (mReceiverEdt.getText().toString().length() > 0)) {
					mSearchHandler.sendEmptyMessage(MSG_TYPE_START);
				}
			}
		});
		
		
		mIsValidLinearLayout = (LinearLayout) findViewById(R.id.isvalid_linearlayout);
		mIsValidLinearLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touching the status area with unchecked text hides the keyboard, which fires the
				// listener above and starts the search. Returning false leaves the touch to the
				// other handlers.
				if ((!mIsValidated) && (mReceiverEdt.getText().toString().length() > 0)) {
					if (softKeyboardDecector.mShownKeyboard) {
						ContactsMain.getInstance().hideSoftKeyboard(mReceiverEdt);
					}
				}
				
				return false;
			}
			
		});
		
		
		mBackBtnImg = (ImageView) findViewById(R.id.back_btn);
		// Each of these three views sends its clicks to onClick, which tells them apart by view
		// ID.
		mBackBtnImg.setOnClickListener(this);
		
		mSendBtn = (Button) findViewById(R.id.send_btn);
		mSendBtn.setOnClickListener(this);
		
		mPhonebookBtnRelativeLayout = (RelativeLayout) findViewById(R.id.ct_phonebook_btn_relativelayout);
		mPhonebookBtnRelativeLayout.setOnClickListener(this);
		
		mReceiverEdt = (EditText)findViewById(R.id.giveme_id);
		// Every edit goes through afterTextChanged to onReceiverInputChanged, which resets a
		// finished check.
		mReceiverEdt.addTextChangedListener(this);
		mReceiverEdt.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
			
		});
		
		// Description
		mCTDescriptionTxt = (TextView) findViewById(R.id.giveme_description);
		mValidIdTxt = (TextView) findViewById(R.id.giveme_valid_id);
		mValidNumTxt = (TextView) findViewById(R.id.giveme_valid_num);
		mInvalidTxt = (TextView) findViewById(R.id.giveme_invalid);
		mIosUserTxt = (TextView) findViewById(R.id.giveme_invalid_iphone);
		
		mCTDescriptionTxt.setVisibility(View.VISIBLE);
		mValidIdTxt.setVisibility(View.GONE);
		mValidNumTxt.setVisibility(View.GONE);
		mInvalidTxt.setVisibility(View.GONE);
		mIosUserTxt.setVisibility(View.GONE);
		
		// Image
		mPhonebookImg = (ImageView) findViewById(R.id.phonebook_img);
		mValidImg = (ImageView) findViewById(R.id.valid_img);
		mInvalidImg = (ImageView) findViewById(R.id.invalid_img);
		mProgressImg = (ImageView) findViewById(R.id.progress_img);
		
		mSpinnerAnimation = AnimationUtils.loadAnimation(this, R.anim.launcher_spinner_animation);
		
		mMessageEdt = (EditText) findViewById(R.id.message_edt);
		mEntiretyScrollView = (ScrollView) findViewById(com.priralio.GCAClient.R.id.giveme_full_scroll_view);
		mMessageScrollView = (ScrollView) findViewById(R.id.message_scrollview);
		mMessageScrollView.setScrollbarFadingEnabled(false);
		mMessageScrollView.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) { 
				
				// While a finger is down or moving on the message area, the outer scroll view is
				// told not to take the gesture, so the inner view scrolls. Lifting the finger
				// hands control back.
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					mEntiretyScrollView.requestDisallowInterceptTouchEvent(false);

				}else{
					
					mEntiretyScrollView.requestDisallowInterceptTouchEvent(true);
				}
				
				// About 100 ms after each touch, the outer view scrolls down by mHeight so the
				// message area stays in view. Returning false lets the inner view still handle the
				// touch.
				mEntiretyScrollView.postDelayed(new Runnable() {

					public void run() {
			    		mEntiretyScrollView.smoothScrollBy(0, mHeight);
					}
				}, 100L);
				
				return false; 

			}
		});
		
		mMessageEdt.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					mEntiretyScrollView.requestDisallowInterceptTouchEvent(false);

				}else{
					
					mEntiretyScrollView.requestDisallowInterceptTouchEvent(true);
				}
				mEntiretyScrollView.postDelayed(new Runnable() {

					public void run() {
			    		mEntiretyScrollView.smoothScrollBy(0, mHeight);
					}
				}, 100L);
				
				return false;
			}
		});
		
		mMessageScrollView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Scrolls only while mMessageScrollView reports focus, whatever hasFocus says.
				if(mMessageScrollView.isFocused())
				{
					mEntiretyScrollView.postDelayed(new Runnable() {

						public void run() {
				    		mEntiretyScrollView.smoothScrollBy(0, mHeight);
						}
					}, 100L);
				}
			}
		  });
		
		mMessageEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks the focus of mMessageScrollView, not of the message field that owns this
				// listener.
				if(mMessageScrollView.isFocused())
				{
					mEntiretyScrollView.postDelayed(new Runnable() {

						public void run() {
				    		mEntiretyScrollView.smoothScrollBy(0, mHeight);
						}
					}, 100L);
				}
			}
		  });
		
		TextWatcher messageWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every message edit, so the latest edit decides the Send state until a
				// search result or a receiver edit sets it again.
				if(mMessageEdt.getText().toString().length() > 0) {
					mSendBtn.requestFocus();
					mSendBtn.setEnabled(true);
				} else {
					mSendBtn.setEnabled(false);
				}
			}			
		};

		mMessageEdt.addTextChangedListener(messageWatcher);
		
		// Starts from the neutral look before any direct-launch prefill below.
		showInitialState();
		
		if (mAction == ACTION_DIRECT) {
			// setText fires onReceiverInputChanged. mIsValidated is still false at that point, so
			// nothing is reset, but the non-empty mReceiverId disables Send until the later steps
			// enable it again.
			mReceiverEdt.setText(mReceiverPhoneNum);
			updateReceiverInfo(true, mReceiverNameId, mReceiverPhoneNum);
			// The START message is queued and handled after onCreate returns, so the flags set
			// next are already in place when the search runs.
			mSearchHandler.sendEmptyMessage(MSG_TYPE_START);
			
			mAction = ACTION_DIRECT;
			mIsValidated = true;
		}
		
		// Send starts enabled only when the receiver field already holds text, as in a direct
		// launch.
		if (mReceiverEdt.getText().toString().length() > 0) {
			mSendBtn.requestFocus();
			setSendButtonEnabled(true);
		} else {
			setSendButtonEnabled(false);
		}
	}
	
	private void showIosUserState() {
		// Shows the iOS-user notice together with the invalid image.
		mPhonebookBtnRelativeLayout.setEnabled(true);
		mCTDescriptionTxt.setVisibility(View.GONE);
		mValidIdTxt.setVisibility(View.GONE);
		mValidNumTxt.setVisibility(View.GONE);
		mInvalidTxt.setVisibility(View.GONE);
		mIosUserTxt.setVisibility(View.VISIBLE);
		
		mPhonebookImg.setVisibility(View.VISIBLE);
		mValidImg.setVisibility(View.GONE);
		mInvalidImg.setVisibility(View.VISIBLE);
		mProgressImg.setVisibility(View.GONE);
		mProgressImg.clearAnimation();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// The TextWatcher is registered only on mReceiverEdt, so this always reports receiver
		// edits.
		onReceiverInputChanged(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	private void onReceiverInputChanged(String inputValue) {
		
		// An edit after a check drops its outcome: the flag is cleared, the neutral views return
		// and the mode goes back to normal, so the next search with several hits offers the choice
		// dialog.
		if(mIsValidated) {
			mIsValidated = false;
			showInitialState();
			mAction = ACTION_NORMAL;
		}
		// Send stays off while a receiver from an earlier search is held, until a new search
		// confirms the edited text.
		if (mReceiverId != null && !mReceiverId.equals(""))
			setSendButtonEnabled(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == START_PHONEBOOK_ACTIVITY) {
			// Cleared on any answer, including a cancel, so hiding the keyboard can start searches
			// again.
			mGotoPB = false;
			if(resultCode == Activity.RESULT_OK){
				// The phone book returns "phonenum", "ncode", "id" and "name" extras on RESULT_OK.
				mReceiverPhoneNum = data.getStringExtra("phonenum");
				mReceiverNcode = data.getStringExtra("ncode");
				mReceiverId = data.getStringExtra("id");
				mReceiverName = data.getStringExtra("name");
				
				writeLog(true, "Phonebook onActivityResult : phonenum " + mReceiverPhoneNum);
				writeLog(true, "Phonebook onActivityResult : ncode " + mReceiverNcode);
				writeLog(true, "Phonebook onActivityResult : id " + mReceiverId);
				writeLog(true, "Phonebook onActivityResult : name " + mReceiverName);
				mAction = ACTION_PBBTN;
				if ((mReceiverName != null) && (!mReceiverName.equals(""))) {
					// setText triggers onReceiverInputChanged, which may reset mIsValidated and
					// mAction. That is why both are set again only after this step and before the
					// search starts.
					mReceiverEdt.setText(mReceiverPhoneNum);
					updateReceiverInfo(true, mReceiverName, mReceiverPhoneNum);
				} else {
					mReceiverEdt.setText(mReceiverPhoneNum);
					// Without a name, the account ID is used in the prefilled message.
					updateReceiverInfo(true, mReceiverId, mReceiverPhoneNum);
				}
				mIsValidated = true;
				mAction = ACTION_DIRECT;
				mSearchHandler.sendEmptyMessage(MSG_TYPE_START);
			}
		}
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		
		switch(viewId){
		case R.id.back_btn: // Back
			finish();
			break ;
		case R.id.send_btn: // Send
			
			// RequestTask runs only with Wi-Fi or mobile data available; otherwise a short toast
			// is shown and nothing is sent.
			if(ClientPhoneApp.getInstance().isWifiAvailable() || ClientPhoneApp.getInstance().isDataNetworkAvailable()){
					RequestTask task = new RequestTask();
					task.execute("https://api.service.example/gc/app/GCMCreditRequest.pcms");
			}else{
				Toast.makeText(GivemeRequestActivity.this, R.string.contacts_network_unavailable, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.ct_phonebook_btn_relativelayout:
			// Set before the sync so that the keyboard closing on the way to the phone book does
			// not start a search.
			mGotoPB = true;
			mSyncHandler.sendEmptyMessage(MSG_TYPE_START);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The locale is applied before the layout is inflated so its strings use it.
		// requestWindowFeature has to come before setContentView.
		SettingUtil.applyLocale(this);
		mContext = getBaseContext();
		mDataMgr = new ContactsDataManager(mContext);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.giveme_request);
		
		mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mHeight = mDisplay.getHeight();
		
		// Wheel-only dialog that the user cannot cancel; each task or handler dismisses it when
		// its work ends.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean keyResult = false;
				
				// Swallows the first press of the search key while the wheel shows; other keys are
				// not handled here.
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
					keyResult = true;
				}
				
				return keyResult;
			}
		});
		
		// Takes user_id from the first row of the user info table; mUserId stays empty if there is
		// no row.
		Cursor cur = getContentResolver().query(
				GBClientSettingDBProvider.CONTENT_URI_USERINFO,
				infoProjection, null,
				null, null);
		
		if(cur != null){
			if(cur.moveToFirst()){
				if(cur.getCount() > 0){
					mUserId = cur.getString(USER_ID_INDEX);
				}
			}
			cur.close();
		}

		Intent intent = getIntent();
		String action = intent.getAction();
		
		
		if (action.equals("com.priralio.GCAClient.contacts.action.GIVEME_SEND")) {
			mAction = ACTION_NORMAL;
		} else if (action.equals("com.priralio.GCAClient.contacts.action.GIVEME_SEND_DIRECT")) {
			// A direct launch needs the "number", "nation_number" and "account_id" extras. If any
			// is missing, the screen closes before any view is set up.
			mAction = ACTION_DIRECT;
			
			if (intent != null) {
				mReceiverPhoneNum = intent.getStringExtra("number");
				mReceiverNcode = intent.getStringExtra("nation_number");
				mReceiverId = intent.getStringExtra("account_id");
				
				if ((mReceiverPhoneNum == null)
						|| (mReceiverNcode == null)
						|| (mReceiverId == null)) {
					writeLog(true, "number or nation number or gcid is invalid!!!");
					finish();
					return;
				} else {
					// mReceiverNameId feeds the prefilled message in setupViews: the friend name
					// if known, otherwise the account ID.
					mReceiverName  = mDataMgr.getFriendName(mReceiverPhoneNum, mReceiverId);
					
					if (mReceiverName == null || mReceiverName.equals("")) {
						mReceiverNameId = mReceiverId;
					} else {
						mReceiverNameId = mReceiverName;
					}
					
				}
			} else {
				writeLog(true, "intent is null!!!");
				finish();
			}
			
		}
		
		// Runs after the intent is read, because setupViews prefills and starts the search when
		// mAction is ACTION_DIRECT.
		setupViews();
		
		mLoginPW = getLoginPassword();
		writeLog(false, "LoginPW : ****");
	}

	
	/**
	 * Downloads the server's address list and replaces the local friend table with it, keeping
	 * favorites that still match a server entry. It is started by mSyncHandler and reports back to
	 * it with MSG_TYPE_END.
	 */
	class SyncContactsTask extends AsyncTask<String, Integer, Boolean> {
		private String response;
		private String error = null;
		private HttpURLConnection connection = null;
		/**
		 * Filled in onPostExecute, one entry per closing "address" tag.
		 */
		private ArrayList<ContactInfo> mServerContacts = new ArrayList<ContactInfo>();
		
		@Override
		protected Boolean doInBackground(String... url) {
			boolean result = true;
			
			try {
				// Loads the password again if onCreate found none, so the request carries the
				// stored value.
				if (mLoginPW.equals("")) {
					mLoginPW = getLoginPassword();
				}
				
				SettingUtil.installDefaultCertificate(GivemeRequestActivity.this);
				connection = SettingUtil.openConnection(url[0]);
				
				// Same request setup as the other two tasks: POST, 15-second connect and read
				// time-outs, and a URL-encoded UTF-8 form body.
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.connect();
				
				HashMap<String, String> params = new HashMap<String, String>();
				// Sends the account, the local contacts version and the password. onPostExecute
				// uses the version to tell "nothing changed" from "no contacts".
				params.put("id", mDataMgr.getAccountId());
				params.put("version", mDataMgr.getContactsVerion());
				params.put("password", mLoginPW);
				
				writeLog(false, "Server_PassWord_8 : ****");
				
				OutputStream os = null;
				try {
					// A TLS handshake failure installs the server certificate and retries once on
					// a new connection. A second failure falls to the outer catch.
					os = connection.getOutputStream();
				} catch (SSLHandshakeException e) {
					// Retry once with a fresh connection after a handshake failure
					SettingUtil.installServerCertificate(GivemeRequestActivity.this);
					
					connection = SettingUtil.openConnection(url[0]);
					connection.setReadTimeout(15000);
					connection.setConnectTimeout(15000);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					
					os = connection.getOutputStream();
				}
				
				
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(SettingUtil.buildQueryString(params));
				writer.flush();
				writer.close();
				os.close();
				
				StringBuilder builder = new StringBuilder();
				
				// Only an HTTP 200 body is read. Any other status leaves response as an empty
				// string, not null, which onPostExecute reports as an unknown error.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String line;
					BufferedReader inputReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					
					while ((line = inputReader.readLine()) != null) {
						builder.append(line + "\n");
					}
					
					inputReader.close();
				}
				
				response = builder.toString();
				
				connection.disconnect();
			} catch (Exception e) {
				// Keeps only the exception message; onPostExecute logs it and skips parsing.
				error = e.getMessage();
				result = true;
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// startTag holds the name of the element whose text comes next. Per-contact fields
			// start empty, and seq starts at -1.
			String startTag = "";
			String resultStr = "";
			String errStr = "";
			String versionStr = "";
			
			int seq = -1;
			String name = "";
			String ncode = "";
			String telno = "";
			String id = "";
			
			writeLog(true, "SyncContactsTask onPostExecute()...");
			
			if (error != null) {
				writeLog(true, error);
			} else if (response != null) {
				writeLog(true, response);
				
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factory.newPullParser();
					
					parser.setInput(new StringReader(response));
					
					int eventType = parser.getEventType();
					
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch(eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
							
						case XmlPullParser.START_TAG:
							startTag = parser.getName();
							break;
							
						case XmlPullParser.TEXT:
							// Text is stored according to the last opened tag. Whitespace after a
							// closing tag is ignored because END_TAG clears startTag.
							if ((startTag != null) && (startTag.equals("update"))) {
								resultStr = parser.getText();
							} else if ((startTag != null) && (startTag.equals("code"))) {
								errStr = parser.getText();
							} else if ((startTag != null) && (startTag.equals("version"))) {
								versionStr = parser.getText();
							} else if ((startTag != null) && (startTag.equals("seq"))){
								// A non-numeric seq throws, which ends the parse; the contacts
								// collected so far are still used below.
								seq = Integer.parseInt(parser.getText());
							} else if ((startTag != null) && (startTag.equals("name"))){
								name = parser.getText();
							} else if ((startTag != null) && (startTag.equals("telno"))){
								telno = parser.getText();
							} else if ((startTag != null) && (startTag.equals("ncode"))){
								ncode = parser.getText();
							} else if ((startTag != null) && (startTag.equals("id"))){
								id = parser.getText();
							}
							break;
							
						case XmlPullParser.END_TAG:
							String endTag = parser.getName();
							
							// Each closing "address" tag adds one contact and resets the
							// per-contact fields, so an entry missing a tag does not inherit the
							// previous contact's value.
							if (endTag.equals("address")) {
								mServerContacts.add(new ContactInfo(seq, name, telno, ncode, id));
								
								seq = -1;
								name = "";
								id = "";
								ncode = "";
								telno = "";
							}
							
							startTag = "";
							break;
							
						case XmlPullParser.END_DOCUMENT:
							break;
						}

						eventType = parser.next();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// An update of "success" replaces the table. Any other non-empty update keeps it
				// when the version is unchanged and clears it otherwise. A reply with no update
				// but a code logs that code as the error.
				if (resultStr.equals("success")) {
					int serverCount = mServerContacts.size();
					
					if (serverCount > 0) {
						mDataMgr.deleteFriend();
						
						// Reads this user's favorites as pairs: seq is the favorite's own row key
						// and f_seq is the friend it points to.
						Cursor fseqCursor = mDataMgr.getFavoritesOnlyFseq(mUserId);
						ArrayList<Integer> seqs = new ArrayList<Integer>();
						ArrayList<Integer> fseqs = new ArrayList<Integer>();
						
						if (fseqCursor != null) {
							if (fseqCursor.getCount() > 0) {
								fseqCursor.moveToFirst();
								
								do {
									int seqIdx = fseqCursor.getColumnIndex("seq");
									int fseqIdx = fseqCursor.getColumnIndex("f_seq");
									
									seqs.add(fseqCursor.getInt(seqIdx));
									fseqs.add(fseqCursor.getInt(fseqIdx));
								} while (fseqCursor.moveToNext());
							}
							
							fseqCursor.close();
						}
						
						// matched[j] records whether favorite j found its friend among the server
						// contacts.
						boolean[] matched = new boolean[fseqs.size()];
						ContentValues[] values = new ContentValues[mServerContacts.size()];
						
						for (int i = 0; i < mServerContacts.size(); i++) {
							values[i] = new ContentValues();
							ContactInfo info = mServerContacts.get(i);
							
							boolean isFound = false;
							int fseq = -1;
							boolean hasFSeq = false;
							
							for (int j = 0; j < fseqs.size(); j++) {
								// Links a server contact to a favorite through f_seq and stores
								// that favorite's seq as favor_index. Example: favorite row {seq
								// 4, f_seq 17} and server contact seq 17 give is_favorites 1 and
								// favor_index 4. A contact with no favorite gets 0 and -1.
								if (info.seq == fseqs.get(j)) {
									hasFSeq = true;
									isFound = true;
									fseq = seqs.get(j);
									matched[j] = true;
									break;
								}
							}
							
							values[i].put("seq", info.seq);
							values[i].put("name", info.name);
							values[i].put("number", info.telno);
							// Null nation code or ID is stored as an empty string.
							values[i].put("nation_number", (info.ncode == null) ? "" : info.ncode);
							values[i].put("account_id", (info.gcid == null) ? "" : info.gcid);
							
							values[i].put("is_favorites", hasFSeq ? 1 : 0);
							values[i].put("favor_index", fseq);
							values[i].put("raw_contact_id", -1);
							// Name initial and two sort keys for the contact list, computed with
							// the second ContactNameUtil argument off and then on.
							values[i].put("initial", ContactNameUtil.getInitialname(info.name));
							values[i].put("sort_order", ContactNameUtil.getSearchSortOrder(info.name, false));
							values[i].put("sort_order_kor", ContactNameUtil.getSearchSortOrder(info.name, true));

						}
						// Favorites whose friend is no longer on the server are dropped.
						for (int j = 0; j < fseqs.size(); j++) {
							if (!matched[j]) {
								mDataMgr.deleteFavoriteBySeq(fseqs.get(j) + "");
							}
						}
						
						// All server contacts go in with one bulk insert, after the old rows were
						// deleted above.
						mContext.getContentResolver().bulkInsert(GBContactsProvider.CONTENT_URI_FRIENDS, values);
					} else {
						writeLog(true, "There is no data to insert to DB!!!");
						
						mDataMgr.deleteFriend();
						mDataMgr.deleteFavoriteByOwner(mUserId);
					}
					
					// The new version is saved and the dialer list refreshed in both success
					// cases, so the next sync sends this version.
					mDataMgr.setContactsVersion(versionStr);
					ContactsMain.getInstance().updateContactListForDialer(null, "dialtacts");
				} else if (!resultStr.equals("")) {
					if (versionStr.equals(mDataMgr.getContactsVerion())) {
						writeLog(true, "Contacts version is same. Do nothing!!!");
					} else {
						writeLog(true, "Maybe there is no contacts in server!!!");
						
						mDataMgr.deleteFriend();
						mDataMgr.deleteFavoriteByOwner(mUserId);
					}
				} else if (!errStr.equals("")) {
					error = errStr;
				} else {
					error = "Unknown error!!!";
				}
				
				if (error != null) {
					writeLog(true, error);
				}
				
				
			} else {
				writeLog(true, "Server response is null!!!");
			}
			
			writeLog(true, "SyncContactsTask ended...");
			// Sent on every path, so the wheel closes and the phone book opens after each sync
			// attempt.
			mSyncHandler.sendEmptyMessage(MSG_TYPE_END);
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			writeLog(true, "SyncContactsTask started...");
			
			super.onPreExecute();
		}

		/**
		 * One parsed "address" entry; gcid holds the server's "id" text.
		 */
		private class ContactInfo {
			int seq;
			String name;
			String telno;
			String ncode;
			String gcid;
			
			ContactInfo(int seq, String name, String telno, String ncode, String gcid) {
				this.seq = seq;
				this.name = name;
				this.telno = telno;
				this.ncode = ncode;
				this.gcid = gcid;
			}
		}
	}
	
	/**
	 * Posts the request message to the chosen receiver. onPreExecute shows the wheel, and
	 * onPostExecute closes the screen on success or shows one of three dialogs.
	 */
	class RequestTask extends AsyncTask<String, Integer, Boolean>{
		private String response;
		
		/**
		 * Same values as the outer constants, so codes mean the same inside and outside this task.
		 */
		private final int ERROR_NONE =					 0;
		private final int ERROR_CONNECTION_TIME_OUT =    1;
		private final int ERROR_SOCKET_TIME_OUT =   	 2;
		private final int ERROR_INVALID_RESPONSE = 		 3;
		private final int ERROR_PARSING_ERROR = 		 4;
		private final int ERROR_SERVER_ERROR = 			 5;
		private final int ERROR_UNKNOWN_ERROR = 	     6;
		
		/**
		 * Stays ERROR_NONE only if sending raised nothing and the server answered "success".
		 */
		private int errorCode = ERROR_NONE;
		private HttpURLConnection connection = null;
		
		@Override
		protected Boolean doInBackground(String... url) {
			boolean taskResult = true;
			
			try {
				SettingUtil.installDefaultCertificate(GivemeRequestActivity.this);
				
				connection = SettingUtil.openConnection(url[0]);
				
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.connect();
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("senderId", mDataMgr.getAccountId());
				// The sender is identified by account ID and by the decrypted own phone number.
				// The message is URL-encoded before it goes into the form body.
				params.put("senderCtn", SettingUtil.getDecryptedCtnNumber(mContext));
				
				writeLog(false, "getCtn : " + SettingUtil.getDecryptedCtnNumber(mContext));
				
				params.put("receiverId", mReceiverId);
				params.put("receiverCtn", mReceiverPhoneNum);
				params.put("message", SettingUtil.urlEncode(mMessageEdt.getText().toString()));
				
				writeLog(true, "senderId = " + mDataMgr.getAccountId());
				writeLog(true, "senderCtn = " + SettingUtil.getDecryptedCtnNumber(mContext));
				writeLog(true, "receiverId = " + mReceiverId);
				writeLog(true, "receiverCtn = " + mReceiverPhoneNum);
				writeLog(true, "message = " + mMessageEdt.getText().toString());
				
				OutputStream os = null;
				
				try {
					os = connection.getOutputStream();
				} catch (SSLHandshakeException e) {
					SettingUtil.installServerCertificate(GivemeRequestActivity.this);
					
					connection = SettingUtil.openConnection(url[0]);
					connection.setReadTimeout(15000);
					connection.setConnectTimeout(15000);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					
					os = connection.getOutputStream();
				}
				
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(SettingUtil.buildQueryString(params));
				writer.flush();
				writer.close();
				os.close();
				
				StringBuilder builder = new StringBuilder();
				
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String line;
					BufferedReader inputReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					
					while ((line = inputReader.readLine()) != null) {
						builder.append(line + "\n");
					}
					
					inputReader.close();
				}
				
				response = builder.toString();
				
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while sending, not only a time-out, is reported with the network
				// error dialog.
				errorCode = ERROR_CONNECTION_TIME_OUT;
				taskResult = true;
			}
			
			
			return taskResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			String startTag = "";
			String resultStr = "";
			String errStr = "";
			
			// A non-200 reply leaves an empty body, which has no "code" and so falls into the
			// server-error branch below.
			if ((errorCode == ERROR_NONE) && (response != null)) {
				writeLog(true, response);
				
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factory.newPullParser();
					
					parser.setInput(new StringReader(response));
					
					int eventType = parser.getEventType();
					
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch(eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
							
						case XmlPullParser.START_TAG:
							startTag = parser.getName();
							break;
							
						case XmlPullParser.TEXT:
							// The text of "code" decides the outcome, and "detailcode" refines a
							// failure.
							if ((startTag != null) && (startTag.equals("code"))) {
								resultStr = parser.getText();
							} else if ((startTag != null) && (startTag.equals("detailcode"))) {
								errStr = parser.getText();
							}
							break;
							
						case XmlPullParser.END_TAG:
							String endTag = parser.getName();
							
							if (endTag.equals("result")) {
								
							}
							startTag = "";
							break;
							
						case XmlPullParser.END_DOCUMENT:
							break;
						}

						eventType = parser.next();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The result checks below still run and set ERROR_SERVER_ERROR unless
					// "success" was already read; both codes show the same server dialog.
					errorCode = ERROR_PARSING_ERROR;
				}
				
				if (resultStr.equals("success")) {
					writeLog(true, "Succeeded requesting giveme!!!");
				} else if (resultStr.equals("failure")) {
					writeLog(true, "Failure : detailcode = " + errStr);
					// A failure with detailcode "10" gets its own notice, shown with the
					// giveme_invalid_iphone text.
					if (errStr.equals("10")){
						errorCode = SEND_FAIL_CODE10;
					}else{
						errorCode = ERROR_SERVER_ERROR;
					}						
				}else {
					writeLog(true, "Error: Server error");
					errorCode = ERROR_SERVER_ERROR;
				}
				
			}
			
			if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
				mProgressDialog.dismiss();
			}
			
			switch(errorCode) {
			// Only a success closes the screen. All error dialogs leave it open so the user can
			// try again.
			case ERROR_NONE:
				Toast.makeText(GivemeRequestActivity.this, R.string.giveme_sent, Toast.LENGTH_SHORT).show();
				finish();
				break;
				
			case ERROR_CONNECTION_TIME_OUT:
			case ERROR_SOCKET_TIME_OUT:
				AlertDialog.Builder networkErrDialogBuilder = new AlertDialog.Builder(GivemeRequestActivity.this);
				networkErrDialogBuilder.setTitle(R.string.contacts_network_error);
				networkErrDialogBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
				networkErrDialogBuilder.setMessage(R.string.contacts_network_no_response);
				networkErrDialogBuilder.setCancelable(false);
				networkErrDialogBuilder.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				networkErrDialogBuilder.show();
				break;
				
			case ERROR_INVALID_RESPONSE:	
			case ERROR_PARSING_ERROR:	
			case ERROR_SERVER_ERROR:	
			case ERROR_UNKNOWN_ERROR:
				AlertDialog.Builder serverErrDialogBuilder = new AlertDialog.Builder(GivemeRequestActivity.this);
				serverErrDialogBuilder.setTitle(R.string.contacts_server_error);
				serverErrDialogBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
				serverErrDialogBuilder.setMessage(R.string.contacts_server_invalid_response);
				serverErrDialogBuilder.setCancelable(false);
				serverErrDialogBuilder.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				serverErrDialogBuilder.show();
				break;
			case SEND_FAIL_CODE10:
				AlertDialog.Builder ctDialogBuilder = new AlertDialog.Builder(GivemeRequestActivity.this);
				ctDialogBuilder.setTitle(R.string.setting_notify);
				ctDialogBuilder.setIcon(R.drawable.ic_dialog_menu_generic);
				ctDialogBuilder.setMessage(R.string.giveme_invalid_iphone);
				ctDialogBuilder.setCancelable(false);
				ctDialogBuilder.setPositiveButton(R.string.launcher_popup_btn_ok,
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ctDialogBuilder.show();
				break ;
			}
			
			writeLog(true, "RequestTask ended...");
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			writeLog(true, "RequestTask started...");
			mProgressDialog.show();
			
			super.onPreExecute();
		}
	}
	
	/**
	 * Looks up the text in the receiver field on the server and decides who the receiver is. It is
	 * started by mSearchHandler with MSG_TYPE_START and reports back to it.
	 */
	class SearchTask extends AsyncTask<String, Integer, Boolean> {
		private String response;
		private HttpURLConnection connection = null;
		
		private int errorCode = ERROR_NONE;
		private int codeResult = SEARCH_TYPE_NONE;
		
		@Override
		protected Boolean doInBackground(String... url) {
			boolean result = true;
			
			try {
				SettingUtil.installDefaultCertificate(GivemeRequestActivity.this);
				connection = SettingUtil.openConnection(url[0]);
				
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.connect();
				
				HashMap<String, String> params = new HashMap<String, String>();
				// Searches with type "2". An ID is sent as typed, and a number is first
				// reformatted by SettingUtil.formatPhoneNumber; the own number goes along as
				// "ctn".
				params.put("type", "2");
				if (mIsEmail)
					params.put("searchword", mReceiverEdt.getText().toString());
				else
					params.put("searchword", SettingUtil.formatPhoneNumber(mReceiverEdt.getText().toString(), mContext));
				params.put("ctn", SettingUtil.getDecryptedCtnNumber(GivemeRequestActivity.this));
				
				OutputStream os = null;
				try {
					os = connection.getOutputStream();
				} catch (SSLHandshakeException e) {
					SettingUtil.installServerCertificate(GivemeRequestActivity.this);
					
					connection = SettingUtil.openConnection(url[0]);
					connection.setReadTimeout(15000);
					connection.setConnectTimeout(15000);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					
					os = connection.getOutputStream();
				}
				
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(SettingUtil.buildQueryString(params));
				writer.flush();
				writer.close();
				os.close();
				
				StringBuilder builder = new StringBuilder();
				
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String line;
					BufferedReader inputReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					
					while ((line = inputReader.readLine()) != null) {
						builder.append(line + "\n");
					}
					
					inputReader.close();
				}
				
				response = builder.toString();
				
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while sending is reported as a connection time-out, which
				// mSearchHandler shows as the network dialog.
				errorCode = ERROR_CONNECTION_TIME_OUT;
				result = true;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			String startTag = "";
			// With no "code" in the reply, the result stays "failure" and the receiver is shown as
			// invalid. Without their tags, ctyn and cryn count as "Y".
			String resultStr = "failure";
			String type = "";
			String value = "";
			String ncode = "";
			String searchWord = "";
			String ctyn = "Y";
			String cryn = "Y";

			if (errorCode == ERROR_NONE) {
				if (response != null) {
					writeLog(true, response);
					
					try {
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						XmlPullParser parser = factory.newPullParser();
						
						parser.setInput(new StringReader(response));
						
						int eventType = parser.getEventType();
						
						searchInfo = new ArrayList<SearchInfo>();
						
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch(eventType) {
							case XmlPullParser.START_DOCUMENT:
								break;
								
							case XmlPullParser.START_TAG:
								startTag = parser.getName();
								break;
								
							case XmlPullParser.TEXT:
								if ((startTag != null) && (startTag.equals("code"))) {
									resultStr = parser.getText();
								} else if ((startTag != null) && (startTag.equals("type"))) {
									type = parser.getText();
								} else if ((startTag != null) && (startTag.equals("value"))) {
									value = parser.getText();
								} else if ((startTag != null) && (startTag.equals("ncode"))) {
									ncode = parser.getText();
								} else if ((startTag != null) && (startTag.equals("searchword"))) {
									searchWord = parser.getText();
								} else if ((startTag != null) && (startTag.equals("ctyn"))) {
									ctyn = parser.getText();
								} else if ((startTag != null) && (startTag.equals("cryn"))) {
									cryn = parser.getText();
								}
								break;
								
							case XmlPullParser.END_TAG:
								String endTag = parser.getName();
								
								if ((endTag != null) && (endTag.equals("info"))) {
									// Leaves out the user's own account. A type "1" hit is dropped
									// when its value equals the own account ID, and a type "2" hit
									// is dropped when the typed text equals it. Example: signed in
									// as "me01" and typing "me01", the type "2" hit is discarded.
									if (((type.equals("1")) && (!value.equals(mDataMgr.getAccountId()))) || ((type.equals("2")) && (!mReceiverEdt.getText().toString().equals(mDataMgr.getAccountId()))))
									searchInfo.add(new SearchInfo(type, value, ncode, searchWord, ctyn, cryn));
								}
								startTag = "";
								break;
								
							case XmlPullParser.END_DOCUMENT:
								break;
							}

							eventType = parser.next();
						}
						
						if (resultStr.equals("success")) {
							if (searchInfo.size() > 1) {
								// With several hits, a receiver fixed by a direct launch or the
								// phone book is checked through findCreditStatus. Otherwise the
								// user picks from the choice dialog, and the outcome counts as a
								// success so the handler leaves the views alone.
								if (mAction == ACTION_DIRECT) {
									int creditStatus = findCreditStatus();
									
									switch (creditStatus) {
									case NOT_EXIST:
										writeLog(true, "Result code is success, but gcid is null");
										codeResult = SEARCH_TYPE_FAILURE;
										break;
										
									case IOS_USER:
										codeResult = SEARCH_TYPE_IPHONE;
										break;
										
									case NOT_IOS_USER:
										updateReceiverInfo(true, mReceiverName, mReceiverPhoneNum);
										codeResult = SEARCH_TYPE_SUCCESS;
										showValidIdState();
										setSendButtonEnabled(true);
										break;
									}
								} else {
									showChooseCreditDialog(searchInfo);
									codeResult = SEARCH_TYPE_SUCCESS;
									mGivemeDialog.show();
								}
							}
							
							else if (searchInfo.size() == 1) {
								// A single hit is split into ID and number by type, in the same
								// way as in the choice dialog. The name comes from local friends,
								// with the ID as fallback.
								if (searchInfo.get(0).type.equals("1")) {
									mReceiverId = searchInfo.get(0).value;
									mReceiverPhoneNum = searchInfo.get(0).searchword;
								}
								else {
									mReceiverId = searchInfo.get(0).searchword;
									mReceiverPhoneNum = searchInfo.get(0).value;
								}
								ContactsDataManager myDataMgr = new ContactsDataManager(mContext);					
								mReceiverName = myDataMgr.getFriendName(mReceiverPhoneNum, mReceiverId);
								if (mReceiverName == null || mReceiverName.equals("")) {
									mReceiverName = mReceiverId;
								}
								
								if (mAction == ACTION_DIRECT) {
									// In direct mode, a cryn other than "Y" blocks the receiver.
									// In normal mode a single hit is accepted without looking at
									// cryn or ctyn.
									if (searchInfo.get(0).cryn.toUpperCase().equals("Y")) {
										updateReceiverInfo(true, mReceiverName, mReceiverPhoneNum);
										codeResult = SEARCH_TYPE_SUCCESS;
										showValidIdState();
										setSendButtonEnabled(true);
									} else
										codeResult = SEARCH_TYPE_IPHONE;							
								} else {
									updateReceiverInfo(true, mReceiverName, mReceiverPhoneNum);
									codeResult = SEARCH_TYPE_SUCCESS;
									showValidIdState();
									setSendButtonEnabled(true);							
								}
							} else {
								writeLog(true, "Result code is success, but gcid is null");
								codeResult = SEARCH_TYPE_FAILURE;
							}
						} else if (resultStr.equals("failure")) {
							codeResult = SEARCH_TYPE_FAILURE;
						} else {
							writeLog(true, "Error : Server error!!!");
							errorCode = ERROR_SERVER_ERROR;
						}
					} catch (Exception e) {
						e.printStackTrace();
						errorCode = ERROR_PARSING_ERROR;
					}
				} else {
					writeLog(true, "Server response is null!!!");
					errorCode = ERROR_INVALID_RESPONSE;
				}
			}
			
			// Errors go to the handler under "errorCode", and outcomes go under "valid".
			if (errorCode != ERROR_NONE) {
				Message error = mSearchHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("errorCode", errorCode);
				error.what = MSG_TYPE_ERROR;
				error.setData(bundle);
				
				mSearchHandler.sendMessage(error);
			} else {
				Message msg = mSearchHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("valid", codeResult);
				msg.what = MSG_TYPE_END;
				msg.setData(bundle);
				
				mSearchHandler.sendMessage(msg);
				
				// This extra END carries no data, so its "valid" reads as 0, which matches no
				// case; it only repeats the task and wheel clean-up.
				mSearchHandler.sendEmptyMessage(MSG_TYPE_END);
			}
			
			writeLog(true, "SearchTask ended...");
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			writeLog(true, "SearchTask started...");
			super.onPreExecute();
		}
	}
	
	/**
	 * One search hit. Which of value and searchword is the ID depends on type; ctyn and cryn are
	 * read as described at their uses.
	 */
	private class SearchInfo
	{
		String type;
		String value;
		String ncode;
		String searchword;
		String ctyn;
		String cryn;
		
		SearchInfo(String type, String value, String ncode, String searchword, String ctyn, String cryn)
		{
			this.type = type;
			this.value = value;
			this.ncode = ncode;
			this.searchword = searchword;
			this.ctyn = ctyn;
			this.cryn = cryn;
		}
	}
	
	/**
	 * Draws each choice row from select_credit_radio_item with only the hit's value shown in the
	 * "credit" text view.
	 */
	class GivemeAdapter extends ArrayAdapter<SearchInfo> {
		private List<SearchInfo> values;
		private Context mContext;
		private String value;

		public GivemeAdapter(Context context, int textViewResourceId, List<SearchInfo> objects) {
			super(context, textViewResourceId, objects);
			this.mContext = context;
			this.values = objects;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Reuses a recycled row when the list supplies one and inflates a new row only
			// otherwise.
			if (rowView == null)
			{
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.select_credit_radio_item, parent, false);
			}
			
			value = values.get(position).value;

			TextView giveme = (TextView) rowView.findViewById(R.id.credit);
			giveme.setText(value);
			
			return rowView;
		}
	}
	
	
	/**
	 * Returns user_password from the first row of the user info table, or an empty string when the
	 * table has no row.
	 */
	private String getLoginPassword() {
		String password = "";
		
		Cursor cur = getContentResolver().query(
				GBClientSettingDBProvider.CONTENT_URI_USERINFO,
				PWProjection, null,
				null, null);
		
		int password_idx = cur.getColumnIndex("user_password");
		
		if(cur != null){
			if(cur.moveToFirst()){
				if(cur.getCount() > 0) {
					password = cur.getString(password_idx);
					writeLog(false, "UserPassword : ****");
				}
			}
			cur.close();
		}
		
		return password;
	}

	
	/**
	 * Sends the debug flag and this class's tag with every line to LogHelper; passwords are logged
	 * only as asterisks.
	 */
	private static void writeLog(boolean debug, String message) {
		LogHelper.logMessage(debug, TAG, message);
	}
	
	private void showSearchingState() {
		// The phone book button is disabled while a search runs. The other state methods enable it
		// again and stop the spinner started here.
		mPhonebookBtnRelativeLayout.setEnabled(false);
		mCTDescriptionTxt.setVisibility(View.VISIBLE);
		mValidIdTxt.setVisibility(View.GONE);
		mValidNumTxt.setVisibility(View.GONE);
		mInvalidTxt.setVisibility(View.GONE);
		mIosUserTxt.setVisibility(View.GONE);
		
		mPhonebookImg.setVisibility(View.GONE);
		mValidImg.setVisibility(View.GONE);
		mInvalidImg.setVisibility(View.GONE);
		mProgressImg.setVisibility(View.VISIBLE);
		mProgressImg.startAnimation(mSpinnerAnimation);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops running tasks and closes the wheel. A dialog still showing when the activity is
		// destroyed would leak its window.
		if (mSyncContactsTask != null) {
			mSyncContactsTask.cancel(true);
			mSyncContactsTask= null;
		}
		
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		
		if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
