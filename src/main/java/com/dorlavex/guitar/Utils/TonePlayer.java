/*
 * Plays a sequence of sine tones through an AudioTrack. startPlayback creates and starts a 44100
 * Hz mono 16-bit streaming track. playTones builds one sample buffer and writes it to that track:
 * first a 256-sample lead tone, then a 256-sample block for each requested frequency, then a
 * 512-sample closing tone. stopPlayback stops and releases the track, and after that playTones
 * does nothing until startPlayback runs again.
 */
package com.dorlavex.guitar.Utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public final class TonePlayer {

    private static boolean enabled = false;

    //音轨的类
    private AudioTrack audioTrack;
    //缓冲字节数
    private int bufferSize;

    //振幅
    private short amplitude = Short.MAX_VALUE;

    public final void startPlayback() {
        bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The track buffer is twice the minimum size the platform reports for this format.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize << 1,
                AudioTrack.MODE_STREAM);
        // Left gain is 0 and right gain is 1, so output is heard only on the right side.
        audioTrack.setStereoVolume(0.0F, 1.0F);
        audioTrack.play();
    }

    public final void playTones(int[] frequencies)
    {
        if (this.audioTrack != null)
        {
            int toneCount = 0;
            // The buffer holds 256 × (count + 3) used samples, and any samples left over stay
            // zero. With 15360 samples that allows at most 57 frequencies, and with 44100 samples
            // it allows at most 169.
            int sampleCount = 15360;
            if (Build.MODEL.contains("HTC"))
                sampleCount = 44100;
            short[] samples = new short[sampleCount];

            // 1000Hz 起始音
            double startPhaseStep = 0.14247585730565954D;
            for (int i = 0; i < 256; i++)
                samples[i] = (short)(this.amplitude * Math.sin(startPhaseStep * i));
            for (int i = 0; i < frequencies.length; i++)
            {
                toneCount++;
                double toneFrequency = 0.0D;
                // Only the listed values are accepted. Any other value leaves the frequency at 0,
                // so its block gets a zero step and stays silent.
                if (frequencies[i] == 16600)
                    toneFrequency = 16600.0D;
                if (frequencies[i] == 13100)
                    toneFrequency = 13100.0D;
                if (frequencies[i] == 10900)
                    toneFrequency = 10900.0D;
                if (frequencies[i] == 9250)
                    toneFrequency = 9250.0D;
                if (frequencies[i] == 8050)
                    toneFrequency = 8050.0D;
                if (frequencies[i] == 7150)
                    toneFrequency = 7150.0D;
                if (frequencies[i] == 6400)
                    toneFrequency = 6400.0D;
                if (frequencies[i] == 5810)
                    toneFrequency = 5810.0D;
                if (frequencies[i] == 5310)
                    toneFrequency = 5310.0D;
                if (frequencies[i] == 4900)
                    toneFrequency = 4900.0D;
                if (frequencies[i] == 4550)
                    toneFrequency = 4550.0D;
                if (frequencies[i] == 4240)
                    toneFrequency = 4240.0D;
                if (frequencies[i] == 3970)
                    toneFrequency = 3970.0D;
                if (frequencies[i] == 3730)
                    toneFrequency = 3730.0D;
                if (frequencies[i] == 3520)
                    toneFrequency = 3520.0D;
                if (frequencies[i] == 3330)
                    toneFrequency = 3330.0D;
                if (frequencies[i] == 3165)
                    toneFrequency = 3165.0D;
                if (frequencies[i] == 3015)
                    toneFrequency = 3015.0D;
                if (frequencies[i] == 2875)
                    toneFrequency = 2875.0D;
                if(frequencies[i]==1000){
                    toneFrequency = 1000.0D;
                }

                // This is the phase advance per sample. For 1000 Hz it is about 0.1425 radians.
                // Every block restarts at phase 0.
                double phaseStep = 6.283185307179586D * toneFrequency / 44100.0D;

                for(int i1 = 0; i1 < 256; i1++) {

                    // Block k, counting from 1, begins at sample 256 × k, just after the lead
                    // tone.
                    samples[i1 + 256 * toneCount] = (short)(this.amplitude * Math.sin(phaseStep * i1));

                }
            }

            // 1000Hz 结束音
            double endPhaseStep = 0.14247585730565954D;
            // The closing tone starts right after the last frequency block. For 3 frequencies it
            // fills samples 1024 to 1535.
            for (int i = 0; i < 512; i++)
                samples[i + (toneCount + 1) * 256] = (short)(this.amplitude * Math.sin(endPhaseStep * i));
            this.audioTrack.write(samples, 0, samples.length);
        }
    }

    public final void stopPlayback() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            // Clearing the field turns later playTones calls into no-ops.
            audioTrack = null;
        }
    }


}
