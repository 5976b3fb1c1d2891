/*
 * Names the scale devices the Bluetooth service looks for among paired devices, the serial-port
 * service UUID and two Bluetooth state codes.
 */
package com.garrarix.service;

import java.util.UUID;

public class BTConstants {
    public final static String DEVICE_NAME = "Garrarix LS";
    public final static Object LEGACY_SCALE_DEVICE = "Garrarix LS3";
    // UUID used for connecting to serial devices.
    public final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int BLUETOOTH_RUNNING = 1;
    public static final int BLUETOOTH_STARTREQUESTED = 5;
}
