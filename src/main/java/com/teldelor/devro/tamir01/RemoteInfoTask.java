/*
 * Fetches and parses a stream server's status page off the UI thread and hands the result to a
 * MetadataCallback2 on the UI thread. doInBackground derives the page URL from the stream URL in
 * params[0], reads a bounded amount of text, strips tags and splits it into seven fields. Every
 * failure falls through to StreamStats.empty(), so callers always receive a result. Cancelling
 * clears the listener, so a late result is delivered to no one.
 */
package com.teldelor.devro.tamir01;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A background task that reads the statistics of a live stream from its server's status page,
 * /7.html on the stream's host and port. The page holds one line of seven comma-separated values:
 * current listeners, status, peak listeners, max listeners, unique listeners, bitrate and song
 * title. The result is a StreamStats, the empty one on errors.
 **/
public final class RemoteInfoTask extends AsyncTask<String, Void, StreamStats>
        implements AudioLoadTask {

    /**
     * Applied to both connecting and reading, so a silent server ends the task after about ten
     * seconds for each phase.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    /**
     * The check runs before each read, so the body can overshoot by up to one 1024-char buffer,
     * e.g. 4000 + 1024 = 5024 characters.
     */
    private static final int MAX_PAGE_CHARS = 4096;

    /**
     * Not final, so that onCancelled can drop the caller's reference.
     */
    private MetadataCallback2 listener;

    public RemoteInfoTask(MetadataCallback2 listener) {
        this.listener = listener;
    }

    @Override
    protected final StreamStats doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(params[0]);
            // Keeps the protocol, host and port but replaces the path and query. With no explicit
            // port, getPort() is -1, which URL treats as the protocol's default port.
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Servers send the audio itself, not the page, to agents other than browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            StringBuilder body = new StringBuilder();
            char[] buffer = new char[1024];
            int count;
            // Cancellation is checked between reads: a cancelled task stops reading but still
            // parses what it already has.
            while (body.length() < MAX_PAGE_CHARS && !isCancelled()
                    && (count = reader.read(buffer)) != -1)
                body.append(buffer, 0, count);
            // The song title is last, so commas within it stay in it.
            String[] values = body.toString().replaceAll("<[^>]*>", "").trim().split(",", 7);
            // Fewer than seven values, such as an empty page, skip to the empty result. For
            // "4,1,9,50,6,128,Song One" the fields map in order to 4 current listeners, status 1,
            // peak 9, max 50, unique 6, bitrate 128.
            if (values.length == 7)
                return new StreamStats(Integer.parseInt(values[0].trim()),
                        Integer.parseInt(values[1].trim()), Integer.parseInt(values[2].trim()),
                        Integer.parseInt(values[3].trim()), Integer.parseInt(values[4].trim()),
                        Integer.parseInt(values[5].trim()), values[6].trim());
        } catch (IOException ex) {
            // The server cannot be reached or does not serve the page.
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            // No URL, or a page whose counts are not numbers.
            ex.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        // Reached after any caught exception and after a page without seven fields.
        return StreamStats.empty();
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(StreamStats result) {
        if (!isCancelled() && (listener != null))
            listener.onStreamInfo(result);
    }
}
