/*
 * Immutable description of one packet kind, loaded from the definitions resource and looked up by
 * packetID.
 */
package com.garrarix.parsing.types;

import com.garrarix.util.IntegerUtil;

public class PacketType {
    public final PacketTypes.Types valueType;
    public final int packetID;
    /**
     * A received payload must match this length exactly. Operational payloads are split into four
     * slices of payloadSize / 4 bytes.
     */
    public final int payloadSize;
    public final boolean isOperational;
    public final boolean isSigned;


    public PacketType(PacketTypes.Types valueType, int packetID,
                      int payloadSize, boolean isOperational, boolean isSigned) {
        this.valueType = valueType;
        this.packetID = packetID;
        this.payloadSize = payloadSize;
        this.isOperational = isOperational;
        this.isSigned = isSigned;
    }

    @Override
    public String toString() {
        return "PacketType: \"" + valueType + "\" (id=" + IntegerUtil.toHex(packetID) + ")" +
                "\n>Size: " + IntegerUtil.toHex(payloadSize) +
                "\n>IsOperational: " + isOperational +
                "\n>IsSigned: " + isSigned;
    }
}
