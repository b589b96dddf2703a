/*
 * Stand-in for com.naman14.androidlame.AndroidLame (the AndroidLame library, a JNI wrapper of LAME;
 * not served on Maven Central). Encodes MP3 by handing the samples on to jump3r's LameEncoder, a
 * Java port of LAME.
 */
package com.naman14.androidlame;

import java.util.Collections;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class AndroidLame {

    private final LameEncoder encoder;
    private final int channels;

    AndroidLame(LameBuilder builder) {
        channels = builder.outChannels;
        // 16-bit little-endian PCM in; MP3 out at the bit rate and sample rate asked for.
        AudioFormat source = new AudioFormat(builder.inSampleRate, 16, channels, true, false);
        AudioFormat target = new AudioFormat(LameEncoder.MPEG1L3,
                builder.outSampleRate > 0 ? builder.outSampleRate : AudioSystem.NOT_SPECIFIED,
                AudioSystem.NOT_SPECIFIED, channels, AudioSystem.NOT_SPECIFIED,
                AudioSystem.NOT_SPECIFIED, false,
                Collections.<String, Object>singletonMap(LameEncoder.P_BITRATE, builder.outBitrate));
        encoder = new LameEncoder(source, target);
    }

    /**
     * Encodes samples samples of each channel and returns the number of MP3 bytes written to mp3buf.
     * Mono output takes the mean of left and right.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int pos = 0;
        for (int i = 0; i < samples; i++) {
            if (channels == 1) {
                pos = putSample(pcm, pos, (left[i] + right[i]) / 2);
            } else {
                pos = putSample(pcm, pos, left[i]);
                pos = putSample(pcm, pos, right[i]);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    private static int putSample(byte[] pcm, int pos, int sample) {
        pcm[pos] = (byte) sample;
        pcm[pos + 1] = (byte) (sample >> 8);
        return pos + 2;
    }

    /** Writes the frames the encoder still holds and returns their number of bytes. */
    public int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public void close() {
        encoder.close();
    }
}
