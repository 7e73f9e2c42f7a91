package com.teldelor.devro.tamir01;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio82707_PlaylistManager extends IntentService
{
	/* Actions */
	/**
	 *    Loads a playlist from a local file. The playlist is not expanded.
	 *    Parameters:
	 *       Required String extra FILENAME: The name of file to be loaded. 
	 *    Parameters:
	 *       Optional long extra MAX_AGE_MILLISECS: The maximum age of the file to be loaded. 
	 *       The file is ignored if its age (indicated as the difference between the current system time 
	 *       and the file's last modification time) is wrong (less than 0) or bigger than the 
	 *       MAX_AGE_MILLISECS parameter. If not specified a default value is used (1 day). 
	 *    Broadcasts:
	 *       PLAYLIST_LOADED if a valid playlist file could be found, or PLAYLIST_NOT_LOADED otherwise. 
	 */
	private static final String ACTION_LOAD = "com.teldelor.devro.tamir01.Audio82707.PlaylistManager.action.LOAD";
	/**
	 *    Expands a playlist and optionally saves it to a local file.
	 *    Parameters:
	 *       Optional boolean extra SAVE_AFTER_EXPANDING: Enables/disables saving the playlist to a local file 
	 *       after its expansion. 
	 *    Broadcasts:
	 *       PLAYLIST_EXPANDED if a valid currentPlaylist could be found, or ERROR otherwise. 
	 */
	private static final String ACTION_EXPAND = "com.teldelor.devro.tamir01.Audio82707.PlaylistManager.action.EXPAND";
	/**
	 *    Sets status to SAVING and then saves the current playlist to a local file.
	 *    This action is irrespective of PlaylistExpander's status.
	 *    Parameters:
	 *       String extra FILENAME: File name where to save the currentPlaylist. 
	 */
	private static final String ACTION_SAVE = "com.teldelor.devro.tamir01.Audio82707.PlaylistManager.action.SAVE";
	/**
	 *    Cancels the current playlist handling operation
	 */
	private static final String ACTION_CANCEL = "com.teldelor.devro.tamir01.Audio82707.PlaylistManager.action.CANCEL";

	/* Request extras */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Resource ids of the four string arrays that EXPAND passes to the expander.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms. This is the LOAD age limit when
	 * MAX_AGE_MILLISECS is absent.
	 */
	private static final long MILLISECS_1_DAY = 86400000L;

	/* Broadcasts */
	private static final String EXTRA_STATUS = "com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 *    Broadcast intent action indicating that a playlist has been loaded. 
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.teldelor.devro.tamir01.Audio82707.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Carries STATUS, which holds whatever loadPlaylist recorded (for example STALE or NOT_FOUND),
	 * and FILENAME.
	 */
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.teldelor.devro.tamir01.Audio82707.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 *    Broadcast intent action indicating that a playlist has been expanded. 
	 */
	private static final String ACTION_PLAYLIST_EXPANDED = "com.teldelor.devro.tamir01.Audio82707.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 *    Broadcast intent action indicating that a playlist has been saved. 
	 */
	private static final String ACTION_PLAYLIST_SAVED = "com.teldelor.devro.tamir01.Audio82707.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Sent for failures and cancellations. It always carries STATUS, and carries FILENAME or
	 * PLAYLIST_ID only when the caller has one.
	 */
	private static final String ACTION_ERROR = "com.teldelor.devro.tamir01.Audio82707.PlaylistManager.broadcast.ERROR";

	/* Shared preferences holding the status */
	private static final String PREFS_NAME = "com.teldelor.devro.tamir01.Audio82707.PlaylistManager";
	/**
	 * Status is persisted so the static is...() helpers can read it from any context without
	 * holding the service. It keeps its last written value, so it does not show whether the
	 * service is still alive.
	 */
	private static final String PREF_STATUS = "STATUS";

	/**
	 * The worker thread writes this in onHandleIntent, and the main thread reads it in
	 * onStartCommand and onDestroy to cancel work. volatile makes the latest instance visible to
	 * both threads.
	 */
	private volatile PlaylistFile playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Static so it outlives each service instance. IntentService stops once its queue is empty,
	 * and the next request creates a new instance.
	 */
	private static Playlist currentPlaylist;	// Members of the app share this in memory to access the last loaded/expanded playlist
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by CANCEL and never cleared. Every later LOAD or EXPAND handled by
	 * this same instance reports as cancelled. A new instance starts with false.
	 */
	private volatile boolean cancelRequested;
	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audio82707_PlaylistManager() {
		super("Audio82707_PlaylistManager");
	}

    /**
    * Users of the service library can get the current playlist from here.
    * @return currentPlaylist
    */
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
	
    /**
     * Flow:
     *  1. Set up the playlistStore variable and attempt to load from persistent storage
     *     If the file's too old (according to maxAgeMillisecs) then fail the load (use status STALE)
     *     If the file can't be found then fail the load (use status NOT_FOUND)
     *     If the file can't be read then fail the load (use status ERROR_LOADING)
     *  2. If successful load then migrate the data from playlistStore to the local playlist object
     *     set the status to FRESH
     * @param filename
     * @param maxAgeMillisecs
     * @return the loaded playlist or null
     */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		playlistStore = new PlaylistFile();
		if (playlistStore != null) {
			try {
		        // check if the file's too old, too far in the future or doesn't exist
				long now = System.currentTimeMillis();
		        // FileNotFoundException and IOException from here map to NOT_FOUND and
		        // ERROR_LOADING below. A CANCEL can change the store's state while this runs.
		        playlistStore.load(this, filename);
		        if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
			        long lastModified = playlistStore.timestamp;
			        long age = now - lastModified;
			        // A maxAgeMillisecs of 0 or less turns the age check off. A negative age means
			        // the file is dated after now, and that also counts as STALE. With the 1-day
			        // default, a file written 25 h ago has age 90,000,000 > 86,400,000, so it is
			        // STALE.
			        if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
			           setStatus(PlaylistStatus.STALE);
			        } else {
		                // ready to start de-serializing a playlist
		        		loadedPlaylist = playlistStore.getPlaylist(this);
		        		setStatus(PlaylistStatus.FRESH);
			        }
		        } else if (playlistStore.hasFailed()) {
			        setStatus(PlaylistStatus.ERROR_LOADING);
		        }
			} catch (FileNotFoundException e) {
				// This catch must stay before the IOException one, because Java rejects a subclass
				// catch placed after its superclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}			
		}
		return loadedPlaylist;
	}
	
	/**
	 * Reads the current status of PlaylistManager from the shared preferences.
	 * @param context the service or activity
	 * @return the current status of PlaylistManager or PlaylistStatus.UNKNOWN if the data is not available
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains(PREF_STATUS)) {
			// setStatus only ever stores enum names, so valueOf finds a constant. Any other string
			// under this key would make it throw IllegalArgumentException.
			currentStatus = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return currentStatus;
	}

	/**
	 * Users of the service library can set the current playlist from here.
	 * @param currentPlaylist
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		// Replaces the playlist shared by every instance. A LOAD or EXPAND that completes later
		// overwrites it.
		Audio82707_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
     * Flow:
     *  1. Set status to SAVING
	 *  2. Set up the playlistStore variable
	 *     Try to save to persistent storage
	 *     If unsuccessful fail when saving playlist (use status ERROR_SAVING)
	 *     If successful change the status to SAVED
	 *  3. Broadcast PLAYLIST_SAVED or ERROR intent action
	 * @param playlistToSave
	 * @param filename
	 */
    private void savePlaylist(Playlist playlistToSave, String filename) {
		// A null playlist, or a null or empty filename, skips saving and ends in ERROR_SAVING
		// below.
		if (playlistToSave != null && filename != null && !"".equals(filename)) {
	        setStatus(PlaylistStatus.SAVING);           
	        // ready to start serializing a playlist
	        playlistStore = new PlaylistFile(playlistToSave);		
			if (playlistStore != null) {
				try {
					// perform saving
			        playlistStore.save(this, filename);
			        // The only success path returns here. Every other path falls through to the
			        // ERROR broadcast.
			        setStatus(PlaylistStatus.SAVED);
		        	Intent broadcast = new Intent();
		        	broadcast.setAction(Audio82707_PlaylistManager.ACTION_PLAYLIST_SAVED);
		        	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		        	broadcast.putExtra(Audio82707_PlaylistManager.EXTRA_FILENAME, filename);
		        	sendBroadcast(broadcast);
		        	return;
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
		}
		// filename may be null here, and broadcastError then leaves out FILENAME.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
    }

    /**
     * Writes the current status of PlaylistManager to the shared preferences.
     * It uses commit() rather than apply() so the write is synchronous.
     * @param statusToSave
     */
    private void setStatus(PlaylistStatus statusToSave) {
    	// The field is set before the preferences write. broadcastError and the NOT_LOADED
    	// broadcast read it for STATUS, so callers must set the status before broadcasting.
    	status = statusToSave;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, statusToSave.name());
				editor.commit();
			}
		}
    }

    /**
     * Broadcasts an ERROR intent with extras indicating status and any additional available info
     * @param filename the filename indicated in the initial ACTION_LOAD, ACTION_SAVE or ACTION_EXPAND intent. OPTIONAL.
     * @param playlistId the current playlist ID. OPTIONAL.
     */
    private void broadcastError(String filename, String playlistId) {
    	Intent broadcast = new Intent();
    	broadcast.setAction(Audio82707_PlaylistManager.ACTION_ERROR);
    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcast.putExtra(Audio82707_PlaylistManager.EXTRA_STATUS, status.name());
    	if (filename != null) {
    		broadcast.putExtra(Audio82707_PlaylistManager.EXTRA_FILENAME, filename);    		
    	}
    	if (playlistId != null) {
    		broadcast.putExtra(Audio82707_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);    		
    	}
    	sendBroadcast(broadcast);   	
    }

    /**
     * These helpers read the persisted status, so they report the last recorded step rather than
     * live worker state.
     */
    static boolean isExpanding(ContextWrapper context) {
    	return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus playlistStatus = readStatus(context);
    	return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus playlistStatus = readStatus(context);
    	return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A store that is saving is left to finish, so a write in progress is not cut short. A
		// pending or running load is cancelled by setting its state; the expander is cancelled
		// through cancel().
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
		        // Written before validation, so isLoadingOrExpanding is true for the whole
		        // request, including the failure branch.
		        setStatus(PlaylistStatus.LOADING);           
				final String filename = intent.getStringExtra(Audio82707_PlaylistManager.EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(Audio82707_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, Audio82707_PlaylistManager.MILLISECS_1_DAY);
				if (filename != null && !"".equals(filename)) {
					// perform loading
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// Cancellation is checked even after a successful load. A cancelled load
					// neither broadcasts LOADED nor replaces currentPlaylist; it reports
					// CANCELLED_LOADING instead.
					if (!cancelRequested && (playlistStore == null || !playlistStore.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(Audio82707_PlaylistManager.ACTION_PLAYLIST_LOADED);
					        	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					        	// Set before sendBroadcast, so receivers that call
					        	// getCurrentPlaylist see the new playlist.
					        	currentPlaylist = loadedPlaylist;
					        	broadcast.putExtra(Audio82707_PlaylistManager.EXTRA_FILENAME, filename);
					        	sendBroadcast(broadcast);
							}
						} else {
							// the playlist couldn't be loaded.
							Intent broadcast = new Intent();
							broadcast.setAction(Audio82707_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
				        	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				        	broadcast.putExtra(Audio82707_PlaylistManager.EXTRA_STATUS, status.name());
				        	broadcast.putExtra(Audio82707_PlaylistManager.EXTRA_FILENAME, filename);
				        	sendBroadcast(broadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// FILENAME is missing or empty. When it is null, the ERROR broadcast has no
					// FILENAME extra.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);           
				// Takes a snapshot of the shared reference, so a setCurrentPlaylist call made
				// meanwhile does not change what gets expanded.
				Playlist playlistToExpand = currentPlaylist;
				if (playlistToExpand != null) {
					// Captured before expanding, so error broadcasts name the playlist that was
					// requested.
					final String originalPlaylistId = playlistToExpand.getId();
					// The default of 0 is never a valid resource id, and getStringArray throws
					// Resources.NotFoundException for it. All four ids are therefore required.
					final int playlistFilesResourceId = intent.getIntExtra(Audio82707_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					final int playlistTitlesResourceId = intent.getIntExtra(Audio82707_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					final int playlistDescriptionsResourceId = intent.getIntExtra(Audio82707_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int playlistTrackTypesResourceId = intent.getIntExtra(Audio82707_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(Audio82707_PlaylistManager.EXTRA_FILENAME);
					// A missing or empty FILENAME disables saving here.
					final boolean saveAfterExpanding = filename != null && !"".equals(filename) && intent.getBooleanExtra(Audio82707_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;

					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					} else if (playlistToExpand != null) {
						Resources res = getResources();
						if (res != null) {
							// Stored in the field so that onStartCommand and onDestroy cancel this
							// expander.
							playlistExpander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
							if (playlistExpander != null) {
								String[] files = res.getStringArray(playlistFilesResourceId);
								String[] titles = res.getStringArray(playlistTitlesResourceId);
								String[] descriptions = res.getStringArray(playlistDescriptionsResourceId);
								String[] trackTypes = res.getStringArray(playlistTrackTypesResourceId);

								expandedPlaylist =
									playlistExpander
										.addTracks(playlistToExpand.getTracks())
										.setDescription(playlistToExpand.getDescription())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// Checked before the result. An expansion cancelled midway reports
					// CANCELLED_EXPANDING even if build() returned a playlist, and
					// currentPlaylist stays unchanged.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(Audio82707_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
				        	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				        	// Set before sendBroadcast, so receivers see the expanded playlist.
				        	currentPlaylist = expandedPlaylist;
				        	broadcast.putExtra(Audio82707_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
				        	sendBroadcast(broadcast);
						}
						// EXPANDED is broadcast first. When saving runs, the stored status ends as
						// SAVED or ERROR_SAVING rather than EXPANDED.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
					// savePlaylist sets SAVING again only for valid arguments; otherwise it moves
					// straight to ERROR_SAVING.
					setStatus(PlaylistStatus.SAVING);           
					savePlaylist(currentPlaylist, intent.getStringExtra(Audio82707_PlaylistManager.EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		// IntentService runs queued intents one at a time on its worker thread. CANCEL is
    		// therefore acted on here, on the main thread, instead of waiting behind the running
    		// request.
    		if (ACTION_CANCEL.equals(intent.getAction())) {
	    		cancelRequested = true;
	    		if (status != PlaylistStatus.SAVING && playlistStore != null) {
	    			playlistStore.state = TaskState.CANCELLED;
	    		}
	    		if (playlistExpander != null) {
	    			playlistExpander.cancel();
	    		}
	    		// Stopping the service leads to onDestroy, which cancels any task still pending or
	    		// running.
	    		stopSelf();
	    	}
    	}
       // The CANCEL intent is still queued, and onHandleIntent ignores it.
       return (super.onStartCommand(intent, flags, startId));
    }
}
