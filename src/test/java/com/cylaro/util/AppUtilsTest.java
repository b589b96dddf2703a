/*
 * Checks that AppUtils returns, for the primary and secondary text colours, the default colour of
 * each colour state list that AppTheme gives for textColorPrimary and textColorSecondary.
 */
package com.cylaro.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import com.mivolia.musiccutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    /** The app's theme gives both text colours as colour state lists. */
    @Test
    public void textColorsAreTheDefaultColorsOfTheThemesStateLists() {
        // Wrapping the application in AppTheme makes the attributes resolve against that theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        TypedArray colors = context.obtainStyledAttributes(
                new int[] {android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
        assertEquals(colors.getColorStateList(0).getDefaultColor(), AppUtils.getPrimaryTextColor(context));
        assertEquals(colors.getColorStateList(1).getDefaultColor(), AppUtils.getSecondaryTextColor(context));
        // A TypedArray must be recycled after use.
        colors.recycle();
    }
}
