/*
 * Undoable find-and-replace over the whole subtitle list, run through runWithProgress in both
 * directions. execute checks every entry and skips any whose kind is not KIND_SUBTITLE. It
 * replaces every occurrence, either as a regular expression or, when useRegex is false, as literal
 * text with a literal replacement. revert walks matches and puts each recorded old text back.
 */
package video.tools.easysubtitles.commands;

import com.tools.async.progress.ProgressTask;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import video.tools.easysubtitles.subtitles.SubtitleLine;

/**
 * Replaces text in subtitle lines only. Each changed line's index and old text are recorded for
 * revert.
 */
public class ReplaceRegexAction extends BaseAction {
    /**
     * revert uses index directly, so each record points at the intended line only while the list
     * keeps the order it had during execute.
     */
    private class MatchRecord {
        public String oldText;
        public int index;
    }

    String pattern, replacement;
    boolean useRegex;
    ArrayList<MatchRecord> matches;

    public BaseAction configure(String pattern, String replacement, boolean useRegex) {
        this.pattern = pattern;
        this.replacement = replacement;
        this.useRegex = useRegex;
        return this;
    }

    @Override
    public void execute() {
        runWithProgress(new ProgressTask() {
            @Override
            public void doInBackground() {
                // Rebuilt on every execute, so a redo records only the changes it makes itself.
                matches = new ArrayList<MatchRecord>();
                int count = getProject().getSubtitleFile().getSubtitles().size();
                for (int i = 0; i < count; i++) {
                    SubtitleLine line = getProject().getSubtitleFile().getSubtitles().get(i);
                    if (line.getKind() == SubtitleLine.KIND_SUBTITLE) {
                        String newText;
                        if (useRegex) {
                            newText = line.getText().replaceAll(pattern, replacement);
                        }
                        else {
                            // Pattern.quote makes the search text literal, and
                            // Matcher.quoteReplacement keeps $ and \ in the replacement from being
                            // read as group references. For example, the pattern a.b then matches
                            // only "a.b" and not "axb".
                            newText = line.getText().replaceAll(Pattern.quote(pattern), Matcher.quoteReplacement(replacement));
                        }
                        // compareTo returns 0 for equal strings, so only lines whose text really
                        // changed are recorded and mark the file modified.
                        if (newText.compareTo(line.getText()) != 0) {
                            MatchRecord record = new MatchRecord();
                            record.index = i;
                            record.oldText = line.getText();
                            matches.add(record);
                            line.setText(newText);
                            getProject().getSubtitleFile().markModified();
                        }
                    }
                }
            }

            @Override
            public int getResult() {
                return 0;
            }

            @Override
            public void onFinished() {
                // With no changes the listener is never called, so the undo manager's perform
                // never appends this action to its history.
                if (matches.size() > 0) {
                    getProject().refresh();
                    notifyListener();
                }
            }
        });
    }

    @Override
    public void revert() {
        runWithProgress(new ProgressTask() {
            @Override
            public void doInBackground() {
                for (int i = 0; i < matches.size(); i++) {
                    getProject().getSubtitleFile().getLine(matches.get(i).index).setText(matches.get(i).oldText);
                }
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
}
