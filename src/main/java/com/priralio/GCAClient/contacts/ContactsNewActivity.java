/*
 * Provides the screen for adding or editing one contact, and then syncs that change with a remote
 * contacts server. The user enters a name and a number and picks a nation through
 * CountryCodeActivity. Save posts MSG_TYPE_START to mUploadHandler, which runs a small state
 * machine. When no account id is known yet, SearchTask first looks one up by nation number plus
 * number. UploadTask then posts the contact and rebuilds the local friends table and favorites
 * from the full list the server returns. The background tasks read and write the activity's fields
 * (mName, mNumber, mNationNumber, mAccountId) directly, so those fields must be set before
 * MSG_TYPE_START is sent.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The activity is its own TextWatcher for the number field and its own click listener for the
 * save, back and nation views, so onClick dispatches by view id.
 */
public class ContactsNewActivity extends Activity implements TextWatcher, View.OnClickListener {
	private static final String TAG = ContactsNewActivity.class.getSimpleName();
	
	/**
	 * One contact row taken from an "address" element of the upload response; UploadTask turns
	 * each one into ContentValues for the friends table.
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
	
	private String mId = "";
	/**
	 * Server sequence of the contact being edited, or -1 by default; it is sent as "seq" only when
	 * mActionType is ACTION_TYPE_EDIT.
	 */
	private int mSeq = -1;
	private String mName = "";
	private String mNumber = "";
	private String mNationName = "";
	private String mNationNumber = "";
	/**
	 * Comma-separated list of account ids, such as "a,b". When it is empty, a search must run
	 * before the upload, and SearchTask appends the ids it accepts.
	 */
	private String mAccountId = "";
	/**
	 * mSearchWord and mZeroNumber are built in SearchTask: one leading zero is dropped and the
	 * nation number is prefixed, so nation "82" with number "01012345678" gives "1012345678" and
	 * then "821012345678".
	 */
	private String mSearchWord = "";
	private String mZeroNumber = "";
	/**
	 * Read from the user-info provider in onCreate; UploadTask reads it again if it is still
	 * empty.
	 */
	private String mLoginPW = "";
	/**
	 * Set only for the NEW action; the value "new_add" makes UploadTask set RESULT_OK for the
	 * caller.
	 */
	private String mHomeFavorite = "";

	private final int ACTION_TYPE_NEW = 0;
	private final int ACTION_TYPE_EDIT = 1;
	/**
	 * The NEW_RECENT action keeps ACTION_TYPE_NEW and only sets this subtype, which changes just
	 * the success toast text.
	 */
	private final int ACTION_TYPE_NEW_SUBTYPE_RECENT = 100;
	private int mActionType = ACTION_TYPE_NEW;
	private int mActionSubType = -1;
	private final int REQUEST_COUNTRY_CODE = 0;
	
	/**
	 * Message codes handled by mUploadHandler, which moves START → SEARCH_FINISHED → (upload) →
	 * UPLOAD_FINISHED → END, or to ERROR from either task.
	 */
	private final int MSG_TYPE_START = 0;
	private final int MSG_TYPE_SEARCH_FINISHED = 1;
	private final int MSG_TYPE_UPLOAD_FINISHED = 2;
	private final int MSG_TYPE_ERROR = 3;
	private final int MSG_TYPE_END = 4;
	
	/**
	 * ERROR_NONE must stay 0, because both tasks start with errorCode 0 and treat it as "no
	 * error". ERROR_OEM_OVERLAP is not shown as an error; it ends the flow through MSG_TYPE_END.
	 */
	private final int ERROR_NONE = 0;
	private final int ERROR_CONNECTION_TIME_OUT = 1;
	private final int ERROR_SOCKET_TIME_OUT = 2;
	private final int ERROR_INVALID_RESPONSE = 3;
	private final int ERROR_PARSING_ERROR = 4;
	private final int ERROR_SERVER_ERROR = 5;
	private final int ERROR_UNKNOWN_ERROR = 6;
	private final int ERROR_OEM_OVERLAP = 10;
	
	/**
	 * Results of checkFriendOverlap, which compares a server account id against local friends that
	 * have the same number.
	 */
	private final int CONTACTS_OVERLAP_NONE = 100;
	private final int CONTACTS_OVERLAP_GCID = 101;
	private final int CONTACTS_OVERLAP_NATIONNUMBER = 102;
	
	/**
	 * Results of getSaveResultCode. When the numbers differ it returns CONTACTS_OVERLAP_NONE
	 * (100), so callers must test for PASS rather than for "not FAIL".
	 */
	private final int CONTACTS_SAVE_NUMBER_PASS = 103;
	private final int CONTACTS_SAVE_NUMBER_FAIL = 104; 
	
	private TextView mTitleTxt;
	private EditText mNameEdt;
	private EditText mNumberEdt;
	private Button mNationBtn;
	private ImageView mNationImg;
	private ImageView mBackBtn;
	private Button mSaveBtn;
	private TextView mNumberWithNationCodeTxt;
	
	/**
	 * These references are kept so cancelTasks can cancel the tasks; they are set to null once
	 * each stage is finished.
	 */
	private SearchTask mSearchTask;
	private UploadTask mUploadTask;
	Dialog mProgressDialog;
	private Context mContext;
	private ContactsDataManager mDataMgr;
	private CountryDataManager mCountryMgr;
	
	/**
	 * A public code; on receipt the handler advances to MSG_TYPE_UPLOAD_FINISHED, which is how the
	 * upload path reaches MSG_TYPE_END.
	 */
	public static final int MSG_TYPE_CONTACTS_FOR_DIALER_END = 10;

	/**
	 * Filled while parsing the upload response and cleared after its rows are bulk-inserted.
	 */
	private ArrayList<ContactInfo> mServerContacts = new ArrayList<ContactInfo>();
	private String mVersion = "";
	private String mUserId = "";
	final String[] infoProjection = new String[]{
			"user_id",
			"credit",
			"bonus_point"
			};
	final String[] LoginPassWordProjection = new String[]{
			"user_password"
		};
	
	/**
	 * Column positions in infoProjection; only USER_ID_INDEX is read in this class.
	 */
	final int USER_ID_INDEX = 0;
	final int CREDIT_INDEX = 1;
	final int BONUS_POINT_INDEX = 2;
	
	/**
	 * Runs after every edit of the number field, including the setText call in initViews, so
	 * mNumber always follows the field. Save is enabled only while both the nation number and the
	 * number are non-empty; mNationNumber can be null when it comes from the intent, hence the
	 * null check.
	 */
	@Override
	public void afterTextChanged(Editable e) {
		mNumber = e.toString();
		
		if (mNationNumber != null && !mNationNumber.equals("") && !mNumber.equals("")) {
			mSaveBtn.setEnabled(true);
		} else {
			mSaveBtn.setEnabled(false);
		}
		
		mNumberWithNationCodeTxt.setText(mCountryMgr.getDisplayNumber(mNationNumber, mNumber));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	/**
	 * Handles the nation picker result by reading its "number", "name" and "code" extras. Save is
	 * only ever enabled here, never disabled, because a picked nation cannot empty the number. The
	 * data intent is assumed to be present whenever the result is RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_COUNTRY_CODE:
			if (resultCode == Activity.RESULT_OK) {
				mNationNumber = data.getStringExtra("number");
				mNationName = data.getStringExtra("name");
				String nationCode = data.getStringExtra("code");
				
				// The old drawable is cleared first, so the new flag resource replaces it rather
				// than showing alongside.
				mNationImg.setImageDrawable(null);
				mNationImg.setImageResource(mCountryMgr.getResourceIdByImgCode(nationCode));
			    mNationBtn.setText(mNationName); // nation is selected, need to refresh the country name
				mNumberWithNationCodeTxt.setText(mCountryMgr.getDisplayNumber(mNationNumber, mNumber));
				
				if (mNationNumber != null && !mNationNumber.equals("") && mNumber != null && !mNumber.equals("")) {
					mSaveBtn.setEnabled(true);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Save reads both fields again instead of trusting the cached values, then checks that they
	 * are non-empty before any network call. The nation view opens the picker for
	 * REQUEST_COUNTRY_CODE with the flag "fromContacts".
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			mName = mNameEdt.getText().toString();
			mNumber = mNumberEdt.getText().toString();
			
			if (mNumber.equals("") || mNationNumber.equals("")) {
				Toast.makeText(mContext, "Nation and number must be required!!!", Toast.LENGTH_SHORT).show();
			} else {
				checkNetworkAndUpload();
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.contacts_new_nation_img_frame:
			Intent intent = new Intent("com.priralio.GCAClient.contacts.action.SELECT_NATION");
			intent.setClass(this, CountryCodeActivity.class);
			intent.putExtra("fromContacts", true);
			startActivityForResult(intent, REQUEST_COUNTRY_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * The locale is applied before setContentView so the inflated layout uses localized resources.
	 * The intent extras are read before initViews because initViews fills the views from those
	 * fields. Any extra that is missing makes getStringExtra return null, which is why later code
	 * checks these fields for null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingUtil.applyLocale(this);

		mContext = getBaseContext();
		mDataMgr = new ContactsDataManager(mContext);
		mCountryMgr = new CountryDataManager(mContext);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_new);
		
		Intent receivedIntent = getIntent();
		if (receivedIntent != null) {
			if (receivedIntent.getAction().equals("com.priralio.GCAClient.contacts.action.NEW")) {
				mActionType = ACTION_TYPE_NEW;
				mHomeFavorite = receivedIntent.getStringExtra("home_favorite");
			} else if (receivedIntent.getAction().equals("com.priralio.GCAClient.contacts.action.EDIT")) {
				mActionType = ACTION_TYPE_EDIT;
			} else if (receivedIntent.getAction().equals("com.priralio.GCAClient.contacts.action.NEW_RECENT")) {
				mActionType = ACTION_TYPE_NEW;
				mActionSubType = ACTION_TYPE_NEW_SUBTYPE_RECENT;
			}
			mId = receivedIntent.getStringExtra("_id");
			mSeq = receivedIntent.getIntExtra("seq", -1);
			mName = receivedIntent.getStringExtra("name");
			mNumber = receivedIntent.getStringExtra("number");
			mNationNumber = receivedIntent.getStringExtra("nation_number");
			mNationName = mCountryMgr.getCountryNameByNationNumber(mNationNumber);
			mAccountId = receivedIntent.getStringExtra("account_id");
		}

		// Only the first user-info row is used; mUserId stays "" when the provider returns
		// nothing. It names the owner whose favorites are rebuilt after an upload.
		Cursor cursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				mUserId =  cursor.getString(USER_ID_INDEX);
			}
			cursor.close();
		}
		
		// Set progress dialog
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		ProgressBar progressWheel = new ProgressBar(this);
		mProgressDialog.addContentView(progressWheel, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
		
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the first press of the search key while the dialog is showing; every
				// other key is passed on by returning false.
				if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
					return true;
				else
					return false;
			}
		});
		
		initViews();
		mLoginPW = getLoginPassword();
		log(false, "LoginPW : ****");
	}
	
	/**
	 * Builds the views and fills them from the intent values. Save starts disabled and is enabled
	 * only when both the nation number and the number are present.
	 */
	private void initViews(){
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_bar);
		Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable bd1 = new BitmapDrawable(b1);
		// Only the X axis is tiled, so the title image repeats across the bar's width.
		bd1.setTileModeX(Shader.TileMode.REPEAT);
		titleLayout.setBackgroundDrawable(bd1);
		
		mTitleTxt = (TextView) findViewById(R.id.title_txt);
		if (mActionType == ACTION_TYPE_NEW) {
			mTitleTxt.setText(getResources().getString(R.string.contacts_add_new_contact));
		} else if (mActionType == ACTION_TYPE_EDIT) {
			mTitleTxt.setText(getResources().getString(R.string.contacts_edit));
		}
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
        LinearLayout bottomlayout = (LinearLayout)findViewById(R.id.button_layout);
        Bitmap b2 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_bottom_btn);
        BitmapDrawable bd2 = new BitmapDrawable(b2);
        bottomlayout.setBackgroundDrawable(bd2); 
        
		mSaveBtn = (Button) findViewById(R.id.save_btn);
		mSaveBtn.setOnClickListener(this);
		mSaveBtn.setEnabled(false);
		
		mNationBtn = (Button) findViewById(R.id.contacts_new_nation_img_frame);
		mNationBtn.setOnClickListener(this);
		
		mNameEdt = (EditText) findViewById(R.id.contacts_new_name);
		mNumberEdt = (EditText) findViewById(R.id.contacts_new_number);
		mNumberEdt.addTextChangedListener(this);
		
		mNumberWithNationCodeTxt = (TextView) findViewById(R.id.contacts_new_tel_number);
		
		mNationImg = (ImageView) findViewById(R.id.contacts_new_number_nation_img);
		
		// The name and number are set only when non-null; setting the number also fires
		// afterTextChanged.
		if (mName != null) {
			mNameEdt.setText(mName);
		}
		if (mNumber != null) {
			mNumberEdt.setText(mNumber);
		}
		if (mNationNumber != null && !mNationNumber.equals("")) {
			mNationImg.setImageDrawable(null);
			mNationImg.setImageResource(mCountryMgr.getResourceIdByNationNumber(mNationNumber));
			mNationBtn.setText(mNationName);
		}
		
		// 전체 문자열을 보여줄 텍스트뷰에 데이터를 출력한다.
		mNumberWithNationCodeTxt.setText(mCountryMgr.getDisplayNumber(mNationNumber, mNumber));
		
		if (mNationNumber != null && !mNationNumber.equals("") && mNumber != null && !mNumber.equals("")) {
			mSaveBtn.setEnabled(true);
		}
	
		// The name field gets focus first, so the number field's focus listener does not fire at
		// startup.
		mNameEdt.requestFocus();
		
		// When the number field gains focus, the whole form scrolls to the bottom 200 ms later. It
		// checks mNumberEdt.isFocused() rather than the hasFocus argument, which gives the same
		// result for this single view.
		View.OnFocusChangeListener ofcListener = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mNumberEdt.isFocused()) {
					final ScrollView mScrollview = (ScrollView)findViewById(R.id.contacts_new_full_scroll_view);
					mScrollview.postDelayed(new Runnable() {
				        public void run() {
				        	mScrollview.fullScroll(ScrollView.FOCUS_DOWN);
				        }
				    }, 200);
				}
			}
		};
		mNumberEdt.setOnFocusChangeListener(ofcListener);
	}
	
	/**
	 * Needs Wi-Fi or a data network. It only posts MSG_TYPE_START, so the search or upload always
	 * starts from the handler on the UI thread.
	 */
	private void checkNetworkAndUpload() {
		if (ClientPhoneApp.getInstance().isWifiAvailable() || ClientPhoneApp.getInstance().isDataNetworkAvailable()) {
			mUploadHandler.sendEmptyMessage(MSG_TYPE_START);
		} else {
			Toast.makeText(ContactsNewActivity.this, R.string.contacts_network_unavailable, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Cancels and drops whichever task is still referenced; called on both the error path and the
	 * end path so that a new save starts fresh.
	 */
	private void cancelTasks() {
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		if (mUploadTask != null) {
			mUploadTask.cancel(true);
			mUploadTask = null;
		}
	}
	
	/**
	 * Looks up server account ids for the entered nation and number. doInBackground always returns
	 * true; the result travels in response and errorCode, which onPostExecute reads.
	 */
	class SearchTask extends AsyncTask<String, Integer, Boolean> {
		private HttpURLConnection conn = null;
		private String response;
		private int errorCode = 0;
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Any exception, whether a timeout, an I/O error or a failed certificate install, is
			// reported as ERROR_CONNECTION_TIME_OUT.
			try {
				SettingUtil.installDefaultCertificate(ContactsNewActivity.this);
				conn = SettingUtil.openConnection(params[0]);
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.connect();
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				// charAt(0) relies on onClick having rejected an empty number; only one leading
				// zero is removed.
				mZeroNumber = (mNumber.charAt(0) == '0') ? mNumber.substring(1) : mNumber;
				mSearchWord = mNationNumber + mZeroNumber;
				
				map.put("type", "1");
				map.put("searchword", mSearchWord);
				map.put("ctn", SettingUtil.getDecryptedCtnNumber(ContactsNewActivity.this));
				
				log(true, "number = " + mNumber);
				
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(SettingUtil.buildQueryString(map));
				writer.flush();
				writer.close();
				os.close();
				
				StringBuilder sb = new StringBuilder();
				// The body is read only on HTTP 200; any other status leaves response as an empty
				// string rather than null.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String in = "";
					
					while ((in = reader.readLine()) != null) {
						sb.append(in + "\n");
					}
					reader.close();
				}
				
				response = sb.toString();
				
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				errorCode = ERROR_CONNECTION_TIME_OUT;
				if (conn != null) {
					conn.disconnect();
				}
			}
			
			return true;
		}
		
		@Override
		protected void onPreExecute() {
			log(true, "SearchTask started...");
			super.onPreExecute();
		}
		
		/**
		 * Parses the reply and decides the next stage. "success" with info elements filters the
		 * returned ids, "failure" keeps errorCode 0 so the upload goes ahead without a gcid, and
		 * any other code is a server error.
		 */
		@Override
		protected void onPostExecute(Boolean isSuccess) {
			if (errorCode == ERROR_NONE) {
				if (response != null) {
					log(true, response);
					
					try {
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						XmlPullParser xpp = factory.newPullParser();
						xpp.setInput(new StringReader(response));
						int eventType = xpp.getEventType();
						String tag = "";
						String code = "";
						String type = "";
						String value = "";
						String ncode = "";
						String searchword = "";
						
						ArrayList<SearchInfo> searchInfoList = new ArrayList<SearchInfo>();
						
						// The parser remembers the last start tag and stores the text under it;
						// the closing "info" tag takes a snapshot of the current values. The
						// fields are not reset between "info" elements.
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								tag = xpp.getName();
								break;
							case XmlPullParser.TEXT:
								if (tag != null) {
									if (tag.equals("code")) {
										code = xpp.getText();
									} else if (tag.equals("type")) {
										type = xpp.getText();
									} else if (tag.equals("value")) {
										value = xpp.getText();
									} else if (tag.equals("ncode")) {
										ncode = xpp.getText();
									} else if (tag.equals("searchword")) {
										searchword = xpp.getText();
									}
								}
								break;
							case XmlPullParser.END_TAG:
								tag = xpp.getName();
								
								if (tag != null) {
									if (tag.equals("info")) {
										searchInfoList.add(new SearchInfo(type, value, ncode, searchword));
									}
								}
								tag = "";
							}
							eventType = xpp.next();
						}
						
						// For each returned id: a GCID overlap sets ERROR_OEM_OVERLAP but the loop
						// goes on, a nation overlap forces ERROR_NONE and stops, and any other id
						// is appended to mAccountId if getSaveResultCode passes.
						if (code.equals("success")) {
							if (searchInfoList.size() > 0) {
								for (int i = 0; i < searchInfoList.size(); i++) {
									// The number text is passed as checkFriendOverlap's second
									// parameter, which it uses as the lookup number.
									int overlapResult = checkFriendOverlap(searchInfoList.get(i).value, mNumberEdt.getText().toString(), searchInfoList.get(i).ncode);
									int saveResult = getSaveResultCode(mNumberEdt.getText().toString(), searchInfoList.get(i).ncode);
									 
									if (overlapResult == CONTACTS_OVERLAP_GCID) {
										errorCode = ERROR_OEM_OVERLAP;
									} else if (overlapResult == CONTACTS_OVERLAP_NATIONNUMBER) {
										errorCode = ERROR_NONE;
										break;
									} else {
										if (saveResult == CONTACTS_SAVE_NUMBER_PASS) {
											// CONTACTS_OVERLAP_NONE 일때 해당 Account ID 추가
											if (mAccountId != null && !mAccountId.equals("")) {
												mAccountId = mAccountId + "," + searchInfoList.get(i).value;
											} else {
												mAccountId = searchInfoList.get(i).value;
											}
										}
									}
								}
								
								// A non-empty mAccountId overrides an earlier OEM overlap. For
								// example, if info 1 overlaps and info 2 is new and passes,
								// mAccountId becomes info 2's id and errorCode becomes 0, so the
								// upload runs.
								if (mAccountId != null && !mAccountId.equals("")) {
									errorCode = ERROR_NONE;
								}
							} else {
								log(true, "Result code is success, but gcid is null");
								errorCode = ERROR_INVALID_RESPONSE;
							}
						} else if (code.equals("failure")) {
							// No GCID, No problem!!!
						} else {
							log(true, "Error : Server error!!!");
							errorCode = ERROR_SERVER_ERROR;
						}
					} catch (Exception e) {
						e.printStackTrace();
						errorCode = ERROR_PARSING_ERROR;
					}
				} else {
					log(true, "Server response is null!!!");
					errorCode = ERROR_INVALID_RESPONSE;
				}
				
				// An OEM overlap ends the flow as a success with no upload; any other non-zero
				// code becomes MSG_TYPE_ERROR carrying the code in its Bundle.
				if (errorCode == ERROR_OEM_OVERLAP) {
					mUploadHandler.sendEmptyMessage(MSG_TYPE_END);
				} else {
					if (errorCode != ERROR_NONE) {
						Message msg = mUploadHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putInt("errorCode", errorCode);
						msg.what = MSG_TYPE_ERROR;
						msg.setData(data);
						mUploadHandler.sendMessage(msg);
					} else {
						mUploadHandler.sendEmptyMessage(MSG_TYPE_SEARCH_FINISHED);
					}
				}
			} else {
				Message msg = mUploadHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("errorCode", errorCode);
				msg.what = MSG_TYPE_ERROR;
				msg.setData(data);
				mUploadHandler.sendMessage(msg);
			}
			
			log(true, "SearchTask ended...");
			super.onPostExecute(isSuccess);
		}
		
		private class SearchInfo {
			String type;
			String value;
			String ncode;
			String searchword;
			
			SearchInfo(String type, String value, String ncode, String searchword) {
				this.type = type;
				this.value = value;
				this.ncode = ncode;
				this.searchword = searchword;
			}
		}
	}
	
	/**
	 * Scans the local friends that have this number. A row with the same non-empty account id but
	 * a different nation number returns CONTACTS_OVERLAP_NATIONNUMBER at once, and a row with the
	 * same account id and nation number yields CONTACTS_OVERLAP_GCID. If no row matches, the
	 * result is CONTACTS_OVERLAP_NONE. The cursor from getFriendByNumber is assumed to be
	 * non-null.
	 */
	private int checkFriendOverlap(String gcid, String name, String nationNumber) {
		int retVal = CONTACTS_OVERLAP_NONE;
		Cursor mCursor = mDataMgr.getFriendByNumber(name);
		
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			do {
				String accountId = mCursor.getString(mCursor.getColumnIndex("account_id"));
				if (accountId != null && !accountId.equals("")) {
					if (accountId.equals(gcid)) {
						if (!mNationNumber.equals(nationNumber)) {
							retVal = CONTACTS_OVERLAP_NATIONNUMBER;
							break;
						} else {
							log(true, "Already exist. do nothing!!!");
							retVal = CONTACTS_OVERLAP_GCID;
						}
					}
				} 
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return retVal;
	}
	
	/**
	 * Compares the given pair with the activity's current mNumber and mNationNumber. It returns
	 * PASS when both match, FAIL when only the number matches, and CONTACTS_OVERLAP_NONE when the
	 * number differs.
	 */
	private int getSaveResultCode(String number, String nationNumber) {
		int retVal = CONTACTS_OVERLAP_NONE;
		
		if (mNumber.equals(number)) {
			if (mNationNumber.equals(nationNumber)) {
				retVal = CONTACTS_SAVE_NUMBER_PASS;
			} else {
				retVal = CONTACTS_SAVE_NUMBER_FAIL;			
			}
		}
		
		return retVal;
	}
	
	/**
	 * Posts the contact to the server and then replaces the local friends table with the contact
	 * list the server returns.
	 */
	class UploadTask extends AsyncTask<String, Integer, Long> {
		private HttpURLConnection conn = null;
		private String response;
		private int errorCode = 0;
		
		@Override
		protected Long doInBackground(String... params) {
			try {
				if (mLoginPW.equals("")) {
					mLoginPW = getLoginPassword();
				}
				SettingUtil.installDefaultCertificate(ContactsNewActivity.this);
				conn = SettingUtil.openConnection(params[0]);
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.connect();
				
				StringBuilder name = new StringBuilder("");
				StringBuilder telno = new StringBuilder("");
				StringBuilder ncode = new StringBuilder("");
				StringBuilder gcid = new StringBuilder("");
				
				// The fields are parallel lists joined by '|'. A new contact with mAccountId "a,b"
				// sends name "N|N" and gcid "a|b". An edit sends only the first id, and with no id
				// a single entry is sent with an empty gcid.
				if (mAccountId != null && !mAccountId.equals(""))
				{
					String[] account = mAccountId.split(",");
				
					if (mActionType == ACTION_TYPE_EDIT) {
						name.append(SettingUtil.urlEncode(mName));
						telno.append(mNumber);
						ncode.append(mNationNumber);
						gcid.append(account[0]);
					} else {
						for (int i = 0; i < account.length; i++) {
							if (i > 0) {
								name.append('|');
								telno.append('|');
								ncode.append('|');
								gcid.append('|');
							}
							name.append(SettingUtil.urlEncode(mName));
							telno.append(mNumber);
							ncode.append(mNationNumber);
							gcid.append(account[i]);
						}
					} 	            
				}
				else
				{
					name.append(SettingUtil.urlEncode(mName));
					telno.append(mNumber);
					ncode.append(mNationNumber);
				}
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("id", mDataMgr.getAccountId());
				// Type "1" adds a contact and type "2" edits one; only an edit sends the seq.
				if (mActionType == ACTION_TYPE_NEW) {
					map.put("type", "1");
				} else {
					map.put("type", "2");
					map.put("seq", Integer.toString(mSeq));
				}
				map.put("name", name.toString());
				map.put("telno", telno.toString());
				map.put("ncode", ncode.toString());
				map.put("gcid", gcid.toString());
				map.put("password", mLoginPW);
				
				log(false, "Server_PassWord_12 : ****");
				
                log(true, "id = " + mDataMgr.getAccountId());
				
				if (mActionType == ACTION_TYPE_NEW) {
					log(true, "type = 1");
				} else {
					log(true, "type = 2");
					log(true, "seq = " + mSeq);
				}
				
				log(true, "name = " + name.toString());
				log(true, "telno = " + telno.toString());
				log(true, "ncode = " + ncode.toString());
				log(true, "gcid = " + gcid.toString());
				
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(SettingUtil.buildQueryString(map));
				writer.flush();
				writer.close();
				os.close();
				
				StringBuilder sb = new StringBuilder();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String in = "";
					
					while ((in = reader.readLine()) != null) {
						sb.append(in + "\n");
					}
					reader.close();
				}
				
				response = sb.toString();
				
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				errorCode = ERROR_CONNECTION_TIME_OUT;
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			log(true, "UploadTask started...");
			super.onPreExecute();
		}

		/**
		 * Parses update, code, version and one "address" element per contact. A closing "address"
		 * tag stores the current fields and resets them, so a field missing from one contact does
		 * not carry over to the next.
		 */
		@Override
		protected void onPostExecute(Long result) {
			if (errorCode == ERROR_NONE) {
				if (response != null) {
					log(true, response);
					
					String update = "";
					String version = "";
					try {
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						XmlPullParser xpp = factory.newPullParser();
						xpp.setInput(new StringReader(response));
						int eventType = xpp.getEventType();
						String tag = "";
						String code = "";
						int seq = -1;
						String name = "";
						String telno = "";
						String ncode = "";
						String gcid = "";
						
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								tag = xpp.getName();
								break;
							case XmlPullParser.TEXT:
								if (tag != null) {
									if (tag.equals("update")) {
										update = xpp.getText();
									} else if (tag.equals("code")) {
										code = xpp.getText();
									} else if (tag.equals("version")) {
										version = xpp.getText();
									} else if (tag.equals("seq")) {
										// A non-numeric seq throws NumberFormatException, which
										// the catch below reports as ERROR_PARSING_ERROR.
										seq = Integer.parseInt(xpp.getText());
									} else if (tag.equals("name")) {
										name = xpp.getText();
									} else if (tag.equals("telno")) {
										telno = xpp.getText();
									} else if (tag.equals("ncode")) {
										ncode = xpp.getText();
									} else if (tag.equals("id")) {
										gcid = xpp.getText();
									}
								}
								break;
							case XmlPullParser.END_TAG:
								tag = xpp.getName();
								
								if (tag != null) {
									if (tag.equals("address")) {
										mServerContacts.add(new ContactInfo(seq, name, telno, ncode, gcid));
										seq = -1;
										name = "";
										telno = "";
										ncode = "";
										gcid = "";
									}
								}
								tag = "";
								break;
							}
							eventType = xpp.next();
						}
					} catch (Exception e) {
						e.printStackTrace();
						errorCode = ERROR_PARSING_ERROR;
					}
					
					// On success with contacts, all friends are deleted and rebuilt from the
					// response. A contact whose seq equals a favorite's f_seq keeps is_favorites=1
					// and gets that favorite row's seq as favor_index. Favorites matching no
					// returned contact are deleted.
					if (errorCode == ERROR_NONE && update.equals("success")) {
						if (mServerContacts.size() > 0) {
							mDataMgr.deleteFriend();
							// pre-insert delete process for favorite
							Cursor favoriteCursor = mDataMgr.getFavoritesOnlyFseq(mUserId);
							ArrayList<Integer> list_seq = new ArrayList<Integer>();
							ArrayList<Integer> list_fseq = new ArrayList<Integer>();
							if (favoriteCursor != null) {
								if (favoriteCursor.getCount() > 0) {
									favoriteCursor.moveToFirst();
									do {
										int seqIndex = favoriteCursor.getColumnIndex("seq");
										int fseqIndex = favoriteCursor.getColumnIndex("f_seq");
										list_seq.add(favoriteCursor.getInt(seqIndex));
										list_fseq.add(favoriteCursor.getInt(fseqIndex));
									} while (favoriteCursor.moveToNext());
								}
								favoriteCursor.close();
							}
							// matched[k] records which favorites still have a contact, so only
							// stale favorite rows are removed after the loop.
							boolean[] matched = new boolean[list_fseq.size()];
							ContentValues[] contentValues = new ContentValues[mServerContacts.size()];
							for (int j = 0; j < mServerContacts.size(); j++) {
								int favorites = 0;
								int index = -1;
								boolean isExist = false;
								contentValues[j] = new ContentValues();
								ContactInfo contactInfo = mServerContacts.get(j);
								for (int k = 0; k < list_fseq.size(); k++) {
									if (contactInfo.seq == list_fseq.get(k)) {
										favorites = 1;
										isExist = true;
										index = list_seq.get(k);
										matched[k] = true;
										break;
									}
								}
								contentValues[j].put("seq", contactInfo.seq);
								contentValues[j].put("name", contactInfo.name);
								contentValues[j].put("number", contactInfo.telno);
								contentValues[j].put("nation_number", (contactInfo.ncode != null) ? contactInfo.ncode : "");
								contentValues[j].put("account_id", (contactInfo.gcid != null) ? contactInfo.gcid : "");
								contentValues[j].put("is_favorites", favorites);
								contentValues[j].put("favor_index", index);
								// raw_contact_id -1 marks these rows as server contacts with no
								// linked raw contact. The initial and the two sort orders are
								// computed here so the list can be searched and sorted without
								// doing it again later.
								contentValues[j].put("raw_contact_id", -1);
								contentValues[j].put("initial", ContactNameUtil.getInitialname(contactInfo.name));
                                contentValues[j].put("sort_order", ContactNameUtil.getSearchSortOrder(contactInfo.name, false));
                                contentValues[j].put("sort_order_kor", ContactNameUtil.getSearchSortOrder(contactInfo.name, true));
							}
							for (int k = 0; k < list_fseq.size(); k++) {
								if (!matched[k]) {
									mDataMgr.deleteFavoriteBySeq(list_fseq.get(k) + "");	// remove non-exist sequence
								}
							}
							mContext.getContentResolver().bulkInsert(GBContactsProvider.CONTENT_URI_FRIENDS, contentValues);
							
							mServerContacts.clear();
						} else {
							log(true, "There is no data to insert to DB!!!");
							mDataMgr.deleteFriend();
							mDataMgr.deleteFavoriteByOwner(mUserId);
						}
						// The version is stored before the dialer refresh; the progress dialog
						// stays up until MSG_TYPE_CONTACTS_FOR_DIALER_END leads to MSG_TYPE_END.
						mDataMgr.setContactsVersion(version);
						ContactsMain.getInstance().updateContactListForDialer(mUploadHandler, "new");
					} else if (update.equals("failure")) {
						errorCode = ERROR_SERVER_ERROR;
					} else if (errorCode == ERROR_NONE) {
						log(true, "Error : Server error!!!");
						errorCode = ERROR_SERVER_ERROR;
					}
				} else {
					log(true, "Error : Server response is null!!!");
					errorCode = ERROR_INVALID_RESPONSE;
				}
			}
			
			// A connection error from doInBackground skips parsing entirely and reaches this
			// message with ERROR_CONNECTION_TIME_OUT.
			if (errorCode != ERROR_NONE) {
				Message msg = mUploadHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("errorCode", errorCode);
				msg.what = MSG_TYPE_ERROR;
				msg.setData(data);
				mUploadHandler.sendMessage(msg);
			}
			
			// Activity Result 처리
			if (mHomeFavorite != null && !mHomeFavorite.equals("")) {
				if (mHomeFavorite.equals("new_add")) {
					Intent i = null;
					setResult(RESULT_OK, i);
				}
			}
			
			log(true, "UploadTask ended...");
			super.onPostExecute(result);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * Dismisses a progress dialog that is still showing, because a dialog left open while its
	 * activity is destroyed leaks its window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Created while the activity is being constructed, so it is bound to the main looper and every
	 * stage, dialog and finish() runs on the UI thread.
	 */
	@SuppressWarnings("deprecation")
	private Handler mUploadHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A known account id skips the search. The progress dialog is shown here and is
			// dismissed only by ERROR or END.
			case MSG_TYPE_START:
				mProgressDialog.show();
				if (mAccountId != null && !mAccountId.equals("")) {
					mUploadTask = new UploadTask();
					mUploadTask.execute("https://gca-contacts.example/gc/app/GCMAddressEdit.pcms");
				} else {
					// Account ID is empty, search it first by number
					mSearchTask = new SearchTask();
					mSearchTask.execute("https://gca-contacts.example/gc/app/GCMIdCtnSearch.pcms");
				}
				break;
			case MSG_TYPE_SEARCH_FINISHED:
				if (mSearchTask != null) {
					mSearchTask.cancel(true);
					mSearchTask = null;
				}
				mUploadTask = new UploadTask();
				mUploadTask.execute("https://gca-contacts.example/gc/app/GCMAddressEdit.pcms");
				break;
			case MSG_TYPE_UPLOAD_FINISHED:
				if (mUploadTask != null) {
					mUploadTask.cancel(true);
					mUploadTask = null;
				}
				mUploadHandler.sendEmptyMessage(MSG_TYPE_END);
				break;
			// Dismisses the dialog, cancels the tasks and shows one of two alerts based on the
			// error code; codes with no case, such as ERROR_NONE and ERROR_OEM_OVERLAP, show
			// nothing.
			case MSG_TYPE_ERROR:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				cancelTasks();
				
				int errorCode = msg.getData().getInt("errorCode");
				switch (errorCode) {
				case ERROR_CONNECTION_TIME_OUT:
				case ERROR_SOCKET_TIME_OUT:
					AlertDialog.Builder builder = new AlertDialog.Builder(ContactsNewActivity.this);
					builder.setTitle(R.string.contacts_network_error);
					builder.setIcon(R.drawable.ic_dialog_menu_generic);
					builder.setMessage(R.string.contacts_network_no_response);
					
					builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					builder.setCancelable(false);
					builder.show();
					break;
				case ERROR_INVALID_RESPONSE:
				case ERROR_PARSING_ERROR:
				case ERROR_SERVER_ERROR:
				case ERROR_UNKNOWN_ERROR:
					AlertDialog.Builder builder2 = new AlertDialog.Builder(ContactsNewActivity.this);
					builder2.setTitle(R.string.contacts_server_error);
					builder2.setIcon(R.drawable.ic_dialog_menu_generic);
					builder2.setMessage(R.string.contacts_add_server_invalid_response);
					
					builder2.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					builder2.setCancelable(false);
					builder2.show();
					break;
				default:
					break;
				}
				break;
			// The toast text depends on the action: edit, new from recents, or plain new. An edit
			// returns the caller's own intent updated with the saved values before finish().
			case MSG_TYPE_END:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				cancelTasks();
				CharSequence detail = "";
				
				if (mActionType == ACTION_TYPE_EDIT) {
					detail = getResources().getString(R.string.contacts_edit_to_contacts);
				} else {
					if (mActionSubType == ACTION_TYPE_NEW_SUBTYPE_RECENT) {
						detail = getResources().getString(R.string.contacts_saved_to_address);
						// The subtype is reset after use so it affects only one toast.
						mActionSubType = -1;
					} else {
						detail = getResources().getString(R.string.contacts_saved_to_contacts);
					}
				}
				
				Toast.makeText(ContactsNewActivity.this, detail, Toast.LENGTH_SHORT).show();
				
				if (mActionType == ACTION_TYPE_EDIT) { // EDIT가 끝났다면 DetailView 페이지 리프레쉬
					Intent i = getIntent();
					i.putExtra("name", mName);
					i.putExtra("number", mNumber);
					i.putExtra("nation_number", mNationNumber);
					setResult(RESULT_OK, i);
				}
				
				finish();
				break;
				
			case MSG_TYPE_CONTACTS_FOR_DIALER_END:
				mUploadHandler.sendEmptyMessage(MSG_TYPE_UPLOAD_FINISHED);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Returns the first row's user_password, or "" when the provider returns no cursor or no rows.
	 */
	private String getLoginPassword() {
		String LoginPW = "";
		
		Cursor cursorLoginPassWord = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, LoginPassWordProjection, null, null, null);
		
		if (cursorLoginPassWord != null) {
			int index = cursorLoginPassWord.getColumnIndex("user_password");
			if (cursorLoginPassWord.moveToFirst() && cursorLoginPassWord.getCount() > 0) {
				LoginPW = cursorLoginPassWord.getString(index);
				log(false, "UserPassword : ****");
			}
			cursorLoginPassWord.close();
		}
		
		return LoginPW;
	}
	
	/**
	 * Forwards the force flag and this class's TAG to LogHelper.logMessage.
	 */
	private static void log(boolean force, String message) {
		LogHelper.logMessage(force, TAG, message);
	}

}
