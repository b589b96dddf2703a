/*
 * Connects a SoundAdapter.SongViewHolder to its row layout. The constructor finds the thumbnail,
 * title, artist-and-duration and more-options views in source and stores them in the holder, and
 * unbind nulls those fields again.
 */
package com.mivolia.musiccutter.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolia.musiccutter.R;

public class SoundAdapter$SongViewHolder_ViewBinding implements Unbinder {
  private SoundAdapter.SongViewHolder target;

  @UiThread
  public SoundAdapter$SongViewHolder_ViewBinding(SoundAdapter.SongViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from source or holds
    // the wrong view type.
    target.songThumb = Utils.findRequiredViewAsType(source, R.id.img_song_thumb, "field 'songThumb'", ImageView.class);
    target.songName = Utils.findRequiredViewAsType(source, R.id.song_name, "field 'songName'", TextView.class);
    target.songArtistAndDuration = Utils.findRequiredViewAsType(source, R.id.song_artist_and_duration, "field 'songArtistAndDuration'", TextView.class);
    target.moreOptions = Utils.findRequiredViewAsType(source, R.id.img_more_icon, "field 'moreOptions'", ImageView.class);
  }

  @Override
  public void unbind() {
    SoundAdapter.SongViewHolder target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.songThumb = null;
    target.songName = null;
    target.songArtistAndDuration = null;
    target.moreOptions = null;
  }
}
