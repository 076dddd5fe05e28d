/*
 * Splits the current subtitles into two new files at a time the user enters as hours, minutes,
 * seconds and milliseconds, which is filled in at first with half of the last line's end time.
 * Lines that start before the split go to the part 1 file and the rest to the part 2 file. Part 2
 * is shifted, then both files are saved and added to history inside a ProgressTaskDialog. show
 * returns without a dialog for an empty file, which fillSplitTime relies on because it reads the
 * last line.
 */
package video.tools.easysubtitles.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Toast;

import com.tools.async.progress.ProgressTask;
import com.tools.async.progress.ProgressTaskDialog;

import java.io.File;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleHistory;
import video.tools.easysubtitles.subtitles.SubtitleLine;

public class FileSplitDialog {
    public interface SplitListener{

    }
    private Dialog dialog;
    private Context context;
    private Activity activity;
    private SplitListener listener;
    private SubtitleFile subtitles;

    public FileSplitDialog(SubtitleFile subtitles, Activity activity, SplitListener listener){
        this.context = activity;
        this.activity = activity;
        this.listener = listener;
        this.subtitles = subtitles;
    }

    /**
     * For a last line ending at 01:30:00,000 the end value 5400000 is halved to 2700000, and its
     * text 00:45:00,000 is cut at the first colon, the next colon and the comma into the four
     * fields.
     */
    private void fillSplitTime(){
        SubtitleLine original = subtitles.getLine(subtitles.size()-1);
        // Works on a copy so setEndTime does not change the file's last line.
        SubtitleLine half = new SubtitleLine("", original.getStartText(), original.getEndText());
        half.setEndTime(half.getEndTimeValue() / 2);
        String toBreak = half.getEndText();
        int dPos = toBreak.indexOf(":");
        ((EditText)dialog.findViewById(R.id.etSplitTime_fh)).setText(toBreak.subSequence(0, dPos));
        toBreak = toBreak.substring(dPos+1, toBreak.length());
        dPos = toBreak.indexOf(":");
        ((EditText)dialog.findViewById(R.id.etSplitTime_fmin)).setText(toBreak.subSequence(0, dPos));
        toBreak = toBreak.substring(dPos+1, toBreak.length());
        dPos = toBreak.indexOf(",");
        ((EditText)dialog.findViewById(R.id.etSplitTime_fsec)).setText(toBreak.subSequence(0, dPos));
        toBreak = toBreak.substring(dPos+1, toBreak.length());
        ((EditText)dialog.findViewById(R.id.etSplitTime_fms)).setText(toBreak);
    }

    private void split(){
        ProgressTaskDialog task = new ProgressTaskDialog(activity);
        task.setTask(new ProgressTask() {
            @Override
            public void doInBackground() {
                // Joins the fields back into h:m:s,ms text, then parses it through a SubtitleLine
                // to get the split as a number.
                String split =((EditText)dialog.findViewById(R.id.etSplitTime_fh)).getText().toString()+":";
                split += ((EditText)dialog.findViewById(R.id.etSplitTime_fmin)).getText().toString()+":";
                split += ((EditText)dialog.findViewById(R.id.etSplitTime_fsec)).getText().toString()+",";
                split += ((EditText)dialog.findViewById(R.id.etSplitTime_fms)).getText().toString();
                String basePath = subtitles.getPath();
                SubtitleLine timeLine = new SubtitleLine("", split, split);
                long splitTimeMillis = timeLine.getEndTimeValue();
                // Suffixes are added to the full path, extension included, so /sdcard/a.srt gives
                // /sdcard/a.srt_part1.srt and /sdcard/a.srt_part2.srt.
                SubtitleFile f1 = SubtitleFile.create(basePath + "_part1.srt", context);
                SubtitleFile f2 = SubtitleFile.create(basePath+"_part2.srt", context);
                for(int i=0;i<subtitles.size();i++)
                {
                    SubtitleLine original = subtitles.getLine(i);
                    // The comparison is strict, so a line that starts exactly at the split time
                    // goes to part 2. Lines are copied, so the open file is left unchanged.
                    if(original.getStartTimeValue()<splitTimeMillis)
                    {
                        f1.addLine(new SubtitleLine(original.getText(), original.getStartText(),original.getEndText()));
                    }
                    else
                    {
                        f2.addLine(new SubtitleLine(original.getText(), original.getStartText(),original.getEndText()));
                    }
                }
                // The value passed is the first part-2 start minus the split time. For a split at
                // 2700000 and a first part-2 line at 2702000, that is 2000. A split after the last
                // start leaves part 2 empty, with nothing to shift.
                if (f2.size() > 0) {
                    SubtitleLine firstOfPart2 = f2.getLine(0);
                    f2.shiftLines(0,f2.getSubtitles().size()-1, firstOfPart2.getStartTimeValue()-splitTimeMillis,1);
                }
                // Both parts are saved even if one of them has no lines.
                f1.save();
                f2.save();
                dialog.dismiss();
                SubtitleHistory.addToHistory(context, f2.getPath());
                SubtitleHistory.addToHistory(context, f1.getPath());
            }

            @Override
            public int getResult() {
                return 0;
            }

            @Override
            public void onFinished() {
                // Reports the folder of the original file, which is where both parts were created.
                Toast.makeText(context, context.getString(R.string.MsgSplitFinished) + new File(subtitles.getPath()).getParentFile().getAbsolutePath(), Toast.LENGTH_LONG).show();
            }
        });
        task.setTitle(context.getString(R.string.MsgProcessing));
        task.setMessage(context.getString(R.string.MsgWait));
        task.start();
    }

    public void show(){
        // An empty file shows no dialog at all.
        if(subtitles.size()==0)
            return;
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(context.getString(R.string.FileSplit));

        LayoutInflater inflater = activity.getLayoutInflater();
        adb.setView(inflater.inflate(R.layout.dialog_file_split, null));

        adb.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                split();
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
        dialog.setOnShowListener(new DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface dialog) {
                fillSplitTime();
            }
        });
        dialog.show();
    }
}
