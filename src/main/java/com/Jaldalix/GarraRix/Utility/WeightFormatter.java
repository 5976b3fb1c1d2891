package com.Jaldalix.GarraRix.Utility;

import com.Jaldalix.GarraRix.Constants.Constants;

import java.text.DecimalFormat;

/**
 * Turns pound values into display strings, converting units and applying the resolution from
 * StorageFactory.
 */
public class WeightFormatter {

    private float unitsOfWeight;
    private int weightResolution;

    public  WeightFormatter(){
    }

    public void setUnitsOfWeight(float units){
        unitsOfWeight = units;
    }

    public void setWeightResolution(int res){
        weightResolution = res;
    }

    /**
     * -10000 shows "----" and -20000 shows "No Data". These markers are matched before any unit
     * conversion.
     */
    public String toWeightDisplay(double wheelValueLBs) {

        String toString;
        double wheelweightCurrentUnits;

        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        // Initial toString value is lb based
        if (wheelValueLBs == -10000) {
            toString = "----";
        }
        // return "No Data" if no data (-20000)
        else if (wheelValueLBs == -20000) {
            toString = "No Data";
        } else {

            // convert to current units from base unit of pounds
            wheelweightCurrentUnits = wheelValueLBs / StorageFactory.unitsOfWeight;

            // large values are shown as whole numbers
            if (wheelweightCurrentUnits >= Constants.MAX_WEIGHT_IN_TENTHS) {
                toString = String.valueOf(Math.round(wheelweightCurrentUnits));
                return toString;
            }
            else
            if ( (wheelweightCurrentUnits > -0.1)
            && (wheelweightCurrentUnits < 0.1)
                    ) {
                // Snapping values within 0.1 of zero to 0 stops the formatter from printing "-0.0"
                // for readings such as -0.04.
                wheelweightCurrentUnits = 0;
            }
            switch (StorageFactory.weightResolution) {
                case 1: // xxxx #'s
                    // Math.round rounds halves upward, so 12.5 gives 13 and -12.5 gives -12.
                    toString = String.valueOf(Math.round(wheelweightCurrentUnits));
                    break;
                case 2: // xxx.5 #'s
                    // Rounds to the nearest half, e.g. 12.3 doubles to 24.6, rounds to 25, and
                    // gives "12.5".
                    toString = decimalFormat.format(Math.round(wheelweightCurrentUnits * 2) / 2.0);
                    break;
                case 3: // xxx.x #'s
                    toString = decimalFormat.format(wheelweightCurrentUnits);
                    break;
                default:
                    toString = "invalid resolution";
            }
        }

        return toString;
    }

    // Returns false for the no-data (-20000) and invalid-data (-10000) markers.
    public boolean IsWeightValid(double weightValue){
        boolean valid = true; // assume the best

        if (
             (weightValue == -20000) // no reported value
        ||   (weightValue == -10000) // value that cannot be worked with
            )
            valid = false;

        return valid;
    }
}
