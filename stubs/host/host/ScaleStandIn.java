// Stand-in for the real scale, a Bluetooth device that is not rebuilt here: it is paired with the
// phone, answers the app's RFCOMM link through Robolectric's Bluetooth shadows, sends Weight and
// Battery frames encoded from its inputs, and decodes the frames the app sends it.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class ScaleStandIn {

    private static final int WEIGHT = 1;
    private static final int BATTERY = 2;

    /**
     * Register both shadows for any run with the stand-in. Robolectric alone hands out one socket
     * per run, which can't connect again once closed; this gives a new one each link, as a phone.
     */
    @Implements(BluetoothDevice.class)
    public static class DeviceShadow extends ShadowBluetoothDevice {
        private ScaleStandIn scale;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            if (scale == null) {
                return super.createRfcommSocketToServiceRecord(uuid);
            }
            return scale.plug(Shadow.newInstanceOf(BluetoothSocket.class));
        }
    }

    /** The legacy scale connects to the phone as soon as the app listens for it. */
    @Implements(BluetoothAdapter.class)
    public static class AdapterShadow extends ShadowBluetoothAdapter {
        private ScaleStandIn scale;

        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid)
                throws IOException {
            BluetoothServerSocket serverSocket = super.listenUsingRfcommWithServiceRecord(name, uuid);
            if (scale != null) {
                scale.plug(shadowOf(serverSocket).deviceConnected(scale.device));
            }
            return serverSocket;
        }
    }

    /** One frame the app sent. */
    public static class Frame {
        public final char systemId;
        public final int id;
        public final byte[] payload;

        Frame(char systemId, int id, byte[] payload) {
            this.systemId = systemId;
            this.id = id;
            this.payload = payload;
        }
    }

    public final BluetoothDevice device;
    private volatile char systemId;
    /** The socket of the app's newest link. */
    private volatile BluetoothSocket link;
    /** Every byte the app wrote, over all its links. */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public ScaleStandIn(String name) {
        this(name, (char) 0x0101);
    }

    /**
     * Pairs a scale with this name (e.g. "Garrarix LS3f") with the phone, as its only bonded
     * device; Bluetooth itself is turned on by the host.
     */
    public ScaleStandIn(String name, char systemId) {
        this.systemId = systemId;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        ((DeviceShadow) shadowOf(device)).scale = this;
        ((AdapterShadow) shadowOf(adapter)).scale = this;
    }

    /** The system id of the frames sent from now on. */
    public void setSystemId(char systemId) {
        this.systemId = systemId;
    }

    public boolean isLinked() {
        BluetoothSocket socket = link;
        return socket != null && socket.isConnected();
    }

    /**
     * Sends a Weight frame; pounds go on the wire in hundredths, pads in the order LF, RF, RR, LR.
     * Call it from a thread that outlives the link (the test's own thread): Robolectric's piped
     * streams take a finished writer thread for a broken link.
     */
    public void sendWeights(double lf, double rf, double lr, double rr) throws IOException {
        long[] hundredths = {Math.round(lf * 100), Math.round(rf * 100),
                Math.round(rr * 100), Math.round(lr * 100)};
        byte[] payload = new byte[12];
        for (int pad = 0; pad < 4; pad++) {
            payload[pad * 3] = (byte) (hundredths[pad] >> 16);
            payload[pad * 3 + 1] = (byte) (hundredths[pad] >> 8);
            payload[pad * 3 + 2] = (byte) hundredths[pad];
        }
        send(WEIGHT, payload);
    }

    /** Sends a Battery frame, one byte a pad in the order LF, RF, RR, LR. */
    public void sendBatteries(int lf, int rf, int lr, int rr) throws IOException {
        send(BATTERY, new byte[]{(byte) lf, (byte) rf, (byte) rr, (byte) lr});
    }

    /** Ends the link from the scale's side: the app reads the end of its stream. */
    public synchronized void endLink() throws IOException {
        if (link != null) {
            shadowOf(link).getInputStreamFeeder().close();
            link = null;
        }
    }

    /** The frames the app sent so far; a frame whose checksum does not match is dropped. */
    public List<Frame> receivedFrames() {
        byte[] bytes;
        synchronized (received) {
            bytes = received.toByteArray();
        }
        List<Frame> frames = new ArrayList<>();
        int at = 0;
        while (at + 6 <= bytes.length && at + 6 + (bytes[at + 3] & 0xff) <= bytes.length) {
            int end = at + 4 + (bytes[at + 3] & 0xff);
            if (((bytes[end] & 0xff) << 8 | bytes[end + 1] & 0xff) == checksum(bytes, at, end)) {
                char sender = (char) ((bytes[at] & 0xff) << 8 | bytes[at + 1] & 0xff);
                frames.add(new Frame(sender, bytes[at + 2] & 0xff, Arrays.copyOfRange(bytes, at + 4, end)));
            }
            at = end + 2;
        }
        return frames;
    }

    /**
     * Wire format: system id (2 bytes, big-endian), packet id, payload length, payload, checksum
     * (2 bytes, big-endian).
     */
    private void send(int id, byte[] payload) throws IOException {
        BluetoothSocket socket = link;
        if (socket == null) {
            throw new IOException("The app has not opened a link");
        }
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) (systemId >> 8);
        frame[1] = (byte) systemId;
        frame[2] = (byte) id;
        frame[3] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        int checksum = checksum(frame, 0, frame.length - 2);
        frame[frame.length - 2] = (byte) (checksum >> 8);
        frame[frame.length - 1] = (byte) checksum;
        PipedOutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        feeder.write(frame);
        // wakes the app's reader at once instead of within its one-second poll
        feeder.flush();
    }

    /** Each byte counts its value plus one. */
    private static int checksum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += (bytes[i] & 0xff) + 1;
        }
        return sum & 0xffff;
    }

    /**
     * Takes a socket the app is about to use as the scale's only link: the previous link ends,
     * and what the app writes is kept.
     */
    private synchronized BluetoothSocket plug(BluetoothSocket socket) throws IOException {
        endLink();
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                synchronized (received) {
                    received.write(b);
                }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (received) {
                    received.write(b, off, len);
                }
            }
        });
        link = socket;
        return socket;
    }
}
