/*
 * Drives the voice-recording screen under Robolectric, with a microphone that plays a generated
 * WAV. It checks the recording into an MP3, the buttons shown after stop, the back-press dialog
 * and the toast shown when the microphone cannot start. setUp writes the WAV and names it in a
 * system property before Host.install and before any activity is built. Each test opens the screen
 * through open, which also fixes where the MP3 is expected. start and stop tap the same button,
 * then call Host.idle until fields read by reflection report the new state.
 */
package com.mivolia.musiccutter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cylaro.musicplayer.model.SoundDetail;
import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.audio.AudioRecorder;
import com.mivolia.musiccutter.host.AudioFiles;
import com.mivolia.musiccutter.host.Host;
import com.mivolia.musiccutter.host.Wav;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.function.BooleanSupplier;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {
    private ActivityController<AudioSelector> main;
    private ActivityController<VoiceRecorder> screen;
    private VoiceRecorder recorder;
    private File mp3;

    @Before
    public void setUp() throws Exception {
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.wav");
        // 2000 ms of tone, the length the first test expects to find again as sound in the MP3.
        Wav.write(wav, 2000, 440);
        System.setProperty("host.microphone.wav", wav.getPath());
        Host.install();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            // A recording still running is stopped and waited for, so its thread has ended before
            // the activity is destroyed.
            if (audioRecorder().isRecording()) stop();
            screen.pause().stop().destroy();
        }
        // Only the first test builds the selector, so main is null in the others.
        if (main != null) main.pause().stop().destroy();
        System.clearProperty("host.microphone.wav");
    }

    @Test
    public void theMainScreensRecordButtonRecordsTheMicrophoneIntoAnMp3() throws Exception {
        main = Robolectric.buildActivity(AudioSelector.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Host.idle();
        click(main.get().findViewById(R.id.fab_recorder));
        IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(13, started.requestCode);
        // The recorder is built from the very intent the selector started, as the launched
        // activity would be.
        open(started.intent);

        start();
        // Waits until the MP3 runs 500 ms past the WAV, so some silence is recorded after the
        // tone.
        waitFor(() -> AudioFiles.durationMs(mp3) >= 2500);
        stop();
        // The 2 s of the microphone's WAV, then silence.
        assertEquals(2000, soundMs(mp3), 100);
    }

    @Test
    public void stopShowsPlayAndCutWhichOpenPlayerAndCutterOnTheRecording() throws Exception {
        // No intent here, unlike the launch from the selector.
        open(null);
        start();
        stop();
        assertEquals(View.VISIBLE, shown(R.id.btn_cut));
        click(recorder.findViewById(R.id.btn_play));
        Intent play = shadowOf(recorder).getNextStartedActivity();
        // The player gets the recording as a SoundDetail in the "song_detail" extra.
        assertEquals(mp3.getPath(), ((SoundDetail) play.getParcelableExtra("song_detail")).getPath());
        click(recorder.findViewById(R.id.btn_cut));
        IntentForResult cut = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(AudioCutter.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(mp3.getPath(), cut.intent.getStringExtra("path"));

        // Recording again hides both buttons until the next stop.
        start();
        assertEquals(View.GONE, shown(R.id.btn_play));
        assertEquals(View.GONE, shown(R.id.btn_cut));

        // A cut saved in the cutter goes back through the recorder to its caller.
        Intent saved = new Intent().setData(Uri.parse("content://media/external/audio/media/7"));
        // The cutter's request intent stands as the request this result answers; the recorder must
        // finish and return the same intent object.
        shadowOf(recorder).receiveResult(cut.intent, Activity.RESULT_OK, saved);
        assertTrue(recorder.isFinishing());
        assertSame(saved, shadowOf(recorder).getResultIntent());
    }

    @Test
    public void backWhileRecordingAsksAndYesLeavesAndDropsTheFile() throws Exception {
        open(null);
        start();
        // While recording, back opens a dialog instead of finishing.
        recorder.onBackPressed();
        assertFalse(recorder.isFinishing());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(recorder.isFinishing());
        // Taken before destroy so they can still be checked once the screen is gone.
        AudioRecorder capture = audioRecorder();
        Handler timer = ReflectionHelpers.getField(recorder, "timerHandler");
        screen.pause().stop().destroy();
        // Cleared so tearDown does not destroy the screen a second time.
        screen = null;
        assertFalse(mp3.exists());
        // Neither the timer nor the capture goes on after the screen.
        assertFalse(timer.hasCallbacks(ReflectionHelpers.getField(recorder, "timerRunnable")));
        assertFalse(capture.isRecording());
    }

    @Test
    public void stopRightAfterStartEndsTheRecording() throws Exception {
        open(null);
        // A recorder of its own on the screen's MP3 path, so stop can follow start with no wait
        // between them.
        AudioRecorder quick = new AudioRecorder(mp3, null);
        try {
            quick.start();
            quick.stop();
            // The file appearing shows the thread ran; the 300 ms sleep gives it time to end, if
            // stop is honoured, before isRecording is checked.
            waitFor(mp3::exists);
            Thread.sleep(300);
            assertFalse(quick.isRecording());
        } finally {
            quick.release();
        }
    }

    @Test
    public void aMicrophoneThatCannotStartShowsCanNotRecord() throws Exception {
        open(null);
        // As without the microphone permission.
        ReflectionHelpers.setField(microphone(), "mState", AudioRecord.STATE_UNINITIALIZED);
        // With the AudioRecord marked uninitialized, tapping record shows the msg_can_not_record
        // toast.
        click(recorder.findViewById(R.id.btn_record_stop));
        assertEquals(recorder.getString(R.string.msg_can_not_record), ShadowToast.getTextOfLatestToast());
    }

    private void open(Intent intent) {
        screen = Robolectric.buildActivity(VoiceRecorder.class, intent).setup();
        recorder = screen.get();
        // The path the screen is expected to record to: "Audio Recording.mp3" in the external
        // cache directory.
        mp3 = new File(recorder.getExternalCacheDir(), "Audio Recording.mp3");
    }

    /** Taps record; waits until the recording thread records. */
    private void start() throws Exception {
        click(recorder.findViewById(R.id.btn_record_stop));
        waitFor(() -> audioRecorder().isRecording());
    }

    /** Taps stop; waits until the recording thread has finished. */
    private void stop() throws Exception {
        click(recorder.findViewById(R.id.btn_record_stop));
        // Waits on the AudioRecord's own state, not on AudioRecorder.isRecording.
        waitFor(() -> microphone().getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
    }

    private int shown(int id) {
        return recorder.findViewById(id).getVisibility();
    }

    private AudioRecorder audioRecorder() {
        // Both helpers read the screen's current fields, so they follow a recorder the screen has
        // replaced.
        return ReflectionHelpers.getField(recorder, "recorder");
    }

    private AudioRecord microphone() {
        return ReflectionHelpers.getField(audioRecorder(), "audioRecord");
    }

    /** Clicks, then runs what it posted (ButterKnife re-enables clicks so). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // At most 3000 rounds of Host.idle; the final assertion turns a timeout into a test
        // failure instead of a hang.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) Host.idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The time in an MP3 to the end of its last frame that is not silent. */
    private static float soundMs(File mp3) throws Exception {
        // Each frame is decoded with JLayer and ms adds its length; end moves to ms whenever any
        // sample in the frame exceeds 1000 in size, so quiet frames after the tone leave it
        // unchanged. With 26.12 ms frames and the 77th frame the last loud one, end is about 2011
        // ms.
        try (FileInputStream in = new FileInputStream(mp3)) {
            Bitstream frames = new Bitstream(in);
            Decoder decoder = new Decoder();
            float ms = 0, end = 0;
            // closeFrame runs after each decode, before the next readFrame.
            for (Header frame; (frame = frames.readFrame()) != null; frames.closeFrame()) {
                short[] pcm = ((SampleBuffer) decoder.decodeFrame(frame, frames)).getBuffer();
                ms += frame.ms_per_frame();
                for (short sample : pcm) if (Math.abs(sample) > 1000) end = ms;
            }
            return end;
        }
    }
}
