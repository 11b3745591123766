package com.britedor.ims.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import engine.ShadowNativeLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J35: britedor Voip and its Sessions place and take calls through the VoIP engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "j35.britedor")
public class VoipSessionTest {
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<Session> incoming = new CopyOnWriteArrayList<>();
    private final SessionListener sessionListener = (session, state) -> states.add(state);
    private Voip voip;

    @Before
    public void start() {
        voip = new Voip();
        voip.SetListener(new VoipListener() {
            public void OnStarted() {
            }

            public void OnIncomingCall(Session s) {
                s.SetListener(sessionListener);
                incoming.add(s);
            }

            public void OnMediaActivate(Session s, boolean audio, boolean video, boolean hold) {
            }
        });
        assertTrue(voip.Start("voip-domain.example"));
    }

    private void await(List<?> list, Object item) {
        for (int i = 0; i < 500 && !list.contains(item); i++) shadowOf(Looper.getMainLooper()).idle();
        assertTrue(item + " not in " + list, list.contains(item));
    }

    @Test
    public void outgoingSessionConnectsAndEnds() {
        Session session = voip.CreateSession(Voip.CallType.CALL_TYPE_NORMAL);
        session.SetListener(sessionListener);
        session.SetParticipant("01012345678");
        assertEquals(1, session.CallCommand(Session.Command.CALL));
        await(states, Session.State.CONNECTED);
        assertTrue(states.contains(Session.State.LOCAL_RINGBACK));
        assertEquals(Session.State.CONNECTED, session.GetState());
        assertEquals(1, session.CallCommand(Session.Command.BYE));
        await(states, Session.State.DISCONNECTED);
    }

    @Test
    public void incomingSessionIsAcceptedAndEndsWhenTheCallerHangsUp() {
        int id = ShadowNativeLoader.incomingCall("01099998888");
        for (int i = 0; i < 500 && incoming.isEmpty(); i++) shadowOf(Looper.getMainLooper()).idle();
        Session session = incoming.get(0);
        assertEquals(id, session.GetID());
        assertEquals("01099998888", session.GetParticipant());
        assertEquals(1, session.CallCommand(Session.Command.ACCEPT));
        await(states, Session.State.CONNECTED);
        ShadowNativeLoader.remoteHangUp(id);
        await(states, Session.State.DISCONNECTED);
    }
}
