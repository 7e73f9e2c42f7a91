/*
 * Background service that owns the audio cache map, answers queries about it, and hands work to a
 * downloader, a cache saver and a cache loader through startService. Results come back as
 * broadcasts to the three receivers registered in onCreate, which write into this service's
 * package-private fields. The InfoLoadTask methods forward to cache and return empty values once
 * onDestroy has set it to null. Switching caches goes through pendingFile: requestAudio saves the
 * loaded cache first, and the saver receiver then loads the pending one.
 */
package com.teldelor.devro.tamir01;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements InfoLoadTask {

    /**
     * True from startLoad until the loader receiver accepts a matching result; reset in onCreate
     * and onDestroy.
     */
    boolean loading;

    /**
     * File the current map came from; empty until a load succeeds, and used as the save target by
     * requestAudio and onDestroy.
     */
    String loadedFile = "";
    /**
     * File a load is running for, or empty; startLoad ignores a second request for the same file
     * while it is set.
     */
    String loadingFile;

    boolean saving;
    /**
     * File a save is running for, or empty; matched against the saver receiver's results and new
     * startSave calls.
     */
    String savingFile;

    /**
     * Starts as a fresh map; the loader receiver replaces it with the parceled one it receives,
     * and startSave casts it back to AudioCacheMap to send it.
     */
    InfoLoadTask cache = new AudioCacheMap();
    /**
     * File to load once the current save ends; empty means nothing is queued.
     */
    String pendingFile = "";

    /**
     * Set through setListener and only stored here; it is not passed on to cache.
     */
    CacheListener listener;

    private final Handler handler = new Handler();
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    public AudioCacheService() {}


    @Override
    public void onCreate() {

        // A missing map or the EMPTY instance is replaced before the listener is attached, so
        // EMPTY never receives this service's listener.
        if(this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap();
        }
        this.cache.setListener(new CacheMapListener(this));

        // The null checks make each receiver get created and registered only once.
        if(downloaderReceiver == null) {
            IntentFilter ifFilter = new IntentFilter("com.teldelor.devro.tamir01.FileDownloader.broadcast.DOWNLOADED");
            ifFilter.addAction("com.teldelor.devro.tamir01.FileDownloader.broadcast.DOWNLOADING");
            ifFilter.addAction("com.teldelor.devro.tamir01.FileDownloader.broadcast.CANCELLED");
            ifFilter.addAction("com.teldelor.devro.tamir01.FileDownloader.broadcast.ERROR");
            ifFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if(downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, ifFilter);
            }
        }

        if(saverReceiver == null) {
            IntentFilter ifFilter = new IntentFilter("com.teldelor.devro.tamir01.AudioCacheSaver.broadcast.SAVED");
            ifFilter.addAction("com.teldelor.devro.tamir01.AudioCacheSaver.broadcast.CANCELLED");
            ifFilter.addAction("com.teldelor.devro.tamir01.AudioCacheSaver.broadcast.ERROR");
            ifFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if(saverReceiver != null) {
                registerAppReceiver(saverReceiver, ifFilter);
                // The save and load flags start cleared once their receiver is listening, so no
                // stale state blocks the first startSave or startLoad.
                saving = false;
                savingFile = "";
            }
        }

        if(loaderReceiver == null) {
            IntentFilter ifFilter = new IntentFilter("com.teldelor.devro.tamir01.AudioCacheLoader.broadcast.LOADED");
            ifFilter.addAction("com.teldelor.devro.tamir01.AudioCacheLoader.broadcast.CANCELLED");
            ifFilter.addAction("com.teldelor.devro.tamir01.AudioCacheLoader.broadcast.ERROR");
            ifFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if(loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, ifFilter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * From TIRAMISU the flag-taking overload marks the receivers as not exported, so broadcasts
     * from other apps do not reach them; older versions use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // START and SET_ITEM do nothing, and an unmatched action reaches the same return value.
        final String action = intent.getAction();

        if(action.equals("com.teldelor.devro.tamir01.AudioCache.action.START")) {

        } else if (action.equals("com.teldelor.devro.tamir01.AudioCache.action.SAVE_CACHE")) {

            String file = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FILENAME");

            // A missing or empty FILENAME falls back to the default cache file name, so SAVE_CACHE
            // and LOAD_CACHE with no extra share that file.
            if (file == null || file.length() == 0) {
                file = "com.teldelor.devro.tamir01_cache.dat";
            }

            startSave(file);


        } else if (action.equals("com.teldelor.devro.tamir01.AudioCache.action.LOAD_CACHE")) {

            String file = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FILENAME");
            if (file == null || file.length() == 0) {
                file = "com.teldelor.devro.tamir01_cache.dat";
            }
            startLoad(file);


        } else if (action.equals("com.teldelor.devro.tamir01.AudioCache.action.SET_ITEM")) {

        } else if (action.equals("com.teldelor.devro.tamir01.AudioCache.action.DOWNLOAD")) {

            final String url = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FROM_URI");
            // Both flags default to false, so a plain DOWNLOAD intent reuses an existing file and
            // asks for no autoplay.
            final boolean overwrite = intent.getBooleanExtra("com.teldelor.devro.tamir01.extra.OVERWRITE", false);
            final boolean autoplay = intent.getBooleanExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", false);
            download(url, overwrite, autoplay);

        } else if (action.equals("com.teldelor.devro.tamir01.AudioCache.action.DELETE")) {

            final String url = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FROM_URI");
            deleteCachedFile(url);
        }

        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redeliver this command.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onDestroy() {
        if(downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if(saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }

        if(loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }

        // Saves the map back to the file it was loaded from; startSave ignores an empty
        // loadedFile, so nothing is saved if no load ever succeeded. This runs before cache is
        // cleared because startSave reads cache.
        startSave(loadedFile);

        if(cache != null) {
            // With cache gone, every forwarding method below returns its empty default.
            cache.setListener(null);
        }
        cache = null;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * On a null cache the query methods return NONE, an empty item, an empty string or false, and
     * the setters do nothing.
     */
    @Override
    public final CacheState getStatus(String url) {

        return (cache != null)? cache.getStatus(url) : CacheState.NONE;
    }

    @Override
    public final CacheItem getItem(String url) {

        return (cache != null)? cache.getItem(url) : CacheItem.empty();
    }

    @Override
    public final String getDirectory() {
        return (cache != null)? cache.getDirectory() : "";
    }

    @Override
    public final String getExtension(String url) {
        return (cache != null)? cache.getExtension(url) : "";
    }

    @Override
    public final String makePath(String url) {
        return (cache != null)? cache.makePath(url) : "";
    }

    @Override
    public final String getPath(String url) {
        return (cache != null)? cache.getPath(url) : "";
    }

    @Override
    public final boolean hasFile(String url) {
        return (cache != null) ? cache.hasFile(url) : false;
    }
    @Override
    public final boolean isCached(String url) {
        return cache != null ? cache.isCached(url) : false;
    }
    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setProgress(String url, int progress) {
        if(cache != null) {
            cache.setProgress(url, progress);
        }
    }

    @Override
    public final void setProgressStatus(String url, int progress, CacheState status) {
        if(cache != null) {
            cache.setProgressStatus(url, progress, status);
        }
    }

    @Override
    public final void setStatus(String url, CacheState status) {
        if(cache != null) {
            cache.setStatus(url, status);
        }
    }


    @Override
    public final void setDownloaded(String url, boolean downloaded) {
        if(cache != null) {
            cache.setDownloaded(url, downloaded);
        }
    }

    @Override
    public final void setPath(String url, String path) {
        if(cache != null) {
            cache.setPath(url, path);
        }
    }

    final void broadcastDownloaded(String uri, String path, boolean autoplay) {

        Intent data = new Intent();
        data.setAction("com.teldelor.devro.tamir01.AudioCache.broadcast.DOWNLOADED");
        data.addCategory(Intent.CATEGORY_DEFAULT);

        data.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", uri);
        data.putExtra("com.teldelor.devro.tamir01.extra.TO_PATH", path);
        data.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", autoplay);
        sendBroadcast(data);
    }

    final void broadcastDownloading(String uri, String path) {

        Intent data = new Intent();
        data.setAction("com.teldelor.devro.tamir01.AudioCache.broadcast.DOWNLOADING");
        data.addCategory(Intent.CATEGORY_DEFAULT);
        data.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", uri);
        data.putExtra("com.teldelor.devro.tamir01.extra.TO_PATH", path);
        sendBroadcast(data);
    }

    final void broadcastDeleted(String uri, String path) {

        Intent data = new Intent();
        data.setAction("com.teldelor.devro.tamir01.AudioCache.broadcast.DELETED");
        data.addCategory(Intent.CATEGORY_DEFAULT);
        data.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", uri);
        data.putExtra("com.teldelor.devro.tamir01.extra.TO_PATH", path);
        sendBroadcast(data);
    }

    /**
     * broadcastErrorMessage, broadcastErrorFile and broadcastError share the ERROR action and
     * differ only in extras: message plus file, file only, or an empty file.
     */
    final void broadcastErrorMessage(String path, String message) {

        Intent data = new Intent();
        data.setAction("com.teldelor.devro.tamir01.AudioCache.broadcast.ERROR");
        data.addCategory(Intent.CATEGORY_DEFAULT);
        data.putExtra("com.teldelor.devro.tamir01.extra.ERROR_MESSAGE", message);
        data.putExtra("com.teldelor.devro.tamir01.extra.FILE", path);
        sendBroadcast(data);
    }

    final void broadcastErrorFile(String path) {

        Intent data = new Intent();
        data.setAction("com.teldelor.devro.tamir01.AudioCache.broadcast.ERROR");
        data.addCategory(Intent.CATEGORY_DEFAULT);
        data.putExtra("com.teldelor.devro.tamir01.extra.FILE", path);
        sendBroadcast(data);
    }
    final void broadcastError() {

        Intent data = new Intent();
        data.setAction("com.teldelor.devro.tamir01.AudioCache.broadcast.ERROR");
        data.addCategory(Intent.CATEGORY_DEFAULT);
        data.putExtra("com.teldelor.devro.tamir01.extra.FILE", "");
        sendBroadcast(data);
    }

    final void broadcastCancelled(String file) {

        Intent data = new Intent();
        data.setAction("com.teldelor.devro.tamir01.AudioCache.broadcast.CANCELLED");
        data.addCategory(Intent.CATEGORY_DEFAULT);
        data.putExtra("com.teldelor.devro.tamir01.extra.FILENAME", file);
        sendBroadcast(data);
    }

    final void broadcastLoaded(String file) {

        Intent data = new Intent();
        data.setAction("com.teldelor.devro.tamir01.AudioCache.broadcast.LOADED");
        data.addCategory(Intent.CATEGORY_DEFAULT);
        data.putExtra("com.teldelor.devro.tamir01.extra.FILENAME", file);
        sendBroadcast(data);
    }

    final void broadcastSaved(String file) {

        Intent data = new Intent();
        data.setAction("com.teldelor.devro.tamir01.AudioCache.broadcast.SAVED");
        data.addCategory(Intent.CATEGORY_DEFAULT);
        data.putExtra("com.teldelor.devro.tamir01.extra.FILENAME", file);
        sendBroadcast(data);
    }

    /**
     * The state travels by its enum name, which CacheState.valueOf can turn back into the
     * constant.
     */
    final void broadcastStatusChange(String url, CacheState state) {

        Intent data = new Intent();
        data.setAction("com.teldelor.devro.tamir01.AudioCache.broadcast.STATUS_CHANGE");
        data.addCategory(Intent.CATEGORY_DEFAULT);
        data.putExtra("com.teldelor.devro.tamir01.extra.STATUS", state.name());
        data.putExtra("com.teldelor.devro.tamir01.extra.FILE", url);
        sendBroadcast(data);
    }


    /**
     * Does nothing if file is empty, cache is null, or a load of the same file is running. Loading
     * is marked before startService so the result broadcast finds loadingFile already set, and a
     * matching pendingFile is cleared because it is now being served. Example: with loadingFile
     * "a.dat", startLoad("b.dat") replaces loadingFile, and the loader receiver then ignores any
     * result for a.dat.
     */
    final void startLoad(String file) {

        if (file != null && file.length() > 0 && cache != null && !file.equals(loadingFile)) {

            final Intent loadIntent = new Intent(this, AudioCacheLoader.class);
            loadIntent.putExtra("com.teldelor.devro.tamir01.extra.FILENAME", file);

            loading = true;
            loadingFile = file;
            startService(loadIntent);
            if(file.equals(pendingFile)) {
                pendingFile = "";
            }
        }
    }

    /**
     * Sends the whole map as a parcelable extra, which needs cache to be an AudioCacheMap because
     * of the cast. The guards match startLoad's: an empty file, a null cache or a running save of
     * the same file make it a no-op.
     */
    private void startSave(String file) {

        if (file != null && file.length() > 0 && cache != null && !file.equals(savingFile)) {

            final Intent saveIntent = new Intent(this, AudioCacheSaver.class);
            saveIntent.putExtra("com.teldelor.devro.tamir01.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            saveIntent.putExtra("com.teldelor.devro.tamir01.extra.FILENAME", file);

            saving = true;
            savingFile = file;
            startService(saveIntent);
        }
    }

    // Saves the currently loaded cache first; the requested one is loaded once saving ends
    public final void requestAudio(String file) {

        if(file != null && file.length() > 0) {

            if (loadedFile != null && loadedFile.length() != 0) {
                if (!file.equals(loadedFile)) {

                    // pendingFile is set before startSave so the saver receiver sees it; if
                    // startSave declines because that save is already running, the pending file
                    // still loads when it ends.
                    pendingFile = file;
                    startSave(loadedFile);

                } else {
                    // Asking for the cache that is already loaded drops any earlier pending
                    // request instead of reloading.
                    pendingFile = "";
                }
            } else {
                // With no cache loaded yet there is nothing to save, so the file loads straight
                // away.
                startLoad(file);
            }
        }
    }

    /**
     * Only an entry in DOWNLOADING state is cancelled, by sending CANCEL to the downloader; a
     * QUEUED entry is left as it is.
     */
    public final void cancelDownload(String uri) {

        if (cache != null && uri != null && uri.length() > 0) {

            CacheState status = cache.getStatus(uri);

            if (status == CacheState.QUEUED) {

            } else if (status == CacheState.DOWNLOADING) {

                Intent intent = new Intent("com.teldelor.devro.tamir01.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", uri);
                startService(intent);
            }
        }
    }

    /**
     * Returns true whenever uri has a file entry and the network check passes, even if the path is
     * empty or the deletion runs later in FileDeleteTask with DeleteCallback. If the file is
     * already gone, the entry is reset directly to not downloaded and READY.
     */
    public final boolean deleteCachedFile(String uri) {
        if (cache != null && uri != null && uri.length() > 0 && NetworkPreferences.isAvailable()) {

            if (cache.hasFile(uri)) {

                final String path = cache.getPath(uri);

                if(path != null && path.length() > 0) {

                    File file = new File(path);
                    if (file.exists()) {

                        new FileDeleteTask(new DeleteCallback(this, uri, path)).execute(path);

                    } else {
                        cache.setDownloaded(uri, false);
                        cache.setStatus(uri, CacheState.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Unless overwrite is set, an entry whose file still exists is marked READY and announced with
     * ALREADY_IN_CACHE instead of being fetched again. Otherwise, with the network available, the
     * entry becomes QUEUED, the directory is created, a new path is stored and the downloader
     * starts. Returns false for a null cache, an empty uri or no network.
     */
    public final boolean download(String uri, boolean overwrite, boolean autoplay) {

        if (cache != null && uri != null && uri.length() > 0) {

            if(!overwrite) {
                if(cache.hasFile(uri)) {

                    final String path = cache.getPath(uri);
                    if(new File(path).exists()) {

                        cache.setStatus(uri, CacheState.READY);

                        Intent intent = new Intent();
                        intent.setAction("com.teldelor.devro.tamir01.AudioCache.broadcast.ALREADY_IN_CACHE");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", uri);
                        intent.putExtra("com.teldelor.devro.tamir01.extra.TO_PATH", path);
                        intent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", autoplay);
                        sendBroadcast(intent);
                        return true;
                    }
                }
            }

            if (NetworkPreferences.isAvailable()) {

                cache.setStatus(uri, CacheState.QUEUED);
                File cacheDir = new File(cache.getDirectory());
                cacheDir.mkdirs();

                final String path = cache.makePath(uri);

                cache.setPath(uri, path);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.teldelor.devro.tamir01.extra.FROM_URI", uri);
                intent.putExtra("com.teldelor.devro.tamir01.extra.TO_PATH", cache.getPath(uri));
                intent.putExtra("com.teldelor.devro.tamir01.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", autoplay);
                intent.putExtra("com.teldelor.devro.tamir01.extra.OVERWRITE", false);

                ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.teldelor.devro.tamir01.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

                startService(intent);
                return true;
            }
        }
        return false;
    }
}
