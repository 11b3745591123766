package com.priralio.GCAClient.login;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.priralio.GCAClient.setting.SettingUtil;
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

/** The launcher's own connection, certificate and parsers get computed answers from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerStandInTest {
    GBClientLauncherActivity launcher;

    @Before
    public void up() throws Exception {
        Server.start();
        SettingUtil.installDefaultCertificate(RuntimeEnvironment.getApplication());
        launcher = Robolectric.buildActivity(GBClientLauncherActivity.class).get();
        Field context = GBClientLauncherActivity.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(launcher, launcher);
    }

    Object ask(String parser, String url, String... kv) throws Exception {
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
        Method m = GBClientLauncherActivity.class.getDeclaredMethod(parser, InputStream.class);
        m.setAccessible(true);
        return m.invoke(launcher, conn.getInputStream());
    }

    static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void userCheckAndLoginAreAnsweredFromTheAccounts() throws Exception {
        Server.addAccount("kang@mail.example", "hash1", "82", "01055550020");
        Server.credit("kang@mail.example", 12.5);
        String exists = (String) field(launcher, "url_CheckUserExists");
        assertEquals("2", field(ask("parseIsRegularMemberResult", exists, "ncode", "82", "ctn", "01055550020"), "detailcode"));
        assertEquals("0", field(ask("parseIsRegularMemberResult", exists, "ncode", "82", "ctn", "01055550099"), "detailcode"));

        String login = "https://server.example/gc/app/GCMLoginSignup.pcms";
        Object ok = ask("parseLoginResult", login, "type", "2", "id", "kang@mail.example", "password", "hash1");
        assertEquals("success", field(ok, "code"));
        assertEquals("12.50", field(ok, "credit"));
        Object refused = ask("parseLoginResult", login, "type", "2", "id", "kang@mail.example", "password", "other");
        assertEquals("2", field(refused, "detailcode"));
    }
}
