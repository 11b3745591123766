/*
 * Keeps the on-screen keyboard hidden for this EditText and rewrites what accessibility services
 * hear about edits. The constructor adds the no-suggestions flag to the input type. Focus changes
 * and touches first run the normal EditText handling, then ask the InputMethodManager to hide the
 * soft input if this view is its active target. Text-changed accessibility events are narrowed to
 * a single character at the end of the earlier text, and focus events are not sent at all.
 */
package com.priralio.GCAClient.contacts.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

// This class is custom for changing contents talkback.
public class DigitsEditText extends EditText {

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // OR-ing keeps whatever input type the XML attributes set and only adds the no-suggestions
        // flag on top.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    protected void onFocusChanged(boolean focus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focus, direction, previouslyFocusedRect);

        InputMethodManager iMM = (InputMethodManager)getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (iMM != null && iMM.isActive(this)) {
            iMM.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hide runs after super, so the normal touch handling (focus, cursor placement)
        // happens first and its result is returned unchanged.
        boolean res = super.onTouchEvent(event);

        InputMethodManager iMM = (InputMethodManager)getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (iMM != null && iMM.isActive(this)) {
            iMM.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }

        return res;
    }

    /**
     * Reduces text change events to a single added or removed character
     * and drops focus events.
     */
    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
            final int added = event.getAddedCount();
            final int removed = event.getRemovedCount();
            // The length of the text before the change is used as the index, so the edit is always
            // reported at the end of the old text. Example: before "123", one digit added gives
            // fromIndex 3 and added 1; one removed gives fromIndex 2 and removed 1.
            final int clear = event.getBeforeText().length();

            if (added > removed) {
                event.setRemovedCount(0);
                event.setAddedCount(1);
                event.setFromIndex(clear);
            } else if (removed > added) {
                event.setRemovedCount(1);
                event.setAddedCount(0);
                event.setFromIndex(clear - 1);
            } else {
                // Equal added and removed counts, for example one digit replaced by another or
                // zero and zero, send no event at all.
                return;
            }
        } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
            // do not send event for focused.
            return;
        }
        super.sendAccessibilityEventUnchecked(event);
    }
}
