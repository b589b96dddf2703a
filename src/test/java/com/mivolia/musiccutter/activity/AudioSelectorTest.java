/*
 * Drives the main audio-picking screen through Robolectric, mostly started from the app's launcher
 * intent after Host.install() in setUp. Each test seeds media rows by writing WAV files into a
 * temporary folder and registering them with Host.addAudio. Some rows are also given the cutter's
 * artist name so they land in the Cropped tab. The test then launches and reads back tab lists,
 * dialogs, snackbars and the intents the activity started. Helpers reach each tab's RecyclerView
 * through the pager adapter and click bottom-sheet items by menu id. The controller is kept in a
 * field so tearDown can destroy the activity after each test.
 */
package com.mivolia.musiccutter.activity;

import android.app.Application;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.*;
import android.widget.*;

import com.cocosw.bottomsheet.BottomSheet;
import com.cylaro.musicplayer.MusicPlayer;
import com.cylaro.musicplayer.model.SoundDetail;
import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.ads.BannerAds;
import com.mivolia.musiccutter.host.Host;
import com.mivolia.musiccutter.host.Wav;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static android.os.Environment.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as the launcher starts it, on the host stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AudioSelectorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until launch() or job9 builds the activity; tearDown only destroys it when set.
     */
    private ActivityController<AudioSelector> controller;
    private AudioSelector activity;

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    @After
    public void tearDown() {
        // The tabs leave EventBus.getDefault() as they are destroyed
        if (controller != null) controller.destroy();
    }

    @Test
    public void launcherShowsFourTabsAndMusicTrack() throws Exception {
        addAudio("Song", DIRECTORY_MUSIC, 6000);
        launch();
        String[] tabs = {"Music", "Ringtone", "Alarm", "Cropped"};
        // Each tab view is cast to TextView to read its label, so the expected labels must follow
        // the pager's page order.
        for (int i = 0; i < 4; i++) assertEquals(tabs[i], ((TextView) activity.mTabLayout.getTabAt(i)).getText());
        // titles(0) joins the visible Music rows with commas, so one row reads as just its title.
        assertEquals("Song", titles(0));
    }

    @Test
    public void job1StorageMountedSetsUpElseErrorDialogWhoseOkCloses() throws Exception {
        launch();
        assertEquals("Music", activity.getSupportActionBar().getTitle());
        assertTrue(activity.mNavigationView.getMenu().findItem(R.id.nav_music).isChecked());
        // Each unusable storage state is paired by index with the message its error dialog must
        // show.
        String[] states = {MEDIA_MOUNTED_READ_ONLY, MEDIA_SHARED, MEDIA_REMOVED};
        int[] messages = {R.string.sdcard_readonly, R.string.sdcard_shared, R.string.no_sdcard};
        for (int i = 0; i < states.length; i++) {
            ShadowEnvironment.setExternalStorageState(states[i]);
            // A fresh activity is built per state so the storage check runs during its creation
            // with that state in force.
            AudioSelector selector = Robolectric.buildActivity(AudioSelector.class).setup().get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(messages[i]), text(dialog.getWindow().getDecorView(), android.R.id.message));
            // A null adapter shows the tabs were never set up when storage is unusable.
            assertNull(selector.mViewPager.getAdapter());
            // Pressing OK on the error dialog must finish the activity.
            confirm();
            assertTrue(selector.isFinishing());
        }
    }

    @Test
    public void job2TabsListAudioByType() throws Exception {
        addAudio("Track", DIRECTORY_MUSIC, 6000);
        addAudio("Bell", DIRECTORY_RINGTONES, 6000);
        addAudio("Wake", DIRECTORY_ALARMS, 6000);
        // Short lasts 3 seconds, against 6 for the others, and must not be listed.
        addAudio("Short", DIRECTORY_MUSIC, 3000);
        addAudio("Gone", DIRECTORY_MUSIC, 6000);
        // Gone keeps its media row but loses its file, so it must not be listed either.
        assertTrue(publicFile("Gone").delete());
        cropped(addAudio("Mine", DIRECTORY_MUSIC, 6000));
        launch();
        // Of the five music rows only Mine and Track remain once Short and Gone are dropped;
        // Mine's artist also places it in Cropped.
        assertEquals("Mine,Track", titles(0));
        assertEquals("Bell", titles(1));
        assertEquals("Wake", titles(2));
        assertEquals("Mine", titles(3));
        View row = list(1).getChildAt(0);
        // 6000 ms is shown as 00:06, and a row added without an artist shows MediaStore's unknown
        // string.
        assertEquals("00:06 - " + MediaStore.UNKNOWN_STRING, text(row, R.id.song_artist_and_duration));
        ImageView cover = row.findViewById(R.id.img_song_thumb);
        // Rows in the Ringtone tab carry the ringtone cover drawable.
        assertEquals(R.drawable.ic_cover_ringtone, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void job3SearchFiltersByTitleOrArtistAndHidesTabsUntilCollapsed() throws Exception {
        addAudio("Alpha", DIRECTORY_MUSIC, 6000);
        addAudio("Beta", DIRECTORY_MUSIC, 6000);
        launch();
        MenuItem search = activity.mToolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView query = (SearchView) search.getActionView();
        // "LPH" matches Alpha regardless of case; the highlight span then covers characters 1 to 4
        // of the title.
        query.setQuery("LPH", false);
        Host.idle();
        assertFalse(activity.mTabLayout.isShown());
        assertTrue(activity.mFloatingActionMenu.isMenuHidden());
        // While searching, the tabs and floating menu are hidden and the pager refuses swipes.
        assertFalse(swipes());
        assertEquals("Alpha", titles(0));
        Spanned title = (Spanned) ((TextView) list(0).getChildAt(0).findViewById(R.id.song_name)).getText();
        Object span = title.getSpans(0, 5, TextAppearanceSpan.class)[0];
        assertEquals(1, title.getSpanStart(span));
        assertEquals(4, title.getSpanEnd(span));
        // Neither title contains this, so both rows match through their artist, which is unknown
        // for rows added without one.
        query.setQuery("unKNOWN", false); // the artist
        Host.idle();
        assertEquals("Alpha,Beta", titles(0));
        query.setQuery("", false);
        Host.idle();
        // An empty query lists nothing rather than every track.
        assertEquals("", titles(0));

        // Collapsing the search restores the tabs, the floating menu, swiping and the full list.
        search.collapseActionView();
        Host.idle();
        assertTrue(activity.mTabLayout.isShown());
        assertFalse(activity.mFloatingActionMenu.isMenuHidden());
        assertTrue(swipes());
        assertEquals("Alpha,Beta", titles(0));
    }

    @Test
    public void job4TrackMenuActions() throws Exception {
        // The cropped artist also puts Tune in tab 3, which the delete step later checks is
        // emptied as well.
        Uri uri = cropped(addAudio("Tune", DIRECTORY_MUSIC, 6000));
        launch();
        String path = publicFile("Tune").getPath();

        // A plain tap on the row opens the cutter for a result with the file path.
        list(0).getChildAt(0).performClick();
        assertStartedForResult(AudioCutter.class, path);
        sheetClick(R.id.action_trim);
        assertStartedForResult(AudioCutter.class, path);
        // The row's more icon opens the same track menu as a long press.
        list(0).getChildAt(0).findViewById(R.id.img_more_icon).performClick();
        clickSheetItem(R.id.action_play);
        // Playing hands the player a SoundDetail parcel under "song_detail" whose path is the
        // file.
        assertEquals(path, started(MusicPlayer.class).<SoundDetail>getParcelableExtra("song_detail").getPath());
        sheetClick(R.id.action_assign_to_ringtone);
        // The default ringtone becomes the media row's uri, not a file uri.
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals(app.getString(R.string.msg_success_default_ringtone) + " Tune", snackbar());
        sheetClick(R.id.action_assign_to_contact);
        // Assigning to a contact passes the media uri as the picker intent's data.
        assertEquals(uri, started(ContactSelector.class).getData());

        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("audio/*");
        // Registers one package whose filter matches ACTION_SEND with audio, so the share sheet
        // has a target to show.
        addApp("com.example.share", send); // a share target
        sheetClick(R.id.action_share);
        // The share sheet's single entry is matched by item id 0.
        clickSheetItem(0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The shared stream is a file uri built from the path.
        assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete asks for confirmation first; after OK the file, the media row, the row in both
        // tabs and a success snackbar are checked.
        sheetClick(R.id.action_delete);
        confirm();
        assertFalse(new File(path).exists());
        assertEquals(0, app.getContentResolver().query(uri, null, null, null, null).getCount());
        assertEquals("", titles(0));
        assertEquals("", titles(3));
        assertEquals(app.getString(R.string.msg_success_delete) + " Tune", snackbar());
    }

    @Test
    public void job5FloatingMenuOpensCutterAndRecorderAndHidesOnScroll() throws Exception {
        // Eight rows give the Music list enough height to scroll.
        for (int i = 0; i < 8; i++) addAudio("Song " + i, DIRECTORY_MUSIC, 5000);
        launch();
        // Showing a snackbar in the coordinator must push the floating menu up, giving it a
        // negative translation.
        Snackbar.make(activity.mCoordinatorLayout, "x", Snackbar.LENGTH_LONG).show();
        settle();
        assertTrue(activity.mFloatingActionMenu.getTranslationY() < 0);
        // Scrolling the list downward must hide the floating menu.
        list(0).scrollBy(0, 120);
        list(0).scrollBy(0, 1);
        assertTrue(activity.mFloatingActionMenu.isMenuHidden());

        clickFab(R.id.fab_picker);
        // The picker button opens the cutter with no path.
        assertStartedForResult(AudioCutter.class, null);
        clickFab(R.id.fab_recorder);
        assertStartedForResult(VoiceRecorder.class, null);
    }

    @Test
    public void job6CutterResultShowsInItsTabAndCropped() throws Exception {
        launch();
        // The Cropped tab starts with its empty message showing.
        assertTrue(tab(3).findViewById(R.id.empty_content).isShown());
        clickFab(R.id.fab_picker);
        Intent cutter = shadowOf(activity).getNextStartedActivity();
        // The row is added only after the cutter starts, as the output that returns with the
        // result.
        Uri uri = cropped(addAudio("Cut", DIRECTORY_RINGTONES, 6000));
        // A result carrying the new uri and audio_type 1 must move the pager to Cropped and list
        // Cut under Ringtone and Cropped but not Music.
        shadowOf(activity).receiveResult(cutter, AudioSelector.RESULT_OK,
                new Intent().setData(uri).putExtra("audio_type", 1));
        Host.idle();
        assertEquals(3, activity.mViewPager.getCurrentItem());
        assertEquals("", titles(0));
        assertEquals("Cut", titles(1));
        assertEquals("Cut", titles(3));
        assertFalse(tab(3).findViewById(R.id.empty_content).isShown());
    }

    @Test
    public void job7DrawerSwitchesTabsAndOpensPages() throws Exception {
        launch();
        // Drawer items select pages, and paging back selects the matching drawer item and toolbar
        // title.
        nav(R.id.nav_alarm);
        assertEquals(2, activity.mViewPager.getCurrentItem());
        activity.mViewPager.setCurrentItem(1);
        assertTrue(activity.mNavigationView.getMenu().findItem(R.id.nav_ringtone).isChecked());
        assertEquals("Ringtone", activity.getSupportActionBar().getTitle());

        nav(R.id.nav_share);
        // The drawer's share item opens a bottom sheet.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheet);
        nav(R.id.nav_rate_app);
        assertEquals("market://details?id=" + app.getPackageName(), startedData());
        // Opening the store page through the drawer also turns off the rate prompt flag.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("show_rate", true));
        nav(R.id.nav_more_apps);
        assertEquals("market://developer?id=Example+Developer", startedData());
        nav(R.id.nav_privacy_policy);
        assertEquals("https://privacy-policy.example/", startedData());
        activity.mNavigationView.getHeaderView(0).performClick();
        // The header click starts a chooser whose EXTRA_INTENT holds the mail intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@app.example", mail.getDataString());

        // No store app: the https page opens in the browser
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        addApp("com.example.browser", web);
        // With activity checking on, starting an intent no activity resolves fails, so the store
        // uri can't open and the https page registered above is used instead.
        shadowOf(app).checkActivities(true);
        nav(R.id.nav_rate_app);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), startedData());
    }

    @Test
    public void job8BackClosesDrawerThenMenuThenApp() throws Exception {
        launch();
        // Both are opened without animation so the assertions don't wait on slides.
        activity.mDrawerLayout.openDrawer(Gravity.START, false);
        activity.mFloatingActionMenu.open(false);
        settle();
        assertTrue(activity.mDrawerLayout.isDrawerOpen(Gravity.START) && activity.mFloatingActionMenu.isOpened());
        // The first back press closes only the drawer.
        activity.onBackPressed();
        settle();
        // A software draw runs the drawer's computeScroll, which ends its slide
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        settle();
        assertFalse(activity.mDrawerLayout.isDrawerOpen(Gravity.START));
        assertTrue(activity.mFloatingActionMenu.isOpened());
        // The second back press closes only the floating menu, and the activity stays open.
        activity.onBackPressed();
        settle();
        assertFalse(activity.mFloatingActionMenu.isOpened());
        assertFalse(activity.isFinishing());
        // With the rate prompt off and nothing else open, the third back press finishes the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_rate", false).apply();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void job9BannerFallsBackAdMobThenFacebookThenStartApp() {
        // Only created, not set up, so the banner is checked before and after the main looper
        // runs.
        controller = Robolectric.buildActivity(AudioSelector.class).create();
        BannerAds banner = controller.get().mBannerAds;
        // Before the looper runs the banner holds a single ad view.
        assertEquals(1, banner.getChildCount());
        shadowOf(getMainLooper()).idle();
        Class<?>[] order = {com.google.android.gms.ads.AdView.class, com.facebook.ads.AdView.class,
                com.startapp.android.publish.ads.banner.Banner.class};
        // After idling, the banner holds the three ad library views in the order it falls back
        // through them.
        for (int i = 0; i < 3; i++) assertEquals(order[i], banner.getChildAt(i).getClass());
    }

    /** Starts the app from the launcher intent and lets the tabs load */
    private void launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry is not AudioSelector.
        assertEquals(AudioSelector.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(AudioSelector.class, launcher).setup();
        activity = controller.get();
        Host.idle();
    }

    /**
     * Writes a WAV of ms milliseconds named after the title into the temp folder and registers it
     * under the given public folder, returning its media uri.
     */
    private Uri addAudio(String title, String folder, int ms) throws Exception {
        File file = new File(tmp.getRoot(), title + ".wav");
        Wav.write(file, ms, 440);
        return Host.addAudio(file, folder);
    }

    private static File publicFile(String title) {
        // Always resolves under the Music folder, so it only finds rows added with
        // DIRECTORY_MUSIC.
        return new File(getExternalStoragePublicDirectory(DIRECTORY_MUSIC), title + ".wav");
    }

    /** Gives a media row the artist of the cutter's own output (the Cropped tab). */
    private Uri cropped(Uri uri) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.ARTIST, app.getString(R.string.artist_name));
        // Updating through the resolver lets the tabs' queries see the artist at the next load.
        app.getContentResolver().update(uri, values, null, null);
        return uri;
    }

    private void addApp(String pkg, IntentFilter filter) {
        // Registers an activity named pkg + ".Main" with the filter, so intents matching it
        // resolve to that package.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private View tab(int page) {
        // getPage gives the fragment at that pager position; its view holds the tab's list and
        // empty message.
        return ((FragmentPagerItemAdapter) activity.mViewPager.getAdapter()).getPage(page).getView();
    }

    private RecyclerView list(int page) {
        return tab(page).findViewById(R.id.recycler_view);
    }

    private String titles(int page) {
        ArrayList<String> titles = new ArrayList<>();
        RecyclerView list = list(page);
        // A hidden list stops the loop at once, so an empty tab yields ""; only attached children
        // are read, so rows scrolled off screen are missed.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.song_name));
        }
        return String.join(",", titles);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Long-presses the first Music row and clicks an item of its track menu */
    private void sheetClick(int id) throws Exception {
        list(0).getChildAt(0).performLongClick();
        clickSheetItem(id);
    }

    private void clickSheetItem(int id) throws Exception {
        // Items are matched by menu id so the tests don't depend on where the sheet places them.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenuItem) grid.getAdapter().getItem(i)).getItemId() == id) grid.performItemClick(null, i, 0);
        }
        Host.idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void clickFab(int id) throws Exception {
        activity.findViewById(id).performClick();
        Host.idle(); // lets the debounced click listeners take clicks again
    }

    private void assertStartedForResult(Class<?> screen, String path) {
        // Checks the next intent started for a result: its screen, its "path" extra (null when
        // none) and request code 13.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(path, started.intent.getStringExtra("path"));
        assertEquals(13, started.requestCode);
    }

    private Intent started(Class<?> screen) {
        // Fails unless the next started intent targets the given screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void nav(int id) {
        activity.mNavigationView.getMenu().performIdentifierAction(id, 0);
    }

    private String startedData() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private String snackbar() {
        // The snackbar is added as the coordinator's last child once its show has run.
        settle();
        View bar = activity.mCoordinatorLayout.getChildAt(activity.mCoordinatorLayout.getChildCount() - 1);
        return text(bar, android.support.design.R.id.snackbar_text);
    }

    private boolean swipes() {
        // Uses whether the pager accepts a down event as the sign that swiping is on.
        return activity.mViewPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    private static void settle() {
        // Advances the main looper by one second so timed animations and delayed posts complete.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
