/*
 * Undoable command that writes one style name onto the selected lines. execute captures each old
 * style just before it overwrites it, marks the file modified and refreshes. revert puts the
 * captured styles back by position in indexes.
 */
package video.tools.easysubtitles.commands;

import java.util.ArrayList;

/**
 * Sets the style of each selected line to the replacement. oldStyles keeps each line's previous
 * style, in the same order as indexes.
 */
public class ChangeStyleAction extends BaseAction {
    String replacement;
    ArrayList<Integer> indexes;
    ArrayList<String> oldStyles;

    public ChangeStyleAction setReplacement(String replacement) {
        this.replacement = replacement;
        return this;
    }

    @Override
    public void execute() {
        oldStyles = new ArrayList<String>();
        for (int i = 0; i < indexes.size(); i++) {
            oldStyles.add(getProject().getSubtitleFile().getLine(indexes.get(i)).getStyle());
            getProject().getSubtitleFile().getLine(indexes.get(i)).setStyle(replacement);
        }
        getProject().getSubtitleFile().markModified();
        getProject().refresh();
        notifyListener();
    }

    @Override
    public void revert() {
        for (int i = 0; i < indexes.size(); i++) {
            getProject().getSubtitleFile().getLine(indexes.get(i)).setStyle(oldStyles.get(i));
        }
        getProject().refresh();
        notifyListener();
    }

    @Override
    protected void start() {
        // Captured here rather than in execute, so a redo targets the same lines even if the
        // selection has changed since.
        indexes = getProject().getSelection().getSelectedList();
        getProject().getUndoManager().perform(this);
    }
}
