/*
 * Saves a snapshot of the model's history. The list is copied under the instance lock, then
 * written outside it as a UTF-8 XML document with one historical-record element per entry, in list
 * order, inside a historical-records root. The attribute names and the string forms of time and
 * weight match what HistoryReader parses back.
 */
package com.teldelor.devro.tamir01;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Writes the model's history to its file as historical-record elements. */
final class HistoryWriter implements Runnable {
    private final ActivityChooserModel model;

    HistoryWriter(ActivityChooserModel model, byte unused) {
        this.model = model;
    }

    @Override
    public void run() {
        List<HistoryRecord> records;
        synchronized (model.mInstanceLock) {
            // The copy lets the file write go ahead without holding the lock while other threads
            // change the list.
            records = new ArrayList<HistoryRecord>(model.mHistoricalRecords);
        }
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
            out = model.mContext.openFileOutput(model.mHistoryFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            for (HistoryRecord record : records) {
                serializer.startTag(null, "historical-record");
                // flattenToString is the form that ComponentName.unflattenFromString in
                // HistoryReader turns back into a component.
                serializer.attribute(null, "activity", record.activity.flattenToString());
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            // endDocument closes any open tags and flushes the serializer's output before the
            // stream is closed below.
            serializer.endDocument();
        } catch (IOException e) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error writing historical records: " + model.mHistoryFileName, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
