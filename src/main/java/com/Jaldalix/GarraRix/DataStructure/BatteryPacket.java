/*
 * Holds four integer battery fields, each zero until assigned.
 */
package com.Jaldalix.GarraRix.DataStructure;

public class BatteryPacket {

    public int lf;
    public int rf;
    public int lr;
    public int rr;

    public BatteryPacket() {
        lf = 0;
        lr = 0;
        rf = 0;
        rr = 0;
    }

}
