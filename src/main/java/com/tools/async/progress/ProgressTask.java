package com.tools.async.progress;

/**
 * Work run by ProgressTaskDialog: doInBackground off the UI thread, then onFinished on it.
 */
public interface ProgressTask {
    void doInBackground();

    int getResult();

    void onFinished();
}
