package com.garrarix.parsing.interfaces;

/**
 * A base class defining the core components for retrieving
 * data from an external source.
 *
 */
public abstract class Connection {

    /**
     * Subclasses decide how bytes travel to and from the external source.
     */
    public abstract void write(byte[] bytes);

    public abstract int read(byte[] buffer);
}
