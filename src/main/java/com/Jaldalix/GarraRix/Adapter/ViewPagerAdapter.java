/*
 * Builds the pager's pages once, in the constructor: two in ECONOMY mode (a WheelWeight with
 * FragTypeSunlight false, then Settings, both given the INDUSTRIAL skin) and three in any other
 * mode (sunlight WheelWeight, non-sunlight WheelWeight, then Settings, all given the caller's
 * skin). Each page gets its mode, skin and layout flag as bundle arguments, under the same keys
 * that ActivityBaseFragment.ParseArgs reads. The fragments list backs getItem, getCount and the
 * typed getters. The getters' fixed indices depend on the add order used here. instantiateItem
 * swaps in the fragments that the FragmentManager restores, so the getters return the pages that
 * are actually shown.
 */
package com.Jaldalix.GarraRix.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.Jaldalix.GarraRix.DataStructure.AppModes;
import com.Jaldalix.GarraRix.DataStructure.Skins;
import com.Jaldalix.GarraRix.Fragments.Settings;
import com.Jaldalix.GarraRix.Fragments.WheelWeight;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private AppModes _appMode;

    public ViewPagerAdapter(Context context, FragmentManager fm, AppModes appMode, Skins skin,Boolean largeLandscape)
    {
        super(fm);

        // The getters below check this value again later to decide which index each page sits at.
        _appMode = appMode;

        // appMode must not be null, because its toString() is stored in every bundle; a null value
        // falls into the else branch and throws there.
        if(_appMode == AppModes.ECONOMY)
        {
            // ECONOMY ignores the skin parameter, so both economy pages always get INDUSTRIAL.
            Skins tmpSkin = Skins.INDUSTRIAL;

            Bundle args = new Bundle();
            args.putString("AppMode",appMode.toString());
            args.putBoolean("LargeLandscape",largeLandscape);
            args.putString("Skin",tmpSkin.toString());
            args.putBoolean("FragTypeSunlight",false);
            WheelWeight colorWheelWeightFragment=new WheelWeight();
            colorWheelWeightFragment.setArguments(args);

            // With no sunlight page in economy mode, this non-sunlight WheelWeight takes index 0
            // and Settings takes index 1.
            fragments.add(colorWheelWeightFragment);

            Bundle argsSettings = new Bundle();
            argsSettings.putString("AppMode",appMode.toString());
            argsSettings.putBoolean("LargeLandscape",largeLandscape);
            argsSettings.putString("Skin",tmpSkin.toString());

            Settings colorSettingsFragment = new Settings();
            colorSettingsFragment.setArguments(argsSettings);

            fragments.add(colorSettingsFragment);

        }
        else
        {
            Bundle args = new Bundle();
            args.putString("AppMode",appMode.toString());
            args.putBoolean("LargeLandscape",largeLandscape);
            args.putString("Skin",skin.toString());
            args.putBoolean("FragTypeSunlight",true);
            WheelWeight sunlightWheelWeightFragment=new WheelWeight();
            sunlightWheelWeightFragment.setArguments(args);

            // In the non-economy modes the order is sunlight at index 0, non-sunlight at index 1
            // and Settings at index 2.
            fragments.add(sunlightWheelWeightFragment);


            Bundle colorArgs = new Bundle();
            colorArgs.putString("AppMode",appMode.toString());
            colorArgs.putBoolean("LargeLandscape",largeLandscape);
            colorArgs.putString("Skin",skin.toString());
            colorArgs.putBoolean("FragTypeSunlight",false);
            WheelWeight colorWheelWeightFragment=new WheelWeight();
            colorWheelWeightFragment.setArguments(colorArgs);

            fragments.add(colorWheelWeightFragment);

            Bundle argsSettings = new Bundle();
            argsSettings.putString("AppMode",appMode.toString());
            argsSettings.putBoolean("LargeLandscape",largeLandscape);
            argsSettings.putString("Skin",skin.toString());

            Settings colorSettingsFragment = new Settings();
            colorSettingsFragment.setArguments(argsSettings);

            fragments.add(colorSettingsFragment);
        }
    }

    /**
     * Returns the prebuilt instance rather than creating one; a position at or above getCount()
     * throws IndexOutOfBoundsException.
     */
    @Override
    public Fragment getItem(int position) {

        return fragments.get(position) ;
    }

    /**
     * After the activity is rebuilt, the FragmentManager hands back the pages it restored instead
     * of calling getItem; those are kept in place of the prebuilt ones.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Without this write, the getters would keep returning the prebuilt fragments, which are
        // never attached after a restore.
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {

        // This is 2 in ECONOMY mode and 3 in any other mode.
        return fragments.size();
    }

    /**
     * Returns null in ECONOMY mode because no sunlight page exists there, so callers must check
     * for null.
     */
    public WheelWeight getSunlightFrag()
    {
        if( _appMode == AppModes.ECONOMY)
        {
            return null;
        }
        else
        {
            return (WheelWeight)fragments.get(0);
        }

    }

    /**
     * ECONOMY moves each page down one slot: this page is at index 0 in ECONOMY and index 1
     * otherwise, and Settings is at 1 versus 2.
     */
    public WheelWeight getColorFrag()
    {
        if( _appMode == AppModes.ECONOMY)
        {
            return (WheelWeight)fragments.get(0);
        }
        else
        {
            return (WheelWeight)fragments.get(1);
        }
    }

    public Settings getSettingsFrag()
    {
        if(_appMode == AppModes.ECONOMY)
        {
            return (Settings)fragments.get(1);
        }
        else
        {
            return (Settings)fragments.get(2);
        }
    }

    /**
     * Unlike the typed getters, this does no cast, so it serves any position below getCount().
     */
    public Fragment getFragFromPosition(int currentItem) {

        return fragments.get(currentItem);
    }
}
