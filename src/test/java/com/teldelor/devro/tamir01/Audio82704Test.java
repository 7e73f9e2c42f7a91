/*
 * Robolectric tests that drive Audio82704 the way a user does, through views, long-press context
 * menus, the action bar, dialogs and the services the screen starts. Helpers read view and dialog
 * text, find context-menu entries by title, search the decor view for the action bar menu, and
 * read which drawable an indicator was built from. The playlist is handled by PlaylistManager
 * actions, EXPAND on refresh, SAVE on stop and LOAD on restart, and its state is read back with
 * readStatus. The track-info test starts a local HTTP server and runs AsyncTask work on one
 * background thread, so the stream request finishes only after the user has cancelled.
 */
package com.teldelor.devro.tamir01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio82704 as a user runs it, each test from the launcher's tap through the screen's views,
 * menus, dialogs and services. Its playlist (an asset, a remote file, a live stream) is expandable.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio82704Test {
    /**
     * The remote item's URL. Tag metadata is keyed on it, and it follows the title in row 1's
     * shared text.
     */
    private static final String REMOTE = "http://127.0.0.1:8080/Audio82704/tone_b.wav";
    private ScreenHost host;
    private ActivityController<Audio82704> controller;
    private Audio82704 screen;

    @Before
    public void openFromTheLauncher() {
        host = new ScreenHost();
        controller = host.open(Audio82704.class);
        screen = controller.get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Long-presses a row and picks the context menu entry with the given title. */
    private void contextMenu(int row, int title) {
        // The long press opens the context menu as an AlertDialog once the looper idles. Entries
        // are matched by visible title, not position, and a missing title fails the test.
        assertTrue(screen.getListView().getChildAt(row).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entries.getAdapter().getItem(i).toString().equals(screen.getString(title))) {
                entries.performItemClick(entries.getChildAt(i), i, entries.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("No entry " + screen.getString(title));
    }

    /** The menu of the action bar under view. */
    private static Menu actionBarMenu(View view) {
        // Depth-first search for the first ActionMenuView; returns null when the tree has none.
        if (view instanceof ActionMenuView) return ((ActionMenuView) view).getMenu();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = actionBarMenu(((ViewGroup) view).getChildAt(i));
                if (menu != null) return menu;
            }
        }
        return null;
    }

    /** Whether the refresh item shows its spinner. */
    private boolean spinnerShown() {
        // The refresh item carries an action view only between a refresh and the host.run() that
        // ends it.
        return actionBarMenu(screen.getWindow().getDecorView()).findItem(R.id.refresh).getActionView() != null;
    }

    /** Robolectric prepares a managed dialog only when it creates it, so the info dialog is dropped between rows. */
    private Dialog infoDialog() {
        Dialog info = ShadowDialog.getLatestDialog();
        screen.removeDialog(2);
        return info;
    }

    private int indicator(int id) {
        // Compares the resource id the drawable was created from, so checks name R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithItsExpandedPlaylistAndRefreshExpandsAgain() {
        ListView list = screen.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Tone A", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Local Radio", ((AudioItem) list.getAdapter().getItem(2)).getTitle());
        // The status is already SAVED right after opening, before any refresh.
        assertEquals(PlaylistStatus.SAVED, Audio82704_PlaylistManager.readStatus(screen));
        assertFalse(spinnerShown());

        // Refresh starts the EXPAND action and shows the spinner until host.run() handles it. The
        // list still has three rows afterwards.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertEquals("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.action.EXPAND",
                shadowOf(host.app).peekNextStartedService().getAction());
        assertTrue(spinnerShown());
        host.run();
        assertFalse(spinnerShown());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void transportButtonsDriveTheServiceAndTheSeekBarFollows() {
        screen.findViewById(R.id.play).performClick();
        host.run();
        assertEquals(PlaybackState.Playing, host.audio.getState());
        assertEquals("Tone A", text(R.id.track_title));
        // Tone A lasts three seconds, shown as 0:03, and Play is hidden while playing.
        assertEquals("0:03", text(R.id.time_total));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());

        screen.findViewById(R.id.next).performClick();
        host.run();
        assertEquals("Tone B", text(R.id.track_title));
        screen.findViewById(R.id.prev).performClick();
        host.run();
        assertEquals("Tone A", host.audio.getCurrentItem().getTitle());

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // 2100 ms is two whole seconds, so the label reads 0:02 and the seek bar keeps 2100 as its
        // progress.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2100, true);
        host.run();
        assertTrue(host.audio.getPosition() >= 2100);
        assertEquals(2100, seekBar.getProgress());
        assertEquals("0:02", text(R.id.time_current));

        // Paused, the current time blinks.
        screen.findViewById(R.id.pause).performClick();
        host.run();
        assertEquals(PlaybackState.Paused, host.audio.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // Right after the pause the current time is invisible; 500 ms of looper time later it is
        // shown again.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
    }

    @Test
    public void tappingARowPlaysThatTrack() {
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.run();
        assertEquals("Tone B", host.audio.getCurrentItem().getTitle());
        assertEquals(PlaybackState.Playing, host.audio.getState());
        // The playlist's own index follows the tapped row.
        assertEquals(1, screen.playlist.getCurrentIndex());
    }

    @Test
    public void modeIndicatorsAndSubmenusCycleTheModesPersistThemAndReachTheService() {
        View repeat = screen.findViewById(R.id.indicator_repeat_box);
        repeat.performClick();
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, host.audio.getRepeatMode());
        // The repeat icon changes with the mode: ONE_TRACK shows ic_indicator_repeat_one.
        assertEquals(R.drawable.ic_indicator_repeat_one, indicator(R.id.indicator_repeat));
        repeat.performClick();
        assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        repeat.performClick();
        assertEquals(screen.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, host.audio.getRepeatMode());

        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, host.audio.getPlaylistMode());

        // Submenu items set both modes outright, and shuffle off brings back the shuffle-off icon.
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
        assertEquals(PlaylistMode.SEQUENTIAL, host.audio.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(R.id.indicator_shuffle));
        assertEquals("ALL_TRACKS", screen.getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity",
                Context.MODE_PRIVATE).getString("REPEAT_MODE", null));

        // After recreate, ALL_TRACKS is read back into the playlist and shown by the repeat-all
        // icon.
        controller.recreate();
        host.run();
        screen = controller.get();
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));
    }

    @Test
    public void trackInfoShowsTagsOfAnAssetAndAUrlAndAStreamsStatsAndCancels() throws Exception {
        // Every asset descriptor is named "asset" for the tag reader's stand-in.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        // Tags are registered per source: an artist for the asset and an album for the remote URL.
        // So row 0 shows Ann and hides its album line, and row 1 shows Blue.
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
        ShadowMediaMetadataRetriever.addMetadata(REMOTE, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Blue");

        contextMenu(0, R.string.audio_context_menu_track_info);
        host.run();
        Dialog info = infoDialog();
        assertEquals("Tone A", text(info, R.id.title_text));
        assertEquals("Ann", text(info, R.id.artist_text));
        assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());
        assertEquals("A one-second tone shipped with the app.", text(info, R.id.description_text));
        ((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.showingTrackInfo);

        contextMenu(1, R.string.audio_context_menu_track_info);
        host.run();
        assertEquals("Blue", text(infoDialog(), R.id.album_text));

        // The stream's server answers only once the user has cancelled.
        final CountDownLatch cancelled = new CountDownLatch(1);
        HttpServer server = null;
        // The stream's port is fixed by the data; another test run may still hold it for a moment.
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
            } catch (BindException e) {
                if (tries == 30) throw e;
                Thread.sleep(1000);
            }
        }
        server.createContext("/7.html", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    cancelled.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // The expected title and status lines at the end of this test come from this page.
                byte[] page = "<body>7,1,9,50,6,128,Night Song</body>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                OutputStream out = exchange.getResponseBody();
                out.write(page);
                out.close();
            }
        });
        server.start();
        // One background thread runs the task, so the request truly waits on the server while the
        // main looper handles the cancel.
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        try {
            contextMenu(2, R.string.audio_context_menu_track_info);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.getting_track_info), shadowOf((ProgressDialog) progress).getMessage());
            progress.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            // The latch opens only after the cancel has been processed. awaitTermination then
            // makes sure the late task is done before the checks.
            cancelled.countDown();
            background.shutdown();
            assertTrue(background.awaitTermination(20, TimeUnit.SECONDS));
            host.run();
            assertNull(screen.infoTask);
            assertNull(screen.gettingTrackInfo);
            // The progress dialog is still the latest one: the late result opened no info dialog
            // and left no task or item behind.
            assertTrue(ShadowDialog.getLatestDialog() == progress);

            // Tasks now run inline, so this second request completes within the menu pick and
            // host.run().
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            contextMenu(2, R.string.audio_context_menu_track_info);
            host.run();
        } finally {
            // The server is stopped even when an assertion fails, which frees the port for the
            // next run.
            server.stop(0);
        }
        info = infoDialog();
        String eol = System.getProperty("line.separator");
        // A stream's title is the item name, a blank line, then the title from the page.
        assertEquals("Local Radio" + eol + eol + "Night Song", text(info, R.id.title_text));
        assertTrue(text(info, R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online) + eol
                + screen.getString(R.string.metadata_current_listeners, 7, 6)));
        assertNull(screen.infoTask);
    }

    @Test
    public void trackInfoLoaderFollowsTheItemKindAndItsFailuresEndCleanly() {
        // Loader by row: the asset uses MetadataLoaderTask, the remote file FileInfoTask and the
        // stream RemoteInfoTask. Each dialog title still equals the playlist item's title.
        Class<?>[] loaders = {MetadataLoaderTask.class, FileInfoTask.class, RemoteInfoTask.class};
        for (int row = 0; row < 3; row++) {
            contextMenu(row, R.string.audio_context_menu_track_info);
            assertEquals(loaders[row], screen.infoTask.getClass());
            host.run();
            assertEquals(screen.playlist.getItem(row).getTitle(), text(infoDialog(), R.id.title_text));
        }

        // An asset that cannot be opened shows the item's own data.
        screen.gettingTrackInfo = new AudioItem("missing.wav", "Gone", "Not shipped", AudioDescription.ASSET);
        screen.showDialog(3);
        host.run();
        Dialog info = infoDialog();
        assertEquals("Gone", text(info, R.id.title_text));
        assertEquals("Not shipped", text(info, R.id.description_text));
        assertNull(screen.infoTask);
        assertNull(screen.gettingTrackInfo);

        // With no item there is only a toast.
        screen.showDialog(3);
        host.run();
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertNull(screen.infoTask);
    }

    @Test
    public void setsRingtoneNotificationAndAlarmSounds() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Parallel arrays: entry i in titles sets sound type i in types.
        int[] titles = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
                R.string.audio_context_menu_alarm_sound};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < 3; i++) {
            contextMenu(0, titles[i]);
            host.run();
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, types[i]));
        }
        // The last broadcast carries SetRingtoneService's RINGTONE_SET action.
        Intent result = shadowOf(host.app).getBroadcastIntents().get(shadowOf(host.app).getBroadcastIntents().size() - 1);
        assertEquals("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET", result.getAction());

        // Row 2 is the live stream; it cannot become a sound, so only a toast naming the alarm
        // sound appears.
        contextMenu(2, R.string.audio_context_menu_alarm_sound);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesFromTheContextMenuAndTheActionBar() throws Exception {
        contextMenu(1, R.string.audio_context_menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing the remote file from the context menu appends its URL after the title.
        assertEquals(screen.getString(R.string.listening_to, "Tone B " + REMOTE), share.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.play).performClick();
        host.run();
        // Invalidating rebuilds the options menu, so the share provider picks up the track now
        // playing.
        screen.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // The action bar's provider holds the share intent in ActionBarSherlock's chooser model.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        Method getIntent = model.getDeclaredMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        Intent provided = (Intent) getIntent.invoke(get.invoke(null, screen, "share_history.xml"));
        assertEquals(screen.getString(R.string.listening_to, "Tone A"), provided.getStringExtra(Intent.EXTRA_TEXT));

        // The share menu item sends the same text for the current track.
        shadowOf(screen).clickMenuItem(R.id.share);
        assertEquals(screen.getString(R.string.listening_to, "Tone A"),
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsStopGoToCurrentTrackAboutAndUp() {
        screen.findViewById(R.id.play).performClick();
        host.run();
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.run();
        assertEquals(PlaybackState.Stopped, host.audio.getState());
        // Stop resets the current time to 0:00.
        assertEquals("0:00", text(R.id.time_current));

        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        shadowOf(screen).clickMenuItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(Main.class.getName(), up.getComponent().getClassName());
        // Going up to Main sets FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void rotationAndRestartRestoreTheStateAndTheSavedPlaylist() {
        screen.findViewById(R.id.play).performClick();
        host.run();
        contextMenu(1, R.string.audio_context_menu_track_info);
        host.run();

        // The info dialog for row 1 and the playing Tone A both survive the recreate, and the
        // three rows are kept.
        controller.recreate();
        host.run();
        screen = controller.get();
        assertTrue(screen.showingTrackInfo);
        assertEquals("Tone B", screen.trackInfoTitle);
        assertEquals("Tone A", text(R.id.track_title));
        assertEquals(3, screen.getListView().getAdapter().getCount());

        // Stopping the screen starts SAVE, and the status reads SAVED once that has run.
        controller.pause().stop();
        assertEquals("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.action.SAVE",
                shadowOf(host.app).peekNextStartedService().getAction());
        host.run();
        assertEquals(PlaylistStatus.SAVED, Audio82704_PlaylistManager.readStatus(screen));

        // restart alone starts LOAD, and after resume the three rows come back with Tone A first.
        controller.restart();
        assertEquals("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.action.LOAD",
                shadowOf(host.app).peekNextStartedService().getAction());
        controller.start().resume();
        host.run();
        assertEquals(3, screen.getListView().getAdapter().getCount());
        assertEquals("Tone A", ((AudioItem) screen.getListView().getAdapter().getItem(0)).getTitle());
    }
}
