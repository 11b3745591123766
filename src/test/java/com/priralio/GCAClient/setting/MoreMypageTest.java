/*
 * Drives the My page screen against the test server through Robolectric. The first test signs in
 * and has the server add credit. It opens My page from the first tile of the More grid and checks
 * which activity the started intent resolves to. It then builds that screen from the same intent
 * and expects both value fields and the stored credit to read the server's total. The other two
 * tests remove one service from the shared endpoint map, so only that request fails. They expect
 * the progress dialog to be down and the latest dialog's title to be the network error text.
 */
package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.TextView;

import com.priralio.GCAClient.HomeTest;
import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.Server;

/** J24: the My page tile opens My page, which shows the server's credit and this month's history. */
@RunWith(RobolectricTestRunner.class)
public class MoreMypageTest {

    @Test
    public void myPageTileShowsTheServersCreditAndHistory() throws Exception {
        // The expected 50 below is this 30 plus the 20 credited on the next line.
        BonusPointConvertTest.signedIn("mypage@example.com", 30, 3);
        Server.credit("mypage@example.com", 20);
        GBClientMoreMainActivity main = Robolectric.buildActivity(GBClientMoreMainActivity.class).setup().get();
        GridView tiles = main.findViewById(R.id.more_main_grid_view);
        // The click goes to the image view inside the first tile, and getView inflates that tile
        // on the spot.
        tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.more_main_image_view).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The started intent is resolved through the package manager rather than read from its
        // component, so an intent addressed by action alone also passes.
        assertEquals(GBClientMoreMypageActivity.class.getName(), main.getPackageManager()
                .resolveActivity(opened, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

        // The screen is built from the intent the tile sent, so it gets the same action and
        // extras.
        GBClientMoreMypageActivity mypage = Robolectric.buildActivity(GBClientMoreMypageActivity.class, opened).setup().get();
        BonusPointConvertTest.settle();

        assertEquals("50.00", ((TextView) mypage.findViewById(R.id.my_credit_value)).getText().toString());
        assertEquals("50.00", ((TextView) mypage.findViewById(R.id.recharge_value)).getText().toString());
        // The credit is a floating-point value, so it is compared within 0.001.
        assertEquals(50, SettingUtil.getUserCredit(mypage), 0.001);
    }

    @Test
    public void aCreditAnswerWithAnErrorStatusShowsTheNetworkError() throws Exception {
        assertNetworkErrorWhenAnswering404("GCMCreditInfo", "mypage2@example.com");
    }

    @Test
    public void aHistoryAnswerWithAnErrorStatusShowsTheNetworkError() throws Exception {
        assertNetworkErrorWhenAnswering404("GCMCreditHistory", "mypage3@example.com");
    }

    /** Opens My page while the named service answers 404: the wheel goes and the network error shows. */
    private static void assertNetworkErrorWhenAnswering404(String service, String id) throws Exception {
        BonusPointConvertTest.signedIn(id, 30, 3);
        Map<String, Object> endpoints = HomeTest.endpoints();
        // remove hands back the stored answer, which the finally block puts back.
        Object answer = endpoints.remove(service);
        try {
            GBClientMoreMypageActivity mypage = Robolectric.buildActivity(GBClientMoreMypageActivity.class).setup().get();
            BonusPointConvertTest.settle();

            // The progress dialog is read straight from the screen's field, which this
            // same-package test can reach.
            assertFalse(mypage.mProgressDialog.isShowing());
            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(mypage.getString(R.string.launcher_network_error),
                    ((ShadowAlertDialog) shadowOf(error)).getTitle().toString());
        } finally {
            // The answer is restored even when an assertion fails, so other tests that use the
            // same endpoint map still get it.
            endpoints.put(service, answer);
        }
    }
}
