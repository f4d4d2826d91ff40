/*
 * Assembles received tones into frames: each detected frequency is snapped to a band tone, a start
 * tone opens a buffer, distinct following tones are appended, and the end tone decodes the buffer
 * through NibbleCodec into frame. All state is static, and frame and frameCount are shared with
 * NibbleCodec and TunerSender.
 */
package obdeTor.Audio;

import com.dorlavex.guitar.Utils.TunnerThread;
import java.util.ArrayList;
import java.util.List;

public final class ToneFrameCollector {
    /**
     * Holds the last decoded frame until a reader takes it and sets it back to null.
     */
    public static byte[] frame;
    private static boolean ready = false;
    private static int toneBuffer[];
    private static int lastTone = 0;

    public static int frameCount = 0;
    private static List frameSamples = new ArrayList();

    static {
        toneBuffer = new int[100];
    }

    /**
     * Snaps a detected frequency to the nominal tone of its band. For example, 900 maps to 906
     * (start, code 17) and 600 maps to 601 (end, code 18). Below 500 or from 10000 upward, tone
     * stays 0.
     */
    public static byte[] collectFrame(double frequency, byte samples[]) {

        int tone = 0;
        if (10000D > frequency && 8371D <= frequency)
            tone = 8929;
        if (8371D > frequency && 7378D <= frequency)
            tone = 7813;
        if (7378D > frequency && 6597D <= frequency)
            tone = 6944;
        if (6597D > frequency && 5966D <= frequency)
            tone = 6250;
        if (5966D > frequency && 5445D <= frequency)
            tone = 5682;
        if (5445D > frequency && 5008D <= frequency)
            tone = 5208;
        if (5008D > frequency && 4636D <= frequency)
            tone = 4808;
        if (4636D > frequency && 4315D <= frequency)
            tone = 4464;
        if (4315D > frequency && 3921D <= frequency)
            tone = 4167;
        if (3921D > frequency && 3482D <= frequency)
            tone = 3676;
        if (3482D > frequency && 3065D <= frequency)
            tone = 3289;
        if (3065D > frequency && 2670D <= frequency)
            tone = 2841;
        if (2670D > frequency && 2327D <= frequency)
            tone = 2500;
        if (2327D > frequency && 1996D <= frequency)
            tone = 2155;
        if (1996D > frequency && 1681D <= frequency)
            tone = 1838;
        if (1681D > frequency && 1363D <= frequency)
            tone = 1524;
        if (1363D > frequency && 1054D <= frequency)
            tone = 1202;
        if (1054D > frequency && 753D <= frequency)
            tone = 906;
        if (753D > frequency && 500D <= frequency)
            tone = 601;
        // A start tone always reopens the frame, so one heard over several reads restarts it each
        // time; index 0 is written here and the shared increment below makes frameCount 1.
        if (tone == 906) {
            frame = null;
            toneBuffer = new int[100];
            frameCount = 0;	// Reset counter
            toneBuffer[frameCount] = tone;
            lastTone = tone;
            frameSamples.clear();
            frameSamples.add(TunnerThread.latestSamples);
            frameSamples.add(samples);
        } else if (toneBuffer[0] == 906)
            if (tone == 601) {
                // frameCount is left on the end tone's index, which nibblesToBytes needs to size
                // its copy; clearing index 0 then closes the frame.
                toneBuffer[frameCount] = tone;
                frameSamples.add(samples);
                frame = NibbleCodec.nibblesToBytes(NibbleCodec.frequencyToCode(toneBuffer));

                toneBuffer[0]=0;
    			return frame;
            } else if (lastTone != tone)
                if (frameCount > (toneBuffer.length - 10)) {
                    toneBuffer = new int[100];
                    frameSamples.clear();
                } else {
                    toneBuffer[frameCount] = tone;
                    lastTone = tone;
                    frameSamples.add(samples);
                }
            else
                return null;	// a steady tone heard on several reads is stored and counted once
        // Also runs for tones outside an open frame and after the buffer is dropped; the next
        // start tone resets the count.
        frameCount++;
        return null;
    }
}
