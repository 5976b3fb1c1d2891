/*
 * Plain record pairing an index with an item string and its id.
 */
package com.Jaldalix.GarraRix.DataStructure;

public class DSWheelItemIndex {
    public int id;
    public int index;
    public String item;
    public int itemId;

    public DSWheelItemIndex() {
        id = 0;
        index = 0;
        item = "";
        itemId = 0;
    }
}
