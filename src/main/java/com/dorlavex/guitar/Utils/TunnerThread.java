/*
 * Reads the microphone in a loop on its own thread and reports detected pitches to observers. It
 * reads 128-byte chunks and measures their loudness. A loud chunk switches the next read to 1024
 * bytes. processFrame runs the native frequency analysis on that larger chunk and, above 500,
 * forwards a collected frame through subject. It then switches back to small reads. stopRecording
 * ends the loop and frees the recorder.
 */
package com.dorlavex.guitar.Utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import obdeTor.Audio.ToneFrameCollector;
import brivaza.obdeTor.Observer_BG1.Subject_Msg;

public class TunnerThread extends Thread
{
    private int bufferSize = 128 * 64;// 缓冲区字节大小
    //定义AudioRecord对象  
    private AudioRecord audioRecord;
    /**
     * This flag is volatile because stopRecording clears it from another thread.
     */
    private volatile boolean running = true; //运行状态

    //采样率
    private int frequency = 44100;


    /**
     * Holds the most recent 128-byte chunk and is replaced on each small read.
     */
    public static byte[] latestSamples;


    static {
        // The native library must be loaded before processSampleData can be called.
        System.loadLibrary("FFT");
        latestSamples = new byte[128];
    }

    //调用的C文件
    public native double processSampleData(byte[] pcmByte, int freq);

    public TunnerThread()
    {
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        subject=new Subject_Msg();
    }


    private int chunkSize = 128;  //chunk大小，每次读取的字节数

    public Subject_Msg subject;


    @Override
    public void run()
    {
        audioRecord.startRecording();
        while (running)
        {

            // The array is sized from the current chunkSize, which is how a switch between 128 and
            // 1024 bytes takes effect.
            byte[] audioChunk = new byte[chunkSize];
            //工序1：读取流
            int bufferReadResult = audioRecord.read(audioChunk, 0, audioChunk.length);// 将缓冲区的数据保存到数组中

                if (bufferReadResult > 0)
                {

                    // 128字节的小块：计算平均振幅，声音足够大时改为读取1024字节
                    if(audioChunk.length==128){

                        latestSamples = audioChunk;
                        int[] amplitudes = new int[audioChunk.length / 2];
                        int sum = 0;
                        for (int i = 0; i < latestSamples.length / 2; i++) {
                            byte[] pair = {latestSamples[2 * i], latestSamples[2 * i + 1]};
                            // 小端字节序转为16位采样
                            short sample = 0;
                            for (int j = pair.length - 1; j >= 0; j--) {
                                // For bytes 0x34 then 0x12, the loop gives 0x1234, which is 4660.
                                sample = (short) ((short) (sample << 8) | pair[j] & 0xff);
                            }
                            amplitudes[i] = Math.abs(sample);
                            sum += amplitudes[i];
                        }
                        // This uses integer division over 64 samples. For example, a sum of 64064
                        // averages to 1001, which switches to large reads.
                        if (sum / 64 > 1000) {
                            chunkSize = 1024;
                        }
                        // A small chunk is never analysed; it only decides the size of the next
                        // read.
                        continue;
                    }

                    // 如果读取的是1024字节的块，进行分帧处理
                    //工序2：分帧
                    if (audioChunk.length == 1024)
                    {
                     processFrame(audioChunk);
                    }

                }


        }
    }

    /**
     * Only bytes 0 to 767 are ever written here, so bytes 768 to 1023 stay zero.
     */
    private byte[] fftBuffer = new byte[1024]; //备用的fft数组


    private synchronized void processFrame(byte[] audioChunk) {
        for (int i = 0; i < 768; i++) {
            fftBuffer[i] = audioChunk[i];
        }

        // The native result is halved, and only values above 500 go on to frame collection.
        double toneFrequency = processSampleData(fftBuffer, frequency) / 2.0;

        if(toneFrequency>500.00){

            //此时频率更新提示

            byte[] frame=ToneFrameCollector.collectFrame(toneFrequency,fftBuffer);

            if(frame==null){
                // Returning here skips the reset below, so the next read stays at 1024 bytes.
                return;
            }

            subject.notifyObserverMsg(frame);

        }

        // Going back to 128-byte reads restarts loudness detection.
        chunkSize = 128;
    }



    public final void stopRecording()  {

        // The loop flag is cleared only when the recorder is still initialized.
        if(audioRecord!=null&&audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            running = false;
            audioRecord.stop();     //停止录音
            audioRecord.release();  //释放对麦克风的引用
        }
    }


}
