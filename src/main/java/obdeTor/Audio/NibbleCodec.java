/*
 * Converts bytes to and from the tone codes of the audio link. Sending goes bytesToNibbles then
 * codeToFrequency; receiving goes frequencyToCode then nibblesToBytes, which reads the shared
 * ToneFrameCollector.frameCount to know how many codes belong to the frame. Code 16 marks a repeat
 * of the previous nibble, 17 the start and 18 the end of a frame.
 */
package obdeTor.Audio;

public final class NibbleCodec {
    private static boolean debug = false;

    public NibbleCodec() {
    }

    /**
     * Emits the start code, two nibbles per byte (high first), then the end code, so n bytes give
     * 2n+2 codes and an empty array gives {17, 18}. A nibble equal to the code just emitted
     * becomes 16, so no tone repeats back to back, which the collector would merge into one; bytes
     * {0x55, 0x55} give {17, 5, 16, 5, 16, 18}.
     */
    public static int[] bytesToNibbles(byte bytes[]) {
        int previous = 17;
        int codes[] = new int[2 + (bytes.length << 1)];
        codes[0] = 17;
        int j = 0;
        do {
            if (j >= bytes.length)
                break;
            codes[1 + 2 * j] = (bytes[j] & 0xf0) >>> 4;
            if (previous != 16 && previous == codes[1 + 2 * j])
                codes[1 + 2 * j] = 16;
            previous = codes[1 + 2 * j];
            codes[2 + 2 * j] = bytes[j] & 0xf;
            if (previous != 16 && previous == codes[2 + 2 * j])
                codes[2 + 2 * j] = 16;
            previous = codes[2 + 2 * j];
            j++;
        } while (true);
        codes[1 + (bytes.length << 1)] = 18;

        return codes;
    }

    /**
     * Maps codes 0 to 19 to the tones played when sending; any other code leaves 0. This send
     * table differs from the receive table in frequencyToCode.
     */
    public static int[] codeToFrequency(int ai[]) {

        int ai1[] = new int[ai.length];
        int i = 0;
        do {
            if (i >= ai.length)
                break;
            if (ai[i] == 0)
                ai1[i] = 16600;
            if (ai[i] == 1)
                ai1[i] = 13100;
            if (ai[i] == 2)
                ai1[i] = 10900;
            if (ai[i] == 3)
                ai1[i] = 9250;
            if (ai[i] == 4)
                ai1[i] = 8050;
            if (ai[i] == 5)
                ai1[i] = 7150;
            if (ai[i] == 6)
                ai1[i] = 6400;
            if (ai[i] == 7)
                ai1[i] = 5810;
            if (ai[i] == 8)
                ai1[i] = 5310;
            if (ai[i] == 9)
                ai1[i] = 4900;
            if (ai[i] == 10)
                ai1[i] = 4550;
            if (ai[i] == 11)
                ai1[i] = 4240;
            if (ai[i] == 12)
                ai1[i] = 3970;
            if (ai[i] == 13)
                ai1[i] = 3730;
            if (ai[i] == 14)
                ai1[i] = 3520;
            if (ai[i] == 15)
                ai1[i] = 3330;
            if (ai[i] == 16)
                ai1[i] = 3165;
            if (ai[i] == 17)
                ai1[i] = 3015;
            if (ai[i] == 18)
                ai1[i] = 2875;
            if (ai[i] == 19)
                ai1[i] = 1000;
            i++;
        } while (true);

        return ai1;
    }

    /**
     * Maps the snapped receive tones from ToneFrameCollector back to codes; an unmatched value,
     * such as the 0 filling the unused tail of the tone buffer, becomes code 0.
     */
    public static int[] frequencyToCode(int ai[]) {

        int ai1[] = new int[ai.length];
        int i = 0;
        do {
            if (i >= ai.length)
                break;
            if (ai[i] == 8929)
                ai1[i] = 0;
            if (ai[i] == 7813)
                ai1[i] = 1;
            if (ai[i] == 6944)
                ai1[i] = 2;
            if (ai[i] == 6250)
                ai1[i] = 3;
            if (ai[i] == 5682)
                ai1[i] = 4;
            if (ai[i] == 5208)
                ai1[i] = 5;
            if (ai[i] == 4808)
                ai1[i] = 6;
            if (ai[i] == 4464)
                ai1[i] = 7;
            if (ai[i] == 4167)
                ai1[i] = 8;
            if (ai[i] == 3676)
                ai1[i] = 9;
            if (ai[i] == 3289)
                ai1[i] = 10;
            if (ai[i] == 2841)
                ai1[i] = 11;
            if (ai[i] == 2500)
                ai1[i] = 12;
            if (ai[i] == 2155)
                ai1[i] = 13;
            if (ai[i] == 1838)
                ai1[i] = 14;
            if (ai[i] == 1524)
                ai1[i] = 15;
            if (ai[i] == 1202)
                ai1[i] = 16;
            if (ai[i] == 906)
                ai1[i] = 17;
            if (ai[i] == 601)
                ai1[i] = 18;
            i++;
        } while (true);

        return ai1;
    }

    /**
     * Copies codes 0 to frameCount, which must be the index of the end code, then rebuilds bytes
     * from the nibbles between the markers, resolving each 16 to the last real nibble. Codes {17,
     * 5, 16, 18} give the single byte 0x55.
     */
    public static byte[] nibblesToBytes(int codes[]) {

        byte bytes[];
        int frame[] = new int[1 + ToneFrameCollector.frameCount];
        for (int i = 0; i < frame.length; i++)
            frame[i] = codes[i];

        if (frame.length % 2 == 0) {
            bytes = new byte[(frame.length - 2) / 2];
            int previous = -1;
            for (int k = 1; k < -1 + frame.length; k += 2) {

                int high;
                if (frame[k] == 16) {
                    high = previous;
                } else {
                    high = frame[k];
                    previous = frame[k];
                }
                int low;
                if (frame[k + 1] == 16) {
                    low = previous;
                } else {
                    low = frame[k + 1];
                    previous = frame[k + 1];
                }
                bytes[(k - 1) / 2] = (byte) ((high << 4) + low);
            }
            return bytes;
        }
        // An odd nibble count leaves the last byte half filled, so its low nibble is 0: {17, 10,
        // 3, 7, 18} gives 0xA3, 0x70.
        int previous = -1;
        bytes = new byte[1 + (frame.length - 2) / 2];
        int k = 1;
        do {
            if (k >= -1 + frame.length)
                break;
            int high;
            if (frame[k] == 16) {
                high = previous;
            } else {
                high = frame[k];
                previous = frame[k];
            }
            int low;
            if (k == -2 + frame.length) {
                low = 0;
            } else if (frame[k + 1] == 16) {
                low = previous;
            } else {
                low = frame[k + 1];
                previous = frame[k + 1];
            }
            bytes[(k - 1) / 2] = (byte) ((high << 4) + low);
            k += 2;
        } while (true);
        return bytes;
    }
}
