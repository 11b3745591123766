/*
 * Adds a touch strip along the right edge of a list that shows an index overlay, maps the touch
 * position to an entry in that overlay, and reports the entry to a registered listener. Each
 * constructor inflates the overlay into the list's parent and hides it. A down or move inside the
 * rightmost 20 dp of the list shows the overlay, spacing its text lines once to fill the list
 * height, and walks the overlay's children to find the hit entry. Lifting or cancelling a touch
 * starts a two-second timer whose task posts to a Handler, which hides the overlay on the thread
 * that created this view.
 */
package com.priralio.GCAClient.contacts;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ContactsIndexScrollbar extends RelativeLayout{
    private static final String TAG = ContactsIndexScrollbar.class.getSimpleName();
    private Context mContext = null;
    
    private ViewGroup mParentViewGroup = null;
    private ListView mParentListView = null;
    private RelativeLayout mIndexScrollBar = null;
    private TextView mIndexTxt = null;

    /**
     * Replaced on each scheduleHide; cancelling the previous one drops its pending hide so only
     * the latest request counts.
     */
    private Timer mInvisibleTimer;
    private TimerTask mInvisibleTimerTask;
    
    private OnSelectedIndexScrollListener mIndexScrollListener = null;
    
    public interface OnSelectedIndexScrollListener{
        public void onSelectedIndexScroll(int index, String index_name);
    }
    
    private boolean mIsSetTextViewLayout = false;
    
    /**
     * Timer tasks run on a background thread, so the hide is posted here to change visibility on
     * the Handler's thread; the message content is not used.
     */
    private Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            mIndexScrollBar.setVisibility(View.GONE);
        }
    };

    /**
     * Unlike the ListView constructors, this one keeps the overlay layout's own background.
     */
    public ContactsIndexScrollbar(Context context, ExpandableListView parent) {
        super(context);

        mContext = context;

        // to set the listview parent
        if (parent != null && parent instanceof ExpandableListView) {
            this.mParentListView = parent;
            ViewGroup viewGroup = (ViewGroup) this.mParentListView.getParent();
            if (viewGroup instanceof View) {
                this.mParentViewGroup = viewGroup;
            }
        }

        // to inflate the layout
        LayoutInflater inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root and attachToRoot true, the overlay is added to the list's parent and the
        // parent itself is returned, so the cast needs that parent to be a RelativeLayout and the
        // lookups below search the whole parent.
        RelativeLayout layoutView = (RelativeLayout) inflater.inflate(
                R.layout.contacts_index_scrollbar, this.mParentViewGroup,
                true);
        this.mIndexScrollBar = (RelativeLayout) layoutView
                .findViewById(R.id.rl_contacts_index_scrollbar);
        mIndexScrollBar.setVisibility(View.GONE);
        mIndexTxt = (TextView) layoutView.findViewById(R.id.initial_txt);
    }

    public ContactsIndexScrollbar(Context context, ListView parent) {
        super(context);
        mContext = context;

        // to set the listview parent
        if (parent != null && parent instanceof ListView) {
            this.mParentListView = parent;
            ViewGroup viewGroup = (ViewGroup) this.mParentListView.getParent();
            if (viewGroup instanceof View) {
                this.mParentViewGroup = viewGroup;
            }
        }

        // to inflate the layout
        LayoutInflater inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layoutView = (RelativeLayout) inflater.inflate(
                R.layout.contacts_index_scrollbar, this.mParentViewGroup,
                true);
        this.mIndexScrollBar = (RelativeLayout) layoutView
                .findViewById(R.id.rl_contacts_index_scrollbar);
        mIndexScrollBar.setBackgroundDrawable(null);
        mIndexScrollBar.setBackgroundResource(R.drawable.index_bg);
        mIndexScrollBar.setVisibility(View.GONE);
        mIndexTxt = (TextView) layoutView.findViewById(R.id.initial_txt);
    }
    
    /**
     * resId names a string resource for the overlay text; its entries are separated by newlines,
     * which showIndexScrollBar and onTouchEvent split on.
     */
    public ContactsIndexScrollbar(Context context, ListView parent,int resId) {
        super(context);
        mContext = context;

        // to set the listview parent
        if (parent != null && parent instanceof ListView) {
            this.mParentListView = parent;
            ViewGroup viewGroup = (ViewGroup) this.mParentListView.getParent();
            if (viewGroup instanceof View) {
                this.mParentViewGroup = viewGroup;
            }
        }

        // to inflate the layout
        LayoutInflater inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layoutView = (RelativeLayout) inflater.inflate(
                R.layout.contacts_index_scrollbar, this.mParentViewGroup,
                true);
        this.mIndexScrollBar = (RelativeLayout) layoutView
                .findViewById(R.id.rl_contacts_index_scrollbar);
        mIndexScrollBar.setBackgroundDrawable(null);
        mIndexScrollBar.setBackgroundResource(R.drawable.index_bg);
        mIndexScrollBar.setVisibility(View.GONE);
        mIndexTxt = (TextView) layoutView.findViewById(R.id.initial_txt);
        mIndexTxt.setText(getResources().getString(resId));

    }

    /**
     * densityDpi / 160 is the dp scale; at 480 dpi, 20 dp gives 60 px, truncated toward zero.
     */
    private int dpToPx(float f) {
        float scale = this.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (f * scale);
    }

    private void showIndexScrollBar() {
        
        // to set textview line spacing and margin once
        if (!mIsSetTextViewLayout) {
            int parent_height = mParentListView.getHeight();
            int text_height   = mIndexTxt.getLineHeight();
            String[] strs = mIndexTxt.getText().toString().split("\n");
        
            // Extra spacing per line is list height divided by line count minus line height; a
            // 1040 px list with 26 lines of 30 px gives 40 - 30 = 10 px. The division truncates,
            // and a negative result draws the lines closer together.
            mIndexTxt.setLineSpacing((float)(parent_height/strs.length - text_height), 1f);
    
           LayoutParams rl = (LayoutParams)mIndexTxt.getLayoutParams();
           // These margins are raw pixels, not dp, and apply to the params object already attached
           // to the text view.
           rl.setMargins(0, 10, 0, 10);
            
            mIndexScrollBar.setBackgroundDrawable(null);
            mIndexScrollBar.setBackgroundResource(R.drawable.index_bg);
            
            mIsSetTextViewLayout = true;
        }

        mIndexScrollBar.setVisibility(View.VISIBLE);
    }

    private static void logMessage(boolean iserror, String message) {
        LogHelper.logMessage(iserror, TAG, message);
    }

    /**
     * Inverse of dpToPx, also truncated toward zero.
     */
    private int pxToDp(float f) {
        float scale = this.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (f / scale);
    }

    private void scheduleHide() {

        if (mInvisibleTimer != null) {
            mInvisibleTimer.cancel();
        }

        final Timer timer = new Timer();
        mInvisibleTimer = timer;
        mInvisibleTimerTask = new TimerTask() {

            @Override
            public void run() {

                mTimerHandler.sendEmptyMessage(0);
                // The timer cancels itself after posting so its thread ends; each hide needs a new
                // Timer because a cancelled Timer cannot schedule again.
                timer.cancel();
            }
        };

        // The overlay stays up 2000 ms after the last hide request.
        mInvisibleTimer.schedule(mInvisibleTimerTask, 2000);

    }
    
    public void onSelectedIndexEvent(int index, String index_name) {
        
        if(mIndexScrollListener != null) {
            mIndexScrollListener.onSelectedIndexScroll(index, index_name);
        }   
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Rect rectf = new Rect();
        Point point = new Point();
        this.getGlobalVisibleRect(rectf, point);

        int viewY      = (int)event.getY();
        
        int viewX      = (int)event.getX();
        
        boolean flag = false;
        
        // With no parent list, events get the normal RelativeLayout handling and the overlay is
        // never shown from here.
        if(mParentListView == null) {
            flag = super.onTouchEvent(event);
        } else {
            // To limit the onTouchEvent region in right side 
            if (viewX >= (mParentListView.getWidth() - dpToPx(20f)) && viewX < mParentListView.getWidth()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (mIndexScrollBar.getVisibility() != View.VISIBLE) {
                            showIndexScrollBar();
                        }
                        
                        if (mIndexScrollBar.getVisibility() == View.VISIBLE) {
                            // The overlay's top edge is subtracted so touch_y is in the same frame
                            // as its children's getTop values.
                            int scrollbarHeight = mIndexScrollBar.getTop();
                            int touch_y = (int) event.getY();
                            touch_y = touch_y - scrollbarHeight;
                            
                            if(mIndexScrollBar != null && mIndexScrollBar instanceof ViewGroup) {
                                ViewGroup texParent = (ViewGroup) mIndexScrollBar;
                                int childCnt = texParent.getChildCount();
                                // searchIndex counts each child visited plus each text line
                                // stepped past, so the first line of the first child is 0.
                                int searchIndex = -1;
                                boolean bFound = false;
                                String indexName = new String("");
                                
                                findIndex1 :
                                for (int i = 0; i < childCnt; i++) {
                                    View temp = texParent.getChildAt(i);
                                    
                                    int temp_top = temp.getTop();
                                    searchIndex++;

                                    if (temp instanceof TextView) {
                                        // Search the lines of the text
                                        TextView textView = (TextView) temp;
                                        
                                        int item_h = textView.getLineHeight();
                                        String orgTxt = textView.getText().toString();

                                        int str_start = -1;
                                        int str_end   = -1;
                                        
                                        findIndex2 : {
                                            while ((str_end = orgTxt.indexOf('\n', (str_start + 1))) > 0) {
                                                if(temp_top < touch_y && touch_y >= (temp_top + item_h)) {
                                                    searchIndex++;
                                                    temp_top = temp_top + item_h; 
                                                    str_start = str_end;
                                                    continue;
                                                } 
                                            
                                                // Found
                                                indexName = orgTxt.substring(str_start + 1, str_end);
                                                bFound = true;
                                                break findIndex2;
                                            }
                                            
                                        }
                                        
                                        // No newline remains, so the text after the last newline
                                        // is tested; a touch below it moves the search on to the
                                        // next child.
                                        if(str_end < 0) {
                                            if(temp_top < touch_y && touch_y >= (temp_top + item_h)) {
                                                int custom_y = temp_top + textView.getHeight();

                                                continue;
                                            } else {
                                                indexName = orgTxt.substring(str_start + 1);
                                                bFound = true;
                                            }
                                        }
                                        // Unless the touch fell below the text, the search ends at
                                        // this TextView.
                                        break findIndex1;
                                        
                                    } else if (temp instanceof View) {
                                        // Based on touch_y
                                        if (temp_top <= touch_y) {
                                            int temp_h = temp.getHeight();
                                            if (touch_y < temp_top + temp_h) {
                                                // Found
                                                bFound = true;
                                                break findIndex1;
                                            }
                                        }
                                    }
                                    
                                }
                                
                                // A hit consumes the event at once; a miss still falls through to
                                // return true, since the touch was inside the strip.
                                if(bFound) {
                                    onSelectedIndexEvent(searchIndex, indexName);
                                    return true;
                                }
                            }
                            
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The hide is scheduled when the finger lifts or the gesture is
                        // cancelled, inside or outside the strip.
                        scheduleHide();
                        break;
                }
                flag = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                scheduleHide();
            }

        }
        
        return flag;
    }
    
    /**
     * Any value other than VISIBLE hides after the two-second delay rather than at once.
     */
    public void setIndexScrollVisible(int visiblity) {
        
        if(mIndexScrollBar != null) {
            if(visiblity == View.VISIBLE) {
                showIndexScrollBar();
            } else {
                scheduleHide();
            }
            
        }
    }
    
    /**
     * Only one listener is kept; a later call replaces it, and null stops reports.
     */
    public void setIndexScrollListener(OnSelectedIndexScrollListener listener) {
        mIndexScrollListener = listener;
    } 
}
