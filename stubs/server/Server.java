/*
 * A stand-in for the service's server: the /gc/app/*.pcms endpoints (and the few .do/.global
 * paths) that the app posts UTF-8 forms to over HTTPS, answered in XML computed from the request
 * and the state kept in memory (accounts, address books, pin codes, push messages, notices,
 * surveys, band, holiday and rate rows). Payment is billing: it answers unpaid, and only a test's
 * own call (credit) adds to an account. Serves HTTPS on 127.0.0.1:443 with stubs/server/server.p12
 * (its certificate is src/main/res/raw/cert and pcms), and the notices' images (stubs/server/notice.png)
 * over HTTP on 127.0.0.1:80; stubs/hosts points the code's host names here.
 * Run alone (as root, for ports 443 and 80), from the repository root: java stubs/server/Server.java
 */
package server;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Keeps the whole service state in static collections and answers each request from them through a
 * map from endpoint name to a function that takes the decoded form and returns XML. start() binds
 * HTTPS on 443 and HTTP on 80, retrying once a second while another run holds a port. If a server
 * from another class loader is already running, start() reuses it and swaps in this class's
 * handlers instead. serve() builds the form from the body and the query string, picks the endpoint
 * by the last path segment without its extension, and runs it under the class lock, the same lock
 * the public test methods take, then wraps the answer in a result element. A path with no endpoint
 * and no page answers 404.
 */
public final class Server {
    static final String KEYSTORE = System.getProperty("server.keystore", "stubs/server/server.p12");
    static final char[] STOREPASS = "standin".toCharArray();
    static final long PIN_LIFETIME_MS = 2 * 60 * 1000;
    static final String PROVISION_KEY = "provisionkey0002"; // shared with the app's country data (etc info "2")

    public static final class Account {
        public final String id;
        public String password, ctn, ncode, lang = "", agentCode = "", virNumber = "", sendoutPw = "", smtpNo = "";
        public String pwKey = "", pushId = "", device = "";
        public String gnrt = "2", loginable = "0", homeCallYn = "N", smtpRegiYn = "N", cupnChrgYn = "N", gashRegYn = "N", flag = "0"; // the operator's flags
        public double credit, point;
        public int failCnt, bookVersion;
        final List<String[]> book = new ArrayList<>(); // seq, name, telno, ncode, gcid
        final List<Object[]> ledger = new ArrayList<>(); // yyyyMMdd, kind, amount

        Account(String id, String password, String ncode, String ctn) {
            this.id = id;
            this.password = password;
            this.ncode = ncode;
            this.ctn = ctn;
            this.virNumber = String.format("070%08d", nextVirNumber++); // the operator gives each a virtual number
        }
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, String[]> pins = new HashMap<>(); // "ncode ctn" or "id": pin, sent time
    static final Map<String, List<String>> texts = new HashMap<>(); // ctn: texts (pins, invites, found ids)
    static final List<Map<String, String>> pushes = new ArrayList<>();
    static final List<String[]> notices = new ArrayList<>(); // seq, imgurl, link
    static final List<String[]> surveys = new ArrayList<>(); // seq, offerType, amount, qest, asnw
    static final List<String[]> bands = new ArrayList<>(); // code, name, band, hpband, capital
    static final List<String[]> holidays = new ArrayList<>(); // id, country, year, mon, day, name, desc
    static final List<String[]> rates = new ArrayList<>(); // ncode, usd, amount
    static final List<String[]> banners = new ArrayList<>(); // title, url, createTime
    static final List<String[]> stores = new ArrayList<>(); // ncode, callNum, email: calling card sellers
    static final List<String[]> products = List.of(new String[] { "credit10", "10", "10", "10" },
            new String[] { "credit20", "20", "21", "20" }); // code, name, chargeAmount, productAmount: on sale
    static String[] transferAccount; // bankName, acctNum, acctHold: where bank transfers go; null while there is none
    static final Set<String> visits = new HashSet<>(), answers = new HashSet<>(); // "seq id"
    static String appVersion = "1.0.0", mandatory = "N", noticeUrl = "", bandVersion = "", holidayVersion = "", rateVersion = ""; // "" while there are no rows
    static String faqUrl = ""; // "" while there is no FAQ page
    static final Map<String, String> pages = new HashMap<>(); // path: the operator's web page (the FAQ)
    static String playKey; // the app's Play licence key, made once
    static int nextSeq = 1;
    static int nextVirNumber = 1;
    static final Random random = new Random();
    static final Map<String, Function<Map<String, String>, String>> endpoints = new HashMap<>();

    /**
     * Starts serving once, in-process. Each class loader (the test runner's, each Robolectric
     * sandbox's) has its own copy of this class and state: the latest to call start() takes over
     * the socket, which is kept in a system property.
     */
    public static synchronized void start() throws Exception {
        HttpContext context = (HttpContext) System.getProperties().get("server.context");
        if (context != null && context.getHandler().getClass().getClassLoader() == Server.class.getClassLoader()) {
            return;
        }
        HttpServer server, images;
        if (context == null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(KEYSTORE)) {
                ks.load(in, STOREPASS);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STOREPASS);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create();
            images = HttpServer.create();
            for (int wait = 0; images.getAddress() == null; wait++) { // another run's stand-in may hold the ports
                try {
                    if (https.getAddress() == null) {
                        https.bind(new InetSocketAddress("127.0.0.1", 443), 0);
                    }
                    images.bind(new InetSocketAddress("127.0.0.1", 80), 0);
                } catch (java.net.BindException e) {
                    if (wait == 300) {
                        throw e;
                    }
                    Thread.sleep(1000);
                }
            }
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            images.start();
            server = https;
            System.getProperties().put("server.images", images);
        } else {
            server = context.getServer();
            server.removeContext(context);
            images = (HttpServer) System.getProperties().get("server.images");
            images.removeContext("/");
        }
        System.getProperties().put("server.context", server.createContext("/", Server::serve));
        images.createContext("/", Server::image);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on https://127.0.0.1:443 and http://127.0.0.1:80");
    }

    /** The notice image host (HTTP): a notice's imgurl answers the image file beside the server, any other path nothing. */
    static void image(HttpExchange ex) throws java.io.IOException {
        boolean held;
        synchronized (Server.class) {
            held = notices.stream().anyMatch(n -> n[1].equals(ex.getRequestURI().getPath()));
        }
        byte[] png = held ? Files.readAllBytes(Path.of(KEYSTORE).resolveSibling("notice.png")) : new byte[0];
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(held ? 200 : 404, held ? png.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(png);
        }
    }

    static void serve(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            }
        }
        Function<Map<String, String>, String> endpoint = endpoints.get(name.replaceAll("\\.\\w+$", ""));
        byte[] reply;
        int status = 200;
        String page;
        synchronized (Server.class) {
            String answer;
            try {
                answer = endpoint == null ? null : endpoint.apply(form);
            } catch (RuntimeException e) { // a malformed form value
                answer = fail("99");
            }
            page = pages.get(path);
            reply = page != null ? page.getBytes(StandardCharsets.UTF_8) : answer == null ? new byte[0]
                    : ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>" + answer + "</result>").getBytes(StandardCharsets.UTF_8);
        }
        if (endpoint == null && page == null) {
            status = 404;
        }
        ex.getResponseHeaders().set("Content-Type", page != null ? "text/html; charset=UTF-8" : "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Elements from tag/value pairs, values escaped. */
    static String x(Object... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String v = String.valueOf(kv[i + 1]);
            sb.append('<').append(kv[i]).append('>').append(v.replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</").append(kv[i]).append('>');
        }
        return sb.toString();
    }

    static String ok(Object... kv) {
        return x("code", "success") + x(kv);
    }

    static String fail(String detail, Object... kv) {
        return x("code", "failure", "detailcode", detail) + x(kv);
    }

    static String money(double v) {
        return String.format(java.util.Locale.ENGLISH, "%.2f", v);
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    static String noZero(String n) {
        return n == null ? "" : n.replaceAll("[^0-9]", "").replaceFirst("^0", "");
    }

    /** The account of this phone number (with or without its leading 0 or country code). */
    static Account byPhone(String ncode, String ctn) {
        String n = noZero(ctn);
        for (Account a : accounts.values()) {
            String own = noZero(a.ctn);
            if (!n.isEmpty() && (n.equals(own) && (ncode == null || ncode.isEmpty() || ncode.equals(a.ncode))
                    || n.equals(a.ncode + own))) {
                return a;
            }
        }
        return null;
    }

    static Account byId(Map<String, String> f) {
        return f.get("id") == null ? null : accounts.get(f.get("id"));
    }

    /** The account of the form's id when the password it carries is the account's. */
    static Account auth(Map<String, String> f, String pwField) {
        Account a = byId(f);
        return a != null && a.password.equals(f.get(pwField)) ? a : null;
    }

    static void ledger(Account a, String kind, double amount) {
        a.ledger.add(new Object[] { today(), kind, amount });
    }

    /** Texts a new pin code to a phone; key names what it certifies. */
    static String sendPin(String key, String ctn) {
        String pin = String.format("%06d", random.nextInt(1000000));
        pins.put(key, new String[] { pin, Long.toString(System.currentTimeMillis()) });
        text(ctn, pin);
        return pin;
    }

    /** Texts a message to a phone. */
    static void text(String ctn, String message) {
        texts.computeIfAbsent(noZero(ctn), k -> new ArrayList<>()).add(message);
    }

    /** "" when the pin matches (and is used up), else detail code 1 (wrong) or 2 (expired). */
    static String checkPin(String key, String pin) {
        String[] sent = pins.get(key);
        if (sent == null || !sent[0].equals(pin)) {
            return "1";
        }
        pins.remove(key);
        return System.currentTimeMillis() - Long.parseLong(sent[1]) > PIN_LIFETIME_MS ? "2" : "";
    }

    /** Applies a change to the form's account: success, or detail code 1 for an unknown id. */
    static String change(Map<String, String> f, java.util.function.Consumer<Account> change) {
        Account a = byId(f);
        if (a == null) {
            return fail("1");
        }
        change.accept(a);
        return ok();
    }

    static String loginReply(Account a) {
        return ok("detailcode", "0", "mac", Integer.toHexString(a.id.hashCode()), "credit", money(a.credit),
                "point", money(a.point), "agentcode", a.agentCode, "virnumber", a.virNumber, "lang", a.lang,
                "gnrt", a.gnrt, "failcnt", "0", "loginable", a.loginable, "fbPwYn", a.sendoutPw.isEmpty() ? "N" : "Y",
                "homeCallYn", a.homeCallYn, "oflnNcode", a.ncode, "oflnCtn", a.ctn, "smtpNo", a.smtpNo, "smtpMgmtNo", mgmtNo(a),
                "smtpRegiYn", a.smtpRegiYn, "cupnChrgYn", a.cupnChrgYn, "AgentYn",
                a.agentCode.isEmpty() ? "N" : "Y", "GashRegYn", a.gashRegYn, "flag", a.flag);
    }

    /** The SmartPit management number that goes with the account's SmartPit number (EAN-13 body). */
    static String mgmtNo(Account a) {
        return a.smtpNo.isEmpty() ? "" : "2" + a.smtpNo.substring(1, 12);
    }

    static String addressList(Account a, String version, boolean always) {
        if (!always && String.valueOf(a.bookVersion).equals(version)) {
            return x("update", "failure", "version", a.bookVersion);
        }
        StringBuilder sb = new StringBuilder(x("update", "success", "code", "success", "version", a.bookVersion));
        for (String[] c : a.book) {
            sb.append("<address>").append(x("seq", c[0], "name", c[1], "telno", c[2], "ncode", c[3], "id", c[4]))
                    .append("</address>");
        }
        return sb.toString();
    }

    static Map<String, String> push(String type, Account from, String toId, String toCtn, String message, String credit) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("seqNo", Integer.toString(nextSeq++));
        p.put("senderId", from == null ? "" : from.id);
        p.put("senderCtn", from == null ? "" : from.ctn);
        p.put("receiverId", toId);
        p.put("receiverCtn", toCtn);
        p.put("message", message);
        p.put("pushType", type);
        p.put("credit", credit);
        p.put("sendDate", new SimpleDateFormat("yyyy. MM. dd / HH:mm:ss").format(new Date())); // as the call log stores it
        p.put("country", from == null ? "" : from.ncode);
        pushes.add(p);
        return p;
    }

    static String rows(String tag, List<String[]> rows, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows) {
            sb.append('<').append(tag).append('>');
            for (int i = 0; i < names.length; i++) {
                sb.append(x(names[i], r[i]));
            }
            sb.append("</").append(tag).append('>');
        }
        return sb.toString();
    }

    static {
        endpoints.put("GCMLoginSignup", f -> {
            Account a = byId(f);
            String type = f.getOrDefault("type", "");
            if (type.equals("1") && a == null) { // sign-up (or first Facebook login)
                if (f.getOrDefault("id", "").isEmpty() || f.getOrDefault("password", "").isEmpty()) {
                    return fail("3");
                }
                a = new Account(f.get("id"), f.get("password"), f.getOrDefault("ncode", ""), f.getOrDefault("ctn", ""));
                a.lang = f.getOrDefault("lang", "");
                accounts.put(a.id, a);
                return loginReply(a);
            }
            if (a == null || !a.password.equals(f.get("password"))) {
                if (type.equals("1")) {
                    return fail("1"); // the id is taken
                }
                return fail("2", "failcnt", a == null ? 1 : type.equals("2") ? ++a.failCnt : a.failCnt); // a login's own failure counts
            }
            a.failCnt = 0;
            if (!type.equals("3") && f.containsKey("lang")) {
                a.lang = f.get("lang");
            }
            return loginReply(a); // login (2), Facebook (1) and logout (3)
        });
        endpoints.put("GCMUserIdCall", f -> {
            Account a = byId(f);
            return a != null && a.password.equals(f.get("pw")) ? loginReply(a) : fail("2", "failcnt", a == null ? 1 : ++a.failCnt);
        });
        endpoints.put("GCMUserExistInfo", f -> ok("detailcode", byPhone(f.get("ncode"), f.get("ctn")) == null ? "0" : "2"));
        endpoints.put("GCMAppVersion", f -> ok("version", appVersion, "update", mandatory));
        endpoints.put("GCMDeviceInfo", f -> change(f, a -> a.device = f.get("os") + " " + f.get("model") + " " + f.get("ver")));
        endpoints.put("GCMWapRegist", f -> change(f, a -> a.pushId = f.getOrDefault("appid", "")));
        endpoints.put("GCMLangEdit", f -> change(f, a -> a.lang = f.getOrDefault("lang", "")));
        endpoints.put("GCMSmtpRegist", f -> { // a typed SmartPit number (12-13 digits), or none: one is issued
            Account a = byId(f);
            String no = f.getOrDefault("smtpNo", "");
            if (a == null || !no.isEmpty() && !no.matches("\\d{12,13}")) {
                return fail("1");
            }
            a.smtpNo = no.isEmpty() ? String.format("49%010d", nextSeq++) : no;
            return ok("smtpNo", a.smtpNo, "smtpMgmtNo", mgmtNo(a));
        });
        endpoints.put("GCMGnrtCallConfirm", f -> change(f, a -> { }));
        endpoints.put("GCMFbReqcer", f -> change(f, a -> sendPin("sendout " + a.id, a.ctn)));
        endpoints.put("GCMCreditInfo", f -> {
            Account a = auth(f, "password");
            return a == null ? fail("1") : ok("credit", money(a.credit), "point", money(a.point));
        });
        endpoints.put("GCMCreditHistory", f -> {
            Account a = auth(f, "password");
            if (a == null) {
                return fail("1");
            }
            String start = f.getOrDefault("start", today()), end = f.getOrDefault("end", today());
            StringBuilder sb = new StringBuilder(ok());
            java.time.YearMonth first = java.time.YearMonth.of(Integer.parseInt(start.substring(0, 4)), Integer.parseInt(start.substring(4, 6)));
            for (java.time.YearMonth m = java.time.YearMonth.of(Integer.parseInt(end.substring(0, 4)),
                    Integer.parseInt(end.substring(4, 6))); !m.isBefore(first); m = m.minusMonths(1)) {
                String month = String.format("%04d%02d", m.getYear(), m.getMonthValue());
                Map<String, Double> sums = new HashMap<>();
                for (Object[] e : a.ledger) {
                    if (((String) e[0]).startsWith(month)) {
                        sums.merge((String) e[1], (Double) e[2], Double::sum);
                    }
                }
                sb.append("<history>").append(x("month", month));
                for (String kind : new String[] { "recharge", "sendin", "pointconvert", "calls", "sendout", "tt" }) {
                    sb.append(x(kind, money(sums.getOrDefault(kind, 0.0))));
                }
                sb.append("</history>");
            }
            return sb.toString();
        });
        endpoints.put("GCMPointConvert", f -> {
            Account a = byId(f);
            double p = Double.parseDouble(f.getOrDefault("point", "0"));
            if (a == null) {
                return fail("2");
            }
            if (p <= 0 || a.point < p) {
                return fail("1");
            }
            a.point -= p;
            a.credit += p;
            ledger(a, "pointconvert", p);
            return ok("credit", money(a.credit), "point", money(a.point));
        });
        endpoints.put("GCMChangePw", f -> {
            Account a = byId(f);
            if (f.containsKey("prepassword")) { // change from settings
                if (a == null || !a.password.equals(f.get("prepassword"))) {
                    return fail("1");
                }
            } else if (f.containsKey("key")) { // find password: key and pin of GCMPwReqcer
                if (a == null || a.pwKey.isEmpty() || !a.pwKey.equals(f.get("key"))) {
                    return fail("3");
                }
                String bad = checkPin(a.id, f.get("pincode"));
                if (!bad.isEmpty()) {
                    return fail(bad);
                }
            } else { // find id: the pin texted to the phone by GCMPwReqcer type 1; then the phone's account id is texted to it
                String bad = checkPin(f.get("ncode") + " " + noZero(f.get("ctn")), f.get("pincode"));
                Account owner = byPhone(f.get("ncode"), f.get("ctn"));
                if (bad.isEmpty() && owner != null) {
                    text(owner.ctn, owner.id);
                }
                return bad.isEmpty() ? ok() : fail(bad);
            }
            a.password = f.get("password");
            a.pwKey = "";
            return ok();
        });
        endpoints.put("GCMReqcer", f -> {
            sendPin(f.get("ncode") + " " + noZero(f.get("ctn")), f.get("ctn"));
            return ok();
        });
        endpoints.put("GCMConfirm", f -> {
            String ctn = noZero(f.get("ctn")), bad = "1";
            for (String key : new ArrayList<>(pins.keySet())) {
                if (key.endsWith(" " + ctn) && pins.get(key)[0].equals(f.get("pincode"))) {
                    bad = checkPin(key, f.get("pincode"));
                }
            }
            return bad.isEmpty() ? ok() : fail(bad);
        });
        endpoints.put("GCMPwCtnSearch", f -> {
            Account a = byId(f);
            if (a == null) {
                return fail("2"); // no such id (1 names a Facebook id)
            }
            a.pwKey = Long.toHexString(random.nextLong());
            return ok() + "<info>" + x("ctn", a.ctn, "key", a.pwKey) + "</info>";
        });
        endpoints.put("GCMPwReqcer", f -> {
            if (f.containsKey("key")) {
                Account a = byId(f);
                if (a == null || a.pwKey.isEmpty() || !a.pwKey.equals(f.get("key"))) {
                    return fail("1");
                }
                sendPin(a.id, a.ctn);
                return ok();
            }
            if (byPhone(f.get("ncode"), f.get("ctn")) == null) {
                return fail("1");
            }
            sendPin(f.get("ncode") + " " + noZero(f.get("ctn")), f.get("ctn"));
            return ok();
        });
        endpoints.put("GCMPwConfirm", f -> {
            Account a = byId(f);
            if (a == null || !a.pwKey.equals(f.get("key"))) {
                return fail("1");
            }
            String[] sent = pins.get(a.id); // checked again, and used up, by GCMChangePw
            return sent != null && sent[0].equals(f.get("pincode")) ? ok() : fail("1");
        });
        endpoints.put("GCMReserveCounsel", f -> byId(f) == null && !"ID".equals(f.get("id")) ? fail("1") : ok()); // find id sends "ID"
        endpoints.put("GCMCustQuestion", f -> ok());
        endpoints.put("GCMAgentCode", f -> {
            Account a = byId(f);
            if (a == null) {
                return fail("1");
            }
            if (f.containsKey("code")) {
                a.agentCode = f.get("code");
            }
            return ok("agentcode", a.agentCode, "AgentYn", a.agentCode.isEmpty() ? "N" : "Y", "credit",
                    money(a.credit), "point", money(a.point));
        });
        endpoints.put("GCMFbPwSet", f -> {
            Account a = byId(f);
            String type = f.getOrDefault("type", "");
            if (a == null) {
                return fail("1");
            }
            if (type.equals("3")) {
                if (!a.sendoutPw.equals(f.get("prepassword"))) {
                    return fail("1");
                }
            } else {
                String[] sent = pins.get("sendout " + a.id);
                if (sent == null || !sent[0].equals(f.get("pincode"))) {
                    return fail("1");
                }
                if (type.equals("1")) {
                    return ok(); // pin certified; type 2 sets the password with it
                }
                pins.remove("sendout " + a.id);
            }
            a.sendoutPw = f.getOrDefault("password", "");
            return ok();
        });
        endpoints.put("GCMIdCtnSearch", f -> {
            String word = f.getOrDefault("searchword", "");
            StringBuilder sb = new StringBuilder();
            if (word.matches(".*[^0-9+ |-].*")) { // an id: its number comes back
                Account a = accounts.get(word);
                if (a != null) {
                    sb.append("<info>").append(x("type", "2", "value", a.ctn, "ncode", a.ncode, "searchword", word,
                            "ctyn", "Y", "cryn", "Y")).append("</info>");
                }
            } else { // numbers joined by '|': the ids on each come back
                for (String number : word.split("\\|")) {
                    for (Account a : accounts.values()) {
                        if (byPhoneMatches(a, number)) {
                            sb.append("<info>").append(x("type", "1", "value", a.id, "ncode", a.ncode, "searchword", number,
                                    "ctyn", "Y", "cryn", "Y")).append("</info>");
                        }
                    }
                }
            }
            return sb.length() == 0 ? fail("1") : ok() + sb;
        });
        endpoints.put("GCMAddressList", f -> {
            Account a = auth(f, "password");
            return a == null ? x("code", "failure") : addressList(a, f.get("version"), false);
        });
        endpoints.put("GCMAddressEdit", f -> {
            Account a = auth(f, "password");
            if (a == null) {
                return x("code", "failure");
            }
            String type = f.getOrDefault("type", "");
            if (type.equals("3")) {
                List<String> seqs = List.of(f.getOrDefault("seq", "").split("\\|"));
                a.book.removeIf(c -> seqs.contains(c[0]));
            } else {
                String[] names = f.getOrDefault("name", "").split("\\|", -1), telnos = f.getOrDefault("telno", "").split("\\|", -1);
                String[] ncodes = f.getOrDefault("ncode", "").split("\\|", -1), gcids = f.getOrDefault("gcid", "").split("\\|", -1);
                if (type.equals("2")) {
                    a.book.removeIf(c -> c[0].equals(f.get("seq")));
                }
                for (int i = 0; i < names.length; i++) {
                    a.book.add(new String[] { type.equals("2") && i == 0 ? f.get("seq") : Integer.toString(nextSeq++),
                            dec(names[i]), i < telnos.length ? telnos[i] : "", i < ncodes.length ? ncodes[i] : "",
                            i < gcids.length ? gcids[i] : "" });
                }
            }
            a.bookVersion++;
            return addressList(a, "", true);
        });
        endpoints.put("GCMTransfer", f -> {
            Account a = byId(f);
            if (a == null || !(a.password.equals(f.get("password")) || !a.sendoutPw.isEmpty() && a.sendoutPw.equals(f.get("password")))) {
                return fail("4");
            }
            double amount = Double.parseDouble(f.getOrDefault("amount", "0"));
            boolean tt = "1".equals(f.get("type"));
            Account to = tt ? null : f.getOrDefault("sendid", "").isEmpty() ? byPhone(f.get("country"), f.get("sendctn")) : accounts.get(f.get("sendid"));
            if (!tt && (to == null || to == a)) {
                return fail("2");
            }
            if (amount <= 0 || a.credit < amount) {
                return fail("1");
            }
            a.credit -= amount;
            ledger(a, tt ? "tt" : "sendout", amount);
            if (to != null) {
                to.credit += amount;
                ledger(to, "sendin", amount);
                push("2", a, to.id, to.ctn, dec(f.getOrDefault("message", "")), money(amount));
            }
            return ok("credit", money(a.credit), "point", money(a.point));
        });
        endpoints.put("GCMCreditRequest", f -> { // give-me: the receiver gets a push
            Account a = accounts.get(f.get("senderId"));
            Account to = f.getOrDefault("receiverId", "").isEmpty() ? byPhone(null, f.get("receiverCtn")) : accounts.get(f.get("receiverId"));
            if (a == null || to == null) {
                return fail("1");
            }
            push("1", a, to.id, to.ctn, dec(f.getOrDefault("message", "")), "0");
            return ok();
        });
        endpoints.put("GCMFriendInvite", f -> {
            String from = f.containsKey("inviteid") ? f.get("inviteid") : f.get("id");
            if (!accounts.containsKey(from)) {
                return fail("1");
            }
            if (byPhone(f.get("ncode"), f.get("ctn")) != null) {
                return fail("2"); // already a member
            }
            text(f.get("ctn"), "invite from " + from);
            return ok();
        });
        endpoints.put("GCMPushMessageList", f -> {
            StringBuilder sb = new StringBuilder(ok() + "<data>");
            for (Map<String, String> p : pushes) {
                if (p.get("receiverId").equals(f.get("receiverId")) && !p.containsKey("confirmed")) {
                    sb.append("<pushMessage>").append(x("code", "success"));
                    p.forEach((k, v) -> sb.append(x(k, v)));
                    sb.append("</pushMessage>");
                }
            }
            return sb + "</data>";
        });
        endpoints.put("GCMPushMessageConfirm", f -> {
            for (Map<String, String> p : pushes) {
                if (p.get("seqNo").equals(f.get("seqNo")) && p.get("receiverId").equals(f.get("receiverId"))) {
                    p.put("confirmed", "Y");
                    return ok();
                }
            }
            return fail("1");
        });
        endpoints.put("GCMNoticePopup", f -> {
            StringBuilder sb = new StringBuilder(ok());
            for (String[] n : notices) {
                if (!visits.contains(n[0] + " " + f.get("id"))) {
                    sb.append("<popup>").append(x("seq", n[0], "imgurl", n[1], "link", n[2])).append("</popup>");
                }
            }
            return sb.toString();
        });
        endpoints.put("GCMNoticePopVisit", f -> {
            visits.add(f.get("seq") + " " + f.get("id"));
            return ok();
        });
        endpoints.put("NoticeList", f -> noticeUrl.isEmpty() ? fail("1") : ok("url", noticeUrl));
        endpoints.put("GCMSrvyList", f -> {
            StringBuilder sb = new StringBuilder(ok());
            for (String[] s : surveys) {
                if (!answers.contains(s[0] + " " + f.get("id"))) {
                    sb.append("<srvy>").append(x("srvySeqNo", s[0], "offerType", s[1], "amount", s[2], "qest", s[3], "asnw", s[4])).append("</srvy>");
                }
            }
            return sb.toString();
        });
        endpoints.put("GCMSrvyAsnw", f -> {
            Account a = byId(f);
            String[] s = surveys.stream().filter(r -> r[0].equals(f.get("srvySeqNo"))).findFirst().orElse(null);
            if (a == null || s == null || !answers.add(s[0] + " " + a.id)) {
                return fail("1");
            }
            if (s[1].equals("1")) {
                a.credit += Double.parseDouble(s[2]);
            } else {
                a.point += Double.parseDouble(s[2]);
            }
            return ok("credit", money(a.credit), "point", money(a.point));
        });
        endpoints.put("GCMBanner", f -> banners.isEmpty() ? x("code", "failure")
                : x("code", "success", "title", banners.get(banners.size() - 1)[0], "url", banners.get(banners.size() - 1)[1],
                        "createTime", banners.get(banners.size() - 1)[2]));
        endpoints.put("GCMBandInfo", f -> bandVersion.equals(f.get("version")) ? x("update", "failure", "version", bandVersion)
                : x("update", "success", "version", bandVersion) + rows("country", bands, "code", "name", "band", "hpband", "capital"));
        endpoints.put("GCMHolidayInfo", f -> holidayVersion.equals(f.get("version")) ? x("update", "failure", "version", holidayVersion)
                : x("update", "success", "version", holidayVersion)
                        + rows("holiday", holidays, "id", "country", "holyear", "holmon", "holday", "holname", "holdesc"));
        endpoints.put("GCMExchangeRate", f -> {
            if (rateVersion.equals(f.get("version"))) {
                return ok("update", "failure", "version", rateVersion);
            }
            StringBuilder sb = new StringBuilder(ok("update", "success", "version", rateVersion));
            for (String[] r : rates) {
                sb.append("<data>").append(x("ncode", r[0])).append("<rate>").append(x("usd", r[1], "amount", r[2]))
                        .append("</rate></data>");
            }
            return sb.toString();
        });
        endpoints.put("GCMFaqList", f -> faqUrl.isEmpty() ? fail("1") : ok("url", faqUrl));
        endpoints.put("GCMPublicKeyRequest", f -> { // the licence key for the billing helper, sealed with the app's provisioning key "2"
            try {
                if (playKey == null) {
                    playKey = Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
                }
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PROVISION_KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
                return ok("detailcode", Base64.getEncoder().encodeToString(c.doFinal(playKey.getBytes(StandardCharsets.UTF_8))));
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        });
        // Billing: nothing is paid here; only a test's own call (credit) adds to an account. (No screen shows the bank list.)
        for (String pay : new String[] { "GCMCharge", "GCMCoupon", "GCMAccountTransfer", "GCMBankList" }) {
            endpoints.put(pay, f -> fail("1"));
        }
        endpoints.put("GCMAccountTransferInfo", f -> { // the operator's account a bank transfer goes to, and what each amount buys
            Account a = byId(f);
            if (a == null || transferAccount == null) {
                return fail("1");
            }
            StringBuilder sb = new StringBuilder(ok("agentCode", a.agentCode, "bankName", transferAccount[0], "acctNum",
                    transferAccount[1], "acctHold", transferAccount[2], "acctYn", "Y"));
            for (String[] p : products) {
                sb.append("<product>").append(x("credit", p[3], "amount", p[2])).append("</product>");
            }
            return sb.toString();
        });
        endpoints.put("GCMOfflineStore", f -> { // where calling cards are sold in the user's country
            Account a = byId(f);
            String[] store = a == null ? null : stores.stream().filter(r -> r[0].equals(a.ncode)).findFirst().orElse(null);
            return store == null ? fail("1") : ok("countryCode", store[0], "callNum", store[1], "email", store[2]);
        });
        // What is on sale, how much may be charged, and the key that opens the (unpaid) payment page.
        endpoints.put("GCMProductList", f -> ok() + "<data>" + rows("product", products, "code", "name", "chargeAmount", "productAmount") + "</data>");
        endpoints.put("GCMChargeLimit", f -> byId(f) == null ? fail("1") : ok("limit", "1000"));
        for (String key : new String[] { "CrKey", "crKey" }) {
            endpoints.put(key, f -> auth(f, "userPswd") == null ? fail("1") : ok("lgnKey", Long.toHexString(random.nextLong())));
        }
    }

    static boolean byPhoneMatches(Account a, String word) {
        String w = noZero(word), own = noZero(a.ctn);
        return !w.isEmpty() && (w.equals(own) || w.equals(a.ncode + own));
    }

    // What a test sets up or reads, as the service's operators and the phone would.

    public static synchronized Account addAccount(String id, String password, String ncode, String ctn) {
        Account a = new Account(id, password, ncode, ctn);
        accounts.put(id, a);
        return a;
    }

    public static synchronized Account account(String id) {
        return accounts.get(id);
    }

    /** A purchase as billing would record it: the only way credit enters an account. */
    public static synchronized void credit(String id, double amount) {
        Account a = accounts.get(id);
        a.credit += amount;
        ledger(a, "recharge", amount);
    }

    /** The texts (pin codes, invites, found ids) sent to a phone number, oldest first. */
    public static synchronized List<String> texts(String ctn) {
        return new ArrayList<>(texts.getOrDefault(noZero(ctn), List.of()));
    }

    /** The last pin code texted to a phone number, or null. */
    public static synchronized String pinCode(String ctn) {
        List<String> t = texts(ctn);
        for (int i = t.size() - 1; i >= 0; i--) {
            if (t.get(i).matches("\\d{6}")) {
                return t.get(i);
            }
        }
        return null;
    }

    public static synchronized List<Map<String, String>> pushes(String receiverId) {
        List<Map<String, String>> out = new ArrayList<>();
        pushes.stream().filter(p -> p.get("receiverId").equals(receiverId)).forEach(out::add);
        return out;
    }

    public static synchronized void addPush(String type, String receiverId, String message, String credit) {
        Account to = accounts.get(receiverId);
        push(type, null, receiverId, to == null ? "" : to.ctn, message, credit);
    }

    public static synchronized void addNotice(String imgurl, String link) {
        notices.add(new String[] { Integer.toString(nextSeq++), imgurl, link });
    }

    public static synchronized void addSurvey(String offerType, String amount, String question, String answers) {
        surveys.add(new String[] { Integer.toString(nextSeq++), offerType, amount, question, answers });
    }

    public static synchronized void addBand(String code, String name, String band, String hpband, String capital) {
        bands.add(new String[] { code, name, band, hpband, capital });
        bandVersion = Integer.toString(bands.size());
    }

    public static synchronized void addHoliday(String country, int year, int month, int day, String name, String desc) {
        holidays.add(new String[] { Integer.toString(nextSeq++), country, Integer.toString(year), Integer.toString(month),
                Integer.toString(day), name, desc });
        holidayVersion = Integer.toString(holidays.size());
    }

    public static synchronized void addRate(String ncode, String usd, String amount) {
        rates.add(new String[] { ncode, usd, amount });
        rateVersion = Integer.toString(rates.size());
    }

    public static synchronized void setTransferAccount(String bankName, String number, String holder) {
        transferAccount = new String[] { bankName, number, holder };
    }

    public static synchronized void addStore(String ncode, String callNum, String email) {
        stores.add(new String[] { ncode, callNum, email });
    }

    public static synchronized void addBanner(String title, String url) {
        banners.add(new String[] { title, url, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) });
    }

    public static synchronized void setAppVersion(String version, boolean mandatoryUpdate) {
        appVersion = version;
        mandatory = mandatoryUpdate ? "Y" : "N";
    }

    public static synchronized void setNoticeUrl(String url) {
        noticeUrl = url;
    }

    /** The FAQ page the operator publishes at url, on this server. */
    public static synchronized void setFaqPage(String url, String html) {
        faqUrl = url;
        pages.put(java.net.URI.create(url).getPath(), html);
    }
}
