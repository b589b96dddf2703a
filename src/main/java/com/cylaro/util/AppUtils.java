/*
 * Static helpers that read theme colours, format durations, convert dp to pixels and check
 * connectivity. They keep no state and work from their arguments alone.
 */
package com.cylaro.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cylaro.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    @ColorInt
    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        // Returns the raw resolved data, which holds the colour when the attribute resolves to a
        // colour value.
        return typedValue.data;
    }

    @ColorInt
    public static int getPrimaryTextColor(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        // A colour state list resolves to its resource, whose default colour is returned.
        return typedValue.resourceId != 0 ? ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
    }

    @ColorInt
    public static int getSecondaryTextColor(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
        // A colour state list resolves to its resource, whose default colour is returned.
        return typedValue.resourceId != 0 ? ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
    }

    public static String formatDuration(long millis) {
        // Negative input is clamped, so it formats as 00:00.
        if (millis < 0) millis = 0;

        // Each unit subtracts the larger ones. 3,725,000 ms gives 1 hour, 62-60 = 2 minutes and
        // 3725-3600-120 = 5 seconds, formatted 01:02:05. Under an hour only minutes and seconds
        // show, so 65,000 ms gives 01:05.
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
                - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
                - TimeUnit.HOURS.toSeconds(hours)
                - TimeUnit.MINUTES.toSeconds(minutes);

        return hours > 0 ? String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, minutes, seconds)
                : String.format(Locale.getDefault(), "%1$02d:%2$02d", minutes, seconds);
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi over the 160 dpi baseline scales the dp value. At 480 dpi, 48 dp becomes 144
        // px, rounded to the nearest pixel.
        return Math.round((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT * dp);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available; no active network gives false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
