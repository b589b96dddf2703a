/*
 * Shows one category of device sounds as a searchable list inside the AudioSelector activity and
 * offers per-sound actions: trim, play, set as ringtone, assign to a contact, share and delete.
 * onCreateView starts SoundQuery.loadSounds, and its onSoundsLoaded callback builds the
 * SoundAdapter, so the adapter exists only after loading finishes. Each instance registers on the
 * default EventBus. A deleted SoundDetail or a trim result Intent posted there reaches every
 * registered selector, so each list can update itself. Subclasses only supply getAudioType, which
 * picks what loads and which trim results a list accepts.
 */
package com.mivolia.musiccutter.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cocosw.bottomsheet.BottomSheet;
import com.cocosw.bottomsheet.BottomSheetHelper;
import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.activity.AudioCutter;
import com.mivolia.musiccutter.activity.AudioSelector;
import com.mivolia.musiccutter.activity.ContactSelector;
import com.mivolia.musiccutter.ads.InterstitialAds;
import com.mivolia.musiccutter.audio.ScrollThresholdListener;
import com.mivolia.musiccutter.audio.SoundQuery;
import com.mivolia.musiccutter.widget.SoundAdapter;
import com.cylaro.musicplayer.MusicPlayer;
import com.cylaro.musicplayer.model.SoundDetail;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbsSelector extends Fragment implements SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener,
        SoundQuery.SoundQueryCallback, SoundAdapter.OnItemClickListener, SoundAdapter.OnItemLongClickListener {
    @BindView(R.id.recycler_view)
    RecyclerView mSoundList;
    @BindView(R.id.empty_content)
    TextView mEmptyContent;
    /**
     * Null until onSoundsLoaded runs; the handlers that use it assume loading has finished.
     */
    private SoundAdapter adapter;
    /**
     * Set in onCreateOptionsMenu; onItemClick reads it to close an open search before acting.
     */
    private MenuItem searchMenuItem;
    private InterstitialAds adManager;
    /**
     * The host activity, cast in onCreate; hosting this fragment in any other activity fails with
     * a ClassCastException.
     */
    protected AudioSelector audioSelector;
    private SearchView searchView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioSelector = (AudioSelector) getActivity();
        setHasOptionsMenu(true);
        // Registering here and unregistering in onDestroy bound the span during which this
        // fragment receives bus events.
        EventBus.getDefault().register(this);
        adManager = new InterstitialAds(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs for every SoundDetail posted on the bus, as deleteSound does, so each selector drops
     * the deleted sound from its list and refreshes the empty view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SoundDetail sound) {
        adapter.removeSound(sound);
        updateEmptyView();
    }

    /**
     * Receives the trim result Intent posted by onActivityResult. A missing "audio_type" extra
     * counts as 3. The sound is added when the extra matches this list's type or when this list's
     * type is 3, so CroppedSelector takes every result. The pager then moves to page index 3, and
     * the list scrolls to the new row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Intent intent) {
        int type = intent.getIntExtra("audio_type", 3);
        SoundDetail sound = SoundQuery.getSoundByUri(audioSelector, intent.getData());
        if (getAudioType() == type || getAudioType() == 3) {
            audioSelector.getViewPager().setCurrentItem(3);
            adapter.addSound(sound);
            updateEmptyView();
            mSoundList.scrollToPosition(adapter.indexOfSound(sound));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding must come before loading, since onSoundsLoaded writes to mSoundList.
        View view = inflater.inflate(R.layout.fragment_abs_selector, container, false);
        ButterKnife.bind(this, view);
        SoundQuery.loadSounds(audioSelector, getAudioType(), this);
        return view;
    }

    /**
     * Called by SoundQuery with the loaded sounds. Builds the adapter, routes its clicks and long
     * clicks back to this fragment and attaches the scroll listener that shows or hides the
     * floating menu.
     */
    @Override
    public void onSoundsLoaded(ArrayList<SoundDetail> sounds) {
        adapter = new SoundAdapter(audioSelector, sounds, getAudioType());
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        mSoundList.setAdapter(adapter);
        mSoundList.setLayoutManager(new LinearLayoutManager(audioSelector));
        mSoundList.setHasFixedSize(true);
        mSoundList.addOnScrollListener(scrollListener);
        updateEmptyView();
    }

    @Override
    public void onItemClick(View view, final SoundDetail sound) {
        // Closing an open search first runs onMenuItemActionCollapse, which restores the tabs and
        // the list.
        if (searchMenuItem.isActionViewExpanded()) searchMenuItem.collapseActionView();
        // The trim screen opens only after the interstitial step reports completion through
        // onComplete.
        adManager.show(3, new InterstitialAds.OnAdFinishedListener() {
            @Override
            public void onComplete() {
                trimSound(sound);
            }
        });
    }

    /**
     * The more button and a long press both open the same track menu.
     */
    @Override
    public void onMoreClick(View view, SoundDetail sound) {
        showTrackMenu(sound);
    }

    @Override
    public boolean onItemLongClick(View view, SoundDetail sound) {
        showTrackMenu(sound);
        return true;
    }

    /**
     * Exactly one of the list and the empty message is visible, chosen by whether the adapter
     * holds any sound.
     */
    private void updateEmptyView() {
        mSoundList.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        mEmptyContent.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a bottom sheet headed by the cover and "title - artist". Trim and assign-to-contact
     * wait for the interstitial step, while play, ringtone, share and delete run at once. Unknown
     * item ids return false, so the click is not reported as handled.
     */
    private void showTrackMenu(final SoundDetail sound) {
        new BottomSheet.Builder(audioSelector)
                .icon(coverOf(sound))
                .title(sound.getTitle() + " - " + sound.getArtist())
                .sheet(R.menu.bottom_sheet)
                .listener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        boolean handled = true;
                        switch (menuItem.getItemId()) {
                            case R.id.action_trim:
                                adManager.show(3, new InterstitialAds.OnAdFinishedListener() {
                                    @Override
                                    public void onComplete() {
                                        trimSound(sound);
                                    }
                                });
                                break;
                            case R.id.action_play:
                                playSound(sound);
                                break;
                            case R.id.action_assign_to_ringtone:
                                setAsRingtone(sound);
                                break;
                            case R.id.action_assign_to_contact:
                                adManager.show(3, new InterstitialAds.OnAdFinishedListener() {
                                    @Override
                                    public void onComplete() {
                                        ContactSelector.start(audioSelector, Uri.parse(sound.getMediaUri()));
                                    }
                                });
                                break;
                            case R.id.action_share:
                                shareSound(sound);
                                break;
                            case R.id.action_delete:
                                deleteSound(sound);
                                break;
                            default:
                                handled = false;
                                break;
                        }
                        return handled;
                    }
                }).show();
    }

    /**
     * The sound's album art for the track menu, or the music cover when it has none.
     */
    private Drawable coverOf(SoundDetail sound) {
        // Try-with-resources closes the stream. Any exception, such as art that cannot be opened,
        // falls back to the default music cover.
        try (InputStream in = audioSelector.getContentResolver().openInputStream(sound.getAlbumArtUri())) {
            return Drawable.createFromStream(in, null);
        } catch (Exception e) {
            return ContextCompat.getDrawable(audioSelector, R.drawable.ic_cover_music);
        }
    }

    /**
     * Request code 13 is the value onActivityResult checks before forwarding the result.
     */
    private void trimSound(SoundDetail sound) {
        AudioCutter.startForResult(audioSelector, sound.getPath(), 13);
    }

    private void playSound(SoundDetail sound) {
        MusicPlayer.launch(audioSelector, sound);
    }

    private void shareSound(SoundDetail sound) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sound.getPath())))
                .setType("audio/*");
        BottomSheetHelper.shareAction(audioSelector, intent).show();
    }

    /**
     * The external media store is tried first, and the internal store only when the external one
     * did not set the ringtone.
     */
    private void setAsRingtone(SoundDetail sound) {
        if (!trySetRingtone(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, sound)) {
            trySetRingtone(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, sound);
        }
    }

    // Sets the sound as default ringtone if its file exists under the given content root.
    private boolean trySetRingtone(Uri root, SoundDetail sound) {
        // Appends the sound id to the root: id 42 under the external root gives that root followed
        // by "/42".
        Uri uri = Uri.parse(root + "/" + sound.getId());
        Cursor cursor = audioSelector.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                File file = new File(path);
                // A matching row whose file is gone counts as failure. The cursor is closed on
                // every path before returning, and false lets setAsRingtone try the next root.
                if (file.exists()) {
                    cursor.close();
                    RingtoneManager.setActualDefaultRingtoneUri(audioSelector, RingtoneManager.TYPE_RINGTONE, uri);
                    Snackbar.make(audioSelector.getCoordinatorLayout(), getString(R.string.msg_success_default_ringtone) + " " + sound.getTitle(),
                            Snackbar.LENGTH_LONG).show();
                    return true;
                }
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Asks for confirmation first; nothing is deleted when the user picks no.
     */
    private void deleteSound(final SoundDetail sound) {
        new AlertDialog.Builder(audioSelector).setTitle(R.string.confirm).setMessage(getString(R.string.msg_confirm_delete_audio) + " " + sound.getTitle() + "?")
                .setPositiveButton(R.string.alert_yes_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File f = new File(sound.getPath());
                        // Goes on when the file was deleted or was already absent. A file that
                        // still exists after the delete attempt gets the cannot-delete message
                        // instead.
                        if (f.delete() || !f.exists()) {
                            String[] selectionArgs = {sound.getPath()};
                            String where = MediaStore.Audio.Media.DATA + " = ?";
                            int num = audioSelector.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
                            // The internal store is tried only when the external delete removed no
                            // row. The success message appears when either removed one.
                            if (num == 0)
                                num = audioSelector.getContentResolver().delete(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, where, selectionArgs);

                            if (num > 0)
                                Snackbar.make(audioSelector.getCoordinatorLayout(), getString(R.string.msg_success_delete) + " " + sound.getTitle(),
                                        Snackbar.LENGTH_LONG).show();
                            // Posted even when no media row was removed, so every registered
                            // selector, this one included, drops the sound from its list.
                            EventBus.getDefault().post(sound);
                        } else {
                            Snackbar.make(audioSelector.getCoordinatorLayout(), getString(R.string.msg_can_not_delete) + " " + sound.getTitle()
                                    + " " + getString(R.string.msg_system_file), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton(R.string.alert_no_button, null).show();
    }

    /**
     * Sets up the search action; searchView and searchMenuItem stay null until this runs.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_bar, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Integer.MAX_VALUE lets the expanded search field take the full available width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search_audio_hint));
        searchMenuItem.setOnActionExpandListener(this);
    }

    /**
     * Hands the screen over to searching. Query events start arriving, the floating menu, tabs and
     * pager swipe are turned off, and the adapter is filtered with null. The scroll listener is
     * removed so scrolling cannot bring the menu back, and the empty message stays hidden while
     * searching.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        searchView.setOnQueryTextListener(this);
        audioSelector.getFloatingActionMenu().hideMenu(true);
        audioSelector.getTabLayout().setVisibility(View.GONE);
        audioSelector.getViewPager().setSwipeEnable(false);
        adapter.setAnimateItems(true);
        adapter.filter(null);
        mSoundList.removeOnScrollListener(scrollListener);
        mEmptyContent.setVisibility(View.GONE);
        return true;
    }

    /**
     * Undoes each step of onMenuItemActionExpand and recomputes the empty view after clearFilter.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        searchView.setOnQueryTextListener(null);
        audioSelector.getFloatingActionMenu().showMenu(true);
        audioSelector.getTabLayout().setVisibility(View.VISIBLE);
        audioSelector.getViewPager().setSwipeEnable(true);
        adapter.setAnimateItems(false);
        adapter.clearFilter();
        mSoundList.addOnScrollListener(scrollListener);
        updateEmptyView();
        return true;
    }

    /**
     * Returning false leaves submit to SearchView's default handling, since the list already
     * filters on every change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.filter(newText);
        mSoundList.scrollToPosition(0);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful result carrying the trim request code. The host activity gets
        // the same result, and the data is posted so the matching selectors add the new sound.
        if (resultCode == Activity.RESULT_OK && requestCode == 13) {
            audioSelector.setResult(Activity.RESULT_OK, data);
            EventBus.getDefault().post(data);
        }
    }

    /**
     * Shows the floating menu on onShow and hides it on onHide. It is attached in onSoundsLoaded
     * and on search collapse, and detached on search expand.
     */
    private ScrollThresholdListener scrollListener = new ScrollThresholdListener() {
        @Override
        public void onShow() {
            audioSelector.getFloatingActionMenu().showMenu(true);
        }

        @Override
        public void onHide() {
            audioSelector.getFloatingActionMenu().hideMenu(true);
        }
    };

    /**
     * The audio type this list loads and passes to its adapter. It is also compared with the
     * "audio_type" extra of trim results.
     */
    protected abstract int getAudioType();
}
