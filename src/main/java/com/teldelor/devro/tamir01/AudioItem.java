/*
 * Holds one playlist track and carries it across component boundaries as a Parcelable. The URI,
 * title, description and type are fixed; album, artist and year can change. Identity is decided by
 * isSameAs over the four fixed fields, against a shared EMPTY sentinel that matches nothing. The
 * type predicates let the player and the cache sort items.
 */
package com.teldelor.devro.tamir01;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (a file name in the playlist's asset folder, or a URL), title,
 * description and type, plus album, artist and year where known. Public because Parcel reads
 * its CREATOR by reflection.
 */
public class AudioItem implements Parcelable {
    /**
     * A shared sentinel. isSameAs checks against it by reference, so even another item with the
     * same empty fields is never the same as EMPTY.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", AudioDescription.ASSET);

    private final String uri;
    private final String title;
    private final String description;
    private final AudioDescription type;
    /**
     * Package-visible and set after construction, so these stay null until filled and take no part
     * in isSameAs.
     */
    String album;
    String artist;
    String year;

    AudioItem(String uri, String title, String description, AudioDescription type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * An item equal to no real item.
     */
    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe item equality.
     */
    static boolean isSame(AudioItem a, AudioItem b) {
        return a != null && a.isSameAs(b);
    }

    /**
     * Same URI, title, description and type; stricter than comparing URIs.
     */
    boolean isSameAs(AudioItem other) {
        // Checking EMPTY by reference first keeps the sentinel unequal to everything, including
        // itself.
        if (other == null || this == EMPTY || other == EMPTY) return false;
        return equal(uri, other.uri) && equal(title, other.title)
                && equal(description, other.description) && type == other.type;
    }

    private static boolean equal(String a, String b) {
        // Two nulls count as equal, so items whose description is null still match each other.
        return a == null ? b == null : a.equals(b);
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    AudioDescription getTrackType() {
        return type;
    }

    String getAlbum() {
        return album;
    }

    String getArtist() {
        return artist;
    }

    String getYear() {
        return year;
    }

    /**
     * The track is a file in the playlist's asset folder.
     */
    boolean isAsset() {
        return type == AudioDescription.ASSET;
    }

    /**
     * The track is at a network address (a remote file or a live stream).
     */
    boolean isRemote() {
        return type != AudioDescription.ASSET;
    }

    /**
     * The track may be downloaded into the cache.
     */
    boolean isCacheable() {
        return type == AudioDescription.REMOTE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // The type is written as its constant name and read back with valueOf, so the write order
        // here must match createFromParcel field for field.
        out.writeString(type.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads land in uri, title and
            // description in the order written.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
                    AudioDescription.valueOf(in.readString()));
            item.album = in.readString();
            item.artist = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
