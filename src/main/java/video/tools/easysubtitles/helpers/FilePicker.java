package video.tools.easysubtitles.helpers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.toolkit.android.files.FileHelper;

import java.util.ArrayList;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.SubtitleEditActivity;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleHistory;
import video.tools.easysubtitles.subtitles.SubtitleLine;

/**
 * Opens a subtitle file: in the editor (openFile), or loaded in memory for the caller (show).
 */
public class FilePicker {

    public interface FilePickerListener {
        void onFinished();

        void onCancelled();
    }

    private final Activity activity;
    private final FilePickerListener listener;
    private SubtitleFile subtitles;

    public FilePicker(Activity activity, FilePickerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * A supported, existing file joins the history and opens in SubtitleEditActivity. Anything
     * else shows MsgFileErrorLoading and reports onCancelled.
     */
    public void openFile(String path, AdvancedOperations advancedOperations) {
        if (!canOpen(path)) {
            Toast.makeText(activity, activity.getString(R.string.MsgFileErrorLoading), Toast.LENGTH_LONG).show();
            listener.onCancelled();
            return;
        }
        SubtitleHistory.addToHistory(activity, path);
        Intent intent = new Intent(activity, SubtitleEditActivity.class);
        intent.putExtra("FILENAME", path);
        activity.startActivity(intent);
        listener.onFinished();
    }

    /**
     * Loads the file at once, on the calling thread (callers may be background work), then
     * reports onFinished, or onCancelled when it can't be loaded.
     */
    public void show(String path) {
        subtitles = null;
        if (canOpen(path)) {
            SubtitleFile file = SubtitleFile.create(path, activity);
            try {
                ArrayList<SubtitleLine> lines = file.load();
                if (lines != null) {
                    file.replaceSubtitles(lines);
                    file.sortLines();
                    file.clearModified();
                    subtitles = file;
                }
            } catch (RuntimeException e) {
                Log.e("ES_FILEPICKER", "Loading failed: " + path, e);
            }
        }
        if (subtitles != null)
            listener.onFinished();
        else
            listener.onCancelled();
    }

    public SubtitleFile getSubtitles() {
        return subtitles;
    }

    private boolean canOpen(String path) {
        return path != null && SubtitleFile.isSupported(path) && new FileHelper(activity, path).exists();
    }
}
