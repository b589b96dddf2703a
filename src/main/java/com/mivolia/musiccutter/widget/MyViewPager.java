package com.mivolia.musiccutter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mivolia.musiccutter.R;

/**
 * Custom for control scroll of ViewPager
 */

public class MyViewPager extends ViewPager {

    /**
     * Read from the swipeEnabled attribute, default true. When false, the pager
     * neither intercepts nor handles touches, so swiping is off and children get the events.
     */
    private boolean swipeEnabled;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyViewPager);
        try {
            swipeEnabled = typedArray.getBoolean(R.styleable.MyViewPager_swipeEnabled, true);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnabled = swipeEnable;
    }
}
