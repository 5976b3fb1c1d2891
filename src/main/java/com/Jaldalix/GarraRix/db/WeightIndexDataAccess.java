/*
 * Reads the join of WeightIndex rows with their WeightItems names into DSWheelItemIndex lists, and
 * writes each item's WeightIndex ordering number. The increasing-order read keeps only rows whose
 * index is above 0, sorted by that index, while the basic-order read returns every row sorted by
 * item id. After ClearIndex sets every index to 0, the increasing list stays empty until
 * UpdateItemIndex assigns new numbers.
 */
package com.Jaldalix.GarraRix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.Jaldalix.GarraRix.DataStructure.DSWheelItemIndex;

import java.util.ArrayList;

public class WeightIndexDataAccess extends BaseDataAccess{
	private final AppDatabase database;
	String TABLE_NAME1 = "WeightIndex";
	String TABLE_NAME2 = "WeightItems";
	
	public WeightIndexDataAccess(Context context) {
		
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
	 * Positions follow the select lists of both queries: index-row id, item name, index value,
	 * item id.
	 */
	private void GetDataToWeightIndexesObject(ArrayList<DSWheelItemIndex> lstWI, Cursor c){
		if (c.getCount() > 0) {
			c.moveToFirst();
		    do {
				DSWheelItemIndex wi = new DSWheelItemIndex();		
				wi.id = c.getInt(0);
				wi.item = c.getString(1);
				wi.index = c.getInt(2);
				wi.itemId = c.getInt(3);
				lstWI.add(wi);
		    } while (c.moveToNext());
		}
	}
	
	public ArrayList<DSWheelItemIndex> GetAllWeightIndexesIncreasingOrder(){
		ArrayList<DSWheelItemIndex> lstWI = new ArrayList<DSWheelItemIndex>();
		Cursor c = null;
		// The join condition sits in WHERE, which for an inner join yields the same rows as ON.
		String query = "select wIndex.id,wItems.item,wIndex.WeightIndex,wItems.id from " + TABLE_NAME1 + " as wIndex inner join " + TABLE_NAME2 + " as wItems where wItems.id=wIndex.WeightItemId and wIndex.WeightIndex>0 ORDER BY wIndex.WeightIndex";
		try
		{
			database.open();
			c = database.rawQuery(query);
			GetDataToWeightIndexesObject(lstWI,c);
			this.close(database, c);
		}
		catch(Exception e)
		{
			// The list returned after a failure holds whatever rows were read before it, possibly
			// none.
			e.printStackTrace();
			if(c!=null)
				this.close(database, c);
		}
				
		return lstWI;
	}
	
	public ArrayList<DSWheelItemIndex> GetAllWeightIndexesInBasicOrder(){
		ArrayList<DSWheelItemIndex> lstWI = new ArrayList<DSWheelItemIndex>();
		Cursor c = null;
		String query = "select wIndex.id,wItems.item,wIndex.WeightIndex,wItems.id from " + TABLE_NAME1 + " as wIndex inner join " + TABLE_NAME2 + " as wItems where wItems.id=wIndex.WeightItemId ORDER BY wItems.id asc";
		try
		{
			database.open();
			c = database.rawQuery(query);
			GetDataToWeightIndexesObject(lstWI,c);
			this.close(database, c);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(c!=null)
				this.close(database, c);
		}
				
		return lstWI;
	}
	
	public long ClearIndex(){
        database.open();
        ContentValues values = new ContentValues();
        values.put("WeightIndex", 0);
        long ret = database.update(TABLE_NAME1, values, null, null);
		database.close();
        
        return ret; 
	}
	
	/**
	 * id is matched against WeightItemId, not the index row's own id. Example: UpdateItemIndex(3,
	 * 1) then UpdateItemIndex(5, 2) puts item 3 first and item 5 second in the increasing list.
	 */
	public long UpdateItemIndex(int id,int IncreasingIndex){
        database.open();
        ContentValues values = new ContentValues();
        values.put("WeightIndex", IncreasingIndex);
        long ret = database.update(TABLE_NAME1, values, "WeightItemId=" + id , null);
		database.close();
        
        return ret; 
	}
	
	
}
