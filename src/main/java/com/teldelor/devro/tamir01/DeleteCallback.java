/*
 * Carries the service, entry URI and file path of one delete request, so its result can update
 * that entry.
 */
package com.teldelor.devro.tamir01;

/**
 * Ends a cached file's deletion on the main thread: a deleted file leaves its entry not downloaded
 * and READY, as when the file was already gone, and DELETED is broadcast; otherwise ERROR.
 */
final class DeleteCallback {

    private final AudioCacheService service;
    private final String uri;
    private final String path;

    DeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    void onDeleteFinished(boolean deleted) {
        if (deleted) {
            service.setDownloaded(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        } else {
            // A failed delete changes no cache state and reports the path rather than the uri.
            service.broadcastErrorMessage(path, "Could not delete " + path);
        }
    }
}
