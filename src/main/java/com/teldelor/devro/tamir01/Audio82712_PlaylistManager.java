/*
 * Accepts LOAD, EXPAND and SAVE intents and handles them one after another on a worker thread,
 * while CANCEL is handled at once on the main thread. LOAD turns a stored file into the shared
 * playlist when its timestamp is recent enough. EXPAND takes the shared playlist's metadata and
 * adds tracks from resource string arrays. SAVE writes the shared playlist to the named file.
 * After each step, setStatus writes the status to preferences, and the result is broadcast, so
 * callers can learn the outcome either by listening or by calling the static status checks.
 */
package com.teldelor.devro.tamir01;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Same queued LOAD, EXPAND and SAVE handling as the other managers. Its status lives in its own
 * preferences file, and it uses its own action and broadcast names.
 */
public class Audio82712_PlaylistManager extends IntentService {
	/**
	 * Shared by every instance of this class; LOAD and EXPAND store their result here on success,
	 * and EXPAND and SAVE take their input from it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Points at the task of the most recent load or save; volatile so the main thread sees the
	 * worker's newest task when it cancels.
	 */
	private volatile PlaylistFile loader = null;
	/**
	 * Points at the task of the most recent expansion, so cancel requests on the main thread can
	 * reach it.
	 */
	private volatile PlaylistExpander expander = null;
	/**
	 * Last value given to setStatus; the error and not-loaded broadcasts send it, and cancel
	 * handling checks it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once a CANCEL sets this, it stays set for this instance, so each later LOAD or EXPAND with
	 * valid input reports a cancel.
	 */
	private volatile boolean cancelled = false;

	public Audio82712_PlaylistManager (){
		// The simple class name becomes the name of the IntentService worker thread.
		super(Audio82712_PlaylistManager.class.getSimpleName());
	}

	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}

	/**
	 * Uses the stored status, so a caller needs only a context, not a running service, and sees
	 * the last status written.
	 */
	static boolean isExpanding(ContextWrapper context){
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Each of these checks is true only during a job; the status moves to a final value such as
	 * SAVED or EXPANDED when the job ends.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Null is returned for a stale, missing, unreadable, cancelled or failed file. A cancel that
	 * does not throw leaves the status at LOADING; such an error sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist (String filename, long maxAge){
		Playlist playlist = null;
		loader = new PlaylistFile();
		if (loader != null) {
			try {
				// The current time is taken before load, so the time the load takes is left out of
				// the age.
				long age = System.currentTimeMillis();
				loader.load(this, filename);
				if ((! loader.isCancelled()) && (! loader.hasFailed())) {
					// age of the stored playlist
					age -= loader.timestamp;
					// With maxAge at zero or below, any file is fresh. Example: maxAge 3,600,000
					// and a file stamped 5,000,000 ms ago gives age 5,000,000, past the limit, so
					// STALE; a stamp in the future gives a negative age and is STALE too.
					if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fileNotFoundException) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioException) {
				ioException.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Gives UNKNOWN when no status was ever stored; a stored value that is not a PlaylistStatus
	 * name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context){
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences shared_preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if ((shared_preferences != null) && (shared_preferences.contains("STATUS"))) {
			status = PlaylistStatus.valueOf(shared_preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Lets another class set the playlist that a later EXPAND or SAVE will work on.
	 */
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}

	/**
	 * Succeeds only with a non-null playlist and a non-empty filename and a save that does not
	 * throw; any other case sets ERROR_SAVING and sends an error broadcast naming the file.
	 */
	private void savePlaylist (Playlist playlist, String filename){
		boolean success = true;
		if ((playlist != null) && (filename != null) && (! "".equals(filename))) {
			// With the status at SAVING, CANCEL and onDestroy do not touch the loader, so the
			// write runs to its end.
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistFile(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcast_intent = new Intent();
					broadcast_intent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast_intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast_intent);
				}
				catch (IOException ioException) {
					ioException.printStackTrace();
					success = false;
				}
			}
		}
		else {
			success = false;
		}
		if (! success){
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field changes first, then commit writes the preference synchronously, so the stored
	 * status is current before the next broadcast is sent.
	 */
	private void setStatus(PlaylistStatus new_status){
		status = new_status;
		SharedPreferences shared_preferences = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (shared_preferences != null) {
			SharedPreferences.Editor editor_shared_preferences = shared_preferences.edit();
			if (editor_shared_preferences != null) {
				editor_shared_preferences.putString("STATUS", new_status.name());
				editor_shared_preferences.commit();
			}
		}
	}

	/**
	 * Uses the status field at call time, so each caller sets the status just before this; null
	 * filename or id extras are left out.
	 */
	private void broadcastError (String filename, String playlist_id){
		Intent broadcast_intent = new Intent();
		broadcast_intent.setAction(BROADCAST_ERROR);
		broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast_intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast_intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlist_id != null) {
			broadcast_intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		sendBroadcast(broadcast_intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is allowed to finish, while loads and expansions still running or pending
		// are told to stop.
		if (status != PlaylistStatus.SAVING){
			if ((loader != null) && (loader.isRunning() || loader.isPending())) {
				// request cancellation of the running load
				loader.state = TaskState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending())){
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if ((status != PlaylistStatus.SAVING) && (loader != null)){
					loader.state = TaskState.CANCELLED;
				}
				if (expander != null){
					expander.cancel();
				}
				stopSelf();
			}
		}
		// CANCEL is still queued here, but onHandleIntent matches no action for it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		Intent broadcast_intent = null;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_EXPAND.equals(action)) {
				// The status is set first, so status checks see the expansion even if it fails at
				// once.
				setStatus(PlaylistStatus.EXPANDING);
				// Only the id, name and metadata of the current playlist are used; its tracks are
				// replaced by those built from the resource arrays.
				Playlist playlist_no_files = currentPlaylist;
				if (playlist_no_files != null) {
					final String playlist_id = playlist_no_files.getId();
					// Each resource id is 0 when its extra is absent.
					int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Null or empty turns saving off.
					boolean save_after_expanding =
							((filename != null) && (! "".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
					// This is the only check of the flag before building; a later cancel is picked
					// up through expander.isCancelled.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_no_files.getId());
						return;
					}
					else {
						if (playlist_no_files != null) {
							Resources resources = this.getResources();
							if (resources != null) {
								// A new expander for each job keeps the field aimed at the running
								// task for CANCEL and onDestroy.
								expander = new PlaylistExpander(playlist_no_files.getId(), playlist_no_files.getName());
								if (expander != null) {
									String[] files = resources.getStringArray(files_res_id);
									String[] titles = resources.getStringArray(titles_res_id);
									String[] descriptions = resources.getStringArray(descriptions_res_id);
									String[] track_types = resources.getStringArray(track_types_res_id);
									playlist = expander.setDescription(playlist_no_files.getDescription())
											.setCoverArt(playlist_no_files.getCoverArt())
											.setAuthor(playlist_no_files.getAuthor())
											.setDate(playlist_no_files.getDate())
											.addTracks(files, titles, descriptions, track_types)
											.build();
								}
							}
						}
					}
					// A cancel takes priority over a built playlist: the result is not stored and
					// currentPlaylist stays unchanged.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					}
					else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								broadcast_intent = new Intent();
								broadcast_intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced before the broadcast, so a
								// receiver that calls getCurrentPlaylist gets the expanded one.
								currentPlaylist = playlist;
								broadcast_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
								sendBroadcast(broadcast_intent);
							}
							// The save runs after the expanded broadcast in the same job and
							// leaves the status at SAVED or ERROR_SAVING.
							if (save_after_expanding) {
								savePlaylist(playlist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlist_id);
						}
					}
				}
				else {
					// Without a current playlist, there is no id to put in the error broadcast.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default age limit is one day, AlarmManager.INTERVAL_DAY, which is 86,400,000
				// ms; a value of 0 or less turns the check off.
				long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					playlist = loadPlaylist(filename, max_age);
					// Tested after the load returns, so a CANCEL during the load overrides even a
					// fresh result and gives CANCELLED_LOADING.
					if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							if (playlist != null) {
								broadcast_intent = new Intent();
								broadcast_intent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
								// The loaded playlist becomes the shared one before the loaded
								// broadcast is sent.
								currentPlaylist = playlist;
								broadcast_intent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcast_intent);
							}
						}
						else {
							broadcast_intent = new Intent();
							broadcast_intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Explains the miss: STALE, NOT_FOUND or ERROR_LOADING.
							broadcast_intent.putExtra(EXTRA_STATUS, status.name());
							broadcast_intent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast_intent);
						}
					}
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// SAVING is set before savePlaylist runs, so status checks show the save from the
				// start of the job.
				setStatus(PlaylistStatus.SAVING);
				// The playlist comes from currentPlaylist; if it is null or no filename is given,
				// the result is ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}

	/**
	 * Unique to this class, so its status is kept apart from the other managers'.
	 */
	private final static String PREFERENCES_NAME =
			"com.teldelor.devro.tamir01.Audio82712.PlaylistManager";

	private final static String ACTION_CANCEL =
			"com.teldelor.devro.tamir01.Audio82712.PlaylistManager.action.CANCEL";
	/**
	 * Package-private, so other classes in the package can send LOAD; the other actions stay
	 * private.
	 */
	static final String ACTION_LOAD =
			"com.teldelor.devro.tamir01.Audio82712.PlaylistManager.action.LOAD";
	private final static String ACTION_EXPAND =
			"com.teldelor.devro.tamir01.Audio82712.PlaylistManager.action.EXPAND";
	private final static String ACTION_SAVE =
			"com.teldelor.devro.tamir01.Audio82712.PlaylistManager.action.SAVE";

	/**
	 * These extra keys match those of the other manager classes.
	 */
	private final static String EXTRA_FILENAME =
			"com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME";
	private final static String EXTRA_STATUS =
			"com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS";
	private final static String EXTRA_PLAYLIST_ID =
			"com.teldelor.devro.tamir01.PlaylistManager.extra.PLAYLIST_ID";
	private final static String EXTRA_FILES_RES_ID =
			"com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID";
	private final static String EXTRA_TITLES_RES_ID =
			"com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RES_ID =
			"com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RES_ID =
			"com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private final static String EXTRA_SAVE_AFTER_EXPANDING =
			"com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private final static String EXTRA_MAX_AGE_MILLISECS =
			"com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private final static String BROADCAST_ERROR =
			"com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.ERROR";
	/**
	 * Package-private along with the not-loaded action, so receivers in the package can filter for
	 * them.
	 */
	static final String BROADCAST_PLAYLIST_LOADED =
			"com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private final static String BROADCAST_PLAYLIST_EXPANDED =
			"com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private final static String BROADCAST_PLAYLIST_SAVED =
			"com.teldelor.devro.tamir01.Audio82712.PlaylistManager.broadcast.PLAYLIST_SAVED";
}
