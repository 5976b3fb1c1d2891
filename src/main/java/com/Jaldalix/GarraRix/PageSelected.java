/*
 * Callbacks for page selection, one for each named page plus a general one.
 */
package com.Jaldalix.GarraRix;

public interface PageSelected {
	void FireOnWheelPageSelected();
	void FireOnSunlightPageSelected();
	void FireOnSettingsPageSelected();

	void FireOnPageSelected();
}
