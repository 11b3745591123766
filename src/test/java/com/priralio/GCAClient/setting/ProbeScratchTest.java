package com.priralio.GCAClient.setting;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import com.priralio.GCAClient.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ProbeScratchTest {
    @Test
    public void changeSendout() throws Exception {
        Server.Account me = BonusPointConvertTest.signedIn("chg@example.com", 2, 0);
        me.sendoutPw = BonusPointConvertTest.sha512("1357");
        SettingUtil.setIsFacebookLogin(RuntimeEnvironment.getApplication(), true);
        SettingUtil.setIsSetSendOutPW(RuntimeEnvironment.getApplication(), "Y");
        GBClientMoreSettingActivity settings = Robolectric.buildActivity(GBClientMoreSettingActivity.class).setup().get();
        ((android.widget.ListView) settings.findViewById(R.id.lv_setting_main)).performItemClick(null, 1, 1);
        GBClientSendoutPwSelectActivity select = Robolectric.buildActivity(GBClientSendoutPwSelectActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        select.findViewById(R.id.change_sendout_pw_btn).performClick();
        GBClientChangeSendOutPwActivity chg = Robolectric.buildActivity(GBClientChangeSendOutPwActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        int[] ids = { R.id.et_sendout_password1, R.id.et_sendout_password2, R.id.et_sendout_password3, R.id.et_sendout_password4,
            R.id.et_sendout_new_pw1, R.id.et_sendout_new_pw2, R.id.et_sendout_new_pw3, R.id.et_sendout_new_pw4,
            R.id.et_sendout_confirm_pw1, R.id.et_sendout_confirm_pw2, R.id.et_sendout_confirm_pw3, R.id.et_sendout_confirm_pw4 };
        String digits = "135724682468";
        for (int i = 0; i < ids.length; i++) ((EditText) chg.findViewById(ids[i])).setText(digits.substring(i, i + 1));
        chg.findViewById(R.id.set_btn).performClick();
        BonusPointConvertTest.settle();
        System.out.println("PROBE chg ok=" + me.sendoutPw.equals(BonusPointConvertTest.sha512("2468")) + " finishing=" + chg.isFinishing());
    }
}
