/*
 * Records voice to a cache file and shows a running timer and a live waveform. The user can then
 * play the take or open it in the cutter. One button switches between recording and stopped, and
 * play and cut appear only after a stop. An OK result from the cutter is passed back to the screen
 * that called start, and this screen then closes. Leaving while recording asks for confirmation,
 * and onDestroy releases the recorder and deletes the cache file.
 */
package com.mivolia.musiccutter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;
import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.audio.AudioRecorder;
import com.mivolia.musiccutter.audio.SoundQuery;
import com.newventuresoftware.waveform.WaveformControl;
import com.cylaro.musicplayer.MusicPlayer;
import com.cylaro.util.AppUtils;

import java.io.File;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class VoiceRecorder extends BaseActivity implements AudioRecorder.BufferListener
{
    @BindView(R.id.recorder_timer)
    TextView mTimerView;
    @BindView(R.id.btn_record_stop_anim)
    PulsatorLayout mBtnRecordStopAnimation;
    @BindView(R.id.btn_record_stop)
    FloatingActionButton mBtnRecordStop;
    @BindView(R.id.btn_play)
    FloatingActionButton mBtnPlay;
    @BindView(R.id.btn_cut)
    Button mBtnCut;
    @BindView(R.id.waveform_control)
    WaveformControl mWaveformControl;

    /**
     * Audio recorder
     */
    private AudioRecorder recorder;
    /**
     * Temporary output file for recorded audio
     */
    private File outputFile;
    /**
     * Record start time (millisecond)
     */
    private long recordStartTime;
    /**
     * Handler to update timer view
     */
    private Handler timerHandler = new Handler();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_recorder);
        applyStatusBarColor();

        mTimerView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

        // Create an intermediate output file for recorded audio
        outputFile = new File(getExternalCacheDir(), "Audio Recording.mp3");
        // This activity is passed as the BufferListener, whose onBuffer draws samples into the
        // waveform.
        recorder = new AudioRecorder(outputFile, this);
    }

    /**
     * Bound to the layout view with id android.R.id.home. It follows the same confirmation rule as
     * onBackPressed.
     */
    @OnClick(android.R.id.home)
    protected void exitRecorder()
    {
        if (recorder.isRecording())
            showExitDialog();
        else finish();
    }

    @OnClick(R.id.btn_record_stop)
    void toggleRecordStop()
    {
        if (recorder.isRecording())
        {
            // Stopping removes the timer callback first, so the text freezes at its last value,
            // and then shows play and cut.
            timerHandler.removeCallbacks(timerRunnable);
            mBtnRecordStopAnimation.stop();
            mBtnRecordStop.setImageResource(R.drawable.btn_recorder_record);
            mBtnCut.setVisibility(View.VISIBLE);
            mBtnPlay.setVisibility(View.VISIBLE);

            recorder.stop();
        }
        else if (recorder.canRecord())
        {
            // post only queues the runnable, so its first run comes after this click handler
            // returns. By then recordStartTime below is set, and the first reading is about 0 ms.
            timerHandler.post(timerRunnable);
            mBtnRecordStopAnimation.start();
            mBtnRecordStop.setImageResource(R.drawable.btn_recorder_stop);
            mBtnCut.setVisibility(View.GONE);
            mBtnPlay.setVisibility(View.GONE);

            recorder.start();
            recordStartTime = System.currentTimeMillis();
        }
        else
        {
            // The recorder can neither stop nor record, so the UI goes back to idle with play and
            // cut hidden, and a toast explains.
            mBtnRecordStopAnimation.stop();
            mBtnRecordStop.setImageResource(R.drawable.btn_recorder_record);
            mBtnCut.setVisibility(View.GONE);
            mBtnPlay.setVisibility(View.GONE);
            showToast(R.string.msg_can_not_record);
        }
    }

    /**
     * Trim recorded audio file
     */
    @OnClick(R.id.btn_cut)
    protected void trimAudioFile()
    {
        // Cutting is refused while recording and when no file exists yet. Otherwise the cutter
        // opens with request code 13, which onActivityResult checks.
        if (recorder.isRecording())
            showToast(R.string.msg_recording);
        else if (outputFile.exists())
            AudioCutter.startForResult(this, outputFile.getPath(), 13);
        else showToast(R.string.msg_recorded_file_not_found);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data)
    {
        super.onActivityResult(reqCode, resCode, data);
        // Only an OK result for request 13 is passed on. The cutter's intent becomes this screen's
        // result before the screen finishes.
        if (resCode == RESULT_OK && reqCode == 13)
        {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Play recorded audio file
     */
    @OnClick(R.id.btn_play)
    protected void playRecordingFile()
    {
        // Plays the sound found for the output file's path; while recording, a toast refuses it
        // instead.
        if (recorder.isRecording())
            showToast(R.string.msg_recording);
        else MusicPlayer.launch(this, SoundQuery.getSoundByPath(this, outputFile.getPath()));
    }


    /***************************************************************************
     * APPLICATION FOCUS
     **************************************************************************/

    @Override
    public void onBackPressed()
    {
        if (recorder.isRecording())
            showExitDialog();
        else super.onBackPressed();
    }

    /**
     * Show confirm dialog on exiting activity Voice Recorder
     */
    private void showExitDialog()
    {
        // Yes finishes the activity, and finishing leads to onDestroy, which releases the recorder
        // and deletes the take. No just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm)
                .setMessage(R.string.msg_confirm_exit_recorder)
                .setPositiveButton(R.string.alert_yes_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                })
                .setNegativeButton(R.string.alert_no_button, null)
                .show();
    }

    @Override protected void onDestroy()
    {
        // The timer stops with the screen. The recorder is released before its output file is
        // deleted, so no recording is left in the cache.
        timerHandler.removeCallbacks(timerRunnable);
        recorder.release();
        if (outputFile.exists()) outputFile.delete();
        super.onDestroy();
    }


    /***************************************************************************
     * HELPER METHODS
     **************************************************************************/

    private void showToast(int msgId)
    {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The caller gets the cutter's result under reqCode, passed on by onActivityResult.
     */
    public static void start(Activity activity, int reqCode)
    {
        activity.startActivityForResult(
                new Intent(activity, VoiceRecorder.class), reqCode);
    }


    /***************************************************************************
     * UPDATE TIMER VIEW
     **************************************************************************/

    private Runnable timerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Shows elapsed milliseconds since start and repeats every 1000 ms until
            // toggleRecordStop or onDestroy removes the callback.
            mTimerView.setText(AppUtils.formatDuration(System.currentTimeMillis() - recordStartTime));
            // Example: runs at about 0, 1000 and 2000 ms after start show elapsed values of about
            // 0, 1 and 2 seconds, in the format of formatDuration.
            timerHandler.postDelayed(this, 1000);
        }
    };


    /***************************************************************************
     * DRAWING WAVE FORM
     **************************************************************************/

    @Override
    public void onBuffer(short[] buffer)
    {
        // Each buffer replaces the waveform's samples; nothing builds up here.
        mWaveformControl.setSamples(buffer);
    }
}
