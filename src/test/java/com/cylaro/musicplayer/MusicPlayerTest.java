/*
 * Robolectric tests of the MusicPlayer activity. Before each test, Host.install runs and a 6 s WAV
 * is written to the app's cache directory. A test reaches the player in one of two ways: through
 * the Play entry of a track's menu in AudioSelector, or directly with an intent holding a
 * SoundDetail. Both ways end in start(Intent), which builds the activity and reads its private
 * mediaPlayer field, so the tests can check playback, pause and resume, audio focus loss, seeking,
 * closing on completion and the error path.
 */
package com.cylaro.musicplayer;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cylaro.musicplayer.model.SoundDetail;
import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.activity.AudioSelector;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private ActivityController<AudioSelector> main;
    private ActivityController<MusicPlayer> player;
    private File wav;

    @Before
    public void setUp() throws Exception {
        // Runs before anything else in each test, ahead of writing the file and building any
        // activity.
        Host.install();
        wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.wav");
        Wav.write(wav, 6000, 440);
    }

    @After
    public void tearDown() {
        // Either controller may be null, because only the menu test builds main. The player is
        // destroyed before the selector that started it.
        if (player != null) player.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
    }

    @Test
    public void playInTheTrackMenuPlaysTheStoredTrack() throws Exception {
        String uri = Host.addAudio(wav, Environment.DIRECTORY_MUSIC).toString();
        main = Robolectric.buildActivity(AudioSelector.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Host.idle();
        // The first page lists music.
        ((RecyclerView) main.get().findViewById(R.id.recycler_view)).getChildAt(0).performLongClick();
        // The entry is found by its item id, not its position, so reordering the menu does not
        // break the test; no break is needed.
        GridView menu = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.action_play) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        Host.idle();

        // The intent that the menu's Play started; start(Intent) checks that it names MusicPlayer.
        MediaPlayer mp = start(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(mp.isPlaying());
        // The player must have opened the media store URI that Host.addAudio returned, not the raw
        // file path. The value is read from the shadow's data source object through its dataSource
        // field.
        assertEquals(uri, ReflectionHelpers.getField(shadowOf(mp).getDataSource(), "dataSource"));
        // "tone" matches the cached tone.wav without its extension.
        assertEquals("tone", text(R.id.track_name));
        assertEquals("<unknown>", text(R.id.track_artist));
    }

    @Test
    public void anOutsideFilePlaysTheButtonPausesAndResumesFocusLossPauses() {
        // Id -1 in the SoundDetail built by start(File) marks a file that was never added to the
        // media store.
        MediaPlayer mp = start(wav);
        assertTrue(mp.isPlaying());
        View button = player.get().findViewById(R.id.mp_button);
        button.performClick();
        assertFalse(mp.isPlaying());
        button.performClick();
        assertTrue(mp.isPlaying());
        // Calls the listener of the last audio focus request directly, as the system would on a
        // permanent loss.
        shadowOf(player.get().getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(mp.isPlaying());
    }

    @Test
    public void aDragOnTheRingSeeksToItsAngle() {
        MediaPlayer mp = start(wav);
        View ring = player.get().findViewById(R.id.mask_progress_view);
        // The ring's right edge: a quarter turn clockwise from the top.
        float x = ring.getWidth(), y = ring.getHeight() / 2f;
        // ACTION_DOWN must be consumed, or the ring would not receive the ACTION_UP that follows.
        assertTrue(ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)));
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Runs any work posted to the main looper before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A quarter turn of a 6000 ms track: 6000 × 90 / 360 = 1500 ms.
        assertEquals(1500, mp.getCurrentPosition());
    }

    @Test
    public void theScreenClosesWhenTheTrackCompletes() {
        start(wav);
        // Advances the clock by the full track length so that completion is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void aTrackThatCannotBeOpenedShowsAnErrorAndCloses() {
        // gone.mp3 is never created, so the player cannot open it and mediaPlayer stays null.
        assertNull(start(new File(wav.getParent(), "gone.mp3")));
        assertEquals(player.get().getString(R.string.msg_error_create_player), ShadowToast.getTextOfLatestToast());
        assertTrue(player.get().isFinishing());
    }

    /** Plays a 6 s file outside the media store. */
    private MediaPlayer start(File file) {
        return start(new Intent(RuntimeEnvironment.getApplication(), MusicPlayer.class)
                .putExtra("song_detail", new SoundDetail(-1, "Me", "Take", file.getPath(), 6000)));
    }

    /** Starts the player; returns its media player. */
    private MediaPlayer start(Intent intent) {
        // Fails early if the intent targets another activity.
        assertEquals(MusicPlayer.class.getName(), intent.getComponent().getClassName());
        player = Robolectric.buildActivity(MusicPlayer.class, intent).setup();
        // The field is read by its name, so renaming mediaPlayer in MusicPlayer breaks every test
        // here.
        return ReflectionHelpers.getField(player.get(), "mediaPlayer");
    }

    private String text(int id) {
        return ((TextView) player.get().findViewById(id)).getText().toString();
    }
}
