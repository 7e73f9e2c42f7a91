/*
 * An Android IntentService that loads, expands and saves a single playlist on its worker thread,
 * driven by the LOAD, EXPAND, SAVE and CANCEL intent actions. Every status change is stored in a
 * volatile field and also committed to a private SharedPreferences file, so other components can
 * poll it through readStatus and its helpers. The playlist that was loaded or expanded is kept in
 * a static field that EXPAND and SAVE both read, so a successful LOAD or a call to
 * setCurrentPlaylist must come first. Results go out as broadcasts in the default category. CANCEL
 * is handled on the main thread in onStartCommand, which sets flags that the worker checks after
 * each long step.
 */
package com.teldelor.devro.tamir01;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio82709_PlaylistManager extends IntentService {

    /**
     * Forms the SharedPreferences file name and every action and broadcast name; the extra keys
     * below use a fixed prefix without it.
     */
    private static final String NAME_PREFIX = "com.teldelor.devro.tamir01.Audio82709";

    /**
     * Returns the current loaded/expanded playlist.
     */
    static Playlist getCurrentPlaylist() {
        // A static field, so it is shared by every instance of the service and outlives one
        // service run; it is null until a load or expand succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when the preferences file or the key is absent; otherwise it parses the name
     * that setStatus last committed.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        // The file name must match the one used in setStatus.
        SharedPreferences sp = cw.getSharedPreferences(NAME_PREFIX + ".PlaylistManager", MODE_PRIVATE);
        if (sp != null && sp.contains(PlaylistManager_PLAYLIST_STATUS_KEY)) {
            // The contains check means the default is not used here; Enum.valueOf throws
            // IllegalArgumentException if the stored string is not a constant name.
            s = PlaylistStatus.valueOf(
                    sp.getString(
                            PlaylistManager_PLAYLIST_STATUS_KEY, PlaylistStatus.UNKNOWN.name()
                    )
            );
        }
        return s;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        // The status is read once, so both comparisons test the same value even if the worker
        // changes it in between.
        PlaylistStatus s = readStatus(cw);
        return ( s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING );
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus s = readStatus(cw);
        return ( s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING );
    }

    /**
     * Sets the current loaded/expanded playlist.
     *
     * */
    static void setCurrentPlaylist(Playlist pl) {
        // Whatever is set here becomes the input of the next EXPAND and SAVE actions.
        currentPlaylist = pl;
    }

    /**
     * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
     * the main thread.
     */
    private volatile PlaylistStatus status   = PlaylistStatus.UNKNOWN;
    private volatile PlaylistFile   cache    = null;  // the file currently being loaded or saved
    /**
     * Set only by a CANCEL intent and never cleared in this class; LOAD checks it after reading
     * the file and EXPAND checks it before building.
     */
    private volatile boolean        cancelled = false;

    /**
     * Holds the last expander that was created, so cancellation from the main thread can reach a
     * build in progress.
     */
    private volatile PlaylistExpander expander;

    private static Playlist currentPlaylist = null;

    private static final String PlaylistManager_PLAYLIST_STATUS_KEY = "STATUS";

    public Audio82709_PlaylistManager() {
        // The name passed to IntentService names its worker thread.
        super("Audio82709_PlaylistManager");
    }

    /**
     * Loads the playlist stored in the given file. Returns null if the file
     * is missing, older than maxAge (when maxAge is positive), cancelled or
     * could not be read.
     */
    private Playlist loadPlaylist(String fn, long maxAge) {
        Playlist playlist = null;
        // Assigned to the field before load starts, so a CANCEL arriving during the read can mark
        // this same task as cancelled.
        cache = new PlaylistFile();
        if (cache != null) {
            try {
                // The time is taken before the read, so the time the load itself takes does not
                // count toward the age.
                final long currentTime = System.currentTimeMillis();
                cache.load(this, fn);
                // On a cancelled load no status is set here, so it stays LOADING and null is
                // returned. A failed load sets ERROR_LOADING.
                if (!cache.isCancelled() && !cache.hasFailed()) {
                    final long ageInMillis = currentTime - cache.timestamp;
                    // A maxAge of zero or less turns the check off. Example: with maxAge
                    // 86,400,000 and a file stamped 90,000,000 ms earlier, the age exceeds the
                    // limit, so the status becomes STALE and null is returned. A timestamp in the
                    // future, which gives a negative age, is also treated as stale.
                    if ( maxAge > 0 && (ageInMillis < 0 || ageInMillis > maxAge) ) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // Only this branch yields a non-null result, and FRESH is set only after
                        // the playlist is obtained.
                        playlist = cache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (cache.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException x) {
                x.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty file name; otherwise it falls to the end, which
     * sets ERROR_SAVING and sends an error broadcast.
     */
    private void savePlaylist(Playlist pl, String fn) {
        final boolean playlistOK = pl != null;
        final boolean fnOK = fn != null && !"".equals(fn);
        if (playlistOK && fnOK) {
            // SAVING is set before the file task exists, so a CANCEL or onDestroy from this point
            // on leaves the write alone.
            setStatus(PlaylistStatus.SAVING);
            // Replaces any earlier load task in the shared field with a task that holds the
            // playlist to write.
            cache = new PlaylistFile(pl);
            if (cache == null)
                return;
            try {
                cache.save(this, fn);
                setStatus(PlaylistStatus.SAVED);
                final Intent intent = new Intent();
                intent.setAction( NAME_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory( Intent.CATEGORY_DEFAULT);
                intent.putExtra( PlaylistManager_FILENAME_EXTRA, fn);
                sendBroadcast(intent);
                // The return skips the error tail below, which only failed or invalid saves reach.
                return;
            }
            catch (IOException x) {
                // A failed write falls through to the ERROR_SAVING status and the error broadcast.
                x.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fn, null);
    }

    private void setStatus(PlaylistStatus newStatus) {
        // The field is updated first, so broadcastError, which reads the field, reports the new
        // value.
        status = newStatus;
        SharedPreferences sp = getSharedPreferences(NAME_PREFIX + ".PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            final SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString(PlaylistManager_PLAYLIST_STATUS_KEY, newStatus.name());
                // commit writes synchronously on the worker thread, so readStatus sees the new
                // status as soon as setStatus returns.
                e.commit();
            }
        }
    }

    private static final String PlaylistManager_ACTION_CANCEL =
            NAME_PREFIX + ".PlaylistManager.action.CANCEL";

    private static final String PlaylistManager_ACTION_LOAD =
            NAME_PREFIX + ".PlaylistManager.action.LOAD";

    private static final String PlaylistManager_ACTION_EXPAND =
            NAME_PREFIX + ".PlaylistManager.action.EXPAND";

    private static final String PlaylistManager_ACTION_SAVE =
            NAME_PREFIX + ".PlaylistManager.action.SAVE";

    /**
     * Carries the file name for LOAD and SAVE, the optional save target for EXPAND, and is echoed
     * in the result and error broadcasts.
     */
    private static final String PlaylistManager_FILENAME_EXTRA =
            "com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME";

    /**
     * A long value in milliseconds; when it is absent, LOAD uses one day.
     */
    private static final String PlaylistManager_MAX_AGE_MILLISECS_EXTRA =
            "com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * This and the next three extras are resource ids of string arrays that EXPAND reads to get
     * extra tracks.
     */
    private static final String PlaylistManager_FILES_RES_ID_EXTRA =
            "com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID";

    private static final String PlaylistManager_TITLES_RES_ID_EXTRA =
            "com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID";

    private static final String PlaylistManager_DESCRIPTIONS_RES_ID_EXTRA =
            "com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String PlaylistManager_TRACK_TYPES_RES_ID_EXTRA =
            "com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Holds a PlaylistStatus name in the error and not-loaded broadcasts.
     */
    private static final String PlaylistManager_STATUS_EXTRA =
            "com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS";

    private static final String PlaylistManager_PLAYLIST_ID_EXTRA =
            "com.teldelor.devro.tamir01.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Honoured only when a non-empty file name is also supplied.
     */
    private static final String PlaylistManager_SAVE_AFTER_EXPANDING_EXTRA =
            "com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String PlaylistManager_PLAYLIST_LOADED_BROADCAST =
            NAME_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String PlaylistManager_PLAYLIST_NOT_LOADED_BROADCAST =
            NAME_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String PlaylistManager_PLAYLIST_EXPANDED_BROADCAST =
            NAME_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String PlaylistManager_ERROR_BROADCAST =
            NAME_PREFIX + ".PlaylistManager.broadcast.ERROR";

    /**
     * Sends the status currently in the field, so callers set the status first; a null file name
     * or id is left out of the intent.
     */
    private void broadcastError(String fn, String pid) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction( PlaylistManager_ERROR_BROADCAST);
        errorIntent.addCategory( Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra( PlaylistManager_STATUS_EXTRA, status.name());
        if (fn != null)
            errorIntent.putExtra(PlaylistManager_FILENAME_EXTRA, fn);
        if (pid != null)
            errorIntent.putExtra(PlaylistManager_PLAYLIST_ID_EXTRA, pid);
        sendBroadcast(errorIntent);
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers one intent at a time on its worker thread, so the actions below
        // never overlap each other.
        if (intent != null) {
            final String action = intent.getAction();
            if (PlaylistManager_ACTION_LOAD.equals(action)) {
                // LOADING is published before the file name is checked, so pollers see work
                // starting even for a request that fails at once.
                setStatus(PlaylistStatus.LOADING);
                final String fn = intent.getStringExtra( PlaylistManager_FILENAME_EXTRA);
                // The default is 24 × 60 × 60 × 1000 = 86,400,000 ms; it is computed in int
                // arithmetic, which it fits, and then widened to long.
                final long maxAgeMillisecs = intent.getLongExtra( PlaylistManager_MAX_AGE_MILLISECS_EXTRA, 24 * 60 * 60 * 1000);
                final boolean fnOK = fn != null && !"".equals(fn);
                if (fnOK) {
                    final Playlist pl = loadPlaylist(fn, maxAgeMillisecs);
                    // Checked again after the load because CANCEL is handled on the main thread
                    // and may arrive while the file is being read; an expander cancelled earlier
                    // also suppresses the reply.
                    boolean shouldRespond = !cancelled && (cache == null || !cache.isCancelled()) && (expander == null || !expander.isCancelled());
                    if (shouldRespond) {
                        if (pl != null) {
                            if (pl != null) {
                                final Intent playlistLoadedIntent = new Intent();
                                playlistLoadedIntent.setAction(PlaylistManager_PLAYLIST_LOADED_BROADCAST);
                                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is stored before the broadcast, so receivers that
                                // call getCurrentPlaylist get the new one.
                                setCurrentPlaylist(pl);
                                playlistLoadedIntent.putExtra(PlaylistManager_FILENAME_EXTRA, fn);
                                sendBroadcast(playlistLoadedIntent);
                            }
                        } else {
                            final Intent playlistNotLoadedIntent = new Intent();
                            playlistNotLoadedIntent.setAction(PlaylistManager_PLAYLIST_NOT_LOADED_BROADCAST);
                            playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            playlistNotLoadedIntent.putExtra(PlaylistManager_STATUS_EXTRA, status.name());
                            playlistNotLoadedIntent.putExtra(PlaylistManager_FILENAME_EXTRA, fn);
                            sendBroadcast(playlistNotLoadedIntent);
                        }
                    } else {
                        // This overwrites whatever status loadPlaylist left, so a cancelled
                        // request always reports CANCELLED_LOADING.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fn, null);
                    }
                } else {
                    // Reached when the file name is null or empty; broadcastError then leaves out
                    // the file name only when it is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fn, null);
                }
            } else if (PlaylistManager_ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the shared current playlist, so it needs an earlier
                // successful load or expand.
                Playlist pl = getCurrentPlaylist();
                final boolean playlistOK = pl != null;
                if (playlistOK) {
                    // The id is kept here so later error broadcasts can name the playlist.
                    final String pid = pl.getId();
                    // Any resource id extra that is absent is read as 0.
                    final int filesResId = intent.getIntExtra( PlaylistManager_FILES_RES_ID_EXTRA, 0);
                    final int titlesResId = intent.getIntExtra( PlaylistManager_TITLES_RES_ID_EXTRA, 0);
                    final int descriptionsResId = intent.getIntExtra( PlaylistManager_DESCRIPTIONS_RES_ID_EXTRA, 0);
                    final int trackTypesResId = intent.getIntExtra( PlaylistManager_TRACK_TYPES_RES_ID_EXTRA, 0);

                    final String fn = intent.getStringExtra( PlaylistManager_FILENAME_EXTRA);
                    // Example: a file name of "a.json" and the flag true give a save after
                    // expanding, while an empty name gives no save whatever the flag says.
                    final boolean saveAfterExpanding =
                            fn != null && !"".equals(fn)
                            && intent.getBooleanExtra(PlaylistManager_SAVE_AFTER_EXPANDING_EXTRA, false);

                    Playlist playlist = null;
                    if (!cancelled && pl != null) {
                        Resources r = getResources();
                        if (r != null) {
                            // Stored in the field before building, so onStartCommand and onDestroy
                            // can cancel this expander during the build.
                            expander = new PlaylistExpander(pl.getId(), pl.getName());
                            if (expander != null) {
                                String[] files = r.getStringArray(filesResId);
                                String[] titles = r.getStringArray(titlesResId);
                                String[] descrs = r.getStringArray(descriptionsResId);
                                String[] trackTypes = r.getStringArray(trackTypesResId);

                                // Copies the description, author and cover art, then adds the
                                // existing tracks ahead of those built from the four resource
                                // arrays.
                                playlist = expander
                                        .setDescription(pl.getDescription())
                                        .setAuthor(pl.getAuthor())
                                        .setCoverArt(pl.getCoverArt())
                                        .addTracks(pl.getTracks())
                                        .addTracks(files, titles, descrs, trackTypes)
                                        .build();
                            }
                        }
                    }
                    else {
                        // Reached when CANCEL came before expansion started; it returns at once
                        // and sends no expanded broadcast.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.getId());
                        return;
                    }
                    // Checked after the build, so a cancellation during the build takes precedence
                    // over any playlist it returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pid);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            final Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(PlaylistManager_PLAYLIST_EXPANDED_BROADCAST);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before receivers are
                            // told its id.
                            setCurrentPlaylist(playlist);
                            playlistExpandedIntent.putExtra(PlaylistManager_PLAYLIST_ID_EXTRA, playlist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        if (saveAfterExpanding) {
                            // The save runs after the expanded broadcast and moves the status on
                            // to SAVING and then SAVED or ERROR_SAVING.
                            savePlaylist(playlist, fn);
                        }
                    }
                    else { // error expanding...
                        // The build returned null without being cancelled.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, pid);
                    }
                }
                else {
                    // No playlist was loaded, so there is no id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            }
            else if (PlaylistManager_ACTION_SAVE.equals(action)) {
                // Set here and again in savePlaylist when the input is valid; invalid input moves
                // it straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist pl = getCurrentPlaylist();
                final String fn = intent.getStringExtra( PlaylistManager_FILENAME_EXTRA);
                savePlaylist(pl, fn);
            }
            else if (PlaylistManager_ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before IntentService queues the intent, so CANCEL takes
        // effect at once instead of waiting behind queued work.
        if (intent != null) {
            final String action = intent.getAction();
            if (PlaylistManager_ACTION_CANCEL.equals(action)) {
                // Sets the service flag and cancels whichever file task (unless it is saving) and
                // expander are in flight, then asks the service to stop.
                cancelled = true;
                // The file task is left alone while the status is SAVING, so a save in progress is
                // not cancelled.
                if(status != PlaylistStatus.SAVING && cache != null)
                    cache.state = TaskState.CANCELLED;
                if(expander != null)
                    expander.cancel();
                // Asks the service to stop; the worker observes the flags set above when it next
                // checks them.
                stopSelf();
            }
        }
        // The superclass still queues every intent, including CANCEL, which onHandleIntent then
        // ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // On destruction, a file task that is pending or running is cancelled unless a save is
        // under way, and a busy expander is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (cache != null && (cache.isPending() || cache.isRunning()))
                cache.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()) )
            expander.cancel();
        super.onDestroy();
    }

}
