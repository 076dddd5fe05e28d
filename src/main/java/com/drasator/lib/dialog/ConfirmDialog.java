/*
 * Wraps an AlertDialog whose title, message and two button texts are resource ids. Callers build
 * it with the activity and a listener, set the four texts with the chainable setTexts, then call
 * show. show posts the building of a fresh dialog to the activity's UI thread.
 */
package com.drasator.lib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Yes/no question: the positive button calls onConfirm, the negative one (or a cancel) onCancel.
 * show() may be called from any thread; the dialog is shown on the UI thread.
 */
public class ConfirmDialog {

    /**
     * A button click dismisses the dialog rather than cancelling it, so pressing the negative
     * button calls onCancel once, not a second time through the cancel listener.
     */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private final Activity activity;
    private final ConfirmListener listener;
    /**
     * String resource ids; they stay 0 until setTexts is called.
     */
    private int title;
    private int message;
    private int positive;
    private int negative;

    public ConfirmDialog(Activity activity, ConfirmListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public ConfirmDialog setTexts(int title, int message, int positive, int negative) {
        this.title = title;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
        return this;
    }

    public void show() {
        // The fields are read when the posted runnable runs, not when show is called, so a
        // setTexts made in between is what the dialog displays.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onConfirm();
                            }
                        })
                        .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onCancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                listener.onCancel();
                            }
                        })
                        .show();
            }
        });
    }
}
