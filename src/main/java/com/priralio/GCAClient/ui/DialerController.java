/*
 * The keypad is either a SlidingDrawer or a plain view, and usingSlidingDrawer picks which one is
 * opened, closed and queried. mPressedKey holds the character of the tone now sounding, or 0 when
 * none sounds. startTone always stops any earlier tone first, so at most one tone plays at a time.
 * Key events count only when keyChar finds their character in the view's KEY_CHARS. The
 * constructor registers this controller with the view through setDialer.
 */
package com.priralio.GCAClient.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.SlidingDrawer;

import com.priralio.GCAClient.telephony.ClientConnectionBase;
import com.priralio.GCAClient.telephony.ClientTelePhony;

/**
 * Opens and closes the in-call keypad and sends its digits as DTMF tones on the foreground call:
 * a tone starts on key down and stops on key up; a tapped key sends one whole tone.
 */
public class DialerController {
    private ClientInCallScreenVoIP mInCallScreen;
    private final ClientDTMFTwelveKeyDialerView mDialerView;
    private final SlidingDrawer mDialerDrawer;
    private final ClientTelePhony mPhone;
    /**
     * 0 means no tone is sounding. stopTone calls stopDtmf only when this is nonzero.
     */
    private char mPressedKey;

    DialerController(ClientInCallScreenVoIP inCallScreen, ClientDTMFTwelveKeyDialerView dialerView,
            SlidingDrawer dialerDrawer) {
        mInCallScreen = inCallScreen;
        mDialerView = dialerView;
        mDialerDrawer = dialerDrawer;
        // The phone comes from the application singleton, not from the screen.
        mPhone = ClientPhoneApp.getInstance().phone;
        mDialerView.setDialer(this);
    }

    void clearInCallScreenReference() {
        mInCallScreen = null;
    }

    boolean usingSlidingDrawer() {
        return mDialerDrawer != null;
    }

    boolean isOpened() {
        return usingSlidingDrawer() ? mDialerDrawer.isOpened() : mDialerView.getVisibility() == View.VISIBLE;
    }

    void openDialer(boolean animate) {
        if (usingSlidingDrawer()) {
            mDialerDrawer.open();
        } else {
            mDialerView.setVisibility(View.VISIBLE);
        }
        // The screen is told after the keypad is shown.
        mInCallScreen.onDialerOpen();
    }

    void closeDialer(boolean animate) {
        // Closing a keypad that is already closed does nothing, and the screen is not told.
        if (!isOpened()) {
            return;
        }
        if (usingSlidingDrawer()) {
            mDialerDrawer.close();
        } else {
            mDialerView.setVisibility(View.GONE);
        }
        mInCallScreen.onDialerClose();
    }

    void setHandleVisible(boolean visible) {
        // Without a drawer there is no handle, so this does nothing.
        if (usingSlidingDrawer()) {
            mDialerDrawer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    void clearDigits() {
        mDialerView.mDigits.setText("");
    }

    /** The keypad starts each session with an empty display. */
    void startDialerSession() {
        clearDigits();
    }

    void stopDialerSession() {
        stopTone();
    }

    boolean isKeyEventAcceptable(KeyEvent event) {
        return event != null && keyChar(event) != 0;
    }

    private static char keyChar(KeyEvent event) {
        // getUnicodeChar gives 0 for keys without a character. Any character not found in
        // KEY_CHARS also maps to 0, which means the key is rejected.
        char c = (char) event.getUnicodeChar();
        for (char k : ClientDTMFTwelveKeyDialerView.KEY_CHARS) {
            if (k == c) {
                return c;
            }
        }
        return 0;
    }

    boolean onDialerKeyDown(KeyEvent event) {
        char c = keyChar(event);
        // Keys are ignored while the keypad is closed. Returning false leaves the event to the
        // caller.
        if (c == 0 || !isOpened()) {
            return false;
        }
        startTone(c);
        return true;
    }

    /** A null event stops whatever tone is playing. */
    boolean onDialerKeyUp(KeyEvent event) {
        // A key-up for a non-keypad key returns false. A null event or a keypad key stops the
        // tone, and the result says whether a tone had been sounding.
        if (event != null && keyChar(event) == 0) {
            return false;
        }
        boolean playing = mPressedKey != 0;
        stopTone();
        return playing;
    }

    void sendDigit(char c) {
        // A tap sends one tone that starts and stops at once.
        startTone(c);
        stopTone();
    }

    private void startTone(char c) {
        stopTone();
        mPressedKey = c;
        // The digit is shown even when there is no connection to send it on.
        mDialerView.mDigits.append(String.valueOf(c));
        ClientConnectionBase conn = mPhone.getForegroundCall().getEarliestConnection();
        // The tone is sent only when the foreground call has a connection. mPressedKey is still
        // set, so stopTone will call stopDtmf either way.
        if (conn != null) {
            mPhone.startDtmf(conn.getCallType(), c);
        }
    }

    private void stopTone() {
        if (mPressedKey != 0) {
            mPressedKey = 0;
            mPhone.stopDtmf();
        }
    }
}
