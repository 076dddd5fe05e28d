/*
 * Undoable command that adds one style line built from the configured text. start hands it to the
 * undo manager, which calls execute right away. execute clears the selection, adds and sorts the
 * line, and records where it ended up. revert removes the entry at that index, sorts again and
 * refreshes.
 */
package video.tools.easysubtitles.commands;

import video.tools.easysubtitles.subtitles.StyleLine;

public class AddStyleAction extends BaseAction {
    String text;
    int insertedIndex;

    public AddStyleAction setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    protected void execute() {
        // remove selection
        getProject().getSelection().reset();
        // add the new line
        getProject().getSubtitleFile().addLine(new StyleLine().setText(text));
        getProject().getSubtitleFile().sortLines();
        // The lookup comes after the sort because sorting may move the new line, and revert
        // removes by this index.
        insertedIndex = getProject().getSubtitleFile().findIndexByText(text);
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
