/*
 * Runs request and reply exchanges over the audio link. sendCommand wraps a payload in a frame,
 * plays it as tones and then polls ToneFrameCollector.frame, which the receive path fills, until
 * frameParser accepts a reply of the kind given; waitForResponse does the same after a fixed tone
 * burst. Each exchange is tried up to three times, and each call blocks its thread with 1 ms
 * sleeps while polling.
 */
package obdeTor.Audio;

import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import com.dorlavex.guitar.Utils.TonePlayer;

public final class TunerSender {
    private int state;
    TonePlayer tonePlayer =new TonePlayer();

    private static boolean ready = false;
    public TunerSender(){

        tonePlayer.startPlayback();
        state = 0;

    }

    public final  void resetTuner(){

        // Five tones of 1000 Hz, the tone that codeToFrequency gives code 19.
        int[] tToneSequence = {1000,1000, 1000,1000,1000};
        tonePlayer.playTones(tToneSequence);
    }

    /**
     * Each try plays eight tones of 16600 Hz, the send tone of code 0, then polls up to 1000 times
     * with a 1 ms sleep for a reply that passes the kind 0 check (seven bytes, first payload byte
     * 0x01). Returns the first reply, or null after three tries.
     */
    public final byte[] waitForResponse(int iNumTries) {

        byte[] response = null;
        byte iTry = 3;
        while(iTry-- != 0) {
            int tToneSequence[] = { 16600,	16600, 16600, 16600, 16600,16600, 16600, 16600};
            tonePlayer.playTones(tToneSequence);
            int sampleCounter = 1000;
            // turn the sampled tones into a command...
            while(sampleCounter-- > 0 && (response = unpackResponse(0)) == null){
                SystemClock.sleep(1);
            }

            if(response != null)
                return response;
        }
        return response;
    }


    /**
     * Builds the frame 0xB0, payload length plus 2, command, 0, payload, checksum, where the
     * checksum is the sum of the command, the 0 and the payload bytes kept to its low 8 bits.
     * Command 0x01 with payload {0x02} gives {0xB0, 0x03, 0x01, 0x00, 0x02, 0x03}. A null payload
     * returns null with nothing played; an empty one still sends five bytes.
     */
    public final byte[] sendCommand(byte command, byte[] payload, int iNumTries) {
        byte[] response = null;
        byte[] _payload = null;
        int sampleCounter = 1000;

        if(payload != null){
            _payload = new byte[5+payload.length];
            _payload[0] = (byte)0xB0;
            _payload[1] =  (byte)(payload.length+2);
            _payload[2] =  command;
            _payload[3] =  (byte)0;
            byte sum = (byte)(_payload[2] + _payload[3]);
            for(int i = 0; i < payload.length; i++)
            {
                _payload[4+i] = payload[i];
                sum += _payload[4+i];
            }
            _payload[4+payload.length] = sum;
        }
        if (_payload == null)
            return response;
        int[] tToneSequence1 = NibbleCodec.codeToFrequency(NibbleCodec.bytesToNibbles(_payload));
        if (_payload.length == 0)
            return response;

        byte iTry = 3;

        // iNumTries does not count tries here: it selects the reply check in frameParser. Each of
        // the three tries replays the whole frame and polls until a reply passes.
        while(iTry-- != 0) {
            tonePlayer.playTones(tToneSequence1); // play the stream of sequences tones
            sampleCounter = 1000;
            // Model names containing HTC get half the polling time.
            if (Build.MODEL.contains("HTC"))
                sampleCounter = 500;
            while(sampleCounter-- > 0) {
                if(Build.MODEL.contains("HTC")){
                    // The counter is 499 on the first poll of each try, so for kinds 0x1e and 0x2b
                    // on those models resetTuner plays right after the frame.
                    if(sampleCounter == 499 && (iNumTries == 0x1e || iNumTries== 0x2b))
                        resetTuner();
                }


                response = unpackResponse(iNumTries);// turn the sampled tones into a command...
                if(response != null)
                    break;

                SystemClock.sleep(1);
            }
            if(response != null)
                break;
        }

        return response;
    }

    /**
     * Clears the shared frame after every read, so a decoded frame that fails the checks is
     * dropped rather than tried again.
     */
    private byte[] unpackResponse(int responseFor) {	// turn the sampled tones into a command...
        byte[] response = null;

        if (ToneFrameCollector.frame != null)
            response = frameParser(ToneFrameCollector.frame, responseFor);

        ToneFrameCollector.frame = null;

        return response;
    }




    /**
     * A reply frame is 0xA0, the total length minus 3, two header bytes, 0xA2, payload, and a
     * checksum over bytes 2 to the one before last, low 8 bits; only the payload is returned. For
     * {0xA0, 0x04, 0x01, 0x00, 0xA2, 0x01, 0xA4} the sum 0x01+0x00+0xA2+0x01 = 0xA4 matches and
     * {0x01} comes back.
     */
    private byte[] frameParser(byte[] frame, int responseFor) {

        byte[] response = null;			// will contain the payload from the frame...

        if (frame == null)								// this should never happen
            return response;
        if (frame.length < 5)							// these are the absolute minimum, header, footer, and one byte payload
            return response;
        int frameLength = frame.length;

        if (frame[0] != (byte)0xa0)					// start of frame
            return response;
        if ((frame[1] + 3) != frameLength)			// size of payload + header + footer and checksum = whole frame size
            return response;
        if (frame[4] != (byte)0xa2)					// ... and in the header
            return response;

        // The checksum starts with bytes 2 to 4; the payload bytes are added while copying below.
        byte calcChecksum = (byte) (frame[2] + frame[3] + frame[4]);

        // make sure this is the frame that was expected



        if (responseFor == 0)
        {
            // Each kind fixes the total length and byte 5, the first payload byte, and some also
            // byte 2; kind 0x01 expects 22 bytes, so a 16-byte payload starting with 0x20. Kinds
            // not listed skip these checks and only need the layout and checksum.
            if (frameLength != 7)
                return response;
            if (frame[5] != 0x01)
                return response;
        }
        else if (responseFor == 0x01)
        {
            if (frameLength != 22)
                return response;
            if (frame[5] != 0x20)
                return response;
        }
        else if (responseFor == 0x02)
        {
            if (frameLength != 7)
                return response;
            if ((frame[5] != 0x2d) && (frame[5] != 0x2e))
                return response;
        }

        else if (responseFor == 0x20)
        {
            if (frameLength != 22)
                return response;
            if (frame[2] != 0x32)
                return response;
            if (frame[5] != 0x3f)
                return response;
        }
        else if (responseFor == 0x1f)
        {
            if (frameLength != 16)
                return response;
            if (frame[2] != 0x31)
                return response;
            if (frame[5] != 0x3f)
                return response;
        }
        else if (responseFor == 0x1e)
        {
            if (frameLength != 28)
                return response;
            if (frame[2] != 0x30)
                return response;
            if (frame[5] != 0x3f)
                return response;

        }

        else if (responseFor == 0x2b)
        {
            if (frameLength != 23)
                return response;
            if (frame[2] != 0x22)
                return response;
            if (frame[5] != (byte)0xfb)
                return response;

        }

        else if (responseFor == 0x2a)
        {
            if (frameLength != 23)
                return response;
            if (frame[2] != 0x21)
                return response;
            if (frame[5] != (byte)0xfb)
                return response;

        }

        else if (responseFor == 0x29)
        {
            if (frameLength != 23)
                return response;
            if (frame[2] != 0x20)
                return response;
            if (frame[5] != (byte)0xfb)
                return response;
        }

        else if (responseFor ==  0x28)
        {
            if (frameLength != 7)
                return response;
            if ((frame[5] != (byte)0xfd) && (frame[5] != (byte)0xfe))
                return response;
        }
        else if (responseFor == 0x33)
        {
            if (frameLength != 7)
                return response;
            if (frame[5] != (byte)0x50)
                return response;
        }
        else if (responseFor == 0x32)
        {
            if (frameLength != 7)
                return response;
            if (frame[5] != (byte)0x50)
                return response;
        }


        else if (responseFor == 0x41)
        {
            if (frameLength != 7)
                return response;
            if (frame[2] != (byte)0xa5)
                return response;
            if (frame[5] != (byte)0x25)
                return response;
        }

        else if (responseFor ==  0x40)
        {
            if (frameLength != 7)
                return response;
            if (frame[2] != (byte)0xa4)
                return response;
            if (frame[5] != (byte)0x25)
                return response;
        }
        else if (responseFor == 0x3f)
        {
            if (frameLength != 7)
                return response;
            if (frame[2] != (byte)0xa3)
                return response;
            if (frame[5] != (byte)0x25)
                return response;
        }
        else if (responseFor == 0x3e)
        {
            if (frameLength != 7)
                return response;
            if (frame[2] != (byte)0xa2)
                return response;
            if (frame[5] != (byte)0x25)
                return response;
        }
        else if (responseFor == 0x3d)
        {
            if (frameLength != 7)
                return response;
            if (frame[2] != (byte)0xa1)
                return response;
            if (frame[5] != (byte)0x25)
                return response;
        }
        else if (responseFor == 0x3c)
        {
            if (frameLength != 7)
                return response;
            if (frame[2] != (byte)0xa0)
                return response;
            if (frame[5] != (byte)0x25)
                return response;
        }


        response = new byte[frame.length-6];
        int i;
        for (i = 0; i < frame.length-6; i++)
        {
            response[i] = frame[i+5];
            calcChecksum += response[i];
        }

        // On mismatch the reply is logged and discarded as null, so the caller keeps polling.
        if (calcChecksum != frame[frame.length-1])
        {
            Log.e("Unpackage","和校验不对");
            return null;
        }

        return response;
    }
}
