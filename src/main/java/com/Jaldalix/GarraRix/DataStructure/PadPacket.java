/*
 * Holds four float fields and a check that treats the sentinels -20000 and -10000 as error values
 * rather than weights.
 */
package com.Jaldalix.GarraRix.DataStructure;

public class PadPacket {

    public float LF;
    public float RF;
    public float LR;
    public float RR;

    public PadPacket() {
        LF = 0;
        LR = 0;
        RF = 0;
        RR = 0;
    }

    public boolean IsErrorWeight(float val)
    {
        if (val == -20000 || val == -10000)
            return true;
        else
            return false;
    }
}
