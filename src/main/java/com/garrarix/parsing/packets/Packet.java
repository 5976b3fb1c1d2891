/*
 * Represents one device packet, either built locally for sending or filled in by PacketChain when
 * received. CreatePacket sets the system id, type and payload, derives the checksum, then
 * serializes the fields into rawBytes in wire order: two system-id bytes, packet id, payload
 * length, payload, two checksum bytes. toString prints the decoded fields once isComplete is set
 * and a hex dump of rawBytes otherwise. payloadToString splits operational payloads into one value
 * per Pad.
 */
package com.garrarix.parsing.packets;

import com.garrarix.parsing.types.PacketType;
import com.garrarix.parsing.types.Pad;
import com.garrarix.util.IntegerUtil;
import com.garrarix.util.SystemUtil;

import java.util.Arrays;

public class Packet {

    private byte[] _rawBytes;
    private Byte[] _totalBytes;
    private boolean _isComplete = false;

    public char systemId;
    public PacketType type;
    public byte[] payload;
    public char checkSum;

    public static Packet CreatePacket(PacketType type, byte[] payload) {
        Packet packet = new Packet();

        packet.systemId = SystemUtil.systemId();
        packet.type = type;
        packet.payload = payload;

        // The checksum must be set before ToByteArray runs, because ToByteArray copies checkSum
        // into the last two bytes.
        int checksum = CalculateChecksum(packet);
        packet.checkSum = (char) checksum;
        packet.rawBytes(ToByteArray(packet));
        packet.isComplete(true);

        return packet;
    }

    /**
     * Each byte adds its unsigned value plus one, over the system id, payload length, type id and
     * payload, the same per-byte rule as PacketChain's PacketBuffer. Example: system id bytes 0x00
     * and 0x01, id 0x02 and one payload byte 0x05 give 1+2+2+3+6 = 14. The char total wraps past
     * 65535.
     */
    private static char CalculateChecksum(Packet packet) {
        char checksum = 0x00;

        for(byte value : IntegerUtil.toBytes(packet.systemId)) {
            checksum += value & 0xff;
            checksum += 1;
        }

        checksum += packet.payload.length & 0xff;
        checksum += 1;

        checksum += packet.type.packetID & 0xff;
        checksum += 1;

        for(byte value : packet.payload) {
            checksum += value & 0xff;
            checksum += 1;
        }

        return checksum;
    }

    private static byte[] ToByteArray(Packet packet) {
        // Example: a 4-byte payload gives 2+1+1+4+2 = 10 bytes.
        int packetSize = 2 + // System ID
                1 + // PacketID
                1 + // PayloadSize
                packet.payload.length + // Payload
                2; // CheckSum

        byte[] packetData = new byte[packetSize];
        byte[] systemIdData = IntegerUtil.toBytes(packet.systemId);
        System.arraycopy(systemIdData, 0, packetData, 0, 2);

        // Only the low byte of packetID and of the payload length is written, so each field holds
        // 0 to 255.
        packetData[2] = (byte) packet.type.packetID;

        packetData[3] = (byte) packet.payload.length;

        System.arraycopy(packet.payload, 0, packetData, 4, packet.payload.length);

        byte[] checksumData = IntegerUtil.toBytes(packet.checkSum);
        System.arraycopy(checksumData, 0, packetData, 4 + packet.payload.length, 2);

        return packetData;
    }

    public void bytes(Byte[] totalBytes) {
        _totalBytes = totalBytes;
    }

    public final Byte[] bytes() {
        return _totalBytes;
    }

    public void rawBytes(byte[] rawBytes) {
        _rawBytes = rawBytes;
    }

    public byte[] rawBytes() {
        return _rawBytes;
    }

    @Override
    public String toString() {
        String toString;
        if(isComplete()) {
            StringBuilder builder = new StringBuilder();
            builder.append("SystemID: ")
                    .append(IntegerUtil.toHex(systemId));
            if(type != null) {
                builder.append("\n").append(type);
            }
            if(payload != null) {
                builder.append("\n").append(payloadToString());
            }
            builder.append("\nChecksum: ")
                    .append(IntegerUtil.toHex(checkSum))
                    .append("\n\n");
            toString = builder.toString();
        } else {
            toString = bytesToString();
        }
        return toString;
    }

    protected String payloadToString() {
        StringBuilder payloadBuilder = new StringBuilder();

        if(type.isOperational) {
            // Operational payloads are read as four equal slices in Pad declaration order, sized
            // from type.payloadSize. With payloadSize 8, LF reads bytes 0-1, RF 2-3, RR 4-5 and LR
            // 6-7.
            byte[] bytes = new byte[type.payloadSize / 4];
            int iteration = 0;

            for(Pad pad : Pad.values()) {
                bytes = Arrays.copyOfRange(payload, iteration * bytes.length, bytes.length + (iteration * bytes.length));
                int value = IntegerUtil.toInteger(bytes, type.isSigned);
                payloadBuilder
                        .append(pad).append(": ")
                        .append(IntegerUtil.toHex(value)).append(" ");
                iteration++;
            }
        } else {
            // Non-operational packets show only the first payload byte, so an empty payload throws
            // ArrayIndexOutOfBoundsException here.
            payloadBuilder
                    .append("Value: ")
                    .append(IntegerUtil.toHex(payload[0]));
        }

        return payloadBuilder.toString();
    }

    public void isComplete(boolean status) {
        this._isComplete = status;
    }

    public boolean isComplete() {
        return this._isComplete;
    }

    /**
     * Prints rawBytes in rows of eight, each row prefixed with its decimal offset. Ten bytes give
     * one row starting "0:" and one starting "8:".
     */
    public String bytesToString() {
        StringBuilder hex = new StringBuilder();
        int limit = 8;
        int iteration = 0;
        for(int i = 0; i < _rawBytes.length; i++) {
            if(i % limit == 0) {
                hex.append('\n').append(limit * iteration).append(": ");
                iteration++;
            } else {
                hex.append(" ");
            }
            hex.append(String.format("%02X", _rawBytes[i] & 0xFF));
        }
        hex.append('\n');
        return hex.toString();
    }
}
