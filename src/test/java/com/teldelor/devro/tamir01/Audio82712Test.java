/*
 * Drives the Audio82712 screen under Robolectric, one scenario per test. Each test gets a fresh
 * ScreenHost and activity controller from open(), then acts through clicks, menu items or context
 * items. It reads the outcome from the screen, host.audio, toasts, dialogs or started intents.
 * Whenever an action reaches playback or a loading step, the test calls host.run() and checks
 * state only after it. The lifecycle tests reuse the same controller to recreate, stop and restart
 * the activity, and they take the new instance from controller.get() when state must be read from
 * it.
 */
package com.teldelor.devro.tamir01;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Audio82712 run from the launcher, one test per use. Its playlist is expandable. */
@RunWith(RobolectricTestRunner.class)
public class Audio82712Test {
    private ScreenHost host;
    private ActivityController<Audio82712> controller;
    private Audio82712 screen;

    @Before
    public void open() {
        host = new ScreenHost();
        // The tests use the list and views straight away, so open() must hand back a controller
        // whose activity is already created and showing.
        controller = host.open(Audio82712.class);
        screen = controller.get();
    }

    @Test
    public void opensWithItsExpandedPlaylist() {
        ListView list = screen.getListView();
        // Three rows, the first titled Tone A, together with a SAVED status show that the playlist
        // was expanded and stored before the first assertion.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Tone A", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals(PlaylistStatus.SAVED, Audio82712_PlaylistManager.readStatus(screen));

        shadowOf(screen).clickMenuItem(R.id.refresh);
        // peekNextStartedService reads the queued start request without removing it; only its
        // action is checked here.
        Intent expand = shadowOf(host.app).peekNextStartedService();
        assertEquals("com.teldelor.devro.tamir01.Audio82712.PlaylistManager.action.EXPAND", expand.getAction());
    }

    @Test
    public void controlsDriveTheService() {
        // Each control click is paired with host.run(), and host.audio is read only after it.
        screen.findViewById(R.id.play).performClick();
        host.run();
        assertEquals(PlaybackState.Playing, host.audio.getState());
        assertEquals("Tone A", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());

        // Next and then previous must land on Tone B and back on Tone A, which checks both
        // directions from the first row.
        screen.findViewById(R.id.next).performClick();
        host.run();
        assertEquals("Tone B", host.audio.getCurrentItem().getTitle());
        screen.findViewById(R.id.prev).performClick();
        host.run();
        assertEquals("Tone A", host.audio.getCurrentItem().getTitle());

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a drag would report; the checks
        // below treat 1500 as milliseconds.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        host.run();
        assertTrue(host.audio.getPosition() >= 1500);
        // 1500 ms is 1.5 s, shown in whole seconds, so the current-time label reads 0:01 while the
        // service position is at least 1500.
        assertEquals("0:01", ((TextView) screen.findViewById(R.id.time_current)).getText().toString());

        screen.findViewById(R.id.pause).performClick();
        host.run();
        assertEquals(PlaybackState.Paused, host.audio.getState());
    }

    @Test
    public void tappingARowPlaysIt() {
        ListView list = screen.getListView();
        // performItemClick at position 1 plays the second row, so the service moves to Tone B and
        // starts playing with no separate play click.
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.run();
        assertEquals("Tone B", host.audio.getCurrentItem().getTitle());
        assertEquals(PlaybackState.Playing, host.audio.getState());
    }

    @Test
    public void repeatIndicatorCyclesAndPersists() {
        // The first tap shows the repeating-current-song toast; two more taps bring the mode back
        // to OFF, so three taps complete the cycle.
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(screen.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, host.audio.getRepeatMode());

        // The menu item sets the service mode and also stores the enum name under REPEAT_MODE in
        // the AudioActivity preferences file.
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
        assertEquals("ALL_TRACKS", screen.getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity",
                Context.MODE_PRIVATE).getString("REPEAT_MODE", null));

        // The shuffle box reports through a toast and switches the screen's own playlist to
        // SHUFFLE.
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
    }

    @Test
    public void trackInfoShowsAndCancels() {
        // The second argument selects the row, so 0 opens the info dialog for Tone A after
        // host.run().
        screen.onContextItemSelected(ScreenHost.contextItem(6, 0));
        host.run();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Tone A", ((TextView) info.findViewById(R.id.title_text)).getText().toString());

        // Only the main looper is idled, never host.run(), so the dialog is cancelled before the
        // row 2 request is run through; cancelling must clear both fields below.
        screen.onContextItemSelected(ScreenHost.contextItem(6, 2));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.trackInfoTask);
        assertNull(screen.pendingTrack);
    }

    @Test
    public void setsAnAlarmSound() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is reported as mounted first, and row 0 then becomes the default alarm
        // sound.
        screen.onContextItemSelected(ScreenHost.contextItem(3, 0));
        host.run();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));

        // Row 2 is a live stream, so the request ends in a toast built from
        // unable_to_set_live_stream and the ringtone label, and no sound is set.
        screen.onContextItemSelected(ScreenHost.contextItem(1, 2));
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.ringtone)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesATrack() {
        screen.onContextItemSelected(ScreenHost.contextItem(4, 1));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is listening_to filled with the title, a space and the track URL.
        assertEquals(screen.getString(R.string.listening_to, "Tone B http://127.0.0.1:8080/Audio82712/tone_b.wav"),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The share menu item also starts ACTION_SEND, without choosing a row first.
        shadowOf(screen).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_SEND, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void optionsStopAboutAndUp() {
        screen.findViewById(R.id.play).performClick();
        host.run();
        // Play followed by the stop item leaves the service Stopped, and the screen then reports
        // no current track.
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.run();
        assertEquals(PlaybackState.Stopped, host.audio.getState());

        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        // About shows a dialog, and the Up item starts Main.
        shadowOf(screen).clickMenuItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rotationWhileAnAssetsInfoLoadsBeforeThePlaylist() {
        // Info is requested and the activity recreated before host.run(), so the result must reach
        // the new instance's dialog.
        screen.onContextItemSelected(ScreenHost.contextItem(6, 0));
        controller.recreate();
        // Android shows the restored progress dialog again before the playlist is loaded.
        controller.get().showDialog(3);
        host.run();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Tone A", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void restartKeepsStateAndSavedPlaylist() {
        // The pendingTrack for row 1 must survive recreate, and it is read from the new activity.
        screen.onContextItemSelected(ScreenHost.contextItem(6, 1));
        controller.recreate();
        host.run();
        screen = controller.get();
        assertEquals("Tone B", screen.pendingTrack.getTitle());

        // Pausing and stopping leaves the playlist SAVED; restarting then lists all three rows
        // again.
        controller.pause().stop();
        host.run();
        assertEquals(PlaylistStatus.SAVED, Audio82712_PlaylistManager.readStatus(screen));
        controller.restart().start().resume();
        host.run();
        assertEquals(3, screen.getListView().getAdapter().getCount());
    }
}
