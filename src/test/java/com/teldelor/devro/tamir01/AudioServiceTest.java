/*
 * Exercises AudioService directly through its intents and binder, with playback handled by
 * Robolectric's ShadowMediaPlayer. setUp gives an asset, a remote URL and a stream a 1000 ms
 * duration each and builds a three-track playlist from them for the bound service. Tests send
 * actions with send, advance the clock with finishTrack and compare what broadcasts() collected.
 * broadcasts() clears the list after reading it, so each comparison covers only what happened
 * since the last one. The final test runs SetRingtoneService on its own to set default sounds.
 */
package com.teldelor.devro.tamir01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String FOLDER = "Audio82704/playlist_513179_532887_82704";
    private static final String REMOTE = "http://127.0.0.1:8080/Audio82704/tone_b.wav";
    private static final String STREAM = "http://127.0.0.1:8000/stream";

    private Application app;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AssetFileDescriptor asset = app.getAssets().openFd(FOLDER + "/tone_a.wav");
        // ShadowMediaPlayer needs media info registered for each source; MediaInfo(1000, 0) gives
        // a 1000 ms duration and no preparation delay. The asset descriptor is needed only to
        // build the key.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(asset), new MediaInfo(1000, 0));
        asset.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(REMOTE), new MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new MediaInfo(1000, 0));
        // The four arrays run in parallel, one entry per track, so index 0 is the asset Tone A, 1
        // is the remote Tone B and 2 is the stream Radio.
        playlist = new PlaylistExpander(app).setFolder(FOLDER)
                .addTracks(new String[] {"tone_a.wav", REMOTE, STREAM}, new String[] {"Tone A", "Tone B", "Radio"},
                        new String[] {"", "", ""}, new String[] {"asset", "remote", "stream"})
                .build();
        // The screens bind with START and reach the service through its ServiceBinder.
        AudioService created = Robolectric.buildService(AudioService.class).create().get();
        service = (AudioService) ((ServiceBinder) created.onBind(new Intent("com.teldelor.devro.tamir01.audio.action.START"))).getService();
        // assertSame shows that the binder returns the created service, so the calls on service
        // and onStartCommand all reach one instance.
        assertSame(created, service);
        service.setPlaylist(playlist);
        service.refresh();
    }

    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, service.getClass());
        // Integer.MIN_VALUE means no TRACK_INDEX extra, as pause and stop are sent; any other
        // value, even -1, is put in the intent.
        if (trackIndex != Integer.MIN_VALUE) intent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", trackIndex);
        service.onStartCommand(intent, 0, 1);
        // Idling lets the player callbacks run, so state and broadcasts are settled when send
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the playing track run to its end. */
    private void finishTrack() {
        // 1000 ms equals the duration registered in setUp, so the shadow player completes the
        // track and the service takes its next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** The broadcasts since the last call, each as its action's last word plus its main extra. */
    private List<String> broadcasts() {
        List<String> list = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            String action = intent.getAction();
            // An action ending in STATE_CHANGED with STATE Playing becomes "STATE_CHANGED
            // Playing"; extras are always appended in this fixed order.
            String word = action.substring(action.lastIndexOf('.') + 1);
            if (intent.hasExtra("com.teldelor.devro.tamir01.extra.STATE")) word += " " + intent.getStringExtra("com.teldelor.devro.tamir01.extra.STATE");
            if (intent.hasExtra("com.teldelor.devro.tamir01.extra.NOW_PLAYING_TEXT")) word += " " + intent.getStringExtra("com.teldelor.devro.tamir01.extra.NOW_PLAYING_TEXT");
            if (intent.hasExtra("com.teldelor.devro.tamir01.extra.SEEK_POSITION")) word += " " + intent.getIntExtra("com.teldelor.devro.tamir01.extra.SEEK_POSITION", -2);
            if (intent.hasExtra("com.teldelor.devro.tamir01.extra.ERROR_MESSAGE")) word += " " + intent.getStringExtra("com.teldelor.devro.tamir01.extra.ERROR_MESSAGE");
            // Every broadcast the service sends must carry the default category.
            assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
            list.add(word);
        }
        // Clearing means the next call returns only broadcasts sent after this one.
        shadowOf(app).clearBroadcastIntents();
        return list;
    }

    @Test
    public void playSeekPauseResumeAndStopBroadcastTheirStates() {
        // -1 is the play button's index when the playlist has no current track: the first plays.
        send(service.getPlayAction(), -1);
        assertEquals("[TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED Tone A, STATE_CHANGED Preparing, STATE_CHANGED Playing]", broadcasts().toString());
        assertTrue(service.isPlaying() && service.isPrepared() && !service.isStreaming());
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(PlaybackState.Playing, playlist.getPlayerState());
        assertEquals(1000, service.getDuration());
        assertEquals("Tone A", service.getNowPlayingText());

        // A seek sends a single POSITION_CHANGED with the new position and no state change.
        service.seekTo(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[POSITION_CHANGED 400]", broadcasts().toString());
        assertEquals(400, service.getPosition());

        // A paused track is resumed where it was, not started again.
        send(service.getPauseAction(), Integer.MIN_VALUE);
        assertTrue(service.isPaused());
        send(service.getPlayAction(), 0);
        // Resuming sends only Paused and then Playing, with no TRACK_CHANGED, and the position
        // stays at 400.
        assertEquals("[STATE_CHANGED Paused, STATE_CHANGED Playing]", broadcasts().toString());
        assertEquals(400, service.getPosition());

        // Once the resume request is cleared, as a tapped row does, the track starts over.
        send(service.getPauseAction(), Integer.MIN_VALUE);
        service.setResumeRequested(false);
        send(service.getPlayAction(), 0);
        assertEquals(0, service.getPosition());

        send(service.getStopAction(), Integer.MIN_VALUE);
        assertEquals(PlaybackState.Stopped, service.getState());
        // After stop the position is -1 and the player is unprepared, so the next play must
        // prepare again.
        assertEquals(-1, service.getPosition());
        assertFalse(service.isPrepared());

        send(service.getPlayAction(), 2);
        // Index 2 is the stream entry, so the service reports that it is streaming.
        assertTrue(service.isStreaming());
        assertEquals("Radio", service.getCurrentItem().getTitle());
    }

    @Test
    public void tracksAdvanceByTheRepeatAndShuffleRules() {
        send(service.getPlayAction(), 0);
        send(service.getNextAction(), Integer.MIN_VALUE);
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals("Tone B", service.getCurrentItem().getTitle());
        // From track 1 a completion moves to 2; completing the last track with repeat OFF stops
        // and keeps index 2.
        finishTrack();
        assertEquals(2, playlist.getCurrentIndex());
        finishTrack();
        // Without repeat, playback stops after the last track.
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(2, playlist.getCurrentIndex());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
        send(service.getPlayAction(), 2);
        // With ALL_TRACKS the end of track 2 wraps to 0, and previous from 0 wraps back to 2 and
        // keeps playing.
        finishTrack();
        assertEquals(0, playlist.getCurrentIndex());
        send(service.getPreviousAction(), Integer.MIN_VALUE);
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // Called only to discard earlier broadcasts, so the comparison below shows just the
        // replay.
        broadcasts();
        finishTrack();
        assertEquals(2, playlist.getCurrentIndex());
        // ONE_TRACK replays index 2 with the same four broadcasts as a fresh start.
        assertEquals("[TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED Radio, STATE_CHANGED Preparing, STATE_CHANGED Playing]", broadcasts().toString());

        // Shuffled, each track plays once in the playlist's order, then playback stops.
        service.setRepeatMode(RepeatMode.OFF);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        playlist.shuffle();
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        // playlist.order holds the shuffled sequence of indices, and play starts at its first
        // entry.
        send(service.getPlayAction(), playlist.order[0]);
        List<Integer> played = new ArrayList<Integer>();
        // The limit of 4 ends the loop even if playback never stops; the expected list holds
        // exactly the three order entries.
        while (service.isPlaying() && played.size() < 4) {
            played.add(playlist.getCurrentIndex());
            finishTrack();
        }
        assertEquals("[" + playlist.order[0] + ", " + playlist.order[1] + ", " + playlist.order[2] + "]", played.toString());
    }

    @Test
    public void aBadIndexOrAMissingAssetStopsWithAnError() {
        send(service.getPlayAction(), 7);
        // Index 7 is past the three tracks, so the service stops with an error and sends no
        // TRACK_CHANGED.
        assertEquals("[STATE_CHANGED Stopped, ERROR No track at position 7]", broadcasts().toString());

        service.setPlaylist(new PlaylistExpander(app).setFolder(FOLDER)
                .addTracks(new String[] {"missing.wav"}, new String[] {"Gone"}, new String[] {""}, new String[] {"asset"}).build());
        send(service.getPlayAction(), 0);
        // A missing asset reaches Preparing before the error stops it, leaving the service
        // unprepared.
        assertEquals("[TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED Gone, STATE_CHANGED Preparing, STATE_CHANGED Stopped, ERROR Unable to play Gone]", broadcasts().toString());
        assertFalse(service.isPrepared());
    }

    private String setSound(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra("com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_ITEM", item)
                .putExtra("com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_FOLDER", FOLDER)
                .putExtra("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_TYPE", type);
        // onHandleIntent is called directly, and the result is the last word of the newest
        // broadcast, such as RINGTONE_SET or ERROR.
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        String action = sent.get(sent.size() - 1).getAction();
        return action.substring(action.lastIndexOf('.') + 1);
    }

    @Test
    public void aTrackBecomesTheRingtoneOrTheAlarm() throws Exception {
        assertEquals("RINGTONE_SET", setSound(playlist.getItem(0), RingtoneManager.TYPE_RINGTONE));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);

        File file = new File(app.getCacheDir(), "alarm.wav");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {1, 2, 3});
        out.close();
        // A three-byte file in the cache directory, given as a file URI on a REMOTE item, becomes
        // the alarm, and the ringtone must stay as it was.
        assertEquals("RINGTONE_SET", setSound(new AudioItem(Uri.fromFile(file).toString(), "Alarm", "", AudioDescription.REMOTE), RingtoneManager.TYPE_ALARM));
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
        assertFalse(alarm.equals(ringtone));
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        InputStream copy = app.getContentResolver().openInputStream(alarm);
        // Reading the alarm URI yields the file's three bytes, so the alarm serves that file's
        // content.
        assertEquals(3, copy.read(new byte[8]));
        copy.close();

        // A missing asset yields ERROR for the notification type.
        assertEquals("ERROR", setSound(new AudioItem("missing.wav", "Gone", "", AudioDescription.ASSET), RingtoneManager.TYPE_NOTIFICATION));
    }
}
