/*
 * An immutable set of six tag strings that a TrackMetadataBuilder fills and a TrackInfoListener2
 * receives. The constructor turns every null into "", so the getters never return null and callers
 * can test length() directly. empty() shares one all-empty instance. Since callers compare by
 * identity, a newly built TrackInfo with all-empty tags is still distinct from it.
 */
package com.teldelor.devro.tamir01;

/**
 * The tags of one track, built by TrackMetadataBuilder. Absent values are "", never null. The
 * shared empty() instance stands for no data; callers compare it by identity.
 **/
final class TrackInfo {

    private static final TrackInfo EMPTY = new TrackInfo(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String genre;
    private final String duration;

    TrackInfo(String title, String artist, String album, String year, String genre,
            String duration) {
        this.title = title != null ? title : "";
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
        this.genre = genre != null ? genre : "";
        this.duration = duration != null ? duration : "";
    }

    static TrackInfo empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getGenre() {
        return genre;
    }

    /** The duration in milliseconds, as the retriever gives it. **/
    String getDuration() {
        return duration;
    }
}
