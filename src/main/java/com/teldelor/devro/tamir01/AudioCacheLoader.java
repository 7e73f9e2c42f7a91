/*
 * Runs on the IntentService worker. It opens the named private file, parses it with
 * AudioCacheMap.read, and sends one broadcast whose action ends in LOADED or ERROR, depending on
 * whether a map came out.
 */
package com.teldelor.devro.tamir01;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app's private file FILENAME into a map and broadcasts LOADED with it as AUDIO_CACHE,
 * or ERROR. A file not saved yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String file = intent.getStringExtra("com.teldelor.devro.tamir01.extra.FILENAME");
        AudioCacheMap map = null;
        // A null or empty name skips reading, so map stays null and ERROR is sent.
        if (file != null && file.length() > 0) {
            try {
                DataInputStream in = new DataInputStream(openFileInput(file));
                try {
                    map = AudioCacheMap.read(in);
                } finally {
                    // Closed in finally, so a read that throws midway still releases the file.
                    in.close();
                }
            } catch (FileNotFoundException ex) {
                map = new AudioCacheMap();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        Intent data = new Intent("com.teldelor.devro.tamir01.AudioCacheLoader.broadcast." + (map != null ? "LOADED" : "ERROR"));
        data.addCategory(Intent.CATEGORY_DEFAULT);
        // The name is echoed on both outcomes, so receivers can match the reply to their request.
        data.putExtra("com.teldelor.devro.tamir01.extra.FILENAME", file);
        if (map != null) {
            data.putExtra("com.teldelor.devro.tamir01.extra.AUDIO_CACHE", map);
        }
        sendBroadcast(data);
    }
}
