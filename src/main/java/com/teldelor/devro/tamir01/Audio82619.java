/*
 * A list activity that shows one audio playlist and drives playback through a bound AudioService.
 * The playlist is either built from resource arrays in onCreate or loaded and expanded by
 * Audio82619_PlaylistManager, whose broadcasts PlaylistManagerReceiver applies.
 * AudioServiceReceiver reflects service broadcasts in the title, seek bar and buttons. onStart
 * binds the service and registers three receivers, and onStop unbinds and unregisters them, so the
 * two calls must stay paired. Shuffle and repeat modes are kept in shared preferences and
 * reapplied to each new playlist, while the list scroll position is kept in the per-activity
 * preferences.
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

public class Audio82619 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared preferences file for the PLAYLIST_MODE and REPEAT_MODE keys; the list scroll position
     * goes to getPreferences instead, which is a separate per-activity file.
     */
    private static final String PREFS_NAME = "com.teldelor.devro.tamir01.AudioActivity";
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists. The receivers
     * compare it with the no_track string, and it survives recreation under StatusText.
     */
    String statusText;
    /**
     * -1 means unresolved. onCreate fills it once from ActionBarHelper, and it is then reused for
     * the action bar and for the app-name share text.
     */
    int themeId = -1;
    static boolean resumeOnConnect = true;
    private static HomeAsUpPolicy themeManager = new HomeAsUpPolicy();
    
    private static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * Keeps the refresh item in the options menu. It is true when the playlist is expandable and
     * is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is showing. Together with the trackInfo fields it is saved
     * and restored, so the dialog can be refilled after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog. It is captured in onSaveInstanceState and zeroed
     * through resetTrackInfoScrollY.
     */
    int trackInfoScrollY;
    private boolean playlistExpandable;
    /**
     * Track whose info is being fetched. onPrepareDialog starts the loader for it, and a non-null
     * value makes onCreate request the playlist with a max age of 0.
     */
    AudioItem  pendingTrack;
    /**
     * Set only on a fresh start; refreshList clears it after its single autoplay check.
     */
    boolean firstLoad;
    boolean cacheServiceBound;
    
    
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * serviceConnected turns true once bound. bindRequested is set as soon as bindService is
	 * called, so onStart does not bind twice while a connection is pending. onStop clears both.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * Set when the spinner is requested before the refresh item exists; onCreateOptionsMenu then
	 * starts it.
	 */
	private boolean progressPending;
	private CacheSyncTask cacheSyncTask;
	private boolean retainingConfig;
	private Audio82619$PlaylistManagerReceiver playlistReceiver;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private Audio82619$AudioServiceReceiver audioReceiver;
	boolean timeHidden = false;
	private MenuItem refreshItem;
	private Parcelable listState;
	private final Handler handler = new Handler();
	private int listOffset; // Offset added to list positions to get playlist indexes.
	private int displayRotation = -1;
	SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
	Playlist playlist;
	private TextView trackTitleView;
	private Audio82619$SetRingtoneReceiver ringtoneReceiver;
	private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);
	/**
	 * Null while unbound and after onDestroy. The methods here check it, or call
	 * isPlayingThisPlaylist, before using it.
	 */
	AudioService audioService;
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	AudioCacheService audioCacheService;
	InfoLoadTask pendingLoadTask;
	/**
	 * Ticker started by startTimeBlink while playback is paused and stopped by stopTimeBlink.
	 */
	ItemLoader positionTicker = new ItemLoader(new BlinkTask(this));
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);
	
	/**
	 * Info loading task started by onPrepareDialog; onDestroy cancels it.
	 */
	AudioLoadTask currentTask;
	private ImageView backgroundImage;

   
   	/**
   	 * Used by the service receiver to turn a position into the current time text.
   	 */
   	static String formatTime(int theTime) {
   		return TimeFormatter.format(theTime);
   	}
   	
   	
   	/**
   	 * Builds the "listening to" text: the title, then any non-empty album, artist and year in
   	 * parentheses, joined by ", ". For example, title "Song", no album, artist "Band" and year
   	 * "1999" give "Song (Band, 1999)". The uri is appended only when there is a title and
   	 * isRemote() is true. Without a title the uri is used alone. A null track still yields
   	 * the listening_to string around an empty label.
   	 */
   	private String buildTrackLabel(AudioItem theTrack) {
		String trackLabel = "";
		
		if (theTrack != null) {
			String title = theTrack.getTitle();
			
			if (title != null && title.length() > 0) {
				trackLabel = title;
				String album = theTrack.getAlbum();
				String artist = theTrack.getArtist();
				String year = theTrack.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				if (hasAlbum || hasArtist || hasYear) {
					trackLabel += " (";
					
					if (hasAlbum) {
						trackLabel += album;
						
						if (hasArtist) {
							trackLabel += ", " + artist;
						}
						
						if (hasYear) {
							trackLabel += ", " + year;
						}
					}
					else if (hasArtist) {
						trackLabel += artist;
						
						if (hasYear) {
							trackLabel += ", " + year;
						}
					}
					else if (hasYear) {
						trackLabel += year;
					}
					
					trackLabel += ")";
				}
				
				if (theTrack.isRemote()) {
					if (trackLabel.length() > 0) trackLabel += " ";
					trackLabel += theTrack.getUri();
				}
			}
			else {
				title = theTrack.getUri();
				
				if (title != null && title.length() > 0) {
					trackLabel = theTrack.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, trackLabel);
   	}


	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid, that the track is not a live stream and, for a ringtone, that the device is a
	 * phone. The first failed check shows a long toast. Otherwise SetRingtoneService is started
	 * with the item, the playlist folder and the type, and its outcome is broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setAsSound(int thePosition, int theRingtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem info = playlist.isValidIndex(thePosition) ? playlist.getItem(thePosition) : null;
				
				if (info != null) {
					if (info.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(theRingtoneType)), Toast.LENGTH_LONG).show();
					}
					else if ( ! isPhone() && theRingtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_ITEM", info);
						intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_TYPE", theRingtoneType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(theRingtoneType)), Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Only the three RingtoneManager types used by the context menu are accepted; any other value
	 * throws IllegalArgumentException.
	 */
	private String ringtoneTypeLabel(int theRingtoneType) {
		String typeLabel;
		
		switch (theRingtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
					typeLabel = getString(R.string.ringtone);
					break;
					
			case RingtoneManager.TYPE_NOTIFICATION:
					typeLabel = getString(R.string.notification_sound);
					break;
					
			case RingtoneManager.TYPE_ALARM:
					typeLabel = getString(R.string.alarm_sound);
					break;

			default: throw new IllegalArgumentException("Invalid type: " + theRingtoneType);
		}
		
		return typeLabel;
	}
	

    /**
     * Starts the playlist manager's LOAD action for the saved JSON file. theMaxAge is in
     * milliseconds: onCreate passes 86400000 (24 hours) or 0, and onRestart passes 86400000. The
     * answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void requestPlaylistLoad(long theMaxAge) {
    	final Intent intent = new Intent("com.teldelor.devro.tamir01.Audio82619.PlaylistManager.action.LOAD", null, this, Audio82619_PlaylistManager.class);
    	intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82619_playlist.json");
    	intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS", theMaxAge);
    	startService(intent);
    }


	/**
	 * Attaches a PlaylistAdapter on first use; afterwards it swaps the playlist into the existing
	 * adapter. It then restores the scroll position saved by saveListState. A null ListView skips
	 * everything, including the autoplay check.
	 */
	private void refreshList(final ListView theListView) {
		if (theListView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio82619));
			}
			else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Use setSelectionFromTop to restore the previous position.
			final SharedPreferences settings = getPreferences(MODE_PRIVATE);

			if (settings != null) {
				// Missing keys give row 0 with offset 0, which is the top of the list. For
				// example, a saved 12 and -30 put row 12 thirty pixels above the top edge.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// firstLoad is true only after a fresh start, so the automatic play below happens at
			// most once. It is also skipped while the service is unbound, which leaves the flag
			// set for a later call.
			if (firstLoad && playlist != null && audioService != null) {
	    		boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());

				// Track 0 is started when the service always autoplays, or autoplays new
				// playlists and is not already on this one. A service on this playlist is left alone.
				if (audioService.shouldAutoplay() || (audioService.canAutoplay() && ! isSamePlaylist)) {
		    		playTrack(0);
	    		}
	    		
	    		// The flag is cleared whatever the autoplay outcome, so later refreshes never
	    		// restart playback.
	    		firstLoad = false;
	    	}
		}
	}

	
	/**
	 * Static entry point that PlaylistManagerReceiver uses to reach the private refreshList.
	 */
	static void refreshListView(Audio82619 theActivity, ListView theListView) {
		theActivity.refreshList(theListView);
	}

	
	/**
	 * Any mode other than SHUFFLE shows the off icon, and a layout without the indicator is
	 * skipped.
	 */
	private void updateShuffleIndicator(PlaylistMode theMode) {
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (shuffleIndicator != null) {
			switch (theMode) {
				case SEQUENTIAL : shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
								  break;
								  
				case SHUFFLE : shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
							   break;
							   
				default : shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
						  break;
			}
		}
	}
	

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, then updates the
	 * icon and stores the mode under PLAYLIST_MODE. thePrompt is toasted only when non-empty, so
	 * the options menu, which passes null, gets no toast.
	 */
	private void setShuffleMode(PlaylistMode theMode, final String thePrompt) {
		if (playlist != null) {
			playlist.setPlaylistMode(theMode);
			
			// shuffle runs on every SHUFFLE request, so choosing shuffle again while it is already
			// on produces a new order.
			if (theMode == PlaylistMode.SHUFFLE) playlist.shuffle();
		}
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(theMode);
			
			// When shuffling and the service playlist differs from this one,
			// the service playlist gets its own shuffle order.
			if (theMode == PlaylistMode.SHUFFLE && (playlist != null ? ! servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(theMode);
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null) {
				// getPlaylistMode reads this key back, so the indicator click toggles from the
				// stored value, not from the playlist.
				editor.putString("PLAYLIST_MODE", theMode.name());
				editor.commit();
			}
		}
		
		if (thePrompt != null && thePrompt.length() > 0) {
			showToast(thePrompt);
		}
	}
	

	/**
	 * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode theMode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (repeatIndicator != null) {
			switch (theMode) {
				case OFF :		repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
								break;
								
				case ONE_TRACK :	repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
									break;
									
				case ALL_TRACKS :	repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
									break;
									
				default : repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
						  break;
			}
		}
	}


	/**
	 * Unlike shuffle, the repeat mode goes to the service itself rather than to its playlist. The
	 * stored REPEAT_MODE is what getRepeatMode and the next repeat indicator click read.
	 */
	private void setRepeatMode(RepeatMode theMode, final String thePrompt) {
		if (audioService != null) audioService.setRepeatMode(theMode);
		if (playlist != null) playlist.setRepeatMode(theMode);
		updateRepeatIndicator(theMode);
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", theMode.name());
				editor.commit();
			}
		}
		
		if (thePrompt != null && thePrompt.length() > 0) {
			showToast(thePrompt);
		}
	}
	

	/**
	 * One Toast is created lazily and reused, so each new message replaces the previous text
	 * instead of creating another toast. Null or empty messages show nothing.
	 */
	private void showToast(String theMessage) {
		if (theMessage != null && theMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(theMessage);
				toast.show();
			}
		}
	}
	

	/**
	 * The pause button shows only when thePlaying is true and the service plays this activity's
	 * playlist; in every other case the play button shows. Both buttons are looked up lazily while
	 * their fields are null.
	 */
	private void updatePlayPauseButtons(final boolean thePlaying) {
		boolean isPlaying = thePlaying && isPlayingThisPlaylist();
		
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	
	// Returns true when the cache service holds a cached file for the given uri.
	static boolean isCached(Audio82619 theActivity, String theUri) {
		// Returns false when the cache service is unbound or the uri is null or empty, without
		// touching the file system.
		return theActivity.audioCacheService != null && theUri != null && theUri.length() > 0
				&& new File(theActivity.audioCacheService.getPath(theUri)).exists();
	}
	
	
	/**
	 * Marks the position as current, hands the whole playlist to the service and sends the
	 * service's play action with TRACK_INDEX. While the service is unbound, only the index
	 * changes.
	 */
	private void playTrack(int thePosition) {
    	if (playlist != null) playlist.setCurrentIndex(thePosition);
    	// The adapter position is taken to equal the playlist index here.
    	final AudioItem info = (AudioItem) getListAdapter().getItem(thePosition);
    	
    	if (info != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
		    	audioService.refresh();
		    	audioService.setResumeRequested(false);
		    	final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		    	intent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", thePosition);
		    	startService(intent);
	    		// Dropping the cached title view makes the next updateSeekBar read the service's
	    		// now-playing text into the title.
	    		trackTitleView = null;
	    		
	    		// A started but unbound service is bound here; once connected, only the seek bar
	    		// is refreshed.
	    		if ( ! serviceConnected) {
	    			bindRequested = true;
	    			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	    		}
	    		else {
	    			updateSeekBar();
	    		}
	    	}
    	}
	}
	
	
	// Hands the given playlist to the audio service, keeping the track the service
	// is on selected when the service already plays a matching playlist.
	static void syncServicePlaylist(Audio82619 theActivity, Playlist thePlaylist) {
		if (theActivity.audioService != null && thePlaylist != null) {
			Playlist servicePlaylist = theActivity.audioService.getPlaylist();
			
			if (servicePlaylist != null) {
				// Comparison state is reset before the isEqualTo and isSameAs checks that
				// follow.
				Playlist.refreshState();
				
				// When the service already holds a playlist equal to the activity's, its index is
				// left untouched. Otherwise the service's current track is located in thePlaylist.
				if ( ! servicePlaylist.isEqualTo(theActivity.playlist)) {
					// The service plays some other playlist, so it is left alone and is not handed
					// thePlaylist.
					if ( ! servicePlaylist.isSameAs(thePlaylist)) {
						return;
					}
					
					int position = servicePlaylist.getCurrentIndex();
					
					// The service's own index is reused only when it points at the item the
					// service is playing; otherwise that item is searched for with indexOf, then
					// indexOfUri. For example, index 3 holding the playing item gives 3. If index
					// 3 holds another item and the playing item sits at 5 in thePlaylist, 5 is
					// used.
					if (position == -1 || ! AudioItem.isSame(servicePlaylist.getItem(position), theActivity.audioService.getCurrentItem())) {
						AudioItem track = theActivity.audioService.getCurrentItem();
						
						if (track != null) {
							position = thePlaylist.indexOf(track);
							
							if (position == -1) {
								position = thePlaylist.indexOfUri(track.getUri());
							}
						}
						else {
							position = -1;
						}
					}
					
					// -1 or an out-of-range position leaves thePlaylist's current index as it was.
					if (thePlaylist.isValidIndex(position)) thePlaylist.setCurrentIndex(position);
				}
				
				thePlaylist.setPlaybackState(theActivity.audioService.getState());
			}
			
			// This is also reached when the service had no playlist, so a bound service without
			// one receives thePlaylist.
			theActivity.audioService.setPlaylist(thePlaylist);
			theActivity.audioService.refresh();
		}
	}
	
	
	static void showPlayPauseButtons(Audio82619 theActivity, boolean thePlaying) {
		theActivity.updatePlayPauseButtons(thePlaying);
	}
	

	/**
	 * Both time setters look their view up lazily and ignore the call when the layout lacks it.
	 */
	private void setTotalTimeText(final String theText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null) {
			totalTimeView.setText(theText);
		}
	}
	

	private void setCurrentTimeText(final String theText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(theText);
		}
	}
	
	
	static AudioItem clearPendingTrack(Audio82619 theActivity) {
		theActivity.pendingTrack = null;
		return null;
	}
	
	
	/**
	 * statusText is updated before the view lookup, so saved state and the receivers' no_track
	 * checks see the text even when the title view is missing.
	 */
	final void setTrackTitle(final String theText) {
		statusText = theText;

		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		
		if (trackTitleView != null)  {
			trackTitleView.setText(theText);
		}
	}
	
	
	static int resetTrackInfoScrollY(Audio82619 theActivity) {
		theActivity.trackInfoScrollY = 0;
		return 0;
	}
	

	/**
	 * Builds a playlist from the folder, source, stored modes and owner with no addTracks call,
	 * unlike onCreate. It publishes that playlist through setCurrentPlaylist, then starts EXPAND
	 * with the track resource arrays and the save-after flag. The spinner stays until
	 * PLAYLIST_EXPANDED or an ERROR broadcast hides it. If build returns null, a toast is shown
	 * and the list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.teldelor.devro.tamir01.Audio82619.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio82619_PlaylistManager.class);
		Playlist theNewPlaylist = new PlaylistExpander(this).setFolder("Audio82619/playlist_513179_532887_82619")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		
		if (theNewPlaylist != null) {
			Audio82619_PlaylistManager.setCurrentPlaylist(theNewPlaylist);
			intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio82619_track_files);
			intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio82619_track_titles);
			intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio82619_track_descriptions);
			intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio82619_track_types);
			intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82619_playlist.json");
			intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	
	static AudioLoadTask clearCurrentTask(Audio82619 theActivity) {
		theActivity.currentTask = null;
		return null;
	}
	

	/**
	 * Reads REPEAT_MODE, defaulting to OFF. valueOf never returns null, so the playlist, service
	 * and OFF fallbacks apply only when getSharedPreferences yields null. A stored name that is
	 * not a RepeatMode constant throws.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}
	

	/**
	 * Same lookup as getRepeatMode, for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (settings != null) {
			playlistMode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}
	
	
	/**
	 * Stores the first visible row and that row's top in pixels, plus the playlist's player state
	 * and current index. For example, row 12 scrolled 30 pixels out of view saves listIndex 12 and
	 * listTop -30, which refreshList passes to setSelectionFromTop.
	 */
	private void saveListState() {
		int listIndex = getListView().getFirstVisiblePosition();
    	View view = getListView().getChildAt(0);
    	int listTop = view == null ? 0 : view.getTop();
    	
    	// Save the list state so it can be restored after recreation.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			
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
	
	
	static void showCurrentTime(Audio82619 theActivity, String theText) {
		theActivity.setCurrentTimeText(theText);
	}
	

	/**
	 * Returns false when the service is unbound or there is no playlist; otherwise isSameAs
	 * decides.
	 */
	final boolean isPlayingThisPlaylist() {
	    boolean isPlaying = false;
	    
		if (audioService != null && playlist != null) {
			isPlaying = playlist.isSameAs(audioService.getPlaylist());
		}
		
		return isPlaying;
	}
	
	
	/**
	 * Does nothing unless both the ticker and the time view exist; afterwards the time view is
	 * left visible.
	 */
	static void stopTimeBlink(Audio82619 theActivity) {
		if (theActivity.positionTicker != null && theActivity.currentTimeView != null) {
			theActivity.positionTicker.stop();
			theActivity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE returns false. The result
	 * hides the ringtone menu entry and blocks setting a ringtone.
	 */
	private boolean isPhone() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	
	/**
	 * Finds the seek bar again if onStop dropped it, zeroes it and sets the time to 0:00.
	 */
	static void resetSeekBar(Audio82619 theActivity) {
		if (theActivity.seekBar == null) {
			theActivity.seekBar = (SeekBar) theActivity.findViewById(R.id.seekbar);
		}
		
		if (theActivity.seekBar != null) {
			theActivity.seekBar.setProgress(0);
		}
		
		theActivity.setCurrentTimeText("0:00");
	}
	
	
	static void startTimeBlink(Audio82619 theActivity) {
		if (theActivity.positionTicker != null) {
			theActivity.positionTicker.start();
		}
	}
	
	
	/**
	 * Both indicators follow the stored preferences, not the playlist fields.
	 */
	static void updateIndicators(Audio82619 theActivity) {
		theActivity.updateShuffleIndicator(theActivity.getPlaylistMode());
		theActivity.updateRepeatIndicator(theActivity.getRepeatMode());
	}
	
	
	/**
	 * Static access to playTrack(0) for code outside this class.
	 */
	static void playFirstTrack(Audio82619 theActivity) {
		theActivity.playTrack(0);
	}
	
	
	static boolean clearFirstLoad(Audio82619 theActivity) {
		theActivity.firstLoad = false;
		return false;
	}
	
	
	static InfoLoadTask clearPendingLoadTask(Audio82619 theActivity) {
		theActivity.pendingLoadTask = null;
		return null;
	}
	

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}


	// Click handler for the music control buttons.
	@Override
	public void onClick(final View theView) {
		// Play first hands the service this playlist, then sends the playlist's current index, or
		// 0 without a playlist, so it plays this list even if the service held another. Prev and
		// next go to the service only when it plays this playlist; otherwise they just move the
		// local selection and redraw the list.
		if (theView != null) {
			final int id = theView.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
			    	audioService.setPlaylist(playlist);
			    	audioService.refresh();
			    	final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			    	final int trackNumber = playlist != null ? playlist.getCurrentIndex() : 0;
			    	serviceIntent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", trackNumber);
			    	serviceIntent.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
			    	startService(serviceIntent);
			    }
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					// isPlayingThisPlaylist returning true guarantees that audioService is
					// non-null here.
					final Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					final Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
			    // The toggle reads the stored mode: SEQUENTIAL turns shuffle on, and anything else
			    // turns it off.
			    PlaylistMode playlistMode = getPlaylistMode();
			    
			    if (playlistMode == PlaylistMode.SEQUENTIAL) {
			    	setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			    }
			    else {
			    	setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			    }
			}
			else if (id == R.id.indicator_repeat_box) {
			    RepeatMode repeatMode = getRepeatMode();
				
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each new mode.
				switch (repeatMode) {
					case OFF :			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
										break;
										
					case ONE_TRACK :	setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
										break;
										
					case ALL_TRACKS :	setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
										break;
										
					default:			break;
				}
			}
		}
	}


	/**
	 * Menu item ids are raw list positions set in onCreateContextMenu, and adding listOffset turns
	 * them into playlist indexes. The group id picks the action. An id of -1 and unknown groups go
	 * to super. Every known group reports true, even when a guard stops its action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem theMenuItem) {
		boolean result = false;
		final int menuItemId = theMenuItem.getItemId();
		
		if (menuItemId != -1) {
			final int index = listOffset + menuItemId;
			
			switch (theMenuItem.getGroupId()) {
				// The enabled flags are checked again here; they also gate whether
				// onCreateContextMenu added the item.
				case 1 : if (ringtoneEnabled) {
							 setAsSound(index, RingtoneManager.TYPE_RINGTONE);
						 }
						 
						 break;
						 
				case 2 : if (notificationEnabled) {
							 setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
						 }
						 
						 break;
						 
				case 3 : if (alarmEnabled) {
							 setAsSound(index, RingtoneManager.TYPE_ALARM);
						 }
						 
						 break;
						 
				case 4 : if (shareEnabled) {
							 Intent shareIntent = null;
							 
							// Builds a plain-text share intent from the item's label. A missing
							// playlist or item shows a toast, and nothing is started.
							if (playlist != null) {
								final AudioItem theItem = playlist.getItem(index);
								
								if (theItem != null) {
						        	final String fullTrackInfo = buildTrackLabel(theItem);
							        String shareText = fullTrackInfo.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId)) : fullTrackInfo;
						        	shareIntent = new Intent(Intent.ACTION_SEND);
						        	shareIntent.setType("text/plain");
						        	shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
								}
								else {
									Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								}
							}
							else {
								Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							}
						 
						 	if (shareIntent != null) startActivity(shareIntent);
						 }
						 
						 break;
						 
				case 6 : if (playlist != null) {
							 final AudioItem theItem = playlist.getItem(index);
							 
							 if (theItem != null) {
								theItem.getTrackType().isLiveStream();
								 
								// Keep the reference to the track; onPrepareDialog uses it to retrieve the metadata.
								pendingTrack = theItem;
								showDialog(DIALOG_GETTING_TRACK_INFO);
							 }
						 }
						 
						 break;
						 
				// Group 11 downloads a cacheable, non-live track with AUTOPLAY true, through the
				// bound cache service or, when that is unbound, a DOWNLOAD intent. Group 12 does
				// the same with AUTOPLAY false. The third download argument mirrors that extra.
				case 11 : if (playlist != null) {
							  final AudioItem theItem = playlist.getItem(index);
							  
							  if (theItem != null && theItem.isCacheable() && ! theItem.getTrackType().isLiveStream()) {
								  if (audioCacheService != null) {
									  audioCacheService.download(theItem.getUri(), false, true);
								  }
								  else {
									  final Intent intent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									  intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", theItem.getUri());
									  intent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", true);
									  startService(intent);
								  }
							  }
						  }
						  
						  break;
						 
				case 12 : if (playlist != null) {
							  final AudioItem theItem = playlist.getItem(index);
							  
							  if (theItem != null && theItem.isCacheable() && ! theItem.getTrackType().isLiveStream()) {
								  if (audioCacheService != null) {
									  audioCacheService.download(theItem.getUri(), false, false);
								  }
								  else {
									  final Intent intent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									  intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", theItem.getUri());
									  intent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", false);
									  startService(intent);
								  }
							  }
						  }
						  
						  break;
						 
				// Cancelling needs the bound cache service; while it is unbound, this choice does
				// nothing.
				case 13 : if (playlist != null && audioCacheService != null) {
							  final AudioItem theItem = playlist.getItem(index);
							  
							  if (theItem != null) {
								  audioCacheService.cancelDownload(theItem.getUri());
							  }
						  }
						  
						  break;
						  
				// Groups 14 and 15 both start the chosen track.
				case 14 : playTrack(index);
						  break;
						  
				case 15 : playTrack(index);
						  break;
						 
				// Pause, and stop in group 17, act only when the service plays this playlist and
				// the chosen row is its current track.
				case 16 : if (audioService != null) {
							  boolean isSamePlaylist = playlist != null ? playlist.isSameAs(audioService.getPlaylist()) : false;
							  
							  if (isSamePlaylist) {
								  if (playlist.isCurrentIndex(index)) {
							    		audioService.refresh();
							    		audioService.setResumeRequested(false);
								    	startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
								  }
							  }
						  }
						  
						  break;
						  
				case 17 : if (audioService != null) {
							  boolean isSamePlaylist = playlist != null ? playlist.isSameAs(audioService.getPlaylist()) : false;
							  
							  if (isSamePlaylist) {
								  if (playlist.isCurrentIndex(index)) {
							    		audioService.refresh();
							    		audioService.setResumeRequested(false);
								    	startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
								  }
							  }
						  }
						  
						  break;
						  
				// For the current track of the playing playlist, this seeks to 0 and resets the
				// cached progress. Any other track only gets its cached progress reset, which
				// needs the cache service. The list is redrawn only when one of these happened.
				case 18 : if (audioService != null && playlist != null) {
							  boolean handled = false;
							  boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
							  
							  if (isSamePlaylist) {
								 if (playlist.isCurrentIndex(index)) {
							    	audioService.refresh();
							    	audioService.setResumeRequested(false);
							    	audioService.seekTo(0);
							    	
							    	if (audioCacheService != null) {
							    		audioCacheService.setProgress(playlist.getItemUri(index), 0);
							    	}
							    	
							    	handled = true;
								 }
							  }
							  
							  if ( ! handled && audioCacheService != null) {
							  	audioCacheService.setProgress(playlist.getItemUri(index), 0);
							  	handled = true;
							  }
							  
							  if (handled) {
								  BaseAdapter adapter = (BaseAdapter) getListAdapter();
								  
								  if (adapter != null) {
									  adapter.notifyDataSetChanged();
								  }
							  }
						  }
						  
						  break;
						  
				// Deletes the cached file through the bound service or, when that is unbound,
				// through a DELETE intent.
				case 19 : if (playlist != null) {
							  final AudioItem theItem = playlist.getItem(index);
							  
							  if (theItem != null) {
								  if (audioCacheService != null) {
									  audioCacheService.deleteCachedFile(theItem.getUri());
								  }
								  else {
									  final Intent intent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
									  intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", theItem.getUri());
									  startService(intent);
								  }
							  }
						  }
						  
						  break;
						  
				default : return super.onContextItemSelected(theMenuItem);
			}
			
			result = true;
		}
		else {
			result = super.onContextItemSelected(theMenuItem);
		}
		
		return result;
	}


	/**
	 * Inflates the music controls into the stub, wires the buttons and indicators to onClick,
	 * applies the theme and restores saved fields. The playlist source is chosen only after that,
	 * because the choice reads showingTrackInfo and pendingTrack.
	 */
	@Override
	public void onCreate(final Bundle theSavedInstanceState) {
		super.onCreate(theSavedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	// View.NO_ID keeps the ids from music_controls on the inflated controls, and the
        	// findViewById calls below rely on them.
        	stub.setInflatedId(View.NO_ID);
        	View inflated = stub.inflate();
        	
        	// Without an inflated view, the stub is hidden.
        	if (inflated == null) {
        		stub.setVisibility(View.GONE);
        	}
        	else {
        		final TextView textView = (TextView) inflated.findViewById(R.id.track_title);
        		
        		if (textView != null) {
        			try {
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Just abort - default color will be used.
					}
        		}
        	}
        }
      
      playButton = (ImageButton) findViewById(R.id.play);
	  if (playButton != null) playButton.setOnClickListener(this);
	  pauseButton = (ImageButton) findViewById(R.id.pause);
	  if (pauseButton != null) pauseButton.setOnClickListener(this);
      
      ImageButton button = (ImageButton) findViewById(R.id.prev);
      if (button != null) button.setOnClickListener(this);
      button = (ImageButton) findViewById(R.id.next);
      if (button != null) button.setOnClickListener(this);
      View boxView = findViewById(R.id.indicator_shuffle_box);
      if (boxView != null) boxView.setOnClickListener(this);
      boxView = findViewById(R.id.indicator_repeat_box);
      if (boxView != null) boxView.setOnClickListener(this);
    	// Resolved only once; a value other than -1 is kept.
    	if (themeId == -1) themeId = ActionBarHelper.getThemeStyle(this);
		final ActionBar myActionBar = this.getSupportActionBar();
	    
	    if (myActionBar != null) {
	    	ActionBarHelper.setupActionBar(myActionBar, false, themeManager.resolveHomeAsUp(this, "classic"));
	    	ActionBarHelper.applyTheme(this, myActionBar, themeId);
	    }
	    
		final ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio82619_background_image);
		}
		
		View labelFrosting = findViewById(R.id.background_frosting);
		
		if (labelFrosting != null) {
			labelFrosting.setBackgroundColor(0x7F333333);
		}
		
		// Restore state.  A pending track means its info was still being fetched.
    	if (theSavedInstanceState != null) {
    		showingTrackInfo = theSavedInstanceState.getBoolean("ShowingTrackInfo");
    		pendingTrack = theSavedInstanceState.getParcelable("GettingTrackInfo");
    		trackInfoTitle = theSavedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = theSavedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = theSavedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = theSavedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = theSavedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = theSavedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY = theSavedInstanceState.getInt("TrackInfoScrollY", 0);
    		statusText = theSavedInstanceState.getString("StatusText");
    		
    		// The restored title is shown at once; setTrackTitle finds the title view lazily.
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
    		
        	progressPending = theSavedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = theSavedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = theSavedInstanceState.getBoolean("PlaylistIsExpandable");
    	}
    	
    	// Only a fresh start sets firstLoad, so refreshList auto-plays after launch but not
    	// after recreation.
    	firstLoad = theSavedInstanceState == null;
    	// If the playlist manager is not already loading or expanding the playlist, start that now.
    	if ( ! Audio82619_PlaylistManager.isLoadingOrExpanding(this)) {
    		// Whether the playlist is expandable is judged from the track type and file arrays.
    		playlistExpandable = Playlist.isExpandable(this, R.array.Audio82619_track_types,
    				R.array.Audio82619_track_files);
    		
	    	if (playlistExpandable) {
	    		// This playlist is dynamically expanded, so we need to do that now.
				needRefreshAction = true;
				// A restored info dialog or a pending fetch requests the playlist with a max age
				// of 0 instead of a day.
				long maxAgeMillisecs = showingTrackInfo || pendingTrack != null ? 0 : 86400000L;
				requestPlaylistLoad(maxAgeMillisecs);
	    	}
	    	else {
	    		// This is not a dynamic playlist, so we just build it from the resources.
	    		playlist = new PlaylistExpander(this)
	    				.setFolder("Audio82619/playlist_513179_532887_82619")
	    				.addTracks(this, R.array.Audio82619_track_files, R.array.Audio82619_track_titles,
	    				R.array.Audio82619_track_descriptions, R.array.Audio82619_track_types)
	    				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
	    				.setOwner(getClass().getName()).build();
	    		// The built playlist gets no manager broadcast, so the list is filled here, and
	    		// this is where a fresh start may autoplay.
	    		refreshList(listView);
	    	}
    	}
    	else {
    		// A PlaylistManager task was started. If this is the case at startup, we insure that the refresh
    		// action is added to the action bar to indicate that an expansion is in progress.
    		if (theSavedInstanceState == null) {
    			playlistExpandable = Playlist.isExpandable(this, R.array.Audio82619_track_types,
    					R.array.Audio82619_track_files);
    			needRefreshAction = playlistExpandable;
    		}
    		
    		// Only an expansion in progress shows the spinner; a plain load does not.
    		if (Audio82619_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
    	}

    	// While this activity is in front, the volume keys adjust the music stream.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// The display rotation is recorded at creation.
		if (display != null) displayRotation = display.getRotation();
	}


	/**
	 * Item ids are set to the raw list position, and groups to the action numbers that
	 * onContextItemSelected expects. Nothing is added for an invalid index. The info entry needs a
	 * non-null item, and the ringtone entry also needs isPhone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu theMenu, View theView, ContextMenu.ContextMenuInfo theMenuInfo) {
		super.onCreateContextMenu(theMenu, theView, theMenuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) theMenuInfo;
		int position = adapterMenuInfo.position + listOffset;
		AudioItem item;
		
		if (playlist != null && playlist.isValidIndex(position)) {
			item = playlist.getItem(position);
			
			if (item != null) {
				theMenu.setHeaderTitle(item.getTitle());
				theMenu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				theMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled && isPhone()) {
				theMenu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				theMenu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				theMenu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				theMenu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	
    /**
     * The track info layout is kept in trackInfoView, so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll. Unknown ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch(id) {
        	case DIALOG_ABOUT : dialog = AboutDialogs.createAboutDialog(this);
        						break;
        	
        	case DIALOG_TRACK_INFO : LayoutInflater factory = LayoutInflater.from(this);
        							 trackInfoView = factory.inflate(R.layout.audio_track_info, null);
     	            				 dialog = new AlertDialog.Builder(this)
     	                                     .setTitle(R.string.track_info_dialog_title)
     	                                     .setView(trackInfoView)
     	                                     .setPositiveButton(android.R.string.ok, new CloseDialogHandler(this))
     	                                     .setOnCancelListener(new CancelDialogHandler(this))
     	                                     .create();
     	                                
     	                                 break;
     	                                 
     	    case DIALOG_GETTING_TRACK_INFO : ProgressDialog progressDialog = new ProgressDialog(this);
     	    								 dialog = progressDialog;
     	                                     progressDialog.setMessage(getString(R.string.getting_track_info));
     	                                     progressDialog.setIndeterminate(true);
     	                                     progressDialog.setOnCancelListener(new CancelTrackInfoHandler(this));
     	                                     break;
     	                                 
     	    default : dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
	
	
	/**
	 * refreshItem is held only when the refresh action is wanted. A spinner requested before the
	 * menu existed (progressPending) is started here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu theMenu) {
		final MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, theMenu);
		
		if (shareMenuEnabled) {
		    final MenuItem shareItem = theMenu.findItem(R.id.share);
		    
		    if (shareItem != null) {
		    	final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
		    	
		    	if (shareActionProvider != null) {
			    	shareActionProvider.setShareHistoryFileName("share_history.xml");
			    	// The share intent is built once here, so it reflects the track at the time
			    	// the menu was created.
			    	shareActionProvider.setShareIntent(buildShareIntent());
		    	}
		    }
		}
		else {
			theMenu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, theMenu);

		// With refreshItem null, showRefreshProgress can only record progressPending.
		if (needRefreshAction) {
			refreshItem = theMenu.findItem(R.id.refresh);
			if (progressPending) showRefreshProgress();
		}
		else {
			refreshItem = null;
			theMenu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(theMenu);
	}


	/**
	 * Cancels the running info task and drops the service, pending track and background image
	 * references; the service was already unbound in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		
		pendingTrack = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}


	/**
	 * The playlist index is listOffset plus the row. A negative result is ignored, but super still
	 * runs.
	 */
	@Override
	protected void onListItemClick(final ListView theListView, final View theItemView, final int thePosition, final long theId) {
		final int index = listOffset + thePosition;
		
		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(theListView, theItemView, thePosition, theId);
	}
	
	
	/**
	 * Stop, refresh, share, goto, and each repeat item when a playlist exists report true. Shuffle
	 * items, and repeat items without a playlist, leave result false, so the item is also offered
	 * to ActionBarHelper and then to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem theMenuItem) {
		boolean result = false;
		
		switch (theMenuItem.getItemId()) {
            case R.id.stop : if (audioService != null) {
            					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            				 }
            				 result = true;
            				 break;
		
			case R.id.refresh:
				// The scroll position is saved first, so refreshList can restore it when the
				// expanded playlist arrives.
				saveListState();
				expandPlaylist();
				result = true;
				break;
					
			case R.id.share:
			    final Intent shareIntent = buildShareIntent();
		    	startActivity(shareIntent);
				result = true;
				break;
					
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
					
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
					
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
					
				break;
					
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
					
				break;
					
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
					
				break;
					
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
		}
		
		return result ? true : (ActionBarHelper.handleMenuItem(this, theMenuItem) ? true : super.onOptionsItemSelected(theMenuItem));
	}
	
	
	/**
	 * The scroll position and player state are saved on every pause.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListState();
		retainingConfig = false;
	}
	
	
	/**
	 * For the info dialog, each of the artist, album, year, shoutcast and description sections is
	 * shown with its heading and line when its text is non-empty, and hidden otherwise. A missing
	 * title shows track_has_no_title. For the progress dialog, a loader is started for
	 * pendingTrack.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
					
					if (titleView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						}
						else {
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}
					
					View headingView = trackInfoView.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					TextView contentView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (headingView != null) headingView.setVisibility(View.VISIBLE);
						if (lineView != null) lineView.setVisibility(View.VISIBLE);
						
						if (contentView != null) {
							contentView.setText(trackInfoArtist);
							contentView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) headingView.setVisibility(View.GONE);
						if (lineView != null) lineView.setVisibility(View.GONE);
						if (contentView != null) contentView.setVisibility(View.GONE);
					}
					
					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					contentView = (TextView) trackInfoView.findViewById(R.id.album_text);
					
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (headingView != null) headingView.setVisibility(View.VISIBLE);
						if (lineView != null) lineView.setVisibility(View.VISIBLE);
						
						if (contentView != null) {
							contentView.setText(trackInfoAlbum);
							contentView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) headingView.setVisibility(View.GONE);
						if (lineView != null) lineView.setVisibility(View.GONE);
						if (contentView != null) contentView.setVisibility(View.GONE);
					}
					
					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					contentView = (TextView) trackInfoView.findViewById(R.id.year_text);
					
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (headingView != null) headingView.setVisibility(View.VISIBLE);
						if (lineView != null) lineView.setVisibility(View.VISIBLE);
						
						if (contentView != null) {
							contentView.setText(trackInfoYear);
							contentView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) headingView.setVisibility(View.GONE);
						if (lineView != null) lineView.setVisibility(View.GONE);
						if (contentView != null) contentView.setVisibility(View.GONE);
					}
					
					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					contentView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (headingView != null) headingView.setVisibility(View.VISIBLE);
						if (lineView != null) lineView.setVisibility(View.VISIBLE);
						
						if (contentView != null) {
							contentView.setText(trackInfoShoutcast);
							contentView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) headingView.setVisibility(View.GONE);
						if (lineView != null) lineView.setVisibility(View.GONE);
						if (contentView != null) contentView.setVisibility(View.GONE);
					}
					
					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					contentView = (TextView) trackInfoView.findViewById(R.id.description_text);
					
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (headingView != null) headingView.setVisibility(View.VISIBLE);
						if (lineView != null) lineView.setVisibility(View.VISIBLE);
						
						if (contentView != null) {
							contentView.setText(trackInfoDescription);
							contentView.setVisibility(View.VISIBLE);
							
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							
							if (scrollView != null) {
								// Posted to the scroll view, so it runs after this preparation
								// returns.
								scrollView.post(new ScrollTask(this, scrollView));
							}
						}
					}
					else {
						if (headingView != null) headingView.setVisibility(View.GONE);
						if (lineView != null) lineView.setVisibility(View.GONE);
						if (contentView != null) contentView.setVisibility(View.GONE);
					}
				}
				
				break;
				
			case DIALOG_GETTING_TRACK_INFO:
				final AudioItem track = pendingTrack;
				
				if (track != null) {
					// Live streams go to RemoteInfoTask by uri; other tracks go to a local
					// metadata loader that reports through TrackInfoResultHandler.
					if (track.getTrackType().isLiveStream()) {
						// The task is kept in a member so it can be cancelled when the activity goes away.
						RemoteInfoTask remoteTask = new RemoteInfoTask(new InfoTaskCallback(this, track));
						currentTask = remoteTask;
						remoteTask.execute(new String[] { track.getUri() });
					}
					else {
						TrackInfoResultHandler resultHandler = new TrackInfoResultHandler(this, track);
						
						// Asset tracks are read through an asset file descriptor, other tracks by their path.
						if (track.isAsset()) {
							MetadataLoaderTask metadataTask = new MetadataLoaderTask(resultHandler);
							currentTask = metadataTask;

							try {
								String fileName = track.getUri();
								String folder = playlist != null ? playlist.getFolder() : "Audio82619/playlist_513179_532887_82619";
								// Example: folder f and file a.mp3 give f/a.mp3, while a null or
								// empty folder uses the file name alone. Without a playlist, the
								// built-in folder is used.
								String path = folder != null && ! "".equals(folder) ? folder + "/" + fileName : fileName;
								metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
							} catch (IOException e) {
								// If the asset cannot be opened, the task and pending track are
								// cleared and a TrackInfoRunnable is posted for the track rather
								// than run inside onPrepareDialog.
								e.printStackTrace();
								currentTask = null;
								pendingTrack = null;

								if (handler != null) {
									handler.post(new TrackInfoRunnable(this, track));
								}
							}
						}
						else {
							FileInfoTask fileTask = new FileInfoTask(resultHandler);
							currentTask = fileTask;
							fileTask.execute(new String[] { track.getUri() });
						}
					}
				}
				else {
					// With no pending track, TrackInfoErrorTask is posted instead.
					if (handler != null) {
						handler.post(new TrackInfoErrorTask(this));
					}
				}
				
				break;
			}
	}
	
	
	/**
	 * Each time the menu is about to show, checks the shuffle and repeat radio items that match
	 * the stored modes; an unknown repeat mode checks the off item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu theMenu) {
		MenuItem theItem = theMenu.findItem(R.id.shuffle_mode);
		
		if (theItem != null) {
			SubMenu subMenu = theItem.getSubMenu();
			
			if (subMenu != null) {
			    PlaylistMode playlistMode = getPlaylistMode();
				int resId = playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				theItem = subMenu.findItem(resId);
				
				if (theItem != null) {
					theItem.setChecked(true);
				}
			}
		}
		
		theItem = theMenu.findItem(R.id.repeat_mode);
		
		if (theItem != null) {
			SubMenu subMenu = theItem.getSubMenu();
			
			if (subMenu != null) {
				int resId;
			    RepeatMode repeatMode = getRepeatMode();
				
				switch (repeatMode) {
					case OFF :			resId = R.id.repeat_mode_off;
										break;
										
					case ONE_TRACK :	resId = R.id.repeat_mode_single;
										break;
										
					case ALL_TRACKS :	resId = R.id.repeat_mode_all;
										break;
										
					default:			resId = R.id.repeat_mode_off;
										break;
				}
				
				theItem = subMenu.findItem(resId);
				
				if (theItem != null) {
					theItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(theMenu);
	}

	
	/**
	 * Only expandable playlists are synced again on restart. An EXPANDED status expands again, and
	 * a SAVED status reloads the file with the one-day max age; any other status changes nothing.
	 */
	@Override
    protected void onRestart() {
    	super.onRestart();
    	
    	if (playlistExpandable) {
        	ActivityTracker.onRestart();
        	PlaylistStatus status = Audio82619_PlaylistManager.readStatus(this);
        	
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	}
        	else if (status == PlaylistStatus.SAVED) {
        		requestPlaylistLoad(86400000L);
        	}
    	}
    }
	
	@Override
    protected void onRestoreInstanceState(final Bundle theSavedInstanceState) {
        super.onRestoreInstanceState(theSavedInstanceState);
        
        // Keep the saved list state so it can be restored in onResume.
    	listState = theSavedInstanceState.getParcelable("listState");
    }

	/**
	 * The saved list state is applied once and then cleared, so later resumes keep the current
	 * scroll.
	 */
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}
    	
    	ActivityTracker.onResume(this);
    }
	
	
	/**
	 * Marks that the instance is being retained across a configuration change; onPause clears the
	 * mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	
    /**
     * Besides the list state, the track info fields, the dialog, spinner and refresh flags, and
     * the status text are saved for onCreate to restore. The dialog's scroll is read live only
     * while the dialog is showing; otherwise no TrackInfoScrollY is written, and onCreate's getInt
     * falls back to 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle theSavedInstanceState) {
        super.onSaveInstanceState(theSavedInstanceState);
        
        // Store the current scroll position of the list so we can restore it onResume.
        listState = getListView().onSaveInstanceState();
        theSavedInstanceState.putParcelable("listState", listState);
        
        // Saved only while a fetch is pending; otherwise onCreate reads null back.
        if (pendingTrack != null) {
        	theSavedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        
        theSavedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
	        	theSavedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
        
        theSavedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        theSavedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        theSavedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        theSavedInstanceState.putString("TrackInfoYear", trackInfoYear);
        theSavedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        theSavedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        theSavedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        theSavedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        theSavedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        theSavedInstanceState.putString("StatusText", statusText);
    }

    
    /**
     * Binds to AudioService with its START action unless it is already connected or a bind is
     * pending. It then registers each of the three receivers only when it is not already held, and
     * refreshes the seek bar. onStop undoes each step.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	ActivityTracker.onStart(this);
    	ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
    	playerType = PodcastPreferences.getPlayerType(this);
    	
    	if ( ! serviceConnected && ! bindRequested) {
    		bindRequested = true;
            Intent serviceIntent = new Intent("com.teldelor.devro.tamir01.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
    		bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
    	}
    	
		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.teldelor.devro.tamir01.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio82619$AudioServiceReceiver(this);
			
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, audioFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.teldelor.devro.tamir01.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio82619$SetRingtoneReceiver(this);
			
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.teldelor.devro.tamir01.Audio82619.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.teldelor.devro.tamir01.Audio82619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.teldelor.devro.tamir01.Audio82619.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.teldelor.devro.tamir01.Audio82619.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.teldelor.devro.tamir01.Audio82619.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio82619$PlaylistManagerReceiver(this);
			
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		
		updateSeekBar();
    }

    
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the cache sync task and unbinds. It also unregisters every receiver and drops cached views,
     * so that onStart can redo all of it.
     */
    @Override
	protected void onStop() {
		super.onStop();
		
		// Save the playlist in case it was modified.
    	if (playlistExpandable && ! Audio82619_PlaylistManager.isSavingOrExpanding(this)) {
    		savePlaylist();
    	}
    	
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		// Unbind once a bind was requested, connected or not. Clearing bindRequested lets the next
		// onStart bind again.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Clearing the cached title view lets updateSeekBar refill the title from the service
		// after a restart; the seek bar is looked up again on each updateSeekBar call.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}
	
	
	/**
	 * Prefers the service's now-playing text, plus the uri when isRemote, once the service
	 * is prepared. Otherwise it uses the local current item. With no text, it falls back to
	 * "listening to" plus the app title.
	 */
	private Intent buildShareIntent() {
		String trackText = "";
		
    	if (audioService != null && audioService.isPrepared()) {
    		String title = audioService.getNowPlayingText();
    		
    		// The no_track placeholder is never shared as a track title.
    		if (title != null && title.length() > 0 && ! title.equals(getString(R.string.no_track))) {
    			trackText = getString(R.string.listening_to, title);
    		}
    		
    		AudioItem track = audioService.getCurrentItem();
    		
    		if (track != null && track.isRemote()) {
    			if (trackText.length() > 0) trackText += " ";
    			trackText += track.getUri();
    		}
    	}
    	else if (playlist != null) {
    		// -1 means there is no current item, which leaves the app-name fallback.
    		if (playlist.getCurrentIndex() != -1) {
    			trackText = buildTrackLabel(playlist.getCurrentItem());
    		}
    	}
    	
		String shareText = trackText.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId)) : trackText;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    	
    	return shareIntent;
	}
	
	
	/**
	 * If the refresh item does not exist yet, only the progressPending flag is set, and
	 * onCreateOptionsMenu starts the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	
	/**
	 * Also clears progressPending, so a later onCreateOptionsMenu does not start a spinner that
	 * was asked for earlier.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		progressPending = false;
	}

	
	@Override
	protected void onUserLeaveHint() {
	}
	
	
	/**
	 * Looks up the seek bar on every call and enables it only while the service plays this
	 * playlist. When the service is prepared, the bar takes the duration as its maximum and the
	 * position as its progress, -1 from either is shown as 0:00, and while playing,
	 * progressUpdater is posted for one second later. Each call attaches a fresh SeekBarListener2
	 * and syncs the buttons; an unprepared service only zeroes the bar.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
	    
	    if (seekBar != null) {
	    	if (audioService != null && isPlayingThisPlaylist()) {
    			seekBar.setEnabled(true);
    			
    			if (audioService.isPrepared()) {
    				seekBar.setMax(audioService.getDuration());
    				// The title is refilled from the service only when the cached title view was
    				// dropped, as playTrack and onStop do.
    				if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
    				int position = audioService.getPosition();
    				
    				// For example, position 65000 with duration 180000 sets progress 65000 out of
    				// a maximum of 180000, and TimeFormatter renders both texts.
    				if (position != -1) {
    					seekBar.setProgress(position);
    					setCurrentTimeText(TimeFormatter.format(position));
    				}
    				else {
    					seekBar.setProgress(0);
    					setCurrentTimeText("0:00");
    				}
    				
    				int duration = audioService.getDuration();
    				if (duration != -1) {
    					setTotalTimeText(TimeFormatter.format(duration));
    				}
    				else {
    					setTotalTimeText("0:00");
    				}
    				
	    			if (audioService.isPlaying()) {
	    				seekBar.postDelayed(progressUpdater, 1000L);
	    			}
    			}
    			else {
					seekBar.setProgress(0);
    			}
    			
    			seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
	        	updatePlayPauseButtons(audioService.isPlaying());
			}
    		else {
    			seekBar.setEnabled(false);
    		}
		}
	}
	
	
	// Asks the playlist manager to save the current playlist.
	final void savePlaylist() {
    	final Intent intent = new Intent("com.teldelor.devro.tamir01.Audio82619.PlaylistManager.action.SAVE", null, this, Audio82619_PlaylistManager.class);
    	intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82619_playlist.json");
    	// The playlist itself travels through setCurrentPlaylist, since the intent carries only
    	// the file name.
    	Audio82619_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
	}
}
