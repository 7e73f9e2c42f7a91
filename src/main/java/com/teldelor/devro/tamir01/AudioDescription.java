/*
 * Classifies a playlist track by where it lives. An explicit token wins when it names a constant;
 * otherwise the type is inferred from the URI.
 */
package com.teldelor.devro.tamir01;

/**
 * Type of a track, from its entry in a screen's _track_types array: "asset" (a file in the
 * screen's asset folder), "remote" (a file at a URL, which may be downloaded) or "stream" (a live
 * stream, never downloaded).
 */
enum AudioDescription {
    ASSET, REMOTE, STREAM;

    /**
     * Parses a track-type token. An unknown or empty token is read from the file instead: a URL
     * is a remote file, anything else an asset.
     */
    static AudioDescription fromToken(String token, String uri) {
        for (AudioDescription type : values()) {
            // Matching ignores case, so "Remote" and "REMOTE" both select REMOTE; a null token
            // matches nothing.
            if (type.name().equalsIgnoreCase(token)) return type;
        }
        // For example, a uri containing "://" gives REMOTE, while "song.mp3" or null gives ASSET.
        return (uri != null && uri.contains("://")) ? REMOTE : ASSET;
    }

    boolean isLiveStream() {
        return this == STREAM;
    }

    /**
     * True when the track is already on the device and needs no download.
     */
    boolean isLocal() {
        return this == ASSET;
    }
}
