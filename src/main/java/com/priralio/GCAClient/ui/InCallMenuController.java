/*
 * initMenu must run before getView or updateItems, since it creates the panel and its seven
 * buttons. Each button gets its menu id and uses the screen as its click listener, so clicks are
 * dispatched by id. updateItems then shows only the buttons that fit the phone's state.
 */
package com.priralio.GCAClient.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.telephony.ClientTelePhony;

/**
 * The options-menu panel of the call screen on devices without the touch UI. Its items carry
 * the menu ids ClientInCallScreenVoIP.onClick handles.
 */
public class InCallMenuController {
    private ClientInCallScreenVoIP mInCallScreen;
    private LinearLayout mView;
    private Button mAnswer, mIgnore, mEndCall, mSwapCalls, mMute, mSpeaker, mDialpad;

    InCallMenuController(ClientInCallScreenVoIP inCallScreen) {
        mInCallScreen = inCallScreen;
    }

    void initMenu() {
        // The screen is passed as the Context, so initMenu needs the screen reference still set.
        mView = new LinearLayout(mInCallScreen);
        mView.setOrientation(LinearLayout.VERTICAL);
        mAnswer = addItem(R.id.menuAnswer, R.string.menu_answer);
        mIgnore = addItem(R.id.menuIgnore, R.string.menu_ignore);
        mEndCall = addItem(R.id.menuEndCall, R.string.menu_endCall);
        mSwapCalls = addItem(R.id.menuSwapCalls, R.string.menu_swapCalls);
        mMute = addItem(R.id.menuMute, R.string.menu_mute);
        mSpeaker = addItem(R.id.menuSpeaker, R.string.menu_speaker);
        mDialpad = addItem(R.id.menuShowDialpad, R.string.menu_showDialpad);
    }

    private Button addItem(int id, int text) {
        Button b = new Button(mInCallScreen);
        b.setId(id);
        b.setText(text);
        // The screen receives every click and tells the items apart by the id set above.
        b.setOnClickListener(mInCallScreen);
        mView.addView(b);
        return b;
    }

    View getView() {
        return mView;
    }

    void clearInCallScreenReference() {
        mInCallScreen = null;
    }

    /** Shows the items that apply now; false when none does, so the menu is taken down. */
    boolean updateItems(ClientTelePhony phone) {
        // Both flags come from one getState value, so at most one of them is true.
        boolean ringing = phone.getState() == ClientTelePhony.State.RINGING;
        boolean offhook = phone.getState() == ClientTelePhony.State.OFFHOOK;
        // Swapping needs a call on each line: both foreground and background must be non-idle.
        boolean bothLines = !phone.getForegroundCall().isIdle() && !phone.getBackgroundCall().isIdle();
        show(mAnswer, ringing);
        show(mIgnore, ringing);
        show(mEndCall, offhook);
        show(mSwapCalls, offhook && bothLines);
        show(mMute, offhook);
        show(mSpeaker, offhook);
        show(mDialpad, offhook && mInCallScreen.okToShowDialpad());
        // For any other state, for example idle, every item is hidden and false is returned.
        return ringing || offhook;
    }

    private static void show(View item, boolean visible) {
        item.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
