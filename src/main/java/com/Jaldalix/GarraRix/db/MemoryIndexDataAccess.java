/*
 * Reads and writes the slot index kept in the MemoryIndex table through the shared database,
 * opening and closing it around each call.
 */
package com.Jaldalix.GarraRix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

public class MemoryIndexDataAccess extends BaseDataAccess{
	private final AppDatabase database;
	String TABLE_NAME = "MemoryIndex";
	private Context mcontext = null;
	public MemoryIndexDataAccess(Context context) {
		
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
	
	public void UpdateSlotIndex(int SlotIndex){
        database.open();
        ContentValues values = new ContentValues();
        values.put("SlotIndex", SlotIndex);
        // No where clause, so every row of the table takes the new index.
        database.update(TABLE_NAME, values, null , null);
		database.close();
	}

	/**
	 * Returns the first column of the first row, or 1 when the table has no rows or the query
	 * throws SQLiteException, such as for a missing table.
	 */
	public int GetLastSlotIndex(){
		int LastUsedSlotIndex = 1;
		try {
			database.open();
			Cursor c = database.rawQuery("select * from " + TABLE_NAME);
			c.moveToFirst();
			if (c.getCount() > 0) {
				 LastUsedSlotIndex = c.getInt(0);
			}
			this.close(database, c);
		}catch (SQLiteException e){
			// The open count taken above is released.
			database.close();
			LastUsedSlotIndex = 1;
		}

		return LastUsedSlotIndex;
	}
}
