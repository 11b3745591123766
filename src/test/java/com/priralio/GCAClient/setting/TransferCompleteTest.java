package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.priralio.GCAClient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import server.Server;

/** The last step of a bank transfer recharge: the set button sends the deposit request. */
@RunWith(RobolectricTestRunner.class)
public class TransferCompleteTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedRequestShowsTheNetworkErrorOnTheOpenScreen() throws Exception {
        BonusPointConvertTest.signedIn("transfer@example.com", 0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GBClientTransferCompleteActivity.class);
        String[] extras = { "SelectCredit", "SelectBank", "TransferAmount", "AccountNum", "SenderName", "AccountHold",
                "AccountHoldBank", "TransferYn", "AgentCode", "dpstSeq", "dpstName", "dpstBank" };
        String[] values = { "10", "Bank A", "11000", "123-456", "Lee", "Operator", "Bank B", "Y", "", "1", "Lee", "Bank A" };
        for (int i = 0; i < extras.length; i++) {
            intent.putExtra(extras[i], values[i]);
        }
        Field field = Server.class.getDeclaredField("endpoints");
        field.setAccessible(true);
        Map<String, Object> endpoints = (Map<String, Object>) field.get(null);
        Object answer = endpoints.remove("GCMAccountTransfer"); // the request answers 404
        try {
            GBClientTransferCompleteActivity screen = Robolectric.buildActivity(GBClientTransferCompleteActivity.class, intent)
                    .setup().get();
            BonusPointConvertTest.settle();
            screen.findViewById(R.id.set_btn).performClick();
            BonusPointConvertTest.settle();

            assertFalse(screen.isFinishing());
            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.launcher_network_error),
                    ((ShadowAlertDialog) shadowOf(error)).getTitle().toString());
        } finally {
            endpoints.put("GCMAccountTransfer", answer);
        }
    }
}
