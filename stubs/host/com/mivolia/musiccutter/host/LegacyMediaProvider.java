/*
 * Stands in for Android's media provider (authority "media") as a legacy app (targetSdk 28) sees
 * it: the audio table of the "external" and "internal" volumes, with _data given on insert and
 * deletes by selection. Robolectric's own FakeMediaProvider follows the API 35 rules and refuses
 * both. Kept in an in-memory SQLite database.
 */
package com.mivolia.musiccutter.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class LegacyMediaProvider extends ContentProvider {
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final String[] VOLUMES = {"external", "internal"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (String volume : VOLUMES) {
            MATCHER.addURI(MediaStore.AUTHORITY, volume + "/audio/media", AUDIO);
            MATCHER.addURI(MediaStore.AUTHORITY, volume + "/audio/media/#", AUDIO_ID);
        }
    }

    private SQLiteDatabase db;

    /**
     * One audio table per volume, named by the volume.
     */
    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String volume : VOLUMES) {
            db.execSQL("CREATE TABLE " + volume + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
                    + "title TEXT, artist TEXT, duration INTEGER, mime_type TEXT, is_music INTEGER DEFAULT 0, "
                    + "is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, "
                    + "is_notification INTEGER DEFAULT 0, album_id INTEGER DEFAULT 0)");
        }
        return true;
    }

    /**
     * Null for a URI that is not a volume's audio table or one of its rows (e.g. .../albumart).
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) return null;
        return db.query(table(uri), projection, where(match, selection),
                args(match, uri, selectionArgs), null, null, sortOrder);
    }

    /**
     * A row's type is its mime_type (RingtoneManager checks that it is audio).
     */
    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == AUDIO) return "vnd.android.cursor.dir/audio";
        if (match == AUDIO_ID) return column(uri, MediaStore.Audio.Media.MIME_TYPE);
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != AUDIO) return null;
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) return 0;
        return db.delete(table(uri), where(match, selection), args(match, uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) return 0;
        return db.update(table(uri), values, where(match, selection), args(match, uri, selectionArgs));
    }

    /**
     * A row opens the file its _data names; anything else (album art included) is not found.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != AUDIO_ID) throw new FileNotFoundException(uri.toString());
        String path = column(uri, MediaStore.Audio.Media.DATA);
        if (path == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * One column of the row that an item URI names, or null when there is no such row.
     */
    private String column(Uri uri, String column) {
        Cursor cursor = query(uri, new String[] {column}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String where(int match, String selection) {
        return match == AUDIO_ID ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] args(int match, Uri uri, String[] selectionArgs) {
        return match == AUDIO_ID
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()})
                : selectionArgs;
    }
}
