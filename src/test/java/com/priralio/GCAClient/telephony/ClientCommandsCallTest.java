package com.priralio.GCAClient.telephony;

import static com.priralio.GCAClient.ui.InCallCallsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priralio.GCAClient.service.CallServiceProxy;
import com.priralio.GCAClient.ui.ClientPhoneApp;
import com.priralio.GCAClient.ui.InCallCallsTest;

import engine.ShadowNativeLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Two calls through ClientPhone, ClientCallTracker, ClientCommands, CallServiceProxy and the engine
 * stand-in: a call placed from the dialer, a second one waiting and answered over it (the engine
 * holds the first), joined and ended. The calls are joined in the app's call model
 * (ClientCallState); their ends reach the engine. Own sandbox, as the engine layers keep state in
 * statics.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientCommandsCallTest {

    @Test
    @Config(instrumentedPackages = "j12.multicall")
    public void secondCallIsAnsweredAndJoined() throws Exception {
        ClientPhoneApp app = (ClientPhoneApp) RuntimeEnvironment.getApplication();
        InCallCallsTest.logIn(app);
        InCallCallsTest.call(app);
        ClientPhone phone = CallServiceProxy.getPhone();
        ClientConnectionBase first = phone.getForegroundCall().getEarliestConnection();

        ShadowNativeLoader.incomingCall("821055556666");
        until(() -> phone.getRingingCall().getState() == ClientCallBase.State.WAITING);
        ClientConnectionBase second = phone.getRingingCall().getEarliestConnection();
        phone.acceptCall();
        until(() -> second.getState() == ClientCallBase.State.ACTIVE);
        assertEquals(ClientCallBase.State.HOLDING, first.getState());

        assertTrue(phone.canConference());
        phone.conference();
        until(() -> phone.getForegroundCall().getConnections().size() == 2);
        assertTrue(phone.getBackgroundCall().isIdle());

        // the end key ends the joined calls one by one
        phone.getForegroundCall().hangup();
        until(() -> first.getState() == ClientCallBase.State.DISCONNECTED);
        phone.getForegroundCall().hangup();
        until(() -> phone.getState() == ClientTelePhony.State.IDLE);
    }
}
