/*
 * Base for the editing commands. attach binds a host, resets resultCode and calls start. In the
 * subclasses shown, start either hands the action to the undo manager or does the work itself. The
 * manager then calls execute or revert. Each one ends with notifyListener, which passes resultCode
 * to whatever listener the manager installed.
 */
package video.tools.easysubtitles.commands;

import com.tools.async.progress.ProgressTask;
import com.tools.async.progress.ProgressTaskDialog;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.subtitles.SubtitleHost;

public abstract class BaseAction {

    public interface CompletionListener {
        void onCompleted(BaseAction action, int resultCode);
    }

    CompletionListener listener;
    SubtitleHost project;
    /**
     * When true, runWithProgress runs the task on the calling thread without a dialog.
     */
    boolean silent = false;
    int resultCode;

    public BaseAction setListener(CompletionListener listener) {
        this.listener = listener;
        return this;
    }

    protected abstract void execute();

    protected void runWithProgress(ProgressTask task) {
        if (silent) {
            // Silent mode runs doInBackground and then onFinished back to back, so the completion
            // steps still happen in the same order as with the dialog.
            task.doInBackground();
            task.onFinished();
        }
        else {
            ProgressTaskDialog dialog = new ProgressTaskDialog(getProject().getContext());
            dialog.setTask(task);
            dialog.setTitle(getProject().getContext().getString(R.string.MsgProcessing));
            dialog.setMessage(getProject().getContext().getString(R.string.MsgWait));
            dialog.start();
        }
    }

    public void attach(SubtitleHost project) {
        // Reset on every attach, so the listener receives 0 unless it is changed before
        // notifyListener.
        this.resultCode = 0;
        this.project = project;
        this.start();
    }

    protected abstract void revert();

    protected abstract void start();

    protected SubtitleHost getProject() {
        return project;
    }

    protected void notifyListener() {
        if (listener != null) {
            listener.onCompleted(this, resultCode);
        }
    }
}
