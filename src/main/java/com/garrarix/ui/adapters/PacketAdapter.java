/*
 * Strategy for turning one packet into display text.
 */
package com.garrarix.ui.adapters;

import com.garrarix.parsing.packets.Packet;

public interface PacketAdapter {
    public String display(Packet p);
}
