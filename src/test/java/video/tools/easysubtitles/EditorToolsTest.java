/*
 * Robolectric tests of the editor's tool panels: encodings, shifting times, adding lines and
 * styles, smart sync, multi-select, replace and search. The tests reuse EditorTest's fixtures and
 * helpers, including its setUpEditors and tearDownEditors, so each test starts with storage
 * permission and no purchase, and every editor it opened has its ad timer stopped afterwards. Each
 * test opens a file, opens a panel with its button, types into the panel's fields and checks the
 * lines through lines() or the selection. The last test checks that premium panels and undo have
 * no effect for an unpaid user.
 */
package video.tools.easysubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static video.tools.easysubtitles.EditorTest.*;
import static video.tools.easysubtitles.TestSupport.*;

import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import video.tools.easysubtitles.subtitles.SubtitleLine;

/** The editor's tools, each used through its buttons and fields. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    @Before
    public void setUp() {
        setUpEditors();
    }

    @After
    public void tearDown() {
        tearDownEditors();
    }

    @Test
    public void anotherEncodingReloadsTheFile() throws Exception {
        // In ISO-8859-1, é is a single byte that is not valid UTF-8. The default load therefore
        // shows the replacement character U+FFFD.
        SubtitleEditActivity a = open(write("a.srt", SRT.replace("Two", "Café").getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("Caf\uFFFD", text(a, 1));
        ListView encodings = (ListView) a.findViewById(R.id.lvEncodings);
        // Position 3 of the encoding list is ISO-8859-1.
        assertEquals("ISO-8859-1", encodings.getItemAtPosition(3));
        // Choosing an encoding reloads the file behind a progress dialog, which is why settle
        // follows.
        encodings.performItemClick(null, 3, 3);
        idle();
        settle();
        assertEquals("Café", text(a, 1));
    }

    private static String text(SubtitleEditActivity a, int position) {
        // Reads the line's text from the adapter, not the text shown in the row.
        return ((SubtitleLine) list(a).getAdapter().getItem(position)).getText();
    }

    @Test
    public void shiftTimesMovesAllOrSelectedLines() throws Exception {
        SubtitleEditActivity a = open(write("a.srt", SRT));
        click(a, R.id.bSubEditShiftTimes);
        type(a, R.id.etShiftS, "1");
        // Hours, minutes, seconds and milliseconds are added up: 1 s + 500 ms, so 1,000 becomes
        // 2,500 for every line, since nothing is selected.
        type(a, R.id.etShiftMs, "500");
        click(a, R.id.bShiftForward);
        assertEquals("02,500-03,500 One|04,500-05,500 Two|06,500-07,500 Three|08,500-09,500 Four", lines(a));
        tap(a, 1);
        // The fields are reset so that only 2 s applies. The empty milliseconds field counts as
        // zero.
        type(a, R.id.etShiftH, "0");
        type(a, R.id.etShiftM, "0");
        type(a, R.id.etShiftS, "2");
        type(a, R.id.etShiftMs, "");
        click(a, R.id.bShiftBack);
        // Only the selected "Two" moves back: 4,500 - 2,000 = 2,500, the same times as "One".
        assertEquals("02,500-03,500 One|02,500-03,500 Two|06,500-07,500 Three|08,500-09,500 Four", lines(a));
    }

    @Test
    public void addItemInTimeOrderAndStyleLinesForAss() throws Exception {
        SubtitleEditActivity a = open(write("a.srt", SRT));
        click(a, R.id.bSubEditAddItem);
        // The style field is hidden for SRT files.
        assertEquals(View.GONE, a.findViewById(R.id.AddStyleContainer).getVisibility());
        type(a, R.id.etAddText, "Later");
        type(a, R.id.etAddStart, "0:0:4,500");
        // "four" is not a time, so the add is refused with a toast and the list stays as it was.
        type(a, R.id.etAddEnd, "four");
        click(a, R.id.bAddLine);
        assertEquals(str(R.string.MsgBadTime), toast());
        type(a, R.id.etAddEnd, "0:0:4,900");
        click(a, R.id.bAddLine);
        // The new line is inserted in start-time order: 4.5 s falls between 3 s and 5 s.
        assertEquals("01,000-02,000 One|03,000-04,000 Two|04,500-04,900 Later|05,000-06,000 Three"
                + "|07,000-08,000 Four", lines(a));

        a = open(write("b.ass", ASS));
        click(a, R.id.bSubEditAddItem);
        type(a, R.id.etAddStyle, "Big,Arial,40");
        // The new style is added after the existing style rows.
        click(a, R.id.bAddStyle);
        type(a, R.id.etAddText, "Zero");
        // Short times such as "0:0:0" are accepted. The line sorts before "One", and because no
        // style was chosen it gets the first style, "Main".
        type(a, R.id.etAddStart, "0:0:0");
        type(a, R.id.etAddEnd, "0:0:1");
        click(a, R.id.bAddLine);
        assertEquals("Main,Arial,20|Alt,Arial,30|Big,Arial,40|00,000-01,000 Zero|01,000-02,000 One"
                + "|03,000-04,000 Two", lines(a));
        assertEquals("Main", ((SubtitleLine) list(a).getAdapter().getItem(3)).getStyle());
    }

    @Test
    public void smartSyncStretchesTheLinesBetweenTwo() throws Exception {
        SubtitleEditActivity a = open(write("a.srt", SRT));
        click(a, R.id.bSubEditSmartSync);
        // With only one line selected, sync refuses with a toast.
        tap(a, 1);
        click(a, R.id.bSync);
        assertEquals(str(R.string.MsgSelectTwoLines), toast());
        // Worked example: "Two" and "Four" are selected, and their starts 3 s and 7 s become 10 s
        // and 18 s, scaling by 8/4 = 2. "Three" starts at 10 + (5 - 3) × 2 = 14 s and ends at 16
        // s. "Four" ends at 20 s. "One", before the first selected line, is left as it was.
        tap(a, 3);
        type(a, R.id.etSyncFirst, "00:00:10,000");
        type(a, R.id.etSyncSecond, "00:00:18,000");
        click(a, R.id.bSync);
        assertEquals("01,000-02,000 One|10,000-12,000 Two|14,000-16,000 Three|18,000-20,000 Four", lines(a));
    }

    @Test
    public void multiSelectSearchAndReplace() throws Exception {
        premium();
        SubtitleEditActivity a = open(write("a.srt", SRT));
        click(a, R.id.bSubEditMultiSelect);
        // In continuous mode each tap toggles its own row, so rows 0 and 2 are selected without
        // row 1.
        click(a, R.id.bSelectContinuous);
        tap(a, 0, 2);
        assertTrue(a.selection.isSelected(0) && a.selection.isSelected(2) && !a.selection.isSelected(1));
        // Range fills the gap between the selected rows, and single brings the selection down to
        // one row.
        click(a, R.id.bSelectRange);
        assertTrue(a.selection.isSelected(1));
        click(a, R.id.bSelectSingle);
        assertEquals(1, a.selection.getSelectedCount());

        click(a, R.id.bSubEditReplace);
        // Plain replace is case-sensitive: "One" keeps its capital O while "Two" and "Four"
        // change.
        type(a, R.id.etReplaceFind, "o");
        type(a, R.id.etReplaceWith, "0");
        click(a, R.id.bReplace);
        assertEquals("01,000-02,000 One|03,000-04,000 Tw0|05,000-06,000 Three|07,000-08,000 F0ur", lines(a));
        // The regex swaps the first two word characters: "One" becomes "nOe" and "Tw0" becomes
        // "wT0".
        type(a, R.id.etReplaceFind, "^(\\w)(\\w)");
        type(a, R.id.etReplaceWith, "$2$1");
        ((android.widget.CheckBox) a.findViewById(R.id.cbReplaceRegex)).setChecked(true);
        click(a, R.id.bReplace);
        assertEquals("01,000-02,000 nOe|03,000-04,000 wT0|05,000-06,000 hTree|07,000-08,000 0Fur", lines(a));

        a = open(write("b.srt", srt(60)));
        click(a, R.id.bSubEditSearch);
        type(a, R.id.etSearchText, "LINE 4");
        click(a, R.id.bSearchNext);
        assertTrue(a.selection.isHighlighted(4));
        click(a, R.id.bSearchNext);
        assertTrue(a.selection.isHighlighted(40));
        assertEquals(40, list(a).getFirstVisiblePosition());
    }

    @Test
    public void premiumFeaturesDoNothingUnpaid() throws Exception {
        // Unpaid, the premium panels still open and the encoding list is present. The checks below
        // show that they do nothing.
        SubtitleEditActivity a = open(write("a.ass", ASS));
        click(a, R.id.bSubEditMultiSelect);
        click(a, R.id.bSubEditSearch);
        click(a, R.id.bSubEditReplace);
        assertNotNull(a.findViewById(R.id.lvEncodings));
        tap(a, 2);
        // The dialog record is cleared so that the next check sees only what change-style opens,
        // which is nothing.
        ShadowDialog.reset();
        click(a, R.id.bSubEditChangeStyle);
        assertNull(ShadowDialog.getLatestDialog());
        click(a, R.id.bSubEditShiftTimes);
        type(a, R.id.etShiftS, "1");
        click(a, R.id.bShiftBack);
        String shifted = lines(a);
        // Shifting is not premium-gated: "One" moves back from 1 s to 0 s.
        assertTrue(shifted.contains("00,000-01,000 One"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bEditUndoContainer).getVisibility());
        click(a, R.id.bEditUndo);
        // The undo button is shown, but pressing it leaves the shifted lines unchanged.
        assertEquals(shifted, lines(a));
    }
}
