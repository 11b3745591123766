/*
 * Tests the web-backed information screens. The FAQ tests open the FAQ screen through the
 * information screen. They poll the main looper until a URL loads or an alert appears, depending
 * on whether the in-process server has a FAQ page. The inquiry-history test checks the loaded path
 * and the user id passed as a query parameter. The banner test checks that mobileYn=Y is added to
 * a given URL and still appears when no URL is given.
 */
package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Server;

/** The FAQ and inquiry-history web screens, opened from the information and customer-centre screens. */
@RunWith(RobolectricTestRunner.class)
public class InfoWebScreensTest {

    @Test
    public void faqScreenLoadsTheServersFaqPage() throws Exception {
        Server.start();
        // Registers the page the server hands out for the FAQ request. The test expects this exact
        // URL to load.
        Server.setFaqPage("https://help.example/faq/en.html", "<html><body>FAQ</body></html>");
        GBClientMoreInfoFAQActivity faq = openFaq();
        WebView page = faq.findViewById(R.id.serviceWebView);
        // Polls up to 60 times at 50 ms each, about three seconds, and stops once a URL has
        // loaded.
        for (int i = 0; i < 60 && shadowOf(page).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("https://help.example/faq/en.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void faqScreenSaysSoWhenTheServerHasNoFaqPage() throws Exception {
        Server.start();
        GBClientMoreInfoFAQActivity faq = openFaq();
        // The same polling, but it waits for the failure dialog instead of a page.
        for (int i = 0; i < 60 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(faq.getString(R.string.info_faq_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // On failure the WebView is never given a URL.
        assertNull(shadowOf((WebView) faq.findViewById(R.id.serviceWebView)).getLastLoadedUrl());
    }

    /** The information screen's FAQ button and the screen it opens. */
    static GBClientMoreInfoFAQActivity openFaq() {
        // Built without extras. The FAQ button's click starts the screen returned below.
        GBClientMoreInformationActivity info = Robolectric.buildActivity(GBClientMoreInformationActivity.class).setup().get();
        info.findViewById(R.id.info_faq_btn).performClick();
        Intent opened = shadowOf(info).getNextStartedActivity();
        // Fails early if the button opens a different screen.
        assertEquals(GBClientMoreInfoFAQActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(GBClientMoreInfoFAQActivity.class, opened).setup().get();
    }

    @Test
    public void inquiryHistoryShowsTheUsersInquiries() {
        // No user is signed in here, so the stored user id may be null.
        GBClientMoreInfoCustomerCenterActivity center = Robolectric.buildActivity(GBClientMoreInfoCustomerCenterActivity.class).setup().get();
        center.findViewById(R.id.cs_my_history_btn).performClick();
        Intent opened = shadowOf(center).getNextStartedActivity();

        GBClientMoreInfoInquiryWebActivity history = Robolectric.buildActivity(GBClientMoreInfoInquiryWebActivity.class, opened).setup().get();
        Uri shown = Uri.parse(shadowOf((WebView) history.findViewById(R.id.serviceWebView)).getLastLoadedUrl());
        assertEquals("/wb/cmmn/Inquiry.page", shown.getPath());
        // A null user id is compared as "", which is what the page's id parameter holds in that
        // case.
        assertEquals(SettingUtil.getUserId(history) == null ? "" : SettingUtil.getUserId(history), shown.getQueryParameter("id"));
    }

    @Test
    public void bannerScreenAddsTheMobileFlagAsAQueryAndOpensWithoutAUrl() {
        Intent banner = new Intent("com.priralio.GCAClient.setting.action.MORE_BANNER")
                .putExtra("bannerurl", "https://www.callservice.example/wb/event/spring");
        GBClientMoreInfoEventActivity event = Robolectric.buildActivity(GBClientMoreInfoEventActivity.class, banner).setup().get();
        // The flag is added as a query to the given URL: .../spring becomes .../spring?mobileYn=Y.
        assertEquals("https://www.callservice.example/wb/event/spring?mobileYn=Y",
                shadowOf((WebView) event.findViewById(R.id.eventWebView)).getLastLoadedUrl());

        GBClientMoreInfoEventActivity bare = Robolectric.buildActivity(GBClientMoreInfoEventActivity.class,
                new Intent("com.priralio.GCAClient.setting.action.MORE_BANNER")).setup().get();
        // Without a bannerurl extra, the screen still loads a URL that carries mobileYn=Y.
        assertEquals("Y", Uri.parse(shadowOf((WebView) bare.findViewById(R.id.eventWebView)).getLastLoadedUrl())
                .getQueryParameter("mobileYn"));
    }
}
