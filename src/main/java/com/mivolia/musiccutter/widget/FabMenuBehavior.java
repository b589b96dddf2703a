/*
 * Keeps a FloatingActionMenu clear of a Snackbar inside a CoordinatorLayout. layoutDependsOn picks
 * the Snackbar to track, onDependentViewChanged runs whenever it moves or resizes, and
 * onDependentViewRemoved runs once it goes; each casts the child and hands off to a helper.
 */
package com.mivolia.musiccutter.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

public class FabMenuBehavior extends CoordinatorLayout.Behavior {

    /**
     * CoordinatorLayout creates behaviours named in a layout_behavior attribute by reflection with
     * this exact signature.
     */
    public FabMenuBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public boolean dependsOnSnackbar(CoordinatorLayout parent, FloatingActionMenu fabMenu, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    public boolean updateTranslation(CoordinatorLayout parent, FloatingActionMenu fabMenu, View dependency) {
        // A 48 px Snackbar fully shown (translation 0) gives -48 and lifts the menu. While it
        // slides in at translation 48 the result is 0, and min stops the menu from ever moving
        // down.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        fabMenu.setTranslationY(translationY);
        return true;
    }

    public void resetTranslation(CoordinatorLayout parent, FloatingActionMenu fabMenu, View dependency) {
        fabMenu.setTranslationY(0);
    }


    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependsOnSnackbar(parent, (FloatingActionMenu) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateTranslation(parent, (FloatingActionMenu) child, dependency);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        resetTranslation(parent, (FloatingActionMenu) child, dependency);
    }
}
