/*
 * Callback interface with one method for live-stream statistics.
 */
package com.teldelor.devro.tamir01;

/**
 * Receives the statistics of a live stream from a RemoteInfoTask, on the UI thread.
 **/
interface MetadataCallback2 {

    void onStreamInfo(StreamStats stats);
}
