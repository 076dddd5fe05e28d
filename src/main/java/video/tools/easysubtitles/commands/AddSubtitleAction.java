/*
 * Undoable command that inserts one subtitle line with the given times, text and style. configure
 * must run before attach, because start passes the action straight to the undo manager, which
 * calls execute at once. execute adds the line, sorts, and stores its sorted position in
 * insertedIndex. revert removes that entry, sorts, refreshes and notifies so the manager can
 * update its counts.
 */
package video.tools.easysubtitles.commands;

import video.tools.easysubtitles.subtitles.SubtitleLine;

public class AddSubtitleAction extends BaseAction {
    String startTime, endTime, text, style;
    int insertedIndex;

    public AddSubtitleAction configure(String startTime, String endTime, String text, String style) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
        this.style = style;
        return this;
    }

    @Override
    protected void execute() {
        // remove selection
        getProject().getSelection().reset();
        // add the new line
        getProject().getSubtitleFile().addLine(new SubtitleLine(text, startTime, endTime).setStyle(style));
        getProject().getSubtitleFile().sortLines();
        // Found by text and both times after sorting, since the sort can move the line away from
        // where addLine put it.
        insertedIndex = getProject().getSubtitleFile().findLine(text, startTime, endTime);
        // reload subtitles
        getProject().refresh();
        notifyListener();
    }

    @Override
    protected void revert() {
        // remove selection
        getProject().getSelection().reset();
        // remove the inserted line
        getProject().getSubtitleFile().getSubtitles().remove(insertedIndex);
        getProject().getSubtitleFile().sortLines();
        // reload subtitles
        getProject().refresh();
        notifyListener();
    }

    @Override
    protected void start() {
        getProject().getUndoManager().perform(this);
    }
}
