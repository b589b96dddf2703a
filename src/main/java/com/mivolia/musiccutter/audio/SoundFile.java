package com.mivolia.musiccutter.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * An MP3 (MPEG 1, 2 or 2.5 Layer III) or WAV (16-bit PCM) file read as a list of frames: the byte
 * range and a gain of each. An MP3 frame is one MPEG audio frame, its gain the first granule's
 * global_gain (0 for a silent granule). A WAV frame is a block of WAV_BLOCK samples, its gain
 * their root mean square.
 */
public class SoundFile
{
    private static final int WAV_BLOCK = 1152;
    private static final Charset ASCII = Charset.forName("US-ASCII");
    /**
     * Layer III bit rates (kbit/s) by the header's index: MPEG 1, then MPEG 2 and 2.5
     */
    private static final int[][] BIT_RATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    /**
     * MPEG 1 sample rates by the header's index; MPEG 2 halves them and MPEG 2.5 quarters them
     */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private final File file;
    private boolean wav;
    private int channels;
    private int sampleRate;
    private int samplesPerFrame;
    private int numFrames;
    private int[] frameOffsets = new int[1024];
    private int[] frameLengths = new int[1024];
    private int[] frameGains = new int[1024];

    private SoundFile(File file)
    {
        this.file = file;
    }

    /**
     * Reads the file's frames. Returns null when it holds none of a format read here.
     */
    public static SoundFile create(File file) throws IOException
    {
        SoundFile sound = new SoundFile(file);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try
        {
            ByteBuffer data = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, in.length());
            data.order(ByteOrder.LITTLE_ENDIAN);
            if (data.limit() >= 12 && tag(data, 0).equals("RIFF") && tag(data, 8).equals("WAVE"))
                sound.readWav(data);
            else sound.readMp3(data);
        }
        finally
        {
            in.close();
        }
        return sound.numFrames > 0 ? sound : null;
    }

    public boolean isWav()
    {
        return wav;
    }

    public int getNumFrames()
    {
        return numFrames;
    }

    public int[] getFrameGains()
    {
        return Arrays.copyOf(frameGains, numFrames);
    }

    public double getFrameMillis()
    {
        return samplesPerFrame * 1000.0 / sampleRate;
    }

    /**
     * Writes the frames from startFrame up to (not including) endFrame as a new file of this
     * format: an MP3 as the bytes of those frames, a WAV as a new header and their samples.
     */
    public void write(File out, int startFrame, int endFrame) throws IOException
    {
        long offset = frameOffsets[startFrame];
        long length = frameOffsets[endFrame - 1] + frameLengths[endFrame - 1] - offset;
        FileOutputStream stream = new FileOutputStream(out);
        FileChannel source = new FileInputStream(file).getChannel();
        try
        {
            if (wav)
            {
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                header.put("RIFF".getBytes(ASCII)).putInt((int) (36 + length))
                        .put("WAVEfmt ".getBytes(ASCII)).putInt(16)
                        .putShort((short) 1).putShort((short) channels)
                        .putInt(sampleRate).putInt(sampleRate * channels * 2)
                        .putShort((short) (channels * 2)).putShort((short) 16)
                        .put("data".getBytes(ASCII)).putInt((int) length);
                stream.write(header.array());
            }
            for (long done = 0; done < length; )
                done += source.transferTo(offset + done, length - done, stream.getChannel());
        }
        finally
        {
            source.close();
            stream.close();
        }
    }

    private void readWav(ByteBuffer data)
    {
        // Chunks after "RIFF", size, "WAVE": a four-letter id, a size, the body padded to even
        for (int pos = 12; pos + 8 <= data.limit(); )
        {
            String id = tag(data, pos);
            int size = data.getInt(pos + 4);
            pos += 8;
            if (id.equals("fmt "))
            {
                // Only PCM (format 1) with 16 bits per sample is read
                if (data.getShort(pos) != 1 || data.getShort(pos + 14) != 16) return;
                channels = data.getShort(pos + 2);
                sampleRate = data.getInt(pos + 4);
            }
            else if (id.equals("data") && channels > 0)
            {
                wav = true;
                samplesPerFrame = WAV_BLOCK;
                int blockBytes = WAV_BLOCK * channels * 2;
                // Whole sample frames only, and no further than the file goes
                int end = pos + Math.min(size, data.limit() - pos) / (channels * 2) * (channels * 2);
                for (int offset = pos; offset < end; offset += blockBytes)
                {
                    int length = Math.min(blockBytes, end - offset);
                    long sum = 0;
                    for (int i = offset; i < offset + length; i += 2)
                    {
                        int sample = data.getShort(i);
                        sum += sample * sample;
                    }
                    addFrame(offset, length, (int) Math.sqrt(sum / (length / 2)));
                }
                return;
            }
            pos += size + (size & 1);
        }
    }

    private void readMp3(ByteBuffer data)
    {
        int pos = 0;
        // An ID3v2 tag: "ID3", version (2 bytes), flags, size in four 7-bit bytes, then a footer
        // of 10 bytes if flag 0x10 is set
        if (data.limit() >= 10 && tag(data, 0).startsWith("ID3"))
        {
            pos = 10 + ((data.get(6) & 0x7f) << 21 | (data.get(7) & 0x7f) << 14
                    | (data.get(8) & 0x7f) << 7 | data.get(9) & 0x7f);
            if ((data.get(5) & 0x10) != 0) pos += 10;
        }
        while (pos + 4 <= data.limit())
        {
            // Header: 11 sync bits, version (0 = 2.5, 2 = 2, 3 = 1), layer (1 = III), no-CRC
            // bit; bit rate index, sample rate index, padding bit; channel mode (3 = mono)
            int b1 = data.get(pos + 1) & 0xff;
            int b2 = data.get(pos + 2) & 0xff;
            int version = b1 >> 3 & 3;
            int bitRate = b2 >> 4;
            int rateIndex = b2 >> 2 & 3;
            if ((data.get(pos) & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1
                    || (b1 & 6) != 2 || bitRate == 0 || bitRate == 15 || rateIndex == 3)
            {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            sampleRate = SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            samplesPerFrame = mpeg1 ? 1152 : 576;
            int length = (mpeg1 ? 144000 : 72000) * BIT_RATES[mpeg1 ? 0 : 1][bitRate] / sampleRate
                    + (b2 >> 1 & 1);
            if (pos + length > data.limit()) break;

            boolean mono = (data.get(pos + 3) & 0xff) >> 6 == 3;
            int side = pos + ((b1 & 1) == 0 ? 6 : 4);
            int sideLength = mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17);
            // A first frame that holds a Xing/Info or VBRI header carries no audio
            if (numFrames == 0 && length >= 40 && (tag(data, side + sideLength).equals("Xing")
                    || tag(data, side + sideLength).equals("Info") || tag(data, pos + 36).equals("VBRI")))
            {
                pos += length;
                continue;
            }
            // Side info: main_data_begin (9 bits MPEG 1, 8 otherwise), private bits, scfsi
            // (MPEG 1 only), then part2_3_length (12) and big_values (9) before global_gain (8).
            // A granule without coded data (part2_3_length 0) is silence, whatever its gain.
            int granule = mpeg1 ? (mono ? 18 : 20) : (mono ? 9 : 10);
            addFrame(pos, length, bits(data, side, granule, 12) == 0 ? 0 : bits(data, side, granule + 21, 8));
            pos += length;
        }
    }

    private void addFrame(int offset, int length, int gain)
    {
        if (numFrames == frameOffsets.length)
        {
            frameOffsets = Arrays.copyOf(frameOffsets, numFrames * 2);
            frameLengths = Arrays.copyOf(frameLengths, numFrames * 2);
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        frameOffsets[numFrames] = offset;
        frameLengths[numFrames] = length;
        frameGains[numFrames] = gain;
        numFrames++;
    }

    /**
     * count (up to 16) bits from bit offset of the bytes at pos, most significant first
     */
    private static int bits(ByteBuffer data, int pos, int offset, int count)
    {
        int at = pos + offset / 8;
        int window = (data.get(at) & 0xff) << 16 | (data.get(at + 1) & 0xff) << 8 | data.get(at + 2) & 0xff;
        return window >> (24 - offset % 8 - count) & ((1 << count) - 1);
    }

    private static String tag(ByteBuffer data, int pos)
    {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) bytes[i] = data.get(pos + i);
        return new String(bytes, ASCII);
    }
}
