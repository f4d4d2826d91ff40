/*
 * Drives TunerSender with a running TunnerThread and the meter. A command goes out as tones and
 * the answer's data comes back. Answers whose last byte differs make sendCommand return null after
 * more blocks are played. resetTuner and waitForResponse each play a block of their own.
 */
package obdeTor.Audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorlavex.guitar.Utils.TunnerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Bg1Meter;

@RunWith(RobolectricTestRunner.class)
public class TunerSenderTest {
	static final byte[] ANSWER = { (byte) 0xA0, 0x04, 0x00, 0x00, (byte) 0xA2, 0x01, (byte) 0xA3 };

	@Test
	public void commandsGoOutAsTonesAndAnswersComeBackDecoded() throws Exception {
		Bg1Meter meter = Bg1Meter.plugIn();
		TunnerThread tuner = new TunnerThread();
		tuner.start();
		TunerSender sender = new TunerSender();
		meter.answers.add(ANSWER);
		// The answer is queued before sending because the meter takes it when it hears a block.
		// The result is { 0x01 }, the byte after A2 in the queued frame.
		assertArrayEquals(new byte[] { 0x01 }, sender.sendCommand((byte) 0x26, new byte[] { 0x05 }, 0));
		// Slot 1 of the first block, the one after slot 0, must read about 3015 Hz.
		assertEquals(3015, Bg1Meter.tone(meter.heard.get(0), 1), 100);
		meter.answers.add(new byte[] { (byte) 0xA0, 0x04, 0x00, 0x00, (byte) 0xA2, 0x01, (byte) 0xA4 });
		meter.answers.add(new byte[] { (byte) 0xA0, 0x04, 0x00, 0x00, (byte) 0xA2, 0x02, (byte) 0xA4 });
		assertNull(sender.sendCommand((byte) 0x26, new byte[] { 0x05 }, 0));
		// By the end of the failed call the meter has heard four blocks in all.
		assertEquals(4, meter.heard.size());
		sender.resetTuner();
		// resetTuner plays the fifth block, whose slot 5 reads 1000 Hz.
		assertEquals(1000, Bg1Meter.tone(meter.heard.get(4), 5), 100);
		meter.answers.add(ANSWER);
		assertArrayEquals(new byte[] { 0x01 }, sender.waitForResponse(0));
		// waitForResponse played the sixth block, whose slot 1 reads about 16600 Hz.
		assertEquals(16600, Bg1Meter.tone(meter.heard.get(5), 1), 100);
		tuner.stopRecording();
	}
}
