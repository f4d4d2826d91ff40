/*
 * Runs TunnerThread against the meter's microphone. While the meter has nothing to play, no frame
 * reaches the observer. Once TonePlayer plays a block, the meter answers with its queued frame as
 * tones, and the tuner's subject hands the decoded bytes to msgByte. stopRecording then ends the
 * thread.
 */
package com.dorlavex.guitar.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brivaza.obdeTor.Rig;
import brivaza.obdeTor.Observer_BG1.Interface_Observer_Msg;
import stubs.Bg1Meter;

@RunWith(RobolectricTestRunner.class)
public class TunnerThreadTest {

	@Test
	public void aFrameTheMeterPlaysReachesObservers() throws Exception {
		Bg1Meter meter = Bg1Meter.plugIn();
		List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
		TunnerThread tuner = new TunnerThread();
		tuner.subject.attach(new Interface_Observer_Msg() {
			public void msgByte(byte[] msg) { frames.add(msg); }
			public void msgErr() { }
		});
		tuner.start();
		// 300 ms of silent microphone reads must give no frame.
		SystemClock.sleep(300);
		assertTrue(frames.isEmpty());
		byte[] frame = { (byte) 0xA0, 0x04, 0x00, 0x00, (byte) 0xA2, 0x01, (byte) 0xA3 };
		// Queued before playing, because the meter takes its answer at the moment it hears a
		// block.
		meter.answers.add(frame);
		TonePlayer player = new TonePlayer();
		player.startPlayback();
		player.playTones(new int[] { 1000 });
		Rig.await(() -> !frames.isEmpty());
		assertArrayEquals(frame, frames.get(0));
		tuner.stopRecording();
		// The join is bounded at 2 s, so a thread still running fails the assertion instead of
		// hanging the test.
		tuner.join(2000);
		assertFalse(tuner.isAlive());
	}
}
