package brivaza.obdeTor.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import brivaza.obdeTor.network.AuthClient;

/**
 * Uploads the TB_BGResult records that have not reached the cloud and marks them uploaded. A
 * failed upload leaves them for the next run. One run at a time, so no record goes up twice.
 */
public class HeartbeatTask extends TimerTask {
	private final HeartbeatScheduler scheduler;

	public HeartbeatTask(HeartbeatScheduler scheduler) {
		this.scheduler = scheduler;
	}

	public void run() {
		synchronized (HeartbeatTask.class) {
			SQLiteDatabase db = scheduler.database.getWritableDatabase();
			JSONArray records = new JSONArray();
			try {
				Cursor cursor = db.query("TB_BGResult", null, "Uploaded = 0", null, null, null, "id");
				while (cursor.moveToNext()) {
					JSONObject record = new JSONObject();
					for (int i = 0; i < cursor.getColumnCount(); i++)
						record.put(cursor.getColumnName(i), cursor.getString(i));
					records.put(record);
				}
				cursor.close();
				if (records.length() == 0
						|| AuthClient.post(scheduler.context, "/upload", new JSONObject().put("records", records)).getInt("status") != 1)
					return;
				ContentValues uploaded = new ContentValues();
				uploaded.put("Uploaded", 1);
				for (int i = 0; i < records.length(); i++)
					db.update("TB_BGResult", uploaded, "id = ?", new String[] { records.getJSONObject(i).getString("id") });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
