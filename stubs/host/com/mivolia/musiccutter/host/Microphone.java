/*
 * Stands in for the device's microphone, which Robolectric's ShadowAudioRecord takes from a source:
 * each AudioRecord hears the 16-bit samples of the WAV file that the system property
 * "host.microphone.wav" names, from its start, then silence (silence only without the property).
 * A blocking read takes as long as the samples it returns would play.
 */
package com.mivolia.musiccutter.host;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

final class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private final short[] samples;
    private final int sampleRate;
    private int position;

    private Microphone(short[] samples, int sampleRate) {
        this.samples = samples;
        this.sampleRate = sampleRate;
    }

    static void install() throws IOException {
        String wav = System.getProperty("host.microphone.wav");
        final short[] samples = wav == null ? new short[0] : Wav.samples(new File(wav));
        final Map<AudioRecord, Microphone> microphones = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> microphones.computeIfAbsent(record,
                r -> new Microphone(samples, r.getSampleRate())));
    }

    @Override
    public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
        int count = Math.max(0, Math.min(size, samples.length - position));
        System.arraycopy(samples, position, buffer, offset, count);
        Arrays.fill(buffer, offset + count, offset + size, (short) 0);
        position += count;
        if (isBlocking) {
            try {
                Thread.sleep(size * 1000L / sampleRate);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return size;
    }
}
