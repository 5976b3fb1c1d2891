/*
 * Settings record; the numeric fields and secretCode start at zero or empty, while appmode and
 * skinID stay null until they are assigned.
 */
package com.Jaldalix.GarraRix.DataStructure;

public class DSSettings {
    public int id;
    public int currentAngle;
    public String secretCode;
    public int car;
    public int WeightResolution;
    public int weightUnit;
    public int partialPer;

    public AppModes appmode;
    public Skins skinID;

    public DSSettings() {
        id = 0;
        currentAngle = 0;
        secretCode = "";
        car = 0;
        WeightResolution = 0;
        weightUnit = 0;
        partialPer = 0;
    }
}
