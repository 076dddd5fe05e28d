/*
 * Merges a second subtitle file into a first one, which is either picked in the dialog or passed
 * in when editing. OK starts a ProgressTaskDialog whose background work calls runStep(0). That
 * step reads the chosen paths, loads the files through FilePicker, merges them by the spinner's
 * mergeType and, outside editing, saves the result under a new name beside the first file. The
 * done flag is set only by the last step and tells onFinished whether to hand the result to the
 * MergeListener or show a loading error. runStep reads views that setupViews creates in the show
 * listener, so the dialog must be shown first.
 */
package video.tools.easysubtitles.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.tools.async.progress.ProgressTask;
import com.tools.async.progress.ProgressTaskDialog;
import com.toolkit.android.filechooser.FileChooserAdapter;

import java.io.File;
import java.util.ArrayList;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.helpers.FilePicker;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleLine;

public class FileMergeDialog {
    /**
     * Called from the task's onFinished, only after runStep(4) has set done, with the same object
     * stored in mergedSubs.
     */
    public interface MergeListener{
        public void onMerged(SubtitleFile subtitles);
    }

    private Context context;
    private Activity activity;
    private MergeListener listener;
    private Dialog dialog;
    private FileChooserAdapter firstChooser;
    private FileChooserAdapter secondChooser;
    /**
     * Spinner position: 0 appends, 1 mixes and sorts, and any other value runs mix-match. It
     * starts at 0 before the spinner reports a selection.
     */
    int mergeType;
    /**
     * True when the constructor gets a non-null firstSubs. The first chooser and the filename
     * field are then hidden, step 1 is skipped and step 4 does not save.
     */
    boolean editing;
    SubtitleFile mergedSubs;
    SubtitleFile firstSubs;
    SubtitleFile secondSubs;
    FilePicker picker;
    /**
     * Reset by runMerge and set only at the end of step 4, so any earlier stop leaves it false and
     * onFinished shows the error toast.
     */
    boolean done;

    String firstPath;
    String secondPath;
    /**
     * Built from the filename field and the first file's folder: a first file at
     * /sdcard/subs/a.srt with the field set to b.srt gives /sdcard/subs/b.srt.
     */
    String outputPath;

    public FileMergeDialog(Activity activity, SubtitleFile firstSubs, MergeListener listener){
        this.context = activity;
        this.activity = activity;
        this.listener = listener;
        this.mergeType = 0;
        this.firstSubs = firstSubs;
        if(firstSubs == null)
            this.editing = false;
        else
            this.editing = true;
    }

    /**
     * Steps run in a chain: 0 reads paths, 1 loads the first file (non-editing only), 2 loads the
     * second, 3 merges by mergeType, 4 saves and sets done. Steps 1 and 2 continue only from the
     * picker's onFinished, so a cancel stops the chain with done still false.
     */
    private void runStep(int step)
    {
        switch(step){
            case 0:
                if(!editing)
                {
                    // Joins the chooser's current folder with its selected name, so a file must be
                    // selected in the first list.
                    firstPath = firstChooser.getCurrentPath()+File.separator+firstChooser.getSelectedFileName();
                    EditText etFilename = (EditText)dialog.findViewById(R.id.etFilename);
                    outputPath = etFilename.getText().toString();
                    outputPath = new File(firstPath).getParent()+File.separator+outputPath;
                }
                // Read in both modes, because the second chooser is always visible.
                secondPath = secondChooser.getCurrentPath()+File.separator+secondChooser.getSelectedFileName();
                if(!editing)
                    runStep(1);
                else
                    runStep(2);
                break;
            case 1:
                picker = new FilePicker(activity, new FilePicker.FilePickerListener() {
                    @Override
                    public void onFinished() {
                        firstSubs = picker.getSubtitles();
                        runStep(2);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
                // FilePicker loads the file and calls onFinished to continue. The empty
                // onCancelled ends the chain without setting done.
                picker.show(firstPath);
                break;
            case 2:
                picker = new FilePicker(activity, new FilePicker.FilePickerListener() {
                    @Override
                    public void onFinished() {
                        secondSubs = picker.getSubtitles();
                        runStep(3);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
                picker.show(secondPath);
                break;
            case 3:
                // Positions 0 and 1 pick append and mix; every other position falls through to
                // mix-match. Each merge method calls runStep(4) itself.
                if(mergeType == 0)
                    mergeAppend();
                else if(mergeType == 1)
                    mergeMix();
                else
                    mergeMixMatch();
                break;
            case 4:
                if(!editing)
                {
                    // In editing mode nothing is written here; the caller gets the merged object
                    // through the listener instead.
                    mergedSubs.open(outputPath);
                    mergedSubs.save();
                }
                done = true;
                break;
        }
    }

    private void setupViews(){
        if(!editing){
            // Without editing, the first list gets its own chooser, which step 0 reads for
            // firstPath.
            ListView lvChooser1 = (ListView)dialog.findViewById(R.id.ListFileChooser1);
            firstChooser = new FileChooserAdapter(context, lvChooser1);
            lvChooser1.setAdapter(firstChooser);
            firstChooser.setOnSelectListener(new FileChooserAdapter.OnSelectListener() {
                @Override
                public void onSelect() {
                    onFileSelected();
                }
            });
        }
        else{
            // When editing, the first file is already loaded, so its list is hidden and
            // firstChooser stays null; step 0 never reads it in this mode.
            ListView lvChooser1 = (ListView)dialog.findViewById(R.id.ListFileChooser1);
            lvChooser1.setVisibility(View.GONE);
        }

        ListView lvChooser2 = (ListView)dialog.findViewById(R.id.ListFileChooser2);
        secondChooser = new FileChooserAdapter(context, lvChooser2);
        lvChooser2.setAdapter(secondChooser);
        secondChooser.setOnSelectListener(new FileChooserAdapter.OnSelectListener() {
            @Override
            public void onSelect() {
                onFileSelected();
            }
        });

        Spinner spinner = (Spinner) dialog.findViewById(R.id.spMergeType);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.merge_types_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Stores the raw position, so the order of merge_types_array must match the mergeType
        // cases in runStep.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mergeType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The output name is not used when editing, since step 4 then saves nothing.
        if(editing){
            EditText etFilename = (EditText)dialog.findViewById(R.id.etFilename);
            etFilename.setVisibility(View.GONE);
        }
    }

    private void runMerge(){
        // Cleared on each run so an earlier success cannot hide a later failure.
        done = false;
        ProgressTaskDialog task = new ProgressTaskDialog(activity);
        task.setTask(new ProgressTask() {
            @Override
            public void doInBackground() {
                runStep(0);
            }

            @Override
            public int getResult() {
                return 0;
            }

            @Override
            public void onFinished() {
                // Runs after the background work; done is false here if a picker was cancelled or
                // the chain stopped early.
                if(!done)
                    Toast.makeText(context, context.getString(R.string.MsgFileErrorLoading), Toast.LENGTH_LONG).show();
                else
                    listener.onMerged(mergedSubs);
            }
        });
        task.setTitle(context.getString(R.string.MsgProcessing));
        task.setMessage(context.getString(R.string.MsgWait));
        task.start();
    }

    private void onFileSelected()
    {

    }

    private void mergeAppend()
    {
        Log.d("ES_SUBTITLEMERGEHELPER", "Merge Append");
        // Reads the last line of the first file and the first line of the second, so both files
        // need at least one line.
        long firstEnd = firstSubs.getLine(firstSubs.size()-1).getEndTimeValue();
        long secondStart = secondSubs.getLine(0).getStartTimeValue();
        // The amount passed is firstEnd plus secondStart; a first file ending at 5000 and a second
        // starting at 1000 pass 6000.
        secondSubs.shiftLines(0,secondSubs.getSubtitles().size()-1, firstEnd+secondStart, 1);
        int len = secondSubs.size();
        for(int i=0;i<len;i++)
        {
            // Lines are added to firstSubs in place, so mergedSubs and firstSubs end up as the
            // same object.
            firstSubs.addLine(secondSubs.getLine(i));
        }
        mergedSubs = firstSubs;
        runStep(4);
    }

    private void mergeMix()
    {
        Log.d("ES_SUBTITLEMERGEHELPER", "Merge Mix");
        int len = secondSubs.size();
        for(int i=0;i<len;i++)
            firstSubs.addLine(secondSubs.getLine(i));
        // All lines of both files are added first, then sortLines orders the combined list.
        firstSubs.sortLines();
        mergedSubs = firstSubs;
        runStep(4);
    }

    private void mergeMixMatch()
    {
        Log.d("ES_SUBTITLEMERGEHELPER", "Merge Mix Match");
        // Collects the merged lines in time order; it replaces the subtitles of mergedSubs at the
        // end.
        ArrayList<SubtitleLine> match = new ArrayList<SubtitleLine>();
        SubtitleLine testLine = new SubtitleLine("","00:00:00,000","00:00:00,500");
        // The tolerance is the gap between the two parsed times of the test line, half a second in
        // SRT time text.
        long mixToleranceMillis = testLine.getEndTimeValue()-testLine.getStartTimeValue();
        int in1 = 0;
        int in2 = 0;
        int l1 = firstSubs.size();
        int l2 = secondSubs.size();
        // Two-index walk over both files; each pass advances at least one index, so the loop ends
        // after at most l1 + l2 passes.
        while(in1 + in2 < l1 + l2)
        {
            if(in1 == l1)
            {
                match.add(secondSubs.getLine(in2));
                in2 ++;
                continue;
            }
            if(in2 == l2)
            {
                match.add(firstSubs.getLine(in1));
                in1 ++;
                continue;
            }
            SubtitleLine line1 = firstSubs.getLine(in1);
            SubtitleLine line2 = secondSubs.getLine(in2);
            // Starts closer than the tolerance are joined into one line with the first file's
            // times. For starts at 10000 and 10300 the gap is 300, below 500, so the texts are
            // stacked with a newline.
            if(Math.abs(line1.getStartTimeValue()-line2.getStartTimeValue()) < mixToleranceMillis)
            {
                match.add(new SubtitleLine(line1.getText() + "\n" + line2.getText(), line1.getStartText(), line1.getEndText()));
                in1 ++;
                in2 ++;
                continue;
            }
            // Otherwise the earlier start is copied alone; the second file's line wins when its
            // start is not later.
            if(line1.getStartTimeValue() < line2.getStartTimeValue())
            {
                match.add(new SubtitleLine(line1.getText(), line1.getStartText(), line1.getEndText()));
                in1 ++;
            } else {
                match.add(new SubtitleLine(line2.getText(), line2.getStartText(), line2.getEndText()));
                in2 ++;
            }
        }

        // When editing, the first file object is reused and keeps its path; otherwise a new file
        // is created at outputPath and takes the first file's title.
        if(editing){
            mergedSubs = firstSubs;
        }
        else
        {
            mergedSubs = SubtitleFile.create(outputPath, context);
            mergedSubs.setTitle(firstSubs.getTitle());
        }
        mergedSubs.setSubtitles(match);
        runStep(4);
    }

    public void show(){
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(context.getString(R.string.FileMerge));

        LayoutInflater inflater = activity.getLayoutInflater();
        // The view is inflated without a parent, and setupViews looks it up later through
        // dialog.findViewById.
        adb.setView(inflater.inflate(R.layout.dialog_file_merge, null));

        adb.setNegativeButton(context.getString(R.string.Cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });

        adb.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runMerge();
            }
        });
        dialog = adb.create();

        // setupViews runs on show, once the dialog's content view exists and findViewById can
        // reach the inflated layout.
        dialog.setOnShowListener(new DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface dialog) {
                setupViews();
            }
        });
        dialog.show();
    }

}
