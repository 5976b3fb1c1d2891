package com.Jaldalix.GarraRix.db;

import android.database.Cursor;

public class BaseDataAccess {
	/**
	 * Base method that can check for duplication of a value for any table. Returns true if value exists, false if it does not
	 * @param table the table to search for the value
	 * @param columnName name of column to query
	 * @param value value to look for
	 * @return true if at least one row has the value
	 */
	protected boolean Exists(AppDatabase database, String table, String columnName, Integer value)
	{
		//open db
		database.open();
		//make query and return true if there are results, otherwise return false
		String query = "select 1 from " + table + " where " + columnName + " = " + String.valueOf(value);
		// The value is appended as text. A null value gives "= null", which matches no rows, so
		// the result is false.
		Cursor c = database.rawQuery(query);
		boolean exists = c.getCount() > 0;
		c.close();
		database.close();
		return exists;
	}
	
	/**
	 * The cursor is closed before the shared open count is released, since the cursor reads
	 * through that connection.
	 */
	protected void close(AppDatabase database, Cursor cursor)
	{
		//kill cursor
		cursor.deactivate();
		cursor.close();
		
		//close db
		database.close();
	}
}
