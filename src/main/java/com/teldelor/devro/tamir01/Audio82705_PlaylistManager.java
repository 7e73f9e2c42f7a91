/*
 * Runs playlist load, expand and save jobs in an IntentService, choosing the job from the intent
 * action and reporting each outcome by broadcast. LOAD reads a stored playlist and keeps it only
 * if it is recent enough. EXPAND rebuilds the current playlist with tracks from four string-array
 * resources, and SAVE writes the current playlist to a file. That playlist sits in a static field
 * that LOAD and EXPAND replace and that EXPAND and SAVE read. Each status change is kept in memory
 * and in private preferences for the static query helpers. CANCEL is caught in onStartCommand,
 * which stops running tasks unless a save is under way.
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

public class Audio82705_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives a single service instance while the process lives;
     * receivers of the LOADED and EXPANDED broadcasts fetch it through getPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are written on the worker thread and read by onStartCommand and onDestroy on
     * the main thread; volatile makes each write visible there.
     */
    private volatile PlaylistFile storage;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only onStartCommand sets this, and nothing here clears it. After a CANCEL, every later LOAD
     * with a filename and every EXPAND with a current playlist in this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    public Audio82705_PlaylistManager() {
        super("Audio82705_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets callers outside the service check progress with only a Context. Without a STATUS key it
     * returns UNKNOWN; a stored string that names no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        SharedPreferences sharedPrefs;
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        sharedPrefs = context.getSharedPreferences("com.teldelor.devro.tamir01.Audio82705.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns null unless the file opened without cancel or failure and passed the age check. The
     * reason is left in status: STALE, NOT_FOUND or ERROR_LOADING, or still LOADING after a
     * cancelled open.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;
        long lastModified;

        // Held in the field so that a CANCEL or onDestroy can mark this load as cancelled while it
        // runs.
        storage = new PlaylistFile();
        if (storage != null) {
            try {
                // The clock is read before load, so time spent reading does not count toward the
                // age. Example: a max age of 86400000 and a timestamp 90000000 before now give an
                // age of 90000000. That is over the limit, so the status is STALE and the result
                // is null. A max age of zero or less skips the check.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    lastModified = storage.timestamp;
                    long ageMillisecs = now - lastModified;
                    // A positive max age rejects stored playlists that are too old or dated in the future
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException exception) {
                // FileNotFoundException extends IOException, so its catch must come first to tell
                // NOT_FOUND apart from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exception) {
                exception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all fall through to
     * ERROR_SAVING and an ERROR broadcast. That broadcast has no FILENAME extra when filename is
     * null.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {
            // While status is SAVING, onStartCommand and onDestroy leave storage alone, so this
            // write is not marked cancelled.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFile(playlist);
            if (storage == null)
                return;
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                return;
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set first because the broadcasts read it. commit writes the preferences
     * synchronously, so readStatus sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        SharedPreferences sharedPreferences = getSharedPreferences("com.teldelor.devro.tamir01.Audio82705.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
            if (prefEditor != null) {
                prefEditor.putString("STATUS", playlistStatus.name());
                prefEditor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Stops tasks still in flight at teardown; storage is skipped while SAVING so that a save is
     * not marked cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
            storage.state = TaskState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time. LOAD, EXPAND and SAVE each set an
     * in-progress status first, then end with a final status and at least one broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME");
                // Without the extra the limit is 86400000 ms, that is 24 × 60 × 60 × 1000, or one
                // day.
                long maxAgeMillisecs = intent.getLongExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Tested after loadPlaylist returns, so a cancel during the read outweighs any
                    // result. The expander test sees whatever expander an earlier EXPAND in this
                    // instance left in the field.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent mIntent = new Intent();
                            mIntent.setAction("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so that a receiver calling getPlaylist
                            // gets the new playlist; status stays FRESH as loadPlaylist set it.
                            setPlaylist(playlist);
                            mIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(mIntent);
                        }
                    } else {
                        // Reached with a null playlist and no cancel. The STATUS extra gives the
                        // reason loadPlaylist recorded, such as STALE, NOT_FOUND or ERROR_LOADING.
                        Intent mIntent = new Intent();
                        mIntent.setAction("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        mIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS", status.name());
                        mIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(mIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.action.EXPAND".equals(action)) {
                // Works on the playlist already in the static field, so a LOAD or EXPAND must have
                // set it. Otherwise the job ends as ERROR_EXPANDING with no PLAYLIST_ID extra.
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                String[] files;
                String[] titles;
                String[] descriptions;
                String[] mediaTrackTypes;
                Playlist playlist = getPlaylist();
                if (playlist != null) {
                    playlistId = playlist.getId();
                    int filesResId = intent.getIntExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int mediaTrackTypesResId = intent.getIntExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME");
                    // A null or empty filename turns saving off.
                    boolean saveAfterExpanding = filename != null && !"".equals(filename) ? intent.getBooleanExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;
                    Resources resources = null;
                    Playlist expandedPlaylist = null;
                    // A CANCEL that came before this point ends the job before any resource is
                    // read, and the return skips the result checks below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        resources = getResources();
                        if (resources != null) {
                            // Held in the field before building so that onStartCommand or
                            // onDestroy can cancel it mid-build.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                mediaTrackTypes = resources.getStringArray(mediaTrackTypesResId);
                                // Copies the description, category, cover art and last-updated
                                // time from the current playlist. It then adds tracks from the
                                // arrays in the order files, titles, descriptions, track types.
                                expandedPlaylist = expander.setDescription(playlist.getDescription())
                                        .setCategory(playlist.getCategory())
                                        .setCoverArt(playlist.getCoverArt())
                                        .setLastUpdated(playlist.getLastUpdated())
                                        .addTracks(files, titles, descriptions, mediaTrackTypes)
                                        .build();
                            }
                        }
                    }
                    // Cancellation is tested before the result, so a cancelled build is reported
                    // as CANCELLED_EXPANDING even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent mIntent = new Intent();
                            mIntent.setAction("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setPlaylist(expandedPlaylist);
                            mIntent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(mIntent);
                        }
                        // Runs after the EXPANDED broadcast and sends its own SAVED or ERROR
                        // broadcast. Status moves from EXPANDED to SAVING, then to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME");
                Playlist playlist = getPlaylist();
                savePlaylist(playlist, filename);
            } else {
                if ("com.teldelor.devro.tamir01.Audio82705.PlaylistManager.action.CANCEL".equals(action)) {
                    // Cancellation is handled in onStartCommand
                }
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued. A CANCEL therefore acts
     * while an earlier job is still busy on the worker thread, rather than waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.teldelor.devro.tamir01.Audio82705.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            // A write already under way is not marked cancelled; the expander is cancelled
            // whatever its state.
            if (status != PlaylistStatus.SAVING && storage != null)
                storage.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
