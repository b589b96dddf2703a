/*
 * Stands in for the media framework's reading of audio files, which Robolectric does not do:
 * ShadowMediaPlayer knows a data source only through media info, here computed from the file
 * itself (for a content://media row, the file its _data names). Also the duration that the media
 * scanner enters.
 */
package com.mivolia.musiccutter.host;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

public final class AudioFiles {
    private AudioFiles() {
    }

    /**
     * The duration of a WAV file (from its header) or an MP3 file (the sum of its frames), or -1
     * when the file cannot be read as either.
     */
    public static long durationMs(File file) {
        try {
            long wav = Wav.durationMs(file);
            if (wav >= 0) return wav;
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                Bitstream mp3 = new Bitstream(in);
                float ms = 0;
                int frames = 0;
                for (Header header; (header = mp3.readFrame()) != null; frames++) {
                    ms += header.ms_per_frame();
                    mp3.closeFrame();
                }
                return frames == 0 ? -1 : (long) ms;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Media info for ShadowMediaPlayer: the file's duration and no preparation delay. A file that
     * cannot be read gives none, so setDataSource throws and MediaPlayer.create returns null.
     */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource dataSource) {
        long duration = durationMs(file(ReflectionHelpers.<String>getField(dataSource, "dataSource")));
        return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) duration, 0);
    }

    /**
     * The file a data source names: a path, a file URI, or a media row's _data.
     */
    private static File file(String source) {
        Uri uri = Uri.parse(source);
        if (!"content".equals(uri.getScheme())) return new File(uri.getPath());
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[] {MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor == null) return new File("");
        try {
            return new File(cursor.moveToFirst() ? cursor.getString(0) : "");
        } finally {
            cursor.close();
        }
    }
}
