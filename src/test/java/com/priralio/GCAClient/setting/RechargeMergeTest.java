/*
 * Reads the recharge screen's private payment list by reflection. It calls the private
 * addSmartfitPaymentMethod on that list twice and expects the SmartFit label to appear exactly
 * once. The plain Application in the config keeps the app's own start-up from running.
 */
package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.priralio.GCAClient.R;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The payment list callers build through addSmartfitPaymentMethod holds SmartFit once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RechargeMergeTest {
    @Test
    @SuppressWarnings("unchecked")
    public void smartfitIsAddedOnlyWhenMissing() throws Exception {
        // get without setup returns the activity without running its lifecycle, so the list holds
        // only what construction puts there.
        GBClientMoreRechargeActivity recharge = Robolectric.buildActivity(GBClientMoreRechargeActivity.class).get();
        Field methods = GBClientMoreRechargeActivity.class.getDeclaredField("mpaymentMethod");
        methods.setAccessible(true);
        ArrayList<String> list = (ArrayList<String>) methods.get(recharge);
        Method add = GBClientMoreRechargeActivity.class.getDeclaredMethod("addSmartfitPaymentMethod", ArrayList.class);
        add.setAccessible(true);

        add.invoke(recharge, list);
        // The second call is the duplicate case and must leave the list unchanged.
        add.invoke(recharge, list);

        // The label comes from the resources, so the count matches whatever text the screen adds.
        assertEquals(1, Collections.frequency(list, recharge.getString(R.string.payment_smartfit)));
    }
}
