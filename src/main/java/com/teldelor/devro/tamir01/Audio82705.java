/*
 * Shows a playlist of audio tracks as a list and wires transport controls, shuffle and repeat
 * toggles and a seek bar to a bound playback service. The playlist is either built straight from
 * resource arrays in onCreate or loaded or expanded by the playlist manager service. The manager
 * hands the result back through a static slot and broadcasts that PlaylistManagerReceiver handles.
 * Playback changes arrive as broadcasts to AudioServiceReceiver, which updates the seek bar, the
 * play and pause buttons and the title line. Shuffle and repeat modes are stored in shared
 * preferences and pushed to both the local playlist and the service's playlist. Binding and the
 * three receivers are set up in onStart and torn down in onStop, so broadcasts reach the screen
 * only between those two calls.
 */
package com.teldelor.devro.tamir01;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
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

public class Audio82705 extends SherlockListActivity implements
		View.OnClickListener {

	static boolean sResumeOnConnect = true;

	/**
	 * Shared by all instances; onCreate asks it once per creation for the home-as-up setting
	 * handed to the action bar.
	 */
	private static HomeAsUpPolicy sThemeResolver = new HomeAsUpPolicy();

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper only while it still holds
	 * -1, and the action bar, share fallback text and onStart all read it.
	 */
	int themeIndex = -1;

	/**
	 * These four flags gate both the context menu entries added in onCreateContextMenu and their
	 * handling in onContextItemSelected; this class starts them all at true.
	 */
	private boolean ringtoneEnabled = true;
	/**
	 * Item whose info dialog (id 3) is being loaded; it is saved under "GettingTrackInfo" so a
	 * recreated activity can resume the lookup.
	 */
	AudioItem pendingInfoItem;

	/**
	 * Running metadata lookup started by onPrepareDialog; onDestroy cancels it.
	 */
	AudioLoadTask infoTask;

	/**
	 * Set when a refresh spinner is requested before the refresh menu item exists, so
	 * onCreateOptionsMenu can show the spinner once the item is found.
	 */
	private boolean refreshPending;
	/**
	 * Decides whether the refresh item stays in the options menu; set true whenever the playlist
	 * can be expanded.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Null whenever the refresh item was removed from the menu, which makes showRefreshProgress
	 * fall back to setting refreshPending.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Passed to bindService in onStart and playTrack and to unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
	/**
	 * Null until the cache service is connected; context menu actions then fall back to starting
	 * the service with an intent.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Null until the player connection delivers the service and again after onDestroy; most
	 * callers check it or go through isPlayingPlaylist, which does.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;

	boolean cacheBound;

    private ImageButton playButton;
    private ImageButton pauseButton;

    private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * The list shown by the adapter; replaced by the manager's playlist on the LOADED and EXPANDED
	 * broadcasts.
	 */
	Playlist playlist;
	CacheRefreshTaskB trackListTask;

	private CacheRefreshTask cacheRefreshTask;

	/**
	 * One toast reused by showToast, so rapid mode toggles replace the text on screen instead of
	 * queueing new toasts.
	 */
	private Toast toast = null;

    SeekBar seekBar;

    /**
     * Last text given to showTrackTitle; saved as "StatusText" and shown again in onCreate.
     */
    String statusText;


	/**
	 * serviceBinding is set before bindService so a second onStart does not bind again; onStop
	 * resets both flags.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

    /**
     * True while the track info dialog (id 2) is meant to be filled; onPrepareDialog and
     * onSaveInstanceState both depend on it.
     */
    boolean showingTrackInfo;

    /**
     * True only for a creation without saved state; updateListAdapter uses it to decide on
     * autoplay once and then clears it.
     */
    boolean firstLoad;
    
	/**
	 * The values shown in the track info dialog; each one is saved and restored so the dialog can
	 * be rebuilt after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	private boolean shareInMenu = true;

    /**
     * Added to every adapter position to turn it into a playlist index.
     */
    private int listOffset;
	boolean timeVisible = false;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;
	/**
	 * List scroll state taken from the saved bundle; onResume applies it to the list once and then
	 * clears it.
	 */
	private Parcelable listState;

    /**
     * Main-thread handler used to post the info dialog runnables so they run after onPrepareDialog
     * returns.
     */
    private final Handler handler = new Handler();
    /**
     * Started when playback pauses and stopped on Stopped, Preparing and Playing, each stop also
     * making the current-time text visible again.
     */
    ItemLoader progressTicker = new ItemLoader(new BlinkRunnable2(this));
    /**
     * Posted on the seek bar with a one-second delay by updateSeekBar while the service is
     * playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable(this);

	/**
	 * Display rotation recorded in onCreate; -1 when no default display was found.
	 */
	private int displayRotation = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

    private View trackInfoView;
	private ImageView backgroundImage;

	/**
	 * Play hands the local playlist to the service and starts it at the playlist's current index,
	 * or 0 without a playlist. Previous and next go through the service only when it is playing
	 * this same playlist; otherwise they move the local playlist and redraw the rows, or show an
	 * error toast when there is no playlist.
	 */
	@Override
	public void onClick(View view) {
		if (view == null)
			return;

		int id = view.getId();
		if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // The intent carries the track index and player type 0; startService delivers it
                // to the running service class.
                final Intent intent = new Intent(audioService.getPlayAction(),
                        null, Audio82705.this, audioService.getClass());
                intent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX",
                        playlist == null ? 0 : playlist.getCurrentIndex());
                intent.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE",
                        0);
                startService(intent);
            }
        }

        else if (id == R.id.pause) {
            if(audioService != null) {
			    startService(new Intent(audioService.getPauseAction(),
					    null, Audio82705.this, audioService.getClass()));
            }
        }

        else if (id == R.id.stop) {
            if(audioService != null) {
			    startService(new Intent(audioService.getStopAction(),
					    null, Audio82705.this, audioService.getClass()));
            }
        }

        else if (id == R.id.prev) {
			// isPlayingPlaylist is true only with a non-null audioService, so the service calls
			// inside this branch cannot hit null.
			if (isPlayingPlaylist())
				startService(new Intent(audioService.getPreviousAction(),
						null, Audio82705.this, audioService.getClass()));
			else {
				if (playlist != null) {
					playlist.previous();

					// The rows are redrawn so they reflect the playlist's new current index.
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					final Toast toast = Toast.makeText(this,
							R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}

		else if (id == R.id.next) {
			if (isPlayingPlaylist())
				startService(new Intent(audioService.getNextAction(),
						null, Audio82705.this, audioService.getClass()));
			else {
				if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);

					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					final Toast toast = Toast.makeText(this,
							R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}

		else if (id == R.id.indicator_shuffle_box)
		{
			// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the button toggles between
			// the two.
			final PlaylistMode playlistMode = getPlaylistMode();
			if(playlistMode == PlaylistMode.SEQUENTIAL)
			{
				setShuffleMode(PlaylistMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setShuffleMode(PlaylistMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
		}

		else if (id == R.id.indicator_repeat_box)
		{
			// Each click moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
			// OFF, with a toast naming the new mode.
			final RepeatMode repeatMode = getRepeatMode();
			switch(repeatMode)
			{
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

			default:
				break;
			}
		} 

	}

	/**
	 * Item ids carry the adapter position given in onCreateContextMenu, and group ids pick the
	 * action. Every handled group returns true, even when its flag was off or nothing could be
	 * done; unknown groups and id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == -1)
			return super.onContextItemSelected(item);

		// For example, with listOffset 0 a long-press on the fourth row gives itemId 3 and
		// playlist index 3.
		final int position = listOffset + itemId;
		switch (item.getGroupId()) {
		// Groups 1, 2 and 3 map to the ringtone, notification and alarm types of RingtoneManager;
		// setAsRingtone runs the remaining checks.
		case 1:
			if (ringtoneEnabled)
				setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
			break;

		case 2:
			if (notificationEnabled)
				setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			break;

		case 3:
			if (alarmEnabled)
				setAsRingtone(position, RingtoneManager.TYPE_ALARM);
			break;

		case 4:
			// Shares the selected row's text as plain text; if the built text is empty, it falls
			// back to listening_to with the app name.
			if (shareEnabled) {
				Intent shareIntent = null;
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						String shareText = buildNowPlayingText(audioItem);
						if (shareText.length() == 0) {
							shareText = getString(R.string.listening_to,
									ActionBarHelper.getAppName(this, themeIndex));
						}
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					} else {
						Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				if (shareIntent != null)
					startActivity(shareIntent);
			}
			break;

		// Remembers the item and opens dialog 3; onPrepareDialog then starts the matching metadata
		// loader for it.
		case 6:
			if (playlist != null) {
				final AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					audioItem.getTrackType().isLiveStream();
					pendingInfoItem = audioItem;
					showDialog(3);
				}
			}
			break;

		// Groups 11 and 12 differ only in the autoplay flag, true here and false below. With the
		// cache service bound the download is requested directly; otherwise the service is started
		// with a DOWNLOAD intent carrying the URI. Live streams and items that are not cacheable
		// are skipped.
		case 11:
			if (playlist != null) {
				final AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null && audioItem.isCacheable() &&
						!audioItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null) {
						// This break leaves the switch, so the intent path below is skipped and
						// the method returns true.
						audioCacheService.download(audioItem.getUri(), false, true);
						break;
					}
					final Intent intent = new Intent(
							"com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI",
							audioItem.getUri());
					intent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", true);
					startService(intent);
				}
			}
			break;

		case 12:
			if (playlist != null) {
				final AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null && audioItem.isCacheable() &&
						!audioItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.download(audioItem.getUri(), false, false);
						break;
					}
					final Intent intent = new Intent(
							"com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI",
							audioItem.getUri());
					intent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", false);
					startService(intent);
				}
			}
			break;

		// Cancelling works only while the cache service is bound; there is no intent fallback
		// here.
		case 13:
			if (playlist != null && audioCacheService != null) {
				final AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null)
					audioCacheService.cancelDownload(audioItem.getUri());
			}
			break;

		// Groups 14 and 15 both start playback at the chosen row.
		case 14:
			playTrack(position);
			break;

		case 15:
			playTrack(position);
			break;

		// Pausing applies only when the service plays this playlist and the row is its current
		// track; the resume request is cleared before the pause intent is sent.
		case 16:
			if (audioService != null && playlist != null &&
					playlist.isSameAs(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(position)) {
				audioService.refresh();
				audioService.setResumeRequested(false);
				startService(new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass()));
			}
			break;

		case 17:
			if (audioService != null && playlist != null &&
					playlist.isSameAs(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(position)) {
				audioService.refresh();
				audioService.setResumeRequested(false);
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}
			break;

		// When the row is the service's current track, the player seeks to 0 and the cached
		// progress is reset too. For any other row only the cached progress is reset, which needs
		// the cache service. The rows are redrawn only when something was reset.
		case 18:
			if (audioService != null && playlist != null) {
				boolean positionReset;
				if (playlist.isSameAs(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setResumeRequested(false);
					audioService.seekTo(0);
					if (audioCacheService != null)
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
					positionReset = true;
				} else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getItemUri(position), 0);
					positionReset = true;
				} else {
					positionReset = false;
				}
				if (positionReset) {
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;

		// Deletes the cached copy directly when the cache service is bound, otherwise through a
		// DELETE intent with the URI.
		case 19:
			if (playlist != null) {
				final AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					if (audioCacheService != null) {
						audioCacheService.deleteCachedFile(audioItem.getUri());
						break;
					}
					final Intent intent = new Intent(
							"com.teldelor.devro.tamir01.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI",
							audioItem.getUri());
					startService(intent);
				}
			}
			break;

		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}


	/**
	 * Builds the screen, restores saved fields, then either builds the playlist at once or asks
	 * the playlist manager to load it, leaving the adapter to be set when the manager broadcasts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The stub is replaced by the music controls layout; with NO_ID the inflated root keeps
		// the id from its own layout, so the later findViewById calls still match.
		final ViewStub mcStub = (ViewStub) findViewById(R.id.music_controls);
		if (mcStub != null) {
			View view = null;

			mcStub.setLayoutResource(R.layout.music_controls);

			mcStub.setInflatedId(View.NO_ID);

			view = mcStub.inflate();
			if (view == null)
				mcStub.setVisibility(View.GONE);
			else {
				final TextView trackTitle = (TextView) view
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A color the parser rejects leaves the title at its layout color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}

			}
		}

		// The play and pause buttons are kept in fields because updatePlayPauseButtons later
		// toggles their visibility; the other controls only need their click listener.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		
		final View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null)
			shuffleButton.setOnClickListener(this);
		final View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null)
			repeatButton.setOnClickListener(this);

		// The theme is looked up only once per instance, while themeIndex still holds -1.
		if (themeIndex == -1)
			themeIndex = ActionBarHelper.getThemeStyle(this);
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false,
					sThemeResolver.resolveHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, ab, themeIndex);
		}

        final ListView listView = getListView();

		// Long-presses on rows then reach onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio82705_background_image);
		}

		// A tint layer drawn over the background image.
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7F333333);
		}

        // Set when a track info lookup was in progress at save time; such a restart then loads the
        // saved playlist with a max age of 0 instead of the usual age.
        boolean restoredTrackInfo = false;
		if (savedInstanceState != null)
		{
            this.showingTrackInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo");

            if((this.pendingInfoItem =
                    (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo"))
                    != null) {
                restoredTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString(
                    "TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString(
                    "TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString(
                    "TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString(
                    "TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString(
                    "TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString(
                    "TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);

            this.statusText =
                    savedInstanceState.getString("StatusText");
            if (this.statusText != null)
                showTrackTitle(this.statusText);

			this.refreshPending =
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction =
					savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

        // Only a fresh creation may autoplay in updateListAdapter.
        firstLoad = savedInstanceState == null;

		// When the manager is idle, the resource arrays decide whether the playlist is expandable.
		// An expandable list is loaded from the saved JSON with a max age of 86400000 ms, which is
		// 24 hours, or 0 when track info is involved. Otherwise the playlist is built here from
		// the arrays and bound at once.
		if (!Audio82705_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable =
					Playlist.isExpandable(this, R.array.Audio82705_track_types,
                            R.array.Audio82705_track_files);
			if(this.playlistExpandable)
			{
				this.needRefreshAction = true;
                loadPlaylist(this.showingTrackInfo || restoredTrackInfo ?
                        0 : 86400000L);
			}
			else {
				playlist =
                        new PlaylistExpander(this)
					.setFolder("Audio82705/" +
							"playlist_513179_532887_82705")
					.addTracks(this, R.array.Audio82705_track_files,
							R.array.Audio82705_track_titles,
							R.array.Audio82705_track_descriptions,
							R.array.Audio82705_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(this.getClass().getName())
					.build();

				updateListAdapter(listView);
			}
		} else {
			// The manager is busy, so its broadcast will deliver the playlist later. On a fresh
			// start the flags are computed here; on recreation they already came from the bundle.
			// While it is expanding, the spinner is requested, and it waits in refreshPending
			// until the menu exists.
			if (savedInstanceState == null)
			{
				this.playlistExpandable =
						Playlist.isExpandable(this, R.array.Audio82705_track_types,
                                R.array.Audio82705_track_files);
				this.needRefreshAction = playlistExpandable;
			}

			if(Audio82705_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Volume keys then control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		
		final WindowManager windowManager =
				(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		if(display != null)
			this.displayRotation = display.getRotation();
		
	}

	/**
	 * Adds entries with the raw adapter position as item id and the action as group id (6 info, 1
	 * ringtone, 2 notification, 3 alarm, 4 share). Nothing is added when there is no playlist or
	 * the offset position is out of range.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		// The offset position is checked with isValidIndex before any getItem call.
		int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
			if (item != null) {
				// The header shows the item's title; a null item gets the generic title and no
				// info entry.
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// The ringtone entry is offered only while hasTelephony holds; the other sound types
			// have no such condition.
			if (ringtoneEnabled && hasTelephony())
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
		}
	}

	/**
	 * Id 3 is the spinner shown while metadata loads, id 2 the track info box, and id 0 the about
	 * box. Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 3:
			final ProgressDialog infoDialog =
					new ProgressDialog(this);
			dialog = infoDialog;
			infoDialog.setMessage(
					getString(R.string.getting_track_info));
			infoDialog.setIndeterminate(true);
			infoDialog.setOnCancelListener(
					new LoadingCancelListener(this));

			break;

		case 2:
            // The inflated view is kept in a field because onPrepareDialog fills it and
            // onSaveInstanceState reads its scroll position.
            trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, 
							new DialogClickListener(this))
					.setOnCancelListener(
							new DialogCancelListener2(this))
					.create();
			break;

		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets a share intent built at the moment the menu is created. The refresh
	 * item is kept only when needRefreshAction is set, and a spinner requested earlier is shown
	 * now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareInMenu) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareProvider =
						(ShareActionProvider) 
						shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);

		// The default menu is inflated after the share handling, so removing the share item does
		// not touch its entries.
		inflater.inflate(R.menu.default_options_menu, menu);

		if(this.needRefreshAction)
		{
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if(this.refreshPending)
				showRefreshProgress();
		}
		else
		{
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info lookup with interruption allowed, drops the service reference and
	 * clears the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService playerService = this.audioService;


		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		if (pendingInfoItem != null)
			pendingInfoItem = null;

		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Plays the tapped row at its offset position; a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int offsetPosition = position + listOffset;
		if (offsetPosition >= 0) {
			playTrack(offsetPosition);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh first saves the list scroll position, which updateListAdapter restores once the
	 * expanded playlist arrives. The shuffle entries leave handled false, so after setting the
	 * mode the item also passes to ActionBarHelper and the superclass. The repeat entries count as
	 * handled only with a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		
		int id = item.getItemId();
		if (id == R.id.stop) {
			if(this.audioService != null)
			{
				startService(new Intent(this.audioService.getStopAction(),
						null, Audio82705.this, 
						this.audioService.getClass()));
			}
			handled = true;
		} else if (id == R.id.refresh) {
			savePlaylistPosition();
			expandPlaylist();
			handled = true;
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
			handled = true;
		} else if (id == R.id.shuffle_mode_on) {
			setShuffleMode(PlaylistMode.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
        } else if (item.getItemId() == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (item.getItemId() == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (item.getItemId() == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (item.getItemId() == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService service = this.audioService;
            }

            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                    .show();
            handled = true;
        }


		// Unhandled items are tried by ActionBarHelper first and only then by the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) || 
				super.onOptionsItemSelected(item);
	}

	/**
	 * The list position and player state are saved on every pause, so returning to the screen can
	 * restore them.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		savePlaylistPosition();

		this.configChanging = false;

	}

	/**
	 * For id 2 each field fills a heading, a rule line and a text view. For id 3 it starts the
	 * loader that suits the pending item: a remote lookup for live streams, an asset descriptor
	 * for asset items and a file lookup otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				final TextView titleView =
						(TextView) this.trackInfoView.findViewById(
								R.id.title_text);
				// An empty or null title shows the track_has_no_title text rather than a blank.
				if (titleView != null) {
					if (this.trackInfoTitle != null &&
							this.trackInfoTitle.length() > 0)
						titleView.setText(this.trackInfoTitle);
					else
						titleView.setText(getString(
								R.string.track_has_no_title));
				}

				View artistHeading =
						this.trackInfoView.findViewById(
								R.id.artist_heading);
				View artistLine =
						this.trackInfoView.findViewById(
								R.id.artist_line);
				final TextView artistView =
						(TextView) this.trackInfoView.findViewById(
								R.id.artist_text);
				// A non-empty artist shows all three artist views; null or empty hides all three
				// with GONE so the gap collapses. Album, year, shoutcast and description below
				// follow the same rule, for example an empty year hides the year heading, line and
				// text.
				if (this.trackInfoArtist != null &&
						this.trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistView != null) {
						artistView.setText(this.trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistView != null)
						artistView.setVisibility(View.GONE);
				}

				final View albumHeading = 
						this.trackInfoView.findViewById(
								R.id.album_heading);
				final View albumLine = 
						this.trackInfoView.findViewById(
								R.id.album_line);
				final TextView albumView = 
						(TextView) this.trackInfoView.findViewById(
								R.id.album_text);
				if (this.trackInfoAlbum != null &&
						this.trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumView != null) {
						albumView.setText(this.trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumView != null)
						albumView.setVisibility(View.GONE);
				}

				final View yearHeading = 
						this.trackInfoView.findViewById(
								R.id.year_heading);
				final View yearLine = 
						this.trackInfoView.findViewById(
								R.id.year_line);
				final TextView yearView = 
						(TextView) this.trackInfoView.findViewById(
								R.id.year_text);
				if (this.trackInfoYear != null &&
						this.trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearView != null) {
						yearView.setText(this.trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearView != null)
						yearView.setVisibility(View.GONE);
				}

				final View shoutcastHeading = 
						this.trackInfoView.findViewById(
								R.id.shoutcast_heading);
				final View shoutcastLine = 
						this.trackInfoView.findViewById(
								R.id.shoutcast_line);
				final TextView shoutcastView = 
						(TextView) this.trackInfoView.findViewById(
								R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null &&
						this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastView != null) {
						shoutcastView.setText(this.trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastView != null)
						shoutcastView.setVisibility(View.GONE);
				}

				final View descriptionHeading = 
						this.trackInfoView.findViewById(
								R.id.description_heading);
				final View descriptionLine = 
						this.trackInfoView.findViewById(
								R.id.description_line);
				final TextView descriptionView = 
						(TextView) this.trackInfoView.findViewById(
								R.id.description_text);
				if (this.trackInfoDescription != null &&
						this.trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.
							setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionView != null) {
						descriptionView.setText(this.trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						// Posted so it runs after the dialog has laid out the new description
						// text.
						final ScrollView scrollView =
								(ScrollView) this.trackInfoView.
									findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(
									new AudioScrollRunnable(this,
											scrollView));
						}
							
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionView != null)
						descriptionView.setVisibility(View.GONE);
				}
			}
		}

		else if (id == 3) {
			final AudioItem infoItem = pendingInfoItem;
			if (infoItem != null) {
				boolean liveStream =
						infoItem.getTrackType().isLiveStream();
				// Live streams get their info from the remote task, keyed by the item's URI.
				if (liveStream) {
					pendingInfoItem = infoItem;
					final MetadataCallback remoteListener =
								new MetadataCallback(this, infoItem);
					final RemoteInfoTask streamingTask =
							new RemoteInfoTask(remoteListener);
					infoTask = streamingTask;
					streamingTask.execute(infoItem.getUri());
					
				} else {
					pendingInfoItem = infoItem;
					final TrackInfoCallback metadataListener =
								new TrackInfoCallback(this, infoItem);
					if (infoItem.isAsset()) {
						final MetadataLoaderTask metadataLoader =
								new MetadataLoaderTask(metadataListener);
						infoTask = metadataLoader;
						try {
							final String soundFilename =
									infoItem.getUri();
							String assetName = soundFilename;
							// The asset name is the folder, a slash and the item URI, for example
							// "Audio82705/playlist_513179_532887_82705/track1.mp3" for a URI
							// "track1.mp3". An empty folder leaves the URI alone.
							final String basePath = playlist != null ? playlist.getFolder() : "Audio82705/playlist_513179_532887_82705";
							if (basePath != null &&
									!"".equals(basePath))
								assetName = basePath +
										"/" + soundFilename;
							AssetFileDescriptor assetDescriptor =
									getAssets().openFd(assetName);
							metadataLoader.execute(assetDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingInfoItem = null;
							if (handler != null)
								handler.post(
										new TrackInfoDialogRunnable(Audio82705.this,
												infoItem));
						}
					} else {
						final FileInfoTask loader = 
								new FileInfoTask(metadataListener);
						infoTask = loader;
						loader.execute(infoItem.getUri());
					}
				}
			} else {
				// With no pending item, for example after a restore without one, an error runnable
				// is posted instead of starting a lookup.
				if (handler != null)
					handler.post(new TrackInfoErrorRunnable(Audio82705.this));
			}
		}
	}

	/**
	 * Each time the menu opens, the submenu entry that matches the stored mode is checked.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem playlistModeItem = menu.findItem(R.id.shuffle_mode);
		if (playlistModeItem != null) {
			SubMenu submenu = playlistModeItem.getSubMenu();
			if (submenu != null) {
				final PlaylistMode mode = getPlaylistMode();
				final MenuItem item = submenu.findItem(
						mode == PlaylistMode.SEQUENTIAL ?
							R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null)
					item.setChecked(true);
			}
		}

		playlistModeItem = menu.findItem(R.id.repeat_mode);
		if (playlistModeItem != null) {
			SubMenu submenu = playlistModeItem.getSubMenu();
			if (submenu != null) {
				final RepeatMode mode = getRepeatMode();
				// Starts at repeat_mode_off, which also covers any mode not listed below.
				int id = R.id.repeat_mode_off;
			    switch(mode)
			    {
			    case OFF:
				id = R.id.repeat_mode_off;
				break;

			    case ONE_TRACK:
				id = R.id.repeat_mode_single;
				break;

			    case ALL_TRACKS:
				id = R.id.repeat_mode_all;
				break;

			    default:
				id = R.id.repeat_mode_off;
				break;
			    }
				final MenuItem item = submenu.findItem(id);
				if (item != null)
					item.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist the manager's saved status decides the next step: EXPANDED
	 * expands again, SAVED reloads the JSON with the 24-hour max age, and any other status does
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status =
					Audio82705_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Only stored here; onResume applies it after the list is ready again.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is set before the superclass runs; onPause clears it again.
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Everything onCreate reads back is written here. The info scroll offset is stored only while
	 * the dialog is showing and its scroll view can be found; otherwise onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Save off the scroll position of the list
		ListView list = getListView();
		this.listState = list.onSaveInstanceState();
		savedInstanceState.putParcelable("listState", this.listState);

		if (this.pendingInfoItem != null)
			savedInstanceState.putParcelable(
					"GettingTrackInfo", this.pendingInfoItem);

        savedInstanceState.putBoolean(
                "ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo) {
			if (this.trackInfoView != null) {
				View scrollView =
						this.trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					this.trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt(
							"TrackInfoScrollY", this.trackInfoScrollY);
				}
			}
		}

		savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast",
                this.trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				this.trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				this.refreshPending);
		savedInstanceState.putBoolean("NeedRefreshAction",
				this.needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable",
				this.playlistExpandable);

		savedInstanceState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds the player service with a START intent and player type 0 unless already bound or
	 * binding. Each of the three receivers is registered only while its field is null, so repeated
	 * starts do not register twice. The seek bar is then brought up to date.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(),
                themeIndex);

        this.playerType = PodcastPreferences.getPlayerType(this);

		if (!this.serviceBound && !this.serviceBinding) {
			this.serviceBinding = true;
			Intent intent = new Intent(
			  "com.teldelor.devro.tamir01.audio.action.START",
              null, this, AudioService.class);
            intent.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE",
                    0);
			bindService(intent, this.playerConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Service broadcasts: state, now-playing text, position, track change and error.
		if (this.audioServiceReceiver == null) {
			final IntentFilter serviceFilter = new IntentFilter
				("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED");
			serviceFilter.addAction
				("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction
				("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED");
			serviceFilter.addAction
				("com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED");
			serviceFilter.addAction
				("com.teldelor.devro.tamir01.broadcast.ERROR");
			serviceFilter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
				registerReceiver(this.audioServiceReceiver, serviceFilter);
        }

        // Results from the ringtone service, either success or error.
        if (this.setRingtoneReceiver == null) {
			final IntentFilter ringtoneFilter = new IntentFilter
					("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction
				("com.teldelor.devro.tamir01.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory("android.intent.category.DEFAULT");
			this.setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null)
				registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
		}
		// Playlist manager outcomes: loaded, not loaded, saved, expanded and error.
		if (this.playlistManagerReceiver == null) {
			final IntentFilter managerFilter = new IntentFilter
			   ("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.PLAYLIST_LOADED");
			managerFilter.addAction
					("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			managerFilter.addAction
					("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.PLAYLIST_SAVED");
			managerFilter.addAction
					("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			managerFilter.addAction
					("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.ERROR");
			managerFilter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null)
				registerReceiver(this.playlistManagerReceiver, managerFilter);
		}

		updateSeekBar();
	}

	/**
	 * An expandable playlist is saved unless the manager is already saving or expanding. Then the
	 * refresh task is cancelled, the service is unbound, the receivers are unregistered and the
	 * cached views are dropped.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (this.playlistExpandable) {
			if (!Audio82705_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}
		
		if(this.cacheRefreshTask != null)
		{
			this.cacheRefreshTask.cancel(true);
			this.cacheRefreshTask = null;
		}

		// Unbinding is also needed while a bind is still pending, because bindService was already
		// called.
		if (this.serviceBound || this.serviceBinding) {
			unbindService(this.playerConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}


		if (this.audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}

		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

        // With trackTitle null, the next updateSeekBar looks the view up again and refills the
        // title from the service.
        trackTitle = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

    /**
     * The result is the item title followed by album, artist and year in that order, in
     * parentheses. For a remote item the URI comes last. For example, title "Intro", album "Part
     * 1", artist "Band" gives "Intro (Part 1, Band) <uri>" before wrapping in listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {
        String trackName = "";
        if (item != null) {
            trackName = item.getTitle();
            if (trackName == null || trackName.length() <= 0) {
                // An empty title falls back to the URI alone, with no details and no second copy
                // of the URI. A null item gives an empty name.
                trackName = item.getUri();
                if (trackName == null || trackName.length() <= 0) {
                    trackName = "";
                } else {
                    trackName = item.getUri();
                }
            } else {
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String year = item.getYear();
                // With only a year, for example "1999", the result is "Intro (1999)"; with none of
                // the three, no parentheses are added.
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    trackName += " (";
                    if (haveAlbum) {
                        trackName += album;
                        if (haveArtist) {
                            trackName += ", " + artist;
                        }
                        if (haveYear) {
                            trackName += ", " + year;
                        }
                    } else if (haveArtist) {
                        trackName += artist;
                        if (haveYear) {
                            trackName += ", " + year;
                        }
                    } else if (haveYear) {
                        trackName += year;
                    }
                    trackName += ")";
                }

                // Remote items append their URI after a single space.
                if (item.isRemote()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += item.getUri();
                }
            }

        }

        return getString(R.string.listening_to, trackName);
    }

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid item, not a live stream,
	 * and telephony for the ringtone type. Only after all pass is SetRingtoneService started with
	 * the item, the playlist folder and the type; each failure shows its own toast.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		// The ringtone can only be set when external storage is mounted
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (this.playlist != null) {
				AudioItem audioItem =
						this.playlist.isValidIndex(position) ?
								this.playlist.getItem(position) : null;
				if (audioItem != null)
				{
					AudioDescription desc = audioItem.getTrackType();
                    // Live streams are refused for every type, and the message names the requested
                    // type.
                    if(desc.isLiveStream()) {
						Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() &&
                                ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
                    }
					else {
						Intent serviceIntent =
								new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra(
								"com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						serviceIntent.putExtra(
								"com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_FOLDER",
								this.playlist.getFolder());
						serviceIntent.putExtra(
								"com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(serviceIntent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Can't set the ringtone, there is no external storage
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}

	}

    /**
     * Asks the playlist manager to load the JSON file if it is no older than the given age in
     * milliseconds. The answer arrives as a broadcast to PlaylistManagerReceiver, which expands
     * the playlist when it is not loaded.
     */
    private void loadPlaylist(long expireTimeInMillis) {
        Intent serviceIntent =
                new Intent("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.action.LOAD",
                        null, this, Audio82705_PlaylistManager.class);
        serviceIntent.putExtra(
                        "com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME",
                        "Audio82705_playlist.json");
        serviceIntent.putExtra(
                        "com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        expireTimeInMillis);
        startService(serviceIntent);
    }

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist. It then restores
	 * the saved list scroll. On the first load it may autoplay track 0, either when the service
	 * asks for autoplay or when it can autoplay and is not already playing this list.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist,
								R.layout.audio_list_row_audio82705));
			else {
				final PlaylistAdapter adapter =
						(PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int listIndex = prefs.getInt("listIndex", 0);
				final int listTop = prefs.getInt("listTop", 0);
				// The stored index and pixel offset put the list back where savePlaylistPosition
				// left it.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (firstLoad && playlist != null && audioService != null) {
				final boolean playingPlaylist =
						playlist.isSameAs(audioService.getPlaylist());
				if (audioService.shouldAutoplay() ||
						(audioService.canAutoplay() && !playingPlaylist))
                {
					playTrack(0);
                }
				firstLoad = false;
			}
		}

	}

	/**
	 * Lets the service continue with the newly loaded playlist, keeping
	 * its current track selected when the service plays the same list.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a service or a new playlist.
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.refreshState();
				// The service's current track needs carrying over only when the service holds a
				// different list object than the one shown. The index is kept from the service
				// while it still points at the item being played. Otherwise the item is looked up
				// in the new list, first with indexOf and then by URI. If neither finds it,
				// the index stays -1 and the new list keeps its own current index.
				if (!servicePlaylist.isEqualTo(playlist)) {
					// A service holding some other list is left alone entirely; this return also
					// skips the setPlaylist call below.
					if (!servicePlaylist.isSameAs(newPlaylist))
						return;

					int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
					if (servicePlaylistIndex == -1 ||
							!AudioItem.isSame(
									servicePlaylist.getItem(servicePlaylistIndex),
									audioService.getCurrentItem())) {
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							servicePlaylistIndex = newPlaylist.indexOf(currentItem);
							if (servicePlaylistIndex == -1)
								servicePlaylistIndex =
										newPlaylist.indexOfUri(currentItem.getUri());
						} else {
							servicePlaylistIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(servicePlaylistIndex))
						newPlaylist.setCurrentIndex(servicePlaylistIndex);
				}
				// The service's playback state is copied onto the new list before the service
				// switches to it.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * True only with the cache service bound, a non-empty URI and an existing file at the cache
	 * path for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 &&
				new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * SHUFFLE shows the on icon; every other mode shows the off icon.
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		final Resources resources = getResources();
		final ImageView shuffleIcon =
                (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(
                            resources.getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIcon.setImageDrawable(
                            resources.getDrawable(
                                    R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIcon.setImageDrawable(
                            resources.getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
	}

	/**
	 * The mode is applied to the local playlist and then to the service's, the icon is updated,
	 * and the mode name is stored, where getPlaylistMode reads it back. The toast is shown only
	 * for non-empty text.
	 */
	private void setShuffleMode(PlaylistMode playlistMode,
            String toastText) {

        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // Set the mode in the playlist for the service
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // The service's copy is shuffled only when hasSameOrder finds its order differs
                // from the local playlist, which was already shuffled above.
                if (playlist == null ||
                        !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playlistMode);
        final SharedPreferences prefs =
            getSharedPreferences
            ("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The enum name is what getPlaylistMode turns back into a mode with valueOf.
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

	/**
	 * ONE_TRACK and ALL_TRACKS have their own icons; OFF and any other value show the off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode)
	{
            final ImageView repeatIcon =
                    (ImageView) findViewById(
                            R.id.indicator_repeat);
            if(repeatIcon != null)
            {
                final Resources resources = getResources();
                switch(repeatMode)
                {
                case OFF:
                    repeatIcon.setImageDrawable
                            (resources.getDrawable
                                    (R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    repeatIcon.setImageDrawable
                            (resources.getDrawable
                                    (R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    repeatIcon.setImageDrawable
                            (resources.getDrawable
                                    (R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    repeatIcon.setImageDrawable
                        (resources.getDrawable
                                (R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
	}

	/**
	 * The service gets the mode directly and the local playlist after it; then the icon and the
	 * stored name are updated, in the same preference file that getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode repeatMode,
            String toastText) {

		if(this.audioService != null)
			this.audioService.setRepeatMode(repeatMode);

		if(playlist != null)
			playlist.setRepeatMode(repeatMode);

		updateRepeatIndicator(repeatMode);
		final SharedPreferences prefs = 
		getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity",
                MODE_PRIVATE);
		if(prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
	}

	/**
	 * The stored name wins and defaults to OFF when none is stored; a stored string that is not a
	 * constant name makes valueOf throw. The playlist, then the service, is used only when no
	 * preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences prefs =
				getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity",
						MODE_PRIVATE);
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(
					prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	/**
	 * Works like getRepeatMode, with SEQUENTIAL as the default mode.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		final SharedPreferences prefs =
				getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity",
						MODE_PRIVATE);
		if (prefs != null)
			playlistMode = PlaylistMode.valueOf(
					prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		if (playlistMode == null) {
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
	}

	/**
	 * Without a TelephonyManager the device counts as having telephony; otherwise any phone type
	 * other than NONE does.
	 */
	private boolean hasTelephony() {
		final TelephonyManager telephonyManager = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

    /**
     * Empty or null messages are ignored; otherwise the one reused toast gets the new text.
     */
    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            if(toast == null) {
                toast = Toast.makeText(this, "",
                        Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of the two buttons is visible. Pause shows only when playback is on and the
     * service plays this list, for example playing another list still shows play.
     */
    private void updatePlayPauseButtons(boolean playing) {
        final boolean isPlaying = playing && isPlayingPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The local current index is set first, then the item comes from the adapter, and a null item
     * stops before the service is touched. The service gets this playlist and a play intent with
     * the index. If it is not yet bound, the same intent is used to bind; once bound, the seek bar
     * is updated instead.
     */
    void playTrack(int position) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item == null) {
            return;
        }

        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setResumeRequested(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, Audio82705.this, audioService.getClass());
            intent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX",
                    position);
            startService(intent);

            // Reset track title so it gets updated
            trackTitle = null;
            if(!serviceBound) {
                this.serviceBinding = true;
                bindService(intent, this.playerConnection,
                        Context.BIND_AUTO_CREATE);
            }
            else {
                // Update the seekbar
                updateSeekBar();
            }
        }
    }

    /**
     * The view is looked up on first use and kept afterwards.
     */
    private void setTotalTimeText(String text) {
        if(timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if(timeTotal != null) {
            timeTotal.setText(text);
        }
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException, and setAsRingtone is called only with those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    void setCurrentTimeText(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /**
     * Cached views found on first use; trackTitle is also cleared in onStop and playTrack so it
     * gets looked up and refilled again.
     */
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitle;

    /**
     * statusText is recorded even when the view is missing, so the text survives in the saved
     * state.
     */
    final void showTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitle == null) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitle != null) {
            trackTitle.setText(title);
        }
    }

	/**
	 * A prepared service supplies the text, skipping the no_track placeholder, with the URI
	 * appended for remote items. Otherwise, with a current local index, the text is built from the
	 * local current item. Empty text falls back to the app name.
	 */
	private Intent createShareIntent() {
		String shareText = "";

		if (audioService != null &&
				audioService.isPrepared()) {

            String trackName = audioService.getNowPlayingText();
            if(trackName != null && trackName.length() > 0 &&
                    !trackName.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackName);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isRemote()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
		}
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = buildNowPlayingText(playlist.getCurrentItem());
        }

		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this,
                            themeIndex));
		}

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

		return shareIntent;
	}
    /**
     * Swaps the refresh item's view for a spinner when the item exists; otherwise records the
     * request so onCreateOptionsMenu shows it later.
     */
    private void showRefreshProgress() {
        if(this.refreshMenuItem != null)
        {
            this.refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            this.refreshPending = false;
        }
        else
        {
            this.refreshPending = true;
        }
    }

	/**
	 * Clears the spinner and any deferred request.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null)
		{
            this.refreshMenuItem.setActionView(null);
		}
		this.refreshPending = false;
	}

	/**
	 * Builds an empty playlist with the folder and current modes and leaves it in the manager's
	 * static slot. It then starts the manager with the resource array ids, the JSON filename and
	 * save-after-expanding set, and shows the spinner. If the builder returns null, a toast
	 * appears and the adapter is rebound to the current playlist.
	 */
	final void expandPlaylist() {

		final Intent serviceIntent =
				new Intent("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.action.EXPAND",
						null, getApplicationContext(),
						Audio82705_PlaylistManager.class);
		final Playlist newPlaylist =
				new PlaylistExpander(this)
			.setFolder("Audio82705/" +
						"playlist_513179_532887_82705")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(this.getClass().getName()).build();

		if(newPlaylist != null)
		{
			Audio82705_PlaylistManager.setPlaylist(newPlaylist);
			serviceIntent.putExtra(
					"com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio82705_track_files);
			serviceIntent.putExtra(
					"com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio82705_track_titles);
			serviceIntent.putExtra(
                    "com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio82705_track_descriptions);
			serviceIntent.putExtra(
                    "com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio82705_track_types);
			serviceIntent.putExtra(
                    "com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME",
                    "Audio82705_playlist.json");
			serviceIntent.putExtra(
                    "com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
			startService(serviceIntent);
			showRefreshProgress();
		}
		else
		{
			final Toast toast = Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG);
			toast.show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * The seek bar is looked up again on each call and is enabled only while the service plays
	 * this list. Its maximum is the duration; a position of -1 shows 0 and "0:00". While playing,
	 * the next update is scheduled one second later. A new listener is attached each time and the
	 * buttons are synced.
	 */
	final void updateSeekBar() {
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService != null && this.isPlayingPlaylist()) {
				this.seekBar.setEnabled(true);
				if (this.audioService.isPrepared()) {
					this.seekBar.setMax(this.audioService.getDuration());

					if (trackTitle == null)
						showTrackTitle(this.audioService.getNowPlayingText());

					int currentPosition = this.audioService.getPosition();
					if (currentPosition != -1) {
						this.seekBar.setProgress(currentPosition);
						setCurrentTimeText(
                                TimeFormatter.format(currentPosition));
					}
					else {
						this.seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int totalTime = this.audioService.getDuration();
					if (totalTime != -1) {
						setTotalTimeText(
                                TimeFormatter.format(totalTime));
					}
					else {
						setTotalTimeText("0:00");
					}

					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}

				this.seekBar.setOnSeekBarChangeListener(
						new AudioSeekBarListener(this));

				updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist must sit in the manager's static slot before the SAVE intent starts, because
	 * the intent carries only the filename.
	 */
	final void savePlaylist() {
		final Intent saveIntent =
				new Intent("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.action.SAVE",
						null, this, Audio82705_PlaylistManager.class);
        saveIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME",
                "Audio82705_playlist.json");
		Audio82705_PlaylistManager.setPlaylist(this.playlist);
		startService(saveIntent);
	}

	/**
	 * True when the service is present and its playlist is the same as the one shown.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null && playlist != null &&
				playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Stores the first visible row and its top pixel offset; for example index 5 with top -20 is
	 * later restored with the row 20 px above the list top. The playlist's player state and
	 * current track are stored along with them.
	 */
	private void savePlaylistPosition() {
		// Save last position in list
    		ListView listView = getListView();
    		int index = listView.getFirstVisiblePosition();
    		View v = listView.getChildAt(0);
    		int top = (v == null) ? 0 : v.getTop();
    
    		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    		if (prefs != null) {
    			final SharedPreferences.Editor editor = prefs.edit();
    			if (editor != null) {
    				editor.putInt("listIndex", index);
    				editor.putInt("listTop", top);
    				if (this.playlist != null) {
    					editor.putString("playerState",
    							this.playlist.getPlayerState().name());
    					editor.putInt("currentTrack",
    							this.playlist.getCurrentIndex());
    				}
    				editor.commit();
    			}
    		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio82705 audio;

		@Override
		public void onReceive(Context context, Intent intent) {
			Audio82705 audio82705 = this.audio;
		}
	}


	/**
	 * Every broadcast is ignored unless the service plays this activity's playlist. State changes
	 * drive the seek bar, buttons, ticker and title. Position changes move the seek bar, text
	 * changes set the title, and errors show their message in the title line.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
    {

		final Audio82705 audio;

        public AudioServiceReceiver(Audio82705 audio) {
			this.audio = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent)
        {
			final String action = intent.getAction();
			if (audio.isPlayingPlaylist())
			{
				if ("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED"
						.equals(action)) {
					String stateName =
							intent
							.getStringExtra
							("com.teldelor.devro.tamir01.extra.STATE");
					intent.getIntExtra
							("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
					// A missing or unknown state name ends handling, and the rows are not redrawn.
					if (stateName == null)
						return;
					final PlaybackState state;
					try {
						state = PlaybackState.valueOf(stateName);
					} catch (IllegalArgumentException e) {
						return;
					}
					switch (state) {
					// Stopped resets the seek bar to 0 and the buttons to play. It also blanks the
					// title unless it already shows the no_track placeholder.
					case Stopped:
						if (seekBar == null)
							seekBar =
								(SeekBar)findViewById(R.id.seekbar);
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTimeText("0:00");

						updatePlayPauseButtons(false);

						if(progressTicker != null && 
								timeCurrent != null) {
							progressTicker.stop();
							timeCurrent.setVisibility(View.VISIBLE);
						}

		                if(statusText != null &&
                                    !statusText.equals(getString(R.string.no_track)))
							showTrackTitle("");
						break;

					// Preparing shows the new now-playing text and the pause button before any
					// position is known.
					case Preparing:
						if (audioService != null) {
							showTrackTitle(audioService.getNowPlayingText());
						} 

						updatePlayPauseButtons(true);

						if(progressTicker != null && 
								timeCurrent != null) {
							progressTicker.stop();
							timeCurrent.setVisibility(View.VISIBLE);
						}

						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						break;

					case Playing:
						updateSeekBar();

						updatePlayPauseButtons(true);

						if(progressTicker != null && 
								timeCurrent != null) {
							progressTicker.stop();
							timeCurrent.setVisibility(View.VISIBLE);
						}
						break;

					// Paused starts the ticker; the other states stop it.
					case Paused:
						updatePlayPauseButtons(false);

						if (progressTicker != null)
							progressTicker.start();
						break;

					default:
						break;
					}

					// The rows are redrawn after every state change that was parsed.
					final BaseAdapter adapter =
							(BaseAdapter) getListAdapter();
					if(adapter != null)
						adapter.notifyDataSetChanged();
				} else if
					("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED"
                            .equals(action))
                {
					// A position update is applied only while a seek bar view is cached.
					if (seekBar != null)
					{
						int seekPosition = intent.getIntExtra
							("com.teldelor.devro.tamir01.extra.SEEK_POSITION",
                                0);
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(
                                TimeFormatter.format(
                                        seekPosition));
					}
				} else if
					("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED"
                            .equals(action)) {
					String nowPlayingText = intent.getStringExtra
							("com.teldelor.devro.tamir01.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track placeholder. While the service is stopped
					// and the title shows something other than the placeholder, the new text is
					// blanked instead.
					if (nowPlayingText == null ||
                            nowPlayingText.length() == 0) {
						nowPlayingText = getString(R.string.no_track);
					} else if (audio.audioService != null) {
						if(audio.audioService.getState() ==
                                PlaybackState.Stopped &&
                                statusText != null &&
                                !statusText.equals(getString(R.string.no_track)))
                        {
							nowPlayingText = "";
                        }
					}

					showTrackTitle(nowPlayingText);
				} else if 
					("com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED"
                            .equals(action)) {

				}  else if
					("com.teldelor.devro.tamir01.broadcast.ERROR"
                            .equals(action)) {
					final String errorMessage = intent.getStringExtra
							("com.teldelor.devro.tamir01.extra.ERROR_MESSAGE");
					if (errorMessage != null)
					{
						showTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * LOADED and EXPANDED adopt the manager's playlist, reapply the stored modes, sync the
	 * service, rebind the adapter and refresh both indicators. LOADED also saves the playlist and
	 * updates the seek bar, while EXPANDED hides the spinner. NOT_LOADED falls back to expanding,
	 * and ERROR hides the spinner only for ERROR_EXPANDING.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
    {

		final Audio82705 audio;

        public PlaylistManagerReceiver(Audio82705 audio) {
			this.audio = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced: true when the service has no playlist
				// or is playing the one shown until now.
				boolean inSync =
						audio.audioService != null &&
							(audio.audioService.getPlaylist() == null ||
							audio.audioService.getPlaylist().isSameAs(audio.playlist));
				final RepeatMode repeatMode = getRepeatMode();
				final PlaylistMode playlistMode = getPlaylistMode();

				final Playlist loadedPlaylist =
						Audio82705_PlaylistManager.getPlaylist();

				if (loadedPlaylist != null) {

					// Restore state
					audio.playlist = loadedPlaylist; 
					audio.playlist.setRepeatMode(repeatMode);
					audio.playlist.setPlaylistMode(playlistMode);

					audio.syncServicePlaylist(audio.playlist);

					updateListAdapter(getListView());

					updateShuffleIndicator(getPlaylistMode());
					updateRepeatIndicator(getRepeatMode());

					// The newly loaded playlist is saved again through the manager.
					savePlaylist();
					if (inSync) {
						audio.audioService.setPlaylist(
								audio.playlist);
						audio.audioService.refresh();
					}
					audio.updateSeekBar();
					// A paused service restarts the ticker, since no state broadcast arrives for
					// the new list.
					if (audio.audioService != null && audio.isPlayingPlaylist() &&
							audio.audioService.getState() ==
                                PlaybackState.Paused) {
						if (audio.progressTicker != null)
							audio.progressTicker.start();
					}
				}
			} else if
				("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                        .equals(action)) {
				expandPlaylist();
			} else if
				("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                        .equals(action)) {

				boolean inSync =
						audio.audioService != null &&
						(audio.audioService.getPlaylist() == null ||
						audio.audioService.getPlaylist().isSameAs(audio.playlist));
				final RepeatMode repeatMode = getRepeatMode();
				final PlaylistMode playlistMode = getPlaylistMode();

				final Playlist loadedPlaylist =
						Audio82705_PlaylistManager.getPlaylist();

				if (loadedPlaylist != null) {
					// Restore state
					audio.playlist = loadedPlaylist; 
					audio.playlist.setRepeatMode(repeatMode);
					audio.playlist.setPlaylistMode(playlistMode);

					audio.syncServicePlaylist(audio.playlist);

					updateListAdapter(getListView());

					updateShuffleIndicator(getPlaylistMode());
					updateRepeatIndicator(getRepeatMode());

					if (inSync) {
						audio.audioService.setPlaylist(
								audio.playlist);
						audio.audioService.refresh();
					}
				}

				// The spinner is hidden even when no playlist came back.
				hideRefreshProgress();
			} else if
				("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.PLAYLIST_SAVED"
                        .equals(action)) {

			}

			else if ("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				final String statusStr = intent.getStringExtra(
						"com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS");
				// A missing or unknown status is ignored.
				if (statusStr != null)
				{
					final PlaylistStatus status;
					try {
						status = PlaylistStatus.valueOf(statusStr);
					} catch (IllegalArgumentException e) {
						return;
					}
					switch (status) {
					case ERROR_EXPANDING:
						hideRefreshProgress();
						break;

					default:
						break;
					}
				}
			}
		}
	}
	public class SetRingtoneReceiver extends BroadcastReceiver
    {

		final Audio82705 audio;

        public SetRingtoneReceiver(Audio82705 audio) {
			this.audio = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.teldelor.devro.tamir01.SetRingtoneService.ERROR".equals(action)) {
            }
        }
  }

}
