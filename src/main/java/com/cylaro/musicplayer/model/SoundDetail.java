/*
 * A single track's data, built directly or from a Parcel. writeToParcel and the Parcel constructor
 * must use the same field order so CREATOR can rebuild the object when it is passed between
 * components. getMediaUri and getAlbumArtUri derive media-store addresses from the id alone.
 */
package com.cylaro.musicplayer.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * One track. An id of -1 means a file outside the media store, read by its path. Equality and hash
 * use all five fields.
 */
public class SoundDetail implements Parcelable {
    private int id;
    private String artist;
    private String title;
    private String path;
    private long duration;

    public SoundDetail(int id, String artist, String title, String path, long duration) {
        this.id = id;
        this.artist = artist;
        this.title = title;
        this.path = path;
        this.duration = duration;
    }

    protected SoundDetail(Parcel in) {
        // Reads the fields in the order writeToParcel writes them: the int id, then three strings,
        // then the long duration. A change to one order must be made in the other.
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readLong());
    }

    public int getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The track's row in the media store's external audio table.
     */
    public String getMediaUri() {
        // Appends the id as the last path segment, so an id of 42 gives the external audio table
        // URI followed by "/42".
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id;
    }

    public Uri getAlbumArtUri() {
        // Adds "/albumart" under the track's row, for example ".../42/albumart".
        return Uri.parse(getMediaUri() + "/albumart");
    }

    public int compareByTitle(SoundDetail other) {
        // Compares ignoring case, so "abc" sorts before "Abd". A null title on this object throws
        // NullPointerException.
        return title.compareToIgnoreCase(other.title);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SoundDetail sound = (SoundDetail) o;

        // A null field matches only another null field.
        if (id != sound.id || duration != sound.duration) return false;
        if (artist != null ? !artist.equals(sound.artist) : sound.artist != null) return false;
        if (title != null ? !title.equals(sound.title) : sound.title != null) return false;
        return path != null ? path.equals(sound.path) : sound.path == null;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals. Change both together.
        int result = id;
        result = 31 * result + (artist != null ? artist.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        // XORs the high 32 bits into the low ones so both halves count. For example, 4294967297
        // (2^32+1) gives 1 ^ 1 = 0.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeString(artist);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeLong(duration);
    }

    /**
     * Android uses it to rebuild instances from a Parcel and to allocate typed arrays.
     */
    public static final Creator<SoundDetail> CREATOR = new Creator<SoundDetail>() {
        @Override
        public SoundDetail createFromParcel(Parcel in) {
            return new SoundDetail(in);
        }

        @Override
        public SoundDetail[] newArray(int size) {
            return new SoundDetail[size];
        }
    };
}
