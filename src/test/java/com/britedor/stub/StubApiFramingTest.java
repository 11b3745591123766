/*
 * Checks how StubApi frames its packets by running it through a NativeLoader that keeps every
 * outgoing frame in sent and answers each one with a reply carrying RESULT=1. connectedStub does
 * the handshake each test needs: connect sends the INIT frame at sent index 0, and event 0 from
 * the proxy finishes it, so API frames start at index 1. Frames are read back field by field with
 * VPacket. A frame opens with its type word and its total byte length.
 */
package com.britedor.stub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubApiFramingTest {
    /**
     * Frames in send order: INIT at 0, the first invokeApi frame at 1, and a RET frame at 2 when a
     * result is asked for.
     */
    private final List<byte[]> sent = new ArrayList<>();
    /**
     * The app id from the last sendEvent, used to address recvEventFromProxy to the same stub.
     */
    private int appId;
    /**
     * The bundle the first listener got. It stays null when no call reaches the listener, and
     * frameLongerThanItsBufferIsDropped relies on that.
     */
    private Bundle received;

    /** Stands where the native proxy answers: records each frame and replies RESULT=1. */
    private final NativeLoader loader = new NativeLoader() {
        @Override
        protected StubInvokeApiResult sendEvent(int app, int event, int p1, int p2, byte[] buf) {
            appId = app;
            sent.add(buf);
            VPacket reply = new VPacket(null);
            reply.PushBack("PA");
            reply.PushBack(0);
            reply.PushBack("RESULT");
            reply.PushBack("I");
            reply.PushBack(1);
            reply.PushBack("AP");
            StubInvokeApiResult result = new StubInvokeApiResult();
            result.invokeRet = reply.ToByteArray();
            return result;
        }
    };

    private StubApi connectedStub() {
        // Replaced before createStub, so the new stub sends and receives through this loader.
        NativeLoader._nativeLoader = loader;
        StubApi stub = StubFactory.createStub();
        stub.addStubListener(new IStubListener() {
            public void OnInvokeApi(int dll, int api, int invokeId, Bundle in, Bundle out) {
                received = in;
                // Adds the routing numbers to the incoming bundle, so the tests can check dll and
                // api next to the payload.
                received.putInt("dll", dll);
                received.putInt("api", api);
            }

            public void OnClose() {
            }
        });
        assertEquals(0, stub.connect("Provision", "", "", new int[] {13}, new String[] {"libProvision.so"}));
        VPacket init = new VPacket(sent.get(0));
        assertEquals("INIT", init.PopFrontString());
        // The second field must equal the byte length of the whole frame.
        assertEquals(sent.get(0).length, init.PopFrontInt());
        // Answers the handshake with event 0 and no payload before the stub is used.
        loader.recvEventFromProxy(appId, 0, 0, 0, null);
        return stub;
    }

    @Test
    public void invokeFrameCarriesTheBundleAndTheReplyIsUnmarshalled() {
        StubApi stub = connectedStub();
        Bundle in = new Bundle();
        in.putString("configPath", "/data/uplus.ini");
        in.putInt("count", 7);
        in.putLong("big", 1L << 40);
        in.putStringArray("names", new String[] {"a", "b"});
        in.putString("empty", "");
        Bundle ret = new Bundle();

        // Both the return value and ret.RESULT come from the reply built in sendEvent.
        assertEquals(1, stub.invokeApi(13, 13005, in, ret));
        assertEquals(1, ret.getInt("RESULT"));

        // The sent API frame, fed back as an engine callback, reaches the listener unchanged.
        loader.recvEventFromProxy(appId, 1, 0, 0, sent.get(1));
        assertEquals(13, received.getInt("dll"));
        assertEquals(13005, received.getInt("api"));
        assertEquals("/data/uplus.ini", received.getString("configPath"));
        assertEquals(7, received.getInt("count"));
        assertEquals(1L << 40, received.getLong("big"));
        assertArrayEquals(new String[] {"a", "b"}, received.getStringArray("names"));
        // An empty string does not survive the trip: the listener gets no value for that key.
        assertNull(received.getString("empty"));
    }

    @Test
    public void engineCallThatAsksForAResultIsAnsweredWithTheListenersBundle() {
        StubApi stub = connectedStub();
        // Added after connectedStub's listener. This one fills the out bundle that goes back in
        // the RET frame.
        stub.addStubListener(new IStubListener() {
            public void OnInvokeApi(int dll, int api, int invokeId, Bundle in, Bundle out) {
                out.putInt("R_RETURN", 5);
            }

            public void OnClose() {
            }
        });
        stub.invokeApi(13, 13005, null, new Bundle());

        // The API frame asks for a result (isRet 1); fed back as an engine call it gets a RET frame.
        loader.recvEventFromProxy(appId, 1, 0, 0, sent.get(1));
        // INIT, the API frame and the RET reply.
        assertEquals(3, sent.size());
        VPacket ret = new VPacket(sent.get(2));
        assertEquals("RET", ret.PopFrontString());
        assertEquals(sent.get(2).length, ret.PopFrontInt());
        assertEquals(13, ret.PopFrontInt());
        assertEquals(13005, ret.PopFrontInt());
        // The 1 is the isRet flag copied from the API frame. The int after it is not checked.
        assertEquals(1, ret.PopFrontInt());
        ret.PopFrontInt();
        assertEquals("PA", ret.PopFrontString());
        // The int after PA is skipped, like the 0 the loader writes after PA.
        ret.PopFrontInt();
        assertEquals("R_RETURN", ret.PopFrontString());
        assertEquals("I", ret.PopFrontString());
        assertEquals(5, ret.PopFrontInt());
        assertEquals("AP", ret.PopFrontString());
        assertEquals("TER", ret.PopFrontString());
    }

    @Test
    public void emptyStringArrayComesBackEmptyAndTheNextFieldIntact() {
        VPacket packet = new VPacket(null);
        // A zero-length array must still write its count, or the next read would take "next" as
        // array data.
        packet.PushBack(new String[0]);
        packet.PushBack("next");
        VPacket read = new VPacket(packet.ToByteArray());
        assertArrayEquals(new String[0], read.PopFrontStringArray());
        assertEquals("next", read.PopFrontString());
    }

    @Test
    public void frameLongerThanItsBufferIsDropped() {
        StubApi stub = connectedStub();
        stub.invokeApi(13, 13005, null, new Bundle());
        byte[] frame = sent.get(1);
        // Cutting 4 bytes makes the length in the header larger than the bytes supplied.
        byte[] truncated = java.util.Arrays.copyOf(frame, frame.length - 4);

        loader.recvEventFromProxy(appId, 1, 0, 0, truncated);
        // The frame is dropped before any listener call, so nothing is read past its end.
        assertNull(received);
    }
}
