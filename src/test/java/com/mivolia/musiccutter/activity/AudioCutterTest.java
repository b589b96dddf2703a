/*
 * Robolectric tests of the AudioCutter activity. The first test follows the whole path. It
 * resolves the launcher activity from the manifest, starts Trim from a track's menu and touches
 * the waveform. It then saves through the dialog and passes the cutter's result back to the
 * selector, where the cut is checked in two tabs. The other tests open the cutter with the intent
 * that AudioCutter.startForResult builds: they check a blank name, a file with no extension and a
 * file that is not audio. Each activity is started through start(), which records its controller
 * so that tearDown destroys all of them.
 */
package com.mivolia.musiccutter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cylaro.musicplayer.model.SoundDetail;
import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.host.AudioFiles;
import com.mivolia.musiccutter.host.Host;
import com.mivolia.musiccutter.host.Wav;
import com.mivolia.musiccutter.widget.SoundAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {
    /**
     * Each test gets new files, and they are deleted after it.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Holds the caller activities made by cutterIntent as well as the activities under test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    /**
     * Trim from a track's menu, end the selection at 6 s of 10 s by touching the waveform, save
     * as a ringtone: the cut shows in the Ringtone and Cropped tabs, 6 s long, by this app.
     */
    @Test
    public void trimSavesTheSelectionAsARingtone() throws Exception {
        File song = temp.newFile("Song.wav");
        // A 10 s file, listed under Music so that it appears on the selector's first page.
        Wav.write(song, 10000, 440);
        Host.addAudio(song, Environment.DIRECTORY_MUSIC);
        // Resolving through the package manager makes the test start whichever activity the
        // manifest declares as the launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.mivolia.musiccutter");
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo;
        AudioSelector selector = start(AudioSelector.class, launcher.setClassName(info.packageName, info.name));

        list(selector, 0).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        GridView menu = ShadowDialog.getLatestDialog()
                .findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < menu.getCount(); i++) {
            MenuItem item = (MenuItem) menu.getItemAtPosition(i);
            // A null view is passed because the item is found by id, not by a drawn child.
            if (item.getItemId() == R.id.action_trim) menu.performItemClick(null, i, i);
        }
        Host.idle();
        ShadowActivity.IntentForResult trim = shadowOf(selector).getNextStartedActivityForResult();
        // Expects the same request code 13 that cutterIntent passes.
        assertEquals(13, trim.requestCode);

        AudioCutter cutter = start(AudioCutter.class, trim.intent);
        View waveform = cutter.findViewById(R.id.waveform);
        long now = SystemClock.uptimeMillis();
        // At zoom level 0 the whole sound fits the width, so 0.6 of the width is 60% of the
        // frames: 0.6 × 10 s = 6 s.
        waveform.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                waveform.getWidth() * 0.6f, 10, 0));
        save(cutter, "Short", R.id.radio_ringtone);
        assertTrue(cutter.isFinishing());
        // Robolectric does not deliver the result by itself, so the cutter's result code and
        // intent are passed to the selector by hand.
        shadowOf(selector).receiveResult(trim.intent, shadowOf(cutter).getResultCode(),
                shadowOf(cutter).getResultIntent());
        Host.idle();

        for (int tab : new int[] {1, 3}) {
            SoundDetail cut = find(list(selector, tab), "Short");
            // The touched pixel is rounded to a whole frame, so the end of the cut lands on a
            // frame boundary near 6 s rather than exactly on it.
            assertEquals(6000, cut.getDuration(), 30);
            assertEquals(selector.getString(R.string.artist_name), cut.getArtist());
            // The duration the list shows must match the duration measured from the written file.
            assertEquals(cut.getDuration(), AudioFiles.durationMs(new File(cut.getPath())), 2);
            // The cut is saved directly in the public Ringtones folder, not in a subfolder.
            assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
                    new File(cut.getPath()).getParentFile());
        }
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        File song = temp.newFile("Song.wav");
        Wav.write(song, 6000, 440);
        AudioCutter cutter = start(AudioCutter.class, cutterIntent(song));

        // A name of spaces only counts as empty.
        save(cutter, "  ", R.id.radio_music);
        assertEquals(cutter.getString(R.string.msg_empty_name), ShadowToast.getTextOfLatestToast());
        assertFalse(cutter.isFinishing());
        // Expects the public Music folder to exist and hold no files, so nothing was written.
        assertArrayEquals(new String[0],
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).list());
    }

    @Test
    public void aFileWithoutExtensionOpensUnderItsName() throws Exception {
        // The folder name contains a dot, while the file has none, so the test covers a dot in the
        // path that is not an extension.
        File take = new File(temp.newFolder("takes.2024"), "take");
        Wav.write(take, 2000, 440);
        AudioCutter cutter = start(AudioCutter.class, cutterIntent(take));

        assertFalse(cutter.isFinishing());
        assertEquals("take", ((TextView) cutter.findViewById(R.id.song_name)).getText().toString());
    }

    @Test
    public void unreadableFileClosesWithAMessage() throws Exception {
        // These bytes contain no 0xff sync byte, so no MP3 frame is found and the file yields no
        // frames.
        File junk = temp.newFile("junk.mp3");
        Files.write(junk.toPath(), "not a sound".getBytes());
        AudioCutter cutter = start(AudioCutter.class, cutterIntent(junk));

        assertEquals(cutter.getString(R.string.msg_unreadable_file), ShadowToast.getTextOfLatestToast());
        assertTrue(cutter.isFinishing());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume; Host.idle runs after it and
        // before the activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        Host.idle();
        return controller.get();
    }

    /**
     * The intent that a track's Trim starts, made as the caller makes it.
     */
    private Intent cutterIntent(File file) throws InterruptedException {
        // A plain activity serves only as the caller from which startForResult can start the
        // cutter.
        Activity caller = start(Activity.class, new Intent());
        AudioCutter.startForResult(caller, file.getPath(), 13);
        return shadowOf(caller).getNextStartedActivity();
    }

    /**
     * The save action of the toolbar, then the dialog filled in and confirmed.
     */
    private void save(AudioCutter cutter, String name, int typeButton) throws InterruptedException {
        // The save action is clicked as a view found by its id.
        cutter.findViewById(R.id.action_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cut_name)).setText(name);
        ((RadioButton) dialog.findViewById(typeButton)).setChecked(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private static RecyclerView list(AudioSelector selector, int tab) {
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) selector.getViewPager().getAdapter();
        // getView() is non-null only when the page's fragment has already been created.
        return pages.getPage(tab).getView().findViewById(R.id.recycler_view);
    }

    private static SoundDetail find(RecyclerView list, String title) {
        SoundAdapter adapter = (SoundAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getSound(i).getTitle().equals(title)) return adapter.getSound(i);
        }
        // Thrown when no item in the list has the given title.
        throw new AssertionError(title + " not listed");
    }
}
