package com.teldelor.devro.tamir01;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a playlist item as the default ringtone, notification or alarm sound. The screens start it
 * with the item (AUDIO_ITEM), the playlist's asset folder (AUDIO_FOLDER) and a RingtoneManager
 * type (RINGTONE_TYPE). The sound is copied to the matching public folder of external storage,
 * registered with the media store and made the default. RINGTONE_SET or ERROR is broadcast with
 * category DEFAULT.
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
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String result = ERROR;

        // A missing item, a failed copy, or a refused setting (no WRITE_SETTINGS) all give ERROR.
        if (item != null) {
            try {
                setSound(item, folder, type);
                result = RINGTONE_SET;
            } catch (IOException e) {
                result = ERROR;
            } catch (RuntimeException e) {
                result = ERROR;
            }
        }
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    private void setSound(AudioItem item, String folder, int type) throws IOException {
        String uri = item.getUri();
        String name = Uri.parse(uri).getLastPathSegment();
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : Environment.DIRECTORY_RINGTONES;
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        dir.mkdirs();
        File file = new File(dir, name);

        // Same sources as AudioService: an asset from the folder, a URL, or a file path.
        InputStream in;
        if (item.isAsset() && !uri.startsWith("/")) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        } else if (uri.contains("://")) {
            in = new URL(uri).openStream();
        } else {
            in = new FileInputStream(uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }

        String path = file.getAbsolutePath();
        String title = item.getTitle();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title != null && title.length() > 0 ? title : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        // A copy registered earlier under the same path is replaced.
        Uri collection = MediaStore.Audio.Media.getContentUriForPath(path);
        getContentResolver().delete(collection, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
        Uri sound = getContentResolver().insert(collection, values);
        if (sound == null) {
            throw new IOException("The media store did not register " + path);
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
    }
}
