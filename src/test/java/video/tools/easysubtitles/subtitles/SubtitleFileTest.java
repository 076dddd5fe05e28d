/*
 * Checks SubtitleFile and SubtitleLine directly on files in a per-test temporary folder. open
 * brings a file into the state the editor works from: created by extension, with its encoding set,
 * loaded, its lines replaced and sorted, and the modified flag cleared. The tests round-trip SRT,
 * SSA and ASS text through save and a second load. They also cover encoding detection and choice,
 * a failing save, timestamp parsing and shifting, line shifting, lookup by text, and the factory's
 * extension check.
 */
package video.tools.easysubtitles.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import video.tools.easysubtitles.helpers.Encodings;

/** Subtitle files as the editor uses them: create, load (then replace and sort), save. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private String write(String name, byte[] data) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** What SubtitleEditActivity.loadSubtitle does. */
    private SubtitleFile open(String path, int encoding) {
        // create returns null for an unsupported extension, so open is only given .srt, .ssa or
        // .ass paths.
        SubtitleFile file = SubtitleFile.create(path, context());
        file.setEncoding(encoding);
        ArrayList<SubtitleLine> lines = file.load();
        file.replaceSubtitles(lines);
        file.sortLines();
        // Cleared last, so any change flagged by the replace or the sort does not count as an
        // edit.
        file.clearModified();
        return file;
    }

    @Test
    public void srtFileLoadsAndSavesBackTheSame() throws Exception {
        String srt = "1\n00:00:01,000 --> 00:00:02,500\nHello\n\n"
                + "2\n00:00:03,000 --> 00:00:04,000\nTwo\nlines\n\n"
                + "3\n00:01:05,250 --> 00:01:06,000\nLast";
        String path = write("movie.srt", srt.getBytes(StandardCharsets.UTF_8));
        SubtitleFile file = open(path, Encodings.getAutoDetectId());

        assertTrue(file instanceof SrtSubtitleFile);
        assertEquals(3, file.size());
        assertEquals("Hello", file.getText(0));
        assertEquals("00:00:02,500", file.getEndTime(0));
        assertEquals("Two\nlines", file.getText(1));
        assertEquals("Last", file.getText(2));
        assertEquals(65250, file.getLine(2).getStartTimeValue());

        // The flag is set first so that save has a change to write. A return of 0 means success
        // and clears the flag.
        file.markModified();
        assertEquals(0, file.save());
        assertFalse(file.isModified());
        // The saved text ends every cue with a blank line, including the last one, which the input
        // lacked.
        assertEquals(srt + "\n\n", read(path));
    }

    @Test
    public void ssaAndAssFilesKeepTitleStylesAndLines() throws Exception {
        // Each row holds the file name, the styles header, the first Dialogue field (Marked=0 for
        // SSA, layer 0 for ASS), the three margins, the style Format fields and the style values
        // after the name.
        String[][] kinds = {
            {"sign.ssa", "[V4 Styles]", "Marked=0", "0000,0000,0000",
                "Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, TertiaryColour, BackColour, "
                    + "Bold, Italic, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, AlphaLevel, Encoding",
                "Arial,20,16777215,65535,65535,0,0,0,1,2,2,2,10,10,10,0,1"},
            {"sign.ass", "[V4+ Styles]", "0", "0,0,0",
                "Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, "
                    + "Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, "
                    + "MarginL, MarginR, MarginV, Encoding",
                "Arial,20,&H00FFFFFF,&H000000FF,&H00000000,&H00000000,0,0,0,0,100,100,0,0,1,2,2,2,10,10,10,1"}};
        for (String[] k : kinds) {
            String d = "Dialogue: " + k[2] + ",";
            // The file has two styles and three dialogue lines out of time order. size counts the
            // style lines too, and sorting puts them first, followed by the dialogues by start:
            // 1.20 s at index 2, 5 s at 3 and 1:02:03.04 at 4.
            String text = "[Script Info]\nTitle: My Film\nScriptType: v4.00\n\n"
                    + k[1] + "\nFormat: " + k[4] + "\nStyle: Default," + k[5] + "\nStyle: Sign," + k[5] + "\n\n"
                    + "[Events]\nFormat: " + (k[2].equals("0") ? "Layer" : "Marked") + ", Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                    + d + "0:00:05.00,0:00:06.50,Sign,," + k[3] + ",,Exit, left\n"
                    + d + "0:00:01.20,0:00:03.00,Default,Ann," + k[3] + ",Karaoke,First\\NSecond\n"
                    + d + "1:02:03.04,1:02:04.00,Default,," + k[3] + ",,Late\n";
            String path = write(k[0], text.getBytes(StandardCharsets.UTF_8));
            SubtitleFile file = open(path, Encodings.getAutoDetectId());

            assertTrue(file.supportsStyles());
            assertEquals("My Film", file.getTitle());
            ArrayList<StyleLine> styles = file.getStyles();
            assertEquals(2, styles.size());
            assertEquals("Default", styles.get(0).getStyleName());
            assertEquals("Sign", styles.get(1).getStyleName());
            assertEquals("Sign," + k[5], styles.get(1).getText());
            assertEquals(5, file.size());
            SubtitleLine first = file.getLine(2);
            // \N in the event text becomes a newline, and 1.20 s reads as 00:00:01,200 because the
            // fraction is in hundredths.
            assertEquals("First\nSecond", first.getText());
            assertEquals("00:00:01,200", first.getStartText());
            assertEquals("Default", first.getStyle());
            assertEquals("Ann", first.getActor());
            assertEquals("Karaoke", first.getEffect());
            // The comma in "Exit, left" stays in the text, because Text is the last field.
            assertEquals("Exit, left", file.getText(3));
            assertEquals("Sign", file.getLine(3).getStyle());
            assertEquals("01:02:03,040", file.getStartTime(4));

            assertEquals(0, file.save());
            // Saving writes back the header for the file's own kind, and a reload keeps every
            // line's kind, times, style, actor and effect.
            assertTrue(read(path).contains(k[1] + "\n"));
            SubtitleFile again = open(path, Encodings.getAutoDetectId());
            assertEquals("My Film", again.getTitle());
            assertEquals(file.size(), again.size());
            for (int i = 0; i < file.size(); i++) {
                SubtitleLine a = file.getLine(i), b = again.getLine(i);
                assertEquals(a.getKind(), b.getKind());
                assertEquals(a.getText(), b.getText());
                assertEquals(a.getStartText(), b.getStartText());
                assertEquals(a.getEndText(), b.getEndText());
                assertEquals(a.getStyle(), b.getStyle());
                assertEquals(a.getActor(), b.getActor());
                assertEquals(a.getEffect(), b.getEffect());
            }
        }
    }

    @Test
    public void utf16IsDetectedAndLatin1ReadsWhenChosen() throws Exception {
        String srt = "1\n00:00:01,000 --> 00:00:02,000\nÇa va, señor\n";
        // Java's UTF-16 encoder writes the byte-order mark FE FF
        String utf16 = write("utf16.srt", srt.getBytes(Charset.forName("UTF-16")));
        // Auto-detect reads the byte-order mark and picks UTF-16.
        assertEquals("Ça va, señor", open(utf16, Encodings.getAutoDetectId()).getText(0));

        String latin1 = write("latin1.srt", srt.getBytes(StandardCharsets.ISO_8859_1));
        // The id is the position of the name in getNames; id > 0 also rules out -1 for a name that
        // is not listed.
        int id = Arrays.asList(Encodings.getNames()).indexOf("ISO-8859-1");
        assertTrue(id > 0);
        assertEquals("Ça va, señor", open(latin1, id).getText(0));
    }

    @Test
    public void saveToUnwritableFolderFailsAndStaysModified() {
        String path = new File(tmp.getRoot(), "missing/folder/out.srt").getPath();
        SubtitleFile file = SubtitleFile.create(path, context());
        file.addLine(new SubtitleLine("Hi", "00:00:01,000", "00:00:02,000"));

        // The parent folders are not created, so save returns -1, the file stays modified from
        // addLine and nothing is written.
        assertEquals(-1, file.save());
        assertTrue(file.isModified());
        assertFalse(new File(path).exists());
    }

    @Test
    public void timestampsAreNormalizedAndShifted() {
        // Each field is padded on its own: "1:2:3,4" gives 01:02:03,004, so a short fraction is
        // read as milliseconds, not tenths.
        assertEquals("01:02:03,004", SubtitleLine.normalizeTimestamp("1:2:3,4"));
        assertEquals("01:02:03,000", SubtitleLine.normalizeTimestamp("1:02:03"));
        SubtitleLine line = new SubtitleLine("x", "0:0:1,5", "00:00:02,000");
        assertEquals("00:00:01,005", line.getStartText());
        assertEquals(1005, line.getStartTimeValue());
        // a time without milliseconds has its value too
        assertEquals(5000, new SubtitleLine("x", "00:00:05", "00:00:06").getStartTimeValue());

        // shift(true, 1, 0, 1, 5) adds 1 h 0 min 1 s 5 ms, that is 3601005 ms. The start 1005
        // becomes 3602010, shown as 01:00:02,010, and the end 2000 becomes 3603005.
        line.shift(true, 1, 0, 1, 5);
        assertEquals("01:00:02,010", line.getStartText());
        assertEquals(3603005, line.getEndTimeValue());

        // going back past zero stops at zero
        line.shift(false, 1, 0, 2, 500);
        assertEquals("00:00:00,000", line.getStartText());
        assertEquals("00:00:00,505", line.getEndText());
    }

    private SubtitleFile threeLines() {
        SubtitleFile file = SubtitleFile.create(new File(tmp.getRoot(), "s.srt").getPath(), context());
        file.addLine(new SubtitleLine("a", "00:00:10,000", "00:00:11,000"));
        file.addLine(new SubtitleLine("b", "00:00:12,000", "00:00:13,000"));
        file.addLine(new SubtitleLine("c", "00:00:14,000", "00:00:15,000"));
        return file;
    }

    @Test
    public void shiftLinesMovesAndStretchesAllLines() {
        SubtitleFile file = threeLines();
        // The first start moves to 20000 and every offset from it is scaled by 1.5. b starts 2000
        // after a, so it moves to 20000 + 3000 = 23000; c ends 5000 after a's start, so its end
        // moves to 27500.
        file.shiftLines(0, 2, 20000, 1.5f);
        assertEquals("00:00:20,000", file.getStartTime(0));
        assertEquals("00:00:21,500", file.getEndTime(0));
        assertEquals("00:00:23,000", file.getStartTime(1));
        assertEquals("00:00:26,000", file.getStartTime(2));
        assertEquals("00:00:27,500", file.getEndTime(2));
    }

    @Test
    public void shiftLinesOnAPartKeepsTheOrder() {
        SubtitleFile file = threeLines();
        file.clearModified();
        file.shiftLines(0, 0, 13000, 1f);
        assertEquals("b", file.getText(0));
        assertEquals("a", file.getText(1));
        assertEquals("00:00:13,000", file.getStartTime(1));
        assertEquals("00:00:14,000", file.getEndTime(1));
        assertEquals("c", file.getText(2));
        assertTrue(file.isModified());
    }

    @Test
    public void unknownExtensionIsNotSupported() {
        // The extension check ignores case: MOVIE.SRT is supported and movie.SSA creates an
        // AssSubtitleFile. A .txt file or a name without an extension gives null.
        assertNull(SubtitleFile.create("/sdcard/notes.txt", context()));
        assertFalse(SubtitleFile.isSupported("/sdcard/notes.txt"));
        assertFalse(SubtitleFile.isSupported("/sdcard/noextension"));
        assertNull(SubtitleFile.create("/sdcard/noextension", context()));
        assertTrue(SubtitleFile.isSupported("/sdcard/MOVIE.SRT"));
        assertTrue(SubtitleFile.create("/sdcard/movie.SSA", context()) instanceof AssSubtitleFile);
    }

    @Test
    public void findLineAndFindIndexByText() {
        SubtitleFile file = threeLines();
        file.addLine(new StyleLine().setText("Sign,Arial,20"));
        file.sortLines();
        // The style line was added last but sorts to the head, where findIndexByText finds it.
        assertEquals(0, file.findIndexByText("Sign,Arial,20"));
        // only the style lines at the head are searched
        assertEquals(-1, file.findIndexByText("c"));
        // findLine needs text, start and end all to match. b is at index 2 because the style line
        // now sits at 0, and a different end gives -1.
        assertEquals(2, file.findLine("b", "00:00:12,000", "00:00:13,000"));
        assertEquals(-1, file.findLine("b", "00:00:12,000", "00:00:14,000"));
    }
}
