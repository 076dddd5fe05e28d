/*
 * Undoable command that rescales the times of lines fromIndex through toIndex with the file's
 * shiftLines, using an anchor and a factor. start derives the factors by comparing the old span
 * given to configure with the span now between the two lines' start times. It records both anchors
 * and then hands the action to the undo manager. revert calls shiftLines with the inverse factor.
 */
package video.tools.easysubtitles.commands;

import com.tools.async.progress.ProgressTask;

public class StretchTimeAction extends BaseAction {
    int fromIndex, toIndex;
    long oldStart, oldEnd;
    float stretchFactor, inverseFactor;
    long executeAnchor, revertAnchor;

    public StretchTimeAction configure(int fromIndex, int toIndex, long oldStart, long oldEnd) {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.oldStart = oldStart;
        this.oldEnd = oldEnd;
        return this;
    }

    @Override
    public void execute() {
        runWithProgress(new ProgressTask() {
            @Override
            public void doInBackground() {
                getProject().getSubtitleFile().shiftLines(fromIndex, toIndex, executeAnchor, stretchFactor);
            }

            @Override
            public int getResult() {
                return 0;
            }

            @Override
            public void onFinished() {
                getProject().refresh();
                notifyListener();
            }

        });
    }

    @Override
    public void revert() {
        runWithProgress(new ProgressTask() {
            @Override
            public void doInBackground() {
                getProject().getSubtitleFile().shiftLines(fromIndex, toIndex, revertAnchor, inverseFactor);
            }

            @Override
            public int getResult() {
                return 0;
            }

            @Override
            public void onFinished() {
                getProject().refresh();
                notifyListener();
            }
        });
    }

    @Override
    protected void start() {
        // calculate the factors
        long oldDiff = oldEnd - oldStart;
        long newDiff = getProject().getSubtitleFile().getLine(toIndex).getStartTimeValue() - getProject().getSubtitleFile().getLine(fromIndex).getStartTimeValue();

        // Old span over current span. For example, an old span of 1000 and a current span of 800
        // give 1.25, and the inverse factor below is 0.8.
        stretchFactor = (float) oldDiff / (float) newDiff;

        // execute anchors on the old start passed to configure.
        executeAnchor = oldStart;

        inverseFactor = (float) newDiff / (float) oldDiff;
        // revert anchors on fromIndex's start time read here, before execute has run.
        revertAnchor = getProject().getSubtitleFile().getLine(fromIndex).getStartTimeValue();


        getProject().getUndoManager().perform(this);
    }
}
