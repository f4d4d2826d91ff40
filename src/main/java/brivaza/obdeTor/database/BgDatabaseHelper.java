/*
 * Creates and writes the SDK's SQLite result store. The helper opens brivaza_bg.db at schema
 * version 1, and onCreate builds TB_BGResult on first open. insert copies each BgRecord getter
 * into the column of the same name. It leaves id and Uploaded to their defaults, so a new row
 * starts as not uploaded, for HeartbeatTask to pick up.
 */
package brivaza.obdeTor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import brivaza.obdeTor.model.BgRecord;

/**
 * The SDK's result store: TB_BGResult holds a column per BgRecord field, and Uploaded, which the
 * heartbeat sets once a record has reached the cloud.
 */
public class BgDatabaseHelper extends SQLiteOpenHelper {

	public BgDatabaseHelper(Context context) {
		// Version 1 with an empty onUpgrade: raising this number would run onUpgrade, which leaves
		// the existing table unchanged.
		super(context, "brivaza_bg.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is AUTOINCREMENT; HeartbeatTask reads pending rows in id order and marks each one
		// uploaded by its id.
		db.execSQL("CREATE TABLE TB_BGResult (id INTEGER PRIMARY KEY AUTOINCREMENT, Type INTEGER,"
				+ " Timestamp INTEGER, Key TEXT, CreateTime INTEGER, Latitude REAL, Longitude REAL,"
				+ " Timezone REAL, Value INTEGER, Status INTEGER, Period INTEGER, Mode INTEGER, Flag INTEGER,"
				+ " Unit INTEGER, TimestampSeconds INTEGER, Remark TEXT, DeviceName TEXT, Address TEXT,"
				+ " Count INTEGER, BottleId TEXT, Code TEXT, Uploaded INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores one record; true when the row was written.
	 */
	public Boolean insert(String table, BgRecord record) {
		// The table argument is used as given, so it must have every column named below.
		ContentValues values = new ContentValues();
		values.put("Type", record.getType());
		values.put("Timestamp", record.getTimestamp());
		values.put("Key", record.getKey());
		values.put("CreateTime", record.getCreateTime());
		values.put("Latitude", record.getLatitude());
		values.put("Longitude", record.getLongitude());
		values.put("Timezone", record.getTimezone());
		values.put("Value", record.getValue());
		values.put("Status", record.getStatus());
		values.put("Period", record.getPeriod());
		values.put("Mode", record.getMode());
		values.put("Flag", record.getFlag());
		values.put("Unit", record.getUnit());
		values.put("TimestampSeconds", record.getTimestampSeconds());
		values.put("Remark", record.getRemark());
		values.put("DeviceName", record.getDeviceName());
		values.put("Address", record.getAddress());
		values.put("Count", record.getCount());
		values.put("BottleId", record.getBottleId());
		values.put("Code", record.getCode());
		// SQLiteDatabase.insert returns -1 on failure, so false means no row was written.
		return getWritableDatabase().insert(table, null, values) != -1;
	}
}
