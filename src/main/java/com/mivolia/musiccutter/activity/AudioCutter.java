package com.mivolia.musiccutter.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.audio.SoundFile;
import com.mivolia.musiccutter.audio.SoundQuery;
import com.mivolia.musiccutter.widget.MarkerView;
import com.mivolia.musiccutter.widget.WaveformView;
import com.cylaro.musicplayer.model.SoundDetail;
import com.cylaro.musicplayer.widget.PlayPauseView;
import com.cylaro.progress.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Cuts an MP3 or WAV file: the selection between two markers is played and saved as a new sound
 * of a chosen type (music, ringtone or alarm). Returns the new sound's media URI as data and its
 * type as the "audio_type" extra. Without a path it first asks for a file with the system picker.
 */
public class AudioCutter extends BaseActivity implements MarkerView.MarkerListener,
        WaveformView.WaveformListener
{
    private static final String EXTRA_PATH = "path";
    private static final int REQUEST_PICK = 1;
    /**
     * Rewind and forward step (milliseconds)
     */
    private static final int SEEK_STEP = 5000;
    /**
     * Folders of the types music, ringtone and alarm
     */
    private static final String[] TYPE_FOLDERS = {
            Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_ALARMS};

    Toolbar mToolbar;
    WaveformView mWaveformView;
    MarkerView mStartMarker;
    MarkerView mEndMarker;
    TextView mSongName;
    TextView mSongArtist;
    PlayPauseView mPlayPauseButton;
    ImageView mZoomIn;
    ImageView mZoomOut;
    int mColorAccent;
    int mTextColorPrimary;
    int mMarkerSize;
    int mDefaultMargin;

    private String path;
    private SoundFile soundFile;
    private MediaPlayer player;
    private int startFrame;
    private int endFrame;
    private int playFrame;
    /**
     * Distance of a marker drag from the marker's frame (pixels)
     */
    private float touchOffset;
    /**
     * The marker that a touch on the waveform moves
     */
    private MarkerView touchedMarker;
    private Handler playHandler = new Handler();

    public static void startForResult(Activity activity, int requestCode)
    {
        startForResult(activity, null, requestCode);
    }

    public static void startForResult(Activity activity, String path, int requestCode)
    {
        activity.startActivityForResult(new Intent(activity, AudioCutter.class).putExtra(EXTRA_PATH, path), requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cutter);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mWaveformView.setColors(mColorAccent, mTextColorPrimary);

        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (path != null) loadFile(path);
        // Asked once: a recreated screen gets the picker's result itself
        else if (savedInstanceState == null)
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        if (resultCode == RESULT_OK && data != null)
        {
            String path = getPath(data.getData());
            // Kept in the intent, so a recreated screen loads the same file
            getIntent().putExtra(EXTRA_PATH, path);
            loadFile(path);
        }
        else finish();
    }

    @Override
    protected void onPause()
    {
        if (isPlaying()) pause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        playHandler.removeCallbacks(playProgress);
        if (player != null) player.release();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.audio_cutter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                showSaveDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_play_pause:
                if (isPlaying()) pause();
                else play();
                break;
            case R.id.zoom_in:
                mWaveformView.zoomIn();
                updateZoom();
                break;
            case R.id.zoom_out:
                mWaveformView.zoomOut();
                updateZoom();
                break;
            case R.id.btn_rewind:
                seek(playFrame - mWaveformView.msToFrame(SEEK_STEP));
                break;
            case R.id.btn_forward:
                seek(playFrame + mWaveformView.msToFrame(SEEK_STEP));
                break;
        }
    }

    /***************************************************************************
     * Loading
     **************************************************************************/

    /**
     * A content URI's file path from the media store's _data column; a file URI's own path.
     */
    private String getPath(Uri uri)
    {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor == null) return null;
        try
        {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Reads the file off the main thread while a loading dialog shows. An unreadable file closes
     * the screen with a message.
     */
    private void loadFile(final String path)
    {
        this.path = path;
        final LoadingDialog dialog = new LoadingDialog(this).setCancelable(false).show();
        new AsyncTask<Void, Void, SoundFile>()
        {
            private SoundDetail sound;

            @Override
            protected SoundFile doInBackground(Void... params)
            {
                try
                {
                    sound = SoundQuery.getSoundByPath(AudioCutter.this, path);
                    return SoundFile.create(new File(path));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SoundFile file)
            {
                dialog.dismiss();
                if (file == null)
                {
                    showToast(R.string.msg_unreadable_file);
                    finish();
                }
                else showSound(file, sound);
            }
        }.execute();
    }

    private void showSound(SoundFile file, SoundDetail sound)
    {
        soundFile = file;
        mSongName.setText(sound != null ? sound.getTitle() : new File(path).getName());
        if (sound != null) mSongArtist.setText(sound.getArtist());
        mWaveformView.setGains(file.getFrameGains(), file.getFrameMillis());
        mWaveformView.setListener(this);
        mStartMarker.setListener(this);
        mEndMarker.setListener(this);
        mStartMarker.setVisibility(View.VISIBLE);
        mEndMarker.setVisibility(View.VISIBLE);
        endFrame = file.getNumFrames();
        updateZoom();
    }

    /***************************************************************************
     * Selection
     **************************************************************************/

    private int frameOf(MarkerView marker)
    {
        return marker == mStartMarker ? startFrame : endFrame;
    }

    /**
     * Moves a marker to frame, keeping at least one frame between the start and the end, and
     * scrolls the waveform to show it.
     */
    private void moveMarker(MarkerView marker, int frame)
    {
        if (marker == mStartMarker) startFrame = Math.max(0, Math.min(frame, endFrame - 1));
        else endFrame = Math.max(startFrame + 1, Math.min(frame, soundFile.getNumFrames()));
        mWaveformView.showFrame(frameOf(marker), mDefaultMargin);
        updateDisplay();
    }

    /**
     * Places the markers beside the selection's edges (the start marker left of its edge, the end
     * marker right of its edge) and shows the start and end times as the toolbar's subtitle.
     */
    private void updateDisplay()
    {
        mWaveformView.setSelection(startFrame, endFrame, playFrame);
        mStartMarker.setTranslationX(mWaveformView.getLeft() + mWaveformView.frameToPixel(startFrame) - mMarkerSize);
        mEndMarker.setTranslationX(mWaveformView.getLeft() + mWaveformView.frameToPixel(endFrame));
        getSupportActionBar().setSubtitle(formatTime(startFrame) + " - " + formatTime(endFrame));
    }

    /**
     * Disables a zoom button at its limit and places the markers at the waveform's new scale.
     */
    private void updateZoom()
    {
        enableButton(mZoomIn, mWaveformView.canZoomIn());
        enableButton(mZoomOut, mWaveformView.canZoomOut());
        updateDisplay();
    }

    private void enableButton(View button, boolean enabled)
    {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.3f);
    }

    /**
     * A frame's time as minutes:seconds.hundredths
     */
    private String formatTime(int frame)
    {
        int ms = mWaveformView.frameToMs(frame);
        return String.format(Locale.US, "%d:%05.2f", ms / 60000, ms % 60000 / 1000f);
    }

    @Override
    public void onMarkerPressed(MarkerView marker, float x)
    {
        touchOffset = x - mWaveformView.frameToPixel(frameOf(marker));
    }

    @Override
    public void onMarkerMoved(MarkerView marker, float x)
    {
        moveMarker(marker, mWaveformView.pixelToFrame(x - touchOffset));
    }

    @Override
    public void onMoveLeft(MarkerView marker, int count)
    {
        moveMarker(marker, frameOf(marker) - count);
    }

    @Override
    public void onMoveRight(MarkerView marker, int count)
    {
        moveMarker(marker, frameOf(marker) + count);
    }

    @Override
    public void onMarkerReleased(MarkerView marker)
    {
    }

    @Override
    public void onMarkerDraw()
    {
    }

    @Override
    public void onMarkerFocused(MarkerView marker)
    {
    }

    @Override
    public void onMarkerActivated(MarkerView marker)
    {
    }

    @Override
    public void onKeyReleased()
    {
    }

    /**
     * A touch moves the nearer marker there; dragging on moves the same marker.
     */
    @Override
    public void onWaveformPressed(int frame)
    {
        touchedMarker = 2 * frame < startFrame + endFrame ? mStartMarker : mEndMarker;
        moveMarker(touchedMarker, frame);
    }

    @Override
    public void onWaveformMoved(int frame)
    {
        moveMarker(touchedMarker, frame);
    }

    /***************************************************************************
     * Playback
     **************************************************************************/

    private boolean isPlaying()
    {
        return player != null && player.isPlaying();
    }

    /**
     * Plays from the play position, or from the start marker when that lies outside the
     * selection.
     */
    private void play()
    {
        if (player == null) player = MediaPlayer.create(this, Uri.fromFile(new File(path)));
        if (player == null)
        {
            showToast(R.string.msg_cannot_play);
            return;
        }
        if (playFrame < startFrame || playFrame >= endFrame) playFrame = startFrame;
        player.seekTo(mWaveformView.frameToMs(playFrame));
        player.start();
        mPlayPauseButton.play();
        playHandler.post(playProgress);
    }

    private void pause()
    {
        player.pause();
        mPlayPauseButton.pause();
        playHandler.removeCallbacks(playProgress);
    }

    /**
     * Moves the play position within the selection.
     */
    private void seek(int frame)
    {
        playFrame = Math.max(startFrame, Math.min(frame, endFrame));
        if (isPlaying()) player.seekTo(mWaveformView.frameToMs(playFrame));
        mWaveformView.setSelection(startFrame, endFrame, playFrame);
    }

    /**
     * Follows the play position and pauses at the end marker or the end of the file.
     */
    private final Runnable playProgress = new Runnable()
    {
        @Override
        public void run()
        {
            playFrame = mWaveformView.msToFrame(player.getCurrentPosition());
            if (playFrame >= endFrame || !player.isPlaying()) pause();
            else playHandler.postDelayed(this, 20);
            mWaveformView.setSelection(startFrame, endFrame, playFrame);
        }
    };

    /***************************************************************************
     * Saving
     **************************************************************************/

    private void showSaveDialog()
    {
        final View view = getLayoutInflater().inflate(R.layout.dialog_save_cut, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_save_cut)
                .setView(view)
                .setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        EditText name = view.findViewById(R.id.cut_name);
                        RadioGroup types = view.findViewById(R.id.cut_type);
                        // 0 music, 1 ringtone, 2 alarm: the order of the radio buttons
                        int type = types.indexOfChild(types.findViewById(types.getCheckedRadioButtonId()));
                        if (name.getText().toString().trim().isEmpty()) showToast(R.string.msg_empty_name);
                        else saveCut(name.getText().toString().trim(), type);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Writes the selection into the type's public folder, enters it into the media store with
     * artist_name as its artist, and returns its URI and type.
     */
    private void saveCut(String name, int type)
    {
        File folder = Environment.getExternalStoragePublicDirectory(TYPE_FOLDERS[type]);
        File file = new File(folder, name + (soundFile.isWav() ? ".wav" : ".mp3"));
        try
        {
            folder.mkdirs();
            soundFile.write(file, startFrame, endFrame);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            showToast(R.string.msg_save_failed);
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.TITLE, name);
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.artist_name));
        values.put(MediaStore.Audio.Media.DURATION, mWaveformView.frameToMs(endFrame - startFrame));
        values.put(MediaStore.Audio.Media.MIME_TYPE, soundFile.isWav() ? "audio/x-wav" : "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_MUSIC, type == 0 ? 1 : 0);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == 1 ? 1 : 0);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == 2 ? 1 : 0);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        setResult(RESULT_OK, new Intent().setData(uri).putExtra("audio_type", type));
        finish();
    }

    private void showToast(int message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
