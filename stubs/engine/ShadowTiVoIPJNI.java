// Stand-in for the native media engine (a device): libtiVoIP behind com.ti.voip.tiVoIPJNI. It hands
// out handles, keeps the active audio consumer and producer and drives them as the RTP session
// starts and stops; a session answers offers with local ports and counts the bytes it moves. No
// packet leaves this machine.
package engine;

import com.ti.voip.MediaRTP;
import com.ti.voip.MediaRTPListener;
import com.ti.voip.ProxyAudioConsumer;
import com.ti.voip.ProxyAudioProducer;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ti.voip.tiVoIPJNI")
public class ShadowTiVoIPJNI {
    private static final int RATE = 8000, FRAME_SAMPLES = RATE / 50; // 20 ms frames
    private static long nextHandle;
    private static ProxyAudioConsumer consumer;
    private static ProxyAudioProducer producer;
    private static MediaRTPListener listener;
    private static volatile boolean running;
    private static volatile double recvBytes;
    private static int audioPort = 40000, videoPort;

    private static synchronized long handle() {
        return ++nextHandle;
    }

    @Implementation
    protected static long new_MediaRTP() {
        return handle();
    }

    @Implementation
    protected static long new_MediaRTPListener() {
        return handle();
    }

    @Implementation
    protected static long new_ProxyAudioConsumer() {
        return handle();
    }

    @Implementation
    protected static long new_ProxyAudioProducer() {
        return handle();
    }

    @Implementation
    protected static void MediaRTPListener_director_connect(MediaRTPListener self, long ptr, boolean own, boolean weak) {
        listener = self;
    }

    @Implementation
    protected static void ProxyAudioConsumer_setActivate(long ptr, ProxyAudioConsumer self, boolean activate) {
        consumer = activate ? self : consumer == self ? null : consumer;
    }

    @Implementation
    protected static void ProxyAudioProducer_setActivate(long ptr, ProxyAudioProducer self, boolean activate) {
        producer = activate ? self : producer == self ? null : producer;
    }

    /** Called as (media type, ip, audio port, video port); answers the ports as aport * 100000 + vport. */
    @Implementation
    protected static double MediaRTP_getLocalOffer__SWIG_1(long ptr, MediaRTP self, int mediaType, String ip,
            int aport, int vport) {
        audioPort = aport;
        videoPort = vport;
        return audioPort * 100000.0 + videoPort;
    }

    @Implementation
    protected static double MediaRTP_getLocalOffer__SWIG_0(long ptr, MediaRTP self, int mediaType, String ip) {
        return audioPort * 100000.0 + videoPort;
    }

    /** Called with (media type); the engine prepares and starts the active consumer and producer. */
    @Implementation
    protected static void MediaRTP_startMediaRTP__SWIG_1(long ptr, MediaRTP self, int mediaType) {
        running = true;
        if (consumer != null) {
            consumer.prepare(1, RATE, FRAME_SAMPLES * 2);
            consumer.start();
        }
        if (producer != null) {
            producer.prepare(1, RATE, FRAME_SAMPLES);
            producer.start();
        }
    }

    @Implementation
    protected static void MediaRTP_stopMediaRTP(long ptr, MediaRTP self) {
        running = false;
        if (consumer != null) consumer.stop();
        if (producer != null) producer.stop();
    }

    /** One frame of silence every 20 ms while the session runs: the remote party's packets. */
    @Implementation
    protected static long ProxyAudioConsumer_pull__SWIG_1(long ptr, ProxyAudioConsumer self, ByteBuffer out, long size) {
        pace();
        if (!running) return 0;
        int n = (int) Math.min(size, out.remaining());
        out.put(new byte[n], 0, n).flip();
        recvBytes += n;
        return n;
    }

    @Implementation
    protected static int ProxyAudioProducer_push(long ptr, ProxyAudioProducer self, ByteBuffer in, long size) {
        pace();
        return (int) size;
    }

    @Implementation
    protected static double MediaRTP_getTotalRecvBytes(long ptr, MediaRTP self) {
        return recvBytes;
    }

    @Implementation
    protected static int MediaRTP_getQoS(long ptr, MediaRTP self) {
        return running ? 100 : 0;
    }

    /** The remote party presses a key: the engine reports the DTMF digit to the listener. */
    public static void remoteDtmf(int digit) {
        listener.OnCallback(10, digit, 0);
    }

    private static void pace() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
