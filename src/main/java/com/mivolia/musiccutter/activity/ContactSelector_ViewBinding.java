/*
 * Fills ContactSelector's toolbar, empty message, list, index header and side bar fields after the
 * base constructor has set the optional banner. Each of the five lookups is required and throws if
 * its id is missing or the view has another type. No click listeners are set here, because the
 * activity gets list taps through the adapter listener it registers in onLoaded.
 */
package com.mivolia.musiccutter.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.mivolia.musiccutter.R;
import com.mivolia.musiccutter.widget.IndexLayoutManager;

public class ContactSelector_ViewBinding extends BaseActivity_ViewBinding
{
    private ContactSelector target;

    @UiThread
    public ContactSelector_ViewBinding(ContactSelector target, View source)
    {
        super(target, source);
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mEmptyContent = Utils.findRequiredViewAsType(source, R.id.empty_content, "field 'mEmptyContent'", TextView.class);
        target.mContactList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mContactList'", RecyclerView.class);
        target.mIndexLayoutManager = Utils.findRequiredViewAsType(source, R.id.index_layout_manager, "field 'mIndexLayoutManager'", IndexLayoutManager.class);
        target.mWaveSideBar = Utils.findRequiredViewAsType(source, R.id.wave_side_bar, "field 'mWaveSideBar'", WaveSideBar.class);
    }
}
