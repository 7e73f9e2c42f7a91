/*
 * Holds an unchangeable track list plus mutable playback state: the current index, a play order
 * used under SHUFFLE, the playlist and repeat modes, and the last known player state. next and
 * previous move over play positions, not indexes, and translate through indexAt and positionOf, so
 * the same code serves sequential and shuffled play. PlaylistExpander.build and PlaylistFile fill
 * the package-visible metadata fields after construction. isSameAs, isEqualTo and hasSameOrder
 * give three strengths of comparison.
 */
package com.teldelor.devro.tamir01;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen's list of tracks with its cursor (the current index), its play order and its modes.
 * Instances come from PlaylistExpander.build() and PlaylistFile.getPlaylist(Context). The id is
 * the path given to the builder, "AudioNNNNN/playlist_…", which is also the asset folder of the
 * asset tracks.
 */
class Playlist {
    final String id;
    final String name;
    String folder;
    String description;
    String category;
    String date;
    String author;
    String coverArt;
    String lastUpdated;
    String owner;
    PlaylistSource source;
    final List<AudioItem> items;
    /** Play order under SHUFFLE: position p plays items[order[p]]. */
    int[] order;
    /**
     * -1 means no current track. setCurrentIndex stores any value unchecked, and the readers test
     * it with isValidIndex.
     */
    private int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playerState = PlaybackState.Stopped;

    Playlist(String id, String name, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        // The folder starts out as the id; PlaylistFile overwrites it with the saved value.
        this.folder = id;
        // The unmodifiable copy keeps later changes to the caller's list, such as further builder
        // additions, out of this playlist, and blocks edits through getTracks.
        this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
        // Starts as the identity order 0..n-1, so a playlist switched to SHUFFLE before any
        // shuffle() still plays in list order.
        order = new int[this.items.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
    }

    /**
     * True for a dynamic list, which the playlist manager expands in the background, saves, and
     * refreshes daily: one that holds a remote file. A list of assets and live streams only is
     * built directly. False when either array is missing or the two differ in length.
     */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        try {
            Resources res = context.getResources();
            String[] types = res.getStringArray(typesResId);
            String[] files = res.getStringArray(filesResId);
            if (types.length != files.length) return false;
            for (int i = 0; i < types.length; i++) {
                // One remote track is enough; the loop returns at the first.
                if (AudioDescription.fromToken(types[i], files[i]) == AudioDescription.REMOTE) return true;
            }
        } catch (Resources.NotFoundException ex) {
            // A missing array means there is nothing to expand.
        }
        return false;
    }

    /**
     * Called before the comparisons; a playlist keeps no comparison state, so there is nothing
     * to reset.
     */
    static void refreshState() {
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    String getFolder() {
        return folder;
    }

    String getDescription() {
        return description;
    }

    String getCategory() {
        return category;
    }

    String getDate() {
        return date;
    }

    String getAuthor() {
        return author;
    }

    String getCoverArt() {
        return coverArt;
    }

    String getLastUpdated() {
        return lastUpdated;
    }

    List<AudioItem> getTracks() {
        return items;
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * The item at index, or null when there is none.
     */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        return currentIndex == index;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Matches with AudioItem.isSameAs rather than equals; the first match wins.
            if (items.get(i).isSameAs(item)) return i;
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Exact, case-sensitive comparison; the first match wins.
            if (items.get(i).getUri().equals(uri)) return i;
        }
        return -1;
    }

    /** Index of the track played at position p of the play order. */
    private int indexAt(int position) {
        // Outside SHUFFLE a position and an index are the same number.
        return playlistMode == PlaylistMode.SHUFFLE ? order[position] : position;
    }

    private int positionOf(int index) {
        if (playlistMode != PlaylistMode.SHUFFLE) return index;
        // Linear search of the order; gives -1 when the index is not in it.
        for (int p = 0; p < order.length; p++) {
            if (order[p] == index) return p;
        }
        return -1;
    }

    /**
     * Moves the cursor to the next track of the play order. A track that ended (a reason other
     * than MANUAL) is played again under ONE_TRACK. At the end of the order the cursor wraps
     * under ALL_TRACKS; otherwise it stays and false is returned.
     */
    boolean next(AdvanceReason reason) {
        if (items.isEmpty()) return false;
        // Under ONE_TRACK an automatic advance keeps the cursor where it is and reports true, so
        // the same track plays again; a MANUAL skip moves on.
        if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) return true;
        // With no valid current track, play starts at position 0. Example under SHUFFLE with order
        // [2, 0, 1] and current index 0: positionOf gives 1, p becomes 2, and the cursor moves to
        // index order[2] = 1.
        int p = isValidIndex(currentIndex) ? positionOf(currentIndex) + 1 : 0;
        // With 3 tracks, stepping from position 2 gives p = 3. ALL_TRACKS wraps to position 0;
        // other modes leave the cursor unchanged and report false.
        if (p >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) return false;
            p = 0;
        }
        currentIndex = indexAt(p);
        return true;
    }

    /**
     * Moves the cursor to the previous track of the play order, wrapping to the last one under
     * ALL_TRACKS. Without a current track it moves to the first.
     */
    boolean previous() {
        if (items.isEmpty()) return false;
        int p = isValidIndex(currentIndex) ? positionOf(currentIndex) - 1 : 0;
        // From position 0, p becomes -1. ALL_TRACKS wraps to the last position, size - 1; other
        // modes report false with the cursor unchanged.
        if (p < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS) return false;
            p = items.size() - 1;
        }
        currentIndex = indexAt(p);
        return true;
    }

    /**
     * Makes a new random play order, used under SHUFFLE. The current track comes first, so
     * playback goes on from it through all the others.
     */
    void shuffle() {
        // Indexes 0..n-1 are shuffled with Collections.shuffle's default random source.
        List<Integer> shuffled = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) shuffled.add(i);
        Collections.shuffle(shuffled);
        if (isValidIndex(currentIndex)) {
            // Integer.valueOf selects remove(Object); remove(int) would drop the element at that
            // position instead of that value.
            shuffled.remove(Integer.valueOf(currentIndex));
            shuffled.add(0, currentIndex);
        }
        // Fills the existing array in place; it was sized from the track list, which never changes
        // length.
        for (int p = 0; p < order.length; p++) order[p] = shuffled.get(p);
    }

    PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    /**
     * Only stores the mode; callers shuffle right after setting SHUFFLE.
     */
    void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    /**
     * Never null: Stopped until the service state is copied in.
     */
    PlaybackState getPlayerState() {
        return playerState;
    }

    void setPlaybackState(PlaybackState state) {
        // Mapping null to Stopped here is what keeps getPlayerState from returning null.
        playerState = state != null ? state : PlaybackState.Stopped;
    }

    /**
     * The same playlist, possibly another object of it: the ids match. False for null.
     */
    boolean isSameAs(Playlist other) {
        // Two distinct playlists with null ids never match.
        return other != null && (other == this || (id != null && id.equals(other.id)));
    }

    /**
     * The very same object.
     */
    boolean isEqualTo(Playlist other) {
        return other == this;
    }

    /**
     * The same tracks in the same play order.
     */
    boolean hasSameOrder(Playlist other) {
        if (other == null || other.size() != size()) return false;
        for (int p = 0; p < items.size(); p++) {
            // Compares the tracks played at each position, each side going through its own mode
            // and order. [A, B] and [B, A] under SEQUENTIAL differ, but [B, A] under SHUFFLE with
            // order [1, 0] matches [A, B].
            if (!items.get(indexAt(p)).isSameAs(other.items.get(other.indexAt(p)))) return false;
        }
        return true;
    }
}
