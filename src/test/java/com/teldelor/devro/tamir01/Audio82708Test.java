/*
 * Tests Audio82708 in Robolectric through a ScreenHost that opens the screen and runs its audio
 * service, one use per test. Each test starts from a fresh host and screen. Clicks that reach the
 * service are followed by host.run(), so the service's work and the resulting view updates are
 * done before asserting. Where the track info loader matters, AsyncTask's executor is overridden
 * so the background work is held or dropped, and the main looper is idled by hand.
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
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Audio82708 run from the launcher, one test per use. Its playlist is built from its arrays. */
@RunWith(RobolectricTestRunner.class)
public class Audio82708Test {
    private ScreenHost host;
    private ActivityController<Audio82708> controller;
    private Audio82708 screen;

    @Before
    public void open() {
        host = new ScreenHost();
        controller = host.open(Audio82708.class);
        screen = controller.get();
    }

    /**
     * Casts without checking, so it only suits views that are TextViews.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void opensWithItsPlaylistAndPlaysTheFirstTrack() {
        ListView list = screen.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Local Radio", ((AudioItem) list.getAdapter().getItem(2)).getTitle());
        // A fresh start hands the playlist to the service and starts its first track.
        assertEquals(PlaybackState.Playing, host.audio.getState());
        assertEquals("Tone A", text(screen.findViewById(R.id.track_title)));
    }

    @Test
    public void controlsDriveTheService() {
        // Pause shows the play button, and play takes playback back to Playing.
        screen.findViewById(R.id.pause).performClick();
        host.run();
        assertEquals(PlaybackState.Paused, host.audio.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        screen.findViewById(R.id.play).performClick();
        host.run();
        assertEquals(PlaybackState.Playing, host.audio.getState());

        screen.findViewById(R.id.next).performClick();
        host.run();
        assertEquals("Tone B", text(screen.findViewById(R.id.track_title)));
        screen.findViewById(R.id.prev).performClick();
        host.run();
        assertEquals("Tone A", host.audio.getCurrentItem().getTitle());
        assertEquals("0:03", text(screen.findViewById(R.id.time_total)));

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // A user seek to 1500 ms while playback runs, so the position may have moved on by the
        // time it is read, hence at least 1500; the label still reads 0:01 in whole seconds.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        host.run();
        assertTrue(host.audio.getPosition() >= 1500);
        assertEquals("0:01", text(screen.findViewById(R.id.time_current)));
    }

    @Test
    public void tappingARowPlaysIt() {
        ListView list = screen.getListView();
        // The row must be a laid-out child; the item click starts Tone B on the service.
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.run();
        assertEquals("Tone B", host.audio.getCurrentItem().getTitle());
        assertEquals(PlaybackState.Playing, host.audio.getState());
    }

    @Test
    public void repeatIndicatorCyclesAndPersists() {
        // Each click steps the repeat mode OFF, ONE_TRACK, ALL_TRACKS, OFF; only the first and
        // last toasts are checked.
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, host.audio.getRepeatMode());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(screen.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, host.audio.getRepeatMode());

        // The menu sets ALL_TRACKS at once and writes its name to the preferences file read on the
        // next open.
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", screen.getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity",
                Context.MODE_PRIVATE).getString("REPEAT_MODE", null));
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, host.audio.getPlaylistMode());

        // The first screen is destroyed before the second opens, so the new playlist gets both
        // modes from what was saved, not from a live screen.
        controller.pause().stop().destroy();
        Audio82708 again = host.open(Audio82708.class).get();
        assertEquals(RepeatMode.ALL_TRACKS, again.playlist.getRepeatMode());
        assertEquals(PlaylistMode.SHUFFLE, again.playlist.getPlaylistMode());
    }

    @Test
    public void trackInfoShowsAndCancels() {
        screen.onContextItemSelected(ScreenHost.contextItem(6, 0));
        host.run();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Tone A", text(info.findViewById(R.id.title_text)));
        assertEquals("A one-second tone shipped with the app.", text(info.findViewById(R.id.description_text)));
        // An asset has no stream stats, so the shoutcast view is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        // Cancelling the info dialog also clears showingTrackInfo.
        info.cancel();
        host.run();
        assertFalse(screen.showingTrackInfo);

        // Cancelling the progress dialog while the stream's task still runs cancels that task.
        ShadowPausedAsyncTask.overrideExecutor((Executor) new ArrayList<Runnable>()::add);
        screen.onContextItemSelected(ScreenHost.contextItem(6, 2));
        // Idling the main looper lets the screen create and start the task before the field is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // trackInfoTask is cast to AsyncTask so its cancelled flag can still be checked after the
        // screen drops its reference.
        android.os.AsyncTask<?, ?, ?> task = (android.os.AsyncTask<?, ?, ?>) screen.trackInfoTask;
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isCancelled());
        assertNull(screen.trackInfoTask);
        assertNull(screen.pendingTrackInfoItem);
        assertFalse(screen.showingTrackInfo);
    }

    @Test
    public void trackInfoLoaderFollowsTheItemKind() {
        // Both tasks land in held in start order: index 0 is the stream's RemoteInfoTask, index 1
        // the tone's MetadataLoaderTask.
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor((Executor) held::add);
        screen.onContextItemSelected(ScreenHost.contextItem(6, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.trackInfoTask instanceof RemoteInfoTask);
        // The stream load is cancelled before the second request, and its held work is never run.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        screen.onContextItemSelected(ScreenHost.contextItem(6, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.trackInfoTask instanceof MetadataLoaderTask);
        // Only the second task's work runs; its result shows Tone B and clears trackInfoTask.
        held.get(1).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tone B", text(ShadowDialog.getLatestDialog().findViewById(R.id.title_text)));
        assertNull(screen.trackInfoTask);
    }

    @Test
    public void setsAnAlarmSound() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.onContextItemSelected(ScreenHost.contextItem(3, 0));
        host.run();
        // With storage reported as mounted, setting the first tone leaves the alarm default with a
        // URI.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));

        // A stream is refused as notification sound with a toast naming the target sound.
        screen.onContextItemSelected(ScreenHost.contextItem(2, 2));
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesATrack() {
        // The context share uses the row's item (Tone B), while the options share below uses the
        // track playing (Tone A).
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
        // Stop returns playback to Stopped and the current time to 0:00.
        assertEquals("0:00", text(screen.findViewById(R.id.time_current)));

        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        // About opens a dialog, and home starts Main.
        shadowOf(screen).clickMenuItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rotationKeepsTheTrackInfoAndRestartRebinds() {
        screen.onContextItemSelected(ScreenHost.contextItem(6, 1));
        host.run();
        // Recreating with the info dialog open keeps its flag and title in the new instance, which
        // is read again from the controller.
        controller.recreate();
        host.run();
        screen = controller.get();
        assertTrue(screen.showingTrackInfo);
        assertEquals("Tone B", screen.trackInfoTitle);

        // Stopping unbinds from the service and restarting binds again; the next click must then
        // reach the service through the new binding.
        controller.pause().stop();
        host.run();
        assertFalse(screen.isServiceBound);
        controller.restart().start().resume();
        host.run();
        assertTrue(screen.isServiceBound);
        screen.findViewById(R.id.next).performClick();
        host.run();
        assertEquals("Tone B", text(screen.findViewById(R.id.track_title)));
    }
}
