/*
 * Small replacement for a third-party MP3 recorder (not served): reads 16-bit mono PCM from
 * android.media.AudioRecord on its own thread and encodes it to MP3 with jump3r, a pure-Java LAME
 * port.
 */
package com.buihha.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Recorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64;

    private File file;
    private volatile boolean isRecording = false;
    private volatile float volume = 0;
    private volatile long samples = 0;
    private Thread thread;
    private IOException failure;

    /** The MP3 file is dir + name; the directory is made when missing. */
    public void initAudioRecorder(String dir, String name) throws IOException {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("can not make " + dir);
        }
        file = new File(folder, name);
    }

    public void startRecording() throws IOException {
        if (isRecording) {
            return;
        }
        if (file == null) {
            throw new IOException("initAudioRecorder was not called");
        }
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096));
        final FileOutputStream out = new FileOutputStream(file);
        final LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        samples = 0;
        volume = 0;
        failure = null;
        isRecording = true;
        audioRecord.startRecording();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] pcm = new short[encoder.getPCMBufferSize() / 2];
                byte[] pcmBytes = new byte[pcm.length * 2];
                byte[] mp3 = new byte[encoder.getMP3BufferSize()];
                try {
                    while (isRecording) {
                        int read = audioRecord.read(pcm, 0, pcm.length);
                        if (read <= 0) {
                            continue;
                        }
                        long sum = 0;
                        for (int i = 0; i < read; i++) {
                            sum += pcm[i] * pcm[i];
                            pcmBytes[2 * i] = (byte) pcm[i];
                            pcmBytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                        }
                        volume = (float) Math.sqrt(sum / (double) read) / Short.MAX_VALUE;
                        samples += read;
                        out.write(mp3, 0, encoder.encodeBuffer(pcmBytes, 0, read * 2, mp3));
                    }
                    out.write(mp3, 0, encoder.encodeFinish(mp3));
                } catch (IOException e) {
                    failure = e;
                } finally {
                    encoder.close();
                    audioRecord.stop();
                    audioRecord.release();
                    try {
                        out.close();
                    } catch (IOException e) {
                        failure = e;
                    }
                }
            }
        }, "Mp3Recorder");
        thread.start();
    }

    /** Waits until the last samples are encoded and the file is closed. */
    public void stopRecording() throws IOException {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure != null) {
            throw failure;
        }
    }

    public boolean getIsRecording() {
        return isRecording;
    }

    /** The RMS level of the latest samples read, from 0 to 1. */
    public float getVolume() {
        return volume;
    }

    /** The seconds recorded so far. */
    public float getTime() {
        return samples / (float) SAMPLE_RATE;
    }
}
