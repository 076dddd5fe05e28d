/*
 * Saves the subtitle file on a progress dialog and shows a toast with the outcome. The background
 * step stores the return value of save in result. onFinished reads it afterwards, toasting success
 * for 0 and failure for -1.
 */
package video.tools.easysubtitles.commands;

import android.util.Log;
import android.widget.Toast;

import com.tools.async.progress.ProgressTask;
import com.tools.async.progress.ProgressTaskDialog;

import video.tools.easysubtitles.R;

/**
 * Saving is done entirely in start. Unlike the other actions, it does not go through
 * getUndoManager().perform, and execute and revert do nothing.
 */
public class SaveFileAction extends BaseAction {
    /**
     * Set in doInBackground and read in onFinished. Only 0 and -1 produce a toast; any other value
     * shows nothing.
     */
    int result;

    @Override
    public void execute() {
    }

    @Override
    public void revert() {

    }

    @Override
    protected void start() {
        ProgressTaskDialog dialog = new ProgressTaskDialog(getProject().getContext());
        dialog.setTask(new ProgressTask() {
            @Override
            public void doInBackground() {
                result = getProject().getSubtitleFile().save();
            }

            @Override
            public int getResult() {
                // Always 0 whatever save returned; the real outcome travels through result
                // instead.
                return 0;
            }

            @Override
            public void onFinished() {
                switch (result) {
                    case 0:
                        Log.d("STE_COMMAND_SAVE", "Saving file successfull");
                        Toast.makeText(getProject().getContext(), getProject().getContext().getString(R.string.MsgFileSaved), Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        Log.d("STE_COMMAND_SAVE", "Saving file failed");
                        Toast.makeText(getProject().getContext(), getProject().getContext().getString(R.string.MsgFileSavedFailoverFailed), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        dialog.setTitle(getProject().getContext().getString(R.string.MsgProcessingSaving));
        dialog.setMessage(getProject().getContext().getString(R.string.MsgWait));
        dialog.start();
    }
}
