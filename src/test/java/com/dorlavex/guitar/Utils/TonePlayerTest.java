/*
 * Checks that TonePlayer writes tones to the plugged meter only between startPlayback and
 * stopPlayback, as one block of samples with the given tones framed by 1000 Hz slots.
 */
package com.dorlavex.guitar.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Bg1Meter;

@RunWith(RobolectricTestRunner.class)
public class TonePlayerTest {

	@Test
	public void tonesPlayBetweenStartAndEndTones() {
		Bg1Meter meter = Bg1Meter.plugIn();
		TonePlayer player = new TonePlayer();
		player.startPlayback();
		player.playTones(new int[] { 16600, 13100, 1000 });
		assertEquals(1, meter.heard.size());
		short[] block = meter.heard.get(0);
		assertEquals(15360, block.length);
		// The 15360-sample block is 60 slots of 256. Slot 0 reads 1000 Hz, the three given tones
		// follow, then three 1000 Hz slots, then silence, where tone returns 0, each within 100
		// Hz.
		int[] slots = { 1000, 16600, 13100, 1000, 1000, 1000, 0 };
		for (int slot = 0; slot < slots.length; slot++)
			assertEquals(slots[slot], Bg1Meter.tone(block, slot), 100);
		player.stopPlayback();
		player.playTones(new int[] { 16600 });
		// Once stopped, playTones writes nothing, so heard still holds the one block.
		assertEquals(1, meter.heard.size());
	}
}
