/*
 * Renders a packet as the raw-byte text from bytesToString.
 */
package com.garrarix.ui.adapters;

import com.garrarix.parsing.packets.Packet;

public class HexAdapter implements PacketAdapter {
    @Override
    public String display(Packet p) {
        return p.bytesToString();
    }
}
