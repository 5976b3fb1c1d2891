/*
 * The three sources data can come from: USB, Bluetooth and test data.
 */
package com.garrarix.util;

public enum GarrarixDataSource {
    USB, Bluetooth, TestData;
}
