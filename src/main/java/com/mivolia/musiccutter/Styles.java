package com.mivolia.musiccutter;

/**
 * Styleable attribute arrays that the app's own views read from their layouts.
 */
public final class Styles {
    public static final class Styleable {
        /**
         * MyViewPager's attributes; index 0 is its swipe flag.
         */
        public static final int[] MyViewPager = R.styleable.MyViewPager;
    }
}
