/*
 * Drives the IntentService playlist managers by handing their action intents straight to
 * onHandleIntent, then reads back the broadcasts they send through the application shadow. Actions
 * and broadcasts are named under the owning screen's prefix (M297 or M713), while every extra
 * shares the EXTRA prefix. Each manager class holds its current playlist statically, so setUp
 * clears it. The saved file sits in the app's file directory and outlives a single call, and
 * readStatus reports the last recorded outcome. The tests cover expand then save, a save and load
 * round trip, staleness by file age, empty file names, a missing playlist, and cancellation.
 */
package com.teldelor.devro.tamir01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The playlist managers, driven through their own intents. onHandleIntent is called directly, as
 * the IntentService's worker thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Extra keys are shared by both managers; only the action and broadcast names carry the
     * screen's prefix.
     */
    private static final String EXTRA = "com.teldelor.devro.tamir01.PlaylistManager.extra.";
    private static final String M297 = "com.teldelor.devro.tamir01.Audio82297.PlaylistManager.";
    private static final String M713 = "com.teldelor.devro.tamir01.Audio82713.PlaylistManager.";
    /**
     * The name is resolved in the app's file directory, as getFileStreamPath at 232 shows.
     */
    private static final String FILE = "Audio82297_playlist.json";

    private Application app;
    private Audio82297_PlaylistManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = Robolectric.buildService(Audio82297_PlaylistManager.class).create().get();
        // The current playlist is static and would carry over from an earlier test. Clearing it
        // makes "no playlist" the starting state that the expand error test relies on.
        Audio82297_PlaylistManager.setCurrentPlaylist(null);
    }

    /**
     * The intent names the four track arrays to expand from. SAVE_AFTER_EXPANDING is set, so a
     * file name leads to a save as well; with a null name (test at 264) only the expand is
     * reported.
     */
    private Intent expandIntent(String prefix, String fileName) {
        Intent intent = new Intent(prefix + "action.EXPAND");
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio82297_track_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio82297_track_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio82297_track_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio82297_track_types);
        intent.putExtra(EXTRA + "FILENAME", fileName);
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    /**
     * The builder gets a folder, modes and owner but no tracks. The EXPAND intent supplies the
     * arrays, which gives the three items checked at 200.
     */
    private static Playlist shell() {
        return new PlaylistExpander(RuntimeEnvironment.getApplication())
                .setFolder("Audio82297/playlist_513179_532887_82297")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setOwner("com.teldelor.devro.tamir01.Audio82297").build();
    }

    /**
     * maxAge is in milliseconds: 86400000 is 24 hours, and 0 turns the age check off (237).
     */
    private Intent load(long maxAge) {
        Intent intent = new Intent(M297 + "action.LOAD");
        intent.putExtra(EXTRA + "FILENAME", FILE);
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        return intent;
    }

    /**
     * Broadcasts are listed in the order they were sent, so the newest is at the end.
     */
    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = broadcasts();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void expandSavesAndTheSavedPlaylistLoadsTheSame() {
        Audio82297_PlaylistManager.setCurrentPlaylist(shell());
        manager.onHandleIntent(expandIntent(M297, FILE));

        List<Intent> sent = broadcasts();
        // Expanding sends EXPANDED first, carrying the folder as PLAYLIST_ID, then SAVED, because
        // saving after expanding was requested.
        assertEquals(M297 + "broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
        assertEquals("Audio82297/playlist_513179_532887_82297", sent.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(M297 + "broadcast.PLAYLIST_SAVED", sent.get(1).getAction());
        assertEquals(PlaylistStatus.SAVED, Audio82297_PlaylistManager.readStatus(app));
        Playlist expanded = Audio82297_PlaylistManager.getCurrentPlaylist();
        assertEquals(3, expanded.size());
        assertTrue(expanded.getItem(1).isCacheable());
        assertTrue(expanded.getItem(2).getTrackType().isLiveStream());

        // The playlist as the user left it: shuffled, repeating, on its second track.
        expanded.setCurrentIndex(1);
        expanded.setRepeatMode(RepeatMode.ALL_TRACKS);
        expanded.setPlaylistMode(PlaylistMode.SHUFFLE);
        expanded.shuffle();
        // SAVE writes the current playlist with its index, repeat mode and shuffled order, and the
        // load below must restore all three.
        manager.onHandleIntent(new Intent(M297 + "action.SAVE").putExtra(EXTRA + "FILENAME", FILE));
        assertEquals(M297 + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
        // Clearing the playlist forces the load to build a new object, which is what loaded !=
        // expanded checks.
        Audio82297_PlaylistManager.setCurrentPlaylist(null);

        manager.onHandleIntent(load(86400000L));
        assertEquals(M297 + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
        assertEquals(PlaylistStatus.FRESH, Audio82297_PlaylistManager.readStatus(app));
        Playlist loaded = Audio82297_PlaylistManager.getCurrentPlaylist();
        // isSameAs compares the tracks and hasSameOrder the play order, so the shuffled order
        // survives the file round trip.
        assertTrue(loaded != expanded && loaded.isSameAs(expanded) && loaded.hasSameOrder(expanded));
        assertEquals(1, loaded.getCurrentIndex());
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
        assertEquals("Audio82297/playlist_513179_532887_82297", loaded.getFolder());
        assertTrue(AudioItem.isSame(expanded.getItem(2), loaded.getItem(2)));
    }

    @Test
    public void staleOrMissingFileIsNotLoaded() {
        // Nothing has been saved yet in this test, so the load reports NOT_FOUND on
        // PLAYLIST_NOT_LOADED rather than an ERROR broadcast.
        manager.onHandleIntent(load(86400000L));
        assertEquals(M297 + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

        Audio82297_PlaylistManager.setCurrentPlaylist(shell());
        manager.onHandleIntent(new Intent(M297 + "action.SAVE").putExtra(EXTRA + "FILENAME", FILE));
        File file = app.getFileStreamPath(FILE);
        // Backdating by 25 hours gives 90,000,000 ms, which is over the 86,400,000 ms limit, so
        // the next load reports STALE.
        assertTrue(file.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
        manager.onHandleIntent(load(86400000L));
        assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        // A max age of 0 turns the check off.
        manager.onHandleIntent(load(0L));
        assertEquals(M297 + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
    }

    @Test
    public void emptyFileNameIsAnError() {
        // An empty name on LOAD is treated as an error (ERROR_LOADING), unlike a missing file.
        manager.onHandleIntent(new Intent(M297 + "action.LOAD").putExtra(EXTRA + "FILENAME", ""));
        assertEquals(M297 + "broadcast.ERROR", lastBroadcast().getAction());
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

        Audio82297_PlaylistManager.setCurrentPlaylist(shell());
        manager.onHandleIntent(new Intent(M297 + "action.SAVE").putExtra(EXTRA + "FILENAME", ""));
        assertEquals("ERROR_SAVING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        // The failure is both broadcast and recorded, so readStatus returns ERROR_SAVING
        // afterwards.
        assertEquals(PlaylistStatus.ERROR_SAVING, Audio82297_PlaylistManager.readStatus(app));
    }

    @Test
    public void expandWithoutPlaylistIsAnError() {
        // setUp left no current playlist, so expanding fails with ERROR_EXPANDING.
        manager.onHandleIntent(expandIntent(M297, FILE));
        assertEquals(M297 + "broadcast.ERROR", lastBroadcast().getAction());
        assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        // After the failure the manager no longer reports itself as loading or expanding.
        assertFalse(Audio82297_PlaylistManager.isLoadingOrExpanding(app));
    }

    @Test
    public void expandWithoutFileNameDoesNotSave() {
        Audio82297_PlaylistManager.setCurrentPlaylist(shell());
        // With a null file name the expand is still reported, but the status stays EXPANDED and no
        // save follows.
        manager.onHandleIntent(expandIntent(M297, null));
        assertEquals(M297 + "broadcast.PLAYLIST_EXPANDED", lastBroadcast().getAction());
        assertEquals(PlaylistStatus.EXPANDED, Audio82297_PlaylistManager.readStatus(app));
    }

    @Test
    public void cancelledLoadReportsCancelled() {
        // Audio82713's manager answers under its screen's prefix.
        Audio82713_PlaylistManager other = Robolectric.buildService(Audio82713_PlaylistManager.class).create().get();
        Audio82713_PlaylistManager.setCurrentPlaylist(shell());
        other.onHandleIntent(new Intent(M713 + "action.SAVE").putExtra(EXTRA + "FILENAME", "Audio82713_playlist.json"));
        assertEquals(M713 + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());

        // CANCEL goes through onStartCommand, the path an intent takes on arrival. The LOAD
        // handled next reports CANCELLED_LOADING, so the cancel request is kept until the
        // following work runs.
        other.onStartCommand(new Intent(M713 + "action.CANCEL"), 0, 1);
        other.onHandleIntent(new Intent(M713 + "action.LOAD").putExtra(EXTRA + "FILENAME", "Audio82713_playlist.json"));
        assertEquals(M713 + "broadcast.ERROR", lastBroadcast().getAction());
        assertEquals("CANCELLED_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Audio82713_PlaylistManager.readStatus(app));
    }

    @Test
    public void expandAfterCancelReportsCancelledOnce() {
        Audio82713_PlaylistManager other = Robolectric.buildService(Audio82713_PlaylistManager.class).create().get();
        Audio82713_PlaylistManager.setCurrentPlaylist(shell());
        other.onStartCommand(new Intent(M713 + "action.CANCEL"), 0, 1);
        // Counting first shows that the cancelled expand adds exactly one broadcast: the ERROR,
        // with neither EXPANDED nor SAVED.
        int sent = broadcasts().size();
        other.onHandleIntent(expandIntent(M713, "Audio82713_playlist.json"));
        assertEquals(sent + 1, broadcasts().size());
        assertEquals(M713 + "broadcast.ERROR", lastBroadcast().getAction());
        assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio82713_PlaylistManager.readStatus(app));
    }
}
