/*
 * Shows a file chooser in a dialog and hands the path of the file the user clicks to the
 * OpenListener, then closes the dialog. Views are wired in the show listener, after the layout
 * exists. Cancel closes the dialog and calls onCancelled only when a listener is set.
 */
package video.tools.easysubtitles.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.toolkit.android.filechooser.FileChooserAdapter;

import video.tools.easysubtitles.R;

public class FileOpenDialog {
    public interface OpenListener{
        public void onCancelled();
        public void onFileSelected(String filePath);
    }
    private FileChooserAdapter chooser;
    private Dialog dialog;
    private Context context;
    private Activity activity;
    private OpenListener listener;
    /**
     * Set from the clicked file just before openSelected reads it.
     */
    String selectedPath;

    public FileOpenDialog(Activity activity, OpenListener listener){
        this.context = activity;
        this.activity = activity;
        this.listener = listener;
    }

    private void setupViews(){
        ListView lvChooser = (ListView) dialog.findViewById(R.id.ListFileChooser);
        chooser = new FileChooserAdapter(context, lvChooser);
        lvChooser.setAdapter(chooser);
        // A single click on a file both selects and opens it; there is no separate confirm button.
        chooser.setOnFileClickListener(new FileChooserAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(String path) {
                selectedPath = path;
                openSelected();
            }
        });
    }

    private void openSelected(){
        // The listener is called before the dialog is dismissed.
        listener.onFileSelected(selectedPath);
        dialog.dismiss();
    }

    public void show(){
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(context.getString(R.string.FileOpen));

        LayoutInflater inflater = activity.getLayoutInflater();
        adb.setView(inflater.inflate(R.layout.dialog_file_open, null));

        adb.setNegativeButton(context.getString(R.string.Cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        // Cancel checks for a null listener before calling it.
                        if(listener != null)
                            listener.onCancelled();
                    }
                });
        dialog = adb.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                setupViews();
            }
        });
        dialog.show();
    }

}
