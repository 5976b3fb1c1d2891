/*
 * Connection kinds, each with a fixed numeric ID from 1 to 4 returned by getID.
 */
package com.garrarix.util;

public enum ConnectionTypes {
    USB(1), Bluetooth(2), BluetoothLE(3), Demo(4);

    private int id;

    ConnectionTypes(int id){
        this.id = id;
    }

    public int getID(){
        return id;
    }
}
