/*
 * Loads a playlist from a file, extends the current playlist with tracks taken from string-array
 * resources, and saves a playlist, reporting each outcome as a broadcast. Requests arrive as
 * intents, and onHandleIntent runs them one at a time on the IntentService worker thread, choosing
 * between loadPlaylist, the expansion builder and savePlaylist by action. Each status change goes
 * through setStatus, which keeps the volatile field and a private preferences entry in step, so
 * the static readStatus helpers can report progress without a service instance. The loaded or
 * expanded playlist lives in a static field, and EXPAND builds on whatever is stored there, so it
 * needs a prior LOAD or a setCurrentPlaylist call. A CANCEL intent is handled in onStartCommand on
 * the main thread, which sets flags that the worker checks after a load and before and after an
 * expansion.
 */
package com.teldelor.devro.tamir01;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio82666_PlaylistManager extends IntentService {
    /**
     * The action and broadcast strings carry this class's own prefix, so they differ from those of
     * Audio82704_PlaylistManager; the extra keys below carry no such prefix and are the same in
     * both classes.
     */
    private static final String ACTION_LOAD = "com.teldelor.devro.tamir01.Audio82666.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.teldelor.devro.tamir01.Audio82666.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.teldelor.devro.tamir01.Audio82666.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.teldelor.devro.tamir01.Audio82666.PlaylistManager.action.CANCEL";
    private static final String LOADED_BROADCAST = "com.teldelor.devro.tamir01.Audio82666.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String NOT_LOADED_BROADCAST = "com.teldelor.devro.tamir01.Audio82666.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String EXPANDED_BROADCAST = "com.teldelor.devro.tamir01.Audio82666.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String SAVED_BROADCAST = "com.teldelor.devro.tamir01.Audio82666.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ERROR_BROADCAST = "com.teldelor.devro.tamir01.Audio82666.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE = "com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Name of the private preferences file whose STATUS entry is written by setStatus and read by
     * readStatus.
     */
    private static final String PREFER_FILE = "com.teldelor.devro.tamir01.Audio82666.PlaylistManager";
    private static final String PREFER_STATUS = "STATUS";
    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
     * hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it survives the service stopping when its queue empties, and getCurrentPlaylist
     * can return it without an instance.
     */
    private static Playlist currentPlaylist;
    /**
     * Holds the PlaylistFile of the latest load or save, so onStartCommand and onDestroy can set
     * its state to CANCELLED from the main thread.
     */
    private volatile PlaylistFile cache;
    /**
     * Holds the builder of the latest expansion, so the main thread can cancel it while the worker
     * is building.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by onStartCommand on a CANCEL intent, and nothing in this class clears it; once it
     * is true, a later LOAD reports CANCELLED_LOADING and a later EXPAND stops before building.
     */
    private volatile boolean cancelled;

    /**
     * Reads and returns the current status of the service.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        // Stays UNKNOWN when the preferences hold no STATUS entry, for example before setStatus
        // has ever run.
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
        // This preferences file belongs to this manager only, so its status is independent of the
        // other managers'.
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFER_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFER_STATUS)) {
                String s = prefs.getString(PREFER_STATUS, PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException on text that matches no constant;
                // setStatus writes only name() values.
                retVal = PlaylistStatus.valueOf(s);
            }
        }
        return retVal;
    }
    /**
     * Determines whether or not the service is locked in an expansion process.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        // Reads the persisted value, so any component with a context can ask, whether or not the
        // service is running.
        return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
    }
    /**
     * Determines whether or not the service is locked in a load process or
     * expansion process.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }
    /**
     * Determines whether or not the service is locked in a save process or
     * expansion process.
     */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    /**
     * Constructor.
     */
    public Audio82666_PlaylistManager() {
        // Name - used to name worker thread.
        super("Audio82666_PlaylistManager");
    }
    /**
     * Loads a playlist from a file.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        // Stays null for every outcome except a fresh file, and the caller reads a null result as
        // not loaded.
        Playlist retVal = null;
        // Replaced before loading so that a cancel request reaches this load and not an older one.
        cache = new PlaylistFile();
        if (cache != null) {
            try {
                // Taken before the read, so the time spent loading does not count toward the
                // file's age.
                long now = System.currentTimeMillis();
                cache.load(this, fileName);
                // If the load is cancelled without throwing, no status is set here and the status
                // stays LOADING. A load that fails without throwing sets ERROR_LOADING.
                if (!cache.isCancelled() && !cache.hasFailed()) {
                    // Milliseconds from the stored timestamp to the start of this load.
                    long age = (now - cache.timestamp);
                    // A maxAge of zero or less turns off the age check. A timestamp in the future
                    // counts as stale, while an age exactly equal to maxAge is still fresh. With
                    // maxAge 86400000 and a file saved 25 hours earlier, age is 90000000, so the
                    // result is STALE.
                    if (maxAge <= 0L || !(age < 0L || age > maxAge)) {
                        // Only a fresh file is turned into a playlist; a stale one returns null,
                        // and onHandleIntent then broadcasts NOT_LOADED with STALE.
                        retVal = cache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (cache.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                // This catch must come before the IOException catch because FileNotFoundException
                // is its subclass; in the other order the code would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return retVal;
    }
    /**
     * Saves a playlist to a file.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist or a null or empty name skips the save and falls through to ERROR_SAVING
        // and an error broadcast.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            // SAVING is set before cache is replaced, and the cancel paths leave cache alone while
            // SAVING, so this new file is never marked cancelled mid-save.
            setStatus(PlaylistStatus.SAVING);
            cache = new PlaylistFile(playlist);
            if (cache != null) {
                try {
                    cache.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction(SAVED_BROADCAST);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(broadcast);
                    // Returns so that the error path below runs only on bad arguments or an
                    // IOException.
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }
    /**
     * Sets and saves the current status.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads this field for its STATUS extra.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFER_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFER_STATUS, status.name());
                // commit writes synchronously on the worker thread, so readStatus sees the new
                // value once this returns.
                editor.commit();
            }
        }
    }
    /**
     * Sends an error broadcast intent.
     */
    private void broadcastError(String fileName, String playlistId) {
        // The STATUS extra is the value last passed to setStatus, so callers set the status before
        // calling this.
        Intent broadcast = new Intent();
        broadcast.setAction(ERROR_BROADCAST);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) broadcast.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcast);
    }
    /**
     * Automatically called when service is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
    /**
     * Automatically called when service is being destroyed.
     */
    @Override
    public void onDestroy() {
        // A save in progress is left to finish; a load is marked cancelled only while it is
        // pending or running.
        if (status != PlaylistStatus.SAVING && cache != null) {
            if (cache.isPending() || cache.isRunning())
                cache.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    /**
     * Is off-loaded onto a background thread. Goes through playlist manager
     * protocol.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD sets LOADING at once, so isLoadingOrExpanding is true for the whole read.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // With no MAX_AGE extra the limit is 86400000 ms, which is 24 hours.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Checked after the load returns, so a cancel that arrives during the read
                    // turns even a successful load into CANCELLED_LOADING; expander here is the
                    // one left by the latest EXPAND in this instance, if any.
                    if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(LOADED_BROADCAST);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on success, and the status
                            // stays FRESH as loadPlaylist set it.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(NOT_LOADED_BROADCAST);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status sent here is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcast);
                    }
                } else {
                    // A missing or empty file name fails before any file access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // The status is EXPANDING even when no base playlist exists, until the
                // ERROR_EXPANDING below replaces it.
                setStatus(PlaylistStatus.EXPANDING);
                // A local copy of the static field, so a setCurrentPlaylist call during the build
                // does not change the base.
                Playlist basePlaylist = currentPlaylist;
                if (basePlaylist != null) {
                    // Kept for the error broadcasts, since on success currentPlaylist is replaced
                    // by the new playlist.
                    String oldId = basePlaylist.getId();
                    // An absent extra gives 0, which is not a valid resource id, so getStringArray
                    // below throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null or empty name turns saving off.
                    boolean save = (fileName != null && !"".equals(fileName)) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                    Playlist playlist = null;
                    // A cancel already received stops the request before any resources are read;
                    // the return skips the result handling below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        return;
                    } else if (basePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before building, so onStartCommand can cancel
                            // this builder while it runs.
                            expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descs = res.getStringArray(descsResId);
                                String[] tracks = res.getStringArray(typesResId);
                                // The base playlist's category, date, description and tracks are
                                // passed first, then the four resource arrays.
                                playlist = expander.setCategory(basePlaylist.getCategory())
                                        .setDate(basePlaylist.getDate())
                                        .setDescription(basePlaylist.getDescription())
                                        .addTracks(basePlaylist.getTracks())
                                        .addTracks(files, titles, descs, tracks).build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled builder reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(EXPANDED_BROADCAST);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            // The broadcast carries the new playlist's id, which may differ from
                            // oldId.
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        // The save runs after the EXPANDED broadcast, so the status moves on from
                        // EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                        if (save)
                            savePlaylist(playlist, fileName);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldId);
                    }
                } else {
                    // No base playlist: neither a file name nor an id is available for the
                    // broadcast.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // A null currentPlaylist or a missing name ends in ERROR_SAVING inside
                // savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }
    /**
     * Runs on the main thread, so cancel requests take effect before queued
     * work reaches onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flags set here take effect for a request the worker is handling now, and for later
        // ones handled by this instance.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            // Skipped while SAVING so that a save in progress completes.
            if (status != PlaylistStatus.SAVING && cache != null) cache.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            stopSelf();
        }
        // The CANCEL intent is still queued by the superclass; it reaches onHandleIntent, which
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
