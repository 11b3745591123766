// Stand-in for the native engines (a device): the libNAF.so proxy behind britedor NativeLoader's
// natives, with its Register, Provision, VoIP, SMS, IM, presence and CD engines. The proxy answers
// the stub channel in the frame format StubApi writes and reads; engine callbacks come back as
// "API" frames on the looper of the thread that connected. Nothing here opens a socket.
package engine;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.britedor.stub.NativeLoader;
import com.britedor.stub.StubInvokeApiResult;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric shadow for NativeLoader that answers the native engines in tests. Config comes from
 * an INI-style file. Request frames are parsed by In and dispatched by DLL number through invoke
 * to canned register, provision, VoIP and messaging behaviour, and reply bundles are serialized by
 * Out. Engine events are built by callback as API frames and posted to the looper recorded at
 * connect (event 0), so until a DLL's app has connected its callbacks are dropped. The engine
 * state is held in static fields shared by every instance.
 */
@Implements(NativeLoader.class)
public class ShadowNativeLoader {
    /** Where the engines' servers (SBC, CSCF) are: this machine. */
    static final String HOST = "127.0.0.1";

    private static final Map<String, String> config = new HashMap<>();
    private static final Map<Integer, Integer> appOfDll = new HashMap<>();
    private static final Map<Integer, Looper> looperOfApp = new HashMap<>();
    private static final Map<Integer, int[]> calls = new HashMap<>(); // id -> {type, state}
    private static final Map<Integer, String> peers = new HashMap<>();
    private static NativeLoader proxy;
    private static int registerState, nextCall, nextInvoke, rtpPort = 40000, smsId;
    private static boolean voipStarted;
    private static String user, password;

    @RealObject private NativeLoader loader;

    /** The library is installed where the app looks first, so the system copy is never needed. */
    @Implementation
    protected boolean loadNativeObject(Context context, String jniName, String[] configNames,
            boolean use3G, int version) {
        // Calls the real loadNativeObject through Robolectric's @Direct reflector, but always
        // passes false for use3G, whatever the caller asked.
        return reflector(Loader.class, loader).loadNativeObject(context, jniName, configNames, false, version);
    }

    @Implementation
    protected int jni_InitISPService(String externalPath, String configPath) {
        String section = "";
        try {
            for (String line : Files.readAllLines(new File(configPath).toPath())) {
                line = line.trim();
                // A "[name]" line opens a section, and each key=value line after it is stored
                // under "section/key", so "Port = 5060" under "[SIP]" is read back by
                // jni_GetConfig("SIP", "Port") as "5060".
                if (line.startsWith("[")) section = line.substring(1, line.length() - 1);
                else if (line.contains("=")) config.put(section + "/" + line.substring(0, line.indexOf('=')).trim(),
                        line.substring(line.indexOf('=') + 1).trim());
            }
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    @Implementation
    protected String jni_GetConfig(String key, String subKey) {
        return config.get(key + "/" + subKey);
    }

    @Implementation
    protected int jni_SetConfig(String key, String subKey, String value) {
        config.put(key + "/" + subKey, value);
        return 0;
    }

    @Implementation
    protected int TimerWalk() {
        return 1000;
    }

    @Implementation
    protected StubInvokeApiResult jni_SendEventToProxy(int appId, int event, int p1, int p2, byte[] buf) {
        proxy = loader;
        StubInvokeApiResult result = new StubInvokeApiResult();
        if (event == 0) { // connect: INIT, length, 1, name, path, filter, key, ids, names
            In in = new In(buf);
            in.str(); in.num(); in.num(); in.str(); in.str(); in.str(); in.str();
            for (int i = in.num(); i > 0; i--) appOfDll.put(in.num(), appId);
            looperOfApp.put(appId, Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            reflector(Loader.class, loader).recvEventFromProxy(appId, 0, 0, 0, null);
        } else if (event == 1 && buf != null) {
            In in = new In(buf);
            boolean api = in.str().equals("API");
            in.num();
            int dll = in.num(), id = in.num();
            in.num();
            boolean wantsResult = in.num() == 1;
            Bundle out = new Bundle();
            if (api) out = invoke(dll, id, in.bundle());
            result.invokeRet = bundle(wantsResult ? out : new Bundle());
        }
        return result;
    }

    private static Bundle invoke(int dll, int api, Bundle in) {
        Bundle out = new Bundle();
        out.putInt("RESULT", 1);
        out.putInt("R_RETURN", 0);
        if (dll == 1) register(api, out);
        else if (dll == 13) provision(api, in);
        else if (dll == 2) voip(api, in, out);
        else messaging(dll, api, in, out);
        return out;
    }

    /**
     * SMS (11), CD (12), presence (200) and IM (300) engines, each answering under its own result key
     * (presence: 0 is success). A sent SMS, a capability send and a publish are confirmed by callback.
     */
    private static void messaging(int dll, int api, Bundle in, Bundle out) {
        if (dll == 11 || dll == 300) out.putInt(dll == 11 ? "R_RESULT" : "result", 1);
        if (dll == 300) out.putString("contributionId", in.getString("contributionId"));
        else if (dll == 11 && api == 11011) smsId = in.getInt("SetMessageID");
        else if (dll == 11 && api == 11003) callback(11, 11500, "STATE", 1, "ID", smsId);
        else if (dll == 12 && api == 1001) callback(12, 1500, "toUri", in.getString("targetUri"),
                "responseCode", 200, "userData", in.getInt("userData"));
        else if (dll == 200 && api == 2002) callback(200, 2510, "responseCode", 200, "userData", in.getInt("userData"));
    }

    /** Register engine: REGISTER (1005) registers, DEREGISTER (1006) deregisters, 1007 tells the state. */
    private static void register(int api, Bundle out) {
        if (api == 1005 && registerState != 3) registerEvent(3);
        else if (api == 1006 && registerState == 3) {
            registerEvent(6);
            registerEvent(8);
        } else if (api == 1007) out.putInt("RESULT", registerState);
    }

    private static void registerEvent(int state) {
        registerState = state;
        callback(1, 1500, "registerState", state, "responseCode", 200);
    }

    /** Provision engine: the config document the server would send for the user set by SET_USER_INFO. */
    private static void provision(int api, Bundle in) {
        if (api == 1007) {
            user = in.getString("userId");
            password = in.getString("password");
        } else if (api == 1008) {
            String sbc = HOST + ":5060";
            String doc = "<?xml version=\"1.0\"?><wap-provisioningdoc version=\"1.1\">"
                    + "<characteristic type=\"APPLICATION\"><parm name=\"AppID\" value=\"ap2001\"/>"
                    + "<parm name=\"Private_User_Identity\" value=\"" + user + "_1@voip-domain.example\"/>"
                    + "<characteristic type=\"Public_User_Identity_List\"><parm name=\"Public_User_Identity\" value=\"sip:"
                    + user + "@voip-domain.example\"/></characteristic>"
                    + "<characteristic type=\"APPAUTH\"><parm name=\"UserName\" value=\"" + user + "\"/>"
                    + "<parm name=\"UserPwd\" value=\"" + URLEncoder.encode(String.valueOf(password)) + "\"/></characteristic>"
                    + "<characteristic type=\"SBC_Address\"><parm name=\"SBC_3G_Address\" value=\"" + sbc + "\"/>"
                    + "<parm name=\"SBC_WIFI_UDP_Address\" value=\"" + sbc + "\"/></characteristic>"
                    + "<characteristic type=\"LBO_P-CSCF_Address\"><parm name=\"Address\" value=\"" + sbc + "\"/></characteristic>"
                    + "</characteristic></wap-provisioningdoc>";
            callback(13, 1500, "responseCode", 200, "transactionId", 1, "isConfigVersionChanged", 1,
                    "configVersion", "1.0.0", "config", doc);
        }
    }

    /** VoIP engine: sessions (3006), commands (3014) and the session queries; callbacks 3500/3501. */
    private static void voip(int api, Bundle in, Bundle out) {
        int id = in.getInt("KEY_CALL_ID");
        int[] call = calls.get(id);
        if (api == 3004 || api == 3005) voipStarted = api == 3004;
        else if (api == 3006) {
            id = ++nextCall;
            calls.put(id, new int[] {in.getInt("KEY_CALL_TYPE"), 0});
            out.putInt("KEY_CALL_ID", id);
        } else if (api == 3024 && in.getInt("KEY_MEDIA_MIN_PORT") > 0) rtpPort = in.getInt("KEY_MEDIA_MIN_PORT");
        else if (call == null) out.putInt("KEY_ENGINE_STATE", voipStarted ? 1 : 2);
        else if (api == 3012) peers.put(id, in.getStringArray("KEY_CALL_PARTICIPANT")[0]);
        else if (api == 3014) command(id, in.getInt("KEY_CALL_COMMAND"));
        if (call == null) return;
        out.putInt("KEY_CALL_TYPE", call[0]);
        out.putInt("KEY_CALL_STATE", call[1]);
        out.putInt("KEY_CALL_VALIDITY", 1);
        out.putInt("KEY_CALL_PARTICIPANT_COUNT", 1);
        out.putInt("KEY_CALL_PARTICIPANT_STATE", 1);
        out.putInt("KEY_CALL_RESPONSE_CODE", 200);
        if (peers.get(id) != null) {
            out.putString("KEY_CALL_CALLER", peers.get(id));
            out.putString("KEY_CALL_PARTICIPANT", peers.get(id));
        }
        if (api == 3026) {
            out.putInt("KEY_AUDIO_PT", 0);
            out.putInt("KEY_AUDIO_PTIME", 20);
            out.putInt("KEY_AUDIO_SRC_PORT", rtpPort);
            out.putInt("KEY_AUDIO_DST_PORT", rtpPort + 2);
            out.putString("KEY_AUDIO_SRC_IP", HOST);
            out.putString("KEY_AUDIO_DST_IP", HOST);
            out.putInt("KEY_AUDIO_DTMF", 101);
            out.putInt("KEY_AUDIO_DTMF_SAMPLING", 8000);
            out.putInt("KEY_AUDIO_START_TX", 1);
            out.putInt("KEY_AUDIO_START_RX", 1);
        }
    }

    /** Dial goes dialing, ringing, connected; answer connects; deny and hang-up disconnect. */
    private static void command(int id, int command) {
        if (command == 1) {
            callState(id, 30);
            callState(id, 4);
        }
        if (command == 1 || command == 2) {
            callState(id, 2);
            int[] call = calls.get(id);
            callback(2, 3501, "KEY_CALL_ID", id, "KEY_CALL_TYPE", call[0], "KEY_MEDIA_TYPE", 1, "KEY_MEDIA_CHANGED", 1);
        } else if (command == 3 || command == 4) {
            callState(id, 3);
        } else if (command == 5 || command == 6) {
            callState(id, command == 5 ? 7 : 9);
        }
    }

    private static void callState(int id, int state) {
        int[] call = calls.get(id);
        call[1] = state;
        callback(2, 3500, "KEY_CALL_ID", id, "KEY_CALL_TYPE", call[0], "KEY_CALL_STATE", state);
    }

    /** A remote party calls this device, reached only while registered; returns the engine's call id, or -1. */
    public static int incomingCall(String caller) {
        if (registerState != 3) return -1;
        int id = ++nextCall;
        calls.put(id, new int[] {17, 0});
        peers.put(id, caller);
        callState(id, 1);
        return id;
    }

    /** The remote party hangs up; a call still ringing is cancelled. */
    public static void remoteHangUp(int id) {
        callState(id, calls.get(id)[1] == 1 ? 6 : 3);
    }

    private static void callback(int dll, int api, Object... keyValues) {
        Bundle values = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Integer) values.putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
            else values.putString((String) keyValues[i], (String) keyValues[i + 1]);
        }
        Out frame = new Out().str("API").num(0).num(dll).num(api).num(++nextInvoke).num(0);
        frame.raw(bundle(values)).str("IPA");
        byte[] buf = frame.bytes();
        // Writes the whole frame's length over the num(0) value that follows "API". str("API")
        // takes 7 bytes and num's little-endian length prefix 4 more, so that big-endian int
        // starts at offset 11.
        ByteBuffer.wrap(buf).putInt(11, buf.length);
        Integer app = appOfDll.get(dll);
        NativeLoader target = proxy;
        if (app != null) new Handler(looperOfApp.get(app)).post(
                () -> reflector(Loader.class, target).recvEventFromProxy(app, 1, app, app, buf));
    }

    private static byte[] bundle(Bundle values) {
        Out entries = new Out();
        for (String key : values.keySet()) {
            Object v = values.get(key);
            if (v instanceof Integer) entries.str(key).str("I").num((Integer) v);
            else if (v instanceof String && !((String) v).isEmpty()) entries.str(key).str("S").str((String) v);
        }
        byte[] body = entries.bytes();
        // The header length counts 6 bytes for "PA" (4-byte prefix plus 2), 8 for this length
        // element itself, the entries, and 6 for the closing "AP".
        return new Out().str("PA").num(6 + 8 + body.length + 6).raw(body).str("AP").bytes();
    }

    /** Elements as StubApi frames them: a little-endian length, then the bytes (ints big-endian). */
    private static final class Out {
        private final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Out str(String s) {
            byte[] x = s.getBytes(StandardCharsets.UTF_8);
            return len(x.length).raw(x);
        }

        Out num(int v) {
            return len(4).raw(ByteBuffer.allocate(4).putInt(v).array());
        }

        Out len(int n) {
            return raw(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(n).array());
        }

        Out raw(byte[] x) {
            b.write(x, 0, x.length);
            return this;
        }

        byte[] bytes() {
            return b.toByteArray();
        }
    }

    private static final class In {
        private final ByteBuffer b;

        In(byte[] buf) {
            b = ByteBuffer.wrap(buf);
        }

        private byte[] next() {
            byte[] x = new byte[b.order(ByteOrder.LITTLE_ENDIAN).getInt()];
            b.get(x);
            return x;
        }

        String str() {
            return new String(next(), StandardCharsets.UTF_8);
        }

        int num() {
            return ByteBuffer.wrap(next()).getInt();
        }

        Bundle bundle() {
            Bundle out = new Bundle();
            str();
            num();
            for (String key = str(); !key.equals("AP"); key = str()) {
                String type = str();
                if (type.equals("I")) out.putInt(key, num());
                else if (type.equals("G")) out.putLong(key, ByteBuffer.wrap(next()).getLong());
                else if (type.equals("S")) out.putString(key, str());
                else if (type.equals("B")) out.putByteArray(key, next());
                else if (type.equals("R")) {
                    String[] values = new String[num()];
                    for (int i = 0; i < values.length; i++) values[i] = str();
                    out.putStringArray(key, values);
                }
            }
            return out;
        }
    }

    @ForType(NativeLoader.class)
    interface Loader {
        @Direct
        boolean loadNativeObject(Context context, String jniName, String[] configNames, boolean use3G, int version);

        int recvEventFromProxy(int appId, int event, int p1, int p2, byte[] buf);
    }
}
