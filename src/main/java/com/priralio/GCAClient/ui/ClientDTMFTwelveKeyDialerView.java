/*
 * Builds the in-call keypad in code: the digits text view, then twelve buttons laid out three per
 * row. KEY_IDS and KEY_CHARS are index-aligned, so a click is matched by button id to its
 * character and passed to the DialerController set through setDialer. Until a dialer is set,
 * clicks do nothing.
 */
package com.priralio.GCAClient.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralio.GCAClient.R;

/** The in-call keypad: the digits sent so far above twelve keys, each passed to the controller. */
public class ClientDTMFTwelveKeyDialerView extends LinearLayout implements View.OnClickListener {
    /**
     * Same order as KEY_CHARS; the index of an id gives its character, so both arrays must change
     * together.
     */
    static final int[] KEY_IDS = { R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
            R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.zero, R.id.pound };
    static final char[] KEY_CHARS = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#' };

    private DialerController mDialer;
    final TextView mDigits;

    public ClientDTMFTwelveKeyDialerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mDigits = new TextView(context);
        mDigits.setId(R.id.digits);
        addView(mDigits);
        LinearLayout row = null;
        for (int i = 0; i < KEY_IDS.length; i++) {
            // New rows start at indices 0, 3, 6 and 9, giving four rows; row is never null because
            // index 0 creates the first.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            Button b = new Button(context);
            b.setId(KEY_IDS[i]);
            b.setText(String.valueOf(KEY_CHARS[i]));
            b.setOnClickListener(this);
            row.addView(b);
        }
    }

    void setDialer(DialerController dialer) {
        mDialer = dialer;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < KEY_IDS.length; i++) {
            // Clicks before setDialer are dropped.
            if (KEY_IDS[i] == view.getId() && mDialer != null) {
                mDialer.sendDigit(KEY_CHARS[i]);
            }
        }
    }
}
