/*
 * Shows a fixed playlist of audio tracks as a list with play, pause, previous, next, shuffle,
 * repeat and seek controls, and forwards every playback command to AudioService as a
 * started-service intent. The playlist is either built at once from resource arrays or obtained
 * from Audio82713_PlaylistManager through load, expand and save requests. In the second case
 * PlaylistManagerReceiver adopts the resulting playlist, syncs it into the service and rebinds the
 * list adapter. onStart binds the service and registers three broadcast receivers, and onStop
 * undoes each of these. Shuffle and repeat modes are kept in one shared-preferences file that the
 * getters read back, so they survive restarts. The list scroll position and current track are
 * saved separately in the activity's own preferences.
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

public class Audio82713 extends SherlockListActivity implements View.OnClickListener {
	static boolean resumeOnConnect = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar shows the home-as-up
	 * affordance, passing the key "classic".
	 */
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

	/**
	 * Created on the thread that builds the activity, normally the main thread; onPrepareDialog
	 * posts track-info fallback and error runnables through it instead of running them inline.
	 */
	private final Handler handler = new Handler();
	/**
	 * True while the track-info dialog (id 2) is meant to be visible; it is saved in the bundle,
	 * and onCreate uses it to skip the one-day playlist age limit.
	 */
	boolean showingTrackInfo;
	/**
	 * True only when onCreate ran without a saved bundle; bindListAdapter consumes it once to
	 * decide whether to autoplay the first track.
	 */
	boolean needsInitialLoad;
	/**
	 * Null until the service connection delivers it, and set back to null in onDestroy; nearly
	 * every playback path checks it before use.
	 */
	AudioService audioService;
	boolean cacheBound;
	SeekBar seekBar;
	Playlist playlist;
	private View trackInfoView;
	/**
	 * Any task still held here is cancelled and dropped in onStop.
	 */
	private CacheStateTaskV2 cacheStateTask;
	AudioLoadTask backgroundTask;
	/**
	 * Records a request to show the refresh spinner that arrived before the refresh menu item
	 * existed; onCreateOptionsMenu shows the spinner once the item is found.
	 */
	private boolean spinnerPending;
	/**
	 * Decides whether the refresh item stays in the options menu; it is set only when the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * The six track-info strings and the scroll offset below fill the info dialog and are written
	 * to and read from the instance bundle, so the dialog can be rebuilt after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The item whose details are being looked up while the progress dialog (id 3) is showing; it
	 * is kept in the bundle so the lookup can restart after recreation.
	 */
	AudioItem pendingTrack;
	/**
	 * The running detail lookup; onDestroy cancels it, and onPrepareDialog clears it when opening
	 * an asset fails.
	 */
	AudioLoadTask resolveTask;

	/**
	 * True when the track arrays need the playlist manager to expand them; in that case the
	 * playlist is loaded, saved and re-expanded through the manager instead of being built in
	 * place.
	 */
	private boolean playlistExpandable;

	private TextView totalTimeView;
	TextView currentTimeView;
	private TextView trackTitleView;
	String statusText;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in every onPause.
	 */
	private boolean retainingConfig;
	private MenuItem refreshMenuItem;
	/**
	 * List scroll state taken from the restore bundle and applied once in onResume, then cleared
	 * so a later resume does not apply it again.
	 */
	private Parcelable savedListState;
	/**
	 * Added to every row position to get a playlist index; it is 0 here, so row 3 maps to track 3.
	 */
	private int listOffset;
	/**
	 * These switches gate the share action, the share provider, and the three set-as-sound context
	 * items; each one starts enabled.
	 */
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;

	private PlayerType playerMode = PlayerType.STREAM;

	/**
	 * Started when playback pauses and stopped on Playing, Preparing and Stopped; each stop is
	 * followed by forcing the current-time view visible.
	 */
	ItemLoader positionTicker = new ItemLoader(new BlinkRunnableV2(this));
	private ImageButton pauseButton;
	private ImageButton playButton;
	/**
	 * Posted on the seek bar with a 1000 ms delay by refreshSeekBar whenever the service is
	 * playing.
	 */
	Runnable seekRunnable = new ProgressUpdateRunnableV2(this);
	/**
	 * One toast created lazily and reused by showToast.
	 */
	private Toast toast = null;
	/**
	 * serviceBound and serviceBindRequested together keep onStart from binding twice and let
	 * onStop unbind even when the connection has not yet come up.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;

	private ImageView backgroundImage;

	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it only in that case.
	 */
	int themeId = -1;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	boolean timeVisible = false;

	/**
	 * Both connections are kept for the whole activity life so that the same object can be passed
	 * to bindService and later to unbindService.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnectionV2(this);

	private ServiceConnection cacheConnection = new CacheServiceConnectionV2(this);

	AudioCacheService audioCacheService;

	/**
	 * Screen rotation recorded at the end of onCreate, or left at -1 when there is no default
	 * display.
	 */
	private int displayRotation = -1;

	/**
	 * Dispatches on the clicked view's id; all other ids, and a null view, are ignored.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is given this playlist before the play intent, so the
					// TRACK_INDEX extra (the current index, or 0 without a playlist) refers to
					// this list. Player type 0 is passed on each play request.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist the step goes to the service;
				// otherwise only the local current index moves and the list is redrawn, so the
				// highlight changes without starting playback.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = ((BaseAdapter) getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						// Manual advance, as opposed to one caused by a track ending; the same
						// local-only rule as previous applies.
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = ((BaseAdapter) getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// SEQUENTIAL switches to SHUFFLE and any other mode switches to SEQUENTIAL, with a
				// toast naming the new state.
				PlaylistMode currentMode = getPlaylistMode();
				if (currentMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, one step per tap.
				RepeatMode currentMode = getRepeatMode();
				switch (currentMode) {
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

	/**
	 * The menu item id holds the row position and the group id selects the action; an id of -1 and
	 * unknown groups go to the superclass, and known groups always report the item as handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			// Playlist index from row position, for example row 5 with offset 0 gives index 5.
			int index = listOffset + itemId;
			switch (item.getGroupId()) {
			case 18: {
				// Restart from the beginning: when the chosen track is the current one in the
				// service's own playlist, playback seeks to 0 and the saved progress is reset. For
				// any other track only the cached progress is reset, and only when the cache
				// service is bound.
				if (audioService != null && playlist != null) {
					boolean reload = false;
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setResumeRequested(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						reload = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							reload = true;
						}
					}
					// Redraws rows only when some progress was actually reset, so progress shown
					// in the list matches the cache.
					if (reload) {
						BaseAdapter adapter = ((BaseAdapter) getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			}
			case 17: {
				// Stop applies only to the track the service is currently on in this same
				// playlist; resume is cleared first so the stopped track does not restart on its
				// own.
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setResumeRequested(false);
					Intent intent = new Intent(audioService.getStopAction(), null, Audio82713.this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			}
			case 16: {
				// Pause follows the same rule as stop: only the service's current track of this
				// playlist, and only after clearing resume.
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setResumeRequested(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio82713.this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			}
			// Groups 15 and 14 both play the chosen track from the start of playTrackAt's normal
			// path.
			case 15: {
				playTrackAt(index);
				handled = true;
				break;
			}
			case 14: {
				playTrackAt(index);
				handled = true;
				break;
			}
			case 13: {
				// Cancelling a download needs the bound cache service; without it nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
			}
			case 12: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Live streams and non-cacheable items are never downloaded. A bound cache
					// service is called directly; otherwise a DOWNLOAD intent starts the cache
					// service, with AUTOPLAY false to match the direct call's third argument.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
			case 11: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Same as group 12 except that AUTOPLAY is true in both paths.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
			case 19: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Deleting the cached copy goes to the bound cache service or, when
						// unbound, to a DELETE intent carrying the item's URI.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
			case 6: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Remembers the item and opens the progress dialog; onPrepareDialog for id
						// 3 then starts the lookup from pendingTrack.
						pendingTrack = audioItem;
						showDialog(3);
					}
				}
				handled = true;
				break;
			}
			case 4: {
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// The share text comes from describeItem; an empty result is replaced
							// by the "listening to" string with the app name. A missing item or
							// playlist gives a toast and no share.
							String summary = describeItem(audioItem);
							if (summary.length() == 0) {
								String appName = ActionBarHelper.getAppName(Audio82713.this, themeId);
								summary = getString(R.string.listening_to, appName);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, summary);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			}
			case 3: {
				if (alarmSoundEnabled) {
					// Groups 3, 2 and 1 map to alarm, notification and ringtone types for
					// setAsSound, each only when its switch is on.
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			}
			case 2: {
				if (notificationSoundEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			}
			case 1: {
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the screen, wires controls, restores saved track-info and menu state, and then either
	 * builds the playlist in place or asks the playlist manager for it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

		// The controls layout is inflated into the stub so the button lookups below can find their
		// views.
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(View.NO_ID);
			View stubView = controlsStub.inflate();
			// A failed inflate hides the stub so no empty placeholder remains.
			if (stubView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) stubView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// The title colour is applied only if parsing succeeds; on
					// IllegalArgumentException the layout's own colour stays.
					try {
						int textColor = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(textColor);
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}

		// The buttons are cached in fields because updatePlayPauseButtons toggles their visibility
		// later; shuffle and repeat listen on their surrounding boxes, not on the icons.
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
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeStyle(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeAsUpPolicy.resolveHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = this.getListView();

		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio82713_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean savedInfo = false;
		// savedInfo is true when the info dialog was open or a lookup was pending, which later
		// lifts the playlist age limit so that the restored dialog finds its track.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			savedInfo = (showingTrackInfo || pendingTrack != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// A saved status text goes straight back into the title view so the title survives
			// rotation.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			spinnerPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsInitialLoad = (savedInstanceState == null);

		// Nothing is requested while the manager is still loading or expanding, because its result
		// will reach PlaylistManagerReceiver anyway.
		if (!Audio82713_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Audio82713_track_types, R.array.Audio82713_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Normally a saved playlist may be up to 1000*60*60*24 = 86,400,000 ms (one day)
				// old; with restored dialog state the age is 0.
				long maxAgeMillis = (!showingTrackInfo && !savedInfo ? 1000 * 60 * 60 * 24 : 0);
				loadPlaylist(maxAgeMillis);
			} else {
				// A non-expandable playlist is built directly from the four track arrays with the
				// stored shuffle and repeat modes, then bound to the list at once.
				playlist = new PlaylistExpander(Audio82713.this).setFolder("Audio82713/playlist_513179_532887_82713")
						.addTracks(Audio82713.this, R.array.Audio82713_track_files, R.array.Audio82713_track_titles, R.array.Audio82713_track_descriptions, R.array.Audio82713_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				bindListAdapter(listView);
			}
		} else {
			// While the manager is busy, only a fresh start recomputes whether the refresh action
			// is needed; a recreated activity keeps the values restored above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio82713_track_types, R.array.Audio82713_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio82713_PlaylistManager.isExpanding(this)) {
				// If this returns before the options menu exists, spinnerPending holds the request
				// until the menu is built.
				showRefreshSpinner();
			}
		}

		// Hardware volume keys control the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = listOffset + info.position;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtone is offered only when hasCellularRadio is true; notification and alarm
			// depend only on their switches.
			if (ringtoneEnabled && hasCellularRadio()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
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
		case 0: {
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		}
		case 2: {
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView because onPrepareDialog fills it and
			// onSaveInstanceState reads its scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClickFlagListenerV2(this))
					.setOnCancelListener(new CancelFlagListenerV2(this)).create();
			break;
		}
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadListenerV2(this));
			dialog = progressDialog;
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets its intent once, when the menu is created, so its text reflects
		// the track at that moment.
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set; a spinner requested earlier
		// is shown as soon as the item is found, otherwise the item is removed and its reference
		// cleared.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (spinnerPending) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioLoadTask task = resolveTask;
		if (task != null) {
			task.cancel(true);
			resolveTask = null;
		}
		pendingTrack = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		boolean handledHere = false;

		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handledHere = true;
			break;
		}
		case R.id.refresh: {
			// The list position is saved before expanding so the rebound list can scroll back to
			// it.
			savePlaybackState();
			expandPlaylist();
			handledHere = true;
			break;
		}
		case R.id.share: {
			startActivity(createShareIntent());
			handledHere = true;
			break;
		}
		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		}
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handledHere = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handledHere = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handledHere = true;
			}
			break;
		}
		// This item only shows the "no current track" toast.
		case R.id.goto_current_track: {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handledHere = true;
			break;
		}
		default: {
			break;
		}
		}

		if (!handledHere) {
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		} else {
			handled = true;
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		savePlaybackState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null) {
						// An empty or missing title shows the "no title" text rather than a blank
						// line.
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
							titleTextView.setText(getString(R.string.track_has_no_title));
						} else {
							titleTextView.setText(trackInfoTitle);
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Artist, album, year, stream info and description each hide their heading,
					// divider and text together when the value is empty, so no label is left
					// without content.
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted to the scroll view's queue so it runs after the current
								// pass instead of inline while the dialog is still being prepared.
								scrollView.post(new ScrollToLineRunnableV2(this, scrollView));
							}
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = pendingTrack;
			if (audioItem != null) {
				String url = audioItem.getUri();
				// Live streams get their stream statistics from the URL. Asset tracks go through a
				// tag task opened from an asset file descriptor, and all other tracks through a
				// file task.
				if (audioItem.getTrackType().isLiveStream()) {
					pendingTrack = audioItem;

					StreamInfoCallbackV2 listener = new StreamInfoCallbackV2(this, audioItem);

					RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
					resolveTask = remoteTask;
					remoteTask.execute(url);
				} else {
					pendingTrack = audioItem;

					TrackTagCallbackV2 listener = new TrackTagCallbackV2(this, audioItem);

					if (audioItem.isAsset()) {
						MetadataLoaderTask metadataTask = new MetadataLoaderTask(listener);
						resolveTask = metadataTask;
						try {
							String assetPath = url;
							// The asset path joins the folder and the item's URI: folder "F" and
							// URI "a.mp3" give "F/a.mp3". Without a playlist the fixed folder is
							// used, and an empty folder leaves the URI as it is.
							String audioFolder = playlist != null ? playlist.getFolder() : "Audio82713/playlist_513179_532887_82713";
							if (audioFolder != null && !"".equals(audioFolder)) {
								assetPath = audioFolder + "/" + url;
							}
							metadataTask.execute(getAssets().openFd(assetPath));
						} catch (IOException e) {
							e.printStackTrace();
							resolveTask = null;
							pendingTrack = null;

							if (handler != null) {
								handler.post(new PlainTrackRunnableV2(this, audioItem));
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(listener);
						resolveTask = fileTask;
						fileTask.execute(url);
					}
				}
			} else {
				// Without a pending item an error runnable is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnableV2(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu subMenu = shuffleMenu.getSubMenu();
			if (subMenu != null) {
				int mode = (getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				MenuItem modeMenu = subMenu.findItem(mode);
				if (modeMenu != null) {
					modeMenu.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu subMenu = repeatMenu.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int mode = 0;
				switch (repeatMode) {
				case OFF: {
					mode = R.id.repeat_mode_off;
					break;
				}
				case ONE_TRACK: {
					mode = R.id.repeat_mode_single;
					break;
				}
				case ALL_TRACKS: {
					mode = R.id.repeat_mode_all;
					break;
				}
				default: {
					mode = R.id.repeat_mode_off;
					break;
				}
				}
				MenuItem modeMenu = subMenu.findItem(mode);
				if (modeMenu != null) {
					modeMenu.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();

			PlaylistStatus status = Audio82713_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 1000 * 60 * 60 * 24;
				loadPlaylist(maxAgeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);
		// The pending item is written only when present, so a restored bundle without the key
		// gives null.
		if (pendingTrack != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info dialog's scroll offset is read live only while the dialog shows; otherwise the
		// key is not written and onCreate's default of 0 applies.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", spinnerPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBar actionBar = getSupportActionBar();

		ActionBarHelper.updateActionBar(actionBar, themeId);

		playerMode = PodcastPreferences.getPlayerType(this);

		// The request flag is set before bindService, so a second onStart before the connection
		// completes does not bind again.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.teldelor.devro.tamir01.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null; onStop unregisters it and nulls
		// the field, keeping registrations paired.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED");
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

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.teldelor.devro.tamir01.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio82713_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}

		// Unbinding is done once a bind was requested, bound or not. Both flags are reset so the
		// next onStart makes a fresh bind request.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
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

		// Cached title and seek bar views are dropped so the next use looks them up again, and the
		// spinner is cleared because the menu item may not survive.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Builds "title (album, artist, year)" with only the present parts: title "Song", no album,
	 * artist "A", year "1999" gives "Song (A, 1999)". Remote items add a space and the URI.
	 * Without a title the URI alone is used, or empty, and the result is always wrapped in the
	 * "listening to" string.
	 */
	private String describeItem(AudioItem audioItem) {
		String trackInfo = "";
		if (audioItem != null) {
			trackInfo = audioItem.getTitle();
			if (trackInfo != null && trackInfo.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();

				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					trackInfo += " (";
					if (hasAlbum) {
						trackInfo = trackInfo + album;
						if (hasArtist) {
							trackInfo += ", " + artist;
						}
						if (hasYear) {
							trackInfo += ", " + year;
						}
					} else if (hasArtist) {
						trackInfo = trackInfo + artist;
						if (hasYear) {
							trackInfo += ", " + year;
						}
					} else if (hasYear) {
						trackInfo = trackInfo + year;
					}
					trackInfo += ")";
				}
				if (audioItem.isRemote()) {
					if (trackInfo.length() > 0) {
						trackInfo += " ";
					}
					trackInfo += audioItem.getUri();
				}
			} else {
				trackInfo = audioItem.getUri();
				if (trackInfo != null && trackInfo.length() > 0) {
					trackInfo = audioItem.getUri();
				} else {
					trackInfo = "";
				}
			}
		}
		return getString(R.string.listening_to, trackInfo);
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, index valid and item found,
	 * item not a live stream, and a cellular radio for ringtones. Only then is the item, its
	 * folder and the sound type handed to SetRingtoneService; each failed check shows its own
	 * toast.
	 */
	private void setAsSound(int index, int ringtoneType) {
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem audioItem = (playlist.isValidIndex(index) ? playlist.getItem(index) : null);
				if (audioItem != null) {

					if (audioItem.getTrackType().isLiveStream()) {
						String ringtoneTypeName = ringtoneTypeName(ringtoneType);
						String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName);

						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!hasCellularRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String ringtoneTypeName = ringtoneTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);

			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist if it is no older than maxAgeMillis;
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED then arrives at PlaylistManagerReceiver, and
	 * NOT_LOADED triggers an expand.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.action.LOAD", null, this, Audio82713_PlaylistManager.class);
		intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82713_playlist.json");
		intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	void bindListAdapter(ListView listView) {
		// The adapter is created on first use and later just given the new playlist, so the list
		// keeps its adapter across reloads.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio82713));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the first visible row and its pixel offset written by savePlaybackState,
			// defaulting to the top.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int savedListIndex = preferences.getInt("listIndex", 0);
				int savedListTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(savedListIndex, savedListTop);
			}

			// The autoplay check runs only while needsInitialLoad is set and both the playlist and
			// the service exist, and clears the flag only then, so a call before the service
			// connects leaves it for a later call. Track 0 plays when the service asks for
			// autoplay, or allows it while playing some other playlist.
			if (needsInitialLoad && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean isThisPlaylist = playlist.isSameAs(servicePlaylist);
				if (audioService.shouldAutoplay() || (audioService.canAutoplay() && !isThisPlaylist)) {
					playTrackAt(0);
				}
				needsInitialLoad = false;
			}
		}
	}

	void updateShuffleIndicator(PlaylistMode newMode) {
		// Any mode other than SHUFFLE shows the off icon.
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (newMode) {
			case SEQUENTIAL: {
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
			case SHUFFLE: {
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			}
			default: {
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist and stores it. The
	 * local list is reshuffled on every switch to SHUFFLE; the service's list is reshuffled only
	 * when there is no local list or its order differs from the local one. Toasts appear only for
	 * a non-empty message, so menu-driven calls are silent.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(newMode);
			if (newMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = (audioService != null ? audioService.getPlaylist() : null);
		if (serviceList != null) {
			serviceList.setPlaylistMode(newMode);
			if (newMode == PlaylistMode.SHUFFLE) {
				if (playlist == null || !serviceList.hasSameOrder(playlist)) {
					serviceList.shuffle();
				}
			}
		}

		updateShuffleIndicator(newMode);

		// This preferences file is the one getPlaylistMode and getRepeatMode read, so the mode
		// outlasts the activity; commit writes it before returning.
		SharedPreferences preferences = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", newMode.name());
				edit.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIndicator(RepeatMode newMode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (newMode) {
			case OFF: {
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
			case ONE_TRACK: {
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			}
			case ALL_TRACKS: {
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			}
			default: {
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
			}
		}
	}

	private void setRepeatMode(RepeatMode newMode, String message) {
		// Repeat mode goes to the service directly and to the local playlist, then to the
		// indicator and the same preferences file as the shuffle mode.
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}

		updateRepeatIndicator(newMode);

		SharedPreferences preferences = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", newMode.name());
				edit.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			// The toast is created once with empty text and then only has its text replaced, so
			// quick repeated taps reuse one toast.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Exactly one of play and pause is visible: pause only when the service is playing and it
		// is playing this playlist.
		boolean showPauseButton = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Whether the given track has a cached copy on disk.
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	void playTrackAt(int index) {
		// Sets the local current index, hands the playlist to the service with resume cleared, and
		// sends the play action with the index. The item is taken from the adapter, and nothing is
		// sent without an item and a service.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setResumeRequested(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next refreshSeekBar rewrite the title from
			// the service.
			trackTitleView = null;
			// When not yet bound, the same play intent is used to bind; otherwise the seek bar is
			// refreshed at once.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping the service's current track where possible.
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				// If the service's list equals the local playlist no track mapping is needed; if
				// it is a different playlist altogether the method returns without touching the
				// service.
				Playlist.refreshState();
				if (!serviceList.isEqualTo(playlist)) {
					if (!serviceList.isSameAs(newPlaylist)) {
						return;
					}
					// The service's index is kept when its item is still the service's current
					// item; otherwise the current item is searched in the new list, first by item
					// and then by URI, giving -1 when absent. Only a valid index is applied.
					int trackIndex = serviceList.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(serviceList.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							trackIndex = newPlaylist.indexOf(audioItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new list takes the service's playback state before replacing the service's
				// list, whether or not an index was mapped.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void setTotalTime(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE: {
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		}
		case RingtoneManager.TYPE_NOTIFICATION: {
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		}
		case RingtoneManager.TYPE_ALARM: {
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		}
		default: {
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		}
		return ringtoneTypeName;
	}

	void setCurrentTime(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	/**
	 * statusText is stored even when the view is missing, so it is saved in the bundle and
	 * reapplied on recreation.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Updates the controls from service broadcasts, but only while the service is playing this
	 * activity's playlist; everything else is ignored.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio82713 activity;

		public AudioServiceReceiver(Audio82713 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (activity.isPlayingThisPlaylist()) {
				if ("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED".equals(action)) {
					String newPlaybackState = intent.getStringExtra("com.teldelor.devro.tamir01.extra.STATE");
					intent.getIntExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
					// The state extra must be the name of a PlaybackState constant for valueOf to
					// map it.
					PlaybackState state = PlaybackState.valueOf(newPlaybackState);
					switch (state) {
					case Stopped: {
						// Stopped resets the bar and time to zero and shows the play button, and
						// blanks the title unless it already shows the "no track" text.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.positionTicker != null && activity.currentTimeView != null) {
							activity.positionTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					case Paused: {
						activity.updatePlayPauseButtons(false);
						if (activity.positionTicker != null) {
							activity.positionTicker.start();
						}
						break;
					}
					case Playing: {
						activity.refreshSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.positionTicker != null && activity.currentTimeView != null) {
							activity.positionTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					}
					case Preparing: {
						// Preparing shows the service's now-playing text and the pause button, and
						// resets progress and time for the new track.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						activity.updatePlayPauseButtons(true);
						if (activity.positionTicker != null && activity.currentTimeView != null) {
							activity.positionTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					}
					default: {
						break;
					}
					}

					// Every state change redraws the rows so per-track markers follow the service.
					BaseAdapter adapter = ((BaseAdapter) activity.getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// Position updates move the bar and time only when the seek bar is known;
						// a missing extra counts as position 0.
						int seekPosition = intent.getIntExtra("com.teldelor.devro.tamir01.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						activity.setCurrentTime(TimeFormatter.format(seekPosition));
					}
				} else if ("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String msg = intent.getStringExtra("com.teldelor.devro.tamir01.extra.NOW_PLAYING_TEXT");
					// Empty text becomes "no track"; while the service is stopped and the title is
					// something else, the text is blanked instead.
					if (msg == null || msg.length() == 0) {
						msg = activity.getString(R.string.no_track);
					} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						msg = "";
					}
					activity.setTrackTitle(msg);
				} else if ("com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED".equals(action)) {
					// Track changes arrive together with state changes; nothing extra to do.
				} else if ("com.teldelor.devro.tamir01.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.teldelor.devro.tamir01.extra.ERROR_MESSAGE");
					// Errors replace the title only when a message is present.
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio82713 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache service broadcasts need no handling in this screen.
		}
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio82713 activity;

		public SetRingtoneReceiver(Audio82713 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.teldelor.devro.tamir01.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Adopts playlists produced by the manager. syncPlayer is computed before activity.playlist is
	 * replaced, so it compares the service's list with the old playlist and is true when the
	 * service has no list or the old one.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio82713 activity;

		public PlaylistManagerReceiver(Audio82713 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				AudioService audioService = activity.audioService;
				boolean syncPlayer = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(activity.playlist)));

				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode mode = activity.getPlaylistMode();

				Playlist savedPlaylist = Audio82713_PlaylistManager.getCurrentPlaylist();
				if (savedPlaylist != null) {
					// The loaded playlist takes the stored modes before it is synced, bound and
					// saved, so preferences win over whatever the file held.
					activity.playlist = savedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(mode);
					activity.syncServicePlaylist(activity.playlist);

					activity.bindListAdapter(activity.getListView());

					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					activity.savePlaylist();

					if (syncPlayer) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					activity.refreshSeekBar();
					// A paused service playing this playlist restarts the position ticker, as the
					// Paused broadcast would.
					if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.positionTicker != null) {
							activity.positionTicker.start();
						}
					}
				}
			} else if ("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed load falls back to a full expand.
				activity.expandPlaylist();
			} else if ("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				AudioService audioService = activity.audioService;
				boolean syncPlayer = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(activity.playlist)));

				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode mode = activity.getPlaylistMode();

				Playlist savedPlaylist = Audio82713_PlaylistManager.getCurrentPlaylist();
				// Same adoption as a load but without saving or the ticker; the spinner is hidden
				// even when the manager returned no playlist.
				if (savedPlaylist != null) {
					activity.playlist = savedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(mode);
					activity.syncServicePlaylist(activity.playlist);

					activity.bindListAdapter(activity.getListView());

					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					if (syncPlayer) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				activity.hideRefreshSpinner();
			} else if ("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING has handling here, where it hides the spinner; other
				// statuses and a missing status do nothing.
				String stat = intent.getStringExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS");
				if (stat != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(stat);
					switch (status) {
					case ERROR_EXPANDING: {
						activity.hideRefreshSpinner();
						break;
					}
					default: {
						break;
					}
					}
				}
			}
		}
	}

	/**
	 * Builds an empty playlist with the fixed folder and stored modes and registers it as the
	 * manager's current playlist. The four track array ids and the file name are sent with
	 * SAVE_AFTER_EXPANDING, and the spinner is shown. If no playlist could be built a toast is
	 * shown and the list is rebound with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio82713_PlaylistManager.class);

		Playlist selectedPlaylist = new PlaylistExpander(this).setFolder("Audio82713/playlist_513179_532887_82713").setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (selectedPlaylist != null) {
			Audio82713_PlaylistManager.setCurrentPlaylist(selectedPlaylist);
			intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio82713_track_files);
			intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio82713_track_titles);
			intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio82713_track_descriptions);
			intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio82713_track_types);
			intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82713_playlist.json");
			intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * The stored name wins, defaulting to OFF; the playlist, then the service, then OFF are used
	 * only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences preferences = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * The same lookup order as getRepeatMode, defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		SharedPreferences preferences = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Records the first visible row and its top offset, for example row 12 with top -30 when
	 * scrolled partway past it, plus the player state and current track, in the activity's private
	 * preferences that bindListAdapter reads.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstVisible = getListView().getChildAt(0);
		int listTop = (firstVisible == null ? 0 : firstVisible.getTop());

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * A missing telephony manager counts as having a radio; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasCellularRadio() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * A prepared service supplies its now-playing text, unless empty or "no track", plus the URI
	 * of a remote item. Otherwise the local current item is described, and an empty result falls
	 * back to the app name.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		Intent shareIntent = null;
		if (audioService != null && audioService.isPrepared()) {
			String newPlaybackTrack = audioService.getNowPlayingText();
			if (newPlaybackTrack != null && newPlaybackTrack.length() > 0) {
				String noTrack = getString(R.string.no_track);
				if (!newPlaybackTrack.equals(noTrack)) {
					nowPlaying += getString(R.string.listening_to, newPlaybackTrack);
				}
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.isRemote()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			nowPlaying = describeItem(audioItem);
		}

		if (nowPlaying.length() == 0) {
			String appName = ActionBarHelper.getAppName(Audio82713.this, themeId);
			nowPlaying = getString(R.string.listening_to, appName);
		}

		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Without the refresh item the request is only remembered for onCreateOptionsMenu.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			spinnerPending = false;
		} else {
			spinnerPending = true;
		}
	}

	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		spinnerPending = false;
	}

	/**
	 * Looks the seek bar up again on each call. It is enabled only while the service plays this
	 * playlist, and its max, position, times and title come from the service once prepared; a
	 * position or duration of -1 shows 0:00. A listener is attached on each enabled refresh.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int progress = audioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1) {
						setTotalTime(TimeFormatter.format(total));
					} else {
						setTotalTime("0:00");
					}
					boolean isPlaying = audioService.isPlaying();
					// The progress runnable is scheduled one second ahead only while playing.
					if (isPlaying) {
						seekBar.postDelayed(seekRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListenerV2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is registered with the manager before the SAVE request, so the manager has this
	 * playlist when it handles the request.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.action.SAVE", null, this, Audio82713_PlaylistManager.class);
		intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82713_playlist.json");
		Audio82713_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
}
