/*
 * Shows one dialog in three modes set by the constructor's mode: 0 creates an empty subtitle file,
 * 1 copies the given subtitles to a new path, and 2 copies them and then deletes the old file. The
 * destination is the chooser's current folder plus the typed name plus the extension picked in the
 * type spinner. canSave refuses a path that exists and otherwise writes an empty file there first.
 * Modes 1 and 2 copy inside a ProgressTaskDialog, and the saved flag tells onFinished whether to
 * notify the SaveListener. In those modes setupViews fills in the folder, name and type from the
 * current file's path.
 */
package video.tools.easysubtitles.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tools.async.progress.ProgressTask;
import com.tools.async.progress.ProgressTaskDialog;
import com.drasator.lib.dialog.ConfirmDialog;
import com.toolkit.android.filechooser.FileChooserAdapter;
import com.toolkit.android.files.FileHelper;

import java.io.File;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleHistory;

public class FileSaveDialog {
    /**
     * Set only by rename and read in onFinished in mode 2 to delete the old file.
     */
    String originalPath;
    private FileChooserAdapter chooser;
    private Dialog dialog;
    private Context context;
    private Activity activity;
    private SaveListener listener;
    private SubtitleFile subtitles;
    private int mode;
    /**
     * Starts as .srt and is updated by the type spinner's listener.
     */
    private String extension;
    /**
     * Applied in setupViews before the mode 1 and 2 prefill, which overwrites the name field again
     * in those modes.
     */
    private String initialName;
    /**
     * Cleared at the start of each background run and set only after the new file is saved;
     * onFinished reads it.
     */
    boolean saved;

    public interface SaveListener{
        public void onSaved(SubtitleFile subtitles);
    }

    public FileSaveDialog(int mode, SubtitleFile subtitles, Activity activity, SaveListener listener){
        this.context = activity;
        this.activity = activity;
        this.listener = listener;
        extension = ".srt";
        this.subtitles = subtitles;
        this.mode = mode;
        initialName = null;
    }

    private void setupViews(){
        ListView lvChooser = (ListView) dialog.findViewById(R.id.ListFileChooser);
        chooser = new FileChooserAdapter(context, lvChooser);
        lvChooser.setAdapter(chooser);
        chooser.setOnFileClickListener(new FileChooserAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(String path) {
                // Clicking a file only fills the name field; nothing is saved until OK.
                File file = new File(path);
                // A name without a dot is taken whole.
                int dot = file.getName().lastIndexOf(".");
                ((EditText)dialog.findViewById(R.id.etFilename)).setText(dot < 0 ? file.getName() : file.getName().substring(0, dot));
            }
        });
        if(initialName != null)
            ((EditText)dialog.findViewById(R.id.etFilename)).setText(initialName);

        Spinner spinner = (Spinner) dialog.findViewById(R.id.spSubtitleType);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.subtitle_types_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Position 0 maps to .srt, 1 to .ssa, 2 to .ass, and any other position falls back to
        // .srt.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                switch(position){
                    case 0: extension = ".srt"; break;
                    case 1: extension = ".ssa"; break;
                    case 2: extension = ".ass"; break;
                    default: extension = ".srt"; break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // For /sdcard/movie.en.srt the chooser opens /sdcard, the name field gets movie.en, the
        // text after the last dot is .srt and position 0 is selected. Any type other than .srt or
        // .ssa selects position 2. The spinner's listener then turns the position back into
        // extension.
        if(mode == 1 || mode == 2){
            File file = new File(subtitles.getPath());
            chooser.openDirectory(file.getParent());
            ((EditText)dialog.findViewById(R.id.etFilename)).setText(file.getName().substring(0, file.getName().lastIndexOf(".")));
            String type = file.getName().substring(file.getName().lastIndexOf('.'), file.getName().length()).toLowerCase();
            if(type.equals(".srt")){
                spinner.setSelection(0);
            }
            else if(type.equals(".ssa")){
                spinner.setSelection(1);
            }
            else{
                spinner.setSelection(2);
            }
        }
    }

    /**
     * Returns false and shows an error dialog when the path exists. Otherwise it returns the
     * result of writing an empty string there, which creates the file before the subtitles are
     * saved.
     */
    private boolean canSave(String path){
        FileHelper fChecker = new FileHelper(context, path);
        if(fChecker.exists()){
            new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            }).setTexts(R.string.Error, R.string.MsgErrorFileExist, R.string.OK, R.string.OK).show();
        }
        else
        {
            return fChecker.write("");
        }
        return false;
    }

    private void createNew(){
        // A folder of /sdcard/subs, a name of ep1 and an extension of .ssa give
        // /sdcard/subs/ep1.ssa.
        String destPath = chooser.getCurrentPath()+ File.separator+((EditText)dialog.findViewById(R.id.etFilename)).getText()+extension;
        if(canSave(destPath)){
            // The new file starts with no lines, is saved, added to history and handed to the
            // listener.
            SubtitleFile subs = SubtitleFile.create(destPath, context);
            subs.save();
            SubtitleHistory.addToHistory(context, destPath);
            listener.onSaved(subs);
        }
    }

    private void saveAs(){
        saveWithProgress();
    }

    private void saveWithProgress(){
        ProgressTaskDialog task = new ProgressTaskDialog(activity);
        task.setTask(new ProgressTask() {
            @Override
            public void doInBackground() {
                    saved = false;
                    String destPath = chooser.getCurrentPath()+ File.separator+((EditText)dialog.findViewById(R.id.etFilename)).getText()+extension;
                    if(canSave(destPath))
                    {
                        SubtitleFile subs = SubtitleFile.create(destPath, context);
                        // Copies the lines into the new file; the title is copied only when it is
                        // not null.
                        subs.replaceSubtitles(subtitles.getSubtitles());
                        if(subtitles.getTitle() != null)
                            subs.setTitle(subtitles.getTitle());
                        subs.onLoaded();
                        subs.save();
                        SubtitleHistory.addToHistory(context, destPath);
                        // From here subtitles refers to the new file, which is why rename stores
                        // the old path before this runs.
                        subtitles = subs;
                        saved = true;
                    }
            }

            @Override
            public int getResult() {
                return 0;
            }

            @Override
            public void onFinished() {
                // Nothing is reported when saving failed. In mode 2 the old file is deleted and
                // removed from history only after the new one was saved.
                if(saved){
                    if(mode == 1)
                        listener.onSaved(subtitles);
                    else if(mode == 2){
                        File old = new File(originalPath);
                        old.delete();
                        SubtitleHistory.removeFromHistory(context, originalPath);
                        listener.onSaved(subtitles);
                    }
                }
            }
        });
        task.setTitle(context.getString(R.string.MsgProcessing));
        task.setMessage(context.getString(R.string.MsgWait));
        task.start();
    }

    private void rename(){
        // Captured before saveWithProgress, because doInBackground replaces subtitles with the new file.
        originalPath = subtitles.getPath();
        saveWithProgress();
    }

    public void setInitialName(String name) {
        this.initialName = name;
    }

    public void show(){
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        // The title follows the mode; any other mode leaves the dialog untitled, and OK then does
        // nothing.
        switch(mode){
            case 0: adb.setTitle(context.getString(R.string.FileNew)); break;
            case 1: adb.setTitle(context.getString(R.string.FileSaveAs)); break;
            case 2: adb.setTitle(context.getString(R.string.FileRename)); break;
            default: break;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        adb.setView(inflater.inflate(R.layout.dialog_file_new, null));

        adb.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (mode) {
                    case 0:
                        createNew();
                        break;
                    case 1:
                        saveAs();
                        break;
                    case 2:
                        rename();
                        break;
                    default:
                        break;
                }
            }
        });

        adb.setNegativeButton(context.getString(R.string.Cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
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
