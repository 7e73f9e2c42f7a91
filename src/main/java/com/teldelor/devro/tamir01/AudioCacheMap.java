/*
 * Holds, for each url, a download state, a progress value, a file path and a downloaded flag.
 * Setters create the entry on first use, while getters return defaults for unknown urls without
 * adding one. Entries travel two ways: write and read form the private cache file, and
 * writeToParcel and CREATOR carry the map in intents. Each pair must keep the same field order.
 * Only setStatus notifies the listener.
 */
package com.teldelor.devro.tamir01;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The cache entries keyed by url. The cache tasks call it from background threads and the
 * receivers from the main thread, so every access holds the map's lock; the listener is called
 * outside it. The listener is neither parcelled nor saved.
 */
public class AudioCacheMap implements InfoLoadTask, Parcelable {

    /** Shared empty map, compared by identity; no listener is attached to it. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {}

    /**
     * Not synchronized itself: every caller holds the lock, except read and createFromParcel,
     * which fill a new map that no other thread can reach yet.
     */
    private CacheItem entry(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            items.put(url, item);
        }
        return item;
    }

    @Override
    public synchronized CacheState getStatus(String url) {
        CacheItem item = items.get(url);
        // Unknown urls report NONE without creating an entry, so isCached stays false.
        return (item != null) ? item.state : CacheState.NONE;
    }

    @Override
    public synchronized CacheItem getItem(String url) {
        CacheItem item = items.get(url);
        return (item != null) ? item : CacheItem.empty();
    }

    /** Downloads go to the app's folder on external storage, the same for every map. */
    @Override
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.teldelor.devro.tamir01/cache/audio").getPath();
    }

    @Override
    public String getExtension(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }

    /** The file is named after the url, so each url has its own file. */
    @Override
    public String makePath(String url) {
        // MimeTypeMap returns an empty string when the url has no extension, and the name then
        // gets no dot.
        String extension = getExtension(url);
        // nameUUIDFromBytes gives the same name-based UUID for the same bytes, so a url always
        // maps to the same file name; getBytes uses the platform's default charset.
        String name = UUID.nameUUIDFromBytes(url.getBytes()).toString();
        return new File(getDirectory(), extension.length() > 0 ? name + "." + extension : name).getPath();
    }

    @Override
    public synchronized String getPath(String url) {
        CacheItem item = items.get(url);
        // Unknown urls give an empty path, the same value setPath stores for null.
        return (item != null) ? item.path : "";
    }

    @Override
    public synchronized boolean hasFile(String url) {
        CacheItem item = items.get(url);
        return item != null && item.downloaded;
    }

    @Override
    public synchronized boolean isCached(String url) {
        // True once any setter has touched the url, even if nothing was downloaded.
        return items.containsKey(url);
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(String url, int progress) {
        entry(url).progress = progress;
    }

    @Override
    public void setProgressStatus(String url, int progress, CacheState status) {
        // These are two separate lock holds, so another thread may act between them, but the
        // listener always sees the new progress when it is told of the state.
        setProgress(url, progress);
        setStatus(url, status);
    }

    /** The listener hears only real changes. */
    @Override
    public void setStatus(String url, CacheState status) {
        CacheListener toNotify = null;
        // The change is decided and the listener read under the lock; the callback then runs after
        // the lock is released.
        synchronized (this) {
            CacheItem item = entry(url);
            if (item.state != status) {
                item.state = status;
                toNotify = listener;
            }
        }
        if (toNotify != null) {
            toNotify.onStatusChanged(url, status);
        }
    }

    @Override
    public synchronized void setDownloaded(String url, boolean downloaded) {
        entry(url).downloaded = downloaded;
    }

    @Override
    public synchronized void setPath(String url, String path) {
        // writeUTF rejects null, so storing an empty string keeps write from failing.
        entry(url).path = (path != null) ? path : "";
    }

    /** The cache file layout: the entry count, then per entry url, status name, flag, path, position. */
    synchronized void write(DataOutputStream out) throws IOException {
        // The count comes first so read knows how many records follow; read consumes the fields in
        // this exact order.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeUTF(e.getKey());
            out.writeUTF(item.state.name());
            out.writeBoolean(item.downloaded);
            out.writeUTF(item.path);
            out.writeInt(item.progress);
        }
    }

    static AudioCacheMap read(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // A count of 0 or less reads nothing; a url seen twice keeps the later values, since entry
        // reuses the existing item.
        for (int n = in.readInt(); n > 0; n--) {
            CacheItem item = map.entry(in.readUTF());
            // valueOf throws IllegalArgumentException for a name that matches no CacheState
            // constant.
            item.state = CacheState.valueOf(in.readUTF());
            item.downloaded = in.readBoolean();
            item.path = in.readUTF();
            item.progress = in.readInt();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            dest.writeString(e.getKey());
            dest.writeString(item.state.name());
            // Stored as 1 or 0 and decoded below by a non-zero test.
            dest.writeInt(item.downloaded ? 1 : 0);
            dest.writeString(item.path);
            dest.writeInt(item.progress);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // Reads in writeToParcel's order; a change to one side has to be made in the other.
            for (int n = in.readInt(); n > 0; n--) {
                CacheItem item = map.entry(in.readString());
                item.state = CacheState.valueOf(in.readString());
                item.downloaded = in.readInt() != 0;
                item.path = in.readString();
                item.progress = in.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
