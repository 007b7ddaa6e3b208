/*
 * Keeps one row per day in the SQLite table step of step.db, with the date string as primary key
 * and totalSteps as the count. StepService reads a day's row with getCurDataByDate, then writes it
 * with addNewData when absent or updateCurData when present. Every read goes through query, which
 * turns the rows into StepEntity objects in date order.
 */
package com.talrevo.fantasysteps.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrevo.fantasysteps.bean.StepEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 步数数据库：每天一行（日期，步数）
 */
public class StepDataDao {
	private static final String TABLE = "step";

	private SQLiteOpenHelper helper;

	public StepDataDao(Context context) {
		// SQLiteOpenHelper opens the database lazily, on the first getReadableDatabase or
		// getWritableDatabase call, and runs onCreate then to build the table.
		helper = new SQLiteOpenHelper(context, "step.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (curDate TEXT PRIMARY KEY, totalSteps INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void addNewData(StepEntity stepEntity) {
		// curDate is the primary key, so a second insert for the same date fails;
		// SQLiteDatabase.insert returns -1 there instead of throwing, which is why callers look
		// the row up first.
		helper.getWritableDatabase().insert(TABLE, null, toValues(stepEntity));
	}

	public void updateCurData(StepEntity stepEntity) {
		// Matches on curDate only, so a date with no row changes nothing.
		helper.getWritableDatabase().update(TABLE, toValues(stepEntity), "curDate = ?", new String[]{stepEntity.getCurDate()});
	}

	//查询某一天的记录，没有时返回null
	public StepEntity getCurDataByDate(String curDate) {
		List<StepEntity> list = query("curDate = ?", new String[]{curDate});
		return list.isEmpty() ? null : list.get(0);
	}

	public List<StepEntity> getAllDatas() {
		return query(null, null);
	}

	private List<StepEntity> query(String selection, String[] args) {
		List<StepEntity> list = new ArrayList<>();
		// Sorted by curDate; with yyyy-MM-dd strings, text order equals date order, so getAllDatas
		// runs oldest first.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, selection, args, null, null, "curDate");
		while (cursor.moveToNext()) {
			list.add(new StepEntity(cursor.getString(cursor.getColumnIndex("curDate")), cursor.getInt(cursor.getColumnIndex("totalSteps"))));
		}
		cursor.close();
		return list;
	}

	private ContentValues toValues(StepEntity stepEntity) {
		ContentValues values = new ContentValues();
		values.put("curDate", stepEntity.getCurDate());
		values.put("totalSteps", stepEntity.getSteps());
		return values;
	}
}
