package com.garrarix.parsing.packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garrarix.parsing.types.PacketTypes;
import com.garrarix.util.SystemUtil;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frame rules that Packet writes and PacketChain reads. */
@RunWith(RobolectricTestRunner.class)
public class PacketChainTest {

    private static byte[] frame(char systemId, int packetId, byte... payload) {
        SystemUtil.systemId(systemId);
        return Packet.CreatePacket(PacketTypes.getPacketType(packetId), payload).rawBytes();
    }

    /** What the app sends, the app reads back; also with a system id byte of 0x80 or more (secret code FF01). */
    @Test
    public void createdFrameParsesBack() {
        for (char systemId : new char[]{0x0101, 0xFF01}) {
            byte[] weight = frame(systemId, 1, new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, (byte) 0xF0});
            Packet parsed = PacketChain.chain.build(ByteBuffer.wrap(weight));
            assertEquals(systemId, parsed.systemId);
            assertEquals(PacketTypes.Types.Weight, parsed.type.valueType);
            assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, (byte) 0xF0}, parsed.payload);
        }
    }

    /** A wrong checksum, an unknown packet id, or a length other than the type's size rejects the frame. */
    @Test
    public void badFramesAreRejected() {
        byte[] badChecksum = frame((char) 0x0101, 134, (byte) 134);
        badChecksum[badChecksum.length - 1]++;
        assertNull(PacketChain.chain.build(ByteBuffer.wrap(badChecksum)));

        // packet id 135 is not defined; the payload byte is one less, so the checksum still matches
        byte[] unknownId = frame((char) 0x0101, 134, (byte) 5);
        unknownId[2] = (byte) 135;
        unknownId[4] = 4;
        assertNull(PacketChain.chain.build(ByteBuffer.wrap(unknownId)));

        // a Battery frame (size 4) carrying 3 bytes, its checksum right
        byte[] wrongLength = frame((char) 0x0101, 2, (byte) 1, (byte) 2, (byte) 3);
        assertNull(PacketChain.chain.build(ByteBuffer.wrap(wrongLength)));
    }
}
