/*
 * Holds app-wide mutable state in public static fields: live wheel readings, the current memory
 * slot, weight units and resolution, battery levels, mode flags, and flags recording which dialogs
 * were shown so they can be restored after resume or rotation. It also stores a 16-bit system ID
 * that is parsed from hex and formatted back.
 */
package com.Jaldalix.GarraRix.Utility;

import com.Jaldalix.GarraRix.DataStructure.DSMemorySlots;

import java.nio.ByteBuffer;

public class StorageFactory {
    public static int   currentAngle = 0;
    public static int tempAngle = 0;
    /**
     * -20000 is the marker that WeightFormatter shows as "No Data" and IsWeightValid rejects, so
     * each wheel starts with no reading.
     */
    public static  double[] liveWheelValues = {-20000, -20000, -20000, -20000 };
    public static  DSMemorySlots currentMemoryValues = new DSMemorySlots();
    public static int currentMemoryIndex;
    public static int weightResolution = 1;     // default whole numbers
    public static float unitsOfWeight = 1;
    public static String resolutionPartialPct = "0.00";       // default 2 decimal of percentage when needed
    public static BatteryLevel[] batteryLevels = {BatteryLevel.empty, BatteryLevel.empty, BatteryLevel.empty, BatteryLevel.empty};
    public static boolean demoMode = false;
    public static boolean btStartRequested = false;
    static char sysId;
    //following used to check for state change during resume
    public static  boolean settingsPwdAlertKeyboardShown = false;
    public static boolean settingsPwdAlertShown = false;
    public static boolean calibrationAlertShown = false;

    //following used to check for state change during rotation
    public static boolean zeroDialogShown = false;
    public static boolean saveToMemoryDialogShown = false;
    public static boolean noSourceDialogShown = false;

    public static String getSysIdString() {
        return String.format("%04X", (int) sysId);
    }

    public static char getSysIdChar() {
        return sysId;
    }

    /**
     * Parses hex and keeps only the low 16 bits, high byte first. For example, "1A2B" gives char
     * 0x1A2B and getSysIdString returns "1A2B", while "12345" keeps only 0x2345. Non-hex text
     * throws NumberFormatException.
     */
    public static void setSysId(String sysHexString) {
        int i = Integer.parseInt(sysHexString.trim(), 16);
        byte[] b = new byte[2];
        b[0] = (byte)((i & 0xff00) >> 8);
        b[1] = (byte)(i & 0x00ff);
        ByteBuffer bbuff = ByteBuffer.wrap(b);
        sysId = bbuff.getChar();
    }

    /**
     * An enum to represent the various battery level values.
     */
    public enum BatteryLevel {
        empty, poor, fair, good
    }

}
