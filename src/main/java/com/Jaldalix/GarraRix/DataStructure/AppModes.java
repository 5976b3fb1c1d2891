/*
 * Application modes; ECONOMY gets two pager pages, the others three.
 */
package com.Jaldalix.GarraRix.DataStructure;

public enum AppModes
{
    NONE,
    LEGACY_FULL,
    ECONOMY,
    FULL,
    DELUXE
}
