/*
 * Decodes one packet from a ByteBuffer by running a fixed list of segments in wire order: system
 * id, packet type, payload size, payload and checksum. Every segment reads through a PacketBuffer
 * that records each byte and keeps a running checksum. A segment that returns null stops the walk,
 * and build then returns null. The shared chain instance can be reused because each build call
 * creates its own PacketBuffer.
 */
package com.garrarix.parsing.packets;

import com.garrarix.parsing.types.PacketTypes;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PacketChain {

    public static final PacketChain chain = new PacketChain();

    private final Queue<PacketSegment> _segments;

    private PacketChain() {
        // Queue order is the wire order, so reordering these adds would misread every field.
        _segments = new LinkedList<>();
        _segments.add(new SystemIdSegment());
        _segments.add(new PacketTypeSegment());
        _segments.add(new PayloadSizeSegment());
        _segments.add(new PayloadSegment());
        _segments.add(new ChecksumSegment());
    }

    public Packet build(ByteBuffer buffer) {
        PacketBuffer packetBuffer = new PacketBuffer(buffer);
        Packet packet = new Packet();
        for(PacketSegment segment : _segments) {
            if((packet = segment.build(packet, packetBuffer))==null) break;
        }
        // On success the packet keeps every consumed byte, checksum bytes included, in bytes().
        // rawBytes stays unset.
        if(packet != null) {
            packet.bytes(packetBuffer.bytesTraversed());
            packet.isComplete(true);
        }
        return packet;
    }

    private interface PacketSegment {
        Packet build(Packet packet, PacketBuffer buffer);
    }

    private class SystemIdSegment implements PacketSegment {

        @Override
        public Packet build(Packet packet, PacketBuffer buffer) {
            packet.systemId = buffer.getChar();
            return packet;
        }
    }

    private class PacketTypeSegment implements PacketSegment {

        @Override
        public Packet build(Packet packet, PacketBuffer buffer) {
            byte packetId = buffer.get();
            // An unknown id maps to null, which rejects the packet before the payload size is
            // read.
            if((packet.type = PacketTypes.getPacketType(packetId & 0xff)) == null) return null;
            return packet;
        }
    }

    private class PayloadSizeSegment implements PacketSegment {

        @Override
        public Packet build(Packet packet, PacketBuffer buffer) {
            byte payloadSize = buffer.get();
            // The unsigned size (0 to 255) must equal the type's declared payloadSize, so a packet
            // of a known type with the wrong length is dropped.
            packet.payload = new byte[payloadSize & 0xff];
            if(packet.payload.length != packet.type.payloadSize) return null;
            return packet;
        }
    }

    private class PayloadSegment implements PacketSegment {

        @Override
        public Packet build(Packet packet, PacketBuffer buffer) {
            buffer.get(packet.payload);
            return packet;
        }
    }

    private class ChecksumSegment implements PacketSegment {

        @Override
        public Packet build(Packet packet, PacketBuffer buffer) {
            // Checksum of the bytes read so far, taken before the checksum bytes themselves
            int checksum = buffer.checksum();
            // getChar also adds its two bytes to the running sum, but only after checksum has
            // already been captured.
            if(checksum != (packet.checkSum = buffer.getChar())) return null;
            return packet;
        }
    }

    private class PacketBuffer {
        private final ByteBuffer _buffer;
        private final List<Byte> _traversed;

        private int _checksum = 0;

        public PacketBuffer(ByteBuffer buffer) {
            _buffer = buffer;
            _traversed = new ArrayList<>();
        }

        public int checksum() {
            return _checksum;
        }

        public Byte[] bytesTraversed() {
            Byte[] bytes = new Byte[_traversed.size()];
            _traversed.toArray(bytes);
            return bytes;
        }

        public PacketBuffer get(byte[] bytes) {
            for(int i = 0; i < bytes.length; i++) {
                bytes[i] = get();
            }
            return this;
        }

        public char getChar() {
            // ByteBuffer is big-endian by default, so the first byte is the high byte: 0x12 then
            // 0x34 gives 0x1234.
            return ByteBuffer.wrap(new byte[]{get(), get()}).getChar();
        }

        public short getShort() {
            return ByteBuffer.wrap(new byte[]{get(), get()}).getShort();
        }

        public byte get() {
            // If the buffer runs short, ByteBuffer throws BufferUnderflowException here, and build
            // does not catch it. Each byte adds its unsigned value plus one, so 0x05 adds 6.
            byte value = _buffer.get();
            _traversed.add(value);
            _checksum += value & 0xff;
            _checksum += 1;
            return value;
        }
    }

}
