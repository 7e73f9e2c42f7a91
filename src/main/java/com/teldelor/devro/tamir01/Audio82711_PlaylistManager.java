/*
 * Runs playlist jobs on a background queue: LOAD reads a stored playlist and keeps it only if it
 * is young enough, EXPAND rebuilds the current playlist with tracks taken from four string-array
 * resources, and SAVE writes the current playlist to a file. Each job ends by broadcasting either
 * a success action or an error that carries the status name. The static currentPlaylist passes
 * data between jobs: LOAD and EXPAND set it on success, and EXPAND and SAVE read it. Status is
 * kept in a field and also written to private shared preferences, so the static helpers can answer
 * from any component. A CANCEL intent is acted on as soon as it arrives, outside the queue,
 * through volatile fields that the worker checks at set points.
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
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so LOAD, EXPAND
 * and SAVE never overlap within an instance.
 */
public class Audio82711_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives each service instance and is reachable through the package-private
	 * accessors; only a successful LOAD or EXPAND, or setCurrentPlaylist, replaces it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Holds the task of the latest load or save, so that onStartCommand and onDestroy, which run
	 * on the main thread, can reach it while the worker uses it; volatile makes a new reference
	 * visible across those threads.
	 */
	private volatile PlaylistFile loader = null;
	/**
	 * Holds the task of the latest EXPAND job, for the same reason.
	 */
	private volatile PlaylistExpander expander = null;
	/**
	 * Mirrors the last value given to setStatus; broadcastError and the not-loaded broadcast read
	 * it, and the cancel paths read it to spare a save in progress.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent and never cleared in this instance, so later LOAD and EXPAND jobs
	 * with valid input on the same instance end as cancelled.
	 */
	private volatile boolean cancelled = false;

	public Audio82711_PlaylistManager (){
		// The name passed to IntentService names its worker thread.
		super(Audio82711_PlaylistManager.class.getSimpleName());
	}

	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}

	/**
	 * Reads the persisted status rather than the field, so it works from any component even when
	 * no service instance exists, and it reports the last status written.
	 */
	static boolean isExpanding(ContextWrapper context){
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * True only while a job is under way, since each LOAD or EXPAND moves the status on to a final
	 * value when it finishes.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Returns null unless the file loads without error and is fresh. When the loader reports
	 * cancellation without throwing, no status is set here, so the status stays LOADING. An
	 * error reported without throwing sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist (String filename, long maxAge){
		Playlist playlist = null;
		loader = new PlaylistFile();
		if (loader != null) {
			try {
				// The clock is read before load, so time spent reading the file is not counted in
				// the age.
				long age = System.currentTimeMillis();
				loader.load(this, filename);
				if ((! loader.isCancelled()) && (! loader.hasFailed())) {
					// age of the stored playlist
					age -= loader.timestamp;
					// A maxAge of zero or less skips the check. Example: with maxAge 86,400,000
					// (one day), a file written 90,000,000 ms earlier is too old and gives STALE;
					// a timestamp later than the clock makes the age negative and also gives
					// STALE.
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
	 * Falls back to UNKNOWN when nothing was stored; a stored name that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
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
	 * Lets other classes supply the playlist that a later EXPAND or SAVE will use.
	 */
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException from save all end in
	 * ERROR_SAVING plus an error broadcast with the filename; success ends in SAVED and a saved
	 * broadcast.
	 */
	private void savePlaylist (Playlist playlist, String filename){
		boolean success = true;
		if ((playlist != null) && (filename != null) && (! "".equals(filename))) {
			// While the status is SAVING, the cancel paths skip the loader, so a save is not
			// interrupted.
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
	 * The field is updated first, then persisted with commit, which writes synchronously, so the
	 * stored value is in place before any broadcast that follows.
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
	 * Sends the status field as it is at the time of the call, so callers must set the status
	 * first; filename and playlist id are added only when not null.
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
		// A save in progress is left to finish; a load or expansion that is still running or
		// pending is asked to stop.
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
		// The CANCEL intent is still handed on and queued, but onHandleIntent has no branch for
		// it, so it does nothing there.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		Intent broadcast_intent = null;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_EXPAND.equals(action)) {
				// Set before any checks, so isExpanding reports the job from the start, even when
				// it then fails for lack of a current playlist.
				setStatus(PlaylistStatus.EXPANDING);
				// The current playlist supplies the id, name and metadata; the new tracks come
				// only from the resource arrays.
				Playlist playlist_no_files = currentPlaylist;
				if (playlist_no_files != null) {
					final String playlist_id = playlist_no_files.getId();
					// A missing resource-id extra reads as 0.
					int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null or empty filename turns saving off.
					boolean save_after_expanding =
							((filename != null) && (! "".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
					// The cancel flag is read once, before the resources are read; a cancel that
					// comes later is seen through expander.isCancelled.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_no_files.getId());
						return;
					}
					else {
						if (playlist_no_files != null) {
							Resources resources = this.getResources();
							if (resources != null) {
								// A new expander for each job keeps the field pointing at the
								// running task, so CANCEL and onDestroy stop the right one.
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
					// A cancelled expander wins over any result, so a playlist built after the
					// cancel is dropped and currentPlaylist is left as it was.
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
								// Only a successful expansion replaces the shared playlist, and it
								// does so before the broadcast, so receivers calling
								// getCurrentPlaylist see the new one.
								currentPlaylist = playlist;
								broadcast_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
								sendBroadcast(broadcast_intent);
							}
							// Saving runs in the same job after the broadcast, so the final status
							// becomes SAVED or ERROR_SAVING rather than EXPANDED.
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
					// With no current playlist there is nothing to expand and no id to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the age limit is one day (AlarmManager.INTERVAL_DAY,
				// 86,400,000 ms); 0 or less accepts a file of any age.
				long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					playlist = loadPlaylist(filename, max_age);
					// Checked after the load returns, so a CANCEL during the load turns any
					// result, even a fresh playlist, into CANCELLED_LOADING.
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
								// As with EXPAND, currentPlaylist is replaced before the broadcast
								// goes out.
								currentPlaylist = playlist;
								broadcast_intent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcast_intent);
							}
						}
						else {
							broadcast_intent = new Intent();
							broadcast_intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries why nothing was returned: STALE, NOT_FOUND or ERROR_LOADING.
							broadcast_intent.putExtra(EXTRA_STATUS, status.name());
							broadcast_intent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast_intent);
						}
					}
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Set here as well as in savePlaylist, so the status reads SAVING from the moment
				// the job starts.
				setStatus(PlaylistStatus.SAVING);
				// SAVE writes whatever currentPlaylist holds; a null playlist or a missing
				// filename gives ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}

	/**
	 * Names the preferences file that holds the STATUS key, which setStatus writes and readStatus
	 * reads.
	 */
	private final static String PREFERENCES_NAME =
			"com.teldelor.devro.tamir01.Audio82711.PlaylistManager";

	private final static String ACTION_CANCEL =
			"com.teldelor.devro.tamir01.Audio82711.PlaylistManager.action.CANCEL";
	/**
	 * Package-private, unlike the other actions, so other classes in the package can start a LOAD
	 * by this name.
	 */
	static final String ACTION_LOAD =
			"com.teldelor.devro.tamir01.Audio82711.PlaylistManager.action.LOAD";
	private final static String ACTION_EXPAND =
			"com.teldelor.devro.tamir01.Audio82711.PlaylistManager.action.EXPAND";
	private final static String ACTION_SAVE =
			"com.teldelor.devro.tamir01.Audio82711.PlaylistManager.action.SAVE";

	/**
	 * The extra keys have no class-specific part and match those of the other managers. The action
	 * and broadcast names differ.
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
			"com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.ERROR";
	/**
	 * This one and the not-loaded action are package-private, so receivers in the package can
	 * match them.
	 */
	static final String BROADCAST_PLAYLIST_LOADED =
			"com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private final static String BROADCAST_PLAYLIST_EXPANDED =
			"com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private final static String BROADCAST_PLAYLIST_SAVED =
			"com.teldelor.devro.tamir01.Audio82711.PlaylistManager.broadcast.PLAYLIST_SAVED";
}
