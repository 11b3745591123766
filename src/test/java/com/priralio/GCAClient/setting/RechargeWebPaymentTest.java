package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.priralio.GCAClient.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        for (int i = 0; i < 10 && !paypal.contentEquals(payment.getText()); i++) {
            payment.performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
            BonusPointConvertTest.settle();
        }
        while (shadowOf(recharge).getNextStartedActivity() != null) {
        }
        recharge.findViewById(R.id.set_btn).performClick();
        BonusPointConvertTest.settle();
        Intent web = shadowOf(recharge).getNextStartedActivity();
        assertEquals(GBClientMoreRechargeWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("param").contains("charge=c_paypal&lang=en&LGD_AMOUNT=10"));

        GBClientMoreRechargeWebActivity page = Robolectric.buildActivity(GBClientMoreRechargeWebActivity.class, web).setup().get();
        Server.credit("webpay@example.com", 10); // paid on the page
        Object bridge = shadowOf((WebView) page.findViewById(R.id.rechargeWebView)).getJavascriptInterface("LGMOBILE");
        Method close = bridge.getClass().getMethod("close_WV");
        close.setAccessible(true);
        close.invoke(bridge);
        BonusPointConvertTest.settle();

        assertEquals(12, SettingUtil.getUserCredit(page), 0.001);
        assertEquals(1, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }
}
