/*
 * Activity that lists a fixed audio playlist, drives playback through a bound AudioService, and
 * offers ringtone, share, cache and track-info actions on its rows. onCreate either asks
 * Audio82712_PlaylistManager to load the saved playlist or builds one directly from resource
 * arrays. The manager and the service report back through receivers registered in onStart, and
 * those receivers call this class's package-visible helpers. onStart binds the service and
 * registers the receivers, and onStop saves the playlist, unbinds and unregisters them, so the two
 * methods must stay paired. Shuffle and repeat modes live in shared preferences and are copied
 * onto both the local playlist and the service's playlist.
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

public class Audio82712 extends SherlockListActivity implements View.OnClickListener 
{
    static boolean resumeOnConnect = true;
    
    /**
     * Created once in the static initializer and shared by every instance; onCreate asks it
     * whether the action bar's home button acts as up, using the classic style.
     */
    private static HomeAsUpPolicy themeHelper;
    static 
    {
        themeHelper = new HomeAsUpPolicy();
    }
    
    /**
     * -1 means the style has not been resolved yet; onCreate fills it from ActionBarHelper only in
     * that case, and it is then passed to theme and app-name lookups.
     */
    int themeStyle = -1;
    private PlayerType playerType = PlayerType.STREAM; 
        
    /**
     * Created on the first status message and reused afterwards, so a new message replaces the
     * text of the toast already on screen instead of queueing another one.
     */
    private Toast toast = null;
    
    // Audio playback service
    boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, before the connection reports back. onStart and
     * playTrack check it so the service is not bound twice, and onStop unbinds when either this
     * flag or serviceBound is set.
     */
    private boolean serviceBindRequested = false;
    /**
     * Null while the player service is not connected, and onDestroy clears it. Most uses check it
     * first, either directly or through isPlayingPlaylist.
     */
    AudioService audioService;

    // Audio caching service    
    AudioCacheService cacheService;
    boolean cacheBound;
    
    
    // Context menu and share options
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the bar altogether.
     */
    private boolean shareActionEnabled = true;

    
    boolean timeVisible = false;
    
    /**
     * Posts toasts and info callbacks from onPrepareDialog to the main thread so they run after
     * the current dialog setup has finished.
     */
    private final Handler handler = new Handler();    

    // UI
    SeekBar seekBar;
    /**
     * Looked up lazily. playTrack and onStop set it back to null, and updateSeekBar takes null as
     * the cue to refresh the title from the service.
     */
    private TextView trackTitleView;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageButton playButton;
    private ImageButton pauseButton;
       
    // Stream/file info popup-related stuff
    private View trackInfoView;
    /**
     * Metadata shown in the track info dialog; it is saved in onSaveInstanceState and read back in
     * onCreate, so it survives recreation.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * onPrepareDialog fills the info dialog's views only while this is true; it is also saved with
     * the instance state.
     */
    boolean showingTrackInfo;

    int trackInfoScrollY;     // Scroll position of the track info dialog

    
    // The track info popup needs to remember which track we're getting info on
    // so we can access its name, url, and metadata when the info arrives
    // (if the user rotates the screen while a request is pending, activity is recreated)
    AudioItem pendingTrack;

    // AsyncTask for fetching stream/file info
    AudioLoadTask trackInfoTask;    
    
    // Activity lifecycle state flags    
    boolean firstLoad; 
    private boolean retainingConfig; 
        
    // Playback state
    Playlist playlist;
    
    /**
     * The last text passed to setTrackTitle. The receivers compare it with the no_track string to
     * decide whether to clear the title, and it is saved as StatusText.
     */
    String statusText;    

    // Saved list scroll state
    private Parcelable listState;
    
    // Backgound image we'll need to free
    private ImageView backgroundImage;      
              
    /**
     * Each receiver is non-null only between onStart, which creates and registers it, and onStop,
     * which unregisters it and sets it back to null.
     */
    private Audio82712$PlaylistManagerReceiver playlistReceiver;
    private Audio82712$AudioServiceReceiver audioServiceReceiver;
    private Audio82712$SetRingtoneReceiver ringtoneReceiver;
    
    private int rotation = -1;
    
    // Handlers for service connections    
    private ServiceConnection playerConnection = new PlaybackServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection7(this);   

    // Cancelled when the activity stops
    private PlaylistCacheTask loadTask;
    /**
     * True when the track resource arrays can be expanded. Only then is the playlist loaded,
     * expanded and saved through the playlist manager, and onRestart and onStop check it before
     * doing so.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved with the instance
     * state.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    /**
     * Set when showProgress runs before the menu exists; onCreateOptionsMenu starts the spinner
     * once refreshItem is found. The flag is saved with the instance state.
     */
    private boolean refreshPending;
    // Offset between list rows and playlist positions
    private int listOffset;

    /**
     * blinkCurrentTime starts it while playback is paused and showCurrentTime stops it; it runs a
     * LegacyBlinkRunnable bound to this activity.
     */
    ItemLoader progressTicker = new ItemLoader (new LegacyBlinkRunnable(this));
    
    
    /**
     * updateSeekBar posts it one second ahead, and only while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable4(this);
    
    
    private String buildListingText(final AudioItem audioItem) {
    	// Build the default message to include in the share intent
		String listeningText = "";

		if (audioItem != null) {
    		String audioItemTitle = audioItem.getTitle();
    		if (audioItemTitle != null && audioItemTitle.length() > 0) {
        		String year = audioItem.getYear();
        		String album = audioItem.getAlbum();
        		String artist = audioItem.getArtist();
        		
        		boolean hasYear = (year != null && year.length() > 0);
        		boolean hasAlbum = (album != null && album.length() > 0);
        		boolean hasArtist = (artist != null && artist.length() > 0);
        		
            	// Any non-empty year, album and artist are added in that order inside parentheses
            	// and separated by commas; for example, title Song, year 1999, no album and artist
            	// Band give "Song (1999, Band)".
            	if (hasYear || hasAlbum || hasArtist) {
            		audioItemTitle += " (";
            		
            		if (hasYear) {
            			audioItemTitle += year;
            			
            			if (hasAlbum) audioItemTitle += ", " + album;
            			if (hasArtist) audioItemTitle += ", " + artist;
            		}
            		else if (hasAlbum) {
            			audioItemTitle += album;
            			
            			if (hasArtist) audioItemTitle += ", " + artist;
            		}
            		else if (hasArtist) {
            			audioItemTitle += artist;
            		}
            		
            		audioItemTitle += ")";
            	}

            	// Only remote items get their uri appended after a space, so local files are
            	// described by their text alone.
            	if (audioItem.isRemote()) {
            		if (audioItemTitle.length() > 0) audioItemTitle += " ";
            		
            		audioItemTitle += audioItem.getUri();
            	}
            	
            	listeningText = audioItemTitle;
    		}
    		else {
    			// Without a title only the uri is used, and with neither a title nor a uri the
    			// text stays empty.
    			String url = audioItem.getUri();
    			if (url != null && url.length() > 0) {
    				listeningText = audioItem.getUri();
    			}
    		}
    	}
    	
		// The text, possibly empty, is wrapped in the listening_to format string; a null item also
		// reaches this line with empty text.
		return getString(R.string.listening_to, listeningText);
    }

    /**
     * The checks run in this order: storage mounted, a playlist present, a valid position, not a
     * live stream, and a phone service for the ringtone type. Each failure shows a long toast and
     * nothing else happens.
     */
    private void setRingtone(final int position, final int type) {
        // Check to see if media storage is ready
        String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
        else if (playlist != null) {
			// An out-of-range position gives null and the could-not-get-item toast instead of an
			// exception from getItem.
			AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        	if (audioItem != null) {
        		if (audioItem.getTrackType().isLiveStream()) {
        		    // Live stream selected 
        	        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        		}
        		else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
        			// Ringtone chosen on a device without any phone
        	        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        		}      		
        		else {
        			// Ok to try setting the ringtone
        			Intent intent = new Intent(this, SetRingtoneService.class);
        			// SetRingtoneService does the actual work; it reports back with RINGTONE_SET
        			// or ERROR, which reach SetRingtoneReceiver.
        			intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_ITEM", audioItem);
        			intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        			intent.putExtra("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_TYPE", type);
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
       

    /**
     * maxAge is in milliseconds and is sent as MAX_AGE_MILLISECS; callers pass 86400000, which is
     * 24 × 60 × 60 × 1000, or 0. The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED,
     * and PlaylistManagerReceiver reacts to the second by expanding the playlist.
     */
    private void loadPlaylist(final long maxAge) {
    	// Restore playlist asynchronously
    	Intent loadIntent = new Intent("com.teldelor.devro.tamir01.Audio82712.PlaylistManager.action.LOAD", 
    			null, this, Audio82712_PlaylistManager.class);
    	loadIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82712_playlist.json"); 
    	loadIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge); 
    	startService(loadIntent);
    }

    /**
     * Creates the adapter on the first call and otherwise gives the existing one the current
     * playlist; then it restores the scroll position stored by saveListPosition. A null listView
     * makes the whole method do nothing.
     */
    void refreshListAdapter(final ListView listView) {
        if (listView != null) {
        	if (getListAdapter() == null) {
        		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio82712));
        	}
        	else {
	        	PlaylistAdapter audioListAdapter = (PlaylistAdapter) getListAdapter();
	        	if (audioListAdapter != null) audioListAdapter.setPlaylist(playlist);
        	}
        	
			// Restore scroll state 
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// With nothing saved, the defaults 0 and 0 scroll the list to its top.
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// On first load, start playback if the service asks for it
			if (firstLoad && playlist != null && audioService != null) {  
		    	boolean sameList = playlist.isSameAs(audioService.getPlaylist()); 
				
				// shouldAutoplay starts track 0 on its own. canAutoplay starts it only when the
				// service holds a different playlist, so a list that is already playing is not
				// restarted.
				if ((audioService.shouldAutoplay()) ||
					 (audioService.canAutoplay() && !sameList)) {
					playTrack(0);	
				}
				// Cleared only after the playlist and the service are both present, so a call made
				// before the service connects leaves autoplay to a later call.
				firstLoad = false;
			}
        }			
    }
    
    
    /**
     * SEQUENTIAL and any other mode show the off icon; only SHUFFLE shows the on icon. A missing
     * indicator view skips the update.
     */
    private void updateShuffleIcon(final PlaylistMode playlistMode) {
	    ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
	    if (shuffleIcon != null) {
	    	switch (playlistMode) {
	    	case SEQUENTIAL:
	    	    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    		break;
	    	case SHUFFLE:
	    	    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	    		break;
			default:
	    		shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    		break;
	    	}
	    }
    }
  
    /**
     * Sets the mode on the activity's playlist, the service's playlist and the PLAYLIST_MODE
     * preference, updates the icon, and shows message only when it is non-empty.
     */
    private void applyPlaylistMode(final PlaylistMode playlistMode, final String message) {
    	Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        
    	if (playlist != null) {
    		playlist.setPlaylistMode(playlistMode);
    	    // Use this instead of setting the mode directly,
    	    // so that the playlist will be shuffled if necessary
    		if (playlistMode == PlaylistMode.SHUFFLE) {
    			// The local playlist is reshuffled every time SHUFFLE is applied, even when it was
    			// already shuffled.
    			playlist.shuffle();
    		}
    	}

    	if (servicePlaylist != null) {
    		servicePlaylist.setPlaylistMode(playlistMode);
    		
    		// If the service list is equivalent to this list, keep its order so playback is not disturbed
    		if (playlistMode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
    			servicePlaylist.shuffle();
    		}       		
    	}
   	
    	updateShuffleIcon(playlistMode);

    	// getPlaylistMode reads this preference first, so the value written here becomes the mode
    	// seen by onClick, the menus and the receivers.
    	SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
	    		editor.putString("PLAYLIST_MODE", playlistMode.name());
	    		editor.commit();
    		}
    	}
    	
		if (message != null && message.length() > 0) showStatus(message);
    }
          
    private void updateRepeatIcon(final RepeatMode repeatMode) {
    	ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
    	if (repeatIcon != null) {
	    	switch (repeatMode) {
	    	case OFF:
	    	    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    		break;
	    	case ONE_TRACK:
	    	    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	    		break;
	    	case ALL_TRACKS:
	    	    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	    		break;
			default:
	    		repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    		break;
	    	}
    	}
    }
    
    /**
     * Unlike applyPlaylistMode, this hands the service the mode through its own setRepeatMode
     * rather than through its playlist, and nothing is reshuffled.
     */
    private void applyRepeatMode(final RepeatMode repeatMode, final String message) {
    	// Save new mode
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}
    	updateRepeatIcon(repeatMode);
    	
        // Persist to preferences
    	SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
	    		editor.putString("REPEAT_MODE", repeatMode.name());
	    		editor.commit();
    		}
    	}
    	if (message != null && message.length() > 0) showStatus(message);    		
    }
    
    private void showStatus(final String message) {
        if (message != null && message.length() > 0) {
        	// The toast is created with empty text and then reused, so quick successive messages
        	// overwrite one another instead of stacking up.
        	if (toast == null) toast = Toast.makeText(Audio82712.this, "", Toast.LENGTH_SHORT);
        	if (toast != null) {
        		toast.setText(message);
        		toast.show();
        	}
        }
    }
                   
    void updatePlayButtons(final boolean playing) {
    	// The pause button shows only when playing is true and the service holds this activity's
    	// playlist; otherwise the play button shows. For example, playing true while the service
    	// holds another list leaves play visible and pause hidden.
    	boolean buttonState = playing && isPlayingPlaylist();
    	
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play); 
        if (playButton != null) {
        	if (buttonState) {
        		playButton.setVisibility(View.GONE);
        	}
        	else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause); 
        if (pauseButton != null) {
        	if (buttonState) {
        		pauseButton.setVisibility(View.VISIBLE);
        	}
        	else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
    }

    /**
     * True only when the cache service is connected, the uri is non-empty, and a file exists at
     * the path the service maps the uri to.
     */
    boolean isCachedFile(final String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }
    
    /**
     * position is used both as a playlist index and as an adapter row, so the two must stay
     * aligned. The service gets this playlist and then a play intent carrying TRACK_INDEX.
     */
    void playTrack(final int position) {
    	if (playlist != null) playlist.setCurrentIndex(position);
        final AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
        	// Set the new list
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Clears any pending resume request before the explicit play intent is sent.
			audioService.setResumeRequested(false);
          
			final Intent intent = new Intent(audioService.getPlayAction(), 
    				null, Audio82712.this, audioService.getClass());
            intent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", position);       		

            // Play it
            startService(intent);      

            // The title view is looked up again on the next update
            trackTitleView = null;

            // If the service is not bound yet, binding uses the same play intent; once bound, the
            // seek bar is refreshed right away.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }    

    /**
     * Called by PlaylistManagerReceiver with the activity's playlist field already set to
     * newPlaylist. When the service was playing a list that matches newPlaylist, its current track
     * and state carry over; the service then receives newPlaylist. A service with no playlist
     * receives newPlaylist directly.
     */
    static void replaceServicePlaylist(final Audio82712 audioActivity, final Playlist newPlaylist) {
    	if (audioActivity.audioService != null && newPlaylist != null) {
    		
        	Playlist servicePlaylist = audioActivity.audioService.getPlaylist();
        	if (servicePlaylist != null) {
        		
            	Playlist.refreshState();
                // When the service's list is not equal to the activity's list, the current track
                // has to be located again in newPlaylist.
                if (!servicePlaylist.isEqualTo(audioActivity.playlist)) {
                	// Only a playlist matching the service's one takes over its current track
                	if (!servicePlaylist.isSameAs(newPlaylist)) {
                		// A service playing an unrelated playlist keeps it: the method returns
                		// before setPlaylist, and the service is left untouched.
                		return;
                	}
                	
        			// The service's index is kept only when it still points at the item being
        			// played. Otherwise the item is searched in newPlaylist, first as an object
        			// and then by uri; for example, index 4 whose item now sits at 2 in
        			// newPlaylist gives trackNum 2.
        			int trackNum = servicePlaylist.getCurrentIndex();
        			if (trackNum == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackNum), audioActivity.audioService.getCurrentItem())) {
        				// Match the playing item by item first, then by url or filepath
        	           	AudioItem audioItem = audioActivity.audioService.getCurrentItem();
        				if (audioItem != null) {
        					trackNum = newPlaylist.indexOf(audioItem);
        					if (trackNum == -1) {
        						trackNum = newPlaylist.indexOfUri(audioItem.getUri());
        					}
        				}
        				else {
        					trackNum = -1;
        				}
       				}  
        			// A trackNum of -1 or out of range leaves newPlaylist's current index as it
        			// was.
        			if (newPlaylist.isValidIndex(trackNum)) {
        				// Mark it as playing, in case it's redrawn while we're manipulating other stuff
        				newPlaylist.setCurrentIndex(trackNum);
      		    	}                  			            		
                }  	                     
                
                // The service's playback state is copied whether or not a track was matched.
                newPlaylist.setPlaybackState(audioActivity.audioService.getState());
        	}
        	
        	// Reached when the service had no playlist or held one equal to the activity's list;
        	// the early return above skips it otherwise.
        	audioActivity.audioService.setPlaylist(newPlaylist);
            audioActivity.audioService.refresh();
    	}
    }
       
    private void setTotalTime(final String totalTime) {
        if (timeTotalView == null) timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null) timeTotalView.setText(totalTime);
    }
        
    /**
     * Accepts only the three RingtoneManager types used by the context menu; any other value
     * throws IllegalArgumentException.
     */
    private String getTypeLabel(final int type) {
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:    
        	return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:    
        	return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:    
        	return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    void setCurrentTime(final String currentTime) {
        if (timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) timeCurrentView.setText(currentTime);
    }

    /**
     * statusText is stored even when the view cannot be found, so the title can still be saved and
     * restored across recreation.
     */
    final void setTrackTitle(final String text) {
    	statusText = text;
    	if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
    	if (trackTitleView != null) trackTitleView.setText(text);
    }

    /**
     * Does nothing until setCurrentTime has looked up timeCurrentView; after that it stops the
     * ticker and makes the time visible.
     */
    void showCurrentTime() {
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void blinkCurrentTime() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * The seek bar is looked up here only if it is missing, and the time text resets to 0:00 even
     * when there is no seek bar.
     */
    void resetSeekBar() {
        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Both modes come from getPlaylistMode and getRepeatMode, which read the stored preferences
     * first, not from the playlist.
     */
    void updateModeIcons() {
        updateShuffleIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
    }
    
    
    /**
     * Publishes a playlist shell with the stored modes as the manager's current playlist, then
     * sends EXPAND with the four track resource arrays and the JSON file name, asking the manager
     * to save afterwards. The answer comes back as PLAYLIST_EXPANDED or as an ERROR with
     * ERROR_EXPANDING, and both hide the spinner started here.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.teldelor.devro.tamir01.Audio82712.PlaylistManager.action.EXPAND", null, 
    			this.getApplicationContext(), Audio82712_PlaylistManager.class);

        final Playlist savedPlaylist = new PlaylistExpander(this)
    	.setFolder("Audio82712/playlist_513179_532887_82712")
    	.setSource(PlaylistSource.AUTOMATIC)
    	.setPlaylistMode(getPlaylistMode())
    	.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
    	.build();
        
        if (savedPlaylist != null) {
            Audio82712_PlaylistManager.setCurrentPlaylist(savedPlaylist);
            
	        expandIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio82712_track_files);        
	    	expandIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio82712_track_titles);
	    	expandIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio82712_track_descriptions);
	    	expandIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio82712_track_types);
	        expandIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82712_playlist.json"); 
	        expandIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true); 
	    	startService(expandIntent);

	    	showProgress();
        }
        else {
    	    // If the builder returns null, the expansion is not attempted and the list is redrawn
    	    // with the playlist already held.
    	    Toast.makeText(Audio82712.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    	    refreshListAdapter(getListView());
        }
    }

    
    final RepeatMode getRepeatMode() {
        RepeatMode restoredRepeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	// The preference default is OFF, so the fallbacks below run only when
        	// getSharedPreferences returns null. A stored name that is not a RepeatMode makes
        	// valueOf throw.
        	restoredRepeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        
        if (restoredRepeatMode == null) {
        	if (playlist != null) {
        		restoredRepeatMode = playlist.getRepeatMode();
        	}
        	else {
	        	if (audioService != null) {
	        		restoredRepeatMode = audioService.getRepeatMode();
	        	}
	        	else {
	        		restoredRepeatMode = RepeatMode.OFF;
	        	}
        	}
        }
        
        return restoredRepeatMode;
    }
    
    
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        
        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.tamir01.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	// The same precedence applies as for repeat mode: the stored name wins and defaults to
        	// SEQUENTIAL, and the playlist, the service and SEQUENTIAL are fallbacks only when
        	// there are no preferences.
        	playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
                    
        if (playlistMode == null) {
        	if (playlist != null) {
        		playlistMode = playlist.getPlaylistMode();
        	}
        	else {
	        	if (audioService != null) {
	        		playlistMode = audioService.getPlaylistMode();
	        	}
	        	else {
	        		playlistMode = PlaylistMode.SEQUENTIAL;
	        	}
        	}
        }
        
        return playlistMode;
    }
    
        
    /**
     * Stores the first visible row and its pixel offset, which refreshListAdapter reads back,
     * together with the player state and current track when there is a playlist.
     */
    private void saveListPosition() {
    	final int currentListIndex = getListView().getFirstVisiblePosition();  
        
    	final View v = getListView().getChildAt(0);  
        // An empty list stores a top of 0; for example, row 5 scrolled 12 pixels up gives
        // listIndex 5 and listTop -12.
        final int currentListY = (v == null) ? 0 : v.getTop();
        
    	final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
        	final SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
	        	editor.putInt("listIndex", currentListIndex);
	        	editor.putInt("listTop", currentListY);
	        	
	        	if (playlist != null) {
	        		editor.putString("playerState", playlist.getPlayerState().name());
	        		editor.putInt("currentTrack", playlist.getCurrentIndex());
	        	}
	        	editor.commit();
        	}
        }
    }
       
    /**
     * True only when the service is connected, the activity has a playlist, and the service's
     * playlist isSameAs it. Updates driven by the service are gated on this check.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && 
               playlist.isSameAs(audioService.getPlaylist());
    }
    
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    	
        if (telephonyManager != null) {
	        // Only PHONE_TYPE_NONE counts as having no phone. Any other or unknown type, and a
	        // missing TelephonyManager, count as having one.
	        switch (telephonyManager.getPhoneType()) {
	        case TelephonyManager.PHONE_TYPE_NONE:
	    	    return false;
	        case TelephonyManager.PHONE_TYPE_CDMA:
	        case TelephonyManager.PHONE_TYPE_GSM:
	        case TelephonyManager.PHONE_TYPE_SIP:
	        default:
	        	return true;
	        }
        }
        else {
        	return true;
        }
    }      
 	
    private Intent createShareIntent() {
        // Build the default message to include in the share intent
		String listeningText = "";

		// A prepared service supplies its now-playing text, followed by the uri of a remote
		// current item. Without one, the selected playlist item is described by buildListingText.
		if (audioService != null && audioService.isPrepared()) {
			// Listening to a track
			String title = audioService.getNowPlayingText();
			// The no_track placeholder is not shared as a title.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				listeningText = getString(R.string.listening_to, title);				
			}

			// Append the track's link if it should be shared
        	AudioItem audioItem = audioService.getCurrentItem();
        	if (audioItem != null && audioItem.isRemote()) {
        		if (listeningText.length() > 0) listeningText += " ";
        		listeningText += audioItem.getUri();
        	}
		}
		else {
			// Not listening to a track
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				// Have a selected item in the list
	        	AudioItem audioItem = playlist.getCurrentItem();
	        	listeningText = buildListingText(audioItem);	
			}
		}
		
		// When no text was gathered, the message names the app instead.
		if (!(listeningText.length() > 0)) {
			listeningText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
		}			
      
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
	    return shareIntent;
    }
            
    
    
    /**
     * If the menu has not been built yet, only refreshPending is set, and onCreateOptionsMenu
     * calls this again once refreshItem exists.
     */
    private void showProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshPending = false;
    	}
    	else {
    		refreshPending = true;
    	}
    }

    /**
     * The flag is cleared in both cases, so a spinner that was requested before the menu existed
     * does not start later.
     */
    final void hideProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(null);
    	}
    	refreshPending = false;
    }

    
    // Methods which require services to be bound 
    final void updateSeekBar() {    	
        // update the seek bar and timecode displays
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The view is looked up again on every call, which also restores seekBar after onStop set
        // it to null. The bar is enabled only while the service plays this activity's list.
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    
                    // A null title view after playTrack or onStop is the cue to refresh the title
                    // from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    
                    // Progress and maximum share the service's units; a position of -1 resets the
                    // bar and the time to 0:00, and a duration of -1 shows a total of 0:00.
                    int currentPos = audioService.getPosition();
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setCurrentTime(TimeFormatter.format(currentPos));
                    } 
                    else { 
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } 
                    else { 
                        setTotalTime("0:00");
                    }
                    
                    // seekUpdater is scheduled only while playing, so a paused or stopped service
                    // leaves the bar as it is.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                }                
                else {
                    seekBar.setProgress(0);
                }
                
                // A new SeekListener is attached on every call, whether or not the service is
                // prepared.
                seekBar.setOnSeekBarChangeListener(new SeekListener(this));                

                updatePlayButtons(audioService.isPlaying());
            }
            else {
                // For another list or no service, the bar is disabled but keeps its last progress.
                seekBar.setEnabled(false);
            }
        }
    }        

    
    final void savePlaylist() {
    	// Save modified or expanded playlist asynchronously
    	Intent saveIntent = new Intent("com.teldelor.devro.tamir01.Audio82712.PlaylistManager.action.SAVE", 
    			null, this, Audio82712_PlaylistManager.class);
    	saveIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", "Audio82712_playlist.json"); 
    	// The manager receives the playlist before SAVE is sent; SAVE uses the same JSON file name
    	// that loadPlaylist reads.
    	Audio82712_PlaylistManager.setCurrentPlaylist(playlist);
       	startService(saveIntent);
    }
    
    

    
    // Event handlers
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }     

    @Override
    public void onBackPressed() {
      	ActivityTracker.onBackPressed(this);
   	    super.onBackPressed();
    }
    
    @Override
    public void onClick(final View v) {
        if (v != null) {
        	final int id = v.getId();
            
            // Play sends the playlist's current index, or 0 without a playlist, with PLAYER_TYPE
            // 0.
            if (id == R.id.play) {
            	// Unlike playTrack, this does not request binding, so a tap with no connected
            	// service does nothing.
            	if (audioService != null) {
            		// Set the new list
            		audioService.setPlaylist(playlist);
            		audioService.refresh();
            		
            		// Begin playback
                    final Intent intent = new Intent(audioService.getPlayAction(), 
                            null, this, audioService.getClass());
                	intent.putExtra("com.teldelor.devro.tamir01.extra.TRACK_INDEX", playlist != null ? 
                							playlist.getCurrentIndex() : 0);
                	intent.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
                    
                    startService(intent);
            	}
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                	// Pause
                    final Intent intent = new Intent(audioService.getPauseAction(), 
                    		null, this, audioService.getClass());
                    
                    startService(intent);
                }
            }  
            else if (id == R.id.stop) {
                if (audioService != null) {
                	// Stop
                    final Intent intent = new Intent(audioService.getStopAction(), 
                    		null, this, audioService.getClass());
                    
                    startService(intent);
                }          
            }
            else if (id == R.id.prev) {
            	// Previous
            	if (isPlayingPlaylist()) {
                    // When the service plays this list, the service itself moves back. Otherwise
                    // only the local selection moves, and the rows are redrawn to show it.
                    final Intent intent = new Intent(audioService.getPreviousAction(), 
                    		null, this, audioService.getClass());
                    
                    startService(intent);        		
            	}
            	else {
                	if (playlist != null) {
                		playlist.previous();
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();        		
                	}
                	else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                	}
            	}
            }
            else if (id == R.id.next) {
            	// Next
            	if (isPlayingPlaylist()) {
                    // Same split as previous: the service advances when it plays this list;
                    // otherwise the local playlist advances with a MANUAL reason.
                    final Intent intent = new Intent(audioService.getNextAction(), 
                    		null, this, audioService.getClass());
                    
                    startService(intent);        		
            	}
            	else {
                	if (playlist != null) {
                		playlist.next(AdvanceReason.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();        		
                	}
                	else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                	}
            	}
            }         	
            else if (id == R.id.indicator_shuffle_box) {
                // The stored mode decides the toggle: SEQUENTIAL turns shuffle on and any other
                // mode turns it off, each with a status toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
            	    applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));                
                }
                else {
            	    applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));                                
                }
            }    
            else if (id == R.id.indicator_repeat_box) {
            	RepeatMode repeatMode = getRepeatMode();
            	
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step
                // showing its own toast.
                switch (repeatMode) {
	    		case OFF:
	    			applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	    			break;
	    		case ONE_TRACK:
	    			applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));            			
	    			break;
	    		case ALL_TRACKS:
	    			applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	    			break;
	    		default:
	    			break;
            	}
            }   
        }
    }

    
    
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // Menu items were created with the raw list row as their id, so the id here is a row and
        // not a playlist index.
        final int position = item.getItemId();
        
        if (position != -1) {
        	// listOffset turns a list row into a playlist index; for example, offset 0 and row 3
        	// give index 3.
        	int adjustedPosition = listOffset + position;
			
			// The group id selects the action. onCreateContextMenu adds groups 1 to 4 and 6; the
			// remaining cases act on the row in the same way.
			switch(item.getGroupId()) {
			// The enabled flags are checked again here. The item is still consumed when its flag
			// is false, but nothing happens.
			case 1:
			    // Set as RINGTONE
				if (ringtoneMenuEnabled) setRingtone(adjustedPosition, RingtoneManager.TYPE_RINGTONE);
				return true;
			case 2:
			    // Set as NOTIFICATION
				if (notificationMenuEnabled) setRingtone(adjustedPosition, RingtoneManager.TYPE_NOTIFICATION);
				return true;
			case 3:
			    // Set as ALARM
				if (alarmMenuEnabled) setRingtone(adjustedPosition, RingtoneManager.TYPE_ALARM);
				return true;
			case 4:
				// Shares a single row as text, built the same way as the selected-item branch of
				// createShareIntent.
				if (shareMenuEnabled) {
					Intent shareIntent = null;
					
		        	if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(adjustedPosition);
		            	if (audioItem != null) {
		        	    	// Build the default message to include in the share intent
		        	    	String listeningText = buildListingText(audioItem);         
		        			if (!(listeningText.length() > 0)) {
		        				listeningText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
		        			}			
		            	  
		        		    shareIntent = new Intent(Intent.ACTION_SEND);
		        		    shareIntent.setType("text/plain");
		        		    shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
		            	}
		            	else {
		                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();		            		
		            	}
		        	}
		        	else {
		                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        	}
		        	
		        	if (shareIntent != null) {
		        		startActivity(shareIntent);
		        	}
				}
				return true;
			// Sets the row as pendingTrack and shows progress dialog 3; onPrepareDialog then
			// starts the info task for it.
			case 6:
    			if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(adjustedPosition);
                    if (audioItem != null) {
                    	audioItem.getTrackType().isLiveStream();
                    	// Show the popup
                    	pendingTrack = audioItem;
                    	showDialog(3);
                    }
    			}
				return true;
			case 11:
    			if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(adjustedPosition);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) { 
                    	// A connected cache service is called directly; otherwise the DOWNLOAD
                    	// intent starts AudioCacheService. Case 11 and case 12 differ only in the
                    	// last download flag and the AUTOPLAY extra, true versus false.
                    	if (cacheService != null) {
                    		// Service is present, call method directly
                    		cacheService.download(audioItem.getUri(), false, true); 
                    	}
                    	else {
	        				// Start the download service                        		
	                        Intent downloadIntent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD", 
	                                null, this.getApplicationContext(), AudioCacheService.class);
	                        downloadIntent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", audioItem.getUri()); 
	                        downloadIntent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", true); 
	                        startService(downloadIntent);
                    	}	  
                    }
    			}
				return true;
			case 12:
    			if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(adjustedPosition);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) { 
                    	if (cacheService != null) {
                    		// Service is present, call method directly
                    		cacheService.download(audioItem.getUri(), false, false); 
                    	}
                    	else {
			        		// Start the download service                        		
			                Intent downloadIntent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD", 
		                            null, this.getApplicationContext(), AudioCacheService.class);
		                    downloadIntent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", audioItem.getUri()); 
		                    downloadIntent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", false); 
		                    startService(downloadIntent);	    
                    	}
                    }
    			}
				return true;
			case 13:
    			// Cancelling needs a connected cache service; without one the item is consumed and
    			// nothing happens.
    			if (playlist != null && cacheService != null) {
        			AudioItem audioItem = playlist.getItem(adjustedPosition);
                    if (audioItem != null) {
                    	cacheService.cancelDownload(audioItem.getUri());                  		
                    }
    			}
				return true;
			// Cases 14 and 15 both play the row through playTrack.
			case 14:
				playTrack(adjustedPosition);
				return true;
			case 15:
				playTrack(adjustedPosition);
				return true;
			// Cases 16 and 17 pause or stop the service only when the row is the current track of
			// the list the service is playing.
			case 16:
				if (audioService != null && playlist != null) {
		        	boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist()); 
                 	boolean isCurrent = samePlaylist && playlist.isCurrentIndex(adjustedPosition);
                 	if (isCurrent) {
                 		audioService.refresh();
                 		audioService.setResumeRequested(false);
    					final Intent intent = new Intent(audioService.getPauseAction(), 
    							null, this, audioService.getClass());
    				    startService(intent);		                 		
                 	}       		
				}				
				return true;
			case 17:
				if (audioService != null && playlist != null) {
		        	boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist()); 
                 	boolean isCurrent = samePlaylist && playlist.isCurrentIndex(adjustedPosition);
                 	if (isCurrent) {
                 		audioService.refresh();
                 		audioService.setResumeRequested(false);
    					final Intent intent = new Intent(audioService.getStopAction(), 
    							null, this, audioService.getClass());
    				    startService(intent);		                 		
                 	}           		
				}
				return true;
			// Resets the stored progress of the row's uri to 0. If the row is the playing track,
			// the service also seeks to 0. Rows are redrawn only when something changed.
			case 18:
				if (audioService != null && playlist != null) {
		        	boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist()); 
                 	boolean isCurrent = samePlaylist && playlist.isCurrentIndex(adjustedPosition);
                 	
                 	boolean listChanged = false;
                 	if (isCurrent) {
                 		audioService.refresh();
                 		audioService.setResumeRequested(false);
                 		audioService.seekTo(0);
                 		
      					if (cacheService != null) cacheService.setProgress(playlist.getItemUri(adjustedPosition), 0);
      					listChanged = true;
                 	}       
                 	else {
                       	if (cacheService != null) {
                    		cacheService.setProgress(playlist.getItemUri(adjustedPosition), 0);	
                    		listChanged = true;
                    	}       		
                 	}	                 
                 				
					if (listChanged) {
	                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                    if (adapter != null) adapter.notifyDataSetChanged();		                 		
					}
				}				
				return true;
			case 19:
    			if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(adjustedPosition);
                    if (audioItem != null) {
			        	
                    	// If the download service is present, use it
                    	if (cacheService != null) {
                    		cacheService.deleteCachedFile(audioItem.getUri());                  		
                    	}
                    	else {
	        				// Start the deletion service                        		
	                        Intent deleteIntent = new Intent("com.teldelor.devro.tamir01.AudioCache.action.DELETE", 
	                                null, this.getApplicationContext(), AudioCacheService.class);
	                        deleteIntent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", audioItem.getUri()); 
	                        startService(deleteIntent);
                    	}
                    }
    			}
				return true;
			// Unknown groups go to the superclass.
			default:
				return super.onContextItemSelected(item);
			}
        }
        else {
        	return super.onContextItemSelected(item);
        }
    }

    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.audio_list);

    	// The controls are inflated from a stub. NO_ID keeps the inflated root's own id, so the
    	// lookups by id below find the buttons.
    	final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		final View controlsView;
		
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated layout keeps its own root id.
			musicControls.setInflatedId(View.NO_ID);
			controlsView = musicControls.inflate();
			
			if (controlsView == null) {
				musicControls.setVisibility(View.GONE);
			} 
			else {
			    TextView title = (TextView) controlsView.findViewById(R.id.track_title);
			    if (title != null) {
				    try {
						// A color that cannot be parsed leaves the title in its layout color.
						title.setTextColor(ColorParser.parseColor("#bebebe"));
				    }
				    catch (IllegalArgumentException e) {
				    }
			    }
			}			
		}		
	    
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play); 
	    if (playButton != null) playButton.setOnClickListener(this);         
	    if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause); 
	    if (pauseButton != null) pauseButton.setOnClickListener(this);        
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev); 
	    if (prevButton != null) prevButton.setOnClickListener(this);          
		ImageButton nextButton = (ImageButton) findViewById(R.id.next); 
	    if (nextButton != null) nextButton.setOnClickListener(this);
	    		

	    View shuffleBox = findViewById(R.id.indicator_shuffle_box);
	    if (shuffleBox != null) shuffleBox.setOnClickListener(this);          
	    View repeatBox = findViewById(R.id.indicator_repeat_box);
	    if (repeatBox != null) repeatBox.setOnClickListener(this);          	    
	   
		
		// Resolved only once, since themeStyle starts at -1 and keeps its value afterwards.
		if (this.themeStyle == -1) this.themeStyle = ActionBarHelper.getThemeStyle(this);

	    final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, 
        			false, themeHelper.resolveHomeAsUp(this, "classic"));        

        	ActionBarHelper.applyTheme(this, actionBar, this.themeStyle);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);
      
        backgroundImage = (ImageView) findViewById(R.id.background_image);   	
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio82712_background_image);  
		}			
        View backgroundFrosting = findViewById(R.id.background_frosting);   	
		if (backgroundFrosting != null) {
			// ARGB color: alpha 0x7F, roughly half transparent, with grey 0x333333 laid over the
			// background image.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}        

		// restoring is true when a track info request or dialog was open before recreation.
		boolean restoring = false;
	    if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
	    	restoring = pendingTrack != null || showingTrackInfo;
	    		
	    	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	    	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    	
	    	// UI
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			
			// Markers
	    	refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }
	    // firstLoad lets refreshListAdapter try autoplay only on a fresh start, not on recreation.
	    firstLoad = savedInstanceState == null;

	    // A new load starts only when the manager is idle. If it is busy, the expansion flags are
	    // re-derived on a fresh start and the spinner is shown while it is expanding.
	    if (!Audio82712_PlaylistManager.isLoadingOrExpanding(this)) {
			// Check for existence of the res arrays before loading or restoring playlist
	    	// If they aren't present, the playlist can't be expanded and existing history never updated
		    playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio82712_track_types, R.array.Audio82712_track_files);				
	        if (playlistExpandable) {
	        	// A fresh start loads with a max age of 86400000 ms, one day; with the info dialog
	        	// showing or being restored, the max age is 0.
	        	needRefreshAction = true;
				// Restore playlist asynchronously
		        loadPlaylist((!showingTrackInfo && !restoring) ? 86400000L : 0L);
	        }
	        else {
	        	// Without an expandable set, the playlist is built directly from the four arrays
	        	// and shown immediately, with no manager round trip.
	        	playlist = new PlaylistExpander(this)
		    	.setFolder("Audio82712/playlist_513179_532887_82712")
		    	.addTracks(this, 
	    				R.array.Audio82712_track_files, R.array.Audio82712_track_titles, 
	    				R.array.Audio82712_track_descriptions, R.array.Audio82712_track_types)
		    	.setSource(PlaylistSource.AUTOMATIC)
		    	.setPlaylistMode(getPlaylistMode())
		    	.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
		    	.build();
	            refreshListAdapter(listView);
	        }
	    }
	    else {
	    	if (savedInstanceState == null) {
	            // Check if orientation or whatever changed what we can do 
	    		playlistExpandable = Playlist.isExpandable(this, 
	    				R.array.Audio82712_track_types, R.array.Audio82712_track_files);
	    		needRefreshAction = playlistExpandable;
	    	}
	    	if (Audio82712_PlaylistManager.isExpanding(this)) {
	    		showProgress();	
	    	}
	    }
    	
        // Volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		
	    // The display rotation is recorded at the end of creation.
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    if (display != null) rotation = display.getRotation();
    }
    
    
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View actualView, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, actualView, menuInfo);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item ids below store the raw row; onContextItemSelected adds listOffset again.
        int position = info.position + listOffset;
        
        // Rows outside the playlist get no header and no items. A null item still gets the generic
        // header and the ringtone, notification, alarm and share items.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
            	menu.setHeaderTitle(audioItem.getTitle());
            	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
            	menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
			// The ringtone item needs a phone service as well as its enabled flag; the other items
			// depend only on their flags.
			if (ringtoneMenuEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			} 
        }
    }
      

    
    
    /**
     * Id 0 is the about dialog, 2 the track info dialog and 3 the progress dialog shown while info
     * loads. Any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        
        switch (id) {
        // About
        case 0:
        	dialog = AboutDialogs.createAboutDialog(this);
            break;
        
        // Stream and file info dialogs
        case 2:
            // trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach its
            // fields and its scroll view.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new OkListener(this))
                .setOnCancelListener(new CancelListener(this))
                .create();
            break;

        case 3:
        	ProgressDialog progressDialog = new ProgressDialog(this);
        	dialog = progressDialog;
        	progressDialog.setMessage(getString(R.string.getting_track_info));
        	progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskListener(this));
            break;
        
        default:
            dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareActionEnabled) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {	
					provider.setShareHistoryFileName("share_history.xml");
					// The share intent is built from the playback state at the time the menu is
					// created.
					provider.setShareIntent(createShareIntent());
				}
			}
        }
        else {
        	menu.removeItem(R.id.share);
        }
        
        menuInflater.inflate(R.menu.default_options_menu, menu);
        
        // refreshItem is kept only when a refresh action is needed; a spinner requested before
        // this point starts now.
        if (needRefreshAction) {
        	refreshItem = menu.findItem(R.id.refresh);  
	        if (refreshPending) showProgress();
        }
        else {
        	refreshItem = null;
        	menu.removeItem(R.id.refresh);	
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    

    @Override
    protected void onDestroy() {
    	ActivityTracker.onDestroy(this);
        super.onDestroy();
            
        // Try to get rid of stream info task and dialog so we don't hold a context reference       
        if (trackInfoTask != null) {
        	// Cancelling the task and dropping pendingTrack releases their references to this
        	// activity.
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        } 
        pendingTrack = null;

        // Try to get rid of service, since it involves a context reference        
        audioService = null;
        
        if (backgroundImage != null) {           
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }        
    }
    
    

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
    	// listOffset maps the row to a playlist index; for example, offset 0 and row 2 play index
    	// 2, and negative results are skipped.
    	int adjustedPosition = listOffset + position;
        if (adjustedPosition >= 0) {
        	playTrack(adjustedPosition);
        }

        super.onListItemClick(l, v, position, id);
    }
    
    

    /**
     * stateChanged marks items fully handled here. Items left false fall through to
     * ActionBarHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	boolean stateChanged = false;
    	
    	// Handle item selection
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                // Stop
                final Intent intent = new Intent(audioService.getStopAction(), 
                		null, this, audioService.getClass());
                
                startService(intent);
            }  
            stateChanged = true;
            break;
        case R.id.refresh:
            // The scroll position is saved first so that refreshListAdapter can restore it after
            // the expansion arrives.
            saveListPosition();
            expandPlaylist();
            stateChanged = true;
            break;
		case R.id.share:
            startActivity(createShareIntent()); 
            stateChanged = true;
			break;
		// The shuffle items leave stateChanged false, so they are also passed on after the mode is
		// applied. The repeat items are passed on only when there is no playlist.
		case R.id.shuffle_mode_on: 
        	applyPlaylistMode(PlaylistMode.SHUFFLE, null);			
			break;
		case R.id.shuffle_mode_off: 
        	applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);				
			break;
		case R.id.repeat_mode_off: 
			if (playlist != null) {
	        	applyRepeatMode(RepeatMode.OFF, null);
	        	stateChanged = true;
			}
			break;
		case R.id.repeat_mode_single: 
			if (playlist != null) {
	        	applyRepeatMode(RepeatMode.ONE_TRACK, null);
	        	stateChanged = true;
			}
			break;
		case R.id.repeat_mode_all: 
			if (playlist != null) {
	        	applyRepeatMode(RepeatMode.ALL_TRACKS, null);
	        	stateChanged = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			stateChanged = true;
			break;
		default:
			break;
        }
        
        return stateChanged || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    
    
    
    @Override
    protected void onPause() {
    	ActivityTracker.onPause(this);
        super.onPause();
        // The scroll position is stored on every pause so that refreshListAdapter can restore it
        // later.
        saveListPosition();
        retainingConfig = false;
    }
    
     

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        // Each optional field shows its heading, divider and text only when the field is
        // non-empty, and hides all three otherwise. A missing title shows the no-title string.
        if (id == 2) {
            // Stream and file info dialogs
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    }
                    else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                	if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                	if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                	if (artistText != null) {
                		artistText.setText(trackInfoArtist);
                		artistText.setVisibility(View.VISIBLE);
                	}
                }
                else {
                	if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                	if (artistLine != null) artistLine.setVisibility(View.GONE);
                	if (artistText != null) artistText.setVisibility(View.GONE);
                }    
                
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                	if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                	if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                	if (albumText != null) {
                		albumText.setText(trackInfoAlbum);
                		albumText.setVisibility(View.VISIBLE);
                	}
                }
                else {
                	if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                	if (albumLine != null) albumLine.setVisibility(View.GONE);
                	if (albumText != null) albumText.setVisibility(View.GONE);
                }
                
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                	if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                	if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                	if (yearText != null) {
                		yearText.setText(trackInfoYear);
                		yearText.setVisibility(View.VISIBLE);
                	}
                }
                else {
                	if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                	if (yearLine != null) yearLine.setVisibility(View.GONE);
                	if (yearText != null) yearText.setVisibility(View.GONE);
                } 
                
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                	if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                	if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                	if (shoutcastText != null) {
                		shoutcastText.setText(trackInfoShoutcast);
                		shoutcastText.setVisibility(View.VISIBLE);
                	}
                }
                else {
                	if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                	if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                	if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }
                                                
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);               
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                	if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                	if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                	if (descriptionText != null) {
                		descriptionText.setText(trackInfoDescription);
                		descriptionText.setVisibility(View.VISIBLE);
                        
                        // The saved trackInfoScrollY is applied by a posted runnable, after layout
                        // has given the scroll view its height.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                        	// Restore the scroll position once layout is done
    	                    scrollView.post(new ScrollRunnable(this, scrollView));	     
                        }
                	}
                }
                else {
                	if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                	if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                	if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            // Stream and file info dialogs
        	AudioItem source = null;
        	
        	// Info can only come from pendingTrack; without one, a toast is posted saying it is
        	// unavailable.
        	if (pendingTrack != null) {
        		source = pendingTrack;
        	}
        	
        	if (source != null) {
        		// Live streams use RemoteInfoTask, bundled assets MetadataLoaderTask, and other
        		// files FileInfoTask. The task is kept in trackInfoTask so that onDestroy can
        		// cancel it.
        		if (source.getTrackType().isLiveStream()) {
        			// Stream
        			pendingTrack = source;
        			StreamInfoCallback2 callback = new StreamInfoCallback2(this, source);
        			RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                	trackInfoTask = remoteTask;
                	remoteTask.execute(source.getUri());        			
        		}
        		else {
                	// File    
        			pendingTrack = source;
                	StreamInfoCallbackCopy callback = new StreamInfoCallbackCopy(this, source);
                	
                	if (source.isAsset()) {
                		// Asset
                		MetadataLoaderTask metadataTask = new MetadataLoaderTask(callback);
                		trackInfoTask = metadataTask;
                	    try {
                	    	String filename = source.getUri();
                	    	
                	    	// Check for altfolder in the playlist
                	    	String altFolder = playlist != null ? playlist.getFolder() : "Audio82712/playlist_513179_532887_82712";
                	    	if (altFolder != null && !"".equals(altFolder)) {
                	    		filename = altFolder + "/" + filename;
                	    	}
                	    	
                	        AssetFileDescriptor fd = getAssets().openFd(filename);
                	        metadataTask.execute(fd);
                	    }   
                	    catch(IOException ex) {
                	    	ex.printStackTrace();
                	    	
                	    	// If the asset cannot be opened, the request is dropped and a
                	    	// StreamInfoRunnable for the source is posted instead.
                	    	trackInfoTask = null;
                	    	pendingTrack = null;
                	    	if (handler != null) handler.post(new StreamInfoRunnable(this, source));	
                	    } 
                	}
                	else {
                		// File
	                	FileInfoTask fileTask = new FileInfoTask(callback);
	                	// For non-asset files the uri itself is passed to the file task.
	                	trackInfoTask = fileTask;
	                	fileTask.execute(source.getUri());                		
    		        }
        		}
        	}
        	else {
        		if (handler != null) handler.post(new UnableToGetInfoToast(this));
        	}
        }
    }
    
    
    

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
    	MenuItem item; 
    	
    	item = menu.findItem(R.id.shuffle_mode);
    	if (item != null) {
    	    final SubMenu subMenu = item.getSubMenu();
    	    if (subMenu != null) {
    	    	// Checks the radio items that match the stored shuffle and repeat modes, so the
    	    	// menu shows the current state each time it opens.
    	    	item = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
    	    	if (item != null) {
    	        	item.setChecked(true);
    	    	}
    	    }
    	}
    		
    	item = menu.findItem(R.id.repeat_mode);
    	if (item != null) {
    	    SubMenu subMenu = item.getSubMenu();
    	    if (subMenu != null) {
    	    	RepeatMode repeatMode = getRepeatMode();
    	    	
    	    	int id;
                switch (repeatMode) {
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
 
                item = subMenu.findItem(id);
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

        // Only expandable playlists react. An EXPANDED status expands again, SAVED reloads with a
        // one-day max age, and other statuses do nothing.
        if (playlistExpandable) {
    		ActivityTracker.onRestart();
    		
    		PlaylistStatus status = Audio82712_PlaylistManager.readStatus(this);
    		
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		}
    		else if (status == PlaylistStatus.SAVED) {
    	        loadPlaylist(86400000L);
        	}
        }
    }
        
    
    
        
    @Override
    protected void onRestoreInstanceState(final Bundle savedState) {
        super.onRestoreInstanceState(savedState);

        // Restore scroll position 
		listState = savedState.getParcelable("listState");
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // The list state from onRestoreInstanceState is applied once and then cleared, so later
        // resumes keep the current scroll.
        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
        
        ActivityTracker.onResume(this);
    }

    
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set here and cleared in onPause.
        retainingConfig = true;
		return super.onRetainNonConfigurationInstance();        
    }
    
    
    
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Remember scroll position
    	listState = getListView().onSaveInstanceState();
		// The list's own state is saved here; saveListPosition separately stores the row and
		// offset in preferences.
		outState.putParcelable("listState", listState);
    
        // Track info dialog
        if (pendingTrack != null) outState.putParcelable("GettingTrackInfo", pendingTrack);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);            
        // The scroll offset is taken from the live view only while the dialog is showing;
        // otherwise the last known trackInfoScrollY is not saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
            	trackInfoScrollY = scrollView.getScrollY();
            	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        } 
        // These strings may be null; getString in onCreate restores null in that case.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);               
        
        // Progress indicator flag
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);

        // Flag indicating we need refresh action bar item
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

        // Flag indicating we want to be able to expand playlist
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);        
        
		// UI
        outState.putString("StatusText", statusText);
    }
    
    
    
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
        
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding is requested at most once per start. The START intent carries PLAYER_TYPE 0, and
        // onStop clears both flags.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent bindIntent = new Intent("com.teldelor.devro.tamir01.audio.action.START", 
            		null, this, AudioService.class);
        	bindIntent.putExtra("com.teldelor.devro.tamir01.extra.PLAYER_TYPE", 0);
        	bindService(bindIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Register the player broadcast receiver
        if (audioServiceReceiver == null) {
	        // Each receiver is created and registered only while its field is null, which is the
	        // state after onStop, so no receiver is registered twice.
	        IntentFilter audioServiceFilter = new IntentFilter("com.teldelor.devro.tamir01.broadcast.STATE_CHANGED");
	        audioServiceFilter.addAction("com.teldelor.devro.tamir01.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        audioServiceFilter.addAction("com.teldelor.devro.tamir01.broadcast.POSITION_CHANGED");
	        audioServiceFilter.addAction("com.teldelor.devro.tamir01.broadcast.TRACK_CHANGED");
	        audioServiceFilter.addAction("com.teldelor.devro.tamir01.broadcast.ERROR");           
	        audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        audioServiceReceiver = new Audio82712$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, audioServiceFilter);        
        }       
        
        // Register ringtone receiver
        if (ringtoneReceiver == null) {
	        IntentFilter setRingtoneFilter = new IntentFilter("com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET");
	        setRingtoneFilter.addAction("com.teldelor.devro.tamir01.SetRingtoneService.ERROR");           
	        setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        ringtoneReceiver = new Audio82712$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, setRingtoneFilter);        
        }          
               
        
        // Register the playlist manager broadcast receiver
        if (playlistReceiver == null) {
	        IntentFilter playlistFilter = new IntentFilter("com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        playlistFilter.addAction("com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        playlistFilter.addAction("com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        playlistFilter.addAction("com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        playlistFilter.addAction("com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.ERROR");
	        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);    	        

	        playlistReceiver = new Audio82712$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null) registerReceiver(playlistReceiver, playlistFilter);        
        }

        // With no service connected yet, this only disables the seek bar; the service connection
        // can update it later.
        updateSeekBar();
    }



    @Override
    protected void onStop() {
        super.onStop();

        // Save changes
        if (playlistExpandable && !Audio82712_PlaylistManager.isSavingOrExpanding(this)) {
        	// The save is skipped while the manager is already saving or expanding.
        	savePlaylist();
        }

        // Cancel the pending background task
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
        
        // Either flag means bindService was called, so the connection is released even if it never
        // completed.
        if (serviceBound || serviceBindRequested) {
            unbindService(playerConnection); 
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
        
        // Dropping these references makes the next updates look the views up again; updateSeekBar
        // also uses a null title view to refresh the title.
        trackTitleView = null;
        seekBar = null;
                
    	// Hiding the spinner also clears refreshPending.
    	hideProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
