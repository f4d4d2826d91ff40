package obdeTor.Audio;

import com.dorlavex.guitar.Utils.TunnerThread;
import java.util.ArrayList;
import java.util.List;

/**
 * All state is static: frame is written here and taken and cleared by TunerSender.unpackResponse,
 * so only one receiver can run at a time.
 */
public final class ToneFrameCollector {
    public static byte[] frame;
    private static boolean ready = false;
    private static int toneBuffer[];
    private static int lastTone = 0;

    public static int frameCount = 0;
    private static List greenLight = new ArrayList();

    static {
        toneBuffer = new int[100];
    }

    /**
     * Snaps a detected frequency to the nominal tone of its band. For example, 900 maps to 906
     * (start, code 17) and 600 maps to 601 (end, code 18). Below 500 or from 10000 upward, j stays
     * 0.
     */
    public static byte[] collectFrame(double d, byte abyte0[]) {

        int j = 0;
        if (10000D > d && 8371D <= d)
            j = 8929;
        if (8371D > d && 7378D <= d)
            j = 7813;
        if (7378D > d && 6597D <= d)
            j = 6944;
        if (6597D > d && 5966D <= d)
            j = 6250;
        if (5966D > d && 5445D <= d)
            j = 5682;
        if (5445D > d && 5008D <= d)
            j = 5208;
        if (5008D > d && 4636D <= d)
            j = 4808;
        if (4636D > d && 4315D <= d)
            j = 4464;
        if (4315D > d && 3921D <= d)
            j = 4167;
        if (3921D > d && 3482D <= d)
            j = 3676;
        if (3482D > d && 3065D <= d)
            j = 3289;
        if (3065D > d && 2670D <= d)
            j = 2841;
        if (2670D > d && 2327D <= d)
            j = 2500;
        if (2327D > d && 1996D <= d)
            j = 2155;
        if (1996D > d && 1681D <= d)
            j = 1838;
        if (1681D > d && 1363D <= d)
            j = 1524;
        if (1363D > d && 1054D <= d)
            j = 1202;
        if (1054D > d && 753D <= d)
            j = 906;
        if (753D > d && 500D <= d)
            j = 601;
        // A start tone always begins a new frame and discards any partial one.
        if (j == 906) {
            frame = null;
            toneBuffer = new int[100];
            frameCount = 0;	// Reset counter
            toneBuffer[frameCount] = j;
            lastTone = j;
            greenLight.clear();
            greenLight.add(TunnerThread.latestSamples);
            greenLight.add(abyte0);
        } else if (toneBuffer[0] == 906)
            if (j == 601) {
                toneBuffer[frameCount] = j;
                greenLight.add(abyte0);
                frame = NibbleCodec.nibblesToBytes(NibbleCodec.frequencyToCode(toneBuffer));

                toneBuffer[0]=0;
    			return frame;
            } else if (lastTone != j)
                if (frameCount > (toneBuffer.length - 10)) {
                    toneBuffer = new int[100];
                    greenLight.clear();
                } else {
                    toneBuffer[frameCount] = j;
                    lastTone = j;
                    greenLight.add(abyte0);
                }
            else
                return null;	// a steady tone heard on several reads is stored and counted once
        frameCount++;
        return null;
    }
}
