/*
 * Owns a single MediaPlayer and walks a shared Playlist through it. Start-command actions and
 * player callbacks become state changes that are both stored in the playlist and broadcast.
 * Commands arrive in onStartCommand and go to play, pause or stop, or to the playlist's previous
 * or next. Every new track goes through playCurrent, which discards the old player, prepares a new
 * one asynchronously and lets onPrepared start it. Completion asks the playlist to advance and
 * stops at the end; any open failure or player error goes through fail. The prepared flag guards
 * every call that needs a ready player.
 */
package com.teldelor.devro.tamir01;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays a playlist with android.media.MediaPlayer. The screens bind it with the START action
 * (onBind returns a ServiceBinder), hand it their playlist, and drive it with start intents whose
 * actions come from the get*Action getters. Every change goes out as a broadcast with category
 * DEFAULT: STATE_CHANGED (STATE, the name of a PlaybackState; PLAYER_TYPE), TRACK_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED (NOW_PLAYING_TEXT), POSITION_CHANGED (SEEK_POSITION, after a seek) and
 * ERROR (ERROR_MESSAGE). The playlist is kept between bindings.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    static final String ACTION_PLAY = "com.teldelor.devro.tamir01.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.teldelor.devro.tamir01.audio.action.PAUSE";
    static final String ACTION_STOP = "com.teldelor.devro.tamir01.audio.action.STOP";
    static final String ACTION_PREVIOUS = "com.teldelor.devro.tamir01.audio.action.PREVIOUS";
    static final String ACTION_NEXT = "com.teldelor.devro.tamir01.audio.action.NEXT";
    static final String EXTRA_TRACK_INDEX = "com.teldelor.devro.tamir01.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.teldelor.devro.tamir01.extra.PLAYER_TYPE";
    static final String EXTRA_STATE = "com.teldelor.devro.tamir01.extra.STATE";
    static final String EXTRA_SEEK_POSITION = "com.teldelor.devro.tamir01.extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.teldelor.devro.tamir01.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "com.teldelor.devro.tamir01.extra.ERROR_MESSAGE";
    static final String STATE_CHANGED = "com.teldelor.devro.tamir01.broadcast.STATE_CHANGED";
    static final String TRACK_CHANGED = "com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED";
    static final String NOW_PLAYING_TEXT_CHANGED = "com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String POSITION_CHANGED = "com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED";
    static final String ERROR = "com.teldelor.devro.tamir01.broadcast.ERROR";

    private Playlist playlist;
    private MediaPlayer player;
    /** The item handed to the player; null before the first track. */
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * True only between onPrepared and the next release; position, duration and seek read the
     * player only while it is set.
     */
    private boolean prepared;
    /**
     * Worked out per track in playCurrent from the URI text, not from the item's type.
     */
    private boolean streaming;
    /** Set by a pause: a later play of the paused item resumes it instead of starting over. */
    private boolean resumeRequested;
    /**
     * The last player type received in any command; it is repeated on every STATE_CHANGED
     * broadcast.
     */
    private int playerType;
    /**
     * Used only while no playlist is set; once one is, the playlist's own repeat mode is reported
     * instead.
     */
    private RepeatMode repeatMode = RepeatMode.OFF;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;

        if (action != null) {
            // Any non-null action, even an unknown one, refreshes the player type; a missing extra
            // keeps the previous value.
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);

            if (ACTION_PLAY.equals(action)) {
                play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
            } else if (ACTION_PAUSE.equals(action)) {
                pause();
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_PREVIOUS.equals(action)) {
                // Previous and next restart playback only when the playlist reports that it moved;
                // with no playlist they do nothing.
                if (playlist != null && playlist.previous()) playCurrent();
            } else if (ACTION_NEXT.equals(action)) {
                if (playlist != null && playlist.next(AdvanceReason.MANUAL)) playCurrent();
            }
        }
        // START_NOT_STICKY: after the process is killed, the system does not recreate the service
        // until a new start arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Plays the playlist's track at index; -1 means its current track, or the first when it has
     * none. A paused track is resumed while a resume is requested.
     */
    private void play(int index) {
        if (playlist != null && index == -1) {
            // For example, with a valid current index 3, play(-1) replays track 3; with no valid
            // current index it falls back to 0.
            index = playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0;
        }
        // With no playlist the item is null, and the request ends in fail with the index as given.
        AudioItem item = playlist != null ? playlist.getItem(index) : null;

        if (item == null) {
            fail(getString(R.string.audio_service_no_track, index));

        } else if (state == PlaybackState.Paused && resumeRequested && AudioItem.isSame(item, currentItem)) {
            // The index is still stored, because isSame compares content and the same item may sit
            // at another position.
            playlist.setCurrentIndex(index);
            player.start();
            setState(PlaybackState.Playing);

        } else {
            playlist.setCurrentIndex(index);
            playCurrent();
        }
    }

    /**
     * Opens the playlist's current item in a new player. An asset is opened from the playlist's
     * folder; a path or URL goes to the player as it is. Preparing ends in onPrepared.
     */
    private void playCurrent() {
        // The old player is released first, so only one MediaPlayer exists and prepared stays
        // false until the new one is ready.
        releasePlayer();
        currentItem = playlist.getCurrentItem();
        resumeRequested = false;
        String uri = currentItem.getUri();
        // For example, an http URL counts as streaming, while "file:" URIs and plain paths do not.
        streaming = uri.contains("://") && !uri.startsWith("file:");

        // TRACK_CHANGED and the now-playing text go out before Preparing, so screens show the new
        // title while it loads.
        sendBroadcast(newBroadcast(TRACK_CHANGED));
        sendBroadcast(newBroadcast(NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
        setState(PlaybackState.Preparing);

        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        try {
            // An ASSET whose URI starts with "/" is read as a file path rather than from the
            // assets.
            if (currentItem.isAsset() && !uri.startsWith("/")) {
                String folder = playlist.getFolder();
                // For example, folder "rock" and uri "a.mp3" open "rock/a.mp3"; an empty or null
                // folder opens the uri at the asset root.
                AssetFileDescriptor fd = getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
                player.setDataSource(fd);
                fd.close();
            } else {
                player.setDataSource(uri);
            }
            // prepareAsync returns at once; playback starts in onPrepared, or onError reports a
            // failure.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(getString(R.string.audio_service_cannot_play, getNowPlayingText()));
        }
    }

    private void pause() {
        // A pause outside Playing, for example while Preparing, is ignored.
        if (state == PlaybackState.Playing) {
            player.pause();
            resumeRequested = true;
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
        // stopSelf ends the started state; a bound service stays alive until its clients unbind.
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared every time, so prepared never outlives the player it refers to.
        prepared = false;
    }

    /**
     * Stops and reports message; STOPPED goes first, so the message stays on the screens' title.
     */
    private void fail(String message) {
        releasePlayer();
        setState(PlaybackState.Stopped);
        sendBroadcast(newBroadcast(ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    private void setState(PlaybackState newState) {
        state = newState;
        // The playlist mirrors every state change, so screens that read it see the same state as
        // the broadcast.
        if (playlist != null) playlist.setPlaybackState(newState);
        sendBroadcast(newBroadcast(STATE_CHANGED).putExtra(EXTRA_STATE, newState.name()).putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private static Intent newBroadcast(String action) {
        Intent intent = new Intent(action);
        // Receivers must list CATEGORY_DEFAULT in their filters to match, since every category on
        // an intent has to appear in the filter.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        setState(PlaybackState.Playing);
    }

    /**
     * The playlist advances by its repeat and shuffle rules; at its end playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.next(AdvanceReason.AUTOMATIC)) {
            playCurrent();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(getString(R.string.audio_service_cannot_play, getNowPlayingText()));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Carries the position in milliseconds as the player reports it once the seek has landed.
        sendBroadcast(newBroadcast(POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, mp.getCurrentPosition()));
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Called after setPlaylist: the playlist takes over the service's playback state.
     */
    public void refresh() {
        if (playlist != null) playlist.setPlaybackState(state);
    }

    /**
     * False makes the next play start its track from the beginning instead of resuming it.
     */
    public void setResumeRequested(boolean resumeRequested) {
        this.resumeRequested = resumeRequested;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /**
     * True when the current track comes from the network rather than an asset or a file.
     */
    public boolean isStreaming() {
        return streaming;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * The position in milliseconds, or -1 when no track is prepared.
     */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /**
     * The duration in milliseconds, or -1 when no track is prepared.
     */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    /**
     * Seeks the prepared track; POSITION_CHANGED follows when the seek completes.
     */
    public void seekTo(int position) {
        if (prepared) player.seekTo(position);
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * The current item's title, or its URI when it has none; "" before the first track.
     */
    public String getNowPlayingText() {
        if (currentItem == null) return "";
        String title = currentItem.getTitle();
        return title != null && title.length() > 0 ? title : currentItem.getUri();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public RepeatMode getRepeatMode() {
        // With a playlist set, its mode wins; the field only covers the time before one is set.
        return playlist != null ? playlist.getRepeatMode() : repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        // The field is updated too, so a mode chosen before any playlist exists is still reported.
        if (playlist != null) playlist.setRepeatMode(repeatMode);
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    /**
     * Whether a screen starts track 0 on a fresh start. No setting turns it on.
     */
    public boolean shouldAutoplay() {
        return false;
    }

    /**
     * Whether a screen starts track 0 on a fresh start when the service holds another playlist.
     * No setting turns it on.
     */
    public boolean canAutoplay() {
        return false;
    }
}
