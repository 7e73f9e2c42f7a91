/*
 * Mirrors the downloader's broadcasts into the owning service's cache and re-broadcasts them under
 * the cache's own actions. Each branch acts only when FROM_URI is non-empty and
 * cache.isCached(from) is true; other broadcasts are ignored. DOWNLOADED passes the AUTOPLAY flag
 * on to broadcastDownloaded.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if ("com.teldelor.devro.tamir01.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

            final String from = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FROM_URI");

            // cache is read without a null check; onDestroy unregisters this receiver before it
            // sets cache to null.
            if (from != null && from.length() > 0 && service.cache.isCached(from)) {

                final String to = intent.getStringExtra("com.teldelor.devro.tamir01.extra.TO_PATH");

                service.cache.setStatus(from, CacheState.DOWNLOADING);
                service.broadcastDownloading(from, to);
            }
        }

        // A plain if rather than else-if, but the actions differ, so at most one branch runs.
        if ("com.teldelor.devro.tamir01.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

            final String from = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FROM_URI");

            if (from != null && from.length() > 0 && service.cache.isCached(from)) {

                final String to = intent.getStringExtra("com.teldelor.devro.tamir01.extra.TO_PATH");

                // The entry is updated before the broadcast, so components reacting to DOWNLOADED
                // find the cache already changed.
                service.cache.setDownloaded(from, true);
                service.cache.setStatus(from, CacheState.DOWNLOADED);

                final boolean autoplay = intent.getBooleanExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", false);
                service.broadcastDownloaded(from, to, autoplay);
            }

        } else if ("com.teldelor.devro.tamir01.FileDownloader.broadcast.CANCELLED".equals(action)) {

            final String from = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FROM_URI");

            if (from != null && from.length() > 0 && service.cache.isCached(from)) {
                // A cancel only updates the status; nothing is broadcast.
                service.cache.setStatus(from, CacheState.CANCELLED);
            }

        } else if ("com.teldelor.devro.tamir01.FileDownloader.broadcast.ERROR".equals(action)) {

            final String from = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FROM_URI");

            if (from != null && from.length() > 0 && service.cache.isCached(from)) {

                // Without a message, broadcastError sends ERROR with an empty FILE.
                service.cache.setStatus(from, CacheState.ERROR);

                final String message = intent.getStringExtra("com.teldelor.devro.tamir01.extra.ERROR_MESSAGE");

                if (message != null && message.length() > 0) {
                    service.broadcastErrorFile(message);
                } else {
                    service.broadcastError();
                }
            }

        }
    }
}
