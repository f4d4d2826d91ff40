package brivaza.obdeTor.account;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import brivaza.obdeTor.database.BgDatabaseHelper;

/**
 * Holds the heartbeat's timer and task, the context that the task uploads from, and the one
 * database helper that its runs share.
 */
public class HeartbeatScheduler {
	final Context context;
	final BgDatabaseHelper database;
	Timer timer = new Timer();
	TimerTask task;

	public HeartbeatScheduler(Context context) {
		this.context = context;
		this.database = new BgDatabaseHelper(context);
	}
}
