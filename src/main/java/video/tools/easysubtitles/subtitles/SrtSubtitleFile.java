/*
 * Reads and writes the numbered-block SRT subtitle format on top of SubtitleFile. parse reads the
 * text line by line and uses a counter to track its place in a block. The first line is skipped as
 * the index, the second is kept as the timing, and later lines are joined into the text with
 * newlines. A blank line closes the block. serialize writes the inherited line list back out,
 * numbering from 1 and leaving out style entries.
 */
package video.tools.easysubtitles.subtitles;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class SrtSubtitleFile extends SubtitleFile {

	public SrtSubtitleFile(Context context) {
		super(context);
	}
	
	@Override
	public boolean supportsStyles(){ return false; }
	
	@Override
	// Parse file
	public ArrayList<SubtitleLine> parse(InputStream streamIn, String encoding){
		ArrayList<SubtitleLine> subs = new ArrayList<SubtitleLine>();
		// An unknown encoding name makes Charset.forName throw an unchecked exception, which these
		// catch blocks do not handle.
		InputStreamReader is = null;
		BufferedReader br = null;
		String line = "";
		String timing = "";
		String text = "";		
		try {
			is = new InputStreamReader(streamIn, Charset.forName(encoding));
			br = new BufferedReader(is);
			// 0 means before a block, 1 means after the index line, 2 means after the timing line,
			// and above 2 means text lines have arrived.
			int count = 0;
			while ((line = br.readLine()) != null){
				// A line of white space only is blank.
				if (line.trim().length() == 0){
					// A block is kept only if it had a text line and its timing holds "-->" after
					// position 0. For example, "00:00:01,000 --> 00:00:02,500" splits into
					// "00:00:01,000" and "00:00:02,500". A block with only an index and a timing
					// is dropped.
					if (count > 2){
						int pos = timing.indexOf("-->");
						if (pos > 0)
							subs.add(new SubtitleLine(text, 
												timing.substring(0, pos).trim(), 
												timing.substring(pos+3, timing.length()).trim()));
					}
					timing = "";
					text = "";
					count = 0;
				}else{
					if (count == 0)
						count++;
					else if (count == 1){
						count++;
						timing = line;
					}else{
						if (text.length() > 0)
							text += "\n";
						text += line;
						count++;
					}
				}
			}
			// The last entry may not be followed by a blank line
			if (count > 2){
				int pos = timing.indexOf("-->");
				if (pos > 0)
					subs.add(new SubtitleLine(text, 
										timing.substring(0, pos).trim(), 
										timing.substring(pos+3, timing.length()).trim()));
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This runs after an IO error too, so the caller gets the blocks read before the error.
		Log.d("ES_SUBTITLEOBJECT_SRT", "File Parsed");
		return subs;
	}
	
	// Build the whole file contents, ready to save
	@Override
	public String serialize(){
		StringBuilder result = new StringBuilder(8000);
		int size = subtitles.size();
		int counter = 1;
		for (int i = 0; i < size; i++){
			SubtitleLine line = subtitles.get(i);
			// The counter advances only for written entries, so style lines leave no gaps: with
			// one style first, the first subtitle is still numbered 1.
			if (line.getKind() != SubtitleLine.KIND_STYLE){
				result.append(counter+"\n");
				result.append(line.getStartText());
				result.append(" --> ");
				result.append(line.getEndText());
				result.append("\n");
				result.append(line.getText());
				result.append("\n\n");
				counter++;
			}
		}
		return result.toString();
	}
		
}
