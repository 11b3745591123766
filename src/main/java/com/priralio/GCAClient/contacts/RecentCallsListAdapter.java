/*
 * Turns a call-log cursor into call-history rows for an Android list. Back-to-back VoIP calls to
 * the same number and callee account on the same day are merged into one row, and the first row of
 * each day is marked to show a date header. The constructor and changeCursor both set the column
 * indexes in the inner index holder before loadItems reads the rows. changeCursor also recomputes
 * today's midnight, which the Today/Yesterday header text depends on. getView inflates one of
 * three layouts by mode; in normal mode, each row's call button routes taps to onClick, which
 * places a call. In delete mode, the add/remove methods keep three pieces of selection state that
 * callers read through getters: the selected log ids, a per-number count for rows whose user id is
 * -9, and the number of selected rows.
 */
package com.priralio.GCAClient.contacts;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.GBClientSettingDBProvider;
import com.priralio.GCAClient.telephony.CallInfo;
import com.priralio.GCAClient.ui.CallLauncher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is itself the click listener that getView sets on every row's call image in normal
 * mode.
 */
public class RecentCallsListAdapter extends ArrayAdapter<CallHistoryItem> implements View.OnClickListener{


	/**
	 * The mode is fixed at construction. It picks the layout in getView and which control is
	 * bound: DELETE binds the checkbox, NORMAL binds the call button, and CHOOSE binds neither.
	 */
	protected enum MODE {
		NORMAL, DELETE, CHOOSE
	}
	
	/**
	 * Column positions for the current cursor. They must match the cursor before loadItems reads
	 * it, so changeCursor rebinds them first.
	 */
	private INDEX_bindView I_BindView = null;

	private Activity mActivity;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private String mToday;
	private String mYesterday;
	private String mCreditLabel;
	private String mUnknownName;
	private CountryDataManager mCountryMgr;

	/**
	 * Starts true, so isEmpty reports false until setLoading(false) is called.
	 */
	private boolean mLoading = true;
	/**
	 * Holds underlying call-log row ids, not list positions. A grouped row contributes every id in
	 * its idList, and each id appears at most once.
	 */
	private List<Integer> mDeleteList = new ArrayList<Integer>();
	/**
	 * Keyed by the number with separators stripped. The value is the count of log rows selected
	 * for that number.
	 */
	private Map<String, Integer> mNotExitsMemberCallLogDeleteMap = new HashMap<String, Integer>();
	/**
	 * Counts selected list rows, not ids. A row grouping three calls adds 1 here but 3 ids to
	 * mDeleteList.
	 */
	private int mDeleteItemCount;

	private MODE mMode;
	/**
	 * Milliseconds in one day: 24*60*60*1000 = 86,400,000.
	 */
	private final long DAY_OF_MICROTIME = 24 * 60 * 60 * 1000;

	/**
	 * Local midnight of the current day in epoch milliseconds. It stays 0 until changeCursor sets
	 * it.
	 */
	private long mTodayTimeInMillis = 0;

	/**
	 * A single calendar shared by loadItems, formatDateHeader and changeCursor. Each one sets its
	 * time before reading fields, so no value carries over between calls.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	/**
	 * The superclass gets resourceId, but getView inflates its own layout chosen by mode.
	 * loadItems reads the cursor to its end and closes it.
	 */
	public RecentCallsListAdapter(Activity context, int resourceId, Cursor cursor, MODE mode) {
		super(context, resourceId);
		mActivity = context;
		// The application context serves resources, the inflater and content queries. The activity
		// is kept only for placing calls in onClick.
		mContext = context.getApplicationContext();
		mMode = mode;

		I_BindView = new INDEX_bindView(cursor);

		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mToday = mContext.getString(R.string.recent_list_header_today);
		mYesterday = mContext.getString(R.string.recent_list_header_yesterday);
		mCreditLabel = mContext.getString(R.string.recent_list_credit_label);
		mUnknownName = mContext.getString(R.string.contacts_unknown_name);
		mCountryMgr = new CountryDataManager(mContext);
		loadItems(cursor);
	}

	/**
	 * VoIP gets the calling icon. Credit and talk-time transfers get the dispatch icon when
	 * logType is 2 and the reception icon otherwise. Every other type gets 0. Each branch
	 * overwrites the initial value.
	 */
	private int getCallIcon(int recentType, int logType) {

		int icon = R.drawable.gift_t_dispatch_icon_normal;

		if (recentType == CallInfo.CallType.CALLTYPE_VOIP.ordinal()) {
			icon = R.drawable.calling_dispatch_icon_normal;
		} else if (recentType == CallInfo.CallType.CREDIT_TRANSFER.ordinal()) {

			if (logType == 2)
				icon = R.drawable.gift_t_dispatch_icon_normal;
			else
				icon = R.drawable.gift_t_reception_icon_normal;
		}else if (recentType == CallInfo.CallType.TALK_TIME_TRANSFER.ordinal()) {

			if (logType == 2)
				icon = R.drawable.gift_t_dispatch_icon_normal;
			else
				icon = R.drawable.gift_t_reception_icon_normal;
		} else {
			icon = 0;
		}

		return icon;

	}

	/**
	 * The header is chosen by how far dateNew lies from mTodayTimeInMillis. A time within the day
	 * after midnight gives Today, and one within the day before gives Yesterday. Anything else is
	 * shown as year/month/day without zero padding; Calendar.MONTH is zero-based, hence the +1.
	 */
	private String formatDateHeader(long dateBefore, long dateNew) {
		int beforeDays = (int) (dateBefore / DAY_OF_MICROTIME);
		int newDays = (int) (dateNew / DAY_OF_MICROTIME);

		String result;

		long term = dateNew - mTodayTimeInMillis;

		if (term > 0 && term < DAY_OF_MICROTIME)
			return mToday;
		else if (term < 0 && term > -DAY_OF_MICROTIME)
			return mYesterday;
		else {
			mCalendar.setTime(new Date(dateNew));
			result = String.valueOf(mCalendar.get(Calendar.YEAR)) + "/" + String.valueOf(mCalendar.get(Calendar.MONTH) + 1) + "/"
					+ String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));
		}

		return result;
	}

	/**
	 * Reads the current row's date, steps back one row to read the previous date, then steps
	 * forward again. Restoring the position matters because loadItems calls this mid-loop and
	 * relies on moveToNext continuing from the same row. Row 0 passes 0 as the previous date.
	 */
	private String getDateHeader(Cursor cursor) {
		String result;
		if (cursor.getPosition() == 0) {
			result = formatDateHeader(0, cursor.getLong(I_BindView.date));
		} else {

			long _date = cursor.getLong(I_BindView.date);
			cursor.moveToPrevious();
			result = formatDateHeader(cursor.getLong(I_BindView.date), _date);
			cursor.moveToNext();

		}

		return result;
	}
	
	/**
	 * Display name found in changeCursor for a fixed number. It is empty when nothing is found,
	 * and getView uses it to label transfer rows for that number.
	 */
	public String strCustomInfoNumberName = "";
	
	/**
	 * Columns for the friends query. The index constants below follow this array's order.
	 */
	private final String[] FRIEND_PROJECTIONS = {
        "name",
        "raw_contact_id",
        "account_id"};	
	private final int	FRIEND_PROJECTION_NAME_IDX			= 0;
	private final int	FRIEND_PROJECTION_RAW_CONTACT_ID_IDX= 1;
	private final int	FRIEND_PROJECTION_ACCOUNT_ID_IDX    = 2;	
	
	/**
	 * Rebuilds the adapter contents from scratch. Each new row is held as a pending item and added
	 * only once a row arrives that cannot merge into it, or after the loop ends.
	 */
	private void loadItems(Cursor cursor) {
		clear();

		if (cursor != null) {

			CallHistoryItem lastItem = null;

			// These "last" values start empty or -1. Because lastRecentType is -1, the first row
			// can never pass the grouping test, so lastItem is set before any merge uses it.
			String lastNumber = "";
			String lastCountryNumber = "";
			int lastRecentType = -1;
			int lastYear = -1, lastMonth = -1, lastDay = -1;
			String lastCalleeAccount = "";
			String lastCountryCode = "";

			while (cursor.moveToNext()) {
				int id = cursor.getInt(I_BindView._id);
				String SessionID = cursor.getString(I_BindView.session_id);
				String countryNumber = cursor.getString(I_BindView.country_number);
				String countryCode = cursor.getString(I_BindView.country_code);
				int userId = cursor.getInt(I_BindView.raw_contact_id);
				String userNumber = cursor.getString(I_BindView.phone_number);
				long curDate = cursor.getLong(I_BindView.date);
				mCalendar.setTimeInMillis(curDate);
				// The month is shifted to 1-based; Calendar.DATE is the day of the month.
				int year = mCalendar.get(Calendar.YEAR), month = mCalendar.get(Calendar.MONTH) + 1, day = mCalendar.get(Calendar.DATE);
				// HOUR is the 12-hour field (0 to 11) and is paired with AM_PM. For example, 13:05
				// gives hours 1, minutes 5 and AM_PM 1, which become "01:05 PM".
				int hours = mCalendar.get(Calendar.HOUR), minutes = mCalendar.get(Calendar.MINUTE);
				int amPmCheck = mCalendar.get(Calendar.AM_PM);
				int recentType = cursor.getInt(I_BindView.recent_type);
				int logType = cursor.getInt(I_BindView.log_type);
				String callDuration = cursor.getString(I_BindView.duration);
				int isNew = cursor.getInt(I_BindView.is_new);
				String userName = cursor.getString(I_BindView.name);
				String calleeAccount = cursor.getString(I_BindView.callee_account);

				// consecutive VoIP calls to the same number on the same day are grouped into one item
				if (lastNumber.equals(userNumber) && lastCountryNumber.equals(countryNumber) && lastYear == year && lastMonth == month
						&& lastDay == day && lastRecentType == CallInfo.CallType.CALLTYPE_VOIP.ordinal() && lastRecentType == recentType 
						&& lastCalleeAccount.equals(calleeAccount) && lastCountryCode.equals(countryCode)) {
					// The merged call keeps only its id. The row's displayed time and header stay
					// those of the first call in the group.
					lastItem.idList.add(id);
					lastItem.groupingCount++;
				} else {

					lastNumber = userNumber;
					lastCountryNumber = countryNumber;
					lastRecentType = recentType;
					lastCalleeAccount = calleeAccount;
					lastCountryCode = countryCode;

					// Merged rows share the same day, so only rows that start a new item can begin
					// a new day and carry a header.
					boolean isFirstHeader = false, isDateChanged = false;
					if (lastYear != year || lastMonth != month || lastDay != day) {
						isDateChanged = true;
						lastYear = year;
						lastMonth = month;
						lastDay = day;
					}

					// Zero-pads to two digits, for example 7 becomes "07".
					String hoursStr = String.valueOf(hours);
					if (hours < 10) {
						hoursStr = "0" + hoursStr;
					}

					String minuteStr = String.valueOf(minutes);
					if (minutes < 10) {
						minuteStr = "0" + minuteStr;
					}

					if (isDateChanged) {
						isFirstHeader = true;
					}

					// The previous item is complete now, because this row could not merge into it.
					if (lastItem != null) {
						add(lastItem);
						lastItem = null;
					}

					CallHistoryItem info = new CallHistoryItem();

					info.idList.add(id);
					info.userId = userId;
					info.userName = userName;
					info.recentType = recentType;
					info.logType = logType;
					info.userNumber = userNumber;
					info.groupingCount = 1;

					info.icon = getCallIcon(recentType, logType);

					info.isDisplayHeader = isFirstHeader;

					// An amPmCheck of 1 is Calendar.PM.
					info.date = hoursStr + ":" + minuteStr + " " + (amPmCheck == 1 ? "PM" : "AM");
					info.duration = callDuration;

					info.countryNumber = countryNumber;
					info.countryCode = countryCode;

					// The cursor is still on this row here. getDateHeader moves it back and then
					// restores it.
					info.headerText = isFirstHeader ? getDateHeader(cursor) : "";
					info.curDate = curDate;
					info.sessionId = SessionID;
					info.calleeAccount = calleeAccount;

					
					lastItem = info;
				}

			}

			// Adds the last pending item, which the loop never reaches.
			if (lastItem != null) {
				add(lastItem);
				lastItem = null;
			}

			// The cursor is closed here, so callers must not read it afterwards.
			cursor.close();
		}
	}

	/**
	 * Marks every row checked and adds each of its ids once. The per-number map is cleared first
	 * and rebuilt, so calling this twice does not double the counts. The count becomes the total
	 * number of rows, and the list is refreshed so the checkboxes redraw.
	 */
	public void addAllDeleteItem() {
		String strippedNumber;
		Integer exitsCount;

		mNotExitsMemberCallLogDeleteMap.clear();

		for (int i = 0; i < getCount(); i++) {
			CallHistoryItem item = getItem(i);
			item.isChecked = true;
			strippedNumber = PhoneNumberUtils.stripSeparators(item.userNumber);
			for (int idx : item.idList) {

				if (!mDeleteList.contains(idx))
					mDeleteList.add(idx);
			}

			// -9: the caller is not a registered member
			if (item.userId == -9) {
				exitsCount = mNotExitsMemberCallLogDeleteMap.get(strippedNumber);
				if (exitsCount == null) {
					mNotExitsMemberCallLogDeleteMap.put(strippedNumber, item.idList.size());
				} else {
					// Counts add up per stripped number. For example, two rows for one number with
					// 2 and 3 ids give 5.
					mNotExitsMemberCallLogDeleteMap.put(strippedNumber, exitsCount + item.idList.size());
				}
			}
		}
		mDeleteItemCount = getCount();
		this.notifyDataSetChanged();
	}

	/**
	 * Selects one row. The map is not cleared here, so counts add to earlier selections.
	 * mDeleteItemCount rises on every call, so it stays accurate only if the row was unchecked. No
	 * refresh is issued, so the caller must redraw.
	 */
	public void addDeleteItem(Integer position) {
		String strippedNumber;
		Integer exitsCount;

		CallHistoryItem info = (CallHistoryItem) getItem(position);

		info.isChecked = true;
		strippedNumber = PhoneNumberUtils.stripSeparators(info.userNumber);
		for (int idx : info.idList) {

			if (!mDeleteList.contains(idx))
				mDeleteList.add(idx);
		}

		if (info.userId == -9) {
			exitsCount = mNotExitsMemberCallLogDeleteMap.get(strippedNumber);
			if (exitsCount == null) {
				mNotExitsMemberCallLogDeleteMap.put(strippedNumber, info.idList.size());
			} else {
				mNotExitsMemberCallLogDeleteMap.put(strippedNumber, exitsCount + info.idList.size());
			}
		}
		mDeleteItemCount++;
	}

	/**
	 * Order matters here. First the midnight used by formatDateHeader is computed, then the custom
	 * name is looked up, and the column indexes are rebound before loadItems reads the new cursor.
	 */
	public void changeCursor(Cursor cursor) {

		// start of today
		mCalendar.setTime(new Date());
		// HOUR_OF_DAY is the 24-hour field, so zeroing it together with the smaller fields gives
		// local midnight.
		mCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);

		mTodayTimeInMillis = mCalendar.getTimeInMillis();

		
        String strUserID = "";
        Cursor cur1 = mContext.getContentResolver().query(GBClientSettingDBProvider.CONTENT_URI_USERINFO, 
        		new String[] {"user_id"}, null,null,null);
    	
        if ( cur1 != null) {
        	
        	if (cur1.moveToFirst()) {
        		if(cur1.getCount() > 0)
        			strUserID = cur1.getString(0);
    		}
        	cur1.close();
        }	
		
	    // telephone
	    String[] strWhereParms = new String[2];
	    strWhereParms[0] = "0212345678";
	    strWhereParms[1] = "82";
	    // Only the first matching friend's name is used. A null cursor, no match or an empty name
	    // all leave strCustomInfoNumberName empty.
	    Cursor cur = mContext.getContentResolver().query(GBContactsProvider.CONTENT_URI_FRIENDS, FRIEND_PROJECTIONS, "number = ? AND nation_number = ?", strWhereParms, null);
	    if (cur != null) {
	        if (cur.moveToNext()) {
	            String displayName = cur.getString(FRIEND_PROJECTION_NAME_IDX);
	            if (displayName == null || displayName.equals("")) {
	                strCustomInfoNumberName = "";
	            }
	            else {
	                strCustomInfoNumberName = displayName;
	            }
	        	
	        }
	        else {
	            strCustomInfoNumberName = "";
	        	
	        }
	        cur.close();
	    }
	    else {
	        strCustomInfoNumberName = "";
	    	
	    }		


		// The indexes must follow the new cursor before loadItems reads it.
		I_BindView.changeCursor(cursor);
		loadItems(cursor);
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy, so initialize and removeAllDeleteItem also clear what
	 * callers hold.
	 */
	public List<Integer> getDeleteItem() {
		return mDeleteList;
	}

	public int getDeleteItemCount() {
		return mDeleteItemCount;
	}

	public List<Integer> getIdList(int position) {
		CallHistoryItem item = getItem(position);

		return item.idList;
	}

	/**
	 * Returns the live map, not a copy, so later selection changes show up in it.
	 */
	public Map<String, Integer> getNotExitsMemberCallLogDeleteMap() {
		return mNotExitsMemberCallLogDeleteMap;
	}

	public int getRecentType(int position) {
		CallHistoryItem item = getItem(position);

		return item.recentType;
	}

	public int getUserId(int position) {
		CallHistoryItem item = getItem(position);

		return item.userId;
	}

	public String getUserName(int position) {
		CallHistoryItem item = getItem(position);

		return item.userName;
	}

	/**
	 * Separators are stripped, just as in onClick.
	 */
	public String getUserPhoneNumber(int position) {

		CallHistoryItem item = getItem(position);

		return PhoneNumberUtils.stripSeparators(item.userNumber);
	}

	/**
	 * Inflates only when convertView is null; since mode never changes, recycled views already
	 * have the right layout. Each visibility and text is set on every call because a recycled view
	 * keeps whatever the previous row left.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			if (mMode == MODE.DELETE) {
				view = mLayoutInflater.inflate(R.layout.recent_calls_delete_list_item, parent, false);
			} else if (mMode == MODE.CHOOSE) {
				view = mLayoutInflater.inflate(R.layout.recent_calls_choose_list_item, parent, false);
			} else {
				view = mLayoutInflater.inflate(R.layout.recent_calls_list_item, parent, false);
			}

		CallHistoryItem item = getItem(position);

		ImageView icon = (ImageView) view.findViewById(R.id.image_view_icon);
		icon.setImageResource(item.icon);

		TextView name = (TextView) view.findViewById(R.id.text_view_name);
		TextView groupingCount = (TextView) view.findViewById(R.id.text_view_count);
		TextView phoneNumber = (TextView) view.findViewById(R.id.text_view_phone_number);
		TextView callDuration = (TextView) view.findViewById(R.id.text_view_call_duration);
		TextView ccttDuration = (TextView) view.findViewById(R.id.text_view_cc_tt_duration);

		// 国別番号を除く
		String country_number = null;
		// Removes the country-number prefix by its length. For example, countryNumber "82" and
		// userNumber "8231" leave "31". userNumber must be at least as long as countryNumber, or
		// substring throws.
		if (item.countryNumber.startsWith("0"))
			country_number = item.userNumber.substring(item.countryNumber.length());
		else
			country_number = item.userNumber.substring(item.countryNumber.length());

		// Transfer rows never show a grouping count, since only VoIP rows are merged.
		if ( item.recentType == CallInfo.CallType.CREDIT_TRANSFER.ordinal() || item.recentType == CallInfo.CallType.TALK_TIME_TRANSFER.ordinal()) {
			
			String strFormattedPhoneNumber = mCountryMgr.getDisplayNumber(item.countryNumber, country_number);
			// A name equal to the number means no contact name is stored, so the formatted number
			// is shown as the name.
			if (item.userName != null && item.userName.equals(item.userNumber))
			{
			    // The custom name replaces the label only when userNumber is exactly "82" followed
			    // by the fixed number queried in changeCursor.
			    if (strCustomInfoNumberName != null && item.userNumber.equals("820212345678")
			    		&& !strCustomInfoNumberName.equals("")) {
			        strFormattedPhoneNumber = strCustomInfoNumberName;
			    }			
				     				
				name.setText(strFormattedPhoneNumber);     				     				
     				
				groupingCount.setVisibility(View.GONE);
			}else
			{
				// The placeholder is written into the item itself, so getUserName also returns it
				// afterwards.
				if (TextUtils.isEmpty(item.userName))
					item.userName = mUnknownName;
				
				name.setText(item.userName); 
				groupingCount.setVisibility(View.GONE);
			}
			// Credit transfers show the session id in the number slot and prefix the credit label
			// to the duration. Talk-time transfers show the formatted number.
			if(item.recentType == CallInfo.CallType.CREDIT_TRANSFER.ordinal()){
				phoneNumber.setText(item.sessionId);
				phoneNumber.setTextColor(Color.parseColor("#ff764d"));
				ccttDuration.setText(mCreditLabel +" "+item.duration);
			} else {
				phoneNumber.setText(strFormattedPhoneNumber);
				phoneNumber.setTextColor(Color.parseColor("#666666"));
				ccttDuration.setText(item.duration);
			}
		
			ccttDuration.setVisibility(View.VISIBLE);
			callDuration.setVisibility(View.VISIBLE);

			callDuration.setText(item.date);
		
		} else {
			// The count appears only when calls were merged, for example "(3)".
			if (item.userName != null && item.userName.equals(item.userNumber))
			{
				String strFormattedPhoneNumber = mCountryMgr.getDisplayNumber(item.countryNumber, country_number);
				name.setText(strFormattedPhoneNumber);
				
			    if (item.groupingCount > 1) {
					groupingCount.setVisibility(View.VISIBLE);				    		
		    		groupingCount.setText("(" + item.groupingCount + ")");
			    }
			    else
			    	groupingCount.setVisibility(View.GONE);

				phoneNumber.setText(strFormattedPhoneNumber);
			}
			else
			{
				if (TextUtils.isEmpty(item.userName))
					item.userName = mUnknownName;
				
				name.setText(item.userName);
				
			    if (item.groupingCount > 1) {
					groupingCount.setVisibility(View.VISIBLE);				    		
		    		groupingCount.setText("(" + item.groupingCount + ")");
			    }
			    else
			    	groupingCount.setVisibility(View.GONE);

				String strDisplayPhoneNumber = mCountryMgr.getDisplayNumber(item.countryNumber, country_number);
				phoneNumber.setText(strDisplayPhoneNumber);
			}
			callDuration.setText(item.date);
			// Hidden here because a recycled view may have shown it for a transfer row.
			ccttDuration.setVisibility(View.GONE);
		}

		TextView headerView = (TextView) view.findViewById(R.id.text_view_header);

		if (item.isDisplayHeader) {
			headerView.setVisibility(View.VISIBLE);
			headerView.setText(item.headerText);

		} else {
			headerView.setVisibility(View.GONE);
		}

		// The position tag lets a checkbox handler map back to the row. The checked state is
		// reapplied on every bind, so recycled views match their item.
		if (mMode == MODE.DELETE) {
			CheckBox cb = (CheckBox) view.findViewById(R.id.cb_contacts_list_item);
			cb.setTag(position);

			if (item.isChecked) {

				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}

		} else if (mMode == MODE.NORMAL) {
			// The tag carries the whole item, which onClick reads back.
			ImageView image = (ImageView) view.findViewById(R.id.image_view_call);
			image.setTag(item);
			image.setOnClickListener(this);

		}

		return view;
	}

	/**
	 * Clears only the id list and the count. The per-number map and the items' isChecked flags are
	 * left as they were.
	 */
	public void initialize() {
		mDeleteList.clear();
		mDeleteItemCount = 0;

	}

	@Override
	public boolean isEmpty() {

		if (mLoading) {
			// We don't want the empty state to show when loading.
			return false;
		} else {
			return super.isEmpty();
		}
	}

	/**
	 * Reached only from the call image tagged in getView. Rows with an empty number place no call.
	 */
	@Override
	public void onClick(View v) {
		CallHistoryItem item = (CallHistoryItem) v.getTag();

		if (!TextUtils.isEmpty(item.userNumber)) {

			CallLauncher.setFromRecent(false);
			// 発信
			CallLauncher.placeCall(mActivity, 0, item.countryNumber, item.countryCode, PhoneNumberUtils.stripSeparators(item.userNumber), item.calleeAccount);

		}
	}

	/**
	 * Resets all three pieces of selection state plus every row's checkbox flag, then redraws.
	 */
	public void removeAllDeleteItem() {
		for (int i = 0; i < getCount(); i++) {
			CallHistoryItem item = (CallHistoryItem) getItem(i);
			item.isChecked = false;
		}

		mDeleteList.clear();
		mNotExitsMemberCallLogDeleteMap.clear();
		mDeleteItemCount = 0;

		this.notifyDataSetChanged();

	}

	/**
	 * Deselects one row and subtracts its id count from the number's entry. mDeleteItemCount falls
	 * on every call, so pass only rows that are checked. No refresh is issued.
	 */
	public void removeDeleteItem(Integer position) {
		String strippedNumber;
		Integer exitsCount;

		CallHistoryItem info = (CallHistoryItem) getItem(position);

		info.isChecked = false;
		strippedNumber = PhoneNumberUtils.stripSeparators(info.userNumber);
		for (int idx : info.idList) {

			// The Integer cast on the next line makes remove(Object) remove the id by value;
			// remove(int) would treat it as an index.
			if (mDeleteList.contains(idx))
				mDeleteList.remove((Integer) idx);

		}

		if (info.userId == -9) {
			exitsCount = mNotExitsMemberCallLogDeleteMap.get(strippedNumber);
			if (exitsCount == null) {
				mNotExitsMemberCallLogDeleteMap.put(strippedNumber, info.idList.size());
			} else {
				mNotExitsMemberCallLogDeleteMap.put(strippedNumber, exitsCount - info.idList.size());
			}
		}
		mDeleteItemCount--;
	}

	/**
	 * The caller sets this to false once loading ends, so isEmpty then reports the real count.
	 */
	void setLoading(boolean loading) {
		mLoading = loading;

	}

	/**
	 * Holds the cursor column indexes. getColumnIndex gives -1 for a column the cursor lacks.
	 */
	private class INDEX_bindView {
		int _id = 0;
		int session_id = 0;
		int country_number = 0;
		int country_code = 0;
		int raw_contact_id = 0;
		int phone_number = 0;
		int date = 0;
		int recent_type = 0;
		int log_type = 0;
		int duration = 0;
		int is_new = 0;
		int name = 0;
		int callee_account = 0;

		INDEX_bindView(Cursor cursor) {
			bindColumns(cursor);
		}

		public void changeCursor(Cursor cursor) {
			bindColumns(cursor);

		}

		private void bindColumns(Cursor cursor) {

			// A null cursor leaves the previous indexes in place; they start at 0.
			if (cursor != null) {
				_id = cursor.getColumnIndex("_id");
				session_id = cursor.getColumnIndex("session_id");
				country_number = cursor.getColumnIndex("country_number");
				country_code = cursor.getColumnIndex("country_code");
				raw_contact_id = cursor.getColumnIndex("raw_contact_id");
				phone_number = cursor.getColumnIndex("phone_number");
				date = cursor.getColumnIndex("date");
				recent_type = cursor.getColumnIndex("recent_type");
				log_type = cursor.getColumnIndex("log_type");
				duration = cursor.getColumnIndex("duration");
				is_new = cursor.getColumnIndex("is_new");
				name = cursor.getColumnIndex("name");
				callee_account = cursor.getColumnIndex("callee_account");
			}
		}
	}

}
