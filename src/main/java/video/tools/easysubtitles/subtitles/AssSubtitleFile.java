package video.tools.easysubtitles.subtitles;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * SSA (v4) and ASS (v4+) files: the title, the styles (StyleLine, text after "Style: ") and the
 * dialogue lines with style, actor, effect and text. Other sections and fields are not kept.
 */
public class AssSubtitleFile extends SubtitleFile {

	private static final String V4_FORMAT = "Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, "
			+ "TertiaryColour, BackColour, Bold, Italic, BorderStyle, Outline, Shadow, Alignment, "
			+ "MarginL, MarginR, MarginV, AlphaLevel, Encoding";
	private static final String V4P_FORMAT = "Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, "
			+ "OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, "
			+ "Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding";
	private static final String V4_DEFAULT = "Default,Arial,20,16777215,65535,65535,0,0,0,1,2,2,2,10,10,10,0,1";
	private static final String V4P_DEFAULT = "Default,Arial,20,&H00FFFFFF,&H000000FF,&H00000000,&H00000000,"
			+ "0,0,0,0,100,100,0,0,1,2,2,2,10,10,10,1";

	public AssSubtitleFile(Context context) {
		super(context);
	}

	@Override
	public boolean supportsStyles(){ return true; }

	@Override
	public ArrayList<SubtitleLine> parse(InputStream in, String encoding){
		ArrayList<SubtitleLine> subs = new ArrayList<SubtitleLine>();
		String section = "";
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(in, Charset.forName(encoding)));
			String line;
			while ((line = br.readLine()) != null){
				line = line.replace("\uFEFF", "").trim();
				if (line.startsWith("["))
					section = line.toLowerCase(Locale.US);
				else if (section.equals("[script info]") && line.startsWith("Title:"))
					title = line.substring(6).trim();
				else if (section.endsWith("styles]") && line.startsWith("Style:"))
					subs.add(new StyleLine().setText(line.substring(6).trim()));
				else if (section.equals("[events]") && line.startsWith("Dialogue:")){
					// Marked/Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text
					String[] f = line.substring(9).split(",", 10);
					try {
						subs.add(new SubtitleLine(f[9].replace("\\N", "\n"), toLineTime(f[1]), toLineTime(f[2]),
								f[4].trim(), f[8].trim()).setStyle(f[3].trim()));
					} catch (RuntimeException e) {
						// a line with too few fields or a bad time is skipped
					}
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return subs;
	}

	/**
	 * The styles section follows the style lines' own field count (18 for v4, 23 for v4+); with no
	 * styles a Default one is written, v4 for a .ssa path and v4+ otherwise.
	 */
	@Override
	public String serialize(){
		ArrayList<SubtitleLine> styles = new ArrayList<SubtitleLine>();
		for (SubtitleLine l : subtitles)
			if (l.getKind() == SubtitleLine.KIND_STYLE)
				styles.add(l);
		boolean v4 = styles.isEmpty() ? getPath().toLowerCase(Locale.US).endsWith(".ssa")
				: styles.get(0).getText().split(",", -1).length < 20;
		String defaultStyle = styles.isEmpty() ? "Default" : styles.get(0).getText().split(",", 2)[0];
		StringBuilder sb = new StringBuilder(8000).append("[Script Info]\n");
		if (title != null)
			sb.append("Title: ").append(title).append('\n');
		sb.append("ScriptType: ").append(v4 ? "v4.00" : "v4.00+").append("\n\n");
		sb.append(v4 ? "[V4 Styles]\nFormat: " + V4_FORMAT : "[V4+ Styles]\nFormat: " + V4P_FORMAT).append('\n');
		if (styles.isEmpty())
			sb.append("Style: ").append(v4 ? V4_DEFAULT : V4P_DEFAULT).append('\n');
		for (SubtitleLine s : styles)
			sb.append("Style: ").append(s.getText()).append('\n');
		sb.append("\n[Events]\nFormat: ").append(v4 ? "Marked" : "Layer")
				.append(", Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n");
		for (SubtitleLine l : subtitles){
			if (l.getKind() == SubtitleLine.KIND_STYLE)
				continue;
			sb.append("Dialogue: ").append(v4 ? "Marked=0," : "0,")
				.append(toAssTime(l.getStartTimeValue())).append(',')
				.append(toAssTime(l.getEndTimeValue())).append(',')
				.append(l.getStyle() == null ? defaultStyle : l.getStyle()).append(',')
				.append(l.getActor() == null ? "" : l.getActor()).append(',')
				.append(v4 ? "0000,0000,0000," : "0,0,0,")
				.append(l.getEffect() == null ? "" : l.getEffect()).append(',')
				.append(l.getText().replace("\r", "").replace("\n", "\\N")).append('\n');
		}
		return sb.toString();
	}

	/** "H:MM:SS.cc" to "HH:mm:ss,SSS"; the fraction may have 1 to 3 digits. */
	static String toLineTime(String time){
		String[] p = time.trim().split("[:.]");
		int ms = p.length > 3 ? Integer.parseInt((p[3] + "00").substring(0, 3)) : 0;
		return String.format(Locale.US, "%02d:%02d:%02d,%03d",
				Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), ms);
	}

	/** Milliseconds to "H:MM:SS.cc" (centiseconds, truncated). */
	static String toAssTime(long ms){
		return String.format(Locale.US, "%d:%02d:%02d.%02d",
				ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000 / 10);
	}
}
