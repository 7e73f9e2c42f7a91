/*
 * Robolectric tests that open Audio82297 through a ScreenHost and drive it as a user would: taps,
 * long-press context menus, action bar items and dialogs. Each test checks both the views and the
 * shared audio service, host.audio. Every test starts from a freshly opened screen, and host.run()
 * follows each interaction before any assertion. Helpers read text by view id from the screen, a
 * row or a dialog. Some tests start a local HttpServer or replace the AsyncTask executor to
 * control the stream info path.
 */
package com.teldelor.devro.tamir01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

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

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Audio82297 run from the launcher's tap, through its views, menus, dialogs and services. */
@RunWith(RobolectricTestRunner.class)
public class Audio82297Test {
    /**
     * Tone B's URI, as the share test shows; the metadata retriever shadow registers its fake tags
     * under this exact string.
     */
    private static final String REMOTE = "http://127.0.0.1:8080/Audio82297/tone_b.wav";
    private ScreenHost host;
    private ActivityController<Audio82297> controller;
    private Audio82297 screen;

    @Before
    public void open() {
        host = new ScreenHost();
        controller = host.open(Audio82297.class);
        screen = controller.get();
    }

    /**
     * Reads a TextView under any root; the cast fails if the id names a view of another type.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private String text(int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Clicks a view, then calls host.run() before returning, so callers can assert at once.
     */
    private void tap(int id) {
        screen.findViewById(id).performClick();
        host.run();
    }

    /** Long-presses a row and taps the context menu entry with the given title. */
    private void contextMenu(int row, int title) {
        // getChildAt indexes visible children only, so the row must be on screen. Idling the main
        // looper lets the context menu dialog appear.
        screen.getListView().getChildAt(row).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every entry whose text equals the resource string is clicked; a title that is absent
        // clicks nothing and the test still reaches host.run().
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entries.getAdapter().getItem(i).toString().equals(screen.getString(title))) {
                entries.performItemClick(entries.getChildAt(i), i, i);
            }
        }
        host.run();
    }

    /** The options menu the action bar shows. */
    private static Menu actionBarMenu(View view) {
        // Depth-first search of the view tree: the first ActionMenuView found wins, and null is
        // returned if there is none.
        if (view instanceof ActionMenuView) {
            return ((ActionMenuView) view).getMenu();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = actionBarMenu(((ViewGroup) view).getChildAt(i));
            if (menu != null) {
                return menu;
            }
        }
        return null;
    }

    @Test
    public void opensWithItsExpandedPlaylistAndRefreshExpandsItAgain() {
        ListView list = screen.getListView();
        // Three rows: two tones, and at index 2 a live stream, the row other tests use for
        // stream-only behaviour.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Tone A", text(list.getChildAt(0), R.id.row_title));
        assertEquals("Local Radio", text(list.getChildAt(2), R.id.row_title));
        assertEquals(PlaylistStatus.SAVED, Audio82297_PlaylistManager.readStatus(screen));

        // The menu is fetched before the click. While the refresh is pending the refresh item
        // carries an action view, and host.run() clears it.
        Menu menu = actionBarMenu(screen.getWindow().getDecorView());
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        host.run();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(3, screen.getListView().getAdapter().getCount());
    }

    @Test
    public void controlsDriveTheServiceAndTheViewsFollowIt() {
        tap(R.id.play);
        assertEquals(PlaybackState.Playing, host.audio.getState());
        assertEquals("Tone A", text(R.id.track_title));
        // "0:03" means a duration between 3000 and 3999 ms, since TimeFormatter truncates.
        assertEquals("0:03", text(R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a drag would call it; the service
        // and the label should then reflect 2000 ms, shown as "0:02".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        host.run();
        // At least, not equal, because playback may move past the seek point before the check.
        assertTrue(host.audio.getPosition() >= 2000);
        assertEquals("0:02", text(R.id.time_current));

        tap(R.id.next);
        assertEquals("Tone B", text(R.id.track_title));
        tap(R.id.prev);
        assertEquals("Tone A", text(R.id.track_title));
        tap(R.id.pause);
        assertEquals(PlaybackState.Paused, host.audio.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        tap(R.id.play);
        assertEquals(PlaybackState.Playing, host.audio.getState());
    }

    @Test
    public void tappingARowPlaysIt() {
        ListView list = screen.getListView();
        // performItemClick takes the child view, its position and an id; here the id equals the
        // position.
        list.performItemClick(list.getChildAt(2), 2, 2);
        host.run();
        assertEquals(PlaybackState.Playing, host.audio.getState());
        assertEquals("Local Radio", text(R.id.track_title));
        assertEquals(2, screen.playlist.getCurrentIndex());
    }

    @Test
    public void modesShowToastsPersistAndReachTheService() {
        tap(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, host.audio.getPlaylistMode());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());

        // Destroying and reopening the screen shows that both modes were persisted, not just held
        // in memory.
        controller.pause().stop().destroy();
        screen = host.open(Audio82297.class).get();
        assertEquals(PlaylistMode.SHUFFLE, screen.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
        // On the reopened screen, turning shuffle off still reaches the same service.
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, host.audio.getPlaylistMode());
    }

    @Test
    public void repeatIndicatorCyclesOffOneAllOff() {
        // Toasts and modes line up by index with each tap: ONE_TRACK, then ALL_TRACKS, then back
        // to OFF.
        String[] toasts = {screen.getString(R.string.repeating_current_song),
                screen.getString(R.string.repeating_all_songs), screen.getString(R.string.repeat_is_off)};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < 3; i++) {
            tap(R.id.indicator_repeat_box);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], screen.getRepeatMode());
            assertEquals(modes[i], host.audio.getRepeatMode());
        }
    }

    @Test
    public void trackInfoLoaderFollowsTheItemKind() throws Exception {
        // Fake tags for Tone B's URI, so the tag path yields artist "Band" without a real file.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(REMOTE), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        server.createContext("/7.html", exchange -> {
            // RemoteInfoTask strips the body tags, leaving the seven fields checked in the
            // statistics assertion below.
            byte[] page = "<body>4,1,9,50,6,128,Song One</body>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            // The server is stopped in finally, so the port is released even if the interaction
            // fails.
            contextMenu(2, R.string.audio_context_menu_track_info);
        } finally {
            server.stop(0);
        }
        Dialog info = ShadowDialog.getLatestDialog();
        // Item title and song title are separated by a blank line; the statistics lines reorder
        // the page: 4 of 6 unique, peak 9, max 50, bitrate 128.
        assertEquals("Local Radio\n\nSong One", text(info, R.id.title_text));
        assertEquals("Stream is online\nListeners: 4 of 6 unique\nPeak listeners: 9\nMax listeners: 50\nBitrate: 128 kbps",
                text(info, R.id.shoutcast_text));
        // Stream info sets no artist, and the dialog hides the empty field.
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        close(info);

        // Row 1 takes the tag path: the artist comes from the retriever shadow, and no stream
        // statistics are shown.
        contextMenu(1, R.string.audio_context_menu_track_info);
        info = ShadowDialog.getLatestDialog();
        assertEquals("Tone B", text(info, R.id.title_text));
        assertEquals("Band", text(info, R.id.artist_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        close(info);

        // Row 0's description comes from its playlist item.
        contextMenu(0, R.string.audio_context_menu_track_info);
        info = ShadowDialog.getLatestDialog();
        assertEquals("Tone A", text(info, R.id.title_text));
        assertEquals("A one-second tone shipped with the app.", text(info, R.id.description_text));
        close(info);
    }

    /**
     * Taps OK. Android prepares a managed dialog each time it is shown, Robolectric only when it
     * creates it, so the closed dialog is also removed.
     */
    private void close(Dialog info) {
        assertTrue(screen.showingTrackInfo);
        ((AlertDialog) info).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!screen.showingTrackInfo);
        screen.removeDialog(Audio82297.DIALOG_TRACK_INFO);
    }

    @Test
    public void cancellingTrackInfoEndsCleanly() {
        // An executor that drops tasks keeps the info request pending, so the progress dialog
        // stays open to be cancelled.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        contextMenu(1, R.string.audio_context_menu_track_info);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(screen.pendingTask);
        // Cancelling the progress dialog must clear both pending fields and never open the track
        // info dialog.
        progress.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.pendingTask);
        assertNull(screen.pendingTrack);
        assertTrue(!progress.isShowing());
        assertTrue(!screen.showingTrackInfo);
    }

    @Test
    public void setsRingtoneNotificationAndAlarmSounds() {
        // Set before any ringtone request, so external storage reads as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        contextMenu(0, R.string.audio_context_menu_ringtone);
        contextMenu(0, R.string.audio_context_menu_notification_sound);
        contextMenu(0, R.string.audio_context_menu_alarm_sound);
        // Each menu entry sets the default for its own type.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
        // Only the last broadcast is checked, which is the alarm result.
        Intent result = shadowOf(host.app).getBroadcastIntents().get(shadowOf(host.app).getBroadcastIntents().size() - 1);
        assertEquals("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET", result.getAction());

        // The live stream row cannot become an alarm sound; the screen shows a toast naming the
        // sound type instead.
        contextMenu(2, R.string.audio_context_menu_alarm_sound);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesFromTheContextMenuAndTheActionBar() {
        contextMenu(1, R.string.audio_context_menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // For Tone B, the share text ends with its URI after the title.
        assertEquals("Listening to Tone B " + REMOTE, share.getStringExtra(Intent.EXTRA_TEXT));

        tap(R.id.play);
        shadowOf(screen).clickMenuItem(R.id.share);
        share = shadowOf(screen).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        // The action bar share takes the playing track, Tone A, whose text carries no URI.
        assertEquals("Listening to Tone A", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsStopGoToCurrentAboutAndUp() {
        tap(R.id.play);
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.run();
        assertEquals(PlaybackState.Stopped, host.audio.getState());
        // Stopping resets the current-time label to 0:00.
        assertEquals("0:00", text(R.id.time_current));

        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        // After a stop there is no current track, so going to it shows a toast.
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        shadowOf(screen).clickMenuItem(R.id.about);
        // getLastShownDialogId returns an Integer, hence the boxed expected value.
        assertEquals(Integer.valueOf(Audio82297.DIALOG_WELCOME), shadowOf(screen).getLastShownDialogId());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(Main.class.getName(), up.getComponent().getClassName());
        // With CLEAR_TOP, a Main already in the task is brought forward and the activities above
        // it are cleared, rather than a new Main being stacked.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void rotationKeepsStateAndAStoppedScreenReloadsItsSavedPlaylist() {
        tap(R.id.play);
        contextMenu(1, R.string.audio_context_menu_track_info);
        // Recreating stands in for a rotation; the playing track and the open info dialog must
        // both survive it.
        controller.recreate();
        host.run();
        screen = controller.get();
        assertEquals("Tone A", text(R.id.track_title));
        assertEquals("Tone B", text(ShadowDialog.getLatestDialog(), R.id.title_text));
        assertTrue(screen.showingTrackInfo);

        Playlist shown = screen.playlist;
        // Stopping the screen saves the playlist; restarting reloads it.
        controller.pause().stop();
        host.run();
        assertEquals(PlaylistStatus.SAVED, Audio82297_PlaylistManager.readStatus(screen));
        controller.restart().start().resume();
        host.run();
        // A different instance with the same content shows the playlist was reloaded from storage,
        // not kept in memory.
        assertTrue(shown != screen.playlist);
        assertTrue(shown.isSameAs(screen.playlist));
        assertEquals("Tone B", ((AudioItem) screen.getListView().getAdapter().getItem(1)).getTitle());
    }
}
