/*
 * Runs on the IntentService worker thread, one intent at a time. onHandleIntent reads the extras,
 * delegates to setSound and always sends exactly one result broadcast. setSound builds the media
 * store row from the item's URI and the sound type. It opens the source first, then inserts the
 * row and copies the bytes into it, and only after a complete copy makes the new URI the default
 * for that type. Any IOException or RuntimeException along that path ends as the ERROR broadcast.
 */
package com.teldelor.devro.tamir01;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a playlist item as the default ringtone, notification or alarm sound. The screens start it
 * with the item (AUDIO_ITEM), the playlist's asset folder (AUDIO_FOLDER) and a RingtoneManager
 * type (RINGTONE_TYPE). The sound is registered with the media store in the matching public
 * folder (Ringtones, Notifications or Alarms), copied there and made the default. RINGTONE_SET or
 * ERROR is broadcast with category DEFAULT.
 */
public class SetRingtoneService extends IntentService {
    static final String EXTRA_AUDIO_ITEM = "com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.teldelor.devro.tamir01.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_TYPE";
    static final String RINGTONE_SET = "com.teldelor.devro.tamir01.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.teldelor.devro.tamir01.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // Without the extra, the sound becomes the default ringtone.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String result = ERROR;

        // A missing item, a failed copy, or a refused setting (no WRITE_SETTINGS) all give ERROR.
        if (item != null) {
            try {
                setSound(item, folder, type);
                result = RINGTONE_SET;
            } catch (IOException | RuntimeException e) {
                // The result stays ERROR.
            }
        }
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    private void setSound(AudioItem item, String folder, int type) throws IOException {
        String uri = item.getUri();
        String name = Uri.parse(uri).getLastPathSegment();
        String title = item.getTitle();
        // Any type other than TYPE_ALARM or TYPE_NOTIFICATION, including TYPE_RINGTONE, is filed
        // under Ringtones.
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : Environment.DIRECTORY_RINGTONES;
        // The extension comes from the last path segment, e.g. "tone_b.wav" gives "wav". An
        // unknown or missing extension maps to null, which is handled below.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // A null or empty title falls back to the file name.
        values.put(MediaStore.MediaColumns.TITLE, title != null && title.length() > 0 ? title : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        // RELATIVE_PATH is a MediaStore column on Android 10 and later; it places the file under
        // the chosen public folder.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
        // For the three known types exactly one flag is true; any other type sets all three to
        // false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        // Same sources as AudioService: an asset from the folder, a URL, or a file path.
        InputStream in;
        // A URI starting with "/" is read as a file even when the item is an asset. Assets are
        // looked up under the folder when one is given, e.g. folder "tones" and URI "a.wav" open
        // "tones/a.wav".
        if (item.isAsset() && !uri.startsWith("/")) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        } else if (uri.contains("://")) {
            in = new URL(uri).openStream();
        } else {
            in = new FileInputStream(uri);
        }
        // The source is opened before the insert, so a source that fails to open never creates a
        // media store row.
        try {
            Uri sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // A null row or a null stream both become an IOException, which onHandleIntent reports
            // as ERROR.
            OutputStream out = sound != null ? getContentResolver().openOutputStream(sound) : null;
            if (out == null) {
                throw new IOException("The media store did not take " + name);
            }
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            // The output is closed before this call, so the file is complete when it becomes the
            // default. A failed copy throws before this line, and the default is left unchanged.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        } finally {
            // The source stream is closed on every path once it has been opened, including a
            // failed insert or copy.
            in.close();
        }
    }
}
