/*
 * Binds rows of a contacts cursor into list items and puts a letter header above a row only where
 * the first character of its "initial" column differs from the row before. The inner index holder
 * caches the column positions of the five columns read. notifyDataSetChanged rebuilds those
 * positions from mCursor, and changeCursor updates mCursor before the base class notifies, so a
 * new cursor gets fresh positions before any row is bound. mItemType is fixed at construction; it
 * picks the row layout in newView and decides whether bindView wires the call button. A static
 * field holds the most recently constructed adapter for getInstance.
 */
package com.priralio.GCAClient.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.ui.CallLauncher;

public class ContactsIndexListAdapter extends CursorAdapter {
    private static final String TAG = ContactsIndexListAdapter.class.getSimpleName();
    /**
     * Overwritten by every constructor call, so getInstance returns the last adapter built.
     */
    private static ContactsIndexListAdapter sMe;

    public final static int ITEM_TYPE_NORMAL = 0;
    public final static int ITEM_TYPE_DELETE = 1;
    public final static int ITEM_TYPE_SELECT = 2;
    public final static int ITEM_TYPE_ADD = 3;

    private Cursor mCursor = null;
    private Context mContext;
    private int mItemType = ITEM_TYPE_NORMAL;
    private boolean mFromSearch = false;

    /**
     * Caches getColumnIndex results so bindView does not search column names for each row; all
     * indices stay 0 when built with a null cursor, and a column missing from the cursor gives -1.
     */
    private class INDEX_bindView
    {
        int I_NAME = 0;
        int I_NUMBER = 0;
        int I_N_NUMBER = 0;
        int I_ACCOUNT_ID = 0;
        int I_INITIAL = 0;

        INDEX_bindView(Cursor cursor)
        {
            initColumnIndices(cursor);
        }

        private void initColumnIndices(Cursor cursor)
        {
            if(cursor != null)
            {
                this.I_NAME = cursor.getColumnIndex("name");
                this.I_NUMBER = cursor.getColumnIndex("number");
                this.I_N_NUMBER = cursor.getColumnIndex("nation_number");
                this.I_ACCOUNT_ID = cursor.getColumnIndex("account_id");
                this.I_INITIAL = cursor.getColumnIndex("initial");
            }
        }

        /**
         * Also writes the adapter's mCursor; on the notifyDataSetChanged path the argument already
         * is mCursor.
         */
        public void changeCursor(Cursor cursor)
        {
            mCursor = cursor;
            initColumnIndices(cursor);
        }
    }

    private CountryDataManager mCountryMgr;

    private INDEX_bindView I_BindView = null;



    class ViewHolder {
        RelativeLayout itemLayout;
        RelativeLayout indexLayout;
        LinearLayout account_linerlayout;
        RelativeLayout number_with_account;
        TextView indexName;
        ImageView thumbnailImg;
        TextView name;
        TextView number;
        TextView number_without_account;
        TextView accountId;
        CheckBox check;
        ImageView call;
    }

    /**
     * autoRequery is off; bindView reads the name, number, nation_number, account_id and initial
     * columns through positions taken from this cursor.
     */
    public ContactsIndexListAdapter(Context context, Cursor c, int flag) {
        super(context, c, false);
        mContext = context;
        mCursor = c;
        mItemType = flag;
        sMe = this;
        if(I_BindView == null)
        {
            I_BindView = new INDEX_bindView(mCursor);
        }
        mCountryMgr = new CountryDataManager(context);
    }

    public static ContactsIndexListAdapter getInstance() {
        return sMe;
    }

    private static void logMessage(boolean iserror, String message) {
        LogHelper.logMessage(iserror, TAG, message);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is the ViewHolder that newView attached, so every view passed in must have come
        // from newView.
        final ViewHolder holder = (ViewHolder)view.getTag();
        final String name = cursor.getString(I_BindView.I_NAME);
        final String number = cursor.getString(I_BindView.I_NUMBER);
        final String nationNumber = cursor.getString(I_BindView.I_N_NUMBER);
        final String accountID = cursor.getString(I_BindView.I_ACCOUNT_ID);
        String initial = cursor.getString(I_BindView.I_INITIAL);

        // Only the first character is used for grouping; an initial of "Sa" becomes "S".
        if (initial != null && initial.length() >= 1)
        {
            initial = initial.substring(0,1);
        }

        // Hidden by default; the branches below show it only on the first row or where the letter
        // changes.
        holder.indexLayout.setVisibility(View.GONE);

        // The first row gets a header whenever it has a non-empty initial, since there is no row
        // above to compare with.
        if(cursor.isFirst())
        {
            holder.indexLayout.setVisibility(View.VISIBLE);
            if (initial != null && initial.length() > 0)
            {
                holder.indexName.setText(initial.substring(0, 1));
                holder.indexName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    14.5f);
                holder.indexName.setTextColor(Color.parseColor("#7e4b3b"));
            }
            else
            {
                holder.indexLayout.setVisibility(View.GONE);
            }
        }
        else if(initial != null && initial.length() > 0)
        {
            String preInitial = "";
            // Peeks at the previous row and steps back with moveToNext, restoring the position
            // CursorAdapter set for this row. If moveToPrevious fails, preInitial stays empty and
            // the else branch below shows the header.
            if(cursor.moveToPrevious())
            {
                preInitial = cursor.getString(I_BindView.I_INITIAL);
                if(preInitial != null && preInitial.length() >= 1)
                {
                    preInitial = preInitial.substring(0,1);
                }
                cursor.moveToNext();
            }
            
            if(preInitial != null && preInitial.length() >= 1)
            {
                // Example: previous "A", current "B" shows a "B" header; previous "A", current "A"
                // hides it.
                if(!(preInitial.substring(0,1).equals(initial.substring(0,1))))
                {
                    holder.indexName.setText(initial.substring(0, 1));
                    holder.indexName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        14.5f);
                    holder.indexName.setTextColor(Color.parseColor("#7e4b3b"));
                    holder.indexLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.indexLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.indexName.setText(initial.substring(0, 1));
                holder.indexName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    14.5f);
                holder.indexName.setTextColor(Color.parseColor("#7e4b3b"));
                holder.indexLayout.setVisibility(View.VISIBLE);
            }
        }

        // Search mode hides every header, overriding the letter logic above.
        if(ismFromSearch())
        {
            holder.indexLayout.setVisibility(View.GONE);
        }

        // A non-empty account id selects the number view inside the account block; otherwise the
        // plain number view is used, so exactly one of the two shows the number.
        if(accountID != null && !accountID.equals("")){
            holder.number_with_account.setVisibility(View.VISIBLE);
            holder.number_without_account.setVisibility(View.GONE);
            holder.number.setText(mCountryMgr.getDisplayNumber(nationNumber, number));
        }
        else {
            holder.number_with_account.setVisibility(View.GONE);
            holder.number_without_account.setVisibility(View.VISIBLE);
            holder.number_without_account.setText(mCountryMgr.getDisplayNumber(nationNumber, number));
        }
        
        if(accountID != null && !accountID.equals("")){
            holder.account_linerlayout.setVisibility(View.VISIBLE);
            holder.accountId.setText(accountID);
        }else {
            holder.account_linerlayout.setVisibility(View.GONE);
        }

        // Set visible on every bind so a recycled view never keeps an earlier visibility.
        holder.name.setVisibility(View.VISIBLE);
        if (name != null && !name.equals("")) {
            holder.name.setText(name);
        } else {
            holder.name.setText(mContext.getResources().getString(R.string.contacts_unknown_name));
        }

        // Clears any drawable left from a recycled view before setting the background resource
        // CountryDataManager maps from nation_number.
        holder.thumbnailImg.setImageDrawable(null);
        holder.thumbnailImg.setBackgroundResource(mCountryMgr.getResourceIdByNationNumber(nationNumber));

        // Only ITEM_TYPE_NORMAL wires the call button; newView looks up holder.call for that type
        // alone, so the other types leave it null.
        switch (mItemType) {
            case ITEM_TYPE_NORMAL:
                // A new listener is set on each bind and captures this row's values, so a recycled
                // view always dials the contact it currently shows.
                holder.call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String netNumber = mCountryMgr.getCountryCodeByNationNumber(nationNumber);

                        String dialNumber;

                        // One leading 0 is dropped before the local number is appended and dashes
                        // removed; nation "086" with number "123-456" gives "86123456".
                        if (nationNumber.startsWith("0")) {
                            dialNumber = nationNumber.substring(1);
                        } else {
                            dialNumber = nationNumber;
                        }

                        dialNumber = (dialNumber + number).replace("-", "");

                        CallLauncher.setCallFlag(false);
                        CallLauncher.startCall(mContext,
                                0, nationNumber, netNumber, dialNumber, accountID);

                    }
                });
                break;
            case ITEM_TYPE_DELETE:
                break;
            case ITEM_TYPE_SELECT:

                break;
            case ITEM_TYPE_ADD:

                break;
        }

    }


    @Override
    public void changeCursor(Cursor cursor) {
        // mCursor must be set first: for a non-null cursor, CursorAdapter swaps it in and calls
        // notifyDataSetChanged, which rebuilds the column positions from mCursor.
        mCursor = cursor;

        super.changeCursor(cursor);
    }

    public boolean ismFromSearch() {
        return mFromSearch;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = null;
        

        // Items are inflated with a null root, so the item layout's root layout params are not
        // applied against the list.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Delete and add share the checkable layout, normal and select the plain one; any other
        // mItemType leaves view null and the lookups below throw.
        switch (mItemType) {
            case ITEM_TYPE_NORMAL:
            case ITEM_TYPE_SELECT:
                view = inflater.inflate(R.layout.contacts_list_item, null);
                break;
            case ITEM_TYPE_DELETE:
                view = inflater.inflate(R.layout.contacts_list_item_checkable, null);
                break;
            case ITEM_TYPE_ADD:
                view = inflater.inflate(R.layout.contacts_list_item_checkable, null);
                break;
        }
        
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.account_linerlayout = (LinearLayout) view.findViewById(R.id.contacts_list_item_account_layout);
        viewHolder.accountId = (TextView) view.findViewById(R.id.contacts_list_item_account_name);

        viewHolder.indexLayout = (RelativeLayout)view.findViewById(R.id.contacts_list_index_layout);
        viewHolder.indexName = (TextView)view.findViewById(R.id.contacts_list_index_name);

        viewHolder.number_with_account = (RelativeLayout) view.findViewById(R.id.contacts_list_item_with_account_layout);
        
        viewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.contacts_list_item_layout);
        viewHolder.thumbnailImg = (ImageView) view.findViewById(R.id.contacts_list_item_thumbnail);
        viewHolder.name = (TextView) view.findViewById(R.id.contacts_list_item_name);
        viewHolder.number = (TextView) view.findViewById(R.id.contacts_list_item_number);
        viewHolder.number_without_account = (TextView) view.findViewById(R.id.contacts_list_item_number_without_account);

        // Only views present for the type are looked up: call for normal, check for delete and
        // add, neither for select.
        switch (mItemType) {
            case ITEM_TYPE_NORMAL:
                viewHolder.call = (ImageView) view.findViewById(R.id.contacts_list_item_call_btn);
                break;
            case ITEM_TYPE_DELETE:
                viewHolder.check= (CheckBox) view.findViewById(R.id.cb_contacts_list_item);
                break;
            case ITEM_TYPE_ADD:
                viewHolder.check = (CheckBox) view.findViewById(R.id.cb_contacts_list_item);
                break;
        }
        view.setTag(viewHolder);

        return view;

    }

    @Override
    public void notifyDataSetChanged() {

        // Column positions are recomputed before observers are told, so the next bindView reads
        // positions that match the current cursor.
        if (I_BindView != null) {
            I_BindView.changeCursor(mCursor);
        } else {
            I_BindView = new INDEX_bindView(mCursor);
        }

        super.notifyDataSetChanged();
    }
    
    /**
     * bindView reads this flag on each row, so it applies to rows bound after the change.
     */
    public void setmFromSearch(boolean mFromSearch) {
        this.mFromSearch = mFromSearch;
    }

}
