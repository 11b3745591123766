/*
 * Lays out a wrapping row-by-row list of inflated name labels, one per added number, and keeps it
 * in step with a parallel list of data items. addGroupItem and the delete methods change mItems
 * and mItemsView at the same index, then request layout. onMeasure places the children through
 * layoutItems and records the line count. onLayout posts a handler message that resizes an
 * enclosing ScrollView and notifies the OnLayoutUpdateListener. A touch-down selects the label
 * under the finger, and the delete key removes that selected label; the ScrollView is looked for
 * as the grandparent, and its height is capped once the maximum line count is reached.
 */
package com.priralio.GCAClient;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class InviteAddEditor extends ViewGroup {
  private final int CALL_ADD_MODE = 100;
  /**
   * Status codes: ADD_OK is 0 and the others are negative; addGroupItem as written returns only
   * ADD_OK.
   */
  public static final int ADD_OK = 0;
  public static final int ADD_FAILTYPE_NUMBER_EMPTY = -1;
  public static final int ADD_FAILTYPE_SAME_NUMBER = -2;
  public static final int ADD_FAULTYPE_MAX_COUNT = -3;
  public static final int ADD_GROUP_CHAT_MESSAGE_MAX_COUNT = -4;
  public static final int ADD_SAME_NUMBER = -5;
  public static final int ADD_CALL_MAX_COUNT = -6;

  private static String TAG = InviteAddEditor.class.getSimpleName();
  public interface PrimaryNumberChangeListener {
    void OnChanged(String number);
  }

  private static final int HMSG_LAYOUT_UPDATED_APPENDED = 100;
  private static final int HMSG_LAYOUT_UPDATED = 102;
  private static final int HMSG_SCROLLVIEW_PULLDOWN= 103;
  private static final int HMSG_REFRESH_LAYOUT = 104;
  /**
   * Labels on a row sit 3 pixels apart, while the negative vertical gap starts each new row 9
   * pixels above the previous row's bottom, so rows overlap.
   */
  private static final int GAPS_X = 3;
  private static final int GAPS_Y = -9;
  /**
   * The no-argument Handler binds to the looper of the thread constructing the view, so each
   * posted message runs later on that thread, after the current measure or layout call has
   * returned.
   */
  private Handler mHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      switch(msg.what) {
        case HMSG_LAYOUT_UPDATED_APPENDED:
          handleAddMode(msg.arg1);
          break;
        case HMSG_REFRESH_LAYOUT:
          relayout();
          break;
        case HMSG_LAYOUT_UPDATED:
          updateScrollAndNotifyUpdated();
          break;
        case HMSG_SCROLLVIEW_PULLDOWN:
          scrollToBottom();
          break;
      }
    }
  };

  private void relayout() {
    requestLayout();
  }

  /**
   * Data for one label; mItems.get(i) matches mItemsView.get(i) because every add, delete and
   * clear changes both lists at the same index.
   */
  public class Item {
    public String mName;
    public String mNumber;
    /**
     * addGroupItem never sets this, so it stays 0 unless a caller writes the public field
     * directly.
     */
    public int mGroupId;
  }

  /**
   * Holds the label's size as measured once when it was added; layoutItems places labels from
   * these values instead of measuring again.
   */
  public class ViewItem {
    public View mView;
    public int mHeight;
    public int mWidth;
    public int mLine;
  };

  public interface OnLayoutUpdateListener {
    void OnRemoved(String number, int count);
    void OnUpdated(boolean scrollToBottom);
    void OnAppended(String number);
    void OnRemovedItem(int groupId, String number);

    void OnItemSelected(int groupId, String number, Rect rect);
  }

  private OnLayoutUpdateListener  mLayoutUpdateListener;

  /**
   * Resizes the grandparent ScrollView: once the current line count reaches getMaxLineCount the
   * height is fixed at getMaxLineCountHeight, otherwise it wraps its content. If the grandparent
   * is not a ScrollView only the listener is told.
   */
  private void updateScrollAndNotifyRemoved(String number, int remaining) {
    if (getParent() != null && getParent().getParent() != null) {
      ViewGroup viewGroup = (ViewGroup)(getParent().getParent());
      if (viewGroup  instanceof ScrollView) {
        ScrollView scrollView = (ScrollView)viewGroup;
        int pixelsHeight = getMaxLineCountHeight();
        if (getMaxLineCount() <= getCurrentLineCount()) {
          scrollView.getLayoutParams().height = pixelsHeight;
        } else {
          scrollView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
        scrollView.requestLayout();
      }
    }
    if (mLayoutUpdateListener != null) {
      mLayoutUpdateListener.OnRemoved(number, remaining);
    }
  }

  /**
   * Calls OnUpdated(false) at once; the queued message later runs updateScrollAndNotifyUpdated,
   * which resizes the ScrollView and calls OnUpdated(false) a second time.
   */
  private void postLayoutUpdated() {
    mHandler.sendEmptyMessage(HMSG_LAYOUT_UPDATED);
    if (mLayoutUpdateListener != null) {
      mLayoutUpdateListener.OnUpdated(false);
    }
  }

  private void scrollToBottom() {
    if (getParent() != null && getParent().getParent() != null) {
      ViewGroup viewGroup = (ViewGroup)(getParent().getParent());
      if (viewGroup  instanceof ScrollView) {
        ScrollView scrollView = (ScrollView)viewGroup;
        // ScrollView clamps scrollTo to its scroll range, so a y offset larger than the content
        // lands at the bottom.
        scrollView.scrollTo(0, 9999);
      }
    }
  }

  /**
   * Positions every label left to right and wraps to a new row when one overflows mRight. Example
   * with mRight 300 and three 120x50 labels: the first spans 0-120, the second 123-243, and the
   * third would end at 366, so it wraps to x 0, y 41, giving 2 lines and a returned height of 91.
   */
  private int layoutItems() {
    int x = mLeft;
    int y = mTop;
    int height = 0;
    int nCurOfLine = 0;
    for (int i = 0; i < mItemsView.size(); i++) {
      ViewItem viewItem = mItemsView.get(i);
      height = viewItem.mHeight;
      int right = x + viewItem.mWidth;
      int bottom = y + viewItem.mHeight;
      // A label that already starts a line but is wider than the view is clipped to the right edge
      // instead of wrapping again.
      if (x == mLeft && right > mRight) {
        right = mRight;
      } else if (right > mRight) {
        x = mLeft;
        y += viewItem.mHeight + GAPS_Y;
        right = x + viewItem.mWidth;
        bottom = y + viewItem.mHeight;
        if (x == mLeft && right > mRight) {
          right = mRight;
        }
      }
      // Only the first label of a row is placed at mLeft, so this counts the rows.
      if (x == mLeft) {
        nCurOfLine ++;
      }
      viewItem.mView.layout(x, y, right, bottom);
      x = right + GAPS_X;
    }
    mLineCount = nCurOfLine;
    // Height is the last row's top plus the last label's height; with no labels the loop never
    // runs and 0 is returned.
    return y + height;
  }

  private ArrayList<Item> mItems = new ArrayList<Item>();

  private ArrayList<ViewItem> mItemsView = new ArrayList<ViewItem>();

  private LayoutInflater mLayoutInflater;

  private int mLeft;
  private int mTop;
  private int mRight;
  private int mWidthMeasureSpec = 0;
  private int mHeightMeasureSpec = 0;
  /**
   * Index of the selected label in both lists, or -1 for none.
   */
  private int mSelectedItemIdx = -1;
  private int mMaxCount = -1;
  private int mLineCount = 0;
  private int mMaxLineCount = 0;
  private int mCurrentLineHeight = 0;
  /**
   * Number of leading labels that deleteGroupItem refuses to remove; 0 protects none.
   */
  private int mLimitListCount = 0;

  public InviteAddEditor(Context context) {
    super(context);
    mLayoutInflater = (LayoutInflater) getContext()
    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    setFocusable(true);
    setClickable(true);
    setFocusableInTouchMode(true);
  }

  /**
   * Unlike the one-argument constructor, this one does not make the view focusable, so the delete
   * key reaches onKeyDown only if focusability is set by other means.
   */
  public InviteAddEditor(Context context, AttributeSet attrs) {
    super(context, attrs);
    mLayoutInflater = (LayoutInflater) getContext()
    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Assumes mSelectedItemIdx is a valid index and the listener is set; it checks neither.
   */
  private void notifySelectedItemRemoved() {
    Item item = mItems.get(mSelectedItemIdx);
    mLayoutUpdateListener.OnRemovedItem(item.mGroupId, item.mNumber);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;
    switch (keyCode) {
    // The delete key always consumes the event, even when deleteGroupItem removed nothing.
    case KeyEvent.KEYCODE_DEL:
      deleteGroupItem();
      result = true;
      break;
    default:
      result = super.onKeyDown(keyCode, event);
      break;
    }
    return result;
  }

  /**
   * Run from the handler after each onLayout, with the same ScrollView sizing rule as the removal
   * path.
   */
  private void updateScrollAndNotifyUpdated() {
    if (getParent() != null && getParent().getParent() != null) {
      ViewGroup viewGroup = (ViewGroup)(getParent().getParent());
      if (viewGroup  instanceof ScrollView) {
        ScrollView scrollView = (ScrollView)viewGroup;
        int pixelsHeight = getMaxLineCountHeight();
        if (getMaxLineCount() <= getCurrentLineCount()) {
          scrollView.getLayoutParams().height = pixelsHeight;
        } else {
          scrollView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
        scrollView.requestLayout();
      }
    }
    if (mLayoutUpdateListener != null) {
      mLayoutUpdateListener.OnUpdated(false);
    }
  }

  private void postScrollToBottom() {
    mHandler.sendEmptyMessage(HMSG_SCROLLVIEW_PULLDOWN);
  }

  private Rect mTempRect = new Rect();
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Only records which label a touch-down hits; when hit rects overlap the last matching label
    // wins, and a miss leaves the previous selection as it was. Returning the superclass result
    // leaves the touch to the children.
    int x=(int) ev.getX();
    int y=(int) ev.getY();
    if(ev.getAction() == MotionEvent.ACTION_DOWN) {
      for (int i = 0; i < mItemsView.size(); i++) {
        ViewItem viewItem = mItemsView.get(i);
        View itemView = viewItem.mView;
        itemView.getHitRect(mTempRect);
        if (mTempRect.contains(x, y)){
          mSelectedItemIdx = i;
        }
      }
    }
    return super.onInterceptTouchEvent(ev);
  }

  /**
   * Stores the view's own width as mRight for the next measure pass; the children were placed
   * during onMeasure, so this only posts the update message.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    mLeft = 0;
    mRight = right - left;
    mTop = 0;

    postLayoutUpdated();
  }

  /**
   * Measuring also lays the children out, using mLeft and mRight from the previous onLayout, so on
   * the first pass mRight is still 0 and labels are clipped to zero width. The height spec is read
   * but not used.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    mWidthMeasureSpec = widthMeasureSpec;
    mHeightMeasureSpec = heightMeasureSpec;

    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    MeasureSpec.getSize(heightMeasureSpec);
    mCurrentLineHeight = layoutItems();

    this.setMeasuredDimension(widthSize, mCurrentLineHeight);
  }

  public void setOnLayoutUpdateListener(OnLayoutUpdateListener listener) {
    mLayoutUpdateListener = listener;
  }

  public void setMaxLineCount(int count) {
    mMaxLineCount = count;
  }

  public int getMaxLineCount() {
    return mMaxLineCount;
  }

  public int getItemCount() {
    return mItemsView.size();
  }

  public int getItemHeight() {
    return (mItemsView.size() > 0)?mItemsView.get(0).mHeight:0;
  }

  /**
   * Example: 50-pixel labels and a maximum of 3 lines give (50 - 9) * 3 - 9 = 114 pixels; with no
   * labels the item height counts as 0.
   */
  public int getMaxLineCountHeight() {
    return (getItemHeight() + GAPS_Y) * mMaxLineCount  + GAPS_Y;
  }
  public int getLinecount() {
    return mLineCount;
  }


  public int getCurrentLineHeight() {
    return mCurrentLineHeight;
  }

  public int getCurrentLineCount() {
    return mLineCount;
  }

  public ArrayList<Item> getCheckedItems() {
    return mItems;
  }

  /**
   * Empties both lists and the child views, drops the selection, and reports an empty number with
   * 0 to the listener.
   */
  public void clearAll() {
    mItems.clear();
    removeAllViews();
    mItemsView.clear();
    mSelectedItemIdx = -1;
    requestLayout();
    updateScrollAndNotifyRemoved("", 0);
  }

  /**
   * Removes the selected label only when there are more labels than mLimitListCount and the
   * selection is not one of the protected leading ones. Example with 5 labels and limit 2:
   * selection 1 returns false, while selection 3 removes index 3 and moves the selection to 2.
   */
  public boolean deleteGroupItem() {
    boolean result = false;
    if (mItems.size() > mLimitListCount) {
      if (mLimitListCount > 0) {
        if (mSelectedItemIdx < mLimitListCount) {
          return result;
        }
      }
      boolean isRemove = false;

      Item item = null;

      // With limit 0 and no selection nothing is removed, yet layout is still requested and true
      // is returned.
      if (mSelectedItemIdx != -1) {
        item = mItems.remove(mSelectedItemIdx);
        removeView(mItemsView.get(mSelectedItemIdx).mView);
        mItemsView.remove(mSelectedItemIdx);
        // Selection moves to the previous label and marks it selected; removing index 0 leaves no
        // selection.
        --mSelectedItemIdx;
        if (mSelectedItemIdx >= 0) {
          mItemsView.get(mSelectedItemIdx).mView.setSelected(true);
        }
        isRemove = true;
      }

      requestLayout();
      if (isRemove) {
        updateScrollAndNotifyRemoved(item.mNumber, 0);
      }
      result = true;
    }
    return result;
  }

  /**
   * The long groupId is compared against the int field after widening, and only the first matching
   * label is removed.
   */
  public boolean deleteGroupItemWithGroupId(long groupId) {
    boolean result = false;
    if (mItems.size() > 0) {
      String number = null;
      int nItemPosition = -1;
      for (int i = 0; i < mItems.size(); i++) {
        Item tgItem = mItems.get(i);
        if (groupId == tgItem.mGroupId) {
          nItemPosition = i;
          number = tgItem.mNumber;
          break;
        }
      }
      if (nItemPosition != -1) {
        mItems.remove(nItemPosition);
        ViewItem viewItem = mItemsView.get(nItemPosition);
        if (nItemPosition == mSelectedItemIdx) {
          viewItem.mView.setSelected(false);
          mSelectedItemIdx = -1;
        } else if (nItemPosition < mSelectedItemIdx) {
          // The selected item moves up one place.
          --mSelectedItemIdx;
        }
        removeView(viewItem.mView);
        mItemsView.remove(nItemPosition);
        requestLayout();
        updateScrollAndNotifyRemoved(number, 0);
        result = true;
      }
    }
    return result;
  }

  /**
   * number must not be null because equals is called on it; when the same number was added twice
   * only the first label goes.
   */
  public boolean deleteGroupItemWithUncheck(String number) {
    boolean result = false;
    if (mItems.size() > 0) {
      int nItemPosition = -1;
      for (int i = 0; i < mItems.size(); i++) {
        Item tgItem = mItems.get(i);
        if (number.equals(tgItem.mNumber)) {
          nItemPosition = i;
          break;
        }
      }
      if (nItemPosition != -1) {
        mItems.remove(nItemPosition);
        ViewItem viewItem = mItemsView.get(nItemPosition);
        if (nItemPosition == mSelectedItemIdx) {
          viewItem.mView.setSelected(false);
          mSelectedItemIdx = -1;
        } else if (nItemPosition < mSelectedItemIdx) {
          // The selected item moves up one place.
          --mSelectedItemIdx;
        }
        removeView(viewItem.mView);
        mItemsView.remove(nItemPosition);
        requestLayout();
        updateScrollAndNotifyRemoved(number, 0);
        result = true;
      }
    }
    return result;
  }

  private void updateScrollAndNotifyAppended(String number) {
    if (getParent() != null && getParent().getParent() != null) {
      ViewGroup viewGroup = (ViewGroup)(getParent().getParent());
      if (viewGroup  instanceof ScrollView) {
        ScrollView scrollView = (ScrollView)viewGroup;
        int pixelsHeight = getMaxLineCountHeight();
        if (getMaxLineCount() <= getCurrentLineCount()) {
          scrollView.getLayoutParams().height = pixelsHeight;
        } else {
          scrollView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
        scrollView.requestLayout();
        postScrollToBottom();
      }
    }
    if (mLayoutUpdateListener != null) {
      mLayoutUpdateListener.OnAppended(number);
    }
  }

  /**
   * Appends the item and its inflated label, showing the name or the number when the name is null.
   * No duplicate or count check is made, so the same number can appear more than once.
   */
  public int addGroupItem(String number, String name) {
    Item ineItem = new Item();
    ineItem.mName = name;
    ineItem.mNumber = number;

    mItems.add(ineItem);

    ViewItem viewItem = new ViewItem();
    // Inflated without a parent, so the view carries no layout params and WRAP_CONTENT params are
    // supplied below.
    View item = mLayoutInflater.inflate(R.layout.nameview_item, null);
    viewItem.mView = item;
    TextView textView = (TextView) item.findViewById(R.id.name);
    if(name == null)
      textView.setText(number);
    else
      textView.setText(name);

    LayoutParams p = item.getLayoutParams();
    if (null == p) {
      p = new LayoutParams(LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT);
    }
    int index = getChildCount();
    addViewInLayout(item, index, p, false);
    // Uses the specs saved by the last onMeasure; before any measure pass both are 0, an
    // UNSPECIFIED spec of size 0.
    measureChild(item, mWidthMeasureSpec, mHeightMeasureSpec);

    viewItem.mWidth = item.getMeasuredWidth();
    viewItem.mHeight = item.getMeasuredHeight();
    mItemsView.add(viewItem);
    requestLayout();

    updateScrollAndNotifyAppended(number);
    return ADD_OK;
  }

  private void handleAddMode(int result) {
  }

  public void setLimitListCount(int count) {
    mLimitListCount  = count;
  }

  public void setMaxCount(int max) {
    mMaxCount = max;
  }
}
