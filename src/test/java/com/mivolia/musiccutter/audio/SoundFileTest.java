/*
 * Checks that SoundFile reads WAV and MP3 files into frames whose count times frame length matches
 * the duration AudioFiles reports. Writing frames 10 to 110 out must give a file that reads back
 * with the same gains and a length of 100 frames. The MP3 test encodes its own input with
 * AndroidLame: silence, then a tone.
 */
package com.mivolia.musiccutter.audio;

import com.mivolia.musiccutter.host.AudioFiles;
import com.mivolia.musiccutter.host.Wav;
import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SoundFileTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void wavCutReadsBackWithTheSelectedFrames() throws Exception {
        File wav = temp.newFile("tone.wav");
        // 6 s of tone, enough for the 110 frames the cut needs.
        Wav.write(wav, 6000, 440);
        assertCut(wav, ".wav");
    }

    /**
     * A silent first half, then a tone: the waveform's gains rise with the sound.
     */
    @Test
    public void mp3CutReadsBackWithTheSelectedFrames() throws Exception {
        File mp3 = temp.newFile("tone.mp3");
        short[] samples = new short[6 * 44100];
        // 6 s of mono samples at 44100 Hz. The second half is a sine of amplitude 8000, advancing
        // 1/20 radian per sample.
        for (int i = samples.length / 2; i < samples.length; i++) samples[i] = (short) (Math.sin(i / 20.0) * 8000);
        AndroidLame lame = new LameBuilder().setInSampleRate(44100).setOutChannels(1).setOutBitrate(128)
                .setOutSampleRate(44100).build();
        // 7200 + 3 × 264600 = 801000 bytes, used again for flush.
        byte[] buffer = new byte[7200 + samples.length * 3];
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            // The same array goes in as left and right, so the mono mean keeps each sample
            // unchanged.
            out.write(buffer, 0, lame.encode(samples, samples, samples.length, buffer));
            out.write(buffer, 0, lame.flush(buffer));
        }
        lame.close();
        assertCut(mp3, ".mp3");
        int[] gains = SoundFile.create(mp3).getFrameGains();
        // If a frame is 1152 samples, frame 20 lies near 0.5 s, in the silence, and frame 200 near
        // 5.2 s, in the tone.
        assertTrue(gains[20] < gains[200]);
    }

    /**
     * The frames last as long as the host's decoder measures the file (within the last, partial
     * frame); frames 10 to 110 written out read back as the same 100 frames, as long.
     */
    private void assertCut(File file, String extension) throws Exception {
        SoundFile sound = SoundFile.create(file);
        double frameMillis = sound.getFrameMillis();
        // One frame's tolerance, since the last frame may be partial.
        assertEquals(AudioFiles.durationMs(file), sound.getNumFrames() * frameMillis, frameMillis);

        File cut = new File(temp.getRoot(), "cut" + extension);
        sound.write(cut, 10, 110);
        SoundFile back = SoundFile.create(cut);
        assertArrayEquals(Arrays.copyOfRange(sound.getFrameGains(), 10, 110), back.getFrameGains());
        // The cut must last 100 frames, to within 1 ms.
        assertEquals(100 * frameMillis, AudioFiles.durationMs(cut), 1);
    }
}
