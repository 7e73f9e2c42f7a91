/*
 * Runs Audio82711 the way a user would, through clicks on views, context menus shown as dialogs
 * and options items, against the app's services that ScreenHost runs. Each test gets a fresh host
 * with one extra activity registered to receive shared plain text, and then opens the screen. The
 * helpers tap or pick an entry and then call host.run(), so service work and broadcasts settle,
 * and they read text from the window or the latest dialog. Several assertions compare literal
 * English text, and the live-stream test binds a local HTTP server where the playlist's stream
 * points.
 */
package com.teldelor.devro.tamir01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Audio82711 as a user runs it: the launcher's tap opens the screen, and its views,
 * menus and dialogs drive the app's own services, which ScreenHost runs as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio82711Test {
    /**
     * Package prefix for the app's broadcast action names.
     */
    private static final String P = "com.teldelor.devro.tamir01.";
    /**
     * An outside activity the share provider can offer; open() registers it with a filter for
     * plain text.
     */
    private static final ComponentName CHAT = new ComponentName("com.example.chat", "com.example.chat.Share");

    private ScreenHost host;
    private ActivityController<Audio82711> controller;
    private Audio82711 screen;

    @Before
    public void open() throws Exception {
        host = new ScreenHost();
        // An app that takes shared text.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        // The filter matches ACTION_SEND of text/plain in the default category, which an implicit
        // share intent needs in order to resolve to this activity.
        send.addDataType("text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(CHAT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(CHAT, send);
        controller = host.open(Audio82711.class);
        screen = controller.get();
    }

    /**
     * Runs the host after the click, so whatever it sent to the service has been handled before
     * the caller asserts.
     */
    private void tap(int id) {
        screen.findViewById(id).performClick();
        host.run();
    }

    /**
     * Same as tap, for options menu items.
     */
    private void option(int id) {
        shadowOf(screen).clickMenuItem(id);
        host.run();
    }

    /** Long-presses a row and picks the context menu entry with the given title. */
    private void contextItem(int row, int title) {
        // The row must be a laid-out child, since getChildAt returns null otherwise; the menu
        // comes up as an AlertDialog whose list holds the entry titles.
        ListView list = screen.getListView();
        list.showContextMenuForChild(list.getChildAt(row));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Entries are matched by their title text, so the lookup does not depend on entry order; a
        // missing title fails the test.
        for (int i = 0; i < items.getCount(); i++) {
            if (screen.getString(title).equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
                host.run();
                return;
            }
        }
        fail("no entry " + screen.getString(title));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String shown(int id) {
        // Searches the whole window from the decor view, not only the content view.
        return text(screen.getWindow().getDecorView(), id);
    }

    private String rowTitle(int row) {
        // Reads the row's row_title view, so it checks what the adapter bound, not the item
        // object.
        return text(screen.getListView().getChildAt(row), R.id.row_title);
    }

    /** The info dialog's views, once it shows. */
    private View infoDialog() {
        // Fails if the latest dialog is hidden or is still the progress dialog, which proves the
        // load finished; the returned scroll view is the root for lookups.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(dialog instanceof ProgressDialog);
        return dialog.findViewById(R.id.scrollview);
    }

    @Test
    public void openShowsThePlaylistFromItsArrays() {
        assertEquals(3, screen.getListView().getCount());
        assertEquals("Tone A", rowTitle(0));
        assertEquals("Tone B", rowTitle(1));
        assertEquals("Local Radio", rowTitle(2));
        // Built directly from the arrays: no refresh item, and the service holds this list.
        assertTrue(screen.isPlayingPlaylist());
    }

    @Test
    public void controlsDriveTheServiceAndFollowItsBroadcasts() {
        // The first tone plays at once, and the title view follows the service's broadcasts.
        assertEquals(PlaybackState.Playing, host.audio.getState());
        assertEquals("Tone A", shown(R.id.track_title));
        tap(R.id.pause);
        assertEquals(PlaybackState.Paused, host.audio.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        tap(R.id.play);
        assertEquals(PlaybackState.Playing, host.audio.getState());
        tap(R.id.next);
        assertEquals("Tone B", shown(R.id.track_title));
        tap(R.id.prev);
        // getNowPlayingText gives just the title for a tone.
        assertEquals("Tone A", host.audio.getNowPlayingText());
        assertEquals("Tone A", shown(R.id.track_title));
        assertEquals("0:03", shown(R.id.time_total));

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        host.run();
        // Playback keeps running after the seek, so the position is checked within the same second
        // rather than exactly; anything from 1500 to 1999 ms shows as 0:01.
        assertTrue(host.audio.getPosition() >= 1500 && host.audio.getPosition() < 2000);
        assertEquals("0:01", shown(R.id.time_current));
    }

    @Test
    public void tappingARowPlaysIt() {
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.run();
        assertEquals("Tone B", host.audio.getCurrentItem().getTitle());
        assertEquals(PlaybackState.Playing, host.audio.getState());
        assertEquals("Tone B", shown(R.id.track_title));
    }

    @Test
    public void modesChangeFromIndicatorsAndMenusAndPersist() {
        // Toasts here are matched against literal English text.
        tap(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, host.audio.getPlaylistMode());
        option(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
        option(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, host.audio.getPlaylistMode());

        controller.pause().stop().destroy();
        // A screen built outside the host; after host.run() it must read both modes back from
        // storage and hand the repeat mode to its new playlist.
        Audio82711 again = Robolectric.buildActivity(Audio82711.class).setup().get();
        host.run();
        assertEquals(RepeatMode.ALL_TRACKS, again.getRepeatMode());
        assertEquals(PlaylistMode.SEQUENTIAL, again.getPlayMode());
        assertEquals(RepeatMode.ALL_TRACKS, again.playlist.getRepeatMode());
    }

    @Test
    public void repeatIndicatorCyclesOffOneAllOff() {
        // Three taps from OFF walk ONE_TRACK, ALL_TRACKS and back to OFF.
        String[] toasts = {"Repeating the current song", "Repeating all songs", "Repeat is off"};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < 3; i++) {
            tap(R.id.indicator_repeat_box);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], host.audio.getRepeatMode());
        }
    }

    @Test
    public void trackInfoOfAnAssetShowsProgressThenItsInfo() {
        ListView list = screen.getListView();
        list.showContextMenuForChild(list.getChildAt(0));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the first entry, track info; until host.run() the load has not finished, so the
        // progress dialog is the latest.
        items.performItemClick(null, 0, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        host.run();
        // When the load succeeds, no managed dialog with id 3 is created.
        assertNull(shadowOf(screen).getDialogById(3));
        View info = infoDialog();
        assertEquals("Tone A", text(info, R.id.title_text));
        assertEquals("A one-second tone shipped with the app.", text(info, R.id.description_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void trackInfoOfALiveStreamShowsItsStats() throws IOException {
        // The stream's status page, on this machine as the playlist's stream URL says.
        HttpServer stream = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        stream.createContext("/7.html", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The asserts below show how the fields are used: 3 and 5 become current and
                // unique listeners, 7 the peak, 100 the maximum, 128 the bitrate and the last
                // field the song.
                byte[] page = "<html><body>3,1,7,100,5,128,Evening Song</body></html>".getBytes("UTF-8");
                // The content length is the byte count of the UTF-8 page, which equals its
                // character count here.
                exchange.sendResponseHeaders(200, page.length);
                OutputStream out = exchange.getResponseBody();
                out.write(page);
                out.close();
            }
        });
        stream.start();
        try {
            contextItem(2, R.string.audio_context_menu_track_info);
        } finally {
            // Stopped after contextItem has run the host, so the page was already read; finally
            // frees the port even if the lookup fails.
            stream.stop(0);
        }
        View info = infoDialog();
        String separator = System.getProperty("line.separator");
        // The song is appended to the stream title after an empty line, and the artist line is
        // hidden for a stream.
        assertEquals("Local Radio" + separator + separator + "Evening Song", text(info, R.id.title_text));
        assertEquals("Stream is online" + separator + "Listeners: 3 of 5 unique" + separator
                + "Peak listeners: 7" + separator + "Max listeners: 100" + separator + "Bitrate: 128 kbps",
                text(info, R.id.shoutcast_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void cancellingTrackInfoStopsItsTask() {
        // The loader's work waits until the user has cancelled.
        final List<Runnable> held = new ArrayList<Runnable>();
        // Background work is only queued, so the stream's load cannot complete before the cancel.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                held.add(task);
            }
        });
        ListView list = screen.getListView();
        list.showContextMenuForChild(list.getChildAt(2));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        progress.cancel();
        host.run();
        // The load runs only now, after the cancel, so its late result must be ignored: no info
        // dialog and no managed dialog 3, and the task, item and flag are cleared.
        for (Runnable task : held) {
            task.run();
        }
        host.run();
        assertNull(shadowOf(screen).getDialogById(3));
        assertTrue(ShadowDialog.getLatestDialog() == progress);
        assertNull(screen.trackInfoTask);
        assertNull(screen.trackInfoItem);
        assertFalse(screen.showingTrackInfo);
    }

    @Test
    public void contextMenuSetsTheRingtone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Setting a tone as ringtone writes the default ringtone URI and ends with a RINGTONE_SET
        // broadcast, the last one sent.
        contextItem(0, R.string.audio_context_menu_ringtone);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        assertEquals(P + "SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 1).getAction());

        contextItem(2, R.string.audio_context_menu_alarm_sound);
        // A stream is refused as alarm sound, with a toast.
        assertEquals("A live stream cannot be set as alarm sound", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheTrackFromContextMenuAndActionBar() {
        contextItem(1, R.string.audio_context_menu_share);
        Intent shared = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to Tone B", shared.getStringExtra(Intent.EXTRA_TEXT));

        // The action bar's share item offers the apps that take text, and the one picked gets it.
        MenuBuilder menu = new MenuBuilder(screen);
        assertTrue(screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        SubMenu apps = menu.addSubMenu("share");
        menu.findItem(R.id.share).getActionProvider().onPrepareSubMenu(apps);
        // The first offered app is the activity registered in open(); picking it starts the share
        // aimed at that component, carrying the playing track.
        menu.performItemAction(apps.getItem(0), 0);
        host.run();
        shared = shadowOf(screen).getNextStartedActivity();
        assertEquals(CHAT, shared.getComponent());
        assertEquals("Listening to Tone A", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsStopGoToCurrentAboutAndUp() {
        option(R.id.stop);
        assertEquals(PlaybackState.Stopped, host.audio.getState());
        option(R.id.goto_current_track);
        assertEquals("No track is playing", ShadowToast.getTextOfLatestToast());
        option(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("About Tamir Audio", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        option(android.R.id.home);
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(Main.class.getName(), up.getComponent().getClassName());
        // Up returns to Main with FLAG_ACTIVITY_CLEAR_TOP, so a Main already in the task is
        // brought forward instead of a new one stacked.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void rotationAndRestartKeepTheState() {
        // The info dialog is opened and playback paused before the recreate, so both must survive
        // it.
        contextItem(0, R.string.audio_context_menu_track_info);
        tap(R.id.pause);
        controller.recreate();
        screen = controller.get();
        host.run();
        assertEquals("Tone A", text(infoDialog(), R.id.title_text));
        assertEquals("Tone A", shown(R.id.track_title));
        assertEquals(PlaybackState.Paused, host.audio.getState());
        assertEquals(3, screen.getListView().getCount());

        controller.pause().stop();
        host.run();
        // bound follows the connection: false after stop and true once restart reconnects, and
        // reconnecting leaves the track paused.
        assertFalse(screen.bound);
        controller.restart().start().resume();
        host.run();
        assertTrue(screen.bound);
        assertTrue(screen.isPlayingPlaylist());
        assertEquals(PlaybackState.Paused, host.audio.getState());
    }
}
