/*
 * Filters packets by system ID. When inactive it shows everything, and when active it shows only
 * packets matching the stored ID.
 */
package com.garrarix.ui.filters;

import com.garrarix.parsing.packets.Packet;

public class SystemIdFilter extends Filter{
    private char _systemId;

    public SystemIdFilter() {
        super(true);
    }

    public void systemId(char systemId) {
        _systemId = systemId;
    }

    @Override
    public boolean isVisible(Packet p) {
        boolean visible = false;

        // With no ID set (zero), an active filter hides every packet.
        if(_systemId != 0) {
            if(p.systemId == _systemId) {
                visible = true;
            } else {
                visible = false;
            }
        }

        return visible;
    }
}
