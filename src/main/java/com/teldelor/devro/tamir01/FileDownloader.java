/*
 * Fetches one URL to a local file for each queued intent and reports each stage by broadcast.
 * Download intents carry no action. The CANCEL action is caught in onStartCommand on the main
 * thread, which sets cancelledUri for the worker loop to notice between buffer reads. Before
 * copying, the response code and the content type are checked, the type against an optional list
 * of refused MIME types. An optional Accept header and the AUTOPLAY flag pass through unchanged.
 */
package com.teldelor.devro.tamir01;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH, one intent at a time on the worker thread, and broadcasts
 * DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. A CANCEL intent for the url in progress stops
 * it; a partial file is deleted.
 */
public class FileDownloader extends IntentService {

    private static final String ACTION_CANCEL = "com.teldelor.devro.tamir01.FileDownloader.action.CANCEL";
    private static final String EXTRA_FROM_URI = "com.teldelor.devro.tamir01.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.teldelor.devro.tamir01.extra.TO_PATH";

    /** Set on the main thread by CANCEL, read on the worker thread. */
    private volatile String cancelledUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelledUri = intent.getStringExtra(EXTRA_FROM_URI);
        }
        // The cancel intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any intent with an action, CANCEL included, is skipped here; only intents without an
        // action are downloads.
        if (intent == null || intent.getAction() != null) {
            return;
        }
        final String from = intent.getStringExtra(EXTRA_FROM_URI);
        final String to = intent.getStringExtra(EXTRA_TO_PATH);
        // Cleared at the start of each job, so a cancel aimed at an earlier download does not stop
        // this one.
        cancelledUri = null;
        broadcast("DOWNLOADING", from, to);

        final File file = new File(to);
        try {
            URLConnection connection = new URL(from).openConnection();
            // Thirty-second limits on connecting and on each read make a stalled server end in an
            // IOException instead of holding up the queue.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            String accept = intent.getStringExtra("com.teldelor.devro.tamir01.extra.ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) connection;
                // Integer division keeps only the class: 200 and 206 give 2 and pass, while 404
                // gives 4 and ends with an ERROR broadcast.
                if (http.getResponseCode() / 100 != 2) {
                    broadcastError(from, "HTTP " + http.getResponseCode() + " " + http.getResponseMessage());
                    http.disconnect();
                    return;
                }
            }
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.teldelor.devro.tamir01.extra.UNACCEPTABLE_MIME_TYPES");
            // Only the media type before any parameters is compared, trimmed and lowercased:
            // "Audio/MPEG; charset=x" becomes "audio/mpeg".
            if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim().toLowerCase())) {
                broadcastError(from, "Unacceptable type " + type);
                connection.getInputStream().close();
                return;
            }

            boolean cancelled = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The cancel check comes after each read, so the buffer just read is dropped
                    // rather than written.
                    if (from.equals(cancelledUri)) {
                        cancelled = true;
                        break;
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                // A cancelled download leaves no partial file behind.
                file.delete();
                broadcast("CANCELLED", from, to);
            } else {
                Intent done = broadcastIntent("DOWNLOADED", from, to);
                // AUTOPLAY is copied from the request, defaulting to false, so the DOWNLOADED
                // receiver sees the request's choice.
                done.putExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", intent.getBooleanExtra("com.teldelor.devro.tamir01.extra.AUTOPLAY", false));
                sendBroadcast(done);
            }
        } catch (IOException ex) {
            // Any IOException, including a timeout or a failed file open, deletes what was written
            // and broadcasts the exception text.
            file.delete();
            broadcastError(from, ex.toString());
        }
    }

    private Intent broadcastIntent(String name, String from, String to) {
        Intent data = new Intent("com.teldelor.devro.tamir01.FileDownloader.broadcast." + name);
        data.addCategory(Intent.CATEGORY_DEFAULT);
        data.putExtra(EXTRA_FROM_URI, from);
        data.putExtra(EXTRA_TO_PATH, to);
        return data;
    }

    private void broadcast(String name, String from, String to) {
        sendBroadcast(broadcastIntent(name, from, to));
    }

    private void broadcastError(String from, String message) {
        // Error broadcasts carry no TO_PATH, only the source URI and the message.
        Intent data = broadcastIntent("ERROR", from, null);
        data.putExtra("com.teldelor.devro.tamir01.extra.ERROR_MESSAGE", message);
        sendBroadcast(data);
    }
}
