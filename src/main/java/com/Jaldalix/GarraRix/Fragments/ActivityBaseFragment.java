/*
 * Base fragment that reads its mode, skin and layout flags from arguments and formats wheel
 * weights for display. ParseArgs fills the protected fields from the bundle keys that the pager
 * adapter writes. toWeightDisplay takes a value in pounds, divides it by
 * StorageFactory.unitsOfWeight, then applies StorageFactory.weightResolution. The sentinel values
 * -20000 and -10000 are shown as text, and IsWeightValid rejects them.
 */
package com.Jaldalix.GarraRix.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.Jaldalix.GarraRix.Constants.Constants;
import com.Jaldalix.GarraRix.DataStructure.AppModes;
import com.Jaldalix.GarraRix.DataStructure.Skins;
import com.Jaldalix.GarraRix.R;
import com.Jaldalix.GarraRix.Utility.StorageFactory;

import java.text.DecimalFormat;

public abstract class ActivityBaseFragment extends Fragment {

    protected  boolean  _sunlight = false;
    protected  AppModes _appMode;
    protected  Skins _skin;
    protected  boolean  _largeLandscape;
    protected boolean _showFragToasts = false;    //display debug toasts as part of fragment.

    public String toWeightDisplay(double wheelValueLBs) {

        String str;

        // The "0.0" pattern always shows exactly one decimal; only the half and tenths branches
        // use it.
        DecimalFormat wholeNumbersFormat = new DecimalFormat("0.0");

        // The sentinels are checked on the raw value before conversion, so they show as the
        // no-data string or "----" in any unit.
        if (wheelValueLBs == -20000) {
            str = getResources().getString(R.string.no_data);
        } else if (wheelValueLBs == -10000) {
            str = "----";
        } else {
            // For example, 100 with a divisor of 2.20462 gives about 45.36, while a divisor of 1
            // leaves the value unchanged.
            double wheelweightCurrentUnits = (wheelValueLBs / StorageFactory.unitsOfWeight);

            // At or above 10000 in the current unit, resolution is ignored and the value is
            // rounded to a whole number.
            if (wheelweightCurrentUnits >= Constants.MAX_WEIGHT_IN_TENTHS)
            {
                str = String.valueOf (Math.round(wheelweightCurrentUnits));
            }
            else
            {
                //Allow display to say 0.0
                if (wheelweightCurrentUnits > -0.05 && wheelweightCurrentUnits < 0.05)
                {
                    // Without this clamp, DecimalFormat would render a value such as -0.03 as
                    // "-0.0" in tenths mode.
                    wheelweightCurrentUnits = 0;
                }
                switch (StorageFactory.weightResolution) {
                    case 1: {
                        // whole number
                        str = String.valueOf(Math.round(wheelweightCurrentUnits));
                        break;
                    }
                    // The value is rounded to the nearest half: 12.3 × 2 = 24.6, which rounds to
                    // 25, and 25 / 2 gives "12.5"; a tie such as 12.25 × 2 = 24.5 rounds up to
                    // 12.5.
                    case 2:
                    {
                        //half number
                        str = wholeNumbersFormat.format(Math.round (wheelweightCurrentUnits*2)/2.0);
                        break;
                    }
                    case 3:
                    {
                        //tenths number
                        str = wholeNumbersFormat.format(wheelweightCurrentUnits);
                        break;
                    }
                    // Any resolution other than 1, 2 or 3 shows this text instead of a number.
                    default:
                        str = "invalid resolution";
                        break;

                }
            }

        }

        return str;
    }

    /**
     * Returns false only for the two sentinels; any other value, including a negative one, counts
     * as valid.
     */
    public boolean IsWeightValid(double liveWheelValues) {
        if(liveWheelValues == -20000 || liveWheelValues == -10000 )
            return false;

        return true;
    }

    /**
     * A null bundle leaves every field unchanged. A missing boolean key reads as false. A missing
     * AppMode or Skin key returns null, and switching on a null String throws
     * NullPointerException. An unknown name leaves that field at its previous value.
     */
    protected void ParseArgs(Bundle args) {

        if(args != null) {
            _sunlight = args.getBoolean("FragTypeSunlight");
            _largeLandscape = args.getBoolean("LargeLandscape");

            String appMode = args.getString("AppMode");
            switch (appMode) {
                case "LEGACY_FULL":
                    _appMode = AppModes.LEGACY_FULL;
                    break;
                case "ECONOMY":
                    _appMode = AppModes.ECONOMY;
                    break;
                case "FULL":
                    _appMode = AppModes.FULL;
                    break;
                case "NONE":
                    _appMode = AppModes.NONE;
                    break;
                case "DELUXE":
                    _appMode = AppModes.DELUXE;
                    break;
                default:
                    break;
            }

            String skin = args.getString("Skin");
            switch (skin) {
                // NONE is folded into RED, so after parsing _skin is only ever RED, INDUSTRIAL or
                // its previous value.
                case "NONE":
                case "RED":
                    _skin = Skins.RED;
                    break;
                case "INDUSTRIAL":
                    _skin = Skins.INDUSTRIAL;
                    break;
                default:
                    break;
            }
        }
    }

}
