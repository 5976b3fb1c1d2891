/*
 * Service that owns the scale's Bluetooth link and the parser that turns the link's bytes into
 * packets. It passes results to the UI handler that the application supplies on bind. Connecting,
 * reconnecting and switching to demo data all run through one status callback. Clients reach it
 * through startConnection or switchMode, and the link reports its own drops to it. The callback
 * stops the link, rebuilds it over a shared pipe and starts a DataParser or a DemoParser. Parsed
 * packets return through a parser handler that packs weight and battery readings into message
 * bundles, and calibration and heartbeat calls go to whatever parser is current.
 */
package com.garrarix.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.Jaldalix.GarraRix.Utility.StorageFactory;
import com.garrarix.dataparser.DataParser;
import com.garrarix.dataparser.DemoParser;
import com.garrarix.parsing.interfaces.Parser;
import com.garrarix.parsing.packets.Packet;
import com.garrarix.parsing.packets.PacketValueFilter;
import com.garrarix.parsing.types.PacketTypes;
import com.garrarix.parsing.types.Pad;
import com.garrarix.util.ScaleApplication;
import com.garrarix.util.SystemUtil;

import java.io.IOException;
import java.nio.channels.Pipe;

import garrarix.librarybtproject.bluetooth.BluetoothConnection;
import garrarix.librarybtproject.bluetooth.BluetoothStatusHandler;
import garrarix.librarybtproject.connection.Connection;

public class BTParserService extends Service {
    public BTParserService(){
    }

    public static final int REQUEST_ENABLE_BT = 1;
    final Service selfRef  = this;
    BluetoothConnection connectionBT = null;
    /**
     * Set true only after a DataParser has been started on a rebuilt link. The no-adapter,
     * Bluetooth-off and pairing-failure branches reset it, and the demo branch leaves it as it
     * was.
     */
    private boolean isConnected = false;
    /**
     * Reset to zero whenever an operational packet carries a foreign system ID.
     */
    int prevPacketCounter = 0;
    private BluetoothStatusHandler statusHandler;
    private Parser.ParserHandler handler;
    /**
     * The one active parser, either a DataParser or a DemoParser. It is replaced only inside the
     * status callback and is null until the first connection attempt.
     */
    private Parser _parser;
    /**
     * Handed to both the link and the DataParser, and reopened by the status callback when its
     * source is closed.
     */
    private Pipe iPipe;
    /**
     * Static, so every instance shares it and it keeps the last value set by onBind. Messages are
     * delivered by calling handleMessage directly, which runs it on the calling thread instead of
     * queuing it.
     */
    private static Handler mUIHandler = null;
    public BluetoothDevice bluetoothDevice;
    Connection _connectionOutput;
    public int btstate;

    private final IBinder mBinder = new BTParserBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // The cast requires the app to run under ScaleApplication, which supplies the handler that
        // receives every UI message.
        ScaleApplication app = (ScaleApplication) getApplication();
        mUIHandler = app.getHandler();

        return mBinder;
    }

    /**
     * Reuses the connect path under a reason that suppresses LostConnection.
     * StorageFactory.demoMode at the moment of the call decides between demo data and Bluetooth.
     */
    public void switchMode(){
        statusHandler.onSourceDisrupted("SwitchMode");
    }

    public class BTParserBinder extends Binder {

        public BTParserService getService() {
            // Return this instance so clients can call public methods
            return BTParserService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();



        try {
            iPipe = Pipe.open();
        } catch (IOException e) {
            e.printStackTrace();
        }

        connectionBT = new BluetoothConnection(BluetoothAdapter.getDefaultAdapter());

        statusHandler = new BluetoothStatusHandler() {
            @Override
            public void onSourceDisrupted(String reason) {
                // Only disruptions raised by the link itself are reported as LostConnection. The
                // internal reasons OnStart and SwitchMode reconnect without telling the UI.
                if(!reason.contentEquals("OnStart") && !reason.contentEquals("SwitchMode")) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("PacketType", "LostConnection");
                    bundle.putString("Reason", reason);
                    msg.setData(bundle);
                    if (null != mUIHandler) {
                        mUIHandler.handleMessage(msg);
                    }
                }


                // The old link is stopped before either branch rebuilds or replaces the data
                // source.
                connectionBT.stop();
                if (StorageFactory.demoMode) {
                    if (null!= connectionBT) connectionBT.stop();
                    // Compares the exact class name, so only a DataParser is swapped out. An
                    // existing DemoParser is left running rather than restarted.
                    if(null != _parser && _parser.getClass().getName().equals("com.garrarix.dataparser.DataParser")) {
                        _parser.stopParsing();
                        _parser = null;
                    }
                    if(null == _parser) {
                        _parser = new DemoParser(handler);
                        _parser.startParsing();
                    }
                } else {
                    BluetoothAdapter btAdapter = BluetoothAdapter
                            .getDefaultAdapter();

                    // With no adapter the service stops itself, and no UI message is sent for this
                    // case.
                    if (btAdapter == null) // Device does not support Bluetooth
                    {
                        isConnected = false;
                        selfRef.stopSelf();
                        return;
                    }

                    // With Bluetooth switched off, the UI gets BluetoothOff and no link is
                    // attempted. A later startConnection retries, since isConnected stays false.
                    if (!btAdapter.isEnabled()) {
                        isConnected = false;
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("PacketType", "BluetoothOff");
                        msg.setData(bundle);
                        if (null != mUIHandler) {
                            mUIHandler.handleMessage(msg);

                        }
                    } else
                    {
                        try {
                            connectionBT.CheckPairing(BTConstants.DEVICE_NAME);
                        } catch (Exception e) {
                            isConnected = false;
                            // Only an exception whose message is exactly "Pairing Error" reaches
                            // the UI. Any other failure ends the attempt silently with isConnected
                            // false.
                            if (e.getMessage().equals("Pairing Error")) {
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("PacketType", "PairingError");
                                msg.setData(bundle);
                                if (null != mUIHandler) {
                                    mUIHandler.handleMessage(msg);
                                }
                            }
                            return;
                        }
                        // The first paired device carrying the scale's name becomes the target.
                        bluetoothDevice = connectionBT.getFirstPairedDevice(BTConstants.DEVICE_NAME);
                        try {
                            // A stopped DataParser closed the pipe's source; the link and the new
                            // parser then share a fresh pipe.
                            if (!iPipe.source().isOpen()) {
                                iPipe = Pipe.open();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The legacy scale model goes through beginListener and other models
                        // through connect. Both receive iPipe and this same callback, so a drop
                        // the link reports re-enters this method.
                        if (bluetoothDevice.getName().equals(BTConstants.LEGACY_SCALE_DEVICE)) {
                            connectionBT.beginListener(iPipe, statusHandler);
                        } else {
                            connectionBT.connect(bluetoothDevice, false, iPipe, statusHandler);
                        }
                        // An existing DataParser is kept and only given the link again. Any other
                        // parser is stopped and replaced by a DataParser built on the current
                        // pipe.
                        if (null != _parser && _parser.getClass().getName().equals("com.garrarix.dataparser.DataParser")) {
                            ((DataParser)_parser).connection(connectionBT);

                        } else {
                            if (null != _parser) {
                                _parser.stopParsing();
                                _parser = null;
                            }
                            _parser = new DataParser(handler, iPipe, connectionBT);
                            ((DataParser)_parser).connection(connectionBT);
                        }
                        // Runs on both paths, so a kept DataParser also gets startParsing again.
                        _parser.startParsing();
                        isConnected = true;
                    }

                }
            }
        };

        // Turns packets from whichever parser is active into UI messages, and ignores onMessage
        // and onException.
        handler = new Parser.ParserHandler() {
            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onException(Exception e) {
            }

            @Override
            public void reportBack(Packet p) {

                Message msg = new Message();
                Bundle bundle = new Bundle();

                // Operational packets from another system are rejected before their type is
                // checked. Only BadSysID, Weight and Battery packets produce a message.
                if(p.type.isOperational) {
                    if(p.systemId != SystemUtil.systemId()) {
                        bundle.putString("PacketType", "BadSysID");
                        msg.setData(bundle);
                        if(null != mUIHandler) {
                            mUIHandler.handleMessage(msg);
                        }
                        prevPacketCounter = 0;
                    } else if (PacketTypes.Types.Weight.equals(p.type.valueType)) {

                        bundle.putString("PacketType", "Weight");

                        // Each pad's reading is extracted from the same packet, so the four values
                        // describe one sample.
                        int valLF = PacketValueFilter.getValue(Pad.LF, p);
                        int valRF = PacketValueFilter.getValue(Pad.RF, p);
                        int valLR = PacketValueFilter.getValue(Pad.LR, p);
                        int valRR = PacketValueFilter.getValue(Pad.RR, p);

                        bundle.putInt("LF_Weight", valLF);
                        bundle.putInt("RF_Weight", valRF);
                        bundle.putInt("LR_Weight", valLR);
                        bundle.putInt("RR_Weight", valRR);

                        msg.setData(bundle);
                        if(null != mUIHandler) {
                            mUIHandler.handleMessage(msg);
                        }

                    } else if (PacketTypes.Types.Battery.equals(p.type.valueType)) {

                        bundle.putString("PacketType", "4PadBatteryLevels");

                        int valLF = PacketValueFilter.getValue(Pad.LF, p);
                        int valRF = PacketValueFilter.getValue(Pad.RF, p);
                        int valLR = PacketValueFilter.getValue(Pad.LR, p);
                        int valRR = PacketValueFilter.getValue(Pad.RR, p);

                        bundle.putInt("LF_Battery", valLF);
                        bundle.putInt("RF_Battery", valRF);
                        bundle.putInt("LR_Battery", valLR);
                        bundle.putInt("RR_Battery", valRR);

                        msg.setData(bundle);
                        if(null != mUIHandler) {
                            mUIHandler.handleMessage(msg);
                        }

                    } else if (PacketTypes.Types.StringPot.equals(p.type.valueType)) {

                        bundle.putString("PacketType", "StringPot");
                        //TODO add the actual values

                    }
                } else {
                    if (PacketTypes.Types.CalibrationCompleted.equals(p.type.valueType)) {
                        //TODO add the actual values

                    }

                }


            }

        };

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With START_NOT_STICKY, the system does not recreate the service after killing it unless
        // another start request arrives. A new link starts only through startConnection.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The link and the parser's thread end with the service.
        connectionBT.stop();
        if (null != _parser) {
            _parser.stopParsing();
        }
        super.onDestroy();
    }

    public void startConnection() {
        statusHandler.onSourceDisrupted("OnStart");
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Each command method forwards to the current parser and does nothing before the first
     * connection attempt has created one.
     */
    public void sendHeartbeat() {
        if(null != _parser) {
            _parser.sendHeartbeat();
        }
    }

    public void sendCalibrateZero(Pad pad) {
        if(null != _parser) {
            _parser.calibrateZero(pad);
        }
    }

    public void sendCalibrateToWeight(Pad pad) {
        if(null != _parser) {
            _parser.calibrateToWeight(pad);
        }
    }

    public void sendCalibrateWeight(Pad pad, int weight) {
        if(null != _parser) {
            _parser.calibrate(pad, weight);
        }
    }

    public void sendCalibrateAbort() {
        if(null != _parser) {
            _parser.abortCalibration();
        }
    }

}
