/*
 * Fixed cache and download switches read through static calls. Because each method returns a
 * constant, changing a default means editing its return value here.
 */
package com.teldelor.devro.tamir01;

/**
 * Cache and download settings. The app has no settings screen and these calls take no Context, so
 * each returns a fixed default; these defaults are choices.
 */
final class NetworkPreferences {

    private NetworkPreferences() {}

    /** Gates downloads and deletes. True: FileDownloader reports real network failures itself. */
    static boolean isAvailable() {
        return true;
    }

    /** True: downloaded items still in use keep their downloaded flag; false clears every flag. */
    static boolean isKeepCacheEnabled() {
        return true;
    }

    /** False: queued entries are not downloaded again without a request. */
    static boolean isAutoCacheEnabled() {
        return false;
    }
}
