/*
 * Connects VoiceRecorder's layout to its fields and click methods. It first runs the base binding
 * for the optional banner, then finds each required view and stores it in the matching field. For
 * the record, play, cut and home views it installs listeners that call the activity's handlers,
 * and it keeps those views in its own fields. A missing view makes the lookup throw an exception
 * naming the field or method, so every id listed here must exist in the layout.
 */
package com.mivolia.musiccutter.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.mivolia.musiccutter.R;
import com.newventuresoftware.waveform.WaveformControl;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class VoiceRecorder_ViewBinding extends BaseActivity_ViewBinding
{
    private VoiceRecorder target;
    private View homeView;
    private View recordStopView;
    private View playView;
    private View cutView;

    @UiThread
    public VoiceRecorder_ViewBinding(final VoiceRecorder target, View source)
    {
        // The base constructor binds mBannerAds before any of the recorder's own views.
        super(target, source);
        this.target = target;

        View view;
        target.mTimerView = Utils.findRequiredViewAsType(source, R.id.recorder_timer, "field 'mTimerView'", TextView.class);
        target.mBtnRecordStopAnimation = Utils.findRequiredViewAsType(source, R.id.btn_record_stop_anim, "field 'mBtnRecordStopAnimation'", PulsatorLayout.class);

        // The view is found once, cast for the field and reused for the listener, so the field and
        // the click target are the same object.
        view = Utils.findRequiredView(source, R.id.btn_record_stop, "field 'mBtnRecordStop' and method 'toggleRecordStop'");
        target.mBtnRecordStop = Utils.castView(view, R.id.btn_record_stop, "field 'mBtnRecordStop'", FloatingActionButton.class);
        recordStopView = view;
        // DebouncingOnClickListener ignores further clicks until a posted re-enable runs on the
        // main thread. A quick double tap therefore cannot toggle recording twice in a row.
        recordStopView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.toggleRecordStop();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_play, "field 'mBtnPlay' and method 'playRecordingFile'");
        target.mBtnPlay = Utils.castView(view, R.id.btn_play, "field 'mBtnPlay'", FloatingActionButton.class);
        playView = view;
        playView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.playRecordingFile();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_cut, "field 'mBtnCut' and method 'trimAudioFile'");
        target.mBtnCut = Utils.castView(view, R.id.btn_cut, "field 'mBtnCut'", Button.class);
        cutView = view;
        cutView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.trimAudioFile();
            }
        });

        target.mWaveformControl = Utils.findRequiredViewAsType(source, R.id.waveform_control, "field 'mWaveformControl'", WaveformControl.class);

        // Home has no field, only the exitRecorder method, so its view is kept only in homeView.
        homeView = Utils.findRequiredView(source, android.R.id.home, "method 'exitRecorder'");
        homeView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.exitRecorder();
            }
        });
    }
}
