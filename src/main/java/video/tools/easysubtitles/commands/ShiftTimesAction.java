package video.tools.easysubtitles.commands;

import com.tools.async.progress.ProgressTask;

import java.util.ArrayList;
import java.util.List;

import video.tools.easysubtitles.subtitles.SubtitleLine;

/**
 * Shifts the given lines, or all lines when indexes is null, by the four amounts. Revert shifts by
 * the same amounts in the other direction.
 */
public class ShiftTimesAction extends BaseAction {
    List<Integer> indexes;
    boolean forward;
    int hours, minutes, seconds, milliseconds;


    public ShiftTimesAction configure(List<Integer> indexes, boolean forward, int hours, int minutes, int seconds, int milliseconds) {
        this.indexes = indexes;
        this.forward = forward;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.milliseconds = milliseconds;
        return this;
    }

    @Override
    public void execute() {
        runWithProgress(new ProgressTask() {
            @Override
            public void doInBackground() {
                applyToSubtitles(forward);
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
                // The same amounts are used with !forward, so shift is expected to undo itself when
                // the direction is flipped.
                applyToSubtitles(!forward);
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
        getProject().getUndoManager().perform(this);
    }

    private void applyToSubtitles(boolean forward) {
        List<SubtitleLine> lines = getProject().getSubtitleFile().getSubtitles();
        // if no indexes do for all
        if (indexes == null) {
            int count = lines.size();
            for (int i = 0; i < count; i++) {
                lines.get(i).shift(forward, hours, minutes, seconds, milliseconds);
            }

        }
        else {
            // The indexes are positions in the list as it was before this call's sort.
            int count = indexes.size();
            ArrayList<SubtitleLine> shifted = new ArrayList<SubtitleLine>();
            for (int i = 0; i < count; i++) {
                shifted.add(lines.get(indexes.get(i).intValue()));
                shifted.get(i).shift(forward, hours, minutes, seconds, milliseconds);
            }
            // Sorting happens only for a partial selection, because shifting a subset can change
            // the order. The shifted lines' new positions are kept for the next call.
            getProject().getSubtitleFile().sortLines();
            indexes = new ArrayList<Integer>();
            for (SubtitleLine line : shifted)
                indexes.add(lines.indexOf(line));
        }
        getProject().getSubtitleFile().markModified();
    }


}
