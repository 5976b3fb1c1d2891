/*
 * Base for packet display filters. While inactive, every packet gets the fixed default visibility,
 * and only an active filter consults the subclass's isVisible test.
 */
package com.garrarix.ui.filters;

import com.garrarix.parsing.packets.Packet;

public abstract class Filter {
    private boolean _active;
    private boolean _defaultVisible;

    public Filter(boolean defaultVisible) {
        _defaultVisible = defaultVisible;
    }

    public void active(boolean active) {
        _active = active;
    }

    public boolean active() {
        return _active;
    }

    public boolean visible(Packet p) {
        return active() ? isVisible(p) : _defaultVisible;
    }

    protected abstract boolean isVisible(Packet p);
}
