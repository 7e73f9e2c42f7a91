/*
 * Lists a fixed set of tracks in an action-bar list activity with play, pause, previous and next
 * buttons, a seek bar and shuffle and repeat indicators, and drives playback through a bound
 * AudioService. The playlist is either built at once from resource arrays or, when expandable,
 * loaded from or expanded into a JSON file by the playlist manager service, whose answers reach
 * the activity as broadcasts. onStart binds the audio service and registers three receivers, and
 * onStop saves, unbinds and unregisters them. The receivers therefore share the fields playlist,
 * audioService, seekBar and positionTicker only while the activity is started. Shuffle and repeat
 * choices persist in shared preferences, and context-menu items set tracks as system sounds, share
 * them, show their info or drive the cache service.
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
 * Implementing OnClickListener lets a single onClick handle every transport button and indicator
 * box that onCreate wires up.
 */
public class Audio82297
    extends SherlockListActivity
    implements View.OnClickListener
{
    static boolean resumeOnConnect = true;
    /**
     * Static, so one instance serves every activity in the process. onCreate asks it which
     * home-as-up setting the action bar should use.
     */
    private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

    /**
     * Context-menu group ids. onContextItemSelected switches on the group id, while each item's
     * own id carries the list row position, so the values must stay distinct.
     */
    static final int MENU_GROUP_SET_AS_RINGTONE = 1;
    static final int MENU_GROUP_SET_AS_NOTIFICATION_SOUND = 2;
    static final int MENU_GROUP_SET_AS_ALARM_SOUND = 3;
    static final int MENU_GROUP_SHARE = 4;
    static final int MENU_GROUP_TRACK_INFO = 6;
    static final int MENU_GROUP_PLAY_TRACK = 14;
    static final int MENU_GROUP_START_SERVICE = 15;
    static final int MENU_GROUP_PAUSE_SERVICE = 16;
    static final int MENU_GROUP_STOP_SERVICE = 17;
    static final int MENU_GROUP_RESET_POSITION = 18;
    static final int MENU_GROUP_PLAY_TRACK_AFTER_DOWNLOADING = 11;
    static final int MENU_GROUP_DOWNLOAD_TRACK = 12;
    static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    static final int MENU_GROUP_DELETE_FROM_CACHE = 19;

    /**
     * The delay before seekUpdater runs. updateSeekBar posts it once on each call made while the
     * service is playing.
     */
    static final long REFRESH_INTERVAL_MS = 1000L;
    /**
     * Context items use the row position as their id, which is 0 or more for a real row, so -1
     * marks an item that is not tied to a row.
     */
    private static final int NO_INDEX = -1;
    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    static final int DIALOG_WELCOME = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Scroll offset of the track-info dialog. It is saved in onSaveInstanceState only while that
     * dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * The track-info strings shown by onPrepareDialog. They go into the instance-state bundle and
     * are read back in onCreate, so an open info dialog keeps its contents across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is set before
     * showDialog(DIALOG_GETTING_TRACK_INFO), whose prepare step starts the fetch, and it is saved
     * in the bundle so a recreated activity marks the fetch as in progress.
     */
    AudioItem pendingTrack;
    InfoLoadTask currentLoader;
    /**
     * The running info task. onDestroy cancels it, and a failed asset open clears it.
     */
    AudioLoadTask pendingTask;

    private View trackInfoView;
    /**
     * onStop cancels this task and clears the field before anything else is released.
     */
    private TrackInfoTask cacheSyncTask;

    private Audio82297$PlaylistManagerReceiver playlistReceiver;
    private TextView trackTitleView;

    /**
     * The activity's own copy of the playlist. isPlaylistActive compares it with the service's
     * playlist to decide whether broadcasts and controls apply to it.
     */
    Playlist playlist;
    /**
     * -1 means not yet resolved. onCreate asks ActionBarHelper for the theme style only then.
     */
    int themeMode = -1;
    /**
     * True when the track arrays need expanding by the playlist manager. onRestart and onStop act
     * on the manager only when it is true.
     */
    private boolean playlistExpandable;

    /**
     * List scroll state restored by onRestoreInstanceState and held until onResume applies it,
     * then cleared.
     */
    private Parcelable listState;
    /**
     * Set true in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;
    private ImageView backgroundImage;
    boolean showingTrackInfo;
    /**
     * True only for a creation without saved state. refreshList uses it to decide once whether to
     * autoplay the first track.
     */
    boolean firstLoad;

    private TextView timeTotalView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private MenuItem refreshMenuItem;
    /**
     * A spinner request that arrived before the refresh menu item existed. onCreateOptionsMenu
     * replays it, and it is saved across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. It is set for expandable playlists and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * The last title passed to setTrackTitle, kept even when the view is missing. The receivers
     * compare it with the no_track string, and it is saved in the bundle.
     */
    String statusText;

    AudioService audioService;
    private Audio82297$AudioServiceReceiver audioServiceReceiver;
    private Audio82297$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Refreshed from the podcast preferences on each onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    /**
     * One toast is reused, so quick mode toggles replace its text instead of queueing new toasts.
     */
    private Toast toast = null;
    /**
     * True from the bindService call until onStop unbinds. Together with serviceBound it stops
     * onStart and playTrack from binding twice.
     */
    private boolean serviceBinding;
    /**
     * The bound cache service, or null. Context actions fall back to starting the cache service
     * with an intent when it is null, except for cancelling a download.
     */
    AudioCacheService cacheService;
    boolean boundForCaching;

    /**
     * These flags gate both the context-menu entries added in onCreateContextMenu and their
     * handlers in onContextItemSelected.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the options menu.
     */
    private boolean shareMenuEnabled = true;

    boolean timeHidden = false;
    /**
     * Created on the main thread. onPrepareDialog posts its error and progress runnables here so
     * they run after the dialog's prepare step returns.
     */
    private final Handler uiHandler = new Handler();
    /**
     * The display rotation read at the end of onCreate; -1 until then.
     */
    private int screenRotation = -1;

    /**
     * The same connection object is passed to both bindService calls and to unbindService in
     * onStop, so it must not be replaced while bound.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

    /**
     * The receivers start this ticker while playback is paused and stop it on playing, stopped or
     * preparing, making the current-time label visible again each time.
     */
    ItemLoader positionTicker = new ItemLoader(new BlinkRunnable(this));
    /**
     * updateSeekBar posts this on the seek bar after REFRESH_INTERVAL_MS while the service is
     * playing.
     */
    Runnable seekUpdater = new ProgressRunnable(this);

    /*
     * Transfer the playlist from the GUI to the service
    */
    static void applyPlaylist(Audio82297 activity, Playlist newPlaylist) {
        // Does nothing until the service is bound and a playlist is given.
        AudioService service = activity.audioService;
        if(service == null || newPlaylist == null)
            return;

        Playlist servicePlaylist = service.getPlaylist();
        if(servicePlaylist != null) {
            Playlist.refreshState();
            // When isEqualTo matches the service playlist with the activity's playlist, the index
            // search is skipped and only the playback state is copied over.
            if(!servicePlaylist.isEqualTo(activity.playlist)) {
                // A service playlist that is not the same as the new one is left in place, because
                // the method returns before setPlaylist.
                if (!servicePlaylist.isSameAs(newPlaylist))
                    return;

                // The service's index is kept unless it is -1 or no longer points at the service's
                // current item. In that case the current item is looked up in the new playlist,
                // first as an item and then by URI; for example, found at 5, the new playlist's
                // index becomes 5. If it is not found, -1 fails isValidIndex and the new playlist
                // keeps its own index.
                int currentIndex = servicePlaylist.getCurrentIndex();
                if(currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
                    AudioItem currentItem = activity.audioService.getCurrentItem();
                    if(currentItem != null) {
                        currentIndex = newPlaylist.indexOf(currentItem);
                        if(currentIndex == -1)
                            currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                    }
                    else
                        currentIndex = -1;
                }

                if(newPlaylist.isValidIndex(currentIndex))
                    newPlaylist.setCurrentIndex(currentIndex);
            }
            // Copying the service's state lets the new playlist report playing or paused correctly
            // before the service refreshes.
            newPlaylist.setPlaybackState(activity.audioService.getState());
        }
        // Also reached when the service has no playlist yet, in which case the new one is handed
        // over with its own index and state.
        activity.audioService.setPlaylist(newPlaylist);
        activity.audioService.refresh();
    }

    boolean isTrackCached(String uri) {
        // False without a bound cache service or for a null or empty URI. Otherwise it checks on
        // the caller's thread that the file at the cache path exists.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }

    private String describeItem(AudioItem item) {
        // This local shadows the statusText field, so describing an item for sharing never changes
        // the shown title.
        String statusText = "";
        if(item != null) {
            statusText = item.getTitle();
            if (statusText != null && statusText.length() > 0) {
                // append artist, album and year if available
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Builds a parenthesised suffix from whichever of artist, album and year are
                // non-empty, joined by ", ". For example, title "Song" with artist "A", no album
                // and year "1999" gives "Song (A, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    statusText += " (";
                    if (hasArtist) {
                        statusText += artist;
                        if (hasAlbum)
                            statusText += ", " + album;
                        if (hasYear)
                            statusText += ", " + year;
                    } else if (hasAlbum) {
                        statusText += album;
                        if (hasYear) {
                            statusText += ", " + year;
                        }
                    } else if (hasYear)
                        statusText += year;
                    statusText += ")";
                }
                // A remote item also gets its URI appended after a space.
                if (item.isRemote()) {
                    if (statusText.length() > 0)
                        statusText += " ";
                    statusText += item.getUri();
                }
            }
            else {
                // With no title, the URI alone is used, with no metadata and no suffix.
                String fileName = item.getUri();
                if(fileName != null && fileName.length() > 0)
                    statusText = item.getUri();
                else
                    statusText = "";
            }
        }
        // Even an empty description is wrapped in the listening_to string.
        return getString(R.string.listening_to, statusText);
    }

    /*
     * Context menu option handlers
    */
    private void setTrackAs(int position, int type) {
        // Every system-sound type needs mounted external storage; otherwise only a toast names the
        // type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            int index = position;

            AudioItem item;
            // An index outside the playlist gives a null item and the could-not-get-item toast.
            if(playlist != null)
                item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }

            if(item != null) {
                // Live streams cannot become system sounds.
                if(item.getTrackType().isLiveStream())
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                else if(hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                    // The work is handed to SetRingtoneService, which reports back through the
                    // RINGTONE_SET or ERROR broadcast that SetRingtoneReceiver listens for.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
                else
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
    }

    private void loadPlaylist(long maxAgeMs) {
        // Asks the playlist manager to load the saved JSON playlist, passing maxAgeMs as its
        // maximum age. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.teldelor.devro.tamir01.Audio82297.PlaylistManager.action.LOAD", null, this, Audio82297_PlaylistManager.class);
        intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82297_playlist.json");
        intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }

    void refreshList(ListView listView) {
        if(listView != null) {
            if (getListAdapter( ) == null) {
                // The adapter is created the first time and only gets the new playlist afterwards,
                // so the list view keeps its adapter across reloads.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio82297));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // restore last position
            final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Restores the scroll position written by saveListPosition. A fresh install gets
                // row 0 at offset 0.
                final int index = preferences.getInt("listIndex", 0);
                final int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Autoplay is decided once, and only when both the playlist and the service exist;
            // otherwise firstLoad stays true for a later call.
            if(firstLoad && playlist != null && audioService != null) {
                // Parsed as shouldAutoplay OR (canAutoplay AND not already this playlist). So
                // canAutoplay starts track 0 only when the service does not hold this playlist
                // yet.
                if(audioService.shouldAutoplay() || audioService.canAutoplay() && !playlist.isSameAs(audioService.getPlaylist()))
                    playTrack(0);
                firstLoad = false;
            }
        }
    }

    void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
        if(view != null) {
            // Any mode other than SHUFFLE shows the shuffle-off icon.
            switch (playlistMode) {
                case SEQUENTIAL:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    private void setPlaylistMode(PlaylistMode playlistMode, String logMessage) {
        AudioService service = audioService;
        if(playlist != null) {
            // Switching back to SEQUENTIAL only changes the mode. It does not undo an earlier
            // shuffle of the order.
            playlist.setPlaylistMode(playlistMode);
            if(playlistMode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }
        if(service != null) {
            Playlist servicePlaylist = service.getPlaylist();
            if(servicePlaylist != null) {
                servicePlaylist.setPlaylistMode(playlistMode);
                if(playlistMode == PlaylistMode.SHUFFLE) {
                    // For consistency, assure the service's playlist order (shuffled or not) is
                    // the same as the GUI playlist's order.
                    if(playlist == null || !servicePlaylist.hasSameOrder(playlist))
                        servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playlistMode);
        // Stored in the named AudioActivity preferences under PLAYLIST_MODE, which getPlaylistMode
        // reads back, so the choice outlives the activity.
        SharedPreferences preferences = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so a getPlaylistMode call right after sees the new
                // value.
                editor.commit();
            }
        }
        // Menu selections pass null and so show no toast. Indicator taps pass a message.
        if(logMessage != null && logMessage.length() > 0)
            showToast(logMessage);
    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if(view != null) {
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private void setRepeatMode (RepeatMode repeatMode, String logMessage){
        // Repeat mode goes to the service directly and to the GUI playlist, and is stored under
        // REPEAT_MODE for getRepeatMode.
        if(audioService != null)
            audioService.setRepeatMode(repeatMode);
        if(playlist != null)
            playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if(logMessage != null && logMessage.length() > 0)
            showToast(logMessage);
    }

    private void showToast(String logMessage) {
        // Null or empty messages are ignored, and the shared toast is created lazily on first use.
        if(logMessage != null && logMessage.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(logMessage);
                toast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when the service both plays and holds this activity's
        // playlist. Otherwise play shows, so exactly one of the two is visible when both views
        // exist.
        isPlaying = isPlaying && isPlaylistActive();
        if(playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if(playButton != null) {
            if (isPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if(pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if(pauseButton != null) {
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    void playTrack(int trackIndex) {
        if(playlist != null)
            playlist.setCurrentIndex(trackIndex);
        // The item comes from the list adapter, so a row with no item starts nothing, and the
        // playlist index set above stays changed.
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if(item != null) {
            if(audioService != null) {
                // The service gets this playlist and is refreshed before the play intent goes out
                // with TRACK_INDEX, and any pending resume request is cleared first.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setResumeRequested(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Clearing the cached view makes updateSeekBar take the title from the service's
                // now-playing text again.
                trackTitleView = null;
                // Binds only if not bound yet. Otherwise the seek bar is refreshed at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else
                    updateSeekBar();
            }
        }
    }

    private void setTotalTime(String totalTime) {
        // The view is looked up lazily and cached; onStop does not clear this one.
        if(timeTotalView == null)
            timeTotalView = (TextView) findViewById(R.id.time_total);
        if(timeTotalView != null)
            timeTotalView.setText(totalTime);
    }

    private String getTypeLabel(int type) {
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                // Only the three RingtoneManager types have labels, and setTrackAs and the context
                // handlers pass no others.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    void setCurrentTime(String currentTime) {
        // Looked up lazily and cached, so receivers can call this before the controls were
        // otherwise touched.
        if(timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if(timeCurrentView != null)
            timeCurrentView.setText(currentTime);
    }

    final void setTrackTitle(String title) {
        // The text is recorded before the view lookup, so it survives into onSaveInstanceState
        // even when the view is missing.
        statusText = title;
        if(trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(title);
    }

    /*
     * Hand the playlist to the playlist manager service for expanding
    */
    final void expandPlaylist() {
        // The application context is used for the intent, so the request does not tie the service
        // to this activity instance.
        Intent intent = new Intent("com.teldelor.devro.tamir01.Audio82297.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio82297_PlaylistManager.class);
        // Builds a playlist with only the folder, modes and owner set. It is stored as the
        // manager's current playlist, and the resource ids below tell the manager which arrays to
        // expand it from.
        Playlist expandedPlaylist = new PlaylistExpander(this)
                .setFolder("Audio82297/playlist_513179_532887_82297")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if(expandedPlaylist != null) {
            Audio82297_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio82297_track_files);
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio82297_track_titles);
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio82297_track_descriptions);
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio82297_track_types);
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82297_playlist.json");
            // The manager saves the expanded result to the JSON file, and the activity hears back
            // through PLAYLIST_EXPANDED or ERROR.
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until PlaylistManagerReceiver calls hideRefreshProgress.
            showRefreshProgress();
        }
        else {
            // When no playlist can be built, the list is still refreshed with whatever playlist
            // the activity already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences preferences = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if(preferences != null)
            repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if(repeatMode == null)
            if(playlist != null)
                repeatMode = playlist.getRepeatMode();
            else if(audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        return repeatMode;
    }

    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences preferences = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if(preferences != null)
            playlistMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        if(playlistMode == null)
            if(playlist != null)
                playlistMode = playlist.getPlaylistMode();
            else if(audioService != null)
                playlistMode = audioService.getPlaylistMode();
            else
                playlistMode = PlaylistMode.SEQUENTIAL;
        return playlistMode;
    }

    private void saveListPosition() {
        // Save the first visible item index when pausing the app
        final int index = getListView().getFirstVisiblePosition();
        // The top of the first visible child in pixels, usually 0 or negative. For example, row 12
        // scrolled 30 px out of view saves listIndex 12 and listTop -30, and refreshList's
        // setSelectionFromTop(12, -30) puts it back.
        final View view = getListView().getChildAt(0);
        final int top;
        if (view == null)
            top = 0;
        else
            top = view.getTop();

        // These go in the activity's own private preferences, separate from the named
        // AudioActivity file that holds the modes.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if(playlist != null) {
                    // The player state and current track are saved alongside the scroll position
                    // only when a playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlaylistActive() {
        // True when the service is bound and holds this activity's playlist.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony, so ringtone entries are only
        // hidden when the phone type is PHONE_TYPE_NONE.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent createShareIntent() {
        // Create the Share Intent
        String shareText = "";
        AudioService service = audioService;
        // The text is chosen in order: the service's now-playing text when it is prepared, unless
        // that is the no_track string, plus a remote item's URI. Failing that, the GUI playlist's
        // current item through describeItem. Failing both, the app name.
        if(service != null && service.isPrepared()) {
            // share the text the service is currently showing
            String nowPlayingText = service.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
                shareText = getString(R.string.listening_to, nowPlayingText);
            // append the URI of the current item if it has one to share.
            if(service != null) {
                AudioItem item = service.getCurrentItem();
                if(item != null && item.isRemote()) {
                    if(shareText.length() > 0)
                        shareText += ' ';
                    shareText += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            shareText = describeItem(item);
        }
        if (shareText.length() == 0)
            shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeMode));
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /*
     * ActionBar method handlers
    */
    private void showRefreshProgress() {
        // Without the menu item the request is kept in progressPending, and onCreateOptionsMenu
        // replays it.
        if(refreshMenuItem != null) {
            // Replaces the refresh icon with an indeterminate progress view.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
            progressPending = true;
    }

    final void hideRefreshProgress() {
        // The pending flag is also cleared, so a later menu rebuild does not restart the spinner.
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /*
     * Subroutines
    */
    final void updateSeekBar() {
        // The view is looked up on every call because onStop clears the cached field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if(seekBar != null) {
            // The bar is disabled whenever the service is unbound or holds another playlist.
            if (audioService != null && isPlaylistActive()) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    // The maximum is the service's duration, and the position uses the same units.
                    // -1 from either call means unknown and shows "0:00".
                    seekBar.setMax(audioService.getDuration());
                    if(trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());

                    final int elapsedTime = audioService.getPosition();
                    if (elapsedTime != -1) {
                        seekBar.setProgress(elapsedTime);
                        setCurrentTime(TimeFormatter.format(elapsedTime));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int totalTime = audioService.getDuration();
                    if(totalTime != -1)
                        setTotalTime(TimeFormatter.format(totalTime));
                    else
                        setTotalTime("0:00");

                    // Posts seekUpdater only while playing; paused or stopped playback gets no
                    // delayed update.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(seekUpdater, REFRESH_INTERVAL_MS);
                }
                else
                    seekBar.setProgress(0);
                // A new listener is attached on each call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else
                seekBar.setEnabled(false);
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.teldelor.devro.tamir01.Audio82297.PlaylistManager.action.SAVE", null, this, Audio82297_PlaylistManager.class);
        intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82297_playlist.json");
        // The playlist is handed over through the manager's static current playlist before the
        // SAVE request starts, since the intent carries only the file name.
        Audio82297_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /*
     * Activity lifecycle
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if(shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if(shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once when the menu is created, from the service or
                    // playlist state at that moment.
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
            menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh action exists only for expandable playlists. Once the item exists, a spinner
        // request that was stored earlier is replayed.
        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);
        ViewStub controlsViewStub = (ViewStub) findViewById(R.id.music_controls);
        if(controlsViewStub != null) {
            controlsViewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated controls' own ids, so lookups such as R.id.play and
            // R.id.track_title find them later.
            controlsViewStub.setInflatedId(View.NO_ID);
            View controlsView = controlsViewStub.inflate();
            if (controlsView == null) {
                controlsViewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
                try {
                    // A colour the parser rejects leaves the title in its default colour.
                    if(trackTitleView != null)
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        if(playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if(prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if(nextButton != null)
            nextButton.setOnClickListener(this);
        View shuffleBoxView = findViewById(R.id.indicator_shuffle_box);
        if(shuffleBoxView != null)
            shuffleBoxView.setOnClickListener(this);
        View repeatBoxView = findViewById(R.id.indicator_repeat_box);
        if(repeatBoxView != null)
            repeatBoxView.setOnClickListener(this);

        // Resolved only once, so a theme mode already set is not read again.
        if(themeMode == -1)
            themeMode = ActionBarHelper.getThemeStyle(this);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolveHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeMode);
        }

        final ListView lv = getListView( );
        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if(backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio82297_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if(frostingView != null) {
            // An ARGB colour with alpha 0x7f, roughly half transparent, laid over the background
            // image.
            frostingView.setBackgroundColor(0x7f333333);
        }

        // Becomes true when the saved state shows a pending info fetch or an open info dialog,
        // which makes loadPlaylist pass a maximum age of 0 instead of a day.
        boolean restoreInProgress = false;
        if(icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            pendingTrack = icicle.getParcelable("GettingTrackInfo");
            if(pendingTrack != null)
                restoreInProgress = true;
            if(showingTrackInfo)
                restoreInProgress = true;
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            progressPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start may autoplay; a recreation from saved state does not.
        firstLoad = (icicle == null);
        // When the manager is idle, an expandable playlist is loaded from its saved file, and a
        // plain one is built from the arrays and shown at once. When it is busy loading or
        // expanding, the pending broadcast will fill the list.
        if(!Audio82297_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio82297_track_types, R.array.Audio82297_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                // 1000 * 60 * 60 * 24 = 86,400,000 ms, that is one day.
                loadPlaylist(restoreInProgress ? 0 : 1000 * 60 * 60 * 24);
            } else {
                playlist = new PlaylistExpander(this)
                        .setFolder("Audio82297/playlist_513179_532887_82297")
                        .addTracks(this, R.array.Audio82297_track_files, R.array.Audio82297_track_titles, R.array.Audio82297_track_descriptions, R.array.Audio82297_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                refreshList(lv);
            }
        } else {
            if(icicle == null)
                playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Audio82297_track_types, R.array.Audio82297_track_files);
            // Restores the spinner for an expansion that outlived the previous activity instance.
            if(Audio82297_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null)
            screenRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The row position plus listOffset gives the playlist index. The menu items keep the raw
        // position as their id, and onContextItemSelected adds listOffset again.
        int index = info.position + listOffset;
        if(playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());

                // Track info is offered only for a row that has an item. The other entries depend
                // on the allow flags and, for ringtones, on telephony.
                menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneAllowed && hasTelephony())
                menu.add(MENU_GROUP_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            if(notificationAllowed)
                menu.add(MENU_GROUP_SET_AS_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            if(alarmAllowed)
                menu.add(MENU_GROUP_SET_AS_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if(shareAllowed)
                menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progressDialog;
        switch (id) {
            case DIALOG_WELCOME:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                // Managed dialogs are created once per id. The inflated view is kept in a field so
                // onPrepareDialog can fill it on every showing.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                   .setTitle(R.string.track_info_dialog_title)
                   .setView(trackInfoView)
                   .setPositiveButton(android.R.string.ok, new OkClickListener(this))
                   .setOnCancelListener(new DialogCancelListener(this))
                   .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Cancelling this dialog is handled by ProgressCancelListener.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        // cancel the running track info task
        if (pendingTask != null) {
            // Cancelling with interruption stops a fetch whose callback would otherwise reach a
            // destroyed activity.
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrack = null;

        // Only the reference is dropped here; the unbinding itself happens in onStop.
        audioService = null;
        if(backgroundImage != null) {
            // Clears both drawables so the view no longer holds the loaded background image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // An index below 0 plays nothing but still reaches the superclass.
        int index = position + listOffset;
        if(index >= 0 ) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                handled = true;
                break;
            case R.id.refresh:
                // Saving the scroll position first lets refreshList restore it once the expanded
                // playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle cases leave handled false, so the call still reaches
            // ActionBarHelper.handleMenuItem and the superclass after the mode is set.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat changes from the menu need a playlist, and when there is none the item is
                // passed on unhandled.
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
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        // An item is passed on only if this switch did not handle it, first to ActionBarHelper and
        // then to the superclass.
        return (handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saves the list position on every pause so refreshList can restore it after a reload or
        // restart.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == DIALOG_TRACK_INFO) {
            // Each section's heading, divider line and text are shown only when its value is
            // non-empty. An empty title shows track_has_no_title instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else
                        titleText.setText(getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the dialog has laid out its text.
                            scrollView.post(new ScrollToEnd(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if(id == DIALOG_GETTING_TRACK_INFO) {
            // Live streams use RemoteInfoTask on the URI, assets have their metadata read from an
            // asset file descriptor, and any other item uses FileInfoTask. Each result goes to a
            // callback bound to the item.
            final AudioItem item = pendingTrack;
            if(item != null) {
                if (item.getTrackType().isLiveStream()) {
                    pendingTrack = item;
                    AudioInfoCallback callback = new AudioInfoCallback(this, item);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                    pendingTask = remoteTask;
                    remoteTask.execute(new String[]{item.getUri()});
                } else {
                    pendingTrack = item;
                    TrackInfoResultCallback callback = new TrackInfoResultCallback(this, item);
                    if(item.isAsset()) {
                        MetadataLoaderTask metadataTask = new MetadataLoaderTask(callback);
                        pendingTask = metadataTask;
                        try {
                            String uriString = item.getUri();
                            // The asset path is the folder plus "/" plus the item's URI; for
                            // example, folder F and URI a.mp3 give F/a.mp3. A null or empty folder
                            // leaves the URI as it is.
                            String folder = playlist != null ? playlist.getFolder() : "Audio82297/playlist_513179_532887_82297";
                            if(!(folder == null || "".equals(folder)))
                                uriString = folder + "/" + uriString;
                            AssetFileDescriptor fileDescriptor = getAssets().openFd(uriString);
                            metadataTask.execute(new AssetFileDescriptor[]{fileDescriptor});
                        }
                        catch(IOException e) {
                            // When the asset cannot be opened, the pending state is cleared and an
                            // InfoErrorPoster is posted to the handler instead of starting a task.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingTrack = null;
                            if(uiHandler != null)
                                uiHandler.post(new InfoErrorPoster(this, item));
                        }
                    } else {
                        FileInfoTask fileTask = new FileInfoTask(callback);
                        pendingTask = fileTask;
                        fileTask.execute(new String[]{item.getUri()});
                    }
                }
            }
            else {
                // Reached when the dialog is prepared with no pending track, for example after
                // recreation without one. A ProgressStarter is posted then instead of a task.
                if(uiHandler != null)
                    uiHandler.post(new ProgressStarter(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem;
        SubMenu subMenu;
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if(shuffleMenuItem != null) {
            subMenu = shuffleMenuItem.getSubMenu();
            if(subMenu != null) {
                // Checks the submenu item that matches the stored shuffle mode. Any mode other
                // than SEQUENTIAL checks shuffle on.
                shuffleItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if(shuffleItem != null)
                    shuffleItem.setChecked(true);
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if(repeatMenuItem != null) {
            subMenu = repeatMenuItem.getSubMenu();
            if(subMenu != null) {
                int repeatItemId;
                RepeatMode repeatMode = getRepeatMode();
                switch(repeatMode) {
                    case OFF:
                        repeatItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatItemId = R.id.repeat_mode_off;
                        break;
                }
                // The shuffleItem variable is reused here for the repeat item that matches the
                // stored mode.
                shuffleItem = subMenu.findItem(repeatItemId);
                if(shuffleItem != null)
                    shuffleItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-syncs an expandable playlist with the manager's last status. EXPANDED leads to a new
        // expansion and SAVED to a load with a one-day maximum age; any other status changes
        // nothing.
        if(playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio82297_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if(status == PlaylistStatus.SAVED)
                loadPlaylist(1000 * 60 * 60 * 24);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        // Held until onResume, which applies it to the list view and then clears it.
        listState = icicle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in the field, and onResume applies it if the activity resumes without being
        // recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if(pendingTrack != null)
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                // The dialog's scroll offset is read only while it shows. Otherwise the last
                // stored value is kept in the field and not written.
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
        // These keys match the ones onCreate reads, so a recreated activity gets back its spinner
        // request, refresh action, expandable flag and title.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Added to every list position to get a playlist index. With its default of 0, rows and
     * playlist indices match.
     */
    private int listOffset;
    /**
     * onStart and playTrack check it to avoid binding twice, and onStop clears it after unbinding.
     */
    boolean serviceBound = false;

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeMode);

        streamMode = PodcastPreferences.getPlayerType(this);
        // Binds only when neither bound nor already binding, sending the START action with player
        // type 0.
        if(!this.serviceBound && !serviceBinding) {
            serviceBinding = true;
            final Intent intent = new Intent("com.teldelor.devro.tamir01.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and nulls the field, so registrations never pile up across start and stop cycles.
        if(audioServiceReceiver == null) {
            final IntentFilter playbackFilter = new IntentFilter("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED");
            playbackFilter.addAction("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playbackFilter.addAction("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED");
            playbackFilter.addAction("com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED");
            playbackFilter.addAction("com.teldelor.devro.tamir01.broadcast.ERROR");
            playbackFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio82297$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, playbackFilter);
            }
        }
        if(ringtoneReceiver == null) {
            final IntentFilter ringtoneFilter = new IntentFilter("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.teldelor.devro.tamir01.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio82297$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, ringtoneFilter);
        }
        if(playlistReceiver == null) {
            final IntentFilter playlistFilter = new IntentFilter("com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio82297$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, playlistFilter);
        }

        // Runs after the receivers are registered, so the seek bar reflects the service as soon as
        // it is bound.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding it.
        if(playlistExpandable && !Audio82297_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(this.cacheSyncTask != null) {
            TrackInfoTask syncTask = this.cacheSyncTask;
            this.cacheSyncTask = null;
            syncTask.cancel(true);
        }
        // Unbinds even when the connection never completed, and resets both flags so the next
        // onStart binds again.
        if(serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The cached views are dropped, so the next onStart and any broadcast look them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            if(id == R.id.play) {
                if(audioService != null) {
                    // Play always hands the GUI playlist to the service first, then asks it to
                    // play the current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if(id == R.id.pause) {
                if(audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if(id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if(id == R.id.prev) {
                // Previous and next go to the service only when it plays this playlist. Otherwise
                // only the GUI playlist's cursor moves and the list repaints.
                if(isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE, reading the stored mode
                // rather than the playlist's.
                if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if(id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, with
                // a toast for each step.
                switch(repeatMode) {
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
        final int rawIndex = item.getItemId();
        if (rawIndex != NO_INDEX) {
            // The item id is the row position from onCreateContextMenu, and adding listOffset
            // turns it into a playlist index.
            final int index = listOffset + rawIndex;
            int groupId = item.getGroupId();
            switch (groupId) {
                case MENU_GROUP_TRACK_INFO:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            // Both branches just record the item and open the progress dialog,
                            // whose prepare step chooses the right fetch task.
                            if(audioItem.getTrackType().isLiveStream()) {
                                pendingTrack = audioItem;
                                showDialog(DIALOG_GETTING_TRACK_INFO);
                            } else {
                                pendingTrack = audioItem;
                                showDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_SET_AS_RINGTONE:
                    if (ringtoneAllowed)
                        setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case MENU_GROUP_SET_AS_NOTIFICATION_SOUND:
                    if (notificationAllowed)
                        setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case MENU_GROUP_SET_AS_ALARM_SOUND:
                    if (alarmAllowed)
                        setTrackAs(index, RingtoneManager.TYPE_ALARM);
                    break;
                case MENU_GROUP_SHARE:
                    if (shareAllowed) {
                        Intent intent = null;
                        if(playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String shareText = describeItem(audioItem);
                                // describeItem wraps even an empty description, so this fallback
                                // to the app name is reached only if the listening_to string
                                // itself is empty.
                                if (shareText.length() == 0)
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeMode));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                case MENU_GROUP_PLAY_TRACK:
                    playTrack(index);
                    break;
                case MENU_GROUP_START_SERVICE:
                    playTrack(index);
                    break;
                case MENU_GROUP_PAUSE_SERVICE:
                    if(audioService != null) {
                        // Pause and stop apply only to the row that is the current item of this
                        // playlist while the service holds it. Other rows are ignored.
                        if(playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setResumeRequested(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case MENU_GROUP_STOP_SERVICE:
                    if(audioService != null) {
                        if(playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setResumeRequested(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case MENU_GROUP_RESET_POSITION:
                    if(audioService != null && playlist != null) {
                        boolean refresh = false;
                        // For the current track of the active playlist, the service seeks to 0
                        // before the cached resume position is reset to 0. For any other item
                        // only the cached position is reset.
                        if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setResumeRequested(false);
                            audioService.seekTo(0);
                            if(cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            refresh = true;
                        }
                        else if(cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            refresh = true;
                        }
                        if(refresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case MENU_GROUP_PLAY_TRACK_AFTER_DOWNLOADING:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only cacheable items that are not live streams are downloaded. The bound
                        // cache service is used when present, otherwise a DOWNLOAD intent is sent
                        // with AUTOPLAY set to true here and false for a plain download.
                        if(audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if(cacheService != null)
                                cacheService.download(audioItem.getUri(), false, true);
                            else {
                                Intent intent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_DOWNLOAD_TRACK:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if(cacheService != null)
                                cacheService.download(audioItem.getUri(), false, false);
                            else {
                                Intent intent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_CANCEL_DOWNLOAD:
                    // Cancelling a download needs a bound cache service; there is no intent fallback.
                    if(playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null)
                            cacheService.cancelDownload(audioItem.getUri());
                    }
                    break;
                case MENU_GROUP_DELETE_FROM_CACHE:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            if(cacheService != null)
                                cacheService.deleteCachedFile(audioItem.getUri());
                            else {
                                // Without a bound cache service, a DELETE intent starts the cache
                                // service to remove the file.
                                Intent intent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // An unknown group goes straight to the superclass, and every listed group
                    // counts as handled even when it did nothing.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        return handled || super.onContextItemSelected(item);
    }
}
