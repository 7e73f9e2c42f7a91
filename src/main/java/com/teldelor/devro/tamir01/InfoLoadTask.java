/*
 * Contract of a url-keyed download cache. Callers query an entry's status, path and downloaded
 * flag and write progress and state through the setters, which create missing entries; a single
 * listener hears of status changes. getExtension and makePath derive names from the url alone,
 * while getPath returns what setPath stored.
 */
package com.teldelor.devro.tamir01;

/**
 * The download cache: one entry per url, with its status, downloaded flag, file path and resume
 * position. Implemented by AudioCacheMap and, passing each call on, by AudioCacheService.
 */
public interface InfoLoadTask {

    /** The entry's status; NONE when there is no entry. */
    CacheState getStatus(String url);

    /** The entry, or CacheItem.empty() when there is none. */
    CacheItem getItem(String url);

    /**
     * The directory that makePath's paths lie in.
     */
    String getDirectory();

    /** The extension of the url's file name, without the dot; "" when it has none. */
    String getExtension(String url);

    /** The path in the cache directory where the url's file is written. */
    String makePath(String url);

    /** The entry's stored path; "" when there is no entry or no path. */
    String getPath(String url);

    /** True when the entry exists and is marked downloaded. */
    boolean hasFile(String url);

    /** True when the url has an entry. */
    boolean isCached(String url);

    /** One listener, told of status changes; null clears it. */
    void setListener(CacheListener listener);

    /** The setters create the entry when it is missing. */
    void setProgress(String url, int progress);

    /**
     * Sets an entry's progress and status in one call instead of two.
     */
    void setProgressStatus(String url, int progress, CacheState status);

    void setStatus(String url, CacheState status);

    void setDownloaded(String url, boolean downloaded);

    void setPath(String url, String path);
}
