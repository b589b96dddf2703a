/*
 * Exercises the picker that assigns a sound as a contact's ringtone, reached both from the main
 * screen's track menu and started on its own. Contacts are seeded with Host.addContact before the
 * picker starts. rows() builds and sets up ContactSelector with an optional intent whose data is
 * the sound uri, idles, and returns its RecyclerView. Assertions read row text, section headers,
 * search results and toasts. The stored ringtone is checked by querying CUSTOM_RINGTONE from the
 * contacts provider.
 */
package com.mivolia.musiccutter.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.fragment.MusicSelector;
import com.mivolia.musiccutter.host.Host;
import com.mivolia.musiccutter.host.Wav;
import com.mivolia.musiccutter.widget.ContactAdapter;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactSelectorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<AudioSelector> main;
    /**
     * tearDown destroys the picker before the main screen.
     */
    private ActivityController<ContactSelector> picker;

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    @After
    public void tearDown() {
        if (picker != null) picker.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
    }

    @Test
    public void theTrackMenuAssignsTheSoundToTheTappedContactOnly() throws Exception {
        // Contact ids are kept to query each contact's ringtone afterwards.
        long ann = Host.addContact("Ann", "555 0101");
        long bob = Host.addContact("Bob", "555 0202");
        File wav = tmp.newFile("tone.wav");
        Wav.write(wav, 6000, 440);
        // The media uri as a string, the form stored in CUSTOM_RINGTONE.
        String sound = Host.addAudio(wav, Environment.DIRECTORY_MUSIC).toString();
        main = Robolectric.buildActivity(AudioSelector.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Host.idle();
        RecyclerView tracks = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // The Music tab is found by fragment type to reach its track list.
            if (f instanceof MusicSelector) tracks = f.getView().findViewById(R.id.recycler_view);
        }
        tracks.getChildAt(0).performLongClick();
        GridView menu = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.action_assign_to_contact) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        Host.idle();

        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ContactSelector.class.getName(), started.getComponent().getClassName());
        // Starting the picker with the main screen's own intent carries the sound uri; child 1 is
        // the second contact by name.
        rows(started).getChildAt(1).performClick();
        assertEquals("Ringtone assigned to Bob", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.get().isFinishing());
        assertNull(ringtone(ann));
        // Only the tapped contact gets the sound; the other keeps no custom ringtone.
        assertEquals(sound, ringtone(bob));
    }

    @Test
    public void rowsAreGroupedUnderTheirLetter() throws Exception {
        // Mixed case checks that sorting and grouping ignore case, giving alex, Anna, Ben, Bob,
        // carl.
        for (String name : new String[] {"carl", "Anna", "Bob", "alex", "Ben"}) Host.addContact(name, "1");
        RecyclerView rows = rows(null);
        ContactAdapter adapter = (ContactAdapter) rows.getAdapter();
        String[] names = {"alex", "Anna", "Ben", "Bob", "carl"};
        // The top row's header gives way to the floating letter
        boolean[] headers = {false, false, true, false, true};
        for (int i = 0; i < names.length; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], text(row, R.id.contact_name));
            // A header shows only on the first row of each letter: rows 2 (B) and 4 (C); row 0's A
            // is shown by the floating header instead.
            assertEquals(headers[i], row.findViewById(R.id.section_title).getVisibility() == View.VISIBLE);
        }
        assertEquals("A", text(picker.get().findViewById(R.id.index_layout_manager), R.id.section_title));
        // Each letter maps to its first row: B at 2, C at 4, and a letter with no contacts gives
        // -1.
        assertEquals(2, adapter.getPositionForSection("B"));
        assertEquals(4, adapter.getPositionForSection("C"));
        assertEquals(-1, adapter.getPositionForSection("Z"));
    }

    @Test
    public void searchFindsNamesAndNumbersAndCollapseRestoresTheList() throws Exception {
        Host.addContact("Anna", "555 0101");
        Host.addContact("Joan", "555 0202");
        Host.addContact("Bob", "555 0303");
        RecyclerView rows = rows(null);
        MenuItem search = ((Toolbar) picker.get().findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView field = (SearchView) search.getActionView();
        // "AN" matches one name at its start and another at index 2, regardless of case.
        field.setQuery("AN", false);
        Host.idle();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Anna", text(rows.getChildAt(0), R.id.contact_name));
        // Numbers are shown with their spaces removed.
        assertEquals("5550101", text(rows.getChildAt(0), R.id.contact_number));
        Spanned joan = (Spanned) ((TextView) rows.getChildAt(1).findViewById(R.id.contact_name)).getText();
        assertEquals(2, joan.getSpanStart(joan.getSpans(0, 4, TextAppearanceSpan.class)[0]));
        // Digits are matched against numbers too, so only the third contact remains.
        field.setQuery("0303", false);
        Host.idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Bob", text(rows.getChildAt(0), R.id.contact_name));
        search.collapseActionView();
        // Collapsing restores all three rows without waiting for idle.
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void aContactGoneSinceTheListLoadedGetsNoRingtoneAndThePickerStays() throws Exception {
        long ann = Host.addContact("Ann", "555 0101");
        // The sound uri is passed, then the contact is deleted after the list has loaded.
        RecyclerView rows = rows(new Intent().setData(Uri.parse("content://media/external/audio/media/1")));
        RuntimeEnvironment.getApplication().getContentResolver().delete(Contacts.CONTENT_URI,
                Contacts._ID + " = ?", new String[] {String.valueOf(ann)});
        rows.getChildAt(0).performClick();
        // Assigning to a deleted contact shows a failure toast and the picker stays open.
        assertEquals("Could not assign the ringtone to Ann", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.get().isFinishing());
    }

    @Test
    public void aContactWithTwoNumbersHasARowForEach() throws Exception {
        Host.addContact("Ann", "555 0101", "555 0202");
        ContactAdapter adapter = (ContactAdapter) rows(null).getAdapter();
        assertEquals(2, adapter.getItemCount());
        // One contact with two numbers gives two rows; they are compared as a set so row order
        // doesn't matter.
        assertEquals(new HashSet<>(Arrays.asList("5550101", "5550202")), new HashSet<>(Arrays.asList(
                adapter.getContact(0).getNumber(), adapter.getContact(1).getNumber())));
    }

    @Test
    public void loadedContactsReachTheListOnTheMainThreadOnly() throws Exception {
        Host.addContact("Ann", "555 0101");
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the loader can be run on a thread of the
        // test's own.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        picker = Robolectric.buildActivity(ContactSelector.class).setup();
        Thread loader = new Thread(background.get(0));
        loader.start();
        loader.join();
        // Search filters this list on the main thread from the start.
        ContactAdapter adapter = ReflectionHelpers.getField(picker.get(), "contactAdapter");
        // The load has finished off the main thread, yet the list stays empty until the main
        // looper runs.
        assertEquals(0, adapter.getItemCount());
        Host.idle();
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void withoutContactsOnlyTheEmptyMessageShows() throws Exception {
        // With no contacts the list is GONE and only the empty message is visible.
        assertEquals(View.GONE, rows(null).getVisibility());
        assertEquals(View.VISIBLE, picker.get().findViewById(R.id.empty_content).getVisibility());
    }

    /** Starts the picker and waits for its list. */
    private RecyclerView rows(Intent intent) throws Exception {
        picker = Robolectric.buildActivity(ContactSelector.class, intent).setup();
        Host.idle();
        return picker.get().findViewById(R.id.recycler_view);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String ringtone(long contact) {
        // Reads the one custom-ringtone column for the contact with this id.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Contacts.CONTENT_URI,
                new String[] {Contacts.CUSTOM_RINGTONE}, Contacts._ID + " = " + contact, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
