/*
 * An immutable value holding the seven fields that RemoteInfoTask parses from a status page, in
 * the page's order. Only the constructor sets them, so an instance never changes after the task
 * hands it to the UI thread. empty() returns one shared all-zero instance with an empty title.
 * Because callers compare by identity, a parsed page whose values are all zero is still treated as
 * real data.
 */
package com.teldelor.devro.tamir01;

/**
 * The statistics of a live stream, as its server's status page gives them. The shared empty()
 * instance stands for no data; callers compare it by identity.
 **/
final class StreamStats {

    /**
     * Created once when the class loads; a separately built all-zero StreamStats is never == to
     * it.
     */
    private static final StreamStats EMPTY = new StreamStats(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * The values come in the order of the status page. A status of 0 means offline, anything else
     * online. A null song title is kept as "".
     **/
    StreamStats(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle != null ? songTitle : "";
    }

    static StreamStats empty() {
        return EMPTY;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getStatus() {
        return status;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    String getSongTitle() {
        return songTitle;
    }
}
