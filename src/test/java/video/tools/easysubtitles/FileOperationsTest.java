/*
 * Robolectric tests of the editor's File menu (save as, rename, split, delete, video association
 * and merge), plus the recent-files history kept in shared preferences. Each test writes files
 * into its own folder, and open stores the new SubtitleEditActivity in editor and waits for its
 * loading dialog. The file dialogs are worked with HomeScreenTest's tap, type, select and press
 * helpers, and settle waits for the progress dialog of each operation. Results are checked on
 * editor.subtitle, on the files on disk and on SubtitleHistory.
 */
package video.tools.easysubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.tools.easysubtitles.HomeScreenTest.dialog;
import static video.tools.easysubtitles.TestSupport.idle;
import static video.tools.easysubtitles.HomeScreenTest.path;
import static video.tools.easysubtitles.HomeScreenTest.press;
import static video.tools.easysubtitles.TestSupport.read;
import static video.tools.easysubtitles.HomeScreenTest.select;
import static video.tools.easysubtitles.HomeScreenTest.srt;
import static video.tools.easysubtitles.HomeScreenTest.tap;
import static video.tools.easysubtitles.HomeScreenTest.type;
import static video.tools.easysubtitles.TestSupport.write;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import video.tools.easysubtitles.subtitles.SubtitleHistory;
import video.tools.easysubtitles.subtitles.SubtitleLine;

/** The editor's File menu, from SubtitleEditActivity on a file the test wrote. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

    /**
     * Three one-second cues at 1, 3 and 5 s, built from start, end and text triples.
     */
    static final String THREE = srt("00:00:01,000", "00:00:02,000", "One", "00:00:03,000", "00:00:04,000", "Two",
            "00:00:05,000", "00:00:06,000", "Three");

    private final Application app = RuntimeEnvironment.getApplication();
    private SubtitleEditActivity editor;

    private void open(File file) {
        Intent intent = new Intent(app, SubtitleEditActivity.class).putExtra("FILENAME", file.getAbsolutePath());
        editor = Robolectric.buildActivity(SubtitleEditActivity.class, intent).setup().get();
        settle();
    }

    /** Waits until the latest progress dialog has gone, so its onFinished has run. */
    private static void settle() {
        // Only the dialog that is latest when settle is called is watched. It must therefore be
        // called after the operation has opened its progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !progress.isShowing());
    }

    private AlertDialog click(int id) {
        // Returns whichever dialog is latest, which the clicked button is expected to have opened.
        editor.findViewById(id).performClick();
        idle();
        return dialog();
    }

    /** "start end text" of each line of the open file. */
    private List<String> lines() {
        List<String> out = new ArrayList<>();
        // Reads editor.subtitle directly rather than the list adapter.
        for (SubtitleLine l : editor.subtitle.getSubtitles())
            out.add(l.getStartText() + " " + l.getEndText() + " " + l.getText());
        return out;
    }

    private void split(String... typed) {
        AlertDialog dialog = click(R.id.bSplit);
        // The fields are hours, minutes, seconds and milliseconds, filled in order for as many
        // values as are given. With no values, the proposed time is kept.
        int[] fields = {R.id.etSplitTime_fh, R.id.etSplitTime_fmin, R.id.etSplitTime_fsec, R.id.etSplitTime_fms};
        for (int i = 0; i < typed.length; i++)
            type(dialog, fields[i], typed[i]);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        settle();
    }

    private void merge(String folder, String file, int type) {
        AlertDialog dialog = click(R.id.bMerge);
        // The chooser is navigated by tapping the folder entry, written with a trailing slash, and
        // then the file.
        tap(dialog, R.id.ListFileChooser2, folder + "/");
        tap(dialog, R.id.ListFileChooser2, file);
        // The merge type is a spinner index: by the test's expectations, 0 appends, 1 mixes in
        // time order and 2 joins matching lines.
        select(dialog, R.id.spMergeType, type);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        settle();
    }

    /** Chooses the video in folder v; with an option, picks it in the second dialog and presses OK. */
    private void associate(String video, int option, String name) {
        AlertDialog chooser = click(R.id.bVideoAssociate);
        tap(chooser, R.id.ListFileChooser, "v/");
        tap(chooser, R.id.ListFileChooser, video);
        // Option 0 means no second dialog is expected: a video with the subtitle's own name is set
        // at once.
        if (option == 0)
            return;
        AlertDialog dialog = dialog();
        dialog.findViewById(option).performClick();
        if (name != null)
            type(dialog, R.id.video_associate_mvName, name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void saveAsWritesACopyAndRenameMovesTheFile() throws Exception {
        File a = write("ed/a.srt", THREE);
        open(a);
        write("ed/notes", "");
        AlertDialog dialog = click(R.id.bSaveAs);
        // The name field starts with the file's name without its extension.
        assertEquals("a", ((EditText) dialog.findViewById(R.id.etFilename)).getText().toString());
        // a tapped file's name fills the field, whole when it has no dot
        tap(dialog, R.id.ListFileChooser, "notes");
        assertEquals("notes", ((EditText) dialog.findViewById(R.id.etFilename)).getText().toString());
        type(dialog, R.id.etFilename, "b");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        settle();
        // The copy takes the typed name in the same folder with the .srt extension, and the editor
        // now points at it. The original stays.
        assertEquals(path("ed/b.srt"), editor.subtitle.getPath());
        assertEquals(THREE, read(new File(path("ed/b.srt"))));
        assertTrue(a.exists());

        dialog = click(R.id.bRename);
        type(dialog, R.id.etFilename, "c");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals(path("ed/c.srt"), editor.subtitle.getPath());
        assertEquals(THREE, read(new File(path("ed/c.srt"))));
        // Rename moves the file: b.srt is gone and the history lists only c.srt.
        assertFalse(new File(path("ed/b.srt")).exists());
        assertEquals(Collections.singletonList(path("ed/c.srt")), SubtitleHistory.getHistory(app));
    }

    @Test
    public void splitAtTheProposedTimeWritesBothParts() throws Exception {
        File a = write("sp/a.srt", THREE);
        open(a);
        split();
        // With no typed time, split writes both parts next to the file and names that folder in
        // the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("to " + a.getAbsoluteFile().getParent()));
        // The proposed time is half the last end: 00:00:03,000.
        assertEquals(srt("00:00:01,000", "00:00:02,000", "One"), read(new File(a.getPath() + "_part1.srt")));
        // Part 2 times are counted from the split at 3 s: "Two" goes from 3 s to 0 s and "Three"
        // from 5 s to 2 s.
        assertEquals(srt("00:00:00,000", "00:00:01,000", "Two", "00:00:02,000", "00:00:03,000", "Three"),
                read(new File(a.getPath() + "_part2.srt")));
    }

    @Test
    public void splitTimingCountsPartTwoFromTheTypedTime() throws Exception {
        File a = write("sp/a.srt", srt("00:00:01,000", "00:00:02,000", "One", "00:00:03,000", "00:00:04,800", "Two",
                "00:00:05,000", "00:00:06,000", "Three"));
        open(a);
        // The split is at 4.5 s. "Two" starts at 3 s, so it stays in part 1 with its end of 4.8 s.
        // "Three" becomes 5.0 - 4.5 = 0.5 s.
        split("00", "00", "04", "500");
        // A line that starts before the split stays whole in part 1.
        assertEquals(srt("00:00:01,000", "00:00:02,000", "One", "00:00:03,000", "00:00:04,800", "Two"),
                read(new File(a.getPath() + "_part1.srt")));
        assertEquals(srt("00:00:00,500", "00:00:01,500", "Three"), read(new File(a.getPath() + "_part2.srt")));
        // after the last start every line goes to part 1
        split("00", "00", "05", "500");
        assertEquals(read(a), read(new File(a.getPath() + "_part1.srt")));
    }

    @Test
    public void deleteRemovesTheFileAndClosesTheEditor() throws Exception {
        File a = write("del/a.srt", THREE);
        // The file is put in the history first, so the test can check that deleting also removes
        // it from there.
        SubtitleHistory.addToHistory(app, a.getAbsolutePath());
        open(a);
        click(R.id.bDelete);
        assertFalse(a.exists());
        assertEquals(editor.getString(R.string.MsgSubtitleDeleted), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertTrue(SubtitleHistory.getHistory(app).isEmpty());
    }

    @Test
    public void associatingAVideoWithTheSameNameSetsItAtOnce() throws Exception {
        open(write("v/a.srt", THREE));
        // The video has the subtitle's base name, so no rename dialog follows.
        File video = write("v/a.mp4", "");
        associate("a.mp4", 0, null);
        assertEquals(video.getAbsolutePath(), editor.subtitle.getVideoPath());
    }

    @Test
    public void associateOptionsRenameAsChosen() throws Exception {
        File a = write("v/a.srt", THREE);
        open(a);
        write("v/movie.mp4", "");
        write("v/clip.mkv", "");
        write("v/other.mp4", "");

        // With the "none" option, both files keep their names.
        associate("movie.mp4", R.id.video_associate_mvNone, null);
        assertEquals(path("v/movie.mp4"), editor.subtitle.getVideoPath());
        assertEquals(path("v/a.srt"), editor.subtitle.getPath());

        // The video is renamed to the subtitle's base name and keeps its .mkv extension.
        associate("clip.mkv", R.id.video_associate_mvVid, null);
        assertEquals(path("v/a.mkv"), editor.subtitle.getVideoPath());
        assertFalse(new File(path("v/clip.mkv")).exists());
        // a rename that fails leaves the video path as it was
        write("v/a.mp4/x", "");
        associate("other.mp4", R.id.video_associate_mvVid, null);
        assertEquals(path("v/a.mkv"), editor.subtitle.getVideoPath());
        assertEquals(editor.getString(R.string.MsgOperationFailed), ShadowToast.getTextOfLatestToast());

        // The subtitle is renamed to the video's base name. The old file and its history entry are
        // replaced.
        associate("movie.mp4", R.id.video_associate_mvSub, null);
        assertEquals(path("v/movie.srt"), editor.subtitle.getPath());
        assertEquals(THREE, read(new File(path("v/movie.srt"))));
        assertFalse(a.exists());
        assertEquals(Collections.singletonList(path("v/movie.srt")), SubtitleHistory.getHistory(app));

        // Both files are renamed to the typed name "ep1", each keeping its own extension.
        associate("other.mp4", R.id.video_associate_mvBoth, "ep1");
        assertEquals(path("v/ep1.srt"), editor.subtitle.getPath());
        assertEquals(path("v/ep1.mp4"), editor.subtitle.getVideoPath());
        assertEquals(THREE, read(new File(path("v/ep1.srt"))));
        assertFalse(new File(path("v/other.mp4")).exists());
        assertFalse(new File(path("v/movie.srt")).exists());
    }

    @Test
    public void mergeIntoTheOpenFileAppendsMixesOrMatches() throws Exception {
        write("mg/b.srt", srt("00:00:01,200", "00:00:01,800", "Four"));
        File a = write("mg/a.srt", THREE);
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("One", "Two", "Three", "Four"),
                Arrays.asList("One", "Four", "Two", "Three"),
                Arrays.asList("One\nFour", "Two", "Three"));
        // Each round reopens a.srt, and every expected list starts from the three original lines,
        // so merging alone leaves the file on disk unchanged.
        for (int type = 0; type < 3; type++) {
            open(a);
            merge("mg", "b.srt", type);
            List<String> texts = new ArrayList<>();
            for (SubtitleLine l : editor.subtitle.getSubtitles())
                texts.add(l.getText());
            assertEquals(expected.get(type), texts);
        }
    }

    @Test
    public void mergeTimingKeepsTheAppendGapAndAHalfSecondMatchTolerance() throws Exception {
        // Appending shifts b by a's last end of 4000 ms: 500 becomes 4500 and 3500 becomes 7500.
        write("mg/b.srt", srt("00:00:00,500", "00:00:01,000", "Four", "00:00:03,500", "00:00:04,000", "Five"));
        File a = write("mg/a.srt", srt("00:00:00,100", "00:00:02,000", "One", "00:00:03,000", "00:00:04,000", "Two"));
        open(a);
        merge("mg", "b.srt", 0);
        // Part two starts after the first file's end plus its own lead-in: 4000 + 500.
        assertEquals(Arrays.asList("00:00:00,100 00:00:02,000 One", "00:00:03,000 00:00:04,000 Two",
                "00:00:04,500 00:00:05,000 Four", "00:00:07,500 00:00:08,000 Five"), lines());

        // Reopening discards the appended lines before the match merge.
        open(a);
        // Four's start of 500 is 400 ms from One's 100, so it joins One. Five's 3500 is 500 ms
        // from Two's 3000, so it stays a separate line after Two.
        merge("mg", "b.srt", 2);
        // 400 ms apart joins (timing of the first file); 500 ms apart does not.
        assertEquals(Arrays.asList("00:00:00,100 00:00:02,000 One\nFour", "00:00:03,000 00:00:04,000 Two",
                "00:00:03,500 00:00:04,000 Five"), lines());
    }

    @Test
    public void historyStringAddsNewestFirstWithoutDuplicatesAndRemoves() {
        // This entry starts with "/s/a.srt" but is stored as a distinct entry.
        SubtitleHistory.addToHistory(app, "/s/a.srt_part1.srt");
        SubtitleHistory.addToHistory(app, "/s/a.srt");
        SubtitleHistory.addToHistory(app, "/s/b.srt");
        // Adding "/s/a.srt" again moves it behind the newest, "/s/b.srt", rather than storing it
        // twice.
        SubtitleHistory.addToHistory(app, "/s/a.srt");
        // The history is stored as newest first, each path followed by ";".
        assertEquals("/s/b.srt;/s/a.srt;/s/a.srt_part1.srt;", stored());
        SubtitleHistory.removeFromHistory(app, "/s/b.srt");
        assertEquals("/s/a.srt;/s/a.srt_part1.srt;", stored());
        assertEquals(Arrays.asList("/s/a.srt", "/s/a.srt_part1.srt"), SubtitleHistory.getHistory(app));
    }

    private String stored() {
        // Mode 0 is Context.MODE_PRIVATE. The result is null when nothing has been stored.
        return app.getSharedPreferences("GENERAL_PREFERENCES", 0).getString("SUBTITLE_HISTORY", null);
    }
}
