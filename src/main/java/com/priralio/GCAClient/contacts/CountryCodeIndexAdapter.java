/*
 * Binds rows of a country-code cursor to list items that show a nation image, the country name,
 * its number and two charge values, with an optional letter header above each group of rows.
 * Column positions are cached in an inner helper object, which is built in the constructors and
 * refreshed whenever the data set changes. newView builds a ViewHolder and stores it as the view's
 * tag, and bindView reads it back from there. Flags passed to the constructors decide which parts
 * of each row are hidden. Each constructor also stores the new adapter in a static field so other
 * code can reach it.
 */
package com.priralio.GCAClient.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;

public class CountryCodeIndexAdapter extends CursorAdapter {
	
	private static final String TAG = CountryCodeIndexAdapter.class.getSimpleName();
	
	/**
	 * Kept in step with the cursor by changeCursor, so the column-index helper can be refreshed
	 * from it in notifyDataSetChanged.
	 */
	private Context mContext;
	private Cursor mCursor = null;

	/**
	 * Maps a row's number to the background resource shown in the row's nation image.
	 */
	private CountryDataManager mCountryMgr;
	
	/**
	 * Holds the adapter built most recently by any constructor; it is null until one runs, and
	 * each new adapter replaces it.
	 */
	private static CountryCodeIndexAdapter sInstance;
	
	/**
	 * Screen flags. mFromTT hides both the letter header and the charge views, mFromContacts and
	 * mFromCtn hide only the charge views, and mFromInfo makes rows swallow touches; each is fixed
	 * by the constructor used.
	 */
	private boolean mFromTT = false;
	private boolean mFromInfo = false;
	private boolean mFromSearch = false;
	private boolean mFromDial = false;
	private boolean mFromContacts = false;
	private boolean mFromCtn = false;
	
	public static CountryCodeIndexAdapter getInstance() {
		return sInstance;
	}

	public CountryCodeIndexAdapter(Context context, Cursor cursor) {
		// The false argument turns off auto-requery. The helper is built here so that column
		// indexes exist before the first bindView.
		super(context, cursor, false);	
		this.mContext = context;
		this.mCursor = cursor;
		sInstance = this;
		// A null cursor leaves every cached index at 0.
		if(I_BindView == null){
			I_BindView = new INDEX_bindView(mCursor);
		}
		this.mCountryMgr = new CountryDataManager(mContext);
		
	}
	/**
	 * This variant sets mFromTT and mFromInfo; the other flags stay false.
	 */
	public CountryCodeIndexAdapter(Context context, Cursor cursor, boolean isTT, boolean isInfo) {
		super(context, cursor, false);	
		this.mContext = context;
		this.mCursor = cursor;
		this.mFromTT = isTT;
		this.mFromInfo = isInfo;
		sInstance = this;
		if(I_BindView == null){
			I_BindView = new INDEX_bindView(mCursor);
		}
		this.mCountryMgr = new CountryDataManager(mContext);
	}
	/**
	 * This variant sets the dial, contacts and mctn flags; mFromTT and mFromInfo stay false.
	 */
	public CountryCodeIndexAdapter(Context context, Cursor cursor, boolean isDial, boolean isContacts, boolean mctn) {
		super(context, cursor, false);	
		this.mContext = context;
		this.mCursor = cursor;
		this.mFromDial = isDial;
		this.mFromContacts = isContacts;
		this.mFromCtn = mctn;
		sInstance = this;
		if(I_BindView == null){
			I_BindView = new INDEX_bindView(mCursor);
		}
		this.mCountryMgr = new CountryDataManager(mContext);
	}
	/**
	 * Unlike the other flags, this one can change after construction; while it is true, bindView
	 * hides every letter header.
	 */
	public boolean ismFromSearch() {
		return mFromSearch;
	}
	public void setmFromSearch(boolean mFromSearch) {
		this.mFromSearch = mFromSearch;
	}
	private INDEX_bindView I_BindView = null;
	/**
	 * Holds the cursor column positions that bindView reads by index. A column missing from the
	 * cursor gets -1 from getColumnIndex.
	 */
	private class INDEX_bindView{
		int I_NAME = 0;
		int I_NUMBER = 0;
		int I_CODE = 0;
		int I_TYPE = 0;
		int I_INITIAL = 0;
		int I_FAVORITE = 0;
		int I_CHARGE_FOR_WIRE = 0;
		int I_CHARGE_FOR_WIRELESS = 0;
		
		INDEX_bindView(Cursor cursor){
			initColumnIndexes(cursor);
		}

		private void initColumnIndexes(Cursor cursor) {
			if (cursor != null) {
				I_NAME = cursor.getColumnIndex("name");
				I_NUMBER = cursor.getColumnIndex("number");
				I_CODE = cursor.getColumnIndex("code");
				I_TYPE = cursor.getColumnIndex("type");
				I_INITIAL = cursor.getColumnIndex("initial");
				I_FAVORITE = cursor.getColumnIndex("favorite");
				// The band and hpband columns feed the two charge labels, read as floats.
				I_CHARGE_FOR_WIRE = cursor.getColumnIndex("band");
				I_CHARGE_FOR_WIRELESS = cursor.getColumnIndex("hpband");
			}
		}

		/**
		 * Also updates the adapter's mCursor, then rereads every index from the new cursor.
		 */
		public void changeCursor(Cursor cursor) {
			mCursor = cursor;
			initColumnIndexes(cursor);
		}
	}
	
	private static void logMessage(boolean isOpen, String message) {
		LogHelper.logMessage(isOpen, TAG, message);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// Relies on newView having stored a ViewHolder as the view's tag.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		String name = null;
		String number = null;
		String code = null;
		int type = 0;
		String initial = null;
		int favorite = 0;
		float wire_charge = 0;
		float wireless_charge = 0;

		name = cursor.getString(I_BindView.I_NAME);
		number = cursor.getString(I_BindView.I_NUMBER);
		code = cursor.getString(I_BindView.I_CODE);
		type = cursor.getInt(I_BindView.I_TYPE);
		initial = cursor.getString(I_BindView.I_INITIAL);
		favorite = cursor.getInt(I_BindView.I_FAVORITE);
		wire_charge = cursor.getFloat(I_BindView.I_CHARGE_FOR_WIRE);
		wireless_charge = cursor.getFloat(I_BindView.I_CHARGE_FOR_WIRELESS);
		
		if (initial != null && initial.length() >= 1) {
			initial = initial.substring(0, 1);
		}
		// Reset first because a recycled view may still show the header of an earlier row.
		holder.indexLayout.setVisibility(View.GONE);
		
		// On the first row, a favourite entry (type 1) gets the favourite heading instead of a
		// letter, and a first row with no initial shows no header.
		if(cursor.isFirst()) {
			holder.indexLayout.setVisibility(View.VISIBLE);
			if (type == 1) {
				holder.indexName.setText(R.string.country_code_favorite);
				holder.indexName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
				holder.indexName.setTextColor(Color.parseColor("#6a4e46"));
			} else {
				if (initial != null && initial.length() > 0) {
					holder.indexName.setText(initial.substring(0, 1));
				} else {
					holder.indexLayout.setVisibility(View.GONE);
				}
			}
		} else {
			// Later rows show a header only when their first letter differs from the row above,
			// and favourite rows never show one. Example: initials A, A, B give a header A on row
			// 0, none on row 1, and B on row 2.
			if (type != 1 && initial != null && initial.length() > 0) {
				String nextInitial = "";
				// Peeks at the previous row, then steps forward again so the cursor is back on the
				// row CursorAdapter set for this call.
				if(cursor.moveToPrevious()) {
					nextInitial = cursor.getString(I_BindView.I_INITIAL);
					if (nextInitial != null && nextInitial.length() >= 1) {
						nextInitial = nextInitial.substring(0, 1);				
					}
					cursor.moveToNext();
				}
				if (nextInitial != null && nextInitial.length() > 0
						&& nextInitial.substring(0,1).equals(initial.substring(0,1))) {
					holder.indexLayout.setVisibility(View.GONE);				
				} else {
					holder.indexName.setText(initial.substring(0,1));
					holder.indexName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
					holder.indexName.setTextColor(Color.parseColor("#6a4e46"));
					holder.indexLayout.setVisibility(View.VISIBLE);				
				}
			}			
		}
	
		// Search results and the TT screen show a flat list, so any header set above is hidden
		// again.
		if (mFromTT || this.ismFromSearch()) {
			holder.indexLayout.setVisibility(View.GONE);			
		}
		
		// Clears any drawable so that only the background resource looked up from the number
		// shows.
		holder.nationImg.setImageDrawable(null);
		holder.nationImg.setBackgroundResource(mCountryMgr.getResourceIdByNationNumber(number));
		
		if (name != null) {
			holder.name.setText(name);
		} 

		if (number != null) {
			// One leading zero is dropped, so a stored "07" is shown as "7".
			if (number.charAt(0) == '0') {
				number = number.substring(1);
			}
			holder.number.setText(number);
		} 
		
		// Formats to two decimals, then turns any comma into a dot, so 1.5 shows as 1.50 even
		// where the locale would format it as 1,50.
		holder.wireCharge.setText(String.format("%.2f", wire_charge).replaceAll(",", "."));
		holder.wirelessCharge.setText(String.format("%.2f", wireless_charge).replaceAll(",", "."));
		if(mFromTT ||mFromContacts ||mFromCtn)
		{
			holder.wireCharge.setVisibility(View.GONE);
			holder.wireImg.setVisibility(View.GONE);
			holder.wirelessCharge.setVisibility(View.GONE);
			holder.wirelessImg.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}
		if (mFromInfo) {
			// The listener returns true for every event, so rows on this screen react to no taps.
			holder.itemLayout.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                return true;// consume touch event
	            }
	
	        });
		}
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Set before super.changeCursor so the notifyDataSetChanged override, which runs when
		// CursorAdapter swaps in a new cursor, reads its column indexes from the new cursor.
		mCursor = cursor;
		super.changeCursor(cursor);
	}


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View item = null;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
				    (Context.LAYOUT_INFLATER_SERVICE);
	        // Inflated with no parent. The ViewHolder caches each child lookup so bindView never
	        // calls findViewById.
	        item = inflater.inflate(R.layout.country_code_item, null);
		
		ViewHolder holder = new ViewHolder();
		holder.indexLayout = (RelativeLayout)item.findViewById(R.id.country_code_index_layout);
		holder.indexName = (TextView)item.findViewById(R.id.country_code_index_name);
		holder.itemLayout = (RelativeLayout)item.findViewById(R.id.country_code_item_layout);
		holder.nationImg = (ImageView)item.findViewById(R.id.country_code_item_nation_img);
		holder.name = (TextView)item.findViewById(R.id.country_code_item_name);
		holder.number = (TextView)item.findViewById(R.id.country_code_item_number);
		holder.wireImg = (ImageView)item.findViewById(R.id.country_code_item_wire_img);
		holder.wireCharge = (TextView)item.findViewById(R.id.country_code_item_wire_txt);
		holder.wirelessImg = (ImageView)item.findViewById(R.id.country_code_item_wireless_img);
		holder.wirelessCharge = (TextView)item.findViewById(R.id.country_code_item_wireless_txt);
		holder.divider = (View)item.findViewById(R.id.country_code_item_divider);
		item.setTag(holder);
		
		return item;
	}

	@Override
	public void notifyDataSetChanged() {
		// Refreshes the cached column indexes from mCursor before the list redraws, so bindView
		// never reads positions from an older cursor.
		if(I_BindView != null){
			I_BindView.changeCursor(mCursor);
		}else{
			I_BindView = new INDEX_bindView(mCursor);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Per-row view references, created once in newView and reused by every bindView on that row.
	 */
	class ViewHolder {
		RelativeLayout indexLayout;
		TextView indexName;
		RelativeLayout itemLayout;
		ImageView nationImg;
		TextView name;
		TextView number;
		ImageView wireImg;
		TextView wireCharge;
		ImageView wirelessImg;
		TextView wirelessCharge;
		View divider;
	}
}
