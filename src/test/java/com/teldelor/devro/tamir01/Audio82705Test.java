/*
 * Drives Audio82705 through Robolectric with a ScreenHost that opens the screen and runs the app's
 * audio service, checking each use against both the service's state and the views. Each test gets
 * a fresh host and screen from the @Before method. After any click that reaches the service,
 * host.run() is called before asserting, so queued work and the updates the views follow have been
 * handled. The helpers read a TextView's text from the screen or from the latest dialog, and most
 * assertions rely on the playlist order: two tones, then a live stream.
 */
package com.teldelor.devro.tamir01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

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

/** Audio82705 run from the launcher, one test per use. Its playlist is built from its arrays. */
@RunWith(RobolectricTestRunner.class)
public class Audio82705Test {
    /**
     * Shared by all tests: host owns the app context and the audio service the assertions query,
     * controller moves the screen through its lifecycle, and screen is the instance it currently
     * holds, which recreate() replaces.
     */
    private ScreenHost host;
    private ActivityController<Audio82705> controller;
    private Audio82705 screen;

    @Before
    public void open() {
        host = new ScreenHost();
        controller = host.open(Audio82705.class);
        screen = controller.get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads from whichever dialog was shown last, so it must be called before any other dialog
     * opens.
     */
    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithItsPlaylistAndPlaysTheFirstTrack() {
        ListView list = screen.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Tone A", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Local Radio", ((AudioItem) list.getAdapter().getItem(2)).getTitle());
        assertEquals(PlaylistStatus.UNKNOWN, Audio82705_PlaylistManager.readStatus(screen));
        assertEquals(PlaybackState.Playing, host.audio.getState());
        assertEquals("Tone A", text(R.id.track_title));
        // Tone A runs three seconds, so the total time label reads 0:03 right after opening.
        assertEquals("0:03", text(R.id.time_total));
    }

    @Test
    public void controlsDriveTheServiceAndTheViewsFollow() {
        screen.findViewById(R.id.next).performClick();
        host.run();
        assertEquals("Tone B", text(R.id.track_title));
        screen.findViewById(R.id.prev).performClick();
        host.run();
        assertEquals("Tone A", host.audio.getCurrentItem().getTitle());

        // Pausing first makes the seek below land exactly: with playback paused the position stays
        // at 1500 ms, and 1500 ms shows as 0:01 because the label counts whole seconds.
        screen.findViewById(R.id.pause).performClick();
        host.run();
        assertEquals(PlaybackState.Paused, host.audio.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Calls the bar's listener as a user drag would, with fromUser true; a plain setProgress
        // call passes false instead.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        host.run();
        assertEquals(1500, host.audio.getPosition());
        assertEquals("0:01", text(R.id.time_current));
        screen.findViewById(R.id.play).performClick();
        host.run();
        assertEquals(PlaybackState.Playing, host.audio.getState());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void tappingARowPlaysIt() {
        ListView list = screen.getListView();
        // getChildAt(1) needs the list to be laid out; the click reaches the screen's item
        // listener, and the asserts show it starts that row on the service.
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.run();
        assertEquals("Tone B", host.audio.getCurrentItem().getTitle());
        assertEquals(PlaybackState.Playing, host.audio.getState());
        assertEquals("Tone B", text(R.id.track_title));
    }

    @Test
    public void indicatorsAndMenusSetPersistedModes() {
        View repeat = screen.findViewById(R.id.indicator_repeat_box);
        // The repeat box steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its
        // own toast, so three clicks from a fresh OFF walk the full circle.
        String[] toasts = {screen.getString(R.string.repeating_current_song),
                screen.getString(R.string.repeating_all_songs), screen.getString(R.string.repeat_is_off)};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < 3; i++) {
            repeat.performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], host.audio.getRepeatMode());
        }

        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, host.audio.getPlaylist().getPlaylistMode());

        // The menu items set modes directly instead of stepping the cycle.
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
        assertEquals(PlaylistMode.SEQUENTIAL, host.audio.getPlaylist().getPlaylistMode());
        Context app = host.app;
        // The mode is stored by name under REPEAT_MODE in the preferences file named after
        // AudioActivity, and a second screen opened on the same host reads it back.
        assertEquals("ALL_TRACKS", app.getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity",
                Context.MODE_PRIVATE).getString("REPEAT_MODE", null));
        assertEquals(RepeatMode.ALL_TRACKS, host.open(Audio82705.class).get().getRepeatMode());
    }

    @Test
    public void trackInfoShowsTheAssetsTagsAndCancelEndsALoad() {
        // Robolectric keys file-descriptor data sources through this transform, so every asset the
        // retriever opens maps to the one key the artist tag is registered under.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        // Opens track info for the first row; host.run() lets the background load finish so the
        // info dialog is the latest one.
        screen.onContextItemSelected(ScreenHost.contextItem(6, 0));
        host.run();
        assertEquals("Tone A", dialogText(R.id.title_text));
        assertEquals("Band", dialogText(R.id.artist_text));
        assertEquals("A one-second tone shipped with the app.", dialogText(R.id.description_text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        // Dismissing with the positive button clears showingTrackInfo, the flag the rotation test
        // shows surviving a recreate.
        assertFalse(screen.showingTrackInfo);

        // The stream's load is held back, and the user cancels the progress dialog meanwhile.
        List<Runnable> held = new ArrayList<Runnable>();
        // Work sent to AsyncTask's executor is only collected, so the stream's load cannot finish
        // before the cancel.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        screen.onContextItemSelected(ScreenHost.contextItem(6, 2));
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.cancel();
        host.run();
        // The loads run only after the cancel, so their late result must be dropped: no info
        // dialog follows, the progress dialog stays the latest, and the task and pending item are
        // cleared.
        for (Runnable load : held) {
            load.run();
        }
        host.run();
        assertFalse(progress.isShowing());
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertNull(screen.infoTask);
        assertNull(screen.pendingInfoItem);
    }

    @Test
    public void streamInfoShowsItsStatsAndAMissingItemAToast() throws Exception {
        // The status page holds comma-separated fields; here 12 and 30 fill the listeners line,
        // and the last field becomes the song, appended to the stream title after an empty line.
        HttpServer server = ScreenHost.streamPage("<body>12,1,40,100,30,128,Band - Song</body>");
        try {
            screen.onContextItemSelected(ScreenHost.contextItem(6, 2));
            host.run();
        } finally {
            // The server is stopped only after host.run(), so the load has already read the page;
            // finally stops it even if the call throws.
            server.stop(0);
        }
        String separator = System.getProperty("line.separator");
        assertEquals("Local Radio" + separator + separator + "Band - Song", dialogText(R.id.title_text));
        assertTrue(dialogText(R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)
                + separator + screen.getString(R.string.metadata_current_listeners, 12, 30)));
        // A stream shows no artist line.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.artist_text).getVisibility());

        // Asking for the info dialog with no loaded item ends in the unable-to-get-track-info
        // toast instead of a dialog.
        screen.showDialog(3);
        host.run();
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsAnAlarmSoundButNotALiveStream() {
        // The alarm sound is set with external storage reported as mounted; afterwards the alarm
        // default has a URI.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.onContextItemSelected(ScreenHost.contextItem(3, 1));
        host.run();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));

        // A live stream is refused as ringtone, and the toast names the target sound.
        screen.onContextItemSelected(ScreenHost.contextItem(1, 2));
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.ringtone)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesATrackAndWhatPlays() {
        screen.onContextItemSelected(ScreenHost.contextItem(4, 2));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // For a stream the shared text is its title followed by its URL; for a tone, as below, the
        // title alone.
        assertEquals(screen.getString(R.string.listening_to, "Local Radio http://127.0.0.1:8000/stream"),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The options share item shares what plays now, Tone A, not a chosen row.
        shadowOf(screen).clickMenuItem(R.id.share);
        share = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getString(R.string.listening_to, "Tone A"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsStopGoToAboutAndUp() {
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.run();
        assertEquals(PlaybackState.Stopped, host.audio.getState());
        assertEquals("0:00", text(R.id.time_current));
        // Stop resets the position, so both the time label and the seek bar return to zero.
        assertEquals(0, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());

        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        // With nothing playing after stop, going to the current track only shows a toast.
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        shadowOf(screen).clickMenuItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rotationAndRestartKeepTheState() {
        screen.onContextItemSelected(ScreenHost.contextItem(6, 1));
        host.run();
        // recreate() builds a new instance, so screen is read again from the controller; the info
        // flag and title carry over, and playback is left running.
        controller.recreate();
        host.run();
        screen = controller.get();
        assertTrue(screen.showingTrackInfo);
        assertEquals("Tone B", screen.trackInfoTitle);
        assertEquals("Tone A", text(R.id.track_title));
        assertEquals(PlaybackState.Playing, host.audio.getState());

        // Stopped, the screen saves no playlist; the service moves on without it meanwhile.
        controller.pause().stop();
        // No started service is queued, which shows the stop sent nothing to the service.
        assertNull(shadowOf(host.app).peekNextStartedService());
        // The service is advanced through its own next action while the screen is stopped; on
        // restart the screen must show Tone B and hold the very playlist object the service has.
        host.audio.onStartCommand(new Intent(host.audio.getNextAction()), 0, 1);
        controller.restart().start().resume();
        host.run();
        assertEquals("Tone B", text(R.id.track_title));
        assertSame(host.audio.getPlaylist(), screen.playlist);
    }
}
