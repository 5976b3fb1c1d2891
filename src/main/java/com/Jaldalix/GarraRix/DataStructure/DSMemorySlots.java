/*
 * Record for one memory slot: four boxed double weights plus a name and notes, which default to
 * zero and empty strings so they are not null on a new instance.
 */
package com.Jaldalix.GarraRix.DataStructure;

public class DSMemorySlots {
    public int id;
    public Double leftFront;
    public Double rightFront;
    public Double leftRear;
    public Double rightRear;
    public String name;
    public String notes;

    public DSMemorySlots() {
        id = 0;
        leftFront = 0.0d;
        rightFront = 0.0d;
        leftRear = 0.0d;
        rightRear = 0.0d;
        name = "";
        notes = "";
    }
}
