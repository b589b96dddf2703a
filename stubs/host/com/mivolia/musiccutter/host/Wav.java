/*
 * Stands in for the device's WAV codec where the host needs one: the duration of a WAV file and
 * its 16-bit samples (for the media info and the microphone), and a tone written as a WAV file
 * (for tests that need audio).
 */
package com.mivolia.musiccutter.host;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;

public final class Wav {
    private static final int SAMPLE_RATE = 44100;

    private Wav() {
    }

    /**
     * Writes ms milliseconds of a sine tone of frequency hz, 44100 Hz mono 16-bit PCM.
     */
    public static void write(File file, int ms, int hz) throws IOException {
        int count = (int) ((long) ms * SAMPLE_RATE / 1000);
        ByteBuffer wav = ByteBuffer.allocate(44 + count * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + count * 2).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(count * 2);
        for (int i = 0; i < count; i++) {
            wav.putShort((short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * Short.MAX_VALUE / 2));
        }
        Files.write(file.toPath(), wav.array());
    }

    /**
     * The duration from the header, or -1 when the file is not a WAV file.
     */
    static long durationMs(File file) throws IOException {
        ByteBuffer wav = read(file);
        if (wav == null) return -1;
        return chunk(wav, "data").remaining() * 1000L / chunk(wav, "fmt ").getInt(8);
    }

    /**
     * The 16-bit samples of the first channel.
     */
    static short[] samples(File file) throws IOException {
        ByteBuffer wav = read(file);
        int channels = chunk(wav, "fmt ").getShort(2);
        ShortBuffer data = chunk(wav, "data").asShortBuffer();
        short[] samples = new short[data.remaining() / channels];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = data.get(i * channels);
        }
        return samples;
    }

    /**
     * The whole file, or null when it does not start as a RIFF WAVE file.
     */
    private static ByteBuffer read(File file) throws IOException {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.limit() < 12 || !"RIFF".equals(tag(wav, 0)) || !"WAVE".equals(tag(wav, 8))) return null;
        return wav;
    }

    /**
     * The body of the first chunk with this id (chunks are padded to even sizes).
     */
    private static ByteBuffer chunk(ByteBuffer wav, String id) throws IOException {
        for (int at = 12; at + 8 <= wav.limit(); at += 8 + ((wav.getInt(at + 4) + 1) & ~1)) {
            if (id.equals(tag(wav, at))) {
                ByteBuffer body = wav.duplicate();
                body.position(at + 8).limit(Math.min(wav.limit(), at + 8 + wav.getInt(at + 4)));
                return body.slice().order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        throw new IOException("No " + id + " chunk");
    }

    private static String tag(ByteBuffer wav, int at) {
        return new String(wav.array(), at, 4);
    }
}
