/*
 * Keeps pedometer step logs in one SQLite table, "steplog" in "pedometer.db", where each row holds
 * a text date key, a cumulative step count and a count for that day. Rows are inserted with
 * addSteplog, found by date key with getSteplogByDate, rewritten by row id with updateSteplog and
 * all deleted by clearTable. Both write paths build their columns through toValues. Nothing stops
 * two rows from sharing a date key; a lookup then returns whichever row the query yields first.
 */
package com.lorvimex.androidsensor.pedometer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the StepLog table: one row per date key, either a per-day key or a fixed bookkeeping key.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Raising this makes onUpgrade run on existing databases, which discards every stored row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "pedometer.db";
	private static final String TABLE_STEPLOG = "steplog";

	private static final String KEY_ID = "id";
	private static final String KEY_DATE = "date";
	private static final String KEY_STEP_COUNT = "step_count";
	private static final String KEY_STEP_COUNT_TODAY = "step_count_today";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_STEPLOG + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_DATE + " TEXT, " + KEY_STEP_COUNT + " INTEGER, " + KEY_STEP_COUNT_TODAY + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table and rebuilds it instead of migrating, so an upgrade loses all saved
		// counts.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STEPLOG);
		onCreate(db);
	}

	public void addSteplog(StepLog stepLog) {
		getWritableDatabase().insert(TABLE_STEPLOG, null, toValues(stepLog));
	}

	/** Null when no row has this date key. */
	public StepLog getSteplogByDate(String date) {
		// The projection order fixes the cursor indexes 0 to 3 read below, so reordering these
		// columns would shift every getInt and getString.
		Cursor cursor = getReadableDatabase().query(TABLE_STEPLOG,
				new String[] { KEY_ID, KEY_DATE, KEY_STEP_COUNT, KEY_STEP_COUNT_TODAY },
				KEY_DATE + " = ?", new String[] { date }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new StepLog(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
		} finally {
			// Runs on both the empty and the found path, so the cursor is closed either way.
			cursor.close();
		}
	}

	/**
	 * Matches on the row id only, so the StepLog must carry the id that getSteplogByDate filled
	 * in; returns the number of rows changed, 0 when that id has no row.
	 */
	public int updateSteplog(StepLog stepLog) {
		return getWritableDatabase().update(TABLE_STEPLOG, toValues(stepLog), KEY_ID + " = ?",
				new String[] { String.valueOf(stepLog.getID()) });
	}

	public void clearTable() {
		getWritableDatabase().delete(TABLE_STEPLOG, null, null);
	}

	/**
	 * Leaves out the id, so inserts get an AUTOINCREMENT id and updates never change it.
	 */
	private static ContentValues toValues(StepLog stepLog) {
		ContentValues values = new ContentValues();
		values.put(KEY_DATE, stepLog.getDate());
		values.put(KEY_STEP_COUNT, stepLog.getStepCount());
		values.put(KEY_STEP_COUNT_TODAY, stepLog.getStepCountToday());
		return values;
	}
}
