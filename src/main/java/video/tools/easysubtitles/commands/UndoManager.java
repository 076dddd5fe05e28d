/*
 * Linear undo and redo history. commands holds performed actions in order, and position counts how
 * many at the end are currently undone. So commands.size() - position actions are undoable and
 * position are redoable. perform appends an action only when it completes with result 0, dropping
 * any undone tail first. undo reverts the newest undoable action and redo re-executes the oldest
 * undone one.
 */
package video.tools.easysubtitles.commands;

import java.util.ArrayList;

import video.tools.easysubtitles.subtitles.SubtitleHost;

public class UndoManager {
    ArrayList<BaseAction> commands;
    int position;
    ChangeListener listener;

    public interface ChangeListener {
        void onChanged(int undoCount, int redoCount);
    }

    public UndoManager() {
        commands = new ArrayList<BaseAction>();
        position = 0;
    }

    public UndoManager setListener(ChangeListener listener) {
        this.listener = listener;
        // Reports the counts at once, so a newly set listener starts in sync.
        notifyListener();
        return this;
    }

    /** Points every kept action at the host, as after a rotation. */
    public void setHost(SubtitleHost host) {
        for (BaseAction command : commands)
            command.project = host;
    }

    public void undo() {
        if (commands.size() - position > 0) {
            position++;
            // For example, with 3 commands and position 0, undo sets position to 1 and reverts
            // index 2. The new listener only reports counts.
            commands.get(commands.size() - position).setListener(new BaseAction.CompletionListener() {
                @Override
                public void onCompleted(BaseAction action, int resultCode) {
                    notifyListener();
                }
            }).revert();
        }
    }

    public void perform(BaseAction action) {
        // perform, undo and redo each replace the action's listener. Only the one set here appends
        // to the history, so a later execute through redo never adds a duplicate.
        action.setListener(new BaseAction.CompletionListener() {
            @Override
            public void onCompleted(BaseAction completed, int result) {
                // A non-zero result leaves the history unchanged and only reports the counts.
                if (result != 0) {
                    // notify for errors
                    notifyListener();
                }
                else {
                    int count = commands.size();
                    // Runs position times, dropping the undone actions at the end of the list.
                    // Removal happens only after a successful action.
                    for (int i = commands.size() - position; i < count; i++) {
                        commands.remove(commands.size() - 1);
                    }
                    position = 0;
                    commands.add(completed);
                    notifyListener();
                }
            }
        });
        action.execute();
    }

    public void redo() {
        if (position > 0) {
            position--;
            // For example, with 3 commands and position 2, redo sets position to 1 and executes
            // index 1.
            commands.get(commands.size() - position - 1).setListener(new BaseAction.CompletionListener() {
                @Override
                public void onCompleted(BaseAction action, int resultCode) {
                    notifyListener();
                }
            }).execute();
        }
    }

    public void clear() {
        int count = commands.size();
        for (int i = 0; i < count; i++) {
            commands.remove(0);
        }
        position = 0;
        notifyListener();
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onChanged(commands.size() - position, position);
        }
    }
}
