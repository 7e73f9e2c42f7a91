/*
 * Persists a Playlist as JSON in the app's private files. Loading takes two steps: load reads the
 * raw UTF-8 text and the file time, and getPlaylist parses it once and caches the result. save
 * converts the constructor's playlist with toJson and overwrites the file. load checks the
 * volatile state before starting and after each buffer, so a cancel from another thread stops the
 * read. toJson and fromJson must agree on key names and on which keys are required.
 */
package com.teldelor.devro.tamir01;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as a JSON file in the app's internal storage. A load can be cancelled from
 * another thread by setting state to CANCELLED; a save is never cut short.
 */
class PlaylistFile {
    /** Written by the playlist manager's main thread while its worker loads. */
    volatile TaskState state = TaskState.PENDING;
    /** Last modification time of the loaded file, in milliseconds since the epoch. */
    long timestamp;
    /**
     * Set by the constructor for saving, or by getPlaylist after a load.
     */
    private Playlist playlist;
    /**
     * Raw file text. It stays null until a load reads to the end, and when a cancel is seen during
     * reading.
     */
    private String text;

    PlaylistFile() {
    }

    PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    /**
     * Reads the named file. Throws FileNotFoundException when there is none. Ends without
     * reading the rest when it is cancelled.
     */
    void load(Context context, String fileName) throws IOException {
        // A load cancelled before it starts neither reads nor changes state.
        if (state == TaskState.CANCELLED) return;
        state = TaskState.RUNNING;
        // getFileStreamPath maps the name to the same private file that openFileInput opens, so
        // its existence and time can be checked first.
        File file = context.getFileStreamPath(fileName);
        if (!file.isFile()) {
            state = TaskState.FAILED;
            throw new FileNotFoundException(file.getPath());
        }
        // Taken before reading, so it records the file as it was found.
        timestamp = file.lastModified();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = context.openFileInput(fileName);
        try {
            // Reads 4096-byte chunks; cancellation is checked once per chunk.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                // The return still runs the finally, so the stream is closed; state stays
                // CANCELLED and text keeps its earlier value.
                if (state == TaskState.CANCELLED) return;
                bytes.write(buffer, 0, n);
            }
        } catch (IOException ex) {
            state = TaskState.FAILED;
            throw ex;
        } finally {
            in.close();
        }
        // Decoding only after all bytes are collected keeps a multi-byte UTF-8 character from
        // being split across buffers.
        text = bytes.toString("UTF-8");
        // A cancel that arrives after the last chunk keeps CANCELLED even though text is now set.
        if (state != TaskState.CANCELLED) state = TaskState.FINISHED;
    }

    /**
     * The playlist read by load. Throws IOException when the file is not a playlist, or names
     * a type or mode that does not exist.
     */
    Playlist getPlaylist(Context context) throws IOException {
        // Parsed once: later calls return the cached playlist. Without loaded text, the result is
        // the constructor's playlist, or null.
        if (playlist == null && text != null) {
            try {
                playlist = fromJson(new JSONObject(text));
            } catch (JSONException | IllegalArgumentException ex) {
                throw new IOException(ex);
            }
        }
        return playlist;
    }

    /**
     * Writes the playlist given to the constructor to the named file.
     */
    void save(Context context, String fileName) throws IOException {
        // Overwrites any earlier state, CANCELLED included.
        state = TaskState.RUNNING;
        try {
            // The JSON is built in full before the file is opened, so a conversion error leaves
            // the existing file untouched.
            byte[] json = toJson(playlist).toString().getBytes("UTF-8");
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(json);
            } finally {
                out.close();
            }
        } catch (JSONException ex) {
            state = TaskState.FAILED;
            throw new IOException(ex);
        } catch (IOException ex) {
            state = TaskState.FAILED;
            throw ex;
        }
        state = TaskState.FINISHED;
    }

    private static JSONObject toJson(Playlist p) throws JSONException {
        JSONObject json = new JSONObject();
        // Null fields are left out of the file and come back as null through optString.
        json.put("id", p.id);
        json.put("name", p.name);
        json.put("folder", p.folder);
        json.put("description", p.description);
        json.put("category", p.category);
        json.put("date", p.date);
        json.put("author", p.author);
        json.put("coverArt", p.coverArt);
        json.put("lastUpdated", p.lastUpdated);
        json.put("owner", p.owner);
        // source is tested first because name() cannot be called on a null enum.
        if (p.source != null) json.put("source", p.source.name());
        json.put("playlistMode", p.getPlaylistMode().name());
        json.put("repeatMode", p.getRepeatMode().name());
        // Restored by fromJson, with -1 when the key is absent.
        json.put("currentIndex", p.getCurrentIndex());
        JSONArray items = new JSONArray();
        for (AudioItem item : p.items) {
            JSONObject track = new JSONObject();
            track.put("uri", item.getUri());
            track.put("title", item.getTitle());
            track.put("description", item.getDescription());
            track.put("type", item.getTrackType().name());
            track.put("album", item.album);
            track.put("artist", item.artist);
            track.put("year", item.year);
            items.put(track);
        }
        json.put("items", items);
        JSONArray order = new JSONArray();
        // The full play order is saved, so a shuffled order survives a reload.
        for (int index : p.order) order.put(index);
        json.put("order", order);
        return json;
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("items");
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int n = 0; n < array.length(); n++) {
            JSONObject track = array.getJSONObject(n);
            // uri and type are required, and getString throws JSONException when either is absent;
            // title and description default to empty.
            AudioItem item = new AudioItem(track.getString("uri"), track.optString("title", ""),
                    track.optString("description", ""), AudioDescription.valueOf(track.getString("type")));
            item.album = optString(track, "album");
            item.artist = optString(track, "artist");
            item.year = optString(track, "year");
            items.add(item);
        }
        // The constructor sets the identity order and folder = id. The folder is then taken from
        // the file and becomes null when the key is absent.
        Playlist p = new Playlist(optString(json, "id"), optString(json, "name"), items);
        p.folder = optString(json, "folder");
        p.description = optString(json, "description");
        p.category = optString(json, "category");
        p.date = optString(json, "date");
        p.author = optString(json, "author");
        p.coverArt = optString(json, "coverArt");
        p.lastUpdated = optString(json, "lastUpdated");
        p.owner = optString(json, "owner");
        if (json.has("source")) p.source = PlaylistSource.valueOf(json.getString("source"));
        // playlistMode and repeatMode are required: a missing key throws JSONException, and an
        // unknown name throws IllegalArgumentException.
        p.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
        p.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
        p.setCurrentIndex(json.optInt("currentIndex", -1));
        JSONArray order = json.optJSONArray("order");
        // A saved order is used only when its length matches the track count, for example 5
        // entries for 5 tracks; otherwise the identity order stays.
        if (order != null && order.length() == p.order.length) {
            for (int n = 0; n < order.length(); n++) p.order[n] = order.getInt(n);
        }
        return p;
    }

    /** A string value, or null when the key is absent (JSONObject drops null values). */
    private static String optString(JSONObject json, String key) {
        // has is tested first, so an absent key gives null rather than optString's empty default.
        return json.has(key) ? json.optString(key) : null;
    }
}
