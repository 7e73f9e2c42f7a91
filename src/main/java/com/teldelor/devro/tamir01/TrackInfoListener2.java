/*
 * One-method callback through which tasks deliver a finished TrackInfo.
 */
package com.teldelor.devro.tamir01;

/**
 * Receives the tags of an asset or a file from a MetadataLoaderTask or a FileInfoTask, on the UI
 * thread.
 **/
interface TrackInfoListener2 {

    void onTrackInfo(TrackInfo info);
}
