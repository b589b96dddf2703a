/*
 * Checks what back press on the main screen leads to: first a rate dialog, then, once rating is
 * done, a list of other apps or an immediate exit. The app list is read from a JSON file named by
 * the firebase.database.json system property, which firebase() sets. Each test starts
 * AudioSelector from a launcher intent through start(), which records the controller so tearDown
 * can destroy it; tearDown also clears the property so no list carries into the next test. The
 * last test shows that the first fetched list is saved through MoreAppsCache and that a later
 * launch without the property shows that saved list in the same order.
 */
package com.mivolia.musiccutter.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.mivolia.moreapps.MoreApp;
import com.mivolia.moreapps.MoreAppsCache;
import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.host.Host;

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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackDialogsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Several activities may be started in one test; each is torn down.
     */
    private final List<ActivityController<AudioSelector>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.database.json");
        for (ActivityController<AudioSelector> c : started) c.pause().stop().destroy();
    }

    @Test
    public void backShowsTheRateDialogAndRateNowOpensTheStore() throws Exception {
        AudioSelector main = start();
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Rating turns the prompt flag off, opens the store page and finishes the activity.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("show_rate", true));
        assertEquals("market://details?id=com.mivolia.musiccutter",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterRatingBackOffersTheFetchedAppsAndExitCloses() throws Exception {
        // Two apps in the list, so the dialog shows two rows.
        firebase("[{\"name\":\"One\",\"packageName\":\"a.one\"},{\"name\":\"Two\",\"packageName\":\"a.two\"}]");
        AudioSelector main = rated(start());
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterRatingWithNoListBackClosesTheApp() throws Exception {
        // No property is set here, so with nothing to show, back finishes at once.
        AudioSelector main = rated(start());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutANetworkTheRateDialogStaysAway() throws Exception {
        // A null active network means offline, and back then closes the app with no dialog at all.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        AudioSelector main = start();
        main.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theFirstFetchedListIsCachedAndShownInItsSavedOrder() throws Exception {
        StringBuilder json = new StringBuilder("[");
        // Builds an array of eight objects with only a name, e.g.
        // [{"name":"App0"},{"name":"App1"},...].
        for (int i = 0; i < 8; i++) json.append(i > 0 ? "," : "").append("{\"name\":\"App").append(i).append("\"}");
        firebase(json + "]");
        // A fetch is due before the first launch and no longer due after it.
        assertTrue(MoreAppsCache.shouldFetch(RuntimeEnvironment.getApplication()));
        start();
        assertFalse(MoreAppsCache.shouldFetch(RuntimeEnvironment.getApplication()));
        List<MoreApp> saved = MoreAppsCache.getSavedApps(RuntimeEnvironment.getApplication());

        // With the property cleared, the second launch can only show the cached list.
        System.clearProperty("firebase.database.json");
        AudioSelector main = rated(start());
        main.onBackPressed();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(8, list.getCount());
        for (int i = 0; i < 8; i++) {
            assertEquals(saved.get(i).getName(), ((MoreApp) list.getItemAtPosition(i)).getName());
        }
    }

    private AudioSelector start() throws Exception {
        ActivityController<AudioSelector> c = Robolectric.buildActivity(AudioSelector.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        started.add(c);
        Host.idle();
        return c.get();
    }

    /** Taps the drawer's rate item, which stops the rate dialog. */
    private static AudioSelector rated(AudioSelector main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rate_app, 0);
        return main;
    }

    private void firebase(String json) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        // The property holds the path of a fresh temp file with the JSON written as UTF-8.
        System.setProperty("firebase.database.json", file.getPath());
    }
}
