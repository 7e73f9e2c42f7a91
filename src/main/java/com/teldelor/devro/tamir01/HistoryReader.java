/*
 * Loads saved chooser history into the model. It parses every historical-record element of the
 * model's private file into a HistoryRecord, then, under the model's instance lock, puts the ones
 * it does not already hold at the front. When anything was added, it marks the history changed and
 * posts trimming and listener notification to the model's handler, so those run on the handler's
 * thread after the lock is released. A missing file or any parse error leaves the model untouched.
 */
package com.teldelor.devro.tamir01;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Reads the model's history file and merges its records in, oldest first, without duplicates. */
final class HistoryReader implements Runnable {
    private final ActivityChooserModel model;

    HistoryReader(ActivityChooserModel model, byte unused) {
        this.model = model;
    }

    @Override
    public void run() {
        List<HistoryRecord> read = new ArrayList<HistoryRecord>();
        FileInputStream in;
        try {
            in = model.mContext.openFileInput(model.mHistoryFileName);
        } catch (FileNotFoundException e) {
            // No file yet means there is no saved history to merge.
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // Only start tags named historical-record are read; the enclosing element and any
            // other tags are passed over.
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                    // A missing or malformed time or weight throws NumberFormatException, a
                    // RuntimeException, which abandons the whole file.
                    read.add(new HistoryRecord(
                            ComponentName.unflattenFromString(parser.getAttributeValue(null, "activity")),
                            Long.parseLong(parser.getAttributeValue(null, "time")),
                            Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                }
            }
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error reading historical records: " + model.mHistoryFileName, e);
            // Returns before merging, so a file that fails part way adds none of its records, not
            // even those already parsed.
            return;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
        boolean added = false;
        synchronized (model.mInstanceLock) {
            // Walking backwards and inserting each record at index 0 keeps the file's order at the
            // front: file [A, B] with model [C] gives [B, C], then [A, B, C].
            for (int i = read.size() - 1; i >= 0; i--) {
                HistoryRecord record = read.get(i);
                // contains relies on HistoryRecord.equals, so a record is skipped only when
                // activity, time and weight all match.
                if (!model.mHistoricalRecords.contains(record)) {
                    model.mHistoricalRecords.add(0, record);
                    added = true;
                }
            }
            if (added) {
                model.mHistoryChanged = true;
            }
        }
        // The flag is read after the synchronized block; trimming and notifying are posted to the
        // model's handler rather than run on this thread.
        if (added) {
            model.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    model.trimHistory();
                    model.notifyHistoryChanged();
                }
            });
        }
    }
}
