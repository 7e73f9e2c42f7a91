/*
 * Robolectric tests that open Audio82619 through ScreenHost and check, after each user action,
 * what the screen shows and what state host.audio reports. The @Before step builds a fresh host,
 * controller and activity for every test, so no state is shared between tests. Each action is
 * followed by host.run() before the service state is read, and track-info checks drain the main
 * looper instead. One test parks AsyncTask work in a list so that a request is still pending when
 * the user cancels.
 */
package com.teldelor.devro.tamir01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Audio82619 run from the launcher, one test per use. Its playlist is built from its arrays. */
@RunWith(RobolectricTestRunner.class)
public class Audio82619Test {
    /**
     * Rebuilt for every test; its app field is used for started-service checks and its audio field
     * for every playback assertion.
     */
    private ScreenHost host;
    private ActivityController<Audio82619> controller;
    private Audio82619 screen;

    @Before
    public void open() {
        host = new ScreenHost();
        // The controller is kept beside the activity because restartKeepsStateAndPlaylist
        // recreates, pauses and restarts it.
        controller = host.open(Audio82619.class);
        screen = controller.get();
    }

    @Test
    public void opensWithItsPlaylist() {
        ListView list = screen.getListView();
        // Three rows in a fixed order: Tone A, Tone B, and Local Radio at index 2. The other
        // tests' row numbers rely on that order.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Local Radio", ((AudioItem) list.getAdapter().getItem(2)).getTitle());
        // Built directly: no expansion was asked for and the list starts playing once bound.
        assertNull(shadowOf(host.app).peekNextStartedService());
        assertTrue(screen.playlist.isSameAs(host.audio.getPlaylist()));
        // Tone A is row 0, so binding leaves the service on the first item.
        assertEquals("Tone A", host.audio.getCurrentItem().getTitle());
    }

    @Test
    public void controlsDriveTheService() {
        screen.findViewById(R.id.pause).performClick();
        // Every click is followed by host.run() before host.audio is read, here and in the tests
        // below.
        host.run();
        assertEquals(PlaybackState.Paused, host.audio.getState());
        screen.findViewById(R.id.play).performClick();
        host.run();
        assertEquals(PlaybackState.Playing, host.audio.getState());
        assertEquals("Tone A", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());

        screen.findViewById(R.id.next).performClick();
        host.run();
        assertEquals("Tone B", host.audio.getCurrentItem().getTitle());
        screen.findViewById(R.id.prev).performClick();
        host.run();
        assertEquals("Tone A", host.audio.getCurrentItem().getTitle());

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true. 1500 ms lies between one and two
        // seconds, so the label reads 0:01, while the service position may already be past 1500.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        host.run();
        assertTrue(host.audio.getPosition() >= 1500);
        assertEquals("0:01", ((TextView) screen.findViewById(R.id.time_current)).getText().toString());
    }

    @Test
    public void tappingARowPlaysIt() {
        ListView list = screen.getListView();
        // Position 1 with id 1 is the second row, Tone B, which becomes current and starts
        // playing.
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.run();
        assertEquals("Tone B", host.audio.getCurrentItem().getTitle());
        assertEquals(PlaybackState.Playing, host.audio.getState());
    }

    @Test
    public void repeatIndicatorCyclesAndPersists() {
        // Three clicks walk ONE_TRACK, ALL_TRACKS and OFF, each announced by its own toast.
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, host.audio.getRepeatMode());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(screen.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, host.audio.getRepeatMode());

        // The submenu item sets ALL_TRACKS directly, and the enum name is written under
        // REPEAT_MODE in the AudioActivity preferences file.
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
        assertEquals("ALL_TRACKS", screen.getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity",
                Context.MODE_PRIVATE).getString("REPEAT_MODE", null));

        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, host.audio.getPlaylistMode());
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        // This last check reads the mode from the screen, not from the service.
        assertEquals(PlaylistMode.SEQUENTIAL, screen.getPlaylistMode());
    }

    @Test
    public void trackInfoShowsAndCancels() {
        // contextItem(6, n) is followed by track info for row n. Row 0 yields Tone A with its
        // description.
        screen.onContextItemSelected(ScreenHost.contextItem(6, 0));
        host.run();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Tone A", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A one-second tone shipped with the app.",
                ((TextView) info.findViewById(R.id.description_text)).getText().toString());
        // Cancelling the dialog clears showingTrackInfo once the looper has run.
        info.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.showingTrackInfo);

        // The stream's server is slow: its request is still waiting when the user cancels.
        List<Runnable> waiting = new ArrayList<Runnable>();
        // From here tasks are queued in waiting instead of run, so the row-2 request is still
        // pending when the dialog is cancelled.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        screen.onContextItemSelected(ScreenHost.contextItem(6, 2));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel drops both the running task and the pending item.
        assertNull(screen.currentTask);
        assertNull(screen.pendingTrack);
        // The parked task finishes only after the cancel, and its result must not bring the info
        // dialog back.
        waiting.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.showingTrackInfo);
    }

    /** The loader follows the item's kind; without a pending item the request ends in a toast. */
    @Test
    public void trackInfoLoaderFollowsTheItemKind() {
        // Row 2, Local Radio, gets a RemoteInfoTask. Once the looper drains, the title starts with
        // the item's name, the dialog flag is set and currentTask is cleared.
        screen.onContextItemSelected(ScreenHost.contextItem(6, 2));
        assertTrue(screen.currentTask instanceof RemoteInfoTask);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.trackInfoTitle.startsWith("Local Radio"));
        assertTrue(screen.showingTrackInfo);
        assertNull(screen.currentTask);

        // In this screen row 1 gets a MetadataLoaderTask, and its title is exactly the item's
        // title.
        screen.onContextItemSelected(ScreenHost.contextItem(6, 1));
        assertTrue(screen.currentTask instanceof MetadataLoaderTask);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tone B", screen.trackInfoTitle);

        // Showing the getting-info dialog with no pending item has nothing to load, so it ends in
        // the unable toast.
        screen.showDialog(Audio82619.DIALOG_GETTING_TRACK_INFO);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsAnAlarmSound() {
        // External storage is reported mounted before the alarm sound is set from row 0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.onContextItemSelected(ScreenHost.contextItem(3, 0));
        host.run();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));

        // Row 2 is the live stream, so asking for a sound only toasts; the toast names the
        // notification sound.
        screen.onContextItemSelected(ScreenHost.contextItem(2, 2));
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesATrack() {
        // Sharing from row 1 names Tone B, while the options-menu share below uses the current
        // track, Tone A.
        screen.onContextItemSelected(ScreenHost.contextItem(4, 1));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.listening_to, "Tone B"), share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(screen).clickMenuItem(R.id.share);
        share = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getString(R.string.listening_to, "Tone A"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsStopAboutAndUp() {
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.run();
        assertEquals(PlaybackState.Stopped, host.audio.getState());

        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        // After stop there is no current track, so going to it only toasts.
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        shadowOf(screen).clickMenuItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartKeepsStateAndPlaylist() {
        // Row 0's info is shown, then row 1 is asked for and the screen is recreated before
        // host.run(). Afterwards the pending item is still Tone B, the shown info is still Tone A,
        // and the flag holds.
        screen.onContextItemSelected(ScreenHost.contextItem(6, 0));
        host.run();
        screen.onContextItemSelected(ScreenHost.contextItem(6, 1));
        controller.recreate();
        host.run();
        screen = controller.get();
        assertEquals("Tone B", screen.pendingTrack.getTitle());
        assertEquals("Tone A", screen.trackInfoTitle);
        assertTrue(screen.showingTrackInfo);
        assertEquals("Tone A", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());

        // A full stop and restart cycle must keep the three rows and leave the service on this
        // playlist.
        controller.pause().stop();
        host.run();
        controller.restart().start().resume();
        host.run();
        assertEquals(3, screen.getListView().getAdapter().getCount());
        assertTrue(screen.isPlayingThisPlaylist());
    }
}
