/*
 * Main screen that lists audio in four tabbed fragment pages (music, ringtones, alarms, cropped)
 * and offers a navigation drawer, a floating action menu for picking or recording audio, and
 * prompts on exit. onCreate checks external storage first and builds the toolbar, pager and drawer
 * only when storage is mounted writable; otherwise a blocking error dialog finishes the activity.
 * The pager and the drawer menu are kept in step by index: selecting a page checks the menu item
 * at that position, and choosing one of the first menu items moves the pager. Results from the
 * cutter and the recorder return under request code 13 and are posted on the default EventBus.
 */
package com.mivolia.musiccutter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.cocosw.bottomsheet.BottomSheetHelper;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.mivolia.moreapps.MoreApp;
import com.mivolia.moreapps.MoreAppsCache;
import com.mivolia.moreapps.MoreAppsDialog;
import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.ads.AdsSetup;
import com.mivolia.musiccutter.ads.InterstitialAds;
import com.mivolia.musiccutter.fragment.AlarmSelector;
import com.mivolia.musiccutter.fragment.CroppedSelector;
import com.mivolia.musiccutter.fragment.MusicSelector;
import com.mivolia.musiccutter.fragment.RingtoneSelector;
import com.mivolia.musiccutter.widget.MyViewPager;
import com.cylaro.rate.RateDialog;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

public class AudioSelector extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        ViewPager.OnPageChangeListener,
        View.OnClickListener {

    /**
     * These fields are filled by AudioSelector_ViewBinding, so they are package-visible rather
     * than private.
     */
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.nav_view)
    NavigationView mNavigationView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.coordinator_layout)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.fab_menu)
    FloatingActionMenu mFloatingActionMenu;
    @BindView(R.id.view_pager)
    MyViewPager mViewPager;
    @BindView(R.id.tabs)
    SmartTabLayout mTabLayout;

    /**
     * Set only when setupViewPager runs, which onCreate does only when the storage state is
     * mounted.
     */
    private FragmentPagerItemAdapter pagerAdapter;
    /**
     * Stays null until loadMoreApps builds it, and after a fresh fetch that only happens when the
     * callback delivers a non-empty list; isMoreAppsShown checks for null.
     */
    private MoreAppsDialog moreAppsView;

    private InterstitialAds adsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsSetup.initAds(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_selector);
        // adsHelper is created right after the layout, so it exists before any FAB click can reach
        // pickAudioFile or recordNewAudio.
        adsHelper = new InterstitialAds(this);
        loadMoreApps();

        // Make sure the SD Card is ready
        final String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED builds the UI; read-only, shared and every other state each show an
        // error dialog whose OK finishes the activity, so the pager and drawer are never set up in
        // those cases.
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            showSdCardError(getString(R.string.sdcard_readonly));
        } else if (status.equals(Environment.MEDIA_SHARED)) {
            showSdCardError(getString(R.string.sdcard_shared));
        } else if (status.equals(Environment.MEDIA_MOUNTED)) {
            setSupportActionBar(mToolbar);
            setupViewPager();
            setupDrawer();
        } else {
            showSdCardError(getString(R.string.no_sdcard));
        }
    }

    private void loadMoreApps() {
        // When the cache says a fetch is due, the app list is read once from the database root;
        // otherwise the saved list is used at once.
        if (MoreAppsCache.shouldFetch(this)) {
            FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The anonymous GenericTypeIndicator subclass carries the List<MoreApp>
                    // element type, which would otherwise be erased; a null result is skipped by
                    // the check below.
                    List<MoreApp> apps = dataSnapshot.getValue(new GenericTypeIndicator<List<MoreApp>>() {
                    });
                    if (apps != null && apps.size() > 0) {
                        // The list is shuffled before it is both shown and saved, so the cached
                        // order is the shuffled one as well.
                        Collections.shuffle(apps);

                        // Exit mode, no auto-open and not cancelable: the dialog is shown only
                        // later, through isMoreAppsShown on a back press.
                        moreAppsView = new MoreAppsDialog(AudioSelector.this, apps);
                        moreAppsView.setMode(MoreAppsDialog.MODE_EXIT);
                        moreAppsView.setAutoOpen(false);
                        moreAppsView.setCancelable(false);

                        MoreAppsCache.saveApps(AudioSelector.this, apps);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        } else {
            moreAppsView = new MoreAppsDialog(this, MoreAppsCache.getSavedApps(this));
            moreAppsView.setMode(MoreAppsDialog.MODE_EXIT);
            moreAppsView.setAutoOpen(false);
            moreAppsView.setCancelable(false);
        }
    }

    private void setupViewPager() {
        // The page order here defines the indices matched against the drawer menu: page i pairs
        // with menu item i, so the menu's first four items must list the same types in the same
        // order.
        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(R.string.type_music, MusicSelector.class)
                        .add(R.string.type_ringtone, RingtoneSelector.class)
                        .add(R.string.type_alarm, AlarmSelector.class)
                        .add(R.string.type_cropped, CroppedSelector.class)
                        .create());
        mViewPager.setAdapter(pagerAdapter);
        // An offscreen limit of count − 1 (3 for four pages) keeps the fragment of every page
        // alive, so switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        mViewPager.addOnPageChangeListener(this);
        mTabLayout.setViewPager(mViewPager);
        // The title starts as the current page's title; onPageSelected keeps it updated
        // afterwards.
        setTitle(pagerAdapter.getPageTitle(mViewPager.getCurrentItem()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Relies on menu position matching page position; for example, selecting page 2 (alarms)
        // checks menu item 2.
        mNavigationView.getMenu().getItem(position).setChecked(true);
        mFloatingActionMenu.close(true);
        setTitle(pagerAdapter.getPageTitle(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setupDrawer() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                mToolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // I close the FABMenu when open the DrawerLayout
                mFloatingActionMenu.close(true);
            }
        };
        mDrawerLayout.addDrawerListener(toggle);
        // syncState sets the toolbar's drawer indicator to match the drawer's current open or
        // closed state.
        toggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(this);
        // onCreate runs this after setupViewPager, so the pager's current index is set before it
        // picks the menu item to check.
        mNavigationView.getMenu().getItem(mViewPager.getCurrentItem()).setChecked(true);
        // A tap on the drawer header goes to this activity's onClick, which opens a feedback email
        // chooser.
        mNavigationView.getHeaderView(0).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Within this class the drawer header is the only view registered with this listener, so v
        // is not inspected.
        Intent send = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@app.example"));
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, "Feedback:");
        // ACTION_SENDTO with a mailto URI limits the candidates to apps that handle that scheme,
        // and the chooser lets the user pick one.
        startActivity(Intent.createChooser(send, "Send feedback"));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The return value tells NavigationView whether to mark the item selected: fixed action
        // entries return true, and page entries return true only when a matching index is found.
        boolean selected = true;
        mDrawerLayout.closeDrawer(Gravity.START);
        switch (item.getItemId()) {
            case R.id.nav_share:
                Intent intent = new Intent(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                        .putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + getPackageName())
                        .setType("text/plain");

                BottomSheetHelper.shareAction(this, intent).show();

                break;
            case R.id.nav_rate_app:
                openStorePage(getPackageName());
                // Writes false under the same "show_rate" key that shouldShowRateDialog passes to
                // RateDialog.setPrefKey.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("show_rate", false).apply();
                break;
            case R.id.nav_more_apps:
                // A null package selects the developer listing instead of the page of a single
                // app.
                openStorePage(null);
                break;
            case R.id.nav_privacy_policy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/")));
                break;
            default:
                selected = false;
                // Any unmatched id is treated as a page entry: the first getCount() menu items are
                // compared by identity with the chosen item, and the matching index is shown in
                // the pager; with no match the item is not selected.
                Menu menu = mNavigationView.getMenu();
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    if (menu.getItem(i) == item) {
                        mViewPager.setCurrentItem(i);
                        selected = true;
                        break;
                    }
                }
                break;
        }
        return selected;
    }

    private void openStorePage(String packageName) {
        // The store-scheme intent is tried first; startActivity throws when no app can handle it,
        // and the catch opens the same target as a web URL instead.
        try {
            Uri storePage;
            if (packageName == null) {
                storePage = Uri.parse("market://developer?id=Example+Developer");
            } else {
                storePage = Uri.parse("market://details?id=" + packageName);
            }
            startActivity(new Intent(Intent.ACTION_VIEW, storePage));
        } catch (Exception e) {
            Uri url;
            if (packageName == null) {
                url = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
            } else {
                url = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            }
            startActivity(new Intent(Intent.ACTION_VIEW, url));
        }
    }

    @OnClick
    protected void pickAudioFile() {
        // Both FAB actions close the menu, go through the interstitial helper and open their
        // screen only in onComplete, with request code 13 so onActivityResult recognizes the
        // result.
        mFloatingActionMenu.close(true);
        adsHelper.show(3, new InterstitialAds.OnAdFinishedListener() {
            @Override
            public void onComplete() {
                AudioCutter.startForResult(AudioSelector.this, 13);
            }
        });
    }

    @OnClick
    protected void recordNewAudio() {
        mFloatingActionMenu.close(true);

        adsHelper.show(3, new InterstitialAds.OnAdFinishedListener() {
            @Override
            public void onComplete() {
                VoiceRecorder.start(AudioSelector.this, 13);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results and other request codes are ignored; for a successful one the Intent
        // itself is posted as the event, so subscribers receive the raw result Intent from either
        // screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 13) {
            EventBus.getDefault().post(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Each press handles one layer: first the drawer, then the FAB menu, then the exit
        // prompts.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else if (mFloatingActionMenu.isOpened()) {
            mFloatingActionMenu.close(true);
        } else {
            // The rating check runs first, and if it shows a dialog the more-apps check is
            // skipped; either dialog keeps the activity open for that press.
            if (shouldShowRateDialog() || isMoreAppsShown()) {
                return;
            }
            super.onBackPressed();
        }
    }

    private boolean shouldShowRateDialog() {
        // The boolean from showIfNeeded is taken as whether the rating dialog was shown; its
        // "show_rate" key is the one cleared when the user opens the store page from the drawer.
        return new RateDialog(this)
                .setBannerDrawableRes(R.drawable.rate_header_bd)
                .setBannerHeight(155)
                .setPrefKey("show_rate")
                .setShowNoRepeatButton(false)
                .setIconVisible(false)
                .showIfNeeded();
    }

    private boolean isMoreAppsShown() {
        // False when the list never loaded; otherwise showIfAvailable's result decides.
        return moreAppsView != null && moreAppsView.showIfAvailable();
    }

    /**
     * Shows an error message that, when the user presses "OK", causes the activity to finish.
     */
    private void showSdCardError(CharSequence message) {
        // The dialog is not cancelable, so the only way out is OK, which finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert_title_failure))
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Accessors that expose bound views to other code holding a reference to this activity.
     */
    public FloatingActionMenu getFloatingActionMenu() {
        return mFloatingActionMenu;
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return mCoordinatorLayout;
    }

    public SmartTabLayout getTabLayout() {
        return mTabLayout;
    }

    public MyViewPager getViewPager() {
        return mViewPager;
    }
}
