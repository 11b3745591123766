/*
 * Finds which phone-book contacts are registered with the service and saves the chosen ones to the
 * app's friend table. onCreate calls startSearch, which posts START to mSearchHandler. That
 * launches LoadOemTask, which turns each phone-book number into a nation code plus local number in
 * mSearchContacts. SearchTask then queries the server up to 10 numbers per request, and each reply
 * goes back through SEARCH_GCID, which adds new rows to the checkable list and starts the next
 * batch until END. mUploadHandler then sends the checked rows through SaveTask, up to 500 per
 * request, rewriting the local friend table from each reply until END finishes the activity. Both
 * handlers and every onPostExecute run on the main thread and share mCurrentPos and the batch
 * lists, which each phase resets before use.
 */
package com.priralio.GCAClient.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 1. AsyncTask - LoadOemTask : OEM 연락처 DB에서 데이터를 읽어오는 작업<br>
 * 2. AsyncTask - SearchTask : Server에 서비스 이용 여부를 질의하기 위한 작업(최대 10개) - Handler 사용<br>
 * 3. AsyncTask - SaveTask : 서버에 질의한 결과를 서버 주소록 DB에 반영하기 위한 작업(최대 500개) - Handler 사용<br>
 * 4. Handler - Search : 1.LoadOemTask 결과로 리스트를 만들고, 2.SearchTask 결과로 리스트를 갱신<br>
 * 5. Handler - Upload : 3.SaveTask 결과로 서버 주소록 DB에 데이터 갱신
 */
public class ContactsSearchActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = ContactsSearchActivity.class.getSimpleName();

	/**
	 * Base context, used to build the data managers and by SaveTask to bulk-insert friends through
	 * its content resolver.
	 */
	private Context mContext;
	/**
	 * Reads phone-book contacts, local friends and favorites, and writes the friend table and
	 * contacts version.
	 */
	private ContactsDataManager mDataMgr;
	/**
	 * Supplies country codes, area prefixes and display formatting used to split numbers into
	 * nation code and local part.
	 */
	private CountryDataManager mCountryMgr;
	
	/**
	 * Views set up in initViews; the searching layout and the result layout are swapped by the
	 * search handler's START, ERROR and END cases.
	 */
	private ImageView mBackBtn;
	private RelativeLayout mSearchAfterRelativeLayout;
	private LinearLayout mDuringSearchingLayout;
	private TextView mAfterSearchingTxt;
	private TextView mSearchingCountTxt;
	private Button mAddBtn;
	private SearchAdapter mSearchAdapter;
	private ListView mSearchList;
	private ProgressBar mProgressBar;
	
	private RelativeLayout mCheckboxRelativeLayout; 
	private CheckBox mSearchAllCbox;
	
	private LoadOemTask mLoadOemTask;
	private SearchTask mSearchTask;
	private SaveTask mSaveTask;
	
	private Dialog mProgressDialog;	
	
	/**
	 * Set by the back key, the back button and the add button; while it is still false when the
	 * search reaches END, the upload starts by itself if rows were found, or the activity closes.
	 */
	private boolean mBtnClicked = false;
	
	/**
	 * One contact row: seq is -1 for phone-book entries and the server's seq for rows parsed from
	 * SaveTask; gcid stays empty until a search reply fills it, possibly as a comma-joined list of
	 * ids.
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
	
	/**
	 * Rows shown by SearchAdapter; list positions equal indexes here, so the ListView's checked
	 * positions map straight onto this list at upload time.
	 */
	private ArrayList<ContactInfo> mContactsInfo = new ArrayList<ContactInfo>();
	/**
	 * Every normalized phone-book number collected by LoadOemTask; SearchTask walks it in batches
	 * using mCurrentPos as the next index.
	 */
	private ArrayList<ContactInfo> mSearchContacts = new ArrayList<ContactInfo>();
	/**
	 * The batch in flight: during search, the up to 10 contacts just sent to the server; during
	 * upload, every checked row to be saved.
	 */
	private ArrayList<ContactInfo> mTempContacts = new ArrayList<ContactInfo>();
	/**
	 * Rows parsed from a SaveTask reply; they are written to the friend table and cleared after
	 * the bulk insert.
	 */
	private ArrayList<ContactInfo> mServerContacts = new ArrayList<ContactInfo>();
	
	/**
	 * Positions of the rows checked when an upload starts; entries are only appended here.
	 */
	private ArrayList<Integer> mSavedItemPosition = new ArrayList<Integer>();
	
	/**
	 * Shared index into mSearchContacts during search and into mTempContacts during upload; -1
	 * means no search is running, and SEARCH_GCID then stops chaining new requests.
	 */
	private int mCurrentPos = -1;
	
	/**
	 * Message codes used by both handlers; each handler reads them as its own phase's steps.
	 */
	private final int MSG_TYPE_START = 0;
	private final int MSG_TYPE_SEARCH_GCID = 1;
	private final int MSG_TYPE_UPLOAD = 2;
	private final int MSG_TYPE_ERROR = 3;
	private final int MSG_TYPE_END = 4;
	
	/**
	 * Error codes passed under the "errorCode" bundle key; the handlers show a timeout dialog for
	 * codes 1 and 2 and a server-error dialog for codes 3 to 7.
	 */
	private final int ERROR_NONE = 0;
	private final int ERROR_CONNECTION_TIME_OUT = 1;
	private final int ERROR_SOCKET_TIME_OUT = 2;
	private final int ERROR_INVALID_RESPONSE = 3;
	private final int ERROR_PARSING_ERROR = 4;
	private final int ERROR_SERVER_ERROR = 5;
	private final int ERROR_UNKNOWN_ERROR = 6;
	private final int ERROR_FAILED_LOAD_OEM = 7;
	
	/**
	 * Batch sizes: numbers sent per SearchTask request and rows sent per SaveTask request.
	 */
	private final int MAX_SEARCH_COUNT = 10;
	private final int MAX_UPLOAD_COUNT = 500;
	
	/**
	 * Last number built without its leading zero in SearchTask.onPreExecute; only the most recent
	 * value is kept.
	 */
	private String mZeroNumber = "";
	
	/**
	 * Extra read from the launching intent; the value "new_add" makes every successful save batch
	 * set RESULT_OK.
	 */
	private String mHomeFavorite = ""; 
	private String mUserId = "";
	private String mLoginPW = "";
	
	/**
	 * Columns read from the user-info table in onCreate; the *_INDEX constants below follow this
	 * order.
	 */
	final String[] infoProjection = new String[] {
		"user_id",
		"credit",
		"bonus_point"
	};
	
	/**
	 * Column read by getLoginPassword for the password sent with each save request.
	 */
	final String[] LoginPassWordProjection = new String[] {
			"user_password" };
	
	final int USER_ID_INDEX = 0;
	final int CREDIT_INDEX = 1;
	final int BONUS_POINT_INDEX = 2;

	
	// Callback from LoadOemTask and SearchTask
	@SuppressLint("HandlerLeak")
	private Handler mSearchHandler = new Handler() {
		// Drives the search phase on the main thread: START loads the phone book, each SEARCH_GCID
		// merges one reply and starts the next batch, ERROR and END stop the search and show the
		// result view.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the progress view and relabels the add button to the stop text, so an
			// add-button press during search goes through the stop branch in onClick.
			case MSG_TYPE_START:
				mDuringSearchingLayout.setVisibility(View.VISIBLE);
				mSearchAfterRelativeLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				mAddBtn.setText(getResources().getString(R.string.contacts_stop));
				mAddBtn.setEnabled(true);	
				
				mLoadOemTask = new LoadOemTask();
				mLoadOemTask.execute("");
				// Setting mCurrentPos after execute is enough because LoadOemTask's onPostExecute,
				// which leads to the first SearchTask, also runs on this thread later.
				mCurrentPos = 0;
				break;
			case MSG_TYPE_SEARCH_GCID:
				
					// Handles the batch the last SearchTask sent; after LoadOemTask the batch is
					// still empty, so the first pass only updates the counter and starts the first
					// request.
					for(int i = 0; i < mTempContacts.size(); i++) {
						
					// Local friends that already have this number; they decide which ids or
					// numbers are new.
					Cursor cursor = mDataMgr.getFriendByNumber(mTempContacts
							.get(i).telno); 
					
					// Each comma-separated id becomes its own row unless a local friend with this
					// number already has that account_id. Example: gcid "a,b" with a local friend
					// holding account_id "a" adds only a row for "b".
					if (!mTempContacts.get(i).gcid.equals("")) {
						String[] gcids = mTempContacts.get(i).gcid.split(",");
						
						for (int j = 0; j < gcids.length; j++) {
							if(cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								
								boolean isFinded = false;
								String serverGcid;
								
								// Scans every returned friend row comparing account_id with the
								// current id; the loop ends on a match or when the cursor runs
								// out.
								while(true) {
									serverGcid = cursor.getString(cursor
											.getColumnIndex("account_id"));	
									
									if (serverGcid.equals("")
											&& cursor.getCount() != 1) {
									}

									if (gcids[j].equals(serverGcid)) {
										isFinded = true;
										break;
									}
									
									if (!cursor.moveToNext()) {
										break;
									}
								} // while end
								
								if (!isFinded) {
									ContactInfo info = new ContactInfo(
											mTempContacts.get(i).seq,
											mTempContacts.get(i).name,
											mTempContacts.get(i).telno,
											mTempContacts.get(i).ncode,
											gcids[j]);

									// Notifying the adapter before setItemChecked makes the new
									// last position exist, so each added row starts checked.
									mContactsInfo.add(info);
									mSearchAdapter.notifyDataSetChanged();
									mSearchList.setItemChecked(
											mContactsInfo.size() - 1, true);
								}
							} else {
								ContactInfo info = new ContactInfo(mTempContacts
										.get(i).seq, mTempContacts.get(i).name,
										mTempContacts.get(i).telno,
										mTempContacts.get(i).ncode,
										gcids[j]);

								mContactsInfo.add(info);
								mSearchAdapter.notifyDataSetChanged();
								mSearchList.setItemChecked(
										mContactsInfo.size() - 1, true);
							}
						}

					} else {
						// A contact without an id is added only when no local friend already uses
						// its number.
						if (cursor != null && cursor.getCount() > 0) {

						} else {
							mContactsInfo.add(mTempContacts.get(i));
							mSearchAdapter.notifyDataSetChanged();
							mSearchList.setItemChecked(mContactsInfo.size() - 1,
									true);
						}
					}
					
					// Closed once per contact, after all of its ids are handled.
					if(cursor != null) {
						cursor.close();
					}
				}
				// Emptied so the next SearchTask.onPreExecute fills a fresh batch.
				mTempContacts.clear();
				
				// Counter of rows found against numbers searched; the colour span covers the first
				// length-of-count-plus-one characters, e.g. 12 found colours the first 3.
				SpannableStringBuilder sb = new SpannableStringBuilder (
						getResources().getString(R.string.contacts_searching_count, mContactsInfo.size(), mSearchContacts.size()));
				
				sb.setSpan(new ForegroundColorSpan(Color.rgb(255, 118, 77)), 0,
						(Integer.toString(mContactsInfo.size()).length()+1),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				mSearchingCountTxt.setText(sb);
				
				// Chains requests while numbers remain. Example: 25 numbers give batches starting
				// at 0, 10 and 20, and the fourth pass finds mCurrentPos at 25 and sends END.
				if (mCurrentPos != -1 && mCurrentPos < mSearchContacts.size()) {
					if (mSearchTask != null) {
						mSearchTask.cancel(true);
					}

					mSearchTask = new SearchTask();
					mSearchTask
							.execute("https://pcms.example/gc/app/GCMIdCtnSearch.pcms");
				} else {
					mSearchHandler.sendEmptyMessage(MSG_TYPE_END);
				}
				break;
			// Stops the search; resetSearch closes the activity if no rows were found, otherwise
			// the partial result stays on screen with a dialog.
			case MSG_TYPE_ERROR:
				resetSearch();
				
				mProgressBar.setVisibility(View.GONE);
				mDuringSearchingLayout.setVisibility(View.GONE);
				mSearchAfterRelativeLayout.setVisibility(View.VISIBLE);
				
				SpannableStringBuilder sbx = new SpannableStringBuilder (
					    getResources().getString(R.string.contacts_searching_result, mContactsInfo.size()));

				// Colours only the digits of the found count at the start of the result text.
				sbx.setSpan(new ForegroundColorSpan(Color.rgb(8, 181, 223)), 0,
						(Integer.toString(mContactsInfo.size())).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				mAfterSearchingTxt.setText(sbx);
				
				if(mContactsInfo.size() <= 0) {
					mAddBtn.setEnabled(false);
				}
				
				// A missing key reads as 0, which is ERROR_NONE and matches neither group, so no
				// dialog appears.
				int errorCode = msg.getData().getInt("errorCode");
				switch (errorCode) {
				case ERROR_CONNECTION_TIME_OUT:
				case ERROR_SOCKET_TIME_OUT:
					AlertDialog.Builder timeOutAlert = new AlertDialog.Builder(
							ContactsSearchActivity.this);
					
					timeOutAlert.setTitle(R.string.contacts_network_error);
					timeOutAlert.setIcon(R.drawable.ic_dialog_menu_generic);
					timeOutAlert.setMessage(R.string.contacts_network_no_response);
					timeOutAlert.setCancelable(false);
					timeOutAlert.setPositiveButton(
							R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					timeOutAlert.show();
					break;
				case ERROR_INVALID_RESPONSE:
				case ERROR_PARSING_ERROR:
				case ERROR_SERVER_ERROR:
				case ERROR_UNKNOWN_ERROR:
				case ERROR_FAILED_LOAD_OEM:
					AlertDialog.Builder errorAlert = new AlertDialog.Builder(
							ContactsSearchActivity.this);
					errorAlert
							.setTitle(R.string.contacts_server_error);
					errorAlert.setIcon(R.drawable.ic_dialog_menu_generic);
					errorAlert
							.setMessage(R.string.contacts_server_invalid_response);
					errorAlert.setCancelable(false);
					errorAlert.setPositiveButton(
							R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					errorAlert.show();
					break;
				}
				break;
			// Sent when the last batch is merged, or from the back and add paths; it stops both
			// search tasks before the result view is shown.
			case MSG_TYPE_END:
				resetSearch();
				
				mProgressBar.setVisibility(View.GONE);
				mDuringSearchingLayout.setVisibility(View.GONE);
				mSearchAfterRelativeLayout.setVisibility(View.VISIBLE);
				
				SpannableStringBuilder sb2 = new SpannableStringBuilder (
						getResources().getString(R.string.contacts_searching_result, mContactsInfo.size()));
				
				mAfterSearchingTxt.setText(sb2);
				// The stop label stays after END, so a later add-button press also takes the stop
				// branch and starts the upload.
				mAddBtn.setText(getResources().getString(R.string.contacts_stop));
				
				log(false, "BtnClicked : " + mBtnClicked);
				
				// Only a warning; the upload below is still attempted without a network.
				if(!ClientPhoneApp.getInstance().isWifiAvailable() && 
						!ClientPhoneApp.getInstance().isDataNetworkAvailable()) {
					Toast.makeText(ContactsSearchActivity.this, R.string.contacts_network_unavailable, Toast.LENGTH_SHORT).show();
				} 
				
				// Without any user press the found rows are uploaded right away; with none found
				// the activity closes.
				if(!mBtnClicked) {
					if(mContactsInfo.size() > 0) {
						mUploadHandler.sendEmptyMessage(MSG_TYPE_START);
					} else {
						finish();
					}
				}
				
				// The select-all layout is hidden in both cases; only its checked state differs.
				if(mContactsInfo.size() <= 0) {
					mCheckboxRelativeLayout.setVisibility(View.INVISIBLE);
					mSearchAllCbox.setChecked(false);
				} else {
					mCheckboxRelativeLayout.setVisibility(View.INVISIBLE);
					mSearchAllCbox.setChecked(true);
				}
				break;
			} 
		}
	};
	
	// Callback from SaveTask
	@SuppressLint("HandlerLeak")
	private Handler mUploadHandler = new Handler() {
		// Drives the save phase: START collects the checked rows and sends the first batch, UPLOAD
		// sends the next one after each success, ERROR and END close the progress dialog.
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_TYPE_START:
				mProgressDialog.show();	
				// Reused as the index into mTempContacts, which SaveTask advances as it builds
				// each request.
				mCurrentPos = 0;
				mTempContacts.clear();
				
				// The sparse array may also hold positions that were unchecked, so each key is
				// tested with isItemChecked before its row is taken.
				SparseBooleanArray checkedItems = mSearchList.getCheckedItemPositions();
				for(int i = 0; i < checkedItems.size(); i++) {			
					int key = checkedItems.keyAt(i);
					if(mSearchList.isItemChecked(key)) {
						mTempContacts.add(mContactsInfo.get(key));
						mSavedItemPosition.add(key);
					}
				}
				
				// Cancels any task still running before replacing the field, so only one SaveTask
				// is kept.
				if(mSaveTask != null) {
					mSaveTask.cancel(true);
				}
				
				mSaveTask = new SaveTask();
				mSaveTask.execute("https://pcms.example/gc/app/GCMAddressEdit.pcms");
				
				break;
			case MSG_TYPE_UPLOAD:
				// Example: 1,200 checked rows give batches of 500, 500 and 200, and the fourth
				// UPLOAD finds mCurrentPos at 1,200 and sends END.
				if (mCurrentPos != -1 && mCurrentPos < mTempContacts.size()) {
					if (mSaveTask != null) {
						mSaveTask.cancel(true);
					}

					mSaveTask = new SaveTask();
					mSaveTask
							.execute("https://pcms.example/gc/app/GCMAddressEdit.pcms");
				} else {
					mUploadHandler.sendEmptyMessage(MSG_TYPE_END);
				}
				break;
			// Stops the save and shows a dialog; the activity stays open and no further batch is
			// sent.
			case MSG_TYPE_ERROR:
				if(mSaveTask != null) {
					mSaveTask.cancel(true);
				}
				
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				int errorCode = msg.getData().getInt("errorCode");
				switch(errorCode) {
				case ERROR_CONNECTION_TIME_OUT:
				case ERROR_SOCKET_TIME_OUT:
					AlertDialog.Builder timeOutAlert = new AlertDialog.Builder(
							ContactsSearchActivity.this);
					
					timeOutAlert.setTitle(R.string.launcher_network_error);
					timeOutAlert.setIcon(R.drawable.ic_dialog_menu_generic);
					timeOutAlert.setMessage(R.string.login_server_no_response_summary);
					timeOutAlert.setCancelable(false);
					timeOutAlert.setPositiveButton(
							R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					timeOutAlert.show();
					break;
				case ERROR_INVALID_RESPONSE:
				case ERROR_PARSING_ERROR:
				case ERROR_SERVER_ERROR:
				case ERROR_UNKNOWN_ERROR:
				case ERROR_FAILED_LOAD_OEM:
					AlertDialog.Builder errorAlert = new AlertDialog.Builder(ContactsSearchActivity.this);
					
					errorAlert.setTitle(R.string.launcher_network_error);
					errorAlert.setIcon(R.drawable.ic_dialog_menu_generic);
					errorAlert.setMessage("System error");
					errorAlert.setCancelable(false);
					errorAlert.setPositiveButton(
							R.string.launcher_popup_btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					errorAlert.show();
					break;
				}
				
				break;
			// Every batch succeeded: closes the dialog, shows the saved toast and finishes.
			case MSG_TYPE_END:
				if(mSaveTask != null) {
					mSaveTask.cancel(true);
				}
				
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				Toast.makeText(ContactsSearchActivity.this, 
						R.string.contacts_saved_to_contacts, 1500).show();
				
				finish();
				break;
			}
		}
		
	};
	
	
	class LoadOemTask extends AsyncTask<String, Integer, Boolean>
	{
		/**
		 * Set in doInBackground and read by onPostExecute on the main thread.
		 */
		private int errorCode = ERROR_NONE;
		
		@Override
		protected void onPreExecute()
		{
			log(true, "LoadOemTask started...");
		    super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			// The phone book and the country table are both needed; if either cursor is null the
			// task fails with ERROR_FAILED_LOAD_OEM.
			Cursor contactCursor = mDataMgr.getOemContacts();
			Cursor c = mCountryMgr.getCountryCodes();
			
			// Country numbers used to drop entries that are only "+" followed by a country code.
			ArrayList<String> countryArray = new ArrayList<String>();
			
			if (contactCursor != null && c != null) {
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					do {
						countryArray.add(c.getString(c.getColumnIndex("number")));
					} while (c.moveToNext());
				}
				c.close();
				
				if (contactCursor.getCount() > 0) {
					// The SIM operator string is split into its first three characters (MCC) and
					// the rest (MNC); with no SIM both stay empty and are passed as such to
					// getCountryNumber for the home nation code.
					TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String simOperator = tmgr.getSimOperator();

					String mcc = "";
					String mnc = "";
					
					if (simOperator != null && !simOperator.equals("")) {
						mcc = simOperator.substring(0, 3);
						mnc = simOperator.substring(3);
					}
					
					String ncode = mCountryMgr.getCountryNumber(mcc, mnc);
					
					log(true, "ncode = " + ncode + ", mcc = " + mcc + ", mnc = " + mnc);
					
					// Cleaned numbers already taken, across all contacts, so a number shared by
					// several contacts is searched once.
					ArrayList<String> numbers = new ArrayList<String>();
					contactCursor.moveToFirst();
					do {
						String strOrderBy = "_id";
						int idIndex = contactCursor.getColumnIndex(strOrderBy);
						
						int nameIndex = contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
						
						String strPhoneNumberFlag = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER;
						int numberFlagIndex = contactCursor.getColumnIndex(strPhoneNumberFlag) ; 
						// Contacts whose phone flag is 0 are skipped without reading their
						// numbers.
						int numberFlag = Integer.parseInt(contactCursor
								.getString(numberFlagIndex));
						
						if (numberFlag > 0) {
							String[] n = mDataMgr.getNumberByOemContactId(contactCursor.getString(idIndex));
							
							if (n != null && !n.equals("")) {
								for (int i = 0; i < n.length; i++) {
									// Hyphens are removed and a '+' is kept only when it is the
									// first character; e.g. "0-12+34" becomes "01234".
									if (n[i].length() > 0) {
										char firstChar = n[i].charAt(0);
										n[i] = n[i].replace("-", "");
										if (firstChar != '+') {
											n[i] = n[i].replace("+", "");
										}
										
										log(true, "OEM number[n] = " + n[i] + ", Length = " + n[i].length());
										
										// Linear duplicate check against every number kept so far.
										boolean nExist = false;
										int nNumberSize = numbers.size();
										for (int idxNumbers = 0; idxNumbers < nNumberSize; idxNumbers++) {
											if (n[i].equals(numbers.get(idxNumbers))) {
												nExist = true;
												break;
											}
										}

										// Marks entries that hold nothing but "+" and a country
										// code.
										boolean nCountryCode = false;
										for (int idxCountry = 0; idxCountry < countryArray.size(); idxCountry++) {
											if (n[i].equals("+" + countryArray.get(idxCountry).toString())) {
												log(true, "'+' + Country Code = X, number[n]=" + n[i]);
												log(true, "'+' + Country Code = X, do countryArray.get(c)!!!"
																+ countryArray.get(idxCountry).toString());
												nCountryCode = true;
												break;
											}
										}

										// Duplicates and bare country codes are skipped before
										// being added, so only real new numbers enter the list.
										if (nExist == true) {
											log(true, "Already exist. do nothing!!!");
											continue;
										} else {
											if (nCountryCode == true
													|| n[i].equals("+")) {
												log(true, "No phone number in contact. do nothing!!!");
												continue;
											} else {
												numbers.add(n[i]);
											}
										}

										// Strips the first matching local prefix from a number
										// without '+', or the '+' itself; prefix keeps the
										// remainder, and stays empty when no prefix matched.
										// Example: with "00" in the list, "0012345" becomes
										// "12345".
										ArrayList<String> areaCodes = mCountryMgr
												.getCountryPrefixByNationNumber(ncode);

										String prefix = "";
										if (!n[i].substring(0, 1).equals("+")) {
											int len = areaCodes.size();
											for (int j = 0; j < len; j++) {
												String areaCode = areaCodes.get(j);
												int alen = areaCode.length();
												if (n[i].length() >= alen
														&& areaCode.equals(n[i]
																.substring(0, alen))) {
													prefix = n[i].substring(alen);
													n[i] = prefix;
													log(true, "Found prefix, prefix is " + areaCode);
													break;
												}
											}
										} else {
											prefix = n[i].substring(1);
											n[i] = prefix;
											log(true, "Found prefix, prefix is " + prefix);
										}
										
										// After a stripped prefix, a number not starting with '0'
										// is searched for a nation code among country rows
										// starting with the same digit, checked in descending
										// order. Example: rows "12" and "1" with number "12345"
										// match "12" first, leaving "345" and nation code "12".
										String nationNumber = "";
										if (!prefix.equals("") && prefix != null) {
											char leadingChar = n[i].charAt(0);
											
											if(leadingChar != '0') {
												Cursor cursor = getContentResolver().query(
														GBContactsCountryProvider.CONTENT_URI_COUNTRY, 
														new String[] {
															"number"
														}, 
														"number LIKE ?", new String[] { leadingChar + "%" }, 
														"number DESC");
												
												if(cursor != null) {
													if(cursor.getCount() > 0) {
														cursor.moveToFirst();
														
														do {
															String tempNumber = cursor.getString(cursor.getColumnIndex("number"));
															
															if(tempNumber != null && !tempNumber.equals("")){
																String tempNcode = tempNumber.replace("+", "");
																
																if(n[i].length() >= tempNcode.length()) {
																	if(tempNcode.equals(n[i].substring(0, tempNcode.length()))) {
																		if(n[i].length() > 1) {
																			mCountryMgr.isAreaCode("01", n[i].substring(1, n[i].length() - 1));
																		}
																		n[i] = n[i].substring(tempNcode.length());
																		nationNumber = tempNcode;
																		log(true, "Found ncode, ncode is " + tempNcode);
																		break;
																	}
																} else {
																	log(true, "Found ncode, ncode is " + tempNcode);
																}
															}
														} while(cursor.moveToNext());
													}
													cursor.close();
												} else {
													log(true, "There is no ncode with '" + leadingChar + "'");
												}
											} else if (nationNumber.equals("") && nationNumber.length() + n[i].length() > 10) {
												nationNumber = ncode;
											}
										} else {
											if(n[i].length() > 10) {
												char leadingChar = n[i].charAt(0);
												
												if(leadingChar != '0') {
													Cursor cursor = getContentResolver().query(
																		GBContactsCountryProvider.CONTENT_URI_COUNTRY, 
																		new String[] {
																			"number"
																		}, 
																		"number LIKE ?", new String[] { leadingChar + "%" }, 
																		"number DESC");
													
													if(cursor != null) {
														if(cursor.getCount() > 0) {
															cursor.moveToFirst();
															
															// The first row whose digits start the number wins;
															// if no row matches, the home code is used.
															while(true) {
																String tempNumber = cursor.getString(cursor.getColumnIndex("number"));
																
																if(tempNumber != null && !tempNumber.equals("")) {
																	String tempNcode = tempNumber.replace("+", "");
																	if(tempNcode.equals(n[i].substring(0, tempNcode.length()))) {
																		n[i] = n[i].substring(tempNcode.length());
																		nationNumber = tempNcode;
																		log(true, "Found ncode, ncode is " + tempNcode);
																		break;
																	}
																}
																
																if(!cursor.moveToNext()) {
																	nationNumber = ncode;
																	break;
																}
															}
														} else {
															// No country row starts with this digit, so the home
															// code is used.
															nationNumber = ncode;
														}
														cursor.close();
													} else {
														log(true, "There is no ncode with '" + leadingChar + "'");
														nationNumber = ncode;
													}
												} else {
													// A leading '0' with more than 10 digits takes the
													// home code.
													if (nationNumber.equals("") && nationNumber.length() + n[i].length() > 10) {
														nationNumber = ncode;
													}
												}
											} else {
												nationNumber = ncode;
											}
										}

										log(true, "Display name is " + contactCursor.getString(nameIndex));
										log(true, "Number is " + n[i]);
										log(true, "Nation number[n] is " + nationNumber);

										// Only non-empty local parts are queued, with seq -1 and
										// no id yet.
										if (n[i].length() > 0) {
											ContactInfo contact = new ContactInfo(
													-1, contactCursor.getString(nameIndex), n[i], nationNumber, "");
											mSearchContacts.add(contact);
										}
									}
								}
							}
						}
					} while(contactCursor.moveToNext());
				} else {
					log(true, "Error : The number[n] of oem contacts is 0!!!");
				}
				
				contactCursor.close();
			} else {
				log(true, "Error : oem contacts cursor is null!!!");
				errorCode = ERROR_FAILED_LOAD_OEM;
				
				if(contactCursor != null){
					contactCursor.close();
				}
				if(c != null){
					c.close();
				}
				// Returning false makes onPostExecute report the error instead of starting a
				// search.
				return false;
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			// sendMessage delivers to mSearchHandler whichever handler the message was obtained
			// from, so the error reaches the search phase.
			if(!result) {
				Message msg = mUploadHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("errorCode", errorCode);
				msg.what = MSG_TYPE_ERROR;
				msg.setData(bundle);
				mSearchHandler.sendMessage(msg);
			} else {
				// On success the empty first batch makes SEARCH_GCID start the first SearchTask.
				mSearchHandler.sendEmptyMessage(MSG_TYPE_SEARCH_GCID);
			}
			
			log(true, "LoadOemTask ended...");
		    super.onPostExecute(result);
		}
	}
	
	class SearchTask extends AsyncTask<String, Integer, Boolean>
	{
		private HttpURLConnection connection = null;
		private String response;
		private int errorCode = ERROR_NONE;
		/**
		 * The '|'-joined search keys, built on the main thread in onPreExecute before the request
		 * is sent.
		 */
		private StringBuilder numbers = new StringBuilder("");

		@Override
		protected void onPreExecute()
		{
			log(true, "SearchTask started...");
			// Takes up to 10 contacts from mCurrentPos, appends each search key and adds the
			// contact to mTempContacts; mCurrentPos ends just past the batch for the next request.
			for(int i = 0; i < MAX_SEARCH_COUNT; i++) {
				if(mCurrentPos < mSearchContacts.size()) { 
					if(mSearchContacts.get(mCurrentPos).telno.length() > 0) {
						if(numbers.length() > 0) {
							numbers.append('|');
						}
						
						// A single leading '0' is dropped before the nation code is put in
						// front; for example, ncode "12" and telno "0345" give "12345".
						// onPostExecute rebuilds the same key to match replies, so the two must
						// change together.
						mZeroNumber = mSearchContacts.get(mCurrentPos).telno.charAt(0) == '0' 
								? mSearchContacts.get(mCurrentPos).telno.substring(1)
								: mSearchContacts.get(mCurrentPos).telno;
								
						numbers.append(mSearchContacts.get(mCurrentPos).ncode 
								+ mZeroNumber);

						// Batch membership is what onPostExecute matches replies against and what
						// SEARCH_GCID later turns into rows.
						mTempContacts.add(mSearchContacts.get(mCurrentPos));
					} else {
						continue;
					}
					mCurrentPos++;
				} else {
					break;
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			// POSTs type, searchword and ctn with 15-second timeouts; any exception is reported as
			// ERROR_CONNECTION_TIME_OUT.
			try {
				SettingUtil.installDefaultCertificate(ContactsSearchActivity.this);
				connection = SettingUtil.openConnection(params[0]);
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				
				// request param : type, searchword, ctn
				HashMap<String, String> params2 = new HashMap<String, String>();
				
				params2.put("type", "1");
				params2.put("searchword", numbers.toString());
				params2.put("ctn", SettingUtil.getDecryptedCtnNumber(ContactsSearchActivity.this));
				
				log(true, "number = " + numbers.toString());
				
				OutputStream os;
				try {
					connection.connect();
					os = connection.getOutputStream();
				} catch (SSLHandshakeException se) {
					SettingUtil.installServerCertificate(ContactsSearchActivity.this);
					
					connection.disconnect();
					connection = SettingUtil.openConnection(params[0]);
					connection.setReadTimeout(15000);
					connection.setConnectTimeout(15000);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					
					os = connection.getOutputStream();
				}
				
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(SettingUtil.buildQueryString(params2));

				writer.flush();
				writer.close();
				os.close();
				
				// Connect & receive
				StringBuilder sb = new StringBuilder();
				int responseCode = connection.getResponseCode();
				// A status other than 200 leaves the response an empty string rather than null.
				if (responseCode == 200) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							connection.getInputStream()));
					String line = null;
					
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					reader.close();
				}
				
				response = sb.toString();
				
				connection.disconnect();
			} catch(Exception e) {
				e.printStackTrace();
				errorCode = ERROR_CONNECTION_TIME_OUT;
				return false;
			} finally {
				if(connection != null) {
					connection.disconnect();
				}
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			// Parsing stores each element's text under the current start tag name; END_TAG clears
			// the name, so text between elements is ignored.
			if(errorCode == ERROR_NONE) {
				if(response != null) {
					log(true, response);
					
					// Get response value
					try {
						XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
						parser.setInput(new StringReader(response));
						
						int eventType = parser.getEventType();
						String tagName = "";
						
						String code = "";
						
						String type = "";
						String value = "";
						String ncode = "";
						String searchword = "";
						
						ArrayList<SearchInfo> infos = new ArrayList<SearchInfo>();
						
						while(eventType != XmlPullParser.END_DOCUMENT) {
							switch(eventType) {
							case XmlPullParser.START_TAG:
								tagName = parser.getName();
								break;
							case XmlPullParser.END_TAG:
								// Each closing info element saves one result; ncode is not reset,
								// so it carries over to the next info.
								if(parser.getName() != null && parser.getName().equals("info")) {
									infos.add(new SearchInfo(type, value, ncode, searchword));
									
									type = "";
									value = "";
									searchword = "";
								}
								tagName = "";
								break;
							case XmlPullParser.TEXT:
								if(tagName != null && tagName.equals("code")) {
									code = parser.getText();
								} else if(tagName != null && tagName.equals("type")) {
									type = parser.getText();
								} else if(tagName != null && tagName.equals("value")) {
									value = parser.getText();
								} else if(tagName != null && tagName.equals("ncode")) {
									ncode = parser.getText();
								} else if(tagName != null && tagName.equals("searchword")) {
									searchword = parser.getText();
								}
								break;
							}	
							
							eventType = parser.next();
						}
						
						// "success" with results merges ids, "success" without results is
						// ERROR_INVALID_RESPONSE, "failure" is no error and adds no ids, and any
						// other code is ERROR_SERVER_ERROR.
						if(code.equals("success")) {
							if(infos.size() > 0) {
								// Set gcid to contact array
								int gcidArraySize = infos.size();
								// Each result goes to the first batch contact whose rebuilt key
								// equals its searchword; several results for one key are
								// comma-joined. Example: values "a" then "b" for key "12345" give
								// gcid "a,b".
								for(int i = 0; i < gcidArraySize; i++) {
									
									int tempContactSize = mTempContacts.size();
									for(int j = 0; j < tempContactSize; j++) {
										String searchword2 = mTempContacts.get(j).ncode +
												(mTempContacts.get(j).telno.charAt(0) == '0' 
													? mTempContacts.get(j).telno.substring(1) : mTempContacts.get(j).telno);
										
										if(infos.get(i).searchword.equals(searchword2)) {
											if(mTempContacts.get(j).gcid.equals("")) {
												mTempContacts.get(j).gcid = infos.get(i).value;
											} else {
												mTempContacts.get(j).gcid = mTempContacts.get(j).gcid
														+ "," + infos.get(i).value;
											}
											break;
										}
									}
								}
							} else {
								log(true, "Result code is success, but gcid is null");
								errorCode = ERROR_INVALID_RESPONSE;
							}
						} else if(!code.equals("failure")) {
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
			}
			
			// An error stops the search through ERROR; otherwise SEARCH_GCID turns this batch into
			// rows and starts the next request.
			if(errorCode != ERROR_NONE) {
				Message msg = mSearchHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("errorCode", errorCode);
				msg.what = MSG_TYPE_ERROR;
				msg.setData(bundle);
				mSearchHandler.sendMessage(msg);
			} else {
				mSearchHandler.sendEmptyMessage(MSG_TYPE_SEARCH_GCID);
			}
			
			log(true, "SearchTask ended...");
			super.onPostExecute(result);
		}
		
		/**
		 * One info element from the reply; only searchword and value are read when merging.
		 */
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
	
	class SaveTask extends AsyncTask<String, Integer, Boolean>
	{
		private HttpURLConnection connection = null;
		private String response;
		private int errorCode = ERROR_NONE;

		@Override
		protected void onPreExecute()
		{
			log(true, "SaveTask started...");
			super.onPreExecute();
		}

		/**
		 * Loads the password if onCreate found none, then builds one request from mTempContacts
		 * starting at mCurrentPos.
		 */
		@Override
		protected Boolean doInBackground(String... params)
		{
			try {
				
				if(mLoginPW.equals("")){
					mLoginPW = getLoginPassword();
				}
				
				SettingUtil.installDefaultCertificate(ContactsSearchActivity.this);
				connection = SettingUtil.openConnection(params[0]);
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				
				// iterate
				StringBuilder names = new StringBuilder("");
				StringBuilder numbers = new StringBuilder("");
				StringBuilder ncodes = new StringBuilder("");
				StringBuilder gcids = new StringBuilder("");
				// Builds four '|'-joined lists in the same order, up to 500 rows, advancing
				// mCurrentPos on this worker thread; e.g. two rows give telno "111|222". Only
				// names are URL-encoded.
				for(int i = 0; i < MAX_UPLOAD_COUNT; i++) {
					if(mCurrentPos < mTempContacts.size()) { 
						
						if(i > 0) {
							names.append('|');
							numbers.append('|');
							ncodes.append('|');
							gcids.append('|');
						}
						
						names.append(SettingUtil.urlEncode(mTempContacts.get(mCurrentPos).name));
						numbers.append(mTempContacts.get(mCurrentPos).telno);
						ncodes.append(mTempContacts.get(mCurrentPos).ncode);
						gcids.append(mTempContacts.get(mCurrentPos).gcid);
						
						mCurrentPos++;
					} else {
						break;
					}
				}
				
				log(true, "names = " + names.toString());
				log(true, "numbers = " + numbers.toString());
				log(true, "ncodes = " + ncodes.toString());
				log(true, "gcids = " + gcids.toString());
				
				// request param : id, type, name, telno, ncode, gcid, password
				HashMap<String, String> params2 = new HashMap<String, String>();
				
				// Request parameters: account id, type 1, the four lists and the login password.
				params2.put("id", mDataMgr.getAccountId());
				params2.put("type", "1");
				params2.put("name", names.toString());
				params2.put("telno", numbers.toString());
				params2.put("ncode", ncodes.toString());
				params2.put("gcid", gcids.toString());
				params2.put("password", mLoginPW);
				
				log(false, "Server_PassWord_13 : ****");
				
				OutputStream os;
				try {
					connection.connect();
					os = connection.getOutputStream();
				} catch (SSLHandshakeException se) {
					SettingUtil.installServerCertificate(ContactsSearchActivity.this);
					
					connection.disconnect();
					connection = SettingUtil.openConnection(params[0]);
					connection.setReadTimeout(15000);
					connection.setConnectTimeout(15000);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					os = connection.getOutputStream();
				}
				
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(SettingUtil.buildQueryString(params2));

				writer.flush();
				writer.close();
				os.close();
				
				// Connect & receive
				StringBuilder sb = new StringBuilder();
				int responseCode = connection.getResponseCode();
				if(responseCode == 200) {
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							connection.getInputStream()));
					String line = null;
					
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					reader.close();
				}
				
				response = sb.toString();
				
				connection.disconnect();
			} catch(Exception e) {
				// Any exception is reported as ERROR_CONNECTION_TIME_OUT; the task returns true
				// either way, so onPostExecute goes by errorCode only.
				e.printStackTrace();
				errorCode = ERROR_CONNECTION_TIME_OUT;
				if(connection != null) {
					connection.disconnect();
				}
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{			
			// Reads update, code and version at top level and one row per address element; a
			// non-numeric seq throws and becomes ERROR_PARSING_ERROR.
			if(errorCode == ERROR_NONE) {
				if(response != null) {
					log(true, response);
					
					String update = "";
					String code = "";
					String version = "";
					int seq = -1;
					String name = "";
					String telno = "";
					String ncode = "";
					String gcid = "";
					
					// Get response value
					try {
						XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
						parser.setInput(new StringReader(response));
						
						int eventType = parser.getEventType();
						String tagName = "";
					
						while(eventType != XmlPullParser.END_DOCUMENT) {
							
							switch(eventType) {
							case XmlPullParser.START_TAG:
								tagName = parser.getName();
								break;
							case XmlPullParser.END_TAG:
								// Closing address saves the row and resets the fields so the next
								// address starts empty.
								if(parser.getName().equals("address")) {
									mServerContacts.add(new ContactInfo(seq, name, telno, ncode, gcid));

									log(true, "seq = " + seq + ", name = " + name
											+ ", telno = " + telno + ", ncode = " + ncode
											+ ", gcid = " + gcid);
									
									seq = -1;
									name = "";
									telno = "";
									ncode = "";
									gcid = "";
								}
								tagName = "";
								break;
							case XmlPullParser.TEXT:
								if(tagName != null && tagName.equals("update")) {
									update = parser.getText();
								} else if(tagName != null && tagName.equals("code")) {
									code = parser.getText();
								} else if(tagName != null && tagName.equals("version")) {
									version = parser.getText();
								} else if(tagName != null && tagName.equals("seq")) {
									seq = Integer.parseInt(parser.getText());
								} else if(tagName != null && tagName.equals("name")) {
									name = parser.getText();
								} else if(tagName != null && tagName.equals("telno")) {
									telno = parser.getText();
								} else if(tagName != null && tagName.equals("ncode")) {
									ncode = parser.getText();
								} else if(tagName != null && tagName.equals("id")) {
									gcid = parser.getText();
								}
								break;
							}
							eventType = parser.next();
						}
					} catch(Exception e) {
						e.printStackTrace();
						errorCode = ERROR_PARSING_ERROR;
					}
					
					// This check runs after the parser loop even when parsing stopped on an
					// exception. The DB is rewritten only when the whole reply parsed; otherwise
					// errorCode reports the parse error.
					if(errorCode == ERROR_NONE && update.equals("success")) {
						// With rows, every local friend is deleted, then this user's favorites
						// (seq, f_seq) are read to carry favorite state into the new rows.
						if(mServerContacts.size() > 0) {
							// Update contacts DB
							mDataMgr.deleteFriend();
							
							Cursor c = mDataMgr.getFavoritesOnlyFseq(mUserId);
							
							ArrayList<Integer> seqArray = new ArrayList<Integer>();
							ArrayList<Integer> fseqArray = new ArrayList<Integer>();
							
							if(c != null) {
								if(c.getCount() > 0) {
									c.moveToFirst();
									do {
										int seqCol = c.getColumnIndex("seq");
										int fseqCol = c.getColumnIndex("f_seq");
										seqArray.add(c.getInt(seqCol));
										fseqArray.add(c.getInt(fseqCol));
									} while(c.moveToNext());
								}
								c.close();
							}
							
							boolean[] matched = new boolean[fseqArray.size()];
							ContentValues[] values = new ContentValues[mServerContacts.size()];
							for(int i = 0; i < mServerContacts.size(); i++) {
								values[i] = new ContentValues();
								
								ContactInfo info = mServerContacts.get(i);
								
								boolean isFav = false;
								boolean isExist = false;
								
								int favId = -1;
								
								int size = fseqArray.size();
								
								// A favorite matches when its f_seq equals the server seq.
								// Example: favorite seq 7 with f_seq 42 gives server row 42
								// is_favorites 1 and favor_index 7; unmatched rows get 0 and -1.
								for (int j = 0; j < size; j++) {
									if (info.seq == fseqArray.get(j)) {
										isFav = true;
										isExist = true;
										favId = seqArray.get(j);
										matched[j] = true;
										break;
									}
								}
								
								values[i].put("seq", info.seq);
								values[i].put("name", info.name);
								
								values[i].put("number", info.telno);
								values[i].put("nation_number", info.ncode != null ? info.ncode : "");
								values[i].put("account_id", info.gcid != null ? info.gcid : "");
								
								values[i].put("is_favorites", isFav ? 1 : 0);
								values[i].put("favor_index", favId);
								values[i].put("raw_contact_id", -1);
								// Initial and both sort-order columns are derived from the name
								// for list indexing.
								values[i].put("initial", ContactNameUtil.getInitialname(info.name));
								values[i].put("sort_order", ContactNameUtil.getSearchSortOrder(info.name, false));
								values[i].put("sort_order_kor", ContactNameUtil.getSearchSortOrder(info.name, true));
							}
							// Favorites whose friend is no longer on the server are dropped.
							for (int j = 0; j < fseqArray.size(); j++) {
								if(!matched[j]) {
									mDataMgr.deleteFavoriteBySeq(fseqArray.get(j) + "");
								}
							}

							// All new friend rows are inserted in one bulk call.
							mContext.getContentResolver().bulkInsert(GBContactsProvider.CONTENT_URI_FRIENDS, values);
							mServerContacts.clear();
						} else {
							log(true, "There is no data to insert to DB!!!");
							
							mDataMgr.deleteFriend();
							mDataMgr.deleteFavoriteByOwner(mUserId);
						}
						
						// The reply's version is stored and the dialer's contact list refreshed
						// after every successful batch.
						mDataMgr.setContactsVersion(version);
						ContactsMain.getInstance().updateContactListForDialer(null, "search");
						
					} else if(errorCode == ERROR_NONE && !update.equals("failure")) {
						log(true, "Error : Server error!!!");
						errorCode = ERROR_SERVER_ERROR;
					}
				} else {
					log(true, "Error : Server response is null!!!");
					errorCode = ERROR_INVALID_RESPONSE;
				}
			}
			
			// Errors go to ERROR; success sends UPLOAD, which starts the next batch or ends the
			// upload.
			if(errorCode != ERROR_NONE) {
				Message msg = mUploadHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("errorCode", errorCode);
				msg.what = MSG_TYPE_ERROR;
				msg.setData(bundle);
				mUploadHandler.sendMessage(msg);
			} else {
				mUploadHandler.sendEmptyMessage(MSG_TYPE_UPLOAD);
				
				// Set after each successful batch when the launching intent asked for "new_add".
				if (mHomeFavorite != null && !mHomeFavorite.equals("")
						&& mHomeFavorite.equals("new_add")) {

					setResult(Activity.RESULT_OK, null);
				}
			}
			
			log(true, "SaveTask ended...");
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Cancels the load and search tasks and marks no search running; with no rows found the
	 * activity is closed. Called by ERROR, END and onDestroy.
	 */
	private void resetSearch() {
		if(mLoadOemTask != null) {
			mLoadOemTask.cancel(true);
			mLoadOemTask = null;
		}
		
		if(mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		
		mCurrentPos = -1;
		
		if(mContactsInfo != null && mContactsInfo.size() == 0) {
			finish();
		}
	}
	
	/**
	 * Counts only positions whose value is true, since the sparse array may keep unchecked
	 * entries.
	 */
	private int getCheckedCount() {
		int checkCount = 0;

		SparseBooleanArray checkedItems = mSearchList.getCheckedItemPositions();

		for (int i = 0; i < checkedItems.size(); i++) {
			int key = checkedItems.keyAt(i);
			if (mSearchList.isItemChecked(key)) {
				checkCount++;
			}
		}

		return checkCount;
	}
	
	/**
	 * Needs setContentView done and mSearchAllCbox already assigned in onCreate, because listeners
	 * are attached to it here.
	 */
	private void initViews() {
		LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar);
        // The title bar and the list backgrounds are tiled horizontally; the bottom bar bitmap is
        // set without tiling.
        titleBar.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.top_bg)));
        Drawable d = titleBar.getBackground();
        if(d != null) {
        	BitmapDrawable titleBg = (BitmapDrawable) d;
        	titleBg.setTileModeX(Shader.TileMode.REPEAT);
        	titleBar.setBackgroundDrawable(titleBg);
        }
		
        RelativeLayout buttonArea = (RelativeLayout) findViewById(R.id.button_area);
        buttonArea.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.bg_bottom_btn)));
		Drawable b = buttonArea.getBackground();
		if(b != null) {
			BitmapDrawable bottomBg = (BitmapDrawable) b;
			buttonArea.setBackgroundDrawable(bottomBg);
		}
        
        mBackBtn = (ImageView)findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        
		mSearchAfterRelativeLayout = (RelativeLayout)findViewById(R.id.contacts_search_after_layout);
        mDuringSearchingLayout = (LinearLayout)findViewById(R.id.druing_searching_layout);
        mAfterSearchingTxt = (TextView)findViewById(R.id.after_searching);
        mSearchingCountTxt = (TextView)findViewById(R.id.searching_count_txt);
        mAddBtn = (Button)findViewById(R.id.add_btn);
        mAddBtn.setOnClickListener(this);
        mSearchAdapter = new SearchAdapter(this, R.layout.contacts_search_item_checkable, mContactsInfo);
        mSearchList = (ListView)findViewById(R.id.contacts_search_list);
        
        mSearchList.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.pattern_h864)));
        Drawable list = mSearchList.getBackground();
        if(list != null) {
        	BitmapDrawable searchListBg= (BitmapDrawable) list;
        	searchListBg.setTileModeX(Shader.TileMode.REPEAT);
        	mSearchList.setBackgroundDrawable(searchListBg);
        }
        
        mSearchList.setAdapter(mSearchAdapter);
        mSearchList.setDivider(null);
        mSearchList.setItemsCanFocus(false);
        // Multiple choice lets the ListView keep each row's checked state, which the upload reads.
        mSearchList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Keeps the select-all box and the add button in step with how many rows are checked.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int checkedCount = getCheckedCount();
				if (checkedCount == mSearchList.getCount()) {
					mSearchAllCbox.setChecked(true);
				} else {
					mSearchAllCbox.setChecked(false);
				}

				if (checkedCount <= 0) {
					mAddBtn.setEnabled(false);
				} else {
					mAddBtn.setEnabled(true);
				}
			}
        	
		});
        mProgressBar = (ProgressBar)findViewById(R.id.search_progressbar);
        
        // Fires on any change, including setChecked from code, and turns the add button on or off.
        mSearchAllCbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if(isChecked) {	
					mAddBtn.setEnabled(true);
				}else {
					mAddBtn.setEnabled(false);
				}
								
			}
        });
        
        
        // Fires only on a user click and checks or unchecks every row to match the box.
        mSearchAllCbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSearchAllCbox.isChecked())
				{			
					for (int i = 0; i < mSearchList.getCount(); i++) {
						mSearchList.setItemChecked(i, true);
					}
				}
				else
				{	
					for (int i = 0; i < mSearchList.getCount(); i++) {
						mSearchList.setItemChecked(i, false);
					}	
				}

			}
		});
		
	}
	
	/**
	 * Without Wi-Fi or mobile data only a toast is shown and no search starts.
	 */
	private void startSearch() {
		if(!ClientPhoneApp.getInstance().isWifiAvailable() && 
				!ClientPhoneApp.getInstance().isDataNetworkAvailable()) {
			
			Toast.makeText(this, R.string.contacts_network_unavailable, Toast.LENGTH_SHORT).show();
		} else {
			mSearchHandler.sendEmptyMessage(MSG_TYPE_START);
		}
	}
	
	/**
	 * Builds rows from mContactsInfo, reusing recycled views.
	 */
	public class SearchAdapter extends ArrayAdapter<ContactInfo> {
		private ArrayList<ContactInfo> mList;
		private Context mContext;
		private int mResId;
		private LayoutInflater mInflater;
		
		public SearchAdapter(Context context, int textResourceId, 
				ArrayList<ContactInfo> objects) {
			super(context, textResourceId, objects);
			mContext = context;
			mResId = textResourceId;
			mList = objects;
			
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ContactInfo info = mList.get(position);
			if (v == null) {
				v = mInflater.inflate(mResId, null);
			}
			
			if (info != null) {
				TextView itemNameTxt = (TextView) v.findViewById(R.id.contacts_search_item_name);
				TextView itemphoneTxt = (TextView) v.findViewById(R.id.contacts_search_item_number);
				TextView accountName = (TextView) v.findViewById(R.id.contacts_search_item_account_name);
				LinearLayout account = (LinearLayout) v.findViewById(R.id.contacts_search_account_layout);
                CheckBox cb = (CheckBox) v.findViewById(R.id.cb_contacts_search_item);
                
                itemNameTxt.setText(info.name);
				
				// The account line is shown only for rows that have an id.
				if (info.gcid != null && !info.gcid.equals("")) {
					account.setVisibility(View.VISIBLE);
					accountName.setText(info.gcid);
				} else {
					account.setVisibility(View.GONE);
				}
	
				// The number is formatted from its nation code and local part by the country
				// manager.
				itemphoneTxt.setText(mCountryMgr.getDisplayNumber(info.ncode, info.telno));
				
				// The row's own CheckBox is set checked whenever the row has data.
				cb.setChecked(true);
			}
			
			return v;
		}
	}
	
	/**
	 * Returns the password from the first user-info row, or "" when there is none.
	 */
	private String getLoginPassword(){
		
		String passWord = "";
		
		Cursor cusor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, 
				LoginPassWordProjection, null, null, null);
		int userPassWordColumnIndex = cusor.getColumnIndex("user_password");
		if (cusor != null) {
			
			if (cusor.moveToFirst() && cusor.getCount() > 0) {
				
				passWord = cusor.getString(userPassWordColumnIndex);
				
				log(false, "UserPassword : ****");
			}
			
			cusor.close();
		}
		
		return passWord;
	}
	
	/**
	 * The debug flag is handed to LogHelper with this class's tag.
	 */
	private static void log(boolean debug, String s) {
		LogHelper.logMessage(debug, TAG, s);
	}
	
	/**
	 * Marks a user action so END does not start its own upload; with rows it ends the search, then
	 * starts the upload, both queued in that order on the main looper.
	 */
	@Override
	public void onBackPressed() {
		
		mBtnClicked = true;
		
		if(!ClientPhoneApp.getInstance().isWifiAvailable() && 
				!ClientPhoneApp.getInstance().isDataNetworkAvailable()) {
			Toast.makeText(ContactsSearchActivity.this, R.string.contacts_network_unavailable, Toast.LENGTH_SHORT).show();
		} 
		
		if(mContactsInfo.size() <= 0) {
			finish();
		} else {
			mSearchHandler.sendEmptyMessage(MSG_TYPE_END);	
			mUploadHandler.sendEmptyMessage(MSG_TYPE_START);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Same steps as the back key.
		case R.id.back_btn:

			mBtnClicked = true;
			
			if(!ClientPhoneApp.getInstance().isWifiAvailable() && 
					!ClientPhoneApp.getInstance().isDataNetworkAvailable()) {
				Toast.makeText(this, R.string.contacts_network_unavailable, Toast.LENGTH_SHORT).show();
			} 
			
			if(mContactsInfo.size() <= 0) {
				finish();
			} else {
				mSearchHandler.sendEmptyMessage(MSG_TYPE_END);
				mUploadHandler.sendEmptyMessage(MSG_TYPE_START);
			}
			break;
		case R.id.add_btn:
			mBtnClicked = true;
			
			if(mContactsInfo.size() <= 0) {
				mAddBtn.setEnabled(false);
			}
			
			// START and END both set the stop label, so once searching has begun this branch ends
			// the search and starts the upload.
			if(mAddBtn.getText().toString().equals(getResources().getString(R.string.contacts_stop))) {
				mSearchHandler.sendEmptyMessage(MSG_TYPE_END);	
				mUploadHandler.sendEmptyMessage(MSG_TYPE_START);
			} else {
				if(!ClientPhoneApp.getInstance().isWifiAvailable() && 
						!ClientPhoneApp.getInstance().isDataNetworkAvailable()) {
					Toast.makeText(this, R.string.contacts_network_unavailable, Toast.LENGTH_SHORT).show();
				} else {
					mUploadHandler.sendEmptyMessage(MSG_TYPE_START);
				}
			}
			
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SettingUtil.applyLocale(ContactsSearchActivity.this);
		
		mContext = getBaseContext();
		
		mDataMgr = new ContactsDataManager(mContext);
		mCountryMgr = new CountryDataManager(mContext);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_search);
		
		mCheckboxRelativeLayout = (RelativeLayout)findViewById(R.id.contacts_search_checkbox_layout);
		mSearchAllCbox = (CheckBox)findViewById(R.id.contacts_search_all_checkbox);
		
		// Progress dialog shown during upload; it cannot be cancelled and swallows the first press
		// of the search key.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
					return true;
				} else {
					return false;
				}
			}
		});
		
		Intent i = getIntent();
        if(i != null) {
        	// Only the search action carries the home_favorite extra used after a save.
        	if(i.getAction().equals("com.priralio.GCAClient.contacts.action.SEARCH")) {
        		mHomeFavorite = i.getStringExtra("home_favorite");
        	}
        }

		// The user id selects and deletes this user's favorites when friends are rewritten.
		Cursor userCursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO,
				infoProjection, null, null, null);
		if (userCursor != null) { 
			if (userCursor.moveToFirst() && userCursor.getCount() > 0) {
				mUserId = userCursor.getString(USER_ID_INDEX);
			}
			userCursor.close();
		}
        
        initViews();
        // Only posts START, so the search begins after onCreate returns.
        startSearch();
        
        mLoginPW = getLoginPassword();
		
		log(false, "LoginPW : ****");
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops any running save, then the search tasks, before the activity goes away.
		if(mSaveTask != null) {
			mSaveTask.cancel(true);
			mSaveTask = null;
		}
		resetSearch();
		super.onDestroy();
		
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
