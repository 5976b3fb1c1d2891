/*
 * Holds the app's shared constants: calibration bounds, a pounds-per-kilogram factor, battery
 * thresholds, handler message codes, page ids, weight display limits, Bluetooth settings and
 * memory slot counts. Interface fields are implicitly public static final, so the mixed modifiers
 * make no difference.
 */
package com.Jaldalix.GarraRix.Constants;

public interface Constants {

    public static final String LOG_TAG = "JaldaLix";
    static final int CALIBRATION_MIN_VALUE = 90;
    static final int CALIBRATION_MAX_VALUE = 1010;
    /**
     * The kg bounds equal the integer bounds divided by LBSTOKG, for example 90 / 2.20462 ≈ 40.823
     * and 1010 / 2.20462 ≈ 458.129.
     */
    static final float CALIBRATION_MIN_VALUE_KG = 40.823f;
    static final float CALIBRATION_MAX_VALUE_KG = 458.129f;

    static final float LBSTOKG = 2.20462f;

    static final int DEV_BAT_GREEN= 20;
    static  final int DEV_BAT_YELLOW = 11;


    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int BLUETOOTH_RUNNING = 1;
    public static final int PAGE_SUNLIGHT = 10;
    public static final int PAGE_COLOR = 11;
    public static final int PAGE_SETTINGS = 12;

    public static final int BATTERY_GREEN_VALUE = 20;
    public static final int BATTERY_YELLOW_VALUE = 10;
    public static final int BATTERY_YELLOW_BLINK_VALUE = 0;

    /**
     * toWeightDisplay compares the converted weight against this value and rounds to a whole
     * number at or above 10000, whatever the resolution setting.
     */
    public static final int MAX_WEIGHT_IN_TENTHS = 10000;
    public static final int MIN_WEIGHT_CALC_DISPLAY = 10;
    public static final int BLUETOOTH_STARTREQUESTED = 5;

    public static final int BLUETOOTH_TIMEOUT = 10000;

    public static  final  String PAIRING_DEVICE_SEARCHSTRING = "Garrarix LS";
    public static final int TOTAL_MEMORY_SLOTS = 50;
    public static final int TOTAL_MEMORY_SLOTS_ECON = 10;
}
