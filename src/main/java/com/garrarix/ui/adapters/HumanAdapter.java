/*
 * Renders a packet through its toString text rather than raw bytes.
 */
package com.garrarix.ui.adapters;

import com.garrarix.parsing.packets.Packet;

public class HumanAdapter implements PacketAdapter {
    @Override
    public String display(Packet p) {
        return p.toString();
    }
}
