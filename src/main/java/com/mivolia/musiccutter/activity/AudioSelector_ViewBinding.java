/*
 * Binds the seven view fields of AudioSelector from its layout and connects the two floating
 * action buttons to pickAudioFile and recordNewAudio through debounced click listeners. The
 * superclass constructor binds the base views first. Each lookup throws an exception naming the
 * field or method when the id is missing or the view has the wrong type.
 */
package com.mivolia.musiccutter.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionMenu;
import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.widget.MyViewPager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class AudioSelector_ViewBinding extends BaseActivity_ViewBinding {

    private AudioSelector target;
    /**
     * References to the two buttons that receive listeners; neither is assigned to a field on the
     * target.
     */
    private View pickerFab;
    private View recorderFab;

    @UiThread
    public AudioSelector_ViewBinding(AudioSelector target, View source) {
        super(target, source);
        this.target = target;
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
        target.mFloatingActionMenu = Utils.findRequiredViewAsType(source, R.id.fab_menu, "field 'mFloatingActionMenu'", FloatingActionMenu.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", MyViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", SmartTabLayout.class);
        // No type is requested here because the button is needed only as a click source, so any
        // View subclass is accepted.
        View fabPicker = Utils.findRequiredView(source, R.id.fab_picker, "method 'pickAudioFile'");
        pickerFab = fabPicker;
        fabPicker.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The protected method can be called directly because this class is in the same
                // package as AudioSelector.
                target.pickAudioFile();
            }
        });
        View fabRecorder = Utils.findRequiredView(source, R.id.fab_recorder, "method 'recordNewAudio'");
        recorderFab = fabRecorder;
        fabRecorder.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.recordNewAudio();
            }
        });
    }
}
