/*
 * Builds three rows of buttons in code: incoming-call controls, in-call controls and the
 * multi-call controls. updateState sets which rows and buttons show from the phone state and the
 * control state the in-call screen reports, so setInCallScreenInstance must be called first, since
 * updateState uses the screen without a null check. Clicks are routed by the row a button sits in:
 * the multi-call row goes to the screen's onClick, all other buttons to handleOnscreenButtonClick.
 * Until a screen is set, clicks are ignored.
 */
package com.priralio.GCAClient.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.telephony.ClientTelePhony;

/**
 * The on-screen buttons: answer and reject while ringing; end, mute, speaker and dialpad during
 * a call. Each click goes to ClientInCallScreenVoIP.handleOnscreenButtonClick with the button's id,
 * but hold, swap, merge and add call, which carry the menu's ids, go to its onClick.
 */
public class ClientInCallTouchUiVoIP extends LinearLayout implements View.OnClickListener {
    private ClientInCallScreenVoIP mInCallScreen;
    private final LinearLayout mIncomingControls;
    private final LinearLayout mInCallControls;
    private final Button mAnswerButton;
    private final Button mMuteButton;
    private final Button mSpeakerButton;
    private final Button mDialpadButton;
    private final LinearLayout mCallsControls;
    private final Button mHoldButton;
    private final Button mSwapButton;
    private final Button mMergeButton;
    private final Button mAddCallButton;

    public ClientInCallTouchUiVoIP(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mIncomingControls = addRow(context);
        mAnswerButton = addButton(mIncomingControls, R.id.answerButton, R.string.menu_answer);
        addButton(mIncomingControls, R.id.rejectButton, R.string.menu_ignore);
        mInCallControls = addRow(context);
        mMuteButton = addButton(mInCallControls, R.id.muteButton, R.string.menu_mute);
        mSpeakerButton = addButton(mInCallControls, R.id.speakerButton, R.string.menu_speaker);
        mDialpadButton = addButton(mInCallControls, R.id.dialpadButton, R.string.menu_showDialpad);
        addButton(mInCallControls, R.id.endButton, R.string.menu_endCall);
        mCallsControls = addRow(context);
        mHoldButton = addButton(mCallsControls, R.id.menuHold, R.string.onscreenHoldText);
        mSwapButton = addButton(mCallsControls, R.id.menuSwapCalls, R.string.menu_swapCalls);
        mMergeButton = addButton(mCallsControls, R.id.menuMergeCalls, R.string.menu_mergeCalls);
        mAddCallButton = addButton(mCallsControls, R.id.menuAddCall, R.string.menu_addCall);
    }

    private LinearLayout addRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        addView(row);
        return row;
    }

    private Button addButton(LinearLayout row, int id, int text) {
        Button b = new Button(getContext());
        b.setId(id);
        b.setText(text);
        b.setOnClickListener(this);
        // Zero width with weight 1 shares the row's width equally among its visible buttons.
        row.addView(b, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    void setInCallScreenInstance(ClientInCallScreenVoIP inCallScreen) {
        mInCallScreen = inCallScreen;
    }

    /**
     * Always true; the touch UI cannot be turned off here.
     */
    boolean isTouchUiEnabled() {
        return true;
    }

    /**
     * Follows the visibility that updateState last set.
     */
    boolean getInCallControlsVisible() {
        return mInCallControls.getVisibility() == VISIBLE;
    }

    /**
     * Only the answer button is affected; reject stays enabled.
     */
    void setUnLockAnswerEnable(boolean enable) {
        mAnswerButton.setEnabled(enable);
    }

    /** Answer and reject show only while ringing; the call controls follow the screen's mode. */
    void updateState(ClientTelePhony phone) {
        boolean ringing = phone.getState() == ClientTelePhony.State.RINGING;
        mIncomingControls.setVisibility(ringing ? VISIBLE : GONE);
        // While ringing the in-call row is hidden even if the screen allows it; for example
        // RINGING gives the incoming row VISIBLE and both call rows GONE.
        mInCallControls.setVisibility(!ringing && mInCallScreen.okToShowInCallTouchUi() ? VISIBLE : GONE);
        // Dereferences mInCallScreen, so it must already be set.
        InCallControlState state = mInCallScreen.getUpdatedInCallControlState();
        mMuteButton.setSelected(state.muteIndicatorOn);
        mSpeakerButton.setSelected(state.speakerOn);
        mDialpadButton.setEnabled(state.dialpadEnabled);
        // The same button toggles its label between show and hide.
        mDialpadButton.setText(state.dialpadVisible ? R.string.menu_hideDialpad : R.string.menu_showDialpad);
        // The multi-call row copies the in-call row, so it is shown and hidden together with it.
        mCallsControls.setVisibility(mInCallControls.getVisibility());
        mHoldButton.setVisibility(state.canHold ? VISIBLE : GONE);
        mSwapButton.setVisibility(state.canSwap ? VISIBLE : GONE);
        // Merge uses canSwap, so it appears and disappears with swap.
        mMergeButton.setVisibility(state.canSwap ? VISIBLE : GONE);
        mAddCallButton.setVisibility(state.canAddCall ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        // Checks the parent row rather than ids, because the multi-call buttons carry the menu's
        // ids, which the screen's onClick handles.
        if (mInCallScreen != null && view.getParent() == mCallsControls) {
            mInCallScreen.onClick(view);
        } else if (mInCallScreen != null) {
            mInCallScreen.handleOnscreenButtonClick(view.getId());
        }
    }
}
