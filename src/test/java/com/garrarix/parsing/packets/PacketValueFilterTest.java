package com.garrarix.parsing.packets;

import static org.junit.Assert.assertEquals;

import com.garrarix.parsing.types.PacketTypes;
import com.garrarix.parsing.types.Pad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading each pad's value out of a payload, through IntegerUtil. */
@RunWith(RobolectricTestRunner.class)
public class PacketValueFilterTest {

    private static String values(int packetId, byte[] payload) {
        Packet packet = Packet.CreatePacket(PacketTypes.getPacketType(packetId), payload);
        return PacketValueFilter.getValue(Pad.LF, packet) + " " + PacketValueFilter.getValue(Pad.RF, packet) + " "
                + PacketValueFilter.getValue(Pad.RR, packet) + " " + PacketValueFilter.getValue(Pad.LR, packet);
    }

    /** Weights: three bytes a pad in the order LF RF RR LR, sign-extended, so -2.00 lb stays negative. */
    @Test
    public void weightSlicesAreSignExtended() {
        assertEquals("-200 74565 8388607 -8388608", values(1, new byte[]{
                (byte) 0xFF, (byte) 0xFF, 0x38, 0x01, 0x23, 0x45, 0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0x80, 0, 0}));
    }

    /** Battery levels: a byte a pad, unsigned, so 255 (no pad) does not read as -1. */
    @Test
    public void batterySlicesAreUnsigned() {
        assertEquals("255 100 21 128", values(2, new byte[]{(byte) 255, 100, 21, (byte) 128}));
    }
}
