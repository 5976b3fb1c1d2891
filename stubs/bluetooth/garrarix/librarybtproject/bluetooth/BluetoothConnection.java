// A small replacement of the separate Bluetooth library, written from the app's calls: checks
// the adapter and the pairing, opens the RFCOMM serial link to the scale (or waits for the legacy
// scale to connect) and copies every byte it reads into the app's pipe.
package garrarix.librarybtproject.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.util.Set;
import java.util.UUID;

import garrarix.librarybtproject.connection.Connection;

public class BluetoothConnection extends Connection {

    // Serial port profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int REQUEST_ENABLE_BT = 55;

    private final BluetoothAdapter mAdapter;
    /**
     * The one current link; stop clears it, so an older link's thread can no longer report.
     */
    private volatile LinkThread mLink;

    public BluetoothConnection(BluetoothAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Returns the adapter's state. When it is not on and askToEnable is set, asks the user to turn
     * Bluetooth on (the answer comes to onActivityResult with request code 55) and throws. Throws
     * on a phone without Bluetooth.
     */
    public static int CheckBluetoothState(Activity activity, boolean askToEnable) throws Exception {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            throw new Exception("Bluetooth not supported");
        }
        int state = BluetoothAdapter.getDefaultAdapter().getState();
        if (state != BluetoothAdapter.STATE_ON && askToEnable) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            throw new Exception("Bluetooth Start Requested");
        }
        return state;
    }

    public void CheckPairing(String name) throws Exception {
        if (getFirstPairedDevice(name) == null) {
            throw new Exception("Pairing Error");
        }
    }

    /**
     * The first bonded device whose name contains name, or null.
     */
    public BluetoothDevice getFirstPairedDevice(String name) {
        Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                if (device.getName() != null && device.getName().contains(name)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Connects to the device on a thread of its own. The secure socket is used either way.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure, Pipe pipe,
                                     BluetoothStatusHandler handler) {
        stop();
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
            // no socket: the link thread reports the failure
        }
        mLink = new LinkThread(socket, null, pipe, handler);
        mLink.start();
    }

    /**
     * Waits, on a thread of its own, for the legacy scale to connect to the phone.
     */
    public synchronized void beginListener(Pipe pipe, BluetoothStatusHandler handler) {
        stop();
        BluetoothServerSocket serverSocket = null;
        try {
            serverSocket = mAdapter.listenUsingRfcommWithServiceRecord("Scale", SPP_UUID);
        } catch (IOException e) {
            // no server socket: the link thread reports the failure
        }
        mLink = new LinkThread(null, serverSocket, pipe, handler);
        mLink.start();
    }

    /**
     * Sends to the connected scale; does nothing while no link is connected.
     */
    @Override
    public void write(byte[] bytes) {
        BluetoothSocket socket;
        synchronized (this) {
            socket = mLink != null ? mLink.mSocket : null;
        }
        if (socket != null && socket.isConnected()) {
            try {
                socket.getOutputStream().write(bytes);
            } catch (IOException e) {
                // the link thread reports the lost link
            }
        }
    }

    /**
     * Ends the current link quietly: no report follows.
     */
    public synchronized void stop() {
        if (mLink != null) {
            closeQuietly(mLink.mServerSocket);
            closeQuietly(mLink.mSocket);
            mLink = null;
        }
    }

    /**
     * Ends the link if it is still the current one, and says whether it was.
     */
    private synchronized boolean end(LinkThread link) {
        if (mLink != link) {
            return false;
        }
        stop();
        return true;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private class LinkThread extends Thread {
        private final BluetoothServerSocket mServerSocket;
        private final Pipe mPipe;
        private final BluetoothStatusHandler mHandler;
        private BluetoothSocket mSocket;

        LinkThread(BluetoothSocket socket, BluetoothServerSocket serverSocket, Pipe pipe,
                   BluetoothStatusHandler handler) {
            mSocket = socket;
            mServerSocket = serverSocket;
            mPipe = pipe;
            mHandler = handler;
        }

        @Override
        public void run() {
            String reason = "Connection failed";
            try {
                if (mServerSocket != null) {
                    BluetoothSocket socket = mServerSocket.accept();
                    closeQuietly(mServerSocket);
                    synchronized (BluetoothConnection.this) {
                        if (mLink != this) {
                            closeQuietly(socket);
                            return;
                        }
                        mSocket = socket;
                    }
                } else if (mSocket != null) {
                    mSocket.connect();
                } else {
                    throw new IOException("No socket");
                }
                reason = "Connection lost";
                InputStream in = mSocket.getInputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) != -1 && mLink == this) {
                    mPipe.sink().write(ByteBuffer.wrap(buffer, 0, count));
                }
            } catch (IOException e) {
                // reported below, unless the link was stopped
            }
            if (end(this)) {
                mHandler.onSourceDisrupted(reason);
            }
        }
    }
}
