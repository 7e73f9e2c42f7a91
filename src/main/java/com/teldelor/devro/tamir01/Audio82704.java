/*
 * Shows a playlist of audio tracks with play, pause, skip, shuffle and repeat controls, a seek
 * bar, a long-press menu and a track information dialog. The playlist is built from resource
 * arrays or, when expandable, obtained from Audio82704_PlaylistManager, whose broadcasts
 * Audio82704$PlaylistManagerReceiver handles. Playback commands go to the bound AudioService as
 * startService intents carrying service-supplied actions, and its broadcasts return through
 * Audio82704$AudioServiceReceiver; binding and receivers live from onStart to onStop. Receivers
 * and helpers share the package-visible fields, and shuffle and repeat modes persist in a
 * preferences file that every new playlist reads.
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

/**
 * Implements View.OnClickListener itself, so one onClick serves every control registered in
 * onCreate.
 */
public class Audio82704 extends SherlockListActivity implements View.OnClickListener {

    static boolean resumeOnConnect = true;

    /**
     * Static, so one policy object serves every instance; onCreate asks it to resolve the
     * home-as-up setting.
     */
    private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

    /**
     * Added to list positions to form playlist indices; nothing here changes it from 0, so a row's
     * position and its playlist index are the same.
     */
    private int listOffset = 0;
    /**
     * Holds the display rotation read at the end of onCreate; -1 means it was never read.
     */
    private int screenRotationValue = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * -1 marks the theme as not yet resolved; onCreate looks it up once through ActionBarHelper.
     */
    int themeStyle = -1;

    /**
     * Null until a playlist is built, loaded or expanded; the playlist receiver replaces it
     * whenever the manager reports a result.
     */
    Playlist playlist;

    /**
     * Created with the activity on the main thread, so runnables posted to it run there;
     * onPrepareDialog uses it to report track-info outcomes.
     */
    private final Handler handler = new Handler();

    /**
     * Keeps the refresh action in the options menu; set when the playlist is expandable.
     */
    private boolean needRefresh;
    /**
     * Chooses loading over direct building in onCreate, and gates the save in onStop and the
     * reload in onRestart.
     */
    private boolean playlistExpandable;
    boolean showingTrackInfo;
    /**
     * Remembers a spinner request made before the menu existed; onCreateOptionsMenu shows it once
     * refreshItem is found.
     */
    private boolean refreshPending;

    private View trackInfoView;
    /**
     * Values shown by the track info dialog; saved and restored across recreation so the dialog
     * can be filled again.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The item whose details are being fetched; set before the progress dialog opens and saved
     * across recreation.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running info lookup, kept so onDestroy can cancel it.
     */
    AudioLoadTask infoTask;

    ListHelper listHelper;
    /**
     * Null when the menu is not built or the refresh item was removed; showRefreshProgress then
     * only records refreshPending.
     */
    private MenuItem refreshItem;

    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and dropped.
     */
    private Parcelable listState;

    /**
     * Last text passed to setTrackTitle, kept even when no title view exists, saved across
     * recreation and compared by the service receiver against the no-track string.
     */
    String statusText;

    private CacheRefreshTask2 loadTask;

    /**
     * Null until connected, and set back to null in onDestroy; the receivers test it before use.
     */
    AudioService audioService;
    /**
     * Each connection object is constructed with this activity, one for the playback service and
     * one for the cache service.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection22(this);
    private Audio82704$AudioServiceReceiver audioServiceReceiver;

    /**
     * When null, downloads and deletes fall back to startService intents, while cancelling a
     * download needs the bound service.
     */
    AudioCacheService cacheService;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection22(this);

    private Audio82704$SetRingtoneReceiver ringtoneReceiver;

    private Audio82704$PlaylistManagerReceiver playlistReceiver;

    private ImageView backgroundImage;

    /**
     * Looked up lazily and cached; after updatePlayPauseButtons exactly one of the two is visible.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Package-visible so the receivers can move it; onStop sets it to null and updateSeekBar looks
     * it up again.
     */
    SeekBar seekBar;

    /**
     * Cached title view; cleared by onStop and playTrack so the next setTrackTitle or
     * updateSeekBar fetches it again.
     */
    private TextView trackTitleView;
    TextView timeCurrent;
    private TextView timeTotal;

    /**
     * All five flags start true and are never changed in this class; each gates a menu entry and
     * its action.
     */
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;

    /**
     * bindRequested covers the gap between bindService and the connection, so onStart does not
     * bind twice; onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    boolean timeVisible = false;
    /**
     * One reused toast, so rapid mode changes replace its text instead of queueing several
     * messages.
     */
    private Toast toast = null;

    /**
     * Set true when the activity is kept for a configuration change and false in each onPause.
     */
    private boolean screenRotation;
    boolean cacheBound;

    /**
     * True only after a fresh creation; updateListAdapter uses it for one autoplay check and then
     * clears it.
     */
    boolean initialLoad;

    /**
     * Started while playback is paused, and stopped by the service receiver when playback is
     * preparing, playing or stopped.
     */
    ItemLoader progressTimer = new ItemLoader(new BlinkTask2(this));

    /**
     * Posted to the seek bar one second after updateSeekBar finds the service playing.
     */
    Runnable positionUpdater = new ProgressUpdater2(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the superclass finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Null views are ignored; otherwise the view id picks the control.
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Hands the service this screen's playlist before asking it to play, so the
                    // play command acts on what the list shows.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    // The action string comes from the service instance, and the intent targets
                    // its concrete class.
                    Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    // Without a playlist the track index falls back to 0.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;

                    service.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", trackIndex);
                    service.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);

                    startService(service);
                }

            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(service);
                }

            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }

            } else if (id == R.id.prev) {
                // When the service plays this playlist it moves the track; otherwise only the
                // local current index moves and the rows redraw, so a later play starts from
                // there.
                if (isPlayingPlaylist()) {
                    Intent service = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(service);

                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();

                } else {
                    // With neither a service playing this playlist nor a local playlist, only a
                    // message is shown.
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(service);

                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.indicator_shuffle_box) {
                final PlaylistMode playlistMode = getPlaylistMode();
                // Any mode other than SEQUENTIAL counts as on, so the toggle switches it to
                // SEQUENTIAL.
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));

                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }

            } else if (id == R.id.indicator_repeat_box) {
                final RepeatMode repeatMode = getRepeatMode();

                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast
                // naming the new mode.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();

        // An id of -1 cannot be a row, so the item goes to the superclass.
        if (itemId != -1) {
            int index = listOffset + itemId;
            switch (item.getGroupId()) {

                case 1: // set as ringtone
                    // The enabled flag is checked again here, so the action stays off even when an
                    // entry for it is selected.
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2: // set as notification ringtone
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3: // set as alarm ringtone
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4: // share
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        AudioItem entry = null;

                        if (playlist != null) {
                            // getItem may return null for the index, which shows an error toast
                            // and sends nothing.
                            entry = playlist.getItem(index);

                            if (entry != null) {
                                String message = buildTrackLabel(entry);

                                // An empty label falls back to a listening-to message naming the
                                // app.
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, ActionBarHelper.getAppName(Audio82704.this, themeStyle));
                                }

                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(Audio82704.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(Audio82704.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;

                // Remembers the item and opens progress dialog 3; onPrepareDialog for that id
                // starts the actual lookup.
                case 6: // track info
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(index);

                        if (audio != null) {
                            final boolean remote = audio.getTrackType().isLiveStream();

                            gettingTrackInfo = audio;
                            showDialog(3);
                        }
                    }
                    break;

                case 11: // download and play
                    if (playlist != null) {
                        AudioItem mediaItem = playlist.getItem(index);

                        // Only cacheable items that are not live streams are downloaded; anything
                        // else is skipped without a message.
                        if (mediaItem != null && mediaItem.isCacheable()) {
                            if (!mediaItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    // The last argument matches the AUTOPLAY value the intent path
                                    // sends, true here for download-and-play.
                                    cacheService.download(mediaItem.getUri(), false, true);
                                } else {
                                    // Without a bound cache service the request goes through an
                                    // intent, and startService starts the service if it is not
                                    // running.
                                    Intent cacheIntent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", mediaItem.getUri());
                                    cacheIntent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", true);

                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    break;

                case 12: // download
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(index);

                        if (audio != null && audio.isCacheable()) {
                            if (!audio.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    // Same as group 11 but with autoplay false in both paths.
                                    cacheService.download(audio.getUri(), false, false);

                                } else {
                                    Intent cacheIntent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", audio.getUri());
                                    cacheIntent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", false);

                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling works only through a bound cache service; there is no intent
                    // fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem mediaItem = playlist.getItem(index);

                        if (mediaItem != null) {
                            cacheService.cancelDownload(mediaItem.getUri());
                        }
                    }
                    break;

                // Groups 14 and 15 both play the chosen track.
                case 14: // play
                    playTrack(index);
                    break;

                case 15: // play
                    playTrack(index);
                    break;

                case 16: // pause
                    if (audioService != null && playlist != null) {
                        // Pauses only when the chosen row is the service's current track in this
                        // same playlist; the resume request is cleared before the pause intent
                        // goes out, and any other row does nothing.
                        if ((playlist.isSameAs(audioService.getPlaylist())) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setResumeRequested(false);

                            Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(service);
                        }
                    }
                    break;

                case 17: // stop
                    if (audioService != null && playlist != null) {
                        // Stop follows the same rule as pause: only the service's current track in
                        // this playlist is stopped.
                        if ((playlist.isSameAs(audioService.getPlaylist())) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setResumeRequested(false);

                            Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(service);
                        }
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        boolean doNotify = false;

                        // Rewinds a track: the current one is sought to 0 and its stored progress
                        // reset, while any other row only has its stored progress reset, which
                        // needs the cache service.
                        if ((playlist.isSameAs(audioService.getPlaylist())) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setResumeRequested(false);
                            audioService.seekTo(0);

                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }

                            doNotify = true;

                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            doNotify = true;
                        }

                        // Rows redraw only when some progress was actually reset.
                        if (doNotify) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19: // delete
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(index);

                        if (audio != null) {
                            // Deletion goes through the bound cache service, or through a DELETE
                            // intent when none is bound.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audio.getUri());

                            } else {
                                Intent deleteIntent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", audio.getUri());

                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            // Every matched group counts as handled, even when its checks let nothing happen.
            handled = true;
        } else {
            return super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set first, since every findViewById below searches it.
        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub; if the stub cannot be found, for example
        // because it was already replaced, this block is skipped.
        ViewStub placeholderStub = (ViewStub) findViewById(R.id.music_controls);
        if (placeholderStub != null) {
            placeholderStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated layout keeps its own root id instead of taking one
            // from the stub.
            placeholderStub.setInflatedId(View.NO_ID);
            View inflated = placeholderStub.inflate();
            // A null result hides the stub; otherwise the title text color is set.
            if (inflated == null) {
                placeholderStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // ColorParser signals a bad string with IllegalArgumentException, in which
                        // case the layout's color stays.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
            }
        }

        // Fields are null in a new instance, so the buttons are found here and cached for
        // updatePlayPauseButtons.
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

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // Resolved only once; a value already set is kept.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeStyle(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolveHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView lv = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio82704_background_image);
        }

        View backgroundView = findViewById(R.id.background_frosting);
        if (backgroundView != null) {
            // An ARGB color with alpha 0x7F out of 0xFF, so the layer over the background image is
            // about half transparent.
            backgroundView.setBackgroundColor(0x7F333333);
        }

        // check for restored parameters
        boolean restoringTrackInfo = false;

        // Restores the track info fields and flags written by onSaveInstanceState;
        // restoringTrackInfo is true when a lookup or the dialog was active.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = gettingTrackInfo != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            // The restored title is shown again right away.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Drives the one-time autoplay check in updateListAdapter.
        initialLoad = savedInstanceState == null;

        // When the manager is idle, an expandable playlist is loaded from its saved file;
        // otherwise it is built here from the resource arrays and shown at once.
        if (!Audio82704_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio82704_track_types, R.array.Audio82704_track_files);
            if (playlistExpandable) {
                needRefresh = true;

                // 86400000 ms is 24 hours, the maximum age passed for the saved file; while track
                // info is being restored a maximum age of 0 is sent instead.
                long expiration = showingTrackInfo || restoringTrackInfo ? 0L : 86400000L;
                loadPlaylist(expiration);

            } else {
                // Modes come from preferences and the owner is this class name.
                playlist = new PlaylistExpander(this).setFolder("Audio82704/playlist_513179_532887_82704")
                    .addTracks(this, R.array.Audio82704_track_files, R.array.Audio82704_track_titles, R.array.Audio82704_track_descriptions, R.array.Audio82704_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();

                updateListAdapter(lv);
            }
        } else {
            // The manager is busy, so the playlist arrives later by broadcast; on a fresh start
            // the flags are computed, while after recreation the restored ones stay.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio82704_track_types, R.array.Audio82704_track_files);
                needRefresh = playlistExpandable;
            }

            // The spinner is shown now or, before the menu exists, deferred through
            // refreshPending.
            if (Audio82704_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            screenRotationValue = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast relies on the list view being the only view registered for a context menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        AudioItem audio = null;

        int index = info.position + listOffset;
        // An invalid index adds no entries at all, so the menu stays empty.
        if (playlist != null && playlist.isValidIndex(index)) {
            audio = playlist.getItem(index);

            if (audio != null) {
                menu.setHeaderTitle(audio.getTitle());
                // Each entry uses the row position as its item id; onContextItemSelected adds
                // listOffset back.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs hasTelephony() to be true, matching the check
            // setAsRingtone makes for type 1.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            // Notification, alarm and share entries depend only on their enabled flags.
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                // Both OK and cancel go through reset listeners constructed with this activity.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Audio82704.this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new OnClickResetListener(this));
                dialogBuilder.setOnCancelListener(new OnCancelResetListener(this));

                dialog = dialogBuilder.create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to OnCancelTaskListener, constructed with
                // this activity.
                progressDialog.setOnCancelListener(new OnCancelTaskListener(this));
                break;

            default:
                // Any other id is left to the superclass.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets an intent built from the state at the moment the menu is
        // created, and keeps its history in share_history.xml.
        if (shareActionEnabled) {
            ShareActionProvider shareActionProvider = null;
            Intent shareIntent = null;

            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            // Without the share action the item is removed from the menu.
            menu.removeItem(R.id.share);
        }

        // Default items are appended after the audio items.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item stays only when needed; a spinner requested earlier through
        // refreshPending is shown now that the item exists.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
            }

        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService audioService = this.audioService;

        // Cancels a track info lookup that is still running and forgets its item.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        gettingTrackInfo = null;

        this.audioService = null;

        // Drops the background drawables so the image is no longer held by the view.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row position plus listOffset gives the playlist index; a negative result is ignored.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // Stop sends the stop action to the service when connected, and counts as handled
            // either way.
            case R.id.stop:
                if (audioService != null) {
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }
                handled = true;
                break;

            // Refresh saves the scroll position and rebuilds the playlist through the manager.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // Shuffle items leave handled false, so after the mode is set the item still goes to
            // ActionBarHelper and then, if it declines, to the superclass.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                // Repeat items need a playlist; without one they are passed on like unhandled
                // items.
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
                    AudioService service = this.audioService;
                }
                Toast.makeText(Audio82704.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        // Unhandled items go to ActionBarHelper first and to the superclass only if the helper
        // declines.
        if (!handled) {
            if (!ActionBarHelper.handleMenuItem(this, item)) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        // Stores the scroll position and current track so updateListAdapter can restore the list
        // later.
        saveListPosition();

        screenRotation = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs every time a managed dialog is shown: for id 2 it fills the track info view, for id
        // 3 it starts the lookup for gettingTrackInfo.
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Nothing is filled unless the dialog view exists and showingTrackInfo is set.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleView != null) {
                    // An empty title shows the track-has-no-title text instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistTitle = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                // Each field has a heading, a divider line and a text view, all shown when the
                // value is non-empty and all set to GONE otherwise so empty fields take no space;
                // the same pattern repeats for album, year, shoutcast and description.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistTitle != null) artistTitle.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);

                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (artistTitle != null) artistTitle.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistView != null) artistView.setVisibility(View.GONE);
                }

                View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeader != null) albumHeader.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);

                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (albumHeader != null) albumHeader.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumView != null) albumView.setVisibility(View.GONE);
                }

                View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeader != null) yearHeader.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);

                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (yearHeader != null) yearHeader.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearView != null) yearView.setVisibility(View.GONE);
                }

                View shoucastTitle = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoucastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoucastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoucastTitle != null) shoucastTitle.setVisibility(View.VISIBLE);
                    if (shoucastLine != null) shoucastLine.setVisibility(View.VISIBLE);

                    if (shoucastView != null) {
                        shoucastView.setText(trackInfoShoutcast);
                        shoucastView.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (shoucastTitle != null) shoucastTitle.setVisibility(View.GONE);
                    if (shoucastLine != null) shoucastLine.setVisibility(View.GONE);
                    if (shoucastView != null) shoucastView.setVisibility(View.GONE);
                }

                View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeader != null) descriptionHeader.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);

                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted rather than run directly, so the scroll happens after this
                            // method returns and the text has been set.
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }
                    }

                } else {
                    if (descriptionHeader != null) descriptionHeader.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                }
            }

        } else if (id == 3) {
            if (gettingTrackInfo != null) {
                final AudioItem audio = gettingTrackInfo;

                final boolean remote = audio.getTrackType().isLiveStream();

                // Live streams are queried remotely by URI; local items use asset or file readers.
                if (remote) {
                    gettingTrackInfo = audio;

                    final StatsResultHandler callback = new StatsResultHandler(this, audio);
                    final RemoteInfoTask task = new RemoteInfoTask(callback);

                    // infoTask is set before execute so onDestroy can cancel the lookup.
                    infoTask = task;

                    task.execute(audio.getUri());

                } else {
                    gettingTrackInfo = audio;

                    final TrackInfoListener callback = new TrackInfoListener(this, audio);
                    final boolean assetFile = audio.isAsset();

                    if (assetFile) {
                        MetadataLoaderTask task = new MetadataLoaderTask(callback);

                        infoTask = task;

                        try {
                            String assetFileName = audio.getUri();
                            // Asset names are relative to the playlist's folder, or to the default
                            // folder when there is no playlist; for a track a.mp3 in folder F the
                            // opened path is F/a.mp3, and an empty folder leaves the bare name.
                            final String audioFolder = playlist != null ? playlist.getFolder() : "Audio82704/playlist_513179_532887_82704";

                            if (audioFolder != null && !"".equals(audioFolder)) {
                                assetFileName = audioFolder + "/" + assetFileName;
                            }

                            final AssetFileDescriptor afd = getAssets().openFd(assetFileName);

                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On an open failure the lookup state is cleared and the result
                            // runnable is posted for the item anyway.
                            infoTask = null;
                            gettingTrackInfo = null;

                            if (handler != null) handler.post(new ShowTrackInfoRunnable(this, audio));
                        }

                    } else {
                        final FileInfoTask task = new FileInfoTask(callback);

                        infoTask = task;

                        task.execute(audio.getUri());
                    }
                }
            } else {
                // There is no item to look up, so a failure runnable is posted.
                if (handler != null) handler.post(new UnableToGetInfoRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the current shuffle mode each time the menu is
        // shown; any mode other than SEQUENTIAL marks shuffle on.
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleModeItem != null) {
            SubMenu submenu = shuffleModeItem.getSubMenu();

            if (submenu != null) {
                int modeId;
                PlaylistMode playlistMode = getPlaylistMode();

                if (playlistMode != PlaylistMode.SEQUENTIAL) {
                    modeId = R.id.shuffle_mode_on;
                } else {
                    modeId = R.id.shuffle_mode_off;
                }

                MenuItem item = submenu.findItem(modeId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);

        if (repeatModeItem != null) {
            SubMenu submenu = repeatModeItem.getSubMenu();

            if (submenu != null) {
                int modeId;
                RepeatMode repeatMode = getRepeatMode();

                switch (repeatMode) {
                    case OFF:
                        modeId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        modeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeId = R.id.repeat_mode_all;
                        break;
                    // Any other repeat mode checks the off entry.
                    default:
                        modeId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem item = submenu.findItem(modeId);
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

        // Only expandable playlists are refreshed; the saved manager status decides between
        // expanding again and reloading the file, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Audio82704_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();

            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // Same 24-hour maximum age as in onCreate.
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Stored for onResume, which the framework calls after this method.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
        }
        // Cleared after one use so later resumes keep the user's current scroll.
        listState = null;

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The framework calls this during a configuration change; the superclass result is
        // returned, so this class retains nothing itself.
        screenRotation = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here must match those read in onCreate and onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is captured only while it is showing; otherwise no
        // TrackInfoScrollY entry is written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // refreshPending is saved under the key StartProgressWhenActionReady.
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, themeStyle);

        playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested is set before bindService, so a second onStart before the connection
        // arrives does not bind again.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent service = new Intent("com.teldelor.devro.tamir01.audio.action.START", null, this, AudioService.class);
            service.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);

            bindService(service, audioServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null, and onStop nulls it after
        // unregistering, so each start and stop pair registers and unregisters each receiver
        // exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED");

            filter.addAction("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED");
            filter.addAction("com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED");
            filter.addAction("com.teldelor.devro.tamir01.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio82704$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.teldelor.devro.tamir01.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio82704$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio82704$PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // If the service is not connected yet, the seek bar is left disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves only expandable playlists, and only while the manager is neither saving nor
        // expanding.
        if (playlistExpandable && !Audio82704_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds after either a completed or a pending bind, then resets both flags so the next
        // onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so later calls look them up again.
        trackTitleView = null;
        seekBar = null;
        // Also clears refreshPending, so no spinner request is carried past the stop.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Builds a listening-to message from an item's title followed by album, artist and year in
     * brackets, separated by commas. For title Song, album A and artist B with no year, the name
     * inside is Song (A, B); with only artist B it is Song (B). When the title is empty the item's
     * URI is used instead.
     */
    private String buildTrackLabel(AudioItem mediaItem) {
        String message = "";

        String mediaTitle = "";
        String mediaAlbum = null;
        String mediaArtist = null;
        boolean remoteFile = false;

        if (mediaItem != null) {
            mediaTitle = mediaItem.getTitle();

            if (mediaTitle != null && mediaTitle.length() > 0) {
                mediaAlbum = mediaItem.getAlbum();
                mediaArtist = mediaItem.getArtist();
                String year = mediaItem.getYear();

                boolean hasMediaAlbum = mediaAlbum != null && mediaAlbum.length() > 0;
                boolean hasMediaArtist = mediaArtist != null && mediaArtist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasMediaAlbum || hasMediaArtist || hasYear) {
                    mediaTitle += " (";

                    if (hasMediaAlbum) {
                        mediaTitle += mediaAlbum;

                        if (hasMediaArtist) {
                            mediaTitle += ", " + mediaArtist;
                        }

                        if (hasYear) {
                            mediaTitle += ", " + year;
                        }

                    } else if (hasMediaArtist) {
                        mediaTitle += mediaArtist;

                        if (hasYear) {
                            mediaTitle += ", " + year;
                        }

                    } else if (hasYear) {
                        mediaTitle += year;
                    }

                    mediaTitle += ")";
                }

                // The remote flag is read only when the item had a title, so the URI is appended
                // only then.
                remoteFile = mediaItem.isRemote();

            } else {
                mediaTitle = mediaItem.getUri();

                if (mediaTitle == null || mediaTitle.length() == 0) {
                    mediaTitle = "";
                } else {
                    mediaTitle = mediaItem.getUri();
                }
            }

            // Remote items get a space and their URI after the title.
            if (remoteFile) {
                if (mediaTitle.length() > 0) {
                    mediaTitle = mediaTitle + " ";
                }

                mediaTitle = mediaTitle + mediaItem.getUri();
            }

        } else {
            mediaTitle = "";
        }

        // A null item ends up with an empty name inside the message.
        message = getString(R.string.listening_to, mediaTitle);

        return message;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * type 1 only when hasTelephony() is true. Each failure shows a toast. If all pass, the
     * item, audio folder and type go to SetRingtoneService.
     */
    private void setAsRingtone(int trackPosition, int ringtoneType) {
        boolean externalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (externalStorage) {
            if (playlist != null) {
                AudioItem entry = null;

                if (playlist.isValidIndex(trackPosition)) {
                    entry = playlist.getItem(trackPosition);
                }

                if (entry != null) {
                    if (entry.getTrackType().isLiveStream()) {
                        String typeString = getRingtoneTypeName(ringtoneType);
                        Toast.makeText(Audio82704.this, getString(R.string.unable_to_set_live_stream, typeString), Toast.LENGTH_LONG).show();

                    } else {
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(Audio82704.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent ringtoneIntent = new Intent(Audio82704.this, SetRingtoneService.class);

                            ringtoneIntent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_ITEM", entry);
                            ringtoneIntent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            ringtoneIntent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                            startService(ringtoneIntent);
                        }
                    }

                } else {
                    Toast.makeText(Audio82704.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(Audio82704.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {
            String typeString = getRingtoneTypeName(ringtoneType);
            Toast.makeText(Audio82704.this, getString(R.string.unable_to_set_no_external_storage, typeString), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the saved playlist file with the given maximum age in milliseconds;
     * the playlist receiver handles what comes back.
     */
    private void loadPlaylist(long expirationTimeMs) {
        Intent playlistIntent = new Intent("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.action.LOAD", null, Audio82704.this, Audio82704_PlaylistManager.class);

        playlistIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82704_playlist.json");
        playlistIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationTimeMs);
        startService(playlistIntent);
    }

    void updateListAdapter(ListView lv) {
        if (lv != null) {
            // The adapter is created once and afterwards only given the new playlist, so the list
            // keeps the same adapter object.
            if (this.getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Audio82704.this, playlist, R.layout.audio_list_row_audio82704));

            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position saved by saveListPosition; for example listIndex 12 and
            // listTop -30 put row 12 thirty pixels above the top edge.
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                int index = state.getInt("listIndex", 0);
                int top = state.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            // Autoplay is checked once, on the first call after a fresh creation that has both a
            // playlist and a service; initialLoad stays true until then.
            if (initialLoad && playlist != null && audioService != null) {
                final boolean currentTrackBelongsToNewPlaylist = playlist.isSameAs(audioService.getPlaylist());

                // Plays the first track when the service asks for autoplay, or when it allows
                // autoplay and is not already playing this playlist.
                if (audioService.shouldAutoplay() || (audioService.canAutoplay() && !currentTrackBelongsToNewPlaylist)) {
                    playTrack(0);
                }

                initialLoad = false;
            }
        }
    }

    void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicatorView != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                // Any mode other than SHUFFLE shows the off icon.
                default:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    private void setShuffleMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);

            // Switching to SHUFFLE reshuffles the local playlist each time.
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist currentPlaylist = null;

        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }

        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(playlistMode);

            if (playlistMode == PlaylistMode.SHUFFLE) {
                // The service's playlist is reshuffled only when its order differs from the local
                // one, so a playlist that already has that order is not shuffled again.
                if (playlist == null || !currentPlaylist.hasSameOrder(playlist)) {
                    currentPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(playlistMode);

        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The mode name stored here is what getPlaylistMode parses back with valueOf;
                // commit writes synchronously.
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_repeat);

        if (indicatorView != null) {
            switch (repeatMode) {
                case OFF:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            // The service gets the repeat mode directly, and the local playlist separately.
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum name, read back by getRepeatMode.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Created once with empty text and reused, so a new message replaces the one on
            // screen.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    final void updateSeekBar() {
        // Looked up on every call, since onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            // The bar is usable only while the service plays this screen's playlist; otherwise it
            // is disabled and its progress left as it is.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    // The bar's range equals the track duration, so service positions can be set
                    // on it directly.
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    // -1 means no position is known; the bar and label then show zero.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));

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
                        // Schedules the next update one second from now only while audio plays.
                        seekBar.postDelayed(positionUpdater, 1000L);
                    }
                } else {
                    // A track not yet prepared shows an empty bar.
                    seekBar.setProgress(0);
                }

                // A new listener is attached on each call.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
                updatePlayPauseButtons(audioService.isPlaying());

            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // Pause shows only when playing is true and the service plays this playlist; in every
        // other case play shows, so exactly one of the two buttons ends up visible.
        boolean mediaPlaying = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (mediaPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (mediaPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Precondition: a list adapter must be set, since the item is read from it; trackIndex is a
     * playlist index.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // The item comes from the adapter at the same index, so adapter rows and playlist indices
        // must line up.
        final AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);

        if (item != null && audioService != null) {
            // The service gets this playlist, refreshes, and drops any pending resume before the
            // play intent names the track.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setResumeRequested(false);

            Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            service.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", trackIndex);
            startService(service);

            // Cleared so the next updateSeekBar fetches the new track's title.
            trackTitleView = null;

            // Without a connection the same play intent is used to bind; with one, the seek bar
            // updates at once.
            if (!serviceBound) {
                bindRequested = true;

                bindService(service, audioServiceConnection, BIND_AUTO_CREATE);

            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Starts rebuilding the playlist in Audio82704_PlaylistManager from the resource arrays and
     * shows the refresh spinner; the playlist receiver then handles the outcome.
     */
    final void expandPlaylist() {
        boolean saveAfterExpanding = true;

        Intent loadPlaylistIntent = new Intent("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio82704_PlaylistManager.class);

        // This local playlist, with folder and modes but no tracks, shadows the field; the field
        // changes only when the receiver takes the manager's result.
        Playlist playlist = new PlaylistExpander(this).setFolder("Audio82704/playlist_513179_532887_82704").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

        if (playlist != null) {
            // Published through the manager's static holder, since the intent carries only
            // resource ids and the file name.
            Audio82704_PlaylistManager.setCurrentPlaylist(playlist);
            loadPlaylistIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio82704_track_files);
            loadPlaylistIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio82704_track_titles);
            loadPlaylistIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio82704_track_descriptions);
            loadPlaylistIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio82704_track_types);
            loadPlaylistIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82704_playlist.json");
            // Always true, so the manager is asked to save the expanded playlist to the file
            // afterwards.
            loadPlaylistIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", saveAfterExpanding);

            startService(loadPlaylistIntent);

            showRefreshProgress();

        } else {
            // If building fails, the user is told and the list is shown with the playlist already
            // held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            updateListAdapter(getListView());
        }
    }

    final void setTrackTitle(String title) {
        // Recorded first, so the text survives in statusText even when the title view cannot be
        // found.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setTotalTime(String timeString) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotal != null) {
            timeTotal.setText(timeString);
        }
    }

    private String getRingtoneTypeName(int ringtoneType) {
        String name = "";

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                // Only the three RingtoneManager types used by the context menu are named; any
                // other value throws.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return name;
    }

    void setCurrentTime(String timeString) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrent != null) {
            timeCurrent.setText(timeString);
        }
    }

    /**
     * Reads the mode from the shared preferences file, defaulting to OFF when nothing is stored;
     * the playlist, the service and finally OFF are used only when no preferences object is
     * returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // valueOf needs an exact enum constant name, as setRepeatMode writes it.
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    /**
     * Same lookup as getRepeatMode, for the shuffle mode under PLAYLIST_MODE with SEQUENTIAL as
     * default.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;

        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();

            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();

            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    private void saveListPosition() {
        // Saves the first visible row and the top pixel offset of its view, negative when scrolled
        // partly out of sight, into this activity's own preferences.
        final int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();

        SharedPreferences state = getPreferences(MODE_PRIVATE);

        if (state != null) {
            SharedPreferences.Editor stateEditor = state.edit();
            if (stateEditor != null) {
                stateEditor.putInt("listIndex", index);
                stateEditor.putInt("listTop", top);

                // With a playlist, its player state name and current index are stored as well.
                if (playlist != null) {
                    stateEditor.putString("playerState", playlist.getPlayerState().name());
                    stateEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                stateEditor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // True only when both exist and isSameAs reports that the service holds this screen's
        // playlist.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE returns
        // false.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent createShareIntent() {
        Intent shareIntent = null;
        String message = "";
        AudioItem mediaItem = null;
        boolean remoteFile = false;

        // A prepared service supplies the now-playing text, unless it equals the no-track string;
        // remote items add their URI.
        if (audioService != null && audioService.isPrepared()) {
            String mediaTitle = audioService.getNowPlayingText();

            if (mediaTitle != null && mediaTitle.length() > 0 && !mediaTitle.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, mediaTitle);
            }

            mediaItem = audioService.getCurrentItem();
            if (mediaItem != null) {
                remoteFile = mediaItem.isRemote();

                if (remoteFile) {
                    if (message.length() > 0) {
                        message = message + " ";
                    }

                    message = message + mediaItem.getUri();
                }
            }

        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Without a prepared service the playlist's current item is described instead, when
            // there is one.
            message = buildTrackLabel(playlist.getCurrentItem());
        }

        // Falls back to a message naming the app when nothing else was found.
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.getAppName(Audio82704.this, themeStyle));
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        return shareIntent;
    }

    private void showRefreshProgress() {
        // Before the menu exists the request is only recorded in refreshPending;
        // onCreateOptionsMenu shows it later.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;

        } else {
            refreshPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // Clearing refreshPending cancels a deferred request too.
        refreshPending = false;
    }

    final void savePlaylist() {
        final Intent intent = new Intent("com.teldelor.devro.tamir01.Audio82704.PlaylistManager.action.SAVE", null, Audio82704.this, Audio82704_PlaylistManager.class);

        intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82704_playlist.json");
        // The playlist is passed through the manager's static holder, since the intent carries
        // only the file name.
        Audio82704_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    boolean isCached(String uri) {
        // True only when the cache service is bound, the URI is non-empty and a file exists at the
        // path the service gives for it.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }

    // Carries the service's current track and playback state over to a freshly loaded playlist
    void syncServicePlaylist(Playlist newPlaylist) {
        // Without a service or a new playlist nothing happens.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            // If the service holds no playlist, it simply receives the new one at the end.
            if (servicePlaylist != null) {
                Playlist.refreshState();

                // The comparison uses the playlist field, which both receiver paths set to
                // newPlaylist before calling.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A service playlist unrelated to the new one is left in place; the method
                    // returns before handing anything to the service.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // The service playlist's index is kept only if it points at the item the
                    // service is on; otherwise the item is looked up in the new playlist with
                    // indexOf and then by URI. For example, index 3 pointing at another item, with
                    // the current item found at 5 in the new playlist, gives 5.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem mediaItem = audioService.getCurrentItem();

                        if (mediaItem != null) {
                            index = newPlaylist.indexOf(mediaItem);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(mediaItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new playlist's index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The playback state is copied whenever the service had a playlist, even when the
                // index was not touched.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

}
