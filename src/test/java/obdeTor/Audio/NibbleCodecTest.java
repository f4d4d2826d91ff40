package obdeTor.Audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// under Robolectric, whose class loader is the one that loads libFFT for TunnerThread
@RunWith(RobolectricTestRunner.class)
public class NibbleCodecTest {

	@Test
	public void repeatCodeOddCountAndBandEdges() {
		assertArrayEquals(new int[] { 17, 1, 16, 2, 3, 18 }, NibbleCodec.bytesToNibbles(new byte[] { 0x11, 0x23 }));
		ToneFrameCollector.frameCount = 4;
		assertArrayEquals(new byte[] { 0x11, 0x20 }, NibbleCodec.nibblesToBytes(new int[] { 17, 1, 16, 2, 3 }));
		// 753 Hz is the lowest start tone, 1054 the lowest repeat tone and 500 the lowest end tone;
		// a steady tone is heard on more than one read
		for (double tone : new double[] { 753, 7813, 7813, 1054, 6944, 6250, 6250 })
			assertNull(ToneFrameCollector.collectFrame(tone, new byte[0]));
		assertArrayEquals(new byte[] { 0x11, 0x23 }, ToneFrameCollector.collectFrame(500, new byte[0]));
	}
}
