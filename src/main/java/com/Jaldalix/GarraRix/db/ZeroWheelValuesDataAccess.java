/*
 * Keeps four wheel values in the ZeroWheelValues table. Reads take them from the first row into a
 * DSMemorySlots, and writes put them into every row. UpdateZeroValue resets only the column for
 * one pad.
 */
package com.Jaldalix.GarraRix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.Jaldalix.GarraRix.DataStructure.DSMemorySlots;
import com.garrarix.parsing.types.Pad;

public class ZeroWheelValuesDataAccess extends BaseDataAccess{
	private final AppDatabase database;
	String TABLE_NAME = "ZeroWheelValues";
	private Context mcontext = null;
	
	public ZeroWheelValuesDataAccess(Context context) {
		database = AppDatabase.getInstance(context);
		mcontext = context;
	}
	
	public void open(){
		database.open();
	}
	
	
	public void close()
	{
		database.close();
	}
	
	public DSMemorySlots GetZeroWheelWeightDetails(){
		DSMemorySlots dsms = new DSMemorySlots();
		database.open();
		Cursor c = database.rawQuery("select * from " + TABLE_NAME);
		GetDataToZeroValuesObject(dsms,c);
		this.close(database, c);
		return dsms;
	}
	
	/**
	 * Columns 0 to 3 hold the values in left-front, right-front, left-rear, right-rear order; the
	 * object's id, name and notes are not set.
	 */
	private void GetDataToZeroValuesObject(DSMemorySlots dsms, Cursor c){
		if (c.getCount() > 0) {
			c.moveToFirst();
			dsms.leftFront = c.getDouble(0);
			dsms.rightFront = c.getDouble(1);
			dsms.leftRear = c.getDouble(2);
			dsms.rightRear = c.getDouble(3);
		} 
	}


	/**
	 * Overwrites all four values in every row and returns the number of rows changed.
	 */
	public long UpdateZeroValues(double leftFront, double rightFront, double leftRear, double rightRear){
        database.open();
        ContentValues values = new ContentValues();
        values.put("LeftFront", leftFront);
        values.put("RightFront", rightFront);
        values.put("LeftRear", leftRear);
        values.put("RightRear", rightRear);
        long ret = database.update(TABLE_NAME, values, null , null);
		database.close();
        
        return ret; 
	}
	
	/**
	 * Only the column for the given pad is set to 0. A pad other than LF, RF, LR or RR leaves
	 * values empty, which the framework update rejects with an IllegalArgumentException.
	 */
	public long UpdateZeroValue(Pad partialPad){
        database.open();
        ContentValues values = new ContentValues();
        if (partialPad.equals(Pad.LF))
        	values.put("LeftFront", 0);
        if (partialPad.equals(Pad.RF))
        	values.put("RightFront", 0);
        if (partialPad.equals(Pad.LR))
        	values.put("LeftRear", 0);	
        if (partialPad.equals(Pad.RR))
        	values.put("RightRear", 0);	
        	
        long ret = database.update(TABLE_NAME, values, null , null);
		database.close();
        
        return ret; 
	}

}
