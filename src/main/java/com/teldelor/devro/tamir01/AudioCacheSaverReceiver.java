/*
 * Handles the save-result broadcasts for the owning AudioCacheService and drives the
 * save-then-load switch begun by requestAudio. A result is accepted only when its FILENAME extra
 * equals service.savingFile. Saved, cancelled and error results each re-broadcast their outcome,
 * clear saving and savingFile, and then start loading any pendingFile, so a requested cache is
 * loaded whether or not the save succeeded.
 */
package com.teldelor.devro.tamir01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if("com.teldelor.devro.tamir01.AudioCacheSaver.broadcast.SAVED".equals(action)) {

            final String file = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FILENAME");

            // Results for an earlier save are dropped here once a later startSave with a different
            // file has overwritten savingFile.
            if(file != null && file.equals(service.savingFile)) {

                service.broadcastSaved(file);
                service.saving = false;
                service.savingFile = "";

                if(service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.startLoad(service.pendingFile);
                    // startLoad already clears a matching pendingFile; this reset also covers the
                    // case where startLoad refused the file, for example because it is already
                    // loadingFile or cache is null.
                    service.pendingFile = "";
                }
            }

        } else if("com.teldelor.devro.tamir01.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {

            final String file = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FILENAME");

            if(file != null && file.equals(service.savingFile)) {

                service.broadcastCancelled(file);
                service.saving = false;
                service.savingFile = "";

                if(service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.startLoad(service.pendingFile);
                    service.pendingFile = "";
                }
            }

        } else if("com.teldelor.devro.tamir01.AudioCacheSaver.broadcast.ERROR".equals(action)) {

            final String file = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FILENAME");

            if(file != null && file.equals(service.savingFile)) {

                service.broadcastError();
                service.saving = false;
                service.savingFile = "";

                if(service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.startLoad(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }
}
