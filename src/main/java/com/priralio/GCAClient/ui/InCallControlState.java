package com.priralio.GCAClient.ui;

import com.priralio.GCAClient.telephony.CallInfo;
import com.priralio.GCAClient.telephony.ClientTelePhony;

/** The state of the on-screen call controls, read again by update() before each use. */
public class InCallControlState {
    private final ClientInCallScreenVoIP mInCallScreen;
    private final ClientTelePhony mPhone;

    public boolean dialpadEnabled;
    public boolean dialpadVisible;
    public boolean muteIndicatorOn;
    public boolean speakerOn;

    InCallControlState(ClientInCallScreenVoIP inCallScreen, ClientTelePhony phone) {
        mInCallScreen = inCallScreen;
        mPhone = phone;
    }

    void update() {
        dialpadEnabled = mInCallScreen.okToShowDialpad();
        dialpadVisible = mInCallScreen.isDialerOpened();
        muteIndicatorOn = CallLauncher.isMuted(mPhone, CallInfo.CallType.CALLTYPE_VOIP);
        speakerOn = CallLauncher.isSpeakerOn(mInCallScreen);
    }
}
