/*
 * Extracts one pad's value from a packet by taking that pad's quarter of the payload and
 * converting it with the type's signedness. Returns -1 when the packet has no type.
 */
package com.garrarix.parsing.packets;

import com.garrarix.parsing.types.Pad;
import com.garrarix.util.IntegerUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PacketValueFilter {

    private enum ValueTypes {
        Battery,
        Weight,
        StringPot
    }

    private static Map<Pad, Integer> _pads = new HashMap<>();

    public static int getValue(Pad pad, Packet packet) {
        int value = -1;
        if(packet.type != null) {
            int padIndex = getPadIndex(pad);
            int lowerIndex = packet.payload.length / 4 * padIndex;
            int upperIndex = (packet.payload.length / 4) + (lowerIndex);
            value = IntegerUtil.toInteger(
                    Arrays.copyOfRange(packet.payload, lowerIndex, upperIndex),
                    packet.type.isSigned);
        }
        return value;
    }

    /**
     * Returns the pad's position in Pad order, recording each position into _pads up to that pad.
     * For example, RR gives 2, so with an 8-byte payload RR reads bytes 4-5.
     */
    private static int getPadIndex(Pad pad) {
        int value = 0;
        for(Pad p : Pad.values()) {
            _pads.put(p, value);
            if(pad.equals(p)) {
                break;
            }
            value++;
        }
        return value;
    }
}
