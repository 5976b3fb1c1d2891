// A small replacement of the separate Bluetooth library's connection base, written from the
// app's calls: the parsers send every frame through write.
package garrarix.librarybtproject.connection;

public abstract class Connection {

    /**
     * Sends the bytes to the device at the other end of the link.
     */
    public abstract void write(byte[] bytes);
}
