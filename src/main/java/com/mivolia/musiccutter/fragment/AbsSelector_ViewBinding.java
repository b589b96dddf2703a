/*
 * Connects AbsSelector's two view fields to the views with ids recycler_view and empty_content,
 * and clears them again on unbind. A lookup throws when the view is missing or has the wrong type,
 * naming the field in the message.
 */
package com.mivolia.musiccutter.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolia.musiccutter.R;

public class AbsSelector_ViewBinding implements Unbinder {
    private AbsSelector target;

    @UiThread
    public AbsSelector_ViewBinding(AbsSelector target, View source) {
        this.target = target;

        target.mSoundList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mSoundList'",
                RecyclerView.class);
        target.mEmptyContent = Utils.findRequiredViewAsType(source, R.id.empty_content, "field 'mEmptyContent'",
                TextView.class);
    }

    @Override
    public void unbind() {
        AbsSelector target = this.target;
        // A second unbind throws, since the first one cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSoundList = null;
        target.mEmptyContent = null;
    }
}
