/*
 * Undoable command that deletes the selected lines and keeps the removed line objects so revert
 * can add them back. start shows a toast if nothing is selected. If the first selected line has
 * kind 2 and the helper is not premium, it prompts a purchase instead. Otherwise it records the
 * selected indexes and performs the deletion, either at once when the host is ready or after a Yes
 * in a confirmation dialog. revert re-adds the lines and sorts.
 */
package video.tools.easysubtitles.commands;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.subtitles.SubtitleLine;

public class DeleteLinesAction extends BaseAction {
    ArrayList<Integer> indexes;
    ArrayList<SubtitleLine> deletedSubtitles;
    DeleteLinesAction pendingAction;

    @Override
    public void execute() {
        getProject().getSelection().reset();
        deletedSubtitles = new ArrayList<SubtitleLine>();
        for (int i = 0; i < indexes.size(); i++) {
            deletedSubtitles.add(getProject().getSubtitleFile().getLine(indexes.get(indexes.size() - i - 1)));
            getProject().getSubtitleFile().removeLine(indexes.get(indexes.size() - i - 1));
        }
        getProject().refresh();
        notifyListener();
    }

    @Override
    public void revert() {
        getProject().getSelection().reset();
        for (int i = 0; i < deletedSubtitles.size(); i++) {
            // deletedSubtitles is in removal order, so reading it from the end re-adds the lines
            // in the order of indexes. sortLines then settles their positions.
            getProject().getSubtitleFile().addLine(deletedSubtitles.get(deletedSubtitles.size() - i - 1));
        }
        // Dropped after restoring; a redo runs execute again, which rebuilds it from indexes.
        deletedSubtitles = null;
        getProject().getSubtitleFile().sortLines();
        getProject().refresh();
        notifyListener();
    }

    @Override
    protected void start() {
        if (getProject().getSelection().getSelectedCount() == 0) {
            Toast.makeText(getProject().getContext(), getProject().getContext().getString(R.string.MsgMustSelectAtLeastOne), Toast.LENGTH_SHORT).show();
        }
        else if (getProject().getSubtitleFile().getLine(getProject().getSelection().getFirstSelected()).getKind() == 2 && !getProject().getEncodingHelper().isPremium()) {
            getProject().getEncodingHelper().promptPurchase();
        }
        else {
            // Holds this action so the anonymous click handler can pass it to perform.
            pendingAction = this;
            Context context = getProject().getContext();
            indexes = getProject().getSelection().getSelectedList();
            // When the host reports ready, the deletion runs with no confirmation dialog.
            if (getProject().isReady()) {
                getProject().getUndoManager().perform(pendingAction);
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.MsgLineDeleteConfirm))
                        .setCancelable(false)
                        .setNegativeButton(context.getString(R.string.No), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                // Choosing No leaves the file and the undo history untouched,
                                // since perform is never called.
                                di.cancel();
                            }
                        })
                        .setPositiveButton(context.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                getProject().getUndoManager().perform(pendingAction);
                                di.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

}
