/*
 * Loads and saves the app settings in the Settings table, converting the text AppMode column and
 * the integer SkinID column to and from the AppModes and Skins enums. Reads use the first row,
 * while updates have no where clause and so write every row. Each method opens the shared database
 * and closes it before returning.
 */
package com.Jaldalix.GarraRix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.Jaldalix.GarraRix.DataStructure.AppModes;
import com.Jaldalix.GarraRix.DataStructure.DSSettings;
import com.Jaldalix.GarraRix.DataStructure.Skins;

public class SettingsDataAccess extends BaseDataAccess{
	private final AppDatabase database;
	String TABLE_NAME = "Settings";
	 
	public SettingsDataAccess(Context context) {
		
		database = AppDatabase.getInstance(context);
	}
	
	public void open(){
		database.open();
	}
	
	
	public void close()
	{
		database.close();
	}
	
	/**
	 * Returns null if opening the database throws. Otherwise it returns an object filled from the
	 * first row, or left unfilled when the table is empty.
	 */
	public DSSettings GetSettingsDetails(){
		DSSettings dss = new DSSettings();
		
		try
		{
			database.open();    
		}
		catch(SQLException e)
		{
			return null;
		}
		Cursor c = database.rawQuery("select * from " + TABLE_NAME);
		GetDataToSettingsObject(dss,c);
		this.close(database, c);
		return dss;
	}
	
	/**
	 * Columns are read by position: index 7 is skipped, and indices 8 and 9 must hold AppMode and
	 * SkinID.
	 */
	private void GetDataToSettingsObject(DSSettings dss, Cursor c){
		if (c.getCount() > 0) {
			c.moveToFirst();
			dss.id = c.getInt(0);
			dss.currentAngle = c.getInt(1);
			dss.secretCode = c.getString(2);
			dss.car = c.getInt(3);
			dss.WeightResolution = c.getInt(4);
			dss.weightUnit = c.getInt(5);
			dss.partialPer = c.getInt(6);
			String appModeStr = c.getString(8);

			// unknown values leave the app mode unchanged
			switch(appModeStr) {
				case "Economy":
					dss.appmode = AppModes.ECONOMY;
					break;
				case "LegacyFull":
					dss.appmode = AppModes.LEGACY_FULL;
					break;
				case "Deluxe":
					dss.appmode = AppModes.DELUXE;
					break;
				case "Full":
					dss.appmode = AppModes.FULL;
					break;
				default:
					break;
			}

			// Both 0 and 1 load as RED, so a stored NONE (0) reads back as RED; any other number
			// leaves skinID at the DSSettings default.
			int skinIndex = c.getInt(9);
			switch(skinIndex) {
				case 0:
				case 1:
					dss.skinID = Skins.RED;
					break;
				case 2:
					dss.skinID = Skins.INDUSTRIAL;
					break;
				default:
					break;
			}
		} 
	}
	
	/**
	 * Only a 4-character secret code is written, so any other length keeps the stored value. A
	 * null appmode or skinID also leaves its column as it is. The result is the number of rows
	 * changed.
	 */
	public long UpdateSettings(DSSettings dss){
        database.open();
        ContentValues values = new ContentValues();
        values.put("CurrentAngle", dss.currentAngle);
        if (dss.secretCode.length() == 4)
        	values.put("SecretCode", dss.secretCode);
        values.put("Car", dss.car);
        values.put("WeightResolution", dss.WeightResolution);
        values.put("WeightUnit", dss.weightUnit);
        values.put("PartialPer", dss.partialPer);
        if (dss.appmode != null) {
			switch (dss.appmode) {
				case ECONOMY:
					values.put("AppMode", "Economy");
					break;
				case LEGACY_FULL:
					values.put("AppMode", "LegacyFull");
					break;
				case DELUXE:
					values.put("AppMode", "Deluxe");
					break;
				case FULL:
					values.put("AppMode", "Full");
					break;
				// NONE is saved as the text None, which the read mapping doesn't match, so reading
				// it back leaves appmode at its default.
				case NONE:
					values.put("AppMode", "None");
					break;
				default:
					break;
			}
		}
		if (dss.skinID != null) {
			// SkinID codes are RED 1, INDUSTRIAL 2 and NONE 0; 1 and 2 match the read mapping.
			switch (dss.skinID) {
				case RED:
					values.put("SkinID", 1);
					break;
				case INDUSTRIAL:
					values.put("SkinID", 2);
					break;
				case NONE:
					values.put("SkinID", 0);
					break;
				default:
					break;
			}
		}

        long result = database.update(TABLE_NAME, values, null , null);
		database.close();
        
        return result;  
	}
	
	/**
	 * Writes the value into every row and returns the number of rows changed.
	 */
	public long UpdateCurrentAngle(int currentAngle){
        database.open();
        ContentValues values = new ContentValues();
        values.put("CurrentAngle", currentAngle);
        long ret = database.update(TABLE_NAME, values, null , null);
		database.close();
        
        return ret; 
	}
	
	/**
	 * Unlike UpdateSettings, this applies no length check to the code.
	 */
	public long UpdateSecretCode(String secretCode){
        database.open();
        ContentValues values = new ContentValues();
        values.put("SecretCode", secretCode);
        long ret = database.update(TABLE_NAME, values, null , null);
		database.close();
        
        return ret; 
	}
	

}
