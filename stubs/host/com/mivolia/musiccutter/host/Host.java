/*
 * Stands in for the device around the app: installs the host parts that Robolectric lacks (media
 * provider, contacts provider, media info for MediaPlayer, microphone) for the current Robolectric
 * application, mounts external storage and connects the network; and does what the device would
 * do for tests: the media scanner entering an audio file, the contacts app adding a contact, and
 * time passing until the app's background work is done.
 */
package com.mivolia.musiccutter.host;

import android.app.Application;
import android.content.ContentValues;
import android.media.MediaFile;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private Host() {
    }

    /**
     * Call once per test, before the app starts. Replaces Robolectric's FakeMediaProvider.
     */
    public static void install() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(AudioFiles::mediaInfo);
        Microphone.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Copies an audio file into the public folder (Environment.DIRECTORY_MUSIC, _RINGTONES,
     * _ALARMS ...) and enters it into the external audio table as the media scanner would: title
     * from the file name, artist unknown, the file's duration, flags by folder. Returns the row's
     * URI, or null (nothing copied) when the file is not audio that can be read.
     */
    public static Uri addAudio(File file, String folder) throws IOException {
        long duration = AudioFiles.durationMs(file);
        if (duration < 0) return null;
        File copy = new File(Environment.getExternalStoragePublicDirectory(folder), file.getName());
        copy.getParentFile().mkdirs();
        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);

        String name = file.getName();
        boolean ringtone = folder.equals(Environment.DIRECTORY_RINGTONES);
        boolean alarm = folder.equals(Environment.DIRECTORY_ALARMS);
        boolean notification = folder.equals(Environment.DIRECTORY_NOTIFICATIONS);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, copy.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.Audio.Media.ARTIST, MediaStore.UNKNOWN_STRING);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.MIME_TYPE, MediaFile.getMimeTypeForFile(name));
        values.put(MediaStore.Audio.Media.IS_MUSIC, !(ringtone || alarm || notification));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
        values.put(MediaStore.Audio.Media.IS_ALARM, alarm);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, notification);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Adds a contact with its phone numbers; returns its ContactsContract.Contacts._ID.
     */
    public static long addContact(String name, String... numbers) {
        return ((ContactsProvider) ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI))
                .addContact(name, numbers);
    }

    /**
     * Runs the main looper until it is idle and no AsyncTask is running (the app loads its lists
     * in AsyncTasks on real background threads).
     */
    public static void idle() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            looper.idle();
            Thread.sleep(10);
        } while (tasks.getActiveCount() > 0 || !looper.isIdle());
    }
}
