/*
 * Keeps workout data for one card in its own SQLite file, in three tables: one summary row per
 * session, per-session detail samples linked by day_groupid, and a table of samples written while
 * exercising. The constructor opens the database for writing, so onCreate builds all three tables
 * the first time the file is made. For a session, insert_dayWork gets the next group id and adds a
 * zeroed summary row, update_dayWork later fills in its totals, and insert_workDetail adds samples
 * under that id. The record table is filled by insert_recordValue, read back in id ranges, and
 * emptied by clear_recordTable; each data method opens the database from the helper and closes it
 * before returning.
 */
package com.dalviza.Util.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalviza.Util.CustomLog;

import java.util.ArrayList;

public class TheiaSQLiteAndroid extends SQLiteOpenHelper
{
	SQLiteDatabase m_sqlitedb;
	private Context m_context = null;
	
	/**
	 * These names are used by both the create statements and every query, so changing one here
	 * changes it for the whole class.
	 */
	private static final String m_strMainTableName = "tb_worklist";
	private static final String m_strDetailTableName = "tb_workdetail";
    private static final String m_strRecordTableName = "tb_recordwork";

	/**
	 * The file name includes the card id, so a card id of "A1" gives "dalviza_A1.db" and each card
	 * gets its own separate database at schema version 1.
	 */
	public TheiaSQLiteAndroid(Context context, String strCardID)
	{
	    super(context, "dalviza_" + strCardID + ".db" , null, 1);
	    m_context = context;
	    
	    // Opening the database here makes onCreate run now, during construction, instead of on the
	    // first query.
	    this.getWritableDatabase();
	}
	
	/**
	 * Left empty, so existing tables and rows stay as they are if the version number changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
	/**
	 * Each table is created in its own try block, so if one statement fails it is logged and the
	 * other tables are still created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try 
		{
			// One row per session; the totals start at zero and are filled later, and day_groupid
			// is the key that detail rows point to.
			db.execSQL("create table " + m_strMainTableName + " (" 
					+ "id integer primary key autoincrement, "
					+ "workday text, "
					+ "day_groupid integer, "
					+ "calories integer, "
					+ "distance integer, "
					+ "time_m integer, "
					+ "time_s integer, "
					+ "peak_hr integer, "
					+ "ave_hr integer, "
					+ "worktype integer);");
		} 
		catch(SQLException sqe) 
		{
			CustomLog.e("TheiaSQLiteAndroid onCreate main table: " + sqe.toString());
		}
		
		try 
		{
			db.execSQL("create table " + m_strDetailTableName + " (" 
					+ "id integer primary key autoincrement, "
					+ "day_groupid integer, "
					+ "heart_rate integer, "
					+ "speed integer, "
					+ "time_m integer);");
		} 
		catch(SQLException sqe) 
		{
			CustomLog.e("TheiaSQLiteAndroid onCreate sub table: " + sqe.toString());
		}

        //運動中に更新するテーブル
        createTableRecord(db);
		
		CustomLog.e("TheiaSQLiteAndroid onCreate - created tables.");
	}

    /**
     * Used by both onCreate and clear_recordTable; a failure is logged rather than thrown, so the
     * caller carries on.
     */
    private void createTableRecord(SQLiteDatabase db) {
        try
        {
            db.execSQL("create table " + m_strRecordTableName + " ("
                 + "id integer primary key autoincrement, "
                 + "time_m integer, "
                 + "heart_rate integer, "
                 + "speed integer);");
        }
        catch(SQLException sqe)
        {
            CustomLog.e("TheiaSQLiteAndroid onCreate record table: " + sqe.toString());
        }
    }

    /**
     * Dropping the table also removes its AUTOINCREMENT counter in SQLite, so after this the ids
     * start again at 1, which the id ranges in getRecordValueArrayByPeriod depend on.
     */
    public void clear_recordTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + m_strRecordTableName);
        createTableRecord(db);

        db.close();
        CustomLog.d("TheiaSQLiteAndroid clear_recordTable");
    }


    /**
     * The new group id is the highest stored day_groupid plus one: with stored ids 1, 2 and 5 it
     * returns 6, and with an empty table it returns 1.
     */
    public int insert_dayWork(String day, int work_type)
	{
		long lv = 0;
		SQLiteDatabase readable = this.getReadableDatabase();
		SQLiteDatabase writable = this.getWritableDatabase();
		
		int day_groupid = 0;
		// Sorting in descending order puts the largest day_groupid in the first row, so only
		// moveToFirst is needed.
		String sql_day = "SELECT * FROM " + m_strMainTableName + " order by day_groupid desc";
		Cursor cursor = readable.rawQuery(sql_day, null);
		if (cursor != null)
		{
			if(cursor.moveToFirst()) 
			{
				day_groupid = cursor.getInt(cursor.getColumnIndex("day_groupid"));
			}
			else
			{
				CustomLog.d("TheiaSQLiteAndroid get result NODATA : " + day_groupid);
			}
			cursor.close();
		}
		
		// Runs in both branches, so an empty table moves from 0 to 1.
		day_groupid++;

		// All totals are zero placeholders until update_dayWork writes the real values for this
		// group id.
		ContentValues val = new ContentValues();
		val.put("workday", day);
		val.put("day_groupid", day_groupid);
		val.put("calories", 0);
		val.put("distance", 0);
		val.put("time_m", 0);
		val.put("time_s", 0);
		val.put("peak_hr", 0);
		val.put("ave_hr", 0);
		val.put("worktype", work_type);
		// lv is the new rowid, or -1 if the insert failed, and it is only logged; the method
		// returns the group id in both cases.
		lv = writable.insert(m_strMainTableName, null, val);
		
		CustomLog.d("TheiaSQLiteAndroid insert_dayWork : " + day_groupid + " lv : " + lv);
		readable.close();
		writable.close();
		
		return day_groupid;
	}
	
	/**
	 * Overwrites the totals of every summary row with this day_groupid, leaving workday and
	 * worktype as they are; if no row matches, nothing changes.
	 */
	public void update_dayWork(int day_groupid, int calories, int distance, int time_m, int time_s, int peak_hr, int ave_hr)
	{
		SQLiteDatabase writable = this.getWritableDatabase();

		ContentValues val = new ContentValues();
		String[] whereArgs = {String.valueOf(day_groupid)};
		val.put("calories", calories);
		val.put("distance", distance);
		val.put("time_m", time_m);
		val.put("time_s", time_s);
		val.put("peak_hr", peak_hr);
		val.put("ave_hr", ave_hr);
		writable.update(m_strMainTableName, val, "day_groupid=?", whereArgs);
		writable.close();
	}
	
	/**
	 * Stores one sample under the given session; pass the id that insert_dayWork returned so that
	 * getWorkValueDetailArray can find the sample.
	 */
	public void insert_workDetail(int day_groupid, int heart_rate, int speed)
	{
		SQLiteDatabase writable = this.getWritableDatabase();

		ContentValues val = new ContentValues();
		val.put("day_groupid", day_groupid);
		val.put("heart_rate", heart_rate);
		val.put("speed", speed);
		writable.insert(m_strDetailTableName, null, val);
		writable.close();
	}

    /**
     * The m argument is stored in time_m; each insert gets the next id, counting up from 1 after
     * clear_recordTable.
     */
    public void insert_recordValue(int m, int heart_rate, int speed)
    {
        SQLiteDatabase writable = this.getWritableDatabase();

        ContentValues val = new ContentValues();
        val.put("time_m", m);
        val.put("heart_rate", heart_rate);
        val.put("speed", speed);
        long lv = writable.insert(m_strRecordTableName, null, val);

        CustomLog.d("TheiaSQLiteAndroid insert_recordValue lv : " + lv + " m : " + m + " hr : " + heart_rate);
        writable.close();
    }

    /**
     * If rows have only been added since the last clear_recordTable, this count equals the highest
     * id, so it can be used as an end_id.
     */
    public int getRecordAmount()
    {
        SQLiteDatabase readable = this.getReadableDatabase();
        String sql_count_record = "select count(*) from " + m_strRecordTableName;

        Cursor cursor = readable.rawQuery(sql_count_record, null);
        int count = 0;

        if (cursor != null)
        {
            if(cursor.moveToFirst())
            {
                // count(*) is read as text and parsed into an int.
                count = Integer.parseInt(cursor.getString(0));
            }
            cursor.close();
        }

        readable.close();

        return count;
    }

    /**
     * The range leaves out start_id and includes end_id: (0, 10) returns ids 1 to 10, and a
     * following call with (10, 20) returns 11 to 20 with no overlap. Only heart_rate and speed are
     * copied in; day_groupid and time_m keep the 0 set by the default constructor.
     */
    public ArrayList<item_workDetailList> getRecordValueArrayByPeriod(int start_id, int end_id)
    {
        SQLiteDatabase readable = this.getReadableDatabase();
        ArrayList<item_workDetailList> array = new ArrayList<item_workDetailList>();

        //ex) select * from tb_recordwork where id > 0 and id <= 10;
        String sql_pickup_perodvalue = "select * from " + m_strRecordTableName + " where id > " + start_id + " and id <= " + end_id;
        Cursor cursor = readable.rawQuery(sql_pickup_perodvalue, null);

        if (cursor != null)
        {
            while(cursor.moveToNext())
            {
                item_workDetailList item = new item_workDetailList();
                item.heart_rate = cursor.getInt(cursor.getColumnIndex("heart_rate"));
                item.speed = cursor.getInt(cursor.getColumnIndex("speed"));

                array.add(item);
            }
            cursor.close();
        }

        readable.close();
        return array;
    }

	public String getLocalTime()
	{
		SQLiteDatabase readable = this.getReadableDatabase();
		
		String time = "";
		
		// SQLite's datetime gives the current local time as "YYYY-MM-DD HH:MM:SS", the same text
		// form the day queries compare workday against; if no row comes back, an empty string is
		// returned.
		String sql_time_now = "select datetime('now','localtime')";
		Cursor cursor = readable.rawQuery(sql_time_now, null);
		if (cursor != null)
		{
			if(cursor.moveToFirst()) 
			{
				time = cursor.getString(0);
			}
			cursor.close();
		}
		
		readable.close();
		return time;
	}
	
	/**
	 * day must be in the form YYYY-MM-DD so that adding the start and end times gives values
	 * datetime() can parse; otherwise datetime() returns NULL, no row matches, and the count is 0.
	 */
	public int IsWorkValueInDay(String day)
	{
		SQLiteDatabase readable = this.getReadableDatabase();
		
		String day_start = day + " 00:00:00";
		String day_end = day + " 23:59:59";
		
		// workday is compared as text, which keeps the right time order only because both sides
		// use the same fixed-width format.
		String sql_count_one_day = "select count(*) from " + m_strMainTableName + " where `workday` >= datetime(?) and `workday` <= datetime(?)";
		Cursor cursor = readable.rawQuery(sql_count_one_day, new String[] {day_start, day_end});
		
		int count = 0;
		
		if (cursor != null)
		{
			if(cursor.moveToFirst()) 
			{
				count = Integer.parseInt(cursor.getString(0));
			}
			
			cursor.close();
		}
		
		readable.close();
		
		return count;
	}
	
	/**
	 * Adds up calories over every session on that day and returns 0 when there are none.
	 */
	public int getCaloriesWorkValueInDay(String day)
	{
		SQLiteDatabase readable = this.getReadableDatabase();
		int sum_calories = 0;
		
		String day_start = day + " 00:00:00";
		String day_end = day + " 23:59:59";
		
		String sql = "select `calories` from " + m_strMainTableName 
				+ " where `workday` >= datetime(?) and `workday` <= datetime(?)";
		Cursor cursor = readable.rawQuery(sql, new String[] {day_start, day_end});
		
		if (cursor != null)
		{
			while(cursor.moveToNext()) 
			{
				String sub=cursor.getString(0);
				sum_calories = sum_calories + Integer.parseInt(sub);
			}
			
			cursor.close();
		}
		
		readable.close();
		return sum_calories;
	}

	/**
	 * Returns one item per session on that day; workday and day_groupid are not copied into the
	 * items.
	 */
	public ArrayList<item_workList> getWorkValueInDayArray(String day)
	{
		SQLiteDatabase readable = this.getReadableDatabase();
		ArrayList<item_workList> array = new ArrayList<item_workList>();
		
		String day_start = day + " 00:00:00";
		String day_end = day + " 23:59:59";
		String sql = "select * from " + m_strMainTableName 
				+ " where `workday` >= datetime(?) and `workday` <= datetime(?)";
		
		Cursor cursor = readable.rawQuery(sql, new String[] {day_start, day_end});
		
		if (cursor != null)
		{
			while(cursor.moveToNext()) 
			{
				item_workList item = new item_workList();
				
				item.id = cursor.getInt(cursor.getColumnIndex("id"));
				item.calories = cursor.getInt(cursor.getColumnIndex("calories"));
				item.distance = cursor.getInt(cursor.getColumnIndex("distance"));
				item.time_m = cursor.getInt(cursor.getColumnIndex("time_m"));
				item.time_s = cursor.getInt(cursor.getColumnIndex("time_s"));
				item.peak_hr = cursor.getInt(cursor.getColumnIndex("peak_hr"));
				item.ave_hr = cursor.getInt(cursor.getColumnIndex("ave_hr"));
				item.worktype = cursor.getInt(cursor.getColumnIndex("worktype"));
				
				array.add(item);
			}
			
			cursor.close();
		}
		
		readable.close();
		return array;
	}
	
	public item_workList getWorkValueInDaySingle(String groupid)
	{
		SQLiteDatabase readable = this.getReadableDatabase();
		item_workList item = new item_workList();
		
		// The argument is matched against the primary key id, not day_groupid; if no row matches,
		// the item is returned with every field at zero.
		String sql = "select * from " + m_strMainTableName + " where `id` = ?";
		Cursor cursor = readable.rawQuery(sql, new String[] {String.valueOf(groupid)});
		if (cursor != null)
		{
			if(cursor.moveToFirst()) 
			{
				item.id = cursor.getInt(cursor.getColumnIndex("id"));
				item.calories = cursor.getInt(cursor.getColumnIndex("calories"));
				item.distance = cursor.getInt(cursor.getColumnIndex("distance"));
				item.time_m = cursor.getInt(cursor.getColumnIndex("time_m"));
				item.time_s = cursor.getInt(cursor.getColumnIndex("time_s"));
				item.peak_hr = cursor.getInt(cursor.getColumnIndex("peak_hr"));
				item.ave_hr = cursor.getInt(cursor.getColumnIndex("ave_hr"));
				item.worktype = cursor.getInt(cursor.getColumnIndex("worktype"));
			}
			cursor.close();
		}
		
		readable.close();
		return item;
	}
	
	/**
	 * Returns every detail row of one session in the order SQLite gives them, with no ORDER BY; an
	 * unknown id gives an empty list.
	 */
	public ArrayList<item_workDetailList> getWorkValueDetailArray(String dayGroupid)
	{
		SQLiteDatabase readable = this.getReadableDatabase();
		ArrayList<item_workDetailList> array = new ArrayList<item_workDetailList>();
		
		String sql = "select * from " + m_strDetailTableName 
				+ " where `day_groupid` = ?";
		CustomLog.d(sql);
		
		Cursor cursor = readable.rawQuery(sql, new String[] {String.valueOf(dayGroupid)});
		
		if (cursor != null)
		{
			while(cursor.moveToNext()) 
			{
				item_workDetailList item = new item_workDetailList();
				
				item.day_groupid = cursor.getInt(cursor.getColumnIndex("day_groupid"));
				item.heart_rate = cursor.getInt(cursor.getColumnIndex("heart_rate"));
				item.speed = cursor.getInt(cursor.getColumnIndex("speed"));
				item.time_m = cursor.getInt(cursor.getColumnIndex("time_m"));
				
				array.add(item);
			}
			
			cursor.close();
		}
		
		readable.close();
		
		return array;
	}

	/**
	 * A non-static inner class, so code outside this class creates one with an outer instance, as
	 * in helper.new item_workList(). Its fields hold the summary columns except workday and
	 * day_groupid.
	 */
	public class item_workList
	{
		public int id;
		public int calories;
		public int distance;
		public int time_m;
		public int time_s;
		public int peak_hr;
		public int ave_hr;
		public int worktype;

		/**
		 * id and time_s are not set here and keep Java's default value of 0.
		 */
		public item_workList()
		{
			calories = 0;
			distance = 0;
			time_m = 0;
			worktype = 0;
			ave_hr = 0;
			peak_hr = 0;
		}
		
		public item_workList(int d_id, int cal, int dis, int time_m, int time_s, int peak, int ave, int work_type)
		{
			id = d_id;
			calories = cal;
			distance = dis;
			this.time_m = time_m;
			this.time_s = time_s;
			worktype = work_type;
			ave_hr = ave;
			peak_hr = peak;
		}
	}
	
	/**
	 * Holds one row of the detail table, and the record-table readers reuse it for heart_rate and
	 * speed.
	 */
	public class item_workDetailList
	{
		public int day_groupid;
		public int heart_rate;
		public int speed;
		public int time_m;

		public item_workDetailList()
		{
			day_groupid = 0;
			heart_rate = 0;
			speed = 0;
			time_m = 0;
		}
		
		public item_workDetailList(int day_groupid, int heart_rate,
				int speed, int time_m)
		{
			this.day_groupid = day_groupid;
			this.heart_rate = heart_rate;
			this.speed = speed;
			this.time_m = time_m;
		}
	}

    public class item_recordList
    {
    }
}
