/*
 * Robolectric tests that drive SubtitleEditActivity the way a user would, through its list rows,
 * buttons, dialogs, menu items and keys. Each test writes a subtitle file and opens the editor on
 * it with start or open, which wait for the loading progress dialog. The test then acts through
 * tap, click, type and press, and reads the result back from the list adapter as a compact string
 * made by lines or row. The static helpers and fixtures are shared: EditorToolsTest imports them
 * and calls setUpEditors and tearDownEditors as its own setUp and tearDown. The opened list
 * gathers every editor a test starts, so that tearDownEditors can stop each one's ad timer and
 * clear any purchase set by premium.
 */
package video.tools.easysubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.tools.easysubtitles.TestSupport.idle;
import static video.tools.easysubtitles.TestSupport.read;
import static video.tools.easysubtitles.TestSupport.write;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.drasator.lib.base.AdTimerAccess;
import com.google.android.gms.ads.AdView;
import com.inapp.billing.iab.util.Inventory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import video.tools.easysubtitles.helpers.AdvancedOperations;
import video.tools.easysubtitles.subtitles.SubtitleLine;

/** The editor as a user drives it: list, edit, delete, undo, save, video, back, rotation, ads. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Four one-second cues starting at 1, 3, 5 and 7 s. lines() renders the first as
     * "01,000-02,000 One".
     */
    static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\nOne\n\n2\n00:00:03,000 --> 00:00:04,000\nTwo\n\n"
            + "3\n00:00:05,000 --> 00:00:06,000\nThree\n\n4\n00:00:07,000 --> 00:00:08,000\nFour\n";
    /**
     * Two styles, then two dialogue events. In the editor's list the style rows come first and
     * show their style text, so dialogue "One" sits at position 2.
     */
    static final String ASS = "[Script Info]\nTitle: T\n\n[V4+ Styles]\nStyle: Main,Arial,20\nStyle: Alt,Arial,30\n\n"
            + "[Events]\nDialogue: 0,0:00:01.00,0:00:02.00,Main,,0,0,0,,One\n"
            + "Dialogue: 0,0:00:03.00,0:00:04.00,Alt,,0,0,0,,Two\n";

    /** n lines "Line i", each i*2 s to i*2+1 s. */
    static String srt(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(i + 1).append(String.format("\n00:%02d:%02d,000 --> 00:%02d:%02d,000\nLine %d\n\n",
                    i * 2 / 60, i * 2 % 60, (i * 2 + 1) / 60, (i * 2 + 1) % 60, i));
        return sb.toString();
    }

    /**
     * Static and shared by every test class that uses these helpers. It is cleared after each
     * test, once every listed editor's ad timer has been stopped.
     */
    static final List<SubtitleEditActivity> opened = new ArrayList<>();

    @Before
    public void setUp() {
        setUpEditors();
    }

    @After
    public void tearDown() {
        tearDownEditors();
    }

    static void setUpEditors() {
        // Granted before each test, so the editor can read and save the files the test writes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void tearDownEditors() {
        // Drops the test purchase so that the next test starts as an unpaid user.
        Inventory.clearTestPurchase();
        for (SubtitleEditActivity a : opened)
            AdTimerAccess.stop(a);
        opened.clear();
    }



    static void premium() {
        // Marks the premium SKU as bought until tearDownEditors clears it. This is needed wherever
        // a test relies on undo: unpaid, undo leaves the lines unchanged (see
        // premiumFeaturesDoNothingUnpaid in EditorToolsTest).
        Inventory.setTestPurchase(AdvancedOperations.PREMIUM_SKU);
    }

    /** Opens the editor on the file and waits for the load. */
    static ActivityController<SubtitleEditActivity> start(File file) {
        // The editor takes the file to open from the "FILENAME" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubtitleEditActivity.class)
                .putExtra("FILENAME", file.getPath());
        ActivityController<SubtitleEditActivity> controller =
                Robolectric.buildActivity(SubtitleEditActivity.class, intent).setup();
        opened.add(controller.get());
        // Without this wait, lines() could read the list before the file has been loaded into it.
        settle();
        return controller;
    }

    static SubtitleEditActivity open(File file) {
        return start(file).get();
    }

    /** Lets the progress dialog's work finish. */
    static void settle() {
        // The condition also holds when there is no dialog at all, or when the latest dialog is
        // some other kind, so the wait returns at once for actions that show no progress.
        TestSupport.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    static ListView list(SubtitleEditActivity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    /** The lines as the list holds them: "start-end text" (style lines: their text), joined by "|". */
    static String lines(SubtitleEditActivity a) {
        StringBuilder sb = new StringBuilder();
        ListView list = list(a);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SubtitleLine l = (SubtitleLine) list.getAdapter().getItem(i);
            // Style rows (kind 2) show only their text. For timed lines the first six characters
            // are dropped, so "00:00:03,000" becomes "03,000". A test that compares these strings
            // therefore sees seconds and milliseconds only.
            sb.append(i > 0 ? "|" : "").append(l.getKind() == 2 ? l.getText()
                    : l.getStartText().substring(6) + "-" + l.getEndText().substring(6) + " " + l.getText());
        }
        return sb.toString();
    }

    static void tap(SubtitleEditActivity a, int... positions) {
        for (int p : positions)
            list(a).performItemClick(null, p, p);
        // Runs the main-looper tasks the taps posted, such as the selection update.
        idle();
    }

    static void click(SubtitleEditActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling first lets the button's work start, including any progress dialog, which settle
        // then waits out.
        idle();
        settle();
    }

    static void type(SubtitleEditActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static AlertDialog dialog() {
        // Casts whichever dialog was shown last. A caller must therefore be sure the action just
        // opened an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog on top. */
    static void press(int which) {
        // which is one of the AlertDialog.BUTTON_* constants. The dialog must be the latest one
        // shown.
        dialog().getButton(which).performClick();
        idle();
        settle();
    }

    static void dialogType(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The texts a row shows. */
    static String row(SubtitleEditActivity a, int position) {
        // With no convertView, getView builds a fresh row, so the result does not depend on which
        // rows are on screen.
        return texts(list(a).getAdapter().getView(position, null, list(a)));
    }

    private static String texts(View v) {
        // Hidden views add nothing, so a row reads only what the user sees: for example
        // "00:00:03,000 00:00:04,000 Two ", one trailing space per TextView.
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof TextView)
            return ((TextView) v).getText() + " ";
        String s = "";
        // Children are read depth-first in layout order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    @Test
    public void listShowsLinesAndTapsToggleSelection() throws Exception {
        SubtitleEditActivity a = open(write("a.srt", SRT));
        // Rows appear in file order, each with its start and end.
        assertEquals("01,000-02,000 One|03,000-04,000 Two|05,000-06,000 Three|07,000-08,000 Four", lines(a));
        assertEquals("00:00:03,000 00:00:04,000 Two ", row(a, 1));
        tap(a, 1);
        // A tap on an unselected row selects it, and a second tap on the same row clears it.
        assertTrue(a.selection.isSelected(1));
        tap(a, 1);
        assertEquals(0, a.selection.getSelectedCount());

        a = open(write("b.ass", ASS));
        // In an ASS file the two style rows come before the dialogue rows.
        assertEquals("Main,Arial,20|Alt,Arial,30|01,000-02,000 One|03,000-04,000 Two", lines(a));
        // Row 3 is dialogue "Two", and its view shows the style name "Alt".
        assertTrue(row(a, 3).contains("Alt"));

        // A .txt file that holds only "x" makes the editor finish already in create, with no setup
        // and no load.
        assertTrue(Robolectric.buildActivity(SubtitleEditActivity.class, new Intent()
                .putExtra("FILENAME", write("c.txt", "x").getPath())).create().get().isFinishing());
    }

    @Test
    public void modifyLineEditsAndDeletes() throws Exception {
        premium();
        SubtitleEditActivity a = open(write("a.srt", SRT));
        String before = lines(a);
        // In modify-line mode a tap opens the line's edit dialog instead of changing the
        // selection.
        click(a, R.id.bSubEditModifyLine);
        tap(a, 1);
        assertEquals("Two", ((EditText) dialog().findViewById(R.id.etSubItemText)).getText().toString());
        dialogType(R.id.etSubItemText, "Deux");
        // Start 9 s and end 10 s. Only the seconds fields are typed, and the others keep the
        // line's values.
        dialogType(R.id.etSubItem_ssec, "9");
        dialogType(R.id.etSubItem_esec, "10");
        press(AlertDialog.BUTTON_POSITIVE);
        // The edited line moves from position 1 to the end, because the list stays in start-time
        // order: 9 s comes after 7 s.
        assertEquals("01,000-02,000 One|05,000-06,000 Three|07,000-08,000 Four|09,000-10,000 Deux", lines(a));
        undoRedo(a, before);
        tap(a, 0);
        // Modify mode is still on, so tapping row 0 opens the dialog again. Its neutral button
        // deletes the line.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("05,000-06,000 Three|07,000-08,000 Four|09,000-10,000 Deux", lines(a));
    }

    @Test
    public void deleteLinesNeedsSelectionAndConfirmation() throws Exception {
        SubtitleEditActivity a = open(write("a.srt", SRT));
        click(a, R.id.bSubEditDeleteLines);
        // With nothing selected, delete shows a toast and no dialog.
        assertEquals(str(R.string.MsgMustSelectAtLeastOne), toast());
        tap(a, 2);
        click(a, R.id.bSubEditDeleteLines);
        press(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling the confirmation keeps all four lines.
        assertEquals(4, list(a).getCount());
        click(a, R.id.bSubEditDeleteLines);
        // Confirming removes row 2, "Three".
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("01,000-02,000 One|03,000-04,000 Two|07,000-08,000 Four", lines(a));
    }

    @Test
    public void changeStyleSetsTheChosenStyle() throws Exception {
        premium();
        SubtitleEditActivity a = open(write("a.ass", ASS));
        click(a, R.id.bSubEditChangeStyle);
        assertEquals(str(R.string.MsgMustSelectAtLeastOne), toast());
        // Position 2 is the first dialogue line, because the two style rows come before it.
        tap(a, 2);
        click(a, R.id.bSubEditChangeStyle);
        ((Spinner) dialog().findViewById(R.id.spSubItemStyle)).setSelection(1);
        press(AlertDialog.BUTTON_POSITIVE);
        // Spinner position 1 is "Alt", following the order of the styles in the file.
        assertEquals("Alt", ((SubtitleLine) list(a).getAdapter().getItem(2)).getStyle());
        assertTrue(row(a, 2).contains("Alt"));
        // the dialog starts at the selected line's style
        click(a, R.id.bSubEditChangeStyle);
        assertEquals(1, ((Spinner) dialog().findViewById(R.id.spSubItemStyle)).getSelectedItemPosition());
    }

    /** Undo gives back the lines before, redo the lines after; the buttons show only when they can act. */
    private static void undoRedo(SubtitleEditActivity a, String before) {
        // Right after an edit nothing has been undone, so redo must be hidden.
        String after = lines(a);
        assertEquals(View.GONE, a.findViewById(R.id.bEditRedoContainer).getVisibility());
        click(a, R.id.bEditUndo);
        assertEquals(before, lines(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bEditRedoContainer).getVisibility());
        click(a, R.id.bEditRedo);
        assertEquals(after, lines(a));
        // After the redo, the undo button is visible again for the same change.
        assertEquals(View.VISIBLE, a.findViewById(R.id.bEditUndoContainer).getVisibility());
    }

    @Test
    public void undoAndRedoEditAddDeleteShift() throws Exception {
        premium();
        SubtitleEditActivity a = open(write("a.srt", SRT));
        // A freshly loaded file has no history to undo.
        assertEquals(View.GONE, a.findViewById(R.id.bEditUndoContainer).getVisibility());
        String before = lines(a);
        click(a, R.id.bSubEditModifyLine);
        tap(a, 0);
        dialogType(R.id.etSubItemText, "Uno");
        press(AlertDialog.BUTTON_POSITIVE);
        undoRedo(a, before);
        before = lines(a);
        click(a, R.id.bSubEditAddItem);
        type(a, R.id.etAddText, "New");
        // A cue from 2.5 s to 2.9 s, which belongs between "Uno" (1 s) and "Two" (3 s).
        type(a, R.id.etAddStart, "00:00:02,500");
        type(a, R.id.etAddEnd, "00:00:02,900");
        click(a, R.id.bAddLine);
        undoRedo(a, before);
        before = lines(a);
        // The order is now Uno, New, Two, Three, Four, so position 3 is "Three". The later checks
        // show it removed.
        tap(a, 3);
        click(a, R.id.bSubEditDeleteLines);
        undoRedo(a, before);
        before = lines(a);
        click(a, R.id.bSubEditShiftTimes);
        // One second forward for every line, because nothing is selected: Uno goes from 1 s to 2
        // s.
        type(a, R.id.etShiftS, "1");
        click(a, R.id.bShiftForward);
        undoRedo(a, before);
        assertEquals("02,000-03,000 Uno|03,500-03,900 New|04,000-05,000 Two|08,000-09,000 Four", lines(a));
        // a shift that moves a selected line past others is undone on that line
        before = lines(a);
        tap(a, 0);
        type(a, R.id.etShiftS, "5");
        click(a, R.id.bShiftForward);
        assertEquals("03,500-03,900 New|04,000-05,000 Two|07,000-08,000 Uno|08,000-09,000 Four", lines(a));
        undoRedo(a, before);
    }

    @Test
    public void saveWritesTheFile() throws Exception {
        File file = write("a.srt", SRT);
        SubtitleEditActivity a = open(file);
        click(a, R.id.bSubEditShiftTimes);
        type(a, R.id.etShiftS, "1");
        click(a, R.id.bShiftForward);
        // A shift marks the subtitle modified, and the save below clears that flag.
        assertTrue(a.subtitle.isModified());
        click(a, R.id.bSave);
        assertEquals(str(R.string.MsgFileSaved), toast());
        // The file now starts with the first cue one second later.
        assertTrue(read(file).startsWith("1\n00:00:02,000 --> 00:00:03,000\nOne\n"));
        assertFalse(a.subtitle.isModified());
        // The file on disk is overwritten behind the editor's back. Saving from the menu writes
        // the lines again even though isModified is false.
        write("a.srt", "gone");
        shadowOf(a).clickMenuItem(R.id.MI_Save);
        idle();
        settle();
        assertTrue(read(file).contains("00:00:08,000 --> 00:00:09,000\nFour"));
    }

    @Test
    public void videoIsFoundPlayedAndFollowed() throws Exception {
        // An empty video with the same base name as the subtitle is enough to make the play button
        // visible.
        write("m.mp4", "");
        SubtitleEditActivity a = open(write("m.srt", SRT));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bPlay).getVisibility());
        click(a, R.id.bPlay);
        // The first play hands the video to an external viewer.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getData().getPath().endsWith("m.mp4"));

        click(a, R.id.bSubEditShiftTimes);
        // A shift with the panel's current values leaves unsaved changes, so the menu play first
        // asks about them.
        click(a, R.id.bShiftForward);
        shadowOf(a).clickMenuItem(R.id.MI_Play);
        idle();
        assertEquals(str(R.string.MsgUnsavedChanges), shadowOf(dialog()).getMessage().toString());
        // The negative answer still launches the player.
        press(AlertDialog.BUTTON_NEGATIVE);
        // the same content Uri as the unchanged file's, never a file Uri
        Intent played = shadowOf(a).getNextStartedActivity();
        assertEquals(intent.getData(), played.getData());
        assertTrue((played.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // This toggles the built-in player, a VideoView inside the editor.
        click(a, R.id.bPlayerToggle);
        VideoView player = (VideoView) a.findViewById(R.id.videoView);
        assertTrue(player.isPlaying());
        // 5.5 s falls inside "Three" (5 s to 6 s, position 2). After one second of main-looper
        // time, the editor highlights that row.
        player.seekTo(5500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.selection.isHighlighted(2));
    }

    private static void key(SubtitleEditActivity a, int code) {
        // Only the key-down event is sent. frames() then lets the drawer animation run.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frames(a);
    }

    /** Runs a second of frames: the drawer moves only as it is drawn. */
    private static void frames(SubtitleEditActivity a) {
        // 20 frames at 50 ms each make one second. The bitmap only gives the decor view something
        // to draw into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void backAsksWhenUnsavedAndKeysToggleTheDrawer() throws Exception {
        File file = write("a.srt", SRT);
        SubtitleEditActivity a = open(file);
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // The menu key opens the drawer, and the MI_Drawer item closes it again.
        key(a, KeyEvent.KEYCODE_MENU);
        assertTrue(drawer.isDrawerOpen(a.findViewById(R.id.drawer)));
        shadowOf(a).clickMenuItem(R.id.MI_Drawer);
        frames(a);
        assertFalse(drawer.isDrawerOpen(a.findViewById(R.id.drawer)));

        click(a, R.id.bSubEditShiftTimes);
        // This shift leaves unsaved changes, so back asks before leaving.
        click(a, R.id.bShiftForward);
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(str(R.string.MsgUnsavedChanges), shadowOf(dialog()).getMessage().toString());
        // The positive answer saves and keeps the editor open.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(a.isFinishing());
        assertFalse(a.subtitle.isModified());
        // The shift panel is still open, so one click makes the file modified again.
        click(a, R.id.bShiftForward);
        key(a, KeyEvent.KEYCODE_BACK);
        // The negative answer leaves without saving.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());

        a = open(file);
        // With no unsaved changes, back finishes at once with no dialog.
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void rotationKeepsFileSelectionPositionAndHistory() throws Exception {
        premium();
        // 60 lines, so the list has to scroll and a first visible position can be checked.
        ActivityController<SubtitleEditActivity> controller = start(write("a.srt", srt(60)));
        SubtitleEditActivity a = controller.get();
        click(a, R.id.bSubEditShiftTimes);
        type(a, R.id.etShiftS, "1");
        click(a, R.id.bShiftForward);
        // Row 30 is selected and the list is scrolled so that row 20 is first, giving recreate a
        // selection and a position to restore.
        tap(a, 30);
        list(a).setSelection(20);
        idle();
        String before = lines(a);
        // recreate() builds a new activity instance. It is added to opened so its ad timer is
        // stopped as well.
        a = controller.recreate().get();
        opened.add(a);
        idle();
        assertEquals(before, lines(a));
        assertTrue(a.selection.isSelected(30));
        assertEquals(20, list(a).getFirstVisiblePosition());
        click(a, R.id.bEditUndo);
        assertEquals("00:00:00,000", ((SubtitleLine) list(a).getAdapter().getItem(0)).getStartText());
        // The drawn row follows the undo: position 20 is first on screen.
        assertTrue(texts(list(a).getChildAt(0)).startsWith("00:00:40,000 "));
    }

    private static boolean adShown(SubtitleEditActivity a) {
        // An ad counts as shown only when the frame is visible and an AdView sits somewhere
        // beneath it.
        ViewGroup frame = (ViewGroup) a.findViewById(R.id.ads_frame);
        return frame.getVisibility() == View.VISIBLE && hasAd(frame);
    }

    private static boolean hasAd(View v) {
        // Depth-first search that stops at the first AdView found.
        if (v instanceof AdView)
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasAd(((ViewGroup) v).getChildAt(i)))
                    return true;
        return false;
    }

    @Test
    public void adShowsAfterAMinuteOnlyForUnpaidUsers() throws Exception {
        File file = write("a.srt", SRT);
        ActivityController<SubtitleEditActivity> controller = start(file);
        SubtitleEditActivity a = controller.get();
        // a pause cancels the pending ad, and the resume schedules a new one
        TimerTask paused = AdTimerAccess.pendingTask(a);
        // The pause cancels the task that was pending, so cancel() on it returns false.
        controller.pause().resume();
        assertFalse(paused.cancel());
        assertFalse(adShown(a));
        // Runs the newly scheduled ad task directly instead of waiting a minute, and returns true
        // when a task was pending.
        assertTrue(AdTimerAccess.runPendingAd(a));
        idle();
        assertTrue(adShown(a));
        // Destroying the activity cancels its ad timer.
        controller.pause().stop().destroy();
        assertTrue(AdTimerAccess.timerCancelled(a));

        // With the purchase set, a pending ad task still exists and runs, but it shows nothing.
        premium();
        a = open(file);
        assertTrue(AdTimerAccess.runPendingAd(a));
        idle();
        assertFalse(adShown(a));
    }
}
