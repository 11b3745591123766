package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.TextView;

import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Server;

/** J24: the My page tile opens My page, which shows the server's credit and this month's history. */
@RunWith(RobolectricTestRunner.class)
public class MoreMypageTest {

    @Test
    public void myPageTileShowsTheServersCreditAndHistory() throws Exception {
        BonusPointConvertTest.signedIn("mypage@example.com", 30, 3);
        Server.credit("mypage@example.com", 20);
        GBClientMoreMainActivity main = Robolectric.buildActivity(GBClientMoreMainActivity.class).setup().get();
        GridView tiles = main.findViewById(R.id.more_main_grid_view);
        tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.more_main_image_view).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(GBClientMoreMypageActivity.class.getName(), main.getPackageManager()
                .resolveActivity(opened, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

        GBClientMoreMypageActivity mypage = Robolectric.buildActivity(GBClientMoreMypageActivity.class, opened).setup().get();
        BonusPointConvertTest.settle();

        assertEquals("50.00", ((TextView) mypage.findViewById(R.id.my_credit_value)).getText().toString());
        assertEquals("50.00", ((TextView) mypage.findViewById(R.id.recharge_value)).getText().toString());
        assertEquals(50, SettingUtil.getUserCredit(mypage), 0.001);
    }
}
