/*
 * Pairs a name with an order number, defaulting to empty and zero.
 */
package com.Jaldalix.GarraRix.DataStructure;

public class DSWheelOrder {
    public String name;
    public int order;

    public DSWheelOrder() {
        name = "";
        order = 0;
    }
}
