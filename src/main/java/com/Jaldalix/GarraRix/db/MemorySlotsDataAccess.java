/*
 * Maps rows of the MemorySlots table, keyed by id, to DSMemorySlots objects, and writes either the
 * four wheel weights or the name and notes back to one row. Each public method opens the shared
 * database itself and releases it before returning, so callers don't need open() first.
 */
package com.Jaldalix.GarraRix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.Jaldalix.GarraRix.DataStructure.DSMemorySlots;

public class MemorySlotsDataAccess extends BaseDataAccess{
	private final AppDatabase database;
	String TABLE_NAME = "MemorySlots";
	private Context mcontext = null;
	
	public MemorySlotsDataAccess(Context context) {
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
	
	/**
	 * When no row has this id, the returned object is new and unfilled.
	 */
	public DSMemorySlots GetSlotDetails(int slotID){
		DSMemorySlots dsms = new DSMemorySlots();
		database.open();
		Cursor c = database.rawQuery("select * from " + TABLE_NAME + " where id=" + slotID);
		GetDataToMemorySlotsObject(dsms,c);
		this.close(database, c);
		return dsms;
	}
	
	/**
	 * Columns are read by position, so the table must hold id, then the four weights in
	 * left-front, right-front, left-rear, right-rear order, then name and notes; only the first
	 * row is used.
	 */
	private void GetDataToMemorySlotsObject(DSMemorySlots dsms, Cursor c){
		if (c.getCount() > 0) {
			c.moveToFirst();
			dsms.id = c.getInt(0);
			dsms.leftFront = c.getDouble(1);
			dsms.rightFront = c.getDouble(2);
			dsms.leftRear = c.getDouble(3);
			dsms.rightRear = c.getDouble(4);
			dsms.name = c.getString(5);
			dsms.notes = c.getString(6);
		} 
	}
	
	public void UpdateSlotWeights(int id, double leftFront, double rightFront, double leftRear, double rightRear)
	{
        database.open();
        ContentValues values = new ContentValues();
        values.put("LeftFront", leftFront);
        values.put("RightFront", rightFront);
        values.put("LeftRear", leftRear);
        values.put("RightRear", rightRear);
        database.update(TABLE_NAME, values, "id=" + id , null);
		database.close();
	}

	public void UpdateSlotNameNotes(int slotId, String name, String notes) {
		database.open();
		ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("Notes", notes);
		database.update(TABLE_NAME, values, "id=" + slotId, null);
		database.close();
	}

	/**
	 * Returns true when the slot row exists and at least one of its four weights is nonzero, that
	 * is, when saving into it would replace stored weights. Each return path closes the cursor and
	 * releases the database.
	 */
	public boolean CheckForOverwrite(int slotID){
		database.open();
		Cursor c = database.rawQuery("Select * from " + TABLE_NAME + " where id = " + slotID + " and (LeftFront <> 0 or RightFront <> 0 or LeftRear <> 0 or RightRear <> 0)");
		boolean overwrite = false;

		if (c.getCount() > 0) {
			if (c.moveToFirst())
			{
				int id = c.getInt(0);
				if (id == slotID)
				{
					this.close(database, c);
					return true;
				}
				else
				{
					this.close(database, c);
					return false;
				}

			}
		}
		this.close(database, c);
		return overwrite;
	}

	/**
	 * True only when the row exists and all four weights equal 0. A missing id gives false here
	 * and also false from CheckForOverwrite, so neither is the negation of the other.
	 */
	public boolean CheckForAllZero(int slotID){
		database.open();
		Cursor c = database.rawQuery("select * from " + TABLE_NAME + " where id=" + slotID + " and LeftFront == 0 and RightFront == 0 and LeftRear == 0 and RightRear == 0");
		if (c.moveToFirst()){
			this.close(database, c);
			return true;
		}
		this.close(database, c);
		return false;
	}


}
