/*
 * Reads one track's tags off the UI thread. doInBackground picks a data source from the first
 * parameter, hands the retriever to MetadataLoaderTask.readTags, and always releases it.
 * onPostExecute then passes the TrackInfo to the listener unless the task was cancelled;
 * cancelling also drops the listener reference.
 */
package com.teldelor.devro.tamir01;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * A background task that extracts the tags of a track that is neither an asset nor a live stream:
 * a local path or the http(s) URL of a file. The result is a TrackInfo, the empty one on errors.
 **/
public final class FileInfoTask extends AsyncTask<String, Void, TrackInfo>
        implements AudioLoadTask {

    /**
     * Set to null by onCancelled, so a cancelled task neither calls the receiver nor keeps it
     * reachable.
     */
    private TrackInfoListener2 listener;

    public FileInfoTask(TrackInfoListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackInfo doInBackground(String... params) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            String uri = params[0];
            if (uri.startsWith("http://") || uri.startsWith("https://"))
                mmr.setDataSource(uri, new HashMap<String, String>());
            else
                mmr.setDataSource(uri.startsWith("file://") ? uri.substring(7) : uri);
            return MetadataLoaderTask.readTags(mmr);
        } catch (RuntimeException ex) {
            // No path, or a file that does not exist, cannot be read or holds no media.
            ex.printStackTrace();
        } finally {
            // Runs on success and on failure, after readTags has produced its result.
            MetadataLoaderTask.release(mmr);
        }
        return TrackInfo.empty();
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(TrackInfo result) {
        // A null listener is tested as well as cancellation, so a task cancelled after its
        // background work ends delivers nothing.
        if (!isCancelled() && (listener != null))
            listener.onTrackInfo(result);
    }
}
