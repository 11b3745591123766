package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/** Posts forms the way the app does (UTF-8 form POST over HTTPS, host names from stubs/hosts). */
public class ServerTest {
    static SSLContext ssl;

    @BeforeClass
    public static void up() throws Exception {
        Server.start();
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        try (FileInputStream in = new FileInputStream("src/main/res/raw/cert")) {
            trust.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
    }

    static String post(String url, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        conn.setSSLSocketFactory(ssl.getSocketFactory());
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void signUpLoginWrongPasswordLogout() throws Exception {
        String url = "https://server.example/gc/app/GCMLoginSignup.pcms";
        assertEquals(false, post("https://api.service.example/gc/app/GCMUserExistInfo.pcms", "ncode", "82", "ctn", "01055550001")
                .contains("<detailcode>2<"));
        assertTrue(post(url, "type", "1", "id", "kim@mail.example", "password", "h1", "ctn", "01055550001", "ncode", "82")
                .contains("<code>success</code>"));
        assertTrue(post(url, "type", "1", "id", "kim@mail.example", "password", "other").contains("<detailcode>1<"));
        assertTrue(post("https://api.service.example/gc/app/GCMUserExistInfo.pcms", "ncode", "82", "ctn", "01055550001")
                .contains("<detailcode>2<"));
        assertTrue(post(url, "type", "2", "id", "kim@mail.example", "password", "wrong").contains("<code>failure</code><detailcode>2<"));
        assertTrue(post(url, "type", "2", "id", "kim@mail.example", "password", "h1").contains("<code>success</code>"));
        assertTrue(post(url, "type", "3", "id", "kim@mail.example", "password", "h1").contains("<code>success</code>"));
    }

    @Test
    public void transferMovesCreditAndNotifiesReceiver() throws Exception {
        Server.addAccount("lee", "p1", "82", "01055550002");
        Server.addAccount("park", "p2", "84", "0905550003");
        Server.credit("lee", 20);
        String transfer = "https://api.service.example/gc/app/GCMTransfer.pcms";
        assertTrue(post(transfer, "id", "lee", "password", "bad", "type", "2", "sendid", "park", "amount", "5").contains("<detailcode>4<"));
        assertTrue(post(transfer, "id", "lee", "password", "p1", "type", "2", "sendid", "nobody", "amount", "5").contains("<detailcode>2<"));
        assertTrue(post(transfer, "id", "lee", "password", "p1", "type", "2", "sendid", "park", "amount", "30").contains("<detailcode>1<"));
        assertTrue(post(transfer, "id", "lee", "password", "p1", "type", "2", "sendid", "park", "amount", "5", "message", "hi")
                .contains("<credit>15.00</credit>"));
        assertTrue(post("https://billing.example/gc/app/GCMCreditInfo.pcms", "id", "park", "password", "p2").contains("<credit>5.00</credit>"));
        assertTrue(post("https://push.gcaclient.example/gc/app/GCMPushMessageList.pcms", "receiverId", "park")
                .contains("<senderId>lee</senderId><senderCtn>01055550002</senderCtn><receiverId>park</receiverId>"));
        assertTrue(post("https://billing.example/gc/app/GCMCharge.pcms", "id", "lee").contains("<code>failure</code>"));
    }

    @Test
    public void contactAddedIsListedAndNumbersResolve() throws Exception {
        Server.addAccount("choi", "p3", "82", "01055550004");
        String edit = "https://gca-contacts.example/gc/app/GCMAddressEdit.pcms";
        String list = "https://portal.service.example/gc/app/GCMAddressList.pcms";
        assertTrue(post(edit, "id", "choi", "password", "p3", "type", "1", "name", "Han%20Yu", "telno", "0105555",
                "ncode", "82", "gcid", "").contains("<name>Han Yu</name>"));
        assertTrue(post(list, "id", "choi", "password", "p3", "version", "0").contains("<version>1</version><address><seq>"));
        assertTrue(post(list, "id", "choi", "password", "p3", "version", "1").contains("<update>failure</update>"));
        assertTrue(post(list, "id", "choi", "password", "x", "version", "0").contains("<code>failure</code>"));
        String search = "https://gca-contacts.example/gc/app/GCMIdCtnSearch.pcms";
        assertTrue(post(search, "type", "1", "searchword", "821055550004").contains("<value>choi</value>"));
        assertTrue(post(search, "type", "1", "searchword", "821099999999").contains("<code>failure</code>"));
    }

    @Test
    public void pinTextedToThePhoneConfirmsIt() throws Exception {
        assertTrue(post("https://api.service.example/gc/app/GCMReqcer.pcms", "ctn", "01055550005", "ncode", "82").contains("success"));
        String confirm = "https://api.service.example/gc/app/GCMConfirm.pcms";
        assertTrue(post(confirm, "ctn", "01055550005", "pincode", "x").contains("<detailcode>1<"));
        assertTrue(post(confirm, "ctn", "01055550005", "pincode", Server.pinCode("01055550005")).contains("<code>success</code>"));
    }
}
