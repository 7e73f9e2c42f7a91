/*
 * Saves an AudioCacheMap handed over in an intent to a private app file and reports the outcome by
 * broadcast. The map and the file name travel as extras, and the map writes itself through a
 * DataOutputStream. The broadcast action ends in SAVED only when both the write and the close
 * finish without an IOException.
 */
package com.teldelor.devro.tamir01;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app's private file FILENAME, then broadcasts SAVED or ERROR
 * with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String file = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FILENAME");
        final AudioCacheMap map = intent.getParcelableExtra("com.teldelor.devro.tamir01.extra.AUDIO_CACHE");
        // Starts as ERROR so that a missing extra, an empty name or any IOException all end in the
        // failure broadcast.
        String result = "ERROR";
        if (file != null && file.length() > 0 && map != null) {
            try {
                DataOutputStream out = new DataOutputStream(openFileOutput(file, MODE_PRIVATE));
                try {
                    map.write(out);
                } finally {
                    out.close();
                }
                result = "SAVED";
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        Intent data = new Intent("com.teldelor.devro.tamir01.AudioCacheSaver.broadcast." + result);
        data.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name goes back unchanged, null included, so a receiver can match the result to
        // its request.
        data.putExtra("com.teldelor.devro.tamir01.extra.FILENAME", file);
        sendBroadcast(data);
    }
}
