/*
 * An IntentService that handles LOAD, EXPAND and SAVE requests one at a time on its worker thread
 * and reports each outcome as a broadcast with CATEGORY_DEFAULT. The static current playlist is
 * the state the requests share: LOAD and EXPAND replace it on success, while EXPAND and SAVE read
 * it. Every step records its PlaylistStatus both in the instance field and under the "STATUS" key
 * in private shared preferences, so the static readStatus helpers can report progress to other
 * components. CANCEL is handled in onStartCommand, so it can mark the running PlaylistFile or
 * PlaylistExpander as cancelled while another request is still being handled.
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

/**
 * Loads, expands and saves playlists in the background and reports the
 * results through broadcasts. The current status is kept in shared prefs.
 */
public class Audio82713_PlaylistManager extends IntentService {
    /**
     * Static so it outlives each service instance, which IntentService stops once its queue is
     * empty; callers reach it through getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onHandleIntent writes these on the worker thread while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile PlaylistStatus status;
    /**
     * Holds the task of the latest load or save so the cancel paths can reach it; each load and
     * each save replaces it.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Set only by EXPAND, just before building, so a cancel can reach the expander while build
     * runs.
     */
    private volatile PlaylistExpander playlistExpander;
    private volatile boolean cancelled;

    // Return the current playlist
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Read the current status from shared prefs
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Returns UNKNOWN when there are no prefs or no STATUS key; any other value is an enum
        // name written by setStatus.
        PlaylistStatus retValue = PlaylistStatus.UNKNOWN;

        // The prefs file name must match the one setStatus writes to, or every read falls back to
        // UNKNOWN.
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.teldelor.devro.tamir01.Audio82713.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS"))
                retValue = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return retValue;
    }

    // Return true if expanding is in progress
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    // Store the current playlist
    static void setCurrentPlaylist(Playlist currPlaylist) {
        Audio82713_PlaylistManager.currentPlaylist = currPlaylist;
    }

    // Return true if loading or expanding is in progress
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    // Return true if saving or expanding is in progress
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        // EXPANDING counts here because an expand can end by saving when SAVE_AFTER_EXPANDING is
        // set.
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    public Audio82713_PlaylistManager() {
        // The name passed to IntentService is used for its worker thread.
        super("Audio82713_PlaylistManager");

        // Default the state to UNKNOWN
        this.status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    // If this gets destroyed while we're working, cancel the loading/expanding
    @Override
    public void onDestroy() {

        // If saving, don't cancel (you could corrupt the file). Just
        // finish up. Otherwise, cancel
        if (this.status != PlaylistStatus.SAVING && this.playlistFile != null &&
                (this.playlistFile.isPending() || this.playlistFile.isRunning()))
            this.playlistFile.state = TaskState.CANCELLED;

        // Cancel playlist expander operation if expanding
        if (this.playlistExpander != null &&
                (this.playlistExpander.isPending() || this.playlistExpander.isRunning()))
            this.playlistExpander.cancel();

        // These cancellations only mark the tasks; the worker thread notices them through the
        // isCancelled checks in onHandleIntent and takes the CANCELLED branches.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Only the EXPAND branch sets this; LOAD and SAVE never save after expanding.
        boolean saveAfterExpanding = false; // flag that indicates whether to save to file after expanding a playlist

        if (intent != null) {
            final String action = intent.getAction();

            if ("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.action.LOAD".equals(action)) {
                // Status becomes LOADING before the extras are checked, so isLoadingOrExpanding is
                // true from this point until loadPlaylist or an error branch overwrites it.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, which is 24 hours; a value of zero or less turns off
                // the age check in loadPlaylist.
                long maxAge = intent.getLongExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // Load from file
                if (filename != null && !"".equals(filename)) {
                    // Returns null for STALE, NOT_FOUND, ERROR_LOADING, or when the file task was
                    // cancelled.
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // If nothing was cancelled, then broadcast OK or error
                    if (!cancelled && (this.playlistFile == null || !this.playlistFile.isCancelled()) && (
                            this.playlistExpander == null || !this.playlistExpander.isCancelled())) {

                        // If playlist was loaded OK, then broadcast that it was OK,
                        // otherwise, broadcast the error
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced before the broadcast is sent,
                                // so a receiver that calls getCurrentPlaylist sees the new
                                // playlist.
                                Audio82713_PlaylistManager.currentPlaylist = playlist;
                                i.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(i);
                            }
                        } else {
                            Intent i = new Intent();
                            i.setAction("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status extra says why loading failed: STALE, NOT_FOUND or
                            // ERROR_LOADING, as loadPlaylist left it.
                            i.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS", this.status.name());
                            i.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        }
                    } else {
                        // Taken when a cancel arrived during or before the read, even if
                        // loadPlaylist returned a playlist; that playlist is dropped and the
                        // current playlist stays unchanged.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename fails without reading any file; broadcastError
                    // then leaves out the FILENAME extra because filename is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Read the playlist from the current playlist
                Playlist templatePlaylist = Audio82713_PlaylistManager.currentPlaylist;
                if (templatePlaylist != null) {
                    String playlistId = templatePlaylist.getId();

                    // Get the string array resource ids from the Intent
                    int filesId = intent.getIntExtra(
                            "com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesId = intent
                            .getIntExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = intent.getIntExtra(
                            "com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra(
                            "com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    // Get the filename and whether to save to file after expanding
                    String filename = intent.getStringExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME");
                    // For example, a filename of "a.pl" with the flag true saves after expanding,
                    // while an empty filename gives false whatever the flag says.
                    saveAfterExpanding = filename != null && !"".equals(filename) && intent
                            .getBooleanExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist newPlaylist = null;

                    // The flag is checked before the expander exists; after this point, cancelling
                    // works only through playlistExpander.cancel().
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, templatePlaylist.getId());
                        return;
                    } else {
                        if (templatePlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The expander is stored in the field before build runs, so
                                // onStartCommand or onDestroy can cancel it mid-build.
                                this.playlistExpander = new PlaylistExpander(templatePlaylist.getId(), templatePlaylist.getName());
                                if (this.playlistExpander != null) {
                                    String[] files = res.getStringArray(filesId);
                                    String[] titles = res.getStringArray(titlesId);
                                    String[] descriptions = res.getStringArray(descriptionsId);
                                    String[] trackTypes = res.getStringArray(trackTypesId);
                                    // The new playlist keeps the template's id, name and
                                    // description; the template's tracks come first, followed by
                                    // the tracks built from the four resource arrays.
                                    newPlaylist =
                                            this.playlistExpander.setDescription(
                                                    templatePlaylist.getDescription()).addTracks(templatePlaylist.getTracks
                                                    ())
                                                    .addTracks(
                                                            files, titles, descriptions,
                                                            trackTypes).build();
                                }
                            }
                        }
                    }

                    // If the expander was cancelled, broadcast that
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        // Checked before newPlaylist, so a cancellation reported by the expander
                        // wins over whatever build returned.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {

                        // If the expand was OK, then broadcast that
                        // and maybe write to file
                        if (newPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (newPlaylist != null) {
                                Intent i = new Intent();
                                i.setAction("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced before broadcasting, as in
                                // LOAD; the receiver gets only the id and must call
                                // getCurrentPlaylist to read the playlist itself.
                                Audio82713_PlaylistManager.currentPlaylist = newPlaylist;
                                i.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                                sendBroadcast(i);
                            }

                            // Maybe write to the configured file
                            if (saveAfterExpanding)
                                savePlaylist(newPlaylist, filename);
                        }
                        // OTHERWISE, broadcast error
                        else {
                            // Reached when getResources returned null or build returned null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }

                    }
                } else {
                    // No current playlist to expand, so the error broadcast carries neither a
                    // filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else
                // Save the current playlist to file
                if ("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.action.SAVE".equals(action)) {
                    // savePlaylist sets SAVING again itself; a null current playlist or a missing
                    // filename ends in ERROR_SAVING.
                    setStatus(PlaylistStatus.SAVING);
                    savePlaylist(Audio82713_PlaylistManager.currentPlaylist, intent.getStringExtra
                            ("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME"));
                } else if ("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.action.CANCEL".equals(action)) {}
        }
    }

    // Handle CANCEL intent here, since onHandleIntent only receives it
    // after the current intent has been handled
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onStartCommand runs on the main thread for each start request before the intent is
        // queued, which is why a cancel can take effect while another request is running.
        if (intent != null) {
            final String action = intent.getAction();

            // Cancel the current loading or expanding task
            if ("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.action.CANCEL".equals(action)) {
                // This flag is checked by LOAD after the file read and by EXPAND before the
                // expander starts. Nothing resets it to false.
                this.cancelled = true;

                // As in onDestroy, a save in progress is left to finish.
                if (this.status != PlaylistStatus.SAVING && playlistFile != null)
                    this.playlistFile.state = TaskState.CANCELLED;
                if (this.playlistExpander != null)
                    this.playlistExpander.cancel();

                // Stopping the service leads to onDestroy, which repeats the same cancellation
                // checks.
                stopSelf();
            }
        }

        // The super call queues every intent, including CANCEL, which then reaches onHandleIntent
        // and does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

    // LOAD playlist from file
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist retValue = null;

        // The task is assigned to the field before load runs, so a cancel can mark it during the
        // read.
        this.playlistFile = new PlaylistFile();

        if (this.playlistFile != null) {

            try {
                // The time is taken before load, so the time spent reading the file does not add
                // to the age.
                long now = System.currentTimeMillis();

                this.playlistFile.load(this, filename);

                if (!this.playlistFile.isCancelled() && !this.playlistFile.hasFailed()) {

                    long age = now - this.playlistFile.timestamp;

                    // If the file is older than the maximum, then mark it STALE
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        retValue = this.playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return retValue;
    }

    // SAVE playlist in persistent storage
    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist or an empty filename skips to the ERROR_SAVING tail below without
        // touching any file.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // The field now holds the save task; because the status is SAVING, neither cancel path
            // marks it.
            this.playlistFile = new PlaylistFile(playlist);

            if (this.playlistFile == null)
                return;
            try {
                this.playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent i = new Intent();
                i.setAction("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.PLAYLIST_SAVED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(i);
                // Returning here on success is what keeps the error tail below from running.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for invalid input or when save threw an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    // Write the status to shared prefs
    private void setStatus(PlaylistStatus status) {
        // Store the status in the class member
        this.status = status;

        // Store the status in shared prefs
        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.tamir01.Audio82713.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so readStatus in other components sees the new
                // status before any broadcast that follows this call.
                editor.commit();
            }
        }
    }

    /**
     * Sends the generic ERROR broadcast carrying the current status name; the FILENAME and
     * PLAYLIST_ID extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.teldelor.devro.tamir01.Audio82713.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null)
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.teldelor.devro.tamir01.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }
}
