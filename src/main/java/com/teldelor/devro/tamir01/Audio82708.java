/*
 * Screen that lists one fixed set of audio tracks and controls their playback through a bound
 * AudioService. onStart binds the service and registers three receivers that call back into the
 * package-private methods here, and onStop undoes both. Playback commands go to the service as
 * started intents that name its play, pause, stop, next or previous action. The playlist is either
 * built at once from resource arrays or, when expandable, loaded and expanded by
 * Audio82708_PlaylistManager, which hands it back through a static slot plus a broadcast. Repeat
 * and shuffle modes persist in the shared AudioActivity preferences, and the list scroll position
 * persists in this activity's own preferences.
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

public class Audio82708 extends SherlockListActivity implements View.OnClickListener {
	static boolean resumeOnConnect = true;
	/**
	 * Decides in onCreate whether the action bar shows its home-as-up arrow; every instance shares
	 * it.
	 */
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();	 
	/**
	 * True while the track info dialog (id 2) is showing; onPrepareDialog fills that dialog only
	 * then, and the flag survives recreation through the bundle.
	 */
	boolean showingTrackInfo;
	/**
	 * Bound cache service, or null; the download and delete actions then fall back to started
	 * intents.
	 */
	AudioCacheService audioCacheService;
    /**
     * Bound player service, or null; onDestroy sets it to null.
     */
    AudioService audioService;
    private View trackInfoView;
    /**
     * Started when playback pauses and stopped on the other states; stopTimeIndicator also forces
     * the current time view visible again.
     */
    ItemLoader timeBlinker;
    /**
     * Vertical scroll of the track info dialog, saved in onSaveInstanceState only while that
     * dialog shows.
     */
    int trackInfoScrollY;
    /**
     * The track info dialog shows these fields; a null or empty one hides its heading, line and
     * text rows.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists; the receivers
     * compare it with the no-track string.
     */
    String statusText;
    /**
     * Item whose info dialog 3 is fetching. It is set before showDialog(3), read in
     * onPrepareDialog, saved to the bundle, and cleared on destroy or when an asset fails to open.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running info fetch, kept so that onDestroy can cancel it.
     */
    AudioLoadTask trackInfoTask;
    TextView timeCurrentView;
    /**
     * Cached seek bar; updateSeekBar looks it up again on every call and onStop clears it.
     */
    SeekBar seekBar;
    /**
     * Playlist shown in the list; it can stay null until the manager delivers one.
     */
    Playlist playlist;
    ListHelper listHelper;
    /**
     * True only on a fresh start; updateListAdapter clears it after the first attempt that has
     * both a playlist and a service.
     */
    boolean needsInitialLoad;
    boolean cacheServiceBound;
    /**
     * Keeps the refresh item in the options menu; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    boolean timeVisible = false;
    private Audio82708$AudioServiceReceiver audioServiceReceiver;
    private Audio82708$SetRingtoneReceiver setRingtoneReceiver;
    private Audio82708$PlaylistManagerReceiver playlistManagerReceiver;
    private PlayerType streamingMode;
    /**
     * Tells onCreateOptionsMenu to show the spinner when progress was requested before the refresh
     * item existed.
     */
    private boolean refreshProgressPending;
    /**
     * Null unless the menu has been created with the refresh item.
     */
    private MenuItem refreshMenuItem;
    private CacheRefreshTask1 cacheRefreshTask; 
    private final Handler handler;
	private ImageView backgroundImage;
	/**
	 * Whether the playlist comes from the manager; it gates saving in onStop and the status check
	 * in onRestart.
	 */
	private boolean playlistExpandable;
    private Toast toast;
    private boolean shareMenuEnabled;
    private boolean shareEnabled;
    private boolean isRetainingInstance;
    /**
     * Together with bindRequested, this keeps onStart and playTrack from binding twice; onStop
     * clears both flags.
     */
    boolean isServiceBound;
    private boolean bindRequested;
    /**
     * -1 until onCreate reads the theme style from ActionBarHelper.
     */
    int themeStyle;	
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;    
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * updateSeekBar posts this one second ahead while the service plays.
     */
    Runnable positionUpdater;
    private ServiceConnection playerConnection;
    private TextView trackTitleView;
    private TextView timeTotalView;
    private ServiceConnection cacheConnection;
    private int lastRotation;
    /**
     * List scroll state restored from the bundle; onResume applies it once.
     */
    private Parcelable listState;
    /**
     * Added to list positions to turn them into playlist indexes.
     */
    private int listOffset;
	
	    
    /**
     * The listeners and helpers are built once per instance, and each is given this activity.
     */
    public Audio82708() {
        themeStyle = -1;
        streamingMode = PlayerType.STREAM;
        toast = null;
        isServiceBound = false;
        bindRequested = false;
        ringtoneEnabled = true;
        notificationSoundEnabled = true;
        alarmSoundEnabled = true;
        shareEnabled = true;
        shareMenuEnabled = true;
        handler = new Handler();
        lastRotation = -1;
        playerConnection = new AudioServiceConnection(this);
        cacheConnection = new CacheServiceConnection4(this);
        timeBlinker = new ItemLoader(new BlinkVisibility(this));
        positionUpdater = new ProgressTicker(this);
    }

    /**
     * Builds the listening_to text for one item: the title, then artist, album and year in
     * brackets separated by commas, then the URI for remote items. For title Song, no artist,
     * album Live and year 1999, the inner text is Song (Live, 1999). Without a title the URI is
     * used alone, and a null item gives the format with an empty argument.
     */
    private String buildTrackText(AudioItem audioitem)
    {
        String text = "";
        if(audioitem != null)
        {
            text = audioitem.getTitle();
            if(text != null && text.length() > 0)
            {
                String artist = audioitem.getArtist();
                String album = audioitem.getAlbum();
                String year = audioitem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if(hasArtist || hasAlbum || hasYear)
                {
                    text = (new StringBuilder()).append(text).append(" (").toString();
                    if(hasArtist)
                    {
                        text = (new StringBuilder()).append(text).append(artist).toString();
                        if(hasAlbum)
                            text = (new StringBuilder()).append(text).append(", ").append(album).toString();
                        if(hasYear)
                            text = (new StringBuilder()).append(text).append(", ").append(year).toString();
                    } else
                    if(hasAlbum)
                    {
                        text = (new StringBuilder()).append(text).append(album).toString();
                        if(hasYear)
                            text = (new StringBuilder()).append(text).append(", ").append(year).toString();
                    } else
                    if(hasYear)
                        text = (new StringBuilder()).append(text).append(year).toString();
                    text = (new StringBuilder()).append(text).append(")").toString();
                }
                // Remote items also carry their URI, after a space.
                if(audioitem.isRemote())
                {
                    if(text.length() > 0)
                        text = (new StringBuilder()).append(text).append(" ").toString();
                    text = (new StringBuilder()).append(text).append(audioitem.getUri()).toString();
                }
            } else
            {
                String uri = audioitem.getUri();
                if(uri != null && uri.length() > 0)
                    text = audioitem.getUri();
                else
                    text = "";
            }
        }
        return getString(R.string.listening_to, new Object[] {
            text
        });
    }

    /**
     * The text comes from the service's now-playing text when the service is prepared, skipping
     * the no-track string, with the URI added for remote items. Without a prepared service the
     * playlist's current item is described instead. If nothing yields text, the app name fills the
     * listening_to format.
     */
    private Intent createShareIntent()
    {
        String shareText = "";
        if(audioService != null && audioService.isPrepared())
        {
           
                String nowPlayingText = audioService.getNowPlayingText();
                if(nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
                    shareText = getString(R.string.listening_to, new Object[] {
                        nowPlayingText
                    });
                AudioItem currentItem = audioService.getCurrentItem();
                if(currentItem != null && currentItem.isRemote())
                {
                    if(shareText.length() > 0)
                        shareText = (new StringBuilder()).append(shareText).append(" ").toString();
                    shareText = (new StringBuilder()).append(shareText).append(currentItem.getUri()).toString();
                }
            } else
            if(playlist != null && playlist.getCurrentIndex() != -1)
                shareText = buildTrackText(playlist.getCurrentItem());
        if(shareText.length() == 0)
            shareText = getString(R.string.listening_to, new Object[] {
                ActionBarHelper.getAppName(this, themeStyle)
            });
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    // True when the device has a phone radio (or its type cannot be read).
    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A null manager counts as having telephony, so the ringtone entry stays available. Phone
        // type PHONE_TYPE_NONE means no phone radio.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Clearing the pending flag as well keeps onCreateOptionsMenu from bringing the spinner back.
     */
    final void hideRefreshProgress()
    {
        if(refreshMenuItem != null){           
        	refreshMenuItem.setActionView(null);
           }
        refreshProgressPending = false;
    }

    /**
     * maxAgeMs is the maximum age in milliseconds handed to the playlist manager. Callers pass 0 or
     * 86400000 (24 × 60 × 60 × 1000, one day).
     */
    private void loadPlaylist(long maxAgeMs)
    {
        // The explicit component sends this to Audio82708_PlaylistManager; its answer comes back
        // to PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.teldelor.devro.tamir01.Audio82708.PlaylistManager.action.LOAD", null, this, Audio82708_PlaylistManager.class);
        intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82708_playlist.json");
        intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }

    /**
     * trackIndex is both the adapter position and the playlist index. The service gets this
     * playlist before the play intent, so TRACK_INDEX refers to it.
     */
    private void playTrack(int trackIndex)
    {
        if(playlist != null)
            playlist.setCurrentIndex(trackIndex);
        // With a null item or no bound service, only the playlist's current index changes.
        AudioItem audioitem = (AudioItem)getListAdapter().getItem(trackIndex);
        if(audioitem != null && audioService != null)
        {
            // The playlist and the cleared resume flag reach the service before the play intent is
            // started.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setResumeRequested(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", trackIndex);
            
            startService(intent);
            // Dropping the cached title view makes updateSeekBar look it up again and set the
            // service's now-playing text as the title.
            trackTitleView = null;
            // bindRequested stops onStart from binding a second time while this bind is in flight.
            if(!isServiceBound)
            {
                bindRequested = true;
                // The play intent also serves as the bind intent.
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else
            {
                updateSeekBar();
            }
        }
    }

    final void playFirstTrack()
    {
        playTrack(0);
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * cache path for that URI.
     */
    final boolean isCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
    }

    // Hands the given playlist to the service, keeping the service's current track selected in it.
    final void syncServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing without a service or a new playlist.
        if(audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if(servicePlaylist != null)
            {
                Playlist.refreshState();
                // Index reconciliation is skipped when the service's playlist isEqualTo the
                // activity's current playlist; the new playlist is then handed over as it is.
                if(!servicePlaylist.isEqualTo(playlist))
                {
                    // A service holding some other playlist keeps it, because the method returns
                    // without handing the new one over.
                    if(!servicePlaylist.isSameAs(newPlaylist))
                        return;
                    // The service's index is kept if it still points at the service's current
                    // item. Otherwise that item is searched in the new playlist, first as an item
                    // and then by URI. For example, if index 3 now points at another item and the
                    // current item sits at 5 in the new list, the result is 5. If the item is not
                    // found the result is -1, and an invalid index leaves the new playlist's own
                    // index.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if(currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem()))
                    {
                        AudioItem audioitem = audioService.getCurrentItem();
                        if(audioitem != null)
                        {
                            currentIndex = newPlaylist.indexOf(audioitem);
                            if(currentIndex == -1)
                                currentIndex = newPlaylist.indexOfUri(audioitem.getUri());
                        } else
                        {
                            currentIndex = -1;
                        }
                    }
                    if(newPlaylist.isValidIndex(currentIndex))
                        newPlaylist.setCurrentIndex(currentIndex);
                }
                // The new playlist takes over the service's playback state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // This is also reached when the service had no playlist, which then simply receives
            // the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Does nothing until both the loader and the time view exist. Afterwards the time view is
     * forced VISIBLE.
     */
    final void stopTimeIndicator()
    {
        if(timeBlinker != null && timeCurrentView != null)
        {
            timeBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the seek bar if onStop cleared it, then puts both the bar and the label back at
     * zero.
     */
    final void resetPosition()
    {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    final void startTimeIndicator()
    {
        if(timeBlinker != null)
            timeBlinker.start();
    }

    final void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    private void saveListPosition()
    {
        // The first visible row and its pixel offset from the top of the list; updateListAdapter
        // restores both with setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top;
        if(view == null)
            top = 0;
        else
            top = view.getTop();
        // getPreferences is this activity's private file, separate from the shared mode file
        // that getRepeatMode reads.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if(preferences != null)
        {
            android.content.SharedPreferences.Editor editor = preferences.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if(playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the position is stored before onPause returns or
                // a refresh starts.
                editor.commit();
            }
        }
    }

    /**
     * type is a ringtone type: 1 ringtone, 2 notification, 4 alarm, matching the RingtoneManager
     * TYPE_ constants. It needs mounted external storage and a valid index. Live streams are
     * refused, and so is type 1 on devices without telephony. The work itself runs in
     * SetRingtoneService.
     */
    private void setAsRingtone(int index, int type)
    {
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if(playlist != null)
            {
                AudioItem audioitem = null;
                if(playlist.isValidIndex(index))
                    audioitem = playlist.getItem(index);
                if(audioitem != null)
                {
                    // Live streams are refused for all three types, before telephony is checked.
                    if(audioitem.getTrackType().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                            getRingtoneTypeName(type)
                        }), Toast.LENGTH_LONG).show();
                    else
                    if(!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else
                    {
                        // The item, its folder and the type go to SetRingtoneService; that
                        // service's broadcasts reach SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                getRingtoneTypeName(type)
            }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type)
    {
        String name;
        switch(type)
        {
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
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * The view is looked up once and cached; without it the call does nothing.
     */
    final void setCurrentTime(String currentTime)
    {
        if(timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if(timeCurrentView != null)
            timeCurrentView.setText(currentTime);
    }

    /**
     * Applies the mode to the service and the playlist, then stores it by enum name in the shared
     * "AudioActivity" preferences, which getRepeatMode reads first. A null or empty message adds no
     * toast.
     */
    private void setRepeatMode(RepeatMode repeatmode, String message)
    {
        if(audioService != null)
            audioService.setRepeatMode(repeatmode);
        if(playlist != null)
            playlist.setRepeatMode(repeatmode);
        updateRepeatIndicator(repeatmode);
        SharedPreferences preferences = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if(preferences != null)
        {
            android.content.SharedPreferences.Editor editor = preferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * On SHUFFLE, shuffles the activity playlist, then applies the mode to the service's playlist.
     * The service's playlist is reshuffled only when its order differs from the freshly shuffled
     * activity playlist, so a matching order is not shuffled a second time. The mode is stored
     * under PLAYLIST_MODE for getShuffleMode, and a non-empty message shows as a toast.
     */
    private void setShuffleMode(PlaylistMode playlistmode, String message)
    {
        if(playlist != null)
        {
            playlist.setPlaylistMode(playlistmode);
            if(playlistmode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist;
        if(audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;
        if(servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(playlistmode);
            if(playlistmode == PlaylistMode.SHUFFLE)
            {
                boolean reshuffleService;
                if(playlist == null)
                    reshuffleService = true;
                else
                    reshuffleService = !servicePlaylist.hasSameOrder(playlist);
                if(reshuffleService)
                    servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playlistmode);
        SharedPreferences preferences = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if(preferences != null)
        {
            android.content.SharedPreferences.Editor editor = preferences.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0)
            showToast(message);
    }

    private void setTotalTime(String totalTime)
    {
        if(timeTotalView == null)
            timeTotalView = (TextView)findViewById(R.id.time_total);
        if(timeTotalView != null)
            timeTotalView.setText(totalTime);
    }

    /**
     * statusText is updated first so it stays current even when no title view exists; the view is
     * cached until onStop or playTrack drops it.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Before the options menu exists the request is only remembered, and onCreateOptionsMenu
     * replays it.
     */
    private void showRefreshProgress()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else
        {
            refreshProgressPending = true;
        }
    }

    /**
     * One toast is reused, so a new message replaces the text of the toast on screen instead of
     * queueing another.
     */
    private void showToast(String message)
    {
        if(message != null && message.length() > 0)
        {
            if(toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if(toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Pause shows only when playing is set and the service holds this activity's playlist.
     */
    final void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause;
        if(playing && isPlayingPlaylist())
            showPause = true;
        else
            showPause = false;
        // Exactly one of play and pause is visible whenever both views exist.
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
        {
            if(showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            if(showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * Any mode without its own icon shows the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_repeat);
        if(imageview != null)
            switch(repeatmode)
            {
            case OFF:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
    }

    private void updateShuffleIndicator(PlaylistMode playlistmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_shuffle);
        if(imageview != null)
            switch(playlistmode)
            {
            case SEQUENTIAL:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
    }

    /**
     * Creates the PlaylistAdapter on the first call, and on later calls only swaps its playlist,
     * which may be null. Each call also restores the list position saved by saveListPosition,
     * using row 0 at offset 0 when none was saved.
     */
    final void updateListAdapter(ListView listview)
    {
        if(listview != null)
        {
            if(getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio82708));
            } else
            {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if(preferences != null)
            {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Runs only on a fresh start with no saved bundle. Track 0 plays when the service always
            // autoplays, or autoplays a playlist it does not hold yet. The flag stays set
            // until both playlist and service exist, so a later call retries.
            if(needsInitialLoad && playlist != null && audioService != null)
            {
                boolean serviceHasPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if(audioService.shouldAutoplay() || audioService.canAutoplay() && !serviceHasPlaylist)
                    playTrack(0);
                needsInitialLoad = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes clicks from the control bar and the indicator boxes by view id.
     */
    @Override
    public void onClick(View view)
    {
        if(view != null)
        {
            int id = view.getId();
            if(id == R.id.play)
            {
                // Play hands the activity's playlist to the service and starts the playlist's
                // current index, or index 0 when there is no playlist.
                if(audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if(playlist != null)
                        trackIndex = playlist.getCurrentIndex();
                    intent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);                                  
                    startService(intent);
                }
            } else
            if(id == R.id.pause)
            {
                // Pause and stop need a bound service; without one the click does nothing.
                if(audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());                    
                    startService(intent);
                }
            } else
            if(id == R.id.stop)
            {
                if(audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());                 
                    startService(intent);
                }
            } else
            if(id == R.id.prev)
            {
                // When the service plays this playlist, the service moves the track. Otherwise
                // only the playlist's selection moves and the list is redrawn.
                if(isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());                 
                    startService(intent);
                } else
                if(playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(id == R.id.next)
            {
                if(isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());              
                    startService(intent);
                } else
                if(playlist != null)
                {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(id == R.id.indicator_shuffle_box)
            {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new
                // state.
                if(getShuffleMode() == PlaylistMode.SEQUENTIAL)
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else
            if(id == R.id.indicator_repeat_box)
            {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; the leading
                // default case changes nothing.
                switch(getRepeatMode())
                {
                default:
                    break;

                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    /**
     * The menu item id is the list position, and the group id picks the action, matching what
     * onCreateContextMenu adds. A known group reports the item as handled even when its guard
     * skips the action. Unknown groups and item id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        boolean handled = true;
        int itemId = menuitem.getItemId();
        if(itemId == -1)
        {
            handled = super.onContextItemSelected(menuitem);
        } else
        {
            // Playlist index of the chosen row, shifted by listOffset.
            int index = itemId + listOffset;
            switch(menuitem.getGroupId())
            {
            default:
                handled = super.onContextItemSelected(menuitem);
                break;

            case 1:
                // Each ringtone group checks its enable flag again before acting.
                if(ringtoneEnabled)
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                if(notificationSoundEnabled)
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                if(alarmSoundEnabled)
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                break;

            case 4:
                // Share builds the buildTrackText text for the chosen row, falling back to the app
                // name, and starts an ACTION_SEND intent with it.
                if(shareEnabled)
                {
                    Intent intent = null;
                    if(playlist != null)
                    {
                        AudioItem audioitem = playlist.getItem(index);
                        String shareText = null;
                        if(audioitem != null)
                        {
                            String trackText = buildTrackText(audioitem);
                            if(trackText.length() == 0)
                                trackText = getString(R.string.listening_to, new Object[] {
                                    ActionBarHelper.getAppName(this, themeStyle)
                                });
                            shareText = trackText;
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                        if(shareText != null)
                        {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if(intent != null)
                        startActivity(intent);
                }
                break;

            case 6:
                // Track info needs a non-null item; showDialog(3) then leads to
                // onPrepareDialog(3), which reads pendingTrackInfoItem to start the fetch.
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if(audioitem != null)
                    {
                        audioitem.getTrackType().isLiveStream();
                        pendingTrackInfoItem = audioitem;
                        showDialog(3);
                    }
                }
                break;

            case 14:
                // Groups 14 and 15 both play the chosen track.
                playTrack(index);
                break;

            case 15:
                playTrack(index);
                break;

            case 11:
                if(playlist == null)
                    break;
                AudioItem autoplayItem = playlist.getItem(index);
                // Downloads skip items that are not cacheable and live streams. A bound cache
                // service is called directly; otherwise a DOWNLOAD intent starts the service with
                // the URI and the autoplay flag, which is true here and false in group 12.
                if(autoplayItem == null || !autoplayItem.isCacheable() || autoplayItem.getTrackType().isLiveStream())
                    break;
                if(audioCacheService != null)
                {
                    audioCacheService.download(autoplayItem.getUri(), false, true);
                    break;
                }
                Intent autoplayIntent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                autoplayIntent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", autoplayItem.getUri());
                autoplayIntent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", true);
                startService(autoplayIntent);
                break;

            case 12:
                if(playlist == null)
                    break;
                AudioItem downloadItem = playlist.getItem(index);
                if(downloadItem == null || !downloadItem.isCacheable() || downloadItem.getTrackType().isLiveStream())
                    break;
                if(audioCacheService != null)
                {
                    audioCacheService.download(downloadItem.getUri(), false, false);
                    break;
                }
                Intent downloadIntent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", downloadItem.getUri());
                downloadIntent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", false);
                startService(downloadIntent);
                break;

            case 13:
                // Cancelling needs the bound cache service; without it nothing happens.
                if(playlist != null && audioCacheService != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if(audioitem != null)
                        audioCacheService.cancelDownload(audioitem.getUri());
                }
                break;

            case 17:
                // Stop and pause act only when the chosen row is the current track of the playlist
                // the service holds.
                if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.refresh();
                    audioService.setResumeRequested(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());                  
                    startService(intent);
                }
                break;

            case 16:
                if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.refresh();
                    audioService.setResumeRequested(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());                    
                    startService(intent);
                }
                break;

            case 18:
                if(audioService != null && playlist != null)
                {
                    boolean changed;
                    // On restart, the current track seeks to 0 and its cache progress resets. Any
                    // other row only has its cache progress reset, which needs the cache service.
                    // The list is redrawn when something changed.
                    if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.refresh();
                        audioService.setResumeRequested(false);
                        audioService.seekTo(0);
                        if(audioCacheService != null)
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                        changed = true;
                    } else
                    if(audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getItemUri(index), 0);
                        changed = true;
                    } else
                    {
                        changed = false;
                    }
                    if(changed)
                    {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if(adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19:
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if(audioitem != null)
                    {
                        // Deletion goes to the bound cache service, or else starts that service
                        // with a DELETE intent.
                        if(audioCacheService != null)
                        {
                            audioCacheService.deleteCachedFile(audioitem.getUri());
                            break;
                        }
                        Intent intent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", audioitem.getUri());
                        startService(intent);
                    }
                }
                break;
            }
        }
        return handled;
    }

    /**
     * Inflates the controls, wires the click listeners, applies the theme and background, restores
     * saved state, then obtains the playlist. The playlist is built at once, or requested from the
     * manager, or left for the manager's broadcast to deliver when the manager is already busy.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if(viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated controls keep their own ids, so lookups such as
            // R.id.play still find them.
            viewstub.setInflatedId(View.NO_ID);
            // A null inflated view hides the stub; otherwise the track title text is set to a
            // light grey.
            View controlsView = viewstub.inflate();
            if(controlsView == null)
            {
                viewstub.setVisibility(View.GONE);
            } else
            {
                TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
                if(titleView != null)
                {
                    try
                    {
                        // ColorParser may reject the string with IllegalArgumentException, which
                        // is caught below.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException illegalargumentexception)
                    {
                        // Keep the default text color.
                    }               
                }
            }
        }
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if(prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if(nextButton != null)
            nextButton.setOnClickListener(this);
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if(shuffleBox != null)
            shuffleBox.setOnClickListener(this);
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if(repeatBox != null)
            repeatBox.setOnClickListener(this);
        // An already set style is kept, so the theme is resolved once per instance.
        if(themeStyle == -1)
            themeStyle = ActionBarHelper.getThemeStyle(this);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null)
        {
            ActionBarHelper.setupActionBar(actionbar, false, homeAsUpPolicy.resolveHomeAsUp(this, "classic"));            	
           	ActionBarHelper.applyTheme(this, actionbar, themeStyle); 
        }
        
        ListView listview = getListView();
        // After this, a long press on a row calls onCreateContextMenu.
        registerForContextMenu(listview);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio82708_background_image);
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if(backgroundFrosting != null)
            backgroundFrosting.setBackgroundColor(0x7f333333);
        
        boolean restoringTrackInfo = false;
        if(bundle != null)
        {
            // Restores what onSaveInstanceState stored under the same keys.
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // restoringTrackInfo is true when the track info dialog was open, or its fetch was still
            // running, at save time.
            restoringTrackInfo = showingTrackInfo;
            if(pendingTrackInfoItem != null)
                restoringTrackInfo = true;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            refreshProgressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start may autoplay in updateListAdapter.
        needsInitialLoad = bundle == null;
        // When the manager is idle, expandability is checked again from the track resource arrays.
        if(!Audio82708_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio82708_track_types, R.array.Audio82708_track_files);
            if(playlistExpandable)
            {
                needRefreshAction = true;
                long maxAgeMs = 0L;
                if(!showingTrackInfo && !restoringTrackInfo)
                    maxAgeMs = 86400000L;
                loadPlaylist(maxAgeMs);
            } else
            {
                // A playlist that is not expandable is built synchronously from the resource
                // arrays with the stored modes and shown at once.
                playlist = (new PlaylistExpander(this)).setFolder("Audio82708/playlist_513179_532887_82708").addTracks(this, R.array.Audio82708_track_files, R.array.Audio82708_track_titles, R.array.Audio82708_track_descriptions, R.array.Audio82708_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                updateListAdapter(listview);
            }
        } else
        {
            // While the manager is busy the playlist arrives later by broadcast. A fresh start
            // recomputes expandability, and a running expansion shows the spinner.
            if(bundle == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio82708_track_types, R.array.Audio82708_track_files);
            if(Audio82708_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // The hardware volume keys adjust playback volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.init(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null)
            lastRotation = display.getRotation();
    }

    /**
     * Offers track info, ringtone, notification, alarm and share entries for a valid playlist row.
     * Item ids are raw list positions, and onContextItemSelected adds listOffset again, as this
     * lookup does.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int index = adaptercontextmenuinfo.position + listOffset;
        if(playlist != null && playlist.isValidIndex(index))
        {
            AudioItem audioitem = playlist.getItem(index);
            if(audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs telephony, matching the check in setAsRingtone.
            if(ringtoneEnabled && hasTelephony())
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            if(notificationSoundEnabled)
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            if(alarmSoundEnabled)
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if(shareEnabled)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * These are legacy managed dialogs: onCreateDialog runs once per id, and onPrepareDialog runs
     * before each showing. Id 0 is the about dialog, 2 shows track info from trackInfoView, and 3
     * is the progress dialog shown while the info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch(id)
        {
        case 0:
            dialog = AboutDialogs.createAboutDialog(this);
            break;

        case 2:
            // The inflated view is kept so that onPrepareDialog and onSaveInstanceState can reach
            // its fields and its scroll view.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new LegacyResetPlayingOnClick(this)).setOnCancelListener(new LegacyResetPlayingOnCancel(this)).create();
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new LegacyCancelLoadOnCancel(this));
            dialog = progressdialog;
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        if(!shareMenuEnabled)
        {
            menu.removeItem(R.id.share);
        } else
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if(shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, from the state at that
                    // moment.
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists, and a spinner requested earlier
        // is applied now that the item exists.
        if(needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(refreshProgressPending)
                showRefreshProgress();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch and drops the service reference and the background drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if(backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int index = position + listOffset;
        if(index >= 0)
            playTrack(index);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items that this method does not handle fall through to ActionBarHelper and then to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        int itemId = menuitem.getItemId();
        boolean handled = false;
        
        switch(itemId)
        {
        default:
        	handled = false;
        	break;
        case R.id.stop:
        	if(audioService != null)
 	       {
 		       Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());                		                		             
 		       startService(intent);
 	       }
 	           handled = true;
 	           break;
        case R.id.refresh:
            // The list position is saved first so that updateListAdapter can restore it after the
            // expanded playlist arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
        	startActivity(createShareIntent());
        	handled = true;
        	break;

        case R.id.shuffle_mode_on:
            // These leave handled false, so the item is also offered to ActionBarHelper and the
            // superclass.
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            // Repeat items count as handled only when a playlist exists.
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        case R.id.goto_current_track:
            if(playlist != null)
            {
                AudioService audioservice = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        return handled || ActionBarHelper.handleMenuItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position is saved on every pause so that updateListAdapter can restore it
        // later.
        saveListPosition();
        isRetainingInstance = false;
    }

    /**
     * For id 2, the dialog rows are filled from the trackInfo fields. For id 3, the fetch for
     * pendingTrackInfoItem starts: live streams use RemoteInfoTask, assets use MetadataLoaderTask,
     * and other items use FileInfoTask, and each task is kept in trackInfoTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if(id == 2)
        {
            // Without showingTrackInfo or the inflated view, the dialog keeps its previous
            // content.
            if(showingTrackInfo && trackInfoView != null)
            {
                // A missing title shows track_has_no_title instead of hiding the row.
                TextView textview = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(textview != null)
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textview.setText(trackInfoTitle);
                    else
                        textview.setText(getString(R.string.track_has_no_title));
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // The artist, album, year, shoutcast and description sections follow the same
                // pattern: heading, line and text are shown together, or hidden together when the
                // field is null or empty.
                if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if(artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if(artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if(yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if(yearText != null)
                        yearText.setVisibility(View.GONE);
                }
               
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if(shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if(shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if(descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // Scrolling is posted to the view's queue so it runs after this call, once
                        // the new text is in place.
                        if(scrollview != null)
                            scrollview.post(new LegacyScrollToPosition(this, scrollview));
                    }
                } else
                {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if(descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else
        if(id == 3)
        {
            // A null pending item posts LegacyTrackInfoErrorToast instead of starting a fetch.
            AudioItem audioitem = pendingTrackInfoItem;
            if(audioitem != null)
            {
                // Live streams fetch remote metadata by URI, with StreamMetadataCallback receiving
                // the result.
                if(audioitem.getTrackType().isLiveStream())
                {
                    pendingTrackInfoItem = audioitem;
                    StreamMetadataCallback streammetadatacallback = new StreamMetadataCallback(this, audioitem);
                    RemoteInfoTask remoteinfotask = new RemoteInfoTask(streammetadatacallback);
                    trackInfoTask = remoteinfotask;
                    String uris[] = new String[1];
                    uris[0] = audioitem.getUri();
                    remoteinfotask.execute(uris);
                } else       
                {
                    pendingTrackInfoItem = audioitem;
                    LegacyTrackInfoCallback trackinfocallback = new LegacyTrackInfoCallback(this, audioitem);
                    // Asset items are read through an AssetFileDescriptor; all other items go by
                    // URI through FileInfoTask.
                    if(audioitem.isAsset())
                    {
                        MetadataLoaderTask assetinfotask = new MetadataLoaderTask(trackinfocallback);
                        trackInfoTask = assetinfotask;
                        try
                        {
                            String uri = audioitem.getUri();
                            // The asset path is folder/uri, or the bare uri when there is no
                            // folder; for folder F and uri a.mp3 it opens F/a.mp3.
                            String folder = playlist != null ? playlist.getFolder() : "Audio82708/playlist_513179_532887_82708";
                            String assetPath;
                            if(folder != null && !"".equals(folder))
                                assetPath = (new StringBuilder()).append(folder).append("/").append(uri).toString();
                            else
                                assetPath = uri;
                            assetinfotask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(assetPath)
                            });
                        }
                        catch(IOException ioexception)
                        {
                            // A missing asset clears the task and the pending item, and posts
                            // LegacyLocalTrackInfoUpdate for the item instead.
                            ioexception.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if(handler != null)
                                handler.post(new LegacyLocalTrackInfoUpdate(this, audioitem));
                        }
                    } else
                    {
                        FileInfoTask fileinfotask = new FileInfoTask(trackinfocallback);
                        trackInfoTask = fileinfotask;
                        String uris[] = new String[1];
                        uris[0] = audioitem.getUri();
                        fileinfotask.execute(uris);
                    }
                }
            } else
            if(handler != null)
                handler.post(new LegacyTrackInfoErrorToast(this));
        }
    }

    /**
     * Each time the menu is shown, checks the submenu items that match the stored shuffle and
     * repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        MenuItem repeatModeItem;
        MenuItem repeatItem;
        int repeatItemId;
        if(shuffleModeItem != null)
        {
            SubMenu submenu = shuffleModeItem.getSubMenu();
            if(submenu != null)
            {
                int shuffleItemId;
                MenuItem shuffleItem;
                if(getShuffleMode() == PlaylistMode.SEQUENTIAL)
                    shuffleItemId = R.id.shuffle_mode_off;
                else
                    shuffleItemId = R.id.shuffle_mode_on;
                shuffleItem = submenu.findItem(shuffleItemId);
                if(shuffleItem != null)
                    shuffleItem.setChecked(true);
            }
        }
        repeatModeItem = menu.findItem(R.id.repeat_mode);
        if(repeatModeItem != null)
        {
            SubMenu submenu = repeatModeItem.getSubMenu();
            if(submenu != null)
            {
                RepeatMode repeatmode = getRepeatMode();
                switch(repeatmode)
                {
                default:
                    repeatItemId = R.id.repeat_mode_off;
                    break;

                case OFF:
                    repeatItemId = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    repeatItemId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    repeatItemId = R.id.repeat_mode_all;
                    break;
                }
                repeatItem = submenu.findItem(repeatItemId);
                if(repeatItem != null)
                    repeatItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, the manager's stored status decides: EXPANDED expands again and
     * SAVED reloads with a one-day maximum age, while any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if(playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus playliststatus = Audio82708_PlaylistManager.readStatus(this);
            if(playliststatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if(playliststatus == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // The list state is only kept here; onResume applies it once and clears it.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        isRetainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate reads back; the scroll offset is stored only while the track
     * info dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if(pendingTrackInfoItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null)
            {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
      
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
       
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds AudioService unless it is bound or a bind is pending, registers the three receivers,
     * then refreshes the seek bar.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
        streamingMode = PodcastPreferences.getPlayerType(this);
        if(!isServiceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.teldelor.devro.tamir01.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered only while its field is null, and onStop nulls the fields,
        // so no receiver is registered twice.
        if(audioServiceReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.teldelor.devro.tamir01.broadcast.ERROR");
            intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio82708$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter);
        }
        if(setRingtoneReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.teldelor.devro.tamir01.SetRingtoneService.ERROR");
            intentfilter1.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio82708$SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, intentfilter1);
        }
        if(playlistManagerReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.teldelor.devro.tamir01.Audio82708.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.teldelor.devro.tamir01.Audio82708.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.teldelor.devro.tamir01.Audio82708.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.teldelor.devro.tamir01.Audio82708.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.teldelor.devro.tamir01.Audio82708.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio82708$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentfilter2);
        }
        // This runs even before the bind completes; without a service the bar is simply disabled.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is saving or expanding, cancels the cache
     * refresh task, unbinds, unregisters the receivers and drops the cached views.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if(playlistExpandable && !Audio82708_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(cacheRefreshTask != null)
        {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // A pending bind is also unbound, and both flags reset so that the next onStart binds
        // again.
        if(isServiceBound || bindRequested)
        {
            unbindService(playerConnection);
            isServiceBound = false;
            bindRequested = false;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached views are dropped so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Builds a playlist with the folder, source, modes and owner but no added tracks, and puts it
     * in the manager's static slot. It then asks the manager to expand it from the track resource
     * ids and save it to Audio82708_playlist.json, and the result arrives as PLAYLIST_EXPANDED. If
     * the builder returns null, a toast shows and the current playlist is shown again.
     */
    final void expandPlaylist()
    {    	
        Intent intent = new Intent("com.teldelor.devro.tamir01.Audio82708.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio82708_PlaylistManager.class);
        
        Playlist audio82708playlist = (new PlaylistExpander(this)).setFolder("Audio82708/playlist_513179_532887_82708").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if(audio82708playlist != null)
        {
        	
            Audio82708_PlaylistManager.setCurrentPlaylist(audio82708playlist);
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio82708_track_files);
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio82708_track_titles);
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio82708_track_descriptions);
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio82708_track_types);
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82708_playlist.json");
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
            showRefreshProgress();
        } else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE with OFF as the default; a stored name must match a RepeatMode constant or
     * valueOf throws. A stored ALL_TRACKS returns ALL_TRACKS, and an empty store returns OFF. The
     * playlist and then the service are consulted only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatmode = null;
        SharedPreferences preferences = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if(preferences != null)
        {
            String modeName = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatmode = RepeatMode.valueOf(modeName);
        } else
        {
            repeatmode = null;
        }
        if(repeatmode == null)
            if(playlist != null)
                repeatmode = playlist.getRepeatMode();
            else
            if(audioService != null)
                repeatmode = audioService.getRepeatMode();
            else
                repeatmode = RepeatMode.OFF;
        return repeatmode;
    }

    /**
     * Uses the same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlaylistMode getShuffleMode()
    {
        PlaylistMode playlistmode = null;
        SharedPreferences preferences = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if(preferences != null)
        {
            String modeName = preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            playlistmode = PlaylistMode.valueOf(modeName);
        } else
        {
            playlistmode = null;
        }
        if(playlistmode == null)
            if(playlist != null)
                playlistmode = playlist.getPlaylistMode();
            else
            if(audioService != null)
                playlistmode = audioService.getPlaylistMode();
            else
                playlistmode = PlaylistMode.SEQUENTIAL;
        return playlistmode;
    }

    /**
     * True only when both the service and a playlist exist and the service's playlist isSameAs
     * this one.
     */
    final boolean isPlayingPlaylist()
    {
        boolean samePlaylist;
        if(audioService != null && playlist != null)
            if(playlist.isSameAs(audioService.getPlaylist()))
                samePlaylist = true;
            else
                samePlaylist = false;
        else
            samePlaylist = false;
        return samePlaylist;
        
    }

    /**
     * The playlist goes into the manager's static slot before the SAVE intent starts; the
     * PLAYLIST_SAVED answer changes nothing in PlaylistManagerReceiver.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.teldelor.devro.tamir01.Audio82708.PlaylistManager.action.SAVE", null, this, Audio82708_PlaylistManager.class);
        intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82708_playlist.json");
        Audio82708_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Looks up the seek bar on every call and disables it unless the service plays this playlist.
     * For a prepared track it sets the range, the position, both time labels, and the title if its
     * view was dropped.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
        {
            if(audioService == null || !isPlayingPlaylist())
            {
                seekBar.setEnabled(false);
                return;
            }
            seekBar.setEnabled(true);
            if(audioService.isPrepared())
            {
                // The bar's range is the track duration, so progress values are positions in the
                // same unit.
                seekBar.setMax(audioService.getDuration());
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                String totalTime;
                int duration;
                // A position or duration of -1 shows 0:00.
                if(position != -1)
                {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else
                {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                duration = audioService.getDuration();
                if(duration != -1)
                    totalTime = TimeFormatter.format(duration);
                else
                    totalTime = "0:00";
                setTotalTime(totalTime);
                // While playing, positionUpdater runs one second (1000 ms) later.
                if(audioService.isPlaying())
                    seekBar.postDelayed(positionUpdater, 1000L);
            } else
            {
                seekBar.setProgress(0);
            }
            // The listener is attached anew on every call, and the buttons follow the service's
            // playing flag.
            seekBar.setOnSeekBarChangeListener(new LegacySeekBarProgressListener(this));
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
}
