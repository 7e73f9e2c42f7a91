/*
 * Deletes files off the main thread and hands the overall result to onPostExecute, which AsyncTask
 * runs on the main thread.
 */
package com.teldelor.devro.tamir01;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files in the background and reports to its DeleteCallback whether all of them
 * are gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            File file = new File(path);
            // A file that fails to delete but no longer exists still counts as gone, so a missing
            // path is not a failure.
            if (!file.delete() && file.exists()) {
                deleted = false;
            }
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleteFinished(deleted);
    }
}
