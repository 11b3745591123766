/*
 * Backs a single-choice list in which each row shows a radio button beside the getAnswer text of
 * one DialtactsActivity.RearchList item. getView inflates research_choice_item only when no
 * recycled view is given, caches its widgets in a ViewHolder stored as the view's tag, and on
 * every bind checks the radio only for the row whose position equals selectedPosition. Both the
 * selection and the backing list are set from outside the adapter.
 */
package com.priralio.GCAClient.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priralio.GCAClient.DialtactsActivity;
import com.priralio.GCAClient.R;

import java.util.ArrayList;

public class RearchChoiceListAdapter extends BaseAdapter {
    /**
     * Position whose radio is shown checked; the default -1 equals no position, so every row
     * starts unchecked.
     */
    public int selectedPosition = -1;

    int mPosition = -1;

    private LayoutInflater inflater = null;

    private ArrayList<DialtactsActivity.RearchList> RearchList = null;

    /**
     * Shared by all getView calls and overwritten on each one, so it holds only the holder of the
     * row most recently bound.
     */
    private ViewHolder viewHolder;

    private ViewHolder mCurViewHolder = null;

    private Context mContext = null;
    
    private boolean IsChanged = false;

    public RearchChoiceListAdapter(Context context, ArrayList<DialtactsActivity.RearchList> object) {
        mContext = context;
        // 매번 inflate 하지 않도록 생성자에서 LayoutInflater 미리 생성
        inflater = LayoutInflater.from(mContext);
        RearchList = object;
    }

    private void clearReferences() {
        // null 처리
        inflater = null;
        RearchList = null;
        viewHolder = null;
        mContext = null;
    }
    
    public boolean IsRadioChaned() {
    	return IsChanged;
    }

    @Override
    protected void finalize() throws Throwable {

        clearReferences();

        super.finalize();
    }

    public ArrayList<DialtactsActivity.RearchList> getArrayList() {
        return RearchList;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since size is called on it directly.
        return RearchList.size();
    }

    @Override
    public DialtactsActivity.RearchList getItem(int position) {
        return RearchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            viewHolder = new ViewHolder();

            // LayoutInflater 를 이용하여 research_choice_item.xml 을 inflate 함
            v = inflater.inflate(R.layout.research_choice_item, null);

            viewHolder.reseachtxt = (TextView) v.findViewById(R.id.research_question);

            viewHolder.radiobtn = (RadioButton) v.findViewById(R.id.research_radio);
            // 체크 변경 시 별도 처리 없음
            viewHolder.radiobtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });

            // The checked state is set on every bind, here and in the recycled branch below,
            // because a reused row would otherwise keep the radio state of the position it showed
            // before.
            viewHolder.radiobtn.setChecked(position == selectedPosition);

            v.setTag(viewHolder);
        } else { // convertView가 null이 아닌경우에는 재조정 해준다.
            viewHolder = (ViewHolder) v.getTag();
            viewHolder.radiobtn.setChecked(position == selectedPosition ? true : false);
        }

        // 텍스트 뿌려준다
        viewHolder.reseachtxt.setText(getItem(position).getAnswer());

        return v;
    }

    /** 리스트뷰에 모든 아이템을 다시 세팅한다 */
    public void setArrayList(ArrayList<DialtactsActivity.RearchList> object) {
        // Only swaps the reference; the caller must call notifyDataSetChanged for the list view to
        // redraw with the new items.
        RearchList = object;
    }

    // RadioButton 과 Text를 가진 Class
    public class ViewHolder {
        public TextView reseachtxt = null;

        public RadioButton radiobtn = null;

        public RadioGroup radioGroup = null;
    }
}
