/*
 * Tests BG5Control against a paired Bg5Meter and a CloudServer. setUp signs the user up, connects
 * the meter directly through BGCommManager and attaches the Rig, so each control message reaches
 * rig.events as text such as "status:1" or "result:101". tearDown stops the server and empties the
 * static control map, so no test sees another's links. The cases cover the dialog sign-in, failure
 * statuses, setParams, bottle id and offline records, the code frame, and uploads.
 */
package brivaza.obdeTor.Bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DatabaseUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import brivaza.obdeTor.Rig;
import brivaza.obdeTor.Comm.BGCommManager;
import brivaza.obdeTor.Comm.Checksum;
import brivaza.obdeTor.account.HeartbeatScheduler;
import brivaza.obdeTor.account.HeartbeatTask;
import brivaza.obdeTor.database.BgDatabaseHelper;
import stubs.Bg5Meter;
import stubs.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class BG5ControlTest {
	Activity activity;
	Rig rig = new Rig();
	CloudServer server;
	Bg5Meter meter;
	BG5Control control;

	@Before
	public void setUp() throws Exception {
		activity = Rig.activity();
		server = new CloudServer(0, "client", "secret");
		server.signUp(activity, "user");
		meter = Bg5Meter.pair("00:11:22:33:55:01", "BG5", Bg5Meter.SDK_KEY);
		BGCommManager manager = new BGCommManager(activity);
		manager.ConnectBluetoothDevice(meter.device);
		control = BGCommManager.getBG5Control("001122335501");
		control.bg5subject.attach(rig);
	}

	@After
	public void tearDown() {
		server.stop();
		BGCommManager.getBluetoothControlMap().clear();
	}

	/**
	 * Marks the user approved on the server first, so this sign-in reaches status 1 with no dialog
	 * click.
	 */
	private void signIn() {
		server.approved.add("user");
		control.connect(activity, "user", "client", "secret");
		rig.awaitEvent("status:1");
	}

	@Test
	public void signInAsksTheUserOnceThenIsReady() {
		control.connect(activity, "user", "client", "secret");
		AlertDialog dialog = Rig.awaitDialog(null);
		assertEquals("Allow access", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString()
				.endsWith("Results:\nread your glucose results\nMeter:\nset your meter's clock\n"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		rig.awaitEvent("status:1");
		assertTrue(control.ready);
		// Waits for verifying to clear, so the second connect does not start while the first is
		// still under way.
		Rig.await(() -> !control.verifying);
		control.connect(activity, "user", "client", "secret");
		Rig.await(() -> rig.count("status:1") == 2);
		// The second sign-in showed no new dialog: the latest dialog is still the first one.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cancelWrongSecretAndNoServerLeaveItNotReady() {
		control.connect(activity, "user", "client", "secret");
		Rig.awaitDialog(null).cancel();
		// Cancelling gives 7, a wrong secret 5, and an unreachable server 8, the same 8 that the
		// network AuthClient.authorize returns on any failure.
		rig.awaitEvent("status:7");
		Rig.await(() -> !control.verifying);
		control.connect(activity, "user", "client", "wrong");
		rig.awaitEvent("status:5");
		server.stop();
		control.connect(activity, "user", "client", "secret");
		rig.awaitEvent("status:8");
		// Exactly these three statuses arrive, in this order, and no status 1 among them.
		assertEquals(Arrays.asList("status:7", "status:5", "status:8"), rig.events);
		assertFalse(control.ready);
	}

	@Test
	public void setParamsNeedsSignInAndSetsClockAndMode() {
		// Refused before sign-in; after it, a first argument of 3 is refused while 1 is accepted.
		assertFalse(control.setParams(1, 1));
		signIn();
		assertFalse(control.setParams(3, 1));
		assertTrue(control.setParams(1, 1));
		// The accepted call sent command 0x21 with six data bytes and command 0x23 carrying 1.
		assertEquals(6, meter.seen.get(0x21).length);
		assertEquals(1, meter.seen.get(0x23)[0]);
		// A 0x3A event from the meter makes the control answer with command 0x31, whose third byte
		// is 1.
		meter.event(0x3A, 0, 0, 0x02);
		Rig.await(() -> meter.seen.containsKey(0x31));
		assertEquals(1, meter.seen.get(0x31)[2]);
	}

	@Test
	public void bottleIdAndOfflineDataAreReadAndCleared() {
		// Four bytes read back big-endian: 0, 1, 0, 2 give 0x00010002.
		meter.bottleId = new byte[] { 0, 1, 0, 2 };
		meter.offline.add(new byte[] { 26, 12, 1, 8, 30, 0, 120, 0 });
		meter.offline.add(new byte[] { 26, 12, 2, 19, 5, 1, 44, 0 });
		signIn();
		// The expected JSON pairs the first offline record with 2026-12-01 08:30:00 and value 120.
		assertEquals(0x00010002, control.readBottleId());
		assertEquals("{\"bgdata\":[{\"date\":\"2026-12-01 08:30:00\",\"value\":\"120\"},"
				+ "{\"date\":\"2026-12-02 19:05:01\",\"value\":\"300\"}]}", control.readOfflineData());
		assertTrue(control.deleteOfflineData());
		assertTrue(meter.offline.isEmpty());
		// After the bottle id is deleted, reading it gives 0.
		assertTrue(control.deleteBottleId());
		assertEquals(0, control.readBottleId());
	}

	@Test
	public void sendCodeStoresTheFrameThatGetCodeReads() {
		signIn();
		control.sendCode(BottleCodeTest.CODE, "2027-05-09", 20);
		int id = control.generateBottleID(BottleCodeTest.CODE);
		// sendCode wrote generateBottleID's value to the meter as four bytes, high byte first.
		assertArrayEquals(new byte[] { (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id }, meter.bottleId);
		byte[] frame = meter.codeFrame;
		assertArrayEquals(Arrays.copyOf(control.generateCode(BottleCodeTest.CODE), 117), Arrays.copyOf(frame, 117));
		// After generateCode's 117 bytes come the strip count 20, then 0, 27, 5, 9 for the date
		// 2027-05-09.
		assertArrayEquals(new byte[] { 20, 0, 27, 5, 9 }, Arrays.copyOfRange(frame, 117, 122));
		int sum = new Checksum(BG5Control.hexByteToInt(frame, 122)).compute();
		// Two checksum bytes at 122 and 123, high byte first, computed over hexByteToInt of the
		// frame up to 122.
		assertArrayEquals(new byte[] { (byte) (sum >> 8), (byte) sum }, Arrays.copyOfRange(frame, 122, 124));
		assertEquals("{\"codeInfo\":[{\"date\":\"2027-05-09 00:00:00\",\"value\":\"20\"}]}", control.getCode());
		meter.seen.clear();
		control.sendCode(BottleCodeTest.CODE.replace('A', 'G'), "2027-05-09", 20);
		// A code with a non-hex digit is rejected before anything is sent: no 0x2D command reaches
		// the meter.
		assertFalse(meter.seen.containsKey(0x2D));
	}

	@Test
	public void aResultIsUploadedOnceAndWaitsWhileTheServerIsDown() throws Exception {
		signIn();
		meter.event(0x36, 0, 100, 0);
		// Once signed in, a result is uploaded as soon as it arrives, without waiting for a
		// heartbeat run.
		Rig.await(() -> server.uploads.size() == 1);
		assertEquals("100", server.uploads.get(0).getString("Value"));
		HeartbeatTask heartbeat = new HeartbeatTask(new HeartbeatScheduler(activity));
		heartbeat.run();
		// The heartbeat finds no pending row, because the first result is already marked uploaded.
		assertEquals(1, server.uploads.size());
		server.stop();
		meter.event(0x35, 0, 0, 0);
		meter.event(0x36, 0, 101, 0);
		rig.awaitEvent("result:101");
		heartbeat.run();
		// With the server down, the upload fails and the row for 101 stays at Uploaded = 0 for a
		// later run.
		assertEquals(1, DatabaseUtils.queryNumEntries(new BgDatabaseHelper(activity).getReadableDatabase(), "TB_BGResult", "Uploaded = 0"));
		// A new server on the same port starts with an empty uploads list, so one entry means only
		// 101 was sent and 100 was not sent again.
		server = new CloudServer(server.port(), "client", "secret");
		heartbeat.run();
		assertEquals(1, server.uploads.size());
		assertEquals("101", server.uploads.get(0).getString("Value"));
	}
}
