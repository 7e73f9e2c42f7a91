package com.teldelor.devro.tamir01;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * A background task that asynchronously extracts track information
 * from the asset assigned to it.  The information is exposed as a
 * TrackInfo object.
 **/
public final class MetadataLoaderTask extends AsyncTask<AssetFileDescriptor, Void,
        TrackInfo> implements AudioLoadTask {

    // Listener that handles events from this class
    private TrackInfoListener2 listener;

    /**
     * Initializes a new instance of this class.
     * @param listener Listener that handles task events
     **/
    public MetadataLoaderTask(TrackInfoListener2 listener) {
        this.listener = listener;
    }

    /**
     * Extracts metadata from the asset provided as argument.
     * This work is done off the UI thread.
     * @param    params    Asset to extract the metadata from
     * @return    A TrackInfo object with the info extracted from the asset,
     *            or the empty TrackInfo object in case of errors.
     **/
    @Override
    protected final TrackInfo doInBackground(AssetFileDescriptor... params) {
        // Attempts to get metadata from the file.
        MediaMetadataRetriever mmr =
                new MediaMetadataRetriever();

        // Only the first descriptor is read. A null descriptor yields the empty result without
        // touching the retriever's data source.
        if (params[0] != null) {
            try {
                // The offset and length limit reading to this asset's own byte range within its
                // file.
                mmr.setDataSource(params[0].getFileDescriptor(),
                        params[0].getStartOffset(), params[0].getLength());
                return readTags(mmr);
            }
            catch (IllegalArgumentException ex) {
                // Method arguments have wrong values or there's no file source set.
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                // File does not exist, cannot be read or does not match input type.
                ex.printStackTrace();
            } finally {
                // Runs on every path, including the successful return from the builder.
                release(mmr);
            }
        }

        // Reached on null input or a caught runtime error, so callers get the empty object rather
        // than null.
        return TrackInfo.empty();
    }

    /**
     * Reads the tags from a retriever whose data source is set. FileInfoTask reads files the same
     * way.
     **/
    static TrackInfo readTags(MediaMetadataRetriever mmr) {
        return new TrackMetadataBuilder()
                .setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .build();
    }

    /**
     * Frees the retriever. Since API 29 release() declares an IOException, which leaves no
     * result to correct here.
     **/
    static void release(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Implements event handler for this task's cancellation process.
     **/
    @Override
    protected final void onCancelled() {
        // Frees the listener.
        listener = null;
    }

    /**
     * Implements event handler for the completion of this task.
     * @param result    Object resulting from the task's process
     **/
    @Override
    protected final void onPostExecute(TrackInfo result) {
        // Delivers nothing once cancelled or when no listener is set; onCancelled clears the
        // listener.
        if (!isCancelled() && (listener != null)) {
            // Let the subscriber know the task is done.
            listener.onTrackInfo(result);
        }
    }
}
