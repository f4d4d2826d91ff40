/*
 * Checks BG5Control's QR-code reading on a control built over an RFCOMM socket that is never
 * connected. Bottle info and bottle id come from the hex CODE. A non-hex digit or a code of the
 * wrong length gives an empty string, and a closed link makes getCode return an empty string.
 */
package brivaza.obdeTor.Bluetooth;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottleCodeTest {
	// strips 0x14 at byte 22, date 27-05-09 packed in bytes 24-25, id bytes 01 02 at 26-27
	static final String CODE = "00000000000000000000000000000000000000000000" + "1400" + "36A9" + "0102" + "0000";

	@Test
	public void bottleInfoIsReadFromTheQrCode() throws Exception {
		BG5Control control = new BG5Control(new BluetoothReader(BluetoothAdapter.getDefaultAdapter()
				.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.randomUUID())));
		assertEquals("{\"bottleInfo\":[{\"bottleId\":\"16922281\",\"overDate\":\"2027-05-09\",\"stripNum\":\"20\"}]}",
				control.getBottleInfoByErWeiMa(CODE));
		assertEquals(16922281, control.generateBottleID(CODE));
		assertEquals("", control.getBottleInfoByErWeiMa(CODE.replace('A', 'G')));
		// Dropping two digits keeps valid hex but leaves 29 bytes instead of 30, which is rejected
		// too.
		assertEquals("", control.getBottleInfoByErWeiMa(CODE.substring(2)));
		// a meter that answers nothing leaves an empty buffer, which gives no code
		control.ready = true;
		control.getmConnectedThread().close();
		assertEquals("", control.getCode());
	}
}
