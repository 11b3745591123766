package com.priralio.GCAClient.ui;

import com.priralio.GCAClient.telephony.CallInfo;
import com.priralio.GCAClient.telephony.ClientCallBase;
import com.priralio.GCAClient.telephony.ClientTelePhony;

/** The state of the on-screen call controls, read again by update() before each use. */
public class InCallControlState {
    private final ClientInCallScreenVoIP mInCallScreen;
    private final ClientTelePhony mPhone;

    public boolean dialpadEnabled;
    public boolean dialpadVisible;
    public boolean muteIndicatorOn;
    public boolean speakerOn;
    public boolean canHold;
    public boolean canSwap;
    public boolean canAddCall;

    InCallControlState(ClientInCallScreenVoIP inCallScreen, ClientTelePhony phone) {
        mInCallScreen = inCallScreen;
        mPhone = phone;
    }

    void update() {
        dialpadEnabled = mInCallScreen.okToShowDialpad();
        dialpadVisible = mInCallScreen.isDialerOpened();
        muteIndicatorOn = CallLauncher.isMuted(mPhone, CallInfo.CallType.CALLTYPE_VOIP);
        speakerOn = CallLauncher.isSpeakerOn(mInCallScreen);
        // Hold and add call apply to one call, swap and merge to an active and a held one.
        boolean active = mPhone.getForegroundCall().getState() == ClientCallBase.State.ACTIVE;
        boolean held = !mPhone.getBackgroundCall().isIdle();
        canHold = active != held;
        canSwap = active && held;
        canAddCall = active && !held;
    }
}
