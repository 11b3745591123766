package com.priralio.GCAClient.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import server.Server;

/** A credit transfer posted and parsed by the send-out screen moves credit the my-page screen then reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerStandInTransferTest {
    @Before
    public void up() throws Exception {
        Server.start();
        SettingUtil.installDefaultCertificate(RuntimeEnvironment.getApplication());
    }

    static Object ask(Class<? extends Activity> screen, String parser, String url, String... kv) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        HttpURLConnection conn = SettingUtil.openConnection(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (Writer w = new OutputStreamWriter(conn.getOutputStream(), "UTF-8")) {
            w.write(SettingUtil.buildQueryString(params));
        }
        Method m = screen.getDeclaredMethod(parser, InputStream.class);
        m.setAccessible(true);
        return m.invoke(Robolectric.buildActivity(screen).get(), conn.getInputStream());
    }

    static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void transferMovesCreditBetweenAccounts() throws Exception {
        Server.addAccount("yoon", "pw1", "82", "01055550030");
        Server.addAccount("seo", "pw2", "63", "09055550031");
        Server.credit("yoon", 20);
        String transfer = "https://api.service.example/gc/app/GCMTransfer.pcms";
        Object refused = ask(GBClientMoreCTActivity.class, "parseSendResult", transfer,
                "id", "yoon", "password", "pw1", "type", "2", "sendid", "seo", "amount", "25");
        assertEquals("1", field(refused, "detailcode"));
        Object sent = ask(GBClientMoreCTActivity.class, "parseSendResult", transfer,
                "id", "yoon", "password", "pw1", "type", "2", "sendid", "seo", "amount", "5", "message", "hi");
        assertEquals("success", field(sent, "code"));
        assertEquals("15.00", field(sent, "credit"));
        Object info = ask(GBClientMoreMypageActivity.class, "parseCreditInfo",
                "https://billing.example/gc/app/GCMCreditInfo.pcms", "id", "seo", "password", "pw2");
        assertEquals("5.00", field(info, "credit"));
    }
}
