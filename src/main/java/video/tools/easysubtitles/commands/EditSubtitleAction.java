/*
 * Undoable command that rewrites one line's text, style, start and end. start saves the line's
 * current four values and then hands the action to the undo manager, which runs execute
 * immediately. execute always writes at index. revert writes the saved values at editedIndex, the
 * position found after execute's sort, and then sorts again.
 */
package video.tools.easysubtitles.commands;

import video.tools.easysubtitles.subtitles.SubtitleLine;

public class EditSubtitleAction extends BaseAction {
    /**
     * index is where the line sits before the edit and is used by every execute, redo included.
     * editedIndex is set by execute and used only by revert.
     */
    int editedIndex, index;
    String newText, newStart, newEnd, newStyle;
    String oldText, oldStart, oldEnd, oldStyle;


    public EditSubtitleAction configure(int index, String text, String start, String end, String style) {
        this.index = index;
        this.newText = text;
        this.newStart = start;
        this.newEnd = end;
        this.newStyle = style;
        return this;
    }

    @Override
    protected void execute() {
        // set values
        getProject().getSubtitleFile().getLine(index).setText(newText);
        getProject().getSubtitleFile().getLine(index).setStyle(newStyle);
        getProject().getSubtitleFile().getLine(index).setStartText(newStart);
        getProject().getSubtitleFile().getLine(index).setEndText(newEnd);
        // The edited times can move the line. editedIndex is its position after the sort, and
        // revert uses that position. The line keeps its times padded, so the lookup pads them too.
        getProject().getSubtitleFile().sortLines();
        editedIndex = getProject().getSubtitleFile().findLine(newText,
                SubtitleLine.normalizeTimestamp(newStart), SubtitleLine.normalizeTimestamp(newEnd));
        // reload
        getProject().refresh();
        notifyListener();
    }

    @Override
    protected void revert() {
        // set values
        getProject().getSubtitleFile().getLine(editedIndex).setText(oldText);
        getProject().getSubtitleFile().getLine(editedIndex).setStyle(oldStyle);
        getProject().getSubtitleFile().getLine(editedIndex).setStartText(oldStart);
        getProject().getSubtitleFile().getLine(editedIndex).setEndText(oldEnd);
        // Restoring the old times can move the line again, so the list is sorted before the
        // refresh.
        getProject().getSubtitleFile().sortLines();
        // reload
        getProject().refresh();
        notifyListener();
    }

    @Override
    protected void start() {
        // remember the current values
        oldStyle = getProject().getSubtitleFile().getSubtitles().get(index).getStyle();
        oldText = getProject().getSubtitleFile().getLine(index).getText();
        oldStart = getProject().getSubtitleFile().getLine(index).getStartText();
        oldEnd = getProject().getSubtitleFile().getLine(index).getEndText();
        getProject().getUndoManager().perform(this);
    }

}
