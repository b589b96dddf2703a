/*
 * Wires an AudioCutter instance to its inflated layout. The constructor first lets the base
 * binding bind the shared views. It then looks up each required view by id, casts it to the
 * field's declared type and assigns it onto the target. Next it attaches debounced click listeners
 * that all forward to the target's single onClick(View). Finally it copies two colors and two
 * pixel sizes from resources into target fields.
 */
package com.mivolia.musiccutter.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.widget.MarkerView;
import com.mivolia.musiccutter.widget.WaveformView;
import com.cylaro.musicplayer.widget.PlayPauseView;

public class AudioCutter_ViewBinding extends BaseActivity_ViewBinding {
    private AudioCutter target;
    /**
     * References to the five views that receive click listeners, kept after construction; the
     * constructor assigns each of them once.
     */
    private View playPauseButtonView;
    private View zoomInView;
    private View zoomOutView;
    private View rewindView;
    private View forwardView;

    @UiThread
    public AudioCutter_ViewBinding(AudioCutter target, View view) {
        super(target, view);
        this.target=target;
        // findRequiredViewAsType throws when the id is missing from the layout or the view is not
        // of the given class; the quoted text names the field in that error.
        target.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mWaveformView = Utils.findRequiredViewAsType(view, R.id.waveform, "field 'mWaveformView'", WaveformView.class);
        target.mStartMarker = Utils.findRequiredViewAsType(view, R.id.marker_start, "field 'mStartMarker'", MarkerView.class);
        target.mEndMarker = Utils.findRequiredViewAsType(view, R.id.marker_end, "field 'mEndMarker'", MarkerView.class);
        target.mSongName = Utils.findRequiredViewAsType(view, R.id.song_name, "field 'mSongName'", TextView.class);
        target.mSongArtist = Utils.findRequiredViewAsType(view, R.id.song_artist, "field 'mSongArtist'", TextView.class);
        // Play/pause is fetched as a plain View because it serves both a field and a click method;
        // castView narrows it to PlayPauseView for the field, while the listener goes on the
        // untyped reference.
        View playPauseButton = Utils.findRequiredView(view, R.id.btn_play_pause, "field 'mPlayPauseButton' and method 'onClick'");
        target.mPlayPauseButton = Utils.castView(playPauseButton, R.id.btn_play_pause, "field 'mPlayPauseButton'", PlayPauseView.class);
        this.playPauseButtonView=playPauseButton;
        // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap
        // reaches the target's handler once.
        playPauseButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All five controls call the same target.onClick, which has to tell them apart
                // from the view passed in, for example by its id.
                target.onClick(p0);
            }
        });
        View zoomIn = Utils.findRequiredView(view, R.id.zoom_in, "field 'mZoomIn' and method 'onClick'");
        target.mZoomIn = Utils.castView(zoomIn, R.id.zoom_in, "field 'mZoomIn'", ImageView.class);
        this.zoomInView=zoomIn;
        zoomIn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View zoomOut = Utils.findRequiredView(view, R.id.zoom_out, "field 'mZoomOut' and method 'onClick'");
        target.mZoomOut = Utils.castView(zoomOut, R.id.zoom_out, "field 'mZoomOut'", ImageView.class);
        this.zoomOutView=zoomOut;
        zoomOut.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Rewind and forward have no field on the target; only their click handler is bound, so
        // the lookup message names just the method.
        View rewind = Utils.findRequiredView(view, R.id.btn_rewind, "method 'onClick'");
        this.rewindView=rewind;
        rewind.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View forward = Utils.findRequiredView(view, R.id.btn_forward, "method 'onClick'");
        this.forwardView=forward;
        forward.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Resource values are read after all views are bound; ContextCompat.getColor resolves the
        // color against the view's context in a way that works across API levels.
        Context context = view.getContext();
        Resources resources = context.getResources();
        target.mColorAccent = ContextCompat.getColor(context, R.color.colorAccent);
        target.mTextColorPrimary = ContextCompat.getColor(context, R.color.textColorPrimary);
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density, rounding so that a non-zero size is at least one pixel.
        target.mMarkerSize = resources.getDimensionPixelSize(R.dimen.margin_50);
        target.mDefaultMargin = resources.getDimensionPixelSize(R.dimen.margin_16);
    }
}
