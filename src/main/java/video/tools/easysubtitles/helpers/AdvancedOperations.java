package video.tools.easysubtitles.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.drasator.lib.base.PremiumManager;
import com.toolkit.android.files.FileHelper;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.dialogs.FileMergeDialog;
import video.tools.easysubtitles.dialogs.FileSaveDialog;
import video.tools.easysubtitles.dialogs.FileSplitDialog;
import video.tools.easysubtitles.dialogs.VideoAssociateDialog;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleHistory;

/**
 * File operations (new, save as, rename, split, merge, associate video, delete) and the app's
 * premium purchase. One listener slot: setting either kind of listener clears the other.
 */
public class AdvancedOperations extends PremiumManager {

    /** The in-app product that unlocks the premium features. */
    public static final String PREMIUM_SKU = "premium";

    public interface AdvancedOperationsListener {
        void onSubtitleChanged(SubtitleFile file);
    }

    public interface ResultListener {
        void onResult(boolean success);
    }

    private AdvancedOperationsListener changeListener;
    private ResultListener doneListener;

    public void setListener(AdvancedOperationsListener listener) {
        changeListener = listener;
        doneListener = null;
    }

    public void setListener(ResultListener listener) {
        doneListener = listener;
        changeListener = null;
    }

    @Override
    protected int getProductType() {
        return 0;
    }

    @Override
    protected String getUpgradeMessage() {
        return getActivity().getString(R.string.OperationsUpgradeMessage);
    }

    @Override
    protected String getSku() {
        return PREMIUM_SKU;
    }

    /** Home screen choice: a new empty file, or two files merged into a new one. */
    public void show() {
        final Activity activity = getActivity();
        CharSequence[] items = {activity.getString(R.string.FileNew), activity.getString(R.string.FileMerge)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.AdvancedOperations)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0)
                            new FileSaveDialog(0, null, activity, saveListener()).show();
                        else
                            merge(null);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    public void save(SubtitleFile file) {
        new FileSaveDialog(1, file, getActivity(), saveListener()).show();
    }

    public void rename(SubtitleFile file) {
        new FileSaveDialog(2, file, getActivity(), saveListener()).show();
    }

    public void split(SubtitleFile file) {
        new FileSplitDialog(file, getActivity(), new FileSplitDialog.SplitListener() {
        }).show();
    }

    /** Merges into the open file, or with null, two chosen files into a new one. */
    public void merge(SubtitleFile file) {
        new FileMergeDialog(getActivity(), file, new FileMergeDialog.MergeListener() {
            @Override
            public void onMerged(SubtitleFile subtitles) {
                reportChanged(subtitles);
            }
        }).show();
    }

    public void associate(final SubtitleFile file) {
        new VideoAssociateDialog(file, getActivity(), new VideoAssociateDialog.AssociateListener() {
            @Override
            public void onComplete() {
                // A video chosen with the subtitle's own name is matched already: the locator finds it.
                if (file.getVideoPath() == null)
                    file.setVideoPath(VideoLocator.findVideo(file.getPath()));
                reportResult(true);
            }
        }).show();
    }

    /** Deletes the file and, when that worked, its history entry. */
    public void delete(SubtitleFile file) {
        String path = file.getPath();
        boolean deleted = new FileHelper(getActivity(), path).delete();
        if (deleted)
            SubtitleHistory.removeFromHistory(getActivity(), path);
        reportResult(deleted);
    }

    private FileSaveDialog.SaveListener saveListener() {
        return new FileSaveDialog.SaveListener() {
            @Override
            public void onSaved(SubtitleFile subtitles) {
                reportChanged(subtitles);
            }
        };
    }

    private void reportChanged(SubtitleFile file) {
        if (changeListener != null)
            changeListener.onSubtitleChanged(file);
    }

    private void reportResult(boolean success) {
        if (doneListener != null)
            doneListener.onResult(success);
    }
}
