/*
 * Builder for Playlist. Setters store metadata and modes, addTracks appends tracks from resource
 * arrays, raw arrays or existing items, and build copies everything into a new Playlist. A
 * volatile TaskState lets another thread cancel: build checks it before and after assembling the
 * playlist and returns null once cancelled. A resource failure in addTracks makes build end in
 * FAILED and return null.
 */
package com.teldelor.devro.tamir01;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. The screens use it as a builder, new PlaylistExpander(this).setFolder(path)
 * ….build(), with or without the tracks of their four resource arrays. The playlist managers use
 * it to expand a screen's playlist in the background, new PlaylistExpander(id, name) … build();
 * that build can be cancelled from another thread.
 */
class PlaylistExpander {
    private String id;
    private final String name;
    private String description;
    private String category;
    private String date;
    private String author;
    private String coverArt;
    private String lastUpdated;
    private String owner;
    private PlaylistSource source;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /** Set when the track arrays could not be read; build() then gives null. */
    private boolean failed;
    /**
     * Volatile, so a cancel() from another thread is seen by the checks in build.
     */
    private volatile TaskState state = TaskState.PENDING;

    PlaylistExpander(Context context) {
        // The context is not kept. id can then come only from setFolder, and name stays null.
        this(null, null);
    }

    PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The playlist's path, "AudioNNNNN/playlist_…": its id and the folder of its asset tracks.
     */
    PlaylistExpander setFolder(String folder) {
        // Sets the id, which Playlist also takes as its initial folder.
        id = folder;
        return this;
    }

    PlaylistExpander setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    PlaylistExpander setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /**
     * Class name of the screen that owns the playlist.
     */
    PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistExpander setCategory(String category) {
        this.category = category;
        return this;
    }

    PlaylistExpander setDate(String date) {
        this.date = date;
        return this;
    }

    PlaylistExpander setAuthor(String author) {
        this.author = author;
        return this;
    }

    PlaylistExpander setCoverArt(String coverArt) {
        this.coverArt = coverArt;
        return this;
    }

    PlaylistExpander setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
        return this;
    }

    /**
     * Adds the tracks of four parallel string arrays, given by resource id.
     */
    PlaylistExpander addTracks(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int typesResId) {
        try {
            Resources res = context.getResources();
            // All four arrays are fetched before the call, so if any is missing no track is added
            // and the build is marked failed.
            return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                    res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
        } catch (Resources.NotFoundException ex) {
            failed = true;
            return this;
        }
    }

    /**
     * Adds one track per file: entry i of each array describes track i. A missing title or
     * description is empty; a missing type is read from the file.
     */
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // The files array sets the track count; entries of the other arrays beyond files.length
        // are ignored.
        for (int i = 0; i < files.length; i++) {
            String type = i < types.length ? types[i] : null;
            tracks.add(new AudioItem(files[i], i < titles.length ? titles[i] : "",
                    i < descriptions.length ? descriptions[i] : "",
                    AudioDescription.fromToken(type, files[i])));
        }
        return this;
    }

    /**
     * Adds tracks that already exist, such as those of the playlist being expanded.
     */
    PlaylistExpander addTracks(List<AudioItem> items) {
        // A null list adds nothing; the item objects themselves are shared with the source list.
        if (items != null) tracks.addAll(items);
        return this;
    }

    /**
     * Makes the playlist. Gives null when the track arrays could not be read or when the build
     * was cancelled.
     */
    Playlist build() {
        // A cancel before build starts gives null and leaves the state CANCELLED.
        if (state == TaskState.CANCELLED) return null;
        state = TaskState.RUNNING;
        if (failed) {
            state = TaskState.FAILED;
            return null;
        }
        // Playlist copies the tracks list, so later additions to this builder do not reach the
        // returned playlist.
        Playlist playlist = new Playlist(id, name, tracks);
        playlist.description = description;
        playlist.category = category;
        playlist.date = date;
        playlist.author = author;
        playlist.coverArt = coverArt;
        playlist.lastUpdated = lastUpdated;
        playlist.owner = owner;
        playlist.source = source;
        // The modes go through the setters; SHUFFLE is stored without a shuffle() call, so the
        // play order starts as list order.
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        // This second check catches a cancel() issued while the playlist was being assembled; the
        // finished object is then dropped.
        if (state == TaskState.CANCELLED) return null;
        state = TaskState.FINISHED;
        return playlist;
    }

    /**
     * May be called from any thread; a build under way then gives null.
     */
    void cancel() {
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
