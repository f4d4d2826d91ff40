/*
 * Tests BGCommManager's discovery, links and broadcasts using paired Bg5Meter objects, with a Rig
 * attached to the manager's message subject. Meters join the static control map through the scan
 * timer, an ACTION_FOUND broadcast, or a direct ConnectBluetoothDevice call. A name like "BG5
 * meter" is connected, while "Headset" and a null name are never dialed. tearDown clears the
 * static map so links do not carry over between tests.
 */
package brivaza.obdeTor.Comm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brivaza.obdeTor.Rig;
import brivaza.obdeTor.Bluetooth.BG5Control;
import brivaza.obdeTor.account.AccountManager;
import brivaza.obdeTor.database.BgDatabaseHelper;
import stubs.Bg5Meter;

@RunWith(RobolectricTestRunner.class)
public class BGCommManagerTest {
	Activity activity;
	Rig rig = new Rig();
	BGCommManager manager;

	@Before
	public void setUp() {
		activity = Rig.activity();
		manager = new BGCommManager(activity);
		manager.msgSubject.attach(rig);
	}

	@After
	public void tearDown() {
		BGCommManager.getBluetoothControlMap().clear();
	}

	/**
	 * sendBroadcast only queues delivery under Robolectric; idling the main looper runs the
	 * receiver before the next line.
	 */
	private void broadcast(Intent intent) {
		activity.sendBroadcast(intent);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void scanTimerConnectsBondedBg5MetersOnly() {
		Bg5Meter meter = Bg5Meter.pair("00:11:22:33:44:01", "BG5 meter", Bg5Meter.SDK_KEY);
		Bg5Meter headset = Bg5Meter.pair("00:11:22:33:44:02", "Headset", Bg5Meter.SDK_KEY);
		Bg5Meter nameless = Bg5Meter.pair("00:11:22:33:44:09", null, Bg5Meter.SDK_KEY);
		manager.startBluetoothTimer();
		rig.awaitEvent("connect:001122334401");
		manager.stopTimer();
		// a device whose name is not known yet is passed over, whatever the order of the bonded set
		new BGScanTask(manager).run();
		assertEquals(0, headset.dials);
		assertEquals(0, nameless.dials);
		assertTrue(manager.isInMap("001122334401"));
		assertFalse(manager.isInMap("001122334402"));
		assertSame(BGCommManager.getBluetoothControlMap().get("001122334401"), BGCommManager.getBG5Control("001122334401"));
		assertNull(BGCommManager.getBG5Control("001122334402"));
		// The stored control's socket points at the meter's own address.
		assertEquals(meter.device.getAddress(), BGCommManager.getBG5Control("001122334401").getmConnectedThread().socket.getRemoteDevice().getAddress());
	}

	@Test
	public void foundBroadcastConnectsOffTheMainThreadAndAWrongKeyFailsTheHandshake() {
		byte[] otherKey = new byte[16];
		Arrays.fill(otherKey, (byte) 7);
		// Paired with a key other than SDK_KEY, so its handshake fails.
		Bg5Meter fake = Bg5Meter.pair("00:11:22:33:44:03", "BG5 fake", otherKey);
		Bg5Meter meter = Bg5Meter.pair("00:11:22:33:44:04", "BG5 meter", Bg5Meter.SDK_KEY);
		Bg5Meter nameless = Bg5Meter.pair("00:11:22:33:44:09", null, Bg5Meter.SDK_KEY);
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, nameless.device));
		// While the test holds the manager's monitor, no connect event may arrive; once the block
		// ends, the meter's connect finishes.
		synchronized (manager) {
			// the connect waits for the manager on a thread of its own, so the main thread goes on
			broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, meter.device));
			assertTrue(rig.events.isEmpty());
		}
		rig.awaitEvent("connect:001122334404");
		// A direct connect to the wrong-key meter dials it once, returns false, and adds no entry
		// or event.
		assertFalse(manager.ConnectBluetoothDevice(fake.device));
		assertEquals(1, fake.dials);
		assertEquals(0, nameless.dials);
		assertFalse(manager.isInMap("001122334403"));
		assertEquals(Arrays.asList("connect:001122334404"), rig.events);
	}

	@Test
	public void aLostLinkIsToldOnceAndStopClosesEveryLink() {
		Bg5Meter first = Bg5Meter.pair("00:11:22:33:44:05", "BG5", Bg5Meter.SDK_KEY);
		Bg5Meter second = Bg5Meter.pair("00:11:22:33:44:06", "BG5", Bg5Meter.SDK_KEY);
		assertTrue(manager.ConnectBluetoothDevice(first.device));
		assertTrue(manager.ConnectBluetoothDevice(second.device));
		assertFalse(first.isClosed());
		// Closing the meter's end reports one disconnect and removes that meter from the map.
		first.close();
		rig.awaitEvent("disconnect:001122334405");
		assertFalse(manager.isInMap("001122334405"));
		// stop closes the remaining link, which then reports its own disconnect.
		manager.stop();
		assertTrue(second.isClosed());
		rig.awaitEvent("disconnect:001122334406");
		// After stop, a plug broadcast yields no plugIn, and the first disconnect is still counted
		// only once.
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		assertEquals(1, rig.count("disconnect:001122334405"));
		assertFalse(rig.events.contains("plugIn"));
	}

	@Test
	public void headsetBroadcastsNeedTheirState() {
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		// A plug intent without the "state" extra produces no event.
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
		assertEquals(Arrays.asList("plugIn", "pullOut"), rig.events);
	}

	@Test
	public void linkHoldReachesTheMeter() {
		Bg5Meter meter = Bg5Meter.pair("00:11:22:33:44:07", "BG5", Bg5Meter.SDK_KEY);
		manager.ConnectBluetoothDevice(meter.device);
		BGCommManager.getBG5Control("001122334407").linkHold();
		// linkHold sends command 0x45 to the meter.
		assertTrue(meter.seen.containsKey(0x45));
	}

	@Test
	public void meterEventsAreAckedToldOnceAndTheResultIsStored() {
		Bg5Meter meter = Bg5Meter.pair("00:11:22:33:44:08", "BG5", Bg5Meter.SDK_KEY);
		manager.ConnectBluetoothDevice(meter.device);
		BG5Control control = BGCommManager.getBG5Control("001122334408");
		control.bg5subject.attach(rig);
		// No CloudServer runs in this test, so sign-in ends with status 8, yet meter events are
		// still handled.
		control.connect(activity, "user8", "client", "secret");
		rig.awaitEvent("status:8");
		meter.event(0x33, 0, 0, 0);
		// The repeated 0x33 gives only one stripIn event, though every one of the eight events is
		// acked.
		meter.event(0x33, 0, 0, 0);
		meter.event(0x34, 0, 0, 0);
		rig.awaitEvent("blood");
		meter.event(0x36, 0x00, 0x7B, 0);
		meter.event(0x35, 0, 0, 0);
		// 0x2C with 0x0B reports error 11; 0x39 and 0x3A add no events to the list.
		meter.event(0x2C, 0x0B, 0, 0);
		meter.event(0x39, 0, 0, 0);
		meter.event(0x3A, 0, 0, 0);
		// Waits for all eight acks before the error, so the event list checked below is complete.
		Rig.await(() -> meter.acks.size() == 8);
		rig.awaitEvent("error:11");
		assertEquals(Arrays.asList("connect:001122334408", "status:8", "stripIn", "blood", "result:123", "stripOut", "error:11"), rig.events);
		Cursor row = new BgDatabaseHelper(activity).getReadableDatabase()
				.rawQuery("SELECT Value, DeviceName, Address, Key, Timestamp FROM TB_BGResult", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals(123, row.getInt(0));
		assertEquals("BG5", row.getString(1));
		assertEquals("001122334408", row.getString(2));
		// The stored Key equals buildKey of the address, the stored Timestamp and the current
		// offset in hours.
		assertEquals(AccountManager.buildKey("001122334408", row.getLong(4), AccountManager.getTimezoneOffsetHours()), row.getString(3));
		// west of UTC the offset keeps its sign
		assertEquals("K100-500000000", AccountManager.buildKey("K", 100, -5f));
		// A two-digit offset keeps its sign the same way.
		assertEquals("K100-1000000000", AccountManager.buildKey("K", 100, -10f));
	}
}
