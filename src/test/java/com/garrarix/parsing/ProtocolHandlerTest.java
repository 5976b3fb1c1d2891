/*
 * Feeds ProtocolHandler chosen byte sequences and checks which payloads it reports and when it
 * stops. Pieces is a channel that returns preset chunks, one per read. reported runs the handler
 * to the end of those chunks and collects each payload. weights builds a real 18-byte Weight frame
 * through Packet.CreatePacket, and payload gives the part of it the handler should report. The
 * stop test uses a real Pipe and thread instead, so that a read can block.
 */
package com.garrarix.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garrarix.parsing.interfaces.Parser;
import com.garrarix.parsing.packets.Packet;
import com.garrarix.parsing.types.PacketTypes;
import com.garrarix.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How ProtocolHandler cuts the bytes read from the link into frames. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolHandlerTest {

    /** Each read gets the next piece, as the link delivered it, as far as it fits; then the link ends. */
    private static class Pieces extends Pipe.SourceChannel {
        /**
         * These are the pieces still to hand out, front first; a piece cut short by a small buffer
         * has its rest put back at the front.
         */
        private final LinkedList<byte[]> pieces = new LinkedList<>();

        Pieces(byte[]... pieces) {
            super(SelectorProvider.provider());
            this.pieces.addAll(Arrays.asList(pieces));
        }

        @Override
        public int read(ByteBuffer dst) {
            if (pieces.isEmpty()) {
                try {
                    // An empty list means the link has ended, and -1 signals end of stream to the
                    // reader, which lets reported return; close can throw a checked exception that
                    // this read may not declare, so it is rethrown as an AssertionError.
                    close();
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
                return -1;
            }
            byte[] piece = pieces.remove();
            // For example, a 10-byte piece read into a 6-byte buffer returns 6 and leaves its last
            // 4 bytes for the next read.
            int fits = Math.min(piece.length, dst.remaining());
            dst.put(piece, 0, fits);
            if (fits < piece.length) {
                pieces.addFirst(Arrays.copyOfRange(piece, fits, piece.length));
            }
            return fits;
        }

        /**
         * Only the single-buffer read is supported; a scattering read fails loudly instead of
         * returning wrong data.
         */
        @Override
        public long read(ByteBuffer[] dsts, int offset, int length) {
            throw new UnsupportedOperationException();
        }

        @Override
        public long read(ByteBuffer[] dsts) {
            throw new UnsupportedOperationException();
        }

        /**
         * There is nothing to release and no blocking mode to set, since reads never wait.
         */
        @Override
        protected void implCloseSelectableChannel() {
        }

        @Override
        protected void implConfigureBlocking(boolean block) {
        }
    }

    /** The payloads ProtocolHandler reports, in order, for the pieces the link delivers. */
    private static List<String> reported(byte[]... pieces) {
        List<String> payloads = new ArrayList<>();
        // run is called directly rather than start, so the handler reads on this thread and the
        // list is complete when it returns.
        new ProtocolHandler(new Pieces(pieces), new Parser.ParserHandler() {
            public void reportBack(Packet packet) {
                payloads.add(Arrays.toString(packet.payload));
            }

            public void onMessage(String message) {
            }

            public void onException(Exception exception) {
            }
        }).run();
        return payloads;
    }

    private static byte[] weights(int first) {
        // The frames carry system id 0x0101, which is what SystemUtil holds when the frame is
        // created.
        SystemUtil.systemId((char) 0x0101);
        // Twelve bytes is the Weight payload; only the first byte is set, and it tells the frames
        // apart.
        byte[] payload = new byte[12];
        payload[0] = (byte) first;
        return Packet.CreatePacket(PacketTypes.getPacketType(1), payload).rawBytes();
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            bytes.write(part, 0, part.length);
        }
        return bytes.toByteArray();
    }

    private static String payload(int first) {
        // Bytes 4 to 15 of the 18-byte frame are its payload, in the same Arrays.toString form
        // that reportBack records.
        return Arrays.toString(Arrays.copyOfRange(weights(first), 4, 16));
    }

    /** Asked to stop as it reports a frame, the handler ends after the pause instead of reading on. */
    @Test
    public void stopDuringThePauseEndsTheHandler() throws Exception {
        Pipe pipe = Pipe.open();
        // The frame is written before the handler starts, so its first read finds one whole frame.
        pipe.sink().write(ByteBuffer.wrap(weights(1)));
        ProtocolHandler handler = new ProtocolHandler(pipe.source(), new Parser.ParserHandler() {
            public void reportBack(Packet packet) {
                // reportBack runs on the handler's own thread, so this interrupts the handler
                // itself.
                Thread.currentThread().interrupt();
            }

            public void onMessage(String message) {
            }

            public void onException(Exception exception) {
            }
        });
        handler.start();
        handler.join(5000);
        // This is read before the source is closed, because closing ends a blocked read and would
        // let the thread end either way.
        boolean alive = handler.isAlive();
        pipe.source().close();
        assertFalse(alive);
    }

    /** Garbage, then two frames, in one read: both frames are reported. */
    @Test
    public void framesInOneReadAreAllReported() {
        // The five leading bytes are not a frame and are skipped before the first frame.
        assertEquals(Arrays.asList(payload(1), payload(2)),
                reported(join(new byte[]{1, 1, 2, 4, 9}, weights(1), weights(2))));
    }

    /** A frame in pieces is reported once whole, also when a short piece is followed by the rest and the next frame. */
    @Test
    public void frameInPiecesIsReportedOnceWhole() {
        byte[] first = weights(1);
        byte[] second = weights(2);
        byte[] third = weights(3);
        // The first frame is cut at byte 10, the second piece also carries the second frame's
        // first 4 bytes, and the last piece holds its remaining 14 bytes.
        assertEquals(Arrays.asList(payload(1), payload(2)), reported(
                Arrays.copyOfRange(first, 0, 10), join(Arrays.copyOfRange(first, 10, 18),
                        Arrays.copyOfRange(second, 0, 4)), Arrays.copyOfRange(second, 4, 18)));
        // Here the first piece is only 5 bytes, and the second brings the other 13 together with
        // the whole second frame.
        assertEquals(Arrays.asList(payload(1), payload(2), payload(3)), reported(
                Arrays.copyOfRange(first, 0, 5), join(Arrays.copyOfRange(first, 5, 18), second), third));
    }
}
