package com.mivolia.moreapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * A dialog that lists apps with icon and name; tapping one opens its store page. In the exit mode
 * it also has an Exit button that finishes the activity it was made with. Unless setAutoOpen(false)
 * is called right after it is made, it shows by itself.
 */
public class MoreAppsDialog {

    /** The exit form: Exit finishes the activity, Cancel dismisses. */
    public static final int MODE_EXIT = 1;

    private final Context context;
    private final List<MoreApp> apps;
    private int mode;
    private boolean autoOpen = true;
    private boolean cancelable = true;

    public MoreAppsDialog(Context context, List<MoreApp> apps) {
        this.context = context;
        this.apps = apps;
        // Posted, so the setters called right after the constructor take effect first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (autoOpen) showIfAvailable();
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** Shows the dialog when there are apps to list, and says whether it did. */
    public boolean showIfAvailable() {
        if (apps.isEmpty()) return false;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.more_apps_title)
                .setCancelable(cancelable)
                .setAdapter(new AppAdapter(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage(apps.get(which).getPackageName());
                    }
                })
                .setNegativeButton(R.string.more_apps_cancel, null);
        if (mode == MODE_EXIT) {
            builder.setPositiveButton(R.string.more_apps_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                }
            });
        }
        builder.show();
        return true;
    }

    private void openStorePage(String packageName) {
        // The store app goes first; the web page when nothing handles market:// links.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private class AppAdapter extends ArrayAdapter<MoreApp> {

        AppAdapter() {
            super(context, R.layout.more_apps_item, apps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.more_apps_item, parent, false);
            MoreApp app = getItem(position);
            ((TextView) row.findViewById(R.id.more_app_name)).setText(app.getName());
            Glide.with(context).load(app.getIconUrl()).into((ImageView) row.findViewById(R.id.more_app_icon));
            return row;
        }
    }
}
