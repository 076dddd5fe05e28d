package video.tools.easysubtitles.commands;

import com.tools.async.progress.ProgressTask;

import java.util.ArrayList;
import java.util.List;

import video.tools.easysubtitles.subtitles.SubtitleLine;

/**
 * Applies shift with the four options to the given lines. Revert calls shift with the same options
 * and the flag inverted.
 */
public class ApplyStyleAction extends BaseAction {
    List<Integer> indexes;
    boolean flag;
    int option1, option2, option3, option4;


    public ApplyStyleAction configure(List<Integer> indexes, boolean flag, int option1, int option2, int option3, int option4) {
        this.indexes = indexes;
        this.flag = flag;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        return this;
    }

    @Override
    public void execute() {
        runWithProgress(new ProgressTask() {
            @Override
            public void doInBackground() {
                applyToSubtitles(flag);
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
                // The same options are used with !flag, so shift is expected to undo itself when
                // the flag is flipped.
                applyToSubtitles(!flag);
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

    private void applyToSubtitles(boolean isSet) {
        List lines = getProject().getSubtitleFile().getSubtitles();
        // if no indexes do for all
        if (indexes == null) {
            int count = lines.size();
            for (int i = 0; i < count; i++) {
                ((SubtitleLine) lines.get(i)).shift(isSet, option1, option2, option3, option4);
            }

        }
        else {
            // The indexes are positions in the list as it was before this call's sort.
            int count = indexes.size();
            ArrayList<SubtitleLine> shifted = new ArrayList<SubtitleLine>();
            for (int i = 0; i < count; i++) {
                shifted.add((SubtitleLine) lines.get(indexes.get(i).intValue()));
                shifted.get(i).shift(isSet, option1, option2, option3, option4);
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
