/*
 * Exercises selection, undo and editing actions on an in-memory SRT file without any activity. A
 * dynamic proxy implements SubtitleHost and hands out the shared file, selection and undo manager;
 * it answers isReady with true and every other method with null. setUp wires the selection to the
 * proxy and records both the indexes its listener reports and the undo manager's counts as
 * "undo/redo". The tests compare these records after each step.
 */
package video.tools.easysubtitles.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import video.tools.easysubtitles.subtitles.SrtSubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleHost;
import video.tools.easysubtitles.subtitles.SubtitleLine;
import video.tools.easysubtitles.subtitles.SubtitleSelection;

/** The rules under the editor: selection modes, undo counts, stretch factors, literal replace. */
@RunWith(RobolectricTestRunner.class)
public class CommandRulesTest {

    private final SubtitleFile file = new SrtSubtitleFile(RuntimeEnvironment.getApplication());
    private final SubtitleSelection selection = new SubtitleSelection();
    private final UndoManager undo = new UndoManager();
    private final ArrayList<Integer> notified = new ArrayList<>();
    private String counts;
    /**
     * Methods not in the switch get null, so a primitive-returning method other than isReady would
     * throw NullPointerException on unboxing.
     */
    private final SubtitleHost host = (SubtitleHost) Proxy.newProxyInstance(SubtitleHost.class.getClassLoader(),
            new Class<?>[]{SubtitleHost.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getSubtitleFile": return file;
                    case "getSelection": return selection;
                    case "getUndoManager": return undo;
                    case "getContext": return RuntimeEnvironment.getApplication();
                    case "isReady": return true;
                    default: return null;
                }
            });

    @Before
    public void setUp() {
        selection.setHost(host);
        selection.setListener(notified::add);
        // counts stays null until the first action, undo or redo reports.
        undo.setListener((u, r) -> counts = u + "/" + r);
    }

    private void toggle(int... indexes) {
        for (int i : indexes)
            selection.toggleSelection(i);
    }

    private String texts() {
        StringBuilder sb = new StringBuilder();
        for (SubtitleLine l : file.getSubtitles())
            sb.append(sb.length() > 0 ? "|" : "").append(l.getText());
        return sb.toString();
    }

    private String times() {
        StringBuilder sb = new StringBuilder();
        for (SubtitleLine l : file.getSubtitles())
            sb.append(l.getStartTimeValue()).append('-').append(l.getEndTimeValue()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void singleModeKeepsOneLineAndTapAgainDeselects() {
        // In the default single mode a tap on 2 replaces 1, and a second tap on 2 clears it.
        toggle(1, 2);
        assertEquals(Arrays.asList(2), selection.getSelectedList());
        toggle(2);
        assertEquals(0, selection.getSelectedCount());
        // The listener reports 1 and 2 only; the deselecting tap adds nothing.
        assertEquals(Arrays.asList(1, 2), notified);
    }

    @Test
    public void continuousModeKeepsLinesSorted() {
        selection.setMode(SubtitleSelection.MODE_CONTINUOUS);
        // Taps 3, 1, 2, 2: the second tap on 2 removes it, which leaves [1, 3] in sorted order.
        // notified is [3, 1, 2], so the removal is not reported.
        toggle(3, 1, 2, 2);
        assertEquals(Arrays.asList(1, 3), selection.getSelectedList());
        assertFalse(selection.isSelected(2));
        assertEquals(Arrays.asList(3, 1, 2), notified);
    }

    @Test
    public void rangeModeMovesTheNearerEndAndFillsWhenContinuous() {
        selection.setMode(SubtitleSelection.MODE_RANGE);
        // Taps 5 then 2 give the range 2 to 5; after taps on 3 and 7 it spans 2 to 7.
        toggle(5, 2);
        assertEquals(Arrays.asList(2, 3, 4, 5), selection.getSelectedList());
        toggle(3, 7);
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7), selection.getSelectedList());
        assertEquals(2, selection.getSelectedCount());
        selection.setMode(SubtitleSelection.MODE_CONTINUOUS);
        assertEquals(6, selection.getSelectedCount());
        selection.setMode(SubtitleSelection.MODE_SINGLE);
        assertEquals(Arrays.asList(2), selection.getSelectedList());
    }

    private void add(String text, String start) {
        // Start and end are the same time; each call adds one undo step, as the counts show.
        new AddSubtitleAction().configure(start, start, text, null).attach(host);
    }

    @Test
    public void undoManagerCountsAfterUndoRedoAndANewAction() {
        add("A", "00:00:01,000");
        add("B", "00:00:02,000");
        add("C", "00:00:03,000");
        assertEquals("3/0", counts);
        // Four undos against three steps: the extra one changes nothing, so the counts are 0/3.
        for (int i = 0; i < 4; i++)
            undo.undo();
        assertEquals("0/3", counts);
        assertEquals("", texts());
        undo.redo();
        assertEquals("1/2", counts);
        // A new action drops the two undone ones.
        add("D", "00:00:04,000");
        assertEquals("2/0", counts);
        // Nothing is left to redo, so only A and D remain.
        undo.redo();
        assertEquals("A|D", texts());
        undo.undo();
        undo.undo();
        assertEquals("", texts());
        assertEquals("0/2", counts);
    }

    @Test
    public void stretchTimeScalesFromTheFirstLineAndRevertsWithTheInverse() {
        file.addLine(new SubtitleLine("a", "00:00:10,000", "00:00:11,000"));
        file.addLine(new SubtitleLine("b", "00:00:12,000", "00:00:13,000"));
        file.addLine(new SubtitleLine("c", "00:00:20,000", "00:00:21,000"));
        // The asserted times fit a factor of (40000 - 20000) / (20000 - 10000) = 2 applied from
        // the first start. For example b's start 12000 becomes 20000 + 2 × 2000 = 24000, and c's
        // end 21000 becomes 42000. Undo uses the inverse factor 0.5.
        StretchTimeAction action = new StretchTimeAction().configure(0, 2, 20000, 40000);
        action.silent = true;
        action.attach(host);
        assertEquals(2f, action.stretchFactor, 0f);
        assertEquals(0.5f, action.inverseFactor, 0f);
        assertEquals("20000-22000 24000-26000 40000-42000", times());
        undo.undo();
        assertEquals("10000-11000 12000-13000 20000-21000", times());
    }

    @Test
    public void literalReplaceQuotesPatternAndReplacement() {
        file.addLine(new SubtitleLine("a.b c", "00:00:01,000", "00:00:02,000"));
        file.addLine(new SubtitleLine("axb", "00:00:03,000", "00:00:04,000"));
        // The false flag makes both the pattern and the replacement literal: "a.b" matches only a
        // real dot, so axb is untouched, and "$1" is inserted as plain text instead of as a group
        // reference.
        BaseAction action = new ReplaceRegexAction().configure("a.b", "$1", false);
        action.silent = true;
        action.attach(host);
        assertEquals("$1 c|axb", texts());
        assertEquals("1/0", counts);
        // One undo step restores the single replacement.
        undo.undo();
        assertEquals("a.b c|axb", texts());
    }
}
