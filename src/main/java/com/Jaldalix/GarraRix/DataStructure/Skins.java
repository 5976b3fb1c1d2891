/*
 * Skin choices; ActivityBaseFragment.ParseArgs folds NONE into RED.
 */
package com.Jaldalix.GarraRix.DataStructure;

public enum Skins
{
    NONE,
    RED,
    INDUSTRIAL
}
