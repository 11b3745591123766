/*
 * Tests the web recharge page and the JavaScript bridge it registers as LGMOBILE. The first test
 * goes from the recharge screen: it picks PayPal, taps set, and builds the page from the started
 * intent. It then has the server add credit and calls close_WV by reflection. It expects the new
 * credit stored, a result code set and the page finishing. The Taiwan test swaps in a WebView
 * shadow that records the posted URL and checks the query's two pairs. The last two call close_WV
 * on a separate thread under a lowered SDK level, and with the test server answering 404.
 */
package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;
import android.widget.Button;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.sun.net.httpserver.HttpContext;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLDecoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import server.Server;

/** J30: PayPal recharge opens the payment page; when the page closes, the credit it added is fetched and stored. */
@RunWith(RobolectricTestRunner.class)
public class RechargeWebPaymentTest {

    @Test
    public void closingThePaymentPageStoresTheNewCredit() throws Exception {
        BonusPointConvertTest.signedIn("webpay@example.com", 2, 0);
        SettingUtil.setIsCouponCharge(RuntimeEnvironment.getApplication(), true); // as login stores it: PayPal is offered
        GBClientMoreRechargeActivity recharge = Robolectric.buildActivity(GBClientMoreRechargeActivity.class,
                new Intent("com.priralio.GCAClient.setting.action.MORE_RECHARGE")).setup().get();
        BonusPointConvertTest.settle();
        Button payment = recharge.findViewById(R.id.choose_payment_btn);
        String paypal = recharge.getString(R.string.payment_paypal);
        // Each round opens the chooser and clicks item i, stopping once the button shows the
        // PayPal label. The bound of 10 ends the loop if it never does. With PayPal third, items
        // 0, 1 and 2 are clicked.
        for (int i = 0; i < 10 && !paypal.contentEquals(payment.getText()); i++) {
            payment.performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
            BonusPointConvertTest.settle();
        }
        // Empties the queue of started activities, so the next read gets the start caused by the
        // set button alone.
        while (shadowOf(recharge).getNextStartedActivity() != null) {
        }
        recharge.findViewById(R.id.set_btn).performClick();
        BonusPointConvertTest.settle();
        Intent web = shadowOf(recharge).getNextStartedActivity();
        assertEquals(GBClientMoreRechargeWebActivity.class.getName(), web.getComponent().getClassName());
        // The param handed to the page carries the charge type, the language and the amount of 10.
        assertTrue(web.getStringExtra("param").contains("charge=c_paypal&lang=en&LGD_AMOUNT=10"));

        GBClientMoreRechargeWebActivity page = Robolectric.buildActivity(GBClientMoreRechargeWebActivity.class, web).setup().get();
        Server.credit("webpay@example.com", 10); // paid on the page
        // The bridge is the object the page registered under the name LGMOBILE.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.rechargeWebView)).getJavascriptInterface("LGMOBILE");
        Method close = bridge.getClass().getMethod("close_WV");
        // setAccessible lets the reflective call through even when the bridge's class itself is
        // not public.
        close.setAccessible(true);
        close.invoke(bridge);
        BonusPointConvertTest.settle();

        // 12 is the 2 from sign-in plus the 10 credited on the server, read back after the page
        // closes.
        assertEquals(12, SettingUtil.getUserCredit(page), 0.001);
        // The page reports back with result code 1 before finishing.
        assertEquals(1, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    /** The page's WebView, keeping the address it is posted to. */
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        /**
         * Static, so the test can read what postUrl recorded. Only tests that name this shadow in
         * their config write it.
         */
        static String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Only the address is kept. The post body is ignored.
            posted = url;
        }
    }

    @Test
    @Config(shadows = PostedWebView.class)
    public void theTaiwanPageGetsTheUserIdAndNumberAsTheyAre() throws Exception {
        BonusPointConvertTest.signedIn("tw+pay@example.com", 2, 0);
        RuntimeEnvironment.getApplication().getContentResolver() // the country provider, up from the app's start
                .acquireContentProviderClient(GBContactsCountryProvider.CONTENT_URI_COUNTRY).close();
        SettingUtil.setCtnNumber(RuntimeEnvironment.getApplication(), "0912345678"); // the SIM's number, as the launcher stores it
        // The intent is built directly, skipping the recharge screen. IsTaiwanPayment selects the
        // Taiwan page.
        Intent web = new Intent(RuntimeEnvironment.getApplication(), GBClientMoreRechargeWebActivity.class)
                .putExtra("param", "lgnKey=k&method=app_login&charge=c_gash&lang=en&LGD_AMOUNT=10")
                .putExtra("userid", "tw+pay@example.com").putExtra("credit", 2f).putExtra("IsTaiwanPayment", true);
        Robolectric.buildActivity(GBClientMoreRechargeWebActivity.class, web).setup();

        // The raw query keeps its escapes, so splitting on '&' happens before decoding and an
        // escaped character cannot add a pair. Exactly two pairs are expected.
        String[] query = URI.create(PostedWebView.posted).getRawQuery().split("&");
        assertEquals(2, query.length);
        // URLDecoder turns a bare '+' into a space, so this assertion only passes when the page
        // sends the '+' in tw+pay escaped as %2B.
        assertEquals("userid=tw+pay@example.com", URLDecoder.decode(query[0], "UTF-8")); // as the page's server reads it
        assertEquals("userCTN=0912345678", URLDecoder.decode(query[1], "UTF-8"));
    }

    @Test
    public void belowKitKatThePageClosingShowsItsWheelOnTheScreensThread() throws Exception {
        BonusPointConvertTest.signedIn("webwheel@example.com", 2, 0);
        SettingUtil.installDefaultCertificate(RuntimeEnvironment.getApplication()); // as the recharge screen before the page does
        Intent web = new Intent(RuntimeEnvironment.getApplication(), GBClientMoreRechargeWebActivity.class)
                .putExtra("param", "lgnKey=k&method=app_login&charge=c_paypal&lang=en&LGD_AMOUNT=10")
                .putExtra("userid", "webwheel@example.com").putExtra("credit", 2f);
        GBClientMoreRechargeWebActivity page = Robolectric.buildActivity(GBClientMoreRechargeWebActivity.class, web).setup().get();
        Server.credit("webwheel@example.com", 10); // paid on the page
        Object bridge = shadowOf((WebView) page.findViewById(R.id.rechargeWebView)).getJavascriptInterface("LGMOBILE");
        Method close = bridge.getClass().getMethod("close_WV");
        close.setAccessible(true);

        HandlerThread javaBridge = new HandlerThread("JavaBridge"); // the thread WebView calls the page's interface on
        javaBridge.start();
        // The array and the latch let the lambda report back to the test thread: the first slot
        // holds anything close_WV threw, and the latch marks the call done.
        Throwable[] thrown = new Throwable[1];
        CountDownLatch called = new CountDownLatch(1);
        // The real SDK level is saved so the finally block can put it back.
        int sdk = Build.VERSION.SDK_INT;
        // JELLY_BEAN_MR2 is below KitKat, so the page takes its pre-KitKat path when closing.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            new Handler(javaBridge.getLooper()).post(() -> {
                try {
                    // close_WV runs on the bridge thread, not the main thread, as the page's
                    // interface would be called by WebView.
                    close.invoke(bridge);
                } catch (Throwable t) {
                    thrown[0] = t;
                }
                called.countDown();
            });
            // The wait is bounded at 10 seconds, and a timeout fails the test.
            assertTrue(called.await(10, TimeUnit.SECONDS));
        } finally {
            // The SDK level is restored even on failure, so later tests see the real value.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            // quitSafely lets messages already queued on the bridge thread run before it stops.
            javaBridge.quitSafely();
        }
        // An exception thrown on the bridge thread is only reported here, after the thread is
        // done.
        assertNull(thrown[0]);
        BonusPointConvertTest.settle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wheel, shown and taken down
        assertEquals(12, SettingUtil.getUserCredit(page), 0.001);
        assertEquals(1, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aCreditServerThatDoesNotAnswerIsShownAndBackLeavesThePage() throws Exception {
        BonusPointConvertTest.signedIn("webdown@example.com", 2, 0);
        SettingUtil.installDefaultCertificate(RuntimeEnvironment.getApplication()); // as the recharge screen before the page does
        Intent web = new Intent(RuntimeEnvironment.getApplication(), GBClientMoreRechargeWebActivity.class)
                .putExtra("param", "lgnKey=k&method=app_login&charge=c_paypal&lang=en&LGD_AMOUNT=10")
                .putExtra("userid", "webdown@example.com").putExtra("credit", 2f);
        GBClientMoreRechargeWebActivity page = Robolectric.buildActivity(GBClientMoreRechargeWebActivity.class, web).setup().get();
        Object bridge = shadowOf((WebView) page.findViewById(R.id.rechargeWebView)).getJavascriptInterface("LGMOBILE");
        Method close = bridge.getClass().getMethod("close_WV");
        close.setAccessible(true);

        // The test server's HTTP context is fetched from the system properties, where it is kept
        // for tests to change.
        HttpContext served = (HttpContext) System.getProperties().get("server.context");
        served.getServer().removeContext(served); // the server answers 404 to every request
        try {
            close.invoke(bridge);
            BonusPointConvertTest.settle();
        } finally {
            // A new root context with the same handler is made and stored back under the same key,
            // so later tests find a working server.
            System.getProperties().put("server.context", served.getServer().createContext("/", served.getHandler()));
        }

        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failed.isShowing());
        assertEquals(page.getString(R.string.login_server_no_response_summary), shadowOf(failed).getMessage().toString());
        // The alert is dismissed first, so the back press reaches the page itself.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
