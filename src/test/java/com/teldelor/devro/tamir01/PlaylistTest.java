/*
 * Checks Playlist's cursor moves under each repeat mode, the shuffled play order, which track
 * arrays count as expandable, the adapter's rows, and AudioItem's parcel round trip. Lists are
 * built directly from Audio82619's arrays through PlaylistExpander. That gives three tracks, and
 * index 2 is a live stream titled "Local Radio".
 */
package com.teldelor.devro.tamir01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * The playlist's cursor rules, and the choice between an expandable and a directly built list.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * The application context is the one the resource arrays and the adapter's layouts are read
     * through.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Audio82619's list, built directly from its arrays as the screen does. */
    private Playlist build(RepeatMode repeat) {
        return new PlaylistExpander(context).setFolder("Audio82619/playlist_513179_532887_82619")
                .addTracks(context, R.array.Audio82619_track_files, R.array.Audio82619_track_titles,
                        R.array.Audio82619_track_descriptions, R.array.Audio82619_track_types)
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                .setRepeatMode(repeat).setOwner("Audio82619").build();
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist off = build(RepeatMode.OFF);
        assertEquals(3, off.size());
        // On a fresh OFF list the first next succeeds and lands on index 0. From there previous
        // fails, because nothing wraps.
        assertTrue(off.next(AdvanceReason.MANUAL));
        assertEquals(0, off.getCurrentIndex());
        assertFalse(off.previous());
        off.setCurrentIndex(2);
        // At the last index an automatic next fails and leaves the cursor where it was.
        assertFalse(off.next(AdvanceReason.AUTOMATIC));
        assertEquals(2, off.getCurrentIndex());

        Playlist all = build(RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(2);
        // ALL_TRACKS wraps both ways: next goes from 2 to 0, and previous goes from 0 back to 2.
        assertTrue(all.next(AdvanceReason.AUTOMATIC));
        assertEquals(0, all.getCurrentIndex());
        assertTrue(all.previous());
        assertEquals(2, all.getCurrentIndex());

        // One track repeats when it ends, but the next button still moves on.
        Playlist one = build(RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        // An automatic advance under ONE_TRACK keeps index 1, while the manual one at 360 moves on
        // to 2.
        assertTrue(one.next(AdvanceReason.AUTOMATIC));
        assertEquals(1, one.getCurrentIndex());
        assertTrue(one.next(AdvanceReason.MANUAL));
        assertEquals(2, one.getCurrentIndex());
    }

    @Test
    public void shuffledOrderPlaysEveryTrackOnceFromTheCurrentOne() {
        Playlist playlist = build(RepeatMode.OFF);
        Playlist copy = build(RepeatMode.OFF);
        // The index is set before shuffling so that the shuffled order starts from track 1.
        playlist.setCurrentIndex(1);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        playlist.shuffle();
        Set<Integer> played = new HashSet<Integer>();
        played.add(playlist.getCurrentIndex());
        while (playlist.next(AdvanceReason.AUTOMATIC)) played.add(playlist.getCurrentIndex());
        assertEquals(3, played.size());
        // The shuffled order starts with track 1, the sequential one with track 0.
        assertFalse(playlist.hasSameOrder(copy));
        // Going back from the first shuffled track reaches the track shuffling started from.
        while (playlist.previous()) { }
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(playlist.isSameAs(copy));
        // isEqualTo is stricter than isSameAs. It tells the shuffled list at index 1 apart from
        // the fresh sequential copy, although both hold the same tracks.
        assertFalse(playlist.isEqualTo(copy));
        playlist.setPlaylistMode(PlaylistMode.SEQUENTIAL);
        // Back in sequential mode the orders match again, so the shuffled order depends on the
        // mode rather than on a reordering of the tracks.
        assertTrue(playlist.hasSameOrder(copy));
    }

    @Test
    public void onlyAListWithARemoteFileIsExpandable() {
        // Audio82297's arrays hold a remote file and Audio82619's do not.
        assertTrue(Playlist.isExpandable(context, R.array.Audio82297_track_types, R.array.Audio82297_track_files));
        assertFalse(Playlist.isExpandable(context, R.array.Audio82619_track_types, R.array.Audio82619_track_files));
        // A missing array is not expandable.
        assertFalse(Playlist.isExpandable(context, 0, R.array.Audio82297_track_files));
        // A resource id of 0 is handled without an exception: addTracks adds nothing, and build
        // then returns null.
        assertNull(new PlaylistExpander(context).setFolder("x").addTracks(context, 0, 0, 0, 0).build());
    }

    @Test
    public void adapterRowsShowTitlesAndMarkTheCurrentTrack() {
        Playlist playlist = build(RepeatMode.OFF);
        playlist.setCurrentIndex(2);
        PlaylistAdapter adapter = new PlaylistAdapter(context, playlist, R.layout.audio_list_row_audio82619);
        FrameLayout parent = new FrameLayout(context);
        // Passing a null convertView makes the adapter build each row afresh.
        View current = adapter.getView(2, null, parent);
        View other = adapter.getView(0, null, parent);
        assertEquals("Local Radio", ((TextView) current.findViewById(R.id.row_title)).getText().toString());
        // Only the current track's row gets a coloured background; the other rows stay
        // transparent.
        assertTrue(((ColorDrawable) current.getBackground()).getColor() != Color.TRANSPARENT);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) other.getBackground()).getColor());
        adapter.setPlaylist(null);
        // A null playlist gives an empty adapter rather than an error.
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void itemSurvivesAParcel() {
        AudioItem stream = build(RepeatMode.OFF).getItem(2);
        Parcel parcel = Parcel.obtain();
        stream.writeToParcel(parcel, 0);
        // The read position is rewound to 0, or createFromParcel would start after the written
        // data.
        parcel.setDataPosition(0);
        AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
        assertTrue(AudioItem.isSame(stream, copy));
        assertTrue(copy.getTrackType().isLiveStream() && copy.isRemote() && !copy.isCacheable());
        // Two empty items are never the same, so isSame cannot match placeholders.
        assertFalse(AudioItem.isSame(AudioItem.empty(), AudioItem.empty()));
    }
}
