/*
 * Shows a playlist of audio tracks as a list screen. From it the user can play, pause, skip,
 * shuffle, repeat, share, cache, inspect tracks and set them as phone sounds, and the screen
 * mirrors playback from a bound AudioService. onCreate either builds the playlist at once from
 * resource arrays or, when the playlist is expandable, asks Audio82711_PlaylistManager to load or
 * expand it; PlaylistManagerReceiver then installs the result. onStart binds the audio service and
 * registers three receivers, and onStop unbinds, unregisters and saves an expandable playlist.
 * Commands reach the service as intents through startService. The seek bar, title and buttons are
 * refreshed from the service directly or from its broadcasts. Shuffle and repeat choices are
 * stored in the shared preferences file com.teldelor.devro.tamir01.AudioActivity and read back
 * from there on every query.
 */
package com.teldelor.devro.tamir01;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio82711
        extends
        SherlockListActivity
        implements
        View.OnClickListener {

    static boolean resumeOnConnect = true;

    /**
     * Static, so every instance of the activity shares it. onCreate asks it with the key "classic"
     * and passes the answer as the last argument of ActionBarHelper.setupActionBar.
     */
    private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();
    /**
     * -1 means "not resolved yet". onCreate fills it once from ActionBarHelper.getThemeStyle. It
     * is then used to theme the action bar and to pick the app name used in share text.
     */
    int themeStyle = -1;

    /**
     * Result of Playlist.isExpandable for the track arrays. It is written to and read from the
     * saved instance state, and it decides whether onRestart reloads and onStop saves through the
     * playlist manager.
     */
    private boolean playlistExpandable;

    /**
     * Playlist behind the list adapter. It is package-visible because PlaylistManagerReceiver
     * replaces it when a load or expansion finishes. It can be null until then, so every use here
     * checks it first.
     */
    Playlist playlist;

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Set by AltCacheServiceConnection. Whenever it is null, the download and delete actions fall
     * back to starting AudioCacheService with an intent instead of calling it.
     */
    AudioCacheService cacheService;

    boolean cacheBound;

    /**
     * True only when onCreate ran without saved state. refreshList reads it once to decide on
     * auto-play and then clears it, so a recreated activity never auto-plays.
     */
    boolean initialSelect;

    /**
     * Set true when the activity hands over a non-configuration instance and reset to false in
     * every onPause.
     */
    private boolean retainingConfig;

    /**
     * Added to list positions to turn them into playlist indexes in the click and context-menu
     * handlers. For example, an offset of 2 makes row 3 refer to playlist index 5.
     */
    private int listOffset;

    /**
     * List scroll state saved in onSaveInstanceState and picked up by onRestoreInstanceState.
     * onResume applies it once and then sets it back to null.
     */
    private Parcelable listState;

    /**
     * Refresh item of the options menu. It is null before the menu is created or when the menu
     * drops the refresh action, and showRefreshProgress must then defer through
     * startProgressPending.
     */
    private MenuItem refreshItem;
    private ImageView backgroundImage;

    /**
     * Records a request to show refresh progress made while refreshItem was still null.
     * onCreateOptionsMenu honours it once the item exists, and it is saved across recreation.
     */
    private boolean startProgressPending;

    /**
     * Whether the options menu keeps its refresh action. It is set for expandable playlists and
     * saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation, and AudioServiceReceiver compares it with the no-track string.
     */
    String statusText;
    private TextView timeTotal;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Looked up again on each updateSeekBar call. onStop clears it, and AudioServiceReceiver skips
     * position updates while it is null.
     */
    SeekBar seekBar;

    TextView timeCurrent;
    /**
     * When true, dialog 2 is filled from the track fields below. It is saved across recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog. It is saved only while that dialog is
     * showing.
     */
    int trackInfoScrollY;
    /**
     * Metadata shown by dialog 2 (title, album, artist, year, shoutcast and description). All of
     * it is saved under TrackInfo* keys and restored in onCreate.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Item whose info is being fetched. onPrepareDialog reads it to start the task and clears it
     * when the asset cannot be opened. It is saved as "GettingTrackInfo", and when set at start-up
     * the playlist load is asked for with a max age of 0.
     */
    AudioItem trackInfoItem;


    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private AudioServiceReceiver audioServiceReceiver;

    /**
     * A single Toast reused by showToast: each new message replaces the text of the same toast
     * instead of making a new one.
     */
    private Toast toast = null;

    /**
     * bound is true while the service connection is live. bindRequested stops onStart and
     * playTrack from calling bindService twice before the connection reports back. onStop unbinds
     * if either flag is set and clears both.
     */
    boolean bound = false;
    private boolean bindRequested = false;

    AudioService audioService;
    /**
     * Feature switches, all true here. They decide which context-menu entries exist, which context
     * actions run, and whether the share menu item is kept.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    boolean timeVisible = false;
    /**
     * Created with no looper argument, so it posts to the thread that built the activity.
     * onPrepareDialog uses it to report track-info failures after the current call returns.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int rotation = -1;

    /**
     * The same connection object must be passed to unbindService as was given to bindService. That
     * is why it is a field and not created on each call.
     */
    private ServiceConnection audioConnection = new AltAudioServiceConnection(
            this);
    private ServiceConnection cacheConnection = new AltCacheServiceConnection(
            this);

    /**
     * Started by startTimeIndicator when playback pauses and stopped by stopTimeIndicator on every
     * other state.
     */
    ItemLoader timeBlinker = new ItemLoader(
            new AltVisibilityBlinkRunnable(this));
    /**
     * Posted on the seek bar one second later by updateSeekBar while the service is playing.
     */
    Runnable progressRunnable = new AltProgressUpdateRunnable(this);
    /**
     * Current track-info task. onDestroy cancels it so a late result does not reach a destroyed
     * activity.
     */
    AudioLoadTask trackInfoTask;
    AudioLoadTask playlistLoadTask;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheStatusTask cacheStatusTask;

    /**
     * Builds the share/"listening to" text for one item and returns it wrapped in
     * R.string.listening_to. A null item, or one with neither title nor URI, contributes an empty
     * description.
     */
    private String describeTrack(final AudioItem item) {
        String desc = "";

        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                desc = title;

                final String trackArtist = item.getArtist();
                final String trackAlbum = item.getAlbum();
                final String trackYear = item.getYear();
                final boolean hasArtist = trackArtist != null
                        && trackArtist.length() > 0;
                final boolean hasAlbum = trackAlbum != null
                        && trackAlbum.length() > 0;
                final boolean hasYear = trackYear != null
                        && trackYear.length() > 0;
                // Parentheses are added only when at least one of artist, album or year is
                // non-empty, and ", " goes only between parts that are present. Example: title
                // "Song", no artist, album "LP", year "1999" gives "Song (LP, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    StringBuilder sb = new StringBuilder(desc);
                    sb.append(" (");
                    if (hasArtist) {
                        sb.append(trackArtist);
                        if (hasAlbum) {
                            sb.append(", ").append(trackAlbum);
                        }
                        if (hasYear) {
                            sb.append(", ").append(trackYear);
                        }
                    } else if (hasAlbum) {
                        sb.append(trackAlbum);
                        if (hasYear) {
                            sb.append(", ").append(trackYear);
                        }
                    } else if (hasYear) {
                        sb.append(trackYear);
                    }
                    sb.append(")");
                    desc = sb.toString();
                }

                // Remote items also carry their URI after a space, so the shared text points to
                // the stream or file.
                if (item.isRemote()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += item.getUri();
                }
            } else {
                // An item without a title is described by its URI alone. If the URI is empty too,
                // the description stays "".
                String path = item.getUri();
                if (path != null && path.length() > 0) {
                    desc = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, desc);
    }

    /** Whether the cache already holds a file for the given URI. */
    boolean isCached(final String uri) {
        // Returns false without touching the file system when the cache service is unbound or the
        // URI is null or empty. Otherwise it checks whether the path the cache service maps the
        // URI to exists.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        // No request codes are handled here; every result goes to the superclass.
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told before super.onBackPressed runs, since the superclass may finish
        // the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }
    /**
     * Dispatches the music-control buttons by view id. A null view or an unknown id does nothing.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // The service is given this playlist and refreshed before the play intent, so
                // TRACK_INDEX refers to this list. The index is 0 when there is no playlist.
                // Nothing happens while the service is unbound.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", index);
                    intent.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this same playlist, it moves to the previous track
                // itself. Otherwise only the local current index moves, and the adapter is told so
                // that the highlighted row changes.
                if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL. The new mode is
                // persisted and announced by a toast.
                if (getPlayMode() == PlaylistMode.SEQUENTIAL) {
                    setPlayMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlayMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. Each step is
                // persisted, applied to the service and playlist, and announced.
                final RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the adapter position given by onCreateContextMenu, and the group id
     * picks the action. Every recognised group counts as handled even when its preconditions fail,
     * so only unknown groups reach the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        int position = item.getItemId();
        int groupId = item.getGroupId();
        boolean handled = false;
        if (position != -1) {
            // Turns the adapter position into a playlist index. For example, with listOffset 0,
            // row 4 stays index 4.
            position += listOffset;
            switch (groupId) {
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        // Only cacheable items that are not live streams are downloaded. A bound
                        // cache service is called directly; otherwise AudioCacheService is started
                        // with a DOWNLOAD intent carrying the URI and AUTOPLAY true, so the
                        // request goes through without a binding.
                        if (selected != null
                                && selected.isCacheable()
                                && !selected.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selected.getUri(),
                                        false, true);
                            } else {
                                final Intent intent = new Intent(
                                        "com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.teldelor.devro.tamir01.extra.FROM_URI",
                                        selected.getUri());
                                intent.putExtra(
                                        "com.teldelor.devro.tamir01.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 12: // download only
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        // Same checks and fallback as download-and-play, but the intent sets
                        // AUTOPLAY to false.
                        if (selected != null
                                && selected.isCacheable()
                                && !selected.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selected.getUri(),
                                        false, false);
                            } else {
                                final Intent intent = new Intent(
                                        "com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.teldelor.devro.tamir01.extra.FROM_URI",
                                        selected.getUri());
                                intent.putExtra(
                                        "com.teldelor.devro.tamir01.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13: // stop download
                    // Cancelling needs the bound cache service: there is no intent fallback, so
                    // nothing happens while it is unbound.
                    if (playlist != null && cacheService != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            cacheService.cancelDownload(selected.getUri());
                        }
                    }
                    handled = true;
                    break;
                // Group 14 takes the same path as play.
                case 14:
                    playTrack(position);
                    handled = true;
                    break;
                case 15: // play
                    playTrack(position);
                    handled = true;
                    break;
                case 16: // pause
                    // Acts only when the chosen row is the current track of the playlist the
                    // service holds. Resume is switched off before the pause intent is sent.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService
                                .getPlaylist())
                                && playlist
                                .isCurrentIndex(position)) {
                            audioService
                                    .refresh();
                            audioService.setResumeRequested(false);
                            final Intent intent = new Intent(
                                    audioService.getPauseAction(),
                                    null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;

                case 17: // stop
                    // Same guard as pause: only the current track of the service's playlist can be
                    // stopped from its row.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService
                                .getPlaylist())
                                && playlist
                                .isCurrentIndex(position)) {
                            audioService
                                    .refresh();
                            audioService.setResumeRequested(false);
                            final Intent intent = new Intent(
                                    audioService.getStopAction(),
                                    null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case 18: // reset
                    // For the current track, playback seeks to 0 and the cached progress for its
                    // URI is set to 0. For any other row, only the cached progress is reset.
                    // changed stays false when the cache service is missing too, which skips the
                    // redraw.
                    if (audioService != null && playlist != null) {
                        boolean changed = true;
                        if (playlist.isSameAs(audioService
                                .getPlaylist())
                                && playlist
                                .isCurrentIndex(position)) {
                            audioService
                                    .refresh();
                            audioService.setResumeRequested(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService
                                        .setProgress(playlist.getItemUri(position),
                                                0);
                            }
                        } else if (cacheService != null) {
                            cacheService.setProgress(
                                    playlist.getItemUri(position),
                                    0);
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;

                case 19: // delete
                    // Deletes the cached copy of the chosen item, through the bound service or by
                    // starting AudioCacheService with a DELETE intent when unbound.
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(selected.getUri());
                            } else {
                                final Intent intent = new Intent(
                                        "com.teldelor.devro.tamir01.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.teldelor.devro.tamir01.extra.FROM_URI",
                                        selected.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                case 1: // ringtone
                    // Groups 1, 2 and 3 map to the ringtone, notification and alarm types of
                    // RingtoneManager. setAsSound does the checks and reports problems by toast.
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;

                case 2: // notification
                    if (notificationEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;

                case 3: // alarm
                    if (alarmEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;

                case 4: // share
                    // Shares plain text through ACTION_SEND. The text comes from describeTrack and
                    // falls back to "listening to" plus the app name when empty. A missing item or
                    // playlist only shows a toast.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(position);
                            if (selected != null) {
                                String desc = describeTrack(selected);
                                if (desc.length() == 0) {
                                    desc = getString(
                                            R.string.listening_to,
                                            ActionBarHelper
                                                    .getAppName(this, themeStyle));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(
                                        android.content.Intent.EXTRA_TEXT,
                                        desc);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;

                case 6: // track info
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            selected.getTrackType().isLiveStream();
                            // trackInfoItem must be set before showDialog(3), because
                            // onPrepareDialog reads it to decide which loader task to start.
                            trackInfoItem = selected;
                            // dialog 3: progress while the track info loads
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
            }
        }
        // Only unrecognised groups, or a position of -1, fall through to the superclass.
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Order matters here: the content view comes before any findViewById, the theme before the
     * action bar, and the restored flags before the choice of how to load the playlist, since
     * trackInfoItem and showingTrackInfo change the requested max age.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // inflate the music controls into their placeholder
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated music controls keep the id from their own layout
            // root.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated
                        .findViewById(R.id.track_title);
                if (titleView != null) {
                    // If the colour cannot be parsed, the title keeps the colour set by its
                    // layout.
                    try {
                        int color = ColorParser.parseColor("#bebebe");
                        titleView.setTextColor(color);
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }
        // Each control is looked up only if not already cached and wired to this activity's
        // onClick. Missing views are skipped.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton btn = (ImageButton) findViewById(R.id.prev);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton) findViewById(R.id.next);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeStyle(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    homeAsUpPolicy.resolveHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        final ListView listView = getListView();

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio82711_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        // Restores the keys written by onSaveInstanceState. Absent boolean keys leave the field
        // defaults untouched.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ShowingTrackInfo")) {
                showingTrackInfo = savedInstanceState
                        .getBoolean("ShowingTrackInfo");
            }
            if (savedInstanceState.containsKey("GettingTrackInfo")) {
                trackInfoItem = savedInstanceState
                        .getParcelable("GettingTrackInfo");
            }

            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
                    0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // setTrackTitle also stores the text back into statusText, so the restored title
                // survives the next save.
                setTrackTitle(statusText);
            }

            if (savedInstanceState
                    .containsKey("StartProgressWhenActionReady")) {
                startProgressPending = savedInstanceState
                        .getBoolean("StartProgressWhenActionReady");
            }
            if (savedInstanceState.containsKey("NeedRefreshAction")) {
                needRefreshAction = savedInstanceState
                        .getBoolean("NeedRefreshAction");
            }
            if (savedInstanceState.containsKey("PlaylistIsExpandable")) {
                playlistExpandable = savedInstanceState
                        .getBoolean("PlaylistIsExpandable");
            }
        }

        initialSelect = savedInstanceState == null;
        // If the manager is already loading or expanding, for example a request begun before a
        // rotation, no new request is made. Expandability is computed only on a fresh start, and
        // the progress indicator is shown if an expansion is under way.
        if (Audio82711_PlaylistManager
                .isLoadingOrExpanding(this)) {

            if (savedInstanceState == null) {
                playlistExpandable = Playlist
                        .isExpandable(
                                this,
                                R.array.Audio82711_track_types,
                                R.array.Audio82711_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio82711_PlaylistManager
                    .isExpanding(this)) {
                showRefreshProgress();
            }
        } else {

            playlistExpandable = Playlist
                    .isExpandable(
                            this,
                            R.array.Audio82711_track_types,
                            R.array.Audio82711_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is 0 while track info is pending or showing, and otherwise one day:
                // 24 × 60 × 60 × 1000 = 86,400,000 ms. It is sent to the manager as
                // MAX_AGE_MILLISECS.
                final long maxAge = trackInfoItem != null || showingTrackInfo ? 0
                        : 24 * 60 * 60 * 1000;
                requestLoad(maxAge);
            } else {
                // A non-expandable playlist is built at once from the file, title, description and
                // type arrays, using the stored shuffle and repeat modes, and shown straight away.
                playlist = new PlaylistExpander(
                        this)
                        .setFolder(
                                "Audio82711/playlist_513179_532887_82711")
                        .addTracks(
                                this,
                                R.array.Audio82711_track_files,
                                R.array.Audio82711_track_titles,
                                R.array.Audio82711_track_descriptions,
                                R.array.Audio82711_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlayMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(this);

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }
    /**
     * Adds entries only for a valid playlist index. The item id is the raw adapter position,
     * without listOffset, because onContextItemSelected adds the offset itself.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast assumes the menu comes from the list view registered in onCreate.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int pos = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem item = playlist.getItem(pos);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only on devices that report telephony.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    
    /**
     * The Activity keeps a created dialog per id and calls onPrepareDialog before each showing, so
     * creation only builds the views and onPrepareDialog fills them.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        // 0: about, 2: track info, 3: loading track info
        switch (id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case 2:
                // trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach
                // the dialog's fields.
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new LegacyOkListener(this))
                        .setOnCancelListener(
                                new LegacyCancelListener(this)).create();
                break;

            case 3:
                ProgressDialog progressdialog = new ProgressDialog(this);
                dialog = progressdialog;
                progressdialog
                        .setMessage(getString(R.string.getting_track_info));
                progressdialog.setIndeterminate(true);
                progressdialog
                        .setOnCancelListener(new LegacyCancelTaskListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }
    

    /**
     * The share provider gets an intent built from the state at this moment, and it stays until
     * the menu is rebuilt.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu options) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, options);
        if (shareMenuEnabled) {
            MenuItem shareItem = options.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            options.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, options);
        // refreshItem is captured now, so a progress request made before the menu existed can be
        // applied. Without a refresh action, the item is removed and refreshItem cleared.
        if (needRefreshAction) {
            refreshItem = options.findItem(R.id.refresh);
            if (startProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            options.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(options);
    }
    /**
     * Cancels a running info task so its result does not reach a destroyed activity, and drops the
     * background drawables so the image can be released.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    @Override
    protected void onListItemClick(final ListView listView, final View view,
                                   final int position, final long id) {
        // Negative indexes are ignored, and the superclass is called in every case.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        // The shuffle cases leave handled false, so after switching mode the item also goes to
        // ActionBarHelper and the superclass. Repeat cases count as handled only when a playlist
        // exists.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshList can restore it
                // when the new playlist arrives.
                saveListState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlayMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlayMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService currentService = audioService;
                }
                // This path always ends with the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saves the scroll position, current track and player state to preferences every time the
        // activity leaves the foreground.
        saveListState();

        retainingConfig = false;
    }
    /**
     * Dialog 3 starts the fetch of track info for trackInfoItem. Dialog 2 copies the fetched
     * fields into its views.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each task is stored in trackInfoTask so onDestroy can cancel it.
        if (id == 3) {
            final AudioItem item = trackInfoItem;
            if (item != null) {
                // For live streams, the info comes from RemoteInfoTask, given the stream URL.
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    final AltStreamInfoCallback callback = new AltStreamInfoCallback(
                            this, item);
                    final RemoteInfoTask task = new RemoteInfoTask(callback);
                    trackInfoTask = task;
                    final String url = item.getUri();
                    task.execute(url);
                } else {
                    trackInfoItem = item;
                    final LegacyTrackInfoCallback2 callback = new LegacyTrackInfoCallback2(
                            this, item);
                    // Assets are opened from the APK under the playlist folder, or under the
                    // default folder when there is no playlist. Example: folder
                    // "Audio82711/playlist_513179_532887_82711" and URI "a.mp3" open
                    // "Audio82711/playlist_513179_532887_82711/a.mp3".
                    if (item.isAsset()) {
                        final MetadataLoaderTask task = new MetadataLoaderTask(
                                callback);
                        trackInfoTask = task;
                        try {
                            String path = item.getUri();
                            final String folder = playlist != null ? playlist.getFolder() : "Audio82711/playlist_513179_532887_82711";
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            task.execute(afd);
                        } catch (IOException ioex) {
                            // On failure, task and item are cleared so nothing looks pending, and
                            // the report is posted to run after this call returns.
                            ioex.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new LegacyTrackInfoRunnable(
                                        this, item));
                            }
                        }
                    } else {
                        // Any other local item is read by filename through FileInfoTask.
                        final FileInfoTask task = new FileInfoTask(
                                callback);
                        trackInfoTask = task;
                        final String filename = item.getUri();
                        task.execute(filename);
                    }
                }
            } else if (handler != null) {
                // With no item to describe, LegacyUnableToGetInfoToast is posted instead of being
                // run inline.
                handler.post(new LegacyUnableToGetInfoToast(this));
            }
        } else if (id == 2) {
            // Each field has a heading, a line and a text view. All three are shown when the value
            // is non-empty and set to GONE otherwise, so empty fields take no space. The title
            // alone falls back to the no-title string.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        textView.setText(trackTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView
                        .findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view, not run inline, so it runs on a later
                            // turn of the message loop after the description text has been set.
                            scrollView.post(new LegacyScrollRunnable(this,
                                    scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes, so the menu
     * reflects the preferences each time it opens. The default case maps any unlisted repeat mode
     * to the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleOptionsMenu = item.getSubMenu();
            if (shuffleOptionsMenu != null) {
                PlaylistMode playMode = getPlayMode();
                int id = playMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                item = shuffleOptionsMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatOptionsMenu = item.getSubMenu();
            if (repeatOptionsMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int id;
                switch (repeatMode) {
                    default:
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                item = repeatOptionsMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are reconciled. A manager status of EXPANDED triggers a new
        // expansion, SAVED triggers a load with a one-day max age, and any other status changes
        // nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio82711_PlaylistManager
                    .readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestLoad(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept in listState and applied in onResume, which then clears it so it is used once.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys written here match those read in onCreate and onRestoreInstanceState. Renaming one
        // side alone loses that state.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is saved only while the track info dialog is showing and its
        // scroll view exists.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady",
                startProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getPlayerType(this);

        // Binds once per start. BIND_AUTO_CREATE creates the service if needed, and bindRequested
        // blocks a second bind until onStop clears it.
        if (!bound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent(
                    "com.teldelor.devro.tamir01.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only if its field is null, so repeated starts do not
        // register it twice. onStop unregisters it and nulls the field again.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.teldelor.devro.tamir01.broadcast.STATE_CHANGED");
            filter.addAction("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED");
            filter.addAction("com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED");
            filter.addAction("com.teldelor.devro.tamir01.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.teldelor.devro.tamir01.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Runs last so the seek bar reflects whatever state the service already has.
        updateSeekBar();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable
                && !Audio82711_PlaylistManager
                .isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
        }

        // Unbinds when a bind was requested even if the connection never reported, and resets both
        // flags so the next onStart binds again.
        if (bound || bindRequested) {
            unbindService(audioConnection);
            bound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clearing trackTitleView makes the next updateSeekBar re-set the title from the service.
        // hideRefreshProgress also drops any pending progress request.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
    /**
     * Takes a position in the list adapter, which must be set, and makes it the current index. The
     * service gets this playlist and a play intent for that index. It binds first if needed,
     * otherwise it refreshes the seek bar at once. Clearing trackTitleView makes updateSeekBar
     * re-set the title.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem selected = (AudioItem) getListAdapter().getItem(position);
        if (selected != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setResumeRequested(false);

                final Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", position);
                startService(intent);
                trackTitleView = null;
                if (!bound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }
    /**
     * Hands a newly loaded playlist to the service while keeping the track the service is on. If
     * the service's playlist differs from this.playlist and is not the same list as the new one,
     * the method returns without touching the service.
     */
    void applyPlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.refreshState();
                boolean syncCurrentTrack = !oldPlaylist
                        .isEqualTo(this.playlist);
                if (syncCurrentTrack) {
                    if (!oldPlaylist
                            .isSameAs(playlist)) {
                        return;
                    }
                    // The old index is kept only if its item is still what the service plays.
                    // Otherwise the service's current item is looked up in the new list by item,
                    // then by URI. Example: the service plays URI "x", which was index 4 before;
                    // if "x" is now at index 2, the new playlist's current index becomes 2.
                    int currentIndex = oldPlaylist.getCurrentIndex();
                    AudioItem currentItem = null;
                    if (currentIndex != -1) {
                        currentItem = oldPlaylist
                                .getItem(currentIndex);
                        if (!AudioItem.isSame(currentItem, audioService
                                .getCurrentItem())) {
                            currentIndex = -1;
                            currentItem = null;
                        }
                    }
                    if (currentIndex == -1) {
                        currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = playlist.indexOf(currentItem);
                            if (currentIndex == -1) {

                                currentIndex = playlist
                                        .indexOfUri(currentItem.getUri());
                            }
                        }
                    }
                    if (playlist.isValidIndex(currentIndex)) {
                        playlist.setCurrentIndex(currentIndex);
                    }
                }
                // The new playlist takes the service's playback state, so row indicators match
                // before the service refresh.
                playlist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(playlist);
            audioService.refresh();
        }
    }
    /**
     * Names a RingtoneManager type for messages. Any other type throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);

            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);

            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);

            default:
                throw new IllegalArgumentException("Invalid type: "
                        + ringtoneType);
        }
    }
    /**
     * Setting a sound needs mounted external storage, a playlist and a valid item. Live streams
     * are refused, and ringtones are refused without telephony. Otherwise SetRingtoneService gets
     * the item, its folder and the type, and answers through broadcasts that SetRingtoneReceiver
     * listens for.
     */
    private void setAsSound(final int position, final int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            AudioItem selectedItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }
                if (selectedItem != null) {
                    if (selectedItem.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony()
                            && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        final Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra(
                                "com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_ITEM",
                                selectedItem);
                        intent.putExtra(
                                "com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra(
                                "com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The view is looked up only until it is found; a missing view makes the call do nothing.
     */
    private void setTotalTime(final String time) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }
    /**
     * Puts the seek bar at 0 and the current time at "0:00" after playback stops.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    void setCurrentTime(final String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }
    /**
     * statusText is updated even when the title view cannot be found, so the text is still saved
     * and compared later.
     */
    final void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE counts as none.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasTelephony = tm == null
                || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasTelephony;
    }

    /**
     * Always returns a non-null ACTION_SEND intent. It prefers the service's now-playing text when
     * the service is prepared, skipping the no-track string, and appends a remote URI. Without a
     * prepared service it describes the playlist's current item. It falls back to the app name
     * when nothing else gives text.
     */
    private Intent createShareIntent() {
        Intent intent = null;
        String desc = "";
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                desc = getString(R.string.listening_to, title);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
                if (currentItem.isRemote()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += currentItem.getUri();
                }
            }
        } else if (playlist != null) {
            int currentTrack = playlist.getCurrentIndex();
            if (currentTrack != -1) {
                AudioItem item = playlist.getCurrentItem();
                desc = describeTrack(item);
            }
        }
        if (desc.length() == 0) {
            desc = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeStyle));
        }
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
        return intent;
    }

    final void savePlaylist() {
        final Intent intent = new Intent(
                "com.teldelor.devro.tamir01.Audio82711.PlaylistManager.action.SAVE", null,
                this, Audio82711_PlaylistManager.class);
        intent.putExtra(
                "com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME",
                "Audio82711_playlist.json");
        // The intent carries only the filename, so the playlist itself is handed to the manager
        // through its static current-playlist slot before the service starts.
        Audio82711_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    /**
     * Stores the first visible row and its top offset in pixels; refreshList restores them with
     * setSelectionFromTop. Example: row 7 scrolled 12 px up is saved as 7 and -12. Player state
     * and current index are stored only when a playlist exists.
     */
    private void saveListState() {
        ListView listView = getListView();
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {

                    editor.putString("playerState", playlist.getPlayerState()
                            .name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }
    /**
     * True when the bound service holds a playlist that isSameAs this activity's. Controls and
     * broadcasts act on the service only in that case.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }
    void updateIndicators() {
        updateShuffleIndicator(getPlayMode());
        updateRepeatIndicator(getRepeatMode());
    }
    private void updateShuffleIndicator(final PlaylistMode mode) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorView != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicatorView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    indicatorView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    indicatorView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    /**
     * Applies the mode to the local playlist and to the service's playlist. The service's copy is
     * reshuffled only when its order differs from the local one, or when there is no local
     * playlist. The mode is then persisted and optionally announced.
     */
    private void setPlayMode(final PlaylistMode playMode, final String message) {

        if (playlist != null) {
            playlist.setPlaylistMode(playMode);
            if (playMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist syncPlaylist = audioService != null ? audioService
                .getPlaylist() : null;
        if (syncPlaylist != null) {
            syncPlaylist.setPlaylistMode(playMode);
            if (playMode == PlaylistMode.SHUFFLE) {
                if (playlist != null ? !syncPlaylist.hasSameOrder(playlist)
                        : true) {
                    syncPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(playMode);

        SharedPreferences settings = getSharedPreferences(
                "com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }

    }
    final PlaylistMode getPlayMode() {

        // The stored name, SEQUENTIAL when the key is absent, wins. The playlist and service
        // fallbacks run only if getSharedPreferences returns null.
        PlaylistMode playMode = null;
        SharedPreferences settings = getSharedPreferences(
                "com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            playMode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name()));
        }
        if (playMode == null) {
            if (playlist != null) {
                playMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playMode = audioService.getPlaylistMode();
            } else {
                playMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playMode;
    }
    private void updateRepeatIndicator(final RepeatMode mode) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorView != null) {
            switch (mode) {
                case OFF:
                    indicatorView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    indicatorView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    indicatorView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    indicatorView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and the playlist when present, updates the indicator, persists
     * the mode and optionally shows a toast.
     */
    private void setRepeatMode(final RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences settings = getSharedPreferences(
                "com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    final RepeatMode getRepeatMode() {
        // The stored name, OFF when the key is absent, wins. The playlist and service fallbacks
        // apply only when no preferences object is returned.
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences(
                "com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    /**
     * Shows pause only when the service is playing this playlist, and play otherwise, so at most
     * one of the two buttons is visible.
     */
    void updatePlayPauseButtons(final boolean playing) {
        boolean isPlaying = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds an empty playlist with folder, modes and owner, and publishes it through the
     * manager's static slot. It sends the resource array ids so the manager can fill it and save
     * it afterwards. Progress shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent(
                "com.teldelor.devro.tamir01.Audio82711.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio82711_PlaylistManager.class);

        Playlist arrayPlaylist = new PlaylistExpander(
                this)
                .setFolder(
                        "Audio82711/playlist_513179_532887_82711")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlayMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (arrayPlaylist != null) {

            Audio82711_PlaylistManager
                    .setCurrentPlaylist(arrayPlaylist);
            intent.putExtra(
                    "com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio82711_track_files);
            intent.putExtra(
                    "com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio82711_track_titles);
            intent.putExtra(
                    "com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio82711_track_descriptions);
            intent.putExtra(
                    "com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio82711_track_types);
            intent.putExtra(
                    "com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME",
                    "Audio82711_playlist.json");
            intent.putExtra(
                    "com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            refreshList(getListView());
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist no older than maxAgeMillis.
     * PlaylistManagerReceiver installs a PLAYLIST_LOADED result and answers PLAYLIST_NOT_LOADED by
     * expanding.
     */
    private void requestLoad(final long maxAgeMillis) {
        final Intent intent = new Intent(
                "com.teldelor.devro.tamir01.Audio82711.PlaylistManager.action.LOAD",
                null, this, Audio82711_PlaylistManager.class);
        intent.putExtra(
                "com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME",
                "Audio82711_playlist.json");
        intent.putExtra(
                "com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }
    /**
     * The seek bar is enabled only while the service plays this playlist. Its maximum is the
     * duration; a position of -1 shows 0 and "0:00", and a duration of -1 shows "0:00". While
     * playing, progressRunnable is scheduled 1000 ms later, and the seek listener is replaced on
     * each call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        String current = TimeFormatter
                                .format(currentPosition);
                        setCurrentTime(current);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1 * 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new LegacySeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Creates the adapter on the first call and swaps in the playlist afterwards, then restores
     * the saved scroll position.
     */
    void refreshList(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter listAdapter = new PlaylistAdapter(
                        this, playlist, R.layout.audio_list_row_audio82711);
                setListAdapter(listAdapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int anchor = preferences.getInt("listIndex", 0);
                int offset = preferences.getInt("listTop", 0);

                getListView().setSelectionFromTop(anchor, offset);
            }

            // Auto-play happens at most once after a fresh create. Track 0 plays when the service
            // asks for auto-play, or when it allows auto-play and holds a different playlist.
            if (initialSelect && playlist != null && audioService != null) {
                boolean isLoadedPlaylist = playlist
                        .isSameAs(audioService.getPlaylist());
                boolean autoPlay = false;

                if (audioService.shouldAutoplay()) {
                    autoPlay = true;
                } else if (audioService.canAutoplay()) {

                    if (!isLoadedPlaylist) {
                        autoPlay = true;
                    }
                }
                if (autoPlay) {
                    playTrack(0);
                }
                initialSelect = false;
            }
        }

    }
    void startTimeIndicator() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }
    /**
     * Acts only once timeCurrent has been found, and forces it visible so a stopped blink cannot
     * leave the time hidden.
     */
    void stopTimeIndicator() {
        if (timeBlinker != null) {
            if (timeCurrent != null) {
                timeBlinker.stop();
                timeCurrent.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Shows the indeterminate spinner in the refresh item. While the menu is not built yet, it
     * only records the request in startProgressPending.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressPending = false;
        } else {
            startProgressPending = true;
        }
    }
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressPending = false;
    }

}
