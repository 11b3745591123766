package com.priralio.GCAClient.contacts;

import android.content.Context;
import android.view.View;

/**
 * An empty view laid over the whole content. The window shrinks when the soft keyboard comes up
 * and grows back when it goes, so a height change at the same width tells which happened.
 */
public class SoftKeyboardDectectorView extends View {
    public boolean mShownKeyboard = false;
    private OnShownKeyboardListener mOnShownKeyboard;
    private OnHiddenKeyboardListener mOnHiddenKeyboard;

    public SoftKeyboardDectectorView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (oldh 0) and a rotation (width change) are not keyboard changes.
        if (oldh == 0 || w != oldw) {
            return;
        }
        if (h < oldh) {
            mShownKeyboard = true;
            if (mOnShownKeyboard != null) {
                mOnShownKeyboard.onShowSoftKeyboard();
            }
        } else if (h > oldh) {
            mShownKeyboard = false;
            if (mOnHiddenKeyboard != null) {
                mOnHiddenKeyboard.onHiddenSoftKeyboard();
            }
        }
    }

    public void setOnShownKeyboard(OnShownKeyboardListener listener) {
        mOnShownKeyboard = listener;
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
        mOnHiddenKeyboard = listener;
    }

    public interface OnShownKeyboardListener {
        void onShowSoftKeyboard();
    }

    public interface OnHiddenKeyboardListener {
        void onHiddenSoftKeyboard();
    }
}
