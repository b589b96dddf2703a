/*
 * Plays one track described by a SoundDetail passed in the launching intent, and closes itself
 * when the track ends or the player cannot be created. onCreate builds the MediaPlayer first and
 * wires the views only if that succeeds, so every other handler can assume the player, the views
 * and the audio manager exist. Play and pause both go through startPlayback and pausePlayback,
 * which keep the player, the progress view and the button in step. Dragging the progress view
 * seeks, and losing audio focus pauses.
 */
package com.cylaro.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cylaro.musicplayer.callbacks.IndexListener;
import com.cylaro.musicplayer.model.SoundDetail;
import com.cylaro.musicplayer.widget.MaskProgressView;
import com.cylaro.musicplayer.widget.PlayPauseView;
import com.cylaro.widget.MarqueeTextView;

import java.io.File;

public class MusicPlayer extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener, IndexListener {
    private MediaPlayer mediaPlayer;
    private MaskProgressView progressView;
    private PlayPauseView playPauseView;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        SoundDetail detail = getIntent().getParcelableExtra("song_detail");

        // Short-circuit order matters here. initPlayer runs only for a non-null detail, and the
        // views are bound only when it returns true. Otherwise the activity shows an error and
        // closes before any view or audioManager is set.
        if (detail != null && initPlayer(detail)) {
            mediaPlayer.setOnCompletionListener(this);
            progressView = findViewById(R.id.mask_progress_view);
            progressView.setCoverImage(detail.getAlbumArtUri());
            progressView.setMaxMillis((int) detail.getDuration());
            progressView.setOnProgressDraggedListener(this);
            MarqueeTextView name = findViewById(R.id.track_name);
            name.setText(detail.getTitle());
            MarqueeTextView artist = findViewById(R.id.track_artist);
            artist.setText(detail.getArtist());
            playPauseView = findViewById(R.id.mp_button);
            playPauseView.setOnClickListener(this);

            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            startPlayback();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            Toast.makeText(this, R.string.msg_error_create_player, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private boolean initPlayer(SoundDetail detail) {
        // An id of -1 selects the file path, and any other id uses the stored media URI.
        // MediaPlayer.create returns an already prepared player, or null on failure, which becomes
        // the false result.
        if (detail.getId() == -1) {
            mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(detail.getPath())));
        } else {
            mediaPlayer = MediaPlayer.create(this, Uri.parse(detail.getMediaUri()));
        }
        return mediaPlayer != null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus losses (permanent, transient or duck) are negative and gains are positive, so any
        // loss pauses, while regaining focus does not resume playback on its own.
        if (focusChange <= 0) pausePlayback();
    }

    @Override
    public void onItemSelected(int position) {
        // The dragged position is passed straight to seekTo, so it is taken as milliseconds,
        // matching the maximum set from the track duration.
        mediaPlayer.seekTo(position);
    }

    @Override
    public void onItemRemoved(int position) {
    }

    @Override
    public void onClick(View v) {
        if (mediaPlayer.isPlaying()) pausePlayback();
        else startPlayback();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Closing on completion leads to onDestroy, which releases the player.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the closing transition for every path that
        // finishes the activity.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // mediaPlayer is null only when creation failed, and in that case audioManager was never
        // set either, so this single check guards both.
        if (mediaPlayer != null) {
            audioManager.abandonAudioFocus(this);
            mediaPlayer.stop();
            mediaPlayer.release();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
    }

    private void startPlayback() {
        // Focus is requested on every start, including each resume after a pause.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaPlayer.start();
        progressView.start();
        playPauseView.play();
    }

    private void pausePlayback() {
        mediaPlayer.pause();
        progressView.pause();
        playPauseView.pause();
    }

    public static void launch(Context context, SoundDetail detail) {
        // The extra key must match the one read in onCreate.
        context.startActivity(new Intent(context, MusicPlayer.class).putExtra("song_detail", detail));
    }
}
