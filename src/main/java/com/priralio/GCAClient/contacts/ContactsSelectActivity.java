/*
 * Lets the user pick contacts from the local friends list in one of five modes, chosen in onCreate
 * from the intent action: delete, add to a favorite group, return one contact for CT or TT, or
 * return several contacts to invite. onCreate loads mCursor through getCursorByType and then
 * builds either the list screen (initViews) or the empty screen (showEmptyView). Search text swaps
 * mCursor through refreshSearchResults, and the index scrollbar jumps to a letter through
 * findIndexPosition. Deleting runs in this order: button, confirm dialog, requestDeleteContacts,
 * mDeleteHandler message 0, DeleteTask, then onPostExecute, which rebuilds the friends table from
 * the server reply and posts message 1 (error) or 2 (done). List positions map one to one onto
 * rows of mCursor, so every handler moves mCursor to the tapped position before it reads columns.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLHandshakeException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContactsSelectActivity extends Activity implements TextWatcher{

	/**
	 * Tag that writeLog passes to LogHelper for every message from this screen.
	 */
	private static final String TAG = ContactsSelectActivity.class.getSimpleName();
	private Context mContext;
	private LinearLayout mListFrame;
	private RelativeLayout mEmptyFrame;
	
	/**
	 * Delete request now running; mDeleteHandler creates it on message 0, and cancelDeleteTask
	 * clears it on messages 1 and 2.
	 */
	private DeleteTask mDeleteTask;
	private Dialog mProgressDialog;

	private ContactsIndexListAdapter mIndexListAdapter;
	private ContactsDataManager mDataMgr;
	
	private RelativeLayout mIndexPopupLayout;
	private TextView mIndexPopupTxt;
	/**
	 * Last scrollbar position acted on; it starts at -1 so the first selection always passes the
	 * change check in the scrollbar listener.
	 */
	private int mIndexScrollbarPosition = -1;
	
	private ContactsIndexScrollbar mIndexScrollbar;
	private ListView mContactsList;

	private TextView mEmptyTxt;
	private ExEditText mSearchEdt;
	private ImageView mBackBtn;
	private ImageView mBackBtnEmpty;
	private Button mDeleteBtn;
	private Button mCancelBtn;
	private Button mInviteAddBtn;
	private RelativeLayout mSearchRelativeLayout;
	private InputMethodManager imm;
	private LinearLayout mAddBtn;
	
	/**
	 * Timer that hides the index popup; showIndexPopup cancels the old one and makes a new one for
	 * each popup, so only the latest popup's one-second delay applies.
	 */
	private Timer mInvisibleTimer;
	private TimerTask mInvisibleTimerTask;
	
	private final int DLG_CONFIRM_DELETING = 1000;
	/**
	 * One of the ACTION_TYPE_* values, set in onCreate; it stays 0 (delete mode) when the action
	 * matches none of the five strings.
	 */
	private int mActionType = 0;

	/**
	 * Rows now shown in the list; refreshSearchResults and onActivityResult replace it, and
	 * onDestroy closes it.
	 */
	private Cursor mCursor;

	private CheckBox mSelectAllCbox;
	private LinearLayout mTitleLayout;

	/**
	 * Snapshot of the list's checked positions, taken when the delete or invite button is pressed;
	 * DeleteTask reads its keys on its worker thread.
	 */
	private SparseBooleanArray mSelectedItems;
	private final int CURSOR_TYPE_NORMAL = 0;
	private final int CURSOR_TYPE_SEARCH = 1;
	/**
	 * Picks between the full query and the mSearchWord query in getCursorByType.
	 */
	private int mCursorType = CURSOR_TYPE_NORMAL;
	
	/**
	 * initViews compares mActionType with the literals 0, 2, 3 and 4, which equal these constants,
	 * so renumbering them would break those checks.
	 */
	public static final int ACTION_TYPE_DELETE = 0;
	public static final int ACTION_TYPE_FAVORITE = 1;
	public static final int ACTION_TYPE_CT = 2;
	public static final int ACTION_TYPE_TT = 3;
	public static final int ACTION_TYPE_INVITE = 4;
	
	private LinearLayout mBtnLayout;
	/**
	 * Favorite group index from the "favor_index" extra; favorite mode passes it to insertFavorite
	 * and updateFriend.
	 */
	private int mFavoriteIdx = -1;

	/**
	 * Last search text seen; afterTextChanged re-queries only when the new text differs from it.
	 */
	private String mSearchWord = "";
	private RelativeLayout mSelectAllLayout;
	/**
	 * Stored login password sent with the delete request; onCreate reads it, and DeleteTask reads
	 * it again if it is still empty.
	 */
	private String mLoginPW = "";
	/**
	 * These three invite counters come in as string extras and go through Integer.parseInt on each
	 * invite tap, so in invite mode they must be present and numeric.
	 */
	private String mInviteLimit = "";
	private String mInviteCurrent = "";
	private String mCurrentItem = "";
	private final int TYPE_NORMAL = 0;
	private final int TYPE_EMPTY = 1;
	private final int TYPE_SEARCH = 2;
	/**
	 * TYPE_NORMAL while the list frame shows, TYPE_EMPTY after showEmptyView.
	 */
	private int mCurrentState = TYPE_NORMAL;
	private final int DLG_CONFIRM_GET_CONTACTS_FROM_OEM = 2000;
	/**
	 * Request codes for startActivityForResult; onActivityResult reloads the list after either one
	 * returns RESULT_OK.
	 */
	private final int ACTIVITY_RESULT_NEW = 100;
	private final int ACTIVITY_RESULT_OEM = 200;

	/**
	 * Meaning of msg.what in mDeleteHandler: 0 starts the request, 1 reports an error, 2 reports
	 * success.
	 */
	private final int MSG_TYPE_START = 0;
	private final int MSG_TYPE_ERROR = 1;
	private final int MSG_TYPE_END = 2;

	/**
	 * Codes carried in the "errorCode" bundle of message 1; doInBackground maps every exception to
	 * ERROR_CONNECTION_TIME_OUT, and onPostExecute sets the other codes.
	 */
	private final int ERROR_NONE = 0;
	private final int ERROR_CONNECTION_TIME_OUT = 1;
	private final int ERROR_SOCKET_TIME_OUT = 2;
	private final int ERROR_INVALID_RESPONSE = 3;
	private final int ERROR_PARSING_ERROR = 4;
	private final int ERROR_SERVER_ERROR = 5;
	private final int ERROR_UNKNOWN_ERROR = 6;

	/**
	 * Left and right icons of the search box; afterTextChanged shows stopDrawable on the right
	 * only while there is search text.
	 */
	private Drawable searchDrawable;
	private Drawable stopDrawable;

	/**
	 * Parallel lists built by the invite button, one entry in each per checked row, and returned
	 * as "InviteName" and "InvitePhoneNum".
	 */
	private ArrayList<SelectNameList> mSelectName = new ArrayList<SelectNameList>();
	private ArrayList<SelectNumberList> mSelectNum = new ArrayList<SelectNumberList>();
	
	/**
	 * Built while the activity is constructed, so it runs on the main thread; the Timer posts here
	 * because views may only be changed on that thread. The message type is not checked, so any
	 * message hides the popup.
	 */
	private Handler mTimerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			mIndexPopupLayout.setVisibility(View.GONE);
		}
	};
	
	/**
	 * cancel(true) may interrupt the worker thread; the reference is then dropped so the next
	 * start makes a fresh task.
	 */
	private void cancelDeleteTask() {
		if (mDeleteTask != null) {
			mDeleteTask.cancel(true);
			mDeleteTask = null;
		}
	}
	
	/**
	 * Expects mCursor to be on its first row, so both callers call moveToFirst first. It walks
	 * forward and counts rows until a row's initial matches the index letter, and returns that
	 * count as the list position, or -1 at the end. Example: initials A, A, B with index "B"
	 * returns 2. The cursor is left on the matched row.
	 */
	private int findIndexPosition(int position, String index) {
		int count = 0;
		
		int columnIndex = mCursor.getColumnIndex("initial");

		do {
			String initial = mCursor.getString(columnIndex);
			// Only the first character of the stored initial is compared.
			if (initial != null && initial.length() >= 1) {
				initial = initial.substring(0, 1);
			}
			
			if (initial != null && initial.length() >= 1) {
				// The "#" bucket takes any initial that starts with a digit or is a special
				// character, as ContactNameUtil decides.
				if (index.equals("#")) {
					if (ContactNameUtil.startsWithDigit(initial) || ContactNameUtil.isSpecialCharacter(initial)) {
							return count;
					}
				} else {
					if (initial.equals(index)) {
						return count;	
					}
				}
			}
			count++;
		} while (mCursor.moveToNext());
		
		return -1;
	}
	
	/**
	 * Picks the data manager query for each mode, with its search variant filtered by mSearchWord.
	 * For example, invite mode with CURSOR_TYPE_SEARCH calls getFriendsWithOutGCIDBySearchWord. An
	 * unknown type returns null, and onCreate's null check then shows the empty view.
	 */
	private Cursor getCursorByType(int type, int cursorType) {
		switch(type) {
			case ACTION_TYPE_DELETE:
				if (cursorType == CURSOR_TYPE_NORMAL) {
					return mDataMgr.getFrends();
				}
				else {
					return mDataMgr.getFrendsBySearchWord(mSearchWord);
				}
			case ACTION_TYPE_FAVORITE:
				if (cursorType == CURSOR_TYPE_NORMAL) {
					return mDataMgr.getFrendsWithoutFavorites();
				}
				else {
					return mDataMgr.getFrendsWithoutFavoritesBySearchWord(mSearchWord);
				}
			case ACTION_TYPE_CT:
				if (cursorType == CURSOR_TYPE_NORMAL) {
					return mDataMgr.getFriendsWithGCID();	
				}
				else {
					return mDataMgr.getFriendsWithGCIDBySearchWord(mSearchWord);
				}
			case ACTION_TYPE_TT:
				if (cursorType == CURSOR_TYPE_NORMAL) {
					return mDataMgr.getFriendsTTAvailable();
				}
				else {
					return mDataMgr.getFriendsTTAvailableBySearchWord(mSearchWord);
				}
			case ACTION_TYPE_INVITE:
				if (cursorType == CURSOR_TYPE_NORMAL) {
					return mDataMgr.getFriendsWithOutGCID();
				}
				else {
					return mDataMgr.getFriendsWithOutGCIDBySearchWord(mSearchWord);
				}
			default:
				return null;
		}
	}
	
	/**
	 * The array from getCheckedItemPositions can keep false entries for rows that were checked and
	 * then unchecked, so each key is checked again. Example: check rows 1 and 3, then uncheck 3,
	 * and the array has 2 keys but this returns 1.
	 */
	private int getCheckedItemCount() {
		int i = 0;
		SparseBooleanArray pos = mContactsList.getCheckedItemPositions();
		for (int j = 0; j < pos.size(); j++) {
			int idx = pos.keyAt(j);
			if (mContactsList.isItemChecked(idx)) {
				i++;
			}
		}
		return i;
	}
		
	/**
	 * Builds the list screen for the current mCursor and mActionType. onCreate calls it when there
	 * are rows, and onActivityResult calls it again after a reload, which hides the empty frame
	 * and sets every listener again.
	 */
	private void initViews() {
		mEmptyFrame.setVisibility(View.GONE);
		mListFrame.setVisibility(View.VISIBLE);
		mCurrentState = TYPE_NORMAL;

		mDeleteBtn = (Button) findViewById(R.id.contacts_delete_button);
		mInviteAddBtn = (Button) findViewById(R.id.contacts_add_button);
		
		// Invite mode turns the second button into an OK button and hides the delete button.
		if(mActionType == 4) {
			mInviteAddBtn.setVisibility(View.VISIBLE);
			mInviteAddBtn.setText(getResources().getString(R.string.string_popup_btn_ok));
			mDeleteBtn.setVisibility(View.GONE);
		}
		
		mTitleLayout = (LinearLayout)findViewById(R.id.title_bar);
		mSelectAllLayout = (RelativeLayout)findViewById(R.id.select_all_layout);
		mBtnLayout = (LinearLayout)findViewById(R.id.button_layout);
		// All three bars start hidden, and the mode checks below turn on the ones each mode needs.
		mTitleLayout.setVisibility(View.GONE);
		mSelectAllLayout.setVisibility(View.GONE);
		mBtnLayout.setVisibility(View.GONE);

		Bitmap topBg = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable newBg = new BitmapDrawable(topBg);
		newBg.setTileModeX(Shader.TileMode.REPEAT);

		if(mActionType == 4) {
			mSelectAllLayout.setVisibility(View.GONE);
			mBtnLayout.setVisibility(View.VISIBLE);
		}
		
		// Only delete mode has the select-all bar; every other mode shows a title bar whose back
		// button finishes without a result.
		if(mActionType == 0) {
			mSelectAllLayout.setVisibility(View.VISIBLE);
			mBtnLayout.setVisibility(View.VISIBLE);
			mSelectAllLayout.setBackgroundDrawable(newBg);
		} else {
			mTitleLayout.setVisibility(View.VISIBLE);
			mTitleLayout.setBackgroundDrawable(newBg);
			mBackBtn = (ImageView) findViewById(R.id.back_btn);
			mBackBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		Bitmap searchBg = BitmapFactory.decodeResource(getResources(), R.drawable.search_bg);
		BitmapDrawable bd = new BitmapDrawable(searchBg);
		bd.setTileModeX(Shader.TileMode.REPEAT);
		searchLayout.setBackgroundDrawable(bd);
		
		mSearchEdt = (ExEditText) findViewById(R.id.search_etxt);
		// The text cursor stays hidden until the box is touched; RightDrawableOnTouchListener
		// turns it on and the list touch handler turns it off again.
		mSearchEdt.setCursorVisible(false);
		mSearchEdt.addTextChangedListener(this);
		// A release on the right-hand clear icon empties the text, and afterTextChanged then also
		// refreshes because the text changed. The event is turned into ACTION_CANCEL so the edit
		// box does not treat the release as a tap.
		mSearchEdt.setOnTouchListener(new RightDrawableOnTouchListener(mSearchEdt) {
		        @Override
		        public boolean onDrawableTouch(final MotionEvent event) {
		        	mSearchEdt.setText("");
		            event.setAction(MotionEvent.ACTION_CANCEL);
		            refreshSearchResults();
		            return false;
		        }
		});

		searchDrawable = getResources().getDrawable(R.drawable.address_research_icon );
		stopDrawable = getResources().getDrawable(R.drawable.stop_icon );

		// setCompoundDrawables draws only within the bounds already set on each drawable, so
		// bounds must be set before the icons are attached.
		searchDrawable.setBounds(0, 0, searchDrawable.getIntrinsicWidth(), searchDrawable.getIntrinsicHeight());
		stopDrawable.setBounds(0, 0, searchDrawable.getIntrinsicWidth(), stopDrawable.getIntrinsicHeight());
		
		mSearchEdt.setCompoundDrawables( searchDrawable, null, null, null);

		mEmptyTxt = (TextView)findViewById(R.id.empty);
		mEmptyTxt.setVisibility(View.GONE);

		// The adapter's third argument goes by mode: 1 for delete, 3 for invite, 2 for favorite,
		// CT and TT.
		if(mActionType == 0) {
			mIndexListAdapter = new ContactsIndexListAdapter(this, mCursor, 1);
		} else if(mActionType == 4) {
			mIndexListAdapter = new ContactsIndexListAdapter(this, mCursor, 3);
		} else {
			mIndexListAdapter = new ContactsIndexListAdapter(this, mCursor, 2);
		}
		
		mIndexPopupLayout = (RelativeLayout) findViewById(R.id.index_popup_layout);
		mIndexPopupTxt = (TextView) findViewById(R.id.index_popup_text);

		mContactsList = (ListView) findViewById(R.id.contacts_list_view);
		Bitmap listBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nation_2_pattern);
		BitmapDrawable listBackground = new BitmapDrawable(listBg);
		listBackground.setTileModeX(Shader.TileMode.REPEAT);
		mContactsList.setBackgroundDrawable(listBackground);
		mContactsList.setAdapter(mIndexListAdapter);
		mContactsList.setDivider(null);
		mContactsList.setItemsCanFocus(false);
		
		// Only delete and invite keep check marks; in the other modes a single tap finishes the
		// activity.
		if (mActionType == 0 || mActionType == 4) {
			mContactsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
		mContactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mActionType == ACTION_TYPE_DELETE) {
					// Keeps the select-all box and delete button in step with the checks. Example:
					// 5 rows with 5 checked ticks the box; 0 checked disables the button.
					// setChecked also fires the box's change listener, which sets the button
					// first.
					int itemCnt = getCheckedItemCount();
					if (itemCnt == mCursor.getCount()) {
						mSelectAllCbox.setChecked(true);
					}
					else {
						mSelectAllCbox.setChecked(false);
					}
					
					if (itemCnt <= 0) {
						mDeleteBtn.setEnabled(false);
					}
					else {
						mDeleteBtn.setEnabled(true);
					}
				}
				else if (mActionType == ACTION_TYPE_FAVORITE) {
					// Favorite mode adds the tapped row to group mFavoriteIdx, marks its friend
					// row as a favorite, and returns RESULT_OK with no data.
					mCursor.moveToPosition(position);
					int seqIdx = mCursor.getColumnIndex("seq");
					int nameIdx = mCursor.getColumnIndex("name");
					int numIdx = mCursor.getColumnIndex("number");
					int ncodeIdx = mCursor.getColumnIndex("nation_number");
					int gcidIdx = mCursor.getColumnIndex("account_id");

					int seq = mCursor.getInt(seqIdx);
					String name = mCursor.getString(nameIdx);
					String telno = mCursor.getString(numIdx);
					String code = mCursor.getString(ncodeIdx);
					String gcid = mCursor.getString(gcidIdx);
					String userId = mUserId;
					
					mDataMgr.insertFavorite(mFavoriteIdx, seq, name, telno, code, gcid, userId);
					
					// 즐겨찾는 그룹에 들어간 Friends row를 업데이트 해줌
					int id_idx = mCursor.getColumnIndex("_id");
					String row_id = mCursor.getString(id_idx);
					int favConfirm = 1;	//check if its favorites or not
					mDataMgr.updateFriend(row_id, null, null, null, null, favConfirm, mFavoriteIdx);					
					setResult(RESULT_OK, null);
					finish();
				}	
				else if (mActionType == ACTION_TYPE_CT || mActionType == ACTION_TYPE_TT) {
					// CT and TT modes put the tapped row's fields on the launching intent as
					// extras and return it.
					mCursor.moveToPosition(position);
					int nameIdx = mCursor.getColumnIndex("name");
					int numIdx = mCursor.getColumnIndex("number");
					int ncodeIdx = mCursor.getColumnIndex("nation_number");
					int gcidIdx = mCursor.getColumnIndex("account_id");

					String name = mCursor.getString(nameIdx);
					String telno = mCursor.getString(numIdx);
					String code = mCursor.getString(ncodeIdx);
					String gcid = mCursor.getString(gcidIdx);
					
					Intent intent = getIntent();
					intent.putExtra("phonenum", telno);
					intent.putExtra("ncode", code);
					intent.putExtra("id", gcid);
					intent.putExtra("name", name);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				
				else if(mActionType == ACTION_TYPE_INVITE){
					// itemCnt already includes the row just tapped. Example: limit 10, already
					// invited 6, current 2, checked 3 gives 11, which is over 10, so the tap is
					// undone and the limit dialog shows; with 2 checked the total is 10 and the
					// add button is enabled.
					int itemCnt = getCheckedItemCount();
					ContactsSelectActivity.writeLog(false, "checkedItemCount : "+ itemCnt);
					
					int invite_limit = Integer.parseInt(mInviteLimit);
					int total_invite = Integer.parseInt(mInviteCurrent) + Integer.parseInt(mCurrentItem) + itemCnt;
					
					if(total_invite > invite_limit) {
						mContactsList.setItemChecked(position, false);
						AlertDialog.Builder builder = new AlertDialog.Builder(ContactsSelectActivity.this);
				        builder.setTitle(R.string.setting_notify);
				        builder.setIcon(R.drawable.ic_dialog_menu_generic);
				        builder.setMessage(getResources().getString(R.string.invite_limit_message, mInviteLimit));
				        builder.setCancelable(false);
				        builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
				        	public void onClick(DialogInterface dialog, int which) {
				        		dialog.dismiss();
				        	}
				        });
				        builder.show();
					} else {
						mInviteAddBtn.setEnabled(true);
					}
				}
			}
		});

		// The index scrollbar sees each touch first; if it takes the touch, the list does not
		// scroll. Otherwise a press or move shows the scrollbar and hides the keyboard, and a
		// release hides the scrollbar.
		mContactsList.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean isConsumed = false;
				if (mIndexScrollbar != null && mIndexScrollbar.dispatchTouchEvent(event)) {
					isConsumed = true;
				} else {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							if (mIndexScrollbar != null) mIndexScrollbar.setIndexScrollVisible(View.GONE);		
							break;
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:
							if (mIndexScrollbar != null) mIndexScrollbar.setIndexScrollVisible(View.VISIBLE);	
							if (mSearchEdt != null) {
								ContactsMain.getInstance().hideSoftKeyboard(mSearchEdt);
								mSearchEdt.setCursorVisible(false);
							}
							break;
					}
				}
				return isConsumed;
			}
		});
			
		// Created after the touch listener above, which checks mIndexScrollbar for null for that
		// reason.
		mIndexScrollbar = new ContactsIndexScrollbar(mContext, mContactsList); 
		mIndexScrollbar.setIndexScrollListener(new ContactsIndexScrollbar.OnSelectedIndexScrollListener() {
			public void onSelectedIndexScroll(int position, String index) {
				// Repeated callbacks for the same position are ignored, so dragging within one
				// letter does not re-scan the cursor.
				if (mIndexScrollbarPosition != position) {
					mIndexScrollbarPosition = position;
					
					showIndexPopup(index, position);
					// moveToFirst is needed because findIndexPosition scans forward from the
					// current row and counts from there.
					if (mCursor != null && mCursor.moveToFirst()) {
						int index_position = findIndexPosition(position, index);
						if (index_position != -1) {
							mContactsList.setSelection(index_position);
						}
					}
				}
			}
		});
		
		if (mActionType == 0) {
			mSelectAllCbox = (CheckBox)findViewById(R.id.cb_contacts_select_all);
			// The box's checked state alone enables the delete button; the item click handler
			// keeps the box in step with the real checks.
			mSelectAllCbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if (arg1) {
						mDeleteBtn.setEnabled(true);
					} else {
						mDeleteBtn.setEnabled(false);
					}	
				}
			});
	
		
			// Ticking or unticking the box sets every row in mCursor to match.
			mSelectAllCbox.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(View v) {
					
					if (mSelectAllCbox.isChecked()) {
						for (int i=0;i<mCursor.getCount();i++) {
							mContactsList.setItemChecked(i, true);
						}
						mContactsList.getCheckedItemCount();
					} else {
						mContactsList.getCheckedItemCount();
						for (int i=0;i<mCursor.getCount();i++) {
							mContactsList.setItemChecked(i, false);
						}
					}
				}
			});
			
			// Nothing is checked yet, so the delete button starts disabled.
			int count = getCheckedItemCount();
			if (count <= 0) {
				mDeleteBtn.setEnabled(false);
			}
			mDeleteBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// The positions are read here, before the dialog, and DeleteTask uses this
					// snapshot.
					mSelectedItems = mContactsList.getCheckedItemPositions();
					
					showDialog(DLG_CONFIRM_DELETING);
				}
			});
			
			mCancelBtn = (Button)findViewById(R.id.contacts_cancel_button);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		if(mActionType == 4) {
			// The add button starts disabled until an invite tap stays within the limit.
			int count = getCheckedItemCount();
			if (count <= 0) {
				mInviteAddBtn.setEnabled(false);
			}
			// Copies the name, number and nation code of each checked row into mSelectName and
			// mSelectNum, in the same order, and returns both lists on the launching intent.
			mInviteAddBtn.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(View v) {
					
					Intent intent = getIntent(); 
					mSelectedItems = mContactsList.getCheckedItemPositions();
					
					int nameIdx = mCursor.getColumnIndex("name");
					int numIdx = mCursor.getColumnIndex("number");
					int ncodeIdx = mCursor.getColumnIndex("nation_number");
					
					String name; 
					String telno;
					String code;
					
					for (int j=0;j<mSelectedItems.size();j++) {
						int idx = mSelectedItems.keyAt(j);
						// Skips false entries left by unchecked rows, as getCheckedItemCount does.
						if (mContactsList.isItemChecked(idx)) {
							mCursor.moveToPosition(idx);
							if (mCursor != null && mCursor.getCount() > 0) {
								name = mCursor.getString(nameIdx);
								telno = mCursor.getString(numIdx);
								code = mCursor.getString(ncodeIdx);
								
								mSelectName.add(new SelectNameList(name));
								mSelectNum.add(new SelectNumberList(telno, code));
							}
						}
					}
					
					intent.putParcelableArrayListExtra("InviteName",mSelectName);
					intent.putParcelableArrayListExtra("InvitePhoneNum",mSelectNum);
					
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			mCancelBtn = (Button)findViewById(R.id.contacts_cancel_button);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}	
		// CT and TT lists show the empty text when reloaded with no rows, because only those modes
		// use mEmptyTxt here.
		if (mActionType == 3 || mActionType == 2) {
			if (mCursor.getCount() > 0) {
				mEmptyTxt.setVisibility(View.GONE);
			}
			else {
				mEmptyTxt.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Opens the new-contact screen; a RESULT_OK return reloads the list in onActivityResult.
	 */
	private void startNewContactActivity() {
		Intent intent = new Intent("com.priralio.GCAClient.contacts.action.NEW");
		intent.setClass(this, ContactsNewActivity.class);
		intent.putExtra("home_favorite", "new_add");
		startActivityForResult(intent, ACTIVITY_RESULT_NEW);
	}
	
	/**
	 * Shows the popup only when the letter has at least one row, found by scanning from the first
	 * row. Each call cancels the previous timer and schedules a hide after 1000 ms.
	 */
	private void showIndexPopup(String index, int position) {
		if (mCursor != null && mCursor.moveToFirst() && findIndexPosition(position, index) != -1) {
			mIndexPopupTxt.setBackgroundDrawable(null);
			mIndexPopupTxt.setText(index);
			mIndexPopupLayout.setVisibility(View.VISIBLE);
				
			if (mInvisibleTimer != null) {
				mInvisibleTimer.cancel();
			}
			final Timer timer = new Timer();
			mInvisibleTimer = timer;
			mInvisibleTimerTask = new TimerTask() {
				// Runs on the timer thread, so it only sends a message to mTimerHandler. It then
				// cancels its own Timer, since each Timer runs just this one task.
				public void run() {
					mTimerHandler.sendEmptyMessage(0);
					timer.cancel();
				}
			};
	
			mInvisibleTimer.schedule(mInvisibleTimerTask, 1000);
		}
	}
		
		/**
		 * Runs the delete request's stages on the main thread. requestDeleteContacts sends message
		 * 0, and onPostExecute sends 1 with an error code or 2 on success.
		 */
		private Handler mDeleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
				// Shows the progress wheel before starting the task; the dialog cannot be
				// cancelled, so the user waits for message 1 or 2.
				case 0: 
					mProgressDialog.show();
					mDeleteTask = new DeleteTask();
					String url = "https://contacts-server.example/gc/app/GCMAddressEdit.pcms";
					mDeleteTask.execute(url);
				break;
				case 1:
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					
					cancelDeleteTask();
					
					// ERROR_NONE or any code not listed below closes the progress dialog without
					// showing an alert.
					int errorCode = msg.getData().getInt("errorCode");
					switch(errorCode ) {
						// Network codes get the no-response dialog, and the reply or server codes
						// below get the invalid-response dialog.
						case ERROR_CONNECTION_TIME_OUT: 
						case ERROR_SOCKET_TIME_OUT: {
							AlertDialog.Builder builder = new AlertDialog.Builder(ContactsSelectActivity.this);
								builder.setTitle(R.string.contacts_network_error);
						        builder.setIcon(R.drawable.ic_dialog_menu_generic);
						        builder.setMessage(R.string.contacts_network_no_response);
						        builder.setCancelable(false);
						        builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						        	public void onClick(DialogInterface dialog, int which) {
				                        	dialog.dismiss();
						        	}
						        });
						        builder.show();
						}
						break;
						case ERROR_INVALID_RESPONSE:
						case ERROR_PARSING_ERROR:
						case ERROR_SERVER_ERROR:
						case ERROR_UNKNOWN_ERROR: {
							AlertDialog.Builder builder = new AlertDialog.Builder(ContactsSelectActivity.this);
								builder.setTitle(R.string.contacts_server_error);
						        builder.setIcon(R.drawable.ic_dialog_menu_generic);
						        builder.setMessage(R.string.contacts_server_invalid_response);
						        builder.setCancelable(false);
						        builder.setPositiveButton(R.string.launcher_popup_btn_ok, new DialogInterface.OnClickListener() {
						        	public void onClick(DialogInterface dialog, int which) {
				                        	dialog.dismiss();
						        	}
						        });
						        builder.show();
						}
						break;
					}
				break;
				// Success closes the screen, so the caller sees the list without the deleted
				// contacts.
				case 2:
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					cancelDeleteTask();
					Toast.makeText(ContactsSelectActivity.this, R.string.contacts_deledted, 1500).show();
					finish();
				break;
			}
		};
	};
	
	/**
	 * Does not start the request when neither Wi-Fi nor mobile data is available, and shows a
	 * toast instead.
	 */
	private void requestDeleteContacts() {
		if (!ClientPhoneApp.getInstance().isWifiAvailable() && !ClientPhoneApp.getInstance().isDataNetworkAvailable()) {
			Toast.makeText(this, R.string.contacts_network_unavailable, Toast.LENGTH_SHORT).show();
		} else {
			mDeleteHandler.sendEmptyMessage(0);
		}
	}

	private void showGetContactsDialog() {
		showDialog(DLG_CONFIRM_GET_CONTACTS_FROM_OEM);
	}
	
	/**
	 * Posts the delete request on a worker thread and handles the reply in onPostExecute on the
	 * main thread. errorCode and response carry the outcome between the two.
	 */
	class DeleteTask extends AsyncTask<String, Integer, Long> {
	
		/**
		 * Replaced by a fresh connection if the first TLS handshake fails.
		 */
		private HttpURLConnection connection = null;
		protected String response;
		protected int errorCode = 0;
		
		/**
		 * Always returns null; the outcome is carried in errorCode and response.
		 */
		@Override
		protected Long doInBackground( String... urls) {
			BufferedReader reader = null;
			try {
				
				// Reads the password again only when onCreate found none.
				if(mLoginPW.equals(""))
				{
					mLoginPW = readLoginPassword();
				}
				
				// The default certificate is installed first; the handshake catch below installs
				// the server certificate and opens a new connection.
				SettingUtil.installDefaultCertificate(ContactsSelectActivity.this);
				connection = SettingUtil.openConnection(urls[0]);
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				
				connection.setDoInput(true);
				connection.setDoOutput(true);
				
				// connect() is called in the try below, where a handshake failure is caught.
				
				StringBuilder sbSeqs =  new StringBuilder("");
				
				// Joins the seq of each checked row with '|'. Example: checked rows with seq 12
				// and 40 give "12|40".
				SparseBooleanArray pos = mContactsList.getCheckedItemPositions();
				for (int j = 0; j < pos.size(); j++) {
					int idx = mSelectedItems.keyAt(j);
					if (mContactsList.isItemChecked(idx)) {
						mCursor.moveToPosition(idx);
						int seqIdx = mCursor.getColumnIndex("seq");
						int seq = mCursor.getInt(seqIdx);
						if (sbSeqs.length() > 0) {
							sbSeqs.append('\u007C');
						}
						sbSeqs.append(seq);
					}
				}
				// Form fields id, type "3", seq and password are encoded by
				// SettingUtil.buildQueryString into the POST body.
				HashMap<String,String> resultMap = new HashMap<String,String>();
				resultMap.put("id", mDataMgr.getAccountId());
				resultMap.put("type", "3");
				resultMap.put("seq", sbSeqs.toString());
				resultMap.put("password", mLoginPW);
				
				
				// Logs only whether a password is present, never its value.
				ContactsSelectActivity.writeLog(false, "Server_PassWord_14 : " + (mLoginPW != null && mLoginPW.length() > 0 ? "set" : "empty"));
				
				OutputStream os;
				// connect() and getOutputStream() are where a handshake fails. The retry is not
				// itself wrapped, so a second failure goes to the outer catch.
				try{
					connection.connect();
					os = connection.getOutputStream();
				}catch(SSLHandshakeException e){
					SettingUtil.installServerCertificate(ContactsSelectActivity.this);
					connection = SettingUtil.openConnection(urls[0]);
					connection.setReadTimeout(15000);
					connection.setConnectTimeout(15000);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					os = connection.getOutputStream();
				}
				
				// The body is written as UTF-8; closing the writer also closes the stream it
				// wraps.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write(SettingUtil.buildQueryString( resultMap));
				writer.flush();
				writer.close();
				os.close();

				StringBuilder sb = new StringBuilder();

				// The body is read only on HTTP 200; any other status leaves response as an empty
				// string, not null.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String line;
					reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					
					while ((line=reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					reader.close();
				}
				response = sb.toString();
				connection.disconnect();	
			} catch (Exception e) {
				e.printStackTrace();
				errorCode = ERROR_CONNECTION_TIME_OUT;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
	    return null;
	}

	@Override
	protected void onPostExecute(Long result) {
		String update = "";
		String version = "";
		int seq = -1;
		String name = "";
		String telno = "";
		String ncode = "";
		String gcid = "";
		
		if (errorCode == 0) {
			if (response != null) {
				ContactsSelectActivity.writeLog(true, response);
				ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factory.newPullParser();
		            parser.setInput(new StringReader(response));
		            
		            int eventType = parser.getEventType();
		            // Holds the latest start tag and is cleared at each end tag, so whitespace
		            // text between elements is not stored in any field.
		            String currentTag="";
		            
		            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
		            	switch (eventType) {
		                	case XmlPullParser.START_TAG: {
		                		currentTag = parser.getName();
		                		break;
		                	}
		                	
		                	case XmlPullParser.END_TAG: {
		                		currentTag = parser.getName();
		                		// Each closing address tag turns the fields gathered so far into
		                		// one ContactInfo, then resets them for the next record.
		                		if (currentTag.equals("address")) {
		                			list.add(new ContactInfo( seq, name, telno, ncode, gcid));

		                			seq = -1;
		                			name = "";
		                			telno = "";
		                			ncode = "";
		                			gcid = "";
		        				}
		        				currentTag = "";
		                		break;
		                	}
		                	
		                	case XmlPullParser.TEXT: {
		                		if (currentTag != null && currentTag.equals("update")) {
		                			update = parser.getText();
		                		}
		                		else if (currentTag != null && currentTag.equals("code")) {
		                			// The code element's text is read and dropped.
		                			parser.getText();
		                		}
		                		else if (currentTag != null && currentTag.equals("version")) {
		                			version = parser.getText();
		                		}
		                		else if (currentTag != null && currentTag.equals("seq")) {
		                			// A non-numeric seq throws here and is caught below as
		                			// ERROR_PARSING_ERROR.
		                			seq = Integer.parseInt(parser.getText());
		                		}
		                		else if (currentTag != null && currentTag.equals("name")) {
		                			name = parser.getText();
		                		}
		                		else if (currentTag != null && currentTag.equals("telno")) {
		                			telno = parser.getText();
		                		}
		                		else if (currentTag != null && currentTag.equals("ncode")) {
		                			ncode = parser.getText();
		                		}
		                		else if (currentTag != null && currentTag.equals("id")) {
		                			gcid = parser.getText();
		                		}
		                		break;
		                	}
		                }
		            }
				}catch (Exception e) {
					e.printStackTrace();
					errorCode = ERROR_PARSING_ERROR;
				}
		            
				// Success with records: the friends table is emptied and filled again from the
				// reply.
				if (errorCode == ERROR_NONE && update.equals("success")) {
					if (list.size() > 0) {
						ContactInfo info = null;
	        			mDataMgr.deleteFriend();

	        			// Each row pairs a favorite's friend seq (f_seq) with the favorite row's
	        			// own seq, which becomes favor_index below.
	        			Cursor c = mDataMgr.getFavoritesOnlyFseq(mUserId);
	        			ArrayList<Integer> fseqList = new ArrayList<Integer>();
	        			ArrayList<Integer> favIdxList = new ArrayList<Integer>();
	        			if (c != null) {
	        				if (c.getCount() > 0) {
	        					c.moveToFirst();
		        				do {
		        					int fseqIdx = c.getColumnIndex("f_seq");
		        					int favIdx = c.getColumnIndex("seq");
		        					fseqList.add(c.getInt(fseqIdx));
		        					favIdxList.add(c.getInt(favIdx));
		        				} while (c.moveToNext());
	        				}
	        				c.close();
	        			}
	        			
	        			// matched[k] is set when some returned contact still has favorite k's
	        			// friend seq; unmatched favorites are deleted after the loop.
	        			boolean[] matched = new boolean[fseqList.size()];
	        			ContentValues[] values = new ContentValues[list.size()];
	        			for (int i =0 ; i< list.size(); i++) {
	        				values[i] = new ContentValues();
	        				info = (ContactInfo) list.get(i);
	        				// Records without a phone number keep an empty ContentValues and are
	        				// filtered out before the insert.
	        				if (info.telno != null && !info.telno.equals("")) {
	        					int favoriteIdx = -1;
	        					int findex = 0;
	        					// Linear search for this contact's favorite. Example: contact seq
	        					// 12 and a favorite with f_seq 12 and seq 3 give is_favorites 1
	        					// and favor_index 3; no match leaves 0 and -1.
	        					for (int favorIdx=0; favorIdx< fseqList.size(); favorIdx++) {
	        						if (info.seq == (Integer) fseqList.get(favorIdx)) {
	        							findex = 1;
	        							favoriteIdx = (Integer) favIdxList.get(favorIdx);
	        							matched[favorIdx] = true;
	        							break;
	        						}
	        					}

	        					values[i].put("seq", info.seq);
	        					values[i].put("name", info.name);
	        					values[i].put("number", info.telno);
	        					values[i].put("nation_number", (info.ncode!=null)?info.ncode:"");
	        					values[i].put("account_id", (info.gcid!=null)?info.gcid:"");
	        					values[i].put("is_favorites", findex);
	        					values[i].put("favor_index", favoriteIdx);
	        					// -1 is stored for every row rebuilt from the server reply.
	        					values[i].put("raw_contact_id", -1);
	        					// The initial and the two sort keys are derived from the name by
	        					// ContactNameUtil; findIndexPosition and the index scrollbar read
	        					// the initial column.
	        					values[i].put("initial", ContactNameUtil.getInitialname(info.name));
	        					values[i].put("sort_order", ContactNameUtil.getSearchSortOrder(info.name, false));
	        					values[i].put("sort_order_kor", ContactNameUtil.getSearchSortOrder(info.name, true));
	        				}
	        			}

	        			// favorites whose friend is no longer on the server are removed
	        			for (int k = 0; k < fseqList.size(); k++) {
	        				if (!matched[k]) {
	        					mDataMgr.deleteFavoriteBySeq(fseqList.get(k)+"");
	        				}
	        			}
	        			// Only rows that received columns are inserted, so a reply whose records
	        			// all lack numbers inserts nothing.
	        			ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
	        			for (ContentValues row : values) {
	        				if (row.size() > 0) {
	        					rows.add(row);
	        				}
	        			}
	        			if (rows.size() > 0) {
	        				mContext.getContentResolver().bulkInsert( GBContactsProvider.CONTENT_URI_FRIENDS, rows.toArray(new ContentValues[rows.size()]));
	        			}
	        		}
	        		else {
	        			ContactsSelectActivity.writeLog(true, "There is no data to insert to DB!!!");
	        			// Success with no records: this user's friends and favorites are cleared.
	        			mDataMgr.deleteFriend();
	        			mDataMgr.deleteFavoriteByOwner(mUserId);
	        		}
	        		// The reply's version is saved and the dialer's contact list is refreshed
	        		// after either success branch.
	        		mDataMgr.setContactsVersion(version);
	        		ContactsMain.getInstance().updateContactListForDialer(null, "select");
				}
				else if (errorCode == ERROR_NONE) {
					// A non-success update with version "0" means the server has no contacts, and
					// it is handled like an empty success; any other update value, or none, is a
					// server error.
					if (!update.equals("")) {
						if (version.equals("0")) {
							ContactsSelectActivity.writeLog(true, "There is no contacts in server!!!");
							mDataMgr.deleteFriend();
							mDataMgr.deleteFavoriteByOwner(mUserId);
						}
						else {
							ContactsSelectActivity.writeLog(true, "Error : Server error!!!");
							errorCode = ERROR_SERVER_ERROR;
						}
					}
					else {
						ContactsSelectActivity.writeLog(true, "Error : Server error!!!");
						errorCode = ERROR_SERVER_ERROR;
					}
				}
			}
			else {
				ContactsSelectActivity.writeLog(true, "Server response is null!!!");
				errorCode = ERROR_INVALID_RESPONSE;
			}
		}
		
		// Errors go out as message 1 with the code in a bundle, and success as message 2.
		if (errorCode != 0) {
			Message msg = mDeleteHandler.obtainMessage();
			Bundle extras = new Bundle();
			extras.putInt("errorCode", errorCode);
			msg.what = 1;
			msg.setData(extras);
			mDeleteHandler.sendMessage(msg);
		}
		else {
			mDeleteHandler.sendEmptyMessage(2);
		}
		
		ContactsSelectActivity.writeLog(true, "DeleteTask ended...");
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		ContactsSelectActivity.writeLog(true, "DeleteTask started...");
		super.onPreExecute();
	}
	
	/**
	 * One address record from the reply, filled from the parser's running fields when the closing
	 * address tag is seen.
	 */
	private class ContactInfo {
		public int seq = -1;
		public String name = "";
		public String telno = "";
		public String ncode = "";
		public String gcid = "";
		ContactInfo(int aSeq, String aName, String aTelno, String aNcode, String aGcid) {
			seq = aSeq;
			name = aName;
			telno = aTelno;
			ncode = aNcode;
			gcid = aGcid;
		}
	}
}
	/**
	 * User id read from the user info table in onCreate; favorites are looked up and cleared by
	 * this owner.
	 */
	private String mUserId = "";
	/**
	 * Returns the user_password column of the first user info row, or an empty string when the
	 * cursor has no rows.
	 */
	private String readLoginPassword(){
		
		String UserPassword = "";
		final String[] LoginPassWordProjection = new String[] { "user_password" };	
		Cursor mProfileCursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, LoginPassWordProjection, null, null, null);
		int password_idx = 0;
		
		password_idx = mProfileCursor.getColumnIndex("user_password");
		if(mProfileCursor != null){
			if(mProfileCursor.moveToFirst() && mProfileCursor.getCount() > 0){
				UserPassword = mProfileCursor.getString(password_idx);
				ContactsSelectActivity.writeLog(false, "UserPassword : " + (UserPassword != null && UserPassword.length() > 0 ? "set" : "empty"));
			}
			mProfileCursor.close();
		}
		return UserPassword;
	}
	
	/**
	 * Forwards to LogHelper with this class's TAG; isError picks the log level there.
	 */
	private static void writeLog(boolean isError, final String message) {
		LogHelper.logMessage(isError, TAG, message);
	}
	
	/**
	 * Shows the no-contacts screen. Its search area offers the device-contacts import dialog and
	 * its add button opens the new-contact screen; both come back through onActivityResult.
	 */
	private void showEmptyView() {
		mListFrame.setVisibility(View.GONE);
		mEmptyFrame.setVisibility(View.VISIBLE);
		mCurrentState = TYPE_EMPTY;
		
		Bitmap topBg = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable newBg = new BitmapDrawable(topBg);
		newBg.setTileModeX(Shader.TileMode.REPEAT);

		// mTitleLayout now points at the empty screen's title bar, and initViews points it back if
		// the list is reloaded.
		mTitleLayout = (LinearLayout)findViewById(R.id.title_bar_empty);
		mTitleLayout.setVisibility(View.VISIBLE);
		mTitleLayout.setBackgroundDrawable(newBg);
		
		mBackBtnEmpty = (ImageView) findViewById(R.id.back_btn_empty);
		mBackBtnEmpty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		mSearchRelativeLayout = (RelativeLayout) findViewById(R.id.contacts_empty_search_relativelayout);
		mSearchRelativeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showGetContactsDialog();
			}
		});
		
		mAddBtn = (LinearLayout) findViewById(R.id.contacts_empty_add_btn);
		mAddBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startNewContactActivity();
			}
		});
	}
	
	/**
	 * Replaces mCursor with the filtered or full query and hands it to the adapter. Click handlers
	 * then index the filtered rows. Example: the search "ki" with 0 matches shows the empty text;
	 * clearing the search restores all rows and hides it.
	 */
	private void refreshSearchResults() {
		
		if (mSearchWord != null && mSearchWord.length() > 0) {
			mCursor = getCursorByType(mActionType, CURSOR_TYPE_SEARCH);
			if (mCursor.getCount() > 0) {
				mEmptyTxt.setVisibility(View.GONE);
			}
			else {
				mEmptyTxt.setVisibility(View.VISIBLE);
			}
		}
		else {
			mCursor = getCursorByType(mActionType, CURSOR_TYPE_NORMAL);
			mEmptyTxt.setVisibility(View.GONE);
		}
		if (mIndexListAdapter != null) {
			mIndexListAdapter.changeCursor(mCursor);
			mIndexListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Does nothing when the text equals mSearchWord, which skips repeated refreshes such as the
	 * one after the clear icon's setText(""). The clear icon appears only while there is text.
	 */
	public void afterTextChanged(Editable s) {
		if (!mSearchWord.equals(s.toString())) {
			mSearchWord = s.toString();
			if (mSearchWord != null && mSearchWord.length() > 0) {
				mSearchEdt.setCompoundDrawables( searchDrawable, null, stopDrawable, null);
			}
			else {
				mSearchEdt.setCompoundDrawables( searchDrawable, null, null, null);
			}
			refreshSearchResults();
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * A back key press is handled on key down and consumed, so the back action runs at once.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			super.onBackPressed();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Both new-contact and import results reload the full list and rebuild the views; the old
	 * cursor is closed only after initViews has given the adapter the new one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
			case ACTIVITY_RESULT_OEM:
			case ACTIVITY_RESULT_NEW:
			{
				if (resultCode == Activity.RESULT_OK) {
					Cursor oldCursor = mCursor;
					mCursor = getCursorByType(mActionType, CURSOR_TYPE_NORMAL);
					initViews();
					if (oldCursor != null && oldCursor != mCursor) {
						oldCursor.close();
					}
				}
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Order matters: requestWindowFeature must run before setContentView, and the mode and user id
	 * must be set before the first getCursorByType call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingUtil.applyLocale(this);
		mContext = getBaseContext();
		mDataMgr = new ContactsDataManager(mContext);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_main_select);

		mListFrame = (LinearLayout)findViewById(R.id.contacts_list_select_frame);
		mEmptyFrame = (RelativeLayout)findViewById(R.id.contacts_empty_select_frame);
		
		// Progress wheel shown during the delete request; it cannot be cancelled, and its key
		// listener consumes the first search key press.
		mProgressDialog = new Dialog(this, R.style.OnlyProgressWheel);
		mProgressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCancelable(false);
		// consume the search key while the progress dialog is shown
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
					return true;
				}
				return false;
			}
		});
		// Maps the action string to a mode; favorite mode also reads the target group index.
		Intent it = getIntent();
		
		if (it != null) {
			if (it.getAction().equals("com.priralio.GCAClient.contacts.action.DELETE")) {
				mActionType = ACTION_TYPE_DELETE;	
			} else if (it.getAction().equals("com.priralio.GCAClient.contacts.action.FAVORITE")) {
				mActionType = ACTION_TYPE_FAVORITE;	
				mFavoriteIdx = it.getIntExtra("favor_index", -1);
			} else if (it.getAction().equals("com.priralio.GCAClient.contacts.action.CT")) {
				mActionType = ACTION_TYPE_CT;	
			} else if (it.getAction().equals("com.priralio.GCAClient.contacts.action.TT")) {
				mActionType = ACTION_TYPE_TT;	
			} else if(it.getAction().equals("com.priralio.GCAClient.contacts.action.ADD")){
				mActionType = ACTION_TYPE_INVITE;
			} else {
				writeLog(true, "ERROR : INVALID ACTION TYPE!!!");
			}
		}
                
		final String[] infoProjection = new String[] { "user_id", "credit", "bonus_point" };

		final int USER_ID_INDEX = 0;
		final int CREDIT_INDEX = 1;
		final int BONUS_POINT_INDEX = 2;
		
		// Only the user_id column of the first row is used here.
		Cursor infoCursor = getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, infoProjection, null, null, null);
		if(infoCursor != null){
			if(infoCursor.moveToFirst() && infoCursor.getCount() > 0){
				mUserId = infoCursor.getString(USER_ID_INDEX);
			}
			infoCursor.close();
		}
		
		// The first query decides the screen: rows give the list, and none or null give the empty
		// view.
		mCursor = getCursorByType(mActionType, CURSOR_TYPE_NORMAL);

		if (mCursor != null && mCursor.getCount() > 0) {
			initViews();
		}
		else {
			showEmptyView();
		}
		
		mLoginPW = readLoginPassword();
		ContactsSelectActivity.writeLog(false, "LoginPW : " + (mLoginPW != null && mLoginPW.length() > 0 ? "set" : "empty"));
		
		// Read in every mode; only invite taps parse them.
		mInviteLimit = it.getStringExtra("InviteLimit");
		mInviteCurrent = it.getStringExtra("InviteCurrent");
		mCurrentItem = it.getStringExtra("nCurrentItem");
		
		ContactsSelectActivity.writeLog(false, "InviteLimit : "+mInviteLimit);
		ContactsSelectActivity.writeLog(false, "InviteCurrent : "+mInviteCurrent);
		ContactsSelectActivity.writeLog(false, "nCurrentItem : "+mCurrentItem);
	}
	
	/**
	 * Both dialogs are built and shown here and then returned to the activity's managed dialog
	 * handling.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
			case DLG_CONFIRM_DELETING: {
				dialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_menu_generic).setTitle(R.string.contacts_delete).setMessage(R.string.contacts_confirm_deleting).setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                		// The network check and the request start happen in requestDeleteContacts.
                		requestDeleteContacts();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.string_popup_btn_cancel, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
			}
			break;
			
			case DLG_CONFIRM_GET_CONTACTS_FROM_OEM: {
				dialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_menu_generic).setTitle(R.string.contacts_bring_contacts).setMessage(R.string.contacts_instruction_for_get_contacts_from_oem).setPositiveButton(R.string.string_popup_btn_ok, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                		dialog.dismiss();
                		// Opens the device-contacts search screen; a RESULT_OK return reloads the
                		// list through ACTIVITY_RESULT_OEM.
                		Intent searchIntent = new Intent("com.priralio.GCAClient.contacts.action.SEARCH");
                		searchIntent.setClass(ContactsSelectActivity.this, ContactsSearchActivity.class);
                		searchIntent.putExtra("home_favorite", "new_add");
                		startActivityForResult(searchIntent, ACTIVITY_RESULT_OEM);
                    }
                })
                .setNegativeButton(R.string.string_popup_btn_cancel, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
			}
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		// The adapter exists only after initViews, so this also guards mContactsList, which stays
		// null on the empty-screen path.
		if (mIndexListAdapter != null) {
			mIndexListAdapter.changeCursor(null);
			mIndexListAdapter = null;
			mContactsList.setAdapter(null);
			
		}
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		super.onDestroy();

		// The progress dialog is dismissed if still showing, so a delete in progress does not
		// leave it attached to a destroyed activity.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mSearchEdt is null when only the empty screen was built.
		if (mSearchEdt != null) {
			ContactsMain.getInstance().hideSoftKeyboard(mSearchEdt);
			mSearchEdt.setCursorVisible(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Listener that catches touches on the right compound drawable of a text view.
	 */
	private abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
	    Drawable drawable;
	    /**
	     * Extra pixels of touch tolerance on each side of the right drawable.
	     */
	    private int fuzz = 10;

	    public RightDrawableOnTouchListener(TextView view) {
	        super();
	        // The right drawable is read here and again on each touch release, so drawables set
	        // on the view after this listener is built are seen too.
	        final Drawable[] drawables = view.getCompoundDrawables();
	        if (drawables != null && drawables.length == 4)
	            this.drawable = drawables[2];

	    }

	    public abstract boolean onDrawableTouch(final MotionEvent event);

	    /**
	     * Any touch makes the search cursor visible. On release, the right drawable is read again
	     * and the touch is tested against its area widened by fuzz. Example: getRight 500,
	     * drawable width 40 and right padding 8 accept x from 450 to 502. Touches outside return
	     * false, so the view handles them normally.
	     */
	    public boolean onTouch(final View v, final MotionEvent event) {
	    	mSearchEdt.setCursorVisible(true);
	    	if ( event.getAction() == MotionEvent.ACTION_UP) {
	            drawable = ((TextView) v).getCompoundDrawables()[2];
	            if (drawable != null) {
	                final int x = (int) event.getX();
	                final int y = (int) event.getY();
	                final Rect bounds = drawable.getBounds();
	                if (x >= (v.getRight() - bounds.width() - fuzz)
	                        && x <= (v.getRight() - v.getPaddingRight() + fuzz)
	                        && y >= (v.getPaddingTop() - fuzz)
	                        && y <= (v.getHeight() - v.getPaddingBottom()) + fuzz) {
	                    return onDrawableTouch(event);
	                }
	            }
	        }
	        return false;
	    }

	}
	
	/**
	 * Phone number and nation code of one invited contact. writeToParcel writes number then
	 * n_code, and readFromParcel must read them in that order.
	 */
	public static class SelectNumberList implements Parcelable {

		String number;
		String n_code;
		
		public SelectNumberList(String number, String n_code){
			this.number = number;
			this.n_code = n_code;
		}
		public SelectNumberList(Parcel pc){
			readFromParcel(pc);
		}
		
		private void readFromParcel(Parcel pc) {
			this.number = pc.readString();
			this.n_code = pc.readString();
		}

		/**
		 * Rebuilds items when the caller reads the "InvitePhoneNum" list out of the intent.
		 */
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public SelectNumberList createFromParcel(Parcel pc) {
				return new SelectNumberList(pc);
			}
			
			public SelectNumberList[] newArray(int size) {
				return new SelectNumberList[size];
			}
		};
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(number);
			dest.writeString(n_code);
		}

	}
	/**
	 * Name of one invited contact, in the same order as the matching SelectNumberList entry.
	 */
	public static class SelectNameList implements Parcelable{

		String name;
		
		public SelectNameList(String name){
			this.name = name;
		}
		public SelectNameList(Parcel pc){
			readFromParcel(pc);
		}
		
		private void readFromParcel(Parcel pc) {
			this.name = pc.readString();
		}

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public SelectNameList createFromParcel(Parcel pc) {
				return new SelectNameList(pc);
			}
			
			public SelectNameList[] newArray(int size) {
				return new SelectNameList[size];
			}
		};
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
		}

	}

}
