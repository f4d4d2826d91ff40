/*
 * Gives the tests an Activity run through Robolectric's setup, a wait that polls a condition while
 * idling the main looper, and an observer for both the message and BG interfaces. The observer
 * writes each callback into events as a string. A test attaches a Rig to a subject, acts, then
 * checks what arrived, and in what order, with awaitEvent, count or events itself.
 */
package brivaza.obdeTor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import brivaza.obdeTor.Observer.Interface_Observer_BG;
import brivaza.obdeTor.Observer.Interface_Observer_CoomMsg;

/**
 * The tests' shared set-up: an Activity, an observer that writes down what it is told, and
 * waiting with the main looper idled, so that handler messages and broadcasts run.
 */
public class Rig implements Interface_Observer_CoomMsg, Interface_Observer_BG {
	/**
	 * Synchronized because callbacks can come from other threads while the test thread reads;
	 * entries such as "status:1" keep arrival order, duplicates included.
	 */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Each pass checks done, idles the main looper so posted messages and broadcasts run, then
	 * sleeps 20 ms so other threads get time. It fails once 15 seconds of wall-clock time have
	 * passed.
	 */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
	}

	/** Waits for a dialog other than the one given, and returns it. */
	public static AlertDialog awaitDialog(AlertDialog old) {
		// Null equals no dialog, so awaitDialog(null) waits for the first dialog shown.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != old);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public void awaitEvent(String event) {
		await(() -> events.contains(event));
	}

	public int count(String event) {
		// Counts on a copy, so callbacks adding meanwhile don't disturb the scan.
		return Collections.frequency(new ArrayList<>(events), event);
	}

	/**
	 * Each callback appends a tag, with its argument after a colon, so msgUserStatus(7) records
	 * "status:7".
	 */
	public void msgBluetoothDeviceConnect(String deviceID) { events.add("connect:" + deviceID); }
	public void msgBluetoothDeviceDisconnect(String deviceID) { events.add("disconnect:" + deviceID); }
	public void msgHeadsetPluIn() { events.add("plugIn"); }
	public void msgHeadsetPullOut() { events.add("pullOut"); }
	public void msgUserStatus(int iStatus) { events.add("status:" + iStatus); }
	public void msgBGError(int iMgsId) { events.add("error:" + iMgsId); }
	public void msgBGStripIn() { events.add("stripIn"); }
	public void msgBGGetBlood() { events.add("blood"); }
	public void msgBGStripOut() { events.add("stripOut"); }
	public void msgBGResult(int iResult) { events.add("result:" + iResult); }
	public void msgBGPowerOff() { events.add("powerOff"); }
}
