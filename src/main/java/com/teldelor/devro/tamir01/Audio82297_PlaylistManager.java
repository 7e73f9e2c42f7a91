/*
 * Carries out playlist jobs one at a time on the IntentService worker. LOAD reads a PlaylistFile
 * and checks its age, EXPAND joins the current playlist's tracks with four string-array resources
 * through PlaylistExpander, and SAVE writes the current playlist to a named file. Each step passes
 * through setStatus, which updates the field and commits the status name to private preferences,
 * so other components can follow progress through readStatus and the is* helpers. The static
 * current playlist changes only after a successful load or expansion. Cancels are caught in
 * onStartCommand on the main thread, and results leave as broadcasts in the default category.
 */
package com.teldelor.devro.tamir01;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves the shared current playlist on one worker thread, one intent at a time,
 * and reports each outcome by broadcast. The status lives in the field and is mirrored to private
 * preferences.
 */
public class Audio82297_PlaylistManager extends IntentService {

    // Constantes:
    private static final String EXTRA_FILENAME = "com.teldelor.devro.tamir01.PlaylistManager.extra.FILENAME";
    /**
     * Carries a PlaylistStatus name, which a receiver can turn back into a constant with valueOf.
     */
    private static final String EXTRA_STATUS = "com.teldelor.devro.tamir01.PlaylistManager.extra.STATUS";
    /**
     * Sent with expansion results and with EXPAND errors, holding the playlist's getId().
     */
    private static final String EXTRA_PLAYLIST_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * This and the next three name string-array resources that only EXPAND reads.
     */
    private static final String EXTRA_FILES_RES_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.teldelor.devro.tamir01.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when a non-empty file name is also given.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.teldelor.devro.tamir01.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Read as a long, so the sender must put a long; a value of 0 or less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.teldelor.devro.tamir01.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Action and broadcast names carry this class's own prefix, while the extra keys above are the
     * same as in Audio82619_PlaylistManager.
     */
    private static final String ACTION_LOAD = "com.teldelor.devro.tamir01.Audio82297.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.teldelor.devro.tamir01.Audio82297.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.teldelor.devro.tamir01.Audio82297.PlaylistManager.action.SAVE";
    /**
     * Acted on in onStartCommand; its onHandleIntent branch does nothing.
     */
    private static final String ACTION_CANCEL = "com.teldelor.devro.tamir01.Audio82297.PlaylistManager.action.CANCEL";
    /**
     * LOADED and EXPANDED carry only a file name or a playlist id; receivers take the playlist
     * itself from getCurrentPlaylist.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * SAVED follows a SAVE request and, when asked for, an EXPAND.
     */
    private static final String BROADCAST_PLAYLIST_SAVED = "com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent when a load ran to the end without a cancel but produced no playlist.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Sent for invalid input, every cancellation, a failed expansion and any failed save; a LOAD
     * that runs but yields no playlist sends NOT_LOADED instead.
     */
    private static final String BROADCAST_ERROR = "com.teldelor.devro.tamir01.Audio82297.PlaylistManager.broadcast.ERROR";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, small enough for int arithmetic before widening to long.
     */
    private static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000;  // 24 hours (in millisecs)
    // Statut:
    private static final String PREFS_NAME = "com.teldelor.devro.tamir01.Audio82297.PlaylistManager";
    /**
     * PREFS_NAME differs per class, so each manager's persisted status is independent.
     */
    private static final String PREFS_SCHEME_STATUS = "STATUS";
    // Données:
    private static Playlist currentPlaylist;

    // Variables d'exécution:
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy touch these on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistFile fileStore;
    /**
     * Set during each EXPAND that reaches the build and never cleared, so later LOAD checks and
     * onDestroy see the last expander built.
     */
    private volatile PlaylistExpander expander;
    /**
     * Read at the end of LOAD and once before EXPAND builds; SAVE never reads it.
     */
    private volatile boolean cancelRequested;

    public Audio82297_PlaylistManager() {
        // The name labels the worker thread that the IntentService starts.
        super("Audio82297_PlaylistManager");
    }

    /**
     * currentPlaylist is static: it outlives one service run, is shared in the process, and is
     * never persisted by itself.
     */
    static Playlist getCurrentPlaylist() {
        // Retourne la playlist en cours, laquelle peut être null.
        return currentPlaylist;
    }

    /**
     * Returns null unless the file opened, was neither cancelled nor failed, and was fresh enough.
     * If open ends cancelled without throwing, the status is left as the caller set it, LOADING;
     * if it ends failed, the status is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        // Replaced on every load, so onStartCommand and onDestroy cancel the newest file task
        // rather than an earlier one.
        fileStore = new PlaylistFile();
        // Nota: un maxAge inférieur ou égal à 0 signifie qu'il n'y a aucune restriction d'âge
        // maximum en fonction de la date du fichier playlist.
        if (fileStore != null) {
            // Taken before open, so time spent opening is not counted in the age.
            long now = System.currentTimeMillis();
            // FileNotFoundException is a subclass of IOException, so its catch has to come first
            // to yield NOT_FOUND.
            try {
                // load may return normally yet leave the store cancelled or failed, so both are
                // tested before the result is used.
                fileStore.load(this, fileName);
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    long age = now - fileStore.timestamp;
                    // A timestamp in the future gives a negative age and counts as stale unless
                    // maxAge <= 0. Example: with maxAge 86,400,000 and a file 90,000,000 ms old,
                    // the status is STALE and null is returned.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = fileStore.getPlaylist(this);
                        // If getPlaylist throws, this is skipped and the status becomes
                        // ERROR_LOADING instead.
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        // STALE leaves playlist null, so the caller sends NOT_LOADED.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (fileStore.hasFailed()) {
                    // A store that ends cancelled without failing sets no status here;
                    // onHandleIntent turns that case into CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // A missing file is reported by the status alone, without a stack trace.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Static so other components can query the status from their own context. Returns UNKNOWN when
     * nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // One private preferences file, shared by every instance and by any caller in the process.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_SCHEME_STATUS)) {
                // Asume que todos los valores de enum están siempre todos en uso.
                String s = prefs.getString(PREFS_SCHEME_STATUS, PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException for a stored name that matches no
                // constant.
                status = PlaylistStatus.valueOf(s);
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        // NO guarda la playlist actual en un archivo; el archivo se actualiza sólo por la llamada explícita a un método de PlaylistManager.
        // La playlist puede ser null.
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty name gives ERROR_SAVING and an error broadcast. Otherwise
     * it writes and broadcasts SAVED with the file name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean saveNeeded = playlist != null && fileName != null && !"".equals(fileName);
        if (saveNeeded) {
            // Set before the store exists, so onStartCommand and onDestroy already treat it as a
            // save when it appears.
            setStatus(PlaylistStatus.SAVING);
            // The new store replaces any earlier one as the fileStore that the cancel paths look
            // at.
            fileStore = new PlaylistFile(playlist);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent savedIntent = new Intent();
                savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(EXTRA_FILENAME, fileName);
                // The playlist is not sent; receivers get only the file name.
                sendBroadcast(savedIntent);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                // The name is passed so the error can be matched to the save request.
                broadcastError(fileName, null);
            }
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Called on the worker for each step of a job; the field is set before preferences are
     * written, so broadcastError can read it right after.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // Actualiza el estado y lo guarda en las preferencias compartidas.
        status = newStatus;
        // Each call reopens the same preferences; readStatus parses the stored name back.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_SCHEME_STATUS, newStatus.name());
                // commit() writes synchronously, so a readStatus call made right after sees the
                // new value.
                editor.commit();
            }
        }
    }

    /**
     * Both identifiers are optional; each caller passes whichever identifies its job.
     */
    private void broadcastError(String fileName, String playlistId) {
        // Emite un mensaje de transmisión advirtiendo de un problema relacionado con la playlist en el escucha interesado.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the current status field, so setStatus must run before every call here.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        // Null values are left out, so receivers have to test for an extra before using it.
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Reads the committed preferences, not the field, so it works from any component without a
     * service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        // True only while an expansion has stored EXPANDING and not yet reached a final status.
        return s == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        // Because the value persists, a process killed in the middle of a job leaves LOADING or
        // EXPANDING stored until the next setStatus call.
        return s != null && (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        // SAVING is set both by a SAVE request and by savePlaylist after an expansion.
        PlaylistStatus s = readStatus(context);
        return s != null && (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While SAVING, the file task is left to finish. Otherwise a read or write still in
        // progress is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            // Only a task still pending or running is marked; a finished store keeps its state.
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = TaskState.CANCELLED;  // cancelar las tareas de PlaylistFile, si hay.
            }
        }
        // The expander is cancelled whatever the status, unlike the file store.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();  // cancelar tareas de PlaylistExpander si hay.
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // An intent with no action, or with an unknown one, matches no branch and does
            // nothing.
            final String action = intent.getAction();
            // Carga playlist desde almacenamiento interno:
            if (ACTION_LOAD.equals(action)) {
                // Stored before the name is checked, so an invalid request passes through LOADING
                // on its way to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives the 24-hour default; sending 0L turns the age check off.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
                boolean parametersValid = fileName != null && !"".equals(fileName);
                if (parametersValid) {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Any of three sources counts as a cancel: the flag set by onStartCommand, or
                    // cancellation marked on the file store or on the expander.
                    if (cancelRequested || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // The cancel outranks the load result: a playlist read before the cancel
                        // is dropped, and the current one is kept.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else {
                        if (playlist != null) {
                            if (playlist != null) {
                                // Devuelve la playlist al escucha por transmisión.
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced only on a successful load.
                                setCurrentPlaylist(playlist);
                                loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                                sendBroadcast(loadedIntent);
                            }
                        }
                        else {
                            // Reached for NOT_FOUND, STALE or ERROR_LOADING; the status extra tells
                            // which.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // No later step resets status, so this extra is exactly the value
                            // loadPlaylist left.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            // Same file name as the request, so receivers can match the reply to
                            // it.
                            notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                }
                else {
                    // Both a null and an empty name end here; a null name is left out of the error
                    // broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }

            // Expande una playlist:
            else if (ACTION_EXPAND.equals(action)) {
                // Without a current playlist this ends with ERROR_EXPANDING before any extras are
                // read.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistIn = getCurrentPlaylist();
                // playlistId keeps the input's id for the later error broadcasts.
                String playlistId = null;
                if (playlistIn != null) {
                    playlistId = playlistIn.getId();
                }
                else {
                    // There is nothing to expand without a current playlist, so no id or file name
                    // goes with the error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Matrices con recursos integrados:
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                // Used only for saving; the expansion itself works from the current playlist.
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A null or empty file name turns saving off.
                final boolean saveAfterExpanding = fileName != null && !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // Stays null unless build runs and returns a playlist.
                Playlist playlistOut = null;
                // Checked only once, before building; a cancel during the build is caught below
                // through expander.isCancelled().
                if (cancelRequested) {
                    // Unlike LOAD, the playlist id goes with the cancel error, so listeners can
                    // tell which playlist was affected.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // playlistIn is non-null here, because the null case returned above.
                    broadcastError(null, playlistIn.getId());
                    return;
                }
                else {
                    // Expande la matriz de contenidos de la playlist integrada de entrada:
                    if (playlistIn != null) {
                        // Inicializa el gestor de expansión:
                        final Resources resources = getResources();
                        // If resources are null, nothing is built and playlistOut stays null.
                        if (resources != null) {
                            // Stored in the field before the arrays are read, so a cancel that
                            // arrives from here on reaches this expander.
                            expander = new PlaylistExpander(playlistIn.getId(), playlistIn.getName());
                            if (expander != null) {
                                // Lee recursos integrados:
                                final String[] files =  resources.getStringArray(filesResId);
                                // All four ids, files included, must be supplied. The default 0
                                // names no resource, and getStringArray throws
                                // Resources.NotFoundException for it.
                                final String[] titles =  resources.getStringArray(titlesResId);
                                final String[] descriptions =  resources.getStringArray(descriptionsResId);
                                // The input's tracks are added first and the resource tracks after
                                // them, and the input's description is carried over.
                                final String[] trackTypes =  resources.getStringArray(trackTypesResId);
                                // Genera la playlist expandida:
                                playlistOut = expander
                                        .addTracks(playlistIn.getTracks())
                                        .setDescription(playlistIn.getDescription())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                }
                // Checked before playlistOut, so a cancel that arrived while building wins even if
                // build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (playlistOut != null) {
                    // Set before saving, so a save that follows moves the status on to SAVING and
                    // then to SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlistOut != null) {
                        // Devuelve la nueva playlist expandida al escucha de transmisión:
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast, so a listener reading the current
                        // playlist gets the expanded one.
                        setCurrentPlaylist(playlistOut);
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlistOut.getId());
                        sendBroadcast(expandedIntent);
                    }
                    // Saving follows the EXPANDED broadcast, so listeners receive EXPANDED first,
                    // then SAVED or ERROR.
                    if (saveAfterExpanding) {
                        // Saves playlistOut, which is now also the current playlist, under the
                        // requested name.
                        savePlaylist(playlistOut, fileName);  // guarda una copia de la playlist en el almacenamiento interno, si es necesario.
                    }
                }
                else {
                    // Reached when resources were unavailable or build returned null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }

            // Guarda una playlist:
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING when it rejects its inputs.
                setStatus(PlaylistStatus.SAVING);
                // The current playlist as it is at this moment is saved, including one that an
                // earlier expansion produced.
                Playlist playlist = getCurrentPlaylist();       // contenido de esta playlist a guardar.
                // Passed on as received; savePlaylist rejects a null or empty name with
                // ERROR_SAVING.
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, fileName);
            }

            // Cancela una tarea de carga, expansión o guardado:
            else if (ACTION_CANCEL.equals(action)) {
                // onStartCommand() ya gestiona la cancelación: fija cancelRequested en TRUE y detiene el servicio.
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, while onHandleIntent takes queued intents
     * one at a time on the worker thread. A cancel queued behind a running task would only be
     * handled after that task ends, so it acts here. cancelRequested stays true for the rest of
     * this instance's life.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intercepta la cancelación antes de que el intento llegue a la cola de onHandleIntent().
        if (intent != null) {
            // Only the action is inspected here; a cancel's extras are ignored.
            final String action = intent.getAction();
            if (action != null) {
                if (ACTION_CANCEL.equals(action)) {
                    cancelRequested = true;
                    // A save in progress is never marked cancelled, matching onDestroy, so a
                    // running save can finish.
                    if (status != PlaylistStatus.SAVING && fileStore != null) {
                        fileStore.state = TaskState.CANCELLED;
                    }
                    // Called without checking the expander's state, unlike onDestroy.
                    if (expander != null) {
                        expander.cancel();
                    }
                    // Ends the service; onDestroy then cancels running tasks, and the worker's
                    // looper quits, dropping queued intents.
                    stopSelf();
                }
            }
        }
        // The cancel intent is still passed on and reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
