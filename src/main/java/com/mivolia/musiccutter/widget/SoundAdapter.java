/*
 * A RecyclerView adapter that shows sounds sorted by title, with search filtering and highlighting
 * of matches. The caller's ArrayList is the full set, while a SortedList holds what is displayed;
 * its callback turns each insert, removal, move or change into the matching notify call. filter
 * and clearFilter rebuild the displayed set from the full list, and addSound and removeSound
 * update both collections. Each row binds a thumbnail, highlighted text and click listeners for
 * the sound at its position.
 */
package com.mivolia.musiccutter.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mivolia.musiccutter.R;
import com.cylaro.musicplayer.model.SoundDetail;
import com.cylaro.util.AppUtils;

import java.util.ArrayList;

public class SoundAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The full, unfiltered set. It is the caller's own list object, so addSound and removeSound
     * change it for the caller too.
     */
    private ArrayList<SoundDetail> sounds;
    /**
     * The current search text, read by highlightText during binding; null after clearFilter.
     */
    private String filterText;
    /**
     * The item animation in bindSongViewHolder runs only while this is false.
     */
    private boolean animateItems;

    private SoundAdapter.OnItemClickListener clickListener;
    private SoundAdapter.OnItemLongClickListener longClickListener;

    @DrawableRes
    private int defaultCoverRes = R.drawable.ic_cover_music;

    /**
     * Displayed items in compareByTitle order. Rows are matched by id and redrawn only when equals
     * reports a change.
     */
    private SortedList<SoundDetail> sortedSounds = new SortedList<>(SoundDetail.class, new SortedList.Callback<SoundDetail>() {
        @Override
        public int compare(SoundDetail o1, SoundDetail o2) {
            return compareSounds(o1, o2);
        }

        @Override
        public void onChanged(int position, int count) {
            notifyItemRangeChanged(position, count);
        }

        @Override
        public boolean areContentsTheSame(SoundDetail oldItem, SoundDetail newItem) {
            return sameContents(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(SoundDetail item1, SoundDetail item2) {
            return sameId(item1, item2);
        }

        @Override
        public void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            notifyItemMoved(fromPosition, toPosition);
        }

        public int compareSounds(SoundDetail a, SoundDetail b) {
            return a.compareByTitle(b);
        }

        public boolean sameContents(SoundDetail oldItem, SoundDetail newItem) {
            return oldItem.equals(newItem);
        }

        public boolean sameId(SoundDetail item1, SoundDetail item2) {
            return item1.getId() == item2.getId();
        }
    });

    /**
     * coverType picks the fallback cover: 1 ringtone, 2 alarm, 3 cropped, and any other value
     * keeps the music cover.
     */
    public SoundAdapter(Context context, ArrayList<SoundDetail> sounds, int coverType) {
        this.context = context;
        this.sounds = sounds;
        sortedSounds.addAll(sounds);

        switch (coverType) {
            case 1:
                defaultCoverRes = R.drawable.ic_cover_ringtone;
                break;
            case 2:
                defaultCoverRes = R.drawable.ic_cover_alarm;
                break;
            case 3:
                defaultCoverRes = R.drawable.ic_cover_cropped;
                break;
        }
    }

    public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_song_item, parent, false));
    }

    public void bindSongViewHolder(SongViewHolder holder, int position) {
        // Captured here so each listener below reports the sound bound to this row. The listener
        // fields are read at click time, so listeners set after binding still work.
        final SoundDetail sound = getSound(position);

        // Album art is loaded center-cropped, with the default cover shown while loading and if
        // loading fails.
        Glide.with(context)
                .load(sound.getAlbumArtUri())
                .centerCrop()
                .placeholder(defaultCoverRes)
                .error(defaultCoverRes)
                .into(holder.songThumb);

        holder.songName.setText(highlightText(sound.getTitle()));
        holder.songArtistAndDuration.setText(highlightText(AppUtils.formatDuration(sound.getDuration()) + " - " + sound.getArtist()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onItemClick(view, sound);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns false when no listener is set, leaving the long press unconsumed.
                return longClickListener != null ?
                        longClickListener.onItemLongClick(view, sound) : false;
            }
        });

        holder.moreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onMoreClick(view, sound);
            }
        });

        if (!animateItems) {
            holder.itemView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.unmarked_item_animation));
        }
    }

    public void releaseSongViewHolder(SongViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clearing the animation on detach stops a running item animation from carrying over when
        // the view is reused.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return sortedSounds.size();
    }

    /**
     * Counts only the displayed, filtered items, not the full list.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public SoundDetail getSound(int position) {
        return sortedSounds.get(position);
    }

    class SongViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_song_thumb)
        ImageView songThumb;

        @BindView(R.id.song_name)
        TextView songName;

        @BindView(R.id.song_artist_and_duration)
        TextView songArtistAndDuration;

        @BindView(R.id.img_more_icon)
        ImageView moreOptions;

        public SongViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private Spannable highlightText(String text) {
        Spannable spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(filterText)) {
            // Only the last case-insensitive occurrence is highlighted. Filter "la" on "La La
            // Land" finds index 6 in "LA LA LAND", so the span 6 to 8 covers the "La" of "Land".
            int start = text.toUpperCase().lastIndexOf(filterText.toUpperCase());
            if (start != -1) {
                ColorStateList color = new ColorStateList(new int[][]{new int[]{}},
                        new int[]{ContextCompat.getColor(context, R.color.colorAccent)});

                // Bold text in the accent colour; the single empty state set applies the colour in
                // every state, and a size of -1 keeps the existing text size.
                TextAppearanceSpan highlight = new TextAppearanceSpan(null, Typeface.BOLD, -1, color, null);
                spannable.setSpan(highlight,
                        start,
                        filterText.length() + start,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        return spannable;
    }

    public void filter(String text) {
        filterText = text;

        // Batching merges the clear and the re-adds into as few notify calls as the SortedList can
        // produce.
        sortedSounds.beginBatchedUpdates();
        sortedSounds.clear();

        // An empty or null search leaves the displayed list empty; only clearFilter restores every
        // sound.
        if (!TextUtils.isEmpty(text)) {
            for (SoundDetail sound : sounds) {
                // A sound matches when its title or artist contains the text, ignoring case, and
                // is added at most once.
                if (sound.getTitle().toUpperCase().contains(text.toUpperCase())
                        || sound.getArtist().toUpperCase().contains(text.toUpperCase()))
                    sortedSounds.add(sound);
            }
        }
        sortedSounds.endBatchedUpdates();
    }

    public void clearFilter() {
        filterText = null;
        // Clears, then re-adds the full list, each step sending its own notify call.
        sortedSounds.clear();
        sortedSounds.addAll(sounds);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, SoundDetail sound);

        void onMoreClick(View view, SoundDetail sound);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, SoundDetail sound);
    }

    public void addSound(SoundDetail newSound) {
        // The sound goes into its sorted display position even while a filter is active, and is
        // appended to the full list.
        sortedSounds.add(newSound);
        sounds.add(newSound);
    }

    public void removeSound(SoundDetail soundToRemove) {
        sortedSounds.remove(soundToRemove);
        sounds.remove(soundToRemove);
    }

    public int indexOfSound(SoundDetail target) {
        // Returns the position in the displayed list, or SortedList.INVALID_POSITION when the
        // sound is not shown, for example because it is filtered out.
        return sortedSounds.indexOf(target);
    }

    public void setAnimateItems(boolean animate) {
        animateItems = animate;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is only one row type, so every holder is a SongViewHolder.
        bindSongViewHolder((SongViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongViewHolder(parent, viewType);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        releaseSongViewHolder((SongViewHolder) holder);
    }
}
