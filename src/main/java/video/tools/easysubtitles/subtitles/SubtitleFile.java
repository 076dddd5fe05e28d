/*
 * Base class for a subtitle document. It holds the lines in an ordered list, the path wrapped in a
 * FileHelper, an encoding id, an optional video path and a modified flag. create picks a subclass
 * by extension and binds the path with open, which must run before load, save or getPath. load
 * picks the encoding, hands the stream to the subclass's parse and returns the result without
 * storing it, so callers pass it to setSubtitles or replaceSubtitles. Edits set the modified flag,
 * and save writes serialize's output and clears the flag only on success.
 */
package video.tools.easysubtitles.subtitles;

import android.content.Context;
import android.util.Log;

import com.toolkit.android.files.FileHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import video.tools.easysubtitles.helpers.Encodings;

public abstract class SubtitleFile {

	private FileHelper file;
	protected String title;
	private boolean modified;
	private int encoding;
	protected ArrayList<SubtitleLine> subtitles;
	private Context context;
	private String videoPath;
	
	
	public SubtitleFile(Context context){
		this.context = context;
		modified = false;
		encoding = 0;
		subtitles = new ArrayList<SubtitleLine>();
		videoPath = null;
	}
	
	/**
	 * Returns null for a null path or an unknown extension. Matching ignores case, so "Movie.SRT"
	 * yields ".srt".
	 */
	public static SubtitleFile create(String path, Context context){
		SubtitleFile file = null;
		if (path != null){
			// A path with no "." is taken whole, which matches no extension.
			String extension = path.substring(Math.max(path.lastIndexOf("."), 0), path.length()).toLowerCase();
			if (extension.equals(".srt"))
				 file = new SrtSubtitleFile(context);
			else if (extension.equals(".ssa"))
				file = new AssSubtitleFile(context);
			else if (extension.equals(".ass"))
				file = new AssSubtitleFile(context);
			else return file;
			file.open(path);
		}
		return file;
	}
	
	public static boolean isSupported(String path){
		boolean supported = false;
		// A path with no dot is unsupported. "clip.ASS" is supported because the extension is
		// lowercased first.
		int last = path.lastIndexOf(".");
		if (last >= 0){
			String extension = path.substring(last, path.length()).toLowerCase();
			if ((extension.equals(".srt")) ||
				(extension.equals(".ssa")) ||
				(extension.equals(".ass")))
				supported = true;
		}
		return supported;
	}
	
	/**
	 * Returns the first index whose text and both timestamp strings match exactly, or -1. Stored
	 * timestamps are already normalised by SubtitleLine, so the arguments must use the same form
	 * to match.
	 */
	public int findLine(String text, String startTimestamp, String endTimestamp){
		int found = -1;
		for (int i = 0; i < subtitles.size(); i++){
			SubtitleLine line = subtitles.get(i);
			if (line.getText().equals(text) &&
				line.getStartText().equals(startTimestamp) &&
				line.getEndText().equals(endTimestamp)){
				found = i; 
				break;
			}
		}
		return found;
	}
	
	// Parse file
	public abstract ArrayList<SubtitleLine> parse(InputStream in, String encoding);
	
	// Do anything after parsing and loading subtitles
	public void onLoaded(){}
	
	// Build the whole file contents, ready to save
	public abstract String serialize();
	
	// Define if we want to support styles or not
	public boolean supportsStyles(){ return false; }
	
	// Called every time that a new subtitle is added to the collection
	protected void onLineAdded(SubtitleLine newLine) {}
	
	/**
	 * The scan stops after the first line whose start time is not negative, so only styles in the
	 * leading block of untimed entries are returned. For example, [style, style, subtitle, style]
	 * yields the first two.
	 */
	public ArrayList<StyleLine> getStyles(){
		ArrayList<StyleLine> styles = new ArrayList<StyleLine>();
		boolean keepGoing = true;
		int offset = 0;
		while (keepGoing){
			if (offset < subtitles.size()){
				if (subtitles.get(offset).getKind() == SubtitleLine.KIND_STYLE)
					styles.add((StyleLine)subtitles.get(offset));
				keepGoing = (subtitles.get(offset).getStartTimeValue() < 0);
				offset++;
			}else keepGoing = false;
		}
		return styles;
	}
	
	public void open(String path){
		file = new FileHelper(context, path);
	}
	
	public void setEncoding(int encoding){
		this.encoding = encoding;
	}

	/**
	 * Returns 0 on success or -1 if the write fails. On failure the modified flag stays set.
	 */
	public int save(){
		int error = 0;
		String text = serialize();
		Log.d("ES_SUBTITLEOBJECT", "Saving file: "+file.getPath());
		FileHelper f = new FileHelper(context, file.getPath());
		if (f.write(text))
			modified = false;
		else error = -1;
		return error;
	}
	
	public ArrayList<SubtitleLine> load(){
		String enc = "";
		// Auto-detection chooses only between UTF-16 and the default name. Any other id is looked
		// up directly.
		if (encoding == Encodings.getAutoDetectId()){
			if (Encodings.isUtf16(file.getPath())){
				Log.d("ES_SUBTITLEOBJECT", "Detected: UTF16");
				enc = Encodings.getUtf16Name();
			}
			else
				enc = Encodings.getDefaultName();
		}
		else enc = Encodings.getName(encoding);
		Log.d("ES_SUBTITLEOBJECT", "Encoding: "+enc);
		return parse(file.getInputStream(), enc);
	}
	
	public void setVideoPath(String videoPath){
		this.videoPath = videoPath;
	}
	
	public String getVideoPath(){
		return videoPath;
	}
	
	public void addLine(SubtitleLine line){
		// The hook runs before the line joins the list, so a subclass can inspect or adjust it
		// first.
		onLineAdded(line);
		subtitles.add(line);
		modified = true;
	}
	
	public void replaceSubtitles(ArrayList<SubtitleLine> subtitles){
		// The given list itself is kept, so later edits made through getSubtitles also change the
		// caller's list.
		this.subtitles = subtitles;
		modified = true;
	}
	
	public void setSubtitles(ArrayList<SubtitleLine> subtitles){
		this.subtitles = subtitles;
		modified = true;
	}
	
	public void markModified(){
		modified = true;
	}
	
	public ArrayList<SubtitleLine> getSubtitles(){
		return subtitles;
	}
	
	public boolean isModified(){
		return modified;
	}
	
	public SubtitleLine getLine(int index){
		return subtitles.get(index);
	}
	
	public CharSequence getText(int index){
		return subtitles.get(index).getText();
	}
	
	public CharSequence getStartTime(int index){
		return subtitles.get(index).getStartText();
	}
	
	public CharSequence getEndTime(int index){
		return subtitles.get(index).getEndText();
	}
	
	public void removeLine(int index){
		subtitles.remove(index);
		modified = true;
	}
	
	public void sortLines(){
		Collections.sort(subtitles);
		modified = true;
	}
	
	/**
	 * Both ends are inclusive. Each time t becomes (t - startValue) * desiredInterval +
	 * desiredStartTimeValue. Example: starts 10000 and 20000, first end 12000, offset 5000, factor
	 * 0.5. The first line becomes 5000 to 6000, and the second starts at 10000. The arithmetic
	 * runs in float, whose 24-bit mantissa keeps every millisecond exact only below 16777216 ms.
	 */
	public void shiftLines(int startIndex, int endIndex, long desiredStartTimeValue, float desiredInterval){
		Log.d("ES_SUBTITLEOBJECT", "Vector to apply: offset="+desiredStartTimeValue+", coef="+desiredInterval);
		// Reference point for both offset and scaling
		long startValue = subtitles.get(startIndex).getStartTimeValue();
		// Apply offset and scaling
		for (int i = startIndex; i <= endIndex; i++){
			Float time = ((subtitles.get(i).getStartTimeValue()-startValue)*desiredInterval)
								+ desiredStartTimeValue;
			subtitles.get(i).setStartTime(time.longValue());
			time = ((subtitles.get(i).getEndTimeValue()-startValue)*desiredInterval)
						+ desiredStartTimeValue; 
			subtitles.get(i).setEndTime(time.longValue());
		}
		// Keep lines ordered when only a part of them was shifted
		if ((startIndex != 0) || (endIndex != subtitles.size()-1))
			sortLines();
		modified = true;
	}
	
	public int size(){ return subtitles.size(); }

	// Find a subtitle line by its text
	public int findIndexByText(String line){
		int found = -1;
		for (int i = 0; i < subtitles.size(); i++){
			SubtitleLine l = subtitles.get(i);
			if (l.getText().equals(line)){
				found = i; 
				break;
			}else if (l.getStartTimeValue() >= 0)
				i = subtitles.size();
		}
		return found;
	}
	
	public void clearModified() {
		modified = false;
	}

	public int getEncoding() {
		return encoding;
	}

	public String getPath() {
		return file.getPath();
	}

	public String getTitle(){
		return title;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
}
