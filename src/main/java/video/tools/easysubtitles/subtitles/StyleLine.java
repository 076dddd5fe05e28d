/*
 * Represents a style definition as a SubtitleLine. Its times read as -1, its start text as
 * "[Style]" and its kind as KIND_STYLE, so code that handles timed lines can tell it apart.
 */
package video.tools.easysubtitles.subtitles;

public class StyleLine extends SubtitleLine {

	@Override
	public long getStartTimeValue() { return -1; }
	
	@Override
	public long getEndTimeValue() { return -1; }
	
	@Override
	public String getStyle(){ return null; }

	@Override
	public String getStartText(){ return "[Style]"; }

	@Override
	public String getEndText(){ return ""; }
	
	@Override
	public int getKind(){ return SubtitleLine.KIND_STYLE; }

	public String getStyleName(){
		// A text with no comma gives -1 here, and substring then throws.
		int pos = getText().indexOf(",");
		return getText().substring(0, pos);
	}
	
}
