/*
 * Fills four stacked text views from the phone's calls: a title from the call state, a name from
 * the call's earliest connection, an elapsed-time line, and a credit line. updateState picks which
 * call to show and starts or stops the timer. The timer is a Runnable that reposts itself on a
 * Handler every second, and mTimedCall records which call it is timing so that repeated ACTIVE
 * updates do not restart it. The country and callee fields are static but are set through instance
 * setters, so every card shares the last values written.
 */
package com.priralio.GCAClient.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.telephony.ClientCallBase;
import com.priralio.GCAClient.telephony.ClientConnectionBase;
import com.priralio.GCAClient.telephony.ClientTelePhony;

/**
 * The upper part of the call screen: call state, the other party, the elapsed time while
 * active, and the credit the call uses. The destination's country and account are kept static,
 * so CallLauncher can give them to the connection it dials.
 */
public class ClientVoIPCallCard extends LinearLayout {
    /**
     * Static, so a value set through any card is the one every other card and every reader of the
     * class sees.
     */
    static String mCountryNumber = "";
    static String mCountryCode = "";
    static String mCalleeAccount = "";

    private ClientInCallScreenVoIP mInCallScreen;
    private final TextView mTitle;
    private final TextView mName;
    private final TextView mElapsedTime;
    private final TextView mCredit;
    /**
     * The call the running timer measures, or null when no timer runs; updateState compares it by
     * identity.
     */
    private ClientCallBase mTimedCall;

    private final Handler mHandler = new Handler();
    /**
     * Each run refreshes the time and then reposts itself one second later, so it keeps ticking
     * until stopTimer removes it from the Handler.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            updateElapsedTime();
            mHandler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
        }
    };

    public ClientVoIPCallCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Sizes are in sp, and the order of these calls sets the top-to-bottom order: title, name,
        // time, credit.
        mTitle = addText(context, 16);
        mName = addText(context, 26);
        mElapsedTime = addText(context, 20);
        mCredit = addText(context, 14);
    }

    private TextView addText(Context context, int size) {
        TextView v = new TextView(context);
        v.setTextSize(size);
        v.setTextColor(0xFFFFFFFF);
        addView(v);
        return v;
    }

    void setInCallScreenInstance(ClientInCallScreenVoIP inCallScreen) {
        mInCallScreen = inCallScreen;
    }

    void setCountryInfo(String countryNumber, String countryCode) {
        mCountryNumber = countryNumber;
        mCountryCode = countryCode;
    }

    void setCalleeAccount(String account) {
        mCalleeAccount = account;
    }

    /** Shows the ringing call if there is one, else the foreground call, else the held one. */
    void updateState(ClientTelePhony phone) {
        // Priority order: a non-idle ringing call wins, then a non-idle foreground call, and
        // otherwise the background call is shown even when it is idle.
        ClientCallBase call = !phone.getRingingCall().isIdle() ? phone.getRingingCall()
                : !phone.getForegroundCall().isIdle() ? phone.getForegroundCall() : phone.getBackgroundCall();
        // May be null, for example for an idle call, and in that case the name is blanked.
        ClientConnectionBase c = call.getEarliestConnection();
        mTitle.setText(getTitle(call.getState()));
        mName.setText(c == null ? "" : getDisplayName(c));
        if (call.getState() == ClientCallBase.State.ACTIVE) {
            // A call that stays ACTIVE across updates keeps its timer. A different active call
            // stops the old timer first. post runs the first tick at once, so the time appears
            // without a one-second wait.
            if (mTimedCall != call) {
                stopTimer();
                mTimedCall = call;
                mHandler.post(mTick);
            }
        } else {
            stopTimer();
            // After DISCONNECTED the last elapsed time stays on screen; every other non-active
            // state blanks it.
            if (call.getState() != ClientCallBase.State.DISCONNECTED) {
                mElapsedTime.setText("");
            }
        }
    }

    private String getDisplayName(ClientConnectionBase c) {
        Object userData = c.getUserData();
        // User data of any other type is treated like no caller info, which goes to the number
        // lookup.
        CallerInfo ci = userData instanceof CallerInfo ? (CallerInfo) userData : null;
        if (ci != null && !TextUtils.isEmpty(ci.name)) {
            return ci.name;
        }
        String number = CallLauncher.getDisplayNumber(getContext(), ci, c.getAddress(), c.getNumberPresentation());
        // When neither a name nor a number is available, the string resource for an unknown caller
        // is shown.
        return TextUtils.isEmpty(number) ? getContext().getString(R.string.unknown_callui) : number;
    }

    /**
     * ACTIVE and any state not listed fall to the default in-call title.
     */
    private int getTitle(ClientCallBase.State state) {
        switch (state) {
            case INCOMING:
            case WAITING:
                return R.string.card_title_incoming_call_voip;
            case DIALING:
            case ALERTING:
                return R.string.card_title_dialing_voip;
            case HOLDING:
                return R.string.card_title_on_hold;
            case DISCONNECTING:
                return R.string.card_title_hanging_up_voip;
            case DISCONNECTED:
                return R.string.card_title_call_ended_voip;
            default:
                return R.string.card_title_in_call;
        }
    }

    private void updateElapsedTime() {
        if (mTimedCall != null) {
            // The duration is in milliseconds and formatElapsedTime takes seconds. For example,
            // 125000 ms becomes 125 s, which shows as "02:05".
            mElapsedTime.setText(DateUtils.formatElapsedTime(ClientCallTime.getCallDuration(mTimedCall) / 1000));
        }
    }

    /**
     * Clearing mTimedCall lets the next ACTIVE update start a fresh timer, even for the same call.
     */
    void stopTimer() {
        mHandler.removeCallbacks(mTick);
        mTimedCall = null;
    }

    /** The credit the server reports as used once the call has ended. */
    void setTrueUseCredit(boolean show, float credit) {
        // The text is always rewritten; show only controls visibility. A float of 1.5 is appended
        // as "1.5".
        mCredit.setText(getContext().getString(R.string.use_credit_label) + " " + credit);
        mCredit.setVisibility(show ? VISIBLE : GONE);
    }

    /** Without the server's figure only the forecast label is shown, with the call's minutes. */
    void getExpectancyCredit(ClientCallBase call) {
        // Rounds the duration up to whole minutes: 0 ms gives 0, 60000 ms gives 1, 60001 ms gives
        // 2.
        long minutes = (ClientCallTime.getCallDuration(call) + 59999) / 60000;
        mCredit.setText(getContext().getString(R.string.use_forecast_credit_label) + " " + minutes);
        mCredit.setVisibility(VISIBLE);
    }

    /** Network quality from 0 (good) to 2 (poor), shown as the title's colour. */
    void setNetworkState(int state) {
        // ARGB colours: 2 or more is red, 1 is amber, and 0 or any negative value is white.
        mTitle.setTextColor(state >= 2 ? 0xFFFF4040 : state == 1 ? 0xFFFFC040 : 0xFFFFFFFF);
    }

    /**
     * Only a nonzero left resource is set, as the title's hint; the right argument is not read.
     */
    void setRotarySelectorHint(int left, int right) {
        if (left != 0) {
            mTitle.setHint(left);
        }
    }
}
