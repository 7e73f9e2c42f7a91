/*
 * Turns the load-result broadcasts into state changes on the owning AudioCacheService and then
 * re-broadcasts each result. A result counts only when its FILENAME extra equals
 * service.loadingFile, so replies for a file the service no longer waits on are dropped. Every
 * accepted result clears loading and resets loadingFile to empty, which lets startLoad accept that
 * file again.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if ("com.teldelor.devro.tamir01.AudioCacheLoader.broadcast.LOADED".equals(action)) {

            final String file = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FILENAME");

            if (file != null && file.equals(service.loadingFile)) {

                service.loadedFile = file;
                // The parceled map replaces the whole cache, so a listener is attached to this new
                // object below, before the LOADED broadcast goes out.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.teldelor.devro.tamir01.extra.AUDIO_CACHE");

                // If this file was also queued as pending, the queue is emptied so the saver
                // receiver does not start the same load a second time.
                if(file.equals(service.pendingFile)) {
                    service.pendingFile = "";
                }
                service.cache.setListener(new CacheLoadedListener(this));
                service.broadcastLoaded(file);
                service.loading = false;
                service.loadingFile = "";
            }

        } else if ("com.teldelor.devro.tamir01.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {

            final String file = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FILENAME");

            if (file != null && file.equals(service.loadingFile)) {

                service.broadcastCancelled(file);
                service.loading = false;
                service.loadingFile = "";
            }

        } else if ("com.teldelor.devro.tamir01.AudioCacheLoader.broadcast.ERROR".equals(action)) {

            final String file = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FILENAME");

            if (file != null && file.equals(service.loadingFile)) {

                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
