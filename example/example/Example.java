/*
 * Drives the SDK end to end, as an app would use it. It signs a user up on a CloudServer, pairs a
 * BG5 meter, lets BGCommManager's scan timer find it, then signs in through BG5Control and accepts
 * the authorization dialog. The class observes both the manager's link messages and the control's
 * meter messages; each callback prints its message, and two of them store the user status and the
 * glucose result in volatile fields. waitFor polls those fields from the test thread and pumps the
 * main looper between polls, so posted handler messages and broadcasts only progress while it
 * runs.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;

import com.dorlavex.guitar.Utils.TunnerThread;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import brivaza.obdeTor.Bluetooth.BG5Control;
import brivaza.obdeTor.Comm.BGCommManager;
import brivaza.obdeTor.Observer.Interface_Observer_BG;
import brivaza.obdeTor.Observer.Interface_Observer_CoomMsg;
import obdeTor.Audio.TunerSender;
import stubs.Bg1Meter;
import stubs.Bg5Meter;
import stubs.CloudServer;

/**
 * An app's use of the SDK, run under Robolectric against the stand-ins of stubs/:
 * mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example implements Interface_Observer_CoomMsg, Interface_Observer_BG {
	/**
	 * Written by msgUserStatus on a callback thread and read by waitFor's condition on the test
	 * thread, hence volatile.
	 */
	volatile int status;
	/**
	 * Set by msgBGResult; the run waits for it to equal 105, the value carried by the 0x36 event.
	 */
	volatile int result;

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CloudServer server = new CloudServer(0, "example-client", "example-secret");
		server.signUp(activity, "alice");
		Bg5Meter meter = Bg5Meter.pair("00:11:22:33:AA:01", "BG5 example", Bg5Meter.SDK_KEY);

		BGCommManager manager = new BGCommManager(activity);
		manager.msgSubject.attach(this);
		manager.startBluetoothTimer();
		// The map key is the meter's address without colons, so "00:11:22:33:AA:01" is looked up
		// as "00112233AA01".
		waitFor(() -> manager.isInMap("00112233AA01"));
		// The timer is stopped once the meter is in the map, so scanning does not go on for the
		// rest of the run.
		manager.stopTimer();
		BG5Control control = BGCommManager.getBG5Control("00112233AA01");
		control.bg5subject.attach(this);

		control.connect(activity, "alice", "example-client", "example-secret");
		// The dialog appears asynchronously, so the looper is pumped until one exists before it is
		// read.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + " -> OK");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Status 1 marks a finished sign-in; setParams is only called after it, since a control
		// that is not signed in refuses it.
		waitFor(() -> status == 1);
		System.out.println("setParams: " + control.setParams(1, 1));

		// Strip in, blood and result events in that order; the third argument of the 0x36 event is
		// the value that comes back through msgBGResult.
		meter.event(0x33, 0, 0, 0);
		meter.event(0x34, 0, 0, 0);
		meter.event(0x36, 0, 105, 0);
		waitFor(() -> result == 105);

		Bg1Meter bg1 = Bg1Meter.plugIn();
		// Queues one answer for the BG1 meter to give to the next command it receives.
		bg1.answers.add(new byte[] { (byte) 0xA0, 0x04, 0x00, 0x00, (byte) 0xA2, 0x01, (byte) 0xA3 });
		TunnerThread tuner = new TunnerThread();
		tuner.start();
		System.out.println("BG1 answer: " + Arrays.toString(new TunerSender().sendCommand((byte) 0x26, new byte[] { 0x05 }, 0)));
		tuner.stopRecording();
		manager.stop();
		server.stop();
	}

	/** The app's main loop: handler messages and broadcasts run while it waits. */
	private static void waitFor(BooleanSupplier done) {
		// At most 1000 rounds of 20 ms, about 20 seconds; after that it returns quietly even if
		// the condition never held.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
	}

	public void msgBluetoothDeviceConnect(String deviceID) { System.out.println("meter connected: " + deviceID); }
	public void msgBluetoothDeviceDisconnect(String deviceID) { System.out.println("meter disconnected: " + deviceID); }
	public void msgHeadsetPluIn() { System.out.println("headset in"); }
	public void msgHeadsetPullOut() { System.out.println("headset out"); }
	public void msgUserStatus(int iStatus) { System.out.println("user status: " + (status = iStatus)); }
	public void msgBGError(int iMgsId) { System.out.println("error: " + iMgsId); }
	public void msgBGStripIn() { System.out.println("strip in"); }
	public void msgBGGetBlood() { System.out.println("blood"); }
	public void msgBGStripOut() { System.out.println("strip out"); }
	public void msgBGResult(int iResult) { System.out.println("result: " + (result = iResult)); }
	public void msgBGPowerOff() { System.out.println("power off"); }
}
