package com.tools.async.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Shows a progress dialog while a ProgressTask runs on a background thread, then dismisses it and
 * calls onFinished on the UI thread.
 */
public class ProgressTaskDialog {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressTask task;
    private String title;
    private String message;

    public ProgressTaskDialog(Context context) {
        this.context = context;
    }

    public void setTask(ProgressTask task) {
        this.task = task;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void start() {
        // The dialog belongs to the UI thread, so a start from elsewhere is posted there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.doInBackground();
                } catch (RuntimeException e) {
                    Log.e("PROGRESS_TASK", "Background work failed", e);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException ignore) {
                            // The window went away with its activity.
                        }
                        task.onFinished();
                    }
                });
            }
        }).start();
    }
}
