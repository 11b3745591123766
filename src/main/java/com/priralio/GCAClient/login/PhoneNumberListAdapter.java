/*
 * List adapter that shows one row per PhoneNumList entry by putting the entry's ctn into the row's
 * phone_number_txt view. Rows are recycled: getView reuses convertView and the ViewHolder stored
 * as its tag, so each row is inflated only once. setArrayList swaps the backing list without
 * notifying the list view, so a caller that swaps the list has to refresh the view itself.
 */
package com.priralio.GCAClient.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priralio.GCAClient.R;

import java.util.ArrayList;

public class PhoneNumberListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<GBClientFindPasswordSelectActivity.PhoneNumList> PhoneNumList = null;
    /**
     * Holds only the holder of the row bound last; each row's own holder lives in that view's tag.
     */
    private ViewHolder viewHolder = null;
    private Context mContext = null;

    class ViewHolder {
        public TextView number = null;
    }

    public PhoneNumberListAdapter(Context context,
            ArrayList<GBClientFindPasswordSelectActivity.PhoneNumList> data) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        PhoneNumList = data;
    }

    /**
     * Nulls every field; called only from finalize.
     */
    private void releaseReferences() {
        if (inflater != null) {
            inflater = null;
        }

        if (PhoneNumList != null) {
            PhoneNumList = null;
        }

        if (viewHolder != null) {
            viewHolder = null;
        }

        if (mContext != null) {
            mContext = null;
        }
    }

    protected void finalize() throws Throwable {
        releaseReferences();
        super.finalize();
    }

    public ArrayList<GBClientFindPasswordSelectActivity.PhoneNumList> getArrayList() {
        return PhoneNumList;
    }

    @Override
    public int getCount() {

        // Needs a non-null list, including after setArrayList.
        return PhoneNumList.size();
    }

    public GBClientFindPasswordSelectActivity.PhoneNumList getItem(int position) {
        return PhoneNumList.get(position);

    }

    public long getItemId(int position) {
        // The row position serves as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder is stored as the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.find_password_list_item,
                    null);

            viewHolder.number = (TextView) convertView
                    .findViewById(R.id.phone_number_txt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every call rebinds the text, because a recycled row still shows the number of the entry
        // it displayed before.
        viewHolder.number.setText(getItem(position).ctn);

        return convertView;
    }

    public void setArrayList(ArrayList<GBClientFindPasswordSelectActivity.PhoneNumList> data) {
        PhoneNumList = data;
    }

}
