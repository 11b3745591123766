/*
 * Drives CCPClientManager from login to calls and network changes, then watches the listener
 * callbacks and broadcasts that come back. logIn runs before each test: it binds the service, logs
 * in and waits for VoIP to become available. Each callback is recorded as its method name followed
 * by Arrays.toString of its arguments. await polls that list while idling the main looper, so
 * tests wait on strings such as onServiceConnected[11, 1, 200]. ShadowNativeLoader injects events
 * from the engine side, such as an incoming call or a remote hang-up.
 */
package com.fensatra.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import com.fensatra.ccp.client.CCPClientListener;
import com.fensatra.ccp.client.CCPClientManager;
import com.fensatra.ccp.common.CCPVoIPDefines;
import com.fensatra.zeus.util.ZConfigService;
import engine.ShadowNativeLoader;
import java.net.InetAddress;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * J11, J13, J14 on the engine side: CCPClientManager through CCPService and the engine layers to
 * the native engine stand-in. The layers keep their state in statics, so each job runs in its own
 * sandbox (a distinct instrumentedPackages entry).
 */
@RunWith(RobolectricTestRunner.class)
public class CCPClientManagerEngineTest {
    /**
     * A copy-on-write list, so await can stream it while callbacks are being appended.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private CCPClientManager manager;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        manager = CCPClientManager.getCCPClientManager(app);
        // One dynamic proxy handles every CCPClientListener method. Returning null fits methods
        // declared void; a method with a primitive return type would make the proxy throw.
        manager.addListener((CCPClientListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CCPClientListener.class}, (proxy, method, args) -> {
                    events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
        manager.allBindService(app);
        // Login is asserted only after the bind has been confirmed.
        await("onServiceBindConnected[true]");
        assertTrue(manager.logIn(app, "user01", "secret", "aa:bb:cc:dd:ee:ff"));
        await("onServiceConnected[11, -3, 200]");
        await("onVoipAvailable");
    }

    private void await(String event) {
        // Matches by prefix, so onVoipAvailable matches with any arguments. Events are never
        // cleared within a test, so an identical earlier event also satisfies a later await.
        await(event, () -> events.stream().anyMatch(e -> e.startsWith(event)));
    }

    private void await(String what, BooleanSupplier done) {
        // At most 1000 rounds of idle plus a 10 ms sleep, about ten seconds, before the assertion
        // below fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // On failure the message lists every event seen so far.
        assertTrue(what + " not in " + events, done.getAsBoolean());
    }

    private void register() {
        // A call request of 0 starts registration, which is then awaited as onServiceConnected
        // with 1.
        assertEquals(0, manager.voipCall(new String[] {"01012345678"}));
        await("onServiceConnected[11, 1, 200]");
        assertTrue(manager.getRegiState());
    }

    @Test
    @Config(instrumentedPackages = "j14.provisioning")
    public void provisioningStoresTheIdentitiesTheServerSends() {
        assertEquals("user01_1@voip-domain.example", ZConfigService.getSingleton(app)
                .getPropertyWithBase64("AutoConfig/APPLICATION(ap2001)/Private_User_Identity", null));
        assertEquals("127.0.0.1:5060", ZConfigService.getSingleton(app)
                .getPropertyWithBase64("AutoConfig/APPLICATION(ap2001)/SBC_Address/SBC_WIFI_UDP_Address", null));
    }

    @Test
    @Config(instrumentedPackages = "j14.registration")
    public void registersForACallAndDeregistersOnLogOut() {
        register();
        // Logging out sends the deregistration; success is onServiceConnected reporting 0.
        assertTrue(manager.logOut());
        await("onServiceConnected[11, 0, 200]");
        assertFalse(manager.getRegiState());
    }

    @Test
    @Config(instrumentedPackages = "j11.call")
    public void callConnectsAndEnds() {
        register();
        await("onVoipStateConnected[0]");
        // Waits until the manager's QoS figure reaches 100 before hanging up.
        await("audio", () -> manager.getQos() == 100);
        assertTrue(manager.voipEnd(0));
        await("onVoipStateDisconnected[0]");
        await("onServiceConnected[11, 0, 200]"); // deregistered: the idle phone is not reached
    }

    @Test
    @Config(instrumentedPackages = "j13.engine.incoming")
    public void incomingCallRingsIsAnsweredAndEndsWhenTheCallerHangsUp() {
        // Registers without placing the call: the user ends it while registration is under way.
        assertEquals(0, manager.voipCall(new String[] {"01012345678"}));
        manager.voipEnd(0);
        await("onServiceConnected[11, 1, 200]");

        // The returned id is used both to answer and for the remote hang-up.
        int callId = ShadowNativeLoader.incomingCall("01099998888");
        // Robolectric records sent broadcasts, so the incoming-call intent can be matched by
        // action and caller number.
        await("incoming broadcast", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> CCPVoIPDefines.ACTION_VOIP_INCOMING.equals(i.getAction())
                        && "01099998888".equals(i.getStringExtra(CCPVoIPDefines.EXTRA_VOIP_INCOMING_CALL_NUMBER))));
        assertEquals(0, manager.voipAccept(callId));
        await("onVoipStateConnected[0]");
        ShadowNativeLoader.remoteHangUp(callId);
        await("onVoipStateDisconnected[0]");
    }

    @Test
    @Config(instrumentedPackages = "j14.connectivity")
    public void losingTheNetworkDeregisters() {
        register();
        NetworkInfo down = null;
        // Marks both mobile and Wi-Fi as disconnected; the broadcast then carries the last one
        // built, the Wi-Fi info.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            down = ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, false);
            shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, down);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, down));
        await("onServiceConnected[11, 0, 200]");
        assertFalse(manager.getRegiState());
    }

    @Test
    @Config(instrumentedPackages = "j14.sameaddress")
    public void networkEventWithTheSameAddressKeepsTheRegistration() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        WifiInfo address = ShadowWifiInfo.newInstance();
        // The Wi-Fi connection reports the loopback address, and the second broadcast repeats it
        // unchanged.
        shadowOf(address).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(address);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi);
        app.sendBroadcast(change); // the address is seen for the first time
        // No callback marks this step, so the looper runs for a fixed time instead of using await.
        settle();
        register();
        app.sendBroadcast(change); // the same address again
        settle();
        // Registration survives the repeated event, with no deregistration.
        assertTrue(manager.getRegiState());
    }

    /** Runs the main looper for a second while the engine works. */
    private static void settle() {
        // 100 rounds of idle plus a 10 ms sleep.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    @Config(instrumentedPackages = "j14.routetrace")
    public void routeTraceToTheProvisionedSbcFinishes() {
        // The request is accepted at once; completion comes later through onTraceRouter.
        assertTrue(CCPClientManager.traceRouteRequest("", 1, 1, false));
        await("onTraceRouter");
    }
}
