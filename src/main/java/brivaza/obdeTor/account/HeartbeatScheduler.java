package brivaza.obdeTor.account;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the heartbeat's timer and task, and the context that the task uploads from.
 */
public class HeartbeatScheduler {
	final Context context;
	Timer timer = new Timer();
	TimerTask task;

	public HeartbeatScheduler(Context context) {
		this.context = context;
	}
}
