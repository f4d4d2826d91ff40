/*
 * Stand-in for the BG1 blood-glucose meter, a device on the audio jack. It hears what TonePlayer
 * plays (the shadow Speaker, listed in robolectric.properties, hands it the samples that
 * Robolectric's AudioTrack would drop) and answers each burst of tones with the next frame that
 * it was given: played into the microphone through ShadowAudioRecord's source as nibble codes in
 * the receive tones that ToneFrameCollector knows, a 128-byte level probe first, then each tone
 * filling one of TunnerThread's 1024-byte reads, and silence between answers.
 */
package stubs;

import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import obdeTor.Audio.NibbleCodec;

public class Bg1Meter implements ShadowAudioRecord.AudioRecordSource {
	/** the receive tone of each nibble code; 17 starts a frame and 18 ends it */
	static final int[] TONES = { 8929, 7813, 6944, 6250, 5682, 5208, 4808, 4464, 4167, 3676, 3289, 2841, 2500, 2155, 1838,
			1524, 1202, 906, 601 };
	static Bg1Meter plugged;
	/** every block of samples that the phone played, and the frames still to answer with */
	public final List<short[]> heard = Collections.synchronizedList(new ArrayList<short[]>());
	public final Queue<byte[]> answers = new ConcurrentLinkedQueue<>();
	private byte[] playing = new byte[0];
	private int position;

	/** The meter on the jack: it hears the speaker and feeds the microphone. */
	public static Bg1Meter plugIn() {
		plugged = new Bg1Meter();
		ShadowAudioRecord.setSource(plugged);
		return plugged;
	}

	synchronized void hear(short[] samples) {
		heard.add(samples);
		byte[] frame = answers.poll();
		if (frame == null)
			return;
		int[] codes = NibbleCodec.bytesToNibbles(frame);
		ByteBuffer pcm = ByteBuffer.allocate(128 + 1024 * codes.length).order(ByteOrder.LITTLE_ENDIAN);
		while (pcm.hasRemaining()) {
			int tone = TONES[codes[Math.max(0, pcm.position() - 128) / 1024]];
			pcm.putShort((short) (20000 * Math.sin(2 * Math.PI * tone * (pcm.position() / 2) / 44100)));
		}
		playing = pcm.array();
		position = 0;
	}

	/** The microphone, paced like a real one: what is being played, else silence. */
	@Override
	public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
		synchronized (this) {
			Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
			int count = Math.min(sizeInBytes, playing.length - position);
			System.arraycopy(playing, position, audioData, offsetInBytes, count);
			position += count;
		}
		RealSleep.sleep(sizeInBytes * 1000L / 88200 + 1);
		return sizeInBytes;
	}

	/** The frequency of a 256-sample slot of a block, from its zero crossings. */
	public static int tone(short[] samples, int slot) {
		int crossings = 0;
		for (int i = slot * 256 + 1; i < slot * 256 + 256; i++)
			if ((samples[i - 1] < 0) != (samples[i] < 0))
				crossings++;
		return crossings * 44100 / 510;
	}

	/** AudioTrack.write hands the samples to the plugged meter. */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		@Implementation
		protected int write(short[] audioData, int offsetInShorts, int sizeInShorts) {
			if (plugged != null)
				plugged.hear(Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts));
			return sizeInShorts;
		}
	}
}
