/*
 * Tests four engine wrappers (presence, SMS, capability and video call) after a register stack is
 * started before each case. Each case installs a proxy listener that logs every callback into the
 * shared events list as its name plus its arguments. It then makes API calls and has await run the
 * main looper until the expected callback string shows up. Cases match callbacks by string prefix,
 * so argument order and toString output matter.
 */
package com.lanleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.lanleno.cd.Cd;
import com.lanleno.cd.CdListener;
import com.lanleno.ps.Buddy;
import com.lanleno.ps.Ps;
import com.lanleno.ps.PsListener;
import com.lanleno.register.Register;
import com.lanleno.sms.Sms;
import com.lanleno.sms.SmsListener;
import com.lanleno.vt.VtEngine;
import com.lanleno.vt.VtEngineListener;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J35: the lanleno engine wrappers that CCPClientManagerEngineTest does not reach (presence, SMS,
 * capability, video call) send their API through StubApi to the native engine stand-in and hand on
 * its callbacks. Own sandbox: the stub layer keeps its state in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "j35.lanleno")
public class EngineWrappersTest {
    /**
     * A copy-on-write list, so await can stream over it while callbacks append without a
     * ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private Register register;

    /** A listener that records each call as name[args]. */
    private <T> T recorder(Class<T> type) {
        // The proxy answers every method of the interface and returns null, so the listener
        // methods used here must be void or return a reference type, since a primitive return
        // would fail on unboxing.
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    // For example, OnPublished(200, 7) is logged as "OnPublished[200, 7]", and a
                    // call with no arguments is logged as its bare name.
                    events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
    }

    /** Runs the main looper (engine callbacks) until an event starting with this one is recorded. */
    private String await(String event) {
        // Up to 500 rounds of 10 ms of looper time, so at most 5 s of simulated time, stopping as
        // soon as any event has the prefix.
        for (int i = 0; i < 500 && events.stream().noneMatch(e -> e.startsWith(event)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Returns the first match so a caller can parse it; on timeout it fails and lists every
        // recorded event.
        return events.stream().filter(e -> e.startsWith(event)).findFirst()
                .orElseThrow(() -> new AssertionError(event + " not in " + events));
    }

    /** The register stack starts first, as in the program (presence connects only after it). */
    @Before
    public void startRegisterStack() {
        app = RuntimeEnvironment.getApplication();
        register = new Register();
        assertTrue(register.Init(app, "uplus.ini"));
        assertTrue(register.Start("127.0.0.1:5060", "sip:user01@voip-domain.example",
                "user01_1@voip-domain.example", "secret", null));
        // Presence depends on this stack state, so every case starts from a STARTED stack.
        assertEquals(Register.StackState.STARTED, Register.getStackState());
    }

    @Test
    public void presencePublishesOnceRegistered() {
        Ps ps = new Ps();
        ps.init();
        assertEquals(0, ps.Start(recorder(PsListener.class), "127.0.0.1", 8080, app.getFilesDir().getPath()));
        Buddy me = new Buddy();
        me.uri = "sip:user01@voip-domain.example";
        assertEquals(0, ps.Publish(me, 7));
        // Expects status 200 and the same 7 that was passed to Publish.
        await("OnPublished[200, 7]");
    }

    @Test
    public void smsIsSentAndConfirmedById() {
        Sms sms = new Sms();
        assertTrue(sms.Init());
        sms.SetListener(recorder(SmsListener.class));
        sms.SetMessageID(42);
        Sms.MessageInfo message = sms.new MessageInfo();
        message.SetTo("01012345678");
        message.SetContent("hello");
        assertTrue(sms.SendMessage(message));
        // The id given to SetMessageID is the one the success callback reports.
        await("OnSendSuccess[42]");
    }

    @Test
    public void capabilityIsSetAndSent() {
        Cd cd = new Cd();
        assertTrue(cd.init());
        cd.start(recorder(CdListener.class));
        assertTrue(cd.setCapability("VT,IM"));
        assertTrue(cd.sendCapability("sip:01012345678@voip-domain.example", 3));
        // The 3 passed to sendCapability comes back as the last argument after status 200.
        await("OnSendCapability[null, sip:01012345678@voip-domain.example, null, null, 200, 3]");
    }

    @Test
    public void videoCallRingsConnectsAndEnds() {
        VtEngine vt = new VtEngine();
        vt.SetListener(recorder(VtEngineListener.class));
        assertTrue(vt.Start("user01"));
        assertEquals(0, vt.Invite("01012345678", VtEngine.CALL_TYPE_NORMAL));
        String trying = await("OnTrying[");
        // "OnTrying[" is 9 characters and the last character is "]", so "OnTrying[abc]" yields
        // "abc"; this assumes OnTrying carries only the call id.
        String id = trying.substring(9, trying.length() - 1);
        await("OnRinging[" + id + "]");
        await("OnConnected[" + id + "]");
        assertEquals(VtEngine.CallState.Connected, vt.GetCallState(id));
        assertEquals(0, vt.Bye(id, ""));
        // Ending with Bye must report reason Bye and code 0 before the session is cleared.
        await("OnDisconnected[" + id + ", " + VtEngine.ReasonCode.Bye + ", 0]");
        await("OnSessionCleared[" + id + "]");
        vt.Stop();
    }
}
