/*
 * A mutable builder whose setters each store one tag and return the same builder, so a task can
 * chain them as it reads tags. Tags that were never set stay null until build(), where TrackInfo
 * turns them into "". build() copies the current values and can be called more than once; later
 * setter calls do not change a TrackInfo already built.
 */
package com.teldelor.devro.tamir01;

/**
 * Collects the tags that a task reads and builds a TrackInfo from them.
 **/
final class TrackMetadataBuilder {

    private String title;
    private String artist;
    private String album;
    private String year;
    private String genre;
    private String duration;

    TrackMetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    TrackMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    TrackMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    TrackMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    TrackMetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    TrackInfo build() {
        return new TrackInfo(title, artist, album, year, genre, duration);
    }
}
