// A small replacement of the separate Bluetooth library's status callback, written from the
// app's calls.
package garrarix.librarybtproject.bluetooth;

public interface BluetoothStatusHandler {

    /**
     * Called once, on the link's own thread, when a link fails to open or ends by itself; never
     * for a stop.
     */
    void onSourceDisrupted(String reason);
}
