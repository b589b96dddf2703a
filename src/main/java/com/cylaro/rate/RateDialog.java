/*
 * Asks the user to rate the app through an AlertDialog with rate, do-not-repeat and remind-later
 * buttons, configured by chainable setters and shown by showIfNeeded. A boolean preference under
 * prefKey decides whether the dialog appears. Rating or declining sets it to false, while
 * remind-later leaves it unchanged so the dialog can return. Every button press finishes the host
 * activity.
 */
package com.cylaro.rate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cylaro.util.AppUtils;

public class RateDialog implements DialogInterface.OnClickListener {
    private Activity activity;
    private AlertDialog dialog;
    private LinearLayout banner;
    private ImageView icon;
    /**
     * showIfNeeded reads this preference key and onClick writes it. Changing the key after a
     * choice was saved makes the dialog eligible again, since a new key defaults to true.
     */
    private String prefKey = "show_rate";
    private boolean showRateButton = true;
    private boolean showNoRepeatButton = true;
    private boolean showRemindButton = true;

    public RateDialog(Activity activity) {
        this.activity = activity;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_rate, null);
        banner = view.findViewById(R.id.rate_banner);
        icon = view.findViewById(R.id.rate_icon);
        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.rate_now, this)
                .setNegativeButton(R.string.do_not_repeat, this)
                .setNeutralButton(R.string.remind_later, this)
                .create();
    }

    public RateDialog setShowNoRepeatButton(boolean show) {
        showNoRepeatButton = show;
        return this;
    }

    public RateDialog setPrefKey(String key) {
        prefKey = key;
        return this;
    }

    public String getPrefKey() {
        return prefKey;
    }

    public RateDialog setBannerHeight(int heightInDp) {
        // Changes the existing layout params in place, converting dp to pixels with
        // AppUtils.dpToPx.
        banner.getLayoutParams().height = AppUtils.dpToPx(activity, heightInDp);
        return this;
    }

    public RateDialog setBannerImage(Bitmap image) {
        // The banner background crops the image to fill the banner rather than stretching it.
        banner.setBackground(new CenterCropDrawable(activity.getResources(), image));
        return this;
    }

    public RateDialog setBannerDrawable(Drawable drawable) {
        return setBannerImage(toBitmap(drawable));
    }

    public RateDialog setBannerDrawableRes(@DrawableRes int res) {
        return setBannerDrawable(ContextCompat.getDrawable(activity, res));
    }

    public RateDialog setIconVisible(boolean visible) {
        // Only hides the icon; passing true does not bring back an icon hidden earlier.
        if (!visible) icon.setVisibility(View.GONE);
        return this;
    }

    public boolean showIfNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing preference counts as true, so the dialog appears until a choice sets it false.
        // It also appears only while a network is connected or connecting.
        boolean show = prefs.getBoolean(getPrefKey(), true) && AppUtils.isNetworkAvailable(activity);
        if (show) {
            // AlertDialog creates its buttons during show, so getButton is used only after this
            // call.
            dialog.show();
            if (!showNoRepeatButton) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
            if (!showRemindButton) dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
            if (!showRateButton) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        }
        return show;
    }

    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables without a fixed size report an intrinsic size of -1, so each side falls
            // back to 1 pixel. A ColorDrawable, for example, becomes a 1x1 bitmap that the banner
            // then scales up.
            int width = drawable.getIntrinsicWidth();
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putBoolean(getPrefKey(), false).apply();
                // The market scheme opens a store app. If no app can handle it, startActivity
                // throws and the web page opens instead.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (Exception e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putBoolean(getPrefKey(), false).apply();
                break;
        }
        // Runs for all three buttons, including remind-later, which saves nothing.
        activity.finish();
    }
}
